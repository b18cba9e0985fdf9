/*
 * Runs the dog level on two 480×800 stages: stage holds the dog, the disease sprites and a sliding
 * board of five props, and ui_stage holds the pause, dialogue, guide and end-of-level widgets.
 * show() builds everything and starts a typed intro, and its next button calls GameStart, which
 * slides the props into view. Hitting the dog with the pan until Dog reports canShowDisease makes
 * render call showDisease once and then, every frame, checkCollision, cueBoardUpdate and gameOver.
 * Every later prop removes one kind of disease sprite and ticks a cue box, and once all sprites
 * are gone gameOver plays the photo sequence and raises the done button. Fields such as
 * isUsingProp, openMouth and gameIsPause are shared by all listeners and decide which input is
 * accepted.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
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
import com.ixvelor.thedentist.Dog;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.Pan;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Inherits ui_stage, isUsingProp, isCanSetScreen, the prompt and store groups, the covers and the
 * clear-button hooks used throughout this class. All listeners are anonymous classes that read and
 * write this class's fields directly.
 */
public class DogScreen extends BaseScreen
{
	/**
	 * The game-world stage is acted only while gameIsPause is false. Every action on its actors
	 * therefore freezes during the pause menu and after the finish sequence sets gameIsPause.
	 */
	GameStage stage;
	Image background;
	Image board, frame, flashCover;
	Dog dog;
	/**
	 * Half-open mouth picture laid over the dog when the mouth first opens. It fades out and hides
	 * itself again.
	 */
	Image _halfopenMouthExpression;
	
	NewButton nextButton, pauseButton, quitButton, continueButton, done;
	FlashEffectManager flashEfMg;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	ShowGreat great;
	Group pauseGroup, cueGroup, propsBoard;
	/**
	 * gameIsStart flips in GameStart after the intro. gameIsPause stops game logic and stage.act
	 * in render. gameIsFinish makes gameOver fire only once and stops BACK and the pause button
	 * from pausing afterwards.
	 */
	boolean gameIsPause, gameIsFinish, gameIsStart;
	
	/**
	 * Until this is true, a prop dragged up to y 350 gets bitten and sent home. Once it is true,
	 * the props act on the disease sprites instead.
	 */
	boolean openMouth = false;
	boolean isShowDisease = false;
	/**
	 * Set only when a replacement tooth finishes sliding into its slot or when removeDisease heals
	 * the fang. cueBoardUpdate and gameOver both wait on these flags.
	 */
	boolean fangUp_1IsHealed, fangUp_6IsHealed;
	/**
	 * Two rows of eight tooth images filled in showDisease: row 0 is the upper jaw and row 1 the
	 * lower, and index i is mirrored at 7 - i.
	 */
	Image[][] teeth;
	CollisionImage fangUp_1, fangUp_6;
	/**
	 * Recycled flash effects for RemoveFlash, recreated by init each time the screen is shown.
	 */
	Pool<FlashEffectManager> flashPool;
	
	/**
	 * Horizontal tissue rubbing gathered on oilstain1 to oilstain3. A stain goes away once its
	 * total passes three times the stain's width.
	 */
	float panDistance1 = 0, panDistance2 = 0, panDistance3 = 0;
	/**
	 * Last vertical brush delta seen on each tartar, in the order tartarDown_2, tartarDown_5,
	 * tartarDown_6, tartarUp_2, tartarUp_5. It is kept so that only changes of direction count as
	 * a brush stroke.
	 */
	float brushpanDirection1 = 0, brushpanDirection2 = 0, brushpanDirection3 = 0, brushpanDirection4 = 0,
	        brushpanDirection5 = 0;
	/**
	 * Scrubbing gathered per tartar, in the same order as the direction fields. A tartar's alpha
	 * is 1 minus this distance over three times its height.
	 */
	float brushpanDistance1 = 0, brushpanDistance2 = 0, brushpanDistance3 = 0, brushpanDistance4 = 0,
	        brushpanDistance5 = 0;
	/**
	 * Shared by all three stains. It is false while one stain fades out, so rubbing counts on none
	 * of them until the fade ends.
	 */
	boolean oilstainIsCleaning = true;
	
	TissueBox tissueBox;
	Image oilstain1, oilstain2, oilstain3;
	/**
	 * Hit areas for the tissue, fixed in showDisease from each stain's position. Two of them are
	 * narrower than their image.
	 */
	Rectangle oilstain1Rectangle, oilstain2Rectangle, oilstain3Rectangle;
	
	Brush brush;
	CollisionImage tartarUp_2, tartarUp_5, tartarDown_2, tartarDown_5, tartarDown_6;
	
	boolean isClamp = true, isPull = false;
	/**
	 * Taps counted while the pliers hold a fang. The sixth tap pulls it out, and the count is
	 * reset afterwards.
	 */
	int touchTimes = 0;
	
	/**
	 * Translucent preview copy of the pliers. It never gets a listener and is only placed and
	 * shown by the real pliers' drag handler.
	 */
	Pliers _pliers;
	
	/**
	 * True while the vacuum is swallowing an odor. No new odor starts until the current shrink
	 * animation ends and clears it.
	 */
	boolean isSunking = false;
	
	Pan pan;
	Image novice_fling;
	/**
	 * Local point where the current prop was grabbed. Every prop's touchDown overwrites it, and
	 * the drag handlers measure finger movement from it.
	 */
	float touchX, touchY;
	
	Odor odor1, odor2, odor3;
	
	/**
	 * isCanInstallNewTeeth is true from the moment the pliers clamp a fang until the replacement
	 * tooth is flung into place, which gates the tooth's fling handler.
	 */
	boolean isUsePilers = false, isCanInstallNewTeeth = false;
	Pliers pliers;
	/**
	 * Kept in a field because pliers.clear() strips it when a fang is clamped and checkCollision
	 * adds it back. removeTouchFocus also needs the exact instance.
	 */
	InputListener plierListener;
	
	/**
	 * Number of prop slots across the board. Slot centres are 480·k/(propsNum+1) for k = 1 to 5,
	 * which gives 80, 160, 240, 320 and 400.
	 */
	int propsNum = 5;
	
	VacuumCleaner vacuumCleaner;
	
	Image cue_board, pauseBoard, pauseTitle, pause_black_cover;
	Image[] cue_checkbox, cue_tick, cue_image;
	/**
	 * Seconds the cue board has sat fully shown. cueBoardUpdate hides the board after 6 seconds,
	 * and reopening it resets the count.
	 */
	float cueShowTime;
	
	GuideManager guideManager;
	GuideGroup guideGroup;
	
	Label dialogueLabel;
	Image dialogBox;
	Group dialogueGroup;
	
	/**
	 * Typewriter state for the intro: finalString is the full line, currentString its shown
	 * prefix, subNumber the prefix length and tempTime the time since the last character.
	 */
	String finalString, currentString;
	int subNumber;
	float tempTime;
	
	public DogScreen (TheDentist mainGame, SpriteBatch batch, Assets assets)
	{
		super(mainGame, batch, assets);
	}
	
	/**
	 * Puts every flag, counter and rubbing total back to its start value, since show() can run
	 * again after hide() on the same instance. It also makes a new GuideManager and flash pool for
	 * this run.
	 */
	void init()
	{
		guideManager = new GuideManager(assets.pass3atlas, 3);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		isUsingProp = false;
		
		openMouth = false;
		isShowDisease = false;
		
		fangUp_1IsHealed = false;
		fangUp_6IsHealed = false;
		
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		brushpanDirection4 = 0;
		brushpanDirection5 = 0;
		
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		brushpanDistance4 = 0;
		brushpanDistance5 = 0;
		
		oilstainIsCleaning = true;
		
		isClamp = true;
		isPull = false;
		touchTimes = 0;
		isSunking = false;
		isCanInstallNewTeeth = false;
		isUsePilers = false;
		
		cueShowTime = 0;
		
		subNumber = 0;
		tempTime = 0;
		
		// The pool builds new FlashEffectManager instances only when none is free to reuse.
		flashPool = new Pool<FlashEffectManager>()
		{
			
			@Override
			protected FlashEffectManager newObject()
			{
				return new FlashEffectManager();
			}
		};
	}
	
