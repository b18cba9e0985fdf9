/*
 * Runs one dental-cleaning level. The player drags tools up from a bottom tray to hook eight
 * residue images off the teeth, brush three tartar images away, and steer an endoscope into a
 * throat circle, which hands control to Level16EndoscopeScreen. show loads the level's atlases and
 * builds two stages: game actors go on stage, while the pause menu, flashes and finish effects go
 * on ui_stage. It also restores progress from Data flags, so coming back from the endoscope screen
 * keeps cleared items hidden. render runs the per-frame checks only while the game has started and
 * isn't paused, and a checklist board ticks each task as its items vanish. Once every item is gone
 * and the endoscope flag is set, gameOver plays a one-time closing animation, saves the pass and
 * brings in a done button that leaves the level.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.doodlemobile.gamecenter.Platform;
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
import com.ixvelor.thedentist.props.Brush;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.MagicWand;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The whole screen is rebuilt in each show call, and per-visit progress lives in Data flags rather
 * than in these fields.
 */
public class Level16Screen extends BaseScreen{
	/**
	 * Game-side stage with a 480x800 virtual size, holding the background, teeth, dirt, tool tray
	 * and checklist; pausing skips its act but not its draw.
	 */
	GameStage stage;
	
	Image background;
	PhotoSpine photoSpine;
	FlashSpine flashSpine;
	/**
	 * Pool of flash effects used by RemoveFlash; init creates a fresh pool on each visit, and
	 * newObject is called only when the pool is empty.
	 */
	Pool<FlashEffectManager> flashPool;
	/**
	 * Full-screen white image on ui_stage that gameOver fades in and out as the photo flash.
	 */
	Image flashCover;
	/**
	 * Parked below the screen at y -100 and untouchable until the closing sequence slides it in
	 * and enables it.
	 */
	NewButton done;
	
	Image shemale;
	/**
	 * Indexed [row][slot]: row 0 is the upper teeth and row 1 the lower, eight slots each, all
	 * built from four atlas regions by mirroring.
	 */
	Image[][] teeth;
	/**
	 * Residue images removed by the hook or by removeDisease; each is hidden once removed, and its
	 * matching Data flag is set so the removal survives a rebuild.
	 */
	CollisionImage residue1;
	CollisionImage residue2;
	CollisionImage residue3;
	CollisionImage residue4;
	CollisionImage residue5;
	CollisionImage residue6;
	CollisionImage residue7;
	CollisionImage residue8;
	/**
	 * Tartar images removed by brushing; their alpha falls with each counted stroke until they are
	 * hidden.
	 */
	CollisionImage tartarDown_6;
	CollisionImage tartarUp_2;
	CollisionImage tartarUp_5;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	FlashEffectManager flashEfMg;
	
	/**
	 * Tray holding every tool; it sits 250 units below the screen until GameStart slides it up,
	 * and gameOver slides it back down.
	 */
	Group propsBoard;
	Image board;
	Hook hook;
	Brush brush;
	Image endoscope;
	Glasstweezers glasstweezers;
	MagicWand magic_wand;
	
	Level16EndoscopeScreen level16EndoscopeScreen;
	/**
	 * Throat target with centre (240, 364) and radius 22; the endoscope tip point entering it
	 * while the screen is touched opens the endoscope screen.
	 */
	Circle throatCircle;
	/**
	 * Reused every frame for the endoscope tip, so checkCollision allocates no vector per frame.
	 */
	Vector2 endoscopePoint;
	
	/**
	 * Checklist board that slides between x 0 (open) and x -131 (tucked, partly visible); each
	 * task has a question mark, an image and a tick.
	 */
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_mark;
	/**
	 * Seconds the checklist has stayed open; cueBoardUpdate tucks it away at 6, and opening it by
	 * click or fling resets it to 0.
	 */
	float cueShowTime;
	ShowGreat great;
	
	Group pauseGroup;
	NewButton pauseButton;
	NewButton continueButton;
	NewButton quitButton;
	Image pauseBoard;
	Image pauseTitle;
	Image pause_black_cover;
	Image frame;
	
	/**
	 * Set to 1 by the hook, brush and endoscope half a second after a touch and back to 0 on
	 * release; chooseExpression maps it to the face shown.
	 */
	int state = 0;							//0为默认状态
	/**
	 * Each flag is cleared while its residue's hook-out animation plays and restored when the
	 * animation ends, so checkCollision can't restart the animation on the same residue each
	 * frame.
	 */
	boolean isPinch1 = true;				//是否可以钩出残渣
	boolean isPinch2 = true;
	boolean isPinch3 = true;
	boolean isPinch4 = true;
	boolean isPinch5 = true;
	boolean isPinch6 = true;
	boolean isPinch7 = true;
	boolean isPinch8 = true;
	/**
	 * Sign of the last vertical pan delta over each tartar; a stroke counts only when this sign
	 * and the new delta differ or one of them is zero.
	 */
	float brushpanDirection1 = 0;			//滑动方向
	float brushpanDirection2 = 0;			//滑动方向
	float brushpanDirection3 = 0;			//滑动方向
	/**
	 * Each counted stroke adds at most 0.75 of the tartar's height here.
	 */
	float brushpanDistance1 = 0;			//累计刷牙的距离
	float brushpanDistance2 = 0;			//累计刷牙的距离
	float brushpanDistance3 = 0;			//累计刷牙的距离
	/**
	 * Local touch point saved by every tool listener on touchDown; all tools share it, so a new
	 * touchDown on any tool overwrites it.
	 */
	float touchX;
	float touchY;
	/**
	 * gameIsStart gates the per-frame game logic, gameIsFinish makes gameOver run once and stops
	 * the pause button, and gameIsPause stops the game stage from acting.
	 */
	boolean gameIsStart;
	boolean gameIsFinish;
	boolean gameIsPause;
	InputListener glasstweezersListener;
	
	
	/**
	 * Only forwards to BaseScreen; every actor is built later in show.
	 */
	public Level16Screen(TheDentist _game, SpriteBatch _batch, Assets _assets) {
		super(_game, _batch, _assets);
	}
	
