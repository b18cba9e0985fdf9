package com.ixvelor.thedentist.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ixvelor.thedentist.Assets;
import com.ixvelor.thedentist.TheDentist;
import com.ixvelor.thedentist.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A low-spec phone (320x480): every screen change goes through LoadingResoureScreen, which loads
 * and binds what the next screen reads; and its state -> next screen and pass atlas rule for every
 * state the callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class LowSpecTest {

	private static void play(Phone phone, String... commands) {
		for (String command : commands)
			phone.run(command);
	}

	private static TextureAtlas atlas(AssetManager manager, String name) {
		return manager.get("data/" + name + "_low.atlas", TextureAtlas.class);
	}

	/** Main menu -> first Play -> level 1 (state 1) -> Quit -> the strip (state 50) -> Back -> main menu (state 0). */
	@Test
	public void menuLevelOneStripAndBackOnALowSpecPhone() {
		Phone phone = Phone.start(null, 320, 480);
		phone.run("wait 5");
		TheDentist game = phone.game();
		Assets assets = game.assets;
		AssetManager manager = assets.manager;
		assertTrue(game.pTypeIsLow);

		phone.run("tap-on button_play");
		assertSame(game.loadingResoureScreen, phone.screen());
		phone.run("wait 3");
		assertTrue(phone.screen() instanceof BoyScreen);
		assertSame(atlas(manager, "pass1atlas"), assets.pass1atlas);
		assertSame(atlas(manager, "bg1atlas"), assets.bg1atlas);
		assertSame(manager.get("menu_bg.ogg", Music.class), assets.music_menu_bg);

		play(phone, "tap-on button_next", "wait 1", "tap-on button_pause", "wait 1", "tap-on button_quit", "wait 3");
		assertTrue(phone.screen() instanceof SelectLevelScreen);
		assertFalse(manager.isLoaded("data/pass1atlas_low.atlas"));
		assertSame(atlas(manager, "select_jatlas"), assets.select_jatlas);
		assertSame(atlas(manager, "select_bg1atlas"), assets.select_bg1atlas);

		play(phone, "back", "wait 3");
		assertTrue(phone.screen() instanceof MainScreen);
		assertSame(atlas(manager, "mainatlas"), assets.mainatlas);
		assertSame(atlas(manager, "main_jatlas"), assets.main_jatlas);
	}

	/**
	 * Every state the callers send, formed as they form it: SelectLevelScreen's boards (its
	 * levelNumber, all but the mini-game boards), SelectTimingScreen's 2+5+14+15+levelNumber,
	 * SelectLevel2Screen's levelNumber+51, and 0, 49, 50, 51 from the exits.
	 */
	@Test
	public void everySentStateLeadsToItsScreenWithItsPassAndBackground() throws Exception {
		Phone phone = Phone.start(null, 320, 480);
		phone.run("wait 5");
		TheDentist game = phone.game();
		LoadingResoureScreen loading = game.loadingResoureScreen;
		// The bg atlas each pass's level unloads on its exits, pass 1..36.
		String bgOfPass = "135213452315" + "132513452131" + "325125435415";
		String[] named = { "boy", "girl", "dog", "shemale", "thepoor", "goat", "vampire", "wealthy", "hippo",
				"littleGirl", "smoker", "chocolate" };

		int level = 0;
		for (int board = 1; board <= 35; board++)
			if ((board + 1) % 3 != 0 || board == 2) {
				level++;
				check(game, loading, board, (level <= 12 ? named[level - 1] : "level" + level) + "Screen", level, bgOfPass);
			}
		assertEquals(24, level);
		for (int levelNumber = 1; levelNumber <= 12; levelNumber++) {
			check(game, loading, 2 + 5 + 14 + 15 + levelNumber, "level" + (24 + levelNumber) + "Screen", 24 + levelNumber, bgOfPass);
			check(game, loading, levelNumber + 51, "level" + (36 + levelNumber) + "Screen", 24 + levelNumber, bgOfPass);
		}
		check(game, loading, 0, "mainScreen", 0, bgOfPass);
		check(game, loading, 49, "selectTimingScreen", 0, bgOfPass);
		check(game, loading, 50, "selectLevelScreen", 0, bgOfPass);
		check(game, loading, 51, "selectLevel2Screen", 0, bgOfPass);
	}

	private static void check(TheDentist game, LoadingResoureScreen loading, int state, String screenField, int pass,
			String bgOfPass) throws Exception {
		Screen expected = (Screen) TheDentist.class.getField(screenField).get(game);
		assertSame("state " + state, expected, loading.nextScreen(state));
		assertEquals("pass of state " + state, pass, LoadingResoureScreen.passOf(state));
		if (pass > 0)
			assertEquals("bg of pass " + pass, bgOfPass.charAt(pass - 1) - '0', LoadingResoureScreen.passBg[pass]);
	}
}
