/*
 * Robolectric tests of the start screen FirstActivity: level fields coloured by the stored
 * highscore, starting a level, the reaction to stored highscore and SEC values, and the menu's
 * settings and help screens. The offline method turns the online preference off before each test.
 */
package obleRia.elektrischestangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void offline() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("online", false).commit();
	}

	private int bild(TextView feld) {
		return shadowOf(feld.getBackground()).getCreatedFromResId();
	}

	@Test
	public void levelfelderZeigenDenFortschrittUndStartenDasSpiel() {
		FirstActivity start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		start.schreibeHighscore(3);
		// A second activity is set up so that its grid is built with highscore 3.
		start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// There are 65 level fields in rows of 5; with highscore 3, level 3 at index 2 is green,
		// level 4 is red and level 5 is locked.
		assertEquals(65, start.levels.size());
		assertEquals(5, start.levelZeilen.get(0).getChildCount());
		assertEquals(R.drawable.gruen, bild(start.levels.get(2)));
		assertEquals(R.drawable.rot, bild(start.levels.get(3)));
		assertEquals(R.drawable.schloss, bild(start.levels.get(4)));

		// The locked field has no click listener and starts nothing; the red one starts
		// GameActicity for level 4.
		assertFalse(start.levels.get(4).performClick());
		assertNull(shadowOf(start).getNextStartedActivity());
		start.levels.get(3).performClick();
		Intent spiel = shadowOf(start).getNextStartedActivity();
		assertEquals(GameActicity.class.getName(), spiel.getComponent().getClassName());
		assertEquals(4, spiel.getIntExtra("Level", 0));
		GameActicity g = Robolectric.buildActivity(GameActicity.class, spiel).setup().get();
		assertEquals("Level 4", g.levelAnzeige.getText().toString());
	}

	@Test
	public void veraenderterHighscoreZeigtHackerBildschirm() {
		FirstActivity start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// With highscore 30 and SEC 1234 stored, the next start does not show realLayout and
		// resets the highscore to -1 and SEC to 0.
		start.schreibeHighscore(30);
		start.schreibeSEC(1234);
		start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertNull(start.findViewById(R.id.realLayout));
		assertEquals(-1, start.leseHighscore());
		assertEquals(0, start.leseSec());
	}

	@Test
	public void menueOeffnetEinstellungenUndHilfe() {
		FirstActivity start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.preferences);
		Intent intent = shadowOf(start).getNextStartedActivity();
		// online is set true only after the settings intent has been taken; clicking the first
		// list entry is expected to turn it off.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("online", true).commit();
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		ListView liste = settings.getListView();
		// Idle so that the list has laid out its rows before the first one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		liste.performItemClick(liste.getChildAt(0), 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("online", true));

		shadowOf(start).clickMenuItem(R.id.help);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(start).getNextStartedActivity()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(dialog).getMessage().toString();
		// The shown help text contains line breaks and no /NL marker.
		assertTrue(text.contains("\n") && !text.contains("/NL"));
		// The OK button finishes the Help activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(help.isFinishing());
	}
}
