package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.SECOND_BOARD;
import static com.ixvelor.thedentist.Play.clear;
import static com.ixvelor.thedentist.Play.count;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.stripUpTo;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.BoyScreen;
import com.ixvelor.thedentist.screen.ChocolateScreen;
import com.ixvelor.thedentist.screen.DogScreen;
import com.ixvelor.thedentist.screen.GirlScreen;
import com.ixvelor.thedentist.screen.GoatEndoscopeScreen;
import com.ixvelor.thedentist.screen.GoatScreen;
import com.ixvelor.thedentist.screen.HippoScreen;
import com.ixvelor.thedentist.screen.LittleGirlScreen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;
import com.ixvelor.thedentist.screen.ShemaleEndoscopeScreen;
import com.ixvelor.thedentist.screen.ShemaleScreen;
import com.ixvelor.thedentist.screen.SmokerScreen;
import com.ixvelor.thedentist.screen.ThePoorScreen;
import com.ixvelor.thedentist.screen.VampireScreen;
import com.ixvelor.thedentist.screen.WealthyScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The twelve named patients of chapter 1 (levels 1-12): each opened from its board on the strip
 * with a saved game (level 1 also as the first Play), the intro dialogue passed, levels 1 and 2
 * cleared with their tools, the others with one task done by its tool and the rest by the
 * all-purpose tool; pass<k> saved, the cue board ticked, Done back to the strip on the next
 * board, unlocked. Plus the level 4 endoscope cleared with its own four tools.
 * Points are stage points; each tool is grabbed at the middle of its slot on the tool board.
 */
@RunWith(RobolectricTestRunner.class)
public class Chapter1LevelsTest {

	/** Strip board of each level (1-based), from SelectLevelScreen.setScreen. */
	static final int[] BOARD = { 0, 1, 2, 3, 4, 6, 7, 9, 10, 12, 13, 15, 16 };

	/** A saved game with every board before level k's done, the rate asked and `clear` all-purpose tools. */
	static Map<String, Object> savedGame(int k, int clear) {
		Map<String, Object> prefs = stripUpTo(BOARD[k]);
		prefs.put("clear_number", clear);
		return prefs;
	}

	/** Main menu, Play (the strip opens on the first board not done), Start, the intro dialogue. */
	static Phone open(int k, int clear, Class<? extends Screen> level) {
		Phone phone = mainMenu(savedGame(k, clear));
		phone.run("tap-on button_play");
		waitFor(phone, SelectLevelScreen.class);
		phone.run("wait 0.5");
		phone.run("tap-on button_start");
		waitFor(phone, level);
		dialogue(phone);
		return phone;
	}

	/** Taps the typing dialogue (the whole text shows), then Next: the tools slide up. */
	static void dialogue(Phone phone) {
		phone.run("wait 0.5");
		phone.run("tap-on dialog_box");
		phone.run("wait 0.3");
		phone.run("tap-on button_next");
		phone.run("wait 1");
	}

	/** Drags from (x, y) to (toX, toY), holds `hold` seconds and lets go. */
	static String drag(double x, double y, double toX, double toY, double hold) {
		return "down " + x + " " + y + "\nmove " + toX + " " + toY + " 0.4\nwait " + hold + "\nup\nwait 0.5\n";
	}

	/** Six separate taps on the face: the locked pliers pull the tooth. */
	static final String PULL = "tap 240 650\ntap 240 650\ntap 240 650\ntap 240 650\ntap 240 650\ntap 240 650\nwait 2\n";

	/** Level 1's decays: the drill's tip (drill + (-38, 215)) held on each, then the filling's nozzle (22 above the finger). */
	static final String DRILL_AND_FILL = drag(120, 22, 216, 93, 3) + drag(120, 22, 411, 101, 3)
			+ drag(240, 32, 178, 254, 0.3) + drag(240, 32, 341, 262, 0.3) + "wait 2";

	/** Level 1: the pliers on the bad upper tooth at the left, six taps, then the new tooth flung up into its slot. */
	static final String FIRST_TOOTH = drag(360, 22, 132, 392, 0.2) + PULL + "down 144 372\nmove 144 470 0.1\nup\nwait 1\n";

