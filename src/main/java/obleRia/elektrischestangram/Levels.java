package obleRia.elektrischestangram;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public abstract class Levels extends MyActivity implements
		View.OnClickListener, View.OnTouchListener {

	List<List<Boolean>> backupEditable;
	List<List<Integer>> backupIVuntenTags;
	List<List<Integer>> backupnIVunten;
	List<List<Integer>> backupRelatedSteine;
	
	/**
	 * Symbolisiert alle Steine
	 */
	List<List<Integer>> backupSteintypen;
	List<List<Integer>> backupZustaende;

	RelativeLayout topLayout;

	/** 
	 * leeres Layout aus dem game Xml
	 */
	LinearLayout REM;
	Boolean ja;
	Boolean nein;
	ImageView undo, redo, up;
	
	int standardbreite;
	
		/**
		 * Aktuelles Level
		 */
		int level;
	

		int left, right, top, bottom;
	
		boolean blockonClick = false;
	
		boolean fingerimage = false;
	
		/**
		 * @var isFingerImage boolean ob der finger ein Bild ist
		 */
		boolean isFingerImage = false;
	
		/**
		 * @var fingertemp Liste der Bilder zum ziehen mit dem Finger
		 */
		List<ImageView> fingertemp;
	
		/**
		 * LayoutParams der Bilder zum ziehen mit dem Finger
		 */
		List<FrameLayout.LayoutParams> fingertempparams;
	
		/**
		 * @var lastfingerx int wenn Bewegung, dann x-Wert des Finger
		 */
		int lastfingerx;
	
		/**
		 * @var lastfingery int wenn Bewegung, dann y-Wert des Finger 
		 */
		int lastfingery;
	
	/**
	 * @var movingpic int welches Bild gerade bewegt wird
	 */
		int movingpic;
	
	/**
	 * wurde gerade bewegt ?
	 */
	boolean moved = false;
	
	int restoreLocation = -1;
	
	/**
	 * LayoutParams der REM
	 */
	FrameLayout.LayoutParams REMparams;
	
	/**
	 * LayoutParams der oberen Zeile
	 */
	ViewGroup.LayoutParams zeileoben;
	
	int nEmptyViews;
	
	int totalTitleBarHeight;
	int HeightTop;
	
	int LevelTop;
	
	/**
	 * für die REM
	 */
	int REMmarginTop;
	
	int oldX, oldY;
	
	/**
	 * für die REM
	 */
	boolean hasMovedREM;
	
	/**
	 * ob die REM oben ist
	 */
	boolean isREMup;
	
	/**
	 * Restarted das Lvl
	 */
	ImageView restart;
	
	/**
	 * Pluspol der Spielfeldbatterie
	 */
	int pluspol;
	
	/**
	 * Minuspol der Spielfeldbatterie
	 */
	int minuspol;
	
	/**
	 * entspricht einem abstand eines Layouts
	 */
	int abstand;
	
	/**
	 * Zeigt an wie viele Schaltsteine mit einem Schaltbausteine in Linie stehen
	 */
	int relatedSteine;
	
	FrameLayout overall;
	TextView layout;
	TextView verbleibendes;

	int bat1, bat2, birne1, birne2, birneIn, birneOut;

	int resAktivBirne1, resAktivBirne2, resInaktivBirne1, resInaktivBirne2;

	/**
	 * der erste lastfingerx bei Schaltbewegung
	 */
	int firstFingerX;
	int firstFingerY;
	
	/**
	 * Breite eines Items im Spielfeld
	 */
	int standard_breite;
	
	float linkerSpielfeldAbstand;
	
	ImageView.ScaleType scaleType;
	
	String TnichtDrehen;
	String TwrongLevel;
	
	AdView ad;
	
	LinearLayout touchedll;
	
	/**
	 * Obere Zeile, ganz links
	 */
	LinearLayout A;
	/**
	 * Obere Zeile, mitte Links
	 */
	LinearLayout B;
	/**
	 * Obere Zeile, mitte, Mitte
	 */
	LinearLayout C;
	/**
	 * Obere Zeile, mitte Rechts
	 */
	LinearLayout D;
	/**
	 * Obere Zeile, ganz rechts
	 */
	LinearLayout E;
	/**
	 * Zeilen des schaltbaren Bereichs
	 */
	List<LinearLayout> zeilenUnten;
	
	/**
	 * Felder der Zeilen des schaltbaren Bereichs
	 */
	List<List<LinearLayout>> llsUnten;
	List<TextView> textViewUnten;
	
	/**
	 * Bilder der schaltbaren Steine aller Zeilen
	 */
	List<List<ImageView>> IVsUnten;
	List<Integer> nIVunten;

	List<String> stringUnten;
	
	/**
	 * Zeigt an ob ein Schaltstein aktiv ist
	 * 0(links oben), 1, 2, 3, 4(rechts oben)
	 * 5(links mitte), 6, 7, 8, 9(rechts mitte)
	 * ... zeilenweise
	 */
	List<Boolean> stromaktiv;
	
	/**
	 * Bild der oberen festen Steine 
	 */
	List<ImageView> spielfeldImages;
	
	/**
	 * LayoutParams der oberen festen Steine im Spielfeld
	 */
	List<LinearLayout.LayoutParams> spielfeldImagesParams;
	
	/**
	 * (LinearLayout) hält alle Reihen vom Spielfeld
	 */
	LinearLayout spielfeld,
	LL1,
	LL2,
	LL3,
	LL4,
	levelauswahl,
	again,
	next;
	
	/**
	 * Animation um REM nach oben zu bewegen
	 */
	TranslateAnimation moveUpAnimation, moveDownAnimation;
	
	int spielfeld_border, spielfeld_breite, spalte, zeile;
	
	/**
	 * Ressourcen der verbleibenden Steine
	 */
	List<List<Integer>> resourcenVerbleibendeSteine;
	
	boolean fliestStrom;
	
	boolean gluehbirneAktiv;
	
	@Override
	public void onCreate(Bundle bundle)
	{
		// The window feature must be requested before super.onCreate and setContentView; Android
		// throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(bundle);
		
		setContentView(R.layout.game);
		
		firstActivity=false;
		
		spielfeld = (LinearLayout) findViewById(R.id.tableSpielfeld);
		
		A = (LinearLayout) findViewById(R.id.tableRowo1);
		B = (LinearLayout) findViewById(R.id.tableRowo2);
		C = (LinearLayout) findViewById(R.id.tableRowo3);
		D = (LinearLayout) findViewById(R.id.tableRowo4);
		E = (LinearLayout) findViewById(R.id.tableRowo5);

		verbleibendes = (TextView) findViewById(R.id.textView1);
		
		textViewUnten = new ArrayList<TextView>(8);
		textViewUnten.add( (TextView) findViewById(R.id.textViewu1));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu2));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu3));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu4));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu5));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu6));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu7));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu8));
		
		
		llsUnten = new ArrayList<List<LinearLayout>>(8);
		// Eight blocks of the switchable area, each filled below with exactly three fields in the
		// order u?1, u?2, u?3.
		for(int i = 0; i < 8; i++)
		{
			List<LinearLayout> temp = new ArrayList<LinearLayout>(3);
			
			llsUnten.add(temp);
		}
		
		// X Block, Y ein Feld im Block
		llsUnten.get(0).add( (LinearLayout) findViewById(R.id.u11) );
		llsUnten.get(0).add( (LinearLayout) findViewById(R.id.u12) );
		llsUnten.get(0).add( (LinearLayout) findViewById(R.id.u13) );
		
		llsUnten.get(1).add( (LinearLayout) findViewById(R.id.u21) );
		llsUnten.get(1).add( (LinearLayout) findViewById(R.id.u22) );
		llsUnten.get(1).add( (LinearLayout) findViewById(R.id.u23) );
		
		llsUnten.get(2).add( (LinearLayout) findViewById(R.id.u31) );
		llsUnten.get(2).add( (LinearLayout) findViewById(R.id.u32) );
		llsUnten.get(2).add( (LinearLayout) findViewById(R.id.u33) );
		
		llsUnten.get(3).add( (LinearLayout) findViewById(R.id.u41) );
		llsUnten.get(3).add( (LinearLayout) findViewById(R.id.u42) );
		llsUnten.get(3).add( (LinearLayout) findViewById(R.id.u43) );
		
		llsUnten.get(4).add( (LinearLayout) findViewById(R.id.u51) );
		llsUnten.get(4).add( (LinearLayout) findViewById(R.id.u52) );
		llsUnten.get(4).add( (LinearLayout) findViewById(R.id.u53) );
		
		llsUnten.get(5).add( (LinearLayout) findViewById(R.id.u61) );
		llsUnten.get(5).add( (LinearLayout) findViewById(R.id.u62) );
		llsUnten.get(5).add( (LinearLayout) findViewById(R.id.u63) );
		
		llsUnten.get(6).add( (LinearLayout) findViewById(R.id.u71) );
		llsUnten.get(6).add( (LinearLayout) findViewById(R.id.u72) );
		llsUnten.get(6).add( (LinearLayout) findViewById(R.id.u73) );
		
		llsUnten.get(7).add( (LinearLayout) findViewById(R.id.u81) );
		llsUnten.get(7).add( (LinearLayout) findViewById(R.id.u82) );
		llsUnten.get(7).add( (LinearLayout) findViewById(R.id.u83) );
		
		
		zeilenUnten = new ArrayList<LinearLayout>(8);
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow1)); 
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow2));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow3));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow4));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow5));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow6));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow7));
		zeilenUnten.add( (LinearLayout) findViewById(R.id.tableRow8));
		
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);

		undo = (ImageView) findViewById(R.id.undo);
		redo = (ImageView) findViewById(R.id.redo);
		up = (ImageView) findViewById(R.id.upDown);
		REM = (LinearLayout) findViewById(R.id.umRemLayout); 
	    // The cast requires REM to sit directly in a FrameLayout; another parent would fail with a
	    // ClassCastException here.
	    REMparams = (FrameLayout.LayoutParams) REM.getLayoutParams();

		// Touch handling is attached to the eight rows only, not to the single fields inside them.
		for(int i = 0; i < 8; i++)
			zeilenUnten.get(i).setOnTouchListener(this);
		overall = (FrameLayout) findViewById(R.id.frameLayout1);
		layout = (TextView) findViewById(R.id.layout);
		restart = (ImageView) findViewById(R.id.restart);

		TwrongLevel = getString(R.string.unknownLevel);
		TnichtDrehen = getString(R.string.nichtDrehen);

		zeileoben = A.getLayoutParams();
		// The height of the top row is used as the width of one playfield item; the finger drag
		// images below are sized square from it, so it must be read before fingertempparams is
		// built.
		standard_breite = zeileoben.height;
		

		fingertemp = new ArrayList<ImageView>(9);
		
		// Nine reusable drag images are created once here and reused for every drag, matching the
		// nine entries of fingertempparams.
		for(int i = 0; i < 9; i++)
		{
			ImageView temp = new ImageView(this);
			fingertemp.add(temp);
		}

		ja = true;
		nein = false;
		fliestStrom=false;
		relatedSteine=1;
		
		// Twenty five fixed stones, five per row across the five top columns A to E; each uses
		// FIT_XY so it fills its cell.
		spielfeldImages = new ArrayList<ImageView>(25);
		scaleType = ImageView.ScaleType.FIT_XY;
		spielfeldImagesParams = new ArrayList<LinearLayout.LayoutParams>(25);
		
		for(int i = 0; i < 25; i++)
		{
			ImageView temp = new ImageView(this);
			temp.setScaleType(scaleType);
			spielfeldImages.add(temp);
		}

						 	// Eight rows of nine resource ids, each starting as the transparent
						 	// placeholder alpha1x1; the initial capacity of 8 only sizes the list,
						 	// while the inner loop adds nine entries.
						 	resourcenVerbleibendeSteine 
							= new ArrayList<List<Integer>>(8);
							
							
					for(int i = 0; i < 8; i++)
					{
						List<Integer> temp = new ArrayList<Integer>(8);
						
						for(int j = 0; j < 9; j++)						
							temp.add(R.drawable.alpha1x1);
						
						resourcenVerbleibendeSteine.add(temp);
					}
					
		IVsUnten = new ArrayList<List<ImageView>>(8);
		
		for(int i = 0; i < 8; i++)
		{
			List<ImageView> temp = new ArrayList<ImageView>(3);
			
			// Each of the eight rows gets nine ImageViews although the list is created with
			// capacity 3; the capacity only presizes it, so the row holds nine views that start
			// with the placeholder image.
			for(int j = 0; j < 9; j++)
			{
				ImageView tempImageView = new ImageView(this);
				tempImageView.setImageResource(R.drawable.alpha1x1);
				temp.add(tempImageView);
			}
			
			IVsUnten.add(temp);
		}
		
		// The number of used images per row starts at zero for all eight rows.
		nIVunten = new ArrayList<Integer>(8);
		
		for(int i = 0; i < 8; i++)
			nIVunten.add(0);
		
		nEmptyViews = 0;
		
		// Sixty entries, one per switch stone, numbered row by row with five per row as described
		// on the field, so twelve rows of five.
		stromaktiv = new ArrayList<Boolean>(60);
		
		for(int i = 0; i < 60; i++)
			stromaktiv.add(false);
		
		
		stringUnten = new ArrayList<String>(8);
		
		for(int i = 0; i < 8; i++)
			stringUnten.add("");
		
		fingertempparams = new ArrayList<FrameLayout.LayoutParams>(9);
		
		for(int i = 0; i < 9; i++)
		{
			// Each drag image is standard_breite square and anchored top left, so its margins
			// alone place it inside the FrameLayout.
			FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(standard_breite, standard_breite);
			temp.gravity = Gravity.TOP | Gravity.LEFT;
			
			fingertempparams.add(temp);
		}
		
		isFingerImage = false;

		movingpic = 0;
		
		// The highscore is fetched on its own thread only when online, so onCreate does not wait
		// for the network.
		if (online) {
			Thread hoechsteLevels = new Thread(
											new HoleHighscore());
									hoechsteLevels
											.start();
		}

		restart.setOnClickListener(this);
		undo.setOnClickListener(this);
		redo.setOnClickListener(this);
		
		isREMup = false;
		
		hasMovedREM = false;
		
		up.setOnClickListener(this);
		
		// The undo history lists start empty; each entry is one saved state of the board.
		backupSteintypen = new ArrayList<List<Integer>>();
		backupZustaende = new ArrayList<List<Integer>>();
		backupRelatedSteine = new ArrayList<List<Integer>>();
		backupnIVunten = new ArrayList<List<Integer>>();
		backupIVuntenTags = new ArrayList<List<Integer>>();
		backupEditable = new ArrayList<List<Boolean>>();
		
		// A missing "Level" extra falls back to level 0.
		level = getIntent().getIntExtra("Level", 0);

		// drawlevel runs last because it relies on all views, lists and listeners set up above.
		drawlevel(level);
	}
}
