/*
 * Runs one dental level as a libGDX screen. show() loads the level's texture atlases and builds
 * two stages. The 480x800 game stage holds the mouth, water, odors, tartar, decay, cockroaches,
 * draggable props on two sliding boards, and a checklist of tasks. The UI stage holds the pause
 * panel, a flash cover and the done button. Each unpaused frame, render() calls checkCollision()
 * to apply prop effects, cueBoardUpdate() to tick finished tasks, and gameOver() to start the
 * finish sequence once every target is hidden. The shared field state is written by prop
 * listeners, delayed actions and checkCollision(), and chooseExpression() reads it to pick the
 * face shown.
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
import com.badlogic.gdx.math.Polygon;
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
import com.ixvelor.thedentist.props.Cross;
import com.ixvelor.thedentist.props.DianZuan;
import com.ixvelor.thedentist.props.Fillings;
import com.ixvelor.thedentist.props.Garlic;
import com.ixvelor.thedentist.props.Hammer;
import com.ixvelor.thedentist.props.VacuumCleaner;
import com.ixvelor.thedentist.widgets.Cockroach;
import com.ixvelor.thedentist.widgets.Decay;
import com.ixvelor.thedentist.widgets.Odor;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for this level, built on BaseScreen. It uses members declared there, such as ui_stage,
 * isUsingProp, isCanSetScreen, the prompt, store and clear groups, and the clear fade helpers.
 */
public class Level21Screen extends BaseScreen {

    Image background, mouth, hippo, cue_board;
    GameStage stage;

    /**
     * gameIsStart gates all per-frame game logic in render(). gameIsPause stops the game stage
     * from acting but leaves the UI stage running. gameIsFinish lets gameOver() run its sequence
     * only once and makes the pause button ignore clicks.
     */
    boolean gameIsStart, gameIsFinish, gameIsPause;
    Group pauseGroup, cueGroup;
    Image pauseBoard, pauseTitle, pause_black_cover;
    NewButton pauseButton, quitButton, continueButton;

    Cockroach cockroach1;
    Cockroach cockroach2;
    Odor odor1, odor2, odor3;
    CollisionImage water;
    CollisionImage toothUp_0, toothUp_1, tartarUp_0, tartarUp_1, tartarDown_1;
    Decay decay1, decay2;
    VacuumCleaner vacuumCleaner;
    Brush brush;
    DianZuan dianZuan;
    Fillings fillings;
    Hammer hammer;
    Cross cross;
    Garlic garlic;

    ShowGreat great;
    Image flashCover;
    FlashSpine flashSpine;
    PhotoSpine photoSpine;

    NewButton done;

    /**
     * Filled in show() with eight x,y pairs. The resulting polygon is handed to both Cockroach
     * instances.
     */
    float[] rangeVertices;
    Polygon rangeOfActivities;

    ExpressionAct expressionAct;
    ExpressionManager expressionManager;

    Image frame;

    Group propsBoard, propsBoard2;
    Image board, board2;
    NewButton left_board, right_board;
    Image[] cue_checkbox, cue_tick, cue_image;
    Image[] cue_mark;

    /**
     * Reused each frame by checkCollision() as the pipe's sucking point, so no new Vector2 is made
     * per frame.
     */
    Vector2 suction_pipePoint;
    Image suction_pipe;

    /**
     * Slot count for the prop layout. Each prop's x centre is written as a literal numerator over
     * propsNum + 1, so with 5 the centres are 480/6 = 80, 960/6 = 160, 1440/6 = 240, 1920/6 = 320
     * and 2400/6 = 400. The division is integer division, so a propsNum giving a non-whole
     * quotient truncates, for example 480/7 = 68.
     */
    int propsNum = 5;
    /**
     * True while one odor is being drawn into the vacuum cleaner. checkCollision() starts no other
     * absorption until that odor's final action clears the flag.
     */
    boolean isSunking = false;
    /**
     * Seconds the cue board has stayed fully out. cueBoardUpdate() tucks the board away when this
     * reaches 6.
     */
    float cueShowTime;

    // 状态 正常0 切换1 钻牙2 吸尘3
    int state;

    /**
     * touchX and touchY hold the grab point recorded at touchDown, in the dragged actor's own
     * coordinates, and every prop listener shares them. fear_value starts at 1 and is raised once
     * each by the first use of the suction pipe, the drill and the hammer. chooseExpression()
     * switches the idle face once it reaches 2.
     */
    float touchX, touchY, fear_value;
    /**
     * Pool of FlashEffectManager actors used by RemoveFlash(). flashEfMg is a separate single
     * instance on the game stage, used only by the brush.
     */
    Pool<FlashEffectManager> flashPool;
    FlashEffectManager flashEfMg;

    public Level21Screen(TheDentist mainGame, SpriteBatch batch, Assets loadingResoureAssets) {
        super(mainGame, batch, loadingResoureAssets);
    }

    /**
     * Resets every per-play flag and counter. show() calls it on each entry, because hide() clears
     * the stage and the whole scene is rebuilt, so a replayed level starts from a clean state. The
     * expression manager is built from the current pass21atlas, so init() must run after the atlas
     * load at the top of show().
     */
    void init() {
        expressionManager = new ExpressionManager(assets.pass21atlas, 9);

        gameIsStart = false;
        gameIsPause = false;
        gameIsFinish = false;
        state = 0;
        fear_value = 1;
        isUsingProp = false;

        waterShrinkRate = 0.5f;
        brushpanDirection1 = 0;
        brushpanDirection2 = 0;
        brushpanDirection3 = 0;
        brushpanDistance1 = 0;
        brushpanDistance2 = 0;
        brushpanDistance3 = 0;

        isUseDianZuan = false;
        isUseSuctionPipe = false;
        isUseHammer = false;
        toothUp_0IsHit = false;
        toothUp_1IsHit = false;
        isSunking = false;
        cueShowTime = 0;

        // Pool.obtain() creates a new FlashEffectManager only when no freed one is waiting.
        flashPool = new Pool<FlashEffectManager>() {
            @Override
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };
    }