	/** A tissue drawn from the box at (boxX, 42) and rubbed left and right around (x, y). */
	static String scrub(double boxX, double x, double y) {
		StringBuilder s = new StringBuilder("down " + boxX + " 42\nmove " + x + " " + y + " 0.3\n");
		for (int i = 0; i < 4; i++)
			s.append("move ").append(x + 30).append(' ').append(y).append(" 0.1\nmove ").append(x - 30).append(' ').append(y).append(" 0.1\n");
		return s.append("up\nwait 1\n").toString();
	}

	/** The vacuum's mouth (42 left of, 32 above the finger) over the three odors in turn. */
	static String vacuum(double fromX) {
		return "down " + fromX + " 22\nmove 213 325 0.4\nwait 0.6\nmove 286 304 0.3\nwait 0.6\nmove 298 329 0.3\nwait 0.6\nup\nwait 0.5\n";
	}

	/** pass<k> saved; after the photo, Done goes back to the strip on the next board, unlocked. */
	static void done(Phone phone, int k, int ticks) {
		assertTrue("pass" + k + " saved", Data.getInstance().getPrefs().getBoolean("pass" + k, false));
		phone.run("wait 4.5");
		assertEquals("cue ticks", ticks, count(phone.look(), "cue_tick"));
		phone.run("tap-on button_done");
		waitFor(phone, SelectLevelScreen.class);
		phone.run("wait 1");
		assertEquals("boards done", BOARD[k], Data.getInstance().getPassNumber());
		assertNotNull("the next board's Start", phone.find("button_start", 1));
	}

	@Test
	public void level1FirstPlayDrillFillingsAndPliersThenTheRatePanel() {
		Phone phone = mainMenu(null);
		phone.run("tap-on button_play"); // the first Play goes straight to the patient
		waitFor(phone, BoyScreen.class);
		dialogue(phone);
		run(phone, DRILL_AND_FILL);
		assertEquals("drilled and filled", 2, count(phone.look(), "cue_tick"));
		// pliers on a bad upper tooth, six taps, then the new tooth flung up into its slot
		run(phone, FIRST_TOOTH + drag(360, 22, 285, 392, 0.2) + PULL + "down 306 382\nmove 306 480 0.1\nup\nwait 1\n");
		assertTrue(Data.getInstance().getPrefs().getBoolean("pass1", false));
		phone.run("wait 4.5");
		// the first finish asks for a rating once; OK closes it
		assertNotNull("rate panel", phone.find("title_rate", 1));
		assertTrue(Data.getInstance().getPrefs().getBoolean("rate", false));
		phone.run("tap-on button_ok");
		phone.run("wait 0.5");
		assertEquals(null, phone.find("title_rate", 1));
		phone.run("tap-on button_done");
		waitFor(phone, SelectLevelScreen.class);
		phone.run("wait 1");
		assertEquals(1, Data.getInstance().getPassNumber());
		assertNotNull(phone.find("button_start", 1));
	}

	/** The first new tooth flung again during the second pull: the second still goes in. */
	@Test
	public void level1InstalledToothFlungAgainDuringTheSecondPull() {
		Phone phone = mainMenu(null);
		phone.run("tap-on button_play");
		waitFor(phone, BoyScreen.class);
		dialogue(phone);
		run(phone, DRILL_AND_FILL);
		run(phone, FIRST_TOOTH + drag(360, 22, 285, 392, 0.2) + "down 144 418\nmove 144 518 0.1\nup\nwait 1\n"
				+ PULL + "down 306 382\nmove 306 480 0.1\nup\nwait 1\n");
		assertTrue(Data.getInstance().getPrefs().getBoolean("pass1", false));
	}

