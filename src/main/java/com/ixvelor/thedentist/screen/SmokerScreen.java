/*
 * Runs one dental level as a libGDX screen. show() loads the level atlases, resets state through
 * init() and builds two stages: a game stage with the patient, the mouth targets and a draggable
 * prop board, and a UI stage with the dialogue, pause, praise and photo layers. render() types the
 * intro text until the next button calls GameStart(). After that, each unpaused frame runs
 * checkCollision(), cueBoardUpdate() and gameOver() in that order. checkCollision() turns prop
 * overlaps into hidden targets and updates the shared state and fear_value fields, which
 * chooseExpression() maps to a face animation. gameOver() fires once when every target is hidden,
 * plays the photo sequence and stores the unlock flag.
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
import com.ixvelor.thedentist.CollisionImage;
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
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.SwellingSpray;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every target is a separate field rather than an array entry. Because of that, each rule in
 * checkCollision(), cueBoardUpdate(), removeDisease() and gameOver() names the targets one by one.
 * Adding or removing a target means editing all four places together, or the level can never
 * finish or finishes early.
 */
public class SmokerScreen extends BaseScreen {

	/**
	 * 游戏舞台
	 */
	GameStage stage;

	/**
	 * 游戏状态
	 */
	boolean gameIsStart;
	/**
	 * While true, render() skips chooseExpression, all game logic and stage.act(). It still draws
	 * the game stage and still acts and draws ui_stage, so the pause panel and result sequence
	 * keep animating over a frozen scene.
	 */
	boolean gameIsPause;
	/**
	 * A latch that gameOver() sets the first time every target is hidden, so its end sequence,
	 * unlock write and analytics run only once per play; the pause button and back key also check
	 * it.
	 */
	boolean gameIsFinish;

	/**
	 * 背景
	 */
	Image background;

	/**
	 * 道具盘底板
	 */
	Image board;

	/**
	 * 烟民
	 */
	Image smoker;

	/**
	 * 牙
	 */
	Image[][] teeth;

	/**
	 * 牙结石
	 */
	CollisionImage thickTartarDown_2, thickTartarDown_7, thickTartarUp_2, thickTartarUp_3, thickTartarUp_5;

	/**
	 * 牙渍
	 */
	CollisionImage residue1, residue2, residue3, residue4, residue5, residue6, residue7, residue8;

	/**
	 * 脓包
	 */
	CollisionImage pustule;

	/**
	 * 小舌头（垂）
	 */
	CollisionImage uvula;

	/**
	 * 口腔异味
	 */
	Odor odor1, odor2, odor3;

	/**
	 * 道具盘
	 */
	Group propsBoard;

	/**
	 * 全部道具数量
	 */
	int propsNum = 5;

	/**
	 * 吸尘器
	 */
	VacuumCleaner vacuumCleaner;

	/**
	 * 砂轮
	 */
	GrindingWheel grindingWheel;

	/**
	 * 钩子
	 */
	Hook hook;

	/**
	 * 注射器
	 */
	Syringe syringe;
	/**
	 * Kept as a field because the injection in checkCollision() calls syringe.clear(), which drops
	 * this listener, and later adds the same instance back. It is also the listener passed to
	 * removeTouchFocus when the syringe snaps into place.
	 */
	InputListener syringeListener;

	/**
	 * 喷雾
	 */
	SwellingSpray swellingSpray;

	/**
	 * 表情状态
	 */
	int state = 0;

	/**
	 * 表情管理器
	 */
	ExpressionManager expressionManager;

	/**
	 * 表情动作器
	 */
	ExpressionAct expressionAct;

	/**
	 * 恐惧值
	 */
	float fear_value = 1;

	/**
	 * 效果管理器
	 */
	FlashEffectManager flashEfMg;

	/**
	 * 效果管理器池
	 */
	Pool<FlashEffectManager> flashPool;

	/**
	 * 指导图
	 */
	GuideGroup guideGroup;

	/**
	 * 指导管理器
	 */
	GuideManager guideManager;

	/**
	 * 吸尘器是否正在吸入口腔异味
	 */
	boolean isSunking = false;

	/**
	 * 钩子使用标记符
	 */
	boolean isPinch1 = true;
	/**
	 * isPinch2 to isPinch8 work like isPinch1: each is cleared while its residue's pick-up
	 * animation plays, so the per-frame hook check cannot queue that animation again. Each is set
	 * back to true when its animation ends.
	 */
	boolean isPinch2 = true;
	boolean isPinch3 = true;
	boolean isPinch4 = true;
	boolean isPinch5 = true;
	boolean isPinch6 = true;
	boolean isPinch7 = true;
	boolean isPinch8 = true;

	/**
	 * 注射器是否在注射
	 */
	boolean isIn = true;
	/**
	 * isInhale is true only between the syringe snapping into the pustule and the first qualifying
	 * fling. isIn stays false from the snap until the syringe is reset, which blocks a second
	 * injection.
	 */
	boolean isInhale = false;

	/**
	 * 注射器是否被使用过
	 */
	boolean isUseSyringe = false;

	/**
	 * 砂轮是否被使用过
	 */
	boolean isUseGrindingWheel = false;

	/**
	 * 喷雾是否正在作用
	 */
	boolean isSwelling = false;

	/**
	 * 触摸时记录的坐标，避免对象穿帮
	 */
	float touchX, touchY;

	/**
	 * 提示板
	 */
	Group cueGroup;
	/**
	 * cue_board's height fixes the group's y at 730 minus that height, so the board's top edge
	 * always sits at y 730. The x position slides between 0 (open) and -131 (mostly hidden).
	 */
	Image cue_board;
	/**
	 * The three arrays of five share one index order, taken from the cue_image regions and the
	 * checks in cueBoardUpdate(): 0 vacuum and odors, 1 grinding wheel and tartar, 2 hook and
	 * residues, 3 syringe and pustule, 4 spray and uvula.
	 */
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	/**
	 * Seconds the cue board has been fully open (x at or above 0). cueBoardUpdate() slides the
	 * board back out at 6 seconds. Opening by click or fling resets the count to 0.
	 */
	float cueShowTime;

	/**
	 * 疾病去除完毕的表扬
	 */
	ShowGreat great;

	/**
	 * 暂停界面
	 */
	NewButton pauseButton;
	/**
	 * The half-transparent cover, the pause group and the two buttons are all created in show().
	 * They become visible together from the pause button or the back key and are hidden together
	 * by the continue button.
	 */
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;

	/**
	 * 结算拍照
	 */
	Image frame;
	/**
	 * White full-screen layer that gameOver() fades in and out as a camera flash. Its alpha starts
	 * at 0 and the layer stays invisible until that sequence.
	 */
	Image flashCover;
	NewButton done;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;

