/*
 * Runs one round of a tap-the-bacteria game on four teeth, then shows a settlement panel with
 * either a coin reward or progress toward a level target, plus a store and a prompt dialog. show()
 * calls init() to reset the counters, then builds two 480x800 stages: stage holds the teeth,
 * bacteria, hammer and cross, and ui_stage holds every panel and button. Each frame, render()
 * spawns bacteria on a timer, raises difficulty and ends the round when chance reaches zero. It
 * then animates the tally and switches screens through the isCanSetScreen flag. game_state, set
 * before show(), selects the settlement layout and the prefs keys used.
 */
package com.ixvelor.thedentist.games.whack_a_mole;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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

/**
 * A libGDX Screen whose show() and hide() bracket a round: show() rebuilds every actor from
 * scratch and hide() clears both stages, so nothing from a finished round survives into the next
 * one.
 */
public class Whack_a_moleScreen implements Screen
{
	//游戏状态 1表示从选择界面过来、2和3表示从关卡过来
	int game_state; 
	/**
	 * Must be called before the screen is shown, because init() and show() read game_state to pick
	 * the prefs keys, the target score and the settlement layout. A later change has no effect on
	 * the round already built.
	 */
	public void setGameState(int game_state)
	{
		this.game_state = game_state;
	}
	
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	
	Stage stage;
	Stage ui_stage;
	
	Image black_cover;
	Image transparent_cover;//控制屏幕鼠标穿透的透明遮罩
	Group pauseGroup;//暂停菜单
	Image pauseBoard;
	Image pause_black_cover;//暂停菜单遮罩
	Group settlementGroup;//游戏结束菜单
	Image settlementBoard;
	Image settlement_black_cover;//游戏结束遮罩
	Group storeGroup;//商店
	
	Image settlementTitle;//结算标题
	Label getTextLabel;//结算文字（GET:）
	Image getMoneyImage;//金币图标
	Label getMoneyLabel;//获得金币的画面显示
	Label finalScoreTextLabel;//最终得分标签（最终得分）
	Label finalScoreLabel;//最终得分
	Label highScoreTextLabel;//最高分标签（最高得分）
	Label highScoreLabel;//最高得分
	Label extraScoreLabel;//追加分数
	Label progressTextLabel;//进度标签
	Label progressPercentageLabel;//进度百分比
	Image displayBar1;//盛放最终得分的板子
	Image displayBar2;//盛放最高得分的板子
	Image progress_bar;//进度条
	Image progress_bar_under;//进度条底（可扩展）
	Image pauseTitle;//暂停标题
	Label moneyLabel;//金币数量
	Group moneyDisplayGroup;//金币面板（组）
	Image moneyBoard;//金币面板
	Image moneyImage;//金币图标
	Image prompt_board;//提示面板
	Group promptGroup;//提示面板组
	Label prompt_label;//提示文字
	NewButton prompt_closeButton;//提示-退出按钮
	NewButton confirm_button;//提示-确认按钮
	int prompt_state;//提示种类
	Image scorePanel;//计分板
	Label currentScoreLabel;//当前分数

	Image upTooth_0;     //左上牙齿
	Image upTooth_1;     //右上牙齿
	Image downTooth_0;   //左下牙齿
	Image downTooth_1;   //右下牙齿
	Image background;    //背景
	
	Game3_Hammer hammer;
	Game3_Cross cross;
	
	NewButton pauseButton;
	NewButton replayButton;
	NewButton quitButton;
	NewButton continueButton;
	Button energy_switch;//商店能量标签
	Button money_switch;//商店金钱标签
	Image store_energyImage;//商店能量图标
	Image store_moneyImage;//商店金钱图标
	Image store_energyBoard;//商店能量面板
	Image store_moneyBoard;//商店金钱面板
	Label store_energyLabel;//商店能量数字
	Label store_moneyLabel;//商店金币数字
	NewButton store_closeButton;//关闭商店按钮
	Group energy_store;//能量商店界面
	Group money_store;//金钱商店界面
	Image energy_store_panel;//能量商店界面面板
	Image money_store_panel;//金钱商店界面面板
	Image storeTitle;//商店标题
	Image[] energy_price_panel;//能量价格面板
	Image[] money_price_panel;//金钱价格面板
	Button[] energy_buy_button;//购买能量按钮
	Button[] money_buy_button;//购买金钱按钮
	
	
	Button replayButton2;
	Button quitButton2;
	Button nextButton;
	Button passButton;//过关按钮（需要用钱，才能跳过小关卡）
	
	Label passMoneyLabel;//用于过关所需要的钱的标签
	
	/**
	 * Reuses bacterium actors between spawns. Each one is obtained in createBacterial() and freed
	 * again when it expires or after its hit fade, so the pool never holds an actor that is still
	 * on a hole.
	 */
	Pool<Game3_Bacterial> bacterialPool;
	/**
	 * Holds the single-coin images that fly from the settlement panel to the coin board. Each coin
	 * is freed at the end of its own flight.
	 */
	Pool<Image> moneyPool;
	
	static final float BOOM_PROBABILITY_INITIAL=0f;//自爆细菌初始概率
	/**
	 * init() resets this to BOOM_PROBABILITY_INITIAL before play starts, so the 0.4 initializer is
	 * not the value seen during a round. updateDifficulty() then raises it and createBacterial()
	 * passes it to each new bacterium.
	 */
	float boom_probability_current=0.4f;//当前自爆细菌出现概率
	static final float BOOM_PROBABILITY_FINAL=0.4f;//自爆细菌最终的概率
	
	static final float SHOW_DUARTION_INITIAL=1f;//细菌高亮时间初始值
	static final float SHOW_DUARTION_FINAL=0.5f;//细菌高亮时最终值

	static final float SHOW_INTERVAL_INITIAL=2f;//细菌出现时间间隔初始值
	static final float SHOW_INTERVAL_FINAL=0.5f;//细菌出现时最终值
	
	/**
	 * Seconds since the last spawn, not since the round began. render() resets it to 0 each time a
	 * bacterium is created, and it does not advance while gameIsPause is set.
	 */
	float gameTime;//游戏时间
	float show_interval;    //细菌出现时间间隔
	float show_duration;    //细菌高亮时间
	/**
	 * Lives left in the round. It drops when a normal bacterium expires unhit or when an exploding
	 * one is tapped. render() ends the round once it reaches 0.
	 */
	int chance;//细菌机会
	int score;//分数
	/**
	 * Points already banked toward target_score from earlier rounds of the same level. init()
	 * loads it from prefs, and render() raises it one point per frame from final_score during the
	 * settlement animation.
	 */
	int cumulative_score;//累计分数
	/**
	 * In levels this is the weighted score from gameOver(). render() then drains it into
	 * cumulative_score, so after the tally it holds only the points that did not fit under the
	 * target.
	 */
	int final_score;//最终分数
	/**
	 * Timer for the coin animation. Starting from 0, the first coin launches after 0.5 s. Each
	 * launch resets it to 0.35, so later coins leave every 0.15 s.
	 */
	float getMoneyTime;//获得金钱的时间（用于控制画面出现金钱的间隔）
	int getMoney;//获得的金币
	int getMoney2;//获得的金币2（用来更新金币面板的数字）
	int pass_money;//需要付的钱数
	boolean gameIsPause;
	/**
	 * Asks render() to switch screens at the end of the current frame, after both stages have
	 * drawn. The BACK-key handler sets this instead of calling setScreen directly.
	 */
	boolean isCanSetScreen;
	boolean gameIsStart;
	boolean canAddCumulativeScore;//是否能把游戏分数加入累计分数
	boolean canGetMoney;//是否能获得奖励金币
	
	int target_score;//目标分数（达到目标分数则可过关）
	
	/**
	 * Cumulative points needed to clear the level loaded with game_state 2.
	 */
	static final int FIRST_TARGETSCORE=32;
	/**
	 * Break points of the level scoring in gameOver(): the first 20 raw hits count once each, and
	 * hits beyond 20 count 2.5 times. Hits beyond 35 earn a further 4 each on top of that. Both
	 * states 2 and 3 use the same break points.
	 */
	static final int SECOND_STAGESCORE=20;
	static final float SECOND_STAGECOEFFICENT=2.5f;//分段计分系数
	
	/**
	 * Cumulative points needed to clear the level loaded with game_state 3.
	 */
	static final int SECOND_TARGETSCORE=57;
	static final int THIRD_STAGESCORE=35;
	static final float THIRD_STAGECOEFFICENT=4f;//分段计分系数
	
	/**
	 * Occupancy of the 12 holes, three per tooth. Index / 3 picks the tooth in the order
	 * upper-left, upper-right, lower-left, lower-right. Index % 3 picks the direction the
	 * bacterium moves in. A slot stays true from spawn until that bacterium is freed.
	 */
	boolean[] holes;
	/**
	 * Scratch buffer for getHoleNumber(). It is filled with the indices of the free holes, and -1
	 * marks the unused tail.
	 */
	int []holeNumbers;

	/**
	 * Only stores references. Actors, pools and counters are created in show() and init(), so
	 * nothing here is usable until the screen is shown.
	 */
	public Whack_a_moleScreen(final TheDentist _game,SpriteBatch _batch,Assets _assets,int _game_state)
	{
		mainGame=_game;
		batch=_batch;
		assets=_assets;
		game_state=_game_state;
	}
	
