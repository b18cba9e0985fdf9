/*
 * Runs one dental level on a dog's open mouth. The player drags tools from a two-page bottom tray
 * to clear three tartar patches, pull and replace two bad upper teeth, vacuum three odor clouds,
 * and wash and then fill three decay spots. show() loads the atlases, resets per-play flags
 * through init(), builds the world stage (mouth, props, task board) and the UI stage (pause menu,
 * finish frame, done button), then calls GameStart(). Each unpaused frame, render() calls
 * checkCollision() to apply tool effects, gameOver() to detect that every disease is gone, and
 * cueBoardUpdate() to tick off tasks. removeDisease() clears one disease category per call using
 * pooled flash effects.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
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
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A level screen whose game state lives in the boolean flags below. Listeners, per-frame checks
 * and actions all read and write those flags, so a flag set in one place often gates behaviour in
 * another.
 */
public class Level39Screen extends BaseScreen {

	/**
	 * World stage holding the mouth, diseases, props, tray pages and task board; render() stops
	 * acting it while gameIsPause is true.
	 */
	GameStage stage;
	/**
	 * First tray page, which holds the vacuum cleaner, water cannons, fillings and tweezers. It
	 * starts at y -250 and GameStart slides it up to y 0.
	 */
	Group propsBoard;
	/**
	 * Second tray page, placed at x 480 just right of the screen, which holds the brush, both
	 * pliers and the garlic.
	 */
	Group propsBoard2;
	Image dog;
	Image face;
	Image left_eye;
	Image right_eye;

	/**
	 * Divisor in the prop layout, with integer division: 1440/(5+1) = 240 for the brush, 960/6 =
	 * 160 for the pliers and 1920/6 = 320 for the garlic, each then offset by half the prop's
	 * width.
	 */
	int propsNum = 5;

	NewButton right_board;
	NewButton left_board;
	Image board;
	Image board2;

	BigBrush brush;
	Tweezers tweezers;
	Fillings fillings;
	Garlic garlic;
	WaterCannons waterCannons;
	VacuumCleaner vacuumCleaner;
	Pliers pliers;
	/**
	 * Second Pliers shown at half alpha as a preview of where the real pliers will snap while they
	 * hover over a bad tooth.
	 */
	Pliers _pliers;

	/**
	 * gameIsStart enables per-frame logic, gameIsPause stops it along with world-stage acting, and
	 * gameIsFinish makes the finish sequence run once and blocks pausing afterwards.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;

	// teeth show state
	Image[][] teeth;

	// disease
	Odor odor1;
	Odor odor2;
	Odor odor3;
	/**
	 * Bad upper tooth drawn in slot 1, 20 units below the normal tooth; it is hidden as soon as
	 * the pliers grip it.
	 */
	CollisionImage fangUp_1;
	/**
	 * Becomes true only after the replacement tooth has been flung back into slot 1 and finished
	 * its move, or when removeDisease clears the fangs.
	 */
	boolean fangUp_1IsHealed;
	/**
	 * Same role as fangUp_1, for upper slot 6.
	 */
	CollisionImage fangUp_6;
	boolean fangUp_6IsHealed;
	/**
	 * Tartar patches on lower slots 2 and 4 and upper slot 3, removed by brushing.
	 */
	CollisionImage tartarDown_2;
	CollisionImage tartarDown_4;
	CollisionImage tartarUp_3;
	/**
	 * Decay spots that are first washed with the water cannons and then filled.
	 */
	Decay decay1;
	Decay decay2;
	Decay decay3;

	// flash
	FlashEffectManager flashEfMg;
	/**
	 * Pool of flash effects used by RemoveFlash; init() creates a new pool each time the screen is
	 * shown.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Flash animation on the UI stage, played when the finish photo is taken.
	 */
	FlashSpine flashSpine;

	// photo spine
	PhotoSpine photoSpine;

	// move difference
	float touchX, touchY;

	InputListener tweezersListener;
	/**
	 * Kept in a field because pliers.clear() drops it when a tooth is gripped; it is re-added
	 * after the pull, and it is also passed to removeTouchFocus.
	 */
	InputListener plierListener;

	/**
	 * Task board that slides between x 0 (open) and x -131 (parked with an edge still on screen).
	 * Any prop pickup parks it when it is open.
	 */
	Group cueGroup;
	Image cue_board;
	/**
	 * These four arrays each hold five entries, one per task: 0 tartar, 1 bad teeth, 2 odors, 3
	 * decay washed, 4 decay filled.
	 */
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_mark;

	// pause
	NewButton pauseButton;
	/**
	 * Half-transparent full-screen cover shown behind the pause menu.
	 */
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	Image flashCover;
	/**
	 * Seconds the task board has stayed fully open. cueBoardUpdate parks the board after 6 s, and
	 * opening it by tap or fling resets the count to 0.
	 */
	float cueShowTime;

	boolean isShowDisease = false;

	float brushpanDirection1 = 0;
	float brushpanDirection2 = 0;
	float brushpanDirection3 = 0;
	float brushpanDirection4 = 0;
	float brushpanDirection5 = 0;
	float brushpanDistance1 = 0;
	float brushpanDistance2 = 0;
	float brushpanDistance3 = 0;
	float brushpanDistance4 = 0;
	float brushpanDistance5 = 0;

	// pliers param
	boolean isClamp = true;
	/**
	 * True from the moment the pliers grip a bad tooth until the pull finishes; while it is set,
	 * checkCollision counts taps.
	 */
	boolean isPull = false;
	/**
	 * Count of new touches while pulling; the pull completes on the sixth tap, when touchTimes >
	 * 5.
	 */
	int touchTimes = 0;

	Image frame;
	Image background;

	NewButton done;
	/**
	 * True while one odor is being sucked into the vacuum, so a second odor cannot start until the
	 * first is hidden.
	 */
	boolean isSunking = false;

	boolean isUsePilers = false;

	ShowGreat great;
	/**
	 * Set when a bad tooth is gripped; the upward fling that seats the replacement tooth clears
	 * it, so only one fling is accepted per pull.
	 */
	boolean isCanInstallNewTeeth = false;

	/**
	 * Only passes the game, batch and assets to the base screen; all actors are built in show().
	 */
	public Level39Screen(final TheDentist maingame, SpriteBatch batch,
			Assets assets) {
		super(maingame, batch, assets);
	}