    @Override
    public void show() {
        // Chooses the low or normal atlas pair by mainGame.pTypeIsLow. Each atlas is queued only
        // if the manager does not already hold it. The empty while loop then blocks this thread
        // until AssetManager.update() reports every queued asset finished, so the get() on the
        // next line succeeds. If the atlas was already loaded, the assets field keeps its current
        // value.
        if (mainGame.pTypeIsLow) {
            if (!assets.manager.isLoaded("data/pass21atlas_low.atlas")) {
                assets.manager.load("data/pass21atlas_low.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.pass21atlas = assets.manager.get("data/pass21atlas_low.atlas", TextureAtlas.class);
            }

            if (!assets.manager.isLoaded("data/bg2atlas_low.atlas")) {
                assets.manager.load("data/bg2atlas_low.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.bg2atlas = assets.manager.get("data/bg2atlas_low.atlas", TextureAtlas.class);
            }
        } else {
            if (!assets.manager.isLoaded("data/pass21atlas.atlas")) {
                assets.manager.load("data/pass21atlas.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.pass21atlas = assets.manager.get("data/pass21atlas.atlas", TextureAtlas.class);
            }

            if (!assets.manager.isLoaded("data/bg2atlas.atlas")) {
                assets.manager.load("data/bg2atlas.atlas", TextureAtlas.class);
                while (!assets.manager.update()) ;
                assets.bg2atlas = assets.manager.get("data/bg2atlas.atlas", TextureAtlas.class);
            }
        }

        init();

        // Game stage with a fixed 480x800 virtual size. Every position set below is in these
        // units.
        stage = new GameStage(480, 800, false, batch);
        stage.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // The back key checks overlays in priority order: a showing full-screen platform
                // view, then the prompt group, then the store, and only then the level itself. One
                // press therefore acts on only the topmost of these.
                if(keycode == Input.Keys.BACK) {
                    if(Platform.isFullScreenSmallShowing()) {
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
                    } else if(promptGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f), Actions.visible(false)));
                    } else if(storeGroup.isVisible()) {
                        AudioManager.getInstance().play(assets.sound_button_short);
                        storeGroup.addAction(Actions.sequence(Actions.parallel(
                                Actions.fadeOut(0.2f), Actions.scaleTo(0, 0, 0.2f), Actions.moveTo(240, 400, 0.2f)),
                                Actions.visible(false)));
                        black_cover.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.visible(false)));
                    } else if(gameIsStart && !gameIsFinish){
                        // A back press while the pause panel shows leaves the level. It only sets
                        // isCanSetScreen; render() later unloads the atlases and switches screen
                        // after the frame is drawn. The level3_21 event is logged only the first
                        // time ever, tracked by a flushed preference flag.
                        if (pauseGroup.isVisible()) {
                            AudioManager.getInstance().stopMusic();
                            AudioManager.getInstance().play(assets.sound_button_long);
                            isCanSetScreen = true;
                            if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_21", false)) {
                                Map<String, String> parameters = new HashMap<>();
                                parameters.put("level3", "level3_21");
                                FlurryAgent.logEvent("level", parameters);
                                Data.getInstance().getFlurryPrefs().putBoolean("level3_21", true);
                                Data.getInstance().getFlurryPrefs().flush();
                            }
                        } else {
                            // A back press while not paused pauses the game in the same way as the
                            // pause button. Message 5 is sent to the platform handler only when
                            // ads are not switched off.
                            AudioManager.getInstance().play(assets.sound_button_short);
                            if(!Data.getInstance().isAdFree())
                                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                            pauseGroup.setVisible(true);
                            pause_black_cover.setVisible(true);
                            gameIsPause = true;
                        }
                    }
                }
                // InputListener.keyDown returns false, so this listener never reports the key as
                // handled.
                return super.keyDown(event, keycode);
            }
        });

        // UI stage, also 480x800. Its overlays keep acting while the game stage is paused.
        ui_stage = new Stage(480, 800, false, batch);

        // The multiplexer receives ui_stage before stage.
        NewInputMultiplexer inputMultiplexer = new NewInputMultiplexer(ui_stage, stage);
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Actors are added from back to front: background, mouth, water, cockroaches, then the
        // hippo drawn over them, the expression, odors, teeth, tartar and decay. Later toFront()
        // calls reorder some of them.
        background = new Image(assets.bg2atlas.findRegion("background"));
        stage.addActor(background);

        mouth = new Image(assets.pass21atlas.findRegion("mouth"));
        mouth.setPosition(83.5f, 240);
        stage.addActor(mouth);

        // Sixteen floats, that is eight vertices, for the polygon given to both cockroaches as
        // rangeOfActivities.
        rangeVertices = new float[16];
        rangeVertices[0] = 122;
        rangeVertices[1] = 416;
        rangeVertices[2] = 173;
        rangeVertices[3] = 447;
        rangeVertices[4] = 243;
        rangeVertices[5] = 459;
        rangeVertices[6] = 311;
        rangeVertices[7] = 447;
        rangeVertices[8] = 372;
        rangeVertices[9] = 417;
        rangeVertices[10] = 368;
        rangeVertices[11] = 311;
        rangeVertices[12] = 247;
        rangeVertices[13] = 260;
        rangeVertices[14] = 135;
        rangeVertices[15] = 293;
        rangeOfActivities = new Polygon(rangeVertices);

        water = new CollisionImage(assets.pass21atlas.findRegion("water"));
        water.setPosition(90, 249);
        // The origin is at the horizontal centre and 10 px up, so the scaling in checkCollision()
        // shrinks the water toward its lower middle.
        water.setOrigin(water.getWidth() / 2, 10);
        stage.addActor(water);

        cockroach1 = new Cockroach(assets.pass21atlas, rangeOfActivities);
        cockroach1.setPosition(180, 434);
        cockroach1.setRotation(-90);
        // Patrol loop: after 0.5 s move 20 px right over 1 s, wait 0.5 s, snap back 20 px in 0.2
        // s, then wait 1 s. cockroach2 mirrors this to the left. checkCollision() clears the loop
        // when the hammer first reaches the cockroach.
        cockroach1.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.5f), Actions.moveBy(20, 0, 1f),
                Actions.delay(0.5f), Actions.moveBy(-20, 0, 0.2f),
                Actions.delay(1.0f))));
        stage.addActor(cockroach1);

        cockroach2 = new Cockroach(assets.pass21atlas, rangeOfActivities);
        cockroach2.setPosition(305, 434);
        cockroach2.setRotation(90);
        cockroach2.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.5f), Actions.moveBy(-20, 0, 1f),
                Actions.delay(0.5f), Actions.moveBy(20, 0, 0.2f),
                Actions.delay(1.0f))));
        stage.addActor(cockroach2);

        // Added after the cockroaches, so the hippo image draws over them.
        hippo = new Image(assets.pass21atlas.findRegion("hippo"));
        hippo.setPosition(33, 0);
        stage.addActor(hippo);

        expressionAct = new ExpressionAct();
        stage.addActor(expressionAct);

        odor1 = new Odor(assets.pass21atlas, 1);
        odor1.setPosition(144, 330);
        odor1.setScale(0.9f);
        // Each odor gets two independent forever actions. The drift loop's moves sum to zero
        // (odor1 moves -10+30-20 in x and -20+5+15 in y), so the odor wanders around its start
        // point without leaving it. The second loop pulses between two scales. checkCollision()
        // clears both before absorbing the odor.
        odor1.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(-10, -20, 2), Actions.moveBy(30, 5, 2), Actions.moveBy(-20, 15, 2))));
        odor1.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(0.8f, 0.8f, 1), Actions.scaleTo(0.9f, 0.9f, 1))));
        stage.addActor(odor1);

        odor2 = new Odor(assets.pass21atlas, 2);
        odor2.setPosition(217, 309);
        odor2.setScale(0.5f);
        odor2.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(10, 5, 1), Actions.moveBy(5, -10, 1), Actions.moveBy(-15, 5, 1))));
        odor2.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(0.6f, 0.6f, 1.2f), Actions.scaleTo(0.5f, 0.5f, 1.2f))));
        stage.addActor(odor2);

        odor3 = new Odor(assets.pass21atlas, 3);
        odor3.setPosition(229, 334);
        odor3.setScale(0.7f);
        odor3.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(-20, 10, 1.5f), Actions.moveBy(20, -10, 1.5f))));
        odor3.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(0.6f, 0.6f, 2), Actions.scaleTo(0.7f, 0.7f, 2))));
        stage.addActor(odor3);

        // The upper teeth, upper tartar and decay1 share a wobble: 1 px one way, 2 px back, 1 px
        // again (net 0), then a 2.8 s pause. The right side uses the mirrored moves.
        // checkCollision() stops the wobble on a side when the hammer first reaches that side's
        // cockroach.
        toothUp_0 = new CollisionImage(assets.pass21atlas.findRegion("toothup", 0));
        toothUp_0.setPosition(150, 402);
        toothUp_0.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(-1, 0, 0.1f), Actions.moveBy(2, 0, 0.2f), Actions.moveBy(-1, 0, 0.1f),
                Actions.delay(2.8f)))));
        stage.addActor(toothUp_0);

        // toothUp_1 reuses frame 0 of toothup, mirrored horizontally. The copy is a new
        // TextureRegion, so the flip leaves the atlas's own region untouched for toothUp_0.
        TextureRegion textureRegion = new TextureRegion(assets.pass21atlas.findRegion("toothup", 0));
        textureRegion.flip(true, false);
        toothUp_1 = new CollisionImage(textureRegion);
        toothUp_1.setPosition(285, 402);
        toothUp_1.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-2, 0, 0.2f), Actions.moveBy(1, 0, 0.1f),
                Actions.delay(2.8f)))));
        stage.addActor(toothUp_1);

        tartarUp_0 = new CollisionImage(assets.pass21atlas.findRegion("tartarup", 0));
        tartarUp_0.setPosition(150, 436);
        tartarUp_0.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(-1, 0, 0.1f), Actions.moveBy(2, 0, 0.2f), Actions.moveBy(-1, 0, 0.1f),
                Actions.delay(2.8f)))));
        stage.addActor(tartarUp_0);

        tartarUp_1 = new CollisionImage(assets.pass21atlas.findRegion("tartarup", 1));
        tartarUp_1.setPosition(285, 430);
        tartarUp_1.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-2, 0, 0.2f), Actions.moveBy(1, 0, 0.1f),
                Actions.delay(2.8f)))));
        stage.addActor(tartarUp_1);

        tartarDown_1 = new CollisionImage(assets.pass21atlas.findRegion("tartardown", 1));
        tartarDown_1.setPosition(265, 241);
        stage.addActor(tartarDown_1);

        decay1 = new Decay(assets.pass21atlas.findRegion("decay2", 0), assets.pass21atlas.findRegion("decay2", 1),
                assets.pass21atlas.findRegion("fillings_effect"));
        // decay1 starts 20 px right of and 25 px above toothUp_1, and wobbles in step with it.
        decay1.setPosition(toothUp_1.getX() + 20, toothUp_1.getY() + 25);
        decay1.addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(1, 0, 0.1f), Actions.moveBy(-2, 0, 0.2f), Actions.moveBy(1, 0, 0.1f),
                Actions.delay(2.8f)))));
        stage.addActor(decay1);

        decay2 = new Decay(assets.pass21atlas.findRegion("decay1", 0), assets.pass21atlas.findRegion("decay1", 1),
                assets.pass21atlas.findRegion("fillings_effect"));
        decay2.setPosition(208, 262);
        stage.addActor(decay2);

        // Single flash used by the brush when tartar is removed. It lives on the game stage, so it
        // shares the tartar's coordinates.
        flashEfMg = new FlashEffectManager();
        stage.addActor(flashEfMg);

        // Must run before the props below are created, because they are added to propsBoard and
        // propsBoard2.
        initPropsBoard();

        suction_pipePoint = new Vector2();
        suction_pipe = new Image(assets.pass21atlas.findRegion("suction_pipe"));
        // 2400/6 = 400 is the pipe's centre x inside propsBoard. It starts at y -120, partly below
        // the board.
        suction_pipe.setPosition(2400 / (propsNum + 1) - suction_pipe.getWidth() / 2, -120);
        // Drag pattern shared by every prop. touchDown refuses the touch while isUsingProp is set,
        // records the grab point and raises the prop's board and the prop. touchDragged moves the
        // actor by the pointer's offset from that point, so the grabbed spot stays under the
        // finger. touchUp sends the prop home.
        suction_pipe.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                propsBoard.toFront();
                suction_pipe.toFront();
                touchX = x;
                touchY = y;
                // Grabbing any prop tucks the cue board to x -131 if it is fully out (x >= 0).
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = suction_pipe.getX();
                float posY = suction_pipe.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                suction_pipe.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release stops the working sound and sets state to 0 whether or not sucking
                // happened, then slides the pipe back to its slot in 0.2 s.
                AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
                state = 0;
                suction_pipe.addAction(Actions.moveTo(2400 / (propsNum + 1) - suction_pipe.getWidth() / 2, -120, 0.2f));
            }
        });
        propsBoard.addActor(suction_pipe);

        vacuumCleaner = new VacuumCleaner(assets.pass21atlas);
        // 1920/6 = 320 is the cleaner's centre x. The same spot is passed to setResetPosition.
        vacuumCleaner.setPosition(1920 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
        vacuumCleaner.setResetPosition(1920 / (propsNum + 1) - vacuumCleaner.getWidth() / 2, -10);
        vacuumCleaner.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard.toFront();
                // The open sound plays first. After 1 s it is stopped and replaced by the looping
                // sound, which touchUp stops.
                vacuumCleaner.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager.getInstance().play(assets.sound_vacuumcleaner_open);
                    }
                }), Actions.delay(1.0f),  Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_open);
                        AudioManager.getInstance().loop(assets.sound_vacuumcleaner_loop);
                    }
                })));
                // checkCollision() reads isTouched to decide whether to absorb odors.
                vacuumCleaner.isTouched = true;
                vacuumCleaner.toFront();
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = vacuumCleaner.getX();
                float posY = vacuumCleaner.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                vacuumCleaner.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                vacuumCleaner.isTouched = false;
                AudioManager.getInstance().stopSound(assets.sound_vacuumcleaner_loop);
                vacuumCleaner.reset();
            }
        });
        propsBoard.addActor(vacuumCleaner);

        brush = new Brush(assets.pass21atlas, assets);
        // The brush is on propsBoard2, so its slot at 160 (960/6), shifted 20 px left, is measured
        // from the second board's origin.
        brush.setPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, -10);
        brush.setResetPosition(960 / (propsNum + 1) - brush.getWidth() / 2 - 20, -10);
        brush.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard2.toFront();
                brush.toFront();
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = brush.getX();
                float posY = brush.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                brush.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                brush.reset();
            }
        });
        // Scrubbing runs in this pan() gesture callback, not in checkCollision(). The three tartar
        // blocks below work the same way, each with its own direction and distance fields.
        brush.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A pan counts only while this tartar is visible, still has alpha above 0, and its
                // rectangle overlaps the brush's rectangle.
                if (tartarDown_1.getRectangle().overlaps(brush.getRectangle()) && tartarDown_1.isVisible() && tartarDown_1.getColor().a > 0) {
                    // The product is <= 0 only when the previous deltaY was 0 or had the other
                    // sign. A drag in one direction therefore counts once per stroke, and removal
                    // needs back-and-forth motion. The direction field is updated on every pan
                    // over the tartar, counted or not.
                    if (brushpanDirection1 * deltaY <= 0) {
                        brush.brush();
                        // Each counted stroke adds abs(deltaY), capped at 0.75 of the tartar's
                        // height, so one long swipe cannot remove it.
                        if (Math.abs(deltaY) >= tartarDown_1.getHeight() * 0.75)
                            brushpanDistance1 += tartarDown_1.getHeight() * 0.75;
                        else
                            brushpanDistance1 += Math.abs(deltaY);
                        // Alpha is 1 - distance/(3*height). When that would fall to 0.2 or below,
                        // the tartar flashes and is hidden. Example for a 40 px tartar: the cap is
                        // 30 per stroke and removal needs a distance of 96. After three full
                        // strokes (90) alpha is 0.25; the fourth stroke (120) removes it.
                        if ((1 - brushpanDistance1 / (3 * tartarDown_1.getHeight())) > 0.2)
                            tartarDown_1.getColor().a = 1 - brushpanDistance1 / (3 * tartarDown_1.getHeight());
                        else {
                            // The flash point is fixed in stage coordinates near this tartar.
                            // removeDisease() uses the same point.
                            flashEfMg.showFlash(290, 271);
                            tartarDown_1.getColor().a = 0;
                            tartarDown_1.setVisible(false);
                        }
                    }
                    brushpanDirection1 = deltaY;
                }
                if (tartarUp_0.getRectangle().overlaps(brush.getRectangle()) && tartarUp_0.isVisible() && tartarUp_0.getColor().a > 0) {
                    if (brushpanDirection2 * deltaY <= 0) {
                        brush.brush();
                        if (Math.abs(deltaY) >= tartarUp_0.getHeight() * 0.75)
                            brushpanDistance2 += tartarUp_0.getHeight() * 0.75;
                        else
                            brushpanDistance2 += Math.abs(deltaY);
                        if ((1 - brushpanDistance2 / (3 * tartarUp_0.getHeight())) > 0.2)
                            tartarUp_0.getColor().a = 1 - brushpanDistance2 / (3 * tartarUp_0.getHeight());
                        else {
                            flashEfMg.showFlash(175, 432);
                            tartarUp_0.getColor().a = 0;
                            tartarUp_0.setVisible(false);
                        }
                    }
                    brushpanDirection2 = deltaY;
                }
                if (tartarUp_1.getRectangle().overlaps(brush.getRectangle()) && tartarUp_1.isVisible() && tartarUp_1.getColor().a > 0) {
                    if (brushpanDirection3 * deltaY <= 0) {
                        brush.brush();
                        if (Math.abs(deltaY) >= tartarUp_1.getHeight() * 0.75)
                            brushpanDistance3 += tartarUp_1.getHeight() * 0.75;
                        else
                            brushpanDistance3 += Math.abs(deltaY);
                        if ((1 - brushpanDistance3 / (3 * tartarUp_1.getHeight())) > 0.2)
                            tartarUp_1.getColor().a = 1 - brushpanDistance3 / (3 * tartarUp_1.getHeight());
                        else {
                            flashEfMg.showFlash(310, 432);
                            tartarUp_1.getColor().a = 0;
                            tartarUp_1.setVisible(false);
                        }
                    }
                    brushpanDirection3 = deltaY;
                }
            }
        });
        propsBoard2.addActor(brush);

        dianZuan = new DianZuan(assets.pass21atlas, assets);
        // The drill is centred at 960/6 = 160 on propsBoard, using the width of its staticDianZuan
        // region rather than the actor's width.
        dianZuan.setPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
        dianZuan.setResetPosition(960 / (propsNum + 1) - dianZuan.staticDianZuan.getRegionWidth() / 2, -10);
        dianZuan.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard.toFront();
                dianZuan.isTouched = true;
                dianZuan.toFront();
                // touchDown puts the drill in Moving and sets state 1 after 0.5 s.
                // checkCollision() switches it to Working and state 2 while its tip is over a
                // decay.
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                dianZuan.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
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
                float posX = dianZuan.getX();
                float posY = dianZuan.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                dianZuan.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release forces state 0 and clears isTouched before reset(), so checkCollision()
                // stops drilling on the next frame.
                state = 0;
                dianZuan.isTouched = false;
                dianZuan.reset();
            }
        });
        propsBoard.addActor(dianZuan);

        fillings = new Fillings(assets.pass21atlas, assets);
        // Fillings are centred at 1440/6 = 240 on propsBoard, the same x slot garlic uses on
        // propsBoard2.
        fillings.setPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
        fillings.setResetPosition(1440 / (propsNum + 1) - fillings.getWidth() / 2, 0);
        fillings.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard.toFront();
                fillings.isTouched = true;
                fillings.toFront();
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = fillings.getX();
                float posY = fillings.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                fillings.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                fillings.isTouched = false;
                fillings.reset();
            }
        });
        propsBoard.addActor(fillings);

        hammer = new Hammer(assets.pass21atlas);
        hammer.setPosition(480 / (propsNum + 1) - hammer.getWidth() / 2, 0);
        hammer.setResetPosition(480 / (propsNum + 1) - hammer.getWidth() / 2, 0);
        hammer.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard.toFront();
                hammer.setTouchState(true);
                hammer.toFront();
                hammer.move();
                // As with the drill, the hammer sets state 1 0.5 s after it is grabbed.
                // checkCollision() raises state to 2 on each strike.
                hammer.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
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
                float posX = hammer.getX();
                float posY = hammer.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                hammer.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release sets state to 0, clears the hammer's touch state and sends it home.
                state = 0;
                hammer.setTouchState(false);
                hammer.reset();
            }
        });
        propsBoard.addActor(hammer);

        cross = new Cross(assets.pass21atlas);
        // The cross sits 20 px right of the 320 slot and 20 px up, on propsBoard2.
        cross.setPosition(1920 / (propsNum + 1) - cross.getWidth() / 2 + 20, 20);
        cross.setResetPosition(1920 / (propsNum + 1) - cross.getWidth() / 2 + 20, 20);
        cross.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                // While the cross is held, its sound repeats every 1.5 s. This forever action ends
                // only through clearActions() in touchUp, which also removes any other action on
                // the cross before reset().
                cross.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager.getInstance().play(assets.sound_cross);
                    }
                }), Actions.delay(1.5f))));
                propsBoard2.toFront();
                cross.toFront();
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = cross.getX();
                float posY = cross.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                cross.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                cross.clearActions();
                cross.reset();
            }
        });
        propsBoard2.addActor(cross);

        garlic = new Garlic(assets.pass21atlas, assets);
        garlic.setPosition(1440 / (propsNum + 1) - garlic.getWidth() / 2, 0);
        garlic.setResetPosition(1440 / (propsNum + 1) - garlic.getWidth() / 2, 0);
        // Garlic, like the cross, only drags and returns. checkCollision() reads neither of them.
        garlic.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (isUsingProp)
                    return false;
                touchX = x;
                touchY = y;
                propsBoard2.toFront();
                garlic.toFront();
                if (cueGroup.getX() >= 0)
                    cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float posX = garlic.getX();
                float posY = garlic.getY();

                if (x != touchX)
                    posX += (x - touchX);
                if (y != touchY)
                    posY += (y - touchY);

                garlic.setPosition(posX, posY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                garlic.reset();
            }
        });
        propsBoard2.addActor(garlic);

        // cueGroup holds the task checklist. It is tucked at x -131 and fully out at x 0.
        cueGroup = new Group();
        cueGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A tap toggles the board but is ignored while the board is still sliding. x = -50
                // separates tucked from out. Opening restarts the 6 s auto-hide timer.
                if (cueGroup.getActions().size == 0) {
                    if (cueGroup.getX() <= -50) {
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else
                        cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
            }
        });
        // A fling right opens a tucked board and a fling left tucks an open one. Any other
        // combination does nothing.
        cueGroup.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                if (cueGroup.getActions().size == 0) {
                    if (cueGroup.getX() <= -50 && velocityX > 0) {
                        cueShowTime = 0;
                        cueGroup.addAction(Actions.moveTo(0, 730 - cue_board.getHeight(), 0.3f));
                    } else if (cueGroup.getX() > -50 && velocityX < 0)
                        cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
                }
            }
        });
        stage.addActor(cueGroup);

        cue_board = new Image(assets.publicatlas.findRegion("cue_board"));
        cueGroup.addActor(cue_board);
        // The board starts fully off screen, at minus its own width. GameStart() slides it to x 0.
        cueGroup.setPosition(0 - cue_board.getWidth(), 730 - cue_board.getHeight());
        cueGroup.setOrigin(cue_board.getWidth() / 2, cue_board.getHeight() / 2);

        // Six checkbox slots in a two-column, three-row grid. The column is i%2 with 58 px
        // spacing, and each row i/2 sits 45 px lower. For example, i = 3 sits at x 103, y
        // height-100.
        cue_checkbox = new Image[6];
        for (int i = 0; i < cue_checkbox.length; i++) {
            cue_checkbox[i] = new Image(assets.publicatlas.findRegion("cue_checkbox"));
            cue_checkbox[i].setPosition((i % 2) * 58 + 45, cue_board.getHeight() - 55 - (i / 2) * 45);
            cueGroup.addActor(cue_checkbox[i]);
        }
        // Ticks share the checkbox grid and start hidden. cueBoardUpdate() treats a visible tick
        // as the record that its task is done.
        cue_tick = new Image[6];
        for (int i = 0; i < cue_tick.length; i++) {
            cue_tick[i] = new Image(assets.publicatlas.findRegion("cue_tick"));
            cue_tick[i].setPosition((i % 2) * 58 + 45, cue_board.getHeight() - 55 - (i / 2) * 45);
            cue_tick[i].setOrigin(cue_tick[i].getWidth() / 2, cue_tick[i].getHeight() / 2);
            cue_tick[i].setVisible(false);
            cueGroup.addActor(cue_tick[i]);
        }

        // The index ties each slot to a task checked in cueBoardUpdate(): 0 water, 1 odors, 2
        // tartar, 3 drilled decay, 4 filled decay, 5 cockroaches. A question mark covers each slot
        // until its task is done, when the prop image replaces it.
        cue_mark = new Image[6];
        cue_image = new Image[6];
        cue_image[0] = new Image(assets.pass21atlas.findRegion("cue_suction_pipe"));
        cue_image[1] = new Image(assets.pass21atlas.findRegion("cue_vacuumcleaner"));
        cue_image[2] = new Image(assets.pass21atlas.findRegion("cue_brush"));
        cue_image[3] = new Image(assets.pass21atlas.findRegion("cue_dianzuan"));
        cue_image[4] = new Image(assets.pass21atlas.findRegion("cue_fillings"));
        cue_image[5] = new Image(assets.pass21atlas.findRegion("cue_hammer"));
        for (int i = 0; i < cue_image.length; i++) {
            cue_mark[i] = new Image(assets.publicatlas.findRegion("question_mark"));
            cue_mark[i].setPosition((i % 2) * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
            cueGroup.addActor(cue_mark[i]);

            cue_image[i].setPosition((i % 2) * 58 + 10, cue_board.getHeight() - 60 - (i / 2) * 45);
            cue_image[i].setVisible(false);
            cueGroup.addActor(cue_image[i]);
        }

        great = new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);

        initClear();

        Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
        pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));

        pauseButton = new NewButton(pauseButtonStyle);
        // Starts 90 px off the left edge. GameStart() slides it in to x 10.
        pauseButton.setPosition(-90, 800 - pauseButton.getHeight() - 10);
        pauseButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!gameIsFinish) {
                    AudioManager.getInstance().play(assets.sound_button_short);
                    if(!Data.getInstance().isAdFree())
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                    pauseGroup.setVisible(true);
                    pause_black_cover.setVisible(true);
                    gameIsPause = true;
                }
            }
        });
        ui_stage.addActor(pauseButton);

        // Half-transparent full-screen cover, added above the pause button. While visible it is
        // the actor hit by taps there, so the pause button beneath cannot be pressed. Its listener
        // ignores the clicks.
        pause_black_cover = new Image(assets.publicatlas.findRegion("black_cover"));
        pause_black_cover.setSize(480, 800);
        pause_black_cover.getColor().a = 0.5f;
        pause_black_cover.setPosition(0, 0);
        pause_black_cover.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {}
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);

        pauseGroup = new Group();
        pauseGroup.setPosition(50, 325);
        ui_stage.addActor(pauseGroup);
        pauseGroup.setVisible(false);

        // Nine-patch with 20 px fixed borders and a 160 px stretched middle, giving a panel 200 px
        // tall. The title is centred and sits half above the panel's top edge.
        NinePatch ninePatch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"), 20, 20, 20, 20);
        ninePatch.setMiddleHeight(160);
        pauseBoard = new Image(ninePatch);
        pauseGroup.addActor(pauseBoard);

        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        pauseTitle.setPosition(pauseBoard.getWidth() / 2 - pauseTitle.getWidth() / 2, pauseBoard.getHeight() - pauseTitle.getHeight() / 2);
        pauseGroup.addActor(pauseTitle);

        Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitButtonStyle);
        quitButton.setPosition(40, 40);
        quitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Quitting unloads this level's atlas pair before switching screens. The
                // low-profile path goes through the loading screen after setState(50); the other
                // goes straight to level select.
                AudioManager.getInstance().stopMusic();
                AudioManager.getInstance().play(assets.sound_button_long);
                if (mainGame.pTypeIsLow) {
                    assets.manager.unload("data/pass21atlas_low.atlas");
                    assets.manager.unload("data/bg2atlas_low.atlas");

                    mainGame.loadingResoureScreen.setState(50);
                    mainGame.setScreen(mainGame.loadingResoureScreen);
                } else {
                    assets.manager.unload("data/pass21atlas.atlas");
                    assets.manager.unload("data/bg2atlas.atlas");

                    mainGame.setScreen(mainGame.selectLevelScreen);
                }

                // level3_21 is logged only once ever, as in the back-key path.
                if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_21", false)) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("level3", "level3_21");
                    FlurryAgent.logEvent("level", parameters);
                    Data.getInstance().getFlurryPrefs().putBoolean("level3_21", true);
                    Data.getInstance().getFlurryPrefs().flush();
                }
            }
        });
        pauseGroup.addActor(quitButton);

        Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
        continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(continueButtonStyle);
        continueButton.setPosition(pauseBoard.getWidth() - continueButton.getWidth() - 40, 40);
        continueButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                // Resuming sends message 6 to the platform handler, with no ad-free check.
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

        // White full-screen cover, hidden with alpha 0. gameOver() uses it as the photo flash.
        flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
        flashCover.setSize(480, 800);
        flashCover.getColor().a = 0;
        ui_stage.addActor(flashCover);
        flashCover.setVisible(false);

        Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
        buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
        done = new NewButton(buttondoneStyle);
        // Done waits below the screen at y -100 and cannot be touched until gameOver() slides it
        // up and enables it.
        done.setPosition(240 - done.getWidth() / 2, -100);
        done.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_long);
                if (mainGame.pTypeIsLow) {
                    assets.manager.unload("data/pass21atlas_low.atlas");
                    assets.manager.unload("data/bg2atlas_low.atlas");

                    mainGame.loadingResoureScreen.setState(50);
                    mainGame.setScreen(mainGame.loadingResoureScreen);
                } else {
                    assets.manager.unload("data/pass21atlas.atlas");
                    assets.manager.unload("data/bg2atlas.atlas");

                    mainGame.setScreen(mainGame.selectLevelScreen);
                }
            }
        });
        ui_stage.addActor(done);
        done.setTouchable(Touchable.disabled);

        flashSpine = new FlashSpine(assets, batch);
        ui_stage.addActor(flashSpine);

        photoSpine = new PhotoSpine(assets, batch);
        ui_stage.addActor(photoSpine);

        super.show();

        // Play starts as soon as the scene is built; there is no intro wait.
        GameStart();

        // level1_21 is logged only on the very first entry. relevel1_21 below is logged on every
        // entry.
        if(!Data.getInstance().getFlurryPrefs().getBoolean("level1_21", false)) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("level1", "level1_21");
            FlurryAgent.logEvent("level", parameters);
            Data.getInstance().getFlurryPrefs().putBoolean("level1_21", true);
            Data.getInstance().getFlurryPrefs().flush();
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("relevel1", "relevel1_21");
        FlurryAgent.logEvent("relevel", parameters);
    }

    @Override
    public void hide() {
        // Clearing the stage removes every game actor. show() rebuilds them all and calls init(),
        // so nothing from the last play survives.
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
        // stage is null if show() never ran.
        if(stage != null)
            stage.dispose();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // While paused, the game stage neither runs logic nor acts, which freezes all its actions,
        // but it is still drawn. The UI stage always acts, so the pause panel and the finish
        // animation keep moving.
        if(!gameIsPause) {
            chooseExpression();
            // Per-frame order: apply prop effects, clamp the pipe, update the checklist, then test
            // for completion. A target hidden this frame can therefore tick its cue and finish the
            // level in the same frame.
            if (gameIsStart) {
                checkCollision();
                update();
                cueBoardUpdate(delta);
                gameOver();
            }
            stage.act();
        }
        stage.draw();

        ui_stage.act();
        ui_stage.draw();

        // Set by the back key while paused. The switch happens after drawing and unloads the atlas
        // pair that matches pTypeIsLow, as the quit button does.
        if(isCanSetScreen) {
            if (mainGame.pTypeIsLow) {
                assets.manager.unload("data/pass21atlas_low.atlas");
                assets.manager.unload("data/bg2atlas_low.atlas");
            }
            else {
                assets.manager.unload("data/pass21atlas.atlas");
                assets.manager.unload("data/bg2atlas.atlas");
            }
            if (mainGame.pTypeIsLow) {
                mainGame.loadingResoureScreen.setState(50);
                mainGame.setScreen(mainGame.loadingResoureScreen);
            } else mainGame.setScreen(mainGame.selectLevelScreen);
        }

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Slides the pause button, cue board and first prop board into view over 0.5 s. Actions.after
     * waits for the pause button's move to finish before starting the menu music.
     */
    void GameStart() {
        gameIsStart = true;
        AudioManager.getInstance().play(assets.sound_pass_begin);
        pauseButton.addAction(Actions.moveTo(10,
                pauseButton.getY(), 0.5f, Interpolation.pow2Out));
        pauseButton.addAction(Actions.after(Actions.run(new Runnable() {
            @Override
            public void run() {
                AudioManager.getInstance().play(assets.music_menu_bg);
            }
        })));
        cueGroup.addAction(Actions.moveTo(0, cueGroup.getY(), 0.5f, Interpolation.pow2Out));
        // propsBoard rises from y -250 to 0. propsBoard2 is already at y 0 but at x 480, off the
        // right edge.
        propsBoard.addAction(Actions.moveTo(0, 0, 0.5f, Interpolation.pow2Out));

        fadeInClear();
    }

    /**
     * Builds the two prop boards side by side: propsBoard at x 0 and propsBoard2 one screen width
     * to the right. Also builds the flip controls, which always slide both boards together. Every
     * flip is -500, +30, -10 (or the mirror), a net 480 that overshoots and settles, so the boards
     * swap by exactly one screen width. propsBoard at x < -200 means the second board is showing.
     */
    void initPropsBoard() {
        propsBoard = new Group();
        propsBoard.setPosition(0, -250);
        propsBoard.addListener(new ActorGestureListener(){
            boolean isFling = false;
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // A fling counts only when it is mainly horizontal (abs(vx) >= 500 and abs(vy) <=
                // 250), no prop is in use, and the boards are not already moving. It only sets
                // isFling; the slide starts in touchUp.
                if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
                        && !isUsingProp && propsBoard.getActions().size == 0) {
                    if (velocityX < 0 && propsBoard.getX() >= -200) {
                        isFling = true;
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The slide starts only if the finger lifts at y <= 154 in board coordinates, the
                // height of the flip buttons. isFling is cleared on every touchUp, so an earlier
                // fling never carries over.
                if (isFling && y <= 154) {
                    right_board.setVisible(false);
                    // The arrow used is hidden during the slide, and the opposite arrow appears
                    // when the slide ends.
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    left_board.setVisible(true);
                                }
                            })));
                    propsBoard2.addAction(Actions.sequence(
                            Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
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
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // Same test as on the first board. Both boards read propsBoard's actions and x,
                // since the two always move together.
                if (Math.abs(velocityX) >= 500 && Math.abs(velocityY) <= 250
                        && !isUsingProp && propsBoard.getActions().size == 0) {
                    if (velocityX > 0 && propsBoard.getX() < -200) {
                        isFling = true;
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (isFling && y <= 154) {
                    left_board.setVisible(false);
                    propsBoard2.addAction(Actions.sequence(
                            Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    right_board.setVisible(true);
                                }
                            })));
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
                }
                isFling = false;
            }
        });
        stage.addActor(propsBoard2);

        board = new Image(assets.publicatlas.findRegion("board"));
        // The first board image starts 20 px left of its group's origin.
        board.setPosition(-20, 0);
        propsBoard.addActor(board);

        board2 = new Image(assets.publicatlas.findRegion("board"));
        propsBoard2.addActor(board2);

        Button.ButtonStyle left_boardStyle = new Button.ButtonStyle();
        left_boardStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_flip"));
        left_board = new NewButton(left_boardStyle);
        // The left arrow sits at the left edge of propsBoard2 and stays hidden until the first
        // flip to that board.
        left_board.setPosition(0, 154);
        left_board.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isUsingProp) {
                    left_board.setVisible(false);
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(10, 0, 0.2f, Interpolation.pow2),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    right_board.setVisible(true);
                                }
                            })));
                    propsBoard2.addAction(Actions.sequence(
                            Actions.moveBy(500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(-30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(10, 0, 0.2f, Interpolation.pow2)));
                }
            }
        });
        left_board.setVisible(false);
        propsBoard2.addActor(left_board);

        Button.ButtonStyle right_boardStyle = new Button.ButtonStyle();
        TextureRegion textureRegion = new TextureRegion(assets.publicatlas.findRegion("button_flip"));
        textureRegion.flip(true, false);
        right_boardStyle.up = new TextureRegionDrawable(textureRegion);
        right_board = new NewButton(right_boardStyle);
        // The mirrored arrow sits at the right edge of propsBoard and is visible from the start.
        right_board.setPosition(480 - right_board.getWidth(), 154);
        right_board.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isUsingProp) {
                    right_board.setVisible(false);
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    left_board.setVisible(true);
                                }
                            })));
                    propsBoard2.addAction(Actions.sequence(
                            Actions.moveBy(-500, 0, 0.8f, Interpolation.pow2Out),
                            Actions.moveBy(30, 0, 0.2f, Interpolation.pow2),
                            Actions.moveBy(-10, 0, 0.2f, Interpolation.pow2)));
                }
            }
        });
        propsBoard.addActor(right_board);
    }

    /**
     * Flags that make each first-time effect happen once per play. The hit flags record the first
     * hammer contact on each side; the isUse flags record the first use that raises fear_value.
     */
    boolean toothUp_0IsHit, toothUp_1IsHit;
    boolean isUseDianZuan, isUseSuctionPipe, isUseHammer;
    /**
     * Per-tartar brush state for pan(): the last deltaY seen over that tartar and the distance
     * counted so far.
     */
    float brushpanDirection1, brushpanDirection2, brushpanDirection3;
    float brushpanDistance1, brushpanDistance2, brushpanDistance3;
    /**
     * Current water shrink speed in scale units. It is rebuilt each frame as 0.5 plus the amount
     * already shrunk.
     */
    float waterShrinkRate = 0.5f;
    public void checkCollision() {
        // The point is 10 px below the pipe's top edge at its left side. It is read in propsBoard
        // coordinates, which equal stage coordinates while propsBoard sits at (0,0).
        suction_pipePoint.set(suction_pipe.getX(), suction_pipe.getY() + suction_pipe.getHeight() - 10);
        // Sucking needs a finger on the screen, the point inside the water's rectangle, and the
        // water still visible. The loop sound starts only when state first becomes 3, so it is not
        // restarted every frame.
        if(Gdx.input.isTouched() && water.getRectangle().contains(suction_pipePoint) && water.isVisible()) {

            if (state != 3)
                AudioManager.getInstance().loop(assets.sound_suction_pipe_working);
            state = 3;
            if (!isUseSuctionPipe) {
                isUseSuctionPipe = true;
                fear_value++;
            }
            // The water sinks 10 px per second and stops once another step would take it below y
            // 229, 20 px under its start.
            if (water.getY() - 20 * Gdx.graphics.getDeltaTime() / 2 >= 229)
                water.setY(water.getY() - 20 * Gdx.graphics.getDeltaTime() / 2);
            // Scale drops by waterShrinkRate/4 per second, and the rate grows as the water
            // shrinks, so the shrinking speeds up. Starting at scale 1 with rate 0.5, it loses
            // 0.125 per second; under steady sucking it reaches 0 after 4*ln 3, about 4.4 s.
            water.setScale(water.getScaleX() - waterShrinkRate * Gdx.graphics.getDeltaTime() / 4);
            waterShrinkRate = 0.5f + (1 - water.getScaleX());
            // Hides the water once the next step, computed with a /5 divisor, would bring the
            // scale to 0 or below.
            if (water.getScaleX() - waterShrinkRate * Gdx.graphics.getDeltaTime() / 5 <= 0) {
                AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
                water.setVisible(false);
            }
        }
        else if(state == 3) {
            // Leaving the water or lifting the finger ends state 3 and its sound.
            AudioManager.getInstance().stopSound(assets.sound_suction_pipe_working);
            state = 0;
        }

        // At most one odor starts absorbing per frame, tried in the order 1, 2, 3.
        if(vacuumCleaner.isTouched && odor1.isVisible() && odor1.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
            if (!isSunking) {
                if (odor1.isVisible()) {
                    isSunking = true;
                    // The odor, the board and the cleaner are raised in that order, so the cleaner
                    // draws over the odor it swallows.
                    odor1.toFront();
                    propsBoard.toFront();
                    vacuumCleaner.toFront();
                    odor1.clearActions();
                    // Over 0.3 s the odor moves to a point 25 px right of the cleaner's left edge
                    // and 20 px below its top, and shrinks to scale 0 at the same time.
                    // Actions.after waits for both to end before hiding the odor and clearing
                    // isSunking.
                    odor1.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor1.getWidth() / 2,
                            vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor1.getHeight() / 2, 0.3f));
                    odor1.addAction(Actions.scaleTo(0, 0, 0.3f));
                    odor1.addAction(Actions.after(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            odor1.setVisible(false);
                            isSunking = false;
                        }
                    })));
                }
            }
        }
        else if(vacuumCleaner.isTouched && odor2.isVisible() && odor2.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
            if (!isSunking) {
                if (odor2.isVisible()) {
                    isSunking = true;
                    odor2.toFront();
                    propsBoard.toFront();
                    vacuumCleaner.toFront();
                    odor2.clearActions();
                    odor2.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor2.getWidth() / 2,
                            vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor2.getHeight() / 2, 0.3f));
                    odor2.addAction(Actions.scaleTo(0, 0, 0.3f));
                    odor2.addAction(Actions.after(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            odor2.setVisible(false);
                            isSunking = false;
                        }
                    })));
                }
            }
        }
        else if(vacuumCleaner.isTouched && odor3.getRectangle().overlaps(vacuumCleaner.getRectangle())) {
            if (!isSunking) {
                if (odor3.isVisible()) {
                    isSunking = true;
                    odor3.toFront();
                    propsBoard.toFront();
                    vacuumCleaner.toFront();
                    odor3.clearActions();
                    odor3.addAction(Actions.moveTo(vacuumCleaner.getX() + 25 - odor3.getWidth() / 2,
                            vacuumCleaner.getY() + vacuumCleaner.getHeight() - 20 - odor3.getHeight() / 2, 0.3f));
                    odor3.addAction(Actions.scaleTo(0, 0, 0.3f));
                    odor3.addAction(Actions.after(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            odor3.setVisible(false);
                            isSunking = false;
                        }
                    })));
                }
            }
        }

        // Drilling tests the drill's tip point, not its rectangle. beHealing() is called every
        // frame the tip is inside. While the decay layer still has alpha, the drill is Working and
        // state is 2; once the alpha reaches 0 it returns to Moving. decay2 is tried only when the
        // tip is not in decay1.
        if(dianZuan.isTouched &&  decay1.getRectangle().contains(dianZuan.getZuantouPoint())) {
            decay1.beHealing();
            if(decay1.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    fear_value++;
                    isUseDianZuan = true;
                }
            }
            else {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state == 2)
                    state = 0;
            }
        }
        else if(dianZuan.isTouched &&  decay2.getRectangle().contains(dianZuan.getZuantouPoint())) {
            decay2.beHealing();
            if(decay2.decay.getColor().a > 0) {
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state = 2;
                if (!isUseDianZuan) {
                    fear_value++;
                    isUseDianZuan = true;
                }
            }
            else {
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state == 2)
                    state = 0;
            }
        }
        else {
            // Away from both decays, a Working drill returns to Moving. State 2 is dropped only
            // while the drill is held, so a state 2 set by a hammer strike is left alone when the
            // drill is idle.
            if(dianZuan.getState() == DianZuan.DianZuanState.Working)
                dianZuan.setState(DianZuan.DianZuanState.Moving);
            if(state == 2 && dianZuan.isTouched)
                state = 0;
        }

        // Filling is allowed only after drilling has brought the decay layer's alpha to 0, and
        // only while the cavity still shows. squeeze() and beFill() run on every overlapping
        // frame.
        if(fillings.isTouched && decay1.decay.getColor().a <= 0 && decay1.getRectangle().overlaps(fillings.getRectangle())
                && decay1.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay1.beFill();
        }
        else if(fillings.isTouched && decay2.decay.getColor().a <= 0 && decay2.getRectangle().overlaps(fillings.getRectangle())
                && decay2.cavities.getColor().a > 0) {
            fillings.squeeze();
            decay2.beFill();
        }

        // The first time the hammer is held while either cockroach is already hidden, state
        // returns to 0 and fear_value rises once. isUseHammer stops the second block from adding
        // again.
        if(!cockroach1.isVisible() && !isUseHammer && hammer.isTouched()) {
            state = 0;
            isUseHammer = true;
            fear_value++;
        }
        if(!cockroach2.isVisible() && !isUseHammer && hammer.isTouched()) {
            state = 0;
            isUseHammer = true;
            fear_value++;
        }

        // A normal strike needs the cockroach point inside the hammer's rectangle, outside both
        // upper teeth, and canBeHit set. State is 2 for 0.3 s after the strike, then 1.
        if(hammer.isTouched() && hammer.getRectangle().contains(cockroach1.getCockroachPoint())
                && !toothUp_0.getRectangle().contains(cockroach1.getCockroachPoint())
                && !toothUp_1.getRectangle().contains(cockroach1.getCockroachPoint()) && cockroach1.canBeHit) {
            hammer.hit();
            state = 2;
            hammer.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    state = 1;
                }
            })));
            cockroach1.beHit(assets);
        }
        if(hammer.isTouched() && hammer.getRectangle().contains(cockroach2.getCockroachPoint())
                && !toothUp_0.getRectangle().contains(cockroach2.getCockroachPoint())
                && !toothUp_1.getRectangle().contains(cockroach2.getCockroachPoint()) && cockroach2.canBeHit) {
            hammer.hit();
            state = 2;
            hammer.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    state = 1;
                }
            })));
            cockroach2.beHit(assets);
        }

        // The first time the hammer reaches cockroach1 at all, even over a tooth or with canBeHit
        // false, that side's tooth, tartar and cockroach stop their loops and the cockroach is
        // struck. toothUp_0IsHit prevents a repeat. In the same frame, the block above may strike
        // it too.
        if(hammer.isTouched() && hammer.getRectangle().contains(cockroach1.getCockroachPoint())
                && !toothUp_0IsHit) {
            toothUp_0IsHit = true;
            toothUp_0.clearActions();
            tartarUp_0.clearActions();
            cockroach1.clearActions();
            hammer.hit();
            state = 2;
            hammer.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    state = 1;
                }
            })));
            cockroach1.beHit(assets);
        }
        // Same first-contact path for the right side. It also stops decay1's wobble, since decay1
        // moves with toothUp_1.
        if(hammer.isTouched() && hammer.getRectangle().contains(cockroach2.getCockroachPoint())
                && !toothUp_1IsHit) {
            toothUp_1IsHit = true;
            toothUp_1.clearActions();
            tartarUp_1.clearActions();
            decay1.clearActions();
            cockroach2.clearActions();
            hammer.hit();
            state = 2;
            hammer.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    state = 1;
                }
            })));
            cockroach2.beHit(assets);
        }
    }

    /**
     * Keeps the pipe's y at or below 0 in propsBoard, so dragging upward stops there and the
     * pipe's top never rises more than its own height above the board's origin.
     */
    public void update() {
        if(suction_pipe.getY() >= 0)
            suction_pipe.setY(0);
    }

    /**
     * Maps state to an expression, always drawn at 114,467. State 0 has two faces, chosen by
     * whether fear_value has reached 2. This runs every unpaused frame, even before the game
     * starts.
     */
    public void chooseExpression() {
        switch(state) {
            case 0:{
                if(fear_value < 2)
                    expressionAct.setExpression(expressionManager.pass9state0_0, 114, 467);
                else
                    expressionAct.setExpression(expressionManager.pass9state0_1, 114, 467);
                break;
            }
            case 1:{
                expressionAct.setExpression(expressionManager.pass9state1, 114, 467);
                break;
            }
            case 2:{
                expressionAct.setExpression(expressionManager.pass9state2, 114, 467);
                break;
            }
            case 3:{
                expressionAct.setExpression(expressionManager.pass9state3, 114, 467);
                break;
            }
        }
    }

    /**
     * Runs the auto-hide timer. For each task, on the first frame its targets are all gone, it
     * swaps in the prop image and tick, wiggles the board by +5, -10 and +5 degrees over 0.4 s,
     * and shows the great effect. The tick's visibility keeps each task from firing twice.
     */
    void cueBoardUpdate(float delta) {
        if (cueGroup.getX() >= 0) {
            cueShowTime += delta;
            if (cueShowTime >= 6 && cueGroup.getActions().size == 0) {
                cueShowTime = 0;
                cueGroup.addAction(Actions.moveTo(-131, 730 - cue_board.getHeight(), 0.3f));
            }
        }

        // Slot 0 ticks once the water is hidden, by sucking or by removeDisease().
        if (!water.isVisible() && !cue_tick[0].isVisible()) {
            cue_mark[0].setVisible(false);
            cue_image[0].setVisible(true);
            cue_tick[0].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !cue_tick[1].isVisible()) {
            cue_mark[1].setVisible(false);
            cue_image[1].setVisible(true);
            cue_tick[1].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (!tartarUp_0.isVisible() && !tartarUp_1.isVisible() && !tartarDown_1.isVisible() && !cue_tick[2].isVisible()) {
            cue_mark[2].setVisible(false);
            cue_image[2].setVisible(true);
            cue_tick[2].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Slot 3 ticks when both decay layers are fully transparent. Slot 4 ticks only when both
        // Decay actors are hidden.
        if (decay1.decay.getColor().a <= 0 && decay2.decay.getColor().a <= 0 && !cue_tick[3].isVisible()) {
            cue_mark[3].setVisible(false);
            cue_image[3].setVisible(true);
            cue_tick[3].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (!decay1.isVisible() && !decay2.isVisible() && !cue_tick[4].isVisible()) {
            cue_mark[4].setVisible(false);
            cue_image[4].setVisible(true);
            cue_tick[4].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        if (!cockroach1.isVisible() && !cockroach2.isVisible() && !cue_tick[5].isVisible()) {
            cue_mark[5].setVisible(false);
            cue_image[5].setVisible(true);
            cue_tick[5].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),
                    Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }

        // When all six slots are ticked, clearDisable() is called once; the check on clearGroup's
        // touchable state stops it from being called again.
        if (cue_tick[0].isVisible() && cue_tick[1].isVisible() && cue_tick[2].isVisible() &&
                cue_tick[3].isVisible() && cue_tick[4].isVisible() && cue_tick[5].isVisible()) {
            if (clearGroup.getTouchable() != Touchable.disabled)
                clearDisable();
        }

    }

    /**
     * Clears only the first category still present, in the order water, odors, tartar, decay,
     * cockroaches. Each target is cleared through a delayed flash. Afterwards it records use
     * through flurryFirstUse(21). Cue ticks and the finish still come from cueBoardUpdate() and
     * gameOver() seeing the hidden actors.
     */
    @Override
    public void removeDisease() {
        if (water.isVisible()) {
            RemoveFlash(200, 305, new Runnable() {
                @Override
                public void run() {
                    water.setVisible(false);
                }
            });
            // The second flash has an empty action; it only adds a second burst over the water.
            RemoveFlash(280, 305, new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (odor1.isVisible() || odor2.isVisible() || odor3.isVisible()) {
            if (odor1.isVisible())
                RemoveFlash(odor1.getX() + odor1.getWidth() / 2, odor1.getY() + odor1.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        odor1.setVisible(false);
                    }
                });
            if (odor2.isVisible())
                RemoveFlash(odor2.getX() + odor2.getWidth() / 2, odor2.getY() + odor2.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        odor2.setVisible(false);
                    }
                });
            if (odor3.isVisible())
                RemoveFlash(odor3.getX() + odor3.getWidth() / 2, odor3.getY() + odor3.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        odor3.setVisible(false);
                    }
                });
        } else if (tartarUp_0.isVisible() || tartarUp_1.isVisible() || tartarDown_1.isVisible()) {
            if (tartarUp_0.isVisible())
                RemoveFlash(175, 432, new Runnable() {
                    @Override
                    public void run() {
                        tartarUp_0.setVisible(false);
                    }
                });
            if (tartarUp_1.isVisible())
                RemoveFlash(310, 432, new Runnable() {
                    @Override
                    public void run() {
                        tartarUp_1.setVisible(false);
                    }
                });
            if (tartarDown_1.isVisible())
                RemoveFlash(290, 271, new Runnable() {
                    @Override
                    public void run() {
                        tartarDown_1.setVisible(false);
                    }
                });
        } else if (decay1.isVisible() || decay2.isVisible()) {
            if (decay1.isVisible())
                RemoveFlash(decay1.getX() + decay1.getWidth() / 2, decay1.getY() + decay1.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        // Setting the decay layer's alpha to 0 lets slot 3 tick as well as slot 4.
                        decay1.decay.getColor().a = 0;
                        decay1.setVisible(false);
                    }
                });
            if (decay2.isVisible())
                RemoveFlash(decay2.getX() + decay2.getWidth() / 2, decay2.getY() + decay2.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        decay2.decay.getColor().a = 0;
                        decay2.setVisible(false);
                    }
                });
        } else if (cockroach1.isVisible() || cockroach2.isVisible()) {
            if (cockroach1.isVisible())
                RemoveFlash(cockroach1.getX() + cockroach1.getWidth() / 2, cockroach1.getY() + cockroach1.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        // Sets the hit flag and stops the tooth wobble as a first hammer contact
                        // would, so checkCollision() does not later run that side's first-contact
                        // path.
                        toothUp_0IsHit = true;
                        toothUp_0.clearActions();
                        cockroach1.setVisible(false);
                    }
                });
            if (cockroach2.isVisible())
                RemoveFlash(cockroach2.getX() + cockroach2.getWidth() / 2, cockroach2.getY() + cockroach2.getHeight() / 2, new Runnable() {
                    @Override
                    public void run() {
                        toothUp_1IsHit = true;
                        toothUp_1.clearActions();
                        cockroach2.setVisible(false);
                    }
                });
        }

        flurryFirstUse(21);
    }

    /**
     * Both overloads take a flash from the pool, add it to ui_stage, show it, run the given action
     * 0.2 s later, and then free it back to flashPool. Points are in UI stage units, which match
     * the game stage's 480x800.
     */
    void RemoveFlash(Vector2 point, Runnable runnable) {
        float delayTime = 0.2f;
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

    void RemoveFlash(float x, float y, Runnable runnable) {
        float delayTime = 0.2f;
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
     * Fires once, on the first frame all eleven targets are hidden.
     */
    void gameOver() {
        if(!odor1.isVisible() && !odor2.isVisible() && !odor3.isVisible() && !tartarUp_0.isVisible() &&
                !tartarUp_1.isVisible() && !tartarDown_1.isVisible() && !water.isVisible() &&
                !cockroach1.isVisible() && !cockroach2.isVisible() && !decay1.isVisible() &&
                !decay2.isVisible() && !gameIsFinish) {
            gameIsFinish = true;

            // After 1 s, both boards drop to y -250 over 0.5 s. When propsBoard lands, the music
            // stops and the photo is taken. The white cover then fades in over 0.3 s, the frame
            // appears and the game stage freezes, and the cover fades out. 0.5 s later the done
            // button slides up and is enabled once it arrives.
            stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
                @Override
                public void run() {
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveTo(propsBoard.getX(), -250, 0.5f, Interpolation.pow2In),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    AudioManager.getInstance().stopMusic();
                                    AudioManager.getInstance().play(assets.sound_pass_settlement);
                                    photoSpine.takePhoto();
                                    flashCover.addAction(Actions.sequence(Actions.visible(true),
                                            Actions.fadeIn(0.3f, Interpolation.pow3In),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    frame.setVisible(true);
                                                    gameIsPause = true;
                                                    flashSpine.showFlash();
                                                }
                                            }),
                                            Actions.fadeOut(0.5f),
                                            Actions.visible(false),
                                            Actions.delay(0.5f),
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Converts 64 density-independent pixels into
                                                    // 800-unit stage height. Example: density 2 on a
                                                    // 1600 px tall screen gives 64*2*800/1600 = 64, so
                                                    // done stops at y 84.
                                                    done.addAction(Actions.moveTo(240 - done.getWidth() / 2,
                                                            20 + 64 * Gdx.graphics.getDensity() * 800f / Gdx.graphics.getHeight(),
                                                            0.3f, Interpolation.pow2Out));
                                                    done.addAction(Actions.after(Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            done.setTouchable(Touchable.enabled);
                                                            if(!Data.getInstance().isAdFree()) {
                                                                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                                                                // Message 9 is sent only when ads are not switched
                                                                // off and Data reports an interrupt count of 2 or
                                                                // more.
                                                                if(Data.getInstance().getInterrupt() >= 2)
                                                                    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                                                            }
                                                        }
                                                    })));
                                                }
                                            }))
                                    );
                                }
                            })));
                    propsBoard2.addAction(Actions.moveTo(propsBoard2.getX(), -250, 0.5f, Interpolation.pow2In));
                    pauseButton.addAction(Actions.moveTo(0 - pauseButton.getWidth(), pauseButton.getY(), 0.5f, Interpolation.pow2In));
                    cueGroup.addAction(Actions.moveTo(0 - cue_board.getWidth(), cueGroup.getY(), 0.5f, Interpolation.pow2In));

                    fadeOutClear();
                }
            })));

            // Completion is saved at once, before the finish animation runs.
            Data.getInstance().getPrefs().putBoolean("pass21", true);
            Data.getInstance().getPrefs().flush();

            // Ends any active drag and sets isUsingProp, so no prop and no board flip accepts a
            // new touch.
            stage.cancelTouchFocus();
            isUsingProp = true;

            // level2_21 is logged only on the first completion ever. relevel2_21 below is logged
            // on every completion.
            if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_21", false)) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("level2", "level2_21");
                FlurryAgent.logEvent("level", parameters);
                Data.getInstance().getFlurryPrefs().putBoolean("level2_21", true);
                Data.getInstance().getFlurryPrefs().flush();
            }

            Map<String, String> parameters = new HashMap<>();
            parameters.put("relevel2", "relevel2_21");
            FlurryAgent.logEvent("relevel", parameters);
        }
    }
}
