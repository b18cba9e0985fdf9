/*
 * Shows the instruction screen that comes before the germ-tapping game. It types out a hint in a
 * dialogue box and shows a scaled-down still of the game board with one germ peeking out, plus a
 * tap animation and a Next button. show() first loads the game's atlases and background music
 * synchronously, picking the low or full-quality atlas files from mainGame.pTypeIsLow, then builds
 * a fresh 480x800 Stage. render() reveals the hint one character per tick; once the whole text is
 * shown it stops the subtitle sound and reveals Next, which switches to
 * mainGame.whack_a_moleScreen. hide() clears the stage, and show() rebuilds everything on the next
 * visit.
 */
package com.ixvelor.thedentist.games.whack_a_mole;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.NewButton;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.widgets.GuideTap;

public class Game3PreScreen implements Screen {

    TheDentist mainGame;
    SpriteBatch batch;
    Assets assets;

    //舞台对象
    Stage stage;
    //滴答对象
    float tempTime;

    Image background;

    //对话框组
    Group dialogueGroup;
    //对话框
    Image dialogBox;
    //对话内容
    String currentString;
    /**
     * finalString is the full hint, currentString is the prefix already on screen, and subNumber
     * is that prefix's length; render() and the click listeners share these three fields.
     */
    String finalString;
    int subNumber;
    //对话内容LABEL
    Label dialogueLabel;
    //游戏屏幕
    Group gameScreen;

    Image gameBackground;
    Image upTooth_0;
    Image upTooth_1;
    Image downTooth_0;
    Image downTooth_1;
    Image bacterial;

    Image guide_frame;//引导面板框
    GuideTap tap;//点击动画
    NewButton nextButton;

    public Game3PreScreen(TheDentist theDentist, SpriteBatch spriteBatch, Assets assets) {
        this.mainGame = theDentist;
        this.batch = spriteBatch;
        this.assets = assets;
    }

