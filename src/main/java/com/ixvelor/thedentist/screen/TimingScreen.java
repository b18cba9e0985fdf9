/*
 * Runs the timer and overlays of a timed level on ui_stage: a 3-2-1 intro, a shrinking time bar
 * with a two-digit clock, and a game-over panel with back and replay buttons. show resets the
 * replay guard and calls initOther, which builds the cover, intro images and hidden failure
 * widgets. initTotalTime has to come before initTiming, because the bar is sized by
 * left_time/total_time. startTiming or initEndTiming then sets canCount, and countDown, fed the
 * frame delta, shrinks the bar and updates the digits until time runs out. GameFailed then runs
 * once, animates the panel in and calls the hooks failedBackClick, failedReplayClick and
 * GameFailedOther, which do nothing here.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;

public class TimingScreen extends BaseScreen{

	public TimingScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch,assets);
	}
	
	@Override
	public void show() {
		// Lets the replay button take a tap again each time the screen is shown.
		isTouchReplay = false;
		
		initOther();
		super.show();
	}
	
	@Override
	public void hide() {
		
		super.hide();
	}
	
	@Override
	public void dispose() {
		
		super.dispose();
	}
	
	@Override
	public void initClear(){
		super.initClear();
		// Applied after the base setup, so the clear panel ends 60 units below where the base
		// class puts it.
		clearGroup.setY(clearGroup.getY()-60);
	}
	
	@Override
	public void initEndClear(){
		super.initEndClear();
		clearGroup.setY(clearGroup.getY()-60);
	}
	
	
	/**
	 * Seconds left, lowered by delta in countDown; it can end up to one frame's delta below zero
	 * before GameFailed fires.
	 */
	float left_time;
	
	
	float total_time;
	/**
	 * Gates countDown; set at the end of startTiming's intro or at once by initEndTiming.
	 */
	boolean canCount;
	
	Group timingGroup;
	Image timing_bar_under;
	Image timing_bar[];
	Image timing_clock;
	
	TextureRegionDrawable timingNumberDrawables[];
	
	
	
	void initTotalTime(int time) {
		// Capped at 99 because the clock shows only two digits, so 120 becomes 99. A zero total
		// makes every later ratio NaN or infinite.
		total_time = time>99?99:time;
		left_time = total_time;
	}

	void setLeftTime(float time) {
		// Called between initTotalTime and initTiming, this starts the bar and digits at a partial
		// fraction instead of full.
		left_time = time;
	}

	float getLeftTime() {
		return left_time;
	}
	
	void initTiming(){
		canCount = false;
		timingGroup = new Group();
		timingGroup.setTouchable(Touchable.disabled);
		timing_bar_under = new Image(assets.select_timingatlas.findRegion("timing_bar_under"));
		timing_bar_under.setPosition(0, 0);
		timingGroup.addActor(timing_bar_under);
		
		// Three bar colours from indexed regions 0 to 2, with one visible at a time. Each
		// nine-patch keeps 3-unit borders, so only the middle stretches, to fraction × (under
		// width − 6).
		timing_bar = new Image[3];
		for(int i=0;i<timing_bar.length;i++){
			NinePatch np = new NinePatch(assets.select_timingatlas.findRegion("timing_bar",i),3, 3, 3, 3);
			np.setMiddleWidth(left_time/total_time * (timing_bar_under.getWidth()-6));
			timing_bar[i]= new Image(np);
			timing_bar[i].setPosition(0,0);
			timingGroup.addActor(timing_bar[i]);
		}
		
		// Bands: above 50% shows bar 0, above 20% bar 1, otherwise bar 2 blinking forever. The
		// empty-actions check keeps a second blink from stacking on the first.
		if(left_time/total_time>0.5f){
			timing_bar[0].setVisible(true);
			timing_bar[1].setVisible(false);
			timing_bar[2].setVisible(false);
		}else if(left_time/total_time>0.2f){
			timing_bar[1].setVisible(true);
			timing_bar[0].setVisible(false);
			timing_bar[2].setVisible(false);
		}else{
			timing_bar[2].setVisible(true);
			if(timing_bar[2].getActions().size==0){
				timing_bar[2].addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.3f),Actions.fadeIn(0.3f))));
			}
			timing_bar[0].setVisible(false);
			timing_bar[1].setVisible(false);
		}
		
		timing_clock = new Image(assets.select_timingatlas.findRegion("timing_clock"));
		// The clock overlaps the bar's right end, and its width is used as its diameter to centre
		// it vertically on the bar.
		timing_clock.setPosition(timing_bar_under.getWidth()-10, timing_bar_under.getHeight()/2 - timing_clock.getWidth()/2 );
		timingGroup.addActor(timing_clock);
		
		// The group starts 100 units above where it shows; moveInTimingGroup or initEndTiming
		// lowers it by 100.
		timingGroup.setPosition(90, 900-timing_clock.getHeight() + timing_clock.getWidth()/2 - timing_bar_under.getHeight()/2);
		
		ui_stage.addActor(timingGroup);
		timingNumberDrawables = new TextureRegionDrawable[10];
		for(int i=0;i<timingNumberDrawables.length;i++){
			timingNumberDrawables[i] = new TextureRegionDrawable(assets.select_timingatlas.findRegion("timing_number",i));
		}
		timingNumbers = new Image[2];
		// Units digit to the right of the clock centre, tens digit to its left; 37 seconds gives 7
		// and 3. Here the value is truncated, while countDown shows left_time+1.
		timingNumbers[0] = new Image(timingNumberDrawables[(int) (left_time%10)]);
		timingNumbers[0].setPosition(timing_clock.getX() + timing_clock.getWidth()/2, timing_clock.getY() + timing_clock.getWidth()/2-timingNumbers[0].getHeight()/2);
		timingGroup.addActor(timingNumbers[0]);
		if(left_time>=10){
			timingNumbers[1] = new Image(timingNumberDrawables[(int) (left_time/10)]);
		}else{
			timingNumbers[1] = new Image(timingNumberDrawables[0]);
		}
		timingNumbers[1].setPosition(timing_clock.getX() + timing_clock.getWidth()/2 - timingNumbers[1].getWidth(), timing_clock.getY() + timing_clock.getWidth()/2-timingNumbers[1].getHeight()/2);
		timingGroup.addActor(timingNumbers[1]);
	}
	
	/**
	 * Skips the intro: the bar is placed lowered at once and counting begins right away.
	 */
	void initEndTiming(){
		initTiming();
		timingGroup.setY(timingGroup.getY()-100);
		canCount = true;
	}
	
	
	Image timing_start_1,timing_start_2,timing_start_3,timing_start_4;
	Image timing_cover;
	Image timingNumbers[];
	/**
	 * Shows images 3, 2, 1, then 4, each growing 2× from its centre while fading over 1 s before
	 * the next starts, about 4 s in all. Only the last step starts the music, lifts the cover and
	 * enables counting.
	 */
	void startTiming(){
		timing_start_3.addAction(Actions.sequence(Actions.visible(true),
				Actions.parallel(Actions.scaleBy(2,2, 1),Actions.fadeOut(1)),
				Actions.visible(false),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						timing_start_2.addAction(Actions.sequence(Actions.visible(true),
								Actions.parallel(Actions.scaleBy(2,2, 1),Actions.fadeOut(1)),
								Actions.visible(false),
								Actions.run(new Runnable() {
									
									@Override
									public void run() {
										timing_start_1.addAction(Actions.sequence(Actions.visible(true),
												Actions.parallel(Actions.scaleBy(2,2, 1),Actions.fadeOut(1)),
												Actions.visible(false),
												Actions.run(new Runnable() {
													
													@Override
													public void run() {
														timing_start_4.addAction(Actions.sequence(Actions.visible(true),
																Actions.parallel(Actions.scaleBy(2,2, 1),Actions.fadeOut(1)),
																Actions.visible(false),
																Actions.run(new Runnable() {
																	
																	@Override
																	public void run() {
																		AudioManager.getInstance().play(assets.music_menu_bg);
																		timing_cover.setVisible(false);
																		canCount = true;
																		gameIsStart = true;
																	}
																})));
													}
												})));
									}
								})));
					}
				})));
		
	}
	
	void moveInTimingGroup(){
		// Slides the timer 100 units down into view over 0.5 s.
		timingGroup.addAction(Actions.moveBy(0, -100, 0.5f,Interpolation.pow2Out));
	}
	
	void moveOutTimingGroup(){
		// Slides it back up 100 units, the reverse of moveInTimingGroup.
		timingGroup.addAction(Actions.moveBy(0, 100, 0.5f,Interpolation.pow2In));
	}
	
	void countDown(float delta){
		// Does nothing before the intro ends or once the game is finished.
		if(canCount&&!gameIsFinish){
			if(left_time>0){
				left_time-=delta;
				if(left_time/total_time>0.5f){
					timing_bar[0].setVisible(true);
					// Width = 6 + (under width − 6) × fraction; with an under width of 306 at 60%
					// that gives 186.
					timing_bar[0].setWidth(6+(timing_bar_under.getWidth()-6)*left_time/total_time);
					timing_bar[1].setVisible(false);
					timing_bar[2].setVisible(false);
				}else if(left_time/total_time>0.2f){
					timing_bar[1].setVisible(true);
					timing_bar[1].setWidth(6+(timing_bar_under.getWidth()-6)*left_time/total_time);
					timing_bar[0].setVisible(false);
					timing_bar[2].setVisible(false);
				}else{
					timing_bar[2].setVisible(true);
					timing_bar[2].setWidth(6+(timing_bar_under.getWidth()-6)*left_time/total_time);
					if(timing_bar[2].getActions().size==0){
						timing_bar[2].addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.3f),Actions.fadeIn(0.3f))));
					}
					timing_bar[0].setVisible(false);
					timing_bar[1].setVisible(false);
				}
				// Shows left_time+1 truncated, so 36.4 s reads 37 and 0.5 s reads 1.
				timingNumbers[0].setDrawable(timingNumberDrawables[(int) ((left_time+1)%10)]);
				timingNumbers[0].setPosition(timing_clock.getX() + timing_clock.getWidth()/2, timing_clock.getY() + timing_clock.getWidth()/2-timingNumbers[0].getHeight()/2);
				// The threshold is 9 because left_time+1 reaches ten there: 9.2 becomes 10.2, so
				// tens 1 and units 0.
				if(left_time>=9){
					timingNumbers[1].setDrawable(timingNumberDrawables[(int) ((left_time+1)/10)]);
				}else{
					timingNumbers[1].setDrawable(timingNumberDrawables[0]);
				}
				timingNumbers[1].setPosition(timing_clock.getX() + timing_clock.getWidth()/2 - timingNumbers[1].getWidth(), timing_clock.getY() + timing_clock.getWidth()/2-timingNumbers[1].getHeight()/2);
				
			}else{
				// Reached on the first frame after left_time falls to zero or below.
				GameFailed();
			}
		}
	}
	
	Image failed_image;
	NewButton failed_backButton;
	NewButton failed_replayButton;
	
	 void initOther(){
		// Half-transparent 480×800 cover over the whole stage, in place until the intro ends.
		timing_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		timing_cover.setSize(480, 800);
		timing_cover.getColor().a = 0.5f;
		timing_cover.setPosition(0,0);
		
		// swallows clicks so nothing beneath the cover reacts
		timing_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		
		
		ui_stage.addActor(timing_cover);
		
		// If counting was already enabled, for example by initEndTiming, the cover starts hidden.
		if(canCount){
			timing_cover.setVisible(false);
		}
		
		timing_start_1 = new Image(assets.select_timingatlas.findRegion("timing_start",1));
		// The centre origin makes the intro's scaleBy grow each image around its middle at (240,
		// 400).
		timing_start_1.setOrigin(timing_start_1.getWidth()/2, timing_start_1.getHeight()/2);
		timing_start_1.setPosition(240 - timing_start_1.getWidth()/2, 400 - timing_start_1.getHeight()/2);
		ui_stage.addActor(timing_start_1);
		timing_start_1.setVisible(false);
		
		timing_start_2 = new Image(assets.select_timingatlas.findRegion("timing_start",2));
		timing_start_2.setOrigin(timing_start_2.getWidth()/2, timing_start_2.getHeight()/2);
		timing_start_2.setPosition(240 - timing_start_2.getWidth()/2, 400 - timing_start_2.getHeight()/2);
		ui_stage.addActor(timing_start_2);
		timing_start_2.setVisible(false);
		
		timing_start_3 = new Image(assets.select_timingatlas.findRegion("timing_start",3));
		timing_start_3.setOrigin(timing_start_3.getWidth()/2, timing_start_3.getHeight()/2);
		timing_start_3.setPosition(240 - timing_start_3.getWidth()/2, 400 - timing_start_3.getHeight()/2);
		ui_stage.addActor(timing_start_3);
		timing_start_3.setVisible(false);
		
		timing_start_4 = new Image(assets.select_timingatlas.findRegion("timing_start",4));
		timing_start_4.setOrigin(timing_start_4.getWidth()/2, timing_start_4.getHeight()/2);
		timing_start_4.setPosition(240 - timing_start_4.getWidth()/2, 400 - timing_start_4.getHeight()/2);
		ui_stage.addActor(timing_start_4);
		timing_start_4.setVisible(false);
		
		failed_image = new Image(assets.select_timingatlas.findRegion("gameover"));
		// Starts hidden at y 900, above the 800-high stage; GameFailed drops it in.
		failed_image.setPosition(240 - failed_image.getWidth()/2, 900);
		failed_image.setTouchable(Touchable.disabled);
		ui_stage.addActor(failed_image);
		failed_image.setVisible(false);
		
		Button.ButtonStyle failed_backButtonStyle = new Button.ButtonStyle();
		failed_backButtonStyle.up = new TextureRegionDrawable(assets.select_timingatlas.findRegion("button_failed_back"));
		failed_backButton = new NewButton(failed_backButtonStyle);
		// Both buttons wait below the screen, untouchable, until GameFailed slides them up.
		failed_backButton.setPosition(30,-100);
		failed_backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				failedBackClick();
			}
			
		});
		ui_stage.addActor(failed_backButton);
		failed_backButton.setTouchable(Touchable.disabled);
		
		Button.ButtonStyle failed_replayButtonStyle = new Button.ButtonStyle();
		failed_replayButtonStyle.up = new TextureRegionDrawable(assets.select_timingatlas.findRegion("button_failed_replay"));
		failed_replayButton = new NewButton(failed_replayButtonStyle);
		failed_replayButton.setPosition(480-failed_replayButton.getWidth()-30,-100);
		failed_replayButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignores further taps after the first, so failedReplayClick runs once, unless it
				// only brought up the no-energy prompt (see showPrompt).
				if(!isTouchReplay){
					isTouchReplay = true;
					failedReplayClick();
				}
			}
			
		});
		
		ui_stage.addActor(failed_replayButton);
		failed_replayButton.setTouchable(Touchable.disabled);
	}
	
	/**
	 * Replay guard, cleared by show and by showPrompt.
	 */
	boolean isTouchReplay;
	
	@Override
	public void showPrompt(String word) {
		// The no-energy prompt of a replay leaves Replay usable once energy is bought.
		isTouchReplay = false;
		super.showPrompt(word);
	}
	
	
	boolean gameIsStart;
	/**
	 * Set only by GameFailed; it stops countDown and keeps GameFailed from running twice.
	 */
	boolean gameIsFinish;
	void GameStart(){//如果结束后出现得东西，游戏开始后记得setvisible(false);
		
	}
	
	void GameFailed(){
		// A second call, for example from a frame still below zero, returns here without replaying
		// the sound or animation.
		if(gameIsFinish){
			return;
		}
		gameIsFinish = true;
		AudioManager.getInstance().stopMusic();
		AudioManager.getInstance().play(assets.sound_pass_failed);
		timing_cover.setVisible(true);
		// Drops 350, then bounces up 100, down 100, up 50 and down 50, a net −350 over 1.9 s, so
		// the image settles at y 550.
		failed_image.addAction(Actions.sequence(Actions.visible(true),
				Actions.moveBy(0, -350, 0.5f, Interpolation.pow2In),
				Actions.moveBy(0, 100, 0.4f,Interpolation.pow2Out),
				Actions.moveBy(0, -100, 0.4f,Interpolation.pow2In),
				Actions.moveBy(0, 50, 0.3f,Interpolation.pow2Out),
				Actions.moveBy(0, -50, 0.3f,Interpolation.pow2In),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						// Target y = density × 64 × 800 / screen height + 20; at density 2 on a
						// 1600-pixel screen that is 64 + 20 = 84.
						failed_backButton.addAction(Actions.moveTo(30, Gdx.graphics.getDensity() * 64*800/Gdx.graphics.getHeight()+20, 0.3f,Interpolation.pow2Out));
						
						// Actions.after waits for the move just added, so the button becomes
						// touchable only once it has arrived. Without ad-free status it then sends
						// handler message 5, and message 9 too when getInterrupt is at least 2.
						failed_backButton.addAction(Actions.after(Actions.run(new Runnable() {
							
							@Override
							public void run() {
								failed_backButton.setTouchable(Touchable.enabled);
								if(!Data.getInstance().isAdFree()){
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									if(Data.getInstance().getInterrupt()>=2){
										Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
									}
								}
							}
						})));
						
					
						
						failed_replayButton.addAction(Actions.moveTo(480-failed_replayButton.getWidth()-30, Gdx.graphics.getDensity() * 64*800/Gdx.graphics.getHeight()+20, 0.3f,Interpolation.pow2Out));
						
						// Replay is likewise enabled only after its slide-in ends.
						failed_replayButton.addAction(Actions.after(Actions.run(new Runnable() {
							
							@Override
							public void run() {
								failed_replayButton.setTouchable(Touchable.enabled);
							}
						})));
					}
				})));
		// Runs at once, not after the panel animation.
		GameFailedOther();
	}
	
	/**
	 * Empty here, so tapping back does nothing unless it is overridden.
	 */
	void failedBackClick(){
		
	}
	
	/**
	 * Empty here; reached at most once per showing, through the isTouchReplay guard.
	 */
	void failedReplayClick(){
		
	}
	
	/**
	 * Empty hook called from GameFailed.
	 */
	void GameFailedOther(){
		
	}
}
