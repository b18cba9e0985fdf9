/*
 * Runs one timed dental level on two libGDX stages: stage holds the patient, dirt, pustules,
 * teeth, four grooves and two sliding prop pages, while ui_stage holds the pause panel, finish
 * effects and timing widgets. show() loads the level atlases, calls init() to reset the run flags,
 * builds every actor and listener, then GameStart() slides the boards in and starts the clock.
 * Each unpaused frame render() picks the face from state and fear_value, runs checkCollision() and
 * cueBoardUpdate() to turn prop contact into progress and ticks, and gameOver() ends the level
 * once every task is done. Drag listeners and the per-frame checks share touchX/touchY, state and
 * isUsingProp, and removeDisease() finishes the earliest unfinished task with a flash.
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
import com.ixvelor.thedentist.props.DiamondPliers;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.LaserKnife;
import com.ixvelor.thedentist.props.SprayGun;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Groove;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level29Screen extends TimingScreen {

	/**
	 * World stage of 480 by 800 units holding the patient and all props; show() builds a new one
	 * each time and hide() clears it.
	 */
	GameStage stage;

	NewButton pauseButton;
	NewButton quitButton;
	NewButton replayButton;
	NewButton continueButton;
	/**
	 * Finish button; it waits below the screen at y -100 and stays untouchable until the closing
	 * sequence in gameOver() slides it up and enables it, and the back key only leaves a finished
	 * level once it or the failed-back button is touchable.
	 */
	NewButton done;

	Group pauseGroup;
	Image pauseTitle;
	Image pauseBoard;
	Image pause_black_cover;

	Image frame;

	Image flashCover;
	FlashSpine flashSpine;

	/** group */
	Group propsBoard;
	/**
	 * Second prop page (drill, diamond pliers, spray gun), placed one screen width to the right at
	 * x 480; it always slides together with propsBoard, which holds the vacuum, tissue box,
	 * syringe, tweezers and laser knife.
	 */
	Group propsBoard2;
	Group cueGroup;

	Image cue_board;
	/**
	 * Six-slot checklist on the cue board, one slot per task in index order: odors, oilstains,
	 * pustules, drilled grooves, placed diamonds, golden teeth; a slot shows its question mark
	 * until cueBoardUpdate() swaps in its image and tick.
	 */
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;

	Image board;
	Image board2;
	NewButton left_board;
	NewButton right_board;

	PhotoSpine photoSpine;
	ShowGreat great;

	Image background;
	Image thepoor;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	Image glasses;
	/**
	 * Plain tooth images drawn over teeth; when a tooth turns golden its cover fades to alpha 0
	 * and hides, and an alpha of exactly 1 marks a cover the spray gun has not reached yet.
	 */
	Image[][] coverTeeth;
	/**
	 * Index [0] is the upper row and [1] the lower; slots 0-3 use the four "toothup" regions and
	 * slot 7-i is the mirrored copy of slot i, so teeth[0][6] shows region 1 flipped sideways.
	 */
	CollisionImage[][] teeth;
	/**
	 * Golden versions of the same regions, flipped the same way as the tooth at the same index,
	 * swapped into teeth when that tooth turns golden.
	 */
	TextureRegionDrawable[][] drawable;
	Image oilstain1;
	/**
	 * Hit area tested against the tissue; it is taken once from the image bounds at build time, so
	 * it stays where the stain was placed.
	 */
	Rectangle oilstain1Rectangle;
	Image oilstain2;
	Rectangle oilstain2Rectangle;
	Image oilstain3;
	Rectangle oilstain3Rectangle;
	CollisionImage pustule1;
	CollisionImage pustule2;
	Odor odor1;
	Odor odor2;
	Odor odor3;
	Groove groove1;
	Groove groove2;
	Groove groove3;
	Groove groove4;

	TissueBox tissueBox;
	VacuumCleaner vacuumCleaner;
	Syringe syringe;
	/**
	 * Kept as a field so checkCollision() can drop its touch focus when the syringe locks onto a
	 * pustule and add it back once the pustule has been drained.
	 */
	InputListener syringeListener;
	Tweezers tweezers;
	InputListener tweezersListener;
	SprayGun sprayGun;
	DianZuan dianZuan;
	DiamondPliers diamondPliers;
	LaserKnife laserKnife;

	/**
	 * Used as propsNum + 1 = 6 slots across the board: a prop placed at 960 / 6 sits near x 160,
	 * 1440 / 6 at 240, 1920 / 6 at 320, 2400 / 6 at 400 and 480 / 6 at 80, each then shifted by
	 * half its own width.
	 */
	int propsNum = 5;

	/**
	 * Written by prop listeners (mostly 0.5 s after a grab) and by collision checks, and read
	 * every frame by chooseExpression(); releasing the drill, pliers, spray gun or syringe sets it
	 * back to 0.
	 */
	int state = 0;
	// introduce the state: 0 wait, 1 scared, 2 pustule, 3 angry , 4 smile, 5 golden
	float fear_value = 1;

	/**
	 * Grab point in the prop's own coordinates, shared by every drag listener since one prop is
	 * dragged at a time; each drag moves the prop by the pointer's offset from this point, keeping
	 * the grabbed spot under the finger.
	 */
	float touchX;
	float touchY;

	/**
	 * Horizontal rubbing totals for the three stains; each pan adds |deltaX| capped at the stain
	 * width, and a stain fades once its total passes three widths.
	 */
	float panDistance1 = 0;
	float panDistance2 = 0;
	float panDistance3 = 0;
	boolean oilstainIsCleaning = true;// 控制我速度太快导致的问题

	/**
	 * True while an odor is flying into the vacuum, so only one odor is swallowed at a time.
	 */
	boolean isSunking = false;
	/**
	 * True while the syringe is free; false from the moment it locks onto a pustule until its
	 * return trip finishes.
	 */
	boolean isIn = true;
	/**
	 * True between the lock-on and the first downward fling, so one fling drains exactly one
	 * pustule.
	 */
	boolean isInhale = false;

	boolean badToothUp_4IsHealed;
	boolean badToothUp_5IsHealed;
	boolean badToothDown_2IsHealed;
	/**
	 * One-time guards so each of these two tools adds to fear_value only once per run.
	 */
	boolean isUseDiamondPilers = false;
	boolean isUseSprayGun = false;
	/**
	 * While true, render() skips the face, collision, cue and finish checks, stage.act() and the
	 * countdown, but still draws, so the scene stays frozen behind the pause panel or finish
	 * frame.
	 */
	boolean gameIsPause;
	/**
	 * Seconds the cue board has been open; cueBoardUpdate() slides it away at 6 and a manual open
	 * resets it to 0.
	 */
	float cueShowTime;

	/**
	 * Reuses FlashEffectManager actors for removeDisease() flashes; each one is handed back after
	 * its job has run.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Per-tooth golden flags with the same indexing as teeth; gameOver() and the last cue tick
	 * need all sixteen true.
	 */
	boolean[][] teethisGolden;

	public Level29Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-run flag and counter so a replay through show() starts clean; it runs
	 * before any actor exists, so it only touches plain fields, and the ExpressionManager is
	 * rebuilt from the atlas show() has just loaded.
	 */
	void init() {
		this.expressionManager = new ExpressionManager(assets.pass29atlas, 5);

		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1;
		isUsingProp = false;
		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
			}
		}
		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_2IsHealed = false;

		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		oilstainIsCleaning = true;
		isSunking = false;
		isIn = true;
		isInhale = false;
		isUseDiamondPilers = false;
		isUseSprayGun = false;
		cueShowTime = 0;

		// A new pool for each run; newObject() is only called when the pool has no freed instance
		// to hand out.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Order matters: the face and collision checks run before stage.act(), so state changes and
	 * queued actions take effect in the same frame, and ui_stage draws after stage so the pause
	 * panel, flash and frame sit on top.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			chooseExpression();

			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);

				// Checked every running frame; its !gameIsFinish guard makes the finish sequence
				// start only once.
				gameOver();
			}

			stage.act();
			// Called only while unpaused, so the pause panel also stops the clock.
			countDown(delta);
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// Set by the back-key handler; the level is left after this frame has drawn. Low-quality
		// devices release the low atlases and go through the loading screen with state 49, others
		// release the full atlases and return straight to the selection screen.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass29atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");

				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass29atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");

				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Loads this level's two atlases synchronously: each while loop spins update() until the asset
	 * manager finishes, blocking the frame. pTypeIsLow picks the _low files, and every exit path
	 * unloads the same pair, so load and unload names must stay matched.
	 */
	@Override
	public void show() {
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass29atlas_low.atlas")) {
				assets.manager.load("data/pass29atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
					// Do nothing
				}
				assets.pass29atlas = assets.manager.get("data/pass29atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg2atlas_low.atlas")) {
				assets.manager.load("data/bg2atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
					// Do nothing
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass29atlas.atlas")) {
				assets.manager.load("data/pass29atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
					// Do nothing
				}
				assets.pass29atlas = assets.manager.get("data/pass29atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg2atlas.atlas")) {
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
					// Do nothing
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas", TextureAtlas.class);
			}
		}

		// Must run before the actors are built, because the listeners created below read the flags
		// it resets.
		init();

		// Virtual size 800 * 3 / 5f = 480 by 800; many x positions below are written in that same
		// form, e.g. 520 * 3 / 5f = 312.
		stage = new GameStage(800 * 3 / 5f, 800, false, batch);
		// Back key steps down one layer per press: the platform's full-screen panel, then an open
		// prompt, then the store, then pausing a running game (a press while already paused quits
		// and logs a level3 event once), and after the finish it leaves only when done or the
		// failed-back button is enabled.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions
								.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f),
										Actions.moveTo(480 / 2f, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							// The flag in the analytics prefs makes this event fire at most once
							// per install; it is flushed right away so it persists.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_29", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_29");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_29", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					} else if (gameIsFinish) {
						// Both buttons become touchable only at the end of their own closing
						// animations, so the back key cannot leave mid-sequence.
						if (done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled) {
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		// Same 480 by 800 size as the world stage; ui_stage is passed to the multiplexer first,
		// ahead of the world stage.
		ui_stage = new Stage(800 * 3 / 5f, 800, false, batch);

		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);

		/** init teethisGolden */
		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
			}
		}

		/** background */
		background = new Image(assets.bg2atlas.findRegion("background"));
		stage.addActor(background);

		thepoor = new Image(assets.pass29atlas.findRegion("thepoor"));
		thepoor.setPosition(29, 0);
		stage.addActor(thepoor);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		glasses = new Image(assets.pass29atlas.findRegion("pass17glasses"));
		glasses.setPosition(68, 525);
		stage.addActor(glasses);

		/** 脓包 */
		pustule1 = new CollisionImage(assets.pass29atlas.findRegion("pustule_middle"));
		// Origin sits 3 units off centre; the drain shrinks the pustule around it, and
		// checkCollision() subtracts the same 3 when snapping the syringe. pustule2 below uses 1
		// in both places.
		pustule1.setPosition(520 * 3 / 5f, 365);
		pustule1.setOrigin(pustule1.getWidth() / 2 - 3, pustule1.getHeight() / 2 - 3);
		stage.addActor(pustule1);

		pustule2 = new CollisionImage(assets.pass29atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth() / 2 - 1, pustule2.getHeight() / 2 - 1);
		stage.addActor(pustule2);

		/** 臭臭 */
		odor1 = new Odor(assets.pass29atlas, 1);
		odor1.setPosition(240 * 3 / 5f, 330);
		odor1.setScale(0.9f);
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2),
				Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions
				.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass29atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1),
				Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions
				.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass29atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions
				.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		/** teeth */
		teeth = new CollisionImage[2][8];
		coverTeeth = new Image[2][8];
		drawable = new TextureRegionDrawable[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(assets.pass29atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			coverTeeth[0][i] = new CollisionImage(assets.pass29atlas.findRegion("toothup", i));
			coverTeeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(coverTeeth[0][i]);

			/** 翻转，得到另四个 */
			TextureRegion region = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			region.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(region);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			coverTeeth[0][7 - i] = new Image(region);
			coverTeeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(coverTeeth[0][7 - i]);

			region = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			region.flip(false, true);
			teeth[1][i] = new CollisionImage(region);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			coverTeeth[1][i] = new Image(region);
			coverTeeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(coverTeeth[1][i]);

			TextureRegion region2 = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			region2.flip(true, true);
			teeth[1][7 - i] = new CollisionImage(region2);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);

			coverTeeth[1][7 - i] = new Image(region2);
			coverTeeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(coverTeeth[1][7 - i]);

			// Golden drawables are flipped exactly like the tooth at the same index, so the swap
			// keeps the tooth's orientation.
			drawable[0][i] = new TextureRegionDrawable(assets.pass29atlas.findRegion("goldentoothup", i));
			TextureRegion region4 = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			region4.flip(true, false);
			drawable[0][7 - i] = new TextureRegionDrawable(region4);
			TextureRegion region5 = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			region5.flip(false, true);
			drawable[1][i] = new TextureRegionDrawable(region5);
			TextureRegion region6 = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			region6.flip(true, true);
			drawable[1][7 - i] = new TextureRegionDrawable(region6);
		}

		// The four grooves sit on the two middle upper teeth (indices 3 and 4) and the two middle
		// lower ones, offset about 22-23 units right and 26-30 up from each tooth's corner.
		groove1 = new Groove(assets.pass29atlas);
		groove1.setPosition(assets.teethPosition[0][3].x + 23, assets.teethPosition[0][3].y + 30);
		stage.addActor(groove1);

		groove2 = new Groove(assets.pass29atlas);
		groove2.setPosition(assets.teethPosition[0][4].x + 22, assets.teethPosition[0][4].y + 30);
		stage.addActor(groove2);

		groove3 = new Groove(assets.pass29atlas);
		groove3.setPosition(assets.teethPosition[1][3].x + 23, assets.teethPosition[1][3].y + 26);
		stage.addActor(groove3);

		groove4 = new Groove(assets.pass29atlas);
		groove4.setPosition(assets.teethPosition[1][4].x + 22, assets.teethPosition[1][4].y + 26);
		stage.addActor(groove4);

		/** dirty */
		oilstain1 = new Image(assets.pass29atlas.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 249);
		stage.addActor(oilstain1);
		oilstain1Rectangle = new Rectangle(oilstain1.getX(), oilstain1.getY(), oilstain1.getWidth(),
				oilstain1.getHeight());

		oilstain2 = new Image(assets.pass29atlas.findRegion("oilstain", 1));
		oilstain2.setPosition(475 * 3 / 5f, 194);
		stage.addActor(oilstain2);
		// Hit area is a 50-unit band starting 18 above the image bottom rather than the whole
		// image.
		oilstain2Rectangle = new Rectangle(oilstain2.getX(), oilstain2.getY() + 18, oilstain2.getWidth(), 50);

		oilstain3 = new Image(assets.pass29atlas.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 174);
		stage.addActor(oilstain3);
		// Hit area is a 28-unit band starting 40 above the image bottom.
		oilstain3Rectangle = new Rectangle(oilstain3.getX(), oilstain3.getY() + 40, oilstain3.getWidth(), 28);

		// Creates propsBoard and propsBoard2, which every prop below is added to, so it has to
		// come first.
		initPropsBoard();

		dianZuan = new DianZuan(assets.pass29atlas, assets);
		// Slot 160 minus half the drill width minus 20; the same point goes to setResetPosition so
		// reset() returns the drill to its slot on page two.
		dianZuan.setPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2 - 20, -10);
		dianZuan.setResetPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2 - 20,
				-10);
		// Returning false while another prop is locked in use refuses the grab; returning true
		// keeps this listener receiving the drag and release events.
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					// The page and then the drill are raised so the dragged drill draws above the
					// teeth and dirt.
					propsBoard2.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					dianZuan.setState(DianZuanState.Moving);

					// Delayed jobs: after 0.8 s all four grooves are marked and after 0.5 s state
					// becomes 1; both still fire if the drill is released before then.
					dianZuan.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
						public void run() {
							groove1.mark();
							groove2.mark();
							groove3.mark();
							groove4.mark();
						}
					})));
					dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						public void run() {
							state = 1;
						}
					})));
					// An open cue board (x >= 0) slides out to x -131 so it does not cover the
					// mouth; every prop grab does the same.
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Moves the drill by the pointer's offset from the grab point, e.g. grab at
				// (40,100) and pointer now at (46,97) shifts it by (6,-3); since x and y are local
				// to the moved actor, the next event measures from the new place.
				float dx, dy;
				dx = dianZuan.getX();
				dy = dianZuan.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				dianZuan.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard2.addActor(dianZuan);

		diamondPliers = new DiamondPliers(assets.pass29atlas);
		// Slot 240 minus half the pliers width on page two; the syringe uses the same slot on page
		// one.
		diamondPliers.setPosition(1440 / (propsNum + 1) - diamondPliers.getWidth() / 2, 0);
		diamondPliers.setResetPosition(1440 / (propsNum + 1) - diamondPliers.getWidth() / 2, 0);
		diamondPliers.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard2.toFront();
					diamondPliers.toFront();
					diamondPliers.isMoving();

					diamondPliers.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						public void run() {
							state = 3;
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = diamondPliers.getX();
				dy = diamondPliers.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				// After each move, the first groove whose cover has faded (drilled), whose diamond
				// is not yet set and which contains the plier tip shows its diamond at alpha 0.7
				// as a preview; any other case blanks every unset diamond, so at most one preview
				// shows.
				diamondPliers.setPosition(dx, dy);

				/** 透明状态下 */
				if ((groove1.groove_cover.getColor().a <= 0) && (groove1.diamond.getColor().a != 1)
						&& groove1.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					groove1.diamond.getColor().a = 0.7f;
				} else if ((groove2.groove_cover.getColor().a <= 0) && (groove2.diamond.getColor().a != 1)
						&& groove2.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					groove2.diamond.getColor().a = 0.7f;
				} else if ((groove3.groove_cover.getColor().a <= 0) && (groove3.diamond.getColor().a != 1)
						&& groove3.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					groove3.diamond.getColor().a = 0.7f;
				} else if ((groove4.groove_cover.getColor().a <= 0) && (groove4.diamond.getColor().a != 1)
						&& groove4.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					groove4.diamond.getColor().a = 0.7f;
				} else {
					// Diamonds already at alpha 1 are skipped, so a placed diamond never vanishes.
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

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// On release inside a drilled groove without a diamond, the diamond is set at full
				// alpha and scale 1, the pliers take their working pose and reset() follows 0.3 s
				// later through an action on thepoor; elsewhere the pliers reset at once. Grooves
				// are tested 1 to 4 and the first match wins.
				state = 0;
				if ((groove1.groove_cover.getColor().a <= 0) && (groove1.diamond.getColor().a != 1)
						&& groove1.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if (!isUseDiamondPilers) {
						// First placement only: fear_value goes from 1 to 3, or from 3 to 5 if the
						// spray gun was used first.
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove1.diamond.setScale(1);
					groove1.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
						public void run() {
							diamondPliers.reset();
						}
					})));
				} else if ((groove2.groove_cover.getColor().a <= 0) && (groove2.diamond.getColor().a != 1)
						&& groove2.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if (!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove2.diamond.setScale(1);
					groove2.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
						public void run() {
							diamondPliers.reset();
						}
					})));
				} else if ((groove3.groove_cover.getColor().a <= 0) && (groove3.diamond.getColor().a != 1)
						&& groove3.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if (!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove3.diamond.setScale(1);
					groove3.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
						public void run() {
							diamondPliers.reset();
						}
					})));
				} else if ((groove4.groove_cover.getColor().a <= 0) && (groove4.diamond.getColor().a != 1)
						&& groove4.getRectangle(0, 0).contains(diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if (!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove4.diamond.setScale(1);
					groove4.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
						public void run() {
							diamondPliers.reset();
						}
					})));
				} else {
					diamondPliers.reset();
				}
			}
		});
		propsBoard2.addActor(diamondPliers);

		sprayGun = new SprayGun(assets.pass29atlas, assets);
		// Slot 320 minus half the gun width plus 20, with y -20; the laser knife shares this slot
		// on page one.
		sprayGun.setPosition(1920 / (propsNum + 1) - sprayGun.getWidth() / 2 + 20, -20);
		sprayGun.setResetPosition(1920 / (propsNum + 1) - sprayGun.getWidth() / 2 + 20, -20);
		sprayGun.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard2.toFront();
					sprayGun.isTouched = true;
					sprayGun.toFront();
					sprayGun.isMoving();

					sprayGun.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						public void run() {
							state = 3;
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = sprayGun.getX();
				dy = sprayGun.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				sprayGun.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The gun's effect is applied only through checkCollision() while isTouched is
				// true, so clearing it here stops gilding.
				state = 0;
				sprayGun.isTouched = false;
				sprayGun.reset();
			}
		});
		propsBoard2.addActor(sprayGun);

		tissueBox = new TissueBox(assets.pass29atlas);
		// Slot 400 minus half the box width, 10 up, on page one.
		tissueBox.setPosition(2400 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.setResetPosition(2400 / (propsNum + 1) - tissueBox.getWidth() / 2, 10);
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					// Jumps the box so the tissue's centre lands on the touch point: box corner
					// plus the local touch position minus half the tissue size.
					tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2, tissueBox.box
							.getY()
							+ y - tissueBox.tissue.getHeight() / 2);
					tissueBox.tissue.setVisible(true);

					propsBoard.toFront();
					tissueBox.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Moves by the pointer's offset from the tissue centre through an instant moveBy
				// action, applied on the next stage.act(), so the tissue keeps following the
				// finger.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2, y
						- tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Slides to (480,154) in 0.2 s; Actions.after waits for that move to end before
				// reset() puts the box back in its slot.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Only horizontal motion counts, and only while the tissue overlaps a stain's band and the
		// stain is still opaque. Example: stain width 80, pans of deltaX 30, -50 and 120 add 30,
		// 50 and 80 (capped) for 160; once the total passes 240 the 0.5 s fade starts.
		tissueBox.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (oilstain1Rectangle.overlaps(tissueBox.getRectangle()) && oilstain1.getColor().a > 0
						&& oilstainIsCleaning) {
					if (Math.abs(deltaX) >= oilstain1.getWidth()) {
						panDistance1 += oilstain1.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					if (panDistance1 > 3 * oilstain1.getWidth()) {
						// While any stain fades the shared flag is false, which stops counting for
						// all three stains until that fade's end restores it.
						oilstainIsCleaning = false;
						oilstain1.addAction(Actions.alpha(0, 0.5f));
						oilstain1.addAction(Actions.after(Actions.run(new Runnable() {
							public void run() {
								oilstain1.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				if (oilstain2Rectangle.overlaps(tissueBox.getRectangle()) && oilstain2.getColor().a > 0
						&& oilstainIsCleaning) {
					if (Math.abs(deltaX) >= oilstain2.getWidth()) {
						panDistance2 += oilstain2.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > 3 * oilstain2.getWidth()) {
						oilstainIsCleaning = false;
						oilstain2.addAction(Actions.alpha(0, 0.5f));
						oilstain2.addAction(Actions.after(Actions.run(new Runnable() {
							public void run() {
								oilstain2.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				if (oilstain3Rectangle.overlaps(tissueBox.getRectangle()) && oilstain3.getColor().a > 0
						&& oilstainIsCleaning) {
					if (Math.abs(deltaX) >= oilstain3.getWidth()) {
						panDistance3 += oilstain3.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > 3 * oilstain3.getWidth()) {
						oilstainIsCleaning = false;
						oilstain3.addAction(Actions.alpha(0, 0.5f));
						oilstain3.addAction(Actions.after(Actions.run(new Runnable() {
							public void run() {
								oilstain3.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard.addActor(tissueBox);

		vacuumCleaner = new VacuumCleaner(assets.pass29atlas);
		// Slot 480 / 6 = 80 minus half the vacuum width minus 20, so the vacuum sits leftmost on
		// page one.
		vacuumCleaner.setPosition(800 * 3 / 5f / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.setResetPosition(800 * 3 / 5f / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					vacuumCleaner.isTouched = true;
					vacuumCleaner.toFront();

					// Plays the opening sound, then after 1 s stops it and starts the loop that
					// touchUp stops.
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

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = vacuumCleaner.getX();
				dy = vacuumCleaner.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				vacuumCleaner.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		syringe = new Syringe(assets.pass29atlas);
		// Same slot as the diamond pliers, but on page one.
		syringe.setPosition(1440 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(1440 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();

					syringe.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						public void run() {
							// Shows the scared face 0.5 s after the grab; touchUp sets state back
							// to 0.
							state = 1;
						}
					})));
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = syringe.getX();
				dy = syringe.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				syringe.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		tweezers = new Tweezers(assets.pass29atlas, assets);
		// Slot 160 minus half the width, the same slot as the drill on page two.
		tweezers.setPosition(960 / (propsNum + 1) - tweezers.getWidth() / 2, -10);
		tweezers.setResetPosition(960 / (propsNum + 1) - tweezers.getWidth() / 2, -10);
		tweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					tweezers.isTouched = true;
					tweezers.toFront();
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = tweezers.getX();
				dy = tweezers.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				tweezers.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);

		laserKnife = new LaserKnife(assets.pass29atlas, assets);
		laserKnife.setPosition(1920 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		laserKnife.setResetPosition(1920 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		laserKnife.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					laserKnife.toFront();
					// setWork(true) on grab; touchUp only calls reset(), with no separate flag
					// cleared here.
					laserKnife.setWork(true);
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}

					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dx, dy;
				dx = laserKnife.getX();
				dy = laserKnife.getY();
				if (x != touchX) {
					dx += (x - touchX);
				}
				if (y != touchY) {
					dy += (y - touchY);
				}
				laserKnife.setPosition(dx, dy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				laserKnife.reset();
			}
		});
		propsBoard.addActor(laserKnife);

		/** cue */
		cueGroup = new Group();
		// Click toggles the board: when hidden (x <= -50) it slides in to x 0 and restarts the 6 s
		// timer, otherwise it slides to -131; clicks are ignored while a slide or wobble is still
		// running.
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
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
		// Starts fully off-screen at minus its own width; GameStart() slides it to 0. The origin
		// at the board centre makes the tick wobble rotate around the middle.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart from the top: i = 3 gives column 1 at x 103
			// and row 1 at y height - 100.
			cue_checkbox[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}

		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		cue_mark = new Image[6];
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass29atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass29atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass29atlas.findRegion("cue_syringe"));
		cue_image[3] = new Image(assets.pass29atlas.findRegion("cue_dianzuan"));
		cue_image[4] = new Image(assets.pass29atlas.findRegion("cue_diamondpliers"));
		cue_image[5] = new Image(assets.pass29atlas.findRegion("cue_spraygun"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// Marks and images sit 35 units left of and 5 below their checkbox, so an image
			// replaces its question mark in place once the task is done.
			cue_mark[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		/** 显示great */
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// Hands the timing base this level's budget of 55, then builds its timing and clear
		// widgets before GameStart() moves them in.
		initTotalTime(55);
		initTiming();
		initClear();

		/** 暂停 */
		Button.ButtonStyle ButtonStyle = new Button.ButtonStyle();
		ButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(ButtonStyle);
		// Starts off-screen at x -90; GameStart() slides it to 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored after the finish; otherwise it shows the panel and cover and sets
				// gameIsPause, and posts handler message 5 unless the player is ad-free.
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
		// The empty listener makes ui_stage treat touches on the cover as handled, so the cover
		// absorbs taps around the pause panel.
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

		// Borders of 20 around a 400 by 160 middle give a 440 by 200 panel; at (20,325) it spans x
		// 20 to 460 of the 480-wide screen.
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		ninePatch.setMiddleWidth(400);
		pauseBoard = new Image(ninePatch);// pause Board
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally and placed so half the title rises above the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle ButtonStyle2 = new Button.ButtonStyle();
		ButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(ButtonStyle2);
		quitButton.setPosition(30, 40);
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// 退出暂停界面
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass29atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");

					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass29atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");

					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_29", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_29");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_29", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle ButtonStyle3 = new Button.ButtonStyle();
		ButtonStyle3.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(ButtonStyle3);
		replayButton.setPosition(pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 40);
		replayButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// 再次开始游戏
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level29Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		Button.ButtonStyle ButtonStyle4 = new Button.ButtonStyle();
		ButtonStyle4.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(ButtonStyle4);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Posts handler message 6, hides the panel and cover, and clears gameIsPause so
				// render() resumes acting and counting.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// Frame and white cover stay hidden until the finish sequence in gameOver() shows them.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0.0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Centred at x 240 minus half its width, parked below the screen at y -100.
		done.setPosition(800 * 3 / 5f / 2 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				// 退出选关界面
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass29atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");

					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass29atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");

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

		// super.show() runs only after all actors exist, then GameStart() begins the intro slides;
		// the level1 event is logged once per install and relevel1 on every entry.
		super.show();
		GameStart();

		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_29", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_29");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_29", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_29");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Clears the world stage's actors; show() creates both stages anew on the next entry.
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

	/**
	 * The null check covers dispose() arriving before any show() has built the stage.
	 */
	@Override
	public void dispose() {
		super.dispose();

		if (stage != null)
			stage.dispose();
	}

	/**
	 * The clock starts only when the pause button finishes its 0.5 s slide from -90 to 10, because
	 * Actions.after waits for that move; the cue board and first prop page (y -250 to 0) slide in
	 * alongside it.
	 */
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
	 * Builds two side-by-side prop pages: propsBoard at x 0 and propsBoard2 at x 480. Each page
	 * turn moves both by 500, then back 30 and forward 10, a net 480 over 1.2 s, so one page is on
	 * screen at a time; the flip buttons and horizontal flings both turn pages.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// Set by fling and used by touchUp: a page turn needs a fast, mostly horizontal fling
			// (|vx| >= 500, |vy| <= 250) and a release at or below y 154 of the board, and the
			// flag is cleared after every release.
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp
						&& propsBoard.getActions().size == 0 && velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// -500 + 30 - 10 = -480, taking propsBoard from 0 to -480 while propsBoard2
					// goes from 480 to 0; left_board appears only after the slide ends.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,
									Interpolation.pow2), Actions.run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,
									Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(800 * 3 / 5f, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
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
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,
									Interpolation.pow2), Actions.run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,
									Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);

		board = new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 left on page one, while board2 sits at the page origin.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);

		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// Flip button on page two at its left edge, hidden until page two is on screen.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,
									Interpolation.pow2), Actions.run(new Runnable() {
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f,
									Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion region = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		right_board = new NewButton(right_boardStyle);
		// Flip button on page one at the right edge (480 minus its width), with the flipped arrow.
		right_board.setPosition(800 * 3 / 5f - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,
									Interpolation.pow2), Actions.run(new Runnable() {
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f,
									Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Runs every frame while the game is running and unpaused, turning prop positions into
	 * progress: the vacuum swallows odors, the syringe drains pustules, the drill opens grooves
	 * and the spray gun gilds teeth. Each section is an else-if chain, so per frame at most one
	 * odor, one pustule and one groove react, earliest first.
	 */
	public void checkCollision() {
		// Swallow animation: the odor's drift loops are cleared, it moves over 0.3 s to 25 units
		// into and 20 below the top of the vacuum while shrinking to 0, and Actions.after waits
		// for both before hiding it and clearing isSunking.
		if (vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {

			if (!isSunking && odor1.isVisible()) {
				isSunking = true;

				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor1.clearActions();
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight()
						/ 2, 0.3f));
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
				odor2.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor2.getWidth() / 2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight()
						/ 2, 0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable() {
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
				odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth() / 2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight()
						/ 2, 0.3f));
				odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor3.addAction(Actions.after(Actions.run(new Runnable() {
					public void run() {
						odor3.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}

		/** pickup the pustule */
		if (syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())) {

			// Lock-on: isUsingProp blocks every other prop's grab, the syringe snaps to the
			// pustule centre minus (35, 220), and the drag listener loses touch focus so further
			// dragging does nothing.
			if (isIn && pustule1.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule1.getX() + pustule1.getWidth() / 2 - 32 - 3, pustule1.getY() + pustule1.getHeight() / 2 - 217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0); // 去掉之前的监听器
				AudioManager.getInstance().play(assets.sound_syringe);
				// clear() drops the syringe's current listeners and actions, so the gesture
				// listener added next is what reacts to the swipe.
				syringe.clear();
				isIn = false;
				isInhale = true;
				state = 2; // 注射

				// Only a downward fling (velocityY < 0 in y-up stage units) while isInhale is true
				// drains: the pustule shrinks to 0 over 1 s and hides, and after 1.2 s the syringe
				// travels to (480,170) in 0.5 s, then gets its drag listener back and frees the
				// other props.
				syringe.addListener(new ActorGestureListener() {
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {
								public void run() {
									pustule1.setVisible(false);
								}
							})));
							syringe.addAction(Actions.sequence(Actions.delay(1.2f),
									Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										public void run() {
											isUsingProp = false;
											// Removes this one-shot gesture listener before
											// syringeListener is added back, so the next pustule
											// gets a fresh one.
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
											state = 0;
										}
									})));
							// Cleared at once, so a second fling during the drain does nothing.
							isInhale = false;
						}
					}
				});
			}
		} else if (syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint())) { // pustule2

			if (isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth() / 2 - 32 - 1, pustule2.getY() + pustule2.getHeight() / 2 - 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				state = 2; // 注射

				syringe.addListener(new ActorGestureListener() {
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {
								public void run() {
									pustule2.setVisible(false);
								}
							})));
							syringe.addAction(Actions.sequence(Actions.delay(1.2f),
									Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
										public void run() {
											isUsingProp = false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
											state = 0;
										}
									})));
							isInhale = false;
						}
					}
				});
			}
		}

		/** 钻眼 */
		if (dianZuan.isTouched && groove1.getRectangle(0, 0).contains(dianZuan.getZuantouPoint())) {

			groove1.perforating();
			if (groove1.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched && groove2.getRectangle(0, 0).contains(dianZuan.getZuantouPoint())) {

			groove2.perforating();
			if (groove2.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched && groove3.getRectangle(0, 0).contains(dianZuan.getZuantouPoint())) {

			groove3.perforating();
			if (groove3.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched && groove4.getRectangle(0, 0).contains(dianZuan.getZuantouPoint())) {

			groove4.perforating();
			if (groove4.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else {
			if (dianZuan.getState() == DianZuanState.Working) {
				dianZuan.setState(DianZuanState.Moving);
			}
		}
		// 喷砂枪
		if (sprayGun.isTouched) {
			collisionOfSprayGun();
		}
	}

	/**
	 * Tests the sixteen teeth in order, upper 0-7 then lower 0-7, and acts on the first tooth
	 * containing the gun point: its drawable turns gold, its flag is set and its cover fades over
	 * 0.5 s then hides. Most teeth match only while their cover alpha is exactly 1, so each is
	 * handled once. Every hit sets state 5.
	 */
	void collisionOfSprayGun() {
		if ((coverTeeth[0][0].getColor().a == 1)
				&& teeth[0][0].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][0].setDrawable(drawable[0][0]);
			teethisGolden[0][0] = true;

			coverTeeth[0][0].setVisible(true);
			coverTeeth[0][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][0].setVisible(false);
				}
			})));
		} else if ((coverTeeth[0][1].getColor().a == 1)
				&& teeth[0][1].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][1].setDrawable(drawable[0][1]);
			teethisGolden[0][1] = true;

			coverTeeth[0][1].setVisible(true);
			coverTeeth[0][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][1].setVisible(false);
				}
			})));
		} else if ((coverTeeth[0][2].getColor().a == 1)
				&& teeth[0][2].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][2].setDrawable(drawable[0][2]);
			teethisGolden[0][2] = true;

			coverTeeth[0][2].setVisible(true);
			coverTeeth[0][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][2].setVisible(false);
				}
			})));
		} else if (teeth[0][3].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[0][3].getColor().a == 1) {
				if (groove1.groove_cover.getColor().a == 1) {
					coverTeeth[0][3].toFront();
				}
				coverTeeth[0][3].setVisible(true);
				coverTeeth[0][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
					public void run() {
						coverTeeth[0][3].setVisible(false);
					}
				})));
			}
			teeth[0][3].setDrawable(drawable[0][3]);
			teethisGolden[0][3] = true;
			groove1.golden();
		} else if (teeth[0][4].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[0][4].getColor().a == 1) {
				if (groove2.groove_cover.getColor().a == 1) {
					coverTeeth[0][4].toFront();
				}
				coverTeeth[0][4].setVisible(true);
				coverTeeth[0][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
					public void run() {
						coverTeeth[0][4].setVisible(false);
					}
				})));
			}
			teeth[0][4].setDrawable(drawable[0][4]);
			teethisGolden[0][4] = true;
			groove2.golden();
		} else if ((coverTeeth[0][5].getColor().a == 1)
				&& teeth[0][5].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][5].setDrawable(drawable[0][5]);
			teethisGolden[0][5] = true;

			coverTeeth[0][5].setVisible(true);
			coverTeeth[0][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][5].setVisible(false);
				}
			})));
		} else if ((coverTeeth[0][6].getColor().a == 1)
				&& teeth[0][6].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][6].setDrawable(drawable[0][6]);
			teethisGolden[0][6] = true;

			coverTeeth[0][6].setVisible(true);
			coverTeeth[0][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][6].setVisible(false);
				}
			})));
		} else if ((coverTeeth[0][7].getColor().a == 1)
				&& teeth[0][7].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][7].setDrawable(drawable[0][7]);
			teethisGolden[0][7] = true;

			coverTeeth[0][7].setVisible(true);
			coverTeeth[0][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[0][7].setVisible(false);
				}
			})));
		} else if ((coverTeeth[1][0].getColor().a == 1)
				&& teeth[1][0].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][0].setDrawable(drawable[1][0]);
			teethisGolden[1][0] = true;

			coverTeeth[1][0].setVisible(true);
			coverTeeth[1][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][0].setVisible(false);
				}
			})));
		} else if ((coverTeeth[1][1].getColor().a == 1)
				&& teeth[1][1].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][1].setDrawable(drawable[1][1]);
			teethisGolden[1][1] = true;

			coverTeeth[1][1].setVisible(true);
			coverTeeth[1][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][1].setVisible(false);
				}
			})));
		} else if ((coverTeeth[1][2].getColor().a == 1)
				&& teeth[1][2].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][2].setDrawable(drawable[1][2]);
			teethisGolden[1][2] = true;

			coverTeeth[1][2].setVisible(true);
			coverTeeth[1][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][2].setVisible(false);
				}
			})));
		} else if (teeth[1][3].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[1][3].getColor().a == 1) {
				if (groove3.groove_cover.getColor().a == 1) {
					coverTeeth[1][3].toFront();
				}
				coverTeeth[1][3].setVisible(true);
				coverTeeth[1][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
					public void run() {
						coverTeeth[1][3].setVisible(false);
					}
				})));
			}
			teeth[1][3].setDrawable(drawable[1][3]);
			teethisGolden[1][3] = true;
			groove3.golden();
		} else if (teeth[1][4].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[1][4].getColor().a == 1) {
				if (groove4.groove_cover.getColor().a == 1) {
					coverTeeth[1][4].toFront();
				}
				coverTeeth[1][4].setVisible(true);
				coverTeeth[1][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
					public void run() {
						coverTeeth[1][4].setVisible(false);
					}
				})));
			}
			teeth[1][4].setDrawable(drawable[1][4]);
			teethisGolden[1][4] = true;
			groove4.golden();
		} else if ((coverTeeth[1][5].getColor().a == 1)
				&& teeth[1][5].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][5].setDrawable(drawable[1][5]);
			teethisGolden[1][5] = true;

			coverTeeth[1][5].setVisible(true);
			coverTeeth[1][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][5].setVisible(false);
				}
			})));
		} else if ((coverTeeth[1][6].getColor().a == 1)
				&& teeth[1][6].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][6].setDrawable(drawable[1][6]);
			teethisGolden[1][6] = true;

			coverTeeth[1][6].setVisible(true);
			coverTeeth[1][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][6].setVisible(false);
				}
			})));
		} else if ((coverTeeth[1][7].getColor().a == 1)
				&& teeth[1][7].getRectangle().contains(sprayGun.getSprayGunPoint())) {
			if (!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][7].setDrawable(drawable[1][7]);
			teethisGolden[1][7] = true;

			coverTeeth[1][7].setVisible(true);
			coverTeeth[1][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
				public void run() {
					coverTeeth[1][7].setVisible(false);
				}
			})));
		}
	}

	/**
	 * Called every unpaused frame to map state to a face at (132,482). In state 0 fear_value
	 * decides: 1 gives pass5state0_0, 3 (pliers or spray gun used) gives pass5state4 and 5 (both
	 * used) gives pass5state5. Values outside 0-5 leave the face unchanged.
	 */
	public void chooseExpression() {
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
		case 1:
			expressionAct.setExpression(expressionManager.pass5state1, 132, 482);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass5state2, 132, 482);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass5state3, 132, 482);
			break;
		case 4:
			expressionAct.setExpression(expressionManager.pass5state4, 132, 482);
			break;
		case 5:
			expressionAct.setExpression(expressionManager.pass5state5, 132, 482);
			break;
		default:
			break;
		}
	}

	/**
	 * Auto-closes an open cue board after 6 s once no slide is running, then ticks each checklist
	 * slot; the !cue_tick[k].isVisible() part makes every tick, wobble and great fire only once.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		// tick each cue once its task is done
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!pustule1.isVisible() && !pustule2.isVisible() && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Needs each cover at exactly alpha 0, i.e. a groove fully drilled, not just partly faded.
		if (groove1.groove_cover.getColor().a == 0 && groove2.groove_cover.getColor().a == 0
				&& groove3.groove_cover.getColor().a == 0 && groove4.groove_cover.getColor().a == 0
				&& !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (groove1.diamond.getColor().a == 1 && groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1 && groove4.diamond.getColor().a == 1 && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (teethisGolden[0][0] && teethisGolden[0][1] && teethisGolden[0][2] && teethisGolden[0][3] && teethisGolden[0][4]
				&& teethisGolden[0][5] && teethisGolden[0][6] && teethisGolden[0][7] && teethisGolden[1][0]
				&& teethisGolden[1][1] && teethisGolden[1][2] && teethisGolden[1][3] && teethisGolden[1][4]
				&& teethisGolden[1][5] && teethisGolden[1][6] && teethisGolden[1][7] && !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions
					.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		// When all six ticks show, the clear button is disabled, unless clearGroup is already
		// untouchable.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}

	}

	/**
	 * Auto-solves only the earliest unfinished task, in checklist order: odors, stains, pustules,
	 * diamonds, golden teeth. Each unfinished item in that task gets a flash and, 0.2 s later, its
	 * finishing change; later tasks wait for another call. flurryFirstUse(29) runs on every call,
	 * even when nothing is left.
	 */
	@Override
	public void removeDisease() {

		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
			if (!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible()) {
				if (!pustule1.isVisible() && !pustule2.isVisible()) {
					/** dianZuan */
					if (groove1.diamond.getColor().a == 1 && groove2.diamond.getColor().a == 1
							&& groove3.diamond.getColor().a == 1 && groove4.diamond.getColor().a == 1) {
						/** auto */
						if (!teethisGolden[0][0] || !teethisGolden[0][1] || !teethisGolden[0][2]
								|| !teethisGolden[0][3] || !teethisGolden[0][4] || !teethisGolden[0][5]
								|| !teethisGolden[0][6] || !teethisGolden[0][7] || !teethisGolden[1][0]
								|| !teethisGolden[1][1] || !teethisGolden[1][2] || !teethisGolden[1][3]
								|| !teethisGolden[1][4] || !teethisGolden[1][5] || !teethisGolden[1][6]
								|| !teethisGolden[1][7]) {
							// Same end result as the spray gun, but the cover hides at once with
							// no fade; the four grooved teeth also call golden() on their groove.
							if (!teethisGolden[0][0]) {
								RemoveFlash(assets.teethPosition[0][0], new Runnable() {
									public void run() {
										teeth[0][0].setDrawable(drawable[0][0]);
										coverTeeth[0][0].setVisible(false);
										teethisGolden[0][0] = true;
									}
								});
							}
							if (!teethisGolden[0][1]) {
								RemoveFlash(assets.teethPosition[0][1], new Runnable() {
									public void run() {
										teeth[0][1].setDrawable(drawable[0][1]);
										coverTeeth[0][1].setVisible(false);
										teethisGolden[0][1] = true;
									}
								});
							}
							if (!teethisGolden[0][2]) {
								RemoveFlash(assets.teethPosition[0][2], new Runnable() {
									public void run() {
										teeth[0][2].setDrawable(drawable[0][2]);
										coverTeeth[0][2].setVisible(false);
										teethisGolden[0][2] = true;
									}
								});
							}
							if (!teethisGolden[0][3]) {
								RemoveFlash(assets.teethPosition[0][3], new Runnable() {
									public void run() {
										teeth[0][3].setDrawable(drawable[0][3]);
										coverTeeth[0][3].setVisible(false);
										teethisGolden[0][3] = true;
										groove1.golden();
									}
								});
							}
							if (!teethisGolden[0][4]) {
								RemoveFlash(assets.teethPosition[0][4], new Runnable() {
									public void run() {
										teeth[0][4].setDrawable(drawable[0][4]);
										coverTeeth[0][4].setVisible(false);
										teethisGolden[0][4] = true;
										groove2.golden();
									}
								});
							}
							if (!teethisGolden[0][5]) {
								RemoveFlash(assets.teethPosition[0][5], new Runnable() {
									public void run() {
										teeth[0][5].setDrawable(drawable[0][5]);
										coverTeeth[0][5].setVisible(false);
										teethisGolden[0][5] = true;
									}
								});
							}
							if (!teethisGolden[0][6]) {
								RemoveFlash(assets.teethPosition[0][6], new Runnable() {
									public void run() {
										teeth[0][6].setDrawable(drawable[0][6]);
										coverTeeth[0][6].setVisible(false);
										teethisGolden[0][6] = true;
									}
								});
							}
							if (!teethisGolden[0][7]) {
								RemoveFlash(assets.teethPosition[0][7], new Runnable() {
									public void run() {
										teeth[0][7].setDrawable(drawable[0][7]);
										coverTeeth[0][7].setVisible(false);
										teethisGolden[0][7] = true;
									}
								});
							}
							if (!teethisGolden[1][0]) {
								RemoveFlash(assets.teethPosition[1][0], new Runnable() {
									public void run() {
										teeth[1][0].setDrawable(drawable[1][0]);
										coverTeeth[1][0].setVisible(false);
										teethisGolden[1][0] = true;
									}
								});
							}
							if (!teethisGolden[1][1]) {
								RemoveFlash(assets.teethPosition[1][1], new Runnable() {
									public void run() {
										teeth[1][1].setDrawable(drawable[1][1]);
										coverTeeth[1][1].setVisible(false);
										teethisGolden[1][1] = true;
									}
								});
							}
							if (!teethisGolden[1][2]) {
								RemoveFlash(assets.teethPosition[1][2], new Runnable() {
									public void run() {
										teeth[1][2].setDrawable(drawable[1][2]);
										coverTeeth[1][2].setVisible(false);
										teethisGolden[1][2] = true;
									}
								});
							}
							if (!teethisGolden[1][3]) {
								RemoveFlash(assets.teethPosition[1][3], new Runnable() {
									public void run() {
										teeth[1][3].setDrawable(drawable[1][3]);
										coverTeeth[1][3].setVisible(false);
										teethisGolden[1][3] = true;
										groove3.golden();
									}
								});
							}
							if (!teethisGolden[1][4]) {
								RemoveFlash(assets.teethPosition[1][4], new Runnable() {
									public void run() {
										teeth[1][4].setDrawable(drawable[1][4]);
										coverTeeth[1][4].setVisible(false);
										teethisGolden[1][4] = true;
										groove4.golden();
									}
								});
							}
							if (!teethisGolden[1][5]) {
								RemoveFlash(assets.teethPosition[1][5], new Runnable() {
									public void run() {
										teeth[1][5].setDrawable(drawable[1][5]);
										coverTeeth[1][5].setVisible(false);
										teethisGolden[1][5] = true;
									}
								});
							}
							if (!teethisGolden[1][6]) {
								RemoveFlash(assets.teethPosition[1][6], new Runnable() {
									public void run() {
										teeth[1][6].setDrawable(drawable[1][6]);
										coverTeeth[1][6].setVisible(false);
										teethisGolden[1][6] = true;
									}
								});
							}
							if (!teethisGolden[1][7]) {
								RemoveFlash(assets.teethPosition[1][7], new Runnable() {
									public void run() {
										teeth[1][7].setDrawable(drawable[1][7]);
										coverTeeth[1][7].setVisible(false);
										teethisGolden[1][7] = true;
									}
								});
							}
						}
					} else {
						// Forces the drilled-and-filled result directly: cover alpha 0 skips the
						// drilling and the diamond goes to full alpha, so both the groove and
						// diamond ticks can follow.
						if (groove1.diamond.getColor().a != 1) {
							RemoveFlash(groove1.getX() + groove1.getWidth() / 2,
									groove1.getY() + groove1.getHeight() / 2, new Runnable() {
										public void run() {
											groove1.groove_cover.getColor().a = 0;
											groove1.diamond.setScale(1);
											groove1.diamond.getColor().a = 1;
										}
									});
						}
						if (groove2.diamond.getColor().a != 1) {
							RemoveFlash(groove2.getX() + groove2.getWidth() / 2,
									groove2.getY() + groove2.getHeight() / 2, new Runnable() {
										public void run() {
											groove2.groove_cover.getColor().a = 0;
											groove2.diamond.setScale(1);
											groove2.diamond.getColor().a = 1;
										}
									});
						}
						if (groove3.diamond.getColor().a != 1) {
							RemoveFlash(groove3.getX() + groove3.getWidth() / 2,
									groove3.getY() + groove3.getHeight() / 2, new Runnable() {
										public void run() {
											groove3.groove_cover.getColor().a = 0;
											groove3.diamond.setScale(1);
											groove3.diamond.getColor().a = 1;
										}
									});
						}
						if (groove4.diamond.getColor().a != 1) {
							RemoveFlash(groove4.getX() + groove4.getWidth() / 2,
									groove4.getY() + groove4.getHeight() / 2, new Runnable() {
										public void run() {
											groove4.groove_cover.getColor().a = 0;
											groove4.diamond.setScale(1);
											groove4.diamond.getColor().a = 1;
										}
									});
						}
					}
				} else {

					if (pustule1.isVisible()) {
						RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2,
								pustule1.getY() + pustule1.getHeight() / 2, new Runnable() {
									public void run() {
										pustule1.setVisible(false);
									}
								});
					}
					if (pustule2.isVisible()) {
						RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2,
								pustule2.getY() + pustule2.getHeight() / 2, new Runnable() {
									public void run() {
										pustule2.setVisible(false);
									}
								});
					}
				}
			} else {

				if (oilstain1.isVisible()) {
					// Flash point sits 20 in from the stain's right edge and 10 above its middle;
					// oilstain3 uses 30 and 15.
					RemoveFlash(oilstain1.getX() + oilstain1.getWidth() - 20, oilstain1.getY()
							+ oilstain1.getHeight() / 2 + 10, new Runnable() {
						public void run() {
							oilstain1.setVisible(false);
						}
					});
				}
				if (oilstain2.isVisible()) {
					RemoveFlash(oilstain2.getX() + oilstain2.getWidth() - 20, oilstain2.getY()
							+ oilstain2.getHeight() / 2 + 10, new Runnable() {
						public void run() {
							oilstain2.setVisible(false);
						}
					});
				}
				if (oilstain3.isVisible()) {
					RemoveFlash(oilstain3.getX() + oilstain3.getWidth() - 30, oilstain3.getY()
							+ oilstain3.getHeight() / 2 + 15, new Runnable() {
						public void run() {
							oilstain3.setVisible(false);
						}
					});
				}
			}
		} else {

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

		flurryFirstUse(29);
	}

	/**
	 * Takes a flash actor from the pool, adds it to ui_stage and shows it at the point, then after
	 * 0.2 s runs the job and hands the actor back to the pool; the x/y overload below differs only
	 * in how showFlash receives its position.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				Actions.run(new Runnable() {
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	void RemoveFlash(float x, float y, Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				Actions.run(new Runnable() {
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Finish check: all four diamonds at alpha 1, sixteen golden teeth, and every odor, stain and
	 * pustule hidden; !gameIsFinish makes the body run once.
	 */
	public void gameOver() { // gameOver
		if ((groove1.diamond.getColor().a == 1) && (groove2.diamond.getColor().a == 1)
				&& (groove3.diamond.getColor().a == 1) && (groove4.diamond.getColor().a == 1) && teethisGolden[0][0]
				&& teethisGolden[0][1] && teethisGolden[0][2] && teethisGolden[0][3] && teethisGolden[0][4]
				&& teethisGolden[0][5] && teethisGolden[0][6] && teethisGolden[0][7] && teethisGolden[1][0]
				&& teethisGolden[1][1] && teethisGolden[1][2] && teethisGolden[1][3] && teethisGolden[1][4]
				&& teethisGolden[1][5] && teethisGolden[1][6] && teethisGolden[1][7] && !oilstain1.isVisible()
				&& !oilstain2.isVisible() && !oilstain3.isVisible() && !odor1.isVisible() && !odor2.isVisible()
				&& !odor3.isVisible() && !pustule1.isVisible() && !pustule2.isVisible() && !gameIsFinish) {
			gameIsFinish = true;

			// The visual close-down starts 1 s after the finish; saving, input blocking and
			// logging below happen at once.
			stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				public void run() {
					// Boards, pause button and cue board slide off; when propsBoard arrives, the
					// photo and sound play, the white cover fades in over 0.3 s, the frame shows
					// and the world pauses, then the cover fades out and 0.5 s later done slides
					// up.
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f,
											Interpolation.pow3In), Actions.run(new Runnable() {
										public void run() {
											frame.setVisible(true);
											gameIsPause = true;
											flashSpine.showFlash();
										}
									}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f),
											Actions.run(new Runnable() {
												public void run() {
													// Target y turns 64 density-scaled pixels into
													// 800-unit stage height: density 2 on a 1600-pixel
													// screen gives 20 + 64 * 2 * 800 / 1600 = 84.
													done.addAction(Actions.moveTo(800 * 3 / 5f / 2 - done.getWidth()
															/ 2, 20 + 64 * Gdx.graphics.getDensity() * 800
															/ Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
													done.addAction(Actions.after(Actions.run(new Runnable() {
														@Override
														public void run() {
															// Enabling done here is what also lets the back key
															// leave the finished level; handler message 5 is
															// posted unless ad-free, and message 9 as well once
															// getInterrupt() reaches 2.
															done.setTouchable(Touchable.enabled);
															if (!Data.getInstance().isAdFree()) {
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																// interstitial once the interrupt count reaches 2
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
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f,
							Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f,
							Interpolation.pow2In));
					moveOutTimingGroup();
					fadeOutClear();
				}
			})));

			// Marks this level as passed in the persistent prefs and flushes immediately.
			Data.getInstance().getPrefs().putBoolean("pass29", true);
			Data.getInstance().getPrefs().flush();

			// Cancelling touch focus ends any drag in progress, and isUsingProp makes every prop
			// refuse new grabs.
			stage.cancelTouchFocus();
			isUsingProp = true;
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_29", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_29");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_29", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_29");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	/**
	 * Leaves after a failed run through the same unload pair and routes as quit and done.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass29atlas_low.atlas");
			assets.manager.unload("data/bg2atlas_low.atlas");

			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass29atlas.atlas");
			assets.manager.unload("data/bg2atlas.atlas");

			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	@Override
	void failedReplayClick() {
		// Same energy check and self-restart as the pause panel's replay button.
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level29Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	/**
	 * On failure: drops any drag in progress and blocks new grabs through isUsingProp, then logs a
	 * failed event.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_05");
		FlurryAgent.logEvent("failed", map);
	}

}