	/**
	 * Resets per-visit state; show calls it before building actors, so each entry starts from the
	 * Data flags rather than from values left over from the last visit.
	 */
	void init() {	
		expressionManager = new ExpressionManager(assets.pass16atlas, 4);

		// A finished endoscope part means the level is already underway, so show skips GameStart
		// and places the tray, checklist and pause button directly in their play positions.
		if(!Data.getInstance().level16_endoscopIsComplete){
			gameIsStart = false;
		}
		else{
			gameIsStart = true;
		}
		
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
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
		
		// Pooled FlashEffectManagers are created on demand by newObject whenever obtain finds the
		// pool empty.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
		};
	}
	
	@Override
	public void render(float delta) {
		// clear the screen with the given RGB color 
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// While paused, neither the game logic nor stage.act runs, so every action on the game
		// stage freezes mid-way while stage.draw keeps drawing the frozen frame.
		if(!gameIsPause){
			chooseExpression();
			// Order per frame: clamp the endoscope, test tool collisions, update the checklist
			// from what is still visible, then check for completion.
			if(gameIsStart){
				endoscopeUpdate();
				checkCollision();
				
				cueBoardUpdate(delta);
				gameOver();
			}
			
			stage.act();
		}
		
		stage.draw();
		
		// ui_stage acts and draws even when paused, which lets the pause menu, flash cover, photo
		// and done button keep animating after gameOver sets gameIsPause.
		ui_stage.act();
		ui_stage.draw();
		// isCanSetScreen is set by the back key from the pause menu; here the screen unloads the
		// atlas pair that show loaded for this device type and switches screens, with low-end
		// devices going through loadingResoureScreen in state 50.
		if (isCanSetScreen) {
			if (mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass16atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass16atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		// The base class render runs after this screen has drawn both stages.
		super.render(delta);
	}
	
	/**
	 * Left empty; both stages use a fixed 480x800 virtual size.
	 */
	@Override
	public void resize(int width, int height) {
	}
	
	/**
	 * show rebuilds the whole screen on every entry, including each return from the endoscope
	 * screen, since hide clears the stage.
	 */
	@Override
	public void show() {
		// Low-end devices use the _low atlases; each atlas is loaded only if the manager doesn't
		// already hold it, and the assets field is reassigned only in that case.
		if (mainGame.pTypeIsLow) {
			if (!assets.manager.isLoaded("data/pass16atlas_low.atlas")) {
				assets.manager.load("data/pass16atlas_low.atlas", TextureAtlas.class);
				// Spins until AssetManager.update reports everything loaded, so show blocks until
				// the atlas is ready.
				while (!assets.manager.update()) {}
				assets.pass16atlas = assets.manager.get("data/pass16atlas_low.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas_low.atlas")) {
				assets.manager.load("data/bg5atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg5atlas = assets.manager.get("data/bg5atlas_low.atlas", TextureAtlas.class);
			}
		} else {
			if (!assets.manager.isLoaded("data/pass16atlas.atlas")) {
				assets.manager.load("data/pass16atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.pass16atlas = assets.manager.get("data/pass16atlas.atlas", TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}
		
		// Must run before the actors below are built, because it sets gameIsStart and creates
		// flashPool.
		init();
		
		// stage
		stage = new GameStage(480,800,false,batch);
		
		// The back key is handled in priority order: the platform's small full-screen view, then
		// the prompt, then the store, and only then the level's own pause logic.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// IF THE ANDROID BACK BUTTON IS PRESSED
				if(keycode == Keys.BACK){
					// Posts message 16 to the platform handler when its small full-screen view is
					// showing; nothing else happens on that press.
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)),Actions.visible(false)));
						black_cover.addAction(sequence(alpha(0, 0.2f),Actions.visible(false)));
					}
					else if(gameIsStart && !gameIsFinish){
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							// The switch itself happens later in render, once isCanSetScreen is
							// set.
							Data.getInstance().initLevel16();
							isCanSetScreen = true;
							// The level3_16 event is logged only once, because its flag is stored
							// and flushed in the Flurry preferences.
							if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_16", false)) {
								Map<String, String> articleParams = new HashMap<String, String>();
								articleParams.put("level3", "level3_16");
								FlurryAgent.logEvent("level", articleParams);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_16", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else{
							AudioManager.getInstance().play(assets.sound_button_short);
							// Message 5 is posted only for players who are not ad-free.
							if (!Data.getInstance().isAdFree()){
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}		
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
				}
				// Returns the default result from InputListener, so the listener doesn't claim the
				// key event.
				return super.keyDown(event, keycode);
			}
		});
		
		// UI stage for menus and effects, sharing the batch and the 480x800 virtual size of the
		// game stage.
		ui_stage = new Stage(480,800,false,batch);
		
		// Both stages are handed to one multiplexer, so touches and keys reach the UI stage as
		// well as the game stage.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		shemale = new Image(assets.pass16atlas.findRegion("shemale"));
		shemale.setPosition(12, 0);
		stage.addActor(shemale);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Throat target checked against the endoscope tip point in checkCollision.
		throatCircle = new Circle(240, 364, 22);
		
		// For each of the four source regions i, slot i of the upper row uses it as is, slot 7-i
		// is flipped horizontally, and the lower row uses vertical flips; for example i = 0 fills
		// teeth[0][0], teeth[0][7], teeth[1][0] and teeth[1][7].
		teeth = new Image[2][8];
		for(int i=0; i<4; i++){
			teeth[0][i] = new Image(assets.pass16atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			TextureRegion newRegion_up = new TextureRegion(assets.pass16atlas.findRegion("toothup", i));
			newRegion_up.flip(true, false);
			teeth[0][7 - i] = new Image(newRegion_up);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			
			TextureRegion newRegion_down = new TextureRegion(assets.pass16atlas.findRegion("toothup", i));
			newRegion_down.flip(false, true);
			teeth[1][i] = new Image(newRegion_down);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion newRegion_downleft = new TextureRegion(assets.pass16atlas.findRegion("toothup", i));
			newRegion_downleft.flip(true, true);
			teeth[1][7 - i] = new Image(newRegion_downleft);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		
		// Each residue is placed at a fixed offset from one tooth position and hidden at once if
		// its Data flag shows it was already removed on an earlier entry.
		residue1 = new CollisionImage(assets.pass16atlas.findRegion("residue",0));
		residue1.setPosition(assets.teethPosition[0][3].x - 5, assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);
		if(Data.getInstance().level16_residue1){
			residue1.setVisible(false);
		}
		
		residue2 = new CollisionImage(assets.pass16atlas.findRegion("residue",1));
		residue2.setPosition(assets.teethPosition[0][6].x + 20, assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);
		if(Data.getInstance().level16_residue2){
			residue2.setVisible(false);
		}
		
		residue3 = new CollisionImage(assets.pass16atlas.findRegion("residue",2));
		residue3.setPosition(assets.teethPosition[0][4].x - 3, assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);
		if(Data.getInstance().level16_residue3){
			residue3.setVisible(false);
		}
		
		residue4 = new CollisionImage(assets.pass16atlas.findRegion("residue",0));
		residue4.setPosition(assets.teethPosition[1][2].x + 10, assets.teethPosition[1][2].y + 5);
		stage.addActor(residue4);
		if(Data.getInstance().level16_residue4){
			residue4.setVisible(false);
		}
		
		residue5 = new CollisionImage(assets.pass16atlas.findRegion("residue",2));
		residue5.setPosition(assets.teethPosition[1][5].x + 10, assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);
		if(Data.getInstance().level16_residue5){
			residue5.setVisible(false);
		}
		
		residue6 = new CollisionImage(assets.pass16atlas.findRegion("residue",2));
		residue6.setPosition(assets.teethPosition[0][1].x + 5, assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);
		if(Data.getInstance().level16_residue6){
			residue6.setVisible(false);
		}
		
		residue7 = new CollisionImage(assets.pass16atlas.findRegion("residue",1));
		residue7.setPosition(assets.teethPosition[1][7].x + 10, assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		if(Data.getInstance().level16_residue7){
			residue7.setVisible(false);
		}
		
		residue8 = new CollisionImage(assets.pass16atlas.findRegion("residue",1));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);
		if(Data.getInstance().level16_residue8){
			residue8.setVisible(false);
		}
		
		// tartarDown_6 sits exactly on lower tooth 6, while the two upper tartars are raised by 31
		// and 21 units from their teeth.
		tartarDown_6 = new CollisionImage(assets.pass16atlas.findRegion("tartardown",6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		if(Data.getInstance().level16_tartarDown_6){
			tartarDown_6.setVisible(false);
		}
		
		tartarUp_2 = new CollisionImage(assets.pass16atlas.findRegion("tartarup",2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
		stage.addActor(tartarUp_2);
		if(Data.getInstance().level16_tartarUp_2){
			tartarUp_2.setVisible(false);
		}
		
		tartarUp_5 = new CollisionImage(assets.pass16atlas.findRegion("tartarup",5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y + 21);
		stage.addActor(tartarUp_5);
		if(Data.getInstance().level16_tartarUp_5){
			tartarUp_5.setVisible(false);
		}
		
		// One shared flash on the game stage, used when brushing finishes a tartar; removeDisease
		// uses pooled flashes on ui_stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// The tray starts 250 units below the screen before the game starts and slides up in
		// GameStart.
		propsBoard = new Group();
		if(!Data.getInstance().level16_endoscopIsComplete){
			propsBoard.setPosition(0,-250);
		}
		else {
			propsBoard.setPosition(0,0);
		}
		stage.addActor(propsBoard);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		propsBoard.addActor(board);
		
		// Tools sit in the tray at x centres 80 (hook), 160 (tweezers), 240 (brush) and 320
		// (wand), with the endoscope at x 370; each reset position equals its start position.
		hook = new Hook(assets.pass16atlas);
		hook.setPosition(80 - hook.getWidth()/2, 0);
		hook.setResetPosition(80 - hook.getWidth()/2, 0);
		hook.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Saved in the hook's local coordinates and used by touchDragged to keep the grip
				// point under the finger.
				touchX = x;
				touchY = y;
				
				// Bringing the tray and then the tool to the front draws the dragged tool above
				// the teeth and above the other tools.
				propsBoard.toFront();
				hook.isTouched = true;
				hook.toFront();
				
				// The worried face (state 1) appears only after the hook has been held for half a
				// second.
				hook.addAction(sequence(delay(0.5f),run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				// A checklist that is open, with x at or above 0, is tucked away so it doesn't
				// cover the mouth while a tool is used.
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
		        // Returning true keeps this listener receiving the drag and touchUp events for
		        // this pointer.
		        return true;
			}
			
			@Override
		    public void touchDragged(InputEvent event, float x, float y,
		            int pointer) {
				// x and y are local to the tool, which moves with the drag, so the offset from the
				// saved point is added to its position; touched at local (10,20) and dragged to
				// local (15,18), the tool moves by (5,-2), bringing the finger back to local
				// (10,20).
				float targetX = hook.getX();
				float targetY = hook.getY();
				
				if(x != touchX){
					targetX += x - touchX; 
				}
				if(y != touchY){
					targetY += y - touchY;
				}
				
				hook.setPosition(targetX, targetY);
		    }
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Release restores the calm face, stops hook collisions through isTouched and
				// sends the hook back to its tray slot.
				state = 0;
				hook.isTouched = false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);
		
		brush = new Brush(assets.pass16atlas, assets);
		brush.setPosition(240 - brush.getWidth()/2, 5);
		brush.setResetPosition(240 - brush.getWidth()/2, 5);
		brush.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				brush.toFront();
				brush.addAction(sequence(delay(0.5f),run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
		    public void touchDragged(InputEvent event, float x, float y,
		            int pointer) {
				float targetX = brush.getX();
				float targetY = brush.getY();
				
				if(x != touchX){
					targetX += x - touchX; 
				}
				if(y != touchY){
					targetY += y - touchY;
				}
				
				brush.setPosition(targetX, targetY);
		    }
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				state = 0;
				brush.reset();
			}
		});
		
		// Pan events drive the cleaning; the three blocks below are identical except for which
		// tartar and which direction and distance fields they use.
		brush.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				// A tartar is brushed only while the brush overlaps it and it is still visible
				// with some opacity left.
				if(tartarDown_6.getRectangle().overlaps(brush.getRectangle()) && tartarDown_6.isVisible() && tartarDown_6.getColor().a > 0){
					// The product is zero or negative on the first event, on a zero delta, or when
					// the vertical direction reverses; a pan that keeps moving the same way counts
					// only once.
					if(brushpanDirection1*deltaY <= 0){
						brush.brush();
						
						// Caps each counted stroke at 0.75 of the tartar height, so a single fast
						// swipe can't clear it.
						if(Math.abs(deltaY) >= 0.75*tartarDown_6.getHeight()){
							brushpanDistance1 += 0.75*tartarDown_6.getHeight();
						}
						else{
							brushpanDistance1 += Math.abs(deltaY);
						}
						
						// Alpha is 1 - distance/(3*height); for a 40-unit tartar, full strokes of
						// 30 give alpha 0.75, 0.5 and 0.25, and the fourth (distance 120) falls to
						// or below 0.2, which removes it.
						if(1 - brushpanDistance1/(3*tartarDown_6.getHeight()) > 0.2){
							tartarDown_6.getColor().a = 1 - brushpanDistance1/(3*tartarDown_6.getHeight());
						}
						else{
							// Completion flashes at the tooth position, hides the tartar and sets
							// its Data flag, which cueBoardUpdate and gameOver then read through
							// the visibility.
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a = 0;
							tartarDown_6.setVisible(false);
							Data.getInstance().level16_tartarDown_6 = true;
						}
					}
					
					// Updated on every overlapping pan event, counted or not, so only the first
					// event after a reversal adds distance.
					brushpanDirection1 = deltaY;
				}
				if(tartarUp_2.getRectangle().overlaps(brush.getRectangle()) && tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0){
					if(brushpanDirection2*deltaY <= 0){
						brush.brush();
						
						if(Math.abs(deltaY) >= 0.75*tartarUp_2.getHeight()){
							brushpanDistance2 += 0.75*tartarUp_2.getHeight();
						}
						else{
							brushpanDistance2 += Math.abs(deltaY);
						}
						
						if(1 - brushpanDistance2/(3*tartarUp_2.getHeight()) > 0.2){
							tartarUp_2.getColor().a = 1 - brushpanDistance2/(3*tartarUp_2.getHeight());
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a = 0;
							tartarUp_2.setVisible(false);
							Data.getInstance().level16_tartarUp_2 = true;
						}
					}
					
					brushpanDirection2 = deltaY;
				}
				if(tartarUp_5.getRectangle().overlaps(brush.getRectangle()) && tartarUp_5.isVisible() && tartarUp_5.getColor().a > 0){
					if(brushpanDirection3*deltaY <= 0){
						brush.brush();
						
						if(Math.abs(deltaY) >= 0.75*tartarUp_5.getHeight()){
							brushpanDistance3 += 0.75*tartarUp_5.getHeight();
						}
						else{
							brushpanDistance3 += Math.abs(deltaY);
						}
						
						if(1 - brushpanDistance3/(3*tartarUp_5.getHeight()) > 0.2){
							tartarUp_5.getColor().a = 1 - brushpanDistance3/(3*tartarUp_5.getHeight());
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a = 0;
							tartarUp_5.setVisible(false);
							Data.getInstance().level16_tartarUp_5 = true;
						}
					}
					
					brushpanDirection3 = deltaY;
				}
			}
		});
		propsBoard.addActor(brush);
		
		// The endoscope is a plain Image, not a tool class; on release it glides back to (370, 0)
		// instead of calling reset.
		endoscope = new Image(assets.pass16atlas.findRegion("endoscope"));
		endoscope.setPosition(370, 0);
		endoscope.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				propsBoard.toFront();
				endoscope.toFront();
				touchX = x;
				touchY = y;
				
				endoscope.addAction(sequence(delay(0.5f),run(new Runnable() {
					@Override
					public void run() {
						state = 1;
					}
				})));
				
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
		    public void touchDragged(InputEvent event, float x, float y,
		            int pointer) {
				float targetX = endoscope.getX();
				float targetY = endoscope.getY();
				
				if(x != touchX){
					targetX += x - touchX; 
				}
				if(y != touchY){
					targetY += y - touchY;
				}
				
				endoscope.setPosition(targetX, targetY);
		    }
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				state = 0;
				// Clearing actions first also drops a still-pending delayed change of state to 1,
				// so a quick release doesn't leave the worried face set.
				endoscope.clearActions();
				endoscope.addAction(moveTo(370,0,0.2f));
			}
		});
		propsBoard.addActor(endoscope);
		endoscopePoint = new Vector2();
		
		// The tweezers and wand only drag and reset; their listeners never change state and
		// checkCollision never tests them.
		glasstweezers = new Glasstweezers(assets.pass16atlas, assets);
		glasstweezers.setPosition(160 - glasstweezers.getWidth()/2, -10);
		glasstweezers.setResetPosition(160 - glasstweezers.getWidth()/2, -10);
		// Kept in a field rather than created inline, unlike the other tool listeners.
		glasstweezersListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				glasstweezers.isTouched = true;
				glasstweezers.toFront();
				
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
		    public void touchDragged(InputEvent event, float x, float y,
		            int pointer) {
				float targetX = glasstweezers.getX();
				float targetY = glasstweezers.getY();
				
				if(x != touchX){
					targetX += x - touchX; 
				}
				if(y != touchY){
					targetY += y - touchY;
				}
				
				glasstweezers.setPosition(targetX, targetY);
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
		
		magic_wand = new MagicWand(assets.pass16atlas, assets);
		magic_wand.setPosition(320 - magic_wand.getWidth()/2, 0);
		magic_wand.setResetPosition(320 - magic_wand.getWidth()/2, 0);
		magic_wand.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				touchX = x;
				touchY = y;
				
				propsBoard.toFront();
				magic_wand.isTouched = true;
				magic_wand.toFront();
				magic_wand.isMoving();
				
				if(cueGroup.getX() >= 0){
					cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
				}
				
				return true;
			}
			
			@Override
		    public void touchDragged(InputEvent event, float x, float y,
		            int pointer) {
				float targetX = magic_wand.getX();
				float targetY = magic_wand.getY();
				
				if(x != touchX){
					targetX += x - touchX; 
				}
				if(y != touchY){
					targetY += y - touchY;
				}
				
				magic_wand.setPosition(targetX, targetY);
		    }
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				magic_wand.isTouched = false;
				magic_wand.reset();
			}
		});
		propsBoard.addActor(magic_wand);
		
		// Clicks toggle the checklist between open (x 0) and tucked (x -131), ignored while a
		// slide is running; -50 splits the two positions, so a click at -131 opens it and resets
		// the open timer.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else{
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		// A fling to the right opens a tucked board and a fling to the left tucks an open one;
		// flings in the other direction do nothing.
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else if(cueGroup.getX() > -50 &&  velocityX < 0){
						cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Before the game starts the board hides fully off-screen at x equal to minus its width,
		// and GameStart slides it to 0; if the endoscope part is already done it starts tucked at
		// -131.
		if(!Data.getInstance().level16_endoscopIsComplete){
			cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		}
		else{
			cueGroup.setPosition(-131, 730 - cue_board.getHeight());
		}
		// Centring the origin makes the tick wiggle in cueBoardUpdate rotate the board about its
		// middle.
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
			
		// Grid layout with two columns 58 apart and rows 45 apart: slot 0 at (45, h-55), slot 1 at
		// (103, h-55) and slot 2 at (45, h-100), where h is the board height.
		cue_checkbox = new Image[3];
		for(int i=0; i<cue_checkbox.length; i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45 + i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[3];
		for(int i=0; i<cue_tick.length; i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark = new Image[3];
		cue_image = new Image[3];
		
		// Index order ties each image to a task: 0 is the hook task (residues), 1 the brush task
		// (tartar) and 2 the endoscope task, matching the checks in cueBoardUpdate.
		cue_image[0] = new Image(assets.pass16atlas.findRegion("cue_hook"));
		cue_image[1] = new Image(assets.pass16atlas.findRegion("cue_brush"));
		cue_image[2] = new Image(assets.pass16atlas.findRegion("cue_endoscope"));
		
		for(int i=0; i<cue_image.length; i++){
			// Question marks use the same grid as the checkboxes, shifted to (10, h-60), and are
			// swapped for the task image when its tick appears.
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10 + i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10 + i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]); 
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// Picks initClear or initEndClear on BaseScreen depending on whether the endoscope part is
		// already complete.
		if(!Data.getInstance().level16_endoscopIsComplete){
			initClear();
		}
		else{
			initEndClear();
		}
		
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Off-screen at x -90 before the game starts; GameStart slides it to x 10.
		if(!Data.getInstance().level16_endoscopIsComplete){
			pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		}
		else{
			pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
		}
		
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once gameIsFinish is set, so the closing sequence can't be
				// interrupted from here.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()){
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
		// The empty click listener lets the dim cover take touches while the pause menu is open.
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// The nine-patch keeps 20-unit borders, so the board is 20 + 160 + 20 = 200 units high.
		NinePatch pauseNinePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pauseNinePatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseNinePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause")); 
		// The title is centred horizontally and straddles the board's top edge, half above and
		// half below it.
		pauseTitle.setPosition(pauseBoard.getWidth()/2 - pauseTitle.getWidth()/2, pauseBoard.getHeight() - pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitbuttonStyle = new ButtonStyle();
		quitbuttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitbuttonStyle);
		quitButton.setPosition(40, 40);
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Quitting resets the level through initLevel16, unloads this device type's
				// atlases and switches screens at once, then logs level3_16 only the first time.
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel16();
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass16atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass16atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_16", false)) {
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("level3", "level3_16");
					FlurryAgent.logEvent("level", articleParams);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_16", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continuebuttonStyle = new ButtonStyle();
		continuebuttonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continuebuttonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Posts message 6 to the platform handler, then hides the menu and cover so render
				// resumes the game logic and stage.act.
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
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked at y -100 and made untouchable until the closing sequence moves it into view.
		done.setPosition(240 - done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel16();
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass16atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass16atlas.atlas");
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
		
		// Called only after every actor exists, so the base class runs with the full scene in
		// place.
		super.show();
		
		// GameStart and the relevel1 event run only when the endoscope part isn't done, so
		// returning from the endoscope screen doesn't replay the intro; level1_16 is logged once
		// per install.
		if(!Data.getInstance().level16_endoscopIsComplete){
			GameStart();
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel1", "relevel1_16");
			FlurryAgent.logEvent("relevel", articleParams);
		}
		
		if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_16", false)) {
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("level1", "level1_16");
			FlurryAgent.logEvent("level", articleParams);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_16", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
	}
	
	@Override
	public void hide() {
		// Clearing the stage drops every actor, so the next show rebuilds the scene from the Data
		// flags.
		super.hide();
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

		// The null check covers a dispose before show has ever created the stage.
		if(stage != null)
			stage.dispose();
	}
	
	/**
	 * Starts play: sets the flag that render checks and slides the pause button, checklist and
	 * tray into place over 0.5 seconds.
	 */
	void GameStart(){
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// after waits for the pause button's slide to finish, so the menu music starts once it has
		// reached x 10.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		
		fadeInClear();
	}

	/**
	 * Clamps the endoscope's x so it is never left of 480 minus its width; the endoscope can be
	 * dragged right or vertically, but any leftward drag past that edge snaps back each frame.
	 */
	public void endoscopeUpdate(){
		if(endoscope.getX() <= 480 - endoscope.getWidth()){
			endoscope.setX(480 - endoscope.getWidth());
		}
	}
	
	/**
	 * Starts at most one residue removal per frame, since the hook tests are an else-if chain, and
	 * then tests the endoscope tip against the throat.
	 */
	public void checkCollision(){
		// The hook removes a residue only while held (isTouched), overlapping it, the residue
		// still visible and no removal animation already running on it.
		if(hook.isTouched && residue1.getRectangle().overlaps(hook.getRectangle()) && residue1.isVisible() && isPinch1){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch1 = false;
			// The Data flag is set when the removal starts, but the residue stays visible until
			// its 0.6-second animation ends, so the checklist tick waits for the animation.
			Data.getInstance().level16_residue1 = true;
			
			// The residue jumps 10 to 20 units right and 10 up while turning 90 to 150 degrees
			// clockwise in 0.1 s, then drops 100 units while fading out over 0.5 s.
			residue1.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue1.setVisible(false);
					isPinch1 = true;
				}
			})));
		}
		else if(hook.isTouched && residue2.getRectangle().overlaps(hook.getRectangle()) && residue2.isVisible() && isPinch2){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch2 = false;
			Data.getInstance().level16_residue2 = true;
			
			residue2.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue2.setVisible(false);
					isPinch2 = true;
				}
			})));
		}
		else if(hook.isTouched && residue3.getRectangle().overlaps(hook.getRectangle()) && residue3.isVisible() && isPinch3){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch3 = false;
			Data.getInstance().level16_residue3 = true;
			
			residue3.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue3.setVisible(false);
					isPinch3 = true;
				}
			})));
		}
		else if(hook.isTouched && residue4.getRectangle().overlaps(hook.getRectangle()) && residue4.isVisible() && isPinch4){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch4 = false;
			Data.getInstance().level16_residue4 = true;
			
			residue4.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue4.setVisible(false);
					isPinch4 = true;
				}
			})));
		}
		else if(hook.isTouched && residue5.getRectangle().overlaps(hook.getRectangle()) && residue5.isVisible() && isPinch5){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch5 = false;
			Data.getInstance().level16_residue5 = true;
			
			residue5.addAction(sequence( parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue5.setVisible(false);
					isPinch5 = true;
				}
			})));
		}
		else if(hook.isTouched && residue6.getRectangle().overlaps(hook.getRectangle()) && residue6.isVisible() && isPinch6){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch6 = false;
			Data.getInstance().level16_residue6 = true;
			
			residue6.addAction(sequence( parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue6.setVisible(false);
					isPinch6 = true;
				}
			})));
		}
		else if(hook.isTouched && residue7.getRectangle().overlaps(hook.getRectangle()) && residue7.isVisible() && isPinch7){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch7 = false;
			Data.getInstance().level16_residue7 = true;
			
			residue7.addAction(sequence(parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue7.setVisible(false);
					isPinch7 = true;
				}
			})));
		}
		else if(hook.isTouched && residue8.getRectangle().overlaps(hook.getRectangle()) && residue8.isVisible() && isPinch8){
			AudioManager.getInstance().play(assets.sound_hook);
			
			isPinch8 = false;
			Data.getInstance().level16_residue8 = true;
			
			residue8.addAction(sequence( parallel(moveBy(MathUtils.random(10, 20), 10, 0.1f),rotateBy(MathUtils.random(-150, -90), 0.1f)),
					parallel(moveBy(0,-100,0.5f),alpha(0, 0.5f)),run(new Runnable() {
				@Override
				public void run() {
					residue8.setVisible(false);
					isPinch8 = true;	
				}
			})));
		}
		
		// The tip is taken 32 units right and 27 up from the endoscope's lower-left corner.
		endoscopePoint.set(endoscope.getX() + 32, endoscope.getY() + 27);
		// Any touch on the screen counts, and the switch happens only while the endoscope part
		// isn't marked complete.
		if(Gdx.input.isTouched() && throatCircle.contains(endoscopePoint) && !Data.getInstance().level16_endoscopIsComplete){
			// The endoscope screen is created once and reused on later entries.
			if(level16EndoscopeScreen == null){
				level16EndoscopeScreen = new Level16EndoscopeScreen(mainGame, batch, assets);
			}
			
			mainGame.setScreen(level16EndoscopeScreen);
		}
	}
	
	/**
	 * Reapplied every frame from state; any other state value leaves the last expression in place.
	 */
	public void chooseExpression(){
		switch(state){
		case 0:
			expressionAct.setExpression(expressionManager.pass4state0, 114, 480);
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass4state1, 114, 480);
			break;
		}
	}
	
	/**
	 * Auto-tucks the open checklist and ticks each task once when its items are all hidden; each
	 * tick check also requires that tick to be hidden yet, so each fires only once.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			// With no slide running, an open board tucks itself after 6 seconds and its timer
			// resets.
			if(cueShowTime >= 6 && cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		
		if(!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && 
			!residue4.isVisible() && !residue5.isVisible() && !residue6.isVisible() && 
			!residue7.isVisible() && !residue8.isVisible() && !cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			
			// The wiggle rotates by +5, -10 and +5, so the board ends at its starting angle.
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		if(!tartarDown_6.isVisible() && !tartarUp_2.isVisible() && !tartarUp_5.isVisible() && !cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// The third tick depends only on the Data flag for the endoscope part.
		if(Data.getInstance().level16_endoscopIsComplete && !cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			
			cueGroup.addAction(sequence(rotateBy(5, 0.1f), rotateBy(-10, 0.2f), rotateBy(5, 0.1f)));
			
			great.showGreat();
		}
		
		// Once the residue and tartar ticks are both shown, clearDisable is called a single time,
		// guarded by the clear group's touchable setting.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && clearGroup.getTouchable() != Touchable.disabled){
			clearDisable();
		}
	}
	
	@Override
	public void removeDisease(){
		if(residue1.isVisible() || residue2.isVisible() || residue3.isVisible() || 
			residue4.isVisible() || residue5.isVisible() || residue6.isVisible() || 
			residue7.isVisible() || residue8.isVisible()){
			
			if(residue1.isVisible()){
				// Each removal flashes at the residue's tooth position, and the residue is hidden
				// and flagged 0.2 seconds later.
				RemoveFlash (assets.teethPosition[0][3], new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
						Data.getInstance().level16_residue1 = true;
					}
				});
			}
			if(residue2.isVisible()){
				RemoveFlash (assets.teethPosition[0][6], new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
						Data.getInstance().level16_residue2 = true;
					}
				});
			}
			if(residue3.isVisible()){
				RemoveFlash (assets.teethPosition[0][4], new Runnable() {
					@Override
					public void run() {
						residue3.setVisible(false);
						Data.getInstance().level16_residue3 = true;
					}
				});
			}
			if(residue4.isVisible()){
				RemoveFlash (assets.teethPosition[1][2], new Runnable() {
					@Override
					public void run() {
						residue4.setVisible(false);
						Data.getInstance().level16_residue4 = true;
					}
				});
			}
			if(residue5.isVisible()){
				RemoveFlash (assets.teethPosition[1][5], new Runnable() {
					@Override
					public void run() {
						residue5.setVisible(false);
						Data.getInstance().level16_residue5 = true;
					}
				});
			}
			if(residue6.isVisible()){
				RemoveFlash (assets.teethPosition[0][1], new Runnable() {
					@Override
					public void run() {
						residue6.setVisible(false);
						Data.getInstance().level16_residue6 = true;
					}
				});
			}
			if(residue7.isVisible()){
				RemoveFlash (assets.teethPosition[1][7], new Runnable() {
					@Override
					public void run() {
						residue7.setVisible(false);
						Data.getInstance().level16_residue7 = true;
					}
				});
			}   
			if(residue8.isVisible()){
				RemoveFlash (assets.teethPosition[1][3], new Runnable() {
					@Override
					public void run() {
						residue8.setVisible(false);
						Data.getInstance().level16_residue8 = true;
					}
				});
			}
		}
		else if(tartarDown_6.isVisible() || tartarUp_2.isVisible() || tartarUp_5.isVisible()){
			
			if(tartarDown_6.isVisible()){
				RemoveFlash (assets.teethPosition[1][6], new Runnable() {
					@Override
					public void run() {
						tartarDown_6.setVisible(false);
						Data.getInstance().level16_tartarDown_6 = true;
					}
				});
			}
			if(tartarUp_2.isVisible()){
				RemoveFlash (assets.teethPosition[0][2], new Runnable() {
					@Override
					public void run() {
						tartarUp_2.setVisible(false);
						Data.getInstance().level16_tartarUp_2 = true;
					}
				});
			}
			if(tartarUp_5.isVisible()){
				RemoveFlash (assets.teethPosition[0][5], new Runnable() {
					@Override
					public void run() {
						tartarUp_5.setVisible(false);
						Data.getInstance().level16_tartarUp_5 = true;
					}
				});
			}
		}
		// flurryFirstUse is called on every call, even when nothing was left to remove.
		flurryFirstUse(16);
	}
	
	/**
	 * Takes a flash from the pool, shows it at the point on ui_stage, runs the removal after 0.2
	 * seconds and then returns the flash to the pool.
	 */
	void RemoveFlash (Vector2 point, final Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Same sequence as the Vector2 overload, with the flash placed at separate x and y
	 * coordinates.
	 */
	void RemoveFlash (float x, float y, final Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Finishes the level once the endoscope flag is set and all eleven dirt images are hidden;
	 * gameIsFinish keeps this from running again.
	 */
	public void gameOver(){
		if(Data.getInstance().level16_endoscopIsComplete && !tartarDown_6.isVisible() && !tartarUp_2.isVisible() && !tartarUp_5.isVisible() && 
			!residue1.isVisible() && !residue2.isVisible() && !residue3.isVisible() && 
			!residue4.isVisible() && !residue5.isVisible() && !residue6.isVisible() && 
			!residue7.isVisible() && !residue8.isVisible() && !gameIsFinish){
			
			gameIsFinish = true;
			// After 1 second the tray slides down over 0.5 s, and only then do the photo and flash
			// run.
			stage.addAction(sequence(delay(1),run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(sequence(visible(true), fadeIn(0.3f, Interpolation.pow3In), 
									Actions.run(new Runnable() {
									@Override
									public void run() {
										frame.setVisible(true);
										// Pausing here stops the game stage, but the rest of this
										// sequence lives on ui_stage actors, which keep acting.
										gameIsPause = true;
										
										flashSpine.showFlash();
									}
								}), fadeOut(0.5f), visible(false), delay(0.5f), 
								Actions.run(new Runnable() {
									@Override
									public void run() {
										// The target y adds 20 to a 64-pixel density-scaled margin
										// converted to the 800-unit stage; at density 2 on a
										// 1600-pixel-high screen it is 20 + 64*2*800/1600 = 84.
										done.addAction(moveTo(240 - done.getWidth()/2, (20 + 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight()), 0.3f, Interpolation.pow2Out));
										done.addAction(after(Actions.run(new Runnable() {
											@Override
											public void run() {
												done.setTouchable(Touchable.enabled);
												// After the done button arrives it becomes
												// touchable; players who aren't ad-free get message
												// 5, and message 9 as well when getInterrupt returns
												// 2 or more.
												if (!Data.getInstance().isAdFree()){
													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
													if(Data.getInstance().getInterrupt() >= 2){
														Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
													}
												}
											}
										})));
									}
								})));
						}
					})));
					
					// The pause button and checklist slide off to the left alongside the tray, and
					// the clear control fades out.
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			//存储过关最新数据
			Data.getInstance().getPrefs().putBoolean("pass16", true);
			// The pass16 flag is written and flushed at once, before the delayed closing animation
			// plays.
			Data.getInstance().getPrefs().flush();
			// Cancels touch focus on the game stage, ending any tool drag in progress.
			stage.cancelTouchFocus();
			
			// level2_16 is logged only the first time the level is finished, while relevel2_16
			// below is logged on every finish.
			if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_16", false)) {
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("level2", "level2_16");
				FlurryAgent.logEvent("level", articleParams);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_16", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("relevel2", "relevel2_16");
			FlurryAgent.logEvent("relevel", articleParams);
		}
	}
}
