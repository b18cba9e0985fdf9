/*
 * Runs one timed level in which the player treats a dog's mouth by dragging tools from two sliding
 * trays: brushing off five tartar patches, pulling two fangs and flinging new teeth into their
 * slots, vacuuming three odor clouds, and drilling and filling three decays. show loads the atlas
 * pair, resets state through init and builds every actor and listener. render then runs
 * checkCollision, gameOver and cueBoardUpdate each frame while the game has started and is not
 * paused. Shared flags such as isUsingProp, isPull, isSunking and the two healed flags carry state
 * from the touch listeners to those per-frame checks. Every exit path unloads the same atlas pair
 * that show loaded.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level27Screen extends TimingScreen {

	/**
	 * Half-transparent copy of the pliers, shown at whichever fang the dragged pliers overlaps to
	 * preview where a release would clamp; hidden whenever the pliers overlap neither visible
	 * fang.
	 */
	Pliers _pliers;
	Image background;
	Image board;
	Image board2;
	Brush brush;
	NewButton continueButton;
	Group cueGroup;
	/**
	 * Seconds the cue board has spent fully slid out; cueBoardUpdate tucks the board away at 6,
	 * and every reopen resets it to 0.
	 */
	float cueShowTime;
	Image cue_board;
	/**
	 * The five cue arrays share one index per task, following the cue_image order and the checks
	 * in cueBoardUpdate: 0 brush and tartar, 1 pliers and fangs, 2 vacuum and odors, 3 drill and
	 * decay, 4 fillings.
	 */
	Image[] cue_checkbox;
	Image[] cue_image;
	Image[] cue_mark;
	Image[] cue_tick;
	Decay decay1;
	Decay decay2;
	Decay decay3;
	DianZuan dianZuan;
	Image dog;
	NewButton done;
	Image face;
	CollisionImage fangUp_1;
	/**
	 * Set true only once a replacement tooth has finished moving into slot 1, or when
	 * removeDisease swaps the fang out; gameOver and the pliers tick need this flag and
	 * fangUp_6IsHealed both true.
	 */
	boolean fangUp_1IsHealed;
	CollisionImage fangUp_6;
	boolean fangUp_6IsHealed;
	Fillings fillings;
	Image flashCover;
	FlashEffectManager flashEfMg;
	Pool<FlashEffectManager> flashPool;
	FlashSpine flashSpine;
	Image frame;
	/**
	 * While true, render skips stage.act and the per-frame checks, so the game stage freezes but
	 * is still drawn; the pause menu and the end of the settlement sequence both set it.
	 */
	boolean gameIsPause;
	Garlic garlic;
	ShowGreat great;
	NewButton left_board;
	Image left_eye;
	Odor odor1;
	Odor odor2;
	Odor odor3;
	Image pauseBoard;
	NewButton pauseButton;
	Group pauseGroup;
	Image pauseTitle;
	Image pause_black_cover;
	PhotoSpine photoSpine;
	InputListener plierListener;
	Pliers pliers;
	Group propsBoard;
	Group propsBoard2;
	NewButton quitButton;
	NewButton replayButton;
	NewButton right_board;
	Image right_eye;
	GameStage stage;
	CollisionImage tartarDown_2;
	CollisionImage tartarDown_5;
	CollisionImage tartarDown_6;
	CollisionImage tartarUp_2;
	CollisionImage tartarUp_5;
	/**
	 * Indexed [row][column]; row 0 is the upper jaw and row 1 the lower, with eight columns placed
	 * at assets.teethPosition of the same indices.
	 */
	Image[][] teeth;
	/**
	 * Grab point in the dragged prop's local coordinates, written on touchDown; every prop shares
	 * this pair, so drags rely on one prop being held at a time.
	 */
	float touchX;
	float touchY;
	Tweezers tweezers;
	InputListener tweezersListener;
	VacuumCleaner vacuumCleaner;
	/**
	 * Used only as a divisor in the brush, pliers and garlic slots: 1440/6 = 240, 960/6 = 160 and
	 * 1920/6 = 320 on the second tray.
	 */
	int propsNum = 5;
	boolean isShowDisease = false;
	/**
	 * Counters 1 to 5 belong in order to tartarDown_2, tartarDown_5, tartarDown_6, tartarUp_2 and
	 * tartarUp_5; each direction holds the last deltaY seen over that patch, and each distance
	 * holds the scrubbing counted so far.
	 */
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
	boolean isClamp = true;
	/**
	 * True from the moment the pliers clamp a fang until the sixth tap; checkCollision counts taps
	 * only while it is set.
	 */
	boolean isPull = false;
	int touchTimes = 0;
	/**
	 * True while an odor is being sucked into the vacuum; it blocks a second suck until the
	 * running animation hides its odor.
	 */
	boolean isSunking = false;
	boolean isUsePilers = false;
	/**
	 * Armed when the pliers clamp a fang and cleared by the first upward fling that installs a
	 * replacement tooth.
	 */
	boolean isCanInstallNewTeeth = false;

	public Level27Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Replay sets this same screen again, so show runs again and calls this first; every per-round
	 * flag returns to its starting value here, or a replay would inherit healed fangs or scrub
	 * counters. A fresh flashPool is built too, whose newObject creates a FlashEffectManager
	 * whenever RemoveFlash finds the pool empty.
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
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Frame order matters: checkCollision reacts to this frame's touches, gameOver then sees
		// their results, and cueBoardUpdate ticks finished tasks before stage.act advances the
		// animations. ui_stage acts even when paused, so the pause menu and the settlement
		// animations keep running.
		if (!gameIsPause) {
			if (gameIsStart) {
				checkCollision();
				gameOver();
				cueBoardUpdate(delta);
			}
			stage.act();
			countDown(delta);
		}

		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// Back-key handlers only set isCanSetScreen, and the switch happens here after the frame
		// is drawn; the unloaded paths must match the pair show loaded for the same pTypeIsLow
		// value, and the low-quality path goes through the loading screen instead.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass27atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass27atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Loads the level's two atlases synchronously: each empty while loop calls update until the
	 * asset manager reports the queue done, so findRegion below never sees a missing atlas. A pair
	 * that is still loaded, as on a replay, is skipped, and the assets fields are only reassigned
	 * on a fresh load.
	 */
	@Override
	public void show() {
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass27atlas_low.atlas")) {
				assets.manager.load("data/pass27atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass27atlas = assets.manager.get("data/pass27atlas_low.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {
				assets.manager.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass27atlas.atlas")) {
				assets.manager.load("data/pass27atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass27atlas = assets.manager.get("data/pass27atlas.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}

		// Runs before any actor is built so the new round starts from cleared flags and an empty
		// flash pool.
		init();

		// Both stages use a 480 x 800 virtual space; every hard-coded position in this class is in
		// those units.
		stage = new GameStage(480, 800, false, batch);
		// Back key is resolved in priority order: an open Platform full-screen view, then the
		// prompt, then the store, then pause or quit during play, then leaving after the level is
		// finished; only the first matching case acts.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						// 如果prompt显示，关闭prompt 回到游戏
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
								Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						// During play a first back press opens the pause menu, and a second press
						// while it is open leaves the level.
						if (pauseGroup.isVisible()) {
							// 如果暂停界面显示，退出关卡
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							// The level3_27 preference flag makes this event go to Flurry only
							// once per install, since the flag is flushed to storage.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_27", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_27");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_27", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							// 如果啥都没有显示 开始暂停
							AudioManager.getInstance().play(assets.sound_button_short);
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					} else if (gameIsFinish) {
						// After finishing, back leaves only once the done button or the failure
						// back button has been made touchable, that is after the settlement or
						// failure animation has finished.
						if (done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled) {
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);

		// ui_stage is passed ahead of stage, so the overlay buttons get the first chance at each
		// touch.
		NewInputMultiplexer im = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(im);

		// 背景和狗
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		dog = new Image(assets.pass27atlas.findRegion("dog"));
		stage.addActor(dog);
		face = new Image(assets.pass27atlas.findRegion("dog_openmouth"));
		face.setPosition(71, 232);
		stage.addActor(face);
		left_eye = new Image(assets.pass27atlas.findRegion("dog_lefteye"));
		// Centring the origin makes rotateBy spin each eye in place; the two eyes turn 30 degrees
		// per second in opposite directions, forever.
		left_eye.setOrigin(left_eye.getWidth() / 2, left_eye.getHeight() / 2);
		left_eye.setPosition(137, 524);
		stage.addActor(left_eye);
		left_eye.addAction(Actions.forever(Actions.rotateBy(-30, 1)));
		right_eye = new Image(assets.pass27atlas.findRegion("dog_righteye"));
		right_eye.setOrigin(right_eye.getWidth() / 2, right_eye.getHeight() / 2);
		right_eye.setPosition(314, 524);
		stage.addActor(right_eye);
		right_eye.addAction(Actions.forever(Actions.rotateBy(30, 1)));

		// The ailments are built before the trays so the trays, added later, draw above the mouth.
		showDisease();
		initPropsBoard();

		// 牙刷
		brush = new Brush(assets.pass27atlas, assets);
		// 1440 / (5 + 1) = 240, so the brush is centred at x 240 on the second tray and 10 units
		// below its bottom edge; the reset position is the same slot, so reset returns it there.
		brush.setPosition(1440 / (propsNum + 1) - brush.getWidth() / 2, -10);
		brush.setResetPosition(1440 / (propsNum + 1) - brush.getWidth() / 2, -10);
		brush.addListener(new InputListener() {
			// Every prop uses this pickup pattern: record the grab point, raise the prop's tray
			// and the prop to the top, and tuck the cue board away if it is fully out. Returning
			// false while isUsingProp is set leaves the touch unclaimed, so no drag or release
			// events follow while a fang pull or tooth install is in progress.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					brush.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			// x and y are local to the brush, so adding x - touchX moves it until the grabbed
			// point sits under the finger again. Example: grabbed at local x 10, the next event
			// reads 16, the brush moves right 6 and the following event reads 10 again.
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = brush.getX();
				float y0 = brush.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				brush.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// reset is called on every release, so the brush never stays in the mouth;
				// scrubbing happens only in the pan listener below while the brush is held.
				brush.reset();
			}
		});
		// Five identical blocks, one per tartar patch, each with its own direction and distance
		// pair and the tooth position used for its flash; a single pan event can scrub several
		// overlapping patches.
		brush.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// 来回刷动时才累计距离，牙石逐渐变淡
				if (tartarDown_2.getRectangle().overlaps(brush.getRectangle()) && tartarDown_2.isVisible() && tartarDown_2.getColor().a > 0) {
					// The product is zero or negative only when deltaY reverses or the stored
					// direction is 0, so only the first pan event of each new stroke counts, and
					// moving on in one direction adds nothing; the direction is stored below for
					// every overlapping event.
					if (brushpanDirection1 * deltaY <= 0) {
						brush.brush();
						// Each counted stroke adds abs(deltaY) capped at three quarters of the
						// patch height, so one long swipe cannot clear a patch.
						if (Math.abs(deltaY) >= tartarDown_2.getHeight() * 0.75) {
							brushpanDistance1 += tartarDown_2.getHeight() * 0.75;
						} else {
							brushpanDistance1 += Math.abs(deltaY);
						}
						// Alpha is 1 - distance / (3 * height), and the patch is hidden once that
						// would reach 0.2 or less, i.e. at 2.4 heights of scrubbing. With height
						// 40 the cap is 30: three full strokes give 90 and alpha 0.25, and a
						// fourth gives 120, so this else branch flashes at the tooth and hides the
						// patch.
						if (1 - brushpanDistance1 / (3 * tartarDown_2.getHeight()) > 0.2) {
							tartarDown_2.getColor().a = 1 - brushpanDistance1 / (3 * tartarDown_2.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][2]);
							tartarDown_2.getColor().a = 0;
							tartarDown_2.setVisible(false);
						}
					}
					brushpanDirection1 = deltaY;
				}
				// Same rule for tartarDown_5, using the second counter pair.
				if (tartarDown_5.getRectangle().overlaps(brush.getRectangle()) && tartarDown_5.isVisible() && tartarDown_5.getColor().a > 0) {
					if (brushpanDirection2 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_5.getHeight() * 0.75) {
							brushpanDistance2 += tartarDown_5.getHeight() * 0.75;
						} else {
							brushpanDistance2 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance2 / (3 * tartarDown_5.getHeight()) > 0.2) {
							tartarDown_5.getColor().a = 1 - brushpanDistance2 / (3 * tartarDown_5.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][5]);
							tartarDown_5.getColor().a = 0;
							tartarDown_5.setVisible(false);
						}
					}
					brushpanDirection2 = deltaY;
				}
				// Same rule for tartarDown_6, using the third counter pair.
				if (tartarDown_6.getRectangle().overlaps(brush.getRectangle()) && tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0) {
					if (brushpanDirection3 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_6.getHeight() * 0.75) {
							brushpanDistance3 += tartarDown_6.getHeight() * 0.75;
						} else {
							brushpanDistance3 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance3 / (3 * tartarDown_6.getHeight()) > 0.2) {
							tartarDown_6.getColor().a = 1 - brushpanDistance3 / (3 * tartarDown_6.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a = 0;
							tartarDown_6.setVisible(false);
						}
					}
					brushpanDirection3 = deltaY;
				}
				// Same rule for the upper patch tartarUp_2, flashing at upper-row position 2.
				if (tartarUp_2.getRectangle().overlaps(brush.getRectangle()) && tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
					if (brushpanDirection4 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_2.getHeight() * 0.75) {
							brushpanDistance4 += tartarUp_2.getHeight() * 0.75;
						} else {
							brushpanDistance4 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance4 / (3 * tartarUp_2.getHeight()) > 0.2) {
							tartarUp_2.getColor().a = 1 - brushpanDistance4 / (3 * tartarUp_2.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a = 0;
							tartarUp_2.setVisible(false);
						}
					}
					brushpanDirection4 = deltaY;
				}
				// Same rule for tartarUp_5, flashing at upper-row position 5.
				if (tartarUp_5.getRectangle().overlaps(brush.getRectangle()) && tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0) {
					if (brushpanDirection5 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_5.getHeight() * 0.75) {
							brushpanDistance5 += tartarUp_5.getHeight() * 0.75;
						} else {
							brushpanDistance5 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance5 / (3 * tartarUp_5.getHeight()) > 0.2) {
							tartarUp_5.getColor().a = 1 - brushpanDistance5 / (3 * tartarUp_5.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a = 0;
							tartarUp_5.setVisible(false);
						}
					}
					brushpanDirection5 = deltaY;
				}
			}
		});
		propsBoard2.addActor(brush);

		// 钳子的半透明预览
		_pliers = new Pliers(assets.pass27atlas, assets);
		propsBoard2.addActor(_pliers);
		_pliers.setVisible(false);

		// 钳子
		pliers = new Pliers(assets.pass27atlas, assets);
		// 960 / 6 = 160, so the pliers sit centred at x 140 on the second tray, 10 units below its
		// bottom edge.
		pliers.setPosition(960 / (propsNum + 1) - pliers.getWidth() / 2 - 20, -10);
		pliers.setResetPosition(960 / (propsNum + 1) - pliers.getWidth() / 2 - 20, -10);
		// Held in a field because the release handler strips it with pliers.clear and the pull
		// sequence in checkCollision re-adds it, and removeTouchFocus must be given this same
		// listener object.
		plierListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					pliers.toFront();
					pliers.clip();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = pliers.getX();
				float y0 = pliers.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				pliers.setPosition(x0, y0);
				// fangUp_1 is tested first, so when the pliers overlap both fangs the preview goes
				// to fangUp_1. The preview's top edge is placed two thirds of the way up the fang,
				// horizontally centred on it; hidden fangs are skipped, so a pulled fang never
				// shows a preview.
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle()) && fangUp_1.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(fangUp_1.getX() + fangUp_1.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3 - pliers.getHeight());
					_pliers.prepareForPull(fangUp_1);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()) && fangUp_6.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(fangUp_6.getX() + fangUp_6.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3 - pliers.getHeight());
					_pliers.prepareForPull(fangUp_6);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}

			// A release over a visible fang clamps it at the same spot the preview used.
			// isUsingProp locks every other prop, removeTouchFocus ends this touch's delivery to
			// the pliers, and clear removes the pliers' listeners and actions so it cannot be
			// dragged until the pull sequence re-adds plierListener.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle()) && fangUp_1.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(fangUp_1.getX() + fangUp_1.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(fangUp_1);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					// The fang is hidden once the pliers hold it, and the fang is handed to
					// prepareForPull.
					fangUp_1.setVisible(false);
					// The tray was raised on pickup, so raising the neighbouring tooth afterwards
					// draws it over the clamped pliers; the remaining tartarUp_2 and the flash
					// effect are raised after it so they still draw above that tooth.
					teeth[0][2].toFront();
					if (tartarUp_2.getColor().a > 0) {
						tartarUp_2.toFront();
						flashEfMg.toFront();
					}
					// isPull starts the tap counting in checkCollision, and isCanInstallNewTeeth
					// arms the upward fling on the tooth that appears after the pull.
					isPull = true;
					isCanInstallNewTeeth = true;
				} else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()) && fangUp_6.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(fangUp_6.getX() + fangUp_6.getWidth() / 2 - pliers.getWidth() / 2,
							fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(fangUp_6);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					fangUp_6.setVisible(false);
					teeth[0][7].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else {
					// A release anywhere else sends the pliers back to the tray slot.
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard2.addActor(pliers);

		// 吸尘器
		vacuumCleaner = new VacuumCleaner(assets.pass27atlas);
		// The first tray's slots are spaced 96 apart: the vacuum at 96, tweezers at 192, drill at
		// 288 and fillings at 384, each adjusted by half its width.
		vacuumCleaner.setPosition(96 - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.setResetPosition(96 - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					vacuumCleaner.isTouched = true;
					vacuumCleaner.toFront();
					// On pickup the opening sound plays, and 1 s later it is stopped and the
					// running sound loops; the release handler stops that loop.
					vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {
						public void run() {
							AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
						}
					}), Actions.delay(1), Actions.run(new Runnable() {
						public void run() {
							AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
							AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = vacuumCleaner.getX();
				float y0 = vacuumCleaner.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				vacuumCleaner.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Clearing isTouched stops checkCollision from sucking odors once the vacuum is
				// let go.
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		// 电钻
		dianZuan = new DianZuan(assets.pass27atlas, assets);
		// The drill is centred with the width of its staticDianZuan region rather than the actor
		// width.
		dianZuan.setPosition(288 - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(288 - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					// Picking up starts the drill in the Moving state; checkCollision switches it
					// to Working only while its tip is inside a decay that still shows.
					dianZuan.setState(DianZuan.DianZuanState.Moving);
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = dianZuan.getX();
				float y0 = dianZuan.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				dianZuan.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// With isTouched false, checkCollision's last drill branch returns a Working drill
				// to Moving.
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		// 补牙材料
		fillings = new Fillings(assets.pass27atlas, assets);
		fillings.setPosition(384 - fillings.getWidth() / 2 - 10, 0);
		fillings.setResetPosition(384 - fillings.getWidth() / 2 - 10, 0);
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					// isTouched lets checkCollision squeeze the fillings into a drilled cavity
					// while they are held.
					fillings.isTouched = true;
					fillings.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = fillings.getX();
				float y0 = fillings.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				fillings.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		// 镊子
		tweezers = new Tweezers(assets.pass27atlas, assets);
		tweezers.setPosition(192 - tweezers.getWidth() / 2 - 20, -10);
		tweezers.setResetPosition(192 - tweezers.getWidth() / 2 - 20, -10);
		tweezersListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					// Tweezers and garlic follow the same drag pattern, but checkCollision tests
					// neither of them against any target.
					tweezers.isTouched = true;
					tweezers.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = tweezers.getX();
				float y0 = tweezers.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				tweezers.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);

		// 大蒜
		garlic = new Garlic(assets.pass27atlas, assets);
		// 1920 / 6 = 320, so the garlic is centred at x 340 on the second tray.
		garlic.setPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2 + 20, 0);
		garlic.setResetPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2 + 20, 0);
		garlic.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!isUsingProp) {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					garlic.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				return !isUsingProp;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = garlic.getX();
				float y0 = garlic.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				garlic.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard2.addActor(garlic);

		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps are ignored while a slide is running, so repeated taps cannot stack moves.
				// x at or below -50 counts as tucked away (the tucked x is -131); opening restarts
				// the 6 s auto-hide count.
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
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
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
		// The board starts fully off the left edge at x = -width; GameStart slides it to x 0, and
		// later tucks leave it at x -131.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		cue_checkbox = new Image[5];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns, 58 apart, and rows 45 apart from the top: i = 0 at (45, h - 55), i = 1
			// at (103, h - 55), i = 3 at (103, h - 100), i = 4 at (45, h - 145), where h is the
			// board height.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[5];
		cue_image = new Image[5];
		cue_image[0] = new Image(assets.pass27atlas.findRegion("cue_brush"));
		cue_image[1] = new Image(assets.pass27atlas.findRegion("cue_pliers"));
		cue_image[2] = new Image(assets.pass27atlas.findRegion("cue_vacuumcleaner"));
		cue_image[3] = new Image(assets.pass27atlas.findRegion("cue_dianzuan"));
		cue_image[4] = new Image(assets.pass27atlas.findRegion("cue_fillings"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// Each question mark and its task image share one spot, 35 left of and 5 below the
			// checkbox; cueBoardUpdate hides the mark and shows the image when the task is done.
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		initTotalTime(50);
		initTiming();

		initClear();

		// 暂停
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// The pause button starts at x -90, off the left edge; GameStart slides it in to x 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// After the level is finished the button does nothing, so the settlement sequence
				// cannot be paused.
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
		// The empty ClickListener makes taps on the dimming cover count as handled, so while
		// paused they stop at the cover instead of reaching the game below.
		pause_black_cover.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
			
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		// Corners of 20 around a 400 x 160 middle give a 440 x 200 panel; at x 20 it is
		// horizontally centred on the 480-wide stage.
		NinePatch np = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		np.setMiddleHeight(160);
		np.setMiddleWidth(400);
		pauseBoard = new Image(np);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred and placed so that half of its height rises above the panel's top
		// edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		// Quit switches screens at once rather than through isCanSetScreen, unloading the same
		// atlas pair as the other exits, and logs the level3_27 event once, as the back key does.
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// 退出
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass27atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass27atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_27", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_27");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_27", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		ButtonStyle replayButtonStyle = new ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 40);
		replayButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Replay needs Data.useEnergy to return true; it then sets level27Screen, this
				// same instance, so hide and show run again and init resets the round. Otherwise
				// the prompt asks the player to wait or buy.
				if (Data.getInstance().useEnergy()) {
					// 重玩
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level27Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// 继续
				AudioManager.getInstance().play(assets.sound_button_short);
				// Clearing gameIsPause lets render act the game stage and run the per-frame checks
				// again.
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

		// The white cover stays invisible at alpha 0 until gameOver fades it in as the photo
		// flash.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Done starts at y -100 below the screen and untouchable; gameOver slides it up and
		// enables it, and the back key checks that touchable state before leaving.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass27atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass27atlas.atlas");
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

		// Base setup runs only after every actor exists, then GameStart slides the UI in.
		// level1_27 reaches Flurry once per install, while relevel1_27 is logged on every showing.
		super.show();
		GameStart();

		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_27", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_27");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_27", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_27");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		// Clearing the game stage drops all its actors and listeners so the next show can rebuild
		// them; ui_stage is simply replaced in show.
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
		// stage is created only in show, so it is still null if the screen is disposed without
		// ever being shown.
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}
	}

	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			public void run() {
				startTiming();
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		moveInTimingGroup();
		fadeInClear();
	}

	/**
	 * Builds the two 480-wide tool pages: propsBoard starts 250 below the screen and rises in
	 * GameStart, and propsBoard2 waits just off the right edge at x 480. Flings or the flip
	 * buttons move both trays by -500, +30, -10, a net 480 over 1.2 s, so the overshoot settles
	 * exactly one page over.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// Each tray listener keeps its own flag: fling only records a qualifying swipe,
			// touchUp performs the move only if the touch ended at y 154 or lower, the height of
			// the flip buttons, and the flag is cleared after every release so a stale fling
			// cannot carry over.
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Qualifies a fast, mostly horizontal leftward swipe with no prop in use, the
				// trays not moving and the first page showing: propsBoard.x is 0 there and -480
				// after a switch, so -200 splits the two cases.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0 && velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}

		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// The second tray tests propsBoard's position and running actions because both
				// trays always move together; x below -200 means the second page is showing.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0 && velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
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

		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// left_board sits at the second tray's left edge, hidden until a switch to that page
		// finishes; right_board, drawn from the same region flipped horizontally, sits at the
		// first tray's right edge.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion textureRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		textureRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(textureRegion);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);

	}

	/**
	 * Builds the mouth contents in draw order, with later actors drawing above earlier ones:
	 * odors, teeth, fangs, tartar, the brush flash effect and then the decays.
	 */
	void showDisease() {
		// 口臭
		odor1 = new Odor(assets.pass27atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// Each odor's drift loop sums to zero, so it returns to its start: odor1 moves (-10 + 30 -
		// 20, -20 + 5 + 15) = (0, 0) every 6 s, while odor2 and odor3 close their loops every 3 s;
		// a separate loop pulses each odor's scale.
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2),
				Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass27atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1),
				Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass27atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		// 牙齿：左右、上下翻转同一张图
		teeth = new Image[2][8];
		// For i from 0 to 3, column i uses region i unflipped and column 7 - i uses a horizontally
		// flipped copy, and the lower row flips each vertically; i = 1 fills [0][1], [0][6],
		// [1][1] and [1][6]. Each flip works on a new TextureRegion, so the atlas region itself is
		// not flipped.
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass27atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion region1 = new TextureRegion(assets.pass27atlas.findRegion("toothup", i));
			region1.flip(true, false);
			teeth[0][7 - i] = new Image(region1);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion region2 = new TextureRegion(assets.pass27atlas.findRegion("toothup", i));
			region2.flip(false, true);
			teeth[1][i] = new Image(region2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion region3 = new TextureRegion(assets.pass27atlas.findRegion("toothup", i));
			region3.flip(true, true);
			teeth[1][7 - i] = new Image(region3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// These two upper slots are hidden because the fangs stand there until a replacement tooth
		// is installed or removeDisease swaps them.
		teeth[0][1].setVisible(false);
		teeth[0][6].setVisible(false);

		// 獠牙
		fangUp_1 = new CollisionImage(assets.pass27atlas.findRegion("fangup", 1));
		// Each fang sits 20 units below its slot.
		fangUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y - 20);
		stage.addActor(fangUp_1);

		fangUp_6 = new CollisionImage(assets.pass27atlas.findRegion("fangup", 6));
		fangUp_6.setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y - 20);
		stage.addActor(fangUp_6);

		// 牙石
		tartarDown_2 = new CollisionImage(assets.pass27atlas.findRegion("tartardown", 2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);

		tartarDown_5 = new CollisionImage(assets.pass27atlas.findRegion("tartardown", 5));
		tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(tartarDown_5);

		tartarDown_6 = new CollisionImage(assets.pass27atlas.findRegion("tartardown", 6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);

		tartarUp_2 = new CollisionImage(assets.pass27atlas.findRegion("tartarup", 2));
		// The upper tartar patches are raised by 31 and 21 units from their tooth positions, while
		// the lower patches sit on theirs.
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
		stage.addActor(tartarUp_2);

		tartarUp_5 = new CollisionImage(assets.pass27atlas.findRegion("tartarup", 5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y + 21);
		stage.addActor(tartarUp_5);

		// 特效
		flashEfMg = new FlashEffectManager();
		// This single shared effect marks brushed-off tartar; RemoveFlash uses pooled instances on
		// ui_stage instead.
		stage.addActor(flashEfMg);

		// 蛀牙
		decay1 = new Decay(assets.pass27atlas.findRegion("decay1", 0), assets.pass27atlas.findRegion("decay1", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x + 12, assets.teethPosition[0][0].y + 20);
		stage.addActor(decay1);

		decay2 = new Decay(assets.pass27atlas.findRegion("decay2", 0), assets.pass27atlas.findRegion("decay2", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][1].x + 17, assets.teethPosition[1][1].y + 22);
		stage.addActor(decay2);

		decay3 = new Decay(assets.pass27atlas.findRegion("decay1", 0), assets.pass27atlas.findRegion("decay1", 1),
				assets.pass27atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][7].x + 12, assets.teethPosition[1][7].y + 20);
		stage.addActor(decay3);
	}

	/**
	 * Runs every frame while the game is started and unpaused, in four sections: the fang pull,
	 * the vacuum, the drill and the fillings. Within each section the if / else-if chain acts on
	 * at most one target per frame.
	 */
	public void checkCollision() {
		// 钳子夹住獠牙后连点数次拔出
		if (pliers.getRectangle().overlaps(fangUp_1.getRectangle())) {
			// justTouched is true only on the frame a new touch begins, so each tap counts once;
			// taps anywhere count while the clamped pliers overlap the fang. Taps 1 to 5 shake the
			// pliers by 4 units, and tap 6 (touchTimes > 5) pulls the fang.
			if (isPull && Gdx.input.justTouched()) {
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					// clearActions drops any shake still running. The pull yanks the pliers 70
					// units down, pauses 0.2 s, raises the tray and pliers, flies them to (480,
					// 170) off the right edge and then spawns the replacement tooth.
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f),
							Actions.run(new Runnable() {
								public void run() {
									propsBoard2.toFront();
									pliers.toFront();
								}
							}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
								public void run() {
									// The new tooth appears 50 units below its slot at alpha 0 and
									// fades in over 0.5 s while bobbing 5 units forever, until an
									// upward fling installs it.
									teeth[0][1].setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y - 50);
									teeth[0][1].getColor().a = 0;
									teeth[0][1].setVisible(true);
									teeth[0][1].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(
											Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
									// 向上滑动装上新牙
									teeth[0][1].addListener(new ActorGestureListener() {
										@Override
										public void fling(InputEvent event, float velocityX, float velocityY, int button) {
											// Only an upward fling installs the tooth, and the
											// listener then removes itself, so any later fling
											// does nothing. The healed flag is set only after the
											// 0.5 s move ends, so the cue tick and gameOver wait
											// for it.
											if (velocityY > 0 && isCanInstallNewTeeth) {
												isCanInstallNewTeeth = false;
												teeth[0][1].removeListener(this);
												teeth[0][1].clearActions();
												teeth[0][1].getColor().a = 1;
												teeth[0][1].addAction(Actions.moveTo(assets.teethPosition[0][1].x,
														assets.teethPosition[0][1].y, 0.5f));
												teeth[0][1].addAction(Actions.after(Actions.run(new Runnable() {
													public void run() {
														fangUp_1IsHealed = true;
													}
												})));
												isUsingProp = false;
											}
										}
									});
									// The pliers return to their slot with plierListener attached
									// again, but isUsingProp stays true until the install fling
									// clears it, so no prop can be picked up in the meantime.
									isClamp = true;
									pliers.resetPosition();
									pliers.addListener(plierListener);
								}
							})));
					// Reset as soon as the pull starts, not when its animation ends, so taps
					// during the flight are not counted.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()) && isPull && Gdx.input.justTouched()) {
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f),
						Actions.run(new Runnable() {
							public void run() {
								propsBoard2.toFront();
								pliers.toFront();
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
							public void run() {
								teeth[0][6].setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y - 50);
								teeth[0][6].getColor().a = 0;
								teeth[0][6].setVisible(true);
								teeth[0][6].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(
										Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
								teeth[0][6].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event, float velocityX, float velocityY, int button) {
										if (velocityY > 0 && isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[0][6].removeListener(this);
											teeth[0][6].clearActions();
											teeth[0][6].getColor().a = 1;
											teeth[0][6].addAction(Actions.moveTo(assets.teethPosition[0][6].x,
													assets.teethPosition[0][6].y, 0.5f));
											teeth[0][6].addAction(Actions.after(Actions.run(new Runnable() {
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
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
			}
		}

		// 吸尘器吸走口臭
		if (vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor1.clearActions();
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight() / 2, 0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable() {
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched && odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor2.isVisible()) {
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor2.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight() / 2, 0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable() {
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle()) && !isSunking
				&& odor3.isVisible()) {
			isSunking = true;
			odor3.toFront();
			propsBoard.toFront();
			vacuumCleaner.toFront();
			odor3.clearActions();
			odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
					vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight() / 2, 0.3f));
			odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
			odor3.addAction(Actions.after(Actions.run(new Runnable() {
				public void run() {
					odor3.setVisible(false);
					isSunking = false;
				}
			})));
		}

		// 电钻清除蛀牙
		if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay1.beHealing();
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();
			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
		} else if (dianZuan.getState() == DianZuan.DianZuanState.Working) {
			dianZuan.setState(DianZuan.DianZuanState.Moving);
		}

		// 钻好后填补牙洞
		if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle())
				&& decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle())
				&& decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle())
				&& decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		}
	}

	/**
	 * The hide count runs only while the board is fully out, and after 6 s the board tucks back to
	 * x -131, but only when no slide is already running.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}

		// Each tick guard checks that tick's own visibility, so the wiggle and the Great banner
		// fire once per task rather than every frame; the wiggle rotates +5, -10, +5 over 0.4 s
		// and ends at the starting angle.
		if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible()
				&& !tartarUp_5.isVisible() && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		// The pliers task waits for both healed flags, which are set only after each new tooth
		// finishes moving into its slot.
		if (fangUp_1IsHealed && fangUp_6IsHealed && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// The drill task ticks once all three decays reach alpha 0, even before their cavities are
		// filled; the fillings task ticks when all three Decay actors are hidden.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0
				&& !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all five ticks show, clearDisable runs a single time, guarded by clearGroup not yet
		// being disabled.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && cue_tick[4].isVisible()
				&& clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	// 依次清除：蛀牙 -> 牙石 -> 獠牙 -> 口臭
	@Override
	public void removeDisease() {
		// Each call clears only the first stage that still has something left, so several calls
		// are needed to clear everything. Targets are hidden by pooled flashes 0.2 s later. The
		// fang stage puts the normal tooth straight into its slot and sets the healed flag without
		// the pull or fling. flurryFirstUse(27) is called on every call.
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()) {
			if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible()
					&& !tartarUp_5.isVisible()) {
				if (fangUp_1IsHealed && fangUp_6IsHealed) {
					if (odor1.isVisible() || odor2.isVisible() || odor3.isVisible()) {
						if (odor1.isVisible()) {
							RemoveFlash(odor1.getX() + odor1.getWidth() / 2, odor1.getY() + odor1.getHeight() / 2, new Runnable() {
								public void run() {
									odor1.setVisible(false);
								}
							});
						}
						if (odor2.isVisible()) {
							RemoveFlash(odor2.getX() + odor2.getWidth() / 2, odor2.getY() + odor2.getHeight() / 2, new Runnable() {
								public void run() {
									odor2.setVisible(false);
								}
							});
						}
						if (odor3.isVisible()) {
							RemoveFlash(odor3.getX() + odor3.getWidth() / 2, odor3.getY() + odor3.getHeight() / 2, new Runnable() {
								public void run() {
									odor3.setVisible(false);
								}
							});
						}
					}
				} else {
					if (!fangUp_1IsHealed) {
						RemoveFlash(assets.teethPosition[0][1], new Runnable() {
							public void run() {
								fangUp_1.setVisible(false);
								teeth[0][1].setVisible(true);
								fangUp_1IsHealed = true;
							}
						});
					}
					if (!fangUp_6IsHealed) {
						RemoveFlash(assets.teethPosition[0][6], new Runnable() {
							public void run() {
								fangUp_6.setVisible(false);
								teeth[0][6].setVisible(true);
								fangUp_6IsHealed = true;
							}
						});
					}
				}
			} else {
				if (tartarDown_2.isVisible()) {
					RemoveFlash(assets.teethPosition[1][2], new Runnable() {
						public void run() {
							tartarDown_2.setVisible(false);
						}
					});
				}
				if (tartarDown_5.isVisible()) {
					RemoveFlash(assets.teethPosition[1][5], new Runnable() {
						public void run() {
							tartarDown_5.setVisible(false);
						}
					});
				}
				if (tartarDown_6.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6], new Runnable() {
						public void run() {
							tartarDown_6.setVisible(false);
						}
					});
				}
				if (tartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						public void run() {
							tartarUp_2.setVisible(false);
						}
					});
				}
				if (tartarUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
						public void run() {
							tartarUp_5.setVisible(false);
						}
					});
				}
			}
		} else {
			if (decay1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][0].x + 15, assets.teethPosition[0][0].y + 20, new Runnable() {
					public void run() {
						// Zeroing the decay alpha as well as hiding the actor lets both the drill
						// tick (alpha check) and the fillings tick (visibility check) fire in
						// cueBoardUpdate.
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(assets.teethPosition[1][1], new Runnable() {
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(27);
	}

	/**
	 * Takes a flash from flashPool, or a new one when the pool is empty, shows it at the point on
	 * ui_stage, runs the runnable after 0.2 s and then returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * Same as the Vector2 overload, for callers that work out the centre themselves, such as odor
	 * centres built from position plus half size.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	public void gameOver() {
		// All fourteen conditions must hold: both fangs healed and every odor, tartar patch and
		// decay hidden. The !gameIsFinish guard makes the body run only once.
		if (fangUp_1IsHealed && fangUp_6IsHealed && !odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()
				&& !tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible()
				&& !tartarUp_5.isVisible() && !decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !gameIsFinish) {
			gameIsFinish = true;
			// After 1 s the trays, pause button, cue board and timing group slide out over 0.5 s.
			// Once the first tray is gone the music stops, a photo is taken and the white cover
			// fades in over 0.3 s. At full white the frame appears, gameIsPause freezes the game
			// stage and the flash animation plays. The cover then fades out over 0.5 s, and after
			// 0.5 s more the done button rises.
			stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
								public void run() {
									frame.setVisible(true);
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
								public void run() {
									// The target y is 20 + 64 * density * 800 / screenHeight,
									// turning 64 density-scaled pixels into stage units; with
									// density 2 and a 1280-pixel-high screen that is 20 + 80 =
									// 100.
									done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
											0.3f, Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										public void run() {
											// The done button becomes touchable only after its
											// slide ends, which also unlocks the back key in the
											// finished state.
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
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					moveOutTimingGroup();
					fadeOutClear();

				}
			})));
			// Progress is saved at once, before the animation starts. Cancelling touch focus ends
			// any drag in progress, and setting isUsingProp makes every prop's touchDown refuse
			// new pickups.
			Data.getInstance().getPrefs().putBoolean("pass27", true);
			Data.getInstance().getPrefs().flush();
			stage.cancelTouchFocus();
			isUsingProp = true;

			// level2_27 reaches Flurry once per install, while relevel2_27 is logged on every
			// completion.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_27", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_27");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_27", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_27");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass27atlas_low.atlas");
			assets.manager.unload("data/bg5atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass27atlas.atlas");
			assets.manager.unload("data/bg5atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level27Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_03");
		FlurryAgent.logEvent("failed", map);
	}

}
