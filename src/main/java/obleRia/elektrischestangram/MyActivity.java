/*
 * Base activity for the game screens. It keeps the local highscore, its check value, the upload
 * flag and the player name in separate SharedPreferences files, and rereads the online preference
 * on create and on resume. leseOnlineScore runs on a worker thread, through HoleHighscore to fetch
 * or SendeHighscore to submit; it fills highscore and onlineLevel and then hands them to
 * ZeigeHighscores on the UI thread. That step shows the text and, when the local highscore beats
 * onlineLevel, asks for a name, and sending that name starts another submit thread. The class also
 * supplies the options menu and ad callbacks.
 */
package obleRia.elektrischestangram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class MyActivity extends Activity implements AdListener{
	/**
	 * Written by leseOnlineScore on a worker thread and read on the UI thread: onlineLevel is the
	 * record level to compare against, and levelHS is the level being submitted.
	 */
	int onlineLevel, levelHS;
	/**
	 * name is set by the dialog before SendeHighscore reads it.
	 */
	String highscore="", name;
	EditText textfeld;
	public static final String HSS_BASE_URL="http://scores.example/highscores";
	public static final String MODE="live";
	/**
	 * One level field is built per level by FirstActivity.
	 */
	public static final int LEVELS=65;
	public class SendeHighscore implements Runnable {
		public void run() {
			leseOnlineScore(name, levelHS);
		}
	}
	public class HoleHighscore implements Runnable {
		public void run() {
			leseOnlineScore(null, 0);
		}
	}
	SharedPreferences einstellungen;
	float massstab;
	boolean firstActivity, online; // online=online benutzen?
	public void schreibeHighscore(int highscore) {
		SharedPreferences pref = getSharedPreferences("GAME", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("HIGHSCORE", highscore);
		editor.commit();
		// Each highscore write also stores its check value, so the pair stays consistent for the
		// comparison in FirstActivity.onCreate.
		schreibeSEC(getLocalSec(highscore));
	}
	public void schreibeSEC(int i) {
		SharedPreferences SecPref = getSharedPreferences("SEC", 0);
		SharedPreferences.Editor SecEditor = SecPref.edit();
		SecEditor.putInt("SEC_VALUE", i);
		SecEditor.commit();
	}
	public void setOnlineHighscore(boolean onlineHS){
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putBoolean("ONLINE_HIGHSCORE", onlineHS);
		settingsEditor.commit();
	}
	public boolean readOnlineHighscore(){
		SharedPreferences settingsLevels = getSharedPreferences("SETTINGS", 0);
		return settingsLevels.getBoolean("ONLINE_HIGHSCORE", false);
	}
	public int leseHighscore() {
		SharedPreferences SPLevels = getSharedPreferences("GAME", 0);
		return SPLevels.getInt("HIGHSCORE", 0);
	}
	public int leseSec() {
		SharedPreferences SPTimes = getSharedPreferences("SEC", 0);
		return SPTimes.getInt("SEC_VALUE", 0);
	}
	/**
	 * Natural log of a term growing with 10^highscore, scaled by 100000 and truncated to int; the
	 * same input always gives the same value.
	 */
	public int getLocalSec(int highscore) {
		return ((int) (((Math.log((12.8365*Math.pow(10, (double) highscore))
					+(double) highscore-74d+100d)*100000d))));
	}
	public void schreibeName(String name) {
		SharedPreferences pref = getSharedPreferences("NAME", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ONLINE_NAME", name);
		editor.commit();
	}
	public String leseName() {
		SharedPreferences Names = getSharedPreferences("NAME", 0);
		return Names.getString("ONLINE_NAME", "");
	}

	@TargetApi(8)
	public void leseOnlineScore(String name, int higscore_level) {
		// Reset first because the body is appended to this shared field.
		highscore="";
		AndroidHttpClient client = AndroidHttpClient.newInstance("ETApp");
		try {
			HttpGet request;
			// A non-null name submits an entry with the name, the level and a value derived from
			// the level, while null only fetches the current record.
			if (name!=null){
				request = new HttpGet(
						HSS_BASE_URL
						+"?mode="+MODE
						+"&name="+URLEncoder.encode(name)
						+"&highscore="+Integer.toString(higscore_level)
						+ "&c=" + Integer.toString((int)( 587.436852*Math.sqrt((double)higscore_level)
								-(0*Math.pow((double)higscore_level, 2.8))))
				); // New Entry
			} else{
				request = new HttpGet(HSS_BASE_URL+"?mode="+MODE);
			}
			// A network failure throws IOException; the catch then shows the server-failure text
			// and sets onlineLevel too high for the dialog to open.
			HttpResponse response = client.execute(request);

			// Antwort vollstaendig einlesen
			HttpEntity entity = response.getEntity();
			InputStreamReader reader = new InputStreamReader(entity.getContent(),"utf-8");
			// Reads the whole body one UTF-8 character at a time until end of stream (-1).
			int c=reader.read();

			while (c!=-1) {
				highscore+=(char) c;
				c=reader.read();
			}

			// Level eingrenzen
			int x=highscore.lastIndexOf(',');
			// The level is whatever follows the last comma, e.g. the body "Name,12" gives
			// onlineLevel 12.
			if (x!=-1){
				onlineLevel=Integer.parseInt(highscore.substring(x+1));
			}else{
				// Without a comma, only the exact no-record message counts as level 0, so any
				// positive local highscore triggers the dialog; other text sets an unreachable
				// level.
				if(highscore.equals("No highscore available!")) onlineLevel=0;
				else onlineLevel=1000000000;
			}
			// Any body over 100 characters counts as a server failure, overriding the level parsed
			// above.
			if (highscore.length()>100){ // Wenn unrealistont hohe Zahlen kommen
				onlineLevel=100000;
				highscore=getString(R.string.serverfail);
			}
			// Formatting happens after parsing, e.g. "Name,12" becomes "Name; Level:12".
			highscore=highscore.replace(",", "; Level:");
			highscore=highscore.replace("\n", " ");
		} catch (IOException e) {
			onlineLevel=1000000000;
			highscore=getString(R.string.serverfail);
		} finally{
			// Closes the client on every path, including failure.
			client.close();
		}
		// This runs on the worker thread, so the view update is posted to the UI thread.
		runOnUiThread(new ZeigeHighscores());
	}
	public class ZeigeHighscores implements Runnable {
		public void run() {
			// Only FirstActivity sets firstActivity, so other screens skip the record text view.
			if (firstActivity==true){
				TextView tv=(TextView) findViewById(R.id.Weltrekord);
				tv.setText(highscore);
			}
			if (highscore.equals("Please Update your Application")){ //Fehler beim service (API nicht mehr kompatibel!)
				toastError();
			}
			// Entscheidung ob Glueckwunsch nach Highscore?
			if (leseHighscore()>(onlineLevel)) { //onlineLevel enthaelt den aktuellen HS
				// The result can arrive after the activity has finished, so a failure to show the
				// dialog is only logged.
				try {
					showHighscoreDialog();
				} catch (Exception e) {
					Log.i("Can't show dialog", "Activity was already finished...", e);
				}
			}
		}
	}

	private void toastError() {
		Toast.makeText(this,
				"Failed to submitt your score. Please update your application",
				Toast.LENGTH_LONG).show();
	}


	public void showHighscoreDialog() {
		DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				name = textfeld.getText().toString();
				// An empty name shows a toast and reopens the dialog, so this repeats until a name
				// is entered or Cancel is pressed.
				if (name.length() < 1) { // Kein Name eingegeben!
					toastNoName();
					showHighscoreDialog();
				} else {
					schreibeName(name);
					// The level is read at send time and put in a field before the thread starts,
					// because SendeHighscore takes both values from fields.
					levelHS = leseHighscore();
					new Thread(new SendeHighscore()).start();
					dialog.dismiss();
				}
			}
		};
		DialogInterface.OnClickListener negativListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(MyActivity.this);
		String content = getString(R.string.highscore)
		+ " " + Integer.toString(leseHighscore())
		+ " " + getString(R.string.highscoreT2);

		alert.setMessage(content);
		alert.setPositiveButton(getString(R.string.send), positivListener);
		alert.setNegativeButton(getString(R.string.cancel), negativListener);
		alert.setTitle(getString(R.string.Glueckwunsch));
		// A fresh EditText is made for each dialog and kept in the field so the OK listener reads
		// this dialog's text; it is prefilled with the saved name and limited to one line of 30
		// characters.
		textfeld = new EditText(this);
		int maxLength=30;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		textfeld.setFilters(FilterArray);
		textfeld.setSingleLine();
		textfeld.setText(leseName());
		alert.setView(textfeld);
		alert.show();
	}

	protected void toastNoName() {
		String noname = getString(R.string.noname);
		Toast.makeText(this, noname, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent i=new Intent(this,Settings.class);
			startActivity(i);
			break;
		case R.id.help:
			Intent j=new Intent(this,Help.class);
			startActivity(j);
			break;
		}
		// Returns true for every item, including ones matched by neither case.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		einstellungen=PreferenceManager.getDefaultSharedPreferences(this);
		// Online use defaults to enabled when the preference was never set.
		online=einstellungen.getBoolean("online", true);
		massstab=this.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onResume() {
		super.onResume();
		einstellungen=PreferenceManager.getDefaultSharedPreferences(this);
		// Rereading here lets a change made in Settings take effect on return.
		online=einstellungen.getBoolean("online", true);

	}

	public void onDismissScreen(Ad arg0) {}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}

	public void onLeaveApplication(Ad arg0) {
	}

	public void onPresentScreen(Ad arg0) {

	}

	public void onReceiveAd(Ad arg0) {
		// Once an ad has loaded the adverdecklayout view is hidden; the other AdListener callbacks
		// do nothing.
		findViewById(R.id.adverdecklayout).setVisibility(View.GONE);

	}


}
