/*
 * Runs a timed dodge minigame: lights flash on a 3x3 grid of cells, the player flings an actor
 * between cells, and touching a cell while its light is in its dangerous phase ends the round and
 * opens a settlement panel. show() calls init() to reset counters, then builds a game stage
 * (background, actor, lights) and a UI stage (score, pause, settlement, money display, store and
 * prompt overlays). Each render() frame spawns lights on a timer, raises the difficulty, checks
 * judgment(), and later animates the flags that gameOver() sets. The lights and explosions arrays,
 * indexed 0 to 8, are the state shared between the light runnables, judgment() and the spawner.
 * init() must run before the settlement panel is built, because initSettlement2 reads
 * cumulative_score and target_score.
 */
package com.ixvelor.thedentist.games.dodgethelight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for both the endless mode (game_state 1) and the level modes (2 and 3). Every actor is
 * rebuilt in show(), and hide() clears them again.
 */
public class DodgeTheLightScreen implements Screen{
	
	 TheDentist mainGame;
	 SpriteBatch batch;
	 Assets assets;
	 
	 /**
	  * stage holds the background, the actor and the lights; ui_stage is drawn over it and holds
	  * every overlay. Both use a 480x800 virtual size.
	  */
	 Stage stage;
	 Stage ui_stage;
	 
	 Image background;
	 /**
	  * Player piece. Its getNumber() is used as a cell index into explosions, so it must stay in
	  * 0..8 for judgment() to test it.
	  */
	 Game2_Actor actor;
	 
	 
	 
	 /**
	  * True while cell i holds a light. createLight sets it and the light's finish runnable clears
	  * it.
	  */
	 boolean[] lights;
	 /**
	  * Scratch buffer for getLightNumber: free cell indices are packed at the front and the rest
	  * is filled with -1.
	  */
	 int[] lightNumbers;
	 /**
	  * Seconds to wait between spawns. It starts at 0.1 and updateDifficulty raises it to 0.5.
	  */
	 float show_interval;
	 /**
	  * Maximum number of cells lit at once. It goes from 5 to 7 once the interval reaches 0.4.
	  */
	 float show_number;
	 /**
	  * Seconds since the last difficulty step. One step is taken every 5 seconds.
	  */
	 float stateTime;

	 
	 
	 int score;
	 /**
	  * Lights spawned since the last point. render turns each 5 of them into one score point.
	  */
	 int round_number;
	 /**
	  * True while the light in cell i is in the phase that kills the actor, between the light's
	  * start and finish runnables.
	  */
	 boolean[] explosions;
	 
	 Image scorePanel;
	 Label currentScoreLabel;		 
    
	 NewButton pauseButton;
	  
	 Image pause_black_cover;	 
     Group pauseGroup;
     Image pauseBoard;
     Image pauseTitle;
     NewButton quitButton;
     NewButton replayButton;
     NewButton continueButton;
     
     Group storeGroup;
     Button energy_switch;
     Button money_switch;
     Group energy_store;
     Group money_store;
     Image energy_store_panel;
     Image money_store_panel;
     
     Image[] energy_price_panel;
     Button[] energy_buy_button;
     
     Image[] money_price_panel;
     Button[] money_buy_button;

     Image storeTitle;
     NewButton store_closeButton;
     
     Image store_energyBoard;
     Image store_energyImage;
     Label store_energyLabel;

     Image store_moneyBoard;
     Image store_moneyImage;
     Label store_moneyLabel;
     
     /**
      * Cumulative points needed to clear the level: 7 for game_state 2 and 25 for game_state 3.
      */
     int target_score;
     /**
      * Weighted score of this run, computed in gameOver. render then moves it point by point into
      * cumulative_score.
      */
     int final_score;
     /**
      * Money cost of the pass button: 15, 30 or 50, depending on how many passes were already
      * bought.
      */
     int pass_money;
     
     Group promptGroup;
     Image prompt_board;
     NewButton confirm_button;
     NewButton prompt_closeButton;
     Label prompt_label;
     
     Group moneyDisplayGroup;
     Image moneyBoard;
     Image moneyImage;
     Label moneyLabel;
     
     Group settlementGroup;
     Image settlementBoard;
     Image settlementTitle;
     Label getTextLabel;
     Image getMoneyImage;
     Label getMoneyLabel;
     
     Image displayBar1;
     Label finalScoreTextLabel;
     Label finalScoreLabel;
     
     Image displayBar2;
     Label highScoreTextLabel;
     Label highScoreLabel;
     
     Label extraScoreLabel;
     Label progressTextLabel;
     Label progressPercentageLabel;
     Image progress_bar_under;
     Image progress_bar;
     

     Button quitButton2;
     Button replayButton2;
     Button nextButton;
     Button passButton;

	 Label passMoneyLabel;

	 Image black_cover;
	 Image settlement_black_cover;
	 Image transparent_cover;	
	  
	 /**
	  * Reuses light actors. Each light goes back to the pool in its own finish runnable.
	  */
	 Pool<Game2_Light> lightPool;
	 /**
	  * Reuses the money icons that fly from the settlement panel to the money display.
	  */
	 Pool<Image> moneyPool;
	 
	 int game_state;		//1:Endless Mode 2,3:Levels

	 /**
	  * Saved level progress loaded in init. It goes up during the settlement count-up in render.
	  */
	 int cumulative_score;
	 /**
	  * Money icons still to launch. Each launched icon lowers it when its action sequence starts.
	  */
	 int getMoney;
	 /**
	  * Money icons still to arrive. The money label shows the stored balance minus this, so it
	  * counts up as icons land.
	  */
	 int getMoney2;
	 
	 /**
	  * What the prompt's OK button does: 0 only closes the prompt, 1 opens the store on the energy
	  * tab, 2 opens it on the money tab.
	  */
	 int prompt_state;
	 
	 /**
	  * Set after the level settlement panel has finished opening. While true, render adds one
	  * point of progress per frame.
	  */
	 boolean canAddCumulativeScore;
	 /**
	  * Set after the endless settlement panel has finished opening. While true, render launches
	  * money icons.
	  */
	 boolean canGetMoney;
	 /**
	  * True from init until judgment detects a hit. It gates spawning, scoring and the pause
	  * button.
	  */
	 boolean gameIsStart;
	 boolean gameIsPause;
	 /**
	  * Makes gameOver run only once, after the last light has finished.
	  */
	 boolean gameIsOver;

	 /**
	  * Time since the last spawn. It is reset only when a light spawns, so at the cap it keeps
	  * growing and the next spawn happens as soon as a cell frees.
	  */
	 float showTime;
	 /**
	  * Timer for the money icon launches. See the reset to 0.35 in render.
	  */
	 float getMoneyTime;
	 
	 /**
	  * Set by the back key handler. render switches screens at the end of the frame, after
	  * drawing.
	  */
	 boolean isCanSetScreen;
	 
	 /**
	  * Multiplier for each raw point above SECOND_STAGESCORE in the level score formula in
	  * gameOver.
	  */
	 static final float SECOND_STAGECOEFFICENT = 2.5f;
	 static final int SECOND_STAGESCORE = 7;
	 /**
	  * Extra multiplier for each raw point above THIRD_STAGESCORE. It is added on top of the
	  * second stage multiplier.
	  */
	 static final float THIRD_STAGECOEFFICENT = 4f;
	 static final int THIRD_STAGESCORE = 15;
	 /**
	  * Bounds used by updateDifficulty for the spawn interval (seconds) and for the number of
	  * lights lit at once.
	  */
	 static final float SHOW_INTERVAL_FINAL = 0.5f;
	 static final float SHOW_INTERVAL_INITIAL = 0.1f;
	 static final float SHOW_NUMBER_INITIAL = 5;
	 static final float SHOW_NUMBER_FINAL = 7;
	 /**
	  * Level targets, copied into target_score by init for game_state 2 and 3.
	  */
	 static final int FIRST_TARGETSCORE = 7;
	 static final int SECOND_TARGETSCORE = 25;
	 
	/**
	 * Only stores its dependencies. All stages and actors are created later in show(), so state
	 * must be set before the screen is shown.
	 */
	public DodgeTheLightScreen(TheDentist game,SpriteBatch batch,Assets assets,int state) {
		this.mainGame = game;
		this.batch = batch;
		this.assets = assets;
		
		this.game_state = state;
	}
	
    /**
     * Changes the mode. The change only takes effect at the next show(), because init, the
     * settlement layout and the exit paths all read game_state from there.
     */
    public void setGameState(int state){
    	this.game_state = state;
    }

