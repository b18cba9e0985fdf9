/*
 * Runs one treatment level on a 480x800 game stage with a separate UI stage on top. The player
 * drags tools off two sliding tool boards to drill and fill four decays, pull glass out of two
 * wounds, work the wounds with the needle, wipe three bloodstains and bring the endoscope to the
 * throat. show() rebuilds every actor from the progress flags in Data, so the endoscope screen can
 * be left and this screen re-entered without losing work; the tool listeners and checkCollision
 * write those flags as each step finishes. Each unpaused frame picks the patient's face from state
 * and fear_value, then, once started, tests tool hits, updates the cue board and checks for the
 * finish.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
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
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.BaseScreen;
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
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level18Screen extends BaseScreen{

	GameStage stage;
	/**
	 * The two eye images share one region and only appear with the most frightened face.
	 */
	Image background,goat,leftEye,rightEye;
	ExpressionAct expressionAct;
	/**
	 * gameIsStart gates every per-frame gameplay check in render; gameIsPause freezes the game
	 * stage's actions and logic but not ui_stage; gameIsFinish keeps the finish sequence and the
	 * pause controls from running again.
	 */
	boolean gameIsStart,gameIsPause,gameIsFinish;
	Group pauseGroup,cueGroup,propsBoard,propsBoard2;
	/**
	 * Created the first time the endoscope reaches the throat and reused after that.
	 */
	Level18EndoscopeScreen level18EndoscopeScreen;
	
	/**
	 * Throat target in game-stage coordinates, centre (240,364), radius 22, tested against the
	 * endoscope tip in checkCollision.
	 */
	Circle throatCircle;
	/**
	 * Two rows of eight, row 0 the upper teeth and row 1 the lower; show() fills all sixteen from
	 * four atlas regions by flipping.
	 */
	Image teeth[][];
	Decay decay1,decay2,decay3,decay4;
	GlassWound glassWound1,glassWound2;
	/**
	 * A stain counts as cleaned once it is hidden; the cue board, removeDisease and gameOver all
	 * test visibility rather than alpha.
	 */
	Image bloodstain1,bloodstain2,bloodstain3;
	Image wound_cover1,wound_cover2;
	TissueBox tissueBox;
	/**
	 * Hit areas built once in show() from the stains' starting positions; the tissue box's
	 * rectangle is tested against them, so they do not follow the images if those move.
	 */
	Rectangle bloodstain1Rectangle,bloodstain2Rectangle,bloodstain3Rectangle;
	Fillings fillings;
	Glasstweezers glasstweezers;
	Needle needle;
	DianZuan dianZuan;
	/**
	 * left_board sits on the second page and brings the first back; right_board sits on the first
	 * page and moves on to the second.
	 */
	NewButton left_board,right_board,continueButton,quitButton;
	/**
	 * Local grab point recorded on touchDown by whichever tool is being dragged; every drag
	 * handler reads it, so one drag at a time is assumed.
	 */
	float touchX,touchY;
	Hammer hammer;
	Image endoscope;
	/**
	 * Reused each frame for the endoscope tip so no vector is allocated per frame.
	 */
	Vector2 endoscopePoint;
	Scalpel scalpel;
	
	Image board,board2,pauseBoard,pauseTitle,pause_black_cover;
	NewButton pauseButton,done;
	Image frame,flashCover;
	/**
	 * The flash and photo spines and the frame and flash cover live on ui_stage, which keeps
	 * acting after the finish sequence sets gameIsPause.
	 */
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	
	/**
	 * Flash effects are pooled: RemoveFlash obtains one per removal and frees it after its
	 * callback has run.
	 */
	Pool<FlashEffectManager> flashPool;
	ExpressionManager expressionManager;
	
	ShowGreat great;
	Image cue_checkbox[],cue_tick[];
	/**
	 * Index i of each cue array belongs to the same task; cueBoardUpdate swaps the question mark
	 * for the picture and shows the tick.
	 */
	Image cue_mark[],cue_image[],cue_board;
	/**
	 * Seconds the cue board has been fully shown; cueBoardUpdate tucks it away at 6 and the
	 * slide-out handlers set it back to 0.
	 */
	float cueShowTime;
	
	/**
	 * Base for tool slot positions: a slot x is N/(propsNum+1) minus half the tool's width, so
	 * with 5 the numerators 960, 1440, 1920 and 2400 give 160, 240, 320 and 400 by integer
	 * division.
	 */
	int propsNum=5;
	/**
	 * Face selector read by chooseExpression: 0 idle, 1 while the drill works a decay or the
	 * tweezers pull glass (set only while fear is below 3), 2 while the needle is in a wound.
	 * Copied to and from Data so it survives a trip to the endoscope screen.
	 */
	int state=0;
	/**
	 * Goes up by one on the first use of the drill, the needle and the tweezers in each visit;
	 * chooseExpression switches faces at 2 and at 3.
	 */
	float fear_value=1f;
	/**
	 * Horizontal tissue rubbing summed separately for each of the three bloodstains.
	 */
	float panDistance1=0f,panDistance2=0f,panDistance3=0f;
	
	/**
	 * Cleared while a stain fades so no stain, this one included, can begin another fade until the
	 * fade's callback sets it again.
	 */
	boolean bloodstainIsCleaning=true;
	/**
	 * isClamp is true while the tweezers are free to grab glass and is only set back after a pull
	 * has fully finished.
	 */
	boolean isClamp=true;
	/**
	 * True only between a glass grab and the first qualifying fling, so one fling pulls once.
	 */
	boolean isCanPull=false;
	
	/**
	 * First-use latches for the fear increase; init clears them, so each visit adds at most one
	 * per tool.
	 */
	boolean isUseGlasstweezers=false;
	boolean isUseNeedle=false;
	boolean isUseDianZuan=false;
	
	/**
	 * Kept so it can be re-attached after a glass pull, when the tweezers' listeners are cleared
	 * and a one-off fling handler takes over.
	 */
	InputListener  glasstweezersListener;

	public Level18Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
		super(mainGame, batch, assets);
	}

	/**
	 * Resets per-visit fields and restores state and fear_value from Data. gameIsStart starts true
	 * only when the endoscope step is done, the re-entry case in which show() puts boards and
	 * buttons straight into their final places and GameStart's intro slide is skipped.
	 */
	void init() {
		expressionManager=new ExpressionManager(assets.pass18atlas,6);
		if(!Data.getInstance().level18_endoscopIsComplete) gameIsStart=false;
		else gameIsStart=true;
		gameIsPause=false;
		gameIsFinish=false;
		// These two come back from Data because the endoscope screen is reached mid-level;
		// checkCollision writes them just before switching.
		state=Data.getInstance().level18_state;
		fear_value=Data.getInstance().level18_fear_value;
		isUsingProp=false;
		
		panDistance1=panDistance2=panDistance3=0f;
		
		isUseGlasstweezers=false;
		isUseNeedle=false;
		isUseDianZuan=false;
		
		bloodstainIsCleaning=true;
		isClamp=true;
		isCanPull=false;
		cueShowTime=0f;
		
		// Pool factory; a new FlashEffectManager is made only when the pool has none free.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * stage.act() sits inside the pause check, so a paused game freezes its animations as well as
	 * its logic, while ui_stage always acts so the pause panel and the finish sequence keep
	 * animating.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if(!gameIsPause){
			// chooseExpression runs before checkCollision, and libGDX delivers input before
			// render, so a state of 2 set by the needle's pan is shown this frame before
			// checkCollision can reset it.
			chooseExpression();
			if(gameIsStart){
				checkCollision();
				endoscopeUpdate();
				cueBoardUpdate(delta);
				gameOver();
			}
			stage.act();
		}
		stage.draw();
		
		ui_stage.act();
		ui_stage.draw();
		
		// Set by the back key while paused; the screen change is made here, after drawing, rather
		// than inside the key listener. The low-quality path unloads the _low atlases and goes
		// through the loading screen, the other unloads the full atlases and shows level
		// selection.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass18atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass18atlas.atlas");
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
	 * Loads the two atlases for the current quality if needed, then builds both stages from
	 * nothing; everything already done is restored from Data flags as each actor is made.
	 */
	@Override
	public void show() {
		if(mainGame.pTypeIsLow){
			if (!assets.manager.isLoaded("data/pass18atlas_low.atlas")){
				assets.manager.load("data/pass18atlas_low.atlas",TextureAtlas.class);
				// Spins on update() until the load completes so the atlas can be fetched on the
				// next line; the frame stalls for the whole load.
				while (!assets.manager.update()) {}
				assets.pass18atlas=assets.manager.get("data/pass18atlas_low.atlas",TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas_low.atlas")){
				assets.manager.load("data/bg3atlas_low.atlas",TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg3atlas=assets.manager.get("data/bg3atlas_low.atlas",TextureAtlas.class);
			}
		}else{
			if (!assets.manager.isLoaded("data/pass18atlas.atlas")){
				assets.manager.load("data/pass18atlas.atlas",TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.pass18atlas=assets.manager.get("data/pass18atlas.atlas",TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg3atlas.atlas")){
				assets.manager.load("data/bg3atlas.atlas",TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg3atlas=assets.manager.get("data/bg3atlas.atlas",TextureAtlas.class);
			}
		}
		// init comes first because it creates the expression manager and the flash pool and
		// restores state before any actor or frame uses them.
		init();
		stage=new GameStage(480,800,false,batch);
		// Back key, first match wins: a full-screen small view from Platform sends message 16; an
		// open prompt or store panel is closed with its animation; otherwise, during unfinished
		// play, a press while paused quits and a press while running pauses.
		stage.addListener(new InputListener(){
			public boolean keyDown(InputEvent event,int keycode){
				if(keycode==Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else if(promptGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						transparent_cover.setVisible(false);
						promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
					}else if(storeGroup.isVisible()){
						AudioManager.getInstance().play(assets.sound_button_short);
						storeGroup.addAction(Actions.sequence(
								Actions.parallel(Actions.fadeOut(0.2f),
								Actions.scaleTo(0,0,0.2f),Actions.moveTo(240,400,0.2f)),
								Actions.visible(false)));
						black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.visible(false)));
					}else{
						if(gameIsStart&&!gameIsFinish){
							if(pauseGroup.isVisible()){
								AudioManager.getInstance().stopMusic();
								AudioManager.getInstance().play(assets.sound_button_long);
								// Quitting calls initLevel18 on Data and defers the screen switch
								// to render through isCanSetScreen.
								Data.getInstance().initLevel18();
								isCanSetScreen=true;
								// The level3_18 event is logged only while its preference flag is
								// unset, and the flag is written and flushed right after.
								if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_18",false)){
									Map<String,String> map=new HashMap<String,String>();
									map.put("level3","level3_18");
									FlurryAgent.logEvent("level",map);
									Data.getInstance().getFlurryPrefs().putBoolean("level3_18",true);
									Data.getInstance().getFlurryPrefs().flush();
								}
							}else{
								AudioManager.getInstance().play(assets.sound_button_short);
								// Unless Data reports ad-free, message 5 goes to the platform
								// handler before the pause panel shows.
								if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance())
								.sendEmptyMessage(5);
								pauseGroup.setVisible(true);
								pause_black_cover.setVisible(true);
								gameIsPause=true;
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		
		ui_stage=new Stage(480,800,false,batch);
		// One multiplexer feeds both stages, so UI buttons and game-stage tools each get touches.
		NewInputMultiplexer multiplexer=new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);
		
		background=new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		
		goat=new Image(assets.pass18atlas.findRegion("goat"));
		stage.addActor(goat);
		
		expressionAct=new ExpressionAct();
		stage.addActor(expressionAct);
		
		// Each eye turns once every 3 seconds for as long as it exists; both stay hidden until
		// chooseExpression shows the most frightened face.
		leftEye=new Image(assets.pass18atlas.findRegion("lefteye"));
		leftEye.setPosition(185,596);
		leftEye.setOrigin(leftEye.getWidth()/2,leftEye.getHeight()/2);
		leftEye.addAction(Actions.forever(Actions.rotateBy(-360,3)));
		leftEye.setVisible(false);
		stage.addActor(leftEye);
		
		rightEye=new Image(assets.pass18atlas.findRegion("lefteye"));
		rightEye.setPosition(280,596);
		rightEye.setOrigin(rightEye.getWidth()/2,rightEye.getHeight()/2);
		rightEye.addAction(Actions.forever(Actions.rotateBy(-360,3)));
		rightEye.setVisible(false);
		stage.addActor(rightEye);
		
		// Radius 22 makes the throat a small target; the endoscope tip has to land within 22
		// pixels of (240,364).
		throatCircle=new Circle(240,364,22);
		
		teeth=new Image[2][8];
		// For each i the plain region goes to [0][i], the horizontal flip to [0][7-i], the
		// vertical flip to [1][i] and both flips to [1][7-i]; i=0 fills [0][0], [0][7], [1][0] and
		// [1][7]. Each copy needs a fresh TextureRegion because flip changes the region itself.
		for(int i=0;i<4;i++){
			teeth[0][i]=new Image(assets.pass18atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,
					assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			TextureRegion tr=new TextureRegion(assets.pass18atlas.findRegion("toothup",i));
			tr.flip(true, false);
			teeth[0][7-i]=new Image(tr);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x,
					assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			tr=new TextureRegion(assets.pass18atlas.findRegion("toothup",i));
			tr.flip(false,true);
			teeth[1][i]=new Image(tr);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,
					assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			tr=new TextureRegion(assets.pass18atlas.findRegion("toothup",i));
			tr.flip(true,true);
			teeth[1][7-i]=new Image(tr);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,
					assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		
		// Decays sit on fixed teeth, each nudged by its own offset: decay1 and decay2 on lower
		// teeth 2 and 6, decay3 and decay4 on upper teeth 0 and 6. decay2 and decay3 share the
		// decay1 regions.
		decay1=new Decay(assets.pass18atlas.findRegion("decay0",0),
				assets.pass18atlas.findRegion("decay0",1),
				assets.pass18atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[1][2].x+20,
				assets.teethPosition[1][2].y+25);
		stage.addActor(decay1);
		// Restores saved progress. A set _visible flag hides the decay entirely; a set _alpha flag
		// restores it drilled, with its decay layer transparent, so the drill's tick comes back too.
		if(Data.getInstance().level18_decay1_visible) decay1.setVisible(false);
		if(Data.getInstance().level18_decay1_alpha)
			decay1.decay.getColor().a=0;
		
		decay2=new Decay(assets.pass18atlas.findRegion("decay1",0),
				assets.pass18atlas.findRegion("decay1",1),
				assets.pass18atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][6].x+17,
				assets.teethPosition[1][6].y+22);
		stage.addActor(decay2);
		if(Data.getInstance().level18_decay2_visible) decay2.setVisible(false);
		if(Data.getInstance().level18_decay2_alpha)
			decay2.decay.getColor().a=0;
		
		decay3=new Decay(assets.pass18atlas.findRegion("decay1",0),
				assets.pass18atlas.findRegion("decay1",1),
				assets.pass18atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][0].x+12,
				assets.teethPosition[0][0].y+20);
		stage.addActor(decay3);
		if(Data.getInstance().level18_decay3_visible) decay3.setVisible(false);
		if(Data.getInstance().level18_decay3_alpha)
			decay3.decay.getColor().a=0;
		
		decay4=new Decay(assets.pass18atlas.findRegion("decay2",0),
				assets.pass18atlas.findRegion("decay2",1),
				assets.pass18atlas.findRegion("fillings_effect"));
		decay4.setPosition(assets.teethPosition[0][6].x+17,
				assets.teethPosition[0][6].y+27);
		stage.addActor(decay4);
		if(Data.getInstance().level18_decay4_visible) decay4.setVisible(false);
		if(Data.getInstance().level18_decay4_alpha)
			decay4.decay.getColor().a=0;
		
		// The four saved needle flags are passed in so the wound can redraw needle work already
		// done; a saved glass flag hides the shard.
		glassWound1=new GlassWound(assets.pass18atlas,0,
				Data.getInstance().level18_wound1_needleeffect1,
				Data.getInstance().level18_wound1_needleeffect2,
				Data.getInstance().level18_wound1_needleeffect3,
				Data.getInstance().level18_wound1_needleeffect4);
		glassWound1.setPosition(167,326);
		glassWound1.setScale(0.6f);
		glassWound1.setRotation(30);
		stage.addActor(glassWound1);
		if(Data.getInstance().level18_glass1)
			glassWound1.glass.setVisible(false);
		
		// The cover sits 40 left of the wound with its origin at (40,0), so its pivot lands on the
		// wound's position and the copied rotation turns both about the same point; the scale is
		// copied as well.
		wound_cover1=new Image(assets.pass18atlas.findRegion("wound_cover_outside"));
		wound_cover1.setPosition(glassWound1.getX()-40,glassWound1.getY());
		wound_cover1.setScale(glassWound1.getScaleX());
		wound_cover1.setOrigin(40,0);
		wound_cover1.setRotation(glassWound1.getRotation());
		stage.addActor(wound_cover1);
		if(Data.getInstance().level18_glass1)
			wound_cover1.setVisible(false);

		glassWound2=new GlassWound(assets.pass18atlas,1,
				Data.getInstance().level18_wound2_needleeffect1,
				Data.getInstance().level18_wound2_needleeffect2,
				Data.getInstance().level18_wound2_needleeffect3,
				Data.getInstance().level18_wound2_needleeffect4);
		glassWound2.setPosition(307,404);
		glassWound2.setScale(0.7f);
		glassWound2.setRotation(-135);
		stage.addActor(glassWound2);
		if(Data.getInstance().level18_glass2)
			glassWound2.glass.setVisible(false);
		
		wound_cover2=new Image(assets.pass18atlas.findRegion("wound_cover_outside"));
		wound_cover2.setPosition(glassWound2.getX()-40,glassWound2.getY());
		wound_cover2.setScale(glassWound2.getScaleX());
		wound_cover2.setOrigin(40,0);
		wound_cover2.setRotation(glassWound2.getRotation());
		stage.addActor(wound_cover2);
		
		// the upper teeth and their decays are drawn above the second wound cover
		for(int i=0;i<8;i++){
			teeth[0][i].toFront();
			if(decay3.isVisible()) decay3.toFront();
			if(decay4.isVisible()) decay4.toFront();
		}
		if(Data.getInstance().level18_glass2)
			wound_cover2.setVisible(false);
		
		// Each saved flag hides its stain, which is how a cleaned stain stays cleaned after a
		// return from the endoscope screen.
		bloodstain1=new Image(assets.pass18atlas.findRegion("bloodstain",0));
		bloodstain1.setPosition(107,241);
		stage.addActor(bloodstain1);
		bloodstain1Rectangle=new Rectangle(bloodstain1.getX(),bloodstain1.getY(),
				bloodstain1.getWidth(),bloodstain1.getHeight());
		if(Data.getInstance().level18_bloodstain1) bloodstain1.setVisible(false);
		
		bloodstain2=new Image(assets.pass18atlas.findRegion("bloodstain",1));
		bloodstain2.setPosition(152,193);
		stage.addActor(bloodstain2);
		// Only a 44-high band starting 27 above the image's bottom counts as this stain, not the
		// whole image.
		bloodstain2Rectangle=new Rectangle(bloodstain2.getX(),bloodstain2.getY()+27,
				bloodstain2.getWidth(),44);
		if(Data.getInstance().level18_bloodstain2) bloodstain2.setVisible(false);
		
		bloodstain3=new Image(assets.pass18atlas.findRegion("bloodstain",2));
		bloodstain3.setPosition(315,220);
		stage.addActor(bloodstain3);
		bloodstain3Rectangle=new Rectangle(bloodstain3.getX(),bloodstain3.getY(),
				bloodstain3.getWidth(),bloodstain3.getHeight());
		if(Data.getInstance().level18_bloodstain3) bloodstain3.setVisible(false);
		
		initPropsBoard();
		
		// Drill slot centre x 80 on the first board. Grabbing sets it Moving; checkCollision
		// switches it to Working while its tip is on an undrilled decay.
		dianZuan=new DianZuan(assets.pass18atlas,assets);
		dianZuan.setPosition(80-dianZuan.staticDianZuan.getRegionWidth()/2,-10);
		dianZuan.setResetPosition(80-dianZuan.staticDianZuan.getRegionWidth()/2,-10);
		dianZuan.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// While a tool is locked by a glass pull or the finish, touchDown returns false so
				// no other tool can be grabbed.
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				// The board is raised among the stage's actors and then the tool within the board,
				// so the dragged tool draws above the mouth and the other tools.
				propsBoard.toFront();
				dianZuan.isTouched=true;
				dianZuan.toFront();
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				// Grabbing a tool tucks the cue board to x -131 if it is fully shown.
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// The tool moves with the finger, so the touch stays near the grab offset in local
				// coordinates and adding x-touchX each event keeps that point under the finger.
				// Grabbed at local x 30 with the finger now at local 42, the drill moves 12 to the
				// right.
				float _x=dianZuan.getX(),_y=dianZuan.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				dianZuan.setPosition(_x,_y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Letting go puts the drill back in its slot and drops the face to idle.
				state=0;
				dianZuan.isTouched=false;
				dianZuan.reset();
			}
		});
		propsBoard.addActor(dianZuan);
		
		fillings=new Fillings(assets.pass18atlas,assets);
		// Slot centre x 240, the middle of the first board.
		fillings.setPosition(240
				-fillings.getWidth()/2,0);
		fillings.setResetPosition(240
				-fillings.getWidth()/2,0);
		fillings.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				fillings.isTouched=true;
				fillings.toFront();
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x=fillings.getX(),_y=fillings.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				fillings.setPosition(_x,_y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				fillings.isTouched=false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		// 1920/6 is 320, so the tweezers are centred at x 320 on the first board, 20 below its
		// bottom edge.
		glasstweezers=new Glasstweezers(assets.pass18atlas,assets);
		glasstweezers.setPosition(1920/(propsNum+1)
				-glasstweezers.getWidth()/2,-20);
		glasstweezers.setResetPosition(1920/(propsNum+1)
				-glasstweezers.getWidth()/2,-20);
		// Kept in a field because checkCollision removes its touch focus on a grab and re-adds it
		// after the pull.
		glasstweezersListener=new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				glasstweezers.isTouched=true;
				glasstweezers.toFront();
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x=glasstweezers.getX(),_y=glasstweezers.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				glasstweezers.setPosition(_x,_y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				glasstweezers.isTouched=false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);
		
		// The needle, tissue box and endoscope live on the second board; 960/6 is 160, so the
		// needle's centre is 20 left of x 160.
		needle=new Needle(assets.pass18atlas);
		needle.setPosition(960/(propsNum+1)
				-needle.getWidth()/2-20,0);
		needle.setResetPosition(960/(propsNum+1)
				-needle.getWidth()/2-20,0);
		needle.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				propsBoard2.toFront();
				needle.toFront();
				needle.isTouched=true;
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x=needle.getX(),_y=needle.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				needle.setPosition(_x,_y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				needle.isTouched=false;
				// Releasing the needle also drops the face to idle.
				state=0;
				needle.reset();
			}
		});
		// Pans count only while the needle is held and the wound's glass is already gone. Polygons
		// 1 to 4 are tested in order and the first one holding the needle tip takes the pan delta;
		// needlePan returning true saves that polygon's flag so show() can restore it. The first
		// contact in a visit raises fear by one.
		needle.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(glassWound1.isVisible()&&!glassWound1.glass.isVisible()&&
						needle.isTouched){
					if(glassWound1.getNeedleEffectPolygon(1)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound1.needlePan(1,deltaX,deltaY))
							Data.getInstance().level18_wound1_needleeffect1=true;
					}else if(glassWound1.getNeedleEffectPolygon(2)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound1.needlePan(2,deltaX,deltaY))
							Data.getInstance().level18_wound1_needleeffect2=true;
					}else if(glassWound1.getNeedleEffectPolygon(3)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound1.needlePan(3,deltaX,deltaY))
							Data.getInstance().level18_wound1_needleeffect3=true;
					}else if(glassWound1.getNeedleEffectPolygon(4)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound1.needlePan(4,deltaX,deltaY))
							Data.getInstance().level18_wound1_needleeffect4=true;
					}
				}else state=0;
				// The second wound gets the same test with its own polygons and saved flags.
				if(glassWound2.isVisible()&&!glassWound2.glass.isVisible()&&
						needle.isTouched){
					if(glassWound2.getNeedleEffectPolygon(1)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound2.needlePan(1,deltaX,deltaY))
							Data.getInstance().level18_wound2_needleeffect1=true;
					}else if(glassWound2.getNeedleEffectPolygon(2)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound2.needlePan(2,deltaX,deltaY))
							Data.getInstance().level18_wound2_needleeffect2=true;
					}else if(glassWound2.getNeedleEffectPolygon(3)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound2.needlePan(3,deltaX,deltaY))
							Data.getInstance().level18_wound2_needleeffect3=true;
					}else if(glassWound2.getNeedleEffectPolygon(4)
							.contains(needle.getNeedlePoint().x,
									needle.getNeedlePoint().y)){
						state=2;
						if(!isUseNeedle){
							fear_value+=1;
							isUseNeedle=true;
						}
						if(glassWound2.needlePan(4,deltaX,deltaY))
							Data.getInstance().level18_wound2_needleeffect4=true;
					}
				}else state=0;
			}
		});
		propsBoard2.addActor(needle);
		
		// 1440/6 is 240, so the box is centred at x 240 on the second board, 10 up.
		tissueBox=new TissueBox(assets.pass18atlas);
		tissueBox.setPosition(1440/(propsNum+1)
				-tissueBox.getWidth()/2,10);
		tissueBox.setResetPosition(1440/(propsNum+1)
				-tissueBox.getWidth()/2,10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				// Moves the box so the tissue's centre sits under the touch point and shows the
				// tissue.
				tissueBox.setPosition(tissueBox.box.getX()+x-
						tissueBox.tissue.getWidth()/2,
						tissueBox.box.getY()+y-tissueBox.tissue.getHeight()/2);
				tissueBox.tissue.setVisible(true);
				propsBoard2.toFront();
				tissueBox.toFront();
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				// moveBy with no duration completes on the next act, shifting the box by the
				// finger's offset from the tissue's centre so the tissue keeps following the
				// finger.
				tissueBox.addAction(Actions.moveBy(x-tissueBox.tissue.getWidth()/2,
						y-tissueBox.tissue.getHeight()/2));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Slides off to (480,154) in 0.2 seconds; Actions.after waits for that move before
				// reset puts the box back.
				tissueBox.addAction(Actions.moveTo(480,154,0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable(){
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y,
					float deltaX, float deltaY) {
				// A stain is cleaned by rubbing while the tissue overlaps its fixed rectangle:
				// each pan step adds |deltaX|, capped at the stain's width, and it fades once the
				// total passes three widths. For a 60-wide stain that is over 180 pixels, and a
				// single 100-pixel jump counts only 60.
				if(bloodstain1Rectangle.overlaps(tissueBox.getRectangle())&&
						bloodstain1.getColor().a>0&&bloodstainIsCleaning){
					if(Math.abs(deltaX)>=bloodstain1.getWidth()){
						panDistance1+=bloodstain1.getWidth();
					}else{
						panDistance1+=Math.abs(deltaX);
					}
					if(panDistance1>bloodstain1.getWidth()*3){
						bloodstainIsCleaning=false;
						// Fades for 0.5 seconds; only when the fade ends is the stain hidden, its
						// flag saved and cleaning let through again.
						bloodstain1.addAction(Actions.alpha(0,0.5f));
						bloodstain1.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level18_bloodstain1=true;
								bloodstainIsCleaning=true;
							}
						})));
					}
				}
				
				if(bloodstain2Rectangle.overlaps(tissueBox.getRectangle())&&
						bloodstain2.getColor().a>0&&bloodstainIsCleaning){
					if(Math.abs(deltaX)>=bloodstain2.getWidth()){
						panDistance2+=bloodstain2.getWidth();
					}else{
						panDistance2+=Math.abs(deltaX);
					}
					if(panDistance2>bloodstain2.getWidth()*3){
						bloodstainIsCleaning=false;
						bloodstain2.addAction(Actions.alpha(0,0.5f));
						bloodstain2.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level18_bloodstain2=true;
								bloodstainIsCleaning=true;
							}
						})));
					}
				}
				
				if(bloodstain3Rectangle.overlaps(tissueBox.getRectangle())&&
						bloodstain3.getColor().a>0&&bloodstainIsCleaning){
					if(Math.abs(deltaX)>=bloodstain3.getWidth()){
						panDistance3+=bloodstain3.getWidth();
					}else{
						panDistance3+=Math.abs(deltaX);
					}
					if(panDistance3>bloodstain3.getWidth()*3){
						bloodstainIsCleaning=false;
						bloodstain3.addAction(Actions.alpha(0,0.5f));
						bloodstain3.addAction(Actions.after(Actions.run(new Runnable(){
							@Override
							public void run() {
								bloodstain3.setVisible(false);
								Data.getInstance().level18_bloodstain3=true;
								bloodstainIsCleaning=true;
							}
						})));
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);
		
		// The endoscope has no reset helper; on release it slides back to (320,0) on the second
		// board.
		endoscope=new Image(assets.pass18atlas.findRegion("endoscope"));
		endoscope.setPosition(320,0);
		endoscope.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(isUsingProp) return false;
				propsBoard2.toFront();
				endoscope.toFront();
				touchX=x;
				touchY=y;
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				float _x=endoscope.getX(),_y=endoscope.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				endoscope.setPosition(_x,_y);
			};
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				endoscope.addAction(Actions.moveTo(320,0,0.2f));
			};
		});
		propsBoard2.addActor(endoscope);
		endoscopePoint=new Vector2();
		
		// Shares slot x 160 with the needle but on the first board; its listener only drags it and
		// resets it on release.
		scalpel=new Scalpel(assets.pass18atlas);
		scalpel.setPosition(960/(propsNum+1)
				-scalpel.getWidth()/2,-10);
		scalpel.setResetPosition(960/(propsNum+1)
				-scalpel.getWidth()/2,-10);
		scalpel.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				scalpel.toFront();
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x=scalpel.getX(),_y=scalpel.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				scalpel.setPosition(_x,_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				scalpel.reset();
			}
		});
		propsBoard.addActor(scalpel);
		
		// 2400/6 is 400, the rightmost slot on the first board; a grab sets the hammer's touch
		// state and calls move before any drag.
		hammer=new Hammer(assets.pass18atlas);
		hammer.setPosition(2400/(propsNum+1)
				-hammer.getWidth()/2,0);
		hammer.setResetPosition(2400/(propsNum+1)
				-hammer.getWidth()/2,0);
		hammer.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isUsingProp) return false;
				touchX=x;
				touchY=y;
				propsBoard.toFront();
				hammer.setTouchState(true);
				hammer.toFront();
				hammer.move();
				if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float _x=hammer.getX(),_y=hammer.getY();
				if(x!=touchX) _x+=x-touchX;
				if(y!=touchY) _y+=y-touchY;
				hammer.setPosition(_x,_y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				hammer.setTouchState(false);
				hammer.reset();
			}
		});
		propsBoard.addActor(hammer);
		
		// A tap toggles the cue board: if tucked (x at or left of -50) it slides to 0 and the
		// 6-second timer restarts, otherwise it tucks to -131. Ignored while a slide is running so
		// taps cannot stack moves.
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,
								730-cue_board.getHeight(),0.3f));
					}else{
						cueGroup.addAction(Actions.moveTo(-131,
								730-cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		// A fling opens the board only when tucked and flung right, and closes it only when shown
		// and flung left.
		cueGroup.addListener(new ActorGestureListener(){
			public void fling(InputEvent event, float velocityX,float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0,
								730-cue_board.getHeight(),0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131,
								730-cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		stage.addActor(cueGroup);
		
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Before the endoscope is done the board starts fully off screen so GameStart can slide it
		// in; on re-entry it starts tucked at -131.
		if(!Data.getInstance().level18_endoscopIsComplete) cueGroup.setPosition(0-cue_board.getWidth(),
				730-cue_board.getHeight());
		else cueGroup.setPosition(-131,
				730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);
		
		cue_checkbox=new Image[6];
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns 58 apart and rows 45 apart from the top: checkbox 3 lands at x 103, 100
			// below the board's top edge.
			cue_checkbox[i].setPosition(45+58*(i%2),cue_board.getHeight()-55-45*(i/2));
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick=new Image[6];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+58*(i%2),cue_board.getHeight()-55-45*(i/2));
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}

		// Cue order: 0 drill, 1 fillings, 2 glass tweezers, 3 needle, 4 tissue box, 5 endoscope.
		cue_mark=new Image[6];
		cue_image=new Image[6];
		cue_image[0]=new Image(assets.pass18atlas.findRegion("cue_dianzuan"));
		cue_image[1]=new Image(assets.pass18atlas.findRegion("cue_fillings"));
		cue_image[2]=new Image(assets.pass18atlas.findRegion("cue_glasstweezers"));
		cue_image[3]=new Image(assets.pass18atlas.findRegion("cue_needle"));
		cue_image[4]=new Image(assets.pass18atlas.findRegion("cue_tissuebox"));
		cue_image[5]=new Image(assets.pass18atlas.findRegion("cue_endoscope"));
		for(int i=0;i<cue_image.length;i++){
			cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10+58*(i%2),cue_board.getHeight()-60-45*(i/2));
			cueGroup.addActor(cue_mark[i]);
			cue_image[i].setPosition(10+58*(i%2),cue_board.getHeight()-60-45*(i/2));
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		if(!Data.getInstance().level18_endoscopIsComplete) initClear();
		else initEndClear();
		
		Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// Off screen at x -90 on a fresh start so GameStart can slide it to 10; on re-entry it
		// starts at 10.
		if(!Data.getInstance().level18_endoscopIsComplete){
			pauseButton.setPosition(-90,
					800-pauseButton.getHeight()-10);
		}else{
			pauseButton.setPosition(10,
					800-pauseButton.getHeight()-10);
		}
		// Refused once the level is finished; otherwise the pause panel and dim cover appear and
		// gameIsPause stops game-stage updates.
		pauseButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance())
						.sendEmptyMessage(5);
					}
					pauseGroup.setVisible(true);
					pause_black_cover.setVisible(true);
					gameIsPause=true;
				}
			}
		});
		ui_stage.addActor(pauseButton);
		
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		pause_black_cover.setSize(480,800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0,0);
		// The empty ClickListener makes the dim cover handle the touches that land on it.
		pause_black_cover.addListener(new ClickListener());
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);

		pauseGroup=new Group();
		pauseGroup.setPosition(50,325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// A middle height of 160 plus the 20-pixel borders makes a 200-high panel; the title is
		// centred on its top edge.
		NinePatch np_pause=new NinePatch(
				assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		np_pause.setMiddleHeight(160);
		pauseBoard=new Image(np_pause);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,
				pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(40,40);
		// Same exit as the back key while paused, except that the screen is switched straight from
		// the click handler.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel18();
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass18atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass18atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_18",false)){
					Map<String,String> map=new HashMap<String,String>();
					map.put("level3","level3_18");
					FlurryAgent.logEvent("level",map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_18",true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()
				-continueButton.getWidth()-40,40);
		// Resumes play; the platform handler also gets message 6.
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance())
				.sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;
			}
		});
		pauseGroup.addActor(continueButton);
		
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480,800);
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(
				assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Parked below the screen and untouchable until gameOver's sequence slides it up and
		// enables it.
		done.setPosition(240-done.getWidth()/2,-100);
		// Calls initLevel18 on Data and leaves the level the same way as quitting.
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				Data.getInstance().initLevel18();
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass18atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass18atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		flashSpine=new FlashSpine(assets,batch);
		ui_stage.addActor(flashSpine);
		photoSpine=new PhotoSpine(assets,batch);
		ui_stage.addActor(photoSpine);
		
		super.show();
		
		// The intro slide and the relevel1 event run only on a fresh start; on a return from the
		// endoscope screen the layout is already final.
		if(!Data.getInstance().level18_endoscopIsComplete){
			GameStart();
			Map<String,String> map=new HashMap<String,String>();
			map.put("relevel1","relevel1_18");
			FlurryAgent.logEvent("relevel",map);
		}
		
		// level1_18 is logged only while its preference flag is unset.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_18",false)){
			Map<String,String> map=new HashMap<String,String>();
			map.put("level1","level1_18");
			FlurryAgent.logEvent("level",map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_18",true);
			Data.getInstance().getFlurryPrefs().flush();
		}
	}

	/**
	 * Clearing the stage drops every actor and listener; show() builds them again from Data, so
	 * progress has to be in Data, not in these actors.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		super.dispose();
		// stage is null only if show() never ran.
		if(stage!=null) stage.dispose();
	}
	
	/**
	 * Intro: the pause button, cue board and first tool board slide into place over 0.5 seconds
	 * with pow2Out easing, and the menu music starts once the pause button's move has ended,
	 * because Actions.after waits for it.
	 */
	void GameStart(){
		gameIsStart=true;
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10,
				pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0,
				cueGroup.getY(),0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0,0,0.5f,Interpolation.pow2Out));
		fadeInClear();
	}
	
	/**
	 * Builds two 480-wide tool pages side by side, propsBoard at x 0 (or -250 below the screen
	 * until the intro) and propsBoard2 at 480. A flip moves both by -500, +30, -10, a net 480 with
	 * an overshoot, so after a left flip they sit at -480 and 0.
	 */
	void initPropsBoard(){
		propsBoard=new Group();
		if(!Data.getInstance().level18_endoscopIsComplete){
			propsBoard.setPosition(0,-250);
		}else{
			propsBoard.setPosition(0,0);
		}
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling=false;
			
			@Override
			public void fling(InputEvent event, float velocityX,float velocityY, int button) {
				// A flip needs a fast, mostly horizontal fling (|vx| at least 500, |vy| at most
				// 250), no locked tool and no slide running; on this page it must go left while
				// the first page shows (x at least -200).
				if(Math.abs(velocityX)<500||
					Math.abs(velocityY)>250) return;
				if(isUsingProp) return;
				if(propsBoard.getActions().size!=0) return;
				if(velocityX<0&&propsBoard.getX()>=-200){
					isFling=true;
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The flip happens on release and only for a release at or below y 154 in board
				// coordinates, the height of the flip buttons; isFling is cleared either way.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f,Interpolation.pow2),
							Actions.moveBy(-10,0,0.2f,Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})));
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f,Interpolation.pow2),
							Actions.moveBy(-10,0,0.2f,Interpolation.pow2)));
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2=new Group();
		propsBoard2.setPosition(480,0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			
			@Override
			public void fling(InputEvent event, float velocityX,float velocityY, int button) {
				if(Math.abs(velocityX)<500||
					Math.abs(velocityY)>250) return;
				if(isUsingProp) return;
				// Both pages always move together, so propsBoard's actions stand for both; the
				// second page flips back only while the first is off to the left (x below -200).
				if(propsBoard.getActions().size!=0) return;
				if(velocityX>0&&propsBoard.getX()<-200){
					isFling=true;
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(
							Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30,0,0.2f,Interpolation.pow2),
							Actions.moveBy(10,0,0.2f,Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})));
					propsBoard.addAction(Actions.sequence(
							Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30,0,0.2f,Interpolation.pow2),
							Actions.moveBy(10,0,0.2f,Interpolation.pow2)));
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard2);
		
		board=new Image(assets.publicatlas.findRegion("board"));
		// Shifted 20 left of the page's edge.
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		
		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		left_board.setPosition(0,154);
		// The pressed button hides during the slide and its partner appears only when the slide
		// ends, so a second press cannot start a new slide mid-way.
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp) return;
				left_board.setVisible(false);
				propsBoard.addAction(Actions.sequence(
						Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
						Actions.moveBy(-30,0,0.2f,Interpolation.pow2),
						Actions.moveBy(10,0,0.2f,Interpolation.pow2),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								right_board.setVisible(true);
							}
						})));
				propsBoard2.addAction(Actions.sequence(
						Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
						Actions.moveBy(-30,0,0.2f,Interpolation.pow2),
						Actions.moveBy(10,0,0.2f,Interpolation.pow2)));
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		Button.ButtonStyle right_boardStyle=new Button.ButtonStyle();
		TextureRegion tr=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		tr.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(tr);
		right_board=new NewButton(right_boardStyle);
		right_board.setPosition(480-right_board.getWidth(),154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(isUsingProp) return;
				right_board.setVisible(false);
				propsBoard.addAction(Actions.sequence(
						Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
						Actions.moveBy(30,0,0.2f,Interpolation.pow2),
						Actions.moveBy(-10,0,0.2f,Interpolation.pow2),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								left_board.setVisible(true);
							}
						})));
				propsBoard2.addAction(Actions.sequence(
						Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
						Actions.moveBy(30,0,0.2f,Interpolation.pow2),
						Actions.moveBy(-10,0,0.2f,Interpolation.pow2)));
			}
		});
		propsBoard.addActor(right_board);
	}
	
	/**
	 * Per-frame tool tests in order: the drill tip against the decays, the filling against drilled
	 * decays, the tweezer tip against the glass, then the endoscope tip against the throat. For
	 * each tool only the first matching target is handled.
	 */
	public void checkCollision(){
		// Each frame the drill tip is inside a decay's rectangle calls beHealing. While the decay
		// layer still shows, the drill works and the face shows state 1 if fear is below 3; once
		// the layer reaches alpha 0 the drill goes back to Moving and the drilled flag is saved.
		if(dianZuan.isTouched&&decay1.getRectangle()
				.contains(dianZuan.getZuantouPoint())){
			decay1.beHealing();
			if(decay1.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if(fear_value<3) state=1;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				Data.getInstance().level18_decay1_alpha=true;
				if(state==1) state=0;
			}
		}else if(dianZuan.isTouched&&decay2.getRectangle()
				.contains(dianZuan.getZuantouPoint())){
			decay2.beHealing();
			if(decay2.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if(fear_value<3) state=1;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				Data.getInstance().level18_decay2_alpha=true;
				if(state==1) state=0;
			}
		}else if(dianZuan.isTouched&&decay3.getRectangle()
				.contains(dianZuan.getZuantouPoint())){
			decay3.beHealing();
			if(decay3.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if(fear_value<3) state=1;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				Data.getInstance().level18_decay3_alpha=true;
				if(state==1) state=0;
			}
		}else if(dianZuan.isTouched&&decay4.getRectangle()
				.contains(dianZuan.getZuantouPoint())){
			decay4.beHealing();
			if(decay4.decay.getColor().a>0){
				dianZuan.setState(DianZuan.DianZuanState.Working);
				if(fear_value<3) state=1;
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}else{
				dianZuan.setState(DianZuan.DianZuanState.Moving);
				Data.getInstance().level18_decay4_alpha=true;
				if(state==1) state=0;
			}
		}else{
			// Off every decay: the drill stops working. A needle state 2 is also cleared here, so
			// it lasts only while the needle's pan keeps setting it.
			if(dianZuan.getState()==DianZuan.DianZuanState.Working)
				dianZuan.setState(DianZuan.DianZuanState.Moving);
			if(state==2) state=0;
		}
		
		// A filling only takes on a decay that has been drilled (decay alpha 0) and still shows
		// its cavity; squeezing fills it and saves the _visible flag, which show() treats as done
		// and hides the decay.
		if(fillings.isTouched&&decay1.decay.getColor().a<=0&&
				decay1.getRectangle().overlaps(fillings.getRectangle())&&
				decay1.cavities.getColor().a>0){
			fillings.squeeze();
			decay1.beFill();
			Data.getInstance().level18_decay1_visible=true;
		}else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&
				decay2.getRectangle().overlaps(fillings.getRectangle())&&
				decay2.cavities.getColor().a>0){
			fillings.squeeze();
			decay2.beFill();
			Data.getInstance().level18_decay2_visible=true;
		}else if(fillings.isTouched&&decay3.decay.getColor().a<=0&&
				decay3.getRectangle().overlaps(fillings.getRectangle())&&
				decay3.cavities.getColor().a>0){
			fillings.squeeze();
			decay3.beFill();
			Data.getInstance().level18_decay3_visible=true;
		}else if(fillings.isTouched&&decay4.decay.getColor().a<=0&&
				decay4.getRectangle().overlaps(fillings.getRectangle())&&
				decay4.cavities.getColor().a>0){
			fillings.squeeze();
			decay4.beFill();
			Data.getInstance().level18_decay4_visible=true;
		}
		
		// A grab needs the tip inside the glass polygon, the tweezers free and the shard still
		// there. Tools are locked, the drag ends by removing touch focus from the stored listener,
		// clear() drops the tweezers' listeners and actions, and the shard is handed to the
		// tweezers while the wound's own copy is hidden and saved.
		if(glasstweezers.isTouched&&glassWound1.getGlassPolygon().contains(
				glasstweezers.getTweezersPoint().x,glasstweezers.getTweezersPoint().y)){
			if(isClamp&&glassWound1.glass.isVisible()){
				isUsingProp=true;
				isClamp=false;
				glasstweezers.setPosition(
						glassWound1.glass.getX()+glassWound1.glass.getWidth()/2-22-40,
						glassWound1.glass.getY()+glassWound1.glass.getHeight()/2-203-20);
				stage.removeTouchFocus(glasstweezersListener,glasstweezers,
						glasstweezers,0,0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound1.glass,
						-40,-20,glassWound1.glass.getOriginX(),
						glassWound1.glass.getOriginY(),
						glassWound1.glass.getRotation());
				glassWound1.glass.setVisible(false);
				Data.getInstance().level18_glass1=true;
				// Raising the cover draws it above the tool board, so the tweezers and the held
				// shard appear under it until the pull's callback raises the tweezers and hides
				// the cover.
				wound_cover1.toFront();
				isCanPull=true;
				// A one-off pull: a rightward fling faster than 150 moves the tweezers by
				// (34.8,9.3) over 0.7 seconds, waits 0.5, raises them, hides the cover, then
				// carries them off to (480,170). Only at the end are tools unlocked, listeners
				// swapped back and isClamp set, so the glass cue tick waits for that moment.
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						if(isCanPull&&velocityX>150){
							if(fear_value<3) state=1;
							if(!isUseGlasstweezers){
								fear_value+=1;
								isUseGlasstweezers=true;
							}
							glasstweezers.addAction(Actions.sequence(
									Actions.moveBy(34.8f,9.3f,0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),Actions.run(new Runnable(){
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover1.setVisible(false);
											state=0;
										}
									}),
									Actions.moveTo(480,170,0.5f),
									Actions.run(new Runnable(){
										@Override
										public void run() {
											isUsingProp=false;
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp=true;
									}
								})));
							// Cleared at once so a second fling during the animation starts
							// nothing.
							isCanPull=false;
						}
					}
				});
			}
		}else if(glasstweezers.isTouched&&glassWound2.getGlassPolygon().contains(
				glasstweezers.getTweezersPoint().x,glasstweezers.getTweezersPoint().y)){
			// The second wound repeats these steps with its own offsets and a leftward pull; after
			// the cover is raised, the upper teeth and their decays are raised again so they stay
			// above it.
			if(isClamp&&glassWound2.glass.isVisible()){
				isUsingProp=true;
				isClamp=false;
				glasstweezers.setPosition(
						glassWound2.glass.getX()+glassWound2.glass.getWidth()/2-22-3,
						glassWound2.glass.getY()+glassWound2.glass.getHeight()/2-203-117);
				stage.removeTouchFocus(glasstweezersListener,glasstweezers,
						glasstweezers,0,0);
				glasstweezers.clear();
				glasstweezers.pinch(glassWound2.glass,
						-3,-117,glassWound2.glass.getOriginX(),
						glassWound2.glass.getOriginY(),
						glassWound2.glass.getRotation());
				glassWound2.glass.setVisible(false);
				Data.getInstance().level18_glass2=true;
				wound_cover2.toFront();
				for(int i=0;i<8;i++) {
					teeth[0][i].toFront();
					if(decay3.isVisible()) decay3.toFront();
					if(decay4.isVisible()) decay4.toFront();
				}
				isCanPull=true;
				glasstweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,float velocityY, int button) {
						if(isCanPull&&velocityX<-150){
							if(fear_value<3) state=1;
							if(!isUseGlasstweezers){
								fear_value+=1;
								isUseGlasstweezers=true;
							}
							glasstweezers.addAction(Actions.sequence(
									Actions.moveBy(-25.5f,-25.5f,0.7f,Interpolation.pow4In),
									Actions.delay(0.5f),Actions.run(new Runnable(){
										@Override
										public void run() {
											glasstweezers.toFront();
											wound_cover2.setVisible(false);
											state=0;
										}
									}),
									Actions.moveTo(480,170,0.5f),
									Actions.run(new Runnable(){
										@Override
										public void run() {
											isUsingProp=false;
											glasstweezers.clearListeners();
											glasstweezers.resetPosition();
											glasstweezers.addListener(glasstweezersListener);
											isClamp=true;
									}
								})));
							isCanPull=false;
						}
					}
				});
			}
		}
		
		// The tip is at (32,27) inside the endoscope image, in its board's coordinates. Reaching
		// the throat while any touch is down, before that step is done, saves state and fear_value
		// to Data and switches to the endoscope screen.
		endoscopePoint.set(endoscope.getX()+32,endoscope.getY()+27);
		if(Gdx.input.isTouched()&&throatCircle.contains(endoscopePoint)&&
				!Data.getInstance().level18_endoscopIsComplete){
			if(level18EndoscopeScreen==null) 
				level18EndoscopeScreen=new Level18EndoscopeScreen(mainGame,batch,assets);
			Data.getInstance().level18_state=state;
			Data.getInstance().level18_fear_value=fear_value;
			mainGame.setScreen(level18EndoscopeScreen);
		}
	}
	
	/**
	 * Keeps the endoscope's x, in its board's coordinates, at or right of 480 minus its width; any
	 * position further left is pushed back to that limit each frame.
	 */
	public void endoscopeUpdate(){
		if(endoscope.getX()<=480-endoscope.getWidth())
			endoscope.setX(480-endoscope.getWidth());
	}
	
	/**
	 * Maps state and fear_value to a face drawn at (122,472). At state 0, fear under 2 gives the
	 * calm face, under 3 the uneasy one, and 3 or more the same face as state 2 plus the spinning
	 * eyes. Fear starts at 1, so one drill use and one needle use take it to 3.
	 */
	public void chooseExpression(){
		switch (state) {
		case 0:
			if(fear_value<2) 
				expressionAct.setExpression(
						expressionManager.pass6state0_0,122,472);
			else if(fear_value<3) 
				expressionAct.setExpression(
						expressionManager.pass6state0_1,122,472);
			else{
				expressionAct.setExpression(
						expressionManager.pass6state2,122,472);
				leftEye.setVisible(true);
				rightEye.setVisible(true);
			}
			break;
		case 1:
			expressionAct.setExpression(
					expressionManager.pass6state1,122,472);
			break;
		case 2:
			expressionAct.setExpression(
					expressionManager.pass6state2,122,472);
			leftEye.setVisible(true);
			rightEye.setVisible(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tucks a fully shown cue board after 6 seconds, then ticks each finished task. The tick's own
	 * visibility marks the task as reported, so the wiggle and the great popup play once per task
	 * per visit.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX()>=0) {
			cueShowTime+=delta;
			if(cueShowTime>=6&&cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131,
						730-cue_board.getHeight(),0.3f));
			}
		}
		
		// The drill task is done when all four decay layers are transparent; the fillings task
		// when all four decays are hidden.
		if(decay1.decay.getColor().a<=0&&decay2.decay.getColor().a<=0&&
				decay3.decay.getColor().a<=0&&decay4.decay.getColor().a<=0&&
				!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!decay1.isVisible()&&!decay2.isVisible()&&
				!decay3.isVisible()&&!decay4.isVisible()&&
				!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		// The glass tick also waits for isClamp, which is only set back after the tweezers' return
		// animation.
		if(!glassWound1.glass.isVisible()&&!glassWound2.glass.isVisible()&&
				isClamp&&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		// The needle task is done when both wound actors are hidden.
		if(!glassWound1.isVisible()&&!glassWound2.isVisible()&&
				!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(!bloodstain1.isVisible()&&!bloodstain2.isVisible()&&
				!bloodstain3.isVisible()&&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		
		if(Data.getInstance().level18_endoscopIsComplete&&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),
					Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
			great.showGreat();
		}
		// When the first five ticks show, clearDisable runs, guarded by the clear group's
		// touchable state so it runs once; the endoscope tick is not needed.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()
				&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()){
			if(clearGroup.getTouchable()!=Touchable.disabled) clearDisable();
		}
	}
	
	/**
	 * Clears one tier of problems per call, each item with a flash: if any decay remains, all
	 * remaining decays go; otherwise, if any wound remains, the wounds go with glass, cover and
	 * every needle flag saved; otherwise the remaining bloodstains go. The saved flags match those
	 * that hands-on play sets, so cues, gameOver and a later show() treat the items as done.
	 */
	@Override
	public void removeDisease(){
		if(!decay1.isVisible()&&!decay2.isVisible()&&
				!decay3.isVisible()&&!decay4.isVisible()){
			if(!glassWound1.isVisible()&&!glassWound2.isVisible()){
				if(bloodstain1.isVisible()||bloodstain2.isVisible()||bloodstain3.isVisible()){
					if(bloodstain1.isVisible()){
						RemoveFlash(bloodstain1.getX()+bloodstain1.getWidth()/2,
								bloodstain1.getY()+bloodstain1.getHeight()/2,new Runnable(){
							@Override
							public void run() {
								bloodstain1.setVisible(false);
								Data.getInstance().level18_bloodstain1=true;
							}
						});
					}
					if(bloodstain2.isVisible()){
						RemoveFlash(bloodstain2.getX()+bloodstain2.getWidth()/2,
								bloodstain2.getY()+bloodstain2.getHeight()/2,new Runnable(){
							@Override
							public void run() {
								bloodstain2.setVisible(false);
								Data.getInstance().level18_bloodstain2=true;
							}
						});
					}
					if(bloodstain3.isVisible()){
						RemoveFlash(bloodstain3.getX()+bloodstain3.getWidth()/2,
								bloodstain3.getY()+bloodstain3.getHeight()/2,new Runnable(){
							@Override
							public void run() {
								bloodstain3.setVisible(false);
								Data.getInstance().level18_bloodstain3=true;
							}
						});
					}
				}
			}else{
				if(glassWound1.isVisible()){
					RemoveFlash(glassWound1.getX()+glassWound1.getWidth()/2-10,
							glassWound1.getY()+glassWound1.getHeight()/2+45,new Runnable(){
						@Override
						public void run() {
							glassWound1.glass.setVisible(false);
							wound_cover1.setVisible(false);
							glassWound1.setVisible(false);
							Data.getInstance().level18_wound1_needleeffect1=true;
							Data.getInstance().level18_wound1_needleeffect2=true;
							Data.getInstance().level18_wound1_needleeffect3=true;
							Data.getInstance().level18_wound1_needleeffect4=true;
							Data.getInstance().level18_glass1=true;
						}
					});
				}
				if(glassWound2.isVisible()){
					RemoveFlash(glassWound2.getX()+glassWound2.getWidth()/2+20,
							glassWound2.getY()+glassWound2.getHeight()/2-40,new Runnable(){
						@Override
						public void run() {
							glassWound2.glass.setVisible(false);
							wound_cover2.setVisible(false);
							glassWound2.setVisible(false);
							Data.getInstance().level18_wound2_needleeffect1=true;
							Data.getInstance().level18_wound2_needleeffect2=true;
							Data.getInstance().level18_wound2_needleeffect3=true;
							Data.getInstance().level18_wound2_needleeffect4=true;
							Data.getInstance().level18_glass2=true;
						}
					});
				}
			}
		}else {
			if(decay1.isVisible()){
				RemoveFlash(assets.teethPosition[1][2],new Runnable(){
					@Override
					public void run() {
						decay1.decay.getColor().a=0;
						decay1.setVisible(false);
						Data.getInstance().level18_decay1_alpha=true;
						Data.getInstance().level18_decay1_visible=true;
					}
				});
			}
			if(decay2.isVisible()){
				RemoveFlash(assets.teethPosition[1][6],new Runnable(){
					@Override
					public void run() {
						decay2.decay.getColor().a=0;
						decay2.setVisible(false);
						Data.getInstance().level18_decay2_alpha=true;
						Data.getInstance().level18_decay2_visible=true;
					}
				});
			}
			if(decay3.isVisible()){
				RemoveFlash(assets.teethPosition[0][0].x+15,
						assets.teethPosition[0][0].y+20,new Runnable(){
					@Override
					public void run() {
						decay3.decay.getColor().a=0;
						decay3.setVisible(false);
						Data.getInstance().level18_decay3_alpha=true;
						Data.getInstance().level18_decay3_visible=true;
					}
				});
			}
			if(decay4.isVisible()){
				RemoveFlash(assets.teethPosition[0][6],new Runnable(){
					@Override
					public void run() {
						decay4.decay.getColor().a=0;
						decay4.setVisible(false);
						Data.getInstance().level18_decay4_alpha=true;
						Data.getInstance().level18_decay4_visible=true;
					}
				});
			}
		}
		flurryFirstUse(18);
	}
	
	/**
	 * Shows a pooled flash at the point; after 0.2 seconds the callback applies the removal, then
	 * the manager goes back to the pool. The sequence runs on ui_stage, so it still completes
	 * while the game stage is paused.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Same as the Vector2 overload, with the coordinates passed separately.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),
				Actions.run(runnable),
				Actions.run(new Runnable(){
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Finishes once all nine items are hidden and the endoscope step is done; gameIsFinish makes
	 * this run once. pass18 is saved straight away, touch focus is cancelled and isUsingProp set
	 * so no tool can be grabbed, and the visible wrap-up starts after a 1-second delay.
	 */
	void gameOver(){
		if(!bloodstain1.isVisible()&&!bloodstain2.isVisible()&&!bloodstain3.isVisible()
			&&!glassWound1.isVisible()&&!glassWound2.isVisible()&&!decay1.isVisible()
			&&!decay2.isVisible()&&!decay3.isVisible()&&!decay4.isVisible()&&
			Data.getInstance().level18_endoscopIsComplete&&!gameIsFinish){
			gameIsFinish=true;
			stage.addAction(Actions.sequence(Actions.delay(1.f),Actions.run(
					new Runnable(){
				@Override
				public void run() {
					// The boards, pause button and cue board slide off; once the first board is
					// down, the photo, white flash and frame play. gameIsPause is set part-way
					// through, freezing the game stage, so the rest of the sequence runs on
					// ui_stage actors.
					propsBoard.addAction(Actions.sequence(
							Actions.moveTo(propsBoard.getX(),-250,0.5f,Interpolation.pow2In),
							Actions.run(new Runnable(){
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance()
							.play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(
									Actions.visible(true),
									Actions.fadeIn(0.3f,Interpolation.pow3In),
									Actions.run(new Runnable(){
										@Override
										public void run() {
											frame.setVisible(true);
											gameIsPause=true;
											flashSpine.showFlash();
										}
									}),
									Actions.fadeOut(0.5f),
									Actions.visible(false),
									Actions.delay(0.5f),
									Actions.run(new Runnable(){
										@Override
										public void run() {
											// Puts the done button 20 pixels plus 64
											// density-independent pixels above the bottom of the
											// 800-high stage: at density 2 on a 1600-pixel-high
											// screen that is 20+64*2*800/1600 = 84.
											done.addAction(Actions.moveTo(
													240-done.getWidth()/2,
													20+64*Gdx.graphics.getDensity()*
													800/Gdx.graphics.getHeight(),
													0.3f,Interpolation.pow2Out));
											done.addAction(Actions.after(Actions.run(new Runnable(){
												@Override
												public void run() {
													// Enabled only once it has arrived, then the
													// platform handler gets message 5, and also message
													// 9 when getInterrupt() is at least 2, unless Data
													// reports ad-free.
													done.setTouchable(Touchable.enabled);
													if (!Data.getInstance().isAdFree()) {
														Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
														if (Data.getInstance()
																.getInterrupt() >= 2) {
															Platform.getHandler(MainActivity.getInstance())
																	.sendEmptyMessage(9);
														}
													}
												}
												})));
										}
									})));
						}
					})));
					propsBoard2.addAction(Actions.moveTo(
							propsBoard2.getX(),-250,0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(),
							pauseButton.getY(),0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(),
							cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			
			// Written before the animation starts, so the pass is recorded even if the player
			// leaves during the wrap-up.
			Data.getInstance().getPrefs().putBoolean("pass18",true);
			Data.getInstance().getPrefs().flush();
			
			stage.cancelTouchFocus();
			isUsingProp=true;
			
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_18",false)){
				Map<String,String> map=new HashMap<String,String>();
				map.put("level2","level2_18");
				FlurryAgent.logEvent("level",map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_18",true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String,String> map=new HashMap<String,String>();
			map.put("relevel2","relevel2_18");
			FlurryAgent.logEvent("relevel",map);
		}
	}
	
	
}
