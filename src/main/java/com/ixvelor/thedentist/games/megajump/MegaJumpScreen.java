/*
 * Runs a vertical jumping mini-game on a 480×800 world stage, with a second 480×800 stage on top
 * for the pause, settlement, store and prompt panels. show() resets all state through init(),
 * builds both stages and loads two prop maps. From then on, render() steers the actor from the
 * accelerometer and slows the climb each frame. It scrolls props and backgrounds through
 * moveScreen(), and through update() it adds more maps, collects and removes props, and detects
 * the fall that ends the run. gameOver() then either pays out coins and a high score (game_state
 * 1) or turns the score into progress toward a stored target (other states), and render() plays
 * that payout out frame by frame before enabling the settlement buttons. The prompt and store
 * panels share prompt_state, which decides which store tab a confirmed prompt opens.
 */
package com.ixvelor.thedentist.games.megajump;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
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
 * Nothing built in show() outlives hide(), which clears both stages, and every session field is
 * reset by init(). A new session therefore always starts from show(), and only game_state, set
 * through the constructor or setGameState, carries across sessions.
 */
public class MegaJumpScreen implements Screen {
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	/**
	 * stage holds the world (backgrounds, props, actor) and is only acted while the game is not
	 * paused, which freezes world animation during a pause. ui_stage holds every overlay and is
	 * acted on every frame. Both share the caller's SpriteBatch.
	 */
	Stage stage, ui_stage;
	
	Group promptGroup, storeGroup, pauseGroup, settlementGroup, moneyDisplayGroup;
	
	Image transparent_cover,black_cover, 
	settlement_black_cover, 
	pause_black_cover,
	prompt_board, moneyImage,moneyBoard,
	settlementBoard, settlementTitle, 
	getMoneyImage,pauseBoard, pauseTitle, 
	scorePanel, 
	displayBar1, displayBar2, 
	energy_store_panel,money_store_panel,
	background1, background2, background3,
	progress_bar_under, progress_bar,
	store_moneyBoard,store_moneyImage,store_energyBoard,store_energyImage,
	storeTitle;
	
	/**
	 * Six price panels and six buy buttons per store tab, laid out as a two-column grid in
	 * initStoreMenu.
	 */
	Image energy_price_panel[];
	Image money_price_panel[];
	
	Button quitButton2, replayButton2, nextButton;
	Button energy_buy_button[];
	Button money_buy_button[];
	Button passButton;
	
	/**
	 * Store tab buttons. Their up drawable is the selected look and their disabled drawable the
	 * unselected look, so the tab being shown is the one left enabled.
	 */
	Button money_switch, energy_switch;
	
	NewButton pauseButton, 
	quitButton, replayButton, continueButton, 
	prompt_closeButton, confirm_button, 
	store_closeButton;
	
	/**
	 * type is kept as game_state. With 1, the free-play settlement (coins and high score) is
	 * built, and quitting returns to selectGamesScreen. With any other value, the level settlement
	 * (progress toward a target) is built and quitting returns to selectLevelScreen. 2 and 3
	 * select the game6/game12 preference keys and the targets 20 and 55.
	 */
	public MegaJumpScreen(TheDentist game, SpriteBatch batch, Assets assets, int type){
		this.mainGame = game;
		this.batch = batch;
		this.assets = assets;
		game_state = type;
	}

	/**
	 * The new value only takes effect at the next show(), because init(), the settlement builder
	 * and the analytics branches read game_state there.
	 */
	public void setGameState(int result){
		game_state = result;
	}
	int game_state;
		
	/**
	 * Filled by Json.fromJson from a map file under data/map. createProps reads data as 160 ints,
	 * 16 rows of 10 columns, where any nonzero cell places one prop.
	 */
	public static class PositionsArray{
		private int[] data;
	}

	/**
	 * The actor climbs on screen until its y passes 300; after that the world scrolls down
	 * instead. Every 150 px of height above groundHeight is worth one score point.
	 */
	final static float ACTOR_HIGHEST_HEIGHT = 300;
	final static float FLY_HEIGHT = 150;
	final static float RISE_TIME = 1;
	
	/**
	 * BG_VELOCITY_FLY is both the background speed after a boost and the cap on horizontal
	 * steering speed. PROPS_VELOCITY_JUMP is the launch speed, and PROPS_VELOCITY_FLY is the floor
	 * a collected prop raises the vertical speed to. The negative coefficient turns accelerometer
	 * X into horizontal px/s with the opposite sign.
	 */
	final static float BG_VELOCITY_FLY = 600;
	final static float PROPS_VELOCITY_FLY = 800;
	final static float PROPS_VELOCITY_JUMP = 1500;
	final static float ACTOR_VELOCITY_COEFFICIENT = -200;
	
	Game6_Actor actor;
	float actorVelocity;
	
	/**
	 * Velocities are in px/s and accelerations in px/s². propsVelocity drives both the actor's
	 * climb and prop scrolling, and it goes negative when the actor starts to fall. bgVelocity
	 * only drives the backgrounds once they have switched to the repeating image.
	 */
	float propsAcceleration;
	float bgAcceleration;
	float propsVelocity;
	float bgVelocity;
	
	PositionsArray array;
	Json json;
	/**
	 * activeProps lists the props currently on the world stage. Props leave it when collected or
	 * when they scroll below -100, and go back to propsPool for reuse. moneyPool recycles the coin
	 * images that fly to the money display.
	 */
	Array<Game6_Props> activeProps;
	Pool<Game6_Props> propsPool;
	Pool<Image> moneyPool;

	/**
	 * roundNumber counts the maps loaded in this session and decides whether createProps places a
	 * map at the bottom of the screen (round 1) or 800 px up. jsonNumber is the index of the next
	 * map file.
	 */
	int roundNumber;
	int score;
	int jsonNumber;

	/**
	 * A reused 160-entry buffer holding the current map with its rows flipped vertically.
	 */
	int[] positions;

	/**
	 * gameIsStart is set by the first touch and cleared at game over. Together with gameIsOver it
	 * gates steering, scrolling and the start touch. gameIsPause stops the world stage while the
	 * pause panel is up.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsOver;

	float highestLine; // 当前每画面迄今为止的产生的道具的最高位置
	float lowestLine;	//屏幕最底道具的位置
	float groundHeight; //地面高度

	/**
	 * Set by the back key to leave the screen; render() acts on it only after both stages have
	 * drawn for that frame.
	 */
	boolean isCanSetScreen;
	
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if (!gameIsPause){
			if (!gameIsOver){
				// Tilt is clamped to ±600 px/s. For example, accelerometer X = 2 gives 2×-200 =
				// -400 px/s, and X = -4 gives 800, which is cut to 600.
				if (Gdx.input.getAccelerometerX()*ACTOR_VELOCITY_COEFFICIENT > BG_VELOCITY_FLY)
					actorVelocity = BG_VELOCITY_FLY;
				else if (Gdx.input.getAccelerometerX()*ACTOR_VELOCITY_COEFFICIENT < -BG_VELOCITY_FLY)
					actorVelocity = -BG_VELOCITY_FLY;
				else
					actorVelocity = Gdx.input.getAccelerometerX()*ACTOR_VELOCITY_COEFFICIENT;
				// The actor wraps around horizontally. Passing x = 480 puts it just off the left
				// edge at -width, and passing -width puts it at 480.
				actor.setX(actor.getX() + actorVelocity*delta);
				if (actor.getX() > 480)
					actor.setX(0 - actor.getWidth());
				else if (actor.getX() < -actor.getWidth())
					actor.setX(480);
			}
			
			// 道具与背景出现加速减速
			if (actor.getY() > 50 && gameIsStart){
				// Deceleration only starts once the actor is above its launch height of 50. From
				// 1500 px/s at -1300 px/s², the vertical speed reaches zero after about 1.15 s and
				// then turns negative, which is the falling state gameOver detection relies on.
				propsVelocity = propsVelocity + propsAcceleration*delta;
				bgVelocity = bgVelocity + bgAcceleration*delta;
			}

			if (gameIsStart){
				// moveScreen() runs before update(), so the refill, collision, background
				// recycling and fall checks all see this frame's scroll.
				moveScreen(delta);
				update(delta);
			}
			stage.act();
		}
		
