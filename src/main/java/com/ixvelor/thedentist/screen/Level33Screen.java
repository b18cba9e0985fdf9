/*
 * Runs one timed treatment level in which the player drags tools from a two-page tray onto a
 * hippo's mouth to clear a water drop, three odors, three tartar patches, two decays and two
 * cockroaches. show() loads the level's atlases, calls init() to reset the flags, builds the game
 * stage, the UI stage, each tool with its drag listener, the cue board and the pause and result
 * widgets, then calls GameStart() to slide them in. Each unpaused frame, render() runs
 * checkCollision(), update(), cueBoardUpdate() and gameOver(), which share state, fear_value and
 * the per-tool flags. Exits to the selection or loading screen in this class unload the two
 * atlases show() loaded, using the _low file names when pTypeIsLow is set.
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
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.esotericsoftware.spine.NewAssetManager;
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
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Cockroach;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level33Screen extends TimingScreen{
	/**
	 * Game-world stage in a 480x800 virtual space holding the mouth, diseases, both tool trays and
	 * the cue board; pause, result and flash widgets go on ui_stage instead.
	 */
	GameStage stage;
	/**
	 * Rebuilt every frame in checkCollision() from the pipe's own getX/getY, which are relative to
	 * propsBoard, and tested against the water drop's rectangle.
	 */
	Vector2 suction_pipePoint;//吸管管口座标
	Image suction_pipe;
	Image background;
	Image mouth;
	Cockroach cockroach2;
	Cockroach cockroach1;
	Image hippo;
	/**
	 * Selects the face in chooseExpression(): 0 idle, 1 hammer or drill held for 0.5 s, 2 drill
	 * working or hammer striking, 3 pipe draining the water. The pipe, drill and hammer touchUp
	 * handlers set it back to 0.
	 */
	int state;
	/**
	 * Page one of the tray: hammer, drill, fillings, vacuum cleaner and suction pipe; it starts at
	 * y -250 and GameStart() raises it to 0.
	 */
	Group propsBoard;//道具板
	/**
	 * Page two: brush, garlic and cross; it waits at x 480, off the right edge, until a flip moves
	 * it to 0.
	 */
	Group propsBoard2;//道具板
	/**
	 * Starts transparent and hidden; gameOver() fades it in and out around the end-of-level photo.
	 */
	Image flashCover;//闪烁瞬间白屏
	/**
	 * Hidden until the white flash in gameOver() peaks.
	 */
	Image frame;//底框图片
	
	/**
	 * Each odor drifts and pulses forever until the vacuum cleaner absorbs it; once all three are
	 * hidden, cue 1 is ticked.
	 */
	Odor odor1;
	Odor odor2;
	Odor odor3;
	
	/**
	 * Built from vertices in show() and handed to both cockroaches as the area they may use.
	 */
	Polygon rangeOfActivities;

	float[] vertices;
	
	/**
	 * Drained by the suction pipe: checkCollision() sinks and shrinks it, then hides it, which
	 * ticks cue 0.
	 */
	CollisionImage water;
	
	CollisionImage toothUp_0;
	/**
	 * Set the first time the hammer covers cockroach1 (or when removeDisease() clears it); that
	 * path stops the wobble of this tooth and its tartar once.
	 */
	boolean toothUp_0IsHit;
	CollisionImage toothUp_1;
	boolean toothUp_1IsHit;
	CollisionImage tartarUp_0;
	CollisionImage tartarUp_1;

	CollisionImage tartarDown_1;
	Decay decay1;
	Decay decay2;
	
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	/**
	 * Starts at 1 and gains 1 on the first use of the pipe, the drill and the hammer, each guarded
	 * by its isUse flag, so it stays within 1..4; any value of 2 or more switches the idle face.
	 */
	float fear_value;
	
	Brush brush;
	VacuumCleaner vacuumCleaner;
	Cross cross;
	Garlic garlic;
	Fillings fillings;
	Hammer hammer;
	DianZuan dianZuan;	
	
	/**
	 * Rate for the water's scale loss; each draining frame recomputes it as 0.5 plus the scale
	 * already lost, so it climbs from 0.5 toward 1.5 as the drop empties.
	 */
	float shrinkSpeed=0.5f;//水滴缩小速度
	
	/**
	 * First-use flags, so each of these tools raises fear_value only once per attempt.
	 */
	boolean isUseDianZuan=false;
	boolean isUseSuctionPipe=false;
	boolean isUseHammer=false;
	
	/**
	 * Last pan deltaY seen over each tartar patch (1 tartarDown_1, 2 tartarUp_0, 3 tartarUp_1); a
	 * pan counts only when its deltaY has the opposite sign to this value or either is zero.
	 */
	float brushpanDirection1;
	float brushpanDirection2;
	float brushpanDirection3;
	/**
	 * Counted stroke length per patch; only init() resets it, so progress survives lifting and
	 * re-grabbing the brush.
	 */
	float brushpanDistance1;//刷牙笔滑动距离
	float brushpanDistance2;//刷牙笔滑动距离
	float brushpanDistance3;//刷牙笔滑动距离
	
	/**
	 * left_board lives on page two and flips back to page one; right_board lives on page one. The
	 * arrow for the page being left hides at once, and the other appears only when the slide ends.
	 */
	NewButton left_board;
	NewButton right_board;
	
	//闪烁光特效
	FlashSpine flashSpine;
	/**
	 * Triggered by gameOver() to take the end-of-level photo.
	 */
	PhotoSpine photoSpine;
	
	ShowGreat great;
	
	//include 2 pages
	Image board;//道具板底图
	Image board2;//道具板底图
	
	Group cueGroup;//提示组合
	/**
	 * The cue arrays share index order 0..5: pipe/water, vacuum/odors, brush/tartar, drill/decay
	 * layers, fillings/decays gone, hammer/cockroaches.
	 */
	Image cue_board;//提示板
	Image[] cue_checkbox;//复选框
	Image[] cue_tick;// 勾号
	
	Image[] cue_mark;// 问号
	Image[] cue_image;// 图片提示
	
	/**
	 * Seconds the cue board has been fully out; cueBoardUpdate() tucks it away at 6.
	 */
	float cueShowTime;
	
	/**
	 * Pool used by RemoveFlash(); flashEfMg below is a single flash kept on the stage for
	 * brushing.
	 */
	Pool<FlashEffectManager> flashPool;
	FlashEffectManager flashEfMg;
	
	/**
	 * Actor-local grab point shared by every tool listener: set in touchDown and read in
	 * touchDragged.
	 */
	float touchX;
	float touchY;
	
	/**
	 * While true, render() skips game logic and stage.act(), but both stages still draw and
	 * ui_stage still acts.
	 */
	boolean gameIsPause;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton replayButton;
	NewButton continueButton;
	NewButton done;
	Image pause_black_cover;
	
	NewButton pauseButton;//暂停按钮
	

	/**
	 * Slot divisor for the trays: tools are centred on multiples of 480/(propsNum+1) = 80 px,
	 * giving x 80, 160, 240, 320 and 400.
	 */
	int propsNum=5;
	
	/**
	 * True while an odor absorption animation runs; it blocks a second odor from starting until
	 * the first is hidden.
	 */
	boolean isSunking=false;

	
	public Level33Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets every per-attempt flag and counter and makes a new flash pool; show() calls it before
	 * building actors, so a replay through setScreen starts from clean values.
	 */
	void init(){
		// Reads assets.pass33atlas, so init() has to run after show() has loaded that atlas.
		expressionManager=new ExpressionManager(assets.pass33atlas,9);
		
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		state=0;
		fear_value=1;
		isUsingProp=false;
		shrinkSpeed=0.5f;
		
		brushpanDirection1=0;
		brushpanDirection2=0;
		brushpanDirection3=0;
		
		brushpanDistance1=0;
		brushpanDistance2=0;
		brushpanDistance3=0;
		
		isUseDianZuan=false;
		isUseSuctionPipe=false;
		isUseHammer=false;
		
		toothUp_0IsHit=false;
		toothUp_1IsHit=false;
		
		isSunking=false;
		
		cueShowTime=0;
		
	     // obtain() builds a new FlashEffectManager only when the pool has no freed one to hand
	     // back.
	     flashPool = new Pool<FlashEffectManager>(){
	            @Override
	            protected FlashEffectManager newObject() {
	                return new FlashEffectManager();
	            }
	        };		
	}


	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // A paused frame (pause menu or the end-of-level freeze) skips collisions and stage.act(),
        // and countDown gets no delta, while the stages keep drawing and ui_stage keeps animating.
        if(!gameIsPause){
        	chooseExpression();
    		// Gameplay checks run only while gameIsStart is set; init() clears it.
    		if(gameIsStart){
    			// Collisions change state and visibility first, so cueBoardUpdate() and gameOver()
    			// see this frame's results in the same frame.
    			checkCollision();
    			update();
    			cueBoardUpdate(delta);
    			gameOver();
    		}
    		stage.act();
    		countDown(delta);
        }
        stage.draw();
        ui_stage.act();
		ui_stage.draw();
		
		
		// The back key only sets isCanSetScreen; the atlas unloading and screen switch happen
		// here, after the frame has drawn.
		if(isCanSetScreen){
			// The low-quality path returns through loadingResoureScreen with state 49, while the
			// other goes straight to selectTimingScreen.
			if(mainGame.pTypeIsLow){
				NewAssetManager m=assets.manager;
				m.unload("data/pass33atlas_low.atlas");
				m.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				NewAssetManager m=assets.manager;
				m.unload("data/pass33atlas.atlas");
				m.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);		
			}
		}
		
		super.render(delta);
	}



	@Override
	public void resize(int width, int height) {

	}



	@Override
	public void show() {
		/*
		 * 加载图片集
		 */
		if(mainGame.pTypeIsLow){
			// Each atlas is loaded only if the manager lacks it; the empty loop blocks until
			// update() reports completion, and the field is assigned only after such a fresh load.
			NewAssetManager m=assets.manager;
			if(!m.isLoaded("data/pass33atlas_low.atlas")){
				m.load("data/pass33atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass33atlas=m.get("data/pass33atlas_low.atlas",TextureAtlas.class);
			}
			if(!m.isLoaded("data/bg5atlas_low.atlas")){
				m.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg5atlas=m.get("data/bg5atlas_low.atlas",TextureAtlas.class);
			}
		}else{
			NewAssetManager m=assets.manager;
			if(!m.isLoaded("data/pass33atlas.atlas")){
				m.load("data/pass33atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass33atlas=m.get("data/pass33atlas.atlas",TextureAtlas.class);
			}	
			if(!m.isLoaded("data/bg5atlas.atlas")){
				m.load("data/bg5atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg5atlas=m.get("data/bg5atlas.atlas",TextureAtlas.class);
			}
		}
		// Runs before any actor is built, since the actors and listeners read the flags it resets.
		init();
		
		//初始化游戏主屏
		
		stage=new GameStage(480, 800, false, batch);
		//0.  监听返回键
		stage.addListener(new InputListener(){
			// Back key, first matching case wins: a small full-screen view reported by Platform
			// gets message 16, an open prompt or store closes, a running game pauses or, if
			// already paused, leaves the level, and a finished game leaves once a result button is
			// enabled.
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// The store shrinks toward the screen centre (240,400) while fading over
						// 0.2 s, then hides, as its black cover fades out.
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0, 0, 0.2f),Actions.moveTo(240, 400,0.2f)),Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f),Actions.visible(false)));
					}else if(gameIsStart&&!gameIsFinish){
						// A second back press while the pause menu is open leaves the level by way
						// of isCanSetScreen in render().
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen=true;
							
							// The quit event is logged once: after the first log, the flag in the
							// analytics prefs is set and flushed, so later checks skip it.
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_33", false)){
								Map<String, String> parms = new HashMap<String, String>();
								parms.put("level3", "level3_33");
								FlurryAgent.logEvent("level", parms);	
								Data.getInstance().getFlurryPrefs().putBoolean("level3_33", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}else{
							AudioManager.getInstance().play(assets.sound_button_short);
							// Same pause state as the pause button; the ad message is sent only
							// when the player is not ad-free.
							if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);			
							
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause=true;	
						}
					}else if(gameIsFinish){
						// Back is ignored until done (enabled at the end of gameOver()'s sequence)
						// or failed_backButton becomes touchable.
						if(done.getTouchable()==Touchable.enabled||failed_backButton.getTouchable()==Touchable.enabled){
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen=true;		
						}
					}	
				}
				
				
				return super.keyDown(event, keycode);
			}    		
    	});  
		//1.主舞台与UI的连接
		ui_stage=new Stage(480, 800, false, batch);

		// Both stages get input through one multiplexer, with ui_stage passed first.
		NewInputMultiplexer p = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(p);
		//2.加载背景
		background= new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		mouth= new Image(assets.pass33atlas.findRegion("mouth"));
		mouth.setPosition(83.5f,240);
		stage.addActor(mouth);
		//3.加载活动区域1
        vertices = new float[]{122,416, 173,447, 243,459, 311,447, 372,417, 368,311, 247,260, 135,293};
        // Eight-point polygon in stage coordinates, shared by both cockroaches.
        rangeOfActivities=new Polygon(vertices);
        //放置水滴

    	water=new CollisionImage(assets.pass33atlas.findRegion("water"));
    	water.setPosition(90,249);
    	// Origin at the horizontal centre and 10 px up, so shrinking pulls the drop toward a point
    	// near its bottom.
    	water.setOrigin(water.getWidth()/2,10);
    	stage.addActor(water);
        //放置蟑螂（小程序）
        cockroach1=new Cockroach(assets.pass33atlas,rangeOfActivities);
        // Facing -90, the idle loop waits 0.5 s, moves 20 px right over 1 s, waits 0.5 s, snaps
        // back in 0.2 s and waits 1 s: a 3.2 s cycle with no net movement.
        cockroach1.setPosition(180,434);
        cockroach1.setRotation(-90);
        cockroach1.addAction(Actions.forever(
				Actions.sequence(//设置蟑螂原动画
						Actions.delay(0.5f),
						Actions.moveBy(20,0,1),
						Actions.delay(0.5f),
						Actions.moveBy(-20,0,0.2f),
						Actions.delay(1f))));
        stage.addActor(cockroach1);
        
        cockroach2=new Cockroach(assets.pass33atlas,rangeOfActivities);
        // Mirror image of cockroach1: facing 90 and moving 20 px left, then back.
        cockroach2.setPosition(305,434);
        cockroach2.setRotation(90);
        cockroach2.addAction(Actions.forever(
				Actions.sequence(//设置蟑螂原动画
						Actions.delay(0.5f),
						Actions.moveBy(-20,0,1),
						Actions.delay(0.5f),
						Actions.moveBy(20,0,0.2f),
						Actions.delay(1f))));
        stage.addActor(cockroach2);
        //放置河马
        hippo=new Image(assets.pass33atlas.findRegion("hippo"));
        hippo.setPosition(29,0);
        stage.addActor(hippo);
        //放置表情
        expressionAct =new ExpressionAct();
        stage.addActor(expressionAct);
        //放置异味（小程序）
        odor1=new Odor(assets.pass33atlas,1);
        // The two forever actions run side by side: the drift (-10,-20), (30,5), (-20,15) sums to
        // zero over 6 s, and the scale pulses 0.9 to 0.8 and back over 2 s.
        odor1.setPosition(144,330);
        odor1.setScale(0.9f);
        odor1.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(-10,-20,2),
						Actions.moveBy(30,5,2),
						Actions.moveBy(-20,15,2))));
        odor1.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.8f, 0.8f, 1f),
						Actions.scaleTo(0.9f, 0.9f, 1f))));
        stage.addActor(odor1);
        
        odor2=new Odor(assets.pass33atlas,2);
        // Drift (10,5), (5,-10), (-15,5) sums to zero over 3 s; scale pulses between 0.5 and 0.6
        // over 2.4 s.
        odor2.setPosition(217,309);
        odor2.setScale(0.5f);
        odor2.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(10,5,1),
						Actions.moveBy(5,-10,1),
						Actions.moveBy(-15,5,1))));
        odor2.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.6f, 0.6f, 1.2f),
						Actions.scaleTo(0.5f, 0.5f, 1.2f))));
        stage.addActor(odor2);
        
        odor3=new Odor(assets.pass33atlas,3);
        // Drift (-20,10) then back over 3 s; scale pulses between 0.7 and 0.6 over 4 s.
        odor3.setPosition(229,334);
        odor3.setScale(0.7f);
        odor3.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(-20,10,1.5f),
						Actions.moveBy(20,-10,1.5f))));
        odor3.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.6f, 0.6f, 2f),
						Actions.scaleTo(0.7f, 0.7f, 2f))));
        stage.addActor(odor3);
        
        
    	//加载牙齿（包含2个）
    	toothUp_0=new CollisionImage(assets.pass33atlas.findRegion("toothup",0));
    	toothUp_0.setPosition(150, 402);
    	// Wobble of -1, +2, -1 px over 0.4 s, then 2.8 s still: net zero each 3.2 s. tartarUp_0
    	// uses the same timing, so the two stay aligned until the hammer clears both.
    	toothUp_0.addAction(Actions.sequence(
				Actions.forever(//花牙齿移动动画
						Actions.sequence(
								Actions.moveBy(-1,0,0.1f),
								Actions.moveBy(2,0,0.2f),
								Actions.moveBy(-1,0,0.1f),
								Actions.delay(2.8f)))));
    	stage.addActor(toothUp_0);
    	// A new TextureRegion is flipped, so the mirrored right tooth leaves the atlas region used
    	// by toothUp_0 unflipped.
    	TextureRegion tooth=new TextureRegion(assets.pass33atlas.findRegion("toothup",0));
    	tooth.flip(true, false);
    	toothUp_1=new CollisionImage(tooth);
    	toothUp_1.setPosition(285, 402);
    	// Opposite-phase wobble (+1, -2, +1) with the same 3.2 s cycle; tartarUp_1 and decay1
    	// repeat it.
    	toothUp_1.addAction(Actions.sequence(
				Actions.forever(//花牙齿移动动画
						Actions.sequence(
								Actions.moveBy(1,0,0.1f),
								Actions.moveBy(-2,0,0.2f),
								Actions.moveBy(1,0,0.1f),
								Actions.delay(2.8f)))));
    	stage.addActor(toothUp_1);
    	//加载牙垢
    	tartarUp_0=new CollisionImage(assets.pass33atlas.findRegion("tartarup",0));
    	tartarUp_0.setPosition(150, 436);
    	tartarUp_0.addAction(Actions.sequence(
				Actions.forever(//花牙齿移动动画
						Actions.sequence(
								Actions.moveBy(-1,0,0.1f),
								Actions.moveBy(2,0,0.2f),
								Actions.moveBy(-1,0,0.1f),
								Actions.delay(2.8f)))));
    	stage.addActor(tartarUp_0);
    	tartarUp_1=new CollisionImage(assets.pass33atlas.findRegion("tartarup",1));
    	tartarUp_1.setPosition(285, 430);
    	tartarUp_1.addAction(Actions.sequence(
				Actions.forever(//花牙齿移动动画
						Actions.sequence(
								Actions.moveBy(1,0,0.1f),
								Actions.moveBy(-2,0,0.2f),
								Actions.moveBy(1,0,0.1f),
								Actions.delay(2.8f)))));
    	stage.addActor(tartarUp_1);
    	
    	tartarDown_1=new CollisionImage(assets.pass33atlas.findRegion("tartardown",1));
    	tartarDown_1.setPosition(265,241);
    	// The lower tartar has no wobble.
    	stage.addActor(tartarDown_1);
    	//加载牙洞
		decay1=new Decay(
				assets.pass33atlas.findRegion("decay2",0),
				assets.pass33atlas.findRegion("decay2",1),
				assets.pass33atlas.findRegion("fillings_effect"));
		// Placed at an offset of (20,25) from toothUp_1 and given the same wobble, so it rides on
		// that tooth; hammering cockroach2 clears both sets of actions.
		decay1.setPosition(toothUp_1.getX()+20, toothUp_1.getY()+25);
		decay1.addAction(Actions.sequence(
				Actions.forever(//花牙齿移动动画
						Actions.sequence(
								Actions.moveBy(1,0,0.1f),
								Actions.moveBy(-2,0,0.2f),
								Actions.moveBy(1,0,0.1f),
								Actions.delay(2.8f)))));
    	stage.addActor(decay1);
    	
		decay2=new Decay(
				assets.pass33atlas.findRegion("decay1",0),
				assets.pass33atlas.findRegion("decay1",1),
				assets.pass33atlas.findRegion("fillings_effect"));
		decay2.setPosition(208,262);
    	stage.addActor(decay2);
    	//初始化特效
    	flashEfMg=new FlashEffectManager();
    	// Stays on the stage and is reused by each brushing flash at fixed points; removeDisease()
    	// uses pooled flashes instead.
    	stage.addActor(flashEfMg);
        //初始化道具
    	initPropsBoard();
    	//4.添加吸管，监听其拖拽，按住时对水滴进行缩小
    	suction_pipePoint=new Vector2();
    	// The tools below join propsBoard and propsBoard2, so initPropsBoard() has to have run
    	// first.
    	suction_pipe=new Image(assets.pass33atlas.findRegion("suction_pipe"));
    	// Slot 400 (2400/6) minus half its width; y -120 relative to the tray leaves its lower
    	// part below the tray's bottom, and update() keeps y at 0 or less.
    	suction_pipe.setPosition(2400/(propsNum+1)-suction_pipe.getWidth()/2,-120);    	
    	suction_pipe.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			// isUsingProp is set when the level ends or fails; returning false refuses the
    			// touch, so no drag starts.
    			if(isUsingProp){
    				return false;
    			}
    			// Raising the tray and then the pipe within it draws the pipe above the mouth and
    			// the diseases.
    			propsBoard.toFront();
    			suction_pipe.toFront();
        		touchX=x;
        		touchY=y;
        		
        		// Grabbing any tool tucks the cue board to x -131 if it is fully out (x >= 0).
        		if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
				}
        		
    			return true;
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				// x and y are local to the pipe, so moving it by x - touchX keeps the grab point
				// under the finger: grabbed at local (30,50), a drag event at (42,47) moves it by
				// (12,-3), after which that point is at (30,50) again.
				float changeX=suction_pipe.getX();
				float changeY=suction_pipe.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				suction_pipe.setPosition(changeX, changeY);
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				// Release stops the suction loop, resets the face and slides the pipe back to its
				// slot in 0.2 s.
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state=0;
				suction_pipe.addAction(Actions.moveTo(2400/(propsNum+1)-suction_pipe.getWidth()/2,-120,0.2f));
			}		
        });
    	propsBoard.addActor(suction_pipe);
    	//5.添加吸尘器，监听其拖拽，对异味进行吸除
    	vacuumCleaner=new VacuumCleaner(assets.pass33atlas);
    	// Slot 320 (1920/6) minus half its width; the reset position set next is the same point.
    	vacuumCleaner.setPosition(1920/(propsNum+1)-vacuumCleaner.getWidth()/2,-10);
    	
    	vacuumCleaner.setResetPosition(1920/(propsNum+1)-vacuumCleaner.getWidth()/2,-10);

    	vacuumCleaner.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y,
					int pointer, int button) {
				
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
	        		touchY=y;
	        		
	        		propsBoard.toFront();

					// The opening sound plays for 1 s, then gives way to the looped sound, which
					// touchUp stops.
					vacuumCleaner.addAction(Actions.sequence(
							Actions.run(new Runnable(){
								@Override
								public void run() {
									AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);		
								}}),
							Actions.delay(1.0f),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
									AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);	
								}	
							})
							));
					// checkCollision() absorbs odors only while this is set.
					vacuumCleaner.isTouched=true;
		        	vacuumCleaner.toFront();
		        	
		        	if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
		    		return true;
		    		
				}
				
			}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=vacuumCleaner.getX();
				float changeY=vacuumCleaner.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				vacuumCleaner.setPosition(changeX, changeY);
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				// Clears the flag first, so absorption stops on the next frame, then silences the
				// loop and returns the cleaner.
				vacuumCleaner.isTouched=false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}		
    	});
    	
    	propsBoard.addActor(vacuumCleaner);
    	
    	
    	
    	//6.添加刷牙笔，监听其拖拽，对牙垢进行清除
    	brush=new Brush(assets.pass33atlas,assets);
    	// Slot 160 (960/6) minus half its width, shifted 20 px left, on page two.
    	brush.setPosition(960/(propsNum+1)-brush.getWidth()/2-20,-10);
    	brush.setResetPosition(960/(propsNum+1)-brush.getWidth()/2-20,-10);
    	brush.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		// The brush lives on page two, so that tray is the one brought to the front.
            		propsBoard2.toFront();
            		brush.toFront();
            		
            		if(cueGroup.getX()>=0){
    					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
    				}
            		
        			return true;
    			}
    			
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=brush.getX();
				float changeY=brush.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				brush.setPosition(changeX, changeY);	
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				brush.reset();
			}		
    	});	
    	brush.addListener(new ActorGestureListener(){
			// For each visible tartar patch with alpha above 0 under the brush, a pan adds to that
			// patch's distance only when deltaY has reversed (product <= 0), capped at 0.75 of the
			// patch height; alpha becomes 1 - distance/(3 x height), and once that would be 0.2 or
			// less the patch flashes and hides.
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {

				//牙垢1清洁
				if(tartarDown_1.getRectangle().overlaps(brush.getRectangle())&&tartarDown_1.isVisible()&&tartarDown_1.getColor().a>0){
					//累计刷动距离，每次至多计入牙垢高度的0.75倍
					if(brushpanDirection1*deltaY<=0){//刷动方向改变时计入
						brush.brush();
						// Example with a 40 px patch: each counted stroke adds at most 30; after
						// three strokes the distance is 90 and alpha is 1 - 90/120 = 0.25, so the
						// fourth stroke (120) leaves 0 and hides it.
						if(Math.abs(deltaY)>=tartarDown_1.getHeight()*0.75){
							brushpanDistance1+=tartarDown_1.getHeight()*0.75;
						}else{
							brushpanDistance1+=Math.abs(deltaY);
						}
						//消失的速度为透明度依次递变
						if(1-brushpanDistance1/(3*tartarDown_1.getHeight())>0.2){
							// Alpha falls linearly with the counted distance.
							tartarDown_1.getColor().a=1-brushpanDistance1/(3*tartarDown_1.getHeight());
						}else{
							// The fixed flash point matches the one removeDisease() uses for this
							// patch.
							flashEfMg.showFlash(290, 271);
							tartarDown_1.getColor().a=0;
							tartarDown_1.setVisible(false);
						}
					}
					// Stored on every pan over the patch, so within one stroke only the first
					// event after a reversal counts.
					brushpanDirection1=deltaY;
					
				}	
				
				// Same rule for tartarUp_0, using counters 2.
				if(tartarUp_0.getRectangle().overlaps(brush.getRectangle())&&tartarUp_0.isVisible()&&tartarUp_0.getColor().a>0){
					//累计刷动距离，每次至多计入牙垢高度的0.75倍
					if(brushpanDirection2*deltaY<=0){//刷动方向改变时计入
						brush.brush();
						if(Math.abs(deltaY)>=tartarUp_0.getHeight()*0.75){
							brushpanDistance2+=tartarUp_0.getHeight()*0.75;
						}else{
							brushpanDistance2+=Math.abs(deltaY);
						}
						//消失的速度为透明度依次递变
						if(1-brushpanDistance2/(3*tartarUp_0.getHeight())>0.2){
							tartarUp_0.getColor().a=1-brushpanDistance2/(3*tartarUp_0.getHeight());
						}else{
							flashEfMg.showFlash(175, 432);
							tartarUp_0.getColor().a=0;
							tartarUp_0.setVisible(false);

						}
					}
					brushpanDirection2=deltaY;
				}
				
				// Same rule for tartarUp_1, using counters 3.
				if(tartarUp_1.getRectangle().overlaps(brush.getRectangle())&&tartarUp_1.isVisible()&&tartarUp_1.getColor().a>0){
					//累计刷动距离，每次至多计入牙垢高度的0.75倍
					if(brushpanDirection3*deltaY<=0){//刷动方向改变时计入
						brush.brush();
						if(Math.abs(deltaY)>=tartarUp_1.getHeight()*0.75){
							brushpanDistance3+=tartarUp_1.getHeight()*0.75;
						}else{
							brushpanDistance3+=Math.abs(deltaY);
						}
						//消失的速度为透明度依次递变
						if(1-brushpanDistance3/(3*tartarUp_1.getHeight())>0.2){
							tartarUp_1.getColor().a=1-brushpanDistance3/(3*tartarUp_1.getHeight());
						}else{
							flashEfMg.showFlash(310, 432);
							tartarUp_1.getColor().a=0;
							tartarUp_1.setVisible(false);
						}
					}
					brushpanDirection3=deltaY;
				}	
				
			}
    	});

    	propsBoard2.addActor(brush);
    	//7.添加电钻，监听其拖拽，对牙洞所在区域进行工作状态开启
    	dianZuan=new DianZuan(assets.pass33atlas,assets);
    	// Slot 160 on page one, centred by the width of the static drill region.
    	dianZuan.setPosition(960/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2,-10);
    	dianZuan.setResetPosition(960/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2,-10);
    	dianZuan.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		propsBoard.toFront();
            		
            		// isTouched lets checkCollision() test the drill tip; the face changes to
            		// state 1 only after a 0.5 s hold.
            		dianZuan.isTouched=true;
                	dianZuan.toFront();
                	dianZuan.setState(DianZuan.DianZuanState.Moving);
					dianZuan.addAction(Actions.sequence(
							Actions.delay(0.5f),
							Actions.run(new Runnable(){
								@Override
								public void run() {
			                		state=1;	
								}					
							})));
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
        			return true;
    			}
				
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=dianZuan.getX();
				float changeY=dianZuan.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				dianZuan.setPosition(changeX, changeY);
				
				
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				// Release resets the face and the flag, and reset() returns the drill to its slot.
				state=0;
				dianZuan.isTouched=false;
    			dianZuan.reset();
			}		
    	});	   	    	
    	
    	propsBoard.addActor(dianZuan);
    	//8.添加填充料，监听其拖拽，且牙洞的牙洞修复动画消失，对牙洞进行修补
    	fillings=new Fillings(assets.pass33atlas,assets);
    	// Slot 240 (1440/6) minus half its width.
    	fillings.setPosition(1440/(propsNum+1)-fillings.getWidth()/2,0);
    	fillings.setResetPosition(1440/(propsNum+1)-fillings.getWidth()/2,0);
    	fillings.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		propsBoard.toFront();
            		
            		// checkCollision() fills a drilled decay only while this is set.
            		fillings.isTouched=true;
            		fillings.toFront();
            		

            		if(cueGroup.getX()>=0){
    					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
    				}
            		
        			return true;
    			}
    			
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=fillings.getX();
				float changeY=fillings.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				fillings.setPosition(changeX, changeY);
				
				
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				fillings.isTouched=false;
				fillings.reset();
			}		
    	});
    	
    	propsBoard.addActor(fillings);
    	
    	//9.添加锤子，监听其拖拽，对蟑螂进行敲打
    	hammer=new Hammer(assets.pass33atlas);
    	// Slot 80 (480/6) minus half its width.
    	hammer.setPosition(480/(propsNum+1)-hammer.getWidth()/2,0);
    	hammer.setResetPosition(480/(propsNum+1)-hammer.getWidth()/2,0);
    	hammer.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		propsBoard.toFront();
            		
            		// Read back through hammer.isTouched() in checkCollision().
            		hammer.setTouchState(true);
            		hammer.toFront();
            		hammer.move();
                	// As with the drill, the held face (state 1) appears only after 0.5 s.
                	hammer.addAction(Actions.sequence(
							Actions.delay(0.5f),
							Actions.run(new Runnable(){
								@Override
								public void run() {
			                		state=1;	
								}					
							})));
                	
                	if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
                	
        			return true;
    			}
    			
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=hammer.getX();
				float changeY=hammer.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				hammer.setPosition(changeX, changeY);
				
				
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				// Release resets the face, drops the touch state and returns the hammer.
				state=0;
				hammer.setTouchState(false);
				hammer.reset();
			}		
    	});
    	
    	propsBoard.addActor(hammer);
    	//10.添加十字架，监听其拖拽
    	cross=new Cross(assets.pass33atlas);
    	// Slot 320 shifted 20 px right, 20 px up, on page two.
    	cross.setPosition(1920/(propsNum+1)-cross.getWidth()/2+20,20);
    	cross.setResetPosition(1920/(propsNum+1)-cross.getWidth()/2+20,20);
    	cross.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		// Plays its sound every 1.5 s while held; touchUp clears the action to stop
            		// it.
            		cross.addAction(Actions.forever(
    						Actions.sequence(
    								Actions.run(new Runnable(){
										@Override
										public void run() {
											AudioManager.getInstance().play(assets.sound_cross);
										}
    								}),
    								Actions.delay(1.5f))));
            		
            		propsBoard2.toFront();
            		cross.toFront();
             		if(cueGroup.getX()>=0){
    					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
    				}
        			return true;
                    
    			}
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=cross.getX();
				float changeY=cross.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				cross.setPosition(changeX, changeY);
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				cross.clearActions();
				cross.reset();
			}		
    	});	   	

    	propsBoard2.addActor(cross);
    	//11.添加大蒜，监听其拖拽
    	garlic=new Garlic(assets.pass33atlas,assets);
    	// Slot 240 on page two.
    	garlic.setPosition(1440/(propsNum+1)-garlic.getWidth()/2,0);
    	garlic.setResetPosition(1440/(propsNum+1)-garlic.getWidth()/2,0);
    	garlic.addListener(new InputListener(){
    		@Override
    		public boolean touchDown (InputEvent event, float x, float y,
    				int pointer, int button) {
    			if(isUsingProp){
    				return false;
    			}else{
    				touchX=x;
            		touchY=y;
            		
            		propsBoard2.toFront();
            		garlic.toFront();
            		if(cueGroup.getX()>=0){
    					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
    				}
        			return true;
    			}
    			
        		
    		}
			@Override
			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {

				float changeX=garlic.getX();
				float changeY=garlic.getY();
				if(x!=touchX){
					changeX+=(x-touchX);
				}
				if(y!=touchY){
					changeY+=(y-touchY);
				}
				garlic.setPosition(changeX, changeY);
				
				
			}	  
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				garlic.reset();
			}		
    	});

    	propsBoard2.addActor(garlic);
    	   
    	//添加提示组合
    	cueGroup=new Group();
    	// A tap toggles the board only when no move is running: at x <= -50 it counts as tucked
    	// and slides out to x 0 with the show timer reset, otherwise it tucks to -131.
    	cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,730-cue_board.getHeight(),0.3f));
					}else{
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}	
				}
				
			}
    	});
    	// A fling opens the board only when it is tucked and the fling is rightward, and closes it
    	// only when it is out and the fling is leftward.
    	cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,730-cue_board.getHeight(),0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
				}
				
			}
    	});	
    	stage.addActor(cueGroup);
    	//添加提示板
    	cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
    	cueGroup.addActor(cue_board);
    	// Starts fully off the left edge, with its top at y 730; GameStart() slides it to x 0.
    	cueGroup.setPosition(0-cue_board.getWidth(),730-cue_board.getHeight());
    	// Centre origin, so the completion wiggle rotates the board about its middle.
    	cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
    	//添加提示复选框
    	cue_checkbox=new Image[6];
    	for(int i=0;i<cue_checkbox.length;i++){
    		cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
    		// Two columns by three rows: x = 45 + (i%2)*58, y = height - 55 - (i/2)*45; for
    		// example, i = 3 gives (103, height - 100).
    		cue_checkbox[i].setPosition(45+i%2*58,cue_board.getHeight()-45-10-i/2*45);
    		cueGroup.addActor(cue_checkbox[i]);
    	}
    	//添加提示勾
    	cue_tick=new Image[6];
    	for(int i=0;i<cue_tick.length;i++){
    		cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
    		cue_tick[i].setPosition(45+i%2*58,cue_board.getHeight()-45-10-i/2*45);
    		cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
    		// Hidden at start; cueBoardUpdate() shows each once, and its visibility also marks
    		// that cue as already reported.
    		cue_tick[i].setVisible(false);
    		cueGroup.addActor(cue_tick[i]);
    	}   
    	//添加提示问号
    	cue_mark=new Image[6];
    	//添加提示针对医疗工具完成情况的图片
    	cue_image=new Image[6];
    	cue_image[0]=new Image(assets.pass33atlas.findRegion("cue_suction_pipe"));
    	cue_image[1]=new Image(assets.pass33atlas.findRegion("cue_vacuumcleaner"));
    	cue_image[2]=new Image(assets.pass33atlas.findRegion("cue_brush"));
    	cue_image[3]=new Image(assets.pass33atlas.findRegion("cue_dianzuan"));
    	cue_image[4]=new Image(assets.pass33atlas.findRegion("cue_fillings"));
    	cue_image[5]=new Image(assets.pass33atlas.findRegion("cue_hammer"));
    	
    	for(int i=0;i<cue_image.length;i++){
    		cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
    		// Question mark and hint image share a spot 35 px left of and 5 px below their
    		// checkbox; completion swaps the mark for the image.
    		cue_mark[i].setPosition(10+i%2*58,cue_board.getHeight()-45-15-i/2*45);
    		cueGroup.addActor(cue_mark[i]);
    		
    		cue_image[i].setPosition(10+i%2*58,cue_board.getHeight()-45-15-i/2*45);
    		cue_image[i].setVisible(false);
    		cueGroup.addActor(cue_image[i]);
    	}
    
    	great=new ShowGreat(assets.publicatlas);
    	ui_stage.addActor(great);
    	//添加计时板、初始化时间35s
    	initTotalTime(35);
    	// The limit of 35 seconds is set just before; GameStart() later moves the timing and clear
    	// widgets in.
    	initTiming();
    	initClear();
    	//添加暂停按钮/游戏板/黑色遮罩，按钮监听 
    	Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
    	pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
    	pauseButton=new NewButton(pauseButtonStyle);
    	// Starts at x -90, off-screen; GameStart() slides it to 10.
    	pauseButton.setPosition(-90,800-pauseButton.getHeight()-10); 
    	pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level has finished; otherwise it sets the same pause state as
				// the back key.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);			
					
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause=true;	
				}

		
			}
		});
		ui_stage.addActor(pauseButton);
	    
		 
		//初始化遮罩
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480,800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0,0);
		// The empty listener still handles touches, so taps on the cover are consumed and do not
		// reach what lies beneath it.
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {

			}
		});
		ui_stage.addActor(pause_black_cover);
		// Added after the pause button, so it draws above it; it shows only while paused.
		pause_black_cover.setVisible(false);	
		pauseGroup=new Group();
		pauseGroup.setPosition(20,325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// 20 px borders around a 400x160 middle give a 440x200 board, which the title and buttons
		// below are positioned against.
		NinePatch ninePatchDrawable= new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		ninePatchDrawable.setMiddleHeight(160);
		ninePatchDrawable.setMiddleWidth(400);
		pauseBoard=new Image(ninePatchDrawable);
		pauseGroup.addActor(pauseBoard);

		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);		
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(30,40);
		// Quit unloads and switches screens at once, without going through isCanSetScreen, and
		// logs the quit event once.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				
			    NewAssetManager m=assets.manager;
			    if(mainGame.pTypeIsLow){
			    	m.unload("data/pass33atlas_low.atlas");
			    	m.unload("data/bg5atlas_low.atlas");
			    	mainGame.loadingResoureScreen.setState(49);
			    	mainGame.setScreen(mainGame.loadingResoureScreen);
			    }else{
			    	m.unload("data/pass33atlas.atlas");
			    	m.unload("data/bg5atlas.atlas");
			    	mainGame.setScreen(mainGame.selectTimingScreen);	
			    }
			    if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_33", false)){
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("level3", "level3_33");
					FlurryAgent.logEvent("level", parms);	
					Data.getInstance().getFlurryPrefs().putBoolean("level3_33", true);
					Data.getInstance().getFlurryPrefs().flush();
			    }
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle replayButtonStyle=new Button.ButtonStyle();
		replayButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton=new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2,40);	
		// Replay costs energy: on success it sends message 6 and sets this same screen again,
		// which reruns show() and init(); otherwise it opens the prompt and sets prompt_state to
		// 1.
		replayButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// 消耗体力	
				 if(Data.getInstance().useEnergy()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						//重新开始游戏
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						
						mainGame.setScreen(mainGame.level33Screen);
					}else{
						showPrompt("No energy, please wait OR buy");
						prompt_state=1;
					}
			}
		});
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30,40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Continue sends message 6 and lifts the pause; render() resumes game logic on the
				// next frame.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;			
			}
		});
		pauseGroup.addActor(continueButton);	
		
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480,800);
		flashCover.getColor().a=0.0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		

		
		//添加通过板、按钮监听 
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Starts below the screen at y -100 and untouchable; gameOver() raises it and enables it.
		done.setPosition(240-done.getWidth()/2,-100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
	    		//播放声音
	    		AudioManager.getInstance().play(assets.sound_button_long);
	    	    NewAssetManager m=assets.manager;
	    	    if(mainGame.pTypeIsLow){
	    	    	m.unload("data/pass33atlas_low.atlas");
	    	    	m.unload("data/bg5atlas_low.atlas");
	    	    	mainGame.loadingResoureScreen.setState(49);
	    	    	mainGame.setScreen(mainGame.loadingResoureScreen);
	    	    }else{
	    	    	m.unload("data/pass33atlas.atlas");
	    	    	m.unload("data/bg5atlas.atlas");
	    	    	mainGame.setScreen(mainGame.selectTimingScreen);	
	    	    }
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		//添加光特效
		flashSpine=new FlashSpine(assets,batch);
		// Both spine effects sit on ui_stage, so they still animate after gameOver() pauses the
		// game stage.
		ui_stage.addActor(flashSpine);
		
		photoSpine=new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);

		// super.show() runs once every actor exists; GameStart() then animates them in.
		super.show();
		GameStart();

	    //初始关数log
	    if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_33", false)){
			// The first-start event is logged once, guarded by its prefs flag.
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("level1", "level1_33");
			FlurryAgent.logEvent("level", parms);	
			Data.getInstance().getFlurryPrefs().putBoolean("level1_33", true);
			Data.getInstance().getFlurryPrefs().flush();
	    }
	    //重新开始log
		Map<String, String> parms = new HashMap<String, String>();
		// The restart event is logged on every show(), replays included.
		parms.put("relevel1", "relevel1_33");
		FlurryAgent.logEvent("relevel", parms);
		
	}



	@Override
	public void hide() {
		super.hide();
		// Removes every game-stage actor; show() builds a fresh set on the next entry.
		stage.clear();
	}
	
	public void pause() {
	}

	public void resume() {
	}
	
	public void dispose() {
		super.dispose();
		// The null check covers dispose() before show() has created the stage.
		if(stage!=null)stage.dispose();
	}

	@Override
	void GameStart() {
		// Actions.after waits for the pause button's slide to finish, so the clock starts only
		// once it has arrived at x 10.
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(Actions.moveTo(10,pauseButton.getY(),0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				startTiming();
			}
		})));
		
		cueGroup.addAction(Actions.moveTo(0,cueGroup.getY(),0.5f, Interpolation.pow2Out));
		// Raises page one from y -250 to 0 over 0.5 s; page two stays parked at x 480.
		propsBoard.addAction(Actions.moveTo(0,0,0.5f, Interpolation.pow2Out));
		//剩余时间移动	
		moveInTimingGroup();	
		fadeInClear();
	}


	//初始化道具面板
	void initPropsBoard(){
		//初始化道具面板
		propsBoard=new Group();
		// A flip moves both pages by -500, +30 and -10 over 1.2 s, a net -480: page one goes from
		// 0 to -480 and page two from 480 to 0; the return flip is the mirror, +480.
		propsBoard.setPosition(0,-250);
		// fling only arms isFling for a fast sideways swipe (|vx| >= 500, |vy| <= 250) to the
		// left, with no tool lock, no tray move running and page one mostly showing (x >= -200);
		// the flip itself waits for touchUp.
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					if(!isUsingProp){
						if(propsBoard.getActions().size==0){
							if(velocityX<0&&propsBoard.getX()>=-200){
								isFling=true;
							}
						}
					}
				}	

			}	
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				if(isFling){
					// The flip happens only when the touch ends at local y 154 or lower, the
					// height of the arrow buttons.
					if(y<=154){
						right_board.setVisible(false);
						propsBoard.addAction(Actions.sequence(
								Actions.moveBy(-500,0,0.8f, Interpolation.pow2Out),
								Actions.moveBy(30,0,0.2f, Interpolation.pow2),
								Actions.moveBy(-10,0,0.2f, Interpolation.pow2),
								Actions.run(new Runnable(){
									@Override
									public void run() {
										left_board.setVisible(true);
									}	
								})));
						propsBoard2.addAction(Actions.sequence(
								Actions.moveBy(-500,0,0.8f, Interpolation.pow2Out),
								Actions.moveBy(30,0,0.2f, Interpolation.pow2),
								Actions.moveBy(-10,0,0.2f, Interpolation.pow2)));
								}
						}	
				// Cleared on each touchUp, so an armed fling never carries over to a later touch.
				isFling=false;
			}
			

		});
		stage.addActor(propsBoard);
		
		propsBoard2=new Group();
		propsBoard2.setPosition(480,0);
		// Mirror of page one's gesture for a rightward swipe, tested against propsBoard's x being
		// past -200, that is, page one having slid away.
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					if(!isUsingProp){
						if (propsBoard.getActions().size==0) {
							if(velocityX>0&&propsBoard.getX()<-200){
								isFling=true;
							}
						}
					}
				}
			}	
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer,
					int button) {
				if(isFling){
					if(y<=154){
						left_board.setVisible(false);
						propsBoard2.addAction(Actions.sequence(
								Actions.moveBy(500,0,0.8f, Interpolation.pow2Out), 
								Actions.moveBy(-30,0,0.2f, Interpolation.pow2),
								Actions.moveBy(10,0,0.2f, Interpolation.pow2),
								Actions.run(new Runnable(){
									@Override
									public void run() {
										right_board.setVisible(true);
									}	
								})));
						propsBoard.addAction(Actions.sequence(
								Actions.moveBy(500,0,0.8f, Interpolation.pow2Out),
								Actions.moveBy(-30,0,0.2f, Interpolation.pow2),
								Actions.moveBy(10,0,0.2f, Interpolation.pow2)));
					}
				}	
				isFling=false;
			}
	
		});
		stage.addActor(propsBoard2);
		
		
		board=new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 px left inside page one; page two's copy sits at its origin.
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		
		
		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		// At (0,154) on page two, hidden until a flip to page two completes.
		left_board.setPosition(0,154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored while props are locked; the right arrow comes back only when the slide
				// ends.
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500,0,0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30,0,0.2f, Interpolation.pow2),
							Actions.moveBy(10,0,0.2f, Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									right_board.setVisible(true);
								}	
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500,0,0.8f, Interpolation.pow2Out), 
							Actions.moveBy(-30,0,0.2f, Interpolation.pow2),
							Actions.moveBy(10,0,0.2f, Interpolation.pow2)));
				}
			

				
				
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle=new Button.ButtonStyle();
		TextureRegion region=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(region);
		right_board=new NewButton(right_boardStyle);
		// At the right edge of page one; visible from the start, since page one shows first.
		right_board.setPosition(480-right_board.getWidth(),154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					
					right_board.setVisible(false);

					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500,0,0.8f, Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f, Interpolation.pow2),
							Actions.moveBy(-10,0,0.2f, Interpolation.pow2),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									left_board.setVisible(true);
								}	
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500,0,0.8f, Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f, Interpolation.pow2),
							Actions.moveBy(-10,0,0.2f, Interpolation.pow2)));
								
				}
				
			}
		});
		propsBoard.addActor(right_board);
	}	
	//判斷各工具與各病灶間的碰撞，並设置回調
	public void checkCollision(){
		// Sampled 10 px below the pipe's top edge, at its left x.
		suction_pipePoint.set(suction_pipe.getX(), suction_pipe.getY()+suction_pipe.getHeight()-10);
		// Suction needs a pointer on the screen; lifting it ends suction here as well as in the
		// pipe's touchUp.
		if(Gdx.input.isTouched())//判定用户是否点击了屏幕
		{
			if(water.getRectangle().contains(suction_pipePoint)&&water.isVisible()){
				// The loop sound starts only on entering state 3, not on every frame.
				if(state!=3){
					AudioManager.getInstance().loop(assets.sound_suction_pipe_working);
				}	
				state=3;
				// The first drain raises fear_value once per attempt.
				if(!isUseSuctionPipe){
					isUseSuctionPipe =true;
					fear_value++;
				}
				// The drop sinks 10 px per second (20 x dt / 2) but never below y 229.
				if (water.getY()-(20*Gdx.graphics.getDeltaTime()/2)>=229)
				{
					water.setY(water.getY()-(20*Gdx.graphics.getDeltaTime()/2));
				}
				// Scale loses shrinkSpeed x dt / 4 per frame, and shrinkSpeed = 0.5 + (1 - scale),
				// so the rate grows as the drop empties; holding steady, it drains in about 4 x ln
				// 3, roughly 4.4 s.
				water.setScale(water.getScaleX()-shrinkSpeed*Gdx.graphics.getDeltaTime()/4);
				shrinkSpeed=0.5f+(1-water.getScaleX());
				// Hides the drop as soon as the next step would reach zero scale, stopping the
				// loop sound.
				if(water.getScaleX()-shrinkSpeed*Gdx.graphics.getDeltaTime()/5<=0){	
					AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
					water.setVisible(false);
				}						
			}else if(state==3){
				// The pipe moved off the drop while still touching: suction stops.
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state=0;
			}	
		}else{
			if(state==3){
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state=0;
			}
		}
		

		
		//吸尘器
		if(vacuumCleaner.isTouched&&odor1.isVisible()&&odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			// Odors are tried in order 1, 2, 3, and only the first overlapping one counts each
			// frame; isSunking lets one absorption run at a time, and only the end action clears
			// it.
			if (!isSunking && odor1.isVisible())
			{
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				
				vacuumCleaner.toFront();
				
				// The drift and pulse are cleared, so the odor moves over 0.3 s to the nozzle
				// point (x + 25, top - 20) while shrinking to zero; Actions.after fires once both
				// end.
				odor1.clearActions();
				odor1.addAction(Actions.moveTo(
						vacuumCleaner.getX()+25-odor1.getWidth()/2, 
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor1.getHeight()/2, 
						0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable()
				{
					public void run()
					{
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
			
		}else if(vacuumCleaner.isTouched&&odor2.isVisible()&&odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			if (!isSunking && odor2.isVisible())
			{
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				
				vacuumCleaner.toFront();		
	
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(
						vacuumCleaner.getX()+25-odor2.getWidth()/2, 
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor2.getHeight()/2, 
						0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable()
				{
					public void run()
					{
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
			
		}else if(vacuumCleaner.isTouched&&odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			// Unlike the first two, the outer test here skips isVisible; the inner check still
			// requires odor3 to be visible.
			if (!isSunking && odor3.isVisible())
			{
				isSunking = true;
				odor3.toFront();
				propsBoard.toFront();
				
				vacuumCleaner.toFront();	
				
				odor3.clearActions();
				odor3.addAction(Actions.moveTo(
						vacuumCleaner.getX()+25-odor3.getWidth()/2, 
						vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor3.getHeight()/2, 
						0.3f));
				odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor3.addAction(Actions.after(Actions.run(new Runnable()
				{
					public void run()
					{
						odor3.setVisible(false);
						isSunking = false;
					}
				})));
			}
			
		}
		

		
		
		// While the drill tip is inside a decay's rectangle, beHealing() runs every frame; while
		// that decay layer's alpha is above 0 the drill works (state 2, fear once), and afterwards
		// it reverts to Moving, leaving state only if it was 2.
		if(dianZuan.isTouched&&decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay1.beHealing();
			if(decay1.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state=2;
				
				if(!isUseDianZuan){
					fear_value++;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				if(state==2){
					state=0;
				}
				
			}
		}else if(dianZuan.isTouched&&decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay2.beHealing();			
			if(decay2.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state=2;
				
				if(!isUseDianZuan){
					fear_value++;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				if(state==2){
					state=0;
				}
				
			}
		}else{
			// Tip outside both decays: work stops, and state 2 clears only while the drill is
			// still held, since release already set 0.
			if(dianZuan.getState()==DianZuan.DianZuanState.Working){
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
			if(state==2){
				if(dianZuan.isTouched){
					state=0;
				}
			}
			
		}
		
		
		// Fillings apply only to a drilled decay (decay-layer alpha at 0) whose cavity layer still
		// shows; squeeze() and beFill() run every frame of overlap, decay1 first.
		if(fillings.isTouched&&decay1.decay.getColor().a<=0&&decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0){
			fillings.squeeze();
			decay1.beFill();
		}else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0){
			fillings.squeeze();
			decay2.beFill();
		}
		
		
		// Hammer fear rises once, the first frame the hammer is held after either cockroach has
		// vanished.
		if(!cockroach1.isVisible()&&!isUseHammer&&hammer.isTouched()){
			state=0;
			isUseHammer=true;
			fear_value++;
		}
		if(!cockroach2.isVisible()&&!isUseHammer&&hammer.isTouched()){
			state=0;
			isUseHammer=true;
			fear_value++;
		}
		
		
		// Normal strike: the hammer contains the cockroach point, that point lies outside both
		// upper teeth, and canBeHit is set; the face holds state 2 for 0.3 s, then goes to 1.
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_0.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_1.getRectangle().contains(cockroach1.getCockroachPoint())&&cockroach1.canBeHit){
			hammer.hit();
			state=2;
        	hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							state=1;	
						}					
					})));
			cockroach1.beHit(assets);
		}
		
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_0.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_1.getRectangle().contains(cockroach2.getCockroachPoint())&&cockroach2.canBeHit){
			hammer.hit();
			state=2;
        	hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							state=1;	
						}					
					})));
			cockroach2.beHit(assets);
		}
		
		// The first time the hammer covers cockroach1, with no tooth or canBeHit test, this stops
		// the wobble of toothUp_0 and tartarUp_0 and the cockroach's idle loop, then strikes.
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_0IsHit){
			toothUp_0IsHit=true;
			toothUp_0.clearActions();
			tartarUp_0.clearActions();
			
			cockroach1.clearActions();
			hammer.hit();
			state=2;
        	hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							state=1;	
						}					
					})));
			cockroach1.beHit(assets);
		}
		
		// Same for cockroach2, also clearing decay1, which shares toothUp_1's wobble.
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_1IsHit){
			toothUp_1IsHit=true;
			toothUp_1.clearActions();
			tartarUp_1.clearActions();
			decay1.clearActions();
			
			cockroach2.clearActions();
			hammer.hit();
			state=2;
        	hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							state=1;	
						}					
					})));
			cockroach2.beHit(assets);
		}
	}
	//限制喷管高度
	public void update(){
		
		// Caps the pipe at y 0 relative to the tray, so dragging upward stops once its bottom edge
		// reaches the tray's bottom.
		if (suction_pipe.getY()>=0)
		{
			suction_pipe.setY(0);
		}
		
	}
	//动态表情修改
	public void chooseExpression()
	{
		// Runs every unpaused frame at (114,467); only state 0 looks at fear_value, with values
		// under 2 picking the first idle face, and a state outside 0..3 leaves the face unchanged.
		switch(state)
		{
		case 0:
			if (fear_value<2)
			{
				expressionAct.setExpression(expressionManager.pass9state0_0,114,467);
			} 
			else
			{
				expressionAct.setExpression(expressionManager.pass9state0_1,114,467);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass9state1,114,467);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass9state2,114,467);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass9state3,114,467);
			break;
		}
	}
	
	//提示板自动缩回与完成提示展示
	void cueBoardUpdate(float delta){
		// Tucks the board after 6 s fully out, but only when no move is running; otherwise the
		// timer keeps counting and it tucks once the move ends.
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
			}
		}
		//完成提示展示
		if(!water.isVisible()&&!cue_tick[0].isVisible()){
			// Each cue fires once, guarded by its tick's visibility: the mark swaps for the image,
			// the tick shows, the board wiggles +5, -10, +5 degrees over 0.4 s (net 0) and "great"
			// appears.
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();		
		}
		if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!tartarUp_0.isVisible()&&!tartarUp_1.isVisible()&&!tartarDown_1.isVisible()&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Cue 3 keys on both decay layers reaching alpha 0 (drilling done), not on visibility.
		if(decay1.decay.getColor().a<=0&&decay2.decay.getColor().a<=0&&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Cue 4 waits until both decay actors are hidden.
		if(!decay1.isVisible()&&!decay2.isVisible()&&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!cockroach1.isVisible()&&!cockroach2.isVisible()&&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}		

		// Once all six ticks show, clearDisable() is called, but only while clearGroup is not yet
		// marked disabled.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()&&clearGroup.getTouchable()!=Touchable.disabled){
			clearDisable();
		}
		
	}
	//去除疾病动画
	@Override
	public void removeDisease(){
		// Each call clears only the first category with something visible, in order: water, odors,
		// tartar, decays, cockroaches. Each visible actor gets a pooled flash and is hidden 0.2 s
		// later, so a repeat call within that window finds the same category.
		if(water.isVisible()){
			RemoveFlash(200,305,new Runnable() {
				@Override
				public void run() {
					water.setVisible(false);
				}
			});
			// A second flash at (280,305) goes with the first; its runnable does nothing.
			RemoveFlash(280,305,new Runnable() {
				@Override
				public void run() {
					
				}
			});
			
		}else if(odor1.isVisible()||odor2.isVisible()||odor3.isVisible()){
			if(odor1.isVisible()){
				// Odors flash at their current centres, wherever they have drifted.
				RemoveFlash(odor1.getX()+odor1.getWidth()/2,odor1.getY()+odor1.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
					}
				});				
			}
			if(odor2.isVisible()){
				RemoveFlash(odor2.getX()+odor2.getWidth()/2,odor2.getY()+odor2.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
					}
				});
			}
			if(odor3.isVisible()){
				RemoveFlash(odor3.getX()+odor3.getWidth()/2,odor3.getY()+odor3.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
					}
				});
			}
			
		}else if(tartarUp_0.isVisible()||tartarUp_1.isVisible()||tartarDown_1.isVisible()){
			if(tartarUp_0.isVisible()){
				// Tartar flashes at the same fixed points that brushing uses.
				RemoveFlash(175,432,new Runnable() {
					@Override
					public void run() {
						tartarUp_0.setVisible(false);
					}
				});
			}
			if(tartarUp_1.isVisible()){
				RemoveFlash(310,432,new Runnable() {
					@Override
					public void run() {
						tartarUp_1.setVisible(false);
					}
				});
			}
			if(tartarDown_1.isVisible()){
				RemoveFlash(290,271,new Runnable() {
					@Override
					public void run() {
						tartarDown_1.setVisible(false);
					}
				});
			}

		}else if(decay1.isVisible()||decay2.isVisible()){
			if(decay1.isVisible()){
				RemoveFlash(decay1.getX()+decay1.getWidth()/2,decay1.getY()+decay1.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						// Zeroing the decay layer too lets cue 3 tick along with cue 4.
						decay1.decay.getColor().a=0;
						decay1.setVisible(false);
					}
				});
			}
			if(decay2.isVisible()){
				RemoveFlash(decay2.getX()+decay2.getWidth()/2,decay2.getY()+decay2.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a=0;
						decay2.setVisible(false);
					}
				});		
			}
			
		}else if(cockroach1.isVisible()||cockroach2.isVisible()){
			if(cockroach1.isVisible()){
				RemoveFlash(cockroach1.getX()+cockroach1.getWidth()/2,cockroach1.getY()+cockroach1.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						// Marking the tooth as hit and stopping only its wobble keeps the
						// first-hit hammer path from running again.
						toothUp_0IsHit=true;
						toothUp_0.clearActions();
						cockroach1.setVisible(false);
					}
				});		
			}
			if(cockroach2.isVisible()){
				RemoveFlash(cockroach2.getX()+cockroach2.getWidth()/2,cockroach2.getY()+cockroach2.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						toothUp_1IsHit=true;
						toothUp_1.clearActions();
						cockroach2.setVisible(false);
					}
				});
			}

		} 	
	    flurryFirstUse(33);
		
	}
	/**
	 * Both overloads take a flash from the pool, put it on ui_stage (which keeps acting while the
	 * game is paused), wait 0.2 s, run r, then free the flash back to the pool.
	 */
	void RemoveFlash (Vector2 point,Runnable r){
		final float delayTime = 0.2f;

		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.run(r),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}	
				})));

	}	
	/**
	 * Same as the Vector2 overload, with the flash placed by coordinates.
	 */
	void RemoveFlash (float x,float y,Runnable r){
		final float delayTime = 0.2f;

		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.run(r),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}	
				})));
	}	
	
	
	
	void gameOver(){
		// All eleven disease actors must be hidden; decays count by visibility, not by decay-layer
		// alpha.
		if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!tartarUp_0.isVisible()&&!tartarUp_1.isVisible()&&!tartarDown_1.isVisible()&&!water.isVisible()&&!cockroach1.isVisible()&&!cockroach2.isVisible()&&!decay1.isVisible()&&!decay2.isVisible()){
			// gameIsFinish makes the finish sequence and the records below run once.
			if(!gameIsFinish){
				gameIsFinish=true;
				
				// Timeline: wait 1 s; sink both trays to y -250 over 0.5 s; then play the
				// settlement sound, take the photo, fade in white over 0.3 s, show the frame,
				// pause, flash, fade out over 0.5 s, wait 0.5 s and raise done.
				stage.addAction(Actions.sequence(
						Actions.delay(1f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								propsBoard.addAction(Actions.sequence(
										Actions.moveTo(propsBoard.getX(), -250,0.5f, Interpolation.pow2In),
										Actions.run(new Runnable(){
											public void run() {
												//pass完成
												AudioManager.getInstance().stopMusic();
												AudioManager.getInstance().play(assets.sound_pass_settlement);
												photoSpine.takePhoto();
												flashCover.addAction(Actions.sequence(
														Actions.visible(true),
														Actions.fadeIn(0.3f, Interpolation.pow3In),
														Actions.run(new Runnable(){
															@Override
															public void run() {
																frame.setVisible(true);
																// From here the game stage stops acting and
																// colliding; the rest of the sequence lives on
																// ui_stage actors (flashCover, done), which keep
																// running.
																gameIsPause=true;
																flashSpine.showFlash();
															}	
														}),
														Actions.fadeOut(0.5f),
														Actions.visible(false),
														Actions.delay(0.5f),
														Actions.run(new Runnable() {
															@Override
															public void run() {
																// Target y = 20 + 64 x density x 800 / screen
																// height; for example, density 2 on a 1600 px screen
																// gives 20 + 64 x 2 x 800 / 1600 = 84.
																done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f, Interpolation.pow2Out));
																done.addAction(Actions.after(Actions.run(new Runnable() {		
																	@Override
																	public void run() {
																		// done becomes touchable only after its slide, which
																		// is also what lets the back key leave.
																		done.setTouchable(Touchable.enabled);
																		if(!Data.getInstance().isAdFree()){
																			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);	
																			// Message 9 follows message 5 only when
																			// getInterrupt() is 2 or more.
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
								// Page two sinks at the same time, from wherever the last flip
								// left it.
								propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250,0.5f, Interpolation.pow2In));
								//暂停按钮消失
								pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
								//提示板消失
								cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
								//剩余时间移动	
								moveOutTimingGroup();
								fadeOutClear();				
								}
						})));

			    //记录过关
				Data.getInstance().getPrefs().putBoolean("pass33", true);
				// The pass is stored and flushed at once, before the end animation plays.
				Data.getInstance().getPrefs().flush();
				//禁止事件响应
				stage.cancelTouchFocus();
				// Cancels any drag in progress and locks every tool's touchDown, so nothing more
				// can change during the finish sequence.
				isUsingProp=true;
				
			    //过关log
			    if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_33", false)){
					// The level-passed event is logged once; the relevel event below is logged on
					// every pass.
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("level2", "level2_33");
					FlurryAgent.logEvent("level", parms);	
					Data.getInstance().getFlurryPrefs().putBoolean("level2_33", true);
					Data.getInstance().getFlurryPrefs().flush();
			    }
			    //重新开始log
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("relevel2", "relevel2_33");
				FlurryAgent.logEvent("relevel", parms);
			}
		}	
	}


	@Override
	void failedBackClick() {
		// Leaving after a failure unloads the same two atlases as the other exits.
		AudioManager.getInstance().play(assets.sound_button_long);
		NewAssetManager m=assets.manager;
		if(mainGame.pTypeIsLow){
			m.unload("data/pass33atlas_low.atlas");
			m.unload("data/bg5atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}else{
			m.unload("data/pass33atlas.atlas");
			m.unload("data/bg5atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}


	@Override
	void failedReplayClick() {
		// 消耗体力	
		 if(Data.getInstance().useEnergy()){
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				//重新开始游戏
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);

			    mainGame.setScreen(mainGame.level33Screen);	
				
			}else{
				showPrompt("No energy, please wait OR buy");
				prompt_state=1;
			}
	}


	@Override
	void GameFailedOther() {
		//禁止事件响应
		stage.cancelTouchFocus();
		isUsingProp=true;	    
		//在flurry中记录没过数
		Map<String, String> parms = new HashMap<String, String>();
		// The failure event is sent with the label "failed_09" as written.
		parms.put("failednum", "failed_09");
		FlurryAgent.logEvent("failed", parms);
	}
}
