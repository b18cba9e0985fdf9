/*
 * Shows a background and a growing progress bar while the shared asset manager loads, then builds
 * every menu, level and minigame screen on the main game object and switches to the main screen.
 * show must run before render, since it creates the stage, atlases and bar that render uses. Once
 * loading is done, the switch happens at once without a network connection; with one, it waits
 * until Data reports that loading can finish or six seconds have passed. On switching, message 9
 * goes to the platform handler unless the player is ad-free, and an analytics event is logged.
 */
package com.ixvelor.thedentist.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.games.catchtheteeth.CatchTheTeethScreen;
import com.ixvelor.thedentist.games.catchtheteeth.Game1PreScreen;
import com.ixvelor.thedentist.games.dodgethelight.DodgeTheLightScreen;
import com.ixvelor.thedentist.games.dodgethelight.Game2PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.Game5PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.WhiteTileScreen;
import com.ixvelor.thedentist.games.flipthecard.FlipTheCardScreen;
import com.ixvelor.thedentist.games.flipthecard.Game4PreScreen;
import com.ixvelor.thedentist.games.megajump.Game6PreScreen;
import com.ixvelor.thedentist.games.megajump.MegaJumpScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Game3PreScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Whack_a_moleScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class LoadingScreen implements Screen {

    /**
     * Owner of all the screen fields filled in render; it also supplies the low-quality flag.
     */
    TheDentist mainGame;
    SpriteBatch batch;

    /**
     * atlas holds the progress bar pieces and _jatlas the background; each comes in a low and a
     * normal variant.
     */
    TextureAtlas atlas;
    TextureAtlas _jatlas;
    Stage stage;

    NinePatch patch;
    Image progress_bar_under;
    Image progress_bar;
    Image background;

    /**
     * Seconds since show, compared against the six-second limit.
     */
    float loading_time;   

    Assets assets;

    int state;

    public LoadingScreen(TheDentist mainGame, SpriteBatch batch, Assets assets) {
        this.mainGame = mainGame;
        this.batch = batch;
        this.assets = assets;
        state = 0;
    }

    @Override
    public void render(float delta) {
        // Clears to opaque black before the stage draws over it.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // update loads a little more on each call and returns true once everything queued is
            // loaded; until then this whole block is skipped and only the bar moves.
            if (assets.manager.update()) {
                // Passes the same low-quality flag that show uses to pick its own atlases.
                assets.assetsInit(mainGame.pTypeIsLow);
                /* switch to the main menu . . . */

                mainGame.mainScreen = new MainScreen(mainGame, batch, assets);
                // Every screen gets the same game, batch and assets, so they all share one
                // SpriteBatch.
                mainGame.selectLevelScreen = new SelectLevelScreen(mainGame, batch, assets);
                mainGame.selectGamesScreen = new SelectGamesScreen(mainGame, batch, assets);
                mainGame.selectTimingScreen = new SelectTimingScreen(mainGame, batch, assets);
                mainGame.selectLevel2Screen = new SelectLevel2Screen(mainGame, batch, assets);
                mainGame.loadingResoureScreen = new LoadingResoureScreen(mainGame, batch, assets);

                mainGame.boyScreen = new BoyScreen(mainGame, batch, assets);
                mainGame.girlScreen = new GirlScreen(mainGame, batch, assets);
                mainGame.dogScreen = new DogScreen(mainGame, batch, assets);
                mainGame.shemaleScreen = new ShemaleScreen(mainGame, batch, assets);
                mainGame.thepoorScreen = new ThePoorScreen(mainGame, batch, assets);
                mainGame.goatScreen = new GoatScreen(mainGame, batch, assets);
                mainGame.vampireScreen = new VampireScreen(mainGame, batch, assets);
                mainGame.wealthyScreen = new WealthyScreen(mainGame, batch, assets);
                mainGame.hippoScreen = new HippoScreen(mainGame, batch, assets);
                mainGame.littleGirlScreen = new LittleGirlScreen(mainGame, batch, assets);
                mainGame.smokerScreen = new SmokerScreen(mainGame, batch, assets);
                mainGame.chocolateScreen = new ChocolateScreen(mainGame, batch, assets);

                mainGame.level13Screen = new Level13Screen(mainGame, batch, assets);
                mainGame.level14Screen = new Level14Screen(mainGame, batch, assets);
                mainGame.level15Screen = new Level15Screen(mainGame, batch, assets);
                mainGame.level16Screen = new Level16Screen(mainGame, batch, assets);
                mainGame.level17Screen = new Level17Screen(mainGame, batch, assets);
                mainGame.level18Screen = new Level18Screen(mainGame, batch, assets);
                mainGame.level19Screen = new Level19Screen(mainGame, batch, assets);
                mainGame.level20Screen = new Level20Screen(mainGame, batch, assets);
                mainGame.level21Screen = new Level21Screen(mainGame, batch, assets);
                mainGame.level22Screen = new Level22Screen(mainGame, batch, assets);
                mainGame.level23Screen = new Level23Screen(mainGame, batch, assets);
                mainGame.level24Screen = new Level24Screen(mainGame, batch, assets);
                mainGame.level25Screen = new Level25Screen(mainGame, batch, assets);
                mainGame.level26Screen = new Level26Screen(mainGame, batch, assets);
                mainGame.level27Screen = new Level27Screen(mainGame, batch, assets);
                mainGame.level28Screen = new Level28Screen(mainGame, batch, assets);
                mainGame.level29Screen = new Level29Screen(mainGame, batch, assets);
                mainGame.level30Screen = new Level30Screen(mainGame, batch, assets);
                mainGame.level31Screen = new Level31Screen(mainGame, batch, assets);
                mainGame.level32Screen = new Level32Screen(mainGame, batch, assets);
                mainGame.level33Screen = new Level33Screen(mainGame, batch, assets);
                mainGame.level34Screen = new Level34Screen(mainGame, batch, assets);
                mainGame.level35Screen = new Level35Screen(mainGame, batch, assets);
                mainGame.level36Screen = new Level36Screen(mainGame, batch, assets);
                mainGame.level37Screen = new Level37Screen(mainGame, batch, assets);
                mainGame.level38Screen = new Level38Screen(mainGame, batch, assets);
                mainGame.level39Screen = new Level39Screen(mainGame, batch, assets);
                mainGame.level40Screen = new Level40Screen(mainGame, batch, assets);
                mainGame.level41Screen = new Level41Screen(mainGame, batch, assets);
                mainGame.level42Screen = new Level42Screen(mainGame, batch, assets);
                mainGame.level43Screen = new Level43Screen(mainGame, batch, assets);
                mainGame.level44Screen = new Level44Screen(mainGame, batch, assets);
                mainGame.level45Screen = new Level45Screen(mainGame, batch, assets);
                mainGame.level46Screen = new Level46Screen(mainGame, batch, assets);
                mainGame.level47Screen = new Level47Screen(mainGame, batch, assets);
                mainGame.level48Screen = new Level48Screen(mainGame, batch, assets);

                // Each minigame has a pre screen and a play screen; every play screen is
                // constructed with 1 as its last argument.
                mainGame.game1PreScreen = new Game1PreScreen(mainGame, batch, assets);
                mainGame.catchTheTeethScreen = new CatchTheTeethScreen(mainGame, batch, assets, 1);
                mainGame.game2PreScreen = new Game2PreScreen(mainGame, batch, assets);
                mainGame.dodgeTheLightScreen = new DodgeTheLightScreen(mainGame, batch, assets, 1);

                mainGame.game3PreScreen = new Game3PreScreen(mainGame, batch, assets);
                mainGame.whack_a_moleScreen = new Whack_a_moleScreen(mainGame, batch, assets, 1);


                mainGame.game4PreScreen = new Game4PreScreen(mainGame, batch, assets);
                mainGame.flipTheCardScreen = new FlipTheCardScreen(mainGame, batch, assets, 1);

                mainGame.game5PreScreen = new Game5PreScreen(mainGame, batch, assets);
                mainGame.whiteTileScreen = new WhiteTileScreen(mainGame, batch, assets, 1);

                mainGame.game6PreScreen = new Game6PreScreen(mainGame, batch, assets);
                mainGame.megaJumpScreen = new MegaJumpScreen(mainGame, batch, assets, 1);

                // 等待广告加载
                if (DNetworkStatus.isNetworkAvailable(MainActivity.getInstance().getApplicationContext())) {
                    // With a connection, the switch waits for the Data flag or for loading_time to
                    // reach 6; on frames where neither holds, nothing switches and render tries
                    // again on the next frame.
                    if (Data.getInstance().isLoadingCanFinish || loading_time >= 6) {
                        mainGame.setScreen(mainGame.mainScreen);
                        // Ad-free players skip the platform message; the analytics event below is
                        // logged either way.
                        if (!Data.getInstance().isAdFree()) {
                            Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                        }
                        // A fresh map each time, carrying the single pair ads=loading1.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ads", "loading1");
                        FlurryAgent.logEvent("ads", params);
                    }
                } else {
                    // Without a connection there is nothing to wait for, so the main screen is
                    // shown straight away, with the same message and event as the connected
                    // branch.
                    mainGame.setScreen(mainGame.mainScreen);
                    if (!Data.getInstance().isAdFree()) {
                        Platform.getHandler(MainActivity.getInstance()).sendEmptyMessage(9);
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ads", "loading1");
                    FlurryAgent.logEvent("ads", params);
                }
            }

            // Counted on every frame, before and after loading completes, starting from the 0 set
            // in show.
            loading_time += delta;

        // The bar patch has 15-unit caps on each side and no middle, so its width is at least 30,
        // and it is only widened once progress times the underlay width reaches that. With an
        // underlay 300 wide, a progress of 0.05 gives 15 and leaves the bar alone, while 0.5 sets
        // it to 150.
        if (assets.manager.getProgress() * progress_bar_under.getWidth() >= 30)
            progress_bar.setWidth(assets.manager.getProgress() * progress_bar_under.getWidth());

        // act with no argument advances the actors by the graphics frame time.
        stage.act();

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // A virtual 480 by 800 stage that does not keep the aspect ratio and draws with the shared
        // batch.
        stage = new Stage(480, 800, false, batch);

        // pTypeIsLow picks the pair of atlas files with the _low suffix.
        if (mainGame.pTypeIsLow) {
            atlas = new TextureAtlas("data/loadingatlas_low.atlas");
            _jatlas = new TextureAtlas("data/loading_jatlas_low.atlas");
        } else {
            atlas = new TextureAtlas("data/loadingatlas.atlas");
            _jatlas = new TextureAtlas("data/loading_jatlas.atlas");
        }

        TextureAtlas.AtlasRegion background_region = _jatlas.findRegion("background");
        background = new Image(background_region);
        // Added first, so the bar pieces added later draw over it.
        stage.addActor(background);

        TextureAtlas.AtlasRegion progress_bar_under_region = atlas.findRegion("progress_bar_under");
        progress_bar_under = new Image(progress_bar_under_region);
        // Centred horizontally on the 480-wide stage, 20 units above the bottom.
        progress_bar_under.setPosition(240 - progress_bar_under.getWidth() / 2, 20);
        stage.addActor(progress_bar_under);

        // Left and right borders of 15, top and bottom borders of 5; setting the middle width to 0
        // makes the starting image just the two caps.
        patch = new NinePatch(atlas.findRegion("progress_bar"), 15, 15, 5, 5);
        patch.setMiddleWidth(0);
        progress_bar = new Image(patch);
        // The bar starts on top of the underlay's left edge and grows rightward as render widens
        // it.
        progress_bar.setPosition(progress_bar_under.getX(), progress_bar_under.getY());
        stage.addActor(progress_bar);

        // Reset here so that each showing of this screen waits its own six seconds.
        loading_time = 0;
    }

    @Override
    public void hide() {
        // Removes the actors and frees the atlas textures; show creates new ones if the screen is
        // shown again.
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
        // stage is only created in show, hence the null check.
        if (stage != null)
            stage.dispose();

        atlas.dispose();
        _jatlas.dispose();
    }
}
