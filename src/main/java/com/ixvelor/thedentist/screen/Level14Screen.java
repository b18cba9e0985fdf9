/*
 * Runs one dentist level on a 480x800 stage: a girl's mouth with eight residue spots, two
 * pustules, three oil stains and a barb in a wound, each cleared by dragging a matching tool from
 * a sliding two-page tool tray. show() loads the level atlases, builds a world stage and a UI
 * stage, wires a touch listener on each tool and then calls GameStart. After that, render() does
 * the following on each unpaused frame: it picks the face expression, runs checkCollision, updates
 * the hint panel and tests gameOver. Listeners, collision handlers and delayed actions share
 * screen fields such as isUsingProp, state, fear_value and per-item flags. Every "cleared" test
 * reads actor visibility, which both the tool handlers and removeDisease set to false.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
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
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.props.TissueBox;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen whose whole scene is rebuilt in show() and cleared in hide(). Inherited members such as
 * ui_stage, isCanSetScreen, promptGroup, storeGroup, clearGroup and the clear-button helpers come
 * from BaseScreen.
 */
public class Level14Screen extends BaseScreen {
	
	Image background;
	Image girl;
	NewButton continueButton, quitButton, pauseButton, done;
	Image pauseTitle, pauseBoard, pause_black_cover, flashCover, frame;
	Group pauseGroup;
	GameStage stage;
	
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	
	/**
	 * Indexed [row][slot]. Row 0 is built from the unflipped regions and row 1 from vertically
	 * flipped copies; slots 4 to 7 mirror slots 3 to 0.
	 */
	Image[][] teeth;
	//---------------牙齿垢----------------
	CollisionImage residue1, residue2, residue3, residue4,
	residue5, residue6, residue7, residue8;
	//----------------------------------------------------
	
