/*
 * Plays each level from 1 to MyActivity.LEVELS with its solution from the resource loesungen.txt
 * and checks that every one is won. Line N of that resource holds the moves for level N in
 * Spielzug.spiele notation. The levels run in ascending order inside a single test, so the stored
 * highscore is expected to equal the level just won.
 */
package obleRia.elektrischestangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlleLevelTest {
	@Test
	public void jedesLevelIstMitSeinerLoesungGewonnen() throws Exception {
		List<String> loesungen = new ArrayList<String>();
		try (BufferedReader leser = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/loesungen.txt"), "UTF-8"))) {
			for (String zeile; (zeile = leser.readLine()) != null;)
				loesungen.add(zeile);
		}
		for (int level = 1; level <= MyActivity.LEVELS; level++) {
			GameActicity g = Spielzug.starte(level);
			Spielzug.spiele(g, loesungen.get(level - 1));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// After level 65 the win dialog offers the level choice instead of a next-level
			// button, so a different view is looked up.
			assertNotNull("Level " + level, dialog.findViewById(level == 65 ? R.id.levelauswahl : R.id.next));
			assertEquals(level, g.leseHighscore());
			dialog.dismiss();
		}
	}
}
