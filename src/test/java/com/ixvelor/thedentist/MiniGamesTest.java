package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.get;
import static com.ixvelor.thedentist.Play.label;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.stripUpTo;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.ixvelor.thedentist.games.catchtheteeth.CatchTheTeethScreen;
import com.ixvelor.thedentist.games.catchtheteeth.Game1PreScreen;
import com.ixvelor.thedentist.games.dodgethelight.DodgeTheLightScreen;
import com.ixvelor.thedentist.games.dodgethelight.Game2PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.Game5PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.WhiteTileScreen;
import com.ixvelor.thedentist.games.flipthecard.Card;
import com.ixvelor.thedentist.games.flipthecard.FlipTheCardScreen;
import com.ixvelor.thedentist.games.flipthecard.Game4PreScreen;
import com.ixvelor.thedentist.games.megajump.Game6PreScreen;
import com.ixvelor.thedentist.games.megajump.MegaJumpScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Game3PreScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Game3_Bacterial;
import com.ixvelor.thedentist.games.whack_a_mole.Whack_a_moleScreen;
import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.SelectGamesScreen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The six mini-games played on the Phone as a player would, each in both of its modes: as a stage
 * of the level strip (Start on its board: the hint, the game, the settlement with the saved
 * progress toward the target, then Next, Pass or Replay) and in free play from the Games menu
 * (coins from the score, the high score, Replay and Quit), with pause, Continue and the back key.
 * The player watches the screen: the drivers below read where things are and act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {

	static int prefInt(String key) {
		return Data.getInstance().getPrefs().getInteger(key, -1);
	}

	static boolean prefBool(String key) {
		return Data.getInstance().getPrefs().getBoolean(key, false);
	}

	/** Frames until the condition holds (at most `seconds`), running `each` before every frame. */
	static void until(Phone phone, float seconds, BooleanSupplier done, Runnable each) {
		for (int n = Math.round(seconds * 60); n > 0 && !done.getAsBoolean(); n--) {
			if (each != null)
				each.run();
			phone.run("wait 0.0167");
		}
		assertTrue("in time", done.getAsBoolean());
	}

	static boolean shown(Screen s, String actor) {
		return ((Actor) get(s, actor)).isVisible();
	}

	static boolean enabled(Screen s, String button) {
		Button b = get(s, button);
		return b.isVisible() && !b.isDisabled();
	}

	static Vector2 centre(Actor a) {
		return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
	}

	static void tapOn(Phone phone, Actor a) {
		Vector2 c = centre(a);
		phone.run("tap " + c.x + " " + c.y);
	}

	/** Main menu → Play: the strip, on the first board not yet done. */
	static Phone strip(Map<String, Object> prefs) {
		Phone phone = mainMenu(prefs);
		phone.run("tap-on button_play");
		waitFor(phone, SelectLevelScreen.class);
		phone.run("wait 1");
		return phone;
	}

	/** The hint screen: a tap finishes its line, Next opens the game. */
	static Screen hint(Phone phone, Class<? extends Screen> hint, Class<? extends Screen> game) {
		waitFor(phone, hint);
		phone.run("wait 1");
		phone.run("tap 240 100");
		phone.run("wait 0.2");
		phone.run("tap-on button_next");
		waitFor(phone, game);
		return phone.screen();
	}

	/** Start on the strip's board. */
	static Screen stage(Phone phone, Class<? extends Screen> hint, Class<? extends Screen> game) {
		phone.run("tap-on button_start");
		return hint(phone, hint, game);
	}

	/** From the strip, the Games menu and its board `slot` (taken low on the board, clear of the coin board above). */
	static Screen free(Phone phone, int slot, Class<? extends Screen> hint, Class<? extends Screen> game) {
		phone.run("tap-on button_games");
		waitFor(phone, SelectGamesScreen.class);
		Actor board = ((Group[]) get(phone.screen(), "gameGroups"))[slot];
		Vector2 p = board.localToStageCoordinates(new Vector2(((Actor[]) get(phone.screen(), "boards"))[slot].getWidth() / 2, 30));
		phone.run("tap " + p.x + " " + p.y);
		return hint(phone, hint, game);
	}

	/** The settlement has come up and its count-up (coins or progress) has ended. */
	static void settled(Phone phone, Screen s) {
		until(phone, 10, () -> shown(s, "settlementGroup") && (!((Button) get(s, "quitButton2")).isDisabled()
				|| (int) get(s, "game_state") != 1 && enabled(s, "nextButton")), null);
	}

	// Catch the Teeth: a tap swaps the doctors; the player swaps whenever the white tooth falls
	// over the black doctor, until `catches` are made, then lets the next one fall wrong.
	static void catchTeeth(Phone phone, int catches) {
		Screen s = phone.screen();
		until(phone, 60, () -> shown(s, "settlementGroup"), () -> {
			Actor tooth = get(s, "whiteTooth"), doctor = get(s, "whiteDoctor");
			boolean under = tooth.getX() + tooth.getWidth() / 2 == doctor.getX();
			boolean enough = (int) get(s, "score") >= catches * 2;
			if (tooth.isVisible() && tooth.getY() < 700 && under == enough && (boolean) get(s, "gameIsStart"))
				phone.run("tap 240 400");
		});
	}

	static void fling(Phone phone, float dx, float dy) {
		phone.run("down 240 400");
		phone.run("move " + (240 + dx) + " " + (400 + dy) + " 0.1");
		phone.run("up");
	}

	// Dodge the Light: while the germ has fewer than `points`, it keeps to the dark cell (its own
	// or a neighbour) with the most dark neighbours, stepping there with a fling; then it steps
	// onto a lit cell.
	static void dodge(Phone phone, int points) {
		Screen s = phone.screen();
		until(phone, 90, () -> shown(s, "settlementGroup"), () -> {
			Actor germ = get(s, "actor");
			boolean[] lights = get(s, "lights");
			int n = get(germ, "number");
			boolean dodging = (int) get(s, "score") < points;
			if ((int) get(germ, "state") != 0 || !dodging && lights[n])
				return;
			int best = n, bestRoom = dodging && !lights[n] ? darkAround(lights, n) : -1;
			for (int m : neighbours(n))
				if (lights[m] != dodging && darkAround(lights, m) > bestRoom) {
					best = m;
					bestRoom = darkAround(lights, m);
				}
			if (best != n)
				fling(phone, (best % 3 - n % 3) * 150, (best / 3 - n / 3) * 150);
		});
	}

	static int[] neighbours(int n) {
		return java.util.stream.IntStream.of(n % 3 < 2 ? n + 1 : -1, n % 3 > 0 ? n - 1 : -1, n < 6 ? n + 3 : -1, n > 2 ? n - 3 : -1)
				.filter(m -> m >= 0).toArray();
	}

	static int darkAround(boolean[] lights, int n) {
		int dark = 0;
		for (int m : neighbours(n))
			if (!lights[m])
				dark++;
		return dark;
	}

	// Whack-a-mole: taps each germ (not a bomb) once it is out of its tooth, until `points`; then
	// taps none, and three germs get away.
	static void whack(Phone phone, int points) {
		Screen s = phone.screen();
		Stage stage = get(s, "stage");
		until(phone, 120, () -> shown(s, "settlementGroup"), () -> {
			if ((int) get(s, "score") >= points)
				return;
			for (Actor a : stage.getActors())
				if (a instanceof Game3_Bacterial && a.isVisible() && !((Game3_Bacterial) a).isBoom && (int) get(a, "state") == 0
						&& stage.hit(centre(a).x, centre(a).y, true) == a) {
					tapOn(phone, a);
					return;
				}
		});
	}

	// Flip the Card: once the cards lie face down, turns a card of the kind shown, until `points`;
	// then turns wrong cards until the three chances are gone.
	static void flip(Phone phone, int points) {
		Screen s = phone.screen();
		until(phone, 120, () -> shown(s, "settlementGroup"), () -> {
			int kind = get(s, "prompt_cardNumber"), score = get(s, "score");
			for (Card c : (Card[]) get(s, "cards"))
				if (c.getTouchable() == Touchable.enabled && c.isFinishAllActions() && c.isCardBack()
						&& (c.getCardNumber() == kind) == (score < points)) {
					tapOn(phone, c);
					return;
				}
		});
	}

	// White Tile: taps the black tooth of the row that takes touches, until `points`; then a white
	// one.
	static void whiteTile(Phone phone, int points) {
		Screen s = phone.screen();
		until(phone, 90, () -> shown(s, "settlementGroup"), () -> {
			Group[] rows = get(s, "teethGroups");
			Actor[][] teeth = get(s, "teeth");
			for (int i = 0; i < rows.length; i++)
				if ((boolean) get(s, "gameIsStart") && rows[i].getTouchable() == Touchable.enabled) {
					Vector2 c = centre(teeth[i][(int) get(s, "score") < points ? 0 : 1]);
					if (c.y > 20 && c.y < 560)
						phone.run("tap " + c.x + " " + c.y);
					return;
				}
		});
	}

	// Mega Jump: a tap starts the jump; the phone is tilted toward the nearest prop above the
	// doctor until the score reaches `points`, then held flat so the doctor falls.
	static void megaJump(Phone phone, int points) {
		Screen s = phone.screen();
		phone.run("tap 240 400");
		until(phone, 120, () -> shown(s, "settlementGroup"), () -> {
			Actor doctor = get(s, "actor"), next = null;
			for (Actor p : (Array<Actor>) get(s, "activeProps"))
				if (p.getY() > doctor.getY() && (next == null || p.getY() < next.getY()))
					next = p;
			float tilt = 0;
			if (next != null && (int) get(s, "score") < points)
				tilt = Math.max(-3, Math.min(3, (doctor.getX() - next.getX()) / 40));
			phone.run("tilt " + tilt);
		});
		phone.run("tilt 0");
	}

	/**
	 * Catch the Teeth on board 5 with 29 of its 33 points saved: two catches (4 points) reach the
	 * target, so the settlement offers only Next and the board is done. Then free play: a new
	 * record, a free Replay, the back key pausing and Continue, a run that does not beat the
	 * record, and Quit to the Games menu.
	 */
	@Test
	public void catchTheTeeth() {
		Map<String, Object> prefs = stripUpTo(5);
		prefs.put("game1_score", 29);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game1PreScreen.class, CatchTheTeethScreen.class);
		catchTeeth(phone, 2);
		settled(phone, s);
		assertEquals(4, (int) get(s, "score"));
		assertFalse(shown(s, "passButton") || shown(s, "replayButton2") || shown(s, "quitButton2"));
		assertEquals("100%", label(s, "progressPercentageLabel"));
		assertEquals(33, prefInt("game1_score"));
		assertTrue(prefBool("game1"));
		phone.run("tap-on button_next");
		waitFor(phone, SelectLevelScreen.class);
		assertEquals(5, Data.getInstance().getPassNumber());

		s = free(phone, 0, Game1PreScreen.class, CatchTheTeethScreen.class);
		int energy = Data.getInstance().getEnergy(), money = Data.getInstance().getMoney();
		catchTeeth(phone, 1);
		settled(phone, s);
		assertEquals(2, prefInt("game1highscore"));
		assertEquals("2", label(s, "highScoreLabel"));
		assertEquals(money, Data.getInstance().getMoney()); // 6 % of 2 is no coin
		phone.run("tap-on button_replay");
		phone.run("wait 0.5");
		assertEquals(0, (int) get(s, "score"));
		assertEquals(energy, Data.getInstance().getEnergy());
		phone.run("wait 1");
		phone.run("back");
		assertTrue(shown(s, "pauseGroup") && (boolean) get(s, "gameIsPause"));
		phone.run("tap-on button_continue");
		assertFalse(shown(s, "pauseGroup") || (boolean) get(s, "gameIsPause"));
		catchTeeth(phone, 0);
		settled(phone, s);
		assertEquals(2, prefInt("game1highscore"));
		assertEquals("2", label(s, "highScoreLabel"));
		phone.run("tap-on button_quit");
		waitFor(phone, SelectGamesScreen.class);
		assertEquals("2", ((Label[]) get(phone.screen(), "highScoreLabel"))[0].getText().toString());
	}

	/**
	 * Dodge the Light on board 8 with 3 of its 7 points saved: a short run falls short, the
	 * progress and its percent are saved and Pass, for 15 coins, marks the board done. Then free
	 * play from the Games menu: pause and Continue, 4 points or more pay 30 % in coins and set the
	 * high score.
	 */
	@Test
	public void dodgeTheLight() {
		Map<String, Object> prefs = stripUpTo(8);
		prefs.put("game2_score", 3);
		prefs.put("money", 20);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game2PreScreen.class, DodgeTheLightScreen.class);
		dodge(phone, 1);
		settled(phone, s);
		int score = get(s, "score"); // 1, or more if lights come faster than the end
		assertTrue(score >= 1 && score < 4);
		assertFalse(shown(s, "nextButton"));
		assertEquals(3 + score, prefInt("game2_score"));
		assertEquals((3 + score) * 100 / 7, prefInt("game2_percent"));
		assertFalse(prefBool("game2"));
		assertEquals("15", label(s, "passMoneyLabel"));
		phone.run("tap-on button_pass");
		waitFor(phone, SelectLevelScreen.class);
		assertEquals(5, Data.getInstance().getMoney());
		assertEquals(7, prefInt("game2_score"));
		assertTrue(prefBool("game2"));
		assertEquals(8, Data.getInstance().getPassNumber());

		s = free(phone, 1, Game2PreScreen.class, DodgeTheLightScreen.class);
		phone.run("tap-on button_pause");
		assertTrue((boolean) get(s, "gameIsPause"));
		phone.run("wait 1");
		phone.run("tap-on button_continue");
		assertFalse((boolean) get(s, "gameIsPause"));
		dodge(phone, 4);
		settled(phone, s);
		score = get(s, "score");
		assertTrue(score >= 4);
		assertEquals(5 + score * 3 / 10, Data.getInstance().getMoney());
		assertEquals(score, prefInt("game2highscore"));
		phone.run("tap-on button_quit");
		waitFor(phone, SelectGamesScreen.class);
	}

	/** Two flings quicker than the 0.16 s step: the germ ends on the cell its number names. */
	@Test
	public void dodgeTheLightQuickStepsKeepTheGermOnItsCell() {
		Phone phone = strip(stripUpTo(9));
		Screen s = free(phone, 1, Game2PreScreen.class, DodgeTheLightScreen.class);
		until(phone, 5, () -> (boolean) get(s, "gameIsStart"), null);
		run(phone, "down 240 400\nmove 390 400 0.05\nup\ndown 240 400\nmove 240 550 0.05\nup\nwait 0.5");
		Actor germ = get(s, "actor");
		assertEquals(8, (int) get(germ, "number"));
		assertEquals(332, germ.getX(), 0.5);
		assertEquals(486, germ.getY(), 0.5);
	}

	/**
	 * Whack-a-mole on board 11 with 29 of its 32 points saved: Start and Replay each cost one
	 * energy; 1 point falls short, 2 more reach the target and Next. Then free play: the back key
	 * pauses, and pressed again leaves for the Games menu.
	 */
	@Test
	public void whackAMole() {
		Map<String, Object> prefs = stripUpTo(11);
		prefs.put("game3_score", 29);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game3PreScreen.class, Whack_a_moleScreen.class);
		assertEquals(9, Data.getInstance().getEnergy());
		whack(phone, 1);
		settled(phone, s);
		assertEquals(30, prefInt("game3_score"));
		phone.run("tap-on button_replay2");
		phone.run("wait 0.5");
		assertEquals(8, Data.getInstance().getEnergy());
		assertEquals(0, (int) get(s, "score"));
		whack(phone, 2);
		settled(phone, s);
		assertTrue(enabled(s, "nextButton"));
		assertEquals(32, prefInt("game3_score"));
		assertTrue(prefBool("game3"));
		phone.run("tap-on button_next");
		waitFor(phone, SelectLevelScreen.class);
		assertEquals(11, Data.getInstance().getPassNumber());

		s = free(phone, 2, Game3PreScreen.class, Whack_a_moleScreen.class);
		phone.run("wait 1");
		phone.run("back");
		assertTrue(shown(s, "pauseGroup"));
		phone.run("back");
		waitFor(phone, SelectGamesScreen.class);
	}

	/**
	 * White Tile on board 32 (its second stage) with 80 of 90 points saved and 10 coins: 3 points
	 * fall short; Pass then costs more than the player has, the prompt's OK opens the store on
	 * its money tab, and Quit leaves the board undone. Free play: 13 points pay 1 coin (8 %).
	 */
	@Test
	public void whiteTile() {
		Map<String, Object> prefs = stripUpTo(32);
		prefs.put("game11_score", 80);
		prefs.put("money", 10);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game5PreScreen.class, WhiteTileScreen.class);
		whiteTile(phone, 3);
		settled(phone, s);
		assertEquals(83, prefInt("game11_score"));
		assertEquals(92, prefInt("game11_percent"));
		phone.run("tap-on button_pass");
		phone.run("wait 0.5");
		assertEquals("Not enough money", label(s, "prompt_label"));
		phone.run("tap-on button_ok");
		phone.run("wait 0.5");
		assertTrue(shown(s, "storeGroup") && shown(s, "money_store"));
		assertEquals(10, Data.getInstance().getMoney());
		phone.run("back");
		phone.run("wait 0.5");
		assertFalse(shown(s, "storeGroup"));
		phone.run("back"); // Quit: with the placeholder art, Pass lies over it
		waitFor(phone, SelectLevelScreen.class);
		assertFalse(prefBool("game11"));

		s = free(phone, 3, Game5PreScreen.class, WhiteTileScreen.class);
		whiteTile(phone, 13);
		settled(phone, s);
		assertEquals(13, (int) get(s, "score"));
		assertEquals(11, Data.getInstance().getMoney());
		assertEquals(13, prefInt("game5highscore"));
	}

	/**
	 * Mega Jump on board 17 with 10 of its 20 points saved: steering by tilt to the props, 10
	 * points reach the target. Free play: a high jump pays 5 % of its score in coins, which the
	 * saved game holds once the player leaves the app.
	 */
	@Test
	public void megaJump() {
		Map<String, Object> prefs = stripUpTo(17);
		prefs.put("game6_score", 10);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game6PreScreen.class, MegaJumpScreen.class);
		megaJump(phone, 10);
		settled(phone, s);
		assertTrue((int) get(s, "score") >= 10);
		assertTrue(enabled(s, "nextButton"));
		assertEquals(20, prefInt("game6_score"));
		assertTrue(prefBool("game6"));
		phone.run("tap-on button_next");
		waitFor(phone, SelectLevelScreen.class);

		s = free(phone, 4, Game6PreScreen.class, MegaJumpScreen.class);
		int money = Data.getInstance().getMoney();
		megaJump(phone, 40);
		settled(phone, s);
		int score = get(s, "score");
		assertTrue(score >= 40);
		assertEquals(money + score / 20, Data.getInstance().getMoney());
		assertEquals(score, prefInt("game6highscore"));
		phone.run("home");
		assertEquals(money + score / 20, prefInt("money"));
	}

	/**
	 * Flip the Card on board 29 (its only stage) after one earlier pass: 1 point falls short and
	 * the second Pass costs 30 coins. Free play (opened by game6): 2 points pay 1 coin (50 %).
	 */
	@Test
	public void flipTheCard() {
		Map<String, Object> prefs = stripUpTo(29);
		prefs.put("game10_score", 5);
		prefs.put("use_pass_times", 1);
		prefs.put("money", 40);
		Phone phone = strip(prefs);
		Screen s = stage(phone, Game4PreScreen.class, FlipTheCardScreen.class);
		flip(phone, 1);
		settled(phone, s);
		assertEquals(6, prefInt("game10_score"));
		assertEquals("30", label(s, "passMoneyLabel"));
		phone.run("tap-on button_pass");
		waitFor(phone, SelectLevelScreen.class);
		assertEquals(10, Data.getInstance().getMoney());
		assertEquals(10, prefInt("game10_score"));
		assertTrue(prefBool("game10"));
		assertEquals(29, Data.getInstance().getPassNumber());

		s = free(phone, 5, Game4PreScreen.class, FlipTheCardScreen.class);
		flip(phone, 2);
		settled(phone, s);
		assertEquals(2, (int) get(s, "score"));
		assertEquals(11, Data.getInstance().getMoney());
		assertEquals(2, prefInt("game4highscore"));
	}
}