	public Level14Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}
	
	/**
	 * Resets every per-run flag to its starting value, because show() calls this on each entry and
	 * the screen object is reused between plays. fear_value starts at 1; the first syringe use and
	 * the first barb pull each add 1, so chooseExpression switches to the alternate calm face once
	 * it reaches 2.
	 */
	void init() {
		expressionManager = new ExpressionManager(assets.pass14atlas, 2);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		state = 0;
		fear_value = 1f;
		isUsingProp = false;
		isUseSyringe = false;
		isUseBarbtweezers = false;
		isIn = true;
		isInhale = false;
		isPinch1 = true;
		isPinch2 = true;
		isPinch3 = true;
		isPinch4 = true;
		isPinch5 = true;
		isPinch6 = true;
		isPinch7 = true;
		isPinch8 = true;
		isClamp = true;
		isCanPull = false;
		panDistance1 = 0;
		panDistance2 = 0;
		panDistance3 = 0;
		oilstainIsCleaning = true;
		cueShowTime = 0;
		// A fresh pool is made on each show; RemoveFlash obtains effects from it and frees them
		// after their callback, and the pool creates a new FlashEffectManager whenever it has none
		// free.
		flashPool = new Pool<FlashEffectManager>(){
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}};
	}
	
	/**
	 * The order is: clear, game logic, world stage, then UI stage, so UI actors draw over the
	 * scene. The UI stage keeps acting while paused, which lets the pause menu and the
	 * end-of-level animations run after gameIsPause is set.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused, the world stage is still drawn but not acted, so tool slides, fades and
		// other pending actions freeze in place.
		if(!gameIsPause) {
			chooseExpression();
			if(gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// act() without an argument takes the frame time itself, which scene2d caps at 1/30 s.
			stage.act();
		}
		stage.draw();

		ui_stage.act();
		ui_stage.draw();
		// isCanSetScreen is raised by the back key on the pause menu. The level atlases are
		// unloaded before leaving. The low-quality path goes through the loading screen with state
		// 50 instead of going straight to level select.
		if(isCanSetScreen) {
			if(mainGame.pTypeIsLow) {
				assets.manager.unload("data/pass14atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else {
				assets.manager.unload("data/pass14atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Builds the whole scene from scratch each time, so anything added by an earlier visit must
	 * already be gone (hide() clears the world stage).
	 */
	@Override
	public void show() {
		if(mainGame.pTypeIsLow) {
			// update() returns true only once the load queue is empty, so the empty loop below
			// blocks this thread until the atlas is ready; the field is reassigned only when this
			// call did the loading.
			if(!assets.manager.isLoaded("data/pass14atlas_low.atlas")){
				assets.manager.load("data/pass14atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass14atlas = assets.manager.get("data/pass14atlas_low.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas_low.atlas")){
				assets.manager.load("data/bg3atlas_low.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas", TextureAtlas.class);
			}
		}
		else {
			if(!assets.manager.isLoaded("data/pass14atlas.atlas")){
				assets.manager.load("data/pass14atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass14atlas = assets.manager.get("data/pass14atlas.atlas", TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas.atlas")){
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas", TextureAtlas.class);
			}
		}
		// init() runs before any actor is created, because the listeners built below read flags
		// such as isUsingProp and the flash pool must exist before removeDisease can be used.
		init();

		stage = new GameStage(480, 800, false, batch);
		// The back key is handled in priority order: a full-screen platform overlay, then the
		// prompt dialog, then the store, then in-game pause. During play the first press pauses; a
		// second press while paused leaves the level through isCanSetScreen in render().
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode== Keys.BACK){
					if(Platform.isFullScreenSmallShowing()) {
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
					}
					else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), 
								Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
					}
					else if(gameIsStart && !gameIsFinish){
						if(pauseGroup.isVisible()){
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_button_long);
							isCanSetScreen = true;
							// The flag is stored in the analytics prefs and flushed, so this
							// "level3" event is logged at most once per install no matter how
							// often the player quits.
							if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_" + String.valueOf(14), false)){
								Map<String, String> map = new HashMap<String, String>();
								map.put("level3", "level3_" + String.valueOf(14));
								FlurryAgent.logEvent("level", map);
								Data.getInstance().getFlurryPrefs().putBoolean("level3_" + String.valueOf(14), true);
								Data.getInstance().getFlurryPrefs().flush();
							}
						}
						else{
							AudioManager.getInstance().play(assets.sound_button_short);
							if(!Data.getInstance().isAdFree()){
								Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
							}
							pauseGroup.setVisible(true);
							pause_black_cover.setVisible(true);
							gameIsPause = true;
						}
					}
				}
				return super.keyDown(event, keycode);
			}});
		
		ui_stage = new Stage(480, 800, false, batch);
		
		// Both stages receive input through one multiplexer, with the UI stage passed first.
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(multiplexer);	

		// Actors draw in the order they are added, so the background goes first and everything
		// later sits above it.
		background = new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		
		//----------------女孩---------------------------------------------------------
		
		girl = new Image(assets.pass14atlas.findRegion("girl"));
		girl.setPosition(0, 0);
		stage.addActor(girl);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		//-------------------伤口--------------------------------------------------------
		barb_wound = new Group();
		// The wound group is rotated -15 degrees about (31, 14), so the lower cover, the barb and
		// the upper cover tilt together as one piece.
		barb_wound.setPosition(126, 356);
		barb_wound.setOrigin(31, 14);
		barb_wound.setRotation(-15);
		stage.addActor(barb_wound);
		
		barbcoverDown = new Image(assets.pass14atlas.findRegion("barbcover_down"));
		barb_wound.addActor(barbcoverDown);
		
		TextureRegion region = new TextureRegion(assets.pass14atlas.findRegion("barb"));
		// The filter is set on the atlas page texture, so it applies to every region on that page,
		// not only to the barb.
		region.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Nearest);
		barb = new Image(region);
		// Centres the barb vertically within the lower cover, in the group's local coordinates.
		barb.setPosition(0, barbcoverDown.getHeight()/2 - barb.getHeight()/2);
		//----------------barb_polygon-----------------
		float[] vertices = new float[8];
		// The hit area is a 26x8 rectangle in stage coordinates; with the group at x=126 it spans
		// x from 162 to 188. The origin and rotation set below repeat the group's (31, 14) and -15
		// degrees, converted to stage coordinates, so the hit area tilts with the drawn barb.
		vertices[0] = barb_wound.getX() + 36;
		vertices[1] = barb_wound.getY() + barbcoverDown.getHeight()/2 - barb.getHeight();
		vertices[2] = barb_wound.getX() + 62;
		vertices[3] = barb_wound.getY() + barbcoverDown.getHeight()/2 - barb.getHeight();
		vertices[4] = barb_wound.getX() + 62;
		vertices[5] = barb_wound.getY() + barbcoverDown.getHeight()/2 - barb.getHeight() + 8;
		vertices[6] = barb_wound.getX() + 36;
		vertices[7] = barb_wound.getY() + barbcoverDown.getHeight()/2 - barb.getHeight() + 8;

		barbPolygon = new Polygon(vertices);
		barbPolygon.setOrigin(barb_wound.getX() + 31, barb_wound.getY() + 14);
		barbPolygon.setRotation(-15);
		//--------------------------------------------------------
		barb_wound.addActor(barb);
		
		// Added after the barb, so the barb is drawn sandwiched between the two covers.
		barbcoverUp = new Image(assets.pass14atlas.findRegion("barbcover_up"));
		barb_wound.addActor(barbcoverUp);
		//-----------------牙齿--------------------------------------------------------
		teeth = new Image[2][8];
		// Four source regions make all sixteen teeth. For i=0 the unflipped region fills [0][0],
		// the horizontal mirror fills [0][7], the vertical flip fills [1][0] and the double flip
		// fills [1][7]. Each flip is applied to a new TextureRegion copy, so the atlas region
		// itself stays unflipped.
		for(int i = 0; i < 4 ; i++) {
			teeth[0][i] = new Image(assets.pass14atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion region0 = new TextureRegion(assets.pass14atlas.findRegion("toothup", i));
			region0.flip(true, false);
			teeth[0][7 - i] = new Image(region0);	
			teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
			stage.addActor(teeth[0][7 - i]);
			
			TextureRegion region1 = new TextureRegion(assets.pass14atlas.findRegion("toothup", i));
			region1.flip(false, true);
			teeth[1][i] = new Image(region1);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion region2 = new TextureRegion(assets.pass14atlas.findRegion("toothup", i));
			region2.flip(true, true);
			teeth[1][7 - i] = new Image(region2);
			teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
			stage.addActor(teeth[1][7 - i]);
		}
		//--------------------牙齿垢-----------------------------------------------
		residue1 = new CollisionImage(assets.pass14atlas.findRegion("residue", 0));
		// Each residue is offset from one tooth position, and removeDisease later centres its
		// flash on that same tooth position.
		residue1.setPosition(assets.teethPosition[0][3].x - 5, assets.teethPosition[0][3].y + 12);
		stage.addActor(residue1);
		
		residue2 = new CollisionImage(assets.pass14atlas.findRegion("residue", 1));
		residue2.setPosition(assets.teethPosition[0][6].x + 20, assets.teethPosition[0][6].y + 10);
		stage.addActor(residue2);
		
		residue3 = new CollisionImage(assets.pass14atlas.findRegion("residue", 2));
		residue3.setPosition(assets.teethPosition[0][4].x - 3, assets.teethPosition[0][4].y + 20);
		stage.addActor(residue3);
		
		residue4 = new CollisionImage(assets.pass14atlas.findRegion("residue", 1));
		residue4.setPosition(assets.teethPosition[1][2].x + 10, assets.teethPosition[1][2].y + 5);
		stage.addActor(residue4);
		
		// MathUtils.random(0, 2) includes both ends, so residues 5 to 8 each get one of the three
		// residue regions at random on every show.
		residue5 = new CollisionImage(assets.pass14atlas.findRegion("residue", MathUtils.random(0, 2)));
		residue5.setPosition(assets.teethPosition[1][5].x + 10, assets.teethPosition[1][5].y + 5);
		stage.addActor(residue5);
		
		residue6 = new CollisionImage(assets.pass14atlas.findRegion("residue", MathUtils.random(0, 2)));
		residue6.setPosition(assets.teethPosition[0][1].x + 5, assets.teethPosition[0][1].y + 15);
		stage.addActor(residue6);
		
		residue7 = new CollisionImage(assets.pass14atlas.findRegion("residue", MathUtils.random(0, 2)));
		residue7.setPosition(assets.teethPosition[1][7].x + 10, assets.teethPosition[1][7].y + 10);
		stage.addActor(residue7);
		
		residue8 = new CollisionImage(assets.pass14atlas.findRegion("residue", MathUtils.random(0, 2)));
		residue8.setPosition(assets.teethPosition[1][3].x + 10, assets.teethPosition[1][3].y + 5);
		stage.addActor(residue8);
	//-----------------脓包----------------------------------------------------------
		//-------------第一个脓包-----------
		pustule1 = new CollisionImage(assets.pass14atlas.findRegion("pustule_middle"));
		pustule1.setPosition(312, 365);
		// The origin is a few pixels off the centre, and the syringe handler's scaleTo(0, 0)
		// shrinks the pustule toward that point.
		pustule1.setOrigin(pustule1.getWidth()/2 - 3, pustule1.getHeight()/2 - 3);
		stage.addActor(pustule1);
		//-------------第二个脓包------------
		pustule2 = new CollisionImage(assets.pass14atlas.findRegion("pustule_small"));
		pustule2.setPosition(343, 334);
		pustule2.setOrigin(pustule2.getWidth()/2 - 1, pustule2.getHeight()/2 - 1);
		stage.addActor(pustule2);
		//-------------初始化污渍-----------------
		oilstain1 = new Image(assets.pass14atlas.findRegion("oilstain", 0));
		oilstain1.setPosition(341, 245);
		stage.addActor(oilstain1);
		// These rectangles are the tissue's wipe targets. They are fixed at setup; stains 2 and 3
		// use only a horizontal band (y+18 with height 50, and y+40 with height 28) rather than
		// the full image.
		oilstain1Rectangle = new Rectangle(oilstain1.getX(), oilstain1.getY(), oilstain1.getWidth(), oilstain1.getHeight());
		
		oilstain2 = new Image(assets.pass14atlas.findRegion("oilstain", 1));
		oilstain2.setPosition(285, 194);
		stage.addActor(oilstain2);
		oilstain2Rectangle = new Rectangle(oilstain2.getX(), oilstain2.getY() + 18, oilstain2.getWidth(), 50);
		
		oilstain3 = new Image(assets.pass14atlas.findRegion("oilstain", 2));
		oilstain3.setPosition(203, 172);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(), oilstain3.getY()+40, oilstain3.getWidth(), 28);
		
		//-------------------------------工具组------------------------------
		initPropsBoard();
		hook = new Hook(assets.pass14atlas);
		hook.setPosition(80 - hook.getWidth()/2, 0);
		hook.setResetPosition(80 - hook.getWidth()/2, 0);
		// The same drag pattern is used by every tool. touchDown refuses the touch while another
		// tool is in use; returning false means this listener gets no drag or up events for that
		// touch. touchX/touchY keep the grab point in the tool's own coordinates. For example,
		// grabbing at local x=20 and moving the finger 5 px right gives x=25, the tool moves +5,
		// and the grab point is back at 20. Grabbing also tucks the hint panel away if it is
		// showing.
		hook.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					hook.isTouched = true;
					hook.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
					
				}
				else flag = false;
				return flag;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posx = hook.getX();
				float posy = hook.getY();
				if(x != touchX){
					posx += x - touchX;
				}
				if(y != touchY){
					posy += y - touchY;
				}
				hook.setPosition(posx, posy);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				hook.isTouched = false;
				// Releasing returns the hook through reset(). Residue is removed only by
				// checkCollision while isTouched is still true, which is why the flag is cleared
				// first.
				hook.reset();

			}});
		propsBoard.addActor(hook);
		//---------------------------------------------------------------------------------------
		syringe = new Syringe(assets.pass14atlas);
		syringe.setPosition(160 - syringe.getWidth()/2, 0);
		syringe.setResetPosition(160 - syringe.getWidth()/2, 0);
		// Kept in a field because checkCollision removes touch focus from this exact listener and
		// later re-adds it, after clear() has stripped the syringe of all its listeners.
		syringeListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					syringe.isTouched = true;
					syringe.toFront();
					// Holding the syringe for 0.5 s sets state 1, which chooseExpression shows as
					// the matching face; touchUp puts state back to 0.
					syringe.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
						@Override
						public void run() {
							state = 1;
						}})));
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				else flag = false;
				return flag;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posx = syringe.getX();
				float posy = syringe.getY();
				if(x != touchX){
					posx += x - touchX;
				}
				if(y != touchY){
					posy += y - touchY;
				}
				syringe.setPosition(posx, posy);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				state = 0;
				syringe.isTouched = false;
				syringe.reset();

			}
		};
		syringe.addListener(syringeListener);
		propsBoard.addActor(syringe);
		//-------------------------------------------------------------------------------
		barbtweezers = new Barbtweezers(assets.pass14atlas, assets);
		barbtweezers.setPosition(320 - barbtweezers.getWidth()/2, 0);
		barbtweezers.setResetPosition(320 - barbtweezers.getWidth()/2, 0);
		barbtweezersListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					barbtweezers.isTouched = true;
					barbtweezers.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				else flag = false;
				return flag;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posx = barbtweezers.getX();
				float posy = barbtweezers.getY();
				if(x != touchX){
					posx += x - touchX;
				}
				if(y != touchY){
					posy += y - touchY;
				}
				barbtweezers.setPosition(posx, posy);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				barbtweezers.isTouched = false;
				barbtweezers.reset();

			}
		};
		barbtweezers.addListener(barbtweezersListener);
		propsBoard.addActor(barbtweezers);
		//--------------------------TissueBox--------------------------------------
		tissueBox = new TissueBox(assets.pass14atlas);
		tissueBox.setPosition(80 - tissueBox.getWidth()/2 - 10, 10);
		tissueBox.setResetPosition(80 - tissueBox.getWidth()/2 - 10, 10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					// Snaps the tissue's centre under the finger: box position plus touch point
					// minus half the tissue size.
					tissueBox.setPosition(tissueBox.box.getX() + x - tissueBox.tissue.getWidth()/2, tissueBox.box.getY() + y - tissueBox.tissue.getHeight()/2);
					tissueBox.tissue.setVisible(true);
					propsBoard2.toFront();
					tissueBox.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				else flag = false;
				return flag;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// Moves the box by the finger's offset from the tissue centre, which keeps the
				// tissue under the finger. Because it is an action, the move takes effect on the
				// next stage act.
				tissueBox.addAction(Actions.moveBy(x - tissueBox.tissue.getWidth()/2, y - tissueBox.tissue.getHeight()/2));
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Slides to (480, 154) over 0.2 s; Actions.after delays reset() until that slide
				// and any other actions already on the box have finished.
				tissueBox.addAction(Actions.moveTo(480, 800 - 646, 0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable(){

					@Override
					public void run() {
						tissueBox.reset();
						
					}})));
			}
			
		});
		// Wiping counts only horizontal motion. Each pan event over a stain adds |deltaX|, capped
		// at the stain's width, and the stain fades once the total passes three widths. For a
		// stain 60 px wide, rubbing must add more than 180 px, and one 100 px jerk counts only 60.
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(oilstain1Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain1.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain1.getWidth()){
						panDistance1 += oilstain1.getWidth();
					}
					else{
						panDistance1 += Math.abs(deltaX);
					}
					if(panDistance1 > oilstain1.getWidth()*3){
						// The stain is hidden only after its 0.5 s fade ends, and that hidden
						// state is what cueBoardUpdate and gameOver test.
						oilstainIsCleaning = false;
						oilstain1.addAction(Actions.alpha(0, 0.5f));
						oilstain1.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								oilstain1.setVisible(false);
								oilstainIsCleaning = true;
								
							}})));
					}
				}
				if(oilstain2Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain2.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain2.getWidth()){
						panDistance2 += oilstain2.getWidth();
					}
					else{
						panDistance2 += Math.abs(deltaX);
					}
					if(panDistance2 > oilstain2.getWidth()*3){
						oilstainIsCleaning = false;
						oilstain2.addAction(Actions.alpha(0, 0.5f));
						oilstain2.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								oilstain2.setVisible(false);
								oilstainIsCleaning = true;
								
							}})));
					}
				}
				if(oilstain3Rectangle.overlaps(tissueBox.getRectangle())
						&& oilstain3.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain3.getWidth()){
						panDistance3 += oilstain3.getWidth();
					}
					else{
						panDistance3 += Math.abs(deltaX);
					}
					if(panDistance3 > oilstain3.getWidth()*3){
						oilstainIsCleaning = false;
						oilstain3.addAction(Actions.alpha(0, 0.5f));
						oilstain3.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								oilstain3.setVisible(false);
								oilstainIsCleaning = true;
								
							}})));
					}
				}
			}});
		propsBoard2.addActor(tissueBox);
		//---------------------------------------------------------------------------------------
		needle = new Needle(assets.pass14atlas);
		needle.setPosition(240 - needle.getWidth()/2, 0);
		needle.setResetPosition(240 - needle.getWidth()/2, 0);
		needle.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					propsBoard.toFront();
					needle.toFront();
					needle.isTouched = true;
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				else flag = false;
				return flag;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posx = needle.getX();
				float posy = needle.getY();
				if(x != touchX){
					posx += x - touchX;
				}
				if(y != touchY){
					posy += y - touchY;
				}
				needle.setPosition(posx, posy);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched = false;
				needle.reset();

			}
		});
		propsBoard.addActor(needle);
		//---------------------------------------------------------------------------------------
		cross = new Cross(assets.pass14atlas);
		cross.setPosition(400 - cross.getWidth()/2, 20);
		cross.setResetPosition(400 - cross.getWidth()/2, 20);
		cross.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean flag = true;
				if(!isUsingProp){
					touchX = x;
					touchY = y;
					// Plays sound_cross at once and then every 1.5 s for as long as the cross is
					// held; clearActions() on release ends the repeating sequence.
					cross.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable(){

						@Override
						public void run() {
							AudioManager.getInstance().play(assets.sound_cross);	
						}}), Actions.delay(1.5f))));
					propsBoard.toFront();
					cross.toFront();
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
				else flag = false;
				return flag;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float posx = cross.getX();
				float posy = cross.getY();
				if(x != touchX){
					posx += x - touchX;
				}
				if(y != touchY){
					posy += y - touchY;
				}
				cross.setPosition(posx, posy);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {				
				cross.clearActions();
				cross.reset();

			}});
		propsBoard.addActor(cross);
		//----------------------------------------------------------------------------------------
		cueGroup = new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else{
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(cueGroup.getActions().size == 0){
					// A rightward fling opens a tucked panel and a leftward fling tucks an open
					// one; a fling in the other direction does nothing.
					if(cueGroup.getX() <= -50 && velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
					}
					else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
					}
				}
			}});
		stage.addActor(cueGroup);
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left with its top edge at y=730; GameStart slides it to
		// x=0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		//--------------------------------------------------------------------------------
		cue_checkbox = new Image[4];
		for(int i = 0; i < cue_checkbox.length; i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Lays the four boxes out as a 2x2 grid: i%2 picks the column (58 px apart) and i/2
			// the row (45 px apart). For example, i=3 goes to x=103, y=height-100.
			cue_checkbox[i].setPosition(i%2*58 + 45, cue_board.getHeight() - 55 - i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick = new Image[4];
		for(int i = 0; i < cue_tick.length; i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58 + 45, cue_board.getHeight() - 55 - i/2*45);	
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		// Slot order is fixed: 0 barb tweezers, 1 syringe, 2 hook, 3 tissue box. cueBoardUpdate
		// ticks each slot against the matching group of items.
		cue_mark = new Image[4];
		cue_image = new Image[4];
		cue_image[0] = new Image(assets.pass14atlas.findRegion("cue_barbtweezers"));
		cue_image[1] = new Image(assets.pass14atlas.findRegion("cue_syringe"));
		cue_image[2] = new Image(assets.pass14atlas.findRegion("cue_hook"));
		cue_image[3] = new Image(assets.pass14atlas.findRegion("cue_tissuebox"));
		for(int i = 0; i < cue_image.length; i++){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(i%2*58 + 10, cue_board.getHeight() - 60 - i/2*45);
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(i%2*58 + 10, cue_board.getHeight() - 60 - i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		//----------------------------------------------------------------------------------------
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		//----------------------------------------------------------------------------------------
		initClear();
		//------------------------------pause按钮组---------------------------------------
		ButtonStyle pauseButtonStyle = new ButtonStyle();
		pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(pauseButtonStyle);
		// Starts off-screen at x=-90; GameStart slides it in to x=10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pausing is refused after the level is finished, so the end sequence cannot be
				// interrupted from this button.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause = true;
				}
			}});
		ui_stage.addActor(pauseButton);		
		
		pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a = 0.5f;
		pause_black_cover.setPosition(0, 0);
		// 暂停时拦截遮罩下方的点击
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// With 20 px borders and a 160 px middle, the board is 200 px tall; the title below is
		// centred on its top edge.
		NinePatch pauseBoardPatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		pauseBoardPatch.setMiddleHeight(160);
		pauseBoard = new Image(pauseBoardPatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2 - pauseTitle.getWidth()/2, pauseBoard.getHeight() - pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		ButtonStyle quitButtonStyle = new ButtonStyle();
		quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(quitButtonStyle);
		quitButton.setPosition(40, 40);
		// Unlike the back key, this leaves at once instead of waiting for render() to see
		// isCanSetScreen.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass14atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else {
					assets.manager.unload("data/pass14atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_" + String.valueOf(14), false)){
					Map<String, String> map = new HashMap<String, String>();
					map.put("level3", "level3_" + String.valueOf(14));
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_" + String.valueOf(14), true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle continueButtonStyle = new ButtonStyle();
		continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
		// Closes the pause menu and sends message 6 to the platform handler. Clearing gameIsPause
		// lets render() resume game logic and world-stage actions.
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}});
		pauseGroup.addActor(continueButton);
		//--------------------------------------------------------------------------------
		frame = new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		//----------------------------------------------------------------------------
		flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Parked below the screen and untouchable; gameOver slides it up and enables it only after
		// its slide finishes.
		done.setPosition(240 - done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow) {
					assets.manager.unload("data/pass14atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else {
					assets.manager.unload("data/pass14atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		//------------------------------------------------------------------------------
		flashSpine = new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		//------------------------------------------------------------------
		photoSpine = new PhotoSpine(assets, batch);
		ui_stage.addActor(photoSpine);

		// Covers the screen in black on entry, fades out over 0.2 s and then hides itself, so it
		// stops drawing.
		transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480, 800);
		transformEffect.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable(){

			@Override
			public void run() {
				transformEffect.setVisible(false);
			}})));
		ui_stage.addActor(transformEffect);
		
		// Called after the scene is built. GameStart then starts play at once, with no waiting
		// step.
		super.show();

		GameStart();
		
		// The "level1" event is logged only on the first visit per install, while "relevel1" below
		// is logged on every visit.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_" + String.valueOf(14), false)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("level1", "level1_" + String.valueOf(14));
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_" + String.valueOf(14), true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("relevel1", "relevel1_" + String.valueOf(14));
		FlurryAgent.logEvent("relevel",  map);
	}

	@Override
	public void hide() {
		// Clearing removes every world actor and its listeners; show() rebuilds them all on the
		// next visit.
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
		// stage stays null if show() never ran.
		if(stage != null){
			stage.dispose();
		}

	}
	
	/**
	 * Sets gameIsStart so render() begins running collisions and the end check. It then slides the
	 * pause button, hint panel and tool tray into view over 0.5 s. The background music starts
	 * only after the pause button's slide ends.
	 */
	void GameStart() {
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
	}
	
	/**
	 * Builds the two tray pages. propsBoard starts at y=-250 and is raised by GameStart;
	 * propsBoard2 waits off-screen at x=480. Swapping pages moves both by -500, then +30, then
	 * -10, a net -480, which puts propsBoard at -480 and propsBoard2 at 0; the reverse swap moves
	 * them back.
	 */
	void initPropsBoard() {
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling = false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A swipe counts only if it is fast and mostly horizontal (|vx| at least 500, |vy|
				// at most 250), leftward, with no tool in use, no tray slide running and the first
				// page showing (x >= -200).
				if( Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && isUsingProp == false
						&& propsBoard.getActions().size == 0
						&& velocityX < 0 && propsBoard.getX() >= -200){
					isFling = true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The swipe is acted on at touchUp, and only if the finger was released at or
				// below y=154, the height where the arrow buttons sit.
				if(isFling && y <= 154){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
										Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
										Actions.run(new Runnable(){
											@Override
											public void run() {
												left_board.setVisible(true);
											}})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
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
				if( Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250 && isUsingProp == false
						&& propsBoard.getActions().size == 0
						&& velocityX > 0 && propsBoard.getX() < -200){
					isFling = true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling && y <= 154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
											Actions.run(new Runnable(){
												@Override
												public void run() {
													right_board.setVisible(true);
												}})));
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
		// Each arrow button lives on the page it flips away from and is hidden during the slide.
		// The arrow that points back appears only when the slide's last step finishes.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
										Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
										Actions.run(new Runnable(){
											@Override
											public void run() {
												right_board.setVisible(true);
											}})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion region = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		region.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(region);
		right_board = new NewButton(right_boardStyle);
		right_board.setPosition(480 - right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
										Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
										Actions.run(new Runnable(){
											@Override
											public void run() {
												left_board.setVisible(true);
											}})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(30, 0, 0.2f, Interpolation.pow2), Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Called each unpaused frame after the game starts, with three independent checks. Syringe and
	 * pustule use if/else-if, so at most one pustule is caught per frame. Hook and residue form an
	 * else-if chain, so at most one residue starts flying per frame. The barb tweezers are checked
	 * against the barb polygon on their own.
	 */
	public void checkCollision() {
		//checking the overlap with syringe and pustule
		if(syringe.isTouched == true && pustule1.getRectangle().contains(syringe.getSyringePoint())) {
			if(isIn == true && pustule1.isVisible() == true) {
				isUsingProp = true;
				// Snaps the syringe so its point sits at the pustule's off-centre origin.
				// removeTouchFocus then stops the finger dragging it, and clear() removes its
				// actions and listeners, including any pending state-1 delay.
				syringe.setPosition(pustule1.getX()+pustule1.getWidth()/2 - 32 - 3, pustule1.getY()+pustule1.getHeight()/2 - 217 - 3);
				stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				syringe.clear();
				isIn = false;
				isInhale = true;
				// fear_value rises only on the first syringe use, whichever pustule it is.
				if(isUseSyringe == false) {
					fear_value += 1f;
					isUseSyringe = true;
				}
				state = 2;
				syringe.addListener(new ActorGestureListener() {
					public void fling(InputEvent event, float velocityX, float velocityY, int button) {
						// The fling must have negative vertical velocity. The pustule shrinks to
						// nothing over 1 s and is hidden. At 1.2 s the face returns to state 0,
						// the syringe slides to (480, 170), and then its drag listener is restored
						// and isIn set, freeing it for the second pustule.
						if(isInhale == true && velocityY < 0) {
							syringe.inhale();
							pustule1.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1f),Actions.run(new Runnable(){
								@Override
								public void run() {
									pustule1.setVisible(false);
								}})));
							syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable(){
								@Override
								public void run() {
									state = 0;
								}}),
								Actions.moveTo(480, 800 - 630, 0.5f),
									Actions.run(new Runnable(){
										@Override
										public void run() {
											isUsingProp = false;
											syringe.clearListeners();
											syringe.resetPosition();
											syringe.addListener(syringeListener);
											isIn = true;
										}})));
							// Cleared so that further flings during the animation do nothing.
							isInhale = false;
						}
						
					}
				});
			}
			
		}
		else if(syringe.isTouched == true && pustule2.getRectangle().contains(syringe.getSyringePoint()) && isIn == true && pustule2.isVisible() == true) {
			isUsingProp = true;
			syringe.setPosition(pustule2.getX()+pustule2.getWidth()/2 - 32 - 1, pustule2.getY()+pustule2.getHeight()/2 - 217 - 1);
			stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
			AudioManager.getInstance().play(assets.sound_syringe);
			syringe.clear();
			isIn = false;
			isInhale = true;
			if(isUseSyringe == false) {
				fear_value += 1f;
				isUseSyringe = true;
			}
			state = 2;
			syringe.addListener(new ActorGestureListener() {
				public void fling(InputEvent event, float velocityX, float velocityY, int button) {
					if(isInhale == true && velocityY < 0) {
						syringe.inhale();
						pustule2.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1f),Actions.run(new Runnable(){
							@Override
							public void run() {
								pustule2.setVisible(false);
							}})));
						syringe.addAction(Actions.sequence(Actions.delay(1.2f), Actions.run(new Runnable(){
							@Override
							public void run() {
								state = 0;
							}}),
							Actions.moveTo(480, 800 - 630, 0.5f),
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
			});
		}
		//--------------------------hook and toothRoach---------------------------------------
		if(hook.isTouched == true && residue1.getRectangle().overlaps(hook.getRectangle()) && residue1.isVisible() == true && isPinch1 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1 = false;
			residue1.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue1.setVisible(false);
										isPinch1 = true;
									}})));
		}
		else if(hook.isTouched == true && residue2.getRectangle().overlaps(hook.getRectangle()) && residue2.isVisible() == true && isPinch2 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2 = false;
			residue2.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue2.setVisible(false);
										isPinch2 = true;
									}})));
		}
		else if(hook.isTouched == true && residue3.getRectangle().overlaps(hook.getRectangle()) && residue3.isVisible() == true && isPinch3 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3 = false;
			residue3.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue3.setVisible(false);
										isPinch3 = true;
									}})));
		}
		else if(hook.isTouched == true && residue4.getRectangle().overlaps(hook.getRectangle()) && residue4.isVisible() == true && isPinch4 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4 = false;
			residue4.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue4.setVisible(false);
										isPinch4 = true;
									}})));
		}
		else if(hook.isTouched == true && residue5.getRectangle().overlaps(hook.getRectangle()) && residue5.isVisible() == true && isPinch5 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5 = false;
			residue5.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue5.setVisible(false);
										isPinch5 = true;
									}})));
		}
		else if(hook.isTouched == true && residue6.getRectangle().overlaps(hook.getRectangle()) && residue6.isVisible() == true && isPinch6 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6 = false;
			residue6.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue6.setVisible(false);
										isPinch6 = true;
									}})));
		}
		else if(hook.isTouched == true && residue7.getRectangle().overlaps(hook.getRectangle()) && residue7.isVisible() == true && isPinch7 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7 = false;
			residue7.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue7.setVisible(false);
										isPinch7 = true;
									}})));
		}
		else if(hook.isTouched == true && residue8.getRectangle().overlaps(hook.getRectangle()) && residue8.isVisible() == true && isPinch8 == true){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8 = false;
			residue8.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f), Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
						Actions.parallel(Actions.moveBy(0, -100, 0.5f), Actions.alpha(0, 0.5f)), Actions.run(new Runnable(){
									@Override
									public void run() {
										residue8.setVisible(false);
										isPinch8 = true;
									}})));
		}
		// ----------------barbtweezers and barb_wound---------------------
		if(barbtweezers.isTouched == true && barbPolygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y) && isClamp == true && barb_wound.isVisible() == true){
			isUsingProp = true;
			barbtweezers.setPosition(barb_wound.getX() + 31 - 32 + 10, barb_wound.getY() + 14 - 182 - 3);
			stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
			barbtweezers.clear();
			barbtweezers.pinch(barb, 10, -3, 31, 4, -15);
			// This copy of the upper cover is added to the stage after propsBoard, so it draws
			// above the tweezers, while the original cover inside barb_wound is hidden.
			newbarbcoverUp = new Image(assets.pass14atlas.findRegion("barbcover_up"));
			newbarbcoverUp.setPosition(barb_wound.getX(), barb_wound.getY());
			newbarbcoverUp.setOrigin(31, 14);
			newbarbcoverUp.setRotation(-15);
			stage.addActor(newbarbcoverUp);
			barbcoverUp.setVisible(false);
			barb.setVisible(false);
			isClamp = false;
			isCanPull = true;
			barbtweezers.addListener(new ActorGestureListener(){

				@Override
				public void fling(InputEvent event, float velocityX,
						float velocityY, int button) {
					// Only a rightward fling faster than 150 pulls. The pull of (34.8, -9.3)
					// follows the wound's -15 degree tilt, since 9.3/34.8 is about tan 15 degrees,
					// and covers about 36 px in 0.7 s.
					if(isCanPull == true && velocityX > 150){
						state = 3;
						if(isUseBarbtweezers == false){
							fear_value += 1f;
							isUseBarbtweezers = true;
						}
						barbtweezers.addAction(Actions.sequence(Actions.moveBy(34.8f, -9.3f, 0.7f, Interpolation.pow4In), Actions.delay(0.5f), 
								Actions.run(new Runnable(){

																	@Override
																	public void run() {
																		state = 0;
																	}}),
								Actions.moveTo(480, 800 - 630, 0.5f),
								Actions.run(new Runnable(){
									@Override
									public void run() {
										isUsingProp = false;
										barbtweezers.clearListeners();
										barbtweezers.resetPosition();
										barbtweezers.addListener(barbtweezersListener);
										isClamp = true;
									}})));
						// The wound starts fading as the pull and pause end, and is hidden along
						// with the cover copy; that hidden wound is what ticks hint slot 0 and
						// counts toward gameOver.
						barb_wound.addAction(Actions.sequence(Actions.delay(1.2f), Actions.alpha(0, 0.5f), Actions.run(new Runnable(){

							@Override
							public void run() {
								barb_wound.setVisible(false);
								newbarbcoverUp.setVisible(false);
							}})));
						// Prevents a second fling from starting another pull.
						isCanPull = false;
					}
				}});
		}
	}
	/**
	 * Runs every unpaused frame, even before the game starts, and places the face at (125, 529).
	 * In state 0, fear_value below 2 means neither the syringe nor the tweezers has been used yet.
	 * A state outside 0 to 3 leaves the current face unchanged.
	 */
	public void chooseExpression() {
		//  		表情随状态改变显示
		//		游戏刚开始女孩平静的表情 （state == 0）
		//      打麻药针	(state == 1)
		//      用麻药针	(state == 2)
		//      拔倒刺 (state == 3)
		switch(state) {
		case 0:
			if(fear_value < 2){
				expressionAct.setExpression(expressionManager.pass2state0_0, 125, 529);
			}
			else {
				expressionAct.setExpression(expressionManager.pass2state0_1, 125, 529);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass2state1, 125, 529);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass2state2, 125, 529);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass2state3, 125, 529);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The hint panel auto-tucks after 6 s of being fully shown, counting only while x >= 0 and
	 * only firing when no slide is in progress.
	 */
	void cueBoardUpdate(float delta){
		
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			if(cueShowTime >= 6 && cueGroup.getActions().size == 0){
				cueShowTime = 0;
				cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
			}
		}
		// Each task ticks once, because the check also requires its tick to be still hidden. The
		// wiggle rotates +5, -10, +5 degrees, ending back at 0.
		if(barb_wound.isVisible() == false && cue_tick[0].isVisible() == false){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(pustule1.isVisible() == false && pustule2.isVisible() == false && cue_tick[1].isVisible() == false){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(residue1.isVisible() == false && residue2.isVisible() == false && residue3.isVisible() == false
		  && residue4.isVisible() == false && residue5.isVisible() == false && residue6.isVisible() == false
		  && residue7.isVisible() == false && residue8.isVisible() == false && cue_tick[2].isVisible() == false){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		if(oilstain1.isVisible() == false && oilstain2.isVisible() == false && oilstain3.isVisible() == false && cue_tick[3].isVisible() == false){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
			great.showGreat();
		}
		// Once all four ticks show, clearDisable() runs, and only while clearGroup is still
		// touchable, so it runs once.
		if(cue_tick[0].isVisible() == true && cue_tick[1].isVisible() == true && cue_tick[2].isVisible() == true 
				&& cue_tick[3].isVisible() == true && clearGroup.getTouchable() != Touchable.disabled){
			clearDisable();
		}
	}
	
	/**
	 * Clears one category per call, in a fixed order: any visible residue first, then pustules,
	 * then oil stains, then the barb wound. For example, with two residues left, only those two
	 * flash and nothing else is touched. Each item is hidden by its flash callback 0.2 s later,
	 * which is what cueBoardUpdate and gameOver then see.
	 */
	@Override
	public void removeDisease(){
		if(residue1.isVisible() == false && residue2.isVisible() == false && residue3.isVisible() == false
				  && residue4.isVisible() == false && residue5.isVisible() == false && residue6.isVisible() == false
				  && residue7.isVisible() == false && residue8.isVisible() == false){
			if(pustule1.isVisible() == false && pustule2.isVisible() == false){
				if(oilstain1.isVisible() == false && oilstain2.isVisible() == false
						&& oilstain3.isVisible() == false){
					if(barb_wound.isVisible()){
						RemoveFlash(barb_wound.getX() + barb.getWidth()/2, barb_wound.getY() + barbcoverDown.getHeight()/2, new Runnable(){
							@Override
							public void run() {
								barb_wound.setVisible(false);
								
							}});
					}
					
				}
				else{
					if(oilstain1.isVisible()){
						RemoveFlash(oilstain1.getX() + oilstain1.getWidth() - 20, oilstain1.getY() + oilstain1.getHeight()/2 + 10, new Runnable(){

							@Override
							public void run() {
								oilstain1.setVisible(false);								
							}});
					}
					if(oilstain2.isVisible()){
						RemoveFlash(oilstain2.getX() + oilstain2.getWidth() - 20, oilstain2.getY() + oilstain2.getHeight()/2 + 10, new Runnable(){

							@Override
							public void run() {
								oilstain2.setVisible(false);								
							}});
					}
					if(oilstain3.isVisible()){
						RemoveFlash(oilstain3.getX() + oilstain3.getWidth() - 30, oilstain3.getY() + oilstain3.getHeight()/2 + 15, new Runnable(){

							@Override
							public void run() {
								oilstain3.setVisible(false);
								
							}});
					}
				}
			}
			else{
				if(pustule1.isVisible()){
					RemoveFlash(pustule1.getX() + pustule1.getWidth()/2, pustule1.getY() + pustule1.getHeight()/2, new Runnable(){

						@Override
						public void run() {
							pustule1.setVisible(false);
							
						}});
				}
				if(pustule2.isVisible()){
					RemoveFlash(pustule2.getX() + pustule2.getWidth()/2, pustule2.getY() + pustule2.getHeight()/2, new Runnable(){

						@Override
						public void run() {
							pustule2.setVisible(false);
							
						}});
				}
			}
		}
		else {
			if(residue1.isVisible()){
				RemoveFlash(assets.teethPosition[0][3], new Runnable(){

					@Override
					public void run() {
						residue1.setVisible(false);
						
					}});
			}
			if(residue2.isVisible()){
				RemoveFlash(assets.teethPosition[0][6], new Runnable(){

					@Override
					public void run() {
						residue2.setVisible(false);
						
					}});
			}
			if(residue3.isVisible()){
				RemoveFlash(assets.teethPosition[0][4], new Runnable(){

					@Override
					public void run() {
						residue3.setVisible(false);
						
					}});
			}
			if(residue4.isVisible()){
				RemoveFlash(assets.teethPosition[1][2], new Runnable(){

					@Override
					public void run() {
						residue4.setVisible(false);
						
					}});
			}
			if(residue5.isVisible()){
				RemoveFlash(assets.teethPosition[1][5], new Runnable(){

					@Override
					public void run() {
						residue5.setVisible(false);
						
					}});
			}
			if(residue6.isVisible()){
				RemoveFlash(assets.teethPosition[0][1], new Runnable(){

					@Override
					public void run() {
						residue6.setVisible(false);
						
					}});
			}
			if(residue7.isVisible()){
				RemoveFlash(assets.teethPosition[1][7], new Runnable(){

					@Override
					public void run() {
						residue7.setVisible(false);
						
					}});
			}
			if(residue8.isVisible()){
				RemoveFlash(assets.teethPosition[1][3], new Runnable(){

					@Override
					public void run() {
						residue8.setVisible(false);
						
					}});
			}
		}
		// Runs on every call, including one where every item is already hidden and nothing
		// flashes.
		flurryFirstUse(14);
	}
	
	/**
	 * Draws a pooled flash at a point on the UI stage; after 0.2 s it runs the caller's callback
	 * and then returns the effect to the pool. The overload below differs only in taking x and y
	 * separately.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashManager);
			}})));
	}
	
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable), Actions.run(new Runnable(){

			@Override
			public void run() {
				flashPool.free(flashManager);
			}})));
	}
	
	/**
	 * Runs every frame but acts only once all fourteen items are hidden, and gameIsFinish is set
	 * at once so it never repeats. After 1 s the trays, pause button, hint panel and clear control
	 * slide away. When the first tray's slide ends, the music stops, a photo is taken, and the
	 * white flash fades in. At full white the frame appears and play pauses. The flash then fades
	 * out and the done button rises.
	 */
	public void gameOver() {
		if(pustule1.isVisible() == false && pustule2.isVisible() == false
				&& residue1.isVisible() == false && residue2.isVisible() == false && residue3.isVisible() == false
				&& residue4.isVisible() == false && residue5.isVisible() == false && residue6.isVisible() == false
				&& residue7.isVisible() == false && residue8.isVisible() == false
				&& barb_wound.isVisible() == false && oilstain1.isVisible() == false && oilstain2.isVisible() == false
				&& oilstain3.isVisible() == false && !gameIsFinish) {
			
			gameIsFinish = true;
			stage.addAction(Actions.sequence(Actions.delay(1.0f),Actions.run(new Runnable(){

				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
						Actions.run(new Runnable(){
							@Override
							public void run() {
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_pass_settlement);
								photoSpine.takePhoto();
								flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable(){

									@Override
									public void run() {
										frame.setVisible(true);
										gameIsPause = true;
										flashSpine.showFlash();
									}}), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable(){

										@Override
										public void run() {
											// Raises the button by 64 density-scaled pixels
											// converted into the 800-tall stage. With density 2 on
											// a 1600 px screen it goes to y = 20 + 64*2*800/1600 =
											// 84.
											done.addAction(Actions.moveTo(240-done.getWidth()/2, 20 + 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3f, Interpolation.pow2Out));
											done.addAction(Actions.after(Actions.run(new Runnable(){

												@Override
												public void run() {
													done.setTouchable(Touchable.enabled);
													if(!Data.getInstance().isAdFree()){
														Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
														// Message 9 is sent only when Data.getInterrupt() is
														// at least 2, and both messages only when the player
														// is not ad-free.
														if(Data.getInstance().getInterrupt() >= 2){
															Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
														}
													}
												}})));									
											
										}})));
							}})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
					fadeOutClear();
				}})));
			
			// The pass is saved right away, before the animations, so leaving during them still
			// keeps the level marked as passed.
			Data.getInstance().getPrefs().putBoolean("pass" + String.valueOf(14), true);
			Data.getInstance().getPrefs().flush();
			// Drops any drag in progress, and setting isUsingProp makes every tool refuse new
			// grabs for the rest of the level.
			stage.cancelTouchFocus();
			isUsingProp = true;
			
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_" + String.valueOf(14), false)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("level2", "level2_" + String.valueOf(14));
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_" + String.valueOf(14), true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("relevel2", "relevel2_" + String.valueOf(14));
			FlurryAgent.logEvent("relevel",  map);
		}

	}
	//fields------------------
	int state = 0;
	/**
	 * Starts at 1 and is raised by 1 on the first syringe use and on the first barb pull;
	 * chooseExpression only compares it against 2.
	 */
	float fear_value = 1f;
	
	/**
	 * The grab point of the tool being dragged, in that tool's own coordinates; every tool
	 * listener shares it.
	 */
	float touchX, touchY;
	
	boolean gameIsPause, gameIsStart, gameIsFinish;
	ShowGreat great;
	
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	Group propsBoard, propsBoard2;
	Image board, board2;
	
	/**
	 * The wound group, whose visibility marks the barb task as done.
	 */
	Group barb_wound;
	Image barbcoverDown, barbcoverUp, newbarbcoverUp, barb;
	/**
	 * Kept in stage coordinates, not group coordinates, so it can be tested directly against the
	 * tweezers' tip point.
	 */
	Polygon barbPolygon;
	TissueBox tissueBox;
	Barbtweezers barbtweezers; //镊子
	Needle needle;
	Syringe syringe;
	Hook hook;
	Cross cross;
	/**
	 * Saved so the syringe and tweezers can have their drag listeners re-added after clear() and
	 * clearListeners().
	 */
	InputListener syringeListener, barbtweezersListener;
	
	Image oilstain1,oilstain2,oilstain3;	//oil
	/**
	 * Wipe targets, fixed when show() builds the stains.
	 */
	Rectangle oilstain1Rectangle, oilstain2Rectangle, oilstain3Rectangle;
	CollisionImage pustule1, pustule2; 
	/**
	 * isIn and isInhale gate the syringe's snap and its fling. Each isPinch flag stays false while
	 * its residue is flying away. isClamp stays false from the barb grab until the tweezers are
	 * reset.
	 */
	boolean isIn = true, isInhale = false, isPinch1 = true, isPinch2 = true, isPinch3 = true,
			isPinch4 = true, isPinch5 = true, isPinch6 = true, isPinch7 = true, isPinch8 = true, isClamp = true;
	
	/**
	 * True only between the barb grab and the first qualifying rightward fling.
	 */
	boolean isCanPull = false;
	/**
	 * These two make sure each tool raises fear_value at most once per run.
	 */
	boolean isUseSyringe = false;
	boolean isUseBarbtweezers = false;
	
	Pool<FlashEffectManager> flashPool;
	Image transformEffect;	
	
	Image cue_board;
	NewButton left_board, right_board;									//左、右调工具盘的箭头
	
	Image[] cue_checkbox, cue_tick, cue_image, cue_mark; 	//关卡提示面板中的打对勾及问号和各道具截屏
	/**
	 * Seconds the hint panel has been fully shown; reset whenever it is opened or auto-tucked.
	 */
	float cueShowTime;
	Group cueGroup;
	
	/**
	 * Horizontal wipe distance built up on each stain. Set back to zero only by init(), so partial
	 * rubbing carries over for the rest of the run.
	 */
	float panDistance1 = 0;
	float panDistance2 = 0;
	float panDistance3 = 0;
	/**
	 * False while any stain is fading; the wipe handler skips every stain until the fade's
	 * callback sets it back.
	 */
	boolean oilstainIsCleaning = true;
	
}
