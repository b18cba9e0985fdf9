/*
 * Runs an endoscope treatment scene on three libGDX stages: stage holds the throat picture,
 * bacteria, pustules, barbs and the four draggable tools, perspective_stage holds a gray overlay
 * with a view window plus the task checklist board, and ui_stage holds the pause panel, flashes
 * and praise popup. Each unpaused frame, render calls checkCollision to apply tool hits, update to
 * keep the overlay on screen, cueBoardUpdate to tick finished tasks, and gameOver to leave once
 * everything is cleared, then acts and draws all stages. The tweezers flow is shared through the
 * flags isUsingProp, isClamp, isCanPull and the barb healed flags, which the barb grab, the pull
 * fling and removeDisease all read and write. show must run before render because it builds every
 * actor that render, checkCollision and the other per-frame methods dereference.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.ixvelor.thedentist.props.Barbtweezers;
import com.ixvelor.thedentist.props.LaserKnife;
import com.ixvelor.thedentist.props.Ointment;
import com.ixvelor.thedentist.props.Sterilamp;
import com.ixvelor.thedentist.widgets.Bacterial;
import com.ixvelor.thedentist.widgets.Pustule;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Reads and writes members it inherits from BaseScreen, such as ui_stage, isUsingProp,
 * isCanSetScreen, clearGroup, promptGroup and storeGroup, with no local declaration of them.
 */
public class Level40EndoscopeScreen extends BaseScreen {

    /**
     * Game world stage; it also carries the back-key listener, so all back-button handling for
     * this screen lives on it.
     */
    GameStage stage;

    /**
     * Separate stage drawn after stage, so the gray overlay and the cue board always paint over
     * the game actors.
     */
    Stage perspective_stage;

    Image background;

    /**
     * Black overlay kept in the same layout and position as perspective, but added to stage
     * between the creatures and the tools; its drag listener moves both groups together so the two
     * overlays stay aligned.
     */
    Group background_cover;
    Image background_coverLeft;
    Image background_coverRight;
    Image background_coverUp;
    Image background_coverDown;
    Image background_coverMid;

    Image barb1;
    Image barb1Cover;
    /**
     * Hit area for the tweezers in stage coordinates, rotated the same way as barb1 so it follows
     * the drawn barb.
     */
    Polygon barb1Polygon;
    /**
     * Set only when barb1 is pulled out or removed by removeDisease; cueBoardUpdate and gameOver
     * need it and barb2IsHealed both true.
     */
    boolean barb1IsHealed;
    Image barb2;
    Image barb2Cover;
    Polygon barb2Polygon;
    boolean barb2IsHealed;

    Pustule pustule1;
    Pustule pustule2;
    Pustule pustule3;

    Group perspective;
    Image perspectiveLeft;
    Image perspectiveRight;
    Image perspectiveUp;
    Image perspectiveDown;
    Image perspectiveMid;

    Sterilamp sterilamp;
    LaserKnife laserKnife;
    Ointment ointment;
    Barbtweezers barbtweezers;
    /**
     * Kept as a field so the barb grab can cancel its touch focus and the pull completion can
     * reattach the same listener after clearing all listeners.
     */
    InputListener barbtweezersListener;

    Bacterial bacterial1;
    Bacterial bacterial2;
    Bacterial bacterial3;
    Bacterial bacterial4;

    /**
     * Local touch-down point shared by every drag listener; each drag adds the offset from this
     * point to its actor's position.
     */
    float touchX;
    float touchY;

    Group cueGroup;
    Image cue_board;
    /**
     * The four cue arrays are indexed by task: 0 bacteria, 1 struck pustules, 2 fully treated
     * pustules, 3 both barbs.
     */
    Image[] cue_checkbox;
    Image[] cue_tick;
    Image[] cue_mark;
    Image[] cue_image;
    ShowGreat great;
    /**
     * Seconds the cue board has stayed open; reset whenever it opens so the six-second auto-hide
     * counts from that moment.
     */
    float cueShowTime;

    NewButton pauseButton;
    Group pauseGroup;
    Image pauseBoard;
    Image pauseTitle;
    NewButton continueButton;
    NewButton quitButton;
    Image pause_black_cover;
    /**
     * While true, render skips collision checks, game logic and every act call but still draws,
     * freezing the scene under the pause panel.
     */
    boolean gameIsPause;

    /**
     * Divides the 480-wide screen into propsNum + 1 equal slots so the tools are centred at 96,
     * 192, 288 and 384 (480/5, 960/5, 1440/5, 1920/5 with integer division).
     */
    int propsNum = 4;

    /**
     * True when the tweezers may grab a barb; false from the grab until the pull animation
     * finishes, so a second barb cannot be grabbed meanwhile.
     */
    boolean isClamp = true;

    /**
     * True only between a barb grab and the first downward fling, so one fling starts the pull and
     * later flings are ignored.
     */
    boolean isCanPull = false;

    /**
     * Reuses flash actors across removeDisease calls; built in init on every show.
     */
    Pool<FlashEffectManager> flashPool;

    public Level40EndoscopeScreen(TheDentist mainGame, SpriteBatch batch,
                             Assets assets) {
        super(mainGame, batch, assets);
    }

