/*
 * Builds and runs the game's main menu on a 480x800 scene2d stage: background, play, more-games,
 * daily and limited buttons, plus four overlays (daily reward panel, limited offer panel, exit
 * dialog and text prompt). show() builds every actor again on a new Stage each time the screen is
 * shown, and hide() clears it. The daily and limited panels share one dimming image, black_cover,
 * and open and close with the same animation to and from their button's centre. render() updates a
 * countdown to midnight and hides the limited offer once Data reports it bought. The back key is
 * handled by one stage listener that closes whichever overlay is open, in a fixed order.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import android.os.Message;
import android.text.format.Time;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.PlaySpine;
import com.ixvelor.thedentist.TheDentist;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MainScreen implements Screen{
	SpriteBatch batch;
	Assets assets;
	TheDentist mainGame;
	Stage stage;
	
	NewButton moregamesButton,dailyButton,limitedButton,playButton;
	Image red_point;
	Image background;
	PlaySpine playSpine;
	/**
	 * Starts true and is cleared after the first play tap, so later taps in the same session skip
	 * the first-play path and go to level select.
	 */
	boolean isFirstLogin;
	/**
	 * False until play is tapped; the screen object outlives setScreen, so the next show() after a
	 * play may open the daily panel by itself.
	 */
	boolean isShowDaily;
	
	Group exitGroup;
	NewButton exit_yesButton,exit_moregamesButton,exit_noButton;
	Image exitPrompt;
	
	Group dailyGroup;
	Image dailyPanel;
	Image dailyTitle;
	Image[] daily_eachPanels;
	Image[] daily_covers;
	Image[] daily_hooks;
	NewButton daily_closeButton;
	Image daily_light;
	Image daily_light_big;
	
	Group limitedGroup;
	Image limitedPanel,limitedTitle;
	Image limited_detailsImage,limited_timeDisplayBar;
	NewButton limited_buyButton;
	NewButton limited_closeButton;
	Label timeleftLabel,limited_timeleftTextLabel,limited_timeleftLabel;
	/**
	 * One Time object, created in show() and reset to now each frame while the limited button is
	 * visible; the countdown labels are built from its hour, minute and second.
	 */
	Time t;
	
	Group promptGroup;
	Image prompt_board;
	Label prompt_label;
	NewButton confirm_button,prompt_closeButton;
	Image black_cover;
	int prompt_state;
	
	/**
	 * Copy of the "preserve_01" Flurry pref taken in show(); the daily claim handler logs its
	 * event only while this is false, then sets both the field and the pref.
	 */
	boolean flurry_preserve_01;
	
	/**
	 * Invisible full-screen image placed under the prompt; its empty click listener takes touches
	 * so nothing behind the prompt reacts.
	 */
	Image transparent_cover;
	
	/**
	 * Only stores the shared game, batch and assets; no actors exist until show() runs.
	 */
	public MainScreen(TheDentist game,SpriteBatch b,Assets a){
		mainGame=game;
		batch=b;
		assets=a;
		isShowDaily=false;
		isFirstLogin=true;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// time left until midnight
		if(limitedButton.isVisible()){
			t.setToNow();
			timeleftLabel.setText((23-t.hour)+":"+String.format("%02d", 59-t.minute)+":"+String.format("%02d", 59-t.second));
			limited_timeleftLabel.setText((23-t.hour)+":"+String.format("%02d", 59-t.minute)+":"+String.format("%02d", 59-t.second));
		}
		// Once a purchase sets isBuyLimited, the limited offer is withdrawn: an open panel shrinks
		// back into its button over 0.2s and then hides the button and its label, otherwise both
		// are hidden at once.
		if(Data.getInstance().isBuyLimited&&limitedButton.isVisible()){
			if(limitedGroup.isVisible()){
				limitedGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(limitedButton.getX()+limitedButton.getWidth()/2, limitedButton.getY()+limitedButton.getHeight()/2, 0.2f)),run(new Runnable() {
					public void run() {
						limitedGroup.setVisible(false);
						limitedButton.setVisible(false);
						timeleftLabel.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					public void run() {
						black_cover.setVisible(false);
						
					}
				})));
			}else{
				limitedButton.setVisible(false);
				timeleftLabel.setVisible(false);
			}
		}
		
		// act() runs the queued actions (fades, scales, moves and their run callbacks) before the
		// frame is drawn.
		stage.act();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		flurry_preserve_01=Data.getInstance().getFlurryPrefs().getBoolean("preserve_01", false);
		// Fixed 480x800 virtual stage sharing the game's batch; every coordinate in this class is
		// in this space, stretched to the screen.
		stage=new Stage(480,800,false,batch);
		// The back key is checked against the open overlays in order: full-screen platform view,
		// prompt, daily panel, limited panel, exit dialog; with none open it shows the exit
		// dialog.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					// While the platform's small full-screen view is showing and the exit dialog
					// is not, back sends message 16 to the platform handler and leaves the menus
					// alone.
					if(Platform.isFullScreenSmallShowing()&&!exitGroup.isVisible()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						// The prompt closes at once: scaleTo with no duration sets scale 0.8,
						// ready for the next showPrompt to grow it to 1.
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}else if(dailyGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						// Same close as the daily close button: fade, shrink to scale 0 and move
						// back to the button's centre over 0.2s, then hide the group.
						dailyGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(dailyButton.getX()+dailyButton.getWidth()/2, dailyButton.getY()+dailyButton.getHeight()/2, 0.2f)),run(new Runnable() {
							public void run() {
								dailyGroup.setVisible(false);
							}
						})));
						black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
							public void run() {
								black_cover.setVisible(false);
								
							}
						})));
					}else if(limitedGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						limitedGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(limitedButton.getX()+limitedButton.getWidth()/2, limitedButton.getY()+limitedButton.getHeight()/2, 0.2f)),run(new Runnable() {
							public void run() {
								limitedGroup.setVisible(false);
							}
						})));
						black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
							public void run() {
								black_cover.setVisible(false);
								
							}
						})));
					}else if(exitGroup.isVisible()){
						// A second back press while the exit dialog is open quits the app.
						Gdx.app.exit();
					}else
						showExit();
				}
				return super.keyDown(event, keycode);
			}
		});
		Gdx.input.setInputProcessor(stage);
		
		// Added first so it is drawn under every other actor.
		background=new Image(assets.main_jatlas.findRegion("background"));
		stage.addActor(background);
		
		ButtonStyle buttonStyle;
		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_daily"));
		dailyButton = new NewButton(buttonStyle);
		// Right-aligned 20 units from the stage's right edge.
		dailyButton.setPosition(460-dailyButton.getWidth(),570);
		dailyButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// The daily panel only opens with network; without it the prompt explains why.
				if(DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())){
					dailyGroup.setVisible(true);
					// The group starts at the button's centre with scale 0 and alpha 0; this grows
					// it to full size with its corner at (30,180). The 420x490 panel then spans x
					// 30..450, centred on the 480-wide stage.
					dailyGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(30, 180, 0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(alpha(0.5f,0.2f));
				}else
					showPrompt("Sorry, The award need network");
			}
		});
		stage.addActor(dailyButton);
		
		// t must be set before the countdown labels are built here and in initLimitedMenu.
		t=new Time();
		t.setToNow();
		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_limited"));
		limitedButton = new NewButton(buttonStyle);
		// Centred under the daily button with a 10-unit gap.
		limitedButton.setPosition(dailyButton.getX()+dailyButton.getWidth()/2-limitedButton.getWidth()/2, dailyButton.getY()-limitedButton.getHeight()-10);
		limitedButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				limitedGroup.setVisible(true);
				limitedGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(30, 180, 0.2f)));
				black_cover.setVisible(true);
				black_cover.addAction(alpha(0.5f,0.2f));
			}
		});
		stage.addActor(limitedButton);
		
		LabelStyle labelStyle1 = new LabelStyle();
		labelStyle1.font = assets.font_30;
		labelStyle1.fontColor = Color.DARK_GRAY;
		timeleftLabel=new Label((23-t.hour)+":"+String.format("%02d", 59-t.minute)+":"+String.format("%02d", 59-t.second),labelStyle1);
		timeleftLabel.setWidth(limitedButton.getWidth());
		timeleftLabel.setAlignment(0);//center
		timeleftLabel.setPosition(limitedButton.getX(), limitedButton.getY());
		stage.addActor(timeleftLabel);
		
		// A stored "limited" pref hides the offer when the screen is built; render() covers the
		// case of a purchase made while the screen is showing.
		if(Data.getInstance().getPrefs().getBoolean("limited", false)){
			limitedButton.setVisible(false);
			timeleftLabel.setVisible(false);
		}
		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(new TextureRegion(assets.mainatlas.findRegion("button_moregames")));
		moregamesButton = new NewButton(buttonStyle);
		// Converts 64 density-scaled pixels to stage units above a 20-unit margin. With density 2
		// on a 1600-pixel-high screen: 20+64*2*800/1600 = 84.
		moregamesButton.setPosition(240-moregamesButton.getWidth()/2,20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight());
		moregamesButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(2);
					// The red dot is dismissed for good on the first tap that has network, by
					// storing "red_point" = true.
					if(red_point.isVisible()){
						red_point.setVisible(false);
						Data.getInstance().getPrefs().putBoolean("red_point", true);
						Data.getInstance().getPrefs().flush();
					}
				}else{
					showPrompt("Please open the network");
				}
			}
		});
		stage.addActor(moregamesButton);
		
		red_point=new Image(assets.mainatlas.findRegion("red_point"));
		// Sits on the top-right corner of the more-games button, half over its edge.
		red_point.setPosition(moregamesButton.getX()+moregamesButton.getWidth()-red_point.getWidth()/2-3, moregamesButton.getY()+moregamesButton.getHeight()-red_point.getHeight()/2);
		stage.addActor(red_point);
		// Hidden when already dismissed or when there is no network.
		if(Data.getInstance().getPrefs().getBoolean("red_point", false)||!DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())){
			red_point.setVisible(false);
		}


		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_play"));
		playButton = new NewButton(buttonStyle);
		// Centred above the more-games button with a 20-unit gap.
		playButton.setPosition(240-playButton.getWidth()/2,moregamesButton.getY()+moregamesButton.getHeight()+20);
		playButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				
				// The "help" event is logged once, and only while playSpine is visible, which is
				// until the first-play path hides it.
				if(!Data.getInstance().getFlurryPrefs().getBoolean("novice_play", false)&&playSpine.isVisible()){
					Map<String,String> articleParams = new HashMap<String, String>();
					articleParams.put("help", "help1");
					FlurryAgent.logEvent("help", articleParams);
					
					Data.getInstance().getFlurryPrefs().putBoolean("novice_play", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
				
				// First play of the session with level 1 not yet passed ("pass1"): one energy is
				// used and message 6 is sent. Low-spec devices unload the menu and select atlases
				// and menu music and go through the loading screen in state 1; other devices go
				// straight to boyScreen.
				if(isFirstLogin&&(!Data.getInstance().getPrefs().getBoolean("pass1", false))){
					Data.getInstance().useEnergy();
					
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					if(mainGame.pTypeIsLow){
						assets.manager.unload("data/mainatlas_low.atlas");
						assets.manager.unload("data/main_jatlas_low.atlas");
						assets.manager.unload("data/select_jatlas_low.atlas");
						assets.manager.unload("data/select_bg1atlas_low.atlas");
						assets.manager.unload("menu_bg.ogg");
						mainGame.loadingResoureScreen.setState(1);
						mainGame.setScreen(mainGame.loadingResoureScreen);
					}else{
						mainGame.setScreen(mainGame.boyScreen);
					}
					playSpine.setVisible(false);
					isFirstLogin=false;
				}else{
					// Other plays go to level select; on low-spec devices only the two main-menu
					// atlases are unloaded first.
					if(mainGame.pTypeIsLow){
						assets.manager.unload("data/mainatlas_low.atlas");
						assets.manager.unload("data/main_jatlas_low.atlas");
					}
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				isShowDaily=true;
			}
		});
		stage.addActor(playButton);
		
		// The play listener already refers to playSpine; that is fine because it runs only on a
		// tap, after this line has assigned it.
		playSpine=new PlaySpine(assets,batch);
		playSpine.setPosition(playButton.getX()+playButton.getWidth()/2-5, playButton.getY());
		stage.addActor(playSpine);
		

		
		// Full-screen dimmer, starting at alpha 0 and hidden. Added after the menu buttons so it
		// draws over them, and its empty click listener takes touches so they can't reach those
		// buttons while a panel is open.
		black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		black_cover.setSize(480, 800);
		black_cover.setPosition(0,0);
		black_cover.getColor().a=0;
		black_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		stage.addActor(black_cover);
		black_cover.setVisible(false);
		
		// Order matters: the panels take their start positions from dailyButton and limitedButton,
		// the limited menu reads t, and initPrompt comes last so the prompt and its cover sit
		// above the other overlays.
		initDailyMenu();
		initLimitedMenu();
		initExitMenu();
		
		initPrompt();
		
		System.out.println("login_days: "+Data.getInstance().getLoginDays());
		System.out.println("actul_login_days: "+Data.getInstance().getActualLoginDays());
		System.out.println(DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext()));
		// The daily panel opens by itself only after a play this session, with "game1" set,
		// unclaimed days left (actual below login days) and network.
		if(isShowDaily&&Data.getInstance().getPrefs().getBoolean("game1", false)&&Data.getInstance().getActualLoginDays()<Data.getInstance().getLoginDays()&&DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())){
			dailyGroup.setVisible(true);
			dailyGroup.addAction(parallel(fadeIn(0.2f),scaleTo(1, 1, 0.2f),moveTo(30, 180, 0.2f)));
			black_cover.setVisible(true);
			black_cover.addAction(alpha(0.5f,0.2f));
		}
		
		// Message 5 is sent only when the game is not ad-free.
		if(!Data.getInstance().isAdFree())
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
		
		AudioManager.getInstance().play(assets.music_menu_bg);
	}

	@Override
	public void hide() {
		// Removes every actor; show() builds a new Stage with fresh actors next time.
		stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Disposes the stage most recently created by show(); it is null if show() never ran.
		if(stage!=null)
			stage.dispose();
	}

	/**
	 * Builds the daily reward panel: seven day tiles, each with a cover and a tick for claimed
	 * days, and a pulsing light on the tile picked by the claim count. The group starts hidden at
	 * the daily button's centre with scale 0 and alpha 0, ready for the open animation.
	 */
	void initDailyMenu(){
		dailyGroup=new Group();
		dailyGroup.setPosition(dailyButton.getX()+dailyButton.getWidth()/2,dailyButton.getY()+dailyButton.getHeight()/2);
		dailyGroup.setScale(0);
		dailyGroup.getColor().a=0;
		stage.addActor(dailyGroup);
		dailyGroup.setVisible(false);
		
		NinePatch patch;
		
		// Nine-patch panel of 20+380+20 by 20+450+20, which is 420x490 units.
		patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20,20,20,20);
		patch.setMiddleWidth(380);
		patch.setMiddleHeight(450);
		dailyPanel=new Image(patch);
		dailyGroup.addActor(dailyPanel);
		
		ButtonStyle closeButtonStyle=new ButtonStyle();
		closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		daily_closeButton = new NewButton(closeButtonStyle);
		// The close button straddles the panel's top-right corner.
		daily_closeButton.setPosition(dailyPanel.getWidth()-daily_closeButton.getWidth()/2-5,dailyPanel.getHeight()-daily_closeButton.getHeight()/2);
		daily_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				dailyGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(dailyButton.getX()+dailyButton.getWidth()/2, dailyButton.getY()+dailyButton.getHeight()/2, 0.2f)),run(new Runnable() {
					public void run() {
						dailyGroup.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					public void run() {
						black_cover.setVisible(false);
						
					}
				})));
			}
		});
		dailyGroup.addActor(daily_closeButton);
		
		daily_eachPanels=new Image[7];
		daily_covers=new Image[7];
		daily_hooks=new Image[7];
		dailyTitle=new Image(assets.mainatlas.findRegion("title_daily"));
		dailyTitle.setPosition(dailyPanel.getWidth()/2-dailyTitle.getWidth()/2,dailyPanel.getHeight()-dailyTitle.getHeight()/2);
		dailyGroup.addActor(dailyTitle);
		for(int i=0;i<daily_eachPanels.length;i++){
			daily_eachPanels[i]=new Image(assets.mainatlas.findRegion("daily_bg",i));
			if(i!=6){
				// Days 0 to 5 fill a 3-column grid: column i%3, row i/3, gaps of 8 across and 12
				// down, below a 53-unit top band. For i=4: column 1, row 1, so x = 15+(w+8) and y
				// = panelHeight-53-h-(h+12).
				daily_eachPanels[i].setPosition(15+i%3*(daily_eachPanels[i].getWidth()+8), dailyPanel.getHeight()-53-daily_eachPanels[i].getHeight()-i/3*(daily_eachPanels[i].getHeight()+12));
			}else{
				// Day 6 is centred on its own row, 12 units below day 5's row.
				daily_eachPanels[i].setPosition(dailyPanel.getWidth()/2-daily_eachPanels[i].getWidth()/2, daily_eachPanels[i-1].getY()-12-daily_eachPanels[i].getHeight());
			}
			final int index=i;
			daily_eachPanels[i].addListener(new ClickListener(){
				public void clicked(InputEvent event, float x, float y) {
					// A tile pays out only if its "check_" pref is unset, unclaimed days remain
					// and its index is no more than the login-day count. Day 0 gives 10 energy;
					// days 1 to 6 give 5, 7, 9, 12, 15 and 20 money.
					if(!Data.getInstance().getPrefs().getBoolean("check_"+index, false)&&Data.getInstance().getActualLoginDays()<Data.getInstance().getLoginDays()&&index<=Data.getInstance().getLoginDays()){
						
						switch(index){
							case 0: Data.getInstance().addEnergy(10);break;
							case 1: Data.getInstance().addMoney(5);break;
							case 2: Data.getInstance().addMoney(7);break;
							case 3: Data.getInstance().addMoney(9);break;
							case 4: Data.getInstance().addMoney(12);break;
							case 5: Data.getInstance().addMoney(15);break;
							case 6: Data.getInstance().addMoney(20);break;
						}
						// Shows the cover, then the tick pulses to 1.2 scale and back over 0.4s.
						daily_covers[index].setVisible(true);
						daily_hooks[index].addAction(sequence(visible(true),scaleTo(1.2f, 1.2f, 0.2f),scaleTo(1f, 1f, 0.2f)));
						
						// The claim count is raised and the tile's flag is saved before the light
						// is moved, so the checks below see the new values.
						Data.getInstance().addActualLoginDays();
						Data.getInstance().getPrefs().putBoolean("check_"+index, true);
						Data.getInstance().getPrefs().flush();
						
						// While the claim count is under 5 and days remain, the light moves to
						// tile (count+1), for example tile 3 when the count is 2; otherwise it is
						// hidden.
						if(Data.getInstance().getLoginDays()>Data.getInstance().getActualLoginDays()&&Data.getInstance().getActualLoginDays()<5){
							daily_light.setPosition(daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getX()-18,daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getY()-18);
						}else{
							daily_light.setVisible(false);
						}
						
						// With a count of exactly 5 and days left, the wide light marks tile 6
						// instead.
						if(Data.getInstance().getLoginDays()>Data.getInstance().getActualLoginDays()&&Data.getInstance().getActualLoginDays()==5){
							daily_light_big.setVisible(true);
							daily_light_big.setPosition(daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getX()-18,daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getY()-18);
						}else{
							daily_light_big.setVisible(false);
						}
						
						if(!flurry_preserve_01){
							Map<String,String> articleParams = new HashMap<String, String>();
							articleParams.put("preserve", "preserve_01");
							FlurryAgent.logEvent("preserve", articleParams);
							
							flurry_preserve_01=true;
							Data.getInstance().getFlurryPrefs().putBoolean("preserve_01", true);
							Data.getInstance().getFlurryPrefs().flush();
						}
					}
				}
			});
			dailyGroup.addActor(daily_eachPanels[i]);
			if(i!=6){
				// Day 6 gets a nine-patch cover of 10+184+10 = 204 units across to fit its wider
				// tile.
				daily_covers[i]=new Image(assets.mainatlas.findRegion("daily_cover"));
			}else{
				NinePatch patch2=new NinePatch(assets.mainatlas.findRegion("daily_cover"),10,10,10,10);
				patch2.setMiddleWidth(184);
				daily_covers[i]=new Image(patch2);
			}
			daily_covers[i].setPosition(daily_eachPanels[i].getX()+daily_eachPanels[i].getWidth()/2-daily_covers[i].getWidth()/2, daily_eachPanels[i].getY()+daily_eachPanels[i].getHeight()/2-daily_covers[i].getHeight()/2);
			// Cover and tick are shown only for days whose "check_" pref was already saved.
			if(!Data.getInstance().getPrefs().getBoolean("check_"+i, false)){
				daily_covers[i].setVisible(false);
			}
			dailyGroup.addActor(daily_covers[i]);
			daily_hooks[i]=new Image(assets.mainatlas.findRegion("daily_hook"));
			daily_hooks[i].setPosition(daily_eachPanels[i].getX()+daily_eachPanels[i].getWidth()/2-daily_hooks[i].getWidth()/2, daily_eachPanels[i].getY()+daily_eachPanels[i].getHeight()/2-daily_hooks[i].getHeight()/2);
			// Centred origin so the claim pulse scales the tick about its middle.
			daily_hooks[i].setOrigin(daily_hooks[i].getWidth()/2,daily_hooks[i].getHeight()/2);
			if(!Data.getInstance().getPrefs().getBoolean("check_"+i, false)){
				daily_hooks[i].setVisible(false);
			}
			dailyGroup.addActor(daily_hooks[i]);
		}
		daily_light=new Image(assets.mainatlas.findRegion("daily_light"));
		daily_light.getColor().a=0;
		// Pulses forever, 0.5s in and 0.5s out; untouchable so taps reach the tile beneath.
		daily_light.addAction(forever(sequence(fadeIn(0.5f),fadeOut(0.5f))));
		daily_light.setTouchable(Touchable.disabled);
		dailyGroup.addActor(daily_light);
	
		// Initial light placement uses the same rule as after a claim.
		if(Data.getInstance().getLoginDays()>Data.getInstance().getActualLoginDays()&&Data.getInstance().getActualLoginDays()<5){
			daily_light.setPosition(daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getX()-18,daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getY()-18);
		}else{
			daily_light.setVisible(false);
		}
		
		// Wide light, 30+180+30 = 240 units across, for the wide day-6 tile.
		patch=new NinePatch(assets.mainatlas.findRegion("daily_light"),30,30,30,30);
		patch.setMiddleWidth(180);
		daily_light_big=new Image(patch);
		daily_light_big.getColor().a=0;
		daily_light_big.addAction(forever(sequence(fadeIn(0.5f),fadeOut(0.5f))));
		daily_light_big.setTouchable(Touchable.disabled);
		dailyGroup.addActor(daily_light_big);
	
		if(Data.getInstance().getLoginDays()>Data.getInstance().getActualLoginDays()&&Data.getInstance().getActualLoginDays()==5){
			daily_light_big.setPosition(daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getX()-18,daily_eachPanels[Data.getInstance().getActualLoginDays()+1].getY()-18);
		}else{
			daily_light_big.setVisible(false);
		}
		
	}
	
	/**
	 * Builds the limited offer panel the same way as the daily one: a hidden group at the limited
	 * button's centre with scale 0 and alpha 0, containing the details, buy button, countdown and
	 * close button.
	 */
	void initLimitedMenu(){
		limitedGroup=new Group();
		limitedGroup.setPosition(limitedButton.getX()+limitedButton.getWidth()/2,limitedButton.getY()+limitedButton.getHeight()/2);
		limitedGroup.setScale(0);
		limitedGroup.getColor().a=0;
		stage.addActor(limitedGroup);
		limitedGroup.setVisible(false);
		
		NinePatch patch;
		
		patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20,20,20,20);
		patch.setMiddleWidth(380);
		patch.setMiddleHeight(450);
		limitedPanel=new Image(patch);
		limitedGroup.addActor(limitedPanel);
		
		limited_detailsImage=new Image(assets.mainatlas.findRegion("limited_details"));
		limited_detailsImage.setPosition(limitedPanel.getWidth()/2-limited_detailsImage.getWidth()/2,limitedPanel.getHeight()-limited_detailsImage.getHeight()-10);
		limitedGroup.addActor(limited_detailsImage);
		
		ButtonStyle limited_buyButtonStyle=new ButtonStyle();
		limited_buyButtonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_limited_buy"));
		limited_buyButton = new NewButton(limited_buyButtonStyle);
		limited_buyButton.setPosition(limitedPanel.getWidth()/2-limited_buyButton.getWidth()/2,30);
		limited_buyButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Only sends message 6 to the billing handler; the panel closes later, when
				// render() sees isBuyLimited.
				MainActivity.getInstance().billHandler.sendEmptyMessage(6);
			}
		});
		limitedGroup.addActor(limited_buyButton);
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = assets.font_35;
		labelStyle.fontColor = Color.DARK_GRAY;
		
		limited_timeleftTextLabel=new Label("TIME LEFT:",labelStyle);
		limited_timeleftTextLabel.setPosition(40,limited_buyButton.getY()+limited_buyButton.getHeight()+20);
		limitedGroup.addActor(limited_timeleftTextLabel);
		
		patch=new NinePatch(assets.publicatlas.findRegion("display_bar"),20,20,20,20);
		patch.setMiddleWidth(146);
		patch.setMiddleHeight(6);
		limited_timeDisplayBar=new Image(patch);
		// The countdown bar is placed 20 units right of the measured "TIME LEFT:" text, on the
		// same baseline.
		limited_timeDisplayBar.setPosition(limited_timeleftTextLabel.getX()+limited_timeleftTextLabel.getTextBounds().width+20,limited_timeleftTextLabel.getY());
		limitedGroup.addActor(limited_timeDisplayBar);
		
		LabelStyle labelStyle1 = new LabelStyle();
		labelStyle1.font = assets.font_35;
		labelStyle1.fontColor = Color.WHITE;
		// Same countdown as the main-screen label, centred in the bar; it needs t set earlier in
		// show().
		limited_timeleftLabel=new Label((23-t.hour)+":"+String.format("%02d", 59-t.minute)+":"+String.format("%02d", 59-t.second),labelStyle1);
		limited_timeleftLabel.setWidth(limited_timeDisplayBar.getWidth());
		limited_timeleftLabel.setAlignment(0);//center
		limited_timeleftLabel.setPosition(limited_timeDisplayBar.getX(), limited_timeDisplayBar.getY());
		limitedGroup.addActor(limited_timeleftLabel);
		
		ButtonStyle limited_closeButtonStyle=new ButtonStyle();
		limited_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		limited_closeButton = new NewButton(limited_closeButtonStyle);
		limited_closeButton.setPosition(limitedPanel.getWidth()-limited_closeButton.getWidth()/2-5,limitedPanel.getHeight()-limited_closeButton.getHeight()/2);
		limited_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				limitedGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f),moveTo(limitedButton.getX()+limitedButton.getWidth()/2, limitedButton.getY()+limitedButton.getHeight()/2, 0.2f)),run(new Runnable() {
					public void run() {
						limitedGroup.setVisible(false);
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					public void run() {
						black_cover.setVisible(false);
						
					}
				})));
			}
		});
		limitedGroup.addActor(limited_closeButton);
		
		limitedTitle=new Image(assets.mainatlas.findRegion("title_limited"));
		limitedTitle.setPosition(limitedPanel.getWidth()/2-limitedTitle.getWidth()/2,limitedPanel.getHeight()-limitedTitle.getHeight()/2);
		limitedGroup.addActor(limitedTitle);
		
	}
	
	/**
	 * Builds the exit dialog. It is never scaled, only faded by alpha, and it starts hidden at
	 * alpha 0.
	 */
	void initExitMenu(){
		exitGroup=new Group();
		exitGroup.setPosition(0,0);
		exitGroup.getColor().a=0;
		stage.addActor(exitGroup);
		exitGroup.setVisible(false);
		
		exitPrompt=new Image(assets.mainatlas.findRegion("exit_prompt"));
		// With network and no ad-free status the prompt's top sits at y=690 and the buttons at
		// y=100; otherwise at 490 and 300.
		if(DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())&&(!Data.getInstance().isAdFree())){
			exitPrompt.setPosition(240-exitPrompt.getWidth()/2,690-exitPrompt.getHeight());
		}else{
			exitPrompt.setPosition(240-exitPrompt.getWidth()/2,490-exitPrompt.getHeight());
		}
		exitGroup.addActor(exitPrompt);

		ButtonStyle buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_yes"));
		exit_yesButton = new NewButton(buttonStyle);
		if(DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())&&(!Data.getInstance().isAdFree())){
			exit_yesButton.setPosition(20,100);
		}else{
			exit_yesButton.setPosition(20,300);
		}
		exit_yesButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.exit();
			}
		});
		exitGroup.addActor(exit_yesButton);
		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_exit_moregames"));
		exit_moregamesButton = new NewButton(buttonStyle);
		// Centred between yes and no, at the same height as yes.
		exit_moregamesButton.setPosition(240-exit_moregamesButton.getWidth()/2,exit_yesButton.getY());
		exit_moregamesButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(2);
			}
		});
		exitGroup.addActor(exit_moregamesButton);
		
		buttonStyle=new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(assets.mainatlas.findRegion("button_no"));
		exit_noButton = new NewButton(buttonStyle);
		exit_noButton.setPosition(460-exit_noButton.getWidth(),exit_yesButton.getY());
		exit_noButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Sends message 16, and message 5 unless ad-free, then fades the dialog and dimmer
				// out and hides them.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
				if(!Data.getInstance().isAdFree()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
				}
				exitGroup.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					public void run() {
						exitGroup.setVisible(false);
						
					}
				})));
				black_cover.addAction(sequence(alpha(0, 0.2f),run(new Runnable() {
					public void run() {
						black_cover.setVisible(false);
						
					}
				})));
			}
		});
		exitGroup.addActor(exit_noButton);
	}
	
	void initPrompt(){
		// An Image with no drawable draws nothing but still takes touches over its 480x800 bounds.
		transparent_cover=new Image();
		transparent_cover.setSize(480, 800);
		transparent_cover.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		stage.addActor(transparent_cover);
		transparent_cover.setVisible(false);
		
		promptGroup=new Group();
		stage.addActor(promptGroup);
		
		NinePatch patch=new NinePatch(assets.publicatlas.findRegion("score_display_panel"),20,20,20,20);
		patch.setMiddleWidth(400);
		patch.setMiddleHeight(140);
		prompt_board=new Image(patch);
		// The group is sized to the 440x180 board and centred at (240,450), with its origin at its
		// own centre so scaling keeps it in place.
		promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
		promptGroup.setPosition(240-prompt_board.getWidth()/2, 450-prompt_board.getHeight()/2);
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		// Resting scale 0.8; showPrompt grows it to 1 over 0.2s and every close resets it to 0.8.
		promptGroup.setScale(0.8f);
		promptGroup.setVisible(false);
		// Empty listener so taps on the board are taken by the prompt and not passed on.
		promptGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		promptGroup.addActor(prompt_board);
		
		LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = assets.font_30;
		labelStyle.fontColor = Color.valueOf("494949");
		// Placeholder text; showPrompt replaces it before each display.
		prompt_label=new Label("No energy, please wait OR buy",labelStyle);
		// Text wraps within the board width minus 40 and is centred.
		prompt_label.setWidth(prompt_board.getWidth()-40);
		prompt_label.setWrap(true);
		prompt_label.setAlignment(0);//center
		prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
		System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
		System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
		promptGroup.addActor(prompt_label);

		ButtonStyle confirmButtonStyle=new ButtonStyle();
		confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2,10);
		confirm_button.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// Closes at once, like the back key: scale back to 0.8 and hide.
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
				
			}
		});
		promptGroup.addActor(confirm_button);
		
		ButtonStyle closeButtonStyle=new ButtonStyle();
		closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		prompt_closeButton = new NewButton(closeButtonStyle);
		prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5,prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
		prompt_closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
				
			}
		});
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state=0;
	}
	
	/**
	 * Only the text changes; the label keeps the position and size set in initPrompt.
	 */
	void showPrompt(String s){
		prompt_label.setText(s);
		transparent_cover.setVisible(true);
		promptGroup.addAction(sequence(visible(true),scaleTo(1f, 1f, 0.2f)));
	}
	
	void showExit(){
		exitGroup.setVisible(true);
		// exitGroup was added before the prompt actors, so it is brought to the front to draw
		// above them.
		exitGroup.toFront();
		exitGroup.addAction(alpha(1,0.2f));
		black_cover.setVisible(true);
		// Darker dim (0.8) than the panels use (0.5).
		black_cover.addAction(alpha(0.8f,0.2f));
		Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
		if(!Data.getInstance().isAdFree()){
			// Message 17 carries Boolean true as its obj and is sent only when the game is not
			// ad-free.
			Message msg=Platform.getHandler(MainActivity.getInstance()).obtainMessage(17, true);
			Platform.getHandler(MainActivity.getInstance()).sendMessage(msg);
		}
	}

}