    @Override
    public void show() {
        // Each atlas is loaded only if the manager does not already hold it; when it is already
        // loaded, the existing assets.game3atlas and assets.game3_jatlas references are used as
        // they are.
        if (mainGame.pTypeIsLow) {
            if (!assets.manager.isLoaded("data/game3atlas_low.atlas")) {
                assets.manager.load("data/game3atlas_low.atlas", TextureAtlas.class);
                // Busy-waits on update() until the load queue is done, so show() blocks until the
                // atlas is in memory; the findRegion calls further down need it loaded.
                while (true) {
                    if (assets.manager.update()) {
                        break;
                    }
                }
                assets.game3atlas = assets.manager.get("data/game3atlas_low.atlas", TextureAtlas.class);
            }
            if (!assets.manager.isLoaded("data/game3_jatlas_low.atlas")) {
                assets.manager.load("data/game3_jatlas_low.atlas", TextureAtlas.class);
                while (true) {
                    if (assets.manager.update()) {
                        break;
                    }
                }
                assets.game3_jatlas = assets.manager.get("data/game3_jatlas_low.atlas", TextureAtlas.class);
            }
        } else {
            if (!assets.manager.isLoaded("data/game3atlas.atlas")) {
                assets.manager.load("data/game3atlas.atlas", TextureAtlas.class);
                while (true) {
                    if (assets.manager.update()) {
                        break;
                    }
                }
                assets.game3atlas = assets.manager.get("data/game3atlas.atlas", TextureAtlas.class);
            }
            if (!assets.manager.isLoaded("data/game3_jatlas.atlas")) {
                assets.manager.load("data/game3_jatlas.atlas", TextureAtlas.class);
                while (true) {
                    if (assets.manager.update()) {
                        break;
                    }
                }
                assets.game3_jatlas = assets.manager.get("data/game3_jatlas.atlas", TextureAtlas.class);
            }
        }
        // The music is only loaded and set to loop here; nothing on this screen starts playing it.
        if (!assets.manager.isLoaded("games_bg_1.mp3")) {
            assets.manager.load("games_bg_1.mp3", Music.class);
            while (true) {
                if (assets.manager.update()) {
                    break;
                }
            }
            assets.music_games_bg_1 = assets.manager.get("games_bg_1.mp3", Music.class);
            assets.music_games_bg_1.setLooping(true);
        }

        tempTime = 0;

        // Virtual 480x800 stage; every position below is in these units, with x = 240 as the
        // horizontal centre.
        stage = new Stage(480, 800, false, batch);
        Gdx.input.setInputProcessor(stage);

        background = new Image(assets.prepareatlas.findRegion("background"));
        background.setSize(480, 800);
        background.setPosition(0, 0);
        stage.addActor(background);

        //对话面板
        dialogueGroup = new Group();
        // Tapping the box or the label (which has its own identical listener) sets subNumber one
        // short of the full length, so the next render tick adds one and shows the whole text: for
        // the 26-character hint, 25 becomes 26 and substring(0, 26) is the full string. Once the
        // text is complete the change has no effect, since render() no longer advances.
        dialogueGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                //直接显示全文
                subNumber = finalString.length() - 1;
            }

        });
        stage.addActor(dialogueGroup);

        dialogBox = new Image(assets.prepareatlas.findRegion("dialog_box"));
        // Centres the dialogue group horizontally by the box's own width and keeps it 10 units
        // above the bottom edge.
        dialogueGroup.setPosition(240 - dialogBox.getWidth() / 2, 10);
        dialogueGroup.addActor(dialogBox);

        //对话内容
        Label.LabelStyle dialogueLabelStyle = new Label.LabelStyle();
        dialogueLabelStyle.font = assets.font_35;
        dialogueLabelStyle.fontColor = Color.DARK_GRAY;
        currentString = "";
        finalString = "Tap the germ not the bomb!";
        subNumber = 0;

        dialogueLabel = new Label(currentString, dialogueLabelStyle);
        // Starts the label near the top of the box, measuring getTextBounds on the still-empty
        // text; wrapping at box width minus 20 leaves a 10-unit margin on each side.
        dialogueLabel.setPosition(10, dialogBox.getHeight() - dialogueLabel.getTextBounds().height - 20);
        dialogueLabel.setWidth(dialogBox.getWidth() - 20);
        dialogueLabel.setWrap(true);
        dialogueLabel.setAlignment(Align.top | Align.left, 1000);
        dialogueLabel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                //直接显示全文
                subNumber = finalString.length() - 1;
            }

        });
        dialogueGroup.addActor(dialogueLabel);

        //字幕音效
        AudioManager.getInstance().loop(assets.sound_subtitle);

        //游戏屏幕
        gameScreen = new Group();
        // The board preview sits 25 units above the dialogue box and is scaled by 0.75 around its
        // lower-left corner, so its 480-wide art becomes 360 wide and x = 60 centres it: (480 -
        // 360) / 2 = 60.
        gameScreen.setPosition(60, dialogueGroup.getY() + dialogBox.getHeight() + 10 + 15);
        gameScreen.setScale(0.75f);
        stage.addActor(gameScreen);

        //游戏背景
        TextureRegion region = new TextureRegion(assets.game3_jatlas.findRegion("game3_background"), 0, 40, 480, 710);
        // Uses a 480x710 strip of the game background starting 40 pixels into the region, rather
        // than the whole image.
        gameBackground = new Image(region);
        gameScreen.addActor(gameBackground);

        //上排牙齿
        upTooth_0 = new Image(assets.game3atlas.findRegion("game3_uptooth", 0));
        upTooth_0.setPosition(83, 451);
        gameScreen.addActor(upTooth_0);
        upTooth_1 = new Image(assets.game3atlas.findRegion("game3_uptooth", 1));
        upTooth_1.setPosition(312, 451);
        gameScreen.addActor(upTooth_1);

        //下排牙齿
        downTooth_0 = new Image(assets.game3atlas.findRegion("game3_downtooth", 0));
        downTooth_0.setPosition(83, 104);
        gameScreen.addActor(downTooth_0);
        downTooth_1 = new Image(assets.game3atlas.findRegion("game3_downtooth", 1));
        downTooth_1.setPosition(312, 104);
        gameScreen.addActor(downTooth_1);

        // The germ is placed 85 units left of the right upper tooth's centre and turned 90
        // degrees, the same offset and rotation that Game3_Bacterial.left gives a germ, so the
        // preview shows it mid-appearance. It is added after all the teeth so it is drawn above
        // them.
        bacterial = new Image(assets.game3atlas.findRegion("game3_bacterial0", 1));
        bacterial.setPosition(upTooth_1.getX() + upTooth_1.getWidth() / 2 - bacterial.getWidth() / 2 - 85,
                upTooth_1.getY() + upTooth_1.getHeight() / 2 - bacterial.getHeight() / 2);
        bacterial.setOrigin(bacterial.getWidth() / 2, bacterial.getHeight() / 2);
        bacterial.setRotation(90);
        upTooth_1.toFront();
        gameScreen.addActor(bacterial);

        // Nine-patch with 20-unit left and right borders and 16/20 top and bottom borders; with
        // middles of 350 by 524 it spans 390 by 560, so 240 - 195 = 45 centres it. It starts 15
        // units below the board (10 versus 25 above the box), and its x of 45 against the board's
        // 60 gives about a 15-unit margin around the scaled board.
        NinePatch patch = new NinePatch(assets.prepareatlas.findRegion("guide_frame"), 20, 20, 16, 20);
        patch.setMiddleWidth(350);
        patch.setMiddleHeight(524);
        guide_frame = new Image(patch);
        guide_frame.setPosition(240 - guide_frame.getWidth() / 2, dialogueGroup.getY() + dialogBox.getHeight() + 10);
        stage.addActor(guide_frame);

        //点击动画
        tap = new GuideTap(assets.prepareatlas);
        // The tap guide is added after the frame so it is drawn above the board preview.
        tap.setPosition(250 - tap.getWidth() / 2, 480);
        stage.addActor(tap);

        //下一步按钮
        Button.ButtonStyle nextButtonStyle = new Button.ButtonStyle();
        nextButtonStyle.up = new TextureRegionDrawable(assets.prepareatlas.findRegion("button_next"));

        nextButton = new NewButton(nextButtonStyle);
        // Places Next inside the dialogue box's bottom-right corner, 10 units in from the right
        // and bottom edges.
        nextButton.setPosition(dialogueGroup.getX() + dialogBox.getWidth() - nextButton.getWidth() - 10, dialogueGroup.getY() + 10);
        nextButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                AudioManager.getInstance().play(assets.sound_button_long);
                // Switching screens calls this screen's hide(), which clears the stage.
                mainGame.setScreen(mainGame.whack_a_moleScreen);
            }

        });
        stage.addActor(nextButton);
        // Next stays hidden until render() finds the full hint displayed.
        nextButton.setVisible(false);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //逐字显示对话内容
        tempTime += delta;
        // tempTime restarts from zero on each tick and is checked once per frame, so at most one
        // character appears per frame. At 60 frames per second (delta about 0.017) that is one
        // character every frame, and the 26-character hint takes roughly 0.43 seconds.
        if (tempTime >= 0.01f) {
            tempTime = 0;
            if (currentString.length() < finalString.length()) {
                subNumber++;
                currentString = finalString.substring(0, subNumber);
                dialogueLabel.setText(currentString);
            } else {
                // This branch runs on every tick after the text is complete, so stopping the
                // subtitle loop and revealing Next are repeated each time.
                AudioManager.getInstance().stopSound(assets.sound_subtitle);
                nextButton.setVisible(true);
            }
        }

        // Restarts the tap guide whenever its state reads 0, so it keeps replaying while this
        // screen is shown.
        if (tap.state == 0) {
            tap.tap();
        }

        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Only removes the actors; the stage itself is disposed in dispose(), and show() creates a
        // new one.
        stage.clear();
    }

    @Override
    public void dispose() {
        // stage is null if show() never ran, and the check keeps dispose() from failing in that
        // case.
        if (stage != null) {
            stage.dispose();
        }
    }

}
