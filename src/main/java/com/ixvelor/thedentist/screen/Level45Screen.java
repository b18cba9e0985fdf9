/*
 * Runs one treatment level as a libGDX screen. show loads the level atlases when needed, resets
 * state through init, and builds two stages. The game stage holds the mouth scene, ten removable
 * targets, eight draggable tools on two sliding boards and the cue panel; the UI stage holds the
 * pause panel, the result flash and the done button. Each frame, render runs chooseExpression and,
 * once started and not paused, checkCollision, update, cueBoardUpdate and gameOver, which all
 * share the state code, fear_value and the first-use flags. Tools work by hiding or fading
 * targets; cueBoardUpdate turns those changes into ticks, and gameOver ends the level once all ten
 * targets are hidden.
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
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Cockroach;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Most fields are created or reset in show and init, so a new play starts from a fresh scene every
 * time the screen is shown.
 */
public class Level45Screen extends BaseScreen {

	GameStage stage;
	Image background;
	Image mouth;
	/**
	 * Spaces the tool slots: slot k sits at 480*k/(propsNum+1) minus half the tool width, so with
	 * 5 the slot centres are 80, 160, 240, 320 and 400.
	 */
	int propsNum=5;
	/**
	 * propsBoard starts at y=-250, below the screen, until GameStart slides it up; propsBoard2
	 * starts at x=480, off the right edge, and the two boards always shift sideways together by
	 * the same amounts.
	 */
	Group propsBoard;
	Group propsBoard2;
	Image board;
	Image board2;
	Image suction_pipe;
	VacuumCleaner vacuumCleaner;
	BigBrush brush;
	WaterCannons waterCannons;
	Fillings fillings;
	Hammer hammer;
	Cross cross;
	Garlic garlic;
	/**
	 * Grab point shared by every tool listener, in the grabbed actor's local coordinates; a drag
	 * moves the actor by the difference from this point, which keeps the same spot under the
	 * finger.
	 */
	float touchX, touchY;
	/**
	 * True while an odor is being pulled into the vacuum cleaner, so that only one odor is
	 * captured at a time until its 0.3 s shrink finishes.
	 */
	boolean isSunking=false;
	Image hippo;
	Odor odor1;
	Odor odor2;
	Odor odor3;
	CollisionImage tartarDown_1;
	CollisionImage tartarUp_0;
	CollisionImage toothUp_0;
	CollisionImage toothUp_1;
	CollisionImage water;
	/**
	 * Reused every frame in checkCollision to hold the suction pipe's tip instead of allocating a
	 * new vector.
	 */
	Vector2 suction_pipePoint;
	Decay decay1;
	Decay decay2;
	Cockroach cockroach1;
	Cockroach cockroach2;
	NewButton left_board;
	NewButton right_board;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	/**
	 * Selects the face drawn by chooseExpression: 0 after a tool is released, 1 half a second
	 * after the water cannon or hammer is grabbed or after a hammer strike, 2 during a strike or
	 * jet, and 3 while water is being sucked up.
	 */
	int state;
	/**
	 * Starts at 1 and gains 1 on the first use of the suction pipe, the water cannon and the
	 * hammer; in state 0 the face changes once it reaches 2.
	 */
	float fear_value;
	boolean gameIsPause;
	boolean gameIsStart;
	boolean gameIsFinish;
	
	/**
	 * Shrink rate for the water, recomputed each suction frame from the current scale so the
	 * shrinking speeds up as the water gets smaller.
	 */
	float a=0.5f;
	float brushpanDirection1;
	float brushpanDirection2;
	float brushpanDirection3;
	float brushpanDistance1;
	float brushpanDistance2;
	float brushpanDistance3;
	FlashEffectManager flashEfMg;
	/**
	 * Supplies the flash actors for RemoveFlash; each one goes back to the pool after its callback
	 * has run.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * One-shot flags that make sure each tool raises fear_value only once per play.
	 */
	boolean isUseDianZuan=false;
	boolean isUseSuctionPipe=false;
	boolean isUseHammer=false;
	/**
	 * Set once a cockroach near this tooth has been hammered, or removed by removeDisease; this
	 * also stops the tooth's wobble.
	 */
	boolean toothUp_0IsHit;
	boolean toothUp_1IsHit;
	
	Group cueGroup;
	Image cue_board;
	Image []cue_checkbox;
	Image []cue_mark;
	Image []cue_image;
	Image []cue_tick;
	/**
	 * Seconds the cue panel has stayed fully open; cueBoardUpdate hides the panel once this
	 * reaches 6.
	 */
	float cueShowTime;
	
	ShowGreat great;
	
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	
	/**
	 * Eight x,y vertex pairs outlining the inside of the mouth; the polygon built from them is
	 * handed to both cockroaches.
	 */
	float []v;
	Polygon rangeOfActivities;
	Image frame;
	Image flashCover;
	NewButton done;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * Only stores the game, batch and assets; all actors are built later in show.
	 */
	public Level45Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets every per-play flag and counter, because the screen object is reused across plays. It
	 * reads assets.pass33atlas, so it must run after show has made sure that atlas is loaded.
	 */
	void init() {
		expressionManager=new ExpressionManager(assets.pass33atlas,9);
		
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		
		state=0;
		fear_value=1.0f;
		isUsingProp=false;
		a=0.5f;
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
		
		// The pool builds a new FlashEffectManager only when it has no freed one to hand out.
		flashPool  = new Pool<FlashEffectManager>()
		{
			@Override
			protected FlashEffectManager newObject() 
			{
				return new FlashEffectManager();
			}
		};
		
		
	}
	
