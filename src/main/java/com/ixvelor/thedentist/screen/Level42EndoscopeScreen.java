/*
 * Runs an endoscope view of a throat in which the player drags a masked viewport around the scene
 * and uses three draggable props to clear it: a magnet pulls glass shards out of three wounds, a
 * stun gun works on wounds whose glass is gone, and a lamp acts on four bacteria. Three stages
 * share the batch: stage holds the scene, props and the drag cover, perspective_stage holds the
 * overlay and the task board, and ui_stage holds pause, flash and praise widgets. Each unpaused
 * frame runs checkCollision, update, cueBoardUpdate and gameOver in that order, then acts and
 * draws the stages. When every wound and bacterium is hidden, the level is flagged complete and
 * the game moves to level42Screen.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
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
import com.ixvelor.thedentist.FlashEffectManager;
import com.ixvelor.thedentist.GameStage;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.NewInputMultiplexer;
import com.ixvelor.thedentist.ShowGreat;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.props.Magnet;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.props.StunGun;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared touchX/touchY and the glass*CanFly flags are plain fields, so every listener and
 * per-frame check reads and writes the same state; init must run before any of them, which show()
 * ensures by calling it first.
 */
public class Level42EndoscopeScreen extends BaseScreen {
    Stage perspective_stage;
    /**
     * Overlay drawn above the scene: a fixed window image framed by four gray blocks, 720x1222 in
     * total, so it always covers the 480x800 screen within the clamp range used in update().
     */
    Group perspective;
    Image perspectiveDown;
    Image perspectiveLeft;
    Image perspectiveMid;
    Image perspectiveRight;
    Image perspectiveUp;
    GameStage stage;
    Image background;
    /**
     * Invisible twin of the overlay that sits in the scene stage and receives drag touches; its
     * position is always set alongside the overlay's, so both move together.
     */
    Group background_cover;
    Image background_coverDown;
    Image background_coverLeft;
    Image background_coverMid;
    Image background_coverRight;
    Image background_coverUp;
    GlassWound glassWound1;
    Image wound_cover1;
    GlassWound glassWound2;
    Image wound_cover2;
    GlassWound glassWound3;
    Image wound_cover3;
    Bacterial bacterial1,bacterial2,bacterial3,bacterial4;
    /**
     * Number of props laid out along the bottom; each prop's centre x is k*480/(propsNum+1),
     * giving 120, 240 and 360 for k = 1, 2, 3.
     */
    int propsNum = 3;
    Magnet magnet;
    StunGun stunGun;
    Sterilamp sterilamp;
    Group cueGroup;
    Image cue_board;
    Image cue_checkbox[];
    Image cue_tick[];
    Image cue_mark[];
    Image cue_image[];
    ShowGreat great;
    NewButton pauseButton;
    Image pause_black_cover;
    Group pauseGroup;
    Image pauseBoard;
    Image pauseTitle;
    NewButton continueButton;
    NewButton quitButton;
    /**
     * While true, render skips all logic and actor updates but keeps drawing, so the pause overlay
     * shows over a frozen scene.
     */
    boolean gameIsPause;
    /**
     * Seconds the task board has been fully shown; it hides itself after 6.
     */
    float cueShowTime;
    /**
     * Required for the first task tick; init sets it to true and nothing shown here changes it.
     */
    boolean isClamp =true;
    boolean isCanPull = false;
    /**
     * Set once a shard has begun its fly-out; it stops checkCollision from clearing the fly-out
     * sequence and from starting it a second time.
     */
    boolean glass1CanFly = false;
    boolean glass2CanFly = false;
    boolean glass3CanFly = false;
    /**
     * Local coordinates where the current drag began, shared by the drag cover and all three
     * props.
     */
    float touchX;
    float touchY;
    boolean barb1IsHealed;
    boolean barb2IsHealed;
    /**
     * Recycles flash effects for removeDisease; each flash goes back to the pool after its
     * callback runs.
     */
    Pool<FlashEffectManager> flashPool;

    public Level42EndoscopeScreen(TheDentist game, SpriteBatch batch, Assets assets) {
        super(game, batch, assets);
    }

