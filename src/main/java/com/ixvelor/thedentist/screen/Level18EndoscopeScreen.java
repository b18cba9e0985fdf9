/*
 * Runs an endoscope view of a throat in which the player drags three tools (glass tweezers, a stun
 * gun and a sterilamp) over three glass wounds and four bacteria until every one is hidden. In
 * each unpaused frame, render calls four methods in order. checkCollision starts tweezer pulls and
 * sterilamp hits, update clamps the sliding view window, and cueBoardUpdate ticks the checklist.
 * gameOver then leaves for level18Screen once all seven targets are gone. A 720x1222 gray viewing
 * mask on its own stage and a matching black mask on the game stage move together, either dragged
 * by the black mask or snapped onto a pinched piece of glass. isUsingProp locks every tool and the
 * black mask while a pull animation runs. show must run before render because it builds every
 * actor that render touches.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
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
import com.esotericsoftware.spine.NewAssetManager;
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
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.props.StunGun;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.GlassWound;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Level18EndoscopeScreen extends BaseScreen {
    /**
     * Number of tool slots. Each tool is centred at 480*k/(propsNum+1) for k = 1..3, so with 3 the
     * integer division gives x = 120, 240 and 360, the quarter points of the 480-wide stage.
     */
    int propsNum = 3;

    /**
     * Stage drawn over the game stage. It holds the gray viewing mask and the cue board, so both
     * stay above the throat and the tools.
     */
    Stage perspective_stage;
    /**
     * 720x1222 mask group whose gray covers leave a 240-wide, 244-high slot for the middle image.
     * update keeps its x in -240..0 and its y in -422..0.
     */
    Group perspective;
    Image perspectiveMid, perspectiveLeft, perspectiveRight, perspectiveDown, perspectiveUp;

    /**
     * Game stage holding the throat, wounds, bacteria, black mask and tools. Its key listener also
     * handles the back key.
     */
    GameStage stage;
    /**
     * Black mask on the game stage, laid out like perspective. It sits above the wounds and
     * bacteria but below the tools, and dragging it moves both masks.
     */
    Group background_cover;
    Image background_coverMid, background_coverLeft, background_coverRight, background_coverDown, background_coverUp;

    Glasstweezers glasstweezers;
    /**
     * Kept in a field so it can be detached when glass is pinched and re-added once the pull
     * animation ends.
     */
    InputListener glasstweezersListener;
    /**
     * isClamp is true while the tweezers may grab a new piece of glass, and false from the grab
     * until the pull animation's last step. isCanPull is true only between the grab and the first
     * fling fast enough to pull, so one grab starts at most one pull.
     */
    boolean isClamp = true;
    boolean isCanPull = false;

    StunGun stunGun;
    Sterilamp sterilamp;

    ShowGreat great;

    Group cueGroup;
    Image cue_board, cue_image[], cue_mark[], cue_tick[], cue_checkbox[];

    /**
     * Recycles the flash effects used by RemoveFlash. init rebuilds it on every show.
     */
    Pool<FlashEffectManager> flashPool;

    Image background;
    GlassWound glassWound1, glassWound2, glassWound3;
    Image wound_cover1, wound_cover2, wound_cover3;
    Bacterial bacterial1,bacterial2,bacterial3,bacterial4;

    NewButton pauseButton;
    Image pause_black_cover;
    Group pauseGroup;
    Image pauseBoard;
    Image pauseTitle;
    boolean gameIsPause;
    NewButton quitButton;
    NewButton continueButton;

    boolean barb1IsHealed;
    boolean barb2IsHealed;

    /**
     * Local touch point recorded on touch-down and shared by every drag listener here. Because the
     * dragged actor follows the finger, x - touchX in each touchDragged is only the newest step.
     */
    float touchX, touchY;
    /**
     * Seconds the cue board has been open. cueBoardUpdate hides the board at 6, and the paths that
     * open the board reset this to 0.
     */
    float cueShowTime;

    public Level18EndoscopeScreen(TheDentist mainGame, SpriteBatch batch,
                                  Assets assets) {
        super(mainGame, batch, assets);
    }

    /**
     * Resets the per-play flags before show rebuilds the actors, so re-entering the screen starts
     * with the tweezers ready to grab and nothing locked.
     */
    void init() {
        gameIsPause = false;
        isUsingProp = false;
        barb1IsHealed = false;
        barb2IsHealed = false;
        isClamp = true;
        isCanPull = false;

        cueShowTime = 0;

        // A fresh pool on each show. obtain builds a new FlashEffectManager only when no freed one
        // is waiting.
        flashPool = new Pool<FlashEffectManager>() {
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
    }

    @Override
    public void render(float delta) {
        // Clears to black, then in play frames runs the logic before the stages act. Collisions
        // come before clamping, so a mask snapped onto glass in checkCollision is clamped before
        // it is drawn.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // While paused, no logic or actions run, not even on ui_stage. All three stages still
        // draw, so the scene stays frozen under the pause panel.
        if (!gameIsPause) {
            checkCollision();
            update();

            cueBoardUpdate(delta);
            gameOver();

            stage.act();
            perspective_stage.act();
            ui_stage.act();
        }

        // Draw order sets the layering: the gray mask and cue board cover the game stage, and
        // ui_stage covers both.
        stage.draw();
        perspective_stage.draw();
        ui_stage.draw();

        // The back key on the pause panel sets this flag, and the switch happens only after this
        // frame has drawn. Low-quality builds unload the _low atlases and go through the loading
        // screen with state 50. Other builds unload the full atlases and go straight to level
        // selection.
        if (isCanSetScreen) {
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

    @Override
    public void show() {
        init();

        // Fixed 480x800 stages. The mask starts at x = -720/2 + 240 = -120 and y = -422/2 = -211.
        // That puts its middle slot (local 240..480 by 422..666) at screen 120..360 by 211..455,
        // near the centre.
        perspective_stage = new Stage(480, 800, false, batch);
        perspective = new Group();
        perspective.setSize(720, 1222);
        perspective.setPosition(-perspective.getWidth() / 2 + 240 , -422 / 2);
        perspective_stage.addActor(perspective);

        // Gray covers surround the middle: a 720x422 strip below, 240x244 blocks on either side
        // and a 720x556 strip above. 422 + 244 + 556 = 1222 fills the group height.
        perspectiveDown = new Image(assets.pass18atlas.findRegion("gray_cover"));
        perspectiveDown.setSize(720, 422);
        perspectiveDown.setPosition(0, 0);
        perspective.addActor(perspectiveDown);
        perspectiveLeft = new Image(assets.pass18atlas.findRegion("gray_cover"));
        perspectiveLeft.setSize(240, 244);
        perspectiveLeft.setPosition(0, 422);
        perspective.addActor(perspectiveLeft);
        perspectiveMid = new Image(assets.pass18atlas.findRegion("perspective"));
        perspectiveMid.setPosition(240, 422);
        perspective.addActor(perspectiveMid);
        perspectiveRight = new Image(assets.pass18atlas.findRegion("gray_cover"));
        perspectiveRight.setSize(240, 244);
        // The right block starts where the middle image ends, so its x follows that region's
        // width.
        perspectiveRight.setPosition(perspectiveMid.getX()+perspectiveMid.getWidth(), 422);
        perspective.addActor(perspectiveRight);
        perspectiveUp = new Image(assets.pass18atlas.findRegion("gray_cover"));
        perspectiveUp.setSize(720, 556);
        perspectiveUp.setPosition(0,perspectiveRight.getY()+perspectiveRight.getHeight());
        perspective.addActor(perspectiveUp);

        stage = new GameStage(480, 800, false, batch);
        // The back key acts on the top-most open layer: first the prompt, then the store, then the
        // pause panel (where it quits the level). If none is open, it opens the pause panel.
        // promptGroup, storeGroup and the covers are inherited from BaseScreen.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK) {
                    if (promptGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
                    }else if(storeGroup.isVisible()){
                        AudioManager.getInstance().play(assets.sound_button_short);
                        storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.scaleTo(0,0,0.2f),Actions.moveTo(240,400,0.2f)),Actions.visible(false)));
                        black_cover.addAction(Actions.sequence(Actions.alpha(0,0.2f),Actions.visible(false)));
                    }else if (pauseGroup.isVisible()) {
                        AudioManager.getInstance().stopMusic();
                        AudioManager.getInstance().play(assets.sound_button_long);
                        Data.getInstance().initLevel18();
                        isCanSetScreen = true;

                        // Logs the level event to Flurry only the first time. The flag in the
                        // Flurry preferences is set and flushed right after the log, so later
                        // quits skip it.
                        if(!Data.getInstance().getFlurryPrefs().getBoolean("level3_18",false)){
                            Map<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("level3", "level3_18");
                            FlurryAgent.logEvent("level", eventParams);
                            Data.getInstance().getFlurryPrefs().putBoolean("level3_18", true);
                            Data.getInstance().getFlurryPrefs().flush();
                        }
                    } else {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        // Sends message 5 to the platform handler unless the player is ad-free.
                        // continueButton sends 6 on resume.
                        if(!Data.getInstance().isAdFree()){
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

        // The stages are passed top-most first, the reverse of the draw order in render.
        NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, perspective_stage, stage);

        Gdx.input.setInputProcessor(multiplexer);

        background = new Image(assets.pass18atlas.findRegion("throat_background"));
        background.setPosition(0, 140);
        stage.addActor(background);

        // The wounds are rotated -30, -75 and -150 degrees. The pull moves in checkCollision for
        // wounds 1 to 3 follow these same angles.
        glassWound1 = new GlassWound(assets.pass18atlas, 0, false, false, false, false);
        glassWound1.setPosition(47, 317.5f);
        glassWound1.setRotation(-30);
        stage.addActor(glassWound1);

        // Wound covers are placed relative to the throat image, which starts at y 140. During a
        // pull, checkCollision lifts the matching cover above the tweezers.
        wound_cover1 = new Image(assets.pass18atlas.findRegion("wound_cover_inside", 0));
        wound_cover1.setPosition(24, 178 + background.getY());
        stage.addActor(wound_cover1);

        glassWound2 = new GlassWound(assets.pass18atlas, 1, false, false, false, false);
        glassWound2.setPosition(209, 468.5f);
        glassWound2.setRotation(-75);
        stage.addActor(glassWound2);

        wound_cover2 = new Image(assets.pass18atlas.findRegion("wound_cover_inside", 1));
        wound_cover2.setPosition(210, 330 + background.getY());
        stage.addActor(wound_cover2);

        glassWound3 = new GlassWound(assets.pass18atlas, 2, false, false, false, false);
        glassWound3.setPosition(381, 437);
        glassWound3.setRotation(-150);
        stage.addActor(glassWound3);

        wound_cover3 = new Image(assets.pass18atlas.findRegion("wound_cover_inside", 2));
        wound_cover3.setPosition(383, 184 + background.getY());
        stage.addActor(wound_cover3);

        // checkCollision calls isEliminated on a bacterium while the working sterilamp's point is
        // inside its polygon. gameOver and the third checklist goal wait for all four to be
        // hidden.
        bacterial1 = new Bacterial(assets.pass18atlas, 1, assets);
        bacterial1.setTrajectory(123, 550, 70, 14, true);
        stage.addActor(bacterial1);

        bacterial2 = new Bacterial(assets.pass18atlas, 0, assets);
        bacterial2.setTrajectory(402, 553, 50, 11, true);
        stage.addActor(bacterial2);

        bacterial3 = new Bacterial(assets.pass18atlas, 0, assets);
        bacterial3.setTrajectory(288, 328, 100, 16, false);
        stage.addActor(bacterial3);

        bacterial4 = new Bacterial(assets.pass18atlas, 1, assets);
        bacterial4.setTrajectory(240, 370, 250, 21, true);
        stage.addActor(bacterial4);

        // Placed exactly like perspective so both masks start aligned. Every later move sets both
        // to the same point, and update clamps both by the same bounds.
        background_cover = new Group();
        background_cover.setSize(720, 1222);
        background_cover.setPosition(-perspective.getWidth() / 2 + 240 , -422 / 2);
        background_cover.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent evnt, float x, float y,
                                     int pointer, int button) {
                // Returns false while a pull runs, so the touch is not taken and no drag follows.
                if(isUsingProp){
                    return false;
                }
                touchX = x;
                touchY = y;

                // Any touch on the black mask slides an open cue board (x >= 0) back to its hidden
                // x of -131.
                if(cueGroup.getX()>=0 ){
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                // Moves both masks by the finger's step. Since the group itself moves, the touched
                // local point returns to touchX: a finger moving 10 right shifts the group 10
                // right, and the next event reads x near touchX again.
                float cx = perspective.getX();
                float cy = perspective.getY();

                if (x != touchX) {
                    cx += x - touchX;
                }
                if (y != touchY) {
                    cy += y - touchY;
                }

                perspective.setPosition(cx, cy);
                background_cover.setPosition(cx,cy);
            }

        });
        stage.addActor(background_cover);
        background_coverDown = new Image(assets.pass18atlas.findRegion("black_cover"));
        background_coverDown.setSize(720,422);
        background_coverDown.setPosition(0,0);
        background_cover.addActor(background_coverDown);
        background_coverLeft = new Image(assets.pass18atlas.findRegion("black_cover"));
        background_coverLeft.setSize(240, 244);
        background_coverLeft.setPosition(0, 422);
        background_cover.addActor(background_coverLeft);
        background_coverMid = new Image(assets.pass18atlas.findRegion("backgroundcover"));
        background_coverMid.setPosition(240, 422);
        background_cover.addActor(background_coverMid);
        background_coverRight = new Image(assets.pass18atlas.findRegion("black_cover"));
        background_coverRight.setSize(240, 244);
        background_coverRight.setPosition(background_coverMid.getX()+background_coverMid.getWidth(), 422);
        background_cover.addActor(background_coverRight);
        background_coverUp = new Image(assets.pass18atlas.findRegion("black_cover"));
        background_coverUp.setSize(720, 556);
        background_coverUp.setPosition(0,background_coverRight.getY()+background_coverRight.getHeight());
        background_cover.addActor(background_coverUp);

        glasstweezers = new Glasstweezers(assets.pass18atlas,assets);
        // Integer division gives 480 / 4 = 120, so the tweezers are centred at x 120. The reset
        // position is set to the same spot.
        glasstweezers.setPosition(480 / (propsNum + 1) - glasstweezers.getWidth() / 2, -20);
        glasstweezers.setResetPosition(480 / (propsNum + 1) - glasstweezers.getWidth() / 2, -20);
        // Drag handler for the tweezers. When the tip reaches glass, checkCollision removes this
        // listener's touch focus and the actor's listeners, and the last step of the pull adds it
        // back.
        glasstweezersListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent evnt, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }
                touchX = x;
                touchY = y;

                // Cleared again on touch-up.
                glasstweezers.isTouched = true;

                // Lifts the tool above the other tools and the black mask while it is dragged.
                glasstweezers.toFront();

                if(cueGroup.getX()>=0 ){
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
                }

                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                float cx = glasstweezers.getX();
                float cy = glasstweezers.getY();

                if (x != touchX) {
                    cx += x - touchX;
                }
                if (y != touchY) {
                    cy += y - touchY;
                }

                glasstweezers.setPosition(cx, cy);
            }

            @Override
            public void touchUp(InputEvent evnt, float x, float y, int pointer,
                                int button) {
                // Not reached once checkCollision has removed the touch focus, so a grabbed
                // tweezers is not reset mid-pull.
                glasstweezers.isTouched = false;
                glasstweezers.reset();
            }

        };
        glasstweezers.addListener(glasstweezersListener);
        stage.addActor(glasstweezers);

        stunGun = new StunGun(assets.pass18atlas,assets);
        // 960 / 4 = 240 centres the stun gun on the stage.
        stunGun.setPosition(960 / (propsNum + 1) - stunGun.getWidth() / 2, -30);
        stunGun.setResetPosition(960 / (propsNum + 1) - stunGun.getWidth() / 2, -30);
        stunGun.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent evnt, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }
                touchX = x;
                touchY = y;

                stunGun.toFront();

                // State 1 on touch. The pan gesture below switches to 2 while the lightning point
                // is over a treatable wound and back to 1 otherwise.
                stunGun.setState(1);

                if(cueGroup.getX()>=0 ){
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
                }


                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                float cx = stunGun.getX();
                float cy = stunGun.getY();

                if (x != touchX) {
                    cx += x - touchX;
                }
                if (y != touchY) {
                    cy += y - touchY;
                }

                stunGun.setPosition(cx, cy);
            }

            @Override
            public void touchUp(InputEvent evnt, float x, float y, int pointer,
                                int button) {
                stunGun.reset();
            }

        });

        // Each pan event treats at most one wound, checking 1, 2 and 3 in order. A wound qualifies
        // only while it is visible, its glass is already hidden, and the lightning point is inside
        // its wound polygon. The pan deltas then go to that wound's stunGunPan.
        stunGun.addListener(new ActorGestureListener() {

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if(!isUsingProp){
                    if(glassWound1.isVisible()&&!glassWound1.glass.isVisible()&&glassWound1.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound1.stunGunPan(deltaX, deltaY);
                    }else if(glassWound2.isVisible()&&!glassWound2.glass.isVisible()&&glassWound2.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound2.stunGunPan(deltaX, deltaY);
                    }else if(glassWound3.isVisible()&&!glassWound3.glass.isVisible()&&glassWound3.getWoundPolygon().contains(stunGun.getLightningPoint().x,stunGun.getLightningPoint().y)){
                        stunGun.setState(2);
                        glassWound3.stunGunPan(deltaX, deltaY);
                    }else{
                        // Leaving every qualifying wound drops state 2 back to 1, and state 1 is
                        // left as it is.
                        if(stunGun.getState()==2){
                            stunGun.setState(1);
                        }
                    }
                }
            }
        });

        stage.addActor(stunGun);

        sterilamp = new Sterilamp(assets.pass18atlas);
        // 1440 / 4 = 360 centres the lamp on the right quarter point.
        sterilamp.setPosition(1440 / (propsNum + 1) - sterilamp.getWidth() / 2, -20);
        sterilamp.setResetPosition(1440 / (propsNum + 1) - sterilamp.getWidth() / 2, -20);
        sterilamp.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent evnt, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }
                touchX = x;
                touchY = y;

                sterilamp.toFront();

                // checkCollision calls isEliminated on bacteria only while isWork() reports true.
                sterilamp.setWork(true);

                if(cueGroup.getX()>=0 ){
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
                }

                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                float cx = sterilamp.getX();
                float cy = sterilamp.getY();

                if (x != touchX) {
                    cx += x - touchX;
                }
                if (y != touchY) {
                    cy += y - touchY;
                }

                sterilamp.setPosition(cx, cy);
            }

            @Override
            public void touchUp(InputEvent evnt, float x, float y, int pointer,
                                int button) {
                sterilamp.reset();
            }

        });
        stage.addActor(sterilamp);


        // The cue board is shown at x 0 and hidden at x -131, both at y 730 minus the board
        // height. Taps and flings are ignored while a slide or wiggle action is running.
        cueGroup = new Group();
        cueGroup.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(cueGroup.getActions().size==0) {
                    // -50 splits the two rest positions. At x <= -50 the board counts as hidden,
                    // so a tap opens it and restarts the 6-second timer; otherwise the tap closes
                    // it.
                    if (cueGroup.getX() <= -50) {
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else {
                        cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                    }
                }
            }
        });
        cueGroup.addListener(new ActorGestureListener(){

            @Override
            public void fling(InputEvent event, float velocityX,
                              float velocityY, int button) {
                if(cueGroup.getActions().size==0) {
                    // Flings act only in the matching direction: a rightward fling opens a hidden
                    // board, and a leftward fling closes an open one.
                    if (cueGroup.getX() <= -50 && velocityX > 0) {
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else if (cueGroup.getX() > -50 && velocityX < 0) {
                        cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                    }
                }
            }

        });
        perspective_stage.addActor(cueGroup);
        cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
        cueGroup.addActor(cue_board);
        // The board starts open. Its origin is at the board centre, so the wiggle in
        // cueBoardUpdate rotates about its middle.
        cueGroup.setPosition(0, 730 - cue_board.getHeight());
        cueGroup.setOrigin(cue_board.getWidth()/2,cue_board.getHeight()/2);

        cue_checkbox = new Image[3];
        for(int i = 0;i<cue_checkbox.length;i++){
            cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
            // Two-column grid: x = i%2*58 + 45 and y = height - 55 - i/2*45. Slot 0 is top-left,
            // slot 1 is 58 further right, and slot 2 is 45 below slot 0.
            cue_checkbox[i].setPosition(i%2*58+45,cue_board.getHeight()-55-i/2*45);
            cueGroup.addActor(cue_checkbox[i]);
        }
        cue_tick = new Image[3];
        for(int i = 0;i<cue_tick.length;i++){
            cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
            cue_tick[i].setPosition(i%2*58+45,cue_board.getHeight()-55-i/2*45);
            cue_tick[i].setOrigin(cue_tick[i].getWidth()/2,cue_tick[i].getHeight()/2);
            cue_tick[i].setVisible(false);
            cueGroup.addActor(cue_tick[i]);
        }
        // Slot i stands for tool i: 0 tweezers, 1 stun gun, 2 sterilamp. Each slot shows a
        // question mark until cueBoardUpdate swaps in the tool image and tick. Marks and images
        // sit 35 left of and 5 below their checkbox.
        cue_mark = new Image[3];
        cue_image = new Image[3];
        cue_image[0] = new Image(assets.pass18atlas.findRegion("cue_glasstweezers"));
        cue_image[1] = new Image(assets.pass18atlas.findRegion("cue_stun_gun"));
        cue_image[2] = new Image(assets.pass18atlas.findRegion("cue_sterilamp"));
        for(int i = 0;i<cue_image.length;i++){
            cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
            cue_mark[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
            cueGroup.addActor(cue_mark[i]);
            cue_image[i].setPosition(i%2*58+10,cue_board.getHeight()-60-i/2*45);
            cue_image[i].setVisible(false);
            cueGroup.addActor(cue_image[i]);
        }
        great = new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);

        initEndClear();

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(
                assets.publicatlas.findRegion("button_pause"));
        // Pausing stops render's logic through gameIsPause and sends message 5 unless ad-free, the
        // same as the back key.
        pauseButton = new NewButton(buttonStyle);
        pauseButton.setPosition(10,
                800 - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                if(!Data.getInstance().isAdFree()){
                    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                }
                pauseGroup.setVisible(true);
                pause_black_cover.setVisible(true);
                gameIsPause = true;
            }
        });
        ui_stage.addActor(pauseButton);

        // Half-transparent full-screen shade. The empty ClickListener makes it a touch target, and
        // since it is added after pauseButton it lies over that button while visible.
        pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        pause_black_cover.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {

            }
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);
        pauseGroup = new Group();
        pauseGroup.setPosition(50, 325);
        ui_stage.addActor(pauseGroup);
        pauseGroup.setVisible(false);
        // Nine-patch with 20-pixel borders and a 160 middle, so the board is 20 + 160 + 20 = 200
        // high. The title is centred across the top and straddles the board's upper edge.
        NinePatch pauseNinePatch = new NinePatch(assets.publicatlas
                .findRegion("settlement_panel"), 20, 20, 20, 20);
        pauseNinePatch.setMiddleHeight(160);
        pauseBoard = new Image(pauseNinePatch);
        pauseGroup.addActor(pauseBoard);
        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        pauseTitle.setPosition(
                pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2,
                pauseBoard.getHeight() - pauseTitle.getHeight()
                        / 2);
        pauseGroup.addActor(pauseTitle);

        Button.ButtonStyle quitStyle = new Button.ButtonStyle();
        quitStyle.up = new TextureRegionDrawable(
                assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitStyle);
        quitButton.setPosition(40,40);
        // Quits at once: unlike the back key, it switches screens inside the click handler.
        // initLevel18 runs first, then the atlases are unloaded by quality, then the Flurry event
        // is logged once.
        quitButton.addListener(new ClickListener() {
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
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("level3", "level3_18");
                    FlurryAgent.logEvent("level", eventParams);
                    Data.getInstance().getFlurryPrefs().putBoolean("level3_18", true);
                    Data.getInstance().getFlurryPrefs().flush();
                }
            }
        });
        pauseGroup.addActor(quitButton);

        Button.ButtonStyle continueStyle = new Button.ButtonStyle();
        continueStyle.up = new TextureRegionDrawable(
                assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(continueStyle);
        continueButton.setPosition(pauseBoard.getWidth()
                - continueButton.getWidth() - 40, 40);
        // Sends message 6 for every player, then hides the panel and lets render's logic run
        // again.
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
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        // Clears both game stages on leaving. show rebuilds every actor, so returning starts from
        // scratch.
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
        // The null checks cover dispose being called before show has created the stages.
        if (stage != null) {
            stage.dispose();
        }
        if (perspective_stage != null) {
            perspective_stage.dispose();
        }
    }

    /**
     * Runs every play frame. The tweezers tip is tested against the glass polygons of wounds 1, 2
     * and 3 in that order, and only the first polygon containing the tip is considered. The lamp
     * point is tested against each bacterium independently, so overlapping bacteria can all be hit
     * in one frame.
     */
    public void checkCollision(){
        if(glassWound1.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)){
            // isClamp keeps this from firing again on later frames while the same grab is held.
            // The visibility test stops a pulled piece from being grabbed twice.
            if(isClamp&&glassWound1.glass.isVisible()){
                // Locks all tools and the black mask until the pull animation ends.
                isUsingProp = true;
                isClamp = false;
                // Snaps the tweezers onto the glass centre. The -22 and -203 offsets are the same
                // for every wound, while the second pair (25, -30 here) differs per wound and is
                // passed to pinch as well.
                glasstweezers.setPosition(glassWound1.glass.getX()+glassWound1.glass.getWidth()/2-22+25, glassWound1.glass.getY()+glassWound1.glass.getHeight()/2-203-30);
                // Ends the finger's drag on the tweezers, so touchDragged and touchUp stop
                // reaching glasstweezersListener. Without it, the drag would keep moving the
                // tweezers and touch-up would reset them.
                stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
                // clear() removes the tweezers' listeners, so only the fling listener added below
                // reacts from here.
                glasstweezers.clear();
                glasstweezers.pinch(glassWound1.glass, 25, -30, glassWound1.glass.getOriginX(), glassWound1.glass.getOriginY(), glassWound1.glass.getRotation());
                // Hiding the glass marks this wound as pulled for the stun gun, for cueBoardUpdate
                // and for this check.
                glassWound1.glass.setVisible(false);
                // Puts the cover above the tweezers on the game stage until the pull hides it.
                wound_cover1.toFront();
                // Centres the view on the tip: the masks move so local point (360, 551) lands on
                // it. 360 is the middle of the 240..480 slot and 551 lies inside 422..666. update
                // clamps the result in the same frame.
                background_cover.setPosition(glasstweezers.getTweezersPoint().x - 360, glasstweezers.getTweezersPoint().y - 551);
                perspective.setPosition(glasstweezers.getTweezersPoint().x - 360, glasstweezers.getTweezersPoint().y - 551);

                isCanPull = true;
                // One-shot pull gesture. The last step of its animation clears all listeners,
                // which removes it again.
                glasstweezers.addListener(new ActorGestureListener(){
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        if(isCanPull){
                            // Wound 1 needs a rightward fling faster than 150. The first move is
                            // 36 units along -30 degrees (36cos30 ≈ 31.2, 36sin30 = 18), easing
                            // in. After 0.5 s the cover hides, and the tweezers slide to x 480 at
                            // the right edge in 0.5 s before the reset.
                            if(velocityX>150){
                                glasstweezers.addAction(Actions.sequence(Actions.moveBy(31.2f,-18,0.7f,Interpolation.pow4In)
                                ,Actions.delay(0.5f),Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                glasstweezers.toFront();
                                                wound_cover1.setVisible(false);
                                            }
                                        }),
                                        Actions.moveTo(480, 170,0.5f)
                                        ,Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Restores the idle state: unlocks, drops the fling
                                                // listener, returns the tweezers to its slot,
                                                // re-adds the drag handler and allows a new grab.
                                                isUsingProp = false;
                                                glasstweezers.clearListeners();
                                                glasstweezers.resetPosition();
                                                glasstweezers.addListener(glasstweezersListener);
                                                isClamp = true;
                                            }
                                        })));
                                // Cleared at once, so further flings during the 1.7 s animation
                                // (0.7 + 0.5 + 0.5) are ignored.
                                isCanPull = false;
                            }
                        }
                    }
                });
            }
        }else if(glassWound2.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)){
            if(isClamp&&glassWound2.glass.isVisible()){
                isUsingProp = true;
                isClamp = false;
                // Same sequence as wound 1, with offsets 47 and -77 and a view anchor of (345,
                // 551).
                glasstweezers.setPosition(glassWound2.glass.getX()+glassWound2.glass.getWidth()/2-22+47, glassWound2.glass.getY()+glassWound2.glass.getHeight()/2-203-77);
                stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
                glasstweezers.clear();
                glasstweezers.pinch(glassWound2.glass, 47, -77, glassWound2.glass.getOriginX(), glassWound2.glass.getOriginY(), glassWound2.glass.getRotation());
                glassWound2.glass.setVisible(false);
                wound_cover2.toFront();
                background_cover.setPosition(glasstweezers.getTweezersPoint().x - 345, glasstweezers.getTweezersPoint().y - 551);
                perspective.setPosition(glasstweezers.getTweezersPoint().x - 345, glasstweezers.getTweezersPoint().y - 551);
                isCanPull = true;
                glasstweezers.addListener(new ActorGestureListener(){
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        if(isCanPull){
                            // Wound 2 needs a downward fling, a y velocity below -150, since stage
                            // y grows upward. The 9.3, -34.8 move is again about 36 units, this
                            // time along -75 degrees.
                            if(velocityY<-150){
                                glasstweezers.addAction(Actions.sequence(Actions.moveBy(9.3f,-34.8f,0.7f,Interpolation.pow4In)
                                        ,Actions.delay(0.5f),Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                glasstweezers.toFront();
                                                wound_cover2.setVisible(false);
                                            }
                                        }),Actions.moveTo(480, 170,0.5f),Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        isUsingProp = false;
                                        glasstweezers.clearListeners();
                                        glasstweezers.resetPosition();
                                        glasstweezers.addListener(glasstweezersListener);
                                        isClamp = true;
                                    }
                                })));
                                isCanPull = false;
                            }
                        }
                    }
                });
            }
        }else if(glassWound3.getGlassPolygon().contains(glasstweezers.getTweezersPoint().x, glasstweezers.getTweezersPoint().y)){
            if(isClamp&&glassWound3.glass.isVisible()){
                isUsingProp = true;
                isClamp = false;
                // Same sequence again, with offsets -40 and -147 and a view anchor of (350, 548).
                glasstweezers.setPosition(glassWound3.glass.getX()+glassWound3.glass.getWidth()/2-22-40, glassWound3.glass.getY()+glassWound3.glass.getHeight()/2-203-147);
                stage.removeTouchFocus(glasstweezersListener, glasstweezers, glasstweezers, 0, 0);
                glasstweezers.clear();
                glasstweezers.pinch(glassWound3.glass, -40, -147, glassWound3.glass.getOriginX(), glassWound3.glass.getOriginY(), glassWound3.glass.getRotation());
                glassWound3.glass.setVisible(false);
                wound_cover3.toFront();
                background_cover.setPosition(glasstweezers.getTweezersPoint().x - 350, glasstweezers.getTweezersPoint().y - 548);
                perspective.setPosition(glasstweezers.getTweezersPoint().x - 350, glasstweezers.getTweezersPoint().y - 548);
                isCanPull = true;
                glasstweezers.addListener(new ActorGestureListener(){
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        if(isCanPull){
                            // Wound 3 needs a leftward fling. -31.2, -18 is 36 units along -150
                            // degrees, mirroring wound 1.
                            if(velocityX<-150){
                                glasstweezers.addAction(Actions.sequence(Actions.moveBy(-31.2f,-18,0.7f,Interpolation.pow4In)
                                        ,Actions.delay(0.5f),Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                glasstweezers.toFront();
                                                wound_cover3.setVisible(false);
                                            }
                                        }),
                                        Actions.moveTo(480, 170,0.5f)
                                        ,Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                isUsingProp = false;
                                                glasstweezers.clearListeners();
                                                glasstweezers.resetPosition();
                                                glasstweezers.addListener(glasstweezersListener);
                                                isClamp = true;
                                            }
                                        })));
                                isCanPull = false;
                            }
                        }
                    }
                });
            }
        }

        // isEliminated is called on every frame that the working lamp's point stays inside this
        // polygon.
        if(bacterial1.getPolygon().contains(sterilamp.getPoint().x,sterilamp.getPoint().y)){
            if(sterilamp.isWork()){
                bacterial1.isEliminated();
            }
        }

        if(bacterial2.getPolygon().contains(sterilamp.getPoint().x,sterilamp.getPoint().y)){
            if(sterilamp.isWork()){
                bacterial2.isEliminated();
            }
        }

        if(bacterial3.getPolygon().contains(sterilamp.getPoint().x,sterilamp.getPoint().y)){
            if(sterilamp.isWork()){
                bacterial3.isEliminated();
            }
        }

        if(bacterial4.getPolygon().contains(sterilamp.getPoint().x,sterilamp.getPoint().y)){
            if(sterilamp.isWork()){
                bacterial4.isEliminated();
            }
        }

    }

    /**
     * Keeps both masks inside x -240..0 and y -422..0, which keeps the 240x244 slot on the
     * 480-wide stage. Horizontally the slot spans 0..240 at x -240 and 240..480 at x 0; vertically
     * it spans 0..244 at y -422 and 422..666 at y 0. Both groups get identical bounds, so aligned
     * masks stay aligned.
     */
    public void update() {

        if(perspective.getX()>=0){
            perspective.setX(0);
        }
        if(perspective.getY()>=0){
            perspective.setY(0);
        }
        if(perspective.getX()<=-240){
            perspective.setX(-240);
        }
        if(perspective.getY()<=-422){
            perspective.setY(-422);
        }
        if(background_cover.getX()>=0){
            background_cover.setX(0);
        }
        if(background_cover.getY()>=0){
            background_cover.setY(0);
        }
        if(background_cover.getX()<=-240){
            background_cover.setX(-240);
        }
        if(background_cover.getY()<=-422){
            background_cover.setY(-422);
        }
    }

    /**
     * Auto-hides the cue board once it has been open and idle for 6 s. It then grants each
     * checklist tick once when its goal is met, with a wiggle and great.showGreat().
     */
    void cueBoardUpdate(float delta) {

        if(cueGroup.getX()>=0 ){
            cueShowTime += delta;
            if(cueShowTime>=6&&cueGroup.getActions().size==0){
                cueShowTime = 0;
                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(),0.3f));
            }
        }

        // Tweezers goal: all three glass pieces hidden and isClamp true again. The tick therefore
        // waits until the last pull animation has finished and reset the tweezers.
        if(!glassWound1.glass.isVisible()&&!glassWound2.glass.isVisible()&&!glassWound3.glass.isVisible()){
            if(isClamp&&!cue_tick[0].isVisible()){
                cue_mark[0].setVisible(false);
                cue_image[0].setVisible(true);
                cue_tick[0].setVisible(true);
                // Rotates +5, -10 and +5 degrees over 0.4 s about the board centre, ending back at
                // 0.
                cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
                great.showGreat();
            }
        }

        // Stun-gun goal: all three wound actors hidden.
        if(!glassWound1.isVisible()&&!glassWound2.isVisible()&&!glassWound3.isVisible()){
            if(!cue_tick[1].isVisible()){
                cue_mark[1].setVisible(false);
                cue_image[1].setVisible(true);
                cue_tick[1].setVisible(true);
                cueGroup.addAction(Actions.sequence(Actions.rotateBy(5,0.1f),Actions.rotateBy(-10,0.2f),Actions.rotateBy(5,0.1f)));
                great.showGreat();
            }
        }

        // Sterilamp goal: all four bacteria hidden.
        if(!bacterial1.isVisible()&&!bacterial2.isVisible()&&!bacterial3.isVisible()&&!bacterial4.isVisible()){
            if(!cue_tick[2].isVisible()){
                cue_mark[2].setVisible(false);
                cue_image[2].setVisible(true);
                cue_tick[2].setVisible(true);
                cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
                great.showGreat();
            }
        }

        // Once all three ticks show, clearDisable runs while clearGroup is not yet disabled.
        if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()){
            if(clearGroup.getTouchable()!= Touchable.disabled){
                clearDisable();
            }
        }

    }

    /**
     * Removes one kind of target per call: any visible bacteria first, otherwise the remaining
     * wounds. Each target gets a flash at its centre and is hidden 0.2 s later. flurryFirstUse(18)
     * runs even when nothing was left to remove.
     */
    @Override
    public void removeDisease() {

        if(bacterial1.isVisible()||bacterial2.isVisible()||bacterial3.isVisible()||bacterial4.isVisible()){
            if(bacterial1.isVisible()){
                RemoveFlash(bacterial1.getX() + bacterial1.getWidth() / 2, bacterial1.getY() + bacterial1.getHeight() / 2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial1.setVisible(false);
                    }
                });
            }
            if(bacterial2.isVisible()){
                RemoveFlash(bacterial2.getX() + bacterial2.getWidth() / 2, bacterial2.getY() + bacterial2.getHeight() / 2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial2.setVisible(false);
                    }
                });
            }
            if(bacterial3.isVisible()){
                RemoveFlash(bacterial3.getX() + bacterial3.getWidth() / 2, bacterial3.getY() + bacterial3.getHeight() / 2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial3.setVisible(false);
                    }
                });
            }
            if(bacterial4.isVisible()){
                RemoveFlash(bacterial4.getX() + bacterial4.getWidth() / 2, bacterial4.getY() + bacterial4.getHeight() / 2,new Runnable() {
                    @Override
                    public void run() {
                        bacterial4.setVisible(false);
                    }
                });
            }
        }else if(glassWound1.isVisible()||glassWound2.isVisible()||glassWound3.isVisible()){
            if(glassWound1.isVisible()){
                // The flash offsets (+45,+45), (+60,-5) and (+20,-65) shift from each wound
                // actor's unrotated centre. Hiding the glass, cover and wound together meets the
                // glass and wound conditions of cueBoardUpdate and gameOver.
                RemoveFlash(glassWound1.getX() + glassWound1.getWidth() / 2+45,
                        glassWound1.getY() + glassWound1.getHeight() / 2+45,new Runnable() {
                            @Override
                            public void run() {
                                glassWound1.glass.setVisible(false);
                                wound_cover1.setVisible(false);
                                glassWound1.setVisible(false);
                            }
                        });
            }
            if(glassWound2.isVisible()){
                RemoveFlash(glassWound2.getX() + glassWound2.getWidth() / 2+60,
                        glassWound2.getY() + glassWound2.getHeight() / 2-5,new Runnable() {
                            @Override
                            public void run() {
                                glassWound2.glass.setVisible(false);
                                wound_cover2.setVisible(false);
                                glassWound2.setVisible(false);
                            }
                        });
            }
            if(glassWound3.isVisible()){
                RemoveFlash(glassWound3.getX() + glassWound3.getWidth() / 2+20,
                        glassWound3.getY() + glassWound3.getHeight() / 2-65,new Runnable() {
                            @Override
                            public void run() {
                                glassWound3.glass.setVisible(false);
                                wound_cover3.setVisible(false);
                                glassWound3.setVisible(false);
                            }
                        });
            }
        }
        flurryFirstUse(18);
    }

    /**
     * Takes a pooled flash, adds it to ui_stage and shows it at the point. After 0.2 s the
     * runnable runs and the flash is freed to the pool. Since actions only advance while ui_stage
     * acts, the hide waits out any pause.
     */
    void RemoveFlash(Vector2 point, Runnable runnable) {
        float delayTime = 0.2f;
        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(point);
        flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashManager);
            }
        })));
    }

    /**
     * Same as the Vector2 form, but with separate coordinates; removeDisease uses this one.
     */
    void RemoveFlash(float x,float y, Runnable runnable) {
        float delayTime = 0.2f;
        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(x,y);
        flashManager.addAction(Actions.sequence(Actions.delay(delayTime),Actions.run(runnable),Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashManager);
            }
        })));
    }

    /**
     * Checked every play frame, after cueBoardUpdate. Once all three wounds and all four bacteria
     * are hidden, it marks the endoscope part done in Data and switches to level18Screen.
     */
    public void gameOver(){

        if(!glassWound1.isVisible()&&!glassWound2.isVisible()&&!glassWound3.isVisible()&&!bacterial1.isVisible()&&!bacterial2.isVisible()&&!bacterial3.isVisible()&&!bacterial4.isVisible()){
            Data.getInstance().level18_endoscopIsComplete = true;
            mainGame.setScreen(mainGame.level18Screen);
        }
    }
}