	@Override
	public void render(float delta) {		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// While paused the game stage does not act, so the flash actions of the lights freeze,
		// while ui_stage still acts so the menus keep working.
		if(!gameIsPause){
		   if(gameIsStart){ 
			   showTime += delta;	
			   // Spawns when the interval has passed and fewer than show_number cells are lit.
			   // show_number is at most 7, so a free cell exists whenever this test passes.
			   if(showTime >= show_interval && this.getTotalLightNumber() < show_number){
			     showTime = 0;		
			     round_number++;			     
			     createLight();
			   }
			   // every 5 lights survived scores a point
			   if(round_number >= 5){
				  // Each spawn counts, whether or not the actor is near the light. At the initial
				  // 0.1s interval a point comes about every half second while fewer than 5 lights
				  // are lit.
				  round_number = 0;
				  score++;
			   }
			   // Runs after spawning so that judgment sees this frame's explosions flags; they
			   // change only when the stage acts the lights.
			   updateScore();
			   updateDifficulty(delta);
			   judgment();
		   }
		   else{
			   // After a hit, the stage keeps acting until every light has run its finish runnable
			   // and cleared its cell. Only then is the settlement shown, once.
			   if(this.getTotalLightNumber() == 0 && !gameIsOver){
				   gameIsOver = true;
				   gameOver();
			   }
		   }
		   // Advances the light flashes and the actor. This is what fires the start and finish
		   // runnables that update the explosions and lights arrays.
		   stage.act();
		}
		
		// Launches money icons one by one. The first waits more than 0.5s; after that the timer
		// restarts at 0.35, so icons follow about every 0.15s.
		if(canGetMoney){
			getMoneyTime += delta;
			if(getMoneyTime > 0.5f){
				getMoneyTime = 0.35f;
				if(getMoney > 0){
					 // The start point is the panel's position plus the money image's local
					 // position. This is valid because canGetMoney is set only after the panel has
					 // scaled to 1 and moved into place.
					 final Image singleMoney = moneyPool.obtain();
					 singleMoney.setVisible(true);
					 singleMoney.setPosition(settlementGroup.getX()+getMoneyImage.getX(),settlementGroup.getY()+getMoneyImage.getY());
					 singleMoney.addAction(Actions.sequence(Actions.run(new Runnable() {
						
						@Override
						public void run() {
							// Lowering the count inside the action means it happens on the icon's
							// first act, which is the ui_stage.act later in this same frame.
							getMoney--;
						}
					}),Actions.moveTo(moneyDisplayGroup.getX()+moneyImage.getX(),moneyDisplayGroup.getY()+moneyImage.getY(), 0.5f),Actions.run(new Runnable() {
							
							@Override
							public void run() {
								// On arrival the icon goes back to the pool, the money display
								// pulses and the label counts up. For example, with a stored
								// balance of 100 that already includes 3 earned, the label shows
								// 97, 98, 99, 100.
								singleMoney.setVisible(false);
								moneyPool.free(singleMoney);
								// Clearing the actions restarts the pulse, so arrivals close
								// together do not stack scale actions on the group.
								moneyDisplayGroup.clearActions();
								moneyDisplayGroup.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f),Actions.scaleTo(1f, 1f, 0.1f)));
								getMoney2--;
								moneyLabel.setText(""+(Data.getInstance().getMoney()-getMoney2));
								moneyLabel.setPosition(moneyBoard.getX()+ moneyBoard.getWidth() - moneyLabel.getTextBounds().width-10, moneyBoard.getY()+5);
							}
						})));
					ui_stage.addActor(singleMoney);
				}
				else{
					// Once every icon is launched, the launching stops and the settlement buttons
					// unlock. Icons still in flight finish on their own. Messages 5 and 9 go to
					// the Platform handler, and 9 only when getInterrupt() is 2 or more.
					canGetMoney = false;	
					if(!Data.getInstance().isAdFree()){
					   Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					   if(Data.getInstance().getInterrupt()>=2){
						   Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
					   }
					}
					// The settlement buttons were created disabled. They are enabled only here, so
					// the player cannot leave before the reward animation ends.
					quitButton2.setDisabled(false);
					replayButton2.setDisabled(false);
				}
			}			
		}
		
		
		
	    if(canAddCumulativeScore){
	    	 // Moves one point per frame from final_score into cumulative_score. For example, with
	    	 // cumulative 3, target 7 and final 10, this takes 4 frames and stops at 7 with
	    	 // final_score left at 6.
	    	 if(cumulative_score < target_score && final_score > 0){
	    		final_score--;
	    	    cumulative_score++;     	    
	    	    // Integer percentage: with cumulative 3 and target 7, 300/7 gives 42%.
	    	    progressPercentageLabel.setText(""+cumulative_score*100/target_score+"%");
	    	    progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2,
		 				progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
	    	    // The 36 px equal the nine-patch's two 18 px end caps, so an empty bar still shows
	    	    // its caps. The 6 px cover the 3 px inset on each side. For example, an under-bar
	    	    // 342 wide at 3/7 gives 36 + 300*3/7, about 164.6.
	    	    progress_bar.setWidth(36+(progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
	    	    // At exactly the target the bar switches to the plain full progress_bar region,
	    	    // and both bars pulse around their centers.
	    	    if(cumulative_score == target_score){
	    	    	 progress_bar_under.setOrigin(progress_bar_under.getWidth()/2, progress_bar_under.getHeight()/2);
	 				 progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
	 				 progress_bar.setOrigin(progress_bar.getWidth()/2,progress_bar.getHeight()/2);
	 				 progress_bar_under.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.2f),Actions.scaleTo(1f, 1f, 0.2f)));
	 				 progress_bar.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.2f),Actions.scaleTo(1f, 1f, 0.2f)));
	    	    }
	    	 }
	    	 else{
	    		 canAddCumulativeScore = false;
	    		 if(!Data.getInstance().isAdFree()){
	    		    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
	    		    if(Data.getInstance().getInterrupt()>=2){
					   Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
	    		    }
	    		 }
	    		 // Button state is changed only when counting ends, so the choice between next and
	    		 // pass/quit/replay cannot be made before the progress is stored on screen.
	    		 nextButton.setDisabled(false);
    	         quitButton2.setDisabled(false);
    	         passButton.setDisabled(false);
    	         replayButton2.setDisabled(false);
	    	 }
	    }
		
		updateUI();
		
		// The game stage is drawn first so every overlay covers it. ui_stage acts even while
		// paused so its menus and animations keep running.
		stage.draw();	
		ui_stage.act();
		ui_stage.draw();
		
		// Only the back key handler sets this. Switching after drawing lets this frame finish with
		// the stages still intact, since the switch leads to hide() clearing them.
		if(isCanSetScreen){
			if(game_state == 1){
				mainGame.setScreen(mainGame.selectGamesScreen);
			}
			else{
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		
		init();
		
		stage = new Stage(480,800,false,batch);
		// Back key handler on the game stage's root. It handles one layer at a time, in this
		// order: Platform full-screen overlay, prompt, store, then pause or quit during play, and
		// quit on the settlement panel.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {		
				if(keycode == Keys.BACK){
					// While the Platform's small full-screen view is showing, back only sends
					// message 16 to the Platform handler and closes nothing in the game.
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// The instant scale back to 0.8 puts the prompt back in its hidden pose,
						// so showPrompt's grow animation to 1 can run again.
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// Shrinks the store back toward the center (240,400) at scale 0 and alpha
						// 0, the pose it was built in, so opening it again from the prompt
						// animates the same way.
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0f, 0f, 0.2f),Actions.moveTo(240f, 400f,0.2f)),Actions.run(new Runnable() {
							
							@Override
							public void run() {
								if(!Data.getInstance().isAdFree()){
								   Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								storeGroup.setVisible(false);
							}
						})));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f),Actions.run(new Runnable() {
							@Override
							public void run() {
								black_cover.setVisible(false);
							}
						})));
					} 
					else if(gameIsStart){
						// During play, back opens the pause menu the first time; pressing it again
						// while the menu is open quits the game.
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							// Instead of switching at once, this sets a flag and render switches
							// at the end of the frame.
							isCanSetScreen = true;
							if(mainGame.pTypeIsLow){
								// Unloads the atlas pair that matches pTypeIsLow. Every exit path
								// repeats this, together with unloading the music.
								assets.manager.unload("data/game2atlas_low.atlas");
								assets.manager.unload("data/game2_jatlas_low.atlas");
							}
							else{
							   assets.manager.unload("data/game2atlas.atlas");	
							   assets.manager.unload("data/game2_jatlas.atlas");
							}
				 		    assets.manager.unload("games_bg_1.mp3");
				 		    // Logs a level event through FlurryAgent only once per level mode. A
				 		    // flag in the FlurryAgent prefs stops it from being logged again.
				 		    if(game_state == 2){
				 		    	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_02", false)){
				 				   Map<String,String> map = new HashMap<String,String>();
				 				   map.put("level8","level8_02");
				 				   FlurryAgent.logEvent("level",map);
				 				   Data.getInstance().getFlurryPrefs().putBoolean("level8_02", true);
				 				   Data.getInstance().getFlurryPrefs().flush();
				 			    }
				 		    }
				 		    else if(game_state == 3){
				 		    	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_08", false)){
				 				   Map<String,String> map = new HashMap<String,String>();
				 				   map.put("level8","level8_08");
				 				   FlurryAgent.logEvent("level",map);
				 				   Data.getInstance().getFlurryPrefs().putBoolean("level8_08", true);
				 				   Data.getInstance().getFlurryPrefs().flush();
				 			    }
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
					else{
						// On the settlement panel, back behaves like the quit button, but only
						// after quitButton2 has been enabled by the end of the count-up or reward
						// animation.
						if(!quitButton2.isDisabled()){
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							if(mainGame.pTypeIsLow){
							   assets.manager.unload("data/game2atlas_low.atlas");	
							   assets.manager.unload("data/game2_jatlas_low.atlas");
							}
							else{
							   assets.manager.unload("data/game2atlas.atlas");	
							   assets.manager.unload("data/game2_jatlas.atlas");
							}
	 				        assets.manager.unload("games_bg_1.mp3");
						}				
					}
				}
				// The handled keys are not consumed; the result is left to the base InputListener.
				return super.keyDown(event, keycode);
			}
		});
		
		ui_stage = new Stage(480,800,false,batch);
		// ui_stage gets input first. A touch it handles, for example on a cover with a click
		// listener, never reaches the game stage's fling detector.
		InputMultiplexer multi = new InputMultiplexer(ui_stage,stage);		
		Gdx.input.setInputProcessor(multi);	
		
		background = new Image (assets.game2_jatlas.findRegion("game2_background"));
		background.setPosition(0,0);
		background.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,float velocityY, int button){				
				// A fling counts only above 300 in the dominant axis. Horizontal wins ties because
				// it is checked first. Positive velocityX moves by -90, negative by 90; positive
				// velocityY by 0, negative by -180.
				if(velocityX > 300 && Math.abs(velocityX) >= Math.abs(velocityY)){
					// The sound plays only when move reports true, so a fling that move rejects
					// stays silent.
					if(actor.move(-90)){
						AudioManager.getInstance().play(assets.sound_game2_move);
					}
				} 
		    	else if(velocityX < -300 && Math.abs(velocityX) >= Math.abs(velocityY)){
		    		if(actor.move(90)){
		    			AudioManager.getInstance().play(assets.sound_game2_move);
		    		}
		    	}
		    	else if(velocityY > 300 && Math.abs(velocityY) >= Math.abs(velocityX)){
		    		if(actor.move(0)){
		    			AudioManager.getInstance().play(assets.sound_game2_move);
		    		}
		    	}
		    	else if(velocityY < -300 && Math.abs(velocityY) >= Math.abs(velocityX)){
		    		if(actor.move(-180)){
		    			AudioManager.getInstance().play(assets.sound_game2_move);
		    		}
		    	}
		    }
		});
		stage.addActor(background);
		
		actor = new Game2_Actor(assets.game2atlas,assets);
		// Puts the actor in cell 4, the center of the grid. Its offset of (15,15) from that cell's
		// light position (167,321) matches the layout in createLight.
		actor.setPosition(182, 336);
		actor.setNumber(4);
		stage.addActor(actor);	
		
		// Nine cells, indexed row by row in the same order as createLight uses: column = index %
		// 3, row = index / 3.
		lights = new boolean[9];
		for(int i=0;i<lights.length;i++){
			lights[i] = false;
		}
		
		lightNumbers = new int[9];
		
		explosions = new boolean[9];
		for(int i=0;i<explosions.length;i++){
			explosions[i] = false;
		}
		
		// Every exit path unloads the music, so it is loaded again here. The loop blocks until the
		// AssetManager finishes, before the music is fetched and set to loop.
		if(!assets.manager.isLoaded("games_bg_1.mp3")){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update());	
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3",Music.class);
			assets.music_games_bg_1.setLooping(true);
		}
		AudioManager.getInstance().play(assets.music_games_bg_1);
		
	    scorePanel = new Image(assets.publicatlas.findRegion("score_display_panel"));
		// Centers the score panel horizontally, 10 px below the top of the 800 px height.
		scorePanel.setPosition(240-scorePanel.getWidth()/2, 800-scorePanel.getHeight()-10);
		ui_stage.addActor(scorePanel);
		
		LabelStyle currentScoreLabelStyle = new LabelStyle();  
		currentScoreLabelStyle.font = assets.font_45;
		currentScoreLabelStyle.fontColor = Color.DARK_GRAY;
		currentScoreLabel = new Label(Integer.toString(score), currentScoreLabelStyle);
		currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2,
				scorePanel.getY());
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){  
				// Pausing is possible only during play. After a hit the button does nothing, so
				// the settlement flow cannot be interrupted.
				if(gameIsStart){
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
		 pause_black_cover.setPosition(0,0);
		 // The empty click listener makes ui_stage report the touch as handled. That stops the
		 // multiplexer from passing touches through this cover to the game stage.
		 pause_black_cover.addListener(new ClickListener(){
			 @Override
			 public void clicked(InputEvent event,float x,float y){
			
			 }
		 });
		 ui_stage.addActor(pause_black_cover);
		 pause_black_cover.setVisible(false);	
		
		 
		 pauseGroup = new Group();
		 pauseGroup.setPosition(20, 325);
		 pauseGroup.addListener(new ClickListener(){
			 @Override
			 public void clicked(InputEvent event,float x,float y){
			
			 }
		 });
		 ui_stage.addActor(pauseGroup);
		 pauseGroup.setVisible(false);
		 
		 // With 20 px borders and a 400x160 middle, the board comes out 440x200.
		 NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		 patch.setMiddleHeight(160);
		 patch.setMiddleWidth(400);
		 pauseBoard = new Image(patch);
		 pauseGroup.addActor(pauseBoard);
		 
		 
		 pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		 // The title is centered and sits half above the top edge of the board.
		 pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		 pauseGroup.addActor(pauseTitle);
		 
		 ButtonStyle quitButtonStyle = new ButtonStyle();
		 quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		 quitButton = new NewButton(quitButtonStyle);
		 quitButton.setPosition(30,40);
		 // Unlike the back key, this button switches screens at once, from inside the UI stage's
		 // event handling.
		 quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y){  
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(game_state == 1){
					mainGame.setScreen(mainGame.selectGamesScreen);
				}
				else{
				    mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/game2atlas_low.atlas");
					assets.manager.unload("data/game2_jatlas_low.atlas");
				}
				else{
				    assets.manager.unload("data/game2atlas.atlas");
				    assets.manager.unload("data/game2_jatlas.atlas");
				}
				assets.manager.unload("games_bg_1.mp3");
				if(game_state == 2){
		 		    if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_02", false)){
		 			   Map<String,String> map = new HashMap<String,String>();
		 			   map.put("level8","level8_02");
		 			   FlurryAgent.logEvent("level",map);
		 			   Data.getInstance().getFlurryPrefs().putBoolean("level8_02", true);
		 			   Data.getInstance().getFlurryPrefs().flush();
		 		    }
		 	    }
		 	    else if(game_state == 3){
		 		    if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_08", false)){
		 			   Map<String,String> map = new HashMap<String,String>();
		 			   map.put("level8","level8_08");
		 			   FlurryAgent.logEvent("level",map);
		 			   Data.getInstance().getFlurryPrefs().putBoolean("level8_08", true);
		 			   Data.getInstance().getFlurryPrefs().flush();
		 		     }
		 		}
			}
		});
		pauseGroup.addActor(quitButton);
		  
		ButtonStyle replayButtonStyle = new ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2,40);
		replayButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y){	
				if(game_state == 1){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				    AudioManager.getInstance().stopMusic();
				    AudioManager.getInstance().play(assets.sound_button_long);
				    mainGame.setScreen(mainGame.dodgeTheLightScreen);
				}
				else{
					// Level modes charge energy to replay. On failure a prompt opens, and
					// prompt_state is set after showPrompt because showPrompt resets it to 0.
					if(Data.getInstance().useEnergy()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						mainGame.setScreen(mainGame.dodgeTheLightScreen);
					}
					else{
						showPrompt("No energy, please wait OR buy");
						prompt_state = 1;	
					}
				}
			}
		});
		pauseGroup.addActor(replayButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30,40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y){  
				AudioManager.getInstance().play(assets.sound_button_short);
				// Resumes play. The frozen lights go on from where they stopped, because the game
				// stage was not acting.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			    pauseGroup.setVisible(false);
		        pause_black_cover.setVisible(false);
		        gameIsPause = false;
		                
			}
		});
		pauseGroup.addActor(continueButton);
		
		// Chooses which settlement layout to build. Both fill the same fields, such as
		// settlementGroup, quitButton2 and replayButton2, which render and gameOver use.
		if(game_state == 1){
			initSettlement1();
		}
		else{
	        initSettlement2();
		}
		
		moneyDisplayGroup = new Group();
		// Starts fully transparent and hidden. gameOver makes it visible and fades it in.
		moneyDisplayGroup.getColor().a = 0;
		moneyDisplayGroup.setVisible(false);
		ui_stage.addActor(moneyDisplayGroup);
    		 		
	    moneyBoard = new Image(assets.selectatlas.findRegion("energy_board"));
	    // Top-right corner with a 10 px margin. Its origin at the board's center makes the arrival
	    // pulse scale in place.
	    moneyDisplayGroup.setPosition(470-moneyBoard.getWidth(), 790-moneyBoard.getHeight());
   	    moneyDisplayGroup.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
	    moneyDisplayGroup.addActor(moneyBoard);
	    
	    moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// The money image sits half outside the board's left edge, centered vertically.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5, moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setOrigin(moneyImage.getWidth()/2, moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyImage);
		
 		LabelStyle moneyLabelStyle = new LabelStyle();  
 		moneyLabelStyle.font = assets.font_35;
 		moneyLabelStyle.fontColor = Color.DARK_GRAY;
 		moneyLabel = new Label(""+Data.getInstance().getMoney(),moneyLabelStyle);
 		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10.0f,moneyBoard.getY()+5);
 		moneyLabel.setTouchable(Touchable.disabled);
 		moneyDisplayGroup.addActor(moneyLabel);
 		
		 black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		 black_cover.setSize(480, 800);
		 black_cover.setPosition(0,0);
		 // Starts at alpha 0 so that opening the store can fade it to 0.5.
		 black_cover.getColor().a = 0f;
		 black_cover.addListener(new ClickListener(){
			 @Override
			 public void clicked(InputEvent event,float x,float y){
			
			 }
		 });
		 ui_stage.addActor(black_cover);
		 black_cover.setVisible(false);
		 
		 // The store and the prompt are added to ui_stage after the settlement panel, so they draw
		 // above it. The prompt is added last and sits above the store.
		 this.initStoreMenu();		
		 
		 this.initPrompt();
		 
		 // Logs mode start events through FlurryAgent: a level6 event once per level mode, and
		 // level0_2 on every show in all three modes.
		 if(game_state == 2){
			 if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_02", false)){
				   Map<String,String> map = new HashMap<String,String>();
				   map.put("level6","level6_02");
				   FlurryAgent.logEvent("level",map);
				   Data.getInstance().getFlurryPrefs().putBoolean("level6_02", true);
				   Data.getInstance().getFlurryPrefs().flush();
			  }	
			 Map<String,String> map = new HashMap<String,String>();
			 map.put("level0","level0_2");
			 FlurryAgent.logEvent("level",map);
		 }
		 else if(game_state == 3){
			 if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_08", false)){
				   Map<String,String> map = new HashMap<String,String>();
				   map.put("level6","level6_08");
				   FlurryAgent.logEvent("level",map);
				   Data.getInstance().getFlurryPrefs().putBoolean("level6_08", true);
				   Data.getInstance().getFlurryPrefs().flush();
			  }	
			 Map<String,String> map = new HashMap<String,String>();
			 map.put("level0","level0_2");
			 FlurryAgent.logEvent("level",map);
		 }
		 else if(game_state == 1){		
			 Map<String,String> map = new HashMap<String,String>();
			 map.put("level0","level0_2");
			 FlurryAgent.logEvent("level",map);
		 }
	}

	@Override
	public void hide() {
		stage.clear();
		ui_stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		if(stage!=null){
		   stage.dispose();
		}
		if(ui_stage!=null){
		   ui_stage.dispose();
		}
	}
	
	/**
	 * Resets the per-run state. Mode 1 leaves cumulative_score and target_score as they were,
	 * since only level modes load them. New pools are made each time, so pooled objects do not
	 * carry over between runs.
	 */
	void init(){
		isCanSetScreen = false;
		gameIsStart = true;
		gameIsPause = false;
		gameIsOver = false;
		
		round_number = 0;
		score = 0;
		final_score = 0;
		if(game_state == 2){
			// Progress saved by gameOver or by the pass button. It decides how full the progress
			// bar starts in initSettlement2.
			cumulative_score =  Data.getInstance().getPrefs().getInteger("game2_score",0);
			target_score = FIRST_TARGETSCORE;
		}
		else if(game_state == 3){
			cumulative_score =  Data.getInstance().getPrefs().getInteger("game8_score",0);
			target_score = SECOND_TARGETSCORE;
		}
		canAddCumulativeScore = false;
		
		show_interval = SHOW_INTERVAL_INITIAL;
		show_number = SHOW_NUMBER_INITIAL;
		stateTime = 0;
		
		lightPool = new Pool<Game2_Light>(){
			@Override
			protected Game2_Light newObject(){
				return new Game2_Light(assets.game2atlas);
			}
		};	
		
		moneyPool = new Pool<Image>(){
			@Override
			protected Image newObject(){
				return new Image(assets.publicatlas.findRegion("single_money_image"));
			}
		};
		getMoney = 0;
		getMoney2 = 0;
		canGetMoney = false;
		getMoneyTime = 0;
	}
	
	
		void initStoreMenu(){
			
			storeGroup = new Group();
			storeGroup.setPosition(240, 400);
			storeGroup.setScale(0);
			storeGroup.getColor().a = 0;
			storeGroup.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					
				}
			});
			ui_stage.addActor(storeGroup);
			storeGroup.setVisible(false);
		
			Group switchGroup = new Group();
			storeGroup.addActor(switchGroup);
			
			ButtonStyle energy_switchStyle = new ButtonStyle();
			energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
			energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
			energy_switch = new Button(energy_switchStyle);
			energy_switch.setPosition(0, 705-energy_switch.getHeight());
			energy_switch.setDisabled(false);
			energy_switch.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){  
					// Selecting a tab disables the other button and brings the chosen panel and
					// its button to the front, so the chosen button overlaps its panel.
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
				}
			});
			switchGroup.addActor(energy_switch);
			
			ButtonStyle money_switchStyle = new ButtonStyle();
			money_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
			money_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
			money_switch = new Button(money_switchStyle);
			money_switch.setPosition(energy_switch.getX(), energy_switch.getY()-10-energy_switch.getHeight());
			money_switch.setDisabled(true);
			money_switch.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){  
					money_switch.setDisabled(false);
					energy_switch.setDisabled(true);
					money_store.setVisible(true);
					energy_store.setVisible(false);
					money_store.toFront();
					money_switch.toFront();
				}
			});
			switchGroup.addActor(money_switch);
			
			
			money_store = new Group();
			money_store.setPosition(72, 0);
			switchGroup.addActor(money_store);
			money_store.setVisible(false);
			
			NinePatch moneyPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
			moneyPatch.setMiddleWidth(333);
			moneyPatch.setMiddleHeight(665);
			money_store_panel = new Image(moneyPatch);
			money_store.addActor(money_store_panel);
			
			money_price_panel = new Image[6];
			money_buy_button = new Button[6];
			for(int i=0;i<money_price_panel.length;i++){
				money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg",i));
				// Two columns (i%2) and three rows (i/2) with 16 px gaps, centered on the panel
				// and starting 80 px below its top. For example, i=3 is column 1, row 1.
				money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8+(i%2)*(16+money_price_panel[i].getWidth()), money_store_panel.getHeight()-80-money_price_panel[i].getHeight()-(i/2)*(money_price_panel[i].getHeight()+16));
				money_store.addActor(money_price_panel[i]);
				ButtonStyle money_buy_buttonStyle = new ButtonStyle();
				money_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
				money_buy_button[i] = new NewButton(money_buy_buttonStyle);
				money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2,money_price_panel[i].getY()+8);
				final int indexI = i;
				money_buy_button[i].addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event,float x,float y){  
						// Sends the item index 0..5 to the activity's billing handler and makes no
						// change here.
						MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
					}
				});
				money_store.addActor(money_buy_button[i]);
			}
			
			energy_store = new Group();
			energy_store.setPosition(72, 0);
			switchGroup.addActor(energy_store);
			energy_store.setVisible(true);
			
			energy_switch.toFront();
			
			NinePatch energyPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
			energyPatch.setMiddleWidth(333);
			energyPatch.setMiddleHeight(665);
			energy_store_panel = new Image(energyPatch);
			energy_store.addActor(energy_store_panel);
			
			energy_price_panel = new Image[6];
			energy_buy_button = new Button[6];
			for(int i=0;i<energy_price_panel.length;i++){
				// The first four slots are energy items and the last two are clear items, so
				// region indices restart at 0 with i-4.
				if(i<4){
				   energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg",i));
				}
				else{
				   energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg",i-4));
				}
				energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8+(i%2)*(16+energy_price_panel[i].getWidth()), energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight()-(i/2)*(energy_price_panel[i].getHeight()+16));
				energy_store.addActor(energy_price_panel[i]);
				ButtonStyle energy_buy_buttonStyle = new ButtonStyle();
				if(i<4){
				   energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
				}
				else{
				   energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
				}
				energy_buy_button[i] = new NewButton(energy_buy_buttonStyle);
				energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2,energy_price_panel[i].getY()+8);
				final int indexI = i;
				energy_buy_button[i].addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event,float x,float y){  
				    	// Prices in money: 0 costs 50 for 20 energy, 1 costs 100 for 50, 2 costs
				    	// 200 for 120, 3 costs 500 to make energy free, 4 costs 10 for one clear
				    	// item and 5 costs 40 for five. Items 0 to 3 are refused once energy is
				    	// already free. Each failure sets prompt_state 2, so OK then switches to
				    	// the money tab.
				    	if(indexI == 0){
				    		if(Data.getInstance().getEnergyFree()){
				    			showPrompt("Your energy is free");
				    		}	
				    		else{
				    	    	if(Data.getInstance().spendMoney(50)){
									Data.getInstance().addEnergy(20);
									Map<String,String> map = new HashMap<String,String>();
									map.put("store","store_03");
									FlurryAgent.logEvent("store",map);
								}
				    		    else{
									showPrompt("Not enough money");
									prompt_state = 2;
				    			}
				    		}
				    	}
						else if(indexI == 1){
							if(Data.getInstance().getEnergyFree()){
				    			showPrompt("Your energy is free");
				    		}	
							else{
								if(Data.getInstance().spendMoney(100)){
									Data.getInstance().addEnergy(50);
									Map<String,String> map = new HashMap<String,String>();
									map.put("store","store_03");
									FlurryAgent.logEvent("store",map);
								}
								else{
									showPrompt("Not enough money");
									prompt_state = 2;
								}
							}
						}
						else if(indexI == 2){
							if(Data.getInstance().getEnergyFree()){
				    			showPrompt("Your energy is free");
				    		}	
							else{
								if(Data.getInstance().spendMoney(200)){
									Data.getInstance().addEnergy(120);
									Map<String,String> map = new HashMap<String,String>();
									map.put("store","store_03");
									FlurryAgent.logEvent("store",map);
								}
								else{
									showPrompt("Not enough money");
									prompt_state = 2;
								}
							}
						}
						else if(indexI == 3){
							if(Data.getInstance().getEnergyFree()){
								showPrompt("You have already bought this");
							}
							else{
								if(Data.getInstance().spendMoney(500)){
									Data.getInstance().setEnergyFree();
									Map<String,String> map = new HashMap<String,String>();
									map.put("store","store_03");
									FlurryAgent.logEvent("store",map);
								}
								else{
									showPrompt("Not enough money");
									prompt_state = 2;
								}
							}
						}
						else if(indexI == 4){
							if(Data.getInstance().spendMoney(10)){
								Data.getInstance().addClearProps(1);
								Map<String,String> map = new HashMap<String,String>();
							    map.put("surpose1","surpose_paytimes");
							    FlurryAgent.logEvent("tool",map);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
						else if(indexI == 5){
							if(Data.getInstance().spendMoney(40)){
								Data.getInstance().addClearProps(5);
								Map<String,String> map = new HashMap<String,String>();
							    map.put("surpose1","surpose_paytimes");
							    FlurryAgent.logEvent("tool",map);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
				});
				energy_store.addActor(energy_buy_button[i]);
			}
			
			storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
			// Placed relative to money_store's panel. The energy panel has the same size and
			// offset, so the title and close button fit whichever tab is shown.
			storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2,money_store_panel.getHeight()-15);
			storeGroup.addActor(storeTitle);
			
			ButtonStyle store_closeButtonStyle = new ButtonStyle();
			store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
			store_closeButton = new NewButton(store_closeButtonStyle);
			store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5, money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
			store_closeButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){   
					AudioManager.getInstance().play(assets.sound_button_short);
					// Closing sends message 5 to the Platform handler unless ads are off, then
					// hides the store once the shrink ends, and fades the black cover out.
					storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0f, 0f, 0.2f),Actions.moveTo(240f, 400f,0.2f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							if(!Data.getInstance().isAdFree()){
							   Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							storeGroup.setVisible(false);
						}
					})));
					black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f),Actions.run(new Runnable() {
						@Override
						public void run() {
							black_cover.setVisible(false);
						}
					})));
				}
			});
			storeGroup.addActor(store_closeButton);
			
			// One nine-patch with a 146x36 middle draws both the energy board and the money board.
			NinePatch switchPatch = new NinePatch(assets.selectatlas.findRegion("switch_background"),5,5,5,5);
			switchPatch.setMiddleWidth(146);
			switchPatch.setMiddleHeight(36);
			store_energyBoard = new Image(switchPatch);
			store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10, money_store_panel.getHeight()-25-store_energyBoard.getHeight());
			storeGroup.addActor(store_energyBoard);
			
			store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
			store_energyImage.setOrigin(store_energyImage.getWidth()/2,store_energyImage.getHeight()/2);
			store_energyImage.setScale(0.65f);
			store_energyImage.setPosition(store_energyBoard.getX(),store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
			storeGroup.addActor(store_energyImage);
			
			LabelStyle store_energyLabelStyle = new LabelStyle();
			store_energyLabelStyle.font = assets.font_35;
			store_energyLabelStyle.fontColor = Color.WHITE;
			// Shows energy as a count over 10. updateUI refreshes it while the store is open.
			store_energyLabel = new Label(Data.getInstance().getEnergy()+"/10",store_energyLabelStyle);
			store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,store_energyBoard.getY());
			store_energyLabel.setTouchable(Touchable.disabled);
			storeGroup.addActor(store_energyLabel);
			
			store_moneyBoard = new Image(switchPatch);
			store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20, store_energyBoard.getY());
			storeGroup.addActor(store_moneyBoard);
			
			store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
			store_moneyImage.setOrigin(store_moneyImage.getWidth()/2,store_moneyImage.getHeight()/2);
			store_moneyImage.setScale(0.65f);
			store_moneyImage.setPosition(store_moneyBoard.getX(),store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
			storeGroup.addActor(store_moneyImage);
			
			LabelStyle store_moneyLabelStyle = new LabelStyle();
			store_moneyLabelStyle.font = assets.font_35;
			store_moneyLabelStyle.fontColor = Color.WHITE;
			store_moneyLabel = new Label(""+Data.getInstance().getMoney(),store_moneyLabelStyle);
			store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,store_moneyBoard.getY());
			store_moneyLabel.setTouchable(Touchable.disabled);
			storeGroup.addActor(store_moneyLabel);
			
			
			
		}
		
		void initSettlement1(){
			// Builds the endless mode panel: money earned, score, high score, and quit and replay
			// buttons. It starts at the center with scale 0, and gameOver grows it to (50,170).
			settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
			settlement_black_cover.setSize(480, 800);
			settlement_black_cover.getColor().a = 0f;
			settlement_black_cover.setPosition(0,0);
			settlement_black_cover.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					
				}
		    });
		ui_stage.addActor(settlement_black_cover);
		settlement_black_cover.setVisible(false);
		
		settlementGroup = new Group();
		settlementGroup.setPosition(240,400);
		settlementGroup.setScale(0f);
		// The group is transformed so that its scale applies to its children during the open
		// animation.
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y){
				
			}
	    });
	    ui_stage.addActor(settlementGroup);
	    settlementGroup.setVisible(false);
	    
	    NinePatch settlementPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		settlementPatch.setMiddleHeight(435);
		settlementBoard = new Image(settlementPatch);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_gameover"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2,settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		LabelStyle getTextLabelStyle = new LabelStyle();
		getTextLabelStyle.font = assets.font_45;
		getTextLabelStyle.fontColor = Color.DARK_GRAY;
		getTextLabel = new Label("GET: ",getTextLabelStyle);
		getTextLabel.setPosition(100,360);
		getTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getTextLabel);
		
		getMoneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// The money image and its count are placed after the "GET: " text. This is also where
		// gameOver's money icons start their flight.
		getMoneyImage.setPosition(getTextLabel.getX()+getTextLabel.getTextBounds().width+10,getTextLabel.getY());
		settlementGroup.addActor(getMoneyImage);
		
		LabelStyle getMoneyLabelStyle = new LabelStyle();
		getMoneyLabelStyle.font = assets.font_45;
		getMoneyLabelStyle.fontColor = Color.DARK_GRAY;
		getMoneyLabel = new Label("0",getMoneyLabelStyle);
		getMoneyLabel.setPosition(getMoneyImage.getX()+getMoneyImage.getWidth()+10,getTextLabel.getY());
		getMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getMoneyLabel);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2,255);
		settlementGroup.addActor(displayBar1);
		
		LabelStyle finalScoreTextLabelStyle = new LabelStyle();   
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Score",finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		LabelStyle finalScoreLabelStyle = new LabelStyle();   
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		displayBar2 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar2.setPosition(settlementBoard.getWidth()/2-displayBar2.getWidth()/2,137);
		settlementGroup.addActor(displayBar2);
		
		LabelStyle highScoreTextLabelStyle = new LabelStyle();   
		highScoreTextLabelStyle.font = assets.font_35;
		highScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		highScoreTextLabel = new Label("High Score",highScoreTextLabelStyle);
		highScoreTextLabel.setPosition(settlementBoard.getWidth()/2-highScoreTextLabel.getTextBounds().width/2,displayBar2.getY()+displayBar2.getHeight());
		highScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreTextLabel);
		
		LabelStyle highScoreLabelStyle = new LabelStyle();   
		highScoreLabelStyle.font = assets.font_45;
		highScoreLabelStyle.fontColor = Color.WHITE;
		// Starts with the stored high score. gameOver rewrites it after saving a new record.
		highScoreLabel = new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game2highscore",0)), highScoreLabelStyle);
		highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2,displayBar2.getY());
		highScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreLabel);
		
		ButtonStyle quitButtonStyle2 = new ButtonStyle();
		quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(quitButtonStyle2);
		quitButton2.setPosition(40,30);
		quitButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){  
				// Checked here as well, because a plain Button still reports clicks while
				// disabled. The buttons stay locked until the reward animation ends.
				if(!quitButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);			
					if(game_state == 1){
						mainGame.setScreen(mainGame.selectGamesScreen);
					}
					else{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow){
					   assets.manager.unload("data/game2atlas_low.atlas");
					   assets.manager.unload("data/game2_jatlas_low.atlas");
					}
					else{
					   assets.manager.unload("data/game2atlas.atlas");
					   assets.manager.unload("data/game2_jatlas.atlas");
					}
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		settlementGroup.addActor(quitButton2);
		   
		ButtonStyle replayButtonStyle2 = new ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()-replayButton2.getWidth()-40,30);
		replayButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){	
				// Endless replay costs no energy, unlike the level replay buttons.
				if(!replayButton2.isDisabled()){
				    AudioManager.getInstance().play(assets.sound_button_long);
				    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				    mainGame.setScreen(mainGame.dodgeTheLightScreen);
				}
			}	
		});
		settlementGroup.addActor(replayButton2);
		
		quitButton2.setDisabled(true);
		
		replayButton2.setDisabled(true);		
		}
		
		void initSettlement2(){
			// Builds the level panel: raw score with a bonus, a progress bar, and the next, quit,
			// pass and replay buttons. gameOver hides either the next button or the other four.
			settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
			settlement_black_cover.setSize(480, 800);
			settlement_black_cover.getColor().a = 0f;
			settlement_black_cover.setPosition(0,0);
			settlement_black_cover.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					
				}
		    });
		ui_stage.addActor(settlement_black_cover);
		settlement_black_cover.setVisible(false);
		
		settlementGroup = new Group();
		settlementGroup.setPosition(240,400);
		settlementGroup.setScale(0f);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y){
				
			}
	    });
	    ui_stage.addActor(settlementGroup);
	    settlementGroup.setVisible(false);
	    
	    NinePatch settlementPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		settlementPatch.setMiddleHeight(445);
		settlementBoard = new Image(settlementPatch);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_score"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2,settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar",1));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2,335);
		settlementGroup.addActor(displayBar1);
		
		LabelStyle finalScoreTextLabelStyle = new LabelStyle();   
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Final Score",finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		LabelStyle finalScoreLabelStyle = new LabelStyle();   
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		LabelStyle extraScoreLabelStyle = new LabelStyle();   
	    extraScoreLabelStyle.font = assets.font_40;
		extraScoreLabelStyle.fontColor = Color.DARK_GRAY;
		// Built with final_score 0 and score 0, so it reads "+0" until gameOver sets the real
		// bonus.
		extraScoreLabel = new Label("+"+Integer.toString(final_score-score),extraScoreLabelStyle);
		extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10-extraScoreLabel.getTextBounds().width,displayBar1.getY());
		extraScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(extraScoreLabel);
		
		progress_bar_under = new Image(assets.publicatlas.findRegion("progress_bar_under"));
		progress_bar_under.setPosition(settlementBoard.getWidth()/2-progress_bar_under.getWidth()/2,217);
		settlementGroup.addActor(progress_bar_under);
		
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("progress_bar"),18,18,20,20);
		// Above the target the fill is clamped to the full inner width. Otherwise it is scaled by
		// progress, for example 3/7 of the space between the caps.
		if(cumulative_score > target_score){
		   patch.setMiddleWidth((progress_bar_under.getWidth()-6-36)*1);
		}
		else{
		   patch.setMiddleWidth((progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
		}
		
		progress_bar = new Image(patch);
		// The 3 px inset on both axes matches the 6 px taken off the width in the fill formulas.
		progress_bar.setPosition(progress_bar_under.getX()+3,progress_bar_under.getY()+3);
		settlementGroup.addActor(progress_bar);
		
		LabelStyle progressTextLabelStyle = new LabelStyle();
		progressTextLabelStyle.font = assets.font_35;
		progressTextLabelStyle.fontColor = Color.DARK_GRAY;
		progressTextLabel = new Label("Progress",progressTextLabelStyle);
		progressTextLabel.setPosition(settlementBoard.getWidth()/2-progressTextLabel.getTextBounds().width/2,progress_bar_under.getY()+progress_bar_under.getHeight());
		progressTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressTextLabel);
		
		LabelStyle progressPercentageLabelStyle = new LabelStyle();
		progressPercentageLabelStyle.font = assets.font_45;
		progressPercentageLabelStyle.fontColor = Color.DARK_GRAY;
		// The label is clamped to 100% in the same way the bar is.
		if(cumulative_score > target_score){
		   progressPercentageLabel = new Label("100%",progressPercentageLabelStyle);
		}
		else{
		   progressPercentageLabel = new Label(""+cumulative_score*100/target_score+"%",progressPercentageLabelStyle);
		}
		progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2,
				progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
		progressPercentageLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressPercentageLabel);
		
		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
		nextButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
		nextButton = new Button(nextButtonStyle);
		nextButton.setPosition(settlementBoard.getWidth()/2-nextButton.getWidth()/2, 75);
		nextButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){		
				// Shown only when gameOver finds the level cleared. It leaves for the screen
				// matching game_state, just like quit.
				if(!nextButton.isDisabled()){
				    AudioManager.getInstance().play(assets.sound_button_long);
				    if(game_state == 1){
					   mainGame.setScreen(mainGame.selectGamesScreen);
				    }
				    else{
					   mainGame.setScreen(mainGame.selectLevelScreen);
				    }
				    if(mainGame.pTypeIsLow){
					   assets.manager.unload("data/game2atlas_low.atlas");
					   assets.manager.unload("data/game2_jatlas_low.atlas");
					}
					else{
					   assets.manager.unload("data/game2atlas.atlas");
					   assets.manager.unload("data/game2_jatlas.atlas");
					}
				    assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		nextButton.setDisabled(true);
		settlementGroup.addActor(nextButton);
		
		ButtonStyle quitButtonStyle2 = new ButtonStyle();
		quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(quitButtonStyle2);
		quitButton2.setPosition(nextButton.getX(),30);
		quitButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){  
				if(!quitButton2.isDisabled()){
				    AudioManager.getInstance().play(assets.sound_button_long);		
				    if(game_state == 1){
					   mainGame.setScreen(mainGame.selectGamesScreen);
				    }
				    else{
					   mainGame.setScreen(mainGame.selectLevelScreen);
				    }
				    if(mainGame.pTypeIsLow){
					   assets.manager.unload("data/game2atlas_low.atlas");
					   assets.manager.unload("data/game2_jatlas_low.atlas");
					}
					else{
					   assets.manager.unload("data/game2atlas.atlas");
					   assets.manager.unload("data/game2_jatlas.atlas");
					}
				    assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		quitButton2.setDisabled(true);
		settlementGroup.addActor(quitButton2);	
		
		ButtonStyle passButtonStyle = new ButtonStyle();
		passButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass"));
		passButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass_disable"));
		passButton = new Button(passButtonStyle);
		passButton.setPosition(nextButton.getX()+nextButton.getWidth()-passButton.getWidth(), 30);
		passButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){  
				if(!passButton.isDisabled()){
					// Pays to clear the level without playing: sets progress to the target, marks
					// the level done, logs the level7 event once, and returns to level select. If
					// the player lacks money, a prompt opens with state 2 instead.
					if(Data.getInstance().spendMoney(pass_money)){
						AudioManager.getInstance().play(assets.sound_button_long);
						// Refreshes the money label right away, since the coin animation does not
						// run in level modes.
						moneyLabel.setText(""+Data.getInstance().getMoney());
						Data.getInstance().addPassTimes();
						if(game_state == 2){
					        Data.getInstance().getPrefs().putInteger("game2_score", target_score);
					        if(!Data.getInstance().getPrefs().getBoolean("game2", false)){
					           Data.getInstance().getPrefs().putBoolean("game2", true);
					        }
					        Data.getInstance().getPrefs().flush();
					        if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_02", false)){
							   Map<String,String> map = new HashMap<String,String>();
							   map.put("level7","level7_02");
							   FlurryAgent.logEvent("level",map);
							   Data.getInstance().getFlurryPrefs().putBoolean("level7_02", true);
							   Data.getInstance().getFlurryPrefs().flush();
						    }
						}
						else if(game_state == 3){
							 Data.getInstance().getPrefs().putInteger("game8_score", target_score);
							 if(!Data.getInstance().getPrefs().getBoolean("game8", false)){
						          Data.getInstance().getPrefs().putBoolean("game8", true);
							 }
						     Data.getInstance().getPrefs().flush();
						     if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_08", false)){
							  Map<String,String> map = new HashMap<String,String>();
							  map.put("level7","level7_08");
							  FlurryAgent.logEvent("level",map);
							  Data.getInstance().getFlurryPrefs().putBoolean("level7_08", true);
							  Data.getInstance().getFlurryPrefs().flush();
							 }
						}
						mainGame.setScreen(mainGame.selectLevelScreen);
						if(mainGame.pTypeIsLow){
						   assets.manager.unload("data/game2atlas_low.atlas");
						   assets.manager.unload("data/game2_jatlas_low.atlas");
						}
						else{
						   assets.manager.unload("data/game2atlas.atlas");
						   assets.manager.unload("data/game2_jatlas.atlas");
						}
				        assets.manager.unload("games_bg_1.mp3");
					}
					else{
						showPrompt("Not enough money");
						prompt_state = 2;
					}
				}
			}
		});
		passButton.setDisabled(true);
		settlementGroup.addActor(passButton);
		
		// The price goes up with each pass bought: 15, then 30, then 50 from the third on.
		if(Data.getInstance().getPassTimes() == 0){
			pass_money = 15;
		}
		else if(Data.getInstance().getPassTimes() == 1){
			pass_money = 30;
		}
		else{
			pass_money = 50;
		}
		
		LabelStyle passMoneyLabelStyle = new LabelStyle();
		passMoneyLabelStyle.font = assets.font_35;
		passMoneyLabelStyle.fontColor = Color.WHITE;
		passMoneyLabel = new Label(""+pass_money,passMoneyLabelStyle);
		// The price label sits 140 px into the pass button, centered vertically on it.
		passMoneyLabel.setPosition(passButton.getX()+140,passButton.getY()+passButton.getHeight()/2-passMoneyLabel.getHeight()/2);
		passMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(passMoneyLabel);
		   
		ButtonStyle replayButtonStyle2 = new ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()/2-replayButton2.getWidth()/2,quitButton2.getY()+quitButton2.getHeight()+10);
		replayButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){	
				if(!replayButton2.isDisabled()){
					// Each level replay uses energy. Without energy a prompt opens with state 1,
					// which offers the store's energy tab.
					if(Data.getInstance().useEnergy()){
						AudioManager.getInstance().play(assets.sound_button_long);
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				        mainGame.setScreen(mainGame.dodgeTheLightScreen);
					}
					else{
						showPrompt("No energy, please wait OR buy");
						prompt_state = 1;
					}
				}
			}
		});
		replayButton2.setDisabled(true);
		settlementGroup.addActor(replayButton2);	
		}
		
		void initPrompt(){
			// Builds a modal message box. A full-screen image with no drawable catches taps
			// through its empty click listener, and the box sits at scale 0.8 until showPrompt
			// grows it to 1.
			transparent_cover = new Image();
			transparent_cover.setSize(480,800);
			transparent_cover.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					
				}
		    });
		    ui_stage.addActor(transparent_cover);
		    transparent_cover.setVisible(false);
			
			promptGroup = new Group();
			ui_stage.addActor(promptGroup);
			
			NinePatch patch = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
			patch.setMiddleWidth(400);
			patch.setMiddleHeight(140);
			prompt_board = new Image(patch);
			promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
			// Centers the box horizontally, with its center at y 450. Its origin at its own center
			// makes the scale animation grow in place.
			promptGroup.setPosition(240-prompt_board.getWidth()/2,450-prompt_board.getHeight()/2);
			promptGroup.setOrigin(promptGroup.getWidth()/2,promptGroup.getHeight()/2);
			promptGroup.setScale(0.8f);
			promptGroup.setVisible(false);
			promptGroup.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					
				}
			});
			promptGroup.addActor(prompt_board);
			
			LabelStyle promptLabelStyle = new LabelStyle();
			promptLabelStyle.font = assets.font_30;
			promptLabelStyle.fontColor = Color.valueOf("494949");
			prompt_label = new Label("No energy, please wait OR buy",promptLabelStyle);
			// The label wraps within the board's width minus 40 px, so long messages run onto more
			// lines.
			prompt_label.setWidth(prompt_board.getWidth()-40);
			prompt_label.setWrap(true);
			prompt_label.setAlignment(0);
			prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2,prompt_board.getHeight()-40-prompt_label.getHeight());
			System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
			System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
			promptGroup.addActor(prompt_label);
			
			ButtonStyle confirmButtonStyle = new ButtonStyle();
			confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
			confirm_button = new NewButton(confirmButtonStyle);
			confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2,10);
			confirm_button.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					AudioManager.getInstance().play(assets.sound_button_short);
					transparent_cover.setVisible(false);
					promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					// State 1 opens the store on the energy tab and logs store_02. State 2 opens
					// the store only if it is closed, then switches to the money tab. Either way
					// the state goes back to 0.
					if(prompt_state == 1){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
				        // The opening animation mirrors the close: fade in, scale to 1, and move
				        // from the center to (10,22), while the black cover fades to 0.5.
				        storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1f, 1f, 0.2f),Actions.moveTo(10f, 22f,0.2f)));
				        black_cover.setVisible(true);
				        black_cover.addAction(Actions.alpha(0.5f, 0.2f));
				        money_switch.setDisabled(true);
						energy_switch.setDisabled(false);
						money_store.setVisible(false);
						energy_store.setVisible(true);
						energy_store.toFront();
						energy_switch.toFront();
						Map<String,String> map = new HashMap<String,String>();
						map.put("store","store_02");
						FlurryAgent.logEvent("store",map);
						prompt_state = 0;
					}
					else if(prompt_state == 2){
						if(!storeGroup.isVisible()){
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						    storeGroup.setVisible(true);
					        storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1f, 1f, 0.2f),Actions.moveTo(10f, 22f,0.2f)));
					        black_cover.setVisible(true);
					        black_cover.addAction(Actions.alpha(0.5f, 0.2f));
					        Map<String,String> map = new HashMap<String,String>();
							map.put("store","store_02");
							FlurryAgent.logEvent("store",map);
					    }
				        money_switch.setDisabled(false);
						energy_switch.setDisabled(true);
						money_store.setVisible(true);
						energy_store.setVisible(false);
						money_store.toFront();
						money_switch.toFront();
						prompt_state = 0;
					}
				}
			});
			promptGroup.addActor(confirm_button);
			
			ButtonStyle closeButtonStyle = new ButtonStyle();
			closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
			prompt_closeButton = new NewButton(closeButtonStyle);
			prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5,prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
			prompt_closeButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){ 
					AudioManager.getInstance().play(assets.sound_button_short);
					transparent_cover.setVisible(false);
					// The close button only hides the prompt and leaves prompt_state as it is. The
					// next showPrompt resets it.
					promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
				}
			});
			promptGroup.addActor(prompt_closeButton);
			
			prompt_state = 0;
		}
		
		/**
		 * Resets prompt_state to 0. Callers set it afterwards.
		 */
		void showPrompt(String text){
			// The text is set before the grow animation starts, so the box never shows old text
			// while it animates.
			prompt_label.setText(text);
			prompt_state = 0;
			transparent_cover.setVisible(true);
			promptGroup.addAction(Actions.sequence(Actions.visible(true),Actions.scaleTo(1f, 1f, 0.2f)));
		}

		void updateUI(){
			// Refreshes the labels only while the store is open, because the store's purchases are
			// the changes to money and energy that happen on this screen while the game runs.
			if(storeGroup.isVisible()){
				store_moneyLabel.setText(""+Data.getInstance().getMoney());
				store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,store_moneyBoard.getY());
				
				store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
				store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,store_energyBoard.getY());
			}
		}
		
		// picks a random free cell of the 3x3 grid, or -1 if all are lit
		int getLightNumber(){
			// Packs free cell indices into the front of the buffer. For example, with cells 0 and
			// 4 lit, the buffer becomes 1,2,3,5,6,7,8,-1,-1, number is 7, and the inclusive
			// random(0,6) picks one of the seven.
			for(int i=0;i<lightNumbers.length;i++){
				lightNumbers[i] = -1;
			}
			
			int index = 0;
			for(int i=0;i<lights.length;i++){
				if(!lights[i]){
					lightNumbers[index++] = i;
				}
			}
			
			int number = 0;
			for(int i=0;i<lightNumbers.length;i++){
				if(lightNumbers[i] != -1){
					number += 1;
				}
			}
			
			if(number >= 1){
			   return lightNumbers[MathUtils.random(0,number-1)];
			}
			
			return -1;
		}
		
		/**
		 * Counts lit cells. render uses it for the spawn cap and to wait for the last light before
		 * the settlement.
		 */
		int getTotalLightNumber(){
			int totalNumber = 0;
			for(int i=0;i<lights.length;i++){
				if(lights[i]){
					totalNumber += 1;
				}
			}
			return totalNumber;
		}
		
		void createLight(){
		   // If no cell is free, nothing is spawned, although render has already counted the spawn
		   // in round_number.
		   final int lightNumber = getLightNumber();
		   if(lightNumber >= 0){
		      final Game2_Light warningImage = lightPool.obtain();	
			  warningImage.setTouchable(Touchable.disabled);
			  stage.addActor(warningImage);
			  // Sending the light to the back and then the background behind it leaves the draw
			  // order background, lights, then the actor, so lights draw over the floor and under
			  // the actor.
			  warningImage.toBack();
			  background.toBack();
			  // The cell is marked before the flash starts, so the next getLightNumber call cannot
			  // pick it again.
			  lights[lightNumber] = true;
			  // 150 px cells from (17,171): cell 5, column 2 and row 1, goes to (317,321).
			  warningImage.setPosition(lightNumber%3*150+17,lightNumber/3*150+171);
			  // Both runnables capture the cell index. The light's flash sequence runs them,
			  // making its dangerous phase the only window in which judgment ends the game.
			  final Runnable start_run = new Runnable(){
				 @Override
				 public void run(){
					explosions[lightNumber] = true;
				}
			  };
			  final Runnable finish_run = new Runnable(){
				 @Override
				 public void run(){
					explosions[lightNumber] = false;
					// The cell is freed last, so the light is back in the pool before the cell can
					// be picked again.
					lightPool.free(warningImage);
					lights[lightNumber] = false;
				}
			  };
			  warningImage.flash(start_run, finish_run);
		    }
	     }
		
		void updateScore(){
			currentScoreLabel.setText(Integer.toString(score));
			currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2,
					scorePanel.getY());
		}
		
		void updateDifficulty(float delta){
			// Every 5 seconds: the interval goes 0.1, 0.2, 0.3, 0.4 (and the cap becomes 6), then
			// 0.5 (and the cap becomes 7) after 20 seconds. After that nothing changes. Spawns get
			// slower while more lights may be lit at once.
			stateTime += delta;
			if(stateTime >= 5){
				stateTime = 0;
				if(show_interval < SHOW_INTERVAL_FINAL){
					show_interval += 0.1f;
				}	
				if(show_interval >= 0.4f){
					if(show_number < SHOW_NUMBER_FINAL){
					    show_number += 1;
					}
				}
			}
		}
		
		void judgment(){
			// The range check keeps an actor number outside 0..8 from indexing the explosions
			// array.
			if(actor.getNumber()>=0 && actor.getNumber()<=8){
				if(explosions[actor.getNumber()]){
 					 AudioManager.getInstance().stopMusic();
					 actor.died();				 
					 // Ending play stops spawning and scoring. render then waits for every lit
					 // cell to clear before it calls gameOver.
					 gameIsStart = false;
			    }
		    }
		}
		
		void gameOver(){
			// Fills and opens the settlement panel. Money, records and progress are saved here at
			// once; the animations in render only catch the display up.
			AudioManager.getInstance().play(assets.sound_games_settlement);
			if(game_state == 1){
				settlement_black_cover.setVisible(true);
				settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
				settlementGroup.setVisible(true);
				settlementGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f),Actions.moveTo(50f, 170f,0.3f)),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								canGetMoney = true;
							}
						})));
				moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
				
				// The reward is 30% of the score, truncated: score 10 gives 3, score 3 gives 0.
				// With 0 the coin phase unlocks the buttons at its first step.
				getMoney = (int)(score*0.3);
				getMoney2 = getMoney;
				getMoneyLabel.setText(""+getMoney);
				
				// The money is added to the stored balance before the animation. That is why
				// render's label shows the balance minus getMoney2 while icons are still arriving.
				Data.getInstance().addMoney(getMoney);
				if(score > Data.getInstance().getPrefs().getInteger("game2highscore", 0)){
					AudioManager.getInstance().play(assets.sound_games_newrecord);
					Data.getInstance().getPrefs().putInteger("game2highscore", score);
					Data.getInstance().getPrefs().flush();
				}
				
				finalScoreLabel.setText(Integer.toString(score));
				finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
				
				highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game2highscore",0)));
				highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2,displayBar2.getY());
			}
			else{
				// Points up to 7 count once, each point above 7 counts 2.5, and each above 15
				// counts another 4. For example, score 20 gives 7 + 13*2.5 + 5*4 = 59.5, truncated
				// to 59; score 10 gives 14.
				final_score = (int)(Math.min(score, SECOND_STAGESCORE)+Math.max(score-SECOND_STAGESCORE, 0)*SECOND_STAGECOEFFICENT+Math.max(score-THIRD_STAGESCORE, 0)*THIRD_STAGECOEFFICENT);
				// Decides the buttons before opening: if the level is cleared only next stays
				// visible, otherwise next is hidden and quit, pass and replay stay.
				if(cumulative_score+final_score>=target_score){
					quitButton2.setVisible(false);
					passButton.setVisible(false);
					passMoneyLabel.setVisible(false);
					replayButton2.setVisible(false);
				}
				else{
					nextButton.setVisible(false);
				}
				settlement_black_cover.setVisible(true);
				settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
				settlementGroup.setVisible(true);
				// The half-second delay after the panel opens lets the player see it before render
				// starts counting progress.
				settlementGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f),Actions.moveTo(50f, 160f,0.3f)),Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								canAddCumulativeScore = true;
							}
						})));
				moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
				
				finalScoreLabel.setText(Integer.toString(score));
				finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
				
				// Shows the bonus on top of the raw score: 59 - 20 = +39 in the example above.
				extraScoreLabel.setText("+"+Integer.toString(final_score-score));
				extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10-extraScoreLabel.getTextBounds().width,displayBar1.getY());
				
				if(game_state == 2){
					// Progress is stored capped at the target. The count-up in render starts from
					// the old cumulative_score, so the saved value is already final before it
					// plays.
					Data.getInstance().getPrefs().putInteger("game2_score", Math.min(target_score,cumulative_score+final_score));
					Data.getInstance().getPrefs().flush();
					if(cumulative_score+final_score>=target_score){
						if(!Data.getInstance().getPrefs().getBoolean("game2", false)){
					       Data.getInstance().getPrefs().putBoolean("game2", true);
					       Data.getInstance().getPrefs().flush();
						}
						if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_02", false)){
							   Map<String,String> map = new HashMap<String,String>();
							   map.put("level7","level7_02");
							   FlurryAgent.logEvent("level",map);
							   Data.getInstance().getFlurryPrefs().putBoolean("level7_02", true);
							   Data.getInstance().getFlurryPrefs().flush();
						}
					}
					else{
						// Stored as an integer percentage only when the level is not yet cleared:
						// cumulative 3 plus 2 earned toward 7 gives 500/7 = 71.
						Data.getInstance().getPrefs().putInteger("game2_percent", (cumulative_score+final_score)*100/target_score);
						Data.getInstance().getPrefs().flush();
					}
				}
				else if(game_state == 3){
					Data.getInstance().getPrefs().putInteger("game8_score", Math.min(target_score,cumulative_score+final_score));
					Data.getInstance().getPrefs().flush();
					if(cumulative_score+final_score>=target_score){
						if(!Data.getInstance().getPrefs().getBoolean("game8", false)){
						   Data.getInstance().getPrefs().putBoolean("game8", true);
						   Data.getInstance().getPrefs().flush();
						}
					    if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_08", false)){
						   Map<String,String> map = new HashMap<String,String>();
						   map.put("level7","level7_08");
						   FlurryAgent.logEvent("level",map);
						   Data.getInstance().getFlurryPrefs().putBoolean("level7_08", true);
						   Data.getInstance().getFlurryPrefs().flush();
					    }
					}
					else{
						Data.getInstance().getPrefs().putInteger("game8_percent", (cumulative_score+final_score)*100/target_score);
						Data.getInstance().getPrefs().flush();
					}
				}
			}
		}

}
