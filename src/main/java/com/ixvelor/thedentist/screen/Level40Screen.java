/*
 * Runs one dental level as a libGDX screen: the player drags tools from a bottom board onto a
 * mouth to flick away eight residue pieces, brush off three tartar spots and steer an endoscope
 * into the throat, which hands control to a separate endoscope screen. show() rebuilds all actors
 * each time the screen appears and reads per-item flags from the Data singleton, so progress
 * survives the trip to the endoscope screen and back; hide() clears the game stage. Each unpaused
 * frame, render() picks the face expression, checks tool collisions, updates the task checklist
 * and tests for the finish before acting the game stage. The UI stage, which holds the pause menu,
 * flash effects and done button, keeps acting even while paused. Finishing saves a pass flag,
 * plays a photo sequence and reveals a done button that leaves for the level-select or loading
 * screen.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
import com.ixvelor.thedentist.CollisionImage;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.ExpressionAct;
import com.ixvelor.thedentist.ExpressionManager;
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.BigBrush;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Ionizer;
import com.ixvelor.thedentist.props.MagicWand;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level40Screen extends BaseScreen{
	
	Image background;
	
	Image shemale;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	/**
	 * Face expression selector read by chooseExpression(): 0 is the idle face and 1 is the face
	 * shown while a tool is held. The tool listeners set it to 1 half a second after a touch and
	 * back to 0 on release.
	 */
	int state = 0;
	
	/**
	 * Throat target in game-stage coordinates. The endoscope tip must fall inside it while the
	 * screen is touched to open the endoscope screen.
	 */
	Circle throatCircle;
	/**
	 * Indexed [jaw][slot]: row 0 is the upper jaw and row 1 the lower jaw, eight slots each.
	 * Positions come from assets.teethPosition with the same indices.
	 */
	Image[][] teeth;
	
	/**
	 * Removable residue pieces. An invisible piece counts as removed for the checklist,
	 * removeDisease() and gameOver().
	 */
	CollisionImage residue1,residue2,residue3,residue4,residue5,residue6,residue7,residue8;
	/**
	 * Per-residue guards that stop checkCollision() from starting a second flick animation on a
	 * piece while its first one runs. Each is cleared when the flick starts and set again once the
	 * piece is hidden.
	 */
	boolean isPinch1 = true,isPinch2 = true,isPinch3 = true,isPinch4 =true,isPinch5 = true,isPinch6 = true,isPinch7 = true,isPinch8 = true;
	
	float brushpanDirection1 = 0,brushpanDirection2 = 0,brushpanDirection3 = 0;
	float brushpanDistance1 = 0,brushpanDistance2 = 0,brushpanDistance3 = 0;
	
	/**
	 * Tartar spots, named after the jaw and tooth slot they sit on. They are removed by the brush
	 * in checkCollision() or by removeDisease().
	 */
	CollisionImage tartarDown_4,tartarUp_3,tartarUp_6;
	
	/**
	 * Pool of flash effects used by RemoveFlash. Each flash goes back to the pool after its
	 * callback runs, so repeated clears reuse objects.
	 */
	Pool<FlashEffectManager> flashPool;
	
	/**
	 * Single flash actor on the game stage, shown after a tartar spot fades out under the brush.
	 */
	FlashEffectManager flashEfMg;
	
	/**
	 * Tool tray: the board plus all tools. It sits 250 below the screen until the level starts,
	 * then slides to y 0. gameOver() slides it back down.
	 */
	Group propsBoard;
	Image board;
	
	Ionizer ionizer;	
	BigBrush brush;	
	Image endoscope;
	/**
	 * Scratch vector reused every frame for the endoscope tip, so no allocation happens per frame.
	 */
	Vector2 endoscopePoint;	
	Glasstweezers glasstweezers;	
	InputListener glasstweezersListener;
	MagicWand magic_wand;	
	/**
	 * Slide-out checklist with three tasks: residues, tartar and endoscope. It is fully shown at x
	 * 0 and tucked in at x -131.
	 */
	Group cueGroup;	
		Image cue_board;
		Image[] cue_checkbox;
		Image[] cue_mark;
		Image[] cue_image;
		Image[] cue_tick;		
	/**
	 * Seconds the checklist has stayed fully shown. cueBoardUpdate tucks it away after 6.
	 */
	float cueShowTime;
	ShowGreat great;
	
	NewButton pauseButton;
	Group pauseGroup;
		Image pauseBoard,pauseTitle;
		NewButton quitButton,continueButton;
	Image pause_black_cover;
		
	NewButton done;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * True once gameplay logic may run. It is set at once when the endoscope task is already done,
	 * otherwise by GameStart().
	 */
	boolean gameIsStart;	
	/**
	 * Stops game-stage logic and acting in render() while the UI stage keeps running. It is set by
	 * the pause menu and also at the end of the finish sequence.
	 */
	boolean gameIsPause;	
	/**
	 * Latches true the first frame gameOver() sees every task done, so the finish sequence and its
	 * saves run once per show().
	 */
	boolean gameIsFinish;
	
	Image frame;
	/**
	 * Full-screen white image faded in and out to imitate a camera flash at the finish.
	 */
	Image flashCover;
	
	/**
	 * Touch point in the grabbed tool's local coordinates, recorded on touchDown. It is shared by
	 * all tool listeners because only the tool being dragged updates it.
	 */
	float touchX,touchY;
	
	GameStage stage;
	
	/**
	 * Created on first use and then reused, so later throat hits switch back to the same endoscope
	 * screen instance.
	 */
	Level40EndoscopeScreen level40EndoscopeScreen;
	
	public Level40Screen(TheDentist mainGame,SpriteBatch batch,Assets assets) {
		super(mainGame,batch,assets);
	}
	
	/**
	 * Resets per-visit state before show() builds actors. Expression assets come from pass28atlas,
	 * so the atlas must already be loaded when this runs.
	 */
	void init(){
		
		expressionManager = new ExpressionManager(assets.pass28atlas,4);
		
		// Returning from the endoscope screen with its task done skips the intro: the game is live
		// immediately and GameStart() is not called.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			gameIsStart = false;
		}else {
			gameIsStart = true;
		}
		
		gameIsPause = false;
		
		gameIsFinish = false;
		
		state = 0;
		
		// Re-arm all residue guards, since a flick cut off by a previous hide() may have left one
		// false.
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
				
		brushpanDirection1 = 0;
		brushpanDirection2 = 0;
		brushpanDirection3 = 0;
		
		brushpanDistance1 = 0;
		brushpanDistance2 = 0;
		brushpanDistance3 = 0;
		
		cueShowTime = 0;
		
		// Pool factory: obtain() builds a new FlashEffectManager only when no freed one is
		// waiting.
		flashPool = new Pool<FlashEffectManager>(){
			
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};

	}

	@Override
	public void render(float delta) {
		// Clears to opaque black before both stages draw.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
		// While paused, no game logic runs and the game stage is not acted, so its running
		// animations freeze in place; it is still drawn.
		if (!gameIsPause) {
			
			chooseExpression();
			
			// Checks run in a fixed order each frame: clamp the endoscope, handle tool hits (which
			// may switch screens), update the checklist, then test for the finish.
			if (gameIsStart) {
				endoscopeUpdate();
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			// act() with no delta lets the stage take the frame time itself.
			stage.act();
		}
		stage.draw();
		
		// The UI stage acts and draws even while paused so the pause menu, buttons and flash
		// effects keep working and render on top of the game.
		ui_stage.act();
		ui_stage.draw();
		
		// Set by the back key on the pause menu. The atlases are unloaded and the screen switched
		// here, after drawing, instead of inside the input handler.
		if (isCanSetScreen) {
			// Low-profile devices use the _low atlas variants and return through the loading
			// screen with state 51; others go straight to the level-select screen.
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/"+"pass28atlas"+"_low.atlas");
				assets.manager.unload("data/"+"bg1atlas"+"_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/"+"pass28atlas"+".atlas");
				assets.manager.unload("data/"+"bg1atlas"+".atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}					
		}
		
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		
		// Only on non-low devices does show() load these atlases itself; otherwise it relies on
		// them being loaded already.
		if(!mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass28atlas"+".atlas")){
				assets.manager.load("data/pass28atlas"+".atlas", TextureAtlas.class);
				// Blocks on the asset manager until loading finishes, so the atlas is ready for
				// the findRegion calls below.
				while(!assets.manager.update()){}
				assets.pass28atlas = assets.manager.get("data/pass28atlas"+".atlas",TextureAtlas.class);
			}			
			if(!assets.manager.isLoaded("data/bg1atlas"+".atlas")){
				assets.manager.load("data/bg1atlas"+".atlas", TextureAtlas.class);
				while(!assets.manager.update()){}
				assets.bg1atlas = assets.manager.get("data/bg1atlas"+".atlas",TextureAtlas.class);
			}
		}
		
		// Must run before actors are built, because it creates the expression manager and the
		// flash pool they use.
		init();
		
		// Initialize stage
		stage = new GameStage(480,800, false, batch);
		
		// Handle return key press
		stage.addListener(new InputListener(){

			// Back-key handler. The first matching case wins: small full-screen overlay, prompt,
			// store, then pause or quit when the level is running.
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				
				if (keycode == Input.Keys.BACK) {
					
					// Sends an empty message to the platform handler instead of acting in the game
					// while that overlay is showing.
					if (com.doodlemobile.gamecenter.Platform.isFullScreenSmallShowing()) {
						com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f),visible(false)));
					}else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0f, 0f,0.2f),moveTo(240, 400,0.2f)), visible(false)));
						black_cover.addAction(sequence(alpha(0f, 0.2f), visible(false)));
					}else {
						
						// Back does nothing in game terms before the level starts or after it
						// finishes.
						if (gameIsStart && !gameIsFinish) {
							// A second back press while the pause menu is open quits: progress
							// flags are reset and render() performs the screen switch.
							if (pauseGroup.isVisible()) {
								
								AudioManager.getInstance().stopMusic();
								
								AudioManager.getInstance().play(assets.sound_button_long);
								
								// Clears the saved level progress, so the next visit starts from
								// scratch.
								Data.getInstance().initLevel40();
								
								isCanSetScreen = true;
								
								// Logs this analytics event only once per install, using a stored
								// boolean as the marker.
								if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_40", false)) {
									
									Map<String, String> flurryMap = new HashMap<String, String>();
									flurryMap.put("level3", "level3_40");
									FlurryAgent.logEvent("level", flurryMap);
									
									Data.getInstance().getFlurryPrefs().putBoolean("level3_40", true);
									Data.getInstance().getFlurryPrefs().flush();
								}
								
							}else {
								AudioManager.getInstance().play(assets.sound_button_short);
								
								// When ads are not disabled, sends an empty message to the
								// platform handler as the pause menu opens.
								if (!Data.getInstance().isAdFree()) {
									com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
								}
								
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								
								gameIsPause = true;
							}
						}
					}
					
				}
				
				// Delegates to InputListener's keyDown for its return value.
				return super.keyDown(event, keycode);
			}
			
		});
		
		// Fresh UI stage each show(). The multiplexer below gives it input before the game stage,
		// so buttons and covers on top catch touches first.
		ui_stage = new Stage(480,800, false, batch);
		
		// Compose an input multiplexer for the two stages
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
		
		// Use the multiplexer in Gdx.input
		Gdx.input.setInputProcessor(multiplexer);
		
		// Actors are added back to front: background, face, expression overlay, teeth, dirt,
		// flash, then the tool tray and checklist.
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		shemale = new Image(assets.pass28atlas.findRegion("shemale"));
		shemale.setPosition(18, 0);
		stage.addActor(shemale);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Circle centred at (240, 364) with radius 22 marks the throat opening.
		throatCircle = new Circle(240, 364, 22);
		
		teeth = new Image[2][8];
		
		// Only four upper-tooth regions exist; each iteration fills four slots. For example, i = 0
		// fills [0][0], its horizontal mirror [0][7], the vertical flip [1][0] and the double flip
		// [1][7].
		for (int i = 0; i < 4; i++) {
			
			teeth[0][i] = new Image(assets.pass28atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			// A new TextureRegion is made before flipping, so the atlas region used unflipped by
			// teeth[0][i] is not altered.
			TextureRegion tmpR1 = new TextureRegion(assets.pass28atlas.findRegion("toothup",i));
			tmpR1.flip(true, false);					
			teeth[0][7-i] = new Image(tmpR1);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);

			
			
			// Vertical flip turns an upper tooth into the lower one in the same column.
			TextureRegion tmpR2 = new TextureRegion(assets.pass28atlas.findRegion("toothup",i));
			tmpR2.flip(false, true);
			teeth[1][i] = new Image(tmpR2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion tmpR22 = new TextureRegion(assets.pass28atlas.findRegion("toothup",i));
			tmpR22.flip(true, true);
			teeth[1][7-i] = new Image(tmpR22);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);

		}
		
		// MathUtils.random(0, 4) is inclusive, so each residue shows one of five region variants
		// at random on every show(). Offsets from the tooth position place it on that tooth.
		residue1 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue1.setPosition(assets.teethPosition[0][2].x + 5, assets.teethPosition[0][2].y + 12);
		stage.addActor(residue1);
		// A piece already removed before the endoscope visit stays hidden when the screen is
		// rebuilt.
		if (Data.getInstance().level40_residue1) {
			residue1.setVisible(false);
		}
		
		residue2 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue2.setPosition(assets.teethPosition[0][7].x + 5, assets.teethPosition[0][7].y + 15);
		stage.addActor(residue2);
		if (Data.getInstance().level40_residue2) {
			residue2.setVisible(false);
		}
		
		residue3 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue3.setPosition(assets.teethPosition[0][5].x - 3, assets.teethPosition[0][5].y + 20);
		stage.addActor(residue3);
		if (Data.getInstance().level40_residue3) {
			residue3.setVisible(false);
		}
		
		residue4 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue4.setPosition(assets.teethPosition[1][2].x + 10, assets.teethPosition[1][2].y + 5);
		stage.addActor(residue4);
		if (Data.getInstance().level40_residue4) {
			residue4.setVisible(false);
		}
		
		residue5 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue5.setPosition(assets.teethPosition[1][5].x + 10, assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);
		if (Data.getInstance().level40_residue5) {
			residue5.setVisible(false);
		}
		
		residue6 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue6.setPosition(assets.teethPosition[0][1].x + 5, assets.teethPosition[0][1].y + 10);
		stage.addActor(residue6);
		if (Data.getInstance().level40_residue6) {
			residue6.setVisible(false);
		}
		
		residue7 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue7.setPosition(assets.teethPosition[1][7].x + 5, assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		if (Data.getInstance().level40_residue7) {
			residue7.setVisible(false);
		}
		
		residue8 = new CollisionImage(assets.pass28atlas.findRegion("new_residue",MathUtils.random(0, 4)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);
		if (Data.getInstance().level40_residue8) {
			residue8.setVisible(false);
		}
		
		// Tartar images sit exactly on their tooth position and reuse the tooth-slot index in the
		// region name.
		tartarDown_4 = new CollisionImage(assets.pass28atlas.findRegion("bad_tartardown",4));
		tartarDown_4.setPosition(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y);
		stage.addActor(tartarDown_4);
		if (Data.getInstance().level40_tartarDown_4) {
			tartarDown_4.setVisible(false);
		}
		
		tartarUp_3 = new CollisionImage(assets.pass28atlas.findRegion("bad_tartarup",3));
		tartarUp_3.setPosition(assets.teethPosition[0][3].x, assets.teethPosition[0][3].y);
		stage.addActor(tartarUp_3);
		if (Data.getInstance().level40_tartarUp_3) {
			tartarUp_3.setVisible(false);
		}
		
		tartarUp_6 = new CollisionImage(assets.pass28atlas.findRegion("bad_tartarup",6));
		tartarUp_6.setPosition(assets.teethPosition[0][6].x, assets.teethPosition[0][6].y);
		stage.addActor(tartarUp_6);
		if (Data.getInstance().level40_tartarUp_6) {
			tartarUp_6.setVisible(false);
		}
		
		// Single flash for brush hits; pooled flashes from RemoveFlash go on the UI stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		propsBoard = new Group();
		
		// Before the intro the tray waits 250 below the screen for GameStart() to slide it up; on
		// return from the endoscope it is placed in view at once.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			propsBoard.setPosition(0, -250);
		}else {
			propsBoard.setPosition(0, 0);
		}
		
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		// Each tool has a home position, and reset() presumably returns it there on release. The
		// ionizer's home is centred at x 80.
		ionizer = new Ionizer(assets.pass28atlas,assets);								
		ionizer.setPosition(80-ionizer.getWidth()/2, 0);
		ionizer.setResetPosition(80-ionizer.getWidth()/2, 0);
		ionizer.addListener(new InputListener(){
			
			// Records the grab point, brings the tray and tool above other actors, and tucks the
			// checklist away if it is fully shown.
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				
				ionizer.setTouchState(true);
				ionizer.move();
				
				ionizer.toFront();
				
				// The face switches to the worried expression only if the tool is still held after
				// 0.5 s of stage time.
				ionizer.addAction(sequence(delay(0.5f), run(new Runnable() {					
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				// cueGroup at x >= 0 means fully shown; it slides to -131, leaving only its edge
				// in view.
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
				}
				
				return true;
			}
			
			// The grab point stays under the finger. For example, grabbed at local x 10, a finger
			// at local x 15 moves the tool +5, bringing the grab point back to local x 10.
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float ionizerX = ionizer.getX();
				float ionizerY = ionizer.getY();
				
				// A zero delta is skipped; the result equals adding zero.
				if (x != touchX) {
					ionizerX = ionizerX + (x - touchX);					
				}
				
				if (y != touchY) {
					ionizerY = ionizerY + (y - touchY);
				}
				
				ionizer.setPosition(ionizerX, ionizerY);				
			}
			
			// Release restores the idle face and the tool's touch state before sending it home.
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				state = 0;
				
				ionizer.setTouchState(false);				
				ionizer.reset();
			}
		});
		
		propsBoard.addActor(ionizer);
		
		// Brush home is centred at x 240, 10 below the tray's bottom edge.
		brush = new BigBrush(assets.pass28atlas,assets);		
		brush.setPosition(240-brush.getWidth()/2, -10);
		brush.setResetPosition(240-brush.getWidth()/2, -10);
		brush.addListener(new InputListener(){
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				brush.toFront();
				
				brush.move();
				
				// checkCollision() scrapes tartar only while this flag is true.
				brush.isTouched = true;
				
				brush.addAction(sequence(delay(0.5f), run(new Runnable() {					
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float brushX = brush.getX();
				float brushY = brush.getY();
				
				if (x != touchX) {
					brushX = brushX + (x - touchX);					
				}
				
				if (y != touchY) {
					brushY = brushY + (y - touchY);
				}
				
				brush.setPosition(brushX, brushY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				// Idle face on release; reset() handles the brush's return.
				state = 0;
				
				brush.reset();
			}
		});
		
		propsBoard.addActor(brush);
		
		// The endoscope has no reset method; its listener drives its movement and return directly.
		endoscope = new Image(assets.pass28atlas.findRegion("endoscope"));
		endoscope.setPosition(370, 0);
		endoscope.addListener(new InputListener(){
		
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					
					propsBoard.toFront();
					endoscope.toFront();
					
					touchX = x;
					touchY = y;
					
					endoscope.addAction(sequence(delay(0.5f), run(new Runnable() {					
						@Override
						public void run() {
							state = 1;
						}
					})));
					
					if (cueGroup.getX() >= 0) {
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
				
				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
					
					float endoscopeX = endoscope.getX();
					float endoscopeY = endoscope.getY();
					
					if (x != touchX) {
						endoscopeX = endoscopeX + (x - touchX);
					}
					
					if (y != touchY) {
						endoscopeY = endoscopeY + (y - touchY);
					}
					
					endoscope.setPosition(endoscopeX, endoscopeY);
				}
		
				// clearActions() also cancels a pending delayed state = 1 from touchDown, so a
				// quick tap does not leave the worried face on; the tool then glides back to (370,
				// 0).
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					state = 0;
					
					endoscope.clearActions();
					endoscope.addAction(moveTo(370, 0,0.2f));
				}
		});
		
		propsBoard.addActor(endoscope);
		
		endoscopePoint = new Vector2();
		
		glasstweezers = new Glasstweezers(assets.pass28atlas,assets);		
		glasstweezers.setPosition(160-(glasstweezers.getWidth()/2)-10, -10);
		glasstweezers.setResetPosition(160-(glasstweezers.getWidth()/2)-10, -10);
		// Kept in a field so the same listener object stays reachable after being added to the
		// tweezers.
		glasstweezersListener = new InputListener(){
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				
				// Unlike the other tools, the tweezers and magic wand never change state, so the
				// face stays idle while they are held.
				glasstweezers.isTouched = true;
				
				glasstweezers.toFront();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float glasstweezersX = glasstweezers.getX();
				float glasstweezersY = glasstweezers.getY();
				
				if (x != touchX) {
					glasstweezersX = glasstweezersX + (x - touchX);
				}
				
				if (y != touchY) {
					glasstweezersY = glasstweezersY + (y - touchY);
				}
				
				glasstweezers.setPosition(glasstweezersX, glasstweezersY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				glasstweezers.isTouched = false;
				glasstweezers.reset();
				
			}
		};
		
		glasstweezers.addListener(glasstweezersListener);
		
		propsBoard.addActor(glasstweezers);
		
		magic_wand = new MagicWand(assets.pass28atlas,assets);
		// Home x is 240 - width/2 + 80, centring the wand 80 right of the screen centre.
		magic_wand.setPosition((480/2)-(magic_wand.getWidth()/2)+80, 0);
		magic_wand.setResetPosition((480/2)-(magic_wand.getWidth()/2)+80, 0);
		magic_wand.addListener(new InputListener(){
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();				
				
				magic_wand.isTouched = true;

				magic_wand.toFront();
				
				// isMoving() is called on touchDown, where the other tools call move().
				magic_wand.isMoving();
				
				if (cueGroup.getX() >= 0) {
					cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float magic_wandX = magic_wand.getX();
				float magic_wandY = magic_wand.getY();
				
				if (x != touchX) {
					magic_wandX = magic_wandX + (x - touchX);
				}
				
				if (y != touchY) {
					magic_wandY = magic_wandY + (y - touchY);
				}
				
				magic_wand.setPosition(magic_wandX, magic_wandY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				
				magic_wand.isTouched = false;
				magic_wand.reset();
				
			}
		});
		
		propsBoard.addActor(magic_wand);
		
		// Tapping toggles the checklist and a horizontal fling opens or closes it; both are
		// ignored while a slide or wobble action runs.
		cueGroup = new Group();
		
		cueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (cueGroup.getActions().size == 0) {
					// -50 splits the tucked (-131) and shown (0) positions: at or below it the
					// board opens and its 6-second timer restarts; otherwise it closes.
					if (cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(),0.3f));
					}else {
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
					}					
				}
			}
			
		});		
		
		cueGroup.addListener(new ActorGestureListener(){
			
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				
				if (cueGroup.getActions().size == 0) {
					// A rightward fling only opens a tucked board and a leftward fling only closes
					// an open one; other directions leave it alone.
					if (cueGroup.getX() <= -50 && velocityX > 0) {
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730-cue_board.getHeight(),0.3f));
					}else if (cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));
					}					
				}
			}
			
		});
		
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		
		// Before the intro the board is fully off screen, for GameStart() to slide in; on return
		// it starts tucked at -131.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		}else {
			cueGroup.setPosition(-131, 730-cue_board.getHeight());
		}		
		
		// Centred origin, so the wobble rotations in cueBoardUpdate turn the board around its
		// middle.
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[3];
		
		// Two-column grid: i % 2 picks the column and i / 2 the row. i = 0 is at (45, h-55), i = 1
		// at (103, h-55) and i = 2 at (45, h-100).
		for (int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45+i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[3];
		
		for (int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		// Question marks hide each task's picture until cueBoardUpdate swaps the two and shows the
		// tick.
		cue_mark = new Image[3];		
		
		cue_image = new Image[3];		
		// Array order defines the task order: 0 ionizer for residues, 1 big brush for tartar, 2
		// endoscope.
		cue_image[0] = new Image(assets.pass28atlas.findRegion("cue_ionizer"));
		cue_image[1] = new Image(assets.pass28atlas.findRegion("cue_bigbrush"));		
		cue_image[2] = new Image(assets.pass28atlas.findRegion("cue_endoscope"));
		
		for (int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10+i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10+i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		// Praise popup shown each time a checklist task is ticked.
		great = new ShowGreat(assets.publicatlas);		
		ui_stage.addActor(great);
		
		// Both calls are inherited from BaseScreen; which one runs depends on whether the
		// endoscope task is already done.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			initClear();
		}else {
			initEndClear();
		}
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		
		// Off screen at x -90 until GameStart() slides it to x 10; placed at x 10 directly when
		// returning.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		}else {
			pauseButton.setPosition(10, 800-pauseButton.getHeight()-10);
		}
		
		pauseButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Pausing is refused once the finish sequence has begun.
				if (!gameIsFinish) {
					
					AudioManager.getInstance().play(assets.sound_button_short);
					
					if (!Data.getInstance().isAdFree()) {
						com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					
					gameIsPause = true;
				}
			}
			
		});
		
		ui_stage.addActor(pauseButton);
		
		// Half-transparent cover behind the pause menu. Its empty click listener makes it
		// hit-testable so taps on it are absorbed.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Swallows clicks so they don't reach the actors underneath
			}
			
		});
		
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		// Pause menu at (50, 325) on the UI stage, hidden until paused.
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// Nine-patch with 20-pixel borders on every side and the middle stretched to 160 tall sets
		// the menu panel's size.
		NinePatch pauseBoardNP = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pauseBoardNP.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardNP);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Title centred horizontally and straddling the top edge: its centre sits on the panel's
		// top border.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quit switches screens directly from the click, unloading the same atlases render()
		// would.
		quitButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				AudioManager.getInstance().stopMusic();
				
				AudioManager.getInstance().play(assets.sound_button_long);
				
				Data.getInstance().initLevel40();
				
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass28atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);	
				}else {
					assets.manager.unload("data/pass28atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				
				// Same once-only analytics event as the back-key quit path.
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_40", false)) {
					
					Map<String, String> flurryMap = new HashMap<String, String>();
					flurryMap.put("level3", "level3_40");
					FlurryAgent.logEvent("level", flurryMap);
					
					Data.getInstance().getFlurryPrefs().putBoolean("level3_40", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		// Placed 40 in from the panel's right edge, mirroring the quit button's 40 from the left.
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		continueButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				AudioManager.getInstance().play(assets.sound_button_short);
				// Sends an empty message to the platform handler on resume, whether ads are
				// disabled or not.
				com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				
				gameIsPause = false;
			}
		});
		
		pauseGroup.addActor(continueButton);
		
		// Photo frame overlay shown by the finish sequence.
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		// Starts at alpha 0 so the finish sequence's fadeIn ramps it from transparent.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		// Starts 100 below the screen; gameOver() slides it up at the end of the finish sequence.
		done = new NewButton(buttondoneStyle);
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				AudioManager.getInstance().play(assets.sound_button_long);
				
				Data.getInstance().initLevel40();
				
				if (mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass28atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);	
				}else {					
					assets.manager.unload("data/pass28atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}
		});
		
		ui_stage.addActor(done);
		
		// Not clickable until it has finished sliding into place.
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		// Base-class setup runs after all of this screen's actors exist.
		super.show();
		
		// The intro and its analytics event run only when the endoscope task is not done, i.e. not
		// on a return visit.
		if (!Data.getInstance().level40_endoscopIsComplete) {
			GameStart();
			
			Map<String, String> flurryMap = new HashMap<String, String>();
			flurryMap.put("relevel1", "relevel1_40");
			FlurryAgent.logEvent("relevel", flurryMap);
		}
		
		// Once-only analytics event, marked done in the stored preferences.
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_40", false)) {
			
			Map<String, String> flurryMap = new HashMap<String, String>();
			flurryMap.put("level1", "level1_40");
			FlurryAgent.logEvent("level", flurryMap);
			
			Data.getInstance().getFlurryPrefs().putBoolean("level1_40", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
	}

	/**
	 * Clearing the game stage drops all its actors. show() rebuilds them, so returning from the
	 * endoscope screen gets a fresh scene.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	/**
	 * The stage may still be null if show() never ran.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if(stage != null) stage.dispose();
	}
	
	/**
	 * Starts play and animates the HUD in over 0.5 s: pause button, checklist and tool tray slide
	 * into place.
	 */
	void GameStart(){
		
		gameIsStart = true;
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// after() waits for the pause button's slide to finish, so the menu music starts once it
		// has arrived.
		pauseButton.addAction(after(run(new Runnable() {			
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		
		cueGroup.addAction(moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		
		// Inherited intro animation for the clear control.
		fadeInClear();
	}
	
	/**
	 * If the endoscope's left edge is at or left of 480 minus its width, it is pinned there each
	 * frame, which stops it from moving further left.
	 */
	public void endoscopeUpdate(){		
		if (endoscope.getX() <= 480-endoscope.getWidth()) {
			endoscope.setX(480-endoscope.getWidth());
		}
	}
	
	/**
	 * Called each running frame to apply tool effects and, when the endoscope tip reaches the
	 * throat, to switch to the endoscope screen.
	 */
	public void checkCollision(){
		if (brush.isTouched && brush.getRectangle().overlaps(tartarDown_4.getRectangle())) {
			
			// No running actions means no fade is in progress, so a spot the brush keeps touching
			// triggers work() and the fade only once.
			if (tartarDown_4.isVisible() && tartarDown_4.getActions().size == 0) {
				
				brush.work();
				
				// The progress flag is set at the start of the fade so it survives a screen change
				// mid-animation.
				Data.getInstance().level40_tartarDown_4 = true;
				
				// Fade, hide, then flash on the tooth. The spot becomes invisible before the
				// flash, which lets the checklist count it as removed.
				tartarDown_4.addAction(sequence(fadeOut(0.5f),visible(false),run(new Runnable() {
					
					@Override
					public void run() {
						flashEfMg.showFlash(assets.teethPosition[1][4]);
					}
				})));	
				
			}			
		}
		
		if (brush.isTouched && brush.getRectangle().overlaps(tartarUp_3.getRectangle())) {
			
			if (tartarUp_3.isVisible() && tartarUp_3.getActions().size == 0) {
				
				brush.work();
				
				Data.getInstance().level40_tartarUp_3 = true;
				
				tartarUp_3.addAction(sequence(fadeOut(0.5f),visible(false),run(new Runnable() {
					
					@Override
					public void run() {
						flashEfMg.showFlash(assets.teethPosition[0][3]);
					}
				})));
			} 
				
		}
		
		if (brush.isTouched && brush.getRectangle().overlaps(tartarUp_6.getRectangle())) {
			
			if (tartarUp_6.isVisible() && tartarUp_6.getActions().size == 0) {
				
				brush.work();
				
				Data.getInstance().level40_tartarUp_6 = true;
				
				tartarUp_6.addAction(sequence(fadeOut(0.5f),visible(false),run(new Runnable() {
					
					@Override
					public void run() {
						flashEfMg.showFlash(assets.teethPosition[0][6]);
					}
				})));
				
				
			} 	   
			
		}
		
		// else-if chain: at most one residue starts its flick per frame, checked in order 1 to 8.
		if (ionizer.isTouched() && residue1.getRectangle().overlaps(ionizer.getRectangle())
				&& residue1.isVisible() && isPinch1) {
				
			// Cleared before the animation so the still-visible piece is not picked again on the
			// next frames.
			isPinch1 = false;
			
			Data.getInstance().level40_residue1 = true;
			
			// Flick: a 0.1 s jerk right by 10 to 20 and up 10 with a -150 to -90 degree turn, then
			// a 0.5 s fall of 100 while fading to transparent.
			residue1.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							// The piece becomes invisible only here, so the checklist ticks after
							// the animation ends; the guard is re-armed but invisibility now
							// blocks further hits.
							residue1.setVisible(false);
							isPinch1 = true;
						}
					})));
				
		} else if (ionizer.isTouched() && residue2.getRectangle().overlaps(ionizer.getRectangle())
				&& residue2.isVisible() && isPinch2) {
		
			isPinch2 = false;
			
			Data.getInstance().level40_residue2 = true;
			
			residue2.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue3.getRectangle().overlaps(ionizer.getRectangle())
				&& residue3.isVisible() && isPinch3) {
			
			isPinch3 = false;
			
			Data.getInstance().level40_residue3 = true;
			
			residue3.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue4.getRectangle().overlaps(ionizer.getRectangle())
				&& residue4.isVisible() && isPinch4) {
			
			isPinch4 = false;
			
			Data.getInstance().level40_residue4 = true;
			
			residue4.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue5.getRectangle().overlaps(ionizer.getRectangle())
				&& residue5.isVisible() && isPinch5) {
			
			isPinch5 = false;
			
			Data.getInstance().level40_residue5 = true;
			
			residue5.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue6.getRectangle().overlaps(ionizer.getRectangle())
				&& residue6.isVisible() && isPinch6) {
			
			isPinch6 = false;
			
			Data.getInstance().level40_residue6 = true;
			
			residue6.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue7.getRectangle().overlaps(ionizer.getRectangle())
				&& residue7.isVisible() && isPinch7) {
			
			isPinch7 = false;
			
			Data.getInstance().level40_residue7 = true;
			
			residue7.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7 = true;
						}
					})));
			
		} else if (ionizer.isTouched() && residue8.getRectangle().overlaps(ionizer.getRectangle())
				&& residue8.isVisible() && isPinch8) {
			
			isPinch8 = false;
			
			Data.getInstance().level40_residue8 = true;
			
			residue8.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f), rotateBy(MathUtils.random(-150, -90),0.1f)),
					parallel(moveBy(0, -100,0.5f), alpha(0,0.5f)), run(new Runnable() {					
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8 = true;
						}
					})));
			
		}
		
		// Fixed offset from the endoscope's origin to its tip.
		endoscopePoint.set(endoscope.getX()+32, endoscope.getY()+27);
		
		// Requires an active touch and an unfinished task, so returning with the task done never
		// re-enters the endoscope screen.
		if (Gdx.input.isTouched() && throatCircle.contains(endoscopePoint) && !Data.getInstance().level40_endoscopIsComplete) {
			
			// The endoscope screen is kept and reused. Switching here hides this screen, which
			// clears its stage.
			if (level40EndoscopeScreen == null) {
				level40EndoscopeScreen = new Level40EndoscopeScreen(mainGame, batch, assets);
			}
			
			mainGame.setScreen(level40EndoscopeScreen);
		}
		
	} 
	
	/**
	 * Applies the expression for the current state to the overlay at x 114 (480 - 366), y 480;
	 * other state values leave it unchanged.
	 */
	public void chooseExpression(){
		switch (state) {
		case 0:
			expressionAct.setExpression(expressionManager.pass4state0, 480-366, 480);
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass4state1, 480-366, 480);
			break;
		default:
			break;
		}
	}
	
	// Hides the cue board after a while and ticks off finished tasks
	void cueBoardUpdate(float delta){
		
		// The timer only advances while fully shown, and the board is not tucked mid-action.
		if (cueGroup.getX() >= 0) {
			cueShowTime += delta;
			if (cueShowTime >= 6.0f && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730-cue_board.getHeight(),0.3f));			
			}
		}
		
		// Task 0 ticks once all eight residues are hidden; checking the tick's visibility keeps
		// this from repeating every frame.
		if (!residue1.isVisible() &&
				!residue2.isVisible() &&
				!residue3.isVisible() &&
				!residue4.isVisible() &&
				!residue5.isVisible() &&
				!residue6.isVisible() &&
				!residue7.isVisible() &&
				!residue8.isVisible() &&
				!cue_tick[0].isVisible()) {
			
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			
			// Wobble of +5, -10, +5 degrees ends back at the starting angle.
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		
		// Task 1: all three tartar spots gone.
		if (
				!tartarDown_4.isVisible() &&
				!tartarUp_3.isVisible() &&
				!tartarUp_6.isVisible() &&
				!cue_tick[1].isVisible()) {
			
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Task 2 follows the saved endoscope flag, so it ticks on the first running frame after a
		// return.
		if (
				Data.getInstance().level40_endoscopIsComplete &&
				!cue_tick[2].isVisible()) {
			
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(rotateBy(5,0.1f), rotateBy(-10,0.2f), rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// With residues and tartar both ticked, the clear control has nothing left to remove and
		// is disabled once.
		if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
			clearDisable();
		}
		
	}
	
	/**
	 * Clear action: the first use flashes away all visible residue pieces; once none remain, the
	 * next use removes the remaining tartar. The endoscope task is never done here.
	 */
	@Override
	public void removeDisease(){

		if (!residue1.isVisible() &&							
			!residue2.isVisible() &&
			!residue3.isVisible() &&
			!residue4.isVisible() &&
			!residue5.isVisible() &&
			!residue6.isVisible() &&
			!residue7.isVisible() &&
			!residue8.isVisible()) {								
			
			// With every residue and tartar already gone, nothing is removed, but the first-use
			// analytics call below still runs.
			if (tartarDown_4.isVisible() ||
					tartarUp_3.isVisible() ||
					tartarUp_6.isVisible()) {
				
				if (tartarDown_4.isVisible()) {
					RemoveFlash(assets.teethPosition[1][4], new Runnable() {
						
						@Override
						public void run() {
							tartarDown_4.setVisible(false);
							Data.getInstance().level40_tartarDown_4 = true;
						}
					});
				}
				
				if (tartarUp_3.isVisible()) {
					RemoveFlash(assets.teethPosition[0][3], new Runnable() {					
						@Override
						public void run() {
							tartarUp_3.setVisible(false);
							Data.getInstance().level40_tartarUp_3 = true;
						}
					});
				}
				
				if (tartarUp_6.isVisible()) {
					RemoveFlash(assets.teethPosition[0][6], new Runnable() {					
						@Override
						public void run() {
							tartarUp_6.setVisible(false);
							Data.getInstance().level40_tartarUp_6 = true;
						}
					});
				} 
				
			}
					
		}else {
			
			// Each visible piece gets its own pooled flash; it is hidden and flagged 0.2 s later
			// from the flash's callback.
			if (residue1.isVisible()) {
				RemoveFlash(assets.teethPosition[0][2], new Runnable() {
					
					@Override
					public void run() {
						residue1.setVisible(false);							
						
						Data.getInstance().level40_residue1 = true;
					}
				});
				
			} 
			
			if (residue2.isVisible()) {
				RemoveFlash(assets.teethPosition[0][7], new Runnable() {
					
					@Override
					public void run() {
						residue2.setVisible(false);							
						
						Data.getInstance().level40_residue2 = true;
					}
				});
				
			} 
			
			if (residue3.isVisible()) {
				RemoveFlash(assets.teethPosition[0][5], new Runnable() {
					
					@Override
					public void run() {
						residue3.setVisible(false);							
						
						Data.getInstance().level40_residue3 = true;
					}
				});
				
			} 
			
			if (residue4.isVisible()) {
				RemoveFlash(assets.teethPosition[1][2], new Runnable() {
					
					@Override
					public void run() {
						residue4.setVisible(false);							
						
						Data.getInstance().level40_residue4 = true;
					}
				});
				
			} 
			
			if (residue5.isVisible()) {
				RemoveFlash(assets.teethPosition[1][5], new Runnable() {
					
					@Override
					public void run() {
						residue5.setVisible(false);							
						
						Data.getInstance().level40_residue5 = true;
					}
				});
			} 
			
			if (residue6.isVisible()) {
				RemoveFlash(assets.teethPosition[0][1], new Runnable() {
					
					@Override
					public void run() {
						residue6.setVisible(false);							
						
						Data.getInstance().level40_residue6 = true;
					}
				});
			} 
			
			if (residue7.isVisible()) {
				RemoveFlash(assets.teethPosition[1][7], new Runnable() {
					
					@Override
					public void run() {
						residue7.setVisible(false);							
						
						Data.getInstance().level40_residue7 = true;
					}
				});
			} 
			
			if (residue8.isVisible()) {
				RemoveFlash(assets.teethPosition[1][3], new Runnable() {
					
					@Override
					public void run() {
						residue8.setVisible(false);							
						
						Data.getInstance().level40_residue8 = true;
					}
				});
			} 
				
			
		}
		
		// Inherited first-use analytics, given this level's number.
		flurryFirstUse(40);
	}
	
	/**
	 * Shows a pooled flash at the given point on the UI stage, runs the caller's callback after
	 * 0.2 s, then frees the flash for reuse.
	 */
	void RemoveFlash(Vector2 pos,final Runnable run){
		
		float showTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(pos);
		
		// The callback runs before the flash is freed, so a callback may not rely on the flash
		// after its own step.
		flashManager.addAction(sequence(
				delay(showTime),
				run(run),
				run(new Runnable(){
					public void run(){
						flashPool.free(flashManager);
					}
				})
		));
	}
	
   /**
    * Same as the Vector2 form, taking separate coordinates.
    */
   void RemoveFlash(float x,float y,final Runnable run){
		
		float showTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		
		flashManager.addAction(sequence(
				delay(showTime),
				run(run),
				run(new Runnable(){
					public void run(){
						flashPool.free(flashManager);
					}
				})
		));
	}
	
	/**
	 * Checked each running frame; fires once when the endoscope flag is set and all tartar and
	 * residue actors are hidden.
	 */
	public void gameOver(){
				
		if (Data.getInstance().level40_endoscopIsComplete &&
				!tartarDown_4.isVisible() && 
				!tartarUp_3.isVisible() &&
				!tartarUp_6.isVisible() &&
				!residue1.isVisible() &&
				!residue2.isVisible() &&
				!residue3.isVisible() &&
				!residue4.isVisible() &&
				!residue5.isVisible() &&
				!residue6.isVisible() &&
				!residue7.isVisible() &&
				!residue8.isVisible() && !gameIsFinish) {
			
			// Latched first, so later frames skip this block while the delayed sequence plays.
			gameIsFinish = true;
			
			// Waits 1 s of stage time so the last tick and praise can play before the tray and HUD
			// leave.
			stage.addAction(sequence(delay(1), run(new Runnable() {				
				@Override
				public void run() {
					// Tray drops off screen with pow2In easing; the photo sequence starts only
					// after it is gone.
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250,0.5f,Interpolation.pow2In), Actions.run(new Runnable() {						
						@Override
						public void run() {
							
							AudioManager.getInstance().stopMusic();
							
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							
							photoSpine.takePhoto();
							
							// White flash: show, fade in 0.3 s, switch on the frame and pause,
							// fade out 0.5 s, hide, wait 0.5 s, then bring in the done button.
							flashCover.addAction(sequence(visible(true),fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable() {								
								@Override
								public void run() {
									
									frame.setVisible(true);
									// Pausing here stops game-stage logic, but the UI stage keeps
									// running the rest of this sequence.
									gameIsPause = true;
									
									flashSpine.showFlash();
								}
							}),fadeOut(0.5f),visible(false),delay(0.5f),Actions.run(new Runnable() {								
								@Override
								public void run() {
									
									// Target y scales 64 device units into the 800-high stage and
									// adds 20. For example, density 2 on a 1600-pixel screen gives
									// 64*2*800/1600 + 20 = 84.
									done.addAction(moveTo(240-done.getWidth()/2, 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight()+20,0.3f,Interpolation.pow2Out));
									done.addAction(after(Actions.run(new Runnable() {										
										@Override
										public void run() {
											
											// Enabled only after the slide, so the button cannot
											// be pressed while moving.
											done.setTouchable(Touchable.enabled);
											
											if (!Data.getInstance().isAdFree()) {
												com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												
												// The second platform message is sent only when ads
												// are on and getInterrupt() reports 2 or more.
												if (Data.getInstance().getInterrupt() >= 2) {
													com.doodlemobile.gamecenter.Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
												}
											}
										
										}
									})));							
								}
							})));
						}
					})));
					
					// Pause button and checklist slide off left at the same time as the tray
					// drops.
					pauseButton.addAction(moveTo(0-pauseButton.getWidth(), pauseButton.getY(),0.5f,Interpolation.pow2In));
					cueGroup.addAction(moveTo(0-cue_board.getWidth(), cueGroup.getY(),0.5f,Interpolation.pow2In));
					
					fadeOutClear();
					
				}
			})));
			
			// The pass flag is saved at once, not when the sequence ends, so leaving early still
			// records the level as passed.
			Data.getInstance().getPrefs().putBoolean("pass40", true);
			Data.getInstance().getPrefs().flush();
			
			// Releases any tool still being dragged, so its listeners stop receiving the touch.
			stage.cancelTouchFocus();
			
			// Once-only analytics event for reaching the finish.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_40", false)) {
				
				Map<String, String> flurryMap = new HashMap<String, String>();
				flurryMap.put("level2", "level2_40");
				FlurryAgent.logEvent("level", flurryMap);
				
				Data.getInstance().getFlurryPrefs().putBoolean("level2_40", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			// This event is logged on every finish, with no once-only marker.
			Map<String, String> flurryMap = new HashMap<String, String>();
			flurryMap.put("relevel2", "relevel2_40");
			FlurryAgent.logEvent("relevel", flurryMap);
		}
		
	}

}
