/*
 * Runs one level screen in which four draggable tools are used on a scene to clear four bacteria,
 * three pustules and two barbs, while a movable mask with a window limits what is visible. show()
 * builds three stages (the game stage, a perspective stage for the gray mask and cue board, and a
 * UI stage) and joins them in one input multiplexer. Each unpaused frame, render() runs
 * checkCollision, update, cueBoardUpdate and gameOver before acting and drawing. Drag listeners
 * share touchX/touchY and isUsingProp, and the barb pull is coordinated through isClamp and
 * isCanPull. When all items are cleared, a completion flag is set and another screen is shown.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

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
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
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

public class ShemaleEndoscopeScreen extends BaseScreen {
	/**
	 * Pustule widgets have two levels of visibility. checkCollision tests their inner pustule and
	 * wound images. The outer widget's visibility drives cue 2 and the end-of-level test.
	 */
	Pustule pustule1,pustule2,pustule3;
	/**
	 * Each bacterium is eliminated when the sterilamp point lies inside its polygon while the lamp
	 * is working. Cue 0 ticks once all four are hidden.
	 */
	Bacterial bacterial1,bacterial2,bacterial3,bacterial4;
	//props  sterilamp laserknife ointment barb
	Sterilamp sterilamp;
	LaserKnife laserKnife;
	Ointment ointment;
	Barbtweezers barbtweezers;
	
	/**
	 * Used as a divisor to spread the tools along the bottom edge: center x = k*480/(propsNum+1)
	 * with k from 1 to 4. With integer division this gives centers at 96, 192, 288 and 384.
	 */
	int propsNum = 4;
	GameStage stage;
	//background and foreground
	Image background;
	Image barb1;
	/**
	 * Hit area for the tweezers tip. It is built from barb1's bounds without the bottom 25 px,
	 * then rotated by the image's angle around the image's bottom-left corner.
	 */
	Polygon barb1Polygon;
	/**
	 * Set to true either when the tweezers pull finishes or when removeDisease flashes the barb
	 * away. cueBoardUpdate and gameOver read it.
	 */
	boolean barb1IsHealed;
	Image barb2;
	Polygon barb2Polygon;
	boolean barb2IsHealed;
	Image barb1Cover;
	Image barb2Cover;
	/**
	 * A 720x1222 group of black patches around a middle image, placed on the game stage above the
	 * scene. It is always moved together with perspective, so both masks keep the same window.
	 */
	Group background_cover;
	Image background_coverMid;
	Image background_coverUp;
	Image background_coverRight;
	Image background_coverDown;
	Image background_coverLeft;
	
	/**
	 * Same layout as background_cover but built from gray patches. It sits on the perspective
	 * stage, which is drawn after the game stage.
	 */
	Group perspective;
	Image perspectiveMid;
	Image perspectiveUp;
	Image perspectiveRight;
	Image perspectiveDown;
	Image perspectiveLeft;
	
	Stage perspective_stage; 
	/**
	 * Shared by every drag listener. Touch-down stores the actor-local point, and each drag adds
	 * the local difference to the actor's position, so the grabbed point stays under the finger.
	 */
	float touchX, touchY;
	
	//cue 
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Group cueGroup;
	/**
	 * Seconds the cue board has stayed fully shown. cueBoardUpdate hides the board after 6 s, and
	 * showing the board resets this to 0.
	 */
	float cueShowTime;
	
	ShowGreat great;
	
	//guide
	GuideManager guideManager;
	GuideGroup guideGroup;
	
	//pause
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton pauseButton;
	NewButton quitButton;
	NewButton continueButton;
	/**
	 * While true, render skips collisions, logic and stage acting but still draws, so the scene
	 * appears frozen behind the pause panel.
	 */
	boolean gameIsPause;
	
	//flash effect
	Pool<FlashEffectManager> flashPool;
	
	/**
	 * True while the tweezers may grab a barb. A grab clears it so the same contact cannot trigger
	 * a second grab; the end of the pull sets it again.
	 */
	boolean isClamp = true;
	/**
	 * True from the grab until the first qualifying fling. This stops extra flings from queuing
	 * more pull animations.
	 */
	boolean isCanPull = false;
	/**
	 * Kept in a field so it can be dropped from touch focus during a grab and added back after the
	 * pull completes.
	 */
	InputListener barbtweezersListener;
	public ShemaleEndoscopeScreen(TheDentist game, SpriteBatch batch, Assets assets) {
		super(game, batch, assets);
	}
	/**
	 * Resets the per-visit flags and timers. show() calls this first, so returning to the screen
	 * starts from a clean state with a fresh guide manager and flash pool.
	 */
	void init(){
		guideManager = new GuideManager(assets.pass4atlas, 4);
		gameIsPause = false;
		isUsingProp = false;
		barb1IsHealed = false;
		barb2IsHealed = false;
		isClamp = true;
		isCanPull = false;
		cueShowTime = 0;
		flashPool =  new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	/**
	 * Per frame: clear to black, then (if not paused) run logic in the order collisions, mask
	 * clamp, cue board, end check, then act all three stages. Drawing always happens in game,
	 * perspective, UI order, so later stages cover earlier ones.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			checkCollision();
			//keep the view inside its bounds
			update();
			//cueboard
			cueBoardUpdate(delta);
			//special over method
			gameOver();
			stage.act();
			perspective_stage.act();
			ui_stage.act();
		}
		stage.draw();
		perspective_stage.draw();
		ui_stage.draw();
		// Set by the back key while paused. Unloading the level atlases and switching screens then
		// happens here, after drawing. The low-quality path goes through the loading screen with
		// state 50; otherwise it goes straight to level select.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass4atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass4atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	
	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the whole scene on every show. hide() clears the game stage and mask, and this method
	 * recreates them.
	 */
	@Override
	public void show() {
		init();
		perspective_stage = new Stage(480, 800, false, batch);
		perspective = new Group();
		perspective.setSize(720, 1222);
		// x = -720/2 + 240 = -120 and y = -211, so the mask's window (group-local x 240, y 422)
		// lands at stage (120, 211). update() later keeps x in [-240, 0] and y in [-422, 0].
		perspective.setPosition(-perspective.getWidth() / 2 + 240, -211);
		perspective_stage.addActor(perspective);
		
		// The bottom patch is 720x422. The left and right 240x244 patches flank the middle image
		// at y 422, and the top patch starts at 422 + 244 = 666 and is 556 tall. That reaches
		// 1222, the group height.
		perspectiveDown = new Image(assets.pass4atlas.findRegion("gray_cover"));
		perspectiveDown.setSize(720, 422);
		perspectiveDown.setPosition(0,0);
		perspective.addActor(perspectiveDown);
		
		perspectiveLeft = new Image(assets.pass4atlas.findRegion("gray_cover"));
		perspectiveLeft.setSize(240, 244);
		perspectiveLeft.setPosition(0,422);
		perspective.addActor(perspectiveLeft);
		
		perspectiveMid = new Image(assets.pass4atlas.findRegion("perspective"));
		perspectiveMid.setPosition(240, 422);
		perspective.addActor(perspectiveMid);
		
		perspectiveRight = new Image(assets.pass4atlas.findRegion("gray_cover"));
		perspectiveRight.setSize(240, 244);
		perspectiveRight.setPosition(perspectiveMid.getX() + perspectiveMid.getWidth(), 422);
		perspective.addActor(perspectiveRight);
		
		perspectiveUp = new Image(assets.pass4atlas.findRegion("gray_cover"));
		perspectiveUp.setSize(720, 556);
		perspectiveUp.setPosition(0, perspectiveRight.getY() + perspectiveRight.getHeight());
		perspective.addActor(perspectiveUp);
		
		
		stage = new GameStage(480, 800, false, batch);
		// Back key order of precedence: close an open prompt, else close an open store, else quit
		// the level from the pause panel, else open the pause panel.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode == Keys.BACK){
					if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f,0.8f), visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0f, 0f,0.2f),moveTo(240, 400,0.2f)),visible(false)));
						black_cover.addAction(sequence(alpha(0f,0.2f),visible(false)));
					}else if(pauseGroup.isVisible()){
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						// Resets level state like the quit button does. The screen switch is
						// deferred to render through isCanSetScreen instead of happening inside
						// the key event.
						Data.getInstance().initLevel4();
						isCanSetScreen = true;
						//flurry
						if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_04", false)){
							Map<String, String> localFlurryParams = new HashMap<String, String>();
							localFlurryParams.put("level3", "level3_04");
							FlurryAgent.logEvent("level", localFlurryParams);
							Data.getInstance().getFlurryPrefs().putBoolean("level3_04", true);
							Data.getInstance().getFlurryPrefs().flush();
						}
					}else{
						AudioManager.getInstance().play(assets.sound_button_short);
						
						if(!Data.getInstance().isAdFree()){
							// Message 5 goes to the platform handler only when ads are not
							// disabled. The continue button always sends message 6.
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						
						pauseGroup.setVisible(true);
						pause_black_cover.setVisible(true);
						gameIsPause = true;
					}
				}
				return super.keyDown(event, keycode);
			}
			
		});
		ui_stage = new Stage(480, 800,false,batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,perspective_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.pass4atlas.findRegion("throat_background"));
		background.setPosition(0,140);
		stage.addActor(background);
		
		// Works on a copy of the atlas region, so flipping it vertically does not change the
		// shared atlas region used by other images.
		TextureRegion region = new TextureRegion(assets.pass4atlas.findRegion("barb"));
		region.flip(false, true);
		barb1 = new Image(region);
		barb1.setPosition(146,602);
		barb1.setRotation(-150);
		stage.addActor(barb1);
		
		// Four corners of barb1's unrotated box with the lowest 25 px removed. The tweezers tip
		// therefore has to reach the upper part of the barb.
		float[] barb1Vector = {barb1.getX(), barb1.getY() + 25,
				barb1.getX() + barb1.getWidth(), barb1.getY() + 25,
				barb1.getX() + barb1.getWidth(), barb1.getY() + barb1.getHeight(),
				barb1.getX(), barb1.getY() + barb1.getHeight() };
		barb1Polygon = new Polygon(barb1Vector);
		barb1Polygon.setOrigin(barb1.getX(), barb1.getY());
		barb1Polygon.setRotation(-150);
		
		barb1Cover = new Image(assets.pass4atlas.findRegion("barbcover"));
		// Centers the cover on barb1's pivot point (146, 602), shifted 4 px left and 5 px down.
		barb1Cover.setPosition(146 - barb1Cover.getWidth() / 2 - 4,602 - barb1Cover.getHeight() / 2 - 5);
		stage.addActor(barb1Cover);
		
		TextureRegion region2 = new TextureRegion(assets.pass4atlas.findRegion("barb"));
		region2.flip(false, true);
		barb2 = new Image(region2);
		barb2.setPosition(423,568);
		barb2.setRotation(150);
		stage.addActor(barb2);
		
		float[] barb2Vector = {barb2.getX(), barb2.getY() + 25,
				barb2.getX() + barb2.getWidth(), barb2.getY() + 25,
				barb2.getX() + barb2.getWidth(), barb2.getY() + barb2.getHeight(),
				barb2.getX(), barb2.getY() + barb2.getHeight() };
		barb2Polygon = new Polygon(barb2Vector);
		barb2Polygon.setOrigin(barb2.getX(), barb2.getY());
		barb2Polygon.setRotation(150);
		
		barb2Cover = new Image(assets.pass4atlas.findRegion("barbcover"));
		// Centers the cover on (423, 569), one pixel above barb2's pivot y of 568, with no extra x
		// shift.
		barb2Cover.setPosition(423 - barb2Cover.getWidth() / 2 ,569 - barb2Cover.getHeight() / 2);
		stage.addActor(barb2Cover);
		
		pustule1 = new Pustule(assets.pass4atlas, 0);
		pustule1.setPosition(89, 390);
		stage.addActor(pustule1);
		
		pustule2 = new Pustule(assets.pass4atlas, 1);
		pustule2.setPosition(364, 394);
		stage.addActor(pustule2);
		
		pustule3 = new Pustule(assets.pass4atlas, 2);
		pustule3.setPosition(55, 325);
		stage.addActor(pustule3);
		
		bacterial1 = new Bacterial(assets.pass4atlas, 1, assets);
		bacterial1.setTrajectory(123, 400, 70, 14, true);
		stage.addActor(bacterial1);
		bacterial2 = new Bacterial(assets.pass4atlas, 0, assets);
		bacterial2.setTrajectory(317, 428, 50, 11, true);
		stage.addActor(bacterial2);
		bacterial3 = new Bacterial(assets.pass4atlas, 0, assets);
		bacterial3.setTrajectory(308, 358, 100, 16, false);
		stage.addActor(bacterial3);
		bacterial4 = new Bacterial(assets.pass4atlas, 1, assets);
		bacterial4.setTrajectory(240, 300, 220, 21, true);
		stage.addActor(bacterial4);
		
		background_cover = new Group();
		background_cover.setSize(720, 1222);
		background_cover.setPosition(-perspective.getWidth() / 2 + 240, -211);
		// Pans both masks by dragging. It is refused while a tool is in use, and a touch also
		// slides the cue board away if it is shown. Returning true from touchDown is what makes
		// drag events arrive.
		background_cover.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// x and y are local to the moving group. Adding x - touchX each event makes the
				// mask follow the finger; update() clamps the result on the next frame.
				float dragX = perspective.getX();
				float dragY = perspective.getY();
				if(x != touchX){
					dragX +=  x - touchX;
				}
				if(y != touchY){
					dragY += y - touchY;
				}
				perspective.setPosition(dragX, dragY);
				background_cover.setPosition(dragX, dragY);
			}
		});
		
		stage.addActor(background_cover);
		
		background_coverDown = new Image(assets.pass4atlas.findRegion("black_cover"));
		background_coverDown.setSize(720, 422);
		background_coverDown.setPosition(0,0);
		background_cover.addActor(background_coverDown);
		
		background_coverLeft = new Image(assets.pass4atlas.findRegion("black_cover"));
		background_coverLeft.setSize(240, 244);
		background_coverLeft.setPosition(0,422);
		background_cover.addActor(background_coverLeft);
		
		background_coverMid = new Image(assets.pass4atlas.findRegion("backgroundcover"));
		background_coverMid.setPosition(240, 422);
		background_cover.addActor(background_coverMid);
		
		background_coverRight = new Image(assets.pass4atlas.findRegion("black_cover"));
		background_coverRight.setSize(240, 244);
		background_coverRight.setPosition(background_coverMid.getX() + background_coverMid.getWidth(), 422);
		background_cover.addActor(background_coverRight);
		
		background_coverUp = new Image(assets.pass4atlas.findRegion("black_cover"));
		background_coverUp.setSize(720, 556);
		background_coverUp.setPosition(0, background_coverRight.getY() + background_coverRight.getHeight());
		background_cover.addActor(background_coverUp);
		
		sterilamp = new Sterilamp(assets.pass4atlas);
		sterilamp.setPosition(480 / (propsNum + 1) - sterilamp.getWidth() / 2, - 20);
		sterilamp.setResetPosition(480 / (propsNum + 1) - sterilamp.getWidth() / 2,  -20);
		// Touch-down is refused while isUsingProp is set. Otherwise it records the grab point,
		// starts the lamp guide, raises the lamp and turns it on. touchUp stops the guide and
		// calls reset; the starting position was given through setResetPosition.
		sterilamp.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.sterilampGuideAnimation);
				sterilamp.toFront();
				sterilamp.setWork(true);
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = sterilamp.getX();
				float dragY = sterilamp.getY();
				if(x != touchX){
					dragX +=  x - touchX;
				}
				if(y != touchY){
					dragY += y - touchY;
				}
				sterilamp.setPosition(dragX, dragY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				sterilamp.reset();
			}
		});
		stage.addActor(sterilamp);
		
		laserKnife = new LaserKnife(assets.pass4atlas,assets);
		laserKnife.setPosition(960 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		laserKnife.setResetPosition(960 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
		// Same pattern as the lamp. setWork(true) enables the knife, and checkCollision reads it
		// through isWork together with the lightning point.
		laserKnife.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.laserKnifeGuideAnimation);
				laserKnife.toFront();
				laserKnife.setWork(true);
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = laserKnife.getX();
				float dragY = laserKnife.getY();
				if(x != touchX){
					dragX +=  x - touchX;
				}
				if(y != touchY){
					dragY += y - touchY;
				}
				laserKnife.setPosition(dragX, dragY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				laserKnife.reset();
			}
		});
		stage.addActor(laserKnife);
		
		ointment = new Ointment(assets.pass4atlas,assets);
		ointment.setPosition(1440 / (propsNum + 1) - ointment.getWidth() / 2, -20);
		ointment.setResetPosition(1440 / (propsNum + 1) - ointment.getWidth() / 2, -20);
		// Unlike the lamp and knife, the ointment is activated through isTouched. checkCollision
		// requires this flag, so releasing the tool clears it before reset.
		ointment.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.ointmentGuideAnimation);

				ointment.isTouched=true;
				ointment.toFront();
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = ointment.getX();
				float dragY = ointment.getY();
				if(x != touchX){
					dragX +=  x - touchX;
				}
				if(y != touchY){
					dragY += y - touchY;
				}
				ointment.setPosition(dragX, dragY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				ointment.isTouched=false;
				ointment.reset();
			}
		});
		stage.addActor(ointment);
		
		barbtweezers = new Barbtweezers(assets.pass4atlas,assets);
		barbtweezers.setPosition(1920 / (propsNum + 1) - barbtweezers.getWidth() / 2 , -20);
		barbtweezers.setResetPosition(1920 / (propsNum + 1) - barbtweezers.getWidth() / 2 , -20);
		// Same drag pattern, with isTouched as the activation flag. checkCollision may remove this
		// listener from touch focus in the middle of a drag when the tip reaches a barb.
		barbtweezersListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.barbtweezersGuideAnimation);

				barbtweezers.isTouched=true;
				barbtweezers.toFront();
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float dragX = barbtweezers.getX();
				float dragY = barbtweezers.getY();
				if(x != touchX){
					dragX +=  x - touchX;
				}
				if(y != touchY){
					dragY += y - touchY;
				}
				barbtweezers.setPosition(dragX, dragY);
				
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				guideGroup.stop();
				barbtweezers.isTouched=false;
				barbtweezers.reset();
			}
		};
		barbtweezers.addListener(barbtweezersListener);
		stage.addActor(barbtweezers);
		
		//cue board
		cueGroup = new Group();
		// Toggles the board between shown (x 0) and hidden (x -131), using -50 as the dividing
		// line. Clicks are ignored while a move is still running, so slides never stack.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),0.3f));
					}else{
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
					}

				}
			}
		});
		// A rightward fling shows a hidden board and a leftward fling hides a shown one. Other
		// combinations, or any fling during a running move, do nothing.
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(),0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		perspective_stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Places the board so its top edge is at y 730.
		cueGroup.setPosition(0, 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		
		cue_checkbox = new Image[4];
		for(int i = 0; i < cue_checkbox.length; i++ ){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Lays the four boxes out in a 2x2 grid: i % 2 picks the column (58 px apart) and i /
			// 2 picks the row (45 px apart). For i = 3: x = 45 + 58 = 103, y = height - 55 - 45.
			cue_checkbox[i].setPosition(45 + i % 2 * 58,
					cue_board.getHeight() -  55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[4];
		for(int i = 0; i < cue_tick.length; i++ ){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + i % 2 * 58,
					cue_board.getHeight() -  55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// Index order matches the tick checks in cueBoardUpdate: 0 lamp/bacteria, 1 knife/inner
		// pustules, 2 ointment/pustule widgets, 3 tweezers/barbs.
		cue_image = new Image[4];
		cue_image[0] = new Image(assets.pass4atlas.findRegion("cue_sterilamp"));
		cue_image[1] = new Image(assets.pass4atlas.findRegion("cue_laser_knife"));
		cue_image[2] = new Image(assets.pass4atlas.findRegion("cue_ointment"));
		cue_image[3] = new Image(assets.pass4atlas.findRegion("cue_barbtweezers"));
		for(int i = 0; i < cue_image.length; i++ ){
			cue_image[i].setPosition(10 + i % 2 * 58,
					cue_board.getHeight() -  60 - i / 2 * 45);
			cueGroup.addActor(cue_image[i]);
		}

		//great 
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		//win 
		initEndClear();
		// guide hand
		guideGroup = new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470 - guideGroup.getWidth(), 
				790 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		////////////////////////////////
		//
		//	pause main
		//
		///////////////////////////////
		//button
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800 - pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				// Message 5 goes to the platform handler only when ads are not disabled, as in the
				// back-key path.
				if(!Data.getInstance().isAdFree()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
				}
				
				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause = true;
			}
		});
		ui_stage.addActor(pauseButton);
		//black_cover
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// The empty ClickListener handles touch-down on the half-transparent cover, so taps on it
		// are marked handled by the UI stage while paused.
		pause_black_cover.addListener(new ClickListener(){
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		//pause panel
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		// 20 px borders on each side with the middle height set to 160 make the panel 20 + 160 +
		// 20 = 200 px tall.
		NinePatch board = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		board.setMiddleHeight(160);
		pauseBoard = new Image(board);
		pauseGroup.addActor(pauseBoard);
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centers the title horizontally and places it so half of it sits above the panel's top
		// edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
				pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton .setPosition(40, 40);
		// Does the same work as the back key in pause, but unloads the atlases and switches
		// screens immediately instead of going through isCanSetScreen.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel4();
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass4atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass4atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				//flurry
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_04", false)){
					Map<String, String> localFlurryParams = new HashMap<String, String>();
					localFlurryParams.put("level3", "level3_04");
					FlurryAgent.logEvent("level", localFlurryParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_04", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		// Hides the pause panel and cover and resumes frame logic. Message 6 is sent on every
		// continue.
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
		super.show();
	}
	/**
	 * Clears the game stage and the mask group so that the next show() can rebuild them without
	 * duplicates.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
		perspective.clear();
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
		if (stage != null) {
			stage.dispose();
		}
		if (perspective_stage != null) {
			perspective_stage.dispose();
		}
	}
	/**
	 * Runs once per unpaused frame. The knife and ointment each act on at most one pustule per
	 * frame, because the earlier pustule in each if/else chain wins. Each bacterium is tested on
	 * its own, and the barb grab happens at most once per contact.
	 */
	public void checkCollision(){
		// A strike needs the knife's lightning point inside the pustule's rectangle, the inner
		// pustule image still visible, and the knife working.
		if(pustule1.getRectangle().contains(laserKnife.getLightningPoint()) && pustule1.pustule.isVisible() && laserKnife.isWork()){
			pustule1.isStruck();
		}else if(pustule2.getRectangle().contains(laserKnife.getLightningPoint()) && pustule2.pustule.isVisible() && laserKnife.isWork()){
			pustule2.isStruck();
		}else if(pustule3.getRectangle().contains(laserKnife.getLightningPoint()) && pustule3.pustule.isVisible() && laserKnife.isWork()){
			pustule3.isStruck();
		}
		// The whole ointment rectangle must lie inside the pustule rectangle. Treatment only
		// applies while that pustule's wound image is visible.
		if(ointment.isTouched && pustule1.getRectangle().contains(ointment.getRectangle()) && pustule1.wound.isVisible()){
			pustule1.isTreated();
			ointment.squeeze();
		}else if(ointment.isTouched && pustule2.getRectangle().contains(ointment.getRectangle()) && pustule2.wound.isVisible()){
			pustule2.isTreated();
			ointment.squeeze();
		}else if(ointment.isTouched && pustule3.getRectangle().contains(ointment.getRectangle()) && pustule3.wound.isVisible()){
			pustule3.isTreated();
			ointment.squeeze();
		}
		
		if(bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
			bacterial1.isEliminated();
		}
		if(bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
			bacterial2.isEliminated();
		}
		if(bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
			bacterial3.isEliminated();
		}
		if(bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
			bacterial4.isEliminated();
		}
		
		// Grab sequence: lock the other tools, snap the tweezers to a fixed offset from the barb,
		// end the current drag, strip the tweezers' listeners and actions, attach the barb through
		// pinch, hide the barb behind its cover, and center both masks on the tip. update() then
		// clamps the masks on the next frame.
		if(barbtweezers.isTouched &&  barb1Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)){
			if(isClamp && barb1.isVisible()){
				isUsingProp = true;
				barbtweezers.setPosition(barb1.getX() + barb1.getWidth() / 2 - 32 + 27, 
						barb1.getY() + barb1.getHeight() / 2 - 182 - 115);
				stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
				barbtweezers.clear();
				barbtweezers.pinch(barb1, 27,-115,0, 0, -150);
				barb1Cover.toFront();
				barb1.setVisible(false);
				// Puts the tip at group-local (360, 551) of both masks. For example, a tip at
				// (300, 500) gives a mask position of (-60, -51), which lies inside the clamp
				// range.
				background_cover.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 551);
				perspective.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 551);
				isClamp = false;
				isCanPull = true;
				// A gesture listener is added because clear() removed the drag listener. While
				// isCanPull is set, only a fling with velocityY below -200 starts the pull.
				barbtweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull){
							if(velocityY < -200){
								// The pull nudges the tweezers by (18, -31.2) over 0.7 s with
								// pow4In easing, waits 0.5 s, then slides to (480, 170) over 0.5
								// s, so the whole pull takes 1.7 s.
								barbtweezers.addAction(sequence(moveBy(18, -31.2f,0.7f, Interpolation.pow4In),delay(0.5f),
										moveTo(480, 170,0.5f),run(new Runnable() {
											@Override
											public void run() {
												// After the pull, tools are usable again and the
												// barb is marked healed. The gesture listener is
												// removed before the drag listener returns, so later
												// flings cannot restart a pull.
												isUsingProp = false;
												guideGroup.stop();
												barb1IsHealed = true;
												barbtweezers.clearListeners();
												barbtweezers.resetPosition();
												barbtweezers.addListener(barbtweezersListener);
												barb1Cover.setVisible(false);
												isClamp = true;
											}
										})));
								// Cleared as soon as the pull is queued, so further flings during
								// the 1.7 s animation are ignored.
								isCanPull = false;
							}
						}
					}
				});
			}
		}else if(barbtweezers.isTouched &&  barb2Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)){
			if(isClamp && barb2.isVisible()){
				isUsingProp = true;
				barbtweezers.setPosition(barb2.getX() + barb2.getWidth() / 2 - 32 - 40, 
						barb2.getY() + barb2.getHeight() / 2 - 182 - 108);
				stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
				barbtweezers.clear();
				barbtweezers.pinch(barb2, -40,-108,0, 0, 150);
				barb2Cover.toFront();
				barb2.setVisible(false);
				background_cover.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 561);
				perspective.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 561);
				isClamp = false;
				isCanPull = true;
				barbtweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull){
							if(velocityY < -200){
								barbtweezers.addAction(sequence(moveBy(-18, -31.2f,0.7f, Interpolation.pow4In),delay(0.5f),
										moveTo(480, 170,0.5f),run(new Runnable() {
											@Override
											public void run() {
												isUsingProp = false;
												guideGroup.stop();
												barb2IsHealed = true;
												barbtweezers.clearListeners();
												barbtweezers.resetPosition();
												barbtweezers.addListener(barbtweezersListener);
												barb2Cover.setVisible(false);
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
	}
	/**
	 * Keeps both masks within x [-240, 0] and y [-422, 0]. On the 480x800 stage a 720x1222 mask
	 * then always covers the screen, since 720 - 240 = 480 and 1222 - 422 = 800.
	 */
	public void update(){
		//keep the view inside its bounds
		if(perspective.getX() >= 0){
			perspective.setX(0);
		}
		if(perspective.getY() >= 0){
			perspective.setY(0);
		}
		if(perspective.getX() <= -240){
			perspective.setX(-240);
		}
		if(perspective.getY() <= -422){
			perspective.setY(-422);
		}
		if(background_cover.getX() >= 0){
			background_cover.setX(0);
		}
		if(background_cover.getY() >= 0){
			background_cover.setY(0);
		}
		if(background_cover.getX() <= -240){
			background_cover.setX(-240);
		}
		if(background_cover.getY() <= -422){
			background_cover.setY(-422);
		}
	}
	/**
	 * Auto-hides the shown board after 6 s, and only if no move is running. Each tick is set at
	 * most once because its own visibility guards it, and every new tick plays a wobble of +5,
	 * -10, +5 degrees over 0.4 s with no net rotation.
	 */
	void cueBoardUpdate(float flow){
		if(cueGroup.getX() >= 0){
			cueShowTime += flow;
			if(cueShowTime >= 6f){
				if(cueGroup.getActions().size == 0){
					cueShowTime = 0;
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
			}
		}
		// Tick 0 is set when all four bacteria are hidden.
		if(!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()){
			if(!cue_tick[0].isVisible()){
				cue_tick[0].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		// Tick 1 depends only on the inner pustule images, which the knife hides through isStruck
		// or removeDisease hides directly.
		if(!pustule1.pustule.isVisible() && !pustule2.pustule.isVisible() && !pustule3.pustule.isVisible() ){
			if(!cue_tick[1].isVisible()){
				cue_tick[1].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		// Tick 2 depends on the outer pustule widgets, which become hidden after treatment or
		// through removeDisease.
		if(!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() ){
			if(!cue_tick[2].isVisible()){
				cue_tick[2].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		if(barb1IsHealed && barb2IsHealed ){
			if(!cue_tick[3].isVisible()){
				cue_tick[3].setVisible(true);
				cueGroup.addAction(sequence(rotateBy(5,0.1f),rotateBy(-10,0.2f),rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		
		// Once all four ticks are shown, clearDisable is called a single time, guarded by the
		// clear group's touchable state.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()){
			if(clearGroup.getTouchable() != Touchable.disabled){
				clearDisable();
			}
		}
	}	
	/**
	 * Removes only the earliest unfinished category: bacteria first, then pustules, then barbs.
	 * Every remaining item in that category gets a flash and is hidden 0.2 s later, so repeated
	 * calls finish the level step by step. flurryFirstUse(4) runs on every call.
	 */
	@Override
	public void removeDisease() {
		if(!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()){
			if(!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()){
				if(!barb1IsHealed || !barb2IsHealed){
					if(!barb1IsHealed){
						RemoveFlash(barb1.getX() + barb1.getWidth() / 2 + 20,
								barb1.getY() + barb1.getHeight() / 2 - 120,new Runnable() {
							@Override
							public void run() {
								barb1.setVisible(false);
								barb1Cover.setVisible(false);
								barb1IsHealed = true;
							}
						});
					}
					if(!barb2IsHealed){
						RemoveFlash(barb2.getX() + barb2.getWidth() / 2 - 20,
								barb2.getY() + barb2.getHeight() / 2 - 120,new Runnable() {
							@Override
							public void run() {
								barb2.setVisible(false);
								barb2Cover.setVisible(false);
								barb2IsHealed = true;
							}
						});
					}
				}
			}else{
				// Hides both the inner pustule and the widget, so cues 1 and 2 tick together on
				// the next frame.
				if(pustule1.isVisible()){
					RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2 + 15,
							pustule1.getY() + pustule1.getHeight() / 2 + 20,new Runnable() {
						@Override
						public void run() {
							pustule1.pustule.setVisible(false);
							pustule1.setVisible(false);
						}
					});
				}
				if(pustule2.isVisible()){
					RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2 + 15,
							pustule2.getY() + pustule2.getHeight() / 2 + 20,new Runnable() {
						@Override
						public void run() {
							pustule2.pustule.setVisible(false);
							pustule2.setVisible(false);
						}
					});
				}
				if(pustule3.isVisible()){
					RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2 + 15,
							pustule3.getY() + pustule3.getHeight() / 2 + 20,new Runnable() {
						@Override
						public void run() {
							pustule3.pustule.setVisible(false);
							pustule3.setVisible(false);
						}
					});
				}
			}
		}else{
			if(bacterial1.isVisible()){
				RemoveFlash(bacterial1.getX() + bacterial1.getWidth() / 2,
						bacterial1.getY() + bacterial1.getHeight() / 2,new Runnable() {	
					@Override
					public void run() {
						bacterial1.setVisible(false);
					}
				});
			}
			if(bacterial2.isVisible()){
				RemoveFlash(bacterial2.getX() + bacterial2.getWidth() / 2,
						bacterial2.getY() + bacterial2.getHeight() / 2,new Runnable() {	
					@Override
					public void run() {
						bacterial2.setVisible(false);
					}
				});
			}
			if(bacterial3.isVisible()){
				RemoveFlash(bacterial3.getX() + bacterial3.getWidth() / 2,
						bacterial3.getY() + bacterial3.getHeight() / 2,new Runnable() {	
					@Override
					public void run() {
						bacterial3.setVisible(false);
					}
				});
			}
			if(bacterial4.isVisible()){
				RemoveFlash(bacterial4.getX() + bacterial4.getWidth() / 2,
						bacterial4.getY() + bacterial4.getHeight() / 2,new Runnable() {	
					@Override
					public void run() {
						bacterial4.setVisible(false);
					}
				});
			}
		}
		flurryFirstUse(4);
	}
	/**
	 * Takes a flash from the pool, adds it to the UI stage, shows it at the point, and after 0.2 s
	 * runs the caller's runnable before returning the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	/**
	 * Same as the Vector2 version, but takes separate x and y coordinates; removeDisease uses this
	 * one.
	 */
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	/**
	 * Checked every unpaused frame after cueBoardUpdate. It needs both barbs healed and every
	 * pustule widget and bacterium hidden; then it sets the level's completion flag and switches
	 * to shemaleScreen.
	 */
	public void gameOver(){
		if(barb1IsHealed && barb2IsHealed 
				&& !pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()
				&& !bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible() ){
			Data.getInstance().level4_endoscopIsComplete = true;
			mainGame.setScreen(mainGame.shemaleScreen);
		}
	}
}
