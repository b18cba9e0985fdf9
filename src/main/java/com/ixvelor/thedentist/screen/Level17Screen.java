/*
 * Runs one dentist-game level in which the player drags tools from two sliding prop boards onto a
 * face to clear odors, oil stains and pustules, open four grooves, set diamonds in them and turn
 * all sixteen teeth golden. show() loads the atlases and builds every actor and listener, and
 * init() resets the shared progress flags. Each frame render() picks a face expression from state
 * and fear_value, then runs checkCollision, cueBoardUpdate and gameOver while the level is
 * running. The tool listeners and checkCollision share the fields state, fear_value, isUsingProp
 * and the visibility and alpha of the target actors. The cue panel, removeDisease and gameOver all
 * read those same fields to judge progress.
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

/**
 * Level screen that owns two stages: stage holds the face, the targets and the prop boards, and
 * ui_stage (from BaseScreen) holds the pause menu, the finish overlay and the flash effects.
 * Progress is never stored in a separate model; it is read back from actor visibility, alpha
 * values and the teethisGolden table.
 */
public class Level17Screen extends BaseScreen {

	/**
	 * Gameplay stage, rebuilt on every show() and cleared in hide(); it stops acting while
	 * gameIsPause is true.
	 */
	GameStage stage;

	/**
	 * propsBoard holds vacuumCleaner, tweezers, syringe, laserKnife and tissueBox, and propsBoard2
	 * holds dianZuan, diamondPliers and sprayGun; the two groups slide sideways together so that
	 * one of them fills the bottom of the screen.
	 */
	Group propsBoard, propsBoard2;
	NewButton left_board, right_board;
	Image board, board2;
	Image background;
	Image oilstain1, oilstain2, oilstain3;
	/**
	 * Hit areas the tissue must overlap; they are built once in show() from the stain positions
	 * and do not follow the images afterwards.
	 */
	Rectangle oilstain1Rectangle, oilstain2Rectangle, oilstain3Rectangle;
	Image thepoor, glasses;

	ExpressionManager expressionManager;
	ExpressionAct expressionAct;

	NewButton pauseButton;
	NewButton quitButton;
	NewButton continueButton;
	NewButton done;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseTitle;
	Image pauseBoard;
	Image frame;
	Image flashCover;
	Pool<FlashEffectManager> flashPool;
	ShowGreat great;
	PhotoSpine photoSpine;
	FlashSpine flashSpine;

	Syringe syringe;
	InputListener syringeListener;
	DianZuan dianZuan;
	Tweezers tweezers;
	InputListener tweezersListener;
	LaserKnife laserKnife;
	SprayGun sprayGun;
	TissueBox tissueBox;
	VacuumCleaner vacuumCleaner;
	DiamondPliers diamondPliers;

	Odor odor1, odor2, odor3;
	CollisionImage pustule1, pustule2;
	/**
	 * Indexed [row][column]: row 0 is the upper arch and row 1 the lower one, with columns 0 to 7
	 * running left to right, so columns 3 and 4 are the two centre teeth that carry grooves.
	 */
	CollisionImage[][] teeth;
	/**
	 * Per-tooth flag set when the tooth has received its golden drawable; the cue panel,
	 * removeDisease and gameOver need all sixteen entries to be true.
	 */
	boolean[][] teethisGolden;
	/**
	 * White copies drawn above each tooth; spraying swaps the tooth underneath to gold and fades
	 * its cover out, so a cover alpha of exactly 1 means that tooth has not been sprayed yet.
	 */
	Image[][] coverTeeth;
	/**
	 * Golden textures laid out with the same indices and flips as teeth, ready for setDrawable.
	 */
	TextureRegionDrawable[][] drawable;
	Groove groove1, groove2, groove3, groove4;

	Group cueGroup;
	Image cue_board;
	/**
	 * Six entries each, one per task, in the order vacuum, tissue, syringe, DianZuan, diamond
	 * pliers and spray gun; a task counts as shown done once its cue_tick is visible.
	 */
	Image[] cue_checkbox;
	Image[] cue_image;
	Image[] cue_tick;
	Image[] cue_mark;
	/**
	 * Seconds the cue panel has stayed fully open; cueBoardUpdate hides the panel once this
	 * reaches 6.
	 */
	float cueShowTime;

	/**
	 * Number of slots on each prop board; the tool x positions use k*480/(propsNum+1), so with 5
	 * the slot centres are 80, 160, 240, 320 and 400.
	 */
	int propsNum = 5;

	/**
	 * Expression selector read by chooseExpression: 0 idle, 1 set 0.5 s after picking up the
	 * syringe or DianZuan, 2 while the syringe is locked in a pustule, 3 set 0.5 s after picking
	 * up the pliers or the spray gun, and 5 while the spray gun touches a tooth.
	 */
	int state = 0;
	/**
	 * Starts at 1 and rises by 2 the first time the diamond pliers place a diamond and by 2 the
	 * first time the spray gun hits a tooth, so it can only be 1, 3 or 5.
	 */
	float fear_value = 1;
	/**
	 * Local touch point from the last touchDown, shared by every tool's drag handler.
	 */
	float touchX, touchY;

	boolean gameIsStart, gameIsPause, gameIsFinish;
	boolean badToothUp_4IsHealed, badToothUp_5IsHealed, badToothDown_2IsHealed;
	float panDistance1 = 0, panDistance2 = 0, panDistance3 = 0;
	/**
	 * Cleared while any stain fades out, so rubbing cannot start removing a second stain until the
	 * running fade has finished.
	 */
	boolean oilstainIsCleaning = true;
	/**
	 * True while one odor is being drawn into the vacuum cleaner; it keeps the sucking animation
	 * to one odor at a time.
	 */
	boolean isSunking = false;
	/**
	 * isIn is false while the syringe is locked in a pustule, so a second pustule cannot capture
	 * it; isInhale allows exactly one extraction fling per lock.
	 */
	boolean isIn = true;
	boolean isInhale = false;
	/**
	 * Make sure each tool's fear_value bonus is applied only once per level.
	 */
	boolean isUseDiamondPilers = false;
	boolean isUseSprayGun = false;

