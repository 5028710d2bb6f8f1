/*
 * Builds the play screen of a circuit puzzle. onCreate looks up the five board rows, the eight
 * preview rows of placeable stones and the control buttons, and creates the image views and
 * parallel lists that hold board and preview state. It then reads the level number from the intent
 * and passes it to drawlevel. drawlevel parses one LEVELDATEN string into the fixed battery and
 * bulb fields, their connection edges, and the shape and count of each preview stone. It then
 * calls the subclass hooks updateVB, makeBackup and simuliereStrom in that order. Board fields
 * carry tags for position, editability, stone type and state, which the rest of the game reads.
 */
package obleRia.elektrischestangram;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base of the game screen. It registers itself as the click listener on the buttons and
 * board fields and as the touch listener on the preview rows, and leaves the preview refresh,
 * snapshot and current simulation to subclasses.
 */
public abstract class Levels extends MyActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Snapshot history lists. Each starts empty in onCreate, and drawlevel's call to makeBackup is
	 * the first point where they can be filled.
	 */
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
	/**
	 * Shared Boolean values stored as the editable tag of board fields: ja on every field when
	 * drawlevel resets the board, and nein on battery and bulb fields through setzeFest.
	 */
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
	TextView levelAnzeige;
	TextView verbleibendes;

	/**
	 * Board field indices 0 to 24 (row times five plus column) of the two battery halves and the
	 * two bulb halves. birneIn and birneOut are the edge numbers from kante where the bulb
	 * connects. drawlevel sets all of them.
	 */
	int bat1, bat2, birne1, birne2, birneIn, birneOut;

	/**
	 * Drawable ids that drawlevel looks up by name; the inactive pair is placed on the board at
	 * the start.
	 */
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
	/**
	 * Localised messages loaded in onCreate. TwrongLevel is shown when drawlevel gets a level
	 * outside 1 to LEVELS.
	 */
	String TwrongLevel;
	
	AdView ad;
	
	LinearLayout touchedll;
	
	/**
	 * Zeilen des Spielfelds, von oben nach unten
	 */
	LinearLayout spielfeldZeile1;
	LinearLayout spielfeldZeile2;
	LinearLayout spielfeldZeile3;
	LinearLayout spielfeldZeile4;
	LinearLayout spielfeldZeile5;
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
	/**
	 * Number of copies of each of the eight preview stones. drawlevel parses it from the '*'
	 * suffix, or uses 1 without one, and 0 marks an unused row that aktualisiereNRelatedSteineTags
	 * skips.
	 */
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
		// Must come before setContentView, because Android accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(bundle);
		
		setContentView(R.layout.game);
		
		firstActivity=false;
		
		spielfeld = (LinearLayout) findViewById(R.id.tableSpielfeld);
		
		spielfeldZeile1 = (LinearLayout) findViewById(R.id.tableRowo1);
		spielfeldZeile2 = (LinearLayout) findViewById(R.id.tableRowo2);
		spielfeldZeile3 = (LinearLayout) findViewById(R.id.tableRowo3);
		spielfeldZeile4 = (LinearLayout) findViewById(R.id.tableRowo4);
		spielfeldZeile5 = (LinearLayout) findViewById(R.id.tableRowo5);

		verbleibendes = (TextView) findViewById(R.id.textView1);
		
		// One text view per preview row, in the same order as zeilenUnten and llsUnten.
		textViewUnten = new ArrayList<TextView>(8);
		textViewUnten.add( (TextView) findViewById(R.id.textViewu1));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu2));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu3));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu4));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu5));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu6));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu7));
		textViewUnten.add( (TextView) findViewById(R.id.textViewu8));
		
		
		// Eight preview rows, each split into three LinearLayouts. drawlevel puts the images of
		// stone row y into the layout at index y.
		llsUnten = new ArrayList<List<LinearLayout>>(8);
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
	    REMparams = (FrameLayout.LayoutParams) REM.getLayoutParams();

		// Every preview row reports its touches to this activity.
		for(int i = 0; i < 8; i++)
			zeilenUnten.get(i).setOnTouchListener(this);
		overall = (FrameLayout) findViewById(R.id.frameLayout1);
		levelAnzeige = (TextView) findViewById(R.id.layout);
		restart = (ImageView) findViewById(R.id.restart);

		TwrongLevel = getString(R.string.unknownLevel);
		TnichtDrehen = getString(R.string.nichtDrehen);

		// The layout height of the first board row becomes the side length of every board field
		// and drag image, and a quarter of it becomes the preview cell size.
		zeileoben = spielfeldZeile1.getLayoutParams();
		standard_breite = zeileoben.height;
		

		// Nine drag images, one per cell of a stone of up to 3 by 3, positioned later through
		// fingertempparams.
		fingertemp = new ArrayList<ImageView>(9);
		
		for(int i = 0; i < 9; i++)
		{
			ImageView temp = new ImageView(this);
			fingertemp.add(temp);
		}

		ja = true;
		nein = false;
		fliestStrom=false;
		// relatedSteine starts at 1, a single stone.
		relatedSteine=1;
		
		// Twenty five board fields, five per row in spielfeldZeile1 to spielfeldZeile5; each uses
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

						 	// Eight preview stones of nine cells each, at index y*3+x in a 3 by 3
						 	// grid. All cells stay transparent until drawlevel fills in the shape,
						 	// and cells the level string does not reach keep this value.
						 	resourcenVerbleibendeSteine 
							= new ArrayList<List<Integer>>(8);
							
							
					for(int i = 0; i < 8; i++)
					{
						List<Integer> temp = new ArrayList<Integer>(8);
						
						for(int j = 0; j < 9; j++)						
							temp.add(R.drawable.alpha1x1);
						
						resourcenVerbleibendeSteine.add(temp);
					}
					
		// Matching image views for those cells. drawlevel attaches them to llsUnten at a quarter
		// of the field width.
		IVsUnten = new ArrayList<List<ImageView>>(8);
		
		for(int i = 0; i < 8; i++)
		{
			List<ImageView> temp = new ArrayList<ImageView>(3);
			
			for(int j = 0; j < 9; j++)
			{
				ImageView tempImageView = new ImageView(this);
				tempImageView.setImageResource(R.drawable.alpha1x1);
				temp.add(tempImageView);
			}
			
			IVsUnten.add(temp);
		}
		
		// All counts start at 0, so preview rows the level does not use stay empty.
		nIVunten = new ArrayList<Integer>(8);
		
		for(int i = 0; i < 8; i++)
			nIVunten.add(0);
		
		nEmptyViews = 0;
		
		// Sixty entries, one per field edge, numbered as pruefeSpielende describes.
		stromaktiv = new ArrayList<Boolean>(60);
		
		for(int i = 0; i < 60; i++)
			stromaktiv.add(false);
		
		
		stringUnten = new ArrayList<String>(8);
		
		for(int i = 0; i < 8; i++)
			stringUnten.add("");
		
		// Top-left gravity lets the FrameLayout place each drag image purely through its left and
		// top margins.
		fingertempparams = new ArrayList<FrameLayout.LayoutParams>(9);
		
		for(int i = 0; i < 9; i++)
		{
			FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(standard_breite, standard_breite);
			temp.gravity = Gravity.TOP | Gravity.LEFT;
			
			fingertempparams.add(temp);
		}
		
		isFingerImage = false;

		movingpic = 0;
		
		// HoleHighscore runs on its own thread, and only when the inherited online flag is set.
		if (online) {
			new Thread(new HoleHighscore()).start();
		}

		restart.setOnClickListener(this);
		undo.setOnClickListener(this);
		redo.setOnClickListener(this);
		
		isREMup = false;
		
		hasMovedREM = false;
		
		up.setOnClickListener(this);
		
		// Snapshot lists are created before drawlevel because drawlevel ends with makeBackup.
		backupSteintypen = new ArrayList<List<Integer>>();
		backupZustaende = new ArrayList<List<Integer>>();
		backupRelatedSteine = new ArrayList<List<Integer>>();
		backupnIVunten = new ArrayList<List<Integer>>();
		backupIVuntenTags = new ArrayList<List<Integer>>();
		backupEditable = new ArrayList<List<Boolean>>();
		
		// A missing extra yields 0, which drawlevel rejects with a toast and finish.
		level = getIntent().getIntExtra("Level", 0);

		drawlevel(level);
	}

	/**
	 * Die Level, eines je Zeile: Batterie "b<feld>:<z>", Glühbirne "g<feld>:<z>" (ein '+' dahinter
	 * wählt die Art _typ2), danach je Zeile des Vorrats ein Stein "<reihe>/<reihe>[*anzahl]", von
	 * links oben gelegt: '.' gehört nicht zum Stein, 'x' ist ein leeres Feld, a-d eine Ecke, e-h eine
	 * Gerade, i-l eine Diode in Zustand 1-4.
	 */
	static final String[] LEVELDATEN = {
		"b16:2 g4:2 gex/.ex/..x .f/ec x/x/x xxc/xx/.x a/fa",
		"b5:2 g14:2 .x/xx/h x*2 .db/xb/x .bf/xxx hf/xxx",
		"b5:2 g18:2 .e/xbh/xx x x/x .d/xgb/.bh xx xx/.x/.x",
		"b10:2 g3:2 e/x gcf/ag c/gfx a .x/eg .ge/ech/..c",
		"b10:2 g18:2 x*2 .xx/xxb/.f x/x/x xg/hh .dx/db/bf",
		"b6:1 g20:1 x ..x/axx x/ca/.c xxx/..x h f ..x/edx/af",
		"b1:2 g19:2 .i/xe/gb d c x/fag fdx/dgh x/xx/e",
		"b3:1 g23:1 .eg/.gg/xe xx/xx dxh .xe/ixc/x f*2",
		"b1:2 g9:2 dg xx/xx/.x .f/.db/dbh i/xe/kx j/x/x",
		"b5:2 g18:1 xxx/..f lh/db lx/fd/de ic c/a/xxj",
		"b2:1 g15:1 xx .x/cla/gc j/xxx/gx .x/gx/ai c x",
		"b11:1 g7:1 cfd/el/i bab/kek cd/.g/.e x x/la/x",
		"b2:1 g21:1 ix/xxk cfa/bdc/x .a/ix/e xhf/.dx",
		"b12:1 g7:1 xg/dg/.b ..a/lxc x*2 .e/ba/d bc dcd/..e",
		"b15:2 g23:1 c/acd/ha lf l/x.h/xjx x*2 kx/fd/.e",
		"b1:2 g19:2 xgc/.e/.bf hdx/..d/..a a/c x a c/x .x/dx/.x",
		"b5:2 g18:1 e xc/.a xx/.f/.l ib/i/b .f/kx/xx ka xx",
		"b3:1 g12:2 x/c ..e/..a/hax x bai xc/.b d/gx d xcd",
		"b0:2 g22:1 f/f j/cfh/.a e .aj/xej ex/ed hdx/..x",
		"b13:1 g16:4 xa/gx i/f .a/fj f/xx x ld .xh/xbe/x",
		"b1:1 g21:1 a/dx/.xg x/gx xkg/xge/x xx/.x x/xg",
		"b5:2 g23:1 d/g*2 x*2 exx/.x a hcj/..e l d.k/bdg",
		"b1:3 g6:3 dx/e jjk/xx/c x/bx c/e/bab l/f/x x",
		"b16:2 g13:3 xxk/x/x .x/xx/cx hak/l.a l xd/xx f",
		"b2:1 g17:3 ad/xd xc/cg/d agi/..g/aba a cc/.a/.j",
		"b5:1 g23:1 xax/..c/..l gb/k.f/bae aix/fa jd/.d a",
		"b13:1 g5:3 .ca/jak ba/jh ld xh/eh xxc/x.a/x",
		"b10:2 g1:4 x .d/xgb/xbl i .d/la/.g x/a ..a/.hl/hie",
		"b1:3 g9:2 xc/i/x a bx k/xb/lcx ca/.c i gx/a c",
		"b7:3 g11:2 x ch/gx/.h cxb/..d/..i ek/cl b/c.g/bjf",
		"b1:3 g11:2 b.g/c.e/bha x c/edc xb/xx ld/ha/.x",
		"b21:3 g4:2 xx/e/f if/b f/xl ..x/ibj/e a bl li/j",
		"b21:3 g3:2 e/i/b c fc/fkf/.bd .g/ae e/g/ex aag",
		"b3:1 g10:4 xfk/.xc cak/.x ae/ca a j cdb/.b/.j x",
		"b5:2 g18:1 x e/x bj x/d/k ki/ce/.g .x/gag/.x bxx",
		"b22:3 g3:3 hbd/xfb/x.e a ak/c b*2 g/la/xx c/a",
		"b2:3 g10:4 bj .x/.x/ax b/x x .di/ebf/kxc d/a af",
		"b16:2 g0:4 x e ec aca/fa bd/.bd/idb bd xxx",
		"b5:2 g23:1 x x/f xic .l/ei/xc ke/f/xk bde/g c",
		"b15:2 g3:3 jdx/dkc akx/fax/.x .b/bf/e x l e g",
		"b17:1 g11:2 cdi/ib a e/x/d hd/a .e/ba b/c/b la g",
		"b5:2 g14:2 f hx/xx bx/fd/db d/ec g abc/.fa/.h",
		"b3:1 g20:1 kbl/ec dx/ab/d h/h xfx/clh/k l a",
		"b3:1 g0:3 cdx/gbf/kcj gde lcf/xkc h*2 x",
		"b3:1 g1:3 f eh/.b xxx/gcl/cb i x bai/cha/.x",
		"b0:2 g7:4 .d/xe/xb .d/hax/.xl jdx/.ag/..j x/g k g",
		"b3:1 g13:2 cx d .g/gi/a .ba/.jc/hb ag/.g/.i a .g/ha",
		"b22:3 g10:4 d/a d jfh/..c/..b bd b .d/xk/.a .dj/jb/ic",
		"b11:2 g22:1 ..b/bdc/x c cd b/ax/xex ca/.x a/kc f",
		"b5:2 g4:2 e d .fa/.lx/ll i ci/xg x*2 ikj/gb/b",
		"b22:3 g15:4 c*2 b/xxg x h*2 d xbl/da bf/xib/.x",
		"b17:3 g2:3 hxk/..a/xik .x/bd g/xi g/x .a/bh c*3",
		"b1:1 g15:4 x/xx d*2 xkg/x x kxx/ffd/j.i k/x h",
		"b6:2 g23:1 jak/ac x/d c e/k cll g hfl/.hd/.de",
		"b17:3 g0:3 x i gb/bhf ab/jf xed/.ce/.cd c cd",
		"b12:2+ g5:2+ g/bax b/c gg/xh/.x c/b k/hd/.h .x/al x",
		"b2:3 g6:4 x ..d/jha/.ef f g/g/kh ch d/i/a d/ef/.i",
		"b23:1+ g16:1 c ha d axe/cdg/.ik l/bgx i fc f/x",
		"b17:2+ g5:2+ .k/xk cld/.ca/.ic k/bh b l i xkg/cd",
		"b14:2+ g5:4 kdl ag .b/gii/..i d .d/ibj xx ecd a",
		"b17:1+ g10:1 d ib/bl k/x ki jdx/dkd/i x ..a/xex",
		"b16:2 g0:4 c/a f la ex/.de cd/ibj/ech x g*2 b",
		"b6:3 g19:2 fg/.a djb/.dc/..c l*2 kx/c/e x xxe/..b i",
		"b4:2+ g1:1+ g k .ak/bdx/cak f .e/bax c ax/ibh",
		"b13:1+ g16:1 .ax/hkx a hh g all/jfd/ld g/gf d",
	};

	/**
	 * Letter c of a level string selects STEINE[c - 'a'], so the order must stay: 'a' to 'd'
	 * corners z1 to z4, 'e' to 'h' straights, 'i' to 'l' diodes.
	 */
	static final int[] STEINE = { R.drawable.leiter_ecke_z1, R.drawable.leiter_ecke_z2,
			R.drawable.leiter_ecke_z3, R.drawable.leiter_ecke_z4, R.drawable.leiter_gerade_z1,
			R.drawable.leiter_gerade_z2, R.drawable.leiter_gerade_z3, R.drawable.leiter_gerade_z4,
			R.drawable.diode_z1, R.drawable.diode_z2, R.drawable.diode_z3, R.drawable.diode_z4 };

	/**
	 * Anschlüsse als Kanten, wie pruefeSpielende sie zählt, je Ausrichtung z (Seiten: 0 oben, 1
	 * links, 2 rechts, 3 unten; erste Zahl am ersten, zweite am zweiten Feld).
	 * Batterie, Pluspol am ersten Feld: z1 waagrecht, beide unten; z2 senkrecht, beide rechts; z3
	 * waagrecht, links und rechts außen; _typ2: z1 beide oben, z2 beide links.
	 * Glühbirne: z1 waagrecht, beide oben; z2 senkrecht, beide links; z3 waagrecht, beide unten; z4
	 * senkrecht, beide rechts; _typ2: z1 links und rechts außen, z2 oben und unten außen.
	 */
	static final int[][] BATTERIE_SEITEN = { { 3, 3 }, { 2, 2 }, { 1, 2 } },
			BATTERIE_SEITEN_TYP2 = { { 0, 0 }, { 1, 1 } },
			BIRNE_SEITEN = { { 0, 0 }, { 1, 1 }, { 3, 3 }, { 2, 2 } },
			BIRNE_SEITEN_TYP2 = { { 1, 2 }, { 0, 3 } };

	/**
	 * Numbers the 60 field edges row by row. Each board row owns 11 numbers, its five top edges
	 * then its six vertical edges, and 55 to 59 are the bottom edges of the last row. Neighbouring
	 * fields share a number: field 7 gives top 13, left 18, right 19 and bottom 24, and 24 is also
	 * the top edge of field 12.
	 */
	private int kante(int feld, int seite) {
		return (feld / 5) * 11 + feld % 5 + new int[] { 0, 5, 6, 11 }[seite];
	}

	/**
	 * Resolves a drawable id from its name at runtime, so drawlevel can build names from
	 * orientation and type. Resources.getIdentifier returns 0 when no resource has that name.
	 */
	private int drawable(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/**
	 * Places a fixed battery or bulb image on a field and tags it non-editable. It must run after
	 * drawlevel resets the field tags, or the reset would make the field editable again.
	 */
	private void setzeFest(int feld, int bild) {
		spielfeldImages.get(feld).setImageResource(bild);
		spielfeldImages.get(feld).setTag(R.id.editable, nein);
	}

	/**
	 * Lays out the board and previews for a 1-based level number. The order matters: the field
	 * tags are reset before the fixed pieces are placed, the preview data is complete before the
	 * tags and updateVB use it, and the snapshot and simulation come last.
	 */
	void drawlevel(int level) {
		// LEVELS comes from the parent activity; level n reads LEVELDATEN[n - 1].
		if (level < 1 || level > LEVELS) {
			Toast.makeText(this, TwrongLevel, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// abstand scales with the inherited massstab, for example massstab 1.5 gives 3.
		abstand = (int) (2 * massstab);
		LinearLayout[] zeilen = { spielfeldZeile1, spielfeldZeile2, spielfeldZeile3, spielfeldZeile4, spielfeldZeile5 };
		// Field i goes to row i/5, so field 16 is the second field of the fourth row. Every field
		// starts transparent, editable, with type and state 0, and reports its clicks here.
		// addView needs views without a parent, so this setup runs once per set of fields.
		for (int i = 0; i < 25; i++) {
			ImageView feld = spielfeldImages.get(i);
			spielfeldImagesParams.add(new LinearLayout.LayoutParams(standard_breite, standard_breite));
			zeilen[i / 5].addView(feld, spielfeldImagesParams.get(i));
			feld.setImageResource(R.drawable.alpha1x1);
			feld.setTag(R.id.position, i);
			feld.setTag(R.id.editable, ja);
			feld.setTag(R.id.steintyp, 0);
			feld.setTag(R.id.zustand, 0);
			feld.setOnClickListener(this);
		}
		// The parts are separated by spaces: part 0 is the battery, part 1 the bulb, and each
		// further part one preview stone. At most eight stones fit the eight preview rows.
		String[] teile = LEVELDATEN[level - 1].split(" ");

		// The single digit after the colon is the orientation z, and a trailing '+' selects the
		// _typ2 images and side table. For "b16:2": z 2, bat1 16, bat2 21, sides {2,2}, so pluspol
		// = kante(16,2) = 40 and minuspol = kante(21,2) = 51.
		int z = teile[0].charAt(teile[0].indexOf(':') + 1) - '0';
		String typ2 = teile[0].endsWith("+") ? "_typ2" : "";
		bat1 = Integer.parseInt(teile[0].substring(1, teile[0].indexOf(':')));
		// For batteries only z 2 is vertical, so its second half lies one row down (plus 5); z 1
		// and 3 place it to the right (plus 1).
		bat2 = bat1 + (z == 2 ? 5 : 1);
		int[] seiten = (typ2.isEmpty() ? BATTERIE_SEITEN : BATTERIE_SEITEN_TYP2)[z - 1];
		pluspol = kante(bat1, seiten[0]);
		minuspol = kante(bat2, seiten[1]);
		// The names are built from the orientation and type, for example batterie_z2_t1 and
		// batterie_z2_t2.
		setzeFest(bat1, drawable("batterie_z" + z + "_t1" + typ2));
		setzeFest(bat2, drawable("batterie_z" + z + "_t2" + typ2));

		// For bulbs every even z is vertical. For "g4:2": birne2 = 9, sides {1,1}, birneIn =
		// kante(4,1) = 9 and birneOut = kante(9,1) = 20.
		z = teile[1].charAt(teile[1].indexOf(':') + 1) - '0';
		typ2 = teile[1].endsWith("+") ? "_typ2" : "";
		birne1 = Integer.parseInt(teile[1].substring(1, teile[1].indexOf(':')));
		birne2 = birne1 + (z % 2 == 0 ? 5 : 1);
		seiten = (typ2.isEmpty() ? BIRNE_SEITEN : BIRNE_SEITEN_TYP2)[z - 1];
		birneIn = kante(birne1, seiten[0]);
		birneOut = kante(birne2, seiten[1]);
		resInaktivBirne1 = drawable("gluehbirne_inaktiv_z" + z + "_t1" + typ2);
		resInaktivBirne2 = drawable("gluehbirne_inaktiv_z" + z + "_t2" + typ2);
		resAktivBirne1 = drawable("gluehbirne_aktiv_z" + z + "_t1" + typ2);
		resAktivBirne2 = drawable("gluehbirne_aktiv_z" + z + "_t2" + typ2);
		setzeFest(birne1, resInaktivBirne1);
		setzeFest(birne2, resInaktivBirne2);

		// Stone r lands in preview row r - 2. For "a/fa": cell 0 gets STEINE[0], cell 3 gets
		// STEINE[5] and cell 4 gets STEINE[0]. '.' keeps a cell transparent, and 'x' marks an
		// empty but occupied cell.
		for (int r = 2; r < teile.length; r++) {
			String[] stein = teile[r].split("\\*");
			String[] reihen = stein[0].split("/");
			for (int y = 0; y < reihen.length; y++)
				for (int x = 0; x < reihen[y].length(); x++) {
					char c = reihen[y].charAt(x);
					resourcenVerbleibendeSteine.get(r - 2).set(y * 3 + x, c == '.' ? R.drawable.alpha1x1
							: c == 'x' ? R.drawable.nothing1x1 : STEINE[c - 'a']);
				}
			// "x*2" splits into a one-cell shape and a count of 2; without a '*' the count is 1.
			nIVunten.set(r - 2, stein.length > 1 ? Integer.parseInt(stein[1]) : 1);
		}
		int vorschau = standard_breite / 4;
		// k/3 is the stone row, so cells 0 to 2, 3 to 5 and 6 to 8 go into the first, second and
		// third layout of the preview row.
		for (int r = 0; r < 8; r++)
			for (int k = 0; k < 9; k++)
				llsUnten.get(r).get(k / 3).addView(IVsUnten.get(r).get(k),
						new LinearLayout.LayoutParams(vorschau, vorschau));
		// Runs only after parsing, because the width and height tags are read from
		// resourcenVerbleibendeSteine.
		aktualisiereNRelatedSteineTags();
		updateVB(level);

		// SMALL, NORMAL, LARGE and XLARGE map to indices 0 to 3, and an undefined size falls back
		// to the normal animations at index 1.
		int groesse = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		int[] hoch = { R.anim.move_rem_up_small, R.anim.move_rem_up, R.anim.move_rem_up_large, R.anim.move_rem_up_xlarge };
		int[] runter = { R.anim.move_rem_down_small, R.anim.move_rem_down, R.anim.move_rem_down_large, R.anim.move_rem_down_xlarge };
		int variante = groesse == Configuration.SCREENLAYOUT_SIZE_UNDEFINED ? 1 : groesse - 1;
		moveUpAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, hoch[variante]);
		moveDownAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, runter[variante]);

		levelAnzeige.setText("Level " + level);
		showTutorials(level);
		// The snapshot and simulation come after the board is complete, so both see the finished
		// start position.
		makeBackup();
		simuliereStrom();
	}

	/**
	 * Subclass hooks. drawlevel calls updateVB once the preview data is parsed, then makeBackup
	 * and simuliereStrom.
	 */
	abstract void updateVB(int level);
	public abstract void simuliereStrom();
	public abstract void makeBackup();

	/**
	 * Displays a tutorial dialog for selected levels
	 * @param level the current level
	 */
	private void showTutorials(int level) {
		// Levels 1 to 4 get a text-only dialog, 7 and 56 get text plus an image as the dialog
		// view, and every other level shows nothing.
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
        if (tut != null) {
            DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // OK only closes the dialog; the level is already drawn underneath.
                    dialog.dismiss();
                }
            };
			new AlertDialog.Builder(this)
			.setMessage(tut)
			.setPositiveButton("OK", positivListener)
			.setTitle("Tutorial")
			.show();
		}
		// Levels 7 and 56 fall outside the text-only chain above, so at most one dialog opens per
		// level.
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
		// For each row with a non-zero count, keeps the largest column+1 and row+1 among cells
		// that are not transparent. 'x' cells count because they hold nothing1x1. "gex/.ex/..x"
		// fills cells 0, 1, 2, 4, 5 and 8, giving 3 by 3, while "a/fa" fills 0, 3 and 4, giving 2
		// by 2.
		for (int reihenIndex = 0; reihenIndex < 8; reihenIndex++) {
			if (nIVunten.get(reihenIndex) != 0) {
				maxX = 0;
				maxY = 0;
				for (int steineReihenIndex = 0; steineReihenIndex < 9; steineReihenIndex++) {
					if (resourcenVerbleibendeSteine.get(reihenIndex).get(steineReihenIndex) != R.drawable.alpha1x1) {
						steinZehner = steineReihenIndex / 3;
						steinEiner = steineReihenIndex - steinZehner * 3;
						px = steinEiner + 1;
						py = steinZehner + 1;
						maxX = Math.max(maxX, px);
						maxY = Math.max(maxY, py);
					}
				}
				// Only the first image of the row carries the size. Rows with count 0 get no new
				// tags.
				IVsUnten.get(reihenIndex).get(0).setTag(R.id.nRelatedSteineX, maxX); //Höchster Index + 1 = Breite
				IVsUnten.get(reihenIndex).get(0).setTag(R.id.nRelatedSteineY, maxY);
			}
		}
	}
}
