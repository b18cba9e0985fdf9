/*
 * Runs one timed treatment level: the player drags tools from two sliding trays onto the face to
 * drill and fill four decays, grind four tartar pieces, drain three pustules with the syringe,
 * wipe a chocolate stain and ice two swollen gums. show() loads the level atlases, resets the
 * shared flags through init() and builds a game stage plus a UI stage; then, while the game is not
 * paused, each render() call picks the face expression, tests tool hits in checkCollision, updates
 * the six-task cue board and checks for completion in gameOver. The int state and float fear_value
 * are written by tool listeners and collision code and read by chooseExpression, while isUsingProp
 * locks every tool and tray flip during a syringe extraction and after the level ends. Every way
 * out unloads this level's two atlases and switches to the loading or selection screen.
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are shared state: listeners built in show() write them and the per-frame methods read
 * them, so any new flag must also be reset in init() or a replay inherits the previous run's
 * value.
 */
public class Level36Screen extends TimingScreen {
	//游戏界面的舞台
	GameStage stage;
	//背景图片，女孩
	Image background, woman, glasses;
	//牙齿
	Image teeth[][];
	//牙垢
	CollisionImage thickTartarDown_3, thickTartarDown_4, thickTartarUp_2, thickTartarUp_7;
	//龋齿
	Decay decay1, decay2, decay3, decay4;
	//表情动画
	ExpressionAct expressionAct;
	/**
	 * Built in init() from pass36atlas; chooseExpression picks one of its expression sets from
	 * state and fear_value.
	 */
	ExpressionManager expressionManager;
	//可以使用的道具个数
	int propsNum = 5;
	//状态数字，根据不同的状态来初始化表情
	int state = 0;
	//道具板子
	Image board, board2;
	//左右两边翻转图标
	NewButton left_board, right_board;
	//道具列
	Group propsBoard, propsBoard2;
	//道具钻机
	DianZuan dianZuan;
	//道具填充
	Fillings fillings;
	//道具注射器
	Syringe syringe;
	/**
	 * Kept in a field so checkCollision can drop its touch focus when the syringe locks onto a
	 * pustule and can add it back once the extraction finishes.
	 */
	InputListener syringeListener;
	//道具纸巾
	TissueBox tissueBox;
	//道具手术刀、大蒜
	Scalpel scalpel;
	Garlic garlic;
	//拖动道具时的触摸起点
	float touchX, touchY;
	//跟道具注册器匹配的脓包
	CollisionImage pustule1, pustule2, pustule3;
	//巧克力污渍
	Image chocolatestain;
	/**
	 * Hit area for tissue wiping: the stain's bounds with the bottom 30 px removed. It is computed
	 * once in show(), so it must be rebuilt if the stain is ever moved.
	 */
	Rectangle chocolatestainRectangle;
	//水肿、肿胀
	CollisionImage swollenGums0, swollenGums1;
	//道具冰包
	IceBag iceBag;
	//道具磨机
	GrindingWheel grindingWheel;
	//恐惧指数,默认是1，首次使用钻机、注射器、磨机后各增加1
	float fear_value = 1;
	//区分有没有使用钻机
	boolean isUseDianZuan = false;
	//判断注射器是否还在支架里面，如果不在的话，脓包将不能被注对应的注射器
	boolean isIn = true;
	//判断注射器是否在吸
	boolean isInhale = false;
	//判断是否使用过注射器
	boolean isUseSyringe = false;
	//纸巾擦拭的水平移动距离
	float panDistance = 0;
	//污渍是否可被擦拭
	boolean oilstainIsCleaning = true;
	//判断道具冰袋是否正在消除水肿
	boolean isIcing = false;
	//冰包接触水肿的时间，用于消除水肿
	float iceTime0, iceTime1;
	//判断是否使用了研磨刀
	boolean isUseGrindingWheel = false;
	//通知栏
	Group cueGroup;
	/**
	 * Its height fixes the cue board's y, which is always 730 minus that height whether the board
	 * is out or tucked away.
	 */
	Image cue_board;//面板
	/**
	 * All four arrays use the same six indices: 0 drill, 1 fillings, 2 grinding wheel, 3 syringe,
	 * 4 tissue, 5 ice bag; when a task is done its question mark is hidden and its tick and image
	 * are shown.
	 */
	Image[] cue_checkbox, cue_tick, cue_mark, cue_image;//图标
	/**
	 * Played on the UI stage each time a task tick appears.
	 */
	ShowGreat great;//great动画
	/**
	 * Seconds the cue board has been fully out; cueBoardUpdate tucks it away at 6, and opening it
	 * by tap or fling sets it back to 0.
	 */
	float cueShowTime;//显示时间

	//暂停
	boolean gameIsPause;
	/**
	 * The pause button starts off screen at x = -90 and slides to x = 10 in GameStart; the other
	 * three live inside pauseGroup.
	 */
	NewButton pauseButton, quitButton, replayButton, continueButton;
	Group pauseGroup;
	/**
	 * pause_black_cover is a half-transparent full-screen layer that is shown and hidden together
	 * with pauseGroup.
	 */
	Image pauseBoard, pauseTitle, pause_black_cover;

	/**
	 * Made visible at the peak of the finish flash and left on screen.
	 */
	Image frame;//动画快门
	/**
	 * White full-screen layer, kept invisible at alpha 0 until gameOver fades it in and out.
	 */
	Image flashCover;//通关闪屏
	/**
	 * Sits below the screen and ignores touches until gameOver has slid it in.
	 */
	NewButton done;//返回选择界面通关按钮
	/**
	 * Single effect on the game stage, used for the flash when a tartar piece is ground away.
	 */
	FlashEffectManager flashEfMg;
	/**
	 * Supplies the effects used by removeDisease on the UI stage; init() replaces it on every
	 * show.
	 */
	Pool<FlashEffectManager> flashPool;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;