	public Level17Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets the progress flags and counters that show() relies on; it runs before any actor is
	 * created, so nothing here may touch actors.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass17atlas, 5);

		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1;
		isUsingProp = false;

		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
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
		// Pool of flash effects reused by both RemoveFlash overloads; a new pool is made on every
		// show().
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Clears the screen, advances gameplay only while not paused, then draws both stages and
	 * finally leaves the level if isCanSetScreen was set.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Pausing freezes expression changes, collision checks and every stage action, but stage
		// is still drawn so the scene stays visible behind the pause menu.
		if (!gameIsPause) {
			chooseExpression();

			if (gameIsStart) {

				// Collisions run before stage.act, so the checks see the positions from the
				// previous frame's drag events and any actions queued here start on this same
				// frame.
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}

			stage.act();
		}
		stage.draw();
		// ui_stage acts even while paused, which keeps the pause buttons and the finish sequence
		// (which itself sets gameIsPause) animating.
		ui_stage.act();
		ui_stage.draw();

		// 关卡选择
		if (isCanSetScreen) {
			// Leaving the level unloads this level's two atlases; the low-quality build goes
			// through the loading screen with state 50, while the normal build returns straight to
			// the level-select screen.
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass17atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass17atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		// BaseScreen's render runs last, after both stages have been drawn.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Builds the whole level from scratch: loads atlases, resets state, creates the gameplay stage
	 * and its actors in drawing order, attaches the tool listeners, builds the cue panel and the
	 * pause and finish UI, then starts the level.
	 */
	@Override
	public void show() {
		// Atlases are loaded only when missing; the assets fields are assigned just in that case,
		// so an atlas that is already loaded keeps the reference stored earlier.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass17atlas_low.atlas")) {
				assets.manager.load("data/pass17atlas_low.atlas",
						TextureAtlas.class);
				// Spins on update() until the queue finishes, so show() blocks until the atlas is
				// ready.
				while (!assets.manager.update())
					;
				assets.pass17atlas = assets.manager.get("data/pass17atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass17atlas.atlas")) {
				assets.manager.load("data/pass17atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.pass17atlas = assets.manager.get("data/pass17atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
			}
		}

		// Must run before any listener is attached, because the listeners read the flags it
		// resets.
		init();

		stage = new GameStage(480, 800, false, batch);
		// Back key handling works in priority order: a small full-screen platform overlay, then
		// the prompt dialog, then the store, and only then the level itself.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(
								Actions.fadeOut(0.2f),
								Actions.scaleTo(0, 0, 0.2f),
								Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						// While the pause menu is open, Back quits: it sets isCanSetScreen so
						// render switches screens on the next frame, and records the level3_17
						// analytics event once, guarded by a stored flag.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(
									assets.sound_button_long);
							isCanSetScreen = true;
							if (!Data.getInstance().getFlurryPrefs()
									.getBoolean("level3_17", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_17");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs()
										.putBoolean("level3_17", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							// Otherwise Back opens the same pause menu as pauseButton, sending
							// handler message 5 first unless the player is ad-free.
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
				return super.keyDown(event, keycode);
			}
		});
		// ui_stage is given to the multiplexer ahead of stage, and the multiplexer replaces any
		// earlier input processor.
		ui_stage = new Stage(480, 800, false, batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,
				stage);
		Gdx.input.setInputProcessor(multiplexer);

		teethisGolden = new boolean[2][8];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 8; j++) {
				teethisGolden[i][j] = false;
			}

		// Actors are added back to front, so the background sits behind the face, the teeth,
		// grooves and stains sit above the face, and the prop boards and cue panel added later are
		// drawn over all of them.
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);

		thepoor = new Image(assets.pass17atlas.findRegion("thepoor"));
		thepoor.setPosition(28.5f, 0);
		stage.addActor(thepoor);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		glasses = new Image(assets.pass17atlas.findRegion("pass17glasses"));
		glasses.setPosition(68, 525);
		stage.addActor(glasses);

		// The origin is pulled 3 pixels off centre (1 pixel for pustule2), matching the offset the
		// syringe snaps to, so the shrink animation closes on the syringe point.
		pustule1 = new CollisionImage(
				assets.pass17atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312, 365);
		pustule1.setOrigin(pustule1.getWidth() / 2 - 3,
				pustule1.getHeight() / 2 - 3);
		stage.addActor(pustule1);
		pustule2 = new CollisionImage(
				assets.pass17atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth() / 2 - 1,
				pustule2.getHeight() / 2 - 1);
		stage.addActor(pustule2);

		// Each odor runs two endless actions, a drift loop and a pulse loop; the first moves by
		// (-10,-20), (30,5) and (-20,15), which adds up to zero, so the drift stays in place.
		// checkCollision clears both loops when the odor is sucked in.
		odor1 = new Odor(assets.pass17atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		odor1.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2),
				Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);
		odor2 = new Odor(assets.pass17atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1),
				Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.6f, 0.6f, 1.2f),
				Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);
		odor3 = new Odor(assets.pass17atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		teeth = new CollisionImage[2][8];
		coverTeeth = new Image[2][8];
		drawable = new TextureRegionDrawable[2][8];
		// Each pass builds four teeth from one texture: index i upper-left, 7-i mirrored
		// horizontally for upper-right, row 1 mirrored vertically for the lower arch, and 7-i in
		// row 1 mirrored both ways. For i = 1 that fills [0][1], [0][6], [1][1] and [1][6].
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(
					assets.pass17atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			coverTeeth[0][i] = new CollisionImage(
					assets.pass17atlas.findRegion("toothup", i));
			coverTeeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(coverTeeth[0][i]);

			// A new TextureRegion is needed for each flip, because flip() changes the region it is
			// called on and the atlas region must stay unflipped for the other copies.
			TextureRegion temp_flip_x = new TextureRegion(
					assets.pass17atlas.findRegion("toothup", i));
			temp_flip_x.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(temp_flip_x);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			coverTeeth[0][7 - i] = new Image(temp_flip_x);
			coverTeeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(coverTeeth[0][7 - i]);

			TextureRegion temp_flip_y = new TextureRegion(
					assets.pass17atlas.findRegion("toothup", i));
			temp_flip_y.flip(false, true);
			teeth[1][i] = new CollisionImage(temp_flip_y);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			coverTeeth[1][i] = new Image(temp_flip_y);
			coverTeeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(coverTeeth[1][i]);

			TextureRegion temp_flip_x_y = new TextureRegion(
					assets.pass17atlas.findRegion("toothup", i));
			temp_flip_x_y.flip(true, true);
			teeth[1][7 - i] = new CollisionImage(temp_flip_x_y);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
			coverTeeth[1][7 - i] = new Image(temp_flip_x_y);
			coverTeeth[1][7 - i].setPosition(
					assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(coverTeeth[1][7 - i]);

			// Golden drawables follow the same four-way flip pattern, so drawable[r][c] always
			// matches the orientation of teeth[r][c].
			drawable[0][i] = new TextureRegionDrawable(
					assets.pass17atlas.findRegion("goldentoothup", i));
			TextureRegion temp2_flip_x = new TextureRegion(
					assets.pass17atlas.findRegion("goldentoothup", i));
			temp2_flip_x.flip(true, false);
			drawable[0][7 - i] = new TextureRegionDrawable(temp2_flip_x);
			TextureRegion temp2_flip_y = new TextureRegion(
					assets.pass17atlas.findRegion("goldentoothup", i));
			temp2_flip_y.flip(false, true);
			drawable[1][i] = new TextureRegionDrawable(temp2_flip_y);
			TextureRegion temp2_flip_x_y = new TextureRegion(
					assets.pass17atlas.findRegion("goldentoothup", i));
			temp2_flip_x_y.flip(true, true);
			drawable[1][7 - i] = new TextureRegionDrawable(temp2_flip_x_y);
		}

		// Grooves sit on the centre teeth: groove1 on [0][3], groove2 on [0][4], groove3 on [1][3]
		// and groove4 on [1][4], which is the pairing collisionOfSprayGun uses when it calls
		// golden().
		groove1 = new Groove(assets.pass17atlas);
		groove1.setPosition(assets.teethPosition[0][3].x + 23,
				assets.teethPosition[0][3].y + 30);
		stage.addActor(groove1);

		groove2 = new Groove(assets.pass17atlas);
		groove2.setPosition(assets.teethPosition[0][4].x + 22,
				assets.teethPosition[0][4].y + 30);
		stage.addActor(groove2);

		groove3 = new Groove(assets.pass17atlas);
		groove3.setPosition(assets.teethPosition[1][3].x + 23,
				assets.teethPosition[1][3].y + 26);
		stage.addActor(groove3);

		groove4 = new Groove(assets.pass17atlas);
		groove4.setPosition(assets.teethPosition[1][4].x + 22,
				assets.teethPosition[1][4].y + 26);
		stage.addActor(groove4);

		// Each stain's hit rectangle is taken right after positioning; oilstain1 uses its full
		// bounds, while oilstain2 and oilstain3 use a horizontal band inside the image.
		oilstain1 = new Image(assets.pass17atlas.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 249);
		stage.addActor(oilstain1);
		oilstain1Rectangle = new Rectangle(oilstain1.getX(), oilstain1.getY(),
				oilstain1.getWidth(), oilstain1.getHeight());
		oilstain2 = new Image(assets.pass17atlas.findRegion("oilstain", 1));
		oilstain2.setPosition(285, 194);
		stage.addActor(oilstain2);
		// Only the band from y+18 with height 50 counts, so the tissue must reach the middle of
		// this stain rather than its transparent margin.
		oilstain2Rectangle = new Rectangle(oilstain2.getX(),
				oilstain2.getY() + 18, oilstain2.getWidth(), 50);
		oilstain3 = new Image(assets.pass17atlas.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 174);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(),
				oilstain3.getY() + 40, oilstain3.getWidth(), 28);

		// The boards must exist before the tools below are created, because each tool is added to
		// one of them.
		initPropsBoard();

		dianZuan = new DianZuan(assets.pass17atlas, assets);
		// Slot 2 of propsBoard2: 960/6 = 160, minus half the drawing width and 20 more pixels; the
		// same value is stored as the position reset() returns to.
		dianZuan.setPosition(960 / (propsNum + 1)
				- dianZuan.staticDianZuan.getRegionWidth() / 2 - 20, -10);
		dianZuan.setResetPosition(
				960 / (propsNum + 1)
						- dianZuan.staticDianZuan.getRegionWidth() / 2 - 20,
				-10);
		// DianZuan drags freely; once it is held, checkCollision drills any groove its tip enters.
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// While another tool is locked in use (the syringe in a pustule, or after finish),
				// refusing the touch keeps this tool on the board.
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				dianZuan.setState(DianZuanState.Moving);
				// Both delayed actions are queued on the tool itself: after 0.5 s the face
				// switches to state 1, and after 0.8 s all four grooves are marked.
				dianZuan.addAction(Actions.sequence(Actions.delay(0.8f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								groove1.mark();
								groove2.mark();
								groove3.mark();
								groove4.mark();
							}
						})));
				dianZuan.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				// Picking up any tool slides a fully opened cue panel back to x = -131 so that it
				// does not cover the mouth.
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are local to the tool, so shifting it by the distance from the grab
				// point keeps the grab point under the finger: grabbed at local (10,20) and
				// dragged to local (15,20), the tool moves 5 pixels right.
				float curX = dianZuan.getX();
				float curY = dianZuan.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				dianZuan.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing returns the face to idle and sends the drill back to its slot;
				// checkCollision sees isTouched false and stops drilling.
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard2.addActor(dianZuan);

		diamondPliers = new DiamondPliers(assets.pass17atlas);
		// Slot 3 of propsBoard2: 1440/6 = 240, minus half the width, the same x the syringe uses
		// on the other board.
		diamondPliers.setPosition(1440 / (propsNum + 1)
				- diamondPliers.getWidth() / 2, 0);
		diamondPliers.setResetPosition(
				1440 / (propsNum + 1) - diamondPliers.getWidth() / 2, 0);
		diamondPliers.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				diamondPliers.toFront();
				diamondPliers.isMoving();
				diamondPliers.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 3;
							}
						})));
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = diamondPliers.getX();
				float curY = diamondPliers.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				diamondPliers.setPosition(curX, curY);

				// While dragging, the first groove in order 1 to 4 that is fully opened (cover
				// alpha at or below 0), still lacks a placed diamond (alpha not 1) and contains
				// the pliers point shows a 0.7-alpha preview of its diamond.
				if (groove1.groove_cover.getColor().a <= 0
						&& groove1.diamond.getColor().a != 1
						&& groove1.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					groove1.diamond.getColor().a = 0.7f;
				} else if (groove2.groove_cover.getColor().a <= 0
						&& groove2.diamond.getColor().a != 1
						&& groove2.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					groove2.diamond.getColor().a = 0.7f;
				} else if (groove3.groove_cover.getColor().a <= 0
						&& groove3.diamond.getColor().a != 1
						&& groove3.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					groove3.diamond.getColor().a = 0.7f;
				} else if (groove4.groove_cover.getColor().a <= 0
						&& groove4.diamond.getColor().a != 1
						&& groove4.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					groove4.diamond.getColor().a = 0.7f;
				} else {
					// With no groove targeted, every preview is cleared back to alpha 0, while
					// diamonds already placed at alpha 1 are left alone.
					if (groove1.diamond.getColor().a != 1) {
						groove1.diamond.getColor().a = 0f;
					}
					if (groove2.diamond.getColor().a != 1) {
						groove2.diamond.getColor().a = 0f;
					}
					if (groove3.diamond.getColor().a != 1) {
						groove3.diamond.getColor().a = 0f;
					}
					if (groove4.diamond.getColor().a != 1) {
						groove4.diamond.getColor().a = 0f;
					}
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Dropping over the same kind of groove the preview used places the diamond at
				// alpha 1 and scale 1, which is the value cueBoardUpdate, removeDisease and
				// gameOver test for.
				state = 0;
				if (groove1.groove_cover.getColor().a <= 0
						&& groove1.diamond.getColor().a != 1
						&& groove1.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					// The first diamond placed raises fear_value by 2, from 1 to 3 or from 3 to 5.
					if(!isUseDiamondPilers){
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove1.diamond.setScale(1);
					groove1.diamond.getColor().a = 1;
					// The pliers return to their slot 0.3 s later through an action queued on
					// thepoor, giving the working pose time to show.
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									diamondPliers.reset();
								}
							})));
				} else if (groove2.groove_cover.getColor().a <= 0
						&& groove2.diamond.getColor().a != 1
						&& groove2.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers){
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove2.diamond.setScale(1);
					groove2.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									diamondPliers.reset();
								}
							})));
				} else if (groove3.groove_cover.getColor().a <= 0
						&& groove3.diamond.getColor().a != 1
						&& groove3.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers){
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove3.diamond.setScale(1);
					groove3.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									diamondPliers.reset();
								}
							})));
				} else if (groove4.groove_cover.getColor().a <= 0
						&& groove4.diamond.getColor().a != 1
						&& groove4.getRectangle(0, 0).contains(
								diamondPliers.getDiamondPliersPoint())) {
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers){
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove4.diamond.setScale(1);
					groove4.diamond.getColor().a = 1;
					thepoor.addAction(Actions.sequence(Actions.delay(0.3f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									diamondPliers.reset();
								}
							})));
				} else {
					// A drop away from any ready groove returns the pliers at once; a preview left
					// at 0.7 is cleared on the next drag.
					diamondPliers.reset();
				}
			}
		});
		propsBoard2.addActor(diamondPliers);

		sprayGun = new SprayGun(assets.pass17atlas, assets);
		// Slot 4 of propsBoard2: 1920/6 = 320, minus half the width, shifted 20 pixels right and
		// 20 down.
		sprayGun.setPosition(1920 / (propsNum + 1) - sprayGun.getWidth() / 2
				+ 20, -20);
		sprayGun.setResetPosition(
				1920 / (propsNum + 1) - sprayGun.getWidth() / 2 + 20, -20);
		sprayGun.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				sprayGun.isTouched = true;
				sprayGun.toFront();
				sprayGun.isMoving();
				// The face switches to state 3 after half a second; while isTouched is true,
				// checkCollision calls collisionOfSprayGun every frame, and that call can raise
				// state to 5.
				sprayGun.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 3;
							}
						})));
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = sprayGun.getX();
				float curY = sprayGun.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				sprayGun.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				sprayGun.isTouched = false;
				// Releasing drops state to 0 and returns the gun; collisionOfSprayGun stops
				// because isTouched is false.
				sprayGun.reset();
			}
		});
		propsBoard2.addActor(sprayGun);

		tissueBox = new TissueBox(assets.pass17atlas);
		// Slot 5 of propsBoard: 2400/6 = 400, minus half the width.
		tissueBox.setPosition(2400 / (propsNum + 1) - tissueBox.getWidth() / 2,
				10);
		tissueBox.setResetPosition(2400 / (propsNum + 1)
				- tissueBox.getWidth() / 2, 10);
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				// Moves the box so that the tissue's centre lands on the touch point, measured
				// from the box child's position, and shows the tissue.
				tissueBox.setPosition(
						tissueBox.box.getX() + x - tissueBox.tissue.getWidth()
								/ 2,
						tissueBox.box.getY() + y - tissueBox.tissue.getHeight()
								/ 2);
				tissueBox.tissue.setVisible(true);
				propsBoard.toFront();
				tissueBox.toFront();
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag event moves the tissue by the finger's offset from its centre, so the
				// tissue centre keeps chasing the finger.
				tissueBox.addAction(Actions.moveBy(
						x - tissueBox.tissue.getWidth() / 2,
						y - tissueBox.tissue.getHeight() / 2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// On release the tissue slides to (480,154) at the right edge over 0.2 s;
				// Actions.after runs reset() only once that move has finished.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Rubbing is measured by the gesture listener's pan events, separately from the drag
		// listener above; a stain is checked only while it still has alpha and no other stain is
		// fading.
		tissueBox.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if (oilstain1Rectangle
						.overlaps(tissueBox.getRectangle())&& oilstain1.getColor().a > 0
						&& oilstainIsCleaning) {
					// Each pan event adds the horizontal movement, capped at the stain's width, so
					// one huge swipe counts for no more than one stain width.
					if (Math.abs(deltaX) >= oilstain1.getWidth()) {
						panDistance1 += oilstain1.getWidth();
					} else {
						panDistance1 += Math.abs(deltaX);
					}
					// A stain is wiped once the total passes three widths: a 60-pixel-wide stain
					// needs more than 180 pixels of rubbing, for example 4 swipes of 50.
					if (panDistance1 > oilstain1.getWidth() * 3) {
						// Blocks further wiping until the 0.5 s fade completes and the stain is
						// hidden; only then does the callback release the flag.
						oilstainIsCleaning = false;
						oilstain1.addAction(Actions.alpha(0, 0.5f));
						oilstain1.addAction(Actions.after(Actions
								.run(new Runnable() {
									@Override
									public void run() {
										oilstain1.setVisible(false);
										oilstainIsCleaning = true;
									}
								})));
					}

				}
				if (oilstain2Rectangle
						.overlaps(tissueBox.getRectangle())&& oilstain2.getColor().a > 0
						&& oilstainIsCleaning) {

					if (Math.abs(deltaX) >= oilstain2.getWidth()) {
						panDistance2 += oilstain2.getWidth();
					} else {
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > oilstain2.getWidth() * 3) {
						oilstainIsCleaning = false;
						oilstain2.addAction(Actions.alpha(0, 0.5f));
						oilstain2.addAction(Actions.after(Actions
								.run(new Runnable() {
									@Override
									public void run() {
										oilstain2.setVisible(false);
										oilstainIsCleaning = true;
									}
								})));
					}
				}
				if (oilstain3Rectangle
						.overlaps(tissueBox.getRectangle())&& oilstain3.getColor().a > 0
						&& oilstainIsCleaning) {

					if (Math.abs(deltaX) >= oilstain3.getWidth()) {
						panDistance3 += oilstain3.getWidth();
					} else {
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > oilstain3.getWidth() * 3) {
						oilstainIsCleaning = false;
						oilstain3.addAction(Actions.alpha(0, 0.5f));
						oilstain3.addAction(Actions.after(Actions
								.run(new Runnable() {
									@Override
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

		vacuumCleaner = new VacuumCleaner(assets.pass17atlas);
		// Slot 1 of propsBoard: 480/6 = 80, minus half the width and 20 pixels more.
		vacuumCleaner.setPosition(
				480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner
				.setResetPosition(
						480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2
								- 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// Plays the opening sound at once, then after 1 s stops it and starts the looping
				// suction sound.
				vacuumCleaner.addAction(Actions.sequence(
						Actions.run(new Runnable() {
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
								AudioManager
										.getInstance()
										.loop(assets.sound_vacuumcleaner_loop);
							}
						})));
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = vacuumCleaner.getX();
				float curY = vacuumCleaner.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				vacuumCleaner.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing stops the suction loop and returns the cleaner; checkCollision stops
				// sucking odors because isTouched is now false.
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(
						assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);

		syringe = new Syringe(assets.pass17atlas);
		// Slot 3 of propsBoard: 1440/6 = 240, minus half the width.
		syringe.setPosition(1440 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(
				1440 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		// Kept in a field because the pustule lock in checkCollision strips the syringe's
		// listeners and must add this same listener back afterwards.
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				syringe.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = syringe.getX();
				float curY = syringe.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				syringe.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		tweezers = new Tweezers(assets.pass17atlas, assets);
		// Slot 2 of propsBoard: 960/6 = 160, minus half the width.
		tweezers.setPosition(960 / (propsNum + 1) - tweezers.getWidth() / 2,
				-10);
		tweezers.setResetPosition(
				960 / (propsNum + 1) - tweezers.getWidth() / 2, -10);
		tweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				tweezers.isTouched = true;
				tweezers.toFront();
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = tweezers.getX();
				float curY = tweezers.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				tweezers.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);

		laserKnife = new LaserKnife(assets.pass17atlas, assets);
		// Slot 4 of propsBoard: 1920/6 = 320, minus half the width.
		laserKnife.setPosition(
				1920 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		laserKnife.setResetPosition(
				1920 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		laserKnife.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				laserKnife.toFront();
				// The knife is set working for as long as it is held; touchUp calls reset().
				laserKnife.setWork(true);
				if (cueGroup.getX() >= 0 ) {
					cueGroup.addAction(Actions.moveTo(-131, 730
							- cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float curX = laserKnife.getX();
				float curY = laserKnife.getY();
				if (x != touchX) {
					curX += (x - touchX);
				}
				if (y != touchY) {
					curY += (y - touchY);
				}
				laserKnife.setPosition(curX, curY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				laserKnife.reset();
			}
		});
		propsBoard.addActor(laserKnife);

		// Collapsible task panel: fully open at x = 0 and tucked away at x = -131 at height 730
		// minus the board height, toggled by tap or horizontal fling and auto-hidden by
		// cueBoardUpdate.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps are ignored while a slide is running; x <= -50 counts as tucked away, so
				// the tap opens the panel and restarts the 6-second timer, otherwise it closes it.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(), 0.3f));
					}else{
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling opens a tucked panel and a leftward fling closes an open one; flings
		// in the other direction do nothing.
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(Actions.moveTo(-131, 730
								- cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The panel starts fully off screen at x = -width, and GameStart slides it in to x = 0.
		cueGroup.setPosition(0 - cue_board.getWidth(),
				730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(
					assets.publicatlas.findRegion("cue_checkbox"));
			// Lays the six boxes out in two columns and three rows: column x is 45 or 103, and row
			// y drops by 45, so index 3 sits at (103, height - 100).
			cue_checkbox[i].setPosition(i % 2 * 58 + 45,
					cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45,
					cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// Index order fixes which task each slot reports, and cueBoardUpdate relies on that order.
		cue_image[0] = new Image(
				assets.pass17atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass17atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass17atlas.findRegion("cue_syringe"));
		cue_image[3] = new Image(assets.pass17atlas.findRegion("cue_dianzuan"));
		cue_image[4] = new Image(
				assets.pass17atlas.findRegion("cue_diamondpliers"));
		cue_image[5] = new Image(assets.pass17atlas.findRegion("cue_spraygun"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(
					assets.publicatlas.findRegion("question_mark"));
			// The question mark and the task picture share a spot 35 pixels left of and 5 pixels
			// below the checkbox; the picture replaces the mark when the task is done.
			cue_mark[i].setPosition(i % 2 * 58 + 10,
					cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10,
					cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		// initClear (BaseScreen) is called after ui_stage exists; GameStart fades the clear
		// control in and gameOver fades it out.
		initClear();

		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off screen at x = -90; GameStart slides it in to x = 10.
		pauseButton.setPosition(-90,
				800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
					}
					// Sets gameIsPause so render stops acting on stage, and opens the menu, after
					// sending handler message 5 unless the player is ad-free; it does nothing
					// after finish.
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
		// swallows clicks so nothing underneath reacts while paused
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
		// Nine-patch with 20-pixel borders and the middle stretched to 160 pixels, giving the
		// panel its height.
		NinePatch pauseBoardPatch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		pauseBoardPatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardPatch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally, with the title's vertical middle on the panel's top edge so that
		// it straddles the border.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard
				.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Leaves the level directly, without the isCanSetScreen round trip through render,
				// unloading the same atlases render would.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass17atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass17atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				// Records the level3_17 quit event at most once, guarded by a stored flag.
				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_17", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_17");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_17", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		// Sends handler message 6, hides the menu and clears gameIsPause so gameplay resumes on
		// the next frame.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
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
		// White full-screen layer kept at alpha 0 and hidden until the finish sequence fades it in
		// for the photo flash.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked below the screen at y = -100 and untouchable until the finish sequence slides it
		// in and enables it.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass17atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass17atlas.atlas");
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

		// BaseScreen's show runs after all actors exist, and GameStart then begins the entrance
		// animations.
		super.show();
		GameStart();

		// The level1_17 event is logged only the first time, guarded by a stored flag, while
		// relevel1_17 below is logged on every entry.
		if (!Data.getInstance().getFlurryPrefs()
				.getBoolean("level1_17", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_17");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_17", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_17");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Clears the gameplay stage; show() rebuilds every actor, so nothing from the earlier visit is
	 * reused.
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
	 * stage may still be null if the screen was never shown.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Marks the level as started so render begins collision and progress checks, then slides in
	 * the pause button, cue panel and prop board.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		// Menu music starts only after the pause button's 0.5 s slide-in ends, since Actions.after
		// waits for that move.
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		// propsBoard rises from y = -250 to 0; propsBoard2 already sits at y = 0, off screen to
		// the right at x = 480.
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Creates both boards with swipe and button handling. A swap moves both groups by -500, +30
	 * and -10, a net -480 with a small bounce, so propsBoard goes from x = 0 to -480 and
	 * propsBoard2 from 480 to 0; the reverse swap adds +480.
	 */
	void initPropsBoard() {

		propsBoard = new Group();
		// Starts below the screen; GameStart moves it up.
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling counts only if it is fast and mostly horizontal (|vx| >= 500, |vy| <=
				// 250), leftward, with no tool in use, no board animation running and propsBoard
				// still on screen (x >= -200).
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp && propsBoard.getActions().size == 0
						&& velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The swap happens on touchUp after a valid fling, and only when the release is at
				// or below y = 154, the height of the flip buttons, so flings higher on a tool do
				// not swap boards.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// The right flip button is hidden during the move, and the left one appears
					// only after the bounce ends, so a second swap cannot start mid-slide.
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group();
		// Placed one screen width to the right, so it enters when propsBoard leaves.
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Mirror of the rule above: a rightward fling is accepted only while propsBoard
				// has been moved away (x < -200); the running-action check still reads propsBoard.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp && propsBoard.getActions().size == 0
						&& velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		board = new Image(assets.publicatlas.findRegion("board"));
		// The board image sits 20 pixels left of the group origin.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// Lives on propsBoard2 at its left edge, so it moves with the second board and brings
		// propsBoard back.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		// Hidden at start because propsBoard2 is off screen; it is shown once a swap to the second
		// board completes.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		// The right button reuses the flip texture mirrored horizontally, through its own
		// TextureRegion so the atlas region stays unflipped.
		TextureRegion temp = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		temp.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(temp);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		// Lives on propsBoard at its right edge, so it moves with the first board.
		propsBoard.addActor(right_board);
	}

	/**
	 * Runs every frame while the level is started and not paused, turning held-tool overlaps into
	 * progress: vacuum against odors, syringe against pustules, DianZuan against grooves and the
	 * spray gun against teeth. In each group only the first match is handled.
	 */
	public void checkCollision() {

		// 吸尘器吸除异味
		if (vacuumCleaner.isTouched
				&& odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			// isSunking blocks a second odor from starting its animation until the current one has
			// been hidden.
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// Clearing the odor's drift and pulse loops stops them from fighting the suck-in
				// move and scale below.
				odor1.clearActions();
				// Pulls the odor's centre to a point 25 pixels in from the cleaner's left and 20
				// below its top, while it shrinks to zero over the same 0.3 s; Actions.after then
				// hides it and frees isSunking.
				odor1.addAction(Actions.moveTo(
						vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor1.getHeight() / 2, 0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched
				&& odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor2.isVisible()) {
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(
						vacuumCleaner.getX() + 25 - odor2.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor2.getHeight() / 2, 0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
		} else if (vacuumCleaner.isTouched
				&& odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor3.isVisible()) {
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(Actions.moveTo(
						vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20
								- odor3.getHeight() / 2, 0.3f));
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
		// 注射器吸出粉刺
		if (syringe.isTouched
				&& pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			// A pustule captures the syringe only when no pustule already holds it (isIn) and the
			// pustule is still visible.
			if (isIn && pustule1.isVisible()) {
				isUsingProp = true;
				// Snaps the syringe so that the point (32+3, 217+3) from its corner sits on
				// pustule1's centre, the same 3-pixel shift used for pustule1's origin.
				syringe.setPosition(pustule1.getX()
						+ pustule1.getWidth()
						/ 2
						- 32 - 3,
						pustule1.getY() + pustule1.getHeight() / 2 - 217 - 3);
				// Removing touch focus ends the current drag, so further finger movement no longer
				// reaches the drag listener.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// clear() removes the syringe's actions and listeners, including the drag listener
				// and its pending state change, leaving only the fling listener added below.
				syringe.clear();
				isIn = false;
				isInhale = true;
				state = 2;
				// While locked, the syringe waits for a fling with negative vertical velocity;
				// isInhale lets only the first such fling count.
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions
									.scaleTo(0, 0, 1), Actions
									.run(new Runnable() {
										@Override
										public void run() {
											pustule1.setVisible(false);
										}
									})));
							// After 1.2 s the syringe slides to (480,170) at the right edge over
							// 0.5 s, then gets its drag listener and slot position back and frees
							// isUsingProp, isIn and state, so the second pustule can be treated.
							syringe.addAction(Actions.sequence(Actions
									.delay(1.2f), Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {
										@Override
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
		} else if (syringe.isTouched
				&& pustule2.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX()
						+ pustule2.getWidth()
						/ 2
						- 32 - 1,
						pustule2.getY() + pustule2.getHeight() / 2 - 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				state = 2;
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule2.addAction(Actions.sequence(Actions
									.scaleTo(0, 0, 1), Actions
									.run(new Runnable() {
										@Override
										public void run() {
											pustule2.setVisible(false);
										}
									})));
							syringe.addAction(Actions.sequence(Actions
									.delay(1.2f), Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {
										@Override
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

		// 电钻钻开牙槽
		if (dianZuan.isTouched
				&& groove1.getRectangle(0, 0).contains(
						dianZuan.getZuantouPoint())) {
			// The drill is Working while the groove's cover still has alpha and switches back to
			// Moving once perforating() has cleared it.
			groove1.perforating();
			if (groove1.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched
				&& groove2.getRectangle(0, 0).contains(
						dianZuan.getZuantouPoint())) {
			groove2.perforating();
			if (groove2.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched
				&& groove3.getRectangle(0, 0).contains(
						dianZuan.getZuantouPoint())) {
			groove3.perforating();
			if (groove3.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.isTouched
				&& groove4.getRectangle(0, 0).contains(
						dianZuan.getZuantouPoint())) {
			groove4.perforating();
			if (groove4.groove_cover.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
			} else {
				dianZuan.setState(DianZuanState.Moving);
			}
		} else if (dianZuan.getState() == DianZuanState.Working) {
			// Leaving every groove puts a working drill back to Moving, so it does not stay in its
			// working state over bare teeth.
			dianZuan.setState(DianZuanState.Moving);
		}

		// 喷枪
		if (sprayGun.isTouched) {
			// Spray checks run only while the gun is held; collisionOfSprayGun may switch state to
			// 5.
			collisionOfSprayGun();
		}
	}

	/**
	 * Tests teeth in row order from [0][0] to [1][7] and gilds the first one containing the spray
	 * point. Side teeth count only while their cover alpha is 1, so each one gilds once. The
	 * centre teeth [0][3], [0][4], [1][3] and [1][4] gild on every frame the point stays on them,
	 * also calling golden() on their groove.
	 */
	void collisionOfSprayGun() {
		// A cover alpha of exactly 1 means this tooth has not been sprayed; once the 0.5 s fade
		// starts the alpha drops below 1, and the tooth no longer matches on later frames.
		if (coverTeeth[0][0].getColor().a == 1
				&& teeth[0][0].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			// The first hit on any tooth raises fear_value by 2, once per level.
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][0].setDrawable(drawable[0][0]);
			teethisGolden[0][0] = true;
			coverTeeth[0][0].setVisible(true);
			coverTeeth[0][0].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][0].setVisible(false);
						}
					})));
		} else if (coverTeeth[0][1].getColor().a == 1
				&& teeth[0][1].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][1].setDrawable(drawable[0][1]);
			teethisGolden[0][1] = true;
			coverTeeth[0][1].setVisible(true);
			coverTeeth[0][1].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][1].setVisible(false);
						}
					})));
		} else if (coverTeeth[0][2].getColor().a == 1
				&& teeth[0][2].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][2].setDrawable(drawable[0][2]);
			teethisGolden[0][2] = true;
			coverTeeth[0][2].setVisible(true);
			coverTeeth[0][2].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][2].setVisible(false);
						}
					})));
		} else if (teeth[0][3].getRectangle().contains(
				sprayGun.getSprayGunPoint())) {
			// Centre teeth carry grooves, so they match without a cover check and golden() is
			// applied to the groove each time.
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[0][3].getColor().a == 1) {
				// While the groove is still fully covered, the white cover is raised above every
				// other actor so that the fade hides the groove as well.
				if (groove1.groove_cover.getColor().a == 1) {
					coverTeeth[0][3].toFront();
				}
				coverTeeth[0][3].setVisible(true);
				coverTeeth[0][3].addAction(Actions.sequence(
						Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
							@Override
							public void run() {
								coverTeeth[0][3].setVisible(false);
							}
						})));
			}
			teeth[0][3].setDrawable(drawable[0][3]);
			teethisGolden[0][3] = true;
			groove1.golden();
		} else if (teeth[0][4].getRectangle().contains(
				sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[0][4].getColor().a == 1) {
				if (groove2.groove_cover.getColor().a == 1) {
					coverTeeth[0][4].toFront();
				}
				coverTeeth[0][4].setVisible(true);
				coverTeeth[0][4].addAction(Actions.sequence(
						Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
							@Override
							public void run() {
								coverTeeth[0][4].setVisible(false);
							}
						})));
			}
			teeth[0][4].setDrawable(drawable[0][4]);
			teethisGolden[0][4] = true;
			groove2.golden();
		} else if (coverTeeth[0][5].getColor().a == 1
				&& teeth[0][5].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][5].setDrawable(drawable[0][5]);
			teethisGolden[0][5] = true;
			coverTeeth[0][5].setVisible(true);
			coverTeeth[0][5].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][5].setVisible(false);
						}
					})));
		} else if (coverTeeth[0][6].getColor().a == 1
				&& teeth[0][6].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][6].setDrawable(drawable[0][6]);
			teethisGolden[0][6] = true;
			coverTeeth[0][6].setVisible(true);
			coverTeeth[0][6].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][6].setVisible(false);
						}
					})));
		} else if (coverTeeth[0][7].getColor().a == 1
				&& teeth[0][7].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][7].setDrawable(drawable[0][7]);
			teethisGolden[0][7] = true;
			coverTeeth[0][7].setVisible(true);
			coverTeeth[0][7].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[0][7].setVisible(false);
						}
					})));
		} else if (coverTeeth[1][0].getColor().a == 1
				&& teeth[1][0].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][0].setDrawable(drawable[1][0]);
			teethisGolden[1][0] = true;
			coverTeeth[1][0].setVisible(true);
			coverTeeth[1][0].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][0].setVisible(false);
						}
					})));
		} else if (coverTeeth[1][1].getColor().a == 1
				&& teeth[1][1].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][1].setDrawable(drawable[1][1]);
			teethisGolden[1][1] = true;
			coverTeeth[1][1].setVisible(true);
			coverTeeth[1][1].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][1].setVisible(false);
						}
					})));
		} else if (coverTeeth[1][2].getColor().a == 1
				&& teeth[1][2].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][2].setDrawable(drawable[1][2]);
			teethisGolden[1][2] = true;
			coverTeeth[1][2].setVisible(true);
			coverTeeth[1][2].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][2].setVisible(false);
						}
					})));
		} else if (teeth[1][3].getRectangle().contains(
				sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[1][3].getColor().a == 1) {
				if (groove3.groove_cover.getColor().a == 1) {
					coverTeeth[1][3].toFront();
				}
				coverTeeth[1][3].setVisible(true);
				coverTeeth[1][3].addAction(Actions.sequence(
						Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
							@Override
							public void run() {
								coverTeeth[1][3].setVisible(false);
							}
						})));
			}
			teeth[1][3].setDrawable(drawable[1][3]);
			teethisGolden[1][3] = true;
			groove3.golden();
		} else if (teeth[1][4].getRectangle().contains(
				sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if (coverTeeth[1][4].getColor().a == 1) {
				if (groove4.groove_cover.getColor().a == 1) {
					coverTeeth[1][4].toFront();
				}
				coverTeeth[1][4].setVisible(true);
				coverTeeth[1][4].addAction(Actions.sequence(
						Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
							@Override
							public void run() {
								coverTeeth[1][4].setVisible(false);
							}
						})));
			}
			teeth[1][4].setDrawable(drawable[1][4]);
			teethisGolden[1][4] = true;
			groove4.golden();
		} else if (coverTeeth[1][5].getColor().a == 1
				&& teeth[1][5].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][5].setDrawable(drawable[1][5]);
			teethisGolden[1][5] = true;
			coverTeeth[1][5].setVisible(true);
			coverTeeth[1][5].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][5].setVisible(false);
						}
					})));
		} else if (coverTeeth[1][6].getColor().a == 1
				&& teeth[1][6].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][6].setDrawable(drawable[1][6]);
			teethisGolden[1][6] = true;
			coverTeeth[1][6].setVisible(true);
			coverTeeth[1][6].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][6].setVisible(false);
						}
					})));
		} else if (coverTeeth[1][7].getColor().a == 1
				&& teeth[1][7].getRectangle().contains(
						sprayGun.getSprayGunPoint())) {
			if(!isUseSprayGun){
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][7].setDrawable(drawable[1][7]);
			teethisGolden[1][7] = true;
			coverTeeth[1][7].setVisible(true);
			coverTeeth[1][7].addAction(Actions.sequence(
					Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							coverTeeth[1][7].setVisible(false);
						}
					})));
		}
	}

	/**
	 * Maps state to a face animation at (132,482). In state 0 the face depends on fear_value: 1
	 * gives pass5state0_0, 3 gives pass5state4 (it is below 4), and 5 gives pass5state5. The other
	 * states each have one fixed face.
	 */
	public void chooseExpression() {

		switch (state) {
		case 0:
			// Thresholds are checked from lowest to highest, so the first bound that fear_value is
			// below selects the face.
			if (fear_value < 2)
				expressionAct.setExpression(expressionManager.pass5state0_0,
						132, 482);
			else if (fear_value < 3)
				expressionAct.setExpression(expressionManager.pass5state0_1,
						132, 482);
			else if (fear_value < 4)
				expressionAct.setExpression(expressionManager.pass5state4, 132,
						482);
			else
				expressionAct.setExpression(expressionManager.pass5state5, 132,
						482);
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
	 * Closes the cue panel after 6 s fully open and ticks each task when its condition first
	 * becomes true. It checks for all six ticks and disables the clear control when they are all
	 * visible.
	 */
	void cueBoardUpdate(float delta) {

		// Time accumulates only while the panel is fully open; a slide already running blocks the
		// auto-hide. At 60 fps about 360 frames pass before it closes.
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730
						- cue_board.getHeight(), 0.3f));
			}			
		}
		// Each task is ticked once: the !cue_tick check stops the mark swap, wiggle and showGreat
		// from repeating on later frames.
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()
				&& !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// The wiggle rotates +5, -10 and +5 degrees, ending at the panel's starting angle.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!oilstain1.isVisible() && !oilstain2.isVisible()
				&& !oilstain3.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!pustule1.isVisible() && !pustule2.isVisible()
				&& !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// DianZuan's task is done when all four groove covers are exactly at alpha 0.
		if (groove1.groove_cover.getColor().a == 0
				&& groove2.groove_cover.getColor().a == 0
				&& groove3.groove_cover.getColor().a == 0
				&& groove4.groove_cover.getColor().a == 0
				&& !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// The pliers' task needs all four diamonds at alpha 1, the value set when one is placed.
		if (groove1.diamond.getColor().a == 1
				&& groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1
				&& groove4.diamond.getColor().a == 1
				&& !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (teethisGolden[0][0] && teethisGolden[0][1] && teethisGolden[0][2]
				&& teethisGolden[0][3] && teethisGolden[0][4]
				&& teethisGolden[0][5] && teethisGolden[0][6]
				&& teethisGolden[0][7] && teethisGolden[1][0]
				&& teethisGolden[1][1] && teethisGolden[1][2]
				&& teethisGolden[1][3] && teethisGolden[1][4]
				&& teethisGolden[1][5] && teethisGolden[1][6]
				&& teethisGolden[1][7]
				&& !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all six ticks show, the clear control is disabled, and the check keeps clearDisable
		// from being called again.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible()) {
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}

	/**
	 * Finishes the earliest unfinished group of tasks for the player, in the order odors, oil
	 * stains, pustules, diamonds and golden teeth, with a flash on each item. A call handles only
	 * one group: if odor2 is gone but odor1 and odor3 remain, those two vanish and the stains wait
	 * for the next call. The analytics first-use call runs every time.
	 */
	@Override
	public void removeDisease() {
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
			if (!oilstain1.isVisible() && !oilstain2.isVisible()
					&& !oilstain3.isVisible()) {
				if (!pustule1.isVisible() && !pustule2.isVisible()) {
					if (groove1.diamond.getColor().a == 1
							&& groove2.diamond.getColor().a == 1
							&& groove3.diamond.getColor().a == 1
							&& groove4.diamond.getColor().a == 1) {
						// With every tooth already golden there is nothing left to finish, so this
						// branch does nothing.
						if (teethisGolden[0][0] && teethisGolden[0][1]
								&& teethisGolden[0][2] && teethisGolden[0][3]
								&& teethisGolden[0][4] && teethisGolden[0][5]
								&& teethisGolden[0][6] && teethisGolden[0][7]
								&& teethisGolden[1][0] && teethisGolden[1][1]
								&& teethisGolden[1][2] && teethisGolden[1][3]
								&& teethisGolden[1][4] && teethisGolden[1][5]
								&& teethisGolden[1][6] && teethisGolden[1][7]) {
						} else {
							// Each unfinished tooth gets a flash at its stored position, and its
							// drawable, cover and flag are updated 0.2 s later, when the flash
							// callback runs.
							if (!teethisGolden[0][0]) {
								RemoveFlash(assets.teethPosition[0][0],
										new Runnable() {
									@Override
									public void run() {
										teeth[0][0].setDrawable(drawable[0][0]);
										coverTeeth[0][0]
												.setVisible(false);
										 teethisGolden[0][0] = true;
									}
								});
							}
							if (!teethisGolden[0][1]) {
								RemoveFlash(assets.teethPosition[0][1],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][1].setDrawable(drawable[0][1]);
												coverTeeth[0][1]
														.setVisible(false);
												 teethisGolden[0][1] = true;
											}
										});
							}
							if (!teethisGolden[0][2]) {
								RemoveFlash(assets.teethPosition[0][2],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][2].setDrawable(drawable[0][2]);
												coverTeeth[0][2]
														.setVisible(false);
												 teethisGolden[0][2] = true;
											}
										});
							}
							if (!teethisGolden[0][3]) {
								RemoveFlash(assets.teethPosition[0][3],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][3].setDrawable(drawable[0][3]);
												coverTeeth[0][3]
														.setVisible(false);
												 teethisGolden[0][3] = true;
												 // Gilding a centre tooth this way also gilds its
												 // groove, matching what the spray gun does.
												 groove1.golden();
											}
										});
							}
							if (!teethisGolden[0][4]) {
								RemoveFlash(assets.teethPosition[0][4],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][4].setDrawable(drawable[0][4]);
												coverTeeth[0][4]
														.setVisible(false);
												 teethisGolden[0][4] = true;
												 groove2.golden();
											}
										});
							}
							if (!teethisGolden[0][5]) {
								RemoveFlash(assets.teethPosition[0][5],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][5].setDrawable(drawable[0][5]);
												coverTeeth[0][5]
														.setVisible(false);
												 teethisGolden[0][5] = true;
											}
										});
							}
							if (!teethisGolden[0][6]) {
								RemoveFlash(assets.teethPosition[0][6],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][6].setDrawable(drawable[0][6]);
												coverTeeth[0][6]
														.setVisible(false);
												 teethisGolden[0][6] = true;
											}
										});
							}
							if (!teethisGolden[0][7]) {
								RemoveFlash(assets.teethPosition[0][7],
										new Runnable() {
											@Override
											public void run() {
												teeth[0][7].setDrawable(drawable[0][7]);
												coverTeeth[0][7]
														.setVisible(false);
												 teethisGolden[0][7] = true;
											}
										});
							}
							if (!teethisGolden[1][0]) {
								RemoveFlash(assets.teethPosition[1][0],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][0].setDrawable(drawable[1][0]);
												coverTeeth[1][0]
														.setVisible(false);
												 teethisGolden[1][0] = true;
											}
										});
							}
							if (!teethisGolden[1][1]) {
								RemoveFlash(assets.teethPosition[1][1],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][1].setDrawable(drawable[1][1]);
												coverTeeth[1][1]
														.setVisible(false);
												 teethisGolden[1][1] = true;
											}
										});
							}
							if (!teethisGolden[1][2]) {
								RemoveFlash(assets.teethPosition[1][2],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][2].setDrawable(drawable[1][2]);
												coverTeeth[1][2]
														.setVisible(false);
												 teethisGolden[1][2] = true;
											}
										});
							}
							if (!teethisGolden[1][3]) {
								RemoveFlash(assets.teethPosition[1][3],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][3].setDrawable(drawable[1][3]);
												coverTeeth[1][3]
														.setVisible(false);
												 teethisGolden[1][3] = true;
												 groove3.golden();
											}
										});
							}
							if (!teethisGolden[1][4]) {
								RemoveFlash(assets.teethPosition[1][4],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][4].setDrawable(drawable[1][4]);
												coverTeeth[1][4]
														.setVisible(false);
												 teethisGolden[1][4] = true;
												 groove4.golden();
											}
										});
							}
							if (!teethisGolden[1][5]) {
								RemoveFlash(assets.teethPosition[1][5],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][5].setDrawable(drawable[1][5]);
												coverTeeth[1][5]
														.setVisible(false);
												 teethisGolden[1][5] = true;
											}
										});
							}
							if (!teethisGolden[1][6]) {
								RemoveFlash(assets.teethPosition[1][6],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][6].setDrawable(drawable[1][6]);
												coverTeeth[1][6]
														.setVisible(false);
												 teethisGolden[1][6] = true;
											}
										});
							}
							if (!teethisGolden[1][7]) {
								RemoveFlash(assets.teethPosition[1][7],
										new Runnable() {
											@Override
											public void run() {
												teeth[1][7].setDrawable(drawable[1][7]);
												coverTeeth[1][7]
														.setVisible(false);
												 teethisGolden[1][7] = true;
											}
										});
							}
						}
					} else {
						// Finishing a groove also zeroes its cover, so the drilling task is
						// completed along with the diamond.
						if (groove1.diamond.getColor().a != 1) {
							RemoveFlash(groove1.getX() + groove1.getWidth() / 2,
									groove1.getY() + groove1.getHeight() / 2,
									new Runnable() {
										@Override
										public void run() {
											// Setting the cover alpha to 0 marks the groove as
											// opened for cueBoardUpdate's drilling tick.
											groove1.groove_cover.getColor().a = 0;
											groove1.diamond.setScale(1);
											groove1.diamond.getColor().a = 1;
										}
									});
						}
						if (groove2.diamond.getColor().a != 1) {
							RemoveFlash(groove2.getX() + groove2.getWidth() / 2,
									groove2.getY() + groove2.getHeight() / 2,
									new Runnable() {
										@Override
										public void run() {
											groove2.groove_cover.getColor().a = 0;
											groove2.diamond.setScale(1);
											groove2.diamond.getColor().a = 1;
										}
									});
						}
						if (groove3.diamond.getColor().a != 1) {
							RemoveFlash(groove3.getX() + groove3.getWidth() / 2,
									groove3.getY() + groove3.getHeight() / 2,
									new Runnable() {
										@Override
										public void run() {
											groove3.groove_cover.getColor().a = 0;
											groove3.diamond.setScale(1);
											groove3.diamond.getColor().a = 1;
										}
									});
						}
						if (groove4.diamond.getColor().a != 1) {
							RemoveFlash(groove4.getX() + groove4.getWidth() / 2,
									groove4.getY() + groove4.getHeight() / 2,
									new Runnable() {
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
					// Pustules are just hidden, without the syringe animation.
					if (pustule1.isVisible()) {
						RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2,
								pustule1.getY() + pustule1.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										pustule1.setVisible(false);
									}
								});
					}
					if (pustule2.isVisible()) {
						RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2,
								pustule2.getY() + pustule2.getHeight() / 2,
								new Runnable() {
									@Override
									public void run() {
										pustule2.setVisible(false);
									}
								});
					}
				}
			} else {
				if (oilstain1.isVisible()) {
					// The stain flashes are placed near the right part of each image (20 or 30
					// pixels in from the right and 10 or 15 above the centre), not at its exact
					// centre.
					RemoveFlash(oilstain1.getX() + oilstain1.getWidth() - 20,
							oilstain1.getY() + oilstain1.getHeight() / 2 + 10,
							new Runnable() {
								@Override
								public void run() {
									oilstain1.setVisible(false);
								}
							});
				}
				if (oilstain2.isVisible()) {
					RemoveFlash(oilstain2.getX() + oilstain2.getWidth() - 20,
							oilstain2.getY() + oilstain2.getHeight() / 2 + 10,
							new Runnable() {
								@Override
								public void run() {
									oilstain2.setVisible(false);
								}
							});
				}
				if (oilstain3.isVisible()) {
					RemoveFlash(oilstain3.getX() + oilstain3.getWidth() - 30,
							oilstain3.getY() + oilstain3.getHeight() / 2 + 15,
							new Runnable() {
								@Override
								public void run() {
									oilstain3.setVisible(false);
								}
							});
				}
			}
		} else {
			// Odors are hidden in place, without the vacuum animation, and isSunking is left as it
			// is.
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
		flurryFirstUse(17);
	}

	/**
	 * Takes a flash effect from the pool, shows it at point on ui_stage, runs the callback 0.2 s
	 * later and then frees the effect back to the pool; progress changes made in the callback
	 * therefore lag the flash.
	 */
	void RemoveFlash(final Vector2 point, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		// The callback and the pool release are queued on the flash actor itself, so they run only
		// while ui_stage is acting.
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable), Actions.run(new Runnable() {

					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Same as the Vector2 overload, taking the flash centre as separate coordinates.
	 */
	void RemoveFlash(final float x, final float y, final Runnable runnable) {
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable), Actions.run(new Runnable() {

					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Checked every frame; once all diamonds, all sixteen golden teeth and the removal of every
	 * stain, odor and pustule are true, it runs the finish sequence a single time.
	 */
	public void gameOver() {
		if (groove1.diamond.getColor().a == 1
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
				&& !oilstain1.isVisible() && !oilstain2.isVisible()
				&& !oilstain3.isVisible() && !odor1.isVisible()
				&& !odor2.isVisible() && !odor3.isVisible()
				&& !pustule1.isVisible() && !pustule2.isVisible()) {
			// gameIsFinish guards the block because the win condition stays true on every later
			// frame.
			if (!gameIsFinish) {
				gameIsFinish = true;
				// After 1 s both boards drop to y = -250 and the pause button and cue panel slide
				// off to the left; the photo flash starts when propsBoard lands.
				stage.addAction(Actions.sequence(Actions.delay(1),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.addAction(Actions.sequence(
										Actions.moveTo(propsBoard.getX(), -250,
												0.5f, Interpolation.pow2In),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												AudioManager.getInstance()
														.stopMusic();
												AudioManager
														.getInstance()
														.play(assets.sound_pass_settlement);
												// Photo and flash sequence: the white cover fades in
												// over 0.3 s, then the frame appears, gameIsPause
												// freezes stage and the flash animation plays, and
												// the cover fades back out over 0.5 s. The remaining
												// steps run on ui_stage, which keeps acting while
												// paused.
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
																				frame.setVisible(true);
																				// Freezing stage here stops gameplay updates and the
																				// face from changing behind the finished photo.
																				gameIsPause = true;
																				flashSpine
																						.showFlash();
																			}
																		}),
																		Actions.fadeOut(0.5f),
																		Actions.visible(false),
																		Actions.delay(0.5f),
																		Actions.run(new Runnable() {
																			@Override
																			public void run() {
																				// The done button's final y scales with screen
																				// density and height; with density 2 and height 1600
																				// it is 20 + 64*2*800/1600 = 84.
																				done.addAction(Actions
																						.moveTo(240- done.getWidth()/ 2,20 + 64* Gdx.graphics.getDensity()* 800 / Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out)					
																                        );
																				done.addAction(Actions
																						.after(Actions
																								.run(new Runnable() {
																									@Override
																									public void run() {
																										done
																												.setTouchable(Touchable.enabled);
																										// The button becomes usable only after its slide-in
																										// ends; ad-supported players then get handler
																										// message 5, plus message 9 when the interrupt count
																										// is at least 2.
																										if (!Data
																												.getInstance()
																												.isAdFree()) {
																											Platform.getHandler(
																													MainActivity.getInstance())
																													.sendEmptyMessage(
																															5);
																											if (Data
																													.getInstance()
																													.getInterrupt() >= 2) {
																												Platform.getHandler(
																														MainActivity.getInstance())
																														.sendEmptyMessage(
																																9);
																											}
																										}
																									}
																								})));
																			}
																		})));
											}
										})));
								propsBoard2.addAction(Actions.moveTo(
										propsBoard2.getX(), -250, 0.5f,
										Interpolation.pow2In));
								pauseButton.addAction(Actions.moveTo(0
										- pauseButton.getWidth(), pauseButton
										.getY(), 0.5f, Interpolation.pow2In));
								cueGroup.addAction(Actions.moveTo(0
										- cue_board.getWidth(), cueGroup
										.getY(), 0.5f, Interpolation.pow2In));
								fadeOutClear();
							}
						})));
				// Marks the level as passed in the stored preferences right away, before the
				// finish animation plays.
				Data.getInstance().getPrefs().putBoolean("pass17", true);
				Data.getInstance().getPrefs().flush();
				// Dropping touch focus ends any drag in progress, and setting isUsingProp makes
				// every tool refuse new touches and blocks board swaps.
				stage.cancelTouchFocus();
				isUsingProp = true;

				// The level2_17 completion event is logged once, guarded by a stored flag, while
				// relevel2_17 below is logged on every completion.
				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level2_17", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level2", "level2_17");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level2_17", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("relevel2", "relevel2_17");
				FlurryAgent.logEvent("relevel", map);
			}
		}
	}

}
