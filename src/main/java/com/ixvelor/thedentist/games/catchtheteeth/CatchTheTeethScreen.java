/*
 * Runs a two-column catching minigame on a 480 by 800 stage. A white tooth and a black tooth fall
 * side by side, and a tap calls Exchange() on both doctor actors. When the white tooth lands, it
 * must sit on the white doctor's column, or the round ends. show() first calls init() to reset
 * round state, then builds the playfield stage and a UI stage holding the pause menu, settlement
 * panel, coin counter, store and prompt. The UI stage gets first pick of input. render() drives
 * each frame: falling, the catch-or-miss check, the end-of-round coin flight or progress counting,
 * drawing, and a deferred screen switch. game_state chooses the settlement: 1 shows score and high
 * score and pays coins, while 2 and 3 add a weighted score to a saved progress total that must
 * reach a fixed target.
 */
package com.ixvelor.thedentist.games.catchtheteeth;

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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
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

public class CatchTheTeethScreen implements Screen{
	/**
	 * Fall speed is in stage units per frame and is not scaled by delta. It starts at 10, and each
	 * catch adds 0.2 while it is at most 20, so about 50 catches (10 + 50 × 0.2) reach the cap.
	 */
	final static float MOVESPEED_INITIAL = 10;
	final static float MOVESPEED_MAX = 20;
	final static float ACCELERATION_FREQUENCY = 50;
	/**
	 * Weights for the level-mode score in gameOver(). The first 10 points count once, points from
	 * 10 to 20 count 2.5 times, and points above 20 count 2.5 + 4 = 6.5 times, because they also
	 * fall inside the second term.
	 */
	final static float SECOND_STAGECOEFFICENT = 2.5f;
	final static float THIRD_STAGECOEFFICENT = 4;
	final static int SECOND_STAGESCORE = 10;
	final static int THIRD_STAGESCORE = 20;
	/**
	 * Progress totals a level must reach: init() uses 33 for game_state 2 and 115 for game_state
	 * 3.
	 */
	final static int FIRST_TARGETSCORE = 33;
	final static int SECOND_TARGETSCORE = 115;
	
	/**
	 * Every exit path calls setScreen on this object, choosing selectGamesScreen,
	 * selectLevelScreen or catchTheTeethScreen depending on the mode and button.
	 */
	TheDentist mainGame;
	
	SpriteBatch batch;
	/**
	 * Both stages draw through the shared batch. stage holds the playfield and ui_stage holds
	 * every overlay. show() creates both again on each call.
	 */
	Stage stage,ui_stage;
	Assets assets;
	
	//UI
	Image scorePanel,pauseBoard,black_cover,pause_black_cover;
	Label currentScoreLabel;
	NewButton quitButton,replayButton,continueButton,pauseButton;
	Group pauseGroup,promptGroup,storeGroup;
	Image pauseTitle;
	Button energy_switch,money_switch;
	Group energy_store,money_store;
	Image energy_store_panel,money_store_panel;
	NewButton store_closeButton;
	
	Image store_energyBoard,store_energyImage,store_moneyBoard,store_moneyImage,
		  storeTitle;
	Label store_energyLabel,store_moneyLabel;
	
	NewButton confirm_button,prompt_closeButton;
	Label prompt_label;
	Image prompt_board;
	Image transparent_cover;
	Button[] money_buy_button,energy_buy_button;
	Image[] money_price_panel,energy_price_panel;
	
	//Settlement
	Button replayButton2,quitButton2,nextButton,passButton;
	Image settlementBoard,settlementTitle,settlement_black_cover;
	Group settlementGroup;
	Image displayBar1,displayBar2,getMoneyImage,progress_bar,progress_bar_under;
	Label finalScoreLabel,highScoreLabel,extraScoreLabel,progressPercentageLabel,moneyLabel,
		  getMoneyLabel,getTextLabel,passMoneyLabel,
		  finalScoreTextLabel,highScoreTextLabel,progressTextLabel;
	Group moneyDisplayGroup;
	Image moneyBoard,moneyImage;
	
	/**
	 * whiteDoctor's x is the reference column. Tooth spawn positions and the catch test are
	 * computed from it, and blackDoctor starts mirrored at 480 minus that x.
	 */
	Doctor whiteDoctor,blackDoctor;
	Image whiteTooth,blackTooth;
	
	Image trashCan;
	Image background;
	/**
	 * Five background frames, indices 0 to 4, filled in show() and cycled by updateBackground().
	 */
	TextureRegionDrawable[] backgroundDrawable;
	
	/**
	 * Index of the frame currently shown; updateBackground() wraps it from 4 back to 0.
	 */
	int backgroundNumber;
	/**
	 * Seconds waited since the last crossfade. It only grows while the background has no running
	 * action.
	 */
	float backgroundSwitchTime;
	
	/**
	 * score is the live count, raised by 2 per catch. final_score holds the weighted level score,
	 * which render() then drains one point per frame into cumulative_score.
	 */
	int score,final_score;
	/**
	 * gameIsStart is true while teeth fall and taps swap the doctors. A miss clears it, which also
	 * changes what the back key does.
	 */
	boolean gameIsStart;
	/**
	 * While true, render() skips the playfield update and stage.act(), but the UI stage keeps
	 * acting.
	 */
	boolean gameIsPause;
	/**
	 * Set by the back key when quitting, so that render() switches screens only after the current
	 * frame has been drawn.
	 */
	boolean isCanSetScreen;
	float moveSpeed;
	/**
	 * In level modes, cumulative_score starts from the saved total for that level and target_score
	 * from the constants above. Free play leaves both unchanged.
	 */
	int cumulative_score,target_score;//累计分数以及其他信息
	/**
	 * Switched on by the settlement panel's action once it has grown and waited 0.5 s. render()
	 * switches it off when counting stops.
	 */
	boolean canAddCumulativeScore;
	/**
	 * Price of the pass button. initSettlement2() sets it from Data.getPassTimes(): 15 on the
	 * first pass, 30 on the second, 50 after that.
	 */
	int pass_money;
	
	//购买物品支援
	int prompt_state;
	
	//金币特效
	Pool<Image> moneyPool;
	/**
	 * getMoney counts coins not yet launched, and getMoney2 counts coins not yet landed. The coin
	 * label shows the stored total minus getMoney2, so it rises as coins arrive.
	 */
	int getMoney,getMoney2;
	/**
	 * canGetMoney starts the free-play coin flight after the game-over panel has grown.
	 * getMoneyTime paces the launches.
	 */
	boolean canGetMoney;
	float getMoneyTime;
	
	int game_state;//游戏状态  1只游戏  2、3为关卡模式
	
	/**
	 * Only stores references and the mode. No actors are built and no assets are touched until
	 * show().
	 */
	public CatchTheTeethScreen(TheDentist theDentist, SpriteBatch spriteBatch,
			Assets assets, int game_type) {
		mainGame = theDentist;
		batch = spriteBatch;
		this.assets = assets;
		game_state = game_type;
	}
	
	/**
	 * The new mode takes effect on the next show(), which reads game_state in init() and when
	 * choosing the settlement panel.
	 */
	public void setGameState(int state)
	{
		game_state = state;
	}
	
