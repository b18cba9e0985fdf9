/*
 * Runs one dental level on a 480×800 scene2d stage: a face, sixteen teeth, four decay widgets, two
 * glass wounds, three bloodstains and two sliding drawers of draggable tools. show() builds every
 * actor and its touch listeners, restoring each item's progress from the level42_* fields of the
 * Data singleton. Each unpaused frame, render runs checkCollision, endoscopeUpdate, cueBoardUpdate
 * and gameOver, then acts the stage. Moving the endoscope into the throat saves state and
 * fear_value to Data and switches to Level42EndoscopeScreen, whose return rebuilds this screen
 * through show(). Once all nine items are hidden and the endoscope flag is set, a finish sequence
 * runs and the done button leads back to level selection.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.Magnet;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are assigned in init() and show(); apart from their declared defaults, none is ready
 * before show() has run. ui_stage, isUsingProp, isCanSetScreen, promptGroup, storeGroup and
 * clearGroup are inherited from BaseScreen.
 */
public class Level42Screen extends BaseScreen {
	/**
	 * Divisor for the drawer layout, with integer division: 1920/6 = 320 centres the magnet, 960/6
	 * = 160 the scalpel and needle, 1440/6 = 240 the tissue box, and 2400/6 = 400 the hammer.
	 */
	int propsNum = 5;
	/**
	 * Read every frame by chooseExpression. Tool callbacks and touchUp handlers set it back to 0,
	 * and it is copied to Data.level42_state before the endoscope screen opens.
	 */
	int state = 0;//0为正常状态，1为钻牙齿表情，2为眼泪表情
	/**
	 * Starts from Data in init and grows by 1 the first time each of the water cannons, magnet and
	 * needle reacts, so it reaches at most 3 above its restored value within one show().
	 * chooseExpression switches faces at 2 and 3.
	 */
	float fear_value = 1;
	/**
	 * Running wipe totals for bloodstains 1–3. The tissue pan listener adds |deltaX|, capped at
	 * the stain width per event, and a stain fades once its total passes three widths.
	 */
	float panDistance1 = 0, panDistance2 = 0, panDistance3 = 0;
	
	/**
	 * gameIsStart gates the per-frame game logic, gameIsPause stops the world stage from acting
	 * while it keeps drawing, and gameIsFinish lets gameOver start its sequence only once.
	 */
	boolean gameIsStart, gameIsPause, gameIsFinish;
	/**
	 * False while a bloodstain is fading out, so only one stain can start fading at a time. The
	 * fade's final runnable sets it back to true.
	 */
	boolean bloodstainIsCleaning = true;
	/**
	 * Set true in init and required by cueBoardUpdate before the magnet goal's tick is shown.
	 */
	boolean isClamp = true;
	boolean isCanPull = false;
	/**
	 * One-shot guards that keep each tool from raising fear_value more than once per init().
	 */
	boolean isUseGlasstweezers = false, isUseNeedle = false, isUseDianZuan = false;
	
	/**
	 * World stage for the face, teeth and tools. ui_stage holds the pause panel, flashes and
	 * finish overlay drawn above it.
	 */
	GameStage stage;
	
	ExpressionManager expressionManager;
	
	Image background;
	Image goat;
	ExpressionAct expressionAct;
	
	Image leftEye;
	Image rightEye;
	
	/**
	 * Throat target centred at (240, 364) with radius 22; the endoscope tip entering it opens the
	 * endoscope screen.
	 */
	Circle throatCircle;
	/**
	 * Indexed [row][column]. Row 0 uses the upper-tooth regions unflipped and row 1 the same
	 * regions flipped vertically; columns 4–7 mirror columns 3–0.
	 */
	Image[][] teeth;	
	
	/**
	 * Each Decay has a decay layer that the water cannons fade to alpha 0 and a cavities layer
	 * that the fillings tool fills. Its two Data flags are _alpha (layer washed) and _visible
	 * (widget removed).
	 */
	Decay decay1, decay2, decay3, decay4;
	Fillings fillings;
	GlassWound glassWound1, glassWound2;
	/**
	 * The wound covers copy their wound's placement and are hidden when that wound's glass is
	 * pulled out.
	 */
	Image wound_cover1, wound_cover2, flashCover, bloodstain1;
	Image bloodstain2, bloodstain3;
	/**
	 * Hit areas for the tissue box, computed once in show() from the stains' starting positions.
	 */
	Rectangle bloodstain1Rectangle, bloodstain2Rectangle, bloodstain3Rectangle;
	WaterCannons waterCannons;
	
	Scalpel scalpel;
	Hammer hammer;
	Magnet magnet;
	Needle needle;
	TissueBox tissueBox;
	
	Image endoscope;
	Vector2 endoscopePoint;
	
	/**
	 * Reuses FlashEffectManager actors for RemoveFlash; a manager is returned to the pool after
	 * its runnable has run.
	 */
	Pool<FlashEffectManager> flashPool;
	
	NewButton pauseButton, quitButton, continueButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard,  pauseTitle;
	
	ShowGreat great;
	
	/**
	 * Once a glass starts flying out, its flag stops checkCollision's else branch from clearing
	 * the glass's actions, so the fly-out sequence can finish.
	 */
	boolean glass1CanFly = false, glass2CanFly = false, glass3CanFly = false;
	//底部抽屉
	Group propsBoard, propsBoard2;
	/**
	 * left_board sits in propsBoard2 and right_board in propsBoard; each is shown only while its
	 * drawer is on screen and slides the drawers the other way.
	 */
	NewButton left_board, right_board;
	Image board, board2;
	
	//操作提示
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox, cue_tick, cue_image, cue_mark;
	/**
	 * Seconds the cue board has been open. cueBoardUpdate closes it at 6, and opening it by click
	 * or fling resets it to 0.
	 */
	float cueShowTime;
	
	PhotoSpine photoSpine;
	FlashSpine flashSpine;
	//完成清屏
	Image frame;
	/**
	 * Press point in the pressed actor's local coordinates, shared by all tool listeners. A drag
	 * adds (x − touchX, y − touchY) to the actor's position, so the press point stays under the
	 * finger. For example, a press at (10, 20) that drifts to local (15, 20) moves the tool 5
	 * units right, and the point becomes (10, 20) again.
	 */
	float touchX, touchY;
	NewButton done;
	
