/*
 * Runs one dental level as a libgdx screen. A dialogue types itself out first. Then the player
 * drags a hook, a syringe and barb tweezers from a props board onto eight residues, two pustules
 * and a barb wound until all of them are hidden. show() builds every actor on two stages and wires
 * their listeners. render() types the dialogue before GameStart(), and after it polls
 * checkCollision(), cueBoardUpdate() and gameOver() on each unpaused frame. Shared flags such as
 * isUsingProp, isIn, isClamp and the isPinch fields decide which prop may act, and state with
 * fear_value picks the girl's expression; completion is read only from actor visibility.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.math.Interpolation.pow2In;
import static com.badlogic.gdx.math.Interpolation.pow2Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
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
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.Syringe;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Inherits ui_stage, isUsingProp, isCanSetScreen, promptGroup, storeGroup, black_cover and
 * transparent_cover, which this class reads and writes alongside its own fields.
 */
public class GirlScreen extends BaseScreen {

	/**
	 * Holds the girl, teeth, dirt targets, props board and cue card; it acts only while
	 * gameIsPause is false, unlike ui_stage, which always acts.
	 */
	GameStage stage;
	Image background;
	/**
	 * Holds the board image and the three props; it starts 250 below its place, is raised to y 0
	 * by GameStart and lowered again by gameOver.
	 */
	Group propsBoard;
	/**
	 * Task card with one icon and checkbox per prop; x 0 means fully out, and the tap and fling
	 * handlers treat any x at or below -50 as hidden.
	 */
	Group cueGroup;
	
	/**牙齿*/
	Image teeth[][];
	/**女孩*/
	Image girl;
	/**表情*/
	ExpressionAct expressionAct;
	/**带骨刺的创口组*/
	Group barb_wound;
	/**以下创口遮盖*/
	Image barbcoverDown;
	/**以上创口遮盖*/
	Image barbcoverUp;
	/**创口*/
	Image barb;
	/**新创口遮盖*/
	Image newbarbcoverUp;
	/**创口判定*/
	Polygon barbPolygon;
	/**残渣*/
	CollisionImage residue1;
	CollisionImage residue2;
	CollisionImage residue3;
	CollisionImage residue4;
	CollisionImage residue5;
	CollisionImage residue6;
	CollisionImage residue7;
	CollisionImage residue8;
	/**脓疱*/
	CollisionImage pustule1;
	CollisionImage pustule2;
	
	
	/**创口镊子*/
	Barbtweezers barbtweezers;
	/**
	 * Kept in a field so checkCollision can pass it to removeTouchFocus and re-add it once the
	 * pull is finished.
	 */
	InputListener barbtweezersListener;

	/**挂钩*/
	Hook hook;
	
	/**注射器*/
	Syringe syringe;
	/**
	 * Kept in a field so checkCollision can pass it to removeTouchFocus and re-add it after the
	 * syringe returns.
	 */
	InputListener syringeListener;
	
	/**以下是游戏要求图标*/
	Image cue_board;
	/**
	 * Index 0 is the tweezers, 1 the syringe and 2 the hook; cue_tick uses the same indices in
	 * cueBoardUpdate.
	 */
	Image[] cue_image;
	Image[] cue_checkbox;
	Image[] cue_tick;
	/**
	 * Seconds the cue card has been fully out; reset when the card is opened and when it
	 * auto-hides at 6.
	 */
	float cueShowTime;

	/**打Great*/
	ShowGreat great;
	/**帮助指向*/
	GuideGroup guideGroup;
	GuideManager guideManager;
	
	/**表情管理器*/
	ExpressionManager expressionManager;
	int state = 0;//0normal/1surprised/2inhale/3pull
	/**
	 * Starts at 1 and rises by 1 on the first syringe use and the first tweezers use, so it is 1,
	 * 2 or 3; chooseExpression changes the resting face once it reaches 2.
	 */
	float fear_value = 1;
	
	
	/**暂停按钮*/
	NewButton pauseButton;
	/**暂停面板*/
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	/**半透明黑底（暂停时）*/
	Image pause_black_cover;
	/**返回主页按钮*/
	NewButton quitButton;
	/**继续游戏按钮*/
	NewButton continueButton;
	
	/**关卡完成后，拍照的组件*/
	PhotoSpine photoSpine;
	/**白色框框，用在拍摄照片的闪光灯的时刻*/
	Image frame;
	/**白色遮盖，用在拍照闪光的时刻*/
	Image flashCover;
	/**完成游戏关闭的按钮，动画*/
	NewButton done;
	FlashSpine flashSpine;

	/**游戏是否开始*/
	boolean gameIsStart;
	/**游戏是否暂停*/
	boolean gameIsPause;
	/**游戏是否完成(Done)*/
	boolean gameIsFinish;
	
	/**开式时，是否在盒子中*/
	boolean isIn = true;
	/**是否可以吸进气管中的病菌*/
	boolean isInhale = false;
	/**
	 * One guard per residue, false while that residue's flick-away animation runs, so a hook that
	 * keeps overlapping it on later frames does not restart the animation.
	 */
	boolean isPinch1 = true;
	boolean isPinch2 = true;
	boolean isPinch3 = true;
	boolean isPinch4 = true;
	boolean isPinch5 = true;
	boolean isPinch6 = true;
	boolean isPinch7 = true;
	boolean isPinch8 = true;
	
	/**
	 * isClamp lets the tweezers grab the barb; isCanPull is true only between the grab and the
	 * first fast rightward fling.
	 */
	boolean isClamp = true;
	boolean isCanPull = false;
	/**
	 * Record whether the syringe and the tweezers have been used yet, so each raises fear_value
	 * only once.
	 */
	boolean isUseSyringe = false;
	boolean isUseBarbtweezers = false;
	
	/**
	 * Grab point in the dragged prop's local coordinates, shared by the hook, syringe and tweezers
	 * listeners.
	 */
	float touchX;
	float touchY;
	
	/**
	 * Full-screen black image that fades out over 0.5 s when the screen is shown.
	 */
	Image transformEffect;
	
	/**闪光特效*/
	Pool<FlashEffectManager> flashPool;
	
