/*
 * Runs one dentist level on two scene2d stages: a 480x800 game stage holding the vampire, the
 * mouth contents and two sliding props boards, and ui_stage for pause, dialogue, hints and result
 * effects. show() loads the level atlases, resets state through init() and builds every actor and
 * listener. render() first types out the intro text until the next button calls GameStart, then
 * each frame runs collision checks, the completion check and the checklist board. The cross must
 * be dropped on the vampire first: that builds the teeth, stains and residues and sets openMouth,
 * while any other prop raised before then triggers a bite and is sent back. Shared flags such as
 * isUsingProp, isPull and bloodstainIsCleaning let one running action lock out the others until
 * its animation ends, and gameOver() fires once all six checklist goals hold.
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
import com.badlogic.gdx.math.MathUtils;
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
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.FlashSpine;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.GuideGroup;
import com.ixvelor.thedentist.GuideManager;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.PhotoSpine;
import com.ixvelor.thedentist.RightSpine;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.Vampire;
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.MagicWand;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.props.TissueBox;
import com.ixvelor.thedentist.props.Tweezers;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses members that are not declared here and so come from the superclass chain: ui_stage,
 * isUsingProp, isCanSetScreen, promptGroup, storeGroup, black_cover, transparent_cover, clearGroup
 * and the clear-tool helpers such as initClear, clearEnable, clearDisable and fadeInClear.
 */
public class VampireScreen extends BaseScreen{
	Image             bite_background,_cross,_mouth_halfopen;
	Group             pauseGroup,cueGroup;
	Image             pause_black_cover,pauseBoard,pauseTitle,frame,flashCover,dialogBox;
	/**
	 * Per-tooth white drawables, indexed exactly like teeth. The whitening code swaps a tooth to
	 * its entry here, and the identity test against that same entry tells whether the tooth is
	 * already white.
	 */
	TextureRegionDrawable drawable[][];
	/**
	 * Replacement upper teeth for index 2 and 5. They stay hidden until a fang is pulled or
	 * removeDisease replaces it, and they are not part of teeth, so whitening never tracks them.
	 */
	Image             normalToothUp_2,normalToothUp_5;
	/**
	 * Stains the tissue wipes. Every completion test only reads their visibility, so hiding a
	 * stain is what counts as cleaning it.
	 */
	CollisionImage    bloodstainUp_2,bloodstainUp_5,bloodstainUp_6,bloodstainDown_1,bloodstainDown_5;
	/**
	 * Bits the tweezers pick out; residue2 also falls away when upper tooth 2 is pulled.
	 */
	CollisionImage    residue1,residue2,residue3,residue4;
	Group             propsBoard,propsBoard2,dialogueGroup;
	Image             cue_board,board,board2,guide_arrow,guide_finger;
	Image             cue_checkbox[],cue_tick[],cue_image[];
	Image             background,bite_upteeth,bite_downteeth;
	Label             dialogueLabel;
	/**
	 * Intro typewriter text: currentString is the prefix of finalString shown so far, and it grows
	 * by one character per tick in render.
	 */
	String            currentString,finalString;
	/**
	 * White copies of each tooth. They stay hidden except during a whitening fade, when they sit
	 * behind the fading yellow tooth so the swap looks like a cross-fade.
	 */
	Image             backgroundTeeth[][];
	NewButton          pauseButton,quitButton,continueButton,nextButton,done,left_board,right_board;
	GuideGroup        guideGroup;
	GuideManager      guideManager;
	boolean           gameIsFinish,gameIsPause,gameIsStart,guide_fling;
	/**
	 * Yellow teeth as [row][index]. Row 0 is built from the upper-tooth regions and row 1 from
	 * vertically flipped ones; index 7-j is the horizontal mirror of index j.
	 */
	CollisionImage    teeth[][];
	ShowGreat         great;
	Tweezers          tweezers;
	Rectangle         mouthRectangle;
	Garlic            garlic;
	Pliers            _pliers,pliers;
	/**
	 * cueShowTime counts the seconds the checklist board has been fully out, for its 6-second
	 * auto-hide; tempTime accumulates frame time for the typewriter.
	 */
	float             cueShowTime,tempTime;
	/**
	 * Number of characters of finalString currently shown.
	 */
	int               subNumber;
	FlashSpine        flashSpine;
	PhotoSpine        photoSpine;
	Cross             cross;
	MagicWand         magic_wand;
	/**
	 * Set only once a replacement fang has finished moving into its socket, or directly by
	 * removeDisease.
	 */
	boolean           fangUp_2IsHealed,fangUp_5IsHealed;
	Vampire           vampire;
	TissueBox         tissueBox;
	RightSpine        rightSpine;
	/**
	 * Kept as fields because the pinch and pull sequences call clear() on the prop and must add
	 * these same listeners back afterwards.
	 */
	InputListener     tweezersListener,plierListener;
	/**
	 * Reused flash effects for removeDisease. RemoveFlash obtains one and frees it after its
	 * callback runs.
	 */
	Pool<FlashEffectManager> flashPool;
	GameStage         stage;
	/**
	 * Divisor for the prop slots: x = k*480/(propsNum+1) gives slot centres at 80, 160, 240, 320
	 * and 400.
	 */
	int               propsNum=5;
	boolean           openMouth=false,isUsePilers=false;
	/**
	 * Horizontal tissue travel accumulated over each of the five stains, in the order up 2, up 5,
	 * up 6, down 1, down 5.
	 */
	float  panDistance1=0.0f,panDistance2=0.0f,panDistance3=0.0f,panDistance4=0.0f,panDistance5=0.0f;
	/**
	 * bloodstainIsCleaning is false while any stain fades, so no second stain starts. isPull is
	 * true while the pliers hold a fang. isCanInstallNewTeeth lets one replacement fling through.
	 * isPinch blocks a second tweezers grab while a pinch runs.
	 */
	boolean bloodstainIsCleaning=true,isPull=false,isCanInstallNewTeeth=false,isPinch=true;
	/**
	 * Which teeth the wand or the clear tool has turned white. The completion checks never read
	 * [0][2] or [0][5].
	 */
	boolean[][] teethisWhite;
	/**
	 * Taps counted while the pliers hold a fang; the pull completes on the sixth tap.
	 */
	int touchTimes=0;
	/**
	 * Point inside a prop where the finger went down. Drags add (x-touchX, y-touchY) to the prop's
	 * position so that point stays under the finger: if the prop was grabbed at (20,30), a drag
	 * event at local (35,30) moves it 15 to the right.
	 */
	float touchX,touchY;
	public VampireScreen(TheDentist mainGame, SpriteBatch batch,Assets assets) {
		super(mainGame, batch,assets);
	}

