/*
 * Runs a timed endoscope stage in which the player drags three tools: tweezers pull glass out of
 * three wounds, a stun gun works on the opened wounds, and a lamp removes four bacteria. A
 * draggable grey cover with a window sits on its own stage above the game and is moved in step
 * with a matching black cover on the game stage. Each frame, render calls checkCollision, then
 * update to clamp both covers, then cueBoardUpdate to tick checklist items, then gameOver. Once
 * every wound and bacterium is hidden, the remaining time is saved to Data and the game returns to
 * level30Screen. Pause, back-key, quit, replay and failure handlers either resume play or unload
 * this stage's atlases and leave.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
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
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.props.StunGun;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level30EndoscopeScreen extends TimingScreen {

	GameStage stage;

	Image background;

	Glasstweezers glasstweezers;
	StunGun stunGun;
	Sterilamp sterilamp;

	GlassWound glassWound1;
	GlassWound glassWound2;
	GlassWound glassWound3;

	Image wound_cover1;
	Image wound_cover2;
	Image wound_cover3;

	/**
	 * Number of tools. The tools' starting x values are 480, 960 and 1440 divided by (propsNum+1),
	 * which with 3 tools gives 120, 240 and 360: the quarter points of the 480-wide screen.
	 */
	int propsNum=3;
	/**
	 * True while the tweezers are free to grab glass. checkCollision clears it when glass is
	 * gripped, and the last step of the pull sequence sets it back. cueBoardUpdate also waits for
	 * it before ticking the tweezers item.
	 */
	boolean isClamp=true;

	InputListener glasstweezersListener;

	Bacterial bacterial1;
	Bacterial bacterial2;
	Bacterial bacterial3;
	Bacterial bacterial4;

	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;

	ShowGreat great;

	boolean barb1IsHealed;
	boolean barb2IsHealed;

	/**
	 * Lets a single fling start the pull sequence after glass is gripped; the fling handler clears
	 * it right away so further flings add no more sequences.
	 */
	boolean isCanPull=false;

	/**
	 * Holds the grey window cover and the checklist board. It is drawn after the game stage, so
	 * both appear above the game.
	 */
	Stage perspective_stage;
	Group perspective;
	Group background_cover;
	Image background_coverMid;
	Image background_coverUp;
	Image background_coverDown;
	Image background_coverLeft;
	Image background_coverRight;
	Image perspectiveMid;
	Image perspectiveDown;
	Image perspectiveUp;
	Image perspectiveLeft;
	Image perspectiveRight;

	/**
	 * Touch-down point shared by the cover and tool drag listeners, in the touched actor's local
	 * coordinates.
	 */
	float touchX,touchY;

	/**
	 * Seconds the checklist board has been fully shown; cueBoardUpdate slides it away at 6.
	 */
	float cueShowTime;

	NewButton pauseButton;

	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton replayButton;
	NewButton continueButton;
	Image pause_black_cover;

	/**
	 * While true, render skips all logic, actor updates and the countdown, but still draws so the
	 * pause panel stays on screen.
	 */
	boolean gameIsPause;

	Pool<FlashEffectManager> flashPool;
	public Level30EndoscopeScreen(TheDentist mainGame, SpriteBatch batch,
						   Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets the per-run flags. show calls this first, so each time the screen is shown it starts
	 * from the same state.
	 */
	void init(){
		gameIsPause=false;
		gameIsFinish=false;
		isUsingProp=false;
		barb1IsHealed=false;
		barb2IsHealed=false;
		isClamp=true;
		isCanPull=false;
		cueShowTime=0;
		// Pool of flash actors for RemoveFlash; a new FlashEffectManager is built only when the
		// pool has none free.
		flashPool=new Pool<FlashEffectManager>() {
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

		// Order matters: collisions and cover moves are applied first, then update clamps the
		// covers in the same frame, then the checklist and the win check run before the stages
		// act.
		if(!gameIsPause){
			checkCollision();
			update();
			cueBoardUpdate(delta);
			gameOver();

			stage.act();
			perspective_stage.act();
			ui_stage.act();
			countDown(delta);
		}
		stage.draw();
		perspective_stage.draw();
		ui_stage.draw();

		// Set by the back key or the failure flow. Low-quality devices unload the low-resolution
		// atlases and go to the loading screen; others unload the normal atlases and go straight
		// to the timing selection screen.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				this.assets.manager.unload("data/pass30atlas_low.atlas");
				this.assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else{
				this.assets.manager.unload("data/pass30atlas.atlas");
				this.assets.manager.unload("data/bg5atlas.atlas");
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
		init();

		// The grey cover is built first, so the group's geometry is known when the black cover on
		// the game stage is given the same position.
		perspective_stage=new Stage(480,800,false,batch);
		perspective=new Group();
		perspective.setSize(720,1222);
		// A 720-wide group centred on the 480-wide screen: x = -360+240 = -120, y = -211. The
		// window image at group (240,422) therefore shows at screen (120,211).
		perspective.setPosition(-perspective.getWidth()/2+240,-211);
		perspective_stage.addActor(perspective);
		perspectiveDown=new Image(assets.pass30atlas.findRegion("gray_cover"));
		perspectiveDown.setSize(720,422);
		perspectiveDown.setPosition(0,0);
		perspective.addActor(perspectiveDown);
		perspectiveLeft=new Image(assets.pass30atlas.findRegion("gray_cover"));
		perspectiveLeft.setSize(240,244);
		perspectiveLeft.setPosition(0,422);
		perspective.addActor(perspectiveLeft);
		perspectiveMid=new Image(assets.pass30atlas.findRegion("perspective"));
		perspectiveMid.setPosition(240,422);
		perspective.addActor(perspectiveMid);
		perspectiveRight=new Image(assets.pass30atlas.findRegion("gray_cover"));
		perspectiveRight.setSize(240,244);
		perspectiveRight.setPosition(perspectiveMid.getX()+perspectiveMid.getWidth(),422);
		perspective.addActor(perspectiveRight);
		perspectiveUp=new Image(assets.pass30atlas.findRegion("gray_cover"));
		perspectiveUp.setSize(720,556);
		// The top strip starts where the 244-high side strips end: 422+244 = 666. Then 666+556 =
		// 1222 fills the group height.
		perspectiveUp.setPosition(0, perspectiveRight.getY()+perspectiveRight.getHeight());
		perspective.addActor(perspectiveUp);

		// Game stage holding the throat, wounds, bacteria, black cover and tools; the back-key
		// listener is attached to it.
		stage=new GameStage(480,800,false,batch);

		//返回键监听
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					// The branches are tried in order. An open prompt closes first, then the
					// store, then an open pause panel quits. A running game opens the pause panel.
					// A finished game leaves only when the failure back button is enabled.
					if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(
								Actions.parallel(Actions.scaleTo(0.8f,0.8f),
										Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(
								Actions.sequence(
										Actions.parallel(Actions.fadeOut(0.2f),
												Actions.scaleTo(0f,0f,0.2f),
												Actions.moveTo(240,400,0.2f)),
										Actions.visible(false)));
						black_cover.addAction(
								Actions.sequence(
										Actions.alpha(0f,0.2f),
										Actions.visible(false)));
					}
					else if(pauseGroup.isVisible()){
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						Data.getInstance().initLevel30();
						// Leaving is deferred to render, which unloads the atlases and switches
						// screens outside this input callback.
						isCanSetScreen=true;
						//flurry通关用户数
						if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_30",false)){
							// Logs the stage event only once: the flag is written and flushed to
							// the prefs, so later visits skip this block.
							Map<String, String> map = new HashMap<String, String>();
							map.put("level3", "level3_30");
							FlurryAgent.logEvent("level", map);
							Data.getInstance().getFlurryPrefs().putBoolean("level3_30",true);
							Data.getInstance().getFlurryPrefs().flush();
						}
					}
					else if(!gameIsFinish){
						AudioManager.getInstance().play(assets.sound_button_short);
						if(!Data.getInstance().isAdFree()){
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						pauseGroup.setVisible(true);
						pause_black_cover.setVisible(true);
						gameIsPause=true;
					}
					else if(gameIsFinish&&failed_backButton.getTouchable()== Touchable.enabled){
						AudioManager.getInstance().play(assets.sound_button_long);
						Data.getInstance().initLevel30();
						isCanSetScreen=true;
					}
				}
				return super.keyDown(event, keycode);
			}
		});

		ui_stage=new Stage(480,800,false,batch);

		// Input is passed to a multiplexer that lists ui_stage first, then the cover stage, then
		// the game stage.
		NewInputMultiplexer multiplexer=new NewInputMultiplexer(ui_stage,perspective_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);

		background=new Image(assets.pass30atlas.findRegion("throat_background"));
		background.setPosition(0,140);
		stage.addActor(background);

		glassWound1=new GlassWound(assets.pass30atlas,0,false,false,false,false);
		glassWound1.setPosition(47, 317.5f);
		glassWound1.setRotation(-30);
		stage.addActor(glassWound1);
		wound_cover1=new Image(assets.pass30atlas.findRegion("wound_cover_inside", 0));
		// Cover positions add the background's y offset of 140; for example, 178+140 = 318 for the
		// first wound.
		wound_cover1.setPosition(24, 178+background.getY());
		stage.addActor(wound_cover1);

		glassWound2=new GlassWound(assets.pass30atlas,1,false,false,false,false);
		glassWound2.setPosition(209, 468.5f);
		glassWound2.setRotation(-75);
		stage.addActor(glassWound2);
		wound_cover2=new Image(assets.pass30atlas.findRegion("wound_cover_inside",1));
		wound_cover2.setPosition(210,330+background.getY());
		stage.addActor(wound_cover2);

		glassWound3=new GlassWound(assets.pass30atlas,2,false,false,false,false);
		glassWound3.setPosition(381, 437);
		glassWound3.setRotation(-150);
		stage.addActor(glassWound3);
		wound_cover3=new Image(assets.pass30atlas.findRegion("wound_cover_inside",2));
		wound_cover3.setPosition(383,184+background.getY());
		stage.addActor(wound_cover3);

		bacterial1=new Bacterial(assets.pass30atlas,1,assets);
		bacterial1.setTrajectory(123, 550, 70, 14,true);
		stage.addActor(bacterial1);

		bacterial2=new Bacterial(assets.pass30atlas,0,assets);
		bacterial2.setTrajectory(402, 553, 50, 11,true);
		stage.addActor(bacterial2);

		bacterial3=new Bacterial(assets.pass30atlas,0,assets);
		bacterial3.setTrajectory(288, 328, 100, 16,false);
		stage.addActor(bacterial3);

		bacterial4=new Bacterial(assets.pass30atlas,1,assets);
		bacterial4.setTrajectory(240, 370, 250, 21,true);
		stage.addActor(bacterial4);

		// Same size and start position as the grey cover group. It is dragged in step with that
		// group, so the black and grey covers stay aligned.
		background_cover=new Group();
		background_cover.setSize(720,1222);
		background_cover.setPosition(-perspective.getWidth()/2+240,-211);  //偏移240：居中
		background_cover.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning false while a tool is locked means no drag starts, so the covers
				// cannot be moved during a pull.
				if(isUsingProp){
					return false;
				}
				else{
					// The start point is not updated during the drag. Coordinates are local to the
					// group, and the group moves by the finger's offset, so on the next event the
					// finger is back near the same local point. For example, touching at local x
					// 100 and dragging to 110 moves the group 10, and the finger is again near
					// local 100.
					touchX = x;
					touchY = y;
					// Any touch on the cover while the checklist board is shown (x at 0) slides
					// the board to its hidden x of -131.
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float mx=perspective.getX();
				float my=perspective.getY();

				if(x!=touchX){
					mx+=(x-touchX);
				}
				if(y!=touchY){
					my+=(y-touchY);
				}

				// Both groups get the same position; update later clamps each one into the range x
				// -240..0 and y -422..0.
				perspective.setPosition(mx, my);
				background_cover.setPosition(mx,my);
			}
		});
		stage.addActor(background_cover);
		background_coverDown=new Image(assets.pass30atlas.findRegion("black_cover"));
		background_coverDown.setSize(720,422);
		background_coverDown.setPosition(0,0);
		background_cover.addActor(background_coverDown);
		background_coverLeft=new Image(assets.pass30atlas.findRegion("black_cover"));
		background_coverLeft.setSize(240,244);
		background_coverLeft.setPosition(0,422);
		background_cover.addActor(background_coverLeft);
		background_coverMid=new Image(assets.pass30atlas.findRegion("backgroundcover"));
		background_coverMid.setPosition(240,422);
		background_cover.addActor(background_coverMid);
		background_coverRight=new Image(assets.pass30atlas.findRegion("black_cover"));
		background_coverRight.setSize(240,244);
		background_coverRight.setPosition(background_coverMid.getX()+background_coverMid.getWidth(),422);
		background_cover.addActor(background_coverRight);
		background_coverUp=new Image(assets.pass30atlas.findRegion("black_cover"));
		background_coverUp.setSize(720,556);
		background_coverUp.setPosition(0, background_coverRight.getY()+background_coverRight.getHeight());
		background_cover.addActor(background_coverUp);

		glasstweezers=new Glasstweezers(assets.pass30atlas,assets);
		glasstweezers.setPosition(480/(propsNum+1)-glasstweezers.getWidth()/2,-20);
		glasstweezers.setResetPosition(480/(propsNum+1)-glasstweezers.getWidth()/2,-20);
		// Kept in a field so checkCollision can remove its touch focus while glass is gripped, and
		// the pull sequence can add it back after clearing listeners.
		glasstweezersListener=new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				else{
					touchX = x;
					touchY = y;

					// Marks the tweezers as held, and toFront draws them above the other tools
					// while dragged.
					glasstweezers.isTouched=true;
					glasstweezers.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {
				float mx=glasstweezers.getX();
				float my=glasstweezers.getY();

				if(x!=touchX){
					mx+=(x-touchX);
				}
				if(y!=touchY){
					my+=(y-touchY);
				}

				glasstweezers.setPosition(mx, my);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
				// Lifting the finger returns the tweezers to the reset position set above, unless
				// checkCollision has already taken the touch focus away.
				glasstweezers.isTouched=false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		stage.addActor(glasstweezers);

		stunGun=new StunGun(assets.pass30atlas,assets);
		stunGun.setPosition(960/(propsNum+1)-stunGun.getWidth()/2, -30);
		stunGun.setResetPosition(960/(propsNum+1)-stunGun.getWidth()/2, -30);
		stunGun.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				else {
					touchX = x;
					touchY = y;

					stunGun.toFront();
					// State 1 is the gun's held state; the pan handler below raises it to 2 only
					// while the lightning point is over a usable wound.
					stunGun.setState(1);
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {
				float mx=stunGun.getX();
				float my=stunGun.getY();

				if(x!=touchX){
					mx+=(x-touchX);
				}
				if(y!=touchY){
					my+=(y-touchY);
				}

				stunGun.setPosition(mx, my);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
				stunGun.reset();
			}
		});
		stunGun.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// A wound takes the gun only when it is visible, its glass is gone and its polygon
				// contains the lightning point. Only the first matching wound in order 1, 2, 3
				// gets the pan delta.
				if(!isUsingProp){
					if(glassWound1.isVisible()&&glassWound1.glass.isVisible()==false&&glassWound1.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
						stunGun.setState(2);
						glassWound1.stunGunPan(deltaX, deltaY);
					}
					else if(glassWound2.isVisible()&&glassWound2.glass.isVisible()==false&&glassWound2.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
						stunGun.setState(2);
						glassWound2.stunGunPan(deltaX, deltaY);
					}
					else if(glassWound3.isVisible()&&glassWound3.glass.isVisible()==false&&glassWound3.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
						stunGun.setState(2);
						glassWound3.stunGunPan(deltaX, deltaY);
					}
					else{
						// When the point leaves every wound, the gun drops from state 2 back to 1;
						// any other state is left as it is.
						if(stunGun.getState()==2){
							stunGun.setState(1);
						}
					}
				}
			}
		});
		stage.addActor(stunGun);

		sterilamp=new Sterilamp(assets.pass30atlas);
		sterilamp.setPosition(1440/(propsNum+1)-sterilamp.getWidth()/2, -20);
		sterilamp.setResetPosition(1440/(propsNum+1)-sterilamp.getWidth()/2, -20);
		sterilamp.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
									 int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				else {
					touchX = x;
					touchY = y;

					sterilamp.toFront();
					// The lamp works only while held; checkCollision clears a bacterium only when
					// isWork is true and the lamp point is inside its polygon.
					sterilamp.setWork(true);
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
					return true;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
									 int pointer) {
				float mx=sterilamp.getX();
				float my=sterilamp.getY();

				if(x!=touchX){
					mx+=(x-touchX);
				}
				if(y!=touchY){
					my+=(y-touchY);
				}

				sterilamp.setPosition(mx, my);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
				sterilamp.reset();
			}
		});
		stage.addActor(sterilamp);

		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Taps are ignored while the board is still sliding. At x -50 or less it counts as
				// hidden and slides in to 0, restarting the 6-second timer; otherwise it slides
				// out to -131.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,730 - cue_board.getHeight(),0.3f));
					}
					else{
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					// A rightward fling opens a hidden board and a leftward fling closes a shown
					// one; a fling in the other direction does nothing.
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,730 - cue_board.getHeight(),0.3f));
					}
					else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		// The board is placed on the cover stage so it is drawn above the grey cover and stays
		// fixed while the covers are dragged.
		perspective_stage.addActor(cueGroup);
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Board top at y 730. Its origin is centred so the wobble rotations in cueBoardUpdate turn
		// it about its middle.
		cueGroup.setPosition(0, 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);

		cue_checkbox=new Image[3];
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two-column grid: i=0 at (45, h-55), i=1 at (103, h-55), i=2 at (45, h-100), where h
			// is the board height.
			cue_checkbox[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}

		cue_tick=new Image[3];
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58+45, cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		cue_mark=new Image[3];
		cue_image=new Image[3];
		cue_image[0]=new Image(assets.pass30atlas.findRegion("cue_glasstweezers"));
		cue_image[1]=new Image(assets.pass30atlas.findRegion("cue_stun_gun"));
		cue_image[2]=new Image(assets.pass30atlas.findRegion("cue_sterilamp"));
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
			// Icons use the same grid shifted 35 left and 5 down from the checkboxes. Index 0 is
			// the tweezers, 1 the stun gun and 2 the lamp, matching the tick indices in
			// cueBoardUpdate.
			cue_mark[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}

		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);

		// Sets a 90-second total, then resumes from the left time stored in Data for this level.
		initTotalTime(90);
		setLeftTime(Data.getInstance().level30_left_time);

		initEndTiming();
		initEndClear();

		Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// Placed 10 pixels from the top-left corner of the 800-high UI stage.
		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				if(!Data.getInstance().isAdFree()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
				}
				pauseGroup.setVisible(true);
				pause_black_cover.setVisible(true);
				gameIsPause=true;
			}
		});
		ui_stage.addActor(pauseButton);

		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so the game below stays untouched while paused
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {

			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup=new Group();
		// The nine-patch below has 20-pixel borders around a 400×160 middle, so the panel is
		// 440×200, and 20+440+20 = 480 centres it horizontally.
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		NinePatch patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		patch.setMiddleHeight(160);
		patch.setMiddleWidth(400);
		pauseBoard=new Image(patch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// The title sits half above the panel's top edge: y = 200 minus half the title height.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);

		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel30();
				// Unlike the back key, this leaves right away from inside the click handler,
				// unloading the atlas pair for the device's quality level.
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				//flurry通关用户数
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_30",false)){
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_30");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_30",true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);

		Button.ButtonStyle replayButtonStyle=new Button.ButtonStyle();
		replayButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton=new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
		replayButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Replay spends energy first. Without energy it shows a prompt and sets
				// prompt_state to 1, and the stage is not restarted. With energy, the stage
				// restarts on level30Screen.
				if(Data.getInstance().useEnergy()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					Data.getInstance().initLevel30();
					mainGame.setScreen(mainGame.level30Screen);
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
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				// Clearing the flag lets render run game logic and the countdown again on the next
				// frame.
				gameIsPause=false;
			}
		});
		pauseGroup.addActor(continueButton);

		super.show();
	}

	@Override
	public void hide() {
		super.hide();
		// Clears both stages so that show can rebuild every actor from scratch next time.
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
		// The null checks cover the case where show never ran, so the stages were never created.
		if (stage != null) {
			stage.dispose();
		}
		if (perspective_stage != null) {
			perspective_stage.dispose();
		}
	}

	/**
	 * Only the first glass polygon that contains the tweezers tip is handled in a frame, in order
	 * 1, 2, 3. The bacteria checks after it run independently of each other.
	 */
	public void checkCollision() {
		if(glassWound1.getGlassPolygon().contains(
				glasstweezers.getTweezersPoint().x,
				glasstweezers.getTweezersPoint().y)){
			// Grips the glass only when the tweezers are free and this wound's glass is still
			// shown, so holding the tip inside the polygon does not grip it again.
			if(isClamp&&glassWound1.glass.isVisible()){
				isUsingProp=true;
				isClamp=false;
				// Snaps the tweezers to the glass centre. The per-wound offset, here (25,-30), is
				// the same pair passed to pinch below; wound 2 uses (47,-77) and wound 3 uses
				// (-40,-147).
				glasstweezers.setPosition(glassWound1.glass.getX()+glassWound1.glass.getWidth()/2-22+25, glassWound1.glass.getY()+glassWound1.glass.getHeight()/2-203-30);
				// Drops the drag listener's touch focus. The current drag stops moving the
				// tweezers, and lifting the finger does not reach the touchUp that would reset
				// them.
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers,0, 0);
				// Clears listeners and actions from the tweezers before pinch, so the only input
				// left is the fling listener added below.
				glasstweezers.clear();
				glasstweezers.pinch(glassWound1.glass, 25, -30, glassWound1.glass.getOriginX(), glassWound1.glass.getOriginY(), glassWound1.glass.getRotation());
				glassWound1.glass.setVisible(false);
				wound_cover1.toFront();

				// Centres the window on the tip. With the group at (px-360, py-551), the window
				// corner at group (240,422) lands at (px-120, py-129). update then clamps this;
				// for example, px = 50 gives -310, clamped to -240.
				background_cover.setPosition(glasstweezers.getTweezersPoint().x-360, glasstweezers.getTweezersPoint().y-551);
				perspective.setPosition(glasstweezers.getTweezersPoint().x-360, glasstweezers.getTweezersPoint().y-551);

				isCanPull=true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						// Wound 1 needs a rightward fling faster than 150. Wound 2 needs a
						// downward fling (velocityY below -150 with y up), and wound 3 a leftward
						// fling.
						if(isCanPull&&velocityX>150){
							// Pulls out along the wound's angle over 0.7 s and waits 0.5 s. It
							// then hides the cover and brings the tweezers in front, and slides
							// them off to x 480 over 0.5 s before restoring them.
							glasstweezers.addAction(Actions.sequence(
									Actions.moveBy(31.2f, -18f,0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover1.setVisible(false);
										}
									}),
									Actions.moveTo(480, 170,0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											// Restores free play: it unlocks the tools, swaps the
											// fling listener for the drag listener, and returns
											// the tweezers to their reset position. Setting
											// isClamp here also lets cueBoardUpdate tick the
											// tweezers item.
											isUsingProp=false;
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp=true;
										}
									})));
							isCanPull=false;
						}
					}
				});
			}
		}
		else if(glassWound2.getGlassPolygon().contains(
				glasstweezers.getTweezersPoint().x,
				glasstweezers.getTweezersPoint().y)){
			if(isClamp&&glassWound2.glass.isVisible()){
				isUsingProp=true;
				isClamp=false;
				glasstweezers.setPosition(glassWound2.glass.getX()+glassWound2.glass.getWidth()/2-22+47, glassWound2.glass.getY()+glassWound2.glass.getHeight()/2-203-77);
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers,0, 0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound2.glass, 47, -77, glassWound2.glass.getOriginX(), glassWound2.glass.getOriginY(), glassWound2.glass.getRotation());
				glassWound2.glass.setVisible(false);
				wound_cover2.toFront();

				background_cover.setPosition(glasstweezers.getTweezersPoint().x-345, glasstweezers.getTweezersPoint().y-551);
				perspective.setPosition(glasstweezers.getTweezersPoint().x-345, glasstweezers.getTweezersPoint().y-551);

				isCanPull=true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if(isCanPull&&velocityY<-150){
							glasstweezers.addAction(Actions.sequence(
									Actions.moveBy(9.3f, -34.8f,0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover2.setVisible(false);
										}
									}),
									Actions.moveTo(480, 170,0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp=false;
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp=true;
										}
									})));
							isCanPull=false;
						}
					}
				});
			}
		}
		else if(glassWound3.getGlassPolygon().contains(
				glasstweezers.getTweezersPoint().x,
				glasstweezers.getTweezersPoint().y)){
			if(isClamp&&glassWound3.glass.isVisible()){
				isUsingProp=true;
				isClamp=false;
				glasstweezers.setPosition(glassWound3.glass.getX()+glassWound3.glass.getWidth()/2-22-40, glassWound3.glass.getY()+glassWound3.glass.getHeight()/2-203-147);
				stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers,0, 0);

				glasstweezers.clear();
				glasstweezers.pinch(glassWound3.glass, -40, -147, glassWound3.glass.getOriginX(), glassWound3.glass.getOriginY(), glassWound3.glass.getRotation());
				glassWound3.glass.setVisible(false);
				wound_cover3.toFront();

				background_cover.setPosition(glasstweezers.getTweezersPoint().x-350, glasstweezers.getTweezersPoint().y-548);
				perspective.setPosition(glasstweezers.getTweezersPoint().x-350, glasstweezers.getTweezersPoint().y-548);

				isCanPull=true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if(isCanPull&&velocityX<-150){
							glasstweezers.addAction(Actions.sequence(
									Actions.moveBy(-31.2f, -18f,0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover3.setVisible(false);
										}
									}),
									Actions.moveTo(480, 170,0.5f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp=false;
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp=true;
										}
									})));
							isCanPull=false;
						}
					}
				});
			}
		}

		// Each bacterium is checked separately every frame, so one lamp position inside
		// overlapping polygons hits all of them at once.
		if(bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)){
			if(sterilamp.isWork()){
				bacterial1.isEliminated();
			}
		}
		if(bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)){
			if(sterilamp.isWork()){
				bacterial2.isEliminated();
			}
		}
		if(bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)){
			if(sterilamp.isWork()){
				bacterial3.isEliminated();
			}
		}
		if(bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y)){
			if(sterilamp.isWork()){
				bacterial4.isEliminated();
			}
		}
	}

	/**
	 * Keeps both covers within x -240..0 and y -422..0. At the x limits the window is at screen x
	 * 0 or 240; at the y limits its bottom edge is at y 0 or 422.
	 */
	public void update() {
		if(perspective.getX()>=0){
			perspective.setX(0);
		}
		if(perspective.getY()>=0){
			perspective.setY(0);
		}
		if(perspective.getX()<=-240){
			perspective.setX(-240);
		}
		if(perspective.getY()<=-422){
			perspective.setY(-422);
		}

		if(background_cover.getX()>=0){
			background_cover.setX(0);
		}
		if(background_cover.getY()>=0){
			background_cover.setY(0);
		}
		if(background_cover.getX()<=-240){
			background_cover.setX(-240);
		}
		if(background_cover.getY()<=-422){
			background_cover.setY(-422);
		}
	}

	void cueBoardUpdate(float delta){
		// The timer counts only while the board is fully in (x at 0). After 6 seconds with no
		// slide running, the board hides and the timer restarts.
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131,730 - cue_board.getHeight(),0.3f));
			}
		}
		// Tweezers item: all three glass pieces are hidden and the tweezers have finished their
		// return (isClamp true). The check on the tick's visibility makes each item fire only
		// once.
		if(glassWound1.glass.isVisible()==false&&glassWound2.glass.isVisible()==false&&glassWound3.glass.isVisible()==false&&isClamp&&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);

			// Wobble of +5, -10, +5 degrees over 0.4 s, ending at the start angle.
			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),
					Actions.rotateBy(5,0.1f)));

			great.showGreat();
		}

		// Stun gun item: all three wound actors are hidden.
		if(glassWound1.isVisible()==false&&glassWound2.isVisible()==false&&glassWound3.isVisible()==false&&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);

			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),
					Actions.rotateBy(5,0.1f)));

			great.showGreat();
		}

		// Lamp item: all four bacteria are hidden.
		if(bacterial1.isVisible()==false&&bacterial2.isVisible()==false&&bacterial3.isVisible()==false&&bacterial4.isVisible()==false&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);

			cueGroup.addAction(Actions.sequence(
					Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),
					Actions.rotateBy(5,0.1f)));

			great.showGreat();
		}

		// When all three items are ticked, clearDisable is called. The touchable check makes this
		// happen only once instead of every frame.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()){
			if(clearGroup.getTouchable()!=Touchable.disabled){
				clearDisable();
			}
		}
	}

	@Override
	public void removeDisease() {
		// Clears one group per call: any visible bacteria first. Only when none remain are the
		// visible wounds removed, together with their glass and covers.
		if((bacterial1.isVisible()||bacterial2.isVisible()||bacterial3.isVisible()||bacterial4.isVisible())){
			if(bacterial1.isVisible()){
				RemoveFlash(bacterial1.getX()+bacterial1.getWidth()/2,bacterial1.getY()+bacterial1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial1.setVisible(false);
					}
				});
			}
			if(bacterial2.isVisible()){
				RemoveFlash(bacterial2.getX()+bacterial2.getWidth()/2,bacterial2.getY()+bacterial2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial2.setVisible(false);
					}
				});
			}
			if(bacterial3.isVisible()){
				RemoveFlash(bacterial3.getX()+bacterial3.getWidth()/2,bacterial3.getY()+bacterial3.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial3.setVisible(false);
					}
				});
			}
			if(bacterial4.isVisible()){
				RemoveFlash(bacterial4.getX()+bacterial4.getWidth()/2,bacterial4.getY()+bacterial4.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						bacterial4.setVisible(false);
					}
				});
			}
		}
		else{
			if(glassWound1.isVisible()||glassWound2.isVisible()||glassWound3.isVisible()){
				if(glassWound1.isVisible()){
					RemoveFlash(glassWound1.getX()+glassWound1.getWidth()/2+45,glassWound1.getY()+glassWound1.getHeight()/2+45, new Runnable() {
						@Override
						public void run() {
							glassWound1.glass.setVisible(false);
							wound_cover1.setVisible(false);
							glassWound1.setVisible(false);
						}
					});
				}
				if(glassWound2.isVisible()){
					RemoveFlash(glassWound2.getX()+glassWound2.getWidth()/2+60,glassWound2.getY()+glassWound2.getHeight()/2-5, new Runnable() {
						@Override
						public void run() {
							glassWound2.glass.setVisible(false);
							wound_cover2.setVisible(false);
							glassWound2.setVisible(false);
						}
					});
				}
				if(glassWound3.isVisible()){
					RemoveFlash(glassWound3.getX()+glassWound3.getWidth()/2+20,glassWound3.getY()+glassWound3.getHeight()/2-65, new Runnable() {
						@Override
						public void run() {
							glassWound3.glass.setVisible(false);
							wound_cover3.setVisible(false);
							glassWound3.setVisible(false);
						}
					});
				}
			}
		}
		// Called after either branch, including when nothing was left to remove.
		flurryFirstUse(30);
	}

	/**
	 * Takes a flash from the pool and shows it on the UI stage. After 0.2 s it runs the callback,
	 * which usually hides the target, then returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime=0.2f;
		// Pooled objects are reused across calls, so this method adds the flash to the stage again
		// each time before showing it.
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
				})));
	}

	/**
	 * Same flow as the Vector2 version; the centre is given as separate x and y values.
	 */
	void RemoveFlash(float x,float y, Runnable runnable){
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(Actions.sequence(
				Actions.delay(delayTime),
				Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Win check run every frame: the stage ends only when all three wounds and all four bacteria
	 * are hidden.
	 */
	public void gameOver() {
		if(!glassWound1.isVisible()&&!glassWound2.isVisible()&&!glassWound3.isVisible()&&
				!bacterial1.isVisible()&&
				!bacterial2.isVisible()&&
				!bacterial3.isVisible()&&
				!bacterial4.isVisible()){
			// The guard makes the save and screen switch happen only once, even though the
			// condition stays true on later frames.
			if(!gameIsFinish){
				gameIsFinish = true;
				// Records that this part is complete and saves the remaining time, which show
				// reads back via setLeftTime.
				Data.getInstance().level30_endoscopIsComplete=true;
				Data.getInstance().level30_left_time=getLeftTime();
				mainGame.setScreen(mainGame.level30Screen);
			}
		}
	}

	/**
	 * Leaves after a failure, unloading the atlases for the device's quality level in the same way
	 * as the quit button, but without stopping music or logging the stage event.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		Data.getInstance().initLevel30();
		if(mainGame.pTypeIsLow){
			assets.manager.unload("data/pass30atlas_low.atlas");
			assets.manager.unload("data/bg5atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}
		else{
			assets.manager.unload("data/pass30atlas.atlas");
			assets.manager.unload("data/bg5atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * Same energy rule as the pause panel's replay button.
	 */
	@Override
	void failedReplayClick() {
		if(Data.getInstance().useEnergy()){
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			Data.getInstance().initLevel30();
			mainGame.setScreen(mainGame.level30Screen);
		}else{
			showPrompt("No energy, please wait OR buy");
			prompt_state=1;
		}
	}

	@Override
	void GameFailedOther() {
		// Cancels any drag in progress, and setting isUsingProp makes every tool and cover
		// touch-down refuse new drags after a failure.
		stage.cancelTouchFocus();
		isUsingProp=true;

		//flurry失败
		Map<String,String> map=new HashMap<String, String>();
		map.put("failednum", "failed_06");
		FlurryAgent.logEvent("failed", map);
	}
}