	Image board;
	Image dialogBox;
	Label dialogueLabel;
	Group dialogueGroup;
	/**下一句按钮*/
	NewButton nextButton;
	/**对话中已显示的字*/
	String currentString;
	/**对话的全部字*/
	String finalString;
	/**
	 * Number of characters of finalString currently shown; render advances it by one per tick.
	 */
	int subNumber;
	/**
	 * Time gathered toward the next typed character.
	 */
	float tempTime;

	public GirlScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets every per-play flag and counter so a replay starts clean. It also builds the
	 * expression and guide managers from pass2atlas, which is why show() calls it only after that
	 * atlas is loaded. A new flash pool is made on each call.
	 */
	void init(){
		expressionManager = new ExpressionManager(assets.pass2atlas, 2);

		guideManager = new GuideManager(assets.pass2atlas, 2);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
		fear_value = 1;
		
		isUsingProp = false;
		isUseSyringe = false;
		isUseBarbtweezers = false;
		
		isIn = true;
		isInhale = false;
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
		isClamp = true;
		isCanPull = false;
		
		cueShowTime = 0;
		
		/*以下是对话前奏部分的临时变量初始化*/
		subNumber = 0;
		tempTime = 0;
		
		// The pool makes a new FlashEffectManager only when no freed one is waiting; RemoveFlash
		// obtains them from it and frees them back.
		flashPool = new Pool<FlashEffectManager>(){

			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
			
		};
	}

