/*
 * Builds a libGDX menu screen that shows six mini-game tiles, a money counter, a store that slides
 * in, and a small message popup. show() creates two 480x800 stages that share the batch. The lower
 * stage holds the background and the tiles. ui_stage holds the back button, the money board, the
 * store and the prompt, and it gets input first through a multiplexer. Each render() copies money
 * and energy from Data into the labels, draws both stages, and moves to the level screen once the
 * back key sets isCanSetScreen. hide() clears both stages, so show() rebuilds every actor on each
 * visit.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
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

public class SelectGamesScreen implements Screen{
	
	TheDentist mainGame;
	SpriteBatch batch;
	Assets assets;
	/**
	 * stage is drawn first, holding the background and the tiles; ui_stage is drawn on top of it
	 * and is offered touches first.
	 */
	Stage stage,ui_stage;
	Image background;
	NewButton backButton;
	Image moneyBoard;
	Image moneyImage;
	Label moneyLabel;
	/**
	 * These four arrays run in parallel: entry i of each belongs to tile i (0..5), and
	 * level_lock[i] being visible is what marks the tile as locked.
	 */
	Group[] gameGroups;
	Image[] boards;
	Label[] highScoreLabel;
	Label.LabelStyle highScoreLabelStyle;
	Image[] level_lock;
	
	/**
	 * Set only by the back key handler. render() checks it after both stages have drawn, so the
	 * screen switch happens outside the key callback.
	 */
	boolean isCanSetScreen;
	////store
	Image	black_cover;
	Group storeGroup;
	Button energy_switch;
	Button money_switch;
	Group money_store;
	Image money_store_panel;
	Image[] money_price_panel;
	Button[] money_buy_button;
	Group energy_store;
	Image energy_store_panel;
	Image[] energy_price_panel;
	Button[] energy_buy_button;
	
	Image storeTitle;
	NewButton store_closeButton;
	Image 	store_energyBoard;
	Image	store_energyImage;
	Label	store_energyLabel;
	Image	store_moneyBoard;
	Image	store_moneyImage;
	Label	store_moneyLabel;
	/////// prompt
	Image transparent_cover;
	NewButton prompt_closeButton;
	Image prompt_board;
	Label prompt_label;
	NewButton confirm_button;
	Group	promptGroup;
	int     prompt_state;////1:Prompt Energy Not Enough, open the store
						////2:Prompt Clear Not Enough
	public SelectGamesScreen(TheDentist mainGame,SpriteBatch batch,Assets assets){
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Runs before act/draw so the labels show this frame's Data values and their right-aligned
		// positions match the new text width.
		updateUI();
		stage.act();
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// The flag stays true until show() runs again. It is reset there, so coming back to this
		// screen does not bounce straight out again.
		if(isCanSetScreen){
			mainGame.setScreen(mainGame.selectLevelScreen);
		}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		isCanSetScreen = false;
		// A virtual 480x800 stage with aspect ratio not kept, so every coordinate in this file is
		// in that 480x800 space whatever the device resolution.
		stage = new Stage(480, 800, false, batch);
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Back closes the topmost layer first: the prompt if it is showing, else the
				// store, and only when neither is visible does it leave the screen.
				if(keycode == Keys.BACK){
					if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// Clearing prompt_state means a dismissed prompt cannot later send the OK
						// button into its store-opening branch.
						prompt_state = 0;
						// Both actions have no duration, so the popup vanishes at once and is left
						// at scale 0.8, which is the starting size showPrompt animates up from.
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// The store fades and shrinks toward the centre (240,400) over 0.2s. It is
						// hidden only in the trailing run(), so storeGroup.isVisible() stays true
						// during the animation and updateUI keeps refreshing its labels.
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(240, 400, 0.2f)),run(new Runnable() {
							
							@Override
							public void run() {
								if (!Data.getInstance().isAdFree()) {
									// Message 5 goes to the platform handler here, at the end of
									// show() and when the store closes, each time only while Data
									// does not report ad-free; message 6 goes whenever the store
									// opens or a game starts.
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								storeGroup.setVisible(false);
							}
						})));
						// The dim layer fades to alpha 0 before it is hidden, so it keeps blocking
						// touches until the close animation ends.
						black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
							
							@Override
							public void run() {
								black_cover.setVisible(false);
							}
						})));
					}else{
						AudioManager.getInstance().play(assets.sound_button_long);
						isCanSetScreen = true;
					}
				}
				return super.keyDown(event, keycode);
			}
			
		});
		ui_stage = new Stage(480,800, false, batch);
		// ui_stage is listed first, so when an overlay handles a touch (the store, the prompt or
		// their covers) InputMultiplexer stops and the lower stage never receives it.
		InputMultiplexer multiplexer = new InputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.select_bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		ButtonStyle backButtonStyle = new ButtonStyle();
		backButtonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_back"));
		backButton = new NewButton(backButtonStyle);
		// Top-left corner with a 10-unit margin: y = 800 - height - 10.
		backButton.setPosition(10, 800 - backButton.getHeight() - 10);
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				// Unlike the back key, this switches screens directly from inside the click
				// callback instead of through isCanSetScreen.
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		});
		ui_stage.addActor(backButton);
		
		moneyBoard = new Image(assets.selectatlas.findRegion("energy_board"));
		// Top-right corner with a 10-unit margin. The origin is centred so that the 0.9 press
		// scale shrinks the board around its middle.
		moneyBoard.setPosition(470-moneyBoard.getWidth(), 790 - moneyBoard.getHeight());
		moneyBoard.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
		moneyBoard.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyBoard.addAction(scaleTo(0.9f, 0.9f));
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				moneyBoard.addAction(scaleTo(1f, 1f));
			}
		});
		moneyBoard.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				storeGroup.setVisible(true);
				// The final place (10,22) at scale 1 together with the start at (240,400) and
				// scale 0 makes the store grow out of the screen centre.
				storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(10, 22, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(alpha(0.5f, 0.2f));
				money_switch.setDisabled(false);
				energy_switch.setDisabled(true);
				money_store.setVisible(true);
				energy_store.setVisible(false);
				money_store.toFront();
				money_switch.toFront();
				Map<String, String> map = new HashMap<String, String>();
				map.put("store", "store_02");
				FlurryAgent.logEvent("store", map);
			}
		});
		ui_stage.addActor(moneyBoard);
		moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		// The icon overlaps the board's left edge: x = board.x - iconWidth/2 + 5, centred
		// vertically on the board.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5, moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyImage);
		Label.LabelStyle moneyLabelStyle = new Label.LabelStyle();
		moneyLabelStyle.font = assets.font_35;
		moneyLabelStyle.fontColor = Color.DARK_GRAY;
		moneyLabel = new Label(""+Data.getInstance().getMoney(), moneyLabelStyle);
		// Right-aligned: x = board right edge - text width - 10. The text width changes with the
		// amount, which is why updateUI redoes this every frame.
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY()+5);
		moneyLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyLabel);
		
		gameGroups = new Group[6];
		boards = new Image[6];
		highScoreLabel = new Label[6];
		highScoreLabelStyle = new Label.LabelStyle();
		highScoreLabelStyle.font = assets.font_40;
		highScoreLabelStyle.fontColor = Color.DARK_GRAY;
		level_lock = new Image[6];
		for(int i = 0;i < boards.length;i++){
			gameGroups[i] = new Group();
			// The group scale of 0.6 also shrinks the board, label and lock inside it, which is
			// why the layout below multiplies the board size by 0.6.
			gameGroups[i].setScale(0.6f);
			// A final copy of the loop index for the anonymous listener to capture.
			final int indexI = i;
			gameGroups[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A tile with a visible lock image ignores clicks; an unlocked tile stops the
					// music and starts its game.
					if(!level_lock[indexI].isVisible()){
						AudioManager.getInstance().play(assets.sound_button_long);
						AudioManager.getInstance().stopMusic();
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						// Tile order is not game order: tiles 0–2 open the game1–3 pre-screens,
						// tile 3 opens game5, tile 4 opens game6 and tile 5 opens game4. Each sets
						// the matching game screen's state to 1 before switching.
						switch (indexI) {
							case 0:
								mainGame.catchTheTeethScreen.setGameState(1);
								mainGame.setScreen(mainGame.game1PreScreen);
								break;
							case 1:
								mainGame.dodgeTheLightScreen.setGameState(1);
								mainGame.setScreen(mainGame.game2PreScreen);
								break;
							case 2:
								mainGame.whack_a_moleScreen.setGameState(1);
								mainGame.setScreen(mainGame.game3PreScreen);
								break;
							case 3:
								mainGame.whiteTileScreen.setGameState(1);
								mainGame.setScreen(mainGame.game5PreScreen);
								break;
							case 4:
								mainGame.megaJumpScreen.setGameState(1);
								mainGame.setScreen(mainGame.game6PreScreen);
								break;
							case 5:
								mainGame.flipTheCardScreen.setGameState(1);
								mainGame.setScreen(mainGame.game4PreScreen);
								break;
						}
					}
				}
			});
			stage.addActor(gameGroups[i]);
			// Board frame index per tile: i<3 gives (i+1)*3 = 3, 6, 9; i=3 and 4 give (i+2)*3 =
			// 15, 18; i=5 uses 12.
			if (i<3) {
				boards[i] = new Image(assets.select_jatlas.findRegion("pass_board",(i+1)*3));
			}else if(i<5){
				boards[i] = new Image(assets.select_jatlas.findRegion("pass_board",(i+2)*3));
			}else{
				boards[5] = new Image(assets.select_jatlas.findRegion("pass_board",12));
			}
			// Two columns and three rows: x = 50 + (i%2)*(63.2 + 0.6*width), y = base +
			// ((5-i)/2)*(10 + 0.6*height). So i=0 is top-left (row 2) and i=5 is bottom-right (row
			// 0). The base of 64 multiplied by screen density and by 800/screenHeight turns
			// density-scaled pixels into stage units.
			gameGroups[i].setPosition(50 + i%2*(63.199997f + boards[i].getWidth()*0.6f), 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight() + (5-i)/2*(10 + boards[i].getHeight()*0.6f));
			gameGroups[i].addActor(boards[i]);
			if(i<3){
				// The high score comes from preferences with default 0. The key number follows the
				// same mapping as the tiles: i+1 for tiles 0–2, i+2 for tiles 3–4 and i-1 (4) for
				// tile 5.
				highScoreLabel[i] = new Label(""+Data.getInstance().getPrefs().getInteger("game" + (i+1)+"highscore", 0), highScoreLabelStyle);
			}else if(i<5){
				highScoreLabel[i] = new Label(""+Data.getInstance().getPrefs().getInteger("game" + (i+2)+"highscore", 0), highScoreLabelStyle);
			}else{
				highScoreLabel[i] = new Label(""+Data.getInstance().getPrefs().getInteger("game" + (i-1)+"highscore", 0), highScoreLabelStyle);
			}
			// Centred horizontally on the board, 5 units above its bottom edge, in the group's
			// unscaled coordinates.
			highScoreLabel[i].setPosition(boards[i].getX() + boards[i].getWidth()/2-highScoreLabel[i].getWidth()/2, boards[i].getY()+5);
			gameGroups[i].addActor(highScoreLabel[i]);
			level_lock[i] = new Image(assets.selectatlas.findRegion("pass_lock"));
			level_lock[i].setPosition(boards[i].getX() + boards[i].getWidth()/2-level_lock[i].getWidth()/2, boards[i].getY() + boards[i].getHeight()/2-level_lock[i].getWidth()/2);
			gameGroups[i].addActor(level_lock[i]);
			// A tile stays locked unless its boolean preference is true. Missing keys default to
			// false, so with no saved flags all six tiles start locked.
			if(i<3){
				if (Data.getInstance().getPrefs().getBoolean("game"+(i+1), false)) {
					level_lock[i].setVisible(false);
				}
			}else if(i<5){
				if (Data.getInstance().getPrefs().getBoolean("game"+(i+2), false)) {
					level_lock[i].setVisible(false);
				}
			}else{
				if (Data.getInstance().getPrefs().getBoolean("game6", false)) {
					level_lock[i].setVisible(false);
				}
			}
		}
		
		/***************************store*******************************/
		initStoreMenu();
		
		
		initPrompt();
		if (!Data.getInstance().isAdFree()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		}
		// Menu music starts on every show(); starting a game stops it.
		AudioManager.getInstance().play(assets.music_menu_bg);
	}

	@Override
	public void hide() {
		// Removes all actors but keeps the stages; a later show() assigns fresh stages and actors
		// to the fields.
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
		// The null checks let dispose() run safely even if show() never ran.
		if(stage != null)
			stage.dispose();
		if(ui_stage != null)
			ui_stage.dispose();
	}
	/**
	 * The store labels only update while the store is visible; the top-bar money label updates
	 * every frame. Energy is shown as "n/10".
	 */
	void updateUI(){
		if (storeGroup.isVisible()) {
			store_moneyLabel.setText(""+Data.getInstance().getMoney());
			store_moneyLabel.setPosition(store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10, store_moneyBoard.getY());
			store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
			store_energyLabel.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10, store_energyBoard.getY());
		}
		moneyLabel.setText(""+Data.getInstance().getMoney());
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10, moneyBoard.getY()+5);
	}
	void initStoreMenu(){
		black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		black_cover.setSize(480, 800);
		black_cover.setPosition(0, 0);
		// The cover starts fully transparent and hidden; opening the store fades it to alpha 0.5.
		black_cover.getColor().a = 0;
		black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
		storeGroup = new Group();
		// The store starts at the screen centre with scale 0 and alpha 0. No origin is set, so it
		// scales about its own bottom-left corner while moving to (10,22).
		storeGroup.setPosition(480/2, 800/2);
		storeGroup.setScale(0);
		storeGroup.getColor().a = 0;
		storeGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		// The two tabs and both pages share this group, so toFront only reorders them among each
		// other.
		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);
		ButtonStyle energy_switchStyle = new ButtonStyle();
		energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch = new Button(energy_switchStyle);
		// The energy tab sits flush with the top of the 705-high panel; the money tab is 10 units
		// below it. Both pages start at x=72, to the right of the tabs.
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
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY() - 10 - energy_switch.getHeight());
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Selecting a tab enables it, disables the other, swaps which page is visible, and
				// raises the chosen page and tab so the tab overlaps its own page.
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
		
		// With 20-unit borders and a 333x665 middle the panel measures 373x705, which is the
		// height the tab positions are based on.
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		patch.setMiddleWidth(333);
		patch.setMiddleHeight(665);
		money_store_panel = new Image(patch);
		money_store.addActor(money_store_panel);
		
		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		for(int i = 0;i<money_price_panel.length;i++){
			money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg", i));
			// A 2x3 grid centred with a 16-unit gap: x = panelW/2 - w - 8 + (w+16)*(i%2), y =
			// panelH - 80 - h - (h+16)*(i/2). For example i=3 is the right column, middle row.
			money_price_panel[i].setPosition(money_store_panel.getWidth()/2 - money_price_panel[i].getWidth() - 8 + (money_price_panel[i].getWidth() + 16)*(i%2), money_store_panel.getHeight() - 80 - money_price_panel[i].getHeight() - (money_price_panel[i].getHeight() + 16)*(i/2));
			money_store.addActor(money_price_panel[i]);
			ButtonStyle money_buy_buttonStyle = new ButtonStyle();
			money_buy_buttonStyle.up  = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
			money_buy_button[i] = new NewButton(money_buy_buttonStyle);
			// The buy button is centred horizontally on its price panel, 8 units above the panel's
			// bottom.
			money_buy_button[i].setPosition(money_price_panel[i].getX() + money_price_panel[i].getWidth()/2 - money_buy_button[i].getWidth()/2, money_price_panel[i].getY()+8);
			final int indexI = i; 
			money_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only posts the item index (0..5) to billHandler. This screen changes no Data
					// here; any new balance reaches the labels through updateUI.
					MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
				}
				
			});
			money_store.addActor(money_buy_button[i]);
		}
		
		energy_store = new Group();
		energy_store.setPosition(72, 0);
		switchGroup.addActor(energy_store);
		energy_store.setVisible(true);
		// Raises the energy tab above the pages added after it, to match the starting state with
		// the energy page shown.
		energy_switch.toFront();
		
		NinePatch patch2 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		patch2.setMiddleWidth(333);
		patch2.setMiddleHeight(665);
		energy_store_panel = new Image(patch2);
		energy_store.addActor(energy_store_panel);
		
		// Slots 0–3 are energy items and slots 4–5 are clear items, whose regions are indexed from
		// 0 via i-4. They use the same grid formula as the money page.
		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for(int i = 0;i<energy_price_panel.length;i++){
			if (i<4) {
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg", i));
			}else{
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg", i-4));
			}
			energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2 - energy_price_panel[i].getWidth() - 8 + (energy_price_panel[i].getWidth() + 16)*(i%2), energy_store_panel.getHeight() - 80 - energy_price_panel[i].getHeight() - (energy_price_panel[i].getHeight() + 16)*(i/2));
			energy_store.addActor(energy_price_panel[i]);
			ButtonStyle energy_buy_buttonStyle = new ButtonStyle();
			if (i<4) {
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			}else{
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
			}
			
			energy_buy_button[i] = new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX() + energy_price_panel[i].getWidth()/2 - energy_buy_button[i].getWidth()/2, energy_price_panel[i].getY()+8);
			final int indexI = i;
			energy_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Prices: slot 0 costs 50 for 20 energy, slot 1 costs 100 for 50, slot 2 costs
					// 200 for 120, and slot 3 costs 500 for free energy. Once free energy is set,
					// slots 0–3 only show a prompt. spendMoney's boolean result decides success or
					// the "Not enough money" prompt.
					if(indexI == 0){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else if(Data.getInstance().spendMoney(50)){
							Data.getInstance().addEnergy(20);
							Map<String, String> map = new HashMap<String, String>();
					        map.put("store", "store_03");
					        FlurryAgent.logEvent("store", map);
						}else{
							showPrompt("Not enough money");
						}
					}else if(indexI == 1){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else if(Data.getInstance().spendMoney(100)){
							Data.getInstance().addEnergy(50);
							Map<String, String> map = new HashMap<String, String>();
					        map.put("store", "store_03");
					        FlurryAgent.logEvent("store", map);
						}else{
							showPrompt("Not enough money");
						}
					}else if(indexI == 2){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else if(Data.getInstance().spendMoney(200)){
							Data.getInstance().addEnergy(120);
							Map<String, String> map = new HashMap<String, String>();
					        map.put("store", "store_03");
					        FlurryAgent.logEvent("store", map);
						}else{
							showPrompt("Not enough money");
						}
					}else if(indexI == 3){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("You have already bought this");
						}else if(Data.getInstance().spendMoney(500)){
							Data.getInstance().setEnergyFree();
							Map<String, String> map = new HashMap<String, String>();
					        map.put("store", "store_03");
					        FlurryAgent.logEvent("store", map);
						}else{
							showPrompt("Not enough money");
						}
					}else if(indexI == 4){
						// Clear items cost 10 for 1 and 40 for 5. On failure prompt_state is set
						// to 2 after showPrompt, so pressing OK on the prompt switches the open
						// store to the money tab.
						if(Data.getInstance().spendMoney(10)){
							Data.getInstance().addClearProps(1);
							Map<String, String> map = new HashMap<String, String>();
					        map.put("surpose1", "surpose_paytimes");
					        FlurryAgent.logEvent("tool", map);
						}else{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}else if(indexI == 5){
						if(Data.getInstance().spendMoney(40)){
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
		// The title is centred over the panel and placed 15 units below the panel height, in
		// storeGroup coordinates.
		storeTitle.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - storeTitle.getWidth()/2, money_store_panel.getHeight() - 15);
		storeGroup.addActor(storeTitle);
		ButtonStyle store_closeButtonStyle = new ButtonStyle();
		store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton = new NewButton(store_closeButtonStyle);
		// The close button is centred on the panel's top-right corner, pulled in 5 units.
		store_closeButton.setPosition(money_store.getX() + money_store_panel.getWidth() - store_closeButton.getWidth()/2 - 5, money_store.getY() + money_store_panel.getHeight() - store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Same close sequence as the back key: shrink, fade and slide to the centre, then
				// hide and post message 5 unless ad-free.
				storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(240, 400, 0.2f)),run(new Runnable() {
					
					@Override
					public void run() {
						if (!Data.getInstance().isAdFree()) {
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						storeGroup.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					
					@Override
					public void run() {
						black_cover.setVisible(false);
					}
				})));
			}
		});
		storeGroup.addActor(store_closeButton);
		// Both top boards share this patch: 5-unit borders around a 146x36 middle give 156x46.
		NinePatch patch3 = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5, 5, 5, 5);
		patch3.setMiddleWidth(146);
		patch3.setMiddleHeight(36);
		store_energyBoard = new Image(patch3);
		// The energy board ends 10 units left of the panel centre; the money board starts 20 units
		// right of the energy board.
		store_energyBoard.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - store_energyBoard.getWidth() - 10, money_store_panel.getHeight() - 25 - store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
		// Scaled to 0.65 around its centre so the icon shrinks in place on the board's left end.
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(), store_energyBoard.getY() + store_energyBoard.getHeight()/2 - store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		Label.LabelStyle store_energyLabelStyle = new Label.LabelStyle();
		store_energyLabelStyle.font = assets.font_35;
		store_energyLabelStyle.fontColor = Color.WHITE;
		store_energyLabel = new Label(""+Data.getInstance().getEnergy()+"/10", store_energyLabelStyle);
		store_energyLabel.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10, store_energyBoard.getY());
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		store_moneyBoard = new Image(patch3);
		store_moneyBoard.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() + 20, store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
		store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(), store_moneyBoard.getY() + store_moneyBoard.getHeight()/2 - store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
		Label.LabelStyle store_moneyLabelStyle = new Label.LabelStyle();
		store_moneyLabelStyle.font = assets.font_35;
		store_moneyLabelStyle.fontColor = Color.WHITE;
		store_moneyLabel = new Label(""+Data.getInstance().getMoney(), store_moneyLabelStyle);
		store_moneyLabel.setPosition(store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10, store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
		
		
	}
	void initPrompt(){
		// The cover has no drawable, so it draws nothing. It only exists so that its empty click
		// listener absorbs touches outside the popup while the prompt is shown.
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
		// A 440x180 board (20-unit borders around 400x140). The group is centred at x=240, y=450
		// with a centred origin, so the 0.8→1 scale grows around its middle.
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
		patch.setMiddleWidth(400);
		patch.setMiddleHeight(140);
		prompt_board = new Image(patch);
		promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
		promptGroup.setPosition(240 - prompt_board.getWidth()/2, 450 - prompt_board.getHeight()/2);
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		promptGroup.addActor(prompt_board);
		Label.LabelStyle promptLabelStyle = new Label.LabelStyle();
		promptLabelStyle.font = assets.font_30;
		promptLabelStyle.fontColor = Color.valueOf("494949");
		prompt_label = new Label("No energy, please wait OR buy", promptLabelStyle);
		// Wraps text to the board width minus 40 and places the label 40 units below the board's
		// top edge.
		prompt_label.setWidth(prompt_board.getWidth() - 40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth()/2 - prompt_label.getWidth()/2, prompt_board.getHeight() - 40 - prompt_label.getHeight()) ;
		System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		ButtonStyle confirmButtonStyle = new ButtonStyle();
		confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		// The OK button is centred horizontally, 10 units above the board's bottom.
		confirm_button.setPosition(prompt_board.getWidth()/2 - confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
				// prompt_state 1 opens the store on the energy tab. State 2 switches to the money
				// tab, opening the store first only if it is not already visible, since a clear
				// purchase can fail while the store is open. Both branches reset the state to 0.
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
					energy_store.toFront();
					energy_switch.toFront();
					Map<String, String> map = new HashMap<String, String>();
					map.put("store", "store_02");
					FlurryAgent.logEvent("store", map);
					prompt_state = 0;
				}else if(prompt_state == 2){
					if (!storeGroup.isVisible()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(10, 22, 0.2f)));
						black_cover.setVisible(true);
						black_cover.addAction(alpha(0.5f, 0.2f));
						Map<String, String> map = new HashMap<String, String>();
						map.put("store", "store_02");
						FlurryAgent.logEvent("store", map);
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
		// Centred on the board's top-right corner, pulled in 5 units. Closing always resets
		// prompt_state, so no store action follows.
		prompt_closeButton.setPosition(prompt_board.getWidth() - prompt_closeButton.getWidth()/2 - 5, prompt_board.getHeight() - prompt_closeButton.getHeight()/2);
		prompt_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				prompt_state = 0;
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
			}
		});
		promptGroup.addActor(prompt_closeButton);
		
		// 0 means OK only closes the popup.
		prompt_state = 0;
	}
	/**
	 * Changes only the text and visibility, never prompt_state; callers that need a follow-up
	 * action set it after calling. The popup grows from its hidden 0.8 scale to 1 over 0.2s.
	 */
	void showPrompt(String string){
		prompt_label.setText(string);
		transparent_cover.setVisible(true);
		promptGroup.addAction(sequence(visible(true),scaleTo(1, 1, 0.2f)));
	}
}
