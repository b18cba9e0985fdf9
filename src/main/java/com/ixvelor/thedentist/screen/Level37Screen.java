/*
 * Runs one dental level as a libGDX screen: show() loads the atlases, builds the patient, teeth,
 * decay spots, tartar, two bad upper teeth, a draggable tool tray and a sliding checklist on the
 * game stage, and puts the pause menu and finish effects on ui_stage. Each unpaused frame,
 * render() picks the patient's expression, then checkCollision() turns tool overlaps into removal
 * animations, cueBoardUpdate() ticks checklist items and gameOver() starts the finish sequence.
 * Touch listeners and these per-frame checks share fields such as state, isPull, touchTimes and
 * isUsingProp, so a flag set during a drag is acted on by a later frame.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.BigBrush;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on BaseScreen for ui_stage, isUsingProp, isCanSetScreen, the prompt and store groups with
 * their covers, and clearGroup with its initClear, fadeInClear, fadeOutClear and clearDisable
 * helpers, none of which are declared here.
 */
public class Level37Screen extends BaseScreen {

	/**
	 * Holds the patient scene, the tool tray and the checklist; it is handed to the input
	 * multiplexer together with ui_stage, which draws on top of it.
	 */
	GameStage stage;
	boolean gameIsStart, gameIsPause, gameIsFinish;
	ExpressionManager expressionManager;
	/**
	 * Read by chooseExpression() each frame: 0 is set on release or when an animation ends, 1
	 * while the water cannon or pliers is in use, 2 during a water jet and 3 on each pliers tap;
	 * any other value leaves the expression unchanged.
	 */
	int state = 0;
	/**
	 * Starts at 1 and gains 1 the first time the water cannon jets and 1 the first time the pliers
	 * are tapped, so it stays between 1 and 3; from 2 upward the idle expression switches from
	 * pass1state0_0 to pass1state0_1.
	 */
	float fear_value = 1.0f;
	/**
	 * Local grab point recorded by whichever tool receives touchDown; all tool listeners share it
	 * and drag their tool by the offset from it.
	 */
	float touchX, touchY;
	/**
	 * Row 0 holds the upper teeth and row 1 the lower teeth, eight per row; slots i and 7 - i are
	 * mirror images made from the same atlas region.
	 */
	Image[][] teeth;
	Decay decay1, decay2, decay3, decay4;
	CollisionImage tartarDown_2, tartarDown_4, tartarUp_3;
	/**
	 * Bad upper teeth covering slots 1 and 5; the matching IsHealed flags become true only when a
	 * replacement tooth has settled or removeDisease() heals the slot.
	 */
	CollisionImage badToothUp_1, badToothUp_5;
	boolean badToothUp_1IsHealed, badToothUp_5IsHealed;
	Group propsBoard, cueGroup, pauseGroup;
	float brushpanDirection1 = 0, brushpanDirection2 = 0;
	float brushpanDistance1 = 0, brushpanDistance2 = 0;
	/**
	 * True from the moment the pliers are dropped on a bad tooth until the sixth tap pulls it;
	 * checkCollision() counts taps only while it is set.
	 */
	boolean isPull = false;
	/**
	 * Taps counted during one pull; the first five wiggle the pliers and the sixth pulls the
	 * tooth, after which it goes back to 0.
	 */
	int touchTimes = 0;
	/**
	 * Kept in fields because the same listener instance must be passed to removeTouchFocus and
	 * added back to the pliers after a pull.
	 */
	InputListener plierListener, glasstweezersListener;
	Image boy, board, cue_board, background;
	NewButton pauseButton, quitButton, continueButton, done;
	Image frame, pauseTitle, pauseBoard, pause_black_cover, flashCover, transformEffect;
	Image[] cue_image, cue_mark, cue_checkbox, cue_tick;
	/**
	 * isUseDianZuan and isUsePilers let each tool raise fear_value only once; isCanInstallNewTeeth
	 * allows the first upward fling on a replacement tooth to seat it.
	 */
	boolean isUseDianZuan = false, isUsePilers = false, isCanInstallNewTeeth = false;

	BigBrush bigBrush;
	Fillings fillings;
	WaterCannons waterCannons;
	/**
	 * _pliers is a half-transparent copy shown while dragging to preview where the real pliers
	 * will lock onto a bad tooth.
	 */
	Pliers _pliers, pliers;
	Glasstweezers glasstweezers;

	/**
	 * flashEfMg is one flash actor on the game stage used when tartar is brushed away; flashPool
	 * supplies short-lived flashes on ui_stage for removeDisease().
	 */
	FlashEffectManager flashEfMg;
	Pool<FlashEffectManager> flashPool;

	/**
	 * Seconds the checklist has stayed fully open; cueBoardUpdate() closes it once this reaches 6.
	 */
	float cueShowTime;

	ExpressionAct expressionAct;

	FlashSpine flashSpine;

	PhotoSpine photoSpine;
	ShowGreat great;

	public Level37Screen(TheDentist game, SpriteBatch batch, Assets assets) {
		super(game, batch, assets);
	}

