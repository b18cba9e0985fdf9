/*
 * Runs one treatment level of a dentist game on two scene2d stages: a world stage with the
 * patient, teeth, residues, wound, swollen gums and two sliding tool pages, and a UI stage for the
 * pause, flash and finish screens. show() builds every actor and the drag, fling and pan
 * listeners. While the game is not paused, render() picks the face each frame, runs
 * checkCollision() for the tool effects, updates the progress board and tests gameOver().
 * Listeners and per-frame checks share plain fields such as isUsingProp, isPull, state and
 * fear_value, and the healed flags drive both the ticks and the ending. removeDisease() clears the
 * remaining problems one tier per call with a flash effect.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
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
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Ionizer;
import com.ixvelor.thedentist.props.Magnet;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.FirecrackerWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that saves the pass44 preference when finished; show() rebuilds its actors and calls
 * init() to reset its state each time it is shown.
 */
public class Level44Screen extends BaseScreen {

	//世界对象
	GameStage stage;

	//背景
	Image background;

	//console
	Image board;
	/**
	 * Second copy of the board image, used as the background of propsBoard2.
	 */
	Image board2;

	//progress board
	Group cueGroup;
	Image cue_board;
	/**
	 * Progress board slots: six checkboxes, question marks, hidden tool pictures and hidden ticks,
	 * all indexed by the same task number used in cueBoardUpdate().
	 */
	Image[] cue_checkbox;
	Image[] cue_mark;
	Image[] cue_image;
	Image[] cue_tick;

	/**
	 * First page of tools. It slides in lockstep with propsBoard2 by whole screen widths.
	 */
	Group propsBoard;

	/**
	 * Second page of tools; it starts one screen width (480) to the right.
	 */
	Group propsBoard2;

	//表情
	ExpressionAct expressionAct;

	Image wealthy;

	/**
	 * Wound holding its own pustule, two residues and needle areas; its visibility and that of its
	 * children drive several tasks.
	 */
	FirecrackerWound firecrackerWound;
	Image wound_cover;

	/**
	 * Base for tool x positions, each a multiple of 480/(propsNum+1) = 80. For example, the
	 * scalpel sits at 2400/6 = 400 minus half its width.
	 */
	int propsNum = 5;

	//牙齿布局
	Image[][] teeth;

	//道具们
	Magnet magnet;

	IceBag iceBag;

	/**
	 * Half-transparent preview of where the real pliers will snap, shown only while they are
	 * dragged over a visible bad tooth.
	 */
	Pliers _pliers;

	Pliers pliers;
	/**
	 * Kept in a field so it can be dropped from touch focus on snap and re-added after an
	 * extraction, because pliers.clear() removes it.
	 */
	InputListener plierListener;

	Scalpel scalpel;

	Needle needle;

	Ionizer ionizer;

	TissueBox tissueBox;

	Fillings fillings;

	//ui事件对象
	NewButton left_board;
	NewButton right_board;
	NewButton pauseButton;

	/**
	 * Local touch point saved at touchDown. Drags move a tool by the offset from this point. Every
	 * tool listener shares it and overwrites it at each touchDown.
	 */
	float touchX;
	float touchY;

	//表情
	int state = 0;

	//表情管理者
	ExpressionManager expressionManager;

	//恐惧值
	float fear_value = 1.0f;

	//清洗和暂停使用的图片们
	Image flashCover;
	Image pauseBoard;

	Group pauseGroup;//暂停组
	Image pause_black_cover;//暂停黑色蒙版
	Image pauseTitle;
	NewButton continueButton;
	NewButton quitButton;//退出按钮
	Image frame;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	ShowGreat great;
	NewButton done;


	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;

	//病牙
	CollisionImage badToothUp_4;
	/**
	 * Healed flags turn true only once a replacement tooth finishes moving into its slot, or
	 * through removeDisease(). Pulling the bad tooth does not set them.
	 */
	boolean badToothUp_4IsHealed;
	CollisionImage badToothUp_5;
	boolean badToothUp_5IsHealed;
	CollisionImage badToothDown_4;
	boolean badToothDown_4IsHealed;
	CollisionImage badToothDown_5;
	boolean badToothDown_5IsHealed;

	//蛰伏的病毒residue
	CollisionImage residue1;
	/**
	 * isPinchN is false while residue N's ionizer fly-off runs, so the effect starts once per
	 * residue.
	 */
	boolean isPinch1 = true;
	CollisionImage residue2;
	boolean isPinch2 = true;
	CollisionImage residue3;
	boolean isPinch3 = true;
	CollisionImage residue4;
	boolean isPinch4 = true;

	//牙龈肿胀
	CollisionImage swollenGums0;
	CollisionImage swollenGums1;

	/**
	 * True from the moment the pliers snap onto a tooth until the sixth tap finishes the
	 * extraction.
	 */
	boolean isPull = false;
	/**
	 * Taps counted during an extraction; the pull completes when the count exceeds 5, that is, on
	 * the sixth tap.
	 */
	int touchTimes = 0;

	/**
	 * Allows exactly one fling to seat a replacement tooth. A snap sets it and the fling that
	 * installs the tooth clears it.
	 */
	boolean isCanInstallNewTeeth = false;

	/**
	 * Accumulated down-left scalpel travel over the pustule, compared with the cut threshold in
	 * the scalpel pan listener.
	 */
	float scalpelPanDisatence = 0.0f;

	boolean isClamp = true;

	/**
	 * Set when the magnet starts a wound residue's fly-off, so the jitter-stop branch no longer
	 * clears that residue's actions.
	 */
	boolean residue1CanFly = false;
	boolean residue2CanFly = false;

	boolean isCanPull = false;

	//use of props~
	boolean isUsePilers = false;
	/**
	 * Each isUse flag lets the first use of its tool raise fear_value by one; later uses add
	 * nothing.
	 */
	boolean isUseScalpel = false;
	boolean isUseNeedle = false;

	float brushpanDirection1 = 0;
	float brushpanDirection2 = 0;
	float brushpanDirection3 = 0;
	float brushpanDistance1 = 0;
	float brushpanDistance2 = 0;
	float brushpanDistance3 = 0;

	//冰袋
	boolean isIcing = false;
	/**
	 * Seconds the held ice bag has overlapped each swollen gum; reaching 1 starts that gum's fade.
	 */
	float iceTime0 = 0.0f;
	float iceTime1 = 0.0f;

	//auto hide timer
	float cueShowTime;

	/**
	 * Pool of flash effects used by RemoveFlash; each effect returns to the pool after its
	 * callback runs.
	 */
	Pool<FlashEffectManager> flashPool;
	FlashEffectManager flashEfMg;


