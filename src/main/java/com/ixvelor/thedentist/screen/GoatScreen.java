/*
 * Runs the goat level, where the player drags four props from a bottom board onto the goat's
 * mouth: tweezers pull out two glass shards, the needle works the two wounds, the tissue wipes
 * three bloodstains and the endoscope goes into the throat. show() loads the atlases, calls init()
 * and builds a world stage and a ui_stage, restoring each prop result from flags on the Data
 * singleton so the level can be rebuilt after a visit to GoatEndoscopeScreen. Before GameStart(),
 * render() types out the intro dialogue; after it, render() runs checkCollision, endoscopeUpdate,
 * cueBoardUpdate and gameOver each frame. Prop listeners share isUsingProp, state, fear_value and
 * the touch anchor, and chooseExpression turns state and fear_value into the goat's face.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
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
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields used below but not declared here, such as isUsingProp, isCanSetScreen, ui_stage,
 * promptGroup, storeGroup, black_cover, transparent_cover and clearGroup, are inherited.
 */
public class GoatScreen extends BaseScreen {

	/**
	 * Divisor for spacing props across the 480-wide board: slot k sits at 480 * k / (propsNum + 1)
	 * with integer division, so with 4 the slots are at 96, 192, 288 and 384.
	 */
	int propsNum = 4;

	// regular fields
	GameStage stage;
	Image background;

	Image goat;
	/**
	 * Supplies the face animations read by chooseExpression; it is created from pass6atlas in
	 * init().
	 */
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	/**
	 * Set to 2 by the needle's pan, to 1 by a tweezers pull, and back to 0 on needle release or
	 * when a pull ends; it is copied to Data before the endoscope screen opens and read back in
	 * init().
	 */
	int state = 0;// 0:正常,1:痛苦,2:恐惧
	/**
	 * Rises by one on the first needle contact and by one on the first tweezers pull of a visit.
	 * From 2 the calm face changes, and at 3 or more state 0 shows the state-2 face with spinning
	 * eyes. Example: 1 restored from Data, the needle makes it 2 (second calm face), and a pull
	 * makes it 3.
	 */
	float fear_value = 1;
	/**
	 * Local touch point saved on touch-down by whichever prop was grabbed; the drag handlers move
	 * the prop by the offset from it, so the grab point stays under the finger.
	 */
	float touchX, touchY;
	/**
	 * Created hidden and made visible only by chooseExpression; nothing here hides them again
	 * until show() rebuilds the stage.
	 */
	Image leftEye, rightEye;

	/**
	 * Row 0 is the upper jaw and row 1 the lower; columns 0-3 use atlas regions 0-3, and column 7
	 * - i is a mirrored copy of column i.
	 */
	Image[][] teeth;
	/**
	 * Target for the endoscope tip: centre (240, 364), radius 22.
	 */
	Circle throatCircle;
	/**
	 * Created on the first endoscope hit and reused on later ones.
	 */
	GoatEndoscopeScreen goatEndoscopeScreen;

	Image bloodstain1, bloodstain2, bloodstain3;
	/**
	 * Wiping hit areas, captured once in show() from where the stain images were placed; moving an
	 * image later would not move its rectangle.
	 */
	Rectangle bloodstain1Rectangle, bloodstain2Rectangle, bloodstain3Rectangle;
	/**
	 * Horizontal wiping gathered per stain, reset to 0 by init().
	 */
	float panDistance1 = 0, panDistance2 = 0, panDistance3 = 0;

	Glasstweezers glasstweezers;
	GlassWound glassWound1, glassWound2;
	Image wound_cover1, wound_cover2;
	
	/**
	 * Lets only the first tweezers pull of a visit raise fear_value.
	 */
	boolean isUseGlasstweezers = false;

	Needle needle;
	
	/**
	 * Lets only the first needle contact of a visit raise fear_value.
	 */
	boolean isUseNeedle = false;

	TissueBox tissueBox;

	Image endoscope;
	/**
	 * Reused each frame for the endoscope tip, so checkCollision makes no new vector per frame.
	 */
	Vector2 endoscopePoint;

	Group cueGroup;
	Image cue_board;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_checkbox;
	/**
	 * Seconds the cue panel has been fully out; cueBoardUpdate tucks the panel away at 6.
	 */
	float cueShowTime;

	Image board;

	ShowGreat great;

	// game info
	boolean gameIsStart, gameIsPause, gameIsFinish;

	// actions
	boolean bloodstainIsCleaning = true;
	/**
	 * True while the tweezers are free to grab a shard; false from a grab until the pull animation
	 * finishes.
	 */
	boolean isClamp = true;
	/**
	 * Kept so checkCollision can drop this listener's touch focus on a grab and add it back once
	 * the pulled tweezers are reset.
	 */
	InputListener glasstweezersListener;
	/**
	 * Set when a shard is grabbed and cleared by the first fling that qualifies, so each grab
	 * gives a single pull.
	 */
	boolean isCanPull = false;

	// ui info
	GuideGroup guideGroup;
	NewButton quitButton, continueButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseTitle;
	Image pauseBoard;
	NewButton pauseButton;

	Image flashCover, frame, dialogBox;
	/**
	 * Reuses flash effects: RemoveFlash obtains one and frees it 0.2 s later.
	 */
	Pool<FlashEffectManager> flashPool;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	NewButton done;

