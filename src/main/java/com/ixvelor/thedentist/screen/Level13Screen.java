/*
 * Runs one tooth-treatment level on a libGDX screen. show() loads two texture atlases and builds a
 * game stage holding the patient, sixteen teeth, four decay spots, two tartar deposits, two bad
 * teeth and a tray of draggable tools. It also builds a UI stage for the pause menu, the finish
 * sequence and flash effects. Each frame, render() picks the patient's face from state and
 * fear_value, then, while play is running, checks tool-to-target contact, updates the four-task
 * checklist and tests for completion. Touch listeners and the per-frame checks share plain fields
 * (state, isUsingProp, isPull, touchTimes), so a tool's grab, release and later frame checks
 * depend on each other's order. Once every target is cleared, gameOver saves progress and plays
 * the closing photo sequence; leaving the level unloads both atlases before switching screens.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Glasstweezers;
import com.ixvelor.thedentist.props.Pliers;
import com.ixvelor.thedentist.widgets.Decay;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps all level state in plain fields that the anonymous listeners and the per-frame methods
 * read and write; init() resets them and show() rebuilds every actor, so each entry to the screen
 * starts from scratch.
 */
public class Level13Screen extends BaseScreen {
    /**
     * World stage at a fixed 480x800 size; show() wires it into the input multiplexer together
     * with ui_stage.
     */
    GameStage stage;
    InputListener glasstweezersListener;
    /**
     * Kept in a field because the pull code passes it to removeTouchFocus and re-attaches it after
     * a tooth is extracted, since pliers.clear() strips all listeners.
     */
    InputListener plierListener;

    Image background;
    Image boy;
    /**
     * Supplies the face animations that chooseExpression hands to expressionAct, which is drawn at
     * a fixed spot over the boy image.
     */
    ExpressionManager expressionManager;
    ExpressionAct expressionAct;//活动悲伤动画

    /**
     * The four spots sit on teeth [1][2], [1][6], [0][0] and [0][6]. The code treats a spot as
     * drilled once its inner decay alpha reaches 0, and as finished once the Decay actor itself is
     * hidden.
     */
    Decay decay1, decay2, decay3, decay4;
    /**
     * Brushed away in the brush's pan gesture; their alpha fades as scrubbing adds up and they are
     * hidden at the end.
     */
    CollisionImage tartarUp_2, tartarDown_5;
    /**
     * Overlays drawn over slots [0][1] and [0][5], whose ordinary teeth start hidden and only
     * reappear after extraction.
     */
    CollisionImage badToothUp_1, badToothUp_5;
    /**
     * Row 0 is drawn from the "toothup" regions as they are and row 1 from the same regions
     * flipped vertically; column 7-i mirrors column i horizontally.
     */
    Image[][] teeth;

    Group propsBoard, pauseGroup;
    Image board, pauseBoard, pauseTitle, pause_black_cover, flashCover, frame;
    NewButton quitButton, continueButton, done;
    DianZuan dianZuan;
    Fillings fillings;
    Brush brush;
    /**
     * pliers is the tool the player drags; _pliers is a half-transparent copy that only previews
     * where the pliers will lock while they hover over a bad tooth.
     */
    Pliers pliers, _pliers;
    Glasstweezers glasstweezers;
    NewButton pauseButton;
    FlashSpine flashSpine;
    PhotoSpine photoSpine;
    Image transformEffect;//过场图片

    /**
     * Sliding checklist panel with four slots (drill, filling, brush, pliers); each slot swaps its
     * question mark for a picture and a tick when its task is done.
     */
    Group cueGroup;
    Image cue_board;
    Image[] cue_checkbox;
    Image[] cue_tick;
    Image[] cue_mark;
    Image[] cue_image;
    /**
     * Seconds the panel has been fully shown; cueBoardUpdate slides it away after 6.
     */
    float cueShowTime;

    ShowGreat great;

    /**
     * Flash effects for removeDisease are drawn from this pool and returned after use; flashEfMg
     * is the single flash played when brushing clears tartar.
     */
    Pool<FlashEffectManager> flashPool;
    FlashEffectManager flashEfMg;


    int state = 0; // 0-普通，1-步骤1开始，2-步骤2开始，3-步骤3开始
    /**
     * Starts at 1 and rises by 1 the first time the drill works and the first time the pliers are
     * tapped; in state 0 the calm face shows only while it stays below 2, so any one of those
     * steps switches it.
     */
    float fear_value = 1;//恐惧值
    float touchX, touchY;//用于触碰拖动中
    boolean gameIsStart, gameIsPause, gameIsFinish;//游戏开始，游戏暂停，游戏结束
    /**
     * The ...1 direction and distance pair tracks tartarUp_2 and the ...2 pair tracks
     * tartarDown_5.
     */
    float brushpanDirection1 = 0;//上次竖直刷动的方向
    float brushpanDirection2 = 0;//上次竖直刷动的方向
    float brushpanDistance1 = 0;// 本次刷牙行动的距离
    float brushpanDistance2 = 0;// 本次刷牙行动的距离
    /**
     * Each flag makes sure its tool raises fear_value only once per play.
     */
    boolean isUseDianZuan = false;
    boolean isUsePilers = false;

