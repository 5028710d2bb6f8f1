/*
 * Test helper that plays GameActicity as a player would: starte opens a level with online off,
 * ziehe drags a stock stone through down, move and up touches on its row view, tippe taps a board
 * field, and spiele runs a move string through them. The main looper is idled after each touch and
 * each tap, so the game's reaction is finished before the next step.
 */
package obleRia.elektrischestangram;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Spielt Züge wie ein Spieler: ziehen per Berührung, drehen per Tippen. */
class Spielzug {
	/**
	 * With online off the game does not contact the highscore server.
	 */
	static GameActicity starte(int level) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("online", false).commit();
		return Robolectric.buildActivity(GameActicity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameActicity.class).putExtra("Level", level))
				.setup().get();
	}

	static void beruehre(View v, int aktion, float x, float y) {
		// x and y are relative to v; the pooled event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, aktion, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Zieht den Stein der Vorratszeile so, dass seine linke obere Ecke auf dem Feld landet. */
	static void ziehe(GameActicity g, int reihe, int feld) {
		int[] von = new int[2], nach = new int[2], zeile = new int[2];
		View zeilenView = g.zeilenUnten.get(reihe);
		g.IVsUnten.get(reihe).get(0).getLocationInWindow(von);
		g.spielfeldImages.get(feld).getLocationInWindow(nach);
		zeilenView.getLocationInWindow(zeile);
		// The touch lands one pixel inside the row's first image, in row coordinates: an image at
		// window (40, 900) in a row at (0, 880) gives (41, 21).
		float x = von[0] - zeile[0] + 1, y = von[1] - zeile[1] + 1;
		beruehre(zeilenView, MotionEvent.ACTION_DOWN, x, y);
		// Moving by the window offset from that image to the field puts the image's top-left
		// corner on the field.
		x += nach[0] - von[0];
		y += nach[1] - von[1];
		beruehre(zeilenView, MotionEvent.ACTION_MOVE, x, y);
		beruehre(zeilenView, MotionEvent.ACTION_UP, x, y);
	}

	static void tippe(GameActicity g, int feld) {
		g.spielfeldImages.get(feld).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Züge wie "2>7 t8": Zeile 2 auf Feld 7 ziehen, dann Feld 8 antippen. */
	static void spiele(GameActicity g, String zuege) {
		// Moves are split at single spaces; a leading t marks a tap, anything else is read as
		// reihe>feld.
		for (String zug : zuege.trim().split(" ")) {
			if (zug.startsWith("t"))
				tippe(g, Integer.parseInt(zug.substring(1)));
			else
				ziehe(g, Integer.parseInt(zug.split(">")[0]), Integer.parseInt(zug.split(">")[1]));
		}
	}
}
