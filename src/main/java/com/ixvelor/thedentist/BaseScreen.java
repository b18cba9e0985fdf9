/*
 * Supplies the shared overlay interface for the game's screens: an in-game store with energy and
 * money tabs, a modal prompt box, and a button that spends an all-purpose clear tool. show()
 * builds the store and prompt onto ui_stage, so ui_stage must be assigned before show() runs;
 * hide() clears the stage and the next show() builds both again. render() refreshes the store
 * labels, runs a half-second click cooldown and greys out the tool button while isUsingProp is
 * set. Purchases and tool use go through the Data singleton, and a prompt's confirm button acts
 * according to prompt_state, which callers set after showPrompt().
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Concrete Screen whose pause, resume and resize do nothing; removeDisease() is an empty hook that
 * an override fills in.
 */
public class BaseScreen implements Screen {
	public TheDentist mainGame;
	public SpriteBatch batch;
	public Assets assets;
	
	public Stage ui_stage;
	/**
	 * Reset to false by show(); nothing else in this class reads or writes it.
	 */
	public boolean isCanSetScreen;
	
	public Group promptGroup;
	Image prompt_board;
	public Image transparent_cover;
	public Image black_cover;
	Label prompt_label;
	NewButton prompt_closeButton;
	NewButton confirm_button;
	/**
	 * Chooses what the prompt's OK button does: 1 opens the store on the energy tab, 2 opens it on
	 * the money tab, 3 calls removeDisease(), and 0 only closes the prompt.
	 */
	public int prompt_state;
	
	public Group storeGroup;
	Group energy_store;
	Group money_store;
	Button energy_switch;
	Button money_switch;
	Image energy_store_panel;
	Image money_store_panel;
	Image[] energy_price_panel;
	Image[] money_price_panel;
	Button[] energy_buy_button;
	Button[] money_buy_button;
	Image storeTitle;
	NewButton store_closeButton;
	Image store_energyBoard;
	Image store_energyImage;
	Image store_moneyBoard;
	Image store_moneyImage;
	Label store_energyLabel;
	Label store_moneyLabel;
	
	public Group clearGroup;
	Image clearButton;
	Image clearDisable;
	Image clearNumberBg;
	Label clearNumberLabel;
	/**
	 * Mirrors the persisted "first_use" flag so flurryFirstUse() logs its event once per install
	 * rather than once per screen.
	 */
	public boolean flurry_first_use;
	/**
	 * Set from outside; render() compares it with changePropState to run clearDisable() or
	 * clearEnable() once, on each change.
	 */
	public boolean isUsingProp;
	/**
	 * Remembers which state render() last acted on, so the disable and enable steps run on a
	 * change rather than every frame.
	 */
	boolean changePropState;
	/**
	 * Touchability of clearGroup captured just before it is disabled, so render() re-enables the
	 * button only if it was enabled before the prop was used.
	 */
	Touchable tempTouchable;
	
	/**
	 * Seconds since the last accepted press on the tool button, counted only while canClick is
	 * false.
	 */
	float clickCD;
	boolean canClick;
	/**
	 * Only stores references; no actors exist until show() runs, so updateUI() and the prompt and
	 * store methods need show() first.
	 */
	public BaseScreen(TheDentist theDentist, SpriteBatch batcher, Assets assets)
	{
		this.mainGame = theDentist;
		this.batch = batcher;
		this.assets = assets;
	}
	
	@Override
	public void render(float delta) {
		// updateUI() reads storeGroup, so render() depends on show() having built the store.
		updateUI();
        if(!canClick)
        {
        	clickCD += delta;
        	// After a press, 0.5 s must pass before another press counts; at a steady 60 fps
        	// (delta about 0.0167) that takes roughly 30 frames.
        	if(clickCD>=0.5f)
        	{
        		clickCD = 0;
        		canClick = true;
        	}
        }
        
        // clearGroup exists only once initClear() or initEndClear() has run, so screens without
        // the tool button skip this step.
        if(clearGroup != null)
        {
        	if(isUsingProp && !changePropState)
        	{
        		changePropState = true;
        		// Saved before clearDisable() sets the group to Touchable.disabled; otherwise the
        		// earlier state would be lost.
        		tempTouchable = clearGroup.getTouchable();
        		clearDisable();
        	}
        	else if(!isUsingProp && changePropState)
        	{
        		changePropState = false;
        		// If the button was already disabled for another reason when the prop came into
        		// use, it stays disabled afterwards.
        		if(tempTouchable == Touchable.enabled)
        		   clearEnable();
        	}
        }
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
		// Both builders add actors to ui_stage, so ui_stage must not be null here; the store goes
		// on first and the prompt's covers and panel draw above it.
		initStoreMenu();
		initPrompt();
		canClick = true;
		clickCD = 0;
		isCanSetScreen = false;
		isUsingProp = false;
		changePropState = false;
		// Reads the persisted flag each time the screen is shown; it defaults to false, so the
		// first-use event can fire on a fresh install.
		flurry_first_use = Data.getInstance().getFlurryPrefs().getBoolean("first_use", false);
	}
	
