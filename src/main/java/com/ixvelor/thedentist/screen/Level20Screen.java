/*
 * Runs one dental-treatment level on libGDX scene2d: the player drags props off two sliding boards
 * to pull threads, extract four bad teeth, scrape tartar, lance and stitch a wound and ice swollen
 * gums. show() loads the level atlases, resets progress through init() and builds every actor and
 * listener on a game stage and a UI stage. Each unpaused frame, render() picks the patient's face
 * from state and fear_value; once the game has started it also runs checkCollision(),
 * cueBoardUpdate() and gameOver(). Listeners and per-frame checks share flags, chiefly
 * isUsingProp, which locks every prop while a multi-step action such as a tooth pull is under way.
 * removeDisease() clears the remaining diseases one tier per call through pooled flash effects.
 * Leaving the level unloads both atlases and switches screens.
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
import com.badlogic.gdx.math.MathUtils;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.widgets.FirecrackerWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for level 20. ui_stage, isUsingProp, isCanSetScreen, the prompt, store and clear panels
 * and their helpers come from BaseScreen, not from this class.
 */
public class Level20Screen extends BaseScreen {
	GameStage stage;

	/**
	 * Spaces the prop slots across the 480-wide board: a prop centred at N / (propsNum + 1) uses
	 * integer division, so 1440 / 6 = 240, 480 / 6 = 80, 960 / 6 = 160, 1920 / 6 = 320 and 2400 /
	 * 6 = 400.
	 */
	int propsNum = 5;

	Image background;
	Image wealthy;
	Group propsBoard;
	Group propsBoard2;
	Image board;
	Image board2;
	
	NewButton right_board;
	NewButton left_board;
	

	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	/**
	 * Selects the face in chooseExpression(): 1 while the pliers are being tapped, 2 while the
	 * scalpel is over the pustule, 3 while the needle is in a wound area, and 0 otherwise.
	 */
	int state = 0;
	/**
	 * Starts at 1 and rises by one on the first use of the pliers, the scalpel and the needle,
	 * guarded by the isUse flags below, so it tops out at 4. In state 0, any value of 2 or more
	 * switches to the second idle face.
	 */
	float fear_value = 1;
	
	/**
	 * Normal teeth as [row][slot], with row 0 upper and row 1 lower. Slots 4 and 5 in both rows
	 * stay hidden until a replacement tooth is installed there.
	 */
	Image[][] teeth;
	CollisionImage badToothUp_4;
	CollisionImage badToothUp_5;
	CollisionImage badToothDown_4;
	CollisionImage badToothDown_5;
	/**
	 * These become true only once a replacement tooth has finished moving into its slot, or when
	 * removeDisease() heals the tooth. Pulling the bad tooth alone does not set them. gameOver(),
	 * the checklist and removeDisease() read these flags rather than tooth visibility.
	 */
	boolean badToothUp_4IsHealed;
	boolean badToothUp_5IsHealed;
	boolean badToothDown_4IsHealed;
	boolean badToothDown_5IsHealed;
	
	// 镊子夹线头
	InputListener tweezersListener;
	InputListener plierListener;
	Tweezers tweezers;
	Pliers pliers;
	CollisionImage residue1;
	CollisionImage residue2;
	/**
	 * isPinch stops checkCollision(), which runs every frame, from restarting a thread-pinch
	 * sequence that is already under way. isPull marks the pliers as gripping a bad tooth and
	 * waiting for taps, and touchTimes counts those taps.
	 */
	boolean isPinch = true;
	boolean isPull = false;
	int touchTimes = 0;
	/**
	 * _pliers is a half-transparent copy that previews where the dragged pliers would grip.
	 * isCanInstallNewTeeth is set when a tooth is gripped and cleared when its replacement is
	 * flung into place.
	 */
	Pliers _pliers;
	boolean isCanInstallNewTeeth = false;
	
	// 爆竹伤口，刺破脓包
	FirecrackerWound firecrackerWound;
	Image wound_cover;
	Scalpel scalpel;
	/**
	 * Total scalpel stroke length over the pustule. Once it reaches the threshold computed in the
	 * scalpel's pan handler, the pustule is cut.
	 */
	float scalpelPanDisatence = 0;
	/**
	 * isClamp blocks a second wound-thread grab while the tweezers hold one. isCanPull lets only
	 * one fling pull out the thread that is held.
	 */
	boolean isClamp = true;
	boolean isCanPull = false;

	// 刷子除牙结石
	Brush brush;
	/**
	 * Index 1 belongs to tartarDown_2, 2 to tartarDown_6 and 3 to tartarUp_2. The direction field
	 * keeps the last counted vertical pan delta, and the distance field keeps the scrub length
	 * counted so far.
	 */
	float brushpanDirection1 = 0;
	float brushpanDirection2 = 0;
	float brushpanDirection3 = 0;
	float brushpanDistance1 = 0;
	float brushpanDistance2 = 0;
	float brushpanDistance3 = 0;
	CollisionImage tartarDown_2;
	CollisionImage tartarDown_6;
	CollisionImage tartarUp_2;
	
	// 冰袋消肿
	IceBag iceBag;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;
	CollisionImage swollenGums0;
	CollisionImage swollenGums1;
	/**
	 * Shared by both gums, so only one gum can be fading under the ice at a time. iceTime0 and
	 * iceTime1 hold the seconds the held bag has spent over each gum, and they are not cleared
	 * when the bag moves away.
	 */
	boolean isIcing = false;
	float iceTime0 = 0;
	float iceTime1 = 0;

	// 纸巾
	TissueBox tissueBox;
	// 补牙工具
	Needle needle;
	Fillings fillings;

	// 提示板
	Group cueGroup;
	Image cue_board;
	/**
	 * Seconds the cue board has stayed open. cueBoardUpdate() retracts the board once this reaches
	 * 6.
	 */
	float cueShowTime;
	ShowGreat great;

	// 设置按钮
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;

	Image frame;
	Image flashCover;
	NewButton done;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	FlashEffectManager flashEfMg;

	boolean gameIsPause;
	boolean gameIsStart;
	boolean gameIsFinish;

	/**
	 * First-use flags. Each one lets its tool raise fear_value exactly once.
	 */
	boolean isUseScalpel = false;
	boolean isUseNeedle = false;
	boolean isUsePilers = false;

	/**
	 * The touch point, in the prop's own coordinates, recorded at touchDown. Every drag listener
	 * shares it, which works because only one prop can be held at a time.
	 */
	float touchX, touchY;