	/**
	 * Resets every per-round counter. show() calls it first, so a replay through setScreen on this
	 * same screen starts from zero score, three chances and the easiest difficulty.
	 */
	void init()
	{
		isCanSetScreen=false;//标记是否能退出此界面
		
		bacterialPool = new Pool<Game3_Bacterial>()
		{
			@Override
			protected Game3_Bacterial newObject ()
			{
				// Reads boom_probability_current at the moment a new actor is made.
				// createBacterial() re-applies the current value through InitTypes() anyway, so
				// pooled and fresh actors behave alike.
				return new Game3_Bacterial(assets.game3atlas,boom_probability_current);
			}
		};
		
		gameIsStart=true;//游戏开始标記
		gameIsPause=false;//游戏是否暂停标记
	
		gameTime = 0f;    		//游戏时间
		score=0;                //分数
		final_score=0;		    //最终分数
		
		// For game_state 1, neither branch runs, so cumulative_score and target_score keep
		// whatever values they held before. Only the level settlement reads them.
		if(game_state==2)
		{																			 //如果是关卡2
			cumulative_score=Data.getInstance().getPrefs().getInteger("game3_score", 0);//累计分数等于prefs中预存的累计分数
			target_score=FIRST_TARGETSCORE;//目标分数等于这一关卡的目标分数
		}
		else if(game_state==3)
		{
			cumulative_score=Data.getInstance().getPrefs().getInteger("game9_score", 0);
			target_score=SECOND_TARGETSCORE;
		}
		canAddCumulativeScore=false;//开始游戏前为false
		
		chance = 3;				//细菌机会
		show_interval = SHOW_INTERVAL_INITIAL;			//出现时间间隔
		boom_probability_current = BOOM_PROBABILITY_INITIAL; //更新当前自爆细菌概率
		show_duration = SHOW_DUARTION_INITIAL;				//出现时间

		moneyPool = new Pool<Image>()
		{
			@Override
			protected Image newObject ()
			{
				return new Image(assets.publicatlas.findRegion("single_money_image"));
			}
		};
		
		getMoney=0;
		getMoney2=0;
		canGetMoney=false;//初始为禁止
		getMoneyTime=0f;
	}