	@Override
	public void render(float delta) {
		// Clears to black. While not paused it updates the face, then either runs the game logic
		// or types the dialogue, and acts the game stage. Both stages are always drawn, and
		// ui_stage always acts, so the pause panel and the end sequence keep animating while the
		// game stage is frozen.
		Gdx.gl.glClearColor(0f,0f,0f,1f);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			//状态
			chooseExpression();
			// Collision polling, cue card upkeep and the completion check run only after
			// GameStart.
			if(gameIsStart){
			checkCollision();
			cueBoardUpdate(delta);
			
			gameOver();

			}
			
			/*以下是对话部分的update*/
			if(!gameIsStart){
				tempTime += delta;
				// tempTime is reset to 0 rather than reduced, so at most one character appears per
				// frame: at 60 fps each delta is about 0.017, which passes the 0.01 test every
				// frame, giving roughly 60 characters a second.
				if(tempTime>=0.01f){//每读1个字的时间
					tempTime = 0;
					// The dialogue tap handlers set subNumber one short of the full length, so
					// this branch adds the last character on the next tick. For example, with a
					// 10-character text subNumber goes 9 then 10, and substring(0, 10) is the
					// whole string.
					if(currentString.length()<finalString.length()){//如果字没有读完
						subNumber++;//就读下一个字
						currentString = finalString.substring(0,subNumber);
						dialogueLabel.setText(currentString);
					}else{//如果字读完了
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);//显示下一句按钮
					}
				}
			}
			// Game-stage actions, including the prop animations started by collisions and the
			// delayed end sequence, advance only here, so pausing freezes them.
			stage.act();
		}
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// The back key on the pause panel only sets isCanSetScreen, and the switch happens here
		// after both stages are drawn. Low-quality devices unload the _low atlases and go to the
		// loading screen with state 50; others unload the full atlases and go straight to level
		// selection.
		if(isCanSetScreen){//清空资源，设置屏幕
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass2atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass2atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		
		super.render(delta);
	}

	
	
	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		//贴图
		if(!mainGame.pTypeIsLow){
			// On full-quality devices each level atlas is loaded synchronously by spinning
			// update() until the manager reports it finished, which blocks this thread. The assets
			// fields are filled before init() and the actors read them. The low-quality path loads
			// nothing here and expects pass2atlas and bg3atlas to be set already.
			if(!assets.manager.isLoaded("data/pass2atlas.atlas")){
				assets.manager.load("data/pass2atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.pass2atlas = assets.manager.get("data/pass2atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas.atlas")){
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas", TextureAtlas.class);
			}
		}
		// Must follow the atlas load, because init() reads assets.pass2atlas.
		init();
		stage = new GameStage(480, 800, false, batch);
		// Back key handling, checked in priority order so that one press deals with only the first
		// match: Platform's full-screen view (message 16 to its handler), then the prompt, then
		// the store, then the pause logic during play.
		stage.addListener(new InputListener(){

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode == Keys.BACK){
					//如果广告正在显示，等同于关闭广告
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(.8f,.8f), visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(.2f), scaleTo(0f,0f,.2f), moveTo(240,400,.2f)), visible(false)));
						black_cover.addAction(sequence(alpha(0f,.2f),visible(false)));
					}else if(gameIsStart&&!gameIsFinish){//如果不在商店打开，不再提示，不在结算界面时
						// A back press while the pause panel is up quits: music stops and
						// isCanSetScreen leaves the screen switch to render(). The level3_02
						// Flurry event is sent only while its flag in the Flurry preferences is
						// unset, and the flag is then saved.
						if(pauseGroup.isVisible()){//如果显示暂停界面，等同于quit
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							
		        			//flurry渠道统计
		    				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_02", false)){
		    					Map<String, String> params = new HashMap<String, String>();
		    					params.put("level3", "level3_02");
		    					FlurryAgent.logEvent("level", params);
		    				
		    					Data.getInstance().getFlurryPrefs().putBoolean("level3_02", true);
		    					Data.getInstance().getFlurryPrefs().flush();
		    				}
						}else{//否则等同于按PAUSE
		    				// Otherwise the key pauses exactly as the pause button does, including
		    				// handler message 5 unless Data reports ad-free.
		    				AudioManager.getInstance().play(assets.sound_button_short);
		    				if(!Data.getInstance().isAdFree()){//显示广告
		    					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		    				}
		    				pauseGroup.setVisible(true);
		    				pause_black_cover.setVisible(true);
		    				
		    				gameIsPause = true;
						}

	        		}
				}
				// Returns InputListener's default, so the key event is not marked as handled here.
				return super.keyDown(event, keycode);
			}
			
		});
		
		ui_stage = new Stage(480, 800, false, batch);
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		
		
		girl = new Image(assets.pass2atlas.findRegion("girl"));
		girl.setPosition(0, 0);
		stage.addActor(girl);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// The wound group is turned -15 degrees about (31, 14); barbPolygon and newbarbcoverUp
		// repeat these numbers, so a change to one must be made to all of them.
		barb_wound = new Group();
		barb_wound.setPosition(126, 356);
		barb_wound.setOrigin(31, 14);
		barb_wound.setRotation(-15);
		stage.addActor(barb_wound);
		
		barbcoverDown = new Image(assets.pass2atlas.findRegion("barbcover_down"));
		barb_wound.addActor(barbcoverDown);
		
		// The barb uses a copy of its region, but the filter is set on the atlas page texture it
		// shares, so sampling changes for every region on that page.
		TextureRegion tr = new TextureRegion(assets.pass2atlas.findRegion("barb"));
		tr.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		barb = new Image(tr);
		// Centres the barb vertically on the lower cover.
		barb.setPosition(0, barbcoverDown.getHeight()/2-barb.getHeight()/2);
		// Hit area in stage coordinates: a 26 by 8 box from group x +36 to +62, whose bottom sits
		// one barb height below the cover's middle. With a 28-high cover and an 8-high barb it
		// would span group y +6 to +14.
		float[] barbVertices = new float[]{
				barb_wound.getX()+36,barb_wound.getY()+barbcoverDown.getHeight()/2-barb.getHeight(),
				barb_wound.getX()+62,barb_wound.getY()+barbcoverDown.getHeight()/2-barb.getHeight(),
				barb_wound.getX()+62,barb_wound.getY()+barbcoverDown.getHeight()/2-barb.getHeight()+8,
				barb_wound.getX()+36,barb_wound.getY()+barbcoverDown.getHeight()/2-barb.getHeight()+8
		};
		// The origin and rotation copy the group's, with the origin converted to stage coordinates
		// because the vertices are absolute, so the transformed polygon turns with the drawn
		// wound.
		barbPolygon = new Polygon(barbVertices);
		barbPolygon.setOrigin(barb_wound.getX()+31, barb_wound.getY()+14);
		barbPolygon.setRotation(-15);
		// Added after barbcoverDown and before barbcoverUp, so the barb draws between the two
		// covers.
		barb_wound.addActor(barb);
		
		barbcoverUp = new Image(assets.pass2atlas.findRegion("barbcover_up"));		
		barb_wound.addActor(barbcoverUp);
		
		// Eight columns per row are filled from four source regions. Each pass of i fills column i
		// and its mirror 7-i; for example, i = 1 fills columns 1 and 6. Row 0 uses the region as
		// is and flipped horizontally; row 1 uses it flipped vertically and flipped both ways.
		teeth = new Image[2][8];
		for(int i = 0; i<4; i++){
			//以下牙齿，现类似于朝上的"点"
			teeth[0][i] = new Image(assets.pass2atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			// The flips go on new TextureRegion copies because flip() changes a region in place;
			// flipping the atlas's own region would also flip teeth[0][i], which draws that region
			// directly.
			TextureRegion region1 = new TextureRegion(assets.pass2atlas.findRegion("toothup", i));
			region1.flip(true, false);
			teeth[0][7-i] = new Image(region1);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			//以下牙齿，现类似于朝下的"点"
			TextureRegion region2 = new TextureRegion(assets.pass2atlas.findRegion("toothup", i));
			region2.flip(false, true);
			teeth[1][i] = new Image(region2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion region3 = new TextureRegion(assets.pass2atlas.findRegion("toothup", i));
			region3.flip(true,true);
			teeth[1][7-i] = new Image(region3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		

		// Each residue is offset from a tooth position, and removeDisease flashes at the same
		// tooth indices (residue1 at [0][3], residue2 at [0][6] and so on), so the two lists must
		// stay paired.
		residue1 = new CollisionImage(assets.pass2atlas.findRegion("residue",0));
		residue1.setPosition(assets.teethPosition[0][3].x-5, assets.teethPosition[0][3].y+12);
		stage.addActor(residue1);
		
		residue2 = new CollisionImage(assets.pass2atlas.findRegion("residue",1));
		residue2.setPosition(assets.teethPosition[0][6].x+20, assets.teethPosition[0][6].y+10);
		stage.addActor(residue2);
		
		residue3 = new CollisionImage(assets.pass2atlas.findRegion("residue",2));
		residue3.setPosition(assets.teethPosition[0][4].x-3, assets.teethPosition[0][4].y+20);
		stage.addActor(residue3);
		
		residue4 = new CollisionImage(assets.pass2atlas.findRegion("residue",1));
		residue4.setPosition(assets.teethPosition[1][2].x+10, assets.teethPosition[1][2].y+5);
		stage.addActor(residue4);

		// MathUtils.random(0, 2) includes both ends, so residues 5 to 8 pick any of the three
		// residue images each time the screen is shown.
		residue5 = new CollisionImage(assets.pass2atlas.findRegion("residue",MathUtils.random(0, 2)));
		residue5.setPosition(assets.teethPosition[1][5].x+10, assets.teethPosition[1][5].y+5);
		stage.addActor(residue5);
		

		residue6 = new CollisionImage(assets.pass2atlas.findRegion("residue",MathUtils.random(0, 2)));
		residue6.setPosition(assets.teethPosition[0][1].x+5, assets.teethPosition[0][1].y+15);
		stage.addActor(residue6);

		residue7 = new CollisionImage(assets.pass2atlas.findRegion("residue",MathUtils.random(0, 2)));
		residue7.setPosition(assets.teethPosition[1][7].x+10, assets.teethPosition[1][7].y+10);
		stage.addActor(residue7);
		
		residue8 = new CollisionImage(assets.pass2atlas.findRegion("residue",MathUtils.random(0, 2)));
		residue8.setPosition(assets.teethPosition[1][3].x+10, assets.teethPosition[1][3].y+5);
		stage.addActor(residue8);
		
		// The origin sits a few pixels off the centre; it is the point the pustule shrinks toward
		// when the syringe drains it.
		pustule1 = new CollisionImage(assets.pass2atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312, 365);
		pustule1.setOrigin(pustule1.getWidth()/2-3, pustule1.getHeight()/2-3);
		stage.addActor(pustule1);
		
		pustule2 = new CollisionImage(assets.pass2atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth()/2-1, pustule2.getHeight()/2-1);
		stage.addActor(pustule2);
		
		
		propsBoard = new Group();
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		// The board starts 250 below its place and is raised by GameStart.
		propsBoard.setPosition(0, -250);
		propsBoard.addActor(board);
		
		hook = new Hook(assets.pass2atlas);
		// Hook, syringe and tweezers are centred at x 120, 240 and 360 on the board, and each gets
		// the same point through setResetPosition.
		hook.setPosition(120-hook.getWidth()/2,0);
		hook.setResetPosition(120-hook.getWidth()/2, 0);
		hook.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// While another prop is locked onto a target, returning false refuses the touch,
				// so this listener gets no drag or up events for it.
				if(isUsingProp){
					return false;
				}else{
					// The drag handler measures movement against this stored grab point.
					touchX = x;
					touchY = y;
				
					guideGroup.showForever(guideManager.hookGuideAnimation);
					// Raising the board and then the hook puts the held prop above the game actors
					// and the other props.
					propsBoard.toFront();
					hook.isTouched = true;
					hook.toFront();
					//收起提示板
					if(cueGroup.getX()>=0)
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Moves the prop by how far the finger has slid from the grab point in the prop's
				// own coordinates; because the prop then follows, the grab point stays under the
				// finger. For example, grabbed at local (20, 30), a drag reported at (26, 28)
				// moves the prop by (6, -2).
				float moveX = hook.getX();
				float moveY = hook.getY();
				if(x!=touchX){
					moveX+=(x-touchX);
				}
				if(y!=touchY){
					moveY+=(y-touchY);
				}
				hook.setPosition(moveX, moveY);
			}
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				// On release the hook always goes back to its slot; it can hit residues only while
				// isTouched is true.
				guideGroup.stop();
				hook.isTouched = false;
				hook.reset();
			}
			
		});
		propsBoard.addActor(hook);
		
		syringe = new Syringe(assets.pass2atlas);
		syringe.setPosition(240-syringe.getWidth()/2,0);
		syringe.setResetPosition(240-syringe.getWidth()/2, 0);
		syringeListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				
				if(!isUsingProp){
					touchX = x;
					touchY = y;
				
					guideGroup.showForever(guideManager.syringeGuideAnimation);
					
					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();
					// Half a second after pickup the face turns surprised. If the syringe reaches
					// a pustule first, syringe.clear() in checkCollision removes this pending
					// action together with the listeners.
					syringe.addAction(sequence(delay(.5f),run(new Runnable(){

						@Override
						public void run() {
							state = 1;//变为紧张
						}
						
					})));

					//收起提示板
					if(cueGroup.getX()>=0)
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					return true;
				}else{
					return false;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = syringe.getX();
				float moveY = syringe.getY();
				if(x!=touchX){
					moveX+=(x-touchX);
				}
				if(y!=touchY){
					moveY+=(y-touchY);
				}
				syringe.setPosition(moveX, moveY);
			}
			@Override
			public void touchUp(InputEvent event, float x,float y, int pointer, int button) {
				// On release the face returns to normal. A drop that locks onto a pustule never
				// reaches this, because checkCollision removes the touch focus first.
				state = 0;
				guideGroup.stop();
				syringe.isTouched = false;
				syringe.reset();
			}
			
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);
		
		
		barbtweezers = new Barbtweezers(assets.pass2atlas, assets);
		barbtweezers.setPosition(360-barbtweezers.getWidth()/2,0);
		barbtweezers.setResetPosition(360-barbtweezers.getWidth()/2, 0);
		barbtweezersListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// Same pickup rule as the hook: refused while another prop is locked.
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
				
					guideGroup.showForever(guideManager.barbtweezersGuideAnimation);
					propsBoard.toFront();
					barbtweezers.isTouched = true;
					barbtweezers.toFront();

					//收起提示板
					if(cueGroup.getX()>=0)
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float moveX = barbtweezers.getX();
				float moveY = barbtweezers.getY();
				if(x!=touchX){
					moveX+=(x-touchX);
				}
				if(y!=touchY){
					moveY+=(y-touchY);
				}
				barbtweezers.setPosition(moveX, moveY);
			}
			@Override
			public void touchUp(InputEvent event, float x,float y, int pointer, int button) {
				// Like the hook, released tweezers go back to their slot unless checkCollision has
				// already taken the touch focus away.
				guideGroup.stop();
				barbtweezers.isTouched = false;
				barbtweezers.reset();
			}
			
		};
		barbtweezers.addListener(barbtweezersListener);
		propsBoard.addActor(barbtweezers);
		

		
		cueGroup = new Group();
		// A tap toggles the card only when no move is running, so repeated taps cannot stack
		// moves. Opening also restarts the 6-second auto-hide timer.
		cueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX()<=-50){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else{
						cueGroup.addAction(moveTo(-131f, 730-cue_board.getHeight(), 0.3f));
					}
					
				}
			}
			
		});
		// A rightward fling opens a hidden card and a leftward fling closes a shown one; any other
		// combination does nothing.
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(moveTo(-131f, 730-cue_board.getHeight(), 0.3f));
						
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The card starts fully off the left edge; GameStart slides it to x 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox  = new Image[3];
		// Two boxes per row, 58 apart, with rows 45 apart: i = 0 at (45, h-55), i = 1 at (103,
		// h-55) and i = 2 at (45, h-100), where h is the board height.
		for(int i = 0; i<cue_checkbox.length; i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition((i%2)*(58)+45,
					cue_board.getHeight()-55-(i/2)*(45));
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		// Ticks share the checkbox positions, are centred for the card's wobble, and stay hidden
		// until cueBoardUpdate finds the matching task done.
		cue_tick  = new Image[3];
		for(int i = 0; i<cue_tick.length; i++){
			cue_tick[i]= new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition((i%2)*(58)+45,
					cue_board.getHeight()-55-(i/2)*(45));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image  = new Image[3];
		cue_image[0] = new Image(assets.pass2atlas.findRegion("cue_barbtweezers"));
		cue_image[1] = new Image(assets.pass2atlas.findRegion("cue_syringe"));
		cue_image[2] = new Image(assets.pass2atlas.findRegion("cue_hook"));
		// Icons use the same grid shifted 35 left and 5 down.
		for(int i = 0; i<cue_image.length; i++){
			cue_image[i].setPosition((i%2)*(58)+10,
					cue_board.getHeight()-60-(i/2)*(45));
			cueGroup.addActor(cue_image[i]);
		}
		
		/*添加great*/
		great = new ShowGreat(assets.publicatlas);
		// Lives on ui_stage, so it keeps animating while the game stage is frozen.
		ui_stage.addActor(great);
		
		/*添加指导*/
		guideGroup = new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470-guideGroup.getWidth(), 790-guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		//pause
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x -90, off screen, and slides to x 10 in GameStart.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener() {
        	public void clicked(InputEvent event, float x, float y) {
        			// Ignored once gameIsFinish is set, so the end sequence cannot be paused.
        			if(!gameIsFinish){//如果还没解决干净东西
		        		AudioManager.getInstance().play(assets.sound_button_short);
		        		// Handler message 5 is sent on pause unless Data reports ad-free.
		        		if(!Data.getInstance().isAdFree()){//显示广告
		    				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		    			}
		        		pauseGroup.setVisible(true);
		        		pause_black_cover.setVisible(true);
		        		
			        	// Stops render() from acting the game stage and running the game logic
			        	// until continue is pressed.
			        	gameIsPause = true;
        			}
        	}
		});
		ui_stage.addActor(pauseButton);
		
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click handler gives the dim cover a listener that accepts touches, so taps on
		// the dimmed area are claimed by the cover.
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
		
		// Nine-patch with 20-pixel borders; stretching the middle to 160 makes the panel 20 + 160
		// + 20 = 200 high.
		NinePatch pauseBoardNinePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pauseBoardNinePatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardNinePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally and straddles the panel's top edge, half of it above.
		pauseTitle.setPosition(
				pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,
				pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		//quit
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Unlike the back key, this switches screens at once from inside the click handler, with
		// the same unload rule and destination as render(), and sends the same one-time level3_02
		// event.
		quitButton.addListener(new ClickListener() {
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().stopMusic();
        		AudioManager.getInstance().play(assets.sound_button_long);
		    		
        		if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass2atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass2atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
        		
    			//flurry渠道统计
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_02", false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("level3", "level3_02");
					FlurryAgent.logEvent("level", params);
				
					Data.getInstance().getFlurryPrefs().putBoolean("level3_02", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		//继续游戏
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener() {
        	public void clicked(InputEvent event, float x, float y) {

        		AudioManager.getInstance().play(assets.sound_button_short);

    			// Message 6 goes to the Platform handler on every resume, whatever the ad-free
    			// status.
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
		// Starts below the screen with touch disabled; gameOver slides it up and enables it once
		// it arrives.
		done.setPosition(240-done.getWidth()/2, -100);
		// Leaves the level with the same atlas unload and destination rule used for quitting.
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass2atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass2atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					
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

		
		/*以下是对话部分的更改*/
		dialogueGroup = new Group();
		// A tap anywhere on the dialogue, or on its label, sets subNumber one short of the end so
		// render() completes the text on its next tick.
		dialogueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				/*直接显示完全部字*/
				subNumber = finalString.length()-1;
			}
			
		});
		ui_stage.addActor(dialogueGroup);
		
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);
		
		LabelStyle dialogueLabelStyle = new LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		
		// The typewriter grows currentString toward finalString one character at a time.
		currentString = "";
		finalString = "Poor Marry! Some fish bones stuck in her throat. Let's help her!";
		
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		// Top-left alignment keeps text anchored at the top while lines wrap and grow downward as
		// characters are added.
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);//左上对齐
		dialogueLabel.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				/*读取完当前的字*/
				subNumber = finalString.length()-1;
			}
			
		});
		dialogueGroup.addActor(dialogueLabel);
		
		/*下一句按钮*/
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth()-nextButton.getWidth()-10, 10);
		// Hidden until the whole text is shown; tapping it starts play.
		nextButton.addListener(new ClickListener() {
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
        		
			    GameStart();
			}
		});
		
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		// The subtitle sound loops while the text types; render() stops it once the text is
		// complete.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		/*场景转换时的屏幕过度*/
		transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480, 800);
		// Reveals the scene by fading the black cover out and then hiding it.
		transformEffect.addAction(sequence(fadeOut(0.5f), visible(false)));
		ui_stage.addActor(transformEffect);
		
		super.show();
		
		//flurry渠道统计
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_02", false)){
			// level1_02 is logged only while its Flurry-preferences flag is unset; relevel1_02
			// below is logged on every show.
			Map<String, String> params = new HashMap<String, String>();
			params.put("level1", "level1_02");
			FlurryAgent.logEvent("level", params);
		
			Data.getInstance().getFlurryPrefs().putBoolean("level1_02", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		//flurry渠道统计
		Map<String, String> params = new HashMap<String, String>();
		params.put("relevel1", "relevel1_02");
		FlurryAgent.logEvent("relevel", params);
	}
	
	@Override
	public void hide() {
		super.hide();
		// Removes the game stage's actors; the next show() builds everything again.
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
		
		// Disposes the game stage only if show() has created one.
		if(stage!=null){
			stage.dispose();
		}
	}

	/**
	 * Hides the dialogue and slides the playing UI in over 0.5 s with pow2Out easing: the pause
	 * button to x 10, the cue card to x 0 and the props board to y 0.
	 */
	void GameStart(){
		gameIsStart = true;
		/*转场景*/
		dialogueGroup.setVisible(false);
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(),0.5f, pow2Out));
		// after() waits for the pause button's slide to end, so the menu music starts 0.5 s after
		// the start sound.
		pauseButton.addAction(after(run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, pow2Out));
		propsBoard.addAction(moveTo(0, 0, 0.5f, pow2Out));
		
	}
	
	/**
	 * Polls the held props each frame. The syringe tip is tested against the pustule boxes, the
	 * hook's box against each residue, and the tweezers point against barbPolygon. A hit on a
	 * pustule or the barb locks that prop in place and swaps its drag listener for a fling gesture
	 * that finishes the job.
	 */
	public void checkCollision() {

		/*检测鼠标对于脓疱的碰撞*/
		if(syringe.isTouched){
			// pustule2 is tested only when the tip is outside pustule1's box, so at most one
			// pustule is taken per frame.
			if(pustule1.getRectangle().contains(syringe.getSyringePoint())){
				// isIn stays false from this lock until the syringe has flown off and been reset,
				// so no second pustule can be taken in between.
				if(isIn&&pustule1.isVisible()){
					// isUsingProp makes every prop refuse new touches until the sequence ends.
					isUsingProp = true;
					// Places the syringe at the pustule's centre minus fixed offsets, (35, 220)
					// here and (33, 218) for pustule2, so it sits in the same spot whatever the
					// release point.
					syringe.setPosition(
						pustule1.getX()+pustule1.getWidth()/2-32-3,
						pustule1.getY()+pustule1.getHeight()/2-217-3);
					// Removing the touch focus ends the drag without a touchUp, so the syringe is
					// not sent back to its slot and state is not reset to 0.
					stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
					
					AudioManager.getInstance().play(assets.sound_syringe);
					// clear() drops the syringe's actions and listeners, including the pending
					// surprised-face action and the drag listener, before the fling listener is
					// added.
					syringe.clear();
					isIn = false;
					isInhale = true;
					if(!isUseSyringe){//如果第一次吸病菌
						fear_value+=1;
						isUseSyringe = true;
					}
					state = 2;//变为吸病菌
					
					// A fling with negative vertical velocity drains the pustule: it shrinks over
					// 1 s and is hidden. The syringe waits 1.2 s, restores the normal face, flies
					// to (480, 170) over 0.5 s and is then reset with its drag listener. isInhale
					// is cleared at once, so only the first such fling counts.
					syringe.addListener(new ActorGestureListener(){
	
						@Override
						public void fling(InputEvent event, float velocityX,
								float velocityY, int button) {
							if(isInhale&&velocityY<0){
								syringe.inhale();
								pustule1.addAction(sequence(scaleTo(0,0,1f),run(new Runnable() {
									
									@Override
									public void run() {
										pustule1.setVisible(false);
									}
								})));
								syringe.addAction(sequence(delay(1.2f), run(new Runnable() {
									
									@Override
									public void run() {
										state = 0;//变为正常
									}
								}),moveTo(480, 170, 0.5f),run(new Runnable() {
									
									@Override
									public void run() {
										// Props are unlocked and isIn restored only after the
										// fly-off, so nothing can be picked up while the syringe
										// is leaving.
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
				
			}else if(pustule2.getRectangle().contains(syringe.getSyringePoint())){
				// Same lock and drain sequence as for pustule1, with offsets one pixel smaller.
				if(isIn&&pustule2.isVisible()){
					isUsingProp = true;
					syringe.setPosition(
							pustule2.getX()+pustule2.getWidth()/2-32-1,
							pustule2.getY()+pustule2.getHeight()/2-217-1);
					stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
											
					AudioManager.getInstance().play(assets.sound_syringe);
					syringe.clear();
					isIn = false;
					isInhale = true;
					if(!isUseSyringe){//如果第一次吸病菌
						fear_value+=1;
						isUseSyringe = true;
					}
					state = 2;//变为吸病菌
					
					syringe.addListener(new ActorGestureListener(){

						@Override
						public void fling(InputEvent event, float velocityX,
								float velocityY, int button) {
							if(isInhale&&velocityY<0){
								syringe.inhale();
								pustule2.addAction(sequence(scaleTo(0,0,1f),run(new Runnable() {
									
									@Override
									public void run() {
										pustule2.setVisible(false);
									}
								})));
								syringe.addAction(sequence(delay(1.2f), run(new Runnable() {
									
									@Override
									public void run() {
										state = 0;//变为正常
									}
								}),moveTo(480, 170, 0.5f),run(new Runnable() {
									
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
		
		/*检测鼠标对于食物的碰撞*/
		if(hook.isTouched){
			
			// The else-if chain flicks away at most one residue per frame: the first, in order
			// from residue1, whose box overlaps the hook's box.
			if(residue1.getRectangle().overlaps(hook.getRectangle())&&residue1.isVisible()&&isPinch1){
				AudioManager.getInstance().play(assets.sound_hook);
				// isPinch1 stays false for the 0.6 s flick so overlaps on later frames do not
				// restart it; by the time it is true again the residue is hidden and skipped by
				// the isVisible test.
				isPinch1 = false;
				// The flick is a 0.1 s kick of 10 to 20 pixels right and 10 up with a random
				// clockwise turn of 90 to 150 degrees, then a 0.5 s drop of 100 pixels while
				// fading out, then hiding.
				residue1.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f),
						rotateBy(MathUtils.random(-150, -90), .1f)),
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						run(new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
						isPinch1 = true;
					}
				})));
			}else if(residue2.getRectangle().overlaps(hook.getRectangle())&&residue2.isVisible()&&isPinch2){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch2 = false;
				residue2.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f),
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						run(new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
						isPinch2 = true;
					}
				})));
			}else if(residue3.getRectangle().overlaps(hook.getRectangle())&&residue3.isVisible()&&isPinch3){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch3 = false;
				residue3.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f), 
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						
						run(new Runnable() {
					@Override
					public void run() {
						residue3.setVisible(false);
						isPinch3 = true;
					}
				})));
			}else if(residue4.getRectangle().overlaps(hook.getRectangle())&&residue4.isVisible()&&isPinch4){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch4 = false;
				residue4.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f), 
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						
						run(new Runnable() {
					@Override
					public void run() {
						residue4.setVisible(false);
						isPinch4 = true;
					}
				})));
			}else if(residue5.getRectangle().overlaps(hook.getRectangle())&&residue5.isVisible()&&isPinch5){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch5 = false;
				residue5.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f), 
						rotateBy(MathUtils.random(-150, -90), .1f)),
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						run(new Runnable() {
					@Override
					public void run() {
						residue5.setVisible(false);
						isPinch5 = true;
					}
				})));
			}else if(residue6.getRectangle().overlaps(hook.getRectangle())&&residue6.isVisible()&&isPinch6){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch6 = false;
				residue6.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f),
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel( moveBy(0,-100,0.5f),alpha(0, 0.5f)), 
						run(new Runnable() {
					@Override
					public void run() {
						residue6.setVisible(false);
						isPinch6 = true;
					}
				})));
			}else if(residue7.getRectangle().overlaps(hook.getRectangle())&&residue7.isVisible()&&isPinch7){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch7 = false;
				residue7.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f), 
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 

						run(new Runnable() {
					@Override
					public void run() {
						residue7.setVisible(false);
						isPinch7 = true;
					}
				})));
			}else if(residue8.getRectangle().overlaps(hook.getRectangle())&&residue8.isVisible()&&isPinch8){
				AudioManager.getInstance().play(assets.sound_hook);
				isPinch8 = false;
				residue8.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, .1f), 
						rotateBy(MathUtils.random(-150, -90), .1f)), 
						parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)), 

						run(new Runnable() {
					@Override
					public void run() {
						residue8.setVisible(false);
						isPinch8 = true;
					}
				})));
			}
			
			
		}
		// Needs the tweezers point inside the rotated barb polygon, isClamp set and the wound
		// still showing.
		if(barbtweezers.isTouched){
			if(barbPolygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)&&isClamp&&barb_wound.isVisible()){
				isUsingProp = true;
				// Snaps the tweezers to (group x + 9, group y - 171), measured from the wound's
				// rotation origin (31, 14).
				barbtweezers.setPosition(
						barb_wound.getX()+31-32+10,
						barb_wound.getY()+14-182-3);
				// As with the syringe, dropping the focus and clearing the tweezers means no
				// touchUp reset and no drag listener while the barb is held.
				stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
				
				barbtweezers.clear();
				barbtweezers.pinch(barb, 10, -3, 31, 4, -15);
				// A second upper cover with the group's position, origin and rotation is added to
				// the stage last, so it draws above the props board and the held tweezers; the
				// group's own upper cover and barb are hidden in its place.
				newbarbcoverUp = new Image(assets.pass2atlas.findRegion("barbcover_up"));
				newbarbcoverUp.setPosition(barb_wound.getX(),barb_wound.getY());
				newbarbcoverUp.setOrigin(31, 14);
				newbarbcoverUp.setRotation(-15);
				stage.addActor(newbarbcoverUp);
				
				barbcoverUp.setVisible(false);
				barb.setVisible(false);
				isClamp = false;
				isCanPull = true;
				barbtweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						// Only a fling faster than 150 to the right pulls the barb.
						if(isCanPull&&velocityX>150){
							state = 3;
							if(!isUseBarbtweezers){
								fear_value+=1;
								isUseBarbtweezers = true;
							}
							// The pull moves the tweezers (34.8, -9.3) over 0.7 s, a stroke of
							// about 36 pixels at roughly -15 degrees (9.3 / 34.8 ≈ tan 15°), which
							// matches the wound's slant.
							barbtweezers.addAction(sequence(moveBy(34.8f,-9.3f,0.7f,Interpolation.pow4In),delay(0.5f),run(new Runnable() {
								
								@Override
								public void run() {
									state = 0;//变为正常
								}
							}),moveTo(480, 170, 0.5f),run(new Runnable() {
								
								@Override
								public void run() {
									isUsingProp = false;
									guideGroup.stop();
									barbtweezers.clearListeners();
									barbtweezers.resetPosition();
									barbtweezers.addListener(barbtweezersListener);
									// isClamp returns to true here; once barb_wound is hidden, its
									// isVisible test keeps the barb check off.
									isClamp = true;
								}
							})));
							// The wound fades from 1.2 s to 1.7 s after the fling, while the
							// tweezers pull away, and then both it and the extra cover are hidden.
							// cueBoardUpdate and gameOver read the hidden barb_wound as the task
							// being done.
							barb_wound.addAction(sequence(
									delay(1.2f),
									alpha(0,0.5f), 
									run(new Runnable() {
								
								@Override
								public void run() {
									barb_wound.setVisible(false);
									newbarbcoverUp.setVisible(false);
								}
							})));
							// Cleared at once, so only one fling pulls.
							isCanPull = false;
						}
					}
				});
			}
		}
	}


	/**
	 * Sets an expression animation from state on every frame, at the fixed point (125, 529). In
	 * state 0 the calmer variant is used until fear_value reaches 2, that is, until the syringe or
	 * the tweezers has been used. Any other state value leaves the expression unchanged.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0://standard
			if(fear_value<2){
				expressionAct.setExpression(expressionManager.pass2state0_0, 125, 800-271);
			}else{
				expressionAct.setExpression(expressionManager.pass2state0_1, 125, 800-271);
			}
			break;
		case 1://surprised
			expressionAct.setExpression(expressionManager.pass2state1, 125, 800-271);
			break;
		case 2://inhale
			expressionAct.setExpression(expressionManager.pass2state2, 125, 800-271);
			break;
		case 3://pull
			expressionAct.setExpression(expressionManager.pass2state3, 125, 800-271);
			break;
	
		default:
			break;
				
		}
	}

	/**
	 * Hides the cue card once it has been fully out for 6 s with no move running, and ticks each
	 * task when all its targets are hidden: tick 0 for the wound, tick 1 for both pustules, tick 2
	 * for all eight residues. Each tick fires once, guarded by its own visibility, with a 5, -10,
	 * 5 degree wobble that ends back at 0 and a Great banner.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		
		if(!barb_wound.isVisible()&&!cue_tick[0].isVisible()){
			//吸引注意力
			cue_tick[0].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5,0.1f)));	
			great.showGreat();
		}
		
		if(!pustule1.isVisible()&&!pustule2.isVisible()&&!cue_tick[1].isVisible()){
			//吸引注意力
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()
				&&!residue4.isVisible()&&!residue5.isVisible()&&!residue6.isVisible()
				&&!residue7.isVisible()&&!residue8.isVisible()&&!cue_tick[2].isVisible()){
			//吸引注意力
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5,0.1f)));
			great.showGreat();
		}
	}
	
	@Override
	public void removeDisease() {
		// Clears one task at a time in a fixed order. While any residue shows, every visible
		// residue is flashed away; after that, the visible pustules; after those, the barb wound.
		// Each actor is hidden by a callback 0.2 s after its flash, and then flurryFirstUse(2) is
		// called.
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()
				&&!residue4.isVisible()&&!residue5.isVisible()&&!residue6.isVisible()
				&&!residue7.isVisible()&&!residue8.isVisible()){
			
			if(!pustule1.isVisible()&&!pustule2.isVisible()){
				if(barb_wound.isVisible()){
					// Flashes at the barb's horizontal centre and the lower cover's middle height,
					// measured in the group's unrotated frame.
					RemoveFlash(barb_wound.getX()+barb.getWidth()/2, barb_wound.getY()+barbcoverDown.getHeight()/2, new Runnable() {
						@Override
						public void run() {
							barb_wound.setVisible(false);
						}
					});
				}
			}else{
				if(pustule1.isVisible()){
					RemoveFlash(pustule1.getX()+pustule1.getWidth()/2, pustule1.getY()+pustule1.getHeight()/2, new Runnable() {
						@Override
						public void run() {
							pustule1.setVisible(false);
						}
					});
				}
				if(pustule2.isVisible()){
					RemoveFlash(pustule2.getX()+pustule2.getWidth()/2, pustule2.getY()+pustule2.getHeight()/2, new Runnable() {
						@Override
						public void run() {
							pustule2.setVisible(false);
						}
					});
				}
				
			}
		}else{

			if(residue1.isVisible()){
				// Residue flashes use the tooth position each residue was placed from, not the
				// residue's own position.
				RemoveFlash(assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
					}
				});
			}
			if(residue2.isVisible()){
				RemoveFlash(assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
					}
				});
			}
			if(residue3.isVisible()){
				RemoveFlash(assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						residue3.setVisible(false);
					}
				});
			}
			if(residue4.isVisible()){
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						residue4.setVisible(false);
					}
				});
			}
			if(residue5.isVisible()){
				RemoveFlash(assets.teethPosition[1][5], new Runnable() {
					@Override
					public void run() {
						residue5.setVisible(false);
					}
				});
			}
			if(residue6.isVisible()){
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						residue6.setVisible(false);
					}
				});
			}
			if(residue7.isVisible()){
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {
					@Override
					public void run() {
						residue7.setVisible(false);
					}
				});
			}
			if(residue8.isVisible()){
				RemoveFlash(assets.teethPosition[1][3], new Runnable() {
					@Override
					public void run() {
						residue8.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(2);//flurry渠道统计		

	}
	
	
	/**
	 * Takes a flash from the pool, adds it to ui_stage and starts it at the point. After 0.2 s it
	 * runs the caller's hide action and returns the flash to the pool. The two overloads differ
	 * only in how the point is passed.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashManager);
			}}
		)));
	}
	
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(sequence(delay(delayTime), run(runnable), run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashManager);
			}}
		)));
	}
	
	/**
	 * Polled each frame after the start; once every residue, both pustules and the wound are
	 * hidden, it runs the end sequence a single time.
	 */
	public void gameOver() {
		if(!pustule1.isVisible()&&!pustule2.isVisible()){
		}
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()){
		}
		if(!barb_wound.isVisible()){
		}
			
		if(!pustule1.isVisible()&&!pustule2.isVisible()&&
				!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&
				!residue5.isVisible()&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible()&&
				!barb_wound.isVisible()&&!gameIsFinish){
			
			// Set first, so the next frame's poll does not start the sequence again.
			gameIsFinish = true;
			// The 1 s delay is a game-stage action, so it counts down only while the game is not
			// paused.
			stage.addAction(sequence(delay(1),run(new Runnable() {
				// The props board drops over 0.5 s with pow2In easing before the photo begins.
				public void run() {
					//移走道具板
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(),-250,0.5f,Interpolation.pow2In),
							Actions.run(new Runnable(){

								@Override
								public void run() {
									// The photo plays the settlement sound and calls takePhoto.
									// The white cover fades in over 0.3 s, then the frame and the
									// flash appear, then the cover fades out over 0.5 s. After a
									// 0.5 s pause the done button slides up.
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									
									photoSpine.takePhoto();
									flashCover.addAction(sequence(
											visible(true),
											fadeIn(0.3f, Interpolation.pow3In),
											Actions.run(new Runnable() {
												//显示这个frame框框
												public void run() {
													frame.setVisible(true);

													// From here on the game stage no longer acts, while
													// this ui_stage sequence carries on.
													gameIsPause = true;
													flashSpine.showFlash();
												}
											}),
											fadeOut(0.5f),visible(false),
											delay(0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													// The target y is 20 plus 64 density-scaled pixels
													// converted to the 800-high stage. With density 2 on
													// a 1280-pixel-high screen, 64 × 2 × 800 / 1280 =
													// 80, so y = 100.
													done.addAction(moveTo(240-done.getWidth()/2,20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f, Interpolation.pow2Out));
													done.addAction(after(Actions.run(new Runnable() {
														@Override
														public void run() {
															// The done button accepts touches only once its
															// slide has finished.
															done.setTouchable(Touchable.enabled);
															// Without ad-free, handler message 5 is sent, and
															// message 9 as well when Data's interrupt count is
															// at least 2.
															if(!Data.getInstance().isAdFree()){//显示广告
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
							}
					)));

					// The pause button and the cue card slide off to the left at the same time as
					// the board drops.
					pauseButton.addAction(moveTo(-pauseButton.getWidth(),pauseButton.getY(),0.5f, pow2In));
					cueGroup.addAction(moveTo(0-cue_board.getWidth(),cueGroup.getY(),0.5f, pow2In));
				}
			})));
			// The pass2 flag is saved at once, before any of the delayed sequence plays.
			Data.getInstance().getPrefs().putBoolean("pass2", true);
			Data.getInstance().getPrefs().flush();
			// Ends any drag in progress, and isUsingProp = true makes every prop refuse new
			// touches.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true;

			//flurry渠道统计
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_02", false)){
				// level2_02 is logged only while its Flurry-preferences flag is unset; relevel2_02
				// is logged on every completion.
				Map<String, String> params = new HashMap<String, String>();
				params.put("level2", "level2_02");
				FlurryAgent.logEvent("level", params);
			
				Data.getInstance().getFlurryPrefs().putBoolean("level2_02", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			//flurry渠道统计
			Map<String, String> params = new HashMap<String, String>();
			params.put("relevel2", "relevel2_02");
			FlurryAgent.logEvent("relevel", params);
			
		}
	}

}
