/*
 * Runs one timed dentist level on a 480 by 800 stage. The player drags props from a board at the
 * bottom onto the boy's teeth to drill and fill four decays, brush away two tartar patches, and
 * pull and replace two bad upper teeth. show() loads two atlases, resets per-run fields through
 * init() and builds every actor and listener; render() then calls chooseExpression,
 * checkCollision, cueBoardUpdate and gameOver on each unpaused frame once the game has started.
 * The listeners and those per-frame methods share plain fields: state picks the boy's face,
 * fear_value grows on the first use of the drill and of the pliers, isUsingProp locks out props
 * during a tooth pull and after the finish, and the healed flags plus actor visibility decide the
 * checklist ticks and completion. Leaving the screen either sets isCanSetScreen for render() to
 * act on, or unloads the atlases and switches screens directly.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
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
 * Fields used here without being declared, such as ui_stage, isUsingProp, isCanSetScreen,
 * gameIsStart, gameIsFinish, clearGroup and promptGroup, are inherited from TimingScreen or its
 * ancestors, along with the timing, clear-tool and failure flow whose hooks this class overrides.
 */
public class Level25Screen extends TimingScreen {
    /**
     * World stage holding the mouth, props and cue board; it is created in show(), so every method
     * that touches it assumes show() has already run.
     */
    GameStage stage;

    /**
     * Each Decay has a decay layer that the drill fades out and a cavities layer that the fillings
     * then fill; decay1 and decay2 sit on lower columns 2 and 6, decay3 and decay4 on upper
     * columns 0 and 6.
     */
    Decay decay1,decay2,decay3,decay4;
    Image boy;
    /**
     * The second index is the column, 0 to 7; columns 4 to 7 are mirrored copies of columns 0 to 3
     * built in show().
     */
    Image[][] teeth;//[0:up,1:down]
    /**
     * Overlays drawn on upper columns 1 and 5, whose normal tooth images start hidden until a
     * replacement is shown.
     */
    CollisionImage badToothUp_1,badToothUp_5;
    Glasstweezers glasstweezers;
    /**
     * pliers is the draggable prop; _pliers is a half-transparent copy shown on a bad tooth while
     * pliers are dragged over it, previewing where they will clamp.
     */
    Pliers pliers,_pliers;
    /**
     * Kept as a field because the clamp step strips every listener from pliers, and the
     * pull-finish step has to add this same listener back.
     */
    InputListener plierListener;

    Image background,board;
    InputListener glasstweezersListener;
    DianZuan dianZuan;
    Fillings fillings;
    Brush brush;
    Group propsBoard;

    Group cueGroup;
    Image cue_board;
    Image[] cue_checkbox;
    Image[] cue_image;
    Image[] cue_mark;
    Image[] cue_tick;
    /**
     * Seconds the cue board has spent at x 0 or more; cueBoardUpdate tucks the board away once
     * this reaches 6.
     */
    float cueShowTime;

    /**
     * Tartar patches on lower column 5 and upper column 2, faded by the brush's pan handler.
     */
    CollisionImage tartarDown_5,tartarUp_2;

    ShowGreat great;

//    Frame
    Image frame,flashCover;
    NewButton done;

    FlashSpine flashSpine;
    PhotoSpine photoSpine;
    /**
     * Full-screen black image that fades out when the screen opens.
     */
    Image transformEffect;

    //Pause
    boolean gameIsPause;
    NewButton pauseButton;
    Image pause_black_cover;
    Group pauseGroup;
    Image pauseBoard,pauseTitle;
    NewButton quitButton,replayButton,continueButton;


    ExpressionAct expressionAct;
    ExpressionManager expressionManager;
    /**
     * Selects the boy's face in chooseExpression: 0 idle, 1 the drill or pliers held for half a
     * second, 2 drilling a decay, 3 tapping the clamped pliers.
     */
    int state=0;
    /**
     * Starts at 1 and gains 1 on the first drill use and 1 on the first pliers use, so it ranges
     * from 1 to 3; at 2 or more the idle face switches to its second version.
     */
    float fear_value = 1;
    /**
     * Set when a replacement tooth finishes sliding into its slot, or by removeDisease; both must
     * be true for cue 3 and for gameOver.
     */
    boolean badToothUp_1IsHealed,badToothUp_5IsHealed;

    /**
     * Local point where the current prop was pressed, shared by every prop listener so that the
     * drag handlers can move the prop by the pointer's offset from it.
     */
    float touchX,touchY;

    //	magic
    FlashEffectManager flashEfMg;
    /**
     * Supplies the extra flash effects used by RemoveFlash; it is created fresh by each init(), so
     * a replay starts with an empty pool.
     */
    Pool<FlashEffectManager> flashPool;


    // push the brush
    float brushpanDirection1=0,brushpanDirection2=0,brushpanDistance1=0,brushpanDistance2=0;
    /**
     * True from the moment the pliers clamp onto a bad tooth until the sixth tap pulls it;
     * checkCollision counts taps only while it is set.
     */
    boolean isPull= false;
    /**
     * Taps counted during a pull; the sixth tap (touchTimes above 5) finishes the pull and resets
     * this to 0.
     */
    int touchTimes = 0;

    /**
     * isUseDianZuan and isUsePilers let each tool raise fear_value only once per run;
     * isCanInstallNewTeeth lets a single fling install the replacement tooth after a pull.
     */
    boolean isUseDianZuan = false,isUsePilers = false,isCanInstallNewTeeth=false;


    public Level25Screen(TheDentist game, SpriteBatch sb, Assets assets) {
        super(game,sb,assets);
    }

    /**
     * Resets every per-run field. show() calls it before building actors, so entering this screen
     * again, including through the replay buttons, starts from a clean state.
     */
    void init(){
        // Builds the expression frames from pass25atlas, so it must run after show() has loaded
        // that atlas.
        expressionManager = new ExpressionManager(assets.pass25atlas,1);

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

        flashPool = new Pool<FlashEffectManager>(){
            @Override
            protected FlashEffectManager newObject() {
                return new FlashEffectManager();
            }
        };

    }

