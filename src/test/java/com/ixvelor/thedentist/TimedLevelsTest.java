package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Play.SECOND_BOARD;
import static com.ixvelor.thedentist.Play.chapterSavedGame;
import static com.ixvelor.thedentist.Play.count;
import static com.ixvelor.thedentist.Play.drag;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.scrub;
import static com.ixvelor.thedentist.Play.vacuum;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.Level28EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level28Screen;
import com.ixvelor.thedentist.screen.Level30EndoscopeScreen;
import com.ixvelor.thedentist.screen.Level30Screen;
import com.ixvelor.thedentist.screen.Level33Screen;
import com.ixvelor.thedentist.screen.SelectTimingScreen;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CHALLENGER chapter (timed levels 25-36): each level opened from SelectTimingScreen (strip
 * board 37), its clock starting from Assets.level<N>CountTime after 3-2-1-GO, one task done with
 * its tool, the rest with the all-purpose tool, Done back to the list with pass<N> saved and the
 * next board unlocked; a timeout's failure panel with Replay and Back; the endoscope levels' clock
 * carried across; and the unlock rule Data.getTimingPassNumber.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedLevelsTest {

	private static final int[] COUNT_TIME = { Assets.level25CountTime, Assets.level26CountTime, Assets.level27CountTime,
			Assets.level28CountTime, Assets.level29CountTime, Assets.level30CountTime, Assets.level31CountTime,
			Assets.level32CountTime, Assets.level33CountTime, Assets.level34CountTime, Assets.level35CountTime,
			Assets.level36CountTime };

	// The all-purpose tool tapped `times` times, 1 s apart.
	private static String clear(int times) {
		return Play.clear(times, "1");
	}

	// The drill's tip lies 70 left of and 183 above the finger on the drill (rest at x 80).
	private static String drill(float... decays) {
		float[] points = new float[decays.length];
		for (int i = 0; i < decays.length; i += 2) {
			points[i] = decays[i] + 70;
			points[i + 1] = decays[i + 1] - 183;
		}
		return drag(2.7f, 80, 22, points);
	}

	/** A saved game with the 35 strip boards done and the first `passed` timed levels cleared. */
	private static Map<String, Object> savedGame(int passed) {
		return chapterSavedGame(25, passed);
	}

	/** Main menu → Play (the strip, on board 36) → next → Start on board 37: the CHALLENGER list. */
	private static Phone openList(Map<String, Object> prefs) {
		Phone phone = mainMenu(prefs);
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on button_next_pass");
		phone.run("wait 0.6");
		phone.run("tap-on button_start");
		waitFor(phone, SelectTimingScreen.class);
		return phone;
	}

	private static final Pattern DIGIT = Pattern.compile("\n  timing_number #(\\d) @ (\\d+),");

	/** The two digits of the timed level's clock: tens left of the ones. */
	private static int clock(Phone phone) {
		Matcher m = DIGIT.matcher(phone.look());
		int ones = -1, tens = -1;
		while (m.find())
			if (Integer.parseInt(m.group(2)) > 400)
				ones = Integer.parseInt(m.group(1));
			else
				tens = Integer.parseInt(m.group(1));
		assertTrue("clock shown", ones >= 0 && tens >= 0);
		return tens * 10 + ones;
	}

	/** Starts level n from its board; the clock shows its time and waits through 3-2-1-GO. */
	private static Phone start(int n) {
		Phone phone = openList(savedGame(n - 25));
		int energy = Data.getInstance().getEnergy();
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertEquals("Level" + n + "Screen", phone.screen().getClass().getSimpleName());
		assertEquals(energy - 1, Data.getInstance().getEnergy());
		assertEquals(COUNT_TIME[n - 25], clock(phone));
		phone.run("wait 3.3");
		assertEquals("no count before GO", COUNT_TIME[n - 25], clock(phone));
		phone.run("wait 1.5");
		assertEquals("counting after GO", COUNT_TIME[n - 25] - 1, clock(phone));
		return phone;
	}

	/** Done: back on the list with level n sealed and the next board open. */
	private static void done(Phone phone, int n) {
		assertTrue("pass" + n + " saved", Data.getInstance().getPrefs().getBoolean("pass" + n, false));
		phone.run("wait 6");
		phone.run("tap-on button_done");
		phone.run("wait 1");
		assertEquals(SelectTimingScreen.class, phone.screen().getClass());
		assertEquals(Math.min(n - 24, 11), Data.getInstance().getTimingPassNumber());
		String look = phone.look();
		assertEquals("boards locked", Math.max(0, 35 - n), count(look, "pass_lock"));
		assertEquals("boards sealed", n - 24, count(look, "pass_seal"));
		if (n < 36)
			assertNotNull("next board startable", phone.find("button_start", 1));
	}

	private static void play(int n, String script) {
		Phone phone = start(n);
		run(phone, script);
		done(phone, n);
	}

	@Test
	public void level25DrillOnTheDecays() {
		play(25, drill(178, 276, 341, 284, 111, 410, 341, 426) + "\n" + clear(3));
	}

	@Test
	public void level26TissueOnTheOilStains() {
		play(26, SECOND_BOARD + "\ndown 70 42\n" + scrub(373, 277) + "\n" + scrub(317, 237) + "\n" + scrub(235, 226) + "\nup\nwait 1\n" + clear(3));
	}

	@Test
	public void level27VacuumOnTheOdors() {
		play(27, vacuum(76) + "\n" + clear(3));
	}

	/** The hook picks the residues; the endoscope's trip keeps the clock running across both screens. */
	@Test
	public void level28HookOnTheResiduesThenTheEndoscope() {
		Phone phone = start(28);
		run(phone, drag(0.3f, 80, 32, 223, 429, 376, 411, 270, 437, 200, 258, 328, 258, 161, 416, 400, 293, 238, 252));
		assertEquals("residues picked", 0, count(phone.look(), "residue"));
		run(phone, clear(1));
		int before = clock(phone);
		run(phone, "down 402 32\nmove 240 369 0.5\nwait 0.5\nup\nwait 0.5");
		assertEquals(Level28EndoscopeScreen.class, phone.screen().getClass());
		assertEquals(before - 2, clock(phone), 1);
		run(phone, clear(3));
		assertEquals(Level28Screen.class, phone.screen().getClass());
		assertEquals(before - 5, clock(phone), 1);
		assertEquals(3, count(phone.look(), "cue_tick"));
		done(phone, 28);
	}

	@Test
	public void level29VacuumOnTheOdors() {
		play(29, vacuum(60) + "\n" + clear(4));
	}

	@Test
	public void level30TissueOnTheBloodstainsThenTheEndoscope() {
		Phone phone = start(30);
		run(phone, SECOND_BOARD + "\ndown 240 42\n" + scrub(130, 280) + "\n" + scrub(180, 235) + "\n" + scrub(340, 255) + "\nup\nwait 1");
		run(phone, clear(2));
		run(phone, "down 350 32\nmove 238 369 0.5\nwait 0.5\nup\nwait 0.5");
		assertEquals(Level30EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(2));
		assertEquals(Level30Screen.class, phone.screen().getClass());
		// Back on the patient, every task of the cue board is ticked, the drill's too.
		assertEquals(6, count(phone.look(), "cue_tick"));
		done(phone, 30);
	}

	/** A timeout after the endoscope trip: Replay starts level 30 over, clock and tasks. */
	@Test
	public void level30ReplayAfterTheEndoscopeStartsOver() {
		Phone phone = start(30);
		run(phone, SECOND_BOARD + "\ndown 350 32\nmove 238 369 0.5\nwait 0.5\nup\nwait 0.5");
		assertEquals(Level30EndoscopeScreen.class, phone.screen().getClass());
		run(phone, clear(2));
		assertEquals(Level30Screen.class, phone.screen().getClass());
		phone.run("wait " + Assets.level30CountTime);
		phone.run("tap-on button_failed_replay");
		phone.run("wait 1");
		assertEquals(Level30Screen.class, phone.screen().getClass());
		assertEquals(Assets.level30CountTime, clock(phone));
		assertEquals(0, count(phone.look(), "cue_tick"));
	}

	@Test
	public void level31VacuumOnTheOdors() {
		play(31, vacuum(60) + "\n" + clear(4));
	}

	@Test
	public void level32IceBagOnTheSwollenGums() {
		play(32, SECOND_BOARD + "\n" + drag(2.2f, 340, 32, 340, 470, 160, 300) + "\n" + clear(4));
	}

	@Test
	public void level33VacuumOnTheOdors() {
		play(33, vacuum(320) + "\n" + clear(4));
	}

	@Test
	public void level34VacuumOnTheOdors() {
		play(34, vacuum(400) + "\n" + clear(4));
	}

	@Test
	public void level35DrillOnTheDecays() {
		play(35, drill(112, 412, 306, 283, 342, 434) + "\n" + clear(5));
	}

	// The grinding wheel's disc lies 39 above the finger; the lower pair shares one spot.
	@Test
	public void level36GrindingWheelOnTheThickTartars() {
		play(36, SECOND_BOARD + "\n" + drag(2.6f, 130, 32, 250, 237, 190, 424, 390, 401) + "\n" + clear(4));
	}

	/**
	 * Pause stops the clock; at 0 the failure panel comes with Back and Replay, nothing is saved;
	 * Replay costs energy: without it, a prompt leads to the store, and once energy is bought with
	 * coins Replay starts the level over; Back returns to the list, board still open.
	 */
	@Test
	public void level34TimeoutShowsTheFailurePanelWithReplayAndBack() {
		Map<String, Object> prefs = savedGame(9);
		prefs.put("energy", 1);
		prefs.put("money", 100);
		Phone phone = openList(prefs);
		phone.run("tap-on button_start");
		phone.run("wait 5.8");
		assertEquals(0, Data.getInstance().getEnergy());
		phone.run("tap-on button_pause");
		int paused = clock(phone);
		phone.run("wait 2");
		assertEquals(paused, clock(phone));
		phone.run("tap-on button_continue");
		phone.run("wait " + (paused - 2));
		assertNull("no failure before 0", phone.find("button_failed_back", 1));
		phone.run("wait 6");
		assertEquals(0, clock(phone));
		assertEquals(1, count(phone.look(), "gameover"));
		assertNotNull(phone.find("button_failed_back", 1));
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass34", false));
		phone.run("tap-on button_failed_replay");
		phone.run("wait 1");
		assertTrue(phone.look().contains("label \"No energy, please wait OR buy\""));
		phone.run("tap-on button_ok"); // the store, on its energy tab
		phone.run("wait 1");
		phone.run("tap-on button_buy_energy 1");
		phone.run("wait 1");
		phone.run("tap-on button_close");
		phone.run("wait 1");
		int energy = Data.getInstance().getEnergy();
		assertTrue("energy bought", energy > 0);
		phone.run("tap-on button_failed_replay");
		phone.run("wait 1");
		assertEquals("Level34Screen", phone.screen().getClass().getSimpleName());
		assertEquals(energy - 1, Data.getInstance().getEnergy());
		assertEquals(35, clock(phone));
		assertNull(phone.find("button_failed_back", 1));
		phone.run("wait 43");
		phone.run("tap-on button_failed_back");
		phone.run("wait 1");
		assertEquals(SelectTimingScreen.class, phone.screen().getClass());
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass34", false));
		assertEquals(9, Data.getInstance().getTimingPassNumber());
		assertNotNull("board 10 still startable", phone.find("button_start", 1));
	}

	/** Back pauses, Back again quits to the list from the endoscope view; the level starts over. */
	@Test
	public void level28QuitFromTheEndoscopeStartsOver() {
		Phone phone = start(28);
		run(phone, drag(0.3f, 80, 32, 223, 429, 376, 411));
		run(phone, "down 402 32\nmove 240 369 0.5\nwait 0.5\nup\nwait 0.5");
		assertEquals(Level28EndoscopeScreen.class, phone.screen().getClass());
		phone.run("back");
		assertNotNull(phone.find("button_continue", 1));
		phone.run("back");
		phone.run("wait 1");
		assertEquals(SelectTimingScreen.class, phone.screen().getClass());
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass28", false));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertEquals(Level28Screen.class, phone.screen().getClass());
		assertEquals(55, clock(phone));
		assertEquals(8, count(phone.look(), "residue"));
	}

	/** Boards unlock up to the first uncleared timed level, capped at board 12; CRAZY keys do not count. */
	@Test
	public void timingPassNumberCountsConsecutiveTimedClears() {
		Map<String, Object> prefs = savedGame(2);
		prefs.put("pass28", true); // after a gap: does not count
		for (int i = 37; i <= 48; i++)
			prefs.put("pass" + i, true); // the CRAZY chapter's keys
		Phone phone = openList(prefs);
		Data data = Data.getInstance();
		assertEquals(2, data.getTimingPassNumber());
		assertEquals(9, count(phone.look(), "pass_lock")); // boards 1-3 open
		assertNotNull(phone.find("button_start", 1)); // board 3 can be started
		phone.run("tap-on button_next_pass");
		phone.run("wait 0.6");
		assertNull(phone.find("button_start", 1)); // board 4 (level 28) cannot
		data.getPrefs().putBoolean("pass27", true);
		data.getPrefs().flush();
		assertEquals(4, data.getTimingPassNumber());
		for (int i = 29; i <= 36; i++)
			data.getPrefs().putBoolean("pass" + i, true);
		data.getPrefs().flush();
		assertEquals(11, data.getTimingPassNumber());
		data.getPrefs().putBoolean("pass25", false);
		data.getPrefs().flush();
		assertEquals(0, data.getTimingPassNumber());
	}
}