	/**
	 * Resets every per-play field and makes a fresh flash pool; show() calls it first, after the
	 * atlases are available, so each showing starts from the same values.
	 */
	void init() {
		// Builds the expression frames from pass25atlas, so that atlas must already be set when
		// this runs.
		expressionManager = new ExpressionManager(assets.pass25atlas, 1);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1.0f;
		isUsingProp = false;
		badToothUp_1IsHealed = false;
		badToothUp_5IsHealed = false;
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		isUseDianZuan = false;
		isUsePilers = false;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		cueShowTime = 0;

		flashPool = new Pool<FlashEffectManager>() {
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// While paused the game stage neither runs logic nor acts, so every action on it,
		// including tool animations and delayed runnables, is frozen but still drawn.
		if (!gameIsPause) {
			chooseExpression();
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// stage.act() uses Gdx.graphics delta internally, so the delta parameter is only
			// needed for cueBoardUpdate.
			stage.act();
		}

		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// isCanSetScreen is set by the back key in the pause menu; switching here, after drawing,
		// leaves the level at the end of a frame instead of inside the input callback. The atlas
		// names unloaded must match the quality mode in mainGame.pTypeIsLow.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass25atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass25atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}

		super.render(delta);
	}

	/**
	 * Nothing to do: both stages use a fixed 480 by 800 virtual size.
	 */
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Only in the normal quality mode are the two atlases loaded here; update() is polled in a
		// busy loop, so this blocks until the AssetManager has finished loading them.
		if (!(mainGame.pTypeIsLow)) {
			if(!assets.manager.isLoaded("data/pass25atlas.atlas")){
				assets.manager.load("data/pass25atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass25atlas = assets.manager.get(
						"data/pass25atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas.atlas")){
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg3atlas = assets.manager.get(
						"data/bg3atlas.atlas", TextureAtlas.class);
			}
		}

		init();

		stage = new GameStage(480, 800, false, batch);
		// The back key closes whatever is on top, in this order: the Platform full-screen view,
		// the prompt dialog, the store dialog, and otherwise the pause menu logic while a game is
		// running.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					// When Platform reports its full-screen small view showing, message 16 goes to
					// the platform handler and nothing else happens for this key press.
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else {
						if (promptGroup.isVisible()) {
							AudioManager.getInstance().play(
									assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup
									.addAction(parallel(scaleTo(0.8f, 0.8f),
											visible(false)));
						} else if (storeGroup.isVisible()) {
							AudioManager.getInstance().play(
									assets.sound_button_short);
							storeGroup
									.addAction(sequence(
											parallel(fadeOut(0.2f),
													Actions.scaleTo(0, 0, 0.2f),
													Actions.moveTo(240, 400,
															0.2f)),
											visible(false)));
							black_cover.addAction(sequence(
									Actions.alpha(0f, 0.2f), visible(false)));

						} else if (gameIsStart && !gameIsFinish) {
							// With the pause menu open, back leaves the level by setting
							// isCanSetScreen for render(); otherwise it opens the pause menu. The
							// analytics event keyed level3_37 is logged at most once, because its
							// flag is stored and flushed right after.
							if (pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(
										assets.sound_button_long);
								isCanSetScreen = true;
								if (!Data
										.getInstance()
										.getFlurryPrefs()
										.getBoolean("level3_37", false)) {
									Map<String, String> localMap = new HashMap<String, String>();
									localMap.put("level3", "level3_37");
									FlurryAgent.logEvent("level", localMap);
									Data.getInstance().getFlurryPrefs()
											.putBoolean("level3_37", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							} else {
								AudioManager.getInstance().play(
										assets.sound_button_short);
								if (!Data.getInstance().isAdFree())
									Platform.getHandler(
											MainActivity.getInstance())
											.sendEmptyMessage(5);
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}
						}
					}
					// Both branches hand the event on to the base listener, so the key is never
					// marked handled here.
					return super.keyDown(event, keycode);
				} else
					return super.keyDown(event, keycode);
			}
		});

