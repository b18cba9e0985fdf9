/*
 * Plays one dental level in which an intro dialogue types itself out, then the player drags five
 * props from a bottom tray onto the patient's mouth. The props pull three bad teeth, mount a set
 * of teeth, open four grooves, set diamonds in them and gild all sixteen teeth. show loads the
 * atlases, calls init to reset progress, and builds every actor and touch listener; the listeners
 * record progress in shared fields such as state, fear_value, the healed and golden flags and the
 * groove alphas. Each frame render reads those fields: chooseExpression picks a face, and once
 * GameStart has run, checkCollision, cueBoardUpdate and gameOver advance the level, tick the
 * checklist and start the ending. removeDisease finishes the next unfinished stage through pooled
 * flash effects.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.DiamondPliers;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.SprayGun;
import com.ixvelor.thedentist.widgets.Groove;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The game stage holds the patient, teeth and props and freezes while gameIsPause is set. ui_stage
 * holds the dialogue, pause panel, guide, flashes and ending, and keeps acting during a pause.
 */
public class ThePoorScreen extends BaseScreen {

	
	/**
	 * Number of props on the tray. Prop k sits near x = 480 * k / (propsNum + 1) in integer
	 * arithmetic, so with 5 props the slots are 80, 160, 240, 320 and 400, for sprayGun,
	 * diamondPliers, denture, dianZuan and pliers in that order.
	 */
	int propsNum = 5;
	GameStage stage;
	
	Image background;
	
	/**
	 * Patient image; it also carries the delayed diamondPliers reset actions, so those run only
	 * while the game stage is acted.
	 */
	Image thepoor;
	Image glasses;
	/**
	 * Face overlay that chooseExpression hands an expression every frame, placed over the patient
	 * at (132, 482).
	 */
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	/**
	 * Selects the face in chooseExpression: 1 after the pliers are held for half a second, 2 while
	 * pulling, 3 while the denture, diamondPliers or sprayGun is held, 5 while spraying, and 0
	 * otherwise, where fear_value then picks among four faces.
	 */
	int state = 0;
	/**
	 * Starts at 1 and rises on the first pliers tap, the first dianZuan drilling, a successful
	 * denture drop, each diamond set and each spray hit; only chooseExpression reads it.
	 */
	float fear_value = 1;
	
	/**
	 * Three decayed teeth drawn over the mouth at teethPosition[1][2], [0][4] and [0][5]. Hiding
	 * one marks it as grabbed by the pliers; the matching IsHealed flag marks its pull as
	 * finished.
	 */
	CollisionImage badToothDown_2;
	CollisionImage badToothUp_4;
	CollisionImage badToothUp_5;
	
	/**
	 * Holds topTeeth and bottomTeeth as one unit so the denture drag can move both at once; hidden
	 * until the denture is picked up.
	 */
	Group teeth;
	Group topTeeth;
	Image thegums;
	/**
	 * Eight upper teeth built from four atlas regions: indices 0 to 3 use region i, and index 7 -
	 * i uses a horizontally flipped copy, so the row is mirror-symmetric.
	 */
	CollisionImage[] upTeeth;
	/**
	 * Golden textures in the same [row][index] layout as upTeeth and downTeeth, swapped in with
	 * setDrawable when a tooth is gilded.
	 */
	TextureRegionDrawable[][] drawable;
	Groove groove1;
	Groove groove2;
	Groove groove3;
	Groove groove4;
	Group bottomTeeth;
	Image under_thegums;
	CollisionImage[] downTeeth;
	/**
	 * A plain-tooth copy over each tooth, invisible at alpha 1 until sprayed. It is then shown and
	 * faded to 0 so the old look dissolves into gold. Its alpha staying at 0 afterwards marks the
	 * tooth as already sprayed.
	 */
	Image[][] coverTeeth; 
	/**
	 * Indexed [row][index], with row 0 upper and row 1 lower; set when a tooth gets its golden
	 * texture. cueBoardUpdate, removeDisease and gameOver all require every one of the sixteen to
	 * be true.
	 */
	boolean[][] teethisGolden;
	Image denture;
	/**
	 * These three are set only when a pull animation ends or removeDisease heals the tooth; the
	 * denture drop needs all three.
	 */
	boolean badToothDown_2IsHealed;
	boolean badToothUp_4IsHealed;
	boolean badToothUp_5IsHealed;
	/**
	 * Set once the teeth are in place, by a successful denture drop or by removeDisease.
	 */
	boolean dentureIsMount;
	/**
	 * Unscaled, half-transparent preview of the mounted teeth at their final position. It is shown
	 * only while the denture anchor is inside throatCircle and all three bad teeth are healed.
	 */
	Group _topTeeth;
	Image _thegums;
	Image[] _upTeeth;
	Group _bottomTeeth;
	Image _under_thegums;
	Image[] _downTeeth;
	
	/**
	 * Prop tray. It starts at y = -250, below the screen, slides to 0 in GameStart and goes back
	 * to -250 in gameOver.
	 */
	Group propsBoard;
	Image board;
	/**
	 * True from the moment the pliers lock onto a bad tooth until the sixth tap; checkCollision
	 * counts taps only while it is set.
	 */
	boolean isPull = false;
	/**
	 * Taps counted during one pull. The pull completes when the count passes 5, so on the sixth
	 * tap, and the count is zeroed then.
	 */
	int touchTimes = 0;
	Pliers pliers;
	/**
	 * Kept in a field because touchUp clears the pliers' listeners when they lock onto a tooth,
	 * and checkCollision adds this same listener back after the pull.
	 */
	InputListener plierListener;
	/**
	 * Half-transparent copy of the pliers, shown at the pull position while the real pliers are
	 * dragged over a bad tooth.
	 */
	Pliers _pliers;
	/**
	 * Lets the first pliers tap raise fear_value; later taps and later teeth in the same play do
	 * not raise it again.
	 */
	boolean isUsePilers = false;
	
	DianZuan dianZuan;
	/**
	 * Same once-per-play guard for the fear_value rise from dianZuan drilling.
	 */
	boolean isUseDianZuan = false;
	
	DiamondPliers diamondPliers;
	
	SprayGun sprayGun;
	
	/**
	 * Checklist panel at the upper left with a checkbox, tick and picture for each prop. It slides
	 * between x = 0 (open) and x = -131 (tucked).
	 */
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	
	/**
	 * Pool of flash effects used by RemoveFlash; each flash returns here 0.2 seconds after it is
	 * shown.
	 */
	Pool<FlashEffectManager> flashPool;
	
	ShowGreat great;
	/**
	 * Becomes true when the next button ends the dialogue; until then render runs the typewriter
	 * instead of the game checks.
	 */
	boolean gameIsStart;
	/**
	 * Stops render from acting the game stage. Set by the pause button, the back key and the
	 * ending; cleared by continue.
	 */
	boolean gameIsPause;
	/**
	 * Set once by gameOver. It blocks the pause button, the back-key pause and a second ending.
	 */
	boolean gameIsFinish;
	GuideGroup guideGroup;
	GuideManager guideManager;
	/**
	 * Touch point in the dragged prop's own coordinates, saved at touchDown and shared by every
	 * prop listener.
	 */
	float touchX;
	float touchY;
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	Image frame;
	Image flashCover;
	NewButton done;
	/**
	 * Ending effects: gameOver calls photoSpine.takePhoto and, at full white,
	 * flashSpine.showFlash.
	 */
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	NewButton nextButton;
	/**
	 * Prefix of finalString shown so far by the typewriter in render.
	 */
	String currentString;
	String finalString;
	/**
	 * Number of characters of finalString currently shown.
	 */
	int subNumber;
	/**
	 * Seconds gathered since the last character was revealed.
	 */
	float tempTime;
	
