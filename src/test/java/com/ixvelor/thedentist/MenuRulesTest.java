/*
 * Each test starts the game through MenusTest.start, optionally seeding saved prefs as
 * "key=type:value" strings, then either calls Data directly or drives the Phone with scripted
 * taps, waits, home and open. Results are read back from Data's getters and from saved(), the
 * prefs as written to storage, so a value that changes in memory but is not flushed fails the
 * saved() checks. The goods helper reads the store's goods by reflection so purchases can be
 * completed without a billing service, and the alarms helper lists what Robolectric's shadow
 * AlarmManager has recorded as pending.
 */
package com.ixvelor.thedentist;

import static com.ixvelor.thedentist.MenusTest.logged;
import static com.ixvelor.thedentist.MenusTest.saved;
import static com.ixvelor.thedentist.MenusTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.badlogic.gdx.Preferences;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.ixvelor.thedentist.host.Phone;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the menu jobs rest on: energy use, regeneration and offline credit (Data, TheDentist),
 * the strip's unlock order (Data.getPassNumber), daily reward claims, spending and its refusals,
 * paid purchases through HintGoods.onPurchaseSuccess, and the reminder's time (DentistReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

	/** The store's goods as MainActivity wires them (index = billing message). */
	static Goods[] goods(Phone phone) throws ReflectiveOperationException {
		// setAccessible lets the test read the field whatever its declared access; field.get
		// throws if the activity is not a DoodleGame.
		Field field = DoodleGame.class.getDeclaredField("goodsArray");
		field.setAccessible(true);
		return (Goods[]) field.get(phone.activity());
	}

	static List<ScheduledAlarm> alarms(Phone phone) {
		// An empty list means no alarm is pending; a cancelled alarm drops out of it.
		return shadowOf((AlarmManager) phone.activity().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void energyIsFreeUntilBoard8ThenCostsOneAndIsRefusedAtZeroUnlessUnlimited() {
		start();
		Data data = Data.getInstance();
		// With no game2 key a use is granted and the count stays at 10.
		assertTrue(data.useEnergy());
		assertEquals(10, data.getEnergy());
		// Once game2 is set each use costs one point, so ten uses take 10 down to 0.
		data.getPrefs().putBoolean("game2", true);
		data.getPrefs().flush();
		for (int i = 0; i < 10; i++)
			assertTrue(data.useEnergy());
		assertEquals(0, data.getEnergy());
		// At zero the use is refused and the count is left at 0.
		assertFalse(data.useEnergy());
		assertEquals(0, data.getEnergy());
		// With energy free a use is granted again without lowering the count below 0.
		data.setEnergyFree();
		assertTrue(data.useEnergy());
		assertEquals(0, data.getEnergy());
	}

	@Test
	public void offlineCreditIsCappedAtTenAndCarriesTheRestOfTheCycle() {
		long anHourAgo = Instant.now().toEpochMilli() - 3_600_000;
		// An hour offline is 3600 / 180 = 20 points on top of 3, but the credit stops at 10.
		Phone phone = start("game2=bool:true", "energy=int:3", "recovery_time=float:50", "exit_time=long:" + anHourAgo);
		assertEquals(10, Data.getInstance().getEnergy());
		// While energy is full the countdown stays at 181 s and does not run.
		assertEquals(181f, phone.game().getRecoveryTime(), 0); // full: the countdown waits
		Data.getInstance().useEnergy();
		Data.getInstance().useEnergy();
		// Two uses leave 8, so the countdown runs again; one second of the cycle passes before the
		// app goes home.
		phone.run("wait 1");
		phone.run("home"); // 8 energy, 1 s of the cycle spent
		phone.run("wait 300");
		phone.run("open");
		// (300 + 1) / 180: one point, and 121 s of the next cycle spent
		assertEquals(9, Data.getInstance().getEnergy());
		float left = phone.game().getRecoveryTime();
		// 121 s of a 180 s cycle spent leaves 59 s; the window allows a second either way.
		assertTrue("recovery time " + left, left >= 59 && left <= 61);
	}

	@Test
	public void unlockOrderFollowsTheStripAndStopsAtTheFirstGap() {
		start();
		Data data = Data.getInstance();
		Preferences prefs = data.getPrefs();
		// With no pass or game keys no board is unlocked.
		assertEquals(0, data.getPassNumber());
		for (int i = 1; i <= 4; i++)
			prefs.putBoolean("pass" + i, true);
		prefs.flush();
		assertEquals(4, data.getPassNumber());
		prefs.putBoolean("pass6", true); // board 7 without board 6 (pass5) and board 5 (game1)
		prefs.flush();
		assertEquals(4, data.getPassNumber());
		prefs.putBoolean("game1", true);
		prefs.flush();
		assertEquals(5, data.getPassNumber());
		prefs.putBoolean("pass5", true);
		prefs.flush();
		// Boards 1-4 (pass1-4), 5 (game1), 6 (pass5) and 7 (pass6) are now all cleared, so the
		// count jumps from 5 to 7.
		assertEquals(7, data.getPassNumber());
		for (int i = 7; i <= 24; i++)
			prefs.putBoolean("pass" + i, true);
		for (int i : new int[] { 2, 3, 5, 6, 8, 9, 10, 11, 12 })
			prefs.putBoolean("game" + i, true);
		prefs.flush();
		assertEquals(19, data.getPassNumber()); // board 20 is game7
		prefs.putBoolean("game7", true);
		prefs.flush();
		assertEquals(35, data.getPassNumber()); // game4 is on no board
		prefs.putBoolean("pass24", false);
		prefs.flush();
		assertEquals(33, data.getPassNumber()); // board 34
	}

	@Test
	public void firstDayGivesTenEnergyAndTheNextDayWaitsForItsLogin() {
		Phone phone = start();
		assertEquals(0, Data.getInstance().getLoginDays()); // the first launch counts
		phone.run("tap-on button_daily");
		phone.run("wait 1");
		// Tile 2 is the next day's reward, so this tap pays nothing; the 40 coins are the starting
		// balance.
		phone.run("tap-on daily_bg 2");
		phone.run("wait 0.5");
		assertEquals(40, Data.getInstance().getMoney());
		// Tile 1 is today's claim: it adds 10 energy (10 to 20) and records check_0.
		phone.run("tap-on daily_bg 1");
		phone.run("wait 0.5");
		assertEquals(20, Data.getInstance().getEnergy());
		assertEquals(0, Data.getInstance().getActualLoginDays());
		assertTrue(saved().getBoolean("check_0", false));
		// A second tap on tomorrow's tile the same day is still refused, so the coins stay at 40.
		phone.run("tap-on daily_bg 2");
		phone.run("wait 0.5");
		assertEquals(40, Data.getInstance().getMoney());
	}

	@Test
	public void laterDaysPayRisingCoinsAndLoginDaysStopAtSix() {
		long twoDaysAgo = Instant.now().getEpochSecond() - 2 * 86400;
		// The login count is already at 6 and the last login two days back, yet it stays at 6
		// below.
		Phone phone = start("login_days=int:6", "actual_login_days=int:0", "check_0=bool:true",
				"last_login_time=long:" + twoDaysAgo);
		assertEquals(6, Data.getInstance().getLoginDays());
		phone.run("tap-on button_daily");
		phone.run("wait 1");
		// coins[0] is the starting balance and coins[d] the balance after claiming day d, so the
		// days pay 5, 7, 9, 12, 15 and 20.
		int[] coins = { 40, 45, 52, 61, 73, 88, 108 };
		for (int day = 1; day <= 6; day++) {
			phone.run("tap-on daily_bg " + (day + 1));
			phone.run("wait 0.5");
			assertEquals("day " + day, coins[day], Data.getInstance().getMoney());
		}
		assertEquals(6, Data.getInstance().getActualLoginDays());
		assertEquals(6, saved().getInt("actual_login_days", 0));
		// None of these claims adds energy.
		assertEquals(10, Data.getInstance().getEnergy());
	}

	@Test
	public void spendingIsRefusedWhenEnergyIsUnlimitedOrCoinsShort() {
		// 30 coins is below the 40 the five-tool pack costs.
		Phone phone = start("pass1=bool:true", "energyfree=bool:true", "money=int:30");
		phone.run("tap-on button_play");
		phone.run("wait 1");
		assertTrue(phone.look().contains("unlimited #"));
		phone.run("tap-on energy_board 2"); // the energy board
		phone.run("wait 1");
		phone.run("tap-on button_buy_energy 3");
		phone.run("wait 0.5");
		assertTrue(phone.look().contains("label \"Your energy is free\""));
		phone.run("tap-on button_ok");
		phone.run("tap-on button_buy_energy 4");
		phone.run("wait 0.5");
		assertTrue(phone.look().contains("label \"You have already bought this\""));
		phone.run("tap-on button_ok");
		phone.run("tap-on button_buy_clear 2"); // 5 tools for 40
		phone.run("wait 0.5");
		assertTrue(phone.look().contains("label \"Not enough money\""));
		phone.run("tap-on button_ok");
		phone.run("wait 0.5");
		assertNotNull(phone.find("button_buy_money", 1)); // OK opened the money tab
		assertEquals(30, Data.getInstance().getMoney());
		// The refused purchase leaves the single tool in stock.
		assertEquals(1, Data.getInstance().getClearProps());
		// A spend above the balance returns false and leaves the coins untouched.
		assertFalse(Data.getInstance().spendMoney(31));
		assertEquals(30, Data.getInstance().getMoney());
	}

	@Test
	public void paidCoinsAreSavedAtOnceAndTheLimitedPackIsOneTime() throws Exception {
		Phone phone = start();
		Goods[] goods = goods(phone);
		// Goods index 0 adds 50 to the starting 40, and the total is written to storage at once.
		goods[0].onPurchaseSuccess(new Purchase("dentist_50"));
		assertEquals(90, Data.getInstance().getMoney());
		assertEquals(90, saved().getInt("money", 0));
		assertFalse(Data.getInstance().isAdFree());
		assertNotNull(phone.find("button_limited", 1));
		// The limited pack adds 100 (90 to 190), sets the limited key and hides its button.
		goods[6].onPurchaseSuccess(new Purchase("dentist_100"));
		phone.run("wait 0.5");
		assertEquals(190, saved().getInt("money", 0));
		assertTrue(saved().getBoolean("limited", false));
		assertNull(phone.find("button_limited", 1));
		// A repeat purchase callback still credits 100, giving 290.
		goods[6].onPurchaseSuccess(new Purchase("dentist_100"));
		assertEquals(290, saved().getInt("money", 0));
	}

	@Test
	public void adFreePackStopsTheAdsAndDropsTheStripBar() throws Exception {
		Phone phone = start("pass1=bool:true");
		phone.run("tap-on button_play");
		phone.run("wait 1");
		assertTrue(phone.look().contains("bottom_panel #-1 @ 0,64"));
		// Clearing the log means only messages sent after the purchase count below.
		ShadowLog.clear();
		// The ad-free pack adds 130 to the starting 40, giving 170.
		goods(phone)[1].onPurchaseSuccess(new Purchase("dentist_130"));
		phone.run("wait 0.5");
		assertTrue(saved().getBoolean("adfree", false));
		assertEquals(170, saved().getInt("money", 0));
		// The strip's bottom panel moves from y 64 to y 0 once ads are off.
		assertTrue(phone.look().contains("bottom_panel #-1 @ 0,0"));
		assertTrue(logged("Platform", "ad message 6"));
		phone.run("back");
		phone.run("wait 1");
		assertFalse(logged("Platform", "ad message 5"));
	}

	@Test
	public void reminderIsDueWhenEnergyIsFullAgainAndOnlyWithNotificationsOnAndEnergyShort() {
		Phone phone = start("game2=bool:true", "energy=int:7", "recovery_time=float:101");
		phone.run("home");
		List<ScheduledAlarm> due = alarms(phone);
		assertEquals(1, due.size());
		long exit = saved().getLong("exit_time", 0);
		float left = saved().getFloat("recovery_time", 0); // to the 8th point, then 2 x 180 s
		// With 101 s saved, ceil(100) + 360 = 460, so the alarm is set 460 s after the exit time.
		assertEquals(exit + ((long) Math.ceil(left - 1) + 360) * 1000, due.get(0).getTriggerAtMs());
		phone.run("open");
		// Opening the app again removes the pending reminder.
		assertTrue(alarms(phone).isEmpty());
		Data.getInstance().changeNotificationSwitch();
		phone.run("home");
		// With notifications switched off no reminder is set.
		assertTrue(alarms(phone).isEmpty());
		phone.run("open");
		Data.getInstance().changeNotificationSwitch();
		// 7 + 3 fills energy to 10, so going home sets no reminder.
		Data.getInstance().addEnergy(3);
		phone.run("home");
		assertTrue(alarms(phone).isEmpty());
		phone.run("open");
		Data.getInstance().useEnergy();
		// Energy is short again (9), but free energy also means no reminder.
		Data.getInstance().setEnergyFree();
		phone.run("home");
		assertTrue(alarms(phone).isEmpty());
	}
}