    /**
     * Resets every flag to its start value so that showing the screen again after leaving it
     * starts the level fresh.
     */
    void init() {
        gameIsPause = false;
        isUsingProp = false;
        barb1IsHealed = false;
        barb2IsHealed = false;
        isClamp =true;
        isCanPull = false;
        cueShowTime = 0;
        glass1CanFly = false;
        glass2CanFly = false;
        glass3CanFly = false;
        // A new pool each show; newObject only runs when the pool has no freed flash to hand out.
        flashPool = new Pool<FlashEffectManager>() {
            @Override
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Collision runs before clamping so that positions set during this frame are settled
        // before the board checks and the completion test read them.
        if(!gameIsPause) {
            checkCollision();
            update();
            cueBoardUpdate(delta);
            gameOver();
            stage.act();
            perspective_stage.act();
            ui_stage.act();
        }
        stage.draw();
        perspective_stage.draw();
        ui_stage.draw();
		// Set from the back key in the pause menu; atlases are unloaded and the screen changed
		// only after this frame's draw, so nothing is drawn from unloaded textures. The
		// low-quality path goes through the loading screen with state 51, and the other goes
		// straight to level selection.
		if(isCanSetScreen){
			if (mainGame.pTypeIsLow){
				assets.manager.unload("data/pass30atlas_low.atlas");
				assets.manager.unload("data/bg5atlas_low.atlas");
				mainGame.loadingResoureScreen.setState(51);
				mainGame.setScreen(mainGame.loadingResoureScreen);
			}else {
				assets.manager.unload("data/pass30atlas.atlas");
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
        init();
        // Virtual 480x800 stage; the other two stages use the same size so that coordinates match
        // across all three.
        perspective_stage = new Stage(480, 800, false, batch);
        perspective = new Group();
        perspective.setSize(720, 1222);
        // Centres the 720-wide overlay: -720/2+240 = -120 in x, and -211 in y, which is the middle
        // of the clamp ranges [-240,0] and [-422,0].
        perspective.setPosition(-perspective.getWidth()/2+240, -211);
        perspective_stage.addActor(perspective);

        // Rows stack bottom to top: 422 below the window, a 244-high middle row, and 556 above, so
        // 422+244+556 = 1222, matching the group height.
        perspectiveDown = new Image(assets.pass30atlas.findRegion("gray_cover"));
        perspectiveDown.setSize(720, 422);
        perspectiveDown.setPosition(0, 0);
        perspective.addActor(perspectiveDown);
        perspectiveLeft = new Image(assets.pass30atlas.findRegion("gray_cover"));
        perspectiveLeft.setSize(240, 244);
        perspectiveLeft.setPosition(0, 422);
        perspective.addActor(perspectiveLeft);
        // Left at its region's natural size; the right block is placed from this image's width, so
        // the window's size decides where the frame closes.
        perspectiveMid = new Image(assets.pass30atlas.findRegion("perspective"));
        perspectiveMid.setPosition(240, 422);
        perspective.addActor(perspectiveMid);
        perspectiveRight = new Image(assets.pass30atlas.findRegion("gray_cover"));
        perspectiveRight.setSize(240, 244);
        perspectiveRight.setPosition(perspectiveMid.getX()+perspectiveMid.getWidth(), 422);
        perspective.addActor(perspectiveRight);
        perspectiveUp = new Image(assets.pass30atlas.findRegion("gray_cover"));
        perspectiveUp.setSize(720, 556);
        // Starts the top block at the middle row's top, 422+244 = 666.
        perspectiveUp.setPosition(0, perspectiveRight.getY()+perspectiveRight.getHeight());
        perspective.addActor(perspectiveUp);

        stage = new GameStage(480, 800, false, batch);
        // Handles the back key in priority order: close the prompt, else close the store, else
        // leave the level from the pause menu, else open the pause menu.
        stage.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if(keycode == Input.Keys.BACK){
                    if (promptGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f,0.8f), Actions.visible(false)));
                    }else if (storeGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
                                Actions.scaleTo(0,0,0.2f),
                                Actions.moveTo(240,400,0.2f)),
                                Actions.visible(false)));
                        black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
                    }else if (pauseGroup.isVisible()) {
                        AudioManager.getInstance().stopMusic();
                        AudioManager.getInstance().play(assets.sound_button_long);
                        Data.getInstance().initLevel42();
						isCanSetScreen = true;
                        // The "level" analytics event is logged once per install; the stored flag
                        // is flushed so the check survives restarts.
                        if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_42", false)){
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("level3", "level3_42");
                            FlurryAgent.logEvent("level", articleParams);
                            Data.getInstance().getFlurryPrefs().putBoolean("level3_42", true);
                            Data.getInstance().getFlurryPrefs().flush();
                        }
                    }else {
                        // Pauses the same way as the pause button; the platform message is sent
                        // only when ads are not disabled.
                        AudioManager.getInstance().play(assets.sound_button_short);
                        if (!Data.getInstance().isAdFree()) {
                            Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                        }
                        pauseGroup.setVisible(true);
                        pause_black_cover.setVisible(true);
                        gameIsPause = true;
                    }
                }
                return super.keyDown(event, keycode);
            }
        });

        ui_stage = new Stage(480, 800, false, batch);
        // The UI stage comes first in the multiplexer's argument list, then the overlay stage,
        // then the scene stage.
        final NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, perspective_stage, stage);
        Gdx.input.setInputProcessor(multiplexer);

        // Wound covers below are placed relative to this y of 140, so moving the background means
        // moving them too.
        background = new Image(assets.pass30atlas.findRegion("throat_background"));
        background.setPosition(0, 140);
        stage.addActor(background);
        // Each wound is rotated so that its shard points outward; checkCollision's side tests for
        // the magnet depend on these placements.
        glassWound1 = new GlassWound(assets.pass30atlas, 3, false, false, false, false);
        glassWound1.setPosition(47, 317.5f);
        glassWound1.setRotation(-30);
        stage.addActor(glassWound1);
        // Each cover uses its own frame index 0 to 2 of the same region and is hidden once its
        // shard flies or its wound is removed.
        wound_cover1 = new Image(assets.pass30atlas.findRegion("wound_cover_inside", 0));
        wound_cover1.setPosition(24, 178+background.getY());
        stage.addActor(wound_cover1);
        glassWound2 = new GlassWound(assets.pass30atlas, 4, false, false, false, false);
        glassWound2.setPosition(209, 468.5f);
        glassWound2.setRotation(-75);
        stage.addActor(glassWound2);
        wound_cover2 = new Image(assets.pass30atlas.findRegion("wound_cover_inside", 1));
        wound_cover2.setPosition(210, 330+background.getY());
        stage.addActor(wound_cover2);
        glassWound3 = new GlassWound(assets.pass30atlas, 5, false, false, false, false);
        glassWound3.setPosition(381, 437);
        glassWound3.setRotation(-150);
        stage.addActor(glassWound3);
        wound_cover3 = new Image(assets.pass30atlas.findRegion("wound_cover_inside", 2));
        wound_cover3.setPosition(383, 184+background.getY());
        stage.addActor(wound_cover3);

        // The second constructor argument picks the bacterium kind (0 or 1); trajectories are set
        // once here.
        bacterial1 = new Bacterial(assets.pass30atlas, 1, assets);
        bacterial1.setTrajectory(123, 550, 70, 14, true);
        stage.addActor(bacterial1);
        bacterial2 = new Bacterial(assets.pass30atlas, 0, assets);
        bacterial2.setTrajectory(402, 553, 50, 11, true);
        stage.addActor(bacterial2);
        bacterial3 = new Bacterial(assets.pass30atlas, 0, assets);
        bacterial3.setTrajectory(288, 328, 100, 16, false);
        stage.addActor(bacterial3);
        bacterial4 = new Bacterial(assets.pass30atlas, 1, assets);
        bacterial4.setTrajectory(240, 370, 250, 21, true);
        stage.addActor(bacterial4);

        // Added above the scene but below the props, so a touch on a prop is caught by the prop
        // and a touch elsewhere drags the view.
        background_cover = new Group();
        background_cover.setSize(720, 1222);
        background_cover.setPosition(-perspective.getWidth()/2+240, -211);
        background_cover.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(isUsingProp){
                    return false;
                }else{
                    touchX = x;
                    touchY = y;
                    if(cueGroup.getX() >= 0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    return true;
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // x and y are local to the cover, which moves with the drag, so moving it by
                // x-touchX returns the finger to touchX; for example, grabbing at 100 and moving
                // 10 right gives local 110, a shift of +10, and local 100 again afterwards.
                float bgX = perspective.getX();
                float bgY = perspective.getY();
                if(x != touchX)
                    bgX += x-touchX;
                if(y != touchY)
                    bgY += y-touchY;
                // Both groups take the same position, and update() clamps them to the same range,
                // so the overlay window stays in step with the drag area.
                perspective.setPosition(bgX, bgY);
                background_cover.setPosition(bgX, bgY);
            }
        });
        stage.addActor(background_cover);
        // Black pieces match the overlay's layout exactly; only the middle image differs.
        background_coverDown = new Image(assets.pass30atlas.findRegion("black_cover"));
        background_coverDown.setSize(720, 422);
        background_coverDown.setPosition(0, 0);
        background_cover.addActor(background_coverDown);
        background_coverLeft = new Image(assets.pass30atlas.findRegion("black_cover"));
        background_coverLeft.setSize(240, 244);
        background_coverLeft.setPosition(0, 422);
        background_cover.addActor(background_coverLeft);
        background_coverMid = new Image(assets.pass30atlas.findRegion("backgroundcover"));
        background_coverMid.setPosition(240, 422);
        background_cover.addActor(background_coverMid);
        background_coverRight = new Image(assets.pass30atlas.findRegion("black_cover"));
        background_coverRight.setSize(240, 244);
        background_coverRight.setPosition(background_coverMid.getX()+background_coverMid.getWidth(), 422);
        background_cover.addActor(background_coverRight);
        background_coverUp = new Image(assets.pass30atlas.findRegion("black_cover"));
        background_coverUp.setSize(720, 556);
        background_coverUp.setPosition(0, background_coverRight.getY()+background_coverRight.getHeight());
        background_cover.addActor(background_coverUp);

        magnet = new Magnet(assets.pass30atlas);
        // 480/(3+1) = 120, minus half the width, centres the magnet at x = 120; the reset position
        // equals the start position so reset() returns it to the tray.
        magnet.setPosition(480/(propsNum+1)-magnet.getWidth()/2, -20);
        magnet.setResetPosition(480/(propsNum+1)-magnet.getWidth()/2, -20);
        magnet.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The magnet's touched state gates both the shard jitter and the fly-out in
                // checkCollision, so it is set on press and cleared on release.
                if(isUsingProp){
                    return false;
                }else{
                    touchX = x;
                    touchY = y;
                    magnet.toFront();
                    magnet.setTouchState(true);
                    magnet.move();
                    if(cueGroup.getX() >= 0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    return true;
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Uses the same local-delta drag as the view cover, with the shared touchX/touchY
                // recorded on press.
                float magnetX = magnet.getX();
                float magnetY = magnet.getY();
                if(x != touchX)
                    magnetX += x-touchX;
                if(y != touchY)
                    magnetY += y-touchY;
                magnet.setPosition(magnetX, magnetY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Releasing clears the touched state before reset, so checkCollision stops
                // treating the magnet as active.
                magnet.setTouchState(false);
                magnet.reset();
            }
        });
        stage.addActor(magnet);

        stunGun = new StunGun(assets.pass30atlas, assets);
        // 960/4 = 240 centres the stun gun in the middle of the tray.
        stunGun.setPosition(960/(propsNum+1)-stunGun.getWidth()/2, -30);
        stunGun.setResetPosition(960/(propsNum+1)-stunGun.getWidth()/2, -30);
        stunGun.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(isUsingProp){
                    return false;
                }else{
                    touchX = x;
                    touchY = y;
                    stunGun.toFront();
                    // State 1 on press; the pan listener below raises it to 2 only while the
                    // lightning point is over an eligible wound.
                    stunGun.setState(1);
                    if(cueGroup.getX() >= 0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    return true;
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float propX = stunGun.getX();
                float propY = stunGun.getY();
                if(x != touchX)
                    propX += x-touchX;
                if(y != touchY)
                    propY += y-touchY;
                stunGun.setPosition(propX, propY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                stunGun.reset();
            }
        });
        // A second listener on the same actor receives pan gestures alongside the drag listener
        // above.
        stunGun.addListener(new ActorGestureListener(){
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if(!isUsingProp){
                    // A wound is eligible only while it is visible and its shard is already
                    // hidden; only the first match in order 1, 2, 3 receives the pan delta, and if
                    // none match, state 2 drops back to 1.
                    if(glassWound1.isVisible() && !glassWound1.glass.isVisible() && glassWound1.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound1.stunGunPan(deltaX, deltaY);
                    }else if(glassWound2.isVisible() && !glassWound2.glass.isVisible() && glassWound2.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound2.stunGunPan(deltaX, deltaY);
                    }else if(glassWound3.isVisible() && !glassWound3.glass.isVisible() && glassWound3.getWoundPolygon().contains(stunGun.getLightningPoint().x, stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound3.stunGunPan(deltaX, deltaY);
                    }else if(stunGun.getState() == 2)
                        stunGun.setState(1);
                }
            }
        });
        stage.addActor(stunGun);

        sterilamp = new Sterilamp(assets.pass30atlas);
        // 1440/4 = 360 centres the lamp at the right third of the tray.
        sterilamp.setPosition(1440/(propsNum+1)-sterilamp.getWidth()/2, -20);
        sterilamp.setResetPosition(1440/(propsNum+1)-sterilamp.getWidth()/2, -20);
        sterilamp.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(isUsingProp){
                    return false;
                }else{
                    touchX = x;
                    touchY = y;
                    sterilamp.toFront();
                    // Switched on while held; checkCollision requires it, and reset() on release
                    // is what returns the lamp.
                    sterilamp.setWork(true);
                    if(cueGroup.getX() >= 0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    return true;
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float propX = sterilamp.getX();
                float propY = sterilamp.getY();
                if(x != touchX)
                    propX += x-touchX;
                if(y != touchY)
                    propY += y-touchY;
                sterilamp.setPosition(propX, propY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                sterilamp.reset();
            }
        });
        stage.addActor(sterilamp);

        // Task board with three slots; it is shown at x = 0 and hidden at x = -131, and -50 splits
        // the two states.
        cueGroup = new Group();
        cueGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Toggles only when no slide is running, so taps during a 0.3s move are ignored;
                // opening also restarts the 6-second timer.
                if(cueGroup.getActions().size == 0){
                    if(cueGroup.getX() <= -50){
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
                    }else{
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    }
                }

            }
        });
        cueGroup.addListener(new ActorGestureListener(){
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // A right fling opens a hidden board and a left fling closes an open one; a fling
                // in the other direction does nothing.
                if(cueGroup.getActions().size == 0){
                    if(cueGroup.getX() <= -50 && velocityX > 0){
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(), 0.3f));
                    }else if(cueGroup.getX() > -50 && velocityX < 0){
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
                    }
                }
            }
        });
        // Lives in the overlay stage so that it stays fixed on screen while the view is dragged.
        perspective_stage.addActor(cueGroup);
        cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
        cueGroup.addActor(cue_board);
        // Starts open with its top at y = 730; the origin at the centre makes the wobble on each
        // tick rotate in place.
        cueGroup.setPosition(0, 730-cue_board.getHeight());
        cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);
        cue_checkbox = new Image[3];
        for (int i =0; i<cue_checkbox.length; i++){
            cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
            // Two-column grid: i%2 picks the column (45 or 103) and i/2 the row, so slot 0 is at
            // (45,h-55), slot 1 at (103,h-55) and slot 2 at (45,h-100).
            cue_checkbox[i].setPosition(45+i%2*58, cue_board.getHeight()-55-i/2*45);
            cueGroup.addActor(cue_checkbox[i]);
        }
        cue_tick = new Image[3];
        for (int i =0; i<cue_tick.length; i++){
            cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
            // Ticks share the checkbox positions and stay hidden until cueBoardUpdate finds their
            // task done.
            cue_tick[i].setPosition(45+i%2*58, cue_board.getHeight()-55-i/2*45);
            cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
            cue_tick[i].setVisible(false);
            cueGroup.addActor(cue_tick[i]);
        }
        cue_mark = new Image[3];
        cue_image = new Image[3];
        // Slot order is magnet, stun gun, lamp; cueBoardUpdate's tick indices 0, 1 and 2 follow
        // this order.
        cue_image[0] = new Image(assets.pass30atlas.findRegion("cue_magnet"));
        cue_image[1] = new Image(assets.pass30atlas.findRegion("cue_stun_gun"));
        cue_image[2] = new Image(assets.pass30atlas.findRegion("cue_sterilamp"));
        for(int i =0; i<cue_image.length; i++){
            cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
            // The question mark and the real icon share a spot 35 pixels left of the checkbox;
            // completing a task swaps one for the other.
            cue_mark[i].setPosition(10+i%2*58, cue_board.getHeight()-60-i/2*45);
            cueGroup.addActor(cue_mark[i]);
            cue_image[i].setPosition(10+i%2*58, cue_board.getHeight()-60-i/2*45);
            cue_image[i].setVisible(false);
            cueGroup.addActor(cue_image[i]);
        }

        great = new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);
        // Builds the base screen's clear group; cueBoardUpdate disables it once all three ticks
        // show.
        initEndClear();

        Button.ButtonStyle buttonStyle_pause = new Button.ButtonStyle();
        buttonStyle_pause.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
        pauseButton = new NewButton(buttonStyle_pause);
        // Top-left corner with a 10-pixel margin, in the 800-high UI stage.
        pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                // The same pause path as the back key: a platform message unless ads are off, then
                // overlay and flag.
                if(!Data.getInstance().isAdFree()){
                    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                }
                pauseGroup.setVisible(true);
                pause_black_cover.setVisible(true);
                gameIsPause = true;
            }
        });
        ui_stage.addActor(pauseButton);
        pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        // Half-transparent dimming behind the pause board.
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        // Swallows clicks so nothing beneath the pause overlay reacts
        pause_black_cover.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);
        // The pause group and the dimming cover are hidden until paused; both are shown and hidden
        // together each time.
        pauseGroup = new Group();
        pauseGroup.setPosition(50, 325);
        ui_stage.addActor(pauseGroup);
        pauseGroup.setVisible(false);
        // 20-pixel borders with a 160 middle height give a 200-high board.
        NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
        ninePatch.setMiddleHeight(160);
        pauseBoard = new Image(ninePatch);
        pauseGroup.addActor(pauseBoard);
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // Centred horizontally and straddling the board's top edge by half its own height.
        pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2, pauseBoard.getHeight()-pauseTitle.getHeight()/2);
        pauseGroup.addActor(pauseTitle);
        Button.ButtonStyle buttonStyle_quit = new Button.ButtonStyle();
        buttonStyle_quit.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(buttonStyle_quit);
        quitButton.setPosition(40, 40);
        // Quitting acts at once, unlike the back key, which defers the screen change to render;
        // level data is reset first in both cases.
        quitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().stopMusic();
                AudioManager.getInstance().play(assets.sound_button_long);
                Data.getInstance().initLevel42();
				if (mainGame.pTypeIsLow){
					assets.manager.unload("data/pass30atlas_low.atlas");
					assets.manager.unload("data/bg5atlas_low.atlas");
					mainGame.loadingResoureScreen.setState(51);
					mainGame.setScreen(mainGame.loadingResoureScreen);
				}else {
					assets.manager.unload("data/pass30atlas.atlas");
					assets.manager.unload("data/bg5atlas.atlas");
                    mainGame.setScreen(mainGame.selectLevel2Screen);
				}
                if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_42", false)){
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("level3", "level3_42");
                    FlurryAgent.logEvent("level", articleParams);
                    Data.getInstance().getFlurryPrefs().putBoolean("level3_42", true);
                    Data.getInstance().getFlurryPrefs().flush();
                }
            }
        });
        pauseGroup.addActor(quitButton);
        Button.ButtonStyle buttonStyle_continue = new Button.ButtonStyle();
        buttonStyle_continue.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(buttonStyle_continue);
        // Mirrors the quit button: 40 pixels in from the right edge, against quit's 40 from the
        // left.
        continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-40, 40);
        continueButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                // Resuming always sends message 6, whatever the ad-free setting, then clears the
                // pause state so that render resumes logic.
                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                pauseGroup.setVisible(false);
                pause_black_cover.setVisible(false);
                gameIsPause = false;
            }
        });
        pauseGroup.addActor(continueButton);

        super.show();
    }

    @Override
    public void hide() {
        // Clears the two stages built in show, so the next show rebuilds them from scratch.
        super.hide();
        stage.clear();
        perspective_stage.clear();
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
        // Null checks cover dispose being called before show has ever built the stages.
        if(stage != null)
            stage.dispose();
        if(perspective_stage != null)
            perspective_stage.dispose();
    }

    /**
     * Runs each frame: it drives the magnet's effect on the three shards and the lamp's effect on
     * the four bacteria. For each shard, a wider reaction area starts a jitter and a tighter
     * effect area starts the fly-out.
     */
    public void checkCollision(){
        // Wound 1 reacts only with the magnet to its right, wound 2 only with it below, and wound
        // 3 only with it to its left, matching how each wound is rotated.
        if(glassWound1.glass.isVisible() && magnet.getReactionRectangle().overlaps(glassWound1.getGlassPolygon().getBoundingRectangle()) && magnet.getX() > glassWound1.getX()){
            // Jitter moves -0.5, +1, -0.5 over 0.2s for a net shift of zero; starting it only with
            // no actions queued stops copies from piling up frame after frame.
            if(magnet.isTouched() && glassWound1.glass.getActions().size ==0){
                glassWound1.glass.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-0.5f, 0, 0.05f), Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-0.5f, 0, 0.05f))));
            }
        }else{
            // Leaving the reaction area stops the jitter, but not once the fly-out has started, or
            // the fly-out would be cancelled.
            if(!glass1CanFly)
                glassWound1.glass.clearActions();
        }
        // The fly-out starts once, guarded by glass1CanFly; the jitter is cleared first so that
        // the shard's position is not shifted by it.
        if(glassWound1.glass.isVisible() && magnet.getEffectRectangle().overlaps(glassWound1.getGlassPolygon().getBoundingRectangle()) && magnet.isTouched() && magnet.getX() > glassWound1.getX() && !glass1CanFly){
            glass1CanFly = true;
            glassWound1.glass.clearActions();
            // Moves 0.5s along the offset, hides the wound cover, then fades while dropping 100
            // over 0.5s, and finally hides the shard; the hidden shard makes the wound eligible
            // for the stun gun and counts toward tick 0.
            glassWound1.glass.addAction(Actions.sequence(Actions.moveBy(31.2f, -18, 0.5f, Interpolation.pow3In), Actions.run(new Runnable() {
                @Override
                public void run() {
                    wound_cover1.setVisible(false);
                }
            }), Actions.parallel(Actions.fadeOut(0.5f, Interpolation.pow3In),Actions.moveBy(0, -100, 0.5f, Interpolation.pow3In)), Actions.visible(false)));
        }
        // Same pattern as wound 1 with its own side test, offset and cover.
        if(glassWound2.glass.isVisible() && magnet.getReactionRectangle().overlaps(glassWound2.getGlassPolygon().getBoundingRectangle()) && magnet.getY() < glassWound2.getY()){
            if(magnet.isTouched() && glassWound2.glass.getActions().size ==0){
                glassWound2.glass.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-0.5f, 0, 0.05f), Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-0.5f, 0, 0.05f))));
            }
        }else{
            if(!glass2CanFly)
                glassWound2.glass.clearActions();
        }
        if(glassWound2.glass.isVisible() && magnet.getEffectRectangle().overlaps(glassWound2.getGlassPolygon().getBoundingRectangle()) && magnet.isTouched() && magnet.getY() < glassWound2.getY() && !glass2CanFly){
            glass2CanFly = true;
            glassWound2.glass.clearActions();
            glassWound2.glass.addAction(Actions.sequence(Actions.moveBy(9.3f, -34.8f, 0.5f, Interpolation.pow3In), Actions.run(new Runnable() {
                @Override
                public void run() {
                    wound_cover2.setVisible(false);
                }
            }), Actions.parallel(Actions.fadeOut(0.5f, Interpolation.pow3In),Actions.moveBy(0, -100, 0.5f, Interpolation.pow3In)), Actions.visible(false)));
        }
        // Same pattern again for wound 3; its offset mirrors wound 1's in x.
        if(glassWound3.glass.isVisible() && magnet.getReactionRectangle().overlaps(glassWound3.getGlassPolygon().getBoundingRectangle()) && magnet.getX() < glassWound3.getX()){
            if(magnet.isTouched() && glassWound3.glass.getActions().size ==0){
                glassWound3.glass.addAction(Actions.forever(Actions.sequence(Actions.moveBy(-0.5f, 0, 0.05f), Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-0.5f, 0, 0.05f))));
            }
        }else{
            if(!glass3CanFly)
                glassWound3.glass.clearActions();
        }
        if(glassWound3.glass.isVisible() && magnet.getEffectRectangle().overlaps(glassWound3.getGlassPolygon().getBoundingRectangle()) && magnet.isTouched() && magnet.getX() < glassWound3.getX() && !glass3CanFly){
            glass3CanFly = true;
            glassWound3.glass.clearActions();
            glassWound3.glass.addAction(Actions.sequence(Actions.moveBy(-31.2f, -18, 0.5f, Interpolation.pow3In), Actions.run(new Runnable() {
                @Override
                public void run() {
                    wound_cover3.setVisible(false);
                }
            }), Actions.parallel(Actions.fadeOut(0.5f, Interpolation.pow3In),Actions.moveBy(0, -100, 0.5f, Interpolation.pow3In)), Actions.visible(false)));
        }
        // Each bacterium is tested separately against the lamp's point, so several can be acted on
        // in the same frame; nothing happens while the lamp is off.
        if(bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
            bacterial1.isEliminated();
        }
        if(bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
            bacterial2.isEliminated();
        }
        if(bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
            bacterial3.isEliminated();
        }
        if(bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()){
            bacterial4.isEliminated();
        }
    }

    /**
     * Clamps the overlay and its twin to x in [-240,0] and y in [-422,0], which equal 720-480 and
     * 1222-800, so the 720x1222 groups never leave an edge of the screen uncovered.
     */
    public void update(){
        // Runs every frame after the drag has moved the groups, so a position past a limit is
        // pulled back before it is drawn.
        if(perspective.getX() >= 0)
            perspective.setX(0);
        if(perspective.getY() >= 0)
            perspective.setY(0);
        if(perspective.getX() <= -240)
            perspective.setX(-240);
        if(perspective.getY() <= -422)
            perspective.setY(-422);
        // Clamped with identical bounds so that it stays aligned with the overlay.
        if(background_cover.getX() >= 0)
            background_cover.setX(0);
        if(background_cover.getY() >= 0)
            background_cover.setY(0);
        if(background_cover.getX() <= -240)
            background_cover.setX(-240);
        if(background_cover.getY() <= -422)
            background_cover.setY(-422);
    }

    /**
     * Hides the open board after 6 seconds and ticks each task the first time its condition holds;
     * the !cue_tick check keeps each tick, wobble and praise from firing again.
     */
    void cueBoardUpdate(float delta){
        // The timer runs only while the board is fully open; a slide still in progress delays the
        // hide until it finishes.
        if(cueGroup.getX() >= 0){
            cueShowTime += delta;
            if(cueShowTime >= 6 && cueGroup.getActions().size == 0){
                cueShowTime = 0;
                cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(), 0.3f));
            }
        }
        // Tick 0 needs all three shards hidden, by the magnet or by removeDisease.
        if(!glassWound1.glass.isVisible() && !glassWound2.glass.isVisible() && !glassWound3.glass.isVisible() && isClamp && !cue_tick[0].isVisible()){
            cue_mark[0].setVisible(false);
            cue_image[0].setVisible(true);
            cue_tick[0].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Tick 1 needs all three wounds themselves hidden, which is a stricter state than tick 0
        // needs.
        if(!glassWound1.isVisible() && !glassWound2.isVisible() && !glassWound3.isVisible() && !cue_tick[1].isVisible()){
            cue_mark[1].setVisible(false);
            cue_image[1].setVisible(true);
            cue_tick[1].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Tick 2 needs all four bacteria hidden.
        if(!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible() && !cue_tick[2].isVisible()){
            cue_mark[2].setVisible(false);
            cue_image[2].setVisible(true);
            cue_tick[2].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Checking the touchable state calls clearDisable only on the first frame after all three
        // ticks show.
        if(cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible()){
            if(clearGroup.getTouchable() != Touchable.disabled){
                clearDisable();
            }
        }
    }

    /**
     * Removes one group per call: all visible bacteria if any remain, otherwise all visible wounds
     * along with their shards and covers; each actor is hidden in the flash callback 0.2s later.
     */
    @Override
    public void removeDisease() {
        // Bacteria go first, so the wounds need a second call; a call with nothing visible only
        // records the usage event.
        if(bacterial1.isVisible()||bacterial2.isVisible()||bacterial3.isVisible()||bacterial4.isVisible()){
            if(bacterial1.isVisible()){
                RemoveFlash(bacterial1.getX()+bacterial1.getWidth()/2, bacterial1.getY()+bacterial1.getHeight()/2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial1.setVisible(false);
                    }
                });
            }
            if(bacterial2.isVisible()){
                RemoveFlash(bacterial2.getX()+bacterial2.getWidth()/2, bacterial2.getY()+bacterial2.getHeight()/2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial2.setVisible(false);
                    }
                });
            }
            if(bacterial3.isVisible()){
                RemoveFlash(bacterial3.getX()+bacterial3.getWidth()/2, bacterial3.getY()+bacterial3.getHeight()/2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial3.setVisible(false);
                    }
                });
            }
            if(bacterial4.isVisible()){
                RemoveFlash(bacterial4.getX()+bacterial4.getWidth()/2, bacterial4.getY()+bacterial4.getHeight()/2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial4.setVisible(false);
                    }
                });
            }
        }else if(glassWound1.isVisible()||glassWound2.isVisible()||glassWound3.isVisible()){
            if(glassWound1.isVisible()){
                // Flash points are the wound centres shifted by per-wound offsets, for example
                // +45,+45 for wound 1, 60,-5 for wound 2 and 20,-65 for wound 3.
                RemoveFlash(glassWound1.getX()+glassWound1.getWidth()/2+45, glassWound1.getY()+glassWound1.getHeight()/2+45,new Runnable() {
                    @Override
                    public void run() {
                        glassWound1.glass.setVisible(false);
                        wound_cover1.setVisible(false);
                        glassWound1.setVisible(false);
                    }
                });
            }
            if(glassWound2.isVisible()){
                RemoveFlash(glassWound2.getX()+glassWound2.getWidth()/2+60, glassWound2.getY()+glassWound2.getHeight()/2-5,new Runnable() {
                    @Override
                    public void run() {
                        glassWound2.glass.setVisible(false);
                        wound_cover2.setVisible(false);
                        glassWound2.setVisible(false);
                    }
                });
            }
            if(glassWound3.isVisible()){
                RemoveFlash(glassWound3.getX()+glassWound3.getWidth()/2+20, glassWound3.getY()+glassWound3.getHeight()/2-65,new Runnable() {
                    @Override
                    public void run() {
                        glassWound3.glass.setVisible(false);
                        wound_cover3.setVisible(false);
                        glassWound3.setVisible(false);
                    }
                });
            }
        }
		// Records analytics for level 42 whichever branch ran.
		flurryFirstUse(42);
    }
    /**
     * Shows a pooled flash at a point, runs the callback after 0.2s, then returns the flash to the
     * pool; the callback runs before the free, so it always executes before the flash is reused.
     */
    void RemoveFlash(Vector2 point, Runnable callBack) {
        final float duration = 0.2f;
        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(point);
        flashManager.addAction(Actions.sequence(Actions.delay(duration), Actions.run(callBack), Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashManager);
            }
        })));
    }

    /**
     * Same as the vector form, with the point given as coordinates.
     */
    void RemoveFlash(float x, float y, Runnable callBack) {
        final float duration = 0.2f;
        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(x, y);
        flashManager.addAction(Actions.sequence(Actions.delay(duration), Actions.run(callBack), Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashManager);
            }
        })));
    }

    /**
     * Completion requires every wound and bacterium to be hidden; the shards need no separate
     * check. It is checked each unpaused frame after the board update, so the last tick is shown
     * in the same frame that the screen changes.
     */
    public void gameOver(){
        // Sets the completion flag on the shared data before switching, so that level42Screen can
        // read it when it is shown.
        if(!glassWound1.isVisible() && !glassWound2.isVisible() && !glassWound3.isVisible() && !bacterial1.isVisible()&&!bacterial2.isVisible()&&!bacterial3.isVisible()&&!bacterial4.isVisible()){
            Data.getInstance().level42_endoscopIsComplete = true;
            mainGame.setScreen(mainGame.level42Screen);
        }
    }
}
