package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.get;
import static com.ixvelor.thedentist.Play.label;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Screen;
import com.ixvelor.thedentist.host.Phone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules at the end of a mini-game run, for each of the six games: the stage progress formula
 * (the first points count once, those above the second threshold 2.5 times, those above the third
 * 4 times more; saved progress capped at the target, the percent saved only below it, the board
 * done at it), the Pass price (15, 30, then 50 coins), and in free play the coins (a share of the
 * score, truncated) and the high score (replaced only when beaten).
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameRulesTest {

	/** Hint screen and game screen fields of TheDentist, the key of the second stage, its target. */
	static final String[][] GAMES = {
			{ "game1PreScreen", "catchTheTeethScreen", "game7", "115", "game1highscore" },
			{ "game2PreScreen", "dodgeTheLightScreen", "game8", "25", "game2highscore" },
			{ "game3PreScreen", "whack_a_moleScreen", "game9", "57", "game3highscore" },
			{ "game5PreScreen", "whiteTileScreen", "game11", "90", "game5highscore" },
			{ "game6PreScreen", "megaJumpScreen", "game12", "55", "game6highscore" },
			{ "game4PreScreen", "flipTheCardScreen", "game10", "10", "game4highscore" } };

	static void set(Object o, String name, int value) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}

	/** Opens game g in the given mode the way its board does: hint screen (which loads its art), then the game. */
	static Screen open(Phone phone, int g, int state) throws ReflectiveOperationException {
		TheDentist game = phone.game();
		Screen screen = (Screen) get(game, GAMES[g][1]);
		screen.getClass().getMethod("setGameState", int.class).invoke(screen, state);
		game.setScreen((Screen) get(game, GAMES[g][0]));
		phone.run("wait 0.1");
		game.setScreen(screen);
		phone.run("wait 0.1");
		return screen;
	}

	/** The run ends with this score. */
	static void end(Screen s, int score) throws ReflectiveOperationException {
		set(s, "score", score);
		Method gameOver = s.getClass().getDeclaredMethod("gameOver");
		gameOver.setAccessible(true);
		gameOver.invoke(s);
	}

	static Phone phone(Map<String, Object> prefs) {
		Phone phone = Phone.start(prefs, 480, 800);
		phone.run("wait 4");
		return phone;
	}

	/**
	 * Second-stage runs scoring one point into the third tier: the bonus shown, the progress saved
	 * on top of what was saved before, capped at the target (then the board is done) or else with
	 * its percent.
	 */
	@Test
	public void stageProgress() throws ReflectiveOperationException {
		Map<String, Object> prefs = new HashMap<>();
		prefs.put("game7_score", 5);
		prefs.put("game11_score", 10);
		Phone phone = phone(prefs);
		int[] scores = { 21, 16, 36, 41, 61, 11 };
		int[] finals = { 41, 33, 64, 76, 111, 25 }; // e.g. 21 → 10 + 11×2.5 + 1×4
		for (int g = 0; g < GAMES.length; g++) {
			Screen s = open(phone, g, 3);
			String key = GAMES[g][2];
			int target = Integer.parseInt(GAMES[g][3]), before = Data.getInstance().getPrefs().getInteger(key + "_score", 0);
			end(s, scores[g]);
			assertEquals(key, "+" + (finals[g] - scores[g]), label(s, "extraScoreLabel"));
			assertEquals(key, Math.min(target, before + finals[g]), Data.getInstance().getPrefs().getInteger(key + "_score", -1));
			boolean done = before + finals[g] >= target;
			assertEquals(key, done, Data.getInstance().getPrefs().getBoolean(key, false));
			assertEquals(key, done, !((com.badlogic.gdx.scenes.scene2d.Actor) get(s, "passButton")).isVisible());
			if (!done)
				assertEquals(key, (before + finals[g]) * 100 / target, Data.getInstance().getPrefs().getInteger(key + "_percent", -1));
		}
		// Catch the Teeth: 5 saved + 41 of 115 is 40 %; White Tile: 10 + 76 of 90 is 95 %.
		assertEquals(40, Data.getInstance().getPrefs().getInteger("game7_percent", -1));
		assertEquals(95, Data.getInstance().getPrefs().getInteger("game11_percent", -1));
	}

	/** The Pass price on each game's stage settlement after 0, 1, 2 and 3 earlier passes. */
	@Test
	public void passPrices() throws ReflectiveOperationException {
		Phone phone = phone(new HashMap<>());
		String[] prices = { "15", "30", "50", "50" };
		for (int times = 0; times < prices.length; times++) {
			for (int g = 0; g < GAMES.length; g++)
				assertEquals(GAMES[g][1] + " after " + times, prices[times], label(open(phone, g, 3), "passMoneyLabel"));
			Data.getInstance().addPassTimes();
		}
	}

	/**
	 * Free play: a run below the stored high score (20) keeps it, one above replaces it, and the
	 * settlement shows the high score; each run pays the game's share of its score, truncated.
	 */
	@Test
	public void freePlayCoinsAndRecord() throws ReflectiveOperationException {
		Map<String, Object> prefs = new HashMap<>();
		for (String[] game : GAMES)
			prefs.put(game[4], 20);
		Phone phone = phone(prefs);
		int[] scores = { 19, 21 };
		// coins for 19 and for 21 points: 6 %, 30 %, 8 %, 8 %, 5 %, 50 %
		int[][] coins = { { 1, 1 }, { 5, 6 }, { 1, 1 }, { 1, 1 }, { 0, 1 }, { 9, 10 } };
		for (int g = 0; g < GAMES.length; g++)
			for (int run = 0; run < 2; run++) {
				Screen s = open(phone, g, 1);
				int money = Data.getInstance().getMoney();
				end(s, scores[run]);
				int high = Math.max(20, scores[run]);
				assertEquals(GAMES[g][1], money + coins[g][run], Data.getInstance().getMoney());
				assertEquals(GAMES[g][1], high, Data.getInstance().getPrefs().getInteger(GAMES[g][4], -1));
				assertEquals(GAMES[g][1], "" + high, label(s, "highScoreLabel"));
			}
	}
}
