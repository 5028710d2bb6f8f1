/*
 * Shows the level selection grid: onCreate builds one square numbered TextView per level in rows
 * of five, but only when the stored highscore matches its stored check value. When they disagree
 * it shows the hacker layout instead and resets both values. updateLevelImages runs on create and
 * on each resume; it colours solved levels green and the next level red, and only those get a
 * click listener. A click reads the level number from the view tag and starts GameActicity.
 * onResume also loads the ad and, when online use is enabled, fetches the world record on a
 * background thread.
 */
package obleRia.elektrischestangram;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends MyActivity implements 
View.OnClickListener {

	private int levelfeld_breite, abstandLevelFelder, level;
	List<LinearLayout> levelZeilen;
	List<TextView> levels;
	LinearLayout  realLayout;
	Drawable schloss, rot, gruen; // Bilder für geschlossene Level, und die aktuelles und bereits absolvierte Level
	boolean resumeReturn=false;
	float massstab;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		firstActivity=true;
		int highscore=leseHighscore();
		// Runs only while the SETTINGS flag is unset and the highscore lies in 0..25: it rewrites
		// the highscore through schreibeHighscore, which also refreshes its check value, then sets
		// the flag.
		if ((readOnlineHighscore()==false)&&(highscore<26)&&(highscore>=0)){
			schreibeHighscore(leseHighscore());
			setOnlineHighscore(true);
		}
		// A highscore of 0 passes without a check; any other value must equal the SEC value that
		// getLocalSec derives from it, or the else branch runs.
		if ((highscore==0)||(getLocalSec(highscore)==leseSec())){
		// PRUEFUNG, ob Hacker
			realLayout=(LinearLayout) findViewById(R.id.realLayout);
			massstab=this.getResources().getDisplayMetrics().density;
			// Sizes are in dp converted to pixels by the display density, e.g. density 2.0 gives
			// 80 px squares with 10 px margins.
			levelfeld_breite = (int)(40*massstab);
			/** MASSSTAB */
			abstandLevelFelder = (int)(5*massstab);

			schloss = this.getResources().getDrawable(R.drawable.schloss);
			rot = this.getResources().getDrawable(R.drawable.rot);
			gruen = this.getResources().getDrawable(R.drawable.gruen);

			levels = new ArrayList<TextView>(LEVELS);
			// With LEVELS=65 this is 1+13 = 14 rows; they must all exist before the next loop
			// indexes them by i/5.
			levelZeilen = new ArrayList<LinearLayout>(1+(int)Math.ceil(LEVELS/5));

			int i;
			for (i=0; i<(1+(int)Math.ceil(LEVELS/5)); i++){
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				realLayout.addView(linearLayout, params);
				levelZeilen.add(linearLayout); // Lineare Layouts merken
			}

			for (i=0; i<LEVELS; i++){
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams linearParams =
					new LinearLayout.LayoutParams(levelfeld_breite, levelfeld_breite);
				linearParams.setMargins(abstandLevelFelder,abstandLevelFelder,abstandLevelFelder,abstandLevelFelder);
				textView.setBackgroundDrawable(schloss);

				// The tag holds the 1-based level number that onClick sends to the game, while the
				// list index i stays 0-based.
				textView.setTag(R.id.level, i+1);
				levels.add(textView);

				// Five fields per row, e.g. i=11 (level 12) goes into row 2.
				int x = (i / 5); // aktuelle Zeile ermitteln
				levelZeilen.get(x).addView(textView, linearParams); // Neuen TextView hinzufuegen
				String stringLevel=Integer.toString(i+1);
				textView.setText(stringLevel);
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setTextSize(35);
				textView.setGravity(Gravity.CENTER);
			}
			updateLevelImages();
		}
		else{
			// On a mismatch, schreibeHighscore(-1) also stores getLocalSec(-1), which
			// schreibeSEC(0) then overwrites; resumeReturn stops onResume from using levels, which
			// stays null on this path.
			setContentView(R.layout.hacker);
			schreibeHighscore(-1);
			schreibeSEC(0);
			resumeReturn=true;
		}
	}

	private void updateLevelImages(){
		// Bilder anpassen
		for (int i=0; i<levels.size(); i++){
			// The highscore counts solved levels, e.g. with 3, indices 0–2 turn green, index 3
			// (level 4) turns red, and the rest keep the lock set in onCreate.
			if (leseHighscore() > i){
				levels.get(i).setBackgroundDrawable(gruen);
				levels.get(i).setOnClickListener(this);
			}
			else if (leseHighscore() == i){
				levels.get(i).setBackgroundDrawable(rot);
				levels.get(i).setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.resumeReturn==false){
			updateLevelImages();
			AdView ad=(AdView)findViewById(R.id.ad);
			ad.setAdListener(this);
			/* Initiate a generic request to load it with an ad */
			AdRequest adRequest = new AdRequest();
			ad.loadAd(adRequest);

			if (online){
				findViewById(R.id.weltrekordLayout).setVisibility(LinearLayout.VISIBLE); // Weltrekord sichtbar
				// HoleHighscore runs leseOnlineScore off the UI thread, and that method posts its
				// result back with runOnUiThread.
				new Thread(new HoleHighscore()).start(); // Weltrekord holen
			}
			else{
				findViewById(R.id.weltrekordLayout).setVisibility(LinearLayout.GONE); // Weltrekord nicht sichtbar
			}
		}
	}

	private void starteGameActivity(){
		
		Intent nextScreen = new Intent(getApplicationContext(), GameActicity.class);
		nextScreen.putExtra("Level", level);
		// No result is read here, so refreshed level images come from onResume when the game
		// returns.
		startActivityForResult(nextScreen,0);
	}


	public void onClick(View v) {
		
		// Only views given this listener by updateLevelImages arrive here, and each carries an
		// Integer tag.
		level=(Integer) v.getTag(R.id.level);
		starteGameActivity();
	}
}
