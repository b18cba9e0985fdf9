/*
 * Runs a throat-inspection mini-game: the player drags a viewing window over a throat scene and
 * uses four draggable tools to clear bacteria, pustules and two barbs. Three stages draw in order:
 * the game stage (scene, tools, black mask), the perspective stage (gray mask and clue board) and
 * the UI stage (pause controls and flashes). Each unpaused frame checks tool hits, clamps the
 * masks, updates the clue board and tests for completion. While the tweezers hold a barb, the
 * shared flag isUsingProp blocks new drags. Once every target is cleared, completion is recorded
 * and the level 16 screen is shown.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.LaserKnife;
import com.ixvelor.thedentist.props.Ointment;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.Pustule;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in fields shared by show(), the input listeners and the per-frame methods;
 * show() rebuilds every actor each time the screen is shown.
 */
public class Level16EndoscopeScreen extends BaseScreen {
	
	NewButton pauseButton, quitButton, continueButton;
	ShowGreat great;
	GameStage stage;
	Stage perspective_stage;
	Image background;
	Group background_cover;
	Image background_coverDown,background_coverLeft,background_coverMid,background_coverRight,background_coverUp;
	Group perspective;
	Image perspectiveUp,perspectiveDown,perspectiveLeft,perspectiveMid,perspectiveRight;
	LaserKnife laserKnife;
	Ointment ointment;
	Barbtweezers barbtweezers;
	Sterilamp sterilamp;
	Group pauseGroup;
	Image pause_black_cover, pauseBoard, pauseTitle;
	Bacterial bacterial1, bacterial2, bacterial3, bacterial4;
	Pustule pustule1, pustule2, pustule3;
	Image barb1, barb1Cover, barb2, barb2Cover;
	Polygon barb1Polygon, barb2Polygon;
	/**
	 * Touch-down point in the touched actor's local coordinates. Every drag listener stores it
	 * here, so only one drag at a time keeps a correct offset.
	 */
	float touchX, touchY;
	/**
	 * While true, render still draws all stages but skips collision, clamping, clue updates, the
	 * completion check and every act() call, so running actions freeze.
	 */
	boolean gameIsPause;
	/**
	 * Divides the 480-wide screen into propsNum+1 slots. With 4, the tool centres fall at
	 * 480/5=96, 960/5=192, 1440/5=288 and 1920/5=384 (integer division).
	 */
	int propsNum = 4;
	/**
	 * Reuses flash effect actors across removeDisease calls; each one is freed back after its
	 * delay and runnable have finished.
	 */
	Pool<FlashEffectManager> flashPool;
	Group cueGroup;//线索版
	Image cue_board;//背景
	Image[] cue_tick,cue_checkbox, cue_image,cue_mark;//checkbox对钩，题目背景，线索提示图
    /**
     * Counts seconds only while the board is fully out (x >= 0); cueBoardUpdate slides it back
     * after 6 seconds.
     */
    float cueShowTime = 0;//线索版显示时间
    boolean barb1IsHealed,barb2IsHealed;
    InputListener barbtweezersListener;
    /**
     * Barb pull runs as a small state machine: isClamp true lets the tweezers grab, grabbing sets
     * isClamp false and isCanPull true, a valid fling clears isCanPull, and the pull animation's
     * last step sets isClamp true again.
     */
    boolean isClamp = true;//是否可以钳住倒钩
	boolean isCanPull = false;//是否可以拔出倒钩
	public Level16EndoscopeScreen(TheDentist game, SpriteBatch spriteBatch, Assets assets) {
		super(game, spriteBatch, assets);
	}
	/**
	 * Resets per-attempt flags, because show() calls this on every entry and the fields would
	 * otherwise keep values from the last attempt; the flash pool is also recreated.
	 */
	void init() {
		gameIsPause = false;
		isUsingProp = false;
		barb1IsHealed = false;barb2IsHealed = false;
		isClamp = true;isCanPull = false;
		cueShowTime = 0;
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	/**
	 * Frame order matters: the game logic reads actor state from the previous act(), then the
	 * stages act and draw. The screen switch comes after drawing, so the last frame is still
	 * rendered.
	 */
	@Override
	public void render(float delta) {		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Skipping act() here is what makes pause freeze bacteria movement, tool animations and
		// flash timers.
		if (!gameIsPause) {
			checkCollision();
			update();		
			cueBoardUpdate(delta);
			gameOver();	
			
			stage.act();
			perspective_stage.act();
			ui_stage.act();
		}
		stage.draw();
		perspective_stage.draw();
		ui_stage.draw();
		// isCanSetScreen is set by the back key while the pause panel is open. The low-resolution
		// path unloads its atlases and goes through the loading screen with state 50; the other
		// path unloads the full atlases and goes straight to level selection.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){//low分辨率
				assets.manager.unload("data/pass16atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass16atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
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
		init();
		// Uses the same 480x800 virtual size as the other two stages so the gray mask lines up
		// with the black mask on the game stage.
		perspective_stage = new Stage(480,800,false,batch);
		perspective = new Group();
		perspective.setSize(720,1222);
		// x = -720/2 + 240 = -120 and y = -211, so the window image placed at local (240,422)
		// starts on screen at (120,211).
		perspective.setPosition(-perspective.getWidth()/2+240, -211);
		perspective_stage.addActor(perspective);
		
		// Gray cover pieces fill the group around the window: bottom strip 422 high, side pieces
		// 240x244 level with the window, and a 556-high top strip from y=422+244=666 up to 1222.
		perspectiveDown = new Image(assets.pass16atlas.findRegion("gray_cover"));//遮罩
		perspectiveDown.setSize(720,422);
		perspectiveDown.setPosition(0,0);
		perspective.addActor(perspectiveDown);
		
		perspectiveLeft = new Image(assets.pass16atlas.findRegion("gray_cover"));
		perspectiveLeft.setSize(240,244);
		perspectiveLeft.setPosition(0,422);
		perspective.addActor(perspectiveLeft);
		
		perspectiveMid = new Image(assets.pass16atlas.findRegion("perspective"));//镜头区域
		perspectiveMid.setPosition(240,422);
		perspective.addActor(perspectiveMid);
		
		perspectiveRight = new Image(assets.pass16atlas.findRegion("gray_cover"));
		perspectiveRight.setSize(240,244);
		perspectiveRight.setPosition(perspectiveMid.getX()+perspectiveMid.getWidth(),422);
		perspective.addActor(perspectiveRight);
		
		perspectiveUp = new Image(assets.pass16atlas.findRegion("gray_cover"));
		perspectiveUp.setSize(720,556);
		perspectiveUp.setPosition(0,perspectiveRight.getY()+perspectiveRight.getHeight());
		perspective.addActor(perspectiveUp);
		
		
		stage = new GameStage(480, 800, false, batch);
		// Back key closes the topmost open panel in priority order: prompt, then store, then pause
		// (which quits the level). With nothing open it opens the pause panel, the same as the
		// pause button.
		stage.addListener(new InputListener(){//返回按键监听
			public boolean keyDown (InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					if(promptGroup.isVisible()){//如果阅读板开着
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}else if(storeGroup.isVisible()){//如果购物车开了
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(
								Actions.fadeOut(0.2f),
								Actions.scaleTo(0, 0, 0.2f),
								Actions.moveTo(240, 400, 0.2f)
								),Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0, 0.2f),
								Actions.visible(false)));
					}else if(pauseGroup.isVisible()){//如果暂停界面开着
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);					
						Data.getInstance().initLevel16();
						isCanSetScreen = true;
						if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_16", false)){
							Map<String,String> params=new HashMap<String,String>();
							params.put("level3","level3_16");
							FlurryAgent.logEvent("level",params);
							Data.getInstance().getFlurryPrefs().putBoolean("level3_16", true);
							Data.getInstance().getFlurryPrefs().flush();
						}
					}else {//最后点击暂停按键
						AudioManager.getInstance().play(assets.sound_button_short);
						// Message 5 is sent only when the player is not ad-free; the continue
						// button always sends message 6.
						if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);	
						pauseGroup.setVisible(true);pause_black_cover.setVisible(true);
						gameIsPause = true;
					}
				}
				// Still passes the event to the base listener, so handling the back key does not
				// consume it.
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		// The multiplexer receives the stages top-most first: UI, then perspective, then game.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,perspective_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.pass16atlas.findRegion("throat_background"));
		background.setPosition(0,140);
		stage.addActor(background);
		
		TextureRegion region1 = new TextureRegion(assets.pass16atlas.findRegion("barb"));//各种障碍物
		// The barb region is flipped vertically and then rotated -150 degrees. Image's default
		// origin is (0,0), so it pivots on its bottom-left corner.
		region1.flip(false, true);
		barb1 = new Image(region1);
		barb1.setPosition(146, 602);
		barb1.setRotation(-150);
		stage.addActor(barb1);
		//倒钩
		float[] vertix = { barb1.getX(),barb1.getY()+25,
				barb1.getX()+barb1.getWidth(), barb1.getY()+25,
				barb1.getX()+barb1.getWidth(),barb1.getY()+barb1.getHeight(),
				barb1.getX(),barb1.getY()+barb1.getHeight()
				};	
		// Hit area for the tweezers tip, built in stage coordinates from the unrotated image
		// bounds with the bottom 25 units left out. Its origin is the image's bottom-left and it
		// gets the same rotation, so it turns with the sprite.
		barb1Polygon = new Polygon(vertix);
		barb1Polygon.setOrigin(barb1.getX(), barb1.getY());
		barb1Polygon.setRotation(-150);
		
		barb1Cover = new Image(assets.pass16atlas.findRegion("barbcover"));
		// Cover is centred on the barb's pivot point (146,602), nudged by (-4,-5).
		barb1Cover.setPosition(146-barb1Cover.getWidth()/2-4,602-barb1Cover.getHeight()/2-5);
		stage.addActor(barb1Cover);
		
		TextureRegion region2 = new TextureRegion(assets.pass16atlas.findRegion("barb"));
		region2.flip(false, true);
		barb2 = new Image(region2);
		barb2.setPosition(423,568);
		barb2.setRotation(150);
		stage.addActor(barb2);
		//倒钩
		float[] vertix2 = { barb2.getX(),barb2.getY()+25,
				barb2.getX()+barb2.getWidth(), barb2.getY()+25,
				barb2.getX()+barb2.getWidth(),barb2.getY()+barb2.getHeight(),
				barb2.getX(),barb2.getY()+barb2.getHeight()
				};	
		barb2Polygon = new Polygon(vertix2);
		// Same construction as barb1's polygon, mirrored with a +150 rotation about (423,568).
		barb2Polygon.setOrigin(barb2.getX(), barb2.getY());
		barb2Polygon.setRotation(150);
		
		barb2Cover = new Image(assets.pass16atlas.findRegion("barbcover"));
		barb2Cover.setPosition(423-barb2Cover.getWidth()/2,569-barb2Cover.getHeight()/2);
		stage.addActor(barb2Cover);
		
		// Pustules are tracked in two layers: the inner pustule image, removed by the laser knife,
		// and the pustule actor itself, whose visibility counts as cured in cueBoardUpdate and
		// gameOver.
		pustule1 = new Pustule(assets.pass16atlas,0);
		pustule1.setPosition(89, 390);
		stage.addActor(pustule1);
		pustule2 = new Pustule(assets.pass16atlas,1);
		pustule2.setPosition(364, 394);
		stage.addActor(pustule2);
		pustule3 = new Pustule(assets.pass16atlas,2);
		pustule3.setPosition(55, 325);
		stage.addActor(pustule3);
		
		bacterial1 = new Bacterial(assets.pass16atlas, 1,assets);
		bacterial1.setTrajectory(123, 400, 70, 14, true);
		stage.addActor(bacterial1);
		bacterial2 = new Bacterial(assets.pass16atlas, 0,assets);
		bacterial2.setTrajectory(317, 428, 50, 11, true);
		stage.addActor(bacterial2);
		bacterial3 = new Bacterial(assets.pass16atlas, 0,assets);
		bacterial3.setTrajectory(308, 358, 100, 16, false);
		stage.addActor(bacterial3);
		bacterial4 = new Bacterial(assets.pass16atlas, 1,assets);
		bacterial4.setTrajectory(240, 300, 220, 21, true);
		stage.addActor(bacterial4);
		
		
		// Black mask group with the same size and start position as the perspective group.
		// Dragging it pans both groups together, so the black and gray masks always share one
		// offset.
		background_cover = new Group();
		background_cover.setSize(720,1222);
		background_cover.setPosition(-perspective.getWidth()/2+240, -211);
		background_cover.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning false while a barb is held stops panning during the pull.
				if(isUsingProp) return false;
				else{
					touchX = x;touchY = y;
					// Any new touch on the scene slides the clue board from x >= 0 back to its
					// tucked position x = -131.
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float mX = perspective.getX();
				float mY = perspective.getY();
				// x and y are local to the group, which moves with the drag, so x - touchX stays
				// the finger's movement since the last event. Example: touchX=100, next x=110, so
				// the group shifts +10 and the finger is again at local x=100.
				if(x != touchX) mX += x-touchX;
				if(y != touchY) mY += y-touchY;
				perspective.setPosition(mX,mY);
				background_cover.setPosition(mX, mY);
			}
		});
		// Added after the scene actors and before the tools, so the mask draws over the throat and
		// under the tools, and the tools get hit-tested before it.
		stage.addActor(background_cover);
		background_coverDown = new Image(assets.pass16atlas.findRegion("black_cover"));//背景遮罩图
		background_coverDown.setSize(720,422);
		background_coverDown.setPosition(0,0);
		background_cover.addActor(background_coverDown);
		
		background_coverLeft = new Image(assets.pass16atlas.findRegion("black_cover"));
		background_coverLeft.setSize(240,244);
		background_coverLeft.setPosition(0,422);
		background_cover.addActor(background_coverLeft);
		
		background_coverMid = new Image(assets.pass16atlas.findRegion("backgroundcover"));
		background_coverMid.setPosition(240,422);
		background_cover.addActor(background_coverMid);
		
		background_coverRight = new Image(assets.pass16atlas.findRegion("black_cover"));
		background_coverRight.setSize(240,244);
		background_coverRight.setPosition(background_coverMid.getX()+background_coverMid.getWidth(),422);
		background_cover.addActor(background_coverRight);
		
		background_coverUp = new Image(assets.pass16atlas.findRegion("black_cover"));
		background_coverUp.setSize(720,556);
		background_coverUp.setPosition(0,background_coverRight.getY()+background_coverRight.getHeight());
		background_cover.addActor(background_coverUp);
		
		sterilamp = new Sterilamp(assets.pass16atlas);
		// Tool sits in the first slot at y=-20; the same point is stored as its reset position.
		sterilamp.setPosition(480/(propsNum+1)-sterilamp.getWidth()/2,-20);
		sterilamp.setResetPosition(480/(propsNum+1)-sterilamp.getWidth()/2,-20);
		sterilamp.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Every tool's touchDown applies the same guard and collapse: it refuses touches
				// while a barb is held, and otherwise records the grab point and brings the tool
				// to the front.
				if(isUsingProp) return false;
				else  {
					touchX = x;touchY = y;
					sterilamp.toFront();
					// checkCollision reads isWork(), so the lamp only disinfects while it is being
					// held.
					sterilamp.setWork(true);
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float mX = sterilamp.getX();
				float mY = sterilamp.getY();
				if(x != touchX) mX += x-touchX;
				if(y != touchY) mY += y-touchY;
				sterilamp.setPosition(mX,mY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				sterilamp.reset();
			}
		});
		stage.addActor(sterilamp);
		
		laserKnife = new LaserKnife(assets.pass16atlas,assets);
		laserKnife.setPosition(960/(propsNum+1)-laserKnife.getWidth()/2,-20);
		laserKnife.setResetPosition(960/(propsNum+1)-laserKnife.getWidth()/2,-20);
		laserKnife.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				else  {
					touchX = x;touchY = y;
					laserKnife.toFront();
					laserKnife.setWork(true);
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float mX = laserKnife.getX();
				float mY = laserKnife.getY();
				if(x != touchX) mX += x-touchX;
				if(y != touchY) mY += y-touchY;
				laserKnife.setPosition(mX,mY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				laserKnife.reset();
			}
		});
		stage.addActor(laserKnife);
		
		ointment = new Ointment(assets.pass16atlas,assets);
		ointment.setPosition(1440/(propsNum+1)-ointment.getWidth()/2,-20);
		ointment.setResetPosition(1440/(propsNum+1)-ointment.getWidth()/2,-20);
		ointment.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				else  {
					touchX = x;touchY = y;
					// checkCollision treats a pustule only while isTouched is true, so dropping
					// the ointment over a wound does nothing.
					ointment.isTouched = true;
					ointment.toFront();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float mX = ointment.getX();
				float mY = ointment.getY();
				if(x != touchX) mX += x-touchX;
				if(y != touchY) mY += y-touchY;
				ointment.setPosition(mX,mY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				ointment.isTouched = false;
				ointment.reset();
			}
		});
		stage.addActor(ointment);
		
		barbtweezers = new Barbtweezers(assets.pass16atlas,assets);
		barbtweezers.setPosition(1920/(propsNum+1)-barbtweezers.getWidth()/2,-20);
		barbtweezers.setResetPosition(1920/(propsNum+1)-barbtweezers.getWidth()/2,-20);
		// Kept in a field so checkCollision can cancel its drag focus when a barb is grabbed, and
		// can re-attach it after the pull finishes.
		barbtweezersListener       = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				else  {
					touchX = x;touchY = y;
					barbtweezers.isTouched = true;
					barbtweezers.toFront();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				float mX = barbtweezers.getX();
				float mY = barbtweezers.getY();
				if(x != touchX) mX += x-touchX;
				if(y != touchY) mY += y-touchY;
				barbtweezers.setPosition(mX,mY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				barbtweezers.isTouched = false;
				barbtweezers.reset();
			}
		};
		barbtweezers.addListener(barbtweezersListener);
		stage.addActor(barbtweezers);
		
		cueGroup = new Group();//线索版
		cueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				// Clicks are ignored while the board is still sliding. Otherwise the board toggles
				// between x=0 (shown) and x=-131 (tucked), using -50 as the dividing line; y = 730
				// - board height keeps its top edge at 730.
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX()<=-50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,730-cue_board.getHeight(),0.3f));	
					}
					else cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));	
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// A fling only opens a tucked board when moving right and only closes an open
				// board when moving left; opening resets the 6-second timer.
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,730-cue_board.getHeight(),0.3f));			
					}
					else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));			
					}
				}
				
			}
		});
		// Added after the perspective group, so the board draws above the gray mask and is
		// hit-tested before it.
		perspective_stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		cueGroup.setPosition(0,730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		cue_checkbox = new Image[4];//对号框
		for(int i = 0;i<cue_checkbox.length;i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two-column grid: column i%2 adds 58 and row i/2 drops 45, giving checkboxes at
			// (45,h-55), (103,h-55), (45,h-100) and (103,h-100), where h is the board height.
			cue_checkbox[i].setPosition(45+(i%2*58),cue_board.getHeight()-55-(i/2*45));						
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[4];//对号
		for(int i = 0;i<cue_tick.length;i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+(i%2*58),cue_board.getHeight()-55-(i/2*45));	
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);			
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark = new Image[4];
		cue_image = new Image[4];//线索图
		// Index order must match cueBoardUpdate: 0 bacteria gone, 1 pustule cores gone, 2 pustules
		// cured, 3 both barbs pulled.
		cue_image[0] = new Image(assets.pass16atlas.findRegion("cue_sterilamp"));
		cue_image[1] = new Image(assets.pass16atlas.findRegion("cue_laser_knife"));
		cue_image[2] = new Image(assets.pass16atlas.findRegion("cue_ointment"));
		cue_image[3] = new Image(assets.pass16atlas.findRegion("cue_barbtweezers"));
		for(int i = 0;i<cue_image.length;i++){
			// Each question mark shares its slot with the hidden clue image; cueBoardUpdate swaps
			// them when the task is done.
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));			
			cue_mark[i].setPosition(10+(i%2*58),cue_board.getHeight()-60-(i/2*45));		
			cueGroup.addActor(cue_mark[i]);			
			cue_image[i].setPosition(10+(i%2*58),cue_board.getHeight()-60-(i/2*45));			
			cue_image[i].setVisible(false);			
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
	    initEndClear();         	
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){//暂停按键监听
			public void clicked(InputEvent event, float x, float y){	
				AudioManager.getInstance().play(assets.sound_button_short);
				if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);	
				pauseGroup.setVisible(true);pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
		});
		ui_stage.addActor(pauseButton);
				
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		// Half-transparent dimmer drawn under the pause panel.
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);	
		// The empty click listener claims touches on the dimmer, so they count as handled while
		// paused.
		pause_black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){	
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();		
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
				
		// Stretchable panel with 20-unit borders; a middle height of 160 gives a total height of
		// 20+160+20 = 200.
		NinePatch ninePatch =new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Title is centred horizontally and straddles the top edge, half above and half below.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);		
		quitButton.setPosition(40, 40);
		// Unlike the back key path, quit switches screens directly inside the listener, then logs
		// the one-time analytics event.
		quitButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){	
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel16();
				if(mainGame.pTypeIsLow){//low分辨率
					assets.manager.unload("data/pass16atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass16atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				} 
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_16", false)){
					Map<String,String> params=new HashMap<String,String>();
					params.put("level3","level3_16");
					FlurryAgent.logEvent("level",params);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_16", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){	
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);pause_black_cover.setVisible(false);
				// Clearing gameIsPause resumes logic and act() from the next frame.
				gameIsPause = false;
			}
		});			
		pauseGroup.addActor(continueButton);
		
		super.show();
	}
	@Override
	public void hide() {
		super.hide();
		// Clears the game and perspective stages so the next show() builds them from scratch.
		stage.clear();
		perspective_stage.clear();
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
		if (stage != null) stage.dispose();
	    if (perspective_stage != null) perspective_stage.dispose();
	}
	/**
	 * Called once per unpaused frame, before update and act. Laser and ointment checks are else-if
	 * chains, so each treats at most one pustule per frame; the lamp checks all four bacteria
	 * independently.
	 */
	public void checkCollision(){
		//镭射刀烧痘痘脓包
		if(pustule1.getRectangle().contains(laserKnife.getLightningPoint())//脓包碰撞检测
				&&pustule1.pustule.isVisible()&&laserKnife.isWork()){
			pustule1.isStruck();			
		}else if(pustule2.getRectangle().contains(laserKnife.getLightningPoint())
				&&pustule2.pustule.isVisible()&&laserKnife.isWork()){
			pustule2.isStruck();			
		}else if(pustule3.getRectangle().contains(laserKnife.getLightningPoint())
				&&pustule3.pustule.isVisible()&&laserKnife.isWork()){
			pustule3.isStruck();			
		}
		//药膏治疗脓包
		if(ointment.isTouched&&pustule1.getRectangle().contains(ointment.getRectangle())//脓包碰撞检测
				&&pustule1.wound.isVisible()){
			pustule1.isTreated();
			ointment.squeeze();
		}else if(ointment.isTouched&&pustule2.getRectangle().contains(ointment.getRectangle())
				&&pustule2.wound.isVisible()){
			pustule2.isTreated();
			ointment.squeeze();
		}else if(ointment.isTouched&&pustule3.getRectangle().contains(ointment.getRectangle())
				&&pustule3.wound.isVisible()){
			pustule3.isTreated();
			ointment.squeeze();
		}
		//消毒灯消毒细菌
		if(bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)&&sterilamp.isWork()){
			bacterial1.isEliminated();
		}
		if(bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)&&sterilamp.isWork()){
			bacterial2.isEliminated();
		}
		if(bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)&&sterilamp.isWork()){
			bacterial3.isEliminated();
		}	
		if(bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)&&sterilamp.isWork()){
			bacterial4.isEliminated();
		}
		//钳子拔倒刺
		if (barbtweezers.isTouched&&barb1Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)) {
			if(isClamp&&barb1.isVisible()){
				// Grab sequence: lock other tools, snap the tweezers onto the barb, and end the
				// live drag so the tool stays put. Clearing the tweezers removes the drag listener
				// and any actions before pinch attaches the barb.
				isUsingProp = true;	
				barbtweezers.setPosition(barb1.getX()+barb1.getWidth()/2-32+27,barb1.getY()+barb1.getHeight()/2-182-115);
				// Touch focus is dropped without a touchUp, so the drag listener's reset never
				// runs and isTouched stays true.
				stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
				barbtweezers.clear();
				barbtweezers.pinch(barb1,27,-115,0,0,-150);
				barb1Cover.toFront();
				barb1.setVisible(false);
				// Centres the view on the tip: with the group at (tip.x-360, tip.y-551), the
				// window's local (240,422) lands at (tip.x-120, tip.y-129). update() then clamps
				// it into range.
				background_cover.setPosition(barbtweezers.getTweezersPoint().x-360,barbtweezers.getTweezersPoint().y-551);
				perspective.setPosition(barbtweezers.getTweezersPoint().x-360,barbtweezers.getTweezersPoint().y-551);
				isClamp = false;isCanPull = true;
				barbtweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						// A fling with velocityY below -200 starts the pull. isCanPull is cleared
						// at once, so further flings during the 1.7-second animation are ignored.
						if(isCanPull&&velocityY<-200){
							// Pull animation: ease the tool by (18,-31.2) over 0.7 s, pause 0.5 s,
							// slide to (480,170), then restore. The restore step drops this
							// gesture listener, resets the tool, re-attaches the drag listener and
							// marks the barb healed.
							barbtweezers.addAction(Actions.sequence(Actions.moveBy(18, -31.2f, 0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),
									Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
										isUsingProp = false;
										barb1IsHealed=true;
										barbtweezers.clearListeners();
										barbtweezers.resetPosition();
										barbtweezers.addListener(barbtweezersListener);
										barb1Cover.setVisible(false);
										isClamp = true;
										}
									})));
						    isCanPull=false;				
						}
					}
				});
			}
		}else if(barbtweezers.isTouched&&barb2Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)){
			if(isClamp&&barb2.isVisible()){
				isUsingProp = true;							
				// Same grab sequence as barb1, mirrored: offsets -40/-108, rotation 150, and the
				// view is centred 10 units higher (561).
				barbtweezers.setPosition(barb2.getX()+barb2.getWidth()/2-32-40,barb2.getY()+barb2.getHeight()/2-182-108);
				stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
				barbtweezers.clear();
				barbtweezers.pinch(barb2,-40,-108,0,0,150);
				barb2Cover.toFront();
				barb2.setVisible(false);
				background_cover.setPosition(barbtweezers.getTweezersPoint().x-360,barbtweezers.getTweezersPoint().y-561);
				perspective.setPosition(barbtweezers.getTweezersPoint().x-360,barbtweezers.getTweezersPoint().y-561);
				isClamp = false;isCanPull = true;
				barbtweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						if(isCanPull&&velocityY<-200){
							barbtweezers.addAction(Actions.sequence(Actions.moveBy(-18, -31.2f, 0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),
									Actions.moveTo(480, 170, 0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
										isUsingProp = false;
										barb2IsHealed=true;
										barbtweezers.clearListeners();
										barbtweezers.resetPosition();
										barbtweezers.addListener(barbtweezersListener);
										barb2Cover.setVisible(false);
										isClamp = true;
										}
									})));
						    isCanPull=false;				
						}
					}
				});
			}
		}		
	}
	
	
	/**
	 * Keeps both mask groups inside x in [-240,0] and y in [-422,0]. The window's screen position
	 * therefore stays between (0,0) and (240,422), and the masks never expose the scene beyond
	 * their edges.
	 */
	public void update(){
		if(perspective.getX()>=0) perspective.setX(0);
		if(perspective.getY()>=0) perspective.setY(0);
		if(perspective.getX()<=-240) perspective.setX(-240);
		if(perspective.getY()<=-422) perspective.setY(-422);
		
		if(background_cover.getX()>=0) background_cover.setX(0);
		if(background_cover.getY()>=0) background_cover.setY(0);
		if(background_cover.getX()<=-240) background_cover.setX(-240);
		if(background_cover.getY()<=-422) background_cover.setY(-422);
	}
	/**
	 * Runs each unpaused frame. Each clue is completed only once because its condition also
	 * requires the tick to be hidden; completion swaps the question mark for the clue image, shows
	 * the tick, wiggles the board and shows the praise effect.
	 */
	void cueBoardUpdate(float delta) {
		//线索版运动
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			// The board auto-hides only when no slide or wiggle is running; otherwise it waits for
			// a later frame.
			if(cueShowTime>=6&&cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));	
			}	
		}
		if(!bacterial1.isVisible()&&!bacterial2.isVisible()&&!bacterial3.isVisible()&&!bacterial4.isVisible()&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
        	// Rotations of +5, -10 and +5 cancel out, so the board ends upright after 0.4 s.
        	cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f , 0.1f),Actions.rotateBy(-10f , 0.2f),Actions.rotateBy(5f , 0.1f)));
        	great.showGreat();
		}
		// Tick 1 needs only the inner pustule images gone (knife work); tick 2 below needs the
		// pustule actors hidden (cured).
		if(!pustule1.pustule.isVisible()&&!pustule2.pustule.isVisible()&&!pustule3.pustule.isVisible()&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
        	cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f , 0.1f),Actions.rotateBy(-10f , 0.2f),Actions.rotateBy(5f , 0.1f)));
        	great.showGreat();
		}
		if(!pustule1.isVisible()&&!pustule2.isVisible()&&!pustule3.isVisible()&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
        	cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f , 0.1f),Actions.rotateBy(-10f , 0.2f),Actions.rotateBy(5f , 0.1f)));
        	great.showGreat();
		}
		if(barb1IsHealed&&barb2IsHealed&&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
        	cueGroup.addAction(Actions.sequence(Actions.rotateBy(5f , 0.1f),Actions.rotateBy(-10f , 0.2f),Actions.rotateBy(5f , 0.1f)));
        	great.showGreat();
		}
		// With all four ticks shown, clearDisable runs only while clearGroup is not already
		// touch-disabled.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()){
			if(clearGroup.getTouchable()!=Touchable.disabled) clearDisable();
		}		
	}
	@Override
	public void removeDisease() {
		if(bacterial1.isVisible()||bacterial2.isVisible()||bacterial3.isVisible()||bacterial4.isVisible()){//消除细菌
			if(bacterial1.isVisible()){ RemoveFlash(bacterial1.getX()+bacterial1.getWidth()/2,bacterial1.getY()+bacterial1.getHeight()/2,
						new Runnable() {
							public void run() {
							bacterial1.setVisible(false);
							}
							});}
			if(bacterial2.isVisible()){ RemoveFlash(bacterial2.getX()+bacterial2.getWidth()/2,bacterial2.getY()+bacterial2.getHeight()/2,
							new Runnable() {
								public void run() {
								bacterial2.setVisible(false);
								}
								});}
			if(bacterial3.isVisible()){ RemoveFlash(bacterial3.getX()+bacterial3.getWidth()/2,bacterial3.getY()+bacterial3.getHeight()/2,
								new Runnable() {
									public void run() {
									bacterial3.setVisible(false);
									}
									});}
			if(bacterial4.isVisible()){ RemoveFlash(bacterial4.getX()+bacterial4.getWidth()/2,bacterial4.getY()+bacterial4.getHeight()/2,
									new Runnable() {
										public void run() {
										bacterial4.setVisible(false);
										}
										});}
		}else if(pustule1.isVisible()||pustule2.isVisible()||pustule3.isVisible()){
			if (pustule1.isVisible()) {
				// Pustule flash is offset by (+15,+20) from the actor's centre. The runnable hides
				// the inner image as well, so ticks 1 and 2 both complete.
				RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2 + 15,
						pustule1.getY() + pustule1.getHeight() / 2  + 20,
						new Runnable() {
							public void run() {
								pustule1.pustule.setVisible(false);
								pustule1.setVisible(false);

							}
						});
			}
			if (pustule2.isVisible()) {
				RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2 + 15,
						pustule2.getY() + pustule2.getHeight() / 2 + 20,
						new Runnable() {
							public void run() {
								pustule2.pustule.setVisible(false);
								pustule2.setVisible(false);

							}
						});
			}
			if (pustule3.isVisible()) {
				RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2 + 15,
						pustule3.getY() + pustule3.getHeight() / 2 + 20,
						new Runnable() {
							public void run() {
								pustule3.pustule.setVisible(false);
								pustule3.setVisible(false);

							}
						});
			}			
		}else if(!barb1IsHealed||!barb2IsHealed){
			if (!barb1IsHealed) {
				// Barb flashes use the unrotated image centre shifted by ±20 and -120. The
				// runnable also sets the healed flag, so the pull is no longer needed.
				RemoveFlash(barb1.getX() + barb1.getWidth() / 2 + 20,
						barb1.getY() + barb1.getHeight() / 2 - 120,
						new Runnable() {
							public void run() {
								barb1.setVisible(false);
								barb1Cover.setVisible(false);
								barb1IsHealed = true;
							}
						});
			}
			if (!barb2IsHealed) {
				RemoveFlash(barb2.getX() + barb2.getWidth() / 2 - 20,
						barb2.getY() + barb2.getHeight() / 2 - 120,
						new Runnable() {
							public void run() {
								barb2.setVisible(false);
								barb2Cover.setVisible(false);
								barb2IsHealed = true;
							}
						});
			}			
		}
		flurryFirstUse(16);
	}
	/**
	 * Takes a flash from the pool and puts it on the UI stage. After 0.2 s it runs the caller's
	 * runnable, then returns the flash to the pool; the delay only advances while the UI stage
	 * acts, that is while unpaused.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(
				Actions.sequence(
						Actions.delay(delayTime),
						Actions.run(runnable),
						Actions.run(new Runnable() {
							public void run() {
								flashPool.free(flashManager);
							}
						})));
	}
	/**
	 * Same as the Vector2 overload, with the flash position given as separate coordinates.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(
				Actions.sequence(
						Actions.delay(delayTime),
						Actions.run(runnable),
						Actions.run(new Runnable() {
							public void run() {
								flashPool.free(flashManager);
							}
						})));
	}
	/**
	 * Checked every unpaused frame: when both barbs are healed and all pustule and bacterium
	 * actors are hidden, it records the endoscope part as complete and switches to the level 16
	 * screen.
	 */
	public void gameOver(){
		if(barb1IsHealed&&barb2IsHealed&&!pustule1.isVisible()&&!pustule2.isVisible()&&!pustule3.isVisible()
				&&!bacterial1.isVisible()&&!bacterial2.isVisible()&&!bacterial3.isVisible()&&!bacterial4.isVisible()){
				Data.getInstance().level16_endoscopIsComplete = true;
				mainGame.setScreen(mainGame.level16Screen);		
		}	
	}	
}