	/**
	 * show() calls this on every entry, so flags left from an earlier play are cleared before any
	 * actor or listener is built.
	 */
	void init() {
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		isUsingProp = false;
		isShowDisease = false;
		fangUp_1IsHealed = false;
		fangUp_6IsHealed = false;
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDirection4 = 0;
		brushpanDirection5 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		brushpanDistance4 = 0;
		brushpanDistance5 = 0;
		isClamp = true;
		isPull = false;
		touchTimes = 0;
		isSunking = false;
		isCanInstallNewTeeth = false;
		isUsePilers = false;
		cueShowTime = 0;
		// Pooled flash effects are built on demand by newObject(), since this pool starts empty.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Clears to black, runs game logic, then draws the world stage under the UI stage; a pending
	 * screen change is handled after drawing.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// While paused, neither game logic nor world-stage actions run, but both stages are still
		// drawn and the UI stage still acts, so the pause menu stays live.
		if (gameIsPause == false) {
			// Game logic runs in this order: collisions change disease visibility first, then
			// gameOver and the task board read the result in the same frame.
			if (gameIsStart) {
				checkCollision();
				gameOver();
				cueBoardUpdate(delta);
			}
			stage.act();
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// Set by the back key while the pause menu is open. The level atlases are unloaded before
		// leaving; the low type goes through the loading screen with state 51, the other type goes
		// straight to level selection.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass27atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen
						.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass27atlas.atlas");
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
	 * Builds the whole level. The order matters: atlases, then init(), then stages, then actors,
	 * then super.show(), then GameStart().
	 */
	@Override
	public void show() {
		// Atlases are loaded here only for the high-resolution type, and only if not loaded yet.
		// The asset manager's update() is polled in an empty loop until loading completes, so this
		// call blocks until the atlas exists.
		if (!mainGame.pTypeIsLow) {
			// high resolution atlases
			if (!assets.manager.isLoaded("data/pass27atlas.atlas")) {
				assets.manager.load("data/pass27atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass27atlas = assets.manager.get("data/pass27atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas",
						TextureAtlas.class);
			}
		}

		// Must run before any listener or actor is built, because those read the flags and the
		// pool it resets.
		init();

		// World stage with a 480×800 virtual size; the UI stage below uses the same size, so both
		// share one coordinate space.
		stage = new GameStage(480f, 800f, false, batch);
		// Back key handling, in order of priority: a showing full-screen ad, then the prompt, then
		// the store, then the in-game pause toggle. Only the first matching case runs.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					// When the platform reports a full-screen ad showing, the key only sends
					// message 16 to the platform handler.
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						// Closing the prompt hides the transparent cover at once and hides the
						// prompt at the end of a parallel scale.
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						// The store shrinks toward the screen centre (240, 400) while fading over
						// 0.2 s, then hides; its black cover fades and hides in step.
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(
										Actions.fadeOut(0.2f),
										Actions.scaleTo(0, 0, 0.2f),
										Actions.moveTo(240f, 400f, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions
								.sequence(Actions.alpha(0f, 0.2f),
										Actions.visible(false)));
					} else if (gameIsStart && (gameIsFinish == false)) {
						// A second back press while paused quits. The screen change is deferred to
						// render() through isCanSetScreen, not done inside the listener.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(
									assets.sound_button_long);
							isCanSetScreen = true;

							// The level3_39 event is logged only while its stored flag is false,
							// and the flag is then written and flushed, so the event fires once
							// per saved preferences.
							if (!Data
									.getInstance()
									.getFlurryPrefs()
									.getBoolean(
											"level3_39",
											false)) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("level3",
										"level3_39");
								FlurryAgent.logEvent("level", params);
								Data.getInstance()
										.getFlurryPrefs()
										.putBoolean(
												"level3_39",
												true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							// The first back press during play opens the pause menu. Message 5 is
							// sent to the platform handler only when the player is not ad-free.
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
				}
				// The key is always passed on to the default handling as well.
				return super.keyDown(event, keycode);
			}
		});

