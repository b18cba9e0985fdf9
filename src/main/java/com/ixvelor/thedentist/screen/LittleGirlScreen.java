/*
 * Runs a dental treatment level as a libGDX screen. show() loads two texture atlases and builds a
 * 480x800 game stage holding the patient, teeth, defects and two sliding prop pages. It also
 * builds a UI stage with the pause, cue panel, dialogue and finish overlays. render() types out
 * the intro line until the next button calls GameStart(); from then on each unpaused frame runs
 * checkCollision(), cueBoardUpdate() and gameOver(), which share fields such as state, fear_value,
 * isUsingProp and the four heal flags. Prop listeners move tools by drag, checkCollision() turns
 * overlaps into healing progress, cueBoardUpdate() ticks one checklist entry per finished task,
 * and removeDisease() clears the first unfinished task group with pooled flash effects.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.ImageSprayGun;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Actors and flags are created in show() and init() and then read by render() and the listeners,
 * so render() depends on show() having run first.
 */
public class LittleGirlScreen extends BaseScreen {

	/**
	 * chooseExpression() turns this value into a face every unpaused frame. Prop listeners set 1
	 * after a 0.5 s delayed action, checkCollision() sets 2, 3 and 4 while a tool works, and most
	 * paths drop it back to 0.
	 */
	int state; // 0 空闲，1 拿起道具，2 拔牙，3 磨牙，4 钻牙
	/**
	 * Starts at 1 and gains 1 on the first pliers tap and 1 on the first drilling frame, so the
	 * idle face moves across the thresholds 2 and 3 in chooseExpression(), e.g. 1 → 2 → 3.
	 */
	float fear_value = 1.0F; // 恐惧值，决定空闲时的表情
	/**
	 * Number of dialogue characters shown so far; render() displays that prefix of finalString,
	 * and the dialogue click handlers set it to length - 1 so the next typewriter step reveals the
	 * whole line.
	 */
	int subNumber;
	/**
	 * Seconds gathered since the last typewriter step; reset to 0 each time it reaches 0.01.
	 */
	float tempTime;

	/**
	 * Game-world stage in a 480x800 world; pausing skips its act() in render() while it is still
	 * drawn.
	 */
	GameStage stage;

	// 牙齿类
	CollisionImage[][] teeth;
	/**
	 * Pattern overlays, one per tooth slot and indexed like teeth (row 0 upper arch, row 1 lower
	 * arch); a visible overlay counts as that tooth being painted in cueBoardUpdate(),
	 * removeDisease() and gameOver().
	 */
	Image[][] teeth_pattern;
	/**
	 * Three drifting odor clouds; each counts as done once it is hidden, either by the vacuum in
	 * checkCollision() or by removeDisease().
	 */
	Odor odor1;
	Odor odor2;
	Odor odor3;
	/**
	 * Reused flash effects for removeDisease(); created in init(), and RemoveFlash() returns each
	 * flash here once its callback has run.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Single flash actor shown at a slot when a tartar piece is ground away.
	 */
	FlashEffectManager flashEfMg;
	/**
	 * Tartar pieces over upper slots 7 and 2 and lower slots 3 and 4; grinding lowers their alpha
	 * and hides each one at 0.2.
	 */
	CollisionImage thickTartarUp_7;
	CollisionImage thickTartarDown_3;
	CollisionImage thickTartarDown_4;
	CollisionImage thickTartarUp_2;

	/**
	 * Cavities on upper slot 1, lower slot 5 and upper slot 6; drilling drives the inner decay
	 * alpha to 0, and the cavity is then filled.
	 */
	Decay decay1;
	Decay decay2; 
	Decay decay3;
	/**
	 * Bad teeth drawn over the hidden normal teeth in lower slots 6 and 2 and upper slots 4 and 3;
	 * pulling one hides it and brings in that slot's replacement.
	 */
	CollisionImage badToothDown_6;
	CollisionImage badToothDown_2;
	CollisionImage badToothUp_4;
	CollisionImage badToothUp_3;

	/**
	 * False during the intro dialogue; GameStart() sets it, and from then on render() runs the
	 * gameplay checks instead of the typewriter.
	 */
	boolean gameIsStart; // 游戏开始
	/**
	 * Set by the pause button, by the back key and by the finish sequence; while it is true
	 * render() neither acts the game stage nor runs any check.
	 */
	boolean gameIsPause; // 游戏暂停
	/**
	 * Set once by gameOver(); it blocks the pause button and the back key's pause handling.
	 */
	boolean gameIsFinish; // 游戏结束

	/**
	 * First page of props: drill at x 80, fillings at 160, vacuum at 240, grinder at 320 and
	 * pliers at 400. It starts 250 below the screen until GameStart() slides it to y 0.
	 */
	Group propsBoard; // 道具盘
	/**
	 * Second page, parked one screen to the right at x 480; it holds the spray gun and the pattern
	 * selector and slides together with the first page.
	 */
	Group propsBoard2; // 道具盘2
	Image board; // 道具版(背景)
	Image board2; // 道具版(背景)2
	/**
	 * Shown only while the second page is in view; the right button is shown only while the first
	 * page is in view.
	 */
	NewButton left_board; // 向右移动道具按钮(关闭)
	NewButton right_board; // 向左移动道具按钮(关闭)
	
	/**
	 * Checklist panel at the left edge: x 0 means open, x -131 means collapsed, and x equal to
	 * minus the board width means fully off screen before the game starts.
	 */
	Group cueGroup; // 说明牌组
	Image cue_board; // 说明牌背景
	/**
	 * Six entries laid out in two columns, one per prop and in the same order as cue_image.
	 */
	Image cue_checkbox[]; // 复选框背景
	/**
	 * Tick i is shown by cueBoardUpdate() when task i is done; its visibility also acts as the
	 * "already announced" flag, so the shake and praise happen once per tick.
	 */
	Image cue_tick[]; // 勾
	Image cue_image[]; // 道具图片
	/**
	 * Reset whenever the panel opens, so the 6 s auto-collapse in cueBoardUpdate() counts from
	 * that moment.
	 */
	float cueShowTime; // 说明牌滑动到最右侧，停顿时间
	
	/**
	 * The 480-wide board is split into propsNum + 1 = 6 steps, and prop k is centred at 480 * k /
	 * 6; for example the pliers sit at 2400 / 6 = 400.
	 */
	int propsNum = 5;
	
	
	// 道具
	Pliers pliers;
	Pliers _pliers; // pliers的阴影，主要表示要夹哪颗牙。
	/**
	 * Kept in a field because pulling calls pliers.clear(), which drops the actor's listeners;
	 * checkCollision() re-adds this listener once the tooth is out, and removeTouchFocus() needs
	 * it too.
	 */
	InputListener plierListener;
	/**
	 * Grab point inside the dragged prop, in that prop's local coordinates; every prop listener
	 * writes and reads these same two fields.
	 */
	float touchY;
	float touchX;
	ImageSprayGun imageSprayGun;
	/**
	 * Taps counted on a gripped bad tooth; the sixth tap (touchTimes > 5) pulls the tooth and
	 * resets this count to 0.
	 */
	int touchTimes = 0;
	VacuumCleaner vacuumCleaner;
	DianZuan dianZuan;
	Fillings fillings;
	GrindingWheel grindingWheel;
	/**
	 * Lets only one odor be sucked at a time; it is cleared when that odor's shrink animation
	 * ends.
	 */
	boolean isSunking = false; // 吸尘器正在吸入气味
	/**
	 * Set on the first frame the drill works on decay, so fear_value rises only once for drilling.
	 */
	boolean isUseDianZuan = false;
	
	// 四颗坏牙是否已治好
	boolean badToothUp_3IsHealed;
	/**
	 * Each flag is set only when a replacement tooth settles into its slot or when removeDisease()
	 * replaces the tooth; all four together complete task 0.
	 */
	boolean badToothUp_4IsHealed;
	boolean badToothDown_2IsHealed;
	boolean badToothDown_6IsHealed;

	Image background;
	

	/**
	 * Patient body image; the face drawn over it comes from expressionAct.
	 */
	Image littlegirl; // 小女孩
	PhotoSpine photoSpine;
	/**
	 * Face actor whose expression is reset from state and fear_value by chooseExpression().
	 */
	ExpressionAct expressionAct;
	ExpressionManager expressionManager; // 表情管理

	/**
	 * Opens patternGroup; hidden while the spray gun is held.
	 */
	NewButton changePatternButton; // 改变纹路
	/**
	 * Preview of the chosen pattern; its drawable is what the spray gun paints onto teeth.
	 */
	Image currentPattern; // 当前纹路
	/**
	 * Selector popup that grows from scale 0 at the change button's centre to full size at (37,
	 * 400), then shrinks back there.
	 */
	Group patternGroup; // 纹路组
	Image patternBoard; // 纹路背景
	Button[] patternButton; // 纹路按钮
	Image[] pattern; // 纹路选项
	NewButton patternBackButton; // 返回图标

	
	/**
	 * Actor told to showFlash() by the finish sequence once the white cover has faded in.
	 */
	FlashSpine flashSpine;
	
	/**
	 * Corner hint animation; each prop's touchDown starts its own guide, and touchUp or a finished
	 * step stops it.
	 */
	GuideGroup guideGroup; // 引导
	GuideManager guideManager;
	/**
	 * Overlay made visible by the finish sequence.
	 */
	Image frame;
	/**
	 * Full-screen white image that the finish sequence fades in and out.
	 */
	Image flashCover;
	/**
	 * Starts below the screen at y -100 and untouchable; the finish sequence slides it up and then
	 * enables it.
	 */
	NewButton done;
	/**
	 * Praise shown by cueBoardUpdate() each time a new tick appears.
	 */
	ShowGreat great;

	// 暂停
	NewButton pauseButton;
	/**
	 * Half-transparent layer behind the pause panel; its empty click listener takes touches so
	 * nothing underneath reacts while paused.
	 */
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	
	String currentString; // 对话已显示的文字(当前)
	String finalString; // 对话的全部文字(最终)
	
	// 对话(剧情)
	Group dialogueGroup; // 对话组
	Image dialogBox; // 对话框
	/**
	 * Hidden until the full sentence has been typed; clicking it starts the game.
	 */
	NewButton nextButton; // 继续下一幕
	Label dialogueLabel; // 文字标签
	
