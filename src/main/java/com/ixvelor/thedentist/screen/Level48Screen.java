/*
 * Runs one treatment level of the dentist game, the one stored under the "pass48" preference and
 * the "_48" analytics keys. show() loads the atlases, resets the flags through init() and builds
 * the mouth scene, the ailment sprites, two sliding pages of draggable tools, a six-entry
 * checklist panel and the pause and finish widgets, then GameStart() slides the interface in. Each
 * unpaused frame, render() picks the patient's face from the shared state and fear_value fields,
 * then tests tool positions against ailments in checkCollision(), ticks the checklist in
 * cueBoardUpdate() and checks for completion in gameOver(). The inherited isUsingProp flag locks
 * every tool while a scripted animation owns one, and isCanSetScreen makes render() unload the
 * level atlases and switch screens.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.doodlemobile.gamecenter.Platform;
import com.esotericsoftware.spine.NewAssetManager;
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
import com.ixvelor.thedentist.props.BigSyringe;
import com.ixvelor.thedentist.props.Chisel;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.WaterCannons;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level48Screen extends BaseScreen {
	Image background;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	ShowGreat great;
	Image woman;
	GameStage stage;
	Image frame;
	/**
	 * Checklist panel that slides in from the left edge. An x of 0 means fully shown, -131 leaves
	 * a strip peeking in, and minus the board width puts it completely off screen. Its click and
	 * fling listeners use x <= -50 to decide whether it currently counts as hidden.
	 */
	Group cueGroup;
	/**
	 * Seconds the checklist has stayed fully open. cueBoardUpdate() tucks the panel away once this
	 * reaches 6, and opening the panel resets it.
	 */
	float cueShowTime;
	Image cue_board;
	/**
	 * The four cue arrays all have six slots, one per task, in the order set by cue_image in
	 * show(): water cannon, fillings, chisel, syringe, tissue box and ice bag. A visible tick
	 * marks a finished task, and cueBoardUpdate() uses that same visibility so each task is
	 * celebrated only once.
	 */
	Image[] cue_mark;
	Image[] cue_tick;
	Image[] cue_image;
	Image[] cue_checkbox;
	Image board;
	Image board2;
	/**
	 * Two pages of the tool tray. propsBoard starts below the screen and slides up at game start,
	 * and propsBoard2 waits at x = 480 to its right. The flip buttons and flings move both pages
	 * by the same net 480 units, so exactly one page is on screen.
	 */
	Group propsBoard;
	Group propsBoard2;
	NewButton right_board;
	NewButton left_board;
	/**
	 * Kept in a field because the syringe loses its listeners during the scripted injection in
	 * checkCollision(), and the same instance has to be added back once the syringe returns to the
	 * tray.
	 */
	InputListener syringeListener;
	
	/**
	 * Four cavity widgets. Each one exposes a decay sprite that the water cannon fades out and a
	 * cavities sprite that fillings then treat, and each counts as fully done only once the widget
	 * itself is hidden.
	 */
	Decay decay1;
	Decay decay2;
	Decay decay3;
	Decay decay4;
	
	Image pauseBoard;// 监管板
	Image pauseTitle;// 标题
	NewButton pauseButton;// 停止按钮
	NewButton quitButton;// 退出按钮
	NewButton continueButton;// 继续按钮
	NewButton done;
	Group pauseGroup;
	Image pause_black_cover;	
	/**
	 * Lifecycle flags. gameIsStart enables the per-frame game logic, gameIsPause stops the scene
	 * from acting, and gameIsFinish makes gameOver() fire once and blocks pausing after the level
	 * is won.
	 */
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	
	//props
	Chisel chisel;
	WaterCannons waterCannons;
	BigSyringe syringe;
	Fillings fillings;
	TissueBox tissueBox;
	IceBag iceBag;
	Scalpel scalpel;
	Garlic garlic;
	
	Image glasses;
	/**
	 * Two rows of eight tooth images, the upper row at index 0 and the lower row at index 1. They
	 * are built by mirroring only four atlas regions.
	 */
	Image[][] teeth;
	
	/**
	 * Tartar pieces the chisel knocks off. The digit is the column in assets.teethPosition that
	 * each piece sits on.
	 */
	CollisionImage thickTartarDown_6;
	CollisionImage thickTartarDown_3;
	CollisionImage thickTartarUp_4;
	CollisionImage thickTartarUp_7;
	
	CollisionImage pustule1;
	CollisionImage pustule2;
	CollisionImage pustule3;
	
	Image chocolatestain;
	/**
	 * Hit area for the tissue wipe. It is the stain's bounds with the bottom 30 units cut off, so
	 * the tissue has to overlap the upper part of the stain.
	 */
	Rectangle chocolatestainRectangle;
	
	CollisionImage swollenGums0;
	CollisionImage swollenGums1;
	
	/**
	 * Point inside the dragged tool where the finger first landed, in that tool's own coordinates.
	 * The drag handlers move the tool by the difference from this point. The field is shared by
	 * every tool, which works because isUsingProp and touch focus normally keep drags one at a
	 * time.
	 */
	float touchX;
	float touchY;
	/**
	 * Divisor for spacing tools along a page. Each tool's x is a constant divided by (propsNum +
	 * 1) = 6, for example 960 / 6 = 160 for the chisel and 2400 / 6 = 400 for the syringe.
	 */
	int propsNum = 5;
	/**
	 * Selects the patient's face in chooseExpression(). It is 1 half a second after the chisel,
	 * water cannon or syringe is picked up, 2 while the syringe injects, and 3 while the water
	 * cannon or chisel is working. Releasing a tool and the end of each animation set it back to
	 * 0.
	 */
	int state = 0;
	
	/**
	 * Starts at 1 and rises by 1 the first time each of three tools takes effect: water cannon,
	 * syringe and chisel. So it reaches at most 4. In state 0, values below 2, below 3 and 3 or
	 * more pick three increasingly fearful faces.
	 */
	float fear_value = 1;
	
	/**
	 * One-shot guards so each of the three tools adds to fear_value only once per play.
	 */
	boolean isUseDianZuan = false;
	/**
	 * isIn is true while the syringe is free to inject. It turns false on injection and true again
	 * only after the syringe has slid back, so a second pustule cannot be hit meanwhile.
	 */
	boolean isIn = true;
	boolean isInhale = false;
	boolean isUseSyringe = false;	
	/**
	 * Accumulated horizontal wipe distance of the tissue over the stain. It is never reset after
	 * the stain goes, because the stain stays gone.
	 */
	float panDistance = 0;	
	/**
	 * True while the stain can still take wipes. It is cleared for the half second the stain
	 * fades, so extra pan events do not stack more fade actions.
	 */
	boolean oilstainIsCleaning = true;	
	/**
	 * isIcing is shared by both swollen gums, so only one can be fading at a time. The two timers
	 * collect how long the ice bag has rested on each gum.
	 */
	boolean isIcing = false;
	float iceTime0 = 0;
	float iceTime1 = 0;	
	boolean isUseGrindingWheel = false;
	
	FlashEffectManager flashEfMg;
	
	/**
	 * Pool of flash effects used by RemoveFlash(). Pooling reuses the effect objects across
	 * repeated removals.
	 */
	Pool<FlashEffectManager> flashPool;
	
	Image flashCover;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	public Level48Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}	
	
	/**
	 * Resets every per-play flag and counter. show() calls this each time the screen opens, so
	 * replaying the level starts from a clean state. The expression manager is rebuilt from the
	 * atlas loaded just before.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass36atlas, 12);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;		
		fear_value = 1;
		isUsingProp = false;		
		isUseDianZuan = false;
		isUseSyringe = false;
		isUseGrindingWheel = false;
		panDistance = 0;
		isIn = true;
		isInhale = false;
		oilstainIsCleaning = true;
		isIcing = false;
		iceTime0 = 0;
		iceTime1 = 0;
		cueShowTime = 0;
		
		// The pool creates a new FlashEffectManager only when it holds no free instance.
		flashPool = new Pool<FlashEffectManager>() {
            @Override
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
	}
	
	@Override
	public void render(float delta) {
		// Clears to opaque black each frame before either stage draws.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused, the game stage neither acts nor runs game logic, so every Action on it
		// (tool animations, fades, board slides) freezes where it is. It is still drawn.
		if(!gameIsPause)
		{
			chooseExpression();
			if(gameIsStart)
			{
				// Order matters. Collisions start the tool effects first, then the checklist
				// reacts to the ailments that are now hidden, then gameOver() sees the same
				// frame's visibility.
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();	
		}
		stage.draw();
		
		// The UI stage always acts and draws, even while paused, so the pause menu, flash effects
		// and finish animation keep running.
		ui_stage.act();
		ui_stage.draw();
		// Set by the back key on the pause menu. The check comes after drawing, so the current
		// frame finishes before the atlases are unloaded. In low-quality mode the loading screen
		// is given state 51; otherwise the game goes straight to the level-select screen.
		if(isCanSetScreen) {
			if(mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass36atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			} else {
				assets.manager.unload("data/pass36atlas.atlas");
				assets.manager.unload("data/bg5atlas.atlas");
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
		// In normal quality, each atlas is loaded on demand and its reference stored in assets. In
		// low-quality mode nothing is loaded here, and the existing references in assets are used
		// as they are.
		if(!mainGame.pTypeIsLow) {
			if(!assets.manager.isLoaded("data/pass36atlas.atlas")) {
				assets.manager.load("data/pass36atlas.atlas", TextureAtlas.class);	
				// update() returns true only when the queue is finished, so this empty loop blocks
				// the thread until the atlas is ready. get() then cannot fail for lack of loading.
				while (!assets.manager.update()) {
				} 
				assets.pass36atlas = assets.manager.get("data/pass36atlas.atlas", TextureAtlas.class);
			}
			
			if(!assets.manager.isLoaded("data/bg5atlas.atlas")) {
				assets.manager.load("data/bg5atlas.atlas", TextureAtlas.class);	
				while (!assets.manager.update()) {
				} 
				assets.bg5atlas = assets.manager.get("data/bg5atlas.atlas", TextureAtlas.class);
			}
		}
		
		// Must run before any actor is built, because init() creates the expression manager and
		// flash pool that the rest of show() and render() use.
		init();
		
		stage = new GameStage(480, 800, false, batch);
	    // Back-key handling works as a priority chain, and only the first matching layer reacts.
	    // In order, those layers are the full-screen platform overlay, the prompt dialog, the
	    // store dialog, and then the pause menu during active play.
	    stage.addListener(new InputListener() {
	    public boolean keyDown(InputEvent event, int keycode) {
	    	if(keycode == Keys.BACK) {
	    		if(Platform.isFullScreenSmallShowing()) {
	    			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
				} else if(promptGroup.isVisible()) {
					AudioManager.getInstance().play(assets.sound_button_short);
    				transparent_cover.setVisible(false);
    				// Hides the prompt at once; scaleTo without a duration applies its 0.8 scale
    				// immediately.
    				promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),
    											Actions.visible(false)));
	    		} else if(storeGroup.isVisible()) {
	    			AudioManager.getInstance().play(assets.sound_button_short);
    				storeGroup.addAction(
    						Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), 
    															Actions.scaleTo(0.0f, 0.0f, 0.2f),
    															Actions.moveTo(240, 400, 0.2f)),
    										Actions.visible(false)));
    				black_cover.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f),Actions.visible(false)));
	    		} else if(gameIsStart && !gameIsFinish) {
			    	if(pauseGroup.isVisible()) {
	        			AudioManager.getInstance().stopMusic();
	        			AudioManager.getInstance().play(assets.sound_button_long);
	        			// Leaving the level is deferred to render() through this flag rather than
	        			// switching screens inside the input callback.
	        			isCanSetScreen = true;
	        			
	        			// The first quit is logged to Flurry once per install. The preference flag
	        			// is written and flushed so the event does not repeat.
	        			if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_48", false)) {
	        				Map<String, String> map = new HashMap<String, String>();
	        				map.put("level3", "level3_48");
	        				FlurryAgent.logEvent("level", map);
	        				Data.getInstance().getFlurryPrefs().putBoolean("level3_48", true);
	        				Data.getInstance().getFlurryPrefs().flush();
	        			}	        			
	        		} else {
	            		AudioManager.getInstance().play(assets.sound_button_short);
	            		// The platform handler is messaged only for players without the ad-free
	            		// purchase. Message numbers are interpreted by the handler.
	            		if(!Data.getInstance().isAdFree())
	            			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
	            		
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
		
		// The UI stage is listed first, so pause and other overlay widgets get touches before the
		// game stage underneath.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);  
		Gdx.input.setInputProcessor(multiplexer);
		
		background = new Image(assets.bg5atlas.findRegion("background"));
		stage.addActor(background);
		
		woman = new Image(assets.pass36atlas.findRegion("woman"));
		woman.setPosition(0, 0);
		stage.addActor(woman);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		glasses = new Image(assets.pass36atlas.findRegion("pass36glasses"));
		glasses.setPosition(79, 508);
		stage.addActor(glasses);
		
		// Each pass of the loop builds four teeth from one atlas region i. For example, i = 1
		// fills [0][1] as is, [0][6] flipped horizontally, [1][1] flipped vertically and [1][6]
		// flipped both ways. Together the four passes cover all 16 slots.
		teeth = new Image[2][8];
		for (int i = 0; i < 4; i++) {
			
			teeth[0][i] = new Image(assets.pass36atlas.findRegion("toothup",
					i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);

			// Each flip works on a fresh TextureRegion copy, so the image at [0][i] keeps its
			// unflipped region.
			TextureRegion tempRegion = new TextureRegion(assets.pass36atlas.findRegion("toothup",
																											i));
			tempRegion.flip(true, false);
			teeth[0][7 - i] = new Image(tempRegion);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);

			tempRegion = new TextureRegion(assets.pass36atlas.findRegion("toothup",
					i));
			tempRegion.flip(false, true);
			teeth[1][i] = new Image(tempRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);

			tempRegion = new TextureRegion(assets.pass36atlas.findRegion("toothup",
					i));
			tempRegion.flip(true, true);
			teeth[1][7 - i] = new Image(tempRegion);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		
		thickTartarDown_3 = new CollisionImage(assets.pass36atlas.findRegion("bad_thicktartardown", 3));
		thickTartarDown_3.setPosition(assets.teethPosition[1][3].x, assets.teethPosition[1][3].y);
		stage.addActor(thickTartarDown_3);
		
		thickTartarDown_6 = new CollisionImage(assets.pass36atlas.findRegion("bad_thicktartardown", 6));
		thickTartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(thickTartarDown_6);
		
		thickTartarUp_4 = new CollisionImage(assets.pass36atlas.findRegion("bad_thicktartarup", 4));
		// Upper tartar pieces are raised by 17 and 14 units above their tooth anchors; lower
		// pieces sit exactly on theirs.
		thickTartarUp_4.setPosition(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y + 17);
		stage.addActor(thickTartarUp_4);
		
		thickTartarUp_7 = new CollisionImage(assets.pass36atlas.findRegion("bad_thicktartarup", 7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x, assets.teethPosition[0][7].y + 14);
		stage.addActor(thickTartarUp_7);
		
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// Each Decay gets two frames of a decay region plus the shared fillings effect. It is
		// offset by hand from its tooth's anchor so it lands on the tooth face.
		decay1 = new Decay(assets.pass36atlas.findRegion("decay2", 0),
				assets.pass36atlas.findRegion("decay2", 1),
				assets.pass36atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][1].x + 20, assets.teethPosition[0][1].y + 25);
		stage.addActor(decay1);
		
		decay2 = new Decay(assets.pass36atlas.findRegion("decay1", 0),
				assets.pass36atlas.findRegion("decay1", 1),
				assets.pass36atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27);
		stage.addActor(decay2);
		
		decay3 = new Decay(assets.pass36atlas.findRegion("decay1", 0),
				assets.pass36atlas.findRegion("decay1", 1),
				assets.pass36atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][0].x + 13, assets.teethPosition[1][0].y + 22);
		stage.addActor(decay3);
		
		decay4 = new Decay(assets.pass36atlas.findRegion("decay0", 0),
				assets.pass36atlas.findRegion("decay0", 1),
				assets.pass36atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y + 22);
		stage.addActor(decay4);
		
		pustule1 = new CollisionImage(
				assets.pass36atlas.findRegion("new_pustule_middle"));
		pustule1.setPosition(312, 365);
		// The origin sits slightly off centre, so the syringe's scaleTo(0) shrinks the pustule
		// toward that point rather than toward its exact middle.
		pustule1.setOrigin(pustule1.getWidth()/2.0f - 3, pustule1.getHeight()/2.0f - 3);
		stage.addActor(pustule1);

		pustule2 = new CollisionImage(
				assets.pass36atlas.findRegion("new_pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth()/2.0f - 1, pustule2.getHeight()/2.0f - 1);
		stage.addActor(pustule2);

		// The large pustule uses a horizontally flipped copy of the region. That is why its origin
		// offset is +3 in x, where the unflipped pustules use minus values.
		TextureRegion tempRegion = new TextureRegion(
				assets.pass36atlas.findRegion("new_pustule_large"));
		tempRegion.flip(true, false);
		pustule3 = new CollisionImage(tempRegion);
		pustule3.setPosition(124, 346);
		pustule3.setOrigin(pustule3.getWidth()/2.0f + 3, pustule3.getHeight()/2.0f - 3);
		stage.addActor(pustule3);
		
		chocolatestain = new Image(assets.pass36atlas.findRegion("chocolate_stain"));
		chocolatestain.setPosition(211, 201);
		stage.addActor(chocolatestain);		
		// Computed once from the stain's starting bounds. For a stain 100 high at y = 201, the
		// rectangle spans y 231 to 301.
		chocolatestainRectangle = new Rectangle(chocolatestain.getX(), 
												chocolatestain.getY() + 30, 
												chocolatestain.getWidth(),
												chocolatestain.getHeight() - 30);
		
		swollenGums0 = new CollisionImage(
				assets.pass36atlas.findRegion("swollen_gums", 0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);
		
		swollenGums1 = new CollisionImage(
				assets.pass36atlas.findRegion("swollen_gums", 1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);		
		
		// The tool pages must exist before the tools below are added to them.
		initPropsBoard();
		
		chisel = new Chisel(assets.pass36atlas, assets);
		// Reset position equals the start position, so reset() returns the tool to its slot. Here
		// 960 / 6 = 160, minus half the width and 30 more to the left.
		chisel.setPosition(960/(propsNum + 1) - chisel.getWidth()/2.0f - 30, 0);
		chisel.setResetPosition(960/(propsNum + 1) - chisel.getWidth()/2.0f - 30, 0);
		// The chisel, water cannon and syringe share one drag pattern. touchDown refuses the touch
		// while another tool is locked, and returning false stops this listener from receiving the
		// drag or touchUp events. Otherwise it records the grab point, raises the tool's page and
		// the tool itself, and schedules state 1 after half a second.
		chisel.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					chisel.setTouchState(true);
					chisel.toFront();
					// The delay means a quick tap that releases within 0.5 s sets state to 0 on
					// touchUp first, and then the delayed action sets it back to 1, since nothing
					// cancels it.
					chisel.move();
					chisel.addAction(Actions.sequence(Actions.delay(0.5f),
													  Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		state = 1;
																	}})));
					// Picking up any tool tucks a fully open checklist away, so it does not cover
					// the mouth.
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			// The listener receives x and y in the tool's own coordinates. Moving the tool by (x -
			// touchX, y - touchY) keeps the original grab point under the finger. For example, a
			// grab at (10, 20) with the finger now at (14, 25) moves the tool by (4, 5).
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = chisel.getX();
				float positionY = chisel.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				chisel.setPosition(positionX, positionY);
			}
			
			// Releasing the tool puts the face back to state 0 and sends the tool back to its
			// slot.
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;				
				chisel.setTouchState(false);
				chisel.reset();
			}
		});
		propsBoard2.addActor(chisel);
		
		waterCannons = new WaterCannons(assets.pass36atlas, assets);
		// Its slot on the first page is 480 / 6 = 80, and it sits 10 units low.
		waterCannons.setPosition(480/(propsNum + 1) - waterCannons.getWidth()/2.0f, -10);
		waterCannons.setResetPosition(480/(propsNum + 1) - waterCannons.getWidth()/2.0f, -10);
		waterCannons.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					waterCannons.setTouchState(true);
					waterCannons.toFront();
					waterCannons.move();
					waterCannons.addAction(Actions.sequence(Actions.delay(0.5f),
															Actions.run(new Runnable(){
																		@Override
																		public void run() {
																			state = 1;
																		}})));
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = waterCannons.getX();
				float positionY = waterCannons.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				waterCannons.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x, 	float y,
								int pointer, int button) {
				state = 0;				
				waterCannons.setTouchState(false);
				waterCannons.reset();
			}
		});
		propsBoard.addActor(waterCannons);
		
		fillings = new Fillings(assets.pass36atlas, assets);
		fillings.setPosition(1920/(propsNum + 1) - fillings.getWidth()/2.0f + 10, 0);
		fillings.setResetPosition(1920/(propsNum + 1) - fillings.getWidth()/2.0f + 10, 0);
		fillings.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, 
									 float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();					
					// Fillings track touch through their public isTouched field and never change
					// state, so the face does not react to them.
					fillings.isTouched = true;
					fillings.toFront();
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = fillings.getX();
				float positionY = fillings.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				fillings.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {			
				fillings.isTouched = false;				
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		syringe = new BigSyringe(assets.pass36atlas);
		// Its slot is at 2400 / 6 = 400. The listener lives in syringeListener so checkCollision()
		// can re-attach it after an injection.
		syringe.setPosition(2400/(propsNum + 1) - syringe.getWidth()/2.0f, -10);
		syringe.setResetPosition(2400/(propsNum + 1) - syringe.getWidth()/2.0f, -10);
		syringeListener = new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();
					syringe.addAction(Actions.sequence(Actions.delay(0.5f),
													Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		state = 1;
																	}})));
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = syringe.getX();
				float positionY = syringe.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				syringe.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				state = 0;				
				syringe.isTouched = false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);
		
		tissueBox = new TissueBox(assets.pass36atlas);
		// Its slot on the second page is at 1440 / 6 = 240, 10 units left and 10 units up.
		tissueBox.setPosition(1440/(propsNum + 1) - tissueBox.getWidth()/2.0f - 10, 10);
		tissueBox.setResetPosition(1440/(propsNum + 1) - tissueBox.getWidth()/2.0f - 10, 10);
		tissueBox.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;					
					// On touch, the tissue box jumps so that the tissue's centre lands under the
					// finger, measured from the box sprite's position. The tissue sprite is then
					// made visible.
					tissueBox.setPosition(tissueBox.box.getX() + x
											- tissueBox.tissue.getWidth()/2.0f,
										  tissueBox.box.getY() + y 
										  	- tissueBox.tissue.getHeight()/2.0f);
					tissueBox.tissue.setVisible(true);
					propsBoard2.toFront();
					tissueBox.toFront();
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {				
				// The box is shifted by the finger's offset from the tissue's centre, keeping the
				// tissue centred under the finger as it drags.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth()/2.0f,
												   y - tissueBox.tissue.getHeight()/2.0f));			
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {							
				// On release, the box slides off to the right edge over 0.2 s. Actions.after waits
				// for that slide to finish before reset() runs.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable(){
																			@Override
																			public void run() {
																				tissueBox.reset();
																				
																			}})));
				
			}
		});
		// A separate gesture listener does the wiping. Only horizontal pan motion counts, and only
		// while the tissue overlaps the stain's hit area, the stain is still opaque and no fade is
		// already running.
		tissueBox.addListener(new ActorGestureListener(){
			
			public void pan(InputEvent event, float x, float y,
					float deltaX, float deltaY) {
				if(chocolatestainRectangle
						.overlaps(tissueBox.getRectangle()) && 
				   chocolatestain.getColor().a > 0 && 
				   oilstainIsCleaning) {								
					// Each pan event adds at most one stain width, so one fast swipe cannot finish
					// the job alone. Example: with a 60-wide stain, an event with deltaX = -90
					// adds 60 and one with 25 adds 25.
					if(Math.abs(deltaX) >= chocolatestain.getWidth()) {
						panDistance += chocolatestain.getWidth();
					} else {
						panDistance += Math.abs(deltaX);
					}

					// Cleaning needs more than three stain widths of total wiping, for example
					// more than 180 for a 60-wide stain.
					if(panDistance > chocolatestain.getWidth() * 3) {
						oilstainIsCleaning = false;
						// The stain fades over 0.5 s, then is hidden, and the flag is set back.
						// cueBoardUpdate() and gameOver() test visibility, so the stain counts as
						// cleaned only after the fade ends.
						chocolatestain.addAction(Actions.alpha(0, 0.5f));
						chocolatestain.addAction(Actions.after(Actions.run(new Runnable(){
																			@Override
																			public void run() {
																				chocolatestain.setVisible(false);
																				oilstainIsCleaning = true;
																				
																			}})));	
						
					}					
				}
			}			
		});
		propsBoard2.addActor(tissueBox);
		
		iceBag = new IceBag(assets.pass36atlas);
		// It shares the 320 slot with the fillings, but 30 units further right and on the second
		// page.
		iceBag.setPosition(1920/(propsNum + 1) - iceBag.getWidth()/2.0f + 30, 10);
		iceBag.setResetPosition(1920/(propsNum + 1) - iceBag.getWidth()/2.0f + 30, 10);
		iceBag.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard2.toFront();
					iceBag.isTouched = true;
					iceBag.toFront();
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = iceBag.getX();
				float positionY = iceBag.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				iceBag.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {		
				iceBag.isTouched = false;
				iceBag.reset();
			}
		});
		propsBoard2.addActor(iceBag);
		
		scalpel = new Scalpel(assets.pass36atlas);
		// The scalpel and garlic only drag and reset. No collision in checkCollision() uses them,
		// and they change neither state nor the checklist.
		scalpel.setPosition(960/(propsNum + 1) - scalpel.getWidth()/2.0f, -20);
		scalpel.setResetPosition(960/(propsNum + 1) - scalpel.getWidth()/2.0f, -20);
		scalpel.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					scalpel.toFront();
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = scalpel.getX();
				float positionY = scalpel.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				scalpel.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {					
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);
		
		garlic = new Garlic(assets.pass36atlas, assets);
		garlic.setPosition(1440/(propsNum + 1) - garlic.getWidth()/2.0f, 0);
		garlic.setResetPosition(1440/(propsNum + 1) - garlic.getWidth()/2.0f, 0);
		garlic.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				boolean result = true;
				if(isUsingProp) {
					result = false;
				} else {
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					garlic.toFront();
					if(cueGroup.getX() >= 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,
										   				  730 - cue_board.getHeight(), 
										   				  0.3f));
					}
				}								
				return result;
			}
			
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float positionX = garlic.getX();
				float positionY = garlic.getY();
				if (x != touchX) {
					positionX += x - touchX;
				} 
				if (y != touchY) {
					positionY += y - touchY;
				} 
				
				garlic.setPosition(positionX, positionY);
			}
			
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {					
				garlic.reset();
			}
		});
		propsBoard.addActor(garlic);
		
		// A tap on the panel toggles it between open and tucked, but only when no slide is
		// running. That stops a double tap from queuing two conflicting moves.
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Opening through a tap or a fling resets cueShowTime, giving the player a fresh 6
				// seconds before the panel tucks itself away.
				if(cueGroup.getActions().size == 0) {
					if(cueGroup.getX() <= -50) {
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,  
											730 - cue_board.getHeight(), 
											0.3f));
					}  else {
						cueGroup.addAction(Actions.moveTo(0 - 131,  
								730 - cue_board.getHeight(), 
								0.3f));
					}
					
				}
			}
		});
		// A fling only acts in its direction. A rightward fling opens a hidden panel and a
		// leftward fling tucks an open one; any other fling is ignored.
		cueGroup.addListener(new ActorGestureListener(){
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size == 0) {
					if(cueGroup.getX() <= -50 && velocityX > 0) {	
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0,  
								730 - cue_board.getHeight(), 
								0.3f));
					} else if(cueGroup.getX() > -50 && velocityX < 0) {
						cueGroup.addAction(Actions.moveTo(0 - 131,  
								730 - cue_board.getHeight(), 
								0.3f));
					} 
				}
			}
		});
		stage.addActor(cueGroup);
		
		// The board is built after the group is on stage because the group's position depends on
		// the board's size. The panel starts fully off screen, and GameStart() slides it to x = 0.
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		cueGroup.setPosition(0 - cue_board.getWidth(),
							 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2.0f, cue_board.getHeight()/2.0f);
		
		// The six slots form two columns and three rows, with column i % 2 and row i / 2. For
		// example, i = 3 gives x = 45 + 58 = 103 and y = board height - 55 - 45. Ticks share the
		// checkbox positions.
		cue_checkbox = new Image[6];
		for(int i = 0; i < cue_checkbox.length; i++) {
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			cue_checkbox[i].setPosition(45 + 58 * (i % 2), 
										cue_board.getHeight() - 55.0f - 45 * (i / 2));
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[6];
		for(int i = 0; i < cue_tick.length; i++) {
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + 58 * (i % 2), 
										cue_board.getHeight() - 55.0f - 45 * (i / 2));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2.0f, cue_tick[i].getHeight()/2.0f);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}	
		
		cue_mark = new Image[6];
		cue_image = new Image[6];
		// This order defines what each index means in all four cue arrays. cueBoardUpdate()
		// depends on it.
		cue_image[0] = new Image(assets.pass36atlas.findRegion("cue_watercannons"));
		cue_image[1] = new Image(assets.pass36atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass36atlas.findRegion("cue_chisel"));
		cue_image[3] = new Image(assets.pass36atlas.findRegion("cue_bigsyringe"));
		cue_image[4] = new Image(assets.pass36atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass36atlas.findRegion("cue_ice_bag"));
		for(int i = 0; i < cue_image.length; i++) {
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// Question marks and task images sit on the same spot to the left of each checkbox.
			// Completing a task swaps the mark for the image.
			cue_mark[i].setPosition(10 + 58 * (i % 2), 
										cue_board.getHeight() - 60.0f - 45 * (i / 2));
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10 + 58 * (i % 2), 
									cue_board.getHeight() - 60.0f - 45 * (i / 2));
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);		
		
		// Called before the pause widgets are added, so they stack above whatever it adds to the
		// UI stage.
		initClear();
		
		Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));		
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts 90 units past the left edge. GameStart() slides it in to x = 10, and gameOver()
		// slides it out again.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish) {
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}
		});
		
		ui_stage.addActor(pauseButton);
		
		// The half-transparent cover has an empty click listener. Its only job is to take touches,
		// so nothing under the pause menu reacts while it is visible.
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
        pause_black_cover.addListener(new ClickListener() {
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
        // The panel is stretched through its nine-patch so the middle is 160 high, and the 20-unit
        // borders keep their shape.
        NinePatch np = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
        np.setMiddleHeight(160);
        pauseBoard = new Image(np);//添加监管板
        pauseGroup.addActor(pauseBoard);
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // The title is centred across the board and straddles its top edge, half above it.
        pauseTitle.setPosition(pauseBoard.getWidth()/2.0f - pauseTitle.getWidth()/2.0f, pauseBoard.getHeight() - pauseTitle.getHeight()/2);
        pauseGroup.addActor(pauseTitle);        
		
		Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));		
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Quitting from the pause menu switches screens right away inside the click, unlike the
		// Back key path, which defers through isCanSetScreen.
		quitButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
    			AudioManager.getInstance().play(assets.sound_button_long);        			
    			
				if(mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass36atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass36atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				
				// The same one-time "level3_48" event as the Back key path, so a first quit is
				// logged once whichever way it happens.
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_48", false)) {
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("level3", "level3_48");
    				FlurryAgent.logEvent("level", map);
    				Data.getInstance().getFlurryPrefs().putBoolean("level3_48", true);
    				Data.getInstance().getFlurryPrefs().flush();
    			}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));		
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Resuming always sends this handler message, whether or not the player is
				// ad-free.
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
		
		// A white overlay for the camera-flash moment at the end. It starts fully transparent and
		// hidden, and gameOver() fades it in and out.
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));		
		done = new NewButton(buttondoneStyle);
		// The done button waits 100 units below the screen and ignores touches until gameOver()
		// has slid it into view.
		done.setPosition(240 - done.getWidth()/2.0f, 0 - 100);
		done.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass36atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				} else {
					assets.manager.unload("data/pass36atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);
		
		// GameStart() runs after super.show(), so the base screen has finished its setup before
		// the intro animations and music begin.
		super.show();
		GameStart();
		
		// Logged once per install on first entry. The "relevel" event that follows is logged on
		// every entry.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_48", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_48");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_48", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_48");
		FlurryAgent.logEvent("relevel", map);
	}

	@Override
	public void hide() {
		// The stage is cleared so the next show() can rebuild every actor from scratch.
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
		if (stage != null) {
			stage.dispose();
		}
	}
	
	/**
	 * Starts play at once by setting gameIsStart before any slide-in finishes. The pause button,
	 * checklist and first tool page all slide in over 0.5 s.
	 */
	void GameStart() {
		gameIsStart = true;
		
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		// Actions.after waits for the pause button's slide to finish, so the menu music starts
		// half a second after the start sound.
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			public void run() {  
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));		
		// Only x is animated. cueGroup keeps the y set in show(), 730 minus the board height.
		cueGroup.addAction(Actions.moveTo(0,  
				cueGroup.getY(), 
				0.5f,
				Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));	
		
		fadeInClear();
	}
	
	/**
	 * Builds the two tool pages and their flip buttons. The pages always move together:
	 * right_board and a left fling shift both by -500, +30 and -10, a net -480, and left_board and
	 * a right fling shift them back by the same net 480. Example: propsBoard 0 → -480 while
	 * propsBoard2 480 → 0.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);		
		// A fling only arms the page turn. The turn itself runs on touchUp, and only if the finger
		// lifts in the tray's lower 154 units. isFling is then cleared whatever happened.
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {				
				// A fling counts only if it is clearly horizontal, at least 500 across and at most
				// 250 vertical, no tool is locked, and the page is not already sliding. For
				// example, velocity (-800, 100) arms a turn and (-800, 300) does not.
				if(Math.abs(velocityX) >= 500 && 
				   Math.abs(velocityY) <= 250 && 
				   !isUsingProp) {
					if(propsBoard.getActions().size == 0) {
						if(velocityX < 0) {
							// Arms only while the first page is still near its home position, x at
							// least -200, so a turn cannot start from the already-shifted
							// position.
							if(propsBoard.getX() >= -200){
								isFling = true;
							}
						} 
					}				
				}
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling && y <= 154){
					right_board.setVisible(false);
					// The right-hand button is hidden during the slide. The left-hand one appears
					// only after the bounce ends, so neither can start a second turn mid-slide.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
													  	  Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
													  	  Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
													  	  Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		left_board.setVisible(true);
																		
																	}})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
															 Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
															 Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}	
				
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {				
				// Mirror of the first page's test. It needs a rightward fling and the first page
				// already shifted left past -200, and it checks propsBoard's actions for an
				// in-progress slide.
				if(Math.abs(velocityX) >= 500 && 
				   Math.abs(velocityY) <= 250 && 
				   !isUsingProp) {
					if(propsBoard.getActions().size == 0) {
						if(velocityX > 0) {
							if(propsBoard.getX() < - 200){
								isFling = true;
							}
						} 
					}				
				}
				
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {				
				if(isFling && y <= 154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
													  	  Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
													  	  Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
													  	  Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		right_board.setVisible(true);
																		
																	}})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
															Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
															Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}				
				isFling = false;
			}
		});
		stage.addActor(propsBoard2);
		
		board = new Image(assets.publicatlas.findRegion("board"));	
		// Both pages use the same board image; the first is drawn 20 units further left.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);		
		
		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));		

		left_board = new NewButton(left_boardStyle);
		// The back-flip button sits on the second page at its left edge and starts hidden.
		// right_board sits on the first page at its right edge, so each button travels with its
		// own page.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp) {					
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
														  Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
														  Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
														  Actions.run(new Runnable(){
																		@Override
																		public void run() {
																			right_board.setVisible(true);
																			}})));	
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
																		  Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
																		  Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
		TextureRegion button_flip = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		// The right button reuses the same art, mirrored on a copy of the region.
		button_flip.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(button_flip);	

		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp) {					
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
														  Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
														  Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
														  Actions.run(new Runnable(){
																		@Override
																		public void run() {
																			left_board.setVisible(true);
																			}})));	
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							  											  Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							  											  Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Tests every tool against its ailments once per frame, and only while the game is started and
	 * not paused. The water cannon, fillings, syringe and ice bag blocks each treat at most one
	 * target per frame through else-if. The four chisel blocks are independent, so one frame can
	 * hit several tartar pieces.
	 */
	public void checkCollision() {	
		// A decay takes the jet only if the cannon's point lies inside its rectangle, the cannon
		// is ready to jet, its sprite has no fade running and it is not yet fully transparent. The
		// running-fade test stops each frame of contact from queuing another fade.
		if (waterCannons.isTouched() && 
			decay1.getRectangle().contains(waterCannons.getPoint()) && 
			waterCannons.canJet() && 
			decay1.decay.getActions().size == 0 && 
			decay1.decay.getColor().a != 0) {
			waterCannons.jet();	
			state = 3;
			// Only the first successful jet of the play raises fear_value.
			if(!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}			
			// The decay sprite fades after 0.1 s over 0.1 s. Its alpha then reaches 0, which
			// unlocks the fillings for that cavity and later ticks checklist task 0.
			decay1.decay.addAction(Actions.sequence(Actions.delay(0.1f),
													Actions.fadeOut(0.1f),
													Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		state = 0;
																	}})));
		} else if (waterCannons.isTouched() && 
				decay2.getRectangle().contains(waterCannons.getPoint()) 
				&& waterCannons.canJet() && 
				decay2.decay.getActions().size == 0 && 
				decay2.decay.getColor().a != 0) {
			waterCannons.jet();			
			state = 3;
			if(!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			decay2.decay.addAction(Actions.sequence(Actions.delay(0.1f),
													Actions.fadeOut(0.1f),
													Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		state = 0;
																	}})));
		} else if (waterCannons.isTouched() && 
				decay3.getRectangle().contains(waterCannons.getPoint()) 
				&& waterCannons.canJet() && 
				decay3.decay.getActions().size == 0 && 
				decay3.decay.getColor().a != 0) {
			waterCannons.jet();				
			state = 3;
			if(!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			decay3.decay.addAction(Actions.sequence(Actions.delay(0.1f),
													Actions.fadeOut(0.1f),
													Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		state = 0;
																	}})));
		} else if (waterCannons.isTouched() && 
				decay4.getRectangle().contains(waterCannons.getPoint()) 
				&& waterCannons.canJet() && 
				decay4.decay.getActions().size == 0 && 
				decay4.decay.getColor().a != 0) {
			waterCannons.jet();				
			state = 3;
			if(!isUseDianZuan) {
				fear_value += 1;
				isUseDianZuan = true;
			}
			decay4.decay.addAction(Actions.sequence(Actions.delay(0.1f),
													Actions.fadeOut(0.1f),
													Actions.run(new Runnable() {
																	@Override
																	public void run() {
																		state = 0;
																	}})));
		}
		
		// Fillings work only after the water cannon has faded a cavity's decay sprite, and only
		// while its cavities sprite is still showing. beFill() is called on every frame of overlap
		// until those conditions fail.
		if (fillings.isTouched 
				&& decay1.decay.getColor().a <= 0 
				&& decay1.getRectangle().overlaps(fillings.getRectangle()) 
				&& decay1.cavities.getColor().a > 0) {
			fillings.squeeze();
			decay1.beFill();
		} else if (fillings.isTouched 
				&& decay2.decay.getColor().a <= 0 
				&& decay2.getRectangle().overlaps(fillings.getRectangle()) 
				&& decay2.cavities.getColor().a > 0) {			
			fillings.squeeze();
			decay2.beFill();			
		} else if (fillings.isTouched 
				&& decay3.decay.getColor().a <= 0 
				&& decay3.getRectangle().overlaps(fillings.getRectangle()) 
				&& decay3.cavities.getColor().a > 0) {			
			fillings.squeeze();
			decay3.beFill();			
		} else if (fillings.isTouched 
				&& decay4.decay.getColor().a <= 0 
				&& decay4.getRectangle().overlaps(fillings.getRectangle()) 
				&& decay4.cavities.getColor().a > 0) {			
			fillings.squeeze();
			decay4.beFill();			
		}		
		
		// An injection needs the syringe's tip inside a pustule's rectangle, a visible pustule and
		// isIn true. For pustule3 the isIn test sits in the outer condition instead.
		if(syringe.isTouched && pustule1.getRectangle().contains(syringe.getSyringePoint())){
			if(isIn && pustule1.isVisible()) {
				isUsingProp = true;
				// The syringe snaps so it is centred over the pustule's origin, using the same
				// small offsets chosen for that pustule's origin, with its bottom just below the
				// middle.
				syringe.setPosition(pustule1.getX() + pustule1.getWidth()/2.0f - 
										syringe.getWidth()/2.0f - 3 + 1.5f,
								    pustule1.getY() + pustule1.getHeight()/2.0f - 
								    	syringe.getHeight() - 3);
				// Ends the finger's touch focus on the syringe. The player's drag stops, and the
				// usual touchUp reset never runs, which is why the return is scripted below.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// clear() removes the syringe's listeners and pending actions, including the
				// delayed state = 1 from touchDown, so the injection animation owns the syringe.
				syringe.clear();						
				isIn = false;
				isInhale = true;
				if(!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}
				state = 2;
				// Over 1 second the pustule shrinks to nothing around its origin, then is hidden.
				// Three hidden pustules tick checklist task 3.
				pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), 
													Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		pustule1.setVisible(false);
																		
																	}})));
				// Timeline: after 1.2 s the face returns to state 0, the syringe slides to (480,
				// 170) over 0.5 s, and then the tools unlock, the syringe goes back to its slot,
				// syringeListener is re-attached and isIn allows the next injection. The lock
				// lasts about 1.7 s in total.
				syringe.addAction(Actions.sequence(Actions.delay(1.2f), 
												   Actions.run(new Runnable(){
									   												@Override
									   												public void run() {
									   													state = 0;
									   													
									   												}}),
												   Actions.moveTo(480, 170, 0.5f),
												   Actions.run(new Runnable(){
																@Override
																public void run() {
																	isUsingProp = false;
																	syringe.clearListeners();
																	syringe.resetPosition();
																	syringe.addListener(syringeListener);
																	isIn = true;
																	
																}})));
				// isInhale is reset in the same frame it was set.
				isInhale = false;
			}
		} else if(syringe.isTouched && pustule2.getRectangle().contains(syringe.getSyringePoint())){
			if(isIn && pustule2.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth()/2.0f - 
										syringe.getWidth()/2.0f - 1 + 1.5f,
								    pustule2.getY() + pustule2.getHeight()/2.0f - 
								    	syringe.getHeight() - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();				
				isIn = false;
				isInhale = true;
				if(!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}
				state = 2;
				pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), 
													Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		pustule2.setVisible(false);
																		
																	}})));
				syringe.addAction(Actions.sequence(Actions.delay(1.2f), 
												   Actions.run(new Runnable(){
									   												@Override
									   												public void run() {
									   													state = 0;
									   													
									   												}}),
												   Actions.moveTo(480, 170, 0.5f),
												   Actions.run(new Runnable(){
																@Override
																public void run() {
																	isUsingProp = false;
																	syringe.clearListeners();
																	syringe.resetPosition();
																	syringe.addListener(syringeListener);
																	isIn = true;
																	
																}})));
				isInhale = false;
			}
		} else if(syringe.isTouched && pustule3.getRectangle().contains(syringe.getSyringePoint())&& isIn){
			if(pustule3.isVisible()) {
				isUsingProp = true;
				syringe.setPosition(pustule3.getX() + pustule3.getWidth()/2.0f - 
										syringe.getWidth()/2.0f + 3 + 1.5f,
								    pustule3.getY() + pustule3.getHeight()/2.0f - 
								    	syringe.getHeight() - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();				
				isIn = false;
				isInhale = true;
				if(!isUseSyringe) {
					fear_value += 1;
					isUseSyringe = true;
				}
				state = 2;
				pustule3.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), 
													Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		pustule3.setVisible(false);
																		
																	}})));
				syringe.addAction(Actions.sequence(Actions.delay(1.2f), 
												   Actions.run(new Runnable(){
									   												@Override
									   												public void run() {
									   													state = 0;
									   													
									   												}}),
												   Actions.moveTo(480, 170, 0.5f),
												   Actions.run(new Runnable(){
																@Override
																public void run() {
																	isUsingProp = false;
																	syringe.clearListeners();
																	syringe.resetPosition();
																	syringe.addListener(syringeListener);
																	isIn = true;
																	
																}})));
				isInhale = false;
			}
		}
		
		// Icing needs the bag held over a visible gum for a total of one second of frame deltas.
		// At 60 fps that is about 60 overlapping frames, and time spent off the gum is kept, not
		// reset.
		if(iceBag.isTouched && 
		   swollenGums0.getRectangle().overlaps(iceBag.getRectangle())
		   && swollenGums0.isVisible()) {	
			iceTime0 += Gdx.graphics.getDeltaTime();
			// The shared isIcing flag stops a second fade from starting while any gum is fading.
			// The timer is reset to 0 when the fade starts.
			if(iceTime0 >= 1 && !isIcing) {
				iceTime0 = 0;
				isIcing = true;
				swollenGums0.addAction(Actions.sequence(Actions.alpha(0, 1),
													    Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		isIcing = false;
																		swollenGums0.setVisible(false);
																	}})));				
			}	
		} else if (iceBag.isTouched && 
				  swollenGums1.getRectangle().overlaps(iceBag.getRectangle())
				  && swollenGums1.isVisible()) {
			iceTime1 += Gdx.graphics.getDeltaTime();
			if(iceTime1 >= 1 && !isIcing) {
				iceTime1 = 0;
				isIcing = true;
				swollenGums1.addAction(Actions.sequence(Actions.alpha(0, 1),
													    Actions.run(new Runnable(){
																	@Override
																	public void run() {
																		isIcing = false;
																		swollenGums1.setVisible(false);
																	}})));
			}
		} 	
		
		// A hit needs the chisel held, its own state not equal to 2, overlap with a visible tartar
		// piece, and no removal already running on that piece. The running-action test lets each
		// piece be hit only once.
		if (chisel.isTouched()
				&& chisel.getState() != 2 
				&& thickTartarDown_3.getRectangle().overlaps(chisel.getRectangle()) 
				&& thickTartarDown_3.isVisible() 
				&& thickTartarDown_3.getActions().size == 0) {
			chisel.hit();	
			if(state != 3) {
				state = 3;
			}
			if(!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			// After 0.3 s the piece drops 100 units while fading over 0.5 s, then is hidden. The
			// face returns to state 0 at the end, about 0.8 s after the hit.
			thickTartarDown_3.addAction(Actions.sequence(Actions.delay(0.3f), 
							Actions.parallel(Actions.moveBy(0, -100, 0.5f,
									Interpolation.pow2In), 
						Actions.fadeOut(0.5f, Interpolation.pow2In)),
						Actions.visible(false), 
						Actions.run(new Runnable(){
										@Override
										public void run() {
											state = 0;
											
										}})));
		}
		
		if (chisel.isTouched()
				&& chisel.getState() != 2 
				&& thickTartarDown_6.getRectangle().overlaps(chisel.getRectangle()) 
				&& thickTartarDown_6.isVisible() 
				&& thickTartarDown_6.getActions().size == 0) {
			chisel.hit();		
			if(state != 3) {
				state = 3;
			}
			if(!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			thickTartarDown_6.addAction(Actions.sequence(Actions.delay(0.3f), 
					Actions.parallel(Actions.moveBy(0, -100, 0.5f,
							Interpolation.pow2In), 
				Actions.fadeOut(0.5f, Interpolation.pow2In)),
				Actions.visible(false),
				Actions.run(new Runnable(){
								@Override
								public void run() {									
									state = 0;
									
								}})));
		}
		
		if (chisel.isTouched()
				&& chisel.getState() != 2 
				&& thickTartarUp_4.getRectangle().overlaps(chisel.getRectangle()) 
				&& thickTartarUp_4.isVisible() 
				&& thickTartarUp_4.getActions().size == 0) {
			chisel.hit();		
			if(state != 3) {
				state = 3;
			}
			if(!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			thickTartarUp_4.addAction(Actions.sequence(Actions.delay(0.3f), 
					Actions.parallel(Actions.moveBy(0, -100, 0.5f,
							Interpolation.pow2In), 
				Actions.fadeOut(0.5f, Interpolation.pow2In)),
				Actions.visible(false),
				Actions.run(new Runnable(){
								@Override
								public void run() {									
									state = 0;
									
								}})));
		}
		
		if (chisel.isTouched()
				&& chisel.getState() != 2 
				&& thickTartarUp_7.getRectangle().overlaps(chisel.getRectangle()) 
				&& thickTartarUp_7.isVisible() 
				&& thickTartarUp_7.getActions().size == 0) {
			chisel.hit();	
			if(state != 3) {
				state = 3;
			}
			if(!isUseGrindingWheel) {
				fear_value += 1;
				isUseGrindingWheel = true;
			}
			thickTartarUp_7.addAction(Actions.sequence(Actions.delay(0.3f), 
					Actions.parallel(Actions.moveBy(0, -100, 0.5f,
							Interpolation.pow2In), 
				Actions.fadeOut(0.5f, Interpolation.pow2In)),
				Actions.visible(false),
				Actions.run(new Runnable(){
								@Override
								public void run() {									
									state = 0;
									
								}})));
		}
	}
	
	/**
	 * Maps state to one of the expression manager's faces, all drawn at (123, 451). Only state 0
	 * looks at fear_value: below 2 it picks pass12state0_0, below 3 pass12state0_1, otherwise
	 * pass12state0_2. Example: after the water cannon and syringe first take effect, fear_value is
	 * 3, giving pass12state0_2. Any other state value keeps the current face.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0: {
			if (fear_value < 2) {
				expressionAct.setExpression(
						expressionManager.pass12state0_0, 
						123, 451);
			} else if (fear_value < 3) {
				expressionAct.setExpression(
						expressionManager.pass12state0_1, 
						123, 451);
			} else {
				expressionAct.setExpression(
						expressionManager.pass12state0_2,
						123, 451);
			}
		}
			break;
			
		case 1: {
			expressionAct.setExpression(
					expressionManager.pass12state1, 
					123, 451);	
		}
			break;
			
		case 2: {
			expressionAct.setExpression(
					expressionManager.pass12state2, 
					123, 451);	
		}
			break;
			
		case 3: {
			expressionAct.setExpression(expressionManager.pass12state3,
					123, 451);
		}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Handles the checklist's auto-hide timer and ticks off tasks. Each task block runs once,
	 * because its own tick's visibility is part of the condition. It swaps the question mark for
	 * the task image, shows the tick, wobbles the panel by +5, -10 and +5 degrees, a net 0, and
	 * shows the great banner.
	 */
	void cueBoardUpdate(float delta) {
		if(cueGroup.getX() >= 0) {
			cueShowTime += delta;
			// The timer only counts while the panel is fully open. The auto-hide waits for any
			// running slide to finish. Example: opened at t = 0, it tucks away at t = 6 s if
			// untouched.
			if(cueShowTime >= 6 && cueGroup.getActions().size == 0) {
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(0 - 131,
				   				  				  730 - cue_board.getHeight(), 
				   				  				  0.3f));
			}
		}
		
		// Task 0 (water cannon) is done once all four decay sprites are fully transparent, even
		// though the cavities still need fillings.
		if(decay1.decay.getColor().a <= 0 && 
		   decay2.decay.getColor().a <= 0 &&
		   decay3.decay.getColor().a <= 0 && 
		   decay4.decay.getColor().a <= 0 &&
	   	    !cue_tick[0].isVisible()) {
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		// Task 1 (fillings) needs all four Decay widgets themselves hidden, not just their decay
		// sprites.
		if(!decay1.isVisible() &&
		   !decay2.isVisible() && 
		   !decay3.isVisible() &&
		   !decay4.isVisible() &&
		    !cue_tick[1].isVisible()) {
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if(!thickTartarDown_6.isVisible() && 
		   !thickTartarUp_4.isVisible() && 
		   !thickTartarUp_7.isVisible() && 
		   !thickTartarDown_3.isVisible() && 
		    !cue_tick[2].isVisible()) {
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if(!pustule1.isVisible() && 
		   !pustule2.isVisible() && 
		   !pustule3.isVisible() && 
		    !cue_tick[3].isVisible()) {
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}	
		
		if(!chocolatestain.isVisible() && 
				   !cue_tick[4].isVisible()) {
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		
		if(!swollenGums0.isVisible() && 
		   !swollenGums1.isVisible() && 
		    !cue_tick[5].isVisible()) {
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
							   					Actions.rotateBy(-10, 0.2f),
							   					Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}	
		
		// With all six ticks shown, clearDisable() is called once. The touchable check keeps it
		// from repeating on later frames.
		if(cue_tick[0].isVisible() && 
		   cue_tick[1].isVisible() &&
		   cue_tick[2].isVisible() && 
		   cue_tick[3].isVisible() && 
		   cue_tick[4].isVisible() && 
		   cue_tick[5].isVisible()) {
			if(clearGroup.getTouchable() != Touchable.disabled) {
				clearDisable();
			}			
		}
	}
	
	/**
	 * Clears the first ailment group that still has something visible, in this order: decays,
	 * tartar, pustules, stain, then swollen gums. Each call removes one whole group, each item
	 * through a pooled flash. Example: with only tartar and gums left, one call flashes away every
	 * visible tartar piece and the next call takes the gums.
	 */
	@Override
	public void removeDisease() {
		if(decay1.isVisible() ||
		   decay2.isVisible() || 
		   decay3.isVisible() ||
		   decay4.isVisible()) {
			
			if(decay1.isVisible()) {
				RemoveFlash(decay1.getX() + decay1.getWidth()/2.0f,
							decay1.getY() + decay1.getHeight()/2.0f,
							new Runnable() {			
					@Override
					public void run() {
						// Setting the decay sprite's alpha to 0 as well as hiding the widget
						// satisfies the conditions of both checklist tasks 0 and 1.
						decay1.decay.getColor().a = 0;
						decay1.setVisible(false);
						
					}
				});
			}
			
			if(decay2.isVisible()) {
				RemoveFlash(decay2.getX() + decay2.getWidth()/2.0f,
						decay2.getY() + decay2.getHeight()/2.0f,
						new Runnable() {		
					@Override
					public void run() {
						decay2.decay.getColor().a = 0;
						decay2.setVisible(false);						
					}
				});
			}
			
			if(decay3.isVisible()) {
				RemoveFlash(decay3.getX() + decay3.getWidth()/2.0f,
						decay3.getY() + decay3.getHeight()/2.0f,
						new Runnable() {		
					public void run() {
						decay3.decay.getColor().a = 0;
						decay3.setVisible(false);						
					}
				});
			}
			
			if(decay4.isVisible()) {
				RemoveFlash(decay4.getX() + decay4.getWidth()/2.0f,
						decay4.getY() + decay4.getHeight()/2.0f,
						new Runnable() {		
					public void run() {
						decay4.decay.getColor().a = 0;
						decay4.setVisible(false);						
					}
				});
			}
		} else if (thickTartarDown_6.isVisible() || 
				   thickTartarUp_4.isVisible() || 
				   thickTartarUp_7.isVisible() || 
				   thickTartarDown_3.isVisible()) {
			
			// Tartar flashes are centred on the tooth anchor points, not on the piece images.
			if(thickTartarDown_6.isVisible()) {
				RemoveFlash(assets.teethPosition[1][6],  new Runnable() {			
					public void run() {						
						thickTartarDown_6.setVisible(false);
					}
				});
			}
			
			if(thickTartarUp_4.isVisible()) {			
				RemoveFlash(assets.teethPosition[0][4],  new Runnable() {			
					public void run() {					
						thickTartarUp_4.setVisible(false);
						
					}
				});
			}
			
			if(thickTartarUp_7.isVisible()) {
				RemoveFlash(assets.teethPosition[0][7],  new Runnable() {			
					public void run() {
						thickTartarUp_7.setVisible(false);
						
					}
				});
			}
			
			if(thickTartarDown_3.isVisible()) {
				RemoveFlash(assets.teethPosition[1][3],  new Runnable() {			
					public void run() {						
						thickTartarDown_3.setVisible(false);
					}
				});
			}
		} else if (pustule1.isVisible() || 
				   pustule2.isVisible() || 
				   pustule3.isVisible()) {
			
			if(pustule1.isVisible()) {
				RemoveFlash(pustule1.getX() + pustule1.getWidth()/2.0f,
					pustule1.getY() + pustule1.getHeight()/2.0f,
					new Runnable() {			
					public void run() {							
						pustule1.setVisible(false);
					}
				});
			}
			
			if(pustule2.isVisible()) {
				RemoveFlash(pustule2.getX() + pustule2.getWidth()/2.0f,
					pustule2.getY() + pustule2.getHeight()/2.0f,
					new Runnable() {			
					public void run() {							
						pustule2.setVisible(false);
					}
				});
			}
			
			if(pustule3.isVisible()) {
				RemoveFlash(pustule3.getX() + pustule3.getWidth()/2.0f,
					pustule3.getY() + pustule3.getHeight()/2.0f,
					new Runnable() {			
					public void run() {							
						pustule3.setVisible(false);
					}
				});
			}
		} else if (chocolatestain.isVisible()) {
			// Repeats the branch's own test.
			if(chocolatestain.isVisible()) {
				RemoveFlash(chocolatestain.getX() + chocolatestain.getWidth()/2.0f,
					chocolatestain.getY() + chocolatestain.getHeight()/2.0f,
					new Runnable() {			
					public void run() {
						chocolatestain.setVisible(false);
					}
				});
			}
		} else if (swollenGums0.isVisible() || swollenGums1.isVisible()) {
			if(swollenGums0.isVisible()) {
				RemoveFlash(swollenGums0.getX() + swollenGums0.getWidth()/2.0f,
					swollenGums0.getY() + swollenGums0.getHeight()/2.0f,
					new Runnable() {			
					public void run() {
						swollenGums0.setVisible(false);
					}
				});
			}
			
			if(swollenGums1.isVisible()) {
				RemoveFlash(swollenGums1.getX() + swollenGums1.getWidth()/2.0f,
					swollenGums1.getY() + swollenGums1.getHeight()/2.0f,
					new Runnable() {			
					public void run() {
						swollenGums1.setVisible(false);
					}
				});
			}
		}
		// Called after every removal call, even when every group was already clear.
		flurryFirstUse(48);
	}
	
	/**
	 * Shows a pooled flash at a point on the UI stage. After 0.2 s it runs the callback that hides
	 * the ailment, then returns the effect to the pool. The callback runs before the free, so
	 * hiding happens first.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(
								Actions.delay(delayTime),
								Actions.run(runnable),
								Actions.run(new Runnable() {						
									@Override
									public void run() {
										flashPool.free(flashManager);	
									}
								})));		
	}
	
	/**
	 * Same as the Vector2 version, but it takes separate coordinates; callers pass the ailment's
	 * centre.
	 */
	void RemoveFlash(float x, float y, Runnable runnable) {
		float delayTime = 0.2f;
		FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
												Actions.run(runnable),
												Actions.run(new Runnable() {						
														@Override
														public void run() {
															flashPool.free(flashManager);	
														}
													})));
	}
	
	/**
	 * Checked every frame during play. When all 14 ailment actors are hidden, it fires once,
	 * guarded by gameIsFinish, saves the level as passed and starts the finish sequence. The tools
	 * are locked in the same frame, and the animated outro begins 1 second later.
	 */
	void gameOver() {
		if(!thickTartarDown_6.isVisible() && 
		   !thickTartarUp_4.isVisible() && 
		   !thickTartarUp_7.isVisible() && 
		   !thickTartarDown_3.isVisible() &&  
		   !pustule1.isVisible() && 
		   !pustule2.isVisible() && 
		   !pustule3.isVisible() && 
		   !decay1.isVisible() && 
		   !decay2.isVisible() && 
		   !decay3.isVisible() && 
		   !decay4.isVisible() &&
		   !swollenGums0.isVisible() && 
		   !swollenGums1.isVisible() &&
		   !chocolatestain.isVisible() && 
		   !gameIsFinish) {
			gameIsFinish = true;
			// The outro runs as an action on the game stage. render() stops acting that stage once
			// the flash sets gameIsPause, so everything after that point is attached to UI-stage
			// actors.
			stage.addAction(Actions.sequence(Actions.delay(1.0f),
						    				 Actions.run(new Runnable(){
						    					 				public void run() {
									    					 // The first tool page sinks to y = -250 over 0.5 s.
									    					 // Only when it arrives do the music change, the
									    					 // photo and the white flash begin.
									    					 propsBoard.addAction(
									    							 Actions.sequence(
									    							 Actions.moveTo(
									    									 		propsBoard.getX(), 
									    									 		-250, 0.5f, Interpolation.pow2In),
									    									 		Actions.run(new Runnable(){
									    											    							public void run() {
									    											    								AudioManager.getInstance().stopMusic();
									    											    								AudioManager.getInstance().play(assets.sound_pass_settlement);
									    											    								photoSpine.takePhoto();
									    											    								 // Flash sequence: the cover fades in over 0.3 s,
									    											    								 // then the frame shows, the game is paused and the
									    											    								 // spine flash plays. The cover then fades out over
									    											    								 // 0.5 s and hides, and after another 0.5 s the done
									    											    								 // button rises.
									    											    								 flashCover.addAction(Actions.sequence(
									    											    										Actions.visible(true),
									    											    										Actions.fadeIn(0.3f, Interpolation.pow3In),
									    											    										Actions.run(new Runnable(){
									    											    											@Override
									    											    											public void run() {
									    											    												frame.setVisible(true);
									    											    		    									// Pausing here freezes the game stage for good, and
									    											    		    									// because gameIsFinish is set, Back and the pause
									    											    		    									// button do nothing.
									    											    		    									gameIsPause = true;
									    											    		    									flashSpine.showFlash();										    											    													
									    											    												
									    											    											}}),
									    											    										Actions.fadeOut(0.5f),
									    											    										Actions.visible(false),
									    											    										Actions.delay(0.5f),
									    											    										Actions.run(new Runnable(){
									    											    											@Override
									    											    											public void run() {
									    											    												done.addAction(
									    											    			    								Actions.moveTo(
									    											    			    										240 - done.getWidth()/2.0f, 
									    											    			    										20 + 64 * Gdx.graphics.getDensity() * 800.0f / Gdx.graphics.getHeight(), 
									    											    			    										0.3f, Interpolation.pow2Out));
									    											    													done.addAction(Actions.after(Actions.run(new Runnable(){
									    											    														@Override
									    											    														public void run() {
									    											    															// The button becomes touchable only after its slide
									    											    															// ends, so it cannot be tapped while still moving.
									    											    															done.setTouchable(Touchable.enabled);
									    											    															if(!Data.getInstance().isAdFree()) {
									    											    																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									            											    												// The second message is sent only when the stored
									            											    												// interrupt count is at least 2, and only for
									            											    												// players who are not ad-free.
									            											    												if(Data.getInstance().getInterrupt() >= 2) {
									            											    													Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
									            											    												}
									    											    															}
									    											    														}})));
									    											    											}
									    											    										})));
									    											    								
									    											    							}
									    									 })));
									    					 // The second page sinks with the first, so whichever
									    					 // page is showing leaves the screen.
									    					 propsBoard2.addAction(Actions.moveTo(
									    												propsBoard2.getX(), 
									    												-250, 0.5f, Interpolation.pow2In));
									    					 
									    					 pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
									    					 cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
														 
									    					 fadeOutClear();
						    				 					}
						    				 })));	
			// Completion is flushed right away, so the passed flag is saved before the outro even
			// starts.
			Data.getInstance().getPrefs().putBoolean("pass48", true);
			Data.getInstance().getPrefs().flush();
			// Cancels any drag in progress and leaves isUsingProp set, so no tool can be picked up
			// again during the outro.
			stage.cancelTouchFocus();
			isUsingProp = true;
			
			// The first completion is logged once per install; the "relevel2" event below is
			// logged on every completion.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_48", false)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_48");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_48", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_48");
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