		ui_stage = new Stage(480f, 800f, false, batch);
		// Input goes through the multiplexer to both stages; the UI stage is given first.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,
				stage);
		Gdx.input.setInputProcessor(multiplexer);

		// Actors drawn later appear above earlier ones, so the background is added first and the
		// tray pages and task board later.
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);

		dog = new Image(assets.pass27atlas.findRegion("dog"));
		stage.addActor(dog);

		// The open-mouth face is placed at (71, 232); the teeth and diseases are laid over it by
		// showDisease using assets.teethPosition.
		face = new Image(assets.pass27atlas.findRegion("dog_openmouth"));
		face.setPosition(71, 232);
		stage.addActor(face);

		left_eye = new Image(assets.pass27atlas.findRegion("dog_lefteye"));
		// Origins are centred so that each eye spins in place; the left eye turns -30° per second
		// and the right +30°, forever.
		left_eye.setOrigin(left_eye.getWidth() / 2, left_eye.getHeight() / 2);
		left_eye.setPosition(137, 524);
		stage.addActor(left_eye);
		left_eye.addAction(Actions.forever(Actions.rotateBy(-30, 1)));

		right_eye = new Image(assets.pass27atlas.findRegion("dog_righteye"));
		right_eye.setOrigin(right_eye.getWidth() / 2, right_eye.getHeight() / 2);
		right_eye.setPosition(314, 524);
		stage.addActor(right_eye);
		right_eye.addAction(Actions.forever(Actions.rotateBy(30, 1)));

		// show disease
		showDisease();

		// bottom board
		initPropsBoard();

		// By now showDisease() has added the teeth and diseases, and initPropsBoard() has created
		// both tray pages, so the props added below draw above the mouth.
		brush = new BigBrush(assets.pass27atlas, assets);
		// 1440/6 = 240, so the brush sits centred at x 240 on the second page; its reset position
		// matches its start.
		brush.setPosition(1440 / (propsNum + 1) - (brush.getWidth() / 2), -10);
		brush.setResetPosition(
				1440 / (propsNum + 1) - (brush.getWidth() / 2), -10);
		// Each prop listener follows one pattern. touchDown refuses the touch while another prop
		// is busy (isUsingProp), records the grab point, raises the tray page and prop, and parks
		// the task board. Drag moves the prop; release returns it.
		brush.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					brush.toFront();
					brush.isTouched = true;
					brush.move();
					// The board counts as open when x ≥ 0. Parking keeps its y at 730 minus its
					// height.
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			// x and y arrive in the brush's own coordinates. Adding their offset from the grab
			// point moves the brush under the finger, and after the move that offset is zero
			// again.
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = brush.getX();
				float eY = brush.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				brush.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing always sends the brush back to the tray; brushing only happens while
				// isTouched is set.
				brush.reset();
			}
		});
		propsBoard2.addActor(brush);

		// The preview pliers stay hidden until the real pliers hover over a visible bad tooth.
		_pliers = new Pliers(assets.pass27atlas, assets);
		propsBoard2.addActor(_pliers);
		_pliers.setVisible(false);
		pliers = new Pliers(assets.pass27atlas, assets);
		// 960/6 = 160, so the pliers sit centred at x 160 minus 20 on the second page.
		pliers.setPosition(
				960 / (propsNum + 1) - (pliers.getWidth() / 2) - 20, -10);
		pliers.setResetPosition(960 / (propsNum + 1) - (pliers.getWidth() / 2)
				- 20, -10);
		plierListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					pliers.toFront();
					// Picking up the pliers calls clip(); unlike the brush, these pliers never set
					// an isTouched flag, so checkCollision gates them on isPull instead.
					pliers.clip();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = pliers.getX();
				float eY = pliers.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				pliers.setPosition(eX, eY);
				// The slot 1 fang is tested first, so when both fangs overlap the pliers the
				// preview goes to slot 1.
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle())
						&& fangUp_1.isVisible()) {
					// The preview is centred on the fang, with its top edge at two thirds of the
					// fang's height: y = fangY + 2/3·fangHeight − pliersHeight.
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(fangUp_1.getX()
							+ fangUp_1.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3
									- pliers.getHeight());
					_pliers.prepareForPull(fangUp_1);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						fangUp_6.getRectangle())
						&& fangUp_6.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(fangUp_6.getX()
							+ fangUp_6.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3
									- pliers.getHeight());
					_pliers.prepareForPull(fangUp_6);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release over a visible fang commits the grip. The pliers snap to the previewed
				// spot, and isUsingProp locks every other prop and the tray paging until the new
				// tooth is seated.
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle())
						&& fangUp_1.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(fangUp_1.getX()
							+ fangUp_1.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3
									- pliers.getHeight());
					// Drops this touch's focus on the pliers, so the rest of the gesture sends no
					// more drag or release events to plierListener.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					// clear() drops the pliers' listeners and actions, so the pliers cannot be
					// picked up mid-pull; plierListener is re-added when the pull ends.
					pliers.clear();
					pliers.prepareForPull(fangUp_1);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					// The fang disappears at once; the pliers now hold it visually while the taps
					// are counted.
					fangUp_1.setVisible(false);
					teeth[0][2].toFront();
					// isPull starts the tap counter in checkCollision, and isCanInstallNewTeeth
					// allows the later fling of the replacement tooth.
					isPull = true;
					isCanInstallNewTeeth = true;
				} else if (pliers.getRectangle()
						.overlaps(fangUp_6.getRectangle())
						&& fangUp_6.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(fangUp_6.getX()
							+ fangUp_6.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3
									- pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(fangUp_6);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					fangUp_6.setVisible(false);
					teeth[0][7].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else {
					// A release that misses both fangs just sends the pliers back to the tray.
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard2.addActor(pliers);

		// First-page props are centred near x 96, 192, 288 and 384, each shifted by its own fixed
		// offset.
		vacuumCleaner = new VacuumCleaner(assets.pass27atlas);
		vacuumCleaner.setPosition(96 - (vacuumCleaner.getWidth() / 2) - 20, -10);
		vacuumCleaner.setResetPosition(
				96 - (vacuumCleaner.getWidth() / 2) - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					vacuumCleaner.isTouched = true;
					vacuumCleaner.toFront();
					// On pickup the open sound plays, and after a 1 s delay it is stopped and the
					// running sound loops until release.
					vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().play(
									assets.sound_vacuumcleaner_open);
						}
					}), Actions.delay(1), Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopSound(
									assets.sound_vacuumcleaner_open);
							AudioManager.getInstance().loop(
									assets.sound_vacuumcleaner_loop);
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = vacuumCleaner.getX();
				float eY = vacuumCleaner.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				vacuumCleaner.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing isTouched on release stops checkCollision from sucking odors; the loop
				// sound is stopped here.
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(
						assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		waterCannons = new WaterCannons(assets.pass27atlas, assets);
		waterCannons.setPosition(288f - (waterCannons.getWidth() / 2), -10f);
		waterCannons.setResetPosition(
				288f - (waterCannons.getWidth() / 2), -10f);
		waterCannons.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					// The water cannons keep their touch state behind setTouchState;
					// checkCollision reads it through isTouched().
					waterCannons.setTouchState(true);
					waterCannons.toFront();
					waterCannons.move();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = waterCannons.getX();
				float eY = waterCannons.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				waterCannons.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				waterCannons.setTouchState(false);
				waterCannons.reset();
			}
		});
		propsBoard.addActor(waterCannons);

		fillings = new Fillings(assets.pass27atlas, assets);
		fillings.setPosition(384f - (fillings.getWidth() / 2) - 10, 0f);
		fillings.setResetPosition(384f - (fillings.getWidth() / 2) - 10, 0f);
		// Fillings only affect a decay spot whose stain has already been washed away; see the
		// fillings check in checkCollision.
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					fillings.isTouched = true;
					fillings.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = fillings.getX();
				float eY = fillings.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				fillings.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		// The tweezers can be dragged like the other props, but checkCollision has no test for
		// them.
		tweezers = new Tweezers(assets.pass27atlas, assets);
		tweezers.setPosition(192f - (tweezers.getWidth() / 2) - 20, -10f);
		tweezers
				.setResetPosition(192f - (tweezers.getWidth() / 2) - 20, -10f);
		tweezersListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					tweezers.isTouched = true;
					tweezers.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = tweezers.getX();
				float eY = tweezers.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				tweezers.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);

		garlic = new Garlic(assets.pass27atlas, assets);
		// 1920/6 = 320, plus 20, so the garlic sits centred at x 340 on the second page.
		garlic.setPosition(1920 / (propsNum + 1) - (garlic.getWidth() / 2) + 20,
				0);
		garlic.setResetPosition(
				1920 / (propsNum + 1) - (garlic.getWidth() / 2) + 20, 0);
		garlic.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					garlic.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
					return true;
				}
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float eX = garlic.getX();
				float eY = garlic.getY();
				if (x != touchX) {
					eX += (x - touchX);
				}
				if (y != touchY) {
					eY += (y - touchY);
				}
				garlic.setPosition(eX, eY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard2.addActor(garlic);

		// task cue board
		cueGroup = new Group();
		// A tap toggles the board, but only when no slide is running, so taps during a slide are
		// ignored. At x ≤ -50 it counts as parked and opens with its timer reset; otherwise it
		// parks.
		cueGroup.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only one slide can run at a time, because each toggle first checks that the
				// board has no actions.
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,
								730 - cue_board.getHeight(), 0.3f));
					} else {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
				}
			}

		});

		// A rightward fling opens a parked board and a leftward fling parks an open one; a fling
		// in the other direction does nothing.
		cueGroup.addListener(new ActorGestureListener() {

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,
								730 - cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(Actions.moveTo(-131f,
								730 - cue_board.getHeight(), 0.3f));
					}
				}

			}

		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The board starts fully off screen to the left at x = -width; GameStart slides it to x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[5];
		// Checkboxes sit in two columns 58 apart and rows 45 apart: i=0 at (45, h−55), i=1 at
		// (103, h−55), i=2 at (45, h−100), i=3 at (103, h−100), i=4 at (45, h−145).
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(
					assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45 + (i % 2) * 58, cue_board
					.getHeight()
					- 55 - (i / 2 * 45));
			cueGroup.addActor(cue_checkbox[i]);

		}
		// Each tick sits exactly on its checkbox and stays hidden until its task is done. Its
		// visibility doubles as the task's done flag in cueBoardUpdate.
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight()
					- 55 - (i / 2 * 45));
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[5];
		cue_image = new Image[5];

		// Task images in task order: brush for tartar, pliers for the bad teeth, vacuum for odors,
		// water cannons for washing, fillings for filling.
		cue_image[0] = new Image(assets.pass27atlas.findRegion("cue_bigbrush"));
		cue_image[1] = new Image(assets.pass27atlas.findRegion("cue_pliers"));
		cue_image[2] = new Image(
				assets.pass27atlas.findRegion("cue_vacuumcleaner"));
		cue_image[3] = new Image(
				assets.pass27atlas.findRegion("cue_watercannons"));
		cue_image[4] = new Image(assets.pass27atlas.findRegion("cue_fillings"));

		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(
					assets.publicatlas.findRegion("question_mark"));
			// The question mark and the task image share one spot, 35 units left of the checkbox;
			// cueBoardUpdate swaps one for the other.
			cue_mark[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight()
					- 60 - (i / 2 * 45));
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight()
					- 60 - (i / 2 * 45));
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);

		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// The base-class clear controls are set up here; GameStart fades them in, and
		// cueBoardUpdate calls clearDisable once all five ticks show.
		initClear();

		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(buttonStyle);
		// The pause button starts off screen at x -90; GameStart slides it to x 10.
		pauseButton.setPosition(-90f, 800f - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the finish sequence has begun.
				if (gameIsFinish == false) {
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
		pause_black_cover.setSize(480f, 800f);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click listener lets the cover take touches across the full 480×800 area while
		// the pause menu is up.
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// Nine-patch with 20-unit borders and a 160-unit middle height, so the pause board is 20 +
		// 160 + 20 = 200 units tall.
		NinePatch ninePatch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		ninePatch.setMiddleHeight(160);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally, with its vertical midpoint on the board's top edge,
		// so it straddles the border.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth()
				/ 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Unlike the back key, quit switches screens directly inside the listener after unloading
		// the level atlases, then logs the once-only level3_39 event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(
						assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager
							.unload("data/pass27atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen
							.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager
							.unload("data/pass27atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}

				if (!Data
						.getInstance()
						.getFlurryPrefs()
						.getBoolean("level3_39",
								false)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("level3",
							"level3_39");
					FlurryAgent.logEvent("level", params);
					Data.getInstance()
							.getFlurryPrefs()
							.putBoolean(
									"level3_39",
									true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(
				pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		// Continue sends message 6 to the platform handler and clears the pause, so render()
		// resumes game logic on the next frame.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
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

		// The photo frame and the white flash cover stay hidden until the finish sequence in
		// gameOver shows them.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480f, 800f);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// The done button waits below the screen at y -100 and stays untouchable until its
		// slide-in ends at the finish.
		done.setPosition(240 - done.getWidth() / 2, -100);
		// Done unloads the level atlases and leaves the same way as quit, without logging.
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(
						assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager
							.unload("data/pass27atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen
							.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager
							.unload("data/pass27atlas.atlas");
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

		// The base show runs only after every actor exists; GameStart then starts play.
		super.show();

		GameStart();

		// level1_39 is logged once per saved flag, while relevel1_39 is logged on every entry to
		// the level.
		if (!Data
				.getInstance()
				.getFlurryPrefs()
				.getBoolean("level1_39", false)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("level1", "level1_39");
			FlurryAgent.logEvent("level", params);
			Data.getInstance()
					.getFlurryPrefs()
					.putBoolean("level1_39", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("relevel1", "relevel1_39");
		FlurryAgent.logEvent("relevel", params);
	}

	@Override
	public void hide() {
		super.hide();
		// Removes the world-stage actors; show() rebuilds them all on the next entry.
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
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Enables per-frame game logic, then animates the controls into view, each slide taking 0.5 s
	 * with pow2Out easing.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(
				assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10f, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		// Actions.after waits for the pause button's slide to finish, so the menu music starts
		// when the button lands.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(
						assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		// The first tray page rises from y -250 to y 0; the second page stays at x 480 until the
		// player pages to it.
		propsBoard.addAction(Actions.moveTo(0f, 0f, 0.5f,
				Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Builds two tray pages 480 units apart that always slide together. Each page turn moves both
	 * by -500, then +30, then -10 (or the mirror), a net shift of 480, so the two pages swap
	 * places.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// The fling callback only records a qualifying fling; the page turn itself happens on
			// touchUp.
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling qualifies when it is fast sideways (at least 500), mostly horizontal
				// (vertical speed at most 250), no prop is in use and no page turn is running.
				if (Math.abs(velocityX) >= 500.0f
						&& Math.abs(velocityY) <= 250.0f && isUsingProp == false
						&& propsBoard.getActions().size == 0) {
					// A leftward fling counts only while the first page is showing, that is, while
					// its x is still at or above -200.
					if (velocityX < 0 && propsBoard.getX() >= -200f) {
						isFling = true;
					}
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The touch must be released in the tray strip, at local y ≤ 154 (the height of
				// the flip buttons), for the turn to happen.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// From x 0, the first page moves to -500, then -470, then -480, and the back
					// button appears when the move ends; the second page moves from 480 to 0 in
					// step.
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,
									Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,
									Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				// Reset on every release, so a stale fling cannot trigger a later turn.
				isFling = false;
			}
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480f, 0f);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Readiness is judged from the first page's actions and position, because both
				// pages always move together.
				if (Math.abs(velocityX) >= 500.0f
						&& Math.abs(velocityY) <= 250.0f && isUsingProp == false
						&& propsBoard.getActions().size == 0) {
					// A rightward fling counts only while the second page is showing, that is,
					// while the first page sits left of -200.
					if (velocityX > 0 && propsBoard.getX() < -200f) {
						isFling = true;
					}
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,
									Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,
									Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// The first page's board image is shifted 20 units left; the second page's board sits at
		// its group origin.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		// The back arrow lives on the second page at its left edge and stays hidden until that
		// page has slid into view.
		left_board = new NewButton(left_boardStyle);
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Page buttons do nothing while a prop is in use.
				if (isUsingProp) {

				} else {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500,
							0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30,
							0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0,
							0.2f, Interpolation.pow2), Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500,
							0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30,
							0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0,
							0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		// The forward arrow is the same region mirrored horizontally, placed at the right edge of
		// the first page.
		TextureRegion _right_board = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		_right_board.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(_right_board);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isUsingProp) {

				} else {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500,
							0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30,
							0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0,
							0.2f, Interpolation.pow2), Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500,
							0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30,
							0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0,
							0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Builds the mouth contents in drawing order: odor clouds, sixteen teeth, bad teeth, tartar, a
	 * world-stage flash, then decay spots.
	 */
	void showDisease() {
		odor1 = new Odor(assets.pass27atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// Each odor drifts in an endless loop whose moves sum to zero (here -10+30-20 and
		// -20+5+15), so it returns to its start every cycle, while a second action pulses its
		// scale.
		odor1.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2),
				Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f,
				0.8f, 1.0f), Actions.scaleTo(0.9f, 0.9f, 1.0f))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass27atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1),
				Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f,
				0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass27atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f,
				0.6f, 2f), Actions.scaleTo(0.7f, 0.7f, 2f))));
		stage.addActor(odor3);

		// teeth[0] is the upper row and teeth[1] the lower row, each with eight slots. Four
		// regions fill them: slot i uses toothup i, and slot 7−i uses the same region mirrored
		// horizontally.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass27atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion toothRegion = new TextureRegion(
					assets.pass27atlas.findRegion("toothup", i));
			// For i=1, for example: slot 1 is toothup 1 as is, slot 6 is it mirrored horizontally,
			// lower slot 1 is it flipped vertically, and lower slot 6 is it flipped both ways.
			toothRegion.flip(true, false);
			teeth[0][7 - i] = new Image(toothRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion teethRegion = new TextureRegion(
					assets.pass27atlas.findRegion("toothup", i));
			teethRegion.flip(false, true);
			teeth[1][i] = new Image(teethRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			TextureRegion toothRegion2 = new TextureRegion(
					assets.pass27atlas.findRegion("toothup", i));
			toothRegion2.flip(true, true);
			teeth[1][7 - i] = new Image(toothRegion2);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// Upper slots 1 and 6 start hidden because the bad teeth cover them; the pull sequence
		// later reveals them as the replacement teeth.
		teeth[0][1].setVisible(false);
		teeth[0][6].setVisible(false);

		fangUp_1 = new CollisionImage(assets.pass27atlas.findRegion("fangup", 1));
		// Each bad tooth is drawn 20 units below its normal slot position.
		fangUp_1.setPosition(assets.teethPosition[0][1].x,
				assets.teethPosition[0][1].y - 20);
		stage.addActor(fangUp_1);

		fangUp_6 = new CollisionImage(assets.pass27atlas.findRegion("fangup", 6));
		fangUp_6.setPosition(assets.teethPosition[0][6].x,
				assets.teethPosition[0][6].y - 20);
		stage.addActor(fangUp_6);

		tartarDown_2 = new CollisionImage(assets.pass27atlas.findRegion(
				"bad_tartardown", 2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x,
				assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);

		tartarDown_4 = new CollisionImage(assets.pass27atlas.findRegion(
				"bad_tartardown", 4));
		tartarDown_4.setPosition(assets.teethPosition[1][4].x,
				assets.teethPosition[1][4].y);
		stage.addActor(tartarDown_4);

		tartarUp_3 = new CollisionImage(assets.pass27atlas.findRegion(
				"bad_tartarup", 3));
		tartarUp_3.setPosition(assets.teethPosition[0][3].x,
				assets.teethPosition[0][3].y);
		stage.addActor(tartarUp_3);

		// This flash manager serves the brush on the world stage; removeDisease uses pooled ones
		// on the UI stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// decay1 sits on upper slot 0, decay2 on lower slot 1, and decay3 on lower slot 7, which
		// reuses the decay1 regions. Each holds a stain image (decay) and a cavity image
		// (cavities).
		decay1 = new Decay(
				assets.pass27atlas.findRegion("decay1", 0),
				assets.pass27atlas.findRegion("decay1", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x + 12,
				assets.teethPosition[0][0].y + 20);
		stage.addActor(decay1);

		decay2 = new Decay(
				assets.pass27atlas.findRegion("decay2", 0),
				assets.pass27atlas.findRegion("decay2", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][1].x + 17,
				assets.teethPosition[1][1].y + 22);
		stage.addActor(decay2);

		decay3 = new Decay(
				assets.pass27atlas.findRegion("decay1", 0),
				assets.pass27atlas.findRegion("decay1", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][7].x + 12,
				assets.teethPosition[1][7].y + 20);
		stage.addActor(decay3);
	}

	/**
	 * Applies tool effects for one frame. Brushing tests every tartar patch, while the pliers,
	 * vacuum, water and fillings each pick at most one target per frame, in a fixed priority
	 * order.
	 */
	public void checkCollision() {
		// Requiring no running actions stops repeat triggers during the 0.5 s fade. Once the patch
		// is hidden, the brush flash plays at its tooth position.
		if (brush.isTouched
				&& brush.getRectangle().overlaps(tartarDown_2.getRectangle())
				&& tartarDown_2.isVisible() && tartarDown_2.getActions().size == 0) {
			brush.work();
			tartarDown_2.addAction(Actions.sequence(Actions.fadeOut(0.5f),
					Actions.visible(false), Actions.run(new Runnable() {
						public void run() {
							flashEfMg.showFlash(assets.teethPosition[1][2]);
						}
					})));
		}
		if (brush.isTouched
				&& brush.getRectangle().overlaps(tartarDown_4.getRectangle())
				&& tartarDown_4.isVisible() && tartarDown_4.getActions().size == 0) {
			brush.work();
			tartarDown_4.addAction(Actions.sequence(Actions.fadeOut(0.5f),
					Actions.visible(false), Actions.run(new Runnable() {
						public void run() {
							flashEfMg.showFlash(assets.teethPosition[1][4]);
						}
					})));
		}
		if (brush.isTouched
				&& brush.getRectangle().overlaps(tartarUp_3.getRectangle())
				&& tartarUp_3.isVisible() && tartarUp_3.getActions().size == 0) {
			brush.work();
			tartarUp_3.addAction(Actions.sequence(Actions.fadeOut(0.5f),
					Actions.visible(false), Actions.run(new Runnable() {
						public void run() {
							flashEfMg.showFlash(assets.teethPosition[0][3]);
						}
					})));
		}

		// Bounds are tested even though the gripped fang is hidden. Slot 1 is tested before slot
		// 6, and nothing happens unless a grip is active (isPull).
		if (pliers.getRectangle().overlaps(fangUp_1.getRectangle())) {
			if (isPull) {
				// justTouched counts any new touch on the screen, so each tap counts as one pull.
				if (Gdx.input.justTouched()) {
					touchTimes++;
					// Taps one to five only shake the pliers; the sixth makes touchTimes 6, which
					// is above 5, and finishes the pull.
					if (touchTimes > 5) {
						AudioManager.getInstance().play(
								assets.sound_pliers_working_finish);
						// Cancels any shake still running before the pull-out sequence: drop 70
						// units, pause 0.2 s, raise the tray, then move the pliers to (480, 170).
						pliers.clearActions();
						pliers.addAction(Actions.sequence(
								Actions.moveBy(0, -70f, 0.3f,
										Interpolation.pow4Out), Actions
										.delay(0.2f), Actions
										.run(new Runnable() {
											@Override
											public void run() {
												propsBoard2.toFront();
												pliers.toFront();
											}
										}), Actions.moveTo(480f, 170f, 0.5f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										// The replacement tooth appears 50 units below its slot,
										// fades in over 0.5 s, and bobs 5 units up and down
										// forever until flung.
										teeth[0][1].setPosition(
												assets.teethPosition[0][1].x,
												assets.teethPosition[0][1].y
														- 50);
										teeth[0][1].getColor().a = 0;
										teeth[0][1].setVisible(true);
										teeth[0][1].addAction(Actions.parallel(
												Actions.alpha(1, 0.5f),
												Actions.forever(Actions
														.sequence(Actions
																.moveBy(0, 5,
																		0.5f),
																Actions.moveBy(
																		0, -5,
																		0.5f)))));
										// Fling the tooth upward (positive velocityY) to seat it.
										// The listener removes itself, so it fires at most once,
										// and isCanInstallNewTeeth guards against a second use.
										teeth[0][1]
												.addListener(new ActorGestureListener() {
													@Override
													public void fling(
															InputEvent event,
															float velocityX,
															float velocityY,
															int button) {
														if (velocityY > 0
																&& isCanInstallNewTeeth) {
															isCanInstallNewTeeth = false;
															// clearActions stops the endless bob, and alpha is
															// forced to 1 in case the fade-in was cut short.
															teeth[0][1]
																	.removeListener(this);
															teeth[0][1]
																	.clearActions();
															teeth[0][1]
																	.getColor().a = 1;
															teeth[0][1]
																	.addAction(Actions
																			.moveTo(assets.teethPosition[0][1].x,
																					assets.teethPosition[0][1].y,
																					0.5f));
															// Actions.after runs once the 0.5 s seating move
															// ends, and only then marks the tooth healed, which
															// gameOver and the task board need.
															teeth[0][1]
																	.addAction(Actions
																			.after(Actions
																					.run(new Runnable() {
																						@Override
																						public void run() {
																							fangUp_1IsHealed = true;
																						}
																					})));
															// Other props unlock as soon as the fling is
															// accepted, before the seating move finishes.
															isUsingProp = false;
														}
													}
												});
										isClamp = true;
										// The pliers go back to the tray and regain their
										// listener, which clear() had removed at the grip.
										pliers.resetPosition();
										pliers.addListener(plierListener);
									}
								})));
						// The counter resets at once, so taps made during the pull-out animation
						// start nothing new.
						isPull = false;
						touchTimes = 0;
					} else {
						AudioManager.getInstance().play(
								assets.sound_pliers_working);
						// Each tap before the sixth plays the working sound and shakes the pliers
						// 4 units down and back over 0.1 s.
						pliers.addAction(Actions.sequence(Actions.moveBy(0,
								-4.0f, 0.05f), Actions.moveBy(0, 4.0f, 0.05f)));
					}
				}
			}
		} else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle())) {
			// The same tap-to-pull sequence as for slot 1, applied to upper slot 6 and its flag.
			if (isPull) {
				if (Gdx.input.justTouched()) {
					touchTimes++;
					if (touchTimes > 5) {
						AudioManager.getInstance().play(
								assets.sound_pliers_working_finish);
						pliers.clearActions();
						pliers.addAction(Actions.sequence(Actions.moveBy(0,
								-70f, 0.3f, Interpolation.pow4Out),
								Actions.delay(0.2f), Actions
										.run(new Runnable() {
											@Override
											public void run() {
												propsBoard2.toFront();
												pliers.toFront();
											}
										}), Actions.moveTo(480f, 170f, 0.5f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										teeth[0][6].setPosition(
												assets.teethPosition[0][6].x,
												assets.teethPosition[0][6].y
														- 50);
										teeth[0][6].getColor().a = 0;
										teeth[0][6].setVisible(true);
										teeth[0][6].addAction(Actions.parallel(
												Actions.alpha(1, 0.5f),
												Actions.forever(Actions
														.sequence(Actions
																.moveBy(0, 5,
																		0.5f),
																Actions.moveBy(
																		0, -5,
																		0.5f)))));
										teeth[0][6]
												.addListener(new ActorGestureListener() {
													@Override
													public void fling(
															InputEvent event,
															float velocityX,
															float velocityY,
															int button) {
														if (velocityY > 0
																&& isCanInstallNewTeeth) {
															isCanInstallNewTeeth = false;
															teeth[0][6]
																	.removeListener(this);
															teeth[0][6]
																	.clearActions();
															teeth[0][6]
																	.getColor().a = 1;
															teeth[0][6]
																	.addAction(Actions
																			.moveTo(assets.teethPosition[0][6].x,
																					assets.teethPosition[0][6].y,
																					0.5f));
															teeth[0][6]
																	.addAction(Actions
																			.after(Actions
																					.run(new Runnable() {
																						@Override
																						public void run() {
																							fangUp_6IsHealed = true;
																						}
																					})));
															isUsingProp = false;
														}
													}
												});
										isClamp = true;
										pliers.resetPosition();
										pliers.addListener(plierListener);
									}
								})));
						isPull = false;
						touchTimes = 0;
					} else {
						AudioManager.getInstance().play(
								assets.sound_pliers_working);
						pliers.addAction(Actions.sequence(Actions.moveBy(0,
								-4.0f, 0.05f), Actions.moveBy(0, 4.0f, 0.05f)));
					}
				}
			}
		}

		// Odors are tried in order 1, 2, 3 and only one is taken per frame; isSunking keeps a
		// second from starting until the first is gone.
		if (vacuumCleaner.isTouched && odor1.isVisible()
				&& odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking) {
				if (odor1.isVisible()) {
					isSunking = true;
					odor1.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					// Clearing the drift and pulse loops first is required, because Actions.after
					// below would otherwise wait forever on the endless actions.
					odor1.clearActions();
					// The odor's centre moves to a point 25 units right of the vacuum's x and 20
					// units below its top while it shrinks to scale 0, both over 0.3 s.
					odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25
							- odor1.getWidth() / 2, vacuumCleaner.getY()
							+ vacuumCleaner.getHeight() - 20
							- odor1.getHeight() / 2, 0.3f));
					odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
					// Runs after the move and shrink end; hiding the odor counts it as cleared,
					// and isSunking frees the vacuum for the next odor.
					odor1.addAction(Actions.after(Actions
							.run(new Runnable() {
								@Override
								public void run() {
									odor1.setVisible(false);
									isSunking = false;
								}
							})));
				}

			}
		} else if (vacuumCleaner.isTouched && odor2.isVisible()
				&& odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking) {
				if (odor2.isVisible()) {
					isSunking = true;
					odor2.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor2.clearActions();
					odor2.addAction(Actions.moveTo(vacuumCleaner.getX() + 25
							- odor2.getWidth() / 2, vacuumCleaner.getY()
							+ vacuumCleaner.getHeight() - 20
							- odor2.getHeight() / 2, 0.3f));
					odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor2.addAction(Actions.after(Actions
							.run(new Runnable() {
								@Override
								public void run() {
									odor2.setVisible(false);
									isSunking = false;
								}
							})));
				}
			}
		} else if (vacuumCleaner.isTouched
				&& odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking) {
				if (odor3.isVisible()) {
					isSunking = true;
					odor3.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor3.clearActions();
					odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25
							- odor3.getWidth() / 2, vacuumCleaner.getY()
							+ vacuumCleaner.getHeight() - 20
							- odor3.getHeight() / 2, 0.3f));
					odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor3.addAction(Actions.after(Actions
							.run(new Runnable() {
								@Override
								public void run() {
									odor3.setVisible(false);
									isSunking = false;
								}
							})));
				}
			}
		}

		// The jet's point must lie inside the spot's bounds, the cannon must be able to jet, and
		// the stain must still be showing with no fade running. The stain then fades after 0.1 s
		// over 0.1 s.
		if (waterCannons.isTouched()
				&& decay1.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay1.decay.getActions().size == 0
				&& decay1.decay.getColor().a != 0) {
			waterCannons.jet();
			decay1.decay.addAction(Actions.sequence(Actions.delay(0.1f),
					Actions.fadeOut(0.1f)));
		} else if (waterCannons.isTouched()
				&& decay2.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay2.decay.getActions().size == 0
				&& decay2.decay.getColor().a != 0) {
			waterCannons.jet();
			decay2.decay.addAction(Actions.sequence(Actions.delay(0.1f),
					Actions.fadeOut(0.1f)));
		} else if (waterCannons.isTouched()
				&& decay3.getRectangle().contains(waterCannons.getPoint())
				&& waterCannons.canJet() && decay3.decay.getActions().size == 0
				&& decay3.decay.getColor().a != 0) {
			waterCannons.jet();
			decay3.decay.addAction(Actions.sequence(Actions.delay(0.1f),
					Actions.fadeOut(0.1f)));
		}

		// Filling needs the stain washed first, meaning decay alpha ≤ 0, and the cavity still
		// showing, so the order is always wash, then fill.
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
		}
	}
	
	/**
	 * Parks the board after 6 s of being open, then ticks each task once when its condition first
	 * holds; the tick's visibility is what keeps a task from firing again.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			// The timer only counts while the board is fully open, at x ≥ 0, and parking waits for
			// any running slide to end.
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131f, 730 - cue_board.getHeight(), 0.3f));	
			}
		}
		
		// Task 0 is done when all three tartar patches are hidden.
		if (!tartarDown_2.isVisible() && !tartarDown_4.isVisible()
				&& !tartarUp_3.isVisible() && cue_tick[0].isVisible() == false) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// Each completed task swaps the question mark for its image, shows the tick, wiggles
			// the board by +5°, -10°, +5° (net 0) over 0.4 s, and shows the great message.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Task 1 needs both bad teeth healed, which means both replacements are fully seated, not
		// just pulled.
		if (fangUp_1IsHealed && fangUp_6IsHealed
				&& cue_tick[1].isVisible() == false) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()
				&& cue_tick[2].isVisible() == false) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Task 3 uses only stain alpha, so it completes once all three spots are washed, even
		// before any filling.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0
				&& decay3.decay.getColor().a <= 0 && cue_tick[3].isVisible() == false) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Task 4 waits until all three Decay actors are hidden.
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()
				&& cue_tick[4].isVisible() == false) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Once all five ticks show, the clear controls are disabled once; the touchable check
		// stops repeat calls.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible()
				&& clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	/**
	 * Clears only the first disease category still present, in order: decay, tartar, bad teeth,
	 * odors. Each item gets a pooled flash and is hidden 0.2 s later. The call is then recorded
	 * with flurryFirstUse(39).
	 */
	@Override
	public void removeDisease() {
		if (decay1.isVisible() || decay2.isVisible()
				|| decay3.isVisible()) {
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][0].x + 15,
						assets.teethPosition[0][0].y + 20, new Runnable() {
							@Override
							public void run() {
								// Setting stain alpha to 0 as well as hiding the spot completes
								// both washing and filling tasks on the board.
								decay1.decay.getColor().a = 0;
								decay1.setVisible(false);
							}
						});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][1], new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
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
		} else if (!fangUp_1IsHealed || !fangUp_6IsHealed) {
			// The tooth in the slot is revealed and the healed flag is set directly, skipping the
			// pull and fling steps.
			if (!fangUp_1IsHealed) {
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						fangUp_1.setVisible(false);
						teeth[0][1].setVisible(true);
						fangUp_1IsHealed = true;
					}
				});
			}
			if (!fangUp_6IsHealed) {
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						fangUp_6.setVisible(false);
						teeth[0][6].setVisible(true);
						fangUp_6IsHealed = true;
					}
				});
			}
		} else if (odor1.isVisible() || odor2.isVisible()
				|| odor3.isVisible()) {
			// Odor flashes are centred on each cloud's current drifting position, not on a tooth
			// slot.
			if (odor1.isVisible()) {
				RemoveFlash(odor1.getX() + odor1.getWidth() / 2,
						odor1.getY() + odor1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor1.setVisible(false);
							}
						});
			}
			if (odor2.isVisible()) {
				RemoveFlash(odor2.getX() + odor2.getWidth() / 2,
						odor2.getY() + odor2.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor2.setVisible(false);
							}
						});
			}
			if (odor3.isVisible()) {
				RemoveFlash(odor3.getX() + odor3.getWidth() / 2,
						odor3.getY() + odor3.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								odor3.setVisible(false);
							}
						});
			}
		}
		flurryFirstUse(39);
	}

	/**
	 * Takes a flash from the pool, adds it to the UI stage at the given point, and after 0.2 s
	 * runs the callback and frees the flash back to the pool.
	 */
	void RemoveFlash(Vector2 position, final Runnable r) {
		float flashDelay = 0.2f;
		final FlashEffectManager fEf = flashPool.obtain();
		ui_stage.addActor(fEf);
		fEf.showFlash(position);
		fEf.addAction(Actions.sequence(Actions.delay(flashDelay),
				Actions.run(r), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(fEf);
					}
				})));
	}

	/**
	 * Same as the Vector2 version, but takes raw coordinates, as used for offset decay and moving
	 * odor positions.
	 */
	void RemoveFlash(float x, float y, final Runnable r) {
		float flashDelay = 0.2f;
		final FlashEffectManager fEf = flashPool.obtain();
		ui_stage.addActor(fEf);
		fEf.showFlash(x, y);
		fEf.addAction(Actions.sequence(Actions.delay(flashDelay),
				Actions.run(r), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(fEf);
					}
				})));
	}

	/**
	 * Checks every frame whether all eleven diseases are gone: two bad teeth healed, and three
	 * odors, three tartar patches and three decay spots hidden. If so, it starts the finish
	 * sequence once, guarded by gameIsFinish.
	 */
	public void gameOver() {
		if (fangUp_1IsHealed && fangUp_6IsHealed
				&& !odor1.isVisible() && !odor2.isVisible()
				&& !odor3.isVisible() && !tartarDown_2.isVisible()
				&& !tartarDown_4.isVisible() && !tartarUp_3.isVisible()
				&& !decay1.isVisible() && !decay2.isVisible()
				&& !decay3.isVisible()) {
			if (gameIsFinish == false) {
				gameIsFinish = true;
				// One second after the last cure, both tray pages drop to y -250 and the pause
				// button, task board and clear controls slide away, all over 0.5 s.
				stage.addAction(Actions.sequence(Actions.delay(1f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.addAction(Actions.sequence(Actions
										.moveTo(propsBoard.getX(), -250f, 0.5f,
												Interpolation.pow2In), Actions
										.run(new Runnable() {
											@Override
											public void run() {
												AudioManager.getInstance().stopMusic();
												AudioManager.getInstance().play(
										assets.sound_pass_settlement);
												// Once the first page has dropped, the music stops,
												// the settlement sound plays, and the photo is taken
												// under a white cover that fades in over 0.3 s.
												photoSpine.takePhoto();
												flashCover
														.addAction(Actions
																.sequence(
																		Actions.visible(true),
																		Actions.fadeIn(
																				0.3f,
																				Interpolation.pow3In),
																		Actions.run(new Runnable() {
																			@Override
																			public void run() {
																				// At full white the frame appears and gameIsPause
																				// stops the world stage from acting; the cover then
																				// fades out over 0.5 s, and after a further 0.5 s
																				// the done button rises.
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
																				// Target y is 20 + 64·density·800/screenHeight. With
																				// density 2 on a 1600-pixel-tall screen, that gives
																				// 20 + 64·2·0.5 = 84.
																				done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800f / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
																				done.addAction(Actions.after(Actions.run(new Runnable() {
																					@Override
																					public void run() {
																						// The done button only becomes touchable after it
																						// lands. Message 5 goes out when not ad-free, and
																						// message 9 as well when getInterrupt() is at least
																						// 2.
																						done.setTouchable(Touchable.enabled);
																						if (!Data.getInstance().isAdFree()) {
																							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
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
								propsBoard2.addAction(Actions.moveTo(
										propsBoard2.getX(), -250f, 0.5f,
										Interpolation.pow2In));
								pauseButton.addAction(Actions.moveTo(0
										- pauseButton.getWidth(), pauseButton
										.getY(), 0.5f, Interpolation.pow2In));
								cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(),
										cueGroup.getY(), 0.5f, Interpolation.pow2In));
								fadeOutClear();
							}
						})));
				// The level is saved as passed at once, without waiting for the finish animation.
				Data.getInstance().getPrefs().putBoolean("pass39", true);
				Data.getInstance().getPrefs().flush();
				// Any drag in progress is cancelled, and isUsingProp stays true so no prop or tray
				// page can be touched again.
				stage.cancelTouchFocus();
				isUsingProp = true;
				
				// level2_39 is logged once per saved flag; relevel2_39 is logged on every
				// completion.
				if (!Data
						.getInstance()
						.getFlurryPrefs()
						.getBoolean("level2_39", false)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("level2", "level2_39");
					FlurryAgent.logEvent("level", params);
					Data.getInstance()
							.getFlurryPrefs()
							.putBoolean("level2_39",
									true);
					Data.getInstance().getFlurryPrefs().flush();
				}
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("relevel2", "relevel2_39");
				FlurryAgent.logEvent("relevel", params);
			}
		}
	}
}