    @Override
    public void render(float delta) {
        // Clears to black first, so anything outside the drawn actors stays black.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Logic runs before act, so collision results from this frame are applied before actions
        // advance.
        if (!gameIsPause) {
            checkCollision();

            update();
            cueBoardUpdate(delta);
            gameOver();

            // The three stages act in the same order they are drawn.
            stage.act();
            perspective_stage.act();
            ui_stage.act();
        }

        stage.draw();
        perspective_stage.draw();
        ui_stage.draw();

        // Set by the back key while the pause panel is open; the switch is done here, after this
        // frame's draw, and not inside the key listener.
        if (isCanSetScreen) {
            // Low-quality devices use the _low atlases and go through the loading screen with
            // state 51; others unload the full atlases and go straight to selectLevel2Screen.
            if (mainGame.pTypeIsLow) {
                this.assets.manager.unload("data/pass28atlas_low.atlas");
                this.assets.manager.unload("data/bg1atlas_low.atlas");
                mainGame.loadingResoureScreen.setState(51);
                mainGame.setScreen(mainGame.loadingResoureScreen);
            } else {
                this.assets.manager.unload("data/pass28atlas.atlas");
                this.assets.manager.unload("data/bg1atlas.atlas");
                mainGame.setScreen(mainGame.selectLevel2Screen);
            }
        }

        // The base render runs after this screen's three stages have drawn.
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Resets per-visit state; since show calls it every time the screen is shown, a replay starts
     * with both barbs unhealed, the tweezers ready to grab and the cue timer at zero.
     */
    void init() {
        gameIsPause = false;
        isUsingProp = false;
        barb1IsHealed = false;
        barb2IsHealed = false;
        isClamp = true;
        isCanPull = false;
        cueShowTime = 0;

        // A fresh pool per show, so flash actors from an earlier visit are not reused.
        flashPool = new Pool<FlashEffectManager>() {
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
    }

    @Override
    public void show() {
        init();

        // 480 by 800 virtual stage sharing the game's SpriteBatch.
        perspective_stage = new Stage(480, 800, false, batch);


        //////////////////////////////////////////////// 透视视角 ////////////////////////////////////////////////
        perspective = new Group();
        // The group is 720 wide and 1222 tall, larger than the 480 by 800 screen, so it can be
        // dragged while still covering the screen; it starts at x = -360 + 240 = -120 and y =
        // -211.
        perspective.setSize(720, 1222);
        perspective.setPosition(-perspective.getWidth() / 2 + 240, -211);
        perspective_stage.addActor(perspective);

        // Bottom strip, 422 tall across the full width; the view window row starts above it.
        perspectiveDown = new Image(assets.pass28atlas.findRegion("gray_cover"));
        perspectiveDown.setSize(perspective.getWidth(), 422);
        perspectiveDown.setPosition(0, 0);
        perspective.addActor(perspectiveDown);

        perspectiveLeft = new Image(assets.pass28atlas.findRegion("gray_cover"));
        // Side pieces are (720 - 480) / 2 = 120 wide and 244 tall, flanking the window row at
        // local y 422 to 666.
        perspectiveLeft.setSize((perspective.getWidth() - perspective_stage.getWidth()) / 2
                , 244);
        perspectiveLeft.setPosition(0, perspectiveDown.getHeight());
        perspective.addActor(perspectiveLeft);

        // The window image sits right of the left piece in the same row; with the group at (-120,
        // -211) that row covers screen y 211 to 455.
        perspectiveMid = new Image(assets.pass28atlas.findRegion("perspective"));
        perspectiveMid.setPosition(perspectiveLeft.getWidth(), perspectiveLeft.getY());
        perspective.addActor(perspectiveMid);

        perspectiveRight = new Image(assets.pass28atlas.findRegion("gray_cover"));
        perspectiveRight.setSize((perspective.getWidth() - perspective_stage.getWidth()) / 2
                , 244);
        // The right piece starts where the window image ends, so its x depends on that image's
        // width.
        perspectiveRight.setPosition(perspectiveMid.getX() + perspectiveMid.getWidth(), perspectiveLeft.getY());
        perspective.addActor(perspectiveRight);

        perspectiveUp = new Image(assets.pass28atlas.findRegion("gray_cover"));
        // Top strip of 556 completes the height: 422 + 244 + 556 = 1222.
        perspectiveUp.setSize(perspective.getWidth(), 556);
        perspectiveUp.setPosition(0, perspectiveRight.getY() + perspectiveRight.getHeight());
        perspective.addActor(perspectiveUp);


        stage = new GameStage(480, 800, false, batch);
        // Back key handling picks one action by priority: close an open prompt, else close an open
        // store, else quit from the pause panel, else open the pause panel.
        stage.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if(keycode == Input.Keys.BACK) {
                    if (promptGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        // Hides the prompt at once, with an instant scale to 0.8 and no fade.
                        promptGroup.addAction(parallel(scaleTo(0.8f, 0.8f), visible(false)));
                    } else if (storeGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        // The store shrinks toward the screen centre (240, 400) while fading over
                        // 0.2 s and is hidden at the end; its black cover fades in step.
                        storeGroup.addAction(sequence(parallel(fadeOut(0.2f), scaleTo(0, 0, 0.2f), moveTo(240, 400, 0.2f)), visible(false)));
                        black_cover.addAction(sequence(alpha(0, 0.2f), visible(false)));
                    } else if (pauseGroup.isVisible()) {
                        AudioManager.getInstance().stopMusic();
                        AudioManager.getInstance().play(assets.sound_button_long);

                        // Quitting while paused resets level-40 data and raises isCanSetScreen so
                        // render performs the switch after drawing.
                        Data.getInstance().initLevel40();
                        isCanSetScreen = true;
                        // The level3_40 preference makes the Flurry level event fire only on the
                        // first exit; the flag is flushed at once so it survives a restart.
                        if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_40", false)) {
                            Map<String, String> map=new HashMap<>();
                            map.put("level3", "level3_40");
                            FlurryAgent.logEvent("level", map);
                            Data.getInstance().getFlurryPrefs().putBoolean("level3_40", true);
                            Data.getInstance().getFlurryPrefs().flush();
                        }
                    } else {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        if (!Data.getInstance().isAdFree()) {
                            // Handler message 5 is posted only for players who are not ad-free.
                            Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                        }
                        pauseGroup.setVisible(true);
                        pause_black_cover.setVisible(true);
                        // Opening pause here matches the pause button's click handler.
                        gameIsPause = true;
                    }
                }

                return super.keyDown(event, keycode);
            }
        });
        ui_stage = new Stage(480, 800, false, batch);
        // One input processor built from all three stages, so the UI, overlay and game actors can
        // each receive touches.
        NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage, perspective_stage, stage);
        Gdx.input.setInputProcessor(multiplexer);

        background = new Image(assets.pass28atlas.findRegion("throat_background"));
        background.setPosition(0, 140);
        stage.addActor(background);

        // A copy of the atlas region is flipped vertically, so the shared atlas region keeps its
        // orientation; barb2 makes its own copy for the same reason.
        TextureRegion barbRegion = new TextureRegion(assets.pass28atlas.findRegion("barb"));
        barbRegion.flip(false, true);
        barb1 = new Image(barbRegion);
        barb1.setPosition(146, 602);
        // Image origin is left at its default (0, 0), so the barb turns about its lower-left
        // corner at (146, 602).
        barb1.setRotation(-150);
        stage.addActor(barb1);

        // Rectangle over the barb image in stage coordinates, with the bottom 25 pixels left out
        // so the tweezers must reach the upper part of the barb.
        float[] barb1Vertices1 = {
            barb1.getX(), barb1.getY() + 25,
            barb1.getX() + barb1.getWidth(), barb1.getY() + 25,
            barb1.getX() + barb1.getWidth(), barb1.getY() + barb1.getHeight(),
            barb1.getX(), barb1.getY() + barb1.getHeight()
        };
        barb1Polygon = new Polygon(barb1Vertices1);
        // Rotating the polygon about the barb's own lower-left corner by the same -150 degrees
        // keeps the hit area on the drawn barb.
        barb1Polygon.setOrigin(barb1.getX(), barb1.getY());
        barb1Polygon.setRotation(-150);

        barb1Cover = new Image(assets.pass28atlas.findRegion("barbcover"));
        // Centres the cover on the barb's anchor point (146, 602), nudged 4 left and 5 down.
        barb1Cover.setPosition(146 - barb1Cover.getWidth() / 2 - 4, 602 - barb1Cover.getHeight() / 2 - 5);
        stage.addActor(barb1Cover);

        barbRegion = new TextureRegion(assets.pass28atlas.findRegion("barb"));
        barbRegion.flip(false, true);
        barb2 = new Image(barbRegion);
        barb2.setPosition(423, 568);
        barb2.setRotation(150);
        stage.addActor(barb2);

        float[] barb2Vertices1 = {
            barb2.getX(), barb2.getY() + 25,
            barb2.getX() + barb2.getWidth(), barb2.getY() + 25,
            barb2.getX() + barb2.getWidth(), barb2.getY() + barb2.getHeight(),
            barb2.getX(), barb2.getY() + barb2.getHeight()
        };
        barb2Polygon = new Polygon(barb2Vertices1);
        barb2Polygon.setOrigin(barb2.getX(), barb2.getY());
        barb2Polygon.setRotation(150);

        barb2Cover = new Image(assets.pass28atlas.findRegion("barbcover"));
        // Centres the second cover on (423, 569), one pixel above barb2's anchor.
        barb2Cover.setPosition(423 - barb2Cover.getWidth() / 2, 569 - barb2Cover.getHeight() / 2);
        stage.addActor(barb2Cover);

        pustule1 = new Pustule(assets.pass28atlas, 0);
        pustule1.setPosition(89, 390);
        stage.addActor(pustule1);

        pustule2 = new Pustule(assets.pass28atlas, 1);
        pustule2.setPosition(364, 394);
        stage.addActor(pustule2);

        pustule3 = new Pustule(assets.pass28atlas, 2);
        pustule3.setPosition(55, 325);
        stage.addActor(pustule3);

        bacterial1 = new Bacterial(assets.pass28atlas, 1, assets);
        // Each bacterium gets its own trajectory arguments; bacterial3 is the only one passed
        // false as the last argument.
        bacterial1.setTrajectory(123, 400, 70, 14, true);
        stage.addActor(bacterial1);

        bacterial2 = new Bacterial(assets.pass28atlas, 0, assets);
        bacterial2.setTrajectory(317, 428, 50, 11, true);
        stage.addActor(bacterial2);

        bacterial3 = new Bacterial(assets.pass28atlas, 0, assets);
        bacterial3.setTrajectory(308, 358, 100, 16, false);
        stage.addActor(bacterial3);

        bacterial4 = new Bacterial(assets.pass28atlas, 1, assets);
        bacterial4.setTrajectory(240, 300, 220, 21, true);
        stage.addActor(bacterial4);

        // Same size and starting position as perspective so the black and gray overlays line up.
        background_cover = new Group();
        background_cover.setSize(720, 1222);
        background_cover.setPosition(-perspective.getWidth() / 2 + 240, -211);
        background_cover.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false while a tool is locked on a barb refuses the touch, so the view
                // cannot be dragged during a pull.
                if (isUsingProp) {
                    return false;
                }

                touchX = x;
                touchY = y;
                // An x of 0 or more means the cue board is open; any touch on the overlay slides
                // it to x = -131.
                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // x and y are local to background_cover, which moves with the drag, so each
                // event's offset from touchX is the finger's movement since the last event; for
                // example touch at local x 100, finger moves 10 right, local x becomes 110, both
                // groups shift +10, and the finger is back at local x 100.
                float positionX = perspective.getX();
                float positionY = perspective.getY();

                if (x != touchX) positionX += x - touchX;
                if (y != touchY) positionY += y - touchY;

                perspective.setPosition(positionX, positionY);
                // Both groups get the same position each drag, keeping the gray and black overlays
                // aligned; update clamps both afterward.
                background_cover.setPosition(positionX, positionY);
            }
        });
        // Added after the creatures and before the tools, so it covers the scene but the tools
        // draw above it.
        stage.addActor(background_cover);

        // These black pieces repeat the gray layout: 422 bottom, two 120 by 244 sides around the
        // window image, 556 top.
        background_coverDown = new Image(assets.pass28atlas.findRegion("black_cover"));
        background_coverDown.setSize(perspective.getWidth(), 422);
        background_coverDown.setPosition(0, 0);
        background_cover.addActor(background_coverDown);

        background_coverLeft = new Image(assets.pass28atlas.findRegion("black_cover"));
        background_coverLeft.setSize((perspective.getWidth() - perspective_stage.getWidth()) / 2
                , 244);
        background_coverLeft.setPosition(0, background_coverDown.getHeight());
        background_cover.addActor(background_coverLeft);

        background_coverMid = new Image(assets.pass28atlas.findRegion("backgroundcover"));
        background_coverMid.setPosition(background_coverLeft.getWidth(), background_coverLeft.getY());
        background_cover.addActor(background_coverMid);

        background_coverRight = new Image(assets.pass28atlas.findRegion("black_cover"));
        background_coverRight.setSize((perspective.getWidth() - perspective_stage.getWidth()) / 2
                , 244);
        background_coverRight.setPosition(background_coverMid.getX() + background_coverMid.getWidth(), background_coverLeft.getY());
        background_cover.addActor(background_coverRight);

        background_coverUp = new Image(assets.pass28atlas.findRegion("black_cover"));
        background_coverUp.setSize(perspective.getWidth(), 556);
        background_coverUp.setPosition(0, background_coverRight.getY() + background_coverRight.getHeight());
        background_cover.addActor(background_coverUp);


        sterilamp = new Sterilamp(assets.pass28atlas);
        // Resting position is the first slot centre, 96, and 20 below the screen bottom; reset
        // returns it there.
        sterilamp.setPosition(480 / (propsNum + 1) - sterilamp.getWidth() / 2, -20);
        sterilamp.setResetPosition(480 / (propsNum + 1) - sterilamp.getWidth() / 2, -20);
        sterilamp.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Refused while a tool is locked on a barb, like every other tool's touch-down.
                if (isUsingProp) return false;
                touchX = x;
                touchY = y;

                // toFront raises the tool above the other tools and the black overlay while it is
                // held.
                sterilamp.toFront();
                // checkCollision eliminates bacteria only while isWork() is true.
                sterilamp.setWork(true);

                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float positionX = sterilamp.getX();
                float positionY = sterilamp.getY();
                if (x != touchX) positionX += x - touchX;
                if (y != touchY) positionY += y - touchY;
                sterilamp.setPosition(positionX, positionY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The tool goes back to its slot when released wherever it was dropped.
                sterilamp.reset();
            }
        });
        stage.addActor(sterilamp);

        laserKnife = new LaserKnife(assets.pass28atlas, assets);
        // Second slot centre, 960 / 5 = 192.
        laserKnife.setPosition(960 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
        laserKnife.setResetPosition(960 / (propsNum + 1) - laserKnife.getWidth() / 2, -20);
        laserKnife.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp) return false;
                touchX = x;
                touchY = y;

                laserKnife.toFront();
                // checkCollision strikes pustules only while isWork() is true.
                laserKnife.setWork(true);

                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float positionX = laserKnife.getX();
                float positionY = laserKnife.getY();
                if (x != touchX) positionX += x - touchX;
                if (y != touchY) positionY += y - touchY;
                laserKnife.setPosition(positionX, positionY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                laserKnife.reset();
            }
        });
        stage.addActor(laserKnife);

        ointment = new Ointment(assets.pass28atlas, assets);
        // Third slot centre, 1440 / 5 = 288.
        ointment.setPosition(1440 / (propsNum + 1) - ointment.getWidth() / 2, -20);
        ointment.setResetPosition(1440 / (propsNum + 1) - ointment.getWidth() / 2, -20);
        ointment.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp) return false;
                touchX = x;
                touchY = y;

                // checkCollision applies the ointment only while this flag is set, so dropping it
                // on a pustule does nothing.
                ointment.isTouched = true;
                ointment.toFront();

                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float positionX = ointment.getX();
                float positionY = ointment.getY();
                if (x != touchX) positionX += x - touchX;
                if (y != touchY) positionY += y - touchY;
                ointment.setPosition(positionX, positionY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                ointment.isTouched = false;
                ointment.reset();
            }
        });
        stage.addActor(ointment);

        barbtweezers = new Barbtweezers(assets.pass28atlas, assets);
        // Fourth slot centre, 1920 / 5 = 384.
        barbtweezers.setPosition(1920 / (propsNum + 1) - barbtweezers.getWidth() / 2, -20);
        barbtweezers.setResetPosition(1920 / (propsNum + 1) - barbtweezers.getWidth() / 2, -20);
        barbtweezersListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp) return false;
                touchX = x;
                touchY = y;

                // The barb grab in checkCollision requires this flag, so only a held tweezers can
                // latch onto a barb.
                barbtweezers.isTouched = true;
                barbtweezers.toFront();

                if (cueGroup.getX() >= 0) {
                    cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float positionX = barbtweezers.getX();
                float positionY = barbtweezers.getY();
                if (x != touchX) positionX += x - touchX;
                if (y != touchY) positionY += y - touchY;
                barbtweezers.setPosition(positionX, positionY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                barbtweezers.isTouched = false;
                barbtweezers.reset();
            }
        };
        barbtweezers.addListener(barbtweezersListener);
        stage.addActor(barbtweezers);

        cueGroup = new Group();
        // A tap toggles the board only when no slide is running; x of -50 or less counts as closed
        // (resting at -131) and more than -50 as open (resting at 0).
        cueGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (cueGroup.getActions().size == 0) {
                    if (cueGroup.getX() <= -50) {
                        cueShowTime = 0;
                        cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else {
                        cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                    }
                }
            }
        });
        // A fling opens the board only if it is closed and the fling goes right, and closes it
        // only if it is open and the fling goes left.
        cueGroup.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (cueGroup.getActions().size == 0) {
                    if (cueGroup.getX() <= -50 && velocityX > 0) {
                        cueShowTime = 0;
                        cueGroup.addAction(moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else if (cueGroup.getX() > -50 && velocityX < 0) {
                        cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                    }
                }
            }
        });
        perspective_stage.addActor(cueGroup);

        cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
        cueGroup.addActor(cue_board);
        // Its y keeps the board's top edge at 730 in both the open and closed positions.
        cueGroup.setPosition(0, 730 - cue_board.getHeight());
        // Centre origin makes the tick-time wobble rotate the board about its middle.
        cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

        cue_checkbox = new Image[4];
        for (int i = 0; i < cue_checkbox.length; i++) {
            cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
            // 2 by 2 grid: i % 2 picks the column 58 apart and i / 2 the row 45 apart; i = 3 lands
            // at x 103, y board height - 100.
            cue_checkbox[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
            cueGroup.addActor(cue_checkbox[i]);
        }

        cue_tick = new Image[4];
        for (int i = 0; i < cue_tick.length; i++) {
            cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
            cue_tick[i].setPosition(45 + (i % 2) * 58, cue_board.getHeight() - 55 - (i / 2) * 45);
            cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
            cue_tick[i].setVisible(false);
            cueGroup.addActor(cue_tick[i]);
        }

        cue_mark = new Image[4];
        cue_image = new Image[4];
        {
            cue_image[0] = new Image(assets.pass28atlas.findRegion("cue_sterilamp"));
            cue_image[1] = new Image(assets.pass28atlas.findRegion("cue_laser_knife"));
            cue_image[2] = new Image(assets.pass28atlas.findRegion("cue_ointment"));
            cue_image[3] = new Image(assets.pass28atlas.findRegion("cue_barbtweezers"));
        }
        for (int i = 0; i < cue_image.length; i++) {
            cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
            // Marks and tool pictures share a slot 35 left of and 5 below each checkbox; the
            // picture starts hidden and replaces the mark when its task is ticked.
            cue_mark[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
            cueGroup.addActor(cue_mark[i]);
            cue_image[i].setPosition(10 + (i % 2) * 58, cue_board.getHeight() - 60 - (i / 2) * 45);
            cue_image[i].setVisible(false);
            cueGroup.addActor(cue_image[i]);
        }

        great = new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);

        // Builds the inherited end-clear UI that clearDisable is later called on.
        initEndClear();

        Button.ButtonStyle pauseButtonSt = new Button.ButtonStyle();
        pauseButtonSt.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
        pauseButton = new NewButton(pauseButtonSt);
        // Top-left corner with a 10-pixel margin on the 800-high stage.
        pauseButton.setPosition(10, 800 - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                if (!Data.getInstance().isAdFree()) {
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
        // Half-transparent black dims the scene while paused.
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        // The click handler does nothing, but a ClickListener claims the touch-down on the cover.
        pause_black_cover.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);

        pauseGroup = new Group();
        pauseGroup.setPosition(50, 325);
        ui_stage.addActor(pauseGroup);
        pauseGroup.setVisible(false);

        NinePatch ninePatch1 = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
        // Middle of the nine-patch stretched to 160 high; the 20-pixel borders stay unscaled.
        ninePatch1.setMiddleHeight(160);
        pauseBoard = new Image(ninePatch1);
        pauseGroup.addActor(pauseBoard);

        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // Title centred horizontally and placed so its middle sits on the board's top edge.
        pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
        pauseGroup.addActor(pauseTitle);

        Button.ButtonStyle quitButtonSt = new Button.ButtonStyle();
        quitButtonSt.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitButtonSt);
        quitButton.setPosition(40, 40);
        quitButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().stopMusic();
                AudioManager.getInstance().play(assets.sound_button_long);
                // Unlike the back-key path, this path unloads and switches screens directly inside
                // the click, without going through isCanSetScreen.
                Data.getInstance().initLevel40();

                if (mainGame.pTypeIsLow) {
                    assets.manager.unload("data/pass28atlas_low.atlas");
                    assets.manager.unload("data/bg1atlas_low.atlas");
                    mainGame.loadingResoureScreen.setState(51);
                    mainGame.setScreen(mainGame.loadingResoureScreen);
                } else {
                    assets.manager.unload("data/pass28atlas.atlas");
                    assets.manager.unload("data/bg1atlas.atlas");
                    mainGame.setScreen(mainGame.selectLevel2Screen);
                }

                if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_40", false)) {
                    Map<String, String> map=new HashMap<>();
                    map.put("level3", "level3_40");
                    FlurryAgent.logEvent("level", map);
                    Data.getInstance().getFlurryPrefs().putBoolean("level3_40", true);
                    Data.getInstance().getFlurryPrefs().flush();
                }
            }
        });
        pauseGroup.addActor(quitButton);

        Button.ButtonStyle continueButtonSt = new Button.ButtonStyle();
        continueButtonSt.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(continueButtonSt);
        continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
        continueButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                // Handler message 6 is posted on every resume, whether or not the player is
                // ad-free.
                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                pauseGroup.setVisible(false);
                pause_black_cover.setVisible(false);
                gameIsPause = false;
            }
        });
        pauseGroup.addActor(continueButton);

        super.show();
    }

    /**
     * Clears the game stage and the gray group; show rebuilds all actors on the next visit.
     */
    @Override
    public void hide() {
        super.hide();
        stage.clear();
        perspective.clear();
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
        // Null checks cover dispose being called when show never ran.
        if (stage != null) {
            stage.dispose();
        }
        if (perspective_stage != null) {
            perspective_stage.dispose();
        }
    }

    /**
     * Applies all tool effects once per unpaused frame by hit-testing each tool's working point or
     * rectangle against its targets.
     */
    public void checkCollision() {
        // else-if chain: at most one pustule is struck per frame, the first in order 1, 2, 3 whose
        // rectangle holds the lightning point.
        if (pustule1.getRectangle().contains(laserKnife.getLightningPoint()) && pustule1.pustule.isVisible() && laserKnife.isWork()) {
            pustule1.isStruck();
        } else if (pustule2.getRectangle().contains(laserKnife.getLightningPoint()) && pustule2.pustule.isVisible() && laserKnife.isWork()) {
            pustule2.isStruck();
        } else if (pustule3.getRectangle().contains(laserKnife.getLightningPoint()) && pustule3.pustule.isVisible() && laserKnife.isWork()) {
            pustule3.isStruck();
        }

        // Ointment works only where a wound is visible, and only the whole ointment rectangle
        // inside the pustule rectangle counts.
        if (ointment.isTouched && pustule1.getRectangle().contains(ointment.getRectangle()) && pustule1.wound.isVisible()) {
            pustule1.isTreated();
            ointment.squeeze();
        } else if (ointment.isTouched && pustule2.getRectangle().contains(ointment.getRectangle()) && pustule2.wound.isVisible()) {
            pustule2.isTreated();
            ointment.squeeze();
        } else if (ointment.isTouched && pustule3.getRectangle().contains(ointment.getRectangle()) && pustule3.wound.isVisible()) {
            pustule3.isTreated();
            ointment.squeeze();
        }

        // Bacteria are tested independently, so one sterilamp position can eliminate several in
        // the same frame.
        if (bacterial1.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
            bacterial1.isEliminated();
        }
        if (bacterial2.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
            bacterial2.isEliminated();
        }
        if (bacterial3.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
            bacterial3.isEliminated();
        }
        if (bacterial4.getPolygon().contains(sterilamp.getPoint().x, sterilamp.getPoint().y) && sterilamp.isWork()) {
            bacterial4.isEliminated();
        }

        // The grab needs a held tweezers with its tip inside barb1's rotated polygon; isClamp
        // blocks a second grab while a pull is under way.
        if (barbtweezers.isTouched && barb1Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)) {
            if (isClamp && barb1.isVisible()) {
                // Locks every tool and the overlay drag until the pull finishes.
                isUsingProp = true;
                // Snaps the tweezers onto the barb using the same 27 and -115 offsets passed to
                // pinch below.
                barbtweezers.setPosition(barb1.getX() + barb1.getWidth() / 2 - 32 + 27, barb1.getY() + barb1.getHeight() / 2 - 182 - 115);
                // Cancels the drag in progress so the finger no longer moves the tweezers after it
                // latches.
                stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
                // clear() drops the tweezers' actions and listeners, so the drag listener is gone
                // until the pull completes.
                barbtweezers.clear();
                barbtweezers.pinch(barb1, 27, -115, 0, 0, -150);
                // The cover goes above everything on stage so it hides the barb end while the
                // tweezers hold it.
                barb1Cover.toFront();
                barb1.setVisible(false);
                // Moves both overlays so the tweezers tip sits at local (360, 551), near the
                // window centre (360 across, 544 up, midway through the 422 to 666 band); update
                // clamps the result.
                background_cover.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 551);
                perspective.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 551);
                isClamp = false;
                isCanPull = true;
                barbtweezers.addListener(new ActorGestureListener() {
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        // scene2d y points up, so velocityY below -200 is a fast downward fling;
                        // clearing isCanPull at once stops a repeat fling from queuing a second
                        // pull.
                        if (isCanPull && velocityY < -200) {
                            // Pulls 18 right and 31.2 down over 0.7 s with pow4In easing, waits
                            // 0.5 s, slides to (480, 170), then restores the tweezers.
                            barbtweezers.addAction(sequence(moveBy(18, -31.2f, 0.7f, Interpolation.pow4In), delay(0.5f), moveTo(480, 170, 0.5f), run(new Runnable() { public void run () {
                                // Completion unlocks the tools, marks barb1 healed, swaps the
                                // gesture listener back for the saved drag listener, returns the
                                // tweezers to their slot and hides the cover.
                                isUsingProp = false;
                                barb1IsHealed = true;
                                barbtweezers.clearListeners();
                                barbtweezers.resetPosition();
                                barbtweezers.addListener(barbtweezersListener);
                                barb1Cover.setVisible(false);
                                isClamp = true;
                            }})));
                            isCanPull = false;
                        }
                    }
                });
            }
        }else if (barbtweezers.isTouched && barb2Polygon.contains(barbtweezers.getTweezersPoint().x, barbtweezers.getTweezersPoint().y)) {
            if (isClamp && barb2.isVisible()) {
                isUsingProp = true;
                // Mirror of barb1: offsets -40 and -108 match the pinch call, and the pull below
                // moves 18 left.
                barbtweezers.setPosition(barb2.getX() + barb2.getWidth() / 2 - 32 - 40, barb2.getY() + barb2.getHeight() / 2 - 182 - 108);
                stage.removeTouchFocus(barbtweezersListener, barbtweezers, barbtweezers, 0, 0);
                barbtweezers.clear();
                barbtweezers.pinch(barb2, -40, -108, 0, 0, 150);
                barb2Cover.toFront();
                barb2.setVisible(false);
                // 561 puts the tip at local y 561, ten higher than for barb1.
                background_cover.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 561);
                perspective.setPosition(barbtweezers.getTweezersPoint().x - 360, barbtweezers.getTweezersPoint().y - 561);
                isClamp = false;
                isCanPull = true;
                barbtweezers.addListener(new ActorGestureListener() {
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        if (isCanPull && velocityY < -200) {
                            barbtweezers.addAction(sequence(moveBy(-18, -31.2f, 0.7f, Interpolation.pow4In), delay(0.5f), moveTo(480, 170, 0.5f), run(new Runnable() { public void run () {
                                isUsingProp = false;
                                barb2IsHealed = true;
                                barbtweezers.clearListeners();
                                barbtweezers.resetPosition();
                                barbtweezers.addListener(barbtweezersListener);
                                barb2Cover.setVisible(false);
                                isClamp = true;
                            }})));
                            isCanPull = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps both 720 by 1222 overlays covering the 480 by 800 screen: at x = -240 the right edge
     * is exactly 480, at y = -422 the top edge is exactly 800, and neither may go above 0.
     */
    public void update() {
        if (perspective.getX() >= 0) perspective.setX(0);
        if (perspective.getY() >= 0) perspective.setY(0);
        if (perspective.getX() <= -240) perspective.setX(-240);
        if (perspective.getY() <= -422) perspective.setY(-422);
        if (background_cover.getX() >= 0) background_cover.setX(0);
        if (background_cover.getY() >= 0) background_cover.setY(0);
        if (background_cover.getX() <= -240) background_cover.setX(-240);
        if (background_cover.getY() <= -422) background_cover.setY(-422);
    }

    /**
     * Counts open-board time, ticks each finished task once, and disables the clear control after
     * all four are ticked.
     */
    void cueBoardUpdate(float delta) {
        if (cueGroup.getX() >= 0) {
            cueShowTime += delta;
            // Auto-hides after six seconds open, but never interrupts a slide already running.
            if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
                cueShowTime = 0;
                cueGroup.addAction(moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
            }
        }
        // Each tick is guarded by its own tick not being visible yet, so the wobble and showGreat
        // run once per task.
        if (!bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible() && !cue_tick[0].isVisible()) {
            cue_mark[0].setVisible(false);
            cue_image[0].setVisible(true);
            cue_tick[0].setVisible(true);
            cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Task 1 watches the inner pustule parts, which hide when struck; task 2 watches the whole
        // Pustule actors, which must be fully treated.
        if (!pustule1.pustule.isVisible() && !pustule2.pustule.isVisible() && !pustule3.pustule.isVisible() && !cue_tick[1].isVisible()) {
            cue_mark[1].setVisible(false);
            cue_image[1].setVisible(true);
            cue_tick[1].setVisible(true);
            cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (!pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible() && !cue_tick[2].isVisible()) {
            cue_mark[2].setVisible(false);
            cue_image[2].setVisible(true);
            cue_tick[2].setVisible(true);
            cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (barb1IsHealed && barb2IsHealed && !cue_tick[3].isVisible()) {
            cue_mark[3].setVisible(false);
            cue_image[3].setVisible(true);
            cue_tick[3].setVisible(true);
            cueGroup.addAction(sequence(rotateBy(5, 0.1f),rotateBy(-10, 0.2f),rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // The touchable check makes clearDisable run only once.
        if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && clearGroup.getTouchable() != Touchable.disabled) {
            clearDisable();
        }
    }

    /**
     * Each call clears only the first category with something left, in order bacteria, pustules,
     * barbs, so three calls can clear the whole level.
     */
    @Override
    public void removeDisease() {
        if (bacterial1.isVisible() || bacterial2.isVisible() || bacterial3.isVisible() || bacterial4.isVisible()) {
            if (bacterial1.isVisible()) {
                // Hiding happens in the callback after the 0.2 s flash, so the bacterium stays
                // visible while the flash plays.
                RemoveFlash(bacterial1.getX() + bacterial1.getWidth() / 2, bacterial1.getY() + bacterial1.getHeight() / 2, new Runnable() { public void run () {
                    bacterial1.setVisible(false);
                }});
            }
            if (bacterial2.isVisible()) {
                RemoveFlash(bacterial2.getX() + bacterial2.getWidth() / 2, bacterial2.getY() + bacterial2.getHeight() / 2, new Runnable() { public void run () {
                    bacterial2.setVisible(false);
                }});
            }
            if (bacterial3.isVisible()) {
                RemoveFlash(bacterial3.getX() + bacterial3.getWidth() / 2, bacterial3.getY() + bacterial3.getHeight() / 2, new Runnable() { public void run () {
                    bacterial3.setVisible(false);
                }});
            }
            if (bacterial4.isVisible()) {
                RemoveFlash(bacterial4.getX() + bacterial4.getWidth() / 2, bacterial4.getY() +  bacterial4.getHeight() / 2, new Runnable() { public void run () {
                    bacterial4.setVisible(false);
                }});
            }
        } else if (pustule1.isVisible() || pustule2.isVisible() || pustule3.isVisible()) {
            if (pustule1.isVisible()) {
                // Flash is offset 15 right and 20 up from the pustule centre; the callback hides
                // both the inner part and the whole actor, which ticks cue tasks 1 and 2.
                RemoveFlash(pustule1.getX() + pustule1.getWidth() / 2 + 15, pustule1.getY() + pustule1.getHeight() / 2 + 20, new Runnable() { public void run () {
                    pustule1.pustule.setVisible(false);
                    pustule1.setVisible(false);
                }});
            }
            if (pustule2.isVisible()) {
                RemoveFlash(pustule2.getX() + pustule2.getWidth() / 2 + 15, pustule2.getY() + pustule2.getHeight() / 2 + 20, new Runnable() { public void run () {
                    pustule2.pustule.setVisible(false);
                    pustule2.setVisible(false);
                }});
            }
            if (pustule3.isVisible()) {
                RemoveFlash(pustule3.getX() + pustule3.getWidth() / 2 + 15, pustule3.getY() + pustule3.getHeight() / 2 + 20, new Runnable() { public void run () {
                    pustule3.pustule.setVisible(false);
                    pustule3.setVisible(false);
                }});
            }
        } else if (!barb1IsHealed || !barb2IsHealed) {
            if (!barb1IsHealed) {
                // Flash is 20 right and 120 below barb1's centre; the callback sets barb1IsHealed
                // directly, skipping the tweezers pull.
                RemoveFlash(barb1.getX() + barb1.getWidth() / 2 + 20, barb1.getY() + barb1.getHeight() / 2 - 120, new Runnable() { public void run () {
                    barb1.setVisible(false);
                    barb1Cover.setVisible(false);
                    barb1IsHealed = true;
                }});
            }
            if (!barb2IsHealed) {
                RemoveFlash(barb2.getX() + barb2.getWidth() / 2 - 20, barb2.getY() + barb2.getHeight() / 2 - 120, new Runnable() { public void run () {
                    barb2.setVisible(false);
                    barb2Cover.setVisible(false);
                    barb2IsHealed = true;
                }});
            }
        }
        // Runs on every call, including when nothing was left to remove.
        flurryFirstUse(40);
    }

    /**
     * Takes a flash from the pool, adds it to ui_stage, shows it at the point, and after 0.2 s
     * runs the caller's callback and then returns the flash to the pool.
     */
    void RemoveFlash(Vector2 point, Runnable runnable) {
        float duration = 0.2f;

        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(point);

        // The callback runs before the free, so it finishes before the flash can be reused.
        flashManager.addAction(sequence(delay(duration), run(runnable), run(new Runnable() { public void run () {
            flashPool.free(flashManager);
        }})));
    }

    /**
     * Same as the Vector2 version but takes separate x and y; removeDisease uses this one.
     */
    void RemoveFlash(float x, float y, Runnable runnable) {
        float duration = 0.2f;

        final FlashEffectManager flashManager = flashPool.obtain();
        ui_stage.addActor(flashManager);
        flashManager.showFlash(x, y);

        flashManager.addAction(sequence(delay(duration), run(runnable), run(new Runnable() { public void run () {
            flashPool.free(flashManager);
        }})));
    }

    public void gameOver() {
        // Checked every unpaused frame; every barb, pustule and bacterium must be gone, however
        // each was removed.
        if (barb1IsHealed && barb2IsHealed && !pustule1.isVisible() && !pustule2.isVisible() && !pustule3.isVisible()
                && !bacterial1.isVisible() && !bacterial2.isVisible() && !bacterial3.isVisible() && !bacterial4.isVisible()) {
            // The completion flag is set before the switch so level40Screen can read it when it is
            // shown.
            Data.getInstance().level40_endoscopIsComplete = true;
            mainGame.setScreen(mainGame.level40Screen);
        }
    }

}
