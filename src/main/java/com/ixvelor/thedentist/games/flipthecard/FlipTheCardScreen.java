/*
 * Runs a card-matching round on a 480x800 virtual screen. Six cards are dealt face down into a 2x3
 * grid, a prompt image shows which type to find, and the player flips cards until every card of
 * that type is found or a wrong pick costs one of three chances. Two stages share the screen: the
 * game stage (background, prompt, cards) stops acting while paused, and the UI stage holds score,
 * pause menu, settlement panel, store and prompt dialog. show() must run before render(), and each
 * later round goes flipAllChooseCards, resetCards, showAllCards. game_state picks free play (1)
 * with coins and a high score, or a level (2 or 3) that builds a stored score toward a target.
 */
package com.ixvelor.thedentist.games.flipthecard;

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
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.games.whack_a_mole.Game3_Cross;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlipTheCardScreen implements Screen{
	
	/**
	 * Game stage with the background, prompt, cards and crosses; render() only advances it while
	 * the game is not paused.
	 */
	GameStage stage;
	/**
	 * UI stage for overlays; it acts every frame, so menus keep animating and responding during a
	 * pause.
	 */
	Stage ui_stage;
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	/**
	 * Mode set by the caller: 1 is free play, 2 and 3 are levels with targets FIRST_TARGETSCORE
	 * and SECOND_TARGETSCORE; any value other than 1 sends the quit and next buttons to
	 * selectLevelScreen.
	 */
	int game_state;
	
	NewButton pauseButton;
	Image scorePanel, settlementTitle, pauseTitle, pause_black_cover, settlement_black_cover, transparent_cover, prompt_card;
	Image prompt_panel, prompt_board, black_cover;
	Image displayBar1, displayBar2, getMoneyImage, cardsPanel, pauseBoard, progress_bar, progress_bar_under;
	Image moneyBoard, moneyImage, settlementBoard, energy_store_panel, money_store_panel;
	Image storeTitle, store_energyBoard, store_energyImage, store_moneyBoard, store_moneyImage, big_cross;
	Group promptGroup, pauseGroup, settlementGroup, moneyDisplayGroup, storeGroup;
	NewButton quitButton, replayButton, continueButton, confirm_button, prompt_closeButton, store_closeButton;
	Button[] money_buy_button, energy_buy_button;
	Label currentScoreLabel, finalScoreTextLabel, finalScoreLabel, highScoreTextLabel, highScoreLabel, store_energyLabel, store_moneyLabel;
	Label getTextLabel, getMoneyLabel, extraScoreLabel, progressTextLabel, progressPercentageLabel, prompt_label, moneyLabel;
	Button nextButton, quitButton2, passButton, replayButton2, energy_switch, money_switch;
	Image[] money_price_panel, energy_price_panel;
	Group money_store, energy_store;
	
	int score, final_score;
	float gameTime;
	/**
	 * gameIsStart stays true from init() until chances run out; gameIsPause stops the game stage
	 * from acting.
	 */
	boolean gameIsStart, gameIsPause;
	/**
	 * Remaining wrong picks; the game ends when a miss brings it to zero.
	 */
	int chance;
	/**
	 * Number of distinct card types dealt per round; render() raises it to 3 at score 3 and to 4
	 * at score 15.
	 */
	int typesQuantity;
	/**
	 * correctQuantity is how many dealt cards match the prompt; currentChooseQuantity counts those
	 * found so far this round.
	 */
	int correctQuantity;
	int currentChooseQuantity;
	/**
	 * prompt_cardNumber is the type shown on the prompt card; prompt_state picks what the prompt
	 * dialog's OK button opens: 0 nothing, 1 the energy tab of the store, 2 the money tab.
	 */
	int prompt_cardNumber, prompt_state;
	/**
	 * cards is indexed by grid slot; allCorrectCards collects the matching cards found, filling
	 * from index 0, and is emptied each round.
	 */
	Card[] cards, allCorrectCards;
	/**
	 * Used-flags for the 12 card types and 6 grid slots; getTypesNumber and getPositionsNumber set
	 * them and resetCards clears them.
	 */
	boolean[] cardTypes, cardPositions;
	/**
	 * typesNumber and positionsNumber are scratch lists for the random pickers; chosenTypes holds
	 * the six distinct types drawn for the current round.
	 */
	int[] typesNumber, positionsNumber, chosenTypes;
	
	/**
	 * Set by the back key so render() leaves the screen after drawing the current frame.
	 */
	boolean isCanSetScreen;
	
	static final int FIRST_TARGETSCORE = 4;
	static final int SECOND_TARGETSCORE = 10;
	/**
	 * target_score is the stored level score needed to finish the level; cumulative_score is the
	 * stored progress read in init() and then counted up by the settlement animation.
	 */
	int target_score;
	int cumulative_score;
	/**
	 * Money price of the pass button, set from the pass count in initSettlement2.
	 */
	int pass_money;
	/**
	 * While true, render() moves one point per frame from final_score into cumulative_score.
	 */
	boolean canAddCumulativeScore;
	
	/**
	 * Pool of single-coin images flown from the settlement panel to the money display.
	 */
	Pool<Image> moneyPool;
	/**
	 * getMoney counts coins still to launch, getMoney2 coins still to land; the money label shows
	 * the stored total minus getMoney2, so it counts up as coins arrive.
	 */
	int getMoney, getMoney2;
	/**
	 * Time accumulator that paces coin launches; canGetMoney switches the coin animation on.
	 */
	float getMoneyTime;
	boolean canGetMoney;

	Image background;
	Label passMoneyLabel;

	/**
	 * Tiers for turning a level round's score into final_score in gameOver(): the first 4 points
	 * count once, every point past 4 counts 2.5, and every point past 10 earns another 4 on top.
	 */
	static final int SECOND_STAGESCORE = 4;
	static final float SECOND_STAGECOEFFICENT = 2.5f;
	static final int THIRD_STAGESCORE = 10;
	static final float THIRD_STAGECOEFFICENT = 4f;

	Game3_Cross cross;

	
	/**
	 * Only stores collaborators and mode; all UI and round state is built later by show().
	 */
	public FlipTheCardScreen(TheDentist mainGame, SpriteBatch batch, Assets assets, int game_state)
	{
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
		this.game_state = game_state;
	}
	
	/**
	 * Changes the mode used by the next show(); the current stages are not rebuilt.
	 */
	public void setGameState(int game_state)
	{
		this.game_state = game_state;
	}
	
	/**
	 * Resets round and settlement state; show() calls it before building any actor. Modes 2 and 3
	 * load stored progress and set the target; mode 1 leaves both as they were.
	 */
	void init(){
		isCanSetScreen = false;
		// Matches the first deal built in show(): one card of the prompt type and five of a second
		// type, so two types and one correct card.
		typesQuantity = 2;
		correctQuantity = 1;
		currentChooseQuantity = 0;
		
		score = 0;
		final_score = 0;
		if(game_state == 2){
			cumulative_score = Data.getInstance().getPrefs().getInteger("game4_score", 0);
			target_score = FIRST_TARGETSCORE;
		}else if(game_state == 3){
			cumulative_score = Data.getInstance().getPrefs().getInteger("game10_score", 0);
			target_score = SECOND_TARGETSCORE;
		}
		canAddCumulativeScore = false;
		// Three wrong picks end the game.
		chance = 3;
		gameIsStart = true;
		gameIsPause = false;
		
		gameTime = 0;
		
		// A new pool on each show(); coins are created on demand from the public atlas.
		moneyPool = new Pool<Image>(){
			protected Image newObject(){
				return new Image(assets.publicatlas.findRegion("single_money_image"));
			}
		};
		
		getMoney = 0;
		getMoney2 = 0;
		canGetMoney = false;
		getMoneyTime = 0;
	}

	/**
	 * Draws one frame: difficulty update and game-stage step, then after game over either the coin
	 * animation (free play) or the progress count (levels), then both stages, then any pending
	 * screen change.
	 */
	public void render(float delta){
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			// Scores 0 to 2 keep the current count, 3 to 14 use three types, 15 and above four.
			// resetCards reads it when dealing, so a change takes effect on the next deal.
			if(score >= 3 && score < 15){
				typesQuantity = 3;
			}else if(score >= 15){
				typesQuantity = 4;
			}
			// Acting only while unpaused freezes card flips, shakes and the prompt fade behind the
			// pause menu.
			stage.act();
		}
		
		// Set once the free-play settlement panel has finished growing in.
		if(canGetMoney){
			getMoneyTime += delta;
			// Resetting to 0.35 instead of 0 spaces later coins about 0.15 s apart while the first
			// waits the full 0.5 s; for example 6 coins launch over roughly 1.25 s.
			if(getMoneyTime > 0.5f){
				getMoneyTime = 0.35f;
				// The counter drops in the coin's first action, which runs during this frame's
				// ui_stage.act(), so the next launch check already sees it; at zero the else
				// branch runs.
				if(getMoney > 0){
					final Image singleMoney = moneyPool.obtain();
					singleMoney.setVisible(true);
					// Starts at the coin icon on the settlement panel, converting its group-local
					// position to stage coordinates.
					singleMoney.setPosition(settlementGroup.getX() + getMoneyImage.getX(), settlementGroup.getY() + getMoneyImage.getY());
					singleMoney.addAction(sequence(run(new Runnable(){
						public void run(){
							getMoney--;
						}
					}), moveTo(moneyDisplayGroup.getX() + moneyImage.getX(), moneyDisplayGroup.getY() + moneyImage.getY(), 0.5f), run(new Runnable(){
						public void run(){
							singleMoney.setVisible(false);
							moneyPool.free(singleMoney);
							// Clearing first lets each landing restart the pulse when coins arrive
							// 0.15 s apart.
							moneyDisplayGroup.clearActions();
							moneyDisplayGroup.addAction(sequence(scaleTo(1.1f, 1.1f, 0.1f), scaleTo(1f, 1f, 0.1f)));
							getMoney2--;
							// gameOver() already added every coin to the stored total, so
							// subtracting those still in flight makes the label end on the true
							// total.
							moneyLabel.setText("" + (Data.getInstance().getMoney() - getMoney2));
							moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY() + 5);
						}
					})));
					ui_stage.addActor(singleMoney);
				}else{
					canGetMoney = false;
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						if(Data.getInstance().getInterrupt() >= 2){
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
						}
					}
					quitButton2.setDisabled(false);
					replayButton2.setDisabled(false);
				}
			}
		}
		
		// Level settlement: each frame moves one point from final_score into cumulative_score and
		// redraws percentage and bar, until the target is reached or final_score runs out.
		// Example: target 4, cumulative 1, final 5 shows 50%, 75%, 100% over three frames, and the
		// fourth frame takes the else branch.
		if(canAddCumulativeScore){
			if(cumulative_score < target_score && final_score > 0){
				--final_score;
				++cumulative_score;
				// Integer division: 3 of 10 shows 30%, 1 of 4 shows 25%.
				progressPercentageLabel.setText(cumulative_score * 100 / target_score + "%");
				progressPercentageLabel.setPosition(progress_bar_under.getX() + progress_bar_under.getWidth() / 2 - progressPercentageLabel.getTextBounds().width / 2, 
						progress_bar_under.getY() + progress_bar_under.getHeight() / 2 - progressPercentageLabel.getHeight() / 2);			
				// Width runs from 36 at zero to the track width minus 6 at the target; 36 is the
				// nine-patch's two 18-pixel side borders and 6 the 3-pixel inset on each side.
				progress_bar.setWidth(36 + (progress_bar_under.getWidth() - 6 - 36) * cumulative_score / target_score);
				// On reaching the target the bar swaps to the plain progress region and both bar
				// images pulse once around their centres.
				if(cumulative_score == target_score){
					progress_bar_under.setOrigin(progress_bar_under.getWidth() / 2, progress_bar_under.getHeight() / 2);
					progress_bar.setDrawable(new TextureRegionDrawable(assets.publicatlas.findRegion("progress_bar")));
					progress_bar.setOrigin(progress_bar.getWidth() / 2, progress_bar.getHeight() / 2);
					progress_bar_under.addAction(sequence(scaleTo(1.05f, 1.05f, 0.2f), scaleTo(1f, 1f, 0.2f)));
					progress_bar.addAction(sequence(scaleTo(1.05f, 1.05f, 0.2f), scaleTo(1f, 1f, 0.2f)));
				}
			}
			else{
				canAddCumulativeScore = false;
				if(!Data.getInstance().isAdFree()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					if(Data.getInstance().getInterrupt() >= 2){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
					}
				}
				nextButton.setDisabled(false);
				quitButton2.setDisabled(false);
				passButton.setDisabled(false);
				replayButton2.setDisabled(false);
			}
		}
		// Store readouts refresh before drawing, so a purchase shows at once.
		updateUI();
		stage.draw();
		// The UI stage acts and draws after the game stage, so overlays stay on top.
		ui_stage.act();
		ui_stage.draw();
		
		// The switch happens after both stages drew; the back-key handler only sets this flag
		// instead of switching screens inside the input event.
		if (isCanSetScreen) {
			if(game_state == 1){
				mainGame.setScreen(mainGame.selectGamesScreen);
			}else{
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
	}

	public void resize(int width, int height){
	}

	/**
	 * Builds the whole screen on each show: resets state, creates both stages, installs input,
	 * deals the first round and starts music, then builds the pause menu, the settlement panel for
	 * the mode, money display, store and prompt, and logs entry events.
	 */
	public void show(){		
		init();
		stage = new GameStage(480, 800, false, batch);
		
		// Back key, in priority order: while Platform.isFullScreenSmallShowing() is true, message
		// 16 is sent; otherwise an open prompt closes, then an open store closes; during play the
		// first press pauses and a press while paused quits; after game over it quits only once
		// the settlement quit button is enabled.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event, int keycode){
				if(keycode == Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f), scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)), run(new Runnable(){
							public void run(){
								if(!Data.getInstance().isAdFree()){
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								storeGroup.setVisible(false);
							}
						})));
						black_cover.addAction(sequence(alpha(0, 0.2f), run(new Runnable(){
							public void run(){
								black_cover.setVisible(false);
							}
						})));
					}else{
						if(gameIsStart){
							if(pauseGroup.isVisible()){
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								isCanSetScreen = true;
								// Unloads the atlas variant matching mainGame.pTypeIsLow, then the
								// music.
								if(mainGame.pTypeIsLow){
									assets.manager.unload("data/game4atlas_low.atlas");
								}else{
									assets.manager.unload("data/game4atlas.atlas");
								}
								assets.manager.unload("games_bg_1.mp3");
								// One-time level-leave event per level; the flag in the Flurry
								// preferences keeps it from being logged twice.
								if(game_state == 2){
									if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_04", false)){
										Map<String, String> mapLevel = new HashMap<String, String>();
										mapLevel.put("level8", "level8_04");
										FlurryAgent.logEvent("level", mapLevel);
										Data.getInstance().getFlurryPrefs().putBoolean("level8_04", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								}else if(game_state == 3){
									if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_10", false)){
										Map<String, String> mapLevel = new HashMap<String, String>();
										mapLevel.put("level8", "level8_10");
										FlurryAgent.logEvent("level", mapLevel);
										Data.getInstance().getFlurryPrefs().putBoolean("level8_10", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								}
							}else{
								AudioManager.getInstance().play(assets.sound_button_short);
								if(!Data.getInstance().isAdFree()){
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								pauseGroup.setVisible(true);				
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}	
						}else{
							if(!quitButton2.isDisabled()){
								AudioManager.getInstance().play(assets.sound_button_long);
								isCanSetScreen = true;
								if(mainGame.pTypeIsLow){
									assets.manager.unload("data/game4atlas_low.atlas");
								}else{
									assets.manager.unload("data/game4atlas.atlas");
								}
								assets.manager.unload("games_bg_1.mp3");
							}
							
						}
					}
				}
				// InputListener's default keyDown returns false, so the key is not marked handled.
				return super.keyDown(event, keycode);
				
			}
		});
		
		ui_stage = new Stage(480, 800, false, batch);
		//用inputMultiplexer接收前一个stage的按键事件
		InputMultiplexer inputMultiplexer = new InputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		background = new Image(assets.game4atlas.findRegion("game4_background"));
		background.setSize(480, 800);
		background.setPosition(0, 0);
		stage.addActor(background);
		
		cross = new Game3_Cross(assets.game4atlas);
		// Inset 10 px from the top-right corner.
		cross.setPosition(470 - cross.getWidth(), 790 - cross.getHeight());
		stage.addActor(cross);
		
		// All 12 types start unused; the six getTypesNumber calls below draw six distinct types.
		cardTypes = new boolean[12];
		for(int i = 0; i < 12; i++){
			cardTypes[i] = false;
		}
		typesNumber = new int[12];
		cardPositions = new boolean[6];
		for(int i = 0; i < 6; i++){
			cardPositions[i] = false;
		}
		positionsNumber = new int[6];
		chosenTypes = new int[6];
		for(int i = 0; i < 6; i++){
			chosenTypes[i] = getTypesNumber();
		}
		
		// Empty slots mean no correct card found yet this round.
		allCorrectCards = new Card[6];
		for(int i = 0; i < allCorrectCards.length; i++){
			allCorrectCards[i] = null;
		}
		
		prompt_panel = new Image(assets.game4atlas.findRegion("game4_prompt_panel"));
		prompt_panel.setPosition(240 - prompt_panel.getWidth() / 2, 610);
		stage.addActor(prompt_panel);
		// The prompt region is indexed by type, so prompt_cardNumber can be compared with a card's
		// getCardNumber(); it starts transparent and fades in once the cards are shown.
		prompt_card = new Image(assets.game4atlas.findRegion("game4_prompt", chosenTypes[0]));
		prompt_card.setOrigin(prompt_card.getWidth() / 2, prompt_card.getHeight() / 2);
		prompt_card.getColor().a = 0;
		prompt_card.setPosition(prompt_panel.getX() + prompt_panel.getWidth() / 2 - prompt_card.getWidth() / 2, prompt_panel.getY() + prompt_panel.getHeight() / 2 - prompt_card.getHeight() / 2);
		prompt_cardNumber = chosenTypes[0];
		stage.addActor(prompt_card);
		
		final NinePatch settlementPanel4 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// Panel of 420 by 585 (middles plus 20-pixel borders) behind the card grid.
		settlementPanel4.setMiddleHeight(545);
		settlementPanel4.setMiddleWidth(380);
		cardsPanel = new Image(settlementPanel4);
		cardsPanel.setPosition(30, 12);
		stage.addActor(cardsPanel);
		
		// Large cross drawn over a wrongly picked card; big_cross.toFront() after the cards are
		// added keeps it above them.
		big_cross = new Image(assets.game4atlas.findRegion("game4_cross"));
		big_cross.setOrigin(big_cross.getWidth() / 2, big_cross.getHeight() / 2); 
		big_cross.setVisible(false);
		stage.addActor(big_cross);
		
		//生成6张card，位置随机
		cards = new Card[6];
		// Each call takes a distinct random free slot, so this deals one card of the prompt type
		// and five of chosenTypes[1] into shuffled slots; six calls fill every slot.
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[0]);
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[1]);
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[1]);
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[1]);
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[1]);
		cards[getPositionsNumber()] = new Card(assets.game4atlas, chosenTypes[1]);
		
		for(int i = 0; i < cards.length; ++i){
			// Cards start untouchable; showAllCards enables them once the prompt has faded in.
			cards[i].setTouchable(Touchable.disabled);
			// Two columns 194 apart and three rows 184 apart: slot 0 at (60,40), slot 5 at
			// (254,408).
			cards[i].setPosition((i % 2) * (194) + 60, 
					(i / 2) * (184) + 40);
			final int indexI = i;
			cards[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y){ 
					// Ignores taps while the card is still animating.
					if(cards[indexI].isFinishAllActions()){
						// The tapped card can't be picked twice; while more correct cards remain,
						// the others stay touchable.
						cards[indexI].setTouchable(Touchable.disabled);
						Runnable runnable;
						
						//选中正确的牌
						if(cards[indexI].getCardNumber() == prompt_cardNumber){
							currentChooseQuantity++;
						
							for(int i = 0; i < allCorrectCards.length; i++){
								if(allCorrectCards[i] == null){
									allCorrectCards[i] = cards[indexI];
									break;
								}
							}
						
							// All matches found: lock the grid, and after the flip add a point,
							// shake every found card, and start the next round from the first
							// card's shake callback so the deal waits for that animation.
							if(currentChooseQuantity >= correctQuantity){
								for(int i = 0; i < 6; i++){
									cards[i].setTouchable(Touchable.disabled);
								}
								runnable = new Runnable(){
									public void run(){
										score++;
										AudioManager.getInstance().play(assets.sound_game4_success);
										updateScore();
										
										allCorrectCards[0].shake(new Runnable(){
											public void run(){
												flipAllChooseCards();
											}
										});
										for(int i = 1; i < allCorrectCards.length; i++){
											if(allCorrectCards[i] != null){
												allCorrectCards[i].shake();
											}
										}
									}
								};
							}else{
								// More matches remain, so nothing follows the flip.
								runnable = new Runnable(){
									public void run(){
									}
								};
							}
						//选中错误的牌
						}else{
							// A wrong pick locks the grid at once; after the flip the cross pulses
							// twice, about 0.8 s, before a chance is spent.
							for(int i = 0; i < 6; i++){
								cards[i].setTouchable(Touchable.disabled);
							}
							runnable = new Runnable(){
								public void run(){
									AudioManager.getInstance().play(assets.sound_game3_miss);
									cross.showCross();
									big_cross.setPosition(cards[indexI].getX() + cards[indexI].getWidth() / 2 - big_cross.getWidth() / 2, 
											cards[indexI].getY() + cards[indexI].getHeight() / 2 - big_cross.getHeight() / 2);
									big_cross.setVisible(true);
									big_cross.addAction(sequence(repeat(2, sequence(scaleTo(1.2f, 1.2f, 0.2f), scaleTo(1f, 1f, 0.2f))), Actions.run(new Runnable(){
										public void run(){
											chance--;
											// At zero chances play stops and the settlement opens;
											// otherwise all face-up cards turn back and a new
											// round is dealt. gameIsStart going false also
											// disables the pause button and changes what the back
											// key does.
											if(chance <= 0 && gameIsStart){
												AudioManager.getInstance().stopMusic();
												gameIsStart = false;
												gameOver();
											}
											//更换全部牌的摆放位置
											if(gameIsStart){
												flipAllChooseCards();
											}
										}
									})));
								}
							};
						}
						// The outcome built above is passed to the card's flip as its callback.
						cards[indexI].flip(runnable);
					}
				}
			});
			stage.addActor(cards[i]);
		}
		big_cross.toFront();
		// Starts the first round's reveal.
		showAllCards();
	
		//audio
		if(!assets.manager.isLoaded("games_bg_1.mp3")){
			assets.manager.load("games_bg_1.mp3", Music.class);
			while(!assets.manager.update());
			assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
			assets.music_games_bg_1.setLooping(true);
		}
		AudioManager.getInstance().play(assets.music_games_bg_1);
		
		//初始化暂停按钮和暂停界面
		scorePanel = new Image(assets.publicatlas.findRegion("score_display_panel"));
		// Centred, 10 px below the top edge.
		scorePanel.setPosition(240 - scorePanel.getWidth() / 2, 800 - scorePanel.getHeight() - 10);
		ui_stage.addActor(scorePanel);
		
		Label.LabelStyle currentScoreLabelStyle = new Label.LabelStyle();
		currentScoreLabelStyle.font = assets.font_45;
		currentScoreLabelStyle.fontColor = Color.DARK_GRAY;
		currentScoreLabel = new Label(Integer.toString(score), currentScoreLabelStyle);
		currentScoreLabel.setPosition(scorePanel.getX() + scorePanel.getWidth() / 2 - currentScoreLabel.getTextBounds().width / 2, scorePanel.getY());
		currentScoreLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(currentScoreLabel);
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
		// Pauses only during play; after game over the settlement panel takes over.
		pauseButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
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
		
		// Half-transparent full-screen shade behind the pause menu; its empty click listener marks
		// touches handled, so the multiplexer does not pass them on to the cards.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		// Pause menu at (20,325); opened by the pause button or back key, closed by continue.
		pauseGroup = new Group();
		pauseGroup.setPosition(20, 325);
		pauseGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){

			}
		});
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// 440 by 200 panel: 400 and 160 middles plus 20-pixel borders.
		final NinePatch settlementPanel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		settlementPanel.setMiddleHeight(160);
		settlementPanel.setMiddleWidth(400);
		pauseBoard = new Image(settlementPanel);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Title centred and sitting half above the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		// Quits straight from the pause menu: switches screens, unloads this game's atlas and
		// music, and for levels logs the one-time leave event.
		quitButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(game_state == 1){
					mainGame.setScreen(mainGame.selectGamesScreen);
				}else{
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/game4atlas_low.atlas");
				}else{
					assets.manager.unload("data/game4atlas.atlas");
				}
				assets.manager.unload("games_bg_1.mp3");
				if(game_state == 2){
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_04", false)){
						Map<String, String> mapLevel = new HashMap<String, String>();
						mapLevel.put("level8", "level8_04");
						FlurryAgent.logEvent("level", mapLevel);
						Data.getInstance().getFlurryPrefs().putBoolean("level8_04", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}else if(game_state == 3){
					if(!Data.getInstance().getFlurryPrefs().getBoolean("level8_10", false)){
						Map<String, String> mapLevel = new HashMap<String, String>();
						mapLevel.put("level8", "level8_10");
						FlurryAgent.logEvent("level", mapLevel);
						Data.getInstance().getFlurryPrefs().putBoolean("level8_10", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
		replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton = new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth() / 2 - replayButton.getWidth() / 2, 40);
		// Restarts by setting this same screen again. Free play restarts freely; levels first
		// spend one energy and, with none left, open the prompt with prompt_state 1 so OK leads to
		// the energy store.
		replayButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(game_state == 1){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.flipTheCardScreen);
				}else{
					if(Data.getInstance().useEnergy()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						AudioManager.getInstance().stopMusic();
						AudioManager.getInstance().play(assets.sound_button_long);
						mainGame.setScreen(mainGame.flipTheCardScreen);
					}else{
						showPrompt("No energy, please wait OR buy");
						// Must come after showPrompt, which resets prompt_state to 0.
						prompt_state = 1;
					}
				}
			}
		});
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 30, 40);
		// Resumes: sends Platform message 6, hides the menu and shade and lets the game stage act
		// again.
		continueButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);				
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		// Both builders set the shared fields settlementGroup, settlementBoard, displayBar1,
		// finalScoreLabel, quitButton2 and replayButton2 that render() and gameOver() use.
		if(game_state == 1){
			initSettlement1();
		}else{
			initSettlement2();
		}
		
		//钻石显示
		moneyDisplayGroup = new Group();
		moneyDisplayGroup.getColor().a = 0;
		moneyDisplayGroup.setVisible(false);
		ui_stage.addActor(moneyDisplayGroup);
 			
 		moneyBoard = new Image(assets.selectatlas.findRegion("energy_board"));
		moneyDisplayGroup.setPosition(470 - moneyBoard.getWidth(), 790 - moneyBoard.getHeight());
		// Origin at the board centre so the landing pulse scales in place.
		moneyDisplayGroup.setOrigin(moneyBoard.getWidth() / 2, moneyBoard.getHeight() / 2);
		moneyDisplayGroup.addActor(moneyBoard);
		
		moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// Coin icon straddles the board's left edge; flying coins aim at this position.
		moneyImage.setPosition(moneyBoard.getX() - moneyImage.getWidth() / 2 + 5, moneyBoard.getY() + moneyBoard.getHeight() / 2 - moneyImage.getHeight() / 2);
		moneyImage.setOrigin(moneyImage.getWidth() / 2, moneyImage.getHeight() / 2);
		moneyImage.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyImage);
		
		Label.LabelStyle moneyLabelStyle = new Label.LabelStyle();
		moneyLabelStyle.font = assets.font_35;
		moneyLabelStyle.fontColor = Color.DARK_GRAY;
		moneyLabel = new Label("" + Data.getInstance().getMoney(), moneyLabelStyle);
		// Right-aligned 10 px inside the board; render() repeats this whenever the text changes
		// width.
		moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY() + 5);
		moneyLabel.setTouchable(Touchable.disabled);
		moneyDisplayGroup.addActor(moneyLabel);
		
		// Shade behind the store, faded to 0.5 when the store opens and back to 0 when it closes.
		black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		black_cover.setSize(480, 800);
		black_cover.setPosition(0, 0);
		black_cover.getColor().a = 0;
		black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){

			}	
		});
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
		
		// Store and prompt are added last, so they sit above all earlier UI actors.
		initStoreMenu();
		
		initPrompt();
		
		// Levels log a one-time level-start event plus an entry event on every show; free play
		// logs only the entry event.
		if(game_state == 2){
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_04", false)){
				Map<String, String> mapLevel = new HashMap<String, String>();
				mapLevel.put("level6", "level6_04");
				FlurryAgent.logEvent("level", mapLevel);
				Data.getInstance().getFlurryPrefs().putBoolean("level6_04", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
            Map<String, String> mapEnterLevel = new HashMap<String, String>();
            mapEnterLevel.put("level0", "level0_4");
            FlurryAgent.logEvent("level", mapEnterLevel);
		}else if(game_state == 3){
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level6_10", false)){
				Map<String, String> mapLevel = new HashMap<String, String>();
				mapLevel.put("level6", "level6_10");
				FlurryAgent.logEvent("level", mapLevel);
				Data.getInstance().getFlurryPrefs().putBoolean("level6_10", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
            Map<String, String> mapEnterLevel = new HashMap<String, String>();
            mapEnterLevel.put("level0", "level0_4");
            FlurryAgent.logEvent("level", mapEnterLevel);
		}
		else if(game_state == 1){
			Map<String, String> mapEnterLevel = new HashMap<String, String>();
            mapEnterLevel.put("level0", "level0_4");
            FlurryAgent.logEvent("level", mapEnterLevel);
		}
	}

	/**
	 * Empties both stages; the next show() creates new ones.
	 */
	public void hide(){
		stage.clear();
		ui_stage.clear();
	}
	
	public void pause(){
	}

	public void resume(){
	}

	/**
	 * Disposes the stages created by the last show(), if any.
	 */
	public void dispose(){
		if(stage != null){
			stage.dispose();
		}
		if(ui_stage != null){
			ui_stage.dispose();
		}
	}
	
	/**
	 * Builds the hidden store: a group parked at the screen centre at scale and alpha 0, holding
	 * an energy tab and a money tab that swap visibility, buy buttons in a two-column grid, a
	 * close button and money and energy readouts. The prompt's OK button opens it; the close
	 * button or back key shuts it.
	 */
	void initStoreMenu(){
		storeGroup = new Group();
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0);
		storeGroup.getColor().a = 0;
		storeGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				
			}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		// Tabs and both store panels share this group, so toFront() on a panel and its tab raises
		// that pair over the other.
		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);
		
		Button.ButtonStyle energy_switchStyle = new Button.ButtonStyle();
		energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		// A disabled tab draws its unselected image, so the enabled tab marks the active store.
		energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch = new Button(energy_switchStyle);
		// Energy tab at the top of the left edge; the money tab sits 10 px below it.
		energy_switch.setPosition(0, 705 - energy_switch.getHeight());
		energy_switch.setDisabled(false);
		energy_switch.addListener(new ClickListener(){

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
		
		Button.ButtonStyle money_switchStyle = new Button.ButtonStyle();
		money_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch = new Button(money_switchStyle);
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY() - 10 - energy_switch.getHeight());
		// Energy is the default tab.
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener(){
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
		// Store panels start 72 px right of the tabs.
		money_store.setPosition(72, 0);
		switchGroup.addActor(money_store);
		money_store.setVisible(false);
		
		final NinePatch store_panel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// 373 by 705 panel.
		store_panel.setMiddleWidth(333);
		store_panel.setMiddleHeight(665);
		money_store_panel = new Image(store_panel);
		money_store.addActor(money_store_panel);
		
		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		for (int i = 0; i < money_price_panel.length; ++i) {		
			money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg", i));
			// Two columns around the panel centre with a 16 px gap, rows going down from 80 px
			// below the panel top; for example index 3 lands in the right column of the second
			// row.
			money_price_panel[i].setPosition(money_store_panel.getWidth() / 2 - money_price_panel[i].getWidth() - 8 + (i % 2)
					* (16 + money_price_panel[i].getWidth()), money_store_panel.getHeight() - 80 - money_price_panel[i].getHeight() - (i / 2)
					* (money_price_panel[i].getHeight() + 16));
			money_store.addActor(money_price_panel[i]);

			Button.ButtonStyle money_buy_buttonStyle = new Button.ButtonStyle();
			money_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money", i));
			money_buy_button[i] = new NewButton(money_buy_buttonStyle);
			money_buy_button[i].setPosition(
					money_price_panel[i].getX() + money_price_panel[i].getWidth() / 2 - money_buy_button[i].getWidth() / 2,
					money_price_panel[i].getY() + 8);		
			//钻石商店的购买
			final int indexI = i;
			money_buy_button[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					// Sends the pack index as a message to MainActivity's billHandler; this screen
					// does not change money here.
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
			
		NinePatch store_panel2 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		store_panel2.setMiddleWidth(333);
		store_panel2.setMiddleHeight(665);
		energy_store_panel = new Image(store_panel2);
		energy_store.addActor(energy_store_panel);
	
		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for (int i = 0; i < energy_price_panel.length; ++i) {
			// Slots 0 to 3 show energy packs, slots 4 and 5 clear-prop packs indexed from 0.
			if(i < 4)
			{
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg", i));
			}
			else 
			{
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg", i - 4));
			}
			
			energy_price_panel[i].setPosition(energy_store_panel.getWidth() / 2 - energy_price_panel[i].getWidth() - 8
					+ (i % 2) * (16 + energy_price_panel[i].getWidth()), energy_store_panel.getHeight() - 80 - energy_price_panel[i].getHeight()
					- (i / 2) * (energy_price_panel[i].getHeight() + 16));
			energy_store.addActor(energy_price_panel[i]);

			Button.ButtonStyle energy_buy_buttonStyle = new Button.ButtonStyle();
			if(i<4)
			{
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy", i));
			}
			else {
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear", i - 4));
			}
			energy_buy_button[i] = new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(
					energy_price_panel[i].getX() + energy_price_panel[i].getWidth() / 2 - energy_buy_button[i].getWidth() / 2,
					energy_price_panel[i].getY() + 8);
			final int indexI = i;
			// Prices in money: slot 0 costs 50 for 20 energy, slot 1 100 for 50, slot 2 200 for
			// 120, slot 3 500 for free energy, slot 4 10 for one clear prop and slot 5 40 for
			// five. Energy packs are refused while energy is free; a failed spend opens the prompt
			// with prompt_state 2, which leads to the money tab.
			energy_buy_button[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					if(indexI == 0){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if (Data.getInstance().spendMoney(50)) {
								Data.getInstance().addEnergy(20);
								Map<String, String> map = new HashMap<String, String>();
							map.put("store", "store_03");
							FlurryAgent.logEvent("store", map);
							}else{
								showPrompt("Not enough money");
								// Set after showPrompt, which clears it.
								prompt_state = 2;
							}
						}
					}else if(indexI == 1){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if (Data.getInstance().spendMoney(100)) {
								Data.getInstance().addEnergy(50);
								Map<String, String> map = new HashMap<String, String>();
							map.put("store", "store_03");
							FlurryAgent.logEvent("store", map);
							}else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}else if(indexI == 2){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if (Data.getInstance().spendMoney(200)) {
								Data.getInstance().addEnergy(120);
								Map<String, String> map = new HashMap<String, String>();
							map.put("store", "store_03");
							FlurryAgent.logEvent("store", map);
							}else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}else if(indexI == 3){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("You have already bought this");
						}else{
							if (Data.getInstance().spendMoney(500)) {
								Data.getInstance().setEnergyFree();
								Map<String, String> map = new HashMap<String, String>();
							map.put("store", "store_03");
							FlurryAgent.logEvent("store", map);
							}else{
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}else if(indexI == 4){
						if (Data.getInstance().spendMoney(10)) {
							Data.getInstance().addClearProps(1);
							Map<String, String> map = new HashMap<String, String>();
							map.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool", map);
						}else{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}else if(indexI == 5){
						if (Data.getInstance().spendMoney(40)) {
							Data.getInstance().addClearProps(5);
							Map<String, String> map = new HashMap<String, String>();
							map.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool", map);
						}else{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
				}	
			});
			energy_store.addActor(energy_buy_button[i]);
		}
		
		storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
		// Title centred on the panels, half above their top edge.
		storeTitle.setPosition(money_store.getX() + money_store_panel.getWidth() / 2 - storeTitle.getWidth() / 2, money_store_panel.getHeight() - 15);
		storeGroup.addActor(storeTitle);
		
		Button.ButtonStyle store_closeButtonStyle = new Button.ButtonStyle();
		store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton = new NewButton(store_closeButtonStyle);
		// Close button straddles the panel's top-right corner.
		store_closeButton.setPosition(money_store.getX() + money_store_panel.getWidth() - store_closeButton.getWidth() / 2 - 5, money_store.getY() + money_store_panel.getHeight() - store_closeButton.getHeight() / 2);
		store_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				// Shrinks back to the centre while fading over 0.2 s, then hides; the black cover
				// fades out alongside.
				storeGroup.addAction(sequence(parallel(fadeOut(0.2f), scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)), run(new Runnable(){
					public void run(){
						if(!Data.getInstance().isAdFree()){
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						storeGroup.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f), run(new Runnable(){
					public void run(){
						black_cover.setVisible(false);
					}
				})));
			}	
		});
		storeGroup.addActor(store_closeButton);
		
		// Two 156 by 46 readout boards, energy left of centre and money 20 px to its right.
		NinePatch store_panel3 = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5, 5, 5, 5);
		store_panel3.setMiddleWidth(146);
		store_panel3.setMiddleHeight(36);
		store_energyBoard = new Image(store_panel3);
		store_energyBoard.setPosition(money_store.getX() + money_store_panel.getWidth() / 2 - store_energyBoard.getWidth() - 10,
				money_store_panel.getHeight() - 25 - store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth() / 2, store_energyImage.getHeight() / 2);
		// Icons are scaled to 0.65 around their centres.
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(), store_energyBoard.getY() + store_energyBoard.getHeight() / 2 - store_energyImage.getHeight() / 2);
		storeGroup.addActor(store_energyImage);
		
		Label.LabelStyle store_energyLabelStyle = new Label.LabelStyle();
		store_energyLabelStyle.font = assets.font_35;
		store_energyLabelStyle.fontColor = Color.WHITE;
		// Energy is shown against 10; updateUI refreshes both readouts each frame while the store
		// is visible.
		store_energyLabel = new Label(Data.getInstance().getEnergy() + "/10", store_energyLabelStyle);
		store_energyLabel.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10, store_energyBoard.getY());
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		
		store_moneyBoard = new Image(store_panel3);
		store_moneyBoard.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() + 20, store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
		
		store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth() / 2, store_moneyImage.getHeight() / 2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(), store_moneyBoard.getY() + store_moneyBoard.getHeight() / 2 - store_moneyImage.getHeight() / 2);
		storeGroup.addActor(store_moneyImage);
		
		Label.LabelStyle store_moneyLabelStyle = new Label.LabelStyle();
		store_moneyLabelStyle.font = assets.font_35;
		store_moneyLabelStyle.fontColor = Color.WHITE;
		store_moneyLabel = new Label("" + Data.getInstance().getMoney(), store_moneyLabelStyle);
		store_moneyLabel.setPosition(store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10, store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}

	/**
	 * Free-play result panel: game-over title, coins earned, final score and high score, with quit
	 * and replay. It starts hidden at scale 0 in the screen centre; gameOver() fills it in and
	 * grows it into place, and render() unlocks its buttons once every coin has launched.
	 */
	void initSettlement1(){
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0;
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
				
		final NinePatch settlementPanel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		settlementPanel.setMiddleHeight(435);
		settlementBoard = new Image(settlementPanel);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_gameover"));
		settlementTitle.setPosition(settlementBoard.getWidth() / 2 - settlementTitle.getWidth() / 2, settlementBoard.getHeight() - settlementTitle.getHeight() / 2);
		settlementGroup.addActor(settlementTitle);
		
		Label.LabelStyle getTextLabelStyle = new Label.LabelStyle();
		getTextLabelStyle.font = assets.font_45;
		getTextLabelStyle.fontColor = Color.DARK_GRAY;
		getTextLabel = new Label("GET: ", getTextLabelStyle);
		getTextLabel.setPosition(100, 360);
		getTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getTextLabel);
		
		getMoneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// Coin icon follows the "GET: " text with a 10 px gap; coins launch from this spot.
		getMoneyImage.setPosition(getTextLabel.getX() + getTextLabel.getTextBounds().width + 10, getTextLabel.getY());
		settlementGroup.addActor(getMoneyImage);
		
		Label.LabelStyle getMoneyLabelStyle = new Label.LabelStyle();
		getMoneyLabelStyle.font = assets.font_45;
		getMoneyLabelStyle.fontColor = Color.DARK_GRAY;
		getMoneyLabel = new Label("0", getMoneyLabelStyle);
		getMoneyLabel.setPosition(getMoneyImage.getX() + getMoneyImage.getWidth() + 10, getTextLabel.getY());
		getMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(getMoneyLabel);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar1.setPosition(settlementBoard.getWidth() / 2 - displayBar1.getWidth() / 2, 255);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle finalScoreTextLabelStyle = new Label.LabelStyle();
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Score", finalScoreTextLabelStyle);
		// Each caption sits on top of its bar, with the value label inside the bar.
		finalScoreTextLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreTextLabel.getTextBounds().width / 2, displayBar1.getY() + displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle finalScoreLabelStyle = new Label.LabelStyle();
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreLabel.getTextBounds().width / 2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		displayBar2 = new Image(assets.publicatlas.findRegion("display_bar"));
		displayBar2.setPosition(settlementBoard.getWidth() / 2 - displayBar2.getWidth() / 2, 137);
		settlementGroup.addActor(displayBar2);
		
		Label.LabelStyle highScoreTextLabelStyle = new Label.LabelStyle();
		highScoreTextLabelStyle.font = assets.font_35;
		highScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		highScoreTextLabel = new Label("High Score", highScoreTextLabelStyle);
		highScoreTextLabel.setPosition(settlementBoard.getWidth() / 2 - highScoreTextLabel.getTextBounds().width / 2, displayBar2.getY() + displayBar2.getHeight());
		highScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreTextLabel);
		
		Label.LabelStyle highScoreLabelStyle = new Label.LabelStyle();
		highScoreLabelStyle.font = assets.font_45;
		highScoreLabelStyle.fontColor = Color.WHITE;
		// Filled from the stored high score here, and again in gameOver() after a possible new
		// record.
		highScoreLabel = new Label(Integer.toString(Data.getInstance().getPrefs().getInteger("game4highscore", 0)), highScoreLabelStyle);
		highScoreLabel.setPosition(settlementBoard.getWidth() / 2 - highScoreLabel.getTextBounds().width / 2, displayBar2.getY());
		highScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(highScoreLabel);
		
		Button.ButtonStyle quitButtonStyle2 = new Button.ButtonStyle();
		quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(quitButtonStyle2);
		quitButton2.setPosition(40, 30);
		quitButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				// The listener checks isDisabled itself, so clicks do nothing until render()
				// unlocks the button.
				if(!quitButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state == 1){
						mainGame.setScreen(mainGame.selectGamesScreen);
					}else{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow){
						assets.manager.unload("data/game4atlas_low.atlas");
					}else{
						assets.manager.unload("data/game4atlas.atlas");
					}
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle replayButtonStyle2 = new Button.ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		replayButton2.setPosition(settlementBoard.getWidth() - replayButton2.getWidth() - 40, 30);
		replayButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(!replayButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					// Free-play replay needs no energy.
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					mainGame.setScreen(mainGame.flipTheCardScreen);
				}
			}
		});
		settlementGroup.addActor(replayButton2);
		
		// Both stay locked until the coin animation in render() has launched every coin.
		quitButton2.setDisabled(true);
		replayButton2.setDisabled(true);
	}
	
	/**
	 * Level result panel: score title, raw score with bonus, a progress bar toward target_score,
	 * and next, quit, pass and replay buttons. It reads cumulative_score and target_score, so it
	 * must be built after init(); render() animates the bar after gameOver() and unlocks the
	 * buttons.
	 */
	void initSettlement2(){
		settlement_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		settlement_black_cover.setSize(480, 800);
		settlement_black_cover.getColor().a = 0;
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
				
		final NinePatch settlementPanel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		settlementPanel.setMiddleHeight(445);
		settlementBoard = new Image(settlementPanel);
		settlementGroup.addActor(settlementBoard);
		
		settlementTitle = new Image(assets.publicatlas.findRegion("title_score"));
		settlementTitle.setPosition(settlementBoard.getWidth() / 2 - settlementTitle.getWidth() / 2, settlementBoard.getHeight() - settlementTitle.getHeight() / 2);
		settlementGroup.addActor(settlementTitle);
		
		displayBar1 = new Image(assets.publicatlas.findRegion("display_bar", 1));
		displayBar1.setPosition(settlementBoard.getWidth() / 2 - displayBar1.getWidth() / 2, 335);
		settlementGroup.addActor(displayBar1);
		
		Label.LabelStyle finalScoreTextLabelStyle = new Label.LabelStyle();
		finalScoreTextLabelStyle.font = assets.font_35;
		finalScoreTextLabelStyle.fontColor = Color.DARK_GRAY;
		finalScoreTextLabel = new Label("Final Score", finalScoreTextLabelStyle);
		finalScoreTextLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreTextLabel.getTextBounds().width / 2, displayBar1.getY() + displayBar1.getHeight());
		finalScoreTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreTextLabel);
		
		Label.LabelStyle finalScoreLabelStyle = new Label.LabelStyle();
		finalScoreLabelStyle.font = assets.font_45;
		finalScoreLabelStyle.fontColor = Color.WHITE;
		finalScoreLabel = new Label(Integer.toString(score), finalScoreLabelStyle);
		finalScoreLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreLabel.getTextBounds().width / 2, displayBar1.getY());
		finalScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(finalScoreLabel);
		
		Label.LabelStyle extraScoreLabelStyle = new Label.LabelStyle();
		extraScoreLabelStyle.font = assets.font_40;
		extraScoreLabelStyle.fontColor = Color.DARK_GRAY;
		// The bonus is final_score minus score; both are zero here, and gameOver() rewrites the
		// text.
		extraScoreLabel = new Label("+" + Integer.toString(final_score - score), extraScoreLabelStyle);
		extraScoreLabel.setPosition(displayBar1.getX() + displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width, displayBar1.getY());
		extraScoreLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(extraScoreLabel);
		
		progress_bar_under = new Image(assets.publicatlas.findRegion("progress_bar_under"));
		progress_bar_under.setPosition(settlementBoard.getWidth() / 2 - progress_bar_under.getWidth() / 2, 217);
		settlementGroup.addActor(progress_bar_under);
		
		NinePatch progressBarPanel = new NinePatch(assets.publicatlas.findRegion("progress_bar"), 18, 18, 20, 20);
		// Initial bar is full when stored progress exceeds the target, else proportional; for
		// example 2 of 4 on a 300 px track gives a 129 px middle.
		if(cumulative_score > target_score){
			progressBarPanel.setMiddleWidth((progress_bar_under.getWidth() - 6 - 36) * 1);
		}else{
			progressBarPanel.setMiddleWidth((progress_bar_under.getWidth() - 6 - 36) * cumulative_score / target_score);
		}
		progress_bar = new Image(progressBarPanel);
		// Inset 3 px inside the track.
		progress_bar.setPosition(progress_bar_under.getX() + 3, progress_bar_under.getY() + 3);
		settlementGroup.addActor(progress_bar);
		
		Label.LabelStyle progressTextLabelStyle = new Label.LabelStyle();
		progressTextLabelStyle.font = assets.font_35;
		progressTextLabelStyle.fontColor = Color.DARK_GRAY;
		progressTextLabel = new Label("Progress", progressTextLabelStyle);
		progressTextLabel.setPosition(settlementBoard.getWidth() / 2 - progressTextLabel.getTextBounds().width / 2, 
				progress_bar_under.getY() + progress_bar_under.getHeight());
		progressTextLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressTextLabel);
		
		Label.LabelStyle progressPercentageLabelStyle = new Label.LabelStyle();
		progressPercentageLabelStyle.font = assets.font_45;
		progressPercentageLabelStyle.fontColor = Color.DARK_GRAY;
		// Percentage is capped at 100% the same way.
		if(cumulative_score > target_score){
			progressPercentageLabel = new Label("100%", progressPercentageLabelStyle);
		}else{
			progressPercentageLabel = new Label(cumulative_score * 100 / target_score + "%", progressPercentageLabelStyle);
		}
		progressPercentageLabel.setPosition(progress_bar_under.getX() + progress_bar_under.getWidth() / 2 - progressPercentageLabel.getTextBounds().width / 2, 
				progress_bar_under.getY() + progress_bar_under.getHeight() / 2 - progressPercentageLabel.getHeight() / 2);			
		progressPercentageLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(progressPercentageLabel);
		
		Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next"));
		nextButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_next_disable"));
		nextButton = new Button(nextButtonStyle);
		nextButton.setPosition(settlementBoard.getWidth() / 2 - nextButton.getWidth() / 2, 75);
		// Leaves to the level list; gameOver() hides it unless the level is finished.
		nextButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(!nextButton.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state == 1){
						mainGame.setScreen(mainGame.selectGamesScreen);
					}else{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow){
						assets.manager.unload("data/game4atlas_low.atlas");
					}else{
						assets.manager.unload("data/game4atlas.atlas");
					}
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		nextButton.setDisabled(true);
		settlementGroup.addActor(nextButton);
		
		Button.ButtonStyle quitButtonStyle2 = new Button.ButtonStyle();
		quitButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit_disable"));
		quitButton2 = new Button(quitButtonStyle2);
		quitButton2.setPosition(nextButton.getX(), 30);
		quitButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(!quitButton2.isDisabled()){
					AudioManager.getInstance().play(assets.sound_button_long);
					if(game_state == 1){
						mainGame.setScreen(mainGame.selectGamesScreen);
					}else{
						mainGame.setScreen(mainGame.selectLevelScreen);
					}
					if(mainGame.pTypeIsLow){
						assets.manager.unload("data/game4atlas_low.atlas");
					}else{
						assets.manager.unload("data/game4atlas.atlas");
					}
					assets.manager.unload("games_bg_1.mp3");
				}
			}
		});
		quitButton2.setDisabled(true);
		settlementGroup.addActor(quitButton2);
		
		Button.ButtonStyle passButtonStyle = new Button.ButtonStyle();
		passButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass"));
		passButtonStyle.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pass_disable"));
		passButton = new Button(passButtonStyle);
		passButton.setPosition(nextButton.getX() + nextButton.getWidth() - passButton.getWidth(), 30);
		passButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(!passButton.isDisabled()){
					// Pass buys completion for pass_money: it bumps the pass count, writes the
					// target as stored score, sets the completion flag, logs a one-time event,
					// returns to the level list and unloads assets. Without enough money the
					// prompt leads to the money tab.
					if(Data.getInstance().spendMoney(pass_money)){
						AudioManager.getInstance().play(assets.sound_button_long);
						moneyLabel.setText("" + Data.getInstance().getMoney());
						Data.getInstance().addPassTimes();
						if(game_state == 2){
							Data.getInstance().getPrefs().putInteger("game4_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game4", false)){
								Data.getInstance().getPrefs().putBoolean("game4", true);
								
							}
							Data.getInstance().getPrefs().flush();								
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_04", false)){
								Map<String, String> mapLevel = new HashMap<String, String>();
								mapLevel.put("level7", "level7_04");
								FlurryAgent.logEvent("level", mapLevel);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_04", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}else if(game_state == 3){
							Data.getInstance().getPrefs().putInteger("game10_score", target_score);
							if(!Data.getInstance().getPrefs().getBoolean("game10", false)){
								Data.getInstance().getPrefs().putBoolean("game10", true);
							}
							Data.getInstance().getPrefs().flush();		
							
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_10", false)){
								Map<String, String> mapLevel = new HashMap<String, String>();
								mapLevel.put("level7", "level7_10");
								FlurryAgent.logEvent("level", mapLevel);
								Data.getInstance().getFlurryPrefs().putBoolean("level7_10", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						
						mainGame.setScreen(mainGame.selectLevelScreen);
						if(mainGame.pTypeIsLow){
							assets.manager.unload("data/game4atlas_low.atlas");
						}else{
							assets.manager.unload("data/game4atlas.atlas");
						}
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
		
		// Price rises with use: 15 for the first pass, 30 for the second, 50 after that.
		if(Data.getInstance().getPassTimes() == 0){
			pass_money = 15;
		}else if(Data.getInstance().getPassTimes() == 1){
			pass_money = 30;
		}else{
			pass_money = 50;
		}
		
		Label.LabelStyle passMoneyLabelStyle = new Label.LabelStyle();
		passMoneyLabelStyle.font = assets.font_35;
		passMoneyLabelStyle.fontColor = Color.WHITE;
		passMoneyLabel = new Label("" + pass_money, passMoneyLabelStyle);
		// Price label sits 140 px into the pass button, centred vertically.
		passMoneyLabel.setPosition(passButton.getX() + 140, passButton.getY() + passButton.getHeight() / 2 - passMoneyLabel.getHeight() / 2);
		passMoneyLabel.setTouchable(Touchable.disabled);
		settlementGroup.addActor(passMoneyLabel);
		
		Button.ButtonStyle replayButtonStyle2 = new Button.ButtonStyle();
		replayButtonStyle2.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2"));
		replayButtonStyle2.disabled = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay2_disable"));
		replayButton2 = new Button(replayButtonStyle2);
		// Replay sits 10 px above the quit row.
		replayButton2.setPosition(settlementBoard.getWidth() / 2 - replayButton2.getWidth() / 2, quitButton2.getY() + quitButton2.getHeight() + 10);
		replayButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				if(!replayButton2.isDisabled()){
					// Spends one energy to replay; with none left the prompt leads to the energy
					// store.
					if(Data.getInstance().useEnergy()){
						AudioManager.getInstance().play(assets.sound_button_long);
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						mainGame.setScreen(mainGame.flipTheCardScreen);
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
	 * Builds the modal message box: an invisible full-screen catcher under a 440 by 180 panel held
	 * at 80% scale, a wrapping label, an OK button whose action depends on prompt_state, and a
	 * close button.
	 */
	void initPrompt(){
		// An Image with no drawable shows nothing, yet its click listener makes touches outside
		// the dialog count as handled.
		transparent_cover = new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				
			}	
		});
		ui_stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
		promptGroup = new Group();
		ui_stage.addActor(promptGroup);
				
		final NinePatch promptPanel = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
		promptPanel.setMiddleWidth(400);
		promptPanel.setMiddleHeight(140);
		prompt_board = new Image(promptPanel);
		// Group sized to the board so its origin sits at the centre for the scale animation.
		promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
		promptGroup.setPosition(240 - prompt_board.getWidth() / 2, 450 - prompt_board.getHeight() / 2);
		promptGroup.setOrigin(promptGroup.getWidth() / 2, promptGroup.getHeight() / 2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				
			}	
		});
		promptGroup.addActor(prompt_board);
		
		Label.LabelStyle promptLabelStyle = new Label.LabelStyle();
		promptLabelStyle.font = assets.font_30;
		promptLabelStyle.fontColor = Color.valueOf("494949");
		prompt_label = new Label("No energy, please wait OR buy", promptLabelStyle);
		// Text wraps within the board width less 40.
		prompt_label.setWidth(prompt_board.getWidth() - 40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth() / 2 - prompt_label.getWidth() / 2, prompt_board.getHeight() - 40 - prompt_label.getHeight());
		System.out.println(prompt_label.getTextBounds().width + " " + prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth() + " " + prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		Button.ButtonStyle confirmButtonStyle = new Button.ButtonStyle();
		confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth() / 2 - confirm_button.getWidth() / 2, 10);
		confirm_button.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// scaleTo without a duration applies at once, leaving the dialog at 0.8 for its
				// next opening.
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
				// State 1 opens the store on the energy tab and then clears the state.
				if(prompt_state == 1){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					storeGroup.setVisible(true);
					storeGroup.addAction(parallel(fadeIn(0.2f), scaleTo(1f, 1f, 0.2f), moveTo(10, 22, 0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(alpha(0.5f, 0.2f));
					
					//进入能量商店
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
					Map<String, String> map = new HashMap<String, String>();
					map.put("store", "store_02");
					FlurryAgent.logEvent("store", map);
					prompt_state = 0;
				}else if(prompt_state == 2){
					if(!storeGroup.isVisible()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(parallel(fadeIn(0.2f), scaleTo(1f, 1f, 0.2f), moveTo(10, 22, 0.2f)));
						black_cover.setVisible(true);
						black_cover.addAction(alpha(0.5f, 0.2f));
						Map<String, String> map = new HashMap<String, String>();
						map.put("store", "store_02");
						FlurryAgent.logEvent("store", map);
					}
					//进入钻石商店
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
		
		Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
		closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton = new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth() - prompt_closeButton.getWidth() / 2 - 5, prompt_board.getHeight() - prompt_closeButton.getHeight() / 2);
		prompt_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
			}	
		});
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state = 0;
	}
	
	/**
	 * Shows the text and clears prompt_state, so callers wanting a store link set prompt_state
	 * after this call; the dialog grows from 0.8 to 1 over 0.2 s.
	 */
	void showPrompt(String string){
		prompt_label.setText(string);
		prompt_state = 0;
		transparent_cover.setVisible(true);
		promptGroup.addAction(sequence(visible(true), scaleTo(1f, 1f, 0.2f)));
	}
	
	/**
	 * Right-aligns the store readouts again after each update, since their widths change with the
	 * values.
	 */
	void updateUI(){
		if(storeGroup.isVisible()){
			store_moneyLabel.setText("" + Data.getInstance().getMoney());
			store_moneyLabel.setPosition(store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10, store_moneyBoard.getY());
			store_energyLabel.setText(Data.getInstance().getEnergy() + "/10");
			store_energyLabel.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10, store_energyBoard.getY());
		}
	}
	
	/**
	 * Reveals every card. The first show callback that finds the prompt card idle queues a 0.5 s
	 * delay and 0.5 s fade-in and then enables all cards; later callbacks see the queued actions
	 * and skip, so this runs once per round.
	 */
	void showAllCards(){
		for(int i = 0; i < cards.length; ++i){
			cards[i].show(new Runnable(){public void run(){
				if(prompt_card.getActions().size == 0){
					prompt_card.addAction(sequence(delay(0.5f), Actions.run(new Runnable(){public void run(){
						prompt_card.addAction(sequence(alpha(1, 0.5f), Actions.run(new Runnable(){public void run(){
							for(int i = 0; i < cards.length; ++i){
								cards[i].setTouchable(Touchable.enabled);
							}
						}})));
					}})));
				}
			}});
		}
	}
	
	/**
	 * Ends a round: hides the miss cross, turns every face-up card back, fades the prompt out over
	 * 0.5 s and only then deals and reveals the next round, so the prompt image is swapped while
	 * invisible.
	 */
	void flipAllChooseCards(){
		if(big_cross.isVisible()){
			big_cross.setVisible(false);
		}
		
		for(int i = 0; i < cards.length; ++i){
			if(!cards[i].isCardBack()){
				cards[i].flip();
			}
		}
		
		prompt_card.addAction(sequence(alpha(0, 0.5f), run(new Runnable(){
			public void run(){
				resetCards();
				showAllCards();
			}
		})));
	}
	
	/**
	 * Deals a new round into the existing six cards.
	 */
	void resetCards(){
		// Types and slots are cleared before drawing, so the pickers never run out.
		for(int i = 0; i < 12; i++){
			cardTypes[i] = false;
		}
		for(int i = 0; i < 6; i++){
			cardPositions[i] = false;
			// Six distinct types; only the first typesQuantity are dealt.
			chosenTypes[i] = getTypesNumber();
			allCorrectCards[i] = null;
		}	

		// Recounted below after the deal.
		correctQuantity = 0;
		currentChooseQuantity = 0;
		
		// The prompt is one of the types in play, so at least one card matches.
		int temp = chosenTypes[MathUtils.random(0, typesQuantity - 1)];
		prompt_card.setDrawable(new TextureRegionDrawable(assets.game4atlas.findRegion("game4_prompt", temp)));
		prompt_cardNumber = temp;
		
		// One card of each type in play guarantees every type appears; the other 6 - typesQuantity
		// slots get random types in play, making six slot draws in total. Example with three
		// types: A, B, C then A, C, A, so a prompt of A gives correctQuantity 3.
		for(int i = 0; i < typesQuantity; i++){
			cards[getPositionsNumber()].changeDrawable(chosenTypes[i]);
		}
		for(int i = typesQuantity; i < 6; i++){
			cards[getPositionsNumber()].changeDrawable(chosenTypes[MathUtils.random(0, typesQuantity - 1)]);
		}
				
		for(int i = 0; i < cards.length; i++){
			if(cards[i].getCardNumber() == prompt_cardNumber){
				correctQuantity++;
			}
		}
	}
	
	/**
	 * Returns a random type from 0 to 11 not used since the last clear and marks it used. It lists
	 * the free types into typesNumber, counts them and picks one, so at least one type must be
	 * free.
	 */
	int getTypesNumber(){
		for(int i = 0; i < 12; ++i){
			typesNumber[i] = -1;
		}
		int j = 0;
		for(int i = 0; i < 12; ++i){
			if(!cardTypes[i]){
				typesNumber[j++] = i;
			}
		}
		// n ends equal to j, the number of free types listed.
		int n = 0;
		for(int i = 0; i < 12; ++i){
			if(typesNumber[i] != -1){
				n++;
			}
		}
		int ran = typesNumber[MathUtils.random(0, n - 1)];
		cardTypes[ran] = true;
		return ran;
	}
	
	/**
	 * Same picker for the six grid slots; every deal makes exactly six calls between clears.
	 */
	int getPositionsNumber(){
		for(int i = 0; i < 6; ++i){
			positionsNumber[i] = -1;
		}
		int j = 0;
		for(int i = 0; i < 6; ++i){
			if(!cardPositions[i]){
				positionsNumber[j++] = i;
			}
		}
		int n = 0;
		for(int i = 0; i < 6; ++i){
			if(positionsNumber[i] != -1){
				n++;
			}
		}
		int ran = positionsNumber[MathUtils.random(0, n - 1)];
		cardPositions[ran] = true;
		return ran;
	}
	
	/**
	 * Re-centres the label because its width changes with the digits.
	 */
	void updateScore(){
		currentScoreLabel.setText(Integer.toString(score));
		currentScoreLabel.setPosition(scorePanel.getX() + scorePanel.getWidth() / 2 - currentScoreLabel.getTextBounds().width / 2, 
				scorePanel.getY());
	}
	
	/**
	 * Ends the game when chances run out. Free play awards half the score in coins, rounded down,
	 * and may set a new high score. Levels turn score into final_score, store capped progress and
	 * completion flags, and pick which buttons to show; the panel then grows in and render()
	 * animates the result.
	 */
	void gameOver(){
		AudioManager.getInstance().play(assets.sound_games_settlement);
		//第一关
		if(game_state == 1){
			settlement_black_cover.setVisible(true);
			settlement_black_cover.addAction(alpha(0.5f, 0.3f));
			settlementGroup.setVisible(true);
			settlementGroup.addAction(sequence(parallel(scaleTo(1f, 1f, 0.3f), moveTo(50, 170, 0.3f)), run(new Runnable(){
				public void run(){
					canGetMoney = true;
				}
			})));
			moneyDisplayGroup.addAction(sequence(visible(true), fadeIn(0.3f)));
			
			// Example: score 7 gives 3 coins. The money is stored here at once; the fly-in in
			// render() only displays it.
			getMoney = (int)(score * 0.5);
			getMoney2 = getMoney;
			getMoneyLabel.setText("" + getMoney);
			Data.getInstance().addMoney(getMoney);
			if(score > Data.getInstance().getPrefs().getInteger("game4highscore", 0)){
				AudioManager.getInstance().play(assets.sound_games_newrecord);
				Data.getInstance().getPrefs().putInteger("game4highscore", score);
				Data.getInstance().getPrefs().flush();
			}
			finalScoreLabel.setText(Integer.toString(score));
			finalScoreLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreLabel.getTextBounds().width / 2, displayBar1.getY());
			highScoreLabel.setText(Integer.toString(Data.getInstance().getPrefs().getInteger("game4highscore", 0)));
			highScoreLabel.setPosition(settlementBoard.getWidth() / 2 - highScoreLabel.getTextBounds().width / 2, displayBar2.getY());
		}else{
			// Example: score 12 gives 4 + 8 × 2.5 + 2 × 4 = 32.
			final_score = (int)(Math.min(score, SECOND_STAGESCORE) + Math.max(score - SECOND_STAGESCORE, 0) * SECOND_STAGECOEFFICENT + Math.max(score - THIRD_STAGESCORE, 0) * THIRD_STAGECOEFFICENT);
			
			// A finishing result shows only next; otherwise quit, pass and replay stay and next is
			// hidden.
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
			settlementGroup.addAction(sequence(parallel(scaleTo(1f, 1f, 0.3f), moveTo(50, 160, 0.3f)), delay(0.5f), run(new Runnable(){
				public void run(){
					canAddCumulativeScore = true;
				}
			})));
			moneyDisplayGroup.addAction(sequence(visible(true), fadeIn(0.3f)));
			finalScoreLabel.setText(Integer.toString(score));
			finalScoreLabel.setPosition(settlementBoard.getWidth() / 2 - finalScoreLabel.getTextBounds().width / 2, displayBar1.getY());
			extraScoreLabel.setText("+" + Integer.toString(final_score - score));
			extraScoreLabel.setPosition(displayBar1.getX() + displayBar1.getWidth() - 10 - extraScoreLabel.getTextBounds().width, displayBar1.getY());
			//第2关
			if(game_state == 2){
				// Saved from the values before render() starts moving points between
				// cumulative_score and final_score; progress is capped at the target.
				Data.getInstance().getPrefs().putInteger("game4_score", Math.min(target_score, cumulative_score + final_score));
				Data.getInstance().getPrefs().flush();
				
				if(cumulative_score + final_score >= target_score){
					if(!Data.getInstance().getPrefs().getBoolean("game4", false)){
						Data.getInstance().getPrefs().putBoolean("game4", true);
						Data.getInstance().getPrefs().flush();
					}

					if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_04", false)){
						Map<String, String> mapLevel = new HashMap<String, String>();
						mapLevel.put("level7", "level7_04");
						FlurryAgent.logEvent("level", mapLevel);
						Data.getInstance().getFlurryPrefs().putBoolean("level7_04", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}else{
					// Unfinished progress is also stored as a whole percentage; for example target
					// 10, stored 3 and final 4 gives 70.
					Data.getInstance().getPrefs().putInteger("game4_percent", (cumulative_score + final_score) * 100 / target_score);
					Data.getInstance().getPrefs().flush();
				}
				//第3关
			}else if(game_state == 3){
				// Same as the mode-2 branch, using the game10 keys and the level7_10 event.
				Data.getInstance().getPrefs().putInteger("game10_score", Math.min(target_score, cumulative_score + final_score));
				Data.getInstance().getPrefs().flush();
				
				if(cumulative_score + final_score >= target_score){
					if(!Data.getInstance().getPrefs().getBoolean("game10", false)){
						Data.getInstance().getPrefs().putBoolean("game10", true);
						Data.getInstance().getPrefs().flush();
					}

					if(!Data.getInstance().getFlurryPrefs().getBoolean("level7_10", false)){
						Map<String, String> mapLevel = new HashMap<String, String>();
						mapLevel.put("level7", "level7_10");
						FlurryAgent.logEvent("level", mapLevel);
						Data.getInstance().getFlurryPrefs().putBoolean("level7_10", true);
						Data.getInstance().getFlurryPrefs().flush();
					}
				}else{
					Data.getInstance().getPrefs().putInteger("game10_percent", (cumulative_score + final_score) * 100 / target_score);
					Data.getInstance().getPrefs().flush();
				}
			}
		}
	}
}