	@Override
	public void render (float delta)
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Game logic and stage.act are skipped while paused. stage.draw and both ui_stage calls
		// still run, so the frozen scene stays on screen and the pause menu keeps animating and
		// taking touches.
		if (!gameIsPause)
		{
			
			if (gameIsStart)
			{
				// checkCollision and gameOver read the disease sprites, which exist only after
				// showDisease has run. showDisease runs in the same frame that openMouth becomes
				// true.
				if (openMouth)
				{
					checkCollision();
					gameOver();
				}
				// Runs once, on the first frame after Dog reports canShowDisease. It opens the
				// mouth, builds the disease sprites, sends the pan home and frees the props. The
				// half-open face fades over 1/1.25 = 0.8 s with pow4In and then hides. propsBoard
				// is raised last so the props draw above the new sprites.
				if (!isShowDisease && dog.canShowDisease)
				{
					isShowDisease = true;
					openMouth = true;
					showDisease();
					pan.reset();
					isUsingProp = false;
					_halfopenMouthExpression.setVisible(true);
					_halfopenMouthExpression.toFront();
					_halfopenMouthExpression.addAction(Actions.sequence(Actions.alpha(0f, 1 / 1.25f,
					        Interpolation.pow4In), Actions.run(new Runnable()
					{
						public void run ()
						{
							_halfopenMouthExpression.setVisible(false);
						}
					})));
					propsBoard.toFront();
				}
				// Runs from game start, before the mouth opens too, so the cue board's auto-hide
				// timer works during the pan phase.
				cueBoardUpdate(delta);
			}
			if (!gameIsStart)
			{
				// typewriter effect for the intro dialogue
				tempTime += delta;
				// At 60 fps delta is about 0.0167, above the 0.01 threshold, so roughly one
				// character appears per frame. Once the whole line is shown, the subtitle loop
				// started in show() stops and the next button appears.
				if (tempTime >= 0.01f)
				{
					tempTime = 0;
					if (currentString.length() < finalString.length())
					{
						subNumber++;
						currentString = finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}
					else
					{
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}
				}
			}
			
			stage.act();
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// isCanSetScreen is set by a second BACK press on the pause menu. The screen switch
		// happens here, after both stages have drawn. The low setting unloads the _low atlases and
		// goes through the loading screen in state 50; the other setting unloads the full atlases
		// and goes to level select.
		if (isCanSetScreen)
		{
			if (mainGame.pTypeIsLow)
			{
				assets.manager.unload("data/pass3atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else
			{
				assets.manager.unload("data/pass3atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
			
		}
		super.render(delta);
	}
	
	@Override
	public void resize (int width, int height)
	{
		
	}
	
	@Override
	public void show()
	{
		// On the normal setting, each atlas missing from the manager is loaded synchronously.
		// update() is polled in a busy loop until it returns true, which blocks until loading
		// ends. On the low setting nothing is loaded here, and assets.pass3atlas and bg5atlas are
		// used as they are.
		if (!mainGame.pTypeIsLow)
		{
			if (!assets.manager.isLoaded("data/pass3atlas.atlas"))
			{
				assets.manager.load("data/pass3atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.pass3atlas = assets.manager.get("data/pass3atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas"))
			{
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update())
					;
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}
		// init runs before any actor is built, so flags, counters, guideManager and the pool are
		// fresh when the new listeners start reading them.
		init();
		
		stage = new GameStage(480, 800, false, batch);
		
		// Handles BACK in priority order: the platform's full-screen overlay, then the prompt
		// dialog, then the store, then pause or quit. Each earlier case returns, so one press does
		// only one thing.
		stage.addListener(new InputListener()
		{
			public boolean keyDown (InputEvent event, int keycode)
			{
				// The BACK button on Android
				if (keycode == Keys.BACK)
				{
					if (Platform.isFullScreenSmallShowing())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
						return super.keyDown(event, keycode);
					}
					if (promptGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
						return super.keyDown(event, keycode);
					}
					if (storeGroup.isVisible())
					{
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
						        Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
						
						return super.keyDown(event, keycode);
					}
					
					// During play, the first BACK opens the pause menu, and a second BACK while
					// the menu is open quits by setting isCanSetScreen for render to act on.
					// Before GameStart or after the finish, BACK does nothing more here.
					if (gameIsStart && !gameIsFinish)
					{
						if (pauseGroup.isVisible())
						{
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							
							isCanSetScreen = true;
							
							// The level3_03 flag is stored in the Flurry preferences and flushed,
							// so this quit event is logged through FlurryAgent only the first
							// time.
							if (Data.getInstance().getFlurryPrefs().getBoolean("level3_03", false) == false)
							{
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level3", "level3_03");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_03", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else
						{
							AudioManager.getInstance().play(assets.sound_button_short);
							// Message 5 is sent to the platform handler only when Data reports the
							// player as not ad-free. The same check is repeated on the pause
							// button and at the finish.
							if (!Data.getInstance().isAdFree())
							{
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
						
					}
				}
				
				return super.keyDown(event, keycode);
			}
		});
		ui_stage = new Stage(480, 800, false, batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		dog = new Dog(assets.pass3atlas, assets);
		stage.addActor(dog);
		
		_halfopenMouthExpression = new Image(assets.pass3atlas.findRegion("_dog_halfopen"));
		_halfopenMouthExpression.setPosition(4, 0);
		_halfopenMouthExpression.setVisible(false);
		stage.addActor(_halfopenMouthExpression);
		
		// The props board starts 250 px below the screen bottom. GameStart slides it up to 0, and
		// gameOver sends it back to -250.
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		pan = new Pan(assets.pass3atlas);
		// The pan sits at slot 5, 2400/6 = 400 minus half its width, with the same spot stored as
		// its reset position. The other props use 1920, 1440, 960 and 480 over 6 the same way,
		// with small extra offsets.
		pan.setPosition(2400 / (propsNum + 1) - pan.getWidth() / 2, 10);
		pan.setResetPosition(2400 / (propsNum + 1) - pan.getWidth() / 2, 10);
		pan.addListener(new InputListener()
		{
			
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				// Returning false refuses the grab, so this listener gets no drag or touchUp
				// events for that touch while another prop is in use.
				if (isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				// The tap hint is dismissed and the novice_pan pref saved on the first grab.
				// GameStart checks that pref, so the hint is not shown in later runs.
				if (novice_fling.isVisible())
				{
					novice_fling.setVisible(false);
					Data.getInstance().getPrefs().putBoolean("novice_pan", true);
					Data.getInstance().getPrefs().flush();
				}
				guideGroup.show(guideManager.panGuideAnimation);
				pan.isMoving();
				propsBoard.toFront();
				pan.toFront();
				// The dog turns angry only if the pan is held for 0.5 s. On an earlier release,
				// touchUp's clearActions cancels this delayed run.
				pan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						dog.angry();
					}
				})));
				// Grabbing any prop slides an open cue board back to x = -131, its peeking
				// position. The same check is repeated in every prop's touchDown.
				if (cueGroup.getX() >= 0)
				{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				// Once the pan is between y 80 and 350 with the mouth shut, the drag is taken
				// over. isUsingProp locks the other props, and touch focus is removed so this
				// touch sends no more drag or touchUp events and nothing clears the sequence. The
				// pan then moves to (350,150) and swings 300 px left three times, calling
				// dog.beaten on each swing and returning right after the first two.
				if (pan.getY() >= 80 && pan.getY() <= 350 && !openMouth)
				{
					isUsingProp = true;
					
					stage.removeTouchFocus(pan.getListeners().get(0), pan, pan, 0, 0);
					pan.addAction(Actions.sequence(Actions.moveTo(350, 150, 0.3f),
					        Actions.repeat(
					                2,
					                Actions.sequence(Actions.moveBy(-300, 0, 0.3f, Interpolation.pow3Out),
					                        Actions.run(new Runnable()
					                        {
						
						                        @Override
						                        public void run ()
						                        {
							                        dog.beaten();
						                        }
					                        }), Actions.moveBy(300, 0, 0.5f))),
					        Actions.moveBy(-300, 0, 0.3f, Interpolation.pow3Out), Actions.run(new Runnable()
					        {
						
						        @Override
						        public void run ()
						        {
							        dog.beaten();
						        }
					        })));
					
				}
				
				// x and y are local to the pan, so x - touchX is how far the finger has slid from
				// the grab point. Adding it keeps that point under the finger. Example: grabbed at
				// local (30,40), a next event at (36,38) moves the pan by (+6,-2).
				float x0 = pan.getX(), y0 = pan.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				pan.setPosition(x0, y0);
				
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				guideGroup.stop();
				pan.clearActions();
				dog.calm();
				pan.reset();
			}
		});
		propsBoard.addActor(pan);
		
		novice_fling = new Image(assets.prepareatlas.findRegion("guide_tap", 1));
		novice_fling.setPosition(propsBoard.getX() + pan.getX() + pan.getWidth() / 2 - 10, propsBoard.getY() + pan.getY()
		        + pan.getHeight() + 80);
		novice_fling.getColor().a = 0f;
		novice_fling.setTouchable(Touchable.disabled);
		ui_stage.addActor(novice_fling);
		novice_fling.setVisible(false);
		
		tissueBox = new TissueBox(assets.pass3atlas);
		tissueBox.setPosition(1920 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.setResetPosition(1920 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.addListener(new InputListener()
		{
			
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				if (isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				// Moves the prop so the tissue's centre lands on the touch point: the box's offset
				// plus the touch position, minus half the tissue's size.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth() / 2f,
				        tissueBox.box.getY() + y - tissueBox.tissue.getHeight() / 2f);
				tissueBox.tissue.setVisible(true);
				guideGroup.show(guideManager.tissueBoxGuideAnimation);
				
				propsBoard.toFront();
				tissueBox.toFront();
				if (cueGroup.getX() >= 0)
				{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				// getActions().random() returns null only when no action is queued. The bite
				// therefore fires once and not again while the box flies to (480,154) over 0.2 s
				// and resets.
				if (!openMouth && tissueBox.getY() + tissueBox.getHeight() >= 350
				        && tissueBox.getActions().random() == null)
				{
					dog.bite();
					stage.removeTouchFocus(tissueBox.getListeners().get(0), tissueBox, tissueBox, 0, 0);
					guideGroup.stop();
					tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
					tissueBox.addAction(Actions.after(Actions.run(new Runnable()
					{
						
						@Override
						public void run ()
						{
							tissueBox.reset();
						}
					})));
					
				}
				
				// Unlike the other props, the tissue follows through a moveBy action with no
				// duration. It shifts by the touch's offset from the tissue centre when the stage
				// next acts.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth() / 2f, y - tissueBox.tissue.getHeight()
				        / 2f));
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				guideGroup.stop();
				// On every release the box flies off right to (480,154) in 0.2 s. Actions.after
				// waits for that move before reset puts it back in its slot.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						tissueBox.reset();
					}
				})));
			}
		});
		// Rubbing counts only after the mouth opens. For each stain whose hit rectangle overlaps
		// the box and is still opaque, horizontal movement is added, capped at one stain width per
		// event, and past three widths the stain fades over 0.5 s and hides. Example: a 40-px
		// stain needs more than 120 px, and one 70 px jump adds only 40.
		tissueBox.addListener(new ActorGestureListener()
		{
			
			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY)
			{
				if (!openMouth)
				{
					return;
				}
				if (oilstain1Rectangle.overlaps(tissueBox.getRectangle()) && oilstain1.getColor().a > 0
				        && oilstainIsCleaning)
				{
					if (Math.abs(deltaX) >= oilstain1.getWidth())
					{
						panDistance1 += oilstain1.getWidth();
					}
					else
					{
						panDistance1 += Math.abs(deltaX);
					}
					if (panDistance1 > oilstain1.getWidth() * 3)
					{
						// Clearing oilstainIsCleaning here also blocks the stains checked later in
						// this same event. Overlapping stains are therefore finished one after
						// another, never in a single fade.
						oilstainIsCleaning = false;
						oilstain1.addAction(Actions.alpha(0, 0.5f));
						oilstain1.addAction(Actions.after(Actions.run(new Runnable()
						{
							
							@Override
							public void run ()
							{
								oilstain1.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				if (oilstain2Rectangle.overlaps(tissueBox.getRectangle()) && oilstain2.getColor().a > 0
				        && oilstainIsCleaning)
				{
					if (Math.abs(deltaX) >= oilstain2.getWidth())
					{
						panDistance2 += oilstain2.getWidth();
					}
					else
					{
						panDistance2 += Math.abs(deltaX);
					}
					if (panDistance2 > oilstain2.getWidth() * 3)
					{
						oilstainIsCleaning = false;
						oilstain2.addAction(Actions.alpha(0, 0.5f));
						oilstain2.addAction(Actions.after(Actions.run(new Runnable()
						{
							
							@Override
							public void run ()
							{
								oilstain2.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				if (oilstain3Rectangle.overlaps(tissueBox.getRectangle()) && oilstain3.getColor().a > 0
				        && oilstainIsCleaning)
				{
					if (Math.abs(deltaX) >= oilstain3.getWidth())
					{
						panDistance3 += oilstain3.getWidth();
					}
					else
					{
						panDistance3 += Math.abs(deltaX);
					}
					if (panDistance3 > oilstain3.getWidth() * 3)
					{
						oilstainIsCleaning = false;
						oilstain3.addAction(Actions.alpha(0, 0.5f));
						oilstain3.addAction(Actions.after(Actions.run(new Runnable()
						{
							
							@Override
							public void run ()
							{
								oilstain3.setVisible(false);
								oilstainIsCleaning = true;
							}
						})));
					}
				}
				
			}
		});
		propsBoard.addActor(tissueBox);
		
		brush = new Brush(assets.pass3atlas, assets);
		brush.setPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, -10);
		brush.setResetPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, -10);
		brush.addListener(new InputListener()
		{
			
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				if (isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				
				guideGroup.show(guideManager.brushGuideAnimation);
				propsBoard.toFront();
				brush.toFront();
				if (cueGroup.getX() >= 0)
				{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				// The same mouth-shut bite rule as the tissue box, but the brush goes straight
				// home through reset with no fly-off animation.
				if (!openMouth && brush.getActions().random() == null && brush.getY() + brush.getHeight() >= 350)
				{
					dog.bite();
					stage.removeTouchFocus(brush.getListeners().get(0), brush, brush, 0, 0);
					guideGroup.stop();
					brush.reset();
				}
				float x0 = brush.getX(), y0 = brush.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				brush.setPosition(x0, y0);
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				guideGroup.stop();
				brush.reset();
			}
		});
		// Scrubbing works only with the mouth open and acts on every tartar the brush overlaps
		// that is still shown, each with its own direction and distance fields. Each counted
		// stroke plays the brush animation.
		brush.addListener(new ActorGestureListener()
		{
			
			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY)
			{
				if (!openMouth)
				{
					return;
				}
				if (tartarDown_2.getRectangle().overlaps(brush.getRectangle()) && tartarDown_2.isVisible() && tartarDown_2.getColor().a > 0)
				{
					// An event counts only when its vertical direction differs from the previous
					// one for this tartar. A product of 0 or less also covers the very first
					// event, when the stored value is 0, so scrubbing up and down counts while a
					// steady one-way drag counts once.
					if (brushpanDirection1 * deltaY <= 0)
					{
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_2.getHeight() * 0.75)
						{
							brushpanDistance1 += tartarDown_2.getHeight() * 0.75;
						}
						else
						{
							brushpanDistance1 += Math.abs(deltaY);
						}
						// Alpha is 1 − distance / (3·height). Once that would reach 0.2 or less,
						// meaning distance ≥ 2.4·height, the tartar flashes at its tooth slot and
						// hides. Example: height 40 caps each stroke at 30 and needs 96 px, so at
						// least four counted strokes; after the first stroke, alpha is 0.75.
						if (1 - brushpanDistance1 / (3 * tartarDown_2.getHeight()) > 0.2)
						{
							tartarDown_2.getColor().a = (1 - brushpanDistance1
							        / (3 * tartarDown_2.getHeight()));
						}
						else
						{
							flashEfMg.showFlash(assets.teethPosition[1][2]);
							tartarDown_2.getColor().a = 0;
							tartarDown_2.setVisible(false);
						}
					}
					brushpanDirection1 = deltaY;
				}
				
				if (tartarDown_5.getRectangle().overlaps(brush.getRectangle()) && tartarDown_5.isVisible() && tartarDown_5.getColor().a > 0)
				{
					if (brushpanDirection2 * deltaY <= 0)
					{
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_5.getHeight() * 0.75)
						{
							brushpanDistance2 += tartarDown_5.getHeight() * 0.75;
						}
						else
						{
							brushpanDistance2 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance2 / (3 * tartarDown_5.getHeight()) > 0.2)
						{
							tartarDown_5.getColor().a = (1 - brushpanDistance2
							        / (3 * tartarDown_5.getHeight()));
						}
						else
						{
							flashEfMg.showFlash(assets.teethPosition[1][5]);
							tartarDown_5.getColor().a = 0;
							tartarDown_5.setVisible(false);
						}
					}
					brushpanDirection2 = deltaY;
					
				}
				
				if (tartarDown_6.getRectangle().overlaps(brush.getRectangle()) && tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0)
				{
					if (brushpanDirection3 * deltaY <= 0)
					{
						brush.brush();
						if (Math.abs(deltaY) >= tartarDown_6.getHeight() * 0.75)
						{
							brushpanDistance3 += tartarDown_6.getHeight() * 0.75;
						}
						else
						{
							brushpanDistance3 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance3 / (3 * tartarDown_6.getHeight()) > 0.2)
						{
							tartarDown_6.getColor().a = (1 - brushpanDistance3
							        / (3 * tartarDown_6.getHeight()));
						}
						else
						{
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a = 0;
							tartarDown_6.setVisible(false);
						}
					}
					brushpanDirection3 = deltaY;
					
				}
				
				if (tartarUp_2.getRectangle().overlaps(brush.getRectangle()) && tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0)
				{
					if (brushpanDirection4 * deltaY <= 0)
					{
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_2.getHeight() * 0.75)
						{
							brushpanDistance4 += tartarUp_2.getHeight() * 0.75;
						}
						else
						{
							brushpanDistance4 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance4 / (3 * tartarUp_2.getHeight()) > 0.2)
						{
							tartarUp_2.getColor().a = (1 - brushpanDistance4
							        / (3 * tartarUp_2.getHeight()));
						}
						else
						{
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a = 0;
							tartarUp_2.setVisible(false);
						}
					}
					brushpanDirection4 = deltaY;
					
				}
				
				if (tartarUp_5.getRectangle().overlaps(brush.getRectangle()) && tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0)
				{
					if (brushpanDirection5 * deltaY <= 0)
					{
						brush.brush();
						if (Math.abs(deltaY) >= tartarUp_5.getHeight() * 0.75)
						{
							brushpanDistance5 += tartarUp_5.getHeight() * 0.75;
						}
						else
						{
							brushpanDistance5 += Math.abs(deltaY);
						}
						if (1 - brushpanDistance5 / (3 * tartarUp_5.getHeight()) > 0.2)
						{
							tartarUp_5.getColor().a = (1 - brushpanDistance5
							        / (3 * tartarUp_5.getHeight()));
						}
						else
						{
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a = 0;
							tartarUp_5.setVisible(false);
						}
					}
					brushpanDirection5 = deltaY;
					
				}
			}
			
		});
		propsBoard.addActor(brush);
		
		// The preview pliers are added to the board hidden and stay there. Only the real pliers'
		// drag handler moves them and sets their alpha.
		_pliers = new Pliers(assets.pass3atlas, assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);
		
		pliers = new Pliers(assets.pass3atlas, assets);
		pliers.setPosition(1440 / (propsNum + 1) - pliers.getWidth() / 2 - 20, -10);
		pliers.setResetPosition(1440 / (propsNum + 1) - pliers.getWidth() / 2 - 20, -10);
		// Handles the real pliers. Grabbing and dragging follow the other props, while dropping on
		// a visible fang with the mouth open clamps it and starts the tap-to-pull phase in
		// checkCollision.
		plierListener = new InputListener()
		{
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				if (isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.pliersGuideAnimation);
				propsBoard.toFront();
				pliers.toFront();
				pliers.clip();
				if (cueGroup.getX() >= 0)
				{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				if (!openMouth && pliers.getActions().random() == null && pliers.getY() + pliers.getHeight() >= 350)
				{
					dog.bite();
					stage.removeTouchFocus(pliers.getListeners().get(0), pliers, pliers, 0, 0);
					guideGroup.stop();
					pliers.reset();
				}
				float x0 = pliers.getX(), y0 = pliers.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				pliers.setPosition(x0, y0);
				// The preview only appears with the mouth open. fangUp_1 is checked before
				// fangUp_6, so when the pliers overlap both, the first wins.
				if (!openMouth) return;
				// semi-transparent preview of where the pliers will grab
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle()) && fangUp_1.isVisible())
				{
					_pliers.resetPosition();
					_pliers.setRotation(0);
					// Clamp point: the pliers are centred on the fang horizontally, with their top
					// at two-thirds of the fang's height. Example: a fang at y 300 and 60 high
					// with 100-high pliers gives y = 300 + 40 − 100 = 240.
					_pliers.setPosition(
					        fangUp_1.getX() + fangUp_1.getWidth() / 2f - pliers.getWidth() / 2,
					        fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3 - pliers.getHeight());
					_pliers.prepareForPull(fangUp_1);
					
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}
				else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()) && fangUp_6.isVisible())
				{
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(
					        fangUp_6.getX() + fangUp_6.getWidth() / 2f - pliers.getWidth() / 2,
					        fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3 - pliers.getHeight());
					_pliers.prepareForPull(fangUp_6);
					_pliers.setVisible(true);
					_pliers.getColor().a = 0.5f;
				}
				else
				{
					_pliers.setVisible(false);
				}
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				// A release with the mouth still shut just sends the pliers home. A bite may
				// already have sent them there during the drag.
				if (!openMouth)
				{
					guideGroup.stop();
					pliers.reset();
					return;
				}
				// Dropping on a visible fang snaps the pliers to the clamp point and drops touch
				// focus. clear() removes the pliers' actions and listeners, so nothing else can
				// drag them. The fang image hides and isPull arms tap counting. isUsingProp stays
				// true until the new tooth is flung in.
				if (pliers.getRectangle().overlaps(fangUp_1.getRectangle()) && fangUp_1.isVisible())
				{
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(
					        fangUp_1.getX() + fangUp_1.getWidth() / 2f - pliers.getWidth() / 2,
					        fangUp_1.getY() + fangUp_1.getHeight() * 2 / 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(fangUp_1);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					fangUp_1.setVisible(false);
					teeth[0][2].toFront();
					if (tartarUp_2.getColor().a > 0)
					{
						tartarUp_2.toFront();
						flashEfMg.toFront();
					}
					
					isPull = true;
					isCanInstallNewTeeth = true;
				}
				else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()) && fangUp_6.isVisible())
				{
					_pliers.setVisible(false);
					isUsingProp = true;
					pliers.setPosition(
					        fangUp_6.getX() + fangUp_6.getWidth() / 2f - pliers.getWidth() / 2,
					        fangUp_6.getY() + fangUp_6.getHeight() * 2 / 3 - pliers.getHeight());
					stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
					pliers.clear();
					pliers.prepareForPull(fangUp_6);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					fangUp_6.setVisible(false);
					teeth[0][7].toFront();
					isPull = true;
					isCanInstallNewTeeth = true;
				}
				else
				{
					guideGroup.stop();
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);
		
		vacuumCleaner = new VacuumCleaner(assets.pass3atlas);
		vacuumCleaner.setPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.setResetPosition(480 / (propsNum + 1) - vacuumCleaner.getWidth() / 2 - 20, -10);
		vacuumCleaner.addListener(new InputListener()
		{
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
			{
				if (isUsingProp)
				{
					return false;
				}
				touchX = x;
				touchY = y;
				guideGroup.show(guideManager.vacuumCleanerGuideAnimation);
				propsBoard.toFront();
				// isTouched tells checkCollision that the vacuum is active. The open sound plays,
				// and 1 s later it switches to the loop sound, which touchUp or a bite stops.
				vacuumCleaner.isTouched = true;
				vacuumCleaner.toFront();
				vacuumCleaner.addAction((Actions.sequence(Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
					}
				}), Actions.delay(1), Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
						AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
					}
				}))));
				if (cueGroup.getX() >= 0)
				{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				return true;
			}
			
			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer)
			{
				if (!openMouth && vacuumCleaner.getActions().random() == null
				        && vacuumCleaner.getY() + vacuumCleaner.getHeight() >= 350)
				{
					dog.bite();
					stage.removeTouchFocus(vacuumCleaner.getListeners().get(0), vacuumCleaner, vacuumCleaner, 0,
					        0);
					guideGroup.stop();
					vacuumCleaner.isTouched = false;
					AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
					vacuumCleaner.reset();
				}
				float x0 = vacuumCleaner.getX(), y0 = vacuumCleaner.getY();
				if (x != touchX) x0 += x - touchX;
				if (y != touchY) y0 += y - touchY;
				vacuumCleaner.setPosition(x0, y0);
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button)
			{
				guideGroup.stop();
				vacuumCleaner.isTouched = false;
				AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
				vacuumCleaner.reset();
			}
		});
		propsBoard.addActor(vacuumCleaner);
		
		cueGroup = new Group();
		// Toggles only when no slide is running. An x of -50 or less counts as hidden, covering
		// both the -131 peek and the fully off-screen start, so a tap slides the board to 0 and
		// restarts the 6 s auto-hide. Otherwise the board slides back to -131.
		cueGroup.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				if (cueGroup.getActions().size == 0)
				{
					if (cueGroup.getX() <= -50)
					{
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else
					{
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		
		// A fling to the right opens a hidden board and resets its timer, and a fling to the left
		// hides a shown one. Other combinations and flings during a slide are ignored.
		cueGroup.addListener(new ActorGestureListener()
		{
			@Override
			public void fling (InputEvent event, float velocityX, float velocityY, int button)
			{
				if (cueGroup.getActions().size == 0)
				{
					if (cueGroup.getX() <= -50 && velocityX > 0)
					{
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else if (cueGroup.getX() > -50 && velocityX < 0)
					{
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen at x = −width. GameStart slides it to 0, and gameOver sends it
		// back to −width.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);
		
		cue_checkbox = new Image[5];
		for (int i = 0; i < cue_checkbox.length; i++)
		{
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Lays out two columns 58 px apart and rows 45 px apart, counted down from the board's
			// top. Index 0 lands at (45, h−55), 1 at (103, h−55), 2 at (45, h−100) and 4 at (45,
			// h−145).
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[5];
		for (int i = 0; i < cue_tick.length; i++)
		{
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_image = new Image[5];
		// Index order matches cue_tick as cueBoardUpdate sets it: 0 pan, 1 tissue box, 2 brush, 3
		// pliers, 4 vacuum cleaner.
		cue_image[0] = new Image(assets.pass3atlas.findRegion("cue_pan"));
		cue_image[1] = new Image(assets.pass3atlas.findRegion("cue_tissuebox"));
		cue_image[2] = new Image(assets.pass3atlas.findRegion("cue_brush"));
		cue_image[3] = new Image(assets.pass3atlas.findRegion("cue_pliers"));
		cue_image[4] = new Image(assets.pass3atlas.findRegion("cue_vacuumcleaner"));
		for (int i = 0; i < cue_image.length; i++)
		{
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		initClear();
		
		guideGroup = new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470 - guideGroup.getWidth(), 790 - guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x = −90, partly off-screen. GameStart slides it to x = 10 and gameOver slides
		// it fully out.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				// Only gameIsFinish is checked here, so unlike BACK this button can pause during
				// the intro as well as during play.
				if (!gameIsFinish)
				{
					AudioManager.getInstance().play(assets.sound_button_short);
					
					if (!Data.getInstance().isAdFree())
					{
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so the game below stays untouched while paused
		pause_black_cover.addListener(new ClickListener()
		{
			
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		NinePatch panelPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// Borders of 20 px plus a middle height of 160 give a panel 200 px tall. The title is
		// placed straddling its top edge.
		panelPatch.setMiddleHeight(160);
		pauseBoard = new Image(panelPatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
		        pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Leaves the level straight from the pause menu, doing the same unload and screen switch
		// as render's isCanSetScreen branch. It also logs the level3_03 quit event through
		// FlurryAgent once.
		quitButton.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if (mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass3atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
				{
					assets.manager.unload("data/pass3atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if (Data.getInstance().getFlurryPrefs().getBoolean("level3_03", false) == false)
				{
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level3", "level3_03");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_03", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				// Sends message 6 to the platform handler and hides the pause menu. Clearing
				// gameIsPause lets render resume game logic and stage.act on the next frame.
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Placed at y −100, below the screen, and kept untouchable. The finish sequence slides it
		// up and enables it only after it arrives.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_long);
				
				if (mainGame.pTypeIsLow)
				{
					assets.manager.unload("data/pass3atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else
				{
					assets.manager.unload("data/pass3atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);
		
		dialogueGroup = new Group();
		// Tapping the dialogue box or its label skips the typing. subNumber becomes length − 1, so
		// the next render tick increments it to the full length and shows the whole line. Example:
		// a 10-character line jumps from any point to all 10 characters on the next tick.
		dialogueGroup.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				subNumber = finalString.length() - 1;
			}
		});
		
		ui_stage.addActor(dialogueGroup);
		
		dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
		dialogueGroup.addActor(dialogBox);
		
		Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
		dialogueLabelStyle.font = assets.font_35;
		dialogueLabelStyle.fontColor = Color.DARK_GRAY;
		currentString = "";
		finalString = "A fierce dog. Be careful, try to stun it first!";
		dialogueLabel = new Label(currentString, dialogueLabelStyle);
		dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
		dialogueLabel.setWidth(dialogBox.getWidth() - 20);
		dialogueLabel.setWrap(true);
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				subNumber = finalString.length() - 1;
			}
		});
		
		dialogueGroup.addActor(dialogueLabel);
		
		ButtonStyle nextButtonStyle = new ButtonStyle();
		nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton = new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth() - nextButton.getWidth() - 10, 10);
		nextButton.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				AudioManager.getInstance().play(assets.sound_button_short);
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		
		// The subtitle loop runs while the intro line types out. render stops it once
		// currentString reaches the full line.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		
		super.show();
		
		// level1_03 is logged through FlurryAgent only on the first visit, guarded by the stored
		// flag. relevel1_03 below is logged on every show.
		if (Data.getInstance().getFlurryPrefs().getBoolean("level1_03", false) == false)
		{
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level1", "level1_03");
			FlurryAgent.logEvent("level", articleParams);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_03", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("relevel1", "relevel1_03");
		FlurryAgent.logEvent("relevel", articleParams);
	}
	
	@Override
	public void hide()
	{
		// stage.clear drops every game actor and its listeners. show() builds them all again from
		// scratch on the next visit.
		super.hide();
		stage.clear();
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
		super.dispose();
		if (stage != null) stage.dispose();
	}
	
	/**
	 * Ends the intro. Setting gameIsStart switches render from typing to game logic, and the pause
	 * button, cue board and props board slide in over 0.5 s.
	 */
	void GameStart()
	{
		gameIsStart = true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable()
		{
			
			@Override
			public void run ()
			{
				AudioManager.getInstance().play(assets.music_menu_bg);
				// The tap hint is shown only while the novice_pan pref is unset; the pan's
				// touchDown sets it. Each loop fades in over 0.2 s, rises 100 px while fading out
				// over 1 s, snaps back and waits 0.5 s.
				if (!Data.getInstance().getPrefs().getBoolean("novice_pan", false))
				{
					novice_fling.addAction(Actions.sequence(Actions.visible(true),
					        Actions.forever(Actions.sequence(Actions.fadeIn(0.2f),
					                Actions.parallel(Actions.moveBy(0, 100, 1), Actions.fadeOut(1, Interpolation.pow5In)),
					                Actions.moveBy(0, -100), Actions.delay(0.5f)))));
				}
				
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
		// The clear button starts disabled. cueBoardUpdate enables it when the mouth opens and
		// disables it again once all five boxes are ticked.
		clearDisable();
	}
	
	/**
	 * Creates every disease sprite, called once from render when the mouth opens. The addActor
	 * order sets the draw order: odors, teeth, fangs, stains, tartar, and the flash manager last
	 * so its flashes draw on top.
	 */
	void showDisease()
	{
		odor1 = new Odor(assets.pass3atlas, 1);
		odor1.setPosition(144, 330);
		odor1.setScale(0.9f);
		// Each odor's drift loop sums to zero, so it wanders without moving away. For odor1, x
		// goes −10, +30, −20 and y goes −20, +5, +15. Its scale pulses between 0.8 and 0.9 in a
		// separate forever action.
		odor1.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-10, -20, 2),
		        Actions.moveBy(30, 5, 2), Actions.moveBy(-20, 15, 2))));
		odor1.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 1),
		        Actions.scaleTo(0.9f, 0.9f, 1))));
		stage.addActor(odor1);
		
		odor2 = new Odor(assets.pass3atlas, 2);
		odor2.setPosition(217, 309);
		odor2.setScale(0.5f);
		odor2.addAction(Actions.forever(Actions.sequence(Actions.moveBy(10, 5, 1),
		        Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
		odor2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 1.2f),
		        Actions.scaleTo(0.5f, 0.5f, 1.2f))));
		stage.addActor(odor2);
		
		odor3 = new Odor(assets.pass3atlas, 3);
		odor3.setPosition(229, 334);
		odor3.setScale(0.7f);
		odor3.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-20, 10, 1.5f),
		        Actions.moveBy(20, -10, 1.5f))));
		odor3.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 2),
		        Actions.scaleTo(0.7f, 0.7f, 2))));
		stage.addActor(odor3);
		
		teeth = new Image[2][8];
		// left half from the atlas, right half and lower jaw mirrored
		for (int i = 0; i < 4; i++)
		{
			teeth[0][i] = new Image(assets.pass3atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion textureRegion = new TextureRegion(assets.pass3atlas.findRegion("toothup", i));
			textureRegion.flip(true, false);
			teeth[0][7 - i] = new Image(textureRegion);
			teeth[0][7 - i]
			        .setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			
			textureRegion = new TextureRegion(assets.pass3atlas.findRegion("toothup", i));
			textureRegion.flip(false, true);
			teeth[1][i] = new Image(textureRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			textureRegion = new TextureRegion(assets.pass3atlas.findRegion("toothup", i));
			textureRegion.flip(true, true);
			teeth[1][7 - i] = new Image(textureRegion);
			teeth[1][7 - i]
			        .setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		// The teeth in upper slots 1 and 6 start hidden, replaced by the fang images drawn 20 px
		// lower. They reappear through the pliers pull or through removeDisease.
		teeth[0][1].setVisible(false);
		teeth[0][6].setVisible(false);
		
		fangUp_1 = new CollisionImage(assets.pass3atlas.findRegion("fangup", 1));
		fangUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y - 20);
		stage.addActor(fangUp_1);
		
		fangUp_6 = new CollisionImage(assets.pass3atlas.findRegion("fangup", 6));
		fangUp_6.setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y - 20);
		stage.addActor(fangUp_6);
		
		oilstain1 = new Image(assets.pass3atlas.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 244);
		stage.addActor(oilstain1);
		oilstain1Rectangle = new Rectangle(oilstain1.getX(), oilstain1.getY(), oilstain1.getWidth(),
		        oilstain1.getHeight());
		
		oilstain2 = new Image(assets.pass3atlas.findRegion("oilstain", 1));
		oilstain2.setPosition(285, 189);
		stage.addActor(oilstain2);
		// oilstain2's hit area is a 50 px band starting 18 px above its bottom, and oilstain3's is
		// a 28 px band starting 40 px up. The tissue must reach those parts, while oilstain1 uses
		// its full bounds.
		oilstain2Rectangle = new Rectangle(oilstain2.getX(), oilstain2.getY() + 18, oilstain2.getWidth(), 50);
		
		oilstain3 = new Image(assets.pass3atlas.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 164);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(), oilstain3.getY() + 40, oilstain3.getWidth(), 28);
		
		tartarDown_2 = new CollisionImage(assets.pass3atlas.findRegion("tartardown", 2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		
		tartarDown_5 = new CollisionImage(assets.pass3atlas.findRegion("tartardown", 5));
		tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(tartarDown_5);
		
		tartarDown_6 = new CollisionImage(assets.pass3atlas.findRegion("tartardown", 6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		
		tartarUp_2 = new CollisionImage(assets.pass3atlas.findRegion("tartarup", 2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
		stage.addActor(tartarUp_2);
		
		tartarUp_5 = new CollisionImage(assets.pass3atlas.findRegion("tartarup", 5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y + 21);
		stage.addActor(tartarUp_5);
		
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
	}
	
	/**
	 * Called every frame once the mouth is open. It counts taps on clamped pliers to pull a fang,
	 * then lets an active vacuum swallow at most one overlapping odor at a time.
	 */
	public void checkCollision ()
	{
		if (pliers.getRectangle().overlaps(fangUp_1.getRectangle()))
		{
			// justTouched is true only on the frame a new touch begins, so each tap counts once
			// however long it is held.
			if (isPull && Gdx.input.justTouched())
			{
				touchTimes++;
				// Taps one to five only play the working sound and jiggle the pliers 4 px. The
				// sixth tap, when touchTimes exceeds 5, finishes the pull.
				if (touchTimes > 5)
				{
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					// Finishing sequence: jerk down 70 px, wait 0.2 s, raise the board and pliers
					// to the front, fly off to (480,170) in 0.5 s, then bring in the replacement
					// tooth.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
					        Actions.delay(0.2f), Actions.run(new Runnable()
					        {
						        
						        @Override
						        public void run ()
						        {
							        propsBoard.toFront();
							        pliers.toFront();
						        }
					        }),
					        Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable()
					        {
						
						        @Override
						        public void run ()
						        {
							        // The replacement tooth appears 50 px below its slot, fades in
							        // over 0.5 s and bobs 5 px up and down until the player flings
							        // it.
							        teeth[0][1]
							                .setPosition(
							                        assets.teethPosition[0][1].x,
							                        assets.teethPosition[0][1].y - 50);
							        teeth[0][1].getColor().a = 0;
							        teeth[0][1].setVisible(true);
							        teeth[0][1].addAction(Actions.parallel(
							                Actions.alpha(1, 0.5f),
							                Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),
							                        Actions.moveBy(0, -5, 0.5f)))));
							        teeth[0][1].addListener(new ActorGestureListener()
							        {
								        @Override
								        public void fling (InputEvent event, float velocityX, float velocityY, int button)
								        {
									        // An upward fling, with positive velocityY since
									        // scene2d's y points up, installs the tooth once. The
									        // listener removes itself, the bobbing stops and the
									        // tooth slides home, and the healed flag is set only
									        // when that move ends. isUsingProp is cleared here, so
									        // the other props stay locked until then.
									        if (velocityY > 0 && isCanInstallNewTeeth)
									        {
										        isCanInstallNewTeeth = false;
										        teeth[0][1].removeListener(this);
										        teeth[0][1].clearActions();
										        teeth[0][1].getColor().a = 1;
										        teeth[0][1].addAction(Actions.moveTo(
										                assets.teethPosition[0][1].x,
										                assets.teethPosition[0][1].y, 0.5f));
										        teeth[0][1].addAction(Actions.after(Actions.run(new Runnable()
										        {
											        @Override
											        public void run ()
											        {
												        fangUp_1IsHealed = true;
											        }
										        })));
										        
										        isUsingProp = false;
										        guideGroup.stop();
									        }
								        }
							        });
							        // The pliers go back to their slot, and plierListener is added
							        // again because clear() removed it at clamp time.
							        isClamp = true;
							        pliers.resetPosition();
							        pliers.addListener(plierListener);
						        }
					        })));
					
					// isPull and the count reset at once, so further taps during the exit
					// animation do nothing.
					isPull = false;
					touchTimes = 0;
				}
				else
				{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}
				
			}
		}
		else if (pliers.getRectangle().overlaps(fangUp_6.getRectangle()))
		{
			if (isPull && Gdx.input.justTouched())
			{
				touchTimes++;
				if (touchTimes > 5)
				{
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out),
					        Actions.delay(0.2f), Actions.run(new Runnable()
					        {
						        
						        @Override
						        public void run ()
						        {
							        propsBoard.toFront();
							        pliers.toFront();
						        }
					        }),
					        Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable()
					        {
						
						        @Override
						        public void run ()
						        {
							        teeth[0][6]
							                .setPosition(
							                        assets.teethPosition[0][6].x,
							                        assets.teethPosition[0][6].y - 50);
							        teeth[0][6].getColor().a = 0;
							        teeth[0][6].setVisible(true);
							        teeth[0][6].addAction(Actions.parallel(
							                Actions.alpha(1, 0.5f),
							                Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),
							                        Actions.moveBy(0, -5, 0.5f)))));
							        teeth[0][6].addListener(new ActorGestureListener()
							        {
								        @Override
								        public void fling (InputEvent event, float velocityX, float velocityY, int button)
								        {
									        if (velocityY > 0 && isCanInstallNewTeeth)
									        {
										        isCanInstallNewTeeth = false;
										        teeth[0][6].removeListener(this);
										        teeth[0][6].clearActions();
										        teeth[0][6].getColor().a = 1;
										        teeth[0][6].addAction(Actions.moveTo(
										                assets.teethPosition[0][6].x,
										                assets.teethPosition[0][6].y, 0.5f));
										        teeth[0][6].addAction(Actions.after(Actions.run(new Runnable()
										        {
											        @Override
											        public void run ()
											        {
												        fangUp_6IsHealed = true;
											        }
										        })));
										        
										        isUsingProp = false;
										        guideGroup.stop();
									        }
								        }
							        });
							        isClamp = true;
							        pliers.resetPosition();
							        pliers.addListener(plierListener);
						        }
					        })));
					
					isPull = false;
					touchTimes = 0;
				}
				else
				{
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
				}
			}
		}
		// Odors are checked in the order 1, 2, 3, and only the first visible one under the active
		// vacuum is considered. isSunking stops a new swallow from starting until the current one
		// ends.
		if (vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle()))
		{
			if (!isSunking && odor1.isVisible())
			{
				isSunking = true;
				odor1.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor1.clearActions();
				// The odor is pulled to a point 25 px right of the vacuum's left edge and 20 px
				// below its top while it scales to 0 over 0.3 s. Actions.after waits for both
				// actions, then hides the odor and clears isSunking.
				odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
				        vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight() / 2, 0.3f));
				odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor1.addAction(Actions.after(Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						odor1.setVisible(false);
						isSunking = false;
					}
				})));
			}
			
		}
		else if (vacuumCleaner.isTouched && odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle()))
		{
			if (!isSunking && odor2.isVisible())
			{
				isSunking = true;
				odor2.toFront();
				propsBoard.toFront();
				vacuumCleaner.toFront();
				odor2.clearActions();
				odor2.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor2.getWidth() / 2,
				        vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight() / 2, 0.3f));
				odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
				odor2.addAction(Actions.after(Actions.run(new Runnable()
				{
					
					@Override
					public void run ()
					{
						odor2.setVisible(false);
						isSunking = false;
					}
				})));
			}
			
		}
		else if (vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())
		        && !isSunking && odor3.isVisible())
		{
			isSunking = true;
			odor3.toFront();
			propsBoard.toFront();
			vacuumCleaner.toFront();
			odor3.clearActions();
			odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
			        vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight() / 2, 0.3f));
			odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
			odor3.addAction(Actions.after(Actions.run(new Runnable()
			{
				
				@Override
				public void run ()
				{
					odor3.setVisible(false);
					isSunking = false;
				}
			})));
		}
	}
	
	/**
	 * Called every frame after GameStart. It auto-hides the cue board and ticks each box the first
	 * frame its condition holds, with a wiggle and a "great" popup.
	 */
	void cueBoardUpdate (float delta)
	{
		if (cueGroup.getX() >= 0)
		{
			cueShowTime += delta;
			// The board hides after 6 s fully shown, but only when no slide is running, so a
			// pending move is never interrupted.
			if (cueShowTime >= 6 && cueGroup.getActions().size == 0)
			{
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		// Box 0 is ticked when the mouth opens. The same branch enables the clear button and
		// removes the pan hint if it is still showing.
		if (openMouth && !cue_tick[0].isVisible())
		{
			cue_tick[0].setVisible(true);
			// The wiggle's rotations sum to zero (+5, −10, +5 over 0.4 s), so the board ends
			// upright. Every tick below uses the same wiggle.
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
			        Actions.rotateBy(5, 0.1f)));
			great.showGreat();
			clearEnable();
			if (novice_fling.isVisible())
			{
				novice_fling.setVisible(false);
			}
		}
		if (openMouth)
		{
			if (!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible()
			        && !cue_tick[1].isVisible())
			{
				cue_tick[1].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
				        Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible()
			        && !tartarUp_2.isVisible() && !tartarUp_5.isVisible() && !cue_tick[2].isVisible())
			{
				cue_tick[2].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
				        Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			if (fangUp_1IsHealed && fangUp_6IsHealed && !cue_tick[3].isVisible())
			{
				cue_tick[3].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
				        Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[4].isVisible())
			{
				cue_tick[4].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f),
				        Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		
		// Once all five boxes are ticked, the clear button is disabled. The touchable check makes
		// clearDisable run only once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible()
		        && cue_tick[4].isVisible() && clearGroup.getTouchable() != Touchable.disabled)
		{
			clearDisable();
		}
	}
	
	/**
	 * Each call removes every sprite still left in the first unfinished stage, flashing over each
	 * and hiding it when the flash's 0.2 s delay ends. Later stages wait for the next call. Fangs
	 * healed here show the stock tooth at once, without the pliers or a fling.
	 */
	@Override
	public void removeDisease ()
	{
		// clears one disease stage at a time: oil stains, then tartar, then fangs, then odors
		if (!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible())
		{
			if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible() && !tartarDown_6.isVisible()
			        && !tartarUp_2.isVisible() && !tartarUp_5.isVisible())
			{
				if (fangUp_1IsHealed && fangUp_6IsHealed)
				{
					if (odor1.isVisible() || odor2.isVisible() || odor3.isVisible())
					{
						
						if (odor1.isVisible())
						{
							RemoveFlash(odor1.getX() + odor1.getWidth() / 2, odor1.getY() + odor1.getHeight() / 2,
							        new Runnable()
							        {
								        @Override
								        public void run ()
								        {
									        odor1.setVisible(false);
								        }
							        });
							
						}
						
						if (odor2.isVisible())
						{
							RemoveFlash(odor2.getX() + odor2.getWidth() / 2, odor2.getY() + odor2.getHeight() / 2,
							        new Runnable()
							        {
								        @Override
								        public void run ()
								        {
									        odor2.setVisible(false);
								        }
							        });
							
						}
						if (odor3.isVisible())
						{
							RemoveFlash(odor3.getX() + odor3.getWidth() / 2, odor3.getY() + odor3.getHeight() / 2,
							        new Runnable()
							        {
								        @Override
								        public void run ()
								        {
									        odor3.setVisible(false);
								        }
							        });
							
						}
						
					}
				}
				else
				{
					if (!fangUp_1IsHealed)
					{
						RemoveFlash(assets.teethPosition[0][1], new Runnable()
						{
							@Override
							public void run ()
							{
								fangUp_1.setVisible(false);
								teeth[0][1].setVisible(true);
								fangUp_1IsHealed = true;
							}
						});
						
					}
					if (!fangUp_6IsHealed)
					{
						RemoveFlash(assets.teethPosition[0][6], new Runnable()
						{
							@Override
							public void run ()
							{
								fangUp_6.setVisible(false);
								teeth[0][6].setVisible(true);
								fangUp_6IsHealed = true;
							}
						});
						
					}
				}
			}
			else
			{
				if (tartarDown_2.isVisible())
				{
					RemoveFlash(assets.teethPosition[1][2], new Runnable()
					{
						@Override
						public void run ()
						{
							tartarDown_2.setVisible(false);
						}
					});
					
				}
				if (tartarDown_5.isVisible())
				{
					RemoveFlash(assets.teethPosition[1][5], new Runnable()
					{
						@Override
						public void run ()
						{
							tartarDown_5.setVisible(false);
						}
					});
					
				}
				if (tartarDown_6.isVisible())
				{
					RemoveFlash(assets.teethPosition[1][6], new Runnable()
					{
						@Override
						public void run ()
						{
							tartarDown_6.setVisible(false);
						}
					});
					
				}
				if (tartarUp_2.isVisible())
				{
					RemoveFlash(assets.teethPosition[0][2], new Runnable()
					{
						@Override
						public void run ()
						{
							tartarUp_2.setVisible(false);
						}
					});
					
				}
				if (tartarUp_5.isVisible())
				{
					RemoveFlash(assets.teethPosition[0][5], new Runnable()
					{
						@Override
						public void run ()
						{
							tartarUp_5.setVisible(false);
						}
					});
					
				}
			}
		}
		else
		{
			if (oilstain1.isVisible())
			{
				// Stain flashes are placed at the stain's right edge and vertical middle. Odor
				// flashes use the odor's centre.
				RemoveFlash(oilstain1.getX() + oilstain1.getWidth(),
				        oilstain1.getY() + oilstain1.getHeight() / 2, new Runnable()
				        {
					        @Override
					        public void run ()
					        {
						        oilstain1.setVisible(false);
					        }
				        });
			}
			if (oilstain2.isVisible())
			{
				RemoveFlash(oilstain2.getX() + oilstain2.getWidth(),
				        oilstain2.getY() + oilstain2.getHeight() / 2, new Runnable()
				        {
					        @Override
					        public void run ()
					        {
						        oilstain2.setVisible(false);
					        }
				        });
				
			}
			if (oilstain3.isVisible())
			{
				RemoveFlash(oilstain3.getX() + oilstain3.getWidth(),
				        oilstain3.getY() + oilstain3.getHeight() / 2, new Runnable()
				        {
					        @Override
					        public void run ()
					        {
						        oilstain3.setVisible(false);
					        }
				        });
				
			}
		}
		flurryFirstUse(3);
	}
	
	/**
	 * Takes a FlashEffectManager from flashPool, adds it to ui_stage and flashes at pos. After 0.2
	 * s it runs removeTask and returns the manager to the pool.
	 */
	void RemoveFlash (Vector2 pos, Runnable removeTask)
	{
		float flashDelay = 0.2f;
		final FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(pos);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(flashDelay), Actions.run(removeTask),
		        Actions.run(new Runnable()
		{
			@Override
			public void run ()
			{
				flashPool.free(flashEffectManager);
			}
		})));
	}
	
	/**
	 * Same as the Vector2 version, taking a computed point instead.
	 */
	void RemoveFlash (float x, float y, Runnable removeTask)
	{
		float flashDelay = 0.2f;
		final FlashEffectManager flashEffectManager = flashPool.obtain();
		ui_stage.addActor(flashEffectManager);
		flashEffectManager.showFlash(x, y);
		flashEffectManager.addAction(Actions.sequence(Actions.delay(flashDelay), Actions.run(removeTask),
		        Actions.run(new Runnable()
		{
			@Override
			public void run ()
			{
				flashPool.free(flashEffectManager);
			}
		})));
	}
	
	/**
	 * Runs every frame while the mouth is open. It fires once, when both fangs are healed and all
	 * three odors, three stains and five tartars are hidden; gameIsFinish blocks any repeat.
	 */
	public void gameOver ()
	{
		if (fangUp_1IsHealed
		        && fangUp_6IsHealed
		        && !odor1.isVisible()
		        && !odor2.isVisible()
		        && !odor3.isVisible()
		        && !oilstain1.isVisible()
		        && !oilstain2.isVisible()
		        && !oilstain3.isVisible()
		        && !tartarDown_2.isVisible()
		        && !tartarDown_5.isVisible()
		        && !tartarDown_6.isVisible()
		        && !tartarUp_2.isVisible()
		        && !tartarUp_5.isVisible()
		        && !gameIsFinish)
		{
			gameIsFinish = true;
			// After 1 s the props board drops away. The music then stops, the photo plays and a
			// white cover fades in over 0.3 s. At full white the frame shows and the game pauses;
			// the cover then fades out over 0.5 s, hides, and 0.5 s later the done button rises.
			stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable()
			{
				public void run ()
				{
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
					        Actions.run(new Runnable()
					        {
						public void run ()
						{
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true),
							        Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable()
							        {
								public void run ()
								{
									frame.setVisible(true);
									// Setting gameIsPause halts stage.act and game logic in
									// render. ui_stage keeps acting, so the flash, frame and done
									// button can still animate.
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable()
							{
								public void run ()
								{
									// The target height scales with screen density over screen
									// height. Example: density 2 on an 800×1600 screen gives 20 +
									// 64·2·800/1600 = 84.
									done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20
									        + 64
									        * Gdx.graphics.getDensity()
									        * 800
									        / Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable()
									{
										@Override
										public void run ()
										{
											done.setTouchable(Touchable.enabled);
											if (!Data.getInstance().isAdFree())
											{
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												
												// Message 5 goes to the platform handler for players
												// who are not ad-free. Message 9 follows as well
												// when Data.getInterrupt() is 2 or more.
												if (Data.getInstance().getInterrupt() >= 2)
												{
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
												}
											}
										}
									})));
								}
							})));
						}
					})));
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f,
					        Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f,
					        Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			
			// These run at once, not after the delay. The level is stored as passed, touch focus
			// is cancelled so any dragged prop stops, and isUsingProp is set so no prop can be
			// grabbed again.
			Data.getInstance().getPrefs().putBoolean("pass3", true);
			Data.getInstance().getPrefs().flush();
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp = true;
			
			// level2_03 is logged through FlurryAgent only on the first completion, guarded by the
			// stored flag. relevel2_03 below is logged on every completion.
			if (Data.getInstance().getFlurryPrefs().getBoolean("level2_03", false) == false)
			{
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level2", "level2_03");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_03", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel2", "relevel2_03");
			FlurryAgent.logEvent("relevel", articleParams);
		}
	}
}
