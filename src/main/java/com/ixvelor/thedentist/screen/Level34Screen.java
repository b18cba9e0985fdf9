/*
 * Runs one timed dentist level. show() loads the level's two atlases, resets the run flags in
 * init() and builds two stages: a game stage with the patient, the diseases, two sliding prop
 * trays and the cue board, and a UI stage for pause, praise, flashes and the end photo. On each
 * unpaused frame, render picks the face from the shared state code; once the game has started it
 * also tests every prop against the diseases in checkCollision, ticks the cue board and checks for
 * the win. Prop listeners and the collision code talk through shared fields: isUsingProp locks the
 * trays, state drives the face, and the healed flags and actor visibility record progress. Leaving
 * the level unloads the atlases and switches screens, from render, a button or the failed panel.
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.ImageSprayGun;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds on TimingScreen, whose countdown, clear group, failed panel, prompt and store groups,
 * ui_stage and the flags gameIsStart, gameIsFinish, isUsingProp and isCanSetScreen are used
 * throughout this class.
 */
public class Level34Screen extends TimingScreen {

	/**
	 * Only passes the game, batch and assets on; every actor is built in show(), so the actor
	 * fields stay null until the screen is first shown.
	 */
	public Level34Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
		
	}
	
	//关卡参数
	/**0-闲置，1-使用拔牙钳，2-使用拔牙钳取出蛀牙，3-使用磨牙机，4-使用电钻*/
	int state = 0;
	/**存放道具的数量*/
	int propsNum = 5;
	/**游戏是否已暂停*/
	boolean gameIsPause;
	/**随状态改变的表情值*/
	float fear_value = 1;
	
	//组件申明
	/**背景*/
	Image background;
	/**小女孩*/
	Image littlegirl;
	//异味
	Odor odor1;
	/**
	 * Each odor is done when hidden, either after the vacuum swallows it or when removeDisease
	 * clears it.
	 */
	Odor odor2;
	Odor odor3;
	//病牙
	CollisionImage badToothUp_3;
	/**
	 * The four bad teeth are drawn over the hidden healthy teeth [0][3], [0][4], [1][2] and
	 * [1][6]. A bad tooth is hidden when the pliers grip it, but its healed flag is set only once
	 * the replacement tooth is back in its socket.
	 */
	CollisionImage badToothUp_4;
	CollisionImage badToothDown_2;
	CollisionImage badToothDown_6;
	//蛀牙
	Decay decay1;
	/**
	 * Each Decay has a decay overlay whose alpha the drill lowers and a cavities part whose alpha
	 * the fillings need above 0. decay1, decay3 and decay4 share the decay1 art, while decay2 has
	 * its own.
	 */
	Decay decay2;
	Decay decay3;
	Decay decay4;
	//结石
	CollisionImage thickTartarDown_3;
	/**
	 * Tartar pieces count as done when hidden; grinding lowers their alpha to a 0.2 cut-off before
	 * hiding them.
	 */
	CollisionImage thickTartarDown_4;
	CollisionImage thickTartarUp_2;
	CollisionImage thickTartarUp_7;
	//光斑
	FlashEffectManager flashEfMg;
	//表情
	ExpressionAct expressionAct;
	/**
	 * expressionManager is rebuilt in every init() from pass34atlas, so it takes its frames from
	 * the atlas loaded for the current device type.
	 */
	ExpressionManager expressionManager;
	//游戏场景
	GameStage stage;
	//入场动画道具托盘
	Group propsBoard;
	/**
	 * left_board is a child of propsBoard2 and right_board of propsBoard, both at y 154. Each is
	 * visible only while its own tray page is on screen, and tapping it flips to the other page.
	 */
	NewButton left_board;//托盘左展开按钮
	Group propsBoard2;
	NewButton right_board;//托盘右展开按钮
	/**
	 * board is shifted 20 to the left inside propsBoard, while board2 sits at the origin of
	 * propsBoard2.
	 */
	Image board;
	Image board2;
	//提示条
	Group cueGroup;
		//提示条面板
		Image cue_board;
		//复选框
		Image[] cue_checkbox;
		//提示小对号
		Image[] cue_tick;
		//问号
		Image[] cue_mark;
		//提示图片
		Image[] cue_image;
	/**
	 * Lives on ui_stage, so the praise draws above every game-stage actor and keeps animating
	 * while the game stage is paused.
	 */
	ShowGreat great;//赞美语
	
	/**道具-钳子*/
	Pliers pliers;
	/**拖动时显示的半透明预览钳子*/
	Pliers _pliers;
	/**钳子的触摸监听*/
	InputListener plierListener;
	/**钳子的使用次数*/
	int touchTimes = 0;
	/**是否可以安装新牙*/
	boolean isCanInstallNewTeeth = false;
	/**本关任务是否已经用了钳子*/
	boolean isUsePilers;
	/**道具-真空吸尘器*/
	VacuumCleaner vacuumCleaner;
	/**判断吸尘器是否正在吸收异味精灵的线程锁*/
	boolean isSunking = false;
	/**道具-电钻*/
	DianZuan dianZuan;
	/**本关任务是否已经用了电钻*/
	boolean isUseDianZuan;
		
	/**道具-填充*/
	Fillings fillings;
	/**道具-磨牙机*/
	GrindingWheel grindingWheel;
	/**本关任务是否已经用了磨牙机*/
	boolean isUseGrindingWheel;
	/**道具-钩子*/
	Hook hook;
	/**道具-牙刷*/
	Brush brush;
	
	//小道具
		/**图案喷枪*/
		ImageSprayGun imageSprayGun;
		/**切换图案按钮*/
		NewButton changePatternButton;
		
		/**当前图案*/
		Image currentPattern;
		/**小道具-图案选择界面*/
		Group patternGroup;
		/**小道具-图案选择背景*/
		Image patternBoard;
		/**小道具-图案选择按钮*/
		Button[] patternButton;
		/**小道具-图案*/
		Image pattern[];
		/**小道具-选择图案后退按钮*/
		NewButton patternBackButton;
	
	//牙齿相关组件
	/**牙齿,2排*/
	CollisionImage[][] teeth;
	/**牙齿上的图案*/
	Image[][] teeth_pattern;
	
	//结束画面组件
	/**拍照用的闪光spine*/
	FlashSpine flashSpine;
	/**拍照*/
	PhotoSpine photoSpine;
	/**结束闪光*/
	Image flashCover;
	/**相框*/
	Image frame;
	/**完成按钮*/
	NewButton done;
	/**闪光粒子反复利用池*/
	Pool<FlashEffectManager> flashPool;
 
	
	//提示框组件
	/**提示框黑屏*/
	Image pause_black_cover;
	/**暂停界面组*/
	Group pauseGroup;
	/**暂停界面*/
	Image pauseBoard;
	/**标题“暂停”*/
	Image pauseTitle;
	/**退出按钮*/
	NewButton quitButton;
	/**重玩按钮*/
	NewButton replayButton;
	/**继续按钮*/
	NewButton continueButton;
	
	//按钮组件
	/**暂停按钮*/
	NewButton pauseButton;
	
	/**
	 * Resets every per-run flag before show() builds the actors. Replay sets this same screen
	 * object again, and without this reset its fields would keep the old run's values.
	 */
	void init(){
		expressionManager = new ExpressionManager(assets.pass34atlas, 10);
		gameIsStart = false;	
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
		fear_value = 1;
		isUsingProp = false;
		
		badToothUp_3IsHealed = false;
		badToothUp_4IsHealed = false;
		badToothDown_2IsHealed = false;
		badToothDown_6IsHealed = false;

		isUseDianZuan = false;
		isUsePilers = false;
		isUseGrindingWheel = false;
		
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		isSunking = false;
		
		cueShowTime = 0;
		// A new pool is made on each run. obtain() creates a FlashEffectManager only when none has
		// been freed back yet in this run.
		flashPool = new Pool<FlashEffectManager>(){
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};		
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused, only drawing happens on the game stage: its actions, the face, the
		// collisions and the countdown all freeze. ui_stage below still acts, so the pause panel,
		// the praise and the end flashes keep moving.
		if(!gameIsPause){
			// The face is chosen before checkCollision, so it shows the state left by the previous
			// frame's collisions and listeners.
			chooseExpression();
			if(gameIsStart){
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// act() with no argument takes its step from the graphics delta rather than from the
			// delta passed to render.
			stage.act();
			// The level clock advances only here, so pausing also stops the time limit.
			countDown(delta);
		}
		stage.draw();		
		ui_stage.act();
		ui_stage.draw();		
		// The screen switch happens after both stages have drawn this frame. Low-spec devices
		// unload the _low atlases and go through the loading screen; others unload the full
		// atlases and return to the timing level selection.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass34atlas_low.atlas");
				assets.manager.unload("data/bg4atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);			
			} else {
				assets.manager.unload("data/pass34atlas.atlas");
				assets.manager.unload("data/bg4atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		// TimingScreen's render runs last, after both stages have drawn and after any screen
		// switch made this frame.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		//加载图集
		// The two atlases are loaded here in both modes, the _low variants on low-spec devices,
		// blocking until update() reports done. The assets fields are assigned only when the load
		// happens here.
		if(mainGame.pTypeIsLow){
			if (!assets.manager.isLoaded("data/pass34atlas_low.atlas")) {
				assets.manager.load("data/pass34atlas_low.atlas", TextureAtlas.class);
				// Spins on update() until the queued atlas is fully loaded, so every findRegion
				// below can read pass34atlas and bg4atlas at once. The render thread is blocked
				// for the whole load.
				while (!assets.manager.update()) {
					
				}
				assets.pass34atlas = assets.manager.get("data/pass34atlas_low.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg4atlas_low.atlas")) {
				assets.manager.load("data/bg4atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {

				}
				assets.bg4atlas = assets.manager.get("data/bg4atlas_low.atlas",
						TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass34atlas.atlas")) {
				assets.manager.load("data/pass34atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {
					
				}
				assets.pass34atlas = assets.manager.get("data/pass34atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg4atlas.atlas")) {
				assets.manager.load("data/bg4atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {

				}
				assets.bg4atlas = assets.manager.get("data/bg4atlas.atlas",
						TextureAtlas.class);
			}
		}
		
		// init() must come before the actors are built, because flashPool and expressionManager
		// are created there and the listeners below read its flags.
		init();
		
		//游戏场景
		stage = new GameStage(480f, 800f, false, batch);
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back first dismisses a full-screen ad if one is showing. Otherwise it closes the
				// prompt, then the store, and only then toggles pause. Pressing Back while already
				// paused quits the level through isCanSetScreen. After the end (won or failed) it
				// leaves only once done or the failed back button can be touched.
				if (keycode == Keys.BACK && Platform.isFullScreenSmallShowing()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					return super.keyDown(event, keycode);
				}
				
				if (keycode == Keys.BACK) {
					if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					}
					else if (storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), Actions.visible(false)));
					}
					else if (gameIsStart && !gameIsFinish) {
						if (pauseGroup.isVisible()) {
							//按钮事件
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							// Unlike the quit button, Back does not unload anything here. render
							// does the unload and the switch after this frame has been drawn.
							isCanSetScreen = true;
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_34", false)){
								Map<String,String> mHashMap=new HashMap<String, String>();
								mHashMap.put("level3", "level3_34");
								FlurryAgent.logEvent("level",mHashMap);

								Data.getInstance().getFlurryPrefs().putBoolean("level3_34", true);
								Data.getInstance().getFlurryPrefs().flush();
							}

						}else {
							AudioManager.getInstance().play(assets.sound_button_short);
							if (!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
					else if (gameIsFinish) {
						if (done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled) {
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
				
		//浮于游戏场景之上
		ui_stage = new Stage(480f,800f,false,batch);
		// ui_stage comes first in the multiplexer, so the pause button, pause panel and end
		// buttons get a touch before the game stage's props can see it.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		//添加组件
		background = new Image(assets.bg4atlas.findRegion("background"));
		stage.addActor(background);
		
		littlegirl = new Image(assets.pass34atlas.findRegion("littlegirl"));
		littlegirl.setPosition(22, 0);
		stage.addActor(littlegirl);
		
		//表情
		expressionAct = new ExpressionAct();
		// The face is added before the odors and teeth, so those draw over it.
		stage.addActor(expressionAct);
		
		//异味
		odor1 = new Odor(assets.pass34atlas, 1);
		// Each odor runs two forever actions at once, a drift and a pulse. odor1's three moves add
		// up to (0, 0), so it returns to its start every 6 s. odor2 and odor3 also sum to zero,
		// each in 3 s cycles.
		odor1.setPosition(40+104, 20+310);
		odor1.setScale(0.9f);
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2), Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);
		
		odor2 = new Odor(assets.pass34atlas, 2);
		odor2.setPosition(40+177, 20+289);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);
		
		odor3 = new Odor(assets.pass34atlas, 3);
		odor3.setPosition(40+189, 20+314);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);
		
		//坏牙
		badToothUp_3 = new CollisionImage(assets.pass34atlas.findRegion("badtoothup", 3));
		badToothUp_3.setPosition(195, 418);
		stage.addActor(badToothUp_3);
		
		badToothUp_4 = new CollisionImage(assets.pass34atlas.findRegion("badtoothup", 4));
		badToothUp_4.setPosition(242, 414);
		stage.addActor(badToothUp_4);
		
		badToothDown_2 = new CollisionImage(assets.pass34atlas.findRegion("badtoothdown", 2));
		badToothDown_2.setPosition(157, 246);
		stage.addActor(badToothDown_2);
		
		badToothDown_6 = new CollisionImage(assets.pass34atlas.findRegion("badtoothdown", 6));
		badToothDown_6.setPosition(320, 267);
		stage.addActor(badToothDown_6);
		
		//好牙
		teeth = new CollisionImage[2][8];
		// Builds eight teeth per row from four pictures. Index i uses toothup i, index 7-i uses
		// the same picture flipped left to right, the lower row flips it upside down, and lower
		// 7-i flips it both ways. For i = 1 this fills [0][1], [0][6], [1][1] and [1][6].
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(assets.pass34atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion textTempRegion1 = new TextureRegion(assets.pass34atlas.findRegion("toothup", i));
			textTempRegion1.flip(true, false);
			teeth[0][7-i] = new CollisionImage(textTempRegion1);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x,assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			TextureRegion textTempRegion2 = new TextureRegion(assets.pass34atlas.findRegion("toothup", i));
			textTempRegion2.flip(false, true);
			teeth[1][i] = new CollisionImage(textTempRegion2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion textTempRegion3 = new TextureRegion(assets.pass34atlas.findRegion("toothup", i));
			textTempRegion3.flip(true, true);
			teeth[1][7-i] = new CollisionImage(textTempRegion3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}//遮住病牙杯的好牙先不显示
		// These four healthy teeth stay hidden under the bad teeth until a replacement is
		// installed or removeDisease clears the bad tooth. The spray gun paints them only once
		// they are visible.
		teeth[0][3].setVisible(false);
		teeth[0][4].setVisible(false);
		teeth[1][2].setVisible(false);
		teeth[1][6].setVisible(false);
		// The bad teeth were added before the healthy teeth, so raising them makes each one draw
		// over its neighbours.
		badToothUp_3.toFront();
		badToothUp_4.toFront();
		badToothDown_2.toFront();
		badToothDown_6.toFront();
		
		// Filled later, once currentPattern exists, because each tooth pattern starts from that
		// image's drawable.
		teeth_pattern = new Image[2][8];
		
		//蛀牙
		decay1 = new Decay(assets.pass34atlas.findRegion("decay1", 0), assets.pass34atlas.findRegion("decay1", 1), assets.pass34atlas.findRegion("fillings_effect"));
		// Each decay takes two regions of its own art plus the shared fillings_effect region. Its
		// position is an offset from the tooth it sits on: decay1 sits on [0][1] at +20, +25.
		decay1.setPosition(assets.teethPosition[0][1].x + 20, assets.teethPosition[0][1].y+25);
		stage.addActor(decay1);
		
		decay2 = new Decay(assets.pass34atlas.findRegion("decay2", 0), assets.pass34atlas.findRegion("decay2", 1), assets.pass34atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y+22);
		stage.addActor(decay2);
		
		decay3 = new Decay(assets.pass34atlas.findRegion("decay1", 0), assets.pass34atlas.findRegion("decay1", 1), assets.pass34atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][6].x + 20, assets.teethPosition[0][6].y+27);
		stage.addActor(decay3);
		
		decay4 = new Decay(assets.pass34atlas.findRegion("decay1", 0), assets.pass34atlas.findRegion("decay1", 1), assets.pass34atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][0].x + 14, assets.teethPosition[1][0].y+21);
		stage.addActor(decay4);
		
		//结石
		thickTartarDown_3 = new CollisionImage(assets.pass34atlas.findRegion("thicktartardown",3));
		// Lower tartar sits exactly on its tooth position; the upper pieces are raised by 23 and
		// 19.
		thickTartarDown_3.setPosition(assets.teethPosition[1][3].x, assets.teethPosition[1][3].y);
		stage.addActor(thickTartarDown_3);
	
		thickTartarDown_4 = new CollisionImage(assets.pass34atlas.findRegion("thicktartardown",4));
		thickTartarDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(thickTartarDown_4);
		
		thickTartarUp_2 = new CollisionImage(assets.pass34atlas.findRegion("thicktartarup",2));
		thickTartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y+23);
		stage.addActor(thickTartarUp_2);
		
		thickTartarUp_7 = new CollisionImage(assets.pass34atlas.findRegion("thicktartarup",7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x, assets.teethPosition[0][7].y+19);
		stage.addActor(thickTartarUp_7);
		
		// A single flash on the game stage, used when grinding finishes a tartar piece.
		// RemoveFlash uses pooled flashes on ui_stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		//展开托盘
		initPropsBoard();
		
		// _pliers is a half-transparent preview shown at the grip position while the real pliers
		// are dragged over a bad tooth. It is never touched and never pulls.
		_pliers = new Pliers(assets.pass34atlas,assets);
		_pliers.setVisible(false);
		propsBoard2.addActor(_pliers);
		
		pliers = new Pliers(assets.pass34atlas,assets);
		// 1440/(propsNum+1) = 240 is the slot centre on propsBoard2; the pliers sit 20 further
		// left of it.
		pliers.setPosition(1440/(propsNum+1)-pliers.getWidth()/2-20, -10);	
		pliers.setResetPosition(1440/(propsNum+1)-pliers.getWidth()/2-20, -10);
		// Kept in a field because the pull strips the pliers' listeners with clear(), and
		// checkCollision adds this same listener back once the tooth is out. removeTouchFocus also
		// needs the reference.
		plierListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// While any prop or the pattern panel is in use, returning false refuses the
				// touch, so no drag starts.
				if (isUsingProp) {
					return false;
				}
				// touchX and touchY are in the prop's own coordinates. touchDragged keeps that
				// grabbed point under the finger.
				touchX = x;
				touchY = y;
				// Raising the tray and then the pliers draws the dragged tool above the teeth, the
				// cue board and the other tray.
				propsBoard2.toFront();
				pliers.toFront();
				pliers.clip();
				// After half a second of holding, the face switches to the pliers expression
				// (state 1).
				pliers.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
					@Override
					public void run() {
						state = 1;
					}				
				})));
				
			    //提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Adds the finger's offset from the grabbed point to the tool's position. The two
				// ifs only skip a zero offset.
				float tempX = pliers.getX();
				float tempY = pliers.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				pliers.setPosition(tempX, tempY);
				//判断拔牙事件
				if(pliers.getRectangle().overlaps(badToothDown_2.getRectangle()) && badToothDown_2.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					// Tooth positions are stage coordinates, but _pliers lives in propsBoard2. The
					// two agree while the second page sits at (0, 0), which is the page that shows
					// the pliers.
					_pliers.setPosition(
							badToothDown_2.getX()+ badToothDown_2.getWidth()/2 - _pliers.getWidth()/2,//中点作钳点
							badToothDown_2.getY()- badToothDown_2.getHeight()*1/3+10);
					_pliers.prepareForPull(badToothDown_2);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}
				else if(pliers.getRectangle().overlaps(badToothDown_6.getRectangle()) && badToothDown_6.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(
							badToothDown_6.getX()+ badToothDown_6.getWidth()/2 - _pliers.getWidth()/2,//中点作钳点
							badToothDown_6.getY()- badToothDown_6.getHeight()*1/3+10);
					_pliers.prepareForPull(badToothDown_6);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}
				else if(pliers.getRectangle().overlaps(badToothUp_3.getRectangle()) && badToothUp_3.isVisible()){		
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(
							badToothUp_3.getX()+badToothUp_3.getWidth()/2 - pliers.getWidth()/2,//中点作钳点
							badToothUp_3.getY()+ badToothUp_3.getHeight()*2/3-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_3);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}
				else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle()) && badToothUp_4.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(
							badToothUp_4.getX()+ badToothUp_4.getWidth()/2 - pliers.getWidth()/2,//中点作钳点
							badToothUp_4.getY()+ badToothUp_4.getHeight()*2/3-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}else {
					// With no bad tooth under the pliers, the preview is hidden.
					_pliers.setVisible(false);
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Dropping the pliers on a visible bad tooth starts the pull. The order matches
				// touchDragged, so the tooth that was previewed is the one gripped.
				if(pliers.getRectangle().overlaps(badToothDown_2.getRectangle()) && badToothDown_2.isVisible()){
					_pliers.setVisible(false);
					// isUsingProp blocks every other prop, the pattern panel and the tray flips
					// until the replacement tooth is flung into place.
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers.setPosition(//中点作钳点
							badToothDown_2.getX()+ badToothDown_2.getWidth()/2 - pliers.getWidth()/2,
							badToothDown_2.getY()- badToothDown_2.getHeight()*1/3+10);
					// Ends the drag, so no further drag or release events reach this listener.
					// clear() then removes the pliers' listeners and pending actions, including
					// the delayed state change, until the pull finishes.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothDown_2);
					//播放音效
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					//去掉坏牙
					badToothDown_2.setVisible(false);
					// isCanInstallNewTeeth allows one fling of the replacement tooth; isPull arms
					// the tap counting in checkCollision.
					isCanInstallNewTeeth = true;
					isPull = true;
				}
				else if(pliers.getRectangle().overlaps(badToothDown_6.getRectangle()) && badToothDown_6.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers.setPosition(//中点作钳点
							badToothDown_6.getX()+ badToothDown_6.getWidth()/2 - pliers.getWidth()/2,
							badToothDown_6.getY()- badToothDown_6.getHeight()*1/3+10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothDown_6);
					//播放音效
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					//去掉坏牙
					badToothDown_6.setVisible(false);
					// Tooth [1][7] and its pattern are raised to the top of the game stage once
					// the bad tooth beside them is hidden.
					teeth[1][7].toFront();
					teeth_pattern[1][7].toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				}
				else if(pliers.getRectangle().overlaps(badToothUp_3.getRectangle()) && badToothUp_3.isVisible()){		
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(//钳-牙接触点
							badToothUp_3.getX()+badToothUp_3.getWidth()/2 - pliers.getWidth()/2,
							badToothUp_3.getY()+ badToothUp_3.getHeight()*2/3-pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothUp_3);
					//播放音效
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					
					badToothUp_3.setVisible(false);
					// If the other upper bad tooth is still showing, it is raised again so it
					// keeps drawing over its neighbours.
					if (badToothUp_4.isVisible()){
						badToothUp_4.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}
				else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle()) && badToothUp_4.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(
							badToothUp_4.getX()+ badToothUp_4.getWidth()/2 - pliers.getWidth()/2,
							badToothUp_4.getY()+ badToothUp_4.getHeight()*2/3-pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					
					pliers.prepareForPull(badToothUp_4);
					//播放音效
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_4.setVisible(false);
					
					isCanInstallNewTeeth = true;
					isPull = true;	
				}else {
					//停止
					state = 0;
					// Released away from every bad tooth: the face goes back to idle and the
					// pliers return to their slot.
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		// Added to propsBoard2 after _pliers, so the real pliers draw above the preview.
		propsBoard2.addActor(pliers);//pliers是最上层的，所以之后会挡住右板的背景		
		
		vacuumCleaner = new VacuumCleaner(assets.pass34atlas);
		// Tray positions: vacuum at centre 400, drill at 80, fillings at 320, hook at 160
		// and brush at 240 on propsBoard. Grinding wheel, pliers and spray gun share propsBoard2.
		vacuumCleaner.setPosition(2400/(propsNum+1)-vacuumCleaner.getWidth()/2, -10);
		vacuumCleaner.setResetPosition(2400/(propsNum+1)-vacuumCleaner.getWidth()/2, -10);
		vacuumCleaner.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				// isTouched is the flag checkCollision reads for each prop. It is true only
				// between touchDown and touchUp.
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();//若和蛀牙挨在一起，放大时蛀牙会挡住吸尘器
				
				//开关吸尘器动画
				vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {					
					@Override
					public void run() {
						AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);						
					}
				}), Actions.delay(1.0f), Actions.run(new Runnable() {
					@Override
					public void run() {
						AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
					}
				})));
				
				//提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float tempX = vacuumCleaner.getX();
				float tempY = vacuumCleaner.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				vacuumCleaner.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing ends suction at once, because checkCollision stops pulling odors as
				// soon as isTouched is false.
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		dianZuan = new DianZuan(assets.pass34atlas,assets);
		// The drill is centred with its static picture's region width rather than the actor width;
		// 480/6 = 80 is its slot centre.
		dianZuan.setPosition(480/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.setResetPosition(480/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();		
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// The drill starts in the Moving state; checkCollision switches it to Working only
				// while its tip is inside a decay.
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				
				dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
					@Override
					public void run() {
						state = 1;
					}				
				})));
			    //提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float tempX = dianZuan.getX();
				float tempY = dianZuan.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				dianZuan.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the drill sets the idle face directly, whatever state was showing.
				state = 0;	
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		
		fillings = new Fillings(assets.pass34atlas,assets);
		// Slot centre 1920/6 = 320 on the first tray, at y 0 rather than the -10 most props use.
		fillings.setPosition(1920/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.setResetPosition(1920/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.addListener(new InputListener(){
			@Override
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
				
			    //提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float tempX = fillings.getX();
				float tempY = fillings.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				fillings.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// checkCollision squeezes the fillings only while isTouched is true, so releasing
				// them stops filling.
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		grindingWheel = new GrindingWheel(assets.pass34atlas,assets);
		grindingWheel.setPosition(960/(propsNum+1)-grindingWheel.getWidth()/2-40, 00);//多减用来抵消指针造成的偏移量40
		grindingWheel.setResetPosition(960/(propsNum+1)-grindingWheel.getWidth()/2-40, 0);
		grindingWheel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				grindingWheel.move();
				
				grindingWheel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
					@Override
					public void run() {
						state = 1;
					}				
				})));
				//提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = grindingWheel.getX();
				float tempY = grindingWheel.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				grindingWheel.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,float y, int pointer, int button) {
				//停止
				state = 0;
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard2.addActor(grindingWheel);
		
		imageSprayGun = new ImageSprayGun(assets.pass34atlas,assets);
		// Centred with the fillings' width, so the gun sits 10 left of the 320 slot on
		// propsBoard2, the slot the fillings use on the first tray.
		imageSprayGun.setPosition(1920/(propsNum+1)-fillings.getWidth()/2-10, 0);
		imageSprayGun.setResetPosition(1920/(propsNum+1)-fillings.getWidth()/2-10, 0);
		imageSprayGun.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,float y, int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				imageSprayGun.isTouched = true;
				imageSprayGun.toFront();
				imageSprayGun.isMoving();
				
				//其他道具中断
				changePatternButton.setVisible(false);
				patternGroup.setVisible(false);
				currentPattern.setVisible(false);
				
				//提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tempX = imageSprayGun.getX();
				float tempY = imageSprayGun.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				imageSprayGun.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,float y, int pointer, int button) {
				imageSprayGun.isTouched = false;
				imageSprayGun.reset();
				
				// Actions.after waits for every action the gun holds at this moment. Only then do
				// the pattern controls come back, raised above the gun.
				imageSprayGun.addAction(Actions.after(Actions.run(new Runnable(){
					@Override
					public void run() {
						patternGroup.toFront();
						changePatternButton.toFront();
						currentPattern.toFront();
						//回复其他道具
						changePatternButton.setVisible(true);
						patternGroup.setVisible(true);
						currentPattern.setVisible(true);
					}				
				})));
			}
		});
		propsBoard2.addActor(imageSprayGun);
		
		Button.ButtonStyle changePatternButtonStyle = new Button.ButtonStyle();
        changePatternButtonStyle.up = new TextureRegionDrawable(assets.pass34atlas.findRegion("button_pattern_change"));//默认状态
        changePatternButton = new NewButton(changePatternButtonStyle);
        // Placed at the gun's top-right corner, 50 in from each edge. Only the gun moves when
        // dragged, so the button stays in its place.
        changePatternButton.setPosition(imageSprayGun.getX()+imageSprayGun.getWidth()-50, imageSprayGun.getY()+imageSprayGun.getHeight()-50);//点击按钮
        changePatternButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		// Opening the panel sets isUsingProp, so no prop can be picked up until a pattern
        		// or the back button is chosen.
        		if (isUsingProp) {
					return;
				}
        		isUsingProp = true;
        		propsBoard2.toFront();
        		// The panel grows from scale 0 at the button's centre to full size at (37, 400)
        		// inside propsBoard2, in 0.2 s.
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(37, 400, 0.2f), Actions.scaleTo(1, 1, 0.2f)));
        	}
        });
        propsBoard2.addActor(changePatternButton);
        
        // Shows the pattern the gun will paint; imageSprayGunCollision copies its drawable onto
        // the teeth.
        currentPattern = new Image(assets.pass34atlas.findRegion("pattern",0));
        currentPattern.setPosition(changePatternButton.getX()+changePatternButton.getWidth()/2-currentPattern.getWidth()/2, 
        		changePatternButton.getY()+changePatternButton.getHeight()/2-currentPattern.getHeight()/2);
        currentPattern.setOrigin(currentPattern.getWidth()/2, currentPattern.getHeight()/2);
        currentPattern.setScale(0.7f);
        currentPattern.setTouchable(Touchable.disabled);
        propsBoard2.addActor(currentPattern);
        
        // Each tooth gets a hidden pattern image at 0.3 scale. Its origin is at its centre, so
        // after scaling the image's centre still matches the tooth's centre.
        for(int i=0;i<2;i++){
			for(int j=0;j<8;j++){//初始不显示图案
				// Every pattern image starts with pattern 0's drawable; painting replaces it with
				// the current one.
				teeth_pattern[i][j] = new Image(currentPattern.getDrawable());
				teeth_pattern[i][j].setOrigin(teeth_pattern[i][j].getWidth()/2, teeth_pattern[i][j].getHeight()/2);
				teeth_pattern[i][j].setScale(0.3f);
				teeth_pattern[i][j].setPosition(assets.teethPosition[i][j].x+teeth[i][j].getWidth()/2-teeth_pattern[i][j].getWidth()/2,assets.teethPosition[i][j].y+teeth[i][j].getHeight()/2-teeth_pattern[i][j].getHeight()/2);
				stage.addActor(teeth_pattern[i][j]);
				teeth_pattern[i][j].setVisible(false);
			}
		}
        
        //选择图案界面
        patternGroup = new Group();
        // At scale 0 and placed on the button's centre, the panel cannot be seen until
        // changePatternButton opens it.
        patternGroup.setScale(0);
        patternGroup.setPosition(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2);
        propsBoard2.addActor(patternGroup);//放在这里patternGroup就只能在工具板打开的情况下关闭。
        
        patternBoard = new Image(assets.pass34atlas.findRegion("pattern_chooseboard"));
        patternGroup.addActor(patternBoard);
		
        Button.ButtonStyle[] patternButtonStyle = new Button.ButtonStyle[8];
         patternButton = new Button[8];
        pattern = new Image[8];
        // Lays out two rows of four buttons, 97 apart, so i = 5 lands at (114.5, 17.5) in the
        // lower row. Each picture sits on its button but ignores touches, so taps reach the
        // button.
        for (int i=0; i<patternButton.length; i++){
        	patternButtonStyle[i] = new Button.ButtonStyle();
        	patternButtonStyle[i].up = new TextureRegionDrawable(assets.pass34atlas.findRegion("button_pattern_up")); 
        	patternButtonStyle[i].down = new TextureRegionDrawable(assets.pass34atlas.findRegion("button_pattern_down")); 
        	patternButton[i] = new Button(patternButtonStyle[i]);

        	pattern[i] = new Image(assets.pass34atlas.findRegion("pattern",i));
        	pattern[i].setTouchable(Touchable.disabled);
        	if (i<4){
    			patternButton[i].setPosition(17.5f+97*i, 114.5f);
    			pattern[i].setPosition(17.5f+97*i, 114.5f);
        	}
        	else {    			
    			patternButton[i].setPosition(17.5f+97*(i-4), 17.5f);
    			pattern[i].setPosition(17.5f+97*(i-4), 17.5f);
        	}
			patternGroup.addActor(patternButton[i]);
			patternGroup.addActor(pattern[i]);
        }
    	// Listeners are attached only after all eight buttons exist.
    	addPatternButtonListener();//加监听
    	Button.ButtonStyle patternBackButtonStyle = new Button.ButtonStyle();
        patternBackButtonStyle.up = new TextureRegionDrawable(assets.pass34atlas.findRegion("button_pattern_back"));//默认状态
        patternBackButton = new NewButton(patternBackButtonStyle);
        // Placed to stick out 10 past the panel's right edge and 20 past its top.
        patternBackButton.setPosition(patternBoard.getWidth()-patternBackButton.getWidth()+10, patternBoard.getHeight()-patternBackButton.getHeight()+20);//点击按钮
        patternBackButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
        patternGroup.addActor(patternBackButton);
        //防止被遮住
        changePatternButton.toFront();
        currentPattern.toFront();
        
        hook = new Hook(assets.pass34atlas);
		// The hook's slot centre of 160 is written directly rather than computed from propsNum.
		hook.setPosition(160-hook.getWidth()/2, -10);
		hook.setResetPosition(160-hook.getWidth()/2, -10);
		hook.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();		
				hook.isTouched = true;
				hook.toFront();
				
			    //提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float tempX = hook.getX();
				float tempY = hook.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				hook.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);
		
		brush = new Brush(assets.pass34atlas,assets);
		// Brush slot centre 1440/6 = 240 on the first tray.
		brush.setPosition(1440/(propsNum+1)-brush.getWidth()/2, -10);
		brush.setResetPosition(1440/(propsNum+1)-brush.getWidth()/2, -10);
		brush.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) {
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				brush.toFront();
				
			    //提示面板
				if (cueGroup.getX() >= 0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float tempX = brush.getX();
				float tempY = brush.getY();
				if (x != touchX){
					tempX += x - touchX;
				}	
				if (y != touchY){
					tempY += y - touchY;
				}
				brush.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				brush.reset();
			}
		});
		propsBoard.addActor(brush);
		
		//显示提示条,注意其放在stage之后，显示时可以置顶
		cueGroup = new Group();
		// A tap toggles the board only when no slide is running. A tucked board (x at or below
		// -50) opens to x 0 and restarts the 6-second auto-hide clock; an open board tucks to
		// -131.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}					
					else {
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}	
				}	
			}
		});
		// A rightward fling opens a tucked board and a leftward fling tucks an open one. Other
		// flings, or any fling during a slide, do nothing.
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if (cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}					
					else if (cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}	
				}	
			}
		});
		// Added after both trays, so the board draws above them until a tray is raised with
		// toFront.
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left, one board width out, with its top at y 730.
		// GameStart slides it to x 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[6];
		for (int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart counted from the top, so i = 3 goes to (103,
			// height - 100). The ticks below use the same grid.
			cue_checkbox[i].setPosition(45 + 58*(i%2), cue_board.getHeight()-55-45*(i/2));
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[6];
		for (int i=0;i<cue_tick.length;i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + 58*(i%2), cue_board.getHeight()-55-45*(i/2));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		// Each task shows a question mark until done; cueBoardUpdate then swaps it for the tool
		// picture and a tick. The index order is pliers, vacuum, drill, fillings, grinding wheel
		// and spray gun, matching the checks in cueBoardUpdate.
		cue_mark = new Image[6];
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass34atlas.findRegion("cue_pliers"));
		cue_image[1] = new Image(assets.pass34atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2] = new Image(assets.pass34atlas.findRegion("cue_dianzuan"));
		cue_image[3] = new Image(assets.pass34atlas.findRegion("cue_fillings"));
		cue_image[4] = new Image(assets.pass34atlas.findRegion("cue_grindingwheel"));
		cue_image[5] = new Image(assets.pass34atlas.findRegion("cue_imagespraygun"));
		for (int i=0;i<cue_image.length;i++){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10 + 58*(i%2), cue_board.getHeight()-60-45*(i/2));	
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(10 + 58*(i%2), cue_board.getHeight()-60-45*(i/2));	
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		

		//显示赞美的文字
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		//添加计时板、初始化时间35s
		initTotalTime(35);
		initTiming();
		//显示菜单
		initClear();
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
        pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));//默认状态
        pauseButton = new NewButton(pauseButtonStyle);
        // The pause button starts at x -90, off-screen, and GameStart slides it to x 10.
        // The 3-2-1-GO start sequence, the countdown and the music start only after that slide.
        pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);//点击按钮
        // Pausing is refused once gameIsFinish is set. Otherwise it does the same as pressing Back
        // during play.
        pauseButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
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

		//暂停界面
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0,0);
		// The empty click listener marks touches on the cover as handled, so while paused the
		// multiplexer never passes them on to the game stage's props.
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
		
		NinePatch patch =new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
        // Nine-patch borders of 20 plus a 400 x 160 middle make the panel 440 x 200; group x 20
        // centres it on the 480-wide stage. The title is centred on the top edge, half above it.
        patch.setMiddleHeight(160);
        patch.setMiddleWidth(400);
        pauseBoard = new Image(patch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle); 
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));//默认状态
        quitButton = new NewButton(quitButtonStyle);
        quitButton.setPosition(30, 40);
        // Quitting leaves straight from the click rather than through isCanSetScreen, and it logs
        // the level3_34 event only the first time.
        quitButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		//按钮事件
        		AudioManager.getInstance().stopMusic();
                AudioManager.getInstance().play(assets.sound_button_long);
                if (mainGame.pTypeIsLow) {
    				assets.manager.unload("data/pass34atlas_low.atlas");
    				assets.manager.unload("data/bg4atlas_low.atlas");
    				mainGame.loadingResoureScreen.setState(49);
    				mainGame.setScreen(mainGame.loadingResoureScreen);			
    			} else {
    				assets.manager.unload("data/pass34atlas.atlas");
    				assets.manager.unload("data/bg4atlas.atlas");
    				mainGame.setScreen(mainGame.selectTimingScreen);
    			}
                if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_34", false)){
					Map<String,String> mHashMap=new HashMap<String, String>();
					mHashMap.put("level3", "level3_34");
					FlurryAgent.logEvent("level",mHashMap);

					Data.getInstance().getFlurryPrefs().putBoolean("level3_34", true);
					Data.getInstance().getFlurryPrefs().flush();
				}

        	}
        });
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
        replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));//默认状态
        replayButton = new NewButton(replayButtonStyle);
        // Replay is centred on the 440-wide panel, while quit and continue sit 30 in from each
        // side; all three are 40 up.
        replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
        replayButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		// 消耗体力
        		// Replay costs energy. Setting this same screen again runs show(), which calls
        		// init() and rebuilds every actor.
        		if (Data.getInstance().useEnergy()){
        			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
        			//重新开始游戏
        			AudioManager.getInstance().stopMusic();
        			AudioManager.getInstance().play(assets.sound_button_long);
        			mainGame.setScreen(mainGame.level34Screen);
        		}else {
        			showPrompt("No energy, please wait OR buy");
        			prompt_state = 1;
        		}
        	}
        });
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
        continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));//默认状态
        continueButton = new NewButton(continueButtonStyle);
        continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30,40);
        // Resuming only hides the panel and clears gameIsPause; from the next frame render acts
        // the game stage and runs the clock again.
        continueButton.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		//按钮事件
                AudioManager.getInstance().play(assets.sound_button_short);
                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
        		pauseGroup.setVisible(false);
        		pause_black_cover.setVisible(false);
        		gameIsPause = false;
        	}
        });
		pauseGroup.addActor(continueButton);
		
		// End-screen pieces start hidden. gameOver flashes the white cover over the whole 480 x
		// 800 stage and then shows the frame.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
        buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));//默认状态
        done = new NewButton(buttondoneStyle);
        // done starts below the screen at y -100 and cannot be touched. gameOver slides it up and
        // then enables it.
        done.setPosition(240-done.getWidth()/2, -100);
        done.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		//按钮事件
                AudioManager.getInstance().play(assets.sound_button_long);
                if (mainGame.pTypeIsLow) {
    				assets.manager.unload("data/pass34atlas_low.atlas");
    				assets.manager.unload("data/bg4atlas_low.atlas");
    				mainGame.loadingResoureScreen.setState(49);
    				mainGame.setScreen(mainGame.loadingResoureScreen);			
    			} else {
    				assets.manager.unload("data/pass34atlas.atlas");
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
	
		// TimingScreen's show runs only after all of this screen's actors exist, and GameStart
		// follows it.
		super.show();
		
		GameStart();
		
		// Each level1, level2 and level3 event is logged once, guarded by a flag saved in the
		// Flurry preferences. The relevel events are logged every time.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_34", false)){
			Map<String,String> mHashMap=new HashMap<String, String>();
			mHashMap.put("level1", "level1_34");
			FlurryAgent.logEvent("level",mHashMap);

			Data.getInstance().getFlurryPrefs().putBoolean("level1_34", true);
			Data.getInstance().getFlurryPrefs().flush();
		}

		Map<String,String> mHashMap = new HashMap<String, String>();
		mHashMap.put("relevel1", "relevel1_34");
		FlurryAgent.logEvent("relevel",mHashMap);
	}

	@Override
	public void hide() {
		// Clearing the game stage drops every actor and listener, so the next show() starts from
		// an empty stage. ui_stage is replaced there with a new one.
		super.hide();
		
		stage.clear();//清除stage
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
		
		// stage is null until the first show().
		if (stage != null) {
			stage.dispose();
		}
	}

	/**开始游戏，道具和按钮入场*/
	@Override
	void GameStart(){
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		//进入游戏的属性表现
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// Actions.after waits for the slide; startTiming then plays 3-2-1-GO and only after that
		// starts the music, sets gameIsStart and lets the countdown run.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){			
			@Override
			public void run() {
				startTiming();
			}
		})));	
		// The cue board and the first tray slide in together with the pause button, all over 0.5
		// s.
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0,0, 0.5f, Interpolation.pow2Out));
		//剩余时间移动
		moveInTimingGroup();
		fadeInClear();
		
	}
	
	void initPropsBoard(){
		propsBoard=new Group();
		// Starts 250 below its resting place; GameStart raises it to (0, 0). The second page
		// begins at x 480, just right of the screen.
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			// fling only records a qualifying swipe. The flip happens in touchUp, and only when
			// the finger lifts at y 154 or lower, the height of the flip buttons.
			boolean isFling=false;
			
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				
				// A fast leftward swipe (speed at least 500 across and at most 250 up or down)
				// flips to the second page. It needs no prop in use, no slide already running, and
				// the first page showing (x at or above -200).
				if (Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250&&!isUsingProp&&propsBoard.getActions().size==0&&velocityX<0&&propsBoard.getX()>=-200) {
					isFling=true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling&&y<=154) {
					right_board.setVisible(false);
					// Both trays move by -500, +30 and -10, a net 480 or one screen width, with a
					// small bounce. left_board appears once the slide ends.
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									left_board.setVisible(true);
								}})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)	
							));
				}
				isFling=false;
			}	
		});
		stage.addActor(propsBoard);
	
		propsBoard2=new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Mirrors the first tray's swipe: rightward, and only while the second page shows
				// (propsBoard x below -200). Both tests read propsBoard because the two trays
				// always move together.
				if (Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250&&!isUsingProp&&propsBoard.getActions().size==0&&velocityX>0&&propsBoard.getX()<-200) {
					isFling=true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isFling&&y<=154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									right_board.setVisible(true);
								}})
							));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)	
							));
				}	
				isFling=false;
			}	
		});
		stage.addActor(propsBoard2);
		
		board=new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		// Sits at the left edge of the second page and flips back to the first; it stays hidden
		// until the second page is showing.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									right_board.setVisible(true);
								}})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)	
							));
				}
			}});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle=new Button.ButtonStyle();
		// Uses the same art mirrored left to right and sits at the first page's right edge.
		TextureRegion textureRegion=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		textureRegion.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(textureRegion);
		right_board=new NewButton(right_boardStyle);
		right_board.setPosition(480-right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									left_board.setVisible(true);
								}})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)	
							));
				}
			}});
		propsBoard.addActor(right_board);
		
	}
	
	//病牙属性
	/**钳子是否正夹住病牙*/
	boolean isPull;
	/**
	 * Set only when a replacement tooth has slid home, or by removeDisease. The pliers tick and
	 * removeDisease read these flags, not the bad teeth's visibility.
	 */
	boolean badToothUp_3IsHealed;
	boolean badToothUp_4IsHealed;
	boolean badToothDown_2IsHealed;
	boolean badToothDown_6IsHealed;
	
	//道具功能
	/**拖动道具时按下的位置*/
	float touchX;
	/**
	 * Shared by every prop's listener; each touchDown overwrites them, so only one drag is tracked
	 * at a time.
	 */
	float touchY;	
	
	//选择图案
	void addPatternButtonListener(){
		// Each of the eight buttons copies its picture into currentPattern, unlocks the props and
		// shrinks the panel back into the change button in 0.2 s, as the back button does. Teeth
		// already painted keep the drawable they got.
		patternButton[0].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[0].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[1].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[1].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[2].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[2].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[3].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[3].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[4].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[4].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[5].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[5].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[6].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[6].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
		patternButton[7].addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event, float x, float y) {
        		currentPattern.setDrawable(pattern[7].getDrawable());
        		isUsingProp = false;
        		patternGroup.addAction(Actions.parallel(Actions.moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f), Actions.scaleTo(0, 0, 0.2f)));
        	}
        });
	}

	/**
	 * Only the first tooth in this order that contains the nozzle point is painted each frame. A
	 * tooth accepts paint only once nothing still covers it: its decay or tartar is hidden, or the
	 * replacement tooth is showing. Teeth [0][0], [0][5], [1][1] and [1][7] carry nothing, so they
	 * are always paintable.
	 */
	void imageSprayGunCollision(){
		// The nozzle point must lie inside a tooth's rectangle. Painting an already painted tooth
		// again replaces its drawable with the current pattern.
		if (teeth[0][0].getRectangle().contains(imageSprayGun.getSprayGunPoint())){
			teeth_pattern[0][0].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][0].setVisible(true);
		}		
		else if (teeth[0][1].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !decay1.isVisible()){
			teeth_pattern[0][1].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][1].setVisible(true);
		}		
		else if (teeth[0][2].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !thickTartarUp_2.isVisible()){
			teeth_pattern[0][2].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][2].setVisible(true);
		}		
		else if (teeth[0][3].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && teeth[0][3].isVisible()){
			// The four replacement teeth are tested by visibility, since they show only once
			// installed or cleared by removeDisease.
			teeth_pattern[0][3].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][3].setVisible(true);
		}		
		else if (teeth[0][4].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && teeth[0][4].isVisible()){
			teeth_pattern[0][4].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][4].setVisible(true);
		}		
		else if (teeth[0][5].getRectangle().contains(imageSprayGun.getSprayGunPoint())){
			teeth_pattern[0][5].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][5].setVisible(true);
		}		
		else if (teeth[0][6].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !decay3.isVisible()){
			teeth_pattern[0][6].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][6].setVisible(true);
		}		
		else if (teeth[0][7].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !thickTartarUp_7.isVisible()){
			teeth_pattern[0][7].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][7].setVisible(true);
		}		
		else if (teeth[1][0].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !decay4.isVisible()){
			teeth_pattern[1][0].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][0].setVisible(true);
		}		
		else if (teeth[1][1].getRectangle().contains(imageSprayGun.getSprayGunPoint())){
			teeth_pattern[1][1].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][1].setVisible(true);
		}		
		else if (teeth[1][2].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && teeth[1][2].isVisible()){
			teeth_pattern[1][2].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][2].setVisible(true);
		}		
		else if (teeth[1][3].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !thickTartarDown_3.isVisible()){
			teeth_pattern[1][3].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][3].setVisible(true);
		}		
		else if (teeth[1][4].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !thickTartarDown_4.isVisible()){
			teeth_pattern[1][4].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][4].setVisible(true);
		}		
		else if (teeth[1][5].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && !decay2.isVisible()){
			teeth_pattern[1][5].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][5].setVisible(true);
		}		
		else if (teeth[1][6].getRectangle().contains(imageSprayGun.getSprayGunPoint()) && teeth[1][6].isVisible()){
			teeth_pattern[1][6].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][6].setVisible(true);
		}		
		else if (teeth[1][7].getRectangle().contains(imageSprayGun.getSprayGunPoint())){
			teeth_pattern[1][7].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][7].setVisible(true);
		}
	}
	
	public void checkCollision() {
        // A pull step needs all three: the pliers over that bad tooth, isPull armed by the drop,
        // and a new touch this frame. Gdx.input.justTouched() reports a new touch anywhere on
        // screen, so every tap counts.
        if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle()) && isPull && Gdx.input.justTouched()) {
        	// The first pliers use of the run adds 1 to fear_value.
        	if(!isUsePilers){
        		fear_value += 1;
        		isUsePilers = true;
        	}
        	state = 2;
        	touchTimes++;
        	// touchTimes counts taps from 0. The sixth tap makes it 6, which is over 5, and pulls
        	// the tooth; taps one to five only shake the pliers 4 up and back.
        	if(touchTimes>5){
        		//播放钳取音效
        		AudioManager.getInstance().play(assets.sound_pliers_working_finish);
        		//钳拖出牙
        		pliers.clearActions();
        		// Any unfinished shake is dropped first. The pliers then lift 70 away from the
        		// lower jaw, pause 0.2 s, come to the front and travel to x 480 on propsBoard2 in
        		// 0.5 s, and then the replacement tooth appears.
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard2.toFront();
						pliers.toFront();//显露刚刚被propsBoard挡住的pliers	
					}
				}),Actions.moveTo(480, 170, 0.5f)
				,Actions.run(new Runnable(){
					@Override
					public void run() {
						//顶部显示提示用的好牙
						teeth[1][2].setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y+50);
						teeth[1][2].getColor().a = 0;
						teeth[1][2].setVisible(true);
						teeth[1][2].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f),Actions.moveBy(0, 5, 0.5f)))));		
						teeth[1][2].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,float velocityY, int button) {
								if(velocityY < 0 && isCanInstallNewTeeth){
									isCanInstallNewTeeth = false;
									// The listener removes itself, so the tooth is installed by
									// one fling; isCanInstallNewTeeth also blocks a second
									// install.
									teeth[1][2].removeListener(this);
									teeth[1][2].clearActions();
									teeth[1][2].getColor().a = 1f;
									teeth[1][2].addAction(Actions.moveTo(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y, 0.5f));
									// Actions.after waits for the 0.5 s slide home. Only then is
									// the tooth counted as healed and its collision rectangle
									// refreshed at the new place.
									teeth[1][2].addAction(Actions.after(Actions.run(new Runnable() {
										
										@Override
										public void run() {
											badToothDown_2IsHealed = true;
											teeth[1][2].refreshRectangle();
										}
									})));	
									
									// Props unlock as soon as the fling starts, before the slide
									// ends.
									isUsingProp = false;
								}
							}
						});
						
						//停止
						state = 0;
						
						// The pliers go back to their slot and get plierListener back, so they can
						// grip the next bad tooth.
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}})));
                // Cleared at once, so taps made during the pull animation are not counted.
                isPull = false;
                touchTimes = 0;
        	}else{
        		//播放钳工作音效
        		AudioManager.getInstance().play(assets.sound_pliers_working);
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f),Actions.moveBy(0, -4, 0.05f)));    		
        	}  	       	
        } 
        else if (pliers.getRectangle().overlaps(badToothDown_6.getRectangle()) && isPull && Gdx.input.justTouched()) {
        	if(!isUsePilers){
        		fear_value += 1;
        		isUsePilers = true;
        	}
        	state = 2;
        	touchTimes ++;
        	if(touchTimes > 5){
        		//播放钳取音效
        		AudioManager.getInstance().play(assets.sound_pliers_working_finish);
        		//钳拖出牙
        		pliers.clearActions();
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard2.toFront();
						pliers.toFront();//显露刚刚被propsBoard挡住的pliers	
					}
				}),Actions.moveTo(480, 170, 0.5f)
				,Actions.run(new Runnable(){
					@Override
					public void run() {
						//顶部显示提示用的好牙
						teeth[1][6].setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y+50);
						teeth[1][6].getColor().a = 0;
						teeth[1][6].setVisible(true);
						teeth[1][6].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f),Actions.moveBy(0, 5, 0.5f)))));		
						teeth[1][6].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,float velocityY, int button) {
								if(velocityY < 0 && isCanInstallNewTeeth){
									isCanInstallNewTeeth = false;
									teeth[1][6].removeListener(this);
									teeth[1][6].clearActions();
									teeth[1][6].getColor().a = 1f;
									teeth[1][6].addAction(Actions.moveTo(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y, 0.5f));
									teeth[1][6].addAction(Actions.after(Actions.run(new Runnable() {
										
										@Override
										public void run() {
											badToothDown_6IsHealed = true;
											teeth[1][6].refreshRectangle();
										}
									})));		

									isUsingProp = false;
								}
							}
						});
						
						//停止
						state = 0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}})));
                isPull = false;
                touchTimes = 0;
        	}else{
        		//播放钳工作音效
        		AudioManager.getInstance().play(assets.sound_pliers_working);
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f),Actions.moveBy(0, -4, 0.05f)));
        	} 
        }
        else if(pliers.getRectangle().overlaps(badToothUp_3.getRectangle()) && isPull && Gdx.input.justTouched()){
        	if(!isUsePilers){
        		fear_value += 1;
        		isUsePilers = true;
        	}
        	state = 2;
        	touchTimes ++;
        	if(touchTimes > 5){
        		//播放钳取音效
        		AudioManager.getInstance().play(assets.sound_pliers_working_finish);
        		//钳拖出牙
        		pliers.clearActions();
        		// Upper teeth mirror the lower case: the pliers pull 70 down, and the replacement
        		// starts 50 below its socket and must be flung up.
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard2.toFront();
						pliers.toFront();	
					}
				}),Actions.moveTo(480, 170, 0.5f)
				,Actions.run(new Runnable(){
					@Override
					public void run() {
						//顶部显示提示用的好牙
						teeth[0][3].setPosition(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y-50);
						teeth[0][3].getColor().a = 0;
						teeth[0][3].setVisible(true);
						teeth[0][3].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));
						teeth[0][3].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,float velocityY, int button) {
								if(velocityY > 0 && isCanInstallNewTeeth){
									isCanInstallNewTeeth = false;
									teeth[0][3].removeListener(this);
									teeth[0][3].clearActions();
									teeth[0][3].getColor().a = 1f;
									teeth[0][3].addAction(Actions.moveTo(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y, 0.5f));
									teeth[0][3].addAction(Actions.after(Actions.run(new Runnable() {
										
										@Override
										public void run() {
											badToothUp_3IsHealed = true;
											teeth[0][3].refreshRectangle();
										}
									})));			
									
									isUsingProp = false;
								}
							}
						});
						
						//停止
						state = 0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}})));
                isPull = false;
                touchTimes = 0;
        	}else{
        		//播放钳工作音效
        		AudioManager.getInstance().play(assets.sound_pliers_working);
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
        		
        	}
        	
        }
        else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle()) && isPull && Gdx.input.justTouched()){
        	if(!isUsePilers){
        		fear_value += 1;
        		isUsePilers = true;
        	}
        	state = 2;
        	touchTimes ++;
        	if(touchTimes > 5){
        		//播放钳取音效
        		AudioManager.getInstance().play(assets.sound_pliers_working_finish);
        		//钳拖出牙
        		pliers.clearActions();
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard2.toFront();
						pliers.toFront();	
					}
				}),Actions.moveTo(480, 170, 0.5f)
				,Actions.run(new Runnable(){
					@Override
					public void run() {
						//顶部显示提示用的好牙
						teeth[0][4].setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y-50);
						teeth[0][4].getColor().a = 0;
						teeth[0][4].setVisible(true);
						teeth[0][4].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));		
						teeth[0][4].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,float velocityY, int button) {
								if(velocityY > 0 && isCanInstallNewTeeth){
									isCanInstallNewTeeth = false;
									teeth[0][4].removeListener(this);
									teeth[0][4].clearActions();
									teeth[0][4].getColor().a = 1f;
									teeth[0][4].addAction(Actions.moveTo(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y, 0.5f));
									teeth[0][4].addAction(Actions.after(Actions.run(new Runnable() {
										
										@Override
										public void run() {
											badToothUp_4IsHealed = true;
											teeth[0][4].refreshRectangle();
										}
									})));	
									
									isUsingProp = false;
								}
							}
						});
						
						//停止
						state = 0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}})));
                isPull = false;
                touchTimes = 0;
        	}else{
        		//播放钳工作音效
        		AudioManager.getInstance().play(assets.sound_pliers_working);
        		pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
        	}
        }
        //吸尘器有关碰撞
        if(vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())){
        	if (!isSunking && odor1.isVisible()) {
        		isSunking = true;
        		odor1.toFront();
        		propsBoard.toFront();
        		vacuumCleaner.toFront();//属于和组件有关的不能延迟z值，否则组件z延迟改变后而组件还没变导致错乱显示
        		odor1.clearActions();
        		// The odor flies to a point 25 in from the vacuum's left and 20 below its top,
        		// shrinking to nothing in 0.3 s.
        		odor1.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor1.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor1.getHeight()/2, 0.3f));
        		odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
        		// after() waits for both the move and the scale before it hides the odor and
        		// releases the lock.
        		odor1.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
        }
        else if(vacuumCleaner.isTouched && odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())){
        	if (!isSunking && odor2.isVisible()) {
        		isSunking = true;
        		odor2.toFront();
        		propsBoard.toFront();
        		vacuumCleaner.toFront();//属于和组件有关的不能延迟z值，否则组件z延迟改变后而组件还没变导致错乱显示
        		odor2.clearActions();
        		odor2.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor2.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor2.getHeight()/2, 0.3f));
        		odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
        		odor2.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
        }
        else if(vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle()) && !isSunking){
        	if (odor3.isVisible()){
        		isSunking = true;
            	odor3.toFront();
            	propsBoard.toFront();
            	vacuumCleaner.toFront();//属于和组件有关的不能延迟z值，否则组件z延迟改变后而组件还没变导致错乱显示
            	odor3.clearActions();
            	odor3.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor3.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor3.getHeight()/2, 0.3f));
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
      //电钻有关碰撞
        // The drill acts while its tip point is inside a decay: it runs (state 4) until that
        // decay's overlay alpha reaches 0, then idles and the cavity can be filled. Only the
        // first decay containing the tip is handled each frame.
        if(dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
        	decay1.beHealing();
        	if (decay1.decay.getColor().a > 0){
        		dianZuan.setState(DianZuan.DianZuanState.Working);
        		//动作状态
        		state = 4;
        		// Like the pliers, the drill raises fear_value only on its first use in the run.
        		if(!isUseDianZuan){
        			fear_value += 1;
        			isUseDianZuan = true;
        		}
        	}else {
        		dianZuan.setState(DianZuan.DianZuanState.Moving);
        		// Only the drill face is reset here; a state set by another prop is left as it is.
        		if (state == 4){
        			state = 0;
        		}
        	}
        }
        else if(dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
        	decay2.beHealing();
        	if (decay2.decay.getColor().a > 0){
        		dianZuan.setState(DianZuan.DianZuanState.Working);
        		//动作状态
        		state = 4;
        		if(!isUseDianZuan){
        			fear_value += 1;
        			isUseDianZuan = true;
        		}
        	}else {
        		dianZuan.setState(DianZuan.DianZuanState.Moving);
        		if (state == 4){
        			state = 0;
        		}
        	}
        }
        else if(dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())){
        	decay3.beHealing();
        	if (decay3.decay.getColor().a > 0){
        		dianZuan.setState(DianZuan.DianZuanState.Working);
        		//动作状态
        		state = 4;
        		if(!isUseDianZuan){
        			fear_value += 1;
        			isUseDianZuan = true;
        		}
        	}else {
        		dianZuan.setState(DianZuan.DianZuanState.Moving);
        		if (state == 4){
        			state = 0;
        		}
        	}
        }
        else if(dianZuan.isTouched && decay4.getRectangle().contains(dianZuan.getZuantouPoint())){
        	decay4.beHealing();
        	if (decay4.decay.getColor().a > 0){
        		dianZuan.setState(DianZuan.DianZuanState.Working);
        		//动作状态
        		state = 4;
        		if(!isUseDianZuan){
        			fear_value += 1;
        			isUseDianZuan = true;
        		}
        	}else {
        		dianZuan.setState(DianZuan.DianZuanState.Moving);
        		if (state == 4){
        			state = 0;
        		}
        	}
        }
        else {
        	// Outside every decay a running drill stops and the drilling face ends; states set
        	// by other props are left alone.
        	if (dianZuan.getState() == DianZuan.DianZuanState.Working){
        		dianZuan.setState(DianZuan.DianZuanState.Moving);
        	}
        	if (state == 4){
        		state = 0;
        	}
        }
        //填充的碰撞
        if(fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a > 0){
        	fillings.squeeze();
        	decay1.beFill();
        }
        else if(fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle()) && decay2.cavities.getColor().a > 0){
        	fillings.squeeze();
        	decay2.beFill();
        }
        else if(fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle()) && decay3.cavities.getColor().a > 0){
        	fillings.squeeze();
        	decay3.beFill();
        }
        else if(fillings.isTouched && decay4.decay.getColor().a <= 0 && decay4.getRectangle().overlaps(fillings.getRectangle()) && decay4.cavities.getColor().a > 0){
        	fillings.squeeze();
        	decay4.beFill();
        }
        
        //磨牙机有关碰撞
        // Separate ifs, so a wheel over two tartar pieces grinds both in one frame. Alpha drops
        // by delta/3 while the wheel overlaps; from 1 it reaches the 0.2 cut-off after 2.4 s of
        // contact, then the piece flashes and is hidden. Invisibility is what cueBoardUpdate,
        // removeDisease and the spray gun test for.
        if(grindingWheel.isTouched && thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarDown_3.isVisible()){
        	if(state != 3){
        		state = 3;
        	}
        	        	
        	if(!isUseGrindingWheel){
        		fear_value ++;
        		isUseGrindingWheel = true;
        	}
        	thickTartarDown_3.getColor().a -= Gdx.graphics.getDeltaTime()/3f;
        	if(thickTartarDown_3.getColor().a <= 0.2f){
        		state = 0;
        		flashEfMg.showFlash(assets.teethPosition[1][3]);
        		thickTartarDown_3.setVisible(false);
        	}
        }
        if(grindingWheel.isTouched && thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarDown_4.isVisible()){
        	if(state != 3){
        		state = 3;
        	}
        	        	
        	if(!isUseGrindingWheel){
        		fear_value ++;
        		isUseGrindingWheel = true;
        	}
        	thickTartarDown_4.getColor().a -= Gdx.graphics.getDeltaTime()/3f;
        	if(thickTartarDown_4.getColor().a <= 0.2f){
        		state = 0;
        		flashEfMg.showFlash(assets.teethPosition[1][4]);
        		thickTartarDown_4.setVisible(false);
        	}
        }
        if(grindingWheel.isTouched && thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarUp_2.isVisible()){
        	if(state != 3){
        		state = 3;
        	}
        	        	
        	if(!isUseGrindingWheel){
        		fear_value ++;
        		isUseGrindingWheel = true;
        	}
        	thickTartarUp_2.getColor().a -= Gdx.graphics.getDeltaTime()/3f;
        	if(thickTartarUp_2.getColor().a <= 0.2f){
        		state = 0;
        		flashEfMg.showFlash(assets.teethPosition[0][2]);
        		thickTartarUp_2.setVisible(false);
        	}
        }
        if(grindingWheel.isTouched && thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle()) && thickTartarUp_7.isVisible()){
        	if(state != 3){
        		state = 3;
        	}
        	        	
        	if(!isUseGrindingWheel){
        		fear_value ++;
        		isUseGrindingWheel = true;
        	}
        	thickTartarUp_7.getColor().a -= Gdx.graphics.getDeltaTime()/3f;
        	if(thickTartarUp_7.getColor().a <= 0.2f){
        		state = 0;
        		flashEfMg.showFlash(assets.teethPosition[0][7]);
        		thickTartarUp_7.setVisible(false);
        	}
        }
        // Leaving every tartar piece while still holding the wheel ends the grinding face.
        if(grindingWheel.isTouched && state == 3 && !thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle()) && !thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle())
        		&& !thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle()) && !thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle())){
        	state = 0;
        }
        		
        //图案喷枪
        if (imageSprayGun.isTouched){
        	imageSprayGunCollision();
        }
	}
	
	/**根据状态选择表情*/
	public void chooseExpression(){
		switch(state){
		// fear_value starts at 1 and gains 1 on the first use each of pliers, drill and
		// grinding wheel, so it ranges 1 to 4. Idle uses 0_0 at 1, 0_1 at 2, and 0_2 at 3 or 4.
		case 0:if(fear_value < 2){
				expressionAct.setExpression(expressionManager.pass10state0_0, 108, 474);}
			   else if(fear_value < 3){
				expressionAct.setExpression(expressionManager.pass10state0_1, 108, 474);}
			   else {
				expressionAct.setExpression(expressionManager.pass10state0_2, 108, 474);}
			   
				break;
		case 1:expressionAct.setExpression(expressionManager.pass10state1, 108, 474);
				break;
		case 2:expressionAct.setExpression(expressionManager.pass10state2, 108, 474);
				break;
		case 3:expressionAct.setExpression(expressionManager.pass10state3, 108, 474);
				break;
		// The drill face is drawn from (25, 464) instead of (108, 474), so that animation takes a
		// different area of the screen.
		case 4:expressionAct.setExpression(expressionManager.pass10state4, 25, 464);
				break;
		}
	}
	
	/**提示条相关*/
	/**提示条最大停止时间*/
	float cueShowTime;
	/**
	 * Runs each frame after checkCollision while the game runs. The board tucks itself after 6 s
	 * open. Each finished task is ticked once, because its test also needs its tick still hidden;
	 * ticking wiggles the board 5 degrees each way and shows the praise.
	 */
	void cueBoardUpdate(float delta){
		if (cueGroup.getX() >= 0){		
			// Counts only while the board is open (x at or above 0). It is reset by each auto-tuck
			// and by each manual open.
			cueShowTime += delta;
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		
		// Pliers task: all four healed flags must be set.
		if(badToothUp_3IsHealed && badToothUp_4IsHealed && badToothDown_2IsHealed && badToothDown_6IsHealed && !cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);cue_image[0].setVisible(true);cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);cue_image[1].setVisible(true);cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// The drill task counts a decay as done when its overlay alpha is at or below 0, while the
		// fillings task below needs the decays hidden.
		if(decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0 && decay4.decay.getColor().a <= 0 && !cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);cue_image[2].setVisible(true);cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !cue_tick[3].isVisible()){		
			cue_mark[3].setVisible(false);cue_image[3].setVisible(true);cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!thickTartarDown_4.isVisible() && !thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible()  && !cue_tick[4].isVisible()){		
			cue_mark[4].setVisible(false);cue_image[4].setVisible(true);cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Spray task: all 16 tooth patterns must be visible.
		if(teeth_pattern[0][0].isVisible() && teeth_pattern[0][1].isVisible() && teeth_pattern[0][2].isVisible()
		&& teeth_pattern[0][3].isVisible() && teeth_pattern[0][4].isVisible() && teeth_pattern[0][5].isVisible()
		&& teeth_pattern[0][6].isVisible() && teeth_pattern[0][7].isVisible() && teeth_pattern[1][0].isVisible()
		&& teeth_pattern[1][1].isVisible() && teeth_pattern[1][2].isVisible() && teeth_pattern[1][3].isVisible()
		&& teeth_pattern[1][4].isVisible() && teeth_pattern[1][5].isVisible() && teeth_pattern[1][6].isVisible()
		&& teeth_pattern[1][7].isVisible() && !cue_tick[5].isVisible()){
			
			cue_mark[5].setVisible(false);cue_image[5].setVisible(true);cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// When all six ticks show, clearDisable() runs, guarded by clearGroup's touchable state.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() 
		&& cue_tick[4].isVisible() && cue_tick[5].isVisible() && clearGroup.getTouchable() != Touchable.disabled){
			clearDisable();
		}
	}
	
	@Override
	public void removeDisease(){
        // Clears only the earliest unfinished stage per call, in the order bad teeth, odors,
        // decays, tartar, patterns. Each item gets a pooled flash and changes 0.2 s later. A call
        // that reaches the pattern stage shows every unpainted pattern, which lets gameOver end
        // the level on a later frame.
        if (badToothUp_3IsHealed && badToothUp_4IsHealed && badToothDown_2IsHealed && badToothDown_6IsHealed){
        	if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()){
	        	if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()){
	        		if (!thickTartarDown_4.isVisible() && !thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible()){
	        			if (!teeth_pattern[0][0].isVisible() || !teeth_pattern[0][1].isVisible() || !teeth_pattern[0][2].isVisible() 
	        			|| !teeth_pattern[0][3].isVisible() || !teeth_pattern[0][4].isVisible() || !teeth_pattern[0][5].isVisible() 
	        			|| !teeth_pattern[0][6].isVisible() || !teeth_pattern[0][7].isVisible() || !teeth_pattern[1][0].isVisible() 
	        			|| !teeth_pattern[1][1].isVisible() || !teeth_pattern[1][2].isVisible() || !teeth_pattern[1][3].isVisible() 
	        			|| !teeth_pattern[1][4].isVisible() || !teeth_pattern[1][5].isVisible() || !teeth_pattern[1][6].isVisible()
	        			|| !teeth_pattern[1][7].isVisible()){
	        				// Patterns shown this way keep the drawable they already have: pattern
	        				// 0, unless the gun painted them before.
	        				if (!teeth_pattern[0][0].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][0], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][0].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][1].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][1], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][1].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][2].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][2], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][2].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][3].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][3], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][3].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][4].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][4], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][4].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][5].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][5], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][5].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][6].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][6], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][6].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[0][7].isVisible()){
		    					RemoveFlash(assets.teethPosition[0][7], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[0][7].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][0].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][0], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][0].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][1].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][1], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][1].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][2].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][2], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][2].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][3].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][3], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][3].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][4].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][4], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][4].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][5].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][5], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][5].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][6].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][6], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][6].setVisible(true);
		   								}
		   							});
		    				}
	        				if (!teeth_pattern[1][7].isVisible()){
		    					RemoveFlash(assets.teethPosition[1][7], new Runnable() {	   		   							
		   								@Override
		   								public void run() {
		   									teeth_pattern[1][7].setVisible(true);
		   								}
		   							});
		    				}
	        			}
	        		}
		    		
		    		else {//结石
		    			// Tartar is not faded here; it is simply hidden when the flash's delay
		    			// ends.
		    			if (thickTartarDown_4.isVisible()){
		    				RemoveFlash(assets.teethPosition[1][4], new Runnable() {	   		   							
   								@Override
   								public void run() {
   									thickTartarDown_4.setVisible(false);
   								}
   							});
		    			}				
	    				if (thickTartarUp_2.isVisible()){
		    				RemoveFlash(assets.teethPosition[0][2], new Runnable() {	   		   							
   								@Override
   								public void run() {
   									thickTartarUp_2.setVisible(false);
   								}
   							});
		    			}
		    			if (thickTartarUp_7.isVisible()){
		    				RemoveFlash(assets.teethPosition[0][7], new Runnable() {	   		   							
   								@Override
   								public void run() {
   									thickTartarUp_7.setVisible(false);
   								}
   							});
		    			}			    			
		    			if (thickTartarDown_3.isVisible()){
		    				RemoveFlash(assets.teethPosition[1][3], new Runnable() {	   		   							
   								@Override
   								public void run() {
   									thickTartarDown_3.setVisible(false);
   								}
   							});  				
		    			}
		    		}//结石
		    		
	        	}
	        	else {//蛀牙
	        		if (decay1.isVisible()){
	        			// Decays and odors flash from their own centres rather than from a tooth
	        			// position.
	        			RemoveFlash(decay1.getX()+decay1.getWidth()/2, decay1.getY()+decay1.getHeight()/2, new Runnable() {	   		   							
	   						@Override
	   						public void run() {
	   							// Zeroing the overlay alpha as well as hiding the decay satisfies
	   							// both the drill tick (alpha at or below 0) and the
	   							// fillings tick (decay hidden).
	   							decay1.decay.getColor().a = 0;
	   							decay1.setVisible(false);	   							
	   						}
	   					});
	    			}
	    			if (decay2.isVisible()){
	    				RemoveFlash(decay2.getX()+decay2.getWidth()/2, decay2.getY()+decay2.getHeight()/2, new Runnable() {	   		   							
	   						@Override
	   						public void run() {
	   							decay2.decay.getColor().a = 0;
	   							decay2.setVisible(false);
	   						}
	   					});
	    			}
	    			if (decay3.isVisible()){
	    				RemoveFlash(decay3.getX()+decay3.getWidth()/2, decay3.getY()+decay3.getHeight()/2, new Runnable() {	   		   							
	   						@Override
	   						public void run() {
	   							decay3.decay.getColor().a = 0;
	   							decay3.setVisible(false);
	   						}
	   					});
	    			}
	    			if (decay4.isVisible()){
	    				RemoveFlash(decay4.getX()+decay4.getWidth()/2, decay4.getY()+decay4.getHeight()/2, new Runnable() {	   		   							
	   						@Override
	   						public void run() {
	   							decay4.decay.getColor().a = 0;
	   							decay4.setVisible(false);
	   						}
	   					});
	    			}
	    		}
        	}//异味
        	else {
    			if (odor1.isVisible()){
    				RemoveFlash(odor1.getX()+odor1.getWidth()/2, odor1.getY()+odor1.getHeight()/2, new Runnable() {	   		   							
   						@Override
   						public void run() {
   							odor1.setVisible(false);	   							
   						}
   					});
    			}
    			if (odor2.isVisible()){
    				RemoveFlash(odor2.getX()+odor2.getWidth()/2, odor2.getY()+odor2.getHeight()/2, new Runnable() {	   		   							
   						@Override
   						public void run() {
   							odor2.setVisible(false);
   						}
   					});
    			}
    			if (odor3.isVisible()){
    				RemoveFlash(odor3.getX()+odor3.getWidth()/2, odor3.getY()+odor3.getHeight()/2, new Runnable() {	   		   							
   						@Override
   						public void run() {
   							odor3.setVisible(false);
   						}
   					});
    			}
        	}
        }//坏牙
        else {
        	// Clearing a bad tooth shows its healthy tooth in place and sets the healed flag
        	// directly, skipping both the pull and the fling.
        	if (!badToothUp_3IsHealed){
        		RemoveFlash(assets.teethPosition[0][3], new Runnable() {	   		   							
					@Override
					public void run() {
						badToothUp_3.setVisible(false);
						teeth[0][3].setVisible(true);
						badToothUp_3IsHealed = true;
					}
				});
        	}        	
        	if (!badToothUp_4IsHealed){
        		RemoveFlash(assets.teethPosition[0][4], new Runnable() {	   		   							
					@Override
					public void run() {
						badToothUp_4.setVisible(false);
						teeth[0][4].setVisible(true);
						badToothUp_4IsHealed = true;
					}
				});
        	}
        	if (!badToothDown_2IsHealed){
        		RemoveFlash(assets.teethPosition[1][2], new Runnable() {	   		   							
					@Override
					public void run() {
						badToothDown_2.setVisible(false);
						teeth[1][2].setVisible(true);
						badToothDown_2IsHealed = true;
					}
				});
        	}
        	if (!badToothDown_6IsHealed){
        		RemoveFlash(assets.teethPosition[1][6], new Runnable() {	   		   							
					@Override
					public void run() {
						badToothDown_6.setVisible(false);
						teeth[1][6].setVisible(true);
						badToothDown_6IsHealed = true;
					}
				});
        	}        	
        }  
        
        // Called on every removeDisease call, whichever stage it cleared.
        flurryFirstUse(34);
	}

	/**
	 * Takes a flash from flashPool, adds it to ui_stage and shows it at the point. It runs the
	 * change 0.2 s later and then frees the flash to the pool, so a later call may reuse the same
	 * actor.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);			
			}			
		})));
	}
	
	/**
	 * Same as the Vector2 version, for centres computed from an actor's bounds.
	 */
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable), Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);			
			}			
		})));
	}
	
	/**结束闪烁动画*/
	void gameOver(){
		// Wins once the odors are gone and all 16 teeth carry a pattern; gameIsFinish makes this
		// run only once. The tests in imageSprayGunCollision make the decay, tartar and
		// replacement-tooth work a condition of those patterns.
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() 
         		&& teeth_pattern[0][0].isVisible() && teeth_pattern[0][1].isVisible() && teeth_pattern[0][2].isVisible()
         		&& teeth_pattern[0][3].isVisible() && teeth_pattern[0][4].isVisible() && teeth_pattern[0][5].isVisible()
         		&& teeth_pattern[0][6].isVisible() && teeth_pattern[0][7].isVisible() && teeth_pattern[1][0].isVisible()
         		&& teeth_pattern[1][1].isVisible() && teeth_pattern[1][2].isVisible() && teeth_pattern[1][3].isVisible()
         		&& teeth_pattern[1][4].isVisible() && teeth_pattern[1][5].isVisible() && teeth_pattern[1][6].isVisible()
         		&& teeth_pattern[1][7].isVisible() && !gameIsFinish) {
        	gameIsFinish = true;
        	// After 1 s the trays, pause button, cue board and clock leave over 0.5 s. When the
        	// first tray is down, the photo plays and the white cover fades in over 0.3 s. Then
        	// the frame shows, the cover fades out over 0.5 s, and 0.5 s later done slides up.
        	stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f,Interpolation.pow2In),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f,Interpolation.pow3In), Actions.run(new Runnable() {
																
								@Override
								public void run() {
									frame.setVisible(true);									
									// Setting gameIsPause here stops the game stage from acting,
									// which freezes the face and props under the frame. ui_stage
									// still acts, so done can still slide in.
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}),Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
								@Override
								public void run() {
									// The target y is 20 plus 64 density units scaled to the
									// 800-high stage. With density 2 on a screen 1600 pixels high
									// that is 20 + 64 * 2 * 800 / 1600 = 84.
									done.addAction(Actions.moveTo(480/2-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800f/Gdx.graphics.getHeight(), 0.3f,Interpolation.pow2Out));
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
					
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					//剩余时间移动
					moveOutTimingGroup();
					fadeOutClear();
				}
			})));		
			
			// Saved as soon as the win is detected, before the end animation, so the level counts
			// as passed even if the player leaves during it. Right after, touch focus is cancelled
			// and isUsingProp locks the props and tray flips for the rest of the run.
			Data.getInstance().getPrefs().putBoolean("pass34", true);
			Data.getInstance().getPrefs().flush();
			
			//取消触摸焦点
        	stage.cancelTouchFocus();
        	//停止使用道具
        	isUsingProp = true;

			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_34", false)){
				Map<String,String> mHashMap=new HashMap<String, String>();
				mHashMap.put("level2", "level2_34");
				FlurryAgent.logEvent("level",mHashMap);

				Data.getInstance().getFlurryPrefs().putBoolean("level2_34", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			// The relevel2 event is logged on every win.
			Map<String,String> mHashMap = new HashMap<String, String>();
			mHashMap.put("relevel2", "relevel2_34");
			FlurryAgent.logEvent("relevel",mHashMap);
        }
	}

	@Override
	void failedBackClick() {
		// Leaves straight from the failed panel, without waiting for render's isCanSetScreen
		// check.
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/pass34atlas_low.atlas");
			assets.manager.unload("data/bg4atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass34atlas.atlas");
			assets.manager.unload("data/bg4atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}
	
	@Override
	void failedReplayClick() {
		// 消耗体力
		// Same energy-gated replay as the pause menu's replay button.
		if (Data.getInstance().useEnergy()){
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			//重新开始游戏
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level34Screen);
		}else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}
	
	@Override
	void GameFailedOther() {
		//取消触摸焦点
		stage.cancelTouchFocus();
		// Locks every prop and tray flip once the level is failed, as gameOver does on a win.
		isUsingProp = true;
		//在flurry中记录没过数
		Map<String,String> mHashMap = new HashMap<String, String>();
		// Logged on every failure, with no saved flag.
		mHashMap.put("failednum", "failed_10");
		FlurryAgent.logEvent("failed",mHashMap);
	}
}