		ui_stage = new Stage(480, 800, false, batch);
		// Both stages receive input through NewInputMultiplexer, and the level's listeners depend
		// on that.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(
				ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		// Actors are drawn in the order they are added, so the background goes first, then the
		// boy, his expression, the teeth and the problems on top of them.
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);

		boy = new Image(assets.pass25atlas.findRegion("boy"));
		boy.setPosition(15, 0);
		stage.addActor(boy);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		// Each pass over i builds four teeth from one region: the original at upper i, a
		// horizontal flip at upper 7 - i, a vertical flip at lower i and a double flip at lower 7
		// - i; for example i = 1 fills teeth[0][1], teeth[0][6], teeth[1][1] and teeth[1][6]. Each
		// flip works on a new TextureRegion so the atlas region itself stays unflipped.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass25atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion temp1 = new TextureRegion(
					assets.pass25atlas.findRegion("toothup", i));
			temp1.flip(true, false);
			teeth[0][7 - i] = new Image(temp1);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion temp2 = new TextureRegion(
					assets.pass25atlas.findRegion("toothup", i));
			temp2.flip(false, true);
			teeth[1][i] = new Image(temp2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion temp3 = new TextureRegion(
					assets.pass25atlas.findRegion("toothup", i));
			temp3.flip(true, true);
			teeth[1][7 - i] = new Image(temp3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// Upper slots 1 and 5 start hidden because the bad teeth sit there; these images come back
		// later as the replacement teeth.
		teeth[0][1].setVisible(false);
		teeth[0][5].setVisible(false);

		// Decay spots sit on lower tooth 1, lower tooth 6, upper tooth 0 and upper tooth 6 by
		// fixed offsets from teethPosition; removeDisease() flashes at the same slots.
		decay1 = new Decay(assets.pass25atlas.findRegion("decay0", 0),
				assets.pass25atlas.findRegion("decay0", 1),
				assets.pass25atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[1][1].x + 17,
				assets.teethPosition[1][2].y + 35);
		stage.addActor(decay1);

		decay2 = new Decay(assets.pass25atlas.findRegion("decay1", 0),
				assets.pass25atlas.findRegion("decay1", 1),
				assets.pass25atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][6].x + 17,
				assets.teethPosition[1][6].y + 22);
		stage.addActor(decay2);

		decay3 = new Decay(assets.pass25atlas.findRegion("decay1", 0),
				assets.pass25atlas.findRegion("decay1", 1),
				assets.pass25atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][0].x + 12,
				assets.teethPosition[0][0].y + 20);
		stage.addActor(decay3);

		decay4 = new Decay(assets.pass25atlas.findRegion("decay2", 0),
				assets.pass25atlas.findRegion("decay2", 1),
				assets.pass25atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[0][6].x + 17,
				assets.teethPosition[0][6].y + 27);
		stage.addActor(decay4);

		tartarDown_2 = new CollisionImage(assets.pass25atlas.findRegion(
				"bad_tartardown", 2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x,
				assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);

		tartarDown_4 = new CollisionImage(assets.pass25atlas.findRegion(
				"bad_tartardown", 4));
		tartarDown_4.setPosition(assets.teethPosition[1][4].x,
				assets.teethPosition[1][4].y);
		stage.addActor(tartarDown_4);

		tartarUp_3 = new CollisionImage(assets.pass25atlas.findRegion(
				"bad_tartarup", 3));
		tartarUp_3.setPosition(assets.teethPosition[0][3].x,
				assets.teethPosition[0][3].y);
		stage.addActor(tartarUp_3);

		// Added after the tartar and before the bad teeth, so its flash draws over the tartar but
		// under the bad teeth.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		badToothUp_1 = new CollisionImage(assets.pass25atlas.findRegion(
				"badtoothup", 1));
		badToothUp_1.setPosition(assets.teethPosition[0][1].x,
				assets.teethPosition[0][1].y);
		stage.addActor(badToothUp_1);

		badToothUp_5 = new CollisionImage(assets.pass25atlas.findRegion(
				"badtoothup", 5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x,
				assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);

		/* propsBoard begin */
		propsBoard = new Group();
		// The tray starts 250 units below the screen; GameStart() slides it up to y 0, and
		// gameOver() drops it back.
		propsBoard.setPosition(0, -250);
		stage.addActor(propsBoard);

		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);

		waterCannons = new WaterCannons(assets.pass25atlas, assets);
		// The reset position equals the start position, so reset() returns the tool to its place
		// on the tray.
		waterCannons.setPosition(80 - waterCannons.getWidth() / 2, -10);
		waterCannons.setResetPosition(80 - waterCannons.getWidth() / 2, -10);
		waterCannons.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// isUsingProp is true while the pliers are locked on a tooth and after the level
				// ends; returning false refuses the touch, so this tool gets no drag or touchUp
				// events.
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;
				// Raising the tray and then the tool makes the dragged tool draw above the teeth
				// and the other tools.
				propsBoard.toFront();
				waterCannons.setTouchState(true);
				waterCannons.toFront();
				waterCannons.move();
				// After half a second the patient switches to the tool-in-hand expression; touchUp
				// sets state back to 0.
				waterCannons.addAction(sequence(delay(0.5f),
						run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				// If the checklist is fully open (x at 0 or more), grabbing a tool slides it back
				// to x -131, its collapsed position, in 0.3 seconds.
				if (cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y arrive in the tool's own coordinates, which move with the tool, so
				// offsetting by the difference from the original grab point keeps that point under
				// the finger on every drag event.
				float l = waterCannons.getX();
				float t = waterCannons.getY();
				if (x != touchX)
					l += x - touchX;
				if (y != touchY)
					t += y - touchY;
				waterCannons.setPosition(l, t);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// On release the patient goes back to idle and reset() returns the cannon to the
				// position passed to setResetPosition.
				state = 0;
				waterCannons.setTouchState(false);
				waterCannons.reset();
			}
		});
		propsBoard.addActor(waterCannons);

		fillings = new Fillings(assets.pass25atlas, assets);
		fillings.setPosition(160 - fillings.getWidth() / 2, 0);
		fillings.setResetPosition(160 - fillings.getWidth() / 2, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				// checkCollision() fills a cavity only while this flag is true, that is, while the
				// tube is held.
				fillings.isTouched = true;
				fillings.toFront();
				if (cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float relativeX = fillings.getX();
				float relativeY = fillings.getY();
				if (x != touchX)
					relativeX += x - touchX;
				if (y != touchY)
					relativeY += y - touchY;
				fillings.setPosition(relativeX, relativeY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		bigBrush = new BigBrush(assets.pass25atlas, assets);
		bigBrush.setPosition(320 - bigBrush.getWidth() / 2, -10);
		bigBrush.setResetPosition(320 - bigBrush.getWidth() / 2, -10);
		bigBrush.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				bigBrush.toFront();
				// checkCollision() brushes tartar away only while this flag is true.
				bigBrush.isTouched = true;
				bigBrush.move();
				if (cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float l = bigBrush.getX();
				float t = bigBrush.getY();
				if (x != touchX)
					l += x - touchX;
				if (y != touchY)
					t += y - touchY;
				bigBrush.setPosition(l, t);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				bigBrush.reset();
			}
		});
		propsBoard.addActor(bigBrush);

		// Preview copy of the pliers; it starts hidden and only appears while the real pliers are
		// dragged over a visible bad tooth.
		_pliers = new Pliers(assets.pass25atlas, assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);

		pliers = new Pliers(assets.pass25atlas, assets);
		pliers.setPosition(400 - pliers.getWidth() / 2, -10);
		pliers.setResetPosition(400 - pliers.getWidth() / 2, -10);

		// Dropping the pliers on a visible bad tooth locks them there and starts a pull; dropping
		// them anywhere else sends them back to the tray.
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				pliers.toFront();
				// Calls clip() on the pliers as soon as they are grabbed, before any drag.
				pliers.clip();
				pliers.addAction(sequence(delay(0.5f), run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				if (cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float relativeX = pliers.getX();
				float relativeY = pliers.getY();
				if (x != touchX)
					relativeX += x - touchX;
				if (y != touchY)
					relativeY += y - touchY;
				pliers.setPosition(relativeX, relativeY);
				// The ghost snaps centred on the tooth with its top two thirds of the way up the
				// tooth: for a tooth at y 500 and 90 high and pliers 200 high, y = 500 + 60 - 200
				// = 360. Tooth 1 is checked first, so if both overlap, tooth 1 wins.
				if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle())
						&& badToothUp_1.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_1.getX()
							+ badToothUp_1.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_1.getY()
							+ badToothUp_1.getHeight() * 2 / 3
							- pliers.getHeight());
					// Calls prepareForPull on the ghost with the tooth under it, before the ghost
					// is shown.
					_pliers.prepareForPull(badToothUp_1);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX()
							+ badToothUp_5.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_5.getY()
							+ badToothUp_5.getHeight() * 2 / 3
							- pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else
					_pliers.setVisible(false);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Locking on: isUsingProp blocks every other tool, state 1 holds the tool
				// expression, and the pliers snap to the same point the ghost showed.
				if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle())
						&& badToothUp_1.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_1.getX()
							+ badToothUp_1.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_1.getY()
							+ badToothUp_1.getHeight() * 2 / 3
							- pliers.getHeight());
					// Drops this listener's touch focus, so the finger still down no longer drags
					// the pliers.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);

					// Actor.clear() removes the pliers' actions and all their listeners,
					// plierListener included; checkCollision() adds it back once the pull
					// finishes.
					pliers.clear();
					pliers.prepareForPull(badToothUp_1);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					// Hides the bad tooth and brings teeth[0][2] to the front, and sets isPull so
					// checkCollision() starts counting taps; isCanInstallNewTeeth allows the
					// coming replacement tooth to be seated.
					badToothUp_1.setVisible(false);
					teeth[0][2].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_5.getX()
							+ badToothUp_5.getWidth() / 2 - pliers.getWidth()
							/ 2, badToothUp_5.getY()
							+ badToothUp_5.getHeight() * 2 / 3
							- pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);

					pliers.clear();
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					badToothUp_5.setVisible(false);
					// For tooth 5 the neighbouring teeth[0][6] comes to the front, and decay4
					// after it while it is still visible because it sits on that tooth.
					teeth[0][6].toFront();
					if (decay4.isVisible())
						decay4.toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else {
					// Released away from both bad teeth: idle expression and back to the tray.
					state = 0;
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		glasstweezers = new Glasstweezers(assets.pass25atlas, assets);
		// The tweezers can be dragged and are sent back on release, but checkCollision() has no
		// rule for them.
		glasstweezers.setPosition(240 - glasstweezers.getWidth() / 2, -20);
		glasstweezers
				.setResetPosition(240 - glasstweezers.getWidth() / 2, -20);

		glasstweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();
				if (cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float l = glasstweezers.getX();
				float t = glasstweezers.getY();
				if (x != touchX)
					l += x - touchX;
				if (y != touchY)
					t += y - touchY;
				glasstweezers.setPosition(l, t);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				glasstweezers.isTouched = false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);

		cueGroup = new Group();
		// A tap toggles the checklist, but only while no move is running, so taps during a slide
		// do nothing. An x of -50 or less counts as closed; opening restarts the six-second
		// auto-close timer.
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0)
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),
								0.3f));
					} else {
						cueGroup.addAction(moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
			}
		});
		// A fling to the right opens a closed checklist and a fling to the left closes an open
		// one; flings against the current state do nothing.
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),
								0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),
								0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The panel starts fully off the left edge and GameStart() slides it to x 0; its top is
		// always 730.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730
				- cue_board.getHeight());
		// Pivot at the centre so the wobble in cueBoardUpdate() rotates the panel about its
		// middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[4];
		// Lays the four boxes out in a 2 by 2 grid, 58 apart across and 45 apart down: i = 3 gives
		// x = 58 + 45 = 103 and y = height - 55 - 45 = height - 100.
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(
					assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight()
					- 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}

		cue_tick = new Image[4];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55
					- i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		// Index order is shared with cue_tick and cueBoardUpdate(): 0 water cannon, 1 fillings, 2
		// big brush, 3 pliers; each question mark sits where its picture will appear.
		cue_mark = new Image[4];
		cue_image = new Image[4];
		cue_image[0] = new Image(
				assets.pass25atlas.findRegion("cue_watercannons"));
		cue_image[1] = new Image(assets.pass25atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass25atlas.findRegion("cue_bigbrush"));
		cue_image[3] = new Image(assets.pass25atlas.findRegion("cue_pliers"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(
					assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight()
					- 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);

			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight()
					- 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		/* propsBoard end */

		initClear();

		// The pause button starts at x -90, off the left edge, and GameStart() slides it to x 10.
		ButtonStyle ButtonStylepauseButton = new ButtonStyle();
		ButtonStylepauseButton.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(ButtonStylepauseButton);
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		// Ignored once the level has finished; otherwise it shows the pause menu and cover and
		// freezes the game stage. Message 5 goes to the platform handler only when the player is
		// not ad-free.
		pauseButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree())
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);

		// A half-transparent cover over the whole 480 by 800 screen, shown together with the pause
		// menu.
		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so nothing behind the pause menu reacts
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

		// A nine-patch with 20 pixel borders; setting the middle height to 160 fixes the height of
		// the pause board.
		NinePatch board_patch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		board_patch.setMiddleHeight(160);
		pauseBoard = new Image(board_patch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally, with the title's middle on the board's top edge.
		pauseTitle.setPosition(
				pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Leaves the level at once, unlike the back key, which defers the switch to render(); the
		// atlases unloaded must match the quality mode. The analytics event keyed level3_37 is
		// logged at most once.
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance()
						.play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass25atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass25atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}

				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_37", false)) {
					Map<String, String> localMap = new HashMap<String, String>();
					localMap.put("level3", "level3_37");
					FlurryAgent.logEvent("level", localMap);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_37", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 40, 40);
		// Sends message 6 to the platform handler, then hides the pause menu and cover and lets
		// the game stage act again.
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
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

		// White cover with alpha 0 and hidden; gameOver() fades it in and out as a camera flash.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Starts 100 units below the screen and cannot be touched; gameOver() slides it up and
		// only then enables it.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass25atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass25atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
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

		// A black cover over the screen that fades out over 0.2 seconds and then hides, so the
		// level fades in from black.
		transformEffect = new Image(
				assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480, 800);
		transformEffect.addAction(sequence(fadeOut(0.2f), run(new Runnable() {
			@Override
			public void run() {
				transformEffect.setVisible(false);
			}
		})));
		ui_stage.addActor(transformEffect);

		super.show();

		// Called after the whole scene and super.show() have run, because it animates the pause
		// button, checklist and tray built above.
		GameStart();

		// level1_37 is logged only the first time, thanks to its stored flag; the relevel1 event
		// below is logged on every showing.
		if (!Data.getInstance().getFlurryPrefs()
				.getBoolean("level1_37", false)) {
			Map<String, String> localMap = new HashMap<String, String>();
			localMap.put("level1", "level1_37");
			FlurryAgent.logEvent("level", localMap);
			Data.getInstance().getFlurryPrefs()
					.putBoolean("level1_37", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

		Map<String, String> localMap = new HashMap<String, String>();
		localMap.put("relevel1", "relevel1_37");
		FlurryAgent.logEvent("relevel", localMap);

	}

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
		// The stage is created in show(), so it may still be null if the screen was never shown.
		if (stage != null)
			stage.dispose();
	}

	/**
	 * Sets gameIsStart, which lets render() run the per-frame game checks, and slides the pause
	 * button, checklist and tray in over 0.5 seconds.
	 */
	void GameStart() {
		gameIsStart = true;

		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		// Actions.after waits for the actions already on the pause button, so menu music starts
		// when its slide-in ends.
		pauseButton.addAction(Actions.after(run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));

		fadeInClear();

	}

	/**
	 * Called every frame while playing and not paused; each block checks one tool against its
	 * targets and starts the matching removal.
	 */
	public void checkCollision() {
		// The getActions().size == 0 guard starts the fade only once, even though the brush
		// overlaps for many frames; visible(false) after the 0.5 second fade is what
		// cueBoardUpdate() and gameOver() check.
		if (bigBrush.isTouched
				&& bigBrush.getRectangle()
						.overlaps(tartarDown_2.getRectangle())
				&& tartarDown_2.isVisible() && tartarDown_2.getActions().size == 0) {
			bigBrush.work();
			tartarDown_2
					.addAction(sequence(
							fadeOut(0.5f),
							Actions.visible(false),
							run(new Runnable() {
								@Override
								public void run() {
									flashEfMg.showFlash(assets.teethPosition[1][2]);
								}
							})));
		}

		if (bigBrush.isTouched
				&& bigBrush.getRectangle()
						.overlaps(tartarDown_4.getRectangle())
				&& tartarDown_4.isVisible() && tartarDown_4.getActions().size == 0) {
			bigBrush.work();
			tartarDown_4
					.addAction(sequence(
							fadeOut(0.5f),
							Actions.visible(false),
							run(new Runnable() {
								@Override
								public void run() {
									flashEfMg.showFlash(assets.teethPosition[1][4]);
								}
							})));
		}

		if (bigBrush.isTouched
				&& bigBrush.getRectangle().overlaps(tartarUp_3.getRectangle())
				&& tartarUp_3.isVisible() && tartarUp_3.getActions().size == 0) {
			bigBrush.work();
			tartarUp_3
					.addAction(sequence(
							fadeOut(0.5f),
							Actions.visible(false),
							run(new Runnable() {
								@Override
								public void run() {
									flashEfMg.showFlash(assets.teethPosition[0][3]);
								}
							})));
		}

		// An else-if chain, so at most one decay spot is jetted per frame. A spot qualifies when
		// the cannon's point is inside it, the cannon can jet, its decay image is not already
		// fading, and its alpha is not yet 0.
		if (waterCannons.isTouched()
				&& decay1.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay1.decay.getActions().size == 0
				&& decay1.decay.getColor().a != 0) {
			waterCannons.jet();
			this.state = 2;

			// Only the first jet of the level raises fear_value.
			if (isUseDianZuan == false) {
				fear_value += 1f;
				isUseDianZuan = true;
			}

			// The decay image waits 0.1 seconds, fades out over 0.1 seconds to alpha 0, and then
			// the expression goes back to idle.
			decay1.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f),
					run(new Runnable() {
						@Override
						public void run() {
							state = 0;
						}
					})));
		} else if (waterCannons.isTouched()
				&& decay2.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay2.decay.getActions().size == 0
				&& decay2.decay.getColor().a != 0) {
			waterCannons.jet();
			this.state = 2;

			if (isUseDianZuan == false) {
				fear_value += 1f;
				isUseDianZuan = true;
			}

			decay2.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f),
					run(new Runnable() {
						@Override
						public void run() {
							state = 0;
						}
					})));
		} else if (waterCannons.isTouched()
				&& decay3.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay3.decay.getActions().size == 0
				&& decay3.decay.getColor().a != 0) {
			waterCannons.jet();
			this.state = 2;

			if (isUseDianZuan == false) {
				fear_value += 1f;
				isUseDianZuan = true;
			}

			decay3.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f),
					run(new Runnable() {
						@Override
						public void run() {
							state = 0;
						}
					})));
		} else if (waterCannons.isTouched()
				&& decay4.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay4.decay.getActions().size == 0
				&& decay4.decay.getColor().a != 0) {
			waterCannons.jet();
			this.state = 2;

			if (isUseDianZuan == false) {
				fear_value += 1f;
				isUseDianZuan = true;
			}

			decay4.decay.addAction(sequence(delay(0.1f), fadeOut(0.1f),
					run(new Runnable() {
						@Override
						public void run() {
							state = 0;
						}
					})));
		}

		// A cavity can be filled only after its decay image has faded to alpha 0 and while the
		// cavity image is still visible; at most one cavity is filled per frame.
		if (fillings.isTouched && decay1.decay.getColor().a <= 0
				&& decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0
				&& decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0
				&& decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		} else if (fillings.isTouched && decay4.decay.getColor().a <= 0
				&& decay4.getRectangle().overlaps(fillings.getRectangle())
				&& decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay4.beFill();
		}

		// While the pliers are locked on a tooth, any fresh touch anywhere on the screen counts as
		// a tap, since justTouched() is not tied to an actor.
		if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle())) {
			// Checked only after the overlap test, unlike the tooth 5 branch below, which tests
			// all three conditions together.
			if (isPull && Gdx.input.justTouched()) {
				if (isUsePilers == false) {
					fear_value += 1f;
					isUsePilers = true;
				}

				this.state = 3;
				touchTimes++;
				// touchTimes is raised before the test, so taps 1 to 5 wiggle the pliers 4 units
				// down and back and tap 6 pulls.
				if (touchTimes > 5) {
					AudioManager.getInstance().play(
							assets.sound_pliers_working_finish);
					// The pull drops the pliers 70 units, raises them above the scene, flies them
					// to (480, 170) off the right edge, and then brings up the replacement tooth.
					pliers.clearActions();
					pliers.addAction(sequence(
							moveBy(0, -70, 0.3f, Interpolation.pow4Out),
							delay(0.2f), run(new Runnable() {
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}), moveTo(480, 170, 0.5f), run(new Runnable() {
								@Override
								public void run() {
									// The replacement tooth fades in 50 units below its slot and
									// bobs 5 units up and down every half second until it is flung
									// into place.
									teeth[0][1]
											.setPosition(
													assets.teethPosition[0][1].x,
													assets.teethPosition[0][1].y - 50);
									teeth[0][1].getColor().a = 0;
									teeth[0][1].setVisible(true);
									teeth[0][1]
											.addAction(parallel(
													alpha(1, 0.5f),
													forever(sequence(
															moveBy(0, 5, 0.5f),
															moveBy(0, -5, 0.5f)))));
									teeth[0][1].addListener(new ActorGestureListener() {
										@Override
										public void fling(InputEvent event,
												float velocityX,
												float velocityY, int button) {
											// Stage y points up, so a positive velocityY is an
											// upward fling; the listener removes itself and
											// isCanInstallNewTeeth is cleared, so the tooth is
											// seated only once.
											if (velocityY > 0
													&& isCanInstallNewTeeth) {
												isCanInstallNewTeeth = false;
												teeth[0][1].removeListener(this);
												teeth[0][1].clearActions();
												teeth[0][1].getColor().a = 1;
												teeth[0][1]
														.addAction(moveTo(
																assets.teethPosition[0][1].x,
																assets.teethPosition[0][1].y,
																0.5f));
												// after() waits for the move into the slot to finish
												// before marking the tooth healed; isUsingProp is
												// released at once, so the other tools work again.
												teeth[0][1]
														.addAction(Actions
																.after(Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		badToothUp_1IsHealed = true;
																	}
																})));
												isUsingProp = false;
											}
										}
									});
									// Back to idle; the pliers go back to the tray and get
									// plierListener again, since clear() removed it when they
									// locked on.
									state = 0;
									pliers.resetPosition();
									pliers.addListener(plierListener);
								}
							})));
					// Cleared as soon as the pull starts, so taps during the animation are
					// ignored.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(sequence(moveBy(0, -4, 0.05f),
							moveBy(0, 4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (isUsePilers == false) {
				fear_value += 1f;
				isUsePilers = true;
			}

			this.state = 3;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(
						assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(sequence(
						moveBy(0, -70, 0.3f, Interpolation.pow4Out),
						delay(0.2f), run(new Runnable() {
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();
							}
						}), moveTo(480, 170, 0.5f), run(new Runnable() {
							@Override
							public void run() {
								teeth[0][5]
										.setPosition(
												assets.teethPosition[0][5].x,
												assets.teethPosition[0][5].y - 50);
								teeth[0][5].getColor().a = 0;
								teeth[0][5].setVisible(true);
								teeth[0][5].addAction(parallel(alpha(1, 0.5f),
										forever(sequence(
												moveBy(0, 5, 0.5f),
												moveBy(0, -5, 0.5f)))));
								teeth[0][5].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if (velocityY > 0
												&& isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[0][5].removeListener(this);
											teeth[0][5].clearActions();
											teeth[0][5].getColor().a = 1;
											teeth[0][5]
													.addAction(moveTo(
															assets.teethPosition[0][5].x,
															assets.teethPosition[0][5].y,
															0.5f));
											teeth[0][5].addAction(Actions
													.after(Actions.run(new Runnable() {
														@Override
														public void run() {
															badToothUp_5IsHealed = true;
														}
													})));
											isUsingProp = false;
										}
									}
								});
								state = 0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})));
				isPull = false;
				touchTimes = 0;
			} else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(sequence(moveBy(0, -4, 0.05f),
						moveBy(0, 4, 0.05f)));
			}
		}
	}

	/**
	 * Maps state and fear_value to the patient's face at the fixed stage point (111, 446).
	 */
	public void chooseExpression() {
		switch (this.state) {
		case 0:
			if (this.fear_value < 2)
				expressionAct.setExpression(expressionManager.pass1state0_0,
						111, 446);
			else
				expressionAct.setExpression(expressionManager.pass1state0_1,
						111, 446);
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass1state1, 111, 446);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass1state2, 111, 446);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass1state3, 111, 446);
			break;
		}
	}

	void cueBoardUpdate(float delta) {
		// The checklist closes itself after 6 seconds fully open, unless it is already moving.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730
						- cue_board.getHeight(), 0.3f));
			}
		}

		// Each checklist item is ticked at most once, guarded by its own tick's visibility: water
		// cannon when every decay image has alpha 0, fillings when every Decay actor is hidden,
		// brush when all tartar is hidden, pliers when both bad teeth are healed.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0
				&& decay3.decay.getColor().a <= 0
				&& decay4.decay.getColor().a <= 0 && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// Wobbles the panel +5, -10, +5 degrees, which brings it back to 0, and shows the
			// great effect.
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),
					rotateBy(-10f, 0.2f), rotateBy(5f, 0.1f)));

			great.showGreat();
		}
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()
				&& !decay4.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),
					rotateBy(-10f, 0.2f), rotateBy(5f, 0.1f)));

			great.showGreat();
		}
		if (!tartarDown_2.isVisible() && !tartarDown_4.isVisible()
				&& !tartarUp_3.isVisible() && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),
					rotateBy(-10f, 0.2f), rotateBy(5f, 0.1f)));

			great.showGreat();
		}
		if (badToothUp_1IsHealed && badToothUp_5IsHealed
				&& !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5f, 0.1f),
					rotateBy(-10f, 0.2f), rotateBy(5f, 0.1f)));

			great.showGreat();
		}

		// With all four ticks showing, clearDisable() runs once; the clearGroup touchable check
		// keeps it from running again.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}

	}

	@Override
	public void removeDisease() {
		if (decay1.isVisible() || decay2.isVisible() || decay3.isVisible()
				|| decay4.isVisible()) {
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[1][1], new Runnable() {
					@Override
					public void run() {
						// Setting the decay alpha to 0 as well as hiding the actor makes both the
						// water cannon and fillings checklist conditions true.
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][6], new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][0], new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
			if (decay4.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);
					}
				});
			}
		} else if (tartarDown_2.isVisible() || tartarDown_4.isVisible()
				|| tartarUp_3.isVisible()) {
			if (tartarDown_2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						tartarDown_2.setVisible(false);
					}
				});
			}
			if (tartarDown_4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][4], new Runnable() {
					@Override
					public void run() {
						tartarDown_4.setVisible(false);
					}
				});
			}
			if (tartarUp_3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						tartarUp_3.setVisible(false);
					}
				});
			}
		} else if (!badToothUp_1IsHealed || !badToothUp_5IsHealed) {
			if (!badToothUp_1IsHealed) {
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						// Heals the slot without the pliers: the bad tooth is hidden and the
						// replacement tooth appears in place at once.
						badToothUp_1IsHealed = true;
						badToothUp_1.setVisible(false);
						teeth[0][1].setVisible(true);
					}
				});
			}
			if (!badToothUp_5IsHealed) {
				RemoveFlash(assets.teethPosition[0][5], new Runnable() {
					@Override
					public void run() {
						badToothUp_5IsHealed = true;
						badToothUp_5.setVisible(false);
						teeth[0][5].setVisible(true);
					}
				});
			}
		}

		// flurryFirstUse is called with 37 on every call, even when nothing was left to remove.
		flurryFirstUse(37);
	}

	/**
	 * Takes a flash from the pool, plays it on ui_stage at the given slot, runs the callback after
	 * 0.2 seconds and then frees the flash back to the pool.
	 */
	void RemoveFlash(Vector2 position, Runnable runnable) {
		float duration = 0.2f;
		final FlashEffectManager flash = flashPool.obtain();
		ui_stage.addActor(flash);
		flash.showFlash(position);

		flash.addAction(sequence(delay(duration), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flash);
			}
		})));
	}
	
	/**
	 * Same as the Vector2 overload, with the flash placed at separate x and y coordinates.
	 */
	void RemoveFlash(float x,float y,Runnable runnable) {
		float duration = 0.2f;
		final FlashEffectManager flash = flashPool.obtain();
		ui_stage.addActor(flash);
		flash.showFlash(x,y);

		flash.addAction(sequence(delay(duration), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flash);
			}
		})));
	}

	/**
	 * Fires once, when every decay spot and tartar is hidden and both bad teeth are healed;
	 * gameIsFinish stops it from running again.
	 */
	public void gameOver() {
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()
				&& !decay4.isVisible() && !tartarDown_2.isVisible()
				&& !tartarDown_4.isVisible() && !tartarUp_3.isVisible()
				&& badToothUp_1IsHealed && badToothUp_5IsHealed
				&& gameIsFinish == false) {
			gameIsFinish = true;
			
			// After one second the tray drops off screen; then the music stops, the settlement
			// sound and photo start, and a white flash fades in over 0.3 seconds.
			stage.addAction(sequence(delay(1), run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250, 0.5f,
							Interpolation.pow2In), Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							
							flashCover.addAction(sequence(Actions.visible(true),
									fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
										@Override
										public void run() {
											// gameIsPause freezes the game stage at the peak of
											// the flash; the rest of this sequence still runs
											// because flashCover lives on ui_stage, which keeps
											// acting.
											frame.setVisible(true);
											gameIsPause = true;
											flashSpine.showFlash();
										}
									}), fadeOut(0.5f), Actions.visible(false),
									delay(0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											// 64 density-scaled screen pixels are turned into
											// 800-high stage units: at density 2 on a
											// 1600-pixel-tall screen, y = 20 + 64 * 2 * 800 / 1600
											// = 84.
											done.addAction(moveTo(240
													- done.getWidth() / 2, 20
													+ 64
													* Gdx.graphics.getDensity()
													* 800 / Gdx.graphics.getHeight(),
													0.3f, Interpolation.pow2Out));
											// The done button becomes touchable only after its
											// slide-in ends; for players who are not ad-free,
											// message 5 goes to the platform handler, and message
											// 9 also when getInterrupt() is 2 or more.
											done.addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													done.setTouchable(Touchable.enabled);
													if (!Data.getInstance()
															.isAdFree()) {
														Platform.getHandler(
																MainActivity.getInstance())
																.sendEmptyMessage(5);
														if (Data.getInstance()
																.getInterrupt() >= 2)
															Platform.getHandler(
																	MainActivity.getInstance())
																	.sendEmptyMessage(9);
													}
												}
											})));
										}
									})));
						}
					})));
					
					// The pause button and checklist slide off to the left together with the tray
					// drop.
					pauseButton.addAction(moveTo(-pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(moveTo(-cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					
					fadeOutClear();
				}
			})));
			
			// The pass37 flag is stored and flushed as soon as the level is done, before the
			// finish animation starts.
			Data.getInstance().getPrefs().putBoolean("pass37", true);
			Data.getInstance().getPrefs().flush();
			// Cancelling touch focus releases any tool still held, and isUsingProp stops new grabs
			// for the rest of the level.
			stage.cancelTouchFocus();
			isUsingProp = true;

			// level2_37 is logged only the first time; relevel2 is logged on every completion.
			if (!Data.getInstance().getFlurryPrefs()
					.getBoolean("level2_37", false)) {
				Map<String, String> localMap = new HashMap<String, String>();
				localMap.put("level2", "level2_37");
				FlurryAgent.logEvent("level", localMap);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level2_37", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			Map<String, String> localMap = new HashMap<String, String>();
			localMap.put("relevel2", "relevel2_37");
			FlurryAgent.logEvent("relevel", localMap);
		}
	}
}
