/*
 * Runs the level-selection screen: a strip of 37 level boards that scrolls sideways on one stage,
 * with the HUD, store, option, credit and prompt overlays on a second stage drawn above it. show()
 * builds every actor and listener afresh, hide() clears both stages, and render() works out each
 * frame which board is centred from the strip's x offset (levelUpdate) and refreshes the money and
 * energy readouts (updateUI) before drawing. The start, back and bottom-panel buttons pass control
 * to screens held by the game object; setScreen() maps a level number to its screen, or to the
 * loading screen on low-end devices. Purchases and option switches read and write the Data
 * singleton, and prompt_state tells the prompt's OK button which store tab to open.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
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
 * A libGDX Screen: the game object's setScreen calls show() before the first render() and hide()
 * when another screen takes over, so all actor fields are rebuilt on each visit.
 */
public class SelectLevelScreen implements Screen {
	
	
	/**
	 * Owner of every other screen this one jumps to, and of the pTypeIsLow flag that decides
	 * whether a jump goes through the loading screen first.
	 */
	final TheDentist mainGame;
	/**
	 * One batch shared by both stages, which draw one after the other inside render().
	 */
	final SpriteBatch batch;
	final Assets assets;
	
	public SelectLevelScreen(TheDentist game, SpriteBatch spriteBatch, Assets assets) {
		mainGame = game;
		batch = spriteBatch;
		this.assets = assets;
	}
	
	/**
	 * stage holds the background and the scrolling level strip; ui_stage holds everything drawn on
	 * top of it. Both are created in show() with a fixed 480x800 virtual size and no aspect-ratio
	 * preservation, so every position in this class is in those units.
	 */
	Stage stage, ui_stage;
	
	Image background, bottomPanel, moneyBoard, energyBoard, moneyImage, energyImage, unlimited,
		    storeTitle, store_energyBoard, store_energyImage, store_moneyBoard, store_moneyImage;
	Image[] switchImage;
	/**
	 * The arrays have different lengths because they follow different subsets of boards: board and
	 * lock cover all 37, clip and number cover boards 0–34, number background and progress bar
	 * cover the 11 mini-game boards, seal covers the 24 story boards, and names have 26 slots (24
	 * story plus two special boards).
	 */
	Image[] level_board, level_board_clip, progress_bar_under, progress_bar, level_lock, level_seal, level_number_bg;
	Button[] money_buy_button;
	Button[] energy_buy_button;
	NewButton backButton, next_levelButton, last_levelButton, startButton, 
	          gamesButton, storeButton, optionButton;
	Image[] switchBackgrounds, money_price_panel, energy_price_panel;
	/**
	 * black_cover dims the screen under the store and option panels; transparent_cover is an
	 * invisible full-screen blocker under the credit and prompt panels.
	 */
	Image money_store_panel, energy_store_panel, optionTitle, black_cover, transparent_cover, optionPanel, creditPanel, creditTitle;
	Button energy_switch, money_switch;
	Group[] switchGroups;
	Label moneyLabel, energyLabel, musicTextLabel, soundTextLabel, notificationTextLabel, 
		    product_managerText, engineerText, designerText, testText,
		    product_managerNameText, engineerNameText, designerNameText, testNameText, 
		    store_energyLabel, store_moneyLabel, prompt_label;
	Label[] onTextLabel, offTextLabel, level_nameText, level_numberText;
	/**
	 * levelGroup lives on stage; the other groups live on ui_stage and start hidden until a button
	 * or key opens them.
	 */
	Group levelGroup, optionGroup, promptGroup, storeGroup, money_store, energy_store;
    
	NewButton creditButton, closeButton, store_closeButton, closeButton2, confirm_button, prompt_closeButton;
	Group creditGroup;
	
	Image prompt_board;
	int prompt_state;//0: none 1: out of energy 2: not enough money
	
	
	/**
	 * Raised only by the back key when no overlay is open; render() reads it after drawing and
	 * show() clears it.
	 */
	boolean isCanSetScreen;
	/**
	 * One-based index of the board nearest the centre, from 1 to 37. levelUpdate() recomputes it
	 * every frame from levelGroup's x, and the start button and setScreen() both act on it.
	 */
	int levelNumber;
	
	@Override
	public void render(float dt) {
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// levelUpdate() sets the start and arrow buttons' visibility from the levelNumber left by
		// the previous frame, then recomputes levelNumber for this position.
		levelUpdate();
		updateUI();
		
		// stage is acted and drawn before ui_stage, so the HUD and overlays always land on top of
		// the level strip.
		stage.act();
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// The back key only raises this flag. The screen change happens here, once both stages
		// have drawn this frame.
		if(isCanSetScreen){
			// Low-end devices return through the loading screen in state 0; other devices go
			// straight to the main screen. The back button uses the same rule.
			if (mainGame.pTypeIsLow) {
				mainGame.loadingResoureScreen.setState(0);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				mainGame.setScreen(mainGame.mainScreen);
			}
		}
		
	}
	
	@Override
	public void resize(int width, int height) {

	}
	
