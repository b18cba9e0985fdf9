/*
 * Runs one treatment level as a libGDX screen: the player drags props from two sliding boards onto
 * a vampire to cure its symptoms. show() loads the level atlases synchronously, builds a game
 * stage and a UI stage that share one input multiplexer, and wires a drag listener to each prop.
 * Dropping the cross on its target calls showDisease(), which creates the odors, bloodstains and
 * teeth, and a fade later sets openMouth. From then on, render() runs checkCollision() and
 * gameOver() each frame, and cueBoardUpdate() ticks a six-entry checklist. Fields such as
 * openMouth, isUsingProp, isPull and the teethisWhite grid carry progress between the listeners,
 * the per-frame checks and the end sequence, while removeDisease() clears the next unfinished
 * symptom group in a fixed order.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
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
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.Vampire;
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.MagicWand;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds all level state in fields; init() resets the flags and show() builds a fresh stage and
 * fresh actors each time the screen is shown.
 */
public class Level19Screen extends BaseScreen {  
	GameStage stage;
 
	/**
	 * The props are spaced by dividing a numerator by propsNum + 1 = 6 with integer division, for
	 * example 1440 / 6 = 240 and 2400 / 6 = 400, giving each prop a centre x on its board.
	 */
	int propsNum = 5;
	/**
	 * propsBoard starts at (0,-250) and slides up in GameStart, while propsBoard2 sits at x=480 to
	 * its right; both boards are always moved by the same amounts so they stay one screen apart.
	 */
	Group propsBoard,propsBoard2;
	
	Image board,board2;
	
	Image background;
	
	//吸血鬼
	Vampire vampire;
	//张嘴过程中显示的半张嘴图片
	Image _mouth_halfopen;
	//十字架拖到目标位置时显示的半透明提示
	Image _cross;
	/**
	 * Fixed mouth area (x 109, y 309, 266 wide, 97 high) that the garlic must overlap to heal the
	 * vampire.
	 */
	Rectangle mouthRectangle;
	
	//在背景图上的一些牙齿（干净的）
	Image[][] backgroundTeeth;
	//变白后的牙齿图片
	TextureRegionDrawable[][] drawable;
	//嘴里的牙齿
	CollisionImage[][] teeth;
	
	//记录每一个位置的牙齿是否干净
	boolean[][] teethisWhite ;
	//十字架
	Cross cross;
	//面巾纸
	TissueBox tissueBox;
	//钳子
	Pliers pliers;
	Pliers _pliers;//拖动钳子时显示的半透明提示
	InputListener plierListener;
	//大蒜
	Garlic garlic;
	//魔法棒
	MagicWand magic_wand;
	//吸尘器
	VacuumCleaner vacuumCleaner;
	//牙切机
	DianZuan dianZuan;
	//打蜡机
	GrindingWheel grindingWheel;
	
	/**
	 * Grab point in the dragged prop's local coordinates, recorded on touchDown; every prop
	 * listener overwrites it and then moves its prop by (x - touchX, y - touchY) while dragging.
	 */
	float touchX,touchY;
	
	//咬痕
	Image bite_background,bite_downteeth,bite_upteeth;
	//口臭（吸尘器）
	Odor odor1,odor2,odor3;
	//血渍（面巾纸）
	CollisionImage bloodstainUp_2,bloodstainUp_5,bloodstain_0,bloodstain_1,bloodstain_2,
	bloodstain_3;
	//正常牙齿（安装后显示的牙齿）
	Image normalToothUp_2,normalToothUp_5;
	//牙齿是否愈合
	boolean fangUp_2IsHealed,fangUp_5IsHealed;
	//嘴巴是否已张开
	boolean openMouth = false;
	/**
	 * Horizontal tissue wiping accumulated per stain: 1 for bloodstainUp_2, 2 for bloodstainUp_5,
	 * and 3 to 6 for bloodstain_0 to bloodstain_3.
	 */
	float panDistance1 = 0,panDistance2 = 0,panDistance3 = 0,panDistance4 = 0,
	panDistance5 = 0,panDistance6 = 0;
	/**
	 * False while a stain is fading out; this blocks every other stain from counting wipes until
	 * that fade's callback sets it back to true.
	 */
	boolean bloodstainIsCleaning = true;
	//钳子是否已夹住牙齿
	boolean isPull = false;
	//牙齿被拉扯的次数
	int touchTimes = 0;
	boolean isUsePilers = false;
	//是否可以安装新牙齿
	boolean isCanInstallNewTeeth = false;
	boolean isPinch = true;

	//cuemanager
	Group cueGroup;
	/**
	 * The cue arrays share indices 0 to 5 in the order filled at cue_image (cross, vacuum cleaner,
	 * tissue box, pliers, magic wand, garlic); a visible cue_tick doubles as the "task done" flag.
	 */
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_mark;
	Image[] cue_image;
	Image[] cue_tick;
	/**
	 * Seconds the cue board has been fully shown; cueBoardUpdate collapses it after 6.
	 */
	float cueShowTime;
	
	ShowGreat great;
	
	/**
	 * Recycles FlashEffectManager actors used by RemoveFlash; init replaces the pool on every
	 * show.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * isSunking is true while an odor shrinks into the vacuum cleaner, so checkCollision starts at
	 * most one odor animation at a time.
	 */
	boolean gameIsStart,gameIsPause,gameIsFinish,isSunking = false;
	
	Image pauseBoard;
	Group pauseGroup;
	NewButton pauseButton;
	NewButton continueButton;
	NewButton quitButton;
	//暂停遮盖Image
	Image pause_black_cover;
	//暂停弹出Image
	Image pauseTitle;
	
	FlashSpine flashSpine;
	Image frame;
	Image flashCover;
	
	PhotoSpine photoSpine;
	
	NewButton done;
	
	NewButton left_board,right_board;
	
	public Level19Screen(TheDentist _mainGame,SpriteBatch batch,
				Assets assets){
		super(_mainGame, batch, assets);
	}