	/**
	 * Does no work; everything is built in show() so each entry to the level starts from fresh
	 * actors.
	 */
	public Level36Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Must run after show() has loaded pass36atlas, because the expression manager reads it.
	 * Resetting every flag and timer here is what makes a replay start clean, since the same
	 * screen object is shown again.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass36atlas, 12);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;
		fear_value = 1;
		isUsingProp = false;
		isUseDianZuan = false;
		isUseSyringe = false;
		isUseGrindingWheel = false;
		panDistance = 0;
		isIn = true;
		isInhale = false;
		oilstainIsCleaning = true;
		isIcing = false;
		iceTime0 = 0f;
		iceTime1 = 0f;
		cueShowTime = 0;

		// The pool creates a new FlashEffectManager whenever it has no freed one to hand out.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Game logic, game-stage actions and the countdown advance only while not paused, so pausing
	 * freezes tools, animations and the timer. Both stages are still drawn and the UI stage keeps
	 * acting, which lets the pause menu and the finish animation run.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			chooseExpression();

			// Tool hits, task updates and the finish test wait until gameIsStart is set; before
			// that only the expression and stage actions advance.
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}

			stage.act();
			// Skipped while paused, so the remaining time stops with the game.
			countDown(delta);
		}

		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// Raised by the back key, either from the pause menu or once an end button is enabled. The
		// low-quality atlas pair is unloaded and the game goes through the loading screen with
		// state 49; otherwise the normal pair is unloaded and the selection screen follows.
		if (isCanSetScreen) {
			// 注意：切换到不同关卡，这里参数会不一样
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass36atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass36atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}

		// Runs last, after this frame's drawing and any screen switch request.
		super.render(delta);
	}

	/**
	 * Left empty: both stages are created with a fixed 480 by 800 size.
	 */
	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Order matters here: the atlases are loaded first, init() then resets state and reads
	 * pass36atlas, the trays are built before any tool is added to them, and GameStart() comes
	 * last, once the pause button, cue group and tray it slides in all exist.
	 */
	@Override
	public void show() {
		// Each atlas is loaded only if it is missing, and the empty loop blocks until the
		// AssetManager has finished; when an atlas is already loaded, the existing assets field is
		// kept unchanged.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass36atlas_low.atlas")) {
				assets.manager.load("data/pass36atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass36atlas = assets.manager.get("data/pass36atlas_low.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {
				assets.manager.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass36atlas.atlas")) {
				assets.manager.load("data/pass36atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass36atlas = assets.manager.get("data/pass36atlas.atlas", TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}

		init();

		stage = new GameStage(480, 800, false, batch);
		stage.addListener(new InputListener() {
			// Back key order: close the platform's full-screen overlay (message 16), else dismiss
			// the prompt, else close the store. During play it opens the pause menu, or leaves the
			// level if the menu is already open. After the level ends it leaves only once an end
			// button is enabled.
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {// 正在显示提示
						AudioManager.getInstance().play(assets.sound_button_short);

						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					} else if (storeGroup.isVisible()) {// 正在显示商店
						AudioManager.getInstance().play(assets.sound_button_short);

						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {// 正在游戏
						// A second back press while paused leaves the level: render() acts on
						// isCanSetScreen at the end of the frame.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;

							// The quit event is logged only the first time, guarded by the
							// level3_36 flag in the Flurry preferences.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_36", false)) {
								// 统计中途退出
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_36");
								FlurryAgent.logEvent("level", map);

								Data.getInstance().getFlurryPrefs().putBoolean("level3_36", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);

							// Message 5 is sent only when ads are not disabled; the steps that
							// follow are the same as the pause button's.
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}

							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					} else if (gameIsFinish) {// 游戏结束
						// Back is ignored while the finish animation runs, because both end
						// buttons stay untouchable until then.
						if (done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled) {
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
						}
					}
				}

				return super.keyDown(event, keycode);
			}
		});

		// Both stages get input through the multiplexer. ui_stage holds the overlays and buttons
		// and is drawn after the game stage, so it appears on top.
		ui_stage = new Stage(480, 800, false, batch);

		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);

		// Actors are added in drawing order: background, face, expression, glasses, then the teeth
		// and the problems on them, so each later actor covers the earlier ones.
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);

		woman = new Image(assets.pass36atlas.findRegion("woman"));
		woman.setPosition(0, 0);
		stage.addActor(woman);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		glasses = new Image(assets.pass36atlas.findRegion("pass36glasses"));
		glasses.setPosition(79, 508);
		stage.addActor(glasses);

		// 添加牙齿，0表示上排，1表示下排
		//2表示上下,8表示牙齿数
		teeth = new Image[2][8];
		// Each of the four "toothup" regions fills all four quadrants: it is used as-is on the
		// upper left, mirrored horizontally on the upper right (7 - i), flipped vertically on the
		// lower left and flipped both ways on the lower right. For example, i = 1 fills [0][1],
		// [0][6], [1][1] and [1][6].
		for (int i = 0; i < 4; i++) {
			//assets.pass36atlas.findRegion("toothup", i)取得上排第i颗牙齿
			teeth[0][i] = new Image(assets.pass36atlas.findRegion("toothup", i));
			//setPosition(所有牙齿的x坐标值， 所有牙齿的y坐标值）
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			// Each flip is applied to a new TextureRegion copy, so the atlas region drawn
			// unflipped by teeth[0][i] is left unchanged.
			TextureRegion tr1 = new TextureRegion(assets.pass36atlas.findRegion("toothup", i));
			tr1.flip(true, false);
			teeth[0][7 - i] = new Image(tr1);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion tr2 = new TextureRegion(assets.pass36atlas.findRegion("toothup", i));
			tr2.flip(false, true);
			teeth[1][i] = new Image(tr2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion tr3 = new TextureRegion(assets.pass36atlas.findRegion("toothup", i));
			tr3.flip(true, true);
			teeth[1][7 - i] = new Image(tr3);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}

		//findRegion("thicktartardown", 3)取出序号为3的下排牙垢图
		thickTartarDown_3 = new CollisionImage(assets.pass36atlas.findRegion("thicktartardown", 3));
		// Lower tartar sits exactly at its tooth's position and the upper pieces get extra y
		// offsets of 23 and 19; the grinding flash uses the tooth position, not the offset one.
		thickTartarDown_3.setPosition(assets.teethPosition[1][3].x, assets.teethPosition[1][3].y);
		stage.addActor(thickTartarDown_3);

		thickTartarDown_4 = new CollisionImage(assets.pass36atlas.findRegion("thicktartardown", 4));
		thickTartarDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(thickTartarDown_4);

		thickTartarUp_2 = new CollisionImage(assets.pass36atlas.findRegion("thicktartarup", 2));
		thickTartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 23);
		stage.addActor(thickTartarUp_2);

		thickTartarUp_7 = new CollisionImage(assets.pass36atlas.findRegion("thicktartarup", 7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x, assets.teethPosition[0][7].y + 19);
		stage.addActor(thickTartarUp_7);

		// Added after the teeth and tartar, so its flash is drawn over them.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		//上排第2颗牙齿
		decay1 = new Decay(assets.pass36atlas.findRegion("decay2", 0), assets.pass36atlas.findRegion("decay2", 1), assets.pass36atlas.findRegion("fillings_effect"));
		// The four decays sit on teeth [0][1], [0][6], [1][0] and [1][5], with small per-tooth
		// offsets.
		decay1.setPosition(assets.teethPosition[0][1].x + 20, assets.teethPosition[0][1].y + 25);
		stage.addActor(decay1);

		//上排第7颗牙齿
		decay2 = new Decay(assets.pass36atlas.findRegion("decay1", 0), assets.pass36atlas.findRegion("decay1", 1), assets.pass36atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27);
		stage.addActor(decay2);

		//下排第1颗牙齿
		decay3 = new Decay(assets.pass36atlas.findRegion("decay1", 0), assets.pass36atlas.findRegion("decay1", 1), assets.pass36atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][0].x + 13, assets.teethPosition[1][0].y + 22);
		stage.addActor(decay3);

		//下排第6颗牙齿
		decay4 = new Decay(assets.pass36atlas.findRegion("decay0", 0), assets.pass36atlas.findRegion("decay0", 1), assets.pass36atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y + 22);
		stage.addActor(decay4);

		pustule1 = new CollisionImage(assets.pass36atlas.findRegion("pustule_middle"));//中脓包
		pustule1.setPosition(312, 365);
		// The origin is shifted by the same amount from the centre that checkCollision uses when
		// it snaps the syringe (-3,-3 here, -1,-1 for the small pustule, +3,-3 for the large one),
		// so a pustule scaled to zero shrinks toward where the syringe was placed.
		pustule1.setOrigin(pustule1.getWidth() / 2 - 3, pustule1.getHeight() / 2 - 3);
		stage.addActor(pustule1);

		pustule2 = new CollisionImage(assets.pass36atlas.findRegion("pustule_small"));// 小脓包
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth() / 2 - 1, pustule2.getHeight() / 2 - 1);
		stage.addActor(pustule2);

		//大脓包
		TextureRegion tr = new TextureRegion(assets.pass36atlas.findRegion("pustule_large"));
		// The large pustule uses a horizontally flipped copy, and its x offset is +3 instead of
		// -3.
		tr.flip(true, false);
		pustule3 = new CollisionImage(tr);
		pustule3.setPosition(124, 346);
		pustule3.setOrigin(pustule3.getWidth() / 2 + 3, pustule3.getHeight() / 2 - 3);
		stage.addActor(pustule3);

		//添加纸巾擦拭的东西
		//巧克力污渍（chocolate stain）
		chocolatestain = new Image(assets.pass36atlas.findRegion("chocolate_stain"));
		chocolatestain.setPosition(211, 201);
		stage.addActor(chocolatestain);
		// The rectangle starts 30 px above the image's bottom edge and is 30 px shorter, so wiping
		// the lowest strip of the stain does not count.
		chocolatestainRectangle = new Rectangle(chocolatestain.getX(), chocolatestain.getY() + 30, chocolatestain.getWidth(), chocolatestain.getHeight() - 30);

		swollenGums0 = new CollisionImage(assets.pass36atlas.findRegion("swollen_gums", 0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);

		swollenGums1 = new CollisionImage(assets.pass36atlas.findRegion("swollen_gums", 1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);

		// Must run before the tools are created, because each tool is added into propsBoard or
		// propsBoard2.
		initPropsBoard();

		grindingWheel = new GrindingWheel(assets.pass36atlas, assets);//磨机
		// Tool x slots are 480*k/(propsNum+1): with propsNum 5 this gives 80, 160, 240, 320 and
		// 400 for k = 1 to 5, computed in integers before half the tool's float width is
		// subtracted; each tool then gets its own nudge (-30 here). The reset position is the
		// same, so reset() brings the tool home.
		grindingWheel.setPosition(480 * 2 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 30, 0);
		grindingWheel.setResetPosition(480 * 2 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 30, 0);
		// Every tool listener follows one pattern: refuse the touch while isUsingProp is set,
		// store the local touch point, bring tray and tool to the front, and tuck the cue board
		// away if it is fully out.
		grindingWheel.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard2.toFront();
					grindingWheel.isTouched = true;
					grindingWheel.toFront();
					grindingWheel.move();
					// After half a second of holding, the face switches to state 1 (alarmed)
					// unless collision code has already set another state.
					grindingWheel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							state = 1;
						}
					})));

					// Only a board that is fully out (x >= 0) is sent to its tucked x of -131,
					// i.e. -47 - 84.
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			// x and y are local to the tool, so adding their change since touchDown moves the tool
			// by the finger's travel and leaves the grabbed point under the finger. Example:
			// grabbed at local (20,30), finger now at local (26,28), so the tool moves by (6,-2).
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = grindingWheel.getX();
				float dragY = grindingWheel.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				grindingWheel.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing always returns the face to state 0 and clears isTouched, so
				// checkCollision stops grinding at once.
				state = 0;
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard2.addActor(grindingWheel);

		dianZuan = new DianZuan(assets.pass36atlas, assets);
		// The drill is centred on the width of its staticDianZuan region rather than on the
		// actor's width, and sits 10 px lower than most tools.
		dianZuan.setPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					// Picking the drill up sets it to Moving; checkCollision switches it to
					// Working only while it is over a decay that still shows.
					dianZuan.setState(DianZuan.DianZuanState.Moving);
					dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							state = 1;
						}
					})));

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = dianZuan.getX();
				float dragY = dianZuan.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				dianZuan.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);

		fillings = new Fillings(assets.pass36atlas, assets);
		// Fillings change neither state nor fear; they act only where checkCollision finds a
		// drilled decay.
		fillings.setPosition(480 * 4 / (propsNum + 1) - fillings.getWidth() / 2 + 10, 0);
		fillings.setResetPosition(480 * 4 / (propsNum + 1) - fillings.getWidth() / 2 + 10, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					fillings.isTouched = true;
					fillings.toFront();

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = fillings.getX();
				float dragY = fillings.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				fillings.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Clearing isTouched stops squeezing immediately, even if the fillings are still
				// over a cavity.
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		syringe = new Syringe(assets.pass36atlas);
		syringe.setPosition(480 * 5 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(480 * 5 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		// Same drag pattern; the listener is stored so the syringe can be handed to a separate
		// fling listener while it is in a pustule and then given back.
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
						@Override
						public void run() {
							state = 1;
						}
					})));

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = syringe.getX();
				float dragY = syringe.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				syringe.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// This does not run after a lock-on, because checkCollision removes this
				// listener's touch focus, so state stays 2 until the extraction sequence sets it
				// back.
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);

		tissueBox = new TissueBox(assets.pass36atlas);
		tissueBox.setPosition(480 * 3 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.setResetPosition(480 * 3 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					// The box jumps so that the centre of the tissue lands under the finger: box
					// position plus local touch point, minus half the tissue's size.
					tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2, tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2);
					tissueBox.tissue.setVisible(true);
					propsBoard2.toFront();
					tissueBox.toFront();

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// An instant moveBy is applied on the next act and shifts the box by the touch's
				// offset from the tissue centre, which keeps the tissue centred under the finger.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2, y - tissueBox.tissue.getHeight() / 2));
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// On release the box slides to (480,154) in 0.2 s; Actions.after waits for the
				// actions already on the box before reset() puts it back.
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
				// Wiping counts only while the tissue overlaps the stain's hit area, the stain
				// still has some alpha, and no fade-out is already running.
				if (chocolatestainRectangle.overlaps(tissueBox.getRectangle()) && chocolatestain.getColor().a > 0 && oilstainIsCleaning) {
					// Each pan event adds its horizontal travel, capped at one stain width.
					// Example with a stain 50 wide: a delta of 80 adds 50, a delta of -12 adds 12,
					// and the fade starts once the total passes 150.
					if (Math.abs(deltaX) >= chocolatestain.getWidth()) {
						panDistance += chocolatestain.getWidth();
					} else {
						panDistance += Math.abs(deltaX);
					}

					if (panDistance > chocolatestain.getWidth() * 3) {
						// Cleared for the whole 0.5 s fade so further pans cannot queue another
						// fade; set back once the stain is hidden.
						oilstainIsCleaning = false;
						chocolatestain.addAction(Actions.alpha(0, 0.5f));
						chocolatestain.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								chocolatestain.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);

		iceBag = new IceBag(assets.pass36atlas);
		// Shares the 320 slot with the fillings but lives on the second tray, which is shown when
		// the first tray slides away.
		iceBag.setPosition(480 * 4 / (propsNum + 1) - iceBag.getWidth() / 2 + 30, 10);
		iceBag.setResetPosition(480 * 4 / (propsNum + 1) - iceBag.getWidth() / 2 + 30, 10);
		iceBag.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard2.toFront();
					iceBag.isTouched = true;
					iceBag.toFront();

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = iceBag.getX();
				float dragY = iceBag.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				iceBag.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				iceBag.isTouched = false;
				iceBag.reset();
			}
		});
		propsBoard2.addActor(iceBag);

		scalpel = new Scalpel(assets.pass36atlas);
		// The scalpel and garlic only drag and return; checkCollision does not test them against
		// any target.
		scalpel.setPosition(480 * 2 / (propsNum + 1) - scalpel.getWidth() / 2, -20);
		scalpel.setResetPosition(480 * 2 / (propsNum + 1) - scalpel.getWidth() / 2, -20);
		scalpel.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					scalpel.toFront();

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = scalpel.getX();
				float dragY = scalpel.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				scalpel.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// reset() alone sends it home; there is no isTouched flag or state change for this
				// tool.
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);

		garlic = new Garlic(assets.pass36atlas, assets);
		garlic.setPosition(480 * 3 / (propsNum + 1) - garlic.getWidth() / 2, 0);
		garlic.setResetPosition(480 * 3 / (propsNum + 1) - garlic.getWidth() / 2, 0);
		garlic.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				} else {
					touchX = x;
					touchY = y;

					propsBoard.toFront();
					garlic.toFront();

					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
					}
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = garlic.getX();
				float dragY = garlic.getY();

				if (x != touchX) {
					dragX += (x - touchX);
				}
				if (y != touchY) {
					dragY += (y - touchY);
				}

				garlic.setPosition(dragX, dragY);
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard.addActor(garlic);

		//通知栏
		cueGroup = new Group();
		// Tapping toggles the cue board between out (x = 0) and tucked (x = -131).
		cueGroup.addListener(new ClickListener() {//点击执行
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps are ignored while a slide or wobble is running, so moves cannot pile up.
				if (cueGroup.getActions().size != 0)
					return;

				// -50 splits the two resting spots: anything at or left of it counts as tucked.
				if (cueGroup.getX() <= -50) {
					cueShowTime = 0;
					cueGroup.addAction(Actions.moveTo(0, 10f + 720f - cue_board.getHeight(), 0.3f));
				} else {
					cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
				}
			}
		});
		// A rightward fling opens a tucked board and a leftward fling tucks an open one; flings
		// the other way are ignored.
		cueGroup.addListener(new ActorGestureListener() {//快速滑动执行
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size != 0)
					return;

				if (cueGroup.getX() <= -50 && velocityX > 0) {
					cueShowTime = 0;
					cueGroup.addAction(Actions.moveTo(0, 10f + 720f - cue_board.getHeight(), 0.3f));
				} else if (cueGroup.getX() > -50 && velocityX < 0) {
					cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen at minus its width; GameStart slides it out to x = 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 10f + 720f - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 px apart and three rows 45 px apart, counted down from the top.
			// Example: i = 3 gives column 1 and row 1, so x = 103 and y = height - 100.
			cue_checkbox[i].setPosition(5f + 40f + (i % 2) * 58, cue_board.getHeight() - 10f - 45f - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}

		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(5f + 40f + (i % 2) * 58, cue_board.getHeight() - 10f - 45f - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		cue_mark = new Image[6];
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass36atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass36atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass36atlas.findRegion("cue_grindingwheel"));
		cue_image[3] = new Image(assets.pass36atlas.findRegion("cue_syringe"));
		cue_image[4] = new Image(assets.pass36atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass36atlas.findRegion("cue_ice_bag"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// The mark and tool image in each cell sit 35 px left of and 5 px below its checkbox
			// and tick.
			cue_mark[i].setPosition(10f + (i % 2) * 58, cue_board.getHeight() - 10f - 50f - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);

			cue_image[i].setPosition(10f + (i % 2) * 58, cue_board.getHeight() - 10f - 50f - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		//great
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		//初始化倒计时
		initTotalTime(45);
		// The timing and clear helpers must exist before GameStart, which slides them in.
		initTiming();
		initClear();

		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(buttonStyle);
		// Starts off screen to the left; GameStart slides it to x = 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished, so the end screens cannot be paused.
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
		// The empty click listener makes the cover count presses as handled, so taps on it are
		// swallowed instead of reaching anything else.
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

		// With 20 px borders and a 400 by 160 middle, the panel is 440 by 200, so x = 20 centres
		// it in the 480-wide stage.
		NinePatch np = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		np.setMiddleHeight(160);
		np.setMiddleWidth(400);
		pauseBoard = new Image(np);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred and straddles the panel's top edge, half above it.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(buttonStyle);
		quitButton.setPosition(30, 40);
		// Leaves at once by the same unload and switch steps as render(), and logs the mid-level
		// quit only the first time.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass36atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass36atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}

				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_36", false)) {
					// 统计中途退出
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_36");
					FlurryAgent.logEvent("level", map);

					Data.getInstance().getFlurryPrefs().putBoolean("level3_36", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(buttonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 40);
		// Replay costs energy: on success it sends message 6 and shows this same screen again,
		// where show() rebuilds everything; without energy a prompt is shown instead.
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);

					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level36Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(buttonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		// Sends message 6, hides the pause menu and clears gameIsPause, so game logic and the
		// timer resume on the next frame.
		continueButton.addListener(new ClickListener() {
			@Override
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

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// x = 240 minus half its width centres it; y = -100 keeps it off screen until the finish.
		done.setPosition(480 / 2 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);

				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass36atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass36atlas.atlas");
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

		// super.show() runs after every actor exists and before GameStart starts the intro slides.
		super.show();

		GameStart();

		// Logs the first entry only once, guarded by the level1_36 preference.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_36", false)) {
			// 统计首次进入本关
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_36");
			FlurryAgent.logEvent("level", map);

			Data.getInstance().getFlurryPrefs().putBoolean("level1_36", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

		// Logged on every entry, replays included.
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_36");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		// Clearing the stage drops every actor and listener; show() builds new ones, so nothing
		// carries over except fields, which init() resets.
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
		// stage is null if the screen was never shown, hence the check.
		super.dispose();

		if (stage != null) {
			stage.dispose();
		}
	}

	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);

		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// The countdown starts only when the pause button's slide ends, so the intro takes no time
		// from the player.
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
	 * Builds two trays side by side: propsBoard starts below the screen and is raised by
	 * GameStart, while propsBoard2 waits just off the right edge at x = 480. A flip moves both 500
	 * px, then 30 back, then 10 forward, a net 480 that swaps which tray fills the screen.
	 */
	void initPropsBoard() {//初始化

		//道具组
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// Set by a qualifying fling and acted on only in touchUp, so the slide begins when the
			// finger lifts.
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Only fast, mostly horizontal flings count: at least 500 across and no more than
				// 250 vertically.
				if (Math.abs(velocityX) < 500 || Math.abs(velocityY) > 250)
					return;

				if (isUsingProp)
					return;

				//如果正在执行，就return
				if (propsBoard.getActions().size != 0)
					return;

				// propsBoard.getX() >= -200 means the first tray is showing (x = 0 rather than
				// -480), so a leftward fling may swap trays.
				if (velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The release must be at or below y = 154 in tray coordinates, the height of the
				// flip buttons, so flings higher up are ignored.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// The left flip button appears only after the slide and its settle have ended.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10f, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10f, 0, 0.2f, Interpolation.pow2)));
				}

				isFling = false;
			}
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (Math.abs(velocityX) < 500 || Math.abs(velocityY) > 250)
					return;

				if (isUsingProp)
					return;

				//如果正在执行，就return
				if (propsBoard.getActions().size != 0)
					return;

				// Tests propsBoard's x and actions rather than its own, since both trays always
				// move together.
				if (velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10f, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10f, 0, 0.2f, Interpolation.pow2)));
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

		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(buttonStyle);
		// Sits on the second tray's left edge and stays hidden until that tray is showing.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isUsingProp)
					return;

				left_board.setVisible(false);

				propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10f, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
					@Override
					public void run() {
						right_board.setVisible(true);
					}
				})));
				propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(-30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10f, 0, 0.2f, Interpolation.pow2)));
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		buttonStyle = new Button.ButtonStyle();
		TextureRegion tr = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		tr.flip(true, false);
		buttonStyle.up = new TextureRegionDrawable(tr);
		right_board = new NewButton(buttonStyle);
		// The flipped copy gives the right button a mirrored arrow while the atlas region stays
		// unflipped.
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isUsingProp)
					return;

				right_board.setVisible(false);

				propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10f, 0, 0.2f, Interpolation.pow2), Actions.run(new Runnable() {
					@Override
					public void run() {
						left_board.setVisible(true);
					}
				})));
				propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out), Actions.moveBy(30f, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10f, 0, 0.2f, Interpolation.pow2)));
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Runs every frame during play and tests each tool against its targets. The drill section
	 * resets state 3 to 0 when the drill is not working, and the grinding section runs after it,
	 * so grinding can set state 3 again in the same frame.
	 */
	public void checkCollision() {
		// Only the first decay whose rectangle holds the drill's getZuantouPoint is worked on in a
		// frame, checked in the order 1, 2, 3, 4.
		if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {//判断点是否处于坐标内部
			decay1.beHealing();

			// The drill stays Working and the face in state 3 only while the decay still has
			// alpha; once it is drilled clear the drill goes back to Moving.
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 3;

				// fear_value rises once per run for the drill, whatever decay is touched first.
				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);

				if (state == 3) {
					state = 0;
				}
			}
		} else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();

			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 3;

				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);

				if (state == 3) {
					state = 0;
				}
			}
		} else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay3.beHealing();

			if (decay3.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 3;

				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);

				if (state == 3) {
					state = 0;
				}
			}
		} else if (dianZuan.isTouched && decay4.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay4.beHealing();

			if (decay4.decay.getColor().a > 0) {
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 3;

				if (!isUseDianZuan) {
					fear_value += 1;
					isUseDianZuan = true;
				}
			} else {
				dianZuan.setState(DianZuan.DianZuanState.Moving);

				if (state == 3) {
					state = 0;
				}
			}
		} else {
			// Over no decay, or not held, a Working drill drops back to Moving and a state of 3
			// becomes 0.
			if (dianZuan.getState() == DianZuan.DianZuanState.Working)
				dianZuan.setState(DianZuan.DianZuanState.Moving);

			if (state == 3)
				state = 0;
		}

		// A cavity is filled only after its decay is drilled to zero alpha and only while the
		// cavity still shows; one decay per frame.
		if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle()) && decay2.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay2.beFill();
		} else if (fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle()) && decay3.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay3.beFill();
		} else if (fillings.isTouched && decay4.decay.getColor().a <= 0 && decay4.getRectangle().overlaps(fillings.getRectangle()) && decay4.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay4.beFill();
		}

		// The syringe locks on only while isIn is true and the pustule is still visible, so an
		// emptied pustule or a syringe already in use is skipped.
		if (syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule1.isVisible()) {
				isUsingProp = true;
				// Snaps the syringe so that its (32,217) point, shifted by the pustule's origin
				// offset, sits on the pustule's centre.
				syringe.setPosition(pustule1.getX() + pustule1.getWidth() / 2 - 32 - 3, pustule1.getY() + pustule1.getHeight() / 2 - 217 - 3);
				// Drops drag focus without sending touchUp, so the syringe stops following the
				// finger and isTouched stays true.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// Clearing removes the pending 0.5 s state-1 action and every listener, so nothing
				// overwrites state 2 or drags the syringe during extraction.
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}

				state = 2;

				// The temporary listener waits for a fling with negative vertical velocity,
				// downward in stage coordinates.
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule1.setVisible(false);
								}
							})));

							// Timeline: the pustule shrinks for 1 s, the face returns to state 0
							// at 1.2 s, the syringe slides out to (480,170) over 0.5 s, and then
							// the locks are released and the drag listener is put back.
							syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
								}
							}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									isUsingProp = false;
									syringe.clearListeners();
									syringe.resetPosition();
									syringe.addListener(syringeListener);
									isIn = true;
								}
							})));

							// Cleared at once, so a second fling during the animation does
							// nothing.
							isInhale = false;
						}
					}
				});
			}
		} else if (syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth() / 2 - 32 - 1, pustule2.getY() + pustule2.getHeight() / 2 - 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}

				state = 2;

				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule2.setVisible(false);
								}
							})));

							syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
								}
							}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									isUsingProp = false;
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
		} else if (syringe.isTouched && pustule3.getRectangle().contains(syringe.getSyringePoint())) {
			if (isIn && pustule3.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule3.getX() + pustule3.getWidth() / 2 - 32 + 3, pustule3.getY() + pustule3.getHeight() / 2 - 217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;

				if (!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}

				state = 2;

				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if (isInhale && velocityY < 0) {
							syringe.inhale();
							pustule3.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new Runnable() {
								@Override
								public void run() {
									pustule3.setVisible(false);
								}
							})));

							syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable() {
								@Override
								public void run() {
									state = 0;
								}
							}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									isUsingProp = false;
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
		}

		// Contact time builds up per gum and is not reset when the bag is lifted. Example: 0.6 s
		// of contact, a break, then 0.4 s more reaches 1 s and starts a 1 s fade. Gum 0 is checked
		// first.
		if (iceBag.isTouched && swollenGums0.getRectangle().overlaps(iceBag.getRectangle()) && swollenGums0.isVisible()) {
			iceTime0 += Gdx.graphics.getDeltaTime();

			// isIcing allows only one fade at a time, so the other gum waits until the running
			// fade finishes.
			if (iceTime0 >= 1 && !isIcing) {
				iceTime0 = 0;
				isIcing = true;

				swollenGums0.addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums0.setVisible(false);
					}
				})));
			}
		} else if (iceBag.isTouched && swollenGums1.getRectangle().overlaps(iceBag.getRectangle()) && swollenGums1.isVisible()) {
			iceTime1 += Gdx.graphics.getDeltaTime();

			if (iceTime1 >= 1 && !isIcing) {
				iceTime1 = 0;
				isIcing = true;

				swollenGums1.addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums1.setVisible(false);
					}
				})));
			}
		}

		// Alpha drops by frame time / 3 each frame; from full opacity a piece reaches the 0.2
		// cut-off after 2.4 s of overlap, i.e. 0.8 * 3.
		float duration = 3f;

		// Each tartar piece is tested on its own, so a wheel overlapping two pieces grinds both at
		// once.
		if (grindingWheel.isTouched && thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarDown_3.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			if (state != 3) state = 3;

			thickTartarDown_3.getColor().a -= Gdx.graphics.getDeltaTime() / duration;

			// At 0.2 the piece is removed outright with a flash at its tooth, instead of fading to
			// zero.
			if (thickTartarDown_3.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[1][3]);
				thickTartarDown_3.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarDown_4.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			if (state != 3)
				state = 3;
			thickTartarDown_4.getColor().a -= Gdx.graphics.getDeltaTime() / duration;

			if (thickTartarDown_4.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[1][4]);
				thickTartarDown_4.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarUp_2.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			if (state != 3)
				state = 3;
			thickTartarUp_2.getColor().a -= Gdx.graphics.getDeltaTime() / duration;

			if (thickTartarUp_2.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[0][2]);
				thickTartarUp_2.setVisible(false);
			}
		}
		if (grindingWheel.isTouched && thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarUp_7.isVisible()) {
			if (!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			if (state != 3)
				state = 3;
			thickTartarUp_7.getColor().a -= Gdx.graphics.getDeltaTime() / duration;

			if (thickTartarUp_7.getColor().a <= 0.2) {
				state = 0;

				flashEfMg.showFlash(assets.teethPosition[0][7]);
				thickTartarUp_7.setVisible(false);
			}
		}
		// Overlap is tested against all four rectangles, hidden pieces included, so the face
		// leaves state 3 only when the wheel touches none of them.
		if (grindingWheel.isTouched && state == 3 && !thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle()) && !thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle()) && !thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle()) && !thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle())) {
			state = 0;
		}
	}

	/**
	 * Called every unpaused frame before checkCollision, so it shows the state left at the end of
	 * the previous frame.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			// In state 0 the face reflects fear: 1 gives the first set, 2 the second, and 3 or 4
			// the third. fear_value starts at 1 and gains at most 1 each for the drill, syringe
			// and grinding wheel.
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass12state0_0, 123, 451);
			} else if (fear_value < 3) {
				expressionAct.setExpression(expressionManager.pass12state0_1, 123, 451);
			} else {
				expressionAct.setExpression(expressionManager.pass12state0_2, 123, 451);
			}
			return;
		case 1:
			expressionAct.setExpression(expressionManager.pass12state1, 123, 451);
			return;
		case 2:
			expressionAct.setExpression(expressionManager.pass12state2, 123, 451);
			return;
		case 3:
			expressionAct.setExpression(expressionManager.pass12state3, 123, 451);
			return;
		// Any other state leaves the current expression unchanged.
		default:
		}
	}

	/**
	 * Auto-tucks the cue board after 6 s out, then marks each task once it is complete; each
	 * task's tick is its own done flag, so each mark and its great run only once.
	 */
	void cueBoardUpdate(float delta) {
		// The 6 s countdown runs only while the board is fully out and no slide is running.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;

			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-47f - 84f, 10f + 720f - cue_board.getHeight(), 0.3f));
			}
		}

		//[钻机状态，填充物状态]
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0 && decay4.decay.getColor().a <= 0 && !cue_tick[0].isVisible()) {
			// The drill task is done when all four decays are drilled to zero alpha, before any
			// filling.
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);

			cue_tick[0].setVisible(true);
			// The wobble turns +5, -10, +5 degrees, ending at the starting angle.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		// The fillings task waits for all four Decay actors to be invisible.
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);

			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		if (!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible() && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);

			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		// The syringe task needs all three pustules hidden, which the extraction sequence does
		// after the shrink.
		if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);

			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		if (!chocolatestain.isVisible() && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);

			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		// The ice task needs both gums hidden.
		if (!swollenGums0.isVisible() && !swollenGums1.isVisible() && !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);

			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f, 0.1f), Actions.rotateBy(-10f, 0.2f), Actions.rotateBy(5f, 0.1f)));
			great.showGreat();
		}

		// With all six ticks shown the clear control is disabled, and only once, since the
		// touchable check fails after that.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && cue_tick[4].isVisible() && cue_tick[5].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}

	/**
	 * Each call removes only the first group of problems that still shows, in the order decays,
	 * tartar, pustules, stain, then both gums. Each item is hidden by a pooled flash 0.2 s later,
	 * and the use is then logged for level 36.
	 */
	@Override
	public void removeDisease() {
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()) {// 钻机
			if (!thickTartarUp_2.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_4.isVisible()) {// 磨机
				if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()) {//注射器
					// The stain goes before the gums, so when it still shows the gums are left for
					// a later call.
					if (chocolatestain.isVisible()) {
						RemoveFlash(chocolatestain.getX() + chocolatestain.getWidth() / 2, chocolatestain.getY() + chocolatestain.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								chocolatestain.setVisible(false);
							}
						});
					} else if (swollenGums0.isVisible() || swollenGums1.isVisible()) {
						if (swollenGums0.isVisible()) {
							RemoveFlash(swollenGums0.getX() + swollenGums0.getWidth() / 2, swollenGums0.getY() + swollenGums0.getHeight() / 2, new Runnable() {
								@Override
								public void run() {
									swollenGums0.setVisible(false);
								}
							});
						}
						if (swollenGums1.isVisible()) {
							RemoveFlash(swollenGums1.getX() + swollenGums1.getWidth() / 2, swollenGums1.getY() + swollenGums1.getHeight() / 2, new Runnable() {
								@Override
								public void run() {
									swollenGums1.setVisible(false);
								}
							});
						}
					}
				} else {// 注射器
					if (pustule1.isVisible()) {
						RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2, pustule1.getY() + pustule1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule1.setVisible(false);
							}
						});
					}
					if (pustule2.isVisible()) {
						RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2, pustule2.getY() + pustule2.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule2.setVisible(false);
							}
						});
					}
					if (pustule3.isVisible()) {
						RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2, pustule3.getY() + pustule3.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule3.setVisible(false);
							}
						});
					}
				}
			} else {// 磨机
				if (thickTartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						@Override
						public void run() {
							thickTartarUp_2.setVisible(false);
						}
					});
				}
				if (thickTartarUp_7.isVisible()) {
					RemoveFlash(assets.teethPosition[0][7], new Runnable() {
						@Override
						public void run() {
							thickTartarUp_7.setVisible(false);
						}
					});
				}

				if (thickTartarDown_4.isVisible()) {
					RemoveFlash(assets.teethPosition[1][4], new Runnable() {
						@Override
						public void run() {
							thickTartarDown_4.setVisible(false);
						}
					});
				}
				if (thickTartarDown_3.isVisible()) {
					RemoveFlash(assets.teethPosition[1][3], new Runnable() {
						@Override
						public void run() {
							thickTartarDown_3.setVisible(false);
						}
					});
				}
			}
		} else {// 钻机
			if (decay1.isVisible()) {
				RemoveFlash(decay1.getX() + decay1.getWidth() / 2, decay1.getY() + decay1.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						// Zeroing the decay alpha as well satisfies the drill task's alpha test,
						// not only the fillings task's visibility test.
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(decay2.getX() + decay2.getWidth() / 2, decay2.getY() + decay2.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if (decay3.isVisible()) {
				RemoveFlash(decay3.getX() + decay3.getWidth() / 2, decay3.getY() + decay3.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
			if (decay4.isVisible()) {
				RemoveFlash(decay4.getX() + decay4.getWidth() / 2, decay4.getY() + decay4.getHeight() / 2, new Runnable() {
					@Override
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);
					}
				});
			}
		}

		flurryFirstUse(36);
	}

	//对于不是中心的闪光效果
	void RemoveFlash(Vector2 v, Runnable run) {
		// Takes a flash from the pool and places it on the UI stage at the given point. After 0.2
		// s it runs the caller's hide action and returns the flash to the pool.
		final float duration = 0.2f;
		final FlashEffectManager f = flashPool.obtain();

		ui_stage.addActor(f);
		f.showFlash(v);
		f.addAction(Actions.sequence(Actions.delay(duration), Actions.run(run), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(f);
			}
		})));
	}

	/**
	 * Same steps as the Vector2 version, for callers that pass an actor's centre as two floats.
	 */
	void RemoveFlash(float x, float y, Runnable run) {
		final float duration = 0.2f;
		final FlashEffectManager f = flashPool.obtain();

		ui_stage.addActor(f);
		f.showFlash(x, y);
		f.addAction(Actions.sequence(Actions.delay(duration), Actions.run(run), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(f);
			}
		})));
	}

	/**
	 * Runs each frame during play; when all fourteen problem actors are hidden it starts the
	 * finish sequence once, guarded by gameIsFinish.
	 */
	void gameOver() {
		if (!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible() && !pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() && !decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !swollenGums0.isVisible() && !swollenGums1.isVisible() && !chocolatestain.isVisible()) {
			if (gameIsFinish)
				return;

			// Set before anything else, so later frames return early and the sequence is never
			// queued twice.
			gameIsFinish = true;
			//把道具栏移出屏幕
			stage.addAction(Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
				@Override
				public void run() {
					// One second after completion the first tray drops to -250. Only then does the
					// settlement sound play, the photo get taken and the white cover flash; the
					// done button slides in last.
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
									// Pausing here freezes the game stage; the rest of this
									// sequence lives on flashCover in the UI stage, which keeps
									// acting.
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									// The y offset converts 64 density-independent pixels into the
									// 800-unit stage. Example: density 2 on a 1600 px tall screen
									// gives 64 * 2 * 800 / 1600 = 64, so y = 84.
									done.addAction(Actions.moveTo(480 / 2 - done.getWidth() / 2, 20 + (64 * Gdx.graphics.getDensity()) * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										@Override
										public void run() {
											// Enabling done also lets the back key leave; ad
											// messages 5 and 9 are then sent only when ads are not
											// disabled, message 9 only when getInterrupt() is at
											// least 2.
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

					// The second tray, pause button, cue board, timer and clear control leave at
					// the same time as the first tray.
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					moveOutTimingGroup();
					fadeOutClear();
				}
			})));

			// The level is stored as passed immediately, before the animation finishes.
			Data.getInstance().getPrefs().putBoolean("pass36", true);
			Data.getInstance().getPrefs().flush();

			// Cancelling touch focus sends touchUp to held tools, so they return home, and
			// isUsingProp then blocks new grabs and tray flips.
			stage.cancelTouchFocus();

			isUsingProp = true;

			// First completion is logged once via the level2_36 flag; the replay-completion event
			// is logged every time.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_36", false)) {
				// 统计首次通关
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_36");
				FlurryAgent.logEvent("level", map);

				Data.getInstance().getFlurryPrefs().putBoolean("level2_36", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_36");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);

		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass36atlas_low.atlas");
			assets.manager.unload("data/bg5atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass36atlas.atlas");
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
			mainGame.setScreen(mainGame.level36Screen);
		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}

	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();

		isUsingProp = true;

		// 失败统计
		Map<String, String> map = new HashMap<String, String>();
		map.put("failednum", "failed_12");
		FlurryAgent.logEvent("failed", map);
	}
}