	/**
	 * When not paused, each frame refreshes the score label, may start a background crossfade,
	 * moves the teeth, resolves a landing and acts the playfield. The coin flight and progress
	 * counting run even while paused. Then both stages draw, and a pending back-key quit switches
	 * screens last.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1.0f);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause)
		{
			updateScore();
			updateBackground(delta);
			// Teeth only move while visible. A landing hides them, and the respawn action makes
			// them visible again at y 800, which restarts the fall.
			if(whiteTooth.isVisible())
			{
				whiteTooth.setY(whiteTooth.getY() - moveSpeed);
				blackTooth.setY(blackTooth.getY() - moveSpeed);
			}
			
			// A landing happens when the white tooth's bottom edge reaches the top of the white
			// doctor. Both teeth are hidden straight away, so the check fires only once per drop.
			if(whiteTooth.isVisible() && whiteTooth.getY() <= whiteDoctor.getY() + whiteDoctor.getHeight())
			{
				whiteTooth.setVisible(false);
				blackTooth.setVisible(false);
				
				// Exact float equality can hold because each spawn sets the tooth's x to
				// whiteDoctor.getX() - width/2 or to the mirrored 480 - getX() - width/2. Its
				// centre therefore sits on one of two columns, and the test compares it with
				// whiteDoctor.getX() at the moment of landing.
				if(whiteTooth.getX() + whiteTooth.getWidth()/2 == whiteDoctor.getX())
				{
					whiteDoctor.Catch();
					blackDoctor.Catch();
					
					// After 0.2 s the can wobbles left, right and back over 0.2 s. The net
					// rotation is -3 + 6 - 3 = 0, so it ends upright.
					trashCan.addAction(Actions.sequence(
							Actions.delay(0.2f),
							Actions.rotateBy(-3, 0.05f),Actions.rotateBy(6, 0.1f),Actions.rotateBy(-3, 0.05f)
							));
					score += 2;
					AudioManager.getInstance().play(assets.sound_game1_catch);
					// The cap is checked before adding, so the speed can end up to one 0.2 step
					// above 20.
					if(moveSpeed <= MOVESPEED_MAX)
						moveSpeed += 0.2f;
					// A coin flip picks which column gets the white tooth next, and the black
					// tooth always takes the mirrored column. Each tooth waits 0.4 s, jumps
					// instantly to y 800 at the top edge, and only then becomes visible and starts
					// falling.
					if(MathUtils.randomBoolean())
					{
						whiteTooth.addAction(Actions.sequence(
								Actions.delay(0.4f),
								Actions.moveTo(whiteDoctor.getX()-whiteTooth.getWidth()/2, 800),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										whiteTooth.setVisible(true);
									}})
								));
						blackTooth.addAction(Actions.sequence(
								Actions.delay(0.4f),
								Actions.moveTo(480-whiteDoctor.getX()-blackTooth.getWidth()/2, 800),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										blackTooth.setVisible(true);
									}})
								));
					}
					else
					{
						whiteTooth.addAction(Actions.sequence(
								Actions.delay(0.4f),
								Actions.moveTo(480-whiteDoctor.getX()-whiteTooth.getWidth()/2, 800),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										whiteTooth.setVisible(true);
									}})
								));
						blackTooth.addAction(Actions.sequence(
								Actions.delay(0.4f),
								Actions.moveTo(whiteDoctor.getX()-blackTooth.getWidth()/2, 800),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										blackTooth.setVisible(true);
									}})
								));
					}
				}
				else
				{
					// Miss: taps no longer swap the doctors, the background stops taking touches,
					// the music stops and the fall sound plays. The settlement opens 0.5 s later
					// through an action on whiteDoctor, which needs stage.act() to keep running.
					gameIsStart = false;
					background.setTouchable(Touchable.disabled);
					whiteDoctor.Smashed();
					blackDoctor.Smashed();
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_game1_fall);
					whiteDoctor.addAction(Actions.sequence(
							Actions.delay(0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									gameOver();
								}})
							));
				}
			}
			
			// Only the playfield acts here, so tooth respawn delays and doctor actions freeze
			// while paused.
			stage.act();
		}
		
		// Free-play coin flight. The first coin leaves once 0.5 s have passed. After that the
		// timer is reset to 0.35, so a new coin launches every 0.15 s.
		if(canGetMoney)
		{
			getMoneyTime += delta;
			if(getMoneyTime > 0.5f)
			{
				getMoneyTime = 0.35f;
				if(getMoney>0)
				{
					// Pooled coins start at the panel's coin icon. Its position is converted to
					// stage coordinates by adding the group offset, because settlementGroup is a
					// child of ui_stage's root.
					final Image singleMoney = moneyPool.obtain();
					singleMoney.setVisible(true);
					singleMoney.setPosition(settlementGroup.getX() + getMoneyImage.getX(), settlementGroup.getY() + getMoneyImage.getY());
					singleMoney.addAction(Actions.sequence(
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// The decrement runs inside the action, so it happens on the
									// ui_stage.act() later in this same frame and the next tick
									// sees the updated count.
									getMoney--;
								}}),
							Actions.moveTo(moneyDisplayGroup.getX() + moneyImage.getX(), moneyDisplayGroup.getY() + moneyImage.getY(), 0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									singleMoney.setVisible(false);
									// Arrived coins go back to the pool hidden, so a later
									// obtain() reuses them.
									moneyPool.free(singleMoney);
									// Clearing first means rapid arrivals restart the bounce
									// instead of stacking scale actions.
									moneyDisplayGroup.clearActions();
									moneyDisplayGroup.addAction(Actions.sequence(
											Actions.scaleTo(1.1f, 1.1f, 0.1f),
											Actions.scaleTo(1, 1, 0.1f)
											));
									getMoney2--;
									// gameOver() has already added the coins to Data, so
									// subtracting those still in flight makes the label count up.
									// For example, with 3 coins and a new stored total of 53 it
									// shows 51, 52, then 53.
									moneyLabel.setText("" + (Data.getInstance().getMoney() - getMoney2));
									// Keeps the text right-aligned 10 units inside the board as
									// its width changes.
									moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY() + 5);
								}})
							));
					ui_stage.addActor(singleMoney);
				}
				else {//金币飞行结束
					// Reached on the first tick after the last coin was launched, not after it
					// landed. It stops the flight, sends message 5 to the platform handler unless
					// isAdFree() is true (plus 9 when getInterrupt() is at least 2), and enables
					// the free-play buttons.
					canGetMoney = false;
					
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
						if (Data.getInstance().getInterrupt() >= 2) {
							Platform.getHandler(MainActivity.getInstance())
									.sendEmptyMessage(9);
						}
					}
					quitButton2.setDisabled(false);
					replayButton2.setDisabled(false);
				}
			}
		}
		
		if(canAddCumulativeScore)
		{
			if(cumulative_score < target_score && final_score > 0)//防溢出
			{
				// Moves one point per frame from final_score to cumulative_score. For example, 20
				// saved out of 33 plus a final_score of 61 counts for 13 frames, stops at 33 and
				// leaves 48 uncounted.
				final_score--;
				cumulative_score++;
				// Integer percent, truncated: 20 of 33 gives 2000 / 33 = 60%. The label is then
				// re-centred on the track, because its width changes.
				progressPercentageLabel.setText((cumulative_score * 100 / target_score) + "%");
				progressPercentageLabel.setPosition(progress_bar_under.getX() + progress_bar_under.getWidth()/2 - progressPercentageLabel.getTextBounds().width/2, progress_bar_under.getY() + progress_bar_under.getHeight()/2 - progressPercentageLabel.getHeight()/2);
				// The bar width is a fixed 36 plus the filled share of the track width minus 42,
				// so the bar grows in step with the percentage.
				progress_bar.setWidth(6 + 30 + (progress_bar_under.getWidth()- 6 -36) * cumulative_score / target_score);
				// When the target is reached, the bar switches to the plain progress_bar region
				// and both bars pulse to 1.05 and back. Their origins are set to the centre first
				// so the pulse scales in place.
				if(cumulative_score == target_score)
				{
					progress_bar_under.setOrigin(progress_bar_under.getWidth()/2, progress_bar_under.getHeight()/2);
					progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
					progress_bar.setOrigin(progress_bar.getWidth()/2, progress_bar.getHeight()/2);
					progress_bar_under.addAction(Actions.sequence(
							Actions.scaleTo(1.05f, 1.05f, 0.2f),
							Actions.scaleTo(1, 1, 0.2f)
							));
					progress_bar.addAction(Actions.sequence(
							Actions.scaleTo(1.05f, 1.05f, 0.2f),
							Actions.scaleTo(1, 1, 0.2f)
							));
				}
			}
			else//动画播完
			{
				// Counting ends because the target was reached or final_score ran out. The same
				// platform messages as the coin flight are sent, and all four buttons are enabled.
				// gameOver() has hidden the ones that do not apply, and hidden actors cannot be
				// hit.
				canAddCumulativeScore = false;
				
				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(5);
					if (Data.getInstance().getInterrupt() >= 2) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(9);
					}
				}
				nextButton.setDisabled(false);
				quitButton2.setDisabled(false);
				passButton.setDisabled(false);
				replayButton2.setDisabled(false);
			}
		}
		
		// The playfield draws under the UI. ui_stage acts every frame, so the pause, prompt and
		// store animations run while the game is paused.
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// Deferred switch for the back-key quit, done after drawing so the frame completes. Free
		// play returns to game selection and level modes return to level selection.
		if(isCanSetScreen)
		{
			if(game_state == 1)
				mainGame.setScreen(mainGame.selectGamesScreen);
			else {
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
	}
	
	@Override
	public void resize(int width, int height) {
		
	}
	
	/**
	 * Resets round state with init() first, because the background frame, score labels and level
	 * totals read it. Then it builds the playfield, the UI and the panels in order, so overlays
	 * added later (covers, store, prompt) draw on top. New stages are created on every call.
	 */
	@Override
	public void show() {
		init();
		
		stage = new Stage(480,800,false,batch);
		// Any tap on the playfield stage bubbles to this root listener, which swaps both doctors
		// while the round runs. Returning true marks the touch as handled.
		stage.addListener(new ClickListener(){
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(gameIsStart) {
					whiteDoctor.Exchange();
					blackDoctor.Exchange();
				}
				return true;
			}
		});
		// Back-key priority: first the platform's small full-screen view, then the prompt, then
		// the store, then the running game (pause, or quit if already paused), then the finished
		// round once quit is enabled.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode == Keys.BACK){
					// While that platform view is showing, the back key only sends message 16 to
					// the platform handler.
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else{
						// Closes the prompt the same way its close button does.
						if(promptGroup.isVisible())
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(
									Actions.scaleTo(0.8f, 0.8f),
									Actions.visible(false)
									));
						}
						else if(storeGroup.isVisible())
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(Actions.sequence(
									Actions.parallel(
											Actions.fadeOut(0.2f),
											Actions.scaleTo(0, 0, 0.2f), 
											Actions.moveTo(240, 400, 0.2f)
											),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											if (!Data.getInstance().isAdFree()) {
												Platform.getHandler(MainActivity.getInstance())
														.sendEmptyMessage(5);
											}
											storeGroup.setVisible(false);
										}})
									));
							black_cover.addAction(Actions.sequence(
									Actions.alpha(0, 0.2f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											black_cover.setVisible(false);
										}})
									));
						}
						else if(gameIsStart)
						{
							// Back while paused quits. It sets isCanSetScreen instead of switching
							// here, unloads the atlas for the current quality setting and the
							// music, and logs the quit-from-level event once per level through a
							// stored flag.
							if(pauseGroup.isVisible())
							{
								  AudioManager.getInstance().stopMusic();
								  AudioManager.getInstance().play(assets.sound_button_long);
								  isCanSetScreen = true;
								  if(!mainGame.pTypeIsLow)
								  	assets.manager.unload("data/game1atlas.atlas");
								  else
									assets.manager.unload("data/game1atlas_low.atlas");
								  assets.manager.unload("games_bg_1.mp3");
								  if(game_state == 2)
								  {
									  if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_01", false))
									  {
										  Map <String,String>data1 = new HashMap<String,String>();
										  data1.put("level8", "level8_01");
										  
										  FlurryAgent.logEvent("level",data1);
										  Data.getInstance().getFlurryPrefs().putBoolean("level8_01", true);
										  Data.getInstance().getFlurryPrefs().flush();
									  }
								  }
								  else if(game_state == 3)
								  {
									  if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_07", false))
									  {
										  Map <String,String>data1 = new HashMap<String,String>();
										  data1.put("level8", "level8_07");
										  
										  FlurryAgent.logEvent("level",data1);
										  Data.getInstance().getFlurryPrefs().putBoolean("level8_07", true);
										  Data.getInstance().getFlurryPrefs().flush();
									  }
								  }
							}
							else{
								AudioManager.getInstance().play(assets.sound_button_short);
								if (!Data.getInstance().isAdFree()) {
									Platform.getHandler(MainActivity.getInstance())
											.sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}
						}
						else if(!quitButton2.isDisabled()){
							  AudioManager.getInstance().play(assets.sound_button_long);
							  isCanSetScreen = true;
							  if(!mainGame.pTypeIsLow)
							  	assets.manager.unload("data/game1atlas.atlas");
							  else
								assets.manager.unload("data/game1atlas_low.atlas");
							  assets.manager.unload("games_bg_1.mp3");
						}
					}
				}
				// InputListener.keyDown returns false, so the key is never reported as handled.
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480,800,false,batch);
		
		// ui_stage comes first. A touch on a UI actor with a click listener is handled there and
		// never reaches the playfield's swap listener, which is why the covers and panels carry
		// empty listeners.
		InputMultiplexer inputMultiplexer = new InputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		// Starts at backgroundNumber, which init() has just set to 0.
		background = new Image(assets.game1atlas.findRegion("game1_background",backgroundNumber));
		background.setSize(480, 800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		backgroundDrawable = new TextureRegionDrawable[5];
		for(int i=0;i<backgroundDrawable.length;i++)
		{
			backgroundDrawable[i] = new TextureRegionDrawable(assets.game1atlas.findRegion("game1_background",i));
		}
		
		whiteDoctor = new Doctor(assets.game1atlas,0);
		// The white doctor sits at half its width minus 15 from the left, and the black doctor
		// mirrors it at 480 minus that x. Both ignore touches so taps reach the root listener.
		whiteDoctor.setPosition(whiteDoctor.getWidth()/2-15, 0);
		whiteDoctor.setTouchable(Touchable.disabled);
		stage.addActor(whiteDoctor);
		
		blackDoctor = new Doctor(assets.game1atlas,1);
		blackDoctor.setPosition(480-whiteDoctor.getX(), 0);
		blackDoctor.setTouchable(Touchable.disabled);
		stage.addActor(blackDoctor);
		
		whiteTooth = new Image(assets.game1atlas.findRegion("game1_whitetooth"));
		whiteTooth.setTouchable(Touchable.disabled);
		stage.addActor(whiteTooth);
		
		blackTooth = new Image(assets.game1atlas.findRegion("game1_blacktooth"));
		blackTooth.setTouchable(Touchable.disabled);
		stage.addActor(blackTooth);
		
		// The first drop starts at y 1400, 600 above the top edge, which gives a lead-in before
		// teeth appear. A coin flip picks which column is white.
		if(MathUtils.randomBoolean())
		{
			whiteTooth.setPosition(whiteDoctor.getX() - whiteTooth.getWidth()/2,800+600);
			blackTooth.setPosition(480-whiteDoctor.getX() - blackTooth.getWidth()/2,800+600);
		}
		else
		{
			blackTooth.setPosition(whiteDoctor.getX() - whiteTooth.getWidth()/2,800+600);
			whiteTooth.setPosition(480-whiteDoctor.getX() - blackTooth.getWidth()/2,800+600);
		}
		
		trashCan = new Image(assets.game1atlas.findRegion("game1_trashcan"));
		trashCan.setPosition(480/2-trashCan.getWidth()/2, 15);
		trashCan.setOrigin(trashCan.getWidth()/2,30);
		trashCan.setTouchable(Touchable.disabled);
		stage.addActor(trashCan);
		
		// Loads the music synchronously on first use by spinning AssetManager.update() until it
		// reports done. Every quit path unloads it again, so later visits reload it here.
		if(!assets.manager.isLoaded("games_bg_1.mp3"))
		{
			assets.manager.load("games_bg_1.mp3", Music.class);
			
			while(!assets.manager.update());
			
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}
		AudioManager.getInstance().play(assets.music_games_bg_1);
		
		scorePanel = new Image(assets.publicatlas.findRegion("score_display_panel"));
		scorePanel.setPosition(480/2-scorePanel.getWidth()/2, 800-scorePanel.getHeight()-10);
		ui_stage.addActor(scorePanel);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assets.font_45;
		labelStyle.fontColor = Color.DARK_GRAY;
		// Shows 0 at start. updateScore() rewrites and re-centres it every unpaused frame.
		currentScoreLabel = new Label(Integer.toString(score),labelStyle);
		currentScoreLabel.setPosition(scorePanel.getX() + scorePanel.getWidth()/2 - currentScoreLabel.getTextBounds().width/2, scorePanel.getY());
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);
		
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(buttonStyle);
		pauseButton.setPosition(10, 800 - pauseButton.getHeight()-10);
		// Pausing only works while the round runs. It sends message 5 unless isAdFree() is true,
		// shows the pause panel over its cover, and stops the playfield update in render().
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(gameIsStart) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		// Half-transparent cover whose empty listener swallows taps, so they cannot swap the
		// doctors while paused.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(20,325);
		pauseGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {				
			}
		});
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);

		// The nine-patch keeps its 20-unit borders fixed while the middle stretches to 400 by 160,
		// which gives a 440 by 200 board.
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(160);
		ninePatch.setMiddleWidth(400);
		pauseBoard = new Image(ninePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred and straddles the board's top edge, half above it.
		pauseTitle.setPosition(pauseBoard.getWidth()/2 - pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle buttonStyle1 = new Button.ButtonStyle();
		buttonStyle1.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(buttonStyle1);
		quitButton.setPosition(30, 40);
		// Quits from the pause menu straight away, unlike the back-key path, which defers through
		// isCanSetScreen. It then unloads the playfield atlas and music and logs the level quit
		// once per level.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				  AudioManager.getInstance().stopMusic();
				  AudioManager.getInstance().play(assets.sound_button_long);
				  if(game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else {
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
				  if(!mainGame.pTypeIsLow)
				  	assets.manager.unload("data/game1atlas.atlas");
				  else
					assets.manager.unload("data/game1atlas_low.atlas");
				  assets.manager.unload("games_bg_1.mp3");
				  if(game_state == 2)
				  {
					  if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_01", false))
					  {
						  Map <String,String>data1 = new HashMap<String,String>();
						  data1.put("level8", "level8_01");
						  
						  FlurryAgent.logEvent("level",data1);
						  Data.getInstance().getFlurryPrefs().putBoolean("level8_01", true);
						  Data.getInstance().getFlurryPrefs().flush();
					  }
				  }
				  else if(game_state == 3)
				  {
					  if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_07", false))
					  {
						  Map <String,String>data1 = new HashMap<String,String>();
						  data1.put("level8", "level8_07");
						  
						  FlurryAgent.logEvent("level",data1);
						  Data.getInstance().getFlurryPrefs().putBoolean("level8_07", true);
						  Data.getInstance().getFlurryPrefs().flush();
					  }
				  }
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
		buttonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(buttonStyle2);
		replayButton.setPosition(pauseBoard.getWidth()/2 - replayButton.getWidth()/2, 40);
		// Free play replays at once. Level modes must spend energy first; otherwise a prompt
		// offers the energy store. prompt_state is set after showPrompt() because showPrompt()
		// clears it.
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game_state == 1) {
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.catchTheTeethScreen);
				} else {
					if (Data.getInstance().useEnergy()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(6);
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						mainGame.setScreen(mainGame.catchTheTeethScreen);
					} else {
						showPrompt("No energy, please wait OR buy");
						prompt_state = 1;
					}
				}
			}
		});
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
		buttonStyle3.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(buttonStyle3);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		// Resume: sends message 6, hides the pause panel and cover, and lets render() update the
		// playfield again.
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		// Free play gets the game-over panel with coins and high score. Level modes get the
		// progress panel.
		if(game_state == 1)
			initSettlement1();
		else {
			initSettlement2();
		}
		
		// Coin counter in the top right. It stays hidden at alpha 0 until gameOver() fades it in,
		// and its origin is the board centre so the landing bounce scales in place.
		moneyDisplayGroup = new Group();
		moneyDisplayGroup.getColor().a = 0;
		moneyDisplayGroup.setVisible(false);
		ui_stage.addActor(moneyDisplayGroup);
		moneyBoard = new Image(assets.selectatlas.findRegion("energy_board"));
		moneyDisplayGroup.setPosition(470-moneyBoard.getWidth(),790-moneyBoard.getHeight());
		moneyDisplayGroup.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
		moneyDisplayGroup.addActor(moneyBoard);
		
		moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// The coin icon overlaps the board's left edge by half its width, less 5, and is centred
		// vertically on it.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5,moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setOrigin(moneyImage.getWidth()/2, moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyImage);
		
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assets.font_35;
		labelStyle2.fontColor = Color.DARK_GRAY;
		moneyLabel = new Label("" + Data.getInstance().getMoney(),labelStyle2);
		moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY() + 5);
		moneyLabel.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyLabel);
		
		// Store backdrop. It starts hidden at alpha 0, is faded to 0.5 when the store opens and
		// back to 0 when it closes.
		black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		black_cover.setSize(480, 800);
		black_cover.setPosition(0, 0);
		black_cover.getColor().a = 0;
		black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
		
		// The store and the prompt are added last, so they draw above the settlement panel, and
		// the prompt also draws above the store.
		initStoreMenu();
		
		initPrompt();
		
		// The first entry into each level is logged once, using a flag kept in the analytics
		// prefs. A general entry event is logged on every show() in all three modes.
		if (game_state == 2) {
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level6_01",
					false)) {
				Map<String, String> data1 = new HashMap<String, String>();
				data1.put("level6", "level6_01");

				FlurryAgent.logEvent("level", data1);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level6_01", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			Map<String, String> data = new HashMap<String, String>();
			data.put("level0", "level0_1");

			FlurryAgent.logEvent("level", data);
		} else if (game_state == 3) {
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level6_07",
					false)) {
				Map<String, String> data1 = new HashMap<String, String>();
				data1.put("level6", "level6_07");

				FlurryAgent.logEvent("level", data1);
				Data.getInstance().getFlurryPrefs()
						.putBoolean("level6_07", true);
				Data.getInstance().getFlurryPrefs().flush();
			}

			Map<String, String> data = new HashMap<String, String>();
			data.put("level0", "level0_1");

			FlurryAgent.logEvent("level", data);
		} else if (game_state == 1) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("level0", "level0_1");

			FlurryAgent.logEvent("level", data);
		}
	}

	/**
	 * Removes every actor, so the next show() can rebuild them. The stage objects stay until
	 * dispose() or until show() replaces them.
	 */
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

	/**
	 * The null checks cover a dispose() that happens before any show().
	 */
	@Override
	public void dispose() {
		if(stage != null)
			stage.dispose();
		if(ui_stage != null)
			ui_stage.dispose();
	}
	
	/**
	 * Resets what show() and render() rely on: the round flags, score, speed, background timer and
	 * coin flight. Level modes also load their saved progress and target, while game_state 1
	 * leaves those two fields as they were. A new coin pool is made on each call.
	 */
	void init()
	{
		isCanSetScreen = false;
		gameIsStart = true;
		gameIsPause = false;
		score = 0;
		final_score = 0;
		if(game_state == 2)
		{
			cumulative_score = Data.getInstance().getPrefs().getInteger("game1_score", 0);
			target_score = FIRST_TARGETSCORE;
		}
		else if(game_state == 3)
		{
			cumulative_score = Data.getInstance().getPrefs().getInteger("game7_score", 0);
			target_score = SECOND_TARGETSCORE;
		}
		canAddCumulativeScore = false;
		moveSpeed = MOVESPEED_INITIAL;
		backgroundSwitchTime = 0;
		backgroundNumber = 0;
		moneyPool = new Pool<Image>(){

			@Override
			protected Image newObject() {
				return new Image(assets.publicatlas.findRegion("single_money_image"));
			}};
		getMoney = 0;
		getMoney2 = 0;
		canGetMoney = false;
		getMoneyTime = 0;
	}

	/**
	 * Builds the store overlay. Two tab buttons switch between a money-pack page and an
	 * energy-and-item page, each a 373 by 705 panel shifted 72 right, with energy and money boards
	 * above them. The group starts collapsed at the centre point with scale and alpha 0, and only
	 * the prompt's OK button opens it.
	 */
	void initStoreMenu() {
		storeGroup = new Group();
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0);
		storeGroup.getColor().a = 0;
		storeGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

			}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);

		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);

		// A tab's up image is its selected look and its disabled image its unselected look, so the
		// active tab is the enabled one.
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(
				assets.selectatlas.findRegion("energy_panel_selected"));
		buttonStyle.disabled = new TextureRegionDrawable(
				assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch = new Button(buttonStyle);
		energy_switch.setPosition(0, 705 - energy_switch.getHeight());
		energy_switch.setDisabled(false);
		// Brings the chosen page and its tab to the front, so the tab draws over the other page's
		// panel.
		energy_switch.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
				money_store.setVisible(false);
				energy_store.setVisible(true);
				energy_store.toFront();
				energy_switch.toFront();
			}
		});
		switchGroup.addActor(energy_switch);

		Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
		buttonStyle2.up = new TextureRegionDrawable(
				assets.selectatlas.findRegion("money_panel_selected"));
		buttonStyle2.disabled = new TextureRegionDrawable(
				assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch = new Button(buttonStyle2);
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY()
				- 10 - energy_switch.getHeight());
		// The money tab starts unselected and its page hidden, so the store opens on energy unless
		// OK switches it.
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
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

		NinePatch ninePatch = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		ninePatch.setMiddleWidth(333);
		ninePatch.setMiddleHeight(665);
		money_store_panel = new Image(ninePatch);
		money_store.addActor(money_store_panel);

		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		// Two-column, three-row grid. i % 2 picks the column on either side of the panel centre
		// with a 16-unit gap, and i / 2 picks the row, stepping down by height plus 16 from 80
		// below the top. For example, i = 3 is the right column, second row.
		for (int i = 0; i < money_price_panel.length; i++) {
			money_price_panel[i] = new Image(assets.selectatlas.findRegion(
					"money_bg", i));
			money_price_panel[i].setPosition(money_store_panel.getWidth() / 2
					- money_price_panel[i].getWidth() - 8
					+ i % 2
					* (16 + money_price_panel[i].getWidth()),
					money_store_panel.getHeight() - 80
							- money_price_panel[i].getHeight() - i / 2
							* (money_price_panel[i].getHeight() + 16));
			money_store.addActor(money_price_panel[i]);

			Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
			buttonStyle3.up = new TextureRegionDrawable(
					assets.selectatlas.findRegion("button_buy_money", i));
			money_buy_button[i] = new NewButton(buttonStyle3);
			money_buy_button[i].setPosition(money_price_panel[i].getX()
					+ money_price_panel[i].getWidth() / 2
					- money_buy_button[i].getWidth() / 2,
					money_price_panel[i].getY() + 8);
			final int indexI = i;
			money_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Sends the pack index, 0 to 5, as the message code to billHandler. Nothing
					// here changes the money count.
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

		NinePatch ninePatch2 = new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20,
				20);
		ninePatch2.setMiddleWidth(333);
		ninePatch2.setMiddleHeight(665);
		energy_store_panel = new Image(ninePatch2);
		energy_store.addActor(energy_store_panel);

		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for (int i = 0; i < energy_price_panel.length; i++) {
			// Slots 0 to 3 use energy art, and slots 4 and 5 use clear-item art indexed from 0.
			if (i < 4)
				energy_price_panel[i] = new Image(
						assets.selectatlas.findRegion("energy_bg", i));
			else
				energy_price_panel[i] = new Image(
						assets.selectatlas.findRegion("clear_bg", i - 4));
			energy_price_panel[i].setPosition(energy_store_panel.getWidth() / 2
					- energy_price_panel[i].getWidth() - 8
					+ i % 2
					* (16 + energy_price_panel[i].getWidth()),
					energy_store_panel.getHeight() - 80
							- energy_price_panel[i].getHeight() - i / 2
							* (energy_price_panel[i].getHeight() + 16));
			energy_store.addActor(energy_price_panel[i]);

			Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
			if (i < 4)
				buttonStyle3.up = new TextureRegionDrawable(
						assets.selectatlas.findRegion("button_buy_energy", i));
			else
				buttonStyle3.up = new TextureRegionDrawable(
						assets.selectatlas.findRegion("button_buy_clear", i - 4));
			energy_buy_button[i] = new NewButton(buttonStyle3);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()
					+ energy_price_panel[i].getWidth() / 2
					- energy_buy_button[i].getWidth() / 2,
					energy_price_panel[i].getY() + 8);
			final int indexI = i;
			energy_buy_button[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Prices in money: slot 0 buys 20 energy for 50, slot 1 buys 50 for 100, slot
					// 2 buys 120 for 200, and slot 3 buys free energy for 500. Slots 4 and 5 buy 1
					// and 5 clear items for 10 and 40. The energy slots refuse while energy is
					// free. A failed spend opens the prompt with prompt_state 2, so OK switches to
					// the money page.
					if (indexI == 0) {
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else
						{
							if (Data.getInstance().spendMoney(50)) {
								Data.getInstance().addEnergy(20);
								Map <String,String>data = new HashMap<String,String>();
								data.put("store","store_03");
								FlurryAgent.logEvent("store",data);
							} else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					} else if (indexI == 1) {
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else
						{
							if (Data.getInstance().spendMoney(100)) {
								Data.getInstance().addEnergy(50);
								Map <String,String>data = new HashMap<String,String>();
								data.put("store","store_03");
								FlurryAgent.logEvent("store",data);
							} else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					} else if (indexI == 2) {
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else
						{
							if (Data.getInstance().spendMoney(200)) {
								Data.getInstance().addEnergy(120);
								Map <String,String>data = new HashMap<String,String>();
								data.put("store","store_03");
								FlurryAgent.logEvent("store",data);
							} else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					} else if (indexI == 3) {
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("You have already bought this");
						}
						else
						{
							if (Data.getInstance().spendMoney(500)) {
								Data.getInstance().setEnergyFree();
								Map <String,String>data = new HashMap<String,String>();
								data.put("store","store_03");
								FlurryAgent.logEvent("store",data);
							} else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					} else if (indexI == 4) {
						if (Data.getInstance().spendMoney(10)) {
							Data.getInstance().addClearProps(1);
							Map <String,String>data = new HashMap<String,String>();
							data.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool",data);
						} else {
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					} else if (indexI == 5) {
						if (Data.getInstance().spendMoney(40)) {
							Data.getInstance().addClearProps(5);
							Map <String,String>data = new HashMap<String,String>();
							data.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool",data);
						} else {
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}

				}
			});
			energy_store.addActor(energy_buy_button[i]);
		}

		storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
		// Centred over the money page's panel, whose x of 72 matches the energy page, with its top
		// 15 below the panel's top edge.
		storeTitle.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - storeTitle.getWidth()/2, money_store_panel.getHeight()-15);
		storeGroup.addActor(storeTitle);
		
		Button.ButtonStyle buttonStyle3 = new Button.ButtonStyle();
		buttonStyle3.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton = new NewButton(buttonStyle3);
		// Sits on the panel's top-right corner, half outside it.
		store_closeButton.setPosition(money_store.getX() + money_store_panel.getWidth() - store_closeButton.getWidth()/2-5, money_store.getY() + money_store_panel.getHeight() - store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Shrinks back to the point it opened from while fading. Message 5 is sent only
				// after the animation, unless isAdFree() is true.
				storeGroup.addAction(Actions.sequence(
						Actions.parallel(
								Actions.fadeOut(0.2f),
								Actions.scaleTo(0, 0, 0.2f), 
								Actions.moveTo(240, 400, 0.2f)
								),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								if (!Data.getInstance().isAdFree()) {
									Platform.getHandler(MainActivity.getInstance())
											.sendEmptyMessage(5);
								}
								storeGroup.setVisible(false);
							}})
						));
				black_cover.addAction(Actions.sequence(
						Actions.alpha(0, 0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								black_cover.setVisible(false);
							}})
						));
			}
		});
		storeGroup.addActor(store_closeButton);
		
		// Shared nine-patch of 5-unit borders around a 146 by 36 middle, giving 156 by 46 for both
		// the energy board and the money board.
		NinePatch ninePatch3 = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5, 5, 5, 5);
		ninePatch3.setMiddleWidth(146);
		ninePatch3.setMiddleHeight(36);
		store_energyBoard = new Image(ninePatch3);
		store_energyBoard.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - store_energyBoard.getWidth() - 10,money_store_panel.getHeight() - 25 - store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(), store_energyBoard.getY() + store_energyBoard.getHeight()/2 - store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.WHITE;
		// Energy is shown out of 10. updateUI() refreshes and re-aligns both store labels.
		store_energyLabel = new Label(Data.getInstance().getEnergy() + "/10",labelStyle);
		store_energyLabel.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10, store_energyBoard.getY());
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		
		store_moneyBoard = new Image(ninePatch3);
		store_moneyBoard.setPosition(store_energyBoard.getX() +store_energyBoard.getWidth() + 20,store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
		
		store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(), store_moneyBoard.getY() + store_moneyBoard.getHeight()/2 - store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
		
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assets.font_35;
		labelStyle2.fontColor = Color.WHITE;
		store_moneyLabel = new Label("" + Data.getInstance().getMoney(),labelStyle2);
		store_moneyLabel.setPosition(store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10, store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}

	/**
	 * Builds the free-play game-over panel: a coin reward line, score and high score bars, and
	 * quit and replay buttons that start disabled until the coin flight ends. The group starts at
	 * the screen centre with scale 0, and setTransform(true) lets gameOver() grow it there.
	 */
	void initSettlement1() {
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0;
		settlement_black_cover.setPosition(0, 0);
		settlement_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(settlement_black_cover);
		settlement_black_cover.setVisible(false);
		
		settlementGroup = new Group();
		settlementGroup.setPosition(240, 400);
		settlementGroup.setScale(0);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(settlementGroup);
		settlementGroup.setVisible(false);
		
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// Only the middle height is set, so the board keeps the region's own width.
		ninePatch.setMiddleHeight(435);
		settlementBoard = new Image(ninePatch);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_gameover"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2 - settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assets.font_45;
		labelStyle.fontColor = Color.DARK_GRAY;
		getTextLabel = new Label("GET: ",labelStyle);
		getTextLabel.setPosition(100,360);
		getTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getTextLabel);
		
		getMoneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// The coin icon follows the "GET: " text with a 10-unit gap. Coins in the flight start
		// from this icon's position.
		getMoneyImage.setPosition(getTextLabel.getX() + getTextLabel.getTextBounds().width + 10, getTextLabel.getY());
		settlementGroup.addActor(getMoneyImage);
		
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assets.font_45;
		labelStyle2.fontColor = Color.DARK_GRAY;
		getMoneyLabel = new Label("0",labelStyle2);
		getMoneyLabel.setPosition(getMoneyImage.getX() + getMoneyImage.getWidth() + 10, getTextLabel.getY());
		getMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getMoneyLabel);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar1.setPosition(settlementBoard.getWidth()/2 - displayBar1.getWidth()/2, 255);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle labelStyle3 = new Label.LabelStyle();
		labelStyle3.font = assets.font_35;
		labelStyle3.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Score",labelStyle3);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreTextLabel.getTextBounds().width/2, displayBar1.getY() + displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle labelStyle4 = new Label.LabelStyle();
		labelStyle4.font = assets.font_45;
		labelStyle4.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score),labelStyle4);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		displayBar2 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar2.setPosition(settlementBoard.getWidth()/2 - displayBar2.getWidth()/2, 137);
		settlementGroup.addActor(displayBar2);
		
		Label.LabelStyle labelStyle5 = new Label.LabelStyle();
		labelStyle5.font = assets.font_35;
		labelStyle5.fontColor = Color.DARK_GRAY;
		highScoreTextLabel = new Label("High Score",labelStyle5);
		highScoreTextLabel.setPosition(settlementBoard.getWidth()/2 - highScoreTextLabel.getTextBounds().width/2, displayBar2.getY() + displayBar2.getHeight());
		highScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreTextLabel);
		
		Label.LabelStyle labelStyle6 = new Label.LabelStyle();
		labelStyle6.font = assets.font_45;
		labelStyle6.fontColor = Color.WHITE;
		// Seeded from the saved best. gameOver() rewrites it after saving a new record.
		highScoreLabel = new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game1highscore",0)),labelStyle6);
		highScoreLabel.setPosition(settlementBoard.getWidth()/2 - highScoreLabel.getTextBounds().width/2, displayBar2.getY());
		highScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreLabel);
		
		Button.ButtonStyle buttonStyle4 = new Button.ButtonStyle();
		buttonStyle4.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		buttonStyle4.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(buttonStyle4);
		quitButton2.setPosition(40, 30);
		quitButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Button.setDisabled does not stop listeners added by the caller, so each handler
				// checks isDisabled() itself.
				if(!quitButton2.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					 if(game_state == 1)
							mainGame.setScreen(mainGame.selectGamesScreen);
						else {
							mainGame.setScreen(mainGame.selectLevelScreen);
						}
					 if(!mainGame.pTypeIsLow)
						assets.manager.unload("data/game1atlas.atlas");
					 else
					    assets.manager.unload("data/game1atlas_low.atlas");
					 assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle buttonStyle5 = new Button.ButtonStyle();
		buttonStyle5.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		buttonStyle5.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
		replayButton2 = new Button(buttonStyle5);
		replayButton2.setPosition(settlementBoard.getWidth()-replayButton2.getWidth() - 40, 30);
		replayButton2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!replayButton2.isDisabled()) {
					AudioManager.getInstance().play(assets.sound_button_long);
					// Free-play replay needs no energy. It sends message 6 and relies on setScreen
					// re-running show().
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(6);
					mainGame.setScreen(mainGame.catchTheTeethScreen);
				}
			}
		});
		settlementGroup.addActor(replayButton2);
	    
	    quitButton2.setDisabled(true);
	    replayButton2.setDisabled(true);
	}

	/**
	 * Builds the level-mode panel: the final score with the bonus from the weighting, a progress
	 * bar from the saved total, and next, quit, pass and replay buttons, all disabled until
	 * counting ends. gameOver() hides either next or the other three.
	 */
	void initSettlement2() {
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0;
		settlement_black_cover.setPosition(0, 0);
		settlement_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(settlement_black_cover);
		settlement_black_cover.setVisible(false);
		
		settlementGroup = new Group();
		settlementGroup.setPosition(240, 400);
		settlementGroup.setScale(0);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(settlementGroup);
		settlementGroup.setVisible(false);
		
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleHeight(445);
		settlementBoard = new Image(ninePatch);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_score"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2 - settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar",1));
		displayBar1.setPosition(settlementBoard.getWidth()/2 - displayBar1.getWidth()/2, 335);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		labelStyle2.font = assets.font_35;
		labelStyle2.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Final Score",labelStyle2);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreTextLabel.getTextBounds().width/2, displayBar1.getY() + displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle labelStyle3 = new Label.LabelStyle();
		labelStyle3.font = assets.font_45;
		labelStyle3.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score),labelStyle3);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		Label.LabelStyle labelStyle4 = new Label.LabelStyle();
		labelStyle4.font = assets.font_40;
		labelStyle4.fontColor = Color.DARK_GRAY;
		// score and final_score are both 0 here, so the label starts at +0 and gameOver() sets the
		// real value.
		extraScoreLabel = new Label("+" + Integer.toString(final_score - score),labelStyle4);
		extraScoreLabel.setPosition(displayBar1.getX() + displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width, displayBar1.getY());
		extraScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(extraScoreLabel);
		
		progress_bar_under = new Image(assets.publicatlas.findRegion("progress_bar_under"));
		progress_bar_under.setPosition(settlementBoard.getWidth()/2 - progress_bar_under.getWidth()/2, 217);
		settlementGroup.addActor(progress_bar_under);
		
		NinePatch ninePatch2 = new NinePatch(assets.publicatlas.findRegion("progress_bar"), 18, 18, 20, 20);
		// The middle width is the filled share of the track minus 42. A saved total above the
		// target is clamped to full, so 20 of 33 fills 20/33 of that span.
		if(cumulative_score > target_score)
			ninePatch2.setMiddleWidth((progress_bar_under.getWidth()- 6 -36) * 1);
		else {
			ninePatch2.setMiddleWidth((progress_bar_under.getWidth()- 6 -36) * cumulative_score/target_score);
		}
		progress_bar = new Image(ninePatch2);
		progress_bar.setPosition(progress_bar_under.getX() +3, progress_bar_under.getY() +3);
		settlementGroup.addActor(progress_bar);
		
		Label.LabelStyle labelStyle5 = new Label.LabelStyle();
		labelStyle5.font = assets.font_35;
		labelStyle5.fontColor = Color.DARK_GRAY;
		progressTextLabel = new Label("Progress",labelStyle5);
		progressTextLabel.setPosition(settlementBoard.getWidth()/2 - progressTextLabel.getTextBounds().width/2, progress_bar_under.getY() + progress_bar_under.getHeight());
		progressTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressTextLabel);
		
		Label.LabelStyle labelStyle6 = new Label.LabelStyle();
		labelStyle6.font = assets.font_45;
		labelStyle6.fontColor = Color.DARK_GRAY;
		// Same clamp as the bar. The percent is otherwise truncated, as in render().
		if(cumulative_score > target_score)
			progressPercentageLabel = new Label("100%",labelStyle6);
		else {
			progressPercentageLabel = new Label((cumulative_score * 100 / target_score) + "%",labelStyle6);
		}
		progressPercentageLabel.setPosition(progress_bar_under.getX() + progress_bar_under.getWidth()/2 - progressPercentageLabel.getTextBounds().width/2, progress_bar_under.getY() + progress_bar_under.getHeight()/2 - progressPercentageLabel.getHeight()/2);
		progressPercentageLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressPercentageLabel);
		
		Button.ButtonStyle buttonStyle4 = new Button.ButtonStyle();
		buttonStyle4.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
		buttonStyle4.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
		nextButton = new Button(buttonStyle4);
		nextButton.setPosition(settlementBoard.getWidth()/2 - nextButton.getWidth()/2, 75);
		nextButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!nextButton.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else {
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(!mainGame.pTypeIsLow)
					  assets.manager.unload("data/game1atlas.atlas");
					else
					  assets.manager.unload("data/game1atlas_low.atlas");
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		nextButton.setDisabled(true);
		settlementGroup.addActor(nextButton);
		
		Button.ButtonStyle buttonStyle5 = new Button.ButtonStyle();
		buttonStyle5.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		buttonStyle5.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(buttonStyle5);
		quitButton2.setPosition(nextButton.getX(), 30);
		quitButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!quitButton2.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else {
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(!mainGame.pTypeIsLow)
						assets.manager.unload("data/game1atlas.atlas");
					else
				    	assets.manager.unload("data/game1atlas_low.atlas");
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		quitButton2.setDisabled(true);
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle buttonStyle6 = new Button.ButtonStyle();
		buttonStyle6.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass"));
		buttonStyle6.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass_disable"));
		passButton = new Button(buttonStyle6);
		passButton.setPosition(nextButton.getX() + nextButton.getWidth() - passButton.getWidth(), 30);
		passButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!passButton.isDisabled())
				{
					// Pass spends pass_money. On success it saves the level as complete at the
					// target total, counts the pass, logs completion once and returns to level
					// selection. Without enough money it prompts toward the money page.
					if(Data.getInstance().spendMoney(pass_money)){
						AudioManager.getInstance().play(assets.sound_button_long);
						
						moneyLabel.setText("" + Data.getInstance().getMoney());
						Data.getInstance().addPassTimes();
						
						if(game_state == 2)
						{
							Data.getInstance().getPrefs().putInteger("game1_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game1",false))
								 Data.getInstance().getPrefs().putBoolean("game1", true);
							Data.getInstance().getPrefs().flush();
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_01",false)){
								Map <String,String>data = new HashMap<String,String>();
								data.put("level7","level7_01");
								
								FlurryAgent.logEvent("level",data);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_01", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else if(game_state == 3)
						{
							Data.getInstance().getPrefs().putInteger("game7_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game7",false))
								 Data.getInstance().getPrefs().putBoolean("game7", true);
							Data.getInstance().getPrefs().flush();
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_07",false)){
								Map <String,String>data = new HashMap<String,String>();
								data.put("level7","level7_07");
								
								FlurryAgent.logEvent("level",data);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_07", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						
						mainGame.setScreen(mainGame.selectLevelScreen);
						
						if (!mainGame.pTypeIsLow)
							assets.manager.unload("data/game1atlas.atlas");
						else
							assets.manager.unload("data/game1atlas_low.atlas");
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
		
		// The price rises with each pass bought: 15 first, 30 second, then 50.
		if(Data.getInstance().getPassTimes() == 0)
		{
			pass_money = 15;
		}
		else if(Data.getInstance().getPassTimes() == 1)
		{
			pass_money = 30;
		}
		else {
			pass_money = 50;
		}
		Label.LabelStyle labelStyle7 = new Label.LabelStyle();
		labelStyle7.font = assets.font_35;
		labelStyle7.fontColor = Color.WHITE;
		passMoneyLabel = new Label("" + pass_money,labelStyle7);
		// The price text sits 140 units into the pass button, centred vertically.
		passMoneyLabel.setPosition(passButton.getX() + 140, passButton.getY() + passButton.getHeight()/2 - passMoneyLabel.getHeight()/2);
		passMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(passMoneyLabel);
		
		Button.ButtonStyle buttonStyle7 = new Button.ButtonStyle();
		buttonStyle7.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
		buttonStyle7.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
		replayButton2 = new Button(buttonStyle7);
		replayButton2.setPosition(settlementBoard.getWidth()/2 - replayButton2.getWidth()/2, quitButton2.getY()+quitButton2.getHeight() + 10);
		replayButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!replayButton2.isDisabled())
				{
					// Level replay costs energy. Without energy, the prompt's OK opens the store
					// on the energy page.
					if(Data.getInstance().useEnergy())
					{
						AudioManager.getInstance().play(assets.sound_button_long);
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(6);
						mainGame.setScreen(mainGame.catchTheTeethScreen);
					}
					else
					{
						showPrompt("No energy, please wait OR buy");
						prompt_state = 1;
					}
				}
			}
		});
		replayButton2.setDisabled(true);
		settlementGroup.addActor(replayButton2);
	}
	
	/**
	 * Builds the shared message box. A full-screen cover with no image swallows taps, and a group
	 * holds the board, a wrapped label, and OK and close buttons, centred horizontally with its
	 * centre at y 450. It rests hidden at scale 0.8, and showPrompt() grows it to 1.
	 */
	void initPrompt(){
		transparent_cover = new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
		promptGroup = new Group();
		ui_stage.addActor(promptGroup);
		
		NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleWidth(400);
		ninePatch.setMiddleHeight(140);
		prompt_board = new Image(ninePatch);
		// Giving the group the board's size lets the origin sit at the board centre, so scaling
		// pops from the middle.
		promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
		promptGroup.setPosition(240-prompt_board.getWidth()/2, 450- prompt_board.getHeight()/2);
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		promptGroup.addActor(prompt_board);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assets.font_30;
		labelStyle.fontColor = Color.valueOf("494949");
		prompt_label = new Label("No energy, please wait OR buy",labelStyle);
		// Text wraps within the board width, 20 units in from each side.
		prompt_label.setWidth(prompt_board.getWidth()-40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth()/2 - prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
		System.out.println(prompt_label.getTextBounds().width + " " + prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth() + " " + prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(buttonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2 - confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// scaleTo and visible run in parallel with no duration, so the box hides at once
				// and is back at 0.8 for the next showPrompt().
				promptGroup.addAction(Actions.parallel(
						Actions.scaleTo(0.8f, 0.8f),
						Actions.visible(false)
						));
				// prompt_state 1 opens the store on the energy tab; 2 opens it, or keeps it open,
				// on the money tab. The state is cleared when OK acts on it.
				if(prompt_state == 1)
				{
					Platform.getHandler(MainActivity.getInstance())
							.sendEmptyMessage(6);
					storeGroup.setVisible(true);
					storeGroup.addAction(Actions.parallel(
							Actions.fadeIn(0.2f),
							Actions.scaleTo(1, 1, 0.2f), 
							Actions.moveTo(10, 22, 0.2f)
							));
					black_cover.setVisible(true);
					black_cover.addAction(Actions.alpha(0.5f, 0.2f));
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
					Map<String,String>data = new HashMap<String,String>();
					data.put("store", "store_02");
					FlurryAgent.logEvent("store", data);
					
					prompt_state = 0;
				}
				else if(prompt_state == 2)
				{
					// The store is animated open only if it is not already showing, for example
					// after a failed purchase inside it. Either way the money page is selected.
					if(!storeGroup.isVisible())
					{
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(Actions.parallel(
								Actions.fadeIn(0.2f),
								Actions.scaleTo(1, 1, 0.2f), 
								Actions.moveTo(10, 22, 0.2f)
								));
						black_cover.setVisible(true);
						black_cover.addAction(Actions.alpha(0.5f, 0.2f));
						Map<String,String>data = new HashMap<String,String>();
						data.put("store", "store_02");
						FlurryAgent.logEvent("store", data);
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
		
		Button.ButtonStyle buttonStyle2 = new Button.ButtonStyle();
		buttonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton = new NewButton(buttonStyle2);
		prompt_closeButton.setPosition(prompt_board.getWidth() - prompt_closeButton.getWidth()/2-5, prompt_board.getHeight() - prompt_closeButton.getHeight()/2);
		prompt_closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// Close only hides the box. Any pending prompt_state stays until the next
				// showPrompt() clears it.
				promptGroup.addAction(Actions.parallel(
						Actions.scaleTo(0.8f, 0.8f),
						Actions.visible(false)
						));
			}
		});
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state = 0;
	}
	
	/**
	 * Sets the message and clears prompt_state, so callers that want an OK action must set it
	 * afterwards. It also shows the tap-blocking cover and grows the box from 0.8 to 1 over 0.2 s.
	 */
	void showPrompt(String string) {
		prompt_label.setText(string);
		prompt_state = 0;
		transparent_cover.setVisible(true);
		promptGroup.addAction(Actions.sequence(
				Actions.visible(true),
				Actions.scaleTo(1f, 1f, 0.2f)
				));
	}
	
	/**
	 * Refreshes the store's money and energy texts from Data, right-aligned 10 inside their
	 * boards, but only while the store is visible.
	 */
	void updateUI()
	{
		if (storeGroup.isVisible()) {
			store_moneyLabel.setText("" + Data.getInstance().getMoney());
			store_moneyLabel.setPosition(store_moneyBoard.getX()
					+ store_moneyBoard.getWidth()
					- store_moneyLabel.getTextBounds().width - 10,
					store_moneyBoard.getY());
			store_energyLabel.setText(Data.getInstance().getEnergy() + "/10");
			store_energyLabel.setPosition(store_energyBoard.getX()
					+ store_energyBoard.getWidth()
					- store_energyLabel.getTextBounds().width - 10,
					store_energyBoard.getY());
		}
	}
	
	/**
	 * Rewrites the score text and re-centres it on the panel, since the digit count changes.
	 */
	void updateScore()
	{
		currentScoreLabel.setText(Integer.toString(score));
		currentScoreLabel.setPosition(scorePanel.getX() + scorePanel.getWidth()/2 - currentScoreLabel.getTextBounds().width/2, scorePanel.getY());
	}
	
	/**
	 * The timer only runs while no crossfade is active, so frames change after every 3 s of idle
	 * plus the 1 s fade. The index goes 0, 1, 2, 3, 4 and wraps back to 0, and the frame is
	 * swapped while fully faded out.
	 */
	void updateBackground(float delta)
	{
		if(background.getActions().size == 0)
		{
			backgroundSwitchTime += delta;
		}
		if(backgroundSwitchTime >= 3)
		{
			backgroundSwitchTime = 0;
			background.addAction(Actions.sequence(
					Actions.fadeOut(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							if(backgroundNumber >= 4) {
								backgroundNumber -= 4;
							}
							else {
								backgroundNumber++;
							}
							background.setDrawable(backgroundDrawable[backgroundNumber]);
						}}),
					Actions.fadeIn(0.5f)
					));
		}
	}
	
	/**
	 * Runs 0.5 s after a miss. In free play it pays int(score × 0.06) coins to Data at once, saves
	 * a new high score and grows the panel, which then starts the coin flight. In level modes it
	 * computes final_score, picks the buttons for pass or fail and saves progress before the
	 * counting animation starts.
	 */
	void gameOver()
	{
		AudioManager.getInstance().play(assets.sound_games_settlement);
		
		if(game_state == 1) {
			settlement_black_cover.setVisible(true);
			settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
			
			settlementGroup.setVisible(true);
			settlementGroup.addAction(Actions.sequence(
					Actions.parallel(
							Actions.scaleTo(1, 1, 0.3f),
							Actions.moveTo(50, 170, 0.3f)
							),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							canGetMoney = true;
						}})
					));
			moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
			
			// Truncated toward zero: 50 points give 3 coins, and 16 give 0, in which case the
			// flight ends on its first tick.
			getMoney = (int) (score*0.06);
			getMoney2 = getMoney;
			getMoneyLabel.setText("" + getMoney);
			Data.getInstance().addMoney(getMoney);
			
			// Only a strictly higher score replaces the saved best, and only a new best plays the
			// record sound.
			if(score > Data.getInstance().getPrefs().getInteger("game1highscore",0))
			{
				AudioManager.getInstance().play(assets.sound_games_newrecord);
				Data.getInstance().getPrefs().putInteger("game1highscore", score);
				Data.getInstance().getPrefs().flush();
			}
			
			finalScoreLabel.setText(Integer.toString(score));
			finalScoreLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
			highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game1highscore",0)));
			highScoreLabel.setPosition(settlementBoard.getWidth()/2 - highScoreLabel.getTextBounds().width/2, displayBar2.getY());
		}
		else{
			// Weighted score, truncated. For example, 24 points give 10 + 14 × 2.5 + 4 × 4 = 61,
			// 14 give 10 + 4 × 2.5 = 20, and 10 or fewer count as is.
			final_score = (int) (Math.min(score, SECOND_STAGESCORE) + Math.max(score-SECOND_STAGESCORE, 0)*SECOND_STAGECOEFFICENT + Math.max(score-THIRD_STAGESCORE, 0)*THIRD_STAGECOEFFICENT);
			// Reaching the target leaves only next. Otherwise next is hidden and quit, pass and
			// replay remain.
			if(cumulative_score + final_score >= target_score)
			{
				quitButton2.setVisible(false);
				passButton.setVisible(false);
				passMoneyLabel.setVisible(false);
				replayButton2.setVisible(false);
			}
			else {
				nextButton.setVisible(false);
			}
			
			settlement_black_cover.setVisible(true);
			settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
			
			settlementGroup.setVisible(true);
			// The panel grows for 0.3 s, waits 0.5 s, then switches on the per-frame counting in
			// render().
			settlementGroup.addAction(Actions.sequence(
					Actions.parallel(
							Actions.scaleTo(1, 1, 0.3f),
							Actions.moveTo(50, 160, 0.3f)
							),
					Actions.delay(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							canAddCumulativeScore = true;
						}})
					));
			moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
			
			finalScoreLabel.setText(Integer.toString(score));
			finalScoreLabel.setPosition(settlementBoard.getWidth()/2 - finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
			// Shows the bonus the weighting added over the raw score: 61 - 24 gives +37.
			extraScoreLabel.setText("+" + Integer.toString(final_score - score));
			extraScoreLabel.setPosition(displayBar1.getX() + displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width, displayBar1.getY());
			
			if(game_state == 2)
			{
				// The saved total is capped at the target, so 20 + 61 against 33 stores 33. The
				// completion flag and analytics event are written only on success.
				Data.getInstance().getPrefs().putInteger("game1_score", Math.min(target_score,cumulative_score + final_score));
				Data.getInstance().getPrefs().flush();
				
				if(cumulative_score + final_score >= target_score)
				{
					if(!Data.getInstance().getPrefs().getBoolean("game1",false))
					 {
						Data.getInstance().getPrefs().putBoolean("game1", true);
						Data.getInstance().getPrefs().flush();
					 }
					
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_01",false)){
						Map <String,String>data = new HashMap<String,String>();
						data.put("level7","level7_01");
						
						FlurryAgent.logEvent("level",data);
						Data.getInstance().getFlurryPrefs().putBoolean("level7_01", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}
				else {
					// The percent key is written only when the level is still short, truncated: 10
					// + 10 of 33 stores 2000 / 33 = 60.
					Data.getInstance().getPrefs().putInteger("game1_percent", (cumulative_score + final_score)*100/target_score);
					Data.getInstance().getPrefs().flush();
				}
			}
			else if(game_state == 3)
			{
				// Same saving rules as game_state 2, under the game7 keys and target 115.
				Data.getInstance().getPrefs().putInteger("game7_score", Math.min(target_score,cumulative_score + final_score));
				Data.getInstance().getPrefs().flush();
				
				if(cumulative_score + final_score >= target_score)
				{
					if(!Data.getInstance().getPrefs().getBoolean("game7",false))
					 {
						Data.getInstance().getPrefs().putBoolean("game7", true);
						Data.getInstance().getPrefs().flush();
					 }
					
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_07",false)){
						Map <String,String>data = new HashMap<String,String>();
						data.put("level7","level7_07");
						
						FlurryAgent.logEvent("level",data);
						Data.getInstance().getFlurryPrefs().putBoolean("level7_07", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}
				else {
					Data.getInstance().getPrefs().putInteger("game7_percent", (cumulative_score + final_score)*100/target_score);
					Data.getInstance().getPrefs().flush();
				}
			}
		}
	}
}
