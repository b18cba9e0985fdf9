/*
 * Runs one level of the dental game as a libGDX screen. show() loads the level atlases and builds
 * two stages. The game stage holds the girl image, the teeth, eight residues, two pustules, three
 * oil stains, a barb wound, two sliding prop boards and a cue board. The UI stage holds the pause,
 * flash, photo and done widgets. Each frame, render() picks a face expression from state and
 * fear_value and, once the game has started, runs checkCollision, cueBoardUpdate and gameOver.
 * Prop listeners, collision checks and delayed actions coordinate through shared fields such as
 * isUsingProp, state, the isPinch flags and isClamp. When every target is hidden, gameOver plays a
 * photo-and-flash sequence, saves the pass flag and raises the done button, which unloads the
 * atlases and leaves the screen.
 */
package com.ixvelor.thedentist.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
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
import com.ixvelor.thedentist.props.BigSyringe;
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.Ionizer;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.TissueBox;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level38Screen extends BaseScreen{
	/**
	 * Holds every level actor. It is the second stage given to NewInputMultiplexer, after
	 * ui_stage.
	 */
	GameStage stage;
	/**
	 * Kept in a field because checkCollision must name it in removeTouchFocus, and must add it
	 * back after the syringe's listeners are cleared.
	 */
	InputListener syringeListener;
	/**
	 * Kept in a field for the same reason as syringeListener: the barb clamp removes its touch
	 * focus, and the pull sequence re-adds it after clearListeners.
	 */
	InputListener barbtweezersListener;
	
	Image background,girl;
	NewButton pauseButton;
	Image pause_black_cover;
	Group pauseGroup;
	Image pauseBoard;
	Image pauseTitle;
	NewButton quitButton;
	NewButton continueButton;
	
	Group propsBoard;
	Group propsBoard2;
	NewButton left_board,right_board;
	Image board,board2;
	BigSyringe bigSyringe;
	/**
	 * Indexed [row][slot]. Row 0 uses the toothup regions as drawn and row 1 flips them
	 * vertically. Slot 7-i is slot i mirrored horizontally, so only four regions make all sixteen
	 * teeth.
	 */
	Image[][] teeth;
	/**
	 * Residues are cleared by the ionizer and pustules by the syringe. getRectangle on each one
	 * supplies the hit area that checkCollision tests.
	 */
	CollisionImage residue1,residue2,residue3,residue4,residue5,residue6,residue7,residue8,pustule1,pustule2;
	Image oilstain1,oilstain2,oilstain3;
	/**
	 * Fixed hit bands used by the tissue wipe. They are built once from each stain's position when
	 * it is placed, so they do not follow the image if the image moves later.
	 */
	Rectangle oilstain1Rectangle,oilstain2Rectangle,oilstain3Rectangle;
	Image barb,barbcoverDown,barbcoverUp,newbarbcoverUp;
	Group barb_wound;
	/**
	 * Quad in stage coordinates that covers the barb. It is rotated -15 degrees about the same
	 * point as barb_wound, so the tweezers tip can be tested against the rotated barb without
	 * converting coordinates.
	 */
	Polygon barbPolygon;
	Ionizer ionizer;
	Barbtweezers barbtweezers;
	TissueBox tissueBox;
	Needle needle;
	Cross cross;
	
	Group cueGroup;
	Image cue_board;
	/**
	 * Slot order is fixed throughout: 0 barb tweezers, 1 syringe, 2 ionizer, 3 tissue box.
	 * cueBoardUpdate ticks each slot when its group of targets is gone.
	 */
	Image[] cue_checkbox,cue_tick,cue_mark,cue_image;
	/**
	 * Seconds the cue board has been fully shown. cueBoardUpdate hides the board at 6 seconds, and
	 * every action that shows the board resets this to 0.
	 */
	float cueShowTime;
	
	ShowGreat great;
	
	Image frame,flashCover;
	
	NewButton done;
	
	Image transformEffect;
	
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * Reuses flash actors for removeDisease. RemoveFlash frees each one back to the pool once its
	 * callback has run.
	 */
	Pool<FlashEffectManager> flashPool;
	boolean gameIsStart,gameIsPause,gameIsFinish;
	
	/**
	 * Selects the face in chooseExpression: 0 idle, 1 syringe held for 0.5 s, 2 injecting, 3
	 * pulling the barb. Any other value leaves the current expression unchanged.
	 */
	int state = 0;
	/**
	 * Starts at 1 and rises by 1 on the first syringe injection and again on the first barb pull.
	 * While state is 0, a value below 2 selects pass2state0_0 and anything higher selects
	 * pass2state0_1.
	 */
	float fear_value = 1;
	/**
	 * isIn is true while the syringe is free to inject. It goes false from the moment of injection
	 * until the syringe has slid off and been restored.
	 */
	boolean isIn = true,isInhale = false;
	/**
	 * A false value means residue N is in its fly-off animation. The flag stops checkCollision
	 * from starting the animation again on every frame while the residue is still visible.
	 */
	boolean isPinch1 = true,isPinch2 = true,isPinch3 = true,isPinch4 = true,isPinch5 = true,isPinch6 = true,
			isPinch7 = true,isPinch8 = true;
	/**
	 * isClamp is true while the tweezers may grab the barb. isCanPull is true only between the
	 * grab and the first qualifying fling.
	 */
	boolean isClamp = true,isCanPull = false;
	/**
	 * Ensure each tool raises fear_value at most once per play.
	 */
	boolean isUseSyringe = false,isUseBarbtweezers = false;
	/**
	 * Touch-down point in the dragged prop's own coordinates, shared by every prop listener. Only
	 * one prop drags at a time, because touchDown refuses while isUsingProp is set.
	 */
	float touchX,touchY;
	/**
	 * Accumulated horizontal wipe distance for oil stains 1 to 3.
	 */
	float panDistance1 = 0,panDistance2 = 0,panDistance3 = 0;
	/**
	 * Shared lock. It is false while any stain is fading, so no stain counts wipes until that fade
	 * ends and its runnable sets the lock back to true.
	 */
	boolean oilstainIsCleaning = true;
	
	ExpressionManager expressionManager;
	ExpressionAct expressionAct;
	
	public Level38Screen(TheDentist mainGame, SpriteBatch batch,Assets assets){
		super(mainGame,batch,assets);
	}
	
	/**
	 * Resets every per-play field so a replay starts clean, because show() calls this each time
	 * the screen is shown. The flash pool is also rebuilt, which discards flash actors pooled
	 * during an earlier play.
	 */
	void init(){
		// The expression set is built from the same pass26atlas that show() has just ensured is
		// loaded.
		expressionManager = new ExpressionManager(assets.pass26atlas,2);
		gameIsStart = false;
		gameIsPause = false;
		gameIsFinish = false;
		
		state = 0;
		fear_value = 1;
		
		// isUsingProp is inherited. It blocks every prop's touchDown and the board flips, so it
		// must start false or no prop could be picked up.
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
		
		// newObject only runs when the pool is empty. Later obtains return flash actors freed by
		// RemoveFlash.
		flashPool = new Pool<FlashEffectManager>(){
			@Override
			protected FlashEffectManager newObject () {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * Clears the screen, then updates the game stage only while not paused. Game logic runs before
	 * stage.act, so collision results and the actions it adds take effect in the same frame. The
	 * game stage is drawn even when paused so the frozen scene stays visible under the pause menu.
	 * ui_stage always acts, which lets menu and flash animations keep running during a pause.
	 */
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(!gameIsPause){
			// Chosen before the started check, so the face also updates during the intro slide-in
			// and after finishing, until gameIsPause freezes it.
			chooseExpression();
			
			if(gameIsStart){
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			// Stage.act() without an argument uses the frame delta from Gdx.graphics, capped by
			// libGDX at 1/30 s.
			stage.act();
		}

		stage.draw();
		
		ui_stage.act();		
		ui_stage.draw();
		
		// Set by the back key while the pause menu is open. The screen switch happens here, after
		// both stages have drawn, instead of inside the key handler.
		if(isCanSetScreen){
			// The low-quality profile unloads the _low atlas variants and goes through the loading
			// screen with state 51. The normal profile unloads the full atlases and goes straight
			// to the level select screen.
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass26atlas_low.atlas");
				assets.manager.unload("data/bg2atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass26atlas.atlas");
				assets.manager.unload("data/bg2atlas.atlas");
				mainGame.setScreen(mainGame.selectLevel2Screen);
			}
		}

		// Called last so the inherited rendering draws over both stages.
		super.render(delta);
	}

	public void resize(int width, int height) {
		
	}

	/**
	 * Builds the whole level in dependency order. Atlases come first, then the game stage and its
	 * input, the level actors, the prop boards and props, the cue board, and finally the UI
	 * widgets. GameStart runs last because it animates actors that must already exist. On the low
	 * profile no atlas is loaded here, so assets.pass26atlas and assets.bg2atlas must already be
	 * set.
	 */
	public void show() {
		if(!mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass26atlas.atlas")){
				// update() is polled in a tight loop until it reports that every queued asset is
				// loaded, so this call blocks the render thread until the atlas is ready.
				assets.manager.load("data/pass26atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass26atlas = assets.manager.get("data/pass26atlas.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg2atlas.atlas")){
				assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas",TextureAtlas.class);
			}
		}
		
		init();
		
		stage = new GameStage(480,800,false,batch);
		// Back key priority: a showing full-screen view first, then an open prompt, then an open
		// store. Only after those does the back key, in a running and unfinished game, toggle
		// pause. Pressing back while the pause menu is open quits by setting isCanSetScreen, so
		// render switches screens at the end of the frame.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode == Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else{
						if(promptGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
						}else if(storeGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(sequence(parallel(fadeOut(0.2f),scaleTo(0,0,0.2f),moveTo(240,400,0.2f)),visible(false)));
							black_cover.addAction(sequence(alpha(0,0.2f),visible(false)));
						}else if(gameIsStart && !gameIsFinish){
							if(pauseGroup.isVisible()){
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								isCanSetScreen = true;
								
								// The level3_38 event is logged only on the first quit ever,
								// because the flag is stored in the preferences.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_38",false)){
									Map<String, String> parameters = new HashMap<String, String>();
									parameters.put("level3", "level3_38");
									FlurryAgent.logEvent("level", parameters);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_38",true);
									Data.getInstance().getFlurryPrefs().flush();
								}
								
							}else{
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
				}
				return super.keyDown(event, keycode);
			}
		});
		
		// Both stages use the same 480x800 virtual size and share the batch, so UI and game
		// coordinates line up.
		ui_stage = new Stage(480,800,false,batch);
		NewInputMultiplexer im = new NewInputMultiplexer(ui_stage, stage);
		Gdx.input.setInputProcessor(im);
		
		background = new Image(assets.bg2atlas.findRegion("background"));
		stage.addActor(background);
		
		girl = new Image(assets.pass26atlas.findRegion("girl"));
		girl.setPosition(0,0);
		stage.addActor(girl);
		
		expressionAct = new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Groups the barb between its lower and upper covers. Rotating the group -15 degrees about
		// (31,14) tilts all three together. Children are drawn in the order added: lower cover,
		// then barb, then upper cover.
		barb_wound = new Group();
		barb_wound.setPosition(126, 356);
		barb_wound.setOrigin(31,14);
		barb_wound.setRotation(-15);
		stage.addActor(barb_wound);
		
		barbcoverDown = new Image(assets.pass26atlas.findRegion("barbcover_down"));
		barb_wound.addActor(barbcoverDown);
		
		TextureRegion tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("barb"));
		// setFilter acts on the whole texture behind the region, so it changes filtering for every
		// region packed on the same atlas page, not just the barb.
		tempTextureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
		barb = new Image(tempTextureRegion);
		// Centers the barb vertically on the lower cover and places it at the group's left edge.
		barb.setPosition(0,barbcoverDown.getHeight()/2 - barb.getHeight()/2);
		
		// Four corners, counter-clockwise, of a band 26 units wide (x+36 to x+62) and 8 units
		// tall, placed in stage space. With the group at (126,356) the band spans x 162 to 188.
		float [] vertices = new float[8];
		vertices[0] = barb_wound.getX()+36;
		vertices[1] = barb_wound.getY()+barbcoverDown.getHeight()/2 - barb.getHeight();
		vertices[2] = barb_wound.getX()+62;
		vertices[3] = barb_wound.getY()+barbcoverDown.getHeight()/2 - barb.getHeight();
		vertices[4] = barb_wound.getX()+62;
		vertices[5] = barb_wound.getY()+barbcoverDown.getHeight()/2 - barb.getHeight() + 8;
		vertices[6] = barb_wound.getX()+36;
		vertices[7] = barb_wound.getY()+barbcoverDown.getHeight()/2 - barb.getHeight() + 8;
			
		barbPolygon = new Polygon(vertices);
		// The origin (157,370) is the group's position plus its origin (31,14). Rotating by -15
		// about it makes the polygon match the rotated barb_wound on screen.
		barbPolygon.setOrigin(barb_wound.getX()+31,barb_wound.getY()+14);
		barbPolygon.setRotation(-15);
		barb_wound.addActor(barb);
		
		barbcoverUp = new Image(assets.pass26atlas.findRegion("barbcover_up"));
		barb_wound.addActor(barbcoverUp);
		
		teeth = new Image[2][8];
		// Each of the four passes creates four images: upper-left slot i, upper-right slot 7-i,
		// lower-left slot i and lower-right slot 7-i. Together they fill both 8-tooth rows.
		for(int i = 0;i < 4;i++){
			teeth[0][i] = new Image(assets.pass26atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup",i));
			tempTextureRegion.flip(true, false);
			teeth[0][7-i] = new Image(tempTextureRegion);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);


			tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup",i));
			tempTextureRegion.flip(false, true);
			teeth[1][i] = new Image(tempTextureRegion);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			tempTextureRegion = new TextureRegion(assets.pass26atlas.findRegion("toothup",i));
			tempTextureRegion.flip(true, true);
			teeth[1][7-i] = new Image(tempTextureRegion);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		
		
		// Each residue takes a random region index from 0 to 4, both ends inclusive. It is offset
		// from a tooth position, and removeDisease flashes at that same tooth position.
		residue1 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue1.setPosition(assets.teethPosition[0][3].x-5,assets.teethPosition[0][3].y+12);
		stage.addActor(residue1);
		
		residue2 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue2.setPosition(assets.teethPosition[0][6].x+20,assets.teethPosition[0][6].y+10);
		stage.addActor(residue2);
		
		residue3 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue3.setPosition(assets.teethPosition[0][4].x-3,assets.teethPosition[0][4].y+20);
		stage.addActor(residue3);
		
		residue4 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue4.setPosition(assets.teethPosition[1][2].x+10,assets.teethPosition[1][2].y+5);
		stage.addActor(residue4);
		
		residue5 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue5.setPosition(assets.teethPosition[1][5].x+10,assets.teethPosition[1][5].y+5);
		stage.addActor(residue5);
		
		residue6 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue6.setPosition(assets.teethPosition[0][1].x+5,assets.teethPosition[0][1].y+15);
		stage.addActor(residue6);
		
		residue7 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue7.setPosition(assets.teethPosition[1][7].x+10,assets.teethPosition[1][7].y+10);
		stage.addActor(residue7);
		
		residue8 = new CollisionImage(assets.pass26atlas.findRegion("new_residue",MathUtils.random(0,4)));
		residue8.setPosition(assets.teethPosition[1][3].x+10,assets.teethPosition[1][3].y+5);
		stage.addActor(residue8);
		
		pustule1 = new CollisionImage(assets.pass26atlas.findRegion("new_pustule_large"));
		pustule1.setPosition(312 ,365);
		// An origin near the center makes the syringe's scaleTo(0,0) shrink the pustule toward
		// that point.
		pustule1.setOrigin(pustule1.getWidth()/2-3, pustule1.getHeight()/2-3);
		stage.addActor(pustule1);
		
		pustule2 = new CollisionImage(assets.pass26atlas.findRegion("new_pustule_small"));
		pustule2.setPosition(343 ,334);
		pustule2.setOrigin(pustule2.getWidth()/2-1, pustule2.getHeight()/2-1);
		stage.addActor(pustule2);
		
		oilstain1 = new Image(assets.pass26atlas.findRegion("oilstain",0));
		oilstain1.setPosition(341,245);
		stage.addActor(oilstain1);
		// Covers the whole image. The other two rectangles use narrower horizontal bands:
		// oilstain2 from 18 units above its bottom with height 50, and oilstain3 from 40 units up
		// with height 28.
		oilstain1Rectangle = new Rectangle(oilstain1.getX(),oilstain1.getY(),oilstain1.getWidth(),oilstain1.getHeight());
		
		oilstain2 = new Image(assets.pass26atlas.findRegion("oilstain",1));
		oilstain2.setPosition(285,194);
		stage.addActor(oilstain2);
		oilstain2Rectangle = new Rectangle(oilstain2.getX(),oilstain2.getY()+18,oilstain2.getWidth(),50);
		
		oilstain3 = new Image(assets.pass26atlas.findRegion("oilstain",2));
		oilstain3.setPosition(203,172);
		stage.addActor(oilstain3);
		oilstain3Rectangle = new Rectangle(oilstain3.getX(),oilstain3.getY()+40,oilstain3.getWidth(),28);
		
		// Must run before the props are created, because each prop is added to propsBoard or
		// propsBoard2.
		initPropsBoard();
			
		ionizer = new Ionizer(assets.pass26atlas,assets);
		ionizer.setPosition(80 - ionizer.getWidth()/2, 0);
		ionizer.setResetPosition(80 - ionizer.getWidth()/2, 0);
		// The drag pattern shared by the ionizer, syringe, tweezers, needle and cross. touchDown
		// refuses while isUsingProp is set. It records the local touch point and lifts the prop's
		// board to the front. If the cue board is fully out, it slides it aside to x -131.
		ionizer.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					ionizer.setTouchState(true);
					ionizer.toFront();
					ionizer.move();
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// x and y are local to the moving prop, so the offset from the recorded touch
				// point is how far the finger moved since the last drag event. For example,
				// touching at local (20,30) and then dragging to local (25,30) moves the ionizer 5
				// units right, and the finger is back over (20,30) again.
				float tempX = ionizer.getX();
				float tempY = ionizer.getY();

				if(x != touchX){
					tempX += (x - touchX);
				}
				if(y != touchY){
					tempY += (y - touchY);
				}
				ionizer.setPosition(tempX, tempY);

			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				ionizer.setTouchState(false);
				ionizer.reset();
			}
		});
		propsBoard.addActor(ionizer);
		
		bigSyringe = new BigSyringe(assets.pass26atlas);
		bigSyringe.setPosition(160 - bigSyringe.getWidth()/2, -10);
		bigSyringe.setResetPosition(160 - bigSyringe.getWidth()/2, -10);
		syringeListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					bigSyringe.isTouched = true;
					bigSyringe.toFront();
					// After the syringe has been held for 0.5 s, the face switches to state 1.
					bigSyringe.addAction(sequence(delay(0.5f),run(new Runnable() {
						public void run () {
							state = 1;
						}
					})));
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float tempX = bigSyringe.getX();
				float tempY = bigSyringe.getY();

				if(x != touchX){
					tempX += (x - touchX);
				}
				if(y != touchY){
					tempY += (y - touchY);
				}
				bigSyringe.setPosition(tempX, tempY);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Releasing the syringe returns the face to idle.
				state = 0;
				bigSyringe.isTouched = false;
				bigSyringe.reset();
			}
		};
		bigSyringe.addListener(syringeListener);
		propsBoard.addActor(bigSyringe);
		
		barbtweezers = new Barbtweezers(assets.pass26atlas,assets);
		barbtweezers.setPosition(320 - barbtweezers.getWidth()/2, 0);
		barbtweezers.setResetPosition(320 - barbtweezers.getWidth()/2, 0);
		barbtweezersListener = new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					barbtweezers.isTouched = true;
					barbtweezers.toFront();
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float tempX = barbtweezers.getX();
				float tempY = barbtweezers.getY();

				if(x != touchX){
					tempX += (x - touchX);
				}
				if(y != touchY){
					tempY += (y - touchY);
				}
				barbtweezers.setPosition(tempX, tempY);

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
		
		tissueBox = new TissueBox(assets.pass26atlas);
		tissueBox.setPosition(80- tissueBox.getWidth()/2 - 10, 10);
		tissueBox.setResetPosition(80- tissueBox.getWidth()/2 - 10, 10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
					
					// Places the tissue so its center lies under the finger: the box position plus
					// the local touch, minus half the tissue size.
					tissueBox.setPosition(tissueBox.box.getX()+x-tissueBox.tissue.getWidth()/2, tissueBox.box.getY()+y-tissueBox.tissue.getHeight()/2);
					tissueBox.tissue.setVisible(true);
					
					propsBoard2.toFront();
					tissueBox.toFront();
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// An undated moveBy applies on the next act. It moves the tissue box by the
				// finger's local offset from the tissue center, which keeps the tissue centered
				// under the finger while dragging.
				tissueBox.addAction(moveBy(x-tissueBox.tissue.getWidth()/2, y-tissueBox.tissue.getHeight()/2));
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Slides the tissue off to (480,154) in 0.2 s. after() waits for that slide to
				// finish before reset runs.
				tissueBox.addAction(moveTo(480,154,0.2f));
				tissueBox.addAction(after(run(new Runnable() {
					public void run () {
						tissueBox.reset();
					}
				})));
			}
		});
		// Wiping logic. Each pan event over a visible stain adds its horizontal movement, capped
		// at the stain's width. When the total exceeds three widths, the stain fades out over 0.5
		// s and is then hidden. For example, a 60-wide stain needs more than 180 units of wiping,
		// and a single jump of 100 counts as only 60. Vertical movement never counts.
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(oilstain1Rectangle.overlaps(tissueBox.getRectangle()) && oilstain1.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain1.getWidth()){
						panDistance1 += oilstain1.getWidth();
					}else{
						panDistance1 += Math.abs(deltaX);
					}
					if(panDistance1 > oilstain1.getWidth()*3){
						// Taking the lock before the fade stops the other stains from counting
						// wipes until this stain's runnable releases it.
						oilstainIsCleaning = false;
						oilstain1.addAction(alpha(0,0.5f));
						oilstain1.addAction(Actions.after(run(new Runnable() {
							public void run () {
								oilstain1.setVisible(false);
								oilstainIsCleaning = true;
							}})));
					}
				}
				if(oilstain2Rectangle.overlaps(tissueBox.getRectangle()) && oilstain2.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain2.getWidth()){
						panDistance2 += oilstain2.getWidth();
					}else{
						panDistance2 += Math.abs(deltaX);
					}
					if(panDistance2 > oilstain2.getWidth()*3){
						oilstainIsCleaning = false;
						oilstain2.addAction(alpha(0,0.5f));
						oilstain2.addAction(Actions.after(run(new Runnable() {
							public void run () {
								oilstain2.setVisible(false);
								oilstainIsCleaning = true;
							}})));
					}
				}
				if(oilstain3Rectangle.overlaps(tissueBox.getRectangle()) && oilstain3.getColor().a > 0 && oilstainIsCleaning){
					if(Math.abs(deltaX) >= oilstain3.getWidth()){
						panDistance3 += oilstain3.getWidth();
					}else{
						panDistance3 += Math.abs(deltaX);
					}
					if(panDistance3 > oilstain3.getWidth()*3){
						oilstainIsCleaning = false;
						oilstain3.addAction(alpha(0,0.5f));
						oilstain3.addAction(Actions.after(run(new Runnable() {
							public void run () {
								oilstain3.setVisible(false);
								oilstainIsCleaning = true;
							}})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);
		
		needle = new Needle(assets.pass26atlas);
		needle.setPosition(240 - needle.getWidth()/2, 0);
		needle.setResetPosition(240 - needle.getWidth()/2, 0);
		needle.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;
					
					propsBoard.toFront();
					needle.toFront();
					needle.isTouched = true;
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float tempX = needle.getX();
				float tempY = needle.getY();

				if(x != touchX){
					tempX += (x - touchX);
				}
				if(y != touchY){
					tempY += (y - touchY);
				}
				needle.setPosition(tempX, tempY);

			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched = false;
				needle.reset();
			}
		});
		propsBoard.addActor(needle);
		
		cross = new Cross(assets.pass26atlas);
		cross.setPosition(400 - cross.getWidth()/2, 20);
		cross.setResetPosition(400 - cross.getWidth()/2, 20);
		cross.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX = x;
					touchY = y;

					// While held, the cross repeats its sound every 1.5 s. clearActions in touchUp
					// ends the forever loop. checkCollision has no test for the needle or the
					// cross.
					cross.addAction(forever(sequence(run(new Runnable() {
						public void run () {
							AudioManager.getInstance().play(assets.sound_cross);							
						}
					}),delay(1.5f))));
					
					propsBoard.toFront();
					cross.toFront();
					
					if(cueGroup.getX() >= 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float tempX = cross.getX();
				float tempY = cross.getY();

				if(x != touchX){
					tempX += (x - touchX);
				}
				if(y != touchY){
					tempY += (y - touchY);
				}
				cross.setPosition(tempX, tempY);

			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				cross.clearActions();
				cross.reset();
			}
		});
		propsBoard.addActor(cross);
		
		cueGroup = new Group();
		// A tap toggles the cue board, but only when no move is already running. A board at x -50
		// or less counts as hidden and slides to 0 with the auto-hide timer reset. Otherwise it
		// slides to -131.
		cueGroup.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,730-cue_board.getHeight(),0.3f));
					}else{
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		cueGroup.addListener(new ActorGestureListener(){
			// A rightward fling shows a hidden board and a leftward fling hides a shown one. A
			// fling in the other direction, or any fling during a move, is ignored.
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				
				if(cueGroup.getActions().size == 0){
					if(cueGroup.getX() <= -50&& velocityX > 0){
						cueShowTime = 0;
						cueGroup.addAction(moveTo(0,730-cue_board.getHeight(),0.3f));
					}else if(cueGroup.getX() > -50 && velocityX < 0){
						cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
				}
				
			}
		});
		stage.addActor(cueGroup);
		
		cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts one full board width left of the screen, and GameStart slides it in to x 0.
		cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox = new Image[4];
		for(int i = 0;i < cue_checkbox.length;i++){
			cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart, using i%2 for the column and i/2 for the
			// row. Slot 3, for example, lands at x 103 and y height-100.
			cue_checkbox[i].setPosition(45 + i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		
		cue_tick = new Image[4];
		for(int i = 0;i < cue_tick.length;i++){
			cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45 + i%2*58, cue_board.getHeight() - 55 - i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		
		cue_mark = new Image[4];
		
		cue_image = new Image[4];
		cue_image[0] = new Image(assets.pass26atlas.findRegion("cue_barbtweezers"));
		cue_image[1] = new Image(assets.pass26atlas.findRegion("cue_bigsyringe"));
		cue_image[2] = new Image(assets.pass26atlas.findRegion("cue_ionizer"));
		cue_image[3] = new Image(assets.pass26atlas.findRegion("cue_tissuebox"));
		
		for(int i = 0;i < cue_image.length;i++){
			cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
			// Marks and images share one position per slot, 35 units left of the checkbox.
			// cueBoardUpdate swaps the question mark for the tool image.
			cue_mark[i].setPosition(10 + i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10 + i%2*58, cue_board.getHeight() - 60 - i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great = new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// initClear is inherited. Its clear group is later faded in by GameStart, faded out by
		// gameOver and disabled once every cue slot is ticked.
		initClear();
		
		NinePatch np;
		
		ButtonStyle tempButtonStyle = new ButtonStyle();
		tempButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton = new NewButton(tempButtonStyle);
		// Starts off screen at x -90, and GameStart slides it in to x 10.
		pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
		pauseButton.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()){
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
		// The empty listener makes the dim cover accept touches, so taps outside the pause panel
		// are consumed and do nothing.
		pause_black_cover.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup = new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		np = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		// With 20-unit top and bottom patches, the board's total height is 20 + 160 + 20 = 200.
		np.setMiddleHeight(160);
		pauseBoard = new Image(np);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
		// Centers the title horizontally and sets it half above the board's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		tempButtonStyle = new ButtonStyle();
		tempButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton = new NewButton(tempButtonStyle);
		quitButton.setPosition(40,  40);
		// Leaves at once from inside the click handler, using the same unload-and-switch as
		// render's isCanSetScreen path. The level3_38 event is logged only on the first quit.
		quitButton.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass26atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass26atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
					mainGame.setScreen(mainGame.selectLevel2Screen);
				}
				
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_38",false)){
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("level3", "level3_38");
					FlurryAgent.logEvent("level", parameters);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_38",true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		tempButtonStyle = new ButtonStyle();
		tempButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton = new NewButton(tempButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40,  40);
		// Closes the pause menu and clears gameIsPause, so render resumes game logic and stage.act
		// on the next frame.
		continueButton.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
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
		flashCover.setSize(480,800);
		flashCover.getColor().a = 0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle = new ButtonStyle();
		buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done = new NewButton(buttondoneStyle);
		// Starts below the screen and cannot be touched. gameOver slides it up and enables it only
		// after the photo sequence.
		done.setPosition(240-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass26atlas_low.atlas");
					assets.manager.unload("data/bg2atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass26atlas.atlas");
					assets.manager.unload("data/bg2atlas.atlas");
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
		
		// A full-screen black layer that fades out over 0.2 s as the level appears. It is then
		// hidden so it no longer draws.
		transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
		transformEffect.setSize(480,800);
		transformEffect.addAction(sequence(fadeOut(0.2f),run(new Runnable() {
			public void run () {
				transformEffect.setVisible(false);				
			}
		})));
		ui_stage.addActor(transformEffect);
		
		// The inherited show runs after every local actor exists and before GameStart begins
		// animating them.
		super.show();
		
		GameStart();
		
		// level1_38 is logged only on the first entry ever. relevel1_38 is logged on every entry.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_38",false)){
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("level1", "level1_38");
			FlurryAgent.logEvent("level", parameters);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_38",true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("relevel1", "relevel1_38");
		FlurryAgent.logEvent("relevel", parameters);	
		
	}

	public void hide() {
		super.hide();
		// Removes the level actors from the game stage. show() builds them all again the next time
		// the screen is shown.
		stage.clear();
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
		super.dispose();
		if(stage != null){
			stage.dispose();
		}
	}
	
	/**
	 * Sets gameIsStart, which render needs before it runs collisions, cue updates and the finish
	 * check. It slides the pause button, cue board and prop board into view over 0.5 s. after()
	 * delays the menu music until the pause button has arrived.
	 */
	void GameStart(){
		gameIsStart = true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10,pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(after(Actions.run(new Runnable() {
			public void run () {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(moveTo(0, cueGroup.getY(),0.5f,Interpolation.pow2Out));
		propsBoard.addAction(moveTo(0, 0,0.5f,Interpolation.pow2Out));
		
		fadeInClear();
	}
	
	/**
	 * Builds the two prop boards as panels one screen width apart. propsBoard starts 250 below the
	 * screen, and propsBoard2 starts 480 to the right. Every flip moves both boards by -500, then
	 * +30, then -10, so each ends exactly 480 over: propsBoard at -480 and propsBoard2 at 0.
	 */
	void initPropsBoard(){
		propsBoard = new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling = false;
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				// Only a fast, mostly horizontal leftward fling counts: at least 500 horizontally
				// and at most 250 vertically. It also needs no prop in use, no running board move,
				// and the first panel still showing (x at -200 or more). The fling only arms the
				// flip; it happens on touch-up.
				if(Math.abs(velocityX)  >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp 
						&& propsBoard.getActions().size == 0 
						&& velocityX < 0
						&& propsBoard.getX() >= -200){
					isFling = true;
				}

			}
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// y is local to the board, so only releases at or below the flip buttons' height
				// of 154 trigger a flip.
				if(isFling && y <= 154){
					// Both flip buttons stay hidden while the boards move. The button for the way
					// back appears only when the move ends, so a flip cannot start halfway through
					// another.
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500,0,0.8f,Interpolation.pow2Out)
													,moveBy(30,0,0.2f,Interpolation.pow2)
													,moveBy(-10,0,0.2f,Interpolation.pow2)
													,run(new Runnable() {
														public void run () {
															left_board.setVisible(true);
														}
													})));
					propsBoard2.addAction(sequence(moveBy(-500,0,0.8f,Interpolation.pow2Out)
													,moveBy(30,0,0.2f,Interpolation.pow2)
													,moveBy(-10,0,0.2f,Interpolation.pow2)));
				}
				isFling = false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2 = new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling = false;
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				// Mirror of the propsBoard rule for a rightward fling. Its state checks read
				// propsBoard, because the two boards always move together and propsBoard at -480
				// means the second panel is showing.
				if(Math.abs(velocityX)  >= 500 && Math.abs(velocityY) <= 250
						&& !isUsingProp 
						&& propsBoard.getActions().size == 0 
						&& velocityX > 0
						&& propsBoard.getX() < -200){
					isFling = true;
				}

			}
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				if(isFling && y <= 154){
					left_board.setVisible(false);
					propsBoard2.addAction(sequence(moveBy(500,0,0.8f,Interpolation.pow2Out)
													,moveBy(-30,0,0.2f,Interpolation.pow2)
													,moveBy(10,0,0.2f,Interpolation.pow2)
													,run(new Runnable() {
														public void run () {
															right_board.setVisible(true);
														}
													})));
					propsBoard.addAction(sequence(moveBy(500,0,0.8f,Interpolation.pow2Out)
													,moveBy(-30,0,0.2f,Interpolation.pow2)
													,moveBy(10,0,0.2f,Interpolation.pow2)));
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
		// Lives on propsBoard2, so it is only reachable while the second panel is showing. Tapping
		// it slides both boards back by +480.
		left_board.setPosition(0,154);
		left_board.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(500,0,0.8f,Interpolation.pow2Out)
													,moveBy(-30,0,0.2f,Interpolation.pow2)
													,moveBy(10,0,0.2f,Interpolation.pow2)
													,run(new Runnable() {
														public void run () {
															right_board.setVisible(true);
														}
													})));
					propsBoard2.addAction(sequence(moveBy(500,0,0.8f,Interpolation.pow2Out)
													,moveBy(-30,0,0.2f,Interpolation.pow2)
													,moveBy(10,0,0.2f,Interpolation.pow2)));
				}
				
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		ButtonStyle right_boardStyle = new ButtonStyle();
		TextureRegion tempTextureRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		tempTextureRegion.flip(true, false);
		right_boardStyle.up = new TextureRegionDrawable(tempTextureRegion);
		right_board = new NewButton(right_boardStyle);
		// Lives on propsBoard at its right edge. Tapping it slides both boards left by 480, the
		// same as the left fling.
		right_board.setPosition(480 - right_board.getWidth(),154);
		right_board.addListener(new ClickListener(){
			public void clicked (InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					propsBoard.addAction(sequence(moveBy(-500,0,0.8f,Interpolation.pow2Out)
													,moveBy(30,0,0.2f,Interpolation.pow2)
													,moveBy(-10,0,0.2f,Interpolation.pow2)
													,run(new Runnable() {
														public void run () {
															left_board.setVisible(true);
														}
													})));
					propsBoard2.addAction(sequence(moveBy(-500,0,0.8f,Interpolation.pow2Out)
													,moveBy(30,0,0.2f,Interpolation.pow2)
													,moveBy(-10,0,0.2f,Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);		
	}
	
	/**
	 * Runs each frame while the game is started. It performs up to three independent tests:
	 * syringe against the pustules, ionizer against the residues, and tweezers against the barb.
	 * Each test hands the drag over to a scripted action sequence, and the sequence restores the
	 * prop when it ends.
	 */
	public void checkCollision(){
		//Syringe check
		if(bigSyringe.isTouched && pustule1.getRectangle().contains(bigSyringe.getSyringePoint()) ){
			// The pustule2 branch below is an else of the pustule1 rectangle test. Whenever the
			// syringe point lies in pustule1's rectangle, pustule2 is not tested that frame, even
			// if pustule1 is already hidden.
			if(isIn && pustule1.isVisible()){
				isUsingProp = true;
				// Snaps the syringe so its body sits centered over the pustule. The extra -3 and
				// +1.5 offsets are pixel adjustments to where the tip lands.
				bigSyringe.setPosition(pustule1.getX() + pustule1.getWidth()/2 - bigSyringe.getWidth()/2 - 3 + 1.5f , pustule1.getY() + pustule1.getHeight()/2 - bigSyringe.getHeight() - 3);
				// Ends the drag, so further finger movement no longer moves the syringe during the
				// injection.
				stage.removeTouchFocus(syringeListener, bigSyringe, bigSyringe, 0, 0);
				AudioManager.getInstance().play(assets.sound_syringe);
				// Drops the syringe's pending actions, including the delayed state-1 runnable,
				// along with its listeners. The injection sequence below re-adds syringeListener
				// at the end.
				bigSyringe.clear();
				isIn = false;
				isInhale = true;
				if(!isUseSyringe){
					fear_value += 1;
					isUseSyringe = true;
				}
				
				state = 2;
				
				pustule1.addAction(sequence(Actions.scaleTo(0,0,1f),run(new Runnable() {
					public void run () {
						pustule1.setVisible(false);
					}
				})));
				
				// Timeline: the pustule shrinks over 1 s. At 1.2 s the face returns to idle. The
				// syringe slides off to (480,170) in 0.5 s, and then it is reset, re-armed and
				// unlocked, about 1.7 s after the hit.
				bigSyringe.addAction(sequence(delay(1.2f),run(new Runnable() {
					public void run () {
						state = 0;
					}
				}),moveTo(480, 170,0.5f),run(new Runnable() {
					public void run () {
						isUsingProp = false;
						bigSyringe.clearListeners();
						bigSyringe.resetPosition();
						bigSyringe.addListener(syringeListener);
						isIn = true;
					}
				})));
				isInhale = false;
			}
			
		}else if(bigSyringe.isTouched && pustule2.getRectangle().contains(bigSyringe.getSyringePoint())  && isIn && pustule2.isVisible()){
			// Same injection sequence as for pustule1, with the pustule2 snap offsets of -1 and
			// +1.5.
			isUsingProp = true;
			bigSyringe.setPosition(pustule2.getX() + pustule2.getWidth()/2 - bigSyringe.getWidth()/2 -1 + 1.5f , pustule2.getY() + pustule2.getHeight()/2 - bigSyringe.getHeight() - 1);
			stage.removeTouchFocus(syringeListener, bigSyringe, bigSyringe, 0, 0);
			AudioManager.getInstance().play(assets.sound_syringe);
			bigSyringe.clear();
			isIn = false;
			isInhale = true;
			if(!isUseSyringe){
				fear_value += 1;
				isUseSyringe = true;
			}
			
			state = 2;
			
			pustule2.addAction(sequence(Actions.scaleTo(0,0,1f),run(new Runnable() {
				public void run () {
					pustule2.setVisible(false);
				}
			})));
			
			bigSyringe.addAction(sequence(delay(1.2f),run(new Runnable() {
				public void run () {
					state = 0;
				}
			}),moveTo(480, 170,0.5f),run(new Runnable() {
				public void run () {
					isUsingProp = false;
					bigSyringe.clearListeners();
					bigSyringe.resetPosition();
					bigSyringe.addListener(syringeListener);
					isIn = true;
				}
			})));
			isInhale = false;
		
		}
		
		//Ionizer check
		if(ionizer.isTouched() && residue1.getRectangle().overlaps(ionizer.getRectangle()) && residue1.isVisible() && isPinch1){
			// Cleared so this residue, still visible during its animation, cannot restart it. The
			// closing runnable sets the flag back once the residue is hidden.
			isPinch1 = false;
			residue1.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue1.setVisible(false);
												isPinch1 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue2.getRectangle().overlaps(ionizer.getRectangle()) && residue2.isVisible() && isPinch2){
			isPinch2 = false;
			residue2.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue2.setVisible(false);
												isPinch2 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue3.getRectangle().overlaps(ionizer.getRectangle()) && residue3.isVisible() && isPinch3){
			isPinch3 = false;
			residue3.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue3.setVisible(false);
												isPinch3 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue4.getRectangle().overlaps(ionizer.getRectangle()) && residue4.isVisible() && isPinch4){
			isPinch4 = false;
			residue4.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue4.setVisible(false);
												isPinch4 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue5.getRectangle().overlaps(ionizer.getRectangle()) && residue5.isVisible() && isPinch5){
			isPinch5 = false;
			residue5.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue5.setVisible(false);
												isPinch5 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue6.getRectangle().overlaps(ionizer.getRectangle()) && residue6.isVisible() && isPinch6){
			isPinch6 = false;
			residue6.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue6.setVisible(false);
												isPinch6 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue7.getRectangle().overlaps(ionizer.getRectangle()) && residue7.isVisible() && isPinch7){
			isPinch7 = false;
			residue7.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue7.setVisible(false);
												isPinch7 = true;
											}
										})));
		}
		else if(ionizer.isTouched() && residue8.getRectangle().overlaps(ionizer.getRectangle()) && residue8.isVisible() && isPinch8){
			isPinch8 = false;
			residue8.addAction(sequence(parallel(moveBy(MathUtils.random(10,20),10,0.1f),rotateBy(MathUtils.random(-150,-90),0.1f))
										,parallel(moveBy(0,-100,0.5f),alpha(0,0.5f))
										,run(new Runnable() {
											public void run () {
												residue8.setVisible(false);
												isPinch8 = true;
											}
										})));
		}
		
		//barbtweezers check
		if( barbtweezers.isTouched && barbPolygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y) && isClamp && barb_wound.isVisible()){
			// The grab happens when the tweezers tip falls inside barbPolygon while clamping is
			// allowed and the wound is still shown. It locks all props and snaps the tweezers to
			// barb_wound plus (9,-171); with the group at (126,356) that is (135,185). The drag is
			// then ended.
			isUsingProp = true;
			barbtweezers.setPosition(barb_wound.getX()+31 - 32+10 , barb_wound.getY() + 14 - 182-3);
			stage.removeTouchFocus(barbtweezersListener,barbtweezers,barbtweezers,0,0);
			barbtweezers.clear();
			
			barbtweezers.pinch(barb, 10, -3, 31, 4, -15);
			
			// A copy of the upper cover is added last to the stage, with the same position, origin
			// and rotation. It therefore draws above the prop boards and the tweezers, while the
			// original cover inside barb_wound is hidden.
			newbarbcoverUp = new Image(assets.pass26atlas.findRegion("barbcover_up"));
			newbarbcoverUp.setPosition(barb_wound.getX(), barb_wound.getY());
			newbarbcoverUp.setOrigin(31,14);
			newbarbcoverUp.setRotation(-15);
			stage.addActor(newbarbcoverUp);
			barbcoverUp.setVisible(false);
			
			barb.setVisible(false);
			
			isClamp = false;
			isCanPull = true;
			
			// Replaces the tweezers' listeners after clear(). A rightward fling faster than 150
			// pulls the barb. The move (34.8,-9.3) follows the -15 degree tilt, because 9.3/34.8
			// is about tan 15.
			barbtweezers.addListener(new ActorGestureListener(){
				public void fling (InputEvent event, float velocityX, float velocityY, int button) {
					if(isCanPull){
						if(velocityX > 150){
							state = 3;
							if(!isUseBarbtweezers){
								fear_value += 1;
								isUseBarbtweezers = true;
							}

							barbtweezers.addAction(sequence(moveBy(34.8f,-9.3f,0.7f, Interpolation.pow4In)
															,delay(0.5f)
															,run(new Runnable() {
																public void run () {
																	state = 0;
																}
															})
															,moveTo(480, 170,0.5f)
															,run(new Runnable() {
																public void run () {
																	isUsingProp = false;
																	barbtweezers.clearListeners();
																	barbtweezers.resetPosition();
																	barbtweezers.addListener(barbtweezersListener);
																	isClamp = true;
																}
															})));
							// Waits 1.2 s, matching the 0.7 s pull plus the 0.5 s pause. The wound
							// then fades over 0.5 s and is hidden together with the cover copy,
							// which lets cueBoardUpdate and gameOver see the barb as done.
							barb_wound.addAction(sequence(delay(1.2f)
															,alpha(0,0.5f)
															,run(new Runnable() {
																public void run () {
																	barb_wound.setVisible(false);
																	newbarbcoverUp.setVisible(false);
																}
															})));
							
							// Cleared at once so later flings during the animation do nothing.
							// isClamp is only restored after the tweezers leave, so the finished
							// wound cannot be grabbed again mid-sequence.
							isCanPull = false;
						}
						
					}
				}
				
			});
		}
	}
	
	/**
	 * Maps state to an expression, always anchored at (125,529). Only state 0 depends on
	 * fear_value. The expression is set again on every unpaused frame.
	 */
	public void chooseExpression(){
		switch(state){
		case 0:
			if(fear_value < 2){
				expressionAct.setExpression(expressionManager.pass2state0_0,125,529);
			}else{
				expressionAct.setExpression(expressionManager.pass2state0_1,125,529);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass2state1,125,529);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass2state2,125,529);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass2state3,125,529);
			break;
		}
	}
	
	/**
	 * The first block hides the cue board after 6 s fully shown with no move running. Each later
	 * block ticks one slot once, when that slot's targets are all hidden. The check against the
	 * tick's visibility stops the wiggle and the great message from repeating. The final block
	 * disables the inherited clear control once all four slots are ticked.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX() >= 0){
			cueShowTime += delta;
			if(cueShowTime >= 6f && cueGroup.getActions().size == 0){
				cueShowTime = 0.0f;
				cueGroup.addAction(moveTo(-131,730-cue_board.getHeight(),0.3f));
			}
		}
		
		if(!barb_wound.isVisible() && !cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			// Rotates +5, -10, +5 over 0.4 s, a wiggle that ends back at the starting angle.
			cueGroup.addAction(sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!pustule1.isVisible() && !pustule2.isVisible() && !cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!residue1.isVisible()
				&& !residue2.isVisible()
				&& !residue3.isVisible()
				&& !residue4.isVisible()
				&& !residue5.isVisible()
				&& !residue6.isVisible()
				&& !residue7.isVisible()
				&& !residue8.isVisible()
				&& !cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}

		if(!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible() && !cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		// The touchable check makes clearDisable run only once rather than every frame.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && clearGroup.getTouchable() != Touchable.disabled){
			clearDisable();	
		}
	}
	
	/**
	 * Clears one category per call, in a fixed priority: all visible residues first, then the
	 * pustules once no residue remains, then the oil stains, and finally the barb wound. Each
	 * removed item gets a pooled flash, and the item is hidden 0.2 s later.
	 */
	@Override
	public void removeDisease(){
		if(!residue1.isVisible()
				&& !residue2.isVisible()
				&& !residue3.isVisible()
				&& !residue4.isVisible()
				&& !residue5.isVisible()
				&& !residue6.isVisible()
				&& !residue7.isVisible()
				&& !residue8.isVisible()){
			if(!pustule1.isVisible() && !pustule2.isVisible()){
				if(!oilstain1.isVisible() && !oilstain2.isVisible() && !oilstain3.isVisible()){
					if(barb_wound.isVisible()){
						// Hiding barb_wound here satisfies the barb cue slot and gameOver. The
						// wound is hidden at once without the tweezers' fade.
						RemoveFlash(barb_wound.getX()+barb.getWidth()/2, barb_wound.getY() + barbcoverDown.getHeight()/2, new Runnable() {
							public void run () {
								barb_wound.setVisible(false);		
							}
						});
					}
				}else{
					if(oilstain1.isVisible()){
						RemoveFlash(oilstain1.getX() + oilstain1.getWidth()-20 , oilstain1.getY() + oilstain1.getHeight()/2 + 10, new Runnable() {
							public void run () {
								oilstain1.setVisible(false);		
							}
						});
					}
					
					if(oilstain2.isVisible()){
						RemoveFlash(oilstain2.getX() + oilstain2.getWidth()-20, oilstain2.getY() + oilstain2.getHeight()/2 + 10, new Runnable() {
							public void run () {
								oilstain2.setVisible(false);		
							}
						});
					}
					
					if(oilstain3.isVisible()){
						RemoveFlash(oilstain3.getX() + oilstain3.getWidth()-30, oilstain3.getY() + oilstain3.getHeight()/2 + 15, new Runnable() {
							public void run () {
								oilstain3.setVisible(false);		
							}
						});
					}
				}
			}else{
				if(pustule1.isVisible()){
					RemoveFlash(pustule1.getX() + pustule1.getWidth()/2, pustule1.getY() + pustule1.getHeight()/2, new Runnable() {
						public void run () {
							pustule1.setVisible(false);		
						}
					});
				}
				
				if(pustule2.isVisible()){
					RemoveFlash(pustule2.getX() + pustule2.getWidth()/2, pustule2.getY() + pustule2.getHeight()/2, new Runnable() {
						public void run () {
							pustule2.setVisible(false);		
						}
					});
				}
			}
		}else{

			if(residue1.isVisible()){
				// The flash point is the tooth each residue was placed beside in show(), not the
				// residue's own position.
				RemoveFlash(assets.teethPosition[0][3],new Runnable() {
					public void run () {
						residue1.setVisible(false);		
					}
				});
			}
			
			if(residue2.isVisible()){
				RemoveFlash(assets.teethPosition[0][6],new Runnable() {
					public void run () {
						residue2.setVisible(false);		
					}
				});
			}
			
			if(residue3.isVisible()){
				RemoveFlash(assets.teethPosition[0][4],new Runnable() {
					public void run () {
						residue3.setVisible(false);		
					}
				});
			}
			
			if(residue4.isVisible()){
				RemoveFlash(assets.teethPosition[1][2],new Runnable() {
					public void run () {
						residue4.setVisible(false);		
					}
				});
			}
			
			if(residue5.isVisible()){
				RemoveFlash(assets.teethPosition[1][5],new Runnable() {
					public void run () {
						residue5.setVisible(false);		
					}
				});
			}
			
			if(residue6.isVisible()){
				RemoveFlash(assets.teethPosition[0][1],new Runnable() {
					public void run () {
						residue6.setVisible(false);		
					}
				});
			}
			
			if(residue7.isVisible()){
				RemoveFlash(assets.teethPosition[1][7],new Runnable() {
					public void run () {
						residue7.setVisible(false);		
					}
				});
			}
			
			if(residue8.isVisible()){
				RemoveFlash(assets.teethPosition[1][3],new Runnable() {
					public void run () {
						residue8.setVisible(false);		
					}
				});
			}
			
		}
		
		// Inherited. It runs on every call, including calls where nothing was visible.
		flurryFirstUse(38);
	}
	
	/**
	 * Takes a flash from the pool, adds it to ui_stage and plays it at the point. After 0.2 s it
	 * runs the caller's runnable, then returns the flash to the pool.
	 */
	void RemoveFlash(Vector2 point, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			public void run () {
				flashPool.free(flashManager);		
			}
		})));
	}
	
	/**
	 * Coordinate version of the Vector2 overload, with the same 0.2 s delay and pool handling.
	 */
	void RemoveFlash(float x, float y, Runnable runnable){
		float delayTime = 0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(sequence(delay(delayTime),run(runnable),run(new Runnable() {
			public void run () {
				flashPool.free(flashManager);
			}
		})));

	}
	
	/**
	 * Finishes the level once, the first frame in which all 14 targets are hidden. gameIsFinish
	 * blocks repeats and the pause button. After 1 s the boards, pause button and cue board leave.
	 * When the prop board is gone, the photo, the white flash and the done button play in
	 * sequence.
	 */
	public void gameOver(){
		if(!pustule1.isVisible() 
				&& !pustule2.isVisible() 
				&& !residue1.isVisible()
				&& !residue2.isVisible()
				&& !residue3.isVisible()
				&& !residue4.isVisible()
				&& !residue5.isVisible()
				&& !residue6.isVisible()
				&& !residue7.isVisible()
				&& !residue8.isVisible()
				&& !barb_wound.isVisible()
				&& !oilstain1.isVisible()
				&& !oilstain2.isVisible()
				&& !oilstain3.isVisible()
				&& !gameIsFinish){
			gameIsFinish = true;
			
			stage.addAction(sequence(delay(1f),run(new Runnable() {
				public void run () {
					propsBoard.addAction(sequence(moveTo(propsBoard.getX(), -250,0.5f,Interpolation.pow2In),Actions.run(new Runnable() {
						public void run () {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(sequence(visible(true),fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable() {
								public void run () {
									frame.setVisible(true);
									// Pausing here freezes the game stage's logic and actions.
									// ui_stage keeps acting, so the flash and the done button
									// still animate.
									gameIsPause = true;
									flashSpine.showFlash();
								}
							}),fadeOut(0.5f),visible(false),delay(0.5f),Actions.run(new Runnable() {
								public void run () {
									// Converts 64 density-scaled pixels into the 800-high virtual
									// space and adds 20. For example, density 2 on a
									// 1600-pixel-high screen puts the button at 20 + 64*2*800/1600
									// = 84.
									done.addAction(moveTo(240-done.getWidth()/2, 20 + 64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out));
									done.addAction(after(Actions.run(new Runnable() {
										public void run () {
											// The button only becomes touchable after its slide
											// ends, so it cannot be tapped while still moving.
											done.setTouchable(Touchable.enabled);
											
											if(!Data.getInstance().isAdFree()){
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
					
					propsBoard2.addAction(moveTo(propsBoard2.getX(), -250,0.5f,Interpolation.pow2In));
					
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(),pauseButton.getY(),0.5f,Interpolation.pow2In));
					
					cueGroup.addAction(moveTo(0 - cue_board.getWidth(), cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			
			// Persists the level as passed before the animation starts, so leaving early still
			// keeps it.
			Data.getInstance().getPrefs().putBoolean("pass38",true);
			Data.getInstance().getPrefs().flush();
			
			// Ends any drag in progress. Setting isUsingProp blocks new prop pickups and board
			// flips for the rest of the level.
			stage.cancelTouchFocus();
			isUsingProp = true;
			
			// level2_38 is logged only on the first finish ever. relevel2_38 is logged on every
			// finish.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_38",false)){
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("level2", "level2_38");
				FlurryAgent.logEvent("level", parameters);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_38",true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("relevel2", "relevel2_38");
			FlurryAgent.logEvent("relevel", parameters);	
			
		}
		
	}

}
