package com.ixvelor.thedentist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.Level40EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level40Screen;
import com.ixvelor.thedentist.screen.Level42EndoscopeScreen;
import com.ixvelor.thedentist.screen.MainScreen;
import com.ixvelor.thedentist.screen.SelectLevel2Screen;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CRAZY chapter (levels 37-48): each level opened from SelectLevel2Screen (strip board 36),
 * one task done with its upgraded tool, the rest with the all-purpose tool, Done back to the list
 * with pass<N> saved and the next board unlocked; and the unlock rule Data.getExPassNumber.
 */
@RunWith(RobolectricTestRunner.class)
public class CrazyLevelsTest {

	// Drags the tool at (fromX, fromY) through the given points, resting on each, then lets go.
	private static String drag(float fromX, float fromY, float... points) {
		StringBuilder s = new StringBuilder("down " + fromX + " " + fromY);
		for (int i = 0; i < points.length; i += 2)
			s.append("\nmove ").append(points[i]).append(' ').append(points[i + 1]).append(" 0.3\nwait 0.8");
		return s.append("\nup\nwait 1").toString();
	}

	private static String clear(int times) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < times; i++)
			s.append("tap-on button_clear\nwait 1\n");
		return s.toString();
	}

	// The syringe point is 32 above the finger on the syringe; it is let go on the pustule.
	private static String syringe(float fromX, float toX, float toY) {
		return "down " + fromX + " 22\nmove " + toX + " " + toY + " 0.5\nwait 0.2\nup\nwait 2.5";
	}

	// The vacuum's mouth lies 42 left of and 32 above the finger: the three odors in turn.
	private static String vacuum(float fromX) {
		return drag(fromX, 22, 202, 318, 282, 298, 325, 348);
	}

	// The endoscope, 30 from its corner, brought so its tip is in the throat and held there.
	private static String endoscope(float fromX) {
		return "down " + fromX + " 30\nmove 238 367 0.5\nwait 0.5\nup\nwait 1";
	}

	// Tissue scrubbed left and right over a stain.
	private static String scrub(float x, float y) {
		StringBuilder s = new StringBuilder("move " + (x - 30) + " " + y + " 0.3");
		for (int i = 0; i < 4; i++)
			s.append("\nmove ").append(x + 20).append(' ').append(y).append(" 0.1\nmove ").append(x - 30).append(' ').append(y).append(" 0.1");
		return s.append("\nwait 0.7").toString();
	}

	/** A saved game with the 35 strip boards done and the first `passed` CRAZY levels cleared. */
	private static Map<String, Object> savedGame(int passed) {
		Map<String, Object> prefs = new LinkedHashMap<>();
		for (int i = 1; i <= 24; i++)
			prefs.put("pass" + i, true);
		for (int i : new int[] { 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12 })
			prefs.put("game" + i, true);
		for (int i = 37; i < 37 + passed; i++)
			prefs.put("pass" + i, true);
		prefs.put("clear_number", 20);
		prefs.put("rate", true);
		return prefs;
	}

	private static void waitFor(Phone phone, Class<? extends Screen> screen) {
		for (int i = 0; i < 40 && !screen.isInstance(phone.screen()); i++)
			phone.run("wait 0.25");
		assertEquals(screen, phone.screen().getClass());
	}

	/** Main menu → Play (the strip, on board 36) → Start: the CRAZY list. */
	private static Phone openList(Map<String, Object> prefs) {
		Phone phone = Phone.start(prefs, 480, 800);
		waitFor(phone, MainScreen.class);
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on button_start");
		waitFor(phone, SelectLevel2Screen.class);
		return phone;
	}

	private static void run(Phone phone, String script) {
		for (String line : script.split("\n"))
			if (!line.isEmpty())
				phone.run(line);
	}

	private static int count(String look, String region) {
		return look.split("\n  " + region + " ", -1).length - 1;
	}

	/** Opens level n from the list (its board is the one shown), plays the script, takes Done. */
	private static Phone play(int n, String script) {
		Phone phone = openList(savedGame(n - 37));
		int energy = Data.getInstance().getEnergy();
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertEquals("Level" + n + "Screen", phone.screen().getClass().getSimpleName());
		assertEquals(energy - 1, Data.getInstance().getEnergy());
		run(phone, script);
		assertTrue("pass" + n + " saved", Data.getInstance().getPrefs().getBoolean("pass" + n, false));
		phone.run("wait 6");
		phone.run("tap-on button_done");
		phone.run("wait 1");
		assertEquals(SelectLevel2Screen.class, phone.screen().getClass());
		assertEquals(Math.min(n - 36, 11), Data.getInstance().getExPassNumber());
		String look = phone.look();
		assertEquals("boards locked", Math.max(0, 47 - n), count(look, "pass_lock"));
		assertEquals("boards sealed", n - 36, count(look, "pass_seal"));
		return phone;
	}

	@Test
	public void level37BigBrushOnTheTartars() {
		play(37, drag(320, 22, 190, 283, 273, 277, 228, 447) + "\n" + clear(2));
	}

	@Test
	public void level38BigSyringeOnThePustules() {
		play(38, syringe(160, 344, 365) + "\n" + syringe(160, 360, 318) + "\n" + clear(3));
	}

	@Test
	public void level39VacuumOnTheOdors() {
		play(39, vacuum(76) + "\n" + clear(3));
	}

	@Test
	public void level40IonizerOnTheResiduesThenTheEndoscope() {
		Phone phone = openList(savedGame(3));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		run(phone, drag(80, 32, 211, 421, 177, 409, 331, 429, 411, 405, 411, 291, 344, 256, 254, 250, 216, 256) + "\n" + clear(1));
		run(phone, endoscope(400));
		assertEquals(Level40EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(3));
		assertEquals(Level40Screen.class, phone.screen().getClass());
		assertTrue(Data.getInstance().getPrefs().getBoolean("pass40", false));
		phone.run("wait 6");
		phone.run("tap-on button_done");
		phone.run("wait 1");
		assertEquals(SelectLevel2Screen.class, phone.screen().getClass());
		assertEquals(4, Data.getInstance().getExPassNumber());
		assertEquals(7, count(phone.look(), "pass_lock"));
	}

	/** Back pauses, Back again quits to the list from the endoscope view; the level starts over. */
	@Test
	public void level40QuitFromTheEndoscopeStartsOver() {
		Phone phone = openList(savedGame(3));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		run(phone, drag(80, 32, 211, 421));
		assertTrue(count(phone.look(), "new_residue") < 8);
		run(phone, endoscope(400) + "\n" + clear(1));
		assertEquals(Level40EndoscopeScreen.class, phone.screen().getClass());
		phone.run("back");
		assertTrue(phone.find("button_continue", 1) != null);
		phone.run("tap-on button_continue");
		phone.run("back");
		phone.run("back");
		phone.run("wait 1");
		assertEquals(SelectLevel2Screen.class, phone.screen().getClass());
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass40", false));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertEquals(Level40Screen.class, phone.screen().getClass());
		assertEquals(8, count(phone.look(), "new_residue"));
	}

	@Test
	public void level41BigSyringeOnThePustules() {
		play(41, syringe(240, 344, 365) + "\n" + syringe(240, 360, 318) + "\n" + clear(4));
	}

	@Test
	public void level42TissueOnTheBloodstainsThenTheEndoscope() {
		Phone phone = openList(savedGame(5));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		phone.run("tap 430 184"); // the second tool board
		phone.run("wait 1.5");
		run(phone, "down 240 42\n" + scrub(130, 280) + "\n" + scrub(180, 235) + "\n" + scrub(340, 255) + "\nup\nwait 1");
		run(phone, clear(2)); // the decays, then the glass wounds
		run(phone, endoscope(350));
		assertEquals(Level42EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(2));
		// Back on the patient, every task of the cue board is ticked, the washed decays' too.
		assertEquals(6, count(phone.look(), "cue_tick"));
		assertTrue(Data.getInstance().getPrefs().getBoolean("pass42", false));
		phone.run("wait 6");
		phone.run("tap-on button_done");
		phone.run("wait 1");
		assertEquals(SelectLevel2Screen.class, phone.screen().getClass());
		assertEquals(6, Data.getInstance().getExPassNumber());
		assertEquals(5, count(phone.look(), "pass_lock"));
	}

	@Test
	public void level43VacuumOnTheOdors() {
		play(43, vacuum(60) + "\n" + clear(4));
	}

	@Test
	public void level44IonizerOnTheResidues() {
		play(44, "tap 430 184\nwait 1.5\n" + drag(140, 22, 396, 410, 244, 260, 177, 409, 182, 277) + "\n" + clear(3));
	}

	@Test
	public void level45VacuumOnTheOdors() {
		play(45, vacuum(320) + "\n" + clear(4));
	}

	@Test
	public void level46VacuumOnTheOdors() {
		play(46, vacuum(400) + "\n" + clear(4));
	}

	@Test
	public void level47IonizerOnTheResidues() {
		play(47, drag(320, 22, 304, 427, 211, 424, 369, 419, 411, 405, 416, 291, 382, 267, 254, 250, 182, 272) + "\n" + clear(4));
	}

	@Test
	public void level48BigSyringeOnThePustules() {
		play(48, syringe(400, 360, 318) + "\n" + syringe(400, 344, 365) + "\n" + syringe(400, 156, 346) + "\n" + clear(4));
	}

	/** Boards unlock up to the first uncleared CRAZY level, capped at board 12; timed keys do not count. */
	@Test
	public void exPassNumberCountsConsecutiveCrazyClears() {
		Map<String, Object> prefs = savedGame(2);
		prefs.put("pass40", true); // after a gap: does not count
		for (int i = 25; i <= 36; i++)
			prefs.put("pass" + i, true); // the timed chapter's keys
		Phone phone = openList(prefs);
		Data data = Data.getInstance();
		assertEquals(2, data.getExPassNumber());
		assertEquals(9, count(phone.look(), "pass_lock")); // boards 1-3 open
		assertTrue(phone.find("button_start", 1) != null); // board 3 can be started
		phone.run("tap-on button_next_pass");
		phone.run("wait 0.6");
		assertEquals(null, phone.find("button_start", 1)); // board 4 (level 40) cannot
		data.getPrefs().putBoolean("pass39", true);
		data.getPrefs().flush();
		assertEquals(4, data.getExPassNumber());
		for (int i = 41; i <= 48; i++)
			data.getPrefs().putBoolean("pass" + i, true);
		data.getPrefs().flush();
		assertEquals(11, data.getExPassNumber());
		data.getPrefs().putBoolean("pass37", false);
		data.getPrefs().flush();
		assertEquals(0, data.getExPassNumber());
	}
}
