/*
 * Shows a horizontally scrolling carousel of twelve level boards, works out which board is
 * selected, and either launches the matching level or goes back to the previous selection screen;
 * it also holds a store and a modal message box. show() rebuilds everything into two 480x800
 * stages. stage holds the background, back-key handling and the draggable levelGroup. ui_stage
 * receives input first and holds the header counters, the arrows, the start button, the store and
 * the prompt. Each render() derives levelNumber from levelGroup's x in levelUpdate(), refreshes
 * counters in updateUI(), then acts and draws both stages. The store and prompt open and close
 * through visibility plus scale and alpha actions, and prompt_state links the prompt's OK button
 * back to the store.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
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

public class SelectLevel2Screen implements Screen {
	TheDentist mainGame;
	Assets assets;
	
	/**
	 * stage holds the scrolling and background content; ui_stage overlays it and, being first in
	 * the input multiplexer, sees each touch before stage does.
	 */
	Stage stage, ui_stage;
	SpriteBatch batch;
	
	NewButton backButton;
	
	Image background;
	
	/**
	 * Holds every board's actors, so its x is the scroll position. Boards sit 314 apart, so board
	 * i takes board 0's place when x is -314*i.
	 */
	Group levelGroup;
	
	Image[] level_board, level_board_clip;
	Image[] level_number_bg;
	Image[] level_seal;
	Image[] level_lock;
	Label[] level_numberText, level_nameText;
	NewButton next_levelButton, last_levelButton;
	
	NewButton startButton;
	
	/**
	 * 1-based number of the selected board, recomputed every frame from levelGroup's x by
	 * levelUpdate; setScreen uses it to choose which level to open.
	 */
	int levelNumber;
	
	Group storeGroup;
	
	Image transparent_cover, black_cover;
	
	Image money_store_panel, energy_store_panel;
	Image[] money_price_panel, energy_price_panel;
	NewButton store_closeButton;
	Button money_switch, energy_switch, money_buy_button[], 
	energy_buy_button[];
	
	Group money_store;
	
	Group energy_store;
    
	
	Image moneyBoard;
	Image moneyImage;
	Label moneyLabel;
	
	Image energyBoard;
	Image energyImage;
	Label energyLabel;
	Image unlimited;
    
    Image storeTitle;
    
    Image store_moneyBoard;
    Image store_moneyImage;
    Label store_moneyLabel;
    
    Image store_energyBoard;
    Image store_energyImage;
    Label store_energyLabel;
    
    /**
     * Set by the back key when neither the prompt nor the store is open; render performs the
     * actual screen change after both stages have drawn.
     */
    boolean isCanSetScreen;
    
    Group promptGroup;
    Image prompt_board;
    Label prompt_label;
    NewButton confirm_button;
    NewButton prompt_closeButton;
    /**
     * 0 means the prompt's OK button only closes it. 1 also opens the store on the energy tab. 2
     * opens the store, if it is closed, on the money tab. Callers set it right after showPrompt,
     * which resets it to 0, as does the OK button.
     */
    int prompt_state;

	/**
	 * Only stores references. Every actor is created in show(), so the UI fields stay null until
	 * the screen is first shown.
	 */
	public SelectLevel2Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// levelUpdate sets arrow and start visibility from the previous frame's levelNumber before
		// recomputing it, so visibility trails the scroll position by one frame.
		levelUpdate();
		updateUI();

		stage.act();
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
    	// The screen change waits until after both stages have acted and drawn, because setScreen
    	// calls hide(), which clears both stages.
    	if (isCanSetScreen) {
    		// On the low device type, this unloads the timing atlas and a sound, then goes through
    		// the loading screen with state 50 instead of switching directly.
    		if (mainGame.pTypeIsLow) {
    			assets.manager.unload("data/select_timingatlas_low.atlas");
    			assets.manager.unload("pass_failed.ogg");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else
	    		mainGame.setScreen(mainGame.selectLevelScreen);
    	}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		isCanSetScreen = false;
		
		// Virtual 480x800 stage, with y measured up from the bottom; every coordinate in this file
		// is in this space.
		stage = new Stage(480, 800, false, batch);
		// The back key closes the topmost layer first: the prompt if shown, else the store, else
		// it flags a return to the previous screen on the next render.
		stage.addListener(new InputListener() {
      		 public boolean keyDown(InputEvent event, int keyCode) {
      			 if (keyCode == Keys.BACK) {
      				 if (promptGroup.isVisible()) {
      					 	AudioManager.getInstance().play(assets.sound_button_short);
      						transparent_cover.setVisible(false);
      						// scaleTo without a duration and visible(false) both finish on the
      						// first act, so the prompt vanishes at once and is left at 0.8 scale,
      						// ready for showPrompt's grow animation.
      						promptGroup.addAction(Actions.parallel(
      						Actions.scaleTo(0.8f,0.8f),
      						Actions.visible(false)));
      				 }
      				 else if (storeGroup.isVisible()) {
     					AudioManager.getInstance().play(assets.sound_button_short);
     					// Reverses the opening animation: over 0.2s it fades, shrinks to zero and
     					// moves back to (240,400). Only then does it hide the group and, unless
     					// the player is ad-free, send message 5 to the platform handler.
     					storeGroup.addAction(
     					Actions.sequence(
     						Actions.parallel(
         					Actions.fadeOut(0.2f),
         					Actions.scaleTo(0f,0f,0.2f),
         					Actions.moveTo(240,400,0.2f)),
         					Actions.run(new Runnable() {
								@Override
								public void run() {
				                	if (!Data.getInstance().isAdFree())
				                		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									storeGroup.setVisible(false);
								}
         					})
         				)
         				);
         				// The dim layer fades to alpha 0 at the same time and is then hidden, so
         				// it stops absorbing touches.
         				black_cover.addAction(
      							Actions.sequence(
      									Actions.alpha(0,0.2f),
      									Actions.run(new Runnable() {
      										@Override
      										public void run() {
      											black_cover.setVisible(false);
      										}
      									})
      								)
      						);
     				 }
     				 else {
     					AudioManager.getInstance().play(assets.sound_button_long);
     					isCanSetScreen = true;
     				 }
     			}
        	  return super.keyDown(event, keyCode);
          }
		});
		
		ui_stage = new Stage(480, 800, false, batch);
		// ui_stage comes first, so a touch it marks handled never reaches stage. The empty
		// ClickListeners on covers and panels rely on this to keep taps from reaching the carousel
		// underneath.
		InputMultiplexer im = new InputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(im);
		
		// Reset because show() runs on every visit; the first render overwrites it from the
		// group's position anyway.
		levelNumber = 1;
		
		AtlasRegion bgRegion;
		
		bgRegion = assets.select_bg1atlas.findRegion("background");
		background = new Image(bgRegion);
		stage.addActor(background);
		
		ButtonStyle buttonStyle = new ButtonStyle();
		AtlasRegion region;
		
		region = assets.selectatlas.findRegion("button_back");
		buttonStyle.up = new TextureRegionDrawable(region);
		backButton = new NewButton(buttonStyle);
		// Top-left corner with a 10-unit margin; the y value subtracts the height because y grows
		// upward.
		backButton.setPosition(10, 800 - backButton.getHeight() - 10);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				// The back button leaves immediately inside its click handler, unlike the back
				// key, which defers the change to render.
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/select_timingatlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
					mainGame.setScreen(mainGame.selectLevelScreen);
			}
		});
		ui_stage.addActor(backButton);
		
		region = assets.selectatlas.findRegion("energy_board");
		moneyBoard = new Image(region);
		// Top-right corner, 10 units in from the right edge and the top.
		moneyBoard.setPosition(480 - 10 - moneyBoard.getWidth(), 790 - moneyBoard.getHeight());
		moneyBoard.setOrigin(moneyBoard.getWidth()/2, moneyBoard.getHeight()/2);
		// Press feedback: the board shrinks to 90% about its centre (the origin set above) while
		// held and returns to full size on release. touchDown returning true is what makes touchUp
		// get delivered.
		moneyBoard.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				moneyBoard.addAction(Actions.scaleTo(1, 1));
			}
		});
		// Opens the store on the money tab. It sends message 6 to the platform handler, grows the
		// store from scale 0 at (240,400) to full size at (10,22) while fading in, and dims the
		// screen to half alpha. It then enables the money tab, brings that tab and its panel to
		// the front, and logs a store event through FlurryAgent.
		moneyBoard.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
    			storeGroup.setVisible(true);
    			storeGroup.addAction(Actions.parallel(
    					Actions.fadeIn(0.2f),
    					Actions.scaleTo(1,1,0.2f),
    					Actions.moveTo(10,22,0.2f)));
   				black_cover.setVisible(true);
   				black_cover.addAction(Actions.alpha(0.5f,0.2f));
    			
    			money_switch.setDisabled(false);
    			energy_switch.setDisabled(true);
    			money_store.setVisible(true);
    			energy_store.setVisible(false);
    			money_store.toFront();
    			money_switch.toFront();
    			
        		Map<String ,String> articleParams = new HashMap<String ,String>();
        		articleParams.put("store", "store_02");
        		FlurryAgent.logEvent("store", articleParams);
    		}
		});
		ui_stage.addActor(moneyBoard);
		
		region = assets.selectatlas.findRegion("energy_board");
		energyBoard = new Image(region);
		// Sits 30 units left of the money board at the same height.
		energyBoard.setPosition(moneyBoard.getX() - 30 - energyBoard.getWidth(), moneyBoard.getY());
		energyBoard.setOrigin(energyBoard.getWidth()/2, energyBoard.getHeight()/2);
		energyBoard.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				energyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				energyBoard.addAction(Actions.scaleTo(1, 1));
			}
		});
		// Same opening sequence as the money board, except the energy tab is selected instead.
		energyBoard.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
    			storeGroup.setVisible(true);
    			storeGroup.addAction(Actions.parallel(
    					Actions.fadeIn(0.2f),
    					Actions.scaleTo(1,1,0.2f),
    					Actions.moveTo(10,22,0.2f)));
   				black_cover.setVisible(true);
   				black_cover.addAction(Actions.alpha(0.5f,0.2f));
    			
    			money_switch.setDisabled(true);
    			energy_switch.setDisabled(false);
    			money_store.setVisible(false);
    			energy_store.setVisible(true);
    			energy_store.toFront();
    			energy_switch.toFront();
    			
        		Map<String ,String> articleParams = new HashMap<String ,String>();
        		articleParams.put("store", "store_02");
        		FlurryAgent.logEvent("store", articleParams);
    		}
		});
		ui_stage.addActor(energyBoard);
		
		
		region = assets.selectatlas.findRegion("money_image");
		moneyImage = new Image(region);
		// The icon overhangs the board's left edge by half its width and is vertically centred on
		// the board.
		moneyImage.setPosition(moneyBoard.getX() - moneyImage.getWidth()/2 + 5,
		moneyBoard.getY() + moneyBoard.getHeight()/2 - moneyImage.getHeight()/2);
		// Not touchable, so taps on the icon fall through to the board and still trigger its press
		// effect and store opening.
		moneyImage.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyImage);
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.DARK_GRAY;
		String labelString = ""+ Data.getInstance().getMoney();
		moneyLabel = new Label(labelString, labelStyle);
		// Right-aligned: x is the board's right edge minus the text width minus 10. updateUI
		// repeats this every frame because the width changes with the value.
		moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10,
		moneyBoard.getY() + 5);
		moneyLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyLabel);
		
		region = assets.selectatlas.findRegion("energy_image");
		energyImage = new Image(region);
		energyImage.setPosition(energyBoard.getX() - energyImage.getWidth()/2 + 5,
		energyBoard.getY() + energyBoard.getHeight()/2 - energyImage.getHeight()/2);
		energyImage.setTouchable(Touchable.disabled);
		ui_stage.addActor(energyImage);
		
		labelStyle = new LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.DARK_GRAY;
		// At zero energy the label shows the time until recovery as minutes:seconds instead of a
		// count. For example, 125 seconds gives 125/60=2 and 125%60=5, shown as "2:05".
		if(Data.getInstance().getEnergy() <= 0){
			String time = ((int)mainGame.getRecoveryTime()/60 + ":" + String.format("%02d", ((int)mainGame.getRecoveryTime()%60)));
			energyLabel = new Label(time, labelStyle);
		} else {
			labelString = "" + Data.getInstance().getEnergy() + "/10" ;
			energyLabel = new Label(labelString, labelStyle);
		}
		energyLabel.setPosition(energyBoard.getX() + energyBoard.getWidth() - energyLabel.getTextBounds().width - 10,
		energyBoard.getY() + 5);
		energyLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(energyLabel);
		
		region = assets.selectatlas.findRegion("unlimited");
		unlimited = new Image(region);
		unlimited.setPosition(energyBoard.getX() + energyBoard.getWidth() - unlimited.getWidth() - 10,
				              energyBoard.getY() + energyBoard.getHeight()/2 - unlimited.getHeight()/2);
		unlimited.setTouchable(Touchable.disabled);
		ui_stage.addActor(unlimited);
		// Exactly one of the unlimited badge and energyLabel is visible. updateUI refreshes
		// energyLabel only while it is visible, and buying store item 3 swaps the two.
		if(!Data.getInstance().getEnergyFree()){
			unlimited.setVisible(false);
		} else{
			energyLabel.setVisible(false);
		}
		
		
		levelGroup = new Group();
		levelGroup.setPosition(0,350);
		// The explicit size gives the group its own hit area, so a pan that starts between boards
		// still reaches the gesture listener.
		levelGroup.setSize(3934,335);
		// moveBy without a duration completes on the first act, so the screen opens on the board
		// after the highest passed one. For example, exPassNumber 3 moves x to -942, which
		// levelUpdate reads as level 4.
		levelGroup.addAction(Actions.moveBy(Data.getInstance().getExPassNumber()*(-314), 0));
		stage.addActor(levelGroup);
		levelGroup.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// Dragging cancels any running fling, step or snap so that the finger position
				// takes over.
				levelGroup.clearActions();
				levelGroup.setX(levelGroup.getX() + deltaX);
			}
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				AudioManager.getInstance().play(assets.sound_fling_level_panel);
				// A fling is acted on only while x lies within 0 to -3454 (eleven steps of 314).
				// Outside that range, touchUp's clamp brings the group back.
				if (levelGroup.getX() <= 0 && levelGroup.getX() >= -314*11.0f) {
					float flingTime = 0.2f;
					// Caps the travel (velocity times 0.2) so the group stops at most 100 past
					// either end. For example, with x=-50 and velocityX=1000 it would reach 150,
					// so velocityX becomes (100+50)/0.2=750 and the move ends at 100.
					if (levelGroup.getX() + velocityX*flingTime > 100) {
						velocityX = (100  - levelGroup.getX())/flingTime;
					} else if (levelGroup.getX() + velocityX*flingTime < -314*11.0f - 100){
						velocityX = (-314*11.0f - 100  - levelGroup.getX())/flingTime;
					}
					float time = 0.5f;
					float a = 0.2f;
					// Glides the capped distance over 0.5s with ease-out, then runs the
					// clamp-and-snap step below.
					levelGroup.addAction(Actions.sequence(
							Actions.moveBy(velocityX*flingTime, 0, time, Interpolation.pow2Out),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// bounce back into range, then snap to the nearest board
									if (levelGroup.getX() < -314*11.0f) {
										levelGroup.addAction(Actions.moveTo(-314*11.0f, levelGroup.getY(),a,Interpolation.pow2Out));
									}
									else if (levelGroup.getX() > 0) {
										levelGroup.addAction(Actions.moveTo(0, levelGroup.getY(),a,Interpolation.pow2Out));
									}
									else {
										// Java's % keeps the sign of x, so for the negative
										// positions used here the remainder lies in (-314, 0]. Its
										// size is how far the group has moved left past the
										// nearest board on the right.
										if (levelGroup.getX() % (314) != 0) {
											// Past halfway (314/2 = 157) it snaps to the next
											// board left, otherwise back. For example, x=-500
											// gives -186 and moves by -314+186=-128 to -628;
											// x=-400 gives -86 and moves by 86 to -314.
											if (Math.abs(levelGroup.getX() % (314)) >= 314/2) {
												levelGroup.addAction(
														Actions.sequence(
																Actions.moveBy(-314 - levelGroup.getX() % (314), 0, a,Interpolation.pow2Out)
																)
														);
											} else {
												levelGroup.addAction(
														Actions.sequence(
																Actions.moveBy(-levelGroup.getX() % (314), 0, a,Interpolation.pow2Out)
																)
														);
											}
										}
									}
								}
							})
							)
							);
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Snaps only when no action is running, so it does not pile onto a fling sequence
				// already in progress; the clamp and snap rules match the fling's.
				if (levelGroup.getActions().size == 0) {
					float a = 0.2f;
					if (levelGroup.getX() < -314*11.0f) {
						levelGroup.addAction(Actions.moveTo(-314*11.0f, levelGroup.getY(),a,Interpolation.pow2Out));
					}
					else if (levelGroup.getX() > 0) {
						levelGroup.addAction(Actions.moveTo(0, levelGroup.getY(),a,Interpolation.pow2Out));
					}
					else {
						if (levelGroup.getX() % (314) != 0) {
							if (Math.abs(levelGroup.getX() % (314)) >= 314/2) {
								levelGroup.addAction(
										Actions.sequence(
												Actions.moveBy(-314 - levelGroup.getX() % (314), 0, a,Interpolation.pow2Out)
												)
										);
							} else {
								levelGroup.addAction(
										Actions.sequence(
												Actions.moveBy(-levelGroup.getX() % (314), 0, a,Interpolation.pow2Out)
												)
										);
							}
						}
					}
				}
			}
		});
		
		
		// Twelve entries per array; index i is shown as level number i+1 on this screen.
		level_board = new Image[12];
		level_board_clip = new Image[12];
		level_number_bg = new Image[12];
		level_numberText = new Label[12];
		level_nameText = new Label[12];
		level_lock = new Image[12];
		level_seal = new Image[12];
		for (int i = 0; i < level_board.length; i++) {
			// Each board uses its own indexed region i+1 from the timing atlas and is placed 314
			// after the previous one, starting at x=108.
			region = assets.select_timingatlas.findRegion("timing_pass_board",(i+1));
			level_board[i] = new Image(region);
			level_board[i].setPosition(108 + 314*i , 0);
			levelGroup.addActor(level_board[i]);
			
			region = assets.selectatlas.findRegion("pass_board_clip");
			level_board_clip[i] = new Image(region);
			// The clip is centred on the board's top edge and sunk 10 units into it.
			level_board_clip[i].setPosition(
					level_board[i].getX() + level_board[i].getWidth()/2 - level_board_clip[i].getWidth()/2,
					level_board[i].getY() + level_board[i].getHeight() - 10);
			levelGroup.addActor(level_board_clip[i]);
			
			region = assets.selectatlas.findRegion("pass_number_bg");
			level_number_bg[i] = new Image(region);
			level_number_bg[i].setPosition(
					level_board[i].getX() + 197,
					level_board[i].getY() + 266);
			levelGroup.addActor(level_number_bg[i]);
			
			LabelStyle number_textStyle = new LabelStyle();
			number_textStyle.font = assets.font_40;
			number_textStyle.fontColor = Color.WHITE;
			labelString = "" + (i+1);
			level_numberText[i] = new Label(labelString, number_textStyle);
			level_numberText[i].setSize(60, 60);
			level_numberText[i].setPosition(
					level_board[i].getX() + level_board[i].getWidth() - 68,
					level_board[i].getY() + level_board[i].getHeight() - 68);
			level_numberText[i].setAlignment(0);
			levelGroup.addActor(level_numberText[i]);
			
			LabelStyle name_textStyle = new LabelStyle();
			name_textStyle.font = assets.font_40;
			name_textStyle.fontColor = Color.DARK_GRAY;
			// Names come from Assets.pass_name at offset 24, so board 0 reads entry 24.
			labelString = Assets.pass_name[25 - 1 + i];
			level_nameText[i] = new Label(labelString, name_textStyle);
			level_nameText[i].setSize(208,38);
			level_nameText[i].setPosition(
					level_board[i].getX() + level_board[i].getWidth()/2 - level_nameText[i].getWidth()/2,
					level_board[i].getY() + 12);
			level_nameText[i].setAlignment(0);
			levelGroup.addActor(level_nameText[i]);
			
			region = assets.selectatlas.findRegion("pass_seal");
			level_seal[i] = new Image(region);
			level_seal[i].setPosition(
					level_board[i].getX() + level_board[i].getWidth() - level_seal[i].getWidth()/2 - 7,
					level_board[i].getY() - 20);
			levelGroup.addActor(level_seal[i]);
			// A seal shows only when preference "pass"+(i+37) is true, so board 0 checks "pass37"
			// and board 11 checks "pass48".
			if(!(Data.getInstance().getPrefs().getBoolean("pass" + (i + 37)))){
				level_seal[i].setVisible(false);
			}
			
			region = assets.selectatlas.findRegion("pass_lock");
			level_lock[i] = new Image(region);
			level_lock[i].setPosition(level_board[i].getX() + level_board[i].getWidth()/2 - level_lock[i].getWidth()/2, 
					level_board[i].getY() + level_board[i].getHeight()/2 - level_lock[i].getWidth()/2);
			levelGroup.addActor(level_lock[i]);
			// Locks are hidden for board indices up to and including exPassNumber, the same rule
			// levelUpdate uses for the start button. With exPassNumber 2, boards 0 to 2 (levels 1
			// to 3) are open.
			if ((i) <= Data.getInstance().getExPassNumber()) {
				level_lock[i].setVisible(false);
			}
		}
		
		
		ButtonStyle next_levelButtonStyle = new ButtonStyle();
		next_levelButtonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_next_pass"));
		next_levelButton = new NewButton(next_levelButtonStyle);
		// Right edge with a 10 margin, 150 above the carousel's bottom, which puts it at y=500.
		next_levelButton.setPosition(480-10-next_levelButton.getWidth(), levelGroup.getY() + 150);
		next_levelButton.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			// Steps only when the group is idle, so repeated taps cannot stack moves and leave
    			// the group between 314-unit steps.
    			if (levelGroup.getActions().size == 0 && levelGroup.getX() > -3868) {
    				levelGroup.addAction(Actions.moveBy(-314, 0, 0.4f,Interpolation.pow2Out));
    			}
    		}
		});
		ui_stage.addActor(next_levelButton);

		ButtonStyle last_levelButtonStyle = new ButtonStyle();
		last_levelButtonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_last_pass"));
		last_levelButton = new NewButton(last_levelButtonStyle);
		last_levelButton.setPosition(10, levelGroup.getY() + 150);
		last_levelButton.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			// Steps back only when idle and already left of -200, meaning at least one step
    			// in.
    			if (levelGroup.getActions().size == 0 && levelGroup.getX() < -200) {
    				levelGroup.addAction(Actions.moveBy(314, 0, 0.4f,Interpolation.pow2Out));
    			}
    		}
		});
		ui_stage.addActor(last_levelButton);
		
		
		ButtonStyle startButtonStyle = new ButtonStyle();
		region = assets.selectatlas.findRegion("button_start");
		startButtonStyle.up = new TextureRegionDrawable(region);
		startButton = new NewButton(startButtonStyle);
		// Centred horizontally, 15 units below the carousel.
		startButton.setPosition(240-startButton.getWidth()/2, levelGroup.getY() - 15 - startButton.getHeight());
		startButton.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			// useEnergy decides whether the level starts. On success it plays a sound, stops
    			// the music, sends message 6 and leaves. Otherwise it prompts with state 1 so that
    			// OK opens the energy tab.
    			if (Data.getInstance().useEnergy()) {
    				AudioManager.getInstance().play(assets.sound_button_long);
    				AudioManager.getInstance().stopMusic();
            		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
        			setScreen();
    			}
    			else {
    				showPrompt("No energy, please wait OR buy");
    				// Must follow showPrompt, which resets prompt_state to 0.
    				prompt_state = 1;
    			}
    		}
		});
		ui_stage.addActor(startButton);
		
		region = assets.publicatlas.findRegion("black_cover");
		black_cover = new Image(region);
		black_cover.setSize(480f, 800f);
		black_cover.setPosition(0f, 0f);
		// Starts fully transparent; opening the store animates it to alpha 0.5.
		black_cover.getColor().a = 0f;
		// The empty listener makes ui_stage report touches on the dim layer as handled, so while
		// it is visible they never reach the carousel in stage.
		black_cover.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			
    		}
		});
		// Added after the header, arrows and start button but before the store and prompt, so it
		// covers the former and lies beneath the latter.
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
		
		// Calling initStoreMenu before initPrompt puts the prompt and its cover above the store in
		// ui_stage's draw and hit order.
		initStoreMenu();
		initPrompt();

		if(!Data.getInstance().isAdFree()){
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		}
        AudioManager.getInstance().play(assets.music_menu_bg);
	}

	@Override
	public void hide() {
		// Removes every actor; the next show() creates a fresh set.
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
		// The null checks cover dispose being called on a screen that was never shown.
		if (stage != null)
			stage.dispose();
		if (ui_stage != null)
			ui_stage.dispose();
	}
	
	void initStoreMenu() {
		// Starts hidden at (240,400) with scale 0 and alpha 0; the opening animations grow and
		// fade it toward (10,22). No origin is set, so scaling happens about its lower-left
		// corner.
		storeGroup = new Group();
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0f);
		storeGroup.getColor().a = 0f;
		// An empty listener absorbs taps on the store's empty areas.
		storeGroup.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			
    		}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		// The tabs and both panels share switchGroup, so toFront reorders them among themselves
		// only.
		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);
		
		ButtonStyle energy_switchStyle = new ButtonStyle();
		energy_switchStyle.up
		= new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		energy_switchStyle.disabled
		= new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
    	// The up drawable shows "selected" and the disabled drawable shows "unselected", so the
    	// active tab is the one left enabled while the other is disabled.
    	energy_switch
    	= new Button(energy_switchStyle);
    	// The energy tab's top sits at y=705; the money tab is one tab height plus 10 below it.
    	energy_switch.setPosition(0, 705 - energy_switch.getHeight());
    	energy_switch.setDisabled(false);
    	energy_switch.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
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
		money_switchStyle.up
		= new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled
		= new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
    	money_switch
    	= new Button(money_switchStyle);
    	money_switch.setPosition(energy_switch.getX(), energy_switch.getY() - 10 - energy_switch.getHeight());
    	money_switch.setDisabled(true);
    	money_switch.addListener(new ClickListener() {
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			AudioManager.getInstance().play(assets.sound_button_short);
    			money_switch.setDisabled(false);
    			energy_switch.setDisabled(true);
    			money_store.setVisible(true);
    			energy_store.setVisible(false);
    			money_store.toFront();
    			money_switch.toFront();
    		}
		});
    	switchGroup.addActor(money_switch);
    	
		
    	// Both panels sit at (72,0) and overlap; visibility and toFront decide which one is seen
    	// and touched.
    	money_store = new Group();
    	money_store.setPosition(72, 0);
    	switchGroup.addActor(money_store);
    	money_store.setVisible(false);
		
		NinePatch ninePatch;
		// Nine-patch with 20-unit borders, so the panel measures 333+40 by 665+40.
		ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleWidth(333);
		ninePatch.setMiddleHeight(665);
		money_store_panel = new Image(ninePatch);
		money_store.addActor(money_store_panel);
		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		
		// Six tiles in two columns: column i%2 and row i/2 from the top, with a 16-unit gap
		// centred on the panel. For example, i=3 is in column 1 (left edge 8 right of centre) and
		// row 1 (one tile height plus 16 below the first row).
		for (int i = 0; i < money_price_panel.length; i++) {
			money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg",i));
			money_price_panel[i].setPosition(
					money_store_panel.getWidth()/2 - money_price_panel[i].getWidth() - 8 + (i%2) * (16+ money_price_panel[i].getWidth()),
					money_store_panel.getHeight() - 80 - money_price_panel[i].getHeight() - (i/2)*(money_price_panel[i].getHeight() + 16)
					);
			money_store.addActor(money_price_panel[i]);
		
			ButtonStyle money_buy_buttonStyle = new ButtonStyle();
			money_buy_buttonStyle.up
    		= new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
    		money_buy_button[i]
		    = new NewButton(money_buy_buttonStyle);
    		// Each buy button is centred on its tile, 8 units above the tile's bottom.
    		money_buy_button[i].setPosition(
    				money_price_panel[i].getX() + money_price_panel[i].getWidth()/2 - money_buy_button[i].getWidth()/2,
    				money_price_panel[i].getY() + 8   				
    		);
	    	// A final copy of i lets each listener remember its own tile.
	    	final int indexI = i;
	    	money_buy_button[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
		    		// Only sends the tile index 0 to 5 as an empty message to billHandler; nothing
		    		// on this screen changes here.
		    		MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
				}
			});
	    	money_store.addActor(money_buy_button[i]);
		}
		
    	energy_store = new Group();
    	energy_store.setPosition(72, 0);
    	switchGroup.addActor(energy_store);
    	// The energy panel starts visible and the money panel hidden, though every opener sets
    	// both again.
    	energy_store.setVisible(true);
    	energy_switch.toFront();
		
		ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleWidth(333);
		ninePatch.setMiddleHeight(665);
		energy_store_panel = new Image(ninePatch);
		energy_store.addActor(energy_store_panel);
		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for (int i = 0; i < energy_price_panel.length; i++) {
			// Tiles 0 to 3 use energy regions 0 to 3; tiles 4 and 5 use clear regions 0 and 1.
			if (i < 4) {
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg",i));
			}
			else {
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg",i - 4));	
			}
			energy_price_panel[i].setPosition(
					energy_store_panel.getWidth()/2 - energy_price_panel[i].getWidth() - 8 + (i%2) * (16+ energy_price_panel[i].getWidth()),
					energy_store_panel.getHeight() - 80 - energy_price_panel[i].getHeight() - (i/2)*(energy_price_panel[i].getHeight() + 16)
					);
			energy_store.addActor(energy_price_panel[i]);
			
			ButtonStyle energy_buy_buttonStyle = new ButtonStyle();
			
			if (i < 4) {
				energy_buy_buttonStyle.up
	    		= new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			}
			else {
				energy_buy_buttonStyle.up
				= new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i - 4));
			}
			
    		energy_buy_button[i]
		    = new NewButton(energy_buy_buttonStyle);
    		energy_buy_button[i].setPosition(
    				energy_price_panel[i].getX() + energy_price_panel[i].getWidth()/2 - energy_buy_button[i].getWidth()/2,
    				energy_price_panel[i].getY() + 8   				
    		);
	    	final int indexI = i;
	    	energy_buy_button[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Each tile tries spendMoney and grants its reward only on success. A failure
					// prompts with state 2 so that OK switches to the money tab. Tile 0 costs 50
					// for 20 energy, tile 1 costs 100 for 50, tile 2 costs 200 for 120, and tiles
					// 0 to 2 are refused while energy is free.
					if (indexI == 0) {
						if (Data.getInstance().getEnergyFree()) {
							showPrompt("Your energy is free");
						}
						else {
							if (Data.getInstance().spendMoney(50)) {
								Data.getInstance().addEnergy(20);
								
				        		Map<String ,String> articleParams = new HashMap<String ,String>();
				        		articleParams.put("store", "store_03");
				        		FlurryAgent.logEvent("store", articleParams);
							}
							else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if (indexI == 1) {
						if (Data.getInstance().getEnergyFree()) {
							showPrompt("Your energy is free");
						}
						else {
							if (Data.getInstance().spendMoney(100)) {
								Data.getInstance().addEnergy(50);
								
				        		Map<String ,String> articleParams = new HashMap<String ,String>();
				        		articleParams.put("store", "store_03");
				        		FlurryAgent.logEvent("store", articleParams);
							}
							else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if (indexI == 2) {
						if (Data.getInstance().getEnergyFree()) {
							showPrompt("Your energy is free");
						}
						else {
							if (Data.getInstance().spendMoney(200)) {
								Data.getInstance().addEnergy(120);
								
				        		Map<String ,String> articleParams = new HashMap<String ,String>();
				        		articleParams.put("store", "store_03");
				        		FlurryAgent.logEvent("store", articleParams);
							}
							else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if (indexI == 3) {
						// Tile 3 costs 500 for free energy and immediately swaps the header count
						// for the unlimited badge.
						if (Data.getInstance().getEnergyFree()) {
							showPrompt("You have already bought this");
						}
						else {
							if (Data.getInstance().spendMoney(500)) {
								Data.getInstance().setEnergyFree();
								energyLabel.setVisible(false);
								unlimited.setVisible(true);
								
				        		Map<String ,String> articleParams = new HashMap<String ,String>();
				        		articleParams.put("store", "store_03");
				        		FlurryAgent.logEvent("store", articleParams);
							}
							else {
								showPrompt("Not enough money");
								prompt_state = 2;
							}
						}
					}
					else if (indexI == 4) {
						// Tiles 4 and 5 cost 10 for 1 clear prop and 40 for 5, whether or not
						// energy is free.
						if (Data.getInstance().spendMoney(10)) {
							Data.getInstance().addClearProps(1);
							
			        		Map<String ,String> articleParams = new HashMap<String ,String>();
			        		articleParams.put("surpose1", "surpose_paytimes");
			        		FlurryAgent.logEvent("tool", articleParams);
						}
						else {
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if (indexI == 5) {
						if (Data.getInstance().spendMoney(40)) {
							Data.getInstance().addClearProps(5);
							
			        		Map<String ,String> articleParams = new HashMap<String ,String>();
			        		articleParams.put("surpose1", "surpose_paytimes");
			        		FlurryAgent.logEvent("tool", articleParams);
						}
						else {
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
				}
			});
	    	energy_store.addActor(energy_buy_button[i]);
		}
		
		storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
		// Centred over the money panel; both panels share x, so it is centred over the energy
		// panel as well.
		storeTitle.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - storeTitle.getWidth()/2,
				               money_store_panel.getHeight() - 15);
		storeGroup.addActor(storeTitle);
		
		ButtonStyle store_closeButtonStyle = new ButtonStyle();
		store_closeButtonStyle.up
		= new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton
		= new NewButton(store_closeButtonStyle);
		// Centred on the panel's top-right corner, pulled 5 units inward.
		store_closeButton.setPosition(
			money_store.getX() + money_store_panel.getWidth() - store_closeButton.getWidth()/2 - 5,
			money_store.getY() + money_store_panel.getHeight() - store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Same closing sequence as the back key: shrink and fade, then hide and possibly
				// send message 5, while the dim layer fades out.
				storeGroup.addAction(
				Actions.sequence(
					Actions.parallel(
    				Actions.fadeOut(0.2f),
    				Actions.scaleTo(0f,0f,0.2f),
    				Actions.moveTo(240,400,0.2f)),
    				Actions.run(new Runnable() {
						@Override
						public void run() {
		                	if (!Data.getInstance().isAdFree())
		                		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							storeGroup.setVisible(false);
						}
    				})
				)
				);
				black_cover.addAction(
						Actions.sequence(
								Actions.alpha(0,0.2f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										black_cover.setVisible(false);
									}
								})
							)
					);
			}
		});
		storeGroup.addActor(store_closeButton);
		
		// 5-unit borders around a 146x36 middle make each counter board 156x46; the energy and
		// money boards share this nine-patch.
		ninePatch = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5,5,5,5);
		ninePatch.setMiddleWidth(51 + 45 + 50);
		ninePatch.setMiddleHeight(36);
		store_energyBoard = new Image(ninePatch);
		// The energy board ends 10 units left of the panel centre, and the money board starts 20
		// to its right.
		store_energyBoard.setPosition(money_store.getX() + money_store_panel.getWidth()/2 - store_energyBoard.getWidth() - 10,
				                      money_store_panel.getHeight() - 25 - store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(
		store_energyImage.getWidth()/2,
		store_energyImage.getHeight()/2);
		// Scales to 0.65 about its centre; the position uses the unscaled size, so the visible
		// icon sits inset within that box.
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(),
				                      store_energyBoard.getY() + store_energyBoard.getHeight()/2 -
				                      store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.WHITE;
		// Set once here; updateUI rewrites both store labels every frame while the store is
		// visible.
		String labelString = "" + Data.getInstance().getEnergy() + "/10" ;
		store_energyLabel = new Label(labelString, labelStyle);
		store_energyLabel.setPosition(
				                      store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10,
				                      store_energyBoard.getY());
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		
		
		store_moneyBoard = new Image(ninePatch);
		store_moneyBoard.setPosition(store_energyBoard.getX() + store_energyBoard.getWidth() + 20,
                store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
		
		store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(
				store_moneyImage.getWidth()/2,
				store_moneyImage.getHeight()/2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(),
				store_moneyBoard.getY() + store_moneyBoard.getHeight()/2 -
				store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);		

		labelStyle = new LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.WHITE;
		labelString = "" + Data.getInstance().getMoney();
		store_moneyLabel = new Label(labelString, labelStyle);
		store_moneyLabel.setPosition(
                store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10,
                store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}
	
	void initPrompt() {
		// An Image with no drawable spanning the whole stage. With its empty listener, it swallows
		// taps everywhere while the prompt is shown.
		transparent_cover = new Image();
		transparent_cover.setSize(480,800);
		transparent_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		// Added before promptGroup, so it lies under the prompt but above everything added
		// earlier, including the store.
		ui_stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
   	 	promptGroup = new Group();
   	 	ui_stage.addActor(promptGroup);
		
		NinePatch ninePatch;
		ninePatch = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
		ninePatch.setMiddleWidth(400);
		ninePatch.setMiddleHeight(140);
		prompt_board = new Image(ninePatch);
		// The group takes the board's 440x180 size, is centred horizontally and sits 50 above the
		// vertical centre.
		promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
		promptGroup.setPosition(480/2 - prompt_board.getWidth()/2, 800/2 - prompt_board.getHeight()/2 + 50f);
		// A centred origin makes the 0.8-to-1 grow animation expand about the middle.
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		promptGroup.addActor(prompt_board);
		
		BitmapFont font = assets.font_30;
		
		LabelStyle prompt_labelStyle = new LabelStyle();
		prompt_labelStyle.font = font;
		prompt_labelStyle.fontColor = Color.valueOf("494949");
		prompt_label = new Label("No energy, please wait OR buy",prompt_labelStyle);
		// Wrapping label 40 narrower than the board, centred, with its top edge 40 below the
		// board's top.
		prompt_label.setWidth(prompt_board.getWidth() - 40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth()/2 - prompt_label.getWidth()/2,
				prompt_board.getHeight() - 40 - prompt_label.getHeight());
		// Prints the label's text bounds and size to standard output each time show() runs.
		System.out.println(prompt_label.getTextBounds().width + " " + prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth() + " " + prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		ButtonStyle confirmButtonStyle = new ButtonStyle();
		confirmButtonStyle.up = 
				new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2 - confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// Hides at once, as the back key does, before acting on prompt_state.
				promptGroup.addAction(
				Actions.parallel(
				Actions.scaleTo(0.8f,0.8f),
				Actions.visible(false)));
				
				// State 1, set when starting without energy, opens the store on the energy tab
				// exactly as the energy board does.
				if (prompt_state == 1) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
	    			storeGroup.setVisible(true);
	    			storeGroup.addAction(Actions.parallel(
	    					Actions.fadeIn(0.2f),
	    					Actions.scaleTo(1,1,0.2f),
	    					Actions.moveTo(10,22,0.2f)));
	   				black_cover.setVisible(true);
	   				black_cover.addAction(Actions.alpha(0.5f,0.2f));
	    			
	    			money_switch.setDisabled(true);
	    			energy_switch.setDisabled(false);
	    			money_store.setVisible(false);
	    			energy_store.setVisible(true);
	    			energy_store.toFront();
	    			energy_switch.toFront();
	    			
	        		Map<String ,String> articleParams = new HashMap<String ,String>();
	        		articleParams.put("store", "store_02");
	        		FlurryAgent.logEvent("store", articleParams);
	        		prompt_state = 0;
				}
				else if (prompt_state == 2) {
					if (!storeGroup.isVisible()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
		    			storeGroup.setVisible(true);
		    			storeGroup.addAction(Actions.parallel(
		    					Actions.fadeIn(0.2f),
		    					Actions.scaleTo(1,1,0.2f),
		    					Actions.moveTo(10,22,0.2f)));
		   				black_cover.setVisible(true);
		   				black_cover.addAction(Actions.alpha(0.5f,0.2f));
		    			
		        		Map<String ,String> articleParams = new HashMap<String ,String>();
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
		closeButtonStyle.up = 
				new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton = new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth() - prompt_closeButton.getWidth()/2 - 5, 
				prompt_board.getHeight() - prompt_closeButton.getHeight()/2);
		prompt_closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(
				Actions.parallel(
				Actions.scaleTo(0.8f,0.8f),
				Actions.visible(false)));
			}
		});
		promptGroup.addActor(prompt_closeButton);
		prompt_state = 0;
	}
	
	/**
	 * Callers set prompt_state after this call.
	 */
	void showPrompt(String string) {
		// Resetting the state makes a prompt with no follow-up ignore any older state.
		prompt_label.setText(string);
		prompt_state = 0;
		transparent_cover.setVisible(true);
		// Made visible at its 0.8 scale, then grown to full size over 0.2s.
		promptGroup.addAction(
				Actions.sequence(
						Actions.visible(true),
						Actions.scaleTo(1,1,0.2f)));
	}
	
	void setScreen() {
		// On the low device type, three assets are unloaded and the loading screen gets state
		// levelNumber+51; for example, level 3 gives 54.
		if (mainGame.pTypeIsLow) {
			assets.manager.unload("data/select_timingatlas_low.atlas");
			assets.manager.unload("data/select_bg1atlas_low.atlas");
			assets.manager.unload("menu_bg.ogg");
			mainGame.loadingResoureScreen.setState(levelNumber + 51);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}
		else {
			// Levels 1 to 12 map to level37Screen through level48Screen; any other value changes
			// nothing.
			switch(levelNumber){
			case 1 : mainGame.setScreen(mainGame.level37Screen);break;
			case 2 : mainGame.setScreen(mainGame.level38Screen);break;
			case 3 : mainGame.setScreen(mainGame.level39Screen);break;
			case 4 : mainGame.setScreen(mainGame.level40Screen);break;
			case 5 : mainGame.setScreen(mainGame.level41Screen);break;
			case 6 : mainGame.setScreen(mainGame.level42Screen);break;
			case 7 : mainGame.setScreen(mainGame.level43Screen);break;
			case 8 : mainGame.setScreen(mainGame.level44Screen);break;
			case 9 : mainGame.setScreen(mainGame.level45Screen);break;
			case 10 : mainGame.setScreen(mainGame.level46Screen);break;
			case 11 : mainGame.setScreen(mainGame.level47Screen);break;
			case 12 : mainGame.setScreen(mainGame.level48Screen);break;
			}
		}
	}
	
	void levelUpdate(){
		// levelNumber-1 is the board index, so this hides the start button on exactly the boards
		// show() left locked.
		if(levelNumber - 1 > Data.getInstance().getExPassNumber()){
			startButton.setVisible(false);
		} else {
			startButton.setVisible(true);
		}
		
		// Hides the previous arrow on the first board and the next arrow on the last.
		if(levelNumber == 1){
			next_levelButton.setVisible(true);
			last_levelButton.setVisible(false);
		} else if(levelNumber == 12){
			next_levelButton.setVisible(false);
			last_levelButton.setVisible(true);
		} else {
			next_levelButton.setVisible(true);
			last_levelButton.setVisible(true);
		}
		
		// Level n+1 is chosen when x is at or left of -314n+100, checking from n=11 down, so each
		// board owns the range from 100 right of its rest position to 214 left of it. For example,
		// x=-600 first passes at n=2 (-528), giving level 3.
		if(levelGroup.getX() <= -314*11f + 100f){
			levelNumber = 12;
		} else if(levelGroup.getX() <= -314*10f + 100f){
			levelNumber = 11;
		} else if(levelGroup.getX() <= -314*9f + 100f){
			levelNumber = 10;
		} else if(levelGroup.getX() <= -314*8f + 100f){
			levelNumber = 9;
		} else if(levelGroup.getX() <= -314*7f + 100f){
			levelNumber = 8;
		} else if(levelGroup.getX() <= -314*6f + 100f){
			levelNumber = 7;
		} else if(levelGroup.getX() <= -314*5f + 100f){
			levelNumber = 6;
		} else if(levelGroup.getX() <= -314*4f + 100f){
			levelNumber = 5;
		} else if(levelGroup.getX() <= -314*3f + 100f){
			levelNumber = 4;
		} else if(levelGroup.getX() <= -314*2f + 100f){
			levelNumber = 3;
		} else if(levelGroup.getX() <= -314*1f + 100f){
			levelNumber = 2;
		} else{
			levelNumber = 1;
		}
	}
	
	void updateUI(){
		// Store counters refresh only while the store is visible; the header money label refreshes
		// every frame.
		if(storeGroup.isVisible()){
			store_moneyLabel.setText("" + Data.getInstance().getMoney());
			store_moneyLabel.setPosition(
	                store_moneyBoard.getX() + store_moneyBoard.getWidth() - store_moneyLabel.getTextBounds().width - 10,
	                store_moneyBoard.getY());
			store_energyLabel.setText(Data.getInstance().getEnergy() + "/10");
			store_energyLabel.setPosition(
                    store_energyBoard.getX() + store_energyBoard.getWidth() - store_energyLabel.getTextBounds().width - 10,
                    store_energyBoard.getY());
		}
		if(energyLabel.isVisible()){
			if(Data.getInstance().getEnergy() <= 0){
				// Same minutes:seconds countdown as in show(), rewritten every frame while energy
				// is zero.
				energyLabel.setText((((int)mainGame.getRecoveryTime()/60 + ":" + String.format("%02d", ((int)mainGame.getRecoveryTime()%60)))));
			} else {	
				energyLabel.setText(Data.getInstance().getEnergy() + "/10");
			}
			energyLabel.setPosition(energyBoard.getX() + energyBoard.getWidth() - energyLabel.getTextBounds().width - 10,
					energyBoard.getY() + 5);
		}
		moneyLabel.setText("" + Data.getInstance().getMoney());
		moneyLabel.setPosition(moneyBoard.getX() + moneyBoard.getWidth() - moneyLabel.getTextBounds().width - 10,
		moneyBoard.getY() + 5);
	}
}
