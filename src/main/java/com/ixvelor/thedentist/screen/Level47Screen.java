/*
 * Runs one dental level as a libGDX screen: show() loads two atlases, builds a game stage of mouth
 * targets and two sliding boards of draggable tools, and a UI stage for pause, checklist pop-ups
 * and the end sequence. Each unpaused frame, render() picks the patient's face from state and
 * fear_value, then checkCollision() tests the held tool against its targets and starts fade or
 * hide actions. cueBoardUpdate() ticks the six-item checklist from target visibility, and
 * gameOver() ends the level once all eighteen targets are hidden. The tool listeners and the
 * checks share isUsingProp as a grab lock, touchX/touchY as the drag anchor, and the per-target
 * in-progress flags.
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
import com.ixvelor.thedentist.props.BigBrush;
import com.ixvelor.thedentist.props.BigSyringe;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Ionizer;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.SwellingSpray;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds every actor and flag of the level; show() rebuilds all actors and init() resets the flags,
 * so the same screen object can be shown again after hide() cleared its stage.
 */
public class Level47Screen extends BaseScreen {
	
	/**
	 * Tool slots split the 480-wide board into propsNum+1 equal parts: with 5, slot k is centred
	 * at 480*k/6, e.g. slot 3 at 240, and the integer division happens before the float half-width
	 * is subtracted.
	 */
	int propsNum=5;
	
	GameStage stage;
	
	/**
	 * right_board sits on propsBoard and slides both boards left; left_board sits on propsBoard2
	 * and slides them back; each is hidden while its own board is off screen.
	 */
	NewButton right_board,left_board;
	/**
	 * propsBoard starts at (0,-250) and rises in GameStart; propsBoard2 starts at (480,0) just
	 * past the right edge; every horizontal move shifts both by the same steps, keeping them 480
	 * apart.
	 */
	Group propsBoard,propsBoard2;
	Image board,board2;
	
	WaterCannons waterCannons;
	BigSyringe syringe;
	Ionizer ionizer;
	Group cueGroup;
	Image cue_board;
	Glasstweezers glasstweezers;
	/**
	 * The four checklist arrays share indices: 0 decay drilled, 1 cavities filled, 2 tartar
	 * brushed, 3 residue removed, 4 pustule drained, 5 uvula shrunk; a finished task swaps its
	 * question mark for its tool image and shows its tick.
	 */
	Image[] cue_image;
	Image[] cue_mark;
	Image[] cue_checkbox,cue_tick;
	BigBrush brush;
	ShowGreat great;
	
	/**
	 * Tartar overlays are placed exactly on teethPosition[row][col] of the tooth in their name,
	 * row 0 upper and row 1 lower; the brush fades each one out and then hides it.
	 */
	CollisionImage tartarUp_1;
	CollisionImage tartarUp_3;
	CollisionImage tartarUp_6;
	CollisionImage tartarDown_2;
	CollisionImage tartarDown_4;
	/**
	 * Each Decay is a two-step target: the water cannon fades its decay layer to alpha 0, then the
	 * fillings act on its cavities layer.
	 */
	Decay decay1;
	Decay decay2;
	Decay decay3;
	/**
	 * Residues are flicked off by the ionizer; residueN is paired with isPinchN, which blocks a
	 * second flick while its animation runs.
	 */
	CollisionImage residue1;
	CollisionImage residue2;
	CollisionImage residue3;
	CollisionImage residue4;
	CollisionImage residue5;
	CollisionImage residue6;
	CollisionImage residue7;
	CollisionImage residue8;
	/**
	 * The pustule is drained by the syringe and the uvula is shrunk by the swelling spray; both
	 * finish by becoming invisible, which is what the checklist and gameOver test.
	 */
	CollisionImage pustule;
	Needle needle;
	CollisionImage uvula;
	SwellingSpray swellingSpray;
	Fillings fillings;
	Image background;
	Image smoker;
	/**
	 * teeth[0] holds the upper row and teeth[1] the vertically flipped lower row; columns 4..7 are
	 * horizontal mirrors of columns 3..0.
	 */
	Image[][] teeth;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	FlashEffectManager flashEfMg;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	/**
	 * Recycles the flash effects that RemoveFlash puts on the UI stage, created in init() because
	 * it is per-show state.
	 */
	Pool<FlashEffectManager>flashPool;
	
	NewButton pauseButton,continueButton,quitButton;
	Image pauseBoard,pauseTitle;
	Group pauseGroup;
	Image pause_black_cover;
	
	Image flashCover;
	Image frame;
	
	NewButton done;
	
	
	/**
	 * Seconds the checklist has stayed fully shown; reaching 6 slides it away again.
	 */
	float cueShowTime;
	
	int state=0;//0 正常，1害怕，2被使用喷水枪，3被使用针管
	/**
	 * Starts at 1 and rises by one on the first water jet and once more on the first syringe
	 * draining, so it ranges 1 to 3 and picks one of three calm faces in chooseExpression.
	 */
	float fear_value=1;
	
	/**
	 * gameIsStart gates the per-frame checks, gameIsPause freezes the game stage, and gameIsFinish
	 * makes gameOver run its end sequence only once.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	
	/**
	 * true means the matching residue may start its flick; it is cleared when the flick starts and
	 * set again when the residue is hidden.
	 */
	boolean isPinch1=true;
	boolean isPinch2=true;
	boolean isPinch3=true;
	boolean isPinch4=true;
	boolean isPinch5=true;
	boolean isPinch6=true;
	boolean isPinch7=true;
	boolean isPinch8=true;
	/**
	 * Lets the syringe trigger only while true; it stays false from the moment the syringe snaps
	 * onto the pustule until the syringe has slid off screen and been reset.
	 */
	boolean isIn=true;
	boolean isInhale=false;
	boolean isUseSyringe=false;
	/**
	 * Set while the uvula shrink sequence is running so the spray cannot restart it on later
	 * frames.
	 */
	boolean isSwelling=false;
	
	/**
	 * Kept in fields because checkCollision removes touch focus from the syringe listener and
	 * re-attaches it after syringe.clear() strips all listeners.
	 */
	InputListener glasstweezersListener;
	InputListener syringeListener;
	
	/**
	 * Local point where the current tool was grabbed; every tool listener writes it on touchDown
	 * and reads it while dragging.
	 */
	float touchX;
	float touchY;	

	
	