	/**
	 * Target for the denture drop: a circle of radius 22 centred at (240, 364). The drop counts
	 * only if teethPoint lies inside it.
	 */
	Circle throatCircle;
	/**
	 * Denture anchor in stage coordinates, recomputed on each drag and reused by touchUp, so the
	 * drop is judged at the last dragged position.
	 */
	Vector2 teethPoint;
	
	
	public ThePoorScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets per-play progress so a replay starts clean. show calls it after loading pass5atlas,
	 * which both managers read, and before building any actor.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass5atlas, 5);
	    guideManager = new GuideManager(assets.pass5atlas,5);
	    
	    gameIsStart = false;
	    gameIsPause = false;
	    gameIsFinish = false;
	    
		state = 0;
		fear_value = 1;
		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
			}
		}
		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_2IsHealed = false;
		dentureIsMount = false;
		isPull = false;
		touchTimes = 0;
		isUsePilers = false;
		isUseDianZuan = false;
		// cueShowTime is declared next to cueBoardUpdate; zeroing it restarts the checklist's
		// auto-hide timer.
		cueShowTime = 0;
	    
	    subNumber = 0;
	    tempTime = 0;
		
		// A fresh pool per play, so flash effects from an earlier visit are not reused.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return  new FlashEffectManager();
			}
		};
	}

	@Override
	public void render(float delta) {
		// Clears to opaque black before either stage draws.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// While paused, the game stage is drawn but not acted, so props, animations and the face
		// freeze. ui_stage below is always acted, which keeps the pause panel, the flashes and the
		// ending working.
		if (!gameIsPause) {
			chooseExpression();
			
			// The game checks run only after GameStart. checkCollision updates the progress flags
			// that cueBoardUpdate ticks and gameOver tests in the same frame.
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			// Typewriter for the intro. Once at least 0.01 seconds have gathered, one more
			// character is shown and the timer restarts, so at most one character appears per
			// frame; at 60 frames per second a delta near 0.0167 reveals one each frame. When the
			// text is complete, the subtitle sound stops and the next button appears, and both
			// calls repeat on later ticks.
			if (!gameIsStart) {
				tempTime += delta;
		        if (tempTime >= 0.01f) {
					tempTime = 0;
					if (currentString.length() < finalString.length()) {
						++subNumber;
						// Tapping the dialogue sets subNumber to length - 1, so this step reaches
						// the full length and shows the whole text at once.
						currentString = finalString.substring(0, subNumber);
					    dialogueLabel.setText(currentString);
					}else {
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						 nextButton.setVisible(true);
					}
				}
			}
			stage.act();
		}
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// isCanSetScreen is set by the back key on the pause panel, and the switch happens here,
		// after both stages have drawn, rather than inside the input handler. The atlases loaded
		// in show are unloaded first. Low-profile devices go through the loading screen with state
		// 50; others go straight to level select.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass5atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass5atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		
		// Lets the base screen do its own per-frame work after this screen has drawn.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		
		// Loads the pass5 and bg1 atlases, using the _low variants on low-profile devices, and
		// blocks until each finishes, since update returns true only when the queue is done. An
		// atlas that is already loaded is skipped, and assets.pass5atlas or bg1atlas then keeps
		// its earlier value.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass5atlas_low.atlas")) {
				assets.manager.load("data/pass5atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass5atlas = assets.manager.get("data/pass5atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas", TextureAtlas.class);
			}
		}else {
			if (!assets.manager.isLoaded("data/pass5atlas.atlas")) {
				assets.manager.load("data/pass5atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass5atlas = assets.manager.get("data/pass5atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
			}
		}
		
		// Must follow the loads, because init builds its managers from assets.pass5atlas.
		init();
		
		// Game world on a 480 by 800 virtual stage; every position in this class uses that space.
		stage = new GameStage(480, 800, false,batch);
		// Back key, where the first match wins. A small full-screen platform view is closed
		// through handler message 16, then an open prompt, then an open store is closed.
		// Otherwise, during play, the key either quits from the pause panel or opens it.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16); 
					}else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
				    	promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					}else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
								 Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
				    	black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
				    }else {
				    	// Before GameStart or after the ending begins, the final branch does
				    	// nothing.
				    	if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {
								 AudioManager.getInstance().stopMusic();
								 AudioManager.getInstance().play(assets.sound_button_long);
								 // Quitting only sets a flag; render performs the screen switch
								 // after drawing.
								 isCanSetScreen = true;
								 // Logs the level3_05 event once: the flag in the analytics
								 // preferences is written and flushed after the first send, and
								 // later quits skip the event while the flag stays set.
								 if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_05", false)) {
									Map<String, String> parameters = new HashMap<>();
									parameters.put("level3", "level3_05");
		 							FlurryAgent.logEvent("level", parameters);
		 							Data.getInstance().getFlurryPrefs().putBoolean("level3_05", true);
		 							Data.getInstance().getFlurryPrefs().flush();
								 }
							}else {
								AudioManager.getInstance().play(assets.sound_button_short);
							    // Handler message 5 is sent only when Data reports no ad-free
							    // status; the same pair precedes every pause.
							    if (!Data.getInstance().isAdFree()) {
										Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
							    pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}
						}
				    }
				}
				return super.keyDown(event, keycode);
			}
		});
		
		// UI stage in the same 480 by 800 space. The multiplexer feeds input to both stages, and
		// the back-key listener sits on the game stage.
		ui_stage = new Stage(480, 800, false,batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Sized 2 by 8 for two rows of eight teeth, every cell false.
		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
			}
		}
		
		// Actors are added in drawing order: background, patient, face, glasses, then the bad
		// teeth above the mouth.
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		thepoor = new Image(assets.pass5atlas.findRegion("thepoor"));
		thepoor.setPosition(15, 0);
		stage.addActor(thepoor);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		glasses = new Image(assets.pass5atlas.findRegion("pass5glasses"));
		glasses.setPosition(68, 525);
		stage.addActor(glasses);
		
		throatCircle = new Circle(480 / 2f, 364, 22);
		
		badToothDown_2 = new CollisionImage(assets.pass5atlas.findRegion("badtoothdown",2));
		badToothDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(badToothDown_2);
		
		badToothUp_4 = new CollisionImage(assets.pass5atlas.findRegion("badtoothup",4));
		badToothUp_4.setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y);
		stage.addActor(badToothUp_4);
		
		badToothUp_5 = new CollisionImage(assets.pass5atlas.findRegion("badtoothup",5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);
		
		teeth = new Group();
		stage.addActor(teeth);
		teeth.setVisible(false);
		
		teethPoint = new Vector2();
		
		// Teeth as held in the hand: 0.7 scale about (142, 0) and 32 below their mounted height.
		// Mounting scales them to 1 and moves them up 32, landing on teethPosition[0][0].
		topTeeth = new Group();
		topTeeth.setPosition(assets.teethPosition[0][0].x, assets.teethPosition[0][0].y - 32);
		topTeeth.setOrigin(142, 0);
		topTeeth.setScale(0.7f);
		teeth.addActor(topTeeth);
		
		thegums = new Image(assets.pass5atlas.findRegion("thegums"));
		thegums.setPosition(0, 16);
		topTeeth.addActor(thegums);
		
		coverTeeth = new Image[2][8];
		
		upTeeth = new CollisionImage[8];
		// Each pass builds two mirrored teeth: i = 0 gives indices 0 and 7, and i = 3 gives 3 and
		// 4. Positions are relative to tooth 0 because the group sits at teethPosition[0][0].
		for (int i = 0; i < 4; i++) {
			upTeeth[i] = new CollisionImage(assets.pass5atlas.findRegion("toothup",i));
			upTeeth[i].setPosition(assets.teethPosition[0][i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][i].y - assets.teethPosition[0][0].y);
			topTeeth.addActor(upTeeth[i]);
			
			coverTeeth[0][i] = new Image(assets.pass5atlas.findRegion("toothup",i));
			coverTeeth[0][i].setPosition(assets.teethPosition[0][i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][i].y - assets.teethPosition[0][0].y);
			coverTeeth[0][i].setVisible(false);
			topTeeth.addActor(coverTeeth[0][i]);
			// Moves the collision rectangle by the group position plus 32, which together equal
			// teethPosition[0][0], where the group ends up after mounting; the sprayGun is tested
			// against these rectangles.
			upTeeth[i].getRectangle().setX(upTeeth[i].getRectangle().getX() + topTeeth.getX());
			upTeeth[i].getRectangle().setY(upTeeth[i].getRectangle().getY() + topTeeth.getY() + 32);
			
			TextureRegion fliptr = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr.flip(true,false);
			upTeeth[7 - i] = new CollisionImage(fliptr);
			upTeeth[7 - i].setPosition(assets.teethPosition[0][7 - i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][7 - i].y - assets.teethPosition[0][0].y);
			topTeeth.addActor(upTeeth[7 - i]);
			
			coverTeeth[0][7 - i] = new Image(fliptr);
			coverTeeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][7 - i].y - assets.teethPosition[0][0].y);
			coverTeeth[0][7 - i].setVisible(false);
			topTeeth.addActor(coverTeeth[0][7 - i]);
			
			upTeeth[7 - i].getRectangle().setX(upTeeth[7 - i].getRectangle().getX() + topTeeth.getX());
			upTeeth[7 - i].getRectangle().setY(upTeeth[7 - i].getRectangle().getY() + topTeeth.getY() + 32);
		}
		
		// Ghost of the upper teeth at the mounted position and full scale, hidden until a valid
		// drop spot is reached.
		_topTeeth = new Group();
		_topTeeth.setPosition(assets.teethPosition[0][0].x, assets.teethPosition[0][0].y);
		stage.addActor(_topTeeth);
		_topTeeth.setVisible(false);
		
		_thegums = new Image(assets.pass5atlas.findRegion("thegums"));
		_thegums.setPosition(0, 16);
		_topTeeth.addActor(_thegums);
		
		_upTeeth = new CollisionImage[8];
		for (int i = 0; i < 4; i++) {
			_upTeeth[i] = new CollisionImage(assets.pass5atlas.findRegion("toothup",i));
			_upTeeth[i].setPosition(assets.teethPosition[0][i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][i].y - assets.teethPosition[0][0].y);
			_topTeeth.addActor(_upTeeth[i]);
			
			TextureRegion fliptr = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr.flip(true,false);
			_upTeeth[7 - i] = new CollisionImage(fliptr);
			_upTeeth[7 - i].setPosition(assets.teethPosition[0][7 - i].x - assets.teethPosition[0][0].x,
					assets.teethPosition[0][7 - i].y - assets.teethPosition[0][0].y);
			_topTeeth.addActor(_upTeeth[7 - i]);
		}
		
		// Lower teeth at 0.7 scale and 32 above their mounted height; mounting moves them down 32.
		bottomTeeth = new Group();
		bottomTeeth.setPosition(assets.teethPosition[1][0].x, assets.teethPosition[1][0].y + 32);
		bottomTeeth.setOrigin(142, 0);
		bottomTeeth.setScale(0.7f);
		teeth.addActor(bottomTeeth);
		
		under_thegums = new Image(assets.pass5atlas.findRegion("under_thegums"));
		under_thegums.setPosition(0, -45);
		bottomTeeth.addActor(under_thegums);
		
		downTeeth = new CollisionImage[8];
		for (int i = 0; i < 4; i++) {
			// Lower teeth reuse the upper regions flipped vertically, and indices 7 - i are
			// flipped both ways.
			TextureRegion fliptr = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr.flip(false,true);
			downTeeth[i] = new CollisionImage(fliptr);
			downTeeth[i].setPosition(assets.teethPosition[1][i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][i].y - assets.teethPosition[1][0].y);
			bottomTeeth.addActor(downTeeth[i]);
			
			coverTeeth[1][i] = new Image(fliptr);
			coverTeeth[1][i].setPosition(assets.teethPosition[1][i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][i].y - assets.teethPosition[1][0].y);
			coverTeeth[1][i].setVisible(false);
			bottomTeeth.addActor(coverTeeth[1][i]);
			downTeeth[i].getRectangle().setX(downTeeth[i].getRectangle().getX() + bottomTeeth.getX());
			// As for the upper row, but with -32, so the offset equals teethPosition[1][0], the
			// lower group's mounted position.
			downTeeth[i].getRectangle().setY(downTeeth[i].getRectangle().getY() + bottomTeeth.getY() - 32);
		
			TextureRegion fliptr1 = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr1.flip(true,true);
			downTeeth[7 - i] = new CollisionImage(fliptr1);
			downTeeth[7 - i].setPosition(assets.teethPosition[1][7 - i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][7 - i].y - assets.teethPosition[1][0].y);
			bottomTeeth.addActor(downTeeth[7 - i]);
			
			coverTeeth[1][7 - i] = new Image(fliptr1);
			coverTeeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][7 - i].y - assets.teethPosition[1][0].y);
			coverTeeth[1][7 - i].setVisible(false);
			bottomTeeth.addActor(coverTeeth[1][7 - i]);
			
			downTeeth[7 - i].getRectangle().setX(downTeeth[7 - i].getRectangle().getX() + bottomTeeth.getX());
			downTeeth[7 - i].getRectangle().setY(downTeeth[7 - i].getRectangle().getY() + bottomTeeth.getY() - 32);
		}
		
		_bottomTeeth = new Group();
		_bottomTeeth.setPosition(assets.teethPosition[1][0].x, assets.teethPosition[1][0].y);
		stage.addActor(_bottomTeeth);
		_bottomTeeth.setVisible(false);
		
		_under_thegums = new Image(assets.pass5atlas.findRegion("under_thegums"));
		_under_thegums.setPosition(0, -45);
		_bottomTeeth.addActor(_under_thegums);
		
		_downTeeth = new CollisionImage[8];
		for (int i = 0; i < 4; i++) {
			TextureRegion fliptr = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr.flip(false,true);
			_downTeeth[i] = new CollisionImage(fliptr);
			_downTeeth[i].setPosition(assets.teethPosition[1][i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][i].y - assets.teethPosition[1][0].y);
			_bottomTeeth.addActor(_downTeeth[i]);
		
			TextureRegion fliptr1 = new TextureRegion(assets.pass5atlas.findRegion("toothup",i));
			fliptr1.flip(true,true);
			_downTeeth[7 - i] = new CollisionImage(fliptr1);
			_downTeeth[7 - i].setPosition(assets.teethPosition[1][7 - i].x - assets.teethPosition[1][0].x,
					assets.teethPosition[1][7 - i].y - assets.teethPosition[1][0].y);
			_bottomTeeth.addActor(_downTeeth[7 - i]);
		}
		
		// Same four-region mirroring as the teeth: row 0 is flipped horizontally for 7 - i, and
		// row 1 is flipped vertically, both ways for 7 - i.
		drawable = new TextureRegionDrawable[2][8];
		for (int i = 0; i < 4; i++) {
			drawable[0][i] = new TextureRegionDrawable(assets.pass5atlas.findRegion("goldentoothup", i));
			
			TextureRegion fliptr = new TextureRegion(assets.pass5atlas.findRegion("goldentoothup",i));
			fliptr.flip(true,false);
			drawable[0][7 - i] = new TextureRegionDrawable(fliptr);
			
			TextureRegion fliptr1 = new TextureRegion(assets.pass5atlas.findRegion("goldentoothup",i));
			fliptr1.flip(false,true);
			drawable[1][i] = new TextureRegionDrawable(fliptr1);
			
			TextureRegion fliptr2 = new TextureRegion(assets.pass5atlas.findRegion("goldentoothup",i));
			fliptr2.flip(true,true);
			drawable[1][7 - i] = new TextureRegionDrawable(fliptr2);
		}
		
		// Four grooves on the two middle teeth of each row, indices 3 and 4, placed in their
		// group's local space with small offsets into the tooth; the lower grooves use a smaller
		// vertical offset than the upper ones.
		groove1 = new Groove(assets.pass5atlas);
		groove1.setPosition(assets.teethPosition[0][3].x - assets.teethPosition[0][0].x + 23, 
				assets.teethPosition[0][3].y - assets.teethPosition[0][0].y + 30);
		topTeeth.addActor(groove1);
		
		groove2 = new Groove(assets.pass5atlas);
		groove2.setPosition(assets.teethPosition[0][4].x - assets.teethPosition[0][0].x + 22, 
				assets.teethPosition[0][4].y - assets.teethPosition[0][0].y + 30);
		topTeeth.addActor(groove2);
		
		groove3 = new Groove(assets.pass5atlas);
		groove3.setPosition(assets.teethPosition[1][3].x - assets.teethPosition[1][0].x + 23, 
				assets.teethPosition[1][3].y - assets.teethPosition[1][0].y + 26);
		bottomTeeth.addActor(groove3);
		
		groove4 = new Groove(assets.pass5atlas);
		groove4.setPosition(assets.teethPosition[1][4].x - assets.teethPosition[1][0].x + 22, 
				assets.teethPosition[1][4].y - assets.teethPosition[1][0].y + 26);
		bottomTeeth.addActor(groove4);
		
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		// The ghost pliers live on the tray too, so they draw and move with it.
		_pliers = new Pliers(assets.pass5atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		
		pliers = new Pliers(assets.pass5atlas,assets);
		// x = 400, minus half the width, plus 10, and y = -10; the same point is stored as the
		// reset target.
		pliers.setPosition(480 * 5 / (propsNum + 1) - pliers.getWidth() / 2f + 10, -10);
		pliers.setResetPosition(480 * 5 / (propsNum + 1) - pliers.getWidth() / 2f + 10, - 10);
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if (isUsingProp) {
	            	return false;
	            }
				// Anchor for touchDragged, in the pliers' own coordinates.
				touchX = x; touchY = y;
				
				guideGroup.show(guideManager.pliersGuideAnimation);
				// Raising the tray and then the pliers draws the held prop above the mouth and the
				// other props.
				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();
				// state becomes 1 after half a second of holding.
				pliers.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				// Tucks the checklist to x = -131 if it is open (x >= 0).
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			// x and y are local to the pliers, which move with the finger, so x - touchX is the
			// movement since the last event. With a touch at (20, 30) and the finger 5 px to the
			// right, x = 25, the pliers move 5, and the next event again measures from 20.
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float tempX, tempY;
				tempX = pliers.getX(); tempY = pliers.getY();
				
				if (x != touchX) {
					tempX += x - touchX;
				}
				if (y != touchY) {
					tempY += y - touchY;
				}
				
				pliers.setPosition(tempX, tempY);
				// Preview priority is badToothUp_4, then badToothUp_5, then badToothDown_2, each
				// only while still visible, that is, not yet grabbed. The ghost is placed exactly
				// where touchUp would lock the pliers, at half opacity.
				if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0f);
					// Centres the pliers on the tooth with their top edge at two thirds of the
					// tooth's height.
					_pliers.setPosition(badToothUp_4.getX() + badToothUp_4.getWidth() / 2f
							- pliers.getWidth() / 2f, badToothUp_4.getY() + badToothUp_4.getHeight() * 2f / 3f
							- pliers.getHeight() );
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}  else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0f);
					_pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2f
							- pliers.getWidth() / 2f, badToothUp_5.getY() + badToothUp_5.getHeight() * 2f / 3f
							- pliers.getHeight() );
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle()
						.overlaps(badToothDown_2.getRectangle())
						&& badToothDown_2.isVisible()) {
					_pliers.resetPosition();
					// The lower tooth is gripped from below, so the ghost is turned 180 degrees
					// and placed a third of a tooth height under the tooth, plus 10.
					_pliers.setRotation(180f);
					_pliers.setPosition(badToothDown_2.getX() + badToothDown_2.getWidth() / 2f
							- _pliers.getWidth() / 2f, badToothDown_2.getY() - badToothDown_2.getHeight() * 1f / 3f
							+ 10);
					_pliers.prepareForPull(badToothDown_2);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}
			// The drop test uses the same priority as the preview. A hit locks the pliers onto the
			// tooth: isUsingProp blocks the other props, touch focus is dropped, and clear removes
			// the pliers' actions and listeners, including the pending state change. The pliers
			// then ignore touches until checkCollision restores plierListener after the pull.
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
			
				if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_4.getX() + badToothUp_4.getWidth() / 2f
							- pliers.getWidth() / 2f, badToothUp_4.getY() + badToothUp_4.getHeight() * 2f / 3f
							- pliers.getHeight() );
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					// Hiding the tooth excludes it from later previews and drops, since every test
					// requires isVisible.
					badToothUp_4.setVisible(false);
					if (badToothUp_5.isVisible()) {
						badToothUp_5.toFront();
					}
					// Enables tap counting in checkCollision.
					isPull = true;
				}  else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2f
							- pliers.getWidth() / 2f, badToothUp_5.getY() + badToothUp_5.getHeight() * 2f / 3f
							- pliers.getHeight() );
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_5.setVisible(false);
					isPull = true;
				} else if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle())
						&& badToothDown_2.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					// Sets the origin to the top centre so the 180-degree turn flips the pliers
					// about their top edge.
					pliers.setOrigin(pliers.getWidth() / 2f, pliers.getHeight());
					pliers.setRotation(180f);
					pliers.setPosition(badToothDown_2.getX() + badToothDown_2.getWidth() / 2f
							- pliers.getWidth() / 2f, badToothDown_2.getY() - badToothDown_2.getHeight() * 1f / 3f
							+ 10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_2);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_2.setVisible(false);
					isPull = true;
				} else {
					guideGroup.stop();
					state = 0;
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);
		
		// Denture slot: x = 240 minus half its width, y = 35.
		denture = new Image(assets.pass5atlas.findRegion("denture"));
		denture.setPosition(480 * 3 / (propsNum + 1) - denture.getWidth() / 2f, 35);
		denture.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if (isUsingProp) {
	            	return false;
	            }
				touchX = x; touchY = y;
				
				guideGroup.show(guideManager.dentureGuideAnimation);
				// The teeth group takes the denture's place while it is dragged and is raised
				// above everything else on the game stage, including the tray.
				teeth.toFront();
				teeth.setVisible(true);
				// Puts the anchor, teeth + (241, 348) where 348 = 800 - 452, under the finger.
				// With the denture at (200, 35) touched at (30, 20), the teeth go to (-11, -293)
				// and the anchor to (230, 55).
				teeth.setPosition(denture.getX() + x - (240 + 1), denture.getY()
						+ y - (800 - 452));
				// The denture image hides while the teeth group stands in for it; later drag and
				// up events still go to this listener, which accepted touchDown.
				denture.setVisible(false);
				// state 3 comes after half a second of holding; touchUp clears this action, so a
				// faster release never shows that face.
				denture.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 3;
					}
				})));
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			// Moves the hidden denture by the drag delta, then places the teeth with the original
			// touch offset so the anchor stays under the finger.
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float tempX, tempY;
				tempX = denture.getX(); tempY = denture.getY();
				
				if (x != touchX) {
					tempX += x - touchX;
				}
				if (y != touchY) {
					tempY += y - touchY;
				}
				
				denture.setPosition(tempX, tempY);
				
				teeth.setPosition(denture.getX() + touchX - (240 + 1), denture.getY()
						+ touchY - (800 - 452));
				
				//连接点在正中心(假牙)
				teethPoint.set(teeth.getX() + (240 + 1), teeth.getY() + (800 - 452));
				// A valid spot needs the anchor inside throatCircle and all three bad teeth
				// pulled; then both ghosts appear at half opacity.
				if (throatCircle.contains(teethPoint) && badToothDown_2IsHealed
						&& badToothUp_4IsHealed && badToothUp_5IsHealed) {
					_topTeeth.setVisible(true);
					_topTeeth.getColor().a = 0.5f;
					_bottomTeeth.setVisible(true);
					_bottomTeeth.getColor().a = 0.5f;
				} else {
					_topTeeth.setVisible(false);
					_bottomTeeth.setVisible(false);
				}
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				// Cancels the pending state = 3 if the denture is released within half a second.
				denture.clearActions();
				state = 0;
				// 正中(假牙)
				if (throatCircle.contains(teethPoint) && badToothDown_2IsHealed
						&& badToothUp_4IsHealed && badToothUp_5IsHealed) {
					// Success path, reached only when the last dragged anchor was valid; plays the
					// sound and raises fear_value.
					AudioManager.getInstance().play(assets.sound_tweezers);
					fear_value ++;
					
					topTeeth.setVisible(true);
					_topTeeth.setVisible(false);
					bottomTeeth.setVisible(true);
					_bottomTeeth.setVisible(false);
					dentureIsMount = true;
					
					topTeeth.getColor().a = 1;
					bottomTeeth.getColor().a = 1;
					
					// Zeroing the group leaves topTeeth and bottomTeeth at their build positions,
					// 32 off their final places at 0.7 scale. The 0.2-second scale and move then
					// end exactly where the ghosts were shown.
					teeth.setPosition(0, 0);
					
					topTeeth.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.2f, Interpolation.pow4In),
							Actions.moveBy(0, 32, 0.2f, Interpolation.pow4In)));
					bottomTeeth.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.2f, Interpolation.pow4In),
							Actions.moveBy(0, -32, 0.2f, Interpolation.pow4In)));
				} else {
					// Otherwise the denture slides back to its slot over 0.2 seconds and the teeth
					// group hides, leaving every flag unchanged.
					denture.clearActions();
					denture.addAction(Actions.moveTo(480 * 3 / (propsNum + 1) - denture.getWidth() / 2f, 35, 0.2f));
					denture.setVisible(true);
					teeth.setVisible(false);
				}
				guideGroup.stop();
			}
		});
		propsBoard.addActor(denture);
		
		dianZuan = new DianZuan(assets.pass5atlas,assets);
		// Slot x = 320, minus half the static region width (integer division), plus 10.
		dianZuan.setPosition(480 * 4 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2 + 10, -10);
		dianZuan.setResetPosition(480 * 4 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2 + 10, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x; touchY = y;
				
				guideGroup.show(guideManager.dianZuanGuideAnimation);
				propsBoard.toFront();
				
				// isTouched is what checkCollision tests each frame to decide whether the dianZuan
				// can drill.
				dianZuan.isTouched = true;
				dianZuan.toFront();
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				
				// If the teeth are already out, the four grooves are marked after 0.8 seconds of
				// holding.
				if (teeth.isVisible()) {
					dianZuan.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
						@Override
						public void run() {
							groove1.mark();
							groove2.mark();
							groove3.mark();
							groove4.mark();
						}
					})));
				}
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			// Same delta drag as the pliers; drilling is detected per frame in checkCollision, not
			// here.
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float tempX, tempY;
				tempX = dianZuan.getX(); tempY = dianZuan.getY();
				
				if (x != touchX) {
					tempX += x - touchX;
				}
				if (y != touchY) {
					tempY += y - touchY;
				}
				
				dianZuan.setPosition(tempX, tempY);
			}
			// Releasing always sends the dianZuan back and ends the drilling checks; progress
			// stays in the groove cover alphas.
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				guideGroup.stop();
				
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		
		diamondPliers = new DiamondPliers(assets.pass5atlas);
		// Slot x = 160 minus half its width, y = 0.
		diamondPliers.setPosition(480 * 2 / (propsNum + 1) - diamondPliers.getWidth() / 2f, 0 );
		diamondPliers.setResetPosition(480 * 2 / (propsNum + 1) - diamondPliers.getWidth() / 2f, 0);
		diamondPliers.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if (isUsingProp) {
	            	return false;
	            }
				touchX = x; touchY = y;
				
				guideGroup.show(guideManager.diamondPliersGuideAnimation);
				propsBoard.toFront();
				diamondPliers.toFront();
				diamondPliers.isMoving();
				diamondPliers.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 3;
					}
				})));
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float tempX, tempY;
				tempX = diamondPliers.getX(); tempY = diamondPliers.getY();
				if (x != touchX) {
					tempX += x - touchX;
				}
				if (y != touchY) {
					tempY += y - touchY;
				}
			   // Preview priority runs groove1 to groove4. A groove qualifies when its cover is
			   // gone (alpha <= 0, fully drilled), its diamond is not yet set (alpha != 1), and
			   // the pliers point lies in its rectangle, offset by the parent teeth group. The
			   // first match shows its diamond at 0.7; otherwise every unset diamond goes back to
			   // 0 and set ones keep 1.
			   diamondPliers.setPosition(tempX, tempY);
			   
			   // 四个洞优先级
					if (groove1.groove_cover.getColor().a <= 0 
							&& groove1.diamond.getColor().a != 1 
							&& groove1.getRectangle(topTeeth.getX(), topTeeth.getY())
							.contains(diamondPliers.getDiamondPliersPoint())) {
						groove1.diamond.getColor().a = 0.7f;
					}else if (groove2.groove_cover.getColor().a <= 0 
							&& groove2.diamond.getColor().a != 1 
							&& groove2.getRectangle(topTeeth.getX(), topTeeth.getY())
							.contains(diamondPliers.getDiamondPliersPoint())) {
						groove2.diamond.getColor().a = 0.7f;
					}else if (groove3.groove_cover.getColor().a <= 0 
							&& groove3.diamond.getColor().a != 1 
							&& groove3.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
							.contains(diamondPliers.getDiamondPliersPoint())) {
						groove3.diamond.getColor().a = 0.7f;
					}else if (groove4.groove_cover.getColor().a <= 0 
							&& groove4.diamond.getColor().a != 1 
							&& groove4.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
							.contains(diamondPliers.getDiamondPliersPoint())) {
						groove4.diamond.getColor().a = 0.7f;
					}else {
						if (groove1.diamond.getColor().a != 1) {
							groove1.diamond.getColor().a = 0;
						}
						if (groove2.diamond.getColor().a != 1) {
							groove2.diamond.getColor().a = 0;
						}
						if (groove3.diamond.getColor().a != 1) {
							groove3.diamond.getColor().a = 0;
						}
						if (groove4.diamond.getColor().a != 1) {
							groove4.diamond.getColor().a = 0;
						}
					}
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				state = 0;
				// The same tests as the preview decide the drop. Setting the diamond's alpha to
				// exactly 1 marks it as placed, which the preview, cueBoardUpdate, removeDisease
				// and gameOver all read.
				if (groove1.groove_cover.getColor().a <= 0 
						&& groove1.diamond.getColor().a != 1 
						&& groove1.getRectangle(topTeeth.getX(), topTeeth.getY())
						.contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					fear_value++;
					
					diamondPliers.isWorking();
					groove1.diamond.setScale(1);
					groove1.diamond.getColor().a = 1;
					
					// The return to the tray waits 0.3 seconds and runs from thepoor's action
					// list.
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}else if (groove2.groove_cover.getColor().a <= 0 
						&& groove2.diamond.getColor().a != 1 
						&& groove2.getRectangle(topTeeth.getX(), topTeeth.getY())
						.contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					fear_value++;
					
					diamondPliers.isWorking();
					groove2.diamond.setScale(1);
					groove2.diamond.getColor().a = 1;
					
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}else if (groove3.groove_cover.getColor().a <= 0 
						&& groove3.diamond.getColor().a != 1 
						&& groove3.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
						.contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					fear_value++;
					
					diamondPliers.isWorking();
					groove3.diamond.setScale(1);
					groove3.diamond.getColor().a = 1;
					
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}else if (groove4.groove_cover.getColor().a <= 0 
						&& groove4.diamond.getColor().a != 1 
						&& groove4.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
						.contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					fear_value++;
					
					diamondPliers.isWorking();
					groove4.diamond.setScale(1);
					groove4.diamond.getColor().a = 1;
					
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),Actions.run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				} else {
					// A drop outside any open groove just returns the pliers.
					diamondPliers.reset();
				}
				
				guideGroup.stop();
			}
		});
		propsBoard.addActor(diamondPliers);
		
		sprayGun = new SprayGun(assets.pass5atlas, assets);
		// Slot x = 80 minus half its width, y = -20.
		sprayGun.setPosition(480 / (propsNum + 1) - sprayGun.getWidth() / 2f, -20 );
		sprayGun.setResetPosition(480 / (propsNum + 1) - sprayGun.getWidth() / 2f, -20);
		sprayGun.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if (isUsingProp) {
	            	return false;
	            }
				touchX = x; touchY = y;
				
				guideGroup.show(guideManager.sparyGunGuideAnimation);
				propsBoard.toFront();
				// While isTouched is set, checkCollision runs collisionOfSprayGun every frame.
				sprayGun.isTouched = true;
				sprayGun.toFront();
				sprayGun.isMoving();
				sprayGun.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 3;
					}
				})));
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float tempX, tempY;
				tempX = sprayGun.getX(); tempY = sprayGun.getY();
				if (x != touchX) {
					tempX += x - touchX;
				}
				if (y != touchY) {
					tempY += y - touchY;
				}
				
				sprayGun.setPosition(tempX, tempY);
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				// Release ends spraying; golden flags already set remain.
				state = 0;
				
				guideGroup.stop();
				sprayGun.isTouched = false;
				sprayGun.reset();
			}
		});
		propsBoard.addActor(sprayGun);
		
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A tap toggles the checklist but is ignored while a slide is still running. x <=
				// -50 counts as tucked, and opening restarts the 6-second auto-hide timer.
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// Swipes work the same way: a rightward fling opens a tucked board and a leftward
				// one closes an open board; other combinations are ignored.
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts completely off-screen to the left; GameStart slides it to x = 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		// Centre origin, so the tick wiggle in cueBoardUpdate rotates about the middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2f, cue_board.getHeight() / 2f);
		
		cue_checkbox = new Image[5];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two-column grid where column i % 2 adds 58 px and row i / 2 drops 45 px. i = 3 lands
			// at x = 103, height - 100, and i = 4 sits alone on the third row at x = 45, height -
			// 145.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			// Ticks sit exactly over the checkboxes, hidden until cueBoardUpdate marks the step
			// done.
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2f, cue_tick[i].getHeight() / 2f);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		// Picture order matches the tick indices used in cueBoardUpdate: 0 pulling, 1 denture, 2
		// grooves opened, 3 diamonds, 4 gilding.
		cue_image = new Image[5];
		cue_image[0] = new Image(assets.pass5atlas.findRegion("cue_pliers"));
		cue_image[1] = new Image(assets.pass5atlas.findRegion("cue_denture"));
		cue_image[2] = new Image(assets.pass5atlas.findRegion("cue_dianzuan"));
		cue_image[3] = new Image(assets.pass5atlas.findRegion("cue_diamondpliers"));
		cue_image[4] = new Image(assets.pass5atlas.findRegion("cue_spraygun"));
		
		for (int i = 0; i < cue_image.length; i++) {
			// Pictures share the grid but sit 35 px left of, and 5 px below, their checkboxes.
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		guideGroup = new GuideGroup(assets.publicatlas);
		// Guide panel pinned 10 px from the top-right corner.
		guideGroup.setPosition(480 - 10 - guideGroup.getWidth(), 800 - 10 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
        pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
        pauseButton = new NewButton(pauseButtonStyle);
        // Starts off-screen at x = -90; GameStart slides it to 10, and gameOver slides it out
        // again.
        pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener() {
        	
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		// Pause is refused once the ending has begun.
        		if (gameIsFinish) {
					return;
				}
    			AudioManager.getInstance().play(assets.sound_button_short);
	        	    if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
	        	pauseGroup.setVisible(true);
	        	pause_black_cover.setVisible(true);
	        	gameIsPause = true;
	        }
        });
        ui_stage.addActor(pauseButton);
        
        // Half-transparent full-screen shade behind the pause panel.
        pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        // swallows clicks behind the pause panel
        pause_black_cover.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		
        	}
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);
        
        pauseGroup = new Group();
        pauseGroup.setPosition(50, 325);
        ui_stage.addActor(pauseGroup);
        pauseGroup.setVisible(false);
        
        // Nine-patch with 20 px borders; a 160 px middle gives a 200 px tall panel.
        NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		patch.setMiddleHeight(200 - 40);
        pauseBoard = new Image(patch);
        pauseGroup.addActor(pauseBoard);
        
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // Centred title whose middle lies on the panel's top edge, so half of it sticks out above.
        pauseTitle.setPosition(pauseBoard.getWidth() / 2f - pauseTitle.getWidth() / 2f, pauseBoard.getHeight() - pauseTitle.getHeight() / 2f);
        pauseGroup.addActor(pauseTitle);
        
        Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitButtonStyle);
        quitButton.setPosition(40, 40);
        // Quits from the pause panel directly inside the click, unloading this level's atlases
        // first, and logs level3_05 once, like the back-key path.
        quitButton.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().stopMusic();
	       	   AudioManager.getInstance().play(assets.sound_button_long);
		       	    
		       	    if (mainGame.pTypeIsLow) {
						assets.manager.unload("data/pass5atlas_low.atlas");
						assets.manager.unload("data/bg1atlas_low.atlas");
						
						mainGame.loadingResoureScreen.setState(50);
						mainGame.setScreen(mainGame.loadingResoureScreen);
					}else {
						assets.manager.unload("data/pass5atlas.atlas");
						assets.manager.unload("data/bg1atlas.atlas");
						
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
		       	    
		       	    if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_05", false)) {
						Map<String, String> parameters = new HashMap<>();
						parameters.put("level3", "level3_05");
							FlurryAgent.logEvent("level", parameters);
							Data.getInstance().getFlurryPrefs().putBoolean("level3_05", true);
							Data.getInstance().getFlurryPrefs().flush();
					}
        	}
        });
        pauseGroup.addActor(quitButton);
        
        Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
        continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(continueButtonStyle);
        continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
        continueButton.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
	       	    // Handler message 6 is sent on every continue, whatever the ad-free status.
	       	    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
	       	    pauseGroup.setVisible(false);
	       	    pause_black_cover.setVisible(false);
	       	    // Clearing the flag lets render act the game stage again.
	       	    gameIsPause = false;	
        	}
        });
        pauseGroup.addActor(continueButton);
        
        
        // Photo frame and white flash cover, both hidden until the ending in gameOver.
        frame = new Image(assets.publicatlas.findRegion("frame"));
        ui_stage.addActor(frame);
        frame.setVisible(false);
        
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
        
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
        buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
        done = new NewButton(buttondoneStyle);
        // Starts at y = -100, off-screen and untouchable; gameOver raises it and enables it when
        // the move finishes.
        done.setPosition(480 / 2 - done.getWidth() / 2, -100);
        done.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		// Same exit as quit, without the analytics event or stopping the music.
        		AudioManager.getInstance().play(assets.sound_button_long);
        		
        		 if (mainGame.pTypeIsLow) {
 					assets.manager.unload("data/pass5atlas_low.atlas");
 					assets.manager.unload("data/bg1atlas_low.atlas");
 					
 					mainGame.loadingResoureScreen.setState(50);
 					mainGame.setScreen(mainGame.loadingResoureScreen);
 				}else {
 					assets.manager.unload("data/pass5atlas.atlas");
 					assets.manager.unload("data/bg1atlas.atlas");
 					
 					mainGame.setScreen(mainGame.selectLevelScreen);
 				}
        	}
        });
        ui_stage.addActor(done);
        done.setTouchable(Touchable.disabled);
		
        flashSpine = new FlashSpine(assets, batch);
        ui_stage.addActor(flashSpine);
        photoSpine = new PhotoSpine(assets, batch);
        ui_stage.addActor(photoSpine);
        
        dialogueGroup = new Group();
        // Tapping anywhere on the dialogue skips the typewriter to the full text.
        dialogueGroup.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {

        		// One short of the full length, so the next typewriter tick in render adds the
        		// last step and shows everything.
        		subNumber = finalString.length() - 1;
        	}
        });
        ui_stage.addActor(dialogueGroup);
        
        dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
        dialogueGroup.setPosition(480 / 2 - dialogBox.getWidth() / 2, 10);
        dialogueGroup.addActor(dialogBox);
        
        Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
    	dialogueLabelStyle.font = assets.font_35;
    	dialogueLabelStyle.fontColor = Color.DARK_GRAY;
    	currentString = "";
    	finalString = "Lucky beggar won big prize! He wants to look like a plutocrat, let's fit him gold teeth!";
    	dialogueLabel = new Label(currentString, dialogueLabelStyle);
    	// Top-aligned and wrapped to the box width less 20 px, with a 10 px left margin.
    	dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
    	dialogueLabel.setWidth(dialogBox.getWidth() - 20 );
    	dialogueLabel.setWrap(true);
    	dialogueLabel.setAlignment(Align.top | Align.left, 1000);
    	dialogueLabel.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			subNumber = finalString.length() - 1;
    		}
    	});
    	dialogueGroup.addActor(dialogueLabel);
    	
    	Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
    	nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
    	nextButton = new NewButton(nextButtonStyle);
    	nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
    	nextButton.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			GameStart();
    		}
    	});
    	dialogueGroup.addActor(nextButton);
    	// Hidden until the typewriter has finished; pressing it calls GameStart.
    	nextButton.setVisible(false);
    	
    	// Loops while the text types; render stops it once the text is complete.
    	AudioManager.getInstance().loop(assets.sound_subtitle);
    	
		super.show();
		
		// level1_05 is logged only on the first visit, guarded by a stored flag; relevel1_05 is
		// logged on every visit.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_05", false)) {
			Map<String, String> parameters = new HashMap<>();
			parameters.put("level1", "level1_05");
				FlurryAgent.logEvent("level", parameters);
				Data.getInstance().getFlurryPrefs().putBoolean("level1_05", true);
				Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String, String> parameters = new HashMap<>();
		parameters.put("relevel1", "relevel1_05");
		FlurryAgent.logEvent("relevel", parameters);
	}

	@Override
	public void hide() {
		super.hide();
		// Empties the game stage; show builds every actor again on the next visit.
		stage.clear();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Disposes the game stage only if show has created it, after the base class disposes its
		// own resources.
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}
	}
	
	/**
	 * Ends the intro: hides the dialogue and slides the pause button, checklist and prop tray in
	 * over 0.5 seconds. Actions.after waits for the pause button's move, so the background music
	 * starts when it arrives.
	 */
	void GameStart() {
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
	    pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
	    pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
				@Override
				public void run() {
					AudioManager.getInstance().play(assets.music_menu_bg);
				}
			})));
	    // Keeps the checklist's current height, set in show.
	    cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
	    propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
	    
	    fadeInClear();
	}
	
	/**
	 * Runs the tap-to-pull phase. The pliers' overlap chooses the tooth, badToothDown_2 first, and
	 * each new touch anywhere on screen counts as a tap through justTouched while isPull is set.
	 * Taps one to five shake the pliers 4 px; the sixth finishes the pull.
	 */
	public void checkCollision () {
		if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				if (! isUsePilers) {
					fear_value ++;
					isUsePilers = true;
				}
				// state 2 shows the pulling face from the first tap on.
				state = 2;
				touchTimes ++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					// Drops any running shake before the exit sequence: 70 px away from the tooth,
					// a 0.2-second pause, off the right edge to (480, 170), then back to the tray.
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// Raised again just before the fly-off so the pliers draw
									// above the other game-stage actors.
									propsBoard.toFront();
									pliers.toFront();
								}
							}),Actions.moveTo(480, 170, 0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
									pliers.resetPosition();
									// Restores the listener that touchUp removed with clear, so
									// the pliers can be picked up for the next tooth.
									pliers.addListener(plierListener);

									// Marked healed only after the animation ends; until then the
									// tooth still counts as unfinished for the denture and for
									// removeDisease.
									badToothDown_2IsHealed = true;
									
									// Releases the lock taken in touchUp so any prop can be picked
									// again.
									isUsingProp = false;
									guideGroup.stop();
								}
							})
							));
					// Cleared at once so taps during the fly-off are not counted.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					// The lower tooth is nudged up 4 px and back; the upper teeth are nudged
					// downward.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f),Actions.moveBy(0, -4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				if (! isUsePilers) {
					fear_value ++;
					isUsePilers = true;
				}
				state = 2;
				touchTimes ++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					// Upper teeth are pulled 70 px downward, while the lower tooth goes 70 px up.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}),Actions.moveTo(480, 170, 0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
									pliers.resetPosition();
									pliers.addListener(plierListener);
									
									badToothUp_4IsHealed = true;
									
									isUsingProp = false;
									guideGroup.stop();
								}
							})
							));
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
				}
			}
		}  else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				if (! isUsePilers) {
					fear_value ++;
					isUsePilers = true;
				}
				state = 2;
				touchTimes ++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}),Actions.moveTo(480, 170, 0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
									pliers.resetPosition();
									pliers.addListener(plierListener);
									
									badToothUp_5IsHealed = true;
									
									isUsingProp = false;
									guideGroup.stop();
								}
							})
							));
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
				}
			}
		}
		
		// Dianzuan
		if (dianZuan.isTouched && teeth.isVisible()
				&& groove1.getRectangle(topTeeth.getX(), topTeeth.getY())
				.contains(dianZuan.getZuantouPoint())) {
			groove1.perforating();
			if (groove1.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if (!isUseDianZuan) {
					fear_value ++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched  && teeth.isVisible()
				&& groove2.getRectangle(topTeeth.getX(), topTeeth.getY())
				.contains(dianZuan.getZuantouPoint())) {
			groove2.perforating();
			if (groove2.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if (!isUseDianZuan) {
					fear_value ++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		}  else if (dianZuan.isTouched  && teeth.isVisible()
				&& groove3.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
				.contains(dianZuan.getZuantouPoint())) {
			groove3.perforating();
			if (groove3.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if (!isUseDianZuan) {
					fear_value ++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		}    else if (dianZuan.isTouched  && teeth.isVisible()
				&& groove4.getRectangle(bottomTeeth.getX(), bottomTeeth.getY())
				.contains(dianZuan.getZuantouPoint())) {
			groove4.perforating();
			if (groove4.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if (!isUseDianZuan) {
					fear_value ++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		} else if (dianZuan.getState() == DianZuan.DianZuanState.Working) {
			dianZuan.setState(DianZuan.DianZuanState.Moving);
		}

		if (sprayGun.isTouched) {
			collisionOfSprayGun();
		}
	}
	
	/**
	 * Checks upper teeth 0 to 7, then lower 0 to 7, and handles only the first whose rectangle
	 * holds the spray point. Most teeth need their cover at alpha 1, meaning not yet sprayed. A
	 * hit swaps in the golden texture and fades the cover from 1 to 0 over 0.5 seconds, after
	 * which its alpha stays 0. Each hit sets state 5 and raises fear_value.
	 */
	void collisionOfSprayGun() {
		if (coverTeeth[0][0].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[0].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[0].setDrawable(drawable[0][0]);
			teethisGolden[0][0] = true;
			
			coverTeeth[0][0].setVisible(true);
	    	coverTeeth[0][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][0].setVisible(false);
				}
			})));
		} else if (coverTeeth[0][1].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[1].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[1].setDrawable(drawable[0][1]);
			teethisGolden[0][1] = true;
			
			coverTeeth[0][1].setVisible(true);
	    	coverTeeth[0][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][1].setVisible(false);
				}
			})));
		} else if (coverTeeth[0][2].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[2].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[2].setDrawable(drawable[0][2]);
			teethisGolden[0][2] = true;
			
			coverTeeth[0][2].setVisible(true);
	    	coverTeeth[0][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][2].setVisible(false);
				}
			})));
		} else if (teeth.isVisible() 
				&&upTeeth[3].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			
			if (coverTeeth[0][3].getColor().a == 1) {
				// While the groove is still fully covered (alpha 1), the fading cover is moved in
				// front of the groove so it hides the groove during the fade.
				if (groove1.groove_cover.getColor().a == 1) {
					coverTeeth[0][3].toFront();
				}
				coverTeeth[0][3].setVisible(true);
		    	coverTeeth[0][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						coverTeeth[0][3].setVisible(false);
					}
				})));
			}
			
			upTeeth[3].setDrawable(drawable[0][3]);
			teethisGolden[0][3] = true;
			
			groove1.golden();
		} else if (teeth.isVisible() 
				&&upTeeth[4].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			
			if (coverTeeth[0][4].getColor().a == 1) {
				if (groove2.groove_cover.getColor().a == 1) {
					coverTeeth[0][4].toFront();
				}
				coverTeeth[0][4].setVisible(true);
		    	coverTeeth[0][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						coverTeeth[0][4].setVisible(false);
					}
				})));
			}
			
			
			upTeeth[4].setDrawable(drawable[0][4]);
			teethisGolden[0][4] = true;
			
			groove2.golden();
		} else if (coverTeeth[0][5].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[5].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[5].setDrawable(drawable[0][5]);
			teethisGolden[0][5] = true;
			
			coverTeeth[0][5].setVisible(true);
	    	coverTeeth[0][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][5].setVisible(false);
				}
			})));
		} else if (coverTeeth[0][6].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[6].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[6].setDrawable(drawable[0][6]);
			teethisGolden[0][6] = true;
			
			coverTeeth[0][6].setVisible(true);
	    	coverTeeth[0][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][6].setVisible(false);
				}
			})));
		} else if (coverTeeth[0][7].getColor().a == 1 && teeth.isVisible() 
				&&upTeeth[7].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			upTeeth[7].setDrawable(drawable[0][7]);
			teethisGolden[0][7] = true;
			
			coverTeeth[0][7].setVisible(true);
	    	coverTeeth[0][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[0][7].setVisible(false);
				}
			})));
		} else if (coverTeeth[1][0].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[0].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[0].setDrawable(drawable[1][0]);
			teethisGolden[1][0] = true;
			
			coverTeeth[1][0].setVisible(true);
	    	coverTeeth[1][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][0].setVisible(false);
				}
			})));
		} else if (coverTeeth[1][1].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[1].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[1].setDrawable(drawable[1][1]);
			teethisGolden[1][1] = true;
			
			coverTeeth[1][1].setVisible(true);
	    	coverTeeth[1][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][1].setVisible(false);
				}
			})));
		} else if (coverTeeth[1][2].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[2].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[2].setDrawable(drawable[1][2]);
			teethisGolden[1][2] = true;
			
			coverTeeth[1][2].setVisible(true);
	    	coverTeeth[1][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][2].setVisible(false);
				}
			})));
		} else if (teeth.isVisible() 
				&&downTeeth[3].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			
			if (coverTeeth[1][3].getColor().a == 1) {
				if (groove3.groove_cover.getColor().a == 1) {
					coverTeeth[1][3].toFront();
				}
				coverTeeth[1][3].setVisible(true);
		    	coverTeeth[1][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						coverTeeth[1][3].setVisible(false);
					}
				})));
			}
			
			downTeeth[3].setDrawable(drawable[1][3]);
			teethisGolden[1][3] = true;
			
			groove3.golden();
		} else if (teeth.isVisible() 
				&&downTeeth[4].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			
			if (coverTeeth[1][4].getColor().a == 1) {
				if (groove4.groove_cover.getColor().a == 1) {
					coverTeeth[1][4].toFront();
				}
				coverTeeth[1][4].setVisible(true);
		    	coverTeeth[1][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						coverTeeth[1][4].setVisible(false);
					}
				})));
			}

			downTeeth[4].setDrawable(drawable[1][4]);
			teethisGolden[1][4] = true;
			
			groove4.golden();
		} else if (coverTeeth[1][5].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[5].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[5].setDrawable(drawable[1][5]);
			teethisGolden[1][5] = true;
			
			coverTeeth[1][5].setVisible(true);
	    	coverTeeth[1][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][5].setVisible(false);
				}
			})));
		} else if (coverTeeth[1][6].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[6].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[6].setDrawable(drawable[1][6]);
			teethisGolden[1][6] = true;
			
			coverTeeth[1][6].setVisible(true);
	    	coverTeeth[1][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][6].setVisible(false);
				}
			})));
		} else if (coverTeeth[1][7].getColor().a == 1 && teeth.isVisible() 
				&&downTeeth[7].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			fear_value ++;
			state = 5;
			downTeeth[7].setDrawable(drawable[1][7]);
			teethisGolden[1][7] = true;
			
			coverTeeth[1][7].setVisible(true);
	    	coverTeeth[1][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					coverTeeth[1][7].setVisible(false);
				}
			})));
		}
	}
	
	/**
	 * state picks the face, and every face is drawn at (132, 482). In state 0 fear_value chooses:
	 * 1 gives state0_0, 2 gives state0_1, 3 gives state4, and 4 or more gives state5, the same
	 * face as spraying.
	 */
	public void chooseExpression () {
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass5state0_0, 132, 482);
			} else if (fear_value < 3) {
				expressionAct.setExpression(expressionManager.pass5state0_1, 132, 482);
			} else if (fear_value < 4) {
				expressionAct.setExpression(expressionManager.pass5state4, 132, 482);
			} else {
				expressionAct.setExpression(expressionManager.pass5state5, 132, 482);
			}
			break;
		case 1: //用镊子拔牙
			expressionAct.setExpression(expressionManager.pass5state1, 132, 482);
			break;
		case 2: //拔牙过程中
			expressionAct.setExpression(expressionManager.pass5state2, 132, 482);
			break;
		case 3: //拿起假牙
			expressionAct.setExpression(expressionManager.pass5state3, 132, 482);
			break;
		case 4:
			expressionAct.setExpression(expressionManager.pass5state4, 132, 482);
			break;
		case 5: //喷金粉
			expressionAct.setExpression(expressionManager.pass5state5, 132, 482);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Seconds the checklist has stayed open; reset whenever it opens.
	 */
	float cueShowTime;
	void cueBoardUpdate(float delta) {
		// Auto-hide: after 6 open seconds with no slide running, the board tucks back to -131.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		
		// Each block fires in one frame only, because the tick's own visibility guards it. It
		// shows the tick, wiggles the board +5, -10 and +5 degrees so it ends where it started,
		// and shows the Great banner.
		if (badToothDown_2IsHealed && badToothUp_4IsHealed 
				&& badToothUp_5IsHealed
				&&!cue_tick[0].isVisible()) {
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if (dentureIsMount
				&&!cue_tick[1].isVisible()) {
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Requires covers at exactly 0, while the diamond tests elsewhere accept alpha <= 0.
		if (groove1.groove_cover.getColor().a == 0
				&& groove2.groove_cover.getColor().a == 0
				&& groove3.groove_cover.getColor().a == 0
				&& groove4.groove_cover.getColor().a == 0
				&&!cue_tick[2].isVisible()) {
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if (groove1.diamond.getColor().a == 1
				&& groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1
				&& groove4.diamond.getColor().a == 1
				&&!cue_tick[3].isVisible()) {
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if (teethisGolden[0][0] && teethisGolden[0][1]
				&& teethisGolden[0][2] && teethisGolden[0][3]
				&& teethisGolden[0][4] && teethisGolden[0][5]
				&& teethisGolden[0][6] && teethisGolden[0][7]
				&& teethisGolden[1][0] && teethisGolden[1][1]
				&& teethisGolden[1][2] && teethisGolden[1][3]
				&& teethisGolden[1][4] && teethisGolden[1][5]
				&& teethisGolden[1][6] && teethisGolden[1][7]
				&&!cue_tick[4].isVisible()) {
			
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// When all five ticks show, clearDisable is called; the touchable test keeps it from
		// repeating each frame.
		if (cue_tick[0].isVisible()
				&& cue_tick[1].isVisible()
				&& cue_tick[2].isVisible()
				&& cue_tick[3].isVisible()
				&& cue_tick[4].isVisible()
				&& clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}
	
	@Override
	public void removeDisease() {
		// Finishes the next unfinished stage at once, each change applied 0.2 seconds after its
		// flash. The order is the three bad teeth, then the denture, then grooves and diamonds
		// together, and last the gilding. A call in the gilding stage with every tooth already
		// golden only reaches the analytics call at the end.
		if (badToothDown_2IsHealed && badToothUp_4IsHealed
				&& badToothUp_5IsHealed) {
			//假牙
			if (!dentureIsMount) {
				// Four flashes cover the mouth, but only the first carries the work. scaleTo and
				// moveBy without a duration apply instantly, so the teeth appear mounted with no
				// animation.
				RemoveFlash(assets.teethPosition[0][2], new Runnable() {
					@Override
					public void run() {
						denture.setVisible(false);
						teeth.setVisible(true);
						teeth.setPosition(0, 0);
						
						topTeeth.getColor().a = 1;
						bottomTeeth.getColor().a = 1;

						topTeeth.addAction(Actions.parallel(Actions.scaleTo(1, 1), Actions.moveBy(0, 32)));
						bottomTeeth.addAction(Actions.parallel(Actions.scaleTo(1, 1), Actions.moveBy(0, -32)));
						
						dentureIsMount = true;
					}
				});
				RemoveFlash(assets.teethPosition[0][5], new Runnable() {
					@Override
					public void run() {
					}
				});
				
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
					}
				});
				
				RemoveFlash(assets.teethPosition[1][5], new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			//镀金
			else if (groove1.diamond.getColor().a == 1
					&& groove2.diamond.getColor().a == 1
					&& groove3.diamond.getColor().a == 1
					&& groove4.diamond.getColor().a == 1 ) {
				
				// Flashes only the teeth not yet golden; for teeth 3 and 4 the runnable also gilds
				// the groove.
				if (!teethisGolden[0][0] || !teethisGolden[0][1] 
						|| !teethisGolden[0][2] || !teethisGolden[0][3] 
						|| !teethisGolden[0][4] || !teethisGolden[0][5] 
						|| !teethisGolden[0][6] || !teethisGolden[0][7]
						|| !teethisGolden[1][0] || !teethisGolden[1][1] 
						|| !teethisGolden[1][2] || !teethisGolden[1][3] 
						|| !teethisGolden[1][4] || !teethisGolden[1][5] 
						|| !teethisGolden[1][6] || !teethisGolden[1][7]) {
					if (!teethisGolden[0][0]) {
						RemoveFlash(assets.teethPosition[0][0], new Runnable() {
							@Override
							public void run() {
								upTeeth[0].setDrawable(drawable[0][0]);
								teethisGolden[0][0] = true;
							}
						});
					}
					if (!teethisGolden[0][1]) {
						RemoveFlash(assets.teethPosition[0][1], new Runnable() {
							@Override
							public void run() {
								upTeeth[1].setDrawable(drawable[0][1]);
								teethisGolden[0][1] = true;
							}
						});
					}
					if (!teethisGolden[0][2]) {
						RemoveFlash(assets.teethPosition[0][2], new Runnable() {
							@Override
							public void run() {
								upTeeth[2].setDrawable(drawable[0][2]);
								teethisGolden[0][2] = true;
							}
						});
					}
					if (!teethisGolden[0][3]) {
						RemoveFlash(assets.teethPosition[0][3], new Runnable() {
							@Override
							public void run() {
								upTeeth[3].setDrawable(drawable[0][3]);
								teethisGolden[0][3] = true;
								groove1.golden();
							}
						});
					}
					if (!teethisGolden[0][4]) {
						RemoveFlash(assets.teethPosition[0][4], new Runnable() {
							@Override
							public void run() {
								upTeeth[4].setDrawable(drawable[0][4]);
								teethisGolden[0][4] = true;
								groove2.golden();
							}
						});
					}
					if (!teethisGolden[0][5]) {
						RemoveFlash(assets.teethPosition[0][5], new Runnable() {
							@Override
							public void run() {
								upTeeth[5].setDrawable(drawable[0][5]);
								teethisGolden[0][5] = true;
							}
						});
					}
					if (!teethisGolden[0][6]) {
						RemoveFlash(assets.teethPosition[0][6], new Runnable() {
							@Override
							public void run() {
								upTeeth[6].setDrawable(drawable[0][6]);
								teethisGolden[0][6] = true;
							}
						});
					}
					if (!teethisGolden[0][7]) {
						RemoveFlash(assets.teethPosition[0][7], new Runnable() {
							@Override
							public void run() {
								upTeeth[7].setDrawable(drawable[0][7]);
								teethisGolden[0][7] = true;
							}
						});
					}
					
					if (!teethisGolden[1][0]) {
						RemoveFlash(assets.teethPosition[1][0], new Runnable() {
							@Override
							public void run() {
								downTeeth[0].setDrawable(drawable[1][0]);
								teethisGolden[1][0] = true;
							}
						});
					}
					if (!teethisGolden[1][1]) {
						RemoveFlash(assets.teethPosition[1][1], new Runnable() {
							@Override
							public void run() {
								downTeeth[1].setDrawable(drawable[1][1]);
								teethisGolden[1][1] = true;
							}
						});
					}
					if (!teethisGolden[1][2]) {
						RemoveFlash(assets.teethPosition[1][2], new Runnable() {
							@Override
							public void run() {
								downTeeth[2].setDrawable(drawable[1][2]);
								teethisGolden[1][2] = true;
							}
						});
					}
					if (!teethisGolden[1][3]) {
						RemoveFlash(assets.teethPosition[1][3], new Runnable() {
							@Override
							public void run() {
								downTeeth[3].setDrawable(drawable[1][3]);
								teethisGolden[1][3] = true;
								groove3.golden();
							}
						});
					}
					if (!teethisGolden[1][4]) {
						RemoveFlash(assets.teethPosition[1][4], new Runnable() {
							@Override
							public void run() {
								downTeeth[4].setDrawable(drawable[1][4]);
								teethisGolden[1][4] = true;
								groove4.golden();
							}
						});
					}
					if (!teethisGolden[1][5]) {
						RemoveFlash(assets.teethPosition[1][5], new Runnable() {
							@Override
							public void run() {
								downTeeth[5].setDrawable(drawable[1][5]);
								teethisGolden[1][5] = true;
							}
						});
					}
					if (!teethisGolden[1][6]) {
						RemoveFlash(assets.teethPosition[1][6], new Runnable() {
							@Override
							public void run() {
								downTeeth[6].setDrawable(drawable[1][6]);
								teethisGolden[1][6] = true;
							}
						});
					}
					if (!teethisGolden[1][7]) {
						RemoveFlash(assets.teethPosition[1][7], new Runnable() {
							@Override
							public void run() {
								downTeeth[7].setDrawable(drawable[1][7]);
								teethisGolden[1][7] = true;
							}
						});
					}
				}
			} 
			//打洞
			else {
				// Grooves whose diamond is not set are finished in one step: the cover is cleared
				// to 0 and the diamond set to alpha 1 at full scale. The flash sits at the
				// groove's centre, computed from the parent group's position, the groove's
				// position and half its size.
				if (groove1.diamond.getColor().a != 1) {	
					RemoveFlash(topTeeth.getX() +groove1.getX() + groove1.getWidth() /2f
							, topTeeth.getY() + groove1.getY() +	groove1.getHeight() /2f
							, new Runnable() {
						@Override
						public void run() {
							groove1.groove_cover.getColor().a = 0;
							groove1.diamond.setScale(1);
							groove1.diamond.getColor().a = 1;
						}
					});
				}
				if (groove2.diamond.getColor().a != 1) {			
					RemoveFlash(topTeeth.getX() +groove2.getX() + groove2.getWidth() /2f
							, topTeeth.getY() + groove2.getY() +	groove2.getHeight() /2f
							, new Runnable() {
						@Override
						public void run() {
							groove2.groove_cover.getColor().a = 0;
							groove2.diamond.setScale(1);
							groove2.diamond.getColor().a = 1;
						}
					});
				}
				if (groove3.diamond.getColor().a != 1) {			
					RemoveFlash(bottomTeeth.getX() +groove3.getX() + groove3.getWidth() /2f
							, bottomTeeth.getY() + groove3.getY() +	groove3.getHeight() /2f
							, new Runnable() {
						@Override
						public void run() {
							groove3.groove_cover.getColor().a = 0;
							groove3.diamond.setScale(1);
							groove3.diamond.getColor().a = 1;
						}
					});
				}
				if (groove4.diamond.getColor().a != 1) {			
					RemoveFlash(bottomTeeth.getX() +groove4.getX() + groove4.getWidth() /2f
							, bottomTeeth.getY() + groove4.getY() +	groove4.getHeight() /2f
							, new Runnable() {
						@Override
						public void run() {
							groove4.groove_cover.getColor().a = 0;
							groove4.diamond.setScale(1);
							groove4.diamond.getColor().a = 1;
						}
					});
				}
			}
		} else {
			// Before every pull is done, each unpulled bad tooth is hidden and marked healed
			// directly, without the pliers.
			if (! badToothDown_2IsHealed) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
					    badToothDown_2.setVisible(false);
						badToothDown_2IsHealed = true;
						}
					});
			}

			if (! badToothUp_4IsHealed) {
				RemoveFlash(assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						badToothUp_4.setVisible(false);
						badToothUp_4IsHealed = true;
						}
					});
			}
			if (! badToothUp_5IsHealed) {
				RemoveFlash(assets.teethPosition[0][5], new Runnable() {
					@Override
					public void run() {
						badToothUp_5.setVisible(false);
						badToothUp_5IsHealed = true;
						}
					});
			}
		}
		
		// Called with 5 after whichever branch ran.
		flurryFirstUse(5);
	}

	/**
	 * Takes a flash from the pool, adds it to ui_stage and shows it at point; 0.2 seconds later
	 * the caller's runnable applies the change and the flash goes back to the pool. Because
	 * ui_stage always acts, the change lands even while the game stage is paused.
	 */
	void RemoveFlash(Vector2 point , Runnable runnable) {
		float delayTime = 0.2f;
	    final FlashEffectManager flashManager = flashPool.obtain();
	    ui_stage.addActor(flashManager);
	    
	    flashManager.showFlash(point);
	    flashManager.addAction(Actions.sequence(Actions.delay(delayTime)
	    		,Actions.run(runnable)
	    		,Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Same as the Vector2 version, for a point given as separate coordinates.
	 */
	void RemoveFlash(float px , float py, Runnable runnable) {
		float delayTime = 0.2f;
	    final FlashEffectManager flashManager = flashPool.obtain();
	    ui_stage.addActor(flashManager);
	    
	    flashManager.showFlash(px, py);
	    flashManager.addAction(Actions.sequence(Actions.delay(delayTime)
	    		,Actions.run(runnable)
	    		,Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	public void gameOver () {
		// Starts the ending once every goal holds: mounted teeth, four diamonds at alpha 1 and
		// sixteen golden teeth, with gameIsFinish keeping it to one run. The level is saved and
		// input is locked at once, while the visible ending waits one second on the game stage's
		// action list.
		if (dentureIsMount && groove1.diamond.getColor().a == 1
				&& groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1
				&& groove4.diamond.getColor().a == 1
			    && teethisGolden[0][0] && teethisGolden[0][1]
			    && teethisGolden[0][2] && teethisGolden[0][3]
			    && teethisGolden[0][4] && teethisGolden[0][5]
			    && teethisGolden[0][6] && teethisGolden[0][7]
			    && teethisGolden[1][0] && teethisGolden[1][1]
			    && teethisGolden[1][2] && teethisGolden[1][3]
			    && teethisGolden[1][4] && teethisGolden[1][5]
			    && teethisGolden[1][6] && teethisGolden[1][7]
				&& !gameIsFinish) {
			gameIsFinish = true;
			stage.addAction(Actions.sequence(Actions.delay(1f), 
					Actions.run(new Runnable() {
						@Override
						public void run() { 
							// The tray slides down to -250 first, and its completion starts the
							// photo sequence.
							propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In)
									,Actions.run(new Runnable() {
										
										@Override
										public void run() {
											AudioManager.getInstance().stopMusic();
											AudioManager.getInstance().play(assets.sound_pass_settlement);
											
											photoSpine.takePhoto();
											
											// The white cover fades in over 0.3 seconds. At full
											// white the frame appears, gameIsPause freezes the
											// game stage and the flash plays. The cover then fades
											// out over 0.5 seconds, and 0.5 seconds later the done
											// button rises. This sequence runs on ui_stage, so the
											// pause does not stop it.
											flashCover.addAction(Actions.sequence(
																Actions.visible(true),
																Actions.fadeIn(0.3f, Interpolation.pow3In),
																Actions.run(new Runnable() {
																@Override
																public void run() {
																	frame.setVisible(true);
																	gameIsPause = true;
																	flashSpine.showFlash();
																}
															}),
																Actions.fadeOut(0.5f),
																Actions.visible(false),
																Actions.delay(0.5f),
																Actions.run(new Runnable() {
																@Override
																public void run() {
																	// The target height converts 64 density-scaled
																	// pixels into stage units above a 20 px margin:
																	// density 2 on a 1600-pixel-tall screen gives 20 +
																	// 64 * 2 * 800 / 1600 = 84.
																	done.addAction(Actions.moveTo(480 / 2 - done.getWidth() / 2, 
																		20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
																		0.3f, Interpolation.pow2Out));
																	done.addAction(Actions.after(Actions.run(new Runnable() {
																		@Override
																		public void run() {
																			// Done becomes tappable only after the button has
																			// arrived.
																			done.setTouchable(Touchable.enabled);
																			if (!Data.getInstance().isAdFree()) {
																				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																				// Handler message 9 follows message 5 only when
																				// Data's interrupt count is 2 or more.
																				if (Data.getInstance().getInterrupt() >= 2) {
																					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																				}
																			}
																		}
																	})));
																}
															})
																));
										}
									})));
							// The pause button and checklist slide off to the left alongside the
							// tray.
							pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
							cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					
							fadeOutClear();
						}
					})));
			
			// Stores the pass5 completion flag right away, before the ending animation plays.
			Data.getInstance().getPrefs().putBoolean("pass5", true);
			Data.getInstance().getPrefs().flush();
			
			// Ends any drag in progress and, through isUsingProp, refuses new prop touches.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true;
			// level2_05 is logged once, guarded by a stored flag; relevel2_05 is logged on every
			// finish.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_05", false)) {
				Map<String, String> parameters = new HashMap<>();
				parameters.put("level2", "level2_05");
				FlurryAgent.logEvent("level", parameters);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_05", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> parameters = new HashMap<>();
			parameters.put("relevel2", "relevel2_05");
			FlurryAgent.logEvent("relevel", parameters);
		}
	}
}
