/*
 * Runs one timed treatment level on a fixed 480 by 800 stage. The player drags tools from two
 * sliding trays onto a mouth scene to drill and fill three decays, brush away five tartar pieces,
 * hook out eight residue pieces, drain a pustule with the syringe and shrink the uvula with the
 * spray. show() loads the atlases, resets per-run fields through init() and builds both stages.
 * While unpaused, render() then runs checkCollision, cueBoardUpdate and gameOver each frame, and
 * these read the visibility and alpha of the target actors. The drag listeners, collision checks
 * and expression choice share state, fear_value, isUsingProp and the per-target guard flags. The
 * level finishes once every target is hidden, by player work or by removeDisease; leaving unloads
 * the level atlases and switches to a selection or loading screen.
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
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.DianZuan.DianZuanState;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Hook;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.SwellingSpray;
import com.ixvelor.thedentist.props.Syringe;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level35Screen extends TimingScreen {
	
	Image background,board,board2;
	Image smoker;
	/**
	 * Two rows of eight tooth images; row 1 uses vertically flipped regions, and each slot takes
	 * its position from assets.teethPosition at the same indices.
	 */
	Image[][] teeth;
	Decay decay1,decay2,decay3;
	/**
	 * Eight residue targets for the hook; each is done once hidden, and gameOver, cueBoardUpdate
	 * and removeDisease all test them only through isVisible().
	 */
	CollisionImage residue1,residue2,residue3,residue4,residue5,residue6,residue7,residue8;
	/**
	 * Tartar targets for the brush; the brush pan handler fades each one through its alpha and
	 * hides it once enough stroke distance has been counted.
	 */
	CollisionImage tartarDown_5,tartarUp_2,tartarUp_5,tartarDown_2,tartarDown_6;
	/**
	 * Single targets whose hidden state ticks cue entries 4 and 5: the pustule for the syringe,
	 * the uvula for the spray.
	 */
	CollisionImage uvula,pustule;
	//Props
	Glasstweezers glasstweezers;
	InputListener glasstweezersListener;
	Hook hook;
	Fillings fillings;
	Syringe syringe;
	/**
	 * Held in a field because checkCollision passes it to removeTouchFocus while the syringe is
	 * parked in the pustule, and re-adds this same object after clearListeners() when the drain
	 * ends.
	 */
	InputListener syringeListener;
	Brush brush;
	Needle needle;
	DianZuan dianZuan;
	SwellingSpray swellingSpray;
	NewButton left_board,right_board;
	
	//Spine
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	//Group
	Group propsBoard;
	Group propsBoard2;
	
	/**
	 * Tray slot divisor base: 5 gives a divisor of 6, so 480/6=80, 960/6=160, 1440/6=240,
	 * 1920/6=320 and 2400/6=400 are the slot centres used below, all in integer arithmetic.
	 */
	int propsNum=5;
	
	Image frame;
	Image flashCover;
	
	Image pauseBoard,pauseTitle,pause_black_cover;
	Group pauseGroup;
	NewButton pauseButton;
	NewButton replayButton;
	NewButton continueButton;
	NewButton quitButton;
	NewButton done;
	ShowGreat great;
	FlashEffectManager flashEfMg;
	/**
	 * Reusable flash effects for removeDisease; RemoveFlash obtains one for each removal and frees
	 * it back after its runnable has run.
	 */
	Pool<FlashEffectManager> flashPool;
	//操作指示
	Group cueGroup;
	Image cue_board;
	Image[] cue_checkbox;
	Image[] cue_tick;
	Image[] cue_mark;
	Image[] cue_image;
	
	/**
	 * Seconds the cue board has been fully open; cueBoardUpdate slides it closed once this reaches
	 * 6, and opening it by click or fling resets it to 0.
	 */
	float cueShowTime;
	
	GameStage stage;
	ExpressionAct expressionAct;
	ExpressionManager expressionManager;
	/**
	 * While true, render skips collision checks, stage.act and the countdown, so the game stage
	 * freezes while ui_stage still acts and draws.
	 */
	boolean gameIsPause;
	/**
	 * Local grab point recorded on a tool's touchDown; each drag event adds the difference between
	 * the current local point and this one to the tool position.
	 */
	float touchX,touchY;
	/**
	 * Expression selector read by chooseExpression: 0 is the resting value, 1 is set 0.5 s after
	 * the drill or syringe is picked up, 2 while the drill works on a decay, 3 while the syringe
	 * sits in the pustule.
	 */
	int state=0;
	/**
	 * Starts at 1 and rises by 1 on the first drilling and by 1 on the first syringe insertion, so
	 * it stays between 1 and 3 and picks one of three state-0 expressions.
	 */
	float fear_value=1;
	/**
	 * Per-residue hook guards; each drops to false while that residue's removal animation runs, so
	 * the overlap test, made every frame, cannot start it again, and it returns to true once the
	 * residue is hidden.
	 */
	boolean isPinch1=true,isPinch2=true,isPinch3=true,isPinch4=true;
	boolean isPinch5=true,isPinch6=true,isPinch7=true,isPinch8=true;
	/**
	 * Allows syringe insertion; cleared on insertion and set again only after the drain animation
	 * returns the syringe to its tray.
	 */
	boolean isIn=true;
	/**
	 * Allows the single fling that drains the pustule; set on insertion and cleared by that fling.
	 */
	boolean isInhale=false;
	boolean isUseSyringe=false;
	/**
	 * Set while the spray's uvula animation runs, so the per-frame overlap test starts that
	 * animation only once.
	 */
	boolean isSwelling=false;
	/**
	 * Last pan deltaY seen over each tartar piece (1 down_2, 2 down_5, 3 down_6, 4 up_2, 5 up_5);
	 * a pan event counts only when its deltaY has the opposite sign to this value or either one is
	 * zero.
	 */
	float brushpanDirection1=0,brushpanDirection2=0,brushpanDirection3=0,brushpanDirection4=0,brushpanDirection5=0;
	/**
	 * Stroke distance credited to each tartar piece, in the same order; the brush handler turns it
	 * into alpha as 1 minus distance over three times the piece height.
	 */
	float brushpanDistance1=0,brushpanDistance2=0,brushpanDistance3=0,brushpanDistance4=0,brushpanDistance5=0;
	/**
	 * Makes the drill's fear_value increase happen once per run; init clears it.
	 */
	boolean isUseDianZuan=false;
	
	/**
	 * Resets every per-run field, so a replay through setScreen on this same screen (hide, then
	 * show) starts clean; show calls it after loading, because the expression manager reads
	 * pass35atlas.
	 */
	void init(){
		expressionManager=new ExpressionManager(assets.pass35atlas, 11);
		
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		state=0;
		fear_value=1;
		isUsingProp=false;
		isUseSyringe=false;
		isPinch1=true;
		isPinch2=true;
		isPinch3=true;
		isPinch4=true;
		isPinch5=true;
		isPinch6=true;
		isPinch7=true;
		isPinch8=true;
		isIn=true;
		isInhale=false;
		isSwelling=false;
		brushpanDirection1=0;
		brushpanDirection2=0;
		brushpanDirection3=0;
		brushpanDirection4=0;
		brushpanDirection5=0;
		brushpanDistance1=0;
		brushpanDistance2=0;
		brushpanDistance3=0;
		brushpanDistance4=0;
		brushpanDistance5=0;
		isUseDianZuan=false;
		
		cueShowTime=0;
		
		// A fresh pool for each run; newObject creates plain FlashEffectManager instances on
		// demand.
		flashPool = new Pool<FlashEffectManager>() {
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}
	
	/**
	 * Only hands the shared game, batch and assets to the parent; every actor is built in show, so
	 * the screen can be shown again.
	 */
	public Level35Screen(TheDentist game, SpriteBatch batch, Assets a) {
		super(game,batch,a);
	}
	
	/**
	 * Builds the whole level each time the screen is shown: loads atlases, resets state, creates
	 * both stages with every actor and listener, then starts play through super.show() and
	 * GameStart().
	 */
	@Override
	public void show() {
		/*加载资源*/
		
		//判断版本号加载对应资源
		if (mainGame.pTypeIsLow) {
			// pTypeIsLow selects the _low atlas files; every unload site in this screen makes the
			// same choice, so loaded and unloaded names match.
			if (!assets.manager.isLoaded("data/pass35atlas_low.atlas")) {
				// update() is polled in a tight loop until it returns true, so show() blocks until
				// the atlas is ready; the assets field is only assigned when the load happened
				// here.
				assets.manager.load("data/pass35atlas_low.atlas",TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass35atlas = assets.manager.get("data/pass35atlas_low.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
				assets.manager.load("data/bg1atlas_low.atlas",TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas",
						TextureAtlas.class);
			}
		}
		else{
			if (!assets.manager.isLoaded("data/pass35atlas.atlas")) {
				assets.manager.load("data/pass35atlas.atlas",TextureAtlas.class);
				while (!assets.manager.update());
				assets.pass35atlas = assets.manager.get("data/pass35atlas.atlas",
						TextureAtlas.class);
			}
			if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
				assets.manager.load("data/bg1atlas.atlas",TextureAtlas.class);
				while (!assets.manager.update());
				assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas",
						TextureAtlas.class);
			}
		}	
		init();
		
		// The game stage is a fixed 480 by 800 world; every position in this screen is in those
		// units.
		stage = new GameStage(480, 800, false,batch);
		
		// Back key, checked in order: a showing full-screen small view gets handler message 16,
		// then an open prompt closes, then an open store closes; during play it opens the pause
		// panel, or quits if that panel is already open; after the finish it leaves once done or
		// the failed back button is enabled.
		stage.addListener(new InputListener(){

			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Keys.BACK) {
					  if (Platform.isFullScreenSmallShowing()) {
							Platform.getHandler(MainActivity.getInstance())
									.sendEmptyMessage(16);
						} else if(promptGroup.isVisible()){
							
					        AudioManager.getInstance().play(assets.sound_button_short);
					        transparent_cover.setVisible(false);
					        // The prompt scales to 0.8 and is hidden at once; its cover is hidden
					        // directly.
					        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), 
					        				Actions.visible(false)));
					      
						}else if(storeGroup.isVisible()){
					        AudioManager.getInstance().play(assets.sound_button_short);
							
							// The store shrinks toward the screen centre (240, 400) while fading
							// over 0.2 s, then hides; the black cover fades out alongside it.
							storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
										Actions.scaleTo(0, 0,0.2f),Actions.moveTo(240, 400, 0.2f)),Actions.visible(false)));
								
							black_cover.addAction(Actions.sequence(Actions.alpha(0f, 0.2f),
									Actions.visible(false)));
						}else{
							if (gameIsStart && !gameIsFinish) {
								// A back press while the pause panel is open quits; isCanSetScreen
								// makes render unload the atlases and switch screens at the end of
								// the frame.
								if (pauseGroup.isVisible()) {
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen = true;
									//flurry
									   if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_35", false))
									     {
									      // Logged at most once per install: the flag is stored in
									      // the analytics prefs and flushed right after the event.
									      Map<String,String> params = new HashMap<String, String>();
									      params.put("level3", "level3_35");
									      FlurryAgent.logEvent("level", params);
									      
									      Data.getInstance().getFlurryPrefs().putBoolean("level3_35", true);
									      Data.getInstance().getFlurryPrefs().flush();
									     }
								} else {
									AudioManager.getInstance().play(assets.sound_button_short);
									// The handler message is sent only when isAdFree() is false.
									if (!Data.getInstance().isAdFree()) {
										Platform.getHandler(MainActivity.getInstance())
												.sendEmptyMessage(5);
									}

									// Opening pause sets gameIsPause, which freezes the game stage
									// in render; ui_stage keeps acting, so the panel buttons still
									// respond.
									pauseGroup.setVisible(true);
									pause_black_cover.setVisible(true);
									gameIsPause = true;
								}
							}else if(gameIsFinish){
								// After the finish, back only leaves once the done or failed back
								// button has been made touchable, so it cannot cut the settlement
								// sequence short.
								if(done.getTouchable() == Touchable.enabled || failed_backButton.getTouchable() == Touchable.enabled){
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen = true; 
								}
							}
						}
					}
				// The event still goes through the default InputListener handling, whichever
				// branch ran.
				return super.keyDown(event, keycode);
			}
		});
		
		// UI stage for pause, result and effect actors, with the same batch and fixed size as the
		// game stage.
		ui_stage = new Stage(480, 800, false, batch);
		// Both stages get input through the multiplexer, with ui_stage listed first.
		NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		/** 场景设置  */
		background=new Image(assets.bg1atlas.findRegion("background"));
		stage.addActor(background);

		smoker=new Image(assets.pass35atlas.findRegion("smoker"));
		smoker.setPosition(43, 0);
		stage.addActor(smoker);
		
		
		expressionAct=new ExpressionAct();
		stage.addActor(expressionAct);
		
		// The pustule region is mirrored horizontally, and its origin sits 3 right of and 3 below
		// the centre, so the later scale-to-zero shrinks toward that point.
		TextureRegion tmpTextureRegion0=new TextureRegion(assets.pass35atlas.findRegion("pustule_large"));
		tmpTextureRegion0.flip(true, false);
		pustule=new CollisionImage(tmpTextureRegion0);
		pustule.setPosition(124, 346);
		pustule.setOrigin(pustule.getWidth()/2+3, pustule.getHeight()/2-3);
		stage.addActor(pustule);
		
		// Origin is 10 below the top edge, so the spray's shrink pulls the uvula toward its top.
		uvula=new CollisionImage(assets.pass35atlas.findRegion("uvula"));
		uvula.setPosition(219, 335);
		uvula.setOrigin(uvula.getWidth()/2-1, uvula.getHeight()-10);
		stage.addActor(uvula);
		
		// Four tooth regions fill all sixteen slots by mirroring: for i=1 the region goes to
		// [0][1] as is, [0][6] flipped horizontally, [1][1] flipped vertically and [1][6] flipped
		// both ways.
		teeth=new Image[2][8];
		for (int i = 0; i < 4; i++) {
			teeth[0][i]=new Image(assets.pass35atlas.findRegion("toothup",i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
			
			// A new TextureRegion copy is flipped each time, because flip changes a region's
			// coordinates in place and the atlas region must stay unflipped for the other slots.
			TextureRegion tmpTextureRegion=new TextureRegion(assets.pass35atlas.findRegion("toothup",i));
			tmpTextureRegion.flip(true, false);
			teeth[0][7-i]=new Image(tmpTextureRegion);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			TextureRegion tmpTextureRegion2=new TextureRegion(assets.pass35atlas.findRegion("toothup",i));
			tmpTextureRegion2.flip(false, true);
			teeth[1][i]=new Image(tmpTextureRegion2);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			TextureRegion tmpTextureRegion3=new TextureRegion(assets.pass35atlas.findRegion("toothup",i));
			tmpTextureRegion3.flip(true, true);
			teeth[1][7-i]=new Image(tmpTextureRegion3);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		
		// Tartar sits on teeth [1][2], [1][5], [1][6], [0][2] and [0][5]; the two upper pieces are
		// raised 31 and 21 above their tooth positions.
		tartarDown_2=new CollisionImage(assets.pass35atlas.findRegion("tartardown",2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x, assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		
		tartarDown_5=new CollisionImage(assets.pass35atlas.findRegion("tartardown",5));
		tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
		stage.addActor(tartarDown_5);
		
		tartarDown_6=new CollisionImage(assets.pass35atlas.findRegion("tartardown",6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x, assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);
		
		tartarUp_2=new CollisionImage(assets.pass35atlas.findRegion("tartarup",2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y+31);
		stage.addActor(tartarUp_2);
		
		tartarUp_5=new CollisionImage(assets.pass35atlas.findRegion("tartarup",5));
		tartarUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y+21);
		stage.addActor(tartarUp_5);
		
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// Each Decay gets a decay region, a cavity region and the filling effect region; decay3
		// reuses decay1's art on another tooth.
		decay1=new Decay(assets.pass35atlas.findRegion("decay1",0), assets.pass35atlas.findRegion("decay1",1),assets.pass35atlas.findRegion("fillings_effect"));
		decay1.setPosition(assets.teethPosition[0][0].x+13, assets.teethPosition[0][0].y+22);
		stage.addActor(decay1);
		
		decay2=new Decay(assets.pass35atlas.findRegion("decay2",0), assets.pass35atlas.findRegion("decay2",1),assets.pass35atlas.findRegion("fillings_effect"));
		decay2.setPosition(assets.teethPosition[1][5].x+20, assets.teethPosition[1][5].y+32);
		stage.addActor(decay2);
		
		decay3=new Decay(assets.pass35atlas.findRegion("decay1",0), assets.pass35atlas.findRegion("decay1",1),assets.pass35atlas.findRegion("fillings_effect"));
		decay3.setPosition(assets.teethPosition[0][6].x+18, assets.teethPosition[0][6].y+35);
		stage.addActor(decay3);
		
		// Residue art is picked at random on each run; MathUtils.random(0, 4) includes both ends,
		// so there are five possible variants.
		residue1=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue1.setPosition(assets.teethPosition[0][3].x-5, assets.teethPosition[0][3].y+12);
		stage.addActor(residue1);
		
		residue2=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue2.setPosition(assets.teethPosition[0][6].x+20, assets.teethPosition[0][6].y+10);
		stage.addActor(residue2);
		
		residue3=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue3.setPosition(assets.teethPosition[0][4].x-3, assets.teethPosition[0][4].y+20);
		stage.addActor(residue3);
		
		residue4=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue4.setPosition(assets.teethPosition[1][1].x+10, assets.teethPosition[1][1].y+10);
		stage.addActor(residue4);
		
		residue5=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue5.setPosition(assets.teethPosition[1][4].x+10, assets.teethPosition[1][4].y+5);
		stage.addActor(residue5);
		
		residue6=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue6.setPosition(assets.teethPosition[0][1].x+5, assets.teethPosition[0][1].y+15);
		stage.addActor(residue6);
		
		residue7=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue7.setPosition(assets.teethPosition[1][7].x+10, assets.teethPosition[1][7].y+10);
		stage.addActor(residue7);
		
		residue8=new CollisionImage(assets.pass35atlas.findRegion("tobacco_residue",MathUtils.random(0, 4)));
		residue8.setPosition(assets.teethPosition[1][3].x+10, assets.teethPosition[1][3].y+5);
		stage.addActor(residue8);
		
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);

		// The trays must exist before the tools, which are added to propsBoard or propsBoard2.
		initPropsBoard();
		dianZuan=new DianZuan(assets.pass35atlas,assets);
		// Tray 1 slot at 480/6 = 80; the drill is centred there using half its static region
		// width, with integer division.
		dianZuan.setPosition(480/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		dianZuan.setResetPosition(480/(propsNum+1)-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
		// Drag listener shape shared by every tool: touchDown refuses the touch while isUsingProp
		// is set, records the grab point and brings the tray and tool to the front; touchDragged
		// moves the tool by the change in local position; touchUp sends it back to its slot.
		dianZuan.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning false refuses the touch, so no drag or touchUp events reach this
				// listener for that pointer.
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				// Raising the whole tray keeps the held tool above the other game-stage actors,
				// not only above its tray siblings.
				propsBoard.toFront();

				dianZuan.isTouched=true;
				dianZuan.toFront();
				
				// After 0.5 s of holding, state becomes 1, so chooseExpression shows the pickup
				// expression.
				dianZuan.setState(DianZuanState.Moving);
				dianZuan.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						state=1;
						
					}
				})));
				
				// An open cue board (x of 0 or more) slides to x = -131 so it stays out of the way
				// while a tool is held.
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}
				
				return true;
				
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float dianZuanX=dianZuan.getX();
				float dianZuanY=dianZuan.getY();
				
				// The tool moves with the finger, so adding the local offset keeps the grab spot
				// under it. Example: grabbed at local x 20, an event at local x 35 moves the tool
				// 15 right.
				if(x!=touchX){
					dianZuanX+=(x-touchX);
				}
				if(y!=touchY){
					dianZuanY+=(y-touchY);
				}

				dianZuan.setPosition(dianZuanX, dianZuanY);
				
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Release puts the expression state back to 0; isTouched=false also makes
				// checkCollision ignore the drill.
				state=0;
				dianZuan.isTouched=false;
				dianZuan.reset();
			
			}
			
		});
		propsBoard.addActor(dianZuan);
		
		fillings=new Fillings(assets.pass35atlas,assets);
		// Tray 1 slot at 1440/6 = 240.
		fillings.setPosition(720*2/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.setResetPosition(720*2/(propsNum+1)-fillings.getWidth()/2, 0);
		fillings.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				propsBoard.toFront();

				fillings.isTouched=true;
				fillings.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}
				
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float fillingsX=fillings.getX();
				float fillingsY=fillings.getY();
				
				if(x!=touchX){
					fillingsX+=(x-touchX);
				}
				if(y!=touchY){
					fillingsY+=(y-touchY);
				}
				
				fillings.setPosition(fillingsX, fillingsY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				fillings.isTouched=false;
				fillings.reset();
			}
		});
		propsBoard.addActor(fillings);
		
		hook=new Hook(assets.pass35atlas);
		// Tray 1 slot at 1920/6 = 320, 10 below the tray bottom.
		hook.setPosition(1920/(propsNum+1)-hook.getWidth()/2, -10);
		hook.setResetPosition(1920/(propsNum+1)-hook.getWidth()/2, -10);
		hook.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				propsBoard.toFront();

				hook.isTouched=true;
				hook.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}

				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				
				float hookX=hook.getX();
				float hookY=hook.getY();
				
				if(x!=touchX){
					hookX+=(x-touchX);
				}
				if(y!=touchY){
					hookY+=(y-touchY);
				}
				
				hook.setPosition(hookX, hookY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				hook.isTouched=false;
				hook.reset();
			}
		});
		propsBoard.addActor(hook);
		
		syringe=new Syringe(assets.pass35atlas);
		// Placed on tray 2 at 320 + 20 = 340, minus half the syringe width.
		syringe.setPosition(1920/(propsNum+1)-syringe.getWidth()/2+20, 0);
		syringe.setResetPosition(1920/(propsNum+1)-syringe.getWidth()/2+20, 0);
		// Same drag shape as the other tools; after insertion this listener loses touch focus and
		// is removed, and it is added back once the drain ends.
		syringeListener=new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				
				touchX=x;
				touchY=y;
				
				propsBoard2.toFront();
				
				syringe.isTouched=true;
				syringe.toFront();
				syringe.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						state=1;
						
					}
				})));
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}
				
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
			
				float syringeX=syringe.getX();
				float syringeY=syringe.getY();
				
				if(x!=touchX){
					syringeX+=(x-touchX);
				}
				if(y!=touchY){
					syringeY+=(y-touchY);
				}
	
				syringe.setPosition(syringeX, syringeY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				state=0;
				syringe.isTouched=false;
				syringe.reset();
			}
		};
		syringe.addListener(syringeListener);
		propsBoard2.addActor(syringe);
		
		brush=new Brush(assets.pass35atlas,assets);
		// Tray 2 slot at 960/6 - 20 = 140, minus half the brush width.
		brush.setPosition(960/(propsNum+1)-brush.getWidth()/2-20,0);
		brush.setResetPosition(960/(propsNum+1)-brush.getWidth()/2-20,0);
		// This listener only moves and resets the brush; the cleaning itself happens in the
		// gesture listener below.
		brush.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				propsBoard2.toFront();
				brush.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}

				return true;
			}
			@Override
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
				float brushX=brush.getX();
				float brushY=brush.getY();
				
				if(x!=touchX){
					brushX+=(x-touchX);
				}
				if(y!=touchY){
					brushY+=(y-touchY);
				}
				
				brush.setPosition(brushX, brushY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				brush.reset();
				
			}
		});
		// Scrubs tartar. For each visible piece with alpha above 0 under the brush, a counted
		// event adds min(|deltaY|, 0.75h) and sets alpha to 1 - distance/(3h); at 0.2 or less
		// (distance of 2.4h or more) the piece flashes and hides. Example: with h = 40, each
		// stroke adds at most 30 toward the 96 needed, so it takes four counted strokes.
		brush.addListener(new ActorGestureListener(){
			
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(tartarDown_2.getRectangle().overlaps(brush.getRectangle())&&tartarDown_2.isVisible()&&tartarDown_2.getColor().a>0.0f){

					// A product of 0 or less means the sign changed or one value is zero; the
					// first contact always counts, because the stored direction starts at 0.
					if(brushpanDirection1*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarDown_2.getHeight()*0.75){
							brushpanDistance1+=tartarDown_2.getHeight()*0.75;
						}
						else{
							brushpanDistance1+=Math.abs(deltaY);
						}
						if((1-(brushpanDistance1/(3*tartarDown_2.getHeight())))>0.2){
							tartarDown_2.getColor().a=(1-(brushpanDistance1/(3*tartarDown_2.getHeight())));
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[1][2]);
							tartarDown_2.getColor().a=0.0f;
							tartarDown_2.setVisible(false);
						}
					}
					
					// Updated on every overlapping event, counted or not, so a long drag in one
					// direction credits only its first event.
					brushpanDirection1=deltaY;
				}
				// These are separate if blocks, so one stroke can scrub several overlapping pieces
				// at the same time.
				if(tartarDown_5.getRectangle().overlaps(brush.getRectangle())&&tartarDown_5.isVisible()&&tartarDown_5.getColor().a>0.0f){
					if(brushpanDirection2*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarDown_5.getHeight()*0.75){
							brushpanDistance2+=tartarDown_5.getHeight()*0.75;
						}
						else{
							brushpanDistance2+=Math.abs(deltaY);
						}
						if((1-(brushpanDistance2/(3*tartarDown_5.getHeight())))>0.2){
							tartarDown_5.getColor().a=(1-(brushpanDistance2/(3*tartarDown_5.getHeight())));
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[1][5]);
							tartarDown_5.getColor().a=0.0f;
							tartarDown_5.setVisible(false);
						}
					}
					
					brushpanDirection2=deltaY;
				}
				if(tartarDown_6.getRectangle().overlaps(brush.getRectangle())&&tartarDown_6.isVisible()&&tartarDown_6.getColor().a>0.0f){
					if(brushpanDirection3*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarDown_6.getHeight()*0.75){
							brushpanDistance3+=tartarDown_6.getHeight()*0.75;
						}
						else{
							brushpanDistance3+=Math.abs(deltaY);
						}
						if((1-(brushpanDistance3/(3*tartarDown_6.getHeight())))>0.2){
							tartarDown_6.getColor().a=(1-(brushpanDistance3/(3*tartarDown_6.getHeight())));
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a=0.0f;
							tartarDown_6.setVisible(false);
						}
					}
					
					brushpanDirection3=deltaY;
				}
				if(tartarUp_2.getRectangle().overlaps(brush.getRectangle())&&tartarUp_2.isVisible()&&tartarUp_2.getColor().a>0.0f){
					if(brushpanDirection4*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarUp_2.getHeight()*0.75){
							brushpanDistance4+=tartarUp_2.getHeight()*0.75;
						}
						else{
							brushpanDistance4+=Math.abs(deltaY);
						}
						if((1-(brushpanDistance4/(3*tartarUp_2.getHeight())))>0.2){
							tartarUp_2.getColor().a=(1-(brushpanDistance4/(3*tartarUp_2.getHeight())));
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a=0.0f;
							tartarUp_2.setVisible(false);
						}
					}
					
					brushpanDirection4=deltaY;
				}
				if(tartarUp_5.getRectangle().overlaps(brush.getRectangle())&&tartarUp_5.isVisible()&&tartarUp_5.getColor().a>0.0f){
					if(brushpanDirection5*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarUp_5.getHeight()*0.75){
							brushpanDistance5+=tartarUp_5.getHeight()*0.75;
						}
						else{
							brushpanDistance5+=Math.abs(deltaY);
						}
						if((1-(brushpanDistance5/(3*tartarUp_5.getHeight())))>0.2){
							tartarUp_5.getColor().a=(1-(brushpanDistance5/(3*tartarUp_5.getHeight())));
						}
						else{
							flashEfMg.showFlash(assets.teethPosition[0][5]);
							tartarUp_5.getColor().a=0.0f;
							tartarUp_5.setVisible(false);
						}
					}
					
					brushpanDirection5=deltaY;
				}
				
			}
		});
		propsBoard2.addActor(brush);
		
		swellingSpray=new SwellingSpray(assets.pass35atlas,assets);
		// Tray 2 slot at 240, raised by 10.
		swellingSpray.setPosition(720*2/(propsNum+1)-swellingSpray.getWidth()/2, 10);
		swellingSpray.setResetPosition(720*2/(propsNum+1)-swellingSpray.getWidth()/2, 10);
		swellingSpray.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				propsBoard2.toFront();

				swellingSpray.isTouched=true;
				swellingSpray.toFront();
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}

				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float SwellingSprayX=swellingSpray.getX();
				float SwellingSprayY=swellingSpray.getY();
				
				if(x!=touchX){
					SwellingSprayX+=(x-touchX);
				}
				if(y!=touchY){
					SwellingSprayY+=(y-touchY);
				}
				
				swellingSpray.setPosition(SwellingSprayX, SwellingSprayY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				swellingSpray.isTouched=false;
				swellingSpray.reset();
			}
			
		});
		propsBoard2.addActor(swellingSpray);
		
		glasstweezers=new Glasstweezers(assets.pass35atlas,assets);
		// Tray 1 slot at 160, lowered by 20.
		glasstweezers.setPosition(160-glasstweezers.getWidth()/2, -20);
		glasstweezers.setResetPosition(160-glasstweezers.getWidth()/2, -20);
		glasstweezersListener=new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}

				touchX=x;
				touchY=y;

				propsBoard.toFront();

				glasstweezers.isTouched=true;
				glasstweezers.toFront();
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}

				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float GlasstweezersX=glasstweezers.getX();
				float GlasstweezersY=glasstweezers.getY();
				
				if(x!=touchX){
					GlasstweezersX+=(x-touchX);
				}
				if(y!=touchY){
					GlasstweezersY+=(y-touchY);
				}
				
				glasstweezers.setPosition(GlasstweezersX, GlasstweezersY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				glasstweezers.isTouched=false;
				glasstweezers.reset();
			}
		};
		glasstweezers.addListener(glasstweezersListener);
		propsBoard.addActor(glasstweezers);	
		
		needle=new Needle(assets.pass35atlas);
		// Tray 1 slot at 2400/6 = 400.
		needle.setPosition(2400/(propsNum+1)-needle.getWidth()/2, 0);
		needle.setResetPosition(2400/(propsNum+1)-needle.getWidth()/2, 0);
		needle.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				if(isUsingProp){
					return false;
				}
				
				touchX=x;
				touchY=y;

				propsBoard.toFront();
				
 				needle.toFront();
				needle.isTouched=true;
				
				if(cueGroup.getX()>=0){
					cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
				}
				
				return true;
			}
			
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float needleX=needle.getX();
				float needleY=needle.getY();
				
				if(x!=touchX){
					needleX+=(x-touchX);
				}
				if(y!=touchY){
					needleY+=(y-touchY);
				}
				
				needle.setPosition(needleX, needleY);
			}
			
			@Override
			public void touchUp(InputEvent event, float x,
					float y, int pointer, int button) {
				needle.isTouched=false;
				needle.reset();
			}
		});
		propsBoard.addActor(needle);
		
		// Cue board: a grid of six task entries that tick as tasks finish; it lives in the game
		// stage and slides between x = 0 (open) and x = -131.
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored while a slide is running; the -50 threshold separates the closed
				// positions (-131 or fully off-screen) from open (0). Opening resets the 6 s
				// auto-close timer.
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight() ,0.3f));
					}
					else{
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
					}
				}
				
			}
		});
		cueGroup.addListener(new ActorGestureListener(){

			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				if(cueGroup.getActions().size==0){
					// A rightward fling opens a closed board and a leftward one closes an open
					// board; any other combination does nothing.
					if(cueGroup.getX()<=-50 && velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight() ,0.3f));
					}
					else if(cueGroup.getX()>-50 && velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
					}
				}
			}
			
		});
		stage.addActor(cueGroup);
		
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen at minus its width with its top at 730; GameStart slides it to x
		// = 0.
		cueGroup.setPosition(0-cue_board.getWidth(), 730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		cue_checkbox=new Image[6];
		for (int i=0; i<cue_checkbox.length; i++) {
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));   
			// Two columns 58 apart (26+32) and rows 45 apart going down: i=3 is column 1, row 1,
			// at x 103 and y height-100.
			cue_checkbox[i].setPosition(45+(i%2)*(26+32), cue_board.getHeight()-55-(i/2)*45);   
			cueGroup.addActor(cue_checkbox[i]);    
		}
		cue_tick=new Image[6];
		// Ticks share the checkbox positions and start hidden; cueBoardUpdate shows one per
		// finished task.
		for (int i=0; i<cue_tick.length; i++) {
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+(i%2)*(26+32), cue_board.getHeight()-55-(i/2)*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);    
		}
		
		cue_mark=new Image[6];    
		cue_image=new Image[6];
		// Entries in order: drill, fillings, brush, hook, syringe, spray, matching cue_tick
		// indices 0 to 5 in cueBoardUpdate.
		cue_image[0]=new Image(assets.pass35atlas.findRegion("cue_dianzuan")); 
		cue_image[1]=new Image(assets.pass35atlas.findRegion("cue_fillings"));
		cue_image[2]=new Image(assets.pass35atlas.findRegion("cue_brush"));
		cue_image[3]=new Image(assets.pass35atlas.findRegion("cue_hook"));
		cue_image[4]=new Image(assets.pass35atlas.findRegion("cue_syringe"));
		cue_image[5]=new Image(assets.pass35atlas.findRegion("cue_swelling_spray"));
		for (int i=0; i<cue_image.length; i++) {
			cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
			// A question mark covers each picture until its task is done; both sit 35 left of and
			// 5 below the checkbox.
			cue_mark[i].setPosition(10+(i%2)*(26+32), cue_board.getHeight()-60-(i/2)*45);
			cueGroup.addActor(cue_mark[i]);    
			cue_image[i].setPosition(10+(i%2)*(26+32), cue_board.getHeight()-60-(i/2)*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// 40 is given to the timing base class as this level's total before its timer group is
		// built; GameStart starts the clock later.
		initTotalTime(40);
		initTiming();
		
		
		// Base-class clear control; GameStart fades it in and cueBoardUpdate disables it once
		// every cue tick shows.
		initClear();
		
		ButtonStyle pauseButtonStyle=new ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// Starts 90 to the left, off-screen; GameStart slides it to x = 10.
		pauseButton.setPosition(-90,800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Same pause steps as the back key: an optional handler message, then panel, cover
				// and gameIsPause.
				if (gameIsFinish == false) {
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
		
		//PauseGroup
		pause_black_cover=new Image(assets.publicatlas.findRegion("black_cover"));
		// Full-screen half-transparent cover, added before pauseGroup so it draws beneath the
		// panel.
		pause_black_cover.setSize(480, 800);
		pause_black_cover.getColor().a=0.5f;
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so nothing behind the pause panel reacts
		pause_black_cover.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup=new Group();
		pauseGroup.setPosition(20, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// Borders of 20 on each side around a 400 by 160 middle give a 440 by 200 panel, which at
		// x = 20 is centred on the 480 width.
		NinePatch board_ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
		board_ninePatch.setMiddleHeight(160);
		board_ninePatch.setMiddleWidth(400);
		pauseBoard=new Image(board_ninePatch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// Title centred horizontally, with its vertical middle on the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);


		ButtonStyle quitButtonStyle=new ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(30,40);
		// Quit unloads the level atlases and goes to the loading screen with state 49 when
		// pTypeIsLow is set, or else straight to the timing selection screen; the once-per-install
		// level3 event is logged afterwards.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass35atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/pass35atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				
				//flurry 
				 if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_35", false))
			     {
			      Map<String,String> params = new HashMap<String, String>();
			      params.put("level3", "level3_35");
			      FlurryAgent.logEvent("level", params);
			      
			      Data.getInstance().getFlurryPrefs().putBoolean("level3_35", true);
			      Data.getInstance().getFlurryPrefs().flush();
			     }
			  
			}
		});
		pauseGroup.addActor(quitButton);
		
		ButtonStyle replayButtonStyle=new ButtonStyle();
		replayButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton=new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Replay costs energy; on success the same screen is set again, so hide and then
				// show rebuild the level through init. Without energy a prompt is shown and
				// prompt_state is set to 1.
				if (Data.getInstance().useEnergy()) {
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level35Screen);
				} else {
					showPrompt("No energy, please wait OR buy");
					prompt_state = 1;
				}
			}
		});
		pauseGroup.addActor(replayButton);
		
		ButtonStyle continueButtonStyle=new ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30,40);
		// Undoes the pause: hides the panel and cover and clears gameIsPause so render resumes
		// updating the game stage.
		continueButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6); 
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause = false;
			}
		});
		pauseGroup.addActor(continueButton);
		// Photo frame, shown near the end of the finish sequence.
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		
		// White full-screen cover kept hidden at alpha 0; gameOver fades it in and out as a camera
		// flash.
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480, 800);
		flashCover.getColor().a=0.0f;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		
		ButtonStyle buttondoneStyle=new ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Starts below the screen at y = -100 and untouchable; gameOver slides it up and then
		// enables it.
		done.setPosition(240-done.getWidth()/2, -100);
		// Leaves the level the same way quit does, without the analytics event.
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass35atlas_low.atlas");
					assets.manager.unload("data/bg1atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/pass35atlas.atlas");
					assets.manager.unload("data/bg1atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				
				
			}
		});
		ui_stage.addActor(done);
		done.setTouchable(Touchable.disabled);
		
		
		flashSpine=new FlashSpine(assets, batch);
		ui_stage.addActor(flashSpine);
		photoSpine=new PhotoSpine(assets, batch);    
		ui_stage.addActor(photoSpine);
		
		
		// super.show() runs only after every actor exists; GameStart then slides the UI in.
		super.show();
	    
	    GameStart();
	    
	    //flurry
		  if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_35", false))
	      {
	        // The level1 event is logged once per install; the relevel1 event below is logged on
	        // every show.
	        Map<String,String> params = new HashMap<String, String>();
	        params.put("level1", "level1_35");
	        FlurryAgent.logEvent("level", params);
	        
	        Data.getInstance().getFlurryPrefs().putBoolean("level1_35", true);
	        Data.getInstance().getFlurryPrefs().flush();
	      }
		  Map<String,String> params = new HashMap<String, String>();
		  params.put("relevel1", "relevel1_35");
		  FlurryAgent.logEvent("relevel", params);
	}
	
	
	/**
	 * Empty: both stages were created with a fixed 480 by 800 size, and nothing here changes them.
	 */
	@Override
	public void resize(int width, int height) {
		
	}

	/**
	 * Each frame: clear, then, unless paused, pick the expression and, once started, run
	 * collisions, cue updates and the finish check before acting the game stage and counting down.
	 * The game stage always draws, and ui_stage acts and draws even while paused so the panel and
	 * finish effects keep running. A pending isCanSetScreen then unloads the atlases and switches
	 * screen before super.render.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (!gameIsPause) {
			chooseExpression();
			
			if (gameIsStart) {
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			// Stage.act() with no argument uses the frame delta capped at 1/30 s.
			stage.act();
			
			
			countDown(delta);
			
		}
		stage.draw();
	
		ui_stage.act();
		ui_stage.draw();
		
		// Set by the back key on the pause panel or after the finish; handled after drawing, so
		// the switch happens at the end of the frame.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				
				assets.manager.unload("data/pass35atlas_low.atlas");
				assets.manager.unload("data/bg1atlas_low.atlas");
				
		     	mainGame.loadingResoureScreen.setState(49);
		     	mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else{
				assets.manager.unload("data/pass35atlas.atlas");
				assets.manager.unload("data/bg1atlas.atlas");
				
		     	mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		super.render(delta);
	}

	@Override
	public void pause() {
	
		
	}

	@Override
	public void resume() {
		
		
	}

	/**
	 * Clearing the game stage removes its actors, actions and listeners, so the next show rebuilds
	 * from nothing.
	 */
	@Override
	public void hide() {
		super.hide();
		stage.clear();
	}

	@Override
	public void dispose() {
		super.dispose();
		// stage is null if show never ran, hence the check.
		if(stage!=null){
			stage.dispose();
		}			
	}

	/**
	 * Slides the pause button, cue board and tray 1 in over 0.5 s; Actions.after waits for the
	 * pause button's slide, so the clock starts only when that entrance is done.
	 */
	@Override
	void GameStart() {
		AudioManager.getInstance().play(assets.sound_pass_begin);
		
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			
			@Override
			public void run() {
				startTiming();
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f,Interpolation.pow2Out));
		moveInTimingGroup();
		
		fadeInClear();
	}
	
	/**
	 * Builds the two tool trays and their flip arrows. Tray 1 starts at (0, -250), below the
	 * screen, and tray 2 at x = 480. A flip moves both by -500, +30 and -10, a net of 480: after
	 * one flip tray 1 sits at -480 and tray 2 at 0, and the reverse flip brings them back. Flips
	 * come from the arrows or from a sideways fling on a tray.
	 */
	void initPropsBoard() {
		propsBoard=new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			// Set by a qualifying fling and acted on in touchUp, which always clears it; each
			// listener instance has its own.
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// A fling qualifies when it is fast sideways (|vx| of 500 or more) and mostly flat
				// (|vy| of 250 or less), no prop is in use and tray 1 is not moving; here only a
				// leftward fling while tray 1 shows (x of -200 or more) counts.
				if(Math.abs(velocityX)>=500 && Math.abs(velocityY)<=250 && !isUsingProp && propsBoard.getActions().size==0){

					if(velocityX<0 && propsBoard.getX()>=-200){
						isFling=true;
					}
				}
		
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only a release at local y of 154 or less, the height where the arrows sit,
				// triggers the flip.
				if(isFling&&y<=154){

					// The arrow is hidden during the slide and the other arrow shown when it ends,
					// so the visible arrow matches the tray being shown.
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
											Actions.run(new Runnable() {
												
												@Override
												public void run() {
													left_board.setVisible(true);
												}
											})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2=new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,
					float velocityY, int button) {
				// Mirror of tray 1's test: a rightward fling counts only while tray 1 is off to
				// the left (x below -200); both listeners check tray 1's actions, because both
				// trays animate together.
				if(Math.abs(velocityX)>=500 && Math.abs(velocityY)<=250 && !isUsingProp && propsBoard.getActions().size==0){

					if(velocityX>0 && propsBoard.getX()<-200){
						isFling=true;
					}
				}
		
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
											Actions.run(new Runnable() {
												
												@Override
												public void run() {
													right_board.setVisible(true);
												}
											})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
											Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard2);
		
		board=new Image(assets.publicatlas.findRegion("board"));
		// Tray 1's background is shifted 20 left; tray 2's sits at its origin.
		board.setPosition(-20, 0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
	
		ButtonStyle left_boardStyle=new ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		// The left arrow is on tray 2 at its left edge and starts hidden, because tray 1 shows
		// first; it moves both trays a net +480.
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){

					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
										Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
										Actions.run(new Runnable() {
											
											@Override
											public void run() {
												right_board.setVisible(true);
											}
										})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
						Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		
		ButtonStyle right_boardStyle=new ButtonStyle();
		TextureRegion tmpTextureRegion=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		tmpTextureRegion.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(tmpTextureRegion);
		right_board=new NewButton(right_boardStyle);
		// The right arrow is the same art mirrored, placed on tray 1 at its right edge.
		right_board.setPosition(480-right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){

					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
										Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
										Actions.run(new Runnable() {
											
											@Override
											public void run() {
												left_board.setVisible(true);
											}
										})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
						Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
				}
			}
		});
		propsBoard.addActor(right_board);
		
		
	}
	/**
	 * Runs every started, unpaused frame, testing each held tool against its targets. The drill,
	 * fillings and hook blocks are else-if chains, so each of those tools handles at most one
	 * target per frame; the syringe and spray each have a single target.
	 */
	public void checkCollision(){

		 //检测与dianZuan以及fillings的碰撞
		if(dianZuan.isTouched&&decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
			decay1.beHealing();
			if(decay1.decay.getColor().a>0.0f){
				dianZuan.setState(DianZuanState.Working);
				state=2;
				// The first drilling of the run raises fear_value once.
				if(!isUseDianZuan){
					fear_value+=1;
					isUseDianZuan=true;
				}
			}
			else{
				dianZuan.setState(DianZuanState.Moving);
				if(state==2){state=0;}
				
			}
		}
		 else if(dianZuan.isTouched&&decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
				decay2.beHealing();
				if(decay2.decay.getColor().a>0.0f){
					dianZuan.setState(DianZuanState.Working);
					state=2;
					if(!isUseDianZuan){
						fear_value+=1;
						isUseDianZuan=true;
					}
				}
				else{
					dianZuan.setState(DianZuanState.Moving);
					if(state==2){state=0;}
		
				}
		} 
		 else if(dianZuan.isTouched&&decay3.getRectangle().contains(dianZuan.getZuantouPoint())){
				decay3.beHealing();
				if(decay3.decay.getColor().a>0.0f){
					dianZuan.setState(DianZuanState.Working);
					state=2;
					if(!isUseDianZuan){
						fear_value+=1;
						isUseDianZuan=true;
					}
				}
				else{
					dianZuan.setState(DianZuanState.Moving);
					if(state==2){state=0;}
		
				}
		} 
		else{

			// No decay under the tip: stop the working animation and clear a drilling expression.
			if(dianZuan.getState()==DianZuanState.Working){
				dianZuan.setState(DianZuanState.Moving);
			}
			if(state==2){state=0;}
		}
		
		// Filling needs a drilled decay (decay alpha of 0 or less) whose cavity alpha is still
		// above 0; beFill is called on every frame the overlap lasts.
		if(fillings.isTouched&&decay1.decay.getColor().a<=0
				&&decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0.0f){
			fillings.squeeze();
			decay1.beFill();
		}
		else if(fillings.isTouched&&decay2.decay.getColor().a<=0
				&&decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0.0f){
			fillings.squeeze();
			decay2.beFill();
		}
		else if(fillings.isTouched&&decay3.decay.getColor().a<=0
				&&decay3.getRectangle().overlaps(fillings.getRectangle())&&decay3.cavities.getColor().a>0.0f){
			fillings.squeeze();
			decay3.beFill();
		}
		
		// Hook pull: a sound, then the residue flicks 10 to 20 right and 10 up while turning -150
		// to -90 degrees in 0.1 s, drops 100 while fading over 0.5 s, and hides. isPinch1 blocks a
		// restart during those 0.6 s; after that, the isVisible test keeps it out.
		if(hook.isTouched&&residue1.getRectangle().overlaps(hook.getRectangle())&&residue1.isVisible()&&isPinch1){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch1=false;
			residue1.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue1.setVisible(false);
							isPinch1=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue2.getRectangle().overlaps(hook.getRectangle())&&residue2.isVisible()&&isPinch2){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch2=false;
			residue2.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue2.setVisible(false);
							isPinch2=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue3.getRectangle().overlaps(hook.getRectangle())&&residue3.isVisible()&&isPinch3){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch3=false;
			residue3.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue3.setVisible(false);
							isPinch3=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue4.getRectangle().overlaps(hook.getRectangle())&&residue4.isVisible()&&isPinch4){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch4=false;
			residue4.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue4.setVisible(false);
							isPinch4=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue5.getRectangle().overlaps(hook.getRectangle())&&residue5.isVisible()&&isPinch5){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch5=false;
			residue5.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue5.setVisible(false);
							isPinch5=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue6.getRectangle().overlaps(hook.getRectangle())&&residue6.isVisible()&&isPinch6){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch6=false;
			residue6.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue6.setVisible(false);
							isPinch6=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue7.getRectangle().overlaps(hook.getRectangle())&&residue7.isVisible()&&isPinch7){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch7=false;
			residue7.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue7.setVisible(false);
							isPinch7=true;
						}
					})));
		} 
		else if(hook.isTouched&&residue8.getRectangle().overlaps(hook.getRectangle())&&residue8.isVisible()&&isPinch8){
			AudioManager.getInstance().play(assets.sound_hook);
			isPinch8=false;
			residue8.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(MathUtils.random(10, 20), 10, 0.1f),Actions.rotateBy(MathUtils.random(-150, -90), 0.1f)),
					Actions.parallel(Actions.moveBy(0, -100, 0.5f),Actions.alpha(0, 0.5f)),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							residue8.setVisible(false);
							isPinch8=true;
						}
					})));
		} 
		

		
		// Insertion needs the syringe tip inside the pustule, isIn still true and the pustule
		// showing.
		if(syringe.isTouched&&pustule.getRectangle().contains(syringe.getSyringePoint())&&isIn&&pustule.isVisible()){
			// isUsingProp makes every tool's touchDown refuse touches while the syringe is parked.
			isUsingProp=true;
			// Snaps the syringe to a fixed offset from the pustule centre.
			syringe.setPosition(pustule.getX()+pustule.getWidth()/2-32+3, pustule.getY()+pustule.getHeight()/2-217-3);
			// Taking focus from the drag listener stops the ongoing drag from moving the syringe
			// or running its touchUp reset.
			stage.removeTouchFocus(syringeListener, syringe, syringe, 0, 0);
					
			AudioManager.getInstance().play(assets.sound_syringe);
			// clear() drops the syringe's pending actions and listeners, including the 0.5 s
			// state-1 action, before the fling listener is added.
			syringe.clear();
			isIn=false;
			isInhale=true;
			if(!isUseSyringe){
				fear_value+=1;
				isUseSyringe=true;
			}
			state=3;
			// Only a fling with negative velocityY while isInhale is set drains the pustule;
			// isInhale is cleared right after, so a second fling does nothing.
			syringe.addListener(new ActorGestureListener(){
				@Override
				public void fling(InputEvent event, float velocityX,
						float velocityY, int button) {
					if(isInhale&&velocityY<0){
						syringe.inhale();
						pustule.addAction(Actions.sequence(
								Actions.scaleTo(0, 0,1),
								Actions.run(new Runnable() {
									
									@Override
									public void run() {
										pustule.setVisible(false);
									}
								})));
						// After the fling: wait 1.2 s, set state back to 0, slide to (480, 170)
						// over 0.5 s, then release isUsingProp, drop the fling listener, reset to
						// the tray slot with the original drag listener and reopen isIn.
						syringe.addAction(Actions.sequence(Actions.delay(1.2f),Actions.run(new Runnable() {

									@Override
									public void run() {
										state=0;
									}
								}),Actions.moveTo(480, 170, 0.5f),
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
		// Spray: overlapping a visible uvula starts one animation: a 0.5 s wait, a scale to
		// 0.2/0.28 (about 0.714) over 1 s, a 0.5 s fade, then it hides and clears isSwelling.
		if(swellingSpray.isTouched&&uvula.getRectangle().overlaps(swellingSpray.getRectangle())&&uvula.isVisible()&&!isSwelling){
			isSwelling=true;
			swellingSpray.isWorking();
			uvula.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(0.2f/0.28f, 0.2f/0.28f, 1),Actions.alpha(0,0.5f),Actions.run(new Runnable() {
				
				@Override
				public void run() {
					isSwelling=false;
					uvula.setVisible(false);
					
				}
			})));
		}
		
	}
	
	/**
	 * Maps state to an expression at (118, 554) on every unpaused frame. In state 0, fear_value
	 * picks the face: 1 gives state0_0, 2 gives state0_1 and 3 gives state0_2.
	 */
	public void chooseExpression(){
		switch(state){
		case 0:
			if(fear_value<2){
				expressionAct.setExpression(expressionManager.pass11state0_0, 118, 554);
			}
			else if(fear_value<3){
				expressionAct.setExpression(expressionManager.pass11state0_1, 118, 554);
			}
			else{
				expressionAct.setExpression(expressionManager.pass11state0_2, 118, 554);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass11state1, 118, 554);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass11state2, 118, 554);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass11state3, 118, 554);
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Closes the cue board after it has been open 6 s, and ticks each cue entry once its task's
	  * targets are done; each tick shows the picture, wiggles the board 5, -10, 5 degrees and
	  * shows the great popup. The !cue_tick[i].isVisible() guards make each tick fire once per
	  * run.
	  */
	 void cueBoardUpdate(float delta){
		 
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6 && cueGroup.getActions().size==0){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight() ,0.3f));
			}
		}
		
		// Entry 0 (drill) ticks when all three decays have alpha of 0 or less, before they are
		// filled.
		if(decay1.decay.getColor().a<=0 && decay2.decay.getColor().a<=0
				&& decay3.decay.getColor().a<=0 &&!cue_tick[0].isVisible()){
			cue_mark[0].setVisible(false);
			cue_image[0].setVisible(true);
			cue_tick[0].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		
		// Entry 1 (fillings) ticks when all three Decay actors are hidden.
		if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible() &&!cue_tick[1].isVisible()){
			cue_mark[1].setVisible(false);
			cue_image[1].setVisible(true);
			cue_tick[1].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		
		if(!tartarDown_2.isVisible()&&!tartarDown_5.isVisible()&&!tartarDown_6.isVisible()
				&&!tartarUp_2.isVisible()&&!tartarUp_5.isVisible() &&!cue_tick[2].isVisible()){
			cue_mark[2].setVisible(false);
			cue_image[2].setVisible(true);
			cue_tick[2].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()
				&&!residue5.isVisible()&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible() &&!cue_tick[3].isVisible()){
			cue_mark[3].setVisible(false);
			cue_image[3].setVisible(true);
			cue_tick[3].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		
		if(!pustule.isVisible()  &&!cue_tick[4].isVisible()){
			cue_mark[4].setVisible(false);
			cue_image[4].setVisible(true);
			cue_tick[4].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		if(!uvula.isVisible() &&!cue_tick[5].isVisible()){
			cue_mark[5].setVisible(false);
			cue_image[5].setVisible(true);
			cue_tick[5].setVisible(true);
			
			cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				 great.showGreat();
		}
		
		// With all six ticks showing, clearDisable runs; the touchable check keeps it from running
		// again.
		if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && cue_tick[4].isVisible() && cue_tick[5].isVisible() && clearGroup.getTouchable()!=Touchable.disabled){
		
			clearDisable();
		}
	}
	
	/**
	 * Clear action: removes the next stage of remaining targets with flashes, in the order decays,
	 * tartar, residues, pustule, uvula, so repeated calls walk the level to its end. Each target
	 * hides 0.2 s later through RemoveFlash, and flurryFirstUse(35) runs on every call.
	 */
	@Override
	public void removeDisease(){
		if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible()) {
			if (!tartarDown_2.isVisible() && !tartarDown_5.isVisible()
					&& !tartarDown_6.isVisible() && !tartarUp_2.isVisible()
					&& !tartarUp_5.isVisible()) {
				if (!residue1.isVisible() && !residue2.isVisible()
						&& !residue3.isVisible() && !residue4.isVisible()
						&& !residue5.isVisible() && !residue6.isVisible()
						&& !residue7.isVisible() && !residue8.isVisible()) {
					// Pustule before uvula, only one of them per call.
					if (pustule.isVisible()) {
						RemoveFlash(pustule.getX()+pustule.getWidth()/2, pustule.getY()+pustule.getHeight()/2, new Runnable() {
							@Override
							public void run() {
								pustule.setVisible(false);
							}
						});  
						
					} else if (uvula.isVisible()) {
						RemoveFlash(uvula.getX()+uvula.getWidth()/2, uvula.getY()+uvula.getHeight()/2, new Runnable() {
							@Override
							public void run() {
								uvula.setVisible(false);
							}
						});  

					}
				} else {
					if (residue1.isVisible()) {
						RemoveFlash(assets.teethPosition[0][3], new Runnable() {
							@Override
							public void run() {
								residue1.setVisible(false);
							}
						});
					}
					if (residue2.isVisible()) {
						RemoveFlash(assets.teethPosition[0][6], new Runnable() {
							@Override
							public void run() {
								residue2.setVisible(false);
							}
						});
					}
					if (residue3.isVisible()) {
						RemoveFlash(assets.teethPosition[0][4], new Runnable() {
							@Override
							public void run() {
								residue3.setVisible(false);
							}
						});
					}
					if (residue4.isVisible()) {
						RemoveFlash(assets.teethPosition[1][1], new Runnable() {
							@Override
							public void run() {
								residue4.setVisible(false);
							}
						});
					}
					if (residue5.isVisible()) {
						RemoveFlash(assets.teethPosition[1][4], new Runnable() {
							@Override
							public void run() {
								residue5.setVisible(false);
							}
						});
					}
					if (residue6.isVisible()) {
						RemoveFlash(assets.teethPosition[0][1], new Runnable() {
							@Override
							public void run() {
								residue6.setVisible(false);
							}
						});
					}
					if (residue7.isVisible()) {
						RemoveFlash(assets.teethPosition[1][7], new Runnable() {
							@Override
							public void run() {
								residue7.setVisible(false);
							}
						});
					}
					if (residue8.isVisible()) {
						RemoveFlash(assets.teethPosition[1][3], new Runnable() {
							@Override
							public void run() {
								residue8.setVisible(false);
							}
						});
					}
				}
			} else {
				if (tartarDown_2.isVisible()) {
					RemoveFlash(assets.teethPosition[1][2], new Runnable() {
						@Override
						public void run() {
							tartarDown_2.setVisible(false);
						}
					});
				}
				if (tartarDown_5.isVisible()) {
					RemoveFlash(assets.teethPosition[1][5], new Runnable() {
						@Override
						public void run() {
							tartarDown_5.setVisible(false);
						}
					});
				}
				if (tartarDown_6.isVisible()) {
					RemoveFlash(assets.teethPosition[1][6], new Runnable() {
						@Override
						public void run() {
							tartarDown_6.setVisible(false);
						}
					});
				}
				if (tartarUp_2.isVisible()) {
					RemoveFlash(assets.teethPosition[0][2], new Runnable() {
						@Override
						public void run() {
							tartarUp_2.setVisible(false);
						}
					});
				}
				if (tartarUp_5.isVisible()) {
					RemoveFlash(assets.teethPosition[0][5], new Runnable() {
						@Override
						public void run() {
							tartarUp_5.setVisible(false);
						}
					});
				}
			}
		} else {
			if (decay1.isVisible()) {
				RemoveFlash(decay1.getX()+decay1.getWidth()/2, decay1.getY()+decay1.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						// Setting the decay alpha to 0 as well keeps the drill cue condition
						// (alpha of 0 or less) true for decays removed this way.
						decay1.decay.getColor().a=0;
						decay1.setVisible(false);
					}
				});  
				
			}
			if (decay2.isVisible()) {
				RemoveFlash(decay2.getX()+decay2.getWidth()/2, decay2.getY()+decay2.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						decay2.decay.getColor().a=0;
						decay2.setVisible(false);
					}
				});  
				
			}
			if (decay3.isVisible()) {
				RemoveFlash(decay3.getX()+decay3.getWidth()/2, decay3.getY()+decay3.getHeight()/2, new Runnable() {
					@Override
					public void run() {
						decay3.decay.getColor().a=0;
						decay3.setVisible(false);
					}    
				});  
				
			}
		}
		flurryFirstUse(35);
	}
	/**
	 * Plays a pooled flash at a point; after 0.2 s the manager's own sequence runs the given
	 * runnable and then frees the manager back to flashPool, in that order.
	 */
	void RemoveFlash(final Vector2 point, final Runnable runnable ) {
		final float delayTime=0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Same as the point overload, but the flash goes at explicit x and y, here actor centres.
	 */
	void RemoveFlash(final float x,final float y, final Runnable runnable ) {
		final float delayTime=0.2f;
		final FlashEffectManager flashManager = flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime), Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}	
	/**
	 * Finish check, run every frame: once all eighteen targets are hidden and the level is not yet
	 * finished, it marks it finished, saves pass35 progress, ends touches, blocks tools, logs
	 * analytics and schedules the settlement sequence.
	 */
	void gameOver(){
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()
				&&!residue5.isVisible()&&!residue6.isVisible()&&!residue7.isVisible()&&!residue8.isVisible()
				&&!pustule.isVisible()&&!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()
				&&!uvula.isVisible()&&!tartarDown_2.isVisible()&&!tartarDown_5.isVisible()&&!tartarDown_6.isVisible()
				&&!tartarUp_2.isVisible()&&!tartarUp_5.isVisible()&&!gameIsFinish){
			// Set first, so this block runs only once; the sequence starts 1 s later on the game
			// stage, which keeps acting until the flash sets gameIsPause.
			gameIsFinish=true;
			stage.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable() {
				
				@Override
				public void run() {
					
					// Tray 1 drops to y = -250 over 0.5 s, and its end drives the rest: music
					// stops, the settlement sound plays, a photo is taken, the white flash fades
					// in over 0.3 s, the frame shows and the game stage pauses, a 0.5 s fade-out
					// and a 0.5 s wait follow, and then done slides in.
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f ,Interpolation.pow2In),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f, Interpolation.pow3In),Actions.run(new Runnable() {
								
								@Override
								public void run() {
									frame.setVisible(true);
									gameIsPause=true;
									flashSpine.showFlash();
									
								}
							}),Actions.fadeOut(0.5f),Actions.visible(false),Actions.delay(0.5f),Actions.run(new Runnable() {
								
								@Override
								public void run() {
									// The target y is 20 + 64·density·800/screenHeight, scaling a
									// density-based offset into the 800-unit stage; density 2 on a
									// 1600 px tall screen gives 20 + 64·2·0.5 = 84.
									done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(), 0.3f,Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										
										@Override
										public void run() {
											// Enabled only after its slide; this is also what lets
											// the back key leave.
											done.setTouchable(Touchable.enabled);
											if (!Data.getInstance().isAdFree()) {
												Platform.getHandler(MainActivity.getInstance())
														.sendEmptyMessage(5);
												
												// A further handler message is sent when
												// getInterrupt() is 2 or more, still only when
												// isAdFree() is false.
												if (Data.getInstance().getInterrupt() >= 2) {
							                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
							                    }
						                    }
										}
									})));
									
								}
							})));
						}
					})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f ,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(-pauseButton.getWidth(), pauseButton.getY(), 0.5f ,Interpolation.pow2In));
					
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(), cueGroup.getY(), 0.5f ,Interpolation.pow2In));
					moveOutTimingGroup();
					
					fadeOutClear();
				}
			})));
			Data.getInstance().getPrefs().putBoolean("pass35", true);
			Data.getInstance().getPrefs().flush();
			
			// Cancelling touch focus ends any drag in progress; isUsingProp then refuses new tool
			// touches.
			stage.cancelTouchFocus();	
			isUsingProp=true;
			
			  if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_35", false))
			     {
			      Map<String,String> params = new HashMap<String, String>();
			      params.put("level2", "level2_35");
			      FlurryAgent.logEvent("level", params);
			      
			      Data.getInstance().getFlurryPrefs().putBoolean("level2_35", true);
			      Data.getInstance().getFlurryPrefs().flush();
			     }
			  Map<String,String> params = new HashMap<String, String>();
			  params.put("relevel2", "relevel2_35");
			  FlurryAgent.logEvent("relevel", params);
			 
		}
	}
	
	/**
	 * Leaves a failed level the same way done and quit do, choosing the loading or selection
	 * screen by pTypeIsLow.
	 */
	@Override
	void failedBackClick(){
		AudioManager.getInstance().play(assets.sound_button_long);
		if (mainGame.pTypeIsLow) {

			assets.manager.unload("data/pass35atlas_low.atlas");
			assets.manager.unload("data/bg1atlas_low.atlas");

			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		} else {
			assets.manager.unload("data/pass35atlas.atlas");
			assets.manager.unload("data/bg1atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * The same energy-gated restart as the pause panel's replay button.
	 */
	@Override
	void failedReplayClick() {
		if (Data.getInstance().useEnergy()) {
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6); 
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level35Screen);

		} else {
			showPrompt("No energy, please wait OR buy");
			prompt_state = 1;
		}
	}


	/**
	 * Failure hook for this level: ends any drag, blocks tool touches and logs a failure event.
	 */
	@Override
	void GameFailedOther(){
		stage.cancelTouchFocus();
		isUsingProp=true;
		
		  Map<String,String> params = new HashMap<String, String>();
		  params.put("failednum", "failed_11");
		  FlurryAgent.logEvent("failed", params);
	}
}