    public Level13Screen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
        super(mainGame, batch, assets);
    }

    /**
     * Resets every per-play field, because the same screen object is shown again on replay and
     * flags such as the healed markers would otherwise carry over; show() calls it before any
     * actor is built.
     */
    void init() {
        expressionManager = new ExpressionManager(assets.pass13atlas, 1);
        gameIsStart = false;
        gameIsPause = false;
        gameIsFinish = false;
        state = 0;
        fear_value = 1;
        isUsingProp = false;
        badToothUp_1IsHealed = false;
        badToothUp_5IsHealed = false;
        brushpanDirection1 = 0;
        brushpanDirection2 = 0;
        brushpanDistance1 = 0;
        brushpanDistance2 = 0;
        isUseDianZuan = false;
        isUsePilers = false;
        isPull = false;
        touchTimes = 0;
        isCanInstallNewTeeth = false;
        cueShowTime = 0;

        // A fresh pool per play; it creates a FlashEffectManager only when none is free.
        flashPool = new Pool<FlashEffectManager>() {
            @Override
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
    }

    /**
     * Frame order: clear, then while unpaused run the face and game logic and act the world stage;
     * both stages are always drawn so a paused frame stays on screen.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Pausing freezes the world stage's actions as well as the game checks, because
        // stage.act() sits inside this branch.
        if (!gameIsPause) {
            chooseExpression();
            if (gameIsStart) {
                checkCollision();
                cueBoardUpdate(delta);
                gameOver();
            }
            stage.act();
        }
        stage.draw();
        // The UI stage keeps acting while paused so the pause menu, the finish flash and the done
        // button still animate.
        ui_stage.act();
        ui_stage.draw();

        // isCanSetScreen is raised by the back key from the pause menu; the exit runs here, after
        // both stages have drawn this frame.
        if (isCanSetScreen) {
            // Low-quality devices go back through the loading screen, set to state 50, instead of
            // the level select screen; each branch unloads the atlas pair that show() loaded for
            // that quality.
            if (mainGame.pTypeIsLow) {
                assets.manager.unload("data/pass13atlas_low.atlas");
                assets.manager.unload("data/bg1atlas_low.atlas");
                mainGame.loadingResoureScreen.setState(50);
                mainGame.setScreen(mainGame.loadingResoureScreen);
            } else {
                assets.manager.unload("data/pass13atlas.atlas");
                assets.manager.unload("data/bg1atlas.atlas");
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
        // Picks the low or normal atlas pair by device quality and loads each one only if the
        // manager lacks it; when it is already loaded the existing assets field is kept as is.
        if (mainGame.pTypeIsLow) {
            if (!assets.manager.isLoaded("data/pass13atlas_low.atlas")) {
                // The empty while loop after the load call pumps the AssetManager until all queued
                // assets finish, blocking this thread, so get() right after it finds the atlas
                // ready.
                assets.manager.load("data/pass13atlas_low.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.pass13atlas = assets.manager.get("data/pass13atlas_low.atlas", TextureAtlas.class);
            }
            if (!assets.manager.isLoaded("data/bg1atlas_low.atlas")) {
                assets.manager.load("data/bg1atlas_low.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.bg1atlas = assets.manager.get("data/bg1atlas_low.atlas", TextureAtlas.class);
            }
        } else {
            if (!assets.manager.isLoaded("data/pass13atlas.atlas")) {
                assets.manager.load("data/pass13atlas.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.pass13atlas = assets.manager.get("data/pass13atlas.atlas", TextureAtlas.class);
            }
            if (!assets.manager.isLoaded("data/bg1atlas.atlas")) {
                assets.manager.load("data/bg1atlas.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.bg1atlas = assets.manager.get("data/bg1atlas.atlas", TextureAtlas.class);
            }
        }

        // Runs before the actors are built because listeners and the first render read the reset
        // fields.
        init();

        stage = new GameStage(480, 800, false, batch);
        // Back key handling, checked in this order: the platform's full-screen view, the prompt
        // dialog, the store dialog, then the game itself; each earlier case consumes the press so
        // only one thing closes per press.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK) {
                    if (Platform.isFullScreenSmallShowing()) {
                        // Sends message 16 to the platform handler and does nothing else for this
                        // press.
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
                        return super.keyDown(event, keycode);
                    }
                    if (promptGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
                    } else if (storeGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        // Store closes by fading, shrinking to 0 and moving to (240, 400) over 0.2
                        // s, while the black cover fades out alongside it.
                        storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(0.0f, 0.0f, 0.2f), Actions.moveTo(240, 400, 0.2f)), Actions.visible(false)));
                        black_cover.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.visible(false)));
                    } else {
                        // Before the start animation or after the level is finished the back key
                        // is ignored by the game.
                        if (!gameIsStart || gameIsFinish)
                            return super.keyDown(event, keycode);
                        if (pauseGroup.isVisible()) {//暂停中，点击回退，退出关卡
                            AudioManager.getInstance().stopMusic();
                            AudioManager.getInstance().play(assets.sound_button_long);
                            // Only raises the flag; render() unloads the atlases and switches
                            // screens at the end of the current frame.
                            isCanSetScreen = true;
                            // The preference flag makes this quit event go out once per install;
                            // flush writes the flag so it survives restarts.
                            if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_13", false)) {
                                Map<String, String> articleParams = new HashMap<String, String>();
                                articleParams.put("level3", "level3_13");
                                FlurryAgent.logEvent("level", articleParams);
                                Data.getInstance().getFlurryPrefs().putBoolean("level3_13", true);
                                Data.getInstance().getFlurryPrefs().flush();
                            }
                        } else {//游戏进行中，游戏暂停
                            AudioManager.getInstance().play(assets.sound_button_short);
                            // Message 5 is sent to the platform handler only when the player has
                            // not bought ad-free play.
                            if (!Data.getInstance().isAdFree())
                                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                            // Same pause steps as the pause button: show the menu and its dimming
                            // cover and set gameIsPause, which render() checks.
                            pauseGroup.setVisible(true);
                            pause_black_cover.setVisible(true);
                            gameIsPause = true;
                        }
                    }
                }
                return super.keyDown(event, keycode);
            }
        });

        ui_stage = new Stage(480, 800, false, batch);
        // Both stages receive input through one multiplexer, with ui_stage passed first.
        NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
        Gdx.input.setInputProcessor(inputMultiplexer);

        {
            // Actors are added in drawing order, so everything added later is drawn on top:
            // background, boy, face, teeth, decay, tartar, flash, bad teeth, tool tray, checklist.
            background = new Image(assets.bg1atlas.findRegion("background"));
            stage.addActor(background);

            boy = new Image(assets.pass13atlas.findRegion("boy"));
            boy.setPosition(0, 0);
            stage.addActor(boy);

            expressionAct = new ExpressionAct();
            stage.addActor(expressionAct);

            {
                // One loop over the four upper regions builds all sixteen teeth. For i = 1 it
                // makes teeth[0][1] as is, teeth[0][6] flipped sideways, teeth[1][1] flipped
                // upside down and teeth[1][6] flipped both ways, each placed at its own
                // teethPosition entry.
                teeth = new Image[2][8];
                for (int i = 0; i < 4; i++) {
                    teeth[0][i] = new Image(assets.pass13atlas.findRegion("toothup", i));
                    teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
                    stage.addActor(teeth[0][i]);

                    {
                        // Each flip is applied to a new TextureRegion copy; flipping the atlas
                        // region itself would change every image that shares it.
                        TextureRegion region = new TextureRegion(assets.pass13atlas.findRegion("toothup", i));
                        region.flip(true, false);
                        teeth[0][7 - i] = new Image(region);
                    }
                    teeth[0][7 - i].setPosition(assets.teethPosition[0][7 - i].x, assets.teethPosition[0][7 - i].y);
                    stage.addActor(teeth[0][7 - i]);

                    {
                        TextureRegion region = new TextureRegion(assets.pass13atlas.findRegion("toothup", i));
                        region.flip(false, true);
                        teeth[1][i] = new Image(region);
                    }
                    teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
                    stage.addActor(teeth[1][i]);

                    {
                        TextureRegion region = new TextureRegion(assets.pass13atlas.findRegion("toothup", i));
                        region.flip(true, true);
                        teeth[1][7 - i] = new Image(region);
                    }
                    teeth[1][7 - i].setPosition(assets.teethPosition[1][7 - i].x, assets.teethPosition[1][7 - i].y);
                    stage.addActor(teeth[1][7 - i]);
                }
                // Hidden because the bad-tooth overlays fill these two slots; the extraction
                // animation or removeDisease shows them again.
                teeth[0][1].setVisible(false);
                teeth[0][5].setVisible(false);
            }

            {
                // The pixel offsets place each decay picture inside its tooth; decay1 and decay3
                // share artwork with decay2 but sit on other teeth.
                decay1 = new Decay(assets.pass13atlas.findRegion("decay0", 0), assets.pass13atlas.findRegion("decay0", 1), assets.pass13atlas.findRegion("fillings_effect"));
                decay1.setPosition(assets.teethPosition[1][2].x + 20, assets.teethPosition[1][2].y + 25);
                stage.addActor(decay1);

                decay2 = new Decay(assets.pass13atlas.findRegion("decay1", 0), assets.pass13atlas.findRegion("decay1", 1), assets.pass13atlas.findRegion("fillings_effect"));
                decay2.setPosition(assets.teethPosition[1][6].x + 17, assets.teethPosition[1][6].y + 22);
                stage.addActor(decay2);

                decay3 = new Decay(assets.pass13atlas.findRegion("decay1", 0), assets.pass13atlas.findRegion("decay1", 1), assets.pass13atlas.findRegion("fillings_effect"));
                decay3.setPosition(assets.teethPosition[0][0].x + 12, assets.teethPosition[0][0].y + 20);
                stage.addActor(decay3);

                decay4 = new Decay(assets.pass13atlas.findRegion("decay2", 0), assets.pass13atlas.findRegion("decay2", 1), assets.pass13atlas.findRegion("fillings_effect"));
                decay4.setPosition(assets.teethPosition[0][6].x + 17, assets.teethPosition[0][6].y + 27);
                stage.addActor(decay4);
            }

            tartarDown_5 = new CollisionImage(assets.pass13atlas.findRegion("tartardown", 5));
            tartarDown_5.setPosition(assets.teethPosition[1][5].x, assets.teethPosition[1][5].y);
            stage.addActor(tartarDown_5);

            tartarUp_2 = new CollisionImage(assets.pass13atlas.findRegion("tartarup", 2));
            // The upper tartar is raised 31 px from its tooth's origin, while the lower one sits
            // exactly on its tooth position.
            tartarUp_2.setPosition(assets.teethPosition[0][2].x, assets.teethPosition[0][2].y + 31);
            stage.addActor(tartarUp_2);

            // Added after the tartar so the brushing flash draws over it, but before the bad
            // teeth.
            flashEfMg = new FlashEffectManager();
            stage.addActor(flashEfMg);

            badToothUp_1 = new CollisionImage(assets.pass13atlas.findRegion("badtoothup", 1));
            badToothUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y);
            stage.addActor(badToothUp_1);
            badToothUp_5 = new CollisionImage(assets.pass13atlas.findRegion("badtoothup", 5));
            badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
            stage.addActor(badToothUp_5);

            {
                propsBoard = new Group();
                // The tray starts 250 px below the screen; GameStart slides it up to y 0.
                propsBoard.setPosition(0, -250);
                stage.addActor(propsBoard);

                {
                    board = new Image(assets.publicatlas.findRegion("board"));
                    propsBoard.addActor(board);

                    dianZuan = new DianZuan(assets.pass13atlas, assets);
                    // Centres the drill on x = 80 using the width of its still-image region; the
                    // same spot is stored as the place reset() returns it to.
                    dianZuan.setPosition(80 - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
                    dianZuan.setResetPosition(80 - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
                    // Dragging works on actor-local coordinates: the grab point is stored on touch
                    // down, and since the actor follows the finger the local point stays there, so
                    // each drag moves the actor by x - touchX. Grabbing at (10, 20) and then
                    // reading (15, 18) shifts the drill by +5, -2.
                    dianZuan.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Refusing the touch while isUsingProp is set blocks every tool during
                            // a pliers pull and after the level ends.
                            if (isUsingProp)
                                return false;
                            touchX = x;
                            touchY = y;

                            // Raising both the tray and the tool makes the dragged tool draw above
                            // the teeth and the checklist.
                            propsBoard.toFront();
                            // isTouched is what checkCollision reads to decide whether the drill
                            // tip may work on a decay spot.
                            dianZuan.isTouched = true;
                            dianZuan.toFront();
                            dianZuan.setState(DianZuan.DianZuanState.Moving);
                            // After half a second of holding, state becomes 1, which switches the
                            // patient to the step-one face.
                            dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    state = 1;
                                }
                            })));
                            // An open checklist (x >= 0) slides back to x = -131 so it does not
                            // cover the mouth while a tool is in use.
                            if (cueGroup.getX() >= 0)
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            return true;
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            float pointerX = dianZuan.getX();
                            float pointerY = dianZuan.getY();
                            if (x != touchX)
                                pointerX += x - touchX;
                            if (y != touchY)
                                pointerY += y - touchY;
                            dianZuan.setPosition(pointerX, pointerY);
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Release clears the face state and isTouched, so checkCollision stops
                            // drilling on the next frame, and reset() returns the drill to its
                            // tray spot.
                            state = 0;
                            dianZuan.isTouched = false;
                            dianZuan.reset();
                        }
                    });
                    propsBoard.addActor(dianZuan);

                    fillings = new Fillings(assets.pass13atlas, assets);
                    // Filling tool centred at x = 160 of the tray; the drag logic matches the
                    // drill's.
                    fillings.setPosition(160 - fillings.getWidth() / 2, 0);
                    fillings.setResetPosition(160 - fillings.getWidth() / 2, 0);
                    fillings.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (isUsingProp)
                                return false;
                            touchX = x;
                            touchY = y;

                            propsBoard.toFront();
                            // checkCollision squeezes the filling only while this flag is set.
                            fillings.isTouched = true;
                            fillings.toFront();
                            if (cueGroup.getX() >= 0)
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            return true;
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            float pointerX = fillings.getX();
                            float pointerY = fillings.getY();
                            if (x != touchX)
                                pointerX += x - touchX;
                            if (y != touchY)
                                pointerY += y - touchY;
                            fillings.setPosition(pointerX, pointerY);
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            fillings.isTouched = false;
                            fillings.reset();
                        }
                    });
                    propsBoard.addActor(fillings);

                    brush = new Brush(assets.pass13atlas, assets);
                    // Brush centred at x = 320; it sets no isTouched flag because its work happens
                    // in the pan gesture below, not in checkCollision.
                    brush.setPosition(320 - brush.getWidth() / 2, -10);
                    brush.setResetPosition(320 - brush.getWidth() / 2, -10);
                    brush.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (isUsingProp)
                                return false;
                            touchX = x;
                            touchY = y;

                            propsBoard.toFront();
                            brush.toFront();
                            if (cueGroup.getX() >= 0)
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            return true;
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            float pointerX = brush.getX();
                            float pointerY = brush.getY();
                            if (x != touchX)
                                pointerX += x - touchX;
                            if (y != touchY)
                                pointerY += y - touchY;
                            brush.setPosition(pointerX, pointerY);
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Release only sends the brush back; the brushing totals are kept so
                            // scrubbing can resume later.
                            brush.reset();
                        }
                    });
                    // Scrubbing only counts on a change of direction. The direction field starts
                    // at 0 and is overwritten on every pan event over the tartar, so only the
                    // first event of each up or down stroke passes the product test. Each counted
                    // stroke adds |deltaY| capped at 0.75 of the tartar's height, and the tartar
                    // hides once 1 - distance / (3 * height) reaches 0.2 or less.
                    brush.addListener(new ActorGestureListener() {
                        @Override
                        public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                            if (tartarDown_5.getRectangle().overlaps(brush.getRectangle())) {
                                if (tartarDown_5.isVisible() && tartarDown_5.getColor().a > 0) {
                                    if (brushpanDirection2 * deltaY <= 0) {
                                        brush.brush();
                                        // With a 40 px tartar the cap is 30; three fast strokes
                                        // give 90, alpha 1 - 90/120 = 0.25 so it stays; the fourth
                                        // gives 120, alpha 0, so it flashes and hides.
                                        if ((Math.abs(deltaY) >= (tartarDown_5.getHeight() * 0.75))) {
                                            brushpanDistance2 += tartarDown_5.getHeight() * 0.75;
                                        } else
                                            brushpanDistance2 += Math.abs(deltaY);
                                        if (1 - brushpanDistance2 / (3 * tartarDown_5.getHeight()) > 0.2) {
                                            tartarDown_5.getColor().a = 1 - brushpanDistance2 / (3 * tartarDown_5.getHeight());
                                        } else {
                                            flashEfMg.showFlash(assets.teethPosition[1][5]);
                                            tartarDown_5.getColor().a = 0;
                                            tartarDown_5.setVisible(false);
                                        }
                                    }
                                    brushpanDirection2 = deltaY;
                                }
                            }
                            // Same scrubbing rules for the upper tartar with its own pair of
                            // fields; one pan event can work on both deposits if the brush
                            // overlaps both.
                            if (tartarUp_2.getRectangle().overlaps(brush.getRectangle())) {
                                if (tartarUp_2.isVisible() && tartarUp_2.getColor().a > 0) {
                                    if (brushpanDirection1 * deltaY <= 0) {
                                        brush.brush();
                                        if ((Math.abs(deltaY) >= (tartarUp_2.getHeight() * 0.75))) {
                                            brushpanDistance1 += tartarUp_2.getHeight() * 0.75;
                                        } else
                                            brushpanDistance1 += Math.abs(deltaY);
                                        if (1 - brushpanDistance1 / (3 * tartarUp_2.getHeight()) > 0.2) {
                                            tartarUp_2.getColor().a = 1 - brushpanDistance1 / (3 * tartarUp_2.getHeight());
                                        } else {
                                            flashEfMg.showFlash(assets.teethPosition[0][2]);
                                            tartarUp_2.getColor().a = 0;
                                            tartarUp_2.setVisible(false);
                                        }
                                    }
                                    brushpanDirection1 = deltaY;
                                }
                            }
                        }
                    });
                    propsBoard.addActor(brush);

                    // The preview copy gets no listener and stays hidden until the real pliers
                    // hover a bad tooth.
                    _pliers = new Pliers(assets.pass13atlas, assets);
                    propsBoard.addActor(_pliers);
                    _pliers.setVisible(false);
                    pliers = new Pliers(assets.pass13atlas, assets);
                    // Pliers centred at x = 400 of the tray.
                    pliers.setPosition(400 - pliers.getWidth() / 2, -10);
                    pliers.setResetPosition(400 - pliers.getWidth() / 2, -10);
                    plierListener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (isUsingProp)
                                return false;
                            touchX = x;
                            touchY = y;

                            propsBoard.toFront();
                            pliers.toFront();
                            // clip() runs on every grab before the half-second delay moves the
                            // face to state 1.
                            pliers.clip();
                            pliers.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    state = 1;
                                }
                            })));
                            if (cueGroup.getX() >= 0)
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            return true;
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            float pointerX = pliers.getX();
                            float pointerY = pliers.getY();
                            if (x != touchX)
                                pointerX += x - touchX;
                            if (y != touchY)
                                pointerY += y - touchY;
                            pliers.setPosition(pointerX, pointerY);

                            // The lock spot centres the pliers on the tooth with the pliers' top
                            // at two-thirds of the tooth height: x = toothX + toothW/2 -
                            // pliersW/2, y = toothY + 2/3 toothH - pliersH. The preview shows
                            // there at half alpha; the first tooth wins when both overlap.
                            if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle()) &&
                                    badToothUp_1.isVisible()) {
                                _pliers.resetPosition();
                                _pliers.setRotation(0);
                                _pliers.setPosition(badToothUp_1.getX() + badToothUp_1.getWidth() / 2 - pliers.getWidth() / 2, badToothUp_1.getY() + badToothUp_1.getHeight() * 2 / 3 - pliers.getHeight());
                                _pliers.prepareForPull(badToothUp_1);
                                _pliers.setVisible(true);
                                _pliers.getColor().a = 0.5f;
                            } else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) &&
                                    badToothUp_5.isVisible()) {
                                _pliers.resetPosition();
                                _pliers.setRotation(0);
                                _pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2 - pliers.getWidth() / 2, badToothUp_5.getY() + badToothUp_5.getHeight() * 2 / 3 - pliers.getHeight());
                                _pliers.prepareForPull(badToothUp_5);
                                _pliers.setVisible(true);
                                _pliers.getColor().a = 0.5f;
                            } else {
                                // Away from both bad teeth the preview disappears.
                                _pliers.setVisible(false);
                            }
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Releasing over a visible bad tooth locks the pliers onto it: tools
                            // are blocked, the pliers snap to the preview spot, lose touch focus
                            // and, through clear(), all actions and listeners, so only the taps
                            // counted in checkCollision act on them now.
                            if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle()) &&
                                    badToothUp_1.isVisible()) {
                                _pliers.setVisible(false);
                                isUsingProp = true;
                                state = 1;
                                pliers.setPosition(badToothUp_1.getX() + badToothUp_1.getWidth() / 2 - pliers.getWidth() / 2, badToothUp_1.getY() + badToothUp_1.getHeight() * 2 / 3 - pliers.getHeight());
                                stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
                                pliers.clear();
                                pliers.prepareForPull(badToothUp_1);

                                AudioManager.getInstance().play(assets.sound_pliers_caught);
                                // Hiding the overlay also makes this branch unreachable for the
                                // same tooth again.
                                badToothUp_1.setVisible(false);
                                // The neighbouring tooth is raised, then the tartar and the flash
                                // are raised again above it while tartar remains, so the tartar
                                // keeps drawing over its tooth.
                                teeth[0][2].toFront();
                                if (tartarUp_2.getColor().a > 0) {
                                    tartarUp_2.toFront();
                                    flashEfMg.toFront();
                                }
                                // isPull starts the tap counting in checkCollision;
                                // isCanInstallNewTeeth allows the single fling that later seats
                                // the replacement tooth.
                                isPull = true;
                                isCanInstallNewTeeth = true;
                            } else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle()) &&
                                    badToothUp_5.isVisible()) {
                                // Same lock sequence for the second bad tooth, with teeth[0][6]
                                // raised and decay4 kept above it while it is still visible.
                                _pliers.setVisible(false);
                                isUsingProp = true;
                                state = 1;
                                pliers.setPosition(badToothUp_5.getX() + badToothUp_5.getWidth() / 2 - pliers.getWidth() / 2, badToothUp_5.getY() + badToothUp_5.getHeight() * 2 / 3 - pliers.getHeight());
                                stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
                                pliers.clear();
                                pliers.prepareForPull(badToothUp_5);

                                AudioManager.getInstance().play(assets.sound_pliers_caught);
                                badToothUp_5.setVisible(false);
                                teeth[0][6].toFront();
                                if (decay4.isVisible())
                                    decay4.toFront();
                                isPull = true;
                                isCanInstallNewTeeth = true;

                            } else {
                                // Released anywhere else, the pliers simply return to the tray and
                                // the face resets.
                                state = 0;
                                pliers.reset();
                            }
                        }
                    };
                    pliers.addListener(plierListener);
                    propsBoard.addActor(pliers);

                    glasstweezers = new Glasstweezers(assets.pass13atlas, assets);
                    // Tweezers centred at x = 240 and 20 px lower than the other tools; they only
                    // drag and return, since checkCollision never reads their flag.
                    glasstweezers.setPosition(240 - glasstweezers.getWidth() / 2, -20);
                    glasstweezers.setResetPosition(240 - glasstweezers.getWidth() / 2, -20);
                    glasstweezersListener = new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (isUsingProp)
                                return false;
                            touchX = x;
                            touchY = y;

                            propsBoard.toFront();
                            glasstweezers.isTouched = true;
                            glasstweezers.toFront();
                            if (cueGroup.getX() >= 0)
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            return true;
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            float pointerX = glasstweezers.getX();
                            float pointerY = glasstweezers.getY();
                            if (x != touchX)
                                pointerX += x - touchX;
                            if (y != touchY)
                                pointerY += y - touchY;
                            glasstweezers.setPosition(pointerX, pointerY);
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            glasstweezers.isTouched = false;
                            glasstweezers.reset();
                        }
                    };
                    glasstweezers.addListener(glasstweezersListener);
                    propsBoard.addActor(glasstweezers);

                }
            }
            {

                cueGroup = new Group();
                // A tap toggles the panel, but only while it has no running actions, so taps
                // during a slide are ignored. Opening (from x <= -50) also restarts the auto-hide
                // timer.
                cueGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (cueGroup.getActions().size == 0) {
                            if (cueGroup.getX() <= -50) {
                                cueShowTime = 0;
                                cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                            } else
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                        }
                    }
                });
                // A rightward fling opens the closed panel and a leftward fling closes the open
                // one; flings the other way, or during a slide, do nothing.
                cueGroup.addListener(new ActorGestureListener() {
                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int b) {
                        if (cueGroup.getActions().size == 0) {
                            if (cueGroup.getX() <= -50 && velocityX > 0) {
                                cueShowTime = 0;
                                cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                            } else if (cueGroup.getX() > -50 && velocityX < 0) {
                                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                            }
                        }
                    }
                });
                stage.addActor(cueGroup);
                {
                    cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
                    cueGroup.addActor(cue_board);
                    // The panel starts fully left of the screen at its own width and 730 minus its
                    // height; GameStart slides it to x 0.
                    cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
                    cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

                    cue_checkbox = new Image[4];
                    for (int i = 0; i < cue_checkbox.length; i++) {
                        cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
                        // Two columns 58 px apart and rows 45 px apart: i % 2 picks the column and
                        // i / 2 the row, so slot 3 lands at x = 103, y = height - 100.
                        cue_checkbox[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
                        cueGroup.addActor(cue_checkbox[i]);
                    }
                    cue_tick = new Image[4];
                    for (int i = 0; i < cue_tick.length; i++) {
                        cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
                        cue_tick[i].setPosition(45 + i % 2 * 58, cue_board.getHeight() - 55 - i / 2 * 45);
                        cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
                        cue_tick[i].setVisible(false);
                        cueGroup.addActor(cue_tick[i]);
                    }
                    cue_mark = new Image[4];
                    cue_image = new Image[4];
                    // Slot order matters: cueBoardUpdate ticks slot 0 for drilling, 1 for filling,
                    // 2 for brushing and 3 for the pliers.
                    cue_image[0] = new Image(assets.pass13atlas.findRegion("cue_dianzuan"));
                    cue_image[1] = new Image(assets.pass13atlas.findRegion("cue_fillings"));
                    cue_image[2] = new Image(assets.pass13atlas.findRegion("cue_brush"));
                    cue_image[3] = new Image(assets.pass13atlas.findRegion("cue_pliers"));
                    for (int i = 0; i < cue_image.length; i++) {
                        cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
                        cue_mark[i].setPosition(10 + i % 2 * 58, cue_board.getHeight() - 60 - i / 2 * 45);
                        cueGroup.addActor(cue_mark[i]);
                        cue_image[i].setPosition(10 + i % 2 * 58, cue_board.getHeight() - 60 - i / 2 * 45);
                        cue_image[i].setVisible(false);
                        cueGroup.addActor(cue_image[i]);
                    }

                }
            }

            great = new ShowGreat(assets.publicatlas);
            ui_stage.addActor(great);

            // Runs after the whole world is built.
            initClear();
        }
        {
            Button.ButtonStyle pbutton = new Button.ButtonStyle();
            pbutton.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
            pauseButton = new NewButton(pbutton);
            // Starts 90 px left of the screen and slides to x = 10 in GameStart.
            pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
            pauseButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // After the level is finished the pause button does nothing.
                    if (gameIsFinish)
                        return;
                    AudioManager.getInstance().play(assets.sound_button_short);
                    if (!Data.getInstance().isAdFree())
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                    pauseGroup.setVisible(true);
                    pause_black_cover.setVisible(true);
                    gameIsPause = true;
                }
            });
            ui_stage.addActor(pauseButton);

            pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
            pause_black_cover.setSize(480, 800);
            pause_black_cover.getColor().a = 0.5f;
            pause_black_cover.setPosition(0, 0);
            // The empty click listener makes the dimming cover take taps that land on it.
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
            {
                // The panel stretches with 20 px fixed borders and a 160 px middle height.
                NinePatch pauseboardpatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
                pauseboardpatch.setMiddleHeight(160);

                pauseBoard = new Image(pauseboardpatch);
                pauseGroup.addActor(pauseBoard);

                pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
                // The title is centred and sits half above the panel's top edge.
                pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
                pauseGroup.addActor(pauseTitle);

                Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
                quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
                quitButton = new NewButton(quitButtonStyle);
                quitButton.setPosition(40, 40);
                quitButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Unlike the back key, this exits at once: stop music, unload this
                        // quality's atlases, switch screens, then log the one-time quit event.
                        AudioManager.getInstance().stopMusic();
                        AudioManager.getInstance().play(assets.sound_button_long);
                        if (mainGame.pTypeIsLow) {
                            assets.manager.unload("data/pass13atlas_low.atlas");
                            assets.manager.unload("data/bg1atlas_low.atlas");
                            mainGame.loadingResoureScreen.setState(50);
                            mainGame.setScreen(mainGame.loadingResoureScreen);
                        } else {
                            assets.manager.unload("data/pass13atlas.atlas");
                            assets.manager.unload("data/bg1atlas.atlas");
                            mainGame.setScreen(mainGame.selectLevelScreen);
                        }
                        if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_13", false)) {
                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("level3", "level3_13");
                            FlurryAgent.logEvent("level", articleParams);
                            Data.getInstance().getFlurryPrefs().putBoolean("level3_13", true);
                            Data.getInstance().getFlurryPrefs().flush();
                        }
                    }
                });
                pauseGroup.addActor(quitButton);

                Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
                continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
                continueButton = new NewButton(continueButtonStyle);
                continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
                continueButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        // Resuming sends message 6 to the platform handler whether or not play is
                        // ad-free.
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                        pauseGroup.setVisible(false);
                        pause_black_cover.setVisible(false);
                        gameIsPause = false;
                    }
                });
                pauseGroup.addActor(continueButton);

            }

            // The frame and the white cover stay hidden until the finish sequence in gameOver.
            frame = new Image(assets.publicatlas.findRegion("frame"));
            ui_stage.addActor(frame);
            frame.setVisible(false);
            flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
            flashCover.setSize(480, 800);
            flashCover.getColor().a = 0;
            ui_stage.addActor(flashCover);
            flashCover.setVisible(false);

            Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
            buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
            done = new NewButton(buttondoneStyle);
            // The done button waits 100 px below the screen and stays untouchable until the finish
            // sequence slides it in.
            done.setPosition(240 - done.getWidth() / 2, -100);
            done.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    AudioManager.getInstance().play(assets.sound_button_long);
                    if (mainGame.pTypeIsLow) {
                        assets.manager.unload("data/pass13atlas_low.atlas");
                        assets.manager.unload("data/bg1atlas_low.atlas");
                        mainGame.loadingResoureScreen.setState(50);
                        mainGame.setScreen(mainGame.loadingResoureScreen);
                    } else {
                        assets.manager.unload("data/pass13atlas.atlas");
                        assets.manager.unload("data/bg1atlas.atlas");
                        mainGame.setScreen(mainGame.selectLevelScreen);
                    }
                }
            });
            ui_stage.addActor(done);
            // Disabled here so the hidden button cannot be hit before it arrives.
            done.setTouchable(Touchable.disabled);

            flashSpine = new FlashSpine(assets, batch);
            ui_stage.addActor(flashSpine);
            photoSpine = new PhotoSpine(assets, batch);
            ui_stage.addActor(photoSpine);

            // Full-screen black that fades out over 0.2 s when the level opens, then hides so it
            // no longer draws.
            transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
            transformEffect.setSize(480, 800);
            transformEffect.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    transformEffect.setVisible(false);
                }
            })));
            ui_stage.addActor(transformEffect);
        }


        super.show();
        // Starts play straight after setup; gameIsStart goes true here.
        GameStart();

        // The once-only entry event is guarded by a preference flag; the "relevel" event below is
        // logged on every entry.
        if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_13", false)) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("level1", "level1_13");
            FlurryAgent.logEvent("level", articleParams);
            Data.getInstance().getFlurryPrefs().putBoolean("level1_13", true);
            Data.getInstance().getFlurryPrefs().flush();
        }
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("relevel1", "relevel1_13");
        FlurryAgent.logEvent("relevel", articleParams);
    }

    @Override
    public void hide() {
        super.hide();
        // Drops all world actors; show() rebuilds them from scratch on the next entry.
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

        // Guarded because dispose may run when show() never built the stage.
        if (stage != null)
            stage.dispose();

    }

    /**
     * Slides the pause button, the checklist and the tool tray into view over 0.5 s.
     */
    void GameStart() {
        gameIsStart = true;
        AudioManager.getInstance().play(assets.sound_pass_begin);
        pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f, Interpolation.pow2Out));
        // Actions.after waits for the pause button's slide, so the background music starts when
        // the button arrives.
        pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
            @Override
            public void run() {
                AudioManager.getInstance().play(assets.music_menu_bg);
            }
        })));
        cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));

        propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));

        fadeInClear();
    }


    /**
     * isPull is true while the pliers are locked on a tooth and waiting for taps; touchTimes
     * counts those taps; isCanInstallNewTeeth allows one upward fling to seat the new tooth.
     */
    boolean isPull = false;
    int touchTimes = 0;
    boolean isCanInstallNewTeeth = false;

    /**
     * Called each frame while unpaused and after the start. Handles the drill, the filling and the
     * pliers tapping in that order; each if/else chain serves at most one target per frame,
     * checking decay1 first.
     */
    public void checkCollision() {


        // The drill acts only when the point returned by getZuantouPoint lies inside a spot's
        // rectangle, not on any overlap of the two rectangles.
        if (dianZuan.isTouched && decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
            // beHealing() runs on every frame of contact; the drill works and state 2 is set only
            // while that spot's decay alpha is above 0.
            decay1.beHealing();
            if (decay1.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    // First working contact raises fear_value once, which changes the calm face
                    // for the rest of the play.
                    fear_value += 1;
                    isUseDianZuan = true;
                }
            } else {
                // Over an already drilled spot the drill just moves, and state 2 is cleared only
                // if it came from drilling, so states 1 and 3 are left alone.
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if (state == 2)
                    state = 0;
            }

        } else if (dianZuan.isTouched && decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
            decay2.beHealing();
            if (decay2.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    fear_value += 1;
                    isUseDianZuan = true;
                }
            } else {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if (state == 2)
                    state = 0;
            }
        } else if (dianZuan.isTouched && decay3.getRectangle().contains(dianZuan.getZuantouPoint())) {
            decay3.beHealing();
            if (decay3.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    fear_value += 1;
                    isUseDianZuan = true;
                }
            } else {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if (state == 2)
                    state = 0;
            }
        } else if (dianZuan.isTouched && decay4.getRectangle().contains(dianZuan.getZuantouPoint())) {
            decay4.beHealing();
            if (decay4.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    fear_value += 1;
                    isUseDianZuan = true;
                }
            } else {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if (state == 2)
                    state = 0;
            }
        } else {
            // Off every spot the drill stops its working state and any drilling face is cleared.
            if (dianZuan.getState() == DianZuan.DianZuanState.Working) {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
            }
            if (state == 2)
                state = 0;
        }

        // A filling only goes into a spot that is drilled (decay alpha 0) and still shows an open
        // cavity, and only while the filling tool is held; one spot per frame.
        if (fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle()) && decay1.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay1.beFill();
        } else if (fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle()) && decay2.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay2.beFill();
        } else if (fillings.isTouched && decay3.decay.getColor().a <= 0 && decay3.getRectangle().overlaps(fillings.getRectangle()) && decay3.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay3.beFill();
        } else if (fillings.isTouched && decay4.decay.getColor().a <= 0 && decay4.getRectangle().overlaps(fillings.getRectangle()) && decay4.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay4.beFill();
        }


        // With the pliers locked on the first bad tooth, every new screen touch counts as one tug,
        // since justTouched is not tied to any actor. Tugs 1 to 5 shake the pliers by 4 px; the
        // sixth (touchTimes > 5) pulls the tooth.
        if (pliers.getRectangle().overlaps(badToothUp_1.getRectangle())) {
            if (isPull) {
                // Only the frame of a fresh touch counts, so holding a finger down adds a single
                // tug.
                if (Gdx.input.justTouched()) {
                    if (!isUsePilers) {
                        fear_value += 1;
                        isUsePilers = true;
                    }
                    // State 3 puts the pulling face on until the extraction ends and sets state
                    // back to 0.
                    state = 3;
                    touchTimes += 1;
                    if (touchTimes > 5) {
                        AudioManager.getInstance().play(assets.sound_pliers_working_finish);
                        // Pending shakes are dropped so the pull-out motion starts from a clean
                        // position.
                        pliers.clearActions();
                        // Extraction: yank down 70 px, pause, raise the tools above the teeth,
                        // slide off to (480, 170), then bring the replacement tooth in 50 px below
                        // its slot, fading in and bobbing 5 px until the player flings it upward.
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                propsBoard.toFront();
                                pliers.toFront();
                            }
                        }), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                teeth[0][1].setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y - 50);
                                teeth[0][1].getColor().a = 0;
                                teeth[0][1].setVisible(true);
                                teeth[0][1].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
                                teeth[0][1].addListener(new ActorGestureListener() {
                                    @Override
                                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                                        // Only an upward fling counts, and only once: the flag and
                                        // removing this listener stop repeats, clearActions ends
                                        // the bobbing and the tooth slides into its slot before
                                        // its healed flag is set.
                                        if (velocityY > 0 && isCanInstallNewTeeth) {
                                            isCanInstallNewTeeth = false;
                                            teeth[0][1].removeListener(this);
                                            teeth[0][1].clearActions();
                                            teeth[0][1].getColor().a = 1;
                                            teeth[0][1].addAction(Actions.moveTo(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y, 0.5f));
                                            teeth[0][1].addAction(Actions.after(Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    badToothUp_1IsHealed = true;
                                                }
                                            })));
                                            // Tools unlock as soon as the fling is accepted,
                                            // before the slide into place finishes.
                                            isUsingProp = false;
                                        }
                                    }
                                });
                                // The pliers return to the tray and get back the listener that
                                // clear() removed during the lock.
                                state = 0;
                                pliers.resetPosition();
                                pliers.addListener(plierListener);
                            }
                        })));
                        // Reset at once rather than at the end of the animation, so more taps
                        // during the pull-out add nothing.
                        isPull = false;
                        touchTimes = 0;
                    } else {
                        AudioManager.getInstance().play(assets.sound_pliers_working);
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
                    }
                }
            }
        } else if (pliers.getRectangle().overlaps(badToothUp_5.getRectangle())) {
            // Same tapping and extraction rules for the second bad tooth; when the pliers overlap
            // both, the first tooth's branch wins.
            if (isPull) {
                if (Gdx.input.justTouched()) {
                    if (!isUsePilers) {
                        fear_value += 1;
                        isUsePilers = true;
                    }
                    state = 3;
                    touchTimes += 1;
                    if (touchTimes > 5) {
                        AudioManager.getInstance().play(assets.sound_pliers_working_finish);
                        pliers.clearActions();
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -70, 0.3f, Interpolation.pow4Out), Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                propsBoard.toFront();
                                pliers.toFront();
                            }
                        }), Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                teeth[0][5].setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y - 50);
                                teeth[0][5].getColor().a = 0;
                                teeth[0][5].setVisible(true);
                                teeth[0][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f), Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f), Actions.moveBy(0, -5, 0.5f)))));
                                teeth[0][5].addListener(new ActorGestureListener() {
                                    @Override
                                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                                        if (velocityY > 0 && isCanInstallNewTeeth) {
                                            isCanInstallNewTeeth = false;
                                            teeth[0][5].removeListener(this);
                                            teeth[0][5].clearActions();
                                            teeth[0][5].getColor().a = 1;
                                            teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y, 0.5f));
                                            teeth[0][5].addAction(Actions.after(Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    badToothUp_5IsHealed = true;
                                                }
                                            })));
                                            isUsingProp = false;
                                        }
                                    }
                                });
                                state = 0;
                                pliers.resetPosition();
                                pliers.addListener(plierListener);
                            }
                        })));
                        isPull = false;
                        touchTimes = 0;
                    } else {
                        AudioManager.getInstance().play(assets.sound_pliers_working);
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f), Actions.moveBy(0, 4, 0.05f)));
                    }
                }
            }
        }
    }

    /**
     * Set only when a replacement tooth is seated or by removeDisease; cueBoardUpdate and gameOver
     * wait for both.
     */
    boolean badToothUp_1IsHealed;
    boolean badToothUp_5IsHealed;

    /**
     * Maps state to one of the face animations, always at (111, 446); only state 0 looks at
     * fear_value. Values outside 0 to 3 leave the face as it was.
     */
    public void chooseExpression() {
        switch (state) {
            case 0:
                if (fear_value < 2)
                    expressionAct.setExpression(expressionManager.pass1state0_0, 111, 446);
                else
                    expressionAct.setExpression(expressionManager.pass1state0_1, 111, 446);
                break;
            case 1:
                expressionAct.setExpression(expressionManager.pass1state1, 111, 446);
                break;
            case 2:
                expressionAct.setExpression(expressionManager.pass1state2, 111, 446);
                break;
            case 3:
                expressionAct.setExpression(expressionManager.pass1state3, 111, 446);
                break;

        }
    }

    void cueBoardUpdate(float delta) {
        // Only counts time while the panel is fully open; after 6 s with no slide running it
        // closes itself.
        if (cueGroup.getX() >= 0) {
            cueShowTime += delta;
            if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
                cueShowTime = 0;
                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
            }
        }
        // Task 0 is done when every spot's decay alpha is 0; the tick's own visibility ensures
        // each task fires once, with a 5, -10, 5 degree wiggle that ends back at 0 and a "great"
        // message.
        if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && decay3.decay.getColor().a <= 0 && decay4.decay.getColor().a <= 0 && !cue_tick[0].isVisible()) {
            cue_mark[0].setVisible(false);
            cue_image[0].setVisible(true);
            cue_tick[0].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Task 1 needs all four Decay actors hidden, which happens after drilling and filling or
        // through removeDisease.
        if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !cue_tick[1].isVisible()) {
            cue_mark[1].setVisible(false);
            cue_image[1].setVisible(true);
            cue_tick[1].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Task 2 needs both tartar deposits hidden.
        if (!tartarDown_5.isVisible() && !tartarUp_2.isVisible() && !cue_tick[2].isVisible()) {
            cue_mark[2].setVisible(false);
            cue_image[2].setVisible(true);
            cue_tick[2].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Task 3 needs both replacement teeth seated.
        if (badToothUp_1IsHealed && badToothUp_5IsHealed && !cue_tick[3].isVisible()) {
            cue_mark[3].setVisible(false);
            cue_image[3].setVisible(true);
            cue_tick[3].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f), Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }

        // Once all four ticks show, clearDisable runs a single time; the touchable check stops it
        // being called every later frame.
        if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() && cue_tick[3].isVisible() && clearGroup.getTouchable() != Touchable.disabled)
            clearDisable();
    }

    @Override
    public void removeDisease() {
        if (decay1.isVisible() || decay2.isVisible() || decay3.isVisible() || decay4.isVisible()) {
            if (decay1.isVisible())
                RemoveFlash(assets.teethPosition[1][2], new Runnable() {
                    @Override
                    public void run() {
                        // Zeroing the decay alpha too makes both the drilling task and the filling
                        // task count this spot.
                        decay1.decay.getColor().a = 0;
                        decay1.setVisible(false);
                    }
                });
            if (decay2.isVisible())
                RemoveFlash(assets.teethPosition[1][6], new Runnable() {
                    @Override
                    public void run() {
                        decay2.decay.getColor().a = 0;
                        decay2.setVisible(false);
                    }
                });
            if (decay3.isVisible())
                RemoveFlash(assets.teethPosition[0][0], new Runnable() {
                    @Override
                    public void run() {
                        decay3.decay.getColor().a = 0;
                        decay3.setVisible(false);
                    }
                });
            if (decay4.isVisible())
                RemoveFlash(assets.teethPosition[0][6], new Runnable() {
                    @Override
                    public void run() {
                        decay4.decay.getColor().a = 0;
                        decay4.setVisible(false);
                    }
                });

        } else if (tartarDown_5.isVisible() || tartarUp_2.isVisible()) {
            if (tartarDown_5.isVisible())
                RemoveFlash(assets.teethPosition[1][5], new Runnable() {
                    @Override
                    public void run() {
                        tartarDown_5.setVisible(false);
                    }
                });
            if (tartarUp_2.isVisible())
                RemoveFlash(assets.teethPosition[0][2], new Runnable() {
                    @Override
                    public void run() {
                        tartarUp_2.setVisible(false);
                    }
                });
        } else if (!badToothUp_1IsHealed || !badToothUp_5IsHealed) {
            if (!badToothUp_1IsHealed) {
                RemoveFlash(assets.teethPosition[0][1], new Runnable() {
                    @Override
                    public void run() {
                        // The removed bad tooth's slot just shows its ordinary tooth, with no
                        // extraction or fling.
                        badToothUp_1IsHealed = true;
                        badToothUp_1.setVisible(false);
                        teeth[0][1].setVisible(true);
                    }
                });
            }
            if (!badToothUp_5IsHealed) {
                RemoveFlash(assets.teethPosition[0][5], new Runnable() {
                    @Override
                    public void run() {
                        badToothUp_5IsHealed = true;
                        badToothUp_5.setVisible(false);
                        teeth[0][5].setVisible(true);
                    }
                });
            }
        }

        // Called on every use, whichever kind of target was cleared.
        flurryFirstUse(13);
    }

    /**
     * Takes a flash from the pool, adds it to the UI stage and plays it at pos; 0.2 s later it
     * runs the given removal and then frees the flash back to the pool.
     */
    void RemoveFlash(Vector2 pos, Runnable runnable) {
        float time = 0.2f;
        FlashEffectManager flashEf = flashPool.obtain();
        ui_stage.addActor(flashEf);
        flashEf.showFlash(pos);
        flashEf.addAction(Actions.sequence(Actions.delay(time), Actions.run(runnable), Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashEf);
            }
        })));
    }

    /**
     * Same as the other overload but takes the flash position as separate coordinates.
     */
    void RemoveFlash(float x, float y, Runnable runnable) {
        float time = 0.2f;
        FlashEffectManager flashEf = flashPool.obtain();
        ui_stage.addActor(flashEf);
        flashEf.showFlash(x, y);
        flashEf.addAction(Actions.sequence(Actions.delay(time), Actions.run(runnable), Actions.run(new Runnable() {
            @Override
            public void run() {
                flashPool.free(flashEf);
            }
        })));
    }

    /**
     * Runs each frame; the level finishes once every decay spot and tartar is hidden and both
     * teeth are healed. gameIsFinish makes the body run only once.
     */
    public void gameOver() {
        if (!decay1.isVisible() && !decay2.isVisible() && !decay3.isVisible() && !decay4.isVisible() && !tartarDown_5.isVisible() && !tartarUp_2.isVisible() && badToothUp_1IsHealed && badToothUp_5IsHealed && !gameIsFinish) {
            gameIsFinish = true;
            // After a 1 s pause the tray slides away; then the music stops, the settlement sound
            // plays and the photo is taken.
            stage.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    propsBoard.addAction(Actions.sequence(Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            AudioManager.getInstance().stopMusic();
                            AudioManager.getInstance().play(assets.sound_pass_settlement);

                            photoSpine.takePhoto();

                            // A white cover fades in over 0.3 s; at full white the frame appears,
                            // the world stage freezes through gameIsPause and the flash plays. The
                            // cover then fades out over 0.5 s and, 0.5 s later, the done button
                            // rises.
                            flashCover.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.pow3In), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    frame.setVisible(true);
                                    gameIsPause = true;
                                    flashSpine.showFlash();
                                }
                            }), Actions.fadeOut(0.5f), Actions.visible(false), Actions.delay(0.5f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The target height is 20 stage units plus 64
                                    // density-independent pixels converted to stage units: with
                                    // density 2 on a 1600 px tall screen, 64 * 2 * 800 / 1600 =
                                    // 64, so the button stops at y 84.
                                    done.addAction(Actions.moveTo(240 - done.getWidth() / 2, 20 + (64 * Gdx.graphics.getDensity() * 800 / Gdx.graphics.getHeight()), 0.3f, Interpolation.pow2Out));
                                    done.addAction(Actions.after(Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Enabled only once the slide ends, so it cannot be
                                            // tapped mid-flight; non-ad-free play then sends
                                            // message 5, and message 9 too when getInterrupt() is
                                            // at least 2.
                                            done.setTouchable(Touchable.enabled);

                                            if (!Data.getInstance().isAdFree()) {
                                                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);

                                                if (Data.getInstance().getInterrupt() >= 2)
                                                    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                                            }
                                        }
                                    })));
                                }
                            })));
                        }
                    })));

                    // The pause button and checklist slide off left at the same time as the tray
                    // leaves, and fadeOutClear runs alongside.
                    pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
                    cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));
                    fadeOutClear();
                }
            })));

            // Progress is saved the moment the level is complete, before the finish animation, so
            // leaving early still keeps it.
            Data.getInstance().getPrefs().putBoolean("pass13", true);
            Data.getInstance().getPrefs().flush();
            // Any tool still being dragged loses its touch, and isUsingProp blocks new grabs for
            // the rest of the level.
            stage.cancelTouchFocus();
            isUsingProp = true;

            // One-time completion event guarded by its preference flag; the "relevel" completion
            // event below is logged on every finish.
            if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_13", false)) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("level2", "level2_13");
                FlurryAgent.logEvent("level", articleParams);
                Data.getInstance().getFlurryPrefs().putBoolean("level2_13", true);
                Data.getInstance().getFlurryPrefs().flush();
            }
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("relevel2", "relevel2_13");
            FlurryAgent.logEvent("relevel", articleParams);
        }

    }

}