	/**
	 * Resets per-play flags before show() creates actors and listeners, so a replay does not
	 * inherit openMouth, heal or whitening progress from the previous run.
	 */
	void init() {
		   
		gameIsStart = false; 
		gameIsPause = false;
		gameIsFinish = false;
		isUsingProp = false;
		
		openMouth = false;
		fangUp_2IsHealed = false;
		fangUp_5IsHealed = false;
		
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		panDistance4 = 0;
		panDistance5 = 0;
		panDistance6 = 0;
		
		isUsePilers = false;
		
		isSunking = false;
		
		teethisWhite = new boolean[2][8];
		for(int i = 0;i < 2;i++)
			for(int j = 0;j < 8;j++)
				teethisWhite[i][j] = false;
		
		bloodstainIsCleaning = true;
		
		isPull = false;
		touchTimes = 0;
		
		isCanInstallNewTeeth = false;
		
		isPinch = true;	
		
		cueShowTime = 0;
		
		// The pool creates a new FlashEffectManager only when no freed instance is available.
		flashPool = new Pool<FlashEffectManager>(){
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}	 
		};
	}
	
	/**
	 * Clears to black, then advances the game only while not paused; the UI stage still acts and
	 * draws while paused so the pause dialog keeps working.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			// The symptom actors exist only after the cross drop calls showDisease, and openMouth
			// is set after that, so this guard keeps the collision and win checks off null fields.
			if(gameIsStart && openMouth){
				checkCollision();	
				gameOver();
			}
			
			// Runs before the mouth opens as well; the checklist checks inside it test openMouth
			// before touching symptom actors.
			cueBoardUpdate(delta);
			
			// The no-argument act() takes its time step from the graphics delta rather than from
			// the delta passed to render.
			stage.act();
		}
		
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// Set by the back key while the pause dialog is open; the atlases are unloaded and the
		// screen changes only after this frame has been drawn.
		if(isCanSetScreen){			
			// The low-quality profile returns through the loading screen, with state 50 set on it
			// first, while the normal profile goes straight to level select.
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/" + "pass19" + "atlas_low.atlas");	
				assets.manager.unload("data/" + "bg4" + "atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else{
				assets.manager.unload("data/" + "pass19" + "atlas.atlas");
				assets.manager.unload("data/" + "bg4" + "atlas.atlas");
                  
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}  

	/**
	 * Each atlas is loaded only if the asset manager lacks it, and the empty while loop blocks
	 * until update() reports loading complete, so the get() after it always finds a finished
	 * atlas.
	 */
	@Override
	public void show() { 
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/" + "pass19" + "atlas_low.atlas")){
				assets.manager.load("data/" + "pass19" + "atlas_low.atlas", TextureAtlas.class);
				  
				while(!assets.manager.update());	
				assets.pass19atlas = assets.manager.get("data/" + "pass19" + "atlas_low.atlas", TextureAtlas.class);  
			}
			if(!assets.manager.isLoaded("data/" + "bg4" + "atlas_low.atlas")){
				assets.manager.load("data/" + "bg4" + "atlas_low.atlas", TextureAtlas.class);				
				while(!assets.manager.update());
				assets.bg4atlas =  assets.manager.get("data/" + "bg4" + "atlas_low.atlas", TextureAtlas.class);
			}
		}
		else{
			if(!assets.manager.isLoaded("data/" + "pass19" + "atlas.atlas")){
				assets.manager.load("data/" + "pass19" + "atlas.atlas", TextureAtlas.class);
				  
				while(!assets.manager.update());	
				assets.pass19atlas = assets.manager.get("data/" + "pass19" + "atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/" + "bg4" + "atlas.atlas")){
				assets.manager.load("data/" + "bg4" + "atlas.atlas", TextureAtlas.class);				
				while(!assets.manager.update());
				assets.bg4atlas =  assets.manager.get("data/" + "bg4" + "atlas.atlas", TextureAtlas.class);
			}
		}
			
		// Flags are reset before any listener is attached, because listeners and render read them
		// as soon as input arrives.
		init();
	
		// Game stage with a 480x800 virtual size; all hard-coded positions in this screen use that
		// space.
		stage = new GameStage(480, 800, false, batch);
		// Back key cascade: the first open overlay (a full-screen Platform view, then promptGroup,
		// then storeGroup) is closed, and only if none is open does the key affect the level
		// itself.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode == com.badlogic.gdx.Input.Keys.BACK){
						if(Platform.isFullScreenSmallShowing()){ 
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
						}
						else if(promptGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),
									Actions.visible(false)));
						}
						else if(storeGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							
							storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
									Actions.scaleTo(0, 0, 0.2f),Actions.moveTo(240, 400, 0.2f)),
									Actions.visible(false)));	
							black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f),
									Actions.visible(false)));							
						}
						else{
							// During play, the first back press opens the pause dialog and a
							// second press while it is showing quits through isCanSetScreen.
							if(gameIsStart && !gameIsFinish){
								//暂停界面已显示时返回键退出关卡
								if(pauseGroup.isVisible()){
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_button_long);	
							
									isCanSetScreen = true;		
								 
									// The level3_19 preference flag makes this analytics event
									// fire only once per stored preferences.
									if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_19", false)) {
										Map<String,String> map = new HashMap<String,String>();
										map.put("level3", "level3_19");
										FlurryAgent.logEvent("level",map);
										
										Data.getInstance().getFlurryPrefs().putBoolean("level3_19", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								}
								else{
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
				}
				// The super call returns InputListener's default of false, so the key event is not
				// marked as handled.
				return super.keyDown(event,keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		
		//ui_stage要拦截输入事件，Multiplexer里输入的监听顺序与new Multiplexer时的参数顺序相关
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		//background
		background = new Image(assets.bg4atlas.findRegion("background"));
		stage.addActor(background);
		
		//vampire
		vampire = new Vampire(assets.pass19atlas,assets,2);
		stage.addActor(vampire);
		
		//mouth Rectangle
		mouthRectangle = new Rectangle(109,309,266,97);
		
		// Half-open mouth overlay shown on top of the new teeth after the cross drop, then faded
		// out before openMouth becomes true.
		_mouth_halfopen = new Image(assets.pass19atlas.findRegion("vampire_halfopenmouth"));
		_mouth_halfopen.setPosition(70, 239);
		_mouth_halfopen.setVisible(false);
		stage.addActor(_mouth_halfopen);
		
		_cross = new Image(assets.pass19atlas.findRegion("cross"));
		// Centres the half-transparent cross hint at (245, 640.5); the drop test uses the point
		// (245, 661.5) inside that area.
		_cross.setPosition(240+5-_cross.getWidth()/2,640+ 0.5f-_cross.getHeight()/2);
		_cross.setOrigin(_cross.getWidth()/2, _cross.getHeight()/2);
		_cross.getColor().a = 0.5f;
		_cross.setScale(1.2f);
		_cross.setVisible(false);
		stage.addActor(_cross);
		
		// 70-pixel nine-patch borders plus a 340x660 middle give 70+340+70 = 480 by 70+660+70 =
		// 800, a full-screen overlay behind the bite animation.
		NinePatch bite_background_ninepatch = 
				new NinePatch(assets.pass19atlas.findRegion("bite_background"),70,70,70,70);
		bite_background_ninepatch.setMiddleWidth(340);
		bite_background_ninepatch.setMiddleHeight(660);
		bite_background = new Image(bite_background_ninepatch);
		bite_background.setTouchable(Touchable.disabled);
		bite_background.setVisible(false);
		stage.addActor(bite_background);
		
		bite_upteeth = new Image(assets.pass19atlas.findRegion("bite_upteeth"));
		bite_upteeth.getColor().a = 0.5f;
		bite_upteeth.setOrigin(bite_upteeth.getWidth()/2, bite_upteeth.getHeight()/2);
		bite_upteeth.setRotation(-15);
		// The upper bite teeth start 30 units back along the tilt direction given by the angle
		// constant; biteMarks moves them forward from there and restores this exact position when
		// it ends.
		bite_upteeth.setPosition(-21 - 30*MathUtils.sin(0.2623295f),
				433-30*MathUtils.cos(0.2623295f));
		bite_upteeth.setTouchable(Touchable.disabled);
		stage.addActor(bite_upteeth);  
		bite_upteeth.setVisible(false);
		
		bite_downteeth = new Image(assets.pass19atlas.findRegion("bite_downteeth"));
		bite_downteeth.getColor().a = 0.5f;
		bite_downteeth.setOrigin(bite_downteeth.getWidth()/2, bite_downteeth.getHeight()/2);
		bite_downteeth.setRotation(-15);
		// Mirror of the upper teeth: the lower set starts 30 units the opposite way along the same
		// tilt.
		bite_downteeth.setPosition(-110+30*MathUtils.sin(0.2623295f),
				133+30*MathUtils.cos(0.2623295f));
		bite_downteeth.setTouchable(Touchable.disabled);
		stage.addActor(bite_downteeth);
		bite_downteeth.setVisible(false);  
		
		// Must run before any prop is created, because every prop is added to propsBoard or
		// propsBoard2.
		initPropsBoard();
		
		//十字架
		cross = new Cross(assets.pass19atlas);
		// 1440 / 6 = 240, so the cross is centred at x=240 on propsBoard2 and the reset position
		// matches the start position.
		cross.setPosition(1440 / (propsNum + 1) - cross.getWidth()/2, 20);
		cross.setResetPosition(1440 / (propsNum + 1) - cross.getWidth()/2, 20);
		cross.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {	
				// isUsingProp locks every prop while a bite, an extraction or the end sequence is
				// running; returning false here means this prop gets no drag or release events.
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					// Plays the cross sound every 1.5 seconds for as long as the cross is held;
					// touchUp removes this endless action with clear() or clearActions().
					cross.addAction(Actions.forever(Actions.sequence(
							Actions.run(new Runnable(){
								@Override
								public void run() {
									AudioManager.getInstance().play(assets.sound_cross);		
								}									
							}) , Actions.delay(1.5f))));
					propsBoard2.toFront();
					cross.toFront();
					
					cross.addAction(Actions.sequence(
							Actions.delay(0.5f), Actions.run(
											new Runnable(){
											@Override
											public void run() {
												vampire.fear();
											}									
									})));
					
					// A cue group x of 0 or more means the board is fully out, so picking up any
					// prop slides it back to the collapsed x of -131.
					if(cueGroup.getX() >= 0){ 
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}	
				return false;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Moves the cross by the finger's offset from the grab point; because the actor
				// itself moves, the local x stays near touchX from then on.
				float tempX = cross.getX();
				float tempY = cross.getY();
				if(x != touchX)
					tempX += x - touchX;
				if(y != touchY)
					tempY += y - touchY; 
				
				cross.setPosition(tempX, tempY);
				// The half-transparent hint appears only while the mouth is still closed and the
				// cross covers the target point.
				if(!openMouth && cross.getRectangle().contains(245f, 661.5f)){
					_cross.setVisible(true);
				}
				else{
					_cross.setVisible(false);
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				//十字架放到了目标位置
				if(!openMouth && cross.getRectangle().contains(245f, 661.5f)){
					_cross.setVisible(false);
					
					// Snaps the cross to (216, 573); clear() removes both its actions (the sound
					// loop and the delayed fear) and its listeners, so the cross cannot be picked
					// up again.
					cross.setPosition(240-24, 573);
					cross.clear();
					// After sliding down 10 over 0.5 seconds, the cross flashes, and 0.5 seconds
					// later the half-open mouth fades over 0.8 seconds before openMouth is finally
					// set.
					cross.addAction(Actions.sequence(Actions.moveBy(0, -10, 0.5f),Actions.run(new Runnable(){
						@Override
						public void run() {
							cross.flash();
						}									
					}), Actions.delay(0.5f),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							_mouth_halfopen.addAction(Actions.sequence(Actions.alpha(0, 0.8f),Actions.run(new Runnable(){
								@Override
								public void run() {
									_mouth_halfopen.setVisible(false);
									openMouth = true;
								}									
							})));
							
						}									
					})));
					
					// showDisease runs at once on the drop, so the symptom actors already exist
					// during the fade and are in place when openMouth flips.
					vampire.cross();
					showDisease();
					
					_mouth_halfopen.setVisible(true);
					// The half-open overlay is raised above the freshly added teeth, and the props
					// board above that overlay.
					_mouth_halfopen.toFront();
					propsBoard.toFront();
					
					// Re-adding the cross to the stage takes it out of propsBoard2, so it stays
					// over the mouth when the boards slide.
					stage.addActor(cross);
				}
				else{
					// A drop off target stops the sound loop and the delayed fear, calms the
					// vampire and sends the cross home.
					cross.clearActions();				
					vampire.calm();
					cross.reset();
				}
			}
		});
		propsBoard2.addActor(cross);
		
		//面巾纸
		tissueBox = new TissueBox(assets.pass19atlas);
		// Placed at the same computed x as the cross (1440 / 6 = 240) minus 10, but on the first
		// board.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth()/2-10, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth()/2-10, 10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					//x与y是在箱子里的坐标，所以自己又加了初始坐标
					tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth()/2 ,
							tissueBox.box.getY() + y - tissueBox.tissue.getHeight()/2);
					tissueBox.tissue.setVisible(true);
					propsBoard.toFront();
					tissueBox.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
				
					return true;
				}
				return false;
			}
		    
			@Override
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				// Before the mouth opens, raising the box until its top reaches y=300 makes the
				// vampire bite; the empty-actions test lets this fire only while no move action is
				// pending.
				if(!openMouth && tissueBox.getY() + tissueBox.getHeight() >= 300){
					if(tissueBox.getActions().random() == null){
						vampire.bite();
						biteMarks();
						// Drops this drag's touch focus so no more drag events arrive; the slide
						// home that follows replaces the missing touchUp.
						stage.removeTouchFocus(tissueBox.getListeners().get(0), tissueBox,
								tissueBox, 0, 0);
						//箱子的Listener被移出，就自己加个reset动作
						tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
						tissueBox.addAction(Actions.after(Actions.run(new Runnable(){
							public void run(){
								tissueBox.reset();
							}
						})));	
					}
				}
				// Follows the finger with a zero-duration moveBy action, offset by half the
				// tissue's size so the tissue stays centred under the touch.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth()/2,
								y - tissueBox.tissue.getHeight()/2));
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Actions.after waits until the slide to (480, 154) has finished before reset()
				// runs.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable(){
					public void run(){
						tissueBox.reset();
					}
				})));						
			}			
		});
		//额外加了个拉扯手势处理血渍
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y,
					float deltaX, float deltaY) {	
				// Wiping counts only after the mouth has opened and the stains exist.
				if(openMouth){
					if(bloodstainUp_2.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstainUp_2.getColor().a > 0 && bloodstainIsCleaning){
							// Each pan event adds at most the stain's width, and the stain clears
							// once the total exceeds three widths; for a 40-wide stain that needs
							// more than 120, so at least four full-width strokes.
							if(Math.abs(deltaX) >= bloodstainUp_2.getWidth())
								panDistance1+= bloodstainUp_2.getWidth();
							else
								panDistance1+= Math.abs(deltaX);
							if(panDistance1 > bloodstainUp_2.getWidth()*3){
								// Clearing the flag during the 0.5-second fade keeps every other
								// stain from counting wipes until this fade's callback restores
								// it.
								bloodstainIsCleaning = false;
								bloodstainUp_2.addAction(Actions.alpha(0, 0.5f));
								bloodstainUp_2.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstainUp_2.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							}
						}
					}	
					// Same capped wiping rule for bloodstainUp_5, tracked in panDistance2.
					if(bloodstainUp_5.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstainUp_5.getColor().a > 0 && bloodstainIsCleaning){
							if(Math.abs(deltaX) >= bloodstainUp_5.getWidth())
								panDistance2+= bloodstainUp_5.getWidth();
							else
								panDistance2+= Math.abs(deltaX);
							if(panDistance2 > bloodstainUp_5.getWidth()*3){
								bloodstainIsCleaning = false;
								bloodstainUp_5.addAction(Actions.alpha(0, 0.5f));
								bloodstainUp_5.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstainUp_5.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							}
						}
					}
					// Same rule for bloodstain_0 through bloodstain_3, tracked in panDistance3 to
					// panDistance6.
					if(bloodstain_0.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstain_0.getColor().a > 0 && bloodstainIsCleaning){
							if(Math.abs(deltaX) >= bloodstain_0.getWidth())
								panDistance3+= bloodstain_0.getWidth();
							else
								panDistance3+= Math.abs(deltaX);
							if(panDistance3 > bloodstain_0.getWidth()*3){
								bloodstainIsCleaning = false;
								bloodstain_0.addAction(Actions.alpha(0, 0.5f));
								bloodstain_0.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstain_0.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							}
						}
					}	
					if(bloodstain_1.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstain_1.getColor().a > 0 && bloodstainIsCleaning){
							if(Math.abs(deltaX) >= bloodstain_1.getWidth())
								panDistance4+= bloodstain_1.getWidth();
							else
								panDistance4+= Math.abs(deltaX);
							if(panDistance4 > bloodstain_1.getWidth()*3){
								bloodstainIsCleaning = false;
								bloodstain_1.addAction(Actions.alpha(0, 0.5f));
								bloodstain_1.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstain_1.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							} 
						}
					}	
					if(bloodstain_2.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstain_2.getColor().a > 0 && bloodstainIsCleaning){
							if(Math.abs(deltaX) >= bloodstain_2.getWidth())
								panDistance5+= bloodstain_2.getWidth();
							else
								panDistance5+= Math.abs(deltaX);
							if(panDistance5 > bloodstain_2.getWidth()*3){
								bloodstainIsCleaning = false;
								bloodstain_2.addAction(Actions.alpha(0, 0.5f));
								bloodstain_2.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstain_2.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							}
						}
					}
					if(bloodstain_3.getRectangle().overlaps(tissueBox.getRectangle())){
						if(bloodstain_3.getColor().a > 0 && bloodstainIsCleaning){
							if(Math.abs(deltaX) >= bloodstain_3.getWidth())
								panDistance6+= bloodstain_3.getWidth();
							else
								panDistance6+= Math.abs(deltaX);
							if(panDistance6 > bloodstain_3.getWidth()*3){
								bloodstainIsCleaning = false;
								bloodstain_3.addAction(Actions.alpha(0, 0.5f));
								bloodstain_3.addAction(Actions.after(Actions.run(new Runnable(){
									public void run(){
										bloodstain_3.setVisible(false);
										bloodstainIsCleaning = true;
									}
								})));			
							}
						}
					}
				}		
			}		
		});
		
		propsBoard.addActor(tissueBox);
		
		// Second Pliers instance used only as a half-transparent preview of where the real pliers
		// will grip.
		_pliers = new Pliers(assets.pass19atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		
		//钳子
		pliers = new Pliers(assets.pass19atlas,assets);
		// 2400 / 6 = 400, the rightmost slot on the first board.
		pliers.setPosition(2400 / (propsNum + 1) - pliers.getWidth()/2, -10);
		pliers.setResetPosition(2400 / (propsNum + 1) - pliers.getWidth()/2, -10);
		// Kept in a field because a grip removes all listeners from the pliers and the
		// extraction's end re-adds this same instance.
		plierListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					pliers.toFront();
					pliers.clip();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				return false;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){	
				// Before the mouth opens, the pliers trigger a bite at the same height threshold
				// (300) as the tissue box.
				if(!openMouth){
					if(pliers.getActions().random() == null){
						if(pliers.getY() + pliers.getHeight() >= 300){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(pliers.getListeners().get(0),
									pliers, pliers, 0, 0);
							pliers.reset();
						}
					}
				}
				float tempX = pliers.getX();
				float tempY = pliers.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				pliers.setPosition(tempX, tempY);
				
				// Once the mouth is open, the preview snaps over upper tooth 2 or 5 while that
				// tooth is visible, centred horizontally with its bottom edge at two-thirds of the
				// tooth's height.
				if(openMouth){
					if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle()) &&
							teeth[0][2].isVisible()){
						_pliers.resetPosition();
						_pliers.setRotation(0);
						// Example: a 60-high tooth at y=400 puts the preview's bottom at y=440,
						// that is, a y of 440 minus the pliers' height.
						_pliers.setPosition(teeth[0][2].getX()+teeth[0][2].getWidth()/2-pliers.getWidth()/2,
									teeth[0][2].getY()+teeth[0][2].getHeight()*2/3-pliers.getHeight());
						
						// When the tooth's stain is still showing, it is handed to prepareForPull
						// as well.
						if(bloodstainUp_2.isVisible()){
							_pliers.prepareForPull(teeth[0][2],bloodstainUp_2);
						}
						else{
							_pliers.prepareForPull(teeth[0][2]);
						}
						_pliers.setVisible(true);
						_pliers.getColor().a = 0.5f;		
					}
					else if(pliers.getRectangle().overlaps(teeth[0][5].getRectangle()) &&
							teeth[0][5].isVisible()){
						_pliers.resetPosition();
						_pliers.setRotation(0);
						_pliers.setPosition(teeth[0][5].getX()+teeth[0][5].getWidth()/2-pliers.getWidth()/2,
									teeth[0][5].getY()+teeth[0][5].getHeight()*2/3-pliers.getHeight());
						
						if(bloodstainUp_5.isVisible()){
							_pliers.prepareForPull(teeth[0][5],bloodstainUp_5);
						}
						else{
							_pliers.prepareForPull(teeth[0][5]);
						}
						_pliers.setVisible(true);
						_pliers.getColor().a = 0.5f;		
					}
					else{
						_pliers.setVisible(false);
					}
				}
					
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(openMouth){
					// Gripping locks every prop through isUsingProp, snaps the pliers to the same
					// spot as the preview and ends this drag, so checkCollision can take over with
					// tap counting.
					if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle()) &&
							teeth[0][2].isVisible()){
						_pliers.setVisible(false);
						isUsingProp = true;
						pliers.setPosition(teeth[0][2].getX()+teeth[0][2].getWidth()/2-pliers.getWidth()/2,
								teeth[0][2].getY()+teeth[0][2].getHeight()*2/3-pliers.getHeight());
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						//停止拖拽状态
						pliers.clear();
						
						if(bloodstainUp_2.isVisible()){
							pliers.prepareForPull(teeth[0][2],bloodstainUp_2);
							// Hiding the stain here counts it as cleaned for the checklist and for
							// gameOver.
							bloodstainUp_2.setVisible(false);
						}
						else
							pliers.prepareForPull(teeth[0][2]);
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						teeth[0][2].setVisible(false);
						
						teeth[0][3].toFront();
						// isPull turns on tap counting in checkCollision, and isCanInstallNewTeeth
						// lets the replacement tooth accept the install fling later.
						isPull = true;	
						isCanInstallNewTeeth = true;
					}
					else if(pliers.getRectangle().overlaps(teeth[0][5].getRectangle()) &&
							teeth[0][5].isVisible()){
						_pliers.setVisible(false);
						isUsingProp = true;
						pliers.setPosition(teeth[0][5].getX()+teeth[0][5].getWidth()/2-pliers.getWidth()/2,
								teeth[0][5].getY()+teeth[0][5].getHeight()*2/3-pliers.getHeight());
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						//停止拖拽状态
						pliers.clear();
						
						if(bloodstainUp_5.isVisible()){
							pliers.prepareForPull(teeth[0][5],bloodstainUp_5);
							bloodstainUp_5.setVisible(false);
						}
						else
							pliers.prepareForPull(teeth[0][5]);
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						teeth[0][5].setVisible(false);
						
						teeth[0][6].toFront();
						isPull = true;	
						isCanInstallNewTeeth = true;
					}
					else{
						// Released anywhere else after the mouth is open, or at any time before it
						// opens, the pliers return home.
						pliers.reset();
					}
				}
				else{
					pliers.reset();
				}
			}	
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);
		
		//魔法棒
		magic_wand = new MagicWand(assets.pass19atlas,assets);
		// 960 / 6 = 160 on propsBoard2.
		magic_wand.setPosition(960 / (propsNum + 1) - magic_wand.getWidth()/2, 0);
		magic_wand.setResetPosition(960 / (propsNum + 1) - magic_wand.getWidth()/2, 0);
		magic_wand.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					// isTouched is what makes checkCollision call collisionOfMagic each frame
					// while the wand is held.
					magic_wand.isTouched = true;
					magic_wand.toFront();
					magic_wand.isMoving();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				return false;
			}	
	
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){
				if(!openMouth){
					if(magic_wand.getActions().random() == null){
						if(magic_wand.getY() + magic_wand.getHeight() >= 300){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(magic_wand.getListeners().get(0),
									magic_wand, magic_wand, 0, 0);
							magic_wand.reset();
						}
					}
				}
				float tempX = magic_wand.getX();
				float tempY = magic_wand.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				magic_wand.setPosition(tempX, tempY);
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				magic_wand.isTouched = false;
				magic_wand.reset();
			}
		});
		
		propsBoard2.addActor(magic_wand);
		
		//大蒜
		garlic = new Garlic(assets.pass19atlas,assets);
		// 1920 / 6 = 320, shifted 20 to the right on propsBoard2.
		garlic.setPosition(1920 / (propsNum + 1) - garlic.getWidth()/2 + 20, 0);
		garlic.setResetPosition(1920 / (propsNum + 1) - garlic.getWidth()/2 + 20, 0);
		
		garlic.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					garlic.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				return false;
			}
	
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){
				if(!openMouth){
					if(garlic.getActions().random() == null){
						if(garlic.getY() + garlic.getHeight() >= 300){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(garlic.getListeners().get(0),
									garlic,garlic, 0, 0);
							garlic.reset();
						}
					}
				}
				
				float tempX = garlic.getX();
				float tempY = garlic.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				garlic.setPosition(tempX,tempY);
				//大蒜放到嘴边时治疗吸血鬼
				if(openMouth){
					// Every drag event over the mouth area calls isWorking and healed again;
					// leaving the area clears the garlic's actions.
					if(mouthRectangle.overlaps(garlic.getRectangle())){
						garlic.isWorking();
						vampire.healed();
					}
					else{
						garlic.clearActions();
					}
				}		
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                garlic.reset();			
			}	
		});
		
		propsBoard2.addActor(garlic);
		
		//吸尘器（口臭）
		vacuumCleaner = new VacuumCleaner(assets.pass19atlas);
		// 480 / 6 = 80, shifted 20 left, the leftmost slot on the first board.
		vacuumCleaner.setPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth()/2-20, -10);
		vacuumCleaner.setResetPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth()/2-20, -10);
		
		vacuumCleaner.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					vacuumCleaner.isTouched = true;
					vacuumCleaner.toFront();
					
					// Plays the start sound and, one second later, switches to a looping sound;
					// release and bite both stop that loop.
					vacuumCleaner.addAction(Actions.sequence(
							Actions.run(new Runnable(){
								public void run(){
									AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
								}
							}),
					Actions.delay(1), 
					Actions.run(new Runnable(){
						public void run(){
							AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
							AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
						}
					})
					));
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				return false;
			}
	
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){
				if(!openMouth){
					if(vacuumCleaner.getActions().random() == null){
						// The vacuum cleaner, the drill and the grinding wheel bite at a top edge
						// of 350 rather than the 300 used by the other props.
						if(vacuumCleaner.getY() + vacuumCleaner.getHeight() >= 350){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(vacuumCleaner.getListeners().get(0),
									vacuumCleaner, vacuumCleaner, 0, 0);
							
							vacuumCleaner.isTouched = false;	
							AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
							vacuumCleaner.reset();
						}
					}
				}
				float tempX = vacuumCleaner.getX();
				float tempY = vacuumCleaner.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				vacuumCleaner.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				vacuumCleaner.isTouched = false;	
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
				 			
			}	
		});
		
		propsBoard.addActor(vacuumCleaner); 
		
		//牙切机（牙齿）
		dianZuan = new DianZuan(assets.pass19atlas,assets);
		// Uses the static drill region's width rather than the actor width to centre it at x=320.
		dianZuan.setPosition(1920 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.setResetPosition(1920 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		
		dianZuan.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					
					dianZuan.setState(DianZuan.DianZuanState.Moving);
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				
				return false;
			}
	
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){
				if(!openMouth){
					if(dianZuan.getActions().random() == null){
						if(dianZuan.getY() + dianZuan.getHeight() >= 350){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(dianZuan.getListeners().get(0),
									dianZuan, dianZuan, 0, 0);
							
							dianZuan.isTouched = false;	
							dianZuan.reset();
						}
					}
				}
				float tempX = dianZuan.getX();
				float tempY = dianZuan.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				dianZuan.setPosition(tempX, tempY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				dianZuan.isTouched = false;
				dianZuan.reset();
			}	
		});
		
		propsBoard.addActor(dianZuan); 
		
		//打蜡机（牙齿）
		grindingWheel = new GrindingWheel(assets.pass19atlas,assets);
		// Same x formula as the magic wand (160, here shifted 10 left), but on the first board.
		grindingWheel.setPosition(960 / (propsNum + 1) - grindingWheel.getWidth()/2-10, 0);
		grindingWheel.setResetPosition(960 / (propsNum + 1) - grindingWheel.getWidth()/2-10, 0);
		
		grindingWheel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					grindingWheel.isTouched = true;
					grindingWheel.toFront();
					
					grindingWheel.move();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}	
					return true;
				}
				
				return false;
			}
	
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer){
				if(!openMouth){
					if(grindingWheel.getActions().random() == null){
						if(grindingWheel.getY() + grindingWheel.getHeight() >= 350){
							vampire.bite();
							biteMarks();				
							stage.removeTouchFocus(grindingWheel.getListeners().get(0),
									grindingWheel,grindingWheel, 0, 0);
							
							grindingWheel.isTouched = false;	
							grindingWheel.reset();
						}
					}
				}
				float tempX = grindingWheel.getX();
				float tempY = grindingWheel.getY();
				if(x!= touchX)
					tempX += x - touchX;
				if(y!= touchY)
					tempY += y - touchY;  

				grindingWheel.setPosition(tempX, tempY);
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				grindingWheel.isTouched = false;
				grindingWheel.reset();
				
				
			}	
		});
		
		propsBoard.addActor(grindingWheel); 
		
		//牙齿提示
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				// Toggles only when the board is not already moving; an x of -50 or less counts as
				// collapsed, and opening restarts the 6-second auto-hide timer.
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));	
					}					
					else{
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		//滑动展开或收起提示板
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0){
					// A rightward fling opens a collapsed board and a leftward fling closes an
					// open one; other combinations do nothing.
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));	
					}	
					else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}			
				}	
			}   
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left with its top at y=730; GameStart slides it to x=0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[6];
		for(int i = 0;i< cue_checkbox.length;i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
		
			// Lays out a 2-column, 3-row grid: i % 2 picks the column 58 apart and i / 2 the row
			// 45 lower, so i=3 gives x = 10+58+35 = 103 on the second row; checkboxes sit 35 to
			// the right of the images.
			cue_checkbox[i].setPosition(10+i % 2 * 58 +35,
					cue_board.getHeight()-55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}	
		cue_tick = new Image[6];
		for(int i = 0;i< cue_tick.length;i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
		
			cue_tick[i].setPosition(10+i % 2 * 58 +35,
					cue_board.getHeight()-55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);	
		}		
		
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// This order fixes which task each index ticks in cueBoardUpdate.
		cue_image[0] = new Image(assets.pass19atlas.findRegion("cue_cross"));
		cue_image[1] = new Image(assets.pass19atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2] = new Image(assets.pass19atlas.findRegion("cue_tissuebox"));
		cue_image[3] = new Image(assets.pass19atlas.findRegion("cue_pliers"));
		cue_image[4] = new Image(assets.pass19atlas.findRegion("cue_magic_wand"));
		cue_image[5] = new Image(assets.pass19atlas.findRegion("cue_garlic"));
		for(int i = 0;i< cue_image.length;i++){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
		    cue_mark[i].setPosition(i % 2 * 58 +10,
					cue_board.getHeight()-60 - i / 2 * 45);
		    cueGroup.addActor(cue_mark[i]);
		    
		    cue_image[i].setPosition(i % 2 * 58 +10,
					cue_board.getHeight()-60 - i / 2 * 45);
		    cue_image[i].setVisible(false);
		    cueGroup.addActor(cue_image[i]);
		}
		
		//击打动画
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great); 	
		 
		initClear();
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();	
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.
				findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x=-90, off-screen, and GameStart slides it in to x=10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished, so the end sequence cannot be paused.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}		
		});
		ui_stage.addActor(pauseButton);
		
		//暂停遮盖
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		 
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0,0);
		// The empty click listener lets touches on the cover be handled there, so they do not
		// reach the props underneath while paused.
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				//do nothing
			}  
		});
		ui_stage.addActor(pause_black_cover);
		
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50,325);	
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		//暂停框
		NinePatch pauseBoardPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		pauseBoardPatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardPatch);
		pauseGroup.addActor(pauseBoard);

		//暂停标题
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centres the title horizontally and puts its middle on the board's top edge, so half of
		// it sticks out above.
		pauseTitle.setPosition((pauseBoard.getWidth()/2-pauseTitle.getWidth()/2), 
				(pauseBoard.getHeight()-pauseTitle.getHeight()/2)) ;
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();	
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.
				findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40,40);
		quitButton.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				// Unlike the back-key path, which defers the switch to render, quitting unloads
				// and changes screen right inside the click.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/" + "pass19" + "atlas_low.atlas");	
					assets.manager.unload("data/" + "bg4" + "atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/" + "pass19" + "atlas.atlas");
					assets.manager.unload("data/" + "bg4" + "atlas.atlas");
                     
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_19", false)) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("level3", "level3_19");
					FlurryAgent.logEvent("level",map);
					
					Data.getInstance().getFlurryPrefs().putBoolean("level3_19", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}		
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();	
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.
				findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40,40);
		continueButton.addListener(new ClickListener(){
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
		
		frame = new Image(assets.publicatlas.
				findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover = new Image(assets.publicatlas.
				findRegion("white_cover"));
		
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();	
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.
				findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Starts below the screen at y=-100 and untouchable; the end sequence slides it up and
		// enables it.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/" + "pass19" + "atlas_low.atlas");	
					assets.manager.unload("data/" + "bg4" + "atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/" + "pass19" + "atlas.atlas");
					assets.manager.unload("data/" + "bg4" + "atlas.atlas");
                     
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new 	FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		
		super.show();
		
		GameStart();
		
		
		// Logged once per stored preferences, while the relevel event below is logged on every
		// show.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_19", false)) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("level1", "level1_19");
			FlurryAgent.logEvent("level",map);
			
			Data.getInstance().getFlurryPrefs().putBoolean("level1_19", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("relevel1", "relevel1_19");
		FlurryAgent.logEvent("relevel",map);
	}
	
	/**
	 * Removes the game-stage actors; the next show() creates a new stage anyway.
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
		// dispose can run without show ever having built the stage, hence the null check.
		if(stage != null)
			stage.dispose();		
	}

	/**
	 * Slides in the pause button, cue board and props board over 0.5 seconds; the menu music
	 * starts only after the pause button's slide ends.
	 */
	void GameStart(){
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(),
				0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
	        public void run() {
	        	AudioManager.getInstance().play(assets.music_menu_bg);			
	        }
	    })));
		
		cueGroup.addAction(Actions.moveTo(0,  cueGroup.getY(), 0.5f, Interpolation.pow2Out));   
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
	
		fadeInClear();
		// The clear control stays disabled until cueBoardUpdate ticks the first task and calls
		// clearEnable.
		clearDisable();
	}
	
	void initPropsBoard(){
		propsBoard = new Group();
		propsBoard.setPosition(0,-250);
		// A flick counts if it is at least 500 horizontally and at most 250 vertically, leftward,
		// with no prop locked and no slide running, and the board still on its first page (x of
		// -200 or more).
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250){
					if(!isUsingProp && propsBoard.getActions().size == 0){
						if(velocityX < 0){
							if(propsBoard.getX() >= -200){
								isFling = true;
							}
						}						
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				//btnLayer的高度为154
				if(isFling && y <= 154){
					right_board.setVisible(false);
		    		// Moves -500, then +30, then -10, a net -480 or one screen width, with an
		    		// overshoot and bounce; propsBoard2 gets the identical moves so the pair stays
		    		// aligned.
		    		propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
					Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
					Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),
					Actions.run(new Runnable(){
						public void run(){
							left_board.setVisible(true);
						}
					})));
		    		
		    		propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
		    				Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));				
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		//第二块道具板，放在第一块的右边
		propsBoard2 = new Group();
		propsBoard2.setPosition(480,0);
		// This listener tests propsBoard's position and actions, because the two boards always
		// move together.
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250){
					if(!isUsingProp && propsBoard.getActions().size == 0){
						if(velocityX > 0){
							// An x below -200 means the first board has already slid to -480 and
							// the second page is showing.
							if(propsBoard.getX() < -200){
								isFling = true;
							}
						}						
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				//btnLayer的高度为154
				if(isFling && y <= 154){
					left_board.setVisible(false);
		    		propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
					Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
					Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),
					Actions.run(new Runnable(){
						public void run(){
							right_board.setVisible(true);
						}
					})));
		    		
		    		propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
		    				Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));				
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		// The board image sits 20 left of its group.
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// The left arrow lives on propsBoard2 at its left edge, just above the 154-high board, and
		// appears only after a slide to the second page.
		left_board.setPosition(0,154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				if(!isUsingProp){
					left_board.setVisible(false);
		    		propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
					Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
					Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),
					Actions.run(new Runnable(){
						public void run(){
							right_board.setVisible(true);
						}
					})));
		    		
		    		propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),
		    				Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));				
				}
			}
		});
		left_board.setVisible(false);
		
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		// Flips a new TextureRegion copy so that the atlas region, also used by left_board, is not
		// mirrored.
		TextureRegion region = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		
		right_board = new NewButton(right_boardStyle);
		// Placed at the right edge of the first board, so it is reachable from the first page.
		right_board.setPosition(480-right_board.getWidth(),154);

		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				if(!isUsingProp){
					right_board.setVisible(false);
		    		propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
					Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
					Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),
					Actions.run(new Runnable(){
						public void run(){
							left_board.setVisible(true);
						}
					})));
		    		
		    		propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
		    				Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));				
				}
			}
		});
		
		propsBoard.addActor(right_board);
		
	}
	
	//张嘴后显示各种病症
	void showDisease(){
		// Each odor drifts in an endless loop whose moves sum to zero (-10+30-20 and -20+5+15), so
		// it circles in place while pulsing in scale.
		odor1 = new Odor(assets.pass19atlas,1);
		odor1.setPosition(144,330);
		odor1.setScale(0.9f);
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2), 
				Actions.moveBy(30, 5, 2),Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1),
				Actions.scaleTo(0.9f, 0.9f, 1))));

		stage.addActor(odor1);
		
		odor2 = new Odor(assets.pass19atlas,2);
		odor2.setPosition(217,309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1), 
				Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f),
				Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);
		
		odor3 = new Odor(assets.pass19atlas,3);
		odor3.setPosition(229,334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f), 
				Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2),
				Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);

		// White tooth copies kept hidden and shown briefly behind a tooth while collisionOfMagic
		// fades it; slots 0 to 3 hold the left half and 7-i the mirrored right half.
		backgroundTeeth = new Image[2][8];
		for(int i = 0;i < 4;i++){
			backgroundTeeth[0][i] = new CollisionImage(assets.pass19atlas.findRegion("toothup", i));
			backgroundTeeth[0][i].setPosition(assets.teethPosition[0][i].x,assets.teethPosition[0][i].y);
			backgroundTeeth[0][i].setVisible(false);
			stage.addActor(backgroundTeeth[0][i]);
			
			TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
			region.flip(true, false);
			backgroundTeeth[0][7-i] = new CollisionImage(region);
			backgroundTeeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			backgroundTeeth[0][7-i].setVisible(false);
			stage.addActor(backgroundTeeth[0][7-i]);
		}
		for(int i = 0;i < 4;i++){
			// In the lower row, slot 2 and its mirror 5 use dedicated lower art; the other slots
			// reuse upper art flipped vertically, and flipped both ways for the right side.
			if(i == 2){
				backgroundTeeth[1][i] = new CollisionImage(assets.pass19atlas.findRegion("toothdown", i));
				backgroundTeeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothdown", i));
				region.flip(true, false);
				backgroundTeeth[1][7-i] = new CollisionImage(region);
				backgroundTeeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
				stage.addActor(backgroundTeeth[1][7-i]);
			}
			else{
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
				region.flip(false, true);
				backgroundTeeth[1][i] = new CollisionImage(region);
				backgroundTeeth[1][i].setPosition(assets.teethPosition[1][i].x,assets.teethPosition[1][i].y);
				stage.addActor(backgroundTeeth[1][i]);
				
				TextureRegion region2 = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
				region2.flip(true, true);
				backgroundTeeth[1][7-i] = new CollisionImage(region2);
				backgroundTeeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
				stage.addActor(backgroundTeeth[1][7-i]);
			}			
			backgroundTeeth[1][i].setVisible(false);
			backgroundTeeth[1][7-i].setVisible(false);
		}
		
		//上颚的两颗尖牙位置下移
		backgroundTeeth[0][2].setPosition(assets.teethPosition[0][2].x,assets.teethPosition[0][2].y-22);
		backgroundTeeth[0][5].setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y-22);
		
		// Built after backgroundTeeth, so the yellow teeth draw above the white copies; the layout
		// and flips match slot for slot.
		teeth = new CollisionImage[2][8];
		for(int i = 0;i < 4;i++){
			teeth[0][i] = new CollisionImage(assets.pass19atlas.findRegion("yellowtoothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("yellowtoothup", i));
			region.flip(true, false);
			teeth[0][7-i] = new CollisionImage(region);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x,assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);			
		}
		for(int i = 0;i < 4;i++){
			if(i == 2){
				teeth[1][i] = new CollisionImage(assets.pass19atlas.findRegion("yellowtoothdown", i));
				teeth[1][i].setPosition(assets.teethPosition[1][i].x,assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("yellowtoothdown", i));
				region.flip(true, false);
				teeth[1][7-i] = new CollisionImage(region);
				teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
				stage.addActor(teeth[1][7-i]);
			}
			else{
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("yellowtoothup", i));
				region.flip(false, true);
				teeth[1][i] = new CollisionImage(region);
				teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
				stage.addActor(teeth[1][i]);
				
				TextureRegion region2 = new TextureRegion(assets.pass19atlas.findRegion("yellowtoothup", i));
				region2.flip(true, true);
				teeth[1][7-i] = new CollisionImage(region2);
				teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,
						assets.teethPosition[1][7-i].y);
				stage.addActor(teeth[1][7-i]);
			}			
		}
		//上颚的两颗尖牙位置下移
		teeth[0][2].setPosition(assets.teethPosition[0][2].x,assets.teethPosition[0][2].y-22);
		teeth[0][5].setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y-22);
		
		// White textures swapped into teeth once cleaned; collisionOfMagic compares drawables by
		// identity to skip teeth that are already white.
		drawable = new TextureRegionDrawable[2][8];
		for(int i = 0;i < 4;i++){
			drawable[0][i] = new TextureRegionDrawable(assets.pass19atlas.findRegion("toothup", i));
			
			TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
			region.flip(true, false);
			drawable[0][7-i] = new TextureRegionDrawable(region);  	
		}
		for(int i = 0;i < 4;i++){
			if(i == 2){
				drawable[1][i] = new TextureRegionDrawable(assets.pass19atlas.findRegion("toothdown", i));
				
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothdown", i));
				region.flip(true, false);
				drawable[1][7-i] = new TextureRegionDrawable(region);
			}
			else{
				TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
				region.flip(false, true);
				drawable[1][i] = new TextureRegionDrawable(region);
				
				TextureRegion region2 = new TextureRegion(assets.pass19atlas.findRegion("toothup", i));
				region2.flip(true, true);
				drawable[1][7-i] = new TextureRegionDrawable(region2);	
			}			
		}
		
		//上颚的两个牙齿
		TextureRegion region = new TextureRegion(assets.pass19atlas.findRegion("toothdown", 2));
		// The lower slot-2 art flipped vertically becomes the replacement upper tooth for slot 2,
		// and flipped both ways for slot 5.
		region.flip(false, true);
		normalToothUp_2 = new Image(region); 
		normalToothUp_2.setVisible(false);
		stage.addActor(normalToothUp_2);
		
		TextureRegion region2 = new TextureRegion(assets.pass19atlas.findRegion("toothdown", 2));
		region2.flip(true, true);
		normalToothUp_5 = new Image(region2); 
		normalToothUp_5.setVisible(false);
		stage.addActor(normalToothUp_5);
	
		// Each stain is placed on its tooth's position; bloodstain_1 and bloodstain_3 are raised
		// by 8 and 12 over their lower teeth.
		bloodstainUp_2 = new CollisionImage(assets.pass19atlas.findRegion("bloodstainup", 2));
		bloodstainUp_2.setPosition(teeth[0][2].getX(), teeth[0][2].getY());
		stage.addActor(bloodstainUp_2);
	
		bloodstainUp_5 = new CollisionImage(assets.pass19atlas.findRegion("bloodstainup", 5));
		bloodstainUp_5.setPosition(teeth[0][5].getX(), teeth[0][5].getY());
		stage.addActor(bloodstainUp_5);
		
		bloodstain_0 = new CollisionImage(assets.pass19atlas.findRegion("bloodstain", 0));
		bloodstain_0.setPosition(teeth[0][1].getX(), teeth[0][1].getY());
		stage.addActor(bloodstain_0);
	
		bloodstain_1 = new CollisionImage(assets.pass19atlas.findRegion("bloodstain", 1));
		bloodstain_1.setPosition(teeth[1][3].getX(), teeth[1][3].getY()+8);
		stage.addActor(bloodstain_1);
		
		bloodstain_2 = new CollisionImage(assets.pass19atlas.findRegion("bloodstain", 2));
		bloodstain_2.setPosition(teeth[0][4].getX(), teeth[0][4].getY());
		stage.addActor(bloodstain_2);
	
		bloodstain_3 = new CollisionImage(assets.pass19atlas.findRegion("bloodstain", 3));
		bloodstain_3.setPosition(teeth[1][6].getX(), teeth[1][6].getY()+12);
		stage.addActor(bloodstain_3);
	}

	/**
	 * The odor checks form an else-if chain, so at most one odor is tested per frame, and
	 * isSunking stops a second one from starting until the current shrink ends.
	 */
	public void checkCollision() {  

		//判断吸尘器与口臭的碰撞
		if(vacuumCleaner.isTouched &&
				odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			if(!isSunking){
				if(odor1.isVisible()){
					isSunking = true;
					odor1.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					
					odor1.clearActions();
					// Pulls the odor's centre to a point 25 right of the vacuum cleaner's left
					// edge and 20 below its top; for a cleaner at (100, 200) that is 150 high, the
					// target centre is (125, 330).
					odor1.addAction(Actions.moveTo(
							vacuumCleaner.getX() + 25 - odor1.getWidth()/2, 
							vacuumCleaner.getY() + vacuumCleaner.getHeight()
							- 20 - odor1.getHeight()/2,0.3f));   
					odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor1.addAction(Actions.after(Actions.run(new Runnable() {		
			            public void run() {
							odor1.setVisible(false);
							isSunking = false;
						}	
			        })));
				}		
			}
		}
		else if(vacuumCleaner.isTouched &&
				odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			if(!isSunking){
				if(odor2.isVisible()){
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(
						vacuumCleaner.getX() + 25 - odor2.getWidth()/2, 
						vacuumCleaner.getY() + vacuumCleaner.getHeight()
						- 20 - odor2.getHeight()/2,0.3f));   
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable() {		
		            public void run() {
						odor2.setVisible(false);
						isSunking = false;
					}	
		        })));
				}			
			}
		}
		else if(vacuumCleaner.isTouched &&
				odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())){
			if(!isSunking){
				if(odor3.isVisible()){
					isSunking = true;
					odor3.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
				
					odor3.clearActions();
					odor3.addAction(Actions.moveTo(
						vacuumCleaner.getX() + 25 - odor3.getWidth()/2, 
						vacuumCleaner.getY() + vacuumCleaner.getHeight()
						- 20 - odor3.getHeight()/2,0.3f));   
					odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
					odor3.addAction(Actions.after(Actions.run(new Runnable() {		
			            public void run() {
							odor3.setVisible(false);
							isSunking = false;
						}	
			        })));
				}
			}  

		}
				
		//判断钳子与牙齿的碰撞
		//第3颗牙齿
		if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle())){
			// justTouched counts each new tap while the pliers overlap the gripped tooth; taps 1
			// to 5 shake the pliers 4 pixels, and tap 6 (touchTimes > 5) completes the pull.
			if(isPull && Gdx.input.justTouched()){
					vampire.extraction();
				
				touchTimes++;
				if(touchTimes > 5){
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					
					pliers.clearActions();
					// Yanks the pliers down 70, raises them and slides them off to (480, 170),
					// then shows the replacement tooth fading in 50 below its slot and bobbing by
					// 5 until it is flung.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f,Interpolation.pow4Out),
							Actions.delay(0.2f),Actions.run(new Runnable(){
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}), Actions.moveTo(480, 170, 0.5f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								normalToothUp_2.setPosition(assets.teethPosition[0][2].x,
										assets.teethPosition[0][2].y-50);
								normalToothUp_2.getColor().a = 0;
								normalToothUp_2.setVisible(true);
								
								normalToothUp_2.addAction(Actions.parallel(Actions.alpha(1, 0.5f),
										Actions.forever(Actions.sequence(
										Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
								normalToothUp_2.addListener(new ActorGestureListener(){
									public void fling(InputEvent event, float velocityX,
											float velocityY, int button) {
										//向上甩动安装新牙齿
										if(velocityY > 0 && isCanInstallNewTeeth){
											// Clearing the flag and removing this listener make
											// the install fire only once.
											isCanInstallNewTeeth = false;
											normalToothUp_2.removeListener(this);
											
											normalToothUp_2.clearActions();
											normalToothUp_2.getColor().a = 1;
											// Moves the tooth up into the exact slot, and the heal
											// flag is set only after that 0.5-second move ends.
											normalToothUp_2.addAction(Actions.moveTo(
													assets.teethPosition[0][2].x,
													assets.teethPosition[0][2].y, 0.5f));
											normalToothUp_2.addAction(Actions.after(Actions.run(new Runnable(){
												@Override
												public void run() {
													fangUp_2IsHealed = true;
												}
											})));
											// Props stay locked from the grip until this install,
											// so no other prop can be used in between.
											isUsingProp = false;	
										}
									}			
								});
								
								vampire.extraction_finish();
							
								// Sends the pliers home and re-adds plierListener, which clear()
								// removed at grip time.
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})));
					
					// Stops tap counting and resets the counter for the other fang.
					isPull = false;
					touchTimes = 0;
				}
				else{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),
							Actions.moveBy(0, 4, 0.05f)));	
				}
			}
		}
	
		//判断钳子与牙齿的碰撞
		//第6颗牙齿
		else if(pliers.getRectangle().overlaps(teeth[0][5].getRectangle())){
			if(isPull && Gdx.input.justTouched()){
				vampire.extraction();
				  
				touchTimes++;
				if(touchTimes > 5){
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
							Actions.delay(0.2f),Actions.run(new Runnable(){
								@Override
								public void run() {
									propsBoard.toFront();
									pliers.toFront();
								}
							}),Actions.moveTo(480, 170, 0.5f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								normalToothUp_5.setPosition(assets.teethPosition[0][5].x,
										assets.teethPosition[0][5].y-50);
								normalToothUp_5.getColor().a = 0;
								normalToothUp_5.setVisible(true);
								normalToothUp_5.addAction(Actions.parallel(Actions.alpha(1, 0.5f),
										Actions.forever(Actions.sequence(
										Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
								normalToothUp_5.addListener(new ActorGestureListener(){
									public void fling(InputEvent event, float velocityX,
											float velocityY, int button) {
										//向上甩动安装新牙齿
										if(velocityY > 0 && isCanInstallNewTeeth){
											isCanInstallNewTeeth = false;
											normalToothUp_5.removeListener(this);
											
											normalToothUp_5.clearActions();
											normalToothUp_5.getColor().a = 1;
											normalToothUp_5.addAction(Actions.moveTo(
													assets.teethPosition[0][5].x,
													assets.teethPosition[0][5].y, 0.5f));
											normalToothUp_5.addAction(Actions.after(Actions.run(new Runnable(){
												@Override
												public void run() {
													fangUp_5IsHealed = true;
												}
											})));
											isUsingProp = false;	
										}
									}			
								});
								
								vampire.extraction_finish();
							
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})));
					
					isPull = false;
					touchTimes = 0;
				}
				else{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),
							Actions.moveBy(0, 4, 0.05f)));	
				}
			}
		}
		
		//判断与魔法棒的碰撞
		if(magic_wand.isTouched){
			collisionOfMagic();
		}
	   
	}
	
	//魔法棒碰到黄牙时把牙齿变白
	void collisionOfMagic(){
		//上排牙齿
		if(teeth[0][0].getColor().a == 1 && 
				teeth[0][0].getDrawable() != drawable[0][0] &&
				teeth[0][0].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][0].setVisible(true);
				// While the yellow tooth fades out over 0.5 seconds, the white copy behind shows
				// through; then the texture is swapped, alpha restored and the copy hidden 0.5
				// seconds later.
				teeth[0][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][0].setDrawable(drawable[0][0]);	
								teethisWhite[0][0] = true;
								teeth[0][0].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][0].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][1].getColor().a == 1 && 
				teeth[0][1].getDrawable() != drawable[0][1] &&
				teeth[0][1].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][1].setVisible(true);
				teeth[0][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][1].setDrawable(drawable[0][1]);	
								teethisWhite[0][1] = true;
								teeth[0][1].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][1].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][2].getColor().a == 1 && 
				teeth[0][2].getDrawable() != drawable[0][2] &&
				teeth[0][2].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][2].setVisible(true);
				teeth[0][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][2].setDrawable(drawable[0][2]);	
								teethisWhite[0][2] = true;
								teeth[0][2].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][2].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][3].getColor().a == 1 && 
				teeth[0][3].getDrawable() != drawable[0][3] &&
				teeth[0][3].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][3].setVisible(true);
				teeth[0][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][3].setDrawable(drawable[0][3]);	
								teethisWhite[0][3] = true;
								teeth[0][3].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][3].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][4].getColor().a == 1 && 
				teeth[0][4].getDrawable() != drawable[0][4] &&
				teeth[0][4].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][4].setVisible(true);
				teeth[0][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][4].setDrawable(drawable[0][4]);	
								teethisWhite[0][4] = true;
								teeth[0][4].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][4].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][5].getColor().a == 1 && 
				teeth[0][5].getDrawable() != drawable[0][5] &&
				teeth[0][5].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][5].setVisible(true);
				teeth[0][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][5].setDrawable(drawable[0][5]);
								teethisWhite[0][5] = true;
								teeth[0][5].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][5].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][6].getColor().a == 1 && 
				teeth[0][6].getDrawable() != drawable[0][6] &&
				teeth[0][6].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][6].setVisible(true);
				teeth[0][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][6].setDrawable(drawable[0][6]);	
								teethisWhite[0][6] = true;
								teeth[0][6].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][6].setVisible(false);	
							}	
						})));
		}
		else if(teeth[0][7].getColor().a == 1 && 
				teeth[0][7].getDrawable() != drawable[0][7] &&
				teeth[0][7].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[0][7].setVisible(true);
				teeth[0][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[0][7].setDrawable(drawable[0][7]);	
								teethisWhite[0][7] = true;
								teeth[0][7].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[0][7].setVisible(false);	
							}	
						})));
		}
		
		//下排牙齿
		if(teeth[1][0].getColor().a == 1 && 
				teeth[1][0].getDrawable() != drawable[1][0] &&
				teeth[1][0].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][0].setVisible(true);
				teeth[1][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][0].setDrawable(drawable[1][0]);
								teethisWhite[1][0] = true;
								teeth[1][0].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][0].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][1].getColor().a == 1 && 
				teeth[1][1].getDrawable() != drawable[1][1] &&
				teeth[1][1].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][1].setVisible(true);
				teeth[1][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][1].setDrawable(drawable[1][1]);	
								teethisWhite[1][1] = true;
								teeth[1][1].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][1].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][2].getColor().a == 1 && 
				teeth[1][2].getDrawable() != drawable[1][2] &&
				teeth[1][2].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][2].setVisible(true);
				teeth[1][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][2].setDrawable(drawable[1][2]);	
								teethisWhite[1][2] = true;
								teeth[1][2].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][2].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][3].getColor().a == 1 && 
				teeth[1][3].getDrawable() != drawable[1][3] &&
				teeth[1][3].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][3].setVisible(true);
				teeth[1][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][3].setDrawable(drawable[1][3]);
								teethisWhite[1][3] = true;
								teeth[1][3].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][3].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][4].getColor().a == 1 && 
				teeth[1][4].getDrawable() != drawable[1][4] &&
				teeth[1][4].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][4].setVisible(true);
				teeth[1][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][4].setDrawable(drawable[1][4]);
								teethisWhite[1][4] = true;
								teeth[1][4].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][4].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][5].getColor().a == 1 && 
				teeth[1][5].getDrawable() != drawable[1][5] &&
				teeth[1][5].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][5].setVisible(true);
				teeth[1][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][5].setDrawable(drawable[1][5]);	
								teethisWhite[1][5] = true;
								teeth[1][5].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][5].setVisible(false);	
							}	
						})));
		}
		else if(teeth[1][6].getColor().a == 1 && 
				teeth[1][6].getDrawable() != drawable[1][6] &&
				teeth[1][6].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][6].setVisible(true);
				teeth[1][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][6].setDrawable(drawable[1][6]);
								teethisWhite[1][6] = true;
								teeth[1][6].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][6].setVisible(false);	
							}	
						})));
		}		
		else if(teeth[1][7].getColor().a == 1 && 
				teeth[1][7].getDrawable() != drawable[1][7] &&
				teeth[1][7].getRectangle()
					.contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y)){
				backgroundTeeth[1][7].setVisible(true);
				teeth[1][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								teeth[1][7].setDrawable(drawable[1][7]);
								teethisWhite[1][7] = true;
								teeth[1][7].getColor().a = 1;
							}	
						}),Actions.delay(0.5f),
						Actions.run(new Runnable(){		
							public void run(){
								backgroundTeeth[1][7].setVisible(false);	
							}	
						})));
		}
		
		
	}
	
	/**
	 * Locks all props, then snaps the two tilted tooth sets together and back: the upper set moves
	 * 30 - 150 + 50 = -70 units along the tilt, the lower set +70.
	 */
	void biteMarks(){
		isUsingProp = true;
		bite_background.toFront();
		bite_upteeth.toFront();
		bite_downteeth.toFront();
		bite_background.setVisible(true);
		bite_upteeth.setVisible(true);
		bite_downteeth.setVisible(true);
		
		bite_upteeth.addAction(Actions.sequence(
				Actions.parallel(Actions.alpha(1, 0.135f),Actions.
				moveBy(30*MathUtils.sin(0.2623295f),30*MathUtils.cos(0.2623295f),0.135f)),
				Actions.moveBy(-150*MathUtils.sin(0.2623295f),-150*MathUtils.cos(0.2623295f),0.135f),Actions.moveBy(50*MathUtils.sin(0.2623295f),50*MathUtils.cos(0.2623295f),0.1f),
				Actions.delay(0.5f),Actions.run(new Runnable(){
				@Override
				public void run() {
					// The background starts fading at the same moment as the upper teeth, so both
					// finish together.
					bite_background.addAction(Actions.alpha(0, 0.5f));	
				}
			}),Actions.alpha(0, 0.5f),Actions.run(new Runnable(){
				@Override
				public void run() {
					// Only the upper-teeth sequence unlocks props and resets the background; the
					// lower sequence resets just its own alpha and position.
					isUsingProp = false;
					bite_background.setVisible(false);
					bite_upteeth.setVisible(false);
					bite_background.getColor().a = 1;
					bite_upteeth.getColor().a = 0.5f;
					
					//回到初始位置
					bite_upteeth.setPosition(-21-30*MathUtils.sin(0.2623295f)
							,433-30*MathUtils.cos(0.2623295f));
				}
			})));
		
		bite_downteeth.addAction(Actions.sequence(
				Actions.parallel(Actions.alpha(1, 0.135f),Actions.
				moveBy(-30*MathUtils.sin(0.2623295f),-30*MathUtils.cos(0.2623295f),0.135f)),
				Actions.moveBy(150*MathUtils.sin(0.2623295f),150*MathUtils.cos(0.2623295f),0.135f),Actions.moveBy(-50*MathUtils.sin(0.2623295f),-50*MathUtils.cos(0.2623295f),0.1f),
				Actions.delay(0.5f),Actions.alpha(0, 0.5f),Actions.run(new Runnable(){
				@Override
				public void run() {
					bite_downteeth.setVisible(false);
					bite_downteeth.getColor().a = 0.5f;
					//回到初始位置
					bite_downteeth.setPosition(-110+30*MathUtils.sin(0.2623295f)
							,133+30*MathUtils.cos(0.2623295f));
				}
			})));
	}
	
	void cueBoardUpdate(float delta){
		// Collapses a fully open board after 6 seconds, but only when it is not already animating.
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			if(cueShowTime >= 6f && cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));	
			}
		}
		
		//设置线索提示
		if(openMouth){
			// The first task ticks as soon as the mouth is open; that tick also enables the clear
			// control.
			if(!cue_tick[0].isVisible()){		
				cue_mark[0].setVisible(false);
				cue_image[0].setVisible(true);
				cue_tick[0].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				great.showGreat();
				clearEnable();
			}
		}
		
		if(openMouth){
			// Every tick tests whether its own tick image is already visible, so the wobble and
			// the "great" effect fire once per task.
			if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()){
				if(!cue_tick[1].isVisible()){		
					cue_mark[1].setVisible(false);
					cue_image[1].setVisible(true);
					cue_tick[1].setVisible(true);
					cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
							Actions.rotateBy(5, 0.1f)));
					great.showGreat();
				}
			}
			
			if(!bloodstain_0.isVisible() && !bloodstain_1.isVisible() && 
					!bloodstain_2.isVisible() && !bloodstain_3.isVisible()
					&& !bloodstainUp_2.isVisible()&& !bloodstainUp_5.isVisible()){
				if(!cue_tick[2].isVisible()){		
					cue_mark[2].setVisible(false);
					cue_image[2].setVisible(true);
					cue_tick[2].setVisible(true);
					cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
							Actions.rotateBy(5, 0.1f)));
					great.showGreat();
				}
			}
			
			if(fangUp_2IsHealed && fangUp_5IsHealed){
				if(!cue_tick[3].isVisible()){		
					cue_mark[3].setVisible(false);
					cue_image[3].setVisible(true);
					cue_tick[3].setVisible(true);
					cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
							Actions.rotateBy(5, 0.1f)));
					great.showGreat();
				}
			}
			
			// Whitening needs 14 teeth: every slot except upper slots 2 and 5.
			if(teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] &&
			teethisWhite[0][6] && teethisWhite[0][7] && teethisWhite[1][0] && teethisWhite[1][1] &&
			teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]&& 
			teethisWhite[1][6] && teethisWhite[1][7]){
				if(!cue_tick[4].isVisible()){		
					cue_mark[4].setVisible(false);
					cue_image[4].setVisible(true);
					cue_tick[4].setVisible(true);
					cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
							Actions.rotateBy(5, 0.1f)));
					great.showGreat();
				}
			}
			
			if(vampire.eyesIsWhite){
				if(!cue_tick[5].isVisible()){		
					cue_mark[5].setVisible(false);
					cue_image[5].setVisible(true);
					cue_tick[5].setVisible(true);
					cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
							Actions.rotateBy(5, 0.1f)));
					great.showGreat();
				}
			}
		}
		
		//全部完成后禁用clear按钮
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() &&
				cue_tick[3].isVisible() && cue_tick[4].isVisible() && cue_tick[5].isVisible()){
			if(clearGroup.getTouchable() != Touchable.disabled)
				clearDisable();
		}
	}
	
	//按顺序去掉病症：先口臭，再血渍，再尖牙，再黄牙，最后治疗眼睛
	@Override
	public void removeDisease(){
		// The nested conditions make each call clear only the first unfinished group: odors, then
		// stains, then fangs, then teeth, then eyes, with each change applied 0.2 seconds after
		// its flash.
		if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()){
			if(!bloodstain_0.isVisible() && !bloodstain_1.isVisible() && 
					!bloodstain_2.isVisible() && !bloodstain_3.isVisible()
					&& !bloodstainUp_2.isVisible()&& !bloodstainUp_5.isVisible()){
				if(fangUp_2IsHealed && fangUp_5IsHealed){
					if(teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] &&
					teethisWhite[0][6] && teethisWhite[0][7] && teethisWhite[1][0] && teethisWhite[1][1] &&
					teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]&& 
					teethisWhite[1][6] && teethisWhite[1][7]){
						if(!vampire.eyesIsWhite){
							// Two flashes are shown over the eyes, but only the first carries the
							// cure.
							RemoveFlash(180,550,new Runnable(){
								@Override
								public void run() {
									vampire.healed();
									vampire.eyesIsWhite = true;
								}									
							});
							RemoveFlash(300,550,new Runnable(){
								@Override
								public void run() {
								}									
							});
							
						}
					}
					else{
						if(!teethisWhite[0][0]){
							RemoveFlash(assets.teethPosition[0][0],new Runnable(){
								@Override
								public void run() {
									teeth[0][0].setDrawable(drawable[0][0]);	
									teethisWhite[0][0] = true;
								}									
							});				
						}
						if(!teethisWhite[0][1]){
							RemoveFlash(assets.teethPosition[0][1],new Runnable(){
								@Override
								public void run() {
									teeth[0][1].setDrawable(drawable[0][1]);	
									teethisWhite[0][1] = true;
								}									
							});				
						}
						if(!teethisWhite[0][3]){
							RemoveFlash(assets.teethPosition[0][3],new Runnable(){
								@Override
								public void run() {
									teeth[0][3].setDrawable(drawable[0][3]);	
									teethisWhite[0][3] = true;
								}									
							});				
						}
						if(!teethisWhite[0][4]){
							RemoveFlash(assets.teethPosition[0][4],new Runnable(){
								@Override
								public void run() {
									teeth[0][4].setDrawable(drawable[0][4]);	
									teethisWhite[0][4] = true;
								}									
							});				
						}
						if(!teethisWhite[0][6]){
							RemoveFlash(assets.teethPosition[0][6],new Runnable(){
								@Override
								public void run() {
									teeth[0][6].setDrawable(drawable[0][6]);	
									teethisWhite[0][6] = true;
								}									
							});				
						}
						if(!teethisWhite[0][7]){
							RemoveFlash(assets.teethPosition[0][7],new Runnable(){
								@Override
								public void run() {
									teeth[0][7].setDrawable(drawable[0][7]);	
									teethisWhite[0][7] = true;
								}									
							});				
						}
						if(!teethisWhite[1][0]){
							RemoveFlash(assets.teethPosition[1][0],new Runnable(){
								@Override
								public void run() {
									teeth[1][0].setDrawable(drawable[1][0]);
									teethisWhite[1][0] = true;
								}									
							});				
						}
						if(!teethisWhite[1][1]){
							RemoveFlash(assets.teethPosition[1][1],new Runnable(){
								@Override
								public void run() {
									teeth[1][1].setDrawable(drawable[1][1]);	
									teethisWhite[1][1] = true;
								}									
							});				
						}
						if(!teethisWhite[1][2]){
							RemoveFlash(assets.teethPosition[1][2],new Runnable(){
								@Override
								public void run() {
									teeth[1][2].setDrawable(drawable[1][2]);	
									teethisWhite[1][2] = true;
								}									
							});				
						}
						if(!teethisWhite[1][3]){
							RemoveFlash(assets.teethPosition[1][3],new Runnable(){
								@Override
								public void run() {
									teeth[1][3].setDrawable(drawable[1][3]);	
									teethisWhite[1][3] = true;
								}									
							});				
						}
						if(!teethisWhite[1][4]){
							RemoveFlash(assets.teethPosition[1][4],new Runnable(){
								@Override
								public void run() {
									teeth[1][4].setDrawable(drawable[1][4]);	
									teethisWhite[1][4] = true;
								}									
							});				
						}
						if(!teethisWhite[1][5]){
							RemoveFlash(assets.teethPosition[1][5],new Runnable(){
								@Override
								public void run() {
									teeth[1][5].setDrawable(drawable[1][5]);
									teethisWhite[1][5] = true;
								}									
							});				
						}
						if(!teethisWhite[1][6]){
							RemoveFlash(assets.teethPosition[1][6],new Runnable(){
								@Override
								public void run() {
									teeth[1][6].setDrawable(drawable[1][6]);
									teethisWhite[1][6] = true;
								}									
							});				
						}
						if(!teethisWhite[1][7]){
							RemoveFlash(assets.teethPosition[1][7],new Runnable(){
								@Override
								public void run() {
									teeth[1][7].setDrawable(drawable[1][7]);
									teethisWhite[1][7] = true;
								}									
							});				
						}
					}
				}
				else{
					// Skips the pliers: hides the yellow fang and puts the normal tooth straight
					// into its slot.
					if(!fangUp_2IsHealed){
						RemoveFlash(assets.teethPosition[0][2],new Runnable(){
							@Override
							public void run() {
								teeth[0][2].setVisible(false);
								normalToothUp_2.setVisible(true);
								normalToothUp_2.setPosition(assets.teethPosition[0][2].x, 
										assets.teethPosition[0][2].y);
								fangUp_2IsHealed = true;
							}									
						});	
					}
					if(!fangUp_5IsHealed){
						RemoveFlash(assets.teethPosition[0][5],new Runnable(){
							@Override
							public void run() {
								teeth[0][5].setVisible(false);
								normalToothUp_5.setVisible(true);
								normalToothUp_5.setPosition(assets.teethPosition[0][5].x, 
										assets.teethPosition[0][5].y);
								fangUp_5IsHealed = true;
							}									
						});	
					}
				}
			}	
			else{
				if(bloodstain_0.isVisible()){
					RemoveFlash(assets.teethPosition[0][1],new Runnable(){
						@Override
						public void run() {
							bloodstain_0.setVisible(false);
						}									
					});	
				}
				if(bloodstain_1.isVisible()){
					RemoveFlash(assets.teethPosition[1][3],new Runnable(){
						@Override
						public void run() {
							bloodstain_1.setVisible(false);
						}									
					});	
				}
				if(bloodstain_2.isVisible()){
					RemoveFlash(assets.teethPosition[0][4],new Runnable(){
						@Override
						public void run() {
							bloodstain_2.setVisible(false);
						}									
					});	
				}
				if(bloodstain_3.isVisible()){
					RemoveFlash(assets.teethPosition[1][6],new Runnable(){
						@Override
						public void run() {
							bloodstain_3.setVisible(false);
						}									
					});	
				}
				
				if(bloodstainUp_2.isVisible()){
					RemoveFlash(assets.teethPosition[0][2],new Runnable(){
						@Override
						public void run() {
							bloodstainUp_2.setVisible(false);
						}									
					});	
				}
				if(bloodstainUp_5.isVisible()){
					RemoveFlash(assets.teethPosition[0][5],new Runnable(){
						@Override
						public void run() {
							bloodstainUp_5.setVisible(false);
						}									
					});	
				}
			}
		}
		else{
			if(odor1.isVisible()){
				// Odors are flashed at their current centre because they drift, unlike the other
				// symptoms, which use the fixed tooth positions.
				RemoveFlash(odor1.getX()+odor1.getWidth()/2 ,
						odor1.getY()+odor1.getHeight()/2,new Runnable(){
					@Override
					public void run() {
						odor1.setVisible(false);
					}									
				});	
			}
			if(odor2.isVisible()){
				RemoveFlash(odor2.getX()+odor2.getWidth()/2 ,
						odor2.getY()+odor2.getHeight()/2,new Runnable(){
					@Override
					public void run() {
						odor2.setVisible(false);
					}									
				});	
			}
			if(odor3.isVisible()){
				RemoveFlash(odor3.getX()+odor3.getWidth()/2 ,
						odor3.getY()+odor3.getHeight()/2,new Runnable(){
					@Override
					public void run() {
						odor3.setVisible(false);
					}									
				});	
			}
		}
		
		// Runs on every call, whichever group was cleared.
		flurryFirstUse(19);
	}
	
	/**
	 * Takes a flash effect from the pool, shows it on the UI stage, runs the change after 0.2
	 * seconds, then frees the effect to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}									
				})));
	}
	
	/**
	 * Same as the Vector2 version but for a point given as separate coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}									
				})));
	}
	
	/**
	 * Called every frame once the mouth is open; gameIsFinish makes the ending run once when every
	 * symptom is gone, both fangs are healed, the eyes are white and the 14 teeth are white.
	 */
	void gameOver(){
		if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible()
				&& !bloodstain_0.isVisible() && !bloodstain_1.isVisible()
				&& !bloodstain_2.isVisible()&& !bloodstain_3.isVisible() 
				&& !bloodstainUp_2.isVisible() && !bloodstainUp_5.isVisible()){
			if(fangUp_2IsHealed && fangUp_5IsHealed){
				if(vampire.eyesIsWhite){
					if(teethisWhite[0][0] && teethisWhite[0][1] && teethisWhite[0][3] && teethisWhite[0][4] &&
					teethisWhite[0][6] && teethisWhite[0][7] && teethisWhite[1][0] && teethisWhite[1][1] &&
					teethisWhite[1][2] && teethisWhite[1][3] && teethisWhite[1][4] && teethisWhite[1][5]&& 
					teethisWhite[1][6] && teethisWhite[1][7]){
						if(!gameIsFinish){
							gameIsFinish = true;
							stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable(){
								@Override
								public void run() {
									// After a 1-second delay, the boards, pause button and cue
									// board slide away; once the props board is down, the photo,
									// the white flash and the done button follow in order.
									propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
											Actions.run(new Runnable(){
												@Override
												public void run(){	
													AudioManager.getInstance().stopMusic();
													AudioManager.getInstance().play(assets.sound_pass_settlement);															
													
													photoSpine.takePhoto();
													flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f, Interpolation.pow3In),Actions.run(new Runnable(){
														@Override
														public void run(){													
															frame.setVisible(true);
															// Pausing at the flash peak stops render's game
															// logic and stage.act, freezing the scene behind the
															// frame.
															gameIsPause = true;
														
															flashSpine.showFlash();
														}
													}), 
													Actions.fadeOut(0.5f),Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable(){
														@Override
														public void run(){													
															// Puts the done button 64 times the display density
															// pixels up, scaled into the 800-high stage, plus
															// 20; density 2 on a 1600-high screen gives
															// 64*2*800/1600 + 20 = 84.
															done.addAction(Actions.moveTo(240 - done.getWidth()/2, 
																	64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight()+20,0.3f, 
																Interpolation.pow2Out));				
															done.addAction(Actions.after(Actions.run(new Runnable() {
													            public void run() {
													            	done.setTouchable(Touchable.enabled);
													            	if(!Data.getInstance().isAdFree()){
																	Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
													            	
																	// Message 9 is sent only when getInterrupt() is 2 or
																	// more.
																	if(Data.getInstance().getInterrupt() >= 2)
																		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																}
													            }
													        })));
														}
													})));
											}			
									        })));
									propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));	
									
									pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
									
									cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
									
									
									fadeOutClear();
								}
							})));
							
							// The level is saved as passed immediately, before the ending
							// animation plays.
							Data.getInstance().getPrefs().putBoolean("pass19",true);
							Data.getInstance().getPrefs().flush();
							
							// Ends any drag in progress, and isUsingProp then blocks any new prop
							// pickup.
							stage.cancelTouchFocus();
		
							isUsingProp = true;
							
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_19", false)) {
								Map<String,String> map = new HashMap<String,String>();
								map.put("level2", "level2_19");
								FlurryAgent.logEvent("level",map);
								
								Data.getInstance().getFlurryPrefs().putBoolean("level2_19", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						
							Map<String,String> map = new HashMap<String,String>();
							map.put("relevel2", "relevel2_19");
							FlurryAgent.logEvent("relevel",map);
						}	
					}								
				}
			}
		}
	}

}
