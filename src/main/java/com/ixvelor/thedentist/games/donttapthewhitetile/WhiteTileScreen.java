/*
 * Runs a tap-the-dark-tile mini game on a libGDX Screen. Five rows of four tooth tiles scroll
 * down, and the player must tap the single black tile of each row in turn. Tapping a white tile,
 * or letting an untapped black tile scroll off, ends the run. show() builds everything into two
 * stages: stage for the board and background, and ui_stage for the HUD, pause, store, prompt and
 * settlement overlays. render() moves the board, animates settlement rewards and draws both.
 * game_state 1 is free play paying coins; 2 and 3 are levels that accumulate scaled scores in
 * saved preferences toward a target.
 */
package com.ixvelor.thedentist.games.donttapthewhitetile;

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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's setScreen runs hide() then show() on the same instance when a run is replayed, so
 * every replay rebuilds all actors and resets the run state through init().
 */
public class WhiteTileScreen implements Screen {
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	/**
	 * Holds the scrolling backgrounds and tile rows in a 480x800 virtual space; it stops acting
	 * while the game is paused.
	 */
	Stage stage;
	/**
	 * Overlay stage for HUD, popups and flying coins; render() acts it every frame even while
	 * paused, so these animations keep running.
	 */
	Stage ui_stage;
	
	//各种全局变量
	int game_state;//游戏状态：选择游戏进入为1，分关为2或3
	/**
	 * Set only by the back key; render() reads it after both stages have drawn and then goes to
	 * the game or level selection screen according to game_state.
	 */
	boolean isCanSetScreen;//下一帧能否切换只能到其它界面 
	boolean gameIsStart;//游戏是否开始
	boolean gameIsPause;//游戏是否暂停
	/**
	 * Pixels moved per frame, not scaled by frame time, so the scrolling pace also follows the
	 * frame rate.
	 */
	float moveSpeed;//Tooths移动速度
	final static float MOVESPEED_INITIAL=6;//初始移动速度
	final static float MOVESPEED_MAX=20;//最大移动速度
	/**
	 * With the values above, speed grows by (20-6)/30, about 0.47 per second of movement, so it
	 * reaches the maximum after roughly 30 seconds.
	 */
	final static float ACCELERATION_TIME=30f;//由初始速度到最大速度需要的时间
	/**
	 * False until the first black tile is tapped and again after a loss; render() calls
	 * moveScreen() and advances gameTime only while it is true.
	 */
	boolean canMove;//Tooths能否移动
	int score;//当前分数
	/**
	 * Computed in gameOver() from score and the stage coefficients; render() then drains it one
	 * point per frame into cumulative_score.
	 */
	int final_score;//最终得分，分关时使用
	int cumulative_score;//关卡累计得分，分关时使用
	int target_score;//关卡目标得分，分关时使用
	/**
	 * Set by the settlement panel's action once it has opened and waited 0.5 s; render() clears it
	 * when the transfer is over.
	 */
	boolean canAddCumulativeScore;//累计分数是否增加
	float gameTime;//游戏进行时间
	/**
	 * Accumulates frame time while coins are being released so that one coin leaves at 0.5 s and
	 * each further one about 0.15 s later.
	 */
	float getMoneyTime;//获得金钱动画进行时间
	
	//背景
	Image background1;
	Image background2;
	Image background3;
	
	//方块矩阵
	CollisionImage[][] teeth;
	float tempToothX;
	int randomToothNumber;
	/**
	 * One group per row, 200 px apart vertically; only the row whose black tile must be tapped
	 * next is touchable.
	 */
	Group[] teethGroups;
	Label startLabel;
	final static int FIRST_TARGETSCORE=20;//开始普通游戏时，分关第一关目标得分
	final static int SECOND_TARGETSCORE=90;//开始普通游戏时，分关第二关目标得分
	final static int SECOND_STAGESCORE=20;//分关第二阶段起始分数，超出此分数的部分乘以第二系数
	final static int THIRD_STAGESCORE=40;//分关第三阶段起始分数，超出此分数的部分再乘以第三系数
	final static float SECOND_STAGECOEFFICENT=(float)5/(float)2;//分关第二阶段每提高一分，实际得分增加的比例
	final static float THIRD_STAGECOEFFICENT=4;//分关第三阶段每提高一分，实际得分增加的比例
	/**
	 * These drawables are shared by all tiles; moveScreen() compares teeth[i][0].getDrawable()
	 * with blackDrawable by reference, so the target must always be reset to this same instance.
	 */
	TextureRegionDrawable redDrawable;
	TextureRegionDrawable grayDrawable;
	TextureRegionDrawable whiteDrawable;
	TextureRegionDrawable blackDrawable;
		
	//通用界面
	Group promptGroup;
	Group storeGroup;
	Group pauseGroup;
	Image black_cover;//用于显示各种弹窗时作为背景变黑
	Image transparent_cover;//用于只需要不能操作时
	Image scorePanel;
	Image settlementTitle;
	Image pauseBoard;
	Image pause_black_cover;
	Image storeTitle;
	Image pauseTitle;
	Image store_moneyBoard;
	Image store_energyBoard;
	Image store_moneyImage;
	Image store_energyImage;
	Image moneyBoard;
	Label currentScoreLabel;
	Group settlementGroup;
	Image settlementBoard;
	Image settlement_black_cover;//结算界面使用的黑边
	Label getTextLabel;
	Label getMoneyLabel;
	Image getMoneyImage;
	/**
	 * Coins still to be launched toward the counter; the first step of each coin's action
	 * decrements it.
	 */
	int getMoney;
	/**
	 * Coins not yet landed on the counter; moneyLabel shows the stored money minus this, so the
	 * number counts up as coins arrive.
	 */
	int getMoney2;
	/**
	 * Set by the free-play settlement panel once its opening animation ends; render() clears it
	 * when no coins remain to launch.
	 */
	boolean canGetMoney;
	Group moneyDisplayGroup;
	Image moneyImage;
	Label moneyLabel;
	NewButton prompt_closeButton;	
	NewButton confirm_button;
	Image prompt_board;
	Label prompt_label;
	/**
	 * showPrompt() resets this to 0, so callers that want the OK button to open the store assign
	 * it after calling showPrompt().
	 */
	int prompt_state;//弹窗状态：0-关闭,1-能量不足(电源有充值按钮)，2-金币不足(金币有充值按钮)
	Label store_moneyLabel;
	Label store_energyLabel;
	
	Group energy_store;
	Image energy_store_panel;
	Image[] energy_price_panel;
	Button[] energy_buy_button;
	Group money_store;
	Image money_store_panel;
	Image[] money_price_panel;
	Button[] money_buy_button;
	NewButton store_closeButton;
	Button energy_switch;
	Button money_switch;
	NewButton pauseButton;//暂停按钮
	
	Label highScoreLabel;
	Label finalScoreLabel;
	Label extraScoreLabel;
	Label finalScoreTextLabel;
	Label highScoreTextLabel;
	Image progress_bar;
	Image progress_bar_under;
	Button nextButton;
	Button quitButton2;
	NewButton quitButton;
	Button replayButton2;
	NewButton replayButton;
	NewButton continueButton;
	Button passButton;
	Label passMoneyLabel;
	/**
	 * Coins needed to skip the level; initSettlement2() sets it to 15, 30 or 50 depending on how
	 * many passes were already bought.
	 */
	int pass_money;
	Label progressPercentageLabel;
	Label progressTextLabel;
	Image displayBar1;
	Image displayBar2;
	/**
	 * Recycles the coin images that fly to the counter; init() creates a new pool for every run.
	 */
	Pool<Image> moneyPool;
	
	/**
	 * Only stores references and the mode; no actors or stages exist until show() runs.
	 */
	public WhiteTileScreen(TheDentist game,SpriteBatch batch,Assets assets,int game_state){
		mainGame=game;
		this.batch=batch;
		this.assets=assets;
		this.game_state=game_state;
	}
	
	/**
	 * Takes effect at the next show(), where init() reads it and show() chooses the settlement
	 * panel from it.
	 */
	public void setGameState(int state){
		game_state=state;
	}
	
	/**
	 * Resets per-run state before show() builds the actors; in mode 1 cumulative_score and
	 * target_score keep whatever values they held before.
	 */
	void init(){
		isCanSetScreen=false;
		gameIsStart=true;
		gameIsPause=false;
		moveSpeed=MOVESPEED_INITIAL;
		canMove=false;
		score=0;
		final_score=0;
		// Levels resume from the total saved under their own key, so progress toward the target
		// builds over several runs.
		if(game_state==2){
			cumulative_score=Data.getInstance().getPrefs().getInteger("game5_score", 0);
			target_score=FIRST_TARGETSCORE;
		}else if(game_state==3){
			cumulative_score=Data.getInstance().getPrefs().getInteger("game11_score", 0);
			target_score=SECOND_TARGETSCORE;
		}
		canAddCumulativeScore=false;
		gameTime=0;
		// Pool objects are made on demand from the shared coin region; nothing is preallocated.
		moneyPool=new Pool<Image>(){
			protected Image newObject(){
				return new Image(assets.publicatlas.findRegion("single_money_image"));
			}
		};
		getMoney=0;
		getMoney2=0;
		canGetMoney=false;
		getMoneyTime=0;
	}
	
