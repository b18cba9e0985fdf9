/*
 * Runs one timed dental level in which the player drags props from two sliding boards onto a mouth
 * scene to clear residue, tartar, four bad teeth, a wound and two swollen gums. show() loads the
 * level atlases, builds a game stage and a UI stage, and wires drag and gesture listeners that
 * change shared fields such as state, fear_value, isUsingProp and the per-task flags. Each
 * unpaused render frame picks the patient's expression from state; once play has started it also
 * runs checkCollision for prop-to-target hits, ticks the six-item cue board and checks gameOver.
 * When every target is gone or healed, the finish sequence saves the pass flag and reveals the
 * done button. Leaving the level unloads the atlases and switches screens, either at once or
 * through isCanSetScreen in render.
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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.IceBag;
import com.ixvelor.thedentist.props.Needle;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.Scalpel;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.ixvelor.thedentist.widgets.FirecrackerWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses inherited fields without declaring them, such as ui_stage, isUsingProp, gameIsStart,
 * gameIsFinish, isCanSetScreen and clearGroup. It also overrides the superclass hooks
 * removeDisease, GameFailedOther, failedBackClick and failedReplayClick.
 */
public class Level32Screen extends TimingScreen {

	/**
	 * Game-world stage holding the mouth, targets, prop boards and cue board. It is recreated on
	 * every show() and cleared in hide().
	 */
	GameStage stage;
	/**
	 * When true, render skips the expression, collision, cue, game-over, stage.act and countdown
	 * updates but still draws both stages. The pause button and back key set it, continue clears
	 * it, and the finish sequence sets it again once the frame appears.
	 */
	boolean gameIsPause;
	/**
	 * Praise popup shown each time a cue item gets its tick.
	 */
	ShowGreat great;

	/**
	 * Composite wound actor. Its pustule, residue1 and residue2 children and its cut and needle
	 * polygons drive the scalpel, tweezers and needle steps. Hiding the whole actor completes cue
	 * item 4.
	 */
	FirecrackerWound firecrackerWound;

	/**
	 * Single flash effect kept on the game stage and used when brushing finishes a tartar target;
	 * flashes for removeDisease come from flashPool instead.
	 */
	FlashEffectManager flashEfMg;
	/**
	 * Pool for RemoveFlash. Each obtained flash is added to ui_stage and freed after its callback
	 * has run.
	 */
	Pool<FlashEffectManager> flashPool;
	
	Image background;
	
	/**
	 * Targets the props must clear; a hidden target counts as removed. The four bad teeth are the
	 * exception: they are hidden as soon as the pliers grip them, and count as done only through
	 * the badTooth...IsHealed flags.
	 */
	CollisionImage residue1,residue2,tartarDown_2,tartarDown_6,tartarUp_2,badToothDown_4,badToothDown_5,badToothUp_4,badToothUp_5,swollenGums0,swollenGums1;
	/**
	 * Healthy teeth indexed [row][slot], with row 0 upper, row 1 lower and eight slots per row.
	 * Slots 4 and 5 start hidden under the bad-tooth images and later reappear as the
	 * replacements.
	 */
	Image teeth[][];
	/**
	 * Drawn on top of the wound while the tweezers hold a wound residue, and hidden again when the
	 * pulled residue is carried away.
	 */
	Image wound_cover;
	/**
	 * Half-transparent preview copy of the pliers. It is shown in the grip pose while the real
	 * pliers are dragged over a visible bad tooth, and it has no listeners of its own.
	 */
	Pliers _pliers;
	Tweezers tweezers;
	/**
	 * Draggable pliers. Once dropped on a bad tooth they stay there with their listeners stripped
	 * until the pull finishes.
	 */
	Pliers pliers;
	Scalpel scalpel;
	Needle needle;
	Brush brush;
	IceBag iceBag;
	TissueBox tissueBox;
	Fillings fillings;

	ExpressionAct expressionAct;
	ExpressionManager expressionManager;

	/**
	 * Expression selector read by chooseExpression: 0 idle, 1 pliers tapping, 2 scalpel on the
	 * pustule, 3 needle on the wound. Any other value leaves the current expression as it is.
	 */
	int state=0;

	/**
	 * Starts at 1 and gains 1 the first time each of the pliers, scalpel and needle is used. From
	 * 2 upward the idle expression switches to its second variant.
	 */
	float fear_value=1.0f;

	/**
	 * Guards the grab of a mouth residue in checkCollision, so the grab chain is not restarted on
	 * every frame while it runs. It goes back to true when the tweezers return.
	 */
	boolean isPinch=true;
	/**
	 * True from dropping the pliers on a bad tooth until the sixth tap pulls it; only while it is
	 * set do taps count in touchTimes.
	 */
	boolean isPull=false;
	/**
	 * Taps on a gripped tooth. The pull finishes on the tap that makes it exceed 5, so six taps in
	 * all, and the count then returns to 0.
	 */
	int touchTimes=0;
	/**
	 * Set when a bad tooth is gripped, and cleared by the first fling in the right direction on
	 * its replacement. This lets only one replacement be installed per pull.
	 */
	boolean isCanInstallNewTeeth=false;
	/**
	 * Accumulated scalpel drag on the pustule. Once it reaches the pustule's projected width, the
	 * wound is cut.
	 */
	float scalpelPanDisatence=0;
	/**
	 * True while the tweezers are free to grab a wound residue, and false from a grab until the
	 * pulled residue is carried off. Cue item 0 also requires it.
	 */
	boolean isClamp=true;
	/**
	 * Allows exactly one pull fling on the tweezers after they grip a wound residue.
	 */
	boolean isCanPull=false;
	/**
	 * First-use flags, so each of these tools adds to fear_value only once per play.
	 */
	boolean isUsePilers=false,isUseScalpel=false,isUseNeedle=false;
	/**
	 * Last vertical pan delta per tartar target: 1 is tartarDown_2, 2 is tartarDown_6, 3 is
	 * tartarUp_2. A pan counts as a stroke only when its product with this value is zero or
	 * negative, that is, when the direction reverses; the first pan always counts because the
	 * value starts at 0.
	 */
	float brushpanDirection1=0,brushpanDirection2=0,brushpanDirection3=0;
	/**
	 * Counted brushing distance per tartar target, in the same order. The target's alpha falls as
	 * this grows, and the target vanishes once alpha would be 0.2 or lower.
	 */
	float brushpanDistance1=0,brushpanDistance2=0,brushpanDistance3=0;
	/**
	 * Set only after a replacement tooth finishes sliding into place, or by removeDisease. All
	 * four are needed for cue item 1 and for gameOver.
	 */
	boolean badToothDown_4IsHealed,badToothDown_5IsHealed,badToothUp_4IsHealed,badToothUp_5IsHealed;
	/**
	 * True while a gum's 1-second fade-out runs, so no second fade is queued. Both swollen gums
	 * share this flag.
	 */
	boolean isIcing=false;
	/**
	 * Seconds the held ice bag has overlapped each swollen gum, summed from the frame delta in
	 * checkCollision. Moving the bag away does not reset them; only starting a fade does.
	 */
	float iceTime0=0,iceTime1=0;

	/**
	 * Local touch point stored by the touchDown of whichever prop is grabbed. The drag handlers
	 * add the offset from this point to the prop's position, which keeps the grabbed spot under
	 * the finger.
	 */
	float touchX,touchY;
	
	/**
	 * Builds no actors itself; everything is created in show() each time the screen is shown.
	 */
	public Level32Screen(final TheDentist mainGame, SpriteBatch batch,Assets assets) {
		super(mainGame, batch,assets);
	}
	