	public Level47Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets per-play state; show() calls it after the atlases are loaded because the expression
	 * manager reads pass35atlas, and before any actor is built so the tool listeners start with
	 * isUsingProp false.
	 */
	void init(){
		expressionManager=new ExpressionManager(this.assets.pass35atlas,11);
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		state=0; 
		fear_value=1;
		isUseDianZuan=false;
		isUsingProp = false;
		
		isUseSyringe=false;
		isPinch1=true;
		isPinch2=true;
		isPinch3=true;
		isPinch4=true;
		isPinch5=true;
		isPinch6=true;
		isPinch7=true;
		isPinch8=true;
		isIn=true;
		isInhale=false;
		isSwelling=false;
		brushpanDirection1=0;
		brushpanDirection2=0;
		brushpanDirection3=0;
		brushpanDirection4=0;
		brushpanDirection5=0;
		brushpanDistance1=0;
		brushpanDistance2=0;
		brushpanDistance3=0;
		brushpanDistance4=0;
		brushpanDistance5=0;
		
		cueShowTime=0;
    	
		flashPool=new Pool<FlashEffectManager>() {
			
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * Game logic runs only when not paused, in this order: face, collisions, checklist, end test,
	 * then actions; drawing and the UI stage run every frame so the pause panel and the end
	 * sequence stay live while the game stage is frozen.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			chooseExpression();
			// Only collision, checklist and end checks wait for the start flag; the face and stage
			// actions run as soon as the screen is unpaused.
			if(gameIsStart){
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();	
			}
			stage.act();
		}
		
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// The back key sets isCanSetScreen, and the switch is done here after both stages are
		// drawn. On low devices the _low atlases are unloaded and the loading screen gets state
		// 51; otherwise the full atlases are unloaded and the level-select screen opens directly.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass35atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass35atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Loads atlases, resets state, creates both stages and the input chain, then adds every actor;
	 * the add order on each stage is the draw order, so later actors appear on top.
	 */
	@Override
	public void show() {
		if(!mainGame.pTypeIsLow){
			// Each atlas is loaded synchronously by spinning update() until the manager finishes,
			// so the findRegion calls below can use it at once.
			if(!assets.manager.isLoaded("data/pass35atlas.atlas")){
				assets.manager.load("data/pass35atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass35atlas=assets.manager.get("data/pass35atlas.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg1atlas.atlas")){
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg1atlas=assets.manager.get("data/bg1atlas.atlas",TextureAtlas.class);
			}
		}
		
		init();
		stage = new GameStage(480, 800, false, batch);
		// Back-key handling on the game stage, checked in priority order: full-screen ad, prompt
		// dialog, store dialog, then pause or quit during play.
		stage.addListener(new InputListener(){

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					//全屏广告
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
						return super.keyDown(event, keycode);
					}
					
					
					if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0f, 0f, 0.2f),Actions.moveTo(240, 400, 0.2f)),Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0f, 0.2f),Actions.visible(false)));
					}
					else if(gameIsStart&&!gameIsFinish){
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen=true;	
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_47", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level3", "level3_47");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_47", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else{
							AudioManager.getInstance().play(assets.sound_button_short);
							if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);//显示暂停广告
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause=true;
						}
					}
					
				}
				return super.keyDown(event, keycode);
			}
			
		});
		
		// UI stage with the same 480x800 virtual size and shared batch; the multiplexer gets it
		// and the game stage together so both receive input.
		ui_stage=new Stage(480,800,false,batch);		
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		
		background=new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		smoker=new Image(assets.pass35atlas.findRegion("smoker"));
		smoker.setPosition(43, 0);
		stage.addActor(smoker);
		
		expressionAct=new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Copy of the region so flipping it leaves the atlas region untouched; the origin is set 3
		// units right of and 3 below the centre, which is the point the later scaleTo(0,0) shrinks
		// toward.
		TextureRegion pustuleR=new TextureRegion(assets.pass35atlas.findRegion("new_pustule_large"));
		pustuleR.flip(true, false);
		pustule=new CollisionImage(pustuleR);
		pustule.setPosition(124, 346);
		pustule.setOrigin(pustule.getWidth()/2+3, pustule.getHeight()/2-3);
		stage.addActor(pustule);
		
		uvula=new CollisionImage(assets.pass35atlas.findRegion("uvula"));
		uvula.setPosition(219, 335);
		// Origin 10 units below the top edge, so the swelling-spray scale pulls the uvula up
		// toward that point.
		uvula.setOrigin(uvula.getWidth()/2-1, uvula.getHeight()-10);
		stage.addActor(uvula);
		

		// Each of the four upper regions fills four slots: unflipped at [0][j], mirrored at
		// [0][7-j], flipped vertically at [1][j], flipped both ways at [1][7-j]; e.g. j=1 fills
		// [0][1], [0][6], [1][1] and [1][6].
		teeth=new Image[2][8];
		for(int j=0;j<4;j++){
			teeth[0][j]=new Image(assets.pass35atlas.findRegion("toothup",j));
			teeth[0][j].setPosition(assets.teethPosition[0][j].x, assets.teethPosition[0][j].y);
			stage.addActor(teeth[0][j]);
			
			TextureRegion r1=new TextureRegion(assets.pass35atlas.findRegion("toothup",j));
			r1.flip(true, false);
			teeth[0][7-j]=new Image(r1);
			teeth[0][7-j].setPosition(assets.teethPosition[0][7-j].x, assets.teethPosition[0][7-j].y);
			stage.addActor(teeth[0][7-j]);
			
			TextureRegion r2=new TextureRegion(assets.pass35atlas.findRegion("toothup",j));
			r2.flip(false, true);
			teeth[1][j]=new Image(r2);
			teeth[1][j].setPosition(assets.teethPosition[1][j].x, assets.teethPosition[1][j].y);
			stage.addActor(teeth[1][j]);
			
			TextureRegion r3=new TextureRegion(assets.pass35atlas.findRegion("toothup",j));
			r3.flip(true, true);
			teeth[1][7-j]=new Image(r3);
			teeth[1][7-j].setPosition(assets.teethPosition[1][7-j].x, assets.teethPosition[1][7-j].y);
			stage.addActor(teeth[1][7-j]);
		}
		
		// Tartar overlays take the same position as their tooth, so the region art itself lines up
		// with the tooth.
		tartarDown_2=new CollisionImage(assets.pass35atlas.findRegion("bad_tartardown",2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		
		tartarDown_4=new CollisionImage(assets.pass35atlas.findRegion("bad_tartardown",4));
		tartarDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(tartarDown_4);
		
		tartarUp_1=new CollisionImage(assets.pass35atlas.findRegion("bad_tartarup",1));
		tartarUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y);
		stage.addActor(tartarUp_1);
		
		tartarUp_3=new CollisionImage(assets.pass35atlas.findRegion("bad_tartarup",3));
		tartarUp_3.setPosition(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y);
		stage.addActor(tartarUp_3);
		
		tartarUp_6=new CollisionImage(assets.pass35atlas.findRegion("bad_tartarup",6));
		tartarUp_6.setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y);
		stage.addActor(tartarUp_6);
		
		
		//新建特效管理器
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// Built from the two decay frames plus the fillings effect; the offsets from the tooth
		// origin place it on the tooth face, and decay3 reuses the decay1 frames on another tooth.
		decay1=new Decay(assets.pass35atlas.findRegion("decay1", 0),assets.pass35atlas.findRegion("decay1", 1),assets.pass35atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x+13, assets.teethPosition[0][0].y+22);
		stage.addActor(decay1);
		
		decay2=new Decay(assets.pass35atlas.findRegion("decay2", 0),assets.pass35atlas.findRegion("decay2", 1),assets.pass35atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][5].x+20, assets.teethPosition[1][5].y+32);
		stage.addActor(decay2);
		
		decay3=new Decay(assets.pass35atlas.findRegion("decay1", 0),assets.pass35atlas.findRegion("decay1", 1),assets.pass35atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][5].x+18, assets.teethPosition[0][5].y+30);
		stage.addActor(decay3);
		
		
		// MathUtils.random(0,4) is inclusive, so each residue shows one of five regions chosen
		// anew on every show().
		residue1=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue1.setPosition(assets.teethPosition[0][4].x+15, assets.teethPosition[0][4].y+12);
		stage.addActor(residue1);
		residue2=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue2.setPosition(assets.teethPosition[0][7].x+5, assets.teethPosition[0][7].y+15);
		stage.addActor(residue2);
		residue3=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue3.setPosition(assets.teethPosition[0][6].x-3, assets.teethPosition[0][6].y+20);
		stage.addActor(residue3);
		residue4=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue4.setPosition(assets.teethPosition[1][1].x+10, assets.teethPosition[1][1].y+10);
		stage.addActor(residue4);
		residue5=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue5.setPosition(assets.teethPosition[1][6].x+10, assets.teethPosition[1][6].y+5);
		stage.addActor(residue5);
		residue6=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue6.setPosition(assets.teethPosition[0][2].x+5, assets.teethPosition[0][2].y+15);
		stage.addActor(residue6);
		residue7=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue7.setPosition(assets.teethPosition[1][7].x+10, assets.teethPosition[1][7].y+10);
		stage.addActor(residue7);
		residue8=new CollisionImage(assets.pass35atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue8.setPosition(assets.teethPosition[1][3].x+10, assets.teethPosition[1][3].y+5);
		stage.addActor(residue8);
		
		//新建特效管理器
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		//设置道具面板
		initPropsBoard();
        
        waterCannons=new WaterCannons(assets.pass35atlas, assets);
        // Centred on slot 1: 480/6 = 80 minus half its width, 10 units below the board edge.
        waterCannons.setPosition(480/(propsNum+1)-waterCannons.getWidth()/2
        		, -10);
        waterCannons.setResetPosition(480/(propsNum+1)-waterCannons.getWidth()/2
        		, -10);
        // Every tool listener follows one pattern: touchDown returns false while isUsingProp is
        // set so no drag follows, records the grab point, raises the board and tool, and hides the
        // checklist; touchDragged follows the finger; touchUp sends the tool back.
        waterCannons.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				waterCannons.setTouchState(true);
				waterCannons.toFront();
				waterCannons.move();
				// The patient shows the afraid face only if the cannon is still held after 0.5 s;
				// touchUp sets state back to 0.
				waterCannons.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						state=1;
					}
					
				})));
				// A grab collapses the checklist if it is open, so it does not cover the mouth.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y arrive in the tool's own coordinates, which move with it, so adding the
				// offset from the grab point moves the tool by exactly the finger's motion and
				// keeps the same spot under the finger.
				float x1=waterCannons.getX();
				float y1=waterCannons.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				waterCannons.setPosition(x1, y1);
			}

			// Releasing ends the jet face and sends the cannon back to its reset position on the
			// board.
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state=0;
				waterCannons.setTouchState(false);
				waterCannons.reset();
			}
        	
        });
        propsBoard.addActor(waterCannons);
        
        fillings=new Fillings(assets.pass35atlas, assets);
        // Slot 3: 480*3/6 = 240 minus half its width.
        fillings.setPosition(480*3/(propsNum+1)-fillings.getWidth()/2
        		, 0);
        fillings.setResetPosition(480*3/(propsNum+1)-fillings.getWidth()/2
        		, 0);
        fillings.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				fillings.isTouched=true;
				fillings.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=fillings.getX();
				float y1=fillings.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				fillings.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched=false;
				fillings.reset();
			}
        	
        });
        propsBoard.addActor(fillings);
        
        ionizer=new Ionizer(assets.pass35atlas, assets);
        // Slot 4: 480*4/6 = 320 minus half its width, 10 below the board edge.
        ionizer.setPosition(480*4/(propsNum+1)-ionizer.getWidth()/2
        		, -10);
        ionizer.setResetPosition(480*4/(propsNum+1)-ionizer.getWidth()/2
        		, -10);
        ionizer.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				ionizer.setTouchState(true);
				ionizer.move();
				ionizer.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=ionizer.getX();
				float y1=ionizer.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				ionizer.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				ionizer.setTouchState(false);
				ionizer.reset();
			}
        	
        });
        propsBoard.addActor(ionizer);
        
        syringe=new BigSyringe(assets.pass35atlas);
        // Slot 4 on the second board shifted 20 right: 320 minus half width plus 20.
        syringe.setPosition(480*4/(propsNum+1)-syringe.getWidth()/2+20
        		, -10);
        syringe.setResetPosition(480*4/(propsNum+1)-syringe.getWidth()/2+20
        		, -10);
        // Built as a field so checkCollision can name it in removeTouchFocus and re-add it later.
        syringeListener= new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard2.toFront();
				syringe.isTouched=true;
				syringe.toFront();
				// Same delayed fear face as the water cannon, reset to 0 on touchUp.
				syringe.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						state=1;
					}
					
				})));
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=syringe.getX();
				float y1=syringe.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				syringe.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state=0;
				syringe.isTouched=false;
				syringe.reset();
			}
        	
        };
        syringe.addListener(syringeListener);
        propsBoard2.addActor(syringe);
            
        
        brush=new BigBrush(assets.pass35atlas, assets);
        // Slot 2 on the second board shifted 20 left: 160 minus half width minus 20.
        brush.setPosition(480*2/(propsNum+1)-brush.getWidth()/2-20
        		, 0);
        brush.setResetPosition(480*2/(propsNum+1)-brush.getWidth()/2-20
        		, 0);
        brush.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard2.toFront();
				brush.isTouched=true;
				brush.move();
				brush.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=brush.getX();
				float y1=brush.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				brush.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				brush.reset();
				
			}
        	
        });
        propsBoard2.addActor(brush);
		
		swellingSpray=new SwellingSpray(assets.pass35atlas, assets);
		// Slot 3 on the second board: 240 minus half width, raised 10.
		swellingSpray.setPosition(480*3/(propsNum+1)-swellingSpray.getWidth()/2
				,10);
		swellingSpray.setResetPosition(480*3/(propsNum+1)-swellingSpray.getWidth()/2
				,10);
		swellingSpray.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard2.toFront();
				swellingSpray.isTouched=true;
				swellingSpray.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=swellingSpray.getX();
				float y1=swellingSpray.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				swellingSpray.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
					swellingSpray.isTouched=false;
					swellingSpray.reset();
			}
		});
		propsBoard2.addActor(swellingSpray);
		
		
		glasstweezers=new Glasstweezers(assets.pass35atlas, assets);
		// Centred at 480/3 = 160 on the first board, 20 below its edge.
		glasstweezers.setPosition(480/3-glasstweezers.getWidth()/2
				, -20+0);
		glasstweezers.setResetPosition(480/3-glasstweezers.getWidth()/2
				, -20+0);
		glasstweezersListener= new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				glasstweezers.isTouched=true;
				glasstweezers.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=glasstweezers.getX();
				float y1=glasstweezers.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				glasstweezers.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
					glasstweezers.isTouched=false;
					glasstweezers.reset();
			}
			
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);
		
		
		needle=new Needle(assets.pass35atlas);
		// Slot 5 on the first board: 480*5/6 = 400 minus half its width.
		needle.setPosition(480*5/(propsNum+1)-needle.getWidth()/2
				, 0);
		needle.setResetPosition(480*5/(propsNum+1)-needle.getWidth()/2
				, 0);
		needle.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp)return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				needle.toFront();
				needle.isTouched=true;
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float x1=needle.getX();
				float y1=needle.getY();
				if(x!=touchX)
					x1+=x-touchX;
				if(y!=touchY)
					y1+=y-touchY;
				needle.setPosition(x1, y1);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched=false;
				needle.reset();
			}
			
		});
		propsBoard.addActor(needle);
		
		
		// Collapsible checklist; tapping it toggles between shown at x=0 and hidden at x=-131, and
		// the -50 threshold tells the two apart.
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A new slide starts only when none is running, so repeated taps cannot stack
				// moves; opening also restarts the 6-second auto-hide timer.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}
					else{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A rightward fling opens a hidden checklist and a leftward fling closes a shown one;
		// other flings do nothing.
		cueGroup.addListener(new ActorGestureListener(){

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}
					else if(cueGroup.getX()>-50&&velocityX<0)
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
			}
			
		});
		
		stage.addActor(cueGroup);

		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		
		// Starts fully off the left edge; GameStart slides it to x=0. The centre origin makes the
		// tick wobble rotate around the board's middle.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
        cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);
        
        cue_checkbox=new Image[6];
        for(int i=0;i<cue_checkbox.length;i++){
        	cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
        	// Two columns, three rows: x = 45 or 103 by i%2, y drops 45 per row; e.g. i=3 sits at
        	// x=103, y = height-100.
        	cue_checkbox[i].setPosition(i%2*(25+33)+45, cue_board.getHeight()-25-30-i/2*45);
        	cueGroup.addActor(cue_checkbox[i]);
        }
        
        cue_tick=new Image[6];
        for(int i=0;i<cue_tick.length;i++){
        	cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
        	cue_tick[i].setPosition(i%2*(25+33)+45, cue_board.getHeight()-25-30-i/2*45);
        	cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
        	cue_tick[i].setVisible(false);
        	cueGroup.addActor(cue_tick[i]);
        	
        }
        
        cue_mark=new Image[6];
        cue_image=new Image[6];
        
        cue_image[0]=new Image(assets.pass35atlas.findRegion("cue_watercannons"));
        cue_image[1]=new Image(assets.pass35atlas.findRegion("cue_fillings"));
        cue_image[2]=new Image(assets.pass35atlas.findRegion("cue_bigbrush"));
        cue_image[3]=new Image(assets.pass35atlas.findRegion("cue_ionizer"));
        cue_image[4]=new Image(assets.pass35atlas.findRegion("cue_bigsyringe"));
        cue_image[5]=new Image(assets.pass35atlas.findRegion("cue_swelling_spray"));
        
        for(int i=0;i<cue_image.length;i++){
        	cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
        	// The mark and tool image for slot i sit 35 left of its checkbox and 5 lower, so the
        	// image replaces the mark in place.
        	cue_mark[i].setPosition(i%2*(25+33)+10, cue_board.getHeight()-60-i/2*45);
        	cueGroup.addActor(cue_mark[i]);
        	
        	cue_image[i].setPosition(i%2*(25+33)+10, cue_board.getHeight()-60-i/2*45);
        	cue_image[i].setVisible(false);
        	cueGroup.addActor(cue_image[i]);
        }
        
        great=new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);
		
		initClear();
		
		
		
		ButtonStyle pauseButtonStyle =new ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// Starts at x=-90, partly off screen; GameStart slides it to x=10.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					// Pausing shows the pause ad unless ad-free, and sets gameIsPause so render
					// stops the game logic.
					if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);//显示暂停广告
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause=true;
				}
			}
		});
		
		ui_stage.addActor(pauseButton);
		
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0, 0);
		// An empty click listener on the dim cover takes touches so nothing underneath reacts
		// while paused.
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup=new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// Panel with 20-unit borders and a 160 middle, so it is 200 units tall.
		NinePatch pbtn=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pbtn.setMiddleHeight(160);
		pauseBoard=new Image(pbtn);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// Title centred horizontally and straddling the panel's top edge by half its height.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);


		ButtonStyle quitButtonStyle=new ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quitting switches screens at once with the same unload rules as render(), then logs the
		// "level3_47" event once.
		quitButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass35atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass35atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_47", false)){
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level3", "level3_47");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_47", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
			
		});
		pauseGroup.addActor(quitButton);
		

		ButtonStyle continueButtonStyle=new ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle); 
		// Right-aligned with the same 40-unit inset as the quit button.
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Message 6 closes the pause ad; it is sent whether or not the player is ad-free.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);//关闭暂停广告
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		// Full-screen white layer kept at alpha 0 and hidden until the end-of-level photo flash
		// fades it in and out.
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle =new ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Parked below the screen at y=-100 and untouchable until gameOver slides it in and
		// enables it.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass35atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass35atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}
		});

		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine=new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine=new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);
		
		// The inherited show runs after all local actors exist, and GameStart follows straight
		// away, so play begins without an intro wait.
		super.show();
		GameStart();
		
		// "level1_47" is logged only once per install through the pref flag, while "relevel1_47"
		// below is logged on every show.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_47", false)){
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level1", "level1_47");
			FlurryAgent.logEvent("level", articleParams);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_47", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("relevel1", "relevel1_47");
		FlurryAgent.logEvent("relevel", articleParams);
		
		
	}
	
	
	/**
	 * Clearing the game stage drops every actor; show() rebuilds them all, so nothing from a
	 * previous play carries over.
	 */
	@Override
	public void hide(){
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
		// stage is null if the screen is disposed without ever being shown.
		if(stage != null){
			stage.dispose();
		}

	}
    
	/**
	 * Marks play as started, then slides in the pause button, checklist and first tool board over
	 * 0.5 s; the menu music starts only once the pause button's slide has finished, via
	 * Actions.after.
	 */
	void GameStart(){
		gameIsStart=true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){

			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
        
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(),0.5f,Interpolation.pow2Out));
		
		propsBoard.addAction(Actions.moveTo(0, 0,0.5f,Interpolation.pow2Out));
		fadeInClear();
	}
	
	/**
	 * Builds both tool boards with their swipe and flip-button handling; a swipe and a button
	 * press move the boards with the same 500/30/10 steps.
	 */
	void initPropsBoard(){
		propsBoard=new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			// Set by a qualifying fling and consumed by the touchUp that ends the same gesture.
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling qualifies when it is fast and mostly horizontal (at least 500 across, at
				// most 250 vertically), no tool is locked, no board slide is running, and it goes
				// left while this board is still on screen.
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250
						&&!isUsingProp&&propsBoard.getActions().size==0){
					if(velocityX<0&&propsBoard.getX()>=-200){
						isFling=true;
					}
				}
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// The slide fires only if the finger lifts at or below y=154 in board coordinates.
				// The steps -500, +30, -10 add to -480, so propsBoard goes from 0 to -480 and
				// propsBoard2 from 480 to 0, with a small overshoot.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(-10, 0,0.2f,Interpolation.pow2)
							,Actions.run(new Runnable(){

								@Override
								public void run() {
									left_board.setVisible(true);
								}
								
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(-10, 0,0.2f,Interpolation.pow2)));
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
				// The second board reads propsBoard's position and actions, which is enough
				// because both boards move together.
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250
						&&!isUsingProp&&propsBoard.getActions().size==0){
					if(velocityX>0&&propsBoard.getX()<-200){
						isFling=true;
					}
				}
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					// Mirror of the leftward swipe: +500, -30, +10 add to +480, bringing
					// propsBoard back to 0 and propsBoard2 back to 480.
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(-30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(10, 0,0.2f,Interpolation.pow2)
							,Actions.run(new Runnable(){

								@Override
								public void run() {
									right_board.setVisible(true);
								}
								
							})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(-30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(10, 0,0.2f,Interpolation.pow2)));
				}
				isFling=false;
			}
			
		});
		stage.addActor(propsBoard2);
		
		board=new Image(assets.publicatlas.findRegion("board"));
		// Board art is shifted 20 left on the first board only; board2 sits at its group origin.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		ButtonStyle left_boardStyle =new ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		// Placed at y=154 on the second board, the same height that bounds the swipe test.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(-30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(10, 0,0.2f,Interpolation.pow2)
							,Actions.run(new Runnable(){

								@Override
								public void run() {
									right_board.setVisible(true);
								}
								
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(-30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(10, 0,0.2f,Interpolation.pow2)));				}
			}
			
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		ButtonStyle right_boardStyle =new ButtonStyle();
		// Mirrored copy of the flip-button art so the right button points the other way.
		TextureRegion r1=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		r1.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(r1);
		right_board=new NewButton(right_boardStyle);		
		right_board.setPosition(480-right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(-10, 0,0.2f,Interpolation.pow2)
							,Actions.run(new Runnable(){

								@Override
								public void run() {
									left_board.setVisible(true);
								}
								
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0,0.8f,Interpolation.pow2Out)
							,Actions.moveBy(30, 0,0.2f,Interpolation.pow2)
							,Actions.moveBy(-10, 0,0.2f,Interpolation.pow2)));
				}
			}
			
		});
		propsBoard.addActor(right_board);
	}
	
	
	float brushpanDirection1=0;
	float brushpanDirection2=0;
	float brushpanDirection3=0;
	float brushpanDirection4=0;
	float brushpanDirection5=0;
	float brushpanDistance1=0;
	float brushpanDistance2=0;
	float brushpanDistance3=0;
	float brushpanDistance4=0;
	float brushpanDistance5=0;
    /**
     * Makes the water cannon raise fear_value only on its first jet.
     */
    boolean isUseDianZuan=false;
	
	/**
	 * Runs every frame during play and tests each tool against its targets; each target's guard
	 * (running action, alpha, visibility or an in-progress flag) stops one hit from restarting its
	 * removal on later frames.
	 */
	public void checkCollision() {
		// The empty-actions test keeps a tartar that is already fading from being restarted and
		// re-triggering brush.work() each frame.
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarDown_2.getRectangle())&&tartarDown_2.isVisible()&&tartarDown_2.getActions().size==0){
			brush.work();
			tartarDown_2.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.visible(false),Actions.run(new Runnable(){

				@Override
				public void run() {
					// The flash at the tooth position plays after the tartar is hidden, since it
					// is the last step of the sequence.
					flashEfMg.showFlash(assets.teethPosition[1][2]);
				}}
			)));
		}
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarDown_4.getRectangle())&&tartarDown_4.isVisible()&&tartarDown_4.getActions().size==0){
			brush.work();
			tartarDown_4.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.visible(false),Actions.run(new Runnable(){

				@Override
				public void run() {
					flashEfMg.showFlash(assets.teethPosition[1][4]);
				}}
			)));
		}
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarUp_1.getRectangle())&&tartarUp_1.isVisible()&&tartarUp_1.getActions().size==0){
			brush.work();
			tartarUp_1.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.visible(false),Actions.run(new Runnable(){

				@Override
				public void run() {
					flashEfMg.showFlash(assets.teethPosition[0][1]);
				}}
			)));
		}
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarUp_3.getRectangle())&&tartarUp_3.isVisible()&&tartarUp_3.getActions().size==0){
			brush.work();
			tartarUp_3.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.visible(false),Actions.run(new Runnable(){

				@Override
				public void run() {
					flashEfMg.showFlash(assets.teethPosition[0][3]);
				}}
			)));
		}
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarUp_6.getRectangle())&&tartarUp_6.isVisible()&&tartarUp_6.getActions().size==0){
			brush.work();
			tartarUp_6.addAction(Actions.sequence(Actions.fadeOut(0.5f),Actions.visible(false),Actions.run(new Runnable(){

				@Override
				public void run() {
					flashEfMg.showFlash(assets.teethPosition[0][6]);
				}}
			)));
		}
	    
	    
		// The cannon's jet point must lie inside the decay, the cannon must be able to fire, and
		// the decay layer must be unfaded and idle; the else-if chain drills at most one decay per
		// frame.
		if(waterCannons.isTouched()&&decay1.getRectangle().contains(waterCannons.getPoint())&&waterCannons.canJet()&&decay1.decay.getActions().size==0&&decay1.decay.getColor().a!=0){
			waterCannons.jet();
			state=2;
			if(!isUseDianZuan){
				fear_value++;
				isUseDianZuan=true;
			}
			// The decay layer fades out after 0.1 s over 0.1 s, and the jet face returns to normal
			// when the fade ends.
			decay1.decay.addAction(Actions.sequence(Actions.delay(0.1f),Actions.fadeOut(0.1f),Actions.run(new Runnable(){
				@Override
				public void run() {
					state=0;
				}})));
		}else if(waterCannons.isTouched()&&decay2.getRectangle().contains(waterCannons.getPoint())&&waterCannons.canJet()&&decay2.decay.getActions().size==0&&decay2.decay.getColor().a!=0){
			waterCannons.jet();
			state=2;
			if(!isUseDianZuan){
				fear_value++;
				isUseDianZuan=true;
			}
			decay2.decay.addAction(Actions.sequence(Actions.delay(0.1f),Actions.fadeOut(0.1f),Actions.run(new Runnable(){
				@Override
				public void run() {
					state=0;
				}})));
		}else if(waterCannons.isTouched()&&decay3.getRectangle().contains(waterCannons.getPoint())&&waterCannons.canJet()&&decay3.decay.getActions().size==0&&decay3.decay.getColor().a!=0){
			waterCannons.jet();
			state=2;
			if(!isUseDianZuan){
				fear_value++;
				isUseDianZuan=true;
			}
			decay3.decay.addAction(Actions.sequence(Actions.delay(0.1f),Actions.fadeOut(0.1f),Actions.run(new Runnable(){
				@Override
				public void run() {
					state=0;
				}})));
		}
		
		
		// Filling needs the decay layer already faded to 0 and the cavities still showing; as with
		// drilling, at most one decay is filled per frame.
		if(fillings.isTouched&&decay1.decay.getColor().a<=0&&decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0){
			fillings.squeeze();
			decay1.beFill();
		}else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0){
			fillings.squeeze();
			decay2.beFill();
		}
		else if(fillings.isTouched&&decay3.decay.getColor().a<=0&&decay3.getRectangle().overlaps(fillings.getRectangle())&&decay3.cavities.getColor().a>0){
			fillings.squeeze();
			decay3.beFill();
		}
		
		
		
		// The flick moves 10-20 right and 10 up while turning 90-150 degrees in 0.1 s, then falls
		// 100 and fades over 0.5 s before hiding; only one residue starts per frame.
		if(ionizer.isTouched()&&residue1.getRectangle().overlaps(ionizer.getRectangle())&&residue1.isVisible()&&isPinch1){
			isPinch1=false;
			residue1.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1=true;
						}
						
					})));
			
		}else if(ionizer.isTouched()&&residue2.getRectangle().overlaps(ionizer.getRectangle())&&residue2.isVisible()&&isPinch2){
			isPinch2=false;
			residue2.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue3.getRectangle().overlaps(ionizer.getRectangle())&&residue3.isVisible()&&isPinch3){
			isPinch3=false;
			residue3.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue4.getRectangle().overlaps(ionizer.getRectangle())&&residue4.isVisible()&&isPinch4){
			isPinch4=false;
			residue4.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue5.getRectangle().overlaps(ionizer.getRectangle())&&residue5.isVisible()&&isPinch5){
			isPinch5=false;
			residue5.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue6.getRectangle().overlaps(ionizer.getRectangle())&&residue6.isVisible()&&isPinch6){
			isPinch6=false;
			residue6.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue7.getRectangle().overlaps(ionizer.getRectangle())&&residue7.isVisible()&&isPinch7){
			isPinch7=false;
			residue7.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7=true;
						}
						
					})));
		}else if(ionizer.isTouched()&&residue8.getRectangle().overlaps(ionizer.getRectangle())&&residue8.isVisible()&&isPinch8){
			isPinch8=false;
			residue8.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f)
					   ,Actions.rotateBy(MathUtils.random(-150, -90), 0.1f))
			   ,Actions.parallel(Actions.moveBy(0, -100, 0.5f)
					   ,Actions.alpha(0, 0.5f)),Actions.run(new Runnable(){

						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8=true;
						}
						
					})));
		}
		
		// Triggers when the syringe tip lies inside a visible pustule and no draining is under
		// way; from here all tools are locked until the syringe has left the screen.
		if(syringe.isTouched&&pustule.getRectangle().contains(syringe.getSyringePoint())&&isIn&&pustule.isVisible()){
			isUsingProp=true;
			// Snaps the syringe to sit centred on the pustule's middle, shifted 4.5 right, with
			// its bottom 3 below the pustule centre.
			syringe.setPosition(pustule.getX()+pustule.getWidth()/2-syringe.getWidth()/2+3+1.5f,
					pustule.getY()+pustule.getHeight()/2-syringe.getHeight()-3);
			// Removing the touch focus cuts the held drag, and since no touchUp is sent, the
			// listener's reset does not pull the syringe away while it drains.
			stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
			AudioManager.getInstance().play(assets.sound_syringe);
			// Actor.clear() drops the syringe's actions and listeners, including the pending
			// fear-face action, which is why the listener is re-added after the slide-out.
			syringe.clear();
			isIn=false;
			isInhale=true;
			if(!isUseSyringe){
				fear_value++;
				isUseSyringe=true;			
			}
			state=3;
			// The pustule shrinks to nothing over 1 s toward its offset origin and is then hidden,
			// which ticks checklist slot 4.
			pustule.addAction(Actions.sequence(Actions.scaleTo(0, 0,1),Actions.run(new Runnable(){
				@Override
				public void run() {
					pustule.setVisible(false);
				}})));
	
			// After 1.2 s the face returns to normal, the syringe slides to (480,170) off the
			// right edge in 0.5 s, then the lock lifts and the syringe is reset with its listener
			// restored.
			syringe.addAction(Actions.sequence(Actions.delay(1.2f),Actions.run(new Runnable(){
				@Override
				public void run() {
					state=0;
				}}),Actions.moveTo(480, 170, 0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						isUsingProp=false;
						syringe.clearListeners();
						syringe.resetPosition();
						syringe.addListener(syringeListener);
						isIn=true;
					}
					
				})));
			isInhale=false;
		}
		// The spray hits once per run: after 0.5 s the uvula shrinks to about 71 percent over 1 s,
		// fades over 0.5 s and is hidden, which ticks checklist slot 5.
		if(swellingSpray.isTouched&&uvula.getRectangle().overlaps(swellingSpray.getRectangle())&&uvula.isVisible()&&!isSwelling){
			isSwelling=true;
			swellingSpray.isWorking();
			uvula.addAction(Actions.sequence(Actions.delay(0.5f),Actions.scaleTo(0.714285714f, 0.714285714f,1)
													,Actions.alpha(0, 0.5f),Actions.run(new Runnable(){

					@Override
					public void run() {
						isSwelling=false;
						uvula.setVisible(false);
					}
					
				})));
		}
		
	}
	
	/**
	 * Runs every unpaused frame and sets the face at (118,554); state 0 picks among three faces by
	 * fear_value (below 2, below 3, else), and any other state value leaves the face unchanged.
	 */
	public void chooseExpression() {
		switch(state){
		case 0:
			if(fear_value<2)
				expressionAct.setExpression(expressionManager.pass11state0_0, 118, 554);
			else if(fear_value<3){
				expressionAct.setExpression(expressionManager.pass11state0_1, 118, 554);
			}else{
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
	 * Auto-hides an open checklist after 6 s, ticks each task the first frame its targets are
	 * done, and disables the clear control once all six are ticked.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX()>=0){
			// The timer only grows while the board is fully open at x>=0; tapping it open or
			// flinging it open sets it back to 0.
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		// Slot 0 tests the decay layers' alpha rather than visibility, so it ticks as soon as all
		// three are drilled, before filling.
		if(decay1.decay.getColor().a<=0&&decay2.decay.getColor().a<=0&&decay3.decay.getColor().a<=0&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// Each tick wobbles the board 5 degrees each way with a net rotation of 0, and shows
			// the "great" pop-up.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!tartarDown_2.isVisible()&&!tartarDown_4.isVisible()&&!tartarUp_1.isVisible()&&!tartarUp_3.isVisible()&&!tartarUp_6.isVisible()&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}

		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!residue5.isVisible()
				&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible()&&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!pustule.isVisible()&&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(!uvula.isVisible()&&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// The touchable test makes clearDisable() run only once, since it is expected to disable
		// clearGroup.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&
				cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()
				&&clearGroup.getTouchable()!=Touchable.disabled){
			clearDisable();
		}
	}
	
	/**
	 * Removes the next group of targets in a fixed order: all visible decays, else all tartar,
	 * else all residues, else the pustule, else the uvula; each removal plays a pooled flash and
	 * hides the target 0.2 s later.
	 */
	@Override
	public void removeDisease(){
		if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()){
			if(!tartarDown_2.isVisible()&&!tartarDown_4.isVisible()&&!tartarUp_1.isVisible()&&!tartarUp_3.isVisible()&&!tartarUp_6.isVisible()){
				if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!residue5.isVisible()
						&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible()){
					if(pustule.isVisible()){
						RemoveFlash(pustule.getX()+pustule.getWidth()/2, pustule.getY()+pustule.getHeight()/2, new Runnable(){
							@Override
							public void run() {
								pustule.setVisible(false);
							}
						});
					}else if(uvula.isVisible()){
						RemoveFlash(uvula.getX()+uvula.getWidth()/2, uvula.getY()+uvula.getHeight()/2, new Runnable(){
							@Override
							public void run() {
								uvula.setVisible(false);
							}
						});
					}
				}
				else{
					
					if(residue1.isVisible())
						RemoveFlash(assets.teethPosition[0][4], new Runnable(){
							@Override
							public void run() {
								residue1.setVisible(false);
							}
						});
					if(residue2.isVisible())
						RemoveFlash(assets.teethPosition[0][7], new Runnable(){
							@Override
							public void run() {
								residue2.setVisible(false);
							}
						});
					if(residue3.isVisible())
						RemoveFlash(assets.teethPosition[0][6], new Runnable(){
							@Override
							public void run() {
								residue3.setVisible(false);
							}
						});
					if(residue4.isVisible())
						RemoveFlash(assets.teethPosition[1][1], new Runnable(){
							@Override
							public void run() {
								residue4.setVisible(false);
							}
						});
					if(residue5.isVisible())
						RemoveFlash(assets.teethPosition[1][6], new Runnable(){
							@Override
							public void run() {
								residue5.setVisible(false);
							}
						});
					if(residue6.isVisible())
						RemoveFlash(assets.teethPosition[0][2], new Runnable(){
							@Override
							public void run() {
								residue6.setVisible(false);
							}
						});
					if(residue7.isVisible())
						RemoveFlash(assets.teethPosition[1][7], new Runnable(){
							@Override
							public void run() {
								residue7.setVisible(false);
							}
						});
					if(residue8.isVisible())
						RemoveFlash(assets.teethPosition[1][3], new Runnable(){
							@Override
							public void run() {
								residue8.setVisible(false);
							}
						});

				}
			}else{
				if(tartarDown_2.isVisible()){
					RemoveFlash(assets.teethPosition[1][2], new Runnable(){
						@Override
						public void run() {
							tartarDown_2.setVisible(false);
						}
					});
				}if(tartarDown_4.isVisible()){
					RemoveFlash(assets.teethPosition[1][4], new Runnable(){
						@Override
						public void run() {
							tartarDown_4.setVisible(false);
						}
					});
				}if(tartarUp_1.isVisible()){
					RemoveFlash(assets.teethPosition[0][1], new Runnable(){
						@Override
						public void run() {
							tartarUp_1.setVisible(false);
						}
					});
				}if(tartarUp_3.isVisible()){
					RemoveFlash(assets.teethPosition[0][3], new Runnable(){
						@Override
						public void run() {
							tartarUp_3.setVisible(false);
						}
					});
				}if(tartarUp_6.isVisible()){
					RemoveFlash(assets.teethPosition[0][6], new Runnable(){
						@Override
						public void run() {
							tartarUp_6.setVisible(false);
						}
					});
				}
			}
		}
		
		else{
			if(decay1.isVisible()){
				RemoveFlash(decay1.getX()+decay1.getWidth()/2, decay1.getY()+decay1.getHeight()/2, new Runnable(){
					@Override
					public void run() {
						// The decay layer's alpha is set to 0 as well as hiding the Decay, so
						// checklist slot 0, which tests alpha, ticks together with slot 1.
						decay1.decay.getColor().a=0;
						decay1.setVisible(false);
					}
				});
			}if(decay2.isVisible()){
				RemoveFlash(decay2.getX()+decay2.getWidth()/2, decay2.getY()+decay2.getHeight()/2, new Runnable(){
					@Override
					public void run() {
						decay2.decay.getColor().a=0;
						decay2.setVisible(false);
					}
				});
			}if(decay3.isVisible()){
				RemoveFlash(decay3.getX()+decay3.getWidth()/2, decay3.getY()+decay3.getHeight()/2, new Runnable(){
					@Override
					public void run() {
						decay3.decay.getColor().a=0;
						decay3.setVisible(false);
					}
				});
			}
			
		}
		// Inherited helper called with this level's number.
		flurryFirstUse(47);
	}
	
	
	/**
	 * Takes a pooled flash, adds it to the UI stage at the given point, and after 0.2 s runs the
	 * caller's hide step and returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float f=0.2f;
		
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(f),Actions.run(runnable),Actions.run(new Runnable(){
			public void run(){
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Same as the Vector2 version but flashes at an explicit centre, used for targets placed by
	 * their own bounds rather than a tooth position.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float f=0.2f;
		
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(Actions.sequence(Actions.delay(f),Actions.run(runnable),Actions.run(new Runnable(){
			public void run(){
				flashPool.free(flashManager);
			}
		})));
	}
	
	
	/**
	 * Ends the level once all 18 targets (8 residues, 3 decays, 5 tartars, pustule, uvula) are
	 * hidden; gameIsFinish makes this body run once.
	 */
	void gameOver(){
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!residue5.isVisible()
				&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible()&&!pustule.isVisible()
				&&!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()
				&&!uvula.isVisible()&&!tartarDown_2.isVisible()&&!tartarDown_4.isVisible()&&!tartarUp_6.isVisible()
				&&!tartarUp_1.isVisible()&&!tartarUp_3.isVisible()&&!gameIsFinish){
			gameIsFinish=true;
			// The game stage waits 1 s, then drops both boards to y=-250, slides the pause button
			// and checklist off the left edge, and fades out the clear control.
			stage.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250,0.5f,Interpolation.pow2In)
							,Actions.run(new Runnable(){

								@Override
								public void run() {
									// Once the first board has dropped, music stops, the
									// settlement sound plays and the photo is taken under a white
									// flash.
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									
									photoSpine.takePhoto();
									
									flashCover.addAction(Actions.sequence(Actions.visible(true),
											Actions.fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable() {
												
												@Override
												public void run() {
													frame.setVisible(true);
													// Pausing here freezes the game stage behind the
													// photo frame while the UI stage keeps animating the
													// flash and the done button.
													gameIsPause=true;
													flashSpine.showFlash();
												}
											})
											,Actions.fadeOut(0.5f),Actions.visible(false),Actions.delay(0.5f),Actions.run(new Runnable() {
												
												@Override
												public void run() {
													// Converts a 64-density-unit band at the physical
													// screen's bottom into stage units; e.g. density 2
													// on a 1600-pixel-high screen gives 20 +
													// 64*2*800/1600 = 84.
													done.addAction(Actions.moveTo(240-done.getWidth()/2,
		        		 									   20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out));
		        		  							done.addAction(Actions.after(Actions.run(new Runnable(){
		        		  								@Override
		        		  								public void run() {
		        		  									// The done button becomes touchable only after its
		        		  									// slide ends; then, unless ad-free, the pause ad is
		        		  									// shown and the interrupt ad too once getInterrupt()
		        		  									// reaches 2.
		        		  									done.setTouchable(Touchable.enabled);
		        		  									
		        		  									if(!Data.getInstance().isAdFree()){
		        		  										Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);//显示暂停广告
		        		  										if(Data.getInstance().getInterrupt()>=2){
		        		  											Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);//显示打断广告
		        		  										}
		        		  									}
		        		  								}
		        		  							})));
												}
											})));
								}
								
							})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250,0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(),0.5f,Interpolation.pow2In));
					
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();
				}})));
			
			// The level's completion is saved at once, before the 1-second end animation starts.
			Data.getInstance().getPrefs().putBoolean("pass47", true);
			Data.getInstance().getPrefs().flush();
			
			// Any held tool loses its drag and new grabs are refused, so no target can change
			// during the end sequence.
			stage.cancelTouchFocus();
			isUsingProp=true;
			
			// "level2_47" is logged only once per install, while "relevel2_47" below is logged
			// every time the level is finished.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_47", false)){
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level2", "level2_47");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_47", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel2", "relevel2_47");
			FlurryAgent.logEvent("relevel", articleParams);
			
		}
	}

}
