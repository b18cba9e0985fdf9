/*
 * Runs one treatment level as a libGDX screen. show loads the level atlases and rebuilds every
 * actor: the patient, teeth, residues, bloodstains, pustules, a firecracker wound and a two-page
 * prop board on the world stage, and the dialogue, pause menu and result overlays on ui_stage.
 * render types out the intro line until the next button calls GameStart; after that, each unpaused
 * frame runs checkCollision, cueBoardUpdate and gameOver, which read flags written by the prop
 * listeners and their queued actions. All props share isUsingProp so only one can be engaged at a
 * time, while state and fear_value pick the patient's face. When every defect is gone, gameOver
 * plays the result sequence, and the done, quit or back-key paths unload the two level atlases
 * before switching screens.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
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
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.widgets.FirecrackerWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields such as ui_stage, assets, mainGame, isUsingProp, isCanSetScreen, promptGroup and
 * storeGroup are inherited from BaseScreen. Every actor below is created in show, so none of these
 * fields are usable before it runs.
 */
public class WealthyScreen extends BaseScreen {
	
	/**
	 * World stage for the patient and props, recreated in each show and cleared in hide. render
	 * acts it only while gameIsPause is false, so pausing freezes all world animation while the
	 * stage is still drawn.
	 */
	GameStage stage;
	
	/**
	 * 背景图片
	 */
	Image background;
	
	/**
	 * wealthy 的身体
	 */
	Image wealthy;
	
	/**
	 * 保存牙齿的数组
	 */
	Image[][] teeth;
	/**
	 * Each flag turns true only when a replacement tooth has finished sliding into its slot, or
	 * when clear's flash runs for that tooth. All four together gate cue tick 2, gameOver and the
	 * later tiers of removeDisease.
	 */
	boolean badToothUp_4IsHealed, badToothUp_5IsHealed, badToothDown_4IsHealed, badToothDown_5IsHealed;
	/**
	 * Diseased teeth drawn over slots 4 and 5 of each row. Each is hidden when the pliers grab it,
	 * and the healthy tooth of the same slot takes its place.
	 */
	CollisionImage badToothUp_4, badToothUp_5, badToothDown_4, badToothDown_5;
	
	/**
	 * 脓包1，小脓包2
	 */
	CollisionImage pustule1, pustule2;
	
	/**
	 * 血渍
	 */
	Rectangle bloodstain1Rectangle, bloodstain2Rectangle, bloodstain3Rectangle;
	/**
	 * The tissue wipes these images away, but hit tests use the rectangles above.
	 * bloodstain1Rectangle leaves out the bottom 18 units of its image, while bloodstain2Rectangle
	 * matches its image exactly.
	 */
	Image bloodstain1, bloodstain2;
	
	/**
	 * 鞭炮伤
	 */
	FirecrackerWound firecrackerWound;
	
	/**
	 * 伤口覆盖的图片，用来盖在鞭炮伤的伤口上
	 */
	Image wound_cover;
	
	/**
	 * 表情
	 */
	ExpressionAct expressionAct;
	
	/**
	 * 显示 Great 提示
	 */
	ShowGreat great;
	
	/**
	 * 两页道具板及其左右翻页的按钮
	 */
	Group propsBoard, propsBoard2;
	/**
	 * right_board sits on page one and flips to page two; left_board sits on page two and flips
	 * back. Only the arrow for the page that can be reached is visible.
	 */
	NewButton left_board, right_board;
	/**
	 * board is shifted 20 units left on page one; board2 sits at the origin of page two.
	 */
	Image board, board2;
	
	/**
	 * 道具
	 */
	Tweezers tweezers;
	
	/**
	 * Lives on the second prop page, in its first slot.
	 */
	Syringe syringe;
	
	/**
	 * Pulls a grabbed bad tooth after six taps. Its listener plierListener is stripped by clear()
	 * at grab time and re-added when the pull animation ends.
	 */
	Pliers pliers;
	/**
	 * 半透明的钳子预览，拖动钳子经过病牙时显示将要夹住的位置；<br>
	 * 上牙时角度为 0°，下牙时为 180°
	 */
	Pliers _pliers;
	
	/**
	 * 提示板部分
	 */
	Group cueGroup;
	/**
	 * Background of the cue board, which also holds six checkbox, tick and picture sets laid out
	 * in two columns and three rows.
	 */
	Image cue_board;
	/**
	 * Empty boxes drawn under each tick, in the same two-by-three grid.
	 */
	Image[] cue_checkbox;
	/**
	 * 进度
	 */
	Image[] cue_tick;
	
	/**
	 * 对应的图片
	 */
	Image[] cue_image;
	
	/**
	 * Wipes the bloodstains; only horizontal pan movement counts toward cleaning.
	 */
	TissueBox tissueBox;
	
	/**
	 * Cuts the firecracker wound's pustule by panning down and to the left across it.
	 */
	Scalpel scalpel;
	
	/**
	 * Stitches the firecracker wound once its pustule and both residues are gone.
	 */
	Needle needle;
	
	/**
	 * 该变量用来记录操作状态
	 * <br>0：未执行任何动作
	 * <br>1：钳子
	 * <br>2：手术刀
	 * <br>3：针
	 */
	int state = 0;
	
	/**
	 * Hidden until the dialogue text is fully typed; its click calls GameStart.
	 */
	NewButton nextButton;
	/**
	 * Kept as a field so checkCollision can re-add it after clear() has stripped it from the
	 * pliers at grab time.
	 */
	InputListener plierListener;
	
	/**
	 * Intro dialogue shown before play starts and hidden by GameStart.
	 */
	Group dialogueGroup;
	Label dialogueLabel;
	/**
	 * render grows currentString toward finalString one character at a time, with subNumber
	 * holding the current length.
	 */
	String finalString, currentString;
	int subNumber;
	Image dialogBox;
	/**
	 * Seconds since the last character. A character is added once this reaches 0.01, so at most
	 * one is added per frame.
	 */
	float tempTime;
	
	/**
	 * Number of slots per prop page. A prop in slot k is centred at x = 480 * k / 6 with integer
	 * division, so slot 1 is at 80, slot 3 at 240 and slot 5 at 400, before half the prop's width
	 * is subtracted.
	 */
	int propsNum = 5;
	
	/**
	 * Grab point in the dragged prop's local coordinates, shared by all prop listeners and
	 * overwritten on each touchDown. Drag handlers move the prop by the finger's offset from this
	 * point, so the same spot on the prop stays under the finger.
	 */
	float touchX, touchY;
	
	/**
	 * 惊骇值
	 */
	float fear_value = 1;
	