	Group dialogueGroup;
	Label dialogueLabel;
	NewButton nextButton;
	/**
	 * currentString is the typed prefix of finalString, subNumber is its length, and tempTime is
	 * the time since the last typing step.
	 */
	String currentString, finalString;
	float tempTime;
	int subNumber;

	GuideManager guideManager;

	/**
	 * Bottom board holding the four props; it waits at y -250, below the screen, until GameStart
	 * slides it to 0.
	 */
	Group propsBoard;

	public GoatScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets the per-visit flags and restores state and fear_value from Data. gameIsStart begins
	 * true when the endoscope step is already complete, so the intro dialogue is skipped and play
	 * resumes at once.
	 */
	void init() {
		// init ui
		expressionManager = new ExpressionManager(assets.pass6atlas, 6);
		guideManager = new GuideManager(assets.pass6atlas, 6);

		// init game info
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			gameIsStart = false;
		} else {
			gameIsStart = true;
		}

		gameIsPause = false;
		gameIsFinish = false;

		state = Data.getInstance().level6_state;
		fear_value = Data.getInstance().level6_fear_value;
		isUsingProp = false;
		
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		isUseGlasstweezers = false;
		isUseNeedle = false;
		bloodstainIsCleaning = true;
		isClamp = true;
		isCanPull = false;
		cueShowTime = 0;
		subNumber = 0;
		tempTime = 0;

