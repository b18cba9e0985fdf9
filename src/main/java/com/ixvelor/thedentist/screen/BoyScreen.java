/*
 * Runs one dental level in which the patient's mouth is treated with three tools dragged up from a
 * sliding board. A drill clears two decay spots on the lower teeth, a filling tool fills the
 * cleaned cavities, and pliers pull two bad upper teeth, each replaced by flinging a new tooth
 * upward. show() builds a game stage and a ui_stage with every actor and listener, and the intro
 * dialogue types itself out until the next button calls GameStart. From then on, render() calls
 * chooseExpression, checkCollision, cueBoardUpdate and gameOver each frame unless paused. The
 * shared int state chooses the patient's face, and the decay visibility and the two healed flags
 * drive both the checklist ticks and the finishing sequence. Every way out of the screen unloads
 * the level atlases before switching screens.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.DoneSpine;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.NextSpine;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class BoyScreen extends BaseScreen {
	/**
	 * Patient mood driven by the tools: 0 idle, 1 a drill or pliers has been held for half a
	 * second or the pliers are clamped, 2 the drill is working on decay, 3 a pull tap happened;
	 * chooseExpression maps each value to a face.
	 */
	int state = 0;
	/**
	 * Starts at 1 and gains 1 on the first drill use and 1 on the first pliers use, so after
	 * either first use it is at least 2 and the idle face switches to its second variant.
	 */
	float fear_value = 1F;
	
	/**
	 * True from the moment the pliers lock onto a bad tooth until the pull completes;
	 * checkCollision counts taps only while it is set.
	 */
	boolean isPull =false;
	/**
	 * Number of taps while clamped; the sixth tap (touchTimes > 5) finishes the pull, and the
	 * counter is reset to 0 there.
	 */
	int touchTimes = 0;
	/**
	 * These two guard the one-time fear_value increments for drill and pliers.
	 */
	boolean isUseDianZuan = false;
	boolean isUsePilers = false;
	/**
	 * Set when the pliers clamp a tooth and cleared by the first upward fling that installs the
	 * replacement, so one clamp allows only one install.
	 */
	boolean isCanInstallNewTeeth = false;
	
	Image background;
	Image boy;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	
	/**
	 * Indexed [row][column]: row 0 is the upper jaw, row 1 the lower, and columns 0 to 7 run left
	 * to right with columns 7-i mirroring column i.
	 */
	Image[][] teeth;
	
	/**
	 * decay1 sits on lower tooth column 2 and decay2 on lower column 6.
	 */
	Decay decay1,decay2;
	/**
	 * Overlays drawn in the slots of upper columns 1 and 5, whose normal teeth start hidden until
	 * a pull or removeDisease restores them.
	 */
	CollisionImage badToothUp_1,badToothUp_5;
	
	DianZuan dianZuan;
	Fillings fillings;
	Pliers pliers;
	/**
	 * Second pliers instance used only as a half-transparent preview showing where the real pliers
	 * would lock while they are dragged over a bad tooth.
	 */
	Pliers _pliers;
	/**
	 * Kept in a field because touchUp strips it from the pliers with clear() during a pull and
	 * checkCollision adds it back once the pliers leave.
	 */
	InputListener plierListener;
	/**
	 * Local touch-down point shared by all three drag listeners; each touchDragged moves its tool
	 * by the offset from this point.
	 */
	float touchX,touchY;
	
	GuideGroup guideGroup;
	GuideManager guideManager;
	
	/**
	 * The checklist board: row 0 for the drill, row 1 for fillings, row 2 for pliers, each with a
	 * checkbox, a tick shown when done and an icon.
	 */
	Image cue_board;	Image[] cue_checkbox;	Image[] cue_tick;	Image[] cue_image;	Group cueGroup;
	/**
	 * Seconds the checklist has been fully shown; cueBoardUpdate slides it away at 6.
	 */
	float cueShowTime;
	
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	
	NewButton pauseButton;
	Image pause_black_cover,pauseBoard,pauseTitle;Group pauseGroup;
	NewButton quitButton, continueButton;
	
	Image rateBoard,rateTitle,rateStarImage,rateText; Group rateGroup;
	NewButton rate_okButton,rate_closeButton;
	
	Group dialogueGroup;
	Image dialogBox;
	Label dialogueLabel;
	NewButton nextButton;NextSpine nextSpine;
	/**
	 * Typewriter state: finalString is revealed into currentString one character per tick,
	 * subNumber is the revealed length and tempTime accumulates frame time between ticks.
	 */
	String currentString; String finalString; int subNumber; float tempTime;
	
	Image novice_fling;

	/**
	 * Loaded from persistent prefs in init, so each help analytics event is logged at most once
	 * per install rather than once per play.
	 */
	boolean flurry_novice_decay, flurry_novice_dianzuan, flurry_novice_fillings, flurry_novice_plier;
	
	/**
	 * The pool recycles flash effects created by RemoveFlash.
	 */
	Image flashCover; Image frame; ShowGreat great; Pool<FlashEffectManager> flashPool; FlashSpine flashSpine; PhotoSpine photoSpine;
	NewButton done; DoneSpine doneSpine; Image transformEffect;
	
	Image board;
	Group propsBoard;
	/**
	 * Set only when a replacement tooth has reached its slot or removeDisease has cleared that
	 * tooth; both must be true for the level to finish.
	 */
	boolean badToothUp_1IsHealed,badToothUp_5IsHealed;
	
	GameStage stage;
	
	public BoyScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
		
	}
	
	
	/**
	 * Resets every per-play flag and counter and must run before any actor is built, since show()
	 * calls it on each entry and the expression and guide managers read pass1atlas, which show()
	 * loads first.
	 */
	void init()
	{
		expressionManager = new ExpressionManager(assets.pass1atlas,1);
		guideManager = new GuideManager(assets.pass1atlas,1);
		
		
		gameIsStart = false;		gameIsPause = false;		gameIsFinish = false;
		
		state = 0;
		fear_value = 1F;
		// Blocks picking up any tool while true; pliers set it during a pull and gameOver sets it
		// permanently.
		isUsingProp = false;
		badToothUp_1IsHealed = false;
		badToothUp_5IsHealed = false;
		isUseDianZuan = false;
		isUsePilers = false;
		isPull = false;
		touchTimes = 0;
		isCanInstallNewTeeth = false;
		
		cueShowTime = 0;
		
		subNumber = 0;
		tempTime = 0;
		
		// A missing key reads as false, so on a fresh install every help event is still pending.
		flurry_novice_dianzuan = Data.getInstance().getFlurryPrefs().getBoolean("novice_dianzuan", false);
		flurry_novice_decay = Data.getInstance().getFlurryPrefs().getBoolean("novice_decay", false);
		flurry_novice_fillings = Data.getInstance().getFlurryPrefs().getBoolean("novice_fillings", false);
		flurry_novice_plier = Data.getInstance().getFlurryPrefs().getBoolean("novice_plier", false);
		
		// obtain() creates a new FlashEffectManager only when no freed one is available, so
		// flashes reuse objects across removals.
		flashPool = new Pool<FlashEffectManager>()
        {  
            @Override  
            protected FlashEffectManager newObject() {  
                return new FlashEffectManager();  
            }  
        };
	}
	
	
	@Override
	public void render(float delta) {
		// Clears to black each frame before both stages draw over it.
		Gdx.gl.glClearColor(0, 0, 0, 1);  
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// While paused, neither game logic nor the game stage's actions advance, so every tool and
		// tooth animation freezes; only drawing continues below.
		if(!gameIsPause)
		{
			chooseExpression();
			
			// Gameplay checks run only after the dialogue has been dismissed through GameStart.
			if(gameIsStart)
			{
				checkCollision();
				cueBoardUpdate(delta);
				
				gameOver();
			}
			
			if(!gameIsStart)
			{
				// One typewriter tick needs at least 0.01 s, so at a usual frame time of about
				// 0.016 s each frame passes the threshold and exactly one character is revealed
				// per frame.
				tempTime += delta;
				if(tempTime >= 0.01F)
				{
					tempTime = 0;
					// When a click jumps subNumber to length-1, the next tick reveals the final
					// character and the following one takes the else branch.
					if(currentString.length() < finalString.length())
					{
						subNumber ++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}
					else
					{
						// Once the text is complete, every later tick stops the looping typing
						// sound and keeps the next button shown.
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
						nextSpine.show();
					}
				}
			}
			
			stage.act();
		}
		
		// The game stage is drawn even while paused, so the frozen scene stays visible under the
		// pause panel.
		stage.draw();

		
		// ui_stage always acts, which keeps pause, rate and flash animations running while
		// gameplay is frozen.
		ui_stage.act();
		ui_stage.draw();
		
		
		// isCanSetScreen is raised by the BACK key while the pause panel is open; the switch
		// happens here after drawing rather than inside the key handler.
		if(isCanSetScreen)
		{
			// Low-quality mode unloads the low atlases and goes through the loading screen with
			// state 50; the normal path unloads the full atlases and goes straight to level
			// selection.
			if(mainGame.pTypeIsLow)
			{
				assets.manager.unload("data/pass1atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else
			{
				assets.manager.unload("data/pass1atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Only the full-quality atlases are loaded here, and synchronously: the loop spins
		// update() until the manager finishes, blocking this frame until both are in memory.
		if(!mainGame.pTypeIsLow)
		{
			if (!assets.manager.isLoaded("data/pass1atlas.atlas")) {
				assets.manager.load("data/pass1atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.pass1atlas = assets.manager.get("data/pass1atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
			}
		}
		
		// init must come after the atlas loading because it builds managers from
		// assets.pass1atlas.
		init();
		
		stage = new GameStage(480, 800, false, batch);
		// BACK closes the topmost open layer in a fixed priority order: full-screen ad, prompt,
		// store, rate dialog, and then during play it either quits from an open pause panel or
		// opens the pause panel.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keyCode) {
				if (keyCode == Keys.BACK) {
					if(Platform.isFullScreenSmallShowing())
					{
						// Message codes sent to the Platform handler are interpreted on the
						// activity side.
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else
					{
						if(promptGroup.isVisible())
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8F, 0.8F), Actions.visible(false)));
						}
						else if(storeGroup.isVisible())
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2F), Actions.scaleTo(0, 0,0.2F), Actions.moveTo(240, 400,0.2F)), Actions.visible(false)));
							black_cover.addAction(Actions.sequence(Actions.alpha(0F, 0.2F), Actions.visible(false)));
						}
						else if(rateGroup.isVisible())
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							rateGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.8F, 0.8F,0.2F), Actions.fadeOut(0.2F)), Actions.visible(false)));
							pause_black_cover.setVisible(false);
							
						}
						else if(gameIsStart && !gameIsFinish)
						{
							if(pauseGroup.isVisible())
							{
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								
								// Quitting is deferred to render(), which unloads atlases and
								// changes screens after this frame draws.
								isCanSetScreen = true;
								
								// The level3_01 event is logged once per install, guarded by its
								// flag in the analytics prefs.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_01", false))
								{
									Map<String, String> articleParams = new HashMap<String, String>();
									articleParams.put("level3", "level3_01");
									FlurryAgent.logEvent("level", articleParams);
									
									Data.getInstance().getFlurryPrefs().putBoolean("level3_01", true);
									 Data.getInstance().getFlurryPrefs().flush();
								}
								
							}
							else
							{
								AudioManager.getInstance().play(assets.sound_button_short);
								
								// Ad-free players skip the message sent on pause; everyone else
								// triggers it each time the game pauses.
								if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause = true;
							}
						}
					}
				}
				// The default InputListener keyDown returns false, so this listener never reports
				// the key as handled.
				return super.keyDown(event, keyCode);
			}
		});
		
		ui_stage = new Stage(480, 800, false, batch);
		
		// Both stages feed one multiplexer so UI widgets and gameplay actors receive input from
		// the same touch stream.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		boy = new Image(assets.pass1atlas.findRegion("boy"));
		// The boy image and the face overlay are drawn before the teeth so the mouth contents
		// appear on top of them.
		boy.setPosition(16, 0);
		stage.addActor(boy);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// One region per column i builds all four mouth quadrants: the original at upper i, a
		// horizontal flip at upper 7-i, a vertical flip at lower i and both flips at lower 7-i.
		// For i = 1 that fills teeth[0][1], teeth[0][6], teeth[1][1] and teeth[1][6].
		teeth = new Image[2][8];
		TextureRegion toothRegion;
		for(int i=0;i<4;i++)
		{
			teeth[0][i] = new Image(assets.pass1atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			// A new TextureRegion is made before each flip so flipping never changes the shared
			// atlas region used by the unflipped tooth.
			toothRegion = new TextureRegion(assets.pass1atlas.findRegion("toothup",i));
			toothRegion.flip(true, false);
			teeth[0][7-i] = new Image(toothRegion);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x,assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
	
			toothRegion = new TextureRegion(assets.pass1atlas.findRegion("toothup",i));
			toothRegion.flip(false, true);
			teeth[1][i] = new Image(toothRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			toothRegion = new TextureRegion(assets.pass1atlas.findRegion("toothup",i));
			toothRegion.flip(true, true);
			teeth[1][7-i] = new Image(toothRegion);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		// These slots are covered by the bad-tooth overlays and stay hidden until the pulled tooth
		// is replaced or removeDisease clears it.
		teeth[0][1].setVisible(false);
		teeth[0][5].setVisible(false);
		
		
		// Each Decay takes a decay region, a cavity region and the filling effect; the offsets
		// place it on lower teeth 2 and 6.
		decay1 = new Decay(assets.pass1atlas.findRegion("decay0", 0),assets.pass1atlas.findRegion("decay0", 1), assets.pass1atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[1][2].x+20,assets.teethPosition[1][2].y+25);
		stage.addActor(decay1);
		
		decay2 = new Decay(assets.pass1atlas.findRegion("decay1", 0),assets.pass1atlas.findRegion("decay1", 1), assets.pass1atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][6].x+17,assets.teethPosition[1][6].y+22);
		stage.addActor(decay2);
		
		badToothUp_1 = new CollisionImage(assets.pass1atlas.findRegion("badtoothup",1));
		badToothUp_1.setPosition(assets.teethPosition[0][1].x,assets.teethPosition[0][1].y);
		stage.addActor(badToothUp_1);
		
		badToothUp_5 = new CollisionImage(assets.pass1atlas.findRegion("badtoothup",5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);
		
		// The tool board starts 250 units below the screen and GameStart slides it up to 0, so no
		// tool can be touched before the dialogue ends.
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		dianZuan = new DianZuan(assets.pass1atlas,assets);
		// The three tools sit centred at x 120, 240 and 360 on the board, and setResetPosition
		// records that slot for reset().
		dianZuan.setPosition(120-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.setResetPosition(120-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
                // Returning false when a tool is already in use rejects the touch, so this drill
                // receives no drag or touchUp for it.
                if(!isUsingProp)
                {
	        		touchX = x;
	        		touchY = y;
	        		
	        		// The first pickup of any tool dismisses the hand hint and stores novice_prop
	        		// so GameStart stops showing it in later plays.
	        		if(novice_fling.isVisible()){
	        			novice_fling.setVisible(false);
	        			Data.getInstance().getPrefs().putBoolean("novice_prop", true);
	        			Data.getInstance().getPrefs().flush();
	        		}
	        		
	        		if(!flurry_novice_dianzuan)
        			{
        				Map<String, String> articleParams = new HashMap<String, String>();
            			articleParams.put("help", "help3");
            			FlurryAgent.logEvent("help", articleParams);
            			
        				Data.getInstance().getFlurryPrefs().putBoolean("novice_dianzuan", true);
            			Data.getInstance().getFlurryPrefs().flush();
            			flurry_novice_dianzuan = true;
        			}
            
	        		guideGroup.showForever(guideManager.dianZuanGuideAnimation);
	        		// Bringing the board and then the drill to the front keeps the dragged drill
	        		// above teeth, decay and the checklist.
	        		propsBoard.toFront();
	            	dianZuan.isTouched = true;
	            	dianZuan.toFront();
	            	
	            	dianZuan.setState(DianZuan.DianZuanState.Moving);
	            	// state becomes 1 only after a 0.5 s hold; touchUp resets it to 0, but a
	            	// release inside that half second still lets the delayed action fire.
	            	dianZuan.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable(){
	            		@Override
	            		public void run() {
	            			state = 1;
	            		}})));
	            	
	            	// An open checklist (x at or past 0) slides to its hidden position of -131 so
	            	// it does not cover the mouth while a tool is held.
	            	if(cueGroup.getX() >= 0)
                	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
	            	
	            	return true;
                }
                else
                {
                	return false;
                }
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are local to the drill, so the grab point stays under the finger by
				// shifting the actor by the offset since touch-down: touched at (30, 40) and
				// dragged to (35, 38) moves it by (5, -2).
				float _x = dianZuan.getX();
				float _y = dianZuan.getY();
				
				if(x != touchX)  _x += x-touchX;
				if(y != touchY) _y += y-touchY;

				dianZuan.setPosition(_x, _y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the drill always sets state back to idle and returns it to its board
				// slot.
				state = 0;
				guideGroup.stop();
				
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
			
		});
		propsBoard.addActor(dianZuan);
		
		
		novice_fling = new Image(assets.prepareatlas.findRegion("guide_tap",1));
		// The hint is placed from propsBoard's position at build time plus the drill's position on
		// the board; it lives on ui_stage with touches disabled so it never intercepts a grab.
		novice_fling.setPosition(propsBoard.getX()+dianZuan.getX()+dianZuan.getWidth()/2-10, propsBoard.getY()+dianZuan.getY()+dianZuan.getHeight()+80);
		novice_fling.getColor().a = 0;
		novice_fling.setTouchable(Touchable.disabled);
		ui_stage.addActor(novice_fling);
		novice_fling.setVisible(false);
		
		fillings = new Fillings(assets.pass1atlas,assets);
		fillings.setPosition(240-fillings.getWidth()/2, 0);
		fillings.setResetPosition(240-fillings.getWidth()/2, 0);
		fillings.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// The filling tool repeats the drill's pickup and drag logic but never raises
				// state, so holding it leaves the face unchanged.
				if(!isUsingProp)
				{
	        		touchX = x;
	        		touchY = y;
	        		
	        		if(novice_fling.isVisible()){
	        			novice_fling.setVisible(false);
	        			Data.getInstance().getPrefs().putBoolean("novice_prop", true);
	        			Data.getInstance().getPrefs().flush();
	        		}
	            
	        		if(!flurry_novice_fillings)
        			{
        				Map<String, String> articleParams = new HashMap<String, String>();
            			articleParams.put("help", "help5");
            			FlurryAgent.logEvent("help", articleParams);
            			
        				Data.getInstance().getFlurryPrefs().putBoolean("novice_fillings", true);
            			Data.getInstance().getFlurryPrefs().flush();
            			flurry_novice_fillings = true;
        			}
            
	        		guideGroup.showForever(guideManager.fillingsGuideAnimation);
	        		propsBoard.toFront();
	            	fillings.isTouched = true;
	            	fillings.toFront();
	            	
	            	if(cueGroup.getX() >= 0)
                	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
	            	return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x = fillings.getX();	float _y = fillings.getY();
				
				if(x != touchX)  _x += x-touchX;
				// Same offset-based drag as the drill: the tool follows the finger without jumping
				// to the touch point.
				if(y != touchY) _y += y-touchY;
				
				fillings.setPosition(_x, _y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Filling only happens in checkCollision while isTouched is true, so clearing it
				// here stops further squeezing.
				guideGroup.stop();
				
				fillings.isTouched = false;
	        	fillings.reset();
			}
			
		});
		propsBoard.addActor(fillings);
	
		// The preview pliers are added to the board but stay hidden until the real pliers are
		// dragged over a bad tooth.
		_pliers = new Pliers(assets.pass1atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);

		pliers = new Pliers(assets.pass1atlas,assets);
		pliers.setPosition(360-pliers.getWidth()/2, -10);
		pliers.setResetPosition(360-pliers.getWidth()/2, -10);
		plierListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(!isUsingProp)
				{
        			touchX = x;
            		touchY = y;
            		
            		if(novice_fling.isVisible()){
	        			novice_fling.setVisible(false);
	        			Data.getInstance().getPrefs().putBoolean("novice_prop", true);
	        			Data.getInstance().getPrefs().flush();
	        		}
	                
            		guideGroup.showForever( guideManager.pliersGuideAnimation);
            		
            		propsBoard.toFront();
	            	pliers.toFront();
	            	// Unlike the other tools, the pliers also switch to a pickup state here, and
	            	// state becomes 1 after a 0.5 s hold.
	            	pliers.clip();
	            	pliers.addAction(Actions.sequence(Actions.delay(0.5F), Actions.run(new Runnable(){
	            		@Override
	            		public void run() {
	            			state = 1;
	            		}})));
	            	
	            	if(cueGroup.getX() >= 0)
                	cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
	            	
                	return true;
				}
				else
				{
					return false;
				}
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x = pliers.getX();
				float _y = pliers.getY();
				
				if(x != touchX)  _x += x-touchX;
				if(y != touchY) _y += y-touchY;
				
				pliers.setPosition(_x, _y);
				
				// Upper tooth 1 is tested before tooth 5, so if the pliers overlap both, the
				// preview snaps to tooth 1; a hidden overlay counts as already pulled and is
				// skipped.
				if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle()) && badToothUp_1.isVisible())
				{
					_pliers.resetPosition();
					_pliers.setRotation(0);
					// Lock position: horizontally centred on the tooth, with the pliers' top edge
					// at two thirds of the tooth's height.
					_pliers.setPosition(badToothUp_1.getX()+badToothUp_1.getWidth()/2 - pliers.getWidth()/2, badToothUp_1.getY()+badToothUp_1.getHeight()*2/3 - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_1);
					_pliers.setVisible(true);
					
					_pliers.getColor().a = 0.5F;
					
				}
				else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) && badToothUp_5.isVisible())
				{
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2 - pliers.getWidth()/2, badToothUp_5.getY()+badToothUp_5.getHeight()*2/3 - pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					
					_pliers.getColor().a = 0.5F;
				}
				else
				{
					_pliers.setVisible(false);
				}
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Dropping the pliers on a visible bad tooth locks them there for pulling;
				// dropping anywhere else returns them to the board.
				if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle()) && badToothUp_1.isVisible())
				{
					_pliers.setVisible(false);
					
					// Setting isUsingProp makes the other tools' touchDown return false until the
					// replacement tooth is installed.
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_1.getX()+badToothUp_1.getWidth()/2 - pliers.getWidth()/2, badToothUp_1.getY()+badToothUp_1.getHeight()*2/3 - pliers.getHeight());
					// Ending this pointer's touch focus and then calling clear(), which strips the
					// pliers' listeners and actions, keeps them from being dragged away while the
					// pull taps are counted.
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_1);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					
					// The bad overlay disappears as soon as the pliers grip, and the pliers image
					// takes its place.
					badToothUp_1.setVisible(false);
					teeth[0][2].toFront();
					
					// Both flags start the pull phase: isPull enables tap counting and
					// isCanInstallNewTeeth allows one later replacement fling.
					isPull = true;
					isCanInstallNewTeeth = true;
				}
				else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) && badToothUp_5.isVisible())
				{
					_pliers.setVisible(false);
					
					isUsingProp = true;
					state = 1;
					pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2 - pliers.getWidth()/2, badToothUp_5.getY()+badToothUp_5.getHeight()*2/3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					
					badToothUp_5.setVisible(false);
					teeth[0][6].toFront();
					
					isPull = true;
					isCanInstallNewTeeth = true;
				}
				else
				{
					guideGroup.stop();
					
					state = 0;
					
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);

		cueGroup = new Group();
		// Tapping the checklist toggles it only when no slide is already running; any x at or
		// below -50 counts as hidden.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0)
				{
                	if(cueGroup.getX() <= -50)
        			{
                		// Opening resets the display timer so cueBoardUpdate allows a full 6 s
                		// before auto-hiding.
                		cueShowTime = 0;
                		cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3F));
        			}
        			else
        			{
        				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
        			}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0)
				{
	            	// A rightward fling opens a hidden board and a leftward fling closes a shown
	            	// one; other combinations are ignored.
	            	if(cueGroup.getX() <= -50 && velocityX > 0)
	    			{
	            		cueShowTime = 0;
	            		cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3F));
	    			}
	    			else if(cueGroup.getX() > -50 && velocityX < 0)
	    			{
	    				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
	    			}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// The board starts fully off the left edge, and GameStart slides it in to x 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[3];
		for(int i=0;i<cue_checkbox.length;i++)
		{
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// i%2 picks the column and i/2 the row: items 0 and 1 share the top row at x 45 and
			// 103, and item 2 sits 45 units lower at x 45.
			cue_checkbox[i].setPosition(45+i%2*58, cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[3];
		for(int i=0;i<cue_tick.length;i++)
		{
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+i%2*58, cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image = new Image[3];
		cue_image[0] = new Image(assets.pass1atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass1atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass1atlas.findRegion("cue_pliers"));
		for(int i=0;i<cue_image.length;i++)
		{
			cue_image[i].setPosition(10+i%2*58, cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		guideGroup =new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470-guideGroup.getWidth(), 790-guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// The pause button starts off-screen at x -90, and GameStart slides it to x 10.
		pauseButton.setPosition(-90,800 - pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish)
				{
					AudioManager.getInstance().play(assets.sound_button_short);
					
					if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5F;
		pause_black_cover.setPosition(0, 0);
		// An empty ClickListener makes the dim cover take touches, so actors beneath it cannot be
		// tapped while a panel is shown.
		pause_black_cover.addListener(new ClickListener());
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// The panel region is stretched with 20-unit borders on each side; only the middle height
		// changes to size it.
		NinePatch pausePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		pausePatch.setMiddleHeight(160);
		pauseBoard = new Image(pausePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Quitting from the panel switches screens immediately, using the same unload
				// paths as the isCanSetScreen branch in render().
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if(mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass1atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
				{
					assets.manager.unload("data/pass1atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_01", false))
				{
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level3", "level3_01");
					FlurryAgent.logEvent("level", articleParams);
					
					 Data.getInstance().getFlurryPrefs().putBoolean("level3_01", true);
					 Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				// Clearing gameIsPause lets render() resume game logic and stage.act from the next
				// frame.
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// The done button waits below the screen and untouchable until the finishing sequence in
		// gameOver slides it up and enables it.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				 AudioManager.getInstance().play(assets.sound_button_long);
				 
				 if(!Data.getInstance().getFlurryPrefs().getBoolean("novice_done", false) && doneSpine.isVisible())
	        		{
	        			Map<String, String> articleParams = new HashMap<String, String>();
	        			articleParams.put("help", "help7");
	        			FlurryAgent.logEvent("help", articleParams);
	        			
	        			Data.getInstance().getFlurryPrefs().putBoolean("novice_done", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	        		}
				 
				 doneSpine.setVisible(false);
				 if(mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass1atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
				{
					assets.manager.unload("data/pass1atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		doneSpine = new DoneSpine(assets,batch);
        // 64 density-independent pixels are converted to the 800-unit stage height: with density 2
        // on a 1600-pixel-high screen the offset is 64 and the y becomes 84.
        doneSpine.setPosition(243, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight());
        ui_stage.addActor(doneSpine);
        
        flashSpine = new FlashSpine(assets, batch);
        ui_stage.addActor(flashSpine);
        
        photoSpine = new PhotoSpine(assets, batch);
        ui_stage.addActor(photoSpine);
		
		dialogueGroup = new Group();
		dialogueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Tapping the dialogue skips the typewriter: subNumber jumps to length-1 and the
				// next tick reveals the final character.
				subNumber = finalString.length()-1;
			}
		});
		ui_stage.addActor(dialogueGroup);
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2, 10);
		dialogueGroup.addActor(dialogBox);
		
		LabelStyle dialogueLabelStyle = new LabelStyle();
     	 dialogueLabelStyle.font = assets.font_30;
	   	 dialogueLabelStyle.fontColor = Color.DARK_GRAY;
	   	 
	   	  currentString = "";
		  finalString = "Jimmy's teeth are seriously bad. We have prepared plier and electric drill, let's help him.";
		
		 dialogueLabel = new Label(currentString,dialogueLabelStyle);
		  dialogueLabel.setPosition(10,dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		  dialogueLabel.setWidth(dialogBox.getWidth()-20);
		  dialogueLabel.setWrap(true);
		  // Text is pinned to the top left of the label so lines reveal downward from a fixed
		  // start as the string grows.
		  dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		  dialogueLabel.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					subNumber = finalString.length()-1;
				}
			});
		  dialogueGroup.addActor(dialogueLabel);
		
		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth()-nextButton.getWidth()-10, 10);
		nextButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				
				// The novice_next help event is logged only once per install, and only when the
				// button is actually visible.
				if(!Data.getInstance().getFlurryPrefs().getBoolean("novice_next", false) && nextButton.isVisible())
	        		{
	        			Map<String, String> articleParams = new HashMap<String, String>();
	        			articleParams.put("help", "help2");
	        			FlurryAgent.logEvent("help", articleParams);
	        			
	        			Data.getInstance().getFlurryPrefs().putBoolean("novice_next", true);
	            		Data.getInstance().getFlurryPrefs().flush();
	        		}
				
				nextSpine.setVisible(false);
				// GameStart hides the dialogue and starts play; tapping again has no effect since
				// the group is no longer visible.
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		nextSpine = new NextSpine(assets,batch);
		nextSpine.setPosition(nextButton.getX()+nextButton.getWidth()/2+15, nextButton.getY()+10);
		dialogueGroup.addActor(nextSpine);

		// The typing sound loops from here until render() sees the full text shown.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		rateGroup = new Group();
		rateGroup.setPosition(50, 235);
		ui_stage.addActor(rateGroup);
		
		NinePatch ratePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		ratePatch.setMiddleHeight(365);
		rateBoard = new Image(ratePatch);
		rateGroup.addActor(rateBoard);
		
		rateTitle = new Image(assets.publicatlas.findRegion("title_rate"));
		rateTitle.setPosition(rateBoard.getWidth()/2-rateTitle.getWidth()/2, rateBoard.getHeight()-rateTitle.getHeight()/2);
		rateGroup.addActor(rateTitle);
		
		rateStarImage = new Image(assets.publicatlas.findRegion("rate_star_image"));
		rateStarImage.setPosition(rateBoard.getWidth()/2-rateStarImage.getWidth()/2, rateBoard.getHeight()/2-rateStarImage.getHeight()/2);
		rateGroup.addActor(rateStarImage);
		
		rateText = new Image(assets.publicatlas.findRegion("rate_text_image"));
		rateText.setPosition(rateBoard.getWidth()/2-rateText.getWidth()/2, rateStarImage.getY()+rateStarImage.getHeight()/2 + 50);
		rateGroup.addActor(rateText);
		
		// The rate dialog scales about its own centre; it starts at 0.8 scale, transparent and
		// hidden, and gameOver grows it to 1 while fading it in.
		rateGroup.setOrigin(rateBoard.getWidth()/2, rateBoard.getHeight()/2);
		rateGroup.setScale(0.8F);
		
		rateGroup.getColor().a = 0;
		
		rateGroup.setVisible(false);
		
		ButtonStyle rate_closeButtonStyle = new ButtonStyle();
		rate_closeButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_close"));
		rate_closeButton = new NewButton(rate_closeButtonStyle);
		rate_closeButton.setPosition(rateBoard.getWidth()-rate_closeButton.getWidth()/2-5, rateBoard.getHeight()-rate_closeButton.getHeight()/2);
		rate_closeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				AudioManager.getInstance().play(assets.sound_button_short);
				
				// Closing and OK both play the same shrink-and-fade exit and hide the dim cover;
				// only OK sends its message to the Platform handler.
				rateGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.8F, 0.8F,0.2F), Actions.fadeOut(0.2F)), Actions.visible(false)));
				pause_black_cover.setVisible(false);
			}
		});
		rateGroup.addActor(rate_closeButton);
		
		ButtonStyle rate_okButtonStyle = new ButtonStyle();
		rate_okButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_ok"));
		rate_okButton = new NewButton(rate_okButtonStyle);
		rate_okButton.setPosition(rateBoard.getWidth()/2-rate_okButton.getWidth()/2, 30);
		rate_okButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				AudioManager.getInstance().play(assets.sound_button_short);
				
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(8);
				
				rateGroup.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.8F, 0.8F,0.2F), Actions.fadeOut(0.2F)), Actions.visible(false)));
				pause_black_cover.setVisible(false);
			}
		});
		rateGroup.addActor(rate_okButton);
		
		transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480, 800);
		// A full black cover fades out over 0.5 s and then hides itself, so the screen fades in
		// from black.
		transformEffect.addAction(Actions.sequence(Actions.fadeOut(0.5F),Actions.visible(false)));
		ui_stage.addActor(transformEffect);
		
		super.show();
		
		// level1_01 is logged once per install, while relevel1_01 below is logged every time the
		// screen is shown.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_01", false))
		{
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level1", "level1_01");
			FlurryAgent.logEvent("level", articleParams);
			
			 Data.getInstance().getFlurryPrefs().putBoolean("level1_01", true);
			 Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("relevel1", "relevel1_01");
		FlurryAgent.logEvent("relevel", articleParams);
	}

	@Override
	public void hide() {
		super.hide();
		
		// Clearing the game stage drops all gameplay actors; show() rebuilds them from scratch on
		// the next entry.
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
		super.dispose();
		
		// stage is only assigned in show(), so it can still be null if the screen was never shown.
		if(stage != null)
		stage.dispose();
	}
	
	
	/***************************************************************************************************/

	
	void GameStart()
	{
		// From here render() runs collision, checklist and end checks, and stops typing the
		// dialogue.
		gameIsStart = true;
		
		dialogueGroup.setVisible(false);
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5F, Interpolation.pow2Out));
		// Actions.after waits for the pause button's slide to end, so music and the hand hint
		// start only when the entry animation is done.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
				if(!Data.getInstance().getPrefs().getBoolean("novice_prop", false)){
    	    		// The hint repeats forever: fade in, rise 100 units while fading out, snap
    	    		// back down, wait half a second.
    	    		novice_fling.addAction(Actions.sequence(Actions.visible(true),Actions.forever(Actions.sequence(Actions.fadeIn(0.2F), Actions.parallel(Actions.moveBy(0, 100, 1), Actions.fadeOut(1, Interpolation.pow5In)), Actions.moveBy(0, -100), Actions.delay(0.5F)))));
                }
			}})));

		// Checklist and tool board slide in together with the pause button over 0.5 s.
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5F, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5F, Interpolation.pow2Out));
	}
	
	public void checkCollision()
	{
		//dianzuan
		if(dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint()))
		{
			decay1.beHealing();
			
			// beHealing reduces the decay while the tip stays on it; once its alpha reaches 0 the
			// drill drops back to Moving and a drilling face returns to idle.
			if(decay1.decay.getColor().a > 0F)
			{
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 2;
				
				if(isUseDianZuan==false)
				{
					fear_value +=1F;
					isUseDianZuan = true;
				}
				
				 // The first successful drilling logs the help4 event once per install.
				 if(!flurry_novice_decay)
				{
					Map<String, String> articleParams = new HashMap<String, String>();
	    			articleParams.put("help", "help4");
	    			FlurryAgent.logEvent("help", articleParams);
	    			
					Data.getInstance().getFlurryPrefs().putBoolean("novice_decay", true);
	    			Data.getInstance().getFlurryPrefs().flush();
	    			flurry_novice_decay = true;
				}
			}
			else
			{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				if(state==2) state = 0;
			}
		}
		else if(dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint()))
		{
			decay2.beHealing();
			
			if(decay2.decay.getColor().a > 0F)
			{
				dianZuan.setState(DianZuan.DianZuanState.Working);
				state = 2;
				
				if(isUseDianZuan==false)
				{
					fear_value +=1F;
					isUseDianZuan = true;
				}
				
				 if(!flurry_novice_decay)
				{
					Map<String, String> articleParams = new HashMap<String, String>();
	    			articleParams.put("help", "help4");
	    			FlurryAgent.logEvent("help", articleParams);
	    			
					Data.getInstance().getFlurryPrefs().putBoolean("novice_decay", true);
	    			Data.getInstance().getFlurryPrefs().flush();
	    			flurry_novice_decay = true;
				}
			}
			else
			{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				if(state==2) state = 0;
			}
		}
		else
		{
			// With the tip off both decays, a working drill is switched back to Moving and state 2
			// goes to 0, while states 1 and 3 are left unchanged.
			if(dianZuan.getState() == DianZuan.DianZuanState.Working)
			{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			}
			if(state==2) state = 0;
		}
		
		//fillings
		if(fillings.isTouched && decay1.decay.getColor().a<= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a >0)
		{
			fillings.squeeze();
			decay1.beFill();
		}
		else if(fillings.isTouched && decay2.decay.getColor().a<= 0 && decay2.getRectangle().overlaps(fillings.getRectangle()) && decay2.cavities.getColor().a >0)
		{
			fillings.squeeze();
			decay2.beFill();
		}
		
		//pliers
		if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle()))
		{
			// Gdx.input.justTouched reports a new touch anywhere on screen, so while the pliers
			// sit on the tooth any tap counts toward the pull.
			if(isPull && Gdx.input.justTouched())
			{
				if(isUsePilers==false)
				{
					fear_value +=1F;
					isUsePilers = true;
				}
				
				state = 3;
				touchTimes ++;
				// Taps one to five shake the pliers 4 units with the working sound; the sixth tap
				// triggers the pull sequence.
				if(touchTimes>5)
				{
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					
					pliers.clearActions();
					// Pull sequence: jerk 70 units down, raise the board and pliers to the front,
					// slide the pliers off the right edge to (480, 170), then spawn the
					// replacement tooth.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3F,Interpolation.pow4Out),Actions.delay(0.2F),Actions.run(new Runnable(){
		            		@Override
		            		public void run() {
		            			propsBoard.toFront();
		    	            	pliers.toFront();
		            		}}),Actions.moveTo(480, 170,0.5F),Actions.run(new Runnable(){
		            		@Override
		            		public void run() {
		            			// The replacement starts 50 units below its slot, fully
		            			// transparent, then fades in and bobs 5 units up and down until
		            			// flung.
		            			teeth[0][1].setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y-50);
		            			teeth[0][1].getColor().a = 0;
		            			teeth[0][1].setVisible(true);
		            			teeth[0][1].addAction(Actions.parallel(Actions.alpha(1F, 0.5F),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5F),Actions.moveBy(0, -5, 0.5F)))));
		            			teeth[0][1].addListener(new ActorGestureListener(){
		            				@Override
		            				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
		            					// Stage y points up, so a positive velocityY is an upward
		            					// fling; the listener removes itself so the tooth can be
		            					// installed only once.
		            					if(velocityY > 0 && isCanInstallNewTeeth )
		            					{
		            						isCanInstallNewTeeth = false;
		            						teeth[0][1].removeListener(this);
		            						// Clearing the bobbing actions and forcing full alpha
		            						// stops any half-finished fade before the move to the
		            						// slot.
		            						teeth[0][1].clearActions();
		            						teeth[0][1].getColor().a = 1F;
		            						teeth[0][1].addAction(Actions.moveTo(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y, 0.5F));
		            						teeth[0][1].addAction(Actions.after(Actions.run(new Runnable(){
		            		            		@Override
		            		            		public void run() {
		            		            			// The tooth counts as healed only after it reaches
		            		            			// its slot, which is what cueBoardUpdate and
		            		            			// gameOver test.
		            		            			badToothUp_1IsHealed = true;
		            		            			
		            		            			if(!flurry_novice_plier)
		            		            			{
		            		            				Map<String, String> articleParams = new HashMap<String, String>();
		            		            				articleParams.put("help", "help6");
		            		            				FlurryAgent.logEvent("help", articleParams);
		            		            				
		            		            				Data.getInstance().getFlurryPrefs().putBoolean("novice_plier", true);
		            		            				Data.getInstance().getFlurryPrefs().flush();
		            		            				flurry_novice_plier = true;
		            		            			}
		            		            			
		            		            		}})));
		            						// Tools become available again as soon as the install
		            						// fling is accepted, before the tooth finishes moving.
		            						isUsingProp = false;
		            						guideGroup.stop();
		            					}
		            				}
		            			});
		            			
		            			// These run once the pliers are off-screen: the face returns to
		            			// idle, the pliers snap back to their slot and regain the listener
		            			// that clear() removed.
		            			state = 0;
		            			pliers.resetPosition();
		            			pliers.addListener(plierListener);
		            		}})));
					
					// Resetting here means later frames stop counting taps even while the pliers
					// are still sliding away.
					isPull = false;
					touchTimes = 0;
				}
				else
				{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05F), Actions.moveBy(0, 4, 0.05F)));
				}
			}
		}
		else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle()))
		{
			// Mirror of the tooth 1 branch for upper tooth 5, reached only when the pliers do not
			// overlap tooth 1.
			if(isPull && Gdx.input.justTouched())
			{
				if(isUsePilers==false)
				{
					fear_value +=1F;
					isUsePilers = true;
				}
				
				state = 3;
				touchTimes ++;
				if(touchTimes>5)
				{
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3F,Interpolation.pow4Out),Actions.delay(0.2F),Actions.run(new Runnable(){
		            		@Override
		            		public void run() {
		            			propsBoard.toFront();
		    	            	pliers.toFront();
		            		}}),Actions.moveTo(480, 170,0.5F),Actions.run(new Runnable(){
		            		@Override
		            		public void run() {
		            			teeth[0][5].setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y-50);
		            			teeth[0][5].getColor().a = 0;
		            			teeth[0][5].setVisible(true);
		            			teeth[0][5].addAction(Actions.parallel(Actions.alpha(1F, 0.5F),Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5F),Actions.moveBy(0, -5, 0.5F)))));
		            			teeth[0][5].addListener(new ActorGestureListener(){
		            				@Override
		            				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
		            					if(velocityY > 0 && isCanInstallNewTeeth )
		            					{
		            						isCanInstallNewTeeth = false;
		            						teeth[0][5].removeListener(this);
		            						teeth[0][5].clearActions();
		            						teeth[0][5].getColor().a = 1F;
		            						teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y, 0.5F));
		            						teeth[0][5].addAction(Actions.after(Actions.run(new Runnable(){
		            		            		@Override
		            		            		public void run() {
		            		            			badToothUp_5IsHealed = true;
		            		            			
		            		            			if(!flurry_novice_plier)
			            		            			{
			            		            				Map<String, String> articleParams = new HashMap<String, String>();
			            		            				articleParams.put("help", "help6");
			            		            				FlurryAgent.logEvent("help", articleParams);
			            		            				
			            		            				Data.getInstance().getFlurryPrefs().putBoolean("novice_plier", true);
			            		            				Data.getInstance().getFlurryPrefs().flush();
			            		            				flurry_novice_plier = true;
			            		            			}
		            		            			
		            		            		}})));
		            						isUsingProp = false;
		            						guideGroup.stop();
		            					}
		            				}
		            			});
		            			
		            			state = 0;
		            			pliers.resetPosition();
		            			pliers.addListener(plierListener);
		            		}})));
					
					isPull = false;
					touchTimes = 0;
				}
				else
				{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05F), Actions.moveBy(0, 4, 0.05F)));
				}
			}
		}
	}
	
	/**
	 * Faces are all shown at (111, 446); state 0 picks the calm face while fear_value is below 2,
	 * and any other state value leaves the current face unchanged.
	 */
	public void chooseExpression()  //表情时序
	{
		switch(state)
	    {
	      case 0:
	    		 if(fear_value <2)
	        	 expressionAct.setExpression(expressionManager.pass1state0_0,111,446);
	        	 else
	        	 expressionAct.setExpression(expressionManager.pass1state0_1,111,446);	    	  
	         break;
	      case 1:
    		  expressionAct.setExpression(expressionManager.pass1state1,111,446);
	    	  break;
	      case 2:
	    	  expressionAct.setExpression(expressionManager.pass1state2,111,446);
	    	  break;
	      case 3:
	    	  expressionAct.setExpression(expressionManager.pass1state3,111,446);
	    	  break;
	      default:
	        break;
	    }  
	}
	
	void cueBoardUpdate(float delta)
	{
		// The display timer runs only while the board is fully shown, and the auto-hide waits for
		// any running slide to finish.
		if(cueGroup.getX() >= 0)
		{
			cueShowTime += delta;
			if(cueShowTime >= 6 && cueGroup.getActions().size == 0)
			{
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3F));
			}
		}
		
		// Tick 0 (drill) appears when both decays have been drilled to zero alpha; checking the
		// tick's visibility makes each celebration fire once.
		if(decay1.decay.getColor().a <= 0F && decay2.decay.getColor().a <=0F && !cue_tick[0].isVisible())
		{
			cue_tick[0].setVisible(true);
			// The wobble rotates +5, -10, +5 degrees, so the board ends at its original angle
			// after 0.4 s.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1F),Actions.rotateBy(-10, 0.2F),Actions.rotateBy(5, 0.1F)));
			great.showGreat();
			if(novice_fling.isVisible()){
    			novice_fling.setVisible(false);
    		}
		}
		
		// Tick 1 (fillings) appears once both Decay actors are no longer visible.
		if(!decay1.isVisible() && !decay2.isVisible()  && !cue_tick[1].isVisible())
		{
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1F),Actions.rotateBy(-10, 0.2F),Actions.rotateBy(5, 0.1F)));
			great.showGreat();
		}
		
		// Tick 2 (pliers) appears once both replacement teeth are installed or removed by
		// removeDisease.
		if(badToothUp_1IsHealed && badToothUp_5IsHealed && !cue_tick[2].isVisible())
		{
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1F),Actions.rotateBy(-10, 0.2F),Actions.rotateBy(5, 0.1F)));
			great.showGreat();
		}
	}
	
	@Override
	public void removeDisease()
	{
	  // Works in two rounds: while any decay is still visible, only the decays are cleared, so the
	  // bad upper teeth are cleared by a later call.
	  if(!decay1.isVisible() && !decay2.isVisible())
	  {
		  if(!badToothUp_1IsHealed || !badToothUp_5IsHealed)
		  {
			  // Each cleared target flashes at its tooth position, and its state changes run 0.2 s
			  // later inside RemoveFlash.
			  if(!badToothUp_1IsHealed)
				  RemoveFlash(assets.teethPosition[0][1],new Runnable(){
            		@Override
            		public void run() {
            			badToothUp_1IsHealed = true;
            			badToothUp_1.setVisible(false);
            			teeth[0][1].setVisible(true);
            		}});
			  
			  if(!badToothUp_5IsHealed)
				  RemoveFlash(assets.teethPosition[0][5],new Runnable(){
            		@Override
            		public void run() {
            			badToothUp_5IsHealed = true;
            			badToothUp_5.setVisible(false);
            			teeth[0][5].setVisible(true);
            		}});
		  }
	  }
	  else
	  {
		  if(decay1.isVisible())
			  RemoveFlash(assets.teethPosition[1][2],new Runnable(){
            		@Override
            		public void run() {
            			// Zeroing the decay alpha along with hiding it satisfies both the drill
            			// tick and the fillings tick in cueBoardUpdate.
            			decay1.decay.getColor().a = 0;
            			decay1.setVisible(false);
            		}});
		  
		  if(decay2.isVisible())
			  RemoveFlash(assets.teethPosition[1][6],new Runnable(){
            		@Override
            		public void run() {
            			decay2.decay.getColor().a = 0;
            			decay2.setVisible(false);
            		}});
		  
		  if(novice_fling.isVisible()){
  			novice_fling.setVisible(false);
  		}
	  }
	  
	  // flurryFirstUse is called on every invocation, in either round.
	  flurryFirstUse(1);
	}

	void RemoveFlash(Vector2 point,Runnable r)
	{
		// The flash plays first and the state change r runs after this 0.2 s delay, then the
		// effect goes back to the pool.
		float delayTime = 0.2F;
		
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		 flashManager.showFlash(point);
		 
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(r), Actions.run(new Runnable(){
    		@Override
    		public void run() {
    			// Freeing inside the action sequence hands the manager back to flashPool as soon
    			// as its callback has run.
    			flashPool.free(flashManager);
    		}})));
	}
	
	void RemoveFlash(float x,float y,Runnable r)
	{
		float delayTime = 0.2F;
		
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		 // Same as the Vector2 version, but with raw coordinates passed to showFlash.
		 flashManager.showFlash(x,y);
		 
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(r), Actions.run(new Runnable(){
    		@Override
    		public void run() {
    			flashPool.free(flashManager);
    		}})));
	}
	
	public void gameOver()
	{
		if(decay1.isVisible() || decay2.isVisible()){}
		else
		{
		 	}
		if(badToothUp_1IsHealed && badToothUp_5IsHealed){}
		else
		{
			
		 	}
		
		// The level finishes when both decays are gone and both upper teeth are healed;
		// gameIsFinish makes this block run once.
		if(!decay1.isVisible() && !decay2.isVisible() && badToothUp_1IsHealed && badToothUp_5IsHealed && !gameIsFinish)
		{
			gameIsFinish = true;
			
			// After a 1 s pause, the tool board drops away while the pause button and checklist
			// slide off to the left at the same time.
			stage.addAction(Actions.sequence(Actions.delay(1F), Actions.run(new Runnable(){
        		@Override
        		public void run() {
        			propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5F, Interpolation.pow2In),Actions.delay(0.5F),Actions.run(new Runnable(){
                		@Override
                		public void run() {
                			AudioManager.getInstance().stopMusic();
                			AudioManager.getInstance().play(assets.sound_pass_settlement);
                			
                			// Settlement: stop music, play the settlement sound, take the photo,
                			// flash white, then show the frame and freeze gameplay through
                			// gameIsPause.
                			photoSpine.takePhoto();
                			
                			flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3F, Interpolation.pow3In),Actions.run(new Runnable(){
                        		@Override
                        		public void run() {
                        			frame.setVisible(true);
                        			gameIsPause = true;
                        			flashSpine.showFlash();
                        		}}),Actions.fadeOut(0.5F),Actions.visible(false),Actions.delay(0.5F),Actions.run(new Runnable(){
                            		@Override
                            		public void run() {
                            			// The done button rises to the same density-scaled height
                            			// as doneSpine and becomes touchable only when it arrives.
                            			done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3F, Interpolation.pow2Out));
                            			done.addAction(Actions.after(Actions.run(new Runnable(){
                                    		@Override
                                    		public void run() {
                                    			done.setTouchable(Touchable.enabled);
                                    			
                                    			doneSpine.show();
                                    			
                                    			// The rate dialog is offered only the first time any
                                    			// level reaches this point, since the rate pref is
                                    			// stored at once; later finishes send the ad
                                    			// messages instead.
                                    			if(!Data.getInstance().getPrefs().getBoolean("rate", false))
                                                {
                                                	pause_black_cover.toFront();
                                			    	pause_black_cover.setVisible(true);
                                			    	rateGroup.toFront();
                                	    			rateGroup.addAction(Actions.sequence(Actions.visible(true),Actions.parallel(Actions.scaleTo(1F, 1F,0.2F), Actions.fadeIn(0.2F))));
                                		    		
                                        			Data.getInstance().getPrefs().putBoolean("rate", true);
                 						            Data.getInstance().getPrefs().flush();
                                		    	}
                                    			else
                                    			{
                                    				if(!Data.getInstance().isAdFree()) 
                                    				{
                                    					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                                    					
                                    					// The additional message 9 is sent only when
                                    					// getInterrupt() is at least 2.
                                    					if(Data.getInstance().getInterrupt() >= 2) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                                    				}
                                    			}
                                    		}})));
                            		}})));
        		}})));
        			pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5F, Interpolation.pow2In));
                	cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5F, Interpolation.pow2In));
        		}})));
			
			// Completion is saved before the animation plays, so leaving early still marks pass1
			// as cleared.
			Data.getInstance().getPrefs().putBoolean("pass1", true);
            Data.getInstance().getPrefs().flush();
            
            // Cancelling touch focus ends any drag in progress, and isUsingProp stays true so no
            // tool can be picked up after the level ends.
            stage.cancelTouchFocus();
            guideGroup.stop();
        	isUsingProp = true;
        	
        	if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_01", false))
			{
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level2", "level2_01");
				FlurryAgent.logEvent("level", articleParams);
				
				 Data.getInstance().getFlurryPrefs().putBoolean("level2_01", true);
				 Data.getInstance().getFlurryPrefs().flush();
			}
			
			// relevel2_01 is logged on every completion, while level2_01 above is logged once per
			// install.
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel2", "relevel2_01");
			FlurryAgent.logEvent("relevel", articleParams);
		}
	}
}