	/**
	 * Resets every per-play field so a replay starts fresh, and creates a new expression manager
	 * and flash pool. show() calls it before building any actor, because the listeners read these
	 * fields.
	 */
	void init(){

		expressionManager=new ExpressionManager(assets.pass32atlas,8);
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		state=0;
		fear_value=1.0f;
		isUsingProp=false;
		badToothUp_4IsHealed=false;
		badToothUp_5IsHealed=false;
		badToothDown_4IsHealed=false;
		badToothDown_5IsHealed=false;
		
		isUsePilers=false;
		isUseScalpel=false;
		isUseNeedle=false;
		scalpelPanDisatence=0;
		brushpanDirection1=0;
		brushpanDirection2=0;
		brushpanDirection3=0;
		brushpanDistance1=0;
		brushpanDistance2=0;
		brushpanDistance3=0;
		isPinch=true;
		isPull=false;
		touchTimes=0;
		isCanInstallNewTeeth=false;
		scalpelPanDisatence=0;
		isClamp=true;
		isCanPull=false;
		isIcing=false;
		iceTime0=0;
		iceTime1=0;
		cueShowTime=0;
		
		// A fresh pool each play, whose flashes are created on demand through newObject.
		flashPool=new Pool<FlashEffectManager>() {
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}
		};
	}


	/**
	 * Clears the screen to black and, unless paused, updates the expression. Once gameIsStart is
	 * set it also runs collisions, the cue board and the finish check, before acting the game
	 * stage and counting down. Both stages are drawn even while paused, so the pause panel appears
	 * over a frozen scene.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(!gameIsPause){
			chooseExpression();

			// Gameplay checks wait for gameIsStart; until then only the stage animations and the
			// countdown run.
			if(gameIsStart){
				checkCollision();
				cueBoardUpdate(delta);
				gameOver();
			}
			
			stage.act();
			
			// countDown runs only on unpaused frames, so the countdown halts while the game is
			// paused.
			countDown(delta);
		}
		
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		
		// isCanSetScreen is raised by the back key, either from the pause panel or after the level
		// ends. The atlases are unloaded first because show() loads them again. With pTypeIsLow
		// the game goes to loadingResoureScreen with state 49; otherwise it goes straight to
		// selectTimingScreen.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass32atlas_low.atlas");
				assets.manager.unload("data/bg3atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(49);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else{
				assets.manager.unload("data/pass32atlas.atlas");
				assets.manager.unload("data/bg3atlas.atlas");
				mainGame.setScreen(mainGame.selectTimingScreen);
			}
		}
		
		super.render(delta);
	}
	
	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Blocks until the level atlases are loaded, picking the _low variants when
	 * mainGame.pTypeIsLow is set. It then runs init, builds both stages and every actor and
	 * listener, starts the level and logs analytics events. Because all of this is rebuilt here,
	 * replay works by setting this same screen again.
	 */
	@Override
	public void show() {
		// Each atlas is queued only if it is absent; the empty loop calls AssetManager.update
		// until the queue finishes, and the loaded atlas is stored into assets.
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass32atlas_low.atlas")){
				assets.manager.load("data/pass32atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.pass32atlas = assets.manager.get("data/pass32atlas_low.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas_low.atlas")){
				assets.manager.load("data/bg3atlas_low.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas",TextureAtlas.class);
			}
		}else{
			if(!assets.manager.isLoaded("data/pass32atlas.atlas")){
				assets.manager.load("data/pass32atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.pass32atlas = assets.manager.get("data/pass32atlas.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg3atlas.atlas")){
				assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
				while (!assets.manager.update()) {}
				assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas",TextureAtlas.class);
			}
		}
		
		// init must run before the actors are built, since it creates the expressionManager and
		// flashPool used below.
		init();

		stage=new GameStage(480, 800,false,batch);
		// Back-key handling, checked in priority order. First it closes the platform's small
		// full-screen view if that is showing, by sending message 16. Otherwise it closes the
		// prompt, or the store. During play it pauses, or quits if already paused. After the
		// finish it leaves once a finish button has become touchable.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}else{
						if(promptGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f,0.8f),Actions.visible(false)));
						}else if(storeGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(Actions.sequence(
									Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f,0.0f,0.2f),Actions.moveTo(240, 400,0.2f)),
									Actions.visible(false)));
							black_cover.addAction(Actions.sequence(Actions.alpha(0.0f,0.2f),Actions.visible(false))); 
						}else{
							// A second back press while paused quits: it sets isCanSetScreen so
							// render unloads the atlases and switches screens. It also logs the
							// level3_32 event once, guarded by a flag saved in the flurry prefs.
							if(gameIsStart&&!gameIsFinish){
								if(pauseGroup.isVisible()){
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen=true;	
									if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_32", false)){
										Map<String,String> map=new HashMap<String, String>();
										map.put("level3", "level3_32");
										FlurryAgent.logEvent("level", map);
										Data.getInstance().getFlurryPrefs().putBoolean("level3_32", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								}else{
									AudioManager.getInstance().play(assets.sound_button_short);
									if(!Data.getInstance().isAdFree()){
										Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);						
									}
									pauseGroup.setVisible(true);
									pause_black_cover.setVisible(true);
									gameIsPause=true;
								}
							}else if(gameIsFinish){
								if(done.getTouchable()==Touchable.enabled||failed_backButton.getTouchable()==Touchable.enabled){
									AudioManager.getInstance().play(assets.sound_button_long);
									isCanSetScreen=true;	
								}
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
	
		// The UI stage shares the batch and the 480x800 virtual size with the game stage. The
		// multiplexer is given ui_stage first, then the game stage.
		ui_stage=new Stage(480, 800,false,batch);
		NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(multiplexer);

		background=new Image(assets.bg3atlas.findRegion("background"));
		stage.addActor(background);
		
		wealthy=new Image(assets.pass32atlas.findRegion("wealthy"));
		wealthy.setPosition(39, 0);
		stage.addActor(wealthy);

		expressionAct =new ExpressionAct();
		stage.addActor(expressionAct);
		
		firecrackerWound=new FirecrackerWound(assets.pass32atlas);
		firecrackerWound.setPosition(114, 331);
		firecrackerWound.setRotation(45);
		stage.addActor(firecrackerWound);
		
		wound_cover=new Image(assets.pass32atlas.findRegion("wound_cover"));
		wound_cover.setPosition(firecrackerWound.getX(), firecrackerWound.getY());
		wound_cover.setRotation(firecrackerWound.getRotation());
		wound_cover.setVisible(false);
		stage.addActor(wound_cover);
		
		// Builds all 16 tooth images from the four regions toothup 0..3. Slot 7-i is slot i
		// mirrored horizontally, and the lower row is flipped vertically, so toothup i feeds
		// [0][i], [0][7-i], [1][i] and [1][7-i]. For example, i=1 fills slots 1 and 6 in both
		// rows.
		teeth=new Image[2][8];
		for(int i=0;i<4;i++){
			teeth[0][i]=new Image(assets.pass32atlas.findRegion("toothup", i));
			teeth[0][i].setPosition(assets.teethPosition[0][i].x,assets.teethPosition[0][i].y);
			stage.addActor(teeth[0][i]);
		
			// A new TextureRegion per copy is needed because flip changes a region in place.
			// Flipping the atlas region itself would alter every image that uses it.
			TextureRegion tempTexture=new TextureRegion(assets.pass32atlas.findRegion("toothup", i));
			tempTexture.flip(true, false);
			teeth[0][7-i]=new Image(tempTexture);
			teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x,assets.teethPosition[0][7-i].y);
			stage.addActor(teeth[0][7-i]);
			
			tempTexture=new TextureRegion(assets.pass32atlas.findRegion("toothup", i));
			tempTexture.flip(false, true);
			teeth[1][i]=new Image(tempTexture);
			teeth[1][i].setPosition(assets.teethPosition[1][i].x,assets.teethPosition[1][i].y);
			stage.addActor(teeth[1][i]);
			
			tempTexture=new TextureRegion(assets.pass32atlas.findRegion("toothup", i));
			tempTexture.flip(true, true);
			teeth[1][7-i]=new Image(tempTexture);
			teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x,assets.teethPosition[1][7-i].y);
			stage.addActor(teeth[1][7-i]);
		}
		// Slots 4 and 5 in both rows hold the bad teeth. Their healthy images stay hidden until a
		// finished pull or removeDisease reveals them.
		teeth[0][4].setVisible(false);
		teeth[0][5].setVisible(false);
		teeth[1][4].setVisible(false);
		teeth[1][5].setVisible(false);
		
		// The bad teeth sit exactly on slots 4 and 5 and are added after the healthy teeth, so
		// they draw on top.
		badToothUp_4 =new CollisionImage(assets.pass32atlas.findRegion("badtoothup", 4));
		badToothUp_4.setPosition(assets.teethPosition[0][4].x,assets.teethPosition[0][4].y);
		stage.addActor(badToothUp_4);
		
		badToothUp_5 =new CollisionImage(assets.pass32atlas.findRegion("badtoothup", 5));
		badToothUp_5.setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y);
		stage.addActor(badToothUp_5);
		
		badToothDown_4=new CollisionImage(assets.pass32atlas.findRegion("badtoothdown", 4));
		badToothDown_4.setPosition(assets.teethPosition[1][4].x,assets.teethPosition[1][4].y);
		stage.addActor(badToothDown_4);
		
		badToothDown_5=new CollisionImage(assets.pass32atlas.findRegion("badtoothdown", 5));
		badToothDown_5.setPosition(assets.teethPosition[1][5].x,assets.teethPosition[1][5].y);
		stage.addActor(badToothDown_5);
		
		// residue1 sits on upper slot 7 and residue2 on lower slot 3, each shifted by a fixed
		// offset from that slot.
		residue1=new CollisionImage(assets.pass32atlas.findRegion("residue", 0));
		residue1.setPosition(assets.teethPosition[0][7].x-10,assets.teethPosition[0][7].y+20);
		stage.addActor(residue1);
		
		residue2=new CollisionImage(assets.pass32atlas.findRegion("residue", 1));
		residue2.setPosition(assets.teethPosition[1][3].x,assets.teethPosition[1][3].y+15);
		stage.addActor(residue2);

		tartarDown_2=new CollisionImage(assets.pass32atlas.findRegion("tartardown",2));
		tartarDown_2.setPosition(assets.teethPosition[1][2].x,assets.teethPosition[1][2].y);
		stage.addActor(tartarDown_2);
		
		tartarDown_6=new CollisionImage(assets.pass32atlas.findRegion("tartardown",6));
		tartarDown_6.setPosition(assets.teethPosition[1][6].x,assets.teethPosition[1][6].y);
		stage.addActor(tartarDown_6);

		tartarUp_2=new CollisionImage(assets.pass32atlas.findRegion("tartarup",2));
		tartarUp_2.setPosition(assets.teethPosition[0][2].x,assets.teethPosition[0][2].y+31);
		stage.addActor(tartarUp_2);
		
		// Added after the tartar images, so its flash draws above them.
		flashEfMg=new FlashEffectManager();
		stage.addActor(flashEfMg);
		
		// The swollen gums use fixed coordinates rather than teethPosition, and are added after
		// the flash so they draw above it.
		swollenGums0=new CollisionImage(assets.pass32atlas.findRegion("swollen_gums",0));
		swollenGums0.setPosition(281,435);
		stage.addActor(swollenGums0);
		
		swollenGums1=new CollisionImage(assets.pass32atlas.findRegion("swollen_gums",1));
		swollenGums1.setPosition(127,242);
		stage.addActor(swollenGums1);
		
		// The boards must exist before the props below are added to them.
		initPropsBoard();
		
		tweezers =new Tweezers(assets.pass32atlas, assets);
		// Props are centred at fractions of the 480 width over propsNum+1 slots, then shifted by
		// half their width plus a small offset. With propsNum 5, 1440/6 = 240 for the tweezers,
		// 480/6 = 80 for the pliers and 2400/6 = 400 for the scalpel.
		tweezers.setPosition(1440/(propsNum+1)-tweezers.getWidth()/2+10,0);
		tweezers.setResetPosition(1440/(propsNum+1)-tweezers.getWidth()/2+10,0);
		// Kept in a field because checkCollision removes touch focus and clears the tweezers'
		// listeners while a grab animates, then re-adds this same listener.
		tweezersListener=new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				// While another prop is in use, touchDown returns false, so this prop ignores the
				// touch entirely.
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard.toFront();
					tweezers.isTouched=true;
					tweezers.toFront();
					// Grabbing any prop slides an open cue board back to x = -131, where it only
					// peeks in from the left.
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=tweezers.getX();
				float newY=tweezers.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				tweezers.setPosition(newX, newY);

			};

			// Dropping the tweezers sends them back to their reset spot. Grabs are detected per
			// frame in checkCollision, not on release.
			public void touchUp (InputEvent event, float x, float y,int pointer, int button) {
				tweezers.isTouched=false;
				tweezers.reset();
			};
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);
		
		_pliers=new Pliers(assets.pass32atlas, assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);

		pliers =new Pliers(assets.pass32atlas, assets);
		pliers.setPosition(480/(propsNum+1)-pliers.getWidth()/2,-10);
		pliers.setResetPosition(480/(propsNum+1)-pliers.getWidth()/2,-10);
		// Kept in a field because a successful drop strips it with pliers.clear, and
		// checkCollision adds it back after the pull.
		plierListener=new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard.toFront();
					pliers.toFront();
					pliers.clip();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=pliers.getX();
				float newY=pliers.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				pliers.setPosition(newX, newY);
				
				// Preview step: the first visible bad tooth the dragged pliers overlap, in the
				// order lower 4, lower 5, upper 4, upper 5, gets the half-transparent copy in the
				// grip pose. Lower teeth use a 180-degree rotation with y = toothY - height/3 +
				// 10; upper teeth stay upright with y = toothY + 2·height/3 - pliers height.
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&badToothDown_4.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_4.getX()+badToothDown_4.getWidth()/2-_pliers.getWidth()/2,badToothDown_4.getY()-badToothDown_4.getHeight()*1/3f+10);
					_pliers.prepareForPull(badToothDown_4);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&badToothDown_5.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(180);
					_pliers.setPosition(badToothDown_5.getX()+badToothDown_5.getWidth()/2-_pliers.getWidth()/2,badToothDown_5.getY()-badToothDown_5.getHeight()*1/3f+10);
					_pliers.prepareForPull(badToothDown_5);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&badToothUp_4.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_4.getX()+badToothUp_4.getWidth()/2-pliers.getWidth()/2,badToothUp_4.getY()+badToothUp_4.getHeight()*2/3f-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_4);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
					_pliers.resetPosition();
					_pliers.setRotation(0);
					_pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3f-pliers.getHeight());
					_pliers.prepareForPull(badToothUp_5);
					_pliers.setVisible(true);
					_pliers.getColor().a=0.5f;
				}else{
					_pliers.setVisible(false);
				}
			};

			// Dropping over a visible bad tooth locks the pliers onto it in the same pose as the
			// preview. Touch focus is released, listeners and actions are removed, isUsingProp
			// blocks the other props, and isPull lets checkCollision count taps. Dropping anywhere
			// else just resets the pliers.
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&badToothDown_4.isVisible()){
					_pliers.setVisible(false);
					isUsingProp=true;
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_4.getX()+badToothDown_4.getWidth()/2-pliers.getWidth()/2,badToothDown_4.getY()-badToothDown_4.getHeight()*1/3f+10);
					// Touch focus is released before clear() strips the listeners, so the current
					// drag ends here; checkCollision adds plierListener back after the pull.
					stage.removeTouchFocus(plierListener,pliers, pliers,0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					// Hiding the bad tooth exposes its slot. The neighbouring bad tooth, or its
					// healthy tooth once healed, is brought to the front of the stage so it draws
					// above the pliers.
					badToothDown_4.setVisible(false);
					if(badToothDown_5.isVisible()){
						badToothDown_5.toFront();
					}else{
						teeth[1][5].toFront();
					}
					
					// Both flags are raised here. checkCollision accepts taps only while isPull is
					// set, the bad image is hidden and the replacement is not yet shown.
					isCanInstallNewTeeth=true;
					isPull=true;
				}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&badToothDown_5.isVisible()){
					_pliers.setVisible(false);
					isUsingProp=true;
					pliers.setRotation(180);
					pliers.setPosition(badToothDown_5.getX()+badToothDown_5.getWidth()/2-pliers.getWidth()/2,badToothDown_5.getY()-badToothDown_5.getHeight()*1/3f+10);
					stage.removeTouchFocus(plierListener,pliers, pliers,0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothDown_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothDown_5.setVisible(false);
					teeth[1][6].toFront();
					isCanInstallNewTeeth=true;
					isPull=true;
				}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&badToothUp_4.isVisible()){
					_pliers.setVisible(false);
					isUsingProp=true;
					pliers.setPosition(badToothUp_4.getX()+badToothUp_4.getWidth()/2-pliers.getWidth()/2,badToothUp_4.getY()+badToothUp_4.getHeight()*2/3f-pliers.getHeight());
					stage.removeTouchFocus(plierListener,pliers, pliers,0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_4);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_4.setVisible(false);
					if(badToothUp_5.isVisible()){
						badToothUp_5.toFront();
					}else{
						teeth[0][5].toFront();
					}
					// Upper grips also lift swollenGums0 above the pliers while it is still
					// visible, and the slot-5 grip does the same for residue1.
					if(swollenGums0.isVisible()){
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth=true;
					isPull=true;
				}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
					_pliers.setVisible(false);
					isUsingProp=true;
					pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3f-pliers.getHeight());
					stage.removeTouchFocus(plierListener,pliers, pliers,0, 0);
					pliers.clear();
					pliers.prepareForPull(badToothUp_5);
					AudioManager.getInstance().play(assets.sound_pliers_caught);
					badToothUp_5.setVisible(false);
					teeth[0][6].toFront();
					if(residue1.isVisible()){
						residue1.toFront();
					}
					if(swollenGums0.isVisible()){
						swollenGums0.toFront();
					}
					isCanInstallNewTeeth=true;
					isPull=true;
				}else{
					pliers.reset();
				}
				
			};
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);
		
		scalpel=new Scalpel(assets.pass32atlas);
		scalpel.setPosition(2400/(propsNum+1)-scalpel.getWidth()/2,-10);
		scalpel.setResetPosition(2400/(propsNum+1)-scalpel.getWidth()/2,-10);
		scalpel.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard.toFront();
					scalpel.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=scalpel.getX();
				float newY=scalpel.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				scalpel.setPosition(newX, newY);
				
			};

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Releasing the scalpel before the cut resets the expression to idle; after a cut,
				// the beCut callback does that instead.
				if(!firecrackerWound.isCut){
					state=0;
				}
				scalpel.reset();
			};
		});
		// Cuts only while the scalpel tip is inside the visible pustule polygon and the pan moves
		// left and down, with both deltas negative. Each such pan adds |dx|+|dy|, capped at the
		// pustule's projected width, and the cut fires once the total reaches that width. Dividing
		// by 57.18 turns the degrees into roughly radians. At 45 degrees, |sin|+|cos| is about
		// 1.41, so a pustule 40 wide needs about 57 units of qualifying drag.
		scalpel.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				if(firecrackerWound.getPustulePolygon().contains(scalpel.getScalpelPoint().x,scalpel.getScalpelPoint().y)&&firecrackerWound.pustule.isVisible()){
					state=2;
					
					if(!isUseScalpel){
						isUseScalpel=true;
						fear_value+=1;
					}
					if(deltaX<0&&deltaY<0){
						// Stopping before playing restarts the scalpel sound on each qualifying
						// pan.
						AudioManager.getInstance().stopSound(assets.sound_scalpel);
						AudioManager.getInstance().play(assets.sound_scalpel);
						// One large pan is capped at the full projected width, so a single fast
						// swipe can finish the cut.
						if(Math.abs(deltaX)+Math.abs(deltaY)>=45f){
							scalpelPanDisatence+=(Math.abs(MathUtils.sin(firecrackerWound.getRotation()/57.18f))+Math.abs(MathUtils.cos(firecrackerWound.getRotation()/57.18f)))*firecrackerWound.pustule.getWidth();
						}else{
							scalpelPanDisatence+=Math.abs(deltaX)+Math.abs(deltaY);
						}
						if(scalpelPanDisatence>=(Math.abs(MathUtils.sin(firecrackerWound.getRotation()/57.18f))+Math.abs(MathUtils.cos(firecrackerWound.getRotation()/57.18f)))*firecrackerWound.pustule.getWidth()){
							firecrackerWound.beCut(new Runnable() {
								@Override
								public void run() {
									state=0;
								}
							});
						}
					} 
				}
			}
		});
		propsBoard.addActor(scalpel);
		
		needle =new Needle(assets.pass32atlas);
		needle.setPosition(1440/(propsNum+1)-needle.getWidth()/2,0);
		needle.setResetPosition(1440/(propsNum+1)-needle.getWidth()/2,0);
		
		needle.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard2.toFront();
					needle.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=needle.getX();
				float newY=needle.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				needle.setPosition(newX, newY);
			};

			// Releasing the needle always resets the expression to idle.
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				state=0;
				needle.reset();
			};
			
		});
		
		needle.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// The needle works only after the pustule and both wound residues are gone. The
				// tip is tested against effect polygons 1 to 4 in order, and the first polygon
				// that contains it receives the pan delta through needlePan. If the wound is
				// hidden or not ready, the expression falls back to idle; if the wound is ready
				// but the tip is in no polygon, the expression is left as it is.
				if(firecrackerWound.isVisible()&&!firecrackerWound.residue1.isVisible()&&!firecrackerWound.residue2.isVisible()&&!firecrackerWound.pustule.isVisible()){
					if(firecrackerWound.getNeedleEffectPolygon(1).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state=3;
						if(!isUseNeedle){
							isUseNeedle=true;
							fear_value+=1;
						}
						firecrackerWound.needlePan(1,deltaX,deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(2).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state=3;
						if(!isUseNeedle){
							isUseNeedle=true;
							fear_value+=1;
						}
						firecrackerWound.needlePan(2,deltaX,deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(3).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state=3;
						if(!isUseNeedle){
							isUseNeedle=true;
							fear_value+=1;
						}
						firecrackerWound.needlePan(3,deltaX,deltaY);
					}else if(firecrackerWound.getNeedleEffectPolygon(4).contains(needle.getNeedlePoint().x,needle.getNeedlePoint().y)){
						state=3;
						if(!isUseNeedle){
							isUseNeedle=true;
							fear_value+=1;
						}
						firecrackerWound.needlePan(4,deltaX,deltaY);
					}
				}else{
					state=0;
				}
			}
		});
		propsBoard2.addActor(needle);
		
		brush=new Brush(assets.pass32atlas, assets);
		// Board-two props use the same sixth-of-width scheme: 960/6 = 160 for the brush and 1920/6
		// = 320 for the ice bag, relative to propsBoard2.
		brush.setPosition(960/(propsNum+1)-brush.getWidth()/2-20,0);
		brush.setResetPosition(960/(propsNum+1)-brush.getWidth()/2-20,0);
		brush.addListener(new InputListener(){			
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard2.toFront();
					brush.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=brush.getX();
				float newY=brush.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				brush.setPosition(newX, newY);
			};

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				brush.reset();
			};
		});
		
		brush.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Each tartar target is brushed independently by the same rule. A pan over a
				// visible target that is not yet transparent counts only when its vertical
				// direction reverses. The counted amount is |dy|, capped at 0.75 of the target's
				// height, and alpha becomes 1 - distance/(3·height). For a target 40 high, alpha
				// reaches 0.2 at 96 units, so the tartar flashes and vanishes after 96 units of
				// counted strokes.
				if(tartarDown_2.getRectangle().overlaps(brush.getRectangle())&&tartarDown_2.isVisible()&&tartarDown_2.getColor().a>0){
					if(brushpanDirection1*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarDown_2.getHeight()*0.75){
							brushpanDistance1+=tartarDown_2.getHeight()*0.75;
						}else{
							brushpanDistance1+=Math.abs(deltaY);
						}
						if(1-brushpanDistance1/(3*tartarDown_2.getHeight())>0.2){
							tartarDown_2.getColor().a=1-brushpanDistance1/(3*tartarDown_2.getHeight());
						}else{
							flashEfMg.showFlash(assets.teethPosition[1][2]);
							tartarDown_2.getColor().a=0;
							tartarDown_2.setVisible(false);
						}
						
					}
					// Stored on every pan over the target, counted or not, so the next pan is
					// compared with the latest direction.
					brushpanDirection1=deltaY;
				}

				if(tartarDown_6.getRectangle().overlaps(brush.getRectangle())&&tartarDown_6.isVisible()&&tartarDown_6.getColor().a>0){
					if(brushpanDirection2*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarDown_6.getHeight()*0.75){
							brushpanDistance2+=tartarDown_6.getHeight()*0.75;
						}else{
							brushpanDistance2+=Math.abs(deltaY);
						}
						if(1-brushpanDistance2/(3*tartarDown_6.getHeight())>0.2){
							tartarDown_6.getColor().a=1-brushpanDistance2/(3*tartarDown_6.getHeight());
						}else{
							flashEfMg.showFlash(assets.teethPosition[1][6]);
							tartarDown_6.getColor().a=0;
							tartarDown_6.setVisible(false);
						}
						
					}
					brushpanDirection2=deltaY;
				}
				
				if(tartarUp_2.getRectangle().overlaps(brush.getRectangle())&&tartarUp_2.isVisible()&&tartarUp_2.getColor().a>0){
					if(brushpanDirection3*deltaY<=0){
						brush.brush();
						if(Math.abs(deltaY)>=tartarUp_2.getHeight()*0.75){
							brushpanDistance3+=tartarUp_2.getHeight()*0.75;
						}else{
							brushpanDistance3+=Math.abs(deltaY);
						}
						if(1-brushpanDistance3/(3*tartarUp_2.getHeight())>0.2){
							tartarUp_2.getColor().a=1-brushpanDistance3/(3*tartarUp_2.getHeight());
						}else{
							flashEfMg.showFlash(assets.teethPosition[0][2]);
							tartarUp_2.getColor().a=0;
							tartarUp_2.setVisible(false);
						}
						
					}
					brushpanDirection3=deltaY;
				}
			}
		});
		
		propsBoard2.addActor(brush);
		
		iceBag=new IceBag(assets.pass32atlas);
		iceBag.setPosition(1920/(propsNum+1)-iceBag.getWidth()/2+20, 0);
		iceBag.setResetPosition(1920/(propsNum+1)-iceBag.getWidth()/2+20, 0);
		iceBag.addListener(new InputListener(){			
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard2.toFront();
					// isTouched is what checkCollision reads to decide whether the bag is being
					// held over a gum.
					iceBag.isTouched=true;
					iceBag.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,
					int pointer) {
				float newX=iceBag.getX();
				float newY=iceBag.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				iceBag.setPosition(newX, newY);
			};

			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				iceBag.isTouched=false;
				iceBag.reset();
			};
		});
		
		propsBoard2.addActor(iceBag);
		
		tissueBox=new TissueBox(assets.pass32atlas);
		tissueBox.setPosition(160-tissueBox.getWidth()/2+10, 10);
		tissueBox.setResetPosition(160-tissueBox.getWidth()/2+10, 10);
		tissueBox.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					// Moves the prop so the tissue's centre lands on the touch point, measured
					// from the box's position.
					tissueBox.setPosition(tissueBox.box.getX()+x-tissueBox.tissue.getWidth()/2,tissueBox.box.getY()+y-tissueBox.tissue.getHeight()/2);
					tissueBox.tissue.setVisible(true);
					propsBoard.toFront();
					tissueBox.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};
			
			public void touchDragged (InputEvent event, float x, float y,int pointer) {
				// Each drag event adds an instant moveBy equal to the finger's offset from the
				// tissue centre.
				tissueBox.addAction(Actions.moveBy(x-tissueBox.tissue.getWidth()/2,y-tissueBox.tissue.getHeight()/2));
			};
			
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Actions.after waits for the 0.2-second slide off to the right before reset puts
				// the box back.
				tissueBox.addAction(Actions.moveTo(480,154,0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			};
		});
		propsBoard.addActor(tissueBox);
		
		fillings=new Fillings(assets.pass32atlas, assets);
		fillings.setPosition(320-fillings.getWidth()/2+10,0);
		fillings.setResetPosition(320-fillings.getWidth()/2+10,0);
		fillings.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				if(isUsingProp){
					return false;
				}else{
					touchX=x;
					touchY=y;
					propsBoard.toFront();
					fillings.isTouched=true;
					fillings.toFront();
					if(cueGroup.getX()>=0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
					return true;
				}
			};

			public void touchDragged (InputEvent event, float x, float y,int pointer) {
				float newX=fillings.getX();
				float newY=fillings.getY();
				if(x!=touchX){
					newX=newX+(x-touchX);
				}
				if(y!=touchY){
					newY=newY+(y-touchY);
				}
				fillings.setPosition(newX, newY);
			};
			
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				fillings.isTouched=false;
				fillings.reset();
			};
		});
		propsBoard.addActor(fillings);
		
		// The cue board slides between x = 0, open, and x = -131, peeking. A click or a horizontal
		// fling toggles it, but only when no slide is already running. The -50 threshold decides
		// the direction, and opening resets cueShowTime so the auto-close waits another 6 seconds.
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, (730-cue_board.getHeight()),0.3f));
					}else{
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
				}
			}

		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(cueGroup.getActions().size==0){
					if(cueGroup.getX()<=-50&&velocityX>0){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, (730-cue_board.getHeight()),0.3f));
					}else if(cueGroup.getX()>-50&&velocityX<0){
						cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
					}
				}
			}
		});
		
		stage.addActor(cueGroup);
		
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off screen to the left, and GameStart slides it to x = 0. The y value keeps
		// the board's top at 730.
		cueGroup.setPosition(0-cue_board.getWidth(),730-cue_board.getHeight());
		// The origin is set at the board's centre so the tick wobble rotates it about its middle.
		cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
		
		// Six checkboxes in a 2-column grid: i%2 picks the column, 58 apart, and i/2 picks the
		// row, 45 apart. For example, i=3 sits at x = 45 + 58 = 103, y = height - 55 - 45.
		cue_checkbox=new Image[6];
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox")); 
			cue_checkbox[i].setPosition(45+i%2*58,cue_board.getHeight()-55-i/2*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick=new Image[6];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(45+i%2*58,cue_board.getHeight()-55-i/2*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_mark=new Image[6];
		cue_image=new Image[6];
		
		// The order matches the cue items ticked in cueBoardUpdate: 0 tweezers, 1 pliers, 2 brush,
		// 3 scalpel, 4 needle, 5 ice bag. Each image starts hidden under a question mark at the
		// same grid spot.
		cue_image[0]=new Image(assets.pass32atlas.findRegion("cue_tweezers"));
		cue_image[1]=new Image(assets.pass32atlas.findRegion("cue_pliers"));
		cue_image[2]=new Image(assets.pass32atlas.findRegion("cue_brush"));
		cue_image[3]=new Image(assets.pass32atlas.findRegion("cue_scalpel"));
		cue_image[4]=new Image(assets.pass32atlas.findRegion("cue_needle"));
		cue_image[5]=new Image(assets.pass32atlas.findRegion("cue_ice_bag"));
		for(int i=0;i<cue_image.length;i++){
			cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
			cue_mark[i].setPosition(10+i%2*58,cue_board.getHeight()-60-i/2*45);
			cueGroup.addActor(cue_mark[i]);
			
			cue_image[i].setPosition(10+i%2*58,cue_board.getHeight()-60-i/2*45);
			cue_image[i].setVisible(false);
			cueGroup.addActor(cue_image[i]);
		}
		
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		
		// initTotalTime receives 50 for this level. The timing group and clear control set up here
		// are slid in later by GameStart.
		initTotalTime(50);
		initTiming();
		initClear();
		
		Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// Starts off screen at x = -90 and slides to x = 10 in GameStart.
		pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					// Pausing sends message 5 to the platform handler unless the player is
					// ad-free; continue sends message 6.
					if(!Data.getInstance().isAdFree()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);						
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
		// The empty ClickListener makes the dim cover handle the touches it receives, so the scene
		// beneath does not react while paused.
		pause_black_cover.addListener(new ClickListener());
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		
		pauseGroup=new Group();
		pauseGroup.setPosition(20,325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		
		// A nine-patch with 20-pixel borders and a stretched 400x160 middle gives a 440x200 pause
		// panel.
		NinePatch patch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		patch.setMiddleHeight(160);
		patch.setMiddleWidth(400);
		pauseBoard=new Image(patch);
		pauseGroup.addActor(pauseBoard);
		
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		// The title is centred horizontally, with its lower half overlapping the panel's top edge.
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(30, 40);
		// Quit leaves at once rather than through isCanSetScreen, unloading the level atlases
		// first. It logs the same once-only level3_32 event as the back-key quit.
		quitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass32atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass32atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
					mainGame.setScreen(mainGame.selectTimingScreen);
				}
				
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_32", false)){
					Map<String,String> map=new HashMap<String, String>();
					map.put("level3", "level3_32");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_32", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		
		Button.ButtonStyle replayButtonStyle=new Button.ButtonStyle();
		replayButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
		replayButton=new NewButton(replayButtonStyle);
		replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
		replayButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Replay spends energy through useEnergy. On success it sets this same screen
				// again, so show() rebuilds everything. Without energy it shows a prompt and sets
				// prompt_state to 1.
				if(Data.getInstance().useEnergy()){
					Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
					AudioManager.getInstance().stopMusic();
					AudioManager.getInstance().play(assets.sound_button_long);
					mainGame.setScreen(mainGame.level32Screen);
				}else{
					showPrompt("No energy, please wait OR buy");
					prompt_state=1;
				}
			}
			
		});
		pauseGroup.addActor(replayButton);
		
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30, 40);
		continueButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
				pauseGroup.setVisible(false);
				pause_black_cover.setVisible(false);
				gameIsPause=false;
			}
			
		});
		pauseGroup.addActor(continueButton);
		
		// The frame and the white flash cover are shown only by the finish sequence in gameOver.
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);

		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480,800);
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
			
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// Waits below the screen at y = -100, untouchable, until gameOver slides it in and enables
		// it.
		done.setPosition(480/2-done.getWidth()/2, -100);
		done.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass32atlas_low.atlas");
					assets.manager.unload("data/bg3atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(49);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else{
					assets.manager.unload("data/pass32atlas.atlas");
					assets.manager.unload("data/bg3atlas.atlas");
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
		
		// super.show runs after all actors exist. GameStart then slides the controls in.
		super.show();
		GameStart();
		
		// level1_32 is logged once, guarded by a flag saved in the flurry prefs, while relevel1_32
		// is logged on every show.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_32", false)){
			Map<String,String> map=new HashMap<String, String>();
			map.put("level1", "level1_32");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_32", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("relevel1", "relevel1_32");
		FlurryAgent.logEvent("relevel", map);
	}

	/**
	 * Clears the game stage; show() builds both stages again from scratch anyway.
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
		
		if(stage!=null) stage.dispose();
	}
	
	/**
	 * Starts the level. Timing begins only when the pause button finishes sliding in, because of
	 * Actions.after. Meanwhile the cue board, props board, timing group and clear control animate
	 * in parallel, with the props board rising from y = -250 to 0 over 0.5 seconds.
	 */
	void GameStart(){
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				startTiming();
			}
		})));
		cueGroup.addAction(Actions.moveTo(0,cueGroup.getY(), 0.5f,Interpolation.pow2Out));

		propsBoard.addAction(Actions.moveTo(0,0,0.5f,Interpolation.pow2Out));
		
		moveInTimingGroup();
		fadeInClear();
	}
	
	/**
	 * Listeners kept so checkCollision can re-add them after an animation has stripped the prop's
	 * listeners.
	 */
	InputListener tweezersListener,plierListener;
	Image frame;
	Image board,board2;
	NewButton done;
	Image wealthy;
	NewButton pauseButton,left_board,right_board;
	FlashSpine flashSpine;
	PhotoSpine photoSpine;
	Image pause_black_cover,pauseBoard,flashCover,pauseTitle;
	NewButton quitButton,replayButton,continueButton;
	Group pauseGroup,cueGroup,propsBoard,propsBoard2;
	Image[] cue_checkbox,cue_tick,cue_mark,cue_image;
	Image cue_board;
	/**
	 * Seconds the cue board has stayed open; cueBoardUpdate closes it at 6.
	 */
	float cueShowTime;
	/**
	 * Divisor base for prop positions: k·480/(propsNum+1) places props at sixths of the width.
	 */
	int propsNum=5;
	
	/**
	 * Builds two prop boards side by side. propsBoard starts below the screen at y = -250, and
	 * GameStart raises it; propsBoard2 sits one screen width to the right at x = 480. The boards
	 * swap places by sliding together, triggered by the flip buttons or by a fast horizontal fling
	 * released low on the board.
	 */
	void initPropsBoard(){
		propsBoard=new Group();
		propsBoard.setPosition(0, -250);
		propsBoard.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// A fling qualifies when the horizontal speed is at least 500 and the vertical
				// speed at most 250. It only arms isFling; the slide happens on touchUp, and only
				// if the touch ended at y ≤ 154.
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					if(!isUsingProp&&propsBoard.getActions().size==0){
						if(velocityX<0){
							// -200 separates the two resting x positions of propsBoard: near 0 it
							// is showing, and near -480 it is off to the left.
							if(propsBoard.getX()>=-200){
								isFling=true;
							}
						}
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if(isFling){
					if(y<=154){
						right_board.setVisible(false);
						// The sequence moves -500, then +30, then -10, netting -480, exactly one
						// screen width, with a small bounce at the end.
						propsBoard.addAction(Actions.sequence(Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
								Actions.moveBy(30,0,0.2f,Interpolation.pow2),Actions.moveBy(-10,0,0.2f,Interpolation.pow2),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										left_board.setVisible(true);
									}
								})
						));
						propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
								Actions.moveBy(30,0,0.2f,Interpolation.pow2),Actions.moveBy(-10,0,0.2f,Interpolation.pow2)
						));
					}
				}
				// Reset on every touchUp, so a fling applies only to the gesture that produced it.
				isFling=false;
			}
		});
		stage.addActor(propsBoard);
		
		propsBoard2=new Group();
		propsBoard2.setPosition(480, 0);
		propsBoard2.addListener(new ActorGestureListener(){
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX,float velocityY, int button) {
				if(Math.abs(velocityX)>=500&&Math.abs(velocityY)<=250){
					if(!isUsingProp&&propsBoard.getActions().size==0){
						if(velocityX>0){
							if(propsBoard.getX()<-200){
								isFling=true;
							}
						}
					}
				}
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				if(isFling){
					if(y<=154){
						left_board.setVisible(false);
						propsBoard2.addAction(Actions.sequence(Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
								Actions.moveBy(-30,0,0.2f,Interpolation.pow2),Actions.moveBy(10,0,0.2f,Interpolation.pow2),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										right_board.setVisible(true);
									}
								})
						));
						propsBoard.addAction(Actions.sequence(Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
								Actions.moveBy(-30,0,0.2f,Interpolation.pow2),Actions.moveBy(10,0,0.2f,Interpolation.pow2)
						));
					}
				}
				isFling=false;
			}
		});
		stage.addActor(propsBoard2);
		
		board= new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);

		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		left_board.setPosition(0, 154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Flipping is refused while a prop is in use, because the pliers locked on a tooth
				// are children of propsBoard and would slide with it.
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30,0,0.2f,Interpolation.pow2),Actions.moveBy(10,0,0.2f,Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									right_board.setVisible(true);
								}
							})
					));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(-30,0,0.2f,Interpolation.pow2),Actions.moveBy(10,0,0.2f,Interpolation.pow2)
					));
				}
			}
		});
		// left_board lives on propsBoard2 and starts hidden because propsBoard shows first.
		// right_board lives on propsBoard, and each board's slide reveals the other button when it
		// finishes.
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);

		Button.ButtonStyle right_boardStyle=new Button.ButtonStyle();
		// A flipped copy of the same region makes the right-hand button point the other way
		// without touching the shared atlas region.
		TextureRegion tempTexture=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		tempTexture.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(tempTexture);
		right_board=new NewButton(right_boardStyle);
		right_board.setPosition(480-right_board.getWidth(), 154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);

					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f,Interpolation.pow2),Actions.moveBy(-10,0,0.2f,Interpolation.pow2),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									left_board.setVisible(true);
								}
							})
					));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500,0,0.8f,Interpolation.pow2Out),
							Actions.moveBy(30,0,0.2f,Interpolation.pow2),Actions.moveBy(-10,0,0.2f,Interpolation.pow2)
					));
				}
			}
		});
		propsBoard.addActor(right_board);
	
	}

	/**
	 * Runs every unpaused frame after the start, and turns prop positions into game progress in
	 * four independent blocks. The blocks cover tweezers on the mouth residues, taps on a gripped
	 * bad tooth, tweezers on the wound residues, and the ice bag on the gums. Within each block,
	 * only the first matching target is handled per frame.
	 */
	public void checkCollision(){
		//镊子碰 残渣
		if(residue1.getRectangle().contains(tweezers.getTweezersPoint())){
			// The grab runs as an action chain: it pinches and hides the residue, waits 0.2
			// seconds, carries the tweezers off to (480,170), then restores their position and
			// listener. isPinch stays false throughout, so no second grab starts meanwhile.
			if(isPinch&&residue1.isVisible()){
				isPinch=false;
				tweezers.setPosition(residue1.getX()+residue1.getWidth()/2-15.5f,residue1.getY()+residue1.getHeight()/2-210);
				// Touch focus and all listeners are removed, so the finger can no longer drag the
				// tweezers; the chain's last step re-adds tweezersListener.
				stage.removeTouchFocus(tweezersListener,tweezers, tweezers,0, 0);
				tweezers.clear();
				tweezers.addAction(Actions.sequence(
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tweezers.pinch(residue1,0,0);
								residue1.setVisible(false);
							}
						}),
						Actions.delay(0.2f),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tweezers.resetPosition();
								tweezers.addListener(tweezersListener);
								isPinch=true;
							}
						})));
			}
		}else if(residue2.getRectangle().contains(tweezers.getTweezersPoint())){
			if(isPinch&&residue2.isVisible()){
				isPinch=false;
				tweezers.setPosition(residue2.getX()+residue2.getWidth()/2-15.5f,residue2.getY()+residue2.getHeight()/2-210);
				stage.removeTouchFocus(tweezersListener,tweezers, tweezers,0, 0);
				tweezers.clear();
				tweezers.addAction(Actions.sequence(
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tweezers.pinch(residue2,0,0);
								residue2.setVisible(false);
							}
						}),
						Actions.delay(0.2f),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tweezers.resetPosition();
								tweezers.addListener(tweezersListener);
								isPinch=true;
							}
						})));
			}
		}

		//钳子碰 坏牙
		if(pliers.getRectangle().overlaps(badToothDown_4.getRectangle())&&!badToothDown_4.isVisible()&&!teeth[1][4].isVisible()&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers=true;
			}
			state=1;
			touchTimes++;
			// touchTimes > 5 means the sixth tap; taps one to five take the else branch.
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				
				// clearActions drops any jiggle still running, so it does not mix with the lift.
				pliers.clearActions();
				pliers.addAction(Actions.sequence(
						Actions.moveBy(0,70, 0.3f,Interpolation.pow4Out),
						Actions.delay(0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();
							}
						}),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								// The lower replacement fades in 50 units above its slot and bobs
								// by 5 units until the player flings it downward, with velocityY <
								// 0.
								teeth[1][4].setPosition(assets.teethPosition[1][4].x,assets.teethPosition[1][4].y+50);
								teeth[1][4].getColor().a=0;
								teeth[1][4].setVisible(true);
								teeth[1][4].addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0,-5,0.5f),Actions.moveBy(0,5,0.5f)))));
								teeth[1][4].addListener(new ActorGestureListener(){
									@Override
									public void fling(InputEvent event,
											float velocityX,
											float velocityY, int button) {
										// Only one install is accepted: the flag is cleared, this
										// listener removes itself, the bob stops and the tooth
										// slides into its slot. The healed flag is set only when
										// that slide ends, through Actions.after. isUsingProp is
										// released at once, so the other props work again.
										if(velocityY<0&&isCanInstallNewTeeth){
											isCanInstallNewTeeth=false;
											teeth[1][4].removeListener(this);
											teeth[1][4].clearActions();
											teeth[1][4].getColor().a=1;
											teeth[1][4].addAction(Actions.moveTo(assets.teethPosition[1][4].x, assets.teethPosition[1][4].y,0.5f));
											teeth[1][4].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_4IsHealed=true;
												}
											})));
											isUsingProp=false;
										}
									}
								});
								// The pliers return with plierListener restored, while isUsingProp
								// stays true until the replacement is flung in.
								state=0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})
						));
				// isPull and the tap count reset immediately, so taps made before the animation
				// ends are ignored.
				isPull=false;
				touchTimes=0;
				
			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0,4, 0.05f),Actions.moveBy(0,-4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothDown_5.getRectangle())&&!badToothDown_5.isVisible()&&!teeth[1][5].isVisible()&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers=true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				
				pliers.clearActions();
				pliers.addAction(Actions.sequence(
						Actions.moveBy(0,70, 0.3f,Interpolation.pow4Out),
						Actions.delay(0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();
							}
						}),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								teeth[1][5].setPosition(assets.teethPosition[1][5].x,assets.teethPosition[1][5].y+50);
								teeth[1][5].getColor().a=0;
								teeth[1][5].setVisible(true);
								teeth[1][5].addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0,-5,0.5f),Actions.moveBy(0,5,0.5f)))));
								teeth[1][5].addListener(new ActorGestureListener(){
									@Override
									public void fling(InputEvent event,
											float velocityX,
											float velocityY, int button) {
										if(velocityY<0&&isCanInstallNewTeeth){
											isCanInstallNewTeeth=false;
											teeth[1][5].removeListener(this);
											teeth[1][5].clearActions();
											teeth[1][5].getColor().a=1;
											teeth[1][5].addAction(Actions.moveTo(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y,0.5f));
											teeth[1][5].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothDown_5IsHealed=true;
												}
											})));
											isUsingProp=false;
										}
									}
								});
								state=0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})
						));
				isPull=false;
				touchTimes=0;

			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0,4, 0.05f),Actions.moveBy(0,-4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_4.getRectangle())&&!badToothUp_4.isVisible()&&!teeth[0][4].isVisible()&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers=true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				
				pliers.clearActions();
				pliers.addAction(Actions.sequence(
						Actions.moveBy(0,-70, 0.3f,Interpolation.pow4Out),
						Actions.delay(0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();
							}
						}),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								teeth[0][4].setPosition(assets.teethPosition[0][4].x,assets.teethPosition[0][4].y-50);
								teeth[0][4].getColor().a=0;
								teeth[0][4].setVisible(true);
								teeth[0][4].addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0,5,0.5f),Actions.moveBy(0,-5,0.5f)))));
								teeth[0][4].addListener(new ActorGestureListener(){
									@Override
									public void fling(InputEvent event,
											float velocityX,
											float velocityY, int button) {
										if(velocityY>0&&isCanInstallNewTeeth){
											isCanInstallNewTeeth=false;
											teeth[0][4].removeListener(this);
											teeth[0][4].clearActions();
											teeth[0][4].getColor().a=1;
											teeth[0][4].addAction(Actions.moveTo(assets.teethPosition[0][4].x, assets.teethPosition[0][4].y,0.5f));
											teeth[0][4].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothUp_4IsHealed=true;
												}
											})));
											isUsingProp=false;
										}
									}
								});
								state=0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})
						));
				isPull=false;
				touchTimes=0;

			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0,-4, 0.05f),Actions.moveBy(0,4, 0.05f)));
			}
		}else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&!badToothUp_5.isVisible()&&!teeth[0][5].isVisible()&&isPull&&Gdx.input.justTouched()){
			if(!isUsePilers){
				fear_value+=1;
				isUsePilers=true;
			}
			state=1;
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				
				pliers.clearActions();
				pliers.addAction(Actions.sequence(
						Actions.moveBy(0,-70, 0.3f,Interpolation.pow4Out),
						Actions.delay(0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								propsBoard.toFront();
								pliers.toFront();
							}
						}),
						Actions.moveTo(480,170,0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								teeth[0][5].setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y-50);
								teeth[0][5].getColor().a=0;
								teeth[0][5].setVisible(true);
								teeth[0][5].addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0,5,0.5f),Actions.moveBy(0,-5,0.5f)))));
								teeth[0][5].addListener(new ActorGestureListener(){
									@Override
									public void fling(InputEvent event,
											float velocityX,
											float velocityY, int button) {
										if(velocityY>0&&isCanInstallNewTeeth){
											isCanInstallNewTeeth=false;
											teeth[0][5].removeListener(this);
											teeth[0][5].clearActions();
											teeth[0][5].getColor().a=1;
											teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y,0.5f));
											teeth[0][5].addAction(Actions.after(Actions.run(new Runnable() {
												@Override
												public void run() {
													badToothUp_5IsHealed=true;
												}
											})));
											isUsingProp=false;
										}
									}
								});
								state=0;
								pliers.resetPosition();
								pliers.addListener(plierListener);
							}
						})
						));
				isPull=false;
				touchTimes=0;

			}else{
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0,-4, 0.05f),Actions.moveBy(0,4, 0.05f)));
			}
		}
		
		
		//镊子碰 炎症
		if(tweezers.isTouched&&firecrackerWound.getresidue1Polygon().contains(tweezers.getTweezersPoint().x,tweezers.getTweezersPoint().y)){
			if(isClamp&&firecrackerWound.residue1.isVisible()){
				isUsingProp=true;
				isClamp=false;
				tweezers.setPosition(firecrackerWound.residue1.getX()+firecrackerWound.residue1.getWidth()/2-15.5f-10,firecrackerWound.residue1.getY()+firecrackerWound.residue1.getHeight()/2-210+20);

				stage.removeTouchFocus(tweezersListener,tweezers, tweezers,0, 0);
				tweezers.clear();
				// pinch gets the same -10, 20 offsets that were added to the tweezers' position
				// just above.
				tweezers.pinch(firecrackerWound.residue1,-10,20);
				firecrackerWound.residue1.setVisible(false);
				if(!wound_cover.isVisible())
				wound_cover.setVisible(true);
				wound_cover.toFront();
				isCanPull=true;
				
				// Added after clear(), so this gesture listener is the tweezers' only listener
				// until clearListeners in the last step swaps tweezersListener back in.
				tweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull){
							if(velocityX>150&&velocityY<-150){
								tweezers.addAction(Actions.sequence(
										Actions.moveBy(25.5f, -25.5f,0.5f,Interpolation.pow4In),
										Actions.delay(0.5f),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												tweezers.toFront();
												wound_cover.setVisible(false);
											}
										}),
										Actions.moveTo(480,170,0.5f),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												isUsingProp=false;
												
												tweezers.clearListeners();
												tweezers.resetPosition();
												tweezers.addListener(tweezersListener);
												isClamp=true;
											}
										})));
								// Cleared as soon as the pull starts, so a second fling cannot
								// queue another chain.
								isCanPull=false;
							}
						}
						
					}
				});
			}
		}else if(tweezers.isTouched&&firecrackerWound.getresidue2Polygon().contains(tweezers.getTweezersPoint().x,tweezers.getTweezersPoint().y)){
			if(isClamp&&firecrackerWound.residue2.isVisible()){
				isUsingProp=true;
				isClamp=false;
				tweezers.setPosition(firecrackerWound.residue2.getX()+firecrackerWound.residue2.getWidth()/2-15.5f-20,firecrackerWound.residue2.getY()+firecrackerWound.residue2.getHeight()/2-210+40);
	
				stage.removeTouchFocus(tweezersListener,tweezers, tweezers,0, 0);
				tweezers.clear();
				tweezers.pinch(firecrackerWound.residue2,-20,40);
				firecrackerWound.residue2.setVisible(false);
				if(!wound_cover.isVisible())
				wound_cover.setVisible(true);
				wound_cover.toFront();
				isCanPull=true;
				
				tweezers.addListener(new ActorGestureListener(){
					@Override
					public void fling(InputEvent event, float velocityX,
							float velocityY, int button) {
						if(isCanPull){
							if(velocityX>150&&velocityY<-150){
								tweezers.addAction(Actions.sequence(
										Actions.moveBy(25.5f, -25.5f,0.5f,Interpolation.pow4In),
										Actions.delay(0.5f),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												tweezers.toFront();
												wound_cover.setVisible(false);
											}
										}),
										Actions.moveTo(480,170,0.5f),
										Actions.run(new Runnable() {
											@Override
											public void run() {
												isUsingProp=false;
												
												tweezers.clearListeners();
												tweezers.resetPosition();
												tweezers.addListener(tweezersListener);
												isClamp=true;
											}
										})));
								isCanPull=false;
							}
						}
						
					}
				});
			}
		}
		
		

		//冰袋 碰 肿块
		if(iceBag.isTouched&&swollenGums0.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums0.isVisible()){
			iceTime0+=Gdx.graphics.getDeltaTime();
			if(iceTime0>=1f){
				// If a fade is already running, the timer keeps growing past 1, and this gum's
				// fade starts on the first frame after isIcing clears.
				if(!isIcing){
					iceTime0=0;
					isIcing=true;
					swollenGums0.addAction(Actions.sequence(Actions.alpha(0,1f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									isIcing=false;
									swollenGums0.setVisible(false);
								}
							})));
				}
			}
		}else if(iceBag.isTouched&&swollenGums1.getRectangle().overlaps(iceBag.getRectangle())&&swollenGums1.isVisible()){
			iceTime1+=Gdx.graphics.getDeltaTime();
			if(iceTime1>=1f){
				if(!isIcing){
					iceTime1=0;
					isIcing=true;
					swollenGums1.addAction(Actions.sequence(Actions.alpha(0,1f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									isIcing=false;
									swollenGums1.setVisible(false);
								}
							})));
				}
			}
		}
		
	}
	
	/**
	 * Maps state to an expression on each unpaused frame, always at (84, 444). Only state 0
	 * depends on fear_value, switching at 2, which the first use of any one of the pliers, scalpel
	 * or needle reaches.
	 */
	public void chooseExpression() {
		switch (state) {
		case 0:
			if(fear_value<2){
				expressionAct.setExpression(expressionManager.pass8state0_0, 84, 444);
			}else{
				expressionAct.setExpression(expressionManager.pass8state0_1, 84, 444);
			}
			break;
		case 1:
			expressionAct.setExpression(expressionManager.pass8state1, 84, 444);
			break;
		case 2:
			expressionAct.setExpression(expressionManager.pass8state2, 84, 444);
			break;
		case 3:
			expressionAct.setExpression(expressionManager.pass8state3, 84, 444);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Closes the cue board after it has been open for 6 seconds, then ticks each of the six cue
	 * items the first time its condition holds. Each tick swaps the question mark for the tool
	 * image, wobbles the board by 5 degrees each way and shows the praise popup. The visible tick
	 * stops a repeat, and once all six are ticked the clear control is disabled.
	 */
	void cueBoardUpdate(float delta){
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if(cueShowTime>=6){
				// Waits until no slide is running, so the auto-close never cuts into the player's
				// own open or close.
				if(cueGroup.getActions().size==0){
					cueShowTime=0;
					cueGroup.addAction(Actions.moveTo(-131,730-cue_board.getHeight(),0.3f));
				}
			}
		}
		
		// isClamp is required, so item 0 is not ticked while the tweezers are still carrying a
		// wound residue away.
		if(!residue1.isVisible()&&!residue2.isVisible()&&!firecrackerWound.residue1.isVisible()&&!firecrackerWound.residue2.isVisible()&&!firecrackerWound.pustule.isVisible()&&isClamp){
			if(!cue_tick[0].isVisible()){
				cue_mark[0].setVisible(false);
				cue_image[0].setVisible(true);
				cue_tick[0].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}
		
		// The flags become true only after the tooth's slide or removeDisease, not at the moment
		// of the pull.
		if(badToothDown_4IsHealed&&badToothDown_5IsHealed&&badToothUp_4IsHealed&&badToothUp_5IsHealed){
			if(!cue_tick[1].isVisible()){
				cue_mark[1].setVisible(false);
				cue_image[1].setVisible(true);
				cue_tick[1].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}
		
		if(!tartarDown_2.isVisible()&&!tartarDown_6.isVisible()&&!tartarUp_2.isVisible()){
			if(!cue_tick[2].isVisible()){
				cue_mark[2].setVisible(false);
				cue_image[2].setVisible(true);
				cue_tick[2].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}
		
		if(!firecrackerWound.pustule.isVisible()){
			if(!cue_tick[3].isVisible()){
				cue_mark[3].setVisible(false);
				cue_image[3].setVisible(true);
				cue_tick[3].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}
		
		if(!firecrackerWound.isVisible()){
			if(!cue_tick[4].isVisible()){
				cue_mark[4].setVisible(false);
				cue_image[4].setVisible(true);
				cue_tick[4].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}
		
		if(!swollenGums0.isVisible()&&!swollenGums1.isVisible()){
			if(!cue_tick[5].isVisible()){
				cue_mark[5].setVisible(false);
				cue_image[5].setVisible(true);
				cue_tick[5].setVisible(true);
				cueGroup.addAction(Actions.sequence(
						Actions.rotateBy(5, 0.1f),
						Actions.rotateBy(-10, 0.2f),
						Actions.rotateBy(5, 0.1f)));
				
				great.showGreat();
			}
		}

		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()){
			// The touchable check stops clearDisable from being called again once clearGroup is
			// disabled.
			if(clearGroup.getTouchable()!=Touchable.disabled)
			clearDisable();
		}
	}

	/**
	 * Override of the superclass hook. Each call removes one stage of problems in order: mouth
	 * residues, then tartar, then the unhealed bad teeth, then the wound, then the swollen gums.
	 * Each removal plays a pooled flash and hides or heals its target 0.2 seconds later. The use
	 * is then reported through flurryFirstUse(32).
	 */
	@Override
	public void removeDisease(){
		if(!residue1.isVisible()&&!residue2.isVisible()){
			
			if(!tartarDown_2.isVisible()&&!tartarDown_6.isVisible()&&!tartarUp_2.isVisible()){
				
				if(!badToothDown_4IsHealed||!badToothDown_5IsHealed||!badToothUp_4IsHealed||!badToothUp_5IsHealed){
				
					// Unlike the pliers path, this shows the healthy tooth in its slot at once and
					// sets the healed flag, with no replacement animation.
					if(!badToothDown_4IsHealed){
						RemoveFlash(assets.teethPosition[1][4],new Runnable() {
							@Override
							public void run() {
								badToothDown_4.setVisible(false);
								teeth[1][4].setVisible(true);
								badToothDown_4IsHealed=true;
							}
						});
					}

					if(!badToothDown_5IsHealed){
						RemoveFlash(assets.teethPosition[1][5],new Runnable() {
							@Override
							public void run() {
								badToothDown_5.setVisible(false);
								teeth[1][5].setVisible(true);
								badToothDown_5IsHealed=true;
							}
						});
					}

					if(!badToothUp_4IsHealed){
						RemoveFlash(assets.teethPosition[0][4],new Runnable() {
							@Override
							public void run() {
								badToothUp_4.setVisible(false);
								teeth[0][4].setVisible(true);
								badToothUp_4IsHealed=true;
							}
						});
					}

					if(!badToothUp_5IsHealed){
						RemoveFlash(assets.teethPosition[0][5],new Runnable() {
							@Override
							public void run() {
								badToothUp_5.setVisible(false);
								teeth[0][5].setVisible(true);
								badToothUp_5IsHealed=true;
							}
						});
					}
					
					
					
				}else{
					// The wound is removed whole, hiding its pustule and both residues as well.
					// The gums are left for the next call.
					if(firecrackerWound.isVisible()){
						// The flash is placed 30 units up and right of the wound's unrotated
						// centre.
						RemoveFlash(firecrackerWound.getX()+firecrackerWound.getWidth()/2+30,firecrackerWound.getY()+firecrackerWound.getHeight()/2+30,new Runnable() {
							@Override
							public void run() {
								firecrackerWound.pustule.setVisible(false);
								firecrackerWound.residue1.setVisible(false);
								firecrackerWound.residue2.setVisible(false);
								firecrackerWound.setVisible(false);
							}
						});
					}else if(swollenGums0.isVisible()||swollenGums1.isVisible()){
						if(swollenGums0.isVisible()){
							RemoveFlash(swollenGums0.getX()+swollenGums0.getWidth()/2,swollenGums0.getY()+swollenGums0.getHeight()/2,new Runnable() {
								@Override
								public void run() {
									swollenGums0.setVisible(false);
								}
							});
						}
						
						if(swollenGums1.isVisible()){
							RemoveFlash(swollenGums1.getX()+swollenGums1.getWidth()/2,swollenGums1.getY()+swollenGums1.getHeight()/2,new Runnable() {
								@Override
								public void run() {
									swollenGums1.setVisible(false);
								}
							});
						}
					}
				}
				
			}else{

				if(tartarDown_2.isVisible()){
					RemoveFlash(assets.teethPosition[1][2],new Runnable() {
						@Override
						public void run() {
							tartarDown_2.setVisible(false);
						}
					});
				}
				
				if(tartarDown_6.isVisible()){
					RemoveFlash(assets.teethPosition[1][6],new Runnable() {
						@Override
						public void run() {
							tartarDown_6.setVisible(false);
						}
					});
				}
				
				if(tartarUp_2.isVisible()){
					RemoveFlash(assets.teethPosition[0][2],new Runnable() {
						@Override
						public void run() {
							tartarUp_2.setVisible(false);
						}
					});
				}

				
			}
		}else{
			if(residue1.isVisible()){
				RemoveFlash(residue1.getX()+residue1.getWidth()/2,residue1.getY()+residue1.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						residue1.setVisible(false);
					}
				});
			}
			
			if(residue2.isVisible()){
				RemoveFlash(residue2.getX()+residue2.getWidth()/2,residue2.getY()+residue2.getHeight()/2,new Runnable() {
					@Override
					public void run() {
						residue2.setVisible(false);
					}
				});
			}
		}
	
		flurryFirstUse(32);
	}
	
	/**
	 * Obtains a pooled flash, plays it at the point on ui_stage, runs the callback after 0.2
	 * seconds and then frees the flash back to the pool.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}

	/**
	 * Same as the Vector2 overload, but takes raw coordinates for targets that are not tied to a
	 * tooth slot.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float delayTime=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x,y);
		
		flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						flashPool.free(flashManager);
					}
				})));
	}
	
	/**
	 * Finishes the level once every target is hidden and all four teeth are healed; gameIsFinish
	 * makes this happen only once. The pass flag is saved, touch focus is cancelled and
	 * isUsingProp is set, so no prop can be grabbed. One second later the controls slide out; once
	 * propsBoard has left, the settlement sound, photo and white flash play, the frame appears,
	 * the game pauses, and the done button slides in and becomes touchable.
	 */
	void gameOver(){
		if(!tartarDown_2.isVisible()&&!tartarDown_6.isVisible()&&!tartarUp_2.isVisible()&&!residue1.isVisible()&&!residue2.isVisible()&&!firecrackerWound.isVisible()&&badToothDown_4IsHealed&&badToothDown_5IsHealed&&badToothUp_4IsHealed&&badToothUp_5IsHealed&&!swollenGums0.isVisible()&&!swollenGums1.isVisible()&&!gameIsFinish){
			gameIsFinish=true;
			
			stage.addAction(Actions.sequence(Actions.delay(1),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(),-250,0.5f,Interpolation.pow2In),
							Actions.run(
									new Runnable() {
										@Override
										public void run() {
											AudioManager.getInstance().stopMusic();
											AudioManager.getInstance().play(assets.sound_pass_settlement);
											photoSpine.takePhoto();
											flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f,Interpolation.pow3In),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													frame.setVisible(true);
													// Pausing here freezes the game stage behind the
													// frame, while ui_stage keeps acting and drawing.
													gameIsPause=true;
													flashSpine.showFlash();
												}
											}),	Actions.fadeOut(0.5f),Actions.visible(false),Actions.delay(0.5f),Actions.run(new Runnable() {
												@Override
												public void run() {
													// Done's y is 20 plus 64 density-scaled pixels
													// converted into the 800-high virtual space. For
													// example, density 2 on a screen 800 pixels high
													// gives y = 20 + 64·2·800/800 = 148.
													done.addAction(Actions.moveTo(480/2-done.getWidth()/2,20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out));
													done.addAction(Actions.after(Actions.run(new Runnable() {
														@Override
														public void run() {
															done.setTouchable(Touchable.enabled);
															// Only players who are not ad-free get message 5,
															// and message 9 as well when getInterrupt() is at
															// least 2.
															if(!Data.getInstance().isAdFree()){
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
																if(Data.getInstance().getInterrupt()>=2)
																Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
															}
															
														}
													})));
												}
											})));
										}
									})
							));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(),-250,0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(), pauseButton.getY(),0.5f,Interpolation.pow2In));
					
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(),cueGroup.getY(),0.5f,Interpolation.pow2In));
					moveOutTimingGroup();
					
					fadeOutClear();
				}
			})));

			// Saved at once, before the animations, so the pass is recorded even if the player
			// leaves during them.
			Data.getInstance().getPrefs().putBoolean("pass32", true);
			Data.getInstance().getPrefs().flush();

			stage.cancelTouchFocus();			
			isUsingProp=true;
			
			// level2_32 is logged once through its saved flag, while relevel2_32 is logged on
			// every completion.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_32", false)){
				Map<String,String> map=new HashMap<String, String>();
				map.put("level2", "level2_32");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_32", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			
			Map<String,String> map=new HashMap<String, String>();
			map.put("relevel2", "relevel2_32");
			FlurryAgent.logEvent("relevel", map);
		}
	}

	/**
	 * Level-specific part of the failure path. It cancels touches and sets isUsingProp so no prop
	 * responds, then logs failed_08.
	 */
	@Override
	void GameFailedOther() {
		stage.cancelTouchFocus();
		isUsingProp=true;
		Map<String,String> map=new HashMap<String, String>();
		map.put("failednum", "failed_08");
		FlurryAgent.logEvent("failed", map);
	}

	/**
	 * Leaves after a failure, unloading the level atlases on the same low/normal split as the
	 * other exits.
	 */
	@Override
	void failedBackClick() {
		AudioManager.getInstance().play(assets.sound_button_long);
		if(mainGame.pTypeIsLow){
			assets.manager.unload("data/pass32atlas_low.atlas");
			assets.manager.unload("data/bg3atlas_low.atlas");
			mainGame.loadingResoureScreen.setState(49);
			mainGame.setScreen(mainGame.loadingResoureScreen);
		}else{
			assets.manager.unload("data/pass32atlas.atlas");
			assets.manager.unload("data/bg3atlas.atlas");
			mainGame.setScreen(mainGame.selectTimingScreen);
		}
	}

	/**
	 * Same as the pause panel's replay: it spends energy and reshows this screen, or prompts with
	 * prompt_state 1 when no energy is left.
	 */
	@Override
	void failedReplayClick() {
		if(Data.getInstance().useEnergy()){
			Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
			AudioManager.getInstance().stopMusic();
			AudioManager.getInstance().play(assets.sound_button_long);
			mainGame.setScreen(mainGame.level32Screen);
		}else{
			showPrompt("No energy, please wait OR buy");
			prompt_state=1;
		}
	}

	
}