	/**
	 * Passes the shared game, batch and assets to BaseScreen; every actor is built later in
	 * show().
	 */
	public LittleGirlScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Per-frame loop. It clears to black and then, unless paused, updates the face and either runs
	 * the gameplay checks or advances the typewriter before acting the game stage. The UI stage
	 * always acts, so the pause panel and finish overlays keep animating while the game stage is
	 * frozen. A back-key quit also finishes here through isCanSetScreen.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameIsPause) {
			chooseExpression();
			// Order matters: collisions first update state and actors, cueBoardUpdate() then ticks
			// tasks from that result, and gameOver() checks the final picture last.
			if (gameIsStart) {			
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			
			// 游戏开始之前，逐字显示对话。
			if (!gameIsStart) {
				// Typewriter: one more character per step of at least 0.01 s; at 60 fps (delta
				// about 0.0167) each frame passes the threshold, so one character appears per
				// frame.
				tempTime += delta;
				if (tempTime >= 0.01f) { 
					tempTime = 0;
					
					
					// After a tap sets subNumber to length - 1, this branch runs once more to
					// reach the full length, and the following step falls into the else branch.
					if (currentString.length() < finalString.length()) {
						subNumber ++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					} else {
						// Runs on every step once the text is complete, not just the first time.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
					
				}
			}
			
			
			
			
			// Skipped while paused, which freezes every game-stage action and animation, including
			// the delayed step queued on the stage by gameOver().
			stage.act();
		}

		// Drawn even when paused, so the frozen scene stays visible behind the pause panel.
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// 按返回键退出时，返回关卡页面。
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass10atlas_low.atlas"); // 释放内存
				assets.manager.unload("data/bg3atlas_low.atlas");// 释放内存
				// With pTypeIsLow set, the screen goes to the loading screen with state 50 instead
				// of going straight to level selection.
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass10atlas.atlas"); // 释放内存
				assets.manager.unload("data/bg3atlas.atlas");// 释放内存
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
			
		}
		
		// BaseScreen's render runs last, even on a frame where the screen has just been switched.
		super.render(delta);
	}

	/**
	 * Empty: both stages were created with a fixed 480x800 size.
	 */
	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the whole level each time the screen is shown: atlases, stages and input, world
	 * actors, props with their listeners, pattern selector, cue panel, HUD, pause, finish and
	 * dialogue overlays. Build order matters where later code reads earlier actors' sizes or
	 * positions. For example, the pattern overlays need the teeth sizes and the selector needs
	 * changePatternButton's position.
	 */
	@Override
	public void show() {
		// 判断是否已经被加载，如果已经被加载，就不会重复加载了。
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass10atlas_low.atlas")) {
				assets.manager.load("data/pass10atlas_low.atlas",
						TextureAtlas.class);
				// Blocks the render thread by pumping the AssetManager until update() reports that
				// everything is loaded; the atlas is then taken and stored on assets.
				while (!assets.manager.update()) {
					// 同步等待加载完成
				}

				assets.pass10atlas = assets.manager
						.get("data/pass10atlas_low.atlas",
								TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg3atlas_low.atlas")) {
				assets.manager.load("data/bg3atlas_low.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					// 同步等待加载完成
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas",
						TextureAtlas.class);
			}
		}else {
			if (!assets.manager.isLoaded("data/pass10atlas.atlas")) {
				assets.manager.load("data/pass10atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					// 同步等待加载完成
				}

				assets.pass10atlas = assets.manager
						.get("data/pass10atlas.atlas",
								TextureAtlas.class);
			}

			if (!assets.manager.isLoaded("data/bg3atlas.atlas")) {
				assets.manager.load("data/bg3atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
					// 同步等待加载完成
				}
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas",
						TextureAtlas.class);
			}
		}

		// Resets flags and creates the managers and the flash pool before any actor that uses them
		// is built.
		init();
		
		int worldWidth = 480;
		int worldHeight = 800;
		stage = new GameStage(worldWidth, worldHeight, false, batch);
		
		// 关注键事件
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if(promptGroup.isVisible()) {
			        	AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),
								visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),
								scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)),
								visible(false)));
						black_cover.addAction(sequence(alpha(0, 0.2f),
								visible(false)));

					} else if (gameIsStart && !gameIsFinish) {
						// back to select_level page.
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							// The level3 event is logged only the first time, guarded by a flag
							// stored in the Flurry preferences.
							if (!Data.getInstance().getFlurryPrefs()
									.getBoolean("level3_10", false)) {
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level3", "level3_10");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs()
										.putBoolean("level3_10", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);
							// Message 5 goes to the platform handler only when isAdFree() is
							// false; the pause panel opens either way.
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
				// The default InputListener.keyDown result is returned, so the key is still
				// reported as not handled.
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(worldWidth, worldHeight, false, batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);

		// 背景
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);

		// 小女孩
		littlegirl = new Image(assets.pass10atlas.findRegion("littlegirl"));
		littlegirl.setPosition(23, 0);
		stage.addActor(littlegirl);

		// 表情
		expressionAct = new ExpressionAct();
		// Added right after the body, so the face draws above it and below the teeth and props
		// added later.
		stage.addActor(expressionAct);
		
		// 创建三种气味。
		
		// 气味1
		odor1 = new Odor(assets.pass10atlas, 1); 
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		odor1.addAction(forever(sequence(moveBy(-10, -20, 2), moveBy(30, 5, 2), moveBy(-20, 15, 2))));
		odor1.addAction(forever(sequence(scaleTo(0.8f, 0.8f, 1f), scaleTo(0.9f, 0.9f, 1f))));  
			
		stage.addActor(odor1);
		
		// 气味2
		odor2 = new Odor(assets.pass10atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		// Drift steps (10,5) + (5,-10) + (-15,5) also sum to (0,0), so odor2 keeps returning to
		// (217, 309).
		odor2.addAction(forever(sequence(moveBy(10, 5, 1), moveBy(5, -10, 1), moveBy(-15, 5, 1))));
		odor2.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 1.2f), scaleTo(0.5f, 0.5f, 1.2f))));
		
		stage.addActor(odor2);

		// 气味3
		odor3 = new Odor(assets.pass10atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(forever(sequence(moveBy(-20, 10, 1.5f), moveBy(20, -10, 1.5f))));
		odor3.addAction(forever(sequence(scaleTo(0.6f, 0.6f, 2f), scaleTo(0.7f, 0.7f, 2f))));
		
		stage.addActor(odor3);
		
		// 四颗坏牙
		badToothUp_3 = new CollisionImage(
				assets.pass10atlas.findRegion("badtoothup", 3));
		badToothUp_3.setPosition(195, 418);
		stage.addActor(badToothUp_3);

		badToothUp_4 = new CollisionImage(
				assets.pass10atlas.findRegion("badtoothup", 4));
		badToothUp_4.setPosition(242, 414);
		stage.addActor(badToothUp_4);

		badToothDown_2 = new CollisionImage(assets.pass10atlas.findRegion("badtoothdown", 2));
		badToothDown_2.setPosition(157, 246);
		stage.addActor(badToothDown_2);

		badToothDown_6 = new CollisionImage(assets.pass10atlas.findRegion("badtoothdown", 6));
		badToothDown_6.setPosition(320, 267);
		stage.addActor(badToothDown_6);

		// 牙齿：上排由左右翻转得到右半边，下排由上下翻转得到

		teeth = new CollisionImage[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new CollisionImage(
					assets.pass10atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			// A fresh TextureRegion is made for each flip because flip() changes the region in
			// place and findRegion returns the shared atlas region.
			TextureRegion toothup = new TextureRegion(
					assets.pass10atlas.findRegion("toothup", i));
			toothup.flip(true, false);
			teeth[0][7 - i] = new CollisionImage(
					toothup);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			TextureRegion toothdown = new TextureRegion(
					assets.pass10atlas.findRegion("toothup", i));
			toothdown.flip(false, true);
			teeth[1][i] = new CollisionImage(toothdown);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			TextureRegion toothdowndowm = new TextureRegion(
					assets.pass10atlas.findRegion("toothup", i));
			toothdowndowm.flip(true, true);
			teeth[1][7 - i] = new CollisionImage(toothdowndowm);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// These four slots are covered by bad teeth and stay hidden until a pull or
		// removeDisease() brings in the replacement.
		teeth[0][3].setVisible(false);
		teeth[0][4].setVisible(false);
		teeth[1][2].setVisible(false);
		teeth[1][6].setVisible(false);
		// Moves the bad teeth in front of the normal teeth that were added after them.
		badToothUp_3.toFront();
		badToothUp_4.toFront();
		badToothDown_2.toFront();
		badToothDown_6.toFront();
		// Allocated here but filled only after currentPattern exists, because each overlay takes
		// its starting drawable from it.
		teeth_pattern = new Image[2][8];

		// Each Decay takes two regions plus the shared fillings effect region; decay3 reuses the
		// decay1 art, and the +20 offsets put each cavity inside its tooth slot.
		decay1 = new Decay(
				assets.pass10atlas.findRegion("decay1", 0),
				assets.pass10atlas.findRegion("decay1", 1),
				assets.pass10atlas.findRegion("fillings_effect")
				);
		decay1.setPosition(assets.teethPosition[0][1].x + 20,
				assets.teethPosition[0][1].y + 25);
		stage.addActor(decay1);

		decay2 = new Decay(
				assets.pass10atlas.findRegion("decay2", 0),
				assets.pass10atlas.findRegion("decay2", 1),
				assets.pass10atlas.findRegion("fillings_effect")
				);
		decay2.setPosition(assets.teethPosition[1][5].x + 20,
				assets.teethPosition[1][5].y + 22);
		stage.addActor(decay2);

		decay3 = new Decay(assets.pass10atlas.findRegion("decay1", 0),
				assets.pass10atlas.findRegion("decay1", 1),
				assets.pass10atlas.findRegion("fillings_effect")
		);
		decay3.setPosition(assets.teethPosition[0][6].x + 20,
				assets.teethPosition[0][6].y + 27);
		stage.addActor(decay3);

		// The lower tartar pieces sit exactly on their slots, while the upper pieces are raised by
		// 23 and 19.
		thickTartarDown_3 = new CollisionImage(assets.pass10atlas.findRegion(
				"thicktartardown", 3));
		thickTartarDown_3.setPosition(assets.teethPosition[1][3].x,
				assets.teethPosition[1][3].y);
		stage.addActor(thickTartarDown_3);

		thickTartarDown_4 = new CollisionImage(
				assets.pass10atlas.findRegion("thicktartardown", 4));
		thickTartarDown_4.setPosition(assets.teethPosition[1][4].x,
				assets.teethPosition[1][4].y);
		stage.addActor(thickTartarDown_4);

		thickTartarUp_2 = new CollisionImage(
				assets.pass10atlas.findRegion("thicktartarup", 2));
		thickTartarUp_2.setPosition(assets.teethPosition[0][2].x,
				assets.teethPosition[0][2].y + 23);
		stage.addActor(thickTartarUp_2);

		thickTartarUp_7 = new CollisionImage(
				assets.pass10atlas.findRegion("thicktartarup", 7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x,
				assets.teethPosition[0][7].y + 19);
		stage.addActor(thickTartarUp_7);
		
		// One flash actor reused for grinding; removeDisease() takes separate ones from flashPool
		// instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		

		// 道具区
		initPropsBoard();

		// 道具(钳子)
		_pliers = new Pliers(assets.pass10atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		pliers = new Pliers(assets.pass10atlas,assets);
		// 480 * 5 / 6 = 400 centres the pliers in the fifth step, and y -10 lowers them slightly;
		// setResetPosition receives the same point.
		pliers.setPosition(480 * 5 / (propsNum + 1) - pliers.getWidth() / 2, -10);
		pliers.setResetPosition(480 * 5 / (propsNum + 1) - pliers.getWidth() / 2, -10);

		plierListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// While isUsingProp is set, returning false refuses the touch, so no drag starts
				// on this prop.
				if (isUsingProp) return false;
				// Remembers where inside the pliers the finger landed; touchDragged shifts the
				// actor so that point stays under the finger.
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.pliersGuideAnimation);
				// Raising the board and then the pliers draws the held tool above the teeth and
				// the other props.
				propsBoard.toFront();
				pliers.toFront();
				// 开始夹
				pliers.clip();
				// The grabbed face (state 1) is set 0.5 s after the touch by a delayed action on
				// the pliers.
				pliers.addAction(sequence(delay(0.5f),
						run(new Runnable() {
							
							@Override
							public void run() {
								state = 1;
							}
						})));
				// Touching a prop collapses the cue panel to x -131 if it is open (x ≥ 0).
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y arrive in the pliers' local space, so shifting by (x - touchX, y -
				// touchY) keeps the grab point under the finger. For example, grabbed at local x
				// 20 with the finger now at local 35, the pliers move 15 to the right.
				float pilersX = pliers.getX();
				float pilersY = pliers.getY();
				if (x != touchX) {
					pilersX = pilersX + (x - touchX);
				}
				if (y != touchY) {
					pilersY = pilersY + (y - touchY);
				}
				pliers.setPosition(pilersX, pilersY);

				// Tests the four bad teeth in a fixed order and shows the half-transparent shadow
				// on the first visible one the pliers overlap; with no overlap the shadow is
				// hidden.
				if (pliers.getRectangle().overlaps(
						badToothDown_2.getRectangle())
						&& badToothDown_2.isVisible()) {
					// Lower teeth are gripped from below: the shadow is rotated 180, centred on
					// the tooth and lowered by a third of the tooth height, less 10.
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers
							.setPosition(
									badToothDown_2.getX()
											+ badToothDown_2.getWidth() / 2
											- _pliers.getWidth() / 2,
									badToothDown_2.getY()
											- badToothDown_2.getHeight() * 1
											/ 3 + 10);
					_pliers.prepareForPull(badToothDown_2);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothDown_6.getRectangle())
						&& badToothDown_6.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers
							.setPosition(
									badToothDown_6.getX()
											+ badToothDown_6.getWidth() / 2
											- _pliers.getWidth() / 2,
									badToothDown_6.getY()
											- badToothDown_6.getHeight() * 1
											/ 3 + 10);
					_pliers.prepareForPull(badToothDown_6);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_3.getRectangle())
						&& badToothUp_3.isVisible()) {
					// Upper teeth are gripped from above: rotation 0, with the shadow's top edge
					// placed at two thirds of the tooth height.
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers
							.setPosition(
									badToothUp_3.getX()
											+ badToothUp_3.getWidth() / 2
											- pliers.getWidth() / 2,
									badToothUp_3.getY()
											+ badToothUp_3.getHeight() * 2 / 3
											- pliers.getHeight());
					_pliers.prepareForPull(badToothUp_3);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers
							.setPosition(
									badToothUp_4.getX()
											+ badToothUp_4.getWidth() / 2
											- pliers.getWidth() / 2,
									badToothUp_4.getY()
											+ badToothUp_4.getHeight() * 2 / 3
											- pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				} else {
					_pliers.setVisible(false);
				}

			}
			
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				 // Releasing over a visible bad tooth locks the pliers onto it and arms the pull.
				 // The checks run in the same order as touchDragged, so the snapped tooth is the
				 // one the shadow showed.
				 if (pliers.getRectangle().overlaps(
						badToothDown_2.getRectangle())
						&& badToothDown_2.isVisible()) {
					_pliers.setVisible(false);
					// isUsingProp blocks every other prop and page flipping until the replacement
					// tooth is flung into place.
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers
							.setPosition(
									badToothDown_2.getX()
											+ badToothDown_2.getWidth() / 2
											- pliers.getWidth() / 2,
									badToothDown_2.getY()
											- badToothDown_2.getHeight() * 1
											/ 3 + 10);
					// Ends this drag so the listener receives no more events. clear() then removes
					// the pliers' actions and listeners, plierListener among them, so the gripped
					// pliers cannot be picked up again until checkCollision() re-adds it.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
                    pliers.clear();
                    pliers.prepareForPull(badToothDown_2);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					// The bad tooth is hidden at once, and isPull makes checkCollision() count
					// taps while the pliers overlap its rectangle.
					badToothDown_2.setVisible(false);
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(
						badToothDown_6.getRectangle())
						&& badToothDown_6.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setRotation(180);
					pliers.setPosition(
							badToothDown_6.getX() + badToothDown_6.getWidth()
									/ 2 - pliers.getWidth() / 2,
							badToothDown_6.getY() - badToothDown_6.getHeight()
									* 1 / 3 + 10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_6);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_6.setVisible(false);
					// Brings the neighbouring lower slot 7 tooth and its pattern overlay to the
					// front of the game stage.
					teeth[1][7].toFront();
					teeth_pattern[1][7].toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_3.getRectangle())
						&& badToothUp_3.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(
							badToothUp_3.getX() + badToothUp_3.getWidth() / 2
									- pliers.getWidth() / 2,
							badToothUp_3.getY() + badToothUp_3.getHeight() * 2
									/ 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_3);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_3.setVisible(false);
					// Keeps the other upper bad tooth in front if it is still visible.
					if (badToothUp_4.isVisible()) {
						badToothUp_4.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				} else if (pliers.getRectangle().overlaps(
						badToothUp_4.getRectangle())
						&& badToothUp_4.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					state = 1;
					pliers.setPosition(
							badToothUp_4.getX() + badToothUp_4.getWidth() / 2
									- pliers.getWidth() / 2,
							badToothUp_4.getY() + badToothUp_4.getHeight() * 2
									/ 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_4.setVisible(false);
					isCanInstallNewTeeth = true;
					isPull = true;
				} else {
					// Released away from every bad tooth: idle face, guide stopped and pliers
					// returned.
					state = 0;
					guideGroup.stop();
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

        vacuumCleaner = new VacuumCleaner(assets.pass10atlas);

        // 480 * 3 / 6 = 240 centres the vacuum on the first page.
        vacuumCleaner.setPosition(480 * 3 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
        vacuumCleaner.setResetPosition(480 * 3 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);

        vacuumCleaner.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if (isUsingProp) return false;
                touchX = x;
                touchY = y;
                guideGroup.show(guideManager.vacuumCleanerGuideAnimation);
                propsBoard.toFront();
                // checkCollision() polls isTouched each frame to decide whether the vacuum is
                // sucking.
                vacuumCleaner.isTouched = true;
                vacuumCleaner.toFront();
                // Plays the opening sound, then after 1 s swaps it for the looping sound; touchUp
                // stops only the loop.
                vacuumCleaner.addAction(sequence(run(new Runnable() {

						@Override
						public void run() {
							AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
						}
					}), delay(1f), run(new Runnable() {

						@Override
						public void run() {
							AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
							AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
						}
					})));
                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }

                return true;
            }

            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {

                float vacuumCleanerX = vacuumCleaner.getX();
                float vacuumCleanerY = vacuumCleaner.getY();
                if (x != touchX) {
                    vacuumCleanerX = vacuumCleanerX + (x - touchX);
                }
                if (y != touchY) {
                    vacuumCleanerY = vacuumCleanerY + (y - touchY);
                }
                vacuumCleaner.setPosition(vacuumCleanerX, vacuumCleanerY);

            }

            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                // Letting go stops sucking, but an odor already shrinking still finishes because
                // its actions run on the odor itself.
                vacuumCleaner.isTouched = false;
                AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
                guideGroup.stop();
                vacuumCleaner.reset();

            }
        });

        propsBoard.addActor(vacuumCleaner);
        

		dianZuan = new DianZuan(assets.pass10atlas,assets);
		// Uses the width of the drill's static region rather than the actor's: 480 / 6 = 80, minus
		// half that width.
		dianZuan.setPosition(480  / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(480  / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);

		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.dianZuanGuideAnimation);
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// Moving state shows the drill held; checkCollision() switches it to Working while
				// the tip is over decay.
				dianZuan.setState(DianZuanState.Moving);
				dianZuan.addAction(sequence(delay(0.5f),
						run(new Runnable() {
							
							@Override
							public void run() {
								state = 1;
							}
						})));
				if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {

				float dianZuanX = dianZuan.getX();
				float dianZuanY = dianZuan.getY();
				if (x != touchX) {
					dianZuanX = dianZuanX + (x - touchX);
				}
				if (y != touchY) {
					dianZuanY = dianZuanY + (y - touchY);
				}
				dianZuan.setPosition(dianZuanX, dianZuanY);

			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Resets the face to idle, even if the drill was working on decay at release.
				state = 0;
				guideGroup.stop();
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});

		propsBoard.addActor(dianZuan);

		fillings = new Fillings(assets.pass10atlas,assets);
		// 480 * 2 / 6 = 160; unlike the pliers, vacuum and drill at y -10, this prop sits at y 0.
		fillings.setPosition(480 * 2 / (propsNum +1) - fillings.getWidth()/2,0);
		fillings.setResetPosition(480 * 2 / (propsNum +1) - fillings.getWidth()/2,0);
		
		fillings.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.fillingsGuideAnimation);
				propsBoard.toFront();
				// Filling happens only while isTouched is set, inside checkCollision(); nothing
				// here changes state.
				fillings.isTouched = true;
				fillings.toFront();
				if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float PropsX = fillings.getX();
				float PropsY = fillings.getY();

				if (x != touchX) {
					PropsX = PropsX + (x - touchX);
				}
				if (y != touchY) {
					PropsY = PropsY + (y - touchY);
				}

				fillings.setPosition(PropsX, PropsY);
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				guideGroup.stop();
				fillings.isTouched = false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);

		grindingWheel = new GrindingWheel(assets.pass10atlas,assets);
		// 480 * 4 / 6 = 320 centres the grinder in the fourth step.
		grindingWheel.setPosition(480 * 4
				/ (propsNum + 1) - grindingWheel.getWidth() / 2, 0);
		grindingWheel.setResetPosition(480 * 4
				/ (propsNum + 1) - grindingWheel.getWidth() / 2, 0);

		grindingWheel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.grindingWheelGuideAnimation);
				propsBoard.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				// move() is called as soon as the grinder is grabbed, before any contact with
				// tartar.
				grindingWheel.move();
				grindingWheel.addAction(sequence(delay(0.5f),
						run(new Runnable() {
							
							@Override
							public void run() {
								state = 1;
							}
						})));
				if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float PropsX = grindingWheel.getX();
				float PropsY = grindingWheel.getY();

				if (x != touchX) {
					PropsX = PropsX + (x - touchX);
				}
				if (y != touchY) {
					PropsY = PropsY + (y - touchY);
				}

				grindingWheel.setPosition(PropsX, PropsY);

			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				guideGroup.stop();
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard.addActor(grindingWheel);

		// 图像喷枪(道具盘2)
		imageSprayGun = new ImageSprayGun(assets.pass10atlas,assets);
		// On the second page at 480 / 6 = 80, the same x as the drill on the first page.
		imageSprayGun.setPosition(480 / (propsNum + 1) - imageSprayGun.getWidth() / 2, 0);
		imageSprayGun.setResetPosition(480 / (propsNum + 1) - imageSprayGun.getWidth() / 2, 0);
		imageSprayGun.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (isUsingProp) return false;
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.imageSprayGunGuideAnimation);
				propsBoard2.toFront();
				imageSprayGun.isTouched = true;
				imageSprayGun.toFront();
				// The pattern selector, its button and the preview are hidden while the gun is
				// carried.
				imageSprayGun.isMoving();
				changePatternButton.setVisible(false);
				patternGroup.setVisible(false);
				currentPattern.setVisible(false);
				if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
				return true;
			}

			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float PropsX = imageSprayGun.getX();
				float PropsY = imageSprayGun.getY();

				if (x != touchX) {
					PropsX = PropsX + (x - touchX);
				}
				if (y != touchY) {
					PropsY = PropsY + (y - touchY);
				}

				imageSprayGun.setPosition(PropsX, PropsY);

			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				guideGroup.stop();
				imageSprayGun.isTouched = false;
				imageSprayGun.reset();

				// 复位后重新显示纹路选择
				imageSprayGun.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						patternGroup.toFront();
						changePatternButton.toFront();
						currentPattern.toFront();
						changePatternButton.setVisible(true);
						patternGroup.setVisible(true);
						currentPattern.setVisible(true);
					}
				})));
			}
		});
		propsBoard2.addActor(imageSprayGun);

		Button.ButtonStyle changePatternButtonStyle = new Button.ButtonStyle();
		changePatternButtonStyle.up = new TextureRegionDrawable(assets.pass10atlas.findRegion("button_pattern_change"));

		changePatternButton = new NewButton(changePatternButtonStyle);
		// Sits 50 in from the gun's top-right corner, so it follows the gun's starting position
		// set above.
		changePatternButton.setPosition(imageSprayGun.getX()
				+ imageSprayGun.getWidth() - 50, imageSprayGun.getY()
				+ imageSprayGun.getHeight() - 50);
		changePatternButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opening the selector takes the isUsingProp lock; choosing a pattern or pressing
				// the back button releases it.
				if (isUsingProp) return;else isUsingProp = true;
				propsBoard2.toFront();
				patternGroup.addAction(parallel(
						moveTo(37, 400, 0.2f),
						scaleTo(1, 1, 0.2f)
				));
			}
		});
		propsBoard2.addActor(changePatternButton);

		currentPattern = new Image(assets.pass10atlas.findRegion("pattern", 0));
		// Centred on the change button and scaled to 0.7 about its own centre; it is made
		// untouchable so taps reach the button beneath.
		currentPattern.setPosition(changePatternButton.getX()+changePatternButton.getWidth()/2 - currentPattern.getWidth()/2,
				changePatternButton.getY()+changePatternButton.getHeight()/2 - currentPattern.getHeight()/2);
		currentPattern.setOrigin(currentPattern.getWidth()/2, currentPattern.getHeight()/2);
		currentPattern.setScale(0.7f);
		currentPattern.setTouchable(Touchable.disabled);
		propsBoard2.addActor(currentPattern);

		// 纹路图
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 8; j++) {
				// Every overlay starts with the first pattern's drawable, is scaled to 0.3 about
				// its centre, is centred on its slot using that tooth's size, and starts hidden.
				teeth_pattern[i][j] = new Image(currentPattern.getDrawable());
				teeth_pattern[i][j].setOrigin(
						teeth_pattern[i][j].getWidth() / 2
						, teeth_pattern[i][j].getHeight() / 2);
				teeth_pattern[i][j].setScale(0.3f);
				teeth_pattern[i][j].setPosition(assets.teethPosition[i][j].x
						+ teeth[i][j].getWidth() / 2
						- teeth_pattern[i][j].getWidth() / 2,
						assets.teethPosition[i][j].y + teeth[i][j].getHeight()
								/ 2 - teeth_pattern[i][j].getHeight() / 2);
				stage.addActor(teeth_pattern[i][j]);
				teeth_pattern[i][j].setVisible(false);
			}
		}

		// 纹路动画
		patternGroup = new Group();
		patternGroup.setScale(0);// 初始缩放为0，点击改变纹路后展开。
		// Anchored at the change button's centre so that scaling up looks like it grows out of the
		// button.
		patternGroup.setPosition(changePatternButton.getX()+changePatternButton.getWidth()/2,
				changePatternButton.getY()+changePatternButton.getHeight()/2);
		
		propsBoard2.addActor(patternGroup);

		// 纹路背景
		patternBoard = new Image(assets.pass10atlas.findRegion("pattern_chooseboard"));
		patternGroup.addActor(patternBoard);

		// 纹路按钮
		Button.ButtonStyle[] patternButtonStyle = new Button.ButtonStyle[8];
		patternButton = new Button[8];
		pattern = new Image[8];

		for (int i = 0; i < patternButton.length; i++) {
			patternButtonStyle[i] = new Button.ButtonStyle();
			patternButtonStyle[i].up = new TextureRegionDrawable(
					assets.pass10atlas.findRegion("button_pattern_up"));
			patternButtonStyle[i].down = new TextureRegionDrawable(
					assets.pass10atlas.findRegion("button_pattern_down"));
			patternButton[i] = new Button(patternButtonStyle[i]);
			pattern[i] = new Image(assets.pass10atlas.findRegion("pattern", i));
			pattern[i].setTouchable(Touchable.disabled); // 不拦截按钮的点击
			// Two rows of four: i < 4 sit at y 114.5 and the rest at 17.5, with x = 17.5 + column
			// * 97; for example, i = 5 lands at (114.5, 17.5).
			if (i < 4) {
				patternButton[i].setPosition(17.5f + i * 97, 114.5f);
				pattern[i].setPosition(17.5f + i * 97, 114.5f);
			} else {
				patternButton[i].setPosition(17.5f + (i - 4) * 97, 17.5f);
				pattern[i].setPosition(17.5f + (i - 4) * 97, 17.5f);
			}
			patternGroup.addActor(patternButton[i]);
			patternGroup.addActor(pattern[i]);
		}
		// Must run after the loop, because it attaches one listener to each of the eight buttons.
		addPatternButtonListener();

		// 返回按钮
		Button.ButtonStyle patternBackButtonStyle = new Button.ButtonStyle();
		patternBackButtonStyle.up = new TextureRegionDrawable(
				assets.pass10atlas.findRegion("button_pattern_back"));

		patternBackButton = new NewButton(patternBackButtonStyle);
		// Places the button's right edge 10 past the board and its top 20 above it.
		patternBackButton.setPosition(patternBoard.getWidth()
				- patternBackButton.getWidth()+10, patternBoard.getHeight()
				- patternBackButton.getHeight()+20);
		patternBackButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closes the selector without changing the pattern and releases the isUsingProp
				// lock.
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternGroup.addActor(patternBackButton);

		changePatternButton.toFront();
		currentPattern.toFront();
		
		// A tap toggles the panel and a horizontal fling opens or closes it; both ignore input
		// while a move is still running.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (cueGroup.getActions().size == 0) {
					// -50 separates the collapsed positions (-131 or fully off screen) from the
					// open position (0).
					if (cueGroup.getX() <= -50) {
                        cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else {
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if (cueGroup.getActions().size == 0) {
					// A right fling only opens a collapsed panel, and a left fling only closes an
					// open one.
					if (cueGroup.getX() <= -50 && velocityX > 0) {
                        cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen to the left; GameStart() slides it to x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() /2, cue_board.getHeight() /2);
		
		// 复选框
		cue_checkbox = new Image[6];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart starting at x 45, rows 45 apart starting 55 below the top; for
			// example, i = 3 sits at (103, height - 100).
			cue_checkbox[i].setPosition(58 * (i%2) + 45, cue_board.getHeight() - 55 - (45 * (i / 2)));
			cueGroup.addActor(cue_checkbox[i]);
		}
		// 勾
		cue_tick = new Image[6];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(58 * (i%2) + 45, cue_board.getHeight() - 55 - (45 * (i / 2)));
			cue_tick[i].setOrigin(cue_tick[i].getWidth() /2, cue_tick[i].getHeight() /2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// 道具图片
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass10atlas.findRegion("cue_pliers"));
		cue_image[1] = new Image(assets.pass10atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2] = new Image(assets.pass10atlas.findRegion("cue_dianzuan"));
		cue_image[3] = new Image(assets.pass10atlas.findRegion("cue_fillings"));
		cue_image[4] = new Image(assets.pass10atlas.findRegion("cue_grindingwheel"));
		cue_image[5] = new Image(assets.pass10atlas.findRegion("cue_imagespraygun"));

		for (int i = 0; i < cue_image.length; i++) {
			// Each image sits 35 left of its checkbox and 5 lower.
			cue_image[i].setPosition(58 * (i%2) + 10, cue_board.getHeight() - 60 - (45 * (i / 2)));
			cueGroup.addActor(cue_image[i]);
		}
		
		// 干得好！
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// 清除效果
		initClear();
		
		// 引导动画
		guideGroup = new GuideGroup(assets.publicatlas);
		// Top-right corner of the UI world with a margin of 10.
		guideGroup.setPosition(480 - 10 - guideGroup.getWidth()
				, 800 - 10 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);

		// 暂停按钮
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause")); 

		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off screen at x -90 and slides to x 10 in GameStart().
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight()
				- 10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the finish sequence has begun.
				if (gameIsFinish) return;
				AudioManager.getInstance().play(assets.sound_button_short);
				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(5);
				}
				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
		});
		ui_stage.addActor(pauseButton);

		// 屏蔽后层对事件的传递
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
        pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		// 暂停页面
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		NinePatch pauseBoardPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// The nine-patch keeps its 20-pixel borders while its middle is stretched to 160 high.
		pauseBoardPatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardPatch);

		pauseGroup.addActor(pauseBoard);
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Title centred horizontally and sitting across the panel's top edge by half its height.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		// 退出键
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));

		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quits directly, unlike the back key, which leaves the switch to render(); it unloads the
		// same atlas pair that show() loaded.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass10atlas_low.atlas"); // 释放内存
					assets.manager.unload("data/bg3atlas_low.atlas");// 释放内存
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass10atlas.atlas"); // 释放内存
					assets.manager.unload("data/bg3atlas.atlas");// 释放内存
					mainGame.setScreen(mainGame.selectLevelScreen);
				}

				// flurry ---- 中途退出关卡
				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_10", false)) {
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level3", "level3_10");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_10", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		// 继续
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));

		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Message 6 goes to the platform handler on every resume, whatever isAdFree()
				// returns.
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

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		// 完成！
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));

		done = new NewButton(buttondoneStyle);
		done.setPosition(240 - done.getWidth() / 2, - 100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass10atlas_low.atlas"); // 释放内存
					assets.manager.unload("data/bg3atlas_low.atlas");// 释放内存
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass10atlas.atlas"); // 释放内存
					assets.manager.unload("data/bg3atlas.atlas");// 释放内存
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		// 放在最上面
		flashSpine = new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		// 创建剧情对话
		dialogueGroup = new Group();
		// Tapping anywhere on the dialogue skips the typing: subNumber = length - 1 makes
		// render()'s next step show the full line.
		dialogueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() -1;
			}
		});
		ui_stage.addActor(dialogueGroup); 
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);
		
		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		
		currentString = "";
		finalString = "Hellen never brushed her teeth, a comprehensive care is needed !";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth()  - 20);
		// Wrapped to the box width minus 20 and aligned top-left, so added characters extend
		// downward.
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000); // 顶部左对齐
		// The label has its own skip listener as well, with the same effect as the group's.
		dialogueLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() -1; 
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		
		// 继续下一幕！
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));

		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		// render() shows it once the whole sentence has been typed.
		nextButton.setVisible(false);
		
		// Loops while the text types; render() stops it once the line is complete.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		// BaseScreen's show() runs only after every actor of this screen exists.
		super.show();

		// flurry ---- 首次进入关卡
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_10", false)) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level1", "level1_10");
			FlurryAgent.logEvent("level", articleParams);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_10", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		// flurry ---- 每次进入关卡
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("relevel1", "relevel1_10");
		FlurryAgent.logEvent("relevel", articleParams);
	}

	/**
	 * Clears the game stage; show() builds a fresh one the next time the screen appears.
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
	 * stage is still null if show() never ran, hence the null check.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (stage != null) stage.dispose();
	}
	
	/**
	 * Switches from dialogue to play: it sets gameIsStart, hides the dialogue and slides in the
	 * pause button (to x 10), the cue panel (to x 0) and the first prop page (to y 0) over 0.5 s.
	 * The menu music starts only once the pause button has arrived.
	 */
	void GameStart() {
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		// hud
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		// Shows the inherited clear controls; gameOver() hides them again with fadeOutClear().
		fadeInClear();
	}

	/**
	 * Resets every per-level flag and counter so a replayed level starts fresh. It also builds new
	 * expression and guide managers and a new flash pool.
	 */
	void init () {
		expressionManager = new ExpressionManager(assets.pass10atlas, 10); // 定义表情                                                         
		guideManager = new GuideManager(assets.pass10atlas, 10);
        gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;

		state = 0;

		fear_value = 1f;
		isUsingProp = false;
		
		badToothUp_3IsHealed = false;
		badToothUp_4IsHealed = false;
		badToothDown_2IsHealed = false;
		badToothDown_6IsHealed = false;
		
		isUseDianZuan = false;
		isUsePilers = false;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		isSunking = false;
		
		cueShowTime = 0;
		subNumber = 0;
		tempTime = 0;
		
		// The pool creates FlashEffectManager objects on demand; RemoveFlash() takes one and
		// returns it after its callback.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Set when the pliers grip a bad tooth. A replacement's fling listener acts only while it is
	 * true and clears it, so one fling installs exactly one tooth.
	 */
	boolean isCanInstallNewTeeth;
	
	/**
	 * Builds both prop pages, their swipe handling and the two flip buttons. A page change moves
	 * both groups together by -500, +30 and -10 (net 480) with a small overshoot, so the first
	 * page goes from 0 to -480 while the second goes from 480 to 0, or the reverse.
	 */
	void initPropsBoard() {

		propsBoard = new Group(); // 放置左面道具
		propsBoard.setPosition(0, -250);
		// fling only records the gesture; the slide starts in touchUp, and the flag is reset
		// there, so one gesture triggers at most one slide.
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// 规定点滑动速度基准
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250)
					if (!isUsingProp) // 使用道具时不能翻页
						if (propsBoard.getActions().size == 0)
							if (velocityX < 0 && propsBoard.getX() >= -200) {
								// A left fling counts only when |vx| ≥ 500 and |vy| ≤ 250, no lock
								// is held, no slide is running and the first page is in view (x ≥
								// -200).
								isFling = true;
							}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if (isFling) {
					// Only a release in the page's lower 154 units, the height of the flip
					// buttons, slides the pages.
					if (y <= 154) {
						right_board.setVisible(false);
						propsBoard.addAction(sequence(moveBy(-500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(30, 0, 0.2f,
								Interpolation.pow2), moveBy(-10, 0, 0.2f,
								Interpolation.pow2), run(new Runnable() {
							@Override
							public void run() {
								left_board.setVisible(true);
							}
						})));
						propsBoard2.addAction(sequence(moveBy(-500, 0, 0.8f,
								Interpolation.pow2Out), moveBy(30, 0, 0.2f,
								Interpolation.pow2), moveBy(-10, 0, 0.2f,
								Interpolation.pow2)));
					}
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group(); // 放置右边道具2
		// Already at y 0; only its x changes when the pages flip.
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// 规定点滑动速度基准
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250)
					if (!isUsingProp) // 使用道具时不能翻页
						if (propsBoard.getActions().size == 0)
							if (velocityX > 0 && propsBoard.getX() < -200) {
								// Reads propsBoard's actions and position to tell whether the
								// second page is in view, since both pages always move together.
								isFling = true;
							}
			}

			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if (isFling) {
					if (y <= 154) {
						left_board.setVisible(false);
						propsBoard2.addAction(sequence(
										moveBy(500, 0, 0.8f, Interpolation.pow2Out),
										moveBy(-30, 0, 0.2f, Interpolation.pow2),
										moveBy(10, 0, 0.2f, Interpolation.pow2),
										run(new Runnable() {
											@Override public void run() {
												right_board.setVisible(true);
											}
										})));
						propsBoard.addAction(sequence(
								moveBy(500, 0, 0.8f, Interpolation.pow2Out),
								moveBy(-30, 0, 0.2f, Interpolation.pow2),
								moveBy(10, 0, 0.2f, Interpolation.pow2)));
					}
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		// 背景板
		board = new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 left on the first page; the second page's board sits at 0.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		// 按钮(左下)
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));

		left_board = new NewButton(left_boardStyle);
		// The left flip button lives on the second page and moves with it, while the right one
		// lives on the first page.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isUsingProp) // 使用道具时不能翻页
					return;
				// The clicked button hides during the slide, and the other page's button appears
				// only when the slide ends.
				left_board.setVisible(false);
				propsBoard.addAction(sequence(
						moveBy(500, 0, 0.8f, Interpolation.pow2Out),
						moveBy(-30, 0, 0.2f, Interpolation.pow2),
						moveBy(10, 0, 0.2f, Interpolation.pow2),
						run(new Runnable() {
							@Override
							public void run() {
								right_board.setVisible(true);
							}
						})));
				propsBoard2.addAction(sequence(
						moveBy(500, 0, 0.8f, Interpolation.pow2Out),
						moveBy(-30, 0, 0.2f, Interpolation.pow2),
						moveBy(10, 0, 0.2f, Interpolation.pow2)));
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		// 按钮(右下)
		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		// Same art as the left button, flipped horizontally on a separate TextureRegion copy.
		TextureRegion right_boardRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		right_boardRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(right_boardRegion);

		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(),
				154);
		right_board.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
                if (isUsingProp) // 使用道具时不能翻页
					return;
				right_board.setVisible(false);
				propsBoard.addAction(sequence(
						moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
						moveBy(30, 0, 0.2f, Interpolation.pow2),
						moveBy(-10, 0, 0.2f, Interpolation.pow2),
						run(new Runnable() {

							@Override
							public void run() {
								left_board.setVisible(true);
							}
						})));
				propsBoard2.addAction(sequence(
						moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
						moveBy(30, 0, 0.2f, Interpolation.pow2),
						moveBy(-10, 0, 0.2f, Interpolation.pow2)));

			}
		});
		propsBoard.addActor(right_board);
	}

	// 钳子已夹住坏牙，等待连续点击拔出
	boolean isPull;

	// 是否已用过钳子（首次使用增加恐惧值）
	boolean isUsePilers;

    /**
     * Per-frame gameplay that turns the held tool's overlaps into progress for pulling, sucking
     * odors, drilling, filling, grinding and spraying, and sets state for the face. Each group
     * checks its targets in a fixed order, and every group except grinding acts on at most the
     * first match per frame.
     */
    public void checkCollision() {
    	if (pliers.getRectangle().overlaps(badToothDown_2.getRectangle())
    			&& isPull && Gdx.input.justTouched()) {
    		// The very first counted tap raises fear_value by 1, e.g. from 1 to 2, which switches
    		// the idle face to the second one.
    		if (!isUsePilers) {
    			fear_value += 1;
    			isUsePilers = true;
    		}
    		state = 2;
			touchTimes++;
			// The sixth tap pulls, because touchTimes then reaches 6, which is greater than 5.
			if (touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				// Drops the jiggle actions and plays the pull: up 70 with pow4Out, a 0.2 s pause,
				// a raise to the front, then a slide off to (480, 170).
				pliers.clearActions();
				pliers.addAction(sequence(moveBy(0, 70, 0.3f,
						Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), moveTo(480, 170, 0.5f), run(new Runnable() {

					@Override
					public void run() {
						// The replacement tooth appears 50 above its slot, fades in over 0.5 s and
						// bobs 5 down and back until the player flings it.
						teeth[1][2].setPosition(assets.teethPosition[1][2].x,
								assets.teethPosition[1][2].y + 50);
						teeth[1][2].getColor().a = 0f;
						teeth[1][2].setVisible(true);
						teeth[1][2].addAction(parallel(alpha(1,
								0.5f), forever(sequence(moveBy(0, -5, 0.5f),
								moveBy(0, 5, 0.5f)))));
						teeth[1][2].addListener(new ActorGestureListener() {
							@Override
							public void fling (InputEvent event, float velocityX,
										float velocityY,
										int button) {
								// velocityY < 0 is a downward fling in stage coordinates; the
								// upper-arch replacements further on need velocityY > 0 instead.
								if (velocityY < 0
										&& isCanInstallNewTeeth) {
									isCanInstallNewTeeth = false;
									// The listener removes itself and clears the bobbing, so the
									// tooth can settle in its slot; the heal flag is set only when
									// that move ends.
									teeth[1][2].removeListener(this);
									teeth[1][2].clearActions();
									// Forces full opacity, because clearing the actions may have
									// cut the fade-in short.
									teeth[1][2].getColor().a = 1f;
									teeth[1][2].addAction(moveTo(
											assets.teethPosition[1][2].x,
											assets.teethPosition[1][2].y,
											0.5f));
									teeth[1][2]
											.addAction(after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_2IsHealed = true;
													// Moves the collision rectangle to the settled slot,
													// which imageSprayGunCollision() then tests.
													teeth[1][2].refreshRectangle();
												}
											})));
									// Installing the tooth, not pulling it, is what releases the
									// lock on the other props.
									isUsingProp = false;
	            					guideGroup.stop();
								}
							}
						});
						// Runs once the pliers reach the off-screen point: idle face, pliers sent
						// back, and plierListener re-attached after clear() removed it.
						state = 0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}
				})));
				// Cleared right away so further taps during the pull animation are not counted.
				isPull = false;
				touchTimes = 0;
			}else{
				// Taps before the sixth only jiggle the pliers 4 up and back within 0.1 s.
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(sequence(moveBy(0,
						4, 0.05f), moveBy(0, -4, 0.05f)));
			}
			
		}else if (pliers.getRectangle().overlaps(badToothDown_6.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
    			fear_value += 1;
    			isUsePilers = true;
    		}
			state = 2;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(sequence(moveBy(0, 70, 0.3f,
						Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), moveTo(480, 170, 0.5f), run(new Runnable() {

					@Override
					public void run() {
						teeth[1][6].setPosition(assets.teethPosition[1][6].x,
								assets.teethPosition[1][6].y + 50);
						teeth[1][6].getColor().a = 0f;
						teeth[1][6].setVisible(true);
						teeth[1][6].addAction(parallel(alpha(1,
								0.5f), forever(sequence(moveBy(0, -5, 0.5f),
								moveBy(0, 5, 0.5f)))));
						teeth[1][6].addListener(new ActorGestureListener() {
							@Override
							public void fling (InputEvent event, float velocityX,
										float velocityY,
										int button) {
								if (velocityY < 0
										&& isCanInstallNewTeeth) {
									isCanInstallNewTeeth = false;
									teeth[1][6].removeListener(this);
									teeth[1][6].clearActions();
									teeth[1][6].getColor().a = 1f;
									teeth[1][6].addAction(moveTo(
											assets.teethPosition[1][6].x,
											assets.teethPosition[1][6].y,
											0.5f));
									teeth[1][6]
											.addAction(after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_6IsHealed = true;
													teeth[1][6].refreshRectangle();
												}
											})));
									isUsingProp = false;
	            					guideGroup.stop();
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
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(sequence(moveBy(0,
						4, 0.05f), moveBy(0, -4, 0.05f)));
			}
		}else if (pliers.getRectangle().overlaps(badToothUp_3.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
    			fear_value += 1;
    			isUsePilers = true;
    		}
			state = 2;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				// Upper teeth come out downward: the pull moves the pliers -70, and their jiggle
				// below goes down first.
				pliers.addAction(sequence(moveBy(0, -70, 0.3f,
						Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), moveTo(480, 170, 0.5f), run(new Runnable() {

					@Override
					public void run() {
						// Upper replacements start 50 below their slot and have to be flung
						// upward.
						teeth[0][3].setPosition(assets.teethPosition[0][3].x,
								assets.teethPosition[0][3].y - 50);
						teeth[0][3].getColor().a = 0f;
						teeth[0][3].setVisible(true);
						teeth[0][3].addAction(parallel(alpha(1,
								0.5f), forever(sequence(moveBy(0, 5, 0.5f),
								moveBy(0, -5, 0.5f)))));
						teeth[0][3].addListener(new ActorGestureListener() {
							@Override
							public void fling (InputEvent event, float velocityX,
										float velocityY,
										int button) {
								if (velocityY > 0
										&& isCanInstallNewTeeth) {
									isCanInstallNewTeeth = false;
									teeth[0][3].removeListener(this);
									teeth[0][3].clearActions();
									teeth[0][3].getColor().a = 1f;
									teeth[0][3].addAction(moveTo(
											assets.teethPosition[0][3].x,
											assets.teethPosition[0][3].y,
											0.5f));
									teeth[0][3]
											.addAction(after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothUp_3IsHealed = true;
													teeth[0][3].refreshRectangle();
												}
											})));
									isUsingProp = false;
	            					guideGroup.stop();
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
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(sequence(moveBy(0,
						-4, 0.05f), moveBy(0, 4, 0.05f)));
			}
		}else if (pliers.getRectangle().overlaps(badToothUp_4.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if (!isUsePilers) {
    			fear_value += 1;
    			isUsePilers = true;
    		}
			state = 2;
			touchTimes++;
			if (touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(sequence(moveBy(0, -70, 0.3f,
						Interpolation.pow4Out), delay(0.2f), run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}), moveTo(480, 170, 0.5f), run(new Runnable() {

					@Override
					public void run() {
						teeth[0][4].setPosition(assets.teethPosition[0][4].x,
								assets.teethPosition[0][4].y - 50);
						teeth[0][4].getColor().a = 0f;
						teeth[0][4].setVisible(true);
						teeth[0][4].addAction(parallel(alpha(1,
								0.5f), forever(sequence(moveBy(0, 5, 0.5f),
								moveBy(0, -5, 0.5f)))));
						teeth[0][4].addListener(new ActorGestureListener() {
							@Override
							public void fling (InputEvent event, float velocityX,
										float velocityY,
										int button) {
								if (velocityY > 0
										&& isCanInstallNewTeeth) {
									isCanInstallNewTeeth = false;
									teeth[0][4].removeListener(this);
									teeth[0][4].clearActions();
									teeth[0][4].getColor().a = 1f;
									teeth[0][4].addAction(moveTo(
											assets.teethPosition[0][4].x,
											assets.teethPosition[0][4].y,
											0.5f));
									teeth[0][4]
											.addAction(after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothUp_4IsHealed = true;
													teeth[0][4].refreshRectangle();
												}
											})));
									isUsingProp = false;
	            					guideGroup.stop();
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
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(sequence(moveBy(0,
						-4, 0.05f), moveBy(0, 4, 0.05f)));
			}
		} 

		// 吸除气味
		if (vacuumCleaner.isTouched && odor1.isVisible()
				&& odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor1.isVisible()) {
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor1.clearActions();
				// The odor flies to a point 25 in from the vacuum's left and 20 below its top
				// while shrinking to 0 in 0.3 s; after() hides it once both moves finish.
				odor1.addAction(moveTo(
						vacuumCleaner.getX()+25 - odor1.getWidth() / 2,
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor1.getHeight() / 2,
						0.3f));
				odor1.addAction(scaleTo(0, 0, 0.3f));
				odor1.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}else if (vacuumCleaner.isTouched && odor2.isVisible()
				&& odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor2.isVisible()) {
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(moveTo(
						vacuumCleaner.getX()+25 - odor2.getWidth() / 2,
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor2.getHeight() / 2,
						0.3f));
				odor2.addAction(scaleTo(0, 0, 0.3f));
				odor2.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}else if (vacuumCleaner.isTouched
				&& odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if (!isSunking && odor3.isVisible()) {
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(moveTo(
						vacuumCleaner.getX()+25 - odor3.getWidth() / 2,
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20 - odor3.getHeight() / 2,
						0.3f));
				odor3.addAction(scaleTo(0, 0, 0.3f));
				odor3.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
						isSunking = false;
					}
				})));
			}
		}

		// 钻牙齿
		if (dianZuan.isTouched
				&& decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay1.beHealing();
			if (decay1.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;	
				if (!isUseDianZuan) {
                    isUseDianZuan = true;
                    fear_value += 1;
                }
			}else{
				// Decay already drilled away: the drill goes back to Moving, and a drilling face
				// drops to idle.
				dianZuan.setState(DianZuanState.Moving);
				if (state == 4) {
					state = 0;
				}
			}
				
		}else if (dianZuan.isTouched
				&& decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
			decay2.beHealing();
			if (decay2.decay.getColor().a > 0) {
				dianZuan.setState(DianZuanState.Working);
				state = 4;				
				if (!isUseDianZuan) {
					isUseDianZuan = true;
					fear_value += 1;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if (state == 4) {
					state = 0;
				}
			}
		}else if (dianZuan.isTouched
				&& decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
				decay3.beHealing();
				if (decay3.decay.getColor().a > 0) {
					dianZuan.setState(DianZuanState.Working);
					state = 4;				
					if (!isUseDianZuan) {
						isUseDianZuan = true;
						fear_value += 1;
					}
				}else{
					dianZuan.setState(DianZuanState.Moving);
					if (state == 4) {
						state = 0;
					}
				}
			} else {
			// Away from every decay, the drill stops working and a drilling face returns to idle;
			// other states are left unchanged.
			if (dianZuan.getState() == DianZuanState.Working) {
				dianZuan.setState(DianZuanState.Moving);
			}
			if (state == 4) { // 离开蛀牙后恢复空闲状态
				state = 0;
			}
		}

		// 添填充物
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

		// 磨牙
		// state == 0 is idle.
		if (grindingWheel.isTouched
				&& thickTartarDown_3.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarDown_3.isVisible()) {
			// Each tartar piece is checked on its own, so grinding over two pieces at once wears
			// down both.
			if (state != 3) {
				state = 3;
			}
			// At 60 fps alpha drops about 0.0056 per frame, so starting from full opacity a piece
			// vanishes at 0.2 after about 0.8 × 3 = 2.4 s of contact.
			thickTartarDown_3.getColor().a -= Gdx.graphics.getDeltaTime() / 3f; // 3秒清除一个完整的图片
			if (thickTartarDown_3.getColor().a <= 0.2) {
				state = 0;
				// Finishing a piece resets the face, flashes at its slot and hides it, which also
				// ends the checks on it.
				flashEfMg.showFlash(assets.teethPosition[1][3]);
				thickTartarDown_3.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarDown_4.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarDown_4.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarDown_4.getColor().a -= Gdx.graphics.getDeltaTime() / 3f; // 3秒清除一个完整的图片
			if (thickTartarDown_4.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[1][4]);
				thickTartarDown_4.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarUp_2.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarUp_2.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarUp_2.getColor().a -= Gdx.graphics.getDeltaTime() / 3f; // 3秒清除一个完整的图片
			if (thickTartarUp_2.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[0][2]);
				thickTartarUp_2.setVisible(false);
			}
		}
		if (grindingWheel.isTouched
				&& thickTartarUp_7.getRectangle().overlaps(
						grindingWheel.getRectangle())
				&& thickTartarUp_7.isVisible()) {
			if (state != 3) {
				state = 3;
			}
			thickTartarUp_7.getColor().a -= Gdx.graphics.getDeltaTime() / 3f; // 3秒清除一个完整的图片
			if (thickTartarUp_7.getColor().a <= 0.2) {
				state = 0;
				flashEfMg.showFlash(assets.teethPosition[0][7]);
				thickTartarUp_7.setVisible(false);
			}
		}

		// 离开牙垢区时解除磨牙状态
		if (grindingWheel.isTouched
				&& state == 3
				&& !(thickTartarUp_7.getRectangle().overlaps(grindingWheel
						.getRectangle()))
				&& !(thickTartarUp_2.getRectangle().overlaps(grindingWheel
						.getRectangle()))
				&& !(thickTartarDown_4.getRectangle().overlaps(grindingWheel
						.getRectangle()))
				&& !(thickTartarDown_3.getRectangle().overlaps(grindingWheel
						.getRectangle()))) {
			state = 0;
		}
		
		// 图像喷枪
		if (imageSprayGun.isTouched) {
			// Painting is checked on every frame the gun is held.
			imageSprayGunCollision();
		}

	}

	/**
	 * Gives each of the eight selector buttons a click that copies its pattern's drawable into
	 * currentPattern, releases isUsingProp and shrinks the selector back into the change button
	 * over 0.2 s. Teeth already painted keep their old drawable until they are sprayed again.
	 */
	void addPatternButtonListener () {

		patternButton[0].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[0].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[1].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[1].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[2].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[2].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[3].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[3].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[4].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[4].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[5].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[5].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[6].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[6].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
		patternButton[7].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				currentPattern.setDrawable(pattern[7].getDrawable());
				isUsingProp = false;
				patternGroup.addAction(parallel(
						moveTo(changePatternButton.getX()+changePatternButton.getWidth()/2,
								changePatternButton.getY()+changePatternButton.getHeight()/2, 0.2f),
						scaleTo(0, 0, 0.2f)
						));
			}
		});
	}

	/**
	 * Paints the current pattern onto the first tooth, in row order, that both contains the gun's
	 * spray point and is ready. A slot with tartar or decay is ready only once that defect is
	 * hidden, and a replacement slot only once its tooth is visible. Spraying a painted tooth
	 * again replaces its drawable.
	 */
	void imageSprayGunCollision () {
		if (teeth[0][0].getRectangle().contains(imageSprayGun.getSprayGunPoint())) {
			teeth_pattern[0][0].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][0].setVisible(true);
		}else if (teeth[0][1].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (decay1.isVisible() == false)) {
			teeth_pattern[0][1].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][1].setVisible(true);
		}else if (teeth[0][2].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (thickTartarUp_2.isVisible() == false)) {
			teeth_pattern[0][2].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][2].setVisible(true);
		}else if (teeth[0][3].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& teeth[0][3].isVisible()) {
			teeth_pattern[0][3].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][3].setVisible(true);
		}else if (teeth[0][4].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& teeth[0][4].isVisible()) {
			teeth_pattern[0][4].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][4].setVisible(true);
		}else if (teeth[0][5].getRectangle().contains(imageSprayGun.getSprayGunPoint())) {
			teeth_pattern[0][5].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][5].setVisible(true);
		}else if (teeth[0][6].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (decay3.isVisible() == false)) {
			teeth_pattern[0][6].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][6].setVisible(true);
		}else if (teeth[0][7].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (thickTartarUp_7.isVisible() == false)) {
			teeth_pattern[0][7].setDrawable(currentPattern.getDrawable());
			teeth_pattern[0][7].setVisible(true);
		}else if (teeth[1][0].getRectangle().contains(imageSprayGun.getSprayGunPoint())) {
			teeth_pattern[1][0].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][0].setVisible(true);
		}else if (teeth[1][1].getRectangle().contains(imageSprayGun.getSprayGunPoint())) {
			teeth_pattern[1][1].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][1].setVisible(true);
		}else if (teeth[1][2].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& teeth[1][2].isVisible()) {
			teeth_pattern[1][2].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][2].setVisible(true);
		}else if (teeth[1][3].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (thickTartarDown_3.isVisible() == false)) {
			teeth_pattern[1][3].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][3].setVisible(true);
		}else if (teeth[1][4].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (thickTartarDown_4.isVisible() == false)) {
			teeth_pattern[1][4].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][4].setVisible(true);
		}else if (teeth[1][5].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& (decay2.isVisible() == false)) {
			teeth_pattern[1][5].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][5].setVisible(true);
		}else if (teeth[1][6].getRectangle().contains(imageSprayGun.getSprayGunPoint())
				&& teeth[1][6].isVisible()) {
			teeth_pattern[1][6].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][6].setVisible(true);
		}else if (teeth[1][7].getRectangle().contains(imageSprayGun.getSprayGunPoint())) {
			teeth_pattern[1][7].setDrawable(currentPattern.getDrawable());
			teeth_pattern[1][7].setVisible(true);
		}
	}

	/**
	 * Maps state to a face on every unpaused frame. Idle chooses by fear_value with bounds 2 and
	 * 3, e.g. 2.0 gives the middle face. Drilling (4) places its face at (33, 464) and all others
	 * at (116, 474). Any other state leaves the current face.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if (fear_value < 2) {
				expressionAct.setExpression(
						expressionManager.pass10state0_0, 116, 474);
			} else if (fear_value < 3) {
				expressionAct.setExpression(
						expressionManager.pass10state0_1, 116, 474);
			} else {
				expressionAct.setExpression(
						expressionManager.pass10state0_2, 116, 474);
			}
			break;
		case 1:
			expressionAct.setExpression(
					expressionManager.pass10state1, 116, 474);
			break;
		case 2:
			expressionAct.setExpression(
					expressionManager.pass10state2, 116, 474);
			break;
		case 3:
			expressionAct.setExpression(
					expressionManager.pass10state3, 116, 474);
			break;
		case 4:
			expressionAct.setExpression(
					expressionManager.pass10state4, 33, 464);
			break;
		default:
			break;
		}
	}

	/**
	 * Collapses the open cue panel after 6 s. It ticks each checklist entry on the first frame its
	 * task is complete, shaking the panel and showing praise once per tick. Ticks are only ever
	 * turned on here.
	 */
	void cueBoardUpdate (float delta) {

		// 显示6秒后自动收起
		if (cueGroup.getX() >= 0) {
			cueShowTime = cueShowTime + delta;
			// cueShowTime grows only while the panel is at x ≥ 0. The collapse waits until no move
			// is running, so it never overrides a slide already under way.
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
                cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		
		if (badToothUp_3IsHealed && badToothUp_4IsHealed && badToothDown_2IsHealed && badToothDown_6IsHealed) {
			if (!cue_tick[0].isVisible()) {
				cue_tick[0].setVisible(true);
				
				// 摇一摇
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				// 干得好！
				great.showGreat();
			}
		}
		if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
			if (!cue_tick[1].isVisible()) {
				cue_tick[1].setVisible(true);
				
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				great.showGreat();
			}
		}
		// Tick 2 needs all decay drilled away (alpha ≤ 0); tick 3 below needs all three Decay
		// actors hidden.
		if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0) {
			if (!cue_tick[2].isVisible()) {
				cue_tick[2].setVisible(true);
				
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				great.showGreat();
			}
		}
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()) {
			if (!cue_tick[3].isVisible()) {
				cue_tick[3].setVisible(true);
				
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				great.showGreat();
			}
		}
		if (!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible()) {
			if (!cue_tick[4].isVisible()) {
				cue_tick[4].setVisible(true);
				
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				great.showGreat();
			}
		}
		
		// Tick 5 needs all 16 pattern overlays visible.
		if (teeth_pattern[0][0].isVisible()
				&& teeth_pattern[0][1].isVisible()
				&& teeth_pattern[0][2].isVisible()
				&& teeth_pattern[0][3].isVisible()
				&& teeth_pattern[0][4].isVisible()
				&& teeth_pattern[0][5].isVisible()
				&& teeth_pattern[0][6].isVisible()
				&& teeth_pattern[0][7].isVisible()
				&& teeth_pattern[1][0].isVisible()
				&& teeth_pattern[1][1].isVisible()
				&& teeth_pattern[1][2].isVisible()
				&& teeth_pattern[1][3].isVisible()
				&& teeth_pattern[1][4].isVisible()
				&& teeth_pattern[1][5].isVisible()
				&& teeth_pattern[1][6].isVisible()
				&& teeth_pattern[1][7].isVisible()) {
			if (!cue_tick[5].isVisible()) {
				cue_tick[5].setVisible(true);
				
				cueGroup.addAction(sequence(
						rotateBy(5, 0.1f),
						rotateBy(-10, 0.2f),
						rotateBy(5, 0.1f)
						));
				
				great.showGreat();
			}
		}
		
		if (cue_tick[0].isVisible()
				&& cue_tick[1].isVisible()
				&& cue_tick[2].isVisible()
				&& cue_tick[3].isVisible()
				&& cue_tick[4].isVisible()
				&& cue_tick[5].isVisible()) {
			// Disables the inherited clear controls only once, when all six ticks are showing.
			if (clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}
		}
	}

	// 消除病菌：按步骤顺序一次清除当前一类问题
	@Override
	public void removeDisease() {
		// Clears only the first unfinished group, in the order bad teeth, odors, decay, tartar,
		// patterns. Each remaining item in that group gets a pooled flash, and its callback fixes
		// it 0.2 s later, so the next call moves on to the next group. flurryFirstUse(10) runs on
		// every call.
		if (badToothUp_3IsHealed && badToothUp_4IsHealed && badToothDown_2IsHealed && badToothDown_6IsHealed) {
			if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()) {
				if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()) {
					if (!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() 
							&& !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible()) {
						// Unpainted overlays are made visible with the drawable they already hold,
						// which for never-sprayed teeth is the first pattern's.
						if (!teeth_pattern[0][0].isVisible()
								|| !teeth_pattern[0][1].isVisible()
								|| !teeth_pattern[0][2].isVisible()
								|| !teeth_pattern[0][3].isVisible()
								|| !teeth_pattern[0][4].isVisible()
								|| !teeth_pattern[0][5].isVisible()
								|| !teeth_pattern[0][6].isVisible()
								|| !teeth_pattern[0][7].isVisible()
								|| !teeth_pattern[1][0].isVisible()
								|| !teeth_pattern[1][1].isVisible()
								|| !teeth_pattern[1][2].isVisible()
								|| !teeth_pattern[1][3].isVisible()
								|| !teeth_pattern[1][4].isVisible()
								|| !teeth_pattern[1][5].isVisible()
								|| !teeth_pattern[1][6].isVisible()
								|| !teeth_pattern[1][7].isVisible()
								) {

							if (!teeth_pattern[0][0].isVisible()) {
								RemoveFlash(assets.teethPosition[0][0], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][0].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][1].isVisible()) {
								RemoveFlash(assets.teethPosition[0][1], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][1].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][2].isVisible()) {
								RemoveFlash(assets.teethPosition[0][2], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][2].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][3].isVisible()) {
								RemoveFlash(assets.teethPosition[0][3], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][3].setVisible(true);

									}
								});
							}
							if (!teeth_pattern[0][4].isVisible()) {
								RemoveFlash(assets.teethPosition[0][4], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][4].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][5].isVisible()) {
								RemoveFlash(assets.teethPosition[0][5], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][5].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][6].isVisible()) {
								RemoveFlash(assets.teethPosition[0][6], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][6].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[0][7].isVisible()) {
								RemoveFlash(assets.teethPosition[0][7], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[0][7].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][0].isVisible()) {
								RemoveFlash(assets.teethPosition[1][0], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][0].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][1].isVisible()) {
								RemoveFlash(assets.teethPosition[1][1], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][1].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][2].isVisible()) {
								RemoveFlash(assets.teethPosition[1][2], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][2].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][3].isVisible()) {
								RemoveFlash(assets.teethPosition[1][3], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][3].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][4].isVisible()) {
								RemoveFlash(assets.teethPosition[1][4], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][4].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][5].isVisible()) {
								RemoveFlash(assets.teethPosition[1][5], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][5].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][6].isVisible()) {
								RemoveFlash(assets.teethPosition[1][6], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][6].setVisible(true);
									}
								});
							}
							if (!teeth_pattern[1][7].isVisible()) {
								RemoveFlash(assets.teethPosition[1][7], new Runnable() {
									@Override
									public void run() {
										teeth_pattern[1][7].setVisible(true);
									}
								});
							}
						}
					}else {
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
						if (thickTartarDown_3.isVisible()) {
							RemoveFlash(assets.teethPosition[1][3], new Runnable() {
								@Override
								public void run() {
									thickTartarDown_3.setVisible(false);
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
					}
				}else{
					// Flashes at the decay actor's centre and clears it fully: alpha 0 meets tick
					// 2 and hiding meets tick 3.
					if (decay1.isVisible()) {
						RemoveFlash(decay1.getX() + decay1.getWidth()/2, decay1.getY() + decay1.getHeight()/2, new Runnable() {
							@Override
							public void run() {
								decay1.decay.getColor().a = 0;
								decay1.setVisible(false);
							}
						});
					}

					if (decay2.isVisible()) {
						RemoveFlash(decay2.getX() + decay2.getWidth()/2, decay2.getY() + decay2.getHeight()/2, new Runnable() {
							@Override
							public void run() {
								decay2.decay.getColor().a = 0;
								decay2.setVisible(false);
							}
						});
					}

					if (decay3.isVisible()) {
						RemoveFlash(decay3.getX() + decay3.getWidth()/2, decay3.getY() + decay3.getHeight()/2, new Runnable() {
							@Override
							public void run() {
								decay3.decay.getColor().a = 0;
								decay3.setVisible(false);
							}
						});
					}
				}
			}else{
				if (odor1.isVisible()) {
					RemoveFlash(odor1.getX() + odor1.getWidth()/2, odor1.getY() + odor1.getHeight()/2 ,
							new Runnable() {
						@Override
						public void run() {
							odor1.setVisible(false);
						}
					});
				}

				if (odor2.isVisible()) {
					RemoveFlash(odor2.getX() + odor2.getWidth()/2, odor2.getY() + odor2.getHeight()/2, new Runnable() {
						@Override
						public void run() {
							odor2.setVisible(false);
						}
					});
				}

				if (odor3.isVisible()) {
					RemoveFlash(odor3.getX() + odor3.getWidth()/2, odor3.getY() + odor3.getHeight()/2 , new Runnable() {
						@Override
						public void run() {
							odor3.setVisible(false);
						}
					});
				}
			}
		} else {
			// Replacements appear straight away at their slot, skipping the pull and the fling.
			if (!badToothUp_3IsHealed) {
				RemoveFlash(assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						badToothUp_3.setVisible(false);
						teeth[0][3].setVisible(true);
						badToothUp_3IsHealed = true;
					}
				});
			}
			if (!badToothUp_4IsHealed) {
				RemoveFlash(assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						badToothUp_4.setVisible(false);
						teeth[0][4].setVisible(true);
						badToothUp_4IsHealed = true;
					}
				});
			}
			if (!badToothDown_2IsHealed) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						badToothDown_2.setVisible(false);
						teeth[1][2].setVisible(true);
						badToothDown_2IsHealed = true;
					}
				});
			}
			if (!badToothDown_6IsHealed) {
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
		
		flurryFirstUse(10);
	}

	/**
	 * Takes a flash from the pool and adds it to the UI stage at point. It runs runnable 0.2 s
	 * later and then returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(
				delay(delayTime),
				run(runnable),
				run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

    /**
     * Same as the Vector2 form; used where the target is an actor's centre rather than a tooth
     * slot.
     */
    void RemoveFlash(float x, float y, Runnable runnable) {
        float delayTime = 0.2f;
        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(x, y);
        flashManager.addAction(sequence(
                delay(delayTime),
                run(runnable),
                run(new Runnable() {
                    @Override
                    public void run() {
                        flashPool.free(flashManager);
                    }
                })));
    }

	/**
	 * Ends the level on the first frame the odors are gone and all 16 overlays show; gameIsFinish
	 * makes the body run only once. It saves the pass flag, locks props and input focus, logs
	 * analytics and queues the finish sequence on the game stage.
	 */
	void gameOver () {
		
		if (
				!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() &&
				teeth_pattern[0][0].isVisible() &&
				teeth_pattern[0][1].isVisible() &&
				teeth_pattern[0][2].isVisible() &&
				teeth_pattern[0][3].isVisible() &&
				teeth_pattern[0][4].isVisible() &&
				teeth_pattern[0][5].isVisible() &&
				teeth_pattern[0][6].isVisible() &&
				teeth_pattern[0][7].isVisible() &&
				teeth_pattern[1][0].isVisible() &&
				teeth_pattern[1][1].isVisible() && 
				teeth_pattern[1][2].isVisible() &&
				teeth_pattern[1][3].isVisible() &&
				teeth_pattern[1][4].isVisible() &&
				teeth_pattern[1][5].isVisible() &&
				teeth_pattern[1][6].isVisible() &&
				teeth_pattern[1][7].isVisible() &&
				!gameIsFinish
				) {
            gameIsFinish = true;
			// done!
			stage.addAction(sequence(
					delay(1f),
					run(new Runnable() {
						
						@Override
						public void run() {
							propsBoard.addAction(sequence(
									moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
									Actions.run(new Runnable() {
										
										@Override
										public void run() {
											AudioManager.getInstance().stopMusic();
											AudioManager.getInstance().play(assets.sound_pass_settlement);
											photoSpine.takePhoto();
											
                                            flashCover.addAction(sequence(
                                                    visible(true),
                                                    fadeIn(0.3f, Interpolation.pow3In),
                                                    Actions.run(new Runnable() {
														
														@Override
														public void run() {
															frame.setVisible(true);
                                                            // Freezes the game stage from here on; the rest of
                                                            // the sequence runs on ui_stage, which render()
                                                            // always acts.
                                                            gameIsPause = true;
															flashSpine.showFlash();
														}
													}),
                                                    fadeOut(0.5f),
                                                    visible(false),
                                                    delay(0.5f),
                                                    Actions.run(new Runnable() {
														
														@Override
														public void run() {
															done.addAction(
	                                                        		moveTo(240 - done.getWidth()/2,
	                                                        				20 + 64 * Gdx.graphics.getDensity() * 800 /Gdx.graphics.getHeight(),
	                                                        				0.3f, Interpolation.pow2Out));
	                                                        done.addAction(after(Actions.run(new Runnable() {
	
	                                                        	@Override
	                                                        	public void run() {
	                                                        		// done becomes clickable only after it has arrived.
	                                                        		done.setTouchable(Touchable.enabled);
                                                                    // Message 5 is sent when isAdFree() is false, and
                                                                    // message 9 as well when getInterrupt() returns at
                                                                    // least 2.
                                                                    if (!Data.getInstance().isAdFree()) {
                                                                        Platform.getHandler(MainActivity
                                                                                .getInstance()).sendEmptyMessage(
                                                                                5);
		                                                        		if (Data.getInstance().getInterrupt() >= 2) {
		                                                        			Platform.getHandler(MainActivity
		                                                        					.getInstance()).sendEmptyMessage(
		                                                        					9);
		                                                        		}
                                                                    }
	                                                        	}
	                                                        })));
														}
													})
                                                    ));
										}
									})
							));
							propsBoard2.addAction(moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
							pauseButton.addAction(moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
							cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
							fadeOutClear();
						}
					})
			));

			// Saved at once, before the finish animation, so leaving during the animation still
			// keeps the pass.
			Data.getInstance().getPrefs().putBoolean("pass10", true);
			Data.getInstance().getPrefs().flush();
			// Ends any drag in progress, so a held tool stops receiving events.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true; // 通关后禁止再使用道具
			

			// flurry ---- 首次通关
			if (!Data.getInstance().getFlurryPrefs()
					.getBoolean("level2_10", false)) {
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level2", "level2_10");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level2_10", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			// flurry ---- 每次通关
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel2", "relevel2_10");
			FlurryAgent.logEvent("relevel", articleParams);
		}
	}
}