	public Level44Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}


	/**
	 *进入时开始的配置
	 */
	void init() {

		//首先初始化表情管理器
		expressionManager = new ExpressionManager(assets.pass32atlas, 8);

		//如果开始
		gameIsStart = false;
		//如果暂停
		gameIsPause = false;
		//如果结束
		gameIsFinish = false;

		//表情状态
		state = 0;
		//恐惧值
		fear_value = 1;
		// isUsingProp is inherited. While it is true, every tool's touchDown refuses the touch and
		// both page flips are ignored.
		isUsingProp = false;

		// Per-play state is reset here because show() calls init() before rebuilding the actors,
		// so a later visit starts from the same values as the first.
		badToothUp_4IsHealed = false;
		badToothUp_5IsHealed = false;
		badToothDown_4IsHealed = false;
		badToothDown_5IsHealed = false;

		//try to use props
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

		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		scalpelPanDisatence = 0;

		isClamp = true;
		isCanPull = false;

		residue1CanFly = false;
		residue2CanFly = false;

		//冰袋计时
		isIcing = false;
		iceTime0 = 0.0f;
		iceTime1 = 0.0f;

		cueShowTime = 0;

		// A new pool is created on each init, so effects obtained on an earlier visit are not
		// reused.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {

				return new FlashEffectManager();
			}
		};

	}

	/**
	 * Gameplay updates and world actions run only while not paused. Both stages are always drawn
	 * and the UI stage always acts, so the pause menu and finish animations keep running while the
	 * world is frozen.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (!gameIsPause) {
			chooseExpression();

			// Gameplay checks wait for gameIsStart, which GameStart() sets at the end of show().
			if (gameIsStart) {
				//检测碰撞
				checkCollision();

				//记分牌
				cueBoardUpdate(delta);

				//判断游戏结束
				gameOver();

			}
			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();

		// The back key sets isCanSetScreen from the pause menu. The switch happens here, after
		// both stages are drawn, so the frame finishes before this screen's atlases are unloaded.
		if (isCanSetScreen) {
			// Low-spec devices drop the _low atlases and go back through the loading screen with
			// state 51. Other devices unload the normal atlases and go straight to the level
			// select screen.
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass32atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass32atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}
		super.render(delta);

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		if (!mainGame.pTypeIsLow) {
			// Normal devices load the two atlases synchronously: the empty loop spins
			// AssetManager.update() until it reports everything loaded, blocking this frame. On
			// low-spec devices nothing is loaded here, so the atlases must already be in assets.
			if (!assets.manager.isLoaded("data/pass32atlas.atlas")) {
				assets.manager.load("data/pass32atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.pass32atlas = assets.manager
						.get("data/pass32atlas.atlas",TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas.atlas")) {
				assets.manager.load("data/bg3atlas.atlas",
						TextureAtlas.class);
				while (!assets.manager.update()) {
				}
				assets.bg3atlas = assets.manager
						.get("data/bg3atlas.atlas", TextureAtlas.class);
			}
		}
		/**
		 * 资源加载完成
		 */
		init();

		stage = new GameStage(480,800,false,batch);
		// The back key is handled in this order: the platform's full-screen view first, then the
		// prompt dialog, then the store. Only during an unfinished game does it reach the pause
		// menu, where a second press quits.
		stage.addListener(new InputListener(){

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode == Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0, 0,0.2f),Actions.moveTo(240, 400, 0.2f)),Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.visible(false)));
					}else if(gameIsStart&&!gameIsFinish){
						// Back while paused quits, and render() performs the screen switch once
						// isCanSetScreen is set. The preference flag makes level3_44 logged only
						// once for the stored preferences.
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_44", false)){
								Map<String, String> params = new HashMap<String, String>();
								params.put("level3", "level3_44");
								FlurryAgent.logEvent("level",params);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_44", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							// Back while playing pauses the same way the pause button does,
							// sending message 5 to the platform handler unless ads are off.
							AudioManager.getInstance().play(assets.sound_button_short);
							if(!Data.getInstance().isAdFree()){
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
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
		// Both stages feed one multiplexer, which becomes the input processor.
		ui_stage = new Stage(480,800,false,batch);
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		wealthy = new Image(assets.pass32atlas.findRegion("wealthy"));
		wealthy.setPosition(39, 0);
		stage.addActor(wealthy);
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		// The wound is placed at (114,331) and rotated 45 degrees; the scalpel cut threshold below
		// depends on this rotation.
		firecrackerWound = new FirecrackerWound(assets.pass32atlas,true);
		firecrackerWound.setPosition(114, 331);
		firecrackerWound.setRotation(45);
		stage.addActor(firecrackerWound);
		wound_cover = new Image(assets.pass32atlas.findRegion("wound_cover"));
		wound_cover.setPosition(firecrackerWound.getX(), firecrackerWound.getY());
		wound_cover.setRotation(firecrackerWound.getRotation());
		wound_cover.setVisible(false);
		stage.addActor(wound_cover);

		// Builds 16 teeth from four regions. For i=0 the same region fills [0][0] as is, [0][7]
		// flipped horizontally, [1][0] flipped vertically and [1][7] flipped both ways, so the
		// mouth is mirrored left to right and top to bottom.
		teeth = new Image[2][8];
		for(int i=0;i<4;i++){
			teeth[0][i] = new Image(assets.pass32atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			TextureRegion temp = new TextureRegion(assets.pass32atlas.findRegion("toothup",i));
			temp.flip(true, false);
			teeth[0][7-i] = new Image(temp);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			TextureRegion temp2 = new TextureRegion(assets.pass32atlas.findRegion("toothup",i));
			temp2.flip(false, true);
			teeth[1][i] = new Image(temp2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			TextureRegion temp3 = new TextureRegion(assets.pass32atlas.findRegion("toothup",i));
			temp3.flip(true, true);
			teeth[1][7-i] = new Image(temp3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		// Columns 4 and 5 start hidden; bad-tooth images cover these slots until each one is
		// pulled and replaced.
		teeth[0][4].setVisible(false);
		teeth[0][5].setVisible(false);
		teeth[1][4].setVisible(false);
		teeth[1][5].setVisible(false);

		badToothUp_4 = new CollisionImage(assets.pass32atlas.findRegion("badtoothup",4));
		badToothUp_4.setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y);
		stage.addActor(badToothUp_4);
		badToothUp_5 = new CollisionImage(assets.pass32atlas.findRegion("badtoothup",5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);

		badToothDown_4 = new CollisionImage(assets.pass32atlas.findRegion("badtoothdown",4));
		badToothDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(badToothDown_4);
		badToothDown_5 = new CollisionImage(assets.pass32atlas.findRegion("badtoothdown",5));
		badToothDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(badToothDown_5);

		// Each of the four residues picks one of three residue regions at random
		// (MathUtils.random(0,2) includes both ends) and sits offset from a tooth slot.
		residue1 = new CollisionImage(assets.pass32atlas.findRegion("new_residue",MathUtils.random(0, 2)));
		residue1.setPosition(assets.teethPosition[0][7].x-10, assets.teethPosition[0][7].y+20);
		stage.addActor(residue1);
		residue2 = new CollisionImage(assets.pass32atlas.findRegion("new_residue",MathUtils.random(0, 2)));
		residue2.setPosition(assets.teethPosition[1][3].x, assets.teethPosition[1][3].y+15);
		stage.addActor(residue2);
		residue3 = new CollisionImage(assets.pass32atlas.findRegion("new_residue",MathUtils.random(0, 2)));
		residue3.setPosition(assets.teethPosition[0][1].x+5, assets.teethPosition[0][1].y+10);
		stage.addActor(residue3);
		residue4 = new CollisionImage(assets.pass32atlas.findRegion("new_residue",MathUtils.random(0, 2)));
		residue4.setPosition(assets.teethPosition[1][1].x+10, assets.teethPosition[1][1].y+15);
		stage.addActor(residue4);

		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);

		// Gum positions are fixed stage coordinates rather than tooth slots.
		swollenGums0 = new CollisionImage(assets.pass32atlas.findRegion("swollen_gums",0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);
		swollenGums1 = new CollisionImage(assets.pass32atlas.findRegion("swollen_gums",1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);

		// initPropsBoard() must run before the tools are added, since it creates propsBoard and
		// propsBoard2.
		initPropsBoard();

		magnet = new Magnet(assets.pass32atlas);
		// The magnet sits on the first page at 1440/6 = 240, minus half its width, plus 10; its
		// reset position is the same point.
		magnet.setPosition(1440/(propsNum+1)-magnet.getWidth()/2+10, -10);
		magnet.setResetPosition(1440/(propsNum+1)-magnet.getWidth()/2+10, -10);
		magnet.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Every tool's touchDown returns false while isUsingProp is set, so no drag starts
				// while the pliers are committed to a tooth or after the level has ended.
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				// Bringing the page and then the tool to the front draws the dragged tool over the
				// teeth and the other tools.
				propsBoard.toFront();
				magnet.setTouchState(true);
				magnet.move();
				magnet.toFront();
				// Grabbing any tool also slides an open progress board out to x -131.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and touchX are in the tool's local coordinates, so their difference is how far
				// the finger moved relative to the tool. Adding it keeps the grabbed spot under
				// the finger.
				float magnet_x = magnet.getX();
				float magnet_y = magnet.getY();
				if(x!=touchX){
					magnet_x += x - touchX;
				}
				if(y!=touchY){
					magnet_y += y - touchY;
				}
				magnet.setPosition(magnet_x,magnet_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				magnet.setTouchState(false);
				magnet.reset();
			}

		});
		propsBoard.addActor(magnet);

		// _pliers is only a preview and never handles touches; it lives on propsBoard and starts
		// hidden.
		_pliers = new Pliers(assets.pass32atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		pliers = new Pliers(assets.pass32atlas,assets);
		// The real pliers sit at 480/6 = 80 minus half their width.
		pliers.setPosition(480/(propsNum+1)-pliers.getWidth()/2, -10);
		pliers.setResetPosition(480/(propsNum+1)-pliers.getWidth()/2, -10);

		plierListener = new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float pliers_x = pliers.getX();
				float pliers_y = pliers.getY();
				if(x!=touchX){
					pliers_x += x - touchX;
				}
				if(y!=touchY){
					pliers_y += y - touchY;
				}
				pliers.setPosition(pliers_x,pliers_y);
				// While dragging, the preview appears at the snap spot of the first visible bad
				// tooth the pliers overlap, checked in the order lower 4, lower 5, upper 4, upper
				// 5. For a lower tooth it turns 180 degrees and sits below the tooth; for an upper
				// tooth it sits with its top at two thirds of the tooth's height.
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&badToothDown_4.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_4.getX()+badToothDown_4.getWidth()/2-_pliers.getWidth()/2,badToothDown_4.getY()-badToothDown_4.getHeight()*1/3+10);
					_pliers.prepareForPull(badToothDown_4);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&badToothDown_5.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_5.getX()+badToothDown_5.getWidth()/2-_pliers.getWidth()/2,badToothDown_5.getY()-badToothDown_5.getHeight()*1/3+10);
					_pliers.prepareForPull(badToothDown_5);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&badToothUp_4.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_4.getX()+badToothUp_4.getWidth()/2-pliers.getWidth()/2,badToothUp_4.getY()+badToothUp_4.getHeight()*2/3-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else{
					_pliers.setVisible(false);
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release checks the teeth in the same order as the preview. A snap commits the
				// pliers: isUsingProp locks the other tools, the pliers take the preview pose,
				// removeTouchFocus stops this gesture from sending more events, and clear() drops
				// the listeners until the pull ends.
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&badToothDown_4.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_4.getX()+badToothDown_4.getWidth()/2-pliers.getWidth()/2,badToothDown_4.getY()-badToothDown_4.getHeight()*1/3+10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_4);

					AudioManager.getInstance().play(assets.sound_pliers_caught);

					// The bad tooth is hidden at once, and isPull lets checkCollision() count taps
					// on the snapped pliers.
					badToothDown_4.setVisible(false);
					// The neighbouring tooth is moved to the top of the stage's draw order, above
					// the props page holding the pliers.
					if(badToothDown_5.isVisible()){
						badToothDown_5.toFront();
					}else{
						teeth[1][5].toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&badToothDown_5.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_5.getX()+badToothDown_5.getWidth()/2-pliers.getWidth()/2,badToothDown_5.getY()-badToothDown_5.getHeight()*1/3+10);
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_5);

					AudioManager.getInstance().play(assets.sound_pliers_caught);

					badToothDown_5.setVisible(false);
					teeth[1][6].toFront();
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&badToothUp_4.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(badToothUp_4.getX()+badToothUp_4.getWidth()/2-pliers.getWidth()/2,badToothUp_4.getY()+badToothUp_4.getHeight()*2/3-pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);

					AudioManager.getInstance().play(assets.sound_pliers_caught);

					badToothUp_4.setVisible(false);

					if(badToothUp_5.isVisible()){
						badToothUp_5.toFront();
					}else{
						teeth[0][5].toFront();
					}
					if(swollenGums0.isVisible()){
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3-pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_5);

					AudioManager.getInstance().play(assets.sound_pliers_caught);

					badToothUp_5.setVisible(false);
					teeth[0][6].toFront();
					if(residue1.isVisible()){
						residue1.toFront();
					}
					if(swollenGums0.isVisible()){
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth = true;
					isPull = true;
				}else{
					pliers.reset();
				}
			}

		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		scalpel = new Scalpel(assets.pass32atlas);
		// The scalpel sits at 2400/6 = 400 minus half its width.
		scalpel.setPosition(2400/(propsNum+1)-scalpel.getWidth()/2, -10);
		scalpel.setResetPosition(2400/(propsNum+1)-scalpel.getWidth()/2, -10);
		scalpel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				scalpel.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float scalpel_x = scalpel.getX();
				float scalpel_y = scalpel.getY();
				if(x!=touchX){
					scalpel_x += x - touchX;
				}
				if(y!=touchY){
					scalpel_y += y - touchY;
				}
				scalpel.setPosition(scalpel_x,scalpel_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// If the wound is already cut, the face is left as it is; otherwise it returns to
				// normal.
				if(!firecrackerWound.isCut){
					state=0;
				}
				scalpel.reset();
			}

		});
		scalpel.addListener(new ActorGestureListener(){

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// A pan counts only while the scalpel tip is inside the visible pustule's polygon;
				// the first such pan raises fear_value once.
				if(firecrackerWound.getPustulePolygon().contains(scalpel.getScalpelPoint().x,scalpel.getScalpelPoint().y)&&firecrackerWound.pustule.isVisible()){
					state = 2;
					if(!isUseScalpel){
						isUseScalpel = true;
						fear_value += 1;
					}
					// Only steps moving left and down (both deltas negative in y-up coordinates)
					// cut, and each one restarts the scalpel sound.
					if(deltaX<0&&deltaY<0){
						AudioManager.getInstance().stopSound(assets.sound_scalpel);
						AudioManager.getInstance().play(assets.sound_scalpel);
						// A step of 45 or more units adds the whole threshold at once, so one fast
						// stroke cuts; smaller steps add their |dx|+|dy|.
						if((Math.abs(deltaX)+Math.abs(deltaY))>=45){
							scalpelPanDisatence += Math.abs(MathUtils.sin(firecrackerWound.getRotation()/57.18f))*firecrackerWound.pustule.getWidth()+Math.abs(MathUtils.cos(firecrackerWound.getRotation()/57.18f))*firecrackerWound.pustule.getWidth();
						}
						else{
							scalpelPanDisatence += Math.abs(deltaX)+Math.abs(deltaY);
						}
						// The threshold is |sin a|·w + |cos a|·w, where a is the wound rotation
						// divided by 57.18 and w is the pustule width. At the 45-degree rotation
						// set in show() both factors are about 0.707, giving about 1.41·w; for w =
						// 40 that is about 56.6 units of stroke.
						if(scalpelPanDisatence>=(Math.abs(MathUtils.sin(firecrackerWound.getRotation()/57.18f))*firecrackerWound.pustule.getWidth()+Math.abs(MathUtils.cos(firecrackerWound.getRotation()/57.18f))*firecrackerWound.pustule.getWidth())){
							firecrackerWound.beCut(new Runnable(){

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

		needle = new Needle(assets.pass32atlas);
		// The needle sits on the second page at 1440/6 = 240, the same x the magnet has on the
		// first page.
		needle.setPosition(1440/(propsNum+1)-needle.getWidth()/2, 0);
		needle.setResetPosition(1440/(propsNum+1)-needle.getWidth()/2, 0);
		needle.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				needle.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float needle_x = needle.getX();
				float needle_y = needle.getY();
				if(x!=touchX){
					needle_x += x - touchX;
				}
				if(y!=touchY){
					needle_y += y - touchY;
				}
				needle.setPosition(needle_x,needle_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the needle always resets the face.
				state=0;
				needle.reset();
			}

		});
		needle.addListener(new ActorGestureListener(){

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// The needle does nothing until the pustule and both wound residues are gone.
				// After that, its tip is tested against needle areas 1 to 4 in order, and only the
				// first area that contains it receives the pan. Before then, any pan just resets
				// the face.
				if(firecrackerWound.isVisible()&&!firecrackerWound.residue1.isVisible()&&!firecrackerWound.residue2.isVisible()&&!firecrackerWound.pustule.isVisible()){
					if(firecrackerWound.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle){
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(1, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle){
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(2, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle){
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(3, deltaX, deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state = 3;
						if(!isUseNeedle){
							isUseNeedle = true;
							fear_value += 1;
						}
						firecrackerWound.needlePan(4, deltaX, deltaY);
					}
				}else{
					state = 0;
				}
			}

		});
		propsBoard2.addActor(needle);

		ionizer = new Ionizer(assets.pass32atlas,assets);
		// The ionizer sits at 960/6 = 160, minus half its width, minus 20, on the second page.
		ionizer.setPosition(960/(propsNum+1)-ionizer.getWidth()/2-20, -10);
		ionizer.setResetPosition(960/(propsNum+1)-ionizer.getWidth()/2-20, -10);
		ionizer.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				ionizer.toFront();
				ionizer.setTouchState(true);
				ionizer.move();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float ionizer_x = ionizer.getX();
				float ionizer_y = ionizer.getY();
				if(x!=touchX){
					ionizer_x += x - touchX;
				}
				if(y!=touchY){
					ionizer_y += y - touchY;
				}
				ionizer.setPosition(ionizer_x,ionizer_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				ionizer.setTouchState(false);
				ionizer.reset();
			}

		});
		propsBoard2.addActor(ionizer);

		iceBag = new IceBag(assets.pass32atlas);
		// The ice bag sits at 1920/6 = 320, minus half its width, plus 20.
		iceBag.setPosition(1920/(propsNum+1)-iceBag.getWidth()/2+20, 0);
		iceBag.setResetPosition(1920/(propsNum+1)-iceBag.getWidth()/2+20, 0);
		iceBag.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				// checkCollision() reads isTouched each frame to time the icing.
				iceBag.isTouched = true;
				iceBag.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float iceBag_x = iceBag.getX();
				float iceBag_y = iceBag.getY();
				if(x!=touchX){
					iceBag_x += x - touchX;
				}
				if(y!=touchY){
					iceBag_y += y - touchY;
				}
				iceBag.setPosition(iceBag_x,iceBag_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				iceBag.isTouched = false;
				iceBag.reset();
			}

		});
		propsBoard2.addActor(iceBag);

		tissueBox = new TissueBox(assets.pass32atlas);
		// The tissue box and fillings use fixed x values (160 and 320) rather than the propsNum
		// formula.
		tissueBox.setPosition(160-tissueBox.getWidth()/2+10, 10);
		tissueBox.setResetPosition(160-tissueBox.getWidth()/2+10, 10);
		tissueBox.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				// On grab, the box moves so the tissue's centre lands on the touch point, and the
				// tissue is shown.
				tissueBox.setPosition(tissueBox.box.getX()+x-tissueBox.tissue.getWidth()/2, tissueBox.box.getY()+y-tissueBox.tissue.getHeight()/2);
				tissueBox.tissue.setVisible(true);
				propsBoard.toFront();
				tissueBox.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Each drag event queues an instant moveBy of the finger's offset from the tissue
				// centre, so the tissue follows the finger. The offset is in local coordinates,
				// which shift along with the box.
				tissueBox.addAction(Actions.moveBy(x-tissueBox.tissue.getWidth()/2,y-tissueBox.tissue.getHeight()/2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release slides the box to (480,154) in 0.2 s, and Actions.after waits for that
				// move before reset() runs.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable(){

					@Override
					public void run() {
						tissueBox.reset();	
					}

				})));
			}

		});
		propsBoard.addActor(tissueBox);

		fillings = new Fillings(assets.pass32atlas,assets);
		fillings.setPosition(320-fillings.getWidth()/2+10, 0);
		fillings.setResetPosition(320-fillings.getWidth()/2+10, 0);
		fillings.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float fillings_x = fillings.getX();
				float fillings_y = fillings.getY();
				if(x!=touchX){
					fillings_x += x - touchX;
				}
				if(y!=touchY){
					fillings_y += y - touchY;
				}
				fillings.setPosition(fillings_x,fillings_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}

		});
		propsBoard.addActor(fillings);

		/**
		 * cue group
		 */
		cueGroup = new Group();
		// A tap toggles the progress board. A hidden board (x ≤ -50) slides to x 0 and restarts
		// the auto-hide timer; an open one slides to -131. Taps during a slide are ignored.
		cueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling right opens a hidden board and a fling left closes an open one, using
				// the same -50 split and never during a running slide.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}

		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board")); 
		cueGroup.addActor(cue_board);
		// The board starts one board width off-screen to the left, and GameStart() slides it to x
		// 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		//cue checkboxes
		cue_checkbox = new Image[6];
		// Six slots form a two-column grid: the column i%2 steps 58 across and the row i/2 steps
		// 45 down. For example, slot 3 is at x 45+58 = 103 and y height-55-45 = height-100.
		for(int i=0;i<cue_checkbox.length;++i){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45+i%2*58,cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		//cue ticks
		cue_tick = new Image[6];
		for(int i=0;i<cue_tick.length;++i){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+i%2*58,cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		cue_image = new Image[6];

		// The slot order ties each task to a tool picture: 0 magnet, 1 pliers, 2 ionizer, 3
		// scalpel, 4 needle, 5 ice bag. cueBoardUpdate() uses the same indices.
		cue_image[0] = new Image(assets.pass32atlas.findRegion("cue_magnet"));
		cue_image[1] = new Image(assets.pass32atlas.findRegion("cue_pliers"));
		cue_image[2] = new Image(assets.pass32atlas.findRegion("cue_ionizer"));
		cue_image[3] = new Image(assets.pass32atlas.findRegion("cue_scalpel"));
		cue_image[4] = new Image(assets.pass32atlas.findRegion("cue_needle"));
		cue_image[5] = new Image(assets.pass32atlas.findRegion("cue_ice_bag"));

		for(int i=0;i<cue_image.length;++i){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// The mark and the tool picture share a spot 35 units left of and 5 units below the
			// checkbox; the picture replaces the mark when the task completes.
			cue_mark[i].setPosition(10+i%2*58,cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_mark[i]);

			cue_image[i].setPosition(10+i%2*58,cue_board.getHeight()-60-i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}



		/**
		 * 评级
		 */
		//great！
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		/**
		 * 清洗
		 */
		initClear();


		/**
		 * 暂停相关
		 */
		Button.ButtonStyle pauseStyle = new Button.ButtonStyle();
		pauseStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseStyle);
		// The pause button starts off-screen at x -90, and GameStart() slides it to x 10.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level has ended, so the finish sequence cannot be paused.
				if(gameIsFinish){
					return;
				}
				AudioManager.getInstance().play(assets.sound_button_short);
				if(!Data.getInstance().isAdFree()){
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
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click listener makes the dark cover claim touches on the UI stage, so taps on
		// the dimmed area land on it.
		pause_black_cover.addListener(new ClickListener(){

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

		// A nine-patch with 20-unit borders, stretched to a 160-unit middle height, forms the
		// pause panel.
		NinePatch patch3 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		patch3.setMiddleHeight(160);
		pauseBoard = new Image(patch3);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quit switches screens directly from the click, whereas the back key defers the switch to
		// render(); both log level3_44 at most once.
		quitButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				//音效停止
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);

				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass32atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass32atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_44", false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("level3", "level3_44");
					FlurryAgent.logEvent("level",params);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_44", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}

		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle pauseStyle2 = new Button.ButtonStyle();
		pauseStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(pauseStyle2);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40,40);
		continueButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {

				AudioManager.getInstance().play(assets.sound_button_short);
				// Resume sends message 6 to the platform handler and unfreezes the world stage.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;

			}

		});
		pauseGroup.addActor(continueButton);

		/**
		 * game over相关
		 */
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		// The white cover starts transparent and hidden; gameOver() fades it in as a camera flash.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;//在这里调整蒙版透明度
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);

		//done button!
		Button.ButtonStyle doneStyle = new Button.ButtonStyle();
		doneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(doneStyle);
		// The done button waits below the screen at y -100 and stays untouchable until gameOver()
		// slides it in.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass32atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass32atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}

		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);

		flashSpine = new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		//photo spines
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		// super.show() runs after the UI is built and before GameStart().
		super.show();
		GameStart();
		// level1_44 is logged once for the stored preferences, while relevel1_44 is logged on
		// every visit.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_44", false)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("level1", "level1_44");
			FlurryAgent.logEvent("level",params);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_44", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("relevel1", "relevel1_44");
		FlurryAgent.logEvent("relevel",params);
	}

	@Override
	public void hide() {
		super.hide();
		// Removes all world actors; show() builds new ones on the next visit.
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
		// stage is still null if show() never ran.
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * 游戏开始
	 */
	void GameStart(){
		// Starts the gameplay updates, plays the start sound and slides the pause button, progress
		// board and first tool page into view over 0.5 s. Menu music starts once the pause
		// button's slide ends.
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));

		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);	
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f,Interpolation.pow2Out));


		fadeInClear();
	}

	void initPropsBoard(){
		//初始化左侧板子
		propsBoard = new Group();
		// The first page waits 250 units below the screen until GameStart() raises it.
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){

			// isFling remembers an accepted fling until touchUp, where the page change happens;
			// every touchUp clears it.
			boolean isFling = false;

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling counts only when it is mostly horizontal (|vx| ≥ 500 and |vy| ≤ 250), no
				// tool is in use and no slide is running.
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					if(isUsingProp||propsBoard.getActions().size>0){
						return;
					}
					// A left fling is accepted only while the first page is showing (x ≥ -200).
					if(velocityX<0&&propsBoard.getX()>=-200){
						isFling = true;
					}
				}	
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The page changes only if the touch ends at y ≤ 154 in page coordinates, which is
				// not above the flip buttons' height.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					// The moves are -500, +30 and -10, a net -480 (one screen width) with an
					// overshoot and bounce. Both pages get the same moves, so they stay 480 apart.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable(){
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
				}
				isFling = false;
			}

		});
		stage.addActor(propsBoard);
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					// The second page checks propsBoard's actions and position, which works
					// because the two pages always move together. x < -200 means the second page
					// is showing.
					if(isUsingProp||propsBoard.getActions().size>0){
						return;
					}
					if(velocityX> 0&&propsBoard.getX()<-200){
						isFling = true;
					}
				}	
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable(){
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));
				}
				isFling = false;
			}

		});
		stage.addActor(propsBoard2);

		//添加平板
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		//left bottom button
		left_board = new NewButton(left_boardStyle);
		// The button back to the first page lives on the second page, and the other way round, so
		// each is on-screen only on its own page. The button for the page now showing is made
		// visible after the slide.
		left_board.setPosition(0,154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp){
					return;
				}
				left_board.setVisible(false);
				propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable(){
					@Override
					public void run() {
						right_board.setVisible(true);
					}
				})));
				propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));

			}

		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion temp2 = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		temp2.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(temp2);
		//right bottom button
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480-right_board.getWidth(),154);
		right_board.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp){
					return;
				}
				right_board.setVisible(false);
				propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable(){
					@Override
					public void run() {
						left_board.setVisible(true);
					}
				})));
				propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
			}

		});
		propsBoard.addActor(right_board);

	}

	/**
	 * Per-frame tool effects that need continuous overlap tests rather than single events: the
	 * ionizer on loose residues, taps on the snapped pliers, the magnet on wound residues and the
	 * ice bag on the gums.
	 */
	public void checkCollision(){
		//离子检测病毒
		if(ionizer.isTouched()&&residue1.getRectangle().overlaps(ionizer.getRectangle())&&residue1.isVisible()&&isPinch1){
			isPinch1 = false;
			// The fly-off is a 0.1 s random hop right with a spin of -90 to -150 degrees, then a
			// 0.5 s fall of 100 units with a fade. After that the residue is hidden and its pinch
			// flag restored.
			residue1.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20),10,0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){
				@Override
				public void run() {
					residue1.setVisible(false);
					isPinch1 = true;
				}
			})));
		}else if(ionizer.isTouched()&&residue2.getRectangle().overlaps(ionizer.getRectangle())&&residue2.isVisible()&&isPinch2){
			isPinch2 = false;
			residue2.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20),10,0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){
				@Override
				public void run() {
					residue2.setVisible(false);
					isPinch2 = true;
				}
			})));
		}else if(ionizer.isTouched()&&residue3.getRectangle().overlaps(ionizer.getRectangle())&&residue3.isVisible()&&isPinch3){
			isPinch3 = false;
			residue3.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20),10,0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){
				@Override
				public void run() {
					residue3.setVisible(false);
					isPinch3 = true;
				}
			})));
		}else if(ionizer.isTouched()&&residue4.getRectangle().overlaps(ionizer.getRectangle())&&residue4.isVisible()&&isPinch4){
			isPinch4 = false;
			residue4.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20),10,0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){
				@Override
				public void run() {
					residue4.setVisible(false);
					isPinch4 = true;
				}
			})));
		}

		//pliers拔出病牙
		if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers = true;
			}
			state=1;
			touchTimes++;
			// The sixth tap (touchTimes 6 > 5) finishes the pull. The pliers lift 70 units, return
			// to the top of the draw order, fly to (480,170), and then the replacement tooth
			// appears. Earlier taps only play a sound and a 4-unit jiggle.
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);

				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}),Actions.moveTo(480, 170,0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						// The replacement tooth fades in 50 units above its slot and bobs. A
						// downward fling (velocityY < 0) while isCanInstallNewTeeth is set slides
						// it home, sets the healed flag once the move ends and releases
						// isUsingProp.
						teeth[1][4].setPosition(assets.teethPosition[1][4].x,assets.teethPosition[1][4].y+50);
						teeth[1][4].getColor().a=0;
						teeth[1][4].setVisible(true);
						teeth[1][4].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f),Actions.moveBy(0, 5, 0.5f)))));
						teeth[1][4].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,
									float velocityY, int button) {
								if(velocityY<0&&isCanInstallNewTeeth){
									isCanInstallNewTeeth=false;
									// The listener removes itself, so the tooth can be installed
									// only once.
									teeth[1][4].removeListener(this);
									teeth[1][4].clearActions();
									teeth[1][4].getColor().a=1;
									teeth[1][4].addAction(Actions.moveTo(assets.teethPosition[1][4].x,assets.teethPosition[1][4].y,0.5f));
									teeth[1][4].addAction(Actions.after(Actions.run(new Runnable(){
										@Override
										public void run() {
											badToothDown_4IsHealed=true;
										}

									})));
									isUsingProp = false;
								}
							}
						});
						state=0;
						// The pliers return home and get plierListener back, since clear() removed
						// it at the snap.
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}

				})));
				// isPull and the count reset at once, so taps during the animation are not
				// counted.
				isPull = false;
				touchTimes=0;
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f),Actions.moveBy(0, -4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers = true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);

				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}),Actions.moveTo(480, 170,0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						teeth[1][5].setPosition(assets.teethPosition[1][5].x,assets.teethPosition[1][5].y+50);
						teeth[1][5].getColor().a=0;
						teeth[1][5].setVisible(true);
						teeth[1][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, -5, 0.5f),Actions.moveBy(0, 5, 0.5f)))));
						teeth[1][5].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,
									float velocityY, int button) {
								if(velocityY<0&&isCanInstallNewTeeth){
									isCanInstallNewTeeth=false;
									teeth[1][5].removeListener(this);
									teeth[1][5].clearActions();
									teeth[1][5].getColor().a=1;
									teeth[1][5].addAction(Actions.moveTo(assets.teethPosition[1][5].x,assets.teethPosition[1][5].y,0.5f));
									teeth[1][5].addAction(Actions.after(Actions.run(new Runnable(){

										@Override
										public void run() {
											badToothDown_5IsHealed=true;
										}

									})));
									isUsingProp = false;
								}
							}
						});
						state=0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}

				})));
				isPull = false;
				touchTimes=0;
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, 4, 0.05f),Actions.moveBy(0, -4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers = true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);

				pliers.clearActions();
				// Upper teeth mirror the lower case: the pliers move by -70, the new tooth starts
				// 50 below its slot, and an upward fling (velocityY > 0) installs it.
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}),Actions.moveTo(480, 170,0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						teeth[0][4].setPosition(assets.teethPosition[0][4].x,assets.teethPosition[0][4].y-50);
						teeth[0][4].getColor().a=0;
						teeth[0][4].setVisible(true);
						teeth[0][4].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));
						teeth[0][4].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,
									float velocityY, int button) {
								if(velocityY>0&&isCanInstallNewTeeth){
									isCanInstallNewTeeth=false;
									teeth[0][4].removeListener(this);
									teeth[0][4].clearActions();
									teeth[0][4].getColor().a=1;
									teeth[0][4].addAction(Actions.moveTo(assets.teethPosition[0][4].x,assets.teethPosition[0][4].y,0.5f));
									teeth[0][4].addAction(Actions.after(Actions.run(new Runnable(){
										@Override
										public void run() {
											badToothUp_4IsHealed=true;
										}
									})));
									isUsingProp = false;
								}
							}
						});
						state=0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}

				})));
				isPull = false;
				touchTimes=0;
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers = true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);

				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}),Actions.moveTo(480, 170,0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						teeth[0][5].setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y-50);
						teeth[0][5].getColor().a=0;
						teeth[0][5].setVisible(true);
						teeth[0][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));
						teeth[0][5].addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,
									float velocityY, int button) {
								if(velocityY>0&&isCanInstallNewTeeth){
									isCanInstallNewTeeth=false;
									teeth[0][5].removeListener(this);
									teeth[0][5].clearActions();
									teeth[0][5].getColor().a=1;
									teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y,0.5f));
									teeth[0][5].addAction(Actions.after(Actions.run(new Runnable(){
										@Override
										public void run() {
											badToothUp_5IsHealed=true;
										}
									})));
									isUsingProp = false;
								}
							}
						});
						state=0;
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}

				})));
				isPull = false;
				touchTimes=0;
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
			}
		}


		//magnet检测residue
		//residue1检测
		if(firecrackerWound.residue1.isVisible()&&magnet.getReactionRectangle().overlaps(firecrackerWound.getresidue1Polygon().getBoundingRectangle())&&magnet.getX()>firecrackerWound.getX()){
			if(magnet.isTouched()&&firecrackerWound.residue1.getActions().size==0){
				firecrackerWound.residue1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-0.5f, 0, 0.05f),Actions.moveBy(1, 0, 0.1f),Actions.moveBy(-0.5f, 0, 0.05f))));
			}
		}
		else if(!residue1CanFly&&firecrackerWound.residue1.getColor().a==1){
			firecrackerWound.residue1.clearActions();
		}
		// Inside the effect area while held, the residue flies once: a 0.5 s diagonal slide of
		// 25.5 each way, then a 0.5 s fade with a 100-unit fall, then it is hidden.
		if(firecrackerWound.residue1.isVisible()&&magnet.getEffectRectangle().overlaps(firecrackerWound.getresidue1Polygon().getBoundingRectangle())&&magnet.isTouched()&&magnet.getX()>firecrackerWound.getX()&&!residue1CanFly){
			residue1CanFly = true;
			firecrackerWound.residue1.clearActions();
			firecrackerWound.residue1.addAction(Actions.sequence(Actions.moveBy(25.5f, -25.5f, 0.5f,Interpolation.pow3In),Actions.parallel(Actions.fadeOut(0.5f,Interpolation.pow3In),Actions.moveBy(0, -100, 0.5f,Interpolation.pow3In)),Actions.visible(false)));

		}

		//residue2检测
		if(firecrackerWound.residue2.isVisible()&&magnet.getReactionRectangle().overlaps(firecrackerWound.getresidue2Polygon().getBoundingRectangle())&&magnet.getX()>firecrackerWound.getX()){
			if(magnet.isTouched()&&firecrackerWound.residue2.getActions().size==0){
				firecrackerWound.residue2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-0.5f, 0, 0.05f),Actions.moveBy(1, 0, 0.1f),Actions.moveBy(-0.5f, 0, 0.05f))));
			}
		}else if(!residue2CanFly&&firecrackerWound.residue2.getColor().a==1){
			firecrackerWound.residue2.clearActions();
		}
		if(firecrackerWound.residue2.isVisible()&&magnet.getEffectRectangle().overlaps(firecrackerWound.getresidue2Polygon().getBoundingRectangle())&&magnet.isTouched()&&magnet.getX()>firecrackerWound.getX()&&!residue2CanFly){
			residue2CanFly = true;
			firecrackerWound.residue2.clearActions();
			firecrackerWound.residue2.addAction(Actions.sequence(Actions.moveBy(25.5f, -25.5f, 0.5f,Interpolation.pow3In),Actions.parallel(Actions.fadeOut(0.5f,Interpolation.pow3In),Actions.moveBy(0, -100, 0.5f,Interpolation.pow3In)),Actions.visible(false)));
		}  


		// Holding the ice bag over a visible gum adds frame time; after 1 s the gum fades out over
		// 1 s and is hidden. The timer is not reset when the bag leaves, so separate touches add
		// up. Gum 0 is tested first.
		if(iceBag.isTouched&&swollenGums0.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums0.isVisible()){
			iceTime0+=Gdx.graphics.getDeltaTime();
			if(iceTime0>=1&&!isIcing){
				iceTime0=0;
				// isIcing is shared by both gums, so the other gum's fade cannot start until this
				// one's callback clears it.
				isIcing=true;
				swollenGums0.addAction(Actions.sequence(Actions.alpha(0,1),Actions.run(new Runnable(){
					@Override
					public void run() {
						isIcing=false;
						swollenGums0.setVisible(false);
					}
				})));
			}
		}
		else if(iceBag.isTouched&&swollenGums1.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums1.isVisible()){
			iceTime1+=Gdx.graphics.getDeltaTime();
			if(iceTime1>=1&&!isIcing){
				iceTime1=0;
				isIcing=true;
				swollenGums1.addAction(Actions.sequence(Actions.alpha(0,1),Actions.run(new Runnable(){
					@Override
					public void run() {
						isIcing=false;
						swollenGums1.setVisible(false);
					}
				})));
			}
		}



	}

	/**
	 * Maps state to a face: 0 is calm, 1 is set by pliers taps, 2 by the scalpel and 3 by the
	 * needle. fear_value starts at 1 and each of those three tools adds 1 on first use, so after
	 * any one of them the calm face switches to its second form.
	 */
	public void chooseExpression(){
		//选择表情
		switch(state){
		case 0:
			if(fear_value<2){
				expressionAct.setExpression(expressionManager.pass8state0_0, 84, 444);
			}else{
				expressionAct.setExpression(expressionManager.pass8state0_1, 84, 444);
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
		}
	}

	void cueBoardUpdate(float delta){

		// Auto-hide: while the board is open the timer runs, and after 6 s with no slide in
		// progress the board closes. Opening the board resets the timer.
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}


		// Each task ticks once, because the !cue_tick check stops repeats. Ticking swaps the mark
		// for the tool picture, shakes the board +5, -10, +5 degrees (net zero) and shows the
		// great banner. Task 0 needs both wound residues and the pustule gone.
		if(!firecrackerWound.residue1.isVisible()&&!firecrackerWound.residue2.isVisible()&&!firecrackerWound.pustule.isVisible()&&isClamp&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if(badToothDown_4IsHealed&&badToothDown_5IsHealed&&badToothUp_4IsHealed&&badToothUp_5IsHealed&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));

			great.showGreat();
		}

		// Task 2 needs all four loose residues gone.
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));

			great.showGreat();
		}

		// Task 3 needs only the pustule gone; task 4 below needs the whole wound hidden.
		if(!firecrackerWound.pustule.isVisible()&&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));

			great.showGreat();
		}


		if(!firecrackerWound.isVisible()&&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);  
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		} 

		// Task 5 needs both gums gone.
		if(!swollenGums0.isVisible()&&!swollenGums1.isVisible()&&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// When all six ticks show and the clear group still accepts touches, clearDisable() runs;
		// the touchable check keeps it from repeating.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()&&clearGroup.getTouchable()!=Touchable.disabled){
			clearDisable();
		}

	}



	/**
	 * Removes one tier of problems per call, in this order: loose residues, then any unhealed
	 * teeth, then the wound, then the gums. Each item is hidden in its flash callback 0.2 s later,
	 * so until then the checks still see it as visible.
	 */
	@Override
	public void removeDisease(){
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()){
			if(badToothDown_4IsHealed&&badToothDown_5IsHealed&&badToothUp_4IsHealed&&badToothUp_5IsHealed){
				// The gums are handled only once the wound is already hidden, so they take a
				// separate call.
				if(firecrackerWound.isVisible()){
					RemoveFlash(firecrackerWound.getX()+firecrackerWound.getWidth()/2+30, firecrackerWound.getY()+firecrackerWound.getHeight()/2+30, new Runnable(){

						@Override
						public void run() {
							firecrackerWound.pustule.setVisible(false);
							firecrackerWound.residue1.setVisible(false);
							firecrackerWound.residue2.setVisible(false);
							firecrackerWound.setVisible(false);
						}

					});
				}else if(swollenGums0.isVisible()||swollenGums1.isVisible()){
					if(swollenGums0.isVisible()){
						RemoveFlash(swollenGums0.getX()+swollenGums0.getWidth()/2, swollenGums0.getY()+swollenGums0.getHeight()/2, new Runnable(){

							@Override
							public void run() {
								swollenGums0.setVisible(false);
							}

						});
					}
					if(swollenGums1.isVisible()){
						RemoveFlash(swollenGums1.getX()+swollenGums1.getWidth()/2, swollenGums1.getY()+swollenGums1.getHeight()/2, new Runnable(){

							@Override
							public void run() {
								swollenGums1.setVisible(false);
							}

						});
					}
				}
			}else{
				// Teeth skip the pliers here: the bad tooth is hidden, the healthy one is shown in
				// its slot and the healed flag is set directly.
				if(!badToothDown_4IsHealed){
					RemoveFlash(assets.teethPosition[1][4], new Runnable(){

						@Override
						public void run() {
							badToothDown_4.setVisible(false);
							teeth[1][4].setVisible(true);
							badToothDown_4IsHealed=true;
						}

					});
				}
				if(!badToothDown_5IsHealed){
					RemoveFlash(assets.teethPosition[1][5], new Runnable(){

						@Override
						public void run() {
							badToothDown_5.setVisible(false);
							teeth[1][5].setVisible(true);
							badToothDown_5IsHealed=true;
						}

					});
				}
				if(!badToothUp_4IsHealed){
					RemoveFlash(assets.teethPosition[0][4], new Runnable(){

						@Override
						public void run() {
							badToothUp_4.setVisible(false);
							teeth[0][4].setVisible(true);
							badToothUp_4IsHealed=true;
						}

					});
				}
				if(!badToothUp_5IsHealed){
					RemoveFlash(assets.teethPosition[0][5], new Runnable(){

						@Override
						public void run() {
							badToothUp_5.setVisible(false);
							teeth[0][5].setVisible(true);
							badToothUp_5IsHealed=true;
						}

					});
				}

			}
		}else{
			if(residue1.isVisible()){
				RemoveFlash(residue1.getX()+residue1.getWidth()/2, residue1.getY()+residue1.getHeight()/2, new Runnable(){

					@Override
					public void run() {
						residue1.setVisible(false);
					}

				});
			}
			if(residue2.isVisible()){
				RemoveFlash(residue2.getX()+residue2.getWidth()/2, residue2.getY()+residue2.getHeight()/2, new Runnable(){

					@Override
					public void run() {
						residue2.setVisible(false);
					}

				});
			}
			if(residue3.isVisible()){
				RemoveFlash(residue3.getX()+residue3.getWidth()/2, residue3.getY()+residue3.getHeight()/2, new Runnable(){

					@Override
					public void run() {
						residue3.setVisible(false);
					}

				});
			}
			if(residue4.isVisible()){
				RemoveFlash(residue4.getX()+residue4.getWidth()/2, residue4.getY()+residue4.getHeight()/2, new Runnable(){

					@Override
					public void run() {
						residue4.setVisible(false);
					}

				});
			}
		}
		// flurryFirstUse(44) runs on every call, whichever tier was cleared.
		flurryFirstUse(44);
	}



	/**
	 * A pooled effect is added to the UI stage and shown at the point. After 0.2 s the callback
	 * runs first, and then the effect goes back to the pool.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float delay = 0.2f;
		FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(point);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(delay),Actions.run(runnable),Actions.run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashEffectManager);
			}

		})));
	}

	/**
	 * Same as the Vector2 form, but the callers pass an actor's centre as x and y.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float delay = 0.2f;
		FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(x,y);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(delay),Actions.run(runnable),Actions.run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashEffectManager);
			}

		})));
	}

	/**
	 * Ends the level once every problem is gone: the loose residues and the wound hidden, all four
	 * teeth healed and both gums hidden. gameIsFinish makes it run only once.
	 */
	void gameOver(){
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!firecrackerWound.isVisible()&&badToothDown_4IsHealed&&badToothDown_5IsHealed&&badToothUp_4IsHealed&&badToothUp_5IsHealed&&!swollenGums0.isVisible()&&!swollenGums1.isVisible()&&!gameIsFinish){

			gameIsFinish = true;

			// After 1 s the tool pages drop to y -250 while the pause button and progress board
			// slide off. Once the first page has dropped, the music stops, the settlement sound
			// plays and a photo is taken.
			stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f,Interpolation.pow2In),Actions.run(new Runnable(){

						@Override
						public void run() {

							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();

							// The white flash fades in over 0.3 s. At full white the frame appears
							// and gameIsPause freezes the world, then the flash fades out over 0.5
							// s, and 0.5 s later the done button slides in.
							flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable(){

								@Override
								public void run() {
									frame.setVisible(true);
									gameIsPause = true;

									flashSpine.showFlash();
								}

							}),Actions.fadeOut(0.5f),Actions.visible(false), Actions.delay(0.5f),Actions.run(new Runnable(){

								@Override
								public void run() {
									// The target y converts 64 density-scaled pixels to stage
									// units: 64·density pixels times 800 over the screen height.
									// Density 2 on a 1600-pixel-high screen gives 20 + 64·2·0.5 =
									// 84.
									done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3f,Interpolation.pow2Out));

									done.addAction(Actions.after(Actions.run(new Runnable(){

										@Override
										public void run() {
											// Done becomes touchable only after its slide. Unless
											// ads are off, message 5 then goes to the platform
											// handler, plus message 9 when getInterrupt() is at
											// least 2.
											done.setTouchable(Touchable.enabled);
											
											if(!Data.getInstance().isAdFree()){
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												if(Data.getInstance().getInterrupt()>=2){
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
												}
											}

										}

									})));

								}


							})));


						}

					})));

					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			// Completion is saved at once, before the animation. Input is locked at the same time:
			// touch focus is cancelled and isUsingProp blocks every tool.
			Data.getInstance().getPrefs().putBoolean("pass44", true);
			Data.getInstance().getPrefs().flush();
			stage.cancelTouchFocus();
			isUsingProp = true;
			
			// level2_44 is logged once for the stored preferences, while relevel2_44 is logged
			// each time the level is finished.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_44", false)){
				Map<String, String> params = new HashMap<String, String>();
				params.put("level2", "level2_44");
				FlurryAgent.logEvent("level",params);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_44", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("relevel2", "relevel2_44");
			FlurryAgent.logEvent("relevel",params);
		}



	}

}
