/*
 * Builds and runs a libGDX screen where the player scrolls a strip of twelve level boards, opens a
 * store overlay, and starts the level in view. show() creates every actor on two 480x800 stages
 * each time the screen appears, and hide() clears them. Each frame, render() derives the current
 * level from the strip's x position and refreshes the money and energy labels from the Data
 * singleton. It then acts and draws the world stage and, after it, the UI stage. A store overlay
 * and a message prompt sit above the HUD, and prompt_state tells the prompt's OK button which
 * store tab to open. Leaving goes straight to another screen or, on low-spec devices, through the
 * loading screen after this screen's assets are unloaded.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class SelectTimingScreen implements Screen
{
	TheDentist mainGame;

	/**
	 * Holds the background and the scrolling level strip; the Back-key listener is also attached
	 * here.
	 */
	Stage stage;
	/**
	 * Holds the HUD, arrows, start button, store and prompt; it is added to the input multiplexer
	 * first, so its actors get touches before the strip beneath them.
	 */
	Stage ui_stage;

	SpriteBatch batch;
	Assets assets;
	
	/**
	 * Set by the Back key when no overlay is open; render() checks it after drawing and performs
	 * the screen switch there.
	 */
	boolean isCanSetScreen;
	/**
	 * 1-based index of the board in view, recomputed from levelGroup's x every frame by
	 * levelUpdate(); setScreen() uses it to pick the level to start.
	 */
	int levelNumber;
	
	Image background;
	NewButton backButton;

	Image moneyBoard, energyBoard;
	Image moneyImage,energyImage;
	Label moneyLabel,energyLabel;

	Image unlimited;

	/**
	 * Horizontal strip holding the twelve boards 314 units apart; its x is the scroll position,
	 * where 0 rests on the first board and -3454 on the last.
	 */
	Group levelGroup;
	
	Image[] level_board;
	Image[] level_board_clip;
	Image[] level_number_bg;
	Label[] level_numberText;
	Label[] level_nameText;
	Image[] level_lock;
	Image[] level_seal;

	NewButton last_levelButton;
	NewButton next_levelButton;

	Button energy_switch;
	Button money_switch;

	Group energy_store;
	Image energy_store_panel;

	Group money_store;
	Image money_store_panel;

	Image[] energy_price_panel;
	Image[] money_price_panel;

	Button[] energy_buy_button;
	Button[] money_buy_button;

	Image storeTitle;
	NewButton store_closeButton;
	
	Group promptGroup;
	Image prompt_board;
	Label prompt_label;

	NewButton confirm_button;
	NewButton prompt_closeButton;

	Image store_energyBoard;
	Image store_energyImage;
	Label store_energyLabel;
	
	Image store_moneyBoard;
	Image store_moneyImage;
	Label store_moneyLabel;

	/**
	 * Full-screen dimmer shown under the store; its alpha is animated between 0 and 0.5.
	 */
	Image black_cover;

	/**
	 * Full-screen actor shown together with the prompt so that touches outside the prompt are
	 * absorbed instead of reaching the store or HUD.
	 */
	Image transparent_cover;

	/**
	 * Selects what the prompt's OK button does: 1 opens the store on the energy tab, 2 opens it on
	 * the money tab, and 0 only closes the prompt. showPrompt() resets it to 0, so callers assign
	 * it after calling showPrompt().
	 */
	int prompt_state;

	NewButton startButton;
	
	/**
	 * Only stores the shared game, batch and assets; every actor is built later in show().
	 */
	public SelectTimingScreen(TheDentist mainGame, SpriteBatch batch, Assets assets)
	{
		this.mainGame = mainGame;
		this.batch = batch;
		this.assets = assets;
	}
	@Override
	public void render(float delta)
	{
		// Clears to opaque black before both stages draw.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Runs before the stages act, so levelNumber and the labels reflect the strip position and
		// Data values from before this frame's actions are applied.
		levelUpdate();
		updateUI();
		
		// The world stage is drawn first so that the UI stage paints on top of it.
		stage.act();
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// The switch requested by the Back key runs here, after both stages have drawn for this
		// frame.
		if(isCanSetScreen)
		{
			// On low-spec devices, this screen's atlases and a sound are unloaded and the loading
			// screen is set to state 50 before it is shown; otherwise the level-select screen is
			// shown directly. The Back button's handler repeats the same steps.
			if(mainGame.pTypeIsLow)
			{
				assets.manager.unload("data/select_timingatlas_low.atlas");
				assets.manager.unload("data/select_bg2atlas_low.atlas");
				assets.manager.unload("pass_failed.ogg");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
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

	/**
	 * Builds the whole screen from scratch. The dimmer, store and prompt are created last, so they
	 * draw and hit-test above the HUD.
	 */
	@Override
	public void show()
	{
		// Reset on each show so that an earlier Back press does not leave again at once.
		isCanSetScreen=false;
		
		// Every layout coordinate below assumes this 480x800 virtual size, with y pointing up.
		stage=new Stage(480,800,false,batch);
		
		// The Back key closes the topmost overlay first: an open prompt, otherwise an open store.
		// Only when neither is open does it request leaving the screen through isCanSetScreen.
		stage.addListener(new InputListener()
		{
			public boolean keyDown(InputEvent event, int keycode)
			{
				if(keycode==Keys.BACK)
				{
					if(promptGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// Returns instantly to 0.8, the scale showPrompt() grows from, and hides
						// the prompt in the same step.
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}
					else if(storeGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);

						// Reverses the opening animation: over 0.2 s it fades, shrinks to zero and
						// moves back to (240,400). Only then does it hide the group and, unless
						// Data reports ad-free, send message 5 to the platform handler.
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0f, 0f,0.2f),Actions.moveTo(240f, 400f, 0.2f)),Actions.run(new Runnable()
						{
							public void run()
							{
								if(!Data.getInstance().isAdFree())
								{
									Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								storeGroup.setVisible(false);
							}
						})));
						
						// The dimmer fades in step with the store and is hidden once transparent,
						// because an invisible actor no longer absorbs touches while a zero-alpha
						// one still would.
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable()
						{
							public void run()
							{
								black_cover.setVisible(false);
							}
						})));
					}
					else
					{
						AudioManager.getInstance().play(assets.sound_button_long);
						isCanSetScreen=true;
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		
		ui_stage=new Stage(480,800,false,batch);
		
		// ui_stage is added before stage, so buttons and overlays consume touches before the
		// strip's gesture listener sees them.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(ui_stage);
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);

		// Starts at 1; levelUpdate() overwrites it from the strip position on the first frame.
		levelNumber=1;
		
		//背景初始化
		TextureRegion background_region=assets.select_bg2atlas.findRegion("background");	
		background = new Image(background_region);
		stage.addActor(background);

		//返回按钮初始化
		ButtonStyle backButtonStyle=new ButtonStyle();
		TextureRegion backButtonRegion=assets.selectatlas.findRegion("button_back");
		backButtonStyle.up=new TextureRegionDrawable(backButtonRegion);
		backButton=new NewButton(backButtonStyle);
		// Placed 10 units in from the top-left corner.
		backButton.setPosition(10, 800-backButton.getHeight()-10);
		backButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/select_timingatlas_low.atlas");
					assets.manager.unload("data/select_bg2atlas_low.atlas");
					assets.manager.unload("pass_failed.ogg");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
				{
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				
			}
		});
		ui_stage.addActor(backButton);

		//金钱框与购买按钮初始化
		TextureRegion moneyBoardRegion=assets.selectatlas.findRegion("energy_board");
		moneyBoard=new Image(moneyBoardRegion);
		// Right-aligned 10 units in from the top-right corner; the centred origin lets the press
		// scale shrink the board around its middle.
		moneyBoard.setPosition(470-moneyBoard.getWidth(),790-moneyBoard.getHeight());
		moneyBoard.setOrigin(moneyBoard.getWidth()/2f, moneyBoard.getHeight()/2f);
		// Gives press feedback: touchDown returns true so that this listener also receives the
		// matching touchUp, which restores full size.
		moneyBoard.addListener(new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button)
			{
				moneyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
				return true;
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer,int button)
			{
				moneyBoard.addAction(Actions.scaleTo(1f, 1f));
			}
            });
		moneyBoard.addListener(new ClickListener()
		{
			// Opens the store on the money tab. It sends message 6 to the platform handler,
			// animates the store group from its collapsed centre to (10,22) at full size and
			// opacity, and fades the dimmer to half alpha.
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				storeGroup.setVisible(true);
				storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1f, 1f,0.2f), Actions.moveTo(10f, 22f, 0.2f)));

				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));
				
				// On the tab buttons, disabled means unselected, so the money tab is enabled here.
				// toFront() puts the visible panel and its tab above the other pair inside the
				// switch group.
				money_switch.setDisabled(false);
				energy_switch.setDisabled(true);
	    		money_store.setVisible(true);
	    		energy_store.setVisible(false);
	    		money_store.toFront();
	    		money_switch.toFront();
	    		
	    		Map<String, String> map = new HashMap<String, String>();
				map.put("store","store_02");
				// Logs a store-open event through Flurry, with the same key and value as the other
				// store-open paths.
				FlurryAgent.logEvent("store", map);
			}
		});
		ui_stage.addActor(moneyBoard);

		TextureRegion energyBoardRegion=assets.selectatlas.findRegion("energy_board");
		energyBoard=new Image(energyBoardRegion);
		// Sits 30 units left of the money board, at the same height.
		energyBoard.setPosition(moneyBoard.getX()-30f-energyBoard.getWidth(),moneyBoard.getY());
		energyBoard.setOrigin(energyBoard.getWidth()/2f, energyBoard.getHeight()/2f);
		energyBoard.addListener(new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button)
			{
				energyBoard.addAction(Actions.scaleTo(0.9f, 0.9f));
				return true;
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer,int button)
			{
				energyBoard.addAction(Actions.scaleTo(1f, 1f));
			}
            });
		// Same opening sequence as the money board, but it selects the energy tab.
		energyBoard.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				storeGroup.setVisible(true);
				storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1f, 1f,0.2f), Actions.moveTo(10f, 22f, 0.2f)));

				black_cover.setVisible(true);
				black_cover.addAction(Actions.alpha(0.5f,0.2f));

				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
        		money_store.setVisible(false);
        		energy_store.setVisible(true);
        		energy_store.toFront();
        		energy_switch.toFront();
        		
        		Map<String, String> map = new HashMap<String, String>();
				map.put("store","store_02");
				FlurryAgent.logEvent("store", map);
			}
		});
		ui_stage.addActor(energyBoard);

		TextureRegion moneyImageRegion=assets.selectatlas.findRegion("money_image");
		moneyImage=new Image(moneyImageRegion);
		// The icon straddles the board's left edge: half its width sticks out, shifted 5 units
		// right, and it is centred vertically.
		moneyImage.setPosition(moneyBoard.getX()-moneyImage.getWidth()/2+5f,moneyBoard.getY()+moneyBoard.getHeight()/2-moneyImage.getHeight()/2);
		moneyImage.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyImage);

		LabelStyle moneyLabelStyle=new LabelStyle();
		moneyLabelStyle.font=assets.font_35;
		moneyLabelStyle.fontColor=Color.DARK_GRAY;
		// Initial text only; updateUI() replaces it every frame.
		moneyLabel=new Label(""+Data.getInstance().getMoney(),moneyLabelStyle);
		// Right-aligns the text 10 units from the board's right edge; updateUI() repeats this
		// because the width changes with the value.
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10,moneyBoard.getY()+5f);
		moneyLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(moneyLabel);

		TextureRegion energyImageRegion=assets.selectatlas.findRegion("energy_image");
		energyImage=new Image(energyImageRegion);
		energyImage.setPosition(energyBoard.getX()-energyImage.getWidth()/2+5f,energyBoard.getY()+energyBoard.getHeight()/2-energyImage.getHeight()/2);
		energyImage.setTouchable(Touchable.disabled);
		ui_stage.addActor(energyImage);

		LabelStyle energyLabelStyle=new LabelStyle();
		energyLabelStyle.font=assets.font_35;
		energyLabelStyle.fontColor=Color.DARK_GRAY;
		
		String energyText;
		// With no energy left, the label shows the recovery time as minutes:seconds with the
		// seconds zero-padded, e.g. a recovery time of 125 gives "2:05". Otherwise it shows the
		// count out of 10, such as "7/10".
		if(Data.getInstance().getEnergy()<=0)
		{
			energyText=(int)mainGame.getRecoveryTime()/60+":"+String.format("%02d", (int)(mainGame.getRecoveryTime())%60);
			energyLabel=new Label(energyText,energyLabelStyle);
		}
		else
		{
			energyText=Data.getInstance().getEnergy()+"/"+10;
			energyLabel=new Label(energyText,energyLabelStyle);
		}
		energyLabel.setPosition(energyBoard.getX()+energyBoard.getWidth()-energyLabel.getTextBounds().width-10,energyBoard.getY()+5f);
		energyLabel.setTouchable(Touchable.disabled);
		ui_stage.addActor(energyLabel);

		TextureRegion unlimitedRegion=assets.selectatlas.findRegion("unlimited");
		unlimited=new Image(unlimitedRegion);
		unlimited.setPosition(energyBoard.getX()+energyBoard.getWidth()-unlimited.getWidth()-10,energyBoard.getY()+energyBoard.getHeight()/2-unlimited.getHeight()/2);
		unlimited.setTouchable(Touchable.disabled);
		ui_stage.addActor(unlimited);
		// Exactly one of the unlimited badge and the energy label is visible, chosen by
		// Data.getEnergyFree(); updateUI() refreshes the label only while it is visible.
		if(!Data.getInstance().getEnergyFree())unlimited.setVisible(false);
		else energyLabel.setVisible(false);
		
		levelGroup=new Group();
		// Boards occupy a band 335 units high starting at y 350.
		levelGroup.setPosition(0f,350f);
		// The explicit size gives the group its own hit area, so pans that start between boards
		// still reach the gesture listener.
		levelGroup.setSize(3934f,335f);
		// Scrolls instantly on the first act, by 314 units per passed level, so the board at index
		// getTimingPassNumber() opens in view. For example, with 3 passed the group lands at x
		// -942 and level 4 is shown.
		levelGroup.addAction(Actions.moveBy(-314f*Data.getInstance().getTimingPassNumber(), 0f));
		stage.addActor(levelGroup);
		levelGroup.addListener(new ActorGestureListener()
		{
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) 
			{
				// Dragging cancels any running glide or snap, so the finger controls the position
				// directly.
				levelGroup.clearActions();
				levelGroup.setX(levelGroup.getX()+deltaX);
			}
			public void fling (InputEvent event, float velocityX, float velocityY, int button) 
			{
				AudioManager.getInstance().play(assets.sound_fling_level_panel);
				// Flings are acted on only while the strip is inside its resting range; outside
				// it, no glide starts and touchUp's snap brings the strip back.
				if(levelGroup.getX()<=0&&levelGroup.getX()>=-3454)
				{
					// The glide travels velocityX*0.2 units, and velocityX is rewritten so the
					// target never passes 100 units beyond either end. For example, from x -50 a
					// fling of 1000 would reach 150, so the velocity becomes 750 and the target is
					// 100.
					if(levelGroup.getX()+velocityX*0.2f>100)
					{
						velocityX=(100-levelGroup.getX())/0.2f;
					}
					else if(levelGroup.getX()+velocityX*0.2f<-3554)
					{
						velocityX=(-3554-levelGroup.getX())/0.2f;
					}
					// After the 0.5 s glide, a follow-up action snaps the strip into range or onto
					// a multiple of 314, which rests one board at x 108 on screen.
					levelGroup.addAction(Actions.sequence(Actions.moveBy(velocityX*0.2f,0,0.5f,Interpolation.pow2Out), Actions.run(new Runnable()
					{
						public void run()
						{
							// Beyond either end, the strip eases back to -3454 or 0 over 0.2 s;
							// inside the range it snaps to a board.
							if (levelGroup.getX()<-3454) 
							{
								levelGroup.addAction(Actions.moveTo(-3454,levelGroup.getY(),0.2f,Interpolation.pow2Out));
							}
							else if(levelGroup.getX()>0)
							{
								levelGroup.addAction(Actions.moveTo(0,levelGroup.getY(),0.2f,Interpolation.pow2Out));
							}
							else if(levelGroup.getX()%314!=0)
							{
								// Java's % keeps the sign of x, so in range the remainder lies in
								// (-314,0]. At x -500 the remainder is -186, at least 157 (half
								// the spacing) in size, so it moves by -128 to -628. At x -400 the
								// remainder is -86, so it moves by 86 to -314.
								if(Math.abs(levelGroup.getX()%314)>=157)
								{
									levelGroup.addAction(Actions.sequence(Actions.moveBy(-314-levelGroup.getX()%314,0,0.2f,Interpolation.pow2Out)));
								}
								else
								{
									levelGroup.addAction(Actions.sequence(Actions.moveBy(-levelGroup.getX()%314,0,0.2f,Interpolation.pow2Out)));
								}
								
							}
						}
					})));
				}
			}
			// Fires when the finger lifts. A snap is added only when no action is queued, so it
			// does not compete with a glide that a fling has already started.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
			{
				if(levelGroup.getActions().size == 0)
				{
					if (levelGroup.getX()<-3454) 
					{
						levelGroup.addAction(Actions.moveTo(-3454,levelGroup.getY(),0.2f,Interpolation.pow2Out));
					}
					else if(levelGroup.getX()>0)
					{
						levelGroup.addAction(Actions.moveTo(0,levelGroup.getY(),0.2f,Interpolation.pow2Out));
					}
					else if(levelGroup.getX()%314!=0)
					{
						// Same rounding as after a fling: a remainder of 157 or more in size moves
						// on to the next multiple further left, while a smaller one moves back
						// toward zero.
						if(Math.abs(levelGroup.getX()%314)>=157)
						{
							levelGroup.addAction(Actions.sequence(Actions.moveBy(-314-levelGroup.getX()%314,0,0.2f,Interpolation.pow2Out)));
						}
						else
						{
							levelGroup.addAction(Actions.sequence(Actions.moveBy(-levelGroup.getX()%314,0,0.2f,Interpolation.pow2Out)));
						}
					}
				}
			}
		});
		
		// Parallel arrays with one slot per board. Index i is shown as level i+1 and reads name
		// and progress entries offset by 24.
		level_board=new Image[12];
		level_board_clip=new Image[12];
		level_number_bg=new Image[12];
		level_numberText=new Label[12];
		level_nameText=new Label[12];
		
		level_lock=new Image[12];
		level_seal=new Image[12];
		for(int i=0;i<level_board.length;i++)
		{
			// Board art is looked up by index i+1 in the timing atlas. Boards sit 314 units apart
			// (260+54), starting at x 108 inside the group.
			TextureRegion region=assets.select_timingatlas.findRegion("timing_pass_board",i+1);
			level_board[i]=new Image(region);
			level_board[i].setPosition(108+i*(260+54),0);
			levelGroup.addActor(level_board[i]);
			
			region=assets.selectatlas.findRegion("pass_board_clip");
			level_board_clip[i]=new Image(region);
			// The clip is centred on the board's top edge and overlaps it by 10 units.
			level_board_clip[i].setPosition(level_board[i].getX()+level_board[i].getWidth()/2-level_board_clip[i].getWidth()/2, level_board[i].getY()+level_board[i].getHeight()-10);
			levelGroup.addActor(level_board_clip[i]);
			
			region=assets.selectatlas.findRegion("timingpass_number_bg");
			level_number_bg[i]=new Image(region);
			level_number_bg[i].setPosition(level_board[i].getX()+197-2,level_board[i].getY()+266-1.5f);
			levelGroup.addActor(level_number_bg[i]);
			
			LabelStyle labelStyle=new LabelStyle();
			labelStyle.font=assets.font_40;
			labelStyle.fontColor=Color.WHITE;
			level_numberText[i]=new Label((""+(i+1)),labelStyle);
			level_numberText[i].setSize(60,60);
			level_numberText[i].setPosition(level_board[i].getX()+level_board[i].getWidth()-60-8,level_board[i].getY()+level_board[i].getHeight()-60-8);
			// Alignment 0 sets no edge flags, so the number is centred both ways in its 60x60 box.
			level_numberText[i].setAlignment(0);
			levelGroup.addActor(level_numberText[i]);
			
			labelStyle=new LabelStyle();
			labelStyle.font=assets.font_40;
			labelStyle.fontColor=Color.DARK_GRAY;
			// Names come from entry i+24 of the shared pass_name table, so board 0 shows entry 24
			// and board 11 entry 35.
			level_nameText[i]=new Label(Assets.pass_name[i + 24],labelStyle);
			level_nameText[i].setSize(208,38);
			level_nameText[i].setPosition(level_board[i].getX()+level_board[i].getWidth()/2-level_nameText[i].getWidth()/2, level_board[i].getY()+12);
			level_nameText[i].setAlignment(0);
			levelGroup.addActor(level_nameText[i]);
			
			region=assets.selectatlas.findRegion("pass_seal");
			level_seal[i]=new Image(region);
			level_seal[i].setPosition(level_board[i].getX()+level_board[i].getWidth()-level_seal[i].getWidth()/2-7, level_board[i].getY()-20);
			levelGroup.addActor(level_seal[i]);
			// The seal stays visible only when the saved preference pass<i+25> is true, so board 0
			// checks pass25 and board 11 checks pass36.
			if(!Data.getInstance().getPrefs().getBoolean("pass"+(i+1+24)))
			{
				level_seal[i].setVisible(false);
			}
			
			region=assets.selectatlas.findRegion("pass_lock");
			level_lock[i]=new Image(region);
			level_lock[i].setPosition(level_board[i].getX()+level_board[i].getWidth()/2-level_lock[i].getWidth()/2, level_board[i].getY()+level_board[i].getHeight()/2-level_lock[i].getWidth()/2);
			levelGroup.addActor(level_lock[i]);
			// Boards with an index up to getTimingPassNumber() are unlocked. With 3 passed, boards
			// 0 to 3 lose their lock and boards 4 onward stay locked.
			if(i<=Data.getInstance().getTimingPassNumber())
			{
				level_lock[i].setVisible(false);
			}
		}		
		
		ButtonStyle next_levelButtonStyle=new ButtonStyle();
		TextureRegion next_levelButtonRegion=assets.selectatlas.findRegion("button_next_pass");
		next_levelButtonStyle.up=new TextureRegionDrawable(next_levelButtonRegion);
		next_levelButton=new NewButton(next_levelButtonStyle);
		// Both arrows sit 150 units above the strip's bottom edge.
		next_levelButton.setPosition(470-next_levelButton.getWidth(),levelGroup.getY()+150);
		next_levelButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				// Ignored while the strip is moving, so repeated taps cannot stack overlapping
				// moves.
				if(levelGroup.getActions().size==0)
				{
					// Moves one board spacing (272+42 = 314) to the left, and only while x is
					// above -3868.
					if(levelGroup.getX()>-3868)
						levelGroup.addAction(Actions.moveBy(-272-42,0,0.4f,Interpolation.pow2Out));
				}
			}
		});
		ui_stage.addActor(next_levelButton);

		ButtonStyle last_levelButtonStyle = new ButtonStyle();
		TextureRegion last_levelButtonRegion = assets.selectatlas.findRegion("button_last_pass");
		last_levelButtonStyle.up = new TextureRegionDrawable(last_levelButtonRegion);
		last_levelButton = new NewButton(last_levelButtonStyle);
		last_levelButton.setPosition(10, levelGroup.getY() + 150f);
		last_levelButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				if (levelGroup.getActions().size == 0)
				{
					// Steps one spacing back toward the first board, but only when x is below
					// -200, so at x 0 a press does nothing.
					if (levelGroup.getX() < -200)
						levelGroup.addAction(Actions.moveBy(272 + 42, 0, 0.4f, Interpolation.pow2Out));
				}
			}
		});
		ui_stage.addActor(last_levelButton);
		
		ButtonStyle startButtonStyle=new ButtonStyle();
		TextureRegion startButtonRegion=assets.selectatlas.findRegion("button_start");
		startButtonStyle.up=new TextureRegionDrawable(startButtonRegion);
		startButton=new NewButton(startButtonStyle);
		// Centred horizontally, 15 units below the strip.
		startButton.setPosition(240-startButton.getWidth()/2,levelGroup.getY()-15-startButton.getHeight());
		startButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Data.useEnergy() decides whether the level may start. On true, the menu music
				// stops, message 6 goes to the platform handler, and setScreen() leaves for the
				// level chosen by levelNumber.
				if(Data.getInstance().useEnergy())
				{
					AudioManager.getInstance().play(assets.sound_button_long);
					AudioManager.getInstance().stopMusic();
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					setScreen();
				}
				else
				{
					// prompt_state is set after showPrompt() because showPrompt() resets it to 0;
					// state 1 makes OK open the energy store.
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		ui_stage.addActor(startButton);
		
		//黑罩初始化
		TextureRegion blackRegion = assets.publicatlas.findRegion("black_cover");
		black_cover = new Image(blackRegion);
		black_cover.setSize(480f, 800f);
		black_cover.setPosition(0, 0);
		// Starts fully transparent; opening the store animates its alpha to 0.5.
		black_cover.getColor().a = 0f;
		// The empty click listener makes the dimmer absorb touches aimed at the HUD beneath it.
		black_cover.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				
			}
		});
		// Added after the HUD so it draws and hit-tests above it. The store and prompt are added
		// later, so they sit above the dimmer.
		ui_stage.addActor(black_cover);
		black_cover.setVisible(false);
		
		//购买界面初始化
		initStoreMenu();
		
		initPrompt();
		
		// Unless Data reports ad-free, message 5 is sent to the platform handler when the screen
		// appears; the same message is sent when the store closes.
		if(!Data.getInstance().isAdFree())
		{
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		}
	
		AudioManager.getInstance().play(assets.music_menu_bg);
	}
	@Override
	public void hide()
	{
		// Removes every actor from both stages when the screen is left; show() builds a fresh set
		// of actors the next time.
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
		// The null checks cover dispose() being called before show() has ever created the stages.
		if(stage!=null)
		{
			stage.dispose();
		}
		if(ui_stage!=null)
		{
			ui_stage.dispose();
		}
	}
	
	/**
	 * Store overlay root. While closed it sits collapsed at (240,400) with scale 0 and alpha 0;
	 * the opening actions move it to (10,22) at full size.
	 */
	Group storeGroup;
	void initStoreMenu()
	{
		//主框体初始化
		storeGroup=new Group();
		// With the group's origin at its corner, starting at (240,400) with scale 0 makes the
		// store appear to grow out of the screen centre while it moves to (10,22).
		storeGroup.setPosition(240f, 400f);
		storeGroup.setScale(0f);
		storeGroup.getColor().a = 0f;
		storeGroup.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				
			}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		// Holds both tabs and both panels, so toFront() can reorder the selected tab and panel
		// above the others.
		Group switchGroup=new Group();
		storeGroup.addActor(switchGroup);
		
		//切换按钮初始化
		ButtonStyle energy_switchStyle=new ButtonStyle();
		energy_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		// The disabled drawable doubles as the unselected look, so selecting a tab means enabling
		// it and disabling the other.
		energy_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch=new Button(energy_switchStyle);
		// The energy tab sits at the group's left edge with its top at y 705; the money tab is
		// stacked 10 units below it.
		energy_switch.setPosition(0, 705f-energy_switch.getHeight());
		energy_switch.setDisabled(false);
		energy_switch.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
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
		
		ButtonStyle money_switchStyle=new ButtonStyle();
		money_switchStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled=new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch=new Button(money_switchStyle);
		money_switch.setPosition(energy_switch.getX(),energy_switch.getY()-10f-energy_switch.getHeight());
		// The money tab starts unselected, matching the energy panel that is visible at first.
		money_switch.setDisabled(true);
		money_switch.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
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
		
		//金币购买界面初始化
		money_store=new Group();
		// Both panels start 72 units to the right of the tabs.
		money_store.setPosition(72f, 0f);
		switchGroup.addActor(money_store);
		money_store.setVisible(false);

		// Nine-patch with 20-unit borders; the stretched middle is 333 by 665, so the panel
		// measures 373 by 705 overall.
		NinePatch money_store_panelPatch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		money_store_panelPatch.setMiddleWidth(341-8);
		money_store_panelPatch.setMiddleHeight(673-8);
		money_store_panel=new Image(money_store_panelPatch);
		money_store.addActor(money_store_panel);

		money_price_panel=new Image[6];	
		money_buy_button=new Button[6];
		for(int i=0;i<money_price_panel.length;i++)
		{
			money_price_panel[i]=new Image(assets.selectatlas.findRegion("money_bg", i));
			// Two-column grid. i%2 picks the column on either side of the panel's centre, 16 units
			// apart, and i/2 picks the row, stepping down from 80 units below the panel's top. For
			// example, i 3 is the right column of the second row.
			money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8+i%2*(16+money_price_panel[i].getWidth()), money_store_panel.getHeight()-80-money_price_panel[i].getHeight()-i/2*(money_price_panel[i].getHeight()+16));
			money_store.addActor(money_price_panel[i]);
			
			ButtonStyle money_buy_buttonStyle=new ButtonStyle();
			money_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money",i));
			money_buy_button[i]=new NewButton(money_buy_buttonStyle);
			money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2, money_price_panel[i].getY()+8);
			// Copied into a final local because the anonymous listener can only capture a final
			// variable, and each button needs its own index.
			final int tempI=i;
			money_buy_button[i].addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					// Sends the button's index, 0 to 5, as the message to the activity's
					// billHandler; nothing else changes on this screen.
					MainActivity.getInstance().billHandler.sendEmptyMessage(tempI);
				}
			});
			money_store.addActor(money_buy_button[i]);
		}

		//体力购买界面初始化
		energy_store=new Group();
		energy_store.setPosition(72f,0f);
		switchGroup.addActor(energy_store);
		// The energy panel starts visible; energy_switch is brought to the front so it draws above
		// the panels added after it.
		energy_store.setVisible(true);
		energy_switch.toFront();
		
		NinePatch energy_store_panelPatch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		energy_store_panelPatch.setMiddleWidth(341-8);
		energy_store_panelPatch.setMiddleHeight(673-8);
		energy_store_panel=new Image(energy_store_panelPatch);
		energy_store.addActor(energy_store_panel);

		energy_price_panel=new Image[6];
		energy_buy_button=new Button[6];
		for(int i=0;i<energy_price_panel.length;i++)
		{
			// Entries 0 to 3 are energy offers, and entries 4 and 5 use the clear_bg and
			// button_buy_clear art, indexed from 0 again through i-4.
			if(i<4)
			{
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("energy_bg", i));
			}
			else
			{
				energy_price_panel[i]=new Image(assets.selectatlas.findRegion("clear_bg", i-4));
			}
			energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8+i%2*(16+energy_price_panel[i].getWidth()), energy_store_panel.getHeight()-80-energy_price_panel[i].getHeight()-i/2*(energy_price_panel[i].getHeight()+16));
			energy_store.addActor(energy_price_panel[i]);
			
			ButtonStyle energy_buy_buttonStyle=new ButtonStyle();
			if(i<4)energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy",i));
			else energy_buy_buttonStyle.up=new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear",i-4));
			energy_buy_button[i]=new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2, energy_price_panel[i].getY()+8);
			final int tempI=i;
			energy_buy_button[i].addListener(new ClickListener()
			{
				public void clicked(InputEvent event, float x, float y)
				{
					// Each index maps to a fixed price and reward. Indexes 0 to 2 trade money for
					// energy (50 for 20, 100 for 50, 200 for 120), 3 costs 500 and turns on free
					// energy, and 4 and 5 buy 1 and 5 clear props for 10 and 40.
					if(tempI==0)
					{
						// With free energy, the energy offers are refused with a prompt whose
						// state stays 0, so OK only closes it.
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(50))
						{
							// Energy is added only after spendMoney() returns true, that is, after
							// the deduction has succeeded.
							Data.getInstance().addEnergy(20);
							
							Map<String, String> energy1 = new HashMap<String, String>();
							energy1.put("store","store_03");
							FlurryAgent.logEvent("store", energy1);
						}
						else
						{
							showPrompt("Not enough money");
							// State 2 makes OK switch the open store to the money tab.
							prompt_state = 2;
						}
					}
					else if(tempI==1)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(100))
						{
							Data.getInstance().addEnergy(50);
							
							Map<String, String> energy2 = new HashMap<String, String>();
							energy2.put("store","store_03");
							FlurryAgent.logEvent("store", energy2);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(tempI==2)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(200))
						{
							Data.getInstance().addEnergy(120);
							
							Map<String, String> energy3 = new HashMap<String, String>();
							energy3.put("store","store_03");
							FlurryAgent.logEvent("store", energy3);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(tempI==3)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("You have already bought this");
						}
						else if(Data.getInstance().spendMoney(500))
						{
							Data.getInstance().setEnergyFree();
							// Swaps the HUD energy label for the unlimited badge at once, matching
							// the layout show() chooses when energy is already free.
							energyLabel.setVisible(false);
							unlimited.setVisible(true);
							
							Map<String, String> energy4 = new HashMap<String, String>();
							energy4.put("store","store_03");
							FlurryAgent.logEvent("store", energy4);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(tempI==4)
					{
						// The clear-prop offers have no free-energy check; only the money balance
						// decides them.
						if(Data.getInstance().spendMoney(10))
						{
							Data.getInstance().addClearProps(1);
							
							Map<String, String> props1 = new HashMap<String, String>();
							props1.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool", props1);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(tempI==5)
					{
						if(Data.getInstance().spendMoney(40))
						{
							Data.getInstance().addClearProps(5);
							
							Map<String, String> props5 = new HashMap<String, String>();
							props5.put("surpose1","surpose_paytimes");
							FlurryAgent.logEvent("tool", props5);
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
				}
			});
			
			energy_store.addActor(energy_buy_button[i]);
		}

		//标题初始化
		storeTitle=new Image(assets.selectatlas.findRegion("title_store"));
		// The title is centred over the panel and overlaps its top by 15 units.
		storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, money_store_panel.getHeight()-15);
		storeGroup.addActor(storeTitle);
		
		//关闭按钮初始化
		ButtonStyle store_closeButtonStyle=new ButtonStyle();
		store_closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton=new NewButton(store_closeButtonStyle);
		// The close button is centred on the panel's top-right corner, inset 5 units.
		store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5, money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				// Runs the same close sequence as the Back key.
				storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0f, 0f,0.2f),Actions.moveTo(240f, 400f, 0.2f)),Actions.run(new Runnable()
				{
					public void run()
					{
						if(!Data.getInstance().isAdFree())
						{
							Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
						}
						
						storeGroup.setVisible(false);
					}
				})));
				
				black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable()
				{
					public void run()
					{
						black_cover.setVisible(false);
					}
				})));
			}
		});
		storeGroup.addActor(store_closeButton);
					
		//体力条初始化
		NinePatch energy_board_panelPatch=new NinePatch(assets.selectatlas.findRegion("switch_background"),5,5,5,5);
		// Nine-patch with 5-unit borders, 156 by 46 overall; the money bar below reuses the same
		// patch.
		energy_board_panelPatch.setMiddleWidth(156-10);
		energy_board_panelPatch.setMiddleHeight(46-10);
		store_energyBoard=new Image(energy_board_panelPatch);
		// The energy bar ends 10 units left of the panel's centre line and sits 25 units below its
		// top; the money bar follows 20 units to its right.
		store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10, money_store_panel.getHeight()-25-store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
			
		store_energyImage=new Image(assets.selectatlas.findRegion("energy_image"));
		// Scaling about the centre shrinks the icon to 65% in place.
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(),store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
			
		LabelStyle store_energyLabelStyle=new LabelStyle();
		store_energyLabelStyle.font=assets.font_35;
		store_energyLabelStyle.fontColor=Color.WHITE;
		// Initial text only; updateUI() rewrites both store labels every frame while the store is
		// visible.
		store_energyLabel=new Label(Data.getInstance().getEnergy()+"/"+10,store_energyLabelStyle);
		store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,store_energyBoard.getY());
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
			
		//金币条初始化
		store_moneyBoard=new Image(energy_board_panelPatch);
		store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20, store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
			
		store_moneyImage=new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(),store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
			
		LabelStyle store_moneyLabelStyle=new LabelStyle();
		store_moneyLabelStyle.font=assets.font_35;
		store_moneyLabelStyle.fontColor=Color.WHITE;
		store_moneyLabel=new Label(""+Data.getInstance().getMoney(),store_moneyLabelStyle);
		store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}
	
	//弹出框初始化
	void initPrompt()
	{
		// An Image without a drawable draws nothing but still has a 480x800 hit area, so its empty
		// listener catches touches outside the prompt.
		transparent_cover=new Image();
		transparent_cover.setSize(480f,800f);
		transparent_cover.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				
			}
		});
		ui_stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
		// Added after the transparent cover, so the prompt sits above it.
		promptGroup=new Group();
		ui_stage.addActor(promptGroup);
		
		NinePatch scorePatch=new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);
		// With 20-unit borders the board measures 440 by 180, and it is then centred at x 240 and
		// y 450.
		scorePatch.setMiddleWidth(440-40);
		scorePatch.setMiddleHeight(180-40);
		prompt_board=new Image(scorePatch);
		promptGroup.setSize(prompt_board.getWidth(),prompt_board.getHeight());
		promptGroup.setPosition(240-prompt_board.getWidth()/2,450-prompt_board.getHeight()/2);
		// The centred origin lets the scale animation from 0.8 to 1 grow the prompt about its
		// middle.
		promptGroup.setOrigin(promptGroup.getWidth()/2,promptGroup.getHeight()/2);
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		promptGroup.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				
			}
		});
		
		promptGroup.addActor(prompt_board);
		
		LabelStyle labelStyle=new LabelStyle();
		labelStyle.font=assets.font_30;
		labelStyle.fontColor=Color.valueOf("494949");
		prompt_label=new Label("No energy, please wait OR buy",labelStyle);
		prompt_label.setWidth(prompt_board.getWidth()-40);
		// Wraps within the board width minus 40, with lines centred, and sits 40 units below the
		// board's top.
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);
		prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
		System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
		promptGroup.addActor(prompt_label);
		
		ButtonStyle confirmButtonStyle=new ButtonStyle();
		confirmButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button=new NewButton(confirmButtonStyle);
		// The OK button is centred horizontally, 10 units above the board's bottom edge.
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2,10);
		confirm_button.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));

				// State 1 is set only by the start button, which the dimmer covers while the store
				// is open. This branch therefore opens the store from closed, on the energy tab.
				if(prompt_state == 1)
				{
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					storeGroup.setVisible(true);
					storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1f, 1f,0.2f), Actions.moveTo(10f, 22f, 0.2f)));
					
					black_cover.setVisible(true);
					black_cover.addAction(Actions.alpha(0.5f,0.2f));
					
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
	        		money_store.setVisible(false);
	        		energy_store.setVisible(true);
	        		energy_store.toFront();
	        		energy_switch.toFront();
	        		
	        		Map<String, String> map = new HashMap<String, String>();
					map.put("store","store_02");
					FlurryAgent.logEvent("store", map);
					
					prompt_state = 0;
				}
				else if(prompt_state == 2)
				{
					// State 2 comes from a failed purchase inside the store, so usually only the
					// tab switches to money; the opening animation runs only if the store has been
					// closed meanwhile.
					if(!storeGroup.isVisible())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
						storeGroup.setVisible(true);
						storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1f, 1f,0.2f), Actions.moveTo(10f, 22f, 0.2f)));

						black_cover.setVisible(true);
						black_cover.addAction(Actions.alpha(0.5f,0.2f));
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("store","store_02");
						FlurryAgent.logEvent("store", map);
					}
					
					money_switch.setDisabled(false);
					energy_switch.setDisabled(true);
	        		money_store.setVisible(true);
	        		energy_store.setVisible(false);
	        		money_store.toFront();
	        		money_switch.toFront();
	        		// Reset so that a later prompt shown without a state only closes.
	        		prompt_state = 0;
				}
			}
		});
		promptGroup.addActor(confirm_button);
		
		ButtonStyle closeButtonStyle=new ButtonStyle();
		closeButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton=new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5,prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
		prompt_closeButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
			}
		});
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state = 0;
	}
	
	/**
	 * Shows str in the prompt: resets prompt_state to 0, raises the transparent cover, makes the
	 * group visible and grows it from 0.8 to full size over 0.2 s.
	 */
	void showPrompt(String str)
	{
		prompt_label.setText(str);
		prompt_state = 0;
		transparent_cover.setVisible(true);
		promptGroup.addAction(Actions.sequence(Actions.visible(true),Actions.scaleTo(1f, 1f,0.2f)));
	}

	/**
	 * Leaves for the level that levelNumber selects. On low-spec devices it unloads the background
	 * atlas and two sounds and sets the loading screen to state 36 + levelNumber, e.g. 39 for
	 * level 3. Otherwise levelNumber 1 to 12 maps to level25Screen through level36Screen, and any
	 * other value does nothing.
	 */
	void setScreen()
	{
		if(mainGame.pTypeIsLow)
		{
			assets.manager.unload("data/select_bg2atlas_low.atlas");
			assets.manager.unload("menu_bg.ogg");
			assets.manager.unload("pass_failed.ogg");
			mainGame.loadingResoureScreen.setState(2+5+14+15+levelNumber);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}
		else
		{
			switch (levelNumber)
			{
			case 1:
				mainGame.setScreen(mainGame.level25Screen);
				break;
			case 2:
				mainGame.setScreen(mainGame.level26Screen);
				break;
			case 3:
				mainGame.setScreen(mainGame.level27Screen);
				break;
			case 4:
				mainGame.setScreen(mainGame.level28Screen);
				break;
			case 5:
				mainGame.setScreen(mainGame.level29Screen);
				break;
			case 6:
				mainGame.setScreen(mainGame.level30Screen);
				break;
			case 7:
				mainGame.setScreen(mainGame.level31Screen);
				break;
			case 8:
				mainGame.setScreen(mainGame.level32Screen);
				break;
			case 9:
				mainGame.setScreen(mainGame.level33Screen);
				break;
			case 10:
				mainGame.setScreen(mainGame.level34Screen);
				break;
			case 11:
				mainGame.setScreen(mainGame.level35Screen);
				break;
			case 12:
				mainGame.setScreen(mainGame.level36Screen);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows the start and arrow buttons to suit the board in view, then recomputes levelNumber
	 * from the strip's x.
	 */
	void levelUpdate()
	{
		// Start is hidden when the board in view lies past the unlocked range. For example, with 3
		// passed, levelNumber 5 gives 4 > 3, so start is hidden.
		if(levelNumber-1>Data.getInstance().getTimingPassNumber())
		{
			startButton.setVisible(false);
		}
		else
		{
			startButton.setVisible(true);
		}
		
		// The previous arrow is hidden at level 1 and the next arrow at level 12. These checks
		// read levelNumber before it is recomputed below, so they use the previous frame's value.
		if(levelNumber==1)
		{
			next_levelButton.setVisible(true);
			last_levelButton.setVisible(false);
		}
		else if(levelNumber==12)
		{
			next_levelButton.setVisible(false);
			last_levelButton.setVisible(true);
		}
		else
		{
			next_levelButton.setVisible(true);
			last_levelButton.setVisible(true);
		}

		// Level k is chosen once x is at most 100 units to the right of its rest position
		// -314*(k-1). For example, x -300 passes the -214 test but not -528, giving level 2, while
		// x -200 gives level 1.
		if(levelGroup.getX()<=-3354)
		{
			levelNumber=12;
		}
		else if(levelGroup.getX()<=-3040)
		{
			levelNumber=11;
		}
		else if(levelGroup.getX()<=-2726)
		{
			levelNumber=10;
		}
		else if(levelGroup.getX()<=-2412)
		{
			levelNumber=9;
		}
		else if(levelGroup.getX()<=-2098)
		{
			levelNumber=8;
		}
		else if(levelGroup.getX()<=-1784)
		{
			levelNumber=7;
		}
		else if(levelGroup.getX()<=-1470)
		{
			levelNumber=6;
		}
		else if(levelGroup.getX()<=-1156)
		{
			levelNumber=5;
		}
		else if(levelGroup.getX()<=-842)
		{
			levelNumber=4;
		}
		else if(levelGroup.getX()<=-528)
		{
			levelNumber=3;
		}
		else if(levelGroup.getX()<=-214)
		{
			levelNumber=2;
		}
		else 
		{
			levelNumber=1;
		}
	}
	
	/**
	 * Copies the Data values into the labels each frame and right-aligns each label again, since
	 * its width changes with the text.
	 */
	void updateUI()
	{
		// The store labels are refreshed only while the store is visible.
		if(storeGroup.isVisible())
		{
			store_moneyLabel.setText(""+Data.getInstance().getMoney());
			store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10,store_moneyBoard.getY());
		
			store_energyLabel.setText(Data.getInstance().getEnergy()+"/"+10);
			store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10,store_energyBoard.getY());
		}
		
		// Skipped while the unlimited badge replaces the label; otherwise it uses the same
		// countdown or n/10 format as show().
		if(energyLabel.isVisible())
		{
			if(Data.getInstance().getEnergy()<=0)
			{
				energyLabel.setText((int)mainGame.getRecoveryTime()/60+":"+String.format("%02d", (int)(mainGame.getRecoveryTime())%60));
			}
			else
			{
				energyLabel.setText(Data.getInstance().getEnergy()+"/"+10);
			}
			energyLabel.setPosition(energyBoard.getX()+energyBoard.getWidth()-energyLabel.getTextBounds().width-10,energyBoard.getY()+5f);
		}
		
		// The HUD money label is refreshed on every frame without any condition.
		moneyLabel.setText(""+Data.getInstance().getMoney());
		moneyLabel.setPosition(moneyBoard.getX()+moneyBoard.getWidth()-moneyLabel.getTextBounds().width-10,moneyBoard.getY()+5f);
	}
}
