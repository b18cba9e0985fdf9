/*
 * Runs one dental level in which a typed-out dialogue intro leads into play, and the player drags
 * an endoscope from a slide-up props board onto the patient's throat. show() loads this level's
 * atlases synchronously and builds two stages: the game stage for the patient, teeth, props and
 * cue board, and ui_stage for pause, dialogue, photo and finish widgets. render() only advances
 * the game stage while gameIsPause is false, and only runs the play checks once gameIsStart is
 * set. Touching the throat circle with the tool opens ShemaleEndoscopeScreen. When the screen is
 * shown again with Data.level4_endoscopIsComplete set, the dialogue is skipped and gameOver() runs
 * a one-time finish sequence of photo, flash and Done button.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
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
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ShemaleScreen extends BaseScreen{
	
	Image background;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	GuideManager guideManager;
	/**
	 * Expression state: 0 while idle, 1 once the endoscope has been held for 0.5 s;
	 * chooseExpression() maps it to an animation every unpaused frame.
	 */
	int state=0;
	Image shemale;
	/**
	 * Row 0 holds the upper teeth and row 1 the lower; indices 0-3 come straight from atlas
	 * regions and 4-7 are their horizontally mirrored copies.
	 */
	Image[][] teeth;
	Image board;
	Image endoscope;
	Group propsBoard;
	ShemaleEndoscopeScreen shemaleEndoscopeScreen;
	/**
	 * Reused every frame by checkCollision() to hold the endoscope tip point, so no vector is
	 * allocated per frame.
	 */
	Vector2 endoscopePoint;
	PhotoSpine photoSpine;
	/**
	 * Grab point in the endoscope's own coordinates, recorded on touch down and used as the
	 * reference for drag deltas.
	 */
	float touchX,touchY;
	
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	/**
	 * Seconds the cue board has been open; cueBoardUpdate() slides it away after 6.
	 */
	float cueShowTime;
	ShowGreat great;
	GuideGroup guideGroup;
	
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	Image frame;
	Image flashCover;
	NewButton done;
	FlashSpine flashSpine;
	
	/**
	 * Throat target in game-stage coordinates: centre (240,364), radius 22.
	 */
	Circle throatCircle;
	GameStage stage;
	
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	NewButton nextButton;
	/**
	 * currentString is the visible prefix of finalString, tempTime is the time since the last
	 * character, and subNumber is the prefix length.
	 */
	String currentString;
	String finalString;
	float tempTime;
	int subNumber;
	
	/**
	 * gameIsStart gates play updates, gameIsPause freezes the game stage, and gameIsFinish makes
	 * the finish sequence run only once and blocks pausing afterwards.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;

	public ShemaleScreen(TheDentist mainGame,SpriteBatch batch,Assets assets){
		super(mainGame,batch,assets);		
	}
	
	/**
	 * Must run before any actor is built, because it creates the expression and guide managers
	 * that listeners and chooseExpression() use. On a return with the endoscope step done,
	 * gameIsStart starts true, so the dialogue never types.
	 */
	void init(){
		expressionManager=new ExpressionManager(assets.pass4atlas,4);
		guideManager=new GuideManager(assets.pass4atlas,4);	

		if(Data.getInstance().level4_endoscopIsComplete==false)
			gameIsStart=false;
		else
			gameIsStart=true;
		
		gameIsPause=false;
		gameIsFinish=false;
		state=0;
		cueShowTime=0;
		subNumber=0;
		tempTime=0;
	}
	
	@Override
	public void render(float delta){

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// While paused the game stage neither acts nor runs play checks, so its actions freeze but
		// it is still drawn.
		if(gameIsPause==false){
			chooseExpression();
			
			// Order matters: the endoscope is clamped before its tip is tested, and
			// checkCollision() may switch screens before the cue and finish checks run.
			if(gameIsStart){
				endoscopeUpdate();
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}

			// reveal the dialogue text one character at a time
			if(gameIsStart==false){
				// Adds one character per tick of at least 0.01 s, so at most one character per
				// frame; at 60 fps a character appears about every 16 ms.
				tempTime+=delta;			
				if(tempTime>=0.01f){
					tempTime=0;
					// Once the whole text is shown, this branch runs on every tick: it stops the
					// looping subtitle sound and reveals the Next button.
					if(currentString.length()<finalString.length()){
						subNumber++;
						// A tap on the dialogue sets subNumber to length-1, so the next tick takes
						// it to the full length and prints the whole sentence at once.
						currentString=finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}else{
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}	
			}
			stage.act();
		}	
		stage.draw();

		// ui_stage acts even while paused, so the pause menu stays responsive.
		ui_stage.act();
		ui_stage.draw();
		
		// isCanSetScreen is set by the back key handler and acted on here, after drawing, rather
		// than inside the input event. The low-quality path unloads the _low atlases and goes
		// through the loading screen with state 50; the other path unloads the normal atlases and
		// goes straight to level select.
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
	public void resize(int width, int height){	
	}

	@Override
	public void show() {

		// Each atlas is queued only if absent, and the empty loop spins on update() until loading
		// finishes, which blocks this thread. The assets field is reassigned only when an atlas is
		// freshly loaded; otherwise it keeps its current reference.
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass4atlas_low.atlas")){
				assets.manager.load("data/pass4atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.pass4atlas=assets.manager.get("data/pass4atlas_low.atlas", TextureAtlas.class);				
			}
			if(!assets.manager.isLoaded("data/bg2atlas_low.atlas")){
				assets.manager.load("data/bg2atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.bg2atlas=assets.manager.get("data/bg2atlas_low.atlas", TextureAtlas.class);
			}
		}else{
			if(!assets.manager.isLoaded("data/pass4atlas.atlas")){
				assets.manager.load("data/pass4atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.pass4atlas=assets.manager.get("data/pass4atlas.atlas", TextureAtlas.class);				
			}
			if(!assets.manager.isLoaded("data/bg2atlas.atlas")){
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.bg2atlas=assets.manager.get("data/bg2atlas.atlas", TextureAtlas.class);
			}
		}

		init();

		stage=new GameStage(480,800,false,batch);
		// Back key priority: an open full-screen ad is dismissed first, then the prompt dialog,
		// then the store; only when none of these is showing does the key act on the game.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event, int keycode) {					
				if(keycode==Input.Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f,0.8f),
								Actions.visible(false)));	
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(
										Actions.fadeOut(0.2f),
										Actions.scaleTo(0.0f,0.0f,0.2f),
										Actions.moveTo(240.0f, 400.0f,0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(
								Actions.alpha(0.0f,0.2f),
								Actions.visible(false)));
					}	
					else{
						// Only during play and before finish. A first back press pauses the game;
						// a second press while the pause menu is showing quits the level like the
						// quit button, and logs the level3_04 event once.
						if(gameIsStart&&gameIsFinish==false){
							if(pauseGroup.isVisible()){									
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								Data.getInstance().initLevel4();
								isCanSetScreen=true;
								// The flag in the Flurry prefs makes this event fire only the
								// first time, and flush() persists the flag at once.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_04", false)){
									Map<String,String> map=new HashMap<String,String>();
									map.put("level3", "level3_04");
									FlurryAgent.logEvent("level", map);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_04", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							}else{
								AudioManager.getInstance().play(assets.sound_button_short);
								if(!Data.getInstance().isAdFree()){
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause=true;	
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		
		ui_stage=new Stage(480,800,false,batch);
		// Both stages receive input through this multiplexer, so UI widgets and game actors can
		// each be touched.
		NewInputMultiplexer multiplexer=new NewInputMultiplexer(ui_stage,stage);	
		Gdx.input.setInputProcessor(multiplexer);

		background=new Image(assets.bg2atlas.findRegion("background"));
		stage.addActor(background);
		
		shemale=new Image(assets.pass4atlas.findRegion("shemale"));
		shemale.setPosition(0, 0);
		stage.addActor(shemale);

		expressionAct=new ExpressionAct();
		stage.addActor(expressionAct);
		
		throatCircle=new Circle(240,364,22);
		
		teeth=new Image[2][8];
		// Each pass builds four teeth from one region: i=0 fills [0][0], flipped on x [0][7],
		// flipped on y [1][0], and flipped on both [1][7]. The new TextureRegion copies are
		// flipped, so the atlas region itself stays unflipped.
		for(int i=0;i<4;i++){
			teeth[0][i]=new Image(assets.pass4atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion tempRegion1=new TextureRegion(assets.pass4atlas.findRegion("toothup", i));
			tempRegion1.flip(true, false);
			teeth[0][7-i]=new Image(tempRegion1);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, 
					assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);

			TextureRegion tempRegion2=new TextureRegion(assets.pass4atlas.findRegion("toothup", i));
			tempRegion2.flip(false, true);
			teeth[1][i]=new Image(tempRegion2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion tempRegion3=new TextureRegion(assets.pass4atlas.findRegion("toothup", i));
			tempRegion3.flip(true, true);
			teeth[1][7-i]=new Image(tempRegion3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,
					assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		
		propsBoard=new Group();
		// The board waits 250 px below the screen until GameStart() slides it up; on a return
		// after completion it is already in place.
		if(Data.getInstance().level4_endoscopIsComplete==false){
			propsBoard.setPosition(0, -250);
		}else{
			propsBoard.setPosition(0, 0);
		}
		stage.addActor(propsBoard);
		
		board=new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		endoscope=new Image(assets.pass4atlas.findRegion("endoscope"));
		// Home position of the tool inside propsBoard; touchUp slides it back here.
		endoscope.setPosition(240, 0);
		endoscope.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer,int button) {
				// Shows the drag hint, raises the tool above its siblings and records the grab
				// point. The expression change to state 1 is delayed 0.5 s so that a quick tap,
				// which clears actions in touchUp, never triggers it.
				guideGroup.show(guideManager.endoscopeGuideAnimation);
				endoscope.toFront();
				touchX=x;
				touchY=y;
				
				endoscope.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable(){
							public void run() {
								state=1;
							}
						})));
				
				// An open cue board (x 0) is slid back to its tab position so it does not cover
				// the tool's path.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131,
							730-cue_board.getHeight(),
							0.3f));
				}
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				// x and y are in the tool's own coordinates. Because the tool moves by the same
				// delta, the finger stays at the grab point: for example, grab at (10,10) and drag
				// to local (15,8) moves it by +5 and -2.
				float newX=endoscope.getX();
				float newY=endoscope.getY();
				if(x!=touchX)
					newX+=(x-touchX);
				if(y!=touchY)
					newY+=(y-touchY);			
				endoscope.setPosition(newX,newY);
			}
			// Releasing resets the expression, stops the hint and clears pending actions,
			// including the delayed state change, before the 0.2 s slide home.
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				state=0;
				guideGroup.stop();
				endoscope.clearActions();
				endoscope.addAction(Actions.moveTo(240, 0, 0.2f));
			}
		});
		propsBoard.addActor(endoscope);
		endoscopePoint=new Vector2();
		
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {		
				// Taps are ignored while the board is moving. The -50 threshold separates closed
				// (-131) from open (0), so a tap toggles the board between the two.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.
								moveTo(0, 730-cue_board.getHeight(), 0.3f));	
					}else{
						cueGroup.addAction(Actions.
								moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			public void fling(InputEvent event, float velocityX,float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					// A fling only acts in the matching direction: rightward opens a closed board,
					// leftward closes an open one.
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.
								moveTo(0, 730-cue_board.getHeight(), 0.3f));	
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.
								moveTo(-131, 730-cue_board.getHeight(), 0.3f));
					}		
				}
			}
		});
		stage.addActor(cueGroup);

		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// At first the board sits fully off-screen at minus its width, and GameStart() slides it
		// to 0. After completion it shows at -131, leaving a tab visible.
		if(Data.getInstance().level4_endoscopIsComplete==false)
			cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());	
		else
			cueGroup.setPosition(-131, 730-cue_board.getHeight());
		// Centred origin so the wobble in cueBoardUpdate() rotates the board about its middle.
		cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);

		cue_checkbox=new Image[1];
		// Positions follow a two-column grid 58 px apart with rows 45 px apart; with one item, i=0
		// gives (45, height-55).
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition((i%2)*58+45, 
					cue_board.getHeight()-55-(i/2)*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick=new Image[1];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition((i%2)*58+45, 
					cue_board.getHeight()-55-(i/2)*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		cue_image=new Image[1];
		cue_image[0]=new Image(assets.pass4atlas.findRegion("cue_endoscope"));
		for(int i=0;i<cue_image.length;i++){
			// The icon sits 35 px left of its checkbox (10 rather than 45) and 5 px lower.
			cue_image[i].setPosition((i%2)*58+10, 
					cue_board.getHeight()-60-(i/2)*45);
			cueGroup.addActor(cue_image[i]);
		}
		
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		if(Data.getInstance().level4_endoscopIsComplete==false){
			initClear();	
		}else{
			initEndClear();
			clearDisable();
		}
			
		guideGroup=new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470-guideGroup.getWidth(),
				790-guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
    	
    	Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
    	pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
    	pauseButton=new NewButton(pauseButtonStyle);
    	// Off-screen at x=-90 until GameStart() slides it to 10; already in place on a return
    	// after completion.
    	if(Data.getInstance().level4_endoscopIsComplete==false)
    		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
    	else
    		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
    	pauseButton.addListener(new ClickListener(){
    		public void clicked(InputEvent event, float x, float y) {
    			// Pausing is refused once the finish sequence has begun. Handler message 5 is sent
    			// only for players who are not ad-free.
    			if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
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
		// The empty click listener makes the dim cover catch taps while the pause menu is up,
		// instead of letting them reach actors beneath it.
		pause_black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup=new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// Border insets of 20 on every side plus a middle height of 160 give a 200 px tall panel.
		NinePatch settlement_panel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		settlement_panel.setMiddleHeight(160);
		pauseBoard=new Image(settlement_panel);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally and straddles the panel's top edge, half above it.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, 
				pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(40,40);
		// Unlike the back key path, quitting switches screen immediately from the click event.
		quitButton.addListener(new ClickListener(){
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
				
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_04", false)){
					Map<String,String> map=new HashMap<String,String>();
					map.put("level3", "level3_04");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_04", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40,40);
		continueButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {			
				AudioManager.getInstance().play(assets.sound_button_short);
				// Handler message 6 is sent on resume whether or not the player is ad-free.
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
		
		// Fully transparent and hidden until gameOver() fades it in for the camera flash.
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Parked 100 px below the screen and untouchable until the finish sequence slides it up
		// and enables it.
		done.setPosition(240-done.getWidth()/2,-100);
		done.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {					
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
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine=new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine=new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		dialogueGroup=new Group();
		// A tap anywhere on the dialogue skips to the end of the typed text, as the label's own
		// listener does.
		dialogueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		ui_stage.addActor(dialogueGroup);
		
		// The typing sound loops only when the intro runs; render() stops it once the text is
		// complete.
		if(Data.getInstance().level4_endoscopIsComplete==false){
			AudioManager.getInstance().loop(assets.sound_subtitle);
			Map<String,String> map=new HashMap<String,String>();
			map.put("relevel1", "relevel1_04");
			FlurryAgent.logEvent("relevel", map);
		}
		else
			dialogueGroup.setVisible(false);
		
		dialogBox=new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2,10);
		dialogueGroup.addActor(dialogBox);
		
		Label.LabelStyle dialogueLabelStyle=new Label.LabelStyle();
		dialogueLabelStyle.font=assets.font_35;
		dialogueLabelStyle.fontColor=Color.DARK_GRAY;
		currentString="";
		finalString="Look! A kathoey. There are something wrong with his throat, let's check it out.";
		dialogueLabel=new Label(currentString,dialogueLabelStyle);	
		// The label is placed using the bounds of its initial empty text, below the box top with a
		// 20 px margin.
		dialogueLabel.setPosition(10,dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		
		Button.ButtonStyle nextButtonStyle=new Button.ButtonStyle();
		nextButtonStyle.up=new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton=new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth()-nextButton.getWidth()-10,10);
		nextButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		super.show();
		
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_04", false)){
			Map<String,String> map=new HashMap<String,String>();
			map.put("level1", "level1_04");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_04", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Only the game stage is cleared here; show() builds every actor afresh each time the
		// screen is shown.
		stage.clear();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose(){
		super.dispose();
		if(stage!=null)
			stage.dispose();
	}
	
	/**
	 * Hides the dialogue and slides the pause button, cue board and props board into place over
	 * 0.5 s. Actions.after makes the menu music start only once the pause button's slide has
	 * finished.
	 */
	void GameStart(){
		gameIsStart=true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(),0.5f,Interpolation.pow2Out)); 
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			public void run() {	
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(),0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0,0.5f,Interpolation.pow2Out));
		
		fadeInClear();
		clearDisable();
	}
	
	public void endoscopeUpdate(){
		// Forces the tool's x to at least 480 minus its width, so it can be dragged right of that
		// line but not left of it.
		if(endoscope.getX()<=480-endoscope.getWidth())
			endoscope.setX(480-endoscope.getWidth());
	}
	
	public void checkCollision(){
		// The tip lies 32 px right of and 27 px above the tool's corner. These are propsBoard
		// coordinates, which match stage coordinates during play because the board sits at (0,0).
		endoscopePoint.set(endoscope.getX()+32,
				endoscope.getY()+27);
		// The test needs a finger down, so the tool sliding home after release cannot trigger the
		// switch. The endoscope screen is created on first use and reused after that.
		if(Gdx.input.isTouched())
		if(throatCircle.contains(endoscopePoint)){
			if(shemaleEndoscopeScreen==null)
				shemaleEndoscopeScreen=new ShemaleEndoscopeScreen(mainGame,batch,assets);
			mainGame.setScreen(shemaleEndoscopeScreen);
		}
	}
	
	public void chooseExpression(){

		switch(state){
		case 0:
			// State 0 shows the idle face and state 1 the face used while the tool is held; any
			// other state leaves the current expression as it is.
			expressionAct.setExpression(
					expressionManager.pass4state0,
					114,
					480);
			break;
			
		case 1:
			expressionAct.setExpression(
					expressionManager.pass4state1,
					114,
					480);
			break;
		}
	}
	
	void cueBoardUpdate(float delta){
		// The board closes by itself after 6 s open, but only when it is not already moving; if it
		// is moving, the check repeats on later frames.
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(), 0.3f));
			}
		}
		
		if(Data.getInstance().level4_endoscopIsComplete){
			// The visibility guard makes the tick, the wobble (+5, -10, +5 degrees, netting zero)
			// and the "great" effect fire only once.
			if(!cue_tick[0].isVisible()){
				cue_tick[0].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5f, 0.1f),
						Actions.rotateBy(-10f, 0.2f),
						Actions.rotateBy(5f, 0.1f)));
				great.showGreat();
			}
		}
	}

	public void gameOver(){
		
		// gameIsFinish latches on the first call, so the whole sequence runs once. After 1 s the
		// props board drops; when it lands, the photo, white flash and Done button follow in turn.
		if(Data.getInstance().level4_endoscopIsComplete&&!gameIsFinish){
			gameIsFinish=true;
			stage.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){					
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(), -250,0.5f,Interpolation.pow2In),
							Actions.run(new Runnable(){
								public void run() {									
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(					
											Actions.sequence(Actions.visible(true),
													Actions.fadeIn(0.3f,Interpolation.pow3In),
													Actions.run(new Runnable(){
														public void run() {
															frame.setVisible(true);
															// Setting the pause flag at the flash peak freezes
															// the game stage, while ui_stage keeps animating the
															// flash and the Done button.
															gameIsPause=true;
															flashSpine.showFlash();
														}
													}),
													Actions.fadeOut(0.5f),
													Actions.visible(false),
													Actions.delay(0.5f),
													Actions.run(new Runnable(){
														public void run() {
															// The target y turns a density-scaled 64 px into the
															// 800-unit stage height: density 2 on a 1600 px tall
															// screen gives 64*2*800/1600 = 64, so y = 84.
															done.addAction(Actions.moveTo(
																	240-done.getWidth()/2, 
																	20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 
																	0.3f, Interpolation.pow2Out));						
															done.addAction(Actions.after(Actions.run(new Runnable(){
																public void run(){
																	// Done becomes tappable only after its slide ends.
																	// Players who are not ad-free get message 5, plus
																	// message 9 when the interrupt count is at least 2.
																	done.setTouchable(Touchable.enabled);
																	if(!Data.getInstance().isAdFree()){
																		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																		if(Data.getInstance().getInterrupt()>=2)
																			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
																	}
																}
															})));
														}
													}))							
											);
								}
							})));	
					// These slide off alongside the props board's 0.5 s drop, clearing the frame
					// before the photo.
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();					
				}
			})));
			// Completion is saved as soon as it is detected, before any animation runs.
			Data.getInstance().getPrefs().putBoolean("pass4", true);
			Data.getInstance().getPrefs().flush();
			// Cancels any ongoing drag on the game stage, so the tool stops following the finger
			// once the level is finished.
			stage.cancelTouchFocus();
			guideGroup.stop();
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_04", false)){
				Map<String,String> map=new HashMap<String,String>();
				map.put("level2", "level2_04");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_04", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			// Unlike the level2_04 event above, this relevel event is logged every time the level
			// is finished.
			Map<String,String> map=new HashMap<String,String>();
			map.put("relevel2", "relevel2_04");
			FlurryAgent.logEvent("relevel", map);
		}
	}

}
