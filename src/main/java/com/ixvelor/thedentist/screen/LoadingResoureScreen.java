package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.NewAssetManager;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.TheDentist;

/**
 * The loading screen between two screens on a low-spec device (pTypeIsLow). The caller unloads
 * its own atlases, calls setState and shows this screen, which loads what the next screen reads
 * and what its exits unload, binds those assets to their Assets fields and moves on.
 * States: 0 main menu; 1..35 board n of SelectLevelScreen's strip; 37..48 timed levels 25..36;
 * 49 SelectTimingScreen; 50 SelectLevelScreen; 51 SelectLevel2Screen; 52..63 levels 37..48.
 */
public class LoadingResoureScreen implements Screen {

    TheDentist mainGame;
    SpriteBatch batch;

    TextureAtlas atlas;
    TextureAtlas _jatlas;
    Stage stage;

    NinePatch patch;
    Image progress_bar_under;
    Image progress_bar;
    Image background;

    Assets assets;

    int state;

    /**
     * The pass atlas of each board of the level strip, index = board 1..35. 0 marks the mini-game
     * boards 5, 8, …, 35, which SelectLevelScreen opens without this screen.
     */
    static final int[] boardPass = {0, 1, 2, 3, 4, 0, 5, 6, 0, 7, 8, 0, 9, 10, 0, 11, 12, 0,
            13, 14, 0, 15, 16, 0, 17, 18, 0, 19, 20, 0, 21, 22, 0, 23, 24, 0};

    /**
     * The background atlas (bg1 to bg5) each pass atlas is drawn on, index = pass 1..36, as the
     * levels unload them on their exits.
     */
    static final int[] passBg = {0, 1, 3, 5, 2, 1, 3, 4, 5, 2, 3, 1, 5,
            1, 3, 2, 5, 1, 3, 4, 5, 2, 1, 3, 1,
            3, 2, 5, 1, 2, 5, 4, 3, 5, 4, 1, 5};

