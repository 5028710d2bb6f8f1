package obleRia.elektrischestangram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import java.util.List;

public abstract class Levels extends MyActivity implements View.OnClickListener, View.OnTouchListener {

	int spalte, zeile;
	List<Integer> nIVunten;
	List<List<ImageView>> IVsUnten;
	List<List<Integer>> resourcenVerbleibendeSteine; //alle 8 Reihen von unten jeweils initialisiert mit 3x3 matrix (jedem index zugewiesen: eine resource als integer bzw das fertige image)
	abstract void updateVB(int dir);
	public abstract void simuliereStrom();
	public abstract void makeBackup();

	/**
	 * Displays a tutorial dialog for selected levels
	 * @param level the current level
	 */
	private void showTutorials(int level) {
		String tut = null;
		if (level == 1) {
			tut = getString(R.string.tutLevel1);
		}
		else if (level == 2) {
			tut = getString(R.string.tutLevel2);
		}
        else if (level == 3) {
			tut = getString(R.string.tutLevel3);
		}
		else if (level == 4) {
			tut = getString(R.string.tutLevel4);
		}	
        // Levels 1 to 4 share this plain text dialog; levels 7 and 56 build their own dialog with
        // an image below.
        if (tut != null) {
            DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            };
			new AlertDialog.Builder(this)
			.setMessage(tut)
			.setPositiveButton("OK", positivListener)
			.setTitle("Tutorial")
			.show();
		}
		// These checks are separate ifs, not else-ifs, but the level values never overlap, so at
		// most one dialog is shown.
		if (level == 7) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Tutorial");
            DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            };
			alert.setPositiveButton("OK", positivListener);
			alert.setMessage(R.string.tutLevel7);
			ImageView tutImage = new ImageView(this);
			tutImage.setImageResource(R.drawable.tut);
			alert.setView(tutImage);
			alert.show();
		}
		if (level == 56) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Tutorial");
            DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            };
			alert.setPositiveButton("OK", positivListener);
			alert.setMessage(R.string.tutLevel56);
			ImageView tutImage = new ImageView(this);
			tutImage.setImageResource(R.drawable.tut56);
			alert.setView(tutImage);
			alert.show();
		}
	}

	/**
	 * Tags the first image of each non-empty row with the width and height of its stones
	 */
	private void aktualisiereNRelatedSteineTags() {
		int maxX, maxY;
		int steinZehner, steinEiner;
		int px, py;
		// Always walks exactly 8 rows with 9 cells each, so every list must hold at least that
		// many entries.
		for (int reihenIndex = 0; reihenIndex < 8; reihenIndex++) {
			// Rows with no images left are skipped, so their old tags stay as they were.
			if (nIVunten.get(reihenIndex) != 0) {
				maxX = 0;
				maxY = 0;
				for (int steineReihenIndex = 0; steineReihenIndex < 9; steineReihenIndex++) {
					// Cells still holding alpha1x1 count as empty and do not widen the stone; a
					// row whose cells are all alpha1x1 gets tags of 0 and 0.
					if (resourcenVerbleibendeSteine.get(reihenIndex).get(steineReihenIndex) != R.drawable.alpha1x1) {
						steinZehner = steineReihenIndex / 3;
						// Cell index runs row-major over the 3x3 grid: column = index mod 3, row =
						// index / 3. Index 5 gives row 1, column 2, so px = 3, py = 2.
						steinEiner = steineReihenIndex - steinZehner * 3;
						px = steinEiner + 1;
						py = steinZehner + 1;
						maxX = Math.max(maxX, px);
						maxY = Math.max(maxY, py);
					}
				}
				// Only the first image of the row carries the size tags; other code reading them
				// must look at index 0.
				IVsUnten.get(reihenIndex).get(0).setTag(R.id.nRelatedSteineX, maxX); //Höchster Index + 1 = Breite
				IVsUnten.get(reihenIndex).get(0).setTag(R.id.nRelatedSteineY, maxY);
			}
		}
	}
}
