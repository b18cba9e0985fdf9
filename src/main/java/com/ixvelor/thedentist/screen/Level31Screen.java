/*
 * Runs one timed dental level: odor clouds to suck up, six bloodstains to wipe, two upper teeth to
 * pull and replace, yellow teeth to whiten, and eyes to change with garlic. show() must run first.
 * It loads the atlases, calls init() to reset the per-attempt flags, builds every actor, then
 * calls GameStart(). After that, render() drives each unpaused frame through chooseExpression,
 * checkCollision, gameOver and cueBoardUpdate. The drag listeners on the props and the per-frame
 * checks share one set of fields: isUsingProp, isPull, fangUp_*IsHealed, teethisWhite, eyesIsWhite
 * and the visibility of odor and stain actors. cueBoardUpdate turns those fields into checklist
 * ticks, and gameOver tests the same fields to finish the level. Leaving the level unloads this
 * level's atlases and switches to a screen that depends on mainGame.pTypeIsLow.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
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
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.MagicWand;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level31Screen extends TimingScreen {

	/**
	 * Holds the patient, teeth, props and cue board; the overlay widgets live on the inherited
	 * ui_stage, and both stages receive input through one multiplexer set in show().
	 */
	GameStage stage;
	/**
	 * Kept in a field so touchUp can pass it to removeTouchFocus, and the pull-finish sequence in
	 * checkCollision can add the same instance back to the pliers.
	 */
	InputListener plierListener;
	Group pauseGroup, propsBoard, propsBoard2, cueGroup;
	Image background, vampire, eyesCover, cross_shadow, board, board2, pauseBoard, pauseTitle, cue_board,
			pause_black_cover, frame, flashCover;
	/**
	 * The five slots line up by index: 0 odors/vacuum cleaner, 1 bloodstains/tissue box, 2 pulled
	 * teeth/pliers, 3 whitening/magic wand, 4 eyes/garlic, matching the cue_image regions and the
	 * checks in cueBoardUpdate.
	 */
	Image[] cue_checkbox, cue_tick, cue_mark, cue_image;
	/**
	 * Indexed [row][column]: row 0 is the upper jaw and row 1 the lower, with 8 columns where
	 * column 7 - i mirrors column i; these clean teeth sit under the yellow ones and are only
	 * shown while a yellow tooth fades out.
	 */
	Image[][] backgroundTeeth;
	/**
	 * White tooth textures in the same layout as teeth; collisionOfMagic compares a tooth's
	 * drawable to these by reference to tell whether it is already white.
	 */
	TextureRegionDrawable[][] drawable;
	/**
	 * The yellow teeth that the wand and pliers act on; teeth[0][2] and teeth[0][5] are the two
	 * that get pulled.
	 */
	CollisionImage[][] teeth;
	NewButton pauseButton, replayButton, quitButton, continueButton, done,
			left_board, right_board;
	
	Cross cross;
	TissueBox tissueBox;
	/**
	 * pliers is the tool the player drags; _pliers is a second, hidden copy shown at half alpha as
	 * a preview of where the pliers would clamp.
	 */
	Pliers pliers, _pliers;
	VacuumCleaner vacuumCleaner;
	DianZuan dianZuan;
	MagicWand magic_wand;
	Garlic garlic;
	GrindingWheel grindingWheel;

	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	ShowGreat great;
	Image normalToothUp_2, normalToothUp_5;
	/**
	 * Mouth area in stage coordinates; the garlic only takes effect while its rectangle overlaps
	 * this one.
	 */
	Rectangle mouthRectangle;
	Odor odor1, odor2, odor3;
	CollisionImage bloodstainUp_2, bloodstainUp_5, bloodstain_0, bloodstain_1, bloodstain_2, bloodstain_3;
	/**
	 * One accumulated wipe distance per stain, in the order bloodstainUp_2, bloodstainUp_5,
	 * bloodstain_0, bloodstain_1, bloodstain_2, bloodstain_3.
	 */
	float panDistance1 = 0, panDistance2 = 0, panDistance3 = 0, panDistance4 = 0, panDistance5 = 0, panDistance6 = 0;
	/**
	 * True while no stain is fading; a stain that reaches its wipe threshold sets it false until
	 * that stain's fade finishes, so stains disappear one at a time.
	 */
	boolean bloodstainIsCleaning = true;

	boolean gameIsPause;
	/**
	 * Task-completion flags read by cueBoardUpdate, removeDisease and gameOver; the fang flags
	 * turn true only after a replacement tooth has settled into its slot.
	 */
	boolean fangUp_2IsHealed, fangUp_5IsHealed, eyesIsWhite;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	/**
	 * Reuses flash effect actors across RemoveFlash calls instead of creating one per flash.
	 */
	Pool<FlashEffectManager> flashPool;

	/**
	 * isPull is true while the pliers are clamped on a tooth and taps are being counted;
	 * isCanInstallNewTeeth lets exactly one upward fling seat a replacement tooth; isSunking is
	 * true while one odor is being drawn into the vacuum cleaner.
	 */
	boolean isUsePilers = false, isCanInstallNewTeeth = false, isSunking = false, isPull = false;
	/**
	 * Whitening state per tooth in the teeth layout; the win and cue checks skip [0][2] and [0][5]
	 * because those teeth are replaced by pulling instead.
	 */
	boolean[][] teethisWhite;
	/**
	 * Divisor for the prop slots: each prop's x is a multiple of 480 divided by propsNum + 1, so
	 * with 5 the slots fall at 80, 160, 240, 320 and 400 before per-prop offsets.
	 */
	int propsNum = 5;
	/**
	 * Counts taps while the pliers are clamped; the sixth tap (touchTimes > 5) pulls the tooth.
	 */
	int touchTimes = 0;
	boolean isPinch = true;
	/**
	 * Touch point in the dragged prop's own coordinates, recorded on touchDown so the drag
	 * handlers can move the prop by the finger's offset from that grip point.
	 */
	float touchX, touchY;
	/**
	 * Expression selector for chooseExpression: 0 normally, 1 while the pliers are being tapped,
	 * back to 0 once the pulled tooth's sequence ends.
	 */
	int state;
	/**
	 * Seconds the cue board has been fully open; cueBoardUpdate tucks it away at 6.
	 */
	float cueShowTime;

	public Level31Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-attempt field. show() calls this on every entry, including a replay, so no
	 * flag from a previous attempt carries over.
	 */
	void init() {
		// Built from pass31atlas, so this must run after show() has loaded that atlas.
		expressionManager = new ExpressionManager(assets.pass31atlas, 31);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		isUsingProp = false;
		fangUp_2IsHealed = false;
		fangUp_5IsHealed = false;
		eyesIsWhite = false;
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		panDistance4 = 0;
		panDistance5 = 0;
		panDistance6 = 0;
		isUsePilers = false;
		isSunking = false;
		teethisWhite = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisWhite[i][j] = false;
			}
		}
		bloodstainIsCleaning = true;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		isPinch = true;
		cueShowTime = 0;
		// The pool creates a FlashEffectManager only when none are free; RemoveFlash returns each
		// one with free once its sequence ends.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Per-frame driver. While paused, the game stage neither acts nor runs checks, so prop
	 * animations and the countdown freeze, but both stages still draw and the ui_stage keeps
	 * acting so the pause panel and finish effects animate.
	 */
	public void render(float delta) {
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (!gameIsPause) {
			chooseExpression();
			if (gameIsStart) {
				// Collision and win checks only run once gameIsStart is set; before that the props
				// are still sliding in.
				checkCollision();
				gameOver();
			}
			cueBoardUpdate(delta);
			stage.act();
			countDown(delta);
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// isCanSetScreen is set by the back-key handler; the atlases are unloaded before the
		// switch, and the low-spec path goes through the loading screen with a state value instead
		// of straight to the timing selection screen.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass31atlas_low.atlas");
				assets.manager.unload("data/bg4atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass31atlas.atlas");
				assets.manager.unload("data/bg4atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		// The inherited render runs after this screen's stages have drawn.
		super.render(delta);
	}

	public void resize(int width, int height) {

	}

	/**
	 * Chooses the low-resolution atlases when mainGame.pTypeIsLow is set, and loads each one only
	 * if the asset manager does not already hold it; assets.pass31atlas and assets.bg4atlas are
	 * reassigned only when a load happens here.
	 */
	public void show() {
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass31atlas_low.atlas")) {
				assets.manager.load("data/pass31atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass31atlas = assets.manager.get("data/pass31atlas_low.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg4atlas_low.atlas")) {
				assets.manager.load("data/bg4atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg4atlas = assets.manager.get("data/bg4atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass31atlas.atlas")) {
				assets.manager.load("data/pass31atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass31atlas = assets.manager.get("data/pass31atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg4atlas.atlas")) {
				assets.manager.load("data/bg4atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg4atlas = assets.manager.get("data/bg4atlas.atlas", TextureAtlas.class);
			}
		}
		// Runs after the atlases are ready because init builds the expression manager from
		// pass31atlas; every actor below is created fresh on each show.
		init();
		// Both stages use a 480 by 800 virtual area; every coordinate in this file is in those
		// units.
		stage = new GameStage(480, 800, false, batch);
		// Back key handling, in priority order: a small full-screen view reported by Platform, an
		// open prompt, an open store, then pause or quit during play, then leaving after the level
		// ends. During play the first back press opens the pause panel, and a second press while
		// paused sets isCanSetScreen so render leaves the level.
		stage.addListener(new InputListener() {

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else {
						if (promptGroup.isVisible()) {
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
						} else if (storeGroup.isVisible()) {
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(Actions.sequence(
									Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0f, 0f, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
							black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
						} else if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								isCanSetScreen = true;
								// The preferences flag makes this quit-analytics event fire at
								// most once for the stored preferences; the flag is flushed right
								// away.
								if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_31", false)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("level3", "level3_31");
									FlurryAgent.logEvent("level", map);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_31", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							} else {
								AudioManager.getInstance().play(assets.sound_button_short);
								if (!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}
						} else if (gameIsFinish && (done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled)) {
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		// Routes input to both the overlay stage and the game stage through one processor.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		background = new Image(assets.bg4atlas.findRegion("background"));
		stage.addActor(background);
		vampire = new Image(assets.pass31atlas.findRegion("vampire"));
		vampire.setPosition(1f, 0f);
		stage.addActor(vampire);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		// Overlay on the eyes that stays hidden until changeEyes shows it and fades it out.
		eyesCover = new Image(assets.pass31atlas.findRegion("pass31state0", 0));
		eyesCover.setPosition(126f, 472f);
		stage.addActor(eyesCover);
		eyesCover.setVisible(false);
		cross_shadow = new Image(assets.pass31atlas.findRegion("cross_shadow"));
		cross_shadow.setPosition(191f, 539f);
		stage.addActor(cross_shadow);
		mouthRectangle = new Rectangle(109, 309, 266, 97);
		// The disease and teeth actors are added before the props, so props added later draw above
		// the teeth.
		showDisease();

		initPropsBoard();
		cross = new Cross(assets.pass31atlas);
		cross.setPosition(216f, 563f);
		cross.flash();
		stage.addActor(cross);

		tissueBox = new TissueBox(assets.pass31atlas);
		// 1440 / 6 = 240 gives the tissue box's slot centre; subtracting half its width and 10
		// sets its left edge, and the reset position matches so reset() returns it here.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		// Drag handling for the tissue box. Pressing shows the tissue, raises the board and box
		// above the teeth, and tucks the cue board away if it is open; it returns false while
		// another prop is in use, so the press is not taken.
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2, tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);
				propsBoard.toFront();
				tissueBox.toFront();
				// An x of 0 or more means the cue board is fully open; -131 leaves only its edge
				// on screen.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Each drag event queues a moveBy of the local touch offset minus half the tissue
				// size, so the tissue stays centred under the finger as the box moves.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2, y - tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// On release the box slides off to the right edge over 0.2 s; Actions.after waits
				// for that move before reset() puts the box back on the board.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Wiping logic. Each stain keeps its own distance, and each pan event adds the horizontal
		// movement, capped at one stain width. A stain fades once the total exceeds three widths;
		// for a 40-wide stain, deltas of 30, 50 and 40 add 30 + 40 + 40 = 110, so one more wipe of
		// over 10 finishes it.
		tissueBox.addListener(new ActorGestureListener() {

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// A stain counts only while it overlaps the box, has not started fading (alpha >
				// 0), and no other stain is mid-fade.
				if (bloodstainUp_2.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstainUp_2.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstainUp_2.getWidth()) {
						panDistance1 += bloodstainUp_2.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					if (panDistance1 > bloodstainUp_2.getWidth() * 3) {
						// Blocks further stains until this one's 0.5 s fade ends; the after-run
						// then hides the stain, which is what cueBoardUpdate, removeDisease and
						// gameOver test, and re-enables wiping.
						bloodstainIsCleaning = false;
						bloodstainUp_2.addAction(Actions.alpha(0, 0.5f));
						bloodstainUp_2.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstainUp_2.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstainUp_5.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstainUp_5.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstainUp_5.getWidth()) {
						panDistance2 += bloodstainUp_5.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > bloodstainUp_5.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstainUp_5.addAction(Actions.alpha(0, 0.5f));
						bloodstainUp_5.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstainUp_5.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain_0.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstain_0.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain_0.getWidth()) {
						panDistance3 += bloodstain_0.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > bloodstain_0.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_0.addAction(Actions.alpha(0, 0.5f));
						bloodstain_0.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain_0.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain_1.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstain_1.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain_1.getWidth()) {
						panDistance4 += bloodstain_1.getWidth();
					} else {
						panDistance4 += Math.abs(deltaX);
					}
					if (panDistance4 > bloodstain_1.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_1.addAction(Actions.alpha(0, 0.5f));
						bloodstain_1.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain_1.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain_2.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstain_2.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain_2.getWidth()) {
						panDistance5 += bloodstain_2.getWidth();
					} else {
						panDistance5 += Math.abs(deltaX);
					}
					if (panDistance5 > bloodstain_2.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_2.addAction(Actions.alpha(0, 0.5f));
						bloodstain_2.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain_2.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if (bloodstain_3.getRectangle().overlaps(tissueBox.getRectangle()) && bloodstain_3.getColor().a > 0 && bloodstainIsCleaning) {
					if (Math.abs(deltaX) >= bloodstain_3.getWidth()) {
						panDistance6 += bloodstain_3.getWidth();
					} else {
						panDistance6 += Math.abs(deltaX);
					}
					if (panDistance6 > bloodstain_3.getWidth() * 3) {
						bloodstainIsCleaning = false;
						bloodstain_3.addAction(Actions.alpha(0, 0.5f));
						bloodstain_3.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								bloodstain_3.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard.addActor(tissueBox);

		// Hidden preview pliers on the same board; touchDragged snaps it onto a tooth to show
		// where the real pliers would clamp.
		_pliers = new Pliers(assets.pass31atlas, assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		pliers = new Pliers(assets.pass31atlas, assets);
		// 2400 / 6 = 400, the rightmost prop slot on the first board.
		pliers.setPosition(2400 / (propsNum + 1) - pliers.getWidth() / 2, -10);
		pliers.setResetPosition(2400 / (propsNum + 1) - pliers.getWidth() / 2, -10);
		// Drag handling for the pliers. Dragging over upper tooth 2 or 5 shows the preview;
		// releasing there clamps the real pliers onto that tooth and hands control to the tap
		// counting in checkCollision. Releasing anywhere else sends them back.
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// x and y are local to the pliers, so their difference from the touchDown point is
				// how far the finger has moved from the grip; adding it keeps that grip point
				// under the finger.
				float x0 = pliers.getX(), y0 = pliers.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				pliers.setPosition(x0, y0);
				// Tooth 2 is checked before tooth 5, so if the pliers overlap both, the preview
				// goes to tooth 2; a tooth that is already pulled (invisible) is skipped.
				if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle()) && teeth[0][2].isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					// Centres the pliers on the tooth horizontally and puts their top two thirds
					// of the way up the tooth; for a tooth at y 400 that is 60 high, the pliers'
					// bottom lands at 440 minus their height.
					_pliers.setPosition(teeth[0][2].getX() + teeth[0][2].getWidth() / 2 - pliers.getWidth() / 2, teeth[0][2].getY() + teeth[0][2].getHeight() * 2 / 3 - pliers.getHeight());
					if (bloodstainUp_2.isVisible()) {
						// If the tooth's stain is still showing, it is passed along so the stain
						// is handled together with the tooth.
						_pliers.prepareForPull(teeth[0][2], bloodstainUp_2);
					} else {
						_pliers.prepareForPull(teeth[0][2]);
					}
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle()) && teeth[0][5].isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(teeth[0][5].getX() + teeth[0][5].getWidth() / 2 - pliers.getWidth() / 2, teeth[0][5].getY() + teeth[0][5].getHeight() * 2 / 3 - pliers.getHeight());
					if (bloodstainUp_5.isVisible()) {
						_pliers.prepareForPull(teeth[0][5], bloodstainUp_5);
					} else {
						_pliers.prepareForPull(teeth[0][5]);
					}
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Clamping. This places the pliers on the tooth the same way as the preview, hides
				// the tooth, and sets isUsingProp so no other prop can be picked up. It then sets
				// isPull so checkCollision starts counting taps, and isCanInstallNewTeeth so a
				// replacement can be seated later.
				if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle()) && teeth[0][2].isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(teeth[0][2].getX() + teeth[0][2].getWidth() / 2 - pliers.getWidth() / 2, teeth[0][2].getY() + teeth[0][2].getHeight() * 2 / 3 - pliers.getHeight());
					// Drops the pliers' touch focus so the rest of this drag no longer reaches
					// plierListener; clear() then removes the pliers' actions and listeners, and
					// the pull-finish sequence adds plierListener back.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					if (bloodstainUp_2.isVisible()) {
						pliers.prepareForPull(teeth[0][2], bloodstainUp_2);
						// Hiding the stain here counts it as cleaned for the stain cue and the win
						// check, even though it was never wiped.
						bloodstainUp_2.setVisible(false);
					} else {
						pliers.prepareForPull(teeth[0][2]);
					}
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					teeth[0][2].setVisible(false);
					teeth[0][3].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle()) && teeth[0][5].isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(teeth[0][5].getX() + teeth[0][5].getWidth() / 2 - pliers.getWidth() / 2, teeth[0][5].getY() + teeth[0][5].getHeight() * 2 / 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					if (bloodstainUp_5.isVisible()) {
						pliers.prepareForPull(teeth[0][5], bloodstainUp_5);
						bloodstainUp_5.setVisible(false);
					} else {
						pliers.prepareForPull(teeth[0][5]);
					}
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					teeth[0][5].setVisible(false);
					teeth[0][6].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				} else {
					// Released away from both teeth: the pliers go back to their slot.
					pliers.reset();
				}
			}

		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		magic_wand = new MagicWand(assets.pass31atlas, assets);
		// 960 / 6 = 160; the wand sits on propsBoard2, the second page, which starts off screen at
		// x = 480.
		magic_wand.setPosition(960 / (propsNum + 1) - magic_wand.getWidth() / 2, 0);
		magic_wand.setResetPosition(960 / (propsNum + 1) - magic_wand.getWidth() / 2, 0);
		magic_wand.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				// isTouched is what makes checkCollision run collisionOfMagic every frame while
				// the wand is held.
				magic_wand.isTouched = true;
				magic_wand.toFront();
				magic_wand.isMoving();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = magic_wand.getX(), y0 = magic_wand.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				magic_wand.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				magic_wand.isTouched = false;
				magic_wand.reset();
			}
		});
		propsBoard2.addActor(magic_wand);

		garlic = new Garlic(assets.pass31atlas, assets);
		// 1920 / 6 = 320, plus 20; this is on the second page, so it does not clash with the item
		// at the same slot on the first page.
		garlic.setPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2 + 20, 0);
		garlic.setResetPosition(1920 / (propsNum + 1) - garlic.getWidth() / 2 + 20, 0);
		garlic.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				garlic.toFront();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = garlic.getX(), y0 = garlic.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				garlic.setPosition(x0, y0);
				// While the garlic overlaps the mouth, every drag event runs its working animation
				// and calls changeEyes; moving it off the mouth clears its actions to stop that
				// animation.
				if (mouthRectangle.overlaps(garlic.getRectangle())) {
					garlic.isWorking();
					changeEyes();
				} else {
					garlic.clearActions();
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard2.addActor(garlic);

		vacuumCleaner = new VacuumCleaner(assets.pass31atlas);
		// 480 / 6 = 80, minus half the width and 20, puts the vacuum cleaner in the leftmost slot
		// of the first page.
		vacuumCleaner.setPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.setResetPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// Plays the opening sound, then after 1 s swaps it for the looping sound;
				// isTouched is what lets checkCollision pull odors into the nozzle.
				vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
					}
				}), Actions.delay(1.f), Actions.run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
					}
				})));
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = vacuumCleaner.getX(), y0 = vacuumCleaner.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				vacuumCleaner.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				vacuumCleaner.isTouched = false;
				// Releasing stops the loop sound and sends the vacuum cleaner back to its slot.
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		dianZuan = new DianZuan(assets.pass31atlas, assets);
		// Positioned from the width of its static region rather than the actor width, at slot 320
		// of the first page.
		dianZuan.setPosition(1920 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(1920 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = dianZuan.getX(), y0 = dianZuan.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				dianZuan.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		grindingWheel = new GrindingWheel(assets.pass31atlas, assets);
		// 960 / 6 = 160, minus half the width and 10, on the first page.
		grindingWheel.setPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 10, 0);
		grindingWheel.setResetPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 10, 0);
		grindingWheel.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				grindingWheel.move();
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = grindingWheel.getX(), y0 = grindingWheel.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				grindingWheel.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard.addActor(grindingWheel);

		// Cue board toggle. A tap opens it to x = 0 if it is tucked at or left of -50, otherwise
		// tucks it to -131. It acts only when no move is running, so rapid taps cannot stack
		// moves.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						// Restarting the timer gives the board a full 6 seconds open before
						// cueBoardUpdate tucks it away.
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730.f - cue_board.getHeight(), 0.3f));
					} else {
						cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
					}
				}
			}

		});
		// A fling opens the board only with a rightward swipe while it is tucked, and closes it
		// only with a leftward swipe while it is open; other directions do nothing.
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730.f - cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen at -width, with its top at y = 730; GameStart slides it to 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730.f - cue_board.getHeight());
		// Centred origin so the completion wobble rotates the board about its middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[5];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two-column grid: i % 2 picks the column and i / 2 the row; for i = 3 the box sits at
			// x = 45 + 58 = 103 and 55 + 45 = 100 below the board's top.
			cue_checkbox[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[5];
		cue_image = new Image[5];
		cue_image[0] = new Image(assets.pass31atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass31atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass31atlas.findRegion("cue_pliers"));
		cue_image[3] = new Image(assets.pass31atlas.findRegion("cue_magic_wand"));
		cue_image[4] = new Image(assets.pass31atlas.findRegion("cue_garlic"));
		// A question mark covers each slot until its task is done; cueBoardUpdate then hides the
		// mark and shows the tool image and tick.
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// The inherited countdown is given 40 before the timing and clear widgets are built.
		initTotalTime(40);
		initTiming();
		initClear();
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off the left edge at x = -90; GameStart slides it to x = 10 and starts the
		// countdown once it arrives.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored after the level has finished, so the finish sequence cannot be paused.
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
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
		// An empty click listener still accepts touches, so taps on the dimming cover are handled
		// by it instead of passing through to props underneath while paused.
		pause_black_cover.addListener(new ClickListener() {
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
		// A 20-pixel border on each side around a 400 by 160 middle gives a 440 by 200 panel;
		// placed at x = 20, it is centred in the 480-wide screen.
		NinePatch patch1 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		patch1.setMiddleHeight(160);
		patch1.setMiddleWidth(400);
		pauseBoard = new Image(patch1);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(20 + 10, 20 + 20);
		// Quit leaves at once instead of going through isCanSetScreen, unloading the same atlases
		// as render, and logs the quit analytics event at most once.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass31atlas_low.atlas");
					assets.manager.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass31atlas.atlas");
					assets.manager.unload("data/bg4atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_31", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_31");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_31", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle replayButtonStyle = new ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 20 + 20);
		replayButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// A replay costs energy; useEnergy returning false shows the prompt instead and
				// sets prompt_state to 1 for the inherited prompt handling.
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level31Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			};
		});
		pauseGroup.addActor(replayButton);
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 20 - 10, 20 + 20);
		// Resumes by hiding the pause panel and clearing gameIsPause, so render goes back to
		// acting the game stage and running the checks.
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			};
		});
		pauseGroup.addActor(continueButton);

		// The photo frame and white cover are only made visible during the finish sequence in
		// gameOver.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Starts below the screen at y = -100 and untouchable; gameOver slides it in and enables
		// it at the end of the finish sequence.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass31atlas_low.atlas");
					assets.manager.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass31atlas.atlas");
					assets.manager.unload("data/bg4atlas.atlas");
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
		// The inherited show runs only after every actor above exists, then GameStart slides the
		// UI in. The first-entry analytics event is guarded by a preferences flag, while the
		// replay event is logged on every entry.
		super.show();
		GameStart();
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_31", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_31");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_31", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_31");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Clears the game stage's actors; show() rebuilds all of them on the next entry.
	 */
	public void hide() {
		super.hide();
		stage.clear();
	}

	public void pause() {

	}

	public void resume() {

	}

	public void dispose() {
		super.dispose();
		if (stage != null) stage.dispose();
	}

	/**
	 * Slides the pause button, cue board and first prop board into view over 0.5 s. startTiming
	 * runs through Actions.after, so the countdown only starts once the pause button has arrived.
	 */
	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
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
	 * Builds the two-page tool tray. propsBoard starts below the screen at y = -250 until
	 * GameStart raises it, and propsBoard2 waits off the right edge at x = 480. Each page change
	 * moves both boards 500, then back 30, then forward 10, a net 480. For example, propsBoard
	 * goes 0 → -500 → -470 → -480 while propsBoard2 goes 480 → -20 → 10 → 0.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// Set by fling and consumed by the following touchUp, so a page change happens only
			// when the swipe gesture ends.
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// A fling qualifies when its horizontal speed is at least 500, its vertical speed
				// at most 250, no prop is in use, and the boards are not already moving; on page 1
				// it must go left while propsBoard is still near x = 0.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp && propsBoard.getActions().size == 0) {
					if (velocityX < 0 && propsBoard.getX() >= -200) isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The slide starts only if the finger lifts inside the tray strip (y ≤ 154 in
				// board coordinates), and the flag is cleared after every lift, whether or not the
				// slide ran.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
								@Override
								public void run() {
									// The left arrow appears only after the slide finishes, so it
									// cannot be pressed mid-move.
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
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
				// Both boards always animate together, so propsBoard's actions and position tell
				// which page is showing; x < -200 means page 2, and only a rightward fling returns
				// to page 1.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp && propsBoard.getActions().size == 0) {
					if (velocityX > 0 && propsBoard.getX() < -200) isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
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
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		// The left arrow lives on page 2 at its left edge and the right arrow on page 1 at its
		// right edge; each is hidden while its page slides and shown again when the slide ends.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion region = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		// Mirrors the same arrow texture horizontally to point the other way.
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Builds the disease layout. Three odor clouds drift forever, followed by three mirrored tooth
	 * sets: clean teeth hidden underneath, the yellow teeth on top, and the white textures used to
	 * swap them. The bloodstains and the two hidden replacement teeth come last.
	 */
	void showDisease() {
		odor1 = new Odor(assets.pass31atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// Each drift loop sums to zero movement: for odor1, x goes -10 + 30 - 20 = 0 and y goes
		// -20 + 5 + 15 = 0, so the cloud returns to its start every 6 s; odor2 and odor3 also net
		// to zero.
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2), Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);
		odor2 = new Odor(assets.pass31atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);
		odor3 = new Odor(assets.pass31atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		backgroundTeeth = new Image[2][8];
		// For each of the first four columns, the matching right-hand column 7 - i gets the same
		// region flipped horizontally.
		for (int i = 0; i < 4; i++) {
			backgroundTeeth[0][i] = new CollisionImage(assets.pass31atlas.findRegion("toothup", i));
			backgroundTeeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			backgroundTeeth[0][i].setVisible(false);
			stage.addActor(backgroundTeeth[0][i]);
			TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
			region.flip(true, false);
			backgroundTeeth[0][7 - i] = new CollisionImage(region);
			backgroundTeeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			backgroundTeeth[0][7 - i].setVisible(false);
			stage.addActor(backgroundTeeth[0][7 - i]);
		}
		for (int i = 0; i < 4; i++) {
			// The lower row uses its own regions only for column 2 and its mirror 5; the other
			// lower teeth reuse the upper regions flipped vertically, or flipped both ways for the
			// mirrored side.
			if (i == 2) {
				backgroundTeeth[1][i] = new CollisionImage(assets.pass31atlas.findRegion("toothdown", i));
				backgroundTeeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothdown", i));
				region.flip(true, false);
				backgroundTeeth[1][7 - i] = new CollisionImage(region);
				backgroundTeeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
				stage.addActor(backgroundTeeth[1][7 - i]);
			} else {
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
				region.flip(false, true);
				backgroundTeeth[1][i] = new CollisionImage(region);
				backgroundTeeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				TextureRegion region2 = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
				region2.flip(true, true);
				backgroundTeeth[1][7 - i] = new CollisionImage(region2);
				backgroundTeeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
				stage.addActor(backgroundTeeth[1][7 - i]);
			}
			backgroundTeeth[1][i].setVisible(false);
			backgroundTeeth[1][7 - i].setVisible(false);
		}
		// Upper teeth 2 and 5 sit 22 lower than their table positions, and the clean teeth behind
		// them follow so they line up during a wand fade.
		backgroundTeeth[0][2].setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y - 22);
		backgroundTeeth[0][5].setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y - 22);

		teeth = new CollisionImage[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(assets.pass31atlas.findRegion("yellowtoothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("yellowtoothup", i));
			region.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(region);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
		}
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				teeth[1][i] = new CollisionImage(assets.pass31atlas.findRegion("yellowtoothdown", i));
				teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("yellowtoothdown", i));
				region.flip(true, false);
				teeth[1][7 - i] = new CollisionImage(region);
				teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
				stage.addActor(teeth[1][7 - i]);
			} else {
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("yellowtoothup", i));
				region.flip(false, true);
				teeth[1][i] = new CollisionImage(region);
				teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				TextureRegion region2 = new TextureRegion(assets.pass31atlas.findRegion("yellowtoothup", i));
				region2.flip(true, true);
				teeth[1][7 - i] = new CollisionImage(region2);
				teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
				stage.addActor(teeth[1][7 - i]);
			}
		}
		teeth[0][2].setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y - 22);
		teeth[0][5].setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y - 22);

		// Built with the same region and flip choices as the clean background teeth, so a whitened
		// tooth matches the tooth shown beneath it during its fade.
		drawable = new TextureRegionDrawable[2][8];
		for (int i = 0; i < 4; i++) {
			drawable[0][i] = new TextureRegionDrawable(assets.pass31atlas.findRegion("toothup", i));
			TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
			region.flip(true, false);
			drawable[0][7 - i] = new TextureRegionDrawable(region);
		}
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				drawable[1][i] = new TextureRegionDrawable(assets.pass31atlas.findRegion("toothdown", i));
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothdown", i));
				region.flip(true, false);
				drawable[1][7 - i] = new TextureRegionDrawable(region);
			} else {
				TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
				region.flip(false, true);
				drawable[1][i] = new TextureRegionDrawable(region);
				TextureRegion region2 = new TextureRegion(assets.pass31atlas.findRegion("toothup", i));
				region2.flip(true, true);
				drawable[1][7 - i] = new TextureRegionDrawable(region2);
			}
		}

		// The replacement for upper tooth 2 is lower tooth 2 flipped vertically, and the one for
		// tooth 5 is flipped both ways; both stay hidden until a pull finishes or removeDisease
		// places them.
		TextureRegion region = new TextureRegion(assets.pass31atlas.findRegion("toothdown", 2));
		region.flip(false, true);
		normalToothUp_2 = new Image(region);
		normalToothUp_2.setVisible(false);
		stage.addActor(normalToothUp_2);
		TextureRegion region2 = new TextureRegion(assets.pass31atlas.findRegion("toothdown", 2));
		region2.flip(true, true);
		normalToothUp_5 = new Image(region2);
		normalToothUp_5.setVisible(false);
		stage.addActor(normalToothUp_5);
		bloodstainUp_2 = new CollisionImage(assets.pass31atlas.findRegion("bloodstainup", 2));
		// Stains are positioned from the teeth after the 22-pixel shift, so the stains on teeth 2
		// and 5 sit on the lowered teeth; the lower-row stains are raised by 8 and 12.
		bloodstainUp_2.setPosition(teeth[0][2].getX(), teeth[0][2].getY());
		stage.addActor(bloodstainUp_2);
		bloodstainUp_5 = new CollisionImage(assets.pass31atlas.findRegion("bloodstainup", 5));
		bloodstainUp_5.setPosition(teeth[0][5].getX(), teeth[0][5].getY());
		stage.addActor(bloodstainUp_5);
		bloodstain_0 = new CollisionImage(assets.pass31atlas.findRegion("bloodstain", 0));
		bloodstain_0.setPosition(teeth[0][1].getX(), teeth[0][1].getY());
		stage.addActor(bloodstain_0);
		bloodstain_1 = new CollisionImage(assets.pass31atlas.findRegion("bloodstain", 1));
		bloodstain_1.setPosition(teeth[1][3].getX(), teeth[1][3].getY() + 8);
		stage.addActor(bloodstain_1);
		bloodstain_2 = new CollisionImage(assets.pass31atlas.findRegion("bloodstain", 2));
		bloodstain_2.setPosition(teeth[0][4].getX(), teeth[0][4].getY());
		stage.addActor(bloodstain_2);
		bloodstain_3 = new CollisionImage(assets.pass31atlas.findRegion("bloodstain", 3));
		bloodstain_3.setPosition(teeth[1][6].getX(), teeth[1][6].getY() + 12);
		stage.addActor(bloodstain_3);
	}

	/**
	 * Per-frame prop checks. While the vacuum cleaner is held, the else-if chain starts at most
	 * one odor per frame, and isSunking keeps a second odor from starting before the first is
	 * gone. The captured odor moves to a point 25 in from the nozzle's left and 20 below its top,
	 * shrinks to zero over 0.3 s, then is hidden.
	 */
	public void checkCollision() {
		if (vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// Clears the endless drift and pulse loops first; otherwise they would keep
				// fighting the move into the nozzle.
				odor1.clearActions();
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
				                     			vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight() / 2,
				                    0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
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
											vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight() / 2,
											0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor3.isVisible()) {
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
											vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight() / 2,
											0.3f));
				odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor3.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}
		// Tap counting while the pliers are clamped. It runs only when isPull is set and a new
		// touch began this frame; taps one to five jiggle the pliers by 4 and play the working
		// sound, and the sixth starts the pull.
		if (pliers.getRectangle().overlaps(teeth[0][2].getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				// Selects the strained expression until the finish sequence sets state back to 0.
				state = 1;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					// Pull sequence: the pliers drop 70 over 0.3 s, pause, are raised above the
					// teeth, and fly off to (480, 170). Once they leave, the replacement tooth
					// appears 50 below its slot, fades in and bobs by 5 until flung into place.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f), Actions.run(new Runnable() {
						@Override
						public void run() {
							propsBoard.toFront();
							pliers.toFront();
						}
					}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							normalToothUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y - 50);
							normalToothUp_2.getColor().a = 0;
							normalToothUp_2.setVisible(true);
							normalToothUp_2.addAction(Actions.parallel(Actions.alpha(1, 0.5f),
									Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
							normalToothUp_2.addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY, int button) {
									// With scene2d's upward y axis, velocityY > 0 is an upward
									// flick. isCanInstallNewTeeth allows one install; the listener
									// removes itself, the tooth moves into its slot over 0.5 s,
									// and the healed flag is set only when the move ends.
									if (velocityY > 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										normalToothUp_2.removeListener(this);
										normalToothUp_2.clearActions();
										normalToothUp_2.getColor().a = 1f;
										normalToothUp_2.addAction(Actions.moveTo(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y, 0.5f));
										normalToothUp_2.addAction(Actions.after(Actions.run(new Runnable() {
											@Override
											public void run() {
												fangUp_2IsHealed = true;
											}
										})));
										// Props are usable again right after the fling, before the
										// tooth finishes settling.
										isUsingProp = false;
									}
								}
							});
							state = 0;
							// The pliers go back to their slot, and plierListener, which clear()
							// removed at clamp time, is attached again.
							pliers.resetPosition();
							pliers.addListener(plierListener);
						}
					})));
					// Cleared straight away, so taps during the 1-second finish animation are not
					// counted toward another pull.
					isPull = false;
					touchTimes = 0;
				} else {
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}
			}
		} else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle())) {
			if (isPull && Gdx.input.justTouched()) {
				state = 1;
				touchTimes++;
				if (touchTimes > 5) {
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f), Actions.run(new Runnable() {
						@Override
						public void run() {
							propsBoard.toFront();
							pliers.toFront();
						}
					}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							normalToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y - 50);
							normalToothUp_5.getColor().a = 0;
							normalToothUp_5.setVisible(true);
							normalToothUp_5.addAction(Actions.parallel(Actions.alpha(1, 0.5f),
									Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
							normalToothUp_5.addListener(new ActorGestureListener() {
								@Override
								public void fling(InputEvent event, float velocityX, float velocityY, int button) {
									if (velocityY > 0 && isCanInstallNewTeeth) {
										isCanInstallNewTeeth = false;
										normalToothUp_5.removeListener(this);
										normalToothUp_5.clearActions();
										normalToothUp_5.getColor().a = 1f;
										normalToothUp_5.addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y, 0.5f));
										normalToothUp_5.addAction(Actions.after(Actions.run(new Runnable() {
											@Override
											public void run() {
												fangUp_5IsHealed = true;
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
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}
			}
		}
		if (magic_wand.isTouched) {
			collisionOfMagic();
		}
	}

	/**
	 * Whitening with the wand tip. The upper and lower rows are separate else-if chains, so at
	 * most one tooth per row starts per frame. A tooth qualifies only at full alpha and not yet
	 * white, which keeps a tooth that is mid-fade from restarting. It fades out over 0.5 s over
	 * its clean twin, switches to the white texture, is marked white, and snaps back to alpha 1;
	 * the twin is hidden 0.5 s later.
	 */
	void collisionOfMagic() {
		if (teeth[0][0].getColor().a == 1 && teeth[0][0].getDrawable() != drawable[0][0]
				&& teeth[0][0].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][0].setVisible(true);
			teeth[0][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][0].setDrawable(drawable[0][0]);
					teethisWhite[0][0] = true;
					teeth[0][0].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][0].setVisible(false);
				}
			})));
		} else if (teeth[0][1].getColor().a == 1 && teeth[0][1].getDrawable() != drawable[0][1]
				&& teeth[0][1].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][1].setVisible(true);
			teeth[0][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][1].setDrawable(drawable[0][1]);
					teethisWhite[0][1] = true;
					teeth[0][1].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][1].setVisible(false);
				}
			})));
		} else if (teeth[0][2].getColor().a == 1 && teeth[0][2].getDrawable() != drawable[0][2]
				&& teeth[0][2].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][2].setVisible(true);
			teeth[0][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][2].setDrawable(drawable[0][2]);
					teethisWhite[0][2] = true;
					teeth[0][2].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][2].setVisible(false);
				}
			})));
		} else if (teeth[0][3].getColor().a == 1 && teeth[0][3].getDrawable() != drawable[0][3]
				&& teeth[0][3].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][3].setVisible(true);
			teeth[0][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][3].setDrawable(drawable[0][3]);
					teethisWhite[0][3] = true;
					teeth[0][3].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][3].setVisible(false);
				}
			})));
		} else if (teeth[0][4].getColor().a == 1 && teeth[0][4].getDrawable() != drawable[0][4]
				&& teeth[0][4].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][4].setVisible(true);
			teeth[0][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][4].setDrawable(drawable[0][4]);
					teethisWhite[0][4] = true;
					teeth[0][4].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][4].setVisible(false);
				}
			})));
		} else if (teeth[0][5].getColor().a == 1 && teeth[0][5].getDrawable() != drawable[0][5]
				&& teeth[0][5].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][5].setVisible(true);
			teeth[0][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][5].setDrawable(drawable[0][5]);
					teethisWhite[0][5] = true;
					teeth[0][5].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][5].setVisible(false);
				}
			})));
		} else if (teeth[0][6].getColor().a == 1 && teeth[0][6].getDrawable() != drawable[0][6]
				&& teeth[0][6].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][6].setVisible(true);
			teeth[0][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][6].setDrawable(drawable[0][6]);
					teethisWhite[0][6] = true;
					teeth[0][6].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][6].setVisible(false);
				}
			})));
		} else if (teeth[0][7].getColor().a == 1 && teeth[0][7].getDrawable() != drawable[0][7]
				&& teeth[0][7].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[0][7].setVisible(true);
			teeth[0][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][7].setDrawable(drawable[0][7]);
					teethisWhite[0][7] = true;
					teeth[0][7].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][7].setVisible(false);
				}
			})));
		}
		if (teeth[1][0].getColor().a == 1 && teeth[1][0].getDrawable() != drawable[1][0]
				&& teeth[1][0].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][0].setVisible(true);
			teeth[1][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][0].setDrawable(drawable[1][0]);
					teethisWhite[1][0] = true;
					teeth[1][0].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][0].setVisible(false);
				}
			})));
		} else if (teeth[1][1].getColor().a == 1 && teeth[1][1].getDrawable() != drawable[1][1]
				&& teeth[1][1].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][1].setVisible(true);
			teeth[1][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][1].setDrawable(drawable[1][1]);
					teethisWhite[1][1] = true;
					teeth[1][1].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][1].setVisible(false);
				}
			})));
		} else if (teeth[1][2].getColor().a == 1 && teeth[1][2].getDrawable() != drawable[1][2]
				&& teeth[1][2].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][2].setVisible(true);
			teeth[1][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][2].setDrawable(drawable[1][2]);
					teethisWhite[1][2] = true;
					teeth[1][2].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][2].setVisible(false);
				}
			})));
		} else if (teeth[1][3].getColor().a == 1 && teeth[1][3].getDrawable() != drawable[1][3]
				&& teeth[1][3].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][3].setVisible(true);
			teeth[1][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][3].setDrawable(drawable[1][3]);
					teethisWhite[1][3] = true;
					teeth[1][3].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][3].setVisible(false);
				}
			})));
		} else if (teeth[1][4].getColor().a == 1 && teeth[1][4].getDrawable() != drawable[1][4]
				&& teeth[1][4].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][4].setVisible(true);
			teeth[1][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][4].setDrawable(drawable[1][4]);
					teethisWhite[1][4] = true;
					teeth[1][4].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][4].setVisible(false);
				}
			})));
		} else if (teeth[1][5].getColor().a == 1 && teeth[1][5].getDrawable() != drawable[1][5]
				&& teeth[1][5].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][5].setVisible(true);
			teeth[1][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][5].setDrawable(drawable[1][5]);
					teethisWhite[1][5] = true;
					teeth[1][5].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][5].setVisible(false);
				}
			})));
		} else if (teeth[1][6].getColor().a == 1 && teeth[1][6].getDrawable() != drawable[1][6]
				&& teeth[1][6].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][6].setVisible(true);
			teeth[1][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][6].setDrawable(drawable[1][6]);
					teethisWhite[1][6] = true;
					teeth[1][6].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][6].setVisible(false);
				}
			})));
		} else if (teeth[1][7].getColor().a == 1 && teeth[1][7].getDrawable() != drawable[1][7]
				&& teeth[1][7].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)) {
			backgroundTeeth[1][7].setVisible(true);
			teeth[1][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][7].setDrawable(drawable[1][7]);
					teethisWhite[1][7] = true;
					teeth[1][7].getColor().a = 1;
				}
			}), Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][7].setVisible(false);
				}
			})));
		}
	}

	/**
	 * Picks one of four face animations from state (normal or strained) and eyesIsWhite, always
	 * drawn at the same spot as eyesCover.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if (!eyesIsWhite) {
				expressionAct.setExpression(expressionManager.pass31state0_0, 126, 472);
			} else {
				expressionAct.setExpression(expressionManager.pass31state0_1, 126, 472);
			}
			break;
		case 1:
			if (!eyesIsWhite) {
				expressionAct.setExpression(expressionManager.pass31state1_0, 126, 472);
			} else {
				expressionAct.setExpression(expressionManager.pass31state1_1, 126, 472);
			}
			break;
		}
	}

	/**
	 * Tucks the cue board after 6 s open. It also marks each finished task once: the tick's own
	 * visibility is the guard, so the wobble and the ShowGreat popup fire a single time per task.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131.f, 730.f - cue_board.getHeight(), 0.3f));
			}
		}
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// The wobble rotates +5, -10, +5 over 0.4 s, a net 0 degrees, so the board ends
			// upright.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!bloodstain_0.isVisible() && !bloodstain_1.isVisible() && !bloodstain_2.isVisible() && !bloodstain_3.isVisible() 
				&& !bloodstainUp_2.isVisible() && !bloodstainUp_5.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (fangUp_2IsHealed && fangUp_5IsHealed && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Whitening counts 14 of the 16 teeth; upper teeth 2 and 5 are replaced by pulling
		// instead.
		if (teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] && teethisWhite[0][6] && teethisWhite[0][7]
				&& teethisWhite[1][0] && teethisWhite[1][1] && teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]
						&& teethisWhite[1][6] && teethisWhite[1][7] && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (eyesIsWhite && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all five ticks are showing, clearDisable is called, guarded so it runs only while
		// clearGroup is not yet disabled.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && cue_tick[4].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}
	
	/**
	 * Finishes tasks in a fixed order, one stage per call: odors first, then stains, then the two
	 * pulled teeth, then whitening, then the eyes. Each call only completes the earliest
	 * unfinished stage. Every item gets a flash whose runnable applies the change 0.2 s later, and
	 * the inherited first-use event for level 31 is logged on every call.
	 */
	@Override
	public void removeDisease() {
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
			if (!bloodstain_0.isVisible() && !bloodstain_1.isVisible() && !bloodstain_2.isVisible() && !bloodstain_3.isVisible() 
					&& !bloodstainUp_2.isVisible() && !bloodstainUp_5.isVisible()) {
				if (fangUp_2IsHealed && fangUp_5IsHealed) {
					if (teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] && teethisWhite[0][6] && teethisWhite[0][7]
							&& teethisWhite[1][0] && teethisWhite[1][1] && teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]
									&& teethisWhite[1][6] && teethisWhite[1][7]) {
						if (!eyesIsWhite) {
							// Two flashes over the eyes; only the first one's runnable sets
							// eyesIsWhite, which is enough for chooseExpression and the checks.
							RemoveFlash(180, 550, new Runnable() {
								@Override
								public void run() {
									eyesIsWhite = true;
								}
							});
							RemoveFlash(300, 550, new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					} else {
						// Swaps the texture directly with no fade, unlike the wand path.
						if (!teethisWhite[0][0]) {
							RemoveFlash(assets.teethPosition[0][0], new Runnable() {
								@Override
								public void run() {
									teeth[0][0].setDrawable(drawable[0][0]);
									teethisWhite[0][0] = true;
								}
							});
						}
						if (!teethisWhite[0][1]) {
							RemoveFlash(assets.teethPosition[0][1], new Runnable() {
								@Override
								public void run() {
									teeth[0][1].setDrawable(drawable[0][1]);
									teethisWhite[0][1] = true;
								}
							});
						}
						if (!teethisWhite[0][3]) {
							RemoveFlash(assets.teethPosition[0][3], new Runnable() {
								@Override
								public void run() {
									teeth[0][3].setDrawable(drawable[0][3]);
									teethisWhite[0][3] = true;
								}
							});
						}
						if (!teethisWhite[0][4]) {
							RemoveFlash(assets.teethPosition[0][4], new Runnable() {
								@Override
								public void run() {
									teeth[0][4].setDrawable(drawable[0][4]);
									teethisWhite[0][4] = true;
								}
							});
						}
						if (!teethisWhite[0][6]) {
							RemoveFlash(assets.teethPosition[0][6], new Runnable() {
								@Override
								public void run() {
									teeth[0][6].setDrawable(drawable[0][6]);
									teethisWhite[0][6] = true;
								}
							});
						}
						if (!teethisWhite[0][7]) {
							RemoveFlash(assets.teethPosition[0][7], new Runnable() {
								@Override
								public void run() {
									teeth[0][7].setDrawable(drawable[0][7]);
									teethisWhite[0][7] = true;
								}
							});
						}
						if (!teethisWhite[1][0]) {
							RemoveFlash(assets.teethPosition[1][0], new Runnable() {
								@Override
								public void run() {
									teeth[1][0].setDrawable(drawable[1][0]);
									teethisWhite[1][0] = true;
								}
							});
						}
						if (!teethisWhite[1][1]) {
							RemoveFlash(assets.teethPosition[1][1], new Runnable() {
								@Override
								public void run() {
									teeth[1][1].setDrawable(drawable[1][1]);
									teethisWhite[1][1] = true;
								}
							});
						}
						if (!teethisWhite[1][2]) {
							RemoveFlash(assets.teethPosition[1][2], new Runnable() {
								@Override
								public void run() {
									teeth[1][2].setDrawable(drawable[1][2]);
									teethisWhite[1][2] = true;
								}
							});
						}
						if (!teethisWhite[1][3]) {
							RemoveFlash(assets.teethPosition[1][3], new Runnable() {
								@Override
								public void run() {
									teeth[1][3].setDrawable(drawable[1][3]);
									teethisWhite[1][3] = true;
								}
							});
						}
						if (!teethisWhite[1][4]) {
							RemoveFlash(assets.teethPosition[1][4], new Runnable() {
								@Override
								public void run() {
									teeth[1][4].setDrawable(drawable[1][4]);
									teethisWhite[1][4] = true;
								}
							});
						}
						if (!teethisWhite[1][5]) {
							RemoveFlash(assets.teethPosition[1][5], new Runnable() {
								@Override
								public void run() {
									teeth[1][5].setDrawable(drawable[1][5]);
									teethisWhite[1][5] = true;
								}
							});
						}
						if (!teethisWhite[1][6]) {
							RemoveFlash(assets.teethPosition[1][6], new Runnable() {
								@Override
								public void run() {
									teeth[1][6].setDrawable(drawable[1][6]);
									teethisWhite[1][6] = true;
								}
							});
						}
						if (!teethisWhite[1][7]) {
							RemoveFlash(assets.teethPosition[1][7], new Runnable() {
								@Override
								public void run() {
									teeth[1][7].setDrawable(drawable[1][7]);
									teethisWhite[1][7] = true;
								}
							});
						}
					}
				} else {
					// Skips pulling: the yellow tooth is hidden and its replacement appears
					// directly in the slot, with no fling needed.
					if (!fangUp_2IsHealed) {
						RemoveFlash(assets.teethPosition[0][2], new Runnable() {
							@Override
							public void run() {
								teeth[0][2].setVisible(false);
								normalToothUp_2.setVisible(true);
								normalToothUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y);
								fangUp_2IsHealed = true;
							}
						});
					}
					if (!fangUp_5IsHealed) {
						RemoveFlash(assets.teethPosition[0][5], new Runnable() {
							@Override
							public void run() {
								teeth[0][5].setVisible(false);
								normalToothUp_5.setVisible(true);
								normalToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
								fangUp_5IsHealed = true;
							}
						});
					}
				}
			} else {
				if (bloodstain_0.isVisible()) {
					RemoveFlash(assets.teethPosition[0][1], new Runnable() {
						@Override
						public void run() {
							bloodstain_0.setVisible(false);
						}
					});
				}
				if (bloodstain_1.isVisible()) {
					RemoveFlash(assets.teethPosition[1][3], new Runnable() {
						@Override
						public void run() {
							bloodstain_1.setVisible(false);
						}
					});
				}
				if (bloodstain_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][4], new Runnable() {
						@Override
						public void run() {
							bloodstain_2.setVisible(false);
						}
					});
				}
				if (bloodstain_3.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6], new Runnable() {
						@Override
						public void run() {
							bloodstain_3.setVisible(false);
						}
					});
				}
				if (bloodstainUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						@Override
						public void run() {
							bloodstainUp_2.setVisible(false);
						}
					});
				}
				if (bloodstainUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
						@Override
						public void run() {
							bloodstainUp_5.setVisible(false);
						}
					});
				}
			}
		} else {
			if (odor1.isVisible()) {
				// Odor flashes are centred on the cloud's current position, since the clouds
				// drift.
				RemoveFlash(odor1.getX() + odor1.getWidth() / 2, odor1.getY() + odor1.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
					}
				});
			}
			if (odor2.isVisible()) {
				RemoveFlash(odor2.getX() + odor2.getWidth() / 2, odor2.getY() + odor2.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
					}
				});
			}
			if (odor3.isVisible()) {
				RemoveFlash(odor3.getX() + odor3.getWidth() / 2, odor3.getY() + odor3.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(31);
	}

	/**
	 * Takes a flash from the pool, adds it to the overlay stage at the point, and after 0.2 s runs
	 * the given change and returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * Same as the Vector2 version, for a point given as separate coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * Win check run each frame after start. All odors and stains must be gone, both pulled teeth
	 * healed, the eyes white and the 14 whitened teeth done; gameIsFinish makes the finish run
	 * once.
	 */
	void gameOver() {
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !bloodstain_0.isVisible() && !bloodstain_1.isVisible() && !bloodstain_2.isVisible()
				&& !bloodstain_3.isVisible() && !bloodstainUp_2.isVisible() && !bloodstainUp_5.isVisible() && fangUp_2IsHealed && fangUp_5IsHealed) {
			if (eyesIsWhite && teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] && teethisWhite[0][6] && teethisWhite[0][7]
					&& teethisWhite[1][0] && teethisWhite[1][1] && teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]
							&& teethisWhite[1][6] && teethisWhite[1][7]) {
				if (!gameIsFinish) {
					gameIsFinish = true;
					// After a 1 s pause, the tray, pause button, cue board, timing and clear
					// widgets slide away.
					stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
						@Override
						public void run() {
							propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
								@Override
								public void run() {
									// Runs after the first board has dropped: the settlement sound
									// and photo play while a white flash fades in over 0.3 s, then
									// the frame appears and the flash fades out. The done button
									// rises 0.5 s after that and becomes touchable when it stops.
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
										@Override
										public void run() {
											frame.setVisible(true);
											// Pausing here stops the game stage from acting, so no
											// further checks or prop animations run while the
											// overlay finishes.
											gameIsPause = true;
											flashSpine.showFlash();
										}
									}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											// Converts a 64-pixel, density-scaled margin into
											// 800-high virtual units; with density 2 on a
											// 1600-pixel-high screen, y = 20 + 64 × 2 × 800 / 1600
											// = 84.
											done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
											done.addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													done.setTouchable(Touchable.enabled);
													if (!Data.getInstance().isAdFree()) {
														Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
														if (Data.getInstance().getInterrupt() >= 2) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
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
					// Completion is saved as soon as the win is detected, before the animation
					// plays. cancelTouchFocus ends any drag in progress, and isUsingProp keeps new
					// props from being picked up.
					Data.getInstance().getPrefs().putBoolean("pass31", true);
					Data.getInstance().getPrefs().flush();
					stage.cancelTouchFocus();
					isUsingProp = true;

					if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_31", false)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("level2", "level2_31");
						FlurryAgent.logEvent("level", map);
						Data.getInstance().getFlurryPrefs().putBoolean("level2_31", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("relevel2", "relevel2_31");
					FlurryAgent.logEvent("relevel", map);
				}
			}
		}
	}

	/**
	 * Sets the flag that switches the face to the white-eyed expressions, and fades the eye cover
	 * out over 1 s; the garlic calls this on every drag event over the mouth.
	 */
	void changeEyes() {
		eyesCover.setVisible(true);
		eyesIsWhite = true;
		eyesCover.addAction(Actions.sequence(Actions.fadeOut(1, Interpolation.pow4In)));
	}

	/**
	 * Leaves the level the same way as the done button: unloads this level's atlases and switches
	 * to the screen chosen by mainGame.pTypeIsLow.
	 */
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass31atlas_low.atlas");
			assets.manager.unload("data/bg4atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass31atlas.atlas");
			assets.manager.unload("data/bg4atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}
	
	/**
	 * Same energy check as the pause panel's replay button: either restarts this level or shows
	 * the no-energy prompt.
	 */
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level31Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	/**
	 * Ends any drag and blocks further prop pickups when the level is failed, then logs the
	 * failure analytics event with this level's label.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_07");
		FlurryAgent.logEvent("failed", map);
	}
}
