/*
 * Runs a timed dental level in which the player drags tools from a sliding tray onto a mouth. The
 * hook lifts eight residue pieces, the brush scrubs three tartar patches away, and the endoscope,
 * once its tip enters the throat, hands control to a separate endoscope screen and later comes
 * back here. show() loads the atlases and calls init() to reset per-run flags. It then builds the
 * game stage and a UI stage and restores progress from the Data singleton, so a return from the
 * endoscope screen resumes with cleared items hidden and the remaining time kept. Each unpaused
 * frame, render() updates the expression, collisions, the cue checklist and the finish check, then
 * draws both stages. It leaves for the level menu once isCanSetScreen is set. Finishing stores the
 * "pass28" preference and plays a photo sequence before the done button becomes usable.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.MagicWand;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level28Screen extends TimingScreen {
	/**
	 * Listener that drags the tweezers, kept in a field rather than inlined; in this code it is
	 * attached once, in show().
	 */
	InputListener glasstweezersListener;
	
	NewButton done;

	GameStage stage;

	Image background;
	/**
	 * Row 0 holds the upper teeth and row 1 the lower teeth. Columns 4 to 7 mirror columns 3 to 0,
	 * and every lower image is the upper region flipped vertically.
	 */
	Image[][] teeth;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	FlashEffectManager flashEfMg;
	Image shemale;
	Image endoscope;
	/**
	 * Reused every frame to hold the endoscope tip tested against throatCircle, so no vector is
	 * allocated per frame.
	 */
	Vector2 endoscopePoint;
	PhotoSpine photoSpine;
	ShowGreat great;

	/**
	 * Point inside the grabbed actor where the current drag began. Every tool listener writes it
	 * on touch down and moves its tool by the finger's offset from it.
	 */
	float touchX, touchY;

	Image frame;
	Image flashCover;
	FlashSpine flashSpine;
	
	Glasstweezers glasstweezers;
	Hook hook;
	Brush brush;
	CollisionImage residue1;
	CollisionImage residue2;
	CollisionImage residue3;
	CollisionImage residue4;
	CollisionImage residue5;
	CollisionImage residue6;
	CollisionImage residue7;
	CollisionImage residue8;
	CollisionImage tartarDown_6;
	CollisionImage tartarUp_2;
	CollisionImage tartarUp_5;
	MagicWand magic_wand;

	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_mark;

	Group propsBoard;
	Image board;
	/**
	 * Expression selector read by chooseExpression: 0 gives the resting face and 1 the face shown
	 * while the hook, brush or endoscope is held.
	 */
	int state = 0;

	/**
	 * Each flag is false while its residue's fall animation runs. The piece stays visible during
	 * that time, so the flag is what keeps checkCollision from starting the animation twice.
	 */
	boolean isPinch1 = true, isPinch2 = true, isPinch3 = true, isPinch4 = true,
			isPinch5 = true, isPinch6 = true, isPinch7 = true, isPinch8 = true;
	/**
	 * Last vertical pan delta seen over each tartar patch (1 for tartarDown_6, 2 for tartarUp_2, 3
	 * for tartarUp_5). Its sign, compared with the next delta, detects a reversal of stroke
	 * direction.
	 */
	float brushpanDirection1 = 0, brushpanDirection2 = 0,
			brushpanDirection3 = 0;
	/**
	 * Scrubbing accumulated per patch; the patch alpha is 1 minus this distance over three times
	 * the patch height.
	 */
	float brushpanDistance1 = 0, brushpanDistance2 = 0, brushpanDistance3 = 0;
	/**
	 * Seconds the cue board has stayed fully open; cueBoardUpdate tucks it away after 6.
	 */
	float cueShowTime;

	/**
	 * Throat target in game-stage coordinates, a circle of radius 22 centred at (240, 364).
	 */
	Circle throatCircle;

	Image pause_black_cover;
	/**
	 * While true, render skips expression, collision, cue, finish and countdown updates and does
	 * not act the game stage, but it still draws both stages.
	 */
	boolean gameIsPause;

	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton, replayButton, continueButton,pauseButton;
	
	/**
	 * Created on the first entry into the throat and reused on later entries.
	 */
	Level28EndoscopeScreen level28EndoscopeScreen;

	/**
	 * Recycles the flash actors that RemoveFlash shows; init() replaces it with a new, empty pool
	 * on every show().
	 */
	Pool<FlashEffectManager> flashPool;

	/**
	 * All setup waits for show(), which runs every time this screen is set, including after the
	 * endoscope screen.
	 */
	public Level28Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);

	}

	/**
	 * Resets the per-run fields before show() builds actors. gameIsStart starts true only when the
	 * endoscope step is already done, so a resumed run skips the intro and updates at once.
	 */
	void init() {

		expressionManager = new ExpressionManager(assets.pass28atlas, 4);
		if(!Data.getInstance().level28_endoscopIsComplete){
			gameIsStart = false;
		}else{
			gameIsStart = true;
		}
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;

		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;

		brushpanDirection1 = 0f;
		brushpanDirection2 = 0f;
		brushpanDirection3 = 0f;
		brushpanDistance1 = 0f;
		brushpanDistance2 = 0f;
		brushpanDistance3 = 0f;
		cueShowTime = 0;

		// newObject is only called when the pool is empty; freed managers are handed out again
		// first.
		flashPool = new Pool<FlashEffectManager>() {
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Pausing freezes logic, actions and the clock, but drawing continues so the pause panel
		// and the frozen scene stay on screen.
		if (!gameIsPause) {
			chooseExpression();

			// Collision, cue and finish checks need gameIsStart. init() sets it true only when
			// resuming after the endoscope.
			if (gameIsStart) {
				endoscopeUpdate();
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}

			stage.act();

			// The countdown runs after the stage has acted, and only while not paused.
			countDown(delta);
		}

		stage.draw();
		ui_stage.act();
		ui_stage.draw();

		// The back-key quit path only sets isCanSetScreen. The switch happens here after both
		// stages are drawn. On the low profile, the low atlases are unloaded and the loading
		// screen receives state 49. Otherwise the normal atlases are unloaded and the timing
		// selection screen is shown.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass28atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass28atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Loads this level's atlases before any actor asks for a region. The low profile uses the
	 * "_low" files. An atlas already in the manager, for example on return from the endoscope
	 * screen, is not loaded again.
	 */
	@Override
	public void show() {
		if(mainGame.pTypeIsLow){
			if (!assets.manager.isLoaded("data/pass28atlas_low.atlas")) {
				assets.manager.load("data/pass28atlas_low.atlas",
						TextureAtlas.class);
				// Spins on update() until the manager reports everything loaded, so the get() call
				// below finds the atlas ready.
				while (!assets.manager.update()) {

				}
				assets.pass28atlas = assets.manager.get("data/pass28atlas_low.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);

				while (!assets.manager.update()) {

				}

				assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas",
						TextureAtlas.class);
			}
		}else{
			if (!assets.manager.isLoaded("data/pass28atlas.atlas")) {
				assets.manager.load("data/pass28atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {

				}
				assets.pass28atlas = assets.manager.get("data/pass28atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);

				while (!assets.manager.update()) {

				}

				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas",
						TextureAtlas.class);
			}
		}
		
		// Must run before the actors are built, because the flags and flashPool it resets are used
		// below.
		init();

		// Game stage with a 480 by 800 virtual size, sharing the screen's batch with the UI stage.
		stage = new GameStage(480, 800,
				false, batch);
		// The back key is handled in priority order. A showing full-screen ad gets message 16.
		// Otherwise a visible prompt closes, then a visible store closes. During play, the first
		// press pauses and a press while paused quits. After finishing, the key quits once the
		// done or failed-back button has been enabled.
		stage.addListener(new InputListener() {
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// Hides the prompt at the same moment it is scaled to 0.8, so the shrink
						// is not seen.
						promptGroup.addAction(Actions.parallel(Actions
								.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions
								.parallel(Actions.fadeOut(0.2f), Actions
										.scaleTo(0f, 0f, 0.2f), Actions
										.moveTo(480 / 2,
												800 / 2,
												0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(
								0.0f, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						// A second back press while the pause panel shows quits. It stops the
						// music, resets the level's saved data and lets render perform the screen
						// switch.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							Data.getInstance().initLevel28();
							isCanSetScreen = true;

							// The "level3_28" preference flag limits this analytics event to one
							// per stored preference set; the flag is flushed at once.
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_28", false)){
								Map<String, String> map = new HashMap<String, String>();      
								map.put("level3", "level3_28");          
								FlurryAgent.logEvent("level", map);
								
								Data.getInstance().getFlurryPrefs().putBoolean("level3_28", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
							
						} else {// 进入暂停界面
							// Entering pause: the panel and the half-black cover appear, and
							// gameIsPause stops the game logic in render.
							AudioManager.getInstance().play(assets.sound_button_short);
							//请求显示广告
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;

						}
					} else if (gameIsFinish
							&& (done.getTouchable() == Touchable.enabled || failed_backButton
									.getTouchable() == Touchable.enabled)) {// 通关
						AudioManager.getInstance().play(assets.sound_button_long);
						Data.getInstance().initLevel28();
						isCanSetScreen = true;
					}
				}
				// The default InputListener.keyDown returns false, so this event is not marked as
				// handled.
				return super.keyDown(event, keycode);
			}
		});

		// Actors are drawn in the order added: background first, then the patient image at (18,
		// 0), then the expression layer over it.
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		shemale = new Image(assets.pass28atlas.findRegion("shemale"));
		shemale.setPosition(18, 0);
		stage.addActor(shemale);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		ui_stage = new Stage(480, 800,
				false, batch);
		
		// One multiplexer sends input to both the UI stage and the game stage.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
				
		throatCircle = new Circle(240, 364, 22);
		teeth = new Image[2][8];
		// Four upper regions make all sixteen teeth. For i = 1, region 1 gives teeth[0][1] as is,
		// teeth[0][6] flipped horizontally, teeth[1][1] flipped vertically and teeth[1][6] flipped
		// both ways. Each flip is applied to a new TextureRegion copy, so the atlas region itself
		// stays unflipped.
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass28atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion flipTextureRegion = new TextureRegion(
					assets.pass28atlas.findRegion("toothup", i));
			flipTextureRegion.flip(true, false);
			teeth[0][7 - i] = new Image(flipTextureRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			flipTextureRegion = new TextureRegion(assets.pass28atlas.findRegion(
					"toothup", i));
			flipTextureRegion.flip(false, true);
			teeth[1][i] = new Image(flipTextureRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			flipTextureRegion = new TextureRegion(assets.pass28atlas.findRegion(
					"toothup", i));
			flipTextureRegion.flip(true, true);
			teeth[1][7 - i] = new Image(flipTextureRegion);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}

		// Each residue sits at a fixed offset from one tooth and is hidden at once if Data marks
		// it cleared, which keeps progress across the endoscope trip. removeDisease flashes at the
		// same tooth for each residue: 1 at [0][3], 2 at [0][6], 3 at [0][4], 4 at [1][2], 5 at
		// [1][5], 6 at [0][1], 7 at [1][7], 8 at [1][3].
		residue1 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				0));
		residue1.setPosition(assets.teethPosition[0][3].x - 5,
				assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);
		if (Data.getInstance().level28_residue1)
			residue1.setVisible(false);

		residue2 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				1));
		residue2.setPosition(assets.teethPosition[0][6].x + 20,
				assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);
		if (Data.getInstance().level28_residue2)
			residue2.setVisible(false);

		residue3 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				2));
		residue3.setPosition(assets.teethPosition[0][4].x - 3,
				assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);
		if (Data.getInstance().level28_residue3)
			residue3.setVisible(false);

		residue4 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				0));
		residue4.setPosition(assets.teethPosition[1][2].x + 10,
				assets.teethPosition[1][2].y + 5);
		stage.addActor(residue4);
		if (Data.getInstance().level28_residue4)
			residue4.setVisible(false);

		residue5 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				2));
		residue5.setPosition(assets.teethPosition[1][5].x + 10,
				assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);
		if (Data.getInstance().level28_residue5)
			residue5.setVisible(false);

		residue6 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				2));
		residue6.setPosition(assets.teethPosition[0][1].x + 5,
				assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);
		if (Data.getInstance().level28_residue6)
			residue6.setVisible(false);

		residue7 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				1));
		residue7.setPosition(assets.teethPosition[1][7].x + 10,
				assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		if (Data.getInstance().level28_residue7)
			residue7.setVisible(false);

		residue8 = new CollisionImage(assets.pass28atlas.findRegion("residue",
				1));
		residue8.setPosition(assets.teethPosition[1][3].x + 10,
				assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);
		if (Data.getInstance().level28_residue8)
			residue8.setVisible(false);

		// The three tartar patches sit on lower tooth 6 and on upper teeth 2 and 5, the upper ones
		// raised by 31 and 21. Their Data flags hide them on resume.
		tartarDown_6 = new CollisionImage(assets.pass28atlas.findRegion(
				"tartardown", 6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x,
				assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		if (Data.getInstance().level28_tartarDown_6)
			tartarDown_6.setVisible(false);

		tartarUp_2 = new CollisionImage(assets.pass28atlas.findRegion(
				"tartarup", 2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x,
				assets.teethPosition[0][2].y+31);
		stage.addActor(tartarUp_2);
		if (Data.getInstance().level28_tartarUp_2)
			tartarUp_2.setVisible(false);

		tartarUp_5 = new CollisionImage(assets.pass28atlas.findRegion(
				"tartarup", 5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x,
				assets.teethPosition[0][5].y+21);
		stage.addActor(tartarUp_5);
		if (Data.getInstance().level28_tartarUp_5)
			tartarUp_5.setVisible(false);

		// Flash actor on the game stage used when brushing finishes a patch; pooled RemoveFlash
		// flashes go to the UI stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// A fresh run starts the tray 250 units below the screen so GameStart can slide it up. A
		// resumed run places it at once.
		propsBoard = new Group();
		if(!Data.getInstance().level28_endoscopIsComplete){
			propsBoard.setPosition(0,-250);
		}
		else{
			propsBoard.setPosition(0,0);
		}
		stage.addActor(propsBoard);
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);

		// The hook's home is centred at x = 80 at the tray's bottom; setResetPosition records the
		// same point.
		hook = new Hook(assets.pass28atlas);
		hook.setPosition(80 - hook.getWidth() / 2, 0);
		hook.setResetPosition(80 - hook.getWidth() / 2, 0);
		// On touch down the hook starts a drag and is raised above the other tray items. isTouched
		// is set, which checkCollision needs before the hook can lift residue. The face changes
		// after a 0.5 second delay, and an open cue board is tucked away.
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;

				// Raising the tray and then the hook within it draws the dragged hook above the
				// teeth, the residue and the other tools.
				propsBoard.toFront();
				hook.isTouched = true;
				hook.toFront();

				hook.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				
				// x >= 0 means the cue board is fully open; it slides back to x = -131, the same
				// tucked spot used by its click, fling and timer.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are in the hook's own coordinates, which move with it, so moving by the
				// finger's offset from the grab point keeps that point under the finger. Grabbed
				// at (10, 20), a drag event at (15, 18) moves the hook by +5 and -2.
				float moveX = hook.getX();
				float moveY = hook.getY();

				if (x != touchX)
					moveX = moveX + (x - touchX);

				if (y != touchY)
					moveY = moveY + (y - touchY);

				hook.setPosition(moveX, moveY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing isTouched stops a released hook from lifting residue while it returns
				// to its tray spot.
				state = 0;
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);

		// The brush's home is centred at x = 240, 5 units up; its drag listener has the same
		// pattern as the hook's.
		brush = new Brush(assets.pass28atlas, assets);
		brush.setPosition(240 - brush.getWidth() / 2, 5);
		brush.setResetPosition(240 - brush.getWidth() / 2, 5);
		brush.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				brush.toFront();
				brush.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = brush.getX();
				float moveY = brush.getY();

				if (x != touchX)
					moveX = moveX + (x - touchX);

				if (y != touchY)
					moveY = moveY + (y - touchY);

				brush.setPosition(moveX, moveY);

			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				brush.reset();
			}
		});
		// Each patch is tested on its own, so one pan can scrub every patch the brush overlaps.
		// For a patch 40 high, a stroke adds at most 30 and the alpha is 1 - d / 120. Full strokes
		// give 0.75, 0.5 and 0.25; the fourth reaches 120, which is not above 0.2, so the patch is
		// removed.
		brush.addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// A stroke only counts when the vertical pan direction reverses
				// (or starts); each stroke is capped at 0.75 of the tartar height.

				if (tartarDown_6.getRectangle().overlaps(
						brush.getRectangle())
						&& tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0) {
					// The product is zero or negative when the direction flipped or no direction
					// is recorded yet. Same-direction pans add nothing but still update the
					// recorded direction below.
					if (brushpanDirection1 * deltaY <= 0) {
						brush.brush();

						if (Math.abs(deltaY) >= tartarDown_6.getHeight() * 0.75)
							brushpanDistance1 += tartarDown_6.getHeight() * 0.75;
						else {
							brushpanDistance1 += Math.abs(deltaY);
						}

						if (1 - (brushpanDistance1 / (3 * tartarDown_6
								.getHeight())) > 0.2) {
							tartarDown_6.getColor().a = 1 - (brushpanDistance1 / (3 * tartarDown_6
									.getHeight()));
						}else{
							// Once the remaining alpha would be 0.2 or less, the patch goes at
							// once. A flash shows at its tooth, and the Data flag keeps it gone
							// after a return from the endoscope.
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a=0;
							tartarDown_6.setVisible(false);
							Data.getInstance().level28_tartarDown_6 = true;
						}
					}

					// The direction is recorded only while the brush is over the patch, so leaving
					// and coming back keeps the last stroke's sign.
					brushpanDirection1 = deltaY;

				}

				// Same scrubbing rule for the upper patch on tooth 2, using the second direction
				// and distance fields.
				if (tartarUp_2.getRectangle().overlaps(
						brush.getRectangle())
						&& tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
					if (brushpanDirection2 * deltaY <= 0) {
						brush.brush();

						if (Math.abs(deltaY) >= tartarUp_2.getHeight() * 0.75)
							brushpanDistance2 += tartarUp_2.getHeight() * 0.75;
						else {
							brushpanDistance2 += Math.abs(deltaY);
						}

						if (1 - (brushpanDistance2 / (3 * tartarUp_2
								.getHeight())) > 0.2) {
							tartarUp_2.getColor().a = 1 - (brushpanDistance2 / (3 * tartarUp_2
									.getHeight()));
						}else{
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a=0;
							tartarUp_2.setVisible(false);
							Data.getInstance().level28_tartarUp_2 = true;
						}
					}

					brushpanDirection2 = deltaY;
				}

				// Same scrubbing rule for the upper patch on tooth 5, using the third direction
				// and distance fields.
				if (tartarUp_5.getRectangle().overlaps(
						brush.getRectangle())
						&& tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0) {
					if (brushpanDirection3 * deltaY <= 0) {
						brush.brush();

						if (Math.abs(deltaY) >= tartarUp_5.getHeight() * 0.75)
							brushpanDistance3 += tartarUp_5.getHeight() * 0.75;
						else {
							brushpanDistance3 += Math.abs(deltaY);
						}

						if (1 - (brushpanDistance3 / (3 * tartarUp_5
								.getHeight())) > 0.2) {
							tartarUp_5.getColor().a = 1 - (brushpanDistance3 / (3 * tartarUp_5
									.getHeight()));
						}else{
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a=0;
							tartarUp_5.setVisible(false);
							Data.getInstance().level28_tartarUp_5 = true;
						}
					}

					brushpanDirection3 = deltaY;
				}
			}
		});
		propsBoard.addActor(brush);

		// The endoscope is a plain Image resting at (370, 0). Its tip is tested against the throat
		// in checkCollision, and it slides back to its rest point when released.
		endoscope = new Image(assets.pass28atlas.findRegion("endoscope"));
		endoscope.setPosition(370, 0);
		endoscope.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				propsBoard.toFront();
				endoscope.toFront();
				touchX = x;
				touchY = y;
				
				endoscope.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = endoscope.getX();
				float moveY = endoscope.getY();

				if (x != touchX)
					moveX = moveX + (x - touchX);

				if (y != touchY)
					moveY = moveY + (y - touchY);

				endoscope.setPosition(moveX, moveY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				// Clearing actions first cancels a pending delayed face change and any earlier
				// return slide, so only the new 0.2 second move runs.
				endoscope.clearActions();
				endoscope.addAction(Actions.moveTo(370, 0, 0.2f));
			}
		});
		propsBoard.addActor(endoscope);
		endoscopePoint = new Vector2();

		// The tweezers' home is centred at x = 160, 10 units below the tray bottom. They drag like
		// the other tools but do not change the face.
		glasstweezers = new Glasstweezers(assets.pass28atlas, assets);
		glasstweezers.setPosition(160 - glasstweezers.getWidth() / 2, -10);
		glasstweezers.setResetPosition(160 - glasstweezers.getWidth() / 2, -10);
		glasstweezersListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = glasstweezers.getX();
				float moveY = glasstweezers.getY();

				if (x != touchX)
					moveX = moveX + (x - touchX);

				if (y != touchY)
					moveY = moveY + (y - touchY);

				glasstweezers.setPosition(moveX, moveY);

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

		// The magic wand's home is centred at x = 320; touch down also calls its isMoving() before
		// the usual drag setup.
		magic_wand = new MagicWand(assets.pass28atlas, assets);
		magic_wand.setPosition(320 - magic_wand.getWidth() / 2, 0);
		magic_wand.setResetPosition(320 - magic_wand.getWidth() / 2, 0);
		magic_wand.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				magic_wand.isTouched = true;
				magic_wand.toFront();
				magic_wand.isMoving();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = magic_wand.getX();
				float moveY = magic_wand.getY();

				if (x != touchX)
					moveX = moveX + (x - touchX);

				if (y != touchY)
					moveY = moveY + (y - touchY);

				magic_wand.setPosition(moveX, moveY);

			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				magic_wand.isTouched = false;
				magic_wand.reset();
			}
		});
		propsBoard.addActor(magic_wand);

		// A click opens the board when it is at or left of x = -50, which covers both tucked and
		// fully hidden, and restarts its timer. Otherwise it tucks the board. Clicks during a
		// running slide are ignored.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else{				
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling opens a tucked board and a leftward fling tucks an open one, with the
		// same -50 threshold and the same ignore-while-moving rule.
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if (cueGroup.getActions().size == 0) {
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){				
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// A fresh run starts the board fully off-screen, left of x = 0 by its own width, and
		// GameStart slides it to 0. A resumed run starts it tucked.
		if(!Data.getInstance().level28_endoscopIsComplete){
			cueGroup.setPosition(-(cue_board.getWidth()), 730 - cue_board.getHeight());
		}
		else{
			cueGroup.setPosition(-131, 730 - cue_board.getHeight());
		}
		// Centring the origin makes the completion wobble in cueBoardUpdate rotate around the
		// board's middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight()/2);

		// Slots use columns 58 apart from x = 45 (i % 2) and rows 45 apart from the top (i / 2).
		// Slot 0 is at (45, h - 55), slot 1 at (103, h - 55) and slot 2 at (45, h - 100), where h
		// is the board height.
		cue_checkbox = new Image[3];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas
					.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(
					(i % 2) * 58 + 45,
					cue_board.getHeight() - 55 - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}

		cue_tick = new Image[3];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition((i % 2) * 58 + 45, cue_board.getHeight()
					- 55 - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// Slot 0 tracks the hook task, 1 the brush task and 2 the endoscope task. A question mark
		// shows until cueBoardUpdate swaps in the picture and tick, placed 35 units left of and 5
		// below the checkbox.
		cue_mark = new Image[3];
		cue_image = new Image[3];
		cue_image[0] = new Image(assets.pass28atlas.findRegion("cue_hook"));
		cue_image[1] = new Image(assets.pass28atlas.findRegion("cue_brush"));
		cue_image[2] = new Image(assets.pass28atlas.findRegion("cue_endoscope"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// A fresh run starts the clock and the clear widgets through the normal initialisers. A
		// resumed run restores the time saved just before entering the endoscope, so that trip
		// does not reset the clock.
		initTotalTime(55);
		if(!Data.getInstance().level28_endoscopIsComplete){
			initTiming();
		}else{
			setLeftTime(Data.getInstance().level28_left_time);			
			initEndTiming();
		}
		if(!Data.getInstance().level28_endoscopIsComplete){
			initClear();
		}else{
			initEndClear();
		}
						
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(buttonStyle);
		// A fresh run starts the pause button off-screen at x = -90, and GameStart slides it to x
		// = 10. A resumed run places it there directly.
		if(!Data.getInstance().level28_endoscopIsComplete){
			pauseButton.setPosition(-(80 + 10), 800 - pauseButton.getHeight() - 10);
		}else{
			pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
		}
		// Pausing is refused once the level is finished; otherwise the same steps run as for the
		// back key's pause.
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					
					//请求显示广告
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
		
		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// Swallows clicks so the game below cannot be touched while paused.
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
			};
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		// The nine-patch has 20-unit borders around a 400 by 160 middle, so the board is 440 by
		// 200. The title is centred on it with half its height above the top edge.
		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),
				20, 20, 20, 20);
		patch.setMiddleHeight(160);
		patch.setMiddleWidth(400);
		pauseBoard = new Image(patch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition((pauseBoard.getWidth()) / 2
				- pauseTitle.getWidth() / 2,
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quit_ButtonStyle = new Button.ButtonStyle();
		quit_ButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quit_ButtonStyle);
		quitButton.setPosition(30, 40);
		// Quits at once, unlike the back key, which defers the switch to render. It also unloads
		// the atlases for the current profile and logs the one-time "level3_28" event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel28();
				
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass28atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass28atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					
					mainGame.setScreen(mainGame.selectTimingScreen);
				}

				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_28", false)){
					Map<String, String> map = new HashMap<String, String>();      
					map.put("level3", "level3_28");          
					FlurryAgent.logEvent("level", map);
					
					Data.getInstance().getFlurryPrefs().putBoolean("level3_28", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle replay_ButtonStyle = new Button.ButtonStyle();
		replay_ButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replay_ButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2
				- replayButton.getWidth() / 2, 40);
		// Replay costs energy. On success, the level data is reset and this screen is set again,
		// so show() rebuilds a fresh run. Without energy, a prompt is shown and prompt_state
		// becomes 1.
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					Data.getInstance().initLevel28();
					mainGame.setScreen(mainGame.level28Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		Button.ButtonStyle continue_ButtonStyle = new Button.ButtonStyle();
		continue_ButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continue_ButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 30, 40);
		// Resuming hides the panel and cover and clears gameIsPause, so render updates the game
		// again from the next frame.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				//隐藏暂停界面,开始游戏
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// The frame and the white cover are only used by the end-of-level photo sequence in
		// gameOver; the cover starts fully transparent.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		// The done button waits at y = -100, untouchable, until gameOver slides it up and enables
		// it. Its click resets the level data and leaves exactly as quit does.
		done = new NewButton(buttondoneStyle);
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel28();
				
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass28atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass28atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
			};
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);

		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		super.show();

        // Only a fresh run plays the intro and logs "relevel1", which is logged on every fresh
        // run. "level1_28" is logged once per stored flag.
        if(!Data.getInstance().level28_endoscopIsComplete){
        	GameStart();
			
			Map<String, String> map = new HashMap<String, String>();      
			map.put("relevel1", "relevel1_28");          
			FlurryAgent.logEvent("relevel", map);
        }
        
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_28", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_28");
			FlurryAgent.logEvent("level", map);

			Data.getInstance().getFlurryPrefs().putBoolean("level1_28", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
	}

	/**
	 * Clearing the game stage drops every actor. show() builds them all again, which is why
	 * progress must live in Data across the endoscope trip.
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
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Plays the start sound and slides the pause button, cue board and tray in over 0.5 seconds.
	 * startTiming is wrapped in Actions.after on the pause button, so the clock starts only when
	 * that slide ends.
	 */
	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(Actions.moveTo(10,
				pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {

			@Override
			public void run() {
				startTiming();
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f,
				Interpolation.pow2Out));
		
		moveInTimingGroup();
		fadeInClear();
	}

	/**
	 * Keeps the endoscope's left edge at or right of 480 minus its width, so it stays pinned to
	 * the right screen edge. Drags can still move it up, down or further right.
	 */
	public void endoscopeUpdate() {
		if (endoscope.getX() <= 480 - endoscope.getWidth()) {
			endoscope.setX(480 - endoscope.getWidth());
		}
	}

	/**
	 * The else-if chain starts at most one residue removal per frame, taking the first match in
	 * order 1 to 8. Each match nudges the piece right by 10 to 20 and up by 10 while turning it 90
	 * to 150 degrees clockwise. It then drops 100 units as it fades over 0.5 seconds and is
	 * finally hidden.
	 */
	public void checkCollision() {
		if (hook.isTouched
				&& residue1.getRectangle().overlaps(hook.getRectangle())
				&& residue1.isVisible() && isPinch1) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			// The Data flag is set when the fall starts, so the piece counts as cleared even if
			// the screen changes before the animation ends.
			Data.getInstance().level28_residue1 = true;

			residue1.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1 = true;
						}
					})));

		} 
		else if (hook.isTouched
				&& residue2.getRectangle().overlaps(hook.getRectangle())
				&& residue2.isVisible() && isPinch2) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			Data.getInstance().level28_residue2 = true;

			residue2.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue3.getRectangle().overlaps(hook.getRectangle())
				&& residue3.isVisible() && isPinch3) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			Data.getInstance().level28_residue3 = true;

			residue3.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue4.getRectangle().overlaps(hook.getRectangle())
				&& residue4.isVisible() && isPinch4) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			Data.getInstance().level28_residue4 = true;

			residue4.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue5.getRectangle().overlaps(hook.getRectangle())
				&& residue5.isVisible() && isPinch5) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			Data.getInstance().level28_residue5 = true;

			residue5.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue6.getRectangle().overlaps(hook.getRectangle())
				&& residue6.isVisible() && isPinch6) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			Data.getInstance().level28_residue6 = true;

			residue6.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue7.getRectangle().overlaps(hook.getRectangle())
				&& residue7.isVisible() && isPinch7) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			Data.getInstance().level28_residue7 = true;

			residue7.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));

		} else if (hook.isTouched
				&& residue8.getRectangle().overlaps(hook.getRectangle())
				&& residue8.isVisible() && isPinch8) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			Data.getInstance().level28_residue8 = true;

			residue8.addAction(Actions.sequence(
					Actions.parallel(
							Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)
					),
					Actions.parallel(
							Actions.moveBy(0, -100, 0.5f),
							Actions.alpha(0, 0.5f)
					),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));

		}
		
		// Tip of the endoscope; entering the throat opens the endoscope view.
		endoscopePoint.set(endoscope.getX()+32, endoscope.getY()+27);
		// Any finger down counts, not only the one holding the endoscope. The remaining time is
		// saved to Data before the switch so show() can restore it on return.
		if(Gdx.input.isTouched() && throatCircle.contains(endoscopePoint) && !Data.getInstance().level28_endoscopIsComplete){
		
			if(level28EndoscopeScreen == null){
				level28EndoscopeScreen = new Level28EndoscopeScreen(mainGame, batch, assets);
			}
			Data.getInstance().level28_left_time = getLeftTime();
			mainGame.setScreen(level28EndoscopeScreen);
		}
		
	}

	/**
	 * Runs every unpaused frame; any state other than 0 or 1 leaves the current expression
	 * unchanged.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			expressionAct.setExpression(expressionManager.pass4state0, 114,
					480);
			
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass4state1, 114,
					480);
			
			break;
		}
	}

	/**
	 * The auto-hide timer only counts while the board is fully open, and a slide already running
	 * is not interrupted. Each task condition includes its own hidden tick, so its wobble and
	 * "great" fire once. For example, the eighth residue hidden shows slot 0's picture and tick in
	 * the first frame after it is hidden, and the check stays false after that.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}

		if (!residue1.isVisible() && !residue2.isVisible()
				&& !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible()
				&& !residue7.isVisible() && !residue8.isVisible()&& !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!tartarDown_6.isVisible() && !tartarUp_2.isVisible()
				&& !tartarUp_5.isVisible()&& !cue_tick[1].isVisible())  {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (Data.getInstance().level28_endoscopIsComplete && !cue_tick[2].isVisible())  {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Once the hook and brush tasks are both ticked, clearDisable is called, only while the
		// clear group is not already untouchable.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && clearGroup.getTouchable() != Touchable.disabled){
			clearDisable();
		}
	}

	/**
	 * Works in two phases. While any residue is visible, each visible residue is removed. Only
	 * when none remain are the visible tartar patches removed. Clearing everything therefore takes
	 * two uses. Each removal hides the item and sets its Data flag after a 0.2 second flash, and
	 * flurryFirstUse(28) is called on every use.
	 */
	@Override
	public void removeDisease() {
		if (!residue1.isVisible() && !residue2.isVisible()
				&& !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible()
				&& !residue7.isVisible() && !residue8.isVisible()) {
			if (tartarDown_6.isVisible() || tartarUp_2.isVisible()
					|| tartarUp_5.isVisible()) {
				if (tartarDown_6.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6],
							new Runnable() {
								@Override
								public void run() {
									tartarDown_6
									.setVisible(false);
									Data.getInstance().level28_tartarDown_6 = true;

								}
							});
				}
				if (tartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2],
							new Runnable() {
								@Override
								public void run() {
									tartarUp_2.setVisible(false);
									Data.getInstance().level28_tartarUp_2 = true;

								}
							});
				}
				if (tartarUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5],
							new Runnable() {
								@Override
								public void run() {
									tartarUp_5.setVisible(false);
									Data.getInstance().level28_tartarUp_5 = true;

								}
							});
				}

			}
		} else {
			if (residue1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][3],
						new Runnable() {
							@Override
							public void run() {
								residue1.setVisible(false);
								Data.getInstance().level28_residue1 = true;

							}
						});
			}
			if (residue2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][6],
						new Runnable() {
							@Override
							public void run() {
								residue2.setVisible(false);
								Data.getInstance().level28_residue2 = true;

							}
						});
			}
			if (residue3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][4],
						new Runnable() {
							@Override
							public void run() {
								residue3.setVisible(false);
								Data.getInstance().level28_residue3 = true;

							}
						});
			}
			if (residue4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2],
						new Runnable() {
							@Override
							public void run() {
								residue4.setVisible(false);
								Data.getInstance().level28_residue4 = true;

							}
						});
			}
			if (residue5.isVisible()) {
				RemoveFlash(assets.teethPosition[1][5],
						new Runnable() {
							@Override
							public void run() {
								residue5.setVisible(false);
								Data.getInstance().level28_residue5 = true;

							}
						});
			}
			if (residue6.isVisible()) {
				RemoveFlash(assets.teethPosition[0][1],
						new Runnable() {
							@Override
							public void run() {
								residue6.setVisible(false);
								Data.getInstance().level28_residue6 = true;

							}
						});
			}
			if (residue7.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7],
						new Runnable() {
							@Override
							public void run() {
								residue7.setVisible(false);
								Data.getInstance().level28_residue7 = true;

							}
						});
			}
			if (residue8.isVisible()) {
				RemoveFlash(assets.teethPosition[1][3],
						new Runnable() {
							@Override
							public void run() {
								residue8.setVisible(false);
								Data.getInstance().level28_residue8 = true;

							}
						});
			}
		}

        //统计不同游戏流程完成数
        flurryFirstUse(28);
	}

	/**
	 * Takes a flash from the pool and shows it at the point on the UI stage. After 0.2 seconds it
	 * runs the given removal, then returns the flash to the pool for later calls.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float flash_duration = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();

		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(flash_duration),
				Actions.run(runnable), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));

	}

	/**
	 * Same flash-then-run sequence as the Vector2 version, given separate x and y coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float flash_duration = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();

		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(flash_duration),
				Actions.run(runnable), Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));

	}

	/**
	 * Fires once, when the endoscope step is done and all eight residues and three tartar patches
	 * are hidden. gameIsFinish is set at once so later frames skip it. After 1 second the tray
	 * drops over 0.5 seconds while the pause button, cue board, timer and clear widgets leave.
	 * Then the photo is taken and the screen flashes white. At full white the frame appears and
	 * the game is paused. After the fade and 0.5 more seconds, the done button slides up and is
	 * enabled.
	 */
	public void gameOver() {
		if (Data.getInstance().level28_endoscopIsComplete && 
				!tartarDown_6.isVisible()&& !tartarUp_2.isVisible()
				&&!tartarUp_5.isVisible()
				&&!residue1.isVisible() && !residue2.isVisible()
				&& !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible()
				&& !residue7.isVisible()&& !residue8.isVisible() && !gameIsFinish) {
			gameIsFinish = true;

			stage.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
				public void run() {
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(), -250, 0.5f,
									Interpolation.pow2In), Actions.run(new Runnable() {
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(Actions.sequence(
											Actions.visible(true), Actions.fadeIn(0.3f,
													Interpolation.pow3In), Actions
													.run(new Runnable() {
														@Override
														public void run() {
															frame.setVisible(true);
															gameIsPause = true;
															flashSpine.showFlash();
														}
													}), Actions.fadeOut(0.5f),
											Actions.visible(false), Actions
													.delay(0.5f), Actions
													.run(new Runnable() {
														@Override
														public void run() {
															// The target height scales 64 by display density
															// into the 800-unit stage. With density 2 on a
															// 1600-pixel-high screen, y is 20 + 64 × 2 × 800 /
															// 1600 = 84.
															done.addAction(Actions
																	.moveTo(
																			480 / 2
																					- done
																					.getWidth() / 2,
																			20
																					+ 64
																					* Gdx.graphics
																					.getDensity()*800/Gdx.graphics.getHeight(),
																			0.3f,
																			Interpolation.pow2Out));
															done.addAction(Actions.after(Actions.run(new Runnable(){
																public void run(){
																	done.setTouchable(Touchable.enabled);
																	//展示广告，并判断是否展示全屏广告
																	if(!Data.getInstance().isAdFree()){
																		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																		
																		// When getInterrupt() is at least 2, message 9 is
																		// sent in addition to message 5.
																		if(Data.getInstance().getInterrupt() >= 2){
																			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																		}
																	}
																}})));
														}
													})));
								}
							})));

					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(),
							pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(),
							cueGroup.getY(), 0.5f, Interpolation.pow2In));
					moveOutTimingGroup();
					fadeOutClear();
				}
			})));

			// The level is recorded as passed as soon as the finish is detected, before the
			// animation plays.
			Data.getInstance().getPrefs().putBoolean("pass28", true);
			Data.getInstance().getPrefs().flush();

			// Cancelling touch focus sends touch-up events to listeners that hold focus, so a tool
			// still being dragged runs its release code.
			stage.cancelTouchFocus();
			
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_28", false)){
				Map<String, String> map = new HashMap<String, String>();      
				map.put("level2", "level2_28");          
				FlurryAgent.logEvent("level", map);
				
				Data.getInstance().getFlurryPrefs().putBoolean("level2_28", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
        	// "relevel2" is logged on every completion, while "level2_28" is logged only once per
        	// stored flag.
        	Map<String, String> map = new HashMap<String, String>();      
            map.put("relevel2", "relevel2_28");          
            FlurryAgent.logEvent("relevel", map);
		}
	}
		
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);											
		Data.getInstance().initLevel28();
		
		if(mainGame.pTypeIsLow){
			assets.manager.unload("data/pass28atlas_low.atlas");
			assets.manager.unload("data/bg1atlas_low.atlas");
			
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}else{
			assets.manager.unload("data/pass28atlas.atlas");
			assets.manager.unload("data/bg1atlas.atlas");
			
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			Data.getInstance().initLevel28();
			mainGame.setScreen(mainGame.level28Screen);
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
		map.put("failednum", "failed_04");          
		FlurryAgent.logEvent("failed", map);
	}
}
