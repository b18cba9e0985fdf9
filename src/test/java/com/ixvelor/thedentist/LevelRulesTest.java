package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.Chapter1LevelsTest.PULL;
import static com.ixvelor.thedentist.Chapter1LevelsTest.dialogue;
import static com.ixvelor.thedentist.Chapter1LevelsTest.drag;
import static com.ixvelor.thedentist.Chapter1LevelsTest.open;
import static com.ixvelor.thedentist.Chapter1LevelsTest.scrub;
import static com.ixvelor.thedentist.Play.clear;
import static com.ixvelor.thedentist.Play.count;
import static com.ixvelor.thedentist.Play.mainMenu;
import static com.ixvelor.thedentist.Play.run;
import static com.ixvelor.thedentist.Play.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.BoyScreen;
import com.ixvelor.thedentist.screen.GoatEndoscopeScreen;
import com.ixvelor.thedentist.screen.GoatScreen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;
import com.ixvelor.thedentist.screen.ThePoorScreen;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the chapter-1 levels share: the all-purpose tool (earliest group first, locked while a
 * tool holds on, a prompt to buy when none is left), quitting a level (pause panel or Back)
 * resetting what the level parked in Data for its endoscope trip, and the rate panel shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	@Test
	public void allPurposeToolTakesTheEarliestGroupIsLockedWhileAToolHoldsAndPromptsWhenNoneIsLeft() {
		Phone phone = open(5, 2, ThePoorScreen.class);
		// the pliers locked on a bad tooth hold the all-purpose tool off until the tooth is out
		run(phone, drag(410, 22, 240, 418, 0.2));
		assertNull(phone.find("button_clear", 1));
		assertEquals(1, count(phone.look(), "button_clear_disable"));
		run(phone, PULL);
		assertNotNull(phone.find("button_clear", 1));
		assertEquals(0, count(phone.look(), "button_clear_disable"));
		// groups go in order: the other bad teeth, then the denture, then the diamonds
		run(phone, clear(1));
		String look = phone.look();
		assertEquals(0, count(look, "badtoothup") + count(look, "badtoothdown"));
		assertEquals("denture not mounted yet", 1, count(look, "denture"));
		assertEquals(1, Data.getInstance().getClearProps());
		run(phone, clear(1));
		assertEquals("denture mounted", 0, count(phone.look(), "denture"));
		assertEquals(0, Data.getInstance().getClearProps());
		assertEquals(2, count(phone.look(), "cue_tick")); // pliers, denture; the drill's grooves are left
		// none left: the prompt offers the store, whose energy tab sells the tool
		run(phone, clear(1));
		assertTrue(phone.look().contains("label \"No all-purpose tool, will you buy it?\""));
		assertNull(phone.find("button_buy_clear", 1));
		phone.run("tap-on button_ok");
		phone.run("wait 0.5");
		assertNotNull(phone.find("button_buy_clear", 1));
		assertEquals(2, count(phone.look(), "cue_tick"));
	}

	@Test
	public void quittingALevelForgetsItsEndoscopeTrip() {
		Phone phone = open(6, 2, GoatScreen.class);
		// a wiped stain and the trip into the throat, then Back twice (pause, quit) there
		run(phone, scrub(288, 115, 261) + "down 400 32\nmove 224 369 0.5\nwait 0.3");
		waitFor(phone, GoatEndoscopeScreen.class);
		assertTrue(Data.getInstance().level6_bloodstain1);
		run(phone, "up\nwait 0.5\nback\nwait 0.3");
		assertNotNull("pause panel", phone.find("button_quit", 1));
		phone.run("back");
		waitFor(phone, SelectLevelScreen.class);
		assertFalse(Data.getInstance().level6_bloodstain1);
		assertFalse(Data.getInstance().getPrefs().getBoolean("pass6", false));
		// back in: all three stains, and the dialogue again
		phone.run("tap-on button_start");
		waitFor(phone, GoatScreen.class);
		phone.run("wait 0.5");
		assertEquals(3, count(phone.look(), "bloodstain"));
		dialogue(phone);
		// the throat cleared this time; back at the patient, pause, continue, pause, quit
		run(phone, "down 400 32\nmove 224 369 0.5\nwait 0.3");
		waitFor(phone, GoatEndoscopeScreen.class);
		run(phone, "up\nwait 0.5\n" + clear(2));
		waitFor(phone, GoatScreen.class);
		assertTrue(Data.getInstance().level6_endoscopIsComplete);
		run(phone, "wait 0.5\ntap-on button_pause\nwait 0.3\ntap-on button_continue\nwait 0.3");
		assertNull(phone.find("button_quit", 1));
		run(phone, "tap-on button_pause\nwait 0.3\ntap-on button_quit");
		waitFor(phone, SelectLevelScreen.class);
		assertFalse(Data.getInstance().level6_endoscopIsComplete);
		phone.run("tap-on button_start");
		waitFor(phone, GoatScreen.class);
		phone.run("wait 0.5");
		assertNotNull("the dialogue again", phone.find("dialog_box", 1));
	}

	@Test
	public void ratePanelOnlyOnTheFirstFinish() {
		Map<String, Object> prefs = new LinkedHashMap<>();
		prefs.put("pass1", true);
		prefs.put("rate", true);
		Phone phone = mainMenu(prefs);
		phone.run("tap-on button_play"); // pass1 set: the strip, on board 2
		waitFor(phone, SelectLevelScreen.class);
		run(phone, "wait 0.5\ntap-on button_last_pass\nwait 1\ntap-on button_start");
		waitFor(phone, BoyScreen.class);
		dialogue(phone);
		// level 1 again: the decays drilled and filled, both bad teeth pulled and replaced
		run(phone, drag(120, 22, 216, 93, 3) + drag(120, 22, 411, 101, 3)
				+ drag(240, 32, 178, 254, 0.3) + drag(240, 32, 341, 262, 0.3) + "wait 2\n"
				+ drag(360, 22, 132, 392, 0.2) + PULL + "down 144 372\nmove 144 470 0.1\nup\nwait 1\n"
				+ drag(360, 22, 285, 392, 0.2) + PULL + "down 306 382\nmove 306 480 0.1\nup\nwait 5");
		assertEquals(3, count(phone.look(), "cue_tick"));
		assertNull("no rate panel", phone.find("title_rate", 1));
		phone.run("tap-on button_done");
		waitFor(phone, SelectLevelScreen.class);
	}
}
