/*
 * Tests the world record on the start screen and the name dialog against a HighscoreServer on a
 * loopback port. zeigeAuf sets the JVM proxy properties to that port, so the app's HTTP requests
 * end there. Each test gets a fresh server on a free port, and eintrag stores entries on it
 * directly. Since answers arrive asynchronously, warteBis polls while idling the main looper.
 */
package obleRia.elektrischestangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import highscoreserver.HighscoreServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeltrekordTest {
	HighscoreServer server;

	@Before
	public void starteServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = new HighscoreServer(0);
		zeigeAuf(server.getPort());
	}

	@After
	public void stoppeServer() {
		server.stop();
	}

	private static void zeigeAuf(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/**
	 * c is the check value the server recomputes from the level; an entry whose c differs, or
	 * whose level is not higher than the best, is not stored.
	 */
	private void eintrag(String name, int level) throws Exception {
		HttpURLConnection verbindung = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/highscores?mode=live&name=" + name + "&highscore=" + level + "&c="
				+ (int) (587.436852 * Math.sqrt(level))).openConnection();
		try (InputStream in = verbindung.getInputStream()) {
			in.readAllBytes();
		}
	}

	private static void warteBis(BooleanSupplier bedingung) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round; the
		// test fails if the condition still does not hold.
		for (int i = 0; i < 250 && !bedingung.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(bedingung.getAsBoolean());
	}

	private static FirstActivity starte(boolean online, int highscore) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("online", online).commit();
		// The first activity is only created, which is enough to write the highscore that the
		// second one reads when it is set up.
		FirstActivity start = Robolectric.buildActivity(FirstActivity.class).create().get();
		start.schreibeHighscore(highscore);
		return Robolectric.buildActivity(FirstActivity.class).setup().get();
	}

	private static String rekord(FirstActivity start) {
		return ((TextView) start.findViewById(R.id.Weltrekord)).getText().toString();
	}

	@Test
	public void rekordDesServersWirdGezeigtOderNichtGefragt() throws Exception {
		// The server's best, anna at 7, beats the local highscore 2: the answer anna,7 is shown as
		// anna; Level:7 and no name dialog opens.
		eintrag("anna", 7);
		FirstActivity start = starte(true, 2);
		warteBis(() -> rekord(start).equals("anna; Level:7"));
		assertEquals(View.VISIBLE, start.findViewById(R.id.weltrekordLayout).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Offline, the record layout stays hidden and keeps the loading text even after a short
		// wait.
		FirstActivity offline = starte(false, 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, offline.findViewById(R.id.weltrekordLayout).getVisibility());
		assertEquals(offline.getString(R.string.loading), rekord(offline));
	}

	@Test
	public void serverNichtErreichbar() throws Exception {
		// A bound and then closed socket leaves a port nobody listens on, so the request fails and
		// serverfail is shown.
		try (ServerSocket frei = new ServerSocket(0)) {
			zeigeAuf(frei.getLocalPort());
		}
		FirstActivity start = starte(true, 5);
		warteBis(() -> rekord(start).equals(start.getString(R.string.serverfail)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void neuerRekordWirdMitNamenGesendet() throws Exception {
		// The local 5 beats the server's 3, so the app asks for a name, prefilled with ONLINE_NAME
		// from the NAME preferences.
		eintrag("anna", 3);
		RuntimeEnvironment.getApplication().getSharedPreferences("NAME", 0).edit().putString("ONLINE_NAME", "bob").commit();
		FirstActivity start = starte(true, 5);
		warteBis(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("bob", start.textfeld.getText().toString());

		// An empty name gives the noname toast and a new dialog instead of sending anything.
		start.textfeld.setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(start.getString(R.string.noname), ShadowToast.getTextOfLatestToast());
		AlertDialog nochmal = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, nochmal);
		assertTrue(nochmal.isShowing());

		// carl is sent and kept locally as the name; the server now answers carl,5, which is shown
		// as carl; Level:5.
		start.textfeld.setText("carl");
		nochmal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		warteBis(() -> rekord(start).equals("carl; Level:5"));
		assertEquals("carl", start.leseName());

		// dora at 4 is below 5 and not stored; the local 6 beats 5, so a new dialog opens, and its
		// negative button closes it without sending.
		eintrag("dora", 4);
		FirstActivity zweiter = starte(true, 6);
		warteBis(() -> ShadowAlertDialog.getLatestAlertDialog() != nochmal);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("carl; Level:5", rekord(zweiter));
	}

	@Test
	public void nachGewonnenemLevelWirdErneutGefragt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("online", true).commit();
		GameActicity g = Robolectric.buildActivity(GameActicity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameActicity.class).putExtra("Level", 1)).setup().get();
		// After a short wait the latest dialog is still level 1's tutorial.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tutorial", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Winning level 1 with online on opens, within warteBis, a showing dialog titled
		// Glueckwunsch.
		Spielzug.spiele(g, "1>2 3>0 0>12 4>17 2>10");
		warteBis(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& g.getString(R.string.Glueckwunsch).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}
}