	/**
	 * Clears the screen, runs the game logic, then draws the game stage under the UI stage and
	 * handles any pending screen change before the base class renders.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// While paused, the game stage is still drawn but neither acts nor runs the game logic;
		// the UI stage below always acts, so the pause panel and the result animation keep
		// running.
		if (!gameIsPause) {
			
			chooseExpression();	
			
			// The logic order matters: collisions hide or fade targets first, then the cue ticks
			// read those results, and gameOver checks last.
			if (gameIsStart) {
				checkCollision(); 
				update();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			stage.act();
		}
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// isCanSetScreen is set by a second back press on the pause panel. On low-profile devices
		// the low atlases are unloaded and the loading screen is sent to state 51; otherwise the
		// full atlases are unloaded and the level selection screen is shown.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass33atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass33atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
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
		// On normal devices each atlas that is not yet loaded is queued, and the empty while loop
		// keeps calling update until loading finishes, so show blocks until the textures exist. On
		// low-profile devices nothing is loaded here, so assets.pass33atlas and bg5atlas must
		// already be set.
		if(!mainGame.pTypeIsLow)
		{
			if(!assets.manager.isLoaded("data/pass33atlas.atlas"))
			{
				assets.manager.load("data/pass33atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass33atlas=assets.manager.get("data/pass33atlas.atlas", TextureAtlas.class);
			}
			
			if(!assets.manager.isLoaded("data/bg5atlas.atlas"))
			{
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg5atlas=assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}
		
		
		
		// Must run before the actors are built, since it creates the expression manager and the
		// flash pool that later code uses.
		init();
		
		stage=new GameStage(480, 800, false, batch);
		// The back key is handled through a priority chain, and only the first matching case runs:
		// the platform full-screen check, then the prompt panel, then the store panel, then pause
		// or quit during play.
		stage.addListener(new InputListener() {
			
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode==Keys.BACK) {
					if (Platform.isFullScreenSmallShowing()) {
						// Sends message 16 to the platform handler when the full-screen small view
						// is showing.
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)
								));
					}
					else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						storeGroup.addAction(
								Actions.sequence(
										Actions.parallel(
												Actions.fadeOut(0.2f),
												Actions.scaleTo(0, 0, 0.2f),
												Actions.moveTo(240, 400, 0.2f)
												),
										Actions.visible(false)
										)
								);
						black_cover.addAction(
								Actions.sequence(
										Actions.alpha(0, 0.2f),
										Actions.visible(false)
										)
								);
					}
					else if (gameIsStart&&!gameIsFinish) {
						// A back press while the pause panel is open quits. The screen switch
						// itself waits for render to see isCanSetScreen, so it does not happen
						// inside input handling.
						if (pauseGroup.isVisible()) {
							
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							
							isCanSetScreen=true;
							// The level3_33 event is logged only the first time ever, because the
							// flag is saved and flushed in the preferences.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_33", false)) {
								Map<String, String> map=new HashMap<String, String>();
								map.put("level3","level3_33");
								FlurryAgent.logEvent("level",map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_33", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
							
						}
						else {
							AudioManager.getInstance().play(assets.sound_button_short);
							
							// Players without ad-free status trigger message 5 on the platform
							// handler when pausing.
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause=true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}
			
		});
		
		ui_stage=new Stage(480, 800, false, batch);
		// Both stages receive input through the multiplexer, with ui_stage passed first.
		NewInputMultiplexer multiplexer=new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Actors are added back to front: background, mouth, water, cockroaches, hippo, face,
		// odors, teeth, tartar, decay, then the tool boards and the cue panel on top.
		background=new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		mouth=new Image(assets.pass33atlas.findRegion("mouth"));
		mouth.setPosition(83.5f, 240);
		stage.addActor(mouth);
		
		// Vertices go clockwise from the upper left of the mouth; for example, (247,260) is the
		// lowest point.
		v=new float[16];
		v[0]=122;v[1]=416;
		v[2]=173;v[3]=447;
		v[4]=243;v[5]=459;
		v[6]=311;v[7]=447;
		v[8]=372;v[9]=417;
		v[10]=368;v[11]=311;
		v[12]=247;v[13]=260;
		v[14]=135;v[15]=293;
		rangeOfActivities=new Polygon(v);
		
		water=new CollisionImage(assets.pass33atlas.findRegion("water"));
		water.setPosition(90, 249);
		// The origin is half the width across and 10 units up, so the scaling in checkCollision
		// shrinks the water toward its bottom centre.
		water.setOrigin(water.getWidth()/2, 10);
		stage.addActor(water);
		
		cockroach1=new Cockroach(assets.pass33atlas,rangeOfActivities);
		cockroach1.setPosition(180,434);
		cockroach1.setRotation(-90);
		// Each loop waits 0.5 s, crawls 20 units right over 1 s, waits 0.5 s, snaps back over 0.2
		// s and waits 1 s. That is a 3.2 s cycle with zero net movement, so the cockroach never
		// drifts away.
		cockroach1.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.delay(0.5f),
								Actions.moveBy(20, 0, 1f),
								Actions.delay(0.5f),
								Actions.moveBy(-20, 0, 0.2f),
								Actions.delay(1)
								)
						)
				);
		stage.addActor(cockroach1);
		
		cockroach2=new Cockroach(assets.pass33atlas,rangeOfActivities);
		cockroach2.setPosition(305,434);
		// Mirror image of the first cockroach: it faces the other way and crawls left, then snaps
		// back right.
		cockroach2.setRotation(90);
		cockroach2.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.delay(0.5f),
								Actions.moveBy(-20, 0, 1f),
								Actions.delay(0.5f),
								Actions.moveBy(20, 0, 0.2f),
								Actions.delay(1)
								)
						)
				);
		stage.addActor(cockroach2);
		
		hippo=new Image(assets.pass33atlas.findRegion("hippo"));
		hippo.setPosition(29, 0);
		stage.addActor(hippo);
		
		expressionAct=new ExpressionAct();
		stage.addActor(expressionAct);
		
		odor1=new Odor(assets.pass33atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// The drift loop and the scale loop run at the same time on the same actor. The moves add
		// up to zero (-10+30-20 and -20+5+15), so the odor circles around its start point.
		odor1.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.moveBy(-10, -20,2),
								Actions.moveBy(30, 5,2),
								Actions.moveBy(-20, 15,2)
								)
						)
				);
		odor1.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.8f, 0.8f,1),
								Actions.scaleTo(0.9f, 0.9f,1)
								)
						)
				);
		stage.addActor(odor1);
		
		odor2=new Odor(assets.pass33atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		// Moves 10+5-15 and 5-10+5 add up to zero, so this odor also returns to its start after
		// each 3 s loop while pulsing between scales 0.5 and 0.6.
		odor2.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.moveBy(10, 5,1),
								Actions.moveBy(5, -10,1),
								Actions.moveBy(-15, 5,1)
								)
						)
				);
		odor2.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.6f, 0.6f,1.2f),
								Actions.scaleTo(0.5f, 0.5f,1.2f)
								)
						)
				);
		stage.addActor(odor2);
		
		odor3=new Odor(assets.pass33atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		// A simple back-and-forth of 20 units over 3 s, with a 4 s scale pulse between 0.6 and
		// 0.7.
		odor3.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.moveBy(-20, 10,1.5f),
								Actions.moveBy(20, -10,1.5f)
								)
						)
				);
		odor3.addAction(
				Actions.forever(
						Actions.sequence(
								Actions.scaleTo(0.6f, 0.6f,2),
								Actions.scaleTo(0.7f, 0.7f,2)
								)
						)
				);
		stage.addActor(odor3);
		
		toothUp_0=new CollisionImage(assets.pass33atlas.findRegion("toothup",0));
		toothUp_0.setPosition(150,402);
		// Wobbles -1, +2, -1 over 0.4 s and then rests 2.8 s, a 3.2 s period with zero net
		// movement. The tartar and decay overlays use the same timing so they stay lined up with
		// their teeth.
		toothUp_0.addAction(
				Actions.sequence(
						Actions.forever(
								Actions.sequence(
										Actions.moveBy(-1, 0, 0.1f),
										Actions.moveBy(2, 0, 0.2f),
										Actions.moveBy(-1, 0, 0.1f),
										Actions.delay(2.8f)
										)
								)
						)
				);
		stage.addActor(toothUp_0);
					
		// A new TextureRegion is flipped here, so the right tooth mirrors the left one without
		// flipping the shared atlas region.
		TextureRegion textureRegion=new TextureRegion(assets.pass33atlas.findRegion("toothup",0));
		textureRegion.flip(true, false);
		toothUp_1=new CollisionImage(textureRegion);
		toothUp_1.setPosition(285,402);
		toothUp_1.addAction(
				Actions.sequence(
						Actions.forever(
								Actions.sequence(
										Actions.moveBy(1, 0, 0.1f),
										Actions.moveBy(-2, 0, 0.2f),
										Actions.moveBy(1, 0, 0.1f),
										Actions.delay(2.8f)
										)
								)
						)
				);
		stage.addActor(toothUp_1);
		
		// Placed on the same spot as toothUp_0 with an identical wobble, so the tartar stays drawn
		// over that tooth; the hammer handling later clears both actions together.
		tartarUp_0=new CollisionImage(assets.pass33atlas.findRegion("bad_tartarup",0));
		tartarUp_0.setPosition(150,402);
		tartarUp_0.addAction(
				Actions.sequence(
						Actions.forever(
								Actions.sequence(
										Actions.moveBy(-1, 0, 0.1f),
										Actions.moveBy(2, 0, 0.2f),
										Actions.moveBy(-1, 0, 0.1f),
										Actions.delay(2.8f)
										)
								)
						)
				);
		stage.addActor(tartarUp_0);
		
		tartarDown_1=new CollisionImage(assets.pass33atlas.findRegion("bad_tartardown",1));
		tartarDown_1.setPosition(265, 242);
		stage.addActor(tartarDown_1);
		
		decay1=new Decay(assets.pass33atlas.findRegion("decay2", 0), assets.pass33atlas.findRegion("decay2", 1),assets.pass33atlas.findRegion("fillings_effect"));
		// Placed 20 right of and 25 above toothUp_1, which gives (305,427), and it uses
		// toothUp_1's mirrored wobble so the decay moves with that tooth.
		decay1.setPosition(toothUp_1.getX()+20, toothUp_1.getY()+25);
		decay1.addAction(
				Actions.sequence(
						Actions.forever(
								Actions.sequence(
										Actions.moveBy(1, 0, 0.1f),
										Actions.moveBy(-2, 0, 0.2f),
										Actions.moveBy(1, 0, 0.1f),
										Actions.delay(2.8f)
										)
								)
						)
				);
		stage.addActor(decay1);
		
		decay2=new Decay(assets.pass33atlas.findRegion("decay1", 0), assets.pass33atlas.findRegion("decay1", 1),assets.pass33atlas.findRegion("fillings_effect"));
		decay2.setPosition(208, 262);
		stage.addActor(decay2);
		
		// The single flash effect on the game stage, used when brushed tartar disappears;
		// removeDisease uses pooled flashes on the UI stage instead.
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// Must run before the tools are created, because they are added to propsBoard and
		// propsBoard2.
		initPropsBoard();
		
		suction_pipePoint=new Vector2();
		suction_pipe=new Image(assets.pass33atlas.findRegion("suction_pipe"));
		// Slot 5 gives x = 2400/6 = 400 minus half the width. y = -120 leaves most of the pipe
		// below the board until it is dragged.
		suction_pipe.setPosition((480*5)/(propsNum+1)-suction_pipe.getWidth()/2, -120);
		suction_pipe.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Refusing the touch-down keeps a locked tool from receiving drag or release
				// events at all.
				if(isUsingProp==true)
				{
					return false;
				}
				// The board is raised before the tool, so the dragged tool draws above every other
				// actor on the stage.
				propsBoard.toFront();
				suction_pipe.toFront();
				touchX=x;
				touchY=y;
				
				// Grabbing any tool while the cue panel is fully open slides the panel back to
				// x=-131, where only its edge shows.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=suction_pipe.getX();
				float y0=suction_pipe.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				suction_pipe.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the pipe stops the suction loop and resets the face, even if
				// checkCollision is still in state 3, then glides the pipe back to its slot.
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state=0;
				suction_pipe.addAction(Actions.moveTo((480*5)/(propsNum+1)-suction_pipe.getWidth()/2, -120, 0.2f));
			}});
		propsBoard.addActor(suction_pipe);
		
		vacuumCleaner=new VacuumCleaner(assets.pass33atlas);
		// Slot 4 gives x = 1920/6 = 320 minus half the width.
		vacuumCleaner.setPosition((480*4)/(propsNum+1)-vacuumCleaner.getWidth()/2, -10);
		vacuumCleaner.setResetPosition((480*4)/(propsNum+1)-vacuumCleaner.getWidth()/2, -10);
		vacuumCleaner.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Every prop refuses a grab while isUsingProp is set, which gameOver does.
				if(isUsingProp==true)
				{
					return false;
				}
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				// Plays the start-up sound and, one second later, swaps it for the looping sound
				// that lasts until release.
				vacuumCleaner.addAction(
						Actions.sequence(
								Actions.run(new Runnable(){
									@Override
									public void run() {
										AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
									}}),
								Actions.delay(1),
								Actions.run(new Runnable(){
									@Override
									public void run() {
										AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
										AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
									}}))
						);
				// checkCollision only captures odors while this flag is set.
				vacuumCleaner.isTouched=true;
				vacuumCleaner.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=vacuumCleaner.getX();
				float y0=vacuumCleaner.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				vacuumCleaner.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				vacuumCleaner.isTouched=false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}});
		propsBoard.addActor(vacuumCleaner);
		
		brush=new BigBrush(assets.pass33atlas,assets);
		// Slot 2 on the second board is shifted 20 left, so the brush sits at 160 minus half its
		// width minus 20.
		brush.setPosition((480*2)/(propsNum+1)-brush.getWidth()/2-20, -10);
		brush.setResetPosition((480*2)/(propsNum+1)-brush.getWidth()/2-20, -10);
		brush.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
				
				touchX=x;
				touchY=y;
				// The brush lives on propsBoard2, so that board is the one brought to the front.
				propsBoard2.toFront();
				brush.toFront();
				brush.isTouched=true;
				brush.move();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=brush.getX();
				float y0=brush.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				brush.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				brush.reset();
			}});
		propsBoard2.addActor(brush);
		
		waterCannons=new WaterCannons(assets.pass33atlas,assets);
		// Shares slot 2 with the brush, but on the first board, so only one of them is on screen
		// at a time.
		waterCannons.setPosition((480*2)/(propsNum+1)-waterCannons.getWidth()/2, -10);
		waterCannons.setResetPosition((480*2)/(propsNum+1)-waterCannons.getWidth()/2, -10);
		waterCannons.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				waterCannons.setTouchState(true);
				waterCannons.toFront();
				waterCannons.move();
				
				// Half a second after the grab, the face switches to state 1.
				waterCannons.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								state=1;
							}})
						));
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=waterCannons.getX();
				float y0=waterCannons.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				waterCannons.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the cannon returns the face to state 0 and clears the cannon's touch
				// state, which checkCollision needs before it will jet.
				state=0;
				waterCannons.setTouchState(false);
				waterCannons.reset();
			}});
		propsBoard.addActor(waterCannons);
		
		fillings=new Fillings(assets.pass33atlas,assets);
		// Slot 3 gives x = 1440/6 = 240 minus half the width.
		fillings.setPosition((480*3)/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.setResetPosition((480*3)/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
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
				
				float x0=fillings.getX();
				float y0=fillings.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				fillings.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Clearing isTouched stops checkCollision from filling cavities with this tool.
				fillings.isTouched=false;
				fillings.reset();
			}});
		propsBoard.addActor(fillings);
		
		hammer=new Hammer(assets.pass33atlas);
		// Slot 1 gives x = 480/6 = 80 minus half the width.
		hammer.setPosition((480*1)/(propsNum+1)-hammer.getWidth()/2, 0);
		hammer.setResetPosition((480*1)/(propsNum+1)-hammer.getWidth()/2, 0);
		hammer.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				hammer.setTouchState(true);
				hammer.toFront();
				hammer.move();
				
				hammer.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								state=1;
							}
						})
						
						));
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				  
				  float x0=hammer.getX();
				  float y0=hammer.getY();
				  
				  if(x!=touchX)
					{
						x0+=x-touchX;
					}
				  if(y!=touchY)
					{
						y0+=y-touchY;
					}
				  hammer.setPosition(x0, y0);	  
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state=0;
				hammer.setTouchState(false);
				hammer.reset();
			}});
		propsBoard.addActor(hammer);
		
		cross=new Cross(assets.pass33atlas);
		// Slot 4 on the second board, moved 20 right and 20 up.
		cross.setPosition((480*4)/(propsNum+1)-cross.getWidth()/2+20, 20);
		cross.setResetPosition((480*4)/(propsNum+1)-cross.getWidth()/2+20, 20);
		cross.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
				touchX=x;
				touchY=y;
				// While held, the cross replays its sound every 1.5 s; touchUp clears all its
				// actions to stop the loop.
				cross.addAction(
						Actions.forever(
								Actions.sequence(
										Actions.run(new Runnable(){
											@Override
											public void run() {
												AudioManager.getInstance().play(assets.sound_cross);
											}}),
										Actions.delay(1.5f)
										)
								)
						);
				propsBoard2.toFront();
				cross.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=cross.getX();
				float y0=cross.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				cross.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// clearActions must come before reset, or the forever sound loop would keep
				// playing after release.
				cross.clearActions();
				cross.reset();
			}});
		propsBoard2.addActor(cross);
		
		garlic=new Garlic(assets.pass33atlas,assets);
		// Slot 3 on the second board, matching the fillings' slot on the first board.
		garlic.setPosition((480*3)/(propsNum+1)-garlic.getWidth()/2, 0);
		garlic.setResetPosition((480*3)/(propsNum+1)-garlic.getWidth()/2, 0);
		garlic.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp==true)
				{
					return false;
				}
				touchX=x;
				touchY=y;
				propsBoard2.toFront();
				garlic.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
				}
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float x0=garlic.getX();
				float y0=garlic.getY();
				
				if(x!=touchX)
				{
					x0+=x-touchX;
				}
				if(y!=touchY)
				{
					y0+=y-touchY;
				}	
				
				garlic.setPosition(x0, y0);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				garlic.reset();
			}});
		propsBoard2.addActor(garlic);
		
		cueGroup=new Group();
		// A tap toggles the panel only when no move is already running. x <= -50 counts as hidden,
		// so the panel opens to 0; anything else closes it to -131.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}
					else {
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}		
		});
		
		// A fling right opens a hidden panel and a fling left closes an open one; the panel's own
		// position decides which fling counts.
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0)
					{
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
					}
					else if(cueGroup.getX()>-50&&velocityX<0)
					{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}		
		});		
		stage.addActor(cueGroup);
		
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		
		// Starts fully off the left edge, at minus the board width, until GameStart slides it to
		// 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox=new Image[6];
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart, counting down from 55 below the top; for
			// example, i=3 sits at x=103, y=height-100.
			cue_checkbox[i].setPosition(i%2*58+45,cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick=new Image[6];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58+45,cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark=new Image[6];
		cue_image=new Image[6];
		// The index order matches the ticks in cueBoardUpdate: 0 water gone, 1 all odors gone, 2
		// all tartar gone, 3 both decays faded, 4 both decays hidden, 5 both cockroaches gone.
		cue_image[0]=new Image(assets.pass33atlas.findRegion("cue_suction_pipe"));
		cue_image[1]=new Image(assets.pass33atlas.findRegion("cue_vacuumcleaner"));
		cue_image[2]=new Image(assets.pass33atlas.findRegion("cue_bigbrush"));
		cue_image[3]=new Image(assets.pass33atlas.findRegion("cue_watercannons"));
		cue_image[4]=new Image(assets.pass33atlas.findRegion("cue_fillings"));
		cue_image[5]=new Image(assets.pass33atlas.findRegion("cue_hammer"));
		for(int i=0;i<cue_image.length;i++){
			// Each question mark shares its slot with the tool image that replaces it once that
			// tick is earned.
			cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);	
		// Starts at x=-90, off screen; GameStart slides it in to x=10.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Once the level is finished, pausing is refused, so the result sequence cannot be
				// interrupted.
				if (!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause=true;
				}
			}});
		ui_stage.addActor(pauseButton);
		
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click listener makes the half-transparent cover take every touch while it is
		// visible, so nothing under the pause panel reacts.
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup=new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// With 20-unit borders and a 160-unit middle, the panel is 200 units tall.
		NinePatch ninePatch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		pauseBoard=new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred across the top edge, with half of the title above the panel.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		
		quitButton.setPosition(40, 40);
		// Unlike the back key, the quit button switches screens at once from the click handler,
		// and it logs the same one-time level3_33 event.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass33atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass33atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_33", false)) {
					Map<String, String> map=new HashMap<String, String>();
					map.put("level3","level3_33");
					FlurryAgent.logEvent("level",map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_33", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Message 6 goes to the platform handler on every continue, whatever the ad-free
				// status.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;
			}});
		pauseGroup.addActor(continueButton);
		
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		// Alpha starts at 0 so that the fadeIn in gameOver starts from fully clear.
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Parked below the screen and untouchable until the end of the result sequence in
		// gameOver.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass33atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass33atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				
			}});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine=new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine=new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		// Runs after every actor exists, then GameStart starts play at once, with no countdown.
		super.show();
		
		GameStart();
		
		// level1_33 is logged only on the first play ever, while relevel1_33 is logged on every
		// show.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_33", false)) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("level1","level1_33");
			FlurryAgent.logEvent("level",map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_33", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("relevel1", "relevel1_33");
		FlurryAgent.logEvent("relevel",map);
	}
	
	@Override
	public void hide() {
		// Removing all game actors is enough, because show rebuilds the whole scene on the next
		// visit.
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
		
		// The stage only exists after show has run at least once, so the null check covers
		// disposal before that.
		if (stage!=null) {
			stage.dispose();
		}
	}
	
	/**
	 * Slides the pause button, cue panel and first tool board into view over 0.5 s and starts the
	 * menu music once the pause button has arrived.
	 */
	void GameStart()
	{
		gameIsStart=true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(),0.5f,Interpolation.pow2Out));
		// Actions.after waits for the pause button's slide to finish, so the music starts after
		// the entrance.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f,Interpolation.pow2Out));
		
		fadeInClear();
	}
	
	/**
	 * Builds the two tool boards side by side. A fling on either board, or a tap on a flip button,
	 * moves both boards by 500 and then settles them with -30/+10 steps, for a net 480, which
	 * swaps which board is on screen.
	 */
	void initPropsBoard()
	{
		propsBoard=new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling=false;
			
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				
				// A fast left fling (at least 500 horizontal, at most 250 vertical) is accepted
				// only when no tool is in use, no board move is running and the first board is
				// showing (x >= -200).
				if (Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250&&!isUsingProp&&propsBoard.getActions().size==0&&velocityX<0&&propsBoard.getX()>=-200) {
					isFling=true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The board only moves on touch-up, and only when the touch ended in the board
				// strip below y=154, which keeps the flip buttons' area out. isFling is cleared
				// either way so a stale fling cannot fire later.
				if (isFling&&y<=154) {
					right_board.setVisible(false);
					// -500 + 30 - 10 takes propsBoard from 0 to -480; propsBoard2 follows from 480
					// to 0. The left button is shown only after the move ends, so it cannot be
					// tapped mid-slide.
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
				// The mirror test also reads propsBoard's actions and position, because
				// propsBoard's x alone tells which board is showing.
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
		// Moved 20 left, presumably so the board's art fills the screen edge; board2 keeps its x
		// at 0.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		// left_board sits on the second board and moves both boards back right; it starts hidden
		// because the first board is showing.
		left_board=new NewButton(left_boardStyle);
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
		// A flipped copy of the same arrow region, placed on the first board's right edge.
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
	
	/**
	 * Runs every frame during play. It tests each tool against its targets and starts the fade,
	 * hide or strike effects whose results cueBoardUpdate and gameOver read later. Tool effects
	 * only apply while their isTouched flags or touch states are set.
	 */
	public void checkCollision() {
		
		// The tip is taken at the pipe's left edge, 10 units below its top.
		suction_pipePoint.set(suction_pipe.getX(), suction_pipe.getY()+suction_pipe.getHeight()-10);
		
		// Gdx.input.isTouched is true for any finger anywhere, so suction continues as long as the
		// screen is held and the tip stays inside the visible water.
		if(Gdx.input.isTouched()&&water.getRectangle().contains(suction_pipePoint)&&water.isVisible())
		{
			// The loop sound starts only on entering state 3, so it is not restarted every frame.
			if (state!=3) {
				AudioManager.getInstance().loop(assets.sound_suction_pipe_working);
			}
			
			state=3;
			
			if (!isUseSuctionPipe) {
				isUseSuctionPipe=true;
				fear_value+=1f;
			}
			
			// The water sinks 10 units per second (20*dt/2), but only until it would pass y=229,
			// 20 units below its start.
			if(water.getY()-20*Gdx.graphics.getDeltaTime()/2>=229)
			{
				water.setY(water.getY()-20*Gdx.graphics.getDeltaTime()/2);
			}
			// The scale drops by a*dt/4 each frame and a becomes 0.5 + (1 - scale), so shrinking
			// speeds up. At scale 1 it loses 0.125 per second; at scale 0.5 it loses 0.25 per
			// second.
			water.setScale(water.getScaleX()-a*Gdx.graphics.getDeltaTime()/4);
			a=0.5f+(1-water.getScaleX());
			// The water is hidden once the next, slightly smaller step (a*dt/5) would reach zero,
			// so the scale never goes negative.
			if(water.getScaleX()-a*Gdx.graphics.getDeltaTime()/5<=0)
			{
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				water.setVisible(false);
			}
		}
		else {
			// Leaving the water or lifting the finger ends state 3 and its sound once.
			if (state==3) {
				AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
				state=0;
			}
		}
		
		// The else-if chain lets at most one odor start being captured per frame, checking in
		// order odor1, odor2, odor3.
		if(vacuumCleaner.isTouched&&odor1.isVisible()&&odor1.getRectangle().overlaps(vacuumCleaner.getRectangle()))
		{
			if(!isSunking&&odor1.isVisible())
			{
				isSunking=true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				// The drift and pulse loops must be cleared first, because Actions.after below
				// waits for every action already on the odor, and a forever action would never let
				// it finish.
				odor1.clearActions();
				// Pulls the odor's centre to 25 units right of the vacuum's left edge and 20 below
				// its top over 0.3 s, while scaling it to zero.
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor1.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor1.getHeight()/2, 0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable(){
					@Override
					public void run() {
						odor1.setVisible(false);
						isSunking=false;
					}})));
				
			}
		}
		else if(vacuumCleaner.isTouched&&odor2.isVisible()&&odor2.getRectangle().overlaps(vacuumCleaner.getRectangle()))
		{
			if(!isSunking&&odor2.isVisible())
			{
				isSunking=true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor2.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor2.getHeight()/2, 0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable(){
					@Override
					public void run() {
						odor2.setVisible(false);
						isSunking=false;
					}})));
				
			}
		}
		else if(vacuumCleaner.isTouched&&odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())&&!isSunking&&odor3.isVisible())
		{
				isSunking=true;
				odor3.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor3.clearActions();
				odor3.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor3.getWidth()/2, vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor3.getHeight()/2, 0.3f));
				odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor3.addAction(Actions.after(Actions.run(new Runnable(){
					@Override
					public void run() {
						odor3.setVisible(false);
						isSunking=false;
					}})));
		}
		
		// The empty-action check stops the fade from starting again on later frames while it is
		// running; tartarDown_1 has no other actions.
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarDown_1.getRectangle())&&tartarDown_1.isVisible()&&tartarDown_1.getActions().size==0)
		{
			brush.work();
			tartarDown_1.addAction(
					Actions.sequence(
							Actions.fadeOut(0.5f),
							Actions.visible(false),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									flashEfMg.showFlash(tartarDown_1.getX()+tartarDown_1.getWidth()/2, tartarDown_1.getY()+tartarDown_1.getHeight()/2);
								}})
							));
		}
		// tartarUp_0 always carries its forever wobble, so its action count is never zero. Full
		// alpha is the test instead, and it is lost on the first frame of the fade.
		if(brush.isTouched&&brush.getRectangle().overlaps(tartarUp_0.getRectangle())&&tartarUp_0.isVisible()&&tartarUp_0.getColor().a==1)
		{
			brush.work();
			tartarUp_0.addAction(
					Actions.sequence(
							Actions.fadeOut(0.5f),
							Actions.visible(false),
							Actions.run(new Runnable(){
								@Override
								public void run() {
									flashEfMg.showFlash(tartarUp_0.getX()+tartarUp_0.getWidth()/2, tartarUp_0.getY()+tartarUp_0.getHeight()/2);
								}})
						));
		}
		
		// A jet needs the cannon's point inside the decay, a ready cannon and a decay layer that
		// is neither fading nor already clear. decay1 wins when both decays qualify.
		if(waterCannons.isTouched()&&decay1.getRectangle().contains(waterCannons.getPoint())&&waterCannons.canJet()&&decay1.decay.getActions().size==0&&decay1.decay.getColor().a!=0)
		{
			waterCannons.jet();
			state=2;
			if (!isUseDianZuan) {
				fear_value+=1;
				isUseDianZuan=true;
			}
			// After a 0.1 s delay the decay layer fades over 0.1 s, and then the face returns to
			// state 0.
			decay1.decay.addAction(
					Actions.sequence(
							Actions.delay(0.1f),
							Actions.fadeOut(0.1f),
							Actions.run(new Runnable()
							{
								@Override
								public void run() {
									state=0;
								}
							})
							));
		}
		else if(waterCannons.isTouched()&&decay2.getRectangle().contains(waterCannons.getPoint())&&waterCannons.canJet()&&decay2.decay.getActions().size==0&&decay2.decay.getColor().a!=0)
		{
			waterCannons.jet();
			state=2;
			if (!isUseDianZuan) {
				fear_value+=1;
				isUseDianZuan=true;
			}
			decay2.decay.addAction(
					Actions.sequence(
							Actions.delay(0.1f),
							Actions.fadeOut(0.1f),
							Actions.run(new Runnable()
							{
								@Override
								public void run() {
									state=0;
								}
							})
							));
		}
		
	   // A cavity can only be filled after its decay layer has faded to zero and while the cavity
	   // layer still shows. beFill is called on every overlapping frame until that holds no
	   // longer.
	   if(fillings.isTouched&&decay1.decay.getColor().a<=0&&decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0)
		{
			fillings.squeeze();
			decay1.beFill();
		}
		else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0)
		{
			fillings.squeeze();
			decay2.beFill();
		}
	   
	   // The hammer's fear bonus is paid on the first frame it is held after either cockroach has
	   // disappeared; the shared isUseHammer flag limits this to once for both checks.
	   if(!cockroach1.isVisible()&&!isUseHammer&&hammer.isTouched())
	   {
		   state=0;
		   isUseHammer=true;
		   fear_value+=1;
	   }
	   if(!cockroach2.isVisible()&&!isUseHammer&&hammer.isTouched())
	   {
		   state=0;
		   isUseHammer=true;
		   fear_value+=1;
	   }
	   // A strike counts only when the cockroach's point lies under the hammer but outside both
	   // teeth and the cockroach can still be hit. The face shows state 2 for 0.3 s, then returns
	   // to 1.
	   if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_0.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_1.getRectangle().contains(cockroach1.getCockroachPoint())&&cockroach1.canBeHit)
		{
			hammer.hit();
			state=2;
			hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable()
					{
						@Override
						public void run() {
							state=1;
						}
					})
					
					));
			cockroach1.beHit(assets);
		}
		
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_0.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_1.getRectangle().contains(cockroach2.getCockroachPoint())&&cockroach2.canBeHit)
		{
			hammer.hit();
			state=2;
			hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable()
					{
						@Override
						public void run() {
							state=1;
						}
					})
					
					));
			cockroach2.beHit(assets);
		}
		
		// The first time the hammer covers cockroach1's point, the wobble on toothUp_0, its tartar
		// and the cockroach stops, which leaves the tartar lined up with the still tooth.
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach1.getCockroachPoint())&&!toothUp_0IsHit)
		{
			toothUp_0IsHit=true;
			toothUp_0.clearActions();
			tartarUp_0.clearActions();
			cockroach1.clearActions();
			hammer.hit();
			state=2;
			hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable()
					{
						@Override
						public void run() {
							state=1;
						}
					})
					
					));
			cockroach1.beHit(assets);
		}
		
		// The same for cockroach2, which freezes toothUp_1 together with decay1, the overlay that
		// follows it.
		if(hammer.isTouched()&&hammer.getRectangle().contains(cockroach2.getCockroachPoint())&&!toothUp_1IsHit)
		{
			toothUp_1IsHit=true;
			toothUp_1.clearActions();
			decay1.clearActions();
			cockroach2.clearActions();
			hammer.hit();
			state=2;
			hammer.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable()
					{
						@Override
						public void run() {
							state=1;
						}
					})
					
					));
			cockroach2.beHit(assets);
		}
		
	}
	
	/**
	 * Keeps the suction pipe's y at or below 0 in board coordinates, so a drag upward stops there.
	 */
	public void update()
	{
		if(suction_pipe.getY()>=0)
		{
			suction_pipe.setY(0);
		}
	}

	/**
	 * case 0 switches faces once fear_value reaches 2, which happens after the first tool bonus.
	 * States outside 0 to 3 leave the current face unchanged.
	 */
	public void chooseExpression()
	{
		switch(state)
		{
		case 0:
			if(fear_value<2)
			{
				expressionAct.setExpression(expressionManager.pass9state0_0, 114, 467);
				break;
			}
			else {
				expressionAct.setExpression(expressionManager.pass9state0_1, 114, 467);
				break;
			}
		case 1:
			expressionAct.setExpression(expressionManager.pass9state1, 114, 467);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass9state2, 114, 467);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass9state3, 114, 467);
			break;
		}
		
	}
	
	/**
	 * Auto-hides the cue panel and awards each of the six ticks once, when its targets are gone,
	 * with a wobble and the "great" popup. After all six ticks, the clear button group is
	 * disabled.
	 */
	void cueBoardUpdate(float delta){
		
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			// The hide only starts when no panel move is running, and the timer is reset so the
			// next opening counts from zero.
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		
		// Each award is guarded by its own tick's visibility, so it fires once, on the first frame
		// its condition holds.
		if(!water.isVisible()&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// Rotations of +5, -10 and +5 over 0.4 s give a wobble that ends at the starting
			// angle.
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		if(!tartarUp_0.isVisible()&&!tartarDown_1.isVisible()&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		// Tick 3 tests the decay layers' alpha, not their visibility. It is earned by water-cannon
		// jets, or by removeDisease, which zeroes the alpha.
		if(decay1.decay.getColor().a<=0&&decay2.decay.getColor().a<=0&&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		if(!decay1.isVisible()&&!decay2.isVisible()&&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		if(!cockroach1.isVisible()&&!cockroach2.isVisible()&&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
			great.showGreat();
		}
		
		// The touchable check limits clearDisable to one call.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()&&clearGroup.getTouchable()!=Touchable.disabled){
			clearDisable();
		}
		
	}
	
	/**
	 * Removes only the first kind of target that is still present, in the order water, odors,
	 * tartar, decay, cockroaches, so each call clears one group. Each target is hidden 0.2 s
	 * later, in its flash's callback.
	 */
	@Override
	public void removeDisease() {
		if (water.isVisible()) {
			RemoveFlash(200, 305, new Runnable() {
				@Override
				public void run() {
					water.setVisible(false);
				}
			});
			// The second flash is only for show; hiding the water is done by the first flash's
			// callback.
			RemoveFlash(280, 305, new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		else if (odor1.isVisible()||odor2.isVisible()||odor3.isVisible()) {
			if (odor1.isVisible()) {
				RemoveFlash(odor1.getX()+odor1.getWidth()/2, odor1.getY()+odor1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						odor1.setVisible(false);
					}
				});
			}
			if (odor2.isVisible()) {
				RemoveFlash(odor2.getX()+odor2.getWidth()/2, odor2.getY()+odor2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						odor2.setVisible(false);
					}
				});
			}
			if (odor3.isVisible()) {
				RemoveFlash(odor3.getX()+odor3.getWidth()/2, odor3.getY()+odor3.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						odor3.setVisible(false);
					}
				});
			}
		}
		else if (tartarUp_0.isVisible()||tartarDown_1.isVisible()) {
			if (tartarUp_0.isVisible()) {
				RemoveFlash(175, 432, new Runnable() {
					@Override
					public void run() {
						tartarUp_0.setVisible(false);
					}
				});
			}
			if (tartarDown_1.isVisible()) {
				RemoveFlash(290, 271, new Runnable() {
					@Override
					public void run() {
						tartarDown_1.setVisible(false);
					}
				});
			}
		}
		else if (decay1.isVisible()||decay2.isVisible()) {
			if (decay1.isVisible()) {
				RemoveFlash(decay1.getX()+decay1.getWidth()/2, decay1.getY()+decay1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						// The decay layer's alpha is zeroed as well as the actor being hidden, so
						// cueBoardUpdate awards both decay ticks.
						decay1.decay.getColor().a=0;
						decay1.setVisible(false);
					}
				});
			}
			if (decay2.isVisible()) {
				RemoveFlash(decay2.getX()+decay2.getWidth()/2, decay2.getY()+decay2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a=0;
						decay2.setVisible(false);
					}
				});
			}
		}
		else if (cockroach1.isVisible()||cockroach2.isVisible()) {
			if (cockroach1.isVisible()) {
				RemoveFlash(cockroach1.getX()+cockroach1.getWidth()/2, cockroach1.getY()+cockroach1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						// Marking the tooth as hit and clearing its wobble has the same effect as
						// a hammer strike on that side.
						toothUp_0IsHit=true;
						toothUp_0.clearActions();
						cockroach1.setVisible(false);
					}
				});
			}
			if (cockroach2.isVisible()) {
				RemoveFlash(cockroach2.getX()+cockroach2.getWidth()/2, cockroach2.getY()+cockroach2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						toothUp_1IsHit=true;
						toothUp_1.clearActions();
						cockroach2.setVisible(false);
					}
				});
			}
		}
		// Runs on every call, whichever branch ran, including when nothing was left to remove.
		flurryFirstUse(45);
	}
	
	void RemoveFlash(Vector2 point,Runnable runnable)
	{
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})
				));
	}
	
	/**
	 * Takes a flash from the pool and shows it on the UI stage at (x, y). After 0.2 s it runs the
	 * caller's callback, then frees the flash back to the pool.
	 */
	void RemoveFlash(float x,float y,Runnable runnable)
	{
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})
				));
	}
	
	/**
	 * Fires once, on the first frame all ten targets are hidden; gameIsFinish is set at once, so
	 * later frames skip it.
	 */
	void gameOver()
	{
		if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!tartarUp_0.isVisible()&&!tartarDown_1.isVisible()&&!water.isVisible()&&!cockroach1.isVisible()&&!cockroach2.isVisible()&&!decay1.isVisible()&&!decay2.isVisible()&&!gameIsFinish)
		{
			gameIsFinish=true;
			// After 1 s, the boards, pause button and cue panel slide away over 0.5 s. When the
			// first board has gone, the photo and white flash run: 0.3 s fade-in, then the frame
			// and freeze, 0.5 s fade-out, 0.5 s wait, then the done button rises.
			stage.addAction(Actions.sequence(
					Actions.delay(1),
					Actions.run(new Runnable(){
						@Override
						public void run() {
							propsBoard.addAction(
									Actions.sequence(
										Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												AudioManager.getInstance().stopMusic();
												AudioManager.getInstance().play(assets.sound_pass_settlement);
												
												photoSpine.takePhoto();
												
												flashCover.addAction(
														Actions.sequence(
																Actions.visible(true),
																Actions.fadeIn(0.3f, Interpolation.pow3In),
																Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		frame.setVisible(true);
																		// Pausing here stops the game stage from acting,
																		// while the white cover, spine effects and done
																		// button on the UI stage keep animating.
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
																		// 64 density-scaled pixels are converted into the
																		// 800-unit virtual height, plus 20. For example,
																		// density 2 and a 1600-pixel screen give 20 +
																		// 64*2*0.5 = 84.
																		done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3f,Interpolation.pow2Out));
																		
																		done.addAction(Actions.after(Actions.run(new Runnable() {
																			@Override
																			public void run() {
																				// The done button is enabled only after it reaches
																				// its spot, so it cannot be tapped while it moves.
																				done.setTouchable(Touchable.enabled);
																				
																				if (!Data.getInstance().isAdFree()) {
																					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																					if (Data.getInstance().getInterrupt()>=2) {
																						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																					}
																				}
																			}
																		})));
																	}
																}))
														);
											}
										}))
										);
							propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
							pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(),0.5f, Interpolation.pow2In));
							cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
							
							fadeOutClear();
						}})));
			
			// Level completion is saved at once, before the result animation has played.
			Data.getInstance().getPrefs().putBoolean("pass45", true);
			Data.getInstance().getPrefs().flush();
			
			// Ends the touch focus of any tool still being dragged when the level finishes.
			stage.cancelTouchFocus();
			
			// Setting isUsingProp also blocks board flings and the flip buttons, which check this
			// flag too.
			isUsingProp=true;
			
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_33", false)) {
				Map<String, String> map=new HashMap<String, String>();
				map.put("level2","level2_33");
				FlurryAgent.logEvent("level",map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_33", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			// relevel2_33 is logged on every finish, unlike the one-time level2_33 event above.
			Map<String, String> map=new HashMap<String, String>();
			map.put("relevel2", "relevel2_33");
			FlurryAgent.logEvent("relevel",map);
		}
	}

}