		// Coin payout after a free-play game over. The first coin leaves once getMoneyTime passes
		// 0.5 s. Resetting the timer to 0.35 then spaces later coins 0.15 s apart.
		if(canGetMoney){
			getMoneyTime += delta;
			if(getMoneyTime>0.5f){
		
			getMoneyTime = 0.35f;
			if(getMoney>0){
				// Each coin starts at the settlement panel's coin icon and flies for 0.5 s to the
				// money display icon. getMoney drops when the coin's first action runs during
				// ui_stage.act() later in this frame. getMoney2 drops only when the coin lands.
				final Image singleMoney = moneyPool.obtain();
				singleMoney.setVisible(true);
				singleMoney.setPosition(settlementGroup.getX()+getMoneyImage.getX(), settlementGroup.getY()+getMoneyImage.getY());
				singleMoney.addAction(sequence(
						run(new Runnable(){
							public void run(){
								getMoney--;
							}
						}),
						moveTo(moneyDisplayGroup.getX()+moneyImage.getX(), moneyDisplayGroup.getY()+moneyImage.getY(), 0.5f),
						run(new Runnable(){
							public void run(){
								singleMoney.setVisible(false);
								moneyPool.free(singleMoney);
								moneyDisplayGroup.clearActions();
								moneyDisplayGroup.addAction(sequence(scaleTo(1.1f, 1.1f, 0.1f), scaleTo(1.f, 1.f, 0.1f)));
								getMoney2--;
								// gameOver() has already added the whole reward to the stored
								// money, so the label shows the stored amount minus the coins
								// still in flight. With 40 stored after a reward of 3, the label
								// counts 37, 38, 39, 40 as the coins land. The label is then
								// right-aligned 10 px inside the board.
								moneyLabel.setText("" + (Data.getInstance().getMoney() - getMoney2));
								
								moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10,
										moneyBoard.getY()+5);
							}
						})
						));
				ui_stage.addActor(singleMoney);
			}else{
				// Once no coins are left to launch, sends platform message 5 (and 9 when the
				// interrupt count is at least 2) unless ads are off, then unlocks the two
				// settlement buttons.
				canGetMoney = false;
				if(!Data.getInstance().isAdFree()) {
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
		
		// Level-mode payout: each frame moves one point from final_score into cumulative_score
		// until the target is reached or final_score runs out. For example, cumulative 5 with
		// target 20 shows 5×100/20 = 25% in integer math.
		if(canAddCumulativeScore){
			if(cumulative_score < target_score && final_score > 0){
				final_score -- ;
				cumulative_score ++;
				progressPercentageLabel.setText(cumulative_score*100/target_score+"%");
				progressPercentageLabel.setPosition(
						progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2, 
						progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
			
				// The bar grows from its 36 px end caps toward the under-bar width minus 42 px. At
				// 5/20 it is 36 + 0.25×(width-42) wide.
				progress_bar.setWidth(36+(progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
				// On reaching the target, the bar's stretched nine-patch is replaced by the plain
				// region, and both bars pulse to 1.05 scale and back over 0.4 s around their
				// centres.
				if(cumulative_score == target_score){
					progress_bar_under.setOrigin(progress_bar_under.getWidth()/2, progress_bar_under.getHeight()/2);
					progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
					progress_bar.setOrigin(progress_bar.getWidth()/2, progress_bar.getHeight()/2);
					progress_bar_under.addAction(sequence(scaleTo(1.05f, 1.05f,0.2f), scaleTo(1.0f, 1.0f,0.2f)));
					progress_bar.addAction(sequence(scaleTo(1.05f, 1.05f,0.2f), scaleTo(1.0f, 1.0f,0.2f)));
				}
			}
			else{
				// The transfer has ended because the target was reached or final_score reached
				// zero. The same ad messages as the coin payout are sent, and all four level
				// buttons are enabled; gameOver() has already hidden the ones that do not apply.
				canAddCumulativeScore = false;
				if (!Data.getInstance().isAdFree()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					if (Data.getInstance().getInterrupt() >= 2) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
					}
				}
				nextButton.setDisabled(false);
				quitButton2.setDisabled(false);
				passButton.setDisabled(false);
				replayButton2.setDisabled(false);
			}
		}
		
		// The world stage is drawn before the UI stage so overlays always cover it. ui_stage is
		// acted even while paused so the pause and store panels keep animating.
		updateUI();
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// Leaving is deferred to the end of the frame. game_state 1 goes back to the games list
		// and every other state to the level list.
		if (isCanSetScreen){
			if (game_state == 1)
				mainGame.setScreen(mainGame.selectGamesScreen);
			else
				mainGame.setScreen(mainGame.selectLevelScreen);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// init() must run first, because the settlement builders and listeners read score,
		// final_score, cumulative_score and target_score.
		init();
		
		stage = new Stage(480, 800, false, batch); // world
		// The first touch on the world plays the jump sound, calls actor.jump() and starts the
		// run. Once started or over, touches do nothing. Returning true claims the touch.
		stage.addListener(new ClickListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if (!gameIsOver && !gameIsStart){
					AudioManager.getInstance().play(assets.sound_game6_jump);
					actor.jump();
					gameIsStart = true;
				}
				return true;
			}
		});
		
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown (InputEvent event, int keycode) {
				// The back key resolves one layer at a time. The platform's small full-screen view
				// takes it first, then the prompt, then the store. During play it toggles into
				// pause, or leaves if already paused. After game over it quits, but only once
				// quitButton2 has been unlocked.
				if (keycode == Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
						
					}else{
					// Hiding uses an instant scaleTo back to 0.8, which restores the scale
					// showPrompt grows from.
					if (promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}
					else if (storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// Closing the store reverses its opening: it fades, shrinks to nothing and
						// moves back to the screen centre (240, 400) over 0.2 s while the dim
						// cover fades out. Only then is it hidden and message 5 sent when ads are
						// on.
						storeGroup.addAction(sequence(
								parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(240, 400, 0.2f)),
								run(new Runnable(){
									@Override
									public void run() {
										if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
										storeGroup.setVisible(false);
									}
								})));
						black_cover.addAction(sequence(alpha(0f, 0.2f), run(new Runnable(){
							@Override
							public void run() {
								black_cover.setVisible(false);
							}
						})));
					}
					else if (!gameIsOver){
						if (pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							
							// Leaving from the pause panel sets isCanSetScreen instead of
							// switching screens inside the listener. It unloads whichever game
							// atlas matches pTypeIsLow, plus the music, and logs the level8
							// analytics event once per level, guarded by a flag in the analytics
							// preferences.
							isCanSetScreen = true;
							if (mainGame.pTypeIsLow)
								assets.manager.unload("data/game6atlas_low.atlas");
							else
								assets.manager.unload("data/game6atlas.atlas");
							assets.manager.unload("games_bg_1.mp3");
							if (game_state == 2){
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level8_06", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level8", "level8_06");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level8_06", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
							}
							else if (game_state == 3){
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level8_12", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level8", "level8_12");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level8_12", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
							}
						}
						else{
							AudioManager.getInstance().play(assets.sound_button_short);
							if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							// Pausing shows the panel and its dim cover, and gameIsPause stops
							// render() from steering, scrolling and acting the world stage.
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
					else{
						if (!quitButton2.isDisabled()){
							AudioManager.getInstance().play(assets.sound_button_long);
							
							isCanSetScreen = true;
							if (mainGame.pTypeIsLow)
								assets.manager.unload("data/game6atlas_low.atlas");
							else
								assets.manager.unload("data/game6atlas.atlas");
							assets.manager.unload("games_bg_1.mp3");
						}
					}
				}}
				// The default InputListener.keyDown returns false, so the back key is never
				// reported as handled here.
				return super.keyDown(event, keycode);
			}
		});
		
		
		ui_stage = new Stage(480, 800, false, batch);
		
