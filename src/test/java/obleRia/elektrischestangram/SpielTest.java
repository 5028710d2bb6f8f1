/*
 * Robolectric tests of the game screen GameActicity: opening levels, placing, rotating and
 * removing stones, undo and redo, restart, the stock panel, and the win and short-circuit dialogs.
 * Moves go through Spielzug, which idles the main looper after each event. Pictures are compared
 * by the drawable resource id they were created from.
 */
package obleRia.elektrischestangram;

import static obleRia.elektrischestangram.Spielzug.spiele;
import static obleRia.elektrischestangram.Spielzug.starte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpielTest {
	/**
	 * Resource id the drawable was created from, so pictures are compared without looking at
	 * pixels.
	 */
	private static int bild(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int anzahl(GameActicity g, int reihe) {
		return g.nIVunten.get(reihe);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void levelOeffnetMitBatterieBirneVorratUndTutorial() {
		GameActicity g = starte(1);
		// Level 1 shows the battery halves on fields 16 and 21 and the unlit bulb on fields 4 and
		// 9; stock row 0 holds one stone and row 5 is hidden.
		assertEquals(R.drawable.batterie_z2_t1, bild(g.spielfeldImages.get(16)));
		assertEquals(R.drawable.batterie_z2_t2, bild(g.spielfeldImages.get(21)));
		assertEquals(R.drawable.gluehbirne_inaktiv_z2_t1, bild(g.spielfeldImages.get(4)));
		assertEquals(R.drawable.gluehbirne_inaktiv_z2_t2, bild(g.spielfeldImages.get(9)));
		assertEquals("1 x ", g.textViewUnten.get(0).getText().toString());
		assertEquals(View.GONE, g.textViewUnten.get(5).getVisibility());
		// Expected tutorial text for levels 1 to 7; 0 marks levels 5 and 6, which have no
		// tutorial.
		int[] tutorials = { R.string.tutLevel1, R.string.tutLevel2, R.string.tutLevel3, R.string.tutLevel4, 0, 0,
				R.string.tutLevel7 };
		for (int level = 1; level <= 7; level++) {
			// Reset so that a level without a tutorial does not find the previous level's dialog.
			ShadowAlertDialog.reset();
			g = starte(level);
			String text = tutorials[level - 1] == 0 ? null : g.getString(tutorials[level - 1]);
			assertEquals(text, ShadowAlertDialog.getLatestAlertDialog() == null ? null
					: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		g = starte(56);
		assertEquals(g.getString(R.string.tutLevel56), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(R.drawable.batterie_z2_t1_typ2, bild(g.spielfeldImages.get(g.bat1)));
	}

	@Test
	public void unbekanntesLevelMeldetUndEndet() {
		// 0 and 66 lie outside the levels, so an unknownLevel toast appears and the activity
		// finishes.
		for (int level : new int[] { 0, 66 }) {
			GameActicity g = starte(level);
			assertEquals(g.getString(R.string.unknownLevel), ShadowToast.getTextOfLatestToast());
			assertTrue(g.isFinishing());
		}
	}

	@Test
	public void ziehenLegtDenSteinAufFreieFelder() {
		GameActicity g = starte(1);
		// 1>2 drops the stone of row 1 with its top-left corner on field 2: the row empties and
		// hides, fields 3 and 8 show ladder pictures and field 7 is no longer editable.
		spiele(g, "1>2");
		assertEquals(0, anzahl(g, 1));
		assertEquals(R.drawable.leiter_gerade_z2, bild(g.spielfeldImages.get(3)));
		assertEquals(R.drawable.leiter_ecke_z3, bild(g.spielfeldImages.get(8)));
		assertEquals(false, g.spielfeldImages.get(7).getTag(R.id.editable));
		assertEquals(View.GONE, g.textViewUnten.get(1).getVisibility());

		// auf belegte Felder und neben das Spielfeld: der Stein bleibt im Vorrat
		spiele(g, "0>2");
		// 0>2 targets fields the first stone already covers, so row 0 keeps its stone.
		assertEquals(1, anzahl(g, 0));
		// Pressing the row at (45, 5) lifts its stone and the count drops to 0; releasing there,
		// off the board, returns it, and field 12 stays free.
		Spielzug.beruehre(g.zeilenUnten.get(0), MotionEvent.ACTION_DOWN, 45, 5);
		assertEquals(0, anzahl(g, 0));
		Spielzug.beruehre(g.zeilenUnten.get(0), MotionEvent.ACTION_UP, 45, 5);
		assertEquals(1, anzahl(g, 0));
		assertEquals(true, g.spielfeldImages.get(12).getTag(R.id.editable));
	}

	@Test
	public void tippenDrehtDenStein() {
		GameActicity g = starte(2);
		spiele(g, "3>6");
		int vorher = (Integer) g.spielfeldImages.get(7).getTag(R.id.zustand);
		spiele(g, "t7");
		// zustand holds the rotation from 1 to 4; a tap advances it and wraps around, as 4 % 4 + 1
		// = 1.
		assertEquals(vorher % 4 + 1, g.spielfeldImages.get(7).getTag(R.id.zustand));

		// am Rand kann der Stein nicht gedreht werden
		g = starte(1);
		// That stone lies at the edge, so tapping field 3 shows the nichtDrehen toast and the
		// pictures stay unchanged.
		spiele(g, "1>2 t3");
		assertEquals(g.getString(R.string.nichtDrehen), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.leiter_gerade_z2, bild(g.spielfeldImages.get(3)));
		assertEquals(R.drawable.leiter_gerade_z1, bild(g.spielfeldImages.get(7)));
	}

	@Test
	public void langesDrueckenNimmtDenSteinZurueck() {
		GameActicity g = starte(1);
		spiele(g, "1>2");
		// A long press on covered field 8 returns the whole stone to stock and frees fields 3, 7
		// and 8.
		g.spielfeldImages.get(8).performLongClick();
		assertEquals(1, anzahl(g, 1));
		for (int feld : new int[] { 3, 7, 8 }) {
			assertEquals(true, g.spielfeldImages.get(feld).getTag(R.id.editable));
			assertEquals(R.drawable.alpha1x1, bild(g.spielfeldImages.get(feld)));
		}
	}

	@Test
	public void rueckgaengigUndWiederholen() {
		GameActicity g = starte(1);
		assertEquals(R.drawable.undo_inaktiv, bild(g.undo));
		assertEquals(R.drawable.redo_inaktiv, bild(g.redo));
		spiele(g, "1>2");
		assertEquals(R.drawable.undo, bild(g.undo));
		g.undo.performClick();
		assertEquals(1, anzahl(g, 1));
		assertEquals(R.drawable.alpha1x1, bild(g.spielfeldImages.get(3)));
		assertEquals(R.drawable.undo_inaktiv, bild(g.undo));
		assertEquals(R.drawable.redo, bild(g.redo));
		// performClick returns false when no click listener is set, so with nothing to undo the
		// button has no listener at all.
		assertFalse(g.undo.performClick());
		g.redo.performClick();
		assertEquals(0, anzahl(g, 1));
		assertEquals(R.drawable.leiter_gerade_z2, bild(g.spielfeldImages.get(3)));
		assertEquals(R.drawable.redo_inaktiv, bild(g.redo));
	}

	@Test
	public void neustartUndVorratHochUndRunter() {
		GameActicity g = starte(3);
		// REM is the stock panel: up slides it to top 0 and shows the down picture, and a second
		// click returns it below the board; idle lets each slide finish before getTop is read.
		int oben = g.REM.getTop();
		g.up.performClick();
		idle();
		assertEquals(0, g.REM.getTop());
		assertEquals(R.drawable.down, bild(g.up));
		g.up.performClick();
		idle();
		assertEquals(oben, g.REM.getTop());
		assertTrue(oben > g.spielfeld.getBottom() - 1);

		g.restart.performClick();
		Intent neu = shadowOf(g).getNextStartedActivity();
		assertEquals(3, neu.getIntExtra("Level", 0));
		assertTrue(g.isFinishing());
	}

	@Test
	public void stromLaesstDieBirneLeuchtenUndGewinnt() {
		FirstActivity start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		GameActicity g = starte(1);
		// These moves light the bulb on field 4 but do not win: the latest dialog, still the
		// tutorial, has no next button.
		spiele(g, "1>2 3>0 0>12 4>17");
		assertEquals(R.drawable.gluehbirne_aktiv_z2_t1, bild(g.spielfeldImages.get(4)));
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.next));
		// The fifth move wins: the highscore becomes 1 and next starts level 2.
		spiele(g, "2>10");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(1, g.leseHighscore());
		dialog.findViewById(R.id.next).performClick();
		assertEquals(2, shadowOf(g).getNextStartedActivity().getIntExtra("Level", 0));
		// A fresh start screen marks level 2, the first unbeaten one, red.
		start = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(R.drawable.rot, shadowOf(start.levels.get(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void kurzschlussScheitert() {
		GameActicity g = starte(12);
		// In level 12 this move shorts the circuit: the failure dialog opens and the highscore
		// stays 0.
		spiele(g, "1>16");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(0, g.leseHighscore());
		// Clicking overaddlayout and undoing opens no further dialog; repeating the move fails
		// again with a new dialog, whose again button restarts level 12.
		dialog.findViewById(R.id.overaddlayout).performClick();
		g.undo.performClick();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		spiele(g, "1>16");
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.levelauswahl));
		dialog.findViewById(R.id.again).performClick();
		assertEquals(12, shadowOf(g).getNextStartedActivity().getIntExtra("Level", 0));
		assertTrue(g.isFinishing());
	}
}
