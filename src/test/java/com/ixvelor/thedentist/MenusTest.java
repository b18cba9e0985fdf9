/*
 * Plays the game's menus end to end on a Phone host at 480×800, started from a list of
 * key=type:value preference lines. Each test drives the game with text commands passed to
 * phone.run ("tap-on", "wait", "back", "home", "open") and then checks four things: the current
 * screen, the in-memory Data singleton, log lines under the Platform and Store tags, and the
 * SharedPreferences that were actually written. The static helpers build and extend the preference
 * lists, search the captured logs, read the stored preferences, and count markers in the text that
 * phone.look() returns.
 */
package com.ixvelor.thedentist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.BoyScreen;
import com.ixvelor.thedentist.screen.LoadingScreen;
import com.ixvelor.thedentist.screen.MainScreen;
import com.ixvelor.thedentist.screen.SelectGamesScreen;
import com.ixvelor.thedentist.screen.SelectLevel2Screen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;
import com.ixvelor.thedentist.screen.SelectTimingScreen;
import com.ixvelor.thedentist.screen.VampireScreen;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The menu side played from the start on the Phone, one test a job: launch, Play, daily reward,
 * limited pack, more games, exit dialog, level strip, options, buying and spending coins, energy,
 * the reminder, the back key on the menu screens and what is saved when leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	/** Boards 1-8 of the strip done (levels 1-6, games 1 and 2): Start costs energy from here on. */
	static final String[] BOARD_8_DONE = { "pass1=bool:true", "pass2=bool:true", "pass3=bool:true", "pass4=bool:true",
			"game1=bool:true", "pass5=bool:true", "pass6=bool:true", "game2=bool:true" };

	/** Starts the game with a saved game (key=type:value lines) and waits for the main menu. */
	static Phone start(String... prefs) {
		// With no lines given, null is passed to Phone.start instead of a parsed map. The
		// five-second wait lets loading finish before any test taps.
		Phone phone = Phone.start(prefs.length == 0 ? null : Phone.readPrefs(Arrays.asList(prefs)), 480, 800);
		phone.run("wait 5");
		return phone;
	}

	/**
	 * Returns a new array and leaves the input untouched. The extra lines follow the base ones, so
	 * BOARD_8_DONE plus two more gives ten entries.
	 */
	static String[] with(String[] prefs, String... more) {
		List<String> all = new ArrayList<>(Arrays.asList(prefs));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	/**
	 * Matches a substring anywhere in any message logged under the tag so far in the run. Order
	 * and count are not checked.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** What is on the phone's storage (flushed), not what the game holds in memory. */
	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Phone.PREFS, Context.MODE_PRIVATE);
	}

	static int count(String text, String part) {
		// Pattern.quote makes the part literal. The limit of -1 keeps trailing empty pieces, so a
		// match at the very end still counts: "a_x_x" with "x" splits into three pieces, giving 2.
		// Empty text gives 0.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void launchShowsLoadingThenCreditsOfflineEnergyAndOpensMainMenu() {
		long away = Instant.now().toEpochMilli() - 400_000; // 400 s ago, with 80 s of the cycle already spent
		Phone phone = Phone.start(Phone.readPrefs(Arrays.asList("energy=int:5", "recovery_time=float:101",
				"exit_time=long:" + away)), 480, 800);
		// (400 + 80) / 180 = 2 points, and 480 % 180 = 120 s into the next one
		assertEquals(7, Data.getInstance().getEnergy());
		// The expected remaining time is 180 - 120 = 60 s. The one-second slack covers the clock
		// running between computing `away` and the start.
		float left = phone.game().getRecoveryTime();
		assertTrue("recovery time " + left, left >= 59 && left <= 61);
		// Before any wait, the game is still on the loading screen with its progress bar drawn.
		assertTrue(phone.screen() instanceof LoadingScreen);
		assertTrue(phone.look().contains("progress_bar_under"));
		phone.run("wait 5");
		assertTrue(phone.screen() instanceof MainScreen);
		assertTrue(logged("Platform", "ad message 9"));
		assertTrue(logged("Platform", "ad message 5"));
	}

	@Test
	public void firstPlayGoesToLevel1AndTheNextToTheStrip() {
		Phone phone = start();
		phone.run("tap-on button_play");
		phone.run("wait 2");
		assertTrue(phone.screen() instanceof BoyScreen);
		phone.run("tap-on button_next");
		phone.run("wait 2");
		phone.run("tap-on button_pause");
		phone.run("wait 1");
		phone.run("tap-on button_quit");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevelScreen);
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof MainScreen);
		phone.run("tap-on button_play");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevelScreen);
	}

	@Test
	public void aNewLoginDayIsCountedAndItsPanelClaimedOnce() {
		// last_login_time is in epoch seconds, while exit_time above is in milliseconds.
		long twoDaysAgo = Instant.now().getEpochSecond() - 2 * 86400;
		Phone phone = start("pass1=bool:true", "login_days=int:0", "actual_login_days=int:0", "check_0=bool:true",
				"last_login_time=long:" + twoDaysAgo);
		assertEquals(1, Data.getInstance().getLoginDays());
		phone.run("tap-on button_daily");
		phone.run("wait 1");
		phone.run("tap-on daily_bg 3"); // day 2: not yet
		phone.run("wait 1");
		// 40 is the balance this saved game starts with. Tapping a later day's panel leaves it
		// unchanged.
		assertEquals(40, Data.getInstance().getMoney());
		phone.run("tap-on daily_bg 2"); // day 1: 5 coins
		phone.run("wait 1");
		assertEquals(45, Data.getInstance().getMoney());
		assertEquals(1, Data.getInstance().getActualLoginDays());
		assertTrue(saved().getBoolean("check_1", false));
		// Two daily_hook markers now show, one for the preset check_0 and one for the check_1 just
		// saved.
		assertEquals(2, count(phone.look(), "daily_hook"));
		// Tapping the same day again pays nothing, so the claim happens only once.
		phone.run("tap-on daily_bg 2");
		phone.run("wait 1");
		assertEquals(45, Data.getInstance().getMoney());
	}

	@Test
	public void limitedPackCountsDownAndBuyingUnpaidGrantsNothing() {
		Phone phone = start();
		phone.run("tap-on button_limited");
		phone.run("wait 1");
		String look = phone.look();
		assertTrue(look.contains("label \"TIME LEFT:\""));
		// The pattern matches h:mm:ss or hh:mm:ss labels. The look is the failure message, so a
		// miscount prints the whole screen.
		assertEquals(look, 2, Pattern.compile("label \"\\d{1,2}:\\d\\d:\\d\\d\"").matcher(look).results().count()); // button and panel
		phone.run("tap-on button_limited_buy");
		phone.run("wait 1");
		// No store is reachable under the test runner, so the purchase is only logged. Neither the
		// coins nor the "limited" flag change.
		assertTrue(logged("Store", "buy dentist_100: no store reachable, not paid"));
		assertEquals(40, Data.getInstance().getMoney());
		assertFalse(saved().getBoolean("limited", false));
		phone.run("back");
		phone.run("wait 1");
		// The pack was not bought, so its button is still on the menu after closing.
		assertNotNull(phone.find("button_limited", 1));
	}

	@Test
	public void moreGamesSendsMessage2AndClearsTheRedDotForGood() {
		Phone phone = start();
		assertNotNull(phone.find("red_point", 1));
		phone.run("tap-on button_moregames");
		phone.run("wait 1");
		assertTrue(logged("Platform", "ad message 2"));
		assertNull(phone.find("red_point", 1));
		// A stored true for red_point is what keeps the dot hidden on later launches.
		assertTrue(saved().getBoolean("red_point", false));
	}

	@Test
	public void exitDialogNoClosesAndYesQuits() {
		Phone phone = start();
		phone.run("back");
		phone.run("wait 1");
		assertNotNull(phone.find("exit_prompt", 1));
		assertTrue(logged("Platform", "ad message 17"));
		phone.run("tap-on button_no");
		phone.run("wait 1");
		assertNull(phone.find("exit_prompt", 1));
		assertTrue(logged("Platform", "ad message 16"));
		assertFalse(phone.activity().isFinishing());
		phone.run("back");
		phone.run("wait 1");
		phone.run("tap-on button_yes");
		phone.run("wait 1");
		// Only Yes finishes the activity; No just closes the prompt and logs message 16.
		assertTrue(phone.activity().isFinishing());
	}

	@Test
	public void stripOpensOnTheFirstOpenBoardWithSealsAndLocksAndStartCostsEnergy() {
		// With boards 1-8 done, board 9 is the first open one. Zero energy makes Start fail first,
		// and 250 coins pay for the 200-coin pack.
		Phone phone = start(with(BOARD_8_DONE, "energy=int:0", "money=int:250"));
		phone.run("tap-on button_play");
		phone.run("wait 1");
		String look = phone.look();
		assertTrue(look, look.contains("label \"Karl\" @ 136,362")); // board 9 in the middle
		// Only the six passN levels carry seals. 37 - 9 = 28 boards after board 9 are locked.
		assertEquals(6, count(look, "pass_seal"));
		assertEquals(37 - 9, count(look, "pass_lock"));
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertTrue(phone.look().contains("label \"No energy, please wait OR buy\""));
		phone.run("tap-on button_ok");
		phone.run("wait 1");
		phone.run("tap-on button_buy_energy 3"); // 120 energy for 200
		phone.run("wait 1");
		phone.run("tap-on button_close");
		phone.run("wait 1");
		phone.run("tap-on button_start");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof VampireScreen);
		// Energy goes 0 + 120 = 120, and Start takes one, leaving 119. Coins go 250 - 200 = 50.
		assertEquals(119, Data.getInstance().getEnergy());
		assertEquals(50, Data.getInstance().getMoney());
	}

	@Test
	public void optionsSwitchMusicSoundNotificationAndShowCredits() {
		Phone phone = start("pass1=bool:true");
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on button_option");
		phone.run("wait 1");
		// Switches 1, 2 and 3 are music, sound and notification, in that order, as the asserts
		// below show.
		for (int k = 1; k <= 3; k++) {
			phone.run("tap-on switch_background " + k);
			phone.run("wait 0.5");
		}
		assertFalse(Data.getInstance().isMusicOn());
		assertFalse(Data.getInstance().isSoundOn());
		assertFalse(Data.getInstance().isNotificationOn());
		phone.run("tap-on switch_background 1");
		phone.run("wait 0.5");
		assertTrue(Data.getInstance().isMusicOn());
		phone.run("tap-on button_credit");
		phone.run("wait 1");
		String look = phone.look();
		for (String name : new String[] { "Robin", "Casey", "Morgan", "Jordan Ellis" })
			assertTrue(name, look.contains("label \"" + name + "\""));
		phone.run("back");
		phone.run("wait 1");
		// Back closes only the credits and leaves the options panel open, since its credit button
		// is still found.
		assertFalse(phone.look().contains("label \"Robin\""));
		assertNotNull(phone.find("button_credit", 1));
	}

	@Test
	public void moneyTabButtonsSendTheirBillingMessagesAndUnpaidChangeNothing() {
		Phone phone = start("pass1=bool:true");
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on energy_board 1"); // the money board
		phone.run("wait 1");
		// The placeholder money tab covers the buttons of the second row (dentist_300, dentist_650).
		for (int k : new int[] { 1, 2, 5, 6 })
			phone.run("tap-on button_buy_money " + k);
		phone.run("wait 1");
		// Buttons 1, 2, 5 and 6 map in order to these four SKUs. All are unpaid, so coins stay at
		// 40 and ads stay on.
		for (String sku : new String[] { "dentist_50", "dentist_130", "dentist_1700", "dentist_3500" })
			assertTrue(sku, logged("Store", "buy " + sku + ": no store reachable, not paid"));
		assertEquals(40, Data.getInstance().getMoney());
		assertFalse(Data.getInstance().isAdFree());
	}

	@Test
	public void coinsBuyEnergyToolsAndUnlimitedEnergy() {
		Phone phone = start("pass1=bool:true", "money=int:760");
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on energy_board 2"); // the energy board
		phone.run("wait 1");
		phone.run("tap-on button_buy_energy 3"); // +120 energy for 200
		phone.run("tap-on button_buy_clear 1"); // +1 all-purpose tool for 10
		phone.run("wait 0.5");
		// The starting energy of 10 plus 120 gives 130, and the starting single tool plus one
		// gives 2. Coins go 760 - 200 - 10 = 550, then 550 - 500 = 50 after unlimited.
		assertEquals(130, Data.getInstance().getEnergy());
		assertEquals(2, Data.getInstance().getClearProps());
		assertEquals(550, Data.getInstance().getMoney());
		phone.run("tap-on button_buy_energy 4"); // unlimited for 500
		phone.run("wait 0.5");
		assertTrue(Data.getInstance().getEnergyFree());
		assertEquals(50, Data.getInstance().getMoney());
		assertTrue(phone.look().contains("unlimited #"));
	}

	@Test
	public void energyComesBackEvery180sAndWhileAway() {
		Phone phone = start("pass1=bool:true", "game2=bool:true", "energy=int:0", "recovery_time=float:9");
		phone.run("tap-on button_play");
		phone.run("wait 0.5");
		String look = phone.look();
		assertTrue(look, Pattern.compile("label \"0:0[0-4]\"").matcher(look).find()); // the countdown at 0
		// About 5.5 s have run, so roughly 3.5 s of the 9 remain. After 3 more seconds the first
		// point lands, near the 9 s mark.
		phone.run("wait 3");
		assertEquals(1, Data.getInstance().getEnergy());
		assertTrue(phone.look().contains("label \"1/10\""));
		// The next point is due near 9 + 180 = 189 s. At about 178.5 s energy is still 1, and 15 s
		// later it is 2.
		phone.run("wait 170");
		assertEquals(1, Data.getInstance().getEnergy());
		phone.run("wait 15");
		assertEquals(2, Data.getInstance().getEnergy());
		phone.run("home");
		// Points while away fall due near 369 and 549 s, both before about 593.5 s, so energy
		// reaches 4.
		phone.run("wait 400");
		phone.run("open");
		phone.run("wait 0.5");
		assertEquals(4, Data.getInstance().getEnergy());
	}

	@Test
	public void reminderPostedWhenEnergyIsFullAgainAndCancelledOnReturn() {
		Phone phone = start("energy=int:8", "recovery_time=float:101");
		assertArrayEquals(new String[] { "android.permission.POST_NOTIFICATIONS" },
				Shadows.shadowOf(phone.activity()).getLastRequestedPermission().requestedPermissions);
		phone.run("home"); // about 99 s to the next point, then 180 s to the tenth
		// 270 s falls short of the roughly 279 s it takes for energy to reach 10, so nothing is
		// posted yet. The next 20 s pass that mark.
		phone.run("wait 270");
		assertEquals("  (none)\n", phone.run("notifications"));
		phone.run("wait 20");
		assertTrue(phone.run("notifications").contains("Your energy is full again"));
		phone.run("open");
		phone.run("wait 0.5");
		// Returning to the app removes the posted reminder.
		assertEquals("  (none)\n", phone.run("notifications"));
		assertEquals(10, Data.getInstance().getEnergy());
	}

	@Test
	public void backKeyLeavesEachMenuScreenAfterClosingWhatIsOpen() {
		// Passes 1-24 and every game but 4 make the first open board's Start lead to
		// SelectLevel2Screen, and the following board's Start lead to SelectTimingScreen.
		List<String> prefs = new ArrayList<>();
		for (int i = 1; i <= 24; i++)
			prefs.add("pass" + i + "=bool:true");
		for (int i : new int[] { 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12 })
			prefs.add("game" + i + "=bool:true");
		Phone phone = start(prefs.toArray(new String[0]));
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on button_start"); // CRAZY
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevel2Screen);
		phone.run("tap-on energy_board 1"); // its store
		phone.run("wait 1");
		assertNotNull(phone.find("button_buy_money", 1));
		// The first back closes only the store. The second back leaves the screen.
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevel2Screen);
		assertNull(phone.find("button_buy_money", 1));
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevelScreen);
		phone.run("tap-on button_next_pass");
		phone.run("wait 1");
		phone.run("tap-on button_start"); // CHALLENGER
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectTimingScreen);
		phone.run("back");
		phone.run("wait 1");
		phone.run("tap-on button_games");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectGamesScreen);
		phone.run("back");
		phone.run("wait 1");
		phone.run("tap-on button_option");
		phone.run("wait 1");
		assertNotNull(phone.find("button_credit", 1));
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof SelectLevelScreen);
		assertNull(phone.find("button_credit", 1));
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.screen() instanceof MainScreen);
		assertNotNull(phone.find("daily_bg", 1)); // the unclaimed first day opens by itself after a Play
		phone.run("back");
		phone.run("wait 1");
		assertNull(phone.find("daily_bg", 1));
		phone.run("back");
		phone.run("wait 1");
		assertNotNull(phone.find("exit_prompt", 1));
		// With the exit prompt open, back finishes the activity just as Yes did in the earlier
		// test.
		phone.run("back");
		phone.run("wait 1");
		assertTrue(phone.activity().isFinishing());
	}

	@Test
	public void switchesCoinsAndEnergyAreSavedWhenLeaving() {
		Phone phone = start(with(BOARD_8_DONE, "energy=int:4"));
		phone.run("tap-on button_play");
		phone.run("wait 1");
		phone.run("tap-on energy_board 2"); // the energy board
		phone.run("wait 1");
		// The tool costs 10, so coins go from 40 to 30.
		phone.run("tap-on button_buy_clear 1");
		phone.run("tap-on button_close");
		phone.run("wait 1");
		phone.run("tap-on button_option");
		phone.run("wait 1");
		phone.run("tap-on switch_background 1");
		phone.run("wait 1");
		// Before leaving, nothing new is written: money reads as 40 whether absent or unchanged,
		// and no music key exists yet.
		assertEquals(40, saved().getInt("money", 40));
		assertFalse(saved().contains("music"));
		phone.run("home");
		// Going home writes the in-memory values to storage.
		assertEquals(30, saved().getInt("money", 0));
		assertEquals(2, saved().getInt("clear_number", 0));
		assertEquals(4, saved().getInt("energy", 0));
		assertFalse(saved().getBoolean("music", true));
		assertTrue(saved().contains("exit_time"));
		// The stored countdown stays within one 180 s cycle.
		assertTrue(saved().getFloat("recovery_time", 0) < 181);
	}
}