	/**
	 * Resets every per-play flag, counter and the tooth-whiteness table. show() calls it before
	 * building actors, so each visit starts from these values.
	 */
	void init(){
		// Guide animations for this level come from the level-7 atlas, which show() loads before
		// calling init().
		guideManager=new GuideManager(assets.pass7atlas, 7);
		gameIsStart=false;
		gameIsPause=false;
		gameIsFinish=false;
		isUsingProp=false;
		openMouth=false;
		fangUp_2IsHealed=false;
		fangUp_5IsHealed=false;
		panDistance1=0.0f;
		panDistance2=0.0f;
		panDistance3=0.0f;
		panDistance4=0.0f;
		panDistance5=0.0f;
		isUsePilers=false;
		teethisWhite    =new boolean[2][8];
		for(int i=0;i<2;i++) for(int j=0;j<8;j++) teethisWhite[i][j]=false;
		bloodstainIsCleaning=true;
		isPull=false;
		touchTimes=0;
		isCanInstallNewTeeth=false;
		isPinch=true;
		cueShowTime=0;
		subNumber=0;
		tempTime=0.0f;
		// Saved once the player has flipped the props board. While it is false, the flip hint
		// spine, arrow and finger can appear.
		guide_fling=Data.getInstance().getPrefs().getBoolean("guide_fling", false);
		// Creates a new FlashEffectManager only when no freed one is available.
		flashPool=new Pool<FlashEffectManager>(){
			@Override
			protected FlashEffectManager newObject() {
				return new FlashEffectManager();
			}         
		};
	}
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.f, 0.f, 0.f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// While paused, the game stage neither acts nor runs checks but is still drawn, so the
		// scene stays frozen behind the pause panel. ui_stage keeps acting, so its panels and
		// effects still animate.
		if(!gameIsPause){
			// These checks need openMouth, which is set only after showDisease has built the
			// teeth, stains and residues, so none of them are touched while still null.
			if(gameIsStart&&openMouth){			
				checkCollision();
				gameOver();
			}
			// Before play starts, the intro text is typed out: one more character each time at
			// least 0.01 s has built up, which at 60 frames per second is one character per frame.
			if(!gameIsStart){
				tempTime+=delta;
				if(tempTime>=0.01f){
					tempTime=0.0f;
					// Tapping the dialogue sets subNumber to length-1, so the next tick shows the
					// whole string. Once the lengths match, the looping subtitle sound stops and
					// the next button appears.
					if(currentString.length()<finalString.length()){
						subNumber++;
						currentString=finalString.substring(0, subNumber);
						dialogueLabel.setText(currentString);
					}
					else{
						AudioManager.getInstance().stopSound(assets.sound_subtitle);
						nextButton.setVisible(true);
					}			
				}
			}
			// The checklist runs even before play starts. Its goal tests wait for openMouth, and
			// its hint tests need tick 0, which is also set only once the mouth is open.
			cueBoardUpdate(delta);
			stage.act();	
		}
		stage.draw();
		ui_stage.act();
		ui_stage.draw();
		// Set by the back key on the pause panel. The atlases for the chosen quality are unloaded,
		// and the game moves either to the loading screen (low quality, state 50) or to level
		// select.
		if(isCanSetScreen){
			if(mainGame.pTypeIsLow){
				assets.manager.unload("data/pass7atlas_low.atlas");
				assets.manager.unload("data/bg4atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(50);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}
			else{
				assets.manager.unload("data/pass7atlas.atlas");
				assets.manager.unload("data/bg4atlas.atlas");
				mainGame.setScreen(mainGame.selectLevelScreen);
			}
		}
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Loads the level atlases synchronously: update() is polled in a tight loop until it
		// reports everything loaded, and the atlas is then cached in assets. Low-quality devices
		// use the _low files, and the same variant is unloaded when leaving.
		if(mainGame.pTypeIsLow){
			if(!assets.manager.isLoaded("data/pass7atlas_low.atlas")){
				assets.manager.load("data/pass7atlas_low.atlas",TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass7atlas =assets.manager.get("data/pass7atlas_low.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg4atlas_low.atlas")){
				assets.manager.load("data/bg4atlas_low.atlas",TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg4atlas =assets.manager.get("data/bg4atlas_low.atlas",TextureAtlas.class);
			}
		}
		else{
			if(!assets.manager.isLoaded("data/pass7atlas.atlas")){
				assets.manager.load("data/pass7atlas.atlas",TextureAtlas.class);
				while(!assets.manager.update());
				assets.pass7atlas =assets.manager.get("data/pass7atlas.atlas",TextureAtlas.class);
			}
			if(!assets.manager.isLoaded("data/bg4atlas.atlas")){
				assets.manager.load("data/bg4atlas.atlas",TextureAtlas.class);
				while(!assets.manager.update());
				assets.bg4atlas =assets.manager.get("data/bg4atlas.atlas",TextureAtlas.class);
			}
		}
		// init() must run before the actors are built: GuideManager needs pass7atlas, and the
		// props board reads guide_fling.
		init();
		// The game stage is a fixed 480x800 virtual area, and all coordinates in this class are in
		// that space.
		stage=new GameStage(480,800,false,batch);
		// Back key handling goes in priority order: close the platform's full-screen view, else
		// close an open prompt, else close the store, else during play either quit from the pause
		// panel or open it.
		stage.addListener(new InputListener(){
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if(keycode==Keys.BACK){
					if(Platform.isFullScreenSmallShowing()){
						Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
					}
					else{
						if(promptGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							transparent_cover.setVisible(false);
							promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
						}
						else if(storeGroup.isVisible()){
							AudioManager.getInstance().play(assets.sound_button_short);
							storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0.0f, 0.0f,0.2f), Actions.moveTo(240, 400,0.2f)), Actions.visible(false)));
							black_cover.addAction(Actions.sequence(Actions.alpha(0.0f,0.2f),Actions.visible(false)));
						}
						else{
							if(gameIsStart&&!gameIsFinish){
								if(pauseGroup.isVisible()){
									AudioManager.getInstance().stopMusic();
									AudioManager.getInstance().play(assets.sound_button_long);
									// Only flags the quit; render performs the unload and the
									// screen switch after this frame has been drawn.
									isCanSetScreen=true;
									// Logged for analytics only the first time this level is quit;
									// the flag saved in the analytics prefs keeps later quits from
									// being logged.
									if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_07", false)){
										Map<String,String> map=new HashMap<>();
										map.put("level3", "level3_07");
										FlurryAgent.logEvent("level", map);
										Data.getInstance().getFlurryPrefs().putBoolean("level3_07", true);
										Data.getInstance().getFlurryPrefs().flush();
									}
								}
								else{
									AudioManager.getInstance().play(assets.sound_button_short);
									if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
									pauseGroup.setVisible(true);
									pause_black_cover.setVisible(true);
									gameIsPause=true;
								}   
							}
						}
					}
				}
				return super.keyDown(event, keycode);
			}
		});
		ui_stage=new Stage(480,800,false,batch);
		// Both stages receive input through the multiplexer, with ui_stage listed first.
		NewInputMultiplexer inputMultiplexer=new NewInputMultiplexer(ui_stage,stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		background=new Image(assets.bg4atlas.findRegion("background"));
		stage.addActor(background);
		vampire=new Vampire(assets.pass7atlas, assets, 1);
		stage.addActor(vampire);
		// Area where the garlic counts as inside the mouth: x from 109 to 375, y from 309 to 406.
		mouthRectangle=new Rectangle(109,309,266,97);
		_mouth_halfopen=new Image(assets.pass7atlas.findRegion("vampire_halfopenmouth"));
		_mouth_halfopen.setPosition(70,239);
		_mouth_halfopen.setVisible(false);
		stage.addActor(_mouth_halfopen);
		_cross=new Image(assets.pass7atlas.findRegion("cross"));
		// Translucent, enlarged guide cross centred on (245, 640.5). It shows while the dragged
		// cross covers the target point, hinting where to drop it.
		_cross.setPosition(245-_cross.getWidth()/2,640.5f-_cross.getHeight()/2);
		_cross.setOrigin(_cross.getWidth()/2, _cross.getHeight()/2);
		_cross.getColor().a=0.5f;
		_cross.setScale(1.2f);
		_cross.setVisible(false);
		stage.addActor(_cross);
		// Nine-patch with 70-pixel borders stretched to 70+340+70 = 480 wide and 70+660+70 = 800
		// high, so the bite overlay covers the whole stage; it ignores touches.
		NinePatch bite_backgroundPatch=new NinePatch(assets.pass7atlas.findRegion("bite_background"), 70, 70, 70, 70);
		bite_backgroundPatch.setMiddleWidth(340.f);
		bite_backgroundPatch.setMiddleHeight(660.f);
		bite_background=new Image(bite_backgroundPatch);
		bite_background.setTouchable(Touchable.disabled);
		bite_background.setVisible(false);
		stage.addActor(bite_background);
		bite_upteeth=new Image(assets.pass7atlas.findRegion("bite_upteeth"));
		bite_upteeth.getColor().a=0.5f;
		bite_upteeth.setOrigin(bite_upteeth.getWidth()/2,bite_upteeth.getHeight()/2);
		bite_upteeth.setRotation(-15);
		// Starts 30 units back along the (sin, cos) axis from (-21, 433), so the first step of
		// biteMarks, a +30 move along that axis, lands exactly there.
		bite_upteeth.setPosition(-21-30*MathUtils.sin(0.2623295f), 433-30*MathUtils.cos(0.2623295f));
		bite_upteeth.setTouchable(Touchable.disabled);
		bite_upteeth.setVisible(false);
		stage.addActor(bite_upteeth);
		bite_downteeth=new Image(assets.pass7atlas.findRegion("bite_downteeth"));
		bite_downteeth.getColor().a=0.5f;
		bite_downteeth.setOrigin(bite_downteeth.getWidth()/2,bite_downteeth.getHeight()/2);
		bite_downteeth.setRotation(-15);
		// Mirror of the upper jaw: 30 units the other way from (-110, 133), so the lower teeth
		// close toward the upper ones.
		bite_downteeth.setPosition(-110+30*MathUtils.sin(0.2623295f), 133+30*MathUtils.cos(0.2623295f));
		bite_downteeth.setTouchable(Touchable.disabled);
		bite_downteeth.setVisible(false);
		stage.addActor(bite_downteeth);
		// Builds propsBoard and propsBoard2, which every prop below is added to, so it must come
		// first.
		initPropsBoard();
		cross=new Cross(assets.pass7atlas);
		// The cross takes the right-most slot on the first board, with its centre at 2400/6 = 400.
		// The reset position is the same, so reset() returns it here.
		cross.setPosition(2400/(propsNum+1)-cross.getWidth()/2,20);
		cross.setResetPosition(2400/(propsNum+1)-cross.getWidth()/2,20);
		cross.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				// Any locked action (bite, pull, pinch, game over) refuses the touch, so no drag
				// starts.
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.crossGuideAnimation);
					// Loops the cross sound every 1.5 s for as long as the cross is held;
					// clearActions or clear on release stops it.
					cross.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().play(assets.sound_cross);
						}
					}),Actions.delay(1.5f))));
					// Raising the board and then the prop draws the dragged prop above the other
					// props and the mouth actors.
					propsBoard.toFront();
					cross.toFront();
					cross.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
						@Override
						public void run() {
							vampire.fear();
						}
					})));
					// Tucks the checklist board away while a prop is in use; each prop's touchDown
					// repeats the same test and move.
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				float px=cross.getX();
				float py=cross.getY();
				// Moves by the pointer's offset from the grab point, keeping the grab point under
				// the finger.
				if(x!=touchX) px+=(x-touchX);
				if(y!=touchY) py+=(y-touchY);
				cross.setPosition(px, py);
				// The ghost cross shows only while the mouth is still closed and the cross covers
				// (245, 661.5).
				if(!openMouth&&(cross.getRectangle().contains(245,661.5f))) _cross.setVisible(true);
				else _cross.setVisible(false);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Dropping on the target opens the mouth; dropping anywhere else returns the cross
				// and calms the vampire.
				if(!openMouth&&(cross.getRectangle().contains(245,661.5f))){
					_cross.setVisible(false);
					// Snaps to the drop pose. clear() removes the sound loop and the listener, so
					// the cross cannot be picked up again after this.
					cross.setPosition(216,573);
					cross.clear();
					// Sequence: sink 10 units over 0.5 s, flash, wait 0.5 s, then fade the
					// half-open mouth over 0.8 s. openMouth turns true only when that fade ends,
					// about 1.8 s after the drop.
					cross.addAction(Actions.sequence(Actions.moveBy(0,-10,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							cross.flash();
						}
					}),Actions.delay(0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							_mouth_halfopen.addAction(Actions.sequence(Actions.alpha(0, 0.8f),Actions.run(new Runnable() {
								@Override
								public void run() {
									_mouth_halfopen.setVisible(false);
									openMouth=true;
								}
							})));
						}
					})));
					vampire.cross();
					// Builds the teeth, stains and residues now, well before openMouth is set, so
					// the per-frame checks never see them unbuilt.
					showDisease();
					_mouth_halfopen.setVisible(true);
					_mouth_halfopen.toFront();
					propsBoard.toFront();
					// Re-parents the cross from propsBoard to the stage, keeping its local
					// coordinates, so it stays at the mouth when the props board slides.
					stage.addActor(cross);
				}
				else{
					// Cancels the sound loop and the pending fear reaction before the cross goes
					// back to its slot.
					cross.clearActions();
					vampire.calm();
					cross.reset();
				}
				guideGroup.stop();
			}
		});
		propsBoard.addActor(cross);
		tissueBox=new TissueBox(assets.pass7atlas);
		// The tissue box takes slot 80 on the second board, which sits just off the right edge of
		// the screen until flipped in.
		tissueBox.setPosition(480/(propsNum+1)-tissueBox.getWidth()/2,10);
		tissueBox.setResetPosition(480/(propsNum+1)-tissueBox.getWidth()/2,10);
		tissueBox.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.tissueBoxGuideAnimation);
					// Shifts the box so the tissue is centred on the touch point, and shows the
					// tissue.
					tissueBox.setPosition(tissueBox.box.getX()+x-tissueBox.tissue.getWidth()/2,tissueBox.box.getY()+y-tissueBox.tissue.getHeight()/2);
					tissueBox.tissue.setVisible(true);
					propsBoard2.toFront();
					tissueBox.toFront();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				// If the box is raised to the face (top edge at y 300 or more) while the mouth is
				// closed and no move action is queued, the vampire bites, the drag is cut off and
				// the box slides back.
				if(!openMouth&&(tissueBox.getY()+tissueBox.getHeight()>=300)&&tissueBox.getActions().random()==null){
					vampire.bite();
					biteMarks();
					guideGroup.stop();
					// Removes touch focus from the first listener, this InputListener, so no more
					// drag or up events arrive for this touch.
					stage.removeTouchFocus(tissueBox.getListeners().get(0), tissueBox, tissueBox, 0, 0);
					tissueBox.addAction(Actions.moveTo(480, 154,0.2f));
					tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
						@Override
						public void run() {
							tissueBox.reset();
						}
					})));
				}
				// Follows the finger through an instant move action that centres the tissue on the
				// touch point; the move applies on the next act.
				tissueBox.addAction(Actions.moveBy(x-tissueBox.tissue.getWidth()/2,y-tissueBox.tissue.getHeight()/2));
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				// Slides the box off to (480,154) over 0.2 s, then reset() restores it.
				tissueBox.addAction(Actions.moveTo(480, 154,0.2f));
				tissueBox.addAction(Actions.after(Actions.run(new Runnable() {
					@Override
					public void run() {
						tissueBox.reset();
					}
				})));
			}
		});
		// Wiping is done by the pan gesture, and only horizontal travel over a visible stain
		// counts.
		tissueBox.addListener(new ActorGestureListener(){
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX,
					float deltaY) {
				if(openMouth){
					// A stain counts only while its alpha is above zero. The shared
					// bloodstainIsCleaning flag blocks every stain while one of them fades.
					if((bloodstainUp_2.getRectangle().overlaps(tissueBox.getRectangle()))&&bloodstainUp_2.getColor().a>0){
						if(bloodstainIsCleaning){
							// Each pan event adds at most one stain width. With a 40-wide stain,
							// deltas of 30, 50 and 60 add 30+40+40 = 110; one more of 20 reaches
							// 130, which is more than three widths (120), so the stain fades.
							if(Math.abs(deltaX)>=bloodstainUp_2.getWidth()) panDistance1+=bloodstainUp_2.getWidth();
							else panDistance1+=Math.abs(deltaX);
							if(panDistance1>3*bloodstainUp_2.getWidth()){
								// Locks wiping until the 0.5 s fade ends and the stain is hidden,
								// which is the point at which it counts as cleaned.
								bloodstainIsCleaning=false;
								bloodstainUp_2.addAction(Actions.alpha(0,0.5f));
								bloodstainUp_2.addAction(Actions.after(Actions.run(new Runnable() {
									@Override
									public void run() {
										bloodstainUp_2.setVisible(false);
										bloodstainIsCleaning=true;
									}
								})));
							}
						}
					}
					if((bloodstainUp_5.getRectangle().overlaps(tissueBox.getRectangle()))&&bloodstainUp_5.getColor().a>0){
						if(bloodstainIsCleaning){
							if(Math.abs(deltaX)>=bloodstainUp_5.getWidth()) panDistance2+=bloodstainUp_5.getWidth();
							else panDistance2+=Math.abs(deltaX);
							if(panDistance2>3*bloodstainUp_5.getWidth()){
								bloodstainIsCleaning=false;
								bloodstainUp_5.addAction(Actions.alpha(0,0.5f));
								bloodstainUp_5.addAction(Actions.after(Actions.run(new Runnable() {
									@Override
									public void run() {
										bloodstainUp_5.setVisible(false);
										bloodstainIsCleaning=true;
									}
								})));
							}
						}
					}
					if((bloodstainUp_6.getRectangle().overlaps(tissueBox.getRectangle()))&&bloodstainUp_6.getColor().a>0){
						if(bloodstainIsCleaning){
							if(Math.abs(deltaX)>=bloodstainUp_6.getWidth()) panDistance3+=bloodstainUp_6.getWidth();
							else panDistance3+=Math.abs(deltaX);
							if(panDistance3>3*bloodstainUp_6.getWidth()){
								bloodstainIsCleaning=false;
								bloodstainUp_6.addAction(Actions.alpha(0,0.5f));
								bloodstainUp_6.addAction(Actions.after(Actions.run(new Runnable() {
									@Override
									public void run() {
										bloodstainUp_6.setVisible(false);
										bloodstainIsCleaning=true;
									}
								})));
							}
						}
					}
					if((bloodstainDown_1.getRectangle().overlaps(tissueBox.getRectangle()))&&bloodstainDown_1.getColor().a>0){
						if(bloodstainIsCleaning){
							if(Math.abs(deltaX)>=bloodstainDown_1.getWidth()) panDistance4+=bloodstainDown_1.getWidth();
							else panDistance4+=Math.abs(deltaX);
							if(panDistance4>3*bloodstainDown_1.getWidth()){
								bloodstainIsCleaning=false;
								bloodstainDown_1.addAction(Actions.alpha(0,0.5f));
								bloodstainDown_1.addAction(Actions.after(Actions.run(new Runnable() {
									@Override
									public void run() {
										bloodstainDown_1.setVisible(false);
										bloodstainIsCleaning=true;
									}
								})));
							}
						}
					}
					if((bloodstainDown_5.getRectangle().overlaps(tissueBox.getRectangle()))&&bloodstainDown_5.getColor().a>0){
						if(bloodstainIsCleaning){
							if(Math.abs(deltaX)>=bloodstainDown_5.getWidth()) panDistance5+=bloodstainDown_5.getWidth();
							else panDistance5+=Math.abs(deltaX);
							if(panDistance5>3*bloodstainDown_5.getWidth()){
								bloodstainIsCleaning=false;
								bloodstainDown_5.addAction(Actions.alpha(0,0.5f));
								bloodstainDown_5.addAction(Actions.after(Actions.run(new Runnable() {
									@Override
									public void run() {
										bloodstainDown_5.setVisible(false);
										bloodstainIsCleaning=true;
									}
								})));
							}
						}
					}
				}
			}
		});
		propsBoard2.addActor(tissueBox);
		//镊子
		tweezers=new Tweezers(assets.pass7atlas,assets);
		// Tweezers sit at slot 160, and a reset brings them back here.
		tweezers.setPosition(960/(propsNum+1)-tweezers.getWidth()/2,0);
		tweezers.setResetPosition(960/(propsNum+1)-tweezers.getWidth()/2,0);
		tweezersListener=new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.tweezersGuideAnimation);
					propsBoard.toFront();
					// checkCollision reads isTouched every frame to test the tweezers tip against
					// the residues.
					tweezers.isTouched=true;
					tweezers.toFront();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				// Same bite rule as the tissue: raised to y 300 or more while the mouth is closed
				// and no action is running.
				if(!openMouth&&(tweezers.getActions().random()==null)&&(tweezers.getY()+tweezers.getHeight()>=300)){
					vampire.bite();
					biteMarks();
					guideGroup.stop();
					stage.removeTouchFocus(tweezers.getListeners().get(0), tweezers, tweezers, 0, 0);
					tweezers.reset();
				}
				float px=tweezers.getX();
				float py=tweezers.getY();
				if(x!=touchX) px+=(x-touchX);
				if(y!=touchY) py+=(y-touchY);
				tweezers.setPosition(px, py);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				tweezers.isTouched=false;
				tweezers.reset();
			}   
		};
		tweezers.addListener(tweezersListener);
		propsBoard.addActor(tweezers);
		//钳子的绑定者
		_pliers=new Pliers(assets.pass7atlas,assets);
		propsBoard.addActor(_pliers);
		_pliers.setVisible(false);               
		//钳子
		pliers=new Pliers(assets.pass7atlas,assets);
		pliers.setPosition(1440/(propsNum+1)-pliers.getWidth()/2,-10);
		pliers.setResetPosition(1440/(propsNum+1)-pliers.getWidth()/2,-10);
		plierListener=new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.pliersGuideAnimation);
					propsBoard.toFront();
					pliers.toFront();
					pliers.clip();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));                   
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				if(!openMouth&&(pliers.getActions().random()==null)&&(pliers.getY()+pliers.getHeight()>=300)){
					vampire.bite();
					biteMarks();
					guideGroup.stop();
					stage.removeTouchFocus(pliers.getListeners().get(0), pliers, pliers, 0, 0);
					pliers.reset();
				}
				float px=pliers.getX();
				float py=pliers.getY();
				if(x!=touchX) px+=(x-touchX);
				if(y!=touchY) py+=(y-touchY);
				pliers.setPosition(px, py);
				// With the mouth open, hovering over a visible fang (upper index 2 or 5) places
				// the half-transparent preview in the grab pose; tooth 2 is tested first.
				if(openMouth){
					if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle())&&teeth[0][2].isVisible()){
						_pliers.resetPosition();
						_pliers.setRotation(0);
						// Grab pose: the pliers are centred on the tooth horizontally, with their
						// top two thirds of the way up the tooth.
						_pliers.setPosition((teeth[0][2].getX()+teeth[0][2].getWidth()/2-pliers.getWidth()/2),(teeth[0][2].getY()+teeth[0][2].getHeight()*2.0f/3-pliers.getHeight()));
						if(bloodstainUp_2.isVisible()) _pliers.prepareForPull(teeth[0][2],bloodstainUp_2);
						else _pliers.prepareForPull(teeth[0][2]);
						_pliers.setVisible(true);
						_pliers.getColor().a=0.5f;
					}
					else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle())&&teeth[0][5].isVisible()){
						_pliers.resetPosition();
						_pliers.setRotation(0);
						_pliers.setPosition((teeth[0][5].getX()+teeth[0][5].getWidth()/2-pliers.getWidth()/2),(teeth[0][5].getY()+teeth[0][5].getHeight()*2.0f/3-pliers.getHeight()));
						if(bloodstainUp_5.isVisible()) _pliers.prepareForPull(teeth[0][5],bloodstainUp_5);
						else _pliers.prepareForPull(teeth[0][5]);
						_pliers.setVisible(true);
						_pliers.getColor().a=0.5f;
					}//拔牙提示              
					else _pliers.setVisible(false);
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Releasing over a visible fang grabs it; releasing anywhere else returns the
				// pliers to their slot.
				if(openMouth){
					if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle())&&teeth[0][2].isVisible()){
						_pliers.setVisible(false);
						// Locks every other prop until the replacement tooth has been flung into
						// place.
						isUsingProp=true;
						pliers.setPosition((teeth[0][2].getX()+teeth[0][2].getWidth()/2-pliers.getWidth()/2),(teeth[0][2].getY()+teeth[0][2].getHeight()*2.0f/3-pliers.getHeight()));
						// Ends this touch, and clear() drops the pliers' listener and actions.
						// checkCollision adds plierListener back once the pull finishes.
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						pliers.clear();
						// A stain that is still visible is handed to the pliers and hidden here,
						// which counts toward the stain goal without wiping it.
						if (bloodstainUp_2.isVisible()){
							pliers.prepareForPull(teeth[0][2], bloodstainUp_2);
							bloodstainUp_2.setVisible(false);
						}
						else pliers.prepareForPull(teeth[0][2]);
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						// The fang is hidden from now on, but its rectangle still drives the
						// overlap test in checkCollision.
						teeth[0][2].setVisible(false);
						// Moves the neighbouring tooth and residue2 to the top of the stage, above
						// the props board that holds the pliers.
						teeth[0][3].toFront();
						residue2.toFront();
						// isPull arms the tap counting in checkCollision, and isCanInstallNewTeeth
						// lets the later replacement fling through once.
						isPull=true;
						isCanInstallNewTeeth=true;
					}  
					else if (pliers.getRectangle().overlaps(teeth[0][5].getRectangle())&&teeth[0][5].isVisible()){
						_pliers.setVisible(false);
						isUsingProp=true;
						pliers.setPosition((teeth[0][5].getX()+teeth[0][5].getWidth()/2-pliers.getWidth()/2),(teeth[0][5].getY()+teeth[0][5].getHeight()*2.0f/3-pliers.getHeight()));
						stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
						pliers.clear();
						if (bloodstainUp_5.isVisible()) {
							pliers.prepareForPull(teeth[0][5], bloodstainUp_5);
							bloodstainUp_5.setVisible(false);
						}
						else pliers.prepareForPull(teeth[0][5]);
						AudioManager.getInstance().play(assets.sound_pliers_caught);
						teeth[0][5].setVisible(false);
						teeth[0][6].toFront();
						if(bloodstainUp_6.isVisible()) bloodstainUp_6.toFront();
						isPull=true;
						isCanInstallNewTeeth=true;
					}
					else{
						guideGroup.stop();
						pliers.reset();
					}
				}
				else{
					guideGroup.stop();
					pliers.reset();
				}
			}
		};
		pliers.addListener(plierListener);
		propsBoard.addActor(pliers);
		//魔法棒
		magic_wand=new MagicWand(assets.pass7atlas,assets);
		// The magic wand sits at slot 320.
		magic_wand.setPosition(1920/(propsNum+1)-magic_wand.getWidth()/2,0);
		magic_wand.setResetPosition(1920/(propsNum+1)-magic_wand.getWidth()/2,0);
		magic_wand.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.magic_wandGuideAnimation);
					propsBoard.toFront();
					// Marks the wand active so checkCollision runs collisionOfMagic each frame
					// while it is held.
					magic_wand.isTouched=true;
					magic_wand.toFront();
					magic_wand.isMoving();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				if(!openMouth&&(magic_wand.getActions().random()==null)&&(magic_wand.getY()+magic_wand.getHeight()>=300)){
					vampire.bite();
					biteMarks();
					guideGroup.stop();
					stage.removeTouchFocus(magic_wand.getListeners().get(0),magic_wand,magic_wand,0,0);
					magic_wand.reset();
				}
				float px=magic_wand.getX();
				float py=magic_wand.getY();
				if(x!=touchX) px+=(x-touchX);
				if(y!=touchY) py+=(y-touchY);
				magic_wand.setPosition(px, py);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				guideGroup.stop();
				magic_wand.isTouched=false;
				magic_wand.reset();
			}
		});
		propsBoard.addActor(magic_wand);
		//大蒜
		garlic=new Garlic(assets.pass7atlas,assets);
		// The garlic also sits at 80, but on the first board; the tissue box shares that x on the
		// second board.
		garlic.setPosition(480/(propsNum+1)-garlic.getWidth()/2,0);
		garlic.setResetPosition(480/(propsNum+1)-garlic.getWidth()/2,0);
		garlic.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if(isUsingProp) return false;
				else{
					touchX=x;
					touchY=y;
					guideGroup.show(guideManager.garlicGuideAnimation);
					propsBoard.toFront();
					garlic.toFront();
					if(cueGroup.getX()>=0) cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					return true;
				}
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y,int pointer) {
				if(!openMouth&&(garlic.getActions().random()==null)&&(garlic.getY()+garlic.getHeight()>=300)){
					vampire.bite();
					biteMarks();
					guideGroup.stop();
					stage.removeTouchFocus(garlic.getListeners().get(0),garlic,garlic,0,0);
					garlic.reset();
				}
				float px=garlic.getX();
				float py=garlic.getY();
				if(x!=touchX) px+=(x-touchX);
				if(y!=touchY) py+=(y-touchY);
				garlic.setPosition(px, py);
				// Inside mouthRectangle the garlic works and vampire.healed() is called on every
				// drag event; outside it, the garlic's actions are cleared.
				if(openMouth){
					if(mouthRectangle.overlaps(garlic.getRectangle())){
						garlic.isWorking();
						vampire.healed();
					}
					else garlic.clearActions();
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
				guideGroup.stop();
				garlic.reset();
			}
		});
		propsBoard.addActor(garlic);
		// Checklist board: it slides between x 0 (shown) and -131 (tucked), and the -50 threshold
		// decides which way a tap or fling sends it.
		cueGroup=new Group();
		cueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignores taps while the board is still sliding.
				if(cueGroup.getActions().size==0){
					// Opening the board also restarts the 6-second auto-hide count.
					if(cueGroup.getX()<=-50){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(),0.3f));
					}
					else cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
				}
			}          
		});
		cueGroup.addListener(new ActorGestureListener(){
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(cueGroup.getActions().size==0){
					// A fling to the right opens the board and a fling to the left closes it.
					if(cueGroup.getX()<=-50&&(velocityX>0)){
						cueShowTime=0;
						cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(),0.3f));
					}
					else if(cueGroup.getX()>-50&&(velocityX<0)){
						cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
					}                    
				}
			}
		});
		stage.addActor(cueGroup);
		cue_board=new Image(assets.publicatlas.findRegion("cue_board"));
		cueGroup.addActor(cue_board);
		// Starts fully off-screen to the left; GameStart slides it in to x 0.
		cueGroup.setPosition(0-cue_board.getWidth(),730-cue_board.getHeight());
		cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);
		cue_checkbox=new Image[6];
		for(int i=0;i<cue_checkbox.length;i++){
			cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
			// Two columns and three rows: i%2 picks the column, 58 apart, and i/2 picks the row,
			// 45 apart. For i = 3: x = 58+45 = 103 and y = height-55-45.
			cue_checkbox[i].setPosition(i%2*58+45,cue_board.getHeight()-55-(i/2)*45);
			cueGroup.addActor(cue_checkbox[i]);
		}
		cue_tick=new Image[6];
		for(int i=0;i<cue_tick.length;i++){
			cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
			cue_tick[i].setPosition(i%2*58+45,cue_board.getHeight()-55-(i/2)*45);
			cue_tick[i].setOrigin(cue_tick[i].getWidth()/2f, cue_tick[i].getHeight()/2f);
			cue_tick[i].setVisible(false);
			cueGroup.addActor(cue_tick[i]);
		}
		cue_image=new Image[6];
		// The icon order matches cue_tick: cross, tissue, tweezers, pliers, wand, garlic.
		cue_image[0]=new Image(assets.pass7atlas.findRegion("cue_cross"));
		cue_image[1]=new Image(assets.pass7atlas.findRegion("cue_tissuebox"));
		cue_image[2]=new Image(assets.pass7atlas.findRegion("cue_tweezers"));
		cue_image[3]=new Image(assets.pass7atlas.findRegion("cue_pliers"));
		cue_image[4]=new Image(assets.pass7atlas.findRegion("cue_magic_wand"));
		cue_image[5]=new Image(assets.pass7atlas.findRegion("cue_garlic"));
		for(int i=0;i<cue_image.length;i++){
			cue_image[i].setPosition(i%2*58+10,cue_board.getHeight()-60-(i/2)*45);
			cueGroup.addActor(cue_image[i]);
		}
		great=new ShowGreat(assets.publicatlas);
		ui_stage.addActor(great);
		// Sets up the inherited clear tool. GameStart fades it in and disables it, and
		// cueBoardUpdate enables it once the mouth is open.
		initClear();
		guideGroup=new GuideGroup(assets.publicatlas);
		guideGroup.setPosition(470-guideGroup.getWidth(), 790-guideGroup.getHeight());
		ui_stage.addActor(guideGroup);
		Button.ButtonStyle pauseButtonStyle=new Button.ButtonStyle();
		pauseButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
		pauseButton=new NewButton(pauseButtonStyle);
		// The pause button waits off-screen at x -90 and slides to x 10 in GameStart.
		pauseButton.setPosition(-90,800-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored once the level is finished.
				if(!gameIsFinish){
					AudioManager.getInstance().play(assets.sound_button_short);
					if(!Data.getInstance().isAdFree()) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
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
		pause_black_cover.setPosition(0, 0);
		// swallows clicks so the game underneath can't be touched while paused
		pause_black_cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});      
		ui_stage.addActor(pause_black_cover);
		pause_black_cover.setVisible(false);
		pauseGroup=new Group();
		pauseGroup.setPosition(50, 325);
		ui_stage.addActor(pauseGroup);
		pauseGroup.setVisible(false);
		NinePatch pauseBoardPatch=new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
		pauseBoardPatch.setMiddleHeight(160);
		pauseBoard=new Image(pauseBoardPatch);
		pauseGroup.addActor(pauseBoard);
		pauseTitle=new Image(assets.publicatlas.findRegion("title_pause"));
		pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
		pauseGroup.addActor(pauseTitle);
		Button.ButtonStyle quitButtonStyle=new Button.ButtonStyle();
		quitButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
		quitButton=new NewButton(quitButtonStyle);
		quitButton.setPosition(40,40);
		// Quitting switches screens right away, unloading the atlases for the current quality, and
		// then logs the first-quit analytics event.
		quitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().stopMusic();
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass7atlas_low.atlas");
					assets.manager.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/pass7atlas.atlas");
					assets.manager.unload("data/bg4atlas.atlas");
					mainGame.setScreen(mainGame.selectLevelScreen);
				}
				if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_07", false)){
					Map<String,String> map=new HashMap<>();
					map.put("level3", "level3_07");
					FlurryAgent.logEvent("level", map);
					Data.getInstance().getFlurryPrefs().putBoolean("level3_07", true);
					Data.getInstance().getFlurryPrefs().flush();
				}
			}
		});
		pauseGroup.addActor(quitButton);
		Button.ButtonStyle continueButtonStyle=new Button.ButtonStyle();
		continueButtonStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
		continueButton=new NewButton(continueButtonStyle);
		continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
		// Resumes the game stage and hides the pause panel.
		continueButton.addListener(new ClickListener() {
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
		frame=new Image(assets.publicatlas.findRegion("frame"));
		ui_stage.addActor(frame);
		frame.setVisible(false);
		// The white cover starts fully transparent; gameOver fades it in and out as a camera
		// flash.
		flashCover=new Image(assets.publicatlas.findRegion("white_cover"));
		flashCover.setSize(480,800);
		flashCover.getColor().a=0;
		ui_stage.addActor(flashCover);
		flashCover.setVisible(false);
		Button.ButtonStyle buttondoneStyle=new Button.ButtonStyle();
		buttondoneStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
		done=new NewButton(buttondoneStyle);
		// The done button waits below the screen, untouchable, until gameOver slides it up and
		// enables it.
		done.setPosition(240-done.getWidth()/2,-100);
		done.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_long);
				if(mainGame.pTypeIsLow){
					assets.manager.unload("data/pass7atlas_low.atlas");
					assets.manager.unload("data/bg4atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(50);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}
				else{
					assets.manager.unload("data/pass7atlas.atlas");
					assets.manager.unload("data/bg4atlas.atlas");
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
		dialogueGroup=new Group();
		// Tapping anywhere on the dialogue skips the typing: subNumber becomes length-1, so
		// render's next tick shows the full text.
		dialogueGroup.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		ui_stage.addActor(dialogueGroup);		
		dialogBox=new Image(assets.prepareatlas.findRegion("dialog_box"));
		dialogueGroup.setPosition(240-dialogBox.getWidth()/2,10);
		dialogueGroup.addActor(dialogBox);
		Label.LabelStyle dialogueLabelStyle=new Label.LabelStyle();
		dialogueLabelStyle.font=assets.font_35;
		dialogueLabelStyle.fontColor=Color.DARK_GRAY;
		currentString="";
		finalString="We plan to turn the vampire into human, blessing him first, then some Garlic Bombs!";
		dialogueLabel=new Label(currentString,dialogueLabelStyle);
		dialogueLabel.setPosition(10,dialogBox.getHeight()-dialogueLabel.getTextBounds().height-20);
		// Wrapping within the box width less 20 lets the long intro line break over several rows.
		dialogueLabel.setWidth(dialogBox.getWidth()-20);
		dialogueLabel.setWrap(true);
		// top | left
		dialogueLabel.setAlignment(Align.top | Align.left, 1000);
		dialogueLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				subNumber=finalString.length()-1;
			}
		});
		dialogueGroup.addActor(dialogueLabel);
		Button.ButtonStyle nextButtonStyle=new Button.ButtonStyle();
		nextButtonStyle.up=new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));
		nextButton=new NewButton(nextButtonStyle);
		nextButton.setPosition(dialogBox.getWidth()-nextButton.getWidth()-10, 10);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AudioManager.getInstance().play(assets.sound_button_short);
				// Starts play.
				GameStart();
			}
		});
		dialogueGroup.addActor(nextButton);
		nextButton.setVisible(false);
		// The subtitle sound loops while the text is typed; render stops it once the full text
		// shows.
		AudioManager.getInstance().loop(assets.sound_subtitle);
		super.show();
		// The first visit is logged only once, guarded by a flag in the analytics prefs; the
		// relevel event below is logged on every visit.
		if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_07", false)){
			Map<String,String> map=new HashMap<>();
			map.put("level1", "level1_07");
			FlurryAgent.logEvent("level", map);
			Data.getInstance().getFlurryPrefs().putBoolean("level1_07", true);
			Data.getInstance().getFlurryPrefs().flush();
		}
		Map<String,String> map=new HashMap<>();
		map.put("relevel1", "relevel1_07");
		FlurryAgent.logEvent("relevel", map);
	}
	
	@Override
	public void hide() {
		super.hide();
		// Removes every actor from the game stage; show() builds everything again on the next
		// visit.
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
		// The stage is null if show() never ran.
		if(stage!=null) stage.dispose();
	}
	
	/**
	 * Called by the next button. Hides the dialogue, slides the pause button, checklist and first
	 * props board in over 0.5 s, starts the menu music once the pause button arrives, and fades in
	 * the clear tool in its disabled state.
	 */
	void GameStart(){
		gameIsStart=true;
		dialogueGroup.setVisible(false);
		AudioManager.getInstance().play(assets.sound_pass_begin);
		pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(),0.5f,Interpolation.pow2Out));
		pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().play(assets.music_menu_bg);
			}
		})));
		cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(),0.5f,Interpolation.pow2Out));
		propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));
		fadeInClear();
		clearDisable();
	}
	
	/**
	 * Builds the two props boards, the flip buttons between them and the first-flip hint. Board 1
	 * starts below the screen at y -250 and board 2 at x 480, just off the right edge; flipping
	 * slides both boards by 480 together.
	 */
	void initPropsBoard(){
		propsBoard=new Group();
		propsBoard.setPosition(0,-250);
		propsBoard.addListener(new ActorGestureListener(){
			// Per-board flag: set by a qualifying fling, then acted on and cleared at touchUp.
			boolean isFling=false;
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				// A fling qualifies when it is fast and mostly horizontal (|vx| of 500 or more,
				// |vy| of 250 or less), no prop action is locked and the boards are not already
				// sliding.
				if(Math.abs(velocityX)>=500.f&&Math.abs(velocityY)<=250.0f&&!isUsingProp&&propsBoard.getActions().size==0){
					// Only a leftward fling while board 1 is showing (x of -200 or more) arms a
					// flip.
					if(velocityX<0&&propsBoard.getX()>=-200) isFling = true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
				// The flip happens only if the touch ended low on the board, at or below y 154,
				// where the flip buttons start.
				if(isFling&&y<=154){
					right_board.setVisible(false);
					// Slides 500 left, bounces back 30, then settles 10 left: net -480, so board 1
					// ends at x -480 and board 2 at x 0.
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));
					// The first flip retires the hint and saves guide_fling so the hint never
					// shows again.
					if(rightSpine.isVisible()){
						rightSpine.setVisible(false);
						guide_arrow.setVisible(false);
						guide_finger.clearActions();
						guide_finger.setVisible(false);
						guide_fling=true;
						Data.getInstance().getPrefs().putBoolean("guide_fling", true);
						Data.getInstance().getPrefs().flush();
					}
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
			public void fling(InputEvent event, float velocityX, float velocityY,
					int button) {
				if(Math.abs(velocityX)>=500.f&&Math.abs(velocityY)<=250.0f&&!isUsingProp&&propsBoard.getActions().size==0){
					// Only a rightward fling while board 2 is showing (board 1 left of -200) arms
					// a flip back.
					if(velocityX>0&&propsBoard.getX()<-200) isFling = true;
				}
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
				if(isFling&&y<=154){
					left_board.setVisible(false);
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));
				}
				isFling=false;                    
			}          
		});
		stage.addActor(propsBoard2);
		board=new Image(assets.publicatlas.findRegion("board"));
		board.setPosition(-20,0);
		propsBoard.addActor(board);
		board2=new Image(assets.publicatlas.findRegion("board"));
		propsBoard2.addActor(board2);
		Button.ButtonStyle left_boardStyle=new Button.ButtonStyle();
		left_boardStyle.up=new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
		left_board=new NewButton(left_boardStyle);
		// left_board sits on board 2 and flips back to board 1; it stays hidden until the slide to
		// board 2 finishes.
		left_board.setPosition(0,154);
		left_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					left_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							right_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(-30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(10, 0, 0.2f,Interpolation.pow2)));
				}
			}
		});
		left_board.setVisible(false);
		propsBoard2.addActor(left_board);
		Button.ButtonStyle right_boardStyle=new Button.ButtonStyle();
		// The right flip button reuses the flip image, mirrored.
		TextureRegion buttonRegion=new TextureRegion(assets.publicatlas.findRegion("button_flip"));
		buttonRegion.flip(true, false);
		right_boardStyle.up=new TextureRegionDrawable(buttonRegion);
		right_board=new NewButton(right_boardStyle);
		right_board.setPosition(480-right_board.getWidth(),154);
		right_board.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isUsingProp){
					right_board.setVisible(false);
					propsBoard.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2),Actions.run(new Runnable() {
						@Override
						public void run() {
							left_board.setVisible(true);
						}
					})));
					propsBoard2.addAction(Actions.sequence(Actions.moveBy(-500, 0, 0.8f,Interpolation.pow2Out),Actions.moveBy(30, 0, 0.2f,Interpolation.pow2),Actions.moveBy(-10, 0, 0.2f,Interpolation.pow2)));                    
				}
				// Pressing this button also retires the hint, even during a locked action when no
				// slide happens.
				if(rightSpine.isVisible()){
					rightSpine.setVisible(false);
					guide_arrow.setVisible(false);
					guide_finger.clearActions();
					guide_finger.setVisible(false);
					guide_fling=true;
					Data.getInstance().getPrefs().putBoolean("guide_fling", true);
					Data.getInstance().getPrefs().flush();
				}
			}
		});
		propsBoard.addActor(right_board);
		// The hint spine sits at the screen's right edge above the board; it is hidden from the
		// start if the player has flipped before.
		rightSpine=new RightSpine(assets,batch);
		rightSpine.setPosition(480,board.getHeight());
		ui_stage.addActor(rightSpine);
		if(guide_fling) rightSpine.setVisible(false);
		guide_arrow=new Image(assets.prepareatlas.findRegion("guide_arrow"));
		guide_arrow.setPosition(240-guide_arrow.getWidth()/2,board.getHeight()/2-guide_arrow.getHeight()/2);
		guide_arrow.setOrigin(guide_arrow.getWidth()/2, guide_arrow.getHeight()/2);
		// The arrow is rotated 180 and fully transparent; cueBoardUpdate fades it in.
		guide_arrow.setRotation(180);
		guide_arrow.getColor().a=0;
		guide_arrow.setVisible(false);
		guide_arrow.setTouchable(Touchable.disabled);
		ui_stage.addActor(guide_arrow);
		guide_finger=new Image(assets.prepareatlas.findRegion("guide_tap",1));
		// The finger starts just right of the arrow, and its loop sweeps it left across the arrow
		// and back.
		guide_finger.setPosition(guide_arrow.getX()+guide_arrow.getWidth()+10, board.getHeight()/2+5-guide_finger.getHeight());
		guide_finger.setVisible(false);
		guide_finger.setTouchable(Touchable.disabled);
		ui_stage.addActor(guide_finger);
	}
	
	/**
	 * Builds the open-mouth contents and adds them to the stage in draw order: white back-copies,
	 * yellow teeth, replacement fangs, stains, and residues on top. Upper index 2 and 5 get a
	 * lowered placement.
	 */
	void showDisease(){
		backgroundTeeth=new Image[2][8];
		// Upper row: region j goes to index j and the same region mirrored goes to 7-j, so four
		// regions fill eight slots.
		for(int j=0;j<4;j++){
			backgroundTeeth[0][j]=new CollisionImage(assets.pass7atlas.findRegion("toothup",j));
			backgroundTeeth[0][j].setPosition(assets.teethPosition[0][j].x,assets.teethPosition[0][j].y);
			backgroundTeeth[0][j].setVisible(false);
			stage.addActor(backgroundTeeth[0][j]);
			TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
			textureRegion.flip(true, false);
			backgroundTeeth[0][7-j]=new CollisionImage(textureRegion);
			backgroundTeeth[0][7-j].setPosition(assets.teethPosition[0][7-j].x,assets.teethPosition[0][7-j].y);
			backgroundTeeth[0][7-j].setVisible(false);
			stage.addActor(backgroundTeeth[0][7-j]);
		}
		for(int j=0;j<4;j++){
			// The lower row flips the upper regions vertically, except index 2 and its mirror 5,
			// which use the toothdown region instead.
			if(j!=2){
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
				textureRegion.flip(false, true);
				backgroundTeeth[1][j]=new CollisionImage(textureRegion);
				backgroundTeeth[1][j].setPosition(assets.teethPosition[1][j].x,assets.teethPosition[1][j].y);
				stage.addActor(backgroundTeeth[1][j]);
				textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
				textureRegion.flip(true, true);
				backgroundTeeth[1][7-j]=new CollisionImage(textureRegion);
				backgroundTeeth[1][7-j].setPosition(assets.teethPosition[1][7-j].x,assets.teethPosition[1][7-j].y);
				stage.addActor(backgroundTeeth[1][7-j]);
			}
			else{
				backgroundTeeth[1][j]=new CollisionImage(assets.pass7atlas.findRegion("toothdown",j));
				backgroundTeeth[1][j].setPosition(assets.teethPosition[1][j].x,assets.teethPosition[1][j].y);
				stage.addActor(backgroundTeeth[1][j]);
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothdown",j));
				textureRegion.flip(true, false);
				backgroundTeeth[1][7-j]=new CollisionImage(textureRegion);
				backgroundTeeth[1][7-j].setPosition(assets.teethPosition[1][7-j].x,assets.teethPosition[1][7-j].y);
				stage.addActor(backgroundTeeth[1][7-j]);
			}
			backgroundTeeth[1][j].setVisible(false);
			backgroundTeeth[1][7-j].setVisible(false);
		}
		// Upper 2 and 5 sit 22 units lower than the table position; the replacement fangs later go
		// to the table position itself.
		backgroundTeeth[0][2].setPosition((assets.teethPosition[0][2].x),(assets.teethPosition[0][2].y-22));
		backgroundTeeth[0][5].setPosition((assets.teethPosition[0][5].x),(assets.teethPosition[0][5].y-22));
		teeth=new CollisionImage[2][8];
		for(int j=0;j<4;j++){ 
			teeth[0][j]=new CollisionImage(assets.pass7atlas.findRegion("yellowtoothup",j));
			teeth[0][j].setPosition(assets.teethPosition[0][j].x,assets.teethPosition[0][j].y);           
			stage.addActor(teeth[0][j]);   
			TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("yellowtoothup",j));
			textureRegion.flip(true, false);
			teeth[0][7-j]=new CollisionImage(textureRegion);
			teeth[0][7-j].setPosition(assets.teethPosition[0][7-j].x,assets.teethPosition[0][7-j].y);
			stage.addActor(teeth[0][7-j]);   
		}
		for(int j=0;j<4;j++) {
			if(j!=2){
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("yellowtoothup",j));
				textureRegion.flip(false, true);
				teeth[1][j]=new CollisionImage(textureRegion);
				teeth[1][j].setPosition(assets.teethPosition[1][j].x,assets.teethPosition[1][j].y);
				stage.addActor(teeth[1][j]);
				textureRegion=new TextureRegion(assets.pass7atlas.findRegion("yellowtoothup",j));
				textureRegion.flip(true, true);
				teeth[1][7-j]=new CollisionImage(textureRegion);
				teeth[1][7-j].setPosition(assets.teethPosition[1][7-j].x,assets.teethPosition[1][7-j].y);
				stage.addActor(teeth[1][7-j]);
			}
			else {
				teeth[1][j]=new CollisionImage(assets.pass7atlas.findRegion("yellowtoothdown",j));
				teeth[1][j].setPosition(assets.teethPosition[1][j].x,assets.teethPosition[1][j].y);
				stage.addActor(teeth[1][j]);
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("yellowtoothdown",j));
				textureRegion.flip(true, false);
				teeth[1][7-j]=new CollisionImage(textureRegion);
				teeth[1][7-j].setPosition(assets.teethPosition[1][7-j].x,assets.teethPosition[1][7-j].y);
				stage.addActor(teeth[1][7-j]);
			}
		}
		// The yellow fangs get the same 22-unit drop so their back-copies line up with them.
		teeth[0][2].setPosition((assets.teethPosition[0][2].x),(assets.teethPosition[0][2].y-22));
		teeth[0][5].setPosition((assets.teethPosition[0][5].x),(assets.teethPosition[0][5].y-22));
		// Same regions and flips as backgroundTeeth, kept as drawables for the whitening swap.
		drawable=new TextureRegionDrawable[2][8];
		for(int j=0;j<4;j++) {
			drawable[0][j]=new TextureRegionDrawable(assets.pass7atlas.findRegion("toothup",j));
			TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
			textureRegion.flip(true, false);
			drawable[0][7-j]=new TextureRegionDrawable(textureRegion);
		}
		for(int j=0;j<4;j++){
			if(j!=2){
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
				textureRegion.flip(false, true);
				drawable[1][j]=new TextureRegionDrawable(textureRegion);
				textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothup",j));
				textureRegion.flip(true, true);
				drawable[1][7-j]=new TextureRegionDrawable(textureRegion);
			}
			else {
				drawable[1][j]=new TextureRegionDrawable(assets.pass7atlas.findRegion("toothdown",j));
				TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothdown",j));
				textureRegion.flip(true, false);
				drawable[1][7-j]=new TextureRegionDrawable(textureRegion);
			}
		}
		// The replacement fangs come from the lower tooth-2 region flipped upside down, and
		// mirrored as well for index 5.
		TextureRegion textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothdown",2));
		textureRegion.flip(false, true);
		normalToothUp_2=new Image(textureRegion);
		normalToothUp_2.setVisible(false);
		stage.addActor(normalToothUp_2);
		textureRegion=new TextureRegion(assets.pass7atlas.findRegion("toothdown",2));
		textureRegion.flip(true, true);
		normalToothUp_5=new Image(textureRegion);
		normalToothUp_5.setVisible(false);
		stage.addActor(normalToothUp_5);
		bloodstainUp_2=new CollisionImage(assets.pass7atlas.findRegion("bloodstainup",2));
		// Stains are placed on the teeth after the fang drop, so up 2 and up 5 follow the lowered
		// fangs.
		bloodstainUp_2.setPosition(teeth[0][2].getX(),teeth[0][2].getY());
		stage.addActor(bloodstainUp_2);
		bloodstainUp_5=new CollisionImage(assets.pass7atlas.findRegion("bloodstainup",5));
		bloodstainUp_5.setPosition(teeth[0][5].getX(),teeth[0][5].getY());
		stage.addActor(bloodstainUp_5);
		bloodstainUp_6=new CollisionImage(assets.pass7atlas.findRegion("bloodstainup",6));
		bloodstainUp_6.setPosition(teeth[0][6].getX(),teeth[0][6].getY());
		stage.addActor(bloodstainUp_6);
		bloodstainDown_1=new CollisionImage(assets.pass7atlas.findRegion("bloodstaindown",1));
		bloodstainDown_1.setPosition(teeth[1][1].getX(),teeth[1][1].getY()+14);
		stage.addActor(bloodstainDown_1);
		bloodstainDown_5=new CollisionImage(assets.pass7atlas.findRegion("bloodstaindown",5));
		bloodstainDown_5.setPosition(teeth[1][5].getX(),teeth[1][5].getY()+6);
		stage.addActor(bloodstainDown_5);
		// Residues are offset a few units from their tooth table positions; residue2 sits at upper
		// tooth 3, next to fang 2.
		residue1=new CollisionImage(assets.pass7atlas.findRegion("residue",0));
		residue1.setPosition(assets.teethPosition[1][7].x-5,assets.teethPosition[1][7].y+4);
		stage.addActor(residue1);
		residue2=new CollisionImage(assets.pass7atlas.findRegion("residue",2));
		residue2.setPosition(assets.teethPosition[0][3].x-10,assets.teethPosition[0][3].y+10);
		stage.addActor(residue2);
		residue3=new CollisionImage(assets.pass7atlas.findRegion("residue",0));
		residue3.setPosition(assets.teethPosition[0][1].x-6,assets.teethPosition[0][1].y+8);
		stage.addActor(residue3);
		residue4=new CollisionImage(assets.pass7atlas.findRegion("residue",3));
		residue4.setPosition(assets.teethPosition[1][3].x-9,assets.teethPosition[1][3].y+7);
		stage.addActor(residue4);
	}
	
	/**
	 * Per-frame checks during play with the mouth open: the fang pull by tapping, the tweezers
	 * picking residues, and the wand whitening.
	 */
	public void checkCollision(){
		// Tooth 2's rectangle stays valid after the tooth is hidden, so the held pliers keep
		// overlapping it while the player taps.
		if(pliers.getRectangle().overlaps(teeth[0][2].getRectangle())){
			// Each new screen touch counts as one tap of the pull.
			if(isPull&&Gdx.input.justTouched()){
				vampire.extraction();
				touchTimes++;
				// With touchTimes > 5, taps 1 to 5 only shake the pliers and the sixth tap pulls
				// the tooth.
				if(touchTimes>5){
					AudioManager.getInstance().play(assets.sound_pliers_working_finish);
					pliers.clearActions();
					// Pull: yank down 70, pause, bring the pliers above the mouth, carry them off
					// to (480,170), then show the replacement tooth and restore the pliers.
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f,Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable() {
						@Override
						public void run() {
							propsBoard.toFront();
							pliers.toFront();
						}
					}),Actions.moveTo(480,170,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							// The replacement fades in 50 units below its socket and bobs 5 up and
							// down until it is flung.
							normalToothUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y-50);
							normalToothUp_2.getColor().a=0;
							normalToothUp_2.setVisible(true);
							normalToothUp_2.addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5,0.5f),Actions.moveBy(0, -5,0.5f)))));
							normalToothUp_2.addListener(new ActorGestureListener(){
								@Override
								public void fling(InputEvent event, float velocityX,
										float velocityY, int button) {
									// Only a fling with positive velocityY while
									// isCanInstallNewTeeth holds moves the tooth 50 up into its
									// socket. The listener removes itself so it fires once.
									if(velocityY>0&&isCanInstallNewTeeth){
										isCanInstallNewTeeth=false;
										normalToothUp_2.removeListener(this);
										normalToothUp_2.clearActions();
										normalToothUp_2.getColor().a=1;
										normalToothUp_2.addAction(Actions.moveTo(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y,0.5f));
										normalToothUp_2.addAction(Actions.after(Actions.run(new Runnable() {
											@Override
											public void run() {
												fangUp_2IsHealed=true;
											}
										})));
										// Unlocks the props as the tooth starts moving;
										// fangUp_2IsHealed waits for the move to finish.
										isUsingProp=false;
										guideGroup.stop();										
									}
								}
							});
							vampire.extraction_finish();
							pliers.resetPosition();
							// Adds back the listener that the grab's clear() removed.
							pliers.addListener(plierListener);
						}
					})));
					// Resetting here, before the animation runs, stops further taps from counting.
					isPull=false;
					touchTimes=0;
					// residue2 drops 50 units and fades out with the pulled tooth, which also
					// counts toward the tweezers goal.
					residue2.clearActions();
					residue2.addAction(Actions.sequence(Actions.moveBy(0, -30, 0.3f),Actions.parallel(Actions.moveBy(0, -20, 0.2f),Actions.alpha(0,0.2f)),Actions.run(new Runnable() {
						@Override
						public void run() {
							residue2.setVisible(false);
						}
					})));
				}
				else {
					// Taps before the sixth jiggle the pliers by 4 units and residue2 by 2 units.
					AudioManager.getInstance().play(assets.sound_pliers_working);
					pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
					residue2.addAction(Actions.sequence(Actions.moveBy(0, -2, 0.05f),Actions.moveBy(0, 2, 0.05f)));
				}
			}
		}
		else if(pliers.getRectangle().overlaps(teeth[0][5].getRectangle())&&isPull&&Gdx.input.justTouched()){
			// Fang 5 follows the same six-tap pull, but no residue moves with it.
			vampire.extraction();
			touchTimes++;
			if(touchTimes>5){
				AudioManager.getInstance().play(assets.sound_pliers_working_finish);
				pliers.clearActions();
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f,Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable() {
					@Override
					public void run() {
						propsBoard.toFront();
						pliers.toFront();
					}
				}),Actions.moveTo(480,170,0.5f),Actions.run(new Runnable() {
					@Override
					public void run() {
						normalToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y-50);
						normalToothUp_5.getColor().a=0;
						normalToothUp_5.setVisible(true);
						normalToothUp_5.addAction(Actions.parallel(Actions.alpha(1,0.5f),Actions.forever(Actions.sequence(Actions.moveBy(0, 5,0.5f),Actions.moveBy(0, -5,0.5f)))));
						normalToothUp_5.addListener(new ActorGestureListener(){
							@Override
							public void fling(InputEvent event, float velocityX,
									float velocityY, int button) {
								if(velocityY>0&&isCanInstallNewTeeth){
									isCanInstallNewTeeth=false;
									normalToothUp_5.removeListener(this);
									normalToothUp_5.clearActions();
									normalToothUp_5.getColor().a=1;
									normalToothUp_5.addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y,0.5f));
									normalToothUp_5.addAction(Actions.after(Actions.run(new Runnable() {
										@Override
										public void run() {
											fangUp_5IsHealed=true;
										}
									})));
									isUsingProp=false;
									guideGroup.stop();
								}
							}
						});
						vampire.extraction_finish();
						pliers.resetPosition();
						pliers.addListener(plierListener);
					}
				})));
				isPull=false;
				touchTimes=0;
			}
			else {
				AudioManager.getInstance().play(assets.sound_pliers_working);
				pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
			}
		}
		// While the tweezers are held, the first residue whose rectangle contains their tip is
		// picked, and isPinch allows only one pinch at a time.
		if(tweezers.isTouched){
			if(residue1.getRectangle().contains(tweezers.getTweezersPoint())){
				if(isPinch&&residue1.isVisible()){
					isUsingProp=true;
					isPinch=false;
					// Snaps the tweezers to a fixed offset from the residue's centre.
					tweezers.setPosition(residue1.getX()+residue1.getWidth()/2-15.5f, residue1.getY()+residue1.getHeight()/2-210);
					// Ends the drag, and clear() removes the listener so the pinch cannot be
					// interrupted; the listener is added back at the end.
					stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
					tweezers.clear();
					// Pinch and hide the residue, wait 0.2 s, carry the tweezers off to (480,154),
					// then unlock the props and return the tweezers.
					tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							tweezers.pinch(residue1, 0, 0);
							residue1.setVisible(false);
						}
					}),Actions.delay(0.2f),Actions.moveTo(480,154,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							isUsingProp=false;
							guideGroup.stop();
							tweezers.resetPosition();
							tweezers.addListener(tweezersListener);
							isPinch=true;
						}
					})));
				}
			}
			else if (residue2.getRectangle().contains(tweezers.getTweezersPoint())){
				if(isPinch&&residue2.isVisible()){
					isUsingProp=true;
					isPinch=false;
					tweezers.setPosition(residue2.getX()+residue2.getWidth()/2-15.5f, residue2.getY()+residue2.getHeight()/2-210);
					stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
					tweezers.clear();
					tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							tweezers.pinch(residue2, 0, 0);
							residue2.setVisible(false);
						}
					}),Actions.delay(0.2f),Actions.moveTo(480,154,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							isUsingProp=false;
							guideGroup.stop();
							tweezers.resetPosition();
							tweezers.addListener(tweezersListener);
							isPinch=true;
						}
					})));
				}
			}
			else if (residue3.getRectangle().contains(tweezers.getTweezersPoint())){
				if(isPinch&&residue3.isVisible()){
					isUsingProp=true;
					isPinch=false;
					tweezers.setPosition(residue3.getX()+residue3.getWidth()/2-15.5f, residue3.getY()+residue3.getHeight()/2-210);
					stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
					tweezers.clear();
					tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							tweezers.pinch(residue3, 0, 0);
							residue3.setVisible(false);
						}
					}),Actions.delay(0.2f),Actions.moveTo(480,154,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							isUsingProp=false;
							guideGroup.stop();
							tweezers.resetPosition();
							tweezers.addListener(tweezersListener);
							isPinch=true;
						}
					})));
				}
			}
			else if (residue4.getRectangle().contains(tweezers.getTweezersPoint())){
				if(isPinch&&residue4.isVisible()){
					isUsingProp=true;
					isPinch=false;
					tweezers.setPosition(residue4.getX()+residue4.getWidth()/2-15.5f, residue4.getY()+residue4.getHeight()/2-210);
					stage.removeTouchFocus(tweezersListener, tweezers, tweezers, 0, 0);
					tweezers.clear();
					tweezers.addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							tweezers.pinch(residue4, 0, 0);
							residue4.setVisible(false);
						}
					}),Actions.delay(0.2f),Actions.moveTo(480,154,0.5f),Actions.run(new Runnable() {
						@Override
						public void run() {
							isUsingProp=false;
							guideGroup.stop();
							tweezers.resetPosition();
							tweezers.addListener(tweezersListener);
							isPinch=true;
						}
					})));
				}
			}                 
		}
		if(magic_wand.isTouched) collisionOfMagic();

	}
	
	/**
	 * Whitens at most one upper and one lower tooth per call. Each row is an else-if chain in
	 * index order, and only the first tooth that contains the wand point, is fully opaque and is
	 * not yet white is changed.
	 */
	void collisionOfMagic(){
		// Alpha 1 excludes a tooth that is already mid-fade, and the drawable test excludes one
		// that is already white.
		if(teeth[0][0].getColor().a==1&&teeth[0][0].getDrawable()!=drawable[0][0]&&(teeth[0][0].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][0].setVisible(true);
			// The back-copy shows behind while the yellow tooth fades out over 0.5 s. The white
			// drawable is then swapped in at full alpha, and the back-copy hides 0.5 s later.
			teeth[0][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][0].setDrawable(drawable[0][0]);
					teethisWhite[0][0]=true;
					teeth[0][0].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][0].setVisible(false);
				}
			})));
		}
		else if(teeth[0][1].getColor().a==1&&(teeth[0][1].getDrawable()!=drawable[0][1])&&(teeth[0][1].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][1].setVisible(true);
			teeth[0][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][1].setDrawable(drawable[0][1]);
					teethisWhite[0][1]=true;
					teeth[0][1].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][1].setVisible(false);
				}
			})));
		}
		else if(teeth[0][2].getColor().a==1&&(teeth[0][2].getDrawable()!=drawable[0][2])&&(teeth[0][2].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][2].setVisible(true);
			teeth[0][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][2].setDrawable(drawable[0][2]);
					teethisWhite[0][2]=true;
					teeth[0][2].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][2].setVisible(false);
				}
			})));
		}
		else if(teeth[0][3].getColor().a==1&&(teeth[0][3].getDrawable()!=drawable[0][3])&&(teeth[0][3].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][3].setVisible(true);
			teeth[0][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][3].setDrawable(drawable[0][3]);
					teethisWhite[0][3]=true;
					teeth[0][3].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][3].setVisible(false);
				}
			})));
		}
		else if(teeth[0][4].getColor().a==1&&(teeth[0][4].getDrawable()!=drawable[0][4])&&(teeth[0][4].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][4].setVisible(true);
			teeth[0][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][4].setDrawable(drawable[0][4]);
					teethisWhite[0][4]=true;
					teeth[0][4].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][4].setVisible(false);
				}
			})));
		}
		else if(teeth[0][5].getColor().a==1&&(teeth[0][5].getDrawable()!=drawable[0][5])&&(teeth[0][5].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][5].setVisible(true);
			teeth[0][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][5].setDrawable(drawable[0][5]);
					teethisWhite[0][5]=true;
					teeth[0][5].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][5].setVisible(false);
				}
			})));
		}
		else if(teeth[0][6].getColor().a==1&&(teeth[0][6].getDrawable()!=drawable[0][6])&&(teeth[0][6].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][6].setVisible(true);
			teeth[0][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][6].setDrawable(drawable[0][6]);
					teethisWhite[0][6]=true;
					teeth[0][6].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][6].setVisible(false);
				}
			})));
		}
		else if(teeth[0][7].getColor().a==1&&(teeth[0][7].getDrawable()!=drawable[0][7])&&(teeth[0][7].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[0][7].setVisible(true);
			teeth[0][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[0][7].setDrawable(drawable[0][7]);
					teethisWhite[0][7]=true;
					teeth[0][7].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[0][7].setVisible(false);
				}
			})));
		}
		// The lower row is checked independently, so one frame can start both an upper and a lower
		// fade.
		if(teeth[1][0].getColor().a==1&&(teeth[1][0].getDrawable()!=drawable[1][0])&&(teeth[1][0].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][0].setVisible(true);
			teeth[1][0].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][0].setDrawable(drawable[1][0]);
					teethisWhite[1][0]=true;
					teeth[1][0].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][0].setVisible(false);
				}
			})));
		}
		else if(teeth[1][1].getColor().a==1&&(teeth[1][1].getDrawable()!=drawable[1][1])&&(teeth[1][1].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][1].setVisible(true);
			teeth[1][1].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][1].setDrawable(drawable[1][1]);
					teethisWhite[1][1]=true;
					teeth[1][1].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][1].setVisible(false);
				}
			})));
		}
		else if(teeth[1][2].getColor().a==1&&(teeth[1][2].getDrawable()!=drawable[1][2])&&(teeth[1][2].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][2].setVisible(true);
			teeth[1][2].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][2].setDrawable(drawable[1][2]);
					teethisWhite[1][2]=true;
					teeth[1][2].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][2].setVisible(false);
				}
			})));
		}
		else if(teeth[1][3].getColor().a==1&&(teeth[1][3].getDrawable()!=drawable[1][3])&&(teeth[1][3].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][3].setVisible(true);
			teeth[1][3].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][3].setDrawable(drawable[1][3]);
					teethisWhite[1][3]=true;
					teeth[1][3].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][3].setVisible(false);
				}
			})));
		}
		else if(teeth[1][4].getColor().a==1&&teeth[1][4].getDrawable()!=drawable[1][4]&&(teeth[1][4].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][4].setVisible(true);
			teeth[1][4].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][4].setDrawable(drawable[1][4]);
					teethisWhite[1][4]=true;
					teeth[1][4].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][4].setVisible(false);
				}
			})));
		}
		else if(teeth[1][5].getColor().a==1&&teeth[1][5].getDrawable()!=drawable[1][5]&&(teeth[1][5].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][5].setVisible(true);
			teeth[1][5].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][5].setDrawable(drawable[1][5]);
					teethisWhite[1][5]=true;
					teeth[1][5].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][5].setVisible(false);
				}
			})));
		}
		else if(teeth[1][6].getColor().a==1&&teeth[1][6].getDrawable()!=drawable[1][6]&&(teeth[1][6].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][6].setVisible(true);
			teeth[1][6].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][6].setDrawable(drawable[1][6]);
					teethisWhite[1][6]=true;
					teeth[1][6].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][6].setVisible(false);
				}
			})));
		}
		else if(teeth[1][7].getColor().a==1&&teeth[1][7].getDrawable()!=drawable[1][7]&&(teeth[1][7].getRectangle().contains(magic_wand.getMagicWandPoint().x, magic_wand.getMagicWandPoint().y))){
			backgroundTeeth[1][7].setVisible(true);
			teeth[1][7].addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					teeth[1][7].setDrawable(drawable[1][7]);
					teethisWhite[1][7]=true;
					teeth[1][7].getColor().a=1;
				}
			}),Actions.delay(0.5f),Actions.run(new Runnable() {
				@Override
				public void run() {
					backgroundTeeth[1][7].setVisible(false);
				}
			})));
		}
	}
	
	/**
	 * Bite animation for a prop raised before the mouth opens. The jaw images move along the
	 * tilted (sin, cos) axis: the upper one by +30, -150 and +50 (net 70 down) and the lower one
	 * by the mirror of that. They then hold for 0.5 s and fade out over 0.5 s.
	 */
	void biteMarks(){
		// Locks the props for the whole bite. Only the upper jaw's final step unlocks them, after
		// 0.135+0.135+0.1+0.5+0.5 = 1.37 s.
		isUsingProp=true;
		bite_background.toFront();
		bite_upteeth.toFront();
		bite_downteeth.toFront();
		bite_background.setVisible(true);
		bite_upteeth.setVisible(true);
		bite_downteeth.setVisible(true);
		bite_upteeth.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1,0.135f),Actions.moveBy(30*MathUtils.sin(0.2623295f), 30*MathUtils.cos(0.2623295f),0.135f)),Actions.moveBy(-150*MathUtils.sin(0.2623295f), -150*MathUtils.cos(0.2623295f),0.135f),Actions.moveBy(50*MathUtils.sin(0.2623295f), 50*MathUtils.cos(0.2623295f),0.1f),Actions.delay(0.5f),Actions.run(new Runnable() {
			@Override
			public void run() {
				bite_background.addAction(Actions.alpha(0,0.5f));
			}
		}),Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
			@Override
			public void run() {
				// Restores the overlay and upper jaw to their start values so the next bite
				// replays the same motion.
				isUsingProp=false;
				bite_background.setVisible(false);
				bite_upteeth.setVisible(false);
				bite_background.getColor().a=1;
				bite_upteeth.getColor().a=0.5f;
				bite_upteeth.setPosition(-21-30*MathUtils.sin(0.2623295f), 433-30*MathUtils.cos(0.2623295f));
			}
		})));
		// The lower jaw runs on the same timing and resets itself at the end.
		bite_downteeth.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1,0.135f),Actions.moveBy(-30*MathUtils.sin(0.2623295f), -30*MathUtils.cos(0.2623295f),0.135f)),Actions.moveBy(150*MathUtils.sin(0.2623295f), 150*MathUtils.cos(0.2623295f),0.135f),Actions.moveBy(-50*MathUtils.sin(0.2623295f), -50*MathUtils.cos(0.2623295f),0.1f),Actions.delay(0.5f),Actions.alpha(0, 0.5f),Actions.run(new Runnable() {
			@Override
			public void run() {
				bite_downteeth.setVisible(false);
				bite_downteeth.getColor().a=0.5f;
				bite_downteeth.setPosition(-110+30*MathUtils.sin(0.2623295f), 133+30*MathUtils.cos(0.2623295f));
			}
		})));
	}

	/**
	 * Checklist updater: auto-hides the board, sets each goal's tick once, shows the flip hint
	 * when only the tissue goal is left, and disables the clear tool once all six ticks are set.
	 */
	void cueBoardUpdate(float delta){
		// Counts only while the board is fully out; after 6 s with no slide running, it tucks
		// away.
		if(cueGroup.getX()>=0){
			cueShowTime+=delta;
			if((cueShowTime>=6)&&(cueGroup.getActions().size==0)){
				cueShowTime=0;
				cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
			}
		}
		// Tick 0, the cross goal, is set the first time the mouth is open, and it also enables the
		// clear tool.
		if(openMouth){
			if(!cue_tick[0].isVisible()){
				cue_tick[0].setVisible(true);
				// Each new tick wobbles the board +5, -10, +5 degrees over 0.4 s and shows the
				// great banner.
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();
				clearEnable();
			}
		}
		if(openMouth){
			// Tick 1 needs all five stains hidden.
			if(!bloodstainDown_1.isVisible()&&!bloodstainDown_5.isVisible()&&!bloodstainUp_2.isVisible()&&!bloodstainUp_5.isVisible()&&!bloodstainUp_6.isVisible()&&!cue_tick[1].isVisible()){
				cue_tick[1].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			// Tick 2 needs all four residues hidden.
			if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!cue_tick[2].isVisible()){
				cue_tick[2].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			if(fangUp_2IsHealed&&fangUp_5IsHealed&&!cue_tick[3].isVisible()){
				cue_tick[3].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();				
			}
			// Tick 4 needs the fourteen original teeth white; upper 2 and 5 are left out because
			// they get replaced.
			if(teethisWhite[0][0]&&teethisWhite[0][1]&&teethisWhite[0][3]&&teethisWhite[0][4]&&teethisWhite[0][6]&&teethisWhite[0][7]&&teethisWhite[1][0]&&teethisWhite[1][1]&&teethisWhite[1][2]&&teethisWhite[1][3]&&teethisWhite[1][4]&&teethisWhite[1][5]&&teethisWhite[1][6]&&teethisWhite[1][7]&&!cue_tick[4].isVisible()){
				cue_tick[4].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
			// Tick 5 waits for vampire.eyesIsWhite.
			if((vampire.eyesIsWhite)&&!cue_tick[5].isVisible()){
				cue_tick[5].setVisible(true);
				cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f),Actions.rotateBy(5, 0.1f)));
				great.showGreat();
			}
		}
		// only the tissue task on the second board is left: hint the player to flip the props board
		if(cue_tick[0].isVisible()&&!cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()&&(propsBoard2.getX()>=480)&&guide_finger.getActions().size==0&&!guide_fling){
			// Looping hint: fade the finger in, sweep it left past the arrow, fade it out, jump
			// back and wait 1 s. The empty-actions test in the condition keeps the loop from being
			// added twice.
			guide_finger.addAction(Actions.forever(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.5f),Actions.moveBy(-40-guide_arrow.getWidth(), 0, 0.5f),Actions.fadeOut(0.5f),Actions.visible(false),Actions.moveBy(40+guide_arrow.getWidth(), 0),Actions.delay(1))));
			guide_arrow.addAction(Actions.sequence(Actions.visible(true),Actions.delay(0.5f),Actions.fadeIn(0.5f)));
			rightSpine.show();
		}
		// Once all six ticks show, the clear tool is disabled, and only once, because of the guard
		// on its touchable state.
		if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()&&cue_tick[4].isVisible()&&cue_tick[5].isVisible()&&(clearGroup.getTouchable()!=Touchable.disabled)){
			clearDisable();
		}
	}
	
	/**
	 * Clear-tool effect, one stage per call in checklist order: visible stains first, else
	 * residues, else missing fangs, else teeth not yet white, else the vampire's eyes. Each item
	 * gets a flash and is removed 0.2 s later via RemoveFlash; then any flip hint is retired and
	 * the first-use analytics call runs.
	 */
	@Override
	public void removeDisease(){
		if(!bloodstainDown_1.isVisible()&&!bloodstainDown_5.isVisible()&&!bloodstainUp_2.isVisible()&&!bloodstainUp_5.isVisible()&&!bloodstainUp_6.isVisible()){
			if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()){
				if(fangUp_2IsHealed&&fangUp_5IsHealed){
					if(teethisWhite[0][0]&&teethisWhite[0][1]&&teethisWhite[0][3]&&teethisWhite[0][4]&&teethisWhite[0][6]&&teethisWhite[0][7]&&teethisWhite[1][0]&&teethisWhite[1][1]&&teethisWhite[1][2]&&teethisWhite[1][3]&&teethisWhite[1][4]&&teethisWhite[1][5]&&teethisWhite[1][6]&&teethisWhite[1][7]){
						// Final stage: two flashes over the eyes. The first one heals the vampire
						// and sets eyesIsWhite, which completes tick 5.
						if(!vampire.eyesIsWhite){
							RemoveFlash(180,550,new Runnable() {
								@Override
								public void run() {
									vampire.healed();
									vampire.eyesIsWhite=true;
								}
							});
							RemoveFlash(300, 550,new Runnable() {
								@Override
								public void run() {
								}
							});
						}                       
					}
					else{
						// Each tooth that is not yet white is whitened directly, without the
						// back-copy fade the wand uses.
						if(!teethisWhite[0][0]){
							RemoveFlash(assets.teethPosition[0][0],new Runnable() {
								@Override
								public void run() {
									teeth[0][0].setDrawable(drawable[0][0]);
									teethisWhite[0][0]=true;
								}
							});
						}
						if(!teethisWhite[0][1]){
							RemoveFlash(assets.teethPosition[0][1],new Runnable() {
								@Override
								public void run() {
									teeth[0][1].setDrawable(drawable[0][1]);
									teethisWhite[0][1]=true;
								}
							});
						}
						if(!teethisWhite[0][3]){
							RemoveFlash(assets.teethPosition[0][3],new Runnable() {
								@Override
								public void run() {
									teeth[0][3].setDrawable(drawable[0][3]);
									teethisWhite[0][3]=true;
								}
							});
						}
						if(!teethisWhite[0][4]){
							RemoveFlash(assets.teethPosition[0][4],new Runnable() {
								@Override
								public void run() {
									teeth[0][4].setDrawable(drawable[0][4]);
									teethisWhite[0][4]=true;
								}
							});
						}
						if(!teethisWhite[0][6]){
							RemoveFlash(assets.teethPosition[0][6],new Runnable() {
								@Override
								public void run() {
									teeth[0][6].setDrawable(drawable[0][6]);
									teethisWhite[0][6]=true;
								}
							});
						}
						if(!teethisWhite[0][7]){
							RemoveFlash(assets.teethPosition[0][7],new Runnable() {
								@Override
								public void run() {
									teeth[0][7].setDrawable(drawable[0][7]);
									teethisWhite[0][7]=true;
								}
							});
						}
						if(!teethisWhite[1][0]){
							RemoveFlash(assets.teethPosition[1][0],new Runnable() {
								@Override
								public void run() {
									teeth[1][0].setDrawable(drawable[1][0]);
									teethisWhite[1][0]=true;
								}
							});
						}
						if(!teethisWhite[1][1]){
							RemoveFlash(assets.teethPosition[1][1],new Runnable() {
								@Override
								public void run() {
									teeth[1][1].setDrawable(drawable[1][1]);
									teethisWhite[1][1]=true;
								}
							});
						}
						if(!teethisWhite[1][2]){
							RemoveFlash(assets.teethPosition[1][2],new Runnable() {
								@Override
								public void run() {
									teeth[1][2].setDrawable(drawable[1][2]);
									teethisWhite[1][2]=true;
								}
							});
						}
						if(!teethisWhite[1][3]){
							RemoveFlash(assets.teethPosition[1][3],new Runnable() {
								@Override
								public void run() {
									teeth[1][3].setDrawable(drawable[1][3]);
									teethisWhite[1][3]=true;
								}
							});
						}
						if(!teethisWhite[1][4]){
							RemoveFlash(assets.teethPosition[1][4],new Runnable() {
								@Override
								public void run() {
									teeth[1][4].setDrawable(drawable[1][4]);
									teethisWhite[1][4]=true;
								}
							});
						}
						if(!teethisWhite[1][5]){
							RemoveFlash(assets.teethPosition[1][5],new Runnable() {
								@Override
								public void run() {
									teeth[1][5].setDrawable(drawable[1][5]);
									teethisWhite[1][5]=true;
								}
							});
						}
						if(!teethisWhite[1][6]){
							RemoveFlash(assets.teethPosition[1][6],new Runnable() {
								@Override
								public void run() {
									teeth[1][6].setDrawable(drawable[1][6]);
									teethisWhite[1][6]=true;
								}
							});
						}
						if(!teethisWhite[1][7]){
							RemoveFlash(assets.teethPosition[1][7],new Runnable() {
								@Override
								public void run() {
									teeth[1][7].setDrawable(drawable[1][7]);
									teethisWhite[1][7]=true;
								}
							});
						}
					}
				}
				else{
					// Missing fangs are swapped directly for the replacement images at their
					// sockets, skipping the pull.
					if(!fangUp_2IsHealed){
						RemoveFlash(assets.teethPosition[0][2],new Runnable() {
							@Override
							public void run() {
								teeth[0][2].setVisible(false);
								normalToothUp_2.setVisible(true);
								normalToothUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y);
								fangUp_2IsHealed=true;
							}
						});
					}
					if(!fangUp_5IsHealed){
						RemoveFlash(assets.teethPosition[0][5],new Runnable() {
							@Override
							public void run() {
								teeth[0][5].setVisible(false);
								normalToothUp_5.setVisible(true);
								normalToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
								fangUp_5IsHealed=true;
							}
						});
					}                    
				}
			}
			else{
				// Residues flash at their own centres, while the stains below flash at their
				// tooth's table position.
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
				if(residue3.isVisible()){
					RemoveFlash(residue3.getX()+residue3.getWidth()/2,residue3.getY()+residue3.getHeight()/2,new Runnable() {
						@Override
						public void run() {
							residue3.setVisible(false);
						}
					});
				}
				if(residue4.isVisible()){
					RemoveFlash(residue4.getX()+residue4.getWidth()/2,residue4.getY()+residue4.getHeight()/2,new Runnable() {
						@Override
						public void run() {
							residue4.setVisible(false);
						}
					});
				}
			}
		}
		else{
			if(bloodstainDown_1.isVisible()){
				RemoveFlash(assets.teethPosition[1][1],new Runnable() {
					@Override
					public void run() {
						bloodstainDown_1.setVisible(false);
					}
				});
			}
			if(bloodstainDown_5.isVisible()){
				RemoveFlash(assets.teethPosition[1][5],new Runnable() {
					@Override
					public void run() {
						bloodstainDown_5.setVisible(false);
					}
				});
			}
			if(bloodstainUp_2.isVisible()){
				RemoveFlash(assets.teethPosition[0][2],new Runnable() {
					@Override
					public void run() {
						bloodstainUp_2.setVisible(false);
					}
				});
			}
			if(bloodstainUp_5.isVisible()){
				RemoveFlash(assets.teethPosition[0][5],new Runnable() {
					@Override
					public void run() {
						bloodstainUp_5.setVisible(false);
					}
				});
			}
			if(bloodstainUp_6.isVisible()){
				RemoveFlash(assets.teethPosition[0][6],new Runnable() {
					@Override
					public void run() {
						bloodstainUp_6.setVisible(false);
					}
				});
			}
		}
		// Retires the flip hint for this session; unlike a flip, this path does not write
		// guide_fling to the preferences.
		if(rightSpine.isVisible()){
			rightSpine.setVisible(false);
			guide_arrow.setVisible(false);
			guide_finger.clearActions();
			guide_finger.setVisible(false);
			guide_fling=true;
		}
		flurryFirstUse(7);
	}
	
	/**
	 * Shows a pooled flash at the given point, then after 0.2 s runs the removal callback and
	 * returns the effect to the pool.
	 */
	void RemoveFlash(Vector2 point,Runnable runnable){
		float time=0.2f;		
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(point);
		flashManager.addAction(Actions.sequence(Actions.delay(time),Actions.run(runnable),Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}

	/**
	 * Same as the point version, with explicit coordinates.
	 */
	void RemoveFlash(float x,float y,Runnable runnable){
		float time=0.2f;
		final FlashEffectManager flashManager=flashPool.obtain();
		ui_stage.addActor(flashManager);
		flashManager.showFlash(x, y);
		flashManager.addAction(Actions.sequence(Actions.delay(time),Actions.run(runnable),Actions.run(new Runnable() {
			@Override
			public void run() {
				flashPool.free(flashManager);
			}
		})));
	}
	
	/**
	 * Level completion check, run every frame during play. It fires once, guarded by gameIsFinish,
	 * when all stains and residues are hidden, both fangs are replaced, the fourteen teeth are
	 * white and the eyes are white.
	 */
	void gameOver(){
		if(!residue1.isVisible()&&!residue2.isVisible()&&!residue3.isVisible()&&!residue4.isVisible()&&!bloodstainDown_1.isVisible()&&!bloodstainDown_5.isVisible()&&!bloodstainUp_2.isVisible()&&!bloodstainUp_5.isVisible()&&!bloodstainUp_6.isVisible()&&(fangUp_2IsHealed&&fangUp_5IsHealed)&&vampire.eyesIsWhite&&(teethisWhite[0][0]&&teethisWhite[0][1]&&teethisWhite[0][3]&&teethisWhite[0][4]&&teethisWhite[0][6]&&teethisWhite[0][7]&&teethisWhite[1][0]&&teethisWhite[1][1]&&teethisWhite[1][2]&&teethisWhite[1][3]&&teethisWhite[1][4]&&teethisWhite[1][5]&&teethisWhite[1][6]&&teethisWhite[1][7])&&(!gameIsFinish)){
			gameIsFinish=true;
			// Waits 1 s so the last tick and its effect can show, then slides the boards, pause
			// button and checklist away.
			stage.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable() {
				@Override
				public void run() {
					propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(),-250,0.5f,Interpolation.pow2In),Actions.run(new Runnable() {
						@Override
						public void run() {
							AudioManager.getInstance().stopMusic();
							AudioManager.getInstance().play(assets.sound_pass_settlement);
							photoSpine.takePhoto();
							// Flash sequence on ui_stage: the white cover fades in over 0.3 s, the
							// frame appears and the game stage freezes, the cover fades out, and
							// then the done button slides up.
							flashCover.addAction(Actions.sequence(Actions.visible(true),Actions.fadeIn(0.3f, Interpolation.pow3In),Actions.run(new Runnable() {
								@Override
								public void run() {
									frame.setVisible(true);
									// Pausing stops only the game stage; ui_stage keeps acting,
									// which is what lets this sequence and the done button finish.
									gameIsPause=true;
									flashSpine.showFlash();
								}
							}),Actions.fadeOut(0.5f),Actions.visible(false),Actions.delay(0.5f),Actions.run(new Runnable() {
								@Override
								public void run() {
									// The target height 20 + 64*density*800/screenHeight converts
									// a density-scaled offset into stage units: density 2 on a
									// 1600-pixel-high screen gives 20 + 64 = 84.
									done.addAction(Actions.moveTo(240-done.getWidth()/2,20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out));
									done.addAction(Actions.after(Actions.run(new Runnable() {
										@Override
										public void run() {
											done.setTouchable(Touchable.enabled);
											if(!Data.getInstance().isAdFree()) {
												Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
												if(Data.getInstance().getInterrupt()>=2) Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
											}
										}
									})));
								}
							}))); 
						}
					})));
					propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(),-250,0.5f,Interpolation.pow2In));
					pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(),pauseButton.getY(),0.5f,Interpolation.pow2In));
					cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(),cueGroup.getY(),0.5f,Interpolation.pow2In));
					fadeOutClear();
				}
			})));
			// Saves the level as passed right away, before the animations play.
			Data.getInstance().getPrefs().putBoolean("pass7", true);
			Data.getInstance().getPrefs().flush();
			// Cancels any drag in progress, and with isUsingProp set, new prop grabs are refused.
			stage.cancelTouchFocus();
			guideGroup.stop();
			isUsingProp=true;
			// The first completion is logged only once; the relevel event is logged on every
			// completion.
			if(!Data.getInstance().getFlurryPrefs().getBoolean("level2_07", false)){
				Map<String,String> map=new HashMap<>();
				map.put("level2", "level2_07");
				FlurryAgent.logEvent("level", map);
				Data.getInstance().getFlurryPrefs().putBoolean("level2_07", true);
				Data.getInstance().getFlurryPrefs().flush();
			}
			Map<String,String> map=new HashMap<>();
			map.put("relevel2", "relevel2_07");
			FlurryAgent.logEvent("relevel", map);
		}
	}
}
