/*
 * Runs one tooth-treatment level on two libGDX scene2d stages: show() loads the level atlases and
 * builds the game stage (background, dog, two sliding tool boards, task checklist) and the UI
 * stage (pause menu, photo finish, done button). Once the dog's canShowDisease flag is set,
 * render() spawns odors, tartar, two fangs and three decays, then calls checkCollision(),
 * gameOver() and cueBoardUpdate() on each unpaused frame. The tool listeners share the grab point
 * in touchX/touchY and the isUsingProp lock, and pushing a tool up to the closed mouth makes the
 * dog bite and sends the tool back. Checklist ticks follow the lesions as they vanish,
 * removeDisease() clears the remaining lesions one stage per call with pooled flashes, and
 * gameOver() saves the pass and plays the photo sequence once every lesion is gone. Leaving
 * unloads both atlases and switches screens.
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
import com.ixvelor.thedentist.Dog;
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Pan;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level15Screen extends BaseScreen{
	/**
	 * Integer divisor for the tool slots: a slot's x is a numerator divided by propsNum+1, so with
	 * 5 the pan sits at 2400/6 = 400, garlic at 320, brush at 240, pliers and tweezers at 160 and
	 * the vacuum at 80, each then shifted by half the tool's width.
	 */
	int propsNum = 5;
	
	GameStage stage;
	
	/**
	 * Set only by GameStart(); until then render() skips all game logic.
	 */
	boolean gameIsStart;
	/**
	 * While true, render() skips the game logic and stage.act(), so the game stage freezes but is
	 * still drawn and the UI stage keeps animating.
	 */
	boolean gameIsPause;
	/**
	 * Set once by gameOver(); after that the pause button and the back key no longer pause.
	 */
	boolean gameIsFinish;
	
	Image background;
	
	Group propsBoard,propsBoard2;
	Image board, board2;
	NewButton left_board, right_board;
	
	Dog dog;
	/**
	 * Becomes true together with showDisease(); it gates checkCollision(), gameOver(), the brush
	 * cleaning and the bite checks in every drag listener.
	 */
	boolean openMouth = false;
	/**
	 * Makes the disease setup run at most once, even though dog.canShowDisease stays true on later
	 * frames.
	 */
	boolean isShowDisease = false;
	
	Tweezers tweezers;
	InputListener tweezersListener;
	/**
	 * Half-transparent ghost of the pliers that marks where they will grip while a fang is
	 * hovered; it is never dragged itself.
	 */
	Pliers _pliers;
	Pliers pliers;
	Brush brush;
	Pan pan;
	Garlic garlic;
	VacuumCleaner vacuumCleaner;
	DianZuan dianZuan;
	Fillings fillings;
	
	/**
	 * Actor-local point where the current tool was grabbed; every tool listener writes it on
	 * touchDown and drags relative to it.
	 */
	float touchX;
	float touchY;
	
	Image _halfopenMouthExpression;
	
	Odor odor1;
	Odor odor2;
	Odor odor3;
	
	/**
	 * Per-tartar sign memory for the brush: the last deltaY seen while over that tartar, so that
	 * only a reversed stroke counts.
	 */
	float brushpanDirection1 = 0;
	float brushpanDirection2 = 0;
	float brushpanDirection3 = 0;
	float brushpanDirection4 = 0;
	float brushpanDirection5 = 0;
	/**
	 * Per-tartar scrub distance; alpha is derived as 1 - distance/(3*height), and the tartar
	 * vanishes once that falls to 0.2 or below.
	 */
	float brushpanDistance1 = 0;
	float brushpanDistance2 = 0;
	float brushpanDistance3 = 0;
	float brushpanDistance4 = 0;
	float brushpanDistance5 = 0;
	
	CollisionImage tartarDown_2;
	CollisionImage tartarDown_5;
	CollisionImage tartarDown_6;
	CollisionImage tartarUp_2;
	CollisionImage tartarUp_5;
	
	Decay decay1;
	Decay decay2;
	Decay decay3;
	
	/**
	 * Filled by showDisease(): row 0 uses the upright tooth art and row 1 the vertically flipped
	 * art, with eight slots per row.
	 */
	Image[][] teeth;
	CollisionImage fangUp_1;
	/**
	 * Set when the replacement tooth has been flung into place, or directly by removeDisease();
	 * gameOver() and checklist slot 2 need both fang flags.
	 */
	boolean fangUp_1IsHealed;
	CollisionImage fangUp_6;
	boolean fangUp_6IsHealed;
	boolean isClamp = true;
	/**
	 * True from the moment the pliers lock onto a fang until the sixth tap pulls it out;
	 * checkCollision() counts taps only while it is set.
	 */
	boolean isPull = false;
	/**
	 * Taps counted while gripping; taps one to five jiggle the pliers and the sixth finishes the
	 * pull, after which the count goes back to 0.
	 */
	int touchTimes = 0;
	/**
	 * Lets only one odor be sucked into the vacuum at a time; it is cleared in the run action that
	 * hides that odor.
	 */
	boolean isSunking = false;
	InputListener plierListener;
	boolean isUsePilers = false;
	/**
	 * Set when the pliers grip a fang and cleared by the first upward fling that seats the new
	 * tooth, so each pull installs exactly one tooth.
	 */
	boolean isCanInstallNewTeeth = false;
	
	/**
	 * Source of the flash actors used by RemoveFlash(); it is rebuilt in init() on every show().
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Single flash actor on the game stage, used for the flashes that mark tartar scrubbed off by
	 * hand.
	 */
	FlashEffectManager flashEfMg;
	
	/**
	 * Slide-out task checklist: open at x 0, closed at x -131, with six slots in the order pan,
	 * brush, pliers, vacuum, drill, fillings.
	 */
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;
	
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton continueButton;
	NewButton quitButton;
	ShowGreat great;
	
	Image frame;
	Image flashCover;
	NewButton done;
	
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	public Level15Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}	
	
	@Override
	public void render(float delta) {	
		// Clears to opaque black before either stage is drawn.
		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
		
		// The game stage's actions only advance while unpaused; the UI stage below is acted
		// regardless, so the pause menu and the finishing photo sequence keep moving.
		if(!gameIsPause){
			if(gameIsStart){
				if(openMouth){
					// Collision checks run before gameOver() so a lesion removed this frame can
					// finish the level in the same frame.
					checkCollision();
					
					gameOver();
				}
				// One-time switch into the treatment phase, triggered by the dog's flag and
				// guarded by isShowDisease.
				if(!isShowDisease && dog.canShowDisease){
					isShowDisease = true;
					
					openMouth = true;
					
					showDisease();
					
					// The half-open face is put on top and fades out over 0.8 s before being
					// hidden, covering the change of the dog's expression.
					_halfopenMouthExpression.setVisible(true);
					_halfopenMouthExpression.toFront();
					_halfopenMouthExpression.addAction(
							Actions.sequence(
									Actions.alpha(0, 0.8f, Interpolation.pow4In),
									Actions.run(new Runnable() {	
										@Override
										public void run() {
											_halfopenMouthExpression.setVisible(false);
										}
									})
									)
									);
					
					// showDisease() adds its lesion actors after the tool board, so the board has
					// to be brought forward again to keep the tools drawn above the mouth.
					propsBoard.toFront();
				}
				
				// Runs only after the start, so the checklist's auto-close timer and ticks stop
				// while paused.
				cueBoardUpdate(delta);
			}		
			
			stage.act();	
		}		
		stage.draw();	

		ui_stage.act();
		ui_stage.draw();			
		
		// Set by the back key on the pause menu; the unload and screen switch wait until both
		// stages have been drawn this frame.
		if(isCanSetScreen){	
			// Low-detail devices go back through the loading screen (state 50) and the others go
			// straight to level select; either way both level atlases are unloaded first.
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass15atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass15atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");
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
		// Each atlas is queued only if not already loaded, and the empty while loop spins
		// manager.update() until the queue is done, so show() blocks until the textures are ready
		// and can be stored in assets.
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass15atlas_low.atlas")){
				assets.manager.load("data/pass15atlas_low.atlas", TextureAtlas.class);
				
				while (!assets.manager.update()) {
				}
				assets.pass15atlas = assets.manager.get("data/pass15atlas_low.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas_low.atlas")){
				assets.manager.load("data/bg2atlas_low.atlas", TextureAtlas.class);
				
				while (!assets.manager.update()) {
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas_low.atlas", TextureAtlas.class);
			}
		}else{
			if(!assets.manager.isLoaded("data/pass15atlas.atlas")){
				assets.manager.load("data/pass15atlas.atlas", TextureAtlas.class);
				
				while (!assets.manager.update()) {
				}
				assets.pass15atlas = assets.manager.get("data/pass15atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas.atlas")){
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				
				while (!assets.manager.update()) {
				}
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas", TextureAtlas.class);
			}
		}

		// Resets every flag and the flash pool before any actor or listener is built, because a
		// replayed level reuses this screen object.
		init();		
		
		stage = new GameStage(480, 800, false, batch);	
		// Back key priority: the platform's small full-screen view (message 16), then the prompt,
		// then the store, then in-game pause handling; only the first matching case runs.
		stage.addListener(new InputListener(){
			public boolean keyDown (InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)),Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					}else if(gameIsStart && !gameIsFinish){
						// A second back press while the pause menu is open quits; the first one
						// only opens it.
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							
							isCanSetScreen = true;		
							
							// The analytics event is logged once per install: the pref flag is
							// written and flushed right after the first send.
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_15", false)){
								Map<String, String> params = new HashMap<String, String>();
								params.put("level3", "level3_15");
								FlurryAgent.logEvent("level", params);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_15", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}else{
							AudioManager.getInstance().play(assets.sound_button_short);
							
							// Message 5 goes to the platform handler only for players who are not
							// ad-free.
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
		
		ui_stage = new Stage(480, 800, false, batch);
		
		// Both stages feed one multiplexer, so the UI overlays and the game actors all receive
		// touches and keys.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);	
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.bg2atlas.findRegion("background"));
		stage.addActor(background);	

		dog = new Dog(assets.pass15atlas, assets);
		stage.addActor(dog);
		
		// Kept hidden at (4, 0) until the disease appears; render() then fades it out.
		_halfopenMouthExpression = new Image(assets.pass15atlas.findRegion("_dog_halfopen"));
		_halfopenMouthExpression.setPosition(4, 0);
		_halfopenMouthExpression.setVisible(false);
		stage.addActor(_halfopenMouthExpression);
		
		// Must run before any tool is created, because every tool is added to one of the two
		// boards it builds.
		initPropsBoard();
		
		pan = new Pan(assets.pass15atlas);
		// Slot example: 2400/(5+1) = 400 minus half the pan's width, on propsBoard, which itself
		// starts 250 px below the screen until GameStart() slides it up.
		pan.setPosition(2400/(propsNum+1)- pan.getWidth()/2,0);
		pan.setResetPosition(2400/(propsNum+1)- pan.getWidth()/2,0);
		pan.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// isUsingProp set means another action (a pliers pull or the finish) owns input,
				// so returning false lets the touch fall through.
				if(!isUsingProp){
					touchX = x;
					touchY = y;	
					pan.isMoving();
					propsBoard.toFront();
					pan.toFront();
					
					// Holding the pan for 0.5 s angers the dog; touchUp clears this pending action
					// if the pan is released sooner.
					pan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {				
						@Override
						public void run() {
							dog.angry();
						}
					})));
					
					// An open checklist (x >= 0) slides shut to x -131 whenever a tool is picked
					// up, so it does not cover the mouth.
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}	
			}
			
			// x and y are actor-local and the actor follows the finger, so adding (x - touchX, y -
			// touchY) keeps the grab point under the finger throughout the drag.
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				float posX = pan.getX() ;
				float posY = pan.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				pan.setPosition(posX, posY);
				
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Drops the pending anger action before calming the dog and sending the pan back.
				pan.clearActions();
				dog.calm();
				
				pan.reset();
			}
		});
		pan.addListener(new ActorGestureListener(){		
			// Only between heights 80 and 350 and only while the mouth is still closed does a fast
			// leftward swipe (deltaX below -50 in one pan event) call dog.beaten().
			public void pan(InputEvent event, float x, float y,	float deltaX, float deltaY) {			
				if(pan.getY()>=80&&pan.getY()<=350){
					if(deltaX<-50&&!openMouth){
						dog.beaten();
					}
				}		
			}		
		});	
		propsBoard.addActor(pan);	
		
		brush = new Brush(assets.pass15atlas, assets);
		// Slot example: 1440/6 = 240 minus half the brush width, placed 10 px below propsBoard2's
		// bottom edge.
		brush.setPosition(1440/(propsNum+1)- brush.getWidth()/2,-10);
		brush.setResetPosition(1440/(propsNum+1)- brush.getWidth()/2,-10);
		brush.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){				
					touchX = x;
					touchY = y;	
					
					propsBoard2.toFront();
					brush.toFront();
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
				
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				// Bite rule, shared by the other tools: mouth closed, no return action already
				// running, and the top edge at or above y 350. Removing the touch focus from the
				// first listener ends the drag, so this listener gets no more drag or up events
				// for that touch.
				if(!openMouth && brush.getActions().size == 0 && brush.getY()+brush.getHeight()>=350){
					dog.bite();				
					stage.removeTouchFocus(brush.getListeners().get(0), brush, brush, 0, 0);
					brush.reset();
				}
				
				float posX = brush.getX() ;
				float posY = brush.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				brush.setPosition(posX, posY);				
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				brush.reset();		
			}
		});
		brush.addListener(new ActorGestureListener(){
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Scrubbing only counts after the mouth has opened; each of the five tartars is
				// tested on its own, so one stroke can clean several tartars at once.
				if(openMouth){
					if(tartarDown_2.getRectangle().overlaps(brush.getRectangle()) && tartarDown_2.isVisible() && tartarDown_2.getColor().a > 0) {
						// A product of 0 or less means the stroke reversed (or this is the first
						// one, since the direction starts at 0); pan events that keep the same
						// sign are ignored, so a one-way drag credits only its first event.
						if(brushpanDirection1 * deltaY <= 0){			
							brush.brush();
							// Each counted event adds |deltaY| capped at 0.75 of the tartar
							// height. For a 40 px tartar the cap is 30, giving alpha 0.75, 0.5 and
							// 0.25 after three full strokes; at 120 the value is 0, not above 0.2,
							// so the tartar is flashed and hidden.
							if(Math.abs(deltaY) >= tartarDown_2.getHeight()*0.75){
								brushpanDistance1 += tartarDown_2.getHeight()*0.75;
							}else{
								brushpanDistance1 += Math.abs(deltaY);
							}						
							
							if((1-brushpanDistance1/(3*tartarDown_2.getHeight())) > 0.2){
								tartarDown_2.getColor().a = 1-brushpanDistance1/(3*tartarDown_2.getHeight());
							}else{			
								flashEfMg.showFlash(assets.teethPosition[1][2]);
								
								tartarDown_2.getColor().a = 0;
								tartarDown_2.setVisible(false);
							}
						}
						// Stored on every overlapping event, counted or not, so the next event is
						// compared with the latest direction.
						brushpanDirection1 = deltaY;
					}
					if(tartarDown_5.getRectangle().overlaps(brush.getRectangle())&& tartarDown_5.isVisible() && tartarDown_5.getColor().a > 0) {
						if(brushpanDirection2 * deltaY <= 0){	
							brush.brush();
							if(Math.abs(deltaY) >= tartarDown_5.getHeight()*0.75){
								brushpanDistance2 += tartarDown_5.getHeight()*0.75;
							}else{
								brushpanDistance2 += Math.abs(deltaY);
							}
							if((1-brushpanDistance2/(3*tartarDown_5.getHeight())) > 0.2){
								tartarDown_5.getColor().a = 1-brushpanDistance2/(3*tartarDown_5.getHeight());
							}else{		
								flashEfMg.showFlash(assets.teethPosition[1][5]);
								
								tartarDown_5.getColor().a = 0;
								tartarDown_5.setVisible(false);
							}
						}
						brushpanDirection2 = deltaY;
					}
					if(tartarDown_6.getRectangle().overlaps(brush.getRectangle())&& tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0) {
						if(brushpanDirection3 * deltaY <= 0){		
							brush.brush();
							if(Math.abs(deltaY) >= tartarDown_6.getHeight()*0.75){
								brushpanDistance3 += tartarDown_6.getHeight()*0.75;
							}else{
								brushpanDistance3 += Math.abs(deltaY);
							}
							if((1-brushpanDistance3/(3*tartarDown_6.getHeight())) > 0.2){
								tartarDown_6.getColor().a = 1-brushpanDistance3/(3*tartarDown_6.getHeight());
							}else{		
								flashEfMg.showFlash(assets.teethPosition[1][6]);
								
								tartarDown_6.getColor().a = 0;
								tartarDown_6.setVisible(false);
							}
						}
						brushpanDirection3 = deltaY;
					}
					if(tartarUp_2.getRectangle().overlaps(brush.getRectangle())&& tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
						if(brushpanDirection4 * deltaY <= 0){
							brush.brush();
							if(Math.abs(deltaY) >= tartarUp_2.getHeight()*0.75){
								brushpanDistance4 += tartarUp_2.getHeight()*0.75;
							}else{
								brushpanDistance4 += Math.abs(deltaY);
							}
							if((1-brushpanDistance4/(3*tartarUp_2.getHeight())) > 0.2){
								tartarUp_2.getColor().a = 1-brushpanDistance4/(3*tartarUp_2.getHeight());
							}else{		
								flashEfMg.showFlash(assets.teethPosition[0][2]);
								
								tartarUp_2.getColor().a = 0;
								tartarUp_2.setVisible(false);
							}
						}
						brushpanDirection4 = deltaY;
					}
					if(tartarUp_5.getRectangle().overlaps(brush.getRectangle())&& tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0) {
						if(brushpanDirection5 * deltaY <= 0){
							brush.brush();
							if(Math.abs(deltaY) >= tartarUp_5.getHeight()*0.75){
								brushpanDistance5 += tartarUp_5.getHeight()*0.75;
							}else{
								brushpanDistance5 += Math.abs(deltaY);
							}
							if((1-brushpanDistance5/(3*tartarUp_5.getHeight())) > 0.2){
								tartarUp_5.getColor().a = 1-brushpanDistance5/(3*tartarUp_5.getHeight());
							}else{
								flashEfMg.showFlash(assets.teethPosition[0][5]);
								
								tartarUp_5.getColor().a = 0;
								tartarUp_5.setVisible(false);
							}
						}
						brushpanDirection5 = deltaY;
					}
				}
			}
		});
		propsBoard2.addActor(brush);	
		
		// The ghost lives on propsBoard2 with the real pliers and only shows while the dragged
		// pliers overlap a fang.
		_pliers = new Pliers(assets.pass15atlas, assets);
		propsBoard2.addActor(_pliers);
		_pliers.setVisible(false);
		
		pliers = new Pliers(assets.pass15atlas, assets);
		// Slot example: 960/6 = 160 minus half the width minus 20; the tweezers use the same slot
		// on the other board.
		pliers.setPosition(960/(propsNum+1)- pliers.getWidth()/2 - 20,-10);
		pliers.setResetPosition(960/(propsNum+1)- pliers.getWidth()/2 - 20,-10);
		// Kept in a field because pliers.clear() drops all of the pliers' listeners on a grip, and
		// checkCollision() re-adds this same listener after the pull.
		plierListener = new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					
					propsBoard2.toFront();
					pliers.toFront();
					
					pliers.clip();
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(!openMouth && pliers.getActions().size == 0 && pliers.getY()+pliers.getHeight()>=350){
					dog.bite();				
					stage.removeTouchFocus(pliers.getListeners().get(0), pliers, pliers, 0, 0);
					
					pliers.reset();
				}
				
				float posX = pliers.getX() ;
				float posY = pliers.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				pliers.setPosition(posX, posY);
				
				// While the mouth is open, the ghost marks the grip spot over the first
				// overlapping fang, fangUp_1 before fangUp_6: centred on the fang, with the
				// pliers' top two thirds of the way up it.
				if(openMouth){
					if(pliers.getRectangle().overlaps(fangUp_1.getRectangle())&&fangUp_1.isVisible()){	
						_pliers.resetPosition();
						_pliers.setRotation(0);
						_pliers.setPosition(fangUp_1.getX()+fangUp_1.getWidth()/2-pliers.getWidth()/2,fangUp_1.getY()+fangUp_1.getHeight()*2/3-pliers.getHeight());
						_pliers.prepareForPull(fangUp_1);		
						_pliers.setVisible(true);
						_pliers.getColor().a = 0.5f;
					}else if(pliers.getRectangle().overlaps(fangUp_6.getRectangle())&&fangUp_6.isVisible()){
						_pliers.resetPosition();
						_pliers.setRotation(0);
						_pliers.setPosition(fangUp_6.getX()+fangUp_6.getWidth()/2-pliers.getWidth()/2,fangUp_6.getY()+fangUp_6.getHeight()*2/3-pliers.getHeight());
						_pliers.prepareForPull(fangUp_6);
						_pliers.setVisible(true);
						_pliers.getColor().a = 0.5f;
					}else{
						_pliers.setVisible(false);
					}
				}
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Releasing over a visible fang locks the pliers there; releasing anywhere else,
				// or before the mouth opens, just sends them back.
				if(openMouth){
					if(pliers.getRectangle().overlaps(fangUp_1.getRectangle())&&fangUp_1.isVisible()){	
						_pliers.setVisible(false);
						
						// Blocks every other tool until the replacement tooth is flung into place,
						// where isUsingProp is cleared again.
						isUsingProp = true;
						
						pliers.setPosition(fangUp_1.getX()+fangUp_1.getWidth()/2-pliers.getWidth()/2,fangUp_1.getY()+fangUp_1.getHeight()*2/3-pliers.getHeight());
						
						// Focus is removed before clear(), so the listener that is about to be
						// detached gets no further events from this touch.
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						pliers.clear();
						
						pliers.prepareForPull(fangUp_1);					
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						
						// The fang art is hidden at once and the neighbouring tooth is raised; a
						// tartar that still has alpha, and the flash actor, are raised again after
						// it so they stay visible above that tooth.
						fangUp_1.setVisible(false);
						teeth[0][2].toFront();
						if(tartarUp_2.getColor().a > 0){
							tartarUp_2.toFront();
							flashEfMg.toFront();
						}
						
						// From here checkCollision() counts taps on the gripped fang.
						isPull = true;	
						
						isCanInstallNewTeeth = true;
					}else if(pliers.getRectangle().overlaps(fangUp_6.getRectangle())&&fangUp_6.isVisible()){		
						_pliers.setVisible(false);
						
						isUsingProp = true;
						
						pliers.setPosition(fangUp_6.getX()+fangUp_6.getWidth()/2-pliers.getWidth()/2,fangUp_6.getY()+fangUp_6.getHeight()*2/3-pliers.getHeight());
						
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						pliers.clear();
						
						pliers.prepareForPull(fangUp_6);
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						
						fangUp_6.setVisible(false);	
						teeth[0][7].toFront();
						
						isPull = true;	
						
						isCanInstallNewTeeth = true;
					}else{
						pliers.reset();
					}					
				}else{
					pliers.reset();
				}			
			}
		};
		pliers.addListener(plierListener);
		propsBoard2.addActor(pliers);
		
		vacuumCleaner = new VacuumCleaner(assets.pass15atlas);
		// Slot example: 480/6 = 80 minus half the width minus 20, the leftmost spot on propsBoard.
		vacuumCleaner.setPosition(480/(propsNum+1)- vacuumCleaner.getWidth()/2 - 20,-10);
		vacuumCleaner.setResetPosition(480/(propsNum+1)- vacuumCleaner.getWidth()/2 - 20,-10);
		vacuumCleaner.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;	
					
					propsBoard.toFront();
					// checkCollision() tests odors against the vacuum only while this flag is set.
					vacuumCleaner.isTouched = true;
					vacuumCleaner.toFront();
					
					// The start-up sound plays for 1 s, then it is stopped and the looping sound
					// takes over until the vacuum is released or bitten.
					vacuumCleaner.addAction(Actions.sequence(
							Actions.run(new Runnable() {						
								@Override
								public void run() {
									AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
								}
							}),
							Actions.delay(1),						
							Actions.run(new Runnable() {						
								@Override
								public void run() {
									AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
									AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
								}
							})
							));
									
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				// A bite also stops the loop and clears isTouched, because touchUp will not arrive
				// once the focus is removed.
				if(!openMouth && vacuumCleaner.getActions().size == 0 && vacuumCleaner.getY()+vacuumCleaner.getHeight() >= 350){
					dog.bite();				
					stage.removeTouchFocus(vacuumCleaner.getListeners().get(0), vacuumCleaner, vacuumCleaner, 0, 0);
					vacuumCleaner.isTouched = false;
					
					AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
					
					vacuumCleaner.reset();
				}
				
				float posX = vacuumCleaner.getX() ;
				float posY = vacuumCleaner.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				vacuumCleaner.setPosition(posX, posY);
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				vacuumCleaner.isTouched = false;
				
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);

				vacuumCleaner.reset();
				
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		dianZuan = new DianZuan(assets.pass15atlas, assets);
		// Centred on x 240 using the width of the drill's static texture region rather than the
		// actor width.
		dianZuan.setPosition(240-dianZuan.staticDianZuan.getRegionWidth()/2,  -10);
		dianZuan.setResetPosition(240-dianZuan.staticDianZuan.getRegionWidth()/2,  -10);
		dianZuan.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					dianZuan.isTouched = true;
					dianZuan.toFront();
					
					// The drill goes to Moving on pickup; checkCollision() switches it between
					// Working and Moving according to what the tip touches.
					dianZuan.setState(DianZuanState.Moving);
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(!openMouth && dianZuan.getActions().size == 0 && dianZuan.getY()+dianZuan.getHeight()>=350){
					dog.bite();				
					stage.removeTouchFocus(dianZuan.getListeners().get(0), dianZuan, dianZuan, 0, 0);
					dianZuan.isTouched = false;
					
					dianZuan.reset();
				}
				
				float posX = dianZuan.getX() ;
				float posY = dianZuan.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				dianZuan.setPosition(posX, posY);
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				dianZuan.isTouched = false;
				
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		
		fillings = new Fillings(assets.pass15atlas, assets);
		// Placed at x 320 minus half its width minus 10 on propsBoard, next to the drill.
		fillings.setPosition(320-fillings.getWidth()/2 - 10, 0);
		fillings.setResetPosition(320-fillings.getWidth()/2 - 10, 0);
		fillings.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;	
					
					propsBoard.toFront();
					// checkCollision() fills only while this flag is set.
					fillings.isTouched = true;
					fillings.toFront();
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(!openMouth && fillings.getActions().size == 0 && fillings.getY()+fillings.getHeight()>=350){
					dog.bite();				
					stage.removeTouchFocus(fillings.getListeners().get(0), fillings, fillings, 0, 0);
					fillings.isTouched = false;
					
					fillings.reset();
				}
				
				float posX = fillings.getX() ;
				float posY = fillings.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				fillings.setPosition(posX, posY);
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched = false;
				
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		tweezers = new Tweezers(assets.pass15atlas, assets);
		// Same slot as the pliers, but on the first board, so the two never show on the same page.
		tweezers.setPosition(960/(propsNum+1)- tweezers.getWidth()/2 - 20,-10);
		tweezers.setResetPosition(960/(propsNum+1)- tweezers.getWidth()/2 - 20,-10);
		// Kept in a field, unlike most tool listeners, so it can be referred to after it is added.
		tweezersListener = new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					tweezers.isTouched = true;
					tweezers.toFront();
									
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(!openMouth && tweezers.getActions().size == 0 && tweezers.getY()+tweezers.getHeight()>=350){
					dog.bite();				
					stage.removeTouchFocus(tweezers.getListeners().get(0), tweezers, tweezers, 0, 0);
					
					tweezers.isTouched = false;
					
					tweezers.reset();
				}
				
				float posX = tweezers.getX() ;
				float posY = tweezers.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				tweezers.setPosition(posX, posY);
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				tweezers.isTouched = false;
				
				tweezers.reset();
				
			}
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);
		
		garlic = new Garlic(assets.pass15atlas, assets);
		// Slot example: 1920/6 = 320 minus half the width plus 20, on propsBoard2.
		garlic.setPosition(1920/(propsNum+1)- garlic.getWidth()/2 + 20,0);
		garlic.setResetPosition(1920/(propsNum+1)- garlic.getWidth()/2 + 20,0);
		garlic.addListener(new InputListener(){
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(!isUsingProp){
					touchX = x;
					touchY = y;	
					
					propsBoard2.toFront();
					garlic.toFront();
					
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
					
					return true;
				}else{
					return false;
				}
					
			}
			
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				if(!openMouth && garlic.getActions().size == 0 && garlic.getY()+garlic.getHeight()>=350){						
					dog.bite();		
					stage.removeTouchFocus(garlic.getListeners().get(0), garlic, garlic, 0, 0);
					
					garlic.reset();
				}
				
				float posX = garlic.getX() ;
				float posY = garlic.getY() ;
				
				if(x != touchX){
					posX += x - touchX;
				}
				if(y != touchY){
					posY += y - touchY;
				}
				
				garlic.setPosition(posX, posY);
			}

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard2.addActor(garlic);
		
		// The checklist toggles on a tap, or slides with a fling in the fling's direction, but
		// never while a slide is still running.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					// The group counts as closed at x -50 or less; reopening resets cueShowTime so
					// the 6 s auto-close starts from zero.
					if(cueGroup.getX() <= 0 - 50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));			
					}else{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}		
		});
		cueGroup.addListener(new ActorGestureListener(){
			public void fling(InputEvent event, float x, float y, int button) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= 0 - 50 && x > 0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));			
					}else if(cueGroup.getX() > 0 - 50 && x < 0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left with its top edge at y 730; GameStart() slides it to
		// x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[6];	
		for(int i=0; i<cue_checkbox.length; i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 px apart and rows 45 px apart from the top: slot 0 at (45, h-55),
			// slot 1 at (103, h-55), slot 2 at (45, h-100), and so on.
			cue_checkbox[i].setPosition(45+58*(i%2), cue_board.getHeight()-55-45*(i/2));
			cueGroup.addActor(cue_checkbox[i]);
		}		
		cue_tick = new Image[6];
		for(int i=0; i<cue_tick.length; i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+58*(i%2), cue_board.getHeight()-55-45*(i/2));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		cue_image = new Image[6];

		// Index order matches the checklist tasks that cueBoardUpdate() ticks: pan, brush, pliers,
		// vacuum, drill, fillings.
		cue_image[0] = new Image(assets.pass15atlas.findRegion("cue_pan"));
		cue_image[1] = new Image(assets.pass15atlas.findRegion("cue_brush"));
		cue_image[2] = new Image(assets.pass15atlas.findRegion("cue_pliers"));
		cue_image[3] = new Image(assets.pass15atlas.findRegion("cue_vacuumcleaner"));
		cue_image[4] = new Image(assets.pass15atlas.findRegion("cue_dianzuan"));
		cue_image[5] = new Image(assets.pass15atlas.findRegion("cue_fillings"));
		for(int i=0; i<cue_image.length; i++){
			// A question mark covers each slot until its task is done, and cueBoardUpdate() then
			// swaps it for the tool picture.
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10+58*(i%2), cue_board.getHeight()-60-45*(i/2));
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10+58*(i%2), cue_board.getHeight()-60-45*(i/2));
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}	
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x -90, off-screen; GameStart() slides it in to x 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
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
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty click listener makes the dimming cover absorb touches, so nothing beneath it
		// reacts while the pause menu is open.
		pause_black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// Panel art with 20 px fixed borders, the middle stretched to 160 px high.
		NinePatch pauseTemp = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pauseTemp.setMiddleHeight(160);
		pauseBoard = new Image(pauseTemp);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centred horizontally, with the title straddling the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth()/2 - pauseTitle.getWidth()/2, pauseBoard.getHeight() - pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Unlike the back key, the quit button unloads and switches screens straight away inside
		// the click.
		quitButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);	
		
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass15atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass15atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}	
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_15", false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("level3", "level3_15");
					FlurryAgent.logEvent("level", params);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_15", true);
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
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				// Message 6 goes to the platform handler every time play resumes.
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
		// The white cover starts invisible at alpha 0; gameOver() fades it in and out to make the
		// camera flash.
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked 100 px below the screen and untouchable until gameOver() has slid it up.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass15atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass15atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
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
		
		// Runs after every actor exists, so the base screen's setup can find this screen's stages
		// filled.
		super.show();	
		
		GameStart();
		
		// The first-play event is logged once per install, the replay event on every show().
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_15", false)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("level1", "level1_15");
			FlurryAgent.logEvent("level", params);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_15", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("relevel1", "relevel1_15");
		FlurryAgent.logEvent("relevel", params);
	}

	@Override
	public void hide() {
		super.hide();
		
		// Removes all game actors; the next show() rebuilds everything from scratch.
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
		
		// The game stage may not exist if show() never ran.
		if(stage != null){
			stage.dispose();
		}
	}
	
	void init(){
		gameIsStart = false;	
		gameIsPause = false;
		gameIsFinish = false;
		isUsingProp = false;
		
		openMouth = false;
		isShowDisease = false;
		fangUp_1IsHealed = false;
		fangUp_6IsHealed = false;
		
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDirection4 = 0;
		brushpanDirection5 = 0;
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		brushpanDistance4 = 0;
		brushpanDistance5 = 0;
		
		isClamp = true;
		isPull = false;
		touchTimes = 0;
		isSunking = false;
		isCanInstallNewTeeth = false;
		isUsePilers = false;
		
		// Shares the reset with the other flags so the checklist auto-close timer starts fresh
		// each play.
		cueShowTime = 0;
		
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject () {
				return new FlashEffectManager();
			}
		};
	}	
	
	void GameStart(){
		gameIsStart = true;
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		// The menu music starts only when the pause button's slide-in finishes, because
		// Actions.after waits for the actor's other actions.
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {			
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));				
		// Brings the first tool page up from y -250 to the bottom of the screen.
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		
		fadeInClear();
		
		// The clear control starts disabled; cueBoardUpdate() enables it when the mouth opens.
		clearDisable();
	}	
	
	void initPropsBoard(){	
		propsBoard = new Group();
		// Starts 250 px below the screen; propsBoard2 starts one page width to the right at x 480.
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){		
			// One flag per listener, set by a qualifying fling and always reset on touchUp.
			boolean isFling = false;		
			public void fling(InputEvent event, float x, float y, int button) {		
				// A fling counts only when horizontal speed is at least 500 and vertical speed at
				// most 250, no prop is locked, the board is idle, the fling goes left, and the
				// first page is showing (x >= -200).
				if(Math.abs(x)>=500&&Math.abs(y)<=250){
					if(!isUsingProp){
						if(propsBoard.getActions().size == 0 && x < 0 && propsBoard.getX()>=-200){
							isFling = true;
						}
					}
				}			
			}
			
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {	
				// The page changes on release, and only when the touch ended at y 154 or below,
				// the height of the flip buttons.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					// Net move -500 + 30 - 10 = -480, exactly one page, so propsBoard ends at x
					// -480 and propsBoard2 at 0; the two sequences must stay identical to keep the
					// boards adjacent.
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)
							));
				}			
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){		
			boolean isFling = false;		
			public void fling(InputEvent event, float x, float y, int button) {		
				if(Math.abs(x)>=500&&Math.abs(y)<=250){
					if(!isUsingProp){
						// Mirror of the first board's rule: a rightward fling while the second
						// page shows (propsBoard x below -200).
						if(propsBoard.getActions().size == 0 && x > 0 && propsBoard.getX()<-200){
							isFling = true;
						}
					}
				}
			}
			
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {	
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})
							));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)
							));
				}			
				isFling = false;		
			}
		});
		stage.addActor(propsBoard2);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		// The board art starts 20 px left of the first page's edge.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);		
		
		ButtonStyle left_boardStyle = new ButtonStyle();	
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));	
		left_board = new NewButton(left_boardStyle);
		// The back arrow lives on the second page and stays hidden until that page has been slid
		// in.
		left_board.setPosition(0, 154);		
		left_board.addListener(new ClickListener(){		
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					
					// Net +500 - 30 + 10 = +480, which returns both boards to the first page.
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)
							));
				}			
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);	
		
		ButtonStyle right_boardStyle = new ButtonStyle();
		// A fresh TextureRegion copy is flipped so the left button's atlas region stays unflipped.
		TextureRegion temp_right_boardStyle = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		temp_right_boardStyle.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(temp_right_boardStyle);	
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){		
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})
							));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)
							));
				}
			}
		});
		propsBoard.addActor(right_board);	
	}
	
	void showDisease(){
		// Each odor's forever move loop adds up to zero displacement (odor1: -10+30-20 and
		// -20+5+15), so the odors wander around their start without drifting away.
		odor1 = new Odor(assets.pass15atlas, 1);
		odor1.setPosition(75+65+4, 230+100);
		odor1.setScale(0.9f);
		odor1.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(-10, -20, 2),
						Actions.moveBy(30, 5, 2),
						Actions.moveBy(-20, 15, 2)				
						)
				));
		odor1.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.8f, 0.8f, 1),
						Actions.scaleTo(0.9f, 0.9f, 1)	
						)
				));
		stage.addActor(odor1);
		
		odor2 = new Odor(assets.pass15atlas, 2);
		odor2.setPosition(148+60+9, 209+100);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(10, 5, 1),
						Actions.moveBy(5, -10, 1),
						Actions.moveBy(-15, 5, 1)				
						)
				));
		odor2.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.6f, 0.6f, 1.2f),
						Actions.scaleTo(0.5f, 0.5f, 1.2f)	
						)
				));
		stage.addActor(odor2);
		
		odor3 = new Odor(assets.pass15atlas, 3);
		odor3.setPosition(160+60+9, 234+100);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(
				Actions.sequence(
						Actions.moveBy(-20, 10, 1.5f),
						Actions.moveBy(20, -10, 1.5f)				
						)
				));
		odor3.addAction(Actions.forever(
				Actions.sequence(
						Actions.scaleTo(0.6f, 0.6f, 2),
						Actions.scaleTo(0.7f, 0.7f, 2)	
						)
				));
		stage.addActor(odor3);
		
		// Each pass builds four teeth from the one region i: upper left, its horizontal mirror at
		// 7-i, and the two vertically flipped lower teeth. Every flip is done on a new region copy
		// so the atlas region stays unchanged.
		teeth = new Image[2][8];
		for(int i=0; i<4;i++){
			teeth[0][i] = new Image(assets.pass15atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion temp_teeth = new TextureRegion(assets.pass15atlas.findRegion("toothup",i));
			temp_teeth.flip(true, false);
			teeth[0][7-i] = new Image(temp_teeth);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			TextureRegion temp_teeth2 = new TextureRegion(assets.pass15atlas.findRegion("toothup",i));
			temp_teeth2.flip(false, true);
			teeth[1][i] = new Image(temp_teeth2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion temp_teeth3 = new TextureRegion(assets.pass15atlas.findRegion("toothup",i));
			temp_teeth3.flip(true, true);
			teeth[1][7-i] = new Image(temp_teeth3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		// These two slots are covered by the fang images placed 20 px lower; checkCollision()
		// shows the teeth again as the replacement teeth.
		teeth[0][1].setVisible(false);
		teeth[0][6].setVisible(false);
		
		fangUp_1 = new CollisionImage(assets.pass15atlas.findRegion("fangup",1));
		fangUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y-20);
		stage.addActor(fangUp_1);
		
		fangUp_6 = new CollisionImage(assets.pass15atlas.findRegion("fangup",6));
		fangUp_6.setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y-20);
		stage.addActor(fangUp_6);
		
		tartarDown_2 = new CollisionImage(assets.pass15atlas.findRegion("tartardown",2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		
		tartarDown_5 = new CollisionImage(assets.pass15atlas.findRegion("tartardown",5));
		tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(tartarDown_5);
		
		tartarDown_6 = new CollisionImage(assets.pass15atlas.findRegion("tartardown",6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		
		tartarUp_2 = new CollisionImage(assets.pass15atlas.findRegion("tartarup",2));
		// The upper tartars sit 31 and 21 px above their tooth positions, the lower ones exactly
		// on theirs.
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y+31);
		stage.addActor(tartarUp_2);
		
		tartarUp_5 = new CollisionImage(assets.pass15atlas.findRegion("tartarup",5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y+21);
		stage.addActor(tartarUp_5);	

		flashEfMg = new FlashEffectManager();
		// Added after the tartars so its flashes draw on top of them.
		stage.addActor(flashEfMg);
				
		decay1 = new Decay(assets.pass15atlas.findRegion("decay1",0), assets.pass15atlas.findRegion("decay1",1),
				assets.pass15atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x + 12, assets.teethPosition[0][0].y + 20);
		stage.addActor(decay1);
		
		decay2 = new Decay(assets.pass15atlas.findRegion("decay2",0), assets.pass15atlas.findRegion("decay2",1),
				assets.pass15atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][1].x + 17, assets.teethPosition[1][1].y + 22);
		stage.addActor(decay2);
		
		// decay3 reuses decay1's art; all three share the fillings effect region.
		decay3 = new Decay(assets.pass15atlas.findRegion("decay1",0), assets.pass15atlas.findRegion("decay1",1),
				assets.pass15atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][7].x + 12, assets.teethPosition[1][7].y + 20);
		stage.addActor(decay3);
	}
	
	public void checkCollision(){			
		// fangUp_1 is tested first, so while the pliers overlap it the fangUp_6 branch is not
		// evaluated.
		if(pliers.getRectangle().overlaps(fangUp_1.getRectangle())){
			if(isPull){
				// justTouched is true only on the frame a new touch begins, so each tap counts
				// once however long it is held.
				if (Gdx.input.justTouched()) {
					touchTimes ++;
					// The sixth tap pulls: the pliers drop 70 px, pause 0.2 s, come to the front,
					// slide off to (480, 170), and only then does the replacement tooth appear.
					if(touchTimes > 5){	
						AudioManager.getInstance().play(assets.sound_pliers_working_finish);
						
						pliers.clearActions();
						pliers.addAction(Actions.sequence(
								Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
								Actions.delay(0.2f),
								Actions.run(new Runnable() {						
									@Override
									public void run() {
										propsBoard2.toFront();
										pliers.toFront();
									}
								}),
								Actions.moveTo(480, 170, 0.5f),
								Actions.run(new Runnable() {						
									@Override
									public void run() {
										// The new tooth appears 50 px below its slot at alpha 0,
										// fades in over 0.5 s and bobs 5 px until it is flung.
										teeth[0][1].setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y - 50);
										teeth[0][1].getColor().a = 0;
										teeth[0][1].setVisible(true);
										teeth[0][1].addAction(Actions.parallel(Actions.alpha(1, 0.5f), 
												Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
										teeth[0][1].addListener(new ActorGestureListener(){
											public void fling(InputEvent event, float x, float y, int button){
												// Only an upward fling (positive y velocity) while
												// installing is allowed seats the tooth; the
												// listener removes itself so a second fling does
												// nothing.
												if(y > 0&&isCanInstallNewTeeth){
													isCanInstallNewTeeth = false;
													teeth[0][1].removeListener(this);
													
													teeth[0][1].clearActions();
													teeth[0][1].getColor().a = 1;
													teeth[0][1].addAction(Actions.moveTo(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y, 0.5f));
													// Actions.after marks the fang healed only when the
													// 0.5 s move into the slot is done.
													teeth[0][1].addAction(Actions.after(Actions.run(new Runnable() {										
														@Override
														public void run() {
															fangUp_1IsHealed = true;
														}
													})));
													
													// Releases the lock taken when the pliers gripped
													// the fang, so other tools can be picked up again.
													isUsingProp = false;
												}
											}
										});
										isClamp = true;
										pliers.resetPosition();
										// Re-attaches the drag listener that pliers.clear()
										// removed when the fang was gripped.
										pliers.addListener(plierListener);
									}
								})
								));
						
						// Cleared straight away so taps during the pull animation do not start a
						// second count.
						isPull = false;
						touchTimes = 0;
					}else{
						AudioManager.getInstance().play(assets.sound_pliers_working);
						
						// Taps one to five each play the working sound and jiggle the pliers 4 px
						// down and back.
						pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
					}				
				}	
			}
		}else if(pliers.getRectangle().overlaps(fangUp_6.getRectangle())&&isPull){
			if (Gdx.input.justTouched()) {
				touchTimes ++;
				
				if(touchTimes > 5){	
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					
					pliers.clearActions();
					pliers.addAction(Actions.sequence(
							Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
							Actions.delay(0.2f),
							Actions.run(new Runnable() {						
								@Override
								public void run() {
									propsBoard2.toFront();
									pliers.toFront();
								}
							}),
							Actions.moveTo(480, 170, 0.5f),	
							Actions.run(new Runnable() {						
								@Override
								public void run() {
									teeth[0][6].setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y - 50);
									teeth[0][6].getColor().a = 0;
									teeth[0][6].setVisible(true);
									teeth[0][6].addAction(Actions.parallel(Actions.alpha(1, 0.5f), 
											Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
									teeth[0][6].addListener(new ActorGestureListener(){
										public void fling(InputEvent event, float x, float y, int button){
											if(y > 0&&isCanInstallNewTeeth){
												isCanInstallNewTeeth = false;
												teeth[0][6].removeListener(this);
												
												teeth[0][6].clearActions();
												teeth[0][6].getColor().a = 1;
												teeth[0][6].addAction(Actions.moveTo(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y, 0.5f));
												teeth[0][6].addAction(Actions.after(Actions.run(new Runnable() {										
													@Override
													public void run() {
														fangUp_6IsHealed = true;
													}
												})));
												
												isUsingProp = false;
											}
										}
									});
									isClamp = true;
									pliers.resetPosition();
									pliers.addListener(plierListener);
								}
							})
							));
					
					isPull = false;
					touchTimes = 0;
				}else{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}				
			}			
		}	
		
		if(vacuumCleaner.isTouched){
			// Odors are tried in order 1, 2, 3 and only the first overlapping one is taken per
			// frame; isSunking then holds off the rest until it is hidden.
			if(odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking&&odor1.isVisible()){
					isSunking = true;
					odor1.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					// Clearing the actions stops the drift and pulse loops; the target, 25 px
					// right of the vacuum's left edge and 20 px below its top, is fixed when the
					// pull starts and does not follow the vacuum.
					odor1.clearActions();
					odor1.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor1.getWidth()/2, 
							vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor1.getHeight()/2,0.3f));
					odor1.addAction(Actions.scaleTo(0, 0,0.3f));
					odor1.addAction(Actions.after(Actions.run(new Runnable() {					
						@Override
						public void run() {
							odor1.setVisible(false);	
							isSunking = false;
						}
					})));		
				}
			}else if(odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking&&odor2.isVisible()){
					isSunking = true;
					odor2.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor2.clearActions();
					odor2.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor2.getWidth()/2, 
							vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor2.getHeight()/2,0.3f));
					odor2.addAction(Actions.scaleTo(0, 0,0.3f));
					odor2.addAction(Actions.after(Actions.run(new Runnable() {					
						@Override
						public void run() {
							odor2.setVisible(false);	
							isSunking = false;
						}
					})));
				}
			}else if(odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())){
				if(!isSunking&&odor3.isVisible()){
					isSunking = true;
					odor3.toFront();
					propsBoard.toFront();
					vacuumCleaner.toFront();
					odor3.clearActions();
					odor3.addAction(Actions.moveTo(vacuumCleaner.getX()+25-odor3.getWidth()/2, 
							vacuumCleaner.getY()+vacuumCleaner.getHeight()-20-odor3.getHeight()/2,0.3f));
					odor3.addAction(Actions.scaleTo(0, 0,0.3f));
					odor3.addAction(Actions.after(Actions.run(new Runnable() {					
						@Override
						public void run() {
							odor3.setVisible(false);	
							isSunking = false;
						}
					})));
				}	
			}
		}
		
		if(dianZuan.isTouched){
			// The test uses the drill tip point, not the whole drill rectangle; beHealing() runs
			// every frame the tip stays inside.
			if(decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
				decay1.beHealing();
				// Working while the decay layer still has alpha, Moving once it is drilled to 0.
				if(decay1.decay.getColor().a > 0){
					dianZuan.setState(DianZuanState.Working);
				}else{
					dianZuan.setState(DianZuanState.Moving);
				}
			}else if(decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
				decay2.beHealing();
				if(decay2.decay.getColor().a > 0){
					dianZuan.setState(DianZuanState.Working);
				}else{
					dianZuan.setState(DianZuanState.Moving);
				}
			}else if(decay3.getRectangle().contains(dianZuan.getZuantouPoint())){		
				decay3.beHealing();
				if(decay3.decay.getColor().a > 0){
					dianZuan.setState(DianZuanState.Working);
				}else{
					dianZuan.setState(DianZuanState.Moving);
				}
			}else if(dianZuan.getState() == DianZuanState.Working){
				dianZuan.setState(DianZuanState.Moving);
			}
		}else if(dianZuan.getState() == DianZuanState.Working){
			dianZuan.setState(DianZuanState.Moving);
		}
		
		if(fillings.isTouched){
			// A decay can be filled only after drilling has taken its decay layer to alpha 0 and
			// while its cavity layer is still showing; squeeze() and beFill() run every frame the
			// fillings overlap it.
			if(decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a > 0){
				fillings.squeeze();	
				
				decay1.beFill();
			}else if(decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a > 0){			
				fillings.squeeze();		
				
				decay2.beFill();
			}else if(decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle())&&decay3.cavities.getColor().a > 0){
				fillings.squeeze();	
				
				decay3.beFill();
			}	
		}
	}	
	
	/**
	 * Seconds the checklist has been open; cueBoardUpdate() closes it at 6.
	 */
	float cueShowTime;
	void cueBoardUpdate(float delta){
		if(cueGroup.getX()>=0){
			cueShowTime += delta;
			// Auto-close waits for any running slide to finish before adding its own.
			if(cueShowTime>=6&&cueGroup.getActions().size == 0){
				cueShowTime = 0;
				
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
			}
		}
		
		// Slot 0 ticks the moment the mouth opens, and it also enables the clear control.
		if(openMouth&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);	
			cue_tick[0].setVisible(true);
			// The wobble rotates +5, -10, +5 degrees, netting zero, so repeated ticks never leave
			// the group tilted.
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5, 0.1f),
					Actions.rotateBy(-10, 0.2f),
					Actions.rotateBy(5, 0.1f)
					));
				
			great.showGreat();
			
			clearEnable();
		}
		
		if(openMouth){
			// Each slot ticks once, guarded by its own tick's visibility, and each tick plays the
			// praise popup.
			if(!tartarDown_2.isVisible()&&!tartarDown_5.isVisible()&&!tartarDown_6.isVisible()
					&&!tartarUp_2.isVisible()&&!tartarUp_5.isVisible()&&!cue_tick[1].isVisible()){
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
			
			if(fangUp_1IsHealed&&fangUp_6IsHealed&&!cue_tick[2].isVisible()){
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
			
			if(!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()&&!cue_tick[3].isVisible()){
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
			
			// The drill slot needs every decay layer at alpha 0; the fillings slot below needs
			// every decay actor hidden.
			if(decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0
					&&!cue_tick[4].isVisible()){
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
			
			if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()&&!cue_tick[5].isVisible()){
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
		}		
		
		// Once all six tasks are ticked, the clear control is disabled, and only on the first
		// frame it is still enabled.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()
				&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()){
			if(clearGroup.getTouchable() != Touchable.disabled){
				clearDisable();
			}		
		}
	}
	
	@Override
	public void removeDisease() {
		if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()){
			if(!tartarDown_2.isVisible()&&!tartarDown_5.isVisible()&&!tartarDown_6.isVisible()
					&&!tartarUp_2.isVisible()&&!tartarUp_5.isVisible()){
				if(fangUp_1IsHealed&&fangUp_6IsHealed){
					// Last stage: odors are cleared only once every other lesion is gone.
					if(odor1.isVisible()||odor2.isVisible()||odor3.isVisible()){
						if(odor1.isVisible()){	
							RemoveFlash(odor1.getX() + odor1.getWidth()/2, odor1.getY() + odor1.getHeight()/2,new Runnable() {							
								@Override
								public void run() {
									odor1.setVisible(false);		
								}
							});
						}
						if(odor2.isVisible()){	
							RemoveFlash(odor2.getX() + odor2.getWidth()/2, odor2.getY() + odor2.getHeight()/2,new Runnable() {							
								@Override
								public void run() {
									odor2.setVisible(false);		
								}
							});
						}
						if(odor3.isVisible()){	
							RemoveFlash(odor3.getX() + odor3.getWidth()/2, odor3.getY() + odor3.getHeight()/2,new Runnable() {							
								@Override
								public void run() {
									odor3.setVisible(false);		
								}
							});
						}
					}
				}else{
					// Heals the fangs directly, showing the original teeth in place with no pliers
					// and no fling.
					if(!fangUp_1IsHealed){									
						RemoveFlash(assets.teethPosition[0][1],new Runnable() {							
							@Override
							public void run() {
								fangUp_1.setVisible(false);
								teeth[0][1].setVisible(true);
								
								fangUp_1IsHealed = true;		
							}
						});
					}
					if(!fangUp_6IsHealed){
						RemoveFlash(assets.teethPosition[0][6],new Runnable() {							
							@Override
							public void run() {
								fangUp_6.setVisible(false);
								teeth[0][6].setVisible(true);
								
								fangUp_6IsHealed = true;	
							}
						});
					}			
				}
			}else{
				if(tartarDown_2.isVisible()){			
					RemoveFlash(assets.teethPosition[1][2],new Runnable() {
						@Override
						public void run() {		
							tartarDown_2.setVisible(false);		
						}
					});
				}
				if(tartarDown_5.isVisible()){				
					RemoveFlash(assets.teethPosition[1][5],new Runnable() {
						@Override
						public void run() {		
							tartarDown_5.setVisible(false);				
						}
					});
				}
				if(tartarDown_6.isVisible()){				
					RemoveFlash(assets.teethPosition[1][6],new Runnable() {
						@Override
						public void run() {				
							tartarDown_6.setVisible(false);
						}
					});
				}
				if(tartarUp_2.isVisible()){
					RemoveFlash(assets.teethPosition[0][2],new Runnable() {							
						@Override
						public void run() {
							tartarUp_2.setVisible(false);
						}
					});
				}
				if(tartarUp_5.isVisible()){
					RemoveFlash(assets.teethPosition[0][5],new Runnable() {		
						@Override
						public void run() {			
							tartarUp_5.setVisible(false);
						}
					});
				}
			}
		}else{	
			if(decay1.isVisible()){	
				// Hiding the decay and zeroing its layer alpha satisfies both the drill and the
				// fillings checklist slots at once.
				RemoveFlash(assets.teethPosition[0][0].x + 15, assets.teethPosition[0][0].y + 20, new Runnable() {						
					@Override
					public void run() {	
						decay1.decay.getColor().a = 0;			
						decay1.setVisible(false);
					}
				});
			}
			if(decay2.isVisible()){		
				RemoveFlash(assets.teethPosition[1][1], new Runnable() {						
					@Override
					public void run() {	
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);
					}
				});
			}
			if(decay3.isVisible()){	
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {						
					@Override
					public void run() {	
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);
					}
				});
			}
		}
		
		// Called on every use, whichever stage ran.
		flurryFirstUse(15);
	}
	
	/**
	 * Takes a flash from the pool, shows it on the UI stage, runs the callback after 0.2 s and
	 * then returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 pos, Runnable run){
		float waitTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);		
		flashManager.showFlash(pos);
		flashManager.addAction(Actions.sequence(
				Actions.delay(waitTime),
				Actions.run(run),
				Actions.run(new Runnable() {
					@Override
					public void run() {		
						flashPool.free(flashManager);					
					}
				})
				));
	}
	
	/**
	 * Same as the Vector2 overload, for a point given as separate coordinates.
	 */
	void RemoveFlash(float x, float y, Runnable run){
		float waitTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);		
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(
				Actions.delay(waitTime),
				Actions.run(run),
				Actions.run(new Runnable() {
					@Override
					public void run() {		
						flashPool.free(flashManager);					
					}
				})
				));
	}
	
	public void gameOver(){
		// All thirteen lesion conditions are checked every frame while the mouth is open; the
		// finish runs only on the first frame they all hold.
		if(fangUp_1IsHealed&&fangUp_6IsHealed&&!odor1.isVisible()&&!odor2.isVisible()&&!odor3.isVisible()
				&&!tartarDown_2.isVisible()&&!tartarDown_5.isVisible()&&!tartarDown_6.isVisible()
				&&!tartarUp_2.isVisible()&&!tartarUp_5.isVisible()
				&&!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()){
			if(!gameIsFinish){
				gameIsFinish = true;
				
				// After a 1 s pause, the tool boards, pause button and checklist slide away over
				// 0.5 s; the photo sequence starts when propsBoard has finished moving down.
				stage.addAction(Actions.sequence(
						Actions.delay(1),
						Actions.run(new Runnable() {									
							@Override
							public void run() {
								propsBoard.addAction(Actions.sequence(
										Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
										Actions.run(new Runnable() {										
											@Override
											public void run() {
												AudioManager.getInstance().stopMusic();
												AudioManager.getInstance().play(assets.sound_pass_settlement);
												
												photoSpine.takePhoto();
												
												// White flash: fade in over 0.3 s, then show the
												// frame and pause the game stage, fade out over 0.5
												// s, wait 0.5 s and bring up the done button.
												flashCover.addAction(Actions.sequence(
														Actions.visible(true),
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
																// Target y is 20 + 64 * density * 800 / screen
																// height; for example, density 2 on a 1600 px tall
																// screen gives 20 + 64 = 84.
																done.addAction(Actions.moveTo(240-done.getWidth()/2, 
																		20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 
																		0.3f, Interpolation.pow2Out));
																done.addAction(Actions.after(Actions.run(new Runnable() {															
																	@Override
																	public void run() {
																		// The button becomes touchable only after its slide
																		// ends; players who are not ad-free trigger message
																		// 5, plus message 9 when getInterrupt() is at least
																		// 2.
																		done.setTouchable(Touchable.enabled);	
																		
																		if(!Data.getInstance().isAdFree()){
																			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																			
																			if(Data.getInstance().getInterrupt() >= 2){
																				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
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
								propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
								pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
								cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));		
								fadeOutClear();
							}
						})
						));
				
				// The pass is saved and flushed as soon as the level is cleared, before the
				// finishing animation runs.
				Data.getInstance().getPrefs().putBoolean("pass15", true);
				Data.getInstance().getPrefs().flush();
				
				// Ends any drag in progress and locks out tool pickups so nothing moves during the
				// finish.
				stage.cancelTouchFocus();
				isUsingProp = true;
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_15", false)){
					Map<String, String> params = new HashMap<String, String>();
					params.put("level2", "level2_15");
					FlurryAgent.logEvent("level", params);
					Data.getInstance().getFlurryPrefs().putBoolean("level2_15", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("relevel2", "relevel2_15");
				FlurryAgent.logEvent("relevel", params);
			}		
		}			
	}	

}
