package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.SECOND_BOARD;
import static com.ixvelor.thedentist.Play.clear;
import static com.ixvelor.thedentist.Play.count;
import static com.ixvelor.thedentist.Play.endoscope;
import static com.ixvelor.thedentist.Play.get;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.stripUpTo;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.Level16EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level16Screen;
import com.ixvelor.thedentist.screen.Level18EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level18Screen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chapter 1, levels 13-24 (strip boards 18-34 between the mini-game boards): each level opened
 * from its board of the strip with a saved game, cleared (the step that opens the mouth with its
 * tool, the rest with the all-purpose tool), pass<k> saved, and Done back to the strip with the
 * next board unlocked; and an endoscope round trip of level 16 done with the endoscope's tools.
 */
@RunWith(RobolectricTestRunner.class)
public class Chapter1LaterLevelsTest {

	/** Mini-game boards of the strip (1-based). */
	private static final List<Integer> GAME_BOARDS = Arrays.asList(5, 8, 11, 14, 17, 20, 23, 26, 29, 32, 35);

	/** A saved game with strip boards 1..board-1 done, all-purpose tools in stock. */
	private static Map<String, Object> savedGame(int board) {
		Map<String, Object> prefs = stripUpTo(board);
		prefs.put("clear_number", 20);
		return prefs;
	}

	/** The held UV lamp (point 17 above the finger) swept against each germ's turn: {x, y, radius, turn}. */
	private static String lamp(float fromX, float[][] circles) {
		StringBuilder s = new StringBuilder("down " + fromX + " 12");
		for (float[] c : circles)
			for (int k = 0; k <= 20; k++) {
				double a = -c[3] * 2 * Math.PI * k / 16;
				s.append("\nmove ").append(Math.max(2, Math.min(478, Math.round(c[0] + c[2] * Math.cos(a))))).append(' ')
						.append(Math.round(c[1] + c[2] * Math.sin(a) - 17)).append(k == 0 ? " 0.3" : " 0.08");
			}
		return s.append("\nup\nwait 2").toString();
	}

	/** Main menu → Play (the strip opens on the first board not done) → Start: level `level`. */
	private static Phone open(int board, int level) {
		Phone phone = mainMenu(savedGame(board));
		phone.run("tap-on button_play");
		phone.run("wait 1");
		assertEquals(SelectLevelScreen.class, phone.screen().getClass());
		assertEquals(board - 1, Data.getInstance().getPassNumber());
		int energy = Data.getInstance().getEnergy();
		phone.run("tap-on button_start");
		phone.run("wait 1.5");
		assertEquals("Level" + level + "Screen", phone.screen().getClass().getSimpleName());
		assertEquals(energy - 1, Data.getInstance().getEnergy());
		return phone;
	}

	/** The level is won: all cue tasks ticked, pass<level> saved; Done returns to the strip, next board open. */
	private static void finish(Phone phone, int board, int level) {
		assertTrue("pass" + level + " saved", Data.getInstance().getPrefs().getBoolean("pass" + level, false));
		String look = phone.look();
		assertEquals("cue tasks ticked", count(look, "cue_checkbox"), count(look, "cue_tick"));
		phone.run("wait 5");
		phone.run("tap-on button_done");
		phone.run("wait 1");
		assertEquals(SelectLevelScreen.class, phone.screen().getClass());
		assertEquals(board, Data.getInstance().getPassNumber());
		look = phone.look();
		assertEquals("boards locked", 36 - board, count(look, "pass_lock"));
		long patients = 0;
		for (int b = 1; b <= board; b++)
			if (!GAME_BOARDS.contains(b))
				patients++;
		assertEquals("boards sealed", patients, count(look, "pass_seal"));
		assertNotNull("Start on the next board", phone.find("button_start", 1));
	}

	private static void play(int board, int level, String script) {
		Phone phone = open(board, level);
		run(phone, script);
		finish(phone, board, level);
	}

