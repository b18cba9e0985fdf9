/*
 * Runs one dental-treatment level as a libGDX screen. show() loads the level atlases, builds the
 * patient, fourteen problem sprites, two sliding prop boards and a six-entry task checklist, then
 * starts the round. On each unpaused frame, render() picks the face from the shared state and
 * fear_value fields, tests the dragged props against the problems in checkCollision(), ticks
 * finished tasks in cueBoardUpdate() and looks for the win in gameOver(). Props are moved by drag
 * listeners that write shared fields such as touchX/touchY, state and isUsingProp. Problems are
 * removed by hiding or fading their actors, so visibility and alpha are the progress record that
 * the checklist and the win test read.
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.GrindingWheel;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level24Screen extends BaseScreen {

	public Level24Screen(TheDentist game, SpriteBatch batch, Assets assets) {
		super(game, batch, assets);
	}

	/**
	 * World stage holding the patient, the problems, the prop boards and the checklist. It stops
	 * acting while gameIsPause is set, unlike ui_stage, which carries the pause menu, flashes and
	 * result widgets and acts on every frame.
	 */
	GameStage stage;
	Group propsBoard;
	Group propsBoard2;
	Group pauseGroup,cueGroup;
	Image board;
	Image board2;
	Image background;
	Image woman;
	Image glasses;
	/**
	 * Row 0 is the upper jaw and row 1 the lower. Columns 0–3 come straight from the atlas, and
	 * columns 4–7 are mirrored copies placed at teethPosition[row][7 - i].
	 */
	Image[][] teeth;
	/**
	 * Each tartar sprite is named after the jaw and teethPosition column it is placed on. The same
	 * column is used for the flash that is shown when it is ground away.
	 */
	CollisionImage thickTartarUp_2,thickTartarUp_7,thickTartarDown_3,thickTartarDown_4;
	Image pauseBoard,pauseTitle;
	FlashEffectManager flashEfMg;
	Pool<FlashEffectManager> flashPool;
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	NewButton done,left_board,right_board,pauseButton,continueButton,quitButton;
	Image pause_black_cover;
	Image flashCover;
	ShowGreat great;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	CollisionImage swollenGums0,swollenGums1;
	/**
	 * Hit zone for wiping the stain. It is built once from the stain's placement, leaving out its
	 * bottom 30 units, and is not updated if the stain moves.
	 */
	Rectangle chocolatestainRectangle;
	Image chocolatestain;
	CollisionImage pustule1,pustule2,pustule3;
	Decay decay1,decay2,decay3,decay4;
	
	boolean gameIsStart;
	boolean gameIsPause;
	boolean gameIsFinish;
	
	/**
	 * Divides the 480-wide board into six steps, so slot centres fall at 480/6=80, 960/6=160,
	 * 1440/6=240, 1920/6=320 and 2400/6=400. Each prop is centred on one of these, minus half its
	 * width plus a small hand-tuned shift.
	 */
	int propsNum=5;
	/**
	 * Expression state read by chooseExpression. 0 is idle, 1 is set 0.5 s after the drill, wheel
	 * or syringe is picked up, 2 means the syringe is seated in a pustule, and 3 means the drill
	 * or grinding wheel is working. Listeners and checkCollision both write it, and the last write
	 * in a frame wins.
	 */
	int state=0;
	/**
	 * Starts at 1 and gains 1 the first time in a run that each of the drill, the syringe and the
	 * grinding wheel is used, so it ranges from 1 to 4. The isUse* flags make sure each prop
	 * counts once.
	 */
	float fear_value=1;
	
	DianZuan dianZuan;
	boolean isUseDianZuan=false;
	
	Syringe syringe;
	/**
	 * Local grab point recorded at touchDown and shared by every prop's drag listener. Only one
	 * prop is dragged at a time, so a single pair is enough.
	 */
	float touchX,touchY;
	/**
	 * isIn is true while the syringe is free to enter a pustule. isInhale is true from insertion
	 * until the first qualifying fling, so a second fling does nothing.
	 */
	boolean isIn=true;
	boolean isInhale=false;
	boolean isUseSyringe=false;
	/**
	 * Cleared while the stain fades out, so further pans do not queue more fade actions.
	 */
	boolean oilstainIsCleaning=true;
	/**
	 * Total horizontal wipe distance over the stain. It is never reset during a run.
	 */
	float panDistance=0f;
	boolean isIcing=false;
	/**
	 * Cumulative contact time of the ice bag on each swollen gum. Moving away does not reset it,
	 * so separate short touches add up.
	 */
	float iceTime0=0f,iceTime1=0f;
	/**
	 * Held in a field so it can be re-attached after the syringe's listeners are stripped during a
	 * pustule extraction.
	 */
	InputListener syringeListener;

	GrindingWheel grindingWheel;
	boolean isUseGrindingWheel=false;
	
	Image[] cue_image;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_checkbox;
	Image cue_board;
	/**
	 * Seconds the checklist has stayed fully open. It is reset whenever the list is opened by
	 * hand.
	 */
	float cueShowTime;
	
	Image frame;
	
	TissueBox tissueBox;
	
	Garlic garlic;
	
	Scalpel scalpel;
	
	Fillings fillings;
	
	IceBag iceBag;
	
	/**
	 * Resets every per-run flag and counter, because the screen object is reused for every play of
	 * the level and show() calls this on each entry. It reads assets.pass24atlas, so it must run
	 * after the atlas has been loaded.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass24atlas, 12);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state=0;
		fear_value=1;
		isUsingProp = false;
		isUseDianZuan=false;
		isUseSyringe=false;
		isUseGrindingWheel=false;
		panDistance=0;
		isIn=true;
		isInhale=false;
		oilstainIsCleaning=true;
		isIcing=false;
		iceTime0 = 0f;
		iceTime1 = 0f;
		cueShowTime = 0f;
		// A fresh pool per run supplies the flash actors used by RemoveFlash. New instances are
		// created only when no freed ones are available.
		flashPool = new Pool<FlashEffectManager>(){
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}

	/**
	 * Frame loop. Game logic and stage actions run only while not paused, and game logic runs only
	 * after GameStart. Both stages are drawn every frame, and ui_stage always acts, so the pause
	 * menu and the end-of-level animation keep running while stage is frozen.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	
		
		// Pausing skips stage.act(), so every Actions sequence on world actors (prop slides,
		// fades, the syringe timeline) freezes mid-way and resumes on continue.
		if (!gameIsPause) {
			chooseExpression();
			// Collision runs before the checklist and the win test, so a problem removed this
			// frame is ticked and counted in the same frame.
			if(gameIsStart){
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// The back key only raises isCanSetScreen. The atlases are unloaded and the screen is
		// switched here, after this frame's drawing has finished.
		if (isCanSetScreen) {
			// The low profile loads _low atlases and leaves through the loading screen with state
			// 50. The normal profile unloads the full atlases and goes straight to level select.
			if(mainGame.pTypeIsLow){
				this.assets.manager.unload("data/pass24atlas_low.atlas");
				this.assets.manager.unload("data/bg1atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				this.assets.manager.unload("data/pass24atlas.atlas");
				this.assets.manager.unload("data/bg1atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Builds the whole level on each entry. It loads the atlases, resets state, creates both
	 * stages and every actor and listener, and finally calls GameStart to slide the HUD in.
	 */
	@Override
	public void show() {
		if(mainGame.pTypeIsLow){
			// Loads only if the atlas is absent. The empty while loop blocks until the asset
			// manager finishes, and then the field is pointed at the loaded atlas. If the atlas is
			// already loaded, the field keeps its earlier value.
			if (!this.assets.manager.isLoaded("data/pass24atlas_low.atlas")) {
				this.assets.manager.load("data/pass24atlas_low.atlas", TextureAtlas.class);
				while (!this.assets.manager.update()) {}
				this.assets.pass24atlas = this.assets.manager.get("data/pass24atlas_low.atlas", TextureAtlas.class);
			}
			if (!this.assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				this.assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);
				while (!this.assets.manager.update()) {}
				this.assets.bg1atlas = this.assets.manager.get("data/bg1atlas_low.atlas", TextureAtlas.class);
			}
		}else{
			if (!this.assets.manager.isLoaded("data/pass24atlas.atlas")) {
				this.assets.manager.load("data/pass24atlas.atlas", TextureAtlas.class);
				while (!this.assets.manager.update()) {}
				this.assets.pass24atlas = this.assets.manager.get("data/pass24atlas.atlas", TextureAtlas.class);
			}
			if (!this.assets.manager.isLoaded("data/bg1atlas.atlas")) {
				this.assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
				while (!this.assets.manager.update()) {}
				this.assets.bg1atlas = this.assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
			}
		}
		
		// Must come after loading (ExpressionManager reads pass24atlas) and before any actor is
		// built.
		init();
		// A fixed 480×800 virtual stage. Every coordinate in this screen is in these units.
		stage = new GameStage(480, 800, false, this.batch);
		// Back-key handling in priority order: a showing small full-screen ad, then the prompt
		// dialog, then the store, and only then the in-game pause logic. Only the first match acts
		// on each press.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent e, int keyCode) {
				if (keyCode == Keys.BACK) {
					// Posts message 16 to the Platform handler on the activity. The handler
					// decides what that does.
					if (Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(16);
					} else if (promptGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(
								Actions.scaleTo(0.8f, 0.8f),
								Actions.visible(false)));
					} else if (storeGroup.isVisible()) {
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(Actions.fadeOut(0.2f),
										Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.visible(false)));
					} else if (gameIsStart && !gameIsFinish){
						if (pauseGroup.isVisible()) {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							// Defers the switch to render(), which unloads the atlases and changes
							// screen.
							isCanSetScreen = true;

							// The preference flag makes the "level" event fire only once ever per
							// device. flush() persists the flag so the next launch sees it.
							if(Data.getInstance().getFlurryPrefs().getBoolean("level3_24", false) != true){
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_24");
								FlurryAgent.logEvent("level",map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_24", true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						} else {
							AudioManager.getInstance().play(assets.sound_button_short);
							if (!Data.getInstance().isAdFree()) {
								Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
				}
				// Always falls through to the default result, whichever branch ran.
				return super.keyDown(e, keyCode);
			}
		});
		ui_stage = new Stage(480, 800, false, this.batch);
		// Both stages receive input through NewInputMultiplexer, with ui_stage passed first.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		background = new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);
		
		woman = new Image(assets.pass24atlas.findRegion("woman"));
		woman.setPosition(17, 0);
		stage.addActor(woman);

		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);

		glasses = new Image(assets.pass24atlas.findRegion("pass24glasses"));
		glasses.setPosition(79, 508);
		stage.addActor(glasses);

		// each tooth region is mirrored to fill the other half and the lower jaw
		teeth = new Image[2][8];
		// Four atlas regions produce all sixteen teeth. For i=1, the original goes to [0][1], a
		// horizontal flip to [0][6], a vertical flip to [1][1] and a double flip to [1][6].
		for (int i = 0; i < 4; i++) {
			teeth[0][i] = new Image(assets.pass24atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			// A new TextureRegion is copied before flip(), because flip() mutates the region, and
			// flipping the atlas region itself would change every other user of it.
			TextureRegion region = new TextureRegion(assets.pass24atlas.findRegion("toothup", i));
			region.flip(true, false);
			teeth[0][7 - i] = new Image(region);
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x,
					assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			
			region = new TextureRegion(assets.pass24atlas.findRegion("toothup", i));
			region.flip(false, true);
			teeth[1][i] = new Image(region);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);		
			region = new TextureRegion(assets.pass24atlas.findRegion("toothup", i));
			region.flip(true, true);
			teeth[1][7 - i] = new Image(region);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x,
					assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		thickTartarDown_3 = new CollisionImage(assets.pass24atlas.findRegion("thicktartardown", 3));
		thickTartarDown_3.setPosition(assets.teethPosition[1][3].x,assets.teethPosition[1][3].y);
		stage.addActor(thickTartarDown_3);
		thickTartarDown_4 = new CollisionImage(assets.pass24atlas.findRegion("thicktartardown", 4));
		thickTartarDown_4.setPosition(assets.teethPosition[1][4].x,assets.teethPosition[1][4].y);
		stage.addActor(thickTartarDown_4);
		thickTartarUp_2 = new CollisionImage(assets.pass24atlas.findRegion("thicktartarup", 2));
		// The upper tartar sprites are raised by fixed offsets from the tooth origin. The lower
		// ones sit exactly on teethPosition.
		thickTartarUp_2.setPosition(assets.teethPosition[0][2].x,assets.teethPosition[0][2].y + 23);
		stage.addActor(thickTartarUp_2);
		thickTartarUp_7 = new CollisionImage(assets.pass24atlas.findRegion("thicktartarup", 7));
		thickTartarUp_7.setPosition(assets.teethPosition[0][7].x,assets.teethPosition[0][7].y + 19);
		stage.addActor(thickTartarUp_7);
		
		// A flash actor on the world stage, reused for every tartar removal by the grinding wheel.
		// Help-button removals use pooled flashes on ui_stage instead.
		flashEfMg = new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// Each Decay gets a decayed look, a cavity look and a filling effect. checkCollision
		// drives the first two through decay.getColor().a and cavities.getColor().a.
		decay1 = new Decay(assets.pass24atlas.findRegion("decay2",0),
				assets.pass24atlas.findRegion("decay2",1),
				assets.pass24atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][1].x + 20, assets.teethPosition[0][1].y + 25);
		stage.addActor(decay1);
		
		decay2 = new Decay(assets.pass24atlas.findRegion("decay1",0),
				assets.pass24atlas.findRegion("decay1",1),
				assets.pass24atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27 );
		stage.addActor(decay2);
		
		decay3 = new Decay(assets.pass24atlas.findRegion("decay1",0),
				assets.pass24atlas.findRegion("decay1",1),
				assets.pass24atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[1][0].x + 13, assets.teethPosition[1][0].y + 22 );
		stage.addActor(decay3);
		
		decay4 = new Decay(assets.pass24atlas.findRegion("decay0",0),
				assets.pass24atlas.findRegion("decay0",1),
				assets.pass24atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[1][5].x + 20, assets.teethPosition[1][5].y + 22 );
		stage.addActor(decay4);
		
		pustule1 = new CollisionImage(assets.pass24atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312,365);
		// The origin is set near the centre so the scaleTo(0) in the syringe extraction shrinks
		// the pustule toward its middle.
		pustule1.setOrigin(pustule1.getWidth()/2-3, pustule1.getHeight()/2-3);
		stage.addActor(pustule1);
		
		pustule2 = new CollisionImage(assets.pass24atlas.findRegion("pustule_small"));
		pustule2.setPosition(343,334);
		pustule2.setOrigin(pustule2.getWidth()/2-1, pustule2.getHeight()/2-1);
		stage.addActor(pustule2);
		
		// The large pustule is a horizontally flipped copy, so the shared atlas region stays
		// unflipped.
		TextureRegion pustuleLarge = new TextureRegion(assets.pass24atlas.findRegion("pustule_large"));
		pustuleLarge.flip(true, false);
		pustule3 = new CollisionImage(pustuleLarge);
		pustule3.setPosition(124,346);
		pustule3.setOrigin(pustule3.getWidth()/2+3, pustule3.getHeight()/2-3);
		stage.addActor(pustule3);
		
		chocolatestain = new Image(assets.pass24atlas.findRegion("chocolate_stain"));
		chocolatestain.setPosition(211, 201);
		stage.addActor(chocolatestain);
		// Example: a stain placed at (211, 201) with height h gets a zone starting at y=231 with
		// height h-30, so touching only its lower strip does not count.
		chocolatestainRectangle = new Rectangle(chocolatestain.getX(),chocolatestain.getY() + 30,chocolatestain.getWidth(),chocolatestain.getHeight() - 30);
		
		swollenGums0 = new CollisionImage(assets.pass24atlas.findRegion("swollen_gums",0));
		swollenGums0.setPosition(281, 435);
		stage.addActor(swollenGums0);
		swollenGums1 = new CollisionImage(assets.pass24atlas.findRegion("swollen_gums",1));
		swollenGums1.setPosition(127, 242);
		stage.addActor(swollenGums1);
		
		// Must run before the props are created, because every prop is added to propsBoard or
		// propsBoard2.
		initPropsBoard();
		
		grindingWheel = new GrindingWheel(assets.pass24atlas,assets);
		// On the second board, the wheel is centred on the 160 slot and shifted 30 left.
		// setResetPosition stores the same point for reset().
		grindingWheel.setPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 30, 0);
		grindingWheel.setResetPosition(960 / (propsNum + 1) - grindingWheel.getWidth() / 2 - 30, 0);
		// Standard prop drag. touchDown is refused while isUsingProp is set, which blocks every
		// prop during a syringe extraction and after the win. Accepting the touch raises the board
		// and then the prop so it draws above other world actors.
		grindingWheel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				grindingWheel.isTouched = true;
				grindingWheel.toFront();
				grindingWheel.move();
				// The worried face (state 1) appears only if the wheel has been held for half a
				// second. touchUp sets state back to 0.
				grindingWheel.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable() {
					
					@Override
					public void run() {
						state = 1;
					}
				}) ));
				// Picking up a prop collapses the checklist if it is fully open (x >= 0) to the
				// -131 position used for the collapsed state.
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Moves the actor by the offset between the current and the initial local touch
				// point, so the grab point stays under the finger. Example: grabbed at local
				// (10,20), next event at (15,22), so the actor moves by (5,2).
				float tx=grindingWheel.getX();
				float ty=grindingWheel.getY();
				if(x!=touchX){
					tx+=x-touchX;
				}
				if(y!=touchY){
					ty+=y-touchY;
				}
				grindingWheel.setPosition(tx, ty);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing ends the worried face and isTouched, which stops checkCollision from
				// treating the wheel as working, and sends it back to its reset position.
				state = 0;
				grindingWheel.isTouched = false;
				grindingWheel.reset();
			}
		});
		propsBoard2.addActor(grindingWheel);
		
		dianZuan = new DianZuan(assets.pass24atlas,assets);
		// The drill is centred on the 80 slot of the first board, using the width of its static
		// region. It sits 10 units below the board edge.
		dianZuan.setPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.setResetPosition(480 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
		dianZuan.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				dianZuan.isTouched = true;
				dianZuan.toFront();
				// Moving is the idle-in-hand state. checkCollision switches it to Working only
				// while the bit point is inside an unfinished decay.
				dianZuan.setState(DianZuanState.Moving);
				dianZuan.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tx=dianZuan.getX();
				float ty=dianZuan.getY();
				if(x!=touchX){
					tx+=x-touchX;
				}
				if(y!=touchY){
					ty+=y-touchY;
				}
				dianZuan.setPosition(tx, ty);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				state = 0;
				dianZuan.isTouched = false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		
		fillings = new Fillings(assets.pass24atlas,assets);
		// Fillings sit on the 320 slot of the first board. This listener never changes state, so
		// using fillings leaves the face unchanged.
		fillings.setPosition(1920 / (propsNum + 1) - fillings.getWidth() / 2 + 10, 0);
		fillings.setResetPosition(1920 / (propsNum + 1) - fillings.getWidth() / 2 + 10, 0);
		fillings.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				fillings.isTouched = true;
				fillings.toFront();
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float tx=fillings.getX();
				float ty=fillings.getY();
				if(x!=touchX){
					tx+=x-touchX;
				}
				if(y!=touchY){
					ty+=y-touchY;
				}
				fillings.setPosition(tx, ty);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched = false;
				fillings.reset();
			}

		});
		propsBoard.addActor(fillings);
		
		syringe = new Syringe(assets.pass24atlas);
		// The syringe takes the rightmost slot, 400, of the first board.
		syringe.setPosition(2400 / (propsNum + 1) - syringe.getWidth() / 2, 0);
		syringe.setResetPosition(2400 / (propsNum + 1) - syringe.getWidth() / 2, 0);

		// Kept in syringeListener so it can be removed with removeTouchFocus and later re-added
		// after an extraction.
		syringeListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				syringe.isTouched = true;
				syringe.toFront();
				syringe.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = 1;
							}
						})));
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float cx = syringe.getX();
				float cy = syringe.getY();
				if (x != touchX) {
					cx += x - touchX;
				}
				if (y != touchY) {
					cy += y - touchY;
				}
				syringe.setPosition(cx, cy);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				state = 0;
				syringe.isTouched = false;
				syringe.reset();
			}

		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);
		
		tissueBox = new TissueBox(assets.pass24atlas);
		// The tissue box sits on the 240 slot of the second board, 10 left and 10 up.
		tissueBox.setPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.setResetPosition(1440 / (propsNum + 1) - tissueBox.getWidth() / 2 - 10, 10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				// Jumps the actor so the tissue's centre lands under the finger. The local touch
				// is added to the box's position, and half the tissue size is subtracted.
				tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth()/2, tissueBox.box.getY() + y - tissueBox.tissue.getHeight()/2);
				tissueBox.tissue.setVisible(true);
				propsBoard2.toFront();
				tissueBox.toFront();
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// An instant moveBy of the finger's offset from the tissue centre, which
				// re-centres the tissue under the finger on each drag event.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth()/2, y - tissueBox.tissue.getHeight()/2));
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Slides off to the right edge. Actions.after waits for that slide, and then
				// reset() returns the box to its slot.
				tissueBox.addAction(Actions.moveTo(480, 154, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		tissueBox.addListener(new ActorGestureListener(){
			
			// wiping across the stain accumulates distance until it fades away
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,float deltaY) {
				// Counts only while the tissue overlaps the wipe zone, the stain is still visible
				// in alpha, and no fade is already running.
				if(chocolatestainRectangle.overlaps(tissueBox.getRectangle())&&chocolatestain.getColor().a>0&&oilstainIsCleaning){
					// Each pan event adds at most one stain width, so one fast jump cannot finish
					// the wipe alone. Example: a 60-wide stain and a 100-unit delta add only 60.
					if(Math.abs(deltaX)>=chocolatestain.getWidth()){
						panDistance+=chocolatestain.getWidth();
					}else{
						panDistance+=Math.abs(deltaX);
					}
					// More than three widths of wiping is needed. For a 60-wide stain, more than
					// 180 units, after which the stain fades over 0.5 s and is hidden.
					if(panDistance>chocolatestain.getWidth()*3){
						oilstainIsCleaning=false;
						chocolatestain.addAction(Actions.alpha(0,0.5f));
						chocolatestain.addAction(Actions.after(Actions.run(new Runnable() {
							@Override
							public void run() {
								chocolatestain.setVisible(false);
								oilstainIsCleaning=true;
							}
						})));
					}
				}
			}
		});
		
		propsBoard2.addActor(tissueBox);
		
		iceBag = new IceBag(assets.pass24atlas);
		// The ice bag sits on the 320 slot of the second board, shifted 30 right.
		iceBag.setPosition(1920 / (propsNum + 1) - iceBag.getWidth() / 2 + 30, 10);
		iceBag.setResetPosition(1920 / (propsNum + 1) - iceBag.getWidth() / 2 + 30, 10);
		iceBag.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard2.toFront();
				iceBag.isTouched = true;
				iceBag.toFront();
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float cx=iceBag.getX();
				float cy=iceBag.getY();
				if(x!=touchX){
					cx+=x-touchX;
				}
				if(y!=touchY){
					cy+=y-touchY;
				}
				iceBag.setPosition(cx, cy);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				iceBag.isTouched = false;
				iceBag.reset();
			}
		});
		propsBoard2.addActor(iceBag);
		
		scalpel = new Scalpel(assets.pass24atlas);
		// Scalpel and garlic occupy the 160 and 240 slots of the first board. They only drag and
		// reset, and checkCollision never tests them.
		scalpel.setPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2, -20);
		scalpel.setResetPosition(960 / (propsNum + 1) - scalpel.getWidth() / 2, -20);
		scalpel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				scalpel.toFront();
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float cx=scalpel.getX();
				float cy=scalpel.getY();
				if(x!=touchX){
					cx+=x-touchX;
				}
				if(y!=touchY){
					cy+=y-touchY;
				}
				scalpel.setPosition(cx, cy);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);
		
		garlic = new Garlic(assets.pass24atlas,assets);
		garlic.setPosition(1440 / (propsNum + 1) - garlic.getWidth() / 2, 0);
		garlic.setResetPosition(1440 / (propsNum + 1) - garlic.getWidth() / 2, 0);
		garlic.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp)return false;
				touchX = x;
				touchY = y;
				propsBoard.toFront();
				garlic.toFront();
				if(cueGroup.getX() >= 0) 
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float cx=garlic.getX();
				float cy=garlic.getY();
				if(x!=touchX){
					cx+=x-touchX;
				}
				if(y!=touchY){
					cy+=y-touchY;
				}
				garlic.setPosition(cx, cy);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				garlic.reset();
			}
		});
		propsBoard.addActor(garlic);
		
		cueGroup = new Group();
		// A tap toggles the checklist, but is ignored while a slide is still running. x <= -50
		// counts as collapsed, so the tap opens it and restarts the auto-hide timer; otherwise it
		// collapses to -131.
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size != 0) return;
				if(cueGroup.getX() <= -50){
					cueShowTime = 0f;
					cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(),0.3f));
				}else{
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
			}
		});
		
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,int button) {
				if(cueGroup.getActions().size != 0) return;
				// A rightward fling opens a collapsed list and a leftward fling collapses an open
				// one. Flings the other way are ignored.
				if(cueGroup.getX() <= -50 && velocityX > 0){
					cueShowTime = 0f;
					cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(),0.3f));
				}else if(cueGroup.getX() > -50 && velocityX < 0){
					cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
				}
				
			}
			
		});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off the left edge. GameStart slides it to x=0.
		cueGroup.setPosition(0f - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		cue_checkbox = new Image[6];
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns and three rows of checkboxes. Example: i=3 gives x=3%2*58+45=103 and
			// y=height-55-45, the right box of the second row.
			cue_checkbox[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[6];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i % 2 * 58 + 45, cue_board.getHeight() - 55 - i / 2 * 45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark = new Image[6];
		
		// The index order here (drill, fillings, wheel, syringe, tissue, ice) must match the tasks
		// that cueBoardUpdate checks for each cue_tick index.
		cue_image = new Image[6];
		cue_image[0] = new Image(assets.pass24atlas.findRegion("cue_dianzuan"));
		cue_image[1] = new Image(assets.pass24atlas.findRegion("cue_fillings"));
		cue_image[2] = new Image(assets.pass24atlas.findRegion("cue_grindingwheel"));
		cue_image[3] = new Image(assets.pass24atlas.findRegion("cue_syringe"));
		cue_image[4] = new Image(assets.pass24atlas.findRegion("cue_tissuebox"));
		cue_image[5] = new Image(assets.pass24atlas.findRegion("cue_ice_bag"));
		for(int i=0;i<cue_image.length;i++){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// The question marks and task icons share a slot 35 left and 5 below each checkbox.
			// Completing a task hides the mark and shows the icon.
			cue_mark[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i % 2 * 58 + 10, cue_board.getHeight() - 60 - i / 2 * 45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		
		ui_stage.addActor(great);
		
		initClear();

		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up  = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts at x=-90, off screen. GameStart slides it to x=10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused once the level is finished. Otherwise it posts message 5
				// unless the player is ad-free, shows the menu and cover, and freezes the world
				// stage.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if (!Data.getInstance().isAdFree()) {
						Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(5);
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
		// swallows clicks so nothing underneath reacts while paused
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

		NinePatch settlement_panel = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20,
				20, 20, 20);
		// With 20-unit borders and a 160 middle, the panel is 200 high. The title is centred
		// horizontally and straddles the top edge, at y = 200 - titleHeight/2.
		settlement_panel.setMiddleHeight(160);
		pauseBoard = new Image(settlement_panel);
		pauseGroup.addActor(pauseBoard);

		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight()
				- pauseTitle.getHeight() / 2);
		pauseGroup.addActor(pauseTitle);

		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);

		quitButton.setPosition(40, 40);
		// Unlike the back key, quitting here unloads and switches screen immediately inside the
		// click, and then logs the once-only "level3_24" event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass24atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass24atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				
				if(Data.getInstance().getFlurryPrefs().getBoolean("level3_24", false) != true){
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_24");
					FlurryAgent.logEvent("level",map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_24", true);
					Data.getInstance().getFlurryPrefs().flush();
				}

			}
		});

		pauseGroup.addActor(quitButton);

		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up  = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);

		// Right-aligned with the same 40-unit margin that quitButton has on the left.
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Posts message 6 to the Platform handler before hiding the menu and resuming.
				Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(6);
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
		// Fully transparent and hidden until gameOver fades it in as the photo flash.
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle=new ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Parked below the screen and untouchable. gameOver slides it up and only then enables
		// touch.
		done.setPosition(240 - done.getWidth() / 2, -100);
		done.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass24atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass24atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine = new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		
		photoSpine = new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		
		super.show();
		// GameStart runs last, after every actor it animates (pauseButton, cueGroup, propsBoard)
		// exists.
		GameStart();
		
		// "level1_24" is logged only on the first entry ever, guarded by a persisted flag. The
		// "relevel" event below is logged on every entry.
		if(Data.getInstance().getFlurryPrefs().getBoolean("level1_24", false) != true){
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_24");
			FlurryAgent.logEvent("level",map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_24", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_24");
		FlurryAgent.logEvent("relevel",map);
	}

	/**
	 * Clears the world stage's actors and listeners. show() rebuilds everything on the next entry.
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

	@Override
	public void dispose() {
		super.dispose();
		// stage is null if show() never ran, so it is only disposed when it exists.
		if (stage != null) {
			stage.dispose();
		}
	}

	/**
	 * Starts the round. It enables game logic in render(), plays the start sound, starts the menu
	 * music once the pause button has slid in, and brings the checklist and first prop board on
	 * screen over 0.5 s.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		}) ));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,Interpolation.pow2Out));
		// Lifts the first board from y=-250 to 0. propsBoard2 already sits at y=0, off screen at
		// x=480.
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f,Interpolation.pow2Out));
		fadeInClear();
	}

	/**
	 * Builds two side-by-side prop pages 480 apart. Paging by fling or by the flip buttons moves
	 * both boards by the same amount in parallel, so their relative spacing never changes.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			// Set in fling and consumed in touchUp. A qualifying fling pages only when the finger
			// is lifted inside the board band.
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,int button) {
				// Qualifies only a mostly horizontal, fast fling (|vx| >= 500, |vy| <= 250), while
				// no prop is locked and no paging animation is running. Leftward flings page only
				// when the first page is showing (x >= -200).
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250&&!isUsingProp&&propsBoard.getActions().size==0){
					if(velocityX<0&&propsBoard.getX()>=-200){
						isFling = true;
					}
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// y <= 154 is the board band, the height at which the flip buttons sit.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					// The move is -500, then +30, then -10, a net -480 with an
					// overshoot-and-settle effect. Example: propsBoard goes 0 → -500 → -470 → -480
					// while propsBoard2 goes 480 → -20 → 10 → 0.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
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
			public void fling(InputEvent event, float velocityX, float velocityY,int button) {
				// Tests propsBoard's x even on the second page. Both boards move together, so x <
				// -200 means the second page is showing.
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250&&!isUsingProp&&propsBoard.getActions().size==0){
					if(velocityX>0&&propsBoard.getX()<-200){
						isFling = true;
					}
				}
			}

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (isFling && y <= 154) {
                    left_board.setVisible(false);
                    propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    right_board.setVisible(true);
                                }
                            })));
                    propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
                }
                isFling = false;
            }
        });
		stage.addActor(propsBoard2);
		
		board = new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20, 0);
		propsBoard.addActor(board);

		board2 = new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		ButtonStyle left_boardStyle = new ButtonStyle();
		left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board = new NewButton(left_boardStyle);
		// Lives on the second page at its left edge and returns to the first page. It starts
		// hidden because the first page shows at start.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion region = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		right_board = new NewButton(right_boardStyle);
		// Lives on the first page at its right edge. Flipping the region mirrors the shared button
		// art without changing the atlas copy.
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!isUsingProp) {
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
							Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
							Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Runs once per frame while the game is unpaused and started. It applies every prop's effect
	 * on the problem it touches, and updates state and fear_value along the way.
	 */
	public void checkCollision(){
		// The decays are tested in a fixed order with else-if, so only the first decay containing
		// the drill bit is worked in a frame. beHealing is called every frame while the bit is
		// inside.
		if(dianZuan.isTouched&&decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay1.beHealing();
			// While the decay still shows, the drill works and the face is state 3. Once decay
			// alpha reaches 0 the drill idles, and state 3 is cleared without touching other
			// states.
			if(decay1.decay.getColor().a>0){
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==3)
					state=0;
			}
		}else if(dianZuan.isTouched&&decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay2.beHealing();
			if(decay2.decay.getColor().a>0){
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==3)
					state=0;
			}
		}else if(dianZuan.isTouched&&decay3.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay3.beHealing();
			if(decay3.decay.getColor().a>0){
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==3)
					state=0;
			}
		}else if(dianZuan.isTouched&&decay4.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay4.beHealing();
			if(decay4.decay.getColor().a>0){
				dianZuan.setState(DianZuanState.Working);
				state = 3;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==3)
					state=0;
			}
		}else{
			if(dianZuan.getState()==DianZuanState.Working)
				dianZuan.setState(DianZuanState.Moving);
			if(state==3)
				state=0;
		}
		
		// A decay accepts filling only after drilling (decay alpha <= 0) and before it is filled
		// (cavities alpha > 0). The else-if chain fills at most one decay per frame.
		if(fillings.isTouched&&decay1.decay.getColor().a<=0&&decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0){
			fillings.squeeze();
			decay1.beFill();
		}else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0){
			fillings.squeeze();
			decay2.beFill();
		}else if(fillings.isTouched&&decay3.decay.getColor().a<=0&&decay3.getRectangle().overlaps(fillings.getRectangle())&&decay3.cavities.getColor().a>0){
			fillings.squeeze();
			decay3.beFill();
		}else if(fillings.isTouched&&decay4.decay.getColor().a<=0&&decay4.getRectangle().overlaps(fillings.getRectangle())&&decay4.cavities.getColor().a>0){
			fillings.squeeze();
			decay4.beFill();
		}

		// the syringe snaps onto the pustule and waits for a downward fling to draw it out
		if(syringe.isTouched&&pustule1.getRectangle().contains(syringe.getSyringePoint())){
			// Insertion happens once per extraction. isIn is false until the syringe returns, and
			// a pustule that is already hidden is ignored.
			if(isIn&&pustule1.isVisible()){
				// Locks every other prop, whose touchDown returns false, until the syringe has
				// slid away and been restored.
				isUsingProp=true;
				// Snaps the syringe to a fixed offset from the pustule's centre. Each pustule uses
				// its own small correction.
				syringe.setPosition(pustule1.getX() + pustule1.getWidth()/2 -32 - 3 , pustule1.getY() + pustule1.getHeight()/2 -217 - 3);
				// Ends the current drag, so the finger no longer moves the syringe once it is
				// seated.
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// Actor.clear() drops every action and listener on the syringe, including the drag
				// listener and any pending state-1 delay. Only the fling listener added below
				// stays active.
				syringe.clear();
				isIn=false;
				isInhale=true;
				if(!isUseSyringe){
					fear_value+=1;
					isUseSyringe=true;
				}
				// The face switches to state 2 for the whole extraction. The fling timeline sets
				// it back to 0.
				state = 2;
				syringe.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if(isInhale&&velocityY<0){
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1),Actions.run(new Runnable() {
							@Override
							public void run() {
								pustule1.setVisible(false);
							}
						})));
							// Timeline after a fling: the pustule shrinks over 1 s, and the
							// syringe waits 1.2 s, drops the face to 0, slides to (480,170) over
							// 0.5 s and then restores itself.
							syringe.addAction(Actions.sequence(
									Actions.delay(1.2f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}),
									Actions.moveTo(480,170,0.5f), 
									Actions.run(new Runnable() {
										@Override
										public void run() {
											// clearListeners() removes the fling listener,
											// resetPosition returns the syringe to its slot, and
											// re-adding syringeListener makes it draggable again.
											// isIn allows the next insertion.
											isUsingProp=false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn=true;
										}
									})));
							// Cleared right after the first qualifying fling, so repeated flings
							// cannot start the timeline again.
							isInhale=false;
						}
					}
				});
			}
		}else if(syringe.isTouched&&pustule2.getRectangle().contains(syringe.getSyringePoint())){
			// Same extraction sequence for the second pustule, with its own snap correction.
			if(isIn&&pustule2.isVisible()){
				isUsingProp=true;
				syringe.setPosition(pustule2.getX() + pustule2.getWidth()/2 -32 - 1 , pustule2.getY() + pustule2.getHeight()/2 -217 - 1);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn=false;
				isInhale=true;
				if(!isUseSyringe){
					fear_value+=1;
					isUseSyringe=true;
				}
				state = 2;
				syringe.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if(isInhale&&velocityY<0){
							syringe.inhale();
							pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1),Actions.run(new Runnable() {
							@Override
							public void run() {
								pustule2.setVisible(false);
							}
						})));
							syringe.addAction(Actions.sequence(
									Actions.delay(1.2f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}),
									Actions.moveTo(480,170,0.5f), 
									Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp=false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn=true;
										}
									})));
							isInhale=false;
						}
					}
				});
			}
		}else if(syringe.isTouched&&pustule3.getRectangle().contains(syringe.getSyringePoint())){
			// Same extraction sequence for the third pustule, with its own snap correction.
			if(isIn&&pustule3.isVisible()){
				isUsingProp=true;
				syringe.setPosition(pustule3.getX() + pustule3.getWidth()/2 -32 + 3 , pustule3.getY() + pustule3.getHeight()/2 -217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn=false;
				isInhale=true;
				if(!isUseSyringe){
					fear_value+=1;
					isUseSyringe=true;
				}
				state = 2;
				syringe.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						if(isInhale&&velocityY<0){
							syringe.inhale();
							pustule3.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1),Actions.run(new Runnable() {
							@Override
							public void run() {
								pustule3.setVisible(false);
							}
						})));
							syringe.addAction(Actions.sequence(
									Actions.delay(1.2f),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											state = 0;
										}
									}),
									Actions.moveTo(480,170,0.5f), 
									Actions.run(new Runnable() {
										@Override
										public void run() {
											isUsingProp=false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn=true;
										}
									})));
							isInhale=false;
						}
					}
				});
			}
		}
		
		// The ice bag works on one gum per frame, gum 0 first, and only while held over a
		// still-visible gum.
		if(iceBag.isTouched&&swollenGums0.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums0.isVisible()){
			iceTime0+=Gdx.graphics.getDeltaTime();
			// After 1 s of cumulative contact, a 1 s fade starts. isIcing is shared, so while one
			// gum is fading the other cannot start fading, though its time keeps adding up.
			if(iceTime0>=1.0f&&!isIcing){
				iceTime0=0;
				isIcing = true;
				swollenGums0.addAction(Actions.sequence(Actions.alpha(0, 1.0f), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums0.setVisible(false);						
					}
				})));
			}
		}else if(iceBag.isTouched&&swollenGums1.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums1.isVisible()){
			iceTime1+=Gdx.graphics.getDeltaTime();
			if(iceTime1>=1.0f&&!isIcing){
				iceTime1=0;
				isIcing = true;
				swollenGums1.addAction(Actions.sequence(Actions.alpha(0, 1.0f), Actions.run(new Runnable() {
					@Override
					public void run() {
						isIcing = false;
						swollenGums1.setVisible(false);
					}
				})));
			}
		}
		
		// The four tartar checks are separate ifs, so a wheel overlapping two tartars grinds both
		// in the same frame.
		if(grindingWheel.isTouched&&thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle())&&thickTartarDown_3.isVisible()){
			if(!isUseGrindingWheel){
				fear_value+=1;
				isUseGrindingWheel=true;
			}
			if(state!=3)state=3;
			// Alpha drops by delta/3 per frame and the tartar is hidden at 0.2. From full alpha
			// that takes 0.8×3 = 2.4 s of contact.
			thickTartarDown_3.getColor().a-=Gdx.graphics.getDeltaTime()/3f;
			if(thickTartarDown_3.getColor().a<=0.2){
				state=0;
				// Hiding resets the face to 0 and plays the world-stage flash at that tooth's
				// position.
				flashEfMg.showFlash(assets.teethPosition[1][3]);
				thickTartarDown_3.setVisible(false);
			}
		}
		if(grindingWheel.isTouched&&thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle())&&thickTartarDown_4.isVisible()){
			if(!isUseGrindingWheel){
				fear_value+=1;
				isUseGrindingWheel=true;
			}
			if(state!=3)state=3;
			thickTartarDown_4.getColor().a-=Gdx.graphics.getDeltaTime()/3f;
			if(thickTartarDown_4.getColor().a<=0.2){
				state=0;
				flashEfMg.showFlash(assets.teethPosition[1][4]);
				thickTartarDown_4.setVisible(false);
			}
		}
		if(grindingWheel.isTouched&&thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle())&&thickTartarUp_2.isVisible()){
			if(!isUseGrindingWheel){
				fear_value+=1;
				isUseGrindingWheel=true;
			}
			if(state!=3)state=3;
			thickTartarUp_2.getColor().a-=Gdx.graphics.getDeltaTime()/3f;
			if(thickTartarUp_2.getColor().a<=0.2){
				state=0;
				flashEfMg.showFlash(assets.teethPosition[0][2]);
				thickTartarUp_2.setVisible(false);
			}
		}
		if(grindingWheel.isTouched&&thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle())&&thickTartarUp_7.isVisible()){
			if(!isUseGrindingWheel){
				fear_value+=1;
				isUseGrindingWheel=true;
			}
			if(state!=3)state=3;
			thickTartarUp_7.getColor().a-=Gdx.graphics.getDeltaTime()/3f;
			if(thickTartarUp_7.getColor().a<=0.2){
				state=0;
				flashEfMg.showFlash(assets.teethPosition[0][7]);
				thickTartarUp_7.setVisible(false);
			}
		}
		// The wheel is held in the working state but no longer overlaps any tartar rectangle, so
		// the grinding face is dropped.
		if(grindingWheel.isTouched&&state==3){
			if(!thickTartarUp_7.getRectangle().overlaps(grindingWheel.getRectangle())&&
					!thickTartarUp_2.getRectangle().overlaps(grindingWheel.getRectangle())&&
						!thickTartarDown_4.getRectangle().overlaps(grindingWheel.getRectangle())&&
							!thickTartarDown_3.getRectangle().overlaps(grindingWheel.getRectangle()))
				state=0;
		}
			
	}
	
	/**
	 * Maps state to a face drawn at (123,451). In state 0 the face grows more worried with
	 * fear_value: below 2, below 3, or 3 and over. Example: after the drill and the syringe have
	 * been used, fear_value is 3 and the third idle face shows.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if(fear_value<2)
				expressionAct.setExpression(
						expressionManager.pass12state0_0, 123, 451);
			else if(fear_value<3)
				expressionAct.setExpression(
						expressionManager.pass12state0_1, 123, 451);
			else
				expressionAct.setExpression(
						expressionManager.pass12state0_2, 123, 451);
			break;
		case 1:
			expressionAct.setExpression(
					expressionManager.pass12state1, 123, 451);
			break;
		case 2:
			expressionAct.setExpression(
					expressionManager.pass12state2, 123, 451);
			break;
		case 3:
			expressionAct.setExpression(
					expressionManager.pass12state3, 123, 451);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs each started, unpaused frame. It auto-hides the open checklist and ticks each task once
	 * its problems are gone. Each tick fires once, because its guard is the tick's own visibility.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			// Collapses only after 6 s fully open and only when no slide or wiggle is running. The
			// timer is reset either way.
			if(cueShowTime>=6f && cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
			}
			
		}
		// Task 0 (drill) is done when every decay's decay layer is at alpha 0, even before
		// filling.
		if(decay1.decay.getColor().a <= 0f && decay2.decay.getColor().a <= 0f && decay3.decay.getColor().a <= 0f && decay4.decay.getColor().a <= 0f){
			if(!cue_tick[0].isVisible()){
				cue_mark[0].setVisible(false);
				cue_image[0].setVisible(true);
				cue_tick[0].setVisible(true);
				// Wiggles the list by +5, -10, +5 degrees, a net rotation of 0, and shows the
				// "great" banner on ui_stage.
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		// Task 1 (fillings) is done when all four Decay actors are hidden, which needs filling or
		// the help removal.
		if(!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible()){
			if(!cue_tick[1].isVisible()){
				cue_mark[1].setVisible(false);
				cue_image[1].setVisible(true);
				cue_tick[1].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		if(!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible()){
			if(!cue_tick[2].isVisible()){
				cue_mark[2].setVisible(false);
				cue_image[2].setVisible(true);
				cue_tick[2].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		if(!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()){
			if(!cue_tick[3].isVisible()){
				cue_mark[3].setVisible(false);
				cue_image[3].setVisible(true);
				cue_tick[3].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		if(!chocolatestain.isVisible()){
			if(!cue_tick[4].isVisible()){
				cue_mark[4].setVisible(false);
				cue_image[4].setVisible(true);
				cue_tick[4].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		if(!swollenGums0.isVisible() && !swollenGums1.isVisible()){
			if(!cue_tick[5].isVisible()){
				cue_mark[5].setVisible(false);
				cue_image[5].setVisible(true);
				cue_tick[5].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
				great.showGreat();
			}
		}
		
		// When all six tasks are ticked, clearDisable() is called once. The touchable check stops
		// it repeating on later frames.
		if(
			cue_tick[0].isVisible() &&
			cue_tick[1].isVisible() &&
			cue_tick[2].isVisible() &&
			cue_tick[3].isVisible() &&
			cue_tick[4].isVisible() &&
			cue_tick[5].isVisible() && 
			clearGroup.getTouchable()!=Touchable.disabled
		){
			clearDisable();
		}
		
	}
	
	// clears the first remaining group of diseases, in a fixed order
	@Override
	public void removeDisease(){
		// Only the first group that still has a visible member is cleared, in the order decays,
		// tartar, pustules, stain, gums. Each visible member gets a pooled flash, and the member
		// is hidden 0.2 s later.
		if ((decay1.isVisible() || decay2.isVisible() || decay3.isVisible() || decay4.isVisible())) {
			if (decay1.isVisible()) {
				RemoveFlash(decay1.getX() + decay1.getWidth() / 2,
						decay1.getY() + decay1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								// Zeroing the decay alpha as well as hiding the actor satisfies
								// both checklist tests, so tasks 0 and 1 both tick.
								decay1.decay.getColor().a = 0;
								decay1.setVisible(false);
							}
						});
			}
			if (decay2.isVisible()) {
				RemoveFlash(decay2.getX() + decay2.getWidth() / 2,
						decay2.getY() + decay2.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								decay2.decay.getColor().a = 0;
								decay2.setVisible(false);
							}
						});
			}
			if (decay3.isVisible()) {
				RemoveFlash(decay3.getX() + decay3.getWidth() / 2,
						decay3.getY() + decay3.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								decay3.decay.getColor().a = 0;
								decay3.setVisible(false);
							}
						});
			}
			if (decay4.isVisible()) {
				RemoveFlash(decay4.getX() + decay4.getWidth() / 2,
						decay4.getY() + decay4.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								decay4.decay.getColor().a = 0;
								decay4.setVisible(false);
							}
						});
			}
		} else if ((thickTartarUp_2.isVisible() || thickTartarDown_3.isVisible() || thickTartarUp_7.isVisible() || thickTartarDown_4.isVisible())) {
			if (thickTartarUp_2.isVisible()) {
				RemoveFlash(
						assets.teethPosition[0][2],
						new Runnable() {
							@Override
							public void run() {
								thickTartarUp_2.setVisible(false);
							}
						});
			}
			if (thickTartarUp_7.isVisible()) {
				RemoveFlash(
						assets.teethPosition[0][7],
						new Runnable() {
							@Override
							public void run() {
								thickTartarUp_7.setVisible(false);
							}
						});
			}
			if (thickTartarDown_4.isVisible()) {
				RemoveFlash(
						assets.teethPosition[1][4],
						new Runnable() {
							@Override
							public void run() {
								thickTartarDown_4.setVisible(false);
							}
						});
			}
			if (thickTartarDown_3.isVisible()) {
				RemoveFlash(
						assets.teethPosition[1][3],
						new Runnable() {
							@Override
							public void run() {
								thickTartarDown_3.setVisible(false);
							}
						});
			}
		} else if ((pustule1.isVisible() || pustule2.isVisible() || pustule3.isVisible())) {
			if (pustule1.isVisible()) {
				RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2,
						pustule1.getY() + pustule1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule1.setVisible(false);
							}
						});
			}
			if (pustule2.isVisible()) {
				RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2,
						pustule2.getY() + pustule2.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule2.setVisible(false);
							}
						});
			}
			if (pustule3.isVisible()) {
				RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2,
						pustule3.getY() + pustule3.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								pustule3.setVisible(false);
							}
						});
			}
		} else if (chocolatestain.isVisible()) {
			RemoveFlash(chocolatestain.getX() + chocolatestain.getWidth()
					/ 2, chocolatestain.getY() + chocolatestain.getHeight()
					/ 2, new Runnable() {
				@Override
				public void run() {
					chocolatestain.setVisible(false);
				}
			});
		} else if ((swollenGums0.isVisible() || swollenGums1.isVisible())) {
			if (swollenGums0.isVisible()) {
				RemoveFlash(swollenGums0.getX() + swollenGums0.getWidth() / 2,
						swollenGums0.getY() + swollenGums0.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								swollenGums0.setVisible(false);
							}
						});
			}
			if (swollenGums1.isVisible()) {
				RemoveFlash(swollenGums1.getX() + swollenGums1.getWidth() / 2,
						swollenGums1.getY() + swollenGums1.getHeight() / 2, new Runnable() {
							@Override
							public void run() {
								swollenGums1.setVisible(false);
							}
						});
			}
		}
		// Called once per help use, whichever group was cleared, with this level's number.
		flurryFirstUse(24);
	}
	
	/**
	 * Takes a flash from the pool, adds it to ui_stage and plays it at the given point. After 0.2
	 * s it runs the removal callback and returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				Actions.run(new Runnable() {
				@Override
				public void run() {
					flashPool.free(flashManager);
				}
			}) )
		);
	}
	
	/**
	 * Same as the Vector2 variant, taking the point as separate coordinates.
	 */
	void RemoveFlash(float x,float y, Runnable runnable) {
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
    	flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
    			Actions.run(new Runnable() {
    			@Override
    			public void run() {
    				flashPool.free(flashManager);
    			}
    		}) )
    	);
	}
	
	/**
	 * Runs once per frame until all fourteen problem actors are hidden. gameIsFinish then stops it
	 * from firing again and blocks pausing.
	 */
	void gameOver() {
		if (!thickTartarUp_2.isVisible() && !thickTartarUp_7.isVisible() && !thickTartarDown_3.isVisible() && !thickTartarDown_4.isVisible() && !pustule1.isVisible()
				&& !pustule2.isVisible() && !pustule3.isVisible() && !decay1.isVisible() && !decay2.isVisible()
				&& !decay3.isVisible() && !decay4.isVisible() && !swollenGums0.isVisible() && !swollenGums1.isVisible() && !chocolatestain.isVisible() && !gameIsFinish) {
			gameIsFinish = true;
			// After a 1 s delay, the prop boards, pause button and checklist slide off. When the
			// first board finishes, the photo sequence runs: sounds, a white flash, the frame, and
			// then the done button.
			stage.addAction(Actions.sequence(Actions.delay(1.0f),Actions.run(new Runnable() {
				@Override
				public void run() {
					
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_pass_settlement);
									photoSpine.takePhoto();
									flashCover.addAction(Actions.sequence(
											Actions.visible(true),
											Actions.fadeIn(0.3f,Interpolation.pow3In),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													frame.setVisible(true);
													// Freezes the world stage at the peak of the flash.
													// The rest of the chain lives on ui_stage actors, so
													// it keeps running after stage.act() stops.
													gameIsPause = true;
													flashSpine.showFlash();
												}
											}),
											Actions.fadeOut(0.5f),
											Actions.visible(false),
											Actions.delay(0.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													// Raises the button by 64 density-scaled pixels,
													// converted into the 800-high stage units, plus 20.
													// Example: density 2 on a 1600-pixel-high screen
													// gives y = 20 + 128×800/1600 = 84.
													done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + Gdx.graphics.getDensity()*64*800/Gdx.graphics.getHeight() , 0.3f,Interpolation.pow2Out));
													done.addAction(Actions.after(Actions.run(new Runnable(){
														@Override
														public void run() 
														{
															done.setTouchable(Touchable.enabled);
															if (!Data.getInstance().isAdFree()) 
															{
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																// When not ad-free, message 5 is always posted, and
																// message 9 is posted as well when getInterrupt()
																// returns 2 or more.
																if (Data.getInstance().getInterrupt() >= 2) {
																	Platform.getHandler(MainActivity.getInstance())
																	.sendEmptyMessage(9);
																}
															}
														}
													}) ));
												}
										})
										));
								}
							})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			}) ));
			
			// Records the level as passed in persistent preferences as soon as the win is
			// detected, before the animation plays.
			Data.getInstance().getPrefs().putBoolean("pass24", true);
			Data.getInstance().getPrefs().flush();
			// Ends any drag in progress and locks every prop through isUsingProp, so nothing can
			// be moved during the ending.
			stage.cancelTouchFocus();
			isUsingProp=true;
			
			if(Data.getInstance().getFlurryPrefs().getBoolean("level2_24", false) != true){
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_24");
				FlurryAgent.logEvent("level",map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_24", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_24");
			FlurryAgent.logEvent("relevel",map);
		}
	}

}