		// The pool builds a new FlashEffectManager only when it has none free to hand out.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Clears to black, updates the world only while not paused, draws both stages, then handles a
	 * pending quit.
	 */
	@Override
	public void render(float delta) {
		// clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// While paused the world is still drawn but neither acted nor checked; ui_stage keeps
		// acting below, so the pause panel and finish sequence still run.
		if (gameIsPause == false) {
			chooseExpression();

			// Game checks run only after GameStart(), or from the first frame when the endoscope
			// step was already complete.
			if (gameIsStart) {
				checkCollision();
				endoscopeUpdate();
				cueBoardUpdate(delta);
				gameOver();
			}

			// Typewriter for the intro text, driven by tempTime and subNumber.
			if (gameIsStart == false) {
				tempTime += delta;
				// At least 0.01 s must pass between steps, so one character appears per step and
				// at most one per frame.
				if (tempTime >= 1f / 100) {
					tempTime = 0;
					// A click on the dialogue sets subNumber to length - 1, so the next step
					// reaches the full text. Example: with n characters, the click gives n - 1,
					// the step gives n, and substring(0, n) is the whole string. Once full, the
					// subtitle sound stops and Next appears; this branch then repeats on each
					// step.
					if (currentString.length() < finalString.length()) {
						subNumber++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					} else {
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}

			// update world
			stage.act();
		}

		// draw world
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// once quitting is requested, unload this level and switch screens
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass6atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass6atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the whole level each time the screen is shown, because hide() clears the world stage.
	 */
	@Override
	public void show() {

		// Loads the low or normal atlas pair, spinning on update() until each load completes.
		// Atlases already loaded are kept, and assets.pass6atlas and bg3atlas are only reassigned
		// after a fresh load.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass6atlas_low.atlas")) {
				assets.manager.load("data/pass6atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass6atlas = assets.manager.get("data/pass6atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas_low.atlas")) {
				assets.manager.load("data/bg3atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass6atlas.atlas")) {
				assets.manager.load("data/pass6atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass6atlas = assets.manager.get("data/pass6atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas.atlas")) {
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas", TextureAtlas.class);
			}
		}

		// Must run before the actors are built, as their listeners and render use the managers,
		// flags and pool it sets up.
		init();

		// create world
		stage = new GameStage(480, 800, false, batch);
		// The back key is handled in order: the platform's full-screen overlay, then an open
		// prompt, then an open store, and only then the pause logic.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), 
								Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else { 
						// Only during play: the first back press pauses, and a press while paused
						// quits. The quit reaches the screen change through render's
						// isCanSetScreen check, not directly.
						if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								Data.getInstance().initLevel6();
								isCanSetScreen = true;

								// The stored preference flag makes this Flurry event fire once for
								// the stored preferences, not on every quit.
								if (Data.getInstance().getFlurryPrefs().getBoolean("level3_06", false) == false) {
									// for flurry level
									Map<String, String> params = new HashMap<String, String>();
									params.put("level3", "level3_06");
									FlurryAgent.logEvent("level", params);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_06", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							} else {
								AudioManager.getInstance().play(assets.sound_button_short);

								if (Data.getInstance().isAdFree() == false) {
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

		// Both stages get input through NewInputMultiplexer, with ui_stage listed first; the
		// back-key listener above is on the world stage.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		// create world components
		// back
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);

		// goat
		goat = new Image(assets.pass6atlas.findRegion("goat"));
		stage.addActor(goat);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		leftEye = new Image(assets.pass6atlas.findRegion("lefteye"));
		leftEye.setPosition(185, 596);
		leftEye.setOrigin(leftEye.getWidth() / 2, leftEye.getHeight() / 2);
		// Each eye spins a full turn clockwise every 3 s about its centre for as long as it
		// exists.
		leftEye.addAction(Actions.forever(Actions.rotateBy(-360f, 3f)));
		leftEye.setVisible(false);
		stage.addActor(leftEye);

		// The right eye reuses the "lefteye" region without flipping.
		rightEye = new Image(assets.pass6atlas.findRegion("lefteye"));
		rightEye.setPosition(280, 596);
		rightEye.setOrigin(rightEye.getWidth() / 2, rightEye.getHeight() / 2);
		rightEye.addAction(Actions.forever(Actions.rotateBy(-360f, 3f)));
		rightEye.setVisible(false);
		stage.addActor(rightEye);

		// teeth
		throatCircle = new Circle(240, 364, 22);
		teeth = new Image[2][8];
		// Each pass places four teeth. Example for i = 0: region 0 becomes top column 0, a
		// horizontal mirror becomes top column 7, a vertical flip becomes bottom column 0, and a
		// flip on both axes becomes bottom column 7.
		for (int i = 0; i < 4; ++i) {
			// top
			teeth[0][i] = new Image(assets.pass6atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			// Flipping a new TextureRegion copy leaves the atlas region itself unflipped for the
			// other uses.
			TextureRegion toothRegion = new TextureRegion(assets.pass6atlas.findRegion("toothup", i));
			toothRegion.flip(true, false);
			teeth[0][7 - i] = new Image(toothRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			// down
			TextureRegion toothRegion2 = new TextureRegion(assets.pass6atlas.findRegion("toothup", i));
			toothRegion2.flip(false, true);
			teeth[1][i] = new Image(toothRegion2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion toothRegion3 = new TextureRegion(assets.pass6atlas.findRegion("toothup", i));
			toothRegion3.flip(true, true);
			teeth[1][7 - i] = new Image(toothRegion3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}

		// The four saved needle flags are passed in so a rebuilt wound shows the needle work
		// already done.
		glassWound1 = new GlassWound(assets.pass6atlas, 0, Data.getInstance().level6_wound1_needleeffect1, Data.getInstance()
				.level6_wound1_needleeffect2, Data.getInstance().level6_wound1_needleeffect3, Data.getInstance().level6_wound1_needleeffect4);
		glassWound1.setPosition(167, 326);
		glassWound1.setScale(0.6f);
		glassWound1.setRotation(30);
		stage.addActor(glassWound1);
		// A shard pulled on an earlier visit stays removed.
		if (Data.getInstance().level6_glass1) {
			glassWound1.glass.setVisible(false);
		}

		wound_cover1 = new Image(assets.pass6atlas.findRegion("wound_cover_outside"));
		// The cover sits 40 to the left of the wound with its origin at (40, 0), so it turns by
		// the same angle about the wound's own position and takes the wound's scale.
		wound_cover1.setPosition(glassWound1.getX() - 40, glassWound1.getY());
		wound_cover1.setScale(glassWound1.getScaleX());
		wound_cover1.setOrigin(40, 0);
		wound_cover1.setRotation(glassWound1.getRotation());
		stage.addActor(wound_cover1);
		if (Data.getInstance().level6_glass1) {
			wound_cover1.setVisible(false);
		}

		glassWound2 = new GlassWound(assets.pass6atlas, 1, Data.getInstance().level6_wound2_needleeffect1, Data.getInstance()
				.level6_wound2_needleeffect2, Data.getInstance().level6_wound2_needleeffect3, Data.getInstance().level6_wound2_needleeffect4);
		glassWound2.setPosition(307, 404);
		glassWound2.setScale(0.7f);
		glassWound2.setRotation(-135);
		stage.addActor(glassWound2);
		if (Data.getInstance().level6_glass2) {
			glassWound2.glass.setVisible(false);
		}

		wound_cover2 = new Image(assets.pass6atlas.findRegion("wound_cover_outside"));
		wound_cover2.setPosition(glassWound2.getX() - 40, glassWound2.getY());
		wound_cover2.setScale(glassWound2.getScaleX());
		wound_cover2.setOrigin(40, 0);
		wound_cover2.setRotation(glassWound2.getRotation());
		stage.addActor(wound_cover2);
		// Brings the upper teeth in front after both covers are added, so the teeth are drawn over
		// the wounds and covers.
		for (int i = 0; i < 8; ++i) {
			teeth[0][i].toFront();
		}
		if (Data.getInstance().level6_glass2) {
			wound_cover2.setVisible(false);
		}

		// bloodstain1
		bloodstain1 = new Image(assets.pass6atlas.findRegion("bloodstain", 0));
		bloodstain1.setPosition(107, 241);
		stage.addActor(bloodstain1);
		bloodstain1Rectangle = new Rectangle(bloodstain1.getX(), bloodstain1.getY(), bloodstain1.getWidth(), bloodstain1.getHeight());

		if (Data.getInstance().level6_bloodstain1) {
			bloodstain1.setVisible(false);
		}
		// bloodstain2
		bloodstain2 = new Image(assets.pass6atlas.findRegion("bloodstain", 1));
		bloodstain2.setPosition(152, 193);
		stage.addActor(bloodstain2);
		// Only a 44-high band starting 27 above the image's bottom counts as this stain's wiping
		// area.
		bloodstain2Rectangle = new Rectangle(bloodstain2.getX(), bloodstain2.getY() + 27, bloodstain2.getWidth(), 44);
		if (Data.getInstance().level6_bloodstain2) {
			bloodstain2.setVisible(false);
		}

		// bloodstain3
		bloodstain3 = new Image(assets.pass6atlas.findRegion("bloodstain", 2));
		bloodstain3.setPosition(315, 220);
		stage.addActor(bloodstain3);
		bloodstain3Rectangle = new Rectangle(bloodstain3.getX(), bloodstain3.getY(), bloodstain3.getWidth(), bloodstain3.getHeight());
		if (Data.getInstance().level6_bloodstain3) {
			bloodstain3.setVisible(false);
		}

		propsBoard = new Group();
		// The board starts hidden while the intro dialogue runs; when the endoscope step is
		// complete it starts in place.
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			propsBoard.setPosition(0, -250);
		} else {
			propsBoard.setPosition(0, 0);
		}
		stage.addActor(propsBoard);

		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);

		glasstweezers = new Glasstweezers(assets.pass6atlas, assets);
		// 480 / 5 = 96, minus half the width, centres the tweezers on slot 1; setResetPosition
		// stores the same spot for reset().
		glasstweezers.setPosition(480 / (propsNum + 1) - glasstweezers.getWidth() / 2, -20);
		glasstweezers.setResetPosition(480 / (propsNum + 1) - glasstweezers.getWidth() / 2, -20);
		glasstweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Refused while a prop is locked in use; returning true keeps the drag and up
				// events coming to this listener.
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.glasstweezersGuideAnimation);

				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();

				// Tucks the cue panel to x -131 if it is out.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// x and y are local to the tweezers, which move with the finger, so adding x -
				// touchX keeps the grab point under the finger. Example: grabbed at (10, 50) and
				// dragged to local (14, 47), the tweezers move by (4, -3).
				float newX = glasstweezers.getX();
				float newY = glasstweezers.getY();
				if (x != touchX) {
					newX += (x - touchX);
				}
				if (y != touchY) {
					newY += (y - touchY);
				}
				glasstweezers.setPosition(newX, newY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				glasstweezers.isTouched = false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);

		// needle
		needle = new Needle(assets.pass6atlas);
		// 480 * 2 / 5 = 192 centres the needle on slot 2.
		needle.setPosition(480 * 2 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.setResetPosition(480 * 2 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) { 
					return false;
				}
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.needleGuideAnimation);

				propsBoard.toFront();
				needle.toFront();
				needle.isTouched = true;

				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				needle.isTouched = false;
				// Releasing the needle always returns the goat to state 0.
				state = 0;
				guideGroup.stop();
				needle.reset();
			}
		});

		needle.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Acts only on a wound whose shard is out and only while the needle is held. The
				// needle point is tested against effect regions 1 to 4 in order, and only the
				// first match is worked on this event. Inside a region the state becomes 2; if the
				// point is in none of them, state is left as it was.
				if (glassWound1.isVisible() && glassWound1.glass.isVisible() == false && needle.isTouched) {

					if (glassWound1.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						// When needlePan returns true, the matching Data flag is set, and show()
						// passes these flags back into the GlassWound constructor.
						if (glassWound1.needlePan(1, deltaX, deltaY)) {
							Data.getInstance().level6_wound1_needleeffect1 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound1.needlePan(2, deltaX, deltaY)) {
							Data.getInstance().level6_wound1_needleeffect2 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound1.needlePan(3, deltaX, deltaY)) {
							Data.getInstance().level6_wound1_needleeffect3 = true;
						}
					} else if (glassWound1.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound1.needlePan(4, deltaX, deltaY)) {
							Data.getInstance().level6_wound1_needleeffect4 = true;
						}
					}
				} else {
					state = 0;
				}

				// Same checks for the second wound. This block runs after the first, so its
				// outcome for state is the one kept for this pan event.
				if (glassWound2.isVisible() && glassWound2.glass.isVisible() == false && needle.isTouched) {

					if (glassWound2.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound2.needlePan(1, deltaX, deltaY)) {
							Data.getInstance().level6_wound2_needleeffect1 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound2.needlePan(2, deltaX, deltaY)) {
							Data.getInstance().level6_wound2_needleeffect2 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound2.needlePan(3, deltaX, deltaY)) {
							Data.getInstance().level6_wound2_needleeffect3 = true;
						}
					} else if (glassWound2.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 2;

						if (isUseNeedle == false) {
							fear_value += 1;
							isUseNeedle = true;
						}

						if (glassWound2.needlePan(4, deltaX, deltaY)) {
							Data.getInstance().level6_wound2_needleeffect4 = true;
						}
					}
				} else {
					state = 0;
				}
			}
		});
		propsBoard.addActor(needle);

		// tissueBox
		tissueBox = new TissueBox(assets.pass6atlas);
		// 480 * 3 / 5 = 288 centres the tissue box on slot 3.
		tissueBox.setPosition(480 * 3 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.setResetPosition(480 * 3 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.tissueBoxGuideAnimation);

				// Moves the prop so the tissue's centre lands under the touch point, then shows
				// the tissue.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2,
						tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);
				propsBoard.toFront();
				tissueBox.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// The touch is local to the prop, so moving by its offset from the tissue's centre
				// keeps the tissue centred under the finger.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2, y - tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				// On release the box slides off to (480, 154) in 0.2 s; Actions.after waits for
				// that move before reset() puts it back.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Each pan over a stain adds |deltaX|, capped at the stain's width, and the stain
				// fades once the total exceeds three widths. Example: width 100 needs more than
				// 300; a single jump of 150 counts only 100.
				if (bloodstain1Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain1.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain1.getWidth()) {
						panDistance1 += bloodstain1.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}

					if (panDistance1 > bloodstain1.getWidth() * 3) {
						// Clearing bloodstainIsCleaning blocks all stains during the 0.5 s fade;
						// the run action hides the stain, saves it to Data and sets the flag back.
						bloodstainIsCleaning = false;
						bloodstain1.addAction(Actions.alpha(0, 0.5f));
						bloodstain1.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level6_bloodstain1 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}

				}

				if (bloodstain2Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain2.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain2.getWidth()) {
						panDistance2 += bloodstain2.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}

					if (panDistance2 > bloodstain2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain2.addAction(Actions.alpha(0, 0.5f));
						bloodstain2.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level6_bloodstain2 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}

				if (bloodstain3Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain3.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain3.getWidth()) {
						panDistance3 += bloodstain3.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}

					if (panDistance3 > bloodstain3.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain3.addAction(Actions.alpha(0, 0.5f));
						bloodstain3.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain3.setVisible(false);
								Data.getInstance().level6_bloodstain3 = true;
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard.addActor(tissueBox);

		// endoscope
		endoscope = new Image(assets.pass6atlas.findRegion("endoscope"));
		// The endoscope's left edge sits at 480 * 4 / 5 = 384; unlike the other props it is not
		// centred on its slot.
		endoscope.setPosition(480 * 4 / (propsNum + 1), 0);
		endoscope.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				
				guideGroup.show(guideManager.endoscopeGuideAnimation);

				propsBoard.toFront();
				endoscope.toFront();
				touchX = x;
				touchY = y;
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				// On release the endoscope slides back to its slot in 0.2 s.
				endoscope.addAction(Actions.moveTo(480 * 4 / (propsNum + 1), 0, 0.2f));
			}
		});
		propsBoard.addActor(endoscope);
		endoscopePoint = new Vector2();
		
		// cue manager
		cueGroup = new Group();
		// A tap toggles the panel between x 0 (out) and x -131 (tucked), but only when no move is
		// already running. The top stays at y 730.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					// -50 divides tucked from out, so a panel caught part way counts by where it
					// is. Opening also restarts the 6-second auto-hide count.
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
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					// A fling only opens the panel when moving right from tucked, and only closes
					// it when moving left from out.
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
		// Before the game starts the panel is fully off the left edge, and GameStart slides it to
		// 0; a resumed level starts it tucked at -131.
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		} else {
			cueGroup.setPosition(-131, 730 - cue_board.getHeight());
		}
		// A centred origin makes the tick wobble in cueBoardUpdate rotate the panel about its
		// middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		
		cue_checkbox = new Image[4];
		for (int i = 0; i < cue_checkbox.length; ++i) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// A 2 by 2 grid: i % 2 picks the column, 58 apart, and i / 2 picks the row, 45 lower.
			// Example: i = 3 gives x 103 and y height - 100.
			cue_checkbox[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[4];
		for (int i = 0; i < cue_tick.length; ++i) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		// Index order matters: ticks 0 to 3 in cueBoardUpdate stand for tweezers, needle, tissue
		// box and endoscope, matching these images.
		cue_image = new Image[4];
		cue_image[0] = new Image(assets.pass6atlas.findRegion("cue_glasstweezers"));
		cue_image[1] = new Image(assets.pass6atlas.findRegion("cue_needle"));
		cue_image[2] = new Image(assets.pass6atlas.findRegion("cue_tissuebox"));
		cue_image[3] = new Image(assets.pass6atlas.findRegion("cue_endoscope"));
		for (int i = 0; i < cue_image.length; ++i) {
			cue_image[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
			cueGroup.addActor(cue_image[i]);
		}

		// great 
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// Picks the inherited clear-button setup for a fresh level or for one resumed after the
		// endoscope step.
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			initClear();
		} else {
			initEndClear();
		}

		// guide
		guideGroup = new GuideGroup(assets.publicatlas);
		// Top-right corner with a 10-pixel margin.
		guideGroup.setPosition(480 - 10 - guideGroup.getWidth(), 800 - 10 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);

		// init ui
		// pause
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Hidden at x -90 until GameStart slides it to 10, unless play is resumed.
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		} else {
			pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
		}
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (gameIsFinish == false) {
					AudioManager.getInstance().play(assets.sound_button_short);

					if (Data.getInstance().isAdFree() == false) {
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
		// The empty ClickListener makes ui_stage treat touches on the cover as handled, so taps on
		// the dim cover do nothing.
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

		// With 20-pixel borders and a 160 middle, the panel is 20 + 160 + 20 = 200 high.
		NinePatch pauseNinePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		pauseNinePatch.setMiddleHeight(160f);
		pauseBoard = new Image(pauseNinePatch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred across the top, with half of its height above the board's edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				// Quits at once. It stops the music, calls Data.initLevel6(), unloads the same
				// atlas pair as render's quit path and switches screens; the Flurry event that
				// follows is logged once for the stored preferences.
				Data.getInstance().initLevel6();

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass6atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass6atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}

				if (Data.getInstance().getFlurryPrefs().getBoolean("level3_06", false) == false) {
					// for flurry level
					Map<String, String> params = new HashMap<String, String>();
					params.put("level3", "level3_06");
					FlurryAgent.logEvent("level", params);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_06", true);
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
				// Resuming sends message 6 to the platform handler, then hides the panel and cover
				// so render updates the world again.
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
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Waits below the screen with touch disabled; gameOver slides it up and enables it.
		done.setPosition(240 - (done.getWidth()) / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel6();
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass6atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass6atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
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
		// Clicking the dialogue box or its text skips the typing to the end, through render's
		// typing step.
		dialogueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		ui_stage.addActor(dialogueGroup);
		
		// The subtitle sound loops and the replay event is logged on each fresh start; a resumed
		// level hides the dialogue.
		if (Data.getInstance().level6_endoscopIsComplete == false) {
			AudioManager.getInstance().loop(assets.sound_subtitle);
			
			// for flurry relevel
			Map<String, String> params = new HashMap<String, String>();
			params.put("relevel1", "relevel1_06");
			FlurryAgent.logEvent("relevel", params);
		} else {
			dialogueGroup.setVisible(false);
		}
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);

		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;

		currentString = "";
		finalString = "Goat drunk too much whisky and fell down. The wiskey bottle still in it mouth.";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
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
				// Next only becomes visible once the text is fully typed, and pressing it starts
				// play.
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		

		super.show();
		
		// for flurry level pass
		if (Data.getInstance().getFlurryPrefs().getBoolean("level1_06", false) == false) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("level1", "level1_06");
			FlurryAgent.logEvent("level", params);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_06", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
	}

	@Override
	public void hide() {
		// Removing the world actors here is why show() rebuilds everything, including after a
		// return from the endoscope screen.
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
		// stage is null if dispose runs before show() has built it.
		if (stage != null)
			stage.dispose();
	}

	/**
	 * Starts play by sliding the pause button, the cue panel and the prop board into view over 0.5
	 * s, then fading in the clear button.
	 */
	void GameStart() {
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// Actions.after waits for the slide, so the menu music starts as the pause button arrives.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Called each frame during play. It handles shard grabs with the tweezers and the endoscope
	 * reaching the throat.
	 */
	public void checkCollision() {

		// A grab needs the tweezers held with their tip inside the first shard's polygon, the
		// tweezers free and the shard still present.
		if (glasstweezers.isTouched && glassWound1.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)) {
			if (isClamp && glassWound1.glass.isVisible()) {
				isUsingProp = true;

				isClamp = false;
				// Snaps the tweezers to a fixed spot relative to the shard's centre; the -40 and
				// -20 in this spot are also the offsets passed to pinch.
				glasstweezers.setPosition(glassWound1.glass.getX() + glassWound1.glass.getWidth() / 2 - 22 - 40, glassWound1.glass.getY()
						+ glassWound1.glass.getHeight() / 2 - 203 - 20);

				// Drops the drag listener's touch focus and clears the tweezers' listeners and
				// actions, so the finger no longer drags them while pinch attaches the shard.
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound1.glass, -40, -20, glassWound1.glass.getOriginX(), glassWound1.glass.getOriginY(),
						glassWound1.glass.getRotation());

				glassWound1.glass.setVisible(false);
				Data.getInstance().level6_glass1 = true;
				wound_cover1.toFront();

				isCanPull = true;

				// A temporary fling listener does the pull; when the pull ends it is removed and
				// glasstweezersListener is added back.
				glasstweezers.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						// The first shard needs a rightward fling faster than 150; the face turns
						// to state 1 only while fear_value is below 3.
						if (isCanPull && velocityX > 150) {
							if (fear_value < 3)
								state = 1;

							if (isUseGlasstweezers == false) {
								fear_value += 1;
								isUseGlasstweezers = true;
							}

							// Pulls the tweezers by (34.8, 9.3) over 0.7 s, waits 0.5 s, hides the
							// cover and calms the face, and then sends the tweezers off to (480,
							// 170).
							glasstweezers.addAction(Actions.sequence(Actions.moveBy(34.8f, 9.3f, 0.7f, Interpolation.pow4In), Actions.delay(0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover1.setVisible(false);
											state = 0;
										}
									}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											// Unlocks props and restores the drag listener at the
											// reset spot; isClamp set back to true lets
											// cueBoardUpdate tick the tweezers task.
											isUsingProp = false;
											guideGroup.stop();
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp = true;
										}
									})));

							// Cleared at once, so flings during the animation are ignored.
							isCanPull = false;
						}
					}
				});

			}
		} else if (glasstweezers.isTouched && glassWound2.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)
				&& isClamp && glassWound2.glass.isVisible()) {
			
			// The second shard follows the same steps with offsets -3 and -117, and a pull by a
			// leftward fling.
			isUsingProp = true;

			isClamp = false;
			glasstweezers.setPosition(glassWound2.glass.getX() + glassWound2.glass.getWidth() / 2 - 22 - 3, glassWound2.glass.getY()
					+ glassWound2.glass.getHeight() / 2 - 203 - 117);

			stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
			glasstweezers.clear();
			glasstweezers.pinch(glassWound2.glass, -3, -117, glassWound2.glass.getOriginX(), glassWound2.glass.getOriginY(),
					glassWound2.glass.getRotation());

			glassWound2.glass.setVisible(false);
			Data.getInstance().level6_glass2 = true;
			wound_cover2.toFront();
			// Brings the upper teeth forward again because the cover was just moved in front of
			// them.
			for (int i = 0; i < 8; ++i) {
				teeth[0][i].toFront();
			}

			isCanPull = true;

			glasstweezers.addListener(new ActorGestureListener() {
				@Override
				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
					// The second shard needs a leftward fling faster than 150, that is, velocityX
					// below -150.
					if (isCanPull && velocityX < -150) {
						if (fear_value < 3)
							state = 1;
						
						if (isUseGlasstweezers == false) {
							fear_value += 1;
							isUseGlasstweezers = true;
						}

						glasstweezers.addAction(Actions.sequence(Actions.moveBy(-25.5f, -25.5f, 0.7f, Interpolation.pow4In), Actions.delay(0.5f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										glasstweezers.toFront();
										wound_cover2.setVisible(false);
										state = 0;
									}
								}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
									@Override
									public void run() {
										isUsingProp = false;
										guideGroup.stop();
										glasstweezers.clearListeners();
										glasstweezers.resetPosition();
										glasstweezers.addListener(glasstweezersListener);
										isClamp = true;
									}
								})));

						isCanPull = false;
					}
				}
			});

		}

		// The tip sits 32 right and 27 up from the endoscope's corner.
		endoscopePoint.set(endoscope.getX() + 32, endoscope.getY() + 27);
		// While a finger is down and the tip is in the throat circle, and the endoscope step is
		// not done, state and fear_value are saved to Data and the endoscope screen opens.
		if (Gdx.input.isTouched() && throatCircle.contains(endoscopePoint) && Data.getInstance().level6_endoscopIsComplete == false) {

			if (goatEndoscopeScreen == null) {
				goatEndoscopeScreen = new GoatEndoscopeScreen(mainGame, batch, assets);
			}
			Data.getInstance().level6_state = state;
			Data.getInstance().level6_fear_value = fear_value;
			mainGame.setScreen(goatEndoscopeScreen);
		}
	}

	/**
	 * Keeps x at or above 480 - width, so the endoscope's right edge never moves left of the
	 * screen's right edge. Example: width 120 makes 360 the lowest x.
	 */
	public void endoscopeUpdate() {
		if (endoscope.getX() <= 480 - endoscope.getWidth()) {
			endoscope.setX(480 - endoscope.getWidth());
		}
	}

	public void chooseExpression() {
		// Chosen each frame, paused frames aside; every face is drawn at (122, 472).
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass6state0_0, 122, 472);
			} else if (fear_value < 3) {
				expressionAct.setExpression(expressionManager.pass6state0_1, 122, 472);
			} else {
				expressionAct.setExpression(expressionManager.pass6state2, 122, 472);

				// OPEN EYE
				leftEye.setVisible(true);
				rightEye.setVisible(true);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass6state1, 122, 472);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass6state2, 122, 472);

			// OPEN EYE
			leftEye.setVisible(true);
			rightEye.setVisible(true);
			break;
		}
	}

	void cueBoardUpdate(float delta) {
		// Counts time only while the panel is fully out, and tucks it after 6 s when no move is
		// running.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		
		// The tweezers task is ticked when both shards are gone and isClamp is back, that is,
		// after the last pull animation finishes.
		if (glassWound1.glass.isVisible() == false && glassWound2.glass.isVisible() == false && isClamp && cue_tick[0].isVisible() == false) {
			cue_tick[0].setVisible(true);
			// A 5°, -10°, 5° wobble over 0.4 s ends at the starting angle.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// The needle task is ticked when both wound actors are hidden.
		if (glassWound1.isVisible() == false && glassWound2.isVisible() == false && cue_tick[1].isVisible() == false) {
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// The tissue task is ticked when all three stains are hidden.
		if (bloodstain1.isVisible() == false && bloodstain2.isVisible() == false && bloodstain3.isVisible() == false && cue_tick[2].isVisible() == false) {
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// The endoscope task is ticked from the Data flag, which for this screen is set elsewhere.
		if (Data.getInstance().level6_endoscopIsComplete == true && cue_tick[3].isVisible() == false) {
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// With the first three tasks ticked, clearDisable() runs once, then the clear group's
		// touchable state stops it repeating.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}
	
	/**
	 * Removes one layer per call: while either wound is showing, only the wounds are flashed away;
	 * once both are hidden, the remaining stains are. Each removal also sets the matching Data
	 * flags.
	 */
	@Override
	public void removeDisease() {
		
		if (glassWound1.isVisible() == false && glassWound2.isVisible() == false) {
			if (bloodstain1.isVisible() || bloodstain2.isVisible() || bloodstain3.isVisible()) {
				
				if (bloodstain1.isVisible()) {
					RemoveFlash(bloodstain1.getX() + bloodstain1.getWidth() / 2, bloodstain1.getY() + bloodstain1.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							bloodstain1.setVisible(false);
							Data.getInstance().level6_bloodstain1 = true;
						}
					});
				}
				
				if (bloodstain2.isVisible()) {
					RemoveFlash(bloodstain2.getX() + bloodstain2.getWidth() / 2, bloodstain2.getY() + bloodstain2.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							bloodstain2.setVisible(false);
							Data.getInstance().level6_bloodstain2 = true;
						}
					});
				}
				
				if (bloodstain3.isVisible()) {
					RemoveFlash(bloodstain3.getX() + bloodstain3.getWidth() / 2, bloodstain3.getY() + bloodstain3.getHeight() / 2, new Runnable() {
						@Override
						public void run() {
							bloodstain3.setVisible(false);
							Data.getInstance().level6_bloodstain3 = true;
						}
					});
				}
			}
		} else {
			
			// Removing a wound also marks its shard and all four needle effects done in Data, so a
			// rebuild shows it finished.
			if (glassWound1.isVisible()) {
				RemoveFlash(glassWound1.getX() + glassWound1.getWidth() / 2 - 10, glassWound1.getY() + glassWound1.getHeight() / 2 + 45, new Runnable() {
					@Override
					public void run() {
						glassWound1.glass.setVisible(false);
						wound_cover1.setVisible(false);
						glassWound1.setVisible(false);
						
						Data.getInstance().level6_wound1_needleeffect1 = true;
						Data.getInstance().level6_wound1_needleeffect2 = true;
						Data.getInstance().level6_wound1_needleeffect3 = true;
						Data.getInstance().level6_wound1_needleeffect4 = true;
						Data.getInstance().level6_glass1 = true;
					}
				});
			}
			if (glassWound2.isVisible()) {
				RemoveFlash(glassWound2.getX() + glassWound2.getWidth() / 2 + 20, glassWound2.getY() + glassWound2.getHeight() / 2 - 40, new Runnable() {
					@Override
					public void run() {
						glassWound2.glass.setVisible(false);
						wound_cover2.setVisible(false);
						glassWound2.setVisible(false);
						
						Data.getInstance().level6_wound2_needleeffect1 = true;
						Data.getInstance().level6_wound2_needleeffect2 = true;
						Data.getInstance().level6_wound2_needleeffect3 = true;
						Data.getInstance().level6_wound2_needleeffect4 = true;
						Data.getInstance().level6_glass2 = true;
					}
				});
			}
		}
		
		// Called on every removal, whichever layer it cleared.
		flurryFirstUse(6);
	}
	
	/**
	 * Obtains a pooled flash, adds it to ui_stage and shows it at the position; after 0.2 s the
	 * action runs and the flash goes back to the pool.
	 */
	void RemoveFlash(Vector2 position, Runnable action) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		
		ui_stage.addActor(flashManager);
		flashManager.showFlash(position);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(action), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Same as the Vector2 overload, taking the coordinates separately.
	 */
	void RemoveFlash(float x, float y, Runnable action) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(action), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Finishes the level once every stain and wound is hidden and the endoscope step is done;
	 * gameIsFinish makes the check pass once per show.
	 */
	void gameOver() {
		if (bloodstain1.isVisible() == false && bloodstain2.isVisible() == false && bloodstain3.isVisible() == false 
				&& glassWound1.isVisible() == false && glassWound2.isVisible() == false
				&& Data.getInstance().level6_endoscopIsComplete && !gameIsFinish) {
			gameIsFinish = true;
			// After 1 s, the prop board drops to y -250. The photo and white flash follow, then
			// the done button slides in, while the pause button and cue panel slide off left.
			stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);

							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
								@Override
								public void run() {
									frame.setVisible(true);
									
									// The world pauses only after the prop board's move has
									// finished. The steps that follow run on ui_stage, which keeps
									// acting while paused.
									gameIsPause = true;

									flashSpine.showFlash();
								}
							}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									// The button stops 20 plus 64 density-scaled pixels up in the
									// 800-high view. Example: density 2 on a 1600-pixel-high
									// screen gives 20 + 64 * 2 * 800 / 1600 = 84.
									done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										@Override
										public void run() {
											done.setTouchable(Touchable.enabled);


											// Enabling touch only after the button stops prevents
											// a tap on it while it moves; message 5 is sent unless
											// ad-free, and message 9 as well when getInterrupt()
											// is 2 or more.
											if (Data.getInstance().isAdFree() == false) {
												// show ad
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												
												// show interrupt ad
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

					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					fadeOutClear();
				}
			})));

			// save pass level 6
			Data.getInstance().getPrefs().putBoolean("pass6", true);
			Data.getInstance().getPrefs().flush();

			// Also done at once: cancelling touch focus ends any drag, and isUsingProp set to true
			// makes every prop refuse new touches.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true;
			
			if (Data.getInstance().getFlurryPrefs().getBoolean("level2_06", false) == false) {
				// for flurry level
				Map<String, String> params = new HashMap<String, String>();
				params.put("level2", "level2_06");
				FlurryAgent.logEvent("level", params);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_06", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			// for flurry relevel
			Map<String, String> params = new HashMap<String, String>();
			// The replay event is logged on every finish, while the level2 event above is logged
			// once for the stored preferences.
			params.put("relevel2", "relevel2_06");
			FlurryAgent.logEvent("relevel", params);
		}
	}
}