	/**
	 * 剧情对话框
	 */
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	NewButton nextButton;
	/**
	 * Number of leading characters of finalString currently shown. render() raises it one step at
	 * a time. The dialogue click handlers jump it to one short of the full length.
	 */
	int subNumber; // 字母展示个数控制
	/**
	 * Seconds gathered since the last typing step. It is reset to 0 each time it reaches 0.01.
	 */
	float tempTime;
	String finalString, currentString;

	/**
	 * Only hands the game, batch and assets to the base constructor. Every actor and manager is
	 * built later in show(), so these fields stay null until the screen is first shown.
	 */
	public SmokerScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-play flag and counter to its starting value so a replay starts clean. It
	 * also builds new expression and guide managers and a fresh effect pool. show() calls it after
	 * the atlases are loaded, because both managers read assets.pass11atlas, and before any actor
	 * is created.
	 */
	void init() {
		// 载入动画图片
		expressionManager = new ExpressionManager(assets.pass11atlas, 11);
		guideManager = new GuideManager(assets.pass11atlas, 11);

		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;
		fear_value = 1;
		// Every prop's touchDown returns early while isUsingProp is true. Both the syringe
		// injection and gameOver() set it, so it must be cleared here or a replay would start with
		// dead props.
		isUsingProp = false;

		isUseSyringe = false;
		isUseGrindingWheel = false;
		isSunking = false;

		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
		isIn = true;
		isInhale = false;
		isSwelling = false;

		cueShowTime = 0;

		subNumber = 0;
		tempTime = 0;

		// RemoveFlash() borrows effect actors from this pool and frees them after their delay.
		// Repeated clears therefore reuse FlashEffectManager instances instead of creating one per
		// target.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Each frame: clear to black, run game logic only while unpaused, draw both stages, then check
	 * isCanSetScreen. The screen switch therefore happens only after the current frame has been
	 * drawn.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			// Runs before the start check, so the face is also chosen during the opening dialogue,
			// when state is 0 and fear_value is 1.
			chooseExpression();

			if (gameIsStart) {
				// The order matters within one frame. checkCollision() hides targets,
				// cueBoardUpdate() ticks finished groups, and gameOver() sees the same visibility,
				// so the last removal and the finish can land in the same frame.
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			if (!gameIsStart) {
				// Typing advances at most one character per step and at most one step per frame,
				// since a frame at 60 fps lasts about 0.017 s, longer than the 0.01 threshold. The
				// string therefore grows by about one character per frame.
				tempTime += delta;
				if (tempTime >= 0.01f) {
					tempTime = 0;
					// Example: with a 10-character finalString and subNumber at 3, a click sets
					// subNumber to 9. The next step raises it to 10 and shows the whole text. The
					// step after that takes the else branch. A click after the text is complete
					// changes subNumber but not the label, because the length check fails.
					if (currentString.length() < finalString.length()) {
						subNumber++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					} else {
						// Stops the subtitle loop started at the end of show() and reveals the
						// next button. This branch repeats on every step until GameStart(), but it
						// only repeats the same two calls.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}

			// Acting only while unpaused freezes all game-stage actions, such as odor drift, hook
			// pick-ups and the syringe timeline, for as long as the pause lasts.
			stage.act();
		}
		stage.draw();
		// ui_stage keeps acting during a pause, so the pause panel, the praise popup and the end
		// sequence after gameOver() sets gameIsPause still run.
		ui_stage.act();
		ui_stage.draw();

		if (isCanSetScreen) {
			// The low-quality branch unloads the _low atlases and returns through the loading
			// screen with state 50. The other branch unloads the full atlases and goes straight to
			// level select. The paths must match those loaded in show(), and the same two branches
			// appear in the quit and done buttons.
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass11atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass11atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	/**
	 * Both stages are created with a fixed 480 by 800 size, and nothing here changes them when the
	 * window size changes.
	 */
	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the whole level each time the screen is shown. hide() clears the game stage, so
	 * nothing built here carries over to the next visit except assets that are still loaded.
	 */
	@Override
	public void show() {
		// pTypeIsLow selects the _low atlas pair; otherwise the full-size pair is used. Each atlas
		// is loaded only if the manager does not already hold it, and assets.pass11atlas and
		// assets.bg1atlas are reassigned only in that case.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass11atlas_low.atlas")) {
				assets.manager.load("data/pass11atlas_low.atlas", TextureAtlas.class);
				// Spins on update() until the queued atlas is finished. This blocks the render
				// thread but guarantees that the get() below and every findRegion call later in
				// show() find the atlas ready.
				while (!assets.manager.update()) {
				}
				assets.pass11atlas = assets.manager.get("data/pass11atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas", TextureAtlas.class);
			}
		} else {

			if (!assets.manager.isLoaded("data/pass11atlas.atlas")) {
				assets.manager.load("data/pass11atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass11atlas = assets.manager.get("data/pass11atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
			}
		}

		// init() must follow the loading, because the expression and guide managers it builds take
		// assets.pass11atlas.
		this.init();

		stage = new GameStage(480, 800, false, batch);

		// The back key checks in priority order: the platform's full-screen-small view (message 16
		// to the handler), then an open prompt, then an open store. Only after those, and only
		// during play before the finish, does it pause the game, or quit if the pause panel is
		// already up.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// The prompt is scaled to 0.8 and hidden in one parallel step, while the
						// store below fades, shrinks to 0 and moves to the stage centre (240, 400)
						// over 0.2 s before hiding.
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f),
										Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						// A second back press while the pause panel is open leaves the level. The
						// first press opens the panel.
						if (pauseGroup.isVisible()) {

							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);

							// render() reads this flag after drawing the current frame, unloads
							// the atlases and switches screens there.
							isCanSetScreen = true;
							// 发送flurry
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_11", false)) {
								// Recording paramaters in Flurry
								Map<String, String> map = new HashMap<String, String>();
								// Logged only while the level3_11 flag is absent or false in the
								// analytics preferences. The flush stores the flag at once, so the
								// event is not sent again after a restart.
								map.put("level3", "level3_11");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_11", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);

							// Message 5 goes to the platform handler only for players without the
							// ad-free flag. The pause button uses the same check.
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);

							gameIsPause = true;
						}
					}
				}
				// Returns the InputListener default result, so this listener does not mark the key
				// as handled.
				return super.keyDown(event, keycode);

			}
		});

		ui_stage = new Stage(480, 800, false, batch);

		// Both stages feed one multiplexer, with ui_stage passed first and the game stage second,
		// and it becomes the only input processor for this screen.
		NewInputMultiplexer im = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(im);

		// The background comes from bg1atlas, while every other level sprite below comes from
		// pass11atlas, publicatlas or prepareatlas.
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);

		/**
		 * 烟民
		 */
		smoker = new Image(assets.pass11atlas.findRegion("smoker"));
		smoker.setPosition(43, 0);
		stage.addActor(smoker);

		/**
		 * 加载动画图片
		 */
		expressionAct = new ExpressionAct();
		// Added right after the smoker so the face animation draws over the body.
		// chooseExpression() always places it at (118, 554).
		stage.addActor(expressionAct);

		/**
		 * 大脓包
		 */
		TextureRegion pustuleLarge = new TextureRegion(assets.pass11atlas.findRegion("pustule_large"));
		// The region is a new TextureRegion built from the atlas region before flipping. The flip
		// therefore mirrors only this copy and not the region other actors use.
		pustuleLarge.flip(true, false);
		pustule = new CollisionImage(pustuleLarge);
		pustule.setPosition(124, 346);
		// The origin sits 3 px right of and 3 px below the centre. The syringe fling's scaleTo(0,
		// 0) shrinks the pustule toward this point.
		pustule.setOrigin(pustule.getWidth() / 2 + 3, pustule.getHeight() / 2 - 3);

		stage.addActor(pustule);

		/**
		 * 小舌头
		 */
		uvula = new CollisionImage(assets.pass11atlas.findRegion("uvula"));
		uvula.setPosition(219, 335);
		// The origin is 1 px left of the horizontal centre and 10 px below the top. The spray's
		// 5/7 scale therefore shrinks the uvula toward that near-top point.
		uvula.setOrigin(uvula.getWidth() / 2 - 1, uvula.getHeight() - 10);
		stage.addActor(uvula);

		/**
		 * 口腔异味
		 */
		odor1 = new Odor(assets.pass11atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// The three moves sum to zero on each axis (-10 + 30 - 20 and -20 + 5 + 15), so the odor
		// loops around its start every 6 s. The second forever loop pulses the scale between 0.8
		// and 0.9 every 2 s.
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2),
				Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);

		odor2 = new Odor(assets.pass11atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		// Offsets again sum to zero (10 + 5 - 15 and 5 - 10 + 5), giving a 3 s loop. The scale
		// pulses between 0.6 and 0.5 every 2.4 s.
		odor2.addAction(Actions.forever(
				Actions.sequence(Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);

		odor3 = new Odor(assets.pass11atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		// This drift is a straight back-and-forth of (-20, 10) and back over 3 s, with the scale
		// pulsing between 0.6 and 0.7 every 4 s.
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2f), Actions.scaleTo(0.7f, 0.7f, 2f))));
		stage.addActor(odor3);

		/**
		 * 牙齿+牙渍+牙结石
		 */
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			// 左上
			teeth[0][i] = new Image(assets.pass11atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			// Each flipped variant needs its own TextureRegion, because flip() changes the region
			// it is called on. A shared region would carry earlier flips into later teeth.
			TextureRegion r1 = new TextureRegion(assets.pass11atlas.findRegion("toothup", i));
			r1.flip(true, false);
			// 右上
			teeth[0][7 - i] = new Image(r1);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion r2 = new TextureRegion(assets.pass11atlas.findRegion("toothup", i));
			r2.flip(false, true);
			// 左下
			teeth[1][i] = new Image(r2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion r3 = new TextureRegion(assets.pass11atlas.findRegion("toothup", i));
			r3.flip(true, true);
			// 右下
			teeth[1][7 - i] = new Image(r3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}

		// Lower tartar sits exactly on its tooth position. The upper pieces below are raised by
		// 34, 28 and 27 px above theirs (the first also shifted 1 px right). removeDisease() and
		// the grinding check flash at the plain tooth position.
		thickTartarDown_2 = new CollisionImage(assets.pass11atlas.findRegion("thicktartardown", 2));
		thickTartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(thickTartarDown_2);

		thickTartarDown_7 = new CollisionImage(assets.pass11atlas.findRegion("thicktartardown", 7));
		thickTartarDown_7.setPosition(assets.teethPosition[1][7].x, assets.teethPosition[1][7].y);
		stage.addActor(thickTartarDown_7);

		thickTartarUp_2 = new CollisionImage(assets.pass11atlas.findRegion("thicktartarup", 2));
		thickTartarUp_2.setPosition(assets.teethPosition[0][2].x + 1, assets.teethPosition[0][2].y + 34);
		stage.addActor(thickTartarUp_2);

		thickTartarUp_3 = new CollisionImage(assets.pass11atlas.findRegion("thicktartarup", 3));
		thickTartarUp_3.setPosition(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y + 28);
		stage.addActor(thickTartarUp_3);

		thickTartarUp_5 = new CollisionImage(assets.pass11atlas.findRegion("thicktartarup", 5));
		thickTartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y + 27);
		stage.addActor(thickTartarUp_5);

		// MathUtils.random(0, 4) is inclusive, so each residue picks one of five regions at random
		// on every show. The positions are fixed offsets from tooth positions, and removeDisease()
		// reuses those tooth positions for its flashes.
		residue1 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue1.setPosition(assets.teethPosition[0][3].x - 5, assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);

		residue2 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue2.setPosition(assets.teethPosition[0][6].x + 20, assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);

		residue3 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue3.setPosition(assets.teethPosition[0][4].x - 3, assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);

		residue4 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue4.setPosition(assets.teethPosition[1][1].x + 10, assets.teethPosition[1][1].y + 10);
		stage.addActor(residue4);

		residue5 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue5.setPosition(assets.teethPosition[1][5].x + 10, assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);

		residue6 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue6.setPosition(assets.teethPosition[0][1].x + 5, assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);

		residue7 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue7.setPosition(assets.teethPosition[1][6].x + 10, assets.teethPosition[1][6].y + 10);
		stage.addActor(residue7);

		residue8 = new CollisionImage(assets.pass11atlas.findRegion("tobacco_residue", MathUtils.random(0, 4)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);

		/**
		 * 效果管理器
		 */
		flashEfMg = new FlashEffectManager();
		// This effect actor lives on the game stage and is used only for the tartar flashes in
		// checkCollision(). removeDisease() uses pooled effects on ui_stage instead.
		stage.addActor(flashEfMg);

		/**
		 * 道具盘创建
		 */
		propsBoard = new Group();
		// Starts 250 px below the screen. GameStart() slides it up to y 0, and gameOver() slides
		// it back to -250 before the photo sequence.
		propsBoard.setPosition(0, -250);
		stage.addActor(propsBoard);

		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);

		vacuumCleaner = new VacuumCleaner(assets.pass11atlas);
		// Props are spread evenly by centre across the 480-wide stage. Centre x is k × 480 /
		// (propsNum + 1) for k = 1..5, which with propsNum 5 gives 80, 160, 240, 320 and 400. Each
		// setPosition subtracts half the prop's width to turn the centre into a left edge. The
		// reset position repeats the same value.
		vacuumCleaner.setPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
		vacuumCleaner.setResetPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
		vacuumCleaner.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning false while isUsingProp is set refuses the touch, so the prop receives
				// no drag or release events either. Returning true at the end claims the touch so
				// touchDragged and touchUp follow.
				if (isUsingProp) {
					return false;
				}
				// touchX and touchY hold the grab point in the prop's own coordinates. Dragging
				// moves the prop by the finger's offset from that point, so the prop does not jump
				// to put its corner under the finger.
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.vacuumCleanerGuideAnimation);
				// Raising the board and then the prop makes the dragged prop draw above the mouth
				// targets and the other props.
				propsBoard.toFront();
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// Plays the opening sound, then after 1 s swaps it for the looping sound. touchUp
				// stops the loop.
				vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {

					@Override
					public void run() {
						AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
					}
				}), Actions.delay(1), Actions.run(new Runnable() {

					@Override
					public void run() {
						AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
					}
				})));

				// If the cue board is fully open (x at or above 0), picking up a prop slides it
				// out to x -131 so it does not cover the mouth.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Example: grabbed at local (30, 40), the finger moves 5 px right, so the event
				// arrives at local x 35. The prop's x grows by 5, which puts the grab point back
				// under the finger at local x 30 for the next event.
				float distanceX = vacuumCleaner.getX();
				float distanceY = vacuumCleaner.getY();
				if (x != touchX) {
					distanceX += x - touchX;
				}
				if (y != touchY) {
					distanceY += y - touchY;
				}
				vacuumCleaner.setPosition(distanceX, distanceY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				// Clearing isTouched makes checkCollision() ignore this prop from the next frame
				// on, even while it is still animating back.
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}

		});
		propsBoard.addActor(vacuumCleaner);

		grindingWheel = new GrindingWheel(assets.pass11atlas, assets);
		grindingWheel.setPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2, 0);
		grindingWheel.setResetPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2, 0);
		grindingWheel.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.grindingWheelGuideAnimation);
				propsBoard.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				grindingWheel.move();
				// After the wheel is held for 0.5 s, state 1 makes chooseExpression() show the
				// pass11state1 face. Actual grinding raises it to state 2, and touchUp returns it
				// to 0.
				grindingWheel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

					@Override
					public void run() {
						state = 1;
					}
				})));

				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float distanceX = grindingWheel.getX();
				float distanceY = grindingWheel.getY();
				if (x != touchX) {
					distanceX += x - touchX;
				}
				if (y != touchY) {
					distanceY += y - touchY;
				}
				grindingWheel.setPosition(distanceX, distanceY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// State 0 hands the face back to the fear_value-based idle choice in
				// chooseExpression().
				state = 0;

				guideGroup.stop();
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}

		});
		propsBoard.addActor(grindingWheel);

		hook = new Hook(assets.pass11atlas);
		hook.setPosition(1440 / (propsNum + 1) - hook.getWidth() / 2, 0);
		hook.setResetPosition(1440 / (propsNum + 1) - hook.getWidth() / 2, 0);
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				// The hook changes no face state of its own. Residues react to it only through the
				// per-frame check in checkCollision().
				guideGroup.show(guideManager.hookGuideAnimation);
				propsBoard.toFront();
				hook.isTouched = true;
				hook.toFront();

				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float distanceX = hook.getX();
				float distanceY = hook.getY();
				if (x != touchX) {
					distanceX += x - touchX;
				}
				if (y != touchY) {
					distanceY += y - touchY;
				}
				hook.setPosition(distanceX, distanceY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				hook.isTouched = false;
				hook.reset();
			}

		});
		propsBoard.addActor(hook);

		syringe = new Syringe(assets.pass11atlas);
		syringe.setPosition(1920 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(1920 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		// Built as a named listener, not inline, so the injection can strip it with
		// syringe.clear() and add the same instance back once the syringe is reset.
		syringeListener = new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				guideGroup.show(guideManager.syringeGuideAnimation);
				propsBoard.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				// The same 0.5 s delayed switch to state 1 as the grinding wheel. The injection
				// then sets state 3 directly.
				syringe.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

					@Override
					public void run() {
						state = 1;
					}
				})));

				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float distanceX = syringe.getX();
				float distanceY = syringe.getY();
				if (x != touchX) {
					distanceX += x - touchX;
				}
				if (y != touchY) {
					distanceY += y - touchY;
				}
				syringe.setPosition(distanceX, distanceY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Resets the face state to 0 on release. This also runs when the injection ends
				// the drag through removeTouchFocus, though the injection sets state 3 right after
				// in the same check.
				state = 0;

				guideGroup.stop();
				syringe.isTouched = false;
				syringe.reset();
			}

		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		swellingSpray = new SwellingSpray(assets.pass11atlas, assets);
		swellingSpray.setPosition(2400 / (propsNum + 1) - swellingSpray.getWidth() / 2, 0);
		swellingSpray.setResetPosition(2400 / (propsNum + 1) - swellingSpray.getWidth() / 2, 0);
		swellingSpray.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				// The spray, like the hook, sets no face state. Its effect runs only through the
				// uvula check in checkCollision().
				guideGroup.show(guideManager.swellingSprayGuideAnimation);
				propsBoard.toFront();
				swellingSpray.isTouched = true;
				swellingSpray.toFront();

				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float distanceX = swellingSpray.getX();
				float distanceY = swellingSpray.getY();
				if (x != touchX) {
					distanceX += x - touchX;
				}
				if (y != touchY) {
					distanceY += y - touchY;
				}
				swellingSpray.setPosition(distanceX, distanceY);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				swellingSpray.isTouched = false;
				swellingSpray.reset();
			}

		});
		propsBoard.addActor(swellingSpray);

		/**
		 * 提示板
		 */
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored while any move or wobble action is still running on the
				// group. This keeps a second slide from fighting the first.
				if (cueGroup.getActions().size != 0) {
					return;
				}

				// -50 is the threshold between the two rest positions, 0 and -131. At or left of
				// it the board counts as closed, so a click opens it and restarts the 6 s
				// auto-hide count; otherwise it closes.
				if (cueGroup.getX() <= -50) {
					cueShowTime = 0;
					cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
				} else {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
			}

		});
		cueGroup.addListener(new ActorGestureListener() {

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size != 0) {
					return;
				}

				// A fling only opens a closed board when moving right and only closes an open
				// board when moving left. Other combinations do nothing.
				if (cueGroup.getX() <= -50 && velocityX > 0) {
					cueShowTime = 0;
					cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
				} else if (cueGroup.getX() > -50 && velocityX < 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
			}

		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts with x at minus the board width, fully off the left edge. GameStart() brings it
		// to 0, and later slides go to 0 or -131.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		// The centred origin makes the tick wobble in cueBoardUpdate() rotate the board about its
		// middle.
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[5];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 px apart and rows 45 px apart, counted down from 55 px below the top.
			// Indices 0 and 1 sit at x 45 and 103 in the first row, 2 and 3 in the second, and 4
			// alone at x 45 in the third. Ticks use the same cells so each covers its checkbox.
			cue_checkbox[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_image = new Image[5];
		cue_image[0] = new Image(assets.pass11atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass11atlas.findRegion("cue_grindingwheel"));
		cue_image[2] = new Image(assets.pass11atlas.findRegion("cue_hook"));
		cue_image[3] = new Image(assets.pass11atlas.findRegion("cue_syringe"));
		cue_image[4] = new Image(assets.pass11atlas.findRegion("cue_swelling_spray"));
		for (int i = 0; i < cue_image.length; i++) {
			// Each icon sits 35 px left of and 5 px below its checkbox cell, in the same
			// two-column grid.
			cue_image[i].setPosition(10 + i % 2 * 58, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_image[i]);
		}

		/**
		 * 表扬
		 */
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// initClear() is paired with fadeInClear() in GameStart(), clearDisable() once all ticks
		// show, and fadeOutClear() in gameOver(). removeDisease() is the override that acts on the
		// targets.
		initClear();

		guideGroup = new GuideGroup(assets.publicatlas);
		// Placed with a 10 px margin from the top-right corner of the 480 by 800 UI stage.
		guideGroup.setPosition(470 - guideGroup.getWidth(), 790 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);

		Button.ButtonStyle style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(style);
		// Starts at x -90, off screen. GameStart() slides it in to x 10, and gameOver() slides it
		// back out.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished, so the end sequence cannot be paused from
				// here.
				if (gameIsFinish) {
					return;
				}
				AudioManager.getInstance().play(assets.sound_button_short);

				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
				}

				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
		});
		ui_stage.addActor(pauseButton);

		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		// Half alpha dims the scene. The cover is added before pauseGroup, so it draws beneath the
		// panel but above the game stage.
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);

		// 拦截遮罩下方的点击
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

		// 20 px borders on all four sides keep the corners unscaled. The middle is stretched to
		// 160 px high, which sets pauseBoard's height.
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		patch.setMiddleHeight(160);
		pauseBoard = new Image(patch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally. The y value is the board height minus half the title's height, so
		// the title straddles the board's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle style2 = new Button.ButtonStyle();
		style2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(style2);
		quitButton.setPosition(20 * 2, 20 * 2);
		// Leaves the level directly from the button, with the same atlas unload and screen choice
		// as render()'s isCanSetScreen branch, and logs level3_11 once under the same flag as the
		// back key.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass11atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass11atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}

				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_11", false)) {
					// Recording paramaters in Flurry
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_11");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_11", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle style3 = new Button.ButtonStyle();
		style3.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(style3);
		// Mirrors the quit button: a 40 px margin from the right edge, on the same 40 px baseline.
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 20 * 2, 20 * 2);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);

				// Unlike the pause path, message 6 is sent regardless of the ad-free flag.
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
		// Alpha 0 and hidden until gameOver(), whose sequence makes it visible, fades it in over
		// 0.3 s and out over 0.5 s.
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle style4 = new Button.ButtonStyle();
		style4.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(style4);
		// Parked at y -100, below the screen, with touches disabled. gameOver() slides it in and
		// enables it only after that slide finishes.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass11atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass11atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);

		// Both spine actors sit on ui_stage and stay idle until gameOver() calls
		// photoSpine.takePhoto() and flashSpine.showFlash().
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		/**
		 * 开场的对话框
		 */
		dialogueGroup = new Group();
		// A click anywhere on the dialogue group skips the typing by moving subNumber to one short
		// of the full length. The label below has the same handler.
		dialogueGroup.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		ui_stage.addActor(dialogueGroup);

		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);

		Label.LabelStyle style5 = new Label.LabelStyle();
		style5.font = assets.font_35;
		style5.fontColor = Color.DARK_GRAY;

		currentString = "";
		// The full intro line that render() reveals character by character into currentString.
		finalString = "Since smoking and haze, uncle Tom has an inflammation in mouth.";
		dialogueLabel = new Label(currentString, style5);
		// The text bounds are measured while the label still holds the empty currentString. The
		// label's y is therefore set from that measurement, 20 px below the box's top.
		dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
		dialogueLabel.setWrap(true);
		// Wrapping at the box width minus 20 and top-left alignment keep each new character from
		// shifting the lines already shown.
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);

		Button.ButtonStyle nextStyle = new Button.ButtonStyle();
		nextStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextStyle);
		nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);

				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);

		// The subtitle sound loops from here until render() finds the text complete and stops it.
		AudioManager.getInstance().loop(assets.sound_subtitle);

		// The base show() runs only after every actor exists, including the stages and groups the
		// back-key listener uses.
		super.show();

		// 发送flurry
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_11", false)) {
			// Recording paramaters in Flurry
			Map<String, String> map = new HashMap<String, String>();
			// The level1_11 event is sent only while its flag is unset, and the flush stores the
			// flag at once. The relevel event below is sent on every show.
			map.put("level1", "level1_11");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_11", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		// 重新玩flurry
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_11");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		// stage.clear() removes all game-stage actors and listeners. show() rebuilds them, so the
		// next visit starts from a fresh scene.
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

		// The null check covers a screen disposed before show() ever created the stage.
		if (stage != null) {
			stage.dispose();
		}
	}

	void GameStart() {
		// Setting gameIsStart switches render() from typing the dialogue to running the collision,
		// cue and finish checks each frame.
		gameIsStart = true;

		dialogueGroup.setVisible(false);

		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// Actions.after waits for the pause button's 0.5 s slide-in to end, then starts the menu
		// music.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {

			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		// The cue board slides to x 0, fully open, and the prop board rises from -250 to 0, both
		// over 0.5 s. The cue board's 6 s auto-hide count starts once it reaches x 0.
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Runs every unpaused frame after the start. Each prop only acts while its isTouched flag is
	 * set by its drag listener. Results are shown by hiding actors, which cueBoardUpdate(),
	 * removeDisease() and gameOver() all read, and by writing state, fear_value and isUsingProp.
	 */
	public void checkCollision() {
		/**
		 * 吸尘器是否进入口腔异味对应范围
		 */
		if (vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;

				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// Clearing the drift and pulse loops first keeps them from moving the odor while
				// it is pulled into the vacuum.
				odor1.clearActions();
				// The target puts the odor's lower-left corner so its unscaled centre lands 25 px
				// right of the vacuum's left edge and 20 px below its top. Both moveTo and
				// scaleTo(0, 0) last 0.3 s.
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight() / 2, 0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				// Actions.after waits for the move and the shrink to finish. It then hides the
				// odor for good and frees isSunking for the next one.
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
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight() / 2, 0.3f));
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
						vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight() / 2, 0.3f));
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

		/**
		 * 砂轮是否磨了牙结石
		 */
		if (grindingWheel.isTouched && thickTartarDown_2.getRectangle().overlaps(grindingWheel.getRectangle())
				&& thickTartarDown_2.isVisible()) {
			// fear_value rises by one only on the first grinding contact of a play, from 1 to 2 in
			// a fresh game. The other tartar blocks share the same isUseGrindingWheel flag, so
			// touching a different tartar adds nothing.
			if (!isUseGrindingWheel) {
				fear_value++;
				isUseGrindingWheel = true;
			}

			// State 2 shows the grinding face while contact lasts. Alpha drops by a third of the
			// frame time per frame, so from full alpha 1 it reaches 0.2 after (1 - 0.2) × 3 = 2.4
			// s of contact. The tartar then flashes at its tooth position and is hidden.
			if (state != 2) {
				state = 2;
			}

			/**
			 * 修改透明度
			 */
			thickTartarDown_2.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			/**
			 * 根据透明度判断是否消失
			 */
			if (thickTartarDown_2.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[1][2]);
				thickTartarDown_2.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarDown_7.getRectangle().overlaps(grindingWheel.getRectangle())
				&& thickTartarDown_7.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value++;
				isUseGrindingWheel = true;
			}

			if (state != 2) {
				state = 2;
			}

			// The tartar checks are separate ifs rather than an else-if chain, so a wheel over two
			// tartars fades both in the same frame.
			thickTartarDown_7.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarDown_7.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[1][7]);
				thickTartarDown_7.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle())
				&& thickTartarUp_2.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value++;
				isUseGrindingWheel = true;
			}

			if (state != 2) {
				state = 2;
			}

			thickTartarUp_2.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_2.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[0][2]);
				thickTartarUp_2.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarUp_3.getRectangle().overlaps(grindingWheel.getRectangle())
				&& thickTartarUp_3.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value++;
				isUseGrindingWheel = true;
			}

			if (state != 2) {
				state = 2;
			}

			thickTartarUp_3.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_3.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[0][3]);
				thickTartarUp_3.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarUp_5.getRectangle().overlaps(grindingWheel.getRectangle())
				&& thickTartarUp_5.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value++;
				isUseGrindingWheel = true;
			}

			if (state != 2) {
				state = 2;
			}

			thickTartarUp_5.getColor().a -= Gdx.graphics.getDeltaTime() / 3;
			if (thickTartarUp_5.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[0][5]);
				thickTartarUp_5.setVisible(false);
			}
		}
		// When the wheel is still held but overlaps none of the five tartar rectangles, the face
		// drops from state 2 back to 0. The rectangles are tested even for hidden tartars.
		if (grindingWheel.isTouched && state == 2
				&& !thickTartarDown_2.getRectangle().overlaps(grindingWheel.getRectangle())
				&& !thickTartarDown_7.getRectangle().overlaps(grindingWheel.getRectangle())
				&& !thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle())
				&& !thickTartarUp_3.getRectangle().overlaps(grindingWheel.getRectangle())
				&& !thickTartarUp_5.getRectangle().overlaps(grindingWheel.getRectangle())) {
			state = 0;
		}

		/**
		 * 钩子是否夹起牙渍
		 */
		if (hook.isTouched && residue1.getRectangle().overlaps(hook.getRectangle()) && residue1.isVisible() && isPinch1) {
			// The hook checks form an else-if chain, so at most one residue starts its pick-up per
			// frame. Clearing isPinch1 keeps the same residue from restarting the sequence on the
			// next frame while the hook still overlaps it.
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			// The pick-up first jolts 10 to 20 px right and 10 px up while turning by -150 to -90
			// degrees over 0.1 s. It then drops 100 px while fading to alpha 0 over 0.5 s, and
			// finally hides the residue and restores its isPinch flag.
			residue1.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1 = true;
						}
					})));
		} else if (hook.isTouched && residue2.getRectangle().overlaps(hook.getRectangle()) && residue2.isVisible() && isPinch2) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			residue2.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));
		} else if (hook.isTouched && residue3.getRectangle().overlaps(hook.getRectangle()) && residue3.isVisible() && isPinch3) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			residue3.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));
		} else if (hook.isTouched && residue4.getRectangle().overlaps(hook.getRectangle()) && residue4.isVisible() && isPinch4) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			residue4.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));
		} else if (hook.isTouched && residue5.getRectangle().overlaps(hook.getRectangle()) && residue5.isVisible() && isPinch5) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			residue5.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));
		} else if (hook.isTouched && residue6.getRectangle().overlaps(hook.getRectangle()) && residue6.isVisible() && isPinch6) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			residue6.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));
		} else if (hook.isTouched && residue7.getRectangle().overlaps(hook.getRectangle()) && residue7.isVisible() && isPinch7) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			residue7.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));
		} else if (hook.isTouched && residue8.getRectangle().overlaps(hook.getRectangle()) && residue8.isVisible() && isPinch8) {
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			residue8.addAction(Actions.sequence(
					Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),
							Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0f, 0.5f)), Actions.run(new Runnable() {
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));
		}

		/**
		 * 注射器是否注射到脓包
		 */
		if (syringe.isTouched && pustule.getRectangle().contains(syringe.getSyringePoint()) && isIn
				&& pustule.isVisible()) {
			// The test uses the syringe's tip point against the pustule's rectangle, not a
			// rectangle overlap. isIn stops it from matching again while the syringe sits in the
			// pustule.
			this.isUsingProp = true;

			// Snaps the syringe so it lines up with the pustule centre: x is that centre minus 29
			// and y is that centre minus 220.
			syringe.setPosition(
					pustule.getX() + pustule.getWidth() / 2 - 32 + 3,
					pustule.getY() + pustule.getHeight() / 2 - 217 - 3);
			// Removing the drag focus stops syringeListener from receiving further drag events for
			// this touch, so the finger can no longer pull the syringe out of place.
			this.stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);

			AudioManager.getInstance().play(assets.sound_syringe);
			// clear() drops the syringe's actions and listeners, including syringeListener. The
			// fling listener added below is then the only input the syringe answers until the
			// reset re-adds syringeListener.
			syringe.clear();
			isIn = false;
			isInhale = true;

			// The syringe's first injection adds one to fear_value, through its own flag separate
			// from the grinding wheel's. After both, fear_value is 3 and the idle face reaches its
			// last stage.
			if (!isUseSyringe) {
				fear_value++;
				isUseSyringe = true;
			}

			// State 3 holds the injection face. The delayed reset in the fling handler brings it
			// back to 0.
			state = 3;

			syringe.addListener(new ActorGestureListener() {
				@Override
				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
					// Only a fling with negative vertical velocity while isInhale is still true
					// counts. isInhale is cleared at the end of this block, so later flings do
					// nothing until a new injection.
					if (isInhale && velocityY < 0) {
						syringe.inhale();
						// The pustule shrinks to nothing about its offset origin over 1 s and is
						// then hidden, which cueBoardUpdate() and gameOver() read as removed.
						pustule.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {

							@Override
							public void run() {
								pustule.setVisible(false);
							}
						})));
						// Timeline: after 1.2 s the face returns to state 0, the syringe slides to
						// (480, 170) over 0.5 s, and the last step restores normal use.
						syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable() {

							@Override
							public void run() {
								state = 0;
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {

							@Override
							public void run() {
								isUsingProp = false;
								guideGroup.stop();
								// clearListeners removes this fling listener before
								// syringeListener is added back, so a later injection does not
								// stack listeners. Setting isIn to true allows a new injection.
								syringe.clearListeners();
								syringe.resetPosition();
								syringe.addListener(syringeListener);
								isIn = true;
							}
						})));
						isInhale = false;
					}
				}
			});
		}

		/**
		 * 喷雾是否喷到小舌头
		 */
		if (swellingSpray.isTouched && uvula.getRectangle().overlaps(swellingSpray.getRectangle()) && uvula.isVisible()
				&& !isSwelling) {
			// isSwelling blocks this check from restarting the shrink on every frame while the
			// spray stays over the uvula.
			isSwelling = true;
			swellingSpray.isWorking();

			// After 0.5 s the uvula scales to 5/7 over 1 s, fades out over 0.5 s and is then
			// hidden, 2 s in total.
			uvula.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(5f / 7, 5f / 7, 1), Actions.alpha(0, 0.5f),
					Actions.run(new Runnable() {

						@Override
						public void run() {
							isSwelling = false;
							uvula.setVisible(false);
						}
					})));
		}
	}

	/**
	 * 选择表情
	 */
	public void chooseExpression() {
		// State 1 to 3 map to fixed faces. In state 0 the face depends on fear_value: 1 shows
		// pass11state0_0, 2 shows pass11state0_1, and 3 or more shows pass11state0_2. A fresh play
		// shows the first. After the grinding wheel or the syringe is first used it shows the
		// second, and after both the third.
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass11state0_0, 118, 554);
			} else if (fear_value < 3) {
				expressionAct.setExpression(expressionManager.pass11state0_1, 118, 554);
			} else {
				expressionAct.setExpression(expressionManager.pass11state0_2, 118, 554);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass11state1, 118, 554);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass11state2, 118, 554);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass11state3, 118, 554);
			break;
		}
	}

	/**
	 * Handles the cue board's auto-hide and ticks each of the five target groups once every target
	 * in it is hidden. Each newly shown tick triggers a wobble and the praise popup, and once all
	 * five are ticked clearDisable() runs.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			// The auto-hide waits until no action is running on the board. A board mid-slide or
			// mid-wobble is not pushed out until that action ends.
			if (cueShowTime >= 6.0f && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}

		/**
		 * 口腔异味是否去除
		 */
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[0].isVisible()) {
			// The tick's own visibility is the latch: once it is shown the condition fails, so the
			// wobble and praise fire only once per group.
			cue_tick[0].setVisible(true);

			// Rotations of +5, -10 and +5 over 0.4 s return the board to its starting angle.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		/**
		 * 牙结石是否去除
		 */
		if (!thickTartarDown_2.isVisible() && !thickTartarDown_7.isVisible() && !thickTartarUp_2.isVisible()
				&& !thickTartarUp_3.isVisible() && !thickTartarUp_5.isVisible() && !cue_tick[1].isVisible()) {
			cue_tick[1].setVisible(true);

			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		/**
		 * 牙垢是否去除
		 */
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()
				&& !cue_tick[2].isVisible()) {
			cue_tick[2].setVisible(true);

			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		/**
		 * 脓包是否去除
		 */
		if (!pustule.isVisible() && !cue_tick[3].isVisible()) {
			cue_tick[3].setVisible(true);

			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		/**
		 * 小舌头是否消肿
		 */
		if (!uvula.isVisible() && !cue_tick[4].isVisible()) {
			cue_tick[4].setVisible(true);

			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		// clearGroup's touchable state acts as the latch here. clearDisable() runs once when all
		// five ticks show, and its effect on clearGroup keeps this from repeating, as long as it
		// sets clearGroup to Touchable.disabled.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	/**
	 * Clears only the first group that still has visible targets, in this order: odors, tartar,
	 * residues, then the pustule and after it the uvula. Each target fades through a pooled flash
	 * and is hidden 0.2 s later. flurryFirstUse(11) is called on every call, even when nothing is
	 * left to clear.
	 */
	@Override
	public void removeDisease() {
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
			if (!thickTartarDown_2.isVisible() && !thickTartarDown_7.isVisible() && !thickTartarUp_2.isVisible()
					&& !thickTartarUp_3.isVisible() && !thickTartarUp_5.isVisible()) {
				if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
						&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()) {
					// The pustule and the uvula are cleared one per call, with the pustule first,
					// each flashing at its own current centre.
					if (pustule.isVisible()) {
						RemoveFlash(pustule.getX() + pustule.getWidth() / 2, pustule.getY() + pustule.getHeight() / 2,
								new Runnable() {

									@Override
									public void run() {
										pustule.setVisible(false);
									}
								});
					} else if (uvula.isVisible()) {
						RemoveFlash(uvula.getX() + uvula.getWidth() / 2, uvula.getY() + uvula.getHeight() / 2,
								new Runnable() {

									@Override
									public void run() {
										uvula.setVisible(false);
									}
								});
					}
				} else {
					// All residues still shown are cleared in this one call. Each flash is placed
					// at the tooth position the residue was offset from in show(), not at the
					// residue itself.
					if (residue1.isVisible()) {
						RemoveFlash(assets.teethPosition[0][3], new Runnable() {

							@Override
							public void run() {
								residue1.setVisible(false);
							}
						});
					}
					if (residue2.isVisible()) {
						RemoveFlash(assets.teethPosition[0][6], new Runnable() {

							@Override
							public void run() {
								residue2.setVisible(false);
							}
						});
					}
					if (residue3.isVisible()) {
						RemoveFlash(assets.teethPosition[0][4], new Runnable() {

							@Override
							public void run() {
								residue3.setVisible(false);
							}
						});
					}
					if (residue4.isVisible()) {
						RemoveFlash(assets.teethPosition[1][1], new Runnable() {

							@Override
							public void run() {
								residue4.setVisible(false);
							}
						});
					}
					if (residue5.isVisible()) {
						RemoveFlash(assets.teethPosition[1][5], new Runnable() {

							@Override
							public void run() {
								residue5.setVisible(false);
							}
						});
					}
					if (residue6.isVisible()) {
						RemoveFlash(assets.teethPosition[0][1], new Runnable() {

							@Override
							public void run() {
								residue6.setVisible(false);
							}
						});
					}
					if (residue7.isVisible()) {
						RemoveFlash(assets.teethPosition[1][6], new Runnable() {

							@Override
							public void run() {
								residue7.setVisible(false);
							}
						});
					}
					if (residue8.isVisible()) {
						RemoveFlash(assets.teethPosition[1][3], new Runnable() {

							@Override
							public void run() {
								residue8.setVisible(false);
							}
						});
					}
				}
			} else {
				// All tartar still shown is cleared together, with flashes at the tooth positions
				// the tartar was placed from.
				if (thickTartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {

						@Override
						public void run() {
							thickTartarUp_2.setVisible(false);
						}
					});
				}
				if (thickTartarUp_3.isVisible()) {
					RemoveFlash(assets.teethPosition[0][3], new Runnable() {

						@Override
						public void run() {
							thickTartarUp_3.setVisible(false);
						}
					});
				}
				if (thickTartarUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {

						@Override
						public void run() {
							thickTartarUp_5.setVisible(false);
						}
					});
				}
				if (thickTartarDown_2.isVisible()) {
					RemoveFlash(assets.teethPosition[1][2], new Runnable() {

						@Override
						public void run() {
							thickTartarDown_2.setVisible(false);
						}
					});
				}
				if (thickTartarDown_7.isVisible()) {
					RemoveFlash(assets.teethPosition[1][7], new Runnable() {

						@Override
						public void run() {
							thickTartarDown_7.setVisible(false);
						}
					});
				}
			}
		} else {
			// Each odor flashes at the centre of its unscaled bounds at its current drifted
			// position.
			if (odor1.isVisible()) {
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

		flurryFirstUse(11);
	}

	/**
	 * 在指定位置显示动画并在延时后执行指定动作
	 * 
	 * @param vector
	 * @param runnable
	 */
	void RemoveFlash(Vector2 vector, Runnable runnable) {
		// The pooled effect is added to ui_stage and starts its flash at once. After 0.2 s the
		// given runnable runs, then the effect is returned to the pool. The runnable always runs
		// before the free, inside the same sequence.
		float delayTime = 0.2f;
		final FlashEffectManager fx = flashPool.obtain();
		ui_stage.addActor(fx);
		fx.showFlash(vector);
		fx.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {

			@Override
			public void run() {
				flashPool.free(fx);
			}
		})));
	}

	/**
	 * 在指定位置显示动画并在延时后执行指定动作
	 * 
	 * @param x
	 * @param y
	 * @param runnable
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		// Same as the Vector2 version but takes a raw centre point, used for targets that move or
		// have no tooth position.
		float delayTime = 0.2f;
		final FlashEffectManager fx = flashPool.obtain();
		ui_stage.addActor(fx);
		fx.showFlash(x, y);
		fx.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable() {

			@Override
			public void run() {
				flashPool.free(fx);
			}
		})));
	}

	/**
	 * Fires once, when all 18 targets (three odors, five tartars, eight residues, the pustule and
	 * the uvula) are hidden and gameIsFinish is still false. It queues the end sequence, stores
	 * the unlock flag, drops any prop drag in progress and blocks new prop touches.
	 */
	void gameOver() {
		if (!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && !residue4.isVisible()
				&& !residue5.isVisible() && !residue6.isVisible() && !residue7.isVisible() && !residue8.isVisible()
				&& !thickTartarDown_2.isVisible() && !thickTartarDown_7.isVisible() && !thickTartarUp_2.isVisible()
				&& !thickTartarUp_3.isVisible() && !thickTartarUp_5.isVisible() && !pustule.isVisible()
				&& !odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !uvula.isVisible() && !gameIsFinish) {
			gameIsFinish = true;

			// Timeline: wait 1 s, then slide the prop board down over 0.5 s. Then take the photo
			// and fade in the white cover over 0.3 s, show the frame and pause the game stage.
			// Then fade out over 0.5 s, wait 0.5 s and slide the done button in.
			stage.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {

				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {

								@Override
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();

									flashCover.addAction(Actions.sequence(Actions.visible(true),
											Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {

												@Override
												public void run() {
													frame.setVisible(true);
													// Setting gameIsPause here, after the cover is fully
													// white, freezes the game stage under the frame.
													// ui_stage keeps acting so the rest of this sequence
													// still runs.
													gameIsPause = true;
													flashSpine.showFlash();
												}
											}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f),
											Actions.run(new Runnable() {

												@Override
												public void run() {
													// Target y is 20 plus 64 × density × 800 / screen
													// height, which scales the 64 figure into the
													// 800-high stage. Example: density 2 on a 1600 px
													// tall screen gives 20 + 64 × 2 × 0.5 = 84.
													done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20
															+ 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(),
															0.3f, Interpolation.pow2Out));
													done.addAction(Actions.after(
															Actions.run(new Runnable() {

																@Override
																public void run() {
																	// The done button accepts touches only after its
																	// slide-in ends, so it cannot be pressed while still
																	// moving.
																	done.setTouchable(Touchable.enabled);

																	// For players without the ad-free flag, message 5 is
																	// sent, and message 9 follows when Data's interrupt
																	// count is 2 or more.
																	if (!Data.getInstance().isAdFree()) {
																		Platform.getHandler(MainActivity.getInstance())
																				.sendEmptyMessage(5);
																		// 显示对话框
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
					// The pause button and the cue board slide off to the left at the same moment
					// the prop board starts down, each over 0.5 s.
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(),
							0.5f, Interpolation.pow2In));

					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f,
							Interpolation.pow2In));

					fadeOutClear();
				}
			})));

			// 解锁下一关
			Data.getInstance().getPrefs().putBoolean("pass11", true);
			// The pass11 flag is written and flushed right away, before the end animation, so it
			// persists even if the screen is left during the sequence.
			Data.getInstance().getPrefs().flush();

			// Cancelling touch focus ends any prop drag still in progress when the last target
			// disappears.
			stage.cancelTouchFocus();

			guideGroup.stop();
			// With isUsingProp set, every prop's touchDown refuses new touches until init() clears
			// the flag on the next show.
			isUsingProp = true;

			// 发送flurry
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_11", false)) {
				// Recording paramaters in Flurry
				Map<String, String> map = new HashMap<String, String>();
				// level2_11 is logged once under its own stored flag, while the relevel2 event
				// below is sent on every finish.
				map.put("level2", "level2_11");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_11", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			// 重新玩flurry
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_11");
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