		// ui_stage is first in the multiplexer, so overlays get touches before the world. The
		// empty ClickListeners on the covers and panels claim touches, which stops them from
		// starting the game or reaching widgets underneath.
		InputMultiplexer inputs = new InputMultiplexer(ui_stage, stage);

		Gdx.input.setInputProcessor(inputs);
		
		// Three 800 px background strips stacked at 0, 800 and 1600. The first uses region 0 (the
		// start image) and the others region 1. update() recycles them upward, and moveScreen()
		// compares drawables to tell whether the start image is still in use.
		background1 = new Image(assets.game6atlas.findRegion("game6_background",0));
		background1.setPosition(0, 0);
		stage.addActor(background1);
		background2 = new Image(assets.game6atlas.findRegion("game6_background",1));
		background2.setPosition(0, 800);
		stage.addActor(background2);
		background3 = new Image(assets.game6atlas.findRegion("game6_background",1));
		background3.setPosition(0, 1600);
		stage.addActor(background3);
		
		json = new Json ();
		// The first map uses jsonNumber 1 from init() in round 1 and fills y 0–750. The second is
		// a random map 2–5 (inclusive) in round 2 at y 800–1550. After both calls highestLine is
		// 1600.
		roundNumber++;
		array = json.fromJson(PositionsArray.class, Gdx.files.internal("data/map/"+jsonNumber+".json"));
		// positions must exist before the first createProps(), which copies the map into it.
		positions = new int[160];
		createProps();
		jsonNumber = MathUtils.random(2,5);
		roundNumber++;
		array = json.fromJson(PositionsArray.class, Gdx.files.internal("data/map/"+jsonNumber+".json"));
		createProps();

		actor = new Game6_Actor(assets.game6atlas);
		// The actor starts horizontally centred at y 50, the same height as groundHeight, so the
		// score starts at 0.
		actor.setPosition(240-actor.getWidth()/2, 50);
		stage.addActor(actor);
		
		// When the music is not loaded yet, it is queued and the manager is polled in a busy loop
		// until loading completes. This blocks show(), so the track is ready before play().
		if(!assets.manager.isLoaded("games_bg_1.mp3")){
        	assets.manager.load("games_bg_1.mp3", Music.class);
        while(!assets.manager.update()){}
        assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
        assets.music_games_bg_1.setLooping(true);
        }
		AudioManager.getInstance().play(assets.music_games_bg_1);
		
		scorePanel = new Image(assets.publicatlas.findRegion("score_display_panel"));
		scorePanel.setPosition(240-scorePanel.getWidth()/2, 800-scorePanel.getHeight()-10);
		ui_stage.addActor(scorePanel);
				