	@Override
	public void hide() {
		// Removes every actor, including the store, prompt and tool button; show() rebuilds the
		// store and prompt, but the tool button comes back only through initClear() or
		// initEndClear().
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
		if(ui_stage != null)
		   ui_stage.dispose();
	}

	
	/**
	 * Builds the tool button hidden and fully transparent; fadeInClear() later reveals it and may
	 * start the shake loop.
	 */
	public void initClear()
	{
		clearGroup = new Group();
        clearGroup.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) 
		    {
				// Sharing canClick with render()'s cooldown means at most one press is accepted
				// per half second; a refused touchDown returns false, so the later drag and up
				// events never reach this listener.
				if(canClick)
				{
				   canClick = false;
				   // Shrinks the group about its centre (the origin set below) as pressed
				   // feedback.
				   clearGroup.setScale(0.9f);
				   return true;
				}
				return false;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) 
		    {
		    	// Dragging outside the button's area restores full size, so a release outside
		    	// looks like a cancelled press.
		    	if(x<0||x>clearButton.getWidth()||y<0||y>clearButton.getHeight())
		    	{
		    		clearGroup.setScale(1.0f);
		    	}
		    }
		    
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// A release is counted only strictly inside the button's bounds; releasing outside
				// leaves the tool unused.
				if(x>0&&x<clearButton.getWidth()&&y>0&&y<clearButton.getHeight())
				{
					clearGroup.setScale(1.0f);
				   // useClearProps() decides whether a tool was available; on success the shake
				   // animation stops, and the "shakeclear" flag is saved so later screens do not
				   // start the shake again.
				   if(Data.getInstance().useClearProps())
				   {
					   clearGroup.setRotation(0);
					   clearGroup.clearActions();
					   Data.getInstance().getPrefs().putBoolean("shakeclear", true);
					   Data.getInstance().getPrefs().flush();
					   // The count is read back after use so the badge shows the stored total, not
					   // a locally decremented number.
					   clearNumberLabel.setText(""+Data.getInstance().getClearProps());
					   removeDisease();
					   
					   Map<String, String> params=new HashMap<String, String>(); 
					   params.put("surpose1", "surpose_times"); 
					   FlurryAgent.logEvent("tool", params); 
				   }
				   else
				   {
					   // With no tools left, the prompt offers the store; prompt_state 1 is set
					   // after showPrompt() because showPrompt() resets it to 0.
					   showPrompt("No all-purpose tool, will you buy it?");
					   prompt_state = 1;
				   }
				}
			}    	
        });
        clearGroup.getColor().a = 0;
		clearGroup.setVisible(false);
		this.ui_stage.addActor(clearGroup);
	     
	     clearButton = new Image(assets.publicatlas.findRegion("button_clear"));
	     // Puts the button's top-right corner 10 units in from the right edge of a 480-wide area
	     // and 10 below an 800-high top.
	     clearGroup.setPosition(480-clearButton.getWidth()-10, 790-clearButton.getHeight());
	     clearGroup.setOrigin(clearButton.getWidth()/2, clearButton.getHeight()/2);
	     clearGroup.addActor(clearButton);
	      
	     clearNumberBg = new Image(assets.publicatlas.findRegion("clear_number_bg"));
	     // The count badge sits at the bottom of the button, its right edge 10 units in from the
	     // button's right edge.
	     clearNumberBg.setPosition(clearButton.getWidth()-clearNumberBg.getWidth()-10, 0);
	     clearGroup.addActor(clearNumberBg);
	     
	     Label.LabelStyle clearNumberLabelStyle = new Label.LabelStyle();
     clearNumberLabelStyle.font = assets.font_30;
     clearNumberLabelStyle.fontColor = Color.valueOf("ff6d61");
     clearNumberLabel = new Label(""+Data.getInstance().getClearProps(), clearNumberLabelStyle);
     // The second term cancels out, so the label's y equals the badge's y; only x is centred on
     // the badge.
     clearNumberLabel.setPosition(clearNumberBg.getX()+clearNumberBg.getWidth()/2-clearNumberLabel.getWidth()/2, clearNumberBg.getY()+clearNumberLabel.getHeight()/2-clearNumberLabel.getHeight()/2);
     clearNumberLabel.setAlignment(0);
     clearGroup.addActor(clearNumberLabel);
     
     clearDisable = new Image(assets.publicatlas.findRegion("button_clear_disable"));
     // Overlay shown by clearDisable() to grey out the button; it is added last so it draws above
     // the button and the badge.
     clearDisable.setVisible(false);
     clearGroup.addActor(clearDisable);
	}
	
	/**
	 * Same button and touch handling as initClear(), but the group stays visible and opaque at
	 * once instead of waiting for fadeInClear().
	 */
	public void initEndClear()
	{
		clearGroup = new Group();
        clearGroup.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) 
		    {
				if(canClick)
				{
				   canClick = false;
				   clearGroup.setScale(0.9f);
				   return true;
				}
				return false;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) 
		    {
		    	if(x<0||x>clearButton.getWidth()||y<0||y>clearButton.getHeight())
		    	{
		    		clearGroup.setScale(1.0f);
		    	}
		    }
		    
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(x>0&&x<clearButton.getWidth()&&y>0&&y<clearButton.getHeight())
				{
					clearGroup.setScale(1.0f);
				   if(Data.getInstance().useClearProps())
				   {
					   clearGroup.setRotation(0);
					   clearGroup.clearActions();
					   Data.getInstance().getPrefs().putBoolean("shakeclear", true);
					   Data.getInstance().getPrefs().flush();
					   clearNumberLabel.setText(""+Data.getInstance().getClearProps());
					   removeDisease();
					   
					   Map<String, String> params=new HashMap<String, String>(); 
					   params.put("surpose1", "surpose_times"); 
					   FlurryAgent.logEvent("tool", params); 
				   }
				   else
				   {
					   showPrompt("No all-purpose tool, will you buy it?");
					   prompt_state = 1;
				   }
				}
			}    	
        });
		this.ui_stage.addActor(clearGroup);
	     
	     clearButton = new Image(assets.publicatlas.findRegion("button_clear"));
	     clearGroup.setPosition(480-clearButton.getWidth()-10, 790-clearButton.getHeight());
	     clearGroup.setOrigin(clearButton.getWidth()/2, clearButton.getHeight()/2);
	     // The shake starts only while tools remain and the player has never used one; each cycle
	     // waits 0.5 s, then rotates +4, -8 and +4 degrees, so the net rotation is zero.
	     if(Data.getInstance().getClearProps()>0 && !Data.getInstance().getPrefs().getBoolean("shakeclear", false))
	        clearGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(0.5f),
		          Actions.rotateBy(4, 0.1f),Actions.rotateBy(-8, 0.2f), Actions.rotateBy(4, 0.1f))));
	     clearGroup.addActor(clearButton);
	      
	     clearNumberBg = new Image(assets.publicatlas.findRegion("clear_number_bg"));
	     clearNumberBg.setPosition(clearButton.getWidth()-clearNumberBg.getWidth()-10, 0);
	     clearGroup.addActor(clearNumberBg);
	     
	     Label.LabelStyle clearNumberLabelStyle = new Label.LabelStyle();
     clearNumberLabelStyle.font = assets.font_30;
     clearNumberLabelStyle.fontColor = Color.valueOf("ff6d61");
     clearNumberLabel = new Label(""+Data.getInstance().getClearProps(), clearNumberLabelStyle);
     clearNumberLabel.setPosition(clearNumberBg.getX()+clearNumberBg.getWidth()/2-clearNumberLabel.getWidth()/2, clearNumberBg.getY()+clearNumberLabel.getHeight()/2-clearNumberLabel.getHeight()/2);
     clearNumberLabel.setAlignment(0);
     clearGroup.addActor(clearNumberLabel);
     
     clearDisable = new Image(assets.publicatlas.findRegion("button_clear_disable"));
     clearDisable.setVisible(false);
     clearGroup.addActor(clearDisable);
	}

	public void fadeInClear()
	{
		  // Adds the same attention shake as initEndClear() under the same conditions, then makes
		  // the group visible before it fades in over 0.5 s.
		  if(Data.getInstance().getClearProps()>0 && !Data.getInstance().getPrefs().getBoolean("shakeclear", false))
		     clearGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(0.5f),
			      Actions.rotateBy(4, 0.1f),Actions.rotateBy(-8, 0.2f), Actions.rotateBy(4, 0.1f))));
		  clearGroup.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.5f, Interpolation.pow2Out)));
	}
	
	public void fadeOutClear()
	{
		// Visibility is turned off only after the fade ends, so the button stays touchable while
		// it fades.
		clearGroup.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.pow2In),
				Actions.visible(false)));
	}
	
	public void clearDisable()
	{
		// Rotation is reset before clearActions() so a shake stopped mid-swing does not leave the
		// button tilted; clearActions() also cancels any fade in progress.
		clearGroup.setRotation(0);
		clearGroup.clearActions();
		// Group alpha is kept within 0 to 1, so this fade-in runs every time and makes sure a
		// hidden button appears in its greyed state.
		if(clearGroup.getColor().a<=1)
		   clearGroup.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.5f, Interpolation.pow2Out)));
		clearDisable.setVisible(true);
		clearGroup.setTouchable(Touchable.disabled);
	}
	
	public void clearEnable()
	{
		// Restarts the shake only under the same tools-left and never-used conditions that
		// initEndClear() and fadeInClear() check.
		if(Data.getInstance().getClearProps()>0 && !Data.getInstance().getPrefs().getBoolean("shakeclear", false))
		   clearGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(0.5f),
			      Actions.rotateBy(4, 0.1f),Actions.rotateBy(-8, 0.2f), Actions.rotateBy(4, 0.1f))));
		clearDisable.setVisible(false);
		// Called by render() only when the touchability saved before disabling was enabled.
		clearGroup.setTouchable(Touchable.enabled);
	}
	
	/**
	 * Runs after a successful tool use and when the prompt is confirmed with prompt_state 3; here
	 * it does nothing.
	 */
	public void removeDisease()
	{
		
	}
	

	void initStoreMenu()
	{
		black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		// The cover spans the whole 480x800 area, so while visible it catches touches meant for
		// actors beneath the store; its click handler does nothing.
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
		
		storeGroup = new Group();
		// The store starts at the screen centre scaled to zero, so opening it (moveTo(10, 22) and
		// scaleTo 1) grows it out from the centre; closing reverses this.
		storeGroup.setPosition(240, 400);
		storeGroup.setScale(0.0f);
		storeGroup.getColor().a = 0;
		storeGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
			}
		});
		ui_stage.addActor(storeGroup);
		storeGroup.setVisible(false);
		
		Group switchGroup = new Group();
		storeGroup.addActor(switchGroup);
		
		Button.ButtonStyle energy_switchStyle = new Button.ButtonStyle();
		energy_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_selected"));
		// The disabled drawable is the unselected look, so a tab shown as disabled is the tab not
		// in view.
		energy_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("energy_panel_unselected"));
		energy_switch = new Button(energy_switchStyle);
		// The panel below is 20+333+20 = 373 wide and 20+665+20 = 705 tall, so this lines the
		// energy tab's top with the panel's top.
		energy_switch.setPosition(0, 705 - energy_switch.getHeight());
		energy_switch.setDisabled(false);
        energy_switch.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				money_switch.setDisabled(true);
				energy_switch.setDisabled(false);
				money_store.setVisible(false);
				energy_store.setVisible(true);
				// The panel is brought forward first and then its tab, so the selected tab draws
				// over the panel's edge.
				energy_store.toFront();
				energy_switch.toFront();
			}
		});
		switchGroup.addActor(energy_switch);
		
		Button.ButtonStyle money_switchStyle = new Button.ButtonStyle();
		money_switchStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_selected"));
		money_switchStyle.disabled = new TextureRegionDrawable(assets.selectatlas.findRegion("money_panel_unselected"));
		money_switch = new Button(money_switchStyle);
		// The money tab sits directly below the energy tab with a 10-unit gap.
		money_switch.setPosition(energy_switch.getX(), energy_switch.getY() - 10 - energy_switch.getHeight());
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
		// Shifted 72 units right so the tabs at x = 0 stay visible beside the panel.
		money_store.setPosition(72, 0);
		switchGroup.addActor(money_store);
		money_store.setVisible(false);
		
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		patch.setMiddleWidth(333);
		patch.setMiddleHeight(665);
		money_store_panel = new Image(patch);
		money_store.addActor(money_store_panel);
		
		money_price_panel = new Image[6];
		money_buy_button = new Button[6];
		// Six money packs are laid out in two columns (i % 2) and three rows (i / 2) from the top;
		// for i = 3, x = panelWidth/2 + 8 and y drops by one row of panel height + 16, which
		// mirrors column 0 about the centre with a 16-unit gap.
		for(int i = 0; i<money_price_panel.length; i++)
		{	
			money_price_panel[i] = new Image(assets.selectatlas.findRegion("money_bg", i));
			money_price_panel[i].setPosition(money_store_panel.getWidth()/2-money_price_panel[i].getWidth()-8+i%2*(16+money_price_panel[i].getWidth()),
					money_store_panel.getHeight() - 80 - money_price_panel[i].getHeight() - i/2*(money_price_panel[i].getHeight()+16));
			money_store.addActor(money_price_panel[i]);
			
			Button.ButtonStyle money_buy_buttonStyle = new Button.ButtonStyle();
			money_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_money", i));
			// The style uses indexed regions, so button i draws region i of "button_buy_money".
			money_buy_button[i] = new NewButton(money_buy_buttonStyle);
			money_buy_button[i].setPosition(money_price_panel[i].getX()+money_price_panel[i].getWidth()/2-money_buy_button[i].getWidth()/2, money_price_panel[i].getY()+8);
			// The loop index is copied to a final local so each anonymous listener captures its
			// own value.
			final int indexI = i;
			money_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// hand the purchase index to the platform billing handler
					MainActivity.getInstance().billHandler.sendEmptyMessage(indexI);
				}
			});
			money_store.addActor(money_buy_button[i]);
		}
		
		energy_store = new Group();
		energy_store.setPosition(72, 0);
		switchGroup.addActor(energy_store);
		// The energy tab is the one shown first; money_switch was created disabled to match.
		energy_store.setVisible(true);
		energy_switch.toFront();
		
		NinePatch patch2 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		patch2.setMiddleWidth(333);
		patch2.setMiddleHeight(665);
		energy_store_panel = new Image(patch2);
		energy_store.addActor(energy_store_panel);
		
		energy_price_panel = new Image[6];
		energy_buy_button = new Button[6];
		for(int i = 0; i<energy_price_panel.length; i++)
		{	
			// Slots 0 to 3 use energy artwork, and slots 4 and 5 take clear-tool artwork indexed
			// from 0.
			if(i<4)
			   energy_price_panel[i] = new Image(assets.selectatlas.findRegion("energy_bg", i));
			else
				energy_price_panel[i] = new Image(assets.selectatlas.findRegion("clear_bg", i-4));
			energy_price_panel[i].setPosition(energy_store_panel.getWidth()/2-energy_price_panel[i].getWidth()-8+i%2*(16+energy_price_panel[i].getWidth()),
					energy_store_panel.getHeight() - 80 - energy_price_panel[i].getHeight() - i/2*(energy_price_panel[i].getHeight()+16));
			energy_store.addActor(energy_price_panel[i]);
			
			Button.ButtonStyle energy_buy_buttonStyle = new Button.ButtonStyle();
			if(i<4)
			{
			   energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_energy", i));
			}
			else
			{
				energy_buy_buttonStyle.up = new TextureRegionDrawable(assets.selectatlas.findRegion("button_buy_clear", i-4));
			}
			energy_buy_button[i] = new NewButton(energy_buy_buttonStyle);
			energy_buy_button[i].setPosition(energy_price_panel[i].getX()+energy_price_panel[i].getWidth()/2-energy_buy_button[i].getWidth()/2, energy_price_panel[i].getY()+8);
			final int indexI = i;
			energy_buy_button[i].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Energy tiers: slot 0 costs 50 money for 20 energy, slot 1 costs 100 for 50,
					// slot 2 costs 200 for 120, and slot 3 costs 500 for free energy; once energy
					// is free, slots 0 to 3 only show a prompt and charge nothing.
					if(indexI == 0)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(50))
						{
							Data.getInstance().addEnergy(20);
							Map<String, String> params=new HashMap<String, String>(); 
							params.put("store", "store_03"); 
							FlurryAgent.logEvent("store", params); 
						}
						else
						{
							// prompt_state 2 makes the OK button switch the store to the money
							// tab, so the player can buy money there.
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(indexI == 1)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(100))
						{
							Data.getInstance().addEnergy(50);
							Map<String, String> params=new HashMap<String, String>(); 
							params.put("store", "store_03"); 
							FlurryAgent.logEvent("store", params); 
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(indexI == 2)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("Your energy is free");
						}
						else if(Data.getInstance().spendMoney(200))
						{
							Data.getInstance().addEnergy(120);
							Map<String, String> params=new HashMap<String, String>(); 
							params.put("store", "store_03"); 
							FlurryAgent.logEvent("store", params); 
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(indexI == 3)
					{
						if(Data.getInstance().getEnergyFree())
						{
							showPrompt("You have already bought this");
						}
						else if(Data.getInstance().spendMoney(500))
						{
							Data.getInstance().setEnergyFree();
							Map<String, String> params=new HashMap<String, String>(); 
							params.put("store", "store_03"); 
							FlurryAgent.logEvent("store", params); 
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(indexI == 4)
					{
						// Tool packs: slot 4 costs 10 money for one tool, and slot 5 costs 40 for
						// five; the badge is then refreshed from the stored count.
						if(Data.getInstance().spendMoney(10))
						{
						    Data.getInstance().addClearProps(1);
						    // clearNumberLabel is set only by initClear() or initEndClear(), so
						    // this line depends on one of them having run on this screen.
						    clearNumberLabel.setText(""+Data.getInstance().getClearProps());
						    
						    Map<String, String> params=new HashMap<String, String>(); 
						    params.put("surpose1", "surpose_paytimes"); 
						    FlurryAgent.logEvent("tool", params); 
						}
						else
						{
							showPrompt("Not enough money");
							prompt_state = 2;
						}
					}
					else if(indexI == 5)
					{
						if(Data.getInstance().spendMoney(40))
						{
						    Data.getInstance().addClearProps(5);
						    clearNumberLabel.setText(""+Data.getInstance().getClearProps());
						    
						    Map<String, String> params=new HashMap<String, String>(); 
						    params.put("surpose1", "surpose_paytimes"); 
						    FlurryAgent.logEvent("tool", params); 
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
		
		storeTitle = new Image(assets.selectatlas.findRegion("title_store"));
		// The title is centred over the panel and rises 15 units below the panel's top edge into
		// the space above it.
		storeTitle.setPosition(money_store.getX()+money_store_panel.getWidth()/2-storeTitle.getWidth()/2, money_store_panel.getHeight()-15);
		storeGroup.addActor(storeTitle);
		
		Button.ButtonStyle store_closeButtonStyle = new Button.ButtonStyle();
		store_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		store_closeButton = new NewButton(store_closeButtonStyle);
		// The close button's centre sits about on the panel's top-right corner, 5 units in from
		// the right.
		store_closeButton.setPosition(money_store.getX()+money_store_panel.getWidth()-store_closeButton.getWidth()/2-5, money_store.getY()+money_store_panel.getHeight()-store_closeButton.getHeight()/2);
		store_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Reverses the opening animation: fade, shrink to zero and slide back to (240,
				// 400) over 0.2 s, then hide so the store stops taking touches.
				storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0,0,0.2f), Actions.moveTo(240, 400, 0.2f)),Actions.visible(false)));
				// The cover is hidden only after its alpha reaches 0, so it keeps blocking touches
				// to the screen underneath until the fade ends.
				black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.run(new Runnable(){
					@Override
					public void run() {
						black_cover.setVisible(false);
					}
				})));
			}
		});
		storeGroup.addActor(store_closeButton);
		
		NinePatch patch3 = new NinePatch(assets.selectatlas.findRegion("switch_background"), 5, 5, 5, 5);
		// The patch is 5+146+5 = 156 by 5+36+5 = 46; one patch is shared by the energy and money
		// boards.
		patch3.setMiddleWidth(146);
		patch3.setMiddleHeight(36);
		
		store_energyBoard = new Image(patch3);
		// The energy board ends 10 units left of the panel's centre, and the money board starts 20
		// units to its right.
		store_energyBoard.setPosition(money_store.getX()+money_store_panel.getWidth()/2-store_energyBoard.getWidth()-10, money_store_panel.getHeight()-25-store_energyBoard.getHeight());
		storeGroup.addActor(store_energyBoard);
		
		store_energyImage = new Image(assets.selectatlas.findRegion("energy_image"));
		store_energyImage.setOrigin(store_energyImage.getWidth()/2, store_energyImage.getHeight()/2);
		store_energyImage.setScale(0.65f);
		store_energyImage.setPosition(store_energyBoard.getX(), store_energyBoard.getY()+store_energyBoard.getHeight()/2-store_energyImage.getHeight()/2);
		storeGroup.addActor(store_energyImage);
		
		Label.LabelStyle store_energyLabelStyle = new Label.LabelStyle();
		store_energyLabelStyle.font = assets.font_35;
		store_energyLabelStyle.fontColor = Color.WHITE;
		// Energy is shown against a fixed denominator of 10.
		store_energyLabel = new Label(Data.getInstance().getEnergy()+"/10", store_energyLabelStyle);
		// The text's right edge sits 10 units in from the board's right edge; updateUI() repeats
		// this math because the width changes with the number of digits.
		store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, store_energyBoard.getY());
		// Labels over the boards are made untouchable so they never catch presses.
		store_energyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_energyLabel);
		
		store_moneyBoard = new Image(patch3);
		store_moneyBoard.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()+20, store_energyBoard.getY());
		storeGroup.addActor(store_moneyBoard);
		
		store_moneyImage = new Image(assets.selectatlas.findRegion("money_image"));
		store_moneyImage.setOrigin(store_moneyImage.getWidth()/2, store_moneyImage.getHeight()/2);
		store_moneyImage.setScale(0.65f);
		store_moneyImage.setPosition(store_moneyBoard.getX(), store_moneyBoard.getY()+store_moneyBoard.getHeight()/2-store_moneyImage.getHeight()/2);
		storeGroup.addActor(store_moneyImage);
		
		Label.LabelStyle store_moneyLabelStyle = new Label.LabelStyle();
		store_moneyLabelStyle.font = assets.font_35;
		store_moneyLabelStyle.fontColor = Color.WHITE;
		store_moneyLabel = new Label(""+Data.getInstance().getMoney(), store_moneyLabelStyle);
		store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, store_moneyBoard.getY());
		store_moneyLabel.setTouchable(Touchable.disabled);
		storeGroup.addActor(store_moneyLabel);
	}

		
	void initPrompt()
	{
		// An image with no drawable still hits across its full 480x800 size, so while visible it
		// stops touches from reaching anything beneath the prompt.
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
		
		NinePatch patch = new NinePatch(assets.publicatlas.findRegion("score_display_panel"), 20, 20, 20, 20);
		patch.setMiddleWidth(400);
		patch.setMiddleHeight(140);
		prompt_board = new Image(patch);
		// The prompt board is 20+400+20 = 440 by 20+140+20 = 180, so centring at (240, 450) puts
		// the group at (20, 360).
		promptGroup.setSize(prompt_board.getWidth(), prompt_board.getHeight());
		promptGroup.setPosition(240-prompt_board.getWidth()/2, 450-prompt_board.getHeight()/2);
		promptGroup.setOrigin(promptGroup.getWidth()/2, promptGroup.getHeight()/2);
		// Starting at 0.8 lets showPrompt() grow the panel to full size; both close paths set the
		// scale back to 0.8 for the next showing.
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
	    // Wrapping at 40 units less than the board width leaves a 20-unit margin on each side for
	    // long messages.
	    prompt_label.setWidth(prompt_board.getWidth()-40);
	    prompt_label.setWrap(true);
	    prompt_label.setAlignment(0);
	    prompt_label.setPosition(prompt_board.getWidth()/2-prompt_label.getWidth()/2, prompt_board.getHeight()-40-prompt_label.getHeight());
	    System.out.println(prompt_label.getTextBounds().width+" "+prompt_label.getTextBounds().height);
	    System.out.println(prompt_label.getWidth()+" "+prompt_label.getHeight());
	    promptGroup.addActor(prompt_label);
	    
	    Button.ButtonStyle confirmButtonStyle = new Button.ButtonStyle();
        confirmButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		confirm_button = new NewButton(confirmButtonStyle);
		confirm_button.setPosition(prompt_board.getWidth()/2-confirm_button.getWidth()/2, 10);
		confirm_button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// Scale-back and hiding happen together with no duration, so the prompt vanishes
				// at once.
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
				// Opens the store on the energy tab with the same grow-and-fade animation used
				// elsewhere, logs the store_02 event, then clears the state.
				if(prompt_state == 1)
				{
					storeGroup.setVisible(true);
					storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.moveTo(10, 22, 0.2f)));
					black_cover.setVisible(true);
					black_cover.addAction(Actions.alpha(0.5f,0.2f));
					money_switch.setDisabled(true);
					energy_switch.setDisabled(false);
					money_store.setVisible(false);
					energy_store.setVisible(true);
					energy_store.toFront();
					energy_switch.toFront();
					
					Map<String, String> params=new HashMap<String, String>(); 
				    params.put("store", "store_02"); 
				    FlurryAgent.logEvent("store", params); 
				    
					prompt_state = 0;
				}
				else if(prompt_state == 2)
				{
					// If the store is already open, as when a purchase inside it fails, only the
					// tab changes and no second open animation or event is logged.
					if(!storeGroup.isVisible())
					{
						storeGroup.setVisible(true);
					    storeGroup.addAction(Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1.0f, 1.0f, 0.2f), Actions.moveTo(10, 22, 0.2f)));
					    black_cover.setVisible(true);
					    black_cover.addAction(Actions.alpha(0.5f,0.2f));
					    
					    Map<String, String> params=new HashMap<String, String>(); 
					    params.put("store", "store_02"); 
					    FlurryAgent.logEvent("store", params); 
					}
					money_switch.setDisabled(false);
				    energy_switch.setDisabled(true);
				    money_store.setVisible(true);
				    energy_store.setVisible(false);
				    money_store.toFront();
				    money_switch.toFront();
				    
				    prompt_state = 0;
				}
				else if(prompt_state == 3)
				{
					// prompt_state is not reset in this branch, so it stays 3 until the next
					// showPrompt().
					removeDisease();
				}
			}
		});
		promptGroup.addActor(confirm_button);
		
		Button.ButtonStyle closeButtonStyle = new Button.ButtonStyle();
		 closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		 prompt_closeButton = new NewButton(closeButtonStyle);
		 prompt_closeButton.setPosition(prompt_board.getWidth()-prompt_closeButton.getWidth()/2-5, prompt_board.getHeight()-prompt_closeButton.getHeight()/2);
		 prompt_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				transparent_cover.setVisible(false);
				// Closing without confirming leaves prompt_state as the caller set it; the next
				// showPrompt() resets it.
				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
			}
		 });
		promptGroup.addActor(prompt_closeButton);
		
		prompt_state = 0;
	}
	
	public void showPrompt(String word)
	{
		prompt_label.setText(word);
		prompt_state = 0;
		transparent_cover.setVisible(true);
		// The caller sets prompt_state after this, since this resets it to 0.
		promptGroup.addAction(Actions.sequence(Actions.visible(true), Actions.scaleTo(1.0f,1.0f,0.2f)));
	}
	
	void updateUI()
	{
		// Labels refresh only while the store is visible, which keeps text work out of frames
		// where it cannot be seen.
		if(storeGroup.isVisible())
		{
		   store_moneyLabel.setText(""+Data.getInstance().getMoney());
		   store_moneyLabel.setPosition(store_moneyBoard.getX()+store_moneyBoard.getWidth()-store_moneyLabel.getTextBounds().width-10, store_moneyBoard.getY());
		   store_energyLabel.setText(Data.getInstance().getEnergy()+"/10");
		   store_energyLabel.setPosition(store_energyBoard.getX()+store_energyBoard.getWidth()-store_energyLabel.getTextBounds().width-10, store_energyBoard.getY());
		}
	}

	/**
	 * Logs the level number of the player's first tool use, then saves "first_use" so the event is
	 * not sent again on this install.
	 */
	public void flurryFirstUse(int levelNumber) {
		if(!flurry_first_use)
		{
			Map<String, String> params=new HashMap<String, String>(); 
		    params.put("surpose", "surpose_level"+levelNumber); 
		    FlurryAgent.logEvent("tool", params); 
		    flurry_first_use = true;
		    
		    Data.getInstance().getFlurryPrefs().putBoolean("first_use", true);
		    Data.getInstance().getFlurryPrefs().flush();
		}
	}

}
