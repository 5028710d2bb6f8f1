// Stand-in for the game's highscore server (not rebuilt): holds the best entry in memory and
// answers the app's requests, also in proxy form, on a loopback port.
// Start: java -cp target/test-classes highscoreserver.HighscoreServer PORT
package highscoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HighscoreServer {
	private final HttpServer server;
	private String bestName;
	private int bestLevel;

	public HighscoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::antworte);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void antworte(HttpExchange exchange) throws IOException {
		Map<String, String> parameter = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String paar : query == null ? new String[0] : query.split("&")) {
			int gleich = paar.indexOf('=');
			if (gleich > 0)
				parameter.put(paar.substring(0, gleich), URLDecoder.decode(paar.substring(gleich + 1), StandardCharsets.UTF_8));
		}
		String antwort;
		if (!"live".equals(parameter.get("mode"))) {
			antwort = "Please Update your Application";
		} else {
			if (parameter.containsKey("name")) {
				try {
					int level = Integer.parseInt(parameter.get("highscore"));
					int pruefung = Integer.parseInt(parameter.get("c"));
					if (pruefung == (int) (587.436852 * Math.sqrt(level)) && level > bestLevel && !parameter.get("name").isEmpty()) {
						bestName = parameter.get("name");
						bestLevel = level;
					}
				} catch (NumberFormatException e) {
					// a malformed entry is not stored
				}
			}
			antwort = bestName == null ? "No highscore available!" : bestName + "," + bestLevel;
		}
		byte[] bytes = antwort.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		HighscoreServer server = new HighscoreServer(Integer.parseInt(args[0]));
		System.out.println("Highscore server on 127.0.0.1:" + server.getPort());
	}
}