		LabelStyle currentScoreLabelStyle = new LabelStyle();
		currentScoreLabelStyle.font = assets.font_45;
		currentScoreLabelStyle.fontColor = Color.DARK_GRAY;
		currentScoreLabel = new Label(Integer.toString(score), currentScoreLabelStyle);
		currentScoreLabel.setPosition(
				scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2, 
				scorePanel.getY());
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		// The pause button does nothing after game over. It refers to pauseGroup and
		// pause_black_cover, which are only created further down; this works because the listener
		// runs later.
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!gameIsOver){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		// Half-transparent full-screen cover under the pause panel. Its empty listener stops
		// touches from reaching the pause button or the world.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
			
		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		pauseGroup.addListener(new ClickListener(){		
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// 20 px borders with a 400×160 middle give a 440×200 board. Placed at (20, 325), it is
		// centred horizontally on the 480 px screen.
		NinePatch getPatchPause = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		getPatchPause.setMiddleHeight(160);
		getPatchPause.setMiddleWidth(400);
		pauseBoard = new Image(getPatchPause);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred and straddles the board's top edge, half above it.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Unlike the back-key path, this quit switches screens directly inside the
				// listener, then unloads the game assets and logs the one-time level8 event.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if (game_state == 1 )
					mainGame.setScreen(mainGame.selectGamesScreen);
				else
					mainGame.setScreen(mainGame.selectLevelScreen);
				
				if (mainGame.pTypeIsLow)
					assets.manager.unload("data/game6atlas_low.atlas");
				else
					assets.manager.unload("data/game6atlas.atlas");
				assets.manager.unload("games_bg_1.mp3");
				
						if (game_state == 2){
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level8_06", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level8", "level8_06");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level8_06", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else if (game_state == 3){
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level8_12", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level8", "level8_12");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level8_12", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}	
				
			}
			
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle replayButtonStyle = new ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
		replayButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Free play (game_state 1) restarts without cost. Other states need
				// Data.useEnergy() to succeed. Otherwise the no-energy prompt opens, and
				// prompt_state 1 is set after showPrompt(), which resets it, so that confirming
				// opens the energy store.
				if(game_state == 1){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
		        	AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.megaJumpScreen);
				}
				else{
					if (Data.getInstance().useEnergy()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			        	AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						mainGame.setScreen(mainGame.megaJumpScreen);
					}else{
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
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);	
				
				// Resuming sends platform message 6, hides the pause layer and clears gameIsPause
				// so render() resumes.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
			
		});
		pauseGroup.addActor(continueButton);
		
		// Only one settlement panel is built per session. gameOver() must use the same game_state
		// test, because each branch touches widgets only its own builder creates.
		if (game_state == 1)
			initSettlement1();
		else
			initSettlement2();

		// Hidden and fully transparent until gameOver() fades it in. Its origin is the board
		// centre so the coin-landing pulse scales around the middle.
		moneyDisplayGroup= new Group();
		moneyDisplayGroup.getColor().a =0;
		moneyDisplayGroup.setVisible(false);
		ui_stage.addActor(moneyDisplayGroup);
		
		moneyBoard = new Image(assets.selectatlas.findRegion("energy_board"));
		moneyDisplayGroup.setPosition(480-10-moneyBoard.getWidth(), 800-10-moneyBoard.getHeight());
		moneyDisplayGroup.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
		moneyDisplayGroup.addActor(moneyBoard);

		moneyImage  = new Image(assets.selectatlas.findRegion("money_image"));
		// The coin icon straddles the board's left edge, 5 px in, and is vertically centred on it.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5, moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setOrigin(moneyImage.getWidth()/2, moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyImage);

		LabelStyle moneyLabelStyle = new LabelStyle();
		moneyLabelStyle.font = assets.font_35;
		moneyLabelStyle.fontColor = Color.DARK_GRAY;
		moneyLabel = new Label(""+Data.getInstance().getMoney(), moneyLabelStyle);
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10,
				moneyBoard.getY()+5);
		moneyLabel.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyLabel);
		
		// Dim cover for the store. It starts invisible at alpha 0, and the prompt's confirm button
		// fades it to 0.5.
		black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		black_cover.setSize(480, 800);
		black_cover.setPosition(0, 0);
		black_cover.getColor().a = 0;
		black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
				
		// Actor order sets stacking: pause, settlement, money display, store cover, store, then
		// the prompt cover and prompt on top. A prompt raised from inside the store therefore
		// appears above it.
		initStoreMenu();
		initPrompt();
		
		// The level6 event is logged once per level through a preference flag. The level0 event is
		// logged on every show() in every mode.
		if(game_state == 2){
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level6_06", false)){
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level6", "level6_06");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs().putBoolean("level6_06", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level0", "level0_6");
			FlurryAgent.logEvent("level", articleParams);
		}
		else if(game_state == 3){
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level6_12", false)){
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level6", "level6_12");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs().putBoolean("level6_12", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level0", "level0_6");
			FlurryAgent.logEvent("level", articleParams);
		}
		else if (game_state == 1){
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level0", "level0_6");
			FlurryAgent.logEvent("level", articleParams);
		}
	}


	@Override
	public void hide() {
		// Clearing both stages drops every actor and listener built in show(). Anything used again
		// needs show() to rebuild it.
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
		if(stage!=null) stage.dispose();
		if(ui_stage!=null) ui_stage.dispose();

	}



	/**
	 * Resets one session. In level modes the stored progress is loaded as cumulative_score and the
	 * target comes from the matching constant. For game_state 1 neither value is touched, because
	 * only the level settlement reads them.
	 */
	void init(){
		isCanSetScreen = false;
		score = 0;
		final_score = 0;
		
		if (game_state == 2){
			cumulative_score = Data.getInstance().getPrefs().getInteger("game6_score", 0); 
			target_score = FIRST_TARGETSCORE;
		}
		else if (game_state == 3){
			cumulative_score = Data.getInstance().getPrefs().getInteger("game12_score", 0); 
			target_score = SECOND_TARGETSCORE;
		}
		canAddCumulativeScore = false;
		
		highestLine = 0;
		// Game over triggers when the actor falls below lowestLine-200, which starts at 50, the
		// launch height. All three lines scroll down with the world in moveScreen().
		lowestLine = 0 + 50*5;
		groundHeight = 0 + 50;
		jsonNumber = 1;
		roundNumber = 0;
		// Launch at 1500 px/s for props and 600 for backgrounds, with decelerations of 1300 and
		// 900 px/s².
		propsVelocity = PROPS_VELOCITY_JUMP;
		bgVelocity = BG_VELOCITY_FLY;
		
		propsAcceleration = -1300;
		bgAcceleration = -900;
		actorVelocity = 0;
		
		gameIsStart = false;
		gameIsPause = false;
		gameIsOver = false;
		
		activeProps = new Array<Game6_Props>();
		// Pools create new props and coin images from the current atlases only when no freed
		// instance is available.
		propsPool = new Pool<Game6_Props>(){
			@Override
			protected Game6_Props newObject() {
				return new Game6_Props(assets.game6atlas);
			}	
		};
		
		moneyPool= new Pool<Image>(){
			@Override
			protected Image newObject() {
				return  new Image(assets.publicatlas.findRegion("single_money_image")) ;
			}	
		};
		// getMoney counts coins not yet launched and getMoney2 coins not yet landed. Both start at
		// 0, so render()'s payout block does nothing until gameOver() fills them.
		getMoney = 0;
		getMoney2 = 0;
		canGetMoney = false;
		getMoneyTime = 0;
		
		
	}
	
	/**
	 * Level score conversion: the first 30 points count once, each point above 30 counts 2.5, and
	 * each point above 60 counts a further 4. Targets are 20 for game_state 2 and 55 for
	 * game_state 3.
	 */
	final static int FIRST_TARGETSCORE = 20;
	final static int SECOND_STAGESCORE = 30;
	final static int SECOND_TARGETSCORE = 55;
	final static int THIRD_STAGESCORE = 60;
	final static float SECOND_STAGECOEFFICENT = 2.5f;
	final static float THIRD_STAGECOEFFICENT = 4f;

	int cumulative_score;
	int target_score;
	boolean canAddCumulativeScore;
	int final_score;
	
	
	
	
	int getMoney ,getMoney2;
	Label getMoneyLabel, progressPercentageLabel,getTextLabel,finalScoreTextLabel,
	finalScoreLabel,highScoreTextLabel, highScoreLabel,
	store_energyLabel,store_moneyLabel,
	moneyLabel, currentScoreLabel,extraScoreLabel,progressTextLabel,passMoneyLabel;
	
	boolean canGetMoney;
	float getMoneyTime;
	
	/**
	 * Free-play settlement. The panel shows the coin reward, the score and the stored high score.
	 * Quit and replay stay disabled until render() has finished flying the coins.
	 */
	void initSettlement1(){
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0f;
		settlement_black_cover.setPosition(0, 0);
		settlement_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);
		
		// The group starts at the screen centre with scale 0. setTransform(true) makes that scale
		// apply to its children, so gameOver() can grow it to full size while moving it to (50,
		// 170).
		settlementGroup = new Group();
		settlementGroup.setPosition(480/2, 800/2);
		settlementGroup.setScale(0f);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){		
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
        ui_stage.addActor(settlementGroup);
        settlementGroup.setVisible(false);
		
        NinePatch getPatch4 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		getPatch4.setMiddleHeight(435);
        settlementBoard = new Image(getPatch4);
        settlementGroup.addActor(settlementBoard);
        
        settlementTitle = new Image(assets.publicatlas.findRegion("title_gameover"));
        settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
        settlementGroup.addActor(settlementTitle);
        
        LabelStyle getTextLabelStyle = new LabelStyle();
        getTextLabelStyle.font = assets.font_45;
        getTextLabelStyle.fontColor = Color.DARK_GRAY;
        getTextLabel = new Label("GET: ", getTextLabelStyle);
        getTextLabel.setPosition(100, 360);
        getTextLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(getTextLabel);
    	getMoneyImage  = new Image(assets.selectatlas.findRegion("money_image"));
        // The coin icon follows the measured width of "GET: ", and the amount label follows the
        // icon.
        getMoneyImage.setPosition(getTextLabel.getX()+getTextLabel.getTextBounds().width+10,getTextLabel.getY());
        settlementGroup.addActor(getMoneyImage);
        
        LabelStyle getMoneyLabelStyle = new LabelStyle();
        getMoneyLabelStyle.font = assets.font_45;
        getMoneyLabelStyle.fontColor = Color.DARK_GRAY;
        getMoneyLabel = new Label("0",getMoneyLabelStyle);
        getMoneyLabel.setPosition(getMoneyImage.getX()+getMoneyImage.getWidth()+10, getTextLabel.getY());
        getMoneyLabel.setTouchable(Touchable.disabled);
        settlementGroup.addActor(getMoneyLabel);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 255);
		settlementGroup.addActor(displayBar1);
		
		LabelStyle finalScoreTextLabelStyle = new LabelStyle();
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Score", finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,
				displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		LabelStyle finalScoreLabelStyle = new LabelStyle();
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		displayBar2 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar2.setPosition(settlementBoard.getWidth()/2-displayBar2.getWidth()/2, 137);
		settlementGroup.addActor(displayBar2);
		
		LabelStyle highScoreTextLabelStyle = new LabelStyle();
		highScoreTextLabelStyle.font = assets.font_35;
		highScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		highScoreTextLabel = new Label("High Score", highScoreTextLabelStyle);
		highScoreTextLabel.setPosition(settlementBoard.getWidth()/2-highScoreTextLabel.getTextBounds().width/2, 
				displayBar2.getY()+displayBar2.getHeight());
		highScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreTextLabel);
		
		LabelStyle highScoreLabelStyle = new LabelStyle();
		highScoreLabelStyle.font = assets.font_45;
		highScoreLabelStyle.fontColor = Color.WHITE;
		// Shows the stored high score for now; gameOver() refreshes it after a possible new
		// record.
		highScoreLabel = new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game6highscore", 0)), highScoreLabelStyle);
		highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2, displayBar2.getY());
		highScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreLabel);
		
		ButtonStyle quitButtonStyle2 = new ButtonStyle();
		quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(quitButtonStyle2);
		quitButton2.setPosition(40, 30);
		quitButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The disabled state is checked here, so clicks before the payout finishes do
				// nothing.
				if (!quitButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					
					if (game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else
						mainGame.setScreen(mainGame.selectLevelScreen);
					
					if (mainGame.pTypeIsLow)
						assets.manager.unload("data/game6atlas_low.atlas");
					else
						assets.manager.unload("data/game6atlas.atlas");
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		settlementGroup.addActor(quitButton2);
		
		ButtonStyle replayButtonStyle2 = new ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()-replayButton2.getWidth()-40, 30);
		replayButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!replayButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					mainGame.setScreen(mainGame.megaJumpScreen);
				}
			}
		});
		settlementGroup.addActor(replayButton2);
		
		quitButton2.setDisabled(true);
		replayButton2.setDisabled(true);
	}
	/**
	 * Level settlement. The panel shows the raw score, the bonus from the stage conversion, and a
	 * progress bar toward target_score. Next, quit, pass and replay start disabled, and gameOver()
	 * hides the group that does not apply.
	 */
	void initSettlement2(){
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0f;
		settlement_black_cover.setPosition(0, 0);
		settlement_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
        ui_stage.addActor(settlement_black_cover);
        settlement_black_cover.setVisible(false);
		
		settlementGroup = new Group();
		settlementGroup.setPosition(480/2, 800/2);
		settlementGroup.setScale(0f);
		settlementGroup.setTransform(true);
		settlementGroup.addListener(new ClickListener(){		
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
        ui_stage.addActor(settlementGroup);
        settlementGroup.setVisible(false);
		
        NinePatch getPatch4 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		getPatch4.setMiddleHeight(445);
        settlementBoard = new Image(getPatch4);
        settlementGroup.addActor(settlementBoard);
        
        settlementTitle = new Image(assets.publicatlas.findRegion("title_score"));
        settlementTitle.setPosition(settlementBoard.getWidth()/2-settlementTitle.getWidth()/2, settlementBoard.getHeight()-settlementTitle.getHeight()/2);
        settlementGroup.addActor(settlementTitle);

		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar",1));
		displayBar1.setPosition(settlementBoard.getWidth()/2-displayBar1.getWidth()/2, 335);
		settlementGroup.addActor(displayBar1);
		
		LabelStyle finalScoreTextLabelStyle = new LabelStyle();
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Final Score", finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth()/2-finalScoreTextLabel.getTextBounds().width/2,
				displayBar1.getY()+displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		LabelStyle finalScoreLabelStyle = new LabelStyle();
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		LabelStyle extraScoreLabelStyle = new LabelStyle();
		extraScoreLabelStyle.font = assets.font_40;
		extraScoreLabelStyle.fontColor = Color.DARK_GRAY;
		// Both scores are 0 after init(), so this reads "+0" until gameOver() rewrites it.
		extraScoreLabel = new Label("+"+Integer.toString(final_score-score), extraScoreLabelStyle);
		extraScoreLabel.setPosition(displayBar1.getX()+ displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width,
				displayBar1.getY());
		extraScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(extraScoreLabel);
		
		progress_bar_under = new Image(assets.publicatlas.findRegion("progress_bar_under"));
		progress_bar_under.setPosition(settlementBoard.getWidth()/2-progress_bar_under.getWidth()/2, 217);
		settlementGroup.addActor(progress_bar_under);
		
		// The fill is a nine-patch with 18 px end caps inset 3 px inside the under-bar, so its
		// middle can grow up to width-42. Stored progress above the target is drawn as full. With
		// 10/20 the middle is half that span.
		NinePatch getPatch5 = new NinePatch(assets.publicatlas.findRegion("progress_bar"),18,18,20,20);
		if(cumulative_score > target_score){
			getPatch5.setMiddleWidth((progress_bar_under.getWidth()-6-36)*1);
		}else{
			getPatch5.setMiddleWidth((progress_bar_under.getWidth()-6-36)*cumulative_score/target_score);
		}
		progress_bar = new Image(getPatch5);
		progress_bar.setPosition(progress_bar_under.getX()+3, progress_bar_under.getY()+3);
		settlementGroup.addActor(progress_bar);
		
		LabelStyle progressTextLabelStyle = new LabelStyle();
		progressTextLabelStyle.font = assets.font_35;
		progressTextLabelStyle.fontColor = Color.DARK_GRAY;
		progressTextLabel = new Label("Progress", progressTextLabelStyle);
		progressTextLabel.setPosition(settlementBoard.getWidth()/2-progressTextLabel.getTextBounds().width/2,
				progress_bar_under.getY()+progress_bar_under.getHeight());
		progressTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressTextLabel);
		
		LabelStyle progressPercentageLabelStyle = new LabelStyle();
		progressPercentageLabelStyle.font = assets.font_45;
		progressPercentageLabelStyle.fontColor = Color.DARK_GRAY;
		// The starting percentage shows the stored progress before this run, capped at 100%.
		if(cumulative_score > target_score)
			progressPercentageLabel = new Label("100%", progressPercentageLabelStyle);
		else
		progressPercentageLabel = new Label(cumulative_score*100/target_score+"%", progressPercentageLabelStyle);
		progressPercentageLabel.setPosition(
				progress_bar_under.getX()+progress_bar_under.getWidth()/2-progressPercentageLabel.getTextBounds().width/2, 
				progress_bar_under.getY()+progress_bar_under.getHeight()/2-progressPercentageLabel.getHeight()/2);
		progressPercentageLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressPercentageLabel);		
		
		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
		nextButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
		nextButton = new Button(nextButtonStyle);
		nextButton.setPosition(settlementBoard.getWidth()/2-nextButton.getWidth()/2, 75);
		nextButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!nextButton.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					
					if (game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else
						mainGame.setScreen(mainGame.selectLevelScreen);
					
					if (mainGame.pTypeIsLow)
						assets.manager.unload("data/game6atlas_low.atlas");
					else
						assets.manager.unload("data/game6atlas.atlas");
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
		quitButton2.setPosition(nextButton.getX(), 30);
		quitButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!quitButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					
					if (game_state == 1)
						mainGame.setScreen(mainGame.selectGamesScreen);
					else
						mainGame.setScreen(mainGame.selectLevelScreen);
					
					if (mainGame.pTypeIsLow)
						assets.manager.unload("data/game6atlas_low.atlas");
					else
						assets.manager.unload("data/game6atlas.atlas");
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
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!passButton.isDisabled()){
					// Passing costs pass_money. On success it writes the target as the stored
					// score and sets the level's completion flag, which counts the level as
					// cleared. It also logs the level7 event once and leaves for the level list.
					// If the money is short, the money-store prompt opens instead.
					if(Data.getInstance().spendMoney(pass_money)){
						AudioManager.getInstance().play(assets.sound_button_long);
						
						moneyLabel.setText(""+Data.getInstance().getMoney());
						
						Data.getInstance().addPassTimes();
						
						if(game_state == 2){
							Data.getInstance().getPrefs().putInteger("game6_score",target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game6", false)){
								Data.getInstance().getPrefs().putBoolean("game6", true);
							}
							Data.getInstance().getPrefs().flush();
							
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level7_06", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level7", "level7_06");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_06", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else if(game_state == 3){
							Data.getInstance().getPrefs().putInteger("game12_score",target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game12", false)){
								Data.getInstance().getPrefs().putBoolean("game12", true);
							}
							Data.getInstance().getPrefs().flush();
							
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level7_12", false)){
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level7", "level7_12");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_12", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						
						mainGame.setScreen(mainGame.selectLevelScreen);
						if (mainGame.pTypeIsLow)
							assets.manager.unload("data/game6atlas_low.atlas");
						else
							assets.manager.unload("data/game6atlas.atlas");
						assets.manager.unload("games_bg_1.mp3");
					}else{
						showPrompt("Not enough money");
						prompt_state = 2;
					}
				}
			}
		});
		passButton.setDisabled(true);
		settlementGroup.addActor(passButton);
		
		// The pass price rises with each pass bought: 15, then 30, then 50 for every later pass.
		if(Data.getInstance().getPassTimes()==0)
		pass_money = 15;
		else if(Data.getInstance().getPassTimes()==1)
		pass_money = 30;
		else
		pass_money = 50;
		LabelStyle passMoneyLabelStyle = new LabelStyle();
		passMoneyLabelStyle.font = assets.font_40;
		passMoneyLabelStyle.fontColor = Color.WHITE;
		passMoneyLabel = new Label(""+pass_money, passMoneyLabelStyle);
		passMoneyLabel.setPosition( passButton.getX()+140,
				passButton.getY()+passButton.getHeight()/2-passMoneyLabel.getHeight()/2);
		passMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(passMoneyLabel);		
		
		ButtonStyle replayButtonStyle2 = new ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth()/2 - replayButton2.getWidth()/2 , quitButton2.getY() + quitButton2.getHeight() + 10 );
		replayButton2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!replayButton2.isDisabled()){
					// Replaying a level costs one energy, the same rule as the pause panel's
					// replay.
					if (Data.getInstance().useEnergy()){
						AudioManager.getInstance().play(assets.sound_button_long);
						
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			        	
						mainGame.setScreen(mainGame.megaJumpScreen);
					}else{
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
	 * 0 means confirming the prompt only closes it, 1 opens the store on the energy tab, and 2
	 * opens or switches the store to the money tab.
	 */
	int prompt_state;
	Label prompt_label;
	Group energy_store;
	
	Group money_store;
	int pass_money;

	void initPrompt(){
		// An Image with no drawable draws nothing but still takes touches while visible, so it
		// blocks everything below the prompt.
		transparent_cover = new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
		});
        ui_stage.addActor(transparent_cover);
        transparent_cover.setVisible(false);
		
		promptGroup = new Group();
        ui_stage.addActor(promptGroup);
        
        NinePatch getPatch12 = new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);
		getPatch12.setMiddleWidth(400);
		getPatch12.setMiddleHeight(140);
        prompt_board = new Image(getPatch12);
        // The group is sized to the board so its centre origin lets showPrompt() grow it from 0.8
        // to 1.
        promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
        promptGroup.setPosition(240-prompt_board.getWidth()/2, 450-prompt_board.getHeight()/2);
        promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
        promptGroup.setScale(0.8f);
        promptGroup.setVisible(false);
        promptGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
        });
        promptGroup.addActor(prompt_board);
        
        LabelStyle promptLabelStyle = new LabelStyle();
        promptLabelStyle.font = assets.font_30;
        promptLabelStyle.fontColor = Color.valueOf("494949");
        prompt_label = new Label("No energy, please wait OR buy",promptLabelStyle);
        prompt_label.setWidth(prompt_board.getWidth()-40);
        prompt_label.setWrap(true);
        prompt_label.setAlignment(0);
        prompt_label.setPosition(prompt_board.getWidth() /2 - prompt_label.getWidth()/2,
        		prompt_board.getHeight()-40-prompt_label.getHeight());
        System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
        System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
        promptGroup.addActor(prompt_label);
        
        ButtonStyle confirmButtonStyle = new ButtonStyle();
		confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
				// Confirming hides the prompt and acts on prompt_state. For 1, it opens the store
				// with its grow animation and the dim cover, selects the energy tab and logs a
				// store event. For 2, it opens the store only if it is closed (a prompt can come
				// from inside the store) and selects the money tab. Both reset prompt_state to 0.
				if(prompt_state == 1){

					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					storeGroup.setVisible(true);
					storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(10, 22, 0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(alpha(0.5f, 0.2f));

					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);

					money_store.setVisible(false);
					energy_store.setVisible(true);
					// toFront() puts the shown panel above the hidden one and then the selected
					// tab button above that panel, so the tab overlaps the panel edge.
					energy_store.toFront();
					energy_switch.toFront();

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("store", "store_02");
					FlurryAgent.logEvent("store", articleParams);
					
					prompt_state = 0;
				}
				else if(prompt_state == 2){
					if (!storeGroup.isVisible()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(10, 22, 0.2f)));
						black_cover.setVisible(true);
						black_cover.addAction(alpha(0.5f, 0.2f));

						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("store", "store_02");
						FlurryAgent.logEvent("store", articleParams);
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
        prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5, 
        		prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
        prompt_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
			}
		});
        promptGroup.addActor(prompt_closeButton);
        
        prompt_state = 0;
	}
	/**
	 * Sets the text and resets prompt_state to 0, then shows the dialog with a 0.2 s grow.
	 */
	void showPrompt(String string){
		// Because prompt_state is reset here, callers that want the confirm button to open the
		// store set it after this call.
		prompt_label.setText(string);
		prompt_state = 0;
		
        transparent_cover.setVisible(true);
        promptGroup.addAction(sequence(visible(true),scaleTo(1.0f, 1.0f , 0.2f)));
	}
	
	/**
	 * Runs every frame. While the store is open it rewrites and right-aligns the money and energy
	 * counts, so purchases show up immediately.
	 */
	void updateUI(){
		
		if(storeGroup.isVisible()){
    		store_moneyLabel.setText(""+Data.getInstance().getMoney());
    		store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,
    				store_moneyBoard.getY());
    		
    		store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
    		store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,
    				store_energyBoard.getY());

    	}
		
	}
	
	void initStoreMenu(){
		storeGroup = new Group();
        // The store starts collapsed at the screen centre with scale 0 and alpha 0. Opening it
        // animates it to (10, 22) at full size.
        storeGroup.setPosition(240,400);
		storeGroup.setScale(0f);
		storeGroup.getColor().a = 0;
		storeGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {}
        });
		ui_stage.addActor(storeGroup);
        
		storeGroup.setVisible(false);

        Group switchGroup = new Group();
        storeGroup.addActor(switchGroup);
        
        ButtonStyle energy_switchStyle = new ButtonStyle();
		energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch = new Button(energy_switchStyle);
		// The energy tab's top edge sits at y 705, the panel height, and the money tab sits 10 px
		// below it. Both panels sit 72 px to the right of the tabs.
		energy_switch.setPosition(0, 705-energy_switch.getHeight());
		energy_switch.setDisabled(false);
		energy_switch.addListener(new ClickListener(){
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
		
		ButtonStyle money_switchStyle = new ButtonStyle();
		money_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch = new Button(money_switchStyle);
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY()-10-energy_switch.getHeight());
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener(){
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
		
		NinePatch getPatch1 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		getPatch1.setMiddleWidth(333);
		// 20 px borders around a 333×665 middle give a 373×705 panel.
		getPatch1.setMiddleHeight(665);
		money_store_panel = new Image (getPatch1);
		money_store.addActor(money_store_panel);
		
		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		for(int i=0;i<money_price_panel.length;i++){
			money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg",i));
			// Grid slot from the index: i%2 picks the column and i/2 the row, with a 16 px gap
			// centred on the panel. For i = 3 (right column, row 1): x = panelWidth/2 + 8, y =
			// panelHeight - 80 - h - (h+16).
			money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8 + i%2*(16+money_price_panel[i].getWidth()), 
				money_store_panel.getHeight()-80-money_price_panel[i].getHeight() - (i/2*(money_price_panel[i].getHeight()+16)));
			money_store.addActor(money_price_panel[i]);
			
			ButtonStyle money_buy_buttonStyle = new ButtonStyle();
			money_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
			money_buy_button[i] = new NewButton(money_buy_buttonStyle);
			money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2, 
					money_price_panel[i].getY()+8 );
			final int indexI = i;
			money_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Money packs are not priced here; the index is sent as the message code to
					// the activity's billing handler.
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
		
		NinePatch getPatch2 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		getPatch2.setMiddleWidth(333);
		getPatch2.setMiddleHeight(665);
		energy_store_panel = new Image (getPatch2);
		energy_store.addActor(energy_store_panel);
		
		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for(int i=0;i<energy_price_panel.length;i++){
			// Slots 0–3 use energy regions 0–3, and slots 4–5 use clear-prop regions 0–1, which is
			// why the region index is shifted by 4.
			if(i<4){
			energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg",i));
			}
			else{
			energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg",i-4));	
			}
			energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8 + i%2*(16+energy_price_panel[i].getWidth()), 
				energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight() - (i/2*(energy_price_panel[i].getHeight()+16)));
			energy_store.addActor(energy_price_panel[i]);
			
			ButtonStyle energy_buy_buttonStyle = new ButtonStyle();
			if(i<4){
			energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			}
			else{
			energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));	
			}
			energy_buy_button[i] = new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2, 
					energy_price_panel[i].getY()+8 );
			final int indexI = i;
			energy_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {

					// Prices in money: slot 0 costs 50 for 20 energy, slot 1 costs 100 for 50,
					// slot 2 costs 200 for 120, and slot 3 costs 500 for unlimited energy. Slots
					// 0–3 are refused while energy is already unlimited. Slots 4 and 5 cost 10 and
					// 40 for 1 and 5 clear props. A failed spendMoney opens the prompt with
					// prompt_state 2, which switches to the money tab.
					if(indexI == 0){
						if (Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else {
							if(Data.getInstance().spendMoney(50)){
								Data.getInstance().addEnergy(20);
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("store", "store_03");
								FlurryAgent.logEvent("store", articleParams);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if(indexI == 1){
						if (Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else {
							if(Data.getInstance().spendMoney(100)){
								Data.getInstance().addEnergy(50);
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("store", "store_03");
								FlurryAgent.logEvent("store", articleParams);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if(indexI == 2){
						if (Data.getInstance().getEnergyFree())
							showPrompt("Your energy is free");
						else {
							if(Data.getInstance().spendMoney(200)){
								Data.getInstance().addEnergy(120);
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("store", "store_03");
								FlurryAgent.logEvent("store", articleParams);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if(indexI == 3){
						if (Data.getInstance().getEnergyFree())
							showPrompt("You have already bought this");
						else {
							if(Data.getInstance().spendMoney(500)){
								Data.getInstance().setEnergyFree();
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("store", "store_03");
								FlurryAgent.logEvent("store", articleParams);
							}
							else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if (indexI == 4){
						if(Data.getInstance().spendMoney(10)){
							Data.getInstance().addClearProps(1);
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool", articleParams);
						}
						else{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
						
					}
					else if (indexI == 5){
						if(Data.getInstance().spendMoney(40)){
							Data.getInstance().addClearProps(5);
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool", articleParams);
							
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
		storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, 
				money_store_panel.getHeight()-15);
		storeGroup.addActor(storeTitle);
		
        ButtonStyle store_closeButtonStyle = new ButtonStyle();
		store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
        store_closeButton = new NewButton(store_closeButtonStyle);
        // The close button sits half outside the panel's top-right corner. Closing runs the same
        // reverse animation as the back key.
        store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5,
        		money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
        store_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				storeGroup.addAction(sequence(
						parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(240, 400, 0.2f)),
						run(new Runnable(){
							@Override
							public void run() {
								if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								storeGroup.setVisible(false);
							}
						})));
				black_cover.addAction(sequence(alpha(0f, 0.2f), run(new Runnable(){
						@Override
						public void run() {
							black_cover.setVisible(false);
						}
				})));
			}
		});
        storeGroup.addActor(store_closeButton);
        
        
        // 5 px borders around a 146×36 middle give 156×46 boards. The same NinePatch backs both
        // the energy and money boards.
        NinePatch getPatch3 = new NinePatch(assets.selectatlas.findRegion("switch_background"),5,5,5,5);
		getPatch3.setMiddleWidth(146);
		getPatch3.setMiddleHeight(36);

        store_energyBoard = new Image(getPatch3);
        store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2 - store_energyBoard.getWidth()-10,
        		money_store_panel.getHeight()-25-store_energyBoard.getHeight());
        storeGroup.addActor(store_energyBoard);
        
        store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
        store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
        store_energyImage.setScale(0.65f);
        // The icon is scaled to 0.65 around its own centre and vertically centred on the board's
        // left edge.
        store_energyImage.setPosition(store_energyBoard.getX(),
        		store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
        storeGroup.addActor(store_energyImage);
        
        LabelStyle store_energyLabelStyle = new LabelStyle();
        store_energyLabelStyle.font = assets.font_35;
        store_energyLabelStyle.fontColor =Color.WHITE;
        store_energyLabel = new Label(Data.getInstance().getEnergy()+"/10", store_energyLabelStyle);
        store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,
        		store_energyBoard.getY());
        store_energyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_energyLabel);
        
        
        
        store_moneyBoard = new Image(getPatch3);
        store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20,
        		store_energyBoard.getY());
        storeGroup.addActor(store_moneyBoard);
        
        store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
        store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
        store_moneyImage.setScale(0.65f);
        store_moneyImage.setPosition(store_moneyBoard.getX(), 
        		store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
        storeGroup.addActor(store_moneyImage);
        
        LabelStyle store_moneyLabelStyle = new LabelStyle();
        store_moneyLabelStyle.font = assets.font_35;
        store_moneyLabelStyle.fontColor = Color.WHITE;
        store_moneyLabel = new Label(""+Data.getInstance().getMoney(), store_moneyLabelStyle);
        store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,
        		store_moneyBoard.getY());
        store_moneyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_moneyLabel);
	}

	void createProps(){
		// highestLine is raised by one screen before the map is placed, so it tracks the top of
		// the newest map.
		highestLine = highestLine + 800;
		System.out.println(highestLine);
		for (int i=0; i<16; i++){
			for (int j=0; j<10; j++){
				// The map's rows are flipped. Map row 15 becomes positions row 0 (the bottom), so
				// the first row in the file ends up at the top of the screen.
				positions[i*10+j] = array.data[(15-i)*10+j];
			}
		}
		
		for (int i=0; i<positions.length; i++){
			if (positions[i]!=0){
				Game6_Props p = propsPool.obtain();
				if (roundNumber == 1){ // 首次初始化出的道具
					// Cell i becomes column i%10 at 48 px spacing and row i/10 at 50 px spacing.
					// Cell 23 lands at (144, 100), or (144, 900) for later rounds, which sit one
					// screen higher.
					p.InitPositons(i%10*48, i/10*50);
				}
				else { // 后来加载的道具
					p.InitPositons(i%10*48, i/10*50+800);
				}
				activeProps.add(p);
				stage.addActor(p);
			}
		}
	}
	
	/**
	 * Each frame's vertical step is v·dt + a·dt²/2. At 1500 px/s and -1300 px/s² with dt = 1/60,
	 * that is 25 - 0.18 ≈ 24.8 px.
	 */
	void moveScreen(float delta){
		// Below 300 px the actor itself carries the step, and the world stays still.
		if (actor.getY() <= ACTOR_HIGHEST_HEIGHT){
			actor.move(propsVelocity*delta + propsAcceleration*delta*delta/2);
		}
		else if (background1.getDrawable() != background2.getDrawable() && background1.getY()>=0 && propsVelocity < 0){
			background1.setY(0);
			actor.move(propsVelocity*delta + propsAcceleration*delta*delta/2);
		}
		else{
			// The start image scrolls with the props, so the ground stays under them. Once it has
			// been swapped for the repeating image, the backgrounds scroll at the slower
			// bgVelocity, giving a parallax effect.
			if (background1.getDrawable() != background2.getDrawable()){
				background1.setY(background1.getY()- (propsVelocity*delta + propsAcceleration*delta*delta/2));
				background2.setY(background2.getY()-(propsVelocity*delta + propsAcceleration*delta*delta/2));
				background3.setY(background3.getY()-(propsVelocity*delta + propsAcceleration*delta*delta/2));
			}
			else {
				background1.setY(background1.getY()-(bgVelocity*delta + bgAcceleration*delta*delta/2));
				background2.setY(background2.getY()-(bgVelocity*delta + bgAcceleration*delta*delta/2));
				background3.setY(background3.getY()-(bgVelocity*delta + bgAcceleration*delta*delta/2));
			}
			
			for (int i=0; i<activeProps.size; ++i){
				Game6_Props p = activeProps.get(i);
				p.move(propsVelocity*delta + propsAcceleration*delta*delta/2);
			}
			// The bookkeeping lines scroll with the props so they stay in world terms for the
			// refill, fall and score checks.
			highestLine = highestLine -(propsVelocity*delta + propsAcceleration*delta*delta/2);
			lowestLine = lowestLine -(propsVelocity*delta + propsAcceleration*delta*delta/2);
			groundHeight = groundHeight -(propsVelocity*delta + propsAcceleration*delta*delta/2);
		}
	}
	
	void update(float delta){
		
		// Once the top of the loaded maps drops to the top of the screen, a random map 6–14
		// (inclusive) is loaded one screen up.
		if (highestLine <= 800){
			roundNumber ++;
			jsonNumber = MathUtils.random(6,14);
			array = json.fromJson(PositionsArray.class, Gdx.files.internal("data/map/"+jsonNumber+".json"));
			createProps();
		}
		for (int i=0; i<activeProps.size; ++i){
			Game6_Props p = activeProps.get(i);
			// Props more than 100 px below the screen are dropped from the list and returned to
			// the pool.
			if (p.getY()<-100){
				activeProps.removeIndex(i);
				propsPool.free(p);
			}
			// lowestLine is checked on every loop iteration and rises by 50 each time it is below
			// -100, keeping the fall threshold close to the screen.
			if (lowestLine < -100){
				lowestLine += 50;
			}
			// Collecting a prop plays a sound and returns it to the pool. If the actor is slower
			// than 800 px/s, including while falling, its speed is raised to 800 and the
			// backgrounds to 600; a faster climb is left unchanged.
			if (p.getY()>=-100 && p.getRectangle().overlaps(actor.getRectangle())){
				AudioManager.getInstance().play(assets.sound_game6_eat);
				activeProps.removeIndex(i);
				propsPool.free(p);
				if (propsVelocity <= PROPS_VELOCITY_FLY){
					propsVelocity = PROPS_VELOCITY_FLY;
					bgVelocity = BG_VELOCITY_FLY;
				}
			}
		}
		// A strip more than 1200 px below the screen is moved 800 px above the strip before it in
		// the cycle. When background1 is recycled it takes the repeating image, which is the
		// drawable change moveScreen() watches for.
		if (background1.getY() <= -1200){
			background1.setY(background3.getY()+800);
			background1.setDrawable(background2.getDrawable());
		}
		if (background2.getY() <= -1200){
			background2.setY(background1.getY()+800);
		}
		if (background3.getY() <= -1200){
			background3.setY(background2.getY()+800);
		}
		// The run ends when the actor is falling and has dropped 200 px below lowestLine. Speeds
		// are zeroed, and background1 is pinned to 0 if the start image is still showing.
		if (propsVelocity < 0 && actor.getY() < (lowestLine-200)){
			gameIsStart = false;
			gameIsOver = true;
			AudioManager.getInstance().stopMusic();
			gameOver();
			if (background1.getDrawable() != background2.getDrawable() && background1.getY()>=0){
				background1.setY(0);
			}
			propsVelocity = 0;
			bgVelocity = 0;
		}
		// Score only rises: it is the integer number of 150 px steps above the ground. With the
		// actor at 300 and groundHeight at -1200, it is (300+1200)/150 = 10.
		if ((actor.getY() - groundHeight)/FLY_HEIGHT > score){
			score = (int) ((actor.getY() - groundHeight)/FLY_HEIGHT);
			updateScore();
		}
	}
	
	void updateScore(){
		currentScoreLabel.setText(Integer.toString(score));
		currentScoreLabel.setPosition(
				scorePanel.getX()+scorePanel.getWidth()/2-currentScoreLabel.getTextBounds().width/2, 
				scorePanel.getY());
	}

	/**
	 * Must match the settlement panel built in show(). game_state 1 uses the coin and high-score
	 * widgets, and every other state uses the progress widgets.
	 */
	void gameOver(){
		AudioManager.getInstance().play(assets.sound_games_settlement);
		if (game_state == 1){
		settlement_black_cover.setVisible(true);
        settlement_black_cover.addAction(alpha(0.5f, 0.3f));
        settlementGroup.setVisible(true);
		// The panel grows and moves to (50, 170) over 0.3 s. Only after that does canGetMoney
		// start render()'s coin flight.
		settlementGroup.addAction(sequence(parallel(scaleTo(1, 1,0.3f),moveTo(50,  170, 0.3f)), run(new Runnable(){
			public void run(){
				canGetMoney = true;
			}
		})));

		moneyDisplayGroup.addAction(sequence(visible(true), fadeIn(0.3f)));
		// The reward is 5% of the score, cut to an integer, so score 57 gives 2. It is added to
		// the stored money at once; the animation only replays it for display.
		getMoney = (int) (score*0.05);
		getMoney2 = getMoney;
        getMoneyLabel.setText(""+getMoney);
		
		Data.getInstance().addMoney(getMoney);

		// A new record plays a sound and is stored before the labels are refreshed, so the
		// high-score label shows the new value.
		if (score > Data.getInstance().getPrefs().getInteger("game6highscore", 0)){
			AudioManager.getInstance().play(assets.sound_games_newrecord);
			Data.getInstance().getPrefs().putInteger("game6highscore", score);
			Data.getInstance().getPrefs().flush();
		}
		
		finalScoreLabel.setText(Integer.toString(score));
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());

		highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game6highscore", 0)));
		highScoreLabel.setPosition(settlementBoard.getWidth()/2-highScoreLabel.getTextBounds().width/2, displayBar2.getY());
		}
		else{
        // For example, score 70 gives 30 + 40×2.5 + 10×4 = 170, score 40 gives 30 + 10×2.5 = 55,
        // and score 31 gives 32.5, cut to 32.
        final_score =(int) (Math.min(score, SECOND_STAGESCORE) + Math.max(score-SECOND_STAGESCORE, 0)*SECOND_STAGECOEFFICENT
        		+ Math.max(score-THIRD_STAGESCORE, 0)*THIRD_STAGECOEFFICENT);
        // If this run reaches the target, only the next button stays visible. Otherwise next is
        // hidden and quit, pass with its price, and replay remain.
        if(cumulative_score + final_score >= target_score){
        	quitButton2.setVisible(false);
            passButton.setVisible(false);
            passMoneyLabel.setVisible(false);
        replayButton2.setVisible(false);
	    }else{
	    	nextButton.setVisible(false);
        }
		settlement_black_cover.setVisible(true);
        settlement_black_cover.addAction(alpha(0.5f, 0.3f));
        settlementGroup.setVisible(true);
		// The panel animates in, waits 0.5 s, and then canAddCumulativeScore starts the point
		// transfer in render().
		settlementGroup.addAction(sequence(parallel(scaleTo(1, 1,0.3f),moveTo(50, 160, 0.3f)),
				delay(0.5f),
				run(new Runnable(){
			public void run(){
				canAddCumulativeScore = true;
			}
		})));
		moneyDisplayGroup.addAction(sequence(visible(true), fadeIn(0.3f)));
		finalScoreLabel.setText(Integer.toString(score));
		finalScoreLabel.setPosition(settlementBoard.getWidth()/2-finalScoreLabel.getTextBounds().width/2, displayBar1.getY());
		
		extraScoreLabel.setText("+"+Integer.toString(final_score-score));
		extraScoreLabel.setPosition(displayBar1.getX()+ displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width, 
				displayBar1.getY());

            if(game_state == 2){
        	// Progress is saved now, capped at the target; the on-screen transfer only replays it.
        	// A run that falls short also stores the percentage. With cumulative 5, final_score 8
        	// and target 20, that is 13×100/20 = 65.
        	Data.getInstance().getPrefs().putInteger("game6_score",Math.min(target_score, cumulative_score + final_score));
			Data.getInstance().getPrefs().flush();
			if(cumulative_score + final_score >= target_score){
				if(!Data.getInstance().getPrefs().getBoolean("game6", false)){
					Data.getInstance().getPrefs().putBoolean("game6", true);
					Data.getInstance().getPrefs().flush();
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level7_06", false)){
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level7", "level7_06");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level7_06", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
				
			}
            else{
            	Data.getInstance().getPrefs().putInteger("game6_percent", (cumulative_score + final_score)*100/target_score);
            	Data.getInstance().getPrefs().flush();
            }
		}
		else if(game_state == 3){
        	Data.getInstance().getPrefs().putInteger("game12_score",Math.min( target_score, cumulative_score+final_score));
			Data.getInstance().getPrefs().flush();
			if(cumulative_score + final_score >= target_score){
				if(!Data.getInstance().getPrefs().getBoolean("game12", false)){
					Data.getInstance().getPrefs().putBoolean("game12", true);
					Data.getInstance().getPrefs().flush();
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level7_12", false)){
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level7", "level7_12");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level7_12", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
            else{
            	Data.getInstance().getPrefs().putInteger("game12_percent", (cumulative_score + final_score)*100/target_score);
            	Data.getInstance().getPrefs().flush();
            }
		}


		
		}
        
	}
	
}
