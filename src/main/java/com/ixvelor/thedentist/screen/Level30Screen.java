/*
 * Runs a timed dental level on two scene2d stages. The player drags tools from two sliding prop
 * boards onto the character: the dianZuan and fillings work on four decays, the glasstweezers pull
 * glass from two wounds, the needle works the wounds, a tissue wipes three bloodstains, and the
 * endoscope is steered into the throat. Progress is written to the Data singleton as it happens.
 * When the endoscope hands control to Level30EndoscopeScreen and the player comes back, show()
 * rebuilds every actor and init() restores state, fear and time from those saved flags. Each
 * unpaused frame runs checkCollision, endoscopeUpdate, cueBoardUpdate and gameOver, which share
 * the state, fear_value and use flags that chooseExpression turns into a face.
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Most fields are actors that every show() creates again. The plain values further down are the
 * live game state, which init() resets or reloads from Data.
 */
public class Level30Screen extends TimingScreen {
	Image leftEye;
	Image rightEye;
	Circle throatCircle;
	
	GlassWound glassWound1;
	GlassWound glassWound2;
	Image wound_cover1;
	Image wound_cover2;
	Image goat;

	Image frame;
	ShowGreat great;
	Image[][] teeth;
	Decay decay1;
	Decay decay2;
	Decay decay3;
	Decay decay4;

	Image endoscope;
	Image bloodstain1;
	Image bloodstain2;
	Image bloodstain3;
	Rectangle bloodstain1Rectangle ;
	Rectangle bloodstain2Rectangle ;
	Rectangle bloodstain3Rectangle ;
	
	Image background;

	Image flashCover;
	NewButton done;
	
	Group propsBoard;
	Group propsBoard2;

	Image board;
	Image board2;
	NewButton left_board;
	NewButton right_board;
	
	/**
	 * Divisor used to space the tools across a board. With 5, 960/(5+1) is 160, 1440/6 is 240,
	 * 1920/6 is 320 and 2400/6 is 400. These are the x centres of the needle or scalpel, the
	 * tissue box, the glasstweezers and the hammer. Integer division keeps them whole.
	 */
	int propsNum = 5;
	Scalpel scalpel;
	DianZuan dianZuan;
	Fillings fillings;
	Glasstweezers glasstweezers;
	Hammer hammer;
	Needle needle;
	TissueBox tissueBox;

	GameStage stage;

	/**
	 * Created on the first endoscope hit and reused for later visits.
	 */
	Level30EndoscopeScreen level30EndoscopeScreen;
	
	Image pauseBoard;
	Image pauseTitle;
	Image pause_black_cover;
	NewButton replayButton;
	NewButton continueButton;
	NewButton quitButton;
	NewButton pauseButton;
	boolean gameIsPause;
	Group pauseGroup;
	
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	

	/**
	 * Selects the face in chooseExpression. 0 is resting, with the face chosen by fear_value. 1 is
	 * set while a tool works and fear is below 3. 2 is set while the needle works on a wound. init
	 * reloads it from Data, so it survives the trip to the endoscope screen.
	 */
	int state = 0;
	/**
	 * Starts from the saved value and rises by one on the first use of each of the dianZuan,
	 * needle and glasstweezers. init resets those use flags, so one showing adds at most 3. At 3
	 * or more, the resting face switches to the spinning-eyes one.
	 */
	float fear_value = 1;
	/**
	 * Grab point in the dragged actor's own coordinates. Every tool's touchDown overwrites it, and
	 * the same tool's touchDragged reads it back.
	 */
	float touchX;
	float touchY;
	
	/**
	 * Horizontal scrubbing added up by the tissue over each bloodstain. A stain clears once its
	 * total passes three times its width. Only init sets these back to 0.
	 */
	float panDistance1 = 0 ;
	float panDistance2 = 0 ;
	float panDistance3 = 0 ;
	/**
	 * False while one stain is fading out. This stops the pan handler from adding distance or
	 * starting a fade on any stain until that fade's callback sets it back to true.
	 */
	boolean bloodstainIsCleaning = true;
	
	/**
	 * While true, the glasstweezers may grip a glass. It goes false when a glass is picked up and
	 * turns true again only at the end of the pull animation.
	 */
	boolean isClamp = true;
	/**
	 * One-shot gate for the fling that starts the pull. It is set when a glass is gripped and
	 * cleared as soon as a qualifying fling arrives.
	 */
	boolean isCanPull = false;
	/**
	 * Kept in a field so checkCollision can drop it as touch focus when a glass is gripped and add
	 * it back after the pull replaces all listeners.
	 */
	InputListener glasstweezersListener;
	
	/**
	 * Each is set once per showing, so fear_value rises only on the first use of that tool.
	 */
	boolean isUseGlasstweezers = false;
	boolean isUseNeedle = false;
	boolean isUseDianZuan = false;
	
	/**
	 * Supplies flash actors to removeDisease. Each RemoveFlash takes one from the pool and frees
	 * it after its callback has run.
	 */
	Pool<FlashEffectManager> flashPool;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * Seconds the cue board has stayed fully open (x of 0 or more). cueBoardUpdate slides it back
	 * after 6.
	 */
	float cueShowTime ;
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_mark;

	/**
	 * Reused every frame for the endoscope tip, so checkCollision does not allocate.
	 */
	Vector2 endoscopePoint;