    /**
     * Clears to black, then runs game logic only while unpaused and gameIsStart is set. The world
     * stage acts only when unpaused, but ui_stage always acts, so the pause and result menus stay
     * live. A screen change requested through isCanSetScreen happens after drawing, so this
     * frame's actors are drawn before the atlases they use are unloaded.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        if(!gameIsPause){
            chooseExpression();
            if(gameIsStart){
                checkCollision();
                cueBoardUpdate(delta);
                gameOver();
            }

            stage.act();
            // countDown runs on every unpaused frame, including frames before gameIsStart is set.
            countDown(delta);

        }
        stage.draw();

        ui_stage.act();
        ui_stage.draw();

        // Low-profile devices unload the low-resolution atlases and go through the loading screen
        // with state 49; other devices unload the full atlases and switch straight to
        // selectTimingScreen.
        if(isCanSetScreen){
            if(mainGame.pTypeIsLow){
                assets.manager.unload("data/pass25atlas_low.atlas");
                assets.manager.unload("data/bg3atlas_low.atlas");

                mainGame.loadingResoureScreen.setState(49);
                mainGame.setScreen(mainGame.loadingResoureScreen);
            }else{
                assets.manager.unload("data/pass25atlas.atlas");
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
     * Loads the level's two atlases synchronously, choosing the _low files when pTypeIsLow is set.
     * It then builds the world stage and the ui_stage with its pause, result and fade layers, and
     * finally starts the intro animations.
     */
    @Override
    public void show() {
        if(mainGame.pTypeIsLow){
            // Loads only when the atlas is missing: the while loop calls update() until the
            // manager reports every queued asset finished, blocking this call. When the atlas is
            // already loaded, the existing assets.pass25atlas reference is kept as it is.
            if(!assets.manager.isLoaded("data/pass25atlas_low.atlas")) {
                assets.manager.load("data/pass25atlas_low.atlas", TextureAtlas.class);
                while(assets.manager.update()!=true);
                assets.pass25atlas = assets.manager.get("data/pass25atlas_low.atlas", TextureAtlas.class);
            }
            if(!assets.manager.isLoaded("data/bg3atlas_low.atlas")) {
                assets.manager.load("data/bg3atlas_low.atlas", TextureAtlas.class);
                while(assets.manager.update()!=true);
                assets.bg3atlas = assets.manager.get("data/bg3atlas_low.atlas", TextureAtlas.class);
            }
        }else{
            if(!assets.manager.isLoaded("data/pass25atlas.atlas")) {
                assets.manager.load("data/pass25atlas.atlas", TextureAtlas.class);
                while(assets.manager.update()!=true);
                assets.pass25atlas = assets.manager.get("data/pass25atlas.atlas", TextureAtlas.class);
            }
            if(!assets.manager.isLoaded("data/bg3atlas.atlas")) {
                assets.manager.load("data/bg3atlas.atlas", TextureAtlas.class);
                while(assets.manager.update()!=true);
                assets.bg3atlas = assets.manager.get("data/bg3atlas.atlas", TextureAtlas.class);
            }
        }

        // Must run before the actors are built, because expressionManager and flashPool are
        // created there and the listeners read the flags it resets.
        init();

        stage = new GameStage(480,800,false,batch);
        // Back key handling takes the first matching case. If a small full-screen view is showing,
        // message 16 goes to the activity handler; an open prompt or store is closed. During play
        // it pauses the game, or quits if the game is already paused. After the finish it leaves
        // only once the done or failed-back button has been enabled.
        stage.addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {

                if(keycode == Input.Keys.BACK){
                    if(Platform.isFullScreenSmallShowing()){
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(16);
                    }else if(promptGroup.isVisible()){
                        AudioManager.getInstance().play(assets.sound_button_short);
                        transparent_cover.setVisible(false);
                        promptGroup.addAction(Actions.parallel(Actions.scaleTo(0.8f, 0.8f),Actions.visible(false)));
                    }else if(storeGroup.isVisible()){
                        AudioManager.getInstance().play(assets.sound_button_short);
                        // The store closes by fading, shrinking to zero and moving to the centre
                        // (240, 400) over 0.2 s, then hiding, while its black cover fades out
                        // alongside.
                        storeGroup.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),
                                        Actions.scaleTo(0, 0, 0.2f),Actions.moveTo(240,400,0.2f)),
                                Actions.visible(false)));
                        black_cover.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), Actions.visible(false)));
                    }else if(gameIsStart&&!gameIsFinish){
                        if(pauseGroup.isVisible()){
                            AudioManager.getInstance().stopMusic();
                            AudioManager.getInstance().play(assets.sound_button_long);
                            isCanSetScreen = true;
                            // The level3_25 flag in the analytics preferences makes this event log
                            // only the first time; the flag is flushed at once so it persists.
                            if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_25", false)){
                                Map<String, String> flurry = new HashMap<String, String>();
                                flurry.put("level3", "level3_25");
                                FlurryAgent.logEvent("level", flurry);
                                Data.getInstance().getFlurryPrefs().putBoolean("level3_25", true);
                                Data.getInstance().getFlurryPrefs().flush();
                            }
                        }else{
                            AudioManager.getInstance().play(assets.sound_button_short);
                            if(!Data.getInstance().isAdFree())
                                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                            // Pausing with Back does the same as the pause button, message 5
                            // included.
                            pauseGroup.setVisible(true);
                            pause_black_cover.setVisible(true);
                            gameIsPause = true;
                        }
                    }else if(gameIsFinish){
                        // done is enabled only when its slide-in in gameOver ends, so Back during
                        // the result animation does nothing unless the failed-back button is
                        // enabled.
                        if(done.getTouchable()==Touchable.enabled||failed_backButton.getTouchable()==Touchable.enabled){
                            AudioManager.getInstance().play(assets.sound_button_long);
                            isCanSetScreen = true;
                        }
                    }
                }
                return super.keyDown(event, keycode);
            }

        });
        ui_stage= new Stage(480,800,false,batch);
        // Both stages feed one input processor, so touches reach the overlays on ui_stage and the
        // props on the world stage.
        NewInputMultiplexer multiplexer = new NewInputMultiplexer(ui_stage,stage);
        Gdx.input.setInputProcessor(multiplexer);

        background = new Image(assets.bg3atlas.findRegion("background"));
        stage.addActor(background);

        boy = new Image(assets.pass25atlas.findRegion("boy"));
        boy.setPosition(15, 0);
        stage.addActor(boy);

        expressionAct = new ExpressionAct();
        stage.addActor(expressionAct);

        // Four atlas regions make all 16 teeth. Pass i builds upper column i unflipped, upper
        // column 7-i flipped horizontally, lower column i flipped vertically and lower column 7-i
        // flipped both ways. For i = 1 this fills teeth[0][1], teeth[0][6], teeth[1][1] and
        // teeth[1][6].
        teeth = new Image[2][8];
        for(int i=0;i<4;i++){
            teeth[0][i] = new Image(assets.pass25atlas.findRegion("toothup",i));
            teeth[0][i].setPosition(assets.teethPosition[0][i].x, assets.teethPosition[0][i].y);
            stage.addActor(teeth[0][i]);

            // A new TextureRegion is flipped instead of the atlas region itself, so the shared
            // region stays unflipped for the other copies.
            TextureRegion t1 =  new TextureRegion(assets.pass25atlas.findRegion("toothup",i));
            t1.flip(true, false);
            teeth[0][7-i] = new Image(t1);
            teeth[0][7-i].setPosition(assets.teethPosition[0][7-i].x, assets.teethPosition[0][7-i].y);
            stage.addActor(teeth[0][7-i]);

            TextureRegion t2 =  new TextureRegion(assets.pass25atlas.findRegion("toothup",i));
            t2.flip(false, true);
            teeth[1][i] = new Image(t2);
            teeth[1][i].setPosition(assets.teethPosition[1][i].x, assets.teethPosition[1][i].y);
            stage.addActor(teeth[1][i]);

            TextureRegion t3 =  new TextureRegion(assets.pass25atlas.findRegion("toothup",i));
            t3.flip(true, true);
            teeth[1][7-i] = new Image(t3);
            teeth[1][7-i].setPosition(assets.teethPosition[1][7-i].x, assets.teethPosition[1][7-i].y);
            stage.addActor(teeth[1][7-i]);

        }

        // The slots under the bad-tooth overlays stay hidden until a replacement tooth is shown
        // after a pull or by removeDisease.
        teeth[0][1].setVisible(false);
        teeth[0][5].setVisible(false);

        // Each decay takes two frames under its own region name plus the shared fillings effect,
        // and is offset from its tooth's corner so that it lands on the tooth face.
        decay1 = new Decay(assets.pass25atlas.findRegion("decay0",0),assets.pass25atlas.findRegion("decay0",1),assets.pass25atlas.findRegion("fillings_effect"));
        decay1.setPosition(assets.teethPosition[1][2].x+20, assets.teethPosition[1][2].y+25);
        stage.addActor(decay1);
        decay2 = new Decay(assets.pass25atlas.findRegion("decay1",0),assets.pass25atlas.findRegion("decay1",1),assets.pass25atlas.findRegion("fillings_effect"));
        decay2.setPosition(assets.teethPosition[1][6].x+17, assets.teethPosition[1][6].y+22);
        stage.addActor(decay2);
        decay3 = new Decay(assets.pass25atlas.findRegion("decay1",0),assets.pass25atlas.findRegion("decay1",1),assets.pass25atlas.findRegion("fillings_effect"));
        decay3.setPosition(assets.teethPosition[0][0].x+12, assets.teethPosition[0][0].y+20);
        stage.addActor(decay3);
        decay4 = new Decay(assets.pass25atlas.findRegion("decay2",0),assets.pass25atlas.findRegion("decay2",1),assets.pass25atlas.findRegion("fillings_effect"));
        decay4.setPosition(assets.teethPosition[0][6].x+17, assets.teethPosition[0][6].y+27);
        stage.addActor(decay4);

        // The lower patch sits on its tooth's corner; the upper patch is lifted 31 units onto its
        // tooth.
        tartarDown_5 = new CollisionImage(assets.pass25atlas.findRegion("tartardown",5));
        tartarDown_5.setPosition(assets.teethPosition[1][5].x,assets.teethPosition[1][5].y);
        stage.addActor(tartarDown_5);
        tartarUp_2 = new CollisionImage(assets.pass25atlas.findRegion("tartarup",2));
        tartarUp_2.setPosition(assets.teethPosition[0][2].x,assets.teethPosition[0][2].y+31);
        stage.addActor(tartarUp_2);

        // A single flash reused by both tartar patches when brushing finishes; RemoveFlash uses
        // pooled flashes instead.
        flashEfMg = new FlashEffectManager();
        stage.addActor(flashEfMg);

        // Added after the tartar and the flash, so the overlays draw above them.
        badToothUp_1 = new CollisionImage(assets.pass25atlas.findRegion("badtoothup",1));
        badToothUp_1.setPosition(assets.teethPosition[0][1].x, assets.teethPosition[0][1].y);
        stage.addActor(badToothUp_1);
        badToothUp_5 = new CollisionImage(assets.pass25atlas.findRegion("badtoothup",5));
        badToothUp_5.setPosition(assets.teethPosition[0][5].x, assets.teethPosition[0][5].y);
        stage.addActor(badToothUp_5);



        // Starts 250 units below the screen; GameStart slides it up to y 0 and gameOver slides it
        // back down.
        propsBoard = new Group();
        propsBoard.setPosition(0, -250);
        stage.addActor(propsBoard);

        board = new Image(assets.publicatlas.findRegion("board"));
        propsBoard.addActor(board);

        // The drill is centred on x 80 using its static frame width, and the same point is set as
        // its reset position.
        dianZuan = new DianZuan(assets.pass25atlas,assets);
        dianZuan.setPosition(80-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
        dianZuan.setResetPosition(80-dianZuan.staticDianZuan.getRegionWidth()/2, -10);
        // Props refuse a new press while isUsingProp is set, which covers a tooth pull in progress
        // and the time after a finish or a failure.
        dianZuan.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp)
                    return false;
                else{
                    touchX = x;
                    touchY = y;
                    // Bringing propsBoard and then the prop to the front draws the held prop over
                    // the teeth and over the other props.
                    propsBoard.toFront();
                    dianZuan.isTouched = true;
                    dianZuan.toFront();
                    dianZuan.setState(DianZuan.DianZuanState.Moving);

                    // The face switches to state 1 half a second after the press.
                    dianZuan.addAction(Actions.sequence(Actions.delay(0.5f),Actions.run(new Runnable(){
                        public void run() { state=1; }
                    })));

                    // A shown cue board (x 0 or more) slides away to x -131 when a prop is picked
                    // up.
                    if(cueGroup.getX()>=0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    return true;
                }

            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // x and y arrive in the prop's local coordinates, so moving the prop by their
                // offset from the press point keeps the same spot under the finger. A press at
                // (10, 20) followed by a drag event at (15, 18) moves the prop 5 right and 2 down.
                float newX = dianZuan.getX(); float newY = dianZuan.getY();
                if(x!=touchX)
                    newX = newX + x - touchX;
                if(y!=touchY)
                    newY = newY + y - touchY;
                dianZuan.setPosition(newX, newY);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Releasing drops the face to state 0 and clears isTouched, which stops
                // checkCollision from drilling on later frames.
                state=0;
                dianZuan.isTouched = false;
                dianZuan.reset();
            }

        });
        propsBoard.addActor(dianZuan);

        fillings = new Fillings(assets.pass25atlas,assets);
        // Props sit centred along the board: the drill at x 80, fillings at 160, glasstweezers at
        // 240, brush at 320 and pliers at 400.
        fillings.setPosition(160-fillings.getWidth()/2, 0);
        fillings.setResetPosition(160-fillings.getWidth()/2, 0);
        fillings.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp)
                    return false;
                else{
                    touchX = x;
                    touchY = y;
                    propsBoard.toFront();
                    // Unlike the drill, the fillings leave state alone; isTouched by itself lets
                    // checkCollision apply them.
                    fillings.isTouched = true;
                    fillings.toFront();

                    if(cueGroup.getX()>=0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    return true;
                }
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = fillings.getX(); float newY = fillings.getY();
                if(x!=touchX)
                    newX = newX + x - touchX;
                if(y!=touchY)
                    newY = newY + y - touchY;
                fillings.setPosition(newX, newY);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Clearing isTouched on release stops checkCollision from filling any further.
                fillings.isTouched = false;
                fillings.reset();
            }

        });
        propsBoard.addActor(fillings);

        // The brush drags by the same local-offset rule; its cleaning is done in the separate
        // gesture listener below, which only needs the brush to overlap a patch while it moves.
        brush = new Brush(assets.pass25atlas,assets);
        brush.setPosition(320-brush.getWidth()/2,-10);
        brush.setResetPosition(320-brush.getWidth()/2,-10);
        brush.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }else{
                    touchX = x;
                    touchY = y;
                    propsBoard.toFront();
                    brush.toFront();
                    if(cueGroup.getX()>=0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    return true;
                }
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = brush.getX(); float newY = brush.getY();
                if(x!=touchX)
                    newX = newX + x - touchX;
                if(y!=touchY)
                    newY = newY + y - touchY;
                brush.setPosition(newX, newY);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                brush.reset();
            }

        });
        // Only vertical strokes count. A pan event is counted when its deltaY has the opposite
        // sign to the patch's previous deltaY, or when either is zero, so each reversal of
        // direction counts once and steady movement one way does not. brushpanDirection1 and
        // brushpanDistance1 belong to tartarUp_2; the fields ending in 2 belong to tartarDown_5.
        brush.addListener(new ActorGestureListener(){

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX,
                            float deltaY) {

                if(tartarDown_5.getRectangle().overlaps(brush.getRectangle())&&tartarDown_5.isVisible()&&tartarDown_5.getColor().a>0){
                    if(brushpanDirection2*deltaY<=0){
                        brush.brush();
                        // Each counted event adds at most three quarters of the patch height, and
                        // the patch goes once the distance reaches 2.4 heights, so clearing a
                        // patch takes at least four counted strokes.
                        if(Math.abs(deltaY)>=tartarDown_5.getHeight()/4*3){
                            brushpanDistance2+=tartarDown_5.getHeight()/4*3;
                        }else{
                            brushpanDistance2+=Math.abs(deltaY);
                        }
                        // Alpha is 1 minus distance over three heights. For a 40-unit patch,
                        // counted strokes of 30 give alpha 0.75, 0.5 and 0.25; the fourth brings
                        // the distance to 120, and since 1 - 120/120 = 0 is not above 0.2 the
                        // patch flashes and hides.
                        if(1-brushpanDistance2/(3*tartarDown_5.getHeight())>0.2)
                            tartarDown_5.getColor().a = 1-brushpanDistance2/(3*tartarDown_5.getHeight());
                        else{
                            flashEfMg.showFlash(assets.teethPosition[1][5]);
                            tartarDown_5.getColor().a=0;
                            tartarDown_5.setVisible(false);
                        }
                    }
                    // Stored on every pan over the patch, counted or not, so that the next event
                    // is compared with the most recent direction.
                    brushpanDirection2 = deltaY;
                }
                // The same rule applies to the upper patch with its own fields, so one stroke can
                // work on both patches when the brush overlaps both.
                if(tartarUp_2.getRectangle().overlaps(brush.getRectangle())&&tartarUp_2.isVisible()&&tartarUp_2.getColor().a>0){
                    if(brushpanDirection1*deltaY<=0){
                        brush.brush();
                        if(Math.abs(deltaY)>=tartarUp_2.getHeight()/4*3){
                            brushpanDistance1+=tartarUp_2.getHeight()/4*3;
                        }else{
                            brushpanDistance1+=Math.abs(deltaY);
                        }
                        if(1-brushpanDistance1/(3*tartarUp_2.getHeight())>0.2)
                            tartarUp_2.getColor().a = 1-brushpanDistance1/(3*tartarUp_2.getHeight());
                        else{
                            flashEfMg.showFlash(assets.teethPosition[0][2]);
                            tartarUp_2.getColor().a=0;
                            tartarUp_2.setVisible(false);
                        }
                    }
                    brushpanDirection1 = deltaY;
                }
            }
        });
        propsBoard.addActor(brush);

        // _pliers lives in propsBoard but stays hidden until the drag handler shows it as a
        // preview.
        _pliers = new Pliers(assets.pass25atlas,assets);
        propsBoard.addActor(_pliers);
        _pliers.setVisible(false);

        pliers = new Pliers(assets.pass25atlas,assets);
        pliers.setPosition(400-pliers.getWidth()/2, -10);
        pliers.setResetPosition(400-pliers.getWidth()/2, -10);
        plierListener = new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }
                else{
                    touchX = x;
                    touchY = y;
                    propsBoard.toFront();
                    pliers.toFront();
                    // clip() runs at once on the press, while state 1 follows half a second later.
                    pliers.clip();
                    pliers.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable(){
                        public void run() { state = 1; }
                    })));

                    if(cueGroup.getX()>=0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    return true;
                }

            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = pliers.getX(); float newY = pliers.getY();
                if(x!=touchX)
                    newX = newX + x - touchX;
                if(y!=touchY)
                    newY = newY + y - touchY;
                pliers.setPosition(newX, newY);

                // badToothUp_1 is tested first, so when the pliers overlap both bad teeth the
                // preview goes to it. The preview is centred on the tooth with the pliers' top
                // edge at two thirds of the tooth's height: y = tooth y + 2/3 tooth height -
                // pliers height.
                if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle())&&badToothUp_1.isVisible()){
                    _pliers.resetPosition();
                    _pliers.setRotation(0);
                    _pliers.setPosition(badToothUp_1.getX()+badToothUp_1.getWidth()/2-pliers.getWidth()/2,badToothUp_1.getY()+badToothUp_1.getHeight()*2/3-pliers.getHeight());
                    _pliers.prepareForPull(badToothUp_1);
                    _pliers.setVisible(true);
                    _pliers.getColor().a= 0.5f;
                }else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
                    _pliers.resetPosition();
                    _pliers.setRotation(0);
                    _pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3-pliers.getHeight());
                    _pliers.prepareForPull(badToothUp_5);
                    _pliers.setVisible(true);
                    _pliers.getColor().a= 0.5f;
                }
                else{
                    // Away from every visible bad tooth, the preview is hidden.
                    _pliers.setVisible(false);
                }
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {

                // Dropping the pliers on a visible bad tooth clamps them: props are locked, the
                // pliers snap to the preview spot, removeTouchFocus ends this touch for the
                // listener, and clear() strips every listener and action from the pliers. From
                // then on only the tapping in checkCollision acts on them, until the pull finish
                // adds plierListener back.
                if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle())&&badToothUp_1.isVisible()){
                    _pliers.setVisible(false);
                    isUsingProp =true;
                    state=1;
                    pliers.setPosition(badToothUp_1.getX()+badToothUp_1.getWidth()/2-pliers.getWidth()/2,badToothUp_1.getY()+badToothUp_1.getHeight()*2/3-pliers.getHeight());
                    stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
                    pliers.clear();
                    pliers.prepareForPull(badToothUp_1);
                    AudioManager.getInstance().play(assets.sound_pliers_caught);
                    // The overlay hides at the clamp, leaving a gap that the replacement tooth
                    // later fills.
                    badToothUp_1.setVisible(false);
                    // teeth[0][2] moves above propsBoard in draw order so the neighbouring tooth
                    // covers the pliers; while the tartar still shows, tartarUp_2 and the flash
                    // are raised above that tooth again.
                    teeth[0][2].toFront();
                    if(tartarUp_2.getColor().a>0){
                        tartarUp_2.toFront();
                        flashEfMg.toFront();
                    }
                    // isPull lets checkCollision count taps; isCanInstallNewTeeth allows one later
                    // install fling.
                    isPull = true;
                    isCanInstallNewTeeth = true;
                }else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())&&badToothUp_5.isVisible()){
                    _pliers.setVisible(false);
                    isUsingProp =true;
                    state=1;
                    pliers.setPosition(badToothUp_5.getX()+badToothUp_5.getWidth()/2-pliers.getWidth()/2,badToothUp_5.getY()+badToothUp_5.getHeight()*2/3-pliers.getHeight());
                    stage.removeTouchFocus(plierListener, pliers, pliers, 0, 0);
                    pliers.clear();
                    pliers.prepareForPull(badToothUp_5);
                    AudioManager.getInstance().play(assets.sound_pliers_caught);
                    badToothUp_5.setVisible(false);
                    // The same layering for the other side: teeth[0][6], and decay4 while it is
                    // visible, are drawn over the pliers.
                    teeth[0][6].toFront();
                    if(decay4.isVisible())
                        decay4.toFront();
                    isPull = true;
                    isCanInstallNewTeeth = true;
                }else{
                    // A drop anywhere else returns the face to idle and resets the pliers.
                    state=0;
                    pliers.reset();
                }
            }
        };
        pliers.addListener(plierListener);
        propsBoard.addActor(pliers);

        //		glasstweezers
        glasstweezers = new Glasstweezers(assets.pass25atlas,assets);
        glasstweezers.setPosition(240-glasstweezers.getWidth()/2, -20);
        glasstweezers.setResetPosition(240-glasstweezers.getWidth()/2, -20);
        glasstweezersListener = new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if(isUsingProp){
                    return false;
                }
                else{
                    touchX = x;
                    touchY = y;
                    propsBoard.toFront();
                    glasstweezers.isTouched = true;
                    glasstweezers.toFront();

                    if(cueGroup.getX()>=0)
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    return true;
                }

            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float newX = glasstweezers.getX(); float newY = glasstweezers.getY();
                if(x!=touchX)
                    newX = newX + x - touchX;
                if(y!=touchY)
                    newY = newY + y - touchY;
                glasstweezers.setPosition(newX, newY);

            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                glasstweezers.isTouched = false;
                glasstweezers.reset();
            }

        };
        glasstweezers.addListener(glasstweezersListener);
        propsBoard.addActor(glasstweezers);


