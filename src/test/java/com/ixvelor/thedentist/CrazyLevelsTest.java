package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.SECOND_BOARD;
import static com.ixvelor.thedentist.Play.chapterSavedGame;
import static com.ixvelor.thedentist.Play.count;
import static com.ixvelor.thedentist.Play.drag;
import static com.ixvelor.thedentist.Play.endoscope;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.scrub;
import static com.ixvelor.thedentist.Play.vacuum;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.Level40EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level40Screen;
import com.ixvelor.thedentist.screen.Level42EndoscopeScreen;
import com.ixvelor.thedentist.screen.SelectLevel2Screen;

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

	// The all-purpose tool tapped `times` times, 1 s apart.
	private static String clear(int times) {
		return Play.clear(times, "1");
	}

	// The syringe point is 32 above the finger on the syringe; it is let go on the pustule.
	private static String syringe(float fromX, float toX, float toY) {
		return "down " + fromX + " 22\nmove " + toX + " " + toY + " 0.5\nwait 0.2\nup\nwait 2.5";
	}

	/** A saved game with the 35 strip boards done and the first `passed` CRAZY levels cleared. */
	private static Map<String, Object> savedGame(int passed) {
		return chapterSavedGame(37, passed);
	}

	/** Main menu → Play (the strip, on board 36) → Start: the CRAZY list. */
	private static Phone openList(Map<String, Object> prefs) {
		Phone phone = mainMenu(prefs);
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on button_start");
		waitFor(phone, SelectLevel2Screen.class);
		return phone;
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
		play(37, drag(0.8f, 320, 22, 190, 283, 273, 277, 228, 447) + "\n" + clear(2));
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
		run(phone, drag(0.8f, 80, 32, 211, 421, 177, 409, 331, 429, 411, 405, 411, 291, 344, 256, 254, 250, 216, 256) + "\n" + clear(1));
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
		run(phone, drag(0.8f, 80, 32, 211, 421));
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
		run(phone, SECOND_BOARD);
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
		play(44, SECOND_BOARD + "\n" + drag(0.8f, 140, 22, 396, 410, 244, 260, 177, 409, 182, 277) + "\n" + clear(3));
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
		play(47, drag(0.8f, 320, 22, 304, 427, 211, 424, 369, 419, 411, 405, 416, 291, 382, 267, 254, 250, 182, 272) + "\n" + clear(4));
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