	@Override
	public void show() {
		
		// Cleared on every show() so that a back press from an earlier visit can't switch away
		// immediately.
		isCanSetScreen=false;
		stage = new Stage(480, 800, false, batch);
		// The back key closes only the topmost open overlay, checked in this order: prompt,
		// credits, options, store. Only when none is open does it flag the screen change.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode){
				if(keycode==Keys.BACK){
					if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// Scaling straight back to 0.8 while hiding leaves the prompt ready for
						// the next showPrompt, which grows it from 0.8 to 1.
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}else if(creditGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						creditGroup.setVisible(false);
						transparent_cover.setVisible(false);
					}else if(optionGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// The options panel shrinks toward the screen centre (240,400) and fades
						// out over 0.2 s. It is hidden only in the final run step, so it stays
						// drawn while the animation plays.
						optionGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f, 0.0f,0.2f),Actions.moveTo(240, 400, 0.2f)), Actions.run(new Runnable(){
							public void run(){
								optionGroup.setVisible(false);
							}
						})));
						// The dimming cover fades out alongside the panel and is hidden only after
						// reaching alpha 0, so it keeps swallowing touches until then.
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable(){
							public void run(){
								black_cover.setVisible(false);
							}
						})));
						
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f, 0.0f,0.2f),Actions.moveTo(240, 400, 0.2f)), Actions.run(new Runnable(){
							public void run(){
								// After the store closes, players without ad-free send handler
								// message 5 and raise the bottom panel again. Opening the store
								// had dropped it to y=0.
								if (!Data.getInstance().isAdFree()) {
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									if(!DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())||Data.getInstance().isAdFree())
									{
										bottomPanel.setPosition(0, 0);
									}else
										bottomPanel.setPosition(0, 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight());
									// The three bottom buttons are positioned from the panel's y,
									// so they must be moved whenever the panel moves, or they
									// would float away from it.
									gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
									storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
									optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
								}
								storeGroup.setVisible(false);
							}
						})));
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable(){
							public void run(){
								black_cover.setVisible(false);
							}
						})));
						
					}else {
						// Nothing is open, so the key means leaving the screen. The long button
						// sound plays here and the switch itself waits for render().
						AudioManager.getInstance().play(assets.sound_button_long);
						isCanSetScreen=true;
					}
				}
				// Returns the default InputListener result, so the key event is not marked as
				// handled here.
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		// ui_stage comes first in the multiplexer, so HUD buttons and overlays get touches before
		// the level strip. A touch ui_stage does not handle falls through to stage.
		InputProcessor[] processors={ui_stage,stage};
		InputMultiplexer im=new InputMultiplexer(processors);
		Gdx.input.setInputProcessor(im);
		
		// A provisional value; the first render's levelUpdate() replaces it from the strip offset.
		levelNumber = 1;
		
		TextureAtlas.AtlasRegion background_temp = assets.select_bg1atlas.findRegion(
                "background");
        background = new Image(background_temp);
        stage.addActor(background);
        
        Button.ButtonStyle backButtonStyle=new Button.ButtonStyle();
        TextureAtlas.AtlasRegion backButton_up=assets.selectatlas.findRegion("button_back");
        backButtonStyle.up=new TextureRegionDrawable(backButton_up);
        backButton=new NewButton(backButtonStyle);
        // Top-left corner with a 10-unit margin in the 480x800 space.
        backButton.setPosition(10, 800-backButton.getHeight()-10);
        // Unlike the back key, the back button switches screens directly from inside the click.
        backButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if (mainGame.pTypeIsLow) {
					mainGame.loadingResoureScreen.setState(0);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					mainGame.setScreen(mainGame.mainScreen);
				}
			
			};
		});
        ui_stage.addActor(backButton);
        
        TextureAtlas.AtlasRegion moneyBoard_up=assets.selectatlas.findRegion("energy_board");
        moneyBoard= new Image(moneyBoard_up);
        // Top-right corner with a 10-unit margin; the energy board is laid out to the left of this
        // one.
        moneyBoard.setPosition(470-moneyBoard.getWidth(), 790-moneyBoard.getHeight());
        // The origin is centred so the press feedback scale shrinks the board about its middle
        // instead of its bottom-left corner.
        moneyBoard.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
        // touchDown returns true so this listener also receives the matching touchUp, which
        // restores scale 1.
        moneyBoard.addListener(new InputListener(){
        	@Override
        	public boolean touchDown(InputEvent event, float x, float y, int pointer, int buton){
        		 moneyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
        		return true;
        	}
        	@Override
        	public void touchUp(InputEvent event, float x, float y, int pointer, int buton){
        		moneyBoard.addAction(Actions.scaleTo(1.0f, 1.0f));
        	}
        });
        // Opens the store on the money tab. Each path that opens the store sends handler message
        // 6, drops the bottom panel and its buttons to y=0, fades black_cover to half alpha, and
        // logs a "store" analytics event with store_02.
        moneyBoard.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event,float x,float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
        		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				bottomPanel.setPosition(0, 0);
				gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
				storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
				optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
				storeGroup.setVisible(true);
				// The store grows from its collapsed state at (240,400), scale 0, alpha 0 to full
				// size at (10,22) over 0.2 s.
				storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1.0f, 1.0f, 0.2f),Actions.moveTo(10, 22, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));
				// An enabled tab draws its selected image and a disabled tab its unselected one,
				// so enabling money_switch marks the money tab as current.
				money_switch.setDisabled(false);
				energy_switch.setDisabled(true);
				money_store.setVisible(true);
				energy_store.setVisible(false);
				// toFront reorders inside the store's tab group, raising the money panel and then
				// its tab above the energy panel and tab.
				money_store.toFront();
				money_switch.toFront();
				Map<String, String> params = new HashMap<String, String>();
				params.put("store", "store_02");
				FlurryAgent.logEvent("store",params);
        	};
        });
        ui_stage.addActor(moneyBoard);
        
        TextureAtlas.AtlasRegion energyBoard_up=assets.selectatlas.findRegion("energy_board");
        energyBoard= new Image(energyBoard_up);
        // Placed 30 units left of the money board at the same height.
        energyBoard.setPosition(moneyBoard.getX()-30-energyBoard.getWidth(), moneyBoard.getY());
        energyBoard.setOrigin(energyBoard.getWidth()/2, energyBoard.getHeight()/2);
        energyBoard.addListener(new InputListener(){
        	@Override
        	public boolean touchDown(InputEvent event, float x, float y, int pointer, int buton){
        		energyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
        		return true;
        	}
        	@Override
        	public void touchUp(InputEvent event, float x, float y, int pointer, int buton){
        		energyBoard.addAction(Actions.scaleTo(1.0f, 1.0f));
        	}
        });
        // Same as the money board's click, but it leaves the store on the energy tab.
        energyBoard.addListener(new ClickListener(){
        	@Override
			public void clicked(InputEvent event,float x,float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
        		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				bottomPanel.setPosition(0, 0);
				gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
				storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
				optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
				storeGroup.setVisible(true);
				storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1.0f, 1.0f, 0.2f),Actions.moveTo(10, 22, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));
				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
				money_store.setVisible(false);
				energy_store.setVisible(true);
				energy_store.toFront();
				energy_switch.toFront();
				Map<String, String> params = new HashMap<String, String>();
				params.put("store", "store_02");
				FlurryAgent.logEvent("store",params);
        	};
        });
        ui_stage.addActor(energyBoard);
        
        TextureAtlas.AtlasRegion money_temp=assets.selectatlas.findRegion("money_image");
        moneyImage= new Image(money_temp);
        // The icon's centre sits 5 units inside the board's left edge, vertically centred on it.
        moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5, moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
        // Not touchable, so taps on the icon reach the board underneath and open the store.
        moneyImage.setTouchable(Touchable.disabled);
        ui_stage.addActor(moneyImage);
        
        moneyLabel=new Label(""+Data.getInstance().getMoney(),new LabelStyle(assets.font_35, Color.DARK_GRAY));
        // Right-aligned: x is the board's right edge minus the text width minus 10. updateUI
        // repeats this each frame because the width changes with the number.
        moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10, moneyBoard.getY()+5);
        moneyLabel.setTouchable(Touchable.disabled);
        ui_stage.addActor(moneyLabel);
        
        TextureAtlas.AtlasRegion energy_temp=assets.selectatlas.findRegion("energy_image");
        energyImage= new Image(energy_temp);
        energyImage.setPosition(energyBoard.getX()-energyImage.getWidth()/2+5, energyBoard.getY()+energyBoard.getHeight()/2-energyImage.getHeight()/2);
        energyImage.setTouchable(Touchable.disabled);
        ui_stage.addActor(energyImage);
        
        LabelStyle energyLabelStyle=new LabelStyle(assets.font_35, Color.DARK_GRAY);
        // With no energy left, the label shows a minutes:seconds countdown instead of a count; a
        // recovery time of 125 gives "2:05".
        if(Data.getInstance().getEnergy()<=0)
        {
        	String energyTimeinterval=(int)(mainGame.getRecoveryTime()/60)+":"+String.format("%02d", (int)mainGame.getRecoveryTime()%60);
        	energyLabel=new Label(energyTimeinterval, energyLabelStyle);
        }else
        {
        	// Otherwise the label shows the current count over 10, for example "7/10".
        	String currentEnergy=Data.getInstance().getEnergy()+"/10";
        	energyLabel=new Label(currentEnergy, energyLabelStyle);
        }
        energyLabel.setPosition(energyBoard.getX()+energyBoard.getWidth()-energyLabel.getTextBounds().width-10, energyBoard.getY()+5);
        energyLabel.setTouchable(Touchable.disabled);
        ui_stage.addActor(energyLabel);
        
        TextureAtlas.AtlasRegion unlimited_temp=assets.selectatlas.findRegion("unlimited");
        unlimited=new Image(unlimited_temp);
        // Right-aligned with the same 10-unit margin as the energy label and vertically centred on
        // the board, so it occupies the label's spot.
        unlimited.setPosition(energyBoard.getX()+energyBoard.getWidth()-unlimited.getWidth()-10, energyBoard.getY()+energyBoard.getHeight()/2-unlimited.getHeight()/2);
        unlimited.setTouchable(Touchable.disabled);
        ui_stage.addActor(unlimited);
        
        // Exactly one of the label and the "unlimited" image is visible. updateUI refreshes the
        // label only while it is visible, and buying unlimited energy swaps them.
        if(!Data.getInstance().getEnergyFree())
        {
        	unlimited.setVisible(false);
        }else
        {
        	energyLabel.setVisible(false);
        }
        
        levelGroup = new Group();
        // The strip sits 350 units up. Its width of 11784 is the last scroll offset (36*314 =
        // 11304) plus the 480-unit screen width.
        levelGroup.setPosition(0, 350);
        levelGroup.setSize(11784, 335);
        // A moveBy with no duration, applied on the first act(), starts the strip on board
        // passNumber, the furthest one whose lock is hidden. For example, passNumber 3 gives x =
        // -942, which levelUpdate reads as level 4.
        levelGroup.addAction(Actions.moveBy(Data.getInstance().getPassNumber()*-314, 0));
        stage.addActor(levelGroup);
        // The group has an explicit size, so drags in the gaps between boards still hit it and
        // reach this gesture listener.
        levelGroup.addListener(new ActorGestureListener(){
        	@Override
        	public void pan(InputEvent event, float x, float y, float deltaX, float deltaY){
        		// Clears any running fling or snap so the strip follows the finger. Panning is not
        		// clamped; the bounds are enforced when the finger lifts.
        		levelGroup.clearActions();
        		levelGroup.setX(levelGroup.getX()+deltaX);
        	}
        	@Override
        	public void fling(InputEvent event, float velocityX, float velocityY, int button){
        		AudioManager.getInstance().play(assets.sound_fling_level_panel);
        		//limit x
        		if(levelGroup.getX()<=0&&levelGroup.getX()>=-11304){
        		// The fling travels velocity*0.2 units. The target is clamped to at most 100 units
        		// past either end by rewriting the velocity; for example, x = -50 with v = 1000
        		// would reach 150, so v becomes (100+50)/0.2 = 750 and the target becomes 100.
        		if(levelGroup.getX()+velocityX*0.2f>100)
        		{
        			velocityX=(100-levelGroup.getX())/0.2f;
        		}else if(levelGroup.getX()+velocityX*0.2f<-11404)
        		{
        			velocityX=(-11404-levelGroup.getX())/0.2f;
        		}
        		// The throw eases out over 0.5 s. The queued run step then settles the strip,
        		// either back inside the bounds or onto the nearest board.
        		levelGroup.addAction(Actions.sequence(Actions.moveBy(velocityX*0.2f, 0,0.5f,Interpolation.pow2Out),Actions.run(new Runnable(){
        			public void run() {
        				if(levelGroup.getX()<-11304)
        				{
        					levelGroup.addAction(Actions.moveTo(-11304, levelGroup.getY(), 0.2f,Interpolation.pow2Out));
        				}else if(levelGroup.getX()>0)
        				{
        					levelGroup.addAction(Actions.moveTo(0, levelGroup.getY(), 0.2f,Interpolation.pow2Out));
        				}else
        				{
        					// Snaps to the nearest multiple of 314. Java's float % keeps the sign,
        					// so the remainder r lies in (-314, 0]. For x = -500, r = -186 and |r|
        					// ≥ 157, so the strip moves by -314+186 = -128 to -628; for x = -400,
        					// r = -86, so it moves by +86 to -314.
        					if(levelGroup.getX()%314!=0)
        					{
        						if(Math.abs(levelGroup.getX()%314)>=157)
        						{
        							levelGroup.addAction(Actions.sequence(Actions.moveBy(-314-levelGroup.getX()%314, 0, 0.2f,Interpolation.pow2Out)));
        						}else
        						{
        							levelGroup.addAction(Actions.sequence(Actions.moveBy(-levelGroup.getX()%314, 0, 0.2f,Interpolation.pow2Out)));
        						}
        					}
        				}
        			};
        		})));
        		}
        	}
        	@Override
        	public void touchUp(InputEvent event,  float x, float y, int pointer, int button)
        	{
        		// Snaps only when no action is queued, so the settle animation of a fling from the
        		// same gesture is not overridden. The rules are the same as the fling's settle
        		// step.
        		if(levelGroup.getActions().size==0){
    				if(levelGroup.getX()<-11304)
    				{
    					levelGroup.addAction(Actions.moveTo(-11304, levelGroup.getY(), 0.2f,Interpolation.pow2Out));
    				}else if(levelGroup.getX()>0)
    				{
    					levelGroup.addAction(Actions.moveTo(0, levelGroup.getY(), 0.2f,Interpolation.pow2Out));
    				}else
    				{
    					if(levelGroup.getX()%314!=0)
    					{
    						if(Math.abs(levelGroup.getX()%314)>=157)
    						{
    							levelGroup.addAction(Actions.sequence(Actions.moveBy(-314-levelGroup.getX()%314, 0, 0.2f,Interpolation.pow2Out)));
    						}else
    						{
    							levelGroup.addAction(Actions.sequence(Actions.moveBy(-levelGroup.getX()%314, 0, 0.2f,Interpolation.pow2Out)));
    						}
    					}
    				}
        		}
        	}
        });
        
        level_board = new Image[37];
        level_board_clip = new Image[35];
        level_number_bg = new Image[11];
        level_numberText = new Label[35];
        level_nameText = new Label[26];
        progress_bar_under = new Image[11];
        progress_bar = new Image[11];
        level_lock = new Image[37];
        level_seal = new Image[24];
        // Board i is placed at i*314+108, so a strip offset of -i*314 puts its left edge at screen
        // x = 108.
        for(int i = 0; i < level_board.length; i++) {
        	// Picks the board art by index. Boards 0–1 use pass_board frames i+1. Up to board 16,
        	// boards 4, 7 and 10 use frame i-1, and the rest use i+2 (board 2 → 4, board 4 → 3,
        	// board 13 → 15). Boards 17–34 use i-16 when (i-1)%3 == 0 (board 19 → 3) and i+2
        	// otherwise. Boards 35 and 36 have their own regions.
        	if(i < 17) {
        		if(i < 2) {
        			level_board[i] = new Image(
        					assets.select_jatlas.findRegion("pass_board", i+1));
        		} else if((i - 1) % 3 == 0 && i < 13) {
        			level_board[i] = new Image(
        					assets.select_jatlas.findRegion("pass_board", i-1));
        		} else {
        			level_board[i] = new Image(
        					assets.select_jatlas.findRegion("pass_board", i+2));
        		}
        	} else if(i < 35) {
        		if((i - 1) % 3 == 0) {
        			level_board[i] = new Image(
        					assets.select_jatlas.findRegion("pass_board", i-16));
        		} else {
        			level_board[i] = new Image(
        					assets.select_jatlas.findRegion("pass_board", i+2));
        		}
        	} else if (i<36) {
        		level_board[i] = new Image(
    					assets.selectatlas.findRegion("new_level_board"));
        	} else {
        		level_board[i] = new Image(
    					assets.selectatlas.findRegion("timing_mod_board"));
        	}
        	level_board[i].setPosition(i*314+108, 0);
        	levelGroup.addActor(level_board[i]);
        	
        	// The two special boards (35 and 36) get no clip and no number.
        	if(i < 35) {
	        	level_board_clip[i] = new Image(assets.selectatlas.findRegion("pass_board_clip"));
	        	level_board_clip[i].setPosition(
	        			level_board[i].getX()+level_board[i].getWidth()/2-level_board_clip[i].getWidth()/2,
	        			level_board[i].getY()+level_board[i].getHeight()-10);
	        	levelGroup.addActor(level_board_clip[i]);
	        	// Mini-game boards are i = 4, 7, …, 34, where (i-1)%3 == 0 but i is not 1. (i-4)/3
	        	// maps them to slots 0 to 10 of the number-background and progress-bar arrays.
	        	if((i - 1) % 3 == 0 && i != 1){
	        		level_number_bg[(i-4)/3] = new Image(
	        				assets.selectatlas.findRegion("pass_number_bg"));
	        		level_number_bg[(i-4)/3].setPosition(level_board[i].getX()+197,
	        				level_board[i].getY()+266);
	        		levelGroup.addActor(level_number_bg[(i-4)/3]);
	        	}
	        	
	        	LabelStyle levelNumberTextLabelStyle = new LabelStyle();
	        	levelNumberTextLabelStyle.font = assets.font_40;
	        	levelNumberTextLabelStyle.fontColor = Color.WHITE;
	        	// The label shows i+1, the same number levelUpdate reports when this board is
	        	// centred.
	        	level_numberText[i] = new Label(""+(i+1), levelNumberTextLabelStyle);
	        	level_numberText[i].setSize(60, 60);
	        	level_numberText[i].setPosition(level_board[i].getX() + level_board[i].getWidth() - 68,
	        			level_board[i].getY() + level_board[i].getHeight() - 68);
	        	// The 60x60 label box sits 8 units in from the board's top-right corner.
	        	level_numberText[i].setAlignment(0);
	        	levelGroup.addActor(level_numberText[i]);
        	}
        	
        	// Only mini-game boards get a progress bar, drawn 12 units in from the board's
        	// bottom-left corner.
        	if((i - 1) % 3 == 0 && i != 1){
        		progress_bar_under[(i-4)/3] = new Image(
        				assets.selectatlas.findRegion("progress_bar_under"));
        		progress_bar_under[(i-4)/3].setPosition(level_board[i].getX()+12, 
        				level_board[i].getY()+10);
        		levelGroup.addActor(progress_bar_under[(i-4)/3]);
        		
        		// Picks the preference key suffix. Boards 4, 7 and 10 give games 1–3; from board
        		// 13 on, one is added, giving 5 for board 13 up to 12 for board 34. So the key
        		// "game4" is never read here.
        		int gameNumber; 
        		if(i < 13) {
        			gameNumber = (i-1)/3;
        		} else {
        			gameNumber = (i-1)/3 + 1;
        		}
        		
        		// A finished game shows the full bar. Otherwise a NinePatch with 17-unit side caps
        		// stretches its middle 2 units per stored percent, so 40 % gives an 80-unit
        		// middle.
        		if(Data.getInstance().getPrefs().getBoolean("game"+gameNumber, false)) {
        			progress_bar[(i-4)/3] = new Image(
        					assets.selectatlas.findRegion("progress_bar_full"));
        		} else {
        			NinePatch bar = new NinePatch(
        					assets.selectatlas.findRegion("progress_bar"), 17,17,20,20);
        			bar.setMiddleWidth(2*Data.getInstance().getPrefs()
        					.getInteger("game"+gameNumber+"_percent", 0));
        			progress_bar[(i-4)/3] = new Image(bar);
        		}
        		
        		progress_bar[(i-4)/3].setPosition(level_board[i].getX()+12, 
        				level_board[i].getY()+10);
        		levelGroup.addActor(progress_bar[(i-4)/3]);
        		
        		// The bar stays hidden while the stored score for that game is 0.
        		if(Data.getInstance().getPrefs().getInteger("game"+gameNumber+"_score", 0) == 0) {
        			progress_bar[(i-4)/3].setVisible(false);
        		}
        	} else if (i < 4) {
        		LabelStyle level_nameTextLabelStyle = new LabelStyle();
	        	level_nameTextLabelStyle.font = assets.font_40;
	        	level_nameTextLabelStyle.fontColor = Color.DARK_GRAY;
	        	level_nameText[i] = new Label(Assets.pass_name[i], level_nameTextLabelStyle);
	        	level_nameText[i].setSize(208, 38);
	        	level_nameText[i].setPosition(
	        			level_board[i].getX()+level_board[i].getWidth()/2-level_nameText[i].getWidth()/2,
	        			level_board[i].getY()+12);
	        	level_nameText[i].setAlignment(0);
	        	levelGroup.addActor(level_nameText[i]);
	        	
	        	// The seal overhangs the board's bottom-right corner by half its own width, minus
	        	// a 7-unit inset, and sits 20 units below the board.
	        	level_seal[i] = new Image(assets.selectatlas.findRegion("pass_seal"));
	        	level_seal[i].setPosition(level_board[i].getX()+level_board[i].getWidth()
	        			-level_seal[i].getWidth()/2-7, level_board[i].getY()-20);
	        	levelGroup.addActor(level_seal[i]);
	        	
	        	// The seal shows only when preference "pass"+(i+1) is true; Preferences.getBoolean
	        	// without a default returns false for a missing key.
	        	if(!Data.getInstance().getPrefs().getBoolean("pass"+(i+1)))
					level_seal[i].setVisible(false);
        	} else if(i < 35) {
        		LabelStyle level_nameTextLabelStyle = new LabelStyle();
	        	level_nameTextLabelStyle.font = assets.font_40;
	        	level_nameTextLabelStyle.fontColor = Color.DARK_GRAY;
	        	level_nameText[i-(i-1)/3] = new Label(
	        			Assets.pass_name[i-(i-1)/3],
	        			level_nameTextLabelStyle);
	        	level_nameText[i-(i-1)/3].setSize(208, 38);
	        	level_nameText[i-(i-1)/3].setPosition(
	        			level_board[i].getX()+level_board[i].getWidth()/2-level_nameText[i-(i-1)/3].getWidth()/2, 
	        			level_board[i].getY()+12);
	        	level_nameText[i-(i-1)/3].setAlignment(0);
	        	levelGroup.addActor(level_nameText[i-(i-1)/3]);
	        	
	        	level_seal[i-(i-1)/3] = new Image(assets.selectatlas.findRegion("pass_seal"));
	        	level_seal[i-(i-1)/3].setPosition(level_board[i].getX()+level_board[i].getWidth()
	        			-level_seal[i-(i-1)/3].getWidth()/2-7, level_board[i].getY()-20);
	        	levelGroup.addActor(level_seal[i-(i-1)/3]);
	        	
	        	if(!Data.getInstance().getPrefs().getBoolean("pass"+(i-(i-1)/3+1)))
					level_seal[i-(i-1)/3].setVisible(false);
        		
        	} else if (i < 36) {
        		LabelStyle level_nameTextLabelStyle = new LabelStyle();
	        	level_nameTextLabelStyle.font = assets.font_40;
	        	level_nameTextLabelStyle.fontColor = Color.DARK_GRAY;
	        	level_nameText[i-11] = new Label("CRAZY",
	        			level_nameTextLabelStyle);
	        	level_nameText[i-11].setSize(208, 38);
	        	level_nameText[i-11].setPosition(
	        			level_board[i].getX()+level_board[i].getWidth()/2-level_nameText[i-11].getWidth()/2, 
	        			level_board[i].getY()+12);
	        	level_nameText[i-11].setAlignment(0);
	        	levelGroup.addActor(level_nameText[i-11]);
        	} else {
        		LabelStyle level_nameTextLabelStyle = new LabelStyle();
	        	level_nameTextLabelStyle.font = assets.font_40;
	        	level_nameTextLabelStyle.fontColor = Color.DARK_GRAY;
	        	level_nameText[i-11] = new Label("CHALLENGER",
	        			level_nameTextLabelStyle);
	        	level_nameText[i-11].setSize(208, 38);
	        	level_nameText[i-11].setPosition(
	        			level_board[i].getX()+level_board[i].getWidth()/2-level_nameText[i-11].getWidth()/2, 
	        			level_board[i].getY()+12);
	        	level_nameText[i-11].setAlignment(0);
	        	levelGroup.addActor(level_nameText[i-11]);
        	}
        	
        	// Every board gets a lock, centred on the board.
        	level_lock[i] = new Image(assets.selectatlas.findRegion("pass_lock"));
        	level_lock[i].setPosition(
        			level_board[i].getX()+level_board[i].getWidth()/2-level_lock[i].getWidth()/2,
        			level_board[i].getY()+level_board[i].getHeight()/2-level_lock[i].getWidth()/2);
        	levelGroup.addActor(level_lock[i]);
        	
        	// The lock is hidden on boards up to passNumber, or on all boards once passNumber is
        	// 35. levelUpdate uses the same rule for the start button.
        	if(i <= Data.getInstance().getPassNumber()
        			|| Data.getInstance().getPassNumber() == 35) {
        		level_lock[i].setVisible(false);
        	}
        }
        
        Button.ButtonStyle next_levelButtonStyle = new Button.ButtonStyle();
        TextureAtlas.AtlasRegion next_levelButton_up 
             = assets.selectatlas.findRegion("button_next_pass");
        next_levelButtonStyle.up = new TextureRegionDrawable(next_levelButton_up);
        next_levelButton = new NewButton(next_levelButtonStyle);
        // Right edge, 150 units above the strip's base.
        next_levelButton.setPosition(470 - next_levelButton.getWidth(), 
        		                      levelGroup.getY() + 150);
        next_levelButton.addListener(new ClickListener(){
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
        		// Moves only while the strip is idle, so rapid taps can't stack moves and leave it
        		// between boards. Each tap moves exactly one board, 314 units, over 0.4 s.
        		if(levelGroup.getActions().size == 0 
        			&& levelGroup.getX() > -11404) {
        			levelGroup.addAction(Actions.moveBy(-314, 0, 0.4f, Interpolation.pow2Out));
        		} 
        	};
        });
        ui_stage.addActor(next_levelButton);
        
        Button.ButtonStyle last_levelButtonStyle = new Button.ButtonStyle();
        TextureAtlas.AtlasRegion last_levelButton_up
                 = assets.selectatlas.findRegion("button_last_pass");
        last_levelButtonStyle.up = new TextureRegionDrawable(last_levelButton_up);
        last_levelButton = new NewButton(last_levelButtonStyle);
        // Left edge, at the same height as the next button.
        last_levelButton.setPosition(10, levelGroup.getY() + 150);
        last_levelButton.addListener(new ClickListener(){
        	public void clicked(InputEvent event, float x, float y) {
        		AudioManager.getInstance().play(assets.sound_button_short);
        		// The x < -200 test stops a backward step when the strip is already at or near the
        		// first board (x = 0).
        		if(levelGroup.getActions().size == 0 
        			&& levelGroup.getX() < -200) {
        			levelGroup.addAction(Actions.moveBy(314, 0, 0.4f, Interpolation.pow2Out));
        		}
        	};
        });
        ui_stage.addActor(last_levelButton);
        
        Button.ButtonStyle startButtonStyle = new Button.ButtonStyle();
        TextureAtlas.AtlasRegion start_button_up = assets.selectatlas.findRegion("button_start");
        startButtonStyle.up = new TextureRegionDrawable(start_button_up);
        
        startButton = new NewButton(startButtonStyle);
        // Centred horizontally, 15 units below the strip.
        startButton.setPosition(240 - startButton.getWidth()/2, 
        		                 levelGroup.getY() - 15 - startButton.getHeight());
        startButton.addListener(new ClickListener(){
        	public void clicked(InputEvent event, float x, float y) {
        		// Levels 1–35 each cost one useEnergy() call. On success, music stops, handler
        		// message 6 is sent, and setScreen() routes by levelNumber.
        		if(levelNumber < 36) {
        			if(Data.getInstance().useEnergy()) {
        				AudioManager.getInstance().play(assets.sound_button_long);
        				AudioManager.getInstance().stopMusic();
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
            			setScreen();
        			} else {
        				// prompt_state is set after showPrompt because showPrompt resets it to 0.
        				// State 1 makes the prompt's OK button open the store on the energy tab.
        				showPrompt("No energy, please wait OR buy");
        				prompt_state=1;
    					}
            	} else if(levelNumber == 36) {
            		AudioManager.getInstance().play(assets.sound_button_long);
            		if (mainGame.pTypeIsLow) {
            			assets.manager.unload("data/select_jatlas_low.atlas");
            			mainGame.loadingResoureScreen.setState(51);
            			mainGame.setScreen(mainGame.loadingResoureScreen);
            		} else {
            			mainGame.setScreen(mainGame.selectLevel2Screen);
            		}
            	} else if(levelNumber == 37) {
            		AudioManager.getInstance().play(assets.sound_button_long);
            		if(mainGame.pTypeIsLow) {
            			assets.manager.unload("data/select_jatlas_low.atlas");
            			assets.manager.unload("data/select_bg1atlas_low.atlas");
            			mainGame.loadingResoureScreen.setState(49);
            			mainGame.setScreen(mainGame.loadingResoureScreen);
            		} else {
            			mainGame.setScreen(mainGame.selectTimingScreen);
            		}
            	}
        	};
        });
        ui_stage.addActor(startButton);
        
        TextureAtlas.AtlasRegion bottomPanel_temp = assets.selectatlas.findRegion(
                "bottom_panel");
        bottomPanel = new Image(bottomPanel_temp);
        // The panel sits at y=0 when the network is unavailable or ads are removed; otherwise it
        // is raised by the density-scaled 64-pixel offset.
        if(!DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())||Data.getInstance().isAdFree())
        {
        	bottomPanel.setPosition(0, 0);
        }else
    		bottomPanel.setPosition(0, 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight());
        ui_stage.addActor(bottomPanel);
        
        Button.ButtonStyle gamesButtonStyle=new Button.ButtonStyle();
        TextureAtlas.AtlasRegion gamesButton_up=assets.selectatlas.findRegion("button_games");
        gamesButtonStyle.up=new TextureRegionDrawable(gamesButton_up);
        gamesButton=new NewButton(gamesButtonStyle);
        // The games, store and option buttons are placed relative to the panel's y, so every code
        // path that moves the panel moves them as well.
        gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
        gamesButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				mainGame.setScreen(mainGame.selectGamesScreen);
			};
		});
        ui_stage.addActor(gamesButton);
        
        Button.ButtonStyle storeButtonStyle=new Button.ButtonStyle();
        TextureAtlas.AtlasRegion storeButton_up=assets.selectatlas.findRegion("button_store");
        storeButtonStyle.up=new TextureRegionDrawable(storeButton_up);
        storeButton=new NewButton(storeButtonStyle);
        storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
        // Unlike the money and energy boards, this button leaves the tab selection alone, so the
        // store reopens on whichever tab was last shown (energy at first).
        storeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				bottomPanel.setPosition(0, 0);
				gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
				storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
				optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
				storeGroup.setVisible(true);
				storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1f, 1f, 0.2f),Actions.moveTo(10, 22, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("store", "store_02");
				FlurryAgent.logEvent("store",params);
			};
		});
        ui_stage.addActor(storeButton);
        
        Button.ButtonStyle optionButtonStyle=new Button.ButtonStyle();
        TextureAtlas.AtlasRegion optionButton_up=assets.selectatlas.findRegion("button_option");
        optionButtonStyle.up=new TextureRegionDrawable(optionButton_up);
        optionButton=new NewButton(optionButtonStyle);
        optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
        optionButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				optionGroup.setVisible(true);
				// The option panel grows from its collapsed state at (240,400) to a horizontally
				// centred position at y=205.
				optionGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1.0f, 1.0f, 0.2f),Actions.moveTo(240-optionPanel.getWidth()/2, 205, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));
			};
		});
        ui_stage.addActor(optionButton);
        
        // A full-screen image starting at alpha 0 and hidden. It is added after the HUD so it
        // covers it, and its empty ClickListener handles touches so nothing beneath responds while
        // the store or options are open.
        TextureAtlas.AtlasRegion black_temp=assets.publicatlas.findRegion("black_cover");
        black_cover=new Image(black_temp);
    	black_cover.setSize(480, 800);
    	black_cover.setPosition(0, 0);
    	black_cover.getColor().a=0;
    	black_cover.addListener(new ClickListener());
        ui_stage.addActor(black_cover);
        black_cover.setVisible(false);
        
		// This order sets the z-order on ui_stage: store, then options, then transparent_cover,
		// then credits, then prompt, each above the previous. Listeners created earlier use these
		// fields, so all of them must exist before input arrives.
		initStoreMenu();
		initOptionMenu();
		initPrompt();
		
		// The same handler message 5 that closing the store sends for players without ad-free.
		if(!Data.getInstance().isAdFree())
		{
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		}
			
		AudioManager.getInstance().play(assets.music_menu_bg);
    }
	
	//商店菜单
	void initStoreMenu(){
		// Builds the store overlay. It holds two tabs on the left and, beside them, two stacked
		// panels (money and energy) where only the selected one is visible, plus balance boards
		// along the top. The overlay starts collapsed at (240,400) with scale 0 and alpha 0, and
		// is hidden; the openers animate it to (10,22).
		storeGroup = new Group();
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0f);
		storeGroup.getColor().a=0;
		// The empty click handler marks taps on the overlay as handled, so they don't pass to the
		// cover or the strip underneath.
		storeGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
	
		// Tabs and both panels share one group, so toFront only reorders them against each other.
		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);
		
		// The up image is the selected look and the disabled image the unselected look. Energy
		// starts enabled, which matches the energy panel starting visible.
		Button.ButtonStyle energy_switchStyle=new Button.ButtonStyle();
		energy_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		energy_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch=new Button(energy_switchStyle);
		// The top of the tab lines up with the top of the panel. The panel is a NinePatch with a
		// 333x665 middle and 20-unit edges, so it is 373 by 705.
		energy_switch.setPosition(0, 705-energy_switch.getHeight());
		energy_switch.setDisabled(false);
		energy_switch.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
				money_store.setVisible(false);
				energy_store.setVisible(true);
				energy_store.toFront();
				energy_switch.toFront();
			};
		});
		switchGroup.addActor(energy_switch);
		
		Button.ButtonStyle money_switchStyle=new Button.ButtonStyle();
		money_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch=new Button(money_switchStyle);
		// The money tab sits 10 units below the energy tab.
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY()-10-energy_switch.getHeight());
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				money_switch.setDisabled(false);
				energy_switch.setDisabled(true);
				money_store.setVisible(true);
				energy_store.setVisible(false);
				money_store.toFront();
				money_switch.toFront();
			};
		});
		switchGroup.addActor(money_switch);
		
		// The money panel starts 72 units right of the tabs and hidden.
		money_store=new Group();
		money_store.setPosition(72, 0);
		switchGroup.addActor(money_store);
		money_store.setVisible(false);
		
		NinePatch storePanel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		storePanel.setMiddleWidth(333);
		storePanel.setMiddleHeight(665);
		money_store_panel = new Image(storePanel);
		money_store.addActor(money_store_panel);
		
		money_price_panel = new Image[6];
		money_buy_button=new Button[6];
		// Six price cards in two columns (i%2) and three rows (i/2). Column 0 ends 8 units left of
		// the panel's centre and column 1 starts 8 units right of it; rows stack down from 80
		// units below the panel's top with 16-unit gaps.
		for(int i=0;i<money_price_panel.length;i++) {
			money_price_panel[i]=new Image(assets.selectatlas.findRegion("money_bg",i));
			money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8+i%2*(16+money_price_panel[i].getWidth()),
					                        money_store_panel.getHeight()-80-money_price_panel[i].getHeight()-i/2*(16+money_price_panel[i].getHeight()));
			money_store.addActor(money_price_panel[i]);
			
			Button.ButtonStyle money_buy_buttonStyle=new Button.ButtonStyle();
			money_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money", i));
			money_buy_button[i]=new NewButton(money_buy_buttonStyle);
			// The buy button is centred on its card, 8 units above the card's bottom.
			money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2, 
												money_price_panel[i].getY()+8);
			final int indexI=i;
			money_buy_button[i].addListener(new ClickListener(){
					public void clicked(InputEvent event,float x,float y){
						// Only forwards the card index as the message code to the activity's
						// billing handler; this screen changes no balance here.
						MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
					}
				});
			money_store.addActor(money_buy_button[i]);
		}
		
		energy_store=new Group();
		energy_store.setPosition(72, 0);
		switchGroup.addActor(energy_store);
		
		// The energy panel is visible and its tab raised at first, matching the enabled energy
		// tab.
		energy_store.setVisible(true);
		energy_switch.toFront();
		
		NinePatch energystorePanel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		energystorePanel.setMiddleWidth(333);
		energystorePanel.setMiddleHeight(665);
		energy_store_panel=new Image(energystorePanel);
		energy_store.addActor(energy_store_panel);
		
		energy_price_panel=new Image[6];
		energy_buy_button=new Button[6];
		// Cards 0–3 use energy_bg frames 0–3 and cards 4–5 use clear_bg frames 0–1, with matching
		// buy-button art.
		for(int i=0;i<energy_price_panel.length;i++){
			if(i<4){
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("energy_bg",i));
			}else{
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("clear_bg",i-4));
			}
			energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8+i%2*(16+energy_price_panel[i].getWidth()),
                    energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight()-i/2*(16+energy_price_panel[i].getHeight()));
			energy_store.addActor(energy_price_panel[i]);
			
			Button.ButtonStyle energy_buy_buttonStyle=new Button.ButtonStyle();
			if(i<4){
				energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			}else{
				energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
			}
			energy_buy_button[i]=new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2, 
					              energy_price_panel[i].getY()+8);
			final int indexI=i;
			energy_buy_button[i].addListener(new ClickListener(){
				// Fixed prices: card 0 trades 50 money for 20 energy, card 1 trades 100 for 50,
				// card 2 trades 200 for 120, card 3 trades 500 for unlimited energy, card 4 trades
				// 10 for 1 clear prop, and card 5 trades 40 for 5. Cards 0–3 are refused once
				// energy is unlimited. A failed spendMoney sets prompt_state 2, which sends the
				// player to the money tab.
				public void clicked(InputEvent event,float x,float y){
					if(indexI==0){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if(Data.getInstance().spendMoney(50)){
								Data.getInstance().addEnergy(20);
								Map<String, String> params = new HashMap<String, String>();
								params.put("store", "store_03");
								FlurryAgent.logEvent("store",params);
							}else{
								showPrompt("Not enough money");
								prompt_state=2;
							}
						}
					}
					else if(indexI==1){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if(Data.getInstance().spendMoney(100)){
								Data.getInstance().addEnergy(50);
								Map<String, String> params = new HashMap<String, String>();
								params.put("store", "store_03");
								FlurryAgent.logEvent("store",params);
							}else{
								showPrompt("Not enough money");
								prompt_state=2;
							}
						}
					}
					else if(indexI==2){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("Your energy is free");
						}else{
							if(Data.getInstance().spendMoney(200)){
								Data.getInstance().addEnergy(120);
								Map<String, String> params = new HashMap<String, String>();
								params.put("store", "store_03");
								FlurryAgent.logEvent("store",params);
							}else{
								showPrompt("Not enough money");
								prompt_state=2;
							}
						}
					}
					else if(indexI==3){
						if(Data.getInstance().getEnergyFree()){
							showPrompt("You have already bought this");
						}else{
							if(Data.getInstance().spendMoney(500)){
								// After unlimited energy is bought, the HUD swaps the count label
								// for the "unlimited" image, matching the check in show().
								Data.getInstance().setEnergyFree();
								energyLabel.setVisible(false);
								unlimited.setVisible(true);
								Map<String, String> params = new HashMap<String, String>();
								params.put("store", "store_03");
								FlurryAgent.logEvent("store",params);
							}else{
								showPrompt("Not enough money");
								prompt_state=2;
							}
						}
					}
					else if(indexI==4){
						// Clear props are not affected by unlimited energy, so cards 4 and 5 skip
						// that check.
						if(Data.getInstance().spendMoney(10)){
							Data.getInstance().addClearProps(1);
							Map<String, String> params = new HashMap<String, String>();
							params.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool",params);
						}else{
							showPrompt("Not enough money");
							prompt_state=2;
						}
					}
					else if(indexI==5){
						if(Data.getInstance().spendMoney(40)){
							Data.getInstance().addClearProps(5);
							Map<String, String> params = new HashMap<String, String>();
							params.put("surpose1", "surpose_paytimes");
							FlurryAgent.logEvent("tool",params);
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
		// The title overlaps the panel's top edge, 15 units below it.
		storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, money_store_panel.getHeight()-15);
		storeGroup.addActor(storeTitle);

		Button.ButtonStyle store_closeButtonStyle=new Button.ButtonStyle();
		store_closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton=new NewButton(store_closeButtonStyle);
		// The close button overhangs the panel's top-right corner by half its size, less a 5-unit
		// inset.
		store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5, money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Same closing sequence as the back key: shrink and fade toward (240,400), then
				// restore the bottom panel for players without ad-free, then hide.
				storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f, 0.0f,0.2f),Actions.moveTo(240, 400, 0.2f)), Actions.run(new Runnable(){
					public void run(){
						if (!Data.getInstance().isAdFree()) {
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							if(!DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())||Data.getInstance().isAdFree())
							{
								bottomPanel.setPosition(0, 0);
							}else
								bottomPanel.setPosition(0, 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight());
							gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
							storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
							optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
						}
						storeGroup.setVisible(false);
					}
				})));
				black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable(){
					public void run(){
						black_cover.setVisible(false);
					}
				})));
			};
		});
		storeGroup.addActor(store_closeButton);
		
		// Balance boards are a NinePatch with a 146x36 middle and 5-unit edges, so each is 156 by
		// 46. The same NinePatch is reused for the money board.
		NinePatch storeBoard = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5, 5, 5, 5);
		storeBoard.setMiddleWidth(146);
		storeBoard.setMiddleHeight(36);
		store_energyBoard=new Image(storeBoard);
		store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10, 
				money_store_panel.getHeight()-25-store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage=new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
		// Scaled to 0.65 about its centre so the icon fits the smaller board.
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(), 
				store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		
		LabelStyle storeEnergyLabelStyle = new LabelStyle();
		storeEnergyLabelStyle.font = assets.font_35;
		storeEnergyLabelStyle.fontColor = Color.WHITE;
		
		// The store always shows the count out of 10, even when energy is unlimited or zero.
		// updateUI rewrites it each frame while the store is visible.
		store_energyLabel = new Label(Data.getInstance().getEnergy()+"/10", storeEnergyLabelStyle);
        store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, 
        		store_energyBoard.getY());
        store_energyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_energyLabel);
        
        store_moneyBoard=new Image(storeBoard);
        store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20, 
        		store_energyBoard.getY());
        storeGroup.addActor(store_moneyBoard);
        
        store_moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
        store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
        store_moneyImage.setScale(0.65f);
        store_moneyImage.setPosition(store_moneyBoard.getX(), 
				store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
		
		LabelStyle storeMoneyLabelStyle = new LabelStyle();
		storeMoneyLabelStyle.font = assets.font_35;
		storeMoneyLabelStyle.fontColor = Color.WHITE;
		
		store_moneyLabel = new Label(Data.getInstance().getMoney()+"", storeMoneyLabelStyle); 
        store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, 
        		store_moneyBoard.getY());
        store_moneyLabel.setTouchable(Touchable.disabled);
        storeGroup.addActor(store_moneyLabel);
       
	}
	
	//设置菜单
	void initOptionMenu(){
		// Builds the options overlay: a panel with music, sound and notification switches, a
		// credits button and a close button, plus the separate credits panel and the
		// transparent_cover that blocks input behind it. Like the store, it starts collapsed at
		// (240,400), scale 0, alpha 0 and hidden.
		optionGroup = new Group();
		optionGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){}
		});
		optionGroup.setPosition(240, 400);
		optionGroup.setScale(0);
		optionGroup.getColor().a=0;
		ui_stage.addActor(optionGroup);
		optionGroup.setVisible(false);
		
		NinePatch optionBoard = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// Only the height is set, giving 415 plus 20+20 = 455 units; the width comes from the
		// atlas region.
		optionBoard.setMiddleHeight(415);
		optionPanel = new Image(optionBoard);
		optionGroup.addActor(optionPanel);
		
		optionTitle=new Image(assets.selectatlas.findRegion("title_option"));
		// The title is centred horizontally and straddles the panel's top edge.
		optionTitle.setPosition(optionPanel.getWidth()/2-optionTitle.getWidth()/2, optionPanel.getHeight()-optionTitle.getHeight()/2);
		optionGroup.addActor(optionTitle);

		LabelStyle musicTextLabelStyle = new LabelStyle();
		musicTextLabelStyle.font = assets.font_35;
		musicTextLabelStyle.fontColor = Color.DARK_GRAY;
		
		musicTextLabel = new Label("MUSIC", musicTextLabelStyle);
		// The three setting labels stack downward 80 units apart, at y 355, 275 and 195.
		musicTextLabel.setPosition(25, 355);
		musicTextLabel.setTouchable(Touchable.disabled);
		optionGroup.addActor(musicTextLabel);
		
		LabelStyle soundTextLabelStyle = new LabelStyle();
		soundTextLabelStyle.font = assets.font_35;
		soundTextLabelStyle.fontColor = Color.DARK_GRAY;
		
		soundTextLabel = new Label("SOUND", soundTextLabelStyle);
		soundTextLabel.setPosition(musicTextLabel.getX(), musicTextLabel.getY()-80);
		soundTextLabel.setTouchable(Touchable.disabled);
		optionGroup.addActor(soundTextLabel);
		
		LabelStyle notificationTextLabelStyle = new LabelStyle();
		notificationTextLabelStyle.font = assets.font_35;
		notificationTextLabelStyle.fontColor = Color.DARK_GRAY;
		
		notificationTextLabel = new Label("NOTIFICATION", notificationTextLabelStyle);
		notificationTextLabel.setPosition(soundTextLabel.getX(), soundTextLabel.getY()-80);
		notificationTextLabel.setTouchable(Touchable.disabled);
		optionGroup.addActor(notificationTextLabel);
		
		switchGroups = new Group[3];
		switchBackgrounds = new Image[3];
		onTextLabel = new Label[3];
		offTextLabel = new Label[3];
		switchImage = new Image[3];
		// Switch 0 is music, 1 is sound and 2 is notification. Each switch group sits 30 units in
		// from the panel's right edge, on its label's row.
		for(int i = 0; i < 3; i++){
			switchGroups[i] = new Group();
			optionGroup.addActor(switchGroups[i]);
			switchBackgrounds[i] = new Image(assets.selectatlas.findRegion("switch_background"));
			if(i == 0){
				switchGroups[i].setPosition(optionPanel.getWidth() - 30 - switchBackgrounds[i].getWidth(), musicTextLabel.getY());
			} else if(i == 1) {
				switchGroups[i].setPosition(optionPanel.getWidth() - 30 - switchBackgrounds[i].getWidth(), soundTextLabel.getY());
			} else {
				switchGroups[i].setPosition(optionPanel.getWidth() - 30 - switchBackgrounds[i].getWidth(), notificationTextLabel.getY());
			}
			switchGroups[i].addActor(switchBackgrounds[i]);
			LabelStyle onTextLabelStyle = new LabelStyle();
			onTextLabelStyle.font = assets.font_40;
			onTextLabelStyle.fontColor = Color.WHITE;
			
			onTextLabel[i] = new Label("ON", onTextLabelStyle);
	        onTextLabel[i].setPosition(10, 0);
	        onTextLabel[i].setTouchable(Touchable.disabled);
	        switchGroups[i].addActor(onTextLabel[i]);
	        
			LabelStyle offTextLabelStyle = new LabelStyle();
			offTextLabelStyle.font = assets.font_40;
			offTextLabelStyle.fontColor = Color.WHITE;
			
			offTextLabel[i] = new Label("OFF", offTextLabelStyle);
	        offTextLabel[i].setPosition(switchBackgrounds[i].getWidth()-5-offTextLabel[i].getTextBounds().width, 0);
	        offTextLabel[i].setTouchable(Touchable.disabled);
	        switchGroups[i].addActor(offTextLabel[i]);
	        
	        // The knob's starting position mirrors the stored setting: at the right end (3 units
	        // in) when on, at x=3 when off. From then on, the click and fling handlers read the
	        // setting back from the knob's x rather than from Data.
	        switchImage[i] = new Image(assets.selectatlas.findRegion("switch_image"));
	        if(i == 0){
	        	if(Data.getInstance().isMusicOn()){
	        		switchImage[i].setPosition(switchBackgrounds[0].getWidth()-3-switchImage[i].getWidth(), 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	} else {
	        		switchImage[i].setPosition(switchBackgrounds[0].getX()+3, 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	}
	        } else if (i == 1) {
	        	if(Data.getInstance().isSoundOn()){
	        		switchImage[i].setPosition(switchBackgrounds[0].getWidth()-3-switchImage[i].getWidth(), 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	} else {
	        		switchImage[i].setPosition(switchBackgrounds[0].getX()+3, 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	}
	        } else {
	        	if(Data.getInstance().isNotificationOn()){
	        		switchImage[i].setPosition(switchBackgrounds[0].getWidth()-3-switchImage[i].getWidth(), 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	} else {
	        		switchImage[i].setPosition(switchBackgrounds[0].getX()+3, 
	        				switchBackgrounds[0].getHeight()/2-switchImage[i].getHeight()/2);
	        	}
	        }
	        switchGroups[i].addActor(switchImage[i]);
	        if(i==0){
	        final int indexI=i;
			switchGroups[i].addListener(new ClickListener(){
				public void clicked(InputEvent event,float x, float y) {
					// Taps are ignored while the knob is still sliding, so the stored setting and
					// the knob position can't drift apart. Because fling and click both check
					// this, one gesture toggles at most once.
					if(switchImage[indexI].getActions().size==0){
						AudioManager.getInstance().play(assets.sound_button_short);
						// An x of 10 or less means the knob is in the off position (x=3). The tap
						// turns the setting on, restarts the menu music and slides the knob right
						// over 0.2 s.
						if(switchImage[indexI].getX()<=10){
							Data.getInstance().changeMusicSwitch();
							AudioManager.getInstance().play(assets.music_menu_bg);
							switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
									switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
						} else {
							Data.getInstance().changeMusicSwitch();
							// Turning music off pauses it rather than stopping it.
							AudioManager.getInstance().pauseMusic();
							switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
									switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
							}
						}
					}
				});
			// A fling on the knob toggles only when it moves toward the other side at 250 units/s
			// or more: rightward from off, leftward from on. Any other fling only plays the sound.
			switchImage[i].addListener(new ActorGestureListener(){
				public void fling(InputEvent event, float velocityX, float velocityY, int button){
					if(switchImage[indexI].getActions().size==0){
						AudioManager.getInstance().play(assets.sound_button_short);
						if(switchImage[indexI].getX()<=10&&velocityX>=250){
							Data.getInstance().changeMusicSwitch();
							AudioManager.getInstance().play(assets.music_menu_bg);
							switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
									switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
						} else if(switchImage[indexI].getX()>10&&velocityX<=-250){
							Data.getInstance().changeMusicSwitch();
							AudioManager.getInstance().pauseMusic();
							switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
									switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
						}
					}
				}
			});
	        } else if(i==1) {
	        	// Sound switch: the same tap and fling rules, toggling only the stored sound flag.
	        	final int indexI=i;
	        	switchGroups[i].addListener(new ClickListener(){
	        		public void clicked(InputEvent event,float x, float y) {
	        			if(switchImage[indexI].getActions().size==0){
	        				AudioManager.getInstance().play(assets.sound_button_short);
	        				if(switchImage[indexI].getX()<=10){
	        					Data.getInstance().changeSoundSwitch();
	        					switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
	        							switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
	        				} else {
	        					Data.getInstance().changeSoundSwitch();
	        					switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
	        							switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
	        				}
	        			}
	        		}
	        	});
	        	switchImage[i].addListener(new ActorGestureListener(){
	        		public void fling(InputEvent event, float velocityX, float velocityY, int button){
	        			if(switchImage[indexI].getActions().size==0){
	        				AudioManager.getInstance().play(assets.sound_button_short);
	        				if(switchImage[indexI].getX()<=10&&velocityX>=250){
	        					Data.getInstance().changeSoundSwitch();
	        					switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
	        							switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
	        				} else if(switchImage[indexI].getX()>10&&velocityX<=-250){
	        					Data.getInstance().changeSoundSwitch();
	        					switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
	        							switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
	        				}
	        			}
	        		}
	        	});
		    } else {
		    	// Notification switch: the same rules, toggling the stored notification flag.
		    	final int indexI=i;
		        switchGroups[i].addListener(new ClickListener(){
		        	public void clicked(InputEvent event,float x, float y) {
		        		if(switchImage[indexI].getActions().size==0){
		        			AudioManager.getInstance().play(assets.sound_button_short);
		        			if(switchImage[indexI].getX()<=10){
		        				Data.getInstance().changeNotificationSwitch();
		        				switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
		        						switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
		        			} else {
		        				Data.getInstance().changeNotificationSwitch();
		        				switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
		        						switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
		        			}
		        		}
		        	}
		        });
		        switchImage[i].addListener(new ActorGestureListener(){
		        	public void fling(InputEvent event, float velocityX, float velocityY, int button){
		        		if(switchImage[indexI].getActions().size==0){
		        			AudioManager.getInstance().play(assets.sound_button_short);
		        			if(switchImage[indexI].getX()<=10&&velocityX>=250){
		        				Data.getInstance().changeNotificationSwitch();
		        				switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getWidth()-3-switchImage[indexI].getWidth(), 
		        						switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
		        			} else if(switchImage[indexI].getX()>10&&velocityX<=-250){
		        				Data.getInstance().changeNotificationSwitch();
		        				switchImage[indexI].addAction(Actions.moveTo(switchBackgrounds[0].getX()+3, 
		        						switchImage[indexI].getY(), 0.2f,Interpolation.pow2In));
		        			}
		        		}
		        	}
		        });
		    }
		}
		
		Button.ButtonStyle creditButtonStyle=new Button.ButtonStyle();
		creditButtonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_credit"));
		creditButton=new NewButton(creditButtonStyle);
		// Centred at the bottom of the option panel, 30 units up.
		creditButton.setPosition(optionPanel.getWidth()/2-creditButton.getWidth()/2, 30);
		creditButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// The credits open on top of the options, with transparent_cover blocking the
				// options underneath until the credits close.
				transparent_cover.setVisible(true);
				creditGroup.setVisible(true);
			};
		});
		optionGroup.addActor(creditButton);
		
		Button.ButtonStyle closeButtonStyle=new Button.ButtonStyle();
		closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		closeButton=new NewButton(closeButtonStyle);
		// The close button overhangs the panel's top-right corner, like the store's close button.
		closeButton.setPosition(optionPanel.getWidth()-closeButton.getWidth()/2-5, optionPanel.getHeight()-closeButton.getHeight()/2);
		closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				optionGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f, 0.0f,0.2f),Actions.moveTo(240, 400, 0.2f)), Actions.run(new Runnable(){
					public void run(){
						optionGroup.setVisible(false);
					}
				})));
				black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable(){
					public void run(){
						black_cover.setVisible(false);
					}
				})));
			};
		});
		optionGroup.addActor(closeButton);
		
		// An Image with no drawable draws nothing, but its full-screen size and click listener
		// still capture touches. It sits above the options and below the credits and prompt.
		transparent_cover = new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x, float y){
			}
		});
		ui_stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
		creditGroup=new Group();
		creditGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y){}
		});
		ui_stage.addActor(creditGroup);
		creditGroup.setVisible(false);
		
		NinePatch creditBoard = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		creditBoard.setMiddleHeight(415);
		creditPanel = new Image(creditBoard);
		
		// Centred horizontally and vertically centred on where the option panel ends up (y=205),
		// so the credits cover it.
		creditGroup.setPosition(240-creditPanel.getWidth()/2, 205+optionPanel.getHeight()/2-creditPanel.getHeight()/2);
		creditGroup.addActor(creditPanel);
		
		creditTitle=new Image(assets.selectatlas.findRegion("title_credit"));
		creditTitle.setPosition(creditPanel.getWidth()/2-creditTitle.getWidth()/2, creditPanel.getHeight()-creditTitle.getHeight()/2);
		creditGroup.addActor(creditTitle);
		
		LabelStyle product_managerTextStyle = new LabelStyle();
        product_managerTextStyle.font = assets.font_35;
        product_managerTextStyle.fontColor = Color.DARK_GRAY;
        
        product_managerText = new Label("PRODUCT MANAGER", product_managerTextStyle);
        // Credit rows stack downward from the title: each role label sits 50 units (first row) or
        // 20 units below the line above, and each name is right-aligned 20 units from the panel
        // edge, 10 units below its role.
        product_managerText.setPosition(20, creditTitle.getY()-product_managerText.getTextBounds().height-50);
        product_managerText.setTouchable(Touchable.disabled);
        creditGroup.addActor(product_managerText);
        
        LabelStyle product_managerNameTextStyle = new LabelStyle();
        product_managerNameTextStyle.font = assets.font_35;
        product_managerNameTextStyle.fontColor = Color.GRAY;
        
        product_managerNameText = new Label("Robin", product_managerNameTextStyle);
        product_managerNameText.setPosition(creditPanel.getWidth()-20-product_managerNameText.getTextBounds().width, 
        		product_managerText.getY()-product_managerNameText.getTextBounds().height-10);
        product_managerNameText.setTouchable(Touchable.disabled);
        creditGroup.addActor(product_managerNameText);
        
        LabelStyle engineerTextStyle = new LabelStyle();
        engineerTextStyle.font = assets.font_35;
        engineerTextStyle.fontColor = Color.DARK_GRAY;
        
        engineerText = new Label("ENGINEER", engineerTextStyle);
        engineerText.setPosition(20, product_managerNameText.getY()-engineerText.getTextBounds().height-20);
        engineerText.setTouchable(Touchable.disabled);
        creditGroup.addActor(engineerText);
        
        LabelStyle engineerNameTextStyle = new LabelStyle();
        engineerNameTextStyle.font = assets.font_35;
        engineerNameTextStyle.fontColor = Color.GRAY;
        
        engineerNameText = new Label("Casey", engineerNameTextStyle);
        engineerNameText.setPosition(
        		creditPanel.getWidth()-20-engineerNameText.getTextBounds().width, 
        		engineerText.getY()-engineerNameText.getTextBounds().height-10);
        engineerNameText.setTouchable(Touchable.disabled);
        creditGroup.addActor(engineerNameText);
        
        LabelStyle designerTextStyle = new LabelStyle();
        designerTextStyle.font = assets.font_35;
        designerTextStyle.fontColor = Color.DARK_GRAY;
        
        designerText = new Label("DESIGNER", designerTextStyle);
        designerText.setPosition(20, engineerNameText.getY()-designerText.getTextBounds().height-20);
        designerText.setTouchable(Touchable.disabled);
        creditGroup.addActor(designerText);
        
        LabelStyle designerNameTextStyle = new LabelStyle();
        designerNameTextStyle.font = assets.font_35;
        designerNameTextStyle.fontColor = Color.GRAY;
        
        designerNameText = new Label("Morgan", designerNameTextStyle);
        designerNameText.setPosition(creditPanel.getWidth()-20-designerNameText.getTextBounds().width, 
        		designerText.getY()-designerNameText.getTextBounds().height-10);
        designerNameText.setTouchable(Touchable.disabled);
        creditGroup.addActor(designerNameText);
        
        LabelStyle testTextStyle = new LabelStyle();
        testTextStyle.font = assets.font_35;
        testTextStyle.fontColor = Color.DARK_GRAY;
        
        testText = new Label("QUALITY ASSURANCE", testTextStyle);
        testText.setPosition(20, designerNameText.getY()-testText.getTextBounds().height-20);
        testText.setTouchable(Touchable.disabled);
        creditGroup.addActor(testText);
        
        LabelStyle testNameTextStyle = new LabelStyle();
        testNameTextStyle.font = assets.font_35;
        testNameTextStyle.fontColor = Color.GRAY;
        
        testNameText = new Label("Jordan Ellis", testNameTextStyle);
        testNameText.setPosition(creditPanel.getWidth()-20-testNameText.getTextBounds().width, 
        		testText.getY()-testNameText.getTextBounds().height-10);
        testNameText.setTouchable(Touchable.disabled);
        creditGroup.addActor(testNameText);
		
		Button.ButtonStyle closeButton2Style=new Button.ButtonStyle();
		closeButton2Style.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		closeButton2=new NewButton(closeButton2Style);
		// Closing the credits also hides transparent_cover, so the options panel underneath
		// responds again.
		closeButton2.setPosition(creditPanel.getWidth()-closeButton2.getWidth()/2-5, creditPanel.getHeight()-closeButton2.getHeight()/2);
		closeButton2.addListener(new ClickListener(){
			public void clicked(InputEvent event,float x,float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				creditGroup.setVisible(false);
				transparent_cover.setVisible(false);
			};
		});
		creditGroup.addActor(closeButton2);
	}
	
	//提示菜单
	void initPrompt(){
		// Builds the single reusable message box. It is the last group added to ui_stage, so it
		// draws above every other overlay. It waits hidden at scale 0.8 until showPrompt sets its
		// text and grows it.
		promptGroup=new Group();
		ui_stage.addActor(promptGroup);
		
		// The board is 400+40 = 440 units wide and 140+40 = 180 tall.
		NinePatch board=new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);
		board.setMiddleWidth(400);
		board.setMiddleHeight(140);
		
		prompt_board=new Image(board);
		promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
		// Centred on (240,450), so the group's corner sits at (20,360).
		promptGroup.setPosition(240-prompt_board.getWidth()/2, 450-prompt_board.getHeight()/2);
		// The origin is centred so the scale from 0.8 to 1 grows the box about its middle.
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		// The empty ClickListener marks taps on the box as handled.
		promptGroup.addListener(new ClickListener(){});
		promptGroup.addActor(prompt_board);
		
		LabelStyle promptLabelStyle=new LabelStyle();
		promptLabelStyle.font=assets.font_30;
		promptLabelStyle.fontColor=Color.valueOf("494949");
		// Placeholder text that showPrompt replaces before the box is first shown. The label wraps
		// within 400 units (board width minus 40).
		prompt_label=new Label("No energy, please wait OR buy",promptLabelStyle);
		prompt_label.setWidth(prompt_board.getWidth()-40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
		
		System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		Button.ButtonStyle confirmButtonStyle=new Button.ButtonStyle();
		confirmButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button=new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
				// State 1 (set after a failed start) opens the store on the energy tab, then
				// clears the state.
				if(prompt_state==1){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					storeGroup.setVisible(true);
					storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1.0f, 1.0f, 0.2f),Actions.moveTo(10, 22, 0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(Actions.alpha(0.5f,0.2f));
					
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
					Map<String, String> params = new HashMap<String, String>();
					params.put("store", "store_02");
					FlurryAgent.logEvent("store",params);
					
					prompt_state=0;
				}else if(prompt_state==2){
					// State 2 comes from a failed purchase, usually made inside an already open
					// store, so the store is opened only if hidden. Either way the money tab is
					// selected.
					if(!storeGroup.isVisible()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f),Actions.scaleTo(1.0f, 1.0f, 0.2f),Actions.moveTo(10, 22, 0.2f)));
						black_cover.setVisible(true);
						black_cover.addAction(Actions.alpha(0.5f,0.2f));
						Map<String, String> params = new HashMap<String, String>();
						params.put("store", "store_02");
						FlurryAgent.logEvent("store",params);
					}
					
					money_switch.setDisabled(false);
					energy_switch.setDisabled(true);
					money_store.setVisible(true);
					energy_store.setVisible(false);
					money_store.toFront();
					money_switch.toFront();
					
					prompt_state=0;
				}
			};
		});
		promptGroup.addActor(confirm_button);
		
		Button.ButtonStyle closeButtonStyle=new Button.ButtonStyle();
		closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton=new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5, 
				prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
		// Closing instead of confirming just hides the box and leaves prompt_state as it was. The
		// next showPrompt resets it.
		prompt_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y){
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
			};
		});
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state=0;
	}
	
	void showPrompt(String message){
		// Resets prompt_state to 0, so callers that want OK to open the store must set
		// prompt_state after this call.
		prompt_label.setText(message);
		prompt_state=0;
		
		transparent_cover.setVisible(true);
		// The box becomes visible first and then grows from 0.8 to 1 over 0.2 s. transparent_cover
		// stops other input until OK or close hides it.
		promptGroup.addAction(Actions.sequence(Actions.visible(true),Actions.scaleTo(1.0f, 1.0f, 0.2f)));
	}
	
	void setScreen() {
		// On low-end devices, levels where (levelNumber+1)%3 != 0, plus level 2, unload the
		// selection atlases and menu music and enter the loading screen with the level number as
		// its state; level 7 (8%3 = 2) goes this way. The remaining levels 5, 8, …, 35 are the
		// mini-game boards and go straight to their pre-screens; level 8 (9%3 = 0) goes this way.
		if(mainGame.pTypeIsLow && ((levelNumber+1) % 3 != 0 || levelNumber == 2)) {
			assets.manager.unload("data/select_jatlas_low.atlas");
			assets.manager.unload("data/select_bg1atlas_low.atlas");
			assets.manager.unload("menu_bg.ogg");
			mainGame.loadingResoureScreen.setState(levelNumber);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			// Story levels open their own screens. Mini-game levels first set the state on the
			// shared game screen, 2 for levels 5–17 and 3 for levels 20–35, then open that game's
			// pre-screen. A value outside 1–35 changes nothing; the start button calls this only
			// for values below 36.
			switch (levelNumber) {
    			case 1: {
    				mainGame.setScreen(mainGame.boyScreen);
    				break;
    			}
    			case 2: {
    				mainGame.setScreen(mainGame.girlScreen);
    				break;
    			}
    			case 3: {
    				mainGame.setScreen(mainGame.dogScreen);
    				break;
    			}
    			case 4: {
    				mainGame.setScreen(mainGame.shemaleScreen);
    				break;
    			}
    			case 5: {
    				mainGame.catchTheTeethScreen.setGameState(2);
    				mainGame.setScreen(mainGame.game1PreScreen);
    				break;
    			}
    			case 6: {
    				mainGame.setScreen(mainGame.thepoorScreen);
    				break;
    			}
    			case 7: {
    				mainGame.setScreen(mainGame.goatScreen);
    				break;
    			}
    			case 8: {
    				mainGame.dodgeTheLightScreen.setGameState(2);
    				mainGame.setScreen(mainGame.game2PreScreen);
    				break;
    			}	
    			case 9: {
    				mainGame.setScreen(mainGame.vampireScreen);
    				break;
    			}
    			case 10: {
    				mainGame.setScreen(mainGame.wealthyScreen);
    				break;
    			}
    			case 11: {
    				mainGame.whack_a_moleScreen.setGameState(2);
    				mainGame.setScreen(mainGame.game3PreScreen);
    				break;
    			}
    			case 12: {
    				mainGame.setScreen(mainGame.hippoScreen);
    				break;
    			}
    			case 13: {
    				mainGame.setScreen(mainGame.littleGirlScreen);
    				break;
    			}
    			case 14: {
    				mainGame.whiteTileScreen.setGameState(2);
    				mainGame.setScreen(mainGame.game5PreScreen);
    				break;
    			}
    			case 15: {
    				mainGame.setScreen(mainGame.smokerScreen);
    				break;
    			}
    			case 16: {
    				mainGame.setScreen(mainGame.chocolateScreen);
    				break;
    			}
    			case 17: {
    				mainGame.megaJumpScreen.setGameState(2);
    				mainGame.setScreen(mainGame.game6PreScreen);
    				break;
    			}
    			case 18: {
    				mainGame.setScreen(mainGame.level13Screen);
    				break;
    			}
    			case 19: {
    				mainGame.setScreen(mainGame.level14Screen);
    				break;
    			}
    			case 20: {
    				mainGame.catchTheTeethScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game1PreScreen);
    				break;
    			}
    			case 21: {
    				mainGame.setScreen(mainGame.level15Screen);
    				break;
    			}
    			case 22: {
    				mainGame.setScreen(mainGame.level16Screen);
    				break;
    			}
    			case 23: {
    				mainGame.dodgeTheLightScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game2PreScreen);
    				break;
    			}
    			case 24: {
    				mainGame.setScreen(mainGame.level17Screen);
    				break;
    			}
    			case 25: {
    				mainGame.setScreen(mainGame.level18Screen);
    				break;
    			}
    			case 26: {
    				mainGame.whack_a_moleScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game3PreScreen);
    				break;
    			}
    			case 27: {
    				mainGame.setScreen(mainGame.level19Screen);
    				break;
    			}
    			case 28: {
    				mainGame.setScreen(mainGame.level20Screen);
    				break;
    			}
    			case 29: {
    				mainGame.flipTheCardScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game4PreScreen);
    				break;
    			}
    			case 30: {
    				mainGame.setScreen(mainGame.level21Screen);
    				break;
    			}
    			case 31: {
    				mainGame.setScreen(mainGame.level22Screen);
    				break;
    			}
    			case 32: {
    				mainGame.whiteTileScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game5PreScreen);
    				break;
    			}
    			case 33: {
    				mainGame.setScreen(mainGame.level23Screen);
    				break;
    			}
    			case 34: {
    				mainGame.setScreen(mainGame.level24Screen);
    				break;
    			}
    			case 35: {
    				mainGame.megaJumpScreen.setGameState(3);
    				mainGame.setScreen(mainGame.game6PreScreen);
    				break;
    			}
    		}
		}
	}
	
	void levelUpdate() {
	    // The start button follows the lock rule: it is shown when board levelNumber-1 is at or
	    // below passNumber, or when passNumber is 35.
	    if(levelNumber - 1 > Data.getInstance().getPassNumber()
	    		&& Data.getInstance().getPassNumber()!=35){
	       startButton.setVisible(false);
	    }else
	    {
	        startButton.setVisible(true);
	    }
	    
	    // The back arrow is hidden on the first board and the forward arrow on the last (37).
	    if(levelNumber == 1){
	    	next_levelButton.setVisible(true);
	        last_levelButton.setVisible(false);
	    } else if(levelNumber == 37){
	        next_levelButton.setVisible(false);
	        last_levelButton.setVisible(true); 
	    } else {
	    	next_levelButton.setVisible(true);
	        last_levelButton.setVisible(true);
	    }
	    
	    // Board k (0-based) becomes level k+1 once x reaches -k*314+100, which is 100 units before
	    // its snap point. For example, x = -628 gives 3, x = -520 gives 2, and x = 0 gives 1. The
	    // chain is checked from the far end, so the first match wins.
	    if (levelGroup.getX() <= -(314 * 35 + 214)) {
    		levelNumber = 37;
    	} else if (levelGroup.getX() <= -(314 * 34 + 214)) {
    		levelNumber = 36;
    	} else if (levelGroup.getX() <= -(314 * 33 + 214)) {
    		levelNumber = 35;
    	} else if (levelGroup.getX() <= -(314 * 32 + 214)) {
    		levelNumber = 34;
    	} else if (levelGroup.getX() <= -(314 * 31 + 214)) {
    		levelNumber = 33;
    	} else if (levelGroup.getX() <= -(314 * 30 + 214)) {
    		levelNumber = 32;
    	} else if (levelGroup.getX() <= -(314 * 29 + 214)) {
    		levelNumber = 31;
    	} else if (levelGroup.getX() <= -(314 * 28 + 214)) {
    		levelNumber = 30;
    	} else if (levelGroup.getX() <= -(314 * 27 + 214)) {
    		levelNumber = 29;
    	} else if (levelGroup.getX() <= -(314 * 26 + 214)) {
    		levelNumber = 28;
    	} else if (levelGroup.getX() <= -(314 * 25 + 214)) {
    		levelNumber = 27;
    	} else if (levelGroup.getX() <= -(314 * 24 + 214)) {
    		levelNumber = 26;
    	} else if (levelGroup.getX() <= -(314 * 23 + 214)) {
    		levelNumber = 25;
    	} else if (levelGroup.getX() <= -(314 * 22 + 214)) {
    		levelNumber = 24;
    	} else if (levelGroup.getX() <= -(314 * 21 + 214)) {
    		levelNumber = 23;
    	} else if (levelGroup.getX() <= -(314 * 20 + 214)) {
    		levelNumber = 22;
    	} else if (levelGroup.getX() <= -(314 * 19 + 214)) {
    		levelNumber = 21;
    	} else if (levelGroup.getX() <= -(314 * 18 + 214)) {
    		levelNumber = 20;
    	} else if (levelGroup.getX() <= -(314 * 17 + 214)) {
    		levelNumber = 19;
    	} else if (levelGroup.getX() <= -(314 * 16 + 214)) {
    		levelNumber = 18;
    	} else if (levelGroup.getX() <= -(314 * 15 + 214)) {
    		levelNumber = 17;
    	} else if (levelGroup.getX() <= -(314 * 14 + 214)) {
    		levelNumber = 16;
    	} else if (levelGroup.getX() <= -(314 * 13 + 214)) {
    		levelNumber = 15;
    	} else if (levelGroup.getX() <= -(314 * 12 + 214)) {
    		levelNumber = 14;
    	} else if (levelGroup.getX() <= -(314 * 11 + 214)) {
    		levelNumber = 13;
    	} else if (levelGroup.getX() <= -(314 * 10 + 214)) {
    		levelNumber = 12;
    	} else if (levelGroup.getX() <= -(314 * 9 + 214)) {
    		levelNumber = 11;
    	} else if (levelGroup.getX() <= -(314 * 8 + 214)) {
    		levelNumber = 10;
    	} else if (levelGroup.getX() <= -(314 * 7 + 214)) {
    		levelNumber = 9;
    	} else if (levelGroup.getX() <= -(314 * 6 + 214)) {
    		levelNumber = 8;
    	} else if (levelGroup.getX() <= -(314 * 5 + 214)) {
    		levelNumber = 7;
    	} else if (levelGroup.getX() <= -(314 * 4 + 214)) {
    		levelNumber = 6;
    	} else if (levelGroup.getX() <= -(314 * 3 + 214)) {
    		levelNumber = 5;
    	} else if (levelGroup.getX() <= -(314 * 2 + 214)) {
    		levelNumber = 4;
    	} else if (levelGroup.getX() <= -(314 + 214)) {
    		levelNumber = 3;
    	} else if (levelGroup.getX() <= -214) {
    		levelNumber = 2;
    	} else {
    		levelNumber = 1;
		}
	}
	
	void updateUI(){
		
		// The store's balance labels are rewritten and right-aligned again each frame, but only
		// while the store is open.
		if(storeGroup.isVisible()){
			store_moneyLabel.setText(Data.getInstance().getMoney()+"");
			store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, 
	        		store_moneyBoard.getY());
			
			store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
			store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, 
	        		store_energyBoard.getY());
		}
		
		// The HUD energy label follows the same countdown-or-count rule as in show(). It is
		// skipped while hidden for unlimited energy.
		if(energyLabel.isVisible()){
			if(Data.getInstance().getEnergy()<=0)
	        {
	        	String energyTimeinterval=(int)(mainGame.getRecoveryTime()/60)+":"+String.format("%02d", (int)mainGame.getRecoveryTime()%60);
	        	energyLabel.setText(energyTimeinterval);
	        }else
	        {
	        	String currentEnergy=Data.getInstance().getEnergy()+"/10";
	        	energyLabel.setText(currentEnergy);
	        }
	        energyLabel.setPosition(energyBoard.getX()+energyBoard.getWidth()-energyLabel.getTextBounds().width-10, energyBoard.getY()+5);
		}
		
		// The money label is refreshed every frame, so purchases made through the billing handler
		// appear without any other call.
		moneyLabel.setText(""+Data.getInstance().getMoney());
        moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10, moneyBoard.getY()+5);
        
        // If ad-free becomes true while the panel is still raised, the panel and its buttons drop
        // to y=0 and handler message 6 is sent. Once the panel is at y=0, the y > 0 test keeps
        // this from repeating.
        if(Data.getInstance().isAdFree()&&bottomPanel.getY()>0)
        {
        	Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
        	bottomPanel.setPosition(0, 0);
			gamesButton.setPosition(bottomPanel.getX()+20, bottomPanel.getY()+10);
			storeButton.setPosition(gamesButton.getX()+gamesButton.getWidth()+20, bottomPanel.getY()+10);
			optionButton.setPosition(460-optionButton.getWidth(), bottomPanel.getY()+10);
        }
	}

	@Override
	public void hide() {
		// Removes every actor and listener. The next show() creates new stages and rebuilds
		// everything from the current Data values.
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
		// The stages are created in show(), so they are null if the screen was never shown. Only
		// the stages from the latest show() are disposed.
		if (stage != null)
			stage.dispose();
		if (ui_stage != null)
			ui_stage.dispose();
	}
}