	/** Pause, continue, then decays, tartars and bad teeth in that order. */
	@Test
	public void level13() {
		Phone phone = open(18, 13);
		phone.run("tap-on button_pause");
		assertNotNull(phone.find("button_quit", 1));
		phone.run("tap-on button_continue");
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass13", false));
		run(phone, clear(2));
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass13", false));
		run(phone, clear(1));
		finish(phone, 18, 13);
	}

	@Test
	public void level14() {
		play(19, 14, clear(4));
	}

	/** The dog bites until it is hit three times with the pan; only then does the mouth open. */
	@Test
	public void level15() {
		Phone phone = open(21, 15);
		assertEquals(null, phone.find("button_clear", 1));
		run(phone, "down 400 30\nmove 400 200 0.2\nmove 200 200\nwait 0.7\nmove 400 200 0.2\nmove 200 200\nwait 0.7\n"
				+ "move 400 200 0.2\nmove 200 200\nwait 0.7\nup\nwait 3");
		run(phone, clear(4));
		finish(phone, 21, 15);
	}

	/** A tool lifted to the mouth while the dog shows the pan's hit: after the bite its face leaves the hit. */
	@Test
	public void level15BiteDuringAHitEnds() {
		Phone phone = open(21, 15);
		run(phone, "down 400 30\nmove 400 200 0.2\nmove 200 200\nup\ndown 320 30\nmove 320 420 0.2\nup\nwait 1.5");
		assertNotEquals(2, (int) get(get(phone.screen(), "dog"), "state"));
	}

	/** Residues and tartars with the all-purpose tool, the endoscope part in its own view. */
	@Test
	public void level16() {
		Phone phone = open(22, 16);
		run(phone, clear(2));
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass16", false));
		run(phone, endoscope(400));
		assertEquals(Level16EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(3));
		assertEquals(Level16Screen.class, phone.screen().getClass());
		finish(phone, 22, 16);
	}

	@Test
	public void level17() {
		play(24, 17, clear(5));
	}

	/**
	 * The endoscope sits on the second tool board; the glass shards and germs are cleared inside.
	 * The decays, drilled and filled before the trip, keep the drill's tick on return.
	 */
	@Test
	public void level18() {
		Phone phone = open(25, 18);
		run(phone, clear(1));
		run(phone, SECOND_BOARD + "\n" + endoscope(350));
		assertEquals(Level18EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(2));
		assertEquals(Level18Screen.class, phone.screen().getClass());
		assertTrue(Data.getInstance().level18_endoscopIsComplete);
		run(phone, clear(2));
		finish(phone, 25, 18);
	}

	/** The cross (second tool board) on the forehead opens the mouth; before it the tool is disabled. */
	@Test
	public void level19() {
		Phone phone = open(27, 19);
		assertEquals(null, phone.find("button_clear", 1));
		run(phone, SECOND_BOARD + "\ndown 240 52\nmove 245 662 0.5\nwait 0.2\nup\nwait 4");
		run(phone, clear(5));
		finish(phone, 27, 19);
	}

	@Test
	public void level20() {
		play(28, 20, clear(5));
	}

	@Test
	public void level21() {
		play(30, 21, clear(5));
	}

	@Test
	public void level22() {
		play(31, 22, clear(5));
	}

	@Test
	public void level23() {
		play(33, 23, clear(5));
	}

	@Test
	public void level24() {
		play(34, 24, clear(5));
	}