    public LoadingResoureScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
        this.mainGame = mainGame;
        this.batch = batch;
        this.assets = assets;
        state = 0;
    }

    /**
     * Called just before setScreen(this).
     */
    public void setState(int n) {
        state = n;
    }

    /**
     * The pass atlas the level of state n uses, 0 if its next screen is no level. Timed level
     * 25 + k and level 37 + k both use pass 25 + k.
     */
    static int passOf(int n) {
        if (n >= 1 && n <= 35)
            return boardPass[n];
        if (n >= 37 && n <= 48)
            return n - 12;
        if (n >= 52 && n <= 63)
            return n - 27;
        return 0;
    }

    /**
     * The screen state n leads to. Boards 1..35 open what SelectLevelScreen.setScreen opens for
     * them; 36 is never sent (board 36 goes to SelectLevel2Screen as state 51).
     */
    Screen nextScreen(int n) {
        TheDentist g = mainGame;
        Screen[] screens = {g.mainScreen,
                g.boyScreen, g.girlScreen, g.dogScreen, g.shemaleScreen, g.game1PreScreen,
                g.thepoorScreen, g.goatScreen, g.game2PreScreen, g.vampireScreen, g.wealthyScreen,
                g.game3PreScreen, g.hippoScreen, g.littleGirlScreen, g.game5PreScreen, g.smokerScreen,
                g.chocolateScreen, g.game6PreScreen, g.level13Screen, g.level14Screen, g.game1PreScreen,
                g.level15Screen, g.level16Screen, g.game2PreScreen, g.level17Screen, g.level18Screen,
                g.game3PreScreen, g.level19Screen, g.level20Screen, g.game4PreScreen, g.level21Screen,
                g.level22Screen, g.game5PreScreen, g.level23Screen, g.level24Screen, g.game6PreScreen,
                null,
                g.level25Screen, g.level26Screen, g.level27Screen, g.level28Screen, g.level29Screen,
                g.level30Screen, g.level31Screen, g.level32Screen, g.level33Screen, g.level34Screen,
                g.level35Screen, g.level36Screen,
                g.selectTimingScreen, g.selectLevelScreen, g.selectLevel2Screen,
                g.level37Screen, g.level38Screen, g.level39Screen, g.level40Screen, g.level41Screen,
                g.level42Screen, g.level43Screen, g.level44Screen, g.level45Screen, g.level46Screen,
                g.level47Screen, g.level48Screen};
        return screens[n];
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        if (assets.manager.update()) {
            bindAssets();
            // hide() has cleared the stage and freed the loading atlases, so nothing is drawn.
            mainGame.setScreen(nextScreen(state));
            return;
        }

        // As in LoadingScreen: the bar grows once progress covers the nine-patch's 30-unit ends.
        if (assets.manager.getProgress() * progress_bar_under.getWidth() >= 30)
            progress_bar.setWidth(assets.manager.getProgress() * progress_bar_under.getWidth());

        stage.act();

        stage.draw();
    }

    /**
     * The path Assets uses for an atlas on this device, e.g. "data/pass34atlas_low.atlas" for
     * "pass34atlas" on a low-spec one.
     */
    String path(String atlasName) {
        return "data/" + atlasName + (mainGame.pTypeIsLow ? "_low" : "") + ".atlas";
    }

    /**
     * Queues an asset unless it is still loaded, so each asset is held once and one unload frees it.
     */
    void load(String fileName, Class<?> type) {
        if (!assets.manager.isLoaded(fileName))
            assets.manager.load(fileName, type);
    }

    /**
     * Once the manager is done: the level's pass and bg atlases go to their fields, and every
     * shared asset this screen may load is rebound if loaded, so no field keeps an asset that an
     * earlier unload disposed.
     */
    void bindAssets() {
        NewAssetManager m = assets.manager;
        int pass = passOf(state);
        if (pass > 0) {
            setPassAtlas(pass, m.get(path("pass" + pass + "atlas"), TextureAtlas.class));
            setBgAtlas(passBg[pass], m.get(path("bg" + passBg[pass] + "atlas"), TextureAtlas.class));
        }
        if (m.isLoaded(path("mainatlas")))
            assets.mainatlas = m.get(path("mainatlas"), TextureAtlas.class);
        if (m.isLoaded(path("main_jatlas")))
            assets.main_jatlas = m.get(path("main_jatlas"), TextureAtlas.class);
        if (m.isLoaded(path("select_jatlas")))
            assets.select_jatlas = m.get(path("select_jatlas"), TextureAtlas.class);
        if (m.isLoaded(path("select_bg1atlas")))
            assets.select_bg1atlas = m.get(path("select_bg1atlas"), TextureAtlas.class);
        if (m.isLoaded(path("select_bg2atlas")))
            assets.select_bg2atlas = m.get(path("select_bg2atlas"), TextureAtlas.class);
        if (m.isLoaded(path("select_timingatlas")))
            assets.select_timingatlas = m.get(path("select_timingatlas"), TextureAtlas.class);
        if (m.isLoaded("pass_failed.ogg"))
            assets.sound_pass_failed = m.get("pass_failed.ogg", Sound.class);
        // Loaded for every state; it repeats, as Assets.assetsInit sets it.
        assets.music_menu_bg = m.get("menu_bg.ogg", Music.class);
        assets.music_menu_bg.setLooping(true);
    }

    void setPassAtlas(int pass, TextureAtlas a) {
        switch (pass) {
            case 1: assets.pass1atlas = a; break;
            case 2: assets.pass2atlas = a; break;
            case 3: assets.pass3atlas = a; break;
            case 4: assets.pass4atlas = a; break;
            case 5: assets.pass5atlas = a; break;
            case 6: assets.pass6atlas = a; break;
            case 7: assets.pass7atlas = a; break;
            case 8: assets.pass8atlas = a; break;
            case 9: assets.pass9atlas = a; break;
            case 10: assets.pass10atlas = a; break;
            case 11: assets.pass11atlas = a; break;
            case 12: assets.pass12atlas = a; break;
            case 13: assets.pass13atlas = a; break;
            case 14: assets.pass14atlas = a; break;
            case 15: assets.pass15atlas = a; break;
            case 16: assets.pass16atlas = a; break;
            case 17: assets.pass17atlas = a; break;
            case 18: assets.pass18atlas = a; break;
            case 19: assets.pass19atlas = a; break;
            case 20: assets.pass20atlas = a; break;
            case 21: assets.pass21atlas = a; break;
            case 22: assets.pass22atlas = a; break;
            case 23: assets.pass23atlas = a; break;
            case 24: assets.pass24atlas = a; break;
            case 25: assets.pass25atlas = a; break;
            case 26: assets.pass26atlas = a; break;
            case 27: assets.pass27atlas = a; break;
            case 28: assets.pass28atlas = a; break;
            case 29: assets.pass29atlas = a; break;
            case 30: assets.pass30atlas = a; break;
            case 31: assets.pass31atlas = a; break;
            case 32: assets.pass32atlas = a; break;
            case 33: assets.pass33atlas = a; break;
            case 34: assets.pass34atlas = a; break;
            case 35: assets.pass35atlas = a; break;
            case 36: assets.pass36atlas = a; break;
        }
    }

    void setBgAtlas(int bg, TextureAtlas a) {
        switch (bg) {
            case 1: assets.bg1atlas = a; break;
            case 2: assets.bg2atlas = a; break;
            case 3: assets.bg3atlas = a; break;
            case 4: assets.bg4atlas = a; break;
            case 5: assets.bg5atlas = a; break;
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // Same look as LoadingScreen: a fixed 480 × 800 stage, the loading background and a
        // progress bar centred at the bottom.
        stage = new Stage(480, 800, false, batch);
        // Taps while loading go to this stage, not to the hidden screen's.
        Gdx.input.setInputProcessor(stage);

        if (mainGame.pTypeIsLow) {
            atlas = new TextureAtlas("data/loadingatlas_low.atlas");
            _jatlas = new TextureAtlas("data/loading_jatlas_low.atlas");
        } else {
            atlas = new TextureAtlas("data/loadingatlas.atlas");
            _jatlas = new TextureAtlas("data/loading_jatlas.atlas");
        }

        background = new Image(_jatlas.findRegion("background"));
        stage.addActor(background);

        progress_bar_under = new Image(atlas.findRegion("progress_bar_under"));
        progress_bar_under.setPosition(240 - progress_bar_under.getWidth() / 2, 20);
        stage.addActor(progress_bar_under);

        patch = new NinePatch(atlas.findRegion("progress_bar"), 15, 15, 5, 5);
        patch.setMiddleWidth(0);
        progress_bar = new Image(patch);
        progress_bar.setPosition(progress_bar_under.getX(), progress_bar_under.getY());
        stage.addActor(progress_bar);

        // Queue what the next screen reads and what its exits unload. The caller has unloaded its
        // own atlases; whatever is still loaded stays as it is.
        int pass = passOf(state);
        if (state == 0) {
            load(path("mainatlas"), TextureAtlas.class);
            load(path("main_jatlas"), TextureAtlas.class);
        }
        if (pass > 0) {
            load(path("pass" + pass + "atlas"), TextureAtlas.class);
            load(path("bg" + passBg[pass] + "atlas"), TextureAtlas.class);
        }
        // The level strip's atlases: SelectLevelScreen reads them and the main menu unloads them
        // when it leaves.
        if (state == 50) {
            load(path("select_jatlas"), TextureAtlas.class);
            load(path("select_bg1atlas"), TextureAtlas.class);
        }
        // The timed levels draw their clock from select_timingatlas and play pass_failed.ogg when
        // time runs out; SelectTimingScreen and SelectLevel2Screen unload both on their exits.
        if ((state >= 37 && state <= 49) || state == 51) {
            load(path("select_timingatlas"), TextureAtlas.class);
            load("pass_failed.ogg", Sound.class);
        }
        if (state == 49)
            load(path("select_bg2atlas"), TextureAtlas.class);
        if (state == 51)
            load(path("select_bg1atlas"), TextureAtlas.class);
        // Every next screen plays the menu music, and every caller that unloads it leaves
        // through here.
        load("menu_bg.ogg", Music.class);
    }

    @Override
    public void hide() {
        // The loading atlases are freed here and rebuilt in show(), so the screen can be shown
        // again.
        stage.clear();
        atlas.dispose();
        _jatlas.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // TheDentist.dispose calls this even if show() never ran; then all three are null.
        if (stage != null)
            stage.dispose();
        if (atlas != null)
            atlas.dispose();
        if (_jatlas != null)
            _jatlas.dispose();
    }
}