	@Test
	public void level2HookSyringeAndBarbTweezers() {
		Phone phone = open(2, 0, GirlScreen.class);
		// the hook's tip over the eight residues in one drag
		run(phone, "down 120 32\nmove 218 430 0.3\nwait 0.3\nmove 371 412 0.3\nwait 0.3\nmove 265 438 0.3\nwait 0.3\n"
				+ "move 156 417 0.3\nwait 0.3\nmove 195 259 0.3\nwait 0.3\nmove 233 253 0.3\nwait 0.3\n"
				+ "move 323 259 0.3\nwait 0.3\nmove 395 294 0.3\nwait 0.3\nup\nwait 1\n");
		assertEquals(0, count(phone.look(), "residue"));
		// the syringe caught on each pustule, then flung down to draw it out
		run(phone, drag(240, 32, 344, 365, 0.2) + "down 341 209\nmove 341 109 0.1\nup\nwait 2.5\n"
				+ drag(240, 32, 390, 318, 0.2) + "down 374 180\nmove 374 80 0.1\nup\nwait 2.5\n");
		// the barb tweezers clamp the fish bone, then a fling to the right pulls it
		run(phone, drag(360, 32, 164, 175, 0.2) + "down 167 217\nmove 267 217 0.1\nup\nwait 3\n");
		done(phone, 2, 3);
	}

	@Test
	public void level3PanThenTheAllPurposeTool() {
		Phone phone = open(3, 4, DogScreen.class);
		run(phone, drag(400, 42, 400, 200, 0.2) + "wait 3.5"); // three blows with the pan: the mouth opens
		assertEquals(1, count(phone.look(), "cue_tick"));
		run(phone, clear(4)); // oil stains, tartars, fangs, odors
		done(phone, 3, 5);
	}

	@Test
	public void level4EndoscopeThenTheAllPurposeToolInside() {
		Phone phone = open(4, 3, ShemaleScreen.class);
		run(phone, "down 260 32\nmove 228 369 0.5\nwait 0.3"); // the probe tip held in the throat
		waitFor(phone, ShemaleEndoscopeScreen.class);
		run(phone, "up\nwait 1\n" + clear(3)); // bacteria, pustules, barbs
		waitFor(phone, ShemaleScreen.class);
		done(phone, 4, 1);
	}

	@Test
	public void level5PliersThenTheAllPurposeTool() {
		Phone phone = open(5, 4, ThePoorScreen.class);
		run(phone, drag(410, 22, 240, 418, 0.2) + PULL);
		assertEquals("upper bad tooth 4 pulled", 1, count(phone.look(), "badtoothup"));
		run(phone, clear(4)); // bad teeth, denture, diamonds, gold
		done(phone, 5, 5);
	}

	@Test
	public void level6TissueThenTheEndoscopeRoundTrip() {
		Phone phone = open(6, 4, GoatScreen.class);
		run(phone, scrub(288, 115, 261));
		assertEquals(2, count(phone.look(), "bloodstain"));
		run(phone, "down 400 32\nmove 224 369 0.5\nwait 0.3");
		waitFor(phone, GoatEndoscopeScreen.class);
		run(phone, "up\nwait 1\n" + clear(2)); // shards, bacteria
		waitFor(phone, GoatScreen.class);
		phone.run("wait 0.5");
		String look = phone.look();
		assertEquals("the wiped stain stays wiped", 2, count(look, "bloodstain"));
		assertEquals("endoscope ticked", 1, count(look, "cue_tick"));
		assertEquals("no dialogue on return", null, phone.find("dialog_box", 1));
		run(phone, clear(2)); // glass wounds, bloodstains
		done(phone, 6, 4);
	}

	@Test
	public void level7CrossThenTheAllPurposeTool() {
		Phone phone = open(7, 5, VampireScreen.class);
		run(phone, drag(400, 52, 245, 662, 0.2) + "wait 2"); // the cross on his forehead opens the mouth
		assertEquals(1, count(phone.look(), "cue_tick"));
		run(phone, clear(5)); // bloodstains, residues, fangs, teeth, eyes
		done(phone, 7, 6);
	}

	@Test
	public void level8TweezersThenTheAllPurposeTool() {
		Phone phone = open(8, 4, WealthyScreen.class);
		// tweezers tip = finger + (-144.5, 178): up first, then over residue 1; then residue 2
		run(phone, "down 160 32\nmove 160 264 0.3\nmove 396 264 0.3\nup\nwait 1.5\n" + drag(160, 32, 244, 114, 0) + "wait 1");
		assertEquals(0, count(phone.look(), "residue"));
		run(phone, clear(4)); // bloodstains, bad teeth, firecracker wound, pustules
		done(phone, 8, 6);
	}