	/**
	 * Each frame clears the screen and advances the board unless paused. It runs the coin or
	 * progress animation of the settlement panel and draws stage under ui_stage. A screen switch
	 * requested by the back key is performed last.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                
        // Pausing freezes board movement, the score refresh and every action on stage, including
        // tile flash sequences that end in gameOver().
        if(!gameIsPause){
	        if(canMove){
	        	moveScreen();
	        	gameTime+=Gdx.graphics.getDeltaTime();
	        	// Increment is (20-6)*dt/30; at 60 fps that is about 0.0078 per frame. The check
	        	// precedes the increase, so the last step may carry speed just past the maximum.
	        	if(moveSpeed<=MOVESPEED_MAX)moveSpeed+=(MOVESPEED_MAX-MOVESPEED_INITIAL)*Gdx.graphics.getDeltaTime()/ACCELERATION_TIME;
	        }
	        updateScore();
	        stage.act();
        }
        
        // Coin release for free play: every interval one pooled coin flies from the panel's coin
        // icon to the counter until getMoney reaches 0.
        if(canGetMoney){
        	getMoneyTime+=delta;
        	// Resetting to 0.35 rather than 0 means the first coin waits 0.5 s but later ones
        	// leave 0.15 s apart, e.g. 3 coins leave at 0.5, 0.65 and 0.8 s.
        	if(getMoneyTime>0.5f){
        		getMoneyTime=0.35f;
	        	if(getMoney>0){
	        		// The start point adds settlementGroup's position to the icon's local position
	        		// to get ui_stage coordinates; the target does the same for the counter icon.
	        		final Image singleMoney=moneyPool.obtain();
	        		singleMoney.setVisible(true);
	        		singleMoney.setPosition(settlementGroup.getX()+getMoneyImage.getX(), settlementGroup.getY()+getMoneyImage.getY());
	        		// This first step runs during ui_stage.act() later in this frame, so getMoney
	        		// drops before the next release check, which is at least 0.15 s away.
	        		singleMoney.addAction(Actions.sequence(Actions.run(new Runnable(){public void run(){
	        			getMoney--;
	        		}}), Actions.moveTo(moneyDisplayGroup.getX()+moneyImage.getX(), moneyDisplayGroup.getY()+moneyImage.getY(), 0.5f), Actions.run(new Runnable(){public void run(){
	        			singleMoney.setVisible(false);
	        			moneyPool.free(singleMoney);
	        			moneyDisplayGroup.clearActions();
	        			moneyDisplayGroup.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
	        			getMoney2--;
	        			// With 100 coins before a run that earned 3, the stored value is already
	        			// 103; after the first landing getMoney2 is 2, so the label shows 101.
	        			moneyLabel.setText(""+(Data.getInstance().getMoney()-getMoney2));
		        		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10, moneyBoard.getY()+5);
	        		}})));
	        		ui_stage.addActor(singleMoney);
	            }else{
	            	canGetMoney=false;
	            	if(!Data.getInstance().isAdFree()){
	            		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
	            		if(Data.getInstance().getInterrupt()>=2)Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
	            	}
	                // Quit and replay stay disabled from initSettlement1() until this point, so
	                // the panel cannot be left during the coin count.
	                quitButton2.setDisabled(false);
	            	replayButton2.setDisabled(false);
            	}
        	}
        }
        
        // Level settlement: one point per frame moves from final_score to cumulative_score, with
        // percentage and bar updated, until the target is met or final_score runs out. Any
        // remainder is not transferred.
        if(canAddCumulativeScore){
        	if(cumulative_score<target_score && final_score>0){
            	final_score--;
            	cumulative_score++;
            	// Integer percentage, e.g. 15 of a 20 target gives 15*100/20 = 75%.
            	progressPercentageLabel.setText(cumulative_score*100/target_score+"%");
            	progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2, progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
            	// Width is the 36 px of nine-patch end caps plus a share of the track less 42 px
            	// (caps and a 3 px border each side). With a 400 px track at 10 of 20:
            	// 36+358*10/20 = 215.
            	progress_bar.setWidth(6+30+(progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
            	// On reaching the target the bar switches to the plain region and both bar and
            	// track pulse to 1.05 scale and back over 0.4 s.
            	if(cumulative_score==target_score){
            		progress_bar_under.setOrigin(progress_bar_under.getWidth()/2, progress_bar_under.getHeight()/2);
            		progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
            		progress_bar.setOrigin(progress_bar.getWidth()/2, progress_bar.getHeight()/2);
            		progress_bar_under.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
            		progress_bar.addAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
            	}
            }else{
            	canAddCumulativeScore=false;
            	if(!Data.getInstance().isAdFree()){
            		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
            		if(Data.getInstance().getInterrupt()>=2)Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
            	}
            	nextButton.setDisabled(false);
            	quitButton2.setDisabled(false);
            	passButton.setDisabled(false);
            	replayButton2.setDisabled(false);
            }
		}
        
        // Store labels are refreshed before drawing so purchases made this frame show immediately.
        updateUI();
        stage.draw();
        // ui_stage is drawn after stage so overlays sit on top of the board.
        ui_stage.act();
        ui_stage.draw();
        
        // Deferring the switch to the end of the frame keeps hide() from clearing the stages while
        // they are still processing the key event that requested it.
        if(isCanSetScreen){
        	if(game_state==1)mainGame.setScreen(mainGame.selectGamesScreen);
			else mainGame.setScreen(mainGame.selectLevelScreen);
        }
	}

	/**
	 * Nothing to adjust; both stages use the fixed 480x800 virtual size given when show() created
	 * them.
	 */
	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Builds the whole screen for a run: resets state, creates both stages with input routing and
	 * the back-key handler, then the backgrounds, tile rows, HUD and pause panel. It adds the
	 * settlement panel for the mode, the coin counter, the store and the prompt, and logs the
	 * level start.
	 */
	@Override
	public void show() {
		init();
		stage=new Stage(480,800,false,batch);
		// Back key priority: when the platform's full-screen small view is showing send message
		// 16. Otherwise close the prompt, or else close the store. During play it pauses, or
		// leaves if already paused; after a loss it leaves only once quit is enabled.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event, int keycode){
				if(keycode == Keys.BACK){ 
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else{
						if(promptGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							// Closing snaps the prompt back to 0.8 scale and hides it at once,
							// matching its OK and close buttons.
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
						}else if(storeGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							// Store closes by shrinking and fading back to the screen centre over
							// 0.2 s; the black cover fades out in parallel and is hidden
							// afterwards.
							storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0, 0, 0.2f),Actions.moveTo(240, 400, 0.2f)),Actions.run(new Runnable(){public void run(){
			            		if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
			            		storeGroup.setVisible(false);
			            	}})));
			        		black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.run(new Runnable(){public void run(){
			        			black_cover.setVisible(false);
			        		}})));
						}else{
							if(gameIsStart){
								if(pauseGroup.isVisible()){
								    AudioManager.getInstance().stopMusic();
				        			AudioManager.getInstance().play(assets.sound_button_long);
									// Only the flag is set here; the switch happens at the end of
									// render(), while the atlas variant matching pTypeIsLow and
									// the music are unloaded now.
									isCanSetScreen=true;
									if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
									else assets.manager.unload("data/game5atlas.atlas");
									assets.manager.unload("games_bg_1.mp3");
									// Leaving a level mid-run logs an analytics event once per
									// level; the flag stored in the analytics preferences keeps it
									// from being sent again.
									if(game_state==2){
						            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_05", false)){
						            		Map<String, String> params=new HashMap<String, String>();
						            		params.put("level8","level8_05");
						            		FlurryAgent.logEvent("level", params);
						            		Data.getInstance().getFlurryPrefs().putBoolean("level8_05", true);
						            		Data.getInstance().getFlurryPrefs().flush();
						            	}
									}else if(game_state==3){
						            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_11", false)){
						            		Map<String, String> params=new HashMap<String, String>();
						            		params.put("level8","level8_11");
						            		FlurryAgent.logEvent("level", params);
						            		Data.getInstance().getFlurryPrefs().putBoolean("level8_11", true);
						            		Data.getInstance().getFlurryPrefs().flush();
						            	}
									}
								}else{
									// Back during play acts like the pause button: shows the pause
									// panel and its cover and freezes the board.
									AudioManager.getInstance().play(assets.sound_button_short);
									if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					            	pauseGroup.setVisible(true);
				            		pause_black_cover.setVisible(true);
									gameIsPause=true;
								}
							}else{
								// After a loss the back key follows the settlement quit button and
								// does nothing while that button is still disabled.
								if(!quitButton2.isDisabled()){
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen=true;
									if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
									else assets.manager.unload("data/game5atlas.atlas");
									assets.manager.unload("games_bg_1.mp3");
								}
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage=new Stage(480,800,false,batch);
		// ui_stage gets input first so visible overlays take taps before the board beneath them.
		InputMultiplexer multiplexer=new InputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		//背景
		background1=new Image(assets.game5atlas.findRegion("game5_background"));
		background1.setSize(480, 800);
		background1.setPosition(0, 0);
		stage.addActor(background1);
		background2=new Image(assets.game5atlas.findRegion("game5_background"));
		background2.setSize(480, 800);
		background2.setPosition(0, 800);
		stage.addActor(background2);
		
		//创建Tooth矩阵
		teethGroups=new Group[5];
		teeth=new CollisionImage[5][4];
		redDrawable=new TextureRegionDrawable(assets.game5atlas.findRegion("game5_redtooth"));
		grayDrawable=new TextureRegionDrawable(assets.game5atlas.findRegion("game5_graytooth"));
		whiteDrawable=new TextureRegionDrawable(assets.game5atlas.findRegion("game5_whitetooth"));
		blackDrawable=new TextureRegionDrawable(assets.game5atlas.findRegion("game5_blacktooth"));
		for(int i=0;i<5;i++){
			teethGroups[i]=new Group();
			teethGroups[i].setPosition(0, (i+1)*200);
			// All rows but the first start untouchable; each correct tap enables the next row, so
			// rows must be tapped bottom to top.
			if(i!=0)teethGroups[i].setTouchable(Touchable.disabled);
			stage.addActor(teethGroups[i]);
			for(int j=0;j<4;j++){
				final int indexi=i;final int indexj=j;
				if(j==0){
					// Slot 0 of every row is the black target and starts with the shared
					// blackDrawable instance.
					teeth[i][j]=new CollisionImage(assets.game5atlas.findRegion("game5_blacktooth"));
					teeth[i][j].setDrawable(blackDrawable);
					teeth[i][j].addListener(new ClickListener(){
	                    // A correct tap grays the tile, moves touchability to the next row (row 4
	                    // wraps to row 0) and scores one point. The very first tap also starts the
	                    // music and movement.
	                    public void clicked(InputEvent event, float x, float y){
	                    	teeth[indexi][indexj].setDrawable(grayDrawable);
	                        teethGroups[indexi].setTouchable(Touchable.disabled);
	                        teethGroups[(indexi+1)%5].setTouchable(Touchable.enabled);
	                        score++;
	                        if(!canMove){
	                        	// On first use the music is loaded synchronously, spinning on
	                        	// update() until the asset manager reports everything loaded, then
	                        	// set to loop.
	                        	if(!assets.manager.isLoaded("games_bg_1.mp3")){
    		                		assets.manager.load("games_bg_1.mp3", Music.class);
    		                		while(!assets.manager.update()){}
    	    						assets.music_games_bg_1=assets.manager.get("games_bg_1.mp3",Music.class);
    	    						assets.music_games_bg_1.setLooping(true);
	                        	}
	                        	AudioManager.getInstance().play(assets.music_games_bg_1);
	                        	canMove=true;
	                        	// Hiding the Start label marks that the run has begun moving.
	                        	startLabel.setVisible(false);
	                        }
	                    }
	                });
				}else{
					teeth[i][j]=new CollisionImage(assets.game5atlas.findRegion("game5_whitetooth"));
					teeth[i][j].addListener(new ClickListener(){
	                    // Tapping any white tile ends the run: music stops, the fail sound plays
	                    // and the tile turns red. The tile flashes twice over 0.8 s before
	                    // gameOver() runs.
	                    public void clicked(InputEvent event, float x, float y){
	                    	AudioManager.getInstance().stopMusic();
	                    	AudioManager.getInstance().play(assets.sound_game5_fail);
	                    	gameIsStart=false;
	                    	teeth[indexi][indexj].setDrawable(redDrawable);
	                        teethGroups[indexi].setTouchable(Touchable.disabled);
	                        // Stopping movement here also freezes the speed increase and gameTime
	                        // in render().
	                        if(canMove)canMove=false;
	                        teeth[indexi][indexj].addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.fadeOut(0.2f), Actions.fadeIn(0.2f))),Actions.run(new Runnable(){public void run(){
	                    		gameOver();
	                    	}})));
	                    }
	                });
				}
				// Slots sit at x=0, 120, 240 and 360 inside the row group, 50 px below its origin.
				teeth[i][j].setPosition(j*120, -50);
				teethGroups[i].addActor(teeth[i][j]);
			}
			// Swaps the black tile's x with a random slot's x; a roll of 0 leaves it in column 0.
			// A roll of 2 moves black to x=240 and tile 2 to x=0.
			tempToothX=teeth[i][0].getX();
			randomToothNumber=MathUtils.random(0, 3);
			System.out.println(randomToothNumber);
			teeth[i][0].setX(teeth[i][randomToothNumber].getX());
			teeth[i][randomToothNumber].setX(tempToothX);
		}
		
		//开始游戏后Start消失
		LabelStyle startLabelStyle=new LabelStyle();
		startLabelStyle.font=assets.font_45;
		startLabelStyle.fontColor=Color.ORANGE;
		// The Start label is centred on row 0's black tile; it is made untouchable so taps on it
		// still reach the tile underneath.
		startLabel=new Label("Start",startLabelStyle);
		startLabel.setPosition(teeth[0][0].getX()+teeth[0][0].getWidth()/2-startLabel.getTextBounds().width/2, teeth[0][0].getY()+teeth[0][0].getHeight()/2-startLabel.getTextBounds().height/2);
		startLabel.setTouchable(Touchable.disabled);
		teethGroups[0].addActor(startLabel);
		
		scorePanel=new Image(assets.publicatlas.findRegion("score_display_panel"));
		scorePanel.setPosition(240-scorePanel.getWidth()/2, 800-scorePanel.getHeight()-10);
		ui_stage.addActor(scorePanel);
		
		LabelStyle currentScoreLabelStyle=new LabelStyle();
		currentScoreLabelStyle.font=assets.font_45;
		currentScoreLabelStyle.fontColor=Color.DARK_GRAY;
		// Score text is centred on the panel and recentred by updateScore() each frame as its
		// width changes.
		currentScoreLabel=new Label(Integer.toString(score),currentScoreLabelStyle);
		currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2, scorePanel.getY());
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);
		
		ButtonStyle pauseButtonStyle=new ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		// Pausing is accepted only during play; after a loss the button does nothing.
		pauseButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(gameIsStart){
	            	AudioManager.getInstance().play(assets.sound_button_short);
	            	if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
	            	pauseGroup.setVisible(true);
            		pause_black_cover.setVisible(true);
					gameIsPause=true;
            	}
            }
        });
		ui_stage.addActor(pauseButton);
		
		// Half-transparent full-screen cover drawn behind the pause panel; its empty click handler
		// absorbs taps so the board below gets none.
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
        
		pauseGroup = new Group();
		// The panel is placed directly at its final spot and shown or hidden without animation.
		pauseGroup.setPosition(20, 325);
		pauseGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            }
        });
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
	        
        // The panel is a nine-patch with 20 px borders stretched to a 400x160 middle, so the board
        // is 440x200.
        NinePatch patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20,20,20,20);
    	patch.setMiddleHeight(160);
    	patch.setMiddleWidth(400);
    	pauseBoard=new Image(patch);
        pauseGroup.addActor(pauseBoard);
        
        pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
        // Title is centred horizontally and straddles the board's top edge.
        pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
        pauseGroup.addActor(pauseTitle);
        
        ButtonStyle quitButtonStyle=new ButtonStyle();
        quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton=new NewButton(quitButtonStyle);
        quitButton.setPosition(30, 40);
        // Quit from pause switches screen straight from the click handler, then unloads the atlas
        // variant and music and logs the level-quit event once per level.
        quitButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                AudioManager.getInstance().stopMusic();
            	AudioManager.getInstance().play(assets.sound_button_long);
            	if(game_state==1)mainGame.setScreen(mainGame.selectGamesScreen);
    			else mainGame.setScreen(mainGame.selectLevelScreen);
    			if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
    			else assets.manager.unload("data/game5atlas.atlas");
    			assets.manager.unload("games_bg_1.mp3");
    			if(game_state==2){
	            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_05", false)){
	            		Map<String, String> params=new HashMap<String, String>();
	            		params.put("level8","level8_05");
	            		FlurryAgent.logEvent("level", params);
	            		Data.getInstance().getFlurryPrefs().putBoolean("level8_05", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	            	}
    			}else if(game_state==3){
	            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_11", false)){
	            		Map<String, String> params=new HashMap<String, String>();
	            		params.put("level8","level8_11");
	            		FlurryAgent.logEvent("level", params);
	            		Data.getInstance().getFlurryPrefs().putBoolean("level8_11", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	            	}
    			}
            }
        });
        pauseGroup.addActor(quitButton);
        
        ButtonStyle replayButtonStyle=new ButtonStyle();
        replayButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
        replayButton=new NewButton(replayButtonStyle);
        replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
        // Free play replays at no cost. Levels need useEnergy() to succeed; otherwise the prompt
        // appears with prompt_state 1, so OK opens the store on its energy tab.
        replayButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(game_state==1){
            		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
            		AudioManager.getInstance().stopMusic();
            		AudioManager.getInstance().play(assets.sound_button_long);
                    // Setting this same screen runs hide() and show() again, which rebuilds a
                    // fresh run.
                    mainGame.setScreen(mainGame.whiteTileScreen);
            	}else{
            		if(Data.getInstance().useEnergy()){
            			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                		AudioManager.getInstance().stopMusic();
                		AudioManager.getInstance().play(assets.sound_button_long);
            			mainGame.setScreen(mainGame.whiteTileScreen);
            		}else{
            			showPrompt("No energy, please wait OR buy");
            			prompt_state=1;
            		}
            	}
            }
        });
        pauseGroup.addActor(replayButton);
        
        ButtonStyle continueButtonStyle=new ButtonStyle();
        continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton=new NewButton(continueButtonStyle);
        continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30, 40);
        continueButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	// Resuming sends platform message 6, hides the pause panel and cover and lets
            	// render() move the board again.
            	AudioManager.getInstance().play(assets.sound_button_short);
            	Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
            	pauseGroup.setVisible(false);
    			pause_black_cover.setVisible(false);
				gameIsPause=false;
            }
        });
        pauseGroup.addActor(continueButton);
        
        // Free play gets the coin and high score panel; levels get the progress panel. Only one
        // set of settlement fields is created per run.
        if(game_state==1)initSettlement1();
        else initSettlement2();
        
        // The coin counter starts transparent and hidden; gameOver() fades it in for the
        // settlement.
        moneyDisplayGroup=new Group();
        moneyDisplayGroup.getColor().a=0;
        moneyDisplayGroup.setVisible(false);
        ui_stage.addActor(moneyDisplayGroup);
        
        moneyBoard=new Image(assets.selectatlas.findRegion("energy_board"));
        // Placed 10 px inside the top-right corner; its origin is the board centre so the landing
        // pulse scales about the middle.
        moneyDisplayGroup.setPosition(470-moneyBoard.getWidth(), 790-moneyBoard.getHeight());
        moneyDisplayGroup.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
        moneyDisplayGroup.addActor(moneyBoard);
        
        moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
        // Coin icon is centred on the board's left edge, shifted 5 px inward.
        moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5, moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
        moneyImage.setOrigin(moneyImage.getWidth()/2, moneyImage.getHeight()/2);
        moneyImage.setTouchable(Touchable.disabled);
        moneyDisplayGroup.addActor(moneyImage);
        
        LabelStyle moneyLabelStyle=new LabelStyle();
        moneyLabelStyle.font=assets.font_35;
        moneyLabelStyle.fontColor=Color.DARK_GRAY;
        moneyLabel=new Label(""+Data.getInstance().getMoney(),moneyLabelStyle);
        // Count is right-aligned 10 px inside the board, the same rule used when coins land.
        moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10, moneyBoard.getY()+5);
        moneyLabel.setTouchable(Touchable.disabled);
        moneyDisplayGroup.addActor(moneyLabel);
        
        // Full-screen cover behind the store that fades from alpha 0 to 0.5 on opening; the empty
        // click handler keeps taps from reaching actors beneath.
        black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
        black_cover.setSize(480, 800);
        black_cover.setPosition(0, 0);
        black_cover.getColor().a=0;
        black_cover.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(black_cover);
        black_cover.setVisible(false);
        
        initStoreMenu();
        initPrompt();
        
        // Logs a once-only per-level entry event for levels and a level0 event for every run in
        // any mode.
        if(game_state==2){
        	if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_05", false)){
        		Map<String, String> params=new HashMap<String, String>();
        		params.put("level6","level6_05");
        		FlurryAgent.logEvent("level", params);
        		Data.getInstance().getFlurryPrefs().putBoolean("level6_05", true);
        		Data.getInstance().getFlurryPrefs().flush();
        	}
        	Map<String, String> params=new HashMap<String, String>();
    		params.put("level0","level0_5");
    		FlurryAgent.logEvent("level", params);
        }else if(game_state==3){
        	if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_11", false)){
        		Map<String, String> params=new HashMap<String, String>();
        		params.put("level6","level6_11");
        		FlurryAgent.logEvent("level", params);
        		Data.getInstance().getFlurryPrefs().putBoolean("level6_11", true);
        		Data.getInstance().getFlurryPrefs().flush();
        	}
        	Map<String, String> params=new HashMap<String, String>();
    		params.put("level0","level0_5");
    		FlurryAgent.logEvent("level", params);
        }else if(game_state==1){
        	Map<String, String> params=new HashMap<String, String>();
    		params.put("level0","level0_5");
    		FlurryAgent.logEvent("level", params);
        }
	}
	
	/**
	 * Empties both stages; show() creates new stages on the next visit anyway.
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

	@Override
	public void dispose() {
		// Null checks cover dispose() being called before show() ever created the stages.
		if(stage!=null)stage.dispose();
		if(ui_stage!=null)ui_stage.dispose();
	}
	
	/**
	 * Builds the hidden store overlay with an energy tab and a money tab, each a panel of six buy
	 * cards, plus title, close button and live energy and coin readouts. Opening is done by the
	 * prompt's OK button; closing by its close button or the back key.
	 */
	void initStoreMenu(){
		storeGroup = new Group();
		// Starts collapsed at the screen centre with scale and alpha 0; opening animates it to
		// (10,22) at full size and closing reverses that.
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0);
		storeGroup.getColor().a=0;
        storeGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(storeGroup);
        storeGroup.setVisible(false);
        
        Group switchGroup=new Group();
        storeGroup.addActor(switchGroup);
        
        // The disabled style serves as the unselected tab look: the active tab's switch is enabled
        // and the other is disabled.
        ButtonStyle energy_switchStyle=new ButtonStyle();
        energy_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
        energy_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
        energy_switch=new Button(energy_switchStyle);
        energy_switch.setPosition(0, 705-energy_switch.getHeight());
        energy_switch.setDisabled(false);
        energy_switch.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                money_switch.setDisabled(true);
                energy_switch.setDisabled(false);
                money_store.setVisible(false);
                energy_store.setVisible(true);
                // toFront keeps the active panel and its switch drawn above the other tab's panel.
                energy_store.toFront();
                energy_switch.toFront();
            }
        });
        switchGroup.addActor(energy_switch);
        
        ButtonStyle money_switchStyle=new ButtonStyle();
        money_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
        money_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
        money_switch=new Button(money_switchStyle);
        // Money switch sits one switch height plus 10 px below the energy switch.
        money_switch.setPosition(energy_switch.getX(), energy_switch.getY()-10-energy_switch.getHeight());
        money_switch.setDisabled(true);
        money_switch.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
                money_switch.setDisabled(false);
                energy_switch.setDisabled(true);
                money_store.setVisible(true);
                energy_store.setVisible(false);
                money_store.toFront();
                money_switch.toFront();
            }
        });
        switchGroup.addActor(money_switch);
        
        money_store=new Group();
        // Both tab panels share the same spot, 72 px right of the switches, so only visibility
        // decides which one shows.
        money_store.setPosition(72, 0);
        switchGroup.addActor(money_store);
        money_store.setVisible(false);
        
        NinePatch patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        patch.setMiddleWidth(333);
        patch.setMiddleHeight(665);
        money_store_panel=new Image(patch);
        money_store.addActor(money_store_panel);
        
        money_price_panel=new Image[6];
        money_buy_button=new Button[6];
        for(int i=0;i<money_price_panel.length;i++){
        	money_price_panel[i]=new Image(assets.selectatlas.findRegion("money_bg",i));
        	// Six cards in two columns and three rows: column i%2, row i/2, 16 px gaps, top row 80
        	// px below the panel top. For example i=3 lands in the right column, second row.
        	money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8+(i%2)*(16+money_price_panel[i].getWidth()), money_store_panel.getHeight()-80-money_price_panel[i].getHeight()-(i/2)*(money_price_panel[i].getHeight()+16));
        	money_store.addActor(money_price_panel[i]);
        	
            ButtonStyle money_buy_buttonStyle=new ButtonStyle();
            money_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
        	money_buy_button[i]=new NewButton(money_buy_buttonStyle);
        	// Buy button is centred on its card, 8 px above the card's bottom.
        	money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2, money_price_panel[i].getY()+8);
        	final int indexI=i;
        	money_buy_button[i].addListener(new ClickListener(){
                public void clicked(InputEvent event, float x, float y){
                	// Hands the card index to the activity's billing handler as the message code.
                	MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
                }
            });
            money_store.addActor(money_buy_button[i]);
        }
        
        energy_store=new Group();
        energy_store.setPosition(72, 0);
        switchGroup.addActor(energy_store);
        energy_store.setVisible(true);
        energy_switch.toFront();
        
        NinePatch patch2=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        patch2.setMiddleWidth(333);
        patch2.setMiddleHeight(665);
        energy_store_panel=new Image(patch2);
        energy_store.addActor(energy_store_panel);
        
        energy_price_panel=new Image[6];
        energy_buy_button=new Button[6];
        for(int i=0;i<energy_price_panel.length;i++){
        	// Cards 0 to 3 use energy regions; cards 4 and 5 use clear-pack regions whose index
        	// starts again at 0.
        	if(i<4)energy_price_panel[i]=new Image(assets.selectatlas.findRegion("energy_bg", i));
        	else energy_price_panel[i]=new Image(assets.selectatlas.findRegion("clear_bg", i-4));
        	energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8+(i%2)*(16+energy_price_panel[i].getWidth()), energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight()-(i/2)*(energy_price_panel[i].getHeight()+16));
        	energy_store.addActor(energy_price_panel[i]);
        	
            ButtonStyle energy_buy_buttonStyle=new ButtonStyle();
            if(i<4)energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
            else energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
        	energy_buy_button[i]=new NewButton(energy_buy_buttonStyle);
        	energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2, energy_price_panel[i].getY()+8);
        	final int indexI=i;
        	energy_buy_button[i].addListener(new ClickListener(){
                public void clicked(InputEvent event, float x, float y){
                	// Energy cards are refused when energy is already free; otherwise spendMoney()
                	// must succeed before anything is added. A failed payment leaves prompt_state
                	// 2 so OK jumps to the money tab.
                	if(indexI==0){
                		if(Data.getInstance().getEnergyFree()){
                			showPrompt("Your energy is free");
                		}else{
	    					// Card 0: 50 coins for 20 energy; cards 1 and 2 give 50 and 120 energy
	    					// for 100 and 200 coins.
	    					if(Data.getInstance().spendMoney(50)){//购买电源
	    						Data.getInstance().addEnergy(20);
	    						Map<String, String> params=new HashMap<String, String>();
	    						params.put("store","store_03");
	    						FlurryAgent.logEvent("store", params);
	    					}else{
	    						showPrompt("Not enough money");
	    						prompt_state=2;
	    					}
                		}
                	}else if(indexI==1){
                		if(Data.getInstance().getEnergyFree()){
                			showPrompt("Your energy is free");
                		}else{
	                		if(Data.getInstance().spendMoney(100)){//购买5包电源
	    						Data.getInstance().addEnergy(50);
	    						Map<String, String> params=new HashMap<String, String>();
	    						params.put("store","store_03");
	    						FlurryAgent.logEvent("store", params);
	    					}else{
	    						showPrompt("Not enough money");
	    						prompt_state=2;
	    					}
                		}
                	}else if(indexI==2){
                		if(Data.getInstance().getEnergyFree()){
                			showPrompt("Your energy is free");
                		}else{
	                		if(Data.getInstance().spendMoney(200)){//购买12包电源
	    						Data.getInstance().addEnergy(120);
	    						Map<String, String> params=new HashMap<String, String>();
	    						params.put("store","store_03");
	    						FlurryAgent.logEvent("store", params);
	    					}else{
	    						showPrompt("Not enough money");
	    						prompt_state=2;
	    					}
                		}
                	}else if(indexI==3){
                		if(Data.getInstance().getEnergyFree()){
                			showPrompt("You have already bought this");
                		}else{
		                	// Card 3 costs 500 coins and switches energy to free, after which
		                	// every energy card only shows a message.
		                	if(Data.getInstance().spendMoney(500)){//无限电源
		    					Data.getInstance().setEnergyFree();
		    					Map<String, String> params=new HashMap<String, String>();
	    						params.put("store","store_03");
	    						FlurryAgent.logEvent("store", params);
		    				}else{
		    					showPrompt("Not enough money");
	    						prompt_state=2;
		    				}
                		}
                	}else if(indexI==4){
                		// Clear packs are sold whether or not energy is free: 10 coins for one, 40
                		// for five.
                		if(Data.getInstance().spendMoney(10)){//购买1个角色清理包
                			Data.getInstance().addClearProps(1);
                			Map<String, String> params=new HashMap<String, String>();
                    		params.put("surpose1","surpose_paytimes");
                    		FlurryAgent.logEvent("tool", params);
                    	}else{
                    		showPrompt("Not enough money");
                    		prompt_state=2;
                    	}
                	}else if(indexI==5){
                		if(Data.getInstance().spendMoney(40)){//购买5个角色清理包
                			Data.getInstance().addClearProps(5);
                			Map<String, String> params=new HashMap<String, String>();
                    		params.put("surpose1","surpose_paytimes");
                    		FlurryAgent.logEvent("tool", params);
                    	}else{
                    		showPrompt("Not enough money");
                    		prompt_state=2;
                    	}
                	}
                }
            });
            energy_store.addActor(energy_buy_button[i]);
        }
        
        storeTitle=new Image(assets.selectatlas.findRegion("title_store"));
        // Title is centred over the card panel and straddles its top edge.
        storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, money_store_panel.getHeight()-15);
        storeGroup.addActor(storeTitle);
        
        ButtonStyle store_closeButtonStyle=new ButtonStyle();
        store_closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
        store_closeButton=new NewButton(store_closeButtonStyle);
        // Close button sits on the panel's top-right corner, half outside it.
        store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5, money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
        store_closeButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	AudioManager.getInstance().play(assets.sound_button_short);
            	storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0, 0, 0.2f),Actions.moveTo(240, 400, 0.2f)),Actions.run(new Runnable(){public void run(){
            		// After the 0.2 s close animation sends platform message 5 unless ad free,
            		// then hides the store.
            		if(!Data.getInstance().isAdFree())Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
            		storeGroup.setVisible(false);
            	}})));
        		black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.run(new Runnable(){public void run(){
        			black_cover.setVisible(false);
        		}})));
            }
        });
        storeGroup.addActor(store_closeButton);
        
        // One nine-patch drawable serves both readout boards, each 156x46 with 5 px borders.
        NinePatch patch3=new NinePatch(assets.selectatlas.findRegion("switch_background"),5,5,5,5);
        patch3.setMiddleWidth(146);
        patch3.setMiddleHeight(36);
        store_energyBoard=new Image(patch3);
        // Energy board ends 10 px left of the panel centre; the money board follows 20 px to its
        // right.
        store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10, money_store_panel.getHeight()-25-store_energyBoard.getHeight());
        storeGroup.addActor(store_energyBoard);
        
        store_energyImage=new Image(assets.selectatlas.findRegion("energy_image"));
        store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
        // Icons are shown at 65% size about their own centres, at each board's left edge.
        store_energyImage.setScale(0.65f);
        store_energyImage.setPosition(store_energyBoard.getX(), store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
        storeGroup.addActor(store_energyImage);
        
        LabelStyle store_energyLabelStyle=new LabelStyle();
        store_energyLabelStyle.font=assets.font_35;
        store_energyLabelStyle.fontColor=Color.WHITE;
        // Energy is shown out of 10; updateUI() refreshes it each frame while the store is
        // visible.
        store_energyLabel=new Label(Data.getInstance().getEnergy()+"/10",store_energyLabelStyle);
        store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, store_energyBoard.getY());
        store_energyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_energyLabel);
        
        store_moneyBoard=new Image(patch3);
        store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20, store_energyBoard.getY());
        storeGroup.addActor(store_moneyBoard);
        
        store_moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
        store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
        store_moneyImage.setScale(0.65f);
        store_moneyImage.setPosition(store_moneyBoard.getX(), store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
        storeGroup.addActor(store_moneyImage);
        
        LabelStyle store_moneyLabelStyle=new LabelStyle();
        store_moneyLabelStyle.font=assets.font_35;
        store_moneyLabelStyle.fontColor=Color.WHITE;
        store_moneyLabel=new Label(""+Data.getInstance().getMoney(),store_moneyLabelStyle);
        store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, store_moneyBoard.getY());
        store_moneyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_moneyLabel);
	}
	
	/**
	 * Builds the free-play settlement panel: earned coins, this score, the high score, and quit
	 * and replay buttons. Both buttons start disabled until render() finishes releasing coins.
	 */
	void initSettlement1(){
		settlement_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
        settlement_black_cover.setSize(480, 800);
        settlement_black_cover.getColor().a=0;
        settlement_black_cover.setPosition(0, 0);
        settlement_black_cover.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);

        // setTransform(true) lets the group's scale apply to its children, so gameOver() can grow
        // the panel from scale 0 at the centre to full size.
        settlementGroup = new Group();
        settlementGroup.setPosition(240, 400);
        settlementGroup.setScale(0);
        settlementGroup.setTransform(true);
        settlementGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(settlementGroup);
        settlementGroup.setVisible(false);
        
        NinePatch patch1=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        patch1.setMiddleHeight(435);
        settlementBoard=new Image(patch1);
        settlementGroup.addActor(settlementBoard);

        settlementTitle=new Image(assets.publicatlas.findRegion("title_gameover"));
        settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
        settlementGroup.addActor(settlementTitle);

        LabelStyle getTextLabelStyle=new LabelStyle();
        getTextLabelStyle.font=assets.font_45;
        getTextLabelStyle.fontColor=Color.DARK_GRAY;
        // "GET:" text with the coin icon and the earned amount laid out left to right, 10 px
        // apart.
        getTextLabel=new Label("GET: ",getTextLabelStyle);
        getTextLabel.setPosition(100, 360);
        getTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(getTextLabel);
        
        getMoneyImage=new Image(assets.selectatlas.findRegion("money_image"));
        getMoneyImage.setPosition(getTextLabel.getX()+getTextLabel.getTextBounds().width+10, getTextLabel.getY());
        settlementGroup.addActor(getMoneyImage);
        
        LabelStyle getMoneyLabelStyle=new LabelStyle();
        getMoneyLabelStyle.font=assets.font_45;
        getMoneyLabelStyle.fontColor=Color.DARK_GRAY;
        getMoneyLabel=new Label("0",getMoneyLabelStyle);
        getMoneyLabel.setPosition(getMoneyImage.getX()+getMoneyImage.getWidth()+10, getTextLabel.getY());
        getMoneyLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(getMoneyLabel);

        displayBar1=new Image(assets.publicatlas.findRegion("display_bar"));
        // Two display bars hold the score at y=255 and the high score at y=137, each with its
        // caption placed just above.
        displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 255);
        settlementGroup.addActor(displayBar1);

        LabelStyle finalScoreTextLabelStyle=new LabelStyle();
        finalScoreTextLabelStyle.font=assets.font_35;
        finalScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
        finalScoreTextLabel=new Label("Score",finalScoreTextLabelStyle);
        finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2, displayBar1.getY()+displayBar1.getHeight());
        finalScoreTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(finalScoreTextLabel);

        LabelStyle finalScoreLabelStyle=new LabelStyle();
        finalScoreLabelStyle.font=assets.font_45;
        finalScoreLabelStyle.fontColor=Color.WHITE;
        finalScoreLabel=new Label(Integer.toString(score),finalScoreLabelStyle);
        finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
        finalScoreLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(finalScoreLabel);

        displayBar2=new Image(assets.publicatlas.findRegion("display_bar"));
        displayBar2.setPosition(settlementBoard.getWidth()/2-displayBar2.getWidth()/2, 137);
        settlementGroup.addActor(displayBar2);

        LabelStyle highScoreTextLabelStyle=new LabelStyle();
        highScoreTextLabelStyle.font=assets.font_35;
        highScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
        highScoreTextLabel=new Label("High Score",highScoreTextLabelStyle);
        highScoreTextLabel.setPosition(settlementBoard.getWidth()/2-highScoreTextLabel.getTextBounds().width/2, displayBar2.getY()+displayBar2.getHeight());
        highScoreTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(highScoreTextLabel);

        LabelStyle highScoreLabelStyle=new LabelStyle();
        highScoreLabelStyle.font=assets.font_45;
        highScoreLabelStyle.fontColor=Color.WHITE;
        // Shows the stored high score at build time; gameOver() updates it after a new record is
        // saved.
        highScoreLabel=new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game5highscore", 0)),highScoreLabelStyle);
        highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2, displayBar2.getY());
        highScoreLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(highScoreLabel);

        ButtonStyle quitButtonStyle2=new ButtonStyle();
        quitButtonStyle2.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton2=new NewButton(quitButtonStyle2);
        // With a disabled look the button appears greyed until render() enables it.
        quitButtonStyle2.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
        quitButton2=new Button(quitButtonStyle2);
        quitButton2.setPosition(40, 30);
        quitButton2.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	// Listeners on a Button still fire while it is disabled, so the handler checks the
            	// flag itself.
            	if(!quitButton2.isDisabled()){
	                AudioManager.getInstance().play(assets.sound_button_long);
	            	if(game_state==1)mainGame.setScreen(mainGame.selectGamesScreen);
	    			else mainGame.setScreen(mainGame.selectLevelScreen);
	    			if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
	    			else assets.manager.unload("data/game5atlas.atlas");
	    			assets.manager.unload("games_bg_1.mp3");
            	}
            }
        });
        settlementGroup.addActor(quitButton2);
        
        ButtonStyle replayButtonStyle2=new ButtonStyle();
        replayButtonStyle2.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
        replayButtonStyle2.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
        replayButton2=new Button(replayButtonStyle2);
        replayButton2.setPosition(settlementBoard.getWidth()-replayButton2.getWidth()-40, 30);
        replayButton2.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(!replayButton2.isDisabled()){
	                AudioManager.getInstance().play(assets.sound_button_long);
	                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
	            	// Replaying free play needs no energy; it sends platform message 6 and
	            	// rebuilds the screen.
	            	mainGame.setScreen(mainGame.whiteTileScreen);
            	}
            }
        });
        settlementGroup.addActor(replayButton2);
        
        quitButton2.setDisabled(true);
        replayButton2.setDisabled(true);
	}
	
	/**
	 * Builds the level settlement panel with the scaled final score, the bonus over the raw score
	 * and a progress bar toward target_score. It has next, quit, pass and replay buttons that
	 * start disabled; gameOver() hides the set that does not apply and render() enables the rest.
	 */
	void initSettlement2(){
		settlement_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
        settlement_black_cover.setSize(480, 800);
        settlement_black_cover.getColor().a=0;
        settlement_black_cover.setPosition(0, 0);
        settlement_black_cover.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);
        
        settlementGroup = new Group();
        settlementGroup.setPosition(240, 400);
        settlementGroup.setScale(0);
        settlementGroup.setTransform(true);
        settlementGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        ui_stage.addActor(settlementGroup);
        settlementGroup.setVisible(false);
        
        NinePatch patch1=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        patch1.setMiddleHeight(445);
        settlementBoard=new Image(patch1);
        settlementGroup.addActor(settlementBoard);
        
        settlementTitle=new Image(assets.publicatlas.findRegion("title_score"));
        settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
        settlementGroup.addActor(settlementTitle);
        
        displayBar1=new Image(assets.publicatlas.findRegion("display_bar",1));
        displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 335);
        settlementGroup.addActor(displayBar1);
        
        LabelStyle finalScoreTextLabelStyle=new LabelStyle();
        finalScoreTextLabelStyle.font=assets.font_35;
        finalScoreTextLabelStyle.fontColor=Color.DARK_GRAY;
        finalScoreTextLabel=new Label("Final Score",finalScoreTextLabelStyle);
        finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2, displayBar1.getY()+displayBar1.getHeight());
        finalScoreTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(finalScoreTextLabel);
        
        LabelStyle finalScoreLabelStyle=new LabelStyle();
        finalScoreLabelStyle.font=assets.font_45;
        finalScoreLabelStyle.fontColor=Color.WHITE;
        finalScoreLabel=new Label(Integer.toString(score),finalScoreLabelStyle);
        finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
        finalScoreLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(finalScoreLabel);
        
        LabelStyle extraScoreLabelStyle=new LabelStyle();
        extraScoreLabelStyle.font=assets.font_40;
        extraScoreLabelStyle.fontColor=Color.DARK_GRAY;
        // At build time final_score and score are both 0, so this shows +0 until gameOver() fills
        // it in.
        extraScoreLabel=new Label("+"+Integer.toString(final_score-score),extraScoreLabelStyle);
        extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10-extraScoreLabel.getTextBounds().width, displayBar1.getY());
        extraScoreLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(extraScoreLabel);
        
        progress_bar_under=new Image(assets.publicatlas.findRegion("progress_bar_under"));
        progress_bar_under.setPosition(settlementBoard.getWidth()/2-progress_bar_under.getWidth()/2, 217);
        settlementGroup.addActor(progress_bar_under);
        
        NinePatch patch=new NinePatch(assets.publicatlas.findRegion("progress_bar"), 18,18,20,20);
        // Middle width is the track less 42 px scaled by progress, capped at full when the saved
        // total already exceeds the target. Saved 10 of 20 with a 400 px track gives 179 px.
        if(cumulative_score>target_score)patch.setMiddleWidth((progress_bar_under.getWidth()-6-36)*((float)1));
        else patch.setMiddleWidth((progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
        progress_bar=new Image(patch);
        // Offset 3 px inside the track on both axes, which is the border the width formula allows
        // for.
        progress_bar.setPosition(progress_bar_under.getX()+3, progress_bar_under.getY()+3);
        settlementGroup.addActor(progress_bar);
        
        LabelStyle progressTextLabelStyle=new LabelStyle();
        progressTextLabelStyle.font=assets.font_35;
        progressTextLabelStyle.fontColor=Color.DARK_GRAY;
        progressTextLabel=new Label("Progress",progressTextLabelStyle);
        progressTextLabel.setPosition(settlementBoard.getWidth()/2-progressTextLabel.getTextBounds().width/2, progress_bar_under.getY()+progress_bar_under.getHeight());
        progressTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(progressTextLabel);
        
        LabelStyle progressPercentageLabelStyle=new LabelStyle();
        progressPercentageLabelStyle.font=assets.font_45;
        progressPercentageLabelStyle.fontColor=Color.DARK_GRAY;
        // The label is capped at 100% the same way as the bar; a saved total equal to the target
        // already reads 100%.
        if(cumulative_score>target_score)progressPercentageLabel=new Label("100%",progressPercentageLabelStyle);
        else progressPercentageLabel=new Label((cumulative_score*100/target_score)+"%",progressPercentageLabelStyle);
        progressPercentageLabel.setPosition(progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2, progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
        progressPercentageLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(progressPercentageLabel);
        
        ButtonStyle nextButtonStyle=new ButtonStyle();
        nextButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
        nextButtonStyle.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
        nextButton=new Button(nextButtonStyle);
        // Next sits centred at y=75; quit and pass share the row below at y=30, aligned to Next's
        // left and right edges.
        nextButton.setPosition(settlementBoard.getWidth()/2-nextButton.getWidth()/2, 75);
        nextButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(!nextButton.isDisabled()){
	            	AudioManager.getInstance().play(assets.sound_button_long);
	            	if(game_state==1)mainGame.setScreen(mainGame.selectGamesScreen);
	    			else mainGame.setScreen(mainGame.selectLevelScreen);
	    			if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
	    			else assets.manager.unload("data/game5atlas.atlas");
	    			assets.manager.unload("games_bg_1.mp3");
            	}
            }
        });
        nextButton.setDisabled(true);
        settlementGroup.addActor(nextButton);
        
        ButtonStyle quitButtonStyle2=new ButtonStyle();
        quitButtonStyle2.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButtonStyle2.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
        quitButton2=new Button(quitButtonStyle2);
        quitButton2.setPosition(nextButton.getX(), 30);
        quitButton2.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(!quitButton2.isDisabled()){
	                AudioManager.getInstance().play(assets.sound_button_long);
	            	if(game_state==1)mainGame.setScreen(mainGame.selectGamesScreen);
	    			else mainGame.setScreen(mainGame.selectLevelScreen);
	    			if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
	    			else assets.manager.unload("data/game5atlas.atlas");
	    			assets.manager.unload("games_bg_1.mp3");
            	}
            }
        });
        quitButton2.setDisabled(true);
        settlementGroup.addActor(quitButton2);
        
        ButtonStyle passButtonStyle=new ButtonStyle();
        passButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass"));
        passButtonStyle.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass_disable"));
        passButton=new Button(passButtonStyle);
        passButton.setPosition(nextButton.getX()+nextButton.getWidth()-passButton.getWidth(), 30);
        passButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	// Pass spends pass_money; on success it records the level as completed at its
            	// target, logs once and returns to level selection. Without enough coins it shows
            	// the prompt leading to the money tab.
            	if(!passButton.isDisabled()){
	            	if(Data.getInstance().spendMoney(pass_money)){
	            		AudioManager.getInstance().play(assets.sound_button_long);
	            		// The counter is refreshed at once since no coin animation runs for this
	            		// spend.
	            		moneyLabel.setText(""+Data.getInstance().getMoney());
		        		Data.getInstance().addPassTimes();
		            	
		            	if(game_state==2){
			            	Data.getInstance().getPrefs().putInteger("game5_score", target_score);
			            	if(!Data.getInstance().getPrefs().getBoolean("game5",false)){
			            		Data.getInstance().getPrefs().putBoolean("game5", true);
			            	}
			            	Data.getInstance().getPrefs().flush();
			            	
			            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_05", false)){
			            		Map<String, String> params=new HashMap<String, String>();
			            		params.put("level7","level7_05");
			            		FlurryAgent.logEvent("level", params);
			            		Data.getInstance().getFlurryPrefs().putBoolean("level7_05", true);
			            		Data.getInstance().getFlurryPrefs().flush();
			            	}
		            	}else if(game_state==3){
			            	Data.getInstance().getPrefs().putInteger("game11_score", target_score);
			            	if(!Data.getInstance().getPrefs().getBoolean("game11",false)){
			            		Data.getInstance().getPrefs().putBoolean("game11", true);
			            	}
			            	Data.getInstance().getPrefs().flush();
			            	
			            	if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_11", false)){
			            		Map<String, String> params=new HashMap<String, String>();
			            		params.put("level7","level7_11");
			            		FlurryAgent.logEvent("level", params);
			            		Data.getInstance().getFlurryPrefs().putBoolean("level7_11", true);
			            		Data.getInstance().getFlurryPrefs().flush();
			            	}
		            	}
		            	mainGame.setScreen(mainGame.selectLevelScreen);
		            	if(mainGame.pTypeIsLow)assets.manager.unload("data/game5atlas_low.atlas");
		    			else assets.manager.unload("data/game5atlas.atlas");
		    			assets.manager.unload("games_bg_1.mp3");
	            	}else{
	            		showPrompt("Not enough money");
		        		prompt_state=2;
	            	}
            	}
            }
        });
        passButton.setDisabled(true);
        settlementGroup.addActor(passButton);
        
        // Pass price tiers: the first pass costs 15, the second 30, every later one 50.
        if(Data.getInstance().getPassTimes()==0){
	        pass_money=15;
	    }else if(Data.getInstance().getPassTimes()==1){
	    	pass_money=30;
	    }else{
	    	pass_money=50;
	    }
        LabelStyle passMoneyLabelStyle=new LabelStyle();
        passMoneyLabelStyle.font=assets.font_35;
        passMoneyLabelStyle.fontColor=Color.WHITE;
        passMoneyLabel=new Label(""+pass_money,passMoneyLabelStyle);
        // Price text sits 140 px right of the pass button's left edge, vertically centred on it.
        passMoneyLabel.setPosition(passButton.getX()+140, passButton.getY()+passButton.getHeight()/2-passMoneyLabel.getHeight()/2);
        passMoneyLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(passMoneyLabel);
        
        ButtonStyle replayButtonStyle2=new ButtonStyle();
        replayButtonStyle2.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
        replayButtonStyle2.disabled=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
        replayButton2=new Button(replayButtonStyle2);
        // Replay sits centred just above the quit and pass row, 10 px higher.
        replayButton2.setPosition(settlementBoard.getWidth()/2-replayButton2.getWidth()/2, quitButton2.getY()+quitButton2.getHeight()+10);
        replayButton2.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	if(!replayButton2.isDisabled()){
            		// Each level replay spends one energy; without it the prompt opens with
            		// prompt_state 1 so OK leads to the energy tab.
            		if(Data.getInstance().useEnergy()){
            			AudioManager.getInstance().play(assets.sound_button_long);
            			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
	            		mainGame.setScreen(mainGame.whiteTileScreen);
            		}else{
            			showPrompt("No energy, please wait OR buy");
            			prompt_state=1;
            		}
            	}
            }
        });
        replayButton2.setDisabled(true);
        settlementGroup.addActor(replayButton2);
	}
	
	/**
	 * Builds the hidden message prompt and the invisible screen-wide blocker shown with it. The OK
	 * button can open the store on a tab chosen by prompt_state; the close button only dismisses.
	 */
	void initPrompt(){
		// An Image without a drawable draws nothing, but sized to the screen and given a listener
		// it absorbs taps while the prompt is open.
		transparent_cover=new Image();
		transparent_cover.setSize(480,800);
		transparent_cover.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){

            }
        });
        ui_stage.addActor(transparent_cover);
        transparent_cover.setVisible(false);
        
        promptGroup=new Group();
        ui_stage.addActor(promptGroup);
        
        NinePatch patch=new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);
        patch.setMiddleWidth(400);
        patch.setMiddleHeight(140);
        prompt_board=new Image(patch);
        // The group is sized to the board so its origin is the board centre, which the 0.8 to 1
        // scale animation uses.
        promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
        // Centred horizontally and 50 px above the screen middle.
        promptGroup.setPosition(240-prompt_board.getWidth()/2,450-prompt_board.getHeight()/2);
        promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
        promptGroup.setScale(0.8f);
        promptGroup.setVisible(false);
        
        promptGroup.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	
            }
        });
        
        promptGroup.addActor(prompt_board);
        
        LabelStyle promptLabelStyle=new LabelStyle();
        promptLabelStyle.font=assets.font_30;
        promptLabelStyle.fontColor=Color.valueOf("494949");
        prompt_label=new Label("No energy, please wait OR buy",promptLabelStyle);
        // Text wraps within the board width minus 40 px and its top sits 40 px below the board
        // top.
        prompt_label.setWidth(prompt_board.getWidth()-40);
        prompt_label.setWrap(true);
        prompt_label.setAlignment(0);
        prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
        System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
        System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
        promptGroup.addActor(prompt_label);
        
        ButtonStyle confirmButtonStyle=new ButtonStyle();
        confirmButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
        confirm_button=new NewButton(confirmButtonStyle);
        confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2, 10);
        confirm_button.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	AudioManager.getInstance().play(assets.sound_button_short);
            	transparent_cover.setVisible(false);
            	promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
            	// State 1 (no energy): sends message 6, opens the store and black cover with the
            	// usual 0.2 s animation and selects the energy tab. It logs a store event and
            	// resets the state.
            	if(prompt_state==1){
            		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
	
	        		storeGroup.setVisible(true);
		        	storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1, 1, 0.2f),Actions.moveTo(10, 22, 0.2f)));
	        		black_cover.setVisible(true);
	        		black_cover.addAction(Actions.alpha(0.5f,0.2f));
	        		
	        		money_switch.setDisabled(true);
	        		energy_switch.setDisabled(false);
	        		money_store.setVisible(false);
	        		energy_store.setVisible(true);
	        		energy_store.toFront();
	        		energy_switch.toFront();
	        		
	        		Map<String, String> params=new HashMap<String, String>();
	        		params.put("store","store_02");
	        		FlurryAgent.logEvent("store", params);
            		
            		prompt_state=0;
            	}else if(prompt_state==2){
            		if(!storeGroup.isVisible()){
	        			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			        	
		        		storeGroup.setVisible(true);
		        		storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1, 1, 0.2f),Actions.moveTo(10, 22, 0.2f)));
		        		black_cover.setVisible(true);
		        		black_cover.addAction(Actions.alpha(0.5f,0.2f));
		        		Map<String, String> params=new HashMap<String, String>();
		        		params.put("store","store_02");
		        		FlurryAgent.logEvent("store", params);
            		}
            		money_switch.setDisabled(false);
	        		energy_switch.setDisabled(true);
	        		money_store.setVisible(true);
	        		energy_store.setVisible(false);
	        		money_store.toFront();
	        		money_switch.toFront();
	        		prompt_state=0;
            	}
            }
        });
        promptGroup.addActor(confirm_button);
        
        ButtonStyle closeButtonStyle=new ButtonStyle();
        closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
        prompt_closeButton=new NewButton(closeButtonStyle);
        prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5, prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
        // Close dismisses only; prompt_state keeps its value until the next showPrompt() resets
        // it.
        prompt_closeButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y){
            	AudioManager.getInstance().play(assets.sound_button_short);
            	transparent_cover.setVisible(false);
            	promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
            }
        });
        promptGroup.addActor(prompt_closeButton);
        
        prompt_state=0;
	}
	
	/**
	 * Sets the text, resets prompt_state to 0 and shows the blocker and prompt. Callers needing
	 * store navigation must assign prompt_state after this call.
	 */
	void showPrompt(String string){
		prompt_label.setText(string);
		prompt_state=0;
	
    	transparent_cover.setVisible(true);
    	// Becomes visible, then grows from 0.8 to full size over 0.2 s; closing snaps it back to
    	// 0.8 and hides it.
    	promptGroup.addAction(Actions.sequence(Actions.visible(true),Actions.scaleTo(1, 1, 0.2f)));
	}
	
	/**
	 * Runs every frame but does work only while the store is visible, keeping its coin and energy
	 * readouts right-aligned 10 px inside their boards.
	 */
	void updateUI(){
		if(storeGroup.isVisible()){
			store_moneyLabel.setText(""+Data.getInstance().getMoney());
			store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, store_moneyBoard.getY());
        	store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
        	store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, store_energyBoard.getY());
		}
	}
	
	/**
	 * Called by render() only while canMove is set. It moves every row and both backgrounds down
	 * by moveSpeed and recycles rows that leave the bottom. A row still holding its black target
	 * when it leaves ends the run.
	 */
	void moveScreen(){
		for(int i=0;i<5;i++){
			teethGroups[i].setY(teethGroups[i].getY()-moveSpeed);
			// A row at or below y=-200 has scrolled fully off, since rows are 200 px apart and the
			// board starts at y=200.
			if(teethGroups[i].getY()<=-200){
				// Reference test: a tapped row's target holds grayDrawable, so only an untapped
				// row still has blackDrawable.
				if(teeth[i][0].getDrawable()==blackDrawable){
					gameIsStart=false;
					if(canMove)canMove=false;
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_game5_fail);
					teethGroups[i].setTouchable(Touchable.disabled);
					teeth[i][0].addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.fadeOut(0.2f), Actions.fadeIn(0.2f))),Actions.run(new Runnable(){public void run(){
	        			gameOver();
	        		}})));
        			
        			// Moves backgrounds and all rows up 200 px over 0.2 s so the missed row
        			// returns on screen while it flashes before gameOver().
        			background1.addAction(Actions.moveBy(0,200,0.2f));
        			background2.addAction(Actions.moveBy(0,200,0.2f));
					for(int n=0;n<5;n++)teethGroups[n].addAction(Actions.moveBy(0,200,0.2f));
				}else{
					// Recycles the row to the top: five rows of 200 px make 1000, keeping the
					// spacing, e.g. y=-203 becomes 797. Its touchability returns when the row
					// below is tapped.
					teethGroups[i].setY(teethGroups[i].getY()+1000);
					// The target must be set back to blackDrawable so the reference test above
					// works on the row's next pass.
					teeth[i][0].setDrawable(blackDrawable);
					tempToothX=teeth[i][0].getX();
					randomToothNumber=MathUtils.random(0, 3);
					System.out.println(randomToothNumber);
					teeth[i][0].setX(teeth[i][randomToothNumber].getX());
					teeth[i][randomToothNumber].setX(tempToothX);
				}
			}
        }
        
		background1.setY(background1.getY()-moveSpeed);
		background2.setY(background2.getY()-moveSpeed);
		// Each background that has fallen a full screen is placed 800 px above the other one;
		// wrapping is skipped once a loss has stopped movement.
		if(canMove){
			if(background1.getY()<=-800)background1.setY(background2.getY()+800);
			if(background2.getY()<=-800)background2.setY(background1.getY()+800);
		}
	}
	
	/**
	 * Text changes width as digits are added, so it is recentred on the score panel every time.
	 */
	void updateScore(){
        currentScoreLabel.setText(Integer.toString(score));
        currentScoreLabel.setPosition(scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2, scorePanel.getY());
	}
	
	/**
	 * Shows the settlement panel for the mode. Free play pays coins from the score and updates the
	 * high score. Levels compute the scaled score, choose which buttons remain and save progress
	 * or completion.
	 */
	void gameOver(){
		AudioManager.getInstance().play(assets.sound_games_settlement);
		if(game_state==1){
			settlement_black_cover.setVisible(true);
			settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
	    	settlementGroup.setVisible(true);
	    	// Panel grows from the centre to (50,170) over 0.3 s; coin release starts only when
	    	// that finishes.
	    	settlementGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.3f),Actions.moveTo(50, 170, 0.3f)),Actions.run(new Runnable(){public void run(){
	    		canGetMoney=true;
	    	}})));
	        moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
	        // Pays 8% of the score rounded down, e.g. 30 gives 2 and 12 gives 0.
	        getMoney=(int)(score*0.08);
	        getMoney2=getMoney;
	        getMoneyLabel.setText(""+getMoney);
	        // Coins are credited at once; the flying coins in render() only animate the counter
	        // toward this total.
	        Data.getInstance().addMoney(getMoney);
	        				
	    	// Only a strictly higher score replaces the record, which plays the new-record sound
	    	// and is saved immediately.
	    	if(score>Data.getInstance().getPrefs().getInteger("game5highscore", 0)){
	    		AudioManager.getInstance().play(assets.sound_games_newrecord);
	    		Data.getInstance().getPrefs().putInteger("game5highscore", score);
	    		Data.getInstance().getPrefs().flush();
	    	}
	    	finalScoreLabel.setText(Integer.toString(score));
	    	finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
	    	highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game5highscore", 0)));
	    	highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2, displayBar2.getY());
		}else{
			// First 20 points count once, points above 20 count 2.5, and points above 40 add 4
			// more. For example 50 gives 20+30*2.5+10*4 = 135 and 30 gives 20+10*2.5 = 45.
			final_score=(int)(Math.min(score,SECOND_STAGESCORE)+Math.max(score-SECOND_STAGESCORE,0)*SECOND_STAGECOEFFICENT+Math.max(score-THIRD_STAGESCORE,0)*THIRD_STAGECOEFFICENT);
			// A run reaching the target keeps only Next visible; otherwise Next is hidden and
			// quit, pass and replay remain.
			if(cumulative_score+final_score>=target_score){
				quitButton2.setVisible(false);
				passButton.setVisible(false);
				passMoneyLabel.setVisible(false);
				replayButton2.setVisible(false);
			}else{
				nextButton.setVisible(false);
			}
	    	
			settlement_black_cover.setVisible(true);
			settlement_black_cover.addAction(Actions.alpha(0.5f, 0.3f));
	    	settlementGroup.setVisible(true);
	    	// Panel grows to (50,160) over 0.3 s, waits 0.5 s, then lets render() start moving
	    	// points into the bar.
	    	settlementGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.3f),Actions.moveTo(50, 160, 0.3f)),Actions.delay(0.5f),Actions.run(new Runnable(){public void run(){
	    		canAddCumulativeScore=true;
	    	}})));
	        moneyDisplayGroup.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f)));
	        	    	
	    	finalScoreLabel.setText(Integer.toString(score));
	    	finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
	    	extraScoreLabel.setText("+"+Integer.toString(final_score-score));
	    	extraScoreLabel.setPosition(displayBar1.getX()+displayBar1.getWidth()-10-extraScoreLabel.getTextBounds().width, displayBar1.getY());
	    					
			if(game_state==2){
		    	// The saved total is capped at the target, so overshoot is not carried into later
		    	// runs.
		    	Data.getInstance().getPrefs().putInteger("game5_score", Math.min(target_score,cumulative_score+final_score));
		    	Data.getInstance().getPrefs().flush();
		    	// Completion sets the level's done flag once and logs the level-complete event
		    	// once per level.
		    	if(cumulative_score+final_score>=target_score){
		    		if(!Data.getInstance().getPrefs().getBoolean("game5",false)){
		    			Data.getInstance().getPrefs().putBoolean("game5", true);
		    			Data.getInstance().getPrefs().flush();
		    		}
		    		
		    		if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_05", false)){
	            		Map<String, String> params=new HashMap<String, String>();
	            		params.put("level7","level7_05");
	            		FlurryAgent.logEvent("level", params);
	            		Data.getInstance().getFlurryPrefs().putBoolean("level7_05", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	            	}
		    	}else{
		    		// Otherwise the percentage is saved, e.g. 10 saved plus 5 scored toward 20
		    		// stores 75.
		    		Data.getInstance().getPrefs().putInteger("game5_percent", (cumulative_score+final_score)*100/target_score);
		    		Data.getInstance().getPrefs().flush();
		    	}
			}else if(game_state==3){
		    	// Same saving as above for the other level, using its own score, done and percent
		    	// keys.
		    	Data.getInstance().getPrefs().putInteger("game11_score", Math.min(target_score,cumulative_score+final_score));
		    	Data.getInstance().getPrefs().flush();
		    	if(cumulative_score+final_score>=target_score){
		    		if(!Data.getInstance().getPrefs().getBoolean("game11",false)){
		    			Data.getInstance().getPrefs().putBoolean("game11", true);
		    			Data.getInstance().getPrefs().flush();
		    		}
		    		
		    		if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_11", false)){
	            		Map<String, String> params=new HashMap<String, String>();
	            		params.put("level7","level7_11");
	            		FlurryAgent.logEvent("level", params);
	            		Data.getInstance().getFlurryPrefs().putBoolean("level7_11", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	            	}
		    	}else{
		    		Data.getInstance().getPrefs().putInteger("game11_percent", (cumulative_score+final_score)*100/target_score);
		    		Data.getInstance().getPrefs().flush();
		    	}
			}
		}
	}
}