//		_____________Cue
        cueGroup = new Group();
        // Tapping the cue board toggles it between shown (x 0) and tucked (x -131), with x -50 as
        // the dividing line; a tap while a move is still running is ignored, so a tap cannot stack
        // a second move.
        cueGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(cueGroup.getActions().size==0){
                    if(cueGroup.getX()<=-50){
                        // Resetting cueShowTime gives the board a fresh 6 seconds before it tucks
                        // away again.
                        cueShowTime=0;
                        cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(),0.3f));
                    }else{
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    }
                }
            }
        });
        // A fling right shows a tucked board and a fling left tucks a shown one; any other fling
        // does nothing.
        cueGroup.addListener(new ActorGestureListener(){
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY,
                              int button) {
                if(cueGroup.getActions().size==0){
                    if(cueGroup.getX()<=-50&&velocityX>0){
                        cueShowTime=0;
                        cueGroup.addAction(Actions.moveTo(0, 730-cue_board.getHeight(),0.3f));
                    }else if(cueGroup.getX()>-50&&velocityX<0){
                        cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
                    }
                }
            }
        });
        stage.addActor(cueGroup);

        cue_board =  new Image(assets.publicatlas.findRegion("cue_board"));
        cueGroup.addActor(cue_board);
        // Starts fully off the left edge, and GameStart slides it to x 0. The origin at its centre
        // makes the tick wiggle rotate it in place.
        cueGroup.setPosition(0-cue_board.getWidth(),730- cue_board.getHeight());
        cueGroup.setOrigin(cue_board.getWidth()/2, cue_board.getHeight()/2);

        // Checkboxes form a 2 by 2 grid: i % 2 picks the column, 58 units apart, and i / 2 picks
        // the row, 45 units down. For i = 3, x = 45 + 58 = 103 and y = board height - 100.
        cue_checkbox = new Image[4];
        for(int i=0;i<cue_checkbox.length;i++){
            cue_checkbox[i]=new Image(assets.publicatlas.findRegion("cue_checkbox"));
            cue_checkbox[i].setPosition(45+i%2*(50+8), cue_board.getHeight()-55-i/2*45);
            cueGroup.addActor(cue_checkbox[i]);
        }
        cue_tick = new Image[4];
        // Ticks share the checkbox positions and start hidden; cueBoardUpdate shows one when its
        // task is done, and that visibility also marks the task as already rewarded.
        for(int i=0;i<cue_tick.length;i++){
            cue_tick[i]=new Image(assets.publicatlas.findRegion("cue_tick"));
            cue_tick[i].setPosition(45+i%2*(50+8), cue_board.getHeight()-55-i/2*45);
            cue_tick[i].setOrigin(cue_tick[i].getWidth()/2, cue_tick[i].getHeight()/2);
            cue_tick[i].setVisible(false);
            cueGroup.addActor(cue_tick[i]);
        }
        cue_mark = new Image[4];
        cue_image = new Image[4];
        // The order matches the ticks in cueBoardUpdate: 0 all decay drilled, 1 all decays filled
        // and hidden, 2 tartar brushed, 3 both bad teeth replaced.
        cue_image[0]=new Image(assets.pass25atlas.findRegion("cue_dianzuan"));
        cue_image[1]=new Image(assets.pass25atlas.findRegion("cue_fillings"));
        cue_image[2]=new Image(assets.pass25atlas.findRegion("cue_brush"));
        cue_image[3]=new Image(assets.pass25atlas.findRegion("cue_pliers"));

        // Each question mark and tool image share one slot to the left of its checkbox; the image
        // takes the mark's place when the task is ticked.
        for(int i=0;i<cue_image.length;i++){
            cue_mark[i]=new Image(assets.publicatlas.findRegion("question_mark"));
            cue_mark[i].setPosition(10+i%2*(50+8), cue_board.getHeight()-60-i/2*45);
            cueGroup.addActor(cue_mark[i]);
            cue_image[i].setPosition(10+i%2*(50+8), cue_board.getHeight()-60-i/2*45);
            cue_image[i].setVisible(false);
            cueGroup.addActor(cue_image[i]);
        }

        great = new ShowGreat(assets.publicatlas);
        ui_stage.addActor(great);


        //		_______________timing
        initTotalTime(60);
        initTiming();

        //		____________Clear
        initClear();


        // Starts at x -90, off the left edge, and GameStart slides it to x 10; a click after the
        // finish does nothing.
        Button.ButtonStyle pauseButtonStyle = new Button.ButtonStyle();
        pauseButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_pause"));
        pauseButton = new NewButton(pauseButtonStyle);
        pauseButton.setPosition(-90, 800-pauseButton.getHeight()-10);
        pauseButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                if(!gameIsFinish){
                    AudioManager.getInstance().play(assets.sound_button_short);
                    // Message 5 goes to the activity handler only for players without ad-free
                    // status.
                    if(!Data.getInstance().isAdFree())
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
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
        pause_black_cover.setPosition(0,0);
        // The empty ClickListener makes the dim cover accept touches, so taps on it while paused
        // count as handled there.
        pause_black_cover.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
        ui_stage.addActor(pause_black_cover);
        pause_black_cover.setVisible(false);

        pauseGroup = new Group();
        pauseGroup.setPosition(20, 325);
        ui_stage.addActor(pauseGroup);

        pauseGroup.setVisible(false);

        // A nine-patch with 20-unit borders and a 400 by 160 middle gives a 440 by 200 board; at x
        // 20 it is centred on the 480-wide stage.
        NinePatch patch = new NinePatch(assets.publicatlas.findRegion("settlement_panel"),20,20,20,20);
        patch.setMiddleHeight(160);
        patch.setMiddleWidth(400);
        pauseBoard = new Image(patch);
        pauseGroup.addActor(pauseBoard);


        pauseTitle = new Image(assets.publicatlas.findRegion("title_pause"));
        // The title's centre sits on the board's top edge.
        pauseTitle.setPosition(pauseBoard.getWidth()/2-pauseTitle.getWidth()/2,pauseBoard.getHeight()-pauseTitle.getHeight()/2);
        pauseGroup.addActor(pauseTitle);

        Button.ButtonStyle quitButtonStyle = new Button.ButtonStyle();
        quitButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_quit"));
        quitButton = new NewButton(quitButtonStyle);
        quitButton.setPosition(30,40);
        // Quitting switches screens at once instead of through isCanSetScreen, unloading the same
        // atlases as render() does, then logs the first-quit event once.
        quitButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().stopMusic();
                AudioManager.getInstance().play(assets.sound_button_long);

                if(mainGame.pTypeIsLow){
                    assets.manager.unload("data/pass25atlas_low.atlas");
                    assets.manager.unload("data/bg3atlas_low.atlas");

                    mainGame.loadingResoureScreen.setState(49);
                    mainGame.setScreen(mainGame.loadingResoureScreen);
                }else{
                    assets.manager.unload("data/pass25atlas.atlas");
                    assets.manager.unload("data/bg3atlas.atlas");
                    mainGame.setScreen(mainGame.selectTimingScreen);
                }

                if (!Data.getInstance().getFlurryPrefs().getBoolean("level3_25", false)){
                    Map<String, String> flurry = new HashMap<String, String>();
                    flurry.put("level3", "level3_25");
                    FlurryAgent.logEvent("level", flurry);
                    Data.getInstance().getFlurryPrefs().putBoolean("level3_25", true);
                    Data.getInstance().getFlurryPrefs().flush();
                }
            }
        });
        pauseGroup.addActor(quitButton);

        Button.ButtonStyle replayButtonStyle = new Button.ButtonStyle();
        replayButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_replay"));
        replayButton = new NewButton(replayButtonStyle);
        replayButton.setPosition(pauseBoard.getWidth()/2-replayButton.getWidth()/2, 40);
        // Replaying depends on useEnergy(). On success the same screen is set again, relying on
        // show() to reset state through init() and rebuild both stages; otherwise a prompt appears
        // and prompt_state is set to 1.
        replayButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                if(Data.getInstance().useEnergy()){
                    Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                    AudioManager.getInstance().stopMusic();
                    AudioManager.getInstance().play(assets.sound_button_long);
                    mainGame.setScreen(mainGame.level25Screen);
                }else{
                    showPrompt("No energy, please wait OR buy");
                    prompt_state=1;
                }
            }
        });
        pauseGroup.addActor(replayButton);

        Button.ButtonStyle continueButtonStyle = new Button.ButtonStyle();
        continueButtonStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_continue"));
        continueButton = new NewButton(continueButtonStyle);
        continueButton.setPosition(pauseBoard.getWidth()-continueButton.getWidth()-30, 40);
        // Continue hides the pause layer and clears gameIsPause so that render() resumes game
        // logic; it also sends message 6.
        continueButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_short);
                Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
                pauseGroup.setVisible(false);
                pause_black_cover.setVisible(false);
                gameIsPause = false;
            }
        });
        pauseGroup.addActor(continueButton);

        //		Result
        frame = new Image(assets.publicatlas.findRegion("frame"));
        // The result layer, made of the frame, a white flash cover and the done button, stays
        // hidden or off screen until gameOver plays the finish sequence.
        ui_stage.addActor(frame);
        frame.setVisible(false);

        flashCover = new Image(assets.publicatlas.findRegion("white_cover"));
        flashCover.setSize(480, 800);
        flashCover.getColor().a=0;
        ui_stage.addActor(flashCover);
        flashCover.setVisible(false);

        Button.ButtonStyle buttondoneStyle = new Button.ButtonStyle();
        buttondoneStyle.up = new TextureRegionDrawable(assets.publicatlas.findRegion("button_done"));
        done = new NewButton(buttondoneStyle);
        // done starts 100 units below the screen and disabled; gameOver slides it up and enables
        // it, and the Back handler checks that enabled state.
        done.setPosition(240-done.getWidth()/2, -100);
        done.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_long);

                if(mainGame.pTypeIsLow){
                    assets.manager.unload("data/pass25atlas_low.atlas");
                    assets.manager.unload("data/bg3atlas_low.atlas");

                    mainGame.loadingResoureScreen.setState(49);
                    mainGame.setScreen(mainGame.loadingResoureScreen);
                }else{
                    assets.manager.unload("data/pass25atlas.atlas");
                    assets.manager.unload("data/bg3atlas.atlas");
                    mainGame.setScreen(mainGame.selectTimingScreen);
                }
            }
        });
        ui_stage.addActor(done);
        done.setTouchable(Touchable.disabled);

        flashSpine = new FlashSpine(assets,batch);
        ui_stage.addActor(flashSpine);

        photoSpine = new PhotoSpine(assets,batch);
        ui_stage.addActor(photoSpine);


        // Black cover that fades out over 0.2 s when the screen opens and then hides itself.
        transformEffect = new Image(assets.publicatlas.findRegion("black_cover"));
        transformEffect.setSize(480, 800);
        transformEffect.addAction(Actions.sequence(Actions.fadeOut(0.2f),Actions.run(new Runnable() {
            public void run() {
                transformEffect.setVisible(false);
            }
        })));
        ui_stage.addActor(transformEffect);



        // super.show() runs once every actor exists, and GameStart follows to begin the slide-in.
        super.show();

        GameStart();
        // level1_25 is logged only the first time, through its preference flag; relevel1_25 is
        // logged on every entry.
        if (!Data.getInstance().getFlurryPrefs().getBoolean("level1_25", false)){
            Map<String, String> flurry = new HashMap<String, String>();
            flurry.put("level1", "level1_25");
            FlurryAgent.logEvent("level", flurry);
            Data.getInstance().getFlurryPrefs().putBoolean("level1_25", true);
            Data.getInstance().getFlurryPrefs().flush();
        }
        Map<String, String> flurryInstall = new HashMap<String, String>();
        flurryInstall.put("relevel1", "relevel1_25");
        FlurryAgent.logEvent("relevel", flurryInstall);
    }

    /**
     * Empties the world stage after the inherited hide; the stage object itself is replaced by the
     * next show().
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

    /**
     * stage exists only after show(), so the null check covers disposal of a screen that was never
     * shown.
     */
    @Override
    public void dispose() {
        super.dispose();
        if(stage!=null)
            stage.dispose();
    }

    /**
     * Slides the pause button, cue board, props board and timer group in over 0.5 s and fades in
     * the clear tool. Actions.after waits for the pause button's slide, so the countdown starts
     * only once the button has arrived.
     */
    @Override
    void GameStart() {
        AudioManager.getInstance().play(assets.sound_pass_begin);
        pauseButton.addAction(Actions.moveTo(10, pauseButton.getY(), 0.5f,Interpolation.pow2Out));
        pauseButton.addAction(Actions.after(Actions.run(new Runnable(){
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
     * Runs on each started, unpaused frame. The drill works on the first decay, in order 1 to 4,
     * whose rectangle contains the drill tip; the fillings apply to the first decay that is
     * drilled clear and still has cavities; the pliers respond to taps only while clamped on a bad
     * tooth.
     */
    public void checkCollision(){
        if(dianZuan.isTouched&&decay1.getRectangle().contains(dianZuan.getZuantouPoint())){
            decay1.beHealing();
            // While the decay layer still has alpha, the drill animates as working and the face
            // shows state 2. Once the layer is gone the drill goes back to moving and state 2
            // falls to 0, leaving states 1 and 3 alone.
            if(decay1.decay.getColor().a>0){
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state=2;
                // fear_value rises once, on the first decay drilled, whichever it is.
                if(!isUseDianZuan){
                    fear_value+=1;
                    isUseDianZuan=true;
                }
            }else{
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state==2) state=0;
            }
        }else if(dianZuan.isTouched&&decay2.getRectangle().contains(dianZuan.getZuantouPoint())){
            decay2.beHealing();
            if(decay2.decay.getColor().a>0){
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state=2;
                if(!isUseDianZuan){
                    fear_value+=1;
                    isUseDianZuan=true;
                }
            }else{
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state==2) state=0;
            }
        }else if(dianZuan.isTouched&&decay3.getRectangle().contains(dianZuan.getZuantouPoint())){
            decay3.beHealing();
            if(decay3.decay.getColor().a>0){
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state=2;
                if(!isUseDianZuan){
                    fear_value+=1;
                    isUseDianZuan=true;
                }
            }else{
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state==2) state=0;
            }
        }else if(dianZuan.isTouched&&decay4.getRectangle().contains(dianZuan.getZuantouPoint())){
            decay4.beHealing();
            if(decay4.decay.getColor().a>0){
                dianZuan.setState(DianZuan.DianZuanState.Working);
                state=2;
                if(!isUseDianZuan){
                    fear_value+=1;
                    isUseDianZuan=true;
                }
            }else{
                dianZuan.setState(DianZuan.DianZuanState.Moving);
                if(state==2) state=0;
            }
        }else{
            // Off every decay, a working drill stops and a drilling face returns to idle.
            if(dianZuan.getState()==DianZuan.DianZuanState.Working)
                dianZuan.setState(DianZuan.DianZuanState.Moving);
            if(state==2)	state=0;
        }

        // Filling needs the prop held, the decay layer fully gone, the cavities still showing and
        // the rectangles overlapping; at most one decay is filled per frame.
        if(fillings.isTouched&&decay1.decay.getColor().a<=0&&
                decay1.getRectangle().overlaps(fillings.getRectangle())&&decay1.cavities.getColor().a>0){
            fillings.squeeze();
            decay1.beFill();
        }else if(fillings.isTouched&&decay2.decay.getColor().a<=0&&
                decay2.getRectangle().overlaps(fillings.getRectangle())&&decay2.cavities.getColor().a>0){
            fillings.squeeze();
            decay2.beFill();
        }else if(fillings.isTouched&&decay3.decay.getColor().a<=0&&
                decay3.getRectangle().overlaps(fillings.getRectangle())&&decay3.cavities.getColor().a>0){
            fillings.squeeze();
            decay3.beFill();
        }else if(fillings.isTouched&&decay4.decay.getColor().a<=0&&
                decay4.getRectangle().overlaps(fillings.getRectangle())&&decay4.cavities.getColor().a>0){
            fillings.squeeze();
            decay4.beFill();
        }

        // The rectangle test uses the bad tooth's area even after its overlay is hidden, since the
        // pliers were snapped onto it at the clamp. Gdx.input.justTouched() is true for a new
        // touch anywhere on screen, so any tap while clamped counts.
        if(pliers.getRectangle().overlaps(badToothUp_1.getRectangle())){
            if(isPull){
                if(Gdx.input.justTouched()){
                    if(!isUsePilers){
                        fear_value+=1;
                        isUsePilers=true;
                    }
                    state = 3;
                    touchTimes++;
                    // Taps one to five each jiggle the pliers 4 units down and back; the sixth
                    // makes touchTimes 6 and pulls the tooth.
                    if(touchTimes>5){
                        AudioManager.getInstance().play(assets.sound_pliers_working_finish);
                        // The finish clears the jiggle, drops the pliers 70 units, raises the
                        // props board and pliers to the front, and slides them off the right edge
                        // to (480, 170) before the replacement tooth appears.
                        pliers.clearActions();
                        pliers.addAction(Actions.sequence(Actions.moveBy(0,-70, 0.3f,Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
                            public void run() { propsBoard.toFront(); pliers.toFront(); }
                        }),Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable(){
                            public void run() {
                                // The replacement starts 50 units below its slot at zero alpha,
                                // fades in over 0.5 s and bobs 5 units up and down until it is
                                // installed.
                                teeth[0][1].setPosition(assets.teethPosition[0][1].x,assets.teethPosition[0][1].y-50);
                                teeth[0][1].getColor().a=0;
                                teeth[0][1].setVisible(true);
                                teeth[0][1].addAction(Actions.parallel(Actions.alpha(1, 0.5f),
                                        Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));
                                teeth[0][1].addListener(new ActorGestureListener(){
                                    @Override
                                    public void fling(InputEvent event,float velocityX, float velocityY, int button) {
                                        // A fling with positive velocityY installs the tooth once:
                                        // the listener removes itself, the bob stops and the tooth
                                        // slides into its slot. The healed flag is set only after
                                        // that slide ends, while the props unlock right away.
                                        if(velocityY>0&&isCanInstallNewTeeth){
                                            isCanInstallNewTeeth=false;
                                            teeth[0][1].removeListener(this);
                                            teeth[0][1].clearActions();
                                            teeth[0][1].getColor().a=1;
                                            teeth[0][1].addAction(Actions.moveTo(assets.teethPosition[0][1].x,assets.teethPosition[0][1].y, 0.5f));
                                            teeth[0][1].addAction(Actions.after(Actions.run(new Runnable() {
                                                public void run() {
                                                    badToothUp_1IsHealed=true;
                                                }
                                            })));
                                            isUsingProp=false;
                                        }
                                    }
                                });
                                // pliers.clear() at the clamp removed plierListener, so it is
                                // added back here along with the reset position.
                                state=0;
                                pliers.resetPosition();
                                pliers.addListener(plierListener);
                            }})));
                        // Reset at once so that taps during the finish animation are not counted
                        // toward another pull.
                        isPull = false;
                        touchTimes=0;
                    }else{
                        AudioManager.getInstance().play(assets.sound_pliers_working);
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
                    }
                }

            }
        }else if(pliers.getRectangle().overlaps(badToothUp_5.getRectangle())){
            // The same pull sequence for badToothUp_5, ending with badToothUp_5IsHealed set.
            if(isPull){
                if(Gdx.input.justTouched()){
                    if(!isUsePilers){
                        fear_value+=1;
                        isUsePilers=true;
                    }
                    state = 3;
                    touchTimes++;
                    if(touchTimes>5){
                        AudioManager.getInstance().play(assets.sound_pliers_working_finish);
                        pliers.clearActions();
                        pliers.addAction(Actions.sequence(Actions.moveBy(0,-70, 0.3f,Interpolation.pow4Out),Actions.delay(0.2f),Actions.run(new Runnable(){
                            public void run() { propsBoard.toFront();pliers.toFront(); }
                        }),Actions.moveTo(480, 170, 0.5f), Actions.run(new Runnable(){
                            public void run() {
                                teeth[0][5].setPosition(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y-50);
                                teeth[0][5].getColor().a=0;
                                teeth[0][5].setVisible(true);
                                teeth[0][5].addAction(Actions.parallel(Actions.alpha(1, 0.5f),
                                        Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 0.5f),Actions.moveBy(0, -5, 0.5f)))));
                                teeth[0][5].addListener(new ActorGestureListener(){
                                    @Override
                                    public void fling(InputEvent event,float velocityX, float velocityY, int button) {
                                        if(velocityY>0&&isCanInstallNewTeeth){
                                            isCanInstallNewTeeth=false;
                                            teeth[0][5].removeListener(this);
                                            teeth[0][5].clearActions();
                                            teeth[0][5].getColor().a=1;
                                            teeth[0][5].addAction(Actions.moveTo(assets.teethPosition[0][5].x,assets.teethPosition[0][5].y, 0.5f));
                                            teeth[0][5].addAction(Actions.after(Actions.run(new Runnable() {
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
                            }})));
                        isPull = false;
                        touchTimes=0;
                    }else{
                        AudioManager.getInstance().play(assets.sound_pliers_working);
                        pliers.addAction(Actions.sequence(Actions.moveBy(0, -4, 0.05f),Actions.moveBy(0, 4, 0.05f)));
                    }
                }
            }
        }

    }

    /**
     * Maps state to a face drawn at (111, 446) on each unpaused frame. Only state 0 looks at
     * fear_value, picking the first idle face below 2 and the second from 2 up; any other state
     * value leaves the last face in place.
     */
    public void chooseExpression() {
        switch(state){
            case 0:
                if(fear_value<2)
                    expressionAct.setExpression(expressionManager.pass1state0_0, 111, 446);
                else
                    expressionAct.setExpression(expressionManager.pass1state0_1, 111, 446);
                break;
            case 1:
                expressionAct.setExpression(expressionManager.pass1state1,111,446);
                break;
            case 2:
                expressionAct.setExpression(expressionManager.pass1state2,111,446);
                break;
            case 3:
                expressionAct.setExpression(expressionManager.pass1state3,111,446);
                break;
        }
    }


    /**
     * Tucks the cue board away after 6 s on screen, and ticks each finished task once; each tick
     * hides the question mark, shows the tool image, wiggles the board and shows the great
     * message.
     */
    void cueBoardUpdate(float delta) {
        if(cueGroup.getX()>=0){
            cueShowTime+=delta;
            // The action-count check keeps the auto-hide from starting during a slide or wiggle;
            // cueShowTime keeps growing meanwhile, so the hide happens on the first idle frame.
            if(cueShowTime>=6&&cueGroup.getActions().size==0){
                cueShowTime=0;
                cueGroup.addAction(Actions.moveTo(-131, 730-cue_board.getHeight(),0.3f));
            }
        }

        // Tick 0 needs every decay layer faded to zero; the check on the tick's own visibility
        // stops the reward from repeating on later frames.
        if(decay1.decay.getColor().a<=0&&decay2.decay.getColor().a<=0&&decay3.decay.getColor().a<=0&&decay4.decay.getColor().a<=0&&
                !cue_tick[0].isVisible()){
            cue_mark[0].setVisible(false);
            cue_image[0].setVisible(true);
            cue_tick[0].setVisible(true);
            // Rotations of 5, -10 and 5 degrees over 0.4 s net to zero, so the board ends where it
            // started.
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Tick 1 needs all four Decay actors hidden.
        if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()&&!decay4.isVisible()&&
                !cue_tick[1].isVisible()){
            cue_mark[1].setVisible(false);
            cue_image[1].setVisible(true);
            cue_tick[1].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }

        // Tick 2 needs both tartar patches hidden, whether by brushing or by the clear tool.
        if(!tartarDown_5.isVisible()&&!tartarUp_2.isVisible()&&!cue_tick[2].isVisible()){
            cue_mark[2].setVisible(false);
            cue_image[2].setVisible(true);
            cue_tick[2].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }
        // Tick 3 needs both healed flags.
        if(badToothUp_1IsHealed&&badToothUp_5IsHealed&&!cue_tick[3].isVisible()){
            cue_mark[3].setVisible(false);
            cue_image[3].setVisible(true);
            cue_tick[3].setVisible(true);
            cueGroup.addAction(Actions.sequence(Actions.rotateBy(5, 0.1f),Actions.rotateBy(-10, 0.2f), Actions.rotateBy(5, 0.1f)));
            great.showGreat();
        }

        // Once all four tasks are ticked the clear tool is disabled; the call is skipped when
        // clearGroup is already untouchable.
        if(cue_tick[0].isVisible()&&cue_tick[1].isVisible()&&cue_tick[2].isVisible()&&cue_tick[3].isVisible()){
            if(clearGroup.getTouchable()!=Touchable.disabled)
                clearDisable();
        }
    }

    /**
     * Clear-tool action. It removes only the first category still present: decays first, then
     * tartar, then the bad teeth. Each removal runs 0.2 s after its flash through RemoveFlash, and
     * flurryFirstUse(25) is called on every use. Decays removed this way also get their decay
     * alpha set to 0, which satisfies ticks 0 and 1 together.
     */
    @Override
    public void removeDisease() {
        if(decay1.isVisible()||decay2.isVisible()||decay3.isVisible()||decay4.isVisible()){
            if(decay1.isVisible()){
                RemoveFlash(assets.teethPosition[1][2],new Runnable() {
                    @Override
                    public void run() {
                        decay1.decay.getColor().a=0;
                        decay1.setVisible(false);
                    }
                });
            }
            if(decay2.isVisible()){
                RemoveFlash(assets.teethPosition[1][6],new Runnable() {
                    @Override
                    public void run() {
                        decay2.decay.getColor().a=0;
                        decay2.setVisible(false);
                    }
                });
            }
            if(decay3.isVisible()){
                RemoveFlash(assets.teethPosition[0][0],new Runnable() {
                    @Override
                    public void run() {
                        decay3.decay.getColor().a=0;
                        decay3.setVisible(false);
                    }
                });
            }
            if(decay4.isVisible()){
                RemoveFlash(assets.teethPosition[0][6],new Runnable() {
                    @Override
                    public void run() {
                        decay4.decay.getColor().a=0;
                        decay4.setVisible(false);
                    }
                });
            }
        }else if(tartarDown_5.isVisible()||tartarUp_2.isVisible()){
            if(tartarDown_5.isVisible()){
                RemoveFlash(assets.teethPosition[1][5],new Runnable() {
                    @Override
                    public void run() {
                        tartarDown_5.setVisible(false);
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
        }else if(!badToothUp_1IsHealed||!badToothUp_5IsHealed){
            // A bad tooth cleared this way skips the pull: its overlay hides, its healed flag is
            // set and the normal tooth image is shown.
            if(!badToothUp_1IsHealed){
                RemoveFlash(assets.teethPosition[0][1],new Runnable() {
                    @Override
                    public void run() {
                        badToothUp_1IsHealed=true;
                        badToothUp_1.setVisible(false);
                        teeth[0][1].setVisible(true);
                    }
                });
            }
            if(!badToothUp_5IsHealed){
                RemoveFlash(assets.teethPosition[0][5],new Runnable() {
                    @Override
                    public void run() {
                        badToothUp_5IsHealed=true;
                        badToothUp_5.setVisible(false);
                        teeth[0][5].setVisible(true);
                    }
                });
            }

        }
        flurryFirstUse(25);
    }


    /**
     * Takes a flash from flashPool, shows it at the point on ui_stage and, after 0.2 s, runs the
     * given removal and then returns the flash to the pool.
     */
    void RemoveFlash(Vector2 point,Runnable runnable){
        final float delayTime = 0.2f;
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
     * The same as the Vector2 version, for a bare x and y.
     */
    void RemoveFlash(float x,float y,Runnable runnable){
        final float delayTime = 0.2f;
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
     * Finishes the level on the first frame where all decays and tartar are hidden and both bad
     * teeth are healed; gameIsFinish keeps it from firing twice.
     */
    public void gameOver(){
        if(!decay1.isVisible()&&!decay2.isVisible()&&!decay3.isVisible()&&!decay4.isVisible()
                &&!tartarDown_5.isVisible()&&!tartarUp_2.isVisible()&&badToothUp_1IsHealed&&badToothUp_5IsHealed
                &&!gameIsFinish){
            gameIsFinish=true;

            // After a 1 s delay the props board slides down. When it lands, the music stops, the
            // photo is taken and a white flash fades in over 0.3 s; then the frame appears,
            // gameIsPause freezes the game, the flash fades out over 0.5 s, and 0.5 s later done
            // slides up and is enabled.
            stage.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable(){
                public void run() {
                    propsBoard.addAction(Actions.sequence(
                            Actions.moveTo(propsBoard.getX(), -250, 0.5f,Interpolation.pow2In),
                            Actions.run(new Runnable(){
                                public void run() {
                                    AudioManager.getInstance().stopMusic();
                                    AudioManager.getInstance().play(assets.sound_pass_settlement);
                                    photoSpine.takePhoto();
                                    flashCover.addAction(Actions.sequence(Actions.visible(true),
                                            Actions.fadeIn(0.3f,Interpolation.pow3In),Actions.run(new Runnable(){
                                        public void run() {
                                            frame.setVisible(true);
                                            gameIsPause = true;
                                            flashSpine.showFlash();
                                        }}),Actions.fadeOut(0.5f),Actions.visible(false), Actions.delay(0.5f),Actions.run(new Runnable(){
                                        public void run() {
                                            // The target y adds 64 density units converted to the
                                            // 800-unit stage height: 20 + 64 * density * 800 /
                                            // screen height. With density 2 on a 1600-pixel screen
                                            // that gives 20 + 64 = 84.
                                            done.addAction(Actions.moveTo(240-done.getWidth()/2, 20+64*Gdx.graphics.getDensity()*800/Gdx.graphics.getHeight(),0.3f,Interpolation.pow2Out));

                                            done.addAction(Actions.after(Actions.run(new Runnable(){
                                                public void run() {
                                                    done.setTouchable(Touchable.enabled);
                                                    // Message 5, and message 9 when getInterrupt() is 2
                                                    // or more, go to the activity handler only for
                                                    // players without ad-free status.
                                                    if(!Data.getInstance().isAdFree()){
                                                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(5);
                                                        if(Data.getInstance().getInterrupt()>=2){
                                                            Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                                                        }
                                                    }
                                                }})));
                                        }})));

                                }
                            })
                    ));


                    // The pause button, cue board, timer and clear tool leave together with the
                    // props board.
                    pauseButton.addAction(Actions.moveTo(0-pauseButton.getWidth(),pauseButton.getY(),0.5f,Interpolation.pow2In));
                    cueGroup.addAction(Actions.moveTo(0-cue_board.getWidth(),cueGroup.getY(),0.5f,Interpolation.pow2In));

                    moveOutTimingGroup();

                    fadeOutClear();
                }
            })));

            // The pass25 flag is saved the moment the level is won, before the finish animation
            // plays.
            Data.getInstance().getPrefs().putBoolean("pass25", true);
            Data.getInstance().getPrefs().flush();

            // Cancelling touch focus ends any drag in progress, and isUsingProp refuses new prop
            // presses.
            stage.cancelTouchFocus();
            isUsingProp =true;

            // level2_25 is logged only the first time; relevel2_25 is logged on every win.
            if (!Data.getInstance().getFlurryPrefs().getBoolean("level2_25", false)){
                Map<String, String> map = new HashMap<String, String>();
                map.put("level2", "level2_25");
                FlurryAgent.logEvent("level", map);
                Data.getInstance().getFlurryPrefs().putBoolean("level2_25", true);
                Data.getInstance().getFlurryPrefs().flush();
            }
            Map<String, String> passFlurry = new HashMap<String, String>();
            passFlurry.put("relevel2", "relevel2_25");
            FlurryAgent.logEvent("relevel", passFlurry);
        }
    }

    /**
     * Back button on the failure screen: unloads the level atlases and leaves the same way as
     * quitting from pause, without the analytics event.
     */
    @Override
    void failedBackClick() {
        AudioManager.getInstance().play(assets.sound_button_long);
        if(mainGame.pTypeIsLow){
            assets.manager.unload("data/pass25atlas_low.atlas");
            assets.manager.unload("data/bg3atlas_low.atlas");

            mainGame.loadingResoureScreen.setState(49);
            mainGame.setScreen(mainGame.loadingResoureScreen);
        }else{
            assets.manager.unload("data/pass25atlas.atlas");
            assets.manager.unload("data/bg3atlas.atlas");
            mainGame.setScreen(mainGame.selectTimingScreen);
        }
    }


    /**
     * The same energy check and replay as the pause menu's replay button.
     */
    @Override
    void failedReplayClick() {
        if(Data.getInstance().useEnergy()){
            Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(6);
            AudioManager.getInstance().stopMusic();
            AudioManager.getInstance().play(assets.sound_button_long);
            mainGame.setScreen(mainGame.level25Screen);
        }else{
            showPrompt("No energy, please wait OR buy");
            prompt_state=1;
        }
    }

    /**
     * Level-specific failure work: ends any drag, locks the props and logs a failed event.
     */
    @Override
    void GameFailedOther() {
        stage.cancelTouchFocus();
        isUsingProp = true;
        Map<String, String> flurry = new HashMap<String, String>();
        flurry.put("failednum", "failed_01");
        FlurryAgent.logEvent("failed", flurry);
    }

}