	@Test
	public void level9SuctionPipeThenTheAllPurposeTool() {
		Phone phone = open(9, 4, HippoScreen.class);
		run(phone, drag(400, 60, 152, 110, 5)); // the pipe's outlet (its top left, 10 down) held in the water
		assertEquals(0, count(phone.look(), "water"));
		run(phone, clear(4)); // odors, tartars, decay, cockroach
		done(phone, 9, 6);
	}

	@Test
	public void level10VacuumThenTheAllPurposeTool() {
		Phone phone = open(10, 4, LittleGirlScreen.class);
		run(phone, vacuum(240));
		assertEquals(0, count(phone.look(), "odor"));
		run(phone, clear(4)); // bad teeth, decays, tartars, patterns
		done(phone, 10, 6);
	}

	@Test
	public void level10SprayGunHeldByItsMiddlePaintsATooth() {
		Phone phone = open(10, 0, LittleGirlScreen.class);
		run(phone, SECOND_BOARD);
		// The gun rests at (44, 0); its nozzle (top left, 10 in) is brought onto the first upper tooth.
		run(phone, drag(84, 60, 161, 350, 0.5));
		assertEquals(1, count(phone.look(), "pattern #0 @ 109.4,408.4"));
	}

	@Test
	public void level11VacuumThenTheAllPurposeTool() {
		Phone phone = open(11, 4, SmokerScreen.class);
		run(phone, vacuum(80));
		assertEquals(0, count(phone.look(), "odor"));
		run(phone, clear(4)); // tartars, residues, pustule, uvula
		done(phone, 11, 5);
	}

	@Test
	public void level12TissueThenTheAllPurposeTool() {
		Phone phone = open(12, 4, ChocolateScreen.class);
		run(phone, scrub(400, 219, 236));
		assertEquals(0, count(phone.look(), "chocolate_stain"));
		run(phone, clear(4)); // decays, residues, pustules, swollen gums
		done(phone, 12, 6);
	}

	/** Level 4's throat cleared with the endoscope's own tools, then back to the patient. */
	@Test
	public void level4EndoscopeClearedWithItsTools() {
		Phone phone = open(4, 0, ShemaleScreen.class);
		run(phone, "down 260 32\nmove 228 369 0.5\nwait 0.3");
		waitFor(phone, ShemaleEndoscopeScreen.class);
		phone.run("up");
		// UV lamp (point 17 above the finger) swept backwards round each bacterium's orbit
		StringBuilder lamp = new StringBuilder("down 96 12\n");
		float[][] orbits = { { 123, 400, 70, 1 }, { 317, 428, 50, 1 }, { 308, 358, 100, -1 }, { 240, 300, 220, 1 } };
		for (float[] o : orbits)
			for (int i = 0; i <= 24; i++) {
				double a = Math.toRadians(-o[3] * i * 15);
				lamp.append("move ").append(Math.round(o[0] + o[2] * Math.cos(a))).append(' ')
						.append(Math.round(o[1] + o[2] * Math.sin(a) - 17)).append(" 0.08\n");
			}
		run(phone, lamp + "up\nwait 2");
		assertEquals("bacteria", 1, count(phone.look(), "cue_tick"));
		// laser knife (lightning 117 above the finger), then ointment (nozzle 44 above) on the three pustules
		int[][] pustules = { { 121, 422 }, { 396, 426 }, { 87, 357 } };
		for (int[] p : pustules)
			run(phone, drag(192, 12, p[0], p[1] - 117, 0.2));
		phone.run("wait 1.5");
		for (int[] p : pustules)
			run(phone, drag(288, 12, p[0], p[1] - 44, 0.2));
		phone.run("wait 2.5");
		assertEquals("lanced and healed", 3, count(phone.look(), "cue_tick"));
		assertFalse(Data.getInstance().level4_endoscopIsComplete);
		// barb tweezers (tip 150 above the finger) clamp each barb; a fling down pulls it
		run(phone, drag(384, 12, 140, 398, 0.2) + "down 205 369\nmove 205 269 0.1\nup\nwait 2.5\n"
				+ drag(384, 12, 373, 396, 0.2) + "down 415 342\nmove 415 242 0.1\nup");
		waitFor(phone, ShemaleScreen.class);
		assertTrue(Data.getInstance().level4_endoscopIsComplete);
		done(phone, 4, 1);
	}
}