	public Level20Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every progress field so the same screen instance starts clean each time it is shown.
	 * It must run after the atlases are loaded, because ExpressionManager reads
	 * assets.pass20atlas.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass20atlas, 8);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;
		fear_value = 1;
		// Inherited lock: while it is true, every prop's touchDown returns false and the
		// board-swap buttons and flings do nothing.
		isUsingProp = false;

		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_4IsHealed = false;
		badToothDown_5IsHealed = false;

		
		isUsePilers = false;
		isUseScalpel = false;
		isUseNeedle = false;
		scalpelPanDisatence = 0;
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		// 钳子拔牙
		isPinch = true;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		// 爆竹伤口，刺破脓包
		scalpelPanDisatence = 0;
		isClamp = true;
		isCanPull = false;
		// 冰袋消肿
		isIcing = false;
		iceTime0 = 0;
		iceTime1 = 0;
		// 提示板
		cueShowTime = 0;

		// A fresh pool of flash effects for RemoveFlash(). Pool.obtain() calls newObject() only
		// when no freed instance is waiting.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * While paused, the game stage is still drawn but neither acts nor runs game logic; ui_stage
	 * always acts, so the pause panel and its buttons keep working. Game logic runs only after
	 * GameStart() has set gameIsStart.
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
				 gameOver();
			 }

			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// The back key sets isCanSetScreen while the pause panel is open. The level then unloads
		// both atlases for its quality variant; the low variant goes through the loading screen
		// with state 50, and the normal variant goes straight to level select.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass20atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass20atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Each atlas is loaded only if the manager does not already hold it. The low-quality and
	 * normal variants use different file names but are stored in the same assets fields.
	 */
	@Override
	public void show() {
		/** 载入资源等级 */
		if (mainGame.pTypeIsLow) {
			// update() is polled in a busy loop until loading finishes, so show() blocks. The
			// atlas must be ready before init() and actor creation call findRegion on it.
			if (!assets.manager.isLoaded("data/pass20atlas_low.atlas")) {
				assets.manager.load("data/pass20atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass20atlas = assets.manager.get(
						"data/pass20atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {
				assets.manager
						.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas",
						TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass20atlas.atlas")) {
				assets.manager.load("data/pass20atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass20atlas = assets.manager.get("data/pass20atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager
						.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas",
						TextureAtlas.class);
			}
		}

		init();

		// The game stage uses a fixed 480x800 virtual size, and every coordinate in this file is
		// in that space.
		stage = new GameStage(480, 800, false, batch);
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// The back key closes the topmost layer first: the full-screen platform view
				// (message 16), then the prompt dialog, then the store. Only when none of these is
				// open does it toggle the pause panel. A second press while paused leaves the
				// level through render().
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) { // 提醒音效，提醒dialog动画，且关闭提醒
						AudioManager.getInstance().play(
								assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));

					} else if (storeGroup.isVisible()) { // 商店音效，商店关闭动画，且关闭商店
						AudioManager.getInstance().play(
								assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(Actions.fadeOut(0.2f),
										Actions.scaleTo(0, 0, 0.2f),
										Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0, 0.2f), Actions.visible(false)));

					} else {
						if (gameIsStart && !gameIsFinish) {
							if (pauseGroup.isVisible()) { // 如果暂停面板已展开，则销毁暂停面板
								// 退出音效,暂停界面关闭，回菜单动画
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(
										assets.sound_button_long);
								isCanSetScreen = true;
								// The analytics event for leaving this level is logged once per
								// install, guarded by a flag saved in the analytics preferences.
								if (!Data.getInstance().getFlurryPrefs()
										.getBoolean("level3_20", false)) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("level3", "level3_20");
									FlurryAgent.logEvent("level", map);
									Data.getInstance().getFlurryPrefs()
											.putBoolean("level3_20", true);
									Data.getInstance().getFlurryPrefs()
											.flush();
								}
							} else {
								AudioManager.getInstance().play(
										assets.sound_button_short);
								// Sends message 5 to the platform handler on pause unless ads are
								// off. The continue button later sends message 6.
								if (!Data.getInstance().isAdFree()) {
									Platform.getHandler(
											MainActivity.getInstance())
											.sendEmptyMessage(5);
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

		// ui_stage is passed to the multiplexer before the game stage, so it is offered input
		// first.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(
				ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);

		wealthy = new Image(assets.pass20atlas.findRegion("wealthy"));
		wealthy.setPosition(0, 0);
		stage.addActor(wealthy);
		
		// 表情管理器
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// 爆竹伤口
		firecrackerWound = new FirecrackerWound(assets.pass20atlas);
		// The wound is rotated 45 degrees. The scalpel threshold later reads this rotation, and
		// wound_cover copies both the position and the rotation so it lies exactly over the wound.
		firecrackerWound.setPosition(114, 331);
		firecrackerWound.setRotation(45);
		stage.addActor(firecrackerWound);
		// 伤口包扎
		wound_cover = new Image(assets.pass20atlas.findRegion("wound_cover"));
		wound_cover.setPosition(firecrackerWound.getX(), firecrackerWound.getY());
		wound_cover.setRotation(firecrackerWound.getRotation());
		wound_cover.setVisible(false);
		stage.addActor(wound_cover);

		// 画正常牙齿
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass20atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion region = new TextureRegion(assets.pass20atlas.findRegion("toothup", i));
			region.flip(true, false);
			teeth[0][7 - i] = new Image(region);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			region = new TextureRegion(assets.pass20atlas.findRegion("toothup", i));
			region.flip(false, true);
			teeth[1][i] = new Image(region);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			region = new TextureRegion(assets.pass20atlas.findRegion("toothup", i));
			region.flip(true, true);
			teeth[1][7 - i] = new Image(region);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// Slots 4 and 5 stay hidden because bad teeth sit there. They reappear as the replacement
		// teeth.
		teeth[0][4].setVisible(false);
		teeth[0][5].setVisible(false);
		teeth[1][4].setVisible(false);
		teeth[1][5].setVisible(false);

		// 画病牙
		badToothUp_4 =  new CollisionImage(assets.pass20atlas.findRegion("badtoothup", 4));
		badToothUp_4.setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y);
		stage.addActor(badToothUp_4);
		badToothUp_5 = new CollisionImage(assets.pass20atlas.findRegion("badtoothup", 5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);
		badToothDown_4 = new CollisionImage(
				assets.pass20atlas.findRegion("badtoothdown", 4));
		badToothDown_4.setPosition(assets.teethPosition[1][4].x,
				assets.teethPosition[1][4].y);
		stage.addActor(badToothDown_4);
		badToothDown_5 = new CollisionImage(
				assets.pass20atlas.findRegion("badtoothdown", 5));
		badToothDown_5.setPosition(assets.teethPosition[1][5].x,
				assets.teethPosition[1][5].y);
		stage.addActor(badToothDown_5);

		// 竖着的两根线头
		residue1 = new CollisionImage(assets.pass20atlas.findRegion("residue", 0));
		residue1.setPosition(assets.teethPosition[0][7].x - 10,
				assets.teethPosition[0][7].y + 20);
		stage.addActor(residue1);
		residue2 = new CollisionImage(assets.pass20atlas.findRegion("residue", 1));
		residue2.setPosition(assets.teethPosition[1][3].x,
				assets.teethPosition[1][3].y + 15);
		stage.addActor(residue2);

		// 牙结石
		tartarDown_2 = new CollisionImage(assets.pass20atlas.findRegion("tartardown", 2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		tartarDown_6 = new CollisionImage(assets.pass20atlas.findRegion("tartardown", 6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);

		tartarUp_2 = new CollisionImage(assets.pass20atlas.findRegion("tartarup", 2));
		// Upper tartar is raised 31 above the slot origin, while the lower pieces sit on their
		// slot origin.
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
		stage.addActor(tartarUp_2);

		// 闪光特效
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// 肿胀牙龈
		swollenGums0 = new CollisionImage(assets.pass20atlas.findRegion("swollen_gums", 0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);
		swollenGums1 = new CollisionImage(assets.pass20atlas.findRegion("swollen_gums", 1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);

		/** 道具板 */
		initPropsBoard();
		// 镊子
		tweezers = new Tweezers(assets.pass20atlas, assets);
		tweezers.setPosition(1440 / (propsNum + 1) - tweezers.getWidth() / 2 + 10, 0);
		tweezers.setResetPosition(1440 / (propsNum + 1) - tweezers.getWidth() / 2 + 10, 0);
		// Kept in a field because checkCollision() removes touch focus from this listener and
		// later re-adds it after a pinch or pull.
		tweezersListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				// Records the grab point so touchDragged can move the prop by the finger's offset
				// from it.
				touchX = x;
				touchY = y;
				// Raising the board and then the prop draws the held prop above the teeth and the
				// other board.
				propsBoard.toFront();
				tweezers.isTouched = true;
				tweezers.toFront();
				
				// 提示板收回
				if (cueGroup.getX() >= 0) {
					// Grabbing any prop slides an open cue board back to x = -131, which clears
					// the area where props are used.
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			// x and y are in the prop's own coordinates, so shifting the prop by (x - touchX, y -
			// touchY) keeps the grabbed point under the finger.
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = tweezers.getX(), y0 = tweezers.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				tweezers.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing isTouched stops the wound-thread check in checkCollision(), which
				// requires the tweezers to be held.
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);

		// 钳子拔牙
		_pliers = new Pliers(assets.pass20atlas, assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		pliers = new Pliers(assets.pass20atlas, assets);
		pliers.setPosition(480 / (propsNum + 1) - pliers.getWidth() / 2, -10);
		pliers.setResetPosition(480 / (propsNum + 1) - pliers.getWidth() / 2, -10);
		plierListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp)
					return false;
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				pliers.toFront();
				// Called on every grab, before any drag begins.
				pliers.clip();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = pliers.getX(), y0 = pliers.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				pliers.setPosition(x0, y0);

				// The bad teeth are checked in a fixed order (lower 4, lower 5, upper 4, upper 5),
				// and the first visible one that overlaps gets the half-transparent preview. Lower
				// teeth turn the pliers 180 degrees so they grip from below.
				if (pliers.getRectangle().overlaps(
						badToothDown_4.getRectangle())
						&& badToothDown_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					// The preview is centred on the tooth and sits a third of the tooth's height
					// below its base, plus 10. For a tooth at y 200 with height 90, that gives y =
					// 200 - 30 + 10 = 180.
					_pliers.setPosition(badToothDown_4.getX()
							+ (badToothDown_4.getWidth()) / 2
							- _pliers.getWidth() / 2,
							badToothDown_4.getY()
									- (badToothDown_4.getHeight() * 1 / 3) + 10);
					_pliers.prepareForPull(badToothDown_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothDown_5.getRectangle())
						&& badToothDown_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_5.getX()
							+ (badToothDown_5.getWidth()) / 2
							- _pliers.getWidth() / 2,
							badToothDown_5.getY()
									- (badToothDown_5.getHeight() * 1 / 3) + 10);
					_pliers.prepareForPull(badToothDown_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					// Upper teeth are gripped from above: the pliers' top edge lines up two-thirds
					// of the way up the tooth, so y = tooth y + 2h/3 - pliers height.
					_pliers.setPosition(badToothUp_4.getX()
							+ (badToothUp_4.getWidth()) / 2
							- pliers.getWidth() / 2, badToothUp_4.getY()
							+ (badToothUp_4.getHeight() * 2 / 3)
							- pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX()
							+ (badToothUp_5.getWidth()) / 2
							- pliers.getWidth()  / 2, badToothUp_5.getY()
							+ (badToothUp_5.getHeight() * 2 / 3)
							- pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// 如果松开手的时候钳子和病牙是重合的。
				if (pliers.getRectangle().overlaps(
						badToothDown_4.getRectangle())
						&& badToothDown_4.isVisible()) { 
					_pliers.setVisible(false);
					// Locks every prop until the replacement tooth is installed, which clears
					// isUsingProp again.
					isUsingProp = true;
					pliers.setRotation(180);
					pliers.setPosition(
							badToothDown_4.getX()
									+ (badToothDown_4.getWidth()) / 2
									- pliers.getWidth() / 2,
							badToothDown_4.getY()
									- (badToothDown_4.getHeight() * 1 / 3) + 10);
					// Removing touch focus and calling clear() strips the drag listener, so
					// further touches do not move the pliers during the pull. plierListener is
					// added back when the pull animation ends.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_4);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);

					// The bad tooth image is hidden, and the neighbour is brought forward so the
					// draw order stays correct: the other bad tooth if it is still there,
					// otherwise the normal tooth in slot 5.
					badToothDown_4.setVisible(false);
					if (badToothDown_5.isVisible()) {
						badToothDown_5.toFront();
					} else {
						teeth[1][5].toFront();
					}
					// isPull lets checkCollision() count taps. isCanInstallNewTeeth lets the
					// coming replacement tooth accept its fling.
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(
						badToothDown_5.getRectangle())
						&& badToothDown_5.isVisible()) {
					_pliers.setVisible(false); 
					isUsingProp = true;
					pliers.setRotation(180);
					pliers.setPosition(
							badToothDown_5.getX()
									+ (badToothDown_5.getWidth()) / 2
									- pliers.getWidth() / 2,
							badToothDown_5.getY()
									- (badToothDown_5.getHeight() * 1 / 3) + 10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_5);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);

					badToothDown_5.setVisible(false);
					teeth[1][6].toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps( 
						badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.setVisible(false); 
					isUsingProp = true;
					pliers.setPosition(
							badToothUp_4.getX()
									+ (badToothUp_4.getWidth()) / 2
									- pliers.getWidth() / 2,
							badToothUp_4.getY() + (badToothUp_4.getHeight() * 2 / 3)
									- pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					
					badToothUp_4.setVisible(false);
					if (badToothUp_5.isVisible()) {
						badToothUp_5.toFront();
					} else {
						teeth[0][5].toFront();
					}

					// Swollen gums and the thread near the upper teeth are raised again so the
					// pliers do not cover them.
					if (swollenGums0.isVisible()) {
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps( 
						badToothUp_5.getRectangle())
						&& badToothUp_5.isVisible()) {
					_pliers.setVisible(false); 
					isUsingProp = true;
					pliers.setPosition(
							badToothUp_5.getX()
									+ (badToothUp_5.getWidth()) / 2
									- pliers.getWidth() / 2,
							badToothUp_5.getY() + (badToothUp_5.getHeight() * 2 / 3)
									- pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(
							assets.sound_pliers_caught);
					
					badToothUp_5.setVisible(false);
					teeth[0][6].toFront();

					if (residue1.isVisible()) {
						residue1.toFront();
					}
					if (swollenGums0.isVisible()) {
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				} else {
					// Released away from any bad tooth, the pliers simply return to their board
					// slot.
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		// 刮刀
		scalpel = new Scalpel(assets.pass20atlas);
		scalpel.setPosition(2400 / (propsNum + 1) - scalpel.getWidth() / 2,
				-10);
		scalpel.setResetPosition(2400 / (propsNum + 1) - scalpel.getWidth()/ 2, -10);
		scalpel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				scalpel.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = scalpel.getX(), y0 = scalpel.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				scalpel.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing before the pustule is cut returns the face to idle. After a cut, the
				// beCut callback resets the state instead.
				if (!firecrackerWound.isCut) {
					state = 0;
				}
				scalpel.reset();
			}
		});
		scalpel.addListener(new ActorGestureListener() {
			// Works only while the scalpel's tip lies inside the pustule polygon and the pustule
			// is still shown. Moving the tip over it switches the face to state 2.
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// 用刮刀的尖端点判断，是否在脓包范围内
				if (firecrackerWound.getPustulePolygon().contains(
						scalpel.getScalpelPoint().x, scalpel.getScalpelPoint().y)
						&& firecrackerWound.pustule.isVisible()) {
					state = 2;
					if (!isUseScalpel) {
						isUseScalpel = true;
						fear_value++;
					}
					
					// Only strokes moving left and down add length, and the scalpel sound restarts
					// on each such stroke.
					if (deltaX < 0 && deltaY < 0) {
						AudioManager.getInstance().stopSound(assets.sound_scalpel);
						AudioManager.getInstance().play(assets.sound_scalpel);
						// A fast stroke, with |dx| + |dy| of 45 or more, adds the whole threshold
						// at once and cuts in a single move. Slower strokes add their own length.
						if (Math.abs(deltaX) + Math.abs(deltaY) >= 45) {
							scalpelPanDisatence += Math.abs(MathUtils.sin(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth() + 
												   Math.abs(MathUtils.cos(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth();
						} else {
							scalpelPanDisatence += Math.abs(deltaX) + Math.abs(deltaY);
						}
						// The threshold is the pustule's width times the sum of |sin| and |cos| of
						// the rotation divided by 57.18. At rotation 45 the sum is about 1.41, so
						// a pustule 40 wide needs about 57 of counted stroke. beCut is called on
						// every counted stroke once the threshold is reached.
						if (scalpelPanDisatence >= Math.abs(MathUtils.sin(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth() + 
												   Math.abs(MathUtils.cos(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth()) {
							firecrackerWound.beCut(new Runnable() {
								@Override
								public void run() {
									state = 0;
								}
							});
						}
					}
				}
			}
		});
		propsBoard.addActor(scalpel);
		
		// 针
		needle = new Needle(assets.pass20atlas);
		needle.setPosition(1440 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.setResetPosition(1440 / (propsNum + 1) - needle.getWidth() / 2, 0);
		needle.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				needle.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = needle.getX(), y0 = needle.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				needle.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				needle.reset();
			}
		});
		needle.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// 线头和脓包都处理完后，针才对伤口的四个区域起作用
				if (!firecrackerWound.isVisible() || firecrackerWound.residue1.isVisible() || 
						firecrackerWound.residue2.isVisible() || firecrackerWound.pustule.isVisible()) {
					state = 0;
				} else {
					// The four wound areas are tested in order 1 to 4. Only the first one that
					// contains the needle tip receives the pan deltas.
					if (firecrackerWound.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 3;
						if (!isUseNeedle) {
							isUseNeedle = true;
							fear_value++;
						}
						firecrackerWound.needlePan(1, deltaX, deltaY);
					} else if (firecrackerWound.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 3;
						if (!isUseNeedle) {
							isUseNeedle = true;
							fear_value++;
						}
						firecrackerWound.needlePan(2, deltaX, deltaY);
					} else if (firecrackerWound.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 3;
						if (!isUseNeedle) {
							isUseNeedle = true;
							fear_value++;
						}
						firecrackerWound.needlePan(3, deltaX, deltaY);
					} else if (firecrackerWound.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 3;
						if (!isUseNeedle) {
							isUseNeedle = true;
							fear_value++;
						}
						firecrackerWound.needlePan(4, deltaX, deltaY);
					}
				}
			}
		});
		propsBoard2.addActor(needle);
		
		// 刷子
		brush = new Brush(assets.pass20atlas, assets);
		brush.setPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, 0);
		brush.setResetPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, 0);
		brush.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				brush.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = brush.getX(), y0 = brush.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				brush.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				brush.reset();
			}
		});
		brush.addListener(new ActorGestureListener() {
			// Each tartar piece is handled on its own, so a brush that covers two pieces scrubs
			// both in the same pan.
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// 刷子可以去掉所有牙结石
				if (tartarDown_2.getRectangle().overlaps(brush.getRectangle()) && tartarDown_2.isVisible() && tartarDown_2.getColor().a > 0) {
					// A pan counts only when its vertical direction is opposite to the last
					// counted one, or when no direction has been stored yet. Repeated strokes the
					// same way add nothing, so the player has to scrub up and down.
					if (brushpanDirection1 * deltaY <= 0) {
						brush.brush();
						// A single stroke adds at most 0.75 of the tartar's height.
						if (Math.abs(deltaY) >= tartarDown_2.getHeight() * 0.75) {
							brushpanDistance1 += tartarDown_2.getHeight() * 0.75;
						} else {
							brushpanDistance1 += Math.abs(deltaY);
						}
						// Alpha is 1 - distance / (3 * height), and the piece vanishes with a
						// flash once alpha would fall to 0.2 or below, that is, at a distance of
						// 2.4 heights. For height 40, three capped strokes give 90 (alpha 0.25),
						// and the fourth removes it.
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
				if (tartarDown_6.getRectangle().overlaps(brush.getRectangle()) && tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0) {
					if (brushpanDirection2 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_6.getHeight() * 0.75) {
							brushpanDistance2 += tartarDown_6.getHeight() * 0.75;
						} else {
							brushpanDistance2 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance2 / (3 * tartarDown_6.getHeight()) > 0.2) {
							tartarDown_6.getColor().a = 1 - brushpanDistance2 / (3 * tartarDown_6.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a = 0;
							tartarDown_6.setVisible(false);
						}
					}
					brushpanDirection2 = deltaY;
				}
				if (tartarUp_2.getRectangle().overlaps(brush.getRectangle()) && tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
					if (brushpanDirection3 * deltaY <= 0) {
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_2.getHeight() * 0.75) {
							brushpanDistance3 += tartarUp_2.getHeight() * 0.75;
						} else {
							brushpanDistance3 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance3/ (3 * tartarUp_2.getHeight()) > 0.2) {
							tartarUp_2.getColor().a = 1 - brushpanDistance3/ (3 * tartarUp_2.getHeight());
						} else {
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a = 0;
							tartarUp_2.setVisible(false);
						}
					}
					brushpanDirection3 = deltaY;
				}
			}
		});
		propsBoard2.addActor(brush);
		
		// 冰袋
		iceBag = new IceBag(assets.pass20atlas);
		iceBag.setPosition(1920 / (propsNum + 1) - iceBag.getWidth() / 2 + 20, 0);
		iceBag.setResetPosition(1920 / (propsNum + 1) - iceBag.getWidth() / 2 + 20, 0);
		iceBag.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				iceBag.isTouched = true;
				iceBag.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float x0 = iceBag.getX(), y0 = iceBag.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				iceBag.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				iceBag.isTouched = false;
				iceBag.reset();
			}
		});
		propsBoard2.addActor(iceBag);
		
		// 纸巾盒
		tissueBox = new TissueBox(assets.pass20atlas);
		tissueBox.setPosition(160 - tissueBox.getWidth() / 2 + 10, 10);
		tissueBox.setResetPosition(160 - tissueBox.getWidth() / 2 + 10, 10);
		tissueBox.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				// On touch, the box jumps so that the tissue's centre sits under the finger, and
				// the tissue is shown.
				tissueBox.setPosition(tissueBox.box.getX() + x
						- tissueBox.tissue.getWidth() / 2, tissueBox.box.getY()
						+ y - tissueBox.tissue.getHeight() / 2);
				tissueBox.tissue.setVisible(true);
				propsBoard.toFront();
				tissueBox.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag queues a moveBy of the finger's offset from the tissue centre, rather
				// than setting the position directly.
				tissueBox.addAction(Actions.moveBy(x
						- tissueBox.tissue.getWidth() / 2, y
						- tissueBox.tissue.getHeight() / 2));
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// On release, the box slides off to (480, 154). Actions.after waits for that slide
				// and any queued drag moves before calling reset().
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		propsBoard.addActor(tissueBox);

		// 补牙树脂
		fillings = new Fillings(assets.pass20atlas, assets);
		fillings.setPosition(320 - fillings.getWidth() / 2 + 10, 0);
		fillings.setResetPosition(320 - fillings.getWidth() / 2 + 10, 0);
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;

				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();

				// 提示板收回
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131,
							730 - cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x0 = fillings.getX(), y0 = fillings.getY();
				if (x != touchX) {
					x0 += x - touchX;
				}
				if (y != touchY) {
					y0 += y - touchY;
				}
				fillings.setPosition(x0, y0);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		/** 提示板 */
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored while the board is still sliding. A board at x of -50 or less
				// counts as closed and opens to x = 0; otherwise it closes to x = -131. Opening
				// restarts the 6-second auto-hide timer.
				if (cueGroup.getActions().size == 0) { // 如果提示板不是动态的
					if (cueGroup.getX() <= -50) { // 如果提示板已经被收回，则展开提示板
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(), 0.3f));
					} else { // 如果提示板已经展开，则收回提示板
						cueGroup.addAction(Actions.moveTo(-131,
								730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if (cueGroup.getActions().size == 0) { // 如果提示板不是动态的
					// A rightward fling opens a closed board, and a leftward fling closes an open
					// one. Flings are ignored while the board is sliding.
					if (cueGroup.getX() <= -50
							&& velocityX > 0) { // 如果提示板已经被收回，则展开提示板
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730
								- cue_board.getHeight(), 0.3f));
					} else if (cueGroup.getX() > -50
							&& velocityX < 0) { // 如果提示板已经展开，则收回提示板
						cueGroup.addAction(Actions.moveTo(-131,
								730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The cue board starts fully off screen, and GameStart() slides it in to x = 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730
				- cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Checkboxes and ticks form a 2-column, 3-row grid: x = (i % 2) * 58 + 45 and y =
			// board height - 55 - (i / 2) * 45. For i = 3 that is x 103 and y = height - 100.
			cue_checkbox[i].setPosition((i % 2) * 58 + 45, cue_board.getHeight() - 55 - (i / 2) * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition((i % 2) * 58 + 45, cue_board.getHeight() - 55 - (i / 2) * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2,
					cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// Each index matches a tick that cueBoardUpdate() sets: 0 all threads, 1 all four teeth, 2
		// all tartar, 3 the pustule, 4 the whole wound, 5 both gums. Each image stays hidden
		// behind a question mark until its task is done.
		cue_image[0] = new Image(assets.pass20atlas.findRegion("cue_tweezers"));
		cue_image[1] = new Image(assets.pass20atlas.findRegion("cue_pliers"));
		cue_image[2] = new Image(assets.pass20atlas.findRegion("cue_brush"));
		cue_image[3] = new Image(assets.pass20atlas.findRegion("cue_scalpel"));
		cue_image[4] = new Image(assets.pass20atlas.findRegion("cue_needle"));
		cue_image[5] = new Image(assets.pass20atlas.findRegion("cue_ice_bag"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition((i % 2) * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition((i % 2) * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// Sets up BaseScreen's clear panel, which GameStart() fades in and cueBoardUpdate()
		// disables once every task is ticked.
		initClear();

		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// The pause button starts 90 pixels off the left edge and slides in during GameStart().
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level is finished, so the ending sequence cannot be
				// interrupted.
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
		// The empty listener makes the dimming cover accept touches while it is shown.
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

		// The nine-patch keeps 20-pixel borders. Setting the middle height to 160 makes the panel
		// 20 + 160 + 20 = 200 tall.
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),
				20, 20, 20, 20);
		patch.setMiddleHeight(160);
		pauseBoard = new Image(patch);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally, with half of its height sticking out above the
		// panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth()
				/ 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			//	退出音效，卸载关卡资源，回关卡选择界面
				AudioManager.getInstance().stopMusic();
				// Quitting from the pause panel switches screens at once, unloading the same
				// atlases as render() does, and logs the leave event only once per install.
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass20atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass20atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean(
						"level3_20", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_20");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean(
							"level3_20", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		// Mirrors the quit button: 40 in from the panel's right edge, at the same height.
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Sends message 6 to the platform handler and unpauses. Game logic resumes on the
				// next render().
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// The frame and the white flash cover stay hidden until gameOver() plays the photo ending.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Done starts 100 below the screen and cannot be touched until gameOver() has slid it into
		// view.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass20atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass20atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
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

		// GameStart() runs only after the whole scene and BaseScreen's own setup exist, because it
		// animates the pause button, cue board and props board.
		super.show();

		GameStart();

		// The first-entry event is logged only once per install. The re-entry event below is
		// logged on every show.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_20", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_20"); // 领取第20关
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_20", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_20");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		super.hide();
		// Clearing the stage removes every actor and listener, and the next show() rebuilds them
		// all.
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
		// The stage may still be null if the screen was never shown.
		if (stage != null)
			stage.dispose();
	}

	/**
	 * Opens play: the pause button, cue board and first props board slide in over 0.5 s. The menu
	 * music starts only when the pause button's slide has finished, because Actions.after waits
	 * for its moveTo.
	 */
	void GameStart() {
		gameIsStart = true;

		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,
				Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,
				Interpolation.pow2Out));
		// The first board rises from y = -250 into view. The second board already sits at y 0, off
		// screen to the right at x 480.
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));

		fadeInClear();
	}

	/**
	 * Builds two boards side by side, the first at x 0 and the second at x 480, and swaps between
	 * them by sliding both together. The swap runs from the flip buttons or from a horizontal
	 * fling that ends within the board strip.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, 0 - 250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// A swap fling must be fast and mostly horizontal (|vx| at least 500, |vy| at most
				// 250) and leftward. It must also happen while no prop is locked, no swap is
				// running and the first board is in view.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && 
						!isUsingProp && propsBoard.getActions().size == 0 && 
						velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The swap waits until touchUp and requires y of 154 or less, so only flings that
				// end on the board strip itself count.
				if (isFling && y <= 154) {
					right_board.setVisible(false);
					// Three moves add up to -500 + 30 - 10 = -480, one screen width, with a small
					// overshoot and settle. The first board ends at -480 and the second at 0.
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
		propsBoard2.setPosition(0 + 480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Both boards test the first board's position and actions, which serve as the
				// shared indicator of which board is showing and whether a swap is running.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && 
						!isUsingProp && propsBoard.getActions().size == 0 && 
						velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}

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
		// The first board's background starts 20 left of the group.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// The left flip button lives on the second board and stays hidden until a swap has
		// finished.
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
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion region = new TextureRegion(
				assets.publicatlas.findRegion("button_flip"));
		// The right flip button reuses the same region mirrored horizontally and sits flush with
		// the first board's right edge.
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0,
							0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0,
							0.2f, Interpolation.pow2), Actions.moveBy(-10, 0,
							0.2f, Interpolation.pow2), Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0,
							0.8f, Interpolation.pow2Out), Actions.moveBy(30, 0,
							0.2f, Interpolation.pow2), Actions.moveBy(-10, 0,
							0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}

	/**
	 * Runs every frame while the game is running. It handles contact tests that are not tied to a
	 * single drag event: tweezers on threads, taps that work the gripped pliers, tweezers on wound
	 * threads, and the ice bag on gums.
	 */
	public void checkCollision() {

		// Unlike the wound-thread check below, this one does not require the tweezers to be held.
		// Only the tweezers' tip point is tested.
		if (residue1.getRectangle().contains(tweezers.getTweezersPoint())) {
			if (isPinch && residue1.isVisible()) {
				isPinch = false;
				// The -15.5 and -210 offsets put the tweezers' tip on the thread's centre before
				// the pinch plays.
				tweezers.setPosition(residue1.getX() + residue1.getWidth() / 2 - 15.5f,
						residue1.getY() + residue1.getHeight() / 2 - 210);
				// Dropping focus and calling clear() ends the current drag, so the scripted
				// sequence is not fought by the finger. tweezersListener is added back at the end.
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				// Pinch and hide the thread, wait 0.2 s, carry it off to (480, 170), then return
				// the tweezers and reopen them for use.
				tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						tweezers.pinch(residue1, 0, 0);
						residue1.setVisible(false);
					}
				}), Actions.delay(0.2f), Actions.moveTo(240 * 2, 170, 0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						tweezers.resetPosition();
						tweezers.addListener(tweezersListener);
						isPinch = true;
					}
				})));
			}
		} else if (residue2.getRectangle().contains(tweezers.getTweezersPoint()) && isPinch && residue2.isVisible()) {
			isPinch = false;
			tweezers.setPosition(residue2.getX() + residue2.getWidth() / 2 - 15.5f,
					residue2.getY() + residue2.getHeight() / 2 - 210);
			stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
			tweezers.clear();
			tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run() {
					tweezers.pinch(residue2, 0, 0);
					residue2.setVisible(false);
				}
			}), Actions.delay(0.2f), Actions.moveTo(240 * 2, 170, 0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					tweezers.resetPosition();
					tweezers.addListener(tweezersListener);
					isPinch = true;
				}
			})));
		}
		// Once the pliers grip a tooth, every new touch anywhere on screen counts as a tap,
		// because Gdx.input.justTouched is global. The rectangle test uses the bad tooth even
		// though its image is hidden, since the pliers were snapped onto it.
		if (pliers.getRectangle().overlaps(
				badToothDown_4.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
				fear_value++;
				isUsePilers = true;
			}
			state = 1;
			touchTimes++;
			// The sixth tap finishes the pull. The first five each play a working sound and a
			// 4-pixel wiggle.
			if (touchTimes > 5) {
				AudioManager.getInstance().play(
						assets.sound_pliers_working_finish);
				pliers.clearActions();
				// Lower teeth are yanked 70 down; the move is expressed as moveBy(0, 70) because
				// the pliers are turned 180 degrees. The pliers are then raised in draw order and
				// carried off to (480, 170).
				pliers.addAction(Actions.sequence(Actions
						.moveBy(0, 70, 0.3f, Interpolation.pow4Out), Actions
						.delay(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), Actions.moveTo(240 * 2, 170, 0.5f), Actions
						.run(new Runnable() {
							@Override
							public void run() {
								// The replacement tooth fades in 50 above its slot and bobs 5
								// pixels until it is flung into place.
								teeth[1][4]
										.setPosition(
												assets.teethPosition[1][4].x,
												assets.teethPosition[1][4].y
														+ 50);
								teeth[1][4].getColor().a = 0;
								teeth[1][4].setVisible(true);
								teeth[1][4]
										.addAction(Actions
												.parallel(
														Actions.alpha(1, 0.5f),
														Actions
																.forever(Actions
																		.sequence(
																				Actions
																						.moveBy(
																								0,
																								-5,
																								0.5f),
																				Actions
																						.moveBy(
																								0,
																								5,
																								0.5f)))));
								teeth[1][4].addListener(new ActorGestureListener(){
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										// A downward fling installs a lower tooth. The listener
										// removes itself so it cannot fire twice, the bob stops,
										// and the healed flag is set only after the move into the
										// slot finishes.
										if (velocityY < 0 && isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[1][4].removeListener(this);
											teeth[1][4].clearActions();
											teeth[1][4].getColor().a = 1;
											teeth[1][4].addAction(Actions.moveTo(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y, 0.5f));
											teeth[1][4].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_4IsHealed = true;
												}
											})));
											// Unlocks the props, which the grip had locked, once
											// the install starts.
											isUsingProp = false;
										}
									}
								});
								// Finishes the pull: the face returns to idle and the pliers go
								// back to their slot with the drag listener restored.
								state = 0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})));
				// Resetting right away ends tap counting for this tooth, even though the pull
				// animation is still running.
				isPull = false;
				touchTimes = 0;
			} else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4,
						0.05f), Actions.moveBy(0, -4, 0.05f)));
			}
		} else if (pliers.getRectangle().overlaps(
				badToothDown_5.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
				fear_value++;
				isUsePilers = true;
			}
			state = 1;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(
						assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions
						.moveBy(0, 70, 0.3f, Interpolation.pow4Out), Actions
						.delay(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), Actions.moveTo(240 * 2, 170, 0.5f), Actions
						.run(new Runnable() {
							@Override
							public void run() {
								teeth[1][5]
										.setPosition(
												assets.teethPosition[1][5].x,
												assets.teethPosition[1][5].y
														+ 50);
								teeth[1][5].getColor().a = 0;
								teeth[1][5].setVisible(true);
								teeth[1][5]
										.addAction(Actions
												.parallel(
														Actions.alpha(1, 0.5f),
														Actions
																.forever(Actions
																		.sequence(
																				Actions
																						.moveBy(
																								0,
																								-5,
																								0.5f),
																				Actions
																						.moveBy(
																								0,
																								5,
																								0.5f)))));
								teeth[1][5].addListener(new ActorGestureListener(){
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if (velocityY < 0 && isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[1][5].removeListener(this);
											teeth[1][5].clearActions();
											teeth[1][5].getColor().a = 1;
											teeth[1][5].addAction(Actions.moveTo(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y, 0.5f));
											teeth[1][5].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_5IsHealed = true;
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
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4,
						0.05f), Actions.moveBy(0, -4, 0.05f)));
			}
		} else if (pliers.getRectangle().overlaps(
				badToothUp_4.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
				fear_value++;
				isUsePilers = true;
			}
			state = 1;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(
						assets.sound_pliers_working_finish);
				pliers.clearActions();
				// Upper teeth are pulled 70 upward, appear 50 below their slot, and are installed
				// with an upward fling.
				pliers.addAction(Actions.sequence(Actions
						.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions
						.delay(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), Actions.moveTo(240 * 2, 170, 0.5f), Actions
						.run(new Runnable() {
							@Override
							public void run() {
								teeth[0][4]
										.setPosition(
												assets.teethPosition[0][4].x,
												assets.teethPosition[0][4].y
														- 50);
								teeth[0][4].getColor().a = 0;
								teeth[0][4].setVisible(true);
								teeth[0][4]
										.addAction(Actions
												.parallel(
														Actions.alpha(1, 0.5f),
														Actions
																.forever(Actions
																		.sequence(
																				Actions
																						.moveBy(
																								0,
																								5,
																								0.5f),
																				Actions
																						.moveBy(
																								0,
																								-5,
																								0.5f)))));
								teeth[0][4].addListener(new ActorGestureListener(){
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if (velocityY > 0 && isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[0][4].removeListener(this);
											teeth[0][4].clearActions();
											teeth[0][4].getColor().a = 1;
											teeth[0][4].addAction(Actions.moveTo(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y, 0.5f));
											teeth[0][4].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothUp_4IsHealed = true;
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
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4,
						0.05f), Actions.moveBy(0, 4, 0.05f)));
			}
		} else if (pliers.getRectangle().overlaps(
				badToothUp_5.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
				fear_value++;
				isUsePilers = true;
			}
			state = 1;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(
						assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions
						.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions
						.delay(0.2f), Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), Actions.moveTo(240 * 2, 170, 0.5f), Actions
						.run(new Runnable() {
							@Override
							public void run() {
								teeth[0][5]
										.setPosition(
												assets.teethPosition[0][5].x,
												assets.teethPosition[0][5].y
														- 50);
								teeth[0][5].getColor().a = 0;
								teeth[0][5].setVisible(true);
								teeth[0][5]
										.addAction(Actions
												.parallel(
														Actions.alpha(1, 0.5f),
														Actions
																.forever(Actions
																		.sequence(
																				Actions
																						.moveBy(
																								0,
																								5,
																								0.5f),
																				Actions
																						.moveBy(
																								0,
																								-5,
																								0.5f)))));
								teeth[0][5].addListener(new ActorGestureListener(){
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if (velocityY > 0 && isCanInstallNewTeeth) {
											isCanInstallNewTeeth = false;
											teeth[0][5].removeListener(this);
											teeth[0][5].clearActions();
											teeth[0][5].getColor().a = 1;
											teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y, 0.5f));
											teeth[0][5].addAction(Actions.after(Actions.run(new Runnable() {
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
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4,
						0.05f), Actions.moveBy(0, 4, 0.05f)));
			}
		}

		// The wound threads need the tweezers held and their tip inside a thread polygon. Grabbing
		// one locks all props until it has been pulled out.
		if (tweezers.isTouched && firecrackerWound.getresidue1Polygon().contains(
				tweezers.getTweezersPoint().x, tweezers.getTweezersPoint().y)) {
			if (isClamp && firecrackerWound.residue1.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				// Extra offsets of -10 and +20 (thread 1) or -20 and +40 (thread 2) adjust the
				// snap, matching the offsets passed to pinch().
				tweezers.setPosition(firecrackerWound.residue1.getX() + firecrackerWound.residue1.getWidth() / 2 - 15.5f - 10,
						firecrackerWound.residue1.getY() + firecrackerWound.residue1.getHeight() / 2 - 210 + 20);
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				tweezers.pinch(firecrackerWound.residue1, -10, 20);
				firecrackerWound.residue1.setVisible(false);
				// The cover is shown while a thread is held and hidden again once the thread is
				// pulled clear.
				if (!wound_cover.isVisible()) {
					wound_cover.setVisible(true);
				}
				wound_cover.toFront();
				isCanPull = true;
				// The thread is pulled out by a fling to the right and down, faster than 150 on
				// both axes. isCanPull makes sure only the first such fling runs.
				tweezers.addListener(new ActorGestureListener()	{
					public void fling(InputEvent event, float velocityX, float velocityY,
							int button) {
						if (isCanPull && velocityX > 150 && velocityY < -150) {
							tweezers.addAction(Actions.sequence(
									Actions.moveBy(25.5f, -25.5f, 0.5f, Interpolation.pow4In),
									Actions.delay(0.5f), 
									Actions.run(new Runnable() {
										@Override
										public void run() {
											tweezers.toFront();
											wound_cover.setVisible(false);
										}
									}),
									Actions.moveTo(240 * 2, 170, 0.5f), 
									Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp = false;
											// clearListeners drops this one-shot fling listener
											// together with any others before the normal drag
											// listener is added back.
											tweezers.clearListeners();
											tweezers.resetPosition();
											tweezers.addListener(tweezersListener);
											isClamp = true;
										}
									})));
							isCanPull = false;
						}
					}
				});
			}
		} else if (tweezers.isTouched && firecrackerWound.getresidue2Polygon().contains(
				tweezers.getTweezersPoint().x, tweezers.getTweezersPoint().y) && 
				isClamp && firecrackerWound.residue2.isVisible()) {
			isUsingProp = true;
			isClamp = false;
			tweezers.setPosition(firecrackerWound.residue2.getX() + firecrackerWound.residue2.getWidth() / 2 - 15.5f - 20,
					firecrackerWound.residue2.getY() + firecrackerWound.residue2.getHeight() / 2 - 210 + 40);
			stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
			tweezers.clear();
			tweezers.pinch(firecrackerWound.residue2, -20, 40);
			firecrackerWound.residue2.setVisible(false);
			if (!wound_cover.isVisible()) {
				wound_cover.setVisible(true);
			}
			wound_cover.toFront();
			isCanPull = true;
			tweezers.addListener(new ActorGestureListener()	{
				public void fling(InputEvent event, float velocityX, float velocityY,
						int button) {
					if (isCanPull && velocityX > 150 && velocityY < -150) {
						tweezers.addAction(Actions.sequence(
								Actions.moveBy(25.5f, -25.5f, 0.5f, Interpolation.pow4In),
								Actions.delay(0.5f), 
								Actions.run(new Runnable() {
									@Override
									public void run() {
										tweezers.toFront();
										wound_cover.setVisible(false);
									}
								}),
								Actions.moveTo(240 * 2, 170, 0.5f), 
								Actions.run(new Runnable() {
									@Override
									public void run() {
										isUsingProp = false;
										tweezers.clearListeners();
										tweezers.resetPosition();
										tweezers.addListener(tweezersListener);
										isClamp = true;
									}
								})));
						isCanPull = false;
					}
				}
			});
		}

		// Only one gum is tested per frame, gum 0 first. The seconds held over it add up, and
		// after one second the gum fades over another second and then hides.
		if (iceBag.isTouched && swollenGums0.getRectangle().overlaps(iceBag.getRectangle())
				&& swollenGums0.isVisible()) {
			iceTime0 += Gdx.graphics.getDeltaTime();
			// Because isIcing is shared, time can keep adding on the other gum during a fade, but
			// its fade waits until the current one has finished.
			if (iceTime0 >= 1 && !isIcing) {
				iceTime0 = 0;
				isIcing = true;
				swollenGums0.addAction(Actions.sequence(Actions.alpha(0, 1.0f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								isIcing = false;
								swollenGums0.setVisible(false);
							}
						})));
			}
		} else if (iceBag.isTouched && swollenGums1.getRectangle().overlaps(iceBag.getRectangle())
				&& swollenGums1.isVisible()) {
			iceTime1 += Gdx.graphics.getDeltaTime();
			if (iceTime1 >= 1 && !isIcing) {
				iceTime1 = 0;
				isIcing = true;
				swollenGums1.addAction(Actions.sequence(Actions.alpha(0, 1.0f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								isIcing = false;
								swollenGums1.setVisible(false);
							}
						})));
			}
		}
	}

	/**
	 * Maps state to the face drawn by expressionAct, always at (84, 444). Unknown states leave the
	 * current face as it is.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(expressionManager.pass8state0_0,
						84, 444);
			} else {
				expressionAct.setExpression(expressionManager.pass8state0_1,
						84, 444);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass8state1, 84, 444);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass8state2, 84, 444);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass8state3, 84, 444);
			break;
		default:
			break;
		}
	}

	/**
	 * Auto-hides the cue board after 6 s open without sliding. It also ticks each task the first
	 * frame its condition holds, checking the tick's own visibility so every tick, wobble and
	 * "great" fires only once.
	 */
	void cueBoardUpdate(float delta) {
		if (cueGroup.getX() >= 0) { // 如果提示板展开
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) { // 如果提示板展开超过6秒
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131,
						730 - cue_board.getHeight(), 0.3f)); // 收回提示板
			}
		}
		// The first task also needs isClamp, so it ticks only after the tweezers have let go of
		// the last wound thread, not while one is still held.
		if (!residue1.isVisible() && !residue2.isVisible() && 
				!firecrackerWound.residue1.isVisible() && !firecrackerWound.residue2.isVisible() && 
				!firecrackerWound.pustule.isVisible() && isClamp && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!tartarDown_2.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible() &&
				!cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if ( !firecrackerWound.pustule.isVisible() && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!firecrackerWound.isVisible() && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if (!swollenGums0.isVisible() && !swollenGums1.isVisible() &&
				!cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// 完美通关处理
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible() && 
				clearGroup.getTouchable() != Touchable.disabled) {
			// Once all six ticks are shown, the clear panel is disabled. The touchable check makes
			// this happen only once.
			clearDisable();
		}
	}

	// 消除所有疾病
	@Override
	public void removeDisease() {
		// Each call clears only the first unfinished tier, in order: mouth threads, tartar, bad
		// teeth, wound, gums. Lower tiers wait until every higher one is done. Each removal
		// happens 0.2 s later through RemoveFlash().
		if (!residue1.isVisible() && !residue2.isVisible()) {
			if (!tartarDown_2.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible()) {
				if (badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed) {
					// The whole wound, with its pustule and threads, goes in one step. Gums are
					// handled only on a later call, once the wound is hidden.
					if (firecrackerWound.isVisible()) {
						RemoveFlash(firecrackerWound.getX() + firecrackerWound.getWidth() / 2 + 30, 
								firecrackerWound.getY() + firecrackerWound.getHeight() / 2 + 30,
								new Runnable() {
									@Override
									public void run() {
										firecrackerWound.pustule.setVisible(false);
										firecrackerWound.residue1.setVisible(false);
										firecrackerWound.residue2.setVisible(false);
										firecrackerWound.setVisible(false);
									}
								});
					} else if (swollenGums0.isVisible() || swollenGums1.isVisible()) {
						if (swollenGums0.isVisible()) {
							RemoveFlash(swollenGums0.getX() + swollenGums0.getWidth() / 2, swollenGums0.getY() + swollenGums0.getHeight() / 2,
									new Runnable() {
										@Override
										public void run() {
											swollenGums0.setVisible(false);
										}
									});
						}
						if (swollenGums1.isVisible()) {
							RemoveFlash(swollenGums1.getX() + swollenGums1.getWidth() / 2, swollenGums1.getY() + swollenGums1.getHeight() / 2,
									new Runnable() {
										@Override
										public void run() {
											swollenGums1.setVisible(false);
										}
									});
						}
					}
				} else {
					// Healing here shows the normal tooth in its slot and sets the flag directly,
					// skipping the pliers and the install fling.
					if (!badToothDown_4IsHealed) {
						RemoveFlash(assets.teethPosition[1][4],
								new Runnable() {
									@Override
									public void run() {
										badToothDown_4.setVisible(false);
										teeth[1][4].setVisible(true);
										badToothDown_4IsHealed = true;
									}
								});
					}
					if (!badToothDown_5IsHealed) {
						RemoveFlash(assets.teethPosition[1][5],
								new Runnable() {
									@Override
									public void run() {
										badToothDown_5.setVisible(false);
										teeth[1][5].setVisible(true);
										badToothDown_5IsHealed = true;
									}
								});
					}
					if (!badToothUp_4IsHealed) {
						RemoveFlash(assets.teethPosition[0][4],
								new Runnable() {
									@Override
									public void run() {
										badToothUp_4.setVisible(false);
										teeth[0][4].setVisible(true);
										badToothUp_4IsHealed = true;
									}
								});
					}
					if (!badToothUp_5IsHealed) {
						RemoveFlash(assets.teethPosition[0][5],
								new Runnable() {
									@Override
									public void run() {
										badToothUp_5.setVisible(false);
										teeth[0][5].setVisible(true);
										badToothUp_5IsHealed = true;
									}
								});
					}
				}
			} else {
				if (tartarDown_2.isVisible()) {
					RemoveFlash(assets.teethPosition[1][2],
							new Runnable() {
						@Override
						public void run() {
							tartarDown_2.setVisible(false);
						}
					});
				}
				if (tartarDown_6.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6],
							new Runnable() {
						@Override
						public void run() {
							tartarDown_6.setVisible(false);
						}
					});
				}
				if (tartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2],
							new Runnable() {
						@Override
						public void run() {
							tartarUp_2.setVisible(false);
						}
					});
				}
			}
		} else {
			if (residue1.isVisible()) {
				RemoveFlash(residue1.getX() + residue1.getWidth() / 2, residue1.getY() + residue1.getHeight() / 2, 
						new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
					}
				});
			}
			if (residue2.isVisible()) {
				RemoveFlash(residue2.getX() + residue2.getWidth() / 2, residue2.getY() + residue2.getHeight() / 2, 
						new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
					}
				});
			}
		}
		
		// Records first use for level 20 on every call, whichever tier was cleared.
		flurryFirstUse(20);
	}
	/**
	 * Created in init(), so each showing starts with an empty pool.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Takes a flash from the pool, adds it to ui_stage and plays it at the point. After 0.2 s it
	 * runs the removal, then returns the flash to the pool.
	 */
	void RemoveFlash(final Vector2 point, final Runnable runnable){
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				(Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				}))));
	}
	
	/**
	 * Same as the Vector2 form, for centres computed from an actor's bounds.
	 */
	void RemoveFlash(final float x, final float y, final Runnable runnable){
		final float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				(Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				}))));
	}

	/**
	 * Checked every frame, it fires once when every disease is gone; gameIsFinish blocks both
	 * repeats and pausing. Progress is saved, and the props are locked at once. The ending then
	 * waits 1 s before running.
	 */
	void gameOver() {
		if (!tartarDown_2.isVisible() && !tartarDown_6.isVisible() && !tartarUp_2.isVisible() &&
				!residue1.isVisible() && !residue2.isVisible() && !firecrackerWound.isVisible() &&
				badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed &&
				!swollenGums0.isVisible() && !swollenGums1.isVisible() && !gameIsFinish) {
			gameIsFinish = true;
			stage.addAction(Actions.sequence(Actions.delay(1),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							// The ending: boards, pause button and cue board slide away. When the
							// first board lands, the music stops, the photo and white flash play,
							// and the game is paused. The done button rises afterwards and becomes
							// touchable only once it is in place.
							propsBoard.addAction(Actions.sequence(Actions.moveTo(
									propsBoard.getX(), 0 - 250, 0.5f,
									Interpolation.pow2In), Actions.run(new Runnable() {
								@Override
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(Actions.sequence(
											Actions.visible(true),
											Actions.fadeIn(0.3f,Interpolation.pow3In),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													frame.setVisible(true);
													gameIsPause = true;
													flashSpine.showFlash();
												}
											}), Actions.fadeOut(0.5f),
														Actions.visible(false),
														Actions.delay(0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													// Done rises to 20 + 64 * density * 800 / screen
													// height. For density 1.5 on an 800-tall screen that
													// is 20 + 96 = 116.
													done.addAction(Actions.moveTo(240 - done.getWidth()/2, 20 + 64 * Gdx.graphics.getDensity()  * 800/Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
													done.addAction(Actions.after(Actions.run(new Runnable() {
														@Override
														public void run() {
															done.setTouchable(Touchable.enabled);
															if (!Data.getInstance().isAdFree()) {
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																// After the done button arrives, message 5 is sent
																// unless ads are off. Message 9 is also sent when
																// the stored interrupt count is 2 or more.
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
									propsBoard2.getX(), 0 - 250, 0.5f,
									Interpolation.pow2In));

							pauseButton.addAction(Actions.moveTo(0
									- pauseButton.getWidth(), pauseButton.getY(),
									0.5f, Interpolation.pow2In));
							cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(),
									cueGroup.getY(), 0.5f, Interpolation.pow2In));
							fadeOutClear();
						}
					})));

			Data.getInstance().getPrefs().putBoolean("pass20", true);
			Data.getInstance().getPrefs().flush();
			// Cancelling touch focus ends any drag in progress, so no prop listener acts during
			// the ending.
			stage.cancelTouchFocus();
			isUsingProp = true;

			// The pass event is logged once per install, and the repeat-pass event on every clear.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_20",false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_20"); // 通过第20关
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_20", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_20"); // 再次通过第20关
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