	@Override
	public void render(float delta)
	{
		// Clears to opaque black before drawing, since the stages do not cover the whole buffer on
		// every device aspect.
		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
		
		if(!gameIsPause)
		{
			gameTime+=delta;
			// Spawns at most one bacterium per frame and restarts the timer from 0. Any overshoot
			// past show_interval is dropped, not carried over. After the round ends, gameIsStart
			// is false and nothing more spawns.
			if(gameTime>=show_interval && gameIsStart)//如果暂停了就不用管，可以节约cpu资源
			{
				gameTime=0f;//时间置为0
				createBacterial();
			}
			// Runs only while unpaused, which is enough because score changes only through taps on
			// the game stage, and those cannot happen while the pause cover is up.
			updateScore();
			updateDifficulty(delta);//输入游戏循环时间
			// gameIsStart is cleared at once, so this block runs a single time per round even
			// though chance stays at or below zero on later frames.
			if(chance<=0&&gameIsStart)//如果到了游戏结尾，呈现结算界面
			{
				gameIsStart=false;
				// Replaces the multiplexer with ui_stage alone, so leftover bacteria on the game
				// stage can no longer be tapped during the one-second wait or the settlement.
				Gdx.input.setInputProcessor(ui_stage);
				AudioManager.getInstance().stopMusic();
				// The delay lives on the game stage, so it only counts down while stage.act()
				// runs, that is, while the game is not paused.
				stage.addAction(sequence(delay(1f),run(new Runnable()
				{
					@Override
					public void run()
					{
						gameOver();
					}
				})));//延迟1s切换
			}
			// Called without a delta, so Stage uses the frame's graphics delta. Skipping it while
			// paused freezes every bacterium, hammer and cross animation.
			stage.act();
		}
		
		// Runs even while paused, because canGetMoney is set only after gameOver(), when the pause
		// menu can no longer open.
		if(canGetMoney)//控制获得奖励金币的出现
		{
			getMoneyTime+= delta;
			// With the threshold at 0.5 and the reset to 0.35, coins launch every 0.15 s after the
			// first one. For example, eight coins leave roughly over 0.5 + 7 × 0.15 = 1.55 s.
			if(getMoneyTime>0.5f)
			{
				getMoneyTime=0.35f;
				if(getMoney>0)
				{
					final Image singleMoney=moneyPool.obtain();
					singleMoney.setVisible(true);
					// Converts the coin icon's position inside settlementGroup to ui_stage
					// coordinates by adding the group's offset. This holds because the group has
					// finished scaling to 1 when canGetMoney is set.
					singleMoney.setPosition(settlementGroup.getX()+getMoneyImage.getX(),settlementGroup.getY()+getMoneyImage.getY());
					// getMoney drops when the coin's action first runs, which happens in this same
					// frame's ui_stage.act(). The next check 0.15 s later therefore already sees
					// the reduced count.
					singleMoney.addAction(sequence(run(new Runnable()
					{
						@Override
						public void run()
						{
							getMoney--;
						}
					}),moveTo(moneyDisplayGroup.getX()+moneyImage.getX(),moneyDisplayGroup.getY()+moneyImage.getY(),0.5f),run(new Runnable()
					{
						// On arrival the coin is hidden and returned to the pool, and the coin
						// board pulses once. clearActions() stops a pulse still running from an
						// earlier coin.
						@Override
						public void run()
						{
							singleMoney.setVisible(false);
							moneyPool.free(singleMoney);
							moneyDisplayGroup.clearActions();
							moneyDisplayGroup.addAction(sequence(scaleTo(1.1f,1.1f,0.1f),scaleTo(1f,1f,0.1f)));
							getMoney2--;
							// The coins were already added to the stored total in gameOver(), so
							// the board shows the total minus the coins still in flight. With 8
							// coins earned, the first arrival leaves getMoney2 at 7 and shows old
							// total + 1. The last arrival shows the new total.
							moneyLabel.setText(""+(Data.getInstance().getMoney()-getMoney2));
							moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10,moneyBoard.getY()+5);
						}
					})));
					ui_stage.addActor(singleMoney);	
				}
				else
				{
					// Reached on the first check after the last coin launches, possibly while that
					// coin is still flying. The quit and replay buttons become usable from this
					// point.
					canGetMoney=false;//禁止获得奖励钱
					if(!Data.getInstance().isAdFree())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						if (Data.getInstance().getInterrupt() >= 2)
						{
							Platform.getHandler( MainActivity.getInstance() ).sendEmptyMessage( 9 );
						}
					}
					quitButton2.setDisabled(false);
					replayButton2.setDisabled(false);
				}
			}
		}
		
		// Set 0.5 s after the level settlement panel finishes growing. It transfers one point per
		// frame, so the progress bar visibly fills.
		if(canAddCumulativeScore)//能否加累计分数
		{
			// Stops when the target is reached or the round's points run out. For a saved score
			// already at or above the target, it goes straight to the else branch on the first
			// frame.
			if(cumulative_score<target_score&&final_score>0)//只要扣过累计分数没达到目标分数就一直循环
			{
				final_score--;
				cumulative_score++;
				
				// Integer percent, truncated. For example, 16 of 32 gives 50%, and 1 of 57 gives
				// 100 / 57 = 1%. The label is re-centred on the bar each time because its width
				// changes.
				progressPercentageLabel.setText(((cumulative_score*100)/target_score)+"%");
				progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2,
						progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
				// 36 covers the NinePatch's two 18-pixel side borders, and 6 covers the 3-pixel
				// inset on each side of the trough. With 16 of 32 points, the stretched middle is
				// half of the trough width minus 42.
				progress_bar.setWidth(36f+(progress_bar_under.getWidth()-6-36f)*cumulative_score/target_score);
				
				// Runs on the frame the bar becomes full. It swaps to the whole progress_bar
				// region, and both the trough and the bar pulse to 1.05 and back over 0.4 s.
				if(cumulative_score==target_score)//进度条达到最大值
				{
					progress_bar_under.setOrigin(progress_bar_under.getWidth()/2,progress_bar_under.getHeight()/2);
					progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
					progress_bar.setOrigin(progress_bar.getWidth()/2,progress_bar.getHeight()/2);
					progress_bar_under.addAction(sequence(scaleTo(1.05f, 1.05f, 0.2f),scaleTo(1f, 1f, 0.2f)));
					progress_bar.addAction(sequence(scaleTo(1.05f, 1.05f, 0.2f),scaleTo(1f, 1f, 0.2f)));
					
					new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
				}
				
			}
			else//如果已经加完累计分数，则跳出循环，并让按钮重新可使用
			{
				// Clearing the flag makes this else branch run once. It then unlocks all four
				// settlement buttons, although gameOver() has hidden the ones that do not apply.
				canAddCumulativeScore=false;
				if(!Data.getInstance().isAdFree())
				{
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					if (Data.getInstance().getInterrupt() >= 2)
					{
						Platform.getHandler( MainActivity.getInstance() ).sendEmptyMessage( 9 );
					}
				}
				nextButton.setDisabled(false);
				quitButton2.setDisabled(false);
				passButton.setDisabled(false);
				replayButton2.setDisabled(false);
				
			}
		}
		updateUI();
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
    	// Switches last, after both stages have drawn. setScreen leads to hide(), which clears the
    	// stages, so nothing later in this frame touches them.
    	if(isCanSetScreen)
    	{
    		if(game_state==1)
    		{
    			mainGame.setScreen(mainGame.selectGamesScreen);//通过这个切换界面
    		}
    		else
    		{
    			mainGame.setScreen(mainGame.selectLevelScreen);
    		}
    	}
	}

	@Override
	public void resize(int width, int height)
	{

	}

	@Override
	public void show()
	{
		init();
		// Both stages share the game's SpriteBatch and use a fixed 480 × 800 virtual size without
		// keeping the aspect ratio. All hard-coded positions in this class assume that size.
		stage=new Stage( 480f, 800f , false, batch);
		ui_stage=new Stage( 480f, 800f , false, batch);
		
		// Handles the device BACK key with one action per press, in priority order: the Platform's
		// small full-screen view, then the prompt, the store, the pause menu or the settlement
		// quit.
		ui_stage.addListener(new InputListener()
		{
			@Override
			public boolean keyDown (InputEvent event, int keycode)
			{
				if(keycode == Keys.BACK)
				{
					// When the Platform reports its small full-screen view as showing, BACK only
					// sends message 16 to its handler and leaves the game state alone.
					if(Platform.isFullScreenSmallShowing())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage( 16 );
					}
					else if(promptGroup.isVisible())//如果Prompt界面正在显示
					{
						// Mirrors the prompt's close button: the touch-blocking cover goes away
						// and the prompt shrinks back to 0.8 and hides.
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}
					else if(storeGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						// The store shrinks to scale 0 at the centre point (240, 400) while fading
						// over 0.2 s, and is only hidden afterward. The next opening then starts
						// from the same collapsed state.
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0,0,0.2f),moveTo(240,400,0.2f)),run(new Runnable()
						{
							@Override
							public void run()
							{
								if(!Data.getInstance().isAdFree())
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								storeGroup.setVisible(false);
							}
						})));
						black_cover.addAction(sequence(alpha(0,0.2f),run(new Runnable()
						{
							@Override
							public void run()
							{
								black_cover.setVisible(false);
							}
						})));
					}
					else if(gameIsStart) //如果在游戏进行的过程中
					{
						// A second BACK while the pause menu is visible leaves the game. The first
						// BACK only opens the menu.
						if(pauseGroup.isVisible())//如果想退出暂停界面(已经显示)
						{
								AudioManager.getInstance().stopMusic();
							    AudioManager.getInstance().play(assets.sound_button_long);
								// The switch is deferred to the end of render() rather than made
								// here. The atlases and music unloaded below depend on the device
								// type flag, so the matching low or normal atlas pair is released.
								isCanSetScreen=true;//等待切换界面
							    if(mainGame.pTypeIsLow)
					    		{
					    			assets.manager.unload( "data/game3atlas_low.atlas" );
					    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
					    		}
					    		else
					    		{
					    			assets.manager.unload( "data/game3atlas.atlas" );
					    			assets.manager.unload( "data/game3_jatlas.atlas" );
					    		}
					    		assets.manager.unload("games_bg_1.mp3");
					    		// Each level logs its leave-from-pause analytics event only once
					    		// per install. The flag stored in the Flurry prefs suppresses
					    		// later repeats.
					    		if(game_state==2)
					    		{
					    			if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_03",false))
									{
						    			Map<String, String> map = new HashMap<String, String>();
										map.put("level8","level8_03");
										FlurryAgent.logEvent("level",map);
						    			Data.getInstance().getFlurryPrefs().putBoolean("level8_03",true);
						    			Data.getInstance().getFlurryPrefs().flush();
									}
					    		}
					    		else if(game_state==3)
					    		{
					    			if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_09",false))
									{
						    			Map<String, String> map = new HashMap<String, String>();
										map.put("level8","level8_09");
										FlurryAgent.logEvent("level",map);
						    			Data.getInstance().getFlurryPrefs().putBoolean("level8_09",true);
						    			Data.getInstance().getFlurryPrefs().flush();
									}
					    		}
						}
						else//否则进入暂停游戏暂停界面
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							// The same steps as the pause button: open the menu and cover, then
							// set gameIsPause so render() stops advancing time and actors.
							if(!Data.getInstance().isAdFree())
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause=true;//游戏已经暂停，停止更新游戏循环中的堆栈
						}
					}
					else//如果是游戏完成界面
					{
						// After the round, BACK acts like the settlement quit button and is
						// ignored while that button is still disabled during the coin or progress
						// tally.
						if(!quitButton2.isDisabled())//只有当按钮的Disabled为false时，才能执行
						{
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen=true;
							
							if(mainGame.pTypeIsLow)
				    		{
				    			assets.manager.unload( "data/game3atlas_low.atlas" );
				    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
				    		}
				    		else
				    		{
				    			assets.manager.unload( "data/game3atlas.atlas" );
				    			assets.manager.unload( "data/game3_jatlas.atlas" );
				    		}
				    		assets.manager.unload("games_bg_1.mp3");
						}
					}
				}
				// InputListener's default keyDown returns false, so the key is not marked handled
				// and the multiplexer still offers it to the game stage.
				return super.keyDown(event, keycode);
			}
		});
		// ui_stage comes first, so touches on buttons and covers are consumed before they can
		// reach the bacteria on the game stage.
		InputMultiplexer multiplexer=new InputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Every hole starts free. The loop only restates Java's default false, and both arrays are
		// recreated on each show().
		holes = new boolean[12];
		for(int i=0;i<12;i++)
        {
			holes[i] = false;
        }
		holeNumbers=new int[12];
		
		background=new Image(assets.game3_jatlas.findRegion("game3_background"));//背景图片
		background.setPosition(0f, 0f);
		stage.addActor(background);

        // The two upper teeth share y 501 and the two lower ones y 154, with left and right at x
        // 83 and 312. createBacterial() centres each bacterium on one of these images.
        upTooth_0 = new Image(assets.game3atlas.findRegion("game3_uptooth",0));//左上牙齿
        upTooth_0.setPosition(83f,501f);
        stage.addActor(upTooth_0);

        upTooth_1 = new Image(assets.game3atlas.findRegion("game3_uptooth",1));//右上牙齿
        upTooth_1.setPosition(312f,501f);
        stage.addActor(upTooth_1);

        downTooth_0 = new Image(assets.game3atlas.findRegion("game3_downtooth",0));//左下牙齿
        downTooth_0.setPosition(83f,154f);
        stage.addActor(downTooth_0);

        downTooth_1 = new Image(assets.game3atlas.findRegion("game3_downtooth",1));//右下牙齿
        downTooth_1.setPosition(312f,154f);
        stage.addActor(downTooth_1);
        
        hammer=new Game3_Hammer(assets.game3atlas);
        hammer.setVisible(false);
        stage.addActor(hammer);
        
        cross = new Game3_Cross(assets.game3atlas);
        // Pins the cross to the top-right corner with a 10-pixel right and 12-pixel top margin,
        // measured from its own size.
        cross.setPosition(470-cross.getWidth(),788-cross.getHeight());
        stage.addActor(cross);
        
		// Loads the background music synchronously when it is not already loaded. The loop calls
		// update() until the manager reports every queued asset done, which blocks this frame.
		if (!assets.manager.isLoaded( "games_bg_1.mp3" ))
		{
			assets.manager.load( "games_bg_1.mp3", Music.class );
			while (!assets.manager.update())
				;
			assets.music_games_bg_1 = assets.manager.get( "games_bg_1.mp3", Music.class );
			assets.music_games_bg_1.setLooping( true );
		}
		AudioManager.getInstance().play(assets.music_games_bg_1);
        
        //游戏进行中UI---------------------------------------------------
        
        scorePanel=new Image(assets.publicatlas.findRegion("score_display_panel"));
		// Centred horizontally, 10 pixels below the top edge of the 800-pixel stage.
		scorePanel.setPosition(240-scorePanel.getWidth()/2  ,800-scorePanel.getHeight()-10 );
		ui_stage.addActor(scorePanel);

		Label.LabelStyle currentScoreLabelStyle=new Label.LabelStyle();
		currentScoreLabelStyle.font=assets.font_45;
		currentScoreLabelStyle.fontColor=Color.DARK_GRAY;
		currentScoreLabel=new Label(Integer.toString(score), currentScoreLabelStyle);
		// The score label is centred by its text width. updateScore() repeats this every frame
		// because the width grows with the digit count.
		currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2  ,scorePanel.getY() );
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);

		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
        pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
        pauseButton = new NewButton(pauseButtonStyle);
        pauseButton.setPosition(10 , 800-pauseButton.getHeight()-10);
        // Ignored once the round has ended, so the pause menu cannot open over the settlement
        // panel.
        pauseButton.addListener (new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(gameIsStart)
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						if(!Data.getInstance().isAdFree())
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						pauseGroup.setVisible(true);
						pause_black_cover.setVisible(true);
						gameIsPause=true;//开始暂停
					}
				}
        } );
        ui_stage.addActor(pauseButton);
		
		// Half-transparent full-screen cover under the pause menu. Its empty listener claims each
		// touch, so taps on it do not fall through to the game stage.
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        pause_black_cover.getColor().a=0.5f;
        pause_black_cover.setPosition(0,0);
        pause_black_cover.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);
				
		pauseGroup=new Group();
		pauseGroup.setPosition(20, 325);
		// The empty listener claims touches that land on the panel background, keeping them from
		// reaching the cover or stage beneath.
		pauseGroup.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// The 20-pixel borders stretch around a 400 × 160 centre, giving a 440 × 200 panel inside
		// the group placed at (20, 325).
		NinePatch pauseBoardNP=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);//中央高度160
		pauseBoardNP.setMiddleHeight(160f);
		pauseBoardNP.setMiddleWidth(400f);
		pauseBoard=new Image(pauseBoardNP);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred on the top edge of the board, half of it sticking out above.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(30f, 40f);
		// Unlike BACK, this quit switches screens immediately inside the click handler, then
		// unloads the same assets and logs the same once-only event.
		quitButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(game_state==1)
				{
					mainGame.setScreen(mainGame.selectGamesScreen);//通过这个切换界面
				}
				else
				{
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				
				if(mainGame.pTypeIsLow)
	    		{
	    			assets.manager.unload( "data/game3atlas_low.atlas" );
	    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
	    		}
	    		else
	    		{
	    			assets.manager.unload( "data/game3atlas.atlas" );
	    			assets.manager.unload( "data/game3_jatlas.atlas" );
	    		}
				assets.manager.unload("games_bg_1.mp3");
				
				if(game_state==2)
				{
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_03",false))
					{
		    			Map<String, String> map = new HashMap<String, String>();
						map.put("level8","level8_03");
						FlurryAgent.logEvent("level",map);
		    			Data.getInstance().getFlurryPrefs().putBoolean("level8_03",true);
		    			Data.getInstance().getFlurryPrefs().flush();
					}
				}
				else if(game_state==3)
				{
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_09",false))
					{
		    			Map<String, String> map = new HashMap<String, String>();
						map.put("level8","level8_09");
						FlurryAgent.logEvent("level",map);
		    			Data.getInstance().getFlurryPrefs().putBoolean("level8_09",true);
		    			Data.getInstance().getFlurryPrefs().flush();
					}
				}
			 }
		} );
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
        replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton=new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2    , 40f);
		replayButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Free play (state 1) replays without cost. Levels must spend energy through
				// useEnergy(), and when it reports failure the prompt offers the store's energy
				// tab.
				if(game_state==1)
				{
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					mainGame.setScreen(mainGame.whack_a_moleScreen);//通过这个切换界面
				}
				else
				{
					if(Data.getInstance().useEnergy())
					{
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						mainGame.setScreen(mainGame.whack_a_moleScreen);//通过这个切换界面
					}
					else
					{
						showPrompt("No energy, please wait OR buy");
						prompt_state=1;//以能量为效果的提示
					}
				}
			}
		} );
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
        continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30f    , 40f);
		// Resumes the round by hiding the menu and clearing gameIsPause. The spawn timer continues
		// from where it stopped.
		continueButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;
			 }
		} );
		pauseGroup.addActor(continueButton);
		
        // Builds exactly one of the two settlement layouts. The fields a layout does not create,
        // such as nextButton in free play, stay unset for this round.
        if(game_state==1)
        {
        	initSettlement1();
        }
        else
        {
        	initSettlement2();
        }
        
        moneyDisplayGroup=new Group();
		// The coin board starts fully transparent and hidden, and gameOver() fades it in. Its
		// origin is set to the board's centre so the per-coin pulse scales around the middle.
		moneyDisplayGroup.getColor().a=0f;
		moneyDisplayGroup.setVisible(false);
		ui_stage.addActor(moneyDisplayGroup);
		
		moneyBoard=new Image(assets.selectatlas.findRegion("energy_board"));//借用select界面的图片
		moneyDisplayGroup.setPosition(470-moneyBoard.getWidth(),790-moneyBoard.getHeight());
		moneyDisplayGroup.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
		moneyDisplayGroup.addActor(moneyBoard);
		
		moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
		// The coin icon straddles the board's left edge: it is shifted left by half its width plus
		// 5, and vertically centred.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5f,
				moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setOrigin(moneyImage.getWidth()/2, moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyImage);
		
		Label.LabelStyle moneyLabelStyle=new Label.LabelStyle();
		moneyLabelStyle.font=assets.font_35;
		moneyLabelStyle.fontColor=Color.DARK_GRAY;
		// Created with the stored money from before this round's reward. The coin animation then
		// counts this figure up to the new total.
		moneyLabel=new Label(""+Data.getInstance().getMoney(), moneyLabelStyle);
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10f,
				moneyBoard.getY()+5f);//向右对齐
		moneyLabel.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyLabel);

        // Shared dark cover for the store. It starts transparent and hidden, fades to 0.5 alpha
        // when the store opens and back to 0 when it closes.
        black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
        black_cover.setSize(480, 800);
        black_cover.setPosition(0,0);
        black_cover.getColor().a=0;
        black_cover.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
        ui_stage.addActor(black_cover);
        black_cover.setVisible(false);//初始为false
        
        // The store and prompt are added after the settlement and coin panels, so they draw on top
        // and receive touches first. initPrompt() comes last and stays above the store.
        initStoreMenu();//创建商店
        initPrompt();
		
		// Logs a level-entry event once per install per level through the Flurry prefs flag, and a
		// level0 event on every show. Free play logs only the latter.
		if(game_state==2)
		{
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_03",false))
			{
    			Map<String, String> map = new HashMap<String, String>();
				map.put("level6","level6_03");
				FlurryAgent.logEvent("level",map);
    			Data.getInstance().getFlurryPrefs().putBoolean("level6_03",true);
    			Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("level0","level0_3");
			FlurryAgent.logEvent("level",map);
		}
		else if(game_state==3)
		{
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_09",false))
			{
    			Map<String, String> map = new HashMap<String, String>();
				map.put("level6","level6_09");
				FlurryAgent.logEvent("level",map);
    			Data.getInstance().getFlurryPrefs().putBoolean("level6_09",true);
    			Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("level0","level0_3");
			FlurryAgent.logEvent("level",map);
		}
		else if(game_state==1)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("level0","level0_3");
			FlurryAgent.logEvent("level",map);
		}
	}

	@Override
	public void hide()
	{
		stage.clear();
		ui_stage.clear();
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void dispose()
	{
		if ( stage != null )
			stage.dispose();
		if ( ui_stage != null )
			ui_stage.dispose();
	}
	
	void initStoreMenu()
	{
		storeGroup=new Group();
		// Collapsed at the screen centre with scale 0 and alpha 0. The prompt's confirm action
		// grows it to (10, 22) at full size.
		storeGroup.setPosition(240,400);
		storeGroup.setScale(0);
		storeGroup.getColor().a=0;
		storeGroup.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		Group switchGroup=new Group();
		storeGroup.addActor(switchGroup);//放置能量标签和金钱标签
		
		Button.ButtonStyle energy_switchStyle = new Button.ButtonStyle();
        energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
        energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
        // The tab's up drawable is the selected look and its disabled drawable the unselected
        // look, so the active tab is the enabled one.
        energy_switch=new Button(energy_switchStyle);
        energy_switch.setPosition(0f, 705f-energy_switch.getHeight());//创建在商店面板的左上角
        energy_switch.setDisabled(false);
        // Selecting the energy tab disables the money tab, shows only the energy page, and brings
        // both the page and this tab to the front of switchGroup so the tab overlaps the panel
        // edge.
        energy_switch.addListener (new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
				
				money_store.setVisible(false);
				energy_store.setVisible(true);
				energy_store.toFront();
				energy_switch.toFront();
			}
        } );
		switchGroup.addActor(energy_switch);
		
		Button.ButtonStyle money_switchStyle = new Button.ButtonStyle();
        money_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
        money_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
        money_switch=new Button(money_switchStyle);
        // The money tab sits 10 pixels below the energy tab and starts disabled, that is,
        // unselected.
        money_switch.setPosition(energy_switch.getX(), energy_switch.getY()-10f-energy_switch.getHeight());//在能量标签下面
        money_switch.setDisabled(true);
        money_switch.addListener (new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				money_switch.setDisabled(false);
				energy_switch.setDisabled(true);
				
				money_store.setVisible(true);
				energy_store.setVisible(false);
				money_store.toFront();
				money_switch.toFront();
			}
        } );
		switchGroup.addActor(money_switch);
		
		money_store=new Group();
		money_store.setPosition(72f, 0);
		switchGroup.addActor(money_store);
		money_store.setVisible(false);//初始不可见
		
		NinePatch money_store_panelNP=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);//创建金钱商店界面
		money_store_panelNP.setMiddleWidth(333f);
		money_store_panelNP.setMiddleHeight(665f);
		money_store_panel=new Image(money_store_panelNP);
		money_store.addActor(money_store_panel);
		
		// Both pages lay out six items in three rows of two.
		money_price_panel=new Image[6];
		money_buy_button=new Button[6];
		for(int i=0;i<money_price_panel.length;++i)//分为3行，每行2个
		{
			money_price_panel[i]=new Image(assets.selectatlas.findRegion("money_bg",i));//有六个金钱背景图
			// Column 0 ends 8 pixels left of the panel centre, and column 1 starts 8 pixels right
			// of it. Rows go down from 80 pixels below the top in steps of item height + 16. For
			// example, i = 3 falls in column 1, row 1.
			money_price_panel[i].setPosition(   (money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8)+(i%2)*(16+money_price_panel[i].getWidth()), 
					 money_store_panel.getHeight()-80-money_price_panel[i].getHeight()-(i/2)*(money_price_panel[i].getHeight()+16));
				
			money_store.addActor(money_price_panel[i]);		
			
			Button.ButtonStyle money_buy_buttonStyle = new Button.ButtonStyle();
			money_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
			money_buy_button[i]=new NewButton(money_buy_buttonStyle);
			money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2   	 , money_price_panel[i].getY()+8f);

			final int indexI=i;
			money_buy_button[i].addListener (new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Money purchases are not handled here. The item index 0 to 5 is sent as the
					// message code to the activity's billHandler.
					MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
				}
			} );
			money_store.addActor(money_buy_button[i]);
		}
		
		energy_store=new Group();
		energy_store.setPosition(72f, 0);
		switchGroup.addActor(energy_store);
		energy_store.setVisible(true);//能量商店是初始面板
		energy_switch.toFront();
		
		NinePatch energy_store_panelNP=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);//创建能量商店界面
		energy_store_panelNP.setMiddleWidth(333f);
		energy_store_panelNP.setMiddleHeight(665f);
		energy_store_panel=new Image(energy_store_panelNP);
		energy_store.addActor(energy_store_panel);
		
		energy_price_panel=new Image[6];
		energy_buy_button=new Button[6];
		for(int i=0;i<energy_price_panel.length;++i)//分为3行，其中前2行为能量，第3行为消除道具
		{
			
			// Indices 0 to 3 use the energy artwork, and 4 and 5 use clear-item artwork numbered
			// from 0 again.
			if(i<4)
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("energy_bg",i));//有四个能量背景图
			else
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("clear_bg",i-4));//有2个消除道具背景图
				
			
			energy_price_panel[i].setPosition(   (energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8)+(i%2)*(16+energy_price_panel[i].getWidth()), 
												 energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight()-(i/2)*(energy_price_panel[i].getHeight()+16));
			
			energy_store.addActor(energy_price_panel[i]);		
			
			Button.ButtonStyle energy_buy_buttonStyle = new Button.ButtonStyle();
			if(i<4)
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			else
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
			energy_buy_button[i]=new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2   	 , energy_price_panel[i].getY()+8f);

			final int indexI=i;
			energy_buy_button[i].addListener (new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Prices and amounts by index: 0 costs 50 for 20 energy, 1 costs 100 for 50, 2
					// costs 200 for 120, and 3 costs 500 for unlimited energy. Index 4 costs 10
					// for one clear item and 5 costs 40 for five. spendMoney() is treated as a
					// success test that charges only when it returns true.
					if(indexI==0)//如果是第一个能量按钮
					{
						// With unlimited energy already owned, the energy packs show a prompt
						// without charging. prompt_state stays 0, so the confirm button only
						// closes it.
						if(Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else if(Data.getInstance().spendMoney(50))
						{
							Data.getInstance().addEnergy(20);//加20能量
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("store","store_03");
							FlurryAgent.logEvent("store",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;//以钱为效果的提示
						}
					}
					else if(indexI==1)
					{
						if(Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else if(Data.getInstance().spendMoney(100))
						{
							Data.getInstance().addEnergy(50);//加50能量
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("store","store_03");
							FlurryAgent.logEvent("store",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
					else if(indexI==2)
					{
						if(Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else if(Data.getInstance().spendMoney(200))
						{
							Data.getInstance().addEnergy(120);//加120能量
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("store","store_03");
							FlurryAgent.logEvent("store",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
					else if(indexI==3)
					{
						if(Data.getInstance().getEnergyFree())
							showPrompt("You have already bought this");
						else if(Data.getInstance().spendMoney(500))
						{
							Data.getInstance().setEnergyFree();//加无限能量
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("store","store_03");
							FlurryAgent.logEvent("store",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
					else if(indexI==4)
					{
						// Clear items are sold whether or not energy is free, and log a separate
						// tool event.
						if(Data.getInstance().spendMoney(10))
						{
							Data.getInstance().addClearProps(1);//加一个消除道具
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
					else if(indexI==5)
					{
						if(Data.getInstance().spendMoney(40))
						{
							Data.getInstance().addClearProps(5);//加5个消除道具
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool",map);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
				}
			} );
			energy_store.addActor(energy_buy_button[i]);
		}
		
		storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
		// Centred over the panel and raised so it sits 15 pixels under the panel's top.
		// money_store.getX() accounts for the 72-pixel offset left for the tabs.
		storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, money_store_panel.getHeight()-15);

		storeGroup.addActor(storeTitle);
				
		Button.ButtonStyle store_closeButtonStyle = new Button.ButtonStyle();
		store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton=new NewButton(store_closeButtonStyle);
		// Placed on the panel's top-right corner, half outside it. It closes the store the same
		// way as BACK.
		store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5f,
				money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);//位于商店面板右上角
		store_closeButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0,0,0.2f),moveTo(240,400,0.2f)),run(new Runnable()
				{
					@Override
					public void run()
					{
						if(!Data.getInstance().isAdFree())
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						storeGroup.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0,0.2f),run(new Runnable()
				{
					@Override
					public void run()
					{
						black_cover.setVisible(false);
					}
				})));
			 }
		} );
		storeGroup.addActor(store_closeButton);
		
		// A single NinePatch backs both counters: a 146 × 36 centre plus 5-pixel borders.
		NinePatch storeBoardNP=new NinePatch(assets.selectatlas.findRegion("switch_background"),5,5,5,5);//调整商店能量和金币面板到合适的大小
		storeBoardNP.setMiddleWidth(146f);
		storeBoardNP.setMiddleHeight(36f);
		store_energyBoard=new Image(storeBoardNP);
		store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10f
				,money_store_panel.getHeight()-25-store_energyBoard.getHeight());//在商店面板的上方
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage=new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);//相对于中心点缩放
		store_energyImage.setScale(0.65f);//缩小点
		store_energyImage.setPosition(store_energyBoard.getX(),store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		
		Label.LabelStyle store_energyLabelStyle=new Label.LabelStyle();
		store_energyLabelStyle.font=assets.font_35;
		store_energyLabelStyle.fontColor=Color.WHITE;
		// Shows energy over a fixed 10. updateUI() refreshes both counters every frame while the
		// store is visible, so purchases appear at once.
		store_energyLabel=new Label(Data.getInstance().getEnergy()+"/10", store_energyLabelStyle);
		store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10f,
				store_energyBoard.getY());//向右对齐
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		
		store_moneyBoard=new Image(storeBoardNP);
		store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20f,store_energyBoard.getY());//在能量面板右边
		storeGroup.addActor(store_moneyBoard);
		
		store_moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);//相对于中心点缩放
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(),store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
		
		Label.LabelStyle store_moneyLabelStyle=new Label.LabelStyle();
		store_moneyLabelStyle.font=assets.font_35;
		store_moneyLabelStyle.fontColor=Color.WHITE;
		store_moneyLabel=new Label(""+Data.getInstance().getMoney(), store_moneyLabelStyle);
		store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10f,
				store_moneyBoard.getY());//向右对齐
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}
	
	/**
	 * Builds the free-play end panel: coins earned, this score and the stored high score. The quit
	 * and replay buttons stay disabled until the coin animation has launched every coin.
	 */
	void initSettlement1()
	{
		settlement_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a=0;
		settlement_black_cover.setPosition(0,0);
		settlement_black_cover.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);
        
        settlementGroup=new Group();
		settlementGroup.setPosition(240, 400);		
		settlementGroup.setScale(0);
		// Transform must be on for the group's scale to apply to its children. gameOver() grows it
		// from scale 0 at the centre to full size at (50, 170).
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
		ui_stage.addActor(settlementGroup);
		settlementGroup.setVisible(false);
		
		NinePatch settlementBoardNP=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);//中央高度435
		settlementBoardNP.setMiddleHeight(435f);
		settlementBoard=new Image(settlementBoardNP);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle=new Image(assets.publicatlas.findRegion("title_gameover"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2,settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		Label.LabelStyle getTextLabelStyle=new Label.LabelStyle();
		getTextLabelStyle.font=assets.font_45;
		getTextLabelStyle.fontColor=Color.DARK_GRAY;
		getTextLabel=new Label("GET: ", getTextLabelStyle);
		getTextLabel.setPosition(100f,360f);//调整获得数据的位置
		getTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getTextLabel);
		
		// The coin icon follows the text's measured width plus 10, and the count label follows the
		// icon. The flying coins start from this icon's position.
		getMoneyImage=new Image(assets.selectatlas.findRegion("money_image"));
		getMoneyImage.setPosition(getTextLabel.getX()+getTextLabel.getTextBounds().width+10f, getTextLabel.getY());
		settlementGroup.addActor(getMoneyImage);
		
		Label.LabelStyle getMoneyLabelStyle=new Label.LabelStyle();
		getMoneyLabelStyle.font=assets.font_45;
		getMoneyLabelStyle.fontColor=Color.DARK_GRAY;
		getMoneyLabel=new Label("0", getMoneyLabelStyle);
		getMoneyLabel.setPosition(getMoneyImage.getX()+getMoneyImage.getWidth()+10f, getTextLabel.getY());//调为0
		getMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getMoneyLabel);
		
		displayBar1=new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 255f);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle finalScoreTextLabelStyle=new Label.LabelStyle();
		finalScoreTextLabelStyle.font=assets.font_35;
		finalScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
		finalScoreTextLabel=new Label("Score", finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle finalScoreLabelStyle=new Label.LabelStyle();
		finalScoreLabelStyle.font=assets.font_45;
		finalScoreLabelStyle.fontColor=Color.WHITE;
		finalScoreLabel=new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		displayBar2=new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar2.setPosition(settlementBoard.getWidth()/2-displayBar2.getWidth()/2, 137f);
		settlementGroup.addActor(displayBar2);
		
		Label.LabelStyle highScoreTextLabelStyle=new Label.LabelStyle();
		highScoreTextLabelStyle.font=assets.font_35;
		highScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
		highScoreTextLabel=new Label("High Score", highScoreTextLabelStyle);
		highScoreTextLabel.setPosition(settlementBoard.getWidth()/2-highScoreTextLabel.getTextBounds().width/2,displayBar2.getY()+displayBar2.getHeight());
		highScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreTextLabel);
		
		Label.LabelStyle highScoreLabelStyle=new Label.LabelStyle();
		highScoreLabelStyle.font=assets.font_45;
		highScoreLabelStyle.fontColor=Color.WHITE;
		// Filled from prefs now and refreshed in gameOver() after a possible new record.
		highScoreLabel=new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game3highscore", 0)), highScoreLabelStyle);
		highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2,displayBar2.getY());
		highScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreLabel);

		Button.ButtonStyle quitButtonStyle2 = new Button.ButtonStyle();
        quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2=new Button(quitButtonStyle2);
		quitButton2.setPosition(40f, 30f);
		quitButton2.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The disabled check guards clicks made before the coin animation finishes. Plain
				// Button still delivers clicks while disabled.
				if(!quitButton2.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);

					if(game_state==1)
					{
						mainGame.setScreen(mainGame.selectGamesScreen);//通过这个切换界面
					}
					else
					{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow)
		    		{
		    			assets.manager.unload( "data/game3atlas_low.atlas" );
		    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
		    		}
		    		else
		    		{
		    			assets.manager.unload( "data/game3atlas.atlas" );
		    			assets.manager.unload( "data/game3_jatlas.atlas" );
		    		}
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		} );
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle replayButtonStyle2 = new Button.ButtonStyle();
        replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
        replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
		replayButton2=new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()-replayButton2.getWidth()-40f, 30f);
		replayButton2.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!replayButton2.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					
					mainGame.setScreen(mainGame.whack_a_moleScreen);//通过这个切换界面
				}
			 }
		} );
		settlementGroup.addActor(replayButton2);
		// Both buttons begin locked. render() unlocks them when getMoney reaches zero.
		quitButton2.setDisabled(true);
	    replayButton2.setDisabled(true);
	}
	
	/**
	 * Builds the level end panel: raw score, bonus points, a progress bar toward target_score and
	 * four buttons. gameOver() hides the buttons that do not apply, and render() unlocks them
	 * after the tally.
	 */
	void initSettlement2()
	{
		settlement_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a=0;
		settlement_black_cover.setPosition(0,0);
		settlement_black_cover.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);
        
        settlementGroup=new Group();
		settlementGroup.setPosition(240, 400);		
		settlementGroup.setScale(0);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
		ui_stage.addActor(settlementGroup);
		settlementGroup.setVisible(false);
		
		NinePatch settlementBoardNP=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);//中央高度445
		settlementBoardNP.setMiddleHeight(445f);
		settlementBoard=new Image(settlementBoardNP);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle=new Image(assets.publicatlas.findRegion("title_score"));
		settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2,settlementBoard.getHeight()-settlementTitle.getHeight()/2);
		settlementGroup.addActor(settlementTitle);
		
		displayBar1=new Image(assets.publicatlas.findRegion("display_bar",1));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 335f);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle finalScoreTextLabelStyle=new Label.LabelStyle();
		finalScoreTextLabelStyle.font=assets.font_35;
		finalScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
		finalScoreTextLabel=new Label("Final Score", finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle finalScoreLabelStyle=new Label.LabelStyle();
		finalScoreLabelStyle.font=assets.font_45;
		finalScoreLabelStyle.fontColor=Color.WHITE;
		finalScoreLabel=new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		Label.LabelStyle extraScoreLabelStyle=new Label.LabelStyle();
		extraScoreLabelStyle.font=assets.font_40;
		extraScoreLabelStyle.fontColor=Color.DARK_GRAY;
		// At build time final_score is still 0, so this shows +(-score). gameOver() sets the real
		// bonus text before the panel appears.
		extraScoreLabel=new Label("+" + Integer.toString(final_score-score), extraScoreLabelStyle);
		extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10f-extraScoreLabel.getTextBounds().width,displayBar1.getY());
		extraScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(extraScoreLabel);
		
		
		progress_bar_under=new Image(assets.publicatlas.findRegion("progress_bar_under"));
		progress_bar_under.setPosition(settlementBoard.getWidth()/2-progress_bar_under.getWidth()/2, 217f);
		settlementGroup.addActor(progress_bar_under);
		
		NinePatch progress_barNP=new NinePatch(assets.publicatlas.findRegion("progress_bar"),18,18,20,20);
		// The bar starts at the banked progress, clamped to full. Its middle width is the trough
		// width minus 42, scaled by cumulative / target, and a score of 0 leaves only the 36
		// pixels of borders.
		if(cumulative_score>target_score)
			progress_barNP.setMiddleWidth((progress_bar_under.getWidth()-6-36f)*1);
		else
			progress_barNP.setMiddleWidth((progress_bar_under.getWidth()-6-36f)*cumulative_score/target_score);
		progress_bar = new Image(progress_barNP);
		progress_bar.setPosition(progress_bar_under.getX()+3f,progress_bar_under.getY()+3f);
		settlementGroup.addActor(progress_bar);
		
		Label.LabelStyle progressTextLabelStyle=new Label.LabelStyle();
		progressTextLabelStyle.font=assets.font_35;
		progressTextLabelStyle.fontColor=Color.DARK_GRAY;
		progressTextLabel = new Label("Progress", progressTextLabelStyle);
		progressTextLabel.setPosition(settlementBoard.getWidth()/2-progressTextLabel.getTextBounds().width/2,progress_bar_under.getY()+progress_bar_under.getHeight());
		progressTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressTextLabel);
		
		Label.LabelStyle progressPercentageLabelStyle=new Label.LabelStyle();
		progressPercentageLabelStyle.font=assets.font_45;
		progressPercentageLabelStyle.fontColor=Color.DARK_GRAY;
		// Matches the clamped bar: above the target it shows 100%, otherwise the truncated
		// percent, for example 20 of 32 gives 62%.
		if(cumulative_score>target_score)
			progressPercentageLabel = new Label("100%", progressPercentageLabelStyle);
		else
			progressPercentageLabel = new Label(((cumulative_score*100)/target_score)+"%", progressPercentageLabelStyle);
		progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2,
				progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
		progressPercentageLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressPercentageLabel);

		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
        nextButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
        nextButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
		nextButton=new Button(nextButtonStyle);
		nextButton.setPosition(settlementBoard.getWidth()/2-nextButton.getWidth()/2, 75f);
		nextButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Shown only when the level is cleared. It leaves to the level or game select
				// screen and unloads the round's assets.
				if(!nextButton.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state==1)
					{
						mainGame.setScreen(mainGame.selectGamesScreen);//通过这个切换界面
					}
					else
					{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow)
		    		{
		    			assets.manager.unload( "data/game3atlas_low.atlas" );
		    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
		    		}
		    		else
		    		{
		    			assets.manager.unload( "data/game3atlas.atlas" );
		    			assets.manager.unload( "data/game3_jatlas.atlas" );
		    		}
					assets.manager.unload("games_bg_1.mp3");
				}
			 }
		} );
		nextButton.setDisabled(true);
		settlementGroup.addActor(nextButton);
		
		Button.ButtonStyle quitButtonStyle2 = new Button.ButtonStyle();
        quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2=new Button(quitButtonStyle2);
		quitButton2.setPosition(nextButton.getX(), 30f);
		quitButton2.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!quitButton2.isDisabled())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state==1)
					{
						mainGame.setScreen(mainGame.selectGamesScreen);//通过这个切换界面
					}
					else
					{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow)
		    		{
		    			assets.manager.unload( "data/game3atlas_low.atlas" );
		    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
		    		}
		    		else
		    		{
		    			assets.manager.unload( "data/game3atlas.atlas" );
		    			assets.manager.unload( "data/game3_jatlas.atlas" );
		    		}
					assets.manager.unload("games_bg_1.mp3");
				}
			 }
		} );
		quitButton2.setDisabled(true);
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle passButtonStyle = new Button.ButtonStyle();
        passButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass"));
        passButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass_disable"));
		passButton=new Button(passButtonStyle);
		// Right-aligned with nextButton, while quitButton2 is left-aligned with it, so the two
		// share its width on the row below.
		passButton.setPosition(nextButton.getX()+nextButton.getWidth()-passButton.getWidth(), 30f);
		passButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!passButton.isDisabled())
				{
					// Pays pass_money to clear the level without the score. It banks the full
					// target_score, sets the level's cleared flag, counts the pass and returns to
					// level select.
					if(Data.getInstance().spendMoney(pass_money))//如果有足够的金币
					{
						AudioManager.getInstance().play(assets.sound_button_long);
						
						moneyLabel.setText(""+Data.getInstance().getMoney());
						Data.getInstance().addPassTimes();//过关次数+1
						
						if(game_state==2)
						{
							Data.getInstance().getPrefs().putInteger("game3_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game3", false))
								Data.getInstance().getPrefs().putBoolean("game3", true);
							Data.getInstance().getPrefs().flush();
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_03",false))
							{
				    			Map<String, String> map = new HashMap<String, String>();
								map.put("level7","level7_03");
								FlurryAgent.logEvent("level",map);
				    			Data.getInstance().getFlurryPrefs().putBoolean("level7_03",true);
				    			Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else if(game_state==3)
						{
							Data.getInstance().getPrefs().putInteger("game9_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game9", false))
								Data.getInstance().getPrefs().putBoolean("game9", true);
							Data.getInstance().getPrefs().flush();
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_09",false))
							{
				    			Map<String, String> map = new HashMap<String, String>();
								map.put("level7","level7_09");
								FlurryAgent.logEvent("level",map);
				    			Data.getInstance().getFlurryPrefs().putBoolean("level7_09",true);
				    			Data.getInstance().getFlurryPrefs().flush();
							}
						}
						
						mainGame.setScreen(mainGame.selectLevelScreen);
						if(mainGame.pTypeIsLow)
			    		{
			    			assets.manager.unload( "data/game3atlas_low.atlas" );
			    			assets.manager.unload( "data/game3_jatlas_low.atlas" );
			    		}
			    		else
			    		{
			    			assets.manager.unload( "data/game3atlas.atlas" );
			    			assets.manager.unload( "data/game3_jatlas.atlas" );
			    		}
						assets.manager.unload("games_bg_1.mp3");
					}
					else
					{
						showPrompt("Not enough money");
						prompt_state=2;//以钱为效果的提示
					}
				}
			 }
		} );
		passButton.setDisabled(true);
		settlementGroup.addActor(passButton);
		
		// The skip price rises with each pass used: 15 for the first, 30 for the second and 50
		// from then on. It is fixed when the panel is built.
		if(Data.getInstance().getPassTimes()==0)
			pass_money=15;
		else if(Data.getInstance().getPassTimes()==1)
			pass_money=30;
		else
			pass_money=50;
		
		Label.LabelStyle passMoneyLabelStyle=new Label.LabelStyle();
		passMoneyLabelStyle.font=assets.font_35;
		passMoneyLabelStyle.fontColor=Color.WHITE;
		passMoneyLabel=new Label(""+pass_money, passMoneyLabelStyle);
		
		// Offset 140 pixels into the pass button so the price appears over its artwork, vertically
		// centred.
		passMoneyLabel.setPosition(passButton.getX()+140f,passButton.getY()+passButton.getHeight()/2-passMoneyLabel.getHeight()/2);
		passMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(passMoneyLabel);
		
		Button.ButtonStyle replayButtonStyle2 = new Button.ButtonStyle();
        replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
        replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
		replayButton2=new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()/2-replayButton2.getWidth()/2, quitButton2.getY()+quitButton2.getHeight()+10);
		replayButton2.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!replayButton2.isDisabled())
				{
					// Level replays cost energy, as in the pause menu. When none is left, the
					// prompt leads to the energy tab.
					if(Data.getInstance().useEnergy())
					{
						AudioManager.getInstance().play(assets.sound_button_long);
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						
						mainGame.setScreen(mainGame.whack_a_moleScreen);//通过这个切换界面
					}
					else
					{
						showPrompt("No energy, please wait OR buy");
						prompt_state=1;//以能量为效果的提示
					}
				}
			 }
		} );
		replayButton2.setDisabled(true);
		settlementGroup.addActor(replayButton2);
	}
	
	void initPrompt()
	{
		// An invisible full-screen image whose empty listener claims every touch while a prompt is
		// up, so only the prompt's own buttons respond.
		transparent_cover=new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
        ui_stage.addActor(transparent_cover);
        transparent_cover.setVisible(false);

        promptGroup=new Group();
        ui_stage.addActor(promptGroup);
		
		// The 20-pixel borders stretch around a 400 × 140 centre. The group is centred at (240,
		// 450), pivots on its middle and rests at scale 0.8 while hidden.
		NinePatch prompt_boardNP=new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);//借用格子背景
		prompt_boardNP.setMiddleWidth(400f);
		prompt_boardNP.setMiddleHeight(140f);
		prompt_board=new Image(prompt_boardNP);
		promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
		promptGroup.setPosition(240-prompt_board.getWidth()/2 , 450-prompt_board.getHeight()/2);	
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener()
        {
        	@Override
        	public void clicked (InputEvent event, float x, float y)
			{
			}
        });
		promptGroup.addActor(prompt_board);
		
		Label.LabelStyle promptLabelStyle=new Label.LabelStyle();
		promptLabelStyle.font=assets.font_30;
		promptLabelStyle.fontColor=Color.valueOf("494949");
		prompt_label=new Label("No energy, please wait OR buy", promptLabelStyle);
		prompt_label.setWidth(prompt_board.getWidth()-40);//设置宽度
		prompt_label.setWrap(true);//允许长时间换行
		prompt_label.setAlignment(0);//设置文字处于中心
		prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2,
				prompt_board.getHeight()-40f-prompt_label.getHeight());//应该是width/2而不是textbounds.width/2
		System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		Button.ButtonStyle confirmButtonStyle = new Button.ButtonStyle();
		confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button=new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2,10f);//让按钮位于面板的中下方
		// What the confirm button does depends on prompt_state. State 1 opens the store on the
		// energy tab, state 2 on the money tab, and state 0 only closes the prompt.
		confirm_button.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);//播放按钮音效
				transparent_cover.setVisible(false);//由于按下按钮代表prompt已经使用完，此时让它不可见
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));//当用户点击按钮，提示消失
				// Repeats the energy tab's click steps directly, because the store may have last
				// been left on the money tab.
				if(prompt_state==1)//以能量为效果的提示
				{
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					
					storeGroup.setVisible(true);
					storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1f,1f,0.2f),moveTo(10,22,0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(alpha(0.5f,0.2f));

					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("store","store_02");
					FlurryAgent.logEvent("store",map);
					prompt_state=0;//用完之后又回到初始值
				}
				else if(prompt_state==2)//以钱为效果的提示
				{
					// A money prompt can come from inside the open store, so the store is only
					// opened and logged when it is hidden. The money tab is selected in both
					// cases.
					if(!storeGroup.isVisible())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						
						storeGroup.setVisible(true);
						storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1f,1f,0.2f),moveTo(10,22,0.2f)));
						black_cover.setVisible(true);
						black_cover.addAction(alpha(0.5f,0.2f));
						Map<String, String> map = new HashMap<String, String>();
						map.put("store","store_02");
						FlurryAgent.logEvent("store",map);
					}
					
					money_switch.setDisabled(false);
					energy_switch.setDisabled(true);
					
					money_store.setVisible(true);
					energy_store.setVisible(false);
					money_store.toFront();
					money_switch.toFront();
					prompt_state=0;//用完之后又回到初始值
				}
				
				
			}
		} );
		promptGroup.addActor(confirm_button);
		
		Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
		closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton=new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5f,
				prompt_board.getHeight()-prompt_closeButton.getHeight()/2);//位于提示面板右上角
		// Closes without acting on prompt_state. The value stays until the next showPrompt()
		// resets it.
		prompt_closeButton.addListener (new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
			 }
		} );
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state=0;//初始状态为0
	}
	
	/**
	 * Callers set prompt_state after this call, since it resets it to 0.
	 */
	void showPrompt(String str)
	{
		prompt_label.setText(str);
		// Clearing prompt_state here means a caller that sets nothing gets a prompt whose confirm
		// button only closes it.
		prompt_state=0;
		transparent_cover.setVisible(true);
		// Grows the prompt from its resting 0.8 scale to full size around its centre over 0.2 s.
		promptGroup.addAction(sequence(visible(true),scaleTo(1f,1f,0.2f)));
	}
	
	/**
	 * Polls Data only while the store is visible. The counters are right-aligned 10 pixels from
	 * their boards' right edges, so they are repositioned after every text change.
	 */
	void updateUI()
	{
		if(storeGroup.isVisible())
		{
			 store_moneyLabel.setText(""+Data.getInstance().getMoney());
			 store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10f,store_moneyBoard.getY());

			 store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
			 store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10f,store_energyBoard.getY());
		}
	}

	void createBacterial()
	{
		// InitTypes() re-rolls a pooled actor's kind with the current boom probability before
		// reuse.
		final Game3_Bacterial bac = bacterialPool.obtain();
		bac.InitTypes(assets.game3atlas,boom_probability_current);
		stage.addActor(bac);
		// The hole is claimed before the actor's callbacks are created. Every exit path releases
		// it together with freeing the actor.
		final int holeNumber = getHoleNumber();
		holes[holeNumber] = true;
        // Each bacterium is centred on its tooth image, and that tooth is then brought to the
        // front, so it is drawn above the new bacterium. For hole 7, 7 / 3 = 2 gives the
        // lower-left tooth.
        switch(holeNumber/3)
        {
        case 0:
        	bac.InitPosition(upTooth_0.getX()+upTooth_0.getWidth()/2-bac.getWidth()/2,upTooth_0.getY()+upTooth_0.getHeight()/2-bac.getHeight()/2);
            upTooth_0.toFront();
        	break;
        case 1:
        	 bac.InitPosition(upTooth_1.getX()+upTooth_1.getWidth()/2-bac.getWidth()/2,upTooth_1.getY()+upTooth_1.getHeight()/2-bac.getHeight()/2);
             upTooth_1.toFront();
        	break;
        case 2:
        	bac.InitPosition(downTooth_0.getX()+downTooth_0.getWidth()/2-bac.getWidth()/2,
        			downTooth_0.getY()+ downTooth_0.getHeight()/2-bac.getHeight()/2);
            downTooth_0.toFront();
        	break;
        case 3:
        	bac.InitPosition(downTooth_1.getX()+downTooth_1.getWidth()/2-bac.getWidth()/2,downTooth_1.getY()+downTooth_1.getHeight()/2-bac.getHeight()/2);
            downTooth_1.toFront();
        	break;
        }
        Runnable runnable;
        // An exploding bacterium that times out costs nothing and is simply recycled. A normal one
        // that escapes untapped costs a chance and shows the cross.
        if (bac.isBoom)
		{
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    bacterialPool.free( bac );
                    holes[holeNumber] = false;
                }
            };
        }
        else
        {
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    bacterialPool.free( bac );
                    holes[holeNumber] = false;
                    chance--;
                    // The miss sound is skipped once the round has ended, since bacteria can still
                    // expire during the one-second wait before the settlement.
                    if(gameIsStart)
                        AudioManager.getInstance().play( assets.sound_game3_miss );
                    cross.showCross();
                    }
            };
        }
		// The hole's remainder picks the movement: 0 is vertical, with holes 0 to 5 on the upper
		// teeth moving down and holes 6 to 11 on the lower teeth moving up. 1 moves left and 2
		// moves right. For hole 7, 7 % 3 = 1 gives left.
		switch(holeNumber %3){
            case 0:
                if(holeNumber<6){
                    bac.down(show_duration ,runnable);//下湾曲垂直
                }else{
                    bac.up(show_duration ,runnable);//上弯曲垂直
                }

                break;
            case 1: bac.left(show_duration ,runnable);//左弯曲
                break;
            case 2:
                bac.right(show_duration ,runnable);//右弯曲
                break;
        }

        bac.addListener( new ClickListener(){
			@Override
			public void clicked(InputEvent event,float x,float y) {

				bac.isEliminated();
				// Array.random() returns null only for an empty action list, so the tap counts
				// only when the bacterium carries no actions after isEliminated().
				if (bac.getActions().random() == null) {//如果没有其它动作
                    // Tapping an exploding bacterium is the penalty case: it costs a chance and
                    // shows the cross instead of scoring.
                    if(bac.isBoom){
                        chance--;
                        if(gameIsStart)
                            AudioManager.getInstance().play( assets.sound_game3_boom );
                        cross.showCross();
                        bac.alpha(new Runnable() {
                            @Override
                            public void run(){
                                bacterialPool.free( bac );
                                holes[holeNumber] = false;
                            }
                        });
                    }else{
		            // Each normal hit adds one raw point. Level weighting happens later in
		            // gameOver().
		            score++;
                    if(gameIsStart)
                        AudioManager.getInstance().play( assets.sound_game3_hit );
					bac.alpha(new Runnable() {
						@Override
						public void run() {
							bacterialPool.free( bac );
							holes[holeNumber] = false;
						}
					});
				}

                    // The hammer is offset by -30 and -115 from the bacterium's origin point, so
                    // its head lands on the target. It is moved and swung for both kinds of
                    // bacterium.
                    hammer.setPosition(bac.getX()+bac.getOriginX()-30f,bac.getY()+bac.getOriginY()-115f);
                    hammer.hit();
				}
			}
		});
	}

	/**
	 * Picks a uniformly random free hole. The caller relies on at least one of the twelve holes
	 * being free.
	 */
	int getHoleNumber()
	{
		// Resetting the buffer makes the -1 tail valid for this call's count.
		for (int i = 0; i < 12; ++i) {
            holeNumbers[i] = -1;
		}
		int sz = 0;
		// Packs free indices at the front. With holes 0 and 4 busy, the buffer becomes 1, 2, 3, 5
		// to 11, followed by two -1 entries.
		for (int i = 0; i < 12; ++i) {
			if (holes[i] != true) {
                holeNumbers[sz++] = i;
			}
		}
		// Counts the packed entries, which equals sz. In the example above num is 10.
		int num = 0;
		for (int i = 0; i < 12; ++i) {
			if (holeNumbers[i] != -1) {
				num++;
			}
		}
        // MathUtils.random(int, int) includes both ends, so the index ranges from 0 to num - 1
        // over the packed free holes.
        return holeNumbers[MathUtils.random(0, num-1)];
	}
	void updateScore()
	{
		currentScoreLabel.setText(Integer.toString(score));
		currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2  ,scorePanel.getY() );
	}
	/**
	 * The ramps run one after another, each over 20 s of unpaused play: the interval falls from 2
	 * to 0.5, then the boom chance rises from 0 to 0.4, then the show time falls from 1 to 0.5.
	 * Full difficulty is reached after about 60 s.
	 */
	void updateDifficulty(float delta)
	{
		//依次缩短出现间隔、增加自爆概率、缩短高亮时间，并在调整到一定值后变为定值
		if(show_interval > SHOW_INTERVAL_FINAL) {
			// The step is 1.5 / 20 = 0.075 s per second of play. The value may overshoot slightly
			// below 0.5 on the last frame, which ends this phase.
			show_interval -= (SHOW_INTERVAL_INITIAL-SHOW_INTERVAL_FINAL)*delta/20f;
		}
		else
		{
			// The boom chance rises by 0.02 per second. It is only checked once the interval ramp
			// has finished.
			if (boom_probability_current < BOOM_PROBABILITY_FINAL)
				boom_probability_current += (BOOM_PROBABILITY_FINAL-BOOM_PROBABILITY_INITIAL)*delta/20f;
			else
			{
				// The show time shrinks by 0.025 s per second, and only after the boom chance has
				// reached 0.4.
				if (show_duration > SHOW_DUARTION_FINAL)
					show_duration -= (SHOW_DUARTION_INITIAL-SHOW_DUARTION_FINAL)*delta/20f;
			}
		}
	}
	void gameOver()
	{
		 AudioManager.getInstance().play(assets.sound_games_settlement);
		 // Free play awards coins and tracks a high score. Levels convert the score into weighted
		 // progress.
		 if(game_state==1)
		{
		     settlement_black_cover.setVisible(true);
		     settlement_black_cover.addAction(alpha(0.5f,0.3f));
		     settlementGroup.setVisible(true);
		     // canGetMoney turns on only after the 0.3 s grow-in, so the coins start from the
		     // icon's final, unscaled position.
		     settlementGroup.addAction(sequence(parallel(scaleTo(1f,1f,0.3f),moveTo(50,170,0.3f)),run( new Runnable(){
		        @Override
		        public void run(){
		            canGetMoney=true;
		        }
		    })));

		     moneyDisplayGroup.addAction(sequence(visible(true),fadeIn(0.3f)));

		     // Coins are 8% of the score, truncated: 37 hits give 2.96, so 2 coins. A score under
		     // 13 earns none.
		     getMoney=(int) (score*0.08); // save the number of getMoney
	    	 getMoney2=getMoney;
		     getMoneyLabel.setText(""+getMoney);
		     // The reward is stored before any coin flies. The animation only changes the
		     // on-screen count.
		     Data.getInstance().addMoney(getMoney);	
		    // A new record needs a strictly higher score. It plays the record sound and is stored
		    // and flushed before the label reads it back.
		    if(score>Data.getInstance().getPrefs().getInteger("game3highscore", 0))
		    {
		        AudioManager.getInstance().play(assets.sound_games_newrecord);
		        Data.getInstance().getPrefs().putInteger("game3highscore", score);
		        Data.getInstance().getPrefs().flush();
		    }
		     finalScoreLabel.setText(Integer.toString(score));
		     finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		     highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game3highscore", 0)));
		     highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2,displayBar2.getY());
		 }
		 else
		{
			 // Piecewise weighting: 40 hits give min(40, 20) + 2.5 × 20 + 4 × 5 = 20 + 50 + 20 =
			 // 90 points. Scores of 20 or less count one each.
			 final_score = (int)(Math.min(score, SECOND_STAGESCORE)+SECOND_STAGECOEFFICENT*(Math.max(score-SECOND_STAGESCORE,0))+
					 THIRD_STAGECOEFFICENT*(Math.max(score-THIRD_STAGESCORE,0)));//分段计算最终分数
			 
			 // Whether the level is cleared is decided here from the whole round. Only Next stays
			 // visible in that case, and otherwise Next is the one hidden.
			 if(cumulative_score+final_score>=target_score)//如果过关了，则只显示下一步按钮
			 {
				 quitButton2.setVisible(false);
				 passButton.setVisible(false);
				 passMoneyLabel.setVisible(false);
				 replayButton2.setVisible(false);
			 }
			 else
				 nextButton.setVisible(false);
			 
		     settlement_black_cover.setVisible(true);
		     settlement_black_cover.addAction(alpha(0.5f,0.3f));
		     settlementGroup.setVisible(true);
		     // The extra 0.5 s delay lets the panel settle before render() starts moving points
		     // into the progress bar.
		     settlementGroup.addAction(sequence(parallel(scaleTo(1f,1f,0.3f),moveTo(50,160,0.3f)),delay(0.5f),run(new Runnable()
			 {
				@Override
				public void run()
				{
			        canAddCumulativeScore=true;
				}
			})));
		     moneyDisplayGroup.addAction(sequence(visible(true),fadeIn(0.3f)));
			     
		     finalScoreLabel.setText(Integer.toString(score));
		     finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2,displayBar1.getY());
		     
		     // Shows the weighting bonus. With 40 hits and 90 points this reads +50.
		     extraScoreLabel.setText("+" + Integer.toString(final_score-score));
		     extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10f-extraScoreLabel.getTextBounds().width,displayBar1.getY());

		     if(game_state==2)
		     {
		    	 // The saved total is capped at the target, so a cleared level stores exactly
		    	 // target_score. The next round's init() then starts with the bar full.
		    	 Data.getInstance().getPrefs().putInteger("game3_score", Math.min(target_score,(cumulative_score+final_score)));
		    	 Data.getInstance().getPrefs().flush();
		    	 
		    	 if(cumulative_score+final_score>=target_score)
			     {
			    	 if(!Data.getInstance().getPrefs().getBoolean("game3", false))
			    	 {
				    	 Data.getInstance().getPrefs().putBoolean("game3", true);
				    	 Data.getInstance().getPrefs().flush();
			    	 }
			    	 if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_03",false))
						{
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("level7","level7_03");
							FlurryAgent.logEvent("level",map);
			    			Data.getInstance().getFlurryPrefs().putBoolean("level7_03",true);
			    			Data.getInstance().getFlurryPrefs().flush();
						}
			     }
		    	 else
		    	 {
		    		 // Stores the truncated percent for a level not yet cleared: 10 banked plus 12
		    		 // earned against 32 gives 2200 / 32 = 68.
		    		 Data.getInstance().getPrefs().putInteger("game3_percent", (cumulative_score+final_score)*100/target_score);
			    	 Data.getInstance().getPrefs().flush();
		    	 }
		     }
		     else if(game_state==3)
		     {
		    	 Data.getInstance().getPrefs().putInteger("game9_score", Math.min(target_score,(cumulative_score+final_score)));
		    	 Data.getInstance().getPrefs().flush();
		    	 
		    	 if(cumulative_score+final_score>=target_score)
			     {
			    	 if(!Data.getInstance().getPrefs().getBoolean("game9", false))
			    	 {
				    	 Data.getInstance().getPrefs().putBoolean("game9", true);
				    	 Data.getInstance().getPrefs().flush();
			    	 }
			    	 if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_09",false))
						{
			    			Map<String, String> map = new HashMap<String, String>();
							map.put("level7","level7_09");
							FlurryAgent.logEvent("level",map);
			    			Data.getInstance().getFlurryPrefs().putBoolean("level7_09",true);
			    			Data.getInstance().getFlurryPrefs().flush();
						}
			     }
		    	 else
		    	 {
		    		 Data.getInstance().getPrefs().putInteger("game9_percent", (cumulative_score+final_score)*100/target_score);
			    	 Data.getInstance().getPrefs().flush();
		    	 }
		     }
		}
	}
}