	/**
	 * Created lazily on the first throat hit, then reused for later visits.
	 */
	Level42EndoscopeScreen level42EndoscopeScreen;
	/**
	 * Only stores the shared game, batch and assets; all actors are built in show().
	 */
	public Level42Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets the per-run flags and restores state and fear_value saved before leaving for the
	 * endoscope screen. show() calls it before building any actor. The level counts as already
	 * started only when the endoscope part is complete; otherwise GameStart starts it at the end
	 * of show().
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass30atlas, 6);
		if (!Data.getInstance().level42_endoscopIsComplete) {
			this.gameIsStart = false;
		} else {
			this.gameIsStart = true;
		}
		gameIsPause = false;
		gameIsFinish = false;
		
		state = Data.getInstance().level42_state;
		fear_value = Data.getInstance().level42_fear_value;
		
		isUsingProp = false;
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		
		isUseGlasstweezers = false;
		isUseNeedle = false;
		isUseDianZuan = false;
		
		bloodstainIsCleaning = true;
		isClamp = true;
		isCanPull = false;
		
		cueShowTime = 0;
		
		glass1CanFly = false;
		glass2CanFly = false;
		glass3CanFly = false;
		
		// Supplies a fresh FlashEffectManager whenever the pool is empty.
		flashPool = new Pool<FlashEffectManager>() {
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * Order per frame: clear, game logic and stage.act only while not paused, then draw both
	 * stages. ui_stage keeps acting during pause, so the pause panel and finish overlay stay
	 * animated.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (!gameIsPause) {
			chooseExpression();
			// Game logic waits for gameIsStart. The drawers and cue board are still sliding in
			// from GameStart, and checkCollision runs before endoscopeUpdate, so this frame's
			// throat test sees the endoscope before it is clamped.
			if (gameIsStart) {
				checkCollision();
				endoscopeUpdate();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();
		}
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// Set only by the back key while paused. The screen switch happens here, after drawing,
		// instead of inside the key listener; the atlases loaded for this level are unloaded
		// first.
		if (isCanSetScreen) {
			// The low-quality branch goes through the loading screen with state 51 instead of
			// returning straight to level selection.
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass30atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass30atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Loads this level's two atlases synchronously if needed (high quality only), calls init, then
	 * builds the stages and actors. Listeners refer to fields such as cueGroup, cue_board,
	 * pauseGroup and done that are assigned later in this method, which works because they only
	 * run on input after show() returns. initPropsBoard must run before any tool is added to a
	 * drawer.
	 */
	@Override
	public void show() {
		if (!mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass30atlas.atlas")) {
				assets.manager.load("data/pass30atlas.atlas", TextureAtlas.class);
				// Busy-waits on AssetManager.update until the queued atlas is loaded, so the
				// region lookups below can rely on assets.pass30atlas and assets.bg5atlas.
				while (!assets.manager.update()) {}
				assets.pass30atlas = assets.manager.get("data/pass30atlas.atlas", TextureAtlas.class);
			}
			
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);	
			}
		}
		
		init();
		stage = new GameStage(480, 800, false, batch);
		
		// Back key priority: the platform overlay, then the prompt dialog, then the store dialog,
		// then the pause toggle. The listener returns the superclass result, so the event is not
		// marked handled here.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						// Hands the back key to the platform handler with message 16.
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
			
						storeGroup.addAction(sequence(
								parallel(fadeOut(0.2f), scaleTo(0.0f, 0.0f, 0.2f), moveTo(240, 400, 0.2f)),
								visible(false)));
						black_cover.addAction(sequence(alpha(0.0f, 0.2f), visible(false)));
					} else {
						// Before GameStart has run and after the finish sequence starts, back does
						// nothing at this level. A first press pauses; a second press while paused
						// quits.
						if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								
								// Data.initLevel42 is called on every exit path (back, quit and
								// done) before the screen changes.
								Data.getInstance().initLevel42();
								isCanSetScreen = true;
				    			// The flag in the Flurry prefs makes this "level3" quit event log
				    			// once per install, not on every quit.
				    			if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_42", false)) {
				    				Map<String, String> map = new HashMap<String, String>();
				    				map.put("level3", "level3_42");
				    				FlurryAgent.logEvent("level", map);
				    				Data.getInstance().getFlurryPrefs().putBoolean("level3_42", true);
				    				Data.getInstance().getFlurryPrefs().flush();
				    			}
							} else {
								AudioManager.getInstance().play(assets.sound_button_short);
								
								// Message 5 is sent only when ads are not disabled.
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
		
		ui_stage = new Stage(480, 800, false, batch);
		
		// ui_stage is given before the world stage, so overlay widgets are offered input in that
		// order.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		goat = new Image(assets.pass30atlas.findRegion("goat"));
		goat.setPosition(9, 0);
		stage.addActor(goat);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		leftEye = new Image(assets.pass30atlas.findRegion("lefteye"));
		leftEye.setPosition(185, 596);
		// A centred origin makes the endless −360° turn every 3 seconds spin each eye in place.
		// The eyes stay hidden until chooseExpression shows them, and nothing here hides them
		// again.
		leftEye.setOrigin(leftEye.getWidth() / 2f, leftEye.getHeight() / 2f);
		leftEye.addAction(forever(rotateBy(-360, 3)));
		leftEye.setVisible(false);
		stage.addActor(leftEye);
		
		rightEye = new Image(assets.pass30atlas.findRegion("lefteye"));
		rightEye.setPosition(280, 596);
		rightEye.setOrigin(rightEye.getWidth() / 2f, rightEye.getHeight() / 2f);
		rightEye.addAction(forever(rotateBy(-360, 3)));
		rightEye.setVisible(false);
		stage.addActor(rightEye);
		
		// Target for the endoscope tip point checked in checkCollision.
		throatCircle = new Circle(240 ,364, 22);
		
		// Four atlas regions make eight columns per row through flips. For i = 1, teeth[0][1] is
		// unflipped, teeth[0][6] is flipped horizontally, teeth[1][1] vertically and teeth[1][6]
		// both ways. A new TextureRegion is made for each flip because flip changes the region
		// itself, and flipping the shared atlas region would alter every image using it.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass30atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion textureRegion = new TextureRegion(assets.pass30atlas.findRegion("toothup", i));
			textureRegion.flip(true, false);
			teeth[0][7 - i] = new Image(textureRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			
			textureRegion = new TextureRegion(assets.pass30atlas.findRegion("toothup", i));
			textureRegion.flip(false, true);
			teeth[1][i] = new Image(textureRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			textureRegion = new TextureRegion(assets.pass30atlas.findRegion("toothup", i));
			textureRegion.flip(true, true);
			teeth[1][7 - i] = new Image(textureRegion);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		
		// decay1 sits on lower tooth 2 at an offset of (20, 25); decay2 is on lower tooth 6,
		// decay3 on upper tooth 0 and decay4 on upper tooth 6.
		decay1 = new Decay(assets.pass30atlas.findRegion("decay0", 0), assets.pass30atlas.findRegion("decay0", 1),
				assets.pass30atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[1][2].x + 20, assets.teethPosition[1][2].y + 25);
		stage.addActor(decay1);
		// A true level42_decayN_visible flag means the cavity was already filled, so the whole
		// widget is hidden. A true _alpha flag means the decay layer was already washed off, so
		// the washed tick comes back too.
		if (Data.getInstance().level42_decay1_visible) {
			decay1.setVisible(false);
		}
		if (Data.getInstance().level42_decay1_alpha) {
			decay1.decay.getColor().a = 0;
		}
		
		decay2 = new Decay(assets.pass30atlas.findRegion("decay1", 0), assets.pass30atlas.findRegion("decay1", 1),
				assets.pass30atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][6].x + 17, assets.teethPosition[1][6].y + 22);
		stage.addActor(decay2);
		if (Data.getInstance().level42_decay2_visible) {
			decay2.setVisible(false);
		}
		if (Data.getInstance().level42_decay2_alpha) {
			decay2.decay.getColor().a = 0;
		}
		
		decay3 = new Decay(assets.pass30atlas.findRegion("decay1", 0), assets.pass30atlas.findRegion("decay1", 1),
				assets.pass30atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][0].x + 12, assets.teethPosition[0][0].y + 20);
		stage.addActor(decay3);
		if (Data.getInstance().level42_decay3_visible) {
			decay3.setVisible(false);
		}
		if (Data.getInstance().level42_decay3_alpha) {
			decay3.decay.getColor().a = 0;
		}
		
		decay4 = new Decay(assets.pass30atlas.findRegion("decay2", 0), assets.pass30atlas.findRegion("decay2", 1),
				assets.pass30atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27);
		stage.addActor(decay4);
		if (Data.getInstance().level42_decay4_visible) {
			decay4.setVisible(false);
		}
		if (Data.getInstance().level42_decay4_alpha) {
			decay4.decay.getColor().a = 0;
		}
		
		// Wound type 3, with its four needle-effect parts restored from Data so stitched parts
		// stay stitched after returning from the endoscope screen.
		glassWound1 = new GlassWound(assets.pass30atlas, 3, Data.getInstance().level42_wound1_needleeffect1, Data.getInstance().level42_wound1_needleeffect2,
				Data.getInstance().level42_wound1_needleeffect3, Data.getInstance().level42_wound1_needleeffect4);
		glassWound1.setPosition(167, 326);
		glassWound1.setScale(0.6f);
		glassWound1.setRotation(30);
		stage.addActor(glassWound1);
		// A true level42_glass1 means the glass was already pulled, so the glass and its cover
		// stay hidden.
		if (Data.getInstance().level42_glass1) {
			glassWound1.glass.setVisible(false);
		}
		
		wound_cover1 = new Image(assets.pass30atlas.findRegion("wound_cover_outside"));
		// Shifting the cover 40 to the left and setting its origin to (40, 0) puts its pivot on
		// the wound's (x, y), so the copied scale and rotation turn the cover about the same
		// point.
		wound_cover1.setPosition(glassWound1.getX() - 40, glassWound1.getY());
		wound_cover1.setScale(glassWound1.getScaleX());
		wound_cover1.setOrigin(40, 0);
		wound_cover1.setRotation(glassWound1.getRotation());
		stage.addActor(wound_cover1);
		if (Data.getInstance().level42_glass1) {
			wound_cover1.setVisible(false);
		}
		
		// Wound type 4 placed near the right jaw, scaled 0.7 and turned −135°, with its needle
		// parts restored as for wound 1.
		glassWound2 = new GlassWound(assets.pass30atlas, 4, Data.getInstance().level42_wound2_needleeffect1, Data.getInstance().level42_wound2_needleeffect2,
				Data.getInstance().level42_wound2_needleeffect3, Data.getInstance().level42_wound2_needleeffect4);
		glassWound2.setPosition(307, 404);
		glassWound2.setScale(0.7f);
		glassWound2.setRotation(-135);
		stage.addActor(glassWound2);
		if (Data.getInstance().level42_glass2) {
			glassWound2.glass.setVisible(false);
		}
		
		wound_cover2 = new Image(assets.pass30atlas.findRegion("wound_cover_outside"));
		wound_cover2.setPosition(glassWound2.getX() - 40, glassWound2.getY());
		wound_cover2.setScale(glassWound2.getScaleX());
		wound_cover2.setOrigin(40, 0);
		wound_cover2.setRotation(glassWound2.getRotation());
		stage.addActor(wound_cover2);
		// Raises every upper tooth above the wounds and covers added so far. Visible decay3 and
		// decay4 are raised again after each tooth, so after the last pass they sit above all
		// eight upper teeth.
		for (int i = 0; i < 8; i++) {
			teeth[0][i].toFront();
			if (decay3.isVisible()) {
				decay3.toFront();
			}
			if (decay4.isVisible()) {
				decay4.toFront();
			}
		}
		if (Data.getInstance().level42_glass2) {
			wound_cover2.setVisible(false);
		}
		
		// Stain rectangles match each image's bounds, except bloodstain2's, which is a 44-high
		// strip starting 27 above its image's bottom.
		bloodstain1 = new Image(assets.pass30atlas.findRegion("bloodstain", 0));
		bloodstain1.setPosition(107, 241);
		stage.addActor(bloodstain1);
		bloodstain1Rectangle = new Rectangle(bloodstain1.getX(), bloodstain1.getY(),
				bloodstain1.getWidth(), bloodstain1.getHeight());
		if (Data.getInstance().level42_bloodstain1) {
			bloodstain1.setVisible(false);
		}
		
		bloodstain2 = new Image(assets.pass30atlas.findRegion("bloodstain", 1));
		bloodstain2.setPosition(152, 193);
		stage.addActor(bloodstain2);
		bloodstain2Rectangle = new Rectangle(bloodstain2.getX(), bloodstain2.getY() + 27,
				bloodstain2.getWidth(), 44);
		if (Data.getInstance().level42_bloodstain2) {
			bloodstain2.setVisible(false);
		}
		
		bloodstain3 = new Image(assets.pass30atlas.findRegion("bloodstain", 2));
		bloodstain3.setPosition(315, 220);
		stage.addActor(bloodstain3);
		bloodstain3Rectangle = new Rectangle(bloodstain3.getX(), bloodstain3.getY(),
				bloodstain3.getWidth(), bloodstain3.getHeight());
		if (Data.getInstance().level42_bloodstain3) {
			bloodstain3.setVisible(false);
		}
		
		// Creates both drawers and their flip buttons; the tool actors below are then added into
		// them.
		initPropsBoard();
		
		waterCannons = new WaterCannons(assets.pass30atlas, assets);
		// Centred at x = 80 in the first drawer. setResetPosition stores where reset() returns the
		// tool on release.
		waterCannons.setPosition(80 - waterCannons.getWidth() / 2, -10);
		waterCannons.setResetPosition(80 - waterCannons.getWidth() / 2, -10);
		waterCannons.addListener(new InputListener() {
			// Each tool's touchDown refuses the touch while isUsingProp is true (gameOver sets it
			// true), so no drag, move or release handling follows. Accepting raises the drawer and
			// tool above other actors and closes the cue board if it is open.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				waterCannons.setTouchState(true);
				waterCannons.toFront();
				waterCannons.move();
				
				// x ≥ 0 means the cue board is fully open; it collapses to x = −131, leaving a tab
				// on screen.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = waterCannons.getX();
				float newY = waterCannons.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				waterCannons.setPosition(newX, newY);
			}
			
			// Releasing the water cannons also sets the face back to state 0 before the tool
			// returns to its drawer.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				
				waterCannons.setTouchState(false);
				
				waterCannons.reset();
			}
		});
		propsBoard.addActor(waterCannons);
		
		fillings = new Fillings(assets.pass30atlas, assets);
		// Centred at x = 240 in the first drawer; checkCollision tests its rectangle while
		// isTouched is true.
		fillings.setPosition(240 - fillings.getWidth() / 2, 0);
		fillings.setResetPosition(240 - fillings.getWidth() / 2, 0);
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = fillings.getX();
				float newY = fillings.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				fillings.setPosition(newX, newY);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched = false;
				
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		magnet = new Magnet(assets.pass30atlas);
		// 1920/(5+1) − width/2 gives the magnet a centre at x = 320.
		magnet.setPosition(1920 / (propsNum + 1) - magnet.getWidth() / 2, -20);
		magnet.setResetPosition(1920 / (propsNum + 1) - magnet.getWidth() / 2, -20);
		magnet.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				magnet.setTouchState(true);
				magnet.move();
				
				magnet.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = magnet.getX();
				float newY = magnet.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				magnet.setPosition(newX, newY);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				magnet.setTouchState(false);
				
				magnet.reset();
			}
		});
		propsBoard.addActor(magnet);
		
		needle = new Needle(assets.pass30atlas);
		// 960/(5+1) − width/2 − 20 gives the needle a centre at x = 140 in the second drawer.
		needle.setPosition(960 / (propsNum + 1) - needle.getWidth() / 2 - 20, 0);
		needle.setResetPosition(960 / (propsNum + 1) - needle.getWidth() / 2 - 20, 0);
		needle.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				propsBoard2.toFront();
				needle.toFront();
				needle.isTouched = true;
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = needle.getX();
				float newY = needle.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				needle.setPosition(newX, newY);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				needle.isTouched = false;
				state = 0;
				
				needle.reset();
			}
		});
		// While the needle is held over a wound whose glass is gone, the first of its four effect
		// polygons holding the needle tip gets the pan delta. needlePan returning true marks that
		// part done in Data. The first match per init() raises fear_value.
		needle.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (glassWound1.isVisible() && !glassWound1.glass.isVisible() && needle.isTouched) {
					if (glassWound1.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(1, deltaX, deltaY)) {
							Data.getInstance().level42_wound1_needleeffect1 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(2, deltaX, deltaY)) {
							Data.getInstance().level42_wound1_needleeffect2 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(3, deltaX, deltaY)) {
							Data.getInstance().level42_wound1_needleeffect3 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(4, deltaX, deltaY)) {
							Data.getInstance().level42_wound1_needleeffect4 = true;
						}
					}
				} else state = 0;
				
				// Because the wound 2 block runs last, its else branch sets state to 0 whenever
				// wound 2 is hidden, still has its glass, or the needle is not held. If the needle
				// is over neither wound's polygons, state keeps its current value.
				if (glassWound2.isVisible() && !glassWound2.glass.isVisible() && needle.isTouched) {
					if (glassWound2.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(1, deltaX, deltaY)) {
							Data.getInstance().level42_wound2_needleeffect1 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(2, deltaX, deltaY)) {
							Data.getInstance().level42_wound2_needleeffect2 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(3, deltaX, deltaY)) {
							Data.getInstance().level42_wound2_needleeffect3 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,
							needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value += 1;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(4, deltaX, deltaY)) {
							Data.getInstance().level42_wound2_needleeffect4 = true;
						}
					}
				} else state = 0;
			}
		});
		propsBoard2.addActor(needle);
		
		tissueBox = new TissueBox(assets.pass30atlas);
		// 1440/(5+1) − width/2 centres the tissue box at x = 240, at y = 10.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				// Shifts the actor so the tissue is centred on the press point, with the box's
				// offset within the actor taken into account.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2,
						tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);
				propsBoard2.toFront();
				tissueBox.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Each drag event queues an instant moveBy equal to the finger's offset from the
				// tissue centre; it is applied when the stage next acts, which keeps the tissue
				// centred under the finger.
				tissueBox.addAction(moveBy(x - tissueBox.tissue.getWidth() / 2, y - tissueBox.tissue.getHeight() / 2));
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// On release the box slides to (480, 154) in 0.2 s. after() waits for that move
				// before reset() puts it back.
				tissueBox.addAction(moveTo(480, 154, 0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		tissueBox.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// A stain is wiped only while its alpha is above 0 and no other stain is mid-fade.
				// The rectangle test uses the tissue box's current rectangle against the fixed
				// stain rectangle.
				if (bloodstain1Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain1.getColor().a > 0
						&& bloodstainIsCleaning) {
					// Caps each event's contribution at one stain width. With an 80-wide stain, a
					// deltaX of 100 adds 80 and a deltaX of −30 adds 30; the stain fades once the
					// total exceeds 240.
					if (Math.abs(deltaX) >= bloodstain1.getWidth()) {
						panDistance1 += bloodstain1.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					if (panDistance1 > bloodstain1.getWidth() * 3) {
						// Blocks all stains until this one's 0.5 s fade ends, when it is hidden,
						// saved to Data and the lock is released.
						bloodstainIsCleaning = false;
						bloodstain1.addAction(alpha(0, 0.5f));
						bloodstain1.addAction(after(run(new Runnable() {
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level42_bloodstain1 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				
				if (bloodstain2Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain2.getColor().a > 0
						&& bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain2.getWidth()) {
						panDistance2 += bloodstain2.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > bloodstain2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain2.addAction(alpha(0, 0.5f));
						bloodstain2.addAction(after(run(new Runnable() {
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level42_bloodstain2 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				
				if (bloodstain3Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain3.getColor().a > 0
						&& bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain3.getWidth()) {
						panDistance3 += bloodstain3.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > bloodstain3.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain3.addAction(alpha(0, 0.5f));
						bloodstain3.addAction(after(run(new Runnable() {
							public void run() {
								bloodstain3.setVisible(false);
								Data.getInstance().level42_bloodstain3 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);
		
		// Lives in the second drawer at (320, 0) and slides back there on release. Its position is
		// drawer-local, which checkCollision turns into the tip point.
		endoscope = new Image(assets.pass30atlas.findRegion("endoscope"));
		endoscope.setPosition(320, 0);
		endoscope.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				propsBoard2.toFront();
				endoscope.toFront();
				touchX = x;
				touchY = y;
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = endoscope.getX();
				float newY = endoscope.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				endoscope.setPosition(newX, newY);
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				endoscope.addAction(moveTo(320, 0, 0.2f));
			}
		});
		propsBoard2.addActor(endoscope);
		
		// Reused every frame for the endoscope tip, so no Vector2 is allocated per frame.
		endoscopePoint = new Vector2();
		
		scalpel = new Scalpel(assets.pass30atlas);
		// 960/(5+1) − width/2 centres the scalpel at x = 160 in the first drawer. Its listener
		// only drags it and returns it on release.
		scalpel.setPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2, -10);
		scalpel.setResetPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2, -10);
		scalpel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				scalpel.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = scalpel.getX();
				float newY = scalpel.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				scalpel.setPosition(newX, newY);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);
		
		hammer = new Hammer(assets.pass30atlas);
		// 2400/(5+1) − width/2 centres the hammer at x = 400 in the first drawer.
		hammer.setPosition(2400 / (propsNum + 1) - hammer.getWidth() / 2, 0);
		hammer.setResetPosition(2400 / (propsNum + 1) - hammer.getWidth() / 2, 0);
		hammer.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				hammer.setTouchState(true);
				hammer.toFront();
				hammer.move();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float newX = hammer.getX();
				float newY = hammer.getY();
				
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				
				hammer.setPosition(newX, newY);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				hammer.setTouchState(false);
				hammer.reset();
			}
		});
		propsBoard.addActor(hammer);
		
		cueGroup = new Group();
		// A click toggles the cue board only when no slide is running. Any x at or below −50
		// counts as closed, so the board opens to 0 (restarting the auto-hide timer) or closes to
		// −131.
		cueGroup.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			// A fling acts only in the matching direction: rightward opens a closed board and
			// leftward closes an open one. Other flings are ignored.
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// On a fresh start the board begins fully off screen so GameStart can slide it to 0. After
		// returning from the endoscope screen it starts collapsed at −131.
		if (!Data.getInstance().level42_endoscopIsComplete) {
			cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		} else {
			cueGroup.setPosition(-131, 730 - cue_board.getHeight());
		}
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart. For i = 3 that is x = 45 + 58 = 103 and y =
			// board height − 55 − 45, the second row's right cell.
			cue_checkbox[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// Indices match the goals in cueBoardUpdate: 0 water cannons, 1 fillings, 2 magnet, 3
		// needle, 4 tissue box, 5 endoscope. Each image replaces its question mark when its goal
		// is met.
		cue_image[0] = new Image(assets.pass30atlas.findRegion("cue_watercannons"));
		cue_image[1] = new Image(assets.pass30atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass30atlas.findRegion("cue_magnet"));
		cue_image[3] = new Image(assets.pass30atlas.findRegion("cue_needle"));
		cue_image[4] = new Image(assets.pass30atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass30atlas.findRegion("cue_endoscope"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10 + i % 2 * 58, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10 + i % 2 * 58, cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// initClear and initEndClear are inherited setups chosen by whether the endoscope part is
		// done, the same split used for the drawer, cue board and pause button positions.
		if (!Data.getInstance().level42_endoscopIsComplete) {
			initClear();
		} else {
			initEndClear();
		}
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		if (!Data.getInstance().level42_endoscopIsComplete) {
			// Starts off screen at x = −90 on a fresh start; GameStart slides it to x = 10.
			pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		} else {
			pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);		
		}
		pauseButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once gameIsFinish is set. Setting gameIsPause stops render
				// from running the game logic and acting the world stage.
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click listener makes the half-transparent cover take touches aimed at the
		// actors behind it while the pause panel is shown.
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// With 20-pixel borders and a 160 middle height, the pause board is 20 + 160 + 20 = 200
		// high.
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally, with half the title's height above the board's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			// Unlike the back key, quit switches screens right away from inside the listener, and
			// it logs the "level3" Flurry event once per install.
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();	
				AudioManager.getInstance().play(assets.sound_button_long);
				
				Data.getInstance().initLevel42();
				
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
    			if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_42", false)) {
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("level3", "level3_42");
    				FlurryAgent.logEvent("level", map);
    				Data.getInstance().getFlurryPrefs().putBoolean("level3_42", true);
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
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				// Sends message 6 to the platform handler when play resumes.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		// White overlay kept at alpha 0 and hidden; the finish sequence shows it, fades it in as a
		// camera flash, then fades it out and hides it again.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked below the screen at y = −100 and untouchable until the finish sequence slides it
		// up and enables it.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				
				Data.getInstance().initLevel42();
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);
		
		// Called after every actor exists, since the base class may use widgets such as clearGroup
		// that were set up above.
		super.show();
		
		// Only a fresh start runs GameStart and logs the "relevel1" event; that event is logged
		// every time, while "level1" below is logged once per install.
		if (!Data.getInstance().level42_endoscopIsComplete) {
			GameStart();
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel1", "relevel1_42");
			FlurryAgent.logEvent("relevel", map);
		}
        if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_42", false)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("level1", "level1_42");
            FlurryAgent.logEvent("level", map);
            Data.getInstance().getFlurryPrefs().putBoolean("level1_42", true);
            Data.getInstance().getFlurryPrefs().flush();
        }
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Removes all world actors; coming back (for example from the endoscope screen) rebuilds them
	 * in show(), which is why progress is kept in Data instead of on the actors.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
	}

	@Override
	public void dispose() {
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}
	}
	
	/**
	 * Starts play and slides in the pause button, cue board and first drawer (from y = −250 to 0)
	 * over 0.5 s. after() starts the menu music only when the pause button's slide ends.
	 */
	void GameStart() {
		this.gameIsStart = true;
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));

		fadeInClear();
	}
	
	/**
	 * Two 480-wide drawers side by side: propsBoard at x = 0 and propsBoard2 at x = 480. Every
	 * switch moves both by −500, +30 and −10 (or the reverse), a net 480, so after switching left
	 * propsBoard sits at −480 and propsBoard2 at 0.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		if (!Data.getInstance().level42_endoscopIsComplete) {
			propsBoard.setPosition(0, -250);		
		} else {
			propsBoard.setPosition(0, 0);		
		}
		propsBoard.addListener(new ActorGestureListener() {
			// Per-listener flag: fling only records a qualifying swipe, and touchUp performs the
			// switch when the touch ends in the drawer strip (local y ≤ 154), then clears the
			// flag.
			boolean isFling = false;
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// A swipe qualifies only with horizontal speed ≥ 500, vertical speed ≤ 250, no
				// tool in use and the drawers not already moving.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0) {
					// Leftward swipes switch only while the first drawer is near its home position
					// (x ≥ −200).
					if (velocityX < 0 && propsBoard.getX() >= -200) {
						isFling = true;
					}
				}
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2), run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;
			// The second drawer's swipe checks propsBoard's movement and position, since both
			// drawers always move together; x < −200 means the second drawer is the one on screen.
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0) {
					if (velocityX > 0 && propsBoard.getX() < -200) {
						isFling = true;
					}
				}
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2), run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// left_board sits at the left edge of the second drawer and starts hidden; it appears when
		// a switch to the second drawer ends.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2), run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(500, 0, 0.8f, Interpolation.pow2Out), moveBy(-30, 0, 0.2f, Interpolation.pow2),
							moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion textureRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		textureRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(textureRegion);
		right_board = new NewButton(right_boardStyle);
		// The flip texture is copied before flipping so the left button's region is not flipped as
		// well; this button sits at the first drawer's right edge.
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2), run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(sequence(
							moveBy(-500, 0, 0.8f, Interpolation.pow2Out), moveBy(30, 0, 0.2f, Interpolation.pow2),
							moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Called each frame while playing. The water cannons can wash only one decay per frame: the
	 * first matching decay in order 1 to 4, whose layer is still opaque and not already fading.
	 * The _alpha flag is saved before the 0.1 s delay and 0.1 s fade begin.
	 */
	public void checkCollision() {
		if (waterCannons.isTouched() && decay1.getRectangle().contains(waterCannons.getPoint()) && waterCannons.canJet()
				&& decay1.decay.getActions().size == 0 && decay1.decay.getColor().a != 0) {
			waterCannons.jet();
			
			// The drilling face is shown only below fear 3. At higher fear, state keeps its value
			// until the fade's runnable sets it to 0.
			if (fear_value < 3) {
				state = 1;
			}
			if (!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			
			Data.getInstance().level42_decay1_alpha = true;
			decay1.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		} else if (waterCannons.isTouched() && decay2.getRectangle().contains(waterCannons.getPoint()) && waterCannons.canJet()
				&& decay2.decay.getActions().size == 0 && decay2.decay.getColor().a != 0) {
			waterCannons.jet();
			
			if (fear_value < 3) {
				state = 1;
			}
			if (!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			
			Data.getInstance().level42_decay2_alpha = true;
			decay2.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		} else if (waterCannons.isTouched() && decay3.getRectangle().contains(waterCannons.getPoint()) && waterCannons.canJet()
				&& decay3.decay.getActions().size == 0 && decay3.decay.getColor().a != 0) {
			waterCannons.jet();
			
			if (fear_value < 3) {
				state = 1;
			}
			if (!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			
			Data.getInstance().level42_decay3_alpha = true;
			decay3.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		} else if (waterCannons.isTouched() && decay4.getRectangle().contains(waterCannons.getPoint()) && waterCannons.canJet()
				&& decay4.decay.getActions().size == 0 && decay4.decay.getColor().a != 0) {
			waterCannons.jet();
			
			if (fear_value < 3) {
				state = 1;
			}
			if (!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			
			Data.getInstance().level42_decay4_alpha = true;
			decay4.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		}
		
		// A cavity can be filled only after its decay layer is fully washed (alpha ≤ 0) and while
		// its cavities layer is still visible. The first matching decay in order 1 to 4 is filled,
		// and its _visible flag is saved at once.
		if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			
			decay1.beFill();
			Data.getInstance().level42_decay1_visible = true;
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			
			decay2.beFill();
			Data.getInstance().level42_decay2_visible = true;
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			
			decay3.beFill();
			Data.getInstance().level42_decay3_visible = true;
		} else if (fillings.isTouched && decay4.decay.getColor().a <= 0 && decay4.getRectangle().overlaps(fillings.getRectangle())
				&& decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			
			decay4.beFill();
			Data.getInstance().level42_decay4_visible = true;
		}
		
		// The glass reacts only while the magnet's reaction area overlaps the glass and the magnet
		// is to the right of wound 1. The shake moves −0.5, +1, −0.5 over 0.2 s, a net 0, so the
		// glass jiggles in place. It starts only when the glass has no actions, so shakes are not
		// stacked.
		if (glassWound1.glass.isVisible() && magnet.getReactionRectangle().overlaps(glassWound1.getGlassPolygon().getBoundingRectangle())
				&& magnet.getX() > glassWound1.getX()) {
			if (magnet.isTouched()) {
				if (glassWound1.glass.getActions().size == 0) {
					if (fear_value < 3) {
						state = 1;
					}
					if (!isUseGlasstweezers) {
						fear_value += 1;
						isUseGlasstweezers = true;
					}
					glassWound1.glass.addAction(forever(sequence(moveBy(-0.5f, 0, 0.05f), moveBy(1, 0, 0.1f), moveBy(-0.5f, 0, 0.05f))));
				}
			}
		} else {
			// Away from the magnet, the shake is cleared and the face returns to state 0 every
			// frame, unless the glass is already flying out.
			if (!glass1CanFly) {
				glassWound1.glass.clearActions();
				state = 0;
			}
		}
		// Pull-out: the glass moves (34.8, 9.3) toward the magnet in 0.5 s, its cover is hidden,
		// then it falls 100 while fading over 0.5 s, is hidden and resets state. The Data flag is
		// saved when the pull starts.
		if (glassWound1.glass.isVisible() && magnet.getEffectRectangle().overlaps(glassWound1.getGlassPolygon().getBoundingRectangle())
				&& magnet.isTouched() && magnet.getX() > glassWound1.getX() && !glass1CanFly) {
			glass1CanFly = true;
			Data.getInstance().level42_glass1 = true;
			glassWound1.glass.clearActions();
			glassWound1.glass.addAction(sequence(moveBy(34.8f, 9.3f, 0.5f, Interpolation.pow3In), run(new Runnable() {
				public void run() {
					wound_cover1.setVisible(false);
				}
			}), parallel(fadeOut(0.5f, Interpolation.pow3In), moveBy(0, -100, 0.5f, Interpolation.pow3In)), visible(false), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		}
		
		// Mirrors wound 1's magnet test, but the magnet must be to the left of wound 2.
		if (glassWound2.glass.isVisible() && magnet.getReactionRectangle().overlaps(glassWound2.getGlassPolygon().getBoundingRectangle())
				&& magnet.getX() < glassWound2.getX()) {
			if (magnet.isTouched()) {
				if (glassWound2.glass.getActions().size == 0) {
					if (fear_value < 3) {
						state = 1;
					}
					if (!isUseGlasstweezers) {
						fear_value += 1;
						isUseGlasstweezers = true;
					}
					glassWound2.glass.addAction(forever(sequence(moveBy(-0.5f, 0, 0.05f), moveBy(1, 0, 0.1f), moveBy(-0.5f, 0, 0.05f))));
				}
			}
		} else {
			if (!glass2CanFly) {
				glassWound2.glass.clearActions();
				state = 0;
			}
		}
		if (glassWound2.glass.isVisible() && magnet.getEffectRectangle().overlaps(glassWound2.getGlassPolygon().getBoundingRectangle())
				&& magnet.isTouched() && magnet.getX() < glassWound2.getX() && !glass2CanFly) {
			glass2CanFly = true;
			Data.getInstance().level42_glass2 = true;
			glassWound2.glass.clearActions();
			// Wound 2's glass is pulled (−25.5, −25.5) before it drops and fades like wound 1's.
			glassWound2.glass.addAction(sequence(moveBy(-25.5f, -25.5f, 0.5f, Interpolation.pow3In), run(new Runnable() {
				public void run() {
					wound_cover2.setVisible(false);
				}
			}), parallel(fadeOut(0.5f, Interpolation.pow3In), moveBy(0, -100, 0.5f, Interpolation.pow3In)), visible(false), run(new Runnable() {
				public void run() {
					state = 0;
				}
			})));
		}
		
		// The tip point is 32 right and 27 above the endoscope's corner in second-drawer
		// coordinates. These match stage coordinates while that drawer sits at (0, 0), the only
		// time it is on screen.
		endoscopePoint.set(endoscope.getX() + 32, endoscope.getY() + 27);
		// The throat hit needs a finger still down and an unfinished endoscope part. state and
		// fear_value go to Data first, so init can restore them when this screen is shown again.
		if (Gdx.input.isTouched() && throatCircle.contains(endoscopePoint) && !Data.getInstance().level42_endoscopIsComplete) {
			if (level42EndoscopeScreen == null) {
				level42EndoscopeScreen = new Level42EndoscopeScreen(mainGame, batch, assets);
			}
			Data.getInstance().level42_state = state;
			Data.getInstance().level42_fear_value = fear_value;
			mainGame.setScreen(level42EndoscopeScreen);
		}
	}
	
	/**
	 * Sets a lower bound on the endoscope's x each frame. For a 100-wide image any x below 380 is
	 * raised to 380, so from there it can only be dragged up, down or further right.
	 */
	public void endoscopeUpdate() {
		if (endoscope.getX() <= 480 - endoscope.getWidth()) {
			endoscope.setX(480 - endoscope.getWidth());
		}
	}
	
	/**
	 * Picks the face each frame from state, drawn at (122, 472). In state 0 the face follows fear:
	 * below 2, below 3, otherwise the tearful face with spinning eyes. For example, fear 1 shows
	 * pass6state0_0, and after two tool uses (fear 3) it shows pass6state2. Once shown, the eyes
	 * stay visible.
	 */
	public void chooseExpression() {
		switch (state) {
			case 0:
				if (fear_value < 2) {
					expressionAct.setExpression(expressionManager.pass6state0_0, 122, 472);
				} else if (fear_value < 3) {
					expressionAct.setExpression(expressionManager.pass6state0_1, 122, 472);
				} else {
					expressionAct.setExpression(expressionManager.pass6state2, 122, 472);
					leftEye.setVisible(true);
					rightEye.setVisible(true);
				}
				break;
			case 1:
				expressionAct.setExpression(expressionManager.pass6state1, 122, 472);
				break;
			case 2:
				expressionAct.setExpression(expressionManager.pass6state2, 122, 472);
				leftEye.setVisible(true);
				rightEye.setVisible(true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Auto-hides the open cue board after 6 seconds once no slide is running, then awards each
	 * goal the first frame its condition holds. A goal's visible tick also marks it as awarded, so
	 * each goal reveals its image, wobbles the board (+5°, −10°, +5° over 0.4 s) and shows "great"
	 * once per show().
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		
		// Goal 0: every decay layer washed to alpha 0.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0
				&& decay4.decay.getColor().a <= 0) {
			if (!cue_tick[0].isVisible()) {
				cue_mark[0].setVisible(false);
				cue_image[0].setVisible(true);
				cue_tick[0].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		
		// Goal 1: all four decay widgets hidden.
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {
			if (!cue_tick[1].isVisible()) {
				cue_mark[1].setVisible(false);
				cue_image[1].setVisible(true);
				cue_tick[1].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		// Goal 2: both glasses removed, with isClamp still true.
		if (!glassWound1.glass.isVisible() && !glassWound2.glass.isVisible() && isClamp) {
			if (!cue_tick[2].isVisible()) {
				cue_mark[2].setVisible(false);
				cue_image[2].setVisible(true);
				cue_tick[2].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		// Goal 3: both glass wounds hidden.
		if (!glassWound1.isVisible() && !glassWound2.isVisible()) {
			if (!cue_tick[3].isVisible()) {
				cue_mark[3].setVisible(false);
				cue_image[3].setVisible(true);
				cue_tick[3].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		if (!bloodstain1.isVisible() && !bloodstain2.isVisible() && !bloodstain3.isVisible()) {
			if (!cue_tick[4].isVisible()) {
				cue_mark[4].setVisible(false);
				cue_image[4].setVisible(true);
				cue_tick[4].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		// Goal 5 depends only on the endoscope flag in Data, set outside this screen.
		if (Data.getInstance().level42_endoscopIsComplete) {
			if (!cue_tick[5].isVisible()) {
				cue_mark[5].setVisible(false);
				cue_image[5].setVisible(true);
				cue_tick[5].setVisible(true);
				
				cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		// The five goals other than the endoscope turn off the clear button through clearDisable.
		// The touchable check makes that call happen once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible()
				&& cue_tick[3].isVisible() && cue_tick[4].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}
	
	/**
	 * Removes one group of items per call, in order: remaining decays, then the glass wounds once
	 * no decay is visible, then bloodstains once both wounds are hidden. For example, with decay2
	 * and wound 1 left, one call flashes away only decay2 and a second call removes wound 1. Each
	 * removal hides the actors and sets the same Data flags as doing the task by hand.
	 */
	@Override
	public void removeDisease() {
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {
			if (!glassWound1.isVisible() && !glassWound2.isVisible()) {
				if (bloodstain1.isVisible() || bloodstain2.isVisible() || bloodstain3.isVisible()) {
					if (bloodstain1.isVisible()) {
						RemoveFlash(bloodstain1.getX() + bloodstain1.getWidth() / 2,
								bloodstain1.getY() + bloodstain1.getHeight() / 2, new Runnable() {
									public void run() {
										bloodstain1.setVisible(false);
										Data.getInstance().level42_bloodstain1 = true;
									}
								});
					}
					if (bloodstain2.isVisible()) {
						RemoveFlash(bloodstain2.getX() + bloodstain2.getWidth() / 2,
								bloodstain2.getY() + bloodstain2.getHeight() / 2, new Runnable() {
									public void run() {
										bloodstain2.setVisible(false);
										Data.getInstance().level42_bloodstain2 = true;
									}
								});
					}
					if (bloodstain3.isVisible()) {
						RemoveFlash(bloodstain3.getX() + bloodstain3.getWidth() / 2,
								bloodstain3.getY() + bloodstain3.getHeight() / 2, new Runnable() {
									public void run() {
										bloodstain3.setVisible(false);
										Data.getInstance().level42_bloodstain3 = true;
									}
								});
					}
				}
			} else {
				if (glassWound1.isVisible()) {
					// The offsets move the flash onto the rotated glass instead of the widget's
					// centre.
					RemoveFlash(glassWound1.getX() + glassWound1.getWidth() / 2 - 10,
							glassWound1.getY() + glassWound1.getHeight() / 2 + 45 , new Runnable() {
						public void run() {
							glassWound1.glass.setVisible(false);
							wound_cover1.setVisible(false);
							
							glassWound1.setVisible(false);
							
							// All four needle parts and the glass flag are set together so a
							// rebuilt wound comes back finished.
							Data.getInstance().level42_wound1_needleeffect1 = true;
							Data.getInstance().level42_wound1_needleeffect2 = true;
							Data.getInstance().level42_wound1_needleeffect3 = true;
							Data.getInstance().level42_wound1_needleeffect4 = true;
							Data.getInstance().level42_glass1 = true;
						}
					});
				}
				if (glassWound2.isVisible()) {
					RemoveFlash(glassWound2.getX() + glassWound2.getWidth() / 2 + 20,
							glassWound2.getY() + glassWound2.getHeight() / 2 - 40, new Runnable() {
						public void run() {
							glassWound2.glass.setVisible(false);
							wound_cover2.setVisible(false);
							
							glassWound2.setVisible(false);
							
							Data.getInstance().level42_wound2_needleeffect1 = true;
							Data.getInstance().level42_wound2_needleeffect2 = true;
							Data.getInstance().level42_wound2_needleeffect3 = true;
							Data.getInstance().level42_wound2_needleeffect4 = true;
							Data.getInstance().level42_glass2 = true;
						}
					});
				}
			}
		} else {
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					public void run() {
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
						
						Data.getInstance().level42_decay1_alpha = true;
						Data.getInstance().level42_decay1_visible = true;
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][6], new Runnable() {
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
						
						Data.getInstance().level42_decay2_alpha = true;
						Data.getInstance().level42_decay2_visible = true;
					}
				});
			}
			if (decay3.isVisible()) {
				// decay3 uses an offset point on upper tooth 0; the other decays flash at their
				// tooth's stored position.
				RemoveFlash(assets.teethPosition[0][0].x + 15, assets.teethPosition[0][0].y + 20, new Runnable() {
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
						
						Data.getInstance().level42_decay3_alpha = true;
						Data.getInstance().level42_decay3_visible = true;
					}
				});
			}
			if (decay4.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);
						
						Data.getInstance().level42_decay4_alpha = true;
						Data.getInstance().level42_decay4_visible = true;
					}
				});
			}
		}
		// Called after every removal request, whichever group was removed.
		flurryFirstUse(42);
	}
	
	/**
	 * Takes a flash from the pool, adds it to ui_stage and shows it. After 0.2 s it runs the
	 * removal runnable and returns the flash to flashPool. The local float named delay does not
	 * hide the statically imported Actions.delay, because Java keeps variable and method names
	 * apart.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delay = 0.2f;
    	final FlashEffectManager flashManager = flashPool.obtain();
    	ui_stage.addActor(flashManager);
    	flashManager.showFlash(point);
    	flashManager.addAction(sequence(delay(delay), run(runnable), run(new Runnable() {
    		public void run() {
    			flashPool.free(flashManager);
    		}
    	})));
	}
	
	/**
	 * Same as the Vector2 overload, for callers that compute the flash point from an actor's
	 * bounds.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delay = 0.2f;
    	final FlashEffectManager flashManager = flashPool.obtain();
    	ui_stage.addActor(flashManager);
    	flashManager.showFlash(x, y);
    	flashManager.addAction(sequence(delay(delay), run(runnable), run(new Runnable() {
    		public void run() {
    			flashPool.free(flashManager);
    		}
    	})));
	}
	
	/**
	 * Polled each frame. When all nine items are hidden and the endoscope part is done, it
	 * finishes the level once. Stage actions wait 1 s, then drop both drawers to y = −250, slide
	 * the pause button and cue board off screen and call fadeOutClear.
	 */
	void gameOver() {
		if (!bloodstain1.isVisible() && !bloodstain2.isVisible() && !bloodstain3.isVisible()
				&& !glassWound1.isVisible() && !glassWound2.isVisible() && !decay1.isVisible()
				&& !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {
			if (Data.getInstance().level42_endoscopIsComplete && !gameIsFinish) {
				gameIsFinish = true;
				stage.addAction(sequence(delay(1), run(new Runnable() {
					public void run() {
						propsBoard.addAction(sequence(
								moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
									public void run() {
										// Runs when the first drawer's drop ends: music stops, the
										// settlement sound plays and the photo is taken, then the
										// white flash fades in over 0.3 s.
										AudioManager.getInstance().stopMusic();
										AudioManager.getInstance().play(assets.sound_pass_settlement);
										photoSpine.takePhoto();
										flashCover.addAction(sequence(visible(true), fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
											public void run() {
												frame.setVisible(true);
												// At full flash the frame appears and the world
												// stage stops acting. ui_stage still acts, so the
												// flash fade, the 0.5 s wait and the done button's
												// slide keep running.
												gameIsPause = true;
												flashSpine.showFlash();
											}
										}), fadeOut(0.5f), visible(false), delay(0.5f), Actions.run(new Runnable() {
											public void run() {
												// Raises the button 64 density-scaled screen pixels
												// above a 20-unit margin, converted to the 800-high
												// stage. With density 2 and a 1600-pixel screen: 20
												// + 64 × 2 × 800 / 1600 = 84.
												done.addAction(moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
												done.addAction(after(Actions.run(new Runnable() {
													public void run() {
														done.setTouchable(Touchable.enabled);
														if (!Data.getInstance().isAdFree()) {
															Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
															// Message 9 is sent as well when getInterrupt() is 2
															// or more, and only for players without ad removal.
															if (Data.getInstance().getInterrupt() >= 2) {
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
													        }
														}
													}
												})));
											}
										})));
									}
								})));
						propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
						pauseButton.addAction(moveTo(0 - pauseButton.getWidth(),
								pauseButton.getY(), 0.5f, Interpolation.pow2In));
						cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
						
						fadeOutClear();
					}
				})));
				// The level is recorded as passed as soon as the finish starts, before the
				// animation plays.
				Data.getInstance().getPrefs().putBoolean("pass42", true);
				Data.getInstance().getPrefs().flush();
				
				// Ends any drag in progress and blocks new tool touches, since every tool's
				// touchDown refuses while isUsingProp is true.
				stage.cancelTouchFocus();
				isUsingProp = true;
    			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_42", false)) {
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("level2", "level2_42");
    				FlurryAgent.logEvent("level", map);
    				Data.getInstance().getFlurryPrefs().putBoolean("level2_42", true);
    				Data.getInstance().getFlurryPrefs().flush();
    			}

    			// Unlike the once-per-install "level2" event, "relevel2" is logged on every
    			// finish.
    			Map<String, String> map = new HashMap<String, String>();
    			map.put("relevel2", "relevel2_42");
                FlurryAgent.logEvent("relevel", map);
			}
		}
	}
}