	/**
	 * Level 16's endoscope with its own tools: the laser knife bursts the three pustules, the
	 * ointment heals them, the barb tweezers clamp each barb and a downward fling pulls it, the held
	 * UV lamp swept round each germ's circle kills it; then back in the mouth with the tick.
	 */
	@Test
	public void level16EndoscopeRoundTripWithItsTools() {
		Phone phone = open(22, 16);
		run(phone, endoscope(400));
		assertEquals(Level16EndoscopeScreen.class, phone.screen().getClass());
		// laser knife (finger 97 below its lightning point) over pustules 1, 3, 2
		run(phone, "down 192 12\nmove 121 325 0.3\nwait 0.1\nmove 87 260 0.2\nwait 0.1\nmove 396 329 0.4\nwait 0.1\nup\nwait 1.8");
		// ointment (nozzle 24 above the finger) on each burst pustule
		run(phone, "down 288 12\nmove 121 397 0.3\nwait 0.1\nmove 87 332 0.2\nwait 0.1\nmove 396 401 0.4\nwait 0.1\nup\nwait 2.5");
		String look = phone.look();
		assertEquals(2, count(look, "cue_tick"));
		// barb tweezers (tip 150 above the finger): clamp, let go, fling the clamped tweezers down
		run(phone, "down 384 12\nmove 140 397 0.5\nwait 0.1\nup\nwait 0.2\ndown 205 370\nmove 205 300 0.05\nup\nwait 2.2");
		run(phone, "down 384 12\nmove 373 395 0.5\nwait 0.1\nup\nwait 0.2\ndown 415 342\nmove 415 272 0.05\nup\nwait 2.2");
		assertEquals(3, count(phone.look(), "cue_tick"));
		assertFalse(Data.getInstance().level16_endoscopIsComplete);
		run(phone, lamp(96, new float[][] { { 123, 400, 70, 1 }, { 317, 428, 50, 1 }, { 308, 358, 100, -1 }, { 240, 300, 220, 1 } }));
		assertTrue(Data.getInstance().level16_endoscopIsComplete);
		assertEquals(Level16Screen.class, phone.screen().getClass());
		look = phone.look();
		assertEquals(1, count(look, "cue_tick"));
		assertEquals(1, count(look, "cue_endoscope"));
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass16", false));
	}

	/**
	 * Level 18's endoscope with its own tools: the glass tweezers clamp each shard and a fling its
	 * way (right, down, left) pulls it; the stun gun, picked up beside the tweezers after the three
	 * pulls, is rubbed over each open wound; the UV lamp kills the germs; back in the mouth.
	 */
	@Test
	public void level18EndoscopeRoundTripWithItsTools() {
		Phone phone = open(25, 18);
		run(phone, SECOND_BOARD + "\n" + endoscope(350));
		assertEquals(Level18EndoscopeScreen.class, phone.screen().getClass());
		// glass tweezers (tip 171 above the finger) to each shard, let go, fling the clamped tweezers
		float[][] shards = { { 108, 192, 94, 181, 164, 181 }, { 287, 293, 278, 285, 278, 215 }, { 404, 199, 363, 184, 293, 184 } };
		for (float[] g : shards)
			run(phone, "down 120 12\nmove " + g[0] + " " + g[1] + " 0.4\nwait 0.1\nup\nwait 0.2\ndown " + g[2] + " " + g[3]
					+ "\nmove " + g[4] + " " + g[5] + " 0.05\nup\nwait 2");
		assertEquals(1, count(phone.look(), "cue_tick"));
		// stun gun (lightning 86 above the finger) rubbed to and fro over each wound for 2 s
		for (float[] w : new float[][] { { 85, 247 }, { 246, 367 }, { 375, 311 } }) {
			StringBuilder rub = new StringBuilder("down 240 2\nmove " + w[0] + " " + w[1] + " 0.4");
			for (int i = 0; i < 10; i++)
				rub.append("\nmove ").append(w[0] + 12).append(' ').append(w[1]).append(" 0.1\nmove ").append(w[0] - 12).append(' ').append(w[1]).append(" 0.1");
			run(phone, rub.append("\nup\nwait 0.3").toString());
		}
		phone.run("wait 2.5");
		assertEquals(2, count(phone.look(), "cue_tick"));
		assertFalse(Data.getInstance().level18_endoscopIsComplete);
		run(phone, lamp(360, new float[][] { { 123, 550, 70, 1 }, { 402, 553, 50, 1 }, { 288, 328, 100, -1 }, { 240, 370, 250, 1 } }));
		assertTrue(Data.getInstance().level18_endoscopIsComplete);
		assertEquals(Level18Screen.class, phone.screen().getClass());
		String look = phone.look();
		assertEquals(1, count(look, "cue_tick"));
		assertEquals(1, count(look, "cue_endoscope"));
	}
}
