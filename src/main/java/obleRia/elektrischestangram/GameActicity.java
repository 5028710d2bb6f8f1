/*
 * Runs one level of a puzzle in which the player drags pieces from up to 8 reserve slots onto a
 * 5x5 board, rotates a placed piece by tapping it, removes it with a long press, and steps through
 * undo/redo snapshots. Each board cell is an ImageView whose tags hold its type, rotation, group
 * id, source slot and editability, and these tags are the board state. After every change the code
 * takes a snapshot with makeBackup and then calls simuliereStrom. simuliereStrom redoes the cell
 * spacing and sends current from pluspol toward minuspol. It opens a win or fail dialog only when
 * minuspol is reached. The reserve counts, the drag state and the history lists are inherited
 * fields shared by all these handlers.
 */
package obleRia.elektrischestangram;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class GameActicity extends Levels implements View.OnLongClickListener {

	@Override
	protected void onResume() {
		// A new banner request is sent on every resume, so the ad reloads each time the activity
		// returns to the foreground.
		super.onResume();
		ad = (AdView) findViewById(R.id.ad);
		ad.setAdListener(this);
		AdRequest adRequest = new AdRequest();
		ad.loadAd(adRequest);
	}

	@Override
	protected void updateVB(int level) {
		// Each of the 8 reserve slots shows a "n x " label and a 3x3 preview only while its count
		// is non-zero. An emptied slot is reset to alpha1x1 images and hidden.
		for (int i = 0; i < 8; i++) {
			if (nIVunten.get(i) != 0) {
				textViewUnten.get(i).setVisibility(View.VISIBLE);
				stringUnten.set(i, String.valueOf(nIVunten.get(i)) + " x ");
				textViewUnten.get(i).setText(stringUnten.get(i));
				for (int k = 0; k < 9; k++) {
					IVsUnten.get(i).get(k).setVisibility(View.VISIBLE);
					IVsUnten.get(i).get(k)
							.setImageResource(resourcenVerbleibendeSteine.get(i).get(k));
					// k runs row by row through the 3x3 preview, for example k=5 gives row 1,
					// column 2.
					zeile = k / 3;
					spalte = k - (zeile * 3);
					// The piece's size is kept as nRelatedSteineX/Y tags on the slot's first
					// image. Cells past that width or height are hidden. With width 2, cell k=5
					// (column 2) fails 2-1 < 2 and is hidden.
					if ((int) IVsUnten.get(i).get(0)
							.getTag(R.id.nRelatedSteineX) - 1 < spalte
							|| (int) IVsUnten.get(i).get(0)
									.getTag(R.id.nRelatedSteineY) - 1 < zeile) {
						IVsUnten.get(i).get(k).setVisibility(View.GONE);
					}
				}
			} else {
				textViewUnten.get(i).setText("");
				textViewUnten.get(i).setVisibility(View.GONE);
				for (int k = 0; k < 9; k++) {
					IVsUnten.get(i).get(k).setImageResource(R.drawable.alpha1x1);
					IVsUnten.get(i).get(k).setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch that reaches the activity itself. Dragging is handled per view in
		// onTouch.
		return true;
	}

	/**
	 * Maps a piece drawable to its rotation state 1 to 4, using the _z1 to _z4 suffix. Any other
	 * resource, such as alpha1x1, yields 0.
	 */
	private Integer getZustandByResource(Integer resource) {
		int zustand = 0;
		if (resource == R.drawable.leiter_ecke_z1
				|| resource == R.drawable.leiter_gerade_z1
				|| resource == R.drawable.diode_z1) {
			zustand = 1;
		} else if (resource == R.drawable.leiter_ecke_z2
				|| resource == R.drawable.leiter_gerade_z2
				|| resource == R.drawable.diode_z2) {
			zustand = 2;
		} else if (resource == R.drawable.leiter_ecke_z3
				|| resource == R.drawable.leiter_gerade_z3
				|| resource == R.drawable.diode_z3) {
			zustand = 3;
		} else if (resource == R.drawable.leiter_ecke_z4
				|| resource == R.drawable.leiter_gerade_z4
				|| resource == R.drawable.diode_z4) {
			zustand = 4;
		}
		return zustand;
	}

	/**
	 * Maps a piece drawable to its type: 1 for leiter_ecke, 2 for leiter_gerade, 3 for diode, and
	 * 0 for anything else.
	 */
	private Integer getSteintypByResource(Integer resource) {
		int steintyp = 0;
		if (resource == R.drawable.leiter_ecke_z1
				|| resource == R.drawable.leiter_ecke_z2
				|| resource == R.drawable.leiter_ecke_z3
				|| resource == R.drawable.leiter_ecke_z4) {
			steintyp = 1;
		} else if (resource == R.drawable.leiter_gerade_z1
				|| resource == R.drawable.leiter_gerade_z2
				|| resource == R.drawable.leiter_gerade_z3
				|| resource == R.drawable.leiter_gerade_z4) {
			steintyp = 2;
		} else if (resource == R.drawable.diode_z1
				|| resource == R.drawable.diode_z2
				|| resource == R.drawable.diode_z3
				|| resource == R.drawable.diode_z4) {
			steintyp = 3;
		}
		return steintyp;
	}

	/**
	 * Inverse of the two lookups above. Any type outside 1..3 or state outside 1..4 falls through
	 * to nothing1x1, so type 0 from an empty cell never maps to a piece image.
	 */
	private int getResource(int steintyp, int zustand) {
		return (steintyp == 1 && zustand == 1) ? R.drawable.leiter_ecke_z1
				: (steintyp == 1 && zustand == 2) ? R.drawable.leiter_ecke_z2
						: (steintyp == 1 && zustand == 3) ? R.drawable.leiter_ecke_z3
								: (steintyp == 1 && zustand == 4) ? R.drawable.leiter_ecke_z4
										: (steintyp == 2 && zustand == 1) ? R.drawable.leiter_gerade_z1
												: (steintyp == 2 && zustand == 2) ? R.drawable.leiter_gerade_z2
														: (steintyp == 2 && zustand == 3) ? R.drawable.leiter_gerade_z3
																: (steintyp == 2 && zustand == 4) ? R.drawable.leiter_gerade_z4
																		: (steintyp == 3 && zustand == 1) ? R.drawable.diode_z1
																				: (steintyp == 3 && zustand == 2) ? R.drawable.diode_z2
																						: (steintyp == 3 && zustand == 3) ? R.drawable.diode_z3
																								: (steintyp == 3 && zustand == 4) ? R.drawable.diode_z4
																										: R.drawable.nothing1x1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Movement
		if (isREMup) {
			hasMovedREM = true;
			moveREMupDown();
		}
		// Board offsets are recomputed on each event from the current layout, so they follow any
		// change in panel position or window size.
		int TopLayoutTopMargin = topLayout.getTop();// Value is in pixels
		spielfeld_border = spielfeldZeile1.getTop();
		Rect rectgle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight = rectgle.top;// Statusbar height in pixels
		int window_width = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getWidth();// width in pixels
		// Vertical distance from the window top to the board's first row. ACTION_UP uses it to
		// turn a window y into a board row.
		totalTitleBarHeight = spielfeld_border + StatusBarHeight
				+ TopLayoutTopMargin;
		int eventaction = event.getAction();

		int X = (int) event.getX();
		int Y = (int) event.getY();

		final int[] spielfeldKoordinaten = new int[2];
		spielfeld.getLocationInWindow(spielfeldKoordinaten);
		linkerSpielfeldAbstand = spielfeldKoordinaten[0] + spielfeld_border;

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN: // touch down so check if the finger is
										// on a ImageView

			oldX = X;
			oldY = Y;
			firstFingerX = X;
			firstFingerY = Y;
			isFingerImage = true;
			// The listener is attached to reserve rows, so the touched view is one of zeilenUnten.
			// If none matches, movingpic keeps its value from the previous drag.
			touchedll = (LinearLayout) v;
			for (int i = 0; i <= IVsUnten.size() - 1; i++) {
				if (touchedll == zeilenUnten.get(i)) { // At last we find out
														// which
					// ImageView is touched !
					movingpic = i;
				}
			}
			// Aktualiesiere die vom Benutzer verbliebenen
			// Spielsteine
			nIVunten.set(movingpic, nIVunten.get(movingpic) - 1);
			// The count is reduced as soon as the piece is lifted. Every failed drop path below
			// adds it back.
			updateVB(level);

			// Builds a floating 3x3 copy of the slot's piece at the preview's window position. The
			// top margin has the status bar height removed so the copy appears over the preview in
			// the overlay.
			for (int k = 0; k < 9; k++) {
				fingertemp.get(k).setImageResource(
						resourcenVerbleibendeSteine.get(movingpic).get(k));
				final int[] Koordinaten = new int[2];
				IVsUnten.get(movingpic).get(k).getLocationInWindow(Koordinaten);
				final int imageLeft = Koordinaten[0];
				final int imageTop = Koordinaten[1];
				fingertempparams.get(k).leftMargin = imageLeft;
				fingertempparams.get(k).topMargin = imageTop - StatusBarHeight;
				overall.addView(fingertemp.get(k), fingertempparams.get(k));
			}

			break;
		case MotionEvent.ACTION_MOVE: // touch drag with the ImageView
			if (isFingerImage) {
				// After the panel moved down during this gesture, the stored panel offset is added
				// so the deltas stay consistent with the shifted view.
				if (hasMovedREM)
					Y += REMmarginTop;
				int dx = X - oldX;
				int dy = Y - oldY;
				oldX = X;
				oldY = Y;
				for (int i = 0; i < 9; i++) {
					fingertempparams.get(i).leftMargin += dx;
					fingertempparams.get(i).topMargin += dy;
					// Removing and re-adding each view applies the changed margins.
					overall.removeView(fingertemp.get(i));
					overall.addView(fingertemp.get(i), fingertempparams.get(i));
				}

			}

			break;
		case MotionEvent.ACTION_UP: // touch drop - just do things here after
									// dropping

			if (isFingerImage) {

				final int Koordinaten[] = new int[2];

				// The floating copy's top-left cell decides where the piece snaps.
				fingertemp.get(0).getLocationInWindow(Koordinaten);
				final int xFirstImage = Koordinaten[0];
				final int yFirstImage = Koordinaten[1];
				final int mittelpunktx = xFirstImage + (standard_breite / 2);
				// Adding half a cell before the integer division rounds to the nearest column.
				// With width 100 and board left 50, x=260 gives (260-50+50)/100 = 2. yimage does
				// the same for rows.
				final int ximage = (int) ((xFirstImage - linkerSpielfeldAbstand + (standard_breite / 2)) / standard_breite);
				final int yimage = ((yFirstImage - totalTitleBarHeight + (standard_breite / 2)) / standard_breite);
				final int minusXimageAbs = (int) (window_width
						- ((int) IVsUnten.get(movingpic).get(0)
								.getTag(R.id.nRelatedSteineX)
								* standard_breite + xFirstImage
								- (standard_breite / 2) + abstand * 4) + 0.5);

				// whichImage is the board index of the piece's top-left cell, and whichImageMax is
				// its bottom-right cell. Top-left 7 with a 2x3 piece gives 7 + 2*5 + 1 = 18.
				int whichImage = ximage + yimage * 5;
				int nx = (int) IVsUnten.get(movingpic).get(0)
						.getTag(R.id.nRelatedSteineX);
				int whichImageMax = whichImage + ((int) IVsUnten.get(movingpic).get(0)
						.getTag(R.id.nRelatedSteineY) - 1) * 5;
				whichImageMax += (int) IVsUnten.get(movingpic).get(0)
						.getTag(R.id.nRelatedSteineX) - 1;
				
				// The drop is accepted only when both corner indices lie in 0..24, the piece's
				// size plus its snapped position stays within the row and column limits, and its
				// horizontal extent, measured from the first cell's centre, lies inside the
				// board's pixel bounds.
				if (whichImage >= 0 
						&& whichImageMax < 25
						&& (nx - 1) * standard_breite + mittelpunktx < linkerSpielfeldAbstand
								+ spielfeld.getWidth()
						&& mittelpunktx > linkerSpielfeldAbstand
						&& (int) IVsUnten.get(movingpic).get(0)
								.getTag(R.id.nRelatedSteineX)
								+ ximage - 1 < 6
						&& (int) IVsUnten.get(movingpic).get(0)
								.getTag(R.id.nRelatedSteineY)
								+ yimage - 1 < 6
						&& minusXimageAbs > linkerSpielfeldAbstand
						) {
					// Prüfe ob alle
					// relatedSomething Steine zu setzen sind
					boolean isImageEditable = true;
					// Template cell j sits at board offset row*5 + column from the top-left, for
					// example j=4 gives +6. Only cells that are not alpha1x1 must land on editable
					// fields.
					for (int j = 0; j < 9; j++) {
						zeile = j / 3;
						spalte = j - (zeile * 3);
						int toAddit = zeile * 5 + spalte;
						if (resourcenVerbleibendeSteine.get(movingpic).get(j) != R.drawable.alpha1x1
								&& spielfeldImages.get(whichImage + toAddit) 
										.getTag(R.id.editable)
										.equals(false)) {
							isImageEditable = false;
						}
					}
					if (isImageEditable) { // wenn Prüfung erfolgreich ist
						// wenn es bearbeitet werden kann
						{
							for (int j = 0; j < 9; j++) {
								if (resourcenVerbleibendeSteine.get(movingpic)
										.get(j) != R.drawable.alpha1x1) {
									zeile = j / 3;
									spalte = j - (zeile * 3);
									int toAddit = zeile * 5 + spalte;
									ImageView imageChange = spielfeldImages
											.get(whichImage + toAddit);
									imageChange
											.setImageResource(resourcenVerbleibendeSteine
													.get(movingpic).get(j));
									// A placed cell becomes non-editable. It keeps its source slot
									// in nIVunten so a long press can return it, and the shared
									// group id in relatedSteine ties all its cells together for
									// rotating and removing.
									imageChange.setTag(R.id.editable, nein);
									imageChange
											.setTag(R.id.zustand,
													getZustandByResource(resourcenVerbleibendeSteine
															.get(movingpic)
															.get(j)));
									imageChange
											.setTag(R.id.steintyp,
													getSteintypByResource(resourcenVerbleibendeSteine
															.get(movingpic)
															.get(j)));
									imageChange.setTag(R.id.nIVunten,
											movingpic);
									imageChange.setTag(R.id.relatedSteine,
											relatedSteine); 
									imageChange.setOnLongClickListener(this);
								}
							}
							// Incrementing after placement gives every placed piece a group id
							// different from all earlier ones.
							relatedSteine++;
						}
						makeBackup();
						simuliereStrom();
					} else { // wenn Prüfung erfolgreich nicht ist
								// wenn es nicht bearbeitet werden kann

						nIVunten.set(movingpic, nIVunten.get(movingpic) + 1);
						updateVB(level);
					}
				} else { // wenn Steine außerhalb des Spielfelds liegen

					// Aktualiesiere die vom Benutzer verbliebenen
					// Spielsteine
					nIVunten.set(movingpic, nIVunten.get(movingpic) + 1);
					updateVB(level);
				}
				// The floating copy is removed on every drop outcome.
				for (int j = 0; j < 9; j++) {
					overall.removeView(fingertemp.get(j));

				}
			}
			isFingerImage = false; // deactivate ImageView
			moved = false; // set moved to normal (false)
			hasMovedREM = false;
			break;

		}
		overall.invalidate();
		return true;
	}

	@Override
	public void onClick(View stein) {
		// The control buttons are checked before the blockonClick test, so they still respond
		// right after a long press.
		if (stein == restart) {
			again();
		} else if (stein == undo) {
			undo();
		} else if (stein == redo) {
			redo();
		} else if (stein == up) {
			moveREMupDown();
		} else if (blockonClick == true) {
			blockonClick = false;
		} else {
			blockonClick = false;
			ImageView clickedView = (ImageView) stein;
			int position = (int) clickedView.getTag(R.id.position);
			// Board positions are row-major with 5 columns, for example 13 is row 2, column 3.
			int clickedViewAbsoluteZeile = position / 5;
			int clickedViewAbsoluteSpalte = position
					- (clickedViewAbsoluteZeile * 5);
			List<ImageView> relatedSteine = new ArrayList<ImageView>(9);
			List<Integer> positionRelatedSteine = new ArrayList<Integer>(9);
			List<Integer> toAddits = new ArrayList<Integer>(9);
			List<Integer> neuePositionen = new ArrayList<Integer>(9);
			if (stein.getTag(R.id.relatedSteine) != null) {
				int idClickedView = (int) clickedView
						.getTag(R.id.relatedSteine);
				// Collects every board cell that carries the same group id as the tapped cell.
				// These cells form the piece to rotate.
				for (int i = 0; i < 25; i++) {
					if (spielfeldImages.get(i).getTag(R.id.relatedSteine) != null && (int) spielfeldImages
							.get(i).getTag(R.id.relatedSteine) == idClickedView) {
						relatedSteine.add(spielfeldImages.get(i));
						positionRelatedSteine.add(i);
					}
				}
				boolean allImagesEditable = true;
				for (int i = 0; i < relatedSteine.size(); i++) {
					int positionInSpielfeldImages = positionRelatedSteine
							.get(i);
					int absoluteZeile = positionInSpielfeldImages / 5;
					int spalte = positionInSpielfeldImages
							- (absoluteZeile * 5) - clickedViewAbsoluteSpalte;
					// Rotates each cell a quarter turn clockwise about the tapped cell. An offset
					// (dx, dy) becomes (-dy, dx). With the tap at 12, cell 13 (dx=1, dy=0) moves
					// to 12 + 5 = 17, one row below.
					int zeile = absoluteZeile - clickedViewAbsoluteZeile;
					int spaltenGes = clickedViewAbsoluteSpalte - zeile;
					int zeilenGes = clickedViewAbsoluteZeile + spalte;
					int toAddit = (spalte * 5) - zeile;
					int neuePosition = clickedViewAbsoluteZeile * 5
							+ clickedViewAbsoluteSpalte + toAddit;
					neuePositionen.add(neuePosition);
					toAddits.add(toAddit);
					// If any cell would leave the board, the whole rotation is abandoned, with a
					// hint shown only on levels below 6. The simulation does not run on this path.
					if (position + toAddit < 0
							|| position + toAddit > 24
							|| spaltenGes < 0
							|| spaltenGes > 4
							|| zeilenGes < 0
							|| zeilenGes > 4
							) {
						if (level < 6)
							Toast.makeText(this, TnichtDrehen, Toast.LENGTH_LONG)
									.show();
						return;
					}
					// The tapped cell keeps its position. Targets held by the same piece become
					// free during the rotation, so only targets held by other cells are checked
					// for editability.
					if (clickedView != relatedSteine.get(i)) {
						boolean ueberpruefen = true;
						// Felder desselben Steins werden beim Drehen frei und müssen nicht geprüft werden
						if (spielfeldImages.get(neuePosition).getTag(R.id.relatedSteine)!= null 
								&& ((int) (spielfeldImages.get(neuePosition)
								.getTag(R.id.relatedSteine))) == idClickedView) ueberpruefen = false;
						if (!(boolean) spielfeldImages.get(neuePosition).getTag(R.id.editable) && ueberpruefen) 
							allImagesEditable = false;
					}
				}
				if (allImagesEditable) {
					List<Integer> imageViewsSteintypen = new ArrayList<Integer>(
							9);
					List<Integer> imageViewsZustande = new ArrayList<Integer>(9);
					List<Integer> imageViewsnIVunten = new ArrayList<Integer>(9);
					List<Integer> imageViewsrelatedSteine = new ArrayList<Integer>( 
							9);
					// All old cells are cleared before any new cell is written. Doing this in one
					// pass could clear a cell that was already rewritten as another cell's target.
					for (int i = 0; i < relatedSteine.size(); i++) {
						int alt = positionRelatedSteine.get(i);
						imageViewsSteintypen.add((Integer) spielfeldImages.get(alt)
								.getTag(R.id.steintyp));
						imageViewsZustande.add((Integer) spielfeldImages.get(alt)
								.getTag(R.id.zustand));

						imageViewsnIVunten.add((Integer) spielfeldImages.get(alt)
								.getTag(R.id.nIVunten));
						imageViewsrelatedSteine.add((Integer) spielfeldImages.get(alt)
								.getTag(R.id.relatedSteine));

						spielfeldImages.get(alt).setTag(R.id.steintyp, 0);
						spielfeldImages.get(alt).setTag(R.id.zustand, 0);
						spielfeldImages.get(alt).setTag(R.id.nIVunten, null); 
						spielfeldImages.get(alt).setTag(R.id.relatedSteine, null); 
						spielfeldImages.get(alt).setTag(R.id.editable, ja);
						spielfeldImages.get(alt).setOnLongClickListener(null);

						spielfeldImages.get(alt).setImageResource(R.drawable.alpha1x1);
					}
					for (int i = 0; i < relatedSteine.size(); i++) {
						int n = clickedViewAbsoluteZeile * 5
								+ clickedViewAbsoluteSpalte + toAddits.get(i);
						int zustand = imageViewsZustande.get(i);
						int steintyp = imageViewsSteintypen.get(i);
						spielfeldImages.get(n).setTag(R.id.steintyp, steintyp);
						spielfeldImages.get(n).setTag(R.id.editable, nein);
						spielfeldImages.get(n).setTag(R.id.nIVunten,
								imageViewsnIVunten.get(i)); 
						spielfeldImages.get(n).setTag(R.id.relatedSteine, 
								imageViewsrelatedSteine.get(i));
						spielfeldImages.get(n).setOnLongClickListener(this);

						// Each cell's rotation state moves up by one and wraps from 4 back to 1,
						// matching the quarter turn of its position.
						zustand++;
						if (zustand == 5)
							zustand = 1;
						spielfeldImages.get(n).setImageResource(
								getResource(steintyp, zustand));
						spielfeldImages.get(n).setTag(R.id.zustand, zustand);
					}

					// A snapshot is taken only when the rotation succeeded. The simulation below
					// runs in both cases.
					makeBackup();
				} else {
					if (level < 6)
						Toast.makeText(this, TnichtDrehen, Toast.LENGTH_LONG)
								.show();
				}
				simuliereStrom();
			}

		}
	}
	/**
	 * Toggles the REM panel. Going up saves the panel's current top margin in REMmarginTop, sets
	 * the margin to 0 and disables the restart button. Going down restores the margin and
	 * re-enables restart. requestLayout applies the margin change.
	 */
	private void moveREMupDown() {
		if (isREMup) {
			restart.setOnClickListener(this);
			isREMup = false;
			up.setImageResource(R.drawable.up);
			REMparams.topMargin = REMmarginTop;
			REM.startAnimation(moveDownAnimation);
		} else {
			restart.setOnClickListener(null);
			isREMup = true;
			up.setImageResource(R.drawable.down);
			REMmarginTop = REMparams.topMargin;
			REMparams.topMargin = 0;
			REM.startAnimation(moveUpAnimation);
		}
		REM.requestLayout();

	}
	
	@Override
	public boolean onLongClick(View view) {
		// See onClick for why the next click must be ignored.
		blockonClick = true;
		ImageView stein = (ImageView) view;
		// Only cells placed by the player have nIVunten and relatedSteine tags, and only those
		// cells get this listener.
		int imageViewUnten = (int) stein.getTag(R.id.nIVunten);
		int relatedSteine = (int) stein.getTag(R.id.relatedSteine);
		List<ImageView> betroffeneSteine = new ArrayList<ImageView>(9);
		// Clears every cell of the pressed piece's group back to an empty, editable field and adds
		// one to the count of its source slot.
		for (int i = 0; i < 25; i++) {
			if (spielfeldImages.get(i).getTag(R.id.relatedSteine) != null && (int) (spielfeldImages.get(i)
					.getTag(R.id.relatedSteine)) == relatedSteine) {
				betroffeneSteine.add(spielfeldImages.get(i));
			}
		}
		for (ImageView toRemove : betroffeneSteine) {
			toRemove.setImageResource(R.drawable.alpha1x1);
			toRemove.setTag(R.id.editable, ja);
			toRemove.setTag(R.id.steintyp, 0);
			toRemove.setTag(R.id.nIVunten, null);
			toRemove.setTag(R.id.zustand, 0);
			toRemove.setTag(R.id.relatedSteine, null); 
			toRemove.setOnLongClickListener(null);
		}
		nIVunten.set(imageViewUnten, nIVunten.get(imageViewUnten) + 1);
		updateVB(level);
		makeBackup();
		simuliereStrom();
		return false;
	}
	
	/**
	 * Turns each cell's type and rotation into the sides that conduct. Conductors get o, r, u and
	 * l flags for top, right, bottom and left. Diodes get in/out offsets from the cell's top edge:
	 * 0 top, 5 left, 6 right, 11 bottom. Every cell needs integer steintyp and zustand tags.
	 */
	private void aktualisiereStromTags() {
		for (ImageView feld : spielfeldImages) {
			int steintyp = (int) feld.getTag(R.id.steintyp);
			int zustand = (int) feld.getTag(R.id.zustand);
			if (steintyp == 1 && zustand == 1) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, ja);
				feld.setTag(R.id.r, nein);
				feld.setTag(R.id.u, nein);
				feld.setTag(R.id.l, ja);
			} else if (steintyp == 1 && zustand == 2) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, ja);
				feld.setTag(R.id.r, ja);
				feld.setTag(R.id.u, nein);
				feld.setTag(R.id.l, nein);
			} else if (steintyp == 1 && zustand == 3) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, nein);
				feld.setTag(R.id.r, ja);
				feld.setTag(R.id.u, ja);
				feld.setTag(R.id.l, nein);
			} else if (steintyp == 1 && zustand == 4) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, nein);
				feld.setTag(R.id.r, nein);
				feld.setTag(R.id.u, ja);
				feld.setTag(R.id.l, ja);
			} else if (steintyp == 2 && (zustand == 1 || zustand == 3)) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, ja);
				feld.setTag(R.id.r, nein);
				feld.setTag(R.id.u, ja);
				feld.setTag(R.id.l, nein);
			} else if (steintyp == 2 && (zustand == 2 || zustand == 4)) {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, nein);
				feld.setTag(R.id.r, ja);
				feld.setTag(R.id.u, nein);
				feld.setTag(R.id.l, ja);
			} else if (steintyp == 3 && zustand == 1) {
				// State 1 takes current in at the bottom edge (+11) and passes it out at the top
				// edge (+0). The other states rotate this pair.
				feld.setTag(R.id.diode, ja);
				feld.setTag(R.id.in, 11);
				feld.setTag(R.id.out, 0);
			} else if (steintyp == 3 && zustand == 2) {
				feld.setTag(R.id.diode, ja);
				feld.setTag(R.id.in, 5);
				feld.setTag(R.id.out, 6);
			} else if (steintyp == 3 && zustand == 3) {
				feld.setTag(R.id.diode, ja);
				feld.setTag(R.id.in, 0);
				feld.setTag(R.id.out, 11);
			} else if (steintyp == 3 && zustand == 4) {
				feld.setTag(R.id.diode, ja);
				feld.setTag(R.id.in, 6);
				feld.setTag(R.id.out, 5);
			} else {
				feld.setTag(R.id.diode, nein);
				feld.setTag(R.id.o, nein);
				feld.setTag(R.id.r, nein);
				feld.setTag(R.id.u, nein);
				feld.setTag(R.id.l, nein);
			}
		}
	}

	/**
	 * Spreads current from pluspol over a 60-slot edge grid until minuspol is reached. Each cell i
	 * at row y, column x owns top edge y*11+x, left edge +5, right edge +6 and bottom edge +11, so
	 * neighbouring cells share edges. Example: cell 7 (y=1, x=2) gives top 13, left 18, right 19,
	 * bottom 24. Each run starts from cleared edges, the only place they are cleared. Returns true
	 * as soon as minuspol is live; otherwise clears gluehbirneAktiv.
	 */
	boolean pruefeSpielende() {
		aktualisiereStromTags();
		for (int i = 0; i < 60; i++) {
			// Every edge is cleared before each run, so a removed piece cannot leave current
			// behind.
			stromaktiv.set(i, nein);
		}
		stromaktiv.set(pluspol, ja);
		// Strom wiederholt über das Spielfeld ausbreiten, bis der Minuspol erreicht ist
		int countdown = 25; 
		// Each pass sweeps the cells in index order, so current can cross several cells moving
		// forward in one pass but only one cell moving backward. At most 25 passes are run.
		while (countdown > 0) {
			for (int i = 0; i < 25; i++) {
				
				int y = i / 5;
				int x = (i - (y * 5));
				int into = y * 11 + x;
				int intl = into + 5;
				int intr = intl + 1;
				int intu = intr + 5;
				
				boolean so = stromaktiv.get(into);
				boolean su = stromaktiv.get(intu);
				boolean sr = stromaktiv.get(intr);
				boolean sl = stromaktiv.get(intl);
                
				
				// A diode lights its out edge only while its in edge is live, so current passes
				// through it in one direction only.
				if ((boolean) spielfeldImages.get(i).getTag(R.id.diode)) {
					int in = ((int) spielfeldImages.get(i).getTag(R.id.in));
					if (stromaktiv.get(into + in)) {
						int out = (((int) spielfeldImages.get(i).getTag(R.id.out)));
						stromaktiv.set(into + out, ja);
					}
				} else {

					boolean o = (boolean) (spielfeldImages.get(i).getTag(R.id.o));
					boolean u = (boolean) (spielfeldImages.get(i).getTag(R.id.u));
					boolean l = (boolean) (spielfeldImages.get(i).getTag(R.id.l));
					boolean r = (boolean) (spielfeldImages.get(i).getTag(R.id.r));

					// o = oben
					// u = unten
					if (
									(o && so)
										|| (u && su)
										|| (r && sr)
										|| (l && sl)
									
									) {
						if (o) 
							stromaktiv.set(into, ja);
						if (u)
							stromaktiv.set(intu, ja);
						if (r)
							stromaktiv.set(intr, ja);
						if (l)
							stromaktiv.set(intl, ja);

					}
				}
				
				// The lamp links birneIn and birneOut in both directions. Current reaching either
				// one powers both and marks the lamp as lit.
				boolean b1 = stromaktiv.get(birneIn);
				boolean b2 = stromaktiv.get(birneOut);
				if (b1 || b2) {
					stromaktiv.set(birneIn, ja);
					stromaktiv.set(birneOut, ja);
					gluehbirneAktiv = true;
				}
				// The check runs after every cell, so the run can stop partway through a pass.
				if (stromaktiv.get(minuspol)) {
					return true;
				}
			}
			countdown--;
		}
		gluehbirneAktiv = false;
		return false;
	}

	@Override
	public void simuliereStrom() {
		aktualiesiereAbstaende();
		// Lamp images and the flag are reset before the run, because pruefeSpielende only sets
		// gluehbirneAktiv to true when it returns early.
		gluehbirneAktiv = false;
		spielfeldImages.get(birne1).setImageResource(resInaktivBirne1);
		spielfeldImages.get(birne2).setImageResource(resInaktivBirne2);
		if (pruefeSpielende()) {
			if (gluehbirneAktiv) {
				spielfeldImages.get(birne1).setImageResource(resAktivBirne1);
				spielfeldImages.get(birne2).setImageResource(resAktivBirne2);
				// A lit circuit wins only when no board field is still editable. Otherwise the
				// method returns with the lamp drawn lit but no dialog shown.
				for (ImageView stein : spielfeldImages) {
					if ((boolean) stein.getTag(R.id.editable)) {
						gluehbirneAktiv = false;
						return;
					}

				}
				if (online) {
					new Thread(new HoleHighscore()).start();
				}
				{
					// The local highscore only rises. Replaying an earlier level leaves it
					// unchanged.
					if (level > leseHighscore()) {
						schreibeHighscore(level);
					}
					
					// The last level shows a final dialog with only a level selection button.
					// Other levels also offer next.
					if (level == LEVELS){
						final Dialog dialog = new Dialog(this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.alllevels);
						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						// Cancelling any result dialog, for example with the back key, also closes
						// the game screen.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
						levelauswahl = (LinearLayout) dialog
								.findViewById(R.id.levelauswahl);
						levelauswahl
								.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										levelauswahl();
									}
								});
					}
					else {
						final Dialog dialog = new Dialog(this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.win);
						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();

						levelauswahl = (LinearLayout) dialog
								.findViewById(R.id.levelauswahl);
						next = (LinearLayout) dialog.findViewById(R.id.next);

						levelauswahl
								.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										levelauswahl();

									}
								});
						next.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								next();

							}
						});

						View overAd = dialog
								.findViewById(R.id.overaddlayout);
						// Tapping the area over the ad only closes the dialog and leaves the board
						// as it is.
						overAd.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
					}
				}

			} else {
				// minuspol was reached without current through the lamp. This counts as a failure,
				// and the dialog offers a retry or a return to level selection.
				final Dialog dialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.fail);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();

				levelauswahl = (LinearLayout) dialog
						.findViewById(R.id.levelauswahl);
				again = (LinearLayout) dialog.findViewById(R.id.again);

				levelauswahl.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						levelauswahl();
					}
				});
				again.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						again();

					}
				});

				View overAd = dialog.findViewById(R.id.overaddlayout);
				overAd.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		}
	}

	/**
	 * Closes the game and goes back to the screen below it in the task.
	 */
	public void levelauswahl() {
		finish();
	}

	/**
	 * Restarts by launching a fresh instance with the same "Level" extra and closing this one, so
	 * no board or history state carries over.
	 */
	public void again() {
		Intent in = new Intent(getApplicationContext(), GameActicity.class);
		in.putExtra("Level", level);
		startActivity(in);
		finish();
	}

	public void next() {
		Intent in = new Intent(getApplicationContext(), GameActicity.class);
		in.putExtra("Level", level + 1);
		startActivity(in);
		finish();

	}

	/**
	 * The first pass gives every cell the standard size and gap: no margin for cell 0, a top
	 * margin only for the first column, a left margin only for the first row, and both for the
	 * rest. These values are reset on each call, before the merging below.
	 */
	public void aktualiesiereAbstaende() {
		for (int i = 0; i < 25; i++) {
			LinearLayout.LayoutParams params = spielfeldImagesParams.get(i);
			if (i == 0) {
				// erstes Feld ohne Abstand
			} else if (i == 5) {
				params.topMargin = abstand;
			} else if (i == 10) {
				params.topMargin = abstand;
			} else if (i == 15) {
				params.topMargin = abstand;
			} else if (i == 20) {
				params.topMargin = abstand;
			} else if (i < 5) {
				params.leftMargin = abstand;
			} else {
				params.leftMargin = abstand;
				params.topMargin = abstand;
			}
			params.width = standard_breite;
			params.height = standard_breite;
		}
		// A cell whose left or upper neighbour belongs to the same piece is grown over the gap and
		// loses that margin, so the piece is drawn without seams. With cell width 100 and gap 4 it
		// becomes 104 wide with leftMargin 0.
		for (int i = 0; i < 25; i++) {
			if (spielfeldImages.get(i).getTag(R.id.relatedSteine) != null) {
				int related = (int) spielfeldImages.get(i).getTag(
						R.id.relatedSteine);
				int locLeft = i - 1;
				int locTop = i - 5;
				if (locLeft >= 0 && locLeft < 25 && spielfeldImages.get(locLeft).getTag(R.id.relatedSteine)!= null) {
					int relatedLeft = (int) spielfeldImages.get(locLeft).getTag(
							R.id.relatedSteine);
					if (relatedLeft == related) {
						spielfeldImagesParams.get(i).width = standard_breite + abstand;
						spielfeldImagesParams.get(i).leftMargin = 0;
					}
				}
				if (locTop >= 0 && locTop < 25 && spielfeldImages.get(locTop).getTag(R.id.relatedSteine)!= null) {
					int relatedTop = (int) spielfeldImages.get(locTop).getTag(
							R.id.relatedSteine);
					if (relatedTop == related) {
						spielfeldImagesParams.get(i).height = standard_breite
								+ abstand;
						spielfeldImagesParams.get(i).topMargin = 0;
					}
				}
			}
		}
	}

	@Override
	public void makeBackup() {
		// restoreLocation points at the newest snapshot after this call. The six history lists are
		// kept the same length, and index 0 is the oldest state.
		restoreLocation++;
		List<Boolean> backupEditables = new ArrayList<Boolean>(25);
		List<Integer> backupRelatedSteine = new ArrayList<Integer>(25);
		List<Integer> backupIVuntenTags = new ArrayList<Integer>(25);
		List<Integer> backupSteintypen = new ArrayList<Integer>(25);
		List<Integer> backupZustaende = new ArrayList<Integer>(25);
		List<Integer> backupnIVunten = new ArrayList<Integer>(8);
		for (int i = 0; i < 25; i++) {
			backupEditables.add((Boolean) spielfeldImages.get(i).getTag(R.id.editable));
			backupRelatedSteine.add((Integer) spielfeldImages.get(i).getTag(R.id.relatedSteine));
			backupIVuntenTags.add((Integer) spielfeldImages.get(i).getTag(R.id.nIVunten));
			backupSteintypen.add((Integer) spielfeldImages.get(i).getTag(R.id.steintyp));
			backupZustaende.add((Integer) spielfeldImages.get(i).getTag(R.id.zustand));
		}
		for (int i = 0; i < 8; i++) {
			backupnIVunten.add(nIVunten.get(i));
		}
		// Zustände hinter der aktuellen Position verwerfen
		while (restoreLocation < backupEditable.size()) {
			backupEditable.remove(restoreLocation);
			this.backupIVuntenTags.remove(restoreLocation);
			this.backupnIVunten.remove(restoreLocation);
			this.backupRelatedSteine.remove(restoreLocation);
			this.backupSteintypen.remove(restoreLocation);
			this.backupZustaende.remove(restoreLocation);
		}

		backupEditable.add(backupEditables);
		this.backupIVuntenTags.add(backupIVuntenTags);
		this.backupnIVunten.add(backupnIVunten);
		this.backupRelatedSteine.add(backupRelatedSteine);
		this.backupSteintypen.add(backupSteintypen);
		this.backupZustaende.add(backupZustaende);

		aktualisiereUndoRedo();
	}

	/**
	 * There is no bounds check here. aktualisiereUndoRedo removes the button listener when no
	 * earlier or later snapshot exists.
	 */
	public void undo() {
		restoreLocation--;
		spieleBackupEin(restoreLocation);
	}

	public void redo() {
		restoreLocation++;
		spieleBackupEin(restoreLocation);
	}

	/**
	 * Restores the board tags and reserve counts of one snapshot without adding a new one, so the
	 * history stays intact.
	 */
	private void spieleBackupEin(int location) {
		for (int i = 0; i < 25; i++) {
			spielfeldImages.get(i).setTag(R.id.editable, backupEditable.get(location)
					.get(i));
			spielfeldImages.get(i).setTag(R.id.nIVunten, backupIVuntenTags.get(location)
					.get(i));
			spielfeldImages.get(i).setTag(R.id.relatedSteine, backupRelatedSteine.get(location)
					.get(i));
			spielfeldImages.get(i).setTag(R.id.steintyp, backupSteintypen.get(location)
					.get(i));
			spielfeldImages.get(i).setTag(R.id.zustand, backupZustaende.get(location)
					.get(i));
			// Only player-placed cells, those with an nIVunten tag, are redrawn from type and
			// state. Fixed cells with neither that tag nor editability keep their current image,
			// and editable cells are drawn as empty.
			if (backupIVuntenTags.get(location).get(i) != null) {
				if (backupSteintypen.get(location).get(i) != null
						&& backupSteintypen.get(location).get(i) != 0) {
					int steintyp = backupSteintypen.get(location).get(i);
					int zustand = backupZustaende.get(location).get(i);
					spielfeldImages.get(i).setImageResource(
							getResource(steintyp, zustand));
				} else {
					spielfeldImages.get(i).setImageResource(R.drawable.nothing1x1);
				}
			}
			if (backupEditable.get(location).get(i)) {
				spielfeldImages.get(i).setImageResource(R.drawable.alpha1x1);
			}

		}

		for (int i = 0; i < 8; i++) {
			nIVunten.set(i, backupnIVunten.get(location).get(i));
		}
		aktualisiereUndoRedo();
		updateVB(level);
		aktualisiereOnLongClick();
		simuliereStrom();
	}

	/**
	 * Only player-placed cells respond to a long press, which matches the tags just restored.
	 */
	private void aktualisiereOnLongClick() {
		for (int i = 0; i < 25; i++) {
			if (spielfeldImages.get(i).getTag(R.id.nIVunten) != null) {
				spielfeldImages.get(i).setOnLongClickListener(this);
			} else {
				spielfeldImages.get(i).setOnLongClickListener(null);
			}
		}
	}

	/**
	 * Undo is enabled only past the first snapshot, and redo only while a later snapshot exists. A
	 * disabled button has its listener removed as well as a greyed image.
	 */
	private void aktualisiereUndoRedo() {
		if (restoreLocation <= 0) {
			undo.setOnClickListener(null);
			undo.setImageResource(R.drawable.undo_inaktiv);
		} else {
			undo.setOnClickListener(this);
			undo.setImageResource(R.drawable.undo);
		}

		if (backupEditable.size() <= restoreLocation + 1) {

			redo.setOnClickListener(null);
			redo.setImageResource(R.drawable.redo_inaktiv);
		} else {
			redo.setOnClickListener(this);
			redo.setImageResource(R.drawable.redo);
		}
	}
	

}