	public Level30Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets the per-showing flags and reloads state and fear from Data. It must run after show
	 * has loaded the atlases, because ExpressionManager is built from assets.pass30atlas.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass30atlas, 6);
		// The game counts as already started once the endoscope step is complete, which is the
		// case on return from Level30EndoscopeScreen. In that case show skips GameStart and the
		// per-frame checks run straight away.
		if (Data.getInstance().level30_endoscopIsComplete == false) {
			gameIsStart = false;
		} else {
			gameIsStart = true;
		}
		gameIsPause = false;
		gameIsFinish = false;

		state = Data.getInstance().level30_state;
		
		fear_value = Data.getInstance().level30_fear_value;

		isUsingProp = false;

		panDistance1 = 0 ;
		panDistance2 = 0 ;
		panDistance3 = 0 ;
		
		isUseGlasstweezers = false;
		isUseNeedle = false;
		isUseDianZuan = false;

		bloodstainIsCleaning = true;
		isClamp = true;
		isCanPull = false;

		cueShowTime = 0;
		
		// A new pool on each init, so flashes freed during an earlier showing are not reused.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// While paused, the game stage does not act and the countdown stops. Both stages still
		// draw, and ui_stage keeps acting, so the pause menu and the settlement animation keep
		// moving.
		if (!gameIsPause) {
			chooseExpression();
			
			// The gameplay checks run only after the start sequence. checkCollision may switch to
			// the endoscope screen partway through a frame, and gameOver starts the settlement
			// only once.
			if (gameIsStart) {
				checkCollision();
				endoscopeUpdate();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();
			countDown(delta);
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// The back key sets isCanSetScreen, and the screen change happens here, after the frame
		// has been drawn, not inside the listener. This level's atlases are unloaded first. When
		// pTypeIsLow is set the game goes through loadingResoureScreen with state 49; otherwise it
		// goes straight to selectTimingScreen.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass30atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen
						.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass30atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {

		// Loads the low or normal variant of both atlases synchronously. Each update() call moves
		// loading forward, and the empty loop spins until it reports done, blocking this thread.
		// An atlas that is still loaded is skipped, and its field keeps the reference assigned
		// when it was first loaded.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass30atlas_low.atlas")) {
				assets.manager.load("data/pass30atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass30atlas = assets.manager.get(
						"data/pass30atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {
				assets.manager.load("data/bg5atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas",
						TextureAtlas.class);
			}
		}else {
			if (!assets.manager.isLoaded("data/pass30atlas.atlas")) {
				assets.manager.load("data/pass30atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass30atlas = assets.manager.get(
						"data/pass30atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas",
						TextureAtlas.class);
			}
		}

		init();

		// Game actors go on this 480x800 stage. ui_stage, created below, holds the pause, flash
		// and settlement actors and is drawn after it, on top.
		stage = new GameStage(480, 800, false, batch);

		// The back key is handled in priority order: the platform view, an open prompt, the open
		// store, pause or quit during play, then leaving after the level has ended. Only the first
		// case that matches runs.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					// While the platform's full-screen-small view is showing, back only sends
					// message 16 to the platform handler and does nothing else.
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup
								.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup
								.addAction(sequence(
										parallel(fadeOut(0.2f),
												scaleTo(0, 0, 0.2f),
												moveTo(240, 400, 0.2f)),
										visible(false)));
						black_cover.addAction(sequence(alpha(0, 0.2f),
								visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						// Back pressed while already paused quits the level. Data.initLevel30
						// clears the saved progress, and render performs the screen change.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(
									assets.sound_button_long);

							Data.getInstance().initLevel30();
							isCanSetScreen = true;
							// The stored level3_30 flag makes this analytics event fire only while
							// that flag is still false in the prefs.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_30", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_30");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_30", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(
									assets.sound_button_short);
							// Message 5 is sent only when the player is not ad-free. The pause and
							// continue controls below follow the same pattern.
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(
										MainActivity.getInstance())
										.sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					} else if (gameIsFinish) {
						// After the level ends, back leaves only once the done button or the
						// failed back button has been enabled. This stops back from cutting into
						// the settlement animation.
						if (done.getTouchable() == Touchable.enabled
								|| failed_backButton.getTouchable() == Touchable.enabled) {
							AudioManager.getInstance().play(
									assets.sound_button_long);
							Data.getInstance().initLevel30();
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);

		// Both stages take input through one multiplexer, installed as the input processor; this
		// replaces the previous screen's processor.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,
				stage);
		Gdx.input.setInputProcessor(multiplexer);

		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);

		goat = new Image(assets.pass30atlas.findRegion("goat"));
		goat.setPosition(9, 0);
		stage.addActor(goat);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Both eyes use the same region and spin forever, -360 degrees every 3 seconds, about
		// their centres. They start hidden. chooseExpression shows them, and nothing in this class
		// hides them again.
		leftEye = new Image(assets.pass30atlas.findRegion("lefteye"));
		leftEye.setPosition(185, 596);
		leftEye.setOrigin(leftEye.getWidth()/2, leftEye.getHeight()/2);
		leftEye.addAction(forever(rotateBy(-360, 3)));
		leftEye.setVisible(false);
		stage.addActor(leftEye);
		rightEye = new Image(assets.pass30atlas.findRegion("lefteye"));
		rightEye.setPosition(280, 596);
		rightEye.setOrigin(rightEye.getWidth()/2, rightEye.getHeight()/2);
		rightEye.addAction(forever(rotateBy(-360, 3)));
		rightEye.setVisible(false);
		stage.addActor(rightEye);
		
		// Throat target for the endoscope tip: centre (240, 364), radius 22, in game-stage
		// coordinates.
		throatCircle = new Circle(240, 364, 22);

		// Each of the four toothup regions is used four times. For i = 0: teeth[0][0] is drawn as
		// is, teeth[0][7] mirrored left to right, teeth[1][0] upside down and teeth[1][7] flipped
		// both ways. Each flip is applied to a new TextureRegion copy, so the atlas region stays
		// unflipped for the next use.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass30atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion toothupR = new TextureRegion(
					assets.pass30atlas.findRegion("toothup", i));
			toothupR.flip(true, false);
			teeth[0][7 - i] = new Image(toothupR);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion toothdownR = new TextureRegion(
					assets.pass30atlas.findRegion("toothup", i));
			toothdownR.flip(false, true);
			teeth[1][i] = new Image(toothdownR);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion toothdownR2 = new TextureRegion(
					assets.pass30atlas.findRegion("toothup", i));
			toothdownR2.flip(true, true);
			teeth[1][7 - i] = new Image(toothdownR2);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		
		// Each decay sits at a fixed offset from one tooth's saved position: decay1 on lower tooth
		// 2, decay2 on lower 6, decay3 on upper 0 and decay4 on upper 6. removeDisease flashes at
		// or near these same tooth positions.
		decay1 = new Decay(
				assets.pass30atlas.findRegion("decay0", 0), 
				assets.pass30atlas.findRegion("decay0", 1), 
				assets.pass30atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[1][2].x + 20,
				assets.teethPosition[1][2].y + 25);
		stage.addActor(decay1);
		// In the saved flags, levelN_decay_visible set to true means the decay was filled, so the
		// actor is hidden. _alpha set to true means it was drilled, so the decay layer goes
		// transparent and the drill's tick comes back too.
		if (Data.getInstance().level30_decay1_visible) {
			decay1.setVisible(false);
		}
		if (Data.getInstance().level30_decay1_alpha) {
			decay1.decay.getColor().a = 0;
		}
		
		decay2 = new Decay(
				assets.pass30atlas.findRegion("decay1", 0), 
				assets.pass30atlas.findRegion("decay1", 1), 
				assets.pass30atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][6].x + 17,
				assets.teethPosition[1][6].y + 22);
		stage.addActor(decay2);
		if (Data.getInstance().level30_decay2_visible) {
			decay2.setVisible(false);
		}
		if (Data.getInstance().level30_decay2_alpha) {
			decay2.decay.getColor().a = 0;
		}

		decay3 = new Decay(
				assets.pass30atlas.findRegion("decay1", 0), 
				assets.pass30atlas.findRegion("decay1", 1), 
				assets.pass30atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][0].x + 12,
				assets.teethPosition[0][0].y + 20);
		stage.addActor(decay3);
		if (Data.getInstance().level30_decay3_visible) {
			decay3.setVisible(false);
		}
		if (Data.getInstance().level30_decay3_alpha) {
			decay3.decay.getColor().a = 0;
		}
		decay4 = new Decay(
				assets.pass30atlas.findRegion("decay2", 0), 
				assets.pass30atlas.findRegion("decay2", 1), 
				assets.pass30atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[0][6].x + 17,
				assets.teethPosition[0][6].y + 27);
		stage.addActor(decay4);
		if (Data.getInstance().level30_decay4_visible) {
			decay4.setVisible(false);
		}
		if (Data.getInstance().level30_decay4_alpha) {
			decay4.decay.getColor().a = 0;
		}
		
		// The four saved needle-effect flags are passed in, so a wound rebuilt after the endoscope
		// screen keeps the parts already worked. Its scale of 0.6 and rotation of 30 are copied
		// onto its cover below.
		glassWound1 = new GlassWound(
				assets.pass30atlas, 0, 
				Data.getInstance().level30_wound1_needleeffect1,
				Data.getInstance().level30_wound1_needleeffect2,
				Data.getInstance().level30_wound1_needleeffect3,
				Data.getInstance().level30_wound1_needleeffect4);
		glassWound1.setPosition(167,326);
		glassWound1.setScale(0.6f);
		glassWound1.setRotation(30);
		stage.addActor(glassWound1);
		if (Data.getInstance().level30_glass1) {
			glassWound1.glass.setVisible(false);
		}
		// The cover is moved 40 px left and given origin (40, 0). This puts its scale and rotation
		// pivot on the wound's own x, y, so the cover turns with the wound.
		wound_cover1 = new Image(assets.pass30atlas.findRegion("wound_cover_outside"));
		wound_cover1.setPosition(glassWound1.getX() - 40,glassWound1.getY());
		wound_cover1.setScale(glassWound1.getScaleX());
		wound_cover1.setOrigin(40,0);
		wound_cover1.setRotation(glassWound1.getRotation());
		stage.addActor(wound_cover1);
		if (Data.getInstance().level30_glass1) {
			wound_cover1.setVisible(false);
		}
		
		glassWound2 = new GlassWound(
				assets.pass30atlas, 1, 
				Data.getInstance().level30_wound2_needleeffect1,
				Data.getInstance().level30_wound2_needleeffect2,
				Data.getInstance().level30_wound2_needleeffect3,
				Data.getInstance().level30_wound2_needleeffect4);
		glassWound2.setPosition(307,404);
		glassWound2.setScale(0.7f);
		glassWound2.setRotation(-135);
		stage.addActor(glassWound2);
		if (Data.getInstance().level30_glass2) {
			glassWound2.glass.setVisible(false);
		}
		wound_cover2 = new Image(assets.pass30atlas.findRegion("wound_cover_outside"));
		wound_cover2.setPosition(glassWound2.getX() - 40,glassWound2.getY());
		wound_cover2.setScale(glassWound2.getScaleX());
		wound_cover2.setOrigin(40,0);
		wound_cover2.setRotation(glassWound2.getRotation());
		stage.addActor(wound_cover2);
		
		// The upper teeth are raised above wound_cover2, so that cover draws behind them. decay3
		// and decay4 are raised after each tooth, which leaves them above all eight. The same loop
		// runs again when wound 2's glass is pulled.
		for (int i = 0; i < 8; i++) {
			teeth[0][i].toFront();
			if (decay3.isVisible()) {
				decay3.toFront();
			}
			if (decay4.isVisible()) {
				decay4.toFront();
			}
		}
		if (Data.getInstance().level30_glass2) {
			wound_cover2.setVisible(false);
		}
		
		// Each stain's hit rectangle is a fixed copy of its bounds at creation. It stays where it
		// is if the image later moves.
		bloodstain1 = new Image(assets.pass30atlas.findRegion("bloodstain",0));
		bloodstain1.setPosition(107,241);
		stage.addActor(bloodstain1);
		bloodstain1Rectangle = new Rectangle(bloodstain1.getX(),bloodstain1.getY(),bloodstain1.getWidth(),bloodstain1.getHeight());
		if (Data.getInstance().level30_bloodstain1) {
			bloodstain1.setVisible(false);
		}
		
		bloodstain2 = new Image(assets.pass30atlas.findRegion("bloodstain",1));
		bloodstain2.setPosition(152,193);
		stage.addActor(bloodstain2);
		// This rectangle covers only a 44 px tall band starting 27 px above the stain's bottom
		// edge, not the whole image.
		bloodstain2Rectangle = new Rectangle(bloodstain2.getX(),bloodstain2.getY() + 27,bloodstain2.getWidth(),44);
		if (Data.getInstance().level30_bloodstain2) {
			bloodstain2.setVisible(false);
		}
		
		bloodstain3 = new Image(assets.pass30atlas.findRegion("bloodstain",2));
		bloodstain3.setPosition(315,220);
		stage.addActor(bloodstain3);
		bloodstain3Rectangle = new Rectangle(bloodstain3.getX(),bloodstain3.getY(),bloodstain3.getWidth(),bloodstain3.getHeight());
		if (Data.getInstance().level30_bloodstain3) {
			bloodstain3.setVisible(false);
		}
		
		// Must run before the tools are created, because they are added to propsBoard and
		// propsBoard2, which this call builds.
		initPropsBoard();
		
		// Centred at x 80 on the first board, 10 px below its bottom. The same point is passed to
		// setResetPosition.
		dianZuan = new DianZuan(assets.pass30atlas, assets);
		dianZuan.setPosition(
				80 - dianZuan.staticDianZuan.getRegionWidth() / 2,
				-10);
		dianZuan.setResetPosition(
				80 - dianZuan.staticDianZuan.getRegionWidth() / 2,
				-10);
		// The drag pattern shared by every tool. touchDown stores the grab point in local
		// coordinates. Each touchDragged moves the actor by the finger's offset from that point in
		// the actor's already-moved frame, which keeps the grab point under the finger. Example:
		// grabbed at local (10, 20), the finger moves 6 right, the event reports x 16, the actor
		// moves 6, and the grab point is back at local x 10.
		dianZuan.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning false refuses the touch while isUsingProp is set, that is during a
				// glass pull or after the level has ended or failed. No drag starts then.
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				// The board is raised first and then the tool within it, so the tool draws above
				// the character and above the board's other contents.
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				dianZuan.setState(DianZuanState.Moving);

				// If the cue board is fully open, it slides to x -131, the same closed position
				// its own tap and fling handlers use.
				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float dianzuanX = dianZuan.getX();
				float dianzuanY = dianZuan.getY();

				if(x != touchX) {
					dianzuanX += x - touchX;
				}
				if(y != touchY){
					dianzuanY += y - touchY;
				}
				dianZuan.setPosition(dianzuanX, dianzuanY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the dianZuan sets state back to 0, so the face returns to the resting,
				// fear-based expression.
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		fillings = new Fillings(assets.pass30atlas, assets);
		// Centred at x 240 on the first board.
		fillings.setPosition(240 - fillings.getWidth() / 2, 0);
		fillings.setResetPosition(240 - fillings.getWidth() / 2, 0);
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float fillingsX = fillings.getX();
				float fillingsY = fillings.getY();

				if(x != touchX) {
					fillingsX += x - touchX;
				}
				if(y != touchY){
					fillingsY += y - touchY;
				}
				fillings.setPosition(fillingsX, fillingsY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		glasstweezers = new Glasstweezers(assets.pass30atlas, assets);
		// 1920/6 is 320, so the tweezers are centred at x 320 on the first board, 20 px below its
		// bottom.
		glasstweezers.setPosition(1920 / (propsNum + 1)
				- glasstweezers.getWidth() / 2, -20);
		glasstweezers.setResetPosition(1920 / (propsNum + 1)
				- glasstweezers.getWidth() / 2, -20);
		glasstweezersListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float glasstweezersX = glasstweezers.getX();
				float glasstweezersY = glasstweezers.getY();

				if(x != touchX) {
					glasstweezersX += x - touchX;
				}
				if(y != touchY){
					glasstweezersY += y - touchY;
				}
				glasstweezers.setPosition(glasstweezersX, glasstweezersY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				glasstweezers.isTouched = false;
				glasstweezers.reset();
			}
		};
		// Added from the stored field so checkCollision can later remove this exact listener as
		// touch focus and add it back.
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);

		needle = new Needle(assets.pass30atlas);
		// 960/6 is 160, moved a further 20 px left. The needle lives on the second board.
		needle.setPosition(960 / (propsNum + 1) - needle.getWidth() / 2 -20, 0);
		needle.setResetPosition(960 / (propsNum + 1) - needle.getWidth() / 2 -20, 0);
		needle.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				needle.toFront();
				needle.isTouched = true;

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float needleX = needle.getX();
				float needleY = needle.getY();

				if(x != touchX) {
					needleX += x - touchX;
				}
				if(y != touchY){
					needleY += y - touchY;
				}
				needle.setPosition(needleX, needleY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched = false;
				state = 0;
				needle.reset();
			}
		});
		// Works only on a wound that is still shown, whose glass is already gone, while the needle
		// is held. The four effect polygons are tested in order, and only the first that contains
		// the needle point is worked on. When needlePan returns true, that part's flag is saved to
		// Data.
		needle.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// The first use of the needle raises fear once, and any hit sets state 2.
				if (glassWound1.isVisible() && !glassWound1.glass.isVisible() && needle.isTouched) {
					if (glassWound1.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(1,deltaX,deltaY)) {
							Data.getInstance().level30_wound1_needleeffect1 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(2,deltaX,deltaY)) {
							Data.getInstance().level30_wound1_needleeffect2 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(3,deltaX,deltaY)) {
							Data.getInstance().level30_wound1_needleeffect3 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound1.needlePan(4,deltaX,deltaY)) {
							Data.getInstance().level30_wound1_needleeffect4 = true;
						}
					}
				}else {
					// When wound 1 cannot be worked, state is set to 0. The second wound's block
					// runs after this one and may set state again.
					state = 0;
				}
				
				// Runs after the first wound's block, so any value it writes to state is the one
				// kept. This includes its else branch, which sets 0 when wound 2 cannot be worked.
				if (glassWound2.isVisible() && !glassWound2.glass.isVisible() && needle.isTouched) {
					if (glassWound2.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(1,deltaX,deltaY)) {
							Data.getInstance().level30_wound2_needleeffect1 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(2,deltaX,deltaY)) {
							Data.getInstance().level30_wound2_needleeffect2 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(3,deltaX,deltaY)) {
							Data.getInstance().level30_wound2_needleeffect3 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)) {
						state = 2;
						if (!isUseNeedle) {
							fear_value++;
							isUseNeedle = true;
						}
						if (glassWound2.needlePan(4,deltaX,deltaY)) {
							Data.getInstance().level30_wound2_needleeffect4 = true;
						}
					}
				}else {
					state = 0;
				}
			}
		});
		propsBoard2.addActor(needle);
		
		tissueBox = new TissueBox(assets.pass30atlas);
		// 1440/6 is 240, so the tissue box is centred at x 240 on the second board, 10 px up.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				// Moves the tissue so its centre sits on the finger: the box position plus the
				// local touch point minus half the tissue's size. It then shows the tissue.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2,
						tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);
				
				propsBoard2.toFront();
				tissueBox.toFront();

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// A moveBy with no duration is applied on the next act. It shifts the tissue by
				// the finger's offset from the tissue's centre, so the tissue follows the finger.
				tissueBox.addAction(moveBy(x - tissueBox.tissue.getWidth() / 2, 
						y - tissueBox.tissue.getHeight() / 2));
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Slides to (480, 154) in board coordinates over 0.2 s. after() waits for the
				// actor's other actions to end before calling reset.
				tissueBox.addAction(moveTo(480, 154, 0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Scrubbing counts only horizontal motion, and each event adds at most the stain's width.
		// Example: a 60 px wide stain needs more than 180 px in total, and a single 100 px jump
		// adds only 60. The alpha > 0 check stops a stain that is fading or already faded from
		// counting again.
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (bloodstain1Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain1.getColor().a >0 && 
						bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain1.getWidth()) {
						panDistance1 += bloodstain1.getWidth();
					}else {
						panDistance1 += Math.abs(deltaX);
					}
					
					// Passing the threshold starts a 0.5 s fade. The callback then hides the
					// stain, saves it, and lets the other stains be cleaned again.
					if (panDistance1 > bloodstain1.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain1.addAction(alpha(0,0.5f));
						bloodstain1.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level30_bloodstain1 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain2Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain2.getColor().a > 0 && 
						bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain2.getWidth()) {
						panDistance2 += bloodstain2.getWidth();
					}else {
						panDistance2 += Math.abs(deltaX);
					}
					
					if (panDistance2 > bloodstain2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain2.addAction(alpha(0,0.5f));
						bloodstain2.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level30_bloodstain2 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain3Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain3.getColor().a > 0 && 
						bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain3.getWidth()) {
						panDistance3 += bloodstain3.getWidth();
					}else {
						panDistance3 += Math.abs(deltaX);
					}
					
					if (panDistance3 > bloodstain3.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain3.addAction(alpha(0,0.5f));
						bloodstain3.addAction(after(run(new Runnable() {
							@Override
							public void run() {
								bloodstain3.setVisible(false);
								Data.getInstance().level30_bloodstain3 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);
		
		endoscope = new Image(assets.pass30atlas.findRegion("endoscope"));
		// Starts at x 320 on the second board. Release slides it back there in 0.2 s, without a
		// reset call.
		endoscope.setPosition(240 + 80,0);
		endoscope.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				propsBoard2.toFront();
				endoscope.toFront();
				touchX = x;
				touchY = y;

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float endoscopeX = endoscope.getX();
				float endoscopeY = endoscope.getY();
				
				if(x != touchX) {
					endoscopeX += x - touchX;
				}
				if(y != touchY){
					endoscopeY += y - touchY;
				}
				endoscope.setPosition(endoscopeX, endoscopeY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The return slide is relative to the second board. The game-stage position
				// therefore depends on where that board currently sits.
				endoscope.addAction(moveTo(240 + 80, 0, 0.2f));
			}
		});
		propsBoard2.addActor(endoscope);
		
		endoscopePoint = new Vector2();

		scalpel = new Scalpel(assets.pass30atlas);
		// 960/6 is 160, so the scalpel is centred at x 160 on the first board, 10 px below its
		// bottom.
		scalpel.setPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2,
				-10);
		scalpel.setResetPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2,
				-10);
		scalpel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				scalpel.toFront();

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {

				float scalpelX = scalpel.getX();
				float scalpelY = scalpel.getY();
				
				if(x != touchX) {
					scalpelX += x - touchX;
				}
				if(y != touchY){
					scalpelY += y - touchY;
				}
				scalpel.setPosition(scalpelX, scalpelY);
				
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);

		hammer = new Hammer(assets.pass30atlas);
		// 2400/6 is 400, so the hammer is centred at x 400 on the first board.
		hammer.setPosition(2400 / (propsNum + 1) - hammer.getWidth() / 2, 0);
		hammer.setResetPosition(2400 / (propsNum + 1) - hammer.getWidth() / 2, 0);
		hammer.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				hammer.setTouchState(true);
				hammer.toFront();
				hammer.move();

				if(cueGroup.getX()>= 0){
					cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float hammerX = hammer.getX();
				float hammerY = hammer.getY();
				
				if(x != touchX) {
					hammerX += x - touchX;
				}
				if(y != touchY){
					hammerY += y - touchY;
				}
				hammer.setPosition(hammerX, hammerY);
				
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				hammer.setTouchState(false);
				hammer.reset();
			}
		});
		propsBoard.addActor(hammer);
		
		cueGroup = new Group();
		// Taps are ignored while the board is still sliding. A board at x -50 or less counts as
		// closed. A tap opens it to x 0 and restarts the 6 s auto-hide timer, or closes it to x
		// -131.
		cueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,800 - 70 - cue_board.getHeight(),0.3f));
					}else {
						cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// A fling counts only in the direction of travel: rightward to open a closed
				// board, leftward to close an open one.
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0 ) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,800 - 70 - cue_board.getHeight(),0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// On a fresh start the board sits fully off screen so GameStart can slide it in. On return
		// from the endoscope it starts at x -131, because GameStart is not called then.
		if (!Data.getInstance().level30_endoscopIsComplete) {
			cueGroup.setPosition(0 - cue_board.getWidth(),800 - 70 - cue_board.getHeight());
		}else {
			cueGroup.setPosition(0 - 131,800 - 70 - cue_board.getHeight());
		}
		cueGroup.setOrigin(cue_board.getWidth() / 2,cue_board.getHeight() / 2);
		
		// Six slots in two columns 58 px apart and three rows 45 px apart, counted down from the
		// board's top. Slot i goes in column i % 2 and row i / 2. Example: slot 3 lands at x 103,
		// 100 px below the top. The indices match cue_image: dianZuan, fillings, glasstweezers,
		// needle, tissuebox, endoscope.
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45 + (i % 2) * 58, 
					cue_board.getHeight() - 55  - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58, 
					cue_board.getHeight() - 55  - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark = new Image[6];
		
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass30atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass30atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass30atlas.findRegion("cue_glasstweezers"));
		cue_image[3] = new Image(assets.pass30atlas.findRegion("cue_needle"));
		cue_image[4] = new Image(assets.pass30atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass30atlas.findRegion("cue_endoscope"));
		
		// Each slot shows a question mark, with its tool picture hidden at the same spot.
		// cueBoardUpdate swaps them when the task is done.
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10 + (i % 2) * 58, 
					cue_board.getHeight() - 60  - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10 + (i % 2) * 58, 
					cue_board.getHeight() - 60  - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// On a fresh start, timing is set up for GameStart to begin. On return, the time saved
		// before entering the endoscope screen is restored and the end variants of the timing and
		// clear setup are used.
		initTotalTime(90);
		if (!Data.getInstance().level30_endoscopIsComplete) {
			initTiming();
		}else {
			setLeftTime(Data.getInstance().level30_left_time);
			initEndTiming();
		}
		
		
		if (!Data.getInstance().level30_endoscopIsComplete) {
			initClear();
		}else {
			initEndClear();
		}

		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Off screen at x -90 on a fresh start, and GameStart slides it to x 10. On return it is
		// placed there directly.
		if (!Data.getInstance().level30_endoscopIsComplete) {
			pauseButton.setPosition(0 - 90, 800 - pauseButton.getHeight() - 10);
		}else {
			pauseButton.setPosition(0 + 10, 800 - pauseButton.getHeight() - 10);
		}
		pauseButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level has ended.
				if (!gameIsFinish) {
					AudioManager.getInstance().play(
							assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);

					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);

		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so the game underneath cannot be touched while paused
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// 20 px borders around a 400 x 160 middle make a 440 x 200 panel. The title is placed so
		// it straddles the panel's top edge.
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		ninePatch.setMiddleWidth(400);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, 
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Quits from the pause menu. It clears saved progress, unloads this level's
				// atlases and changes screen straight away. The first-time analytics flag is
				// written afterwards, within the same call.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(
						assets.sound_button_long);

				Data.getInstance().initLevel30();
				
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen
							.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}

				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_30", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_30");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_30", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2
				- replayButton.getWidth() / 2, 40);
		replayButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Replay costs energy. On success, progress is reset and this same screen is set
				// again, so hide and then show rebuild it. Without energy a prompt is shown
				// instead and prompt_state is set to 1.
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(6);

					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					Data.getInstance().initLevel30();
					mainGame.setScreen(mainGame.level30Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 30, 40);
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Closes the pause menu and resumes the game. Message 6 is sent here, as it is on
				// replay.
				AudioManager.getInstance().play(
						assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);

				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		// Full-screen white cover, kept hidden at alpha 0 until gameOver fades it in.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Placed 100 px below the screen and kept disabled until the settlement sequence slides it
		// up and enables it.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				// Leaves the finished level with the same cleanup and route as the quit button.
				AudioManager.getInstance().play(
						assets.sound_button_long);

				Data.getInstance().initLevel30();

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen
							.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);

		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		super.show();
		
		// Only a fresh visit plays the start sequence and logs the relevel event. A return from
		// the endoscope screen skips both.
		if (!Data.getInstance().level30_endoscopIsComplete) {
			GameStart();
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel1", "relevel1_30");
			FlurryAgent.logEvent("relevel", map);
		}
		
		// Logged only while the stored level1_30 flag is still false.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_30", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_30");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_30", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

	}

	/**
	 * Clears the game stage's actors. show builds everything again on the next visit, including
	 * the return from the endoscope screen.
	 */
	@Override
	public void hide() {
		super.hide();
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
		super.dispose();
		if (stage != null)
			stage.dispose();
	}

	/**
	 * Slides the pause button, cue board and first prop board in over 0.5 s. The timer starts only
	 * after the pause button's move has finished, because after() waits for that action.
	 */
	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(moveTo(0 + 10 , pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				startTiming();
			}
		})));
		
		cueGroup.addAction(moveTo(0,cueGroup.getY(),0.5f,Interpolation.pow2Out));
		
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		
		moveInTimingGroup();
		fadeInClear();
	}

	/**
	 * Builds two boards one screen width apart. propsBoard starts at x 0, or 250 px below the
	 * screen on a fresh start for GameStart to raise; propsBoard2 starts at x 480. Every flip
	 * moves both boards by -500, +30, -10 or the mirror of that: a net 480 with a small overshoot,
	 * so they always stay one screen apart.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		if (!Data.getInstance().level30_endoscopIsComplete) {
			propsBoard.setPosition(0, -250);
		}else {
			propsBoard.setPosition(0, 0);
		}
		propsBoard.addListener(new ActorGestureListener() {
			// Set by fling and acted on in touchUp. A fling by itself never moves the boards.
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Counts only a fast, mostly horizontal swipe: at least 500 px/s across and at
				// most 250 px/s up or down, with no prop in use and no board animation running. A
				// left swipe counts only while this board is on screen, at x -200 or more.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250) {
					if (!isUsingProp && propsBoard.getActions().size == 0) {
						if (velocityX < 0 && propsBoard.getX() >= -200) {
							isFling = true;
						}
					}

				}
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling) {
					// Only a release at y 154 or lower in board coordinates, the strip where the
					// tools lie, turns the fling into a flip.
					if(y <= 154 ) {
						right_board.setVisible(false);
						propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(30, 0,
										0.2f, Interpolation.pow2), moveBy(
												-10, 0, 0.2f,
												Interpolation.pow2),
												run(new Runnable() {
													public void run() {
														left_board.setVisible(true);
													}
												})));
						propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(30, 0,
										0.2f, Interpolation.pow2), moveBy(
												-10, 0, 0.2f,
												Interpolation.pow2)));
					}
					
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);


		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250) {
					// Checks propsBoard, not propsBoard2. A right swipe counts while the first
					// board is off screen (x below -200) and not animating.
					if (!isUsingProp && propsBoard.getActions().size == 0) {
						if (velocityX > 0 && propsBoard.getX() < -200) {
							isFling = true;
						}
					}

				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling) {
					if(y <= 154 ) {
						left_board.setVisible(false);
						propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(-30, 0,
										0.2f, Interpolation.pow2), moveBy(10,
												0, 0.2f, Interpolation.pow2),
												run(new Runnable() {
													public void run() {
														right_board.setVisible(true);
													}
												})));
						propsBoard.addAction(sequence(moveBy(500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(-30, 0,
										0.2f, Interpolation.pow2), moveBy(10,
												0, 0.2f, Interpolation.pow2)));
					}
					
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 px left. board2 stays at its group's origin.
		board.setPosition(0 - 20 , 0);
		propsBoard.addActor(board);

		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// On the second board's left edge, above the tool strip. It stays hidden until a flip
		// brings that board on screen.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0,
									0.2f, Interpolation.pow2), moveBy(10,
											0, 0.2f, Interpolation.pow2),
											run(new Runnable() {
												public void run() {
													right_board.setVisible(true);
												}
											})));
					propsBoard2.addAction(sequence(moveBy(500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(-30, 0,
									0.2f, Interpolation.pow2), moveBy(10,
											0, 0.2f, Interpolation.pow2)));

				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion right_boardR = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		// A mirrored copy of the flip region points this button the other way, while the atlas
		// region itself stays unflipped.
		right_boardR.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(right_boardR);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0,
									0.2f, Interpolation.pow2), moveBy(-10,
											0, 0.2f, Interpolation.pow2),
											run(new Runnable() {
												public void run() {
													left_board.setVisible(true);
												}
											})));
					propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f,
							Interpolation.pow2Out), moveBy(30, 0,
									0.2f, Interpolation.pow2), moveBy(-10,
											0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);

	}

	/**
	 * Resolves the tools every frame. The dianZuan is tested against decays 1 to 4 in order, and
	 * only the first whose rectangle holds its tip is worked on. Each frame there calls beHealing
	 * and keeps the tool in Working while that decay layer still has alpha. At alpha 0 the drilled
	 * flag is saved and the tool returns to Moving.
	 */
	public void checkCollision() {
		if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay1.beHealing();
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				if (fear_value < 3) {
					state = 1;
				}
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				Data.getInstance().level30_decay1_alpha = true;
				if (state == 1) {
					state = 0;
				}
			}
		}else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				if (fear_value < 3) {
					state = 1;
				}
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				Data.getInstance().level30_decay2_alpha = true;
				if (state == 1) {
					state = 0;
				}
			}
		}else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();
			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				if (fear_value < 3) {
					state = 1;
				}
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				Data.getInstance().level30_decay3_alpha = true;
				if (state == 1) {
					state = 0;
				}
			}
		}else if (dianZuan.isTouched && decay4.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay4.beHealing();
			if (decay4.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				if (fear_value < 3) {
					state = 1;
				}
				if (!isUseDianZuan) {
					fear_value++;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuanState.Moving);
				Data.getInstance().level30_decay4_alpha = true;
				if (state == 1) {
					state = 0;
				}
			}
		} else {
			// Runs on every frame the dianZuan is not over a decay. A state of 2 from the needle
			// therefore lasts only until the next frame, unless a new pan event sets it again.
			if (dianZuan.getState() == DianZuanState.Working) {
				dianZuan.setState(DianZuanState.Moving);
			}
			if (state == 2) {
				state = 0;
			}
		}

		// A decay can be filled only after its top layer is fully transparent and while its cavity
		// layer still shows. The first decay in order that matches is the one filled.
		if (fillings.isTouched
				&& decay1.decay.getColor().a <= 0
				&& decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
			Data.getInstance().level30_decay1_visible = true;
		} else if (fillings.isTouched
				&& decay2.decay.getColor().a <= 0
				&& decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
			Data.getInstance().level30_decay2_visible = true;
		} else if (fillings.isTouched
				&& decay3.decay.getColor().a <= 0
				&& decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
			Data.getInstance().level30_decay3_visible = true;
		} else if (fillings.isTouched
				&& decay4.decay.getColor().a <= 0
				&& decay4.getRectangle().overlaps(fillings.getRectangle())
				&& decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay4.beFill();
			Data.getInstance().level30_decay4_visible = true;
		}

		// Gripping needs the tweezers' tip inside the glass polygon, isClamp set, and the glass
		// still shown. The glass is handed to the tweezers through pinch, using the same offsets
		// that snap the tweezers into place. The wound's own glass is hidden and saved at once.
		if (glasstweezers.isTouched && glassWound1.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x,glasstweezers.getTweezersPoint().y)) {
			if (isClamp && glassWound1.glass.isVisible()) {
				// isUsingProp blocks every other tool and the board flips until the pull animation
				// ends.
				isUsingProp = true;
				isClamp = false;
				glasstweezers.setPosition(
						glassWound1.glass.getX() + glassWound1.glass.getWidth() / 2 - 22 - 40,
						glassWound1.glass.getY() + glassWound1.glass.getHeight() / 2 - 203 - 20);
				// The drag listener loses touch focus and clear() removes it, so the current touch
				// no longer moves the tweezers. Until the animation ends, only the fling listener
				// added below reacts.
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound1.glass,-40,-20,glassWound1.glass.getOriginX(),glassWound1.glass.getOriginY(),glassWound1.glass.getRotation());
				glassWound1.glass.setVisible(false);
				Data.getInstance().level30_glass1 = true;
				// Raised to the front of the stage, so it draws above the boards and over the
				// tweezers.
				wound_cover1.toFront();
				isCanPull = true;
				glasstweezers.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						if (isCanPull) {
							// Wound 1 needs a rightward fling faster than 150 px/s. Wound 2,
							// below, needs a leftward one faster than -150.
							if (velocityX > 150) {
								if (fear_value < 3) {
									state = 1;
								}
								if (!isUseGlasstweezers) {
									fear_value++;
									isUseGlasstweezers = true;
								}
								// The pull sequence: ease by 34.8, 9.3 over 0.7 s, wait 0.5 s,
								// hide the cover and reset state, then slide off to (480, 170).
								// Finally it restores things: clearListeners drops this fling
								// listener, the tweezers go back, their drag listener returns, and
								// isClamp allows gripping again.
								glasstweezers.addAction(sequence(
										moveBy(34.8f, 9.3f,0.7f,Interpolation.pow4In),
										delay(0.5f),
										run(new Runnable() {
											@Override
											public void run() {
												glasstweezers.toFront();
												wound_cover1.setVisible(false);
												state = 0;
											}
										}),
										moveTo(480, 170,0.5f),
										run(new Runnable() {
											@Override
											public void run() {
												isUsingProp = false;
												glasstweezers.clearListeners();
												glasstweezers.resetPosition();
												glasstweezers.addListener(glasstweezersListener);
												isClamp = true;
											}
										})
										));
								// Cleared at once, so a second fling during the animation does
								// nothing.
								isCanPull = false;
							}
						}
					}
				});
			}
		}else if (glasstweezers.isTouched && glassWound2.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x,glasstweezers.getTweezersPoint().y)) {
			if (isClamp && glassWound2.glass.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				glasstweezers.setPosition(
						glassWound2.glass.getX() + glassWound2.glass.getWidth() / 2 - 22 - 3,
						glassWound2.glass.getY() + glassWound2.glass.getHeight() / 2 - 203 - 117);
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound2.glass,-3,-117,glassWound2.glass.getOriginX(),glassWound2.glass.getOriginY(),glassWound2.glass.getRotation());
				glassWound2.glass.setVisible(false);
				Data.getInstance().level30_glass2 = true;
				wound_cover2.toFront();
				// The teeth and any visible upper decays are raised again, so wound_cover2, just
				// moved to the front, stays behind them.
				for (int i = 0; i < 8; i++) {
					teeth[0][i].toFront();
					if (decay3.isVisible()) {
						decay3.toFront();
					}
					if (decay4.isVisible()) {
						decay4.toFront();
					}
				}
				isCanPull = true;
				glasstweezers.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						if (isCanPull) {
							if (velocityX < -150) {
								if (fear_value < 3) {
									state = 1;
								}
								if (!isUseGlasstweezers) {
									fear_value++;
									isUseGlasstweezers = true;
								}
								glasstweezers.addAction(sequence(
										moveBy(-25.5f, -25.5f,0.7f,Interpolation.pow4In),
										delay(0.5f),
										run(new Runnable() {
											@Override
											public void run() {
												glasstweezers.toFront();
												wound_cover2.setVisible(false);
												state = 0;
											}
										}),
										moveTo(480, 170,0.5f),
										run(new Runnable() {
											@Override
											public void run() {
												isUsingProp = false;
												glasstweezers.clearListeners();
												glasstweezers.resetPosition();
												glasstweezers.addListener(glasstweezersListener);
												isClamp = true;
											}
										})
										));
								isCanPull = false;
							}
						}
					}
				});
			}
		}
		
		// The tip sits 32, 27 from the endoscope's corner in propsBoard2 coordinates. These match
		// the game stage only while that board rests at (0, 0).
		endoscopePoint.set(endoscope.getX() + 32, endoscope.getY() + 27);
		if (Gdx.input.isTouched()) {
			// While any finger is down and the tip is in the throat, the state, fear and remaining
			// time are saved to Data, and the endoscope screen takes over. Once the step is
			// complete, this never fires again.
			if (throatCircle.contains(endoscopePoint) && !Data.getInstance().level30_endoscopIsComplete) {
				if (level30EndoscopeScreen == null) {
					level30EndoscopeScreen = new Level30EndoscopeScreen(mainGame, batch, assets);
				}
				Data.getInstance().level30_state = state;
				Data.getInstance().level30_fear_value = fear_value;
				Data.getInstance().level30_left_time = this.getLeftTime();
				
				mainGame.setScreen(level30EndoscopeScreen);
			}
		}
		
	}

	/**
	 * Keeps the endoscope's x at 480 minus its width or more, so it cannot be dragged left past
	 * that line. Example: with a 150 px wide image, x stays at 330 or more.
	 */
	public void endoscopeUpdate() {
		if (endoscope.getX() <= 480 - endoscope.getWidth()) {
			endoscope.setX(480 - endoscope.getWidth());
		}
	}

	/**
	 * Called every unpaused frame, before the checks that change state. In state 0 the face
	 * depends on fear: below 2, below 3, or else the same face as state 2, with the spinning eyes
	 * shown. Every face is placed at (122, 472).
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
		}
	}
	
	
	/**
	 * First runs the auto-hide timer, then checks whether each task is complete. Each tick is
	 * shown only once, guarded by its own visibility. The question mark is swapped for the tool
	 * picture, the board wiggles 5, -10, 5 degrees and ends at its starting angle, and ShowGreat
	 * plays.
	 */
	void cueBoardUpdate(float delta){
		if (cueGroup.getX() >= 0) {
				// Counts only while the board is fully open. The timer restarts whenever a tap or
				// fling reopens the board.
				cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(0-131,800 - 70 - cue_board.getHeight(),0.3f));
			}
		}
		
		//dianzuan
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && 
				decay3.decay.getColor().a <= 0 && decay4.decay.getColor().a <= 0 && 
				!cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			
			cue_tick[0].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		//fillings
		if (!decay1.isVisible() && !decay2.isVisible() && 
				!decay3.isVisible() && !decay4.isVisible() && 
				!cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		//glasstweezers
		if (!glassWound1.glass.isVisible() && !glassWound2.glass.isVisible() && isClamp &&
				!cue_tick[2].isVisible()) {
			// The glass tick also waits for isClamp, which returns only at the end of the pull
			// animation. The tick therefore appears after the tweezers have left.
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		//needle
		if (!glassWound1.isVisible() && !glassWound2.isVisible() &&
				!cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		//tissuebox
		if (!bloodstain1.isVisible() && !bloodstain2.isVisible() &&
				!bloodstain3.isVisible() && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			
			cue_tick[4].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		//endoscope
		if (Data.getInstance().level30_endoscopIsComplete && !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			
			cue_tick[5].setVisible(true);
			cueGroup.addAction(sequence(
					rotateBy(5, 0.1f),
					rotateBy(-10, 0.2f),
					rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Ticks 0 to 4 are enough to call clearDisable; the endoscope tick is not needed. It is
		// called only once, because clearGroup becomes untouchable.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && 
				cue_tick[4].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}

	/**
	 * Removes one tier of remaining problems per call. If any decay is still shown, all shown
	 * decays are flashed away. Otherwise any shown wounds are removed, and only when both wounds
	 * are gone are any stains removed. Example: with decay2 and bloodstain1 left, the first call
	 * removes only decay2. Each callback saves the same Data flags as finishing that task by hand.
	 */
	@Override
	public void removeDisease() {
		if (!decay1.isVisible() && !decay2.isVisible() && 
				!decay3.isVisible() && !decay4.isVisible()) {
			
			if (!glassWound1.isVisible() && !glassWound2.isVisible()) {
				if (bloodstain1.isVisible() || bloodstain2.isVisible() ||
						bloodstain3.isVisible()) {
					
					if (bloodstain1.isVisible()) {
						RemoveFlash(bloodstain1.getX() + bloodstain1.getWidth() / 2, 
								bloodstain1.getY() + bloodstain1.getHeight() / 2, 
								new Runnable() {
							@Override
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level30_bloodstain1 = true;
							}
						});
					}
					if (bloodstain2.isVisible()) {
						RemoveFlash(bloodstain2.getX() + bloodstain2.getWidth() / 2 ,
								bloodstain2.getY() + bloodstain2.getHeight() / 2,
								new Runnable() {
							@Override
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level30_bloodstain2 = true;
							}
						});
					}
					if (bloodstain3.isVisible()) {
						RemoveFlash(bloodstain3.getX() + bloodstain3.getWidth() / 2 , 
								bloodstain3.getY() + bloodstain3.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										bloodstain3.setVisible(false);
										Data.getInstance().level30_bloodstain3 = true;
									}
								});
					}
					
				}
			}else {
				if (glassWound1.isVisible()) {
					RemoveFlash(
							(glassWound1.getX() + glassWound1.getWidth() / 2 - 10), 
							(glassWound1.getY() + glassWound1.getHeight() / 2 + 45), 
							new Runnable() {
								@Override
								public void run() {
									glassWound1.glass.setVisible(false);
									wound_cover1.setVisible(false);
									glassWound1.setVisible(false);
									Data.getInstance().level30_wound1_needleeffect1 = true;
									Data.getInstance().level30_wound1_needleeffect2 = true;
									Data.getInstance().level30_wound1_needleeffect3 = true;
									Data.getInstance().level30_wound1_needleeffect4 = true;
									Data.getInstance().level30_glass1 = true;
								}
							});
				}
				if (glassWound2.isVisible()) {
					RemoveFlash(
							(glassWound2.getX() + glassWound2.getWidth() / 2 + 20), 
							(glassWound2.getY() + glassWound2.getHeight() / 2 - 40), 
							new Runnable() {
								@Override
								public void run() {
									glassWound2.glass.setVisible(false);
									wound_cover2.setVisible(false);
									glassWound2.setVisible(false);
									Data.getInstance().level30_wound2_needleeffect1 = true;
									Data.getInstance().level30_wound2_needleeffect2 = true;
									Data.getInstance().level30_wound2_needleeffect3 = true;
									Data.getInstance().level30_wound2_needleeffect4 = true;
									Data.getInstance().level30_glass2 = true;
								}
							});
				}
			}
			
		} else {
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
						Data.getInstance().level30_decay1_alpha = true;
						Data.getInstance().level30_decay1_visible = true;
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][6], new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
						Data.getInstance().level30_decay2_alpha = true;
						Data.getInstance().level30_decay2_visible = true;
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][0].x +15,
						assets.teethPosition[0][0].y + 20,
						new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
						Data.getInstance().level30_decay3_alpha = true;
						Data.getInstance().level30_decay3_visible = true;
					}
				});
			}
			if (decay4.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);
						Data.getInstance().level30_decay4_alpha = true;
						Data.getInstance().level30_decay4_visible = true;
					}
				});
			}
		}
		
		// Runs on every call, whichever tier was cleared and even when nothing was left.
		flurryFirstUse(30);
	}

	/**
	 * Shows a pooled flash at the point, runs the caller's removal 0.2 s later, and then returns
	 * the flash to the pool.
	 */
	void RemoveFlash(Vector2 mVector2, Runnable mRunnable) {
		float animalTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(mVector2);
		flashManager.addAction(sequence(
				delay(animalTime),
				run(mRunnable),
				run(new Runnable() {
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Same steps as the Vector2 overload, for callers that pass a point with its own offsets.
	 */
	void RemoveFlash(float x,float y ,Runnable mRunnable) {
		float animalTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(sequence(
				delay(animalTime),
				run(mRunnable),
				run(new Runnable() {
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Triggers only when all three stains, both wounds and all four decays are hidden and the
	 * endoscope step is done; gameIsFinish makes it trigger once. The pass is saved and input is
	 * locked at once, and the visuals start after a 1 s delay.
	 */
	void gameOver() {
		if (bloodstain1.isVisible() == false && bloodstain2.isVisible() == false && bloodstain3.isVisible() == false
				 && glassWound1.isVisible() == false && glassWound2.isVisible() == false
				&& decay1.isVisible() == false && decay2.isVisible() == false && decay3.isVisible() == false && decay4.isVisible() == false) {
			if (Data.getInstance().level30_endoscopIsComplete) {
				if (gameIsFinish == false) {
					gameIsFinish = true;
					stage.addAction(sequence(delay(1), run(new Runnable() {
						public void run() {
							// Both boards drop 250 px over 0.5 s. The settlement sound, photo and
							// flash start after the first board arrives.
							propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250,
									0.5f, Interpolation.pow2In),Actions.run(new Runnable() {
								@Override
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(
											assets.sound_pass_settlement);
									
									photoSpine.takePhoto();
									flashCover.addAction(sequence(
											visible(true),
											fadeIn(0.3f, Interpolation.pow3In),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													frame.setVisible(true);
													// Pausing here stops the game stage from acting. The
													// cover and the done button live on ui_stage, which
													// render keeps acting, so the rest of this sequence
													// still plays.
													gameIsPause = true;
													
													flashSpine.showFlash();
												}
											}),
											fadeOut(0.5f),
											visible(false),
											delay(0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													// Target y is 20 + 64 * density * 800 / screen
													// height, which turns a density-scaled height into
													// units of the 800-tall stage. Example: density 2 on
													// a 1600 px tall screen gives 20 + 64, so y is 84.
													done.addAction(moveTo(240
															- done.getWidth() / 2, 20
															+ 64
															* Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
													done.addAction(after(Actions.run(new Runnable() {
														@Override
														public void run() {
															// Enabled only after the slide ends. From then on,
															// the back key may also leave.
															done.setTouchable(Touchable.enabled);
															if (!Data.getInstance().isAdFree()) {
																Platform.getHandler(MainActivity.getInstance())
																		.sendEmptyMessage(5);
																if (Data.getInstance().getInterrupt() >= 2) {
																	Platform.getHandler(MainActivity.getInstance())
																			.sendEmptyMessage(9);
																}
															}
														}
													})));
												}
											})));
									
								}
							})));
							propsBoard2.addAction(moveTo(propsBoard2.getX(), -250,
									0.5f, Interpolation.pow2In));
							pauseButton.addAction(moveTo(0 - pauseButton.getWidth() , pauseButton.getY(),
									0.5f, Interpolation.pow2In));
							cueGroup.addAction(moveTo(0 - cue_board.getWidth() , cueGroup.getY(),
									0.5f, Interpolation.pow2In));
							
							moveOutTimingGroup();
							fadeOutClear();
						}
					}) ));

					// Saved straight away, before the animation, so leaving during the animation
					// keeps the pass.
					Data.getInstance().getPrefs().putBoolean("pass30", true);
					Data.getInstance().getPrefs().flush();

					stage.cancelTouchFocus();
					// Blocks any new grab, because every tool's touchDown returns false while this
					// is set.
					isUsingProp = true;
					if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_30", false)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("level2", "level2_30");
						FlurryAgent.logEvent("level", map);
						Data.getInstance().getFlurryPrefs().putBoolean("level2_30", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("relevel2", "relevel2_30");
					FlurryAgent.logEvent("relevel", map);
				}
			}
		}
	}

	/**
	 * Back from the failure screen uses the same cleanup and route as the done button.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);

		Data.getInstance().initLevel30();

		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass30atlas_low.atlas");
			assets.manager.unload("data/bg5atlas_low.atlas");
			mainGame.loadingResoureScreen
					.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass30atlas.atlas");
			assets.manager.unload("data/bg5atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * Replay from the failure screen, with the same energy rule as the pause menu's replay.
	 */
	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(
					6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			Data.getInstance().initLevel30();
			mainGame.setScreen(mainGame.level30Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	/**
	 * Locks tool input on failure in the same way gameOver does, and logs a failure event.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;

		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_06");
		FlurryAgent.logEvent("failed", map);
	}

}
