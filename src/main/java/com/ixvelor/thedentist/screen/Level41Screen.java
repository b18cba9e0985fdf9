/*
 * Runs one dental treatment level. show() builds the patient, the teeth, the odor clouds, the
 * pustules, the oil stains, the grooves and two sliding prop boards on a game stage, plus pause,
 * flash and done widgets on a UI stage, and then calls GameStart to slide the HUD in. Each frame
 * that the game is not paused, render picks the patient's expression from state and fear_value,
 * runs the prop-versus-target checks, updates the cue-board ticks and tests the win condition
 * before both stages act and draw. Prop listeners and the collision code share touchX/touchY,
 * isUsingProp, state and fear_value. Once every target is cleared, gameOver saves the pass flag
 * and plays the settlement sequence, and the done button, quit button or back key then unloads the
 * level atlases and switches screens.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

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
import com.ixvelor.thedentist.props.BigSyringe;
import com.ixvelor.thedentist.props.DiamondPliers;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.LaserKnife;
import com.ixvelor.thedentist.props.SprayGun;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Groove;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level41Screen extends BaseScreen{
	//老哥的表情
	ExpressionManager expressionManager;    
	
	//表情状态，0时按fear_value选择表情
	int state = 0;
	
	/**
	 * Starts at 1 and rises by 2 only the first time the pliers place a diamond and the first time
	 * the spray gun hits a tooth, so it is 1, 3 or 5. chooseExpression reads it only while state
	 * is 0.
	 */
	float fear_value = 1;
	
	/**
	 * Rebuilt on every show(); hide() clears its actors and dispose() disposes it.
	 */
	GameStage stage;
	Image background;
	Image oilstain1;
	Image oilstain2;
	Image oilstain3;
	Image thepoor;	
	Image glasses;
	/**
	 * Drain targets for the syringe; each one is hidden once its shrink action ends.
	 */
	CollisionImage pustule1;
	CollisionImage pustule2;
	/**
	 * Indexed [row][column], with row 0 built from the unflipped regions and row 1 from vertically
	 * flipped ones; columns 4 to 7 mirror columns 3 to 0 horizontally.
	 */
	CollisionImage[][] teeth;
	/**
	 * Each cover is an opaque copy of the plain tooth at the same spot, added after it so it draws
	 * on top. Alpha 1 means the tooth has not been sprayed yet, and the spray gun fades it to 0 to
	 * reveal the gold drawable beneath.
	 */
	Image[][] coverTeeth;  //牙齿修复时的遮罩
	ExpressionAct expressionAct;
	/**
	 * Gold tooth drawables flipped the same way as the matching teeth entry; they are swapped in
	 * with setDrawable once a tooth is gilded.
	 */
	TextureRegionDrawable[][] drawable;
	
	/**
	 * One groove sits on each of the two middle teeth of both rows. Its groove_cover alpha must
	 * reach 0 through drilling before the pliers may set its diamond to alpha 1.
	 */
	Groove groove1;
	Groove groove2;
	Groove groove3;
	Groove groove4;
	/**
	 * Odor clouds that the vacuum cleaner sucks up; each one is hidden when its suck animation
	 * ends.
	 */
	Odor odor1;
	Odor odor2;
	Odor odor3;
	
	/**
	 * Only hands the shared game, batch and assets to the base screen; every actor is built later
	 * in show().
	 */
	public Level41Screen(TheDentist theDentist, SpriteBatch spriteBatch, Assets assets) {
		super(theDentist, spriteBatch, assets);
	}
	
	//洗漱包内的道具
	int propsNum = 5;
	/**
	 * Prop slots are spaced at k*480/(propsNum+1) in integer pixels: 80, 160, 240, 320 and 400 for
	 * k = 1 to 5. The vacuum, tweezers, syringe, laser knife and tissue box take these slots on
	 * the first page, and the drill, pliers and spray gun take slots 160, 240 and 320 on the
	 * second.
	 */
	VacuumCleaner vacuumCleaner;
	TissueBox tissueBox;
	BigSyringe syringe;
	DianZuan dianZuan;
	DiamondPliers diamondPliers;
	SprayGun sprayGun;
	
	//镊子
	Tweezers tweezers;
	
	//激光小刀
	LaserKnife laserKnife;
	
	//位置和状态
	float touchX, touchY;
	
	//提示板
	Group cueGroup;
	/**
	 * The cue board holds six slots, each with a checkbox, a tick, a question mark and a task
	 * image. Slot 0 is odors, 1 is stains, 2 is pustules, 3 is drilling, 4 is diamonds and 5 is
	 * gold teeth; cueBoardUpdate ticks a slot when its task is complete.
	 */
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;
	/**
	 * Seconds the cue board has stayed fully shown; cueBoardUpdate hides the board once this
	 * reaches 6.
	 */
	float cueShowTime;
	ShowGreat great;
	
	//道具板
	Group propsBoard;
	/**
	 * The second page of props starts one page width to the right; both pages always move by the
	 * same amount, so they stay 480 apart.
	 */
	Group propsBoard2;
	Image board;
	Image board2;
	NewButton left_board;
	NewButton right_board;
	/**
	 * Kept in a field because checkCollision strips every listener from the syringe during a drain
	 * and has to add this one back afterwards.
	 */
	InputListener syringeListener;
	InputListener tweezersListener;
	
	//暂停和结算
	NewButton pauseButton;
	/**
	 * Half-transparent full-screen cover shown behind the pause menu.
	 */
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
	/**
	 * Recycles flash effects for removeDisease; each effect is returned to the pool after its
	 * runnable has run.
	 */
	Pool<FlashEffectManager> flashPool;
	
	/**
	 * gameIsStart gates the per-frame checks, gameIsPause freezes the game stage, and gameIsFinish
	 * makes the win sequence run once and blocks pausing after a win.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	
	//牙齿金色
	boolean[][] teethisGolden;
	//坏牙
	boolean badToothUp_4IsHealed;
	boolean badToothUp_5IsHealed;
	boolean badToothDown_2IsHealed;
	//擦黄渍
	Rectangle oilstain1Rectangle;
	Rectangle oilstain2Rectangle;
	Rectangle oilstain3Rectangle;
	/**
	 * Horizontal wipe distance built up on each stain; a stain fades out once its total passes
	 * three times its width.
	 */
	float panDistance1 = 0;
	float panDistance2 = 0;
	float panDistance3 = 0;
	/**
	 * One flag shared by all three stains: while any stain is fading it is false, so no stain
	 * builds up wipe distance until the fade finishes.
	 */
	boolean oilstainIsCleaning = true;
	//真空吸尘器
	boolean isSunking = false;
	//大针筒
	boolean isIn = true;
	/**
	 * isIn is true while the syringe is free to start a drain; checkCollision clears it for the
	 * drain and sets it again once the syringe is back on the board.
	 */
	boolean isInhale = false;
	//钻石钳
	boolean isUseDiamondPilers = false;
	
	/**
	 * Resets every per-play flag and counter so that a replay starts fresh; show() calls it before
	 * building actors. It also makes a new ExpressionManager and a new flash pool on each call.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass29atlas, 5);
		
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
		fear_value = 1;
		
		// While true, every prop's touchDown returns false, so no prop can be picked up during a
		// drain or after a win.
		isUsingProp = false;
		
		//牙齿金色
		teethisGolden = new boolean[2][8];
		for(int i = 0; i < 2; ++i)
			for(int j = 0; j < 8; ++j)
				teethisGolden[i][j] = false;
		//坏牙
		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_2IsHealed = false;
		//擦黄渍
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		oilstainIsCleaning = true;
		//真空吸尘器
		isSunking = false;
		//大针筒
		isIn = true;
		isInhale = false;
		//钻石钳
		isUseDiamondPilers = false;	
		//除毒喷枪
		isUseSprayGun = false;
		
		cueShowTime = 0;
		
		// The pool makes a new FlashEffectManager only when it has no free one to hand out.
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
		
		// While paused, the update steps and stage.act are skipped so game animations freeze. Both
		// stages still draw, and ui_stage still acts, so the pause menu and the settlement
		// animation keep running.
		if(!gameIsPause){
			//update

			//检测表情
			chooseExpression();
			if(gameIsStart){   //游戏开始后才处理碰撞、提示板和过关检测
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// Acting after the checks lets actions queued this frame, such as a suck or shrink,
			// start on the same frame.
			stage.act();
		}
				
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// Set by the back key in the pause menu. A low-profile device unloads the _low atlases and
		// goes through the loading screen with state 51; any other device unloads the full atlases
		// and returns to selectLevel2Screen.
		if (isCanSetScreen) {
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass29atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass29atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");	
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}
		// The base render runs last, after the screen may already have been switched.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
		
	}

	/**
	 * Loads the full-size atlases on the calling thread if they are missing, builds the whole
	 * scene, wires the input and then starts the game. Every actor is created anew on each call,
	 * because hide() clears the stage.
	 */
	@Override
	public void show() {
		if(!mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass29atlas.atlas")) {
				assets.manager.load("data/pass29atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass29atlas = assets.manager.get("data/pass29atlas.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas.atlas")) {
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas",TextureAtlas.class);
			}
		}
		
		// Runs before any actor exists, so flags that listeners read start at known values, and
		// before GameStart sets gameIsStart to true.
		init();
		
		stage = new GameStage(480, 800, false, batch);
		// The back key is handled in priority order: the full-screen overlay first, then the
		// prompt, then the store. Only then, while the game is running and not finished, it quits
		// if the pause menu is open and opens the pause menu if not.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event, int keyCode) {
				if(keyCode == Keys.BACK){
					if(Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0,0,0.2f),moveTo(240,400,0.2f)),visible(false)));
						black_cover.addAction(sequence(alpha(0,0.2f),visible(false)));
					}else {
					    if(gameIsStart && !gameIsFinish) {
					    	if(pauseGroup.isVisible()) {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								isCanSetScreen = true;
								// The level3_41 flag is written to the Flurry prefs and flushed,
								// so this event is logged only the first time a player quits this
								// level.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_41",false)){
									Map<String, String> map=new HashMap<String, String>();
									map.put("level3", "level3_41");		
									FlurryAgent.logEvent("level", map);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_41",true);
									Data.getInstance().getFlurryPrefs().flush();
								}
					    	}else {
					    		AudioManager.getInstance().play(assets.sound_button_short);
								if(!Data.getInstance().isAdFree()) {
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
					    	}
					    }
					}
				}
				return super.keyDown(event, keyCode);
			}
		});

		ui_stage = new Stage(480, 800, false, batch);
		// Both stages receive input through the multiplexer, so HUD buttons and game-stage props
		// work together.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);

		teethisGolden = new boolean[2][8];
		for(int i = 0; i < 2; ++i)
			for(int j = 0; j < 8; ++j)		
				teethisGolden[i][j] = false;
		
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
		
		pustule1 = new CollisionImage(assets.pass29atlas.findRegion("new_pustule_middle"));
		pustule1.setPosition(312, 365);
		// Shifting the origin 3 px left and down from center makes the scale-to-zero in
		// checkCollision shrink the pustule toward the point where the syringe tip is snapped.
		pustule1.setOrigin(pustule1.getWidth()/2 - 3,pustule1.getHeight()/2 - 3);
		stage.addActor(pustule1);
		
		pustule2 = new CollisionImage(assets.pass29atlas.findRegion("new_pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth()/2 - 1, pustule2.getHeight()/2 - 1);
		stage.addActor(pustule2);

		odor1 = new Odor(assets.pass29atlas,1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// Each move loop sums to zero: -10 + 30 - 20 = 0 in x and -20 + 5 + 15 = 0 in y. The cloud
		// therefore drifts in place forever without wandering off; the same holds for the odor2
		// and odor3 loops below.
		odor1.addAction(forever(sequence(moveBy(-10,-20,2),moveBy(30,5,2),moveBy(-20,15,2))));
		// The scale pulses between 0.8 and 0.9 over one second each way. The vacuum's clearActions
		// later stops this loop along with the drift.
		odor1.addAction(forever(sequence(scaleTo(0.8f,0.8f,1),scaleTo(0.9f,0.9f,1))));
		stage.addActor(odor1);
		
		odor2 = new Odor(assets.pass29atlas,2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(forever(sequence(moveBy(10,5,1),moveBy(5,-10,1),moveBy(-15,5,1))));
		odor2.addAction(forever(sequence(scaleTo(0.6f,0.6f,1.2f),scaleTo(0.5f,0.5f,1.2f))));
		stage.addActor(odor2);
		
		odor3 = new Odor(assets.pass29atlas,3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(forever(sequence(moveBy(-20,10,1.5f),moveBy(20,-10,1.5f))));
		odor3.addAction(forever(sequence(scaleTo(0.6f,0.6f,2),scaleTo(0.7f,0.7f,2))));
		stage.addActor(odor3);
		
		//上下两排各8颗牙，由4张图左右、上下翻转得到
		teeth = new CollisionImage[2][8];
		coverTeeth = new Image[2][8];
		drawable = new TextureRegionDrawable[2][8];
		// Each pass builds four teeth from region i: row 0 column i as drawn, row 0 column 7-i
		// flipped horizontally, row 1 column i flipped vertically, and row 1 column 7-i flipped
		// both ways. For example, i = 0 fills columns 0 and 7 of both rows.
		for(int i = 0; i < 4; ++i){
			teeth[0][i] = new CollisionImage(assets.pass29atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			coverTeeth[0][i] = new CollisionImage(assets.pass29atlas.findRegion("toothup", i));
			coverTeeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(coverTeeth[0][i]);	
			
			// A fresh TextureRegion is made for each flip so that flipping does not change the
			// atlas region that the unflipped tooth in row 0 uses.
			TextureRegion r = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			r.flip(true, false);
			teeth[0][7-i] = new CollisionImage(r);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);

			coverTeeth[0][7-i] = new Image(r);
			coverTeeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(coverTeeth[0][7-i]);	   
			
			r = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			r.flip(false, true);
			teeth[1][i] = new CollisionImage(r);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			coverTeeth[1][i] = new Image(r);
			coverTeeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(coverTeeth[1][i]);	
			
			r = new TextureRegion(assets.pass29atlas.findRegion("toothup", i));
			r.flip(true, true);
			teeth[1][7-i] = new CollisionImage(r);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);

			coverTeeth[1][7-i] = new Image(r);
			coverTeeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(coverTeeth[1][7-i]);	
			
			//切换牙齿
			drawable[0][i] = new TextureRegionDrawable(assets.pass29atlas.findRegion("goldentoothup", i));
			r = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			r.flip(true, false);
			drawable[0][7-i] = new TextureRegionDrawable(r);
			r = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			r.flip(false, true);
			drawable[1][i] = new TextureRegionDrawable(r);
			r = new TextureRegion(assets.pass29atlas.findRegion("goldentoothup", i));
			r.flip(true, true);
			drawable[1][7-i] = new TextureRegionDrawable(r);
		}
		
		// Each groove is offset from its tooth's corner: +23 or +22 in x for column 3 or 4, and
		// +30 in y for the upper row or +26 for the lower one.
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

		oilstain1 = new Image(assets.pass29atlas.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 249);
		stage.addActor(oilstain1);
		// Stain rectangles are taken once, at fixed positions, as the tissue's hit areas. Stain 2
		// is cut to a 50 px band starting 18 px up, and stain 3 to a 28 px band starting 40 px up.
		oilstain1Rectangle = new Rectangle(oilstain1.getX(),oilstain1.getY(),oilstain1.getWidth(),oilstain1.getHeight());
		
		oilstain2 = new Image(assets.pass29atlas.findRegion("oilstain", 1));
		oilstain2.setPosition(285, 194);
		stage.addActor(oilstain2);
		oilstain2Rectangle = new Rectangle(oilstain2.getX(),oilstain2.getY()+18,oilstain2.getWidth(),50);
				
		oilstain3 = new Image(assets.pass29atlas.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 174);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(),oilstain3.getY()+40,oilstain3.getWidth(),28);
		
		//洗漱包道具
		initPropsBoard();
		
		// Created after initPropsBoard because it is added to propsBoard2. Its x is 960/6 - half
		// width - 20, which is 160 - w/2 - 20.
		dianZuan = new DianZuan(assets.pass29atlas, assets);
		dianZuan.setPosition(960/(propsNum+1) - dianZuan.staticDianZuan.getRegionWidth()/2 - 20, -10);
		dianZuan.setResetPosition(960/(propsNum+1) - dianZuan.staticDianZuan.getRegionWidth()/2 - 20, -10);
		dianZuan.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
					return false;

				// The grab point is kept in the prop's local coordinates. Each drag shifts the
				// prop by (x - touchX, y - touchY), so grabbing at (10,20) and dragging to local
				// (15,18) moves it by (5,-2), and the finger is back at local (10,20).
				touchX = x;
				touchY = y;
				
				// Raising the board and then the prop makes the dragged prop draw above the
				// patient and above the other page.
				propsBoard2.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				// After 0.8 s of holding the drill, every groove is marked; the 0.5 s action below
				// switches the patient's expression sooner.
				dianZuan.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
					@Override
					public void run() {
						groove1.mark();
						groove2.mark();
						groove3.mark();
						groove4.mark();						
					}
				})));
				
				//玩具动，老卵则需要作出动作回应
				dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));

				// If the cue board is shown (x at 0 or more), picking up a prop slides it back out
				// to -131; every prop listener below does the same.
				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = dianZuan.getX();
				float posY = dianZuan.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				dianZuan.setPosition(posX, posY);
			}
			
			// Releasing the drill sets the expression back to the fear-based one and returns the
			// drill to its reset position.
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard2.addActor(dianZuan);
	
		diamondPliers = new DiamondPliers(assets.pass29atlas);
		// Takes the 240 slot on the second page.
		diamondPliers.setPosition(1440/(propsNum+1) - diamondPliers.getWidth()/2, 0);
		diamondPliers.setResetPosition(1440/(propsNum+1) - diamondPliers.getWidth()/2, 0);
		diamondPliers.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
					return false;

				touchX = x;
				touchY = y;
				
				propsBoard2.toFront();
				diamondPliers.toFront();
				diamondPliers.isMoving();
				
				// After 0.5 s of holding the pliers, state becomes 3.
				diamondPliers.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 3;
					}
				})));

				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = diamondPliers.getX();
				float posY = diamondPliers.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				diamondPliers.setPosition(posX, posY);
				
				// Drag preview: the first groove, in order 1 to 4, whose cover is gone, whose
				// diamond is not placed and whose rectangle holds the pliers point shows its
				// diamond at alpha 0.7. If no groove matches, every unplaced diamond drops back to
				// alpha 0.
				if(groove1.groove_cover.getColor().a <= 0 && groove1.diamond.getColor().a != 1 && groove1.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint()))
					groove1.diamond.getColor().a = 0.7f;
				else if(groove2.groove_cover.getColor().a <= 0 && groove2.diamond.getColor().a != 1 && groove2.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint()))
					groove2.diamond.getColor().a = 0.7f;
				else if(groove3.groove_cover.getColor().a <= 0 && groove3.diamond.getColor().a != 1 && groove3.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint()))
					groove3.diamond.getColor().a = 0.7f;
				else if(groove4.groove_cover.getColor().a <= 0 && groove4.diamond.getColor().a != 1 && groove4.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint()))
					groove4.diamond.getColor().a = 0.7f;
				else{
					if(groove1.diamond.getColor().a != 1)
						groove1.diamond.getColor().a = 0;
					if(groove2.diamond.getColor().a != 1)
						groove2.diamond.getColor().a = 0;
					if(groove3.diamond.getColor().a != 1)
						groove3.diamond.getColor().a = 0;
					if(groove4.diamond.getColor().a != 1)
						groove4.diamond.getColor().a = 0;
				}
			}
			
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				state = 0;
				
				// Because a preview alpha of 0.7 is not 1, the same test as in touchDragged passes
				// on release. The diamond is then fixed at alpha 1 and scale 1, which is what
				// cueBoardUpdate and gameOver check.
				if(groove1.groove_cover.getColor().a <= 0 && groove1.diamond.getColor().a != 1 && groove1.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint())){
					AudioManager.getInstance().play(assets.sound_tweezers);
					// Only the first diamond placed adds to fear_value; later ones leave it
					// unchanged.
					if(!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove1.diamond.setScale(1);
					groove1.diamond.getColor().a = 1;
					// The pliers' reset is delayed 0.3 s through an action on thepoor, so the
					// pliers stay in place that long after placing a diamond.
					thepoor.addAction(sequence(delay(0.3f),run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}
				else if(groove2.groove_cover.getColor().a <= 0 && groove2.diamond.getColor().a != 1 && groove2.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint())){
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove2.diamond.setScale(1);
					groove2.diamond.getColor().a = 1;
					thepoor.addAction(sequence(delay(0.3f),run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}
				else if(groove3.groove_cover.getColor().a <= 0 && groove3.diamond.getColor().a != 1 && groove3.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint())){
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove3.diamond.setScale(1);
					groove3.diamond.getColor().a = 1;
					thepoor.addAction(sequence(delay(0.3f),run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}
				else if(groove4.groove_cover.getColor().a <= 0 && groove4.diamond.getColor().a != 1 && groove4.getRectangle(0,0).contains(diamondPliers.getDiamondPliersPoint())){
					AudioManager.getInstance().play(assets.sound_tweezers);
					if(!isUseDiamondPilers) {
						isUseDiamondPilers = true;
						fear_value += 2;
					}
					diamondPliers.isWorking();
					groove4.diamond.setScale(1);
					groove4.diamond.getColor().a = 1;
					thepoor.addAction(sequence(delay(0.3f),run(new Runnable() {
						@Override
						public void run() {
							diamondPliers.reset();
						}
					})));
				}
				else
					diamondPliers.reset();
				
			}
		});
		propsBoard2.addActor(diamondPliers);
		
		sprayGun = new SprayGun(assets.pass29atlas, assets);
		// The spray gun takes the 320 slot on the second page, shifted 20 px right and 20 px down.
		sprayGun.setPosition(1920/(propsNum+1) - sprayGun.getWidth()/2 + 20, -20);
		sprayGun.setResetPosition(1920/(propsNum+1) - sprayGun.getWidth()/2 + 20, -20);
		sprayGun.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)
					return false;

				touchX = x;
				touchY = y;
				
				propsBoard2.toFront();
				sprayGun.isTouched = true;
				sprayGun.toFront();
				sprayGun.isMoving();
				
				sprayGun.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						// After 0.5 s of holding the spray gun, state becomes 3;
						// collisionOfSprayGun raises it to 5 while the gun is over a tooth.
						state = 3;
					}
				})));

				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posX = sprayGun.getX();
				float posY = sprayGun.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				sprayGun.setPosition(posX, posY);
			}
			
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				state = 0;
				sprayGun.isTouched = false;
				sprayGun.reset();
			}
		});
		propsBoard2.addActor(sprayGun);
		
		tissueBox = new TissueBox(assets.pass29atlas);
		// The tissue box takes the 400 slot on the first page.
		tissueBox.setPosition(2400/(propsNum+1) - tissueBox.getWidth()/2, 10);
		tissueBox.setResetPosition(2400/(propsNum+1) - tissueBox.getWidth()/2, 10);
		tissueBox.addListener(new InputListener() {	
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp)
					return false;
				
				touchX = x;
				touchY = y;
				
				// Moves the box so that the tissue is centered under the touch point, then shows
				// the tissue.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth()/2,tissueBox.box.getY() + y - tissueBox.tissue.getHeight()/2);
				tissueBox.tissue.setVisible(true);				
				propsBoard.toFront();
				tissueBox.toFront();
				
				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// moveBy with no duration is applied on the next act, so the tissue re-centers
				// under the finger on each drag event.
				tissueBox.addAction(moveBy(x - tissueBox.tissue.getWidth()/2,y - tissueBox.tissue.getHeight()/2));  //直接减起始点,点中那个位置			
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {  
				// On release the box slides to (480,154) in 0.2 s. after() waits for that move, so
				// reset runs once the slide ends.
				tissueBox.addAction(moveTo(480, 154, 0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});	
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,float deltaY) {
				if(oilstain1Rectangle.overlaps(tissueBox.getRectangle()) && oilstain1.getColor().a > 0)
					if(oilstainIsCleaning) {
						if(Math.abs(deltaX) >= oilstain1.getWidth())
							panDistance1 += oilstain1.getWidth();
						else
							panDistance1 += Math.abs(deltaX);
						if(panDistance1 > oilstain1.getWidth()*3) {
							// Clearing the shared flag freezes wipe progress on all three stains
							// until this stain's 0.5 s fade ends and it is hidden.
							oilstainIsCleaning = false;
							oilstain1.addAction(alpha(0,0.5f));
							oilstain1.addAction(after(run(new Runnable() {
								public void run() {
									oilstain1.setVisible(false);
									oilstainIsCleaning = true;
								}
							})));
						}
					}
				if(oilstain2Rectangle.overlaps(tissueBox.getRectangle()) && oilstain2.getColor().a > 0)
					if(oilstainIsCleaning) {
						if(Math.abs(deltaX) >= oilstain2.getWidth())
							panDistance2 += oilstain2.getWidth();
						else
							panDistance2 += Math.abs(deltaX);
						if(panDistance2 > oilstain2.getWidth()*3) {
							oilstainIsCleaning = false;
							oilstain2.addAction(alpha(0,0.5f));
							oilstain2.addAction(after(run(new Runnable() {
								public void run() {
									oilstain2.setVisible(false);
									oilstainIsCleaning = true;
								}
							})));
						}
					}
				if(oilstain3Rectangle.overlaps(tissueBox.getRectangle()) && oilstain3.getColor().a > 0)
					if(oilstainIsCleaning) {
						if(Math.abs(deltaX) >= oilstain3.getWidth())
							panDistance3 += oilstain3.getWidth();
						else
							panDistance3 += Math.abs(deltaX);
						if(panDistance3 > oilstain3.getWidth()*3) {
							oilstainIsCleaning = false;
							oilstain3.addAction(alpha(0,0.5f));
							oilstain3.addAction(after(run(new Runnable() {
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
		// The vacuum takes the 80 slot on the first page, shifted 20 px left.
		vacuumCleaner.setPosition(480/(propsNum+1) - vacuumCleaner.getWidth()/2 - 20, -10);
		vacuumCleaner.setResetPosition(480/(propsNum+1) - vacuumCleaner.getWidth()/2 - 20, -10);
		vacuumCleaner.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp)
					return false;
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				// The start-up sound plays at once; after 1 s it is stopped and the loop sound
				// starts. touchUp stops the loop.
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
				

				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));

				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float posX = vacuumCleaner.getX();
				float posY = vacuumCleaner.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				vacuumCleaner.setPosition(posX, posY);
			}
			
			// Releasing the vacuum clears isTouched, so checkCollision stops testing it against
			// the odors.
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				vacuumCleaner.isTouched = false;	
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		syringe = new BigSyringe(assets.pass29atlas);
		// The syringe takes the 240 slot on the first page.
		syringe.setPosition(1440/(propsNum+1) - syringe.getWidth()/2, -10);
		syringe.setResetPosition(1440/(propsNum+1) - syringe.getWidth()/2, -10);
		syringeListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp)
					return false;

				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				
				//玩具动，老卵则需要作出动作回应
				syringe.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float posX = syringe.getX();
				float posY = syringe.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				syringe.setPosition(posX, posY);
			}
			
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				// On a normal release the expression goes back to fear-based. A drain removes
				// touch focus first, so this handler does not run for that touch.
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);		

		tweezers = new Tweezers(assets.pass29atlas, assets);
		// The tweezers take the 160 slot on the first page.
		tweezers.setPosition(960/(propsNum+1) - tweezers.getWidth()/2, -10);
		tweezers.setResetPosition(960/(propsNum+1) - tweezers.getWidth()/2, -10);
		tweezersListener = new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp)
					return false;

				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				tweezers.isTouched = true;
				tweezers.toFront();
				
				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float posX = tweezers.getX();
				float posY = tweezers.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				tweezers.setPosition(posX,posY);
			}
			
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				tweezers.isTouched = false;
				tweezers.reset();
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);
		
		laserKnife = new LaserKnife(assets.pass29atlas, assets);
		// The laser knife takes the 320 slot on the first page, 20 px lower.
		laserKnife.setPosition(1920/(propsNum+1) - laserKnife.getWidth()/2, -20);
		laserKnife.setResetPosition(1920/(propsNum+1) - laserKnife.getWidth()/2, -20);
		laserKnife.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp)
					return false;

				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				laserKnife.toFront();

				// The knife is switched to working on pickup, and its reset on release is the only
				// other call made to it here.
				laserKnife.setWork(true);
				if(cueGroup.getX() >= 0)
					cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float posX = laserKnife.getX();
				float posY = laserKnife.getY();
				if(x != touchX)
					posX += x - touchX;
				if(y != touchY)
					posY += y - touchY;
				laserKnife.setPosition(posX, posY);
			}
			
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				laserKnife.reset();
			}
		});
		propsBoard.addActor(laserKnife);
		
		// A click toggles the board only when no move is in progress. x at -50 or less counts as
		// hidden and slides it in to 0, restarting the 6 s timer; any other x slides it out to
		// -131.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,730-cue_board.getHeight(),0.3f));
					}
					else
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener() {
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {		
				// A fling opens the board only when it is moving right from the hidden side, and
				// closes it only when it is moving left from the shown side; any other fling is
				// ignored.
				if(cueGroup.getActions().size == 0){		
					if(cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,730-cue_board.getHeight(),0.3f));
					}
					else if(cueGroup.getX() > -50 && velocityX < 0) 
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The board starts fully off-screen to the left with its top at y = 730; GameStart slides
		// it in.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);
		
		cue_checkbox = new Image[6];
		for(int i = 0; i < cue_checkbox.length; ++i) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 px apart from x = 45, and rows 45 px apart counting down from 55
			// below the top. Slot 3 is at column 1, row 1: x = 103, y = height - 100.
			cue_checkbox[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for(int i = 0; i < cue_tick.length; ++i) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// The order of the task images sets each slot's meaning: cueBoardUpdate ticks slot i for
		// the task pictured at index i.
		cue_image[0] = new Image(assets.pass29atlas.findRegion("cue_vacuumcleaner"));
		cue_image[1] = new Image(assets.pass29atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass29atlas.findRegion("cue_bigsyringe"));
		cue_image[3] = new Image(assets.pass29atlas.findRegion("cue_dianzuan"));
		cue_image[4] = new Image(assets.pass29atlas.findRegion("cue_diamondpliers"));
		cue_image[5] = new Image(assets.pass29atlas.findRegion("cue_spraygun"));
		for(int i = 0; i < cue_image.length; ++i) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// The question mark and the task image share a spot 35 px left of and 5 px below the
			// checkbox; the image replaces the mark once the task is done.
			cue_mark[i].setPosition(i%2*58+10, cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(i%2*58+10, cue_board.getHeight()-60-i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// The pause button starts off-screen at x = -90; GameStart slides it in to x = 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {				
				// After a win the button does nothing, so the settlement sequence cannot be
				// paused.
				if(!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()) {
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
		pause_black_cover.setPosition(0,0);
		// The empty ClickListener makes the cover handle touches that land on it while the game is
		// paused.
		pause_black_cover.addListener(new ClickListener(){});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		NinePatch settlement_panel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		// With 20 px borders, a middle height of 160 gives a 200 px tall pause panel.
		settlement_panel.setMiddleHeight(160);
		pauseBoard = new Image(settlement_panel);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centered across the panel with half its height above the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth()/2 , pauseBoard.getHeight() - pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quitting switches screens at once instead of through the isCanSetScreen flag. It unloads
		// the same atlases as the back-key path and logs the same one-time event.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass29atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass29atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);	
				}		
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_41",false)){
					Map<String, String> map=new HashMap<String, String>();
					map.put("level3", "level3_41");		
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_41",true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				// Clearing the flag lets render resume collision checks and stage.act on the next
				// frame.
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);	
		
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		// A white full-screen cover that starts invisible at alpha 0; the settlement sequence
		// fades it in and out.
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// The done button waits below the screen and ignores touches until the settlement sequence
		// slides it up and enables it.
		done.setPosition(240 - done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass29atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass29atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);	
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);
		
		super.show();
		
		// The level1_41 event is logged once per install, through its persisted flag; relevel1_41
		// is logged on every entry.
		GameStart();
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_41",false)){
			Map<String, String> map=new HashMap<String, String>();
			map.put("level1", "level1_41");		
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_41",true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("relevel1", "relevel1_41");		
		FlurryAgent.logEvent("relevel", map);
	}
	/**
	 * Clearing the game stage drops every actor, so the next show() has to rebuild the whole
	 * scene.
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
		// The null check covers dispose being called before show() has ever created the stage.
		if(stage != null)
			stage.dispose();
	}   

	/**
	 * Marks the game as started so render begins checking, then slides the pause button, cue board
	 * and first prop page into view over 0.5 s. after() holds back the menu music until the pause
	 * button has arrived.
	 */
	void GameStart() {
		gameIsStart = true;

		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(after(run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(),0.5f,Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0,0,0.5f,Interpolation.pow2Out));
		fadeInClear();
	}
	
	/**
	 * Builds the two prop pages and their flip buttons. A page is swiped with a fling, which only
	 * sets a flag, followed by a touchUp with local y at 154 or less, which starts the slide; both
	 * pages move by the same amount.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener() {
			boolean isFling = false;
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// A swipe counts only if it is fast and mostly horizontal (|vx| at least 500, |vy|
				// at most 250), leftward, with no prop in use, no slide running and page 1 shown
				// (x at -200 or more).
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp  && propsBoard.getActions().size == 0
						&& velocityX < 0 && propsBoard.getX() >= -200) {
					isFling = true;
				}
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {// 必需在规定位局
					right_board.setVisible(false);
					// The moves -500, +30 and -10 add up to -480, one page width, so page 1 ends
					// at -480 and page 2 at 0 after a small overshoot.
					propsBoard.addAction(sequence(moveBy(-500, 0,0.8f, Interpolation.pow2Out),moveBy(30, 0,0.2f, Interpolation.pow2),moveBy(-10, 0,0.2f, Interpolation.pow2),run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0,0.8f, Interpolation.pow2Out),moveBy(30, 0,0.2f, Interpolation.pow2),moveBy(-10, 0,0.2f, Interpolation.pow2)));
				}
				isFling = false;
			};
		});
		stage.addActor(propsBoard);

		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);  //等于组件宽480
		propsBoard2.addListener(new ActorGestureListener() {
			boolean isFling = false;
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// Page 2 reads propsBoard's x: below -200 means page 2 is showing, and only a
				// rightward swipe is accepted.
				if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && !isUsingProp && propsBoard.getActions().size == 0
						&& velocityX > 0 && propsBoard.getX() < -200) {
					isFling = true;
				}
			}
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isFling && y <= 154) {
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(moveBy(500, 0,0.8f, Interpolation.pow2Out),moveBy(-30, 0,0.2f, Interpolation.pow2),moveBy(10, 0,0.2f, Interpolation.pow2),run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(sequence(moveBy(500, 0,0.8f, Interpolation.pow2Out),moveBy(-30, 0,0.2f, Interpolation.pow2),moveBy(10, 0,0.2f, Interpolation.pow2)));
				}
				isFling = false;
			};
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
		// The left flip button lives on page 2 and appears only after a slide to page 2 completes;
		// clicking it slides both pages back 480 to the right.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500, 0,0.8f, Interpolation.pow2Out),moveBy(-30, 0,0.2f, Interpolation.pow2),moveBy(10, 0,0.2f, Interpolation.pow2),run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(500, 0,0.8f, Interpolation.pow2Out),moveBy(-30, 0,0.2f, Interpolation.pow2),moveBy(10, 0,0.2f, Interpolation.pow2)));
				}
			}
		});
		// Hidden at first because the game opens on page 1.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion t2 = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		t2.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(t2);
		right_board = new NewButton(right_boardStyle);
		// The right flip button uses the same image flipped horizontally and sits at page 1's
		// right edge.
		right_board.setPosition(480 - right_board.getWidth()
				, 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500, 0,0.8f, Interpolation.pow2Out),moveBy(30, 0,0.2f, Interpolation.pow2),moveBy(-10, 0,0.2f, Interpolation.pow2),run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(sequence(moveBy(-500, 0,0.8f, Interpolation.pow2Out),moveBy(30, 0,0.2f, Interpolation.pow2),moveBy(-10, 0,0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Runs every unpaused frame after the start. It pairs each held prop with its targets: the
	 * vacuum with the odors, the syringe with the pustules, the drill with the grooves and the
	 * spray gun with the teeth. Each else-if chain acts on at most one target per frame.
	 */
	public void checkCollision() {
		//真空吸尘器-臭气
		if(vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			// isSunking blocks a second odor until the current one has finished its 0.3 s suck,
			// even when both overlap the vacuum.
			if(!isSunking && odor1.isVisible()){
				isSunking = true;
				odor1.toFront();
				// The odor is raised first and then the board and the vacuum, so the odor shrinks
				// behind the vacuum.
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// Stopping the drift and pulse loops keeps them from fighting the move and scale
				// toward the nozzle point, 25 px in from the vacuum's left and 20 px below its
				// top.
				odor1.clearActions();
				odor1.addAction(moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth()/2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight()/2,0.3f));
				odor1.addAction(scaleTo(0,0,0.3f));
				odor1.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking = false;
						
					}
				})));	
			}
		}
		else if(vacuumCleaner.isTouched && odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
			if(!isSunking && odor2.isVisible()){
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(moveTo(vacuumCleaner.getX() + 25 - odor2.getWidth()/2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight()/2,0.3f));
				odor2.addAction(scaleTo(0,0,0.3f));
				odor2.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking = false;
						
					}
				})));	
			}
		}
		else if(vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			if(!isSunking && odor3.isVisible()){
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth()/2, vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight()/2,0.3f));
				odor3.addAction(scaleTo(0,0,0.3f));
				odor3.addAction(after(run(new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
						isSunking = false;
					}
				})));	
			}
		}
		
		
		//大针筒-脓疱
		if(syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())){
			// The drain starts only when the syringe tip lies inside the pustule, the syringe is
			// free and the pustule is still showing.
			if(isIn && pustule1.isVisible()){
				isUsingProp = true;
				// Snaps the syringe so its horizontal center is 1.5 px left of the pustule center
				// and its top edge is 3 px below it. This is about where the pustule's shifted
				// origin sits, so the pustule shrinks into the needle.
				syringe.setPosition(pustule1.getX() + pustule1.getWidth()/2 - syringe.getWidth()/2 - 3 + 1.5f, pustule1.getY() + pustule1.getHeight()/2 - syringe.getHeight() - 3);
				// Taking touch focus away ends the drag, so the finger no longer moves the syringe
				// and its touchUp does not run; state therefore stays at 2 for the drain.
				stage.removeTouchFocus(syringeListener,syringe,syringe,0,0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// clear() drops the syringe's listeners and pending actions, including any delayed
				// state = 1. The run action below puts back syringeListener and the reset position
				// after the 1.2 s wait and the 0.5 s slide off-screen.
				syringe.clear();
				isIn = false;
				isInhale = true;
				state = 2;
				pustule1.addAction(sequence(scaleTo(0, 0,1),run(new Runnable() {
					@Override
					public void run() {
						pustule1.setVisible(false);
					}
				})));
				syringe.addAction(sequence(delay(1.2f),moveTo(480,170, 0.5f), run(new Runnable() {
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

		}else if(syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint()) && isIn && pustule2.isVisible()){
			isUsingProp = true;
			syringe.setPosition(pustule2.getX() + pustule2.getWidth()/2 - syringe.getWidth()/2 - 1 + 1.5f, pustule2.getY() + pustule2.getHeight()/2 - syringe.getHeight() - 1);
			stage.removeTouchFocus(syringeListener,syringe,syringe,0,0);
			AudioManager.getInstance().play(assets.sound_syringe);
			syringe.clear();
			isIn = false;
			isInhale = true;
			state = 2;
			pustule2.addAction(sequence(scaleTo(0, 0,1),run(new Runnable() {
				@Override
				public void run() {
					pustule2.setVisible(false);
					
				}
			})));
			syringe.addAction(sequence(delay(1.2f),moveTo(480,170, 0.5f), run(new Runnable() {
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

		
		//电钻-龋齿
		if(dianZuan.isTouched && groove1.getRectangle(0,0).contains(dianZuan.getZuantouPoint())) {
			groove1.perforating();
			if(groove1.groove_cover.getColor().a > 0)
				dianZuan.setState(DianZuan.DianZuanState.Working);
			else
				dianZuan.setState(DianZuan.DianZuanState.Moving);
		} else if(dianZuan.isTouched && groove2.getRectangle(0,0).contains(dianZuan.getZuantouPoint())) {
			groove2.perforating();
			if(groove2.groove_cover.getColor().a > 0)
				dianZuan.setState(DianZuan.DianZuanState.Working);
			else
				dianZuan.setState(DianZuan.DianZuanState.Moving);	
		} else if(dianZuan.isTouched && groove3.getRectangle(0,0).contains(dianZuan.getZuantouPoint())) {
			groove3.perforating();
			if(groove3.groove_cover.getColor().a > 0)
				dianZuan.setState(DianZuan.DianZuanState.Working);
			else
				dianZuan.setState(DianZuan.DianZuanState.Moving);	
		} else if(dianZuan.isTouched && groove4.getRectangle(0,0).contains(dianZuan.getZuantouPoint())) {
			groove4.perforating();
			if(groove4.groove_cover.getColor().a > 0)
				dianZuan.setState(DianZuan.DianZuanState.Working);
			else
				dianZuan.setState(DianZuan.DianZuanState.Moving);	
		}else if(dianZuan.getState() == DianZuan.DianZuanState.Working){ 
			dianZuan.setState(DianZuan.DianZuanState.Moving);
		}
		
		//除毒喷枪-金牙
		if(sprayGun.isTouched){
			collisionOfSprayGun();
		}
	}	
	
	//除毒喷枪
	boolean isUseSprayGun = false;
	
	/**
	 * Finds the first tooth, in row-major order, under the spray point. An outer tooth matches
	 * only while its cover is still fully opaque, so each outer tooth gilds once. The four middle
	 * teeth match whenever the point is inside them and call their groove's golden() every frame,
	 * but their cover fades only once.
	 */
	void collisionOfSprayGun() {
		if(coverTeeth[0][0].getColor().a == 1 && teeth[0][0].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			// state 5 selects the matching expression on this frame's chooseExpression; the spray
			// gun's touchUp sets state back to 0.
			state = 5;
			teeth[0][0].setDrawable(drawable[0][0]);
			teethisGolden[0][0] = true;
			coverTeeth[0][0].setVisible(true);
			coverTeeth[0][0].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][0].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[0][1].getColor().a == 1 && teeth[0][1].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][1].setDrawable(drawable[0][1]);
			teethisGolden[0][1] = true;
			coverTeeth[0][1].setVisible(true);
			coverTeeth[0][1].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][1].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[0][2].getColor().a == 1 && teeth[0][2].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][2].setDrawable(drawable[0][2]);
			teethisGolden[0][2] = true;
			coverTeeth[0][2].setVisible(true);
			coverTeeth[0][2].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][2].setVisible(false);
				}
			})));
		}
		else if(teeth[0][3].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			// The cover fades only on the first hit. When the groove cover is still fully opaque,
			// the tooth cover is raised above everything so it draws over the groove while fading.
			if(coverTeeth[0][3].getColor().a == 1) {
				if(groove1.groove_cover.getColor().a == 1)
					coverTeeth[0][3].toFront();
				coverTeeth[0][3].setVisible(true);
				coverTeeth[0][3].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
					public void run() {
						coverTeeth[0][3].setVisible(false);
					}
				})));
			}
			teeth[0][3].setDrawable(drawable[0][3]);
			teethisGolden[0][3] = true;
			groove1.golden();
		}
		else if(teeth[0][4].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if(coverTeeth[0][4].getColor().a == 1) {
				if(groove2.groove_cover.getColor().a == 1)
					coverTeeth[0][4].toFront();
				coverTeeth[0][4].setVisible(true);
				coverTeeth[0][4].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
					public void run() {
						coverTeeth[0][4].setVisible(false);
					}
				})));
			}
			teeth[0][4].setDrawable(drawable[0][4]);
			teethisGolden[0][4] = true;
			groove2.golden();
		}
		else if(coverTeeth[0][5].getColor().a == 1 && teeth[0][5].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][5].setDrawable(drawable[0][5]);
			teethisGolden[0][5] = true;
			coverTeeth[0][5].setVisible(true);
			coverTeeth[0][5].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][5].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[0][6].getColor().a == 1 && teeth[0][6].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][6].setDrawable(drawable[0][6]);
			teethisGolden[0][6] = true;
			coverTeeth[0][6].setVisible(true);
			coverTeeth[0][6].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][6].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[0][7].getColor().a == 1 && teeth[0][7].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[0][7].setDrawable(drawable[0][7]);
			teethisGolden[0][7] = true;
			coverTeeth[0][7].setVisible(true);
			coverTeeth[0][7].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[0][7].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[1][0].getColor().a == 1 && teeth[1][0].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][0].setDrawable(drawable[1][0]);
			teethisGolden[1][0] = true;
			coverTeeth[1][0].setVisible(true);
			coverTeeth[1][0].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][0].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[1][1].getColor().a == 1 && teeth[1][1].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][1].setDrawable(drawable[1][1]);
			teethisGolden[1][1] = true;
			coverTeeth[1][1].setVisible(true);
			coverTeeth[1][1].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][1].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[1][2].getColor().a == 1 && teeth[1][2].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][2].setDrawable(drawable[1][2]);
			teethisGolden[1][2] = true;
			coverTeeth[1][2].setVisible(true);
			coverTeeth[1][2].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][2].setVisible(false);
				}
			})));
		}
		else if(teeth[1][3].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if(coverTeeth[1][3].getColor().a == 1) {
				if(groove3.groove_cover.getColor().a == 1)
					coverTeeth[1][3].toFront();
				coverTeeth[1][3].setVisible(true);
				coverTeeth[1][3].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
					public void run() {
						coverTeeth[1][3].setVisible(false);
					}
				})));
			}
			teeth[1][3].setDrawable(drawable[1][3]);
			teethisGolden[1][3] = true;
			groove3.golden();
		}
		else if(teeth[1][4].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			if(coverTeeth[1][4].getColor().a == 1) {
				if(groove4.groove_cover.getColor().a == 1)
					coverTeeth[1][4].toFront();
				coverTeeth[1][4].setVisible(true);
				coverTeeth[1][4].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
					public void run() {
						coverTeeth[1][4].setVisible(false);
					}
				})));
			}
			teeth[1][4].setDrawable(drawable[1][4]);
			teethisGolden[1][4] = true;
			groove4.golden();
		}
		else if(coverTeeth[1][5].getColor().a == 1 && teeth[1][5].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][5].setDrawable(drawable[1][5]);
			teethisGolden[1][5] = true;
			coverTeeth[1][5].setVisible(true);
			coverTeeth[1][5].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][5].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[1][6].getColor().a == 1 && teeth[1][6].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][6].setDrawable(drawable[1][6]);
			teethisGolden[1][6] = true;
			coverTeeth[1][6].setVisible(true);
			coverTeeth[1][6].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][6].setVisible(false);
				}
			})));
		}
		else if(coverTeeth[1][7].getColor().a == 1 && teeth[1][7].getRectangle().contains(sprayGun.getSprayGunPoint())){
			if(!isUseSprayGun) {
				isUseSprayGun = true;
				fear_value += 2;
			}
			state = 5;
			teeth[1][7].setDrawable(drawable[1][7]);
			teethisGolden[1][7] = true;
			coverTeeth[1][7].setVisible(true);
			coverTeeth[1][7].addAction(sequence(alpha(0,0.5f),run(new Runnable() {
				public void run() {
					coverTeeth[1][7].setVisible(false);
				}
			})));
		}
	}
	
	/**
	 * Maps state to an expression at a fixed spot. With state 0, fear_value 1 gives pass5state0_0,
	 * 3 gives pass5state4 and 5 gives pass5state5. Any state other than 0 to 5 leaves the current
	 * expression as it is.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if(fear_value < 2)
				expressionAct.setExpression(expressionManager.pass5state0_0,132,482);
			else if(fear_value < 3)
				expressionAct.setExpression(expressionManager.pass5state0_1,132,482);
			else if(fear_value < 4)
				expressionAct.setExpression(expressionManager.pass5state4,132,482);
			else
				expressionAct.setExpression(expressionManager.pass5state5,132,482);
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
		}
	}
	
	/**
	 * Hides the cue board after 6 s shown with no move running. Each task is ticked once, since
	 * the tick's own visibility guards it, and the board then wobbles 5, -10 and +5 degrees, back
	 * to its first angle. When all six ticks show and clearGroup can still be touched,
	 * clearDisable is called.
	 */
	void cueBoardUpdate(float delta) {
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			if(cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
			}
		}
		
		if(!(odor1.isVisible()||odor2.isVisible()||odor3.isVisible()) && !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!(oilstain1.isVisible()||oilstain2.isVisible()||oilstain3.isVisible()) && !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!(pustule1.isVisible()||pustule2.isVisible()) && !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		// The drilling task needs every groove cover at exactly alpha 0, which both drilling and
		// removeDisease produce.
		if(groove1.groove_cover.getColor().a == 0 && groove2.groove_cover.getColor().a == 0
				&& groove3.groove_cover.getColor().a == 0 && groove4.groove_cover.getColor().a == 0 && !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);	
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}

		if(groove1.diamond.getColor().a == 1 && groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1 && groove4.diamond.getColor().a == 1 && !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}

		if (teethisGolden[0][0] && teethisGolden[0][1] && teethisGolden[0][2] && teethisGolden[0][3] && teethisGolden[0][4]
				&& teethisGolden[0][5] && teethisGolden[0][6] && teethisGolden[0][7]
				 && teethisGolden[1][0] && teethisGolden[1][1] && teethisGolden[1][2]
						&& teethisGolden[1][3] && teethisGolden[1][4] && teethisGolden[1][5] && teethisGolden[1][6] && teethisGolden[1][7] && !cue_tick[5].isVisible()){	
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		// The touchable test makes clearDisable run only once, even though this check repeats
		// every frame.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()
				&& cue_tick[4].isVisible() && cue_tick[5].isVisible() &&clearGroup.getTouchable()!= Touchable.disabled)
			clearDisable();
		
	}
	
	/**
	 * Finishes only the first unfinished task, in the order odors, stains, pustules, diamonds,
	 * then gold teeth. Every leftover item of that task gets a flash, and its completion runnable
	 * runs 0.2 s later. flurryFirstUse(41) is then called, whatever branch ran.
	 */
	@Override
	public void removeDisease(){
		if(odor1.isVisible() || odor2.isVisible() || odor3.isVisible()){
			if(odor1.isVisible())
				RemoveFlash(odor1.getX()+ odor1.getWidth()/2, odor1.getY() + odor1.getHeight()/2, new Runnable() {
					public void run() {
						odor1.setVisible(false);
					}
				});	
			if(odor2.isVisible())
				RemoveFlash(odor2.getX()+ odor2.getWidth()/2, odor2.getY() + odor2.getHeight()/2, new Runnable() {
					public void run() {
						odor2.setVisible(false);
					}
				});	
			if(odor3.isVisible())
				RemoveFlash(odor3.getX()+ odor3.getWidth()/2, odor3.getY() + odor3.getHeight()/2, new Runnable() {
					public void run() {
						odor3.setVisible(false);
					}
				});	
		}else if (oilstain1.isVisible() || oilstain2.isVisible() || oilstain3.isVisible()) {
			if (oilstain1.isVisible())
				RemoveFlash(oilstain1.getX() + oilstain1.getWidth() - 20, oilstain1.getY() + oilstain1.getHeight()/2 + 10,new Runnable() {
					public void run() {
						oilstain1.setVisible(false);
						}
					});	
			if (oilstain2.isVisible())
				RemoveFlash(oilstain2.getX() + oilstain2.getWidth() - 20, oilstain2.getY() + oilstain2.getHeight()/2 + 10,new Runnable() {
					public void run() {
						oilstain2.setVisible(false);
						}
					});
			if (oilstain3.isVisible())
				RemoveFlash(oilstain3.getX() + oilstain3.getWidth() - 30, oilstain3.getY() + oilstain3.getHeight() / 2 + 15,new Runnable() {
					public void run() {
						oilstain3.setVisible(false);
					}
				});
		} else if (pustule1.isVisible() || pustule2.isVisible()) {
			if (pustule1.isVisible())
				RemoveFlash(pustule1.getX() + pustule1.getWidth()/2, pustule1.getY() + pustule1.getHeight()/2, new Runnable() {
					public void run() {
						pustule1.setVisible(false);
					}
				});
			if (pustule2.isVisible())
				RemoveFlash(pustule2.getX() + pustule2.getWidth()/2, pustule2.getY() + pustule2.getHeight()/2, new Runnable() {
					public void run() {
						pustule2.setVisible(false);
					}
				});
		} else if (groove1.diamond.getColor().a != 1
					|| groove2.diamond.getColor().a != 1 || groove3.diamond.getColor().a != 1
					|| groove4.diamond.getColor().a != 1) {
				// Besides placing the diamond, this zeroes the groove cover, so the drilling task
				// ticks along with the diamond task.
				if (groove1.diamond.getColor().a != 1)
					RemoveFlash(groove1.getX() + groove1.getWidth()/2, groove1.getY() + groove1.getHeight()/2, new Runnable() {
						public void run() {
							groove1.groove_cover.getColor().a = 0;
							groove1.diamond.setScale(1);
							groove1.diamond.getColor().a = 1;
						}
					});
				if (groove2.diamond.getColor().a != 1)
					RemoveFlash(groove2.getX() + groove2.getWidth()/2, groove2.getY() + groove2.getHeight()/2, new Runnable() {
						public void run() {
							groove2.groove_cover.getColor().a = 0;
							groove2.diamond.setScale(1);
							groove2.diamond.getColor().a = 1;
						}
					});
				if (groove3.diamond.getColor().a != 1)
					RemoveFlash(groove3.getX() + groove3.getWidth()/2, groove3.getY() + groove3.getHeight()/2, new Runnable() {
						public void run() {
							groove3.groove_cover.getColor().a = 0;
							groove3.diamond.setScale(1);
							groove3.diamond.getColor().a = 1;
						}
					});
				if (groove4.diamond.getColor().a != 1)
					RemoveFlash(groove4.getX() + groove4.getWidth()/2, groove4.getY() + groove4.getHeight()/2, new Runnable() {
						public void run() {
							groove4.groove_cover.getColor().a = 0;
							groove4.diamond.setScale(1);
							groove4.diamond.getColor().a = 1;
						}
					});
			} else if(!(teethisGolden[0][0] && teethisGolden[0][1] && teethisGolden[0][2] && teethisGolden[0][3] && teethisGolden[0][4]
					&& teethisGolden[0][5] && teethisGolden[0][6] && teethisGolden[0][7] && teethisGolden[1][0] && teethisGolden[1][1] && teethisGolden[1][2]
					&& teethisGolden[1][3] && teethisGolden[1][4] && teethisGolden[1][5] && teethisGolden[1][6] && teethisGolden[1][7])){
				if(!teethisGolden[0][0]) {
					RemoveFlash(assets.teethPosition[0][0], new Runnable() {
						@Override
						public void run() {
							teeth[0][0].setDrawable(drawable[0][0]);
							coverTeeth[0][0].setVisible(false);
							teethisGolden[0][0] = true;
						}
					});
				}
				if(!teethisGolden[0][1]) {
					RemoveFlash(assets.teethPosition[0][1], new Runnable() {
						@Override
						public void run() {
							teeth[0][1].setDrawable(drawable[0][1]);
							coverTeeth[0][1].setVisible(false);
							teethisGolden[0][1] = true;
						}
					});
				}
				if(!teethisGolden[0][2]) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						@Override
						public void run() {
							teeth[0][2].setDrawable(drawable[0][2]);
							coverTeeth[0][2].setVisible(false);
							teethisGolden[0][2] = true;
						}
					});
				}
				if(!teethisGolden[0][3]) {
					RemoveFlash(assets.teethPosition[0][3], new Runnable() {
						@Override
						public void run() {
							teeth[0][3].setDrawable(drawable[0][3]);
							coverTeeth[0][3].setVisible(false);
							teethisGolden[0][3] = true;
							groove1.golden();
						}
					});
				}
				if(!teethisGolden[0][4]) {
					RemoveFlash(assets.teethPosition[0][4], new Runnable() {
						@Override
						public void run() {
							teeth[0][4].setDrawable(drawable[0][4]);
							coverTeeth[0][4].setVisible(false);
							teethisGolden[0][4] = true;
							groove2.golden();
						}
					});
				}
				if(!teethisGolden[0][5]) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
						@Override
						public void run() {
							teeth[0][5].setDrawable(drawable[0][5]);
							coverTeeth[0][5].setVisible(false);
							teethisGolden[0][5] = true;
						}
					});
				}
				if(!teethisGolden[0][6]) {
					RemoveFlash(assets.teethPosition[0][6], new Runnable() {
						@Override
						public void run() {
							teeth[0][6].setDrawable(drawable[0][6]);
							coverTeeth[0][6].setVisible(false);
							teethisGolden[0][6] = true;
						}
					});
				}
				if(!teethisGolden[0][7]) {
					RemoveFlash(assets.teethPosition[0][7], new Runnable() {
						@Override
						public void run() {
							teeth[0][7].setDrawable(drawable[0][7]);
							coverTeeth[0][7].setVisible(false);
							teethisGolden[0][7] = true;
						}
					});
				}
				
				
				if(!teethisGolden[1][0]) {
					RemoveFlash(assets.teethPosition[1][0], new Runnable() {
						@Override
						public void run() {
							teeth[1][0].setDrawable(drawable[1][0]);
							coverTeeth[1][0].setVisible(false);
							teethisGolden[1][0] = true;
						}
					});
				}
				if(!teethisGolden[1][1]) {
					RemoveFlash(assets.teethPosition[1][1], new Runnable() {
						@Override
						public void run() {
							teeth[1][1].setDrawable(drawable[1][1]);
							coverTeeth[1][1].setVisible(false);
							teethisGolden[1][1] = true;
						}
					});
				}
				if(!teethisGolden[1][2]) {
					RemoveFlash(assets.teethPosition[1][2], new Runnable() {
						@Override
						public void run() {
							teeth[1][2].setDrawable(drawable[1][2]);
							coverTeeth[1][2].setVisible(false);
							teethisGolden[1][2] = true;
						}
					});
				}
				if(!teethisGolden[1][3]) {
					RemoveFlash(assets.teethPosition[1][3], new Runnable() {
						@Override
						public void run() {
							teeth[1][3].setDrawable(drawable[1][3]);
							coverTeeth[1][3].setVisible(false);
							teethisGolden[1][3] = true;
							groove3.golden();
						}
					});
				}
				if(!teethisGolden[1][4]) {
					RemoveFlash(assets.teethPosition[1][4], new Runnable() {
						@Override
						public void run() {
							teeth[1][4].setDrawable(drawable[1][4]);
							coverTeeth[1][4].setVisible(false);
							teethisGolden[1][4] = true;
							groove4.golden();
						}
					});
				}
				if(!teethisGolden[1][5]) {
					RemoveFlash(assets.teethPosition[1][5], new Runnable() {
						@Override
						public void run() {
							teeth[1][5].setDrawable(drawable[1][5]);
							coverTeeth[1][5].setVisible(false);
							teethisGolden[1][5] = true;
						}
					});
				}
				if(!teethisGolden[1][6]) {
					RemoveFlash(assets.teethPosition[1][6], new Runnable() {
						@Override
						public void run() {
							teeth[1][6].setDrawable(drawable[1][6]);
							coverTeeth[1][6].setVisible(false);
							teethisGolden[1][6] = true;
						}
					});
				}
				if(!teethisGolden[1][7]) {
					RemoveFlash(assets.teethPosition[1][7], new Runnable() {
						@Override
						public void run() {
							teeth[1][7].setDrawable(drawable[1][7]);
							coverTeeth[1][7].setVisible(false);
							teethisGolden[1][7] = true;
						}
					});
				}
				
			}
		flurryFirstUse(41);
	}

	/**
	 * Takes a flash from the pool, shows it at the given point on the UI stage, runs the caller's
	 * runnable after 0.2 s and then frees the flash back to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * Same as the Vector2 overload, but takes the flash center as separate coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));	
	}
	 
	//过关检测
	public void gameOver() {
				
		// Passes only when all four diamonds are placed, all sixteen teeth are golden and every
		// stain, odor and pustule is hidden. The !gameIsFinish test makes the win branch run once.
		if (groove1.diamond.getColor().a == 1 && groove2.diamond.getColor().a == 1
				&& groove3.diamond.getColor().a == 1
				&& groove4.diamond.getColor().a == 1 && teethisGolden[0][0] && teethisGolden[0][1] && teethisGolden[0][2] && teethisGolden[0][3] && teethisGolden[0][4]
						&& teethisGolden[0][5] && teethisGolden[0][6] && teethisGolden[0][7] && teethisGolden[1][0] && teethisGolden[1][1] && teethisGolden[1][2]
						&& teethisGolden[1][3] && teethisGolden[1][4] && teethisGolden[1][5] && teethisGolden[1][6] && teethisGolden[1][7] && !oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible()	&& !odor1.isVisible()
						&& !odor2.isVisible() && !odor3.isVisible() && !pustule1.isVisible() && !pustule2.isVisible() && !gameIsFinish) {
					
			// After 1 s both prop pages drop to -250 and the HUD slides off. The sequence then
			// plays the settlement sound, takes the photo and fades the white cover in over 0.3 s.
			// At full white it shows the frame, pauses the game stage and starts the flash, then
			// fades out over 0.5 s and waits 0.5 s before raising the done button.
			gameIsFinish = true;
			stage.addAction(sequence(delay(1),run(new Runnable() {
				@Override
				public void run() {
					//过关动画
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(),-250, 0.5f, Interpolation.pow2In),Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(sequence(visible(true),fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable() {
								@Override
								public void run() {
									frame.setVisible(true);
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}),fadeOut(0.5f),visible(false),delay(0.5f),Actions.run(new Runnable() {
									@Override
									public void run() {
										// 64 * density * 800 / screen height converts a 64-unit
										// physical offset into the 800-high stage space. At
										// density 2 on a 1600 px screen the button ends at y = 20
										// + 64 = 84.
										done.addAction(moveTo(240 - done.getWidth()/2,20 + 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f, Interpolation.pow2Out));
										done.addAction(after(Actions.run(new Runnable() {
											public void run() {
												done.setTouchable(Touchable.enabled);
												if(!Data.getInstance().isAdFree()) {
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
													if(Data.getInstance().getInterrupt() >= 2) {
														Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
													}
												}
											}
										})));
									}
								})));
						}
					})));
					propsBoard2.addAction(moveTo(propsBoard2.getX(),-250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(moveTo(0 - pauseButton.getWidth(), pauseButton.getY(),0.5f,Interpolation.pow2In));
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
	
			// Saves and flushes the pass41 flag as soon as the win is detected, before the
			// animation starts.
			Data.getInstance().getPrefs().putBoolean("pass41",true);
			Data.getInstance().getPrefs().flush();

			// Cancels any drag in progress, and setting isUsingProp keeps every prop from being
			// picked up again.
			stage.cancelTouchFocus();
			isUsingProp = true;
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_41",false)){
				Map<String, String> map=new HashMap<String, String>();
				map.put("level2", "level2_41");		
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_41",true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			// relevel2_41 is logged on every completion, while the level2_41 event above is logged
			// once.
			Map<String, String> map=new HashMap<String, String>();
			map.put("relevel2", "relevel2_41");		
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