	/**
	 * 使用 clear 时，按顺序消除当前阶段的疾患
	 */
	@Override
	public void removeDisease() {
		// 解决残渣
		if(!residue1.isVisible() && !residue2.isVisible()) {
			// 解决血渍
			if(!bloodstain1.isVisible() && !bloodstain2.isVisible()) {
				// 解决病牙
				if(badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed) {
					// 解决爆竹
					if(firecrackerWound.isVisible()) {
						
						// The wound tier is reached only when residues, bloodstains and all four
						// teeth are done. The flash is centred 30 units right of and above the
						// wound's middle. After the delay, the runnable hides the wound with its
						// pustule and residues, which meets gameOver's wound condition and lets
						// cue ticks 4 and 5 appear.
						RemoveFlash(firecrackerWound.getX() + firecrackerWound.getWidth() / 2.0f + 30,
								firecrackerWound.getY() + firecrackerWound.getHeight() / 2.0f + 30,
								new Runnable() {							
									@Override
									public void run() {
										firecrackerWound.pustule.setVisible(false);
										firecrackerWound.residue1.setVisible(false);
										firecrackerWound.residue2.setVisible(false);
										firecrackerWound.setVisible(false);		
									}
								});
						
					}else if(pustule1.isVisible() || pustule2.isVisible()){
						// 解决脓包
						if(pustule1.isVisible()) {
							// Pustules are cleared only once the wound is hidden. Visibility is
							// read when removeDisease runs and the hide happens 0.2 s later, so
							// every visible pustule is flashed in the same call.
							RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2.0f,
									pustule1.getY() + pustule1.getHeight() / 2.0f,
									new Runnable() {								
										@Override
										public void run() {
											pustule1.setVisible(false);
										}
									});
						}
						if(pustule2.isVisible()) {
							RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2.0f,
									pustule2.getY() + pustule2.getHeight() / 2.0f,
									new Runnable() {								
										@Override
										public void run() {
											pustule2.setVisible(false);
										}
									});
						}		
					}
				}else {
					// 解决每颗尚未治好的病牙
					if(!badToothDown_4IsHealed) {
						// Each unhealed tooth gets its own flash at its slot position through the
						// Vector2 overload. The runnable swaps in the healthy tooth and sets the
						// healed flag directly, without the pliers and fling steps.
						RemoveFlash(assets.teethPosition[1][4], new Runnable() {					
							@Override
							public void run() {
								badToothDown_4.setVisible(false);
								// 展示健康的牙
								teeth[1][4].setVisible(true);
								badToothDown_4IsHealed = true;
							}
						});
					}
					if(!badToothDown_5IsHealed) {
						RemoveFlash(assets.teethPosition[1][5], new Runnable() {					
							@Override
							public void run() {
								badToothDown_5.setVisible(false);
								// 展示健康的牙
								teeth[1][5].setVisible(true);
								badToothDown_5IsHealed = true;
							}
						});
					}
					if(!badToothUp_4IsHealed) {
						RemoveFlash(assets.teethPosition[0][4], new Runnable() {					
							@Override
							public void run() {
								badToothUp_4.setVisible(false);
								// 展示健康的牙
								teeth[0][4].setVisible(true);
								badToothUp_4IsHealed = true;
							}
						});
					}
					if(!badToothUp_5IsHealed) {
						RemoveFlash(assets.teethPosition[0][5], new Runnable() {					
							@Override
							public void run() {
								badToothUp_5.setVisible(false);
								// 展示健康的牙
								teeth[0][5].setVisible(true);
								badToothUp_5IsHealed = true;
							}
						});
					}
				}
			}else {
				// 解决每个血渍
				if(bloodstain1.isVisible()) {
					// Bloodstains are reached only when both tooth residues are hidden. Here they
					// are hidden outright, without the tissue's fade and without touching the
					// panDistance counters.
					RemoveFlash(bloodstain1.getX() + bloodstain1.getWidth() / 2.0f,
							bloodstain1.getY() + bloodstain1.getHeight() / 2.0f,
							new Runnable() {						
								@Override
								public void run() {
									bloodstain1.setVisible(false);							
								}
							});
				}
				if(bloodstain2.isVisible()) {
					RemoveFlash(bloodstain2.getX() + bloodstain2.getWidth() / 2.0f,
							bloodstain2.getY() + bloodstain2.getHeight() / 2.0f,
							new Runnable() {						
								@Override
								public void run() {
									bloodstain2.setVisible(false);							
								}
							});
				}
			}
		}else {
			// 解决每个残渣
			if(residue1.isVisible()) {
				// First tier: each visible tooth residue is flashed and hidden, and nothing else
				// changes in this call. For example, with only residue2 left, one flash runs for
				// it, and a second clear is needed before the bloodstains are touched.
				RemoveFlash(residue1.getX() + residue1.getWidth() / 2.0f,
						residue1.getY() + residue1.getHeight() / 2.0f,
						new Runnable() {						
							@Override
							public void run() {
								residue1.setVisible(false);							
							}
						});
			}
			if(residue2.isVisible()) {
				RemoveFlash(residue2.getX() + residue2.getWidth() / 2.0f,
						residue2.getY() + residue2.getHeight() / 2.0f,
						new Runnable() {						
							@Override
							public void run() {
								residue2.setVisible(false);							
							}
						});
			}
		}
		
		// Runs on every call, even when no tier had anything left. The argument 8 is the same
		// level number used in the pass8 atlas and preference key.
		flurryFirstUse(8);
	}

	/**
	 * Only passes the shared game, batch and assets up; every actor is built in show, so each
	 * visit starts from a fresh build.
	 */
	public WealthyScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets every per-attempt flag, counter and fear_value so a replayed level starts clean. It
	 * also builds the expression and guide managers from assets.pass8atlas, which is why show
	 * loads that atlas before calling init.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass8atlas, 8);
		guideManager = new GuideManager(assets.pass8atlas, 8);
		
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
		fear_value = 1;
		
		isUsingProp = false;
		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_4IsHealed = false;
		badToothDown_5IsHealed = false;
		
		isUsePilers = false;
		isUseScalpel = false;
		isUseNeedle = false;
		
		panDistance1 = 0;
		panDistance2 = 0;
		scalpelPanDisatence = 0;
		// The true values reset here mean the matching action may start again: pinching a residue,
		// wiping a stain, inserting the syringe, clamping a wound residue.
		isPinch = true;
		bloodstainIsCleaning = true;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		isIn = true;
		isInhale = false;
		scalpelPanDisatence = 0;
		isClamp = true;
		isCanPull = false;
		
		cueShowTime = 0;
		subNumber = 0;
		tempTime = 0;
		
		// A new pool on each visit. RemoveFlash obtains flash actors from it and frees each one
		// after its callback has run.
		flashPool = new Pool<FlashEffectManager>( ){
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
		
	}

	/**
	 * Clears to black and updates in a fixed order. The expression is updated first; game checks
	 * run only after the start and the typewriter only before it; the world stage acts only when
	 * unpaused. ui_stage acts and draws every frame, so the pause menu and result overlay keep
	 * animating while the world is frozen.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1.0f);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if (!gameIsPause) {
			// 先判断表情状态，后在 act 前更新表情
			chooseExpression();

			if (gameIsStart) {
				// Within one frame, collisions may hide defects first, cueBoardUpdate then ticks
				// the matching cue, and gameOver sees the same frame's visibility.
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			if(!gameIsStart) {
				// 逐字显示对白
				tempTime += delta;
				// Adds one character whenever at least 0.01 s has built up, which at 60 frames per
				// second means one per frame. A click sets subNumber to length - 1, so the next
				// step takes substring(0, length) and finishes the line.
				if(tempTime >= 0.01f) {
					tempTime = 0;
					if(currentString.length() < finalString.length()) {
						subNumber ++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}else {
						// Runs on every tick after the text is complete, so the stop and show
						// repeat each tick until GameStart sets gameIsStart.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}

			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();
		
		// isCanSetScreen is raised by the back key on the pause menu. The level atlases are
		// unloaded by quality tier; the low tier goes through the loading screen with state 50
		// instead of straight to level select.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass8atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass8atlas.atlas");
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
	 * Loads the pass8 and bg5 atlases synchronously, choosing the _low files when pTypeIsLow is
	 * set; each load spins on manager.update() until done, blocking this frame. An atlas that is
	 * already loaded is not fetched again, so assets.pass8atlas and assets.bg5atlas keep the
	 * references set when it was first loaded.
	 */
	@Override
	public void show() {
		if (mainGame.pTypeIsLow) {			
			if(!assets.manager.isLoaded("data/pass8atlas_low.atlas")){
				assets.manager.load("data/pass8atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()) {}
				assets.pass8atlas = assets.manager.get("data/pass8atlas_low.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg5atlas_low.atlas")){
				assets.manager.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()) {}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas", TextureAtlas.class);
			}
		}else {
			if(!assets.manager.isLoaded("data/pass8atlas.atlas")){
				assets.manager.load("data/pass8atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()) {}
				assets.pass8atlas = assets.manager.get("data/pass8atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg5atlas.atlas")){
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()) {}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}
		
		// Must follow the atlas loads, because init builds the managers from assets.pass8atlas.
		init();

		stage = new GameStage(480, 800, false, batch);
		// The back key is handled in priority order: a showing full-screen ad gets message 16,
		// then an open prompt closes, then an open store closes. Only during play does it toggle
		// pause. Pressing it while paused acts like quit: it raises isCanSetScreen for render and
		// logs level3_08 to Flurry once, guarded by a saved flag.
		stage.addListener(new InputListener() {

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(
								Actions.fadeOut(0.2f),
								Actions.scaleTo(0, 0, 0.2f),
								Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0, 0.2f), Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish) {
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_08", false)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_08");
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_08", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);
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

		ui_stage = new Stage(480, 800, false, batch);
		
		NewInputMultiplexer multiplexer= new NewInputMultiplexer(ui_stage, stage);
		
		Gdx.input.setInputProcessor(multiplexer);

		// 添加背景
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		wealthy = new Image(assets.pass8atlas.findRegion("wealthy"));
		wealthy.setPosition(0, 0);
		stage.addActor(wealthy);
		
		// Face overlay; chooseExpression sets its animation at (84, 444) on every unpaused frame.
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// 脓包1
		pustule1 = new CollisionImage(assets.pass8atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312, 365);
		// 设置旋转中心
		pustule1.setOrigin(pustule1.getWidth() / 2.0f - 3.0f, pustule1.getHeight() / 2.0f - 3.0f);
		stage.addActor(pustule1);
		// 小脓包 2
		pustule2 = new CollisionImage(assets.pass8atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		// Both pustules use an origin slightly below and left of centre (3 units for pustule1, 1
		// for pustule2). This is the point the syringe's scaleTo(0, 0) shrinks them toward.
		pustule2.setOrigin(pustule2.getWidth() / 2.0f  - 1, pustule2.getHeight() / 2.0f - 1);
		stage.addActor(pustule2);
		
		// 鞭炮伤
		firecrackerWound = new FirecrackerWound(assets.pass8atlas);
		firecrackerWound.setPosition(114, 331);
		// The 45° rotation also feeds the scalpel's cut-length formula and is copied onto
		// wound_cover.
		firecrackerWound.setRotation(45);
		stage.addActor(firecrackerWound);
		
		// 夹出鞭炮伤残渣时出现的覆盖图片
		wound_cover = new Image(assets.pass8atlas.findRegion("wound_cover"));
		// Takes the wound's position and rotation so it lies exactly over it. checkCollision shows
		// it while a wound residue is being pulled.
		wound_cover.setPosition(firecrackerWound.getX(), firecrackerWound.getY());
		wound_cover.setRotation(firecrackerWound.getRotation());
		wound_cover.setVisible(false);
		stage.addActor(wound_cover);
		
		// 添加正常的牙齿
		teeth = new Image[2][8];
		// Builds 8 healthy teeth per row from only four regions, toothup 0 to 3: each i fills slot
		// i and mirror slot 7 - i. Copies are flipped horizontally for the right half and
		// vertically for the lower row. For example, i = 0 fills teeth[0][0], teeth[0][7],
		// teeth[1][0] and teeth[1][7]. The flips act on new TextureRegion copies, so the atlas
		// regions keep their orientation.
		for(int i = 0; i < 4; i++) {
			// 上排牙齿,左边(i:0-3)
			teeth[0][i] = new Image(assets.pass8atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			// 上排牙齿，右边(i:7-4)
			TextureRegion teethImage = new TextureRegion(assets.pass8atlas.findRegion("toothup", i));
			teethImage.flip(true, false);
			teeth[0][7 - i] = new Image(teethImage);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7 - i]);
			// 下排牙齿，左边(i:0-3)
			teethImage = new TextureRegion(assets.pass8atlas.findRegion("toothup", i));
			teethImage.flip(false, true);
			teeth[1][i] = new Image(teethImage);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			// 下排牙齿，右边(i:7-4)
			teethImage = new TextureRegion(assets.pass8atlas.findRegion("toothup", i));
			teethImage.flip(true, true);
			teeth[1][7 - i] = new Image(teethImage);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// 4、5 号位置先由病牙占据，健康的牙设为不可见
		teeth[0][4].setVisible(false);
		teeth[0][5].setVisible(false);
		teeth[1][4].setVisible(false);
		teeth[1][5].setVisible(false);
		
		// 创建病牙
		badToothUp_4 = new CollisionImage(assets.pass8atlas.findRegion("badtoothup", 4));
		// Added after the healthy teeth, so each bad tooth draws over the hidden healthy one in
		// its slot. Each uses its own indexed region rather than a flipped copy.
		badToothUp_4.setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y);
		stage.addActor(badToothUp_4);
		badToothUp_5 = new CollisionImage(assets.pass8atlas.findRegion("badtoothup", 5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);
		
		badToothDown_4 = new CollisionImage(assets.pass8atlas.findRegion("badtoothdown", 4));
		badToothDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(badToothDown_4);
		badToothDown_5 = new CollisionImage(assets.pass8atlas.findRegion("badtoothdown", 5));
		badToothDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(badToothDown_5);
		
		// 添加血渍
		bloodstain1 = new Image(assets.pass8atlas.findRegion("bloodstain", 0));
		bloodstain1.setPosition(143, 415);
		stage.addActor(bloodstain1);
		bloodstain1Rectangle = new Rectangle(bloodstain1.getX(),
				bloodstain1.getY() + 18, bloodstain1.getWidth(), bloodstain1.getHeight() - 18);
		bloodstain2 = new Image(assets.pass8atlas.findRegion("bloodstain", 1));	
		bloodstain2.setPosition(325, 246);
		stage.addActor(bloodstain2);
		bloodstain2Rectangle = new Rectangle(bloodstain2.getX(),
				bloodstain2.getY(), bloodstain2.getWidth(), bloodstain2.getHeight());
		
		// 添加残渣
		residue1 = new CollisionImage(assets.pass8atlas.findRegion("residue", 0));
		// Residues sit on neighbouring healthy teeth: residue1 on upper slot 7, shifted 10 left
		// and 20 up; residue2 on lower slot 3, shifted 15 up.
		residue1.setPosition(assets.teethPosition[0][7].x - 10, assets.teethPosition[0][7].y + 20);
		stage.addActor(residue1);
		residue2 = new CollisionImage(assets.pass8atlas.findRegion("residue", 1));
		residue2.setPosition(assets.teethPosition[1][3].x, assets.teethPosition[1][3].y + 15);
		stage.addActor(residue2);
		
		// 道具盒
		initPropsBoard();
		// 添加镊子
		tweezers = new Tweezers(assets.pass8atlas, assets);
		// Slot 2 of page one. The same point is stored as the reset position that reset() and
		// resetPosition() return to.
		tweezers.setPosition((480 * 2 / (propsNum + 1) - tweezers.getWidth() / 2.0f), 0);
		tweezers.setResetPosition((480 * 2 / (propsNum + 1) - tweezers.getWidth() / 2.0f), 0);
		// touchDown returns false while another prop is engaged, so this listener then gets no
		// drag or touchUp. Otherwise it records the grab point, shows the guide animation, raises
		// the page and prop to the front, sets isTouched for checkCollision and collapses an open
		// cue board.
		tweezersListener = new InputListener() {			
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				guideGroup.show(guideManager.tweezersGuideAnimation);
				
				propsBoard.toFront();
				tweezers.isTouched = true;
				tweezers.toFront();
				
				// A cueGroup x of 0 or more means the board is open; -131 is the collapsed x used
				// throughout this class.
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			};
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float oldX = tweezers.getX();
				float oldY = tweezers.getY();
				if (x != touchX) {
					oldX += x - touchX;
				}
				if (y != touchY) {
					oldY += y - touchY;
				}	
				tweezers.setPosition(oldX, oldY);
			};
			
			// After a grab in checkCollision, tweezers.clear() has removed this listener, so the
			// release cannot reset the tweezers mid-animation.
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				guideGroup.stop();
				
				tweezers.isTouched = false;
				
				tweezers.reset();
			};
			
		};
		tweezers.addListener(tweezersListener);
		
		propsBoard.addActor(tweezers);
		
		// 添加纸巾盒
		tissueBox = new TissueBox(assets.pass8atlas);
		// Slot 4 of page one, 10 units up.
		tissueBox.setPosition((480 * 4 / (propsNum + 1) - tissueBox.getWidth() / 2.0f), 10);
		tissueBox.setResetPosition((480 * 4 / (propsNum + 1) - tissueBox.getWidth() / 2.0f), 10);
		tissueBox.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				guideGroup.show(guideManager.tissueBoxGuideAnimation);
				
				// Moves the whole box so the tissue's centre lands on the touch point (x and y are
				// local to the box), then reveals the tissue.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2.0f, tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2.0f);
				tissueBox.tissue.setVisible(true);
				
				propsBoard.toFront();
				tissueBox.toFront();
				
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			};
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag queues an instant moveBy of the finger's offset from the tissue
				// centre, keeping the tissue centred under the finger.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2.0f,
						y - tissueBox.tissue.getHeight() / 2.0f));
			};
			
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				guideGroup.stop();
				
				// On release the box slides to (480, 154) at the right edge; Actions.after waits
				// for that slide before reset() restores it.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {				
					public void run() {
						tissueBox.reset();
					}
				})));
			};
		});
		// Wiping: each pan over a stain adds |deltaX|, capped at the stain's width per event, so
		// only horizontal movement counts. Past three widths the stain fades over 0.5 s and then
		// hides; a 60-wide stain, for example, needs more than 180 units of sideways rubbing.
		// bloodstainIsCleaning stays false until the fade ends, so neither stain counts during it.
		tissueBox.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				
				if(bloodstain1Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain1.getColor().a > 0 && bloodstainIsCleaning) {
					if(Math.abs(deltaX) >= bloodstain1.getWidth()) {
						panDistance1 += bloodstain1.getWidth();
					}else {						
						panDistance1 += Math.abs(deltaX);
					}
					if(panDistance1 > bloodstain1.getWidth() * 3.0F) {
						bloodstainIsCleaning = false;
						bloodstain1.addAction(Actions.alpha(0, 0.5f));
						bloodstain1.addAction(Actions.after(Actions.run(new Runnable() {
							
							public void run() {
								bloodstain1.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
				if(bloodstain2Rectangle.overlaps(tissueBox.getRectangle()) && bloodstain2.getColor().a > 0 && bloodstainIsCleaning) {
					if(Math.abs(deltaX) >= bloodstain2.getWidth()) {
						panDistance2 += bloodstain2.getWidth();
					}else {						
						panDistance2 += Math.abs(deltaX);
					}
					if(panDistance2 > bloodstain2.getWidth() * 3.0F) {
						bloodstainIsCleaning = false;
						bloodstain2.addAction(Actions.alpha(0, 0.5f));
						bloodstain2.addAction(Actions.after(Actions.run(new Runnable() {
							
							public void run() {
								bloodstain2.setVisible(false);
								bloodstainIsCleaning = true;
							}
						})));
					}
				}
			}
		});
		propsBoard.addActor(tissueBox);
		
		// 添加作为拔牙位置提示的钳子
		_pliers = new Pliers(assets.pass8atlas, assets);
		// Translucent preview positioned by plierListener's drag. It is added before the real
		// pliers, so it draws beneath them.
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		
		// 创建钳子(pliers)，用于拔出病牙
		pliers = new Pliers(assets.pass8atlas, assets);
		// Slot 1 of page one, 10 units below the board edge.
		pliers.setPosition((480 * 1 / (propsNum + 1) - pliers.getWidth() / 2.0f), -10);
		pliers.setResetPosition((480 * 1 / (propsNum + 1) - pliers.getWidth() / 2.0f), -10);
		// 针对创建pliers的监听器。
		plierListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				guideGroup.show(guideManager.pliersGuideAnimation);
				
				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();
				
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {				
				float oldX = pliers.getX();
				float oldY = pliers.getY();
				if (x != touchX) {
					oldX += x - touchX;
				}
				if (y != touchY) {
					oldY += y - touchY;
				}	
				pliers.setPosition(oldX, oldY);
				
				// The preview checks teeth in a fixed order (down 4, down 5, up 4, up 5), and the
				// first visible tooth overlapped wins. Lower teeth get a 180° preview whose y is a
				// third of the tooth height below the tooth, plus 10; a tooth at y 300 and 60 high
				// gives 290. Upper teeth get 0°, with the preview's top at two thirds of the tooth
				// height.
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle()) && badToothDown_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_4.getX() + badToothDown_4.getWidth() / 2.0f - _pliers.getWidth() / 2.0f,
							badToothDown_4.getY() - badToothDown_4.getHeight() * 1.0f / 3.0f + 10);
					_pliers.prepareForPull(badToothDown_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle()) && badToothDown_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_5.getX() + badToothDown_5.getWidth() / 2.0f - _pliers.getWidth() / 2.0f,
							badToothDown_5.getY() - badToothDown_5.getHeight() * 1.0f / 3.0f + 10);
					_pliers.prepareForPull(badToothDown_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle()) && badToothUp_4.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_4.getX() + badToothUp_4.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothUp_4.getY() + badToothUp_4.getHeight() * 2 / 3.0f - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) && badToothUp_5.isVisible()) {
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothUp_5.getY() + badToothUp_5.getHeight() * 2 / 3.0f - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}else {
					_pliers.setVisible(false);
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release follows the preview's order and placement. The real pliers snap onto the
				// tooth and isUsingProp locks all other props. removeTouchFocus and clear() detach
				// plierListener so the finger no longer moves the pliers, and the bad tooth is
				// hidden to expose the gap. isPull lets checkCollision count taps, and
				// isCanInstallNewTeeth arms the later fling of the new tooth.
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle()) && badToothDown_4.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					// 设置角度，并设置好器具在牙齿的位置；
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_4.getX() + badToothDown_4.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothDown_4.getY() - badToothDown_4.getHeight() * 1.0f / 3.0f + 10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_4.setVisible(false);
					// 展示牙豁口
					if(badToothDown_5.isVisible()) {
						// Raises the slot 5 neighbour, bad or healthy depending on which is
						// visible, so it draws over the emptied slot 4.
						badToothDown_5.toFront();
					}else {
						teeth[1][5].toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle()) && badToothDown_5.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					// 设置角度，并设置好器具在牙齿的位置；
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_5.getX() + badToothDown_5.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothDown_5.getY() - badToothDown_5.getHeight() * 1.0f / 3.0f + 10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_5.setVisible(false);
					// 展示牙豁口
					teeth[1][6].toFront();
					if(bloodstain2.isVisible()) {
						bloodstain2.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle()) && badToothUp_4.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					// 设置好器具在牙齿的位置；
					pliers.setPosition(badToothUp_4.getX() + badToothUp_4.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothUp_4.getY() + badToothUp_4.getHeight() * 2 / 3.0f - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_4.setVisible(false);
					// 展示牙豁口
					if(badToothUp_5.isVisible()) {
						badToothUp_5.toFront();
					}else {
						teeth[0][5].toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) && badToothUp_5.isVisible()) {
					_pliers.setVisible(false);
					isUsingProp = true;
					// 设置好器具在牙齿的位置；
					pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2.0f - pliers.getWidth() / 2.0f,
							badToothUp_5.getY() + badToothUp_5.getHeight() * 2 / 3.0f - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_5.setVisible(false);
					// 展示牙豁口
					teeth[0][6].toFront();
					// residue1 sits on upper slot 7, so after slot 6 is raised, residue1 is raised
					// again to stay on top.
					if(residue1.isVisible()) {
						residue1.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else {
					// Dropped away from any bad tooth: stop the guide and send the pliers back.
					guideGroup.stop();
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		
		propsBoard.addActor(pliers);
		
		// 创建注射器
		syringe = new Syringe(assets.pass8atlas);
		// First slot of page two, at the same x as the pliers on page one.
		syringe.setPosition((480 * 1 / (propsNum + 1) - syringe.getWidth() / 2.0f), 0);
		syringe.setResetPosition((480 * 1 / (propsNum + 1) - syringe.getWidth() / 2.0f), 0);
		syringeListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				
				guideGroup.show(guideManager.syringeGuideAnimation);
				
				
				// Raises the second page, because the syringe lives there.
				propsBoard2.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			};
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {				
				float oldX = syringe.getX();
				float oldY = syringe.getY();
				if (x != touchX) {
					oldX += x - touchX;
				}
				if (y != touchY) {
					oldY += y - touchY;
				}	
				syringe.setPosition(oldX, oldY);
				
			};
			
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				guideGroup.stop();
				
				syringe.isTouched = false;
				
				syringe.reset();
				
			};
		};
		syringe.addListener(syringeListener);
		
		propsBoard2.addActor(syringe);
		
		// 创建手术刀
		scalpel = new Scalpel(assets.pass8atlas);
		// Slot 3 of page one, 10 units below the board edge.
		scalpel.setPosition((480 * 3 / (propsNum + 1) - scalpel.getWidth() / 2.0f), -10);
		scalpel.setResetPosition((480 * 3 / (propsNum + 1) - scalpel.getWidth() / 2.0f), -10);
		scalpel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				
				guideGroup.show(guideManager.scalpelGuideAnimation);
				
				
				propsBoard.toFront();
				scalpel.toFront();
				
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			};
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {				
				float oldX = scalpel.getX();
				float oldY = scalpel.getY();
				if (x != touchX) {
					oldX += x - touchX;
				}
				if (y != touchY) {
					oldY += y - touchY;
				}	
				scalpel.setPosition(oldX, oldY);
				
			};
			
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				guideGroup.stop();
				
				// Before the cut, release returns the face to state 0. Once isCut is set, that
				// reset is left to the callback passed to beCut.
				if(!firecrackerWound.isCut) {					
					state = 0;
				}
				
				scalpel.reset();
				
			};
		});
		// 手术刀在鞭炮伤的脓包上向左下划动时累计距离，达到脓包宽度后切开
		scalpel.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// A pan counts only while the scalpel tip is inside the pustule polygon and the
				// move goes left and down. Each step adds |dx| + |dy|, but a step of 45 or more
				// adds the whole threshold at once. The threshold is (|sin| + |cos|) of rotation /
				// 57.18, times the pustule width; at the wound's 45° that is about 1.414 times the
				// width, e.g. 56.6 for a 40-wide pustule.
				if(firecrackerWound.getPustulePolygon().contains(scalpel.getScalpelPoint().x, scalpel.getScalpelPoint().y) &&
						firecrackerWound.pustule.isVisible()) {
					state = 2;
					// fear_value rises only on the first scalpel use of the attempt, guarded by
					// isUseScalpel.
					if(!isUseScalpel) {
						isUseScalpel = true;
						fear_value += 1;
					}
					if(deltaX < 0 && deltaY < 0) {
						// The sound is stopped and replayed on every qualifying pan event, so it
						// restarts while the cut goes on.
						AudioManager.getInstance().stopSound(assets.sound_scalpel);
						AudioManager.getInstance().play(assets.sound_scalpel);
						if(Math.abs(deltaX) + Math.abs(deltaY) >= 45) {
							scalpelPanDisatence += Math.abs(MathUtils.sin(
									firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth() +
									Math.abs(MathUtils.cos(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth();		
						}else {
							scalpelPanDisatence += Math.abs(deltaX) + Math.abs(deltaY);
						}
						if(scalpelPanDisatence >= Math.abs(MathUtils.sin(
								firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth() +
								Math.abs(MathUtils.cos(firecrackerWound.getRotation() / 57.18f)) * firecrackerWound.pustule.getWidth()) {
							// The callback returns the face to state 0 once the wound has handled
							// the cut.
							firecrackerWound.beCut(new Runnable() {						
								@Override
								public void run() {
									state = 0;								
								}
							});
						}
					}
				}
			};
		});
				
		propsBoard.addActor(scalpel);
		
		// 创建针
		needle = new Needle(assets.pass8atlas);
		// Slot 5 of page one.
		needle.setPosition((480 * 5 / (propsNum + 1) - needle.getWidth() / 2.0f), 0);
		needle.setResetPosition((480 * 5 / (propsNum + 1) - needle.getWidth() / 2.0f), 0);
		needle.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				
				touchX = x;
				touchY = y;
				
				
				guideGroup.show(guideManager.needleGuideAnimation);
				
				
				propsBoard.toFront();
				needle.toFront();
				
				if(cueGroup.getX() >= 0) {
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			};
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {				
				float oldX = needle.getX();
				float oldY = needle.getY();
				if (x != touchX) {
					oldX += x - touchX;
				}
				if (y != touchY) {
					oldY += y - touchY;
				}	
				needle.setPosition(oldX, oldY);
				
			};
			
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release always returns the face to state 0, whatever the pan handler set.
				state = 0;
				
				guideGroup.stop();
				
				needle.reset();
				
			};
		});
		// 鞭炮伤的脓包和残渣都处理后才能缝合，否则针无效。同时切换表情。
		needle.addListener(new ActorGestureListener() {
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(firecrackerWound.isVisible() && !firecrackerWound.residue1.isVisible() &&
						!firecrackerWound.residue2.isVisible() && !firecrackerWound.pustule.isVisible()) {
					// The four needle zones are tried in order 1 to 4, and only the first zone
					// containing the needle point receives needlePan with this pan's deltas. A pan
					// outside all four leaves state unchanged.
					if(firecrackerWound.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)) {
						state = 3;
						// The first needle use of the attempt raises fear_value by one, guarded by
						// isUseNeedle.
						if(!isUseNeedle) {
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(1, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle) {
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(2, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle) {
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(3, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x, needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle) {
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(4, deltaX, deltaY);
					}
				}else {
					state = 0;
				}
			};
		});
				
		propsBoard.addActor(needle);
		
		// 添加提示板
		
		cueGroup = new Group();
		// Tapping toggles the board, but only when no slide is running. An x of -50 or less counts
		// as closed, and opening resets cueShowTime so the six-second auto-close starts over.
		cueGroup.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0) {					
					if(cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			// A rightward fling opens a closed board and a leftward one closes an open board;
			// other combinations do nothing.
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(cueGroup.getActions().size == 0) {					
					if(cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen to the left, at x = -width; GameStart slides it to 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		
		cue_checkbox = new Image[6];
		for(int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// i % 2 picks the column (58 apart) and i / 2 the row (45 apart, going down). For
			// example, i = 3 lands at (103, height - 100).
			cue_checkbox[i].setPosition(45 + (i % 2) * 58
					, cue_board.getHeight() - 55 - 45 * (i / 2));
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for(int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + (i % 2) * 58,
					cue_board.getHeight() - 55 - 45 * (i / 2));
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			// Ticks stay hidden until cueBoardUpdate finds their step done.
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image = new Image[6];
		// The picture order fixes what each tick index means: 0 residues (tweezers), 1 bloodstains
		// (tissue), 2 bad teeth (pliers), 3 pustules (syringe), 4 wound pustule (scalpel), 5 wound
		// closed (needle).
		cue_image[0] = new Image(assets.pass8atlas.findRegion("cue_tweezers"));
		cue_image[1] = new Image(assets.pass8atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass8atlas.findRegion("cue_pliers"));
		cue_image[3] = new Image(assets.pass8atlas.findRegion("cue_syringe"));
		cue_image[4] = new Image(assets.pass8atlas.findRegion("cue_scalpel"));
		cue_image[5] = new Image(assets.pass8atlas.findRegion("cue_needle"));
		for(int i = 0; i < cue_image.length; i++) {
			// Pictures sit 35 units left of and 5 units below their checkbox.
			cue_image[i].setPosition(10 + (i % 2) * 58,
					cue_board.getHeight() - 60 - 45 * (i / 2));
			cueGroup.addActor(cue_image[i]);
		}
		
		// 步骤完成时显示的 Great
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		guideGroup = new GuideGroup(assets.publicatlas);
		// Placed in the top-right corner with a 10-unit margin.
		guideGroup.setPosition(480 - 10 - guideGroup.getWidth(), 790 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);

		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas
				.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off screen at x = -90; GameStart slides it to x = 10.
		pauseButton.setPosition(-90, 800
				- pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			// Ignored after gameIsFinish. Otherwise it pauses like the back key, sending message 5
			// unless ads are turned off.
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish) {					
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

		pause_black_cover = new Image(
				assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// 阻止触摸穿透
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// Nine-patch with 20-unit borders; setMiddleHeight(160) stretches its middle to 160 units
		// high.
		NinePatch patch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		patch.setMiddleHeight(160);
		pauseBoard = new Image(patch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally and straddles the panel's top edge, half above it.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2.0f
				- pauseTitle.getWidth() / 2.0f, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2.0f);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas
				.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Leaves the level at once, using the same unload and screen choice as render's
				// isCanSetScreen path, and logs level3_08 once behind a saved flag.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass8atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass8atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}

				if (!Data.getInstance().getFlurryPrefs()
						.getBoolean("level3_08", false)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_08");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs()
							.putBoolean("level3_08", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas
				.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				- continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Sends message 6 and clears gameIsPause, so render acts the world stage again.
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);

		// frame and flashCover start hidden; gameOver's result sequence reveals them.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas
				.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked below the screen at y = -100 and untouchable until gameOver slides it in.
		done.setPosition(240 - done.getWidth() / 2.0f, -100);
		done.addListener(new ClickListener() {
			// Unloads this level's atlases for the active quality tier and leaves to the loading
			// screen or level select, as quit does.
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass8atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass8atlas.atlas");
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
		
		dialogueGroup = new Group();
		// Tapping the dialogue group, or the label itself, skips the typewriter to the last
		// character.
		dialogueGroup.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		ui_stage.addActor(dialogueGroup);
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);
		LabelStyle dialogueLabelStyle = new LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		currentString = "";
		finalString = "Green wanted to smoke, but he took the wrong thing, a firecracker! Poor man.";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		// Placed at the top left, 20 below the box top, and wrapped to the box width with 10-unit
		// margins on each side.
		dialogueLabel.setPosition(10, dialogBox.getHeight() - 20 - dialogueLabel.getTextBounds().height);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				subNumber = finalString.length() - 1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
		nextButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		// The subtitle sound loops while the text types; render stops it once the line is
		// complete.
		AudioManager.getInstance().loop(assets.sound_subtitle);

		super.show();
		
		// level1_08 is logged once behind a saved flag; relevel1_08 is logged on every show.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_08", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_08");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_08", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_08");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Removes all world actors. show rebuilds them, so returning to this screen replays the level
	 * from the dialogue.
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
		// stage stays null if show never ran.
		if(stage != null) {
			stage.dispose();
		}
	}
	
	/**
	 * 对白结束后开始游戏
	 */
	void GameStart() {
		// gameIsStart switches render from typing the dialogue to running checkCollision,
		// cueBoardUpdate and gameOver. Background music waits for the 0.5 s pause-button slide via
		// Actions.after, while the cue board and page one slide in alongside it.
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		// 开始音效，背景音乐延迟播放
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {			
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		
		// Inherited counterpart of the fadeOutClear call made when the level ends.
		fadeInClear();
	}
	
	// 道具板(propsBoard)，滑动或点击按钮在两页之间切换
	void initPropsBoard() {
		// show calls this before creating any prop, because the props are added to these pages.
		// Page one starts 250 below the screen and GameStart raises it to (0, 0); page two waits
		// at (480, 0) beyond the right edge. A flip moves both pages by -500, then +30, then -10,
		// a net 480 with overshoot and bounce, so page one ends at -480 and page two at 0.
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			// Swipe on page one. A fast horizontal fling (|vx| >= 500, |vy| <= 250) to the left
			// only marks isFling, and only with no prop engaged, no slide running and the page
			// near home (x >= -200). The flip itself runs on the touchUp that follows, and only if
			// that touch ends at y 154 or lower, the height of the flip arrows.
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && 
						!isUsingProp && propsBoard.getActions().size == 0) {
					if(velocityX < 0 && propsBoard.getX() >= -200) {
						isFling = true;
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling == true && y <= 154) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				// Cleared on every release, so a fling cannot carry over to a later touch.
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Mirrors page one: a rightward fling while page one is off to the left (x < -200)
				// flips back. The running-slide test also reads propsBoard's actions.
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && 
						!isUsingProp && propsBoard.getActions().size == 0) {
					if(velocityX > 0 && propsBoard.getX() < -200) {
						isFling = true;
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling == true && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30 + 0, 0, 0.2f, Interpolation.pow2),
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
		// Left edge of page two at the board's top; hidden until a flip to page two finishes.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Ignored while a prop is engaged. It hides itself at once and reveals right_board
				// only when the slide sequence ends.
				if(!isUsingProp) {	
					left_board.setVisible(false);
					// 两页道具板右移，回到第一页，并出现对应的按钮
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion tempRegion = new TextureRegion(assets.publicatlas
				.findRegion("button_flip"));
		// Reuses the flip image mirrored horizontally, placed flush with the right edge of page
		// one.
		tempRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(tempRegion);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp) {	
					right_board.setVisible(false);
					// 两页道具板左移，切到第二页，并出现对应的按钮
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30 + 0, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}
	
	
	/**
	 * Guards the tooth-residue pinch so only one starts per grab; it is set back to true once the
	 * tweezers have returned.
	 */
	boolean isPinch = true;
	/**
	 * Runs four independent checks in turn: tooth residues with tweezers, tapping out a grabbed
	 * tooth with pliers, wound residues with tweezers, and pustules with the syringe. Each
	 * engagement sets isUsingProp, takes touch focus from the prop's drag listener and clears its
	 * listeners so the finger no longer drives it. The end of its animation re-adds the listener
	 * and unlocks the props.
	 */
	public void checkCollision() {
		// 镊子(tweezers)对残渣的手术
		if(residue1.getRectangle().contains(tweezers.getTweezersPoint())) {
			// A tweezers tip inside a tooth residue grabs it at once, snapping the tweezers to the
			// residue centre minus 15.5 and 210. The sequence pinches and hides the residue, waits
			// 0.2 s, slides off to (480, 170), then unlocks and re-adds tweezersListener, which
			// clear() had removed.
			if(isPinch && residue1.isVisible()) {
				isUsingProp = true;
				isPinch = false;
				tweezers.setPosition(residue1.getX() + residue1.getWidth() / 2.0f - 15.5f,
						residue1.getY() + residue1.getHeight() / 2.0f - 210);
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				tweezers.addAction(Actions.sequence(
						Actions.run(new Runnable() {	
							@Override
							public void run() {
								tweezers.pinch(residue1, 0, 0);								
								residue1.setVisible(false);
							}
						}),
						Actions.delay(0.2f),
						Actions.moveTo(480, 170, 0.5f),
						Actions.run(new Runnable() {						
							@Override
							public void run() {
								isUsingProp = false;
								guideGroup.stop();
								tweezers.resetPosition();
								tweezers.addListener(tweezersListener);
								isPinch = true;
							}
						})));
				
			}
		}else if(residue2.getRectangle().contains(tweezers.getTweezersPoint())){
			if(isPinch && residue2.isVisible()) {
				isUsingProp = true;
				isPinch = false;
				tweezers.setPosition(residue2.getX() + residue2.getWidth() / 2.0f - 15.5f,
						residue2.getY() + residue2.getHeight() / 2.0f - 210);
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				tweezers.addAction(Actions.sequence(
						Actions.run(new Runnable() {	
							@Override
							public void run() {
								tweezers.pinch(residue2, 0, 0);								
								residue2.setVisible(false);
							}
						}),
						Actions.delay(0.2f),
						Actions.moveTo(480, 170, 0.5f),
						Actions.run(new Runnable() {						
							@Override
							public void run() {
								isUsingProp = false;
								guideGroup.stop();
								tweezers.resetPosition();
								tweezers.addListener(tweezersListener);
								isPinch = true;
							}
						})));
				
			}
		}
		
		
		// 钳子夹住病牙后，点击多次将其拔出，再把新牙滑入原位
		if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			// With isPull set and the pliers on that tooth, every new touch anywhere on screen
			// counts, since justTouched is global. Taps one to five jiggle the pliers by 4 units;
			// the sixth tap (touchTimes > 5) pulls. The first tap of the attempt raises fear_value
			// once.
			if(!isUsePilers) {
				fear_value += 1;
				isUsePilers = true;
			}
			state = 1;
			touchTimes ++;
			if(touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				// clearActions drops any unfinished jiggle. The pliers then jump 70 units (up
				// here, down for upper teeth), wait 0.2 s, come to the front and slide off to
				// (480, 170).
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),
						Actions.delay(0.2f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();							
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								// The replacement tooth appears 50 units above its slot, fades in
								// over 0.5 s and bobs 5 units forever. A downward fling (velocityY
								// < 0) slides it home in 0.5 s, and only when that slide ends is
								// the healed flag set. removeListener(this) and
								// isCanInstallNewTeeth together allow one install per pull.
								teeth[1][4].setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y + 50);
								teeth[1][4].getColor().a = 0;
								teeth[1][4].setVisible(true);
								teeth[1][4].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f), Actions.moveBy(0, 5, 0.5f)))));
								teeth[1][4].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if(velocityY < 0 && isCanInstallNewTeeth) {											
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
											// Props unlock at this fling, not at the pull, so the
											// other props stay locked until the new tooth is flung
											// home.
											isUsingProp = false;
											guideGroup.stop();
										}
									}									
								});
								// Runs once the pliers are off screen: state returns to the idle
								// face and plierListener goes back on for the next tooth.
								state = 0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})));
				// isPull is cleared right away so taps during the pull animation are ignored, and
				// touchTimes restarts at 0 for the next tooth.
				isPull = false;
				touchTimes = 0;
			}else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f), Actions.moveBy(0, -4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())
				&& isPull && Gdx.input.justTouched()){
			if(!isUsePilers) {
				fear_value += 1;
				isUsePilers = true;
			}
			state = 1;
			touchTimes ++;
			if(touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),
						Actions.delay(0.2f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();							
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								teeth[1][5].setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y + 50);
								teeth[1][5].getColor().a = 0;
								teeth[1][5].setVisible(true);
								teeth[1][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f), Actions.moveBy(0, 5, 0.5f)))));
								teeth[1][5].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if(velocityY < 0 && isCanInstallNewTeeth) {											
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
			}else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f), Actions.moveBy(0, -4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())
				&& isPull && Gdx.input.justTouched()) {
			if(!isUsePilers) {
				fear_value += 1;
				isUsePilers = true;
			}
			state = 1;
			touchTimes ++;
			if(touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
						Actions.delay(0.2f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();							
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								// Upper teeth mirror the lower case: the new tooth waits 50 below
								// its slot and needs an upward fling (velocityY > 0).
								teeth[0][4].setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y - 50);
								teeth[0][4].getColor().a = 0;
								teeth[0][4].setVisible(true);
								teeth[0][4].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
								teeth[0][4].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if(velocityY > 0 && isCanInstallNewTeeth) {											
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
			}else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())
				&& isPull && Gdx.input.justTouched()){
			if(!isUsePilers) {
				fear_value += 1;
				isUsePilers = true;
			}
			state = 1;
			touchTimes ++;
			if(touchTimes > 5) {
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
						Actions.delay(0.2f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();							
							}
						}), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {						
							@Override
							public void run() {
								teeth[0][5].setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y - 50);
								teeth[0][5].getColor().a = 0;
								teeth[0][5].setVisible(true);
								teeth[0][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
								teeth[0][5].addListener(new ActorGestureListener() {
									@Override
									public void fling(InputEvent event,
											float velocityX, float velocityY,
											int button) {
										if(velocityY > 0 && isCanInstallNewTeeth) {											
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
			}else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
			}
		}
		
		
		// 镊子夹出鞭炮伤中的残渣
		if(tweezers.isTouched && firecrackerWound.getresidue1Polygon().contains(tweezers.getTweezersPoint().x, tweezers.getTweezersPoint().y)) {
			// Wound residues need isTouched, so only held tweezers grab them, and isClamp, so only
			// one is grabbed at a time. The snap uses the same -10/+20 shift that is passed to
			// pinch. wound_cover is shown over the wound while the residue is held.
			if(isClamp && firecrackerWound.residue1.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				tweezers.setPosition(firecrackerWound.residue1.getX() + firecrackerWound.residue1.getWidth() / 2.0f - 15.5f - 10,
						firecrackerWound.residue1.getY() + firecrackerWound.residue1.getHeight() / 2.0f - 210 + 20);
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				tweezers.pinch(firecrackerWound.residue1, -10, 20);
				firecrackerWound.residue1.setVisible(false);
				if(!wound_cover.isVisible()) {					
					wound_cover.setVisible(true);
				}
				wound_cover.toFront();
				isCanPull = true;
				// Pulling out: a fling right and down (velocityX > 150, velocityY < -150) moves
				// the tweezers 25.5 units along that diagonal, hides the cover and slides off.
				// clearListeners then removes this fling listener before tweezersListener is added
				// back. isCanPull drops to false at once, so only one fling is accepted.
				tweezers.addListener(new ActorGestureListener() {
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull) {							
							if(velocityX > 150 && velocityY < -150) {
								tweezers.addAction(Actions.sequence(Actions.moveBy(25.5f, -25.5f, 0.5f, Interpolation.pow4In),
										Actions.delay(0.5f), Actions.run(new Runnable() {											
											@Override
											public void run() {
												tweezers.toFront();
												wound_cover.setVisible(false);
											}
										}),
										Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {											
											@Override
											public void run() {
												isUsingProp = false;
												guideGroup.stop();
												tweezers.clearListeners();
												tweezers.resetPosition();
												tweezers.addListener(tweezersListener);
												isClamp = true;
											}
										})));
								isCanPull = false;
							}
						}
					}
				});
			}
		}else if(tweezers.isTouched && firecrackerWound.getresidue2Polygon().contains(tweezers.getTweezersPoint().x, tweezers.getTweezersPoint().y)){
			if(isClamp && firecrackerWound.residue2.isVisible()) {
				isUsingProp = true;
				isClamp = false;
				tweezers.setPosition(firecrackerWound.residue2.getX() + firecrackerWound.residue2.getWidth() / 2.0f - 15.5f - 20,
						firecrackerWound.residue2.getY() + firecrackerWound.residue2.getHeight() / 2.0f - 210 + 40);
				stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
				tweezers.clear();
				// residue2 uses a -20/+40 shift for both the snap and the pinch.
				tweezers.pinch(firecrackerWound.residue2, -20, 40);
				firecrackerWound.residue2.setVisible(false);
				if(!wound_cover.isVisible()) {					
					wound_cover.setVisible(true);
				}
				wound_cover.toFront();
				isCanPull = true;
				tweezers.addListener(new ActorGestureListener() {
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull) {							
							if(velocityX > 150 && velocityY < -150) {
								tweezers.addAction(Actions.sequence(Actions.moveBy(25.5f, -25.5f, 0.5f, Interpolation.pow4In),
										Actions.delay(0.5f), Actions.run(new Runnable() {											
											@Override
											public void run() {
												tweezers.toFront();
												wound_cover.setVisible(false);
											}
										}),
										Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {											
											@Override
											public void run() {
												isUsingProp = false;
												guideGroup.stop();
												tweezers.clearListeners();
												tweezers.resetPosition();
												tweezers.addListener(tweezersListener);
												isClamp = true;
											}
										})));
								isCanPull = false;
							}
						}
					}
				});
			}
		}
		
		
		// 注射器的吸脓
		if(syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			// A held syringe whose tip is inside a pustule, with isIn true, snaps to the pustule
			// centre minus 32 and 217 (3 more for pustule1, 1 more for pustule2) and plays the
			// syringe sound. The drag listener is then removed and a fling listener waits for the
			// draw.
			if(isIn && pustule1.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule1.getX() + pustule1.getWidth() / 2.0f - 32 - 3,
						pustule1.getY() + pustule1.getHeight() / 2.0f - 217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						// A downward fling draws the pus: the pustule shrinks to nothing over 1 s
						// and hides. The syringe waits 1.2 s, so the shrink finishes first, then
						// leaves to (480, 170) and restores its listener and isIn. isInhale is
						// cleared so only one fling counts.
						if(isInhale && velocityY < 0) {							
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1.0f), Actions.run(new Runnable() {																
								@Override
								public void run() {
									pustule1.setVisible(false);						
								}
							})));
							syringe.addAction(Actions.sequence(Actions.delay(1.2f),
									Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {										
										@Override
										public void run() {
											isUsingProp = false;
											guideGroup.stop();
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
		}else if(syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint())) {
			if(isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth() / 2.0f - 32 - 1,
						pustule2.getY() + pustule2.getHeight() / 2.0f - 217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				syringe.addListener(new ActorGestureListener() {
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isInhale && velocityY < 0) {							
							syringe.inhale();
							pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1.0f), Actions.run(new Runnable() {																
								@Override
								public void run() {
									pustule2.setVisible(false);						
								}
							})));
							syringe.addAction(Actions.sequence(Actions.delay(1.2f),
									Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {										
										@Override
										public void run() {
											isUsingProp = false;
											guideGroup.stop();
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
		
	}
	
	/**
	 * Called every unpaused frame, also during the dialogue. In state 0, a fear_value below 2 (no
	 * pliers, scalpel or needle used yet) shows the first idle face, otherwise the second; states
	 * 1 to 3 show the pliers, scalpel and needle faces. fear_value rises only on the first use of
	 * each of those three tools, so it runs from 1 to 4.
	 */
	public void chooseExpression() {
		switch (state) {
			case 0:
				if (fear_value < 2.0f) {
					expressionAct.setExpression(expressionManager.pass8state0_0, 84, 444);
					break;
				}
				expressionAct.setExpression(expressionManager.pass8state0_1, 84, 444);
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
	 * 更新提示板：展开一段时间后自动收起，步骤完成时打勾
	 */
	void cueBoardUpdate(float delta) {
		// 提示板展开时开始计时
		if(cueGroup.getX() >= 0) {
			// cueShowTime is also zeroed whenever the board is opened by tap or fling, so every
			// opening gets the full six seconds.
			cueShowTime += delta;
			// 自动收起
			if(cueShowTime >= 6.0f && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));				
			}
		}
		// 判断 cue
		boolean state1 = residue1.isVisible() || residue2.isVisible() || firecrackerWound.residue1.isVisible() || firecrackerWound.residue2.isVisible() || firecrackerWound.pustule.isVisible();
		// Each tick is set once, since the !isVisible check stops repeats, and adds a wobble of
		// +5, -10, +5 degrees over 0.4 s (net 0) plus the Great banner. Tick 0 waits for every
		// residue and the wound pustule to be gone, and for isClamp to be true again, that is, for
		// the tweezers to be back from a wound-residue pull.
		if(!state1 && isClamp && !cue_tick[0].isVisible()) {					
			cue_tick[0].setVisible(true);
			// 旋转一下就很有仪式感～
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Several ticks can appear in the same frame, each adding its own wobble and Great call.
		if(!bloodstain1.isVisible() && !bloodstain2.isVisible() && !cue_tick[1].isVisible()) {
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed 
				&& !cue_tick[2].isVisible()) {
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!pustule1.isVisible() && !pustule2.isVisible() && !cue_tick[3].isVisible()) {
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!firecrackerWound.pustule.isVisible() && !cue_tick[4].isVisible()) {
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!firecrackerWound.isVisible() && !cue_tick[5].isVisible()) {
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// 全部步骤完成后禁用 clear
		boolean state2 = cue_tick[0].isVisible() && cue_tick[1].isVisible()
				&& cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible();
		// The touchable check keeps clearDisable from being called again once the clear group is
		// disabled.
		if(state2 && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
	}
	
	/**
	 * 在指定位置显示闪光特效，延迟后执行消除动作
	 * @param position
	 * @param R
	 */
	void RemoveFlash(Vector2 position, Runnable R) {
		// The flash actor comes from flashPool and is added to ui_stage. After 0.2 s, R runs, and
		// only then is the actor freed, so each removal lands just after its flash appears.
		float delay = 0.2f;
		final FlashEffectManager effect_manager = flashPool.obtain();
		ui_stage.addActor(effect_manager);
		effect_manager.showFlash(position);
		effect_manager.addAction(Actions.sequence(
				Actions.delay(delay),
				Actions.run(R),
				Actions.run(new Runnable() {						
					@Override
					public void run() {
						flashPool.free(effect_manager);
					}
				})));
	}
	/**
	 * 在指定位置显示闪光特效，延迟后执行消除动作
	 * @param X
	 * @param Y
	 * @param R
	 */
	void RemoveFlash(float X, float Y, Runnable R) {
		// Same sequence as the Vector2 overload; removeDisease uses this one with actor centres.
		float delay = 0.2f;
		final FlashEffectManager effect_manager = flashPool.obtain();
		ui_stage.addActor(effect_manager);
		effect_manager.showFlash(X, Y);
		effect_manager.addAction(Actions.sequence(
				Actions.delay(delay),
				Actions.run(R),
				Actions.run(new Runnable() {						
					@Override
					public void run() {
						flashPool.free(effect_manager);
					}
				})));
	}

	/**
	 * 全部的步骤均已完成时结算本关
	 */
	void gameOver() {
		// Requires all eleven defect conditions to hold. gameIsFinish is set at once, so the block
		// runs a single time. The immediate steps save pass8, cancel touch focus, stop the guide
		// and set isUsingProp so no prop can be grabbed; everything visible is queued on the world
		// stage after a 1 s delay.
		if(!residue1.isVisible() && !residue2.isVisible() && !firecrackerWound.isVisible()
				&& badToothDown_4IsHealed && badToothDown_5IsHealed && badToothUp_4IsHealed && badToothUp_5IsHealed
				&& !pustule1.isVisible() && !pustule2.isVisible() && !bloodstain1.isVisible() && !bloodstain2.isVisible()
				&& !gameIsFinish) {
			gameIsFinish = true;
			// 游戏结束
			stage.addAction(Actions.sequence(
					Actions.delay(1.0f),
					Actions.run(new Runnable() {						
						@Override
						public void run() {
							// The result sequence hangs off the props board's 0.5 s drop. Its
							// later steps are actions on flashCover and done, which live on
							// ui_stage, so they keep running after gameIsPause freezes the world
							// stage.
							propsBoard.addAction(Actions.sequence(
									Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
									Actions.run(new Runnable() {										
										@Override
										public void run() {
											AudioManager.getInstance().stopMusic();
											AudioManager.getInstance().play(assets.sound_pass_settlement);
											photoSpine.takePhoto();
											// 白屏闪光
											flashCover.addAction(Actions.sequence(Actions.visible(true),
													Actions.fadeIn(0.3f, Interpolation.pow3In),
													Actions.run(new Runnable() {														
														@Override
														public void run() {
															frame.setVisible(true);
															gameIsPause = true;
															flashSpine.showFlash();
														}
													}),
													Actions.fadeOut(0.5f),
													Actions.visible(false),
													Actions.delay(0.5f),
													Actions.run(new Runnable() {														
														@Override
														public void run() {
															// The done button's resting y scales with screen
															// density and height: 20 + 64 * density * 800 /
															// height. For example, density 2 on a
															// 1600-pixel-high screen gives 84.
															done.addAction(Actions.moveTo(240 - done.getWidth() / 2.0f, 20 + 64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
															done.addAction(Actions.after(Actions.run(new Runnable() {																
																@Override
																public void run() {
																	// Touch is enabled only after the slide ends. Unless
																	// ads are turned off, message 5 is sent, plus
																	// message 9 when getInterrupt() is at least 2.
																	done.setTouchable(Touchable.enabled);
																	// 插播广告
																	if(!Data.getInstance().isAdFree()) {
																		Platform.getHandler(MainActivity.getInstance())
																			.sendEmptyMessage(5);
																		if(Data.getInstance().getInterrupt() >= 2)
																		{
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
							// The other HUD pieces leave in parallel with the props board, over
							// the same 0.5 s.
							propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
							pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
							cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
							fadeOutClear();
						}
					})));
			// 记录本关已通过
			Data.getInstance().getPrefs().putBoolean("pass8", true);
			Data.getInstance().getPrefs().flush();
			// 取消触摸焦点
			stage.cancelTouchFocus();
			// 停掉引导小箭头
			guideGroup.stop();
			// 阻止获取输入
			isUsingProp = true;
			// level2_08 is logged once behind a saved flag; relevel2_08 is logged on every finish.
			if (!Data.getInstance().getFlurryPrefs()
					.getBoolean("level2_08", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_08");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level2_08", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_08");
			FlurryAgent.logEvent("relevel", map);
		}
	}
	
	Image pauseBoard;
	Image pause_black_cover;
	/**
	 * pauseTitle 为标题
	 */
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	/**
	 * Both live on ui_stage and are driven only by gameOver's result sequence.
	 */
	PhotoSpine photoSpine;
	FlashSpine flashSpine;
	/**
	 * 结算时的白屏闪光
	 */
	Image flashCover;
	/**
	 * 闪光特效的对象池
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Result button; untouchable until its slide-in ends.
	 */
	NewButton done;
	Image frame;

	ExpressionManager expressionManager;

	/**
	 * Kept as fields so checkCollision can re-add them after clear() or clearListeners() has
	 * stripped the prop.
	 */
	InputListener tweezersListener, syringeListener;
	
	NewButton pauseButton;
	Group pauseGroup;
	
	/**
	 * Shows the hint animation for a grabbed prop; each release or finished prop action calls
	 * stop().
	 */
	GuideGroup guideGroup;
	GuideManager guideManager;
	
	/**
	 * gameIsStart flips once, in GameStart. gameIsPause is set by the pause controls and by the
	 * result sequence. gameIsFinish makes gameOver run once and disables the pause button.
	 */
	boolean gameIsStart, gameIsPause, gameIsFinish;
	
	/**
	 * 牙齿上的残渣
	 */
	CollisionImage residue1, residue2;
	
	/**
	 * 提示板展开的时间
	 */
	float cueShowTime;
	
	/**
	 * 纸巾在血渍上擦拭的累计距离
	 */
	float panDistance1 = 0, panDistance2 = 0;
	
	/**
	 * False while a wiped stain fades, blocking all wiping until that fade's callback sets it
	 * back.
	 */
	boolean bloodstainIsCleaning = true;
	
	/**
	 * Each turns true on the first use of its tool and adds 1 to fear_value that one time.
	 */
	boolean isUsePilers = false, isUseScalpel = false, isUseNeedle = false;
	
	/**
	 * Total qualifying scalpel travel. It is reset only by init, so it carries over between
	 * scalpel grabs within one attempt.
	 */
	float scalpelPanDisatence = 0;
	
	/**
	 * 钳子是否已夹住病牙，可以开始拔
	 */
	boolean isPull = false;
	
	/**
	 * 记录点击牙钳的拔牙动画次数，以控制效果
	 */
	int touchTimes = 0;
	
	/**
	 * 是否可以安装新牙齿
	 */
	boolean isCanInstallNewTeeth = false;
	/**
	 * 注射器是否可以刺入脓包，以及是否可以吸脓
	 */
	boolean isIn = true, isInhale = false;
	
	/**
	 * isClamp blocks a second wound-residue grab until the tweezers return from the first;
	 * isCanPull allows exactly one pull fling per grab.
	 */
	boolean isClamp = true, isCanPull = false;
}
