/*
 * Holds the game's saved and per-session state in one lazily created instance reached through
 * getInstance. The constructor opens two libGDX Preferences stores, resets the per-level fields
 * through the initLevel methods, and loads switches, currency, energy, props and counters with
 * defaults. Most mutators change only in-memory fields, which reach storage when savaData or
 * saveBuy flush them; the login-day counters write at once. Level progress is not cached: the
 * pass-number methods rescan the passN and gameN flags on each call.
 */
package com.ixvelor.thedentist;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Data {
	/**
	 * Main store: settings, purchases, currency and the passN/gameN progress flags scanned below.
	 */
	Preferences prefs;
	public Preferences getPrefs(){
		return prefs;
	}
	/**
	 * Second, separate store; this class only opens it and hands it out.
	 */
	Preferences flurry_prefs;
	public Preferences getFlurryPrefs(){
		return flurry_prefs;
	}
	public boolean level4_endoscopIsComplete;
	/**
	 * Called from the constructor; public so the level's state can be reset again before a replay.
	 */
	public void initLevel4(){
		level4_endoscopIsComplete=false;
	}

	public boolean level6_endoscopIsComplete;
	public int level6_state;
	public float level6_fear_value;
	public boolean level6_bloodstain1,level6_bloodstain2,level6_bloodstain3;
	public boolean level6_glass1,level6_glass2;
	public boolean level6_wound1_needleeffect1,level6_wound1_needleeffect2,level6_wound1_needleeffect3,level6_wound1_needleeffect4;
	public boolean level6_wound2_needleeffect1,level6_wound2_needleeffect2,level6_wound2_needleeffect3,level6_wound2_needleeffect4;
	/**
	 * Level 6 starts at state 0 with fear value 1 and every stain, glass and needle-effect flag
	 * cleared.
	 */
	public void initLevel6(){
		level6_endoscopIsComplete=false;
		level6_state=0;
		level6_fear_value=1;
		level6_bloodstain1=false;
		level6_bloodstain2=false;
		level6_bloodstain3=false;
		level6_glass1=false;
		level6_glass2=false;

		level6_wound1_needleeffect1 = false;
		level6_wound1_needleeffect2 = false;
		level6_wound1_needleeffect3 = false;
		level6_wound1_needleeffect4 = false;
		level6_wound2_needleeffect1 = false;
		level6_wound2_needleeffect2 = false;
		level6_wound2_needleeffect3 = false;
		level6_wound2_needleeffect4 = false;
	}

	public boolean level16_endoscopIsComplete;
	public boolean level16_residue1,level16_residue2,level16_residue3,level16_residue4
	,level16_residue5,level16_residue6,level16_residue7,level16_residue8;
	public boolean level16_tartarUp_2,level16_tartarDown_6,level16_tartarUp_5;
	/**
	 * Clears all eight residue flags, the three tartar flags and the endoscope flag together.
	 */
	public void initLevel16(){
		level16_endoscopIsComplete=false;
		level16_residue1=false;
		level16_residue2=false;
		level16_residue3=false;
		level16_residue4=false;
		level16_residue5=false;
		level16_residue6=false;
		level16_residue7=false;
		level16_residue8=false;
		level16_tartarDown_6=false;
		level16_tartarUp_2=false;
		level16_tartarUp_5=false;
	}

	public boolean level18_endoscopIsComplete;
	public int level18_state;
	public float level18_fear_value;
	public boolean level18_decay1_alpha,level18_decay2_alpha,level18_decay3_alpha,level18_decay4_alpha;
	public boolean level18_decay1_visible,level18_decay2_visible,level18_decay3_visible,level18_decay4_visible;
	public boolean level18_bloodstain1,level18_bloodstain2,level18_bloodstain3;
	public boolean level18_glass1,level18_glass2;
	public boolean level18_wound1_needleeffect1,level18_wound1_needleeffect2,level18_wound1_needleeffect3,level18_wound1_needleeffect4;
	public boolean level18_wound2_needleeffect1,level18_wound2_needleeffect2,level18_wound2_needleeffect3,level18_wound2_needleeffect4;
	/**
	 * Same reset pattern as initLevel6, plus the four decay alpha and visible pairs.
	 */
	public void initLevel18(){
		level18_endoscopIsComplete=false;
		level18_state=0;
		level18_fear_value=1;
		level18_decay1_alpha=false;
		level18_decay2_alpha=false;
		level18_decay3_alpha=false;
		level18_decay4_alpha=false;
		level18_decay1_visible=false;
		level18_decay2_visible=false;
		level18_decay3_visible=false;
		level18_decay4_visible=false;
		level18_bloodstain1=false;
		level18_bloodstain2=false;
		level18_bloodstain3=false;
		level18_glass1=false;
		level18_glass2=false;

		level18_wound1_needleeffect1 = false;
		level18_wound1_needleeffect2 = false;
		level18_wound1_needleeffect3 = false;
		level18_wound1_needleeffect4 = false;
		level18_wound2_needleeffect1 = false;
		level18_wound2_needleeffect2 = false;
		level18_wound2_needleeffect3 = false;
		level18_wound2_needleeffect4 = false;
	}

	public boolean level28_endoscopIsComplete;
	public boolean level28_residue1,level28_residue2,level28_residue3,level28_residue4
	,level28_residue5,level28_residue6,level28_residue7,level28_residue8;
	public boolean level28_tartarUp_2,level28_tartarDown_6,level28_tartarUp_5;
	public float level28_left_time;
	/**
	 * Same reset as initLevel16 for level 28, plus a starting value of 55 for level28_left_time.
	 */
	public void initLevel28(){
		level28_endoscopIsComplete=false;
		level28_residue1=false;
		level28_residue2=false;
		level28_residue3=false;
		level28_residue4=false;
		level28_residue5=false;
		level28_residue6=false;
		level28_residue7=false;
		level28_residue8=false;
		level28_tartarDown_6=false;
		level28_tartarUp_2=false;
		level28_tartarUp_5=false;
		level28_left_time=55;
	}

	public boolean level30_endoscopIsComplete;
	public int level30_state;
	public float level30_fear_value;
	public boolean level30_decay1_alpha,level30_decay2_alpha,level30_decay3_alpha,level30_decay4_alpha;
	public boolean level30_decay1_visible,level30_decay2_visible,level30_decay3_visible,level30_decay4_visible;
	public boolean level30_bloodstain1,level30_bloodstain2,level30_bloodstain3;
	public boolean level30_glass1,level30_glass2;
	public boolean level30_wound1_needleeffect1,level30_wound1_needleeffect2,level30_wound1_needleeffect3,level30_wound1_needleeffect4;
	public boolean level30_wound2_needleeffect1,level30_wound2_needleeffect2,level30_wound2_needleeffect3,level30_wound2_needleeffect4;
	public float level30_left_time;
	/**
	 * Matches initLevel18's reset for level 30 and also sets level30_left_time to 90.
	 */
	public void initLevel30(){
		level30_endoscopIsComplete=false;
		level30_state=0;
		level30_fear_value=1;
		level30_decay1_alpha=false;
		level30_decay2_alpha=false;
		level30_decay3_alpha=false;
		level30_decay4_alpha=false;
		level30_decay1_visible=false;
		level30_decay2_visible=false;
		level30_decay3_visible=false;
		level30_decay4_visible=false;
		level30_bloodstain1=false;
		level30_bloodstain2=false;
		level30_bloodstain3=false;
		level30_glass1=false;
		level30_glass2=false;

		level30_wound1_needleeffect1 = false;
		level30_wound1_needleeffect2 = false;
		level30_wound1_needleeffect3 = false;
		level30_wound1_needleeffect4 = false;
		level30_wound2_needleeffect1 = false;
		level30_wound2_needleeffect2 = false;
		level30_wound2_needleeffect3 = false;
		level30_wound2_needleeffect4 = false;

		level30_left_time=90;
	}

	public boolean level40_endoscopIsComplete;
	public boolean level40_residue1,level40_residue2,level40_residue3,level40_residue4
	,level40_residue5,level40_residue6,level40_residue7,level40_residue8;
	public boolean level40_tartarUp_3,level40_tartarDown_4,level40_tartarUp_6;
	/**
	 * Like initLevel16, but the tartar flags here are the Up_3, Down_4 and Up_6 set.
	 */
	public void initLevel40(){
		level40_endoscopIsComplete=false;
		level40_residue1=false;
		level40_residue2=false;
		level40_residue3=false;
		level40_residue4=false;
		level40_residue5=false;
		level40_residue6=false;
		level40_residue7=false;
		level40_residue8=false;
		level40_tartarDown_4=false;
		level40_tartarUp_3=false;
		level40_tartarUp_6=false;
	}

	public boolean level42_endoscopIsComplete;
	public int level42_state;
	public float level42_fear_value;
	public boolean level42_decay1_alpha,level42_decay2_alpha,level42_decay3_alpha,level42_decay4_alpha;
	public boolean level42_decay1_visible,level42_decay2_visible,level42_decay3_visible,level42_decay4_visible;
	public boolean level42_bloodstain1,level42_bloodstain2,level42_bloodstain3;
	public boolean level42_glass1,level42_glass2;
	public boolean level42_wound1_needleeffect1,level42_wound1_needleeffect2,level42_wound1_needleeffect3,level42_wound1_needleeffect4;
	public boolean level42_wound2_needleeffect1,level42_wound2_needleeffect2,level42_wound2_needleeffect3,level42_wound2_needleeffect4;
	public void initLevel42(){
		level42_endoscopIsComplete=false;
		level42_state=0;
		level42_fear_value=1;
		level42_decay1_alpha=false;
		level42_decay2_alpha=false;
		level42_decay3_alpha=false;
		level42_decay4_alpha=false;
		level42_decay1_visible=false;
		level42_decay2_visible=false;
		level42_decay3_visible=false;
		level42_decay4_visible=false;
		level42_bloodstain1=false;
		level42_bloodstain2=false;
		level42_bloodstain3=false;
		level42_glass1=false;
		level42_glass2=false;

		level42_wound1_needleeffect1 = false;
		level42_wound1_needleeffect2 = false;
		level42_wound1_needleeffect3 = false;
		level42_wound1_needleeffect4 = false;
		level42_wound2_needleeffect1 = false;
		level42_wound2_needleeffect2 = false;
		level42_wound2_needleeffect3 = false;
		level42_wound2_needleeffect4 = false;
	}

	/**
	 * getInstance creates it on first use and returns it afterwards.
	 */
	static Data data;
	/**
	 * Starts false on each launch and is never read from or written to preferences.
	 */
	public boolean isLoadingCanFinish;
	public boolean isBuyLimited;

	/**
	 * prefs must be opened before isBuyLimited and the persisted fields are read; level fields and
	 * the pass counters start fresh each launch. First-run defaults: music, sound and
	 * notifications on, 40 money, 10 energy, 1 clear prop, both login-day counters -1.
	 */
	public Data() {
		prefs = Gdx.app.getPreferences("My Preferences");
		flurry_prefs=Gdx.app.getPreferences("Flurry Preferences");
		initLevel4();
		initLevel6();
		initLevel16();
		initLevel18();
		initLevel28();
		initLevel30();
		initLevel40();
		initLevel42();
		isLoadingCanFinish = false;
		isBuyLimited = prefs.getBoolean("limited", false);
		passNumber = 0;
		exPassNumber=0;
		timingPassNumber=0;

		musicSwitch = prefs.getBoolean("music", true);
		soundSwitch = prefs.getBoolean("sound", true);
		notificationSwitch=prefs.getBoolean("notification", true);
		adFree = prefs.getBoolean("adfree", false);

		money = prefs.getInteger("money", 40);
		energy = prefs.getInteger("energy", 10);
		energyFree = prefs.getBoolean("energyfree", false);
		clearNumber = prefs.getInteger("clear_number", 1);
		interruptedTimes = prefs.getInteger("interrupted", 0);
		actual_login_days=prefs.getInteger("actual_login_days", -1);
		login_days=prefs.getInteger("login_days", -1);
		usePassTimes=prefs.getInteger("use_pass_times", 0);
	}

	/**
	 * The first call needs Gdx.app ready, because the constructor opens preferences through it.
	 */
	public static Data getInstance() {
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	/**
	 * Each scan method overwrites its field before returning it.
	 */
	int passNumber,exPassNumber,timingPassNumber;

	// Counts consecutive cleared levels; every third level after the first four is a "game" stage
	public int getPassNumber() {
		// Rescans from zero on each call and stops at the first unset key, so the result is the
		// length of the unbroken run from the start, at most 35. Example: pass1-pass5 and game1
		// set but pass6 unset gives 4 + 1 + 1 = 6.
		passNumber = 0;
		for (int i = 0; i < 35; i++) {
			// Indices 0-3 read pass1..pass4 directly.
			if (i < 4) {
				if (prefs.getBoolean("pass" + (i + 1), false))
					passNumber = i + 1;
				else {
					break;
				}
			} else {
				// Indices 4, 7, 10, 13 and so on read a game key instead of a pass key.
				if ((i - 1) % 3 == 0) {
					// Below 12 the key is game((i-1)/3), giving game1..game3; from 13 it is
					// game((i+2)/3), so i = 13 reads game5 and i = 16 reads game6.
					if (i < 12) {
						if (prefs.getBoolean("game" + (i - 1)/3,
								false))
							passNumber = i + 1;
						else {
							break;
						}
					} else {
						if (prefs.getBoolean("game" + (i + 2)/ 3,
								false))
							passNumber = i + 1;
						else {
							break;
						}
					}
				} else {
					// Other indices subtract the game slots passed so far: i = 5, 6, 8, 9, 11 read
					// pass5, pass6, pass7, pass8, pass9.
					if (prefs.getBoolean("pass" + (i - (i - 4) / 3), false))
						passNumber = i + 1;
					else {
						break;
					}
				}
			}
		}
		return passNumber;
	}
	
	/**
	 * Scans pass37 to pass48 in order and stops at the first unset key; a full run of 12 is
	 * clamped, so all twelve set returns 11.
	 */
	public int getExPassNumber(){
		exPassNumber=0;
		for (int i=0;i<12;i++){
			if(prefs.getBoolean("pass"+(36+i+1),false))exPassNumber=i+1;
			else 
				break;
		}
		return exPassNumber>11?11:exPassNumber;
	}
	
	/**
	 * Same scan over pass25 to pass36, also clamped to 11.
	 */
	public int getTimingPassNumber(){
		timingPassNumber=0;
		for (int i=0;i<12;i++){
			if(prefs.getBoolean("pass"+(24+i+1),false))timingPassNumber=i+1;
			else 
				break;
		}
		return timingPassNumber>11?11:timingPassNumber;
	}

	boolean musicSwitch;

	public boolean isMusicOn() {
		return musicSwitch;
	}

	/**
	 * Toggles only the in-memory switch; savaData writes it to the "music" key. The sound and
	 * notification toggles below work the same way.
	 */
	public void changeMusicSwitch() {
		musicSwitch = !musicSwitch;
	}

	boolean soundSwitch;

	public boolean isSoundOn() {
		return soundSwitch;
	}

	public void changeSoundSwitch() {
		soundSwitch = !soundSwitch;
	}
	boolean notificationSwitch;
	public boolean isNotificationOn() {
		return notificationSwitch;
	}
	public void changeNotificationSwitch() {
		notificationSwitch = !notificationSwitch;
	}

	boolean adFree;

	public boolean isAdFree() {
		return adFree;
	}

	/**
	 * Only ever sets true. Persisted by saveBuy, not by savaData.
	 */
	public void setAdFree() {
		if (!adFree) {
			adFree = true;
		}
	}

	int money;

	public int getMoney() {
		return money;
	}

	/**
	 * Refuses a spend that would leave money below zero and leaves the balance unchanged: with 40
	 * money, spendMoney(50) returns false and money stays 40. A negative amount passes the check
	 * and raises the balance.
	 */
	public boolean spendMoney(int amount) {
		if (money - amount >= 0) {
			money -= amount;
			return true;
		} else {
			return false;
		}

	}

	public void addMoney(int amount) {
		money += amount;
	}

	int energy;

	public int getEnergy() {
		return energy;
	}

	/**
	 * Energy is charged only once the "game2" flag is stored as true and energyFree is false;
	 * before that, or with energyFree set, the call succeeds without spending. With game2 set and
	 * energy 0 it returns false.
	 */
	public boolean useEnergy() {
		if (!energyFree&&prefs.getBoolean("game2",false)) {
			if (energy >= 1) {
				energy--;
			} else {
				return false;
			}
		}
		return true;
	}

	public void addEnergy(int amount) {
		energy += amount;
	}

	boolean energyFree;

	public void setEnergyFree() {
		if (!energyFree) {
			energyFree = true;
		}
	}

	int clearNumber;

	public int getClearProps() {
		return clearNumber;
	}

	/**
	 * Takes one prop if any remain; at 0 it returns false and the count stays 0.
	 */
	public boolean useClearProps() {
		if (clearNumber >= 1) {
			clearNumber--;
		} else {
			return false;
		}
		return true;
	}

	public void addClearProps(int newClearNumber) {
		clearNumber += newClearNumber;
	}

	public boolean getEnergyFree() {
		return energyFree;
	}

	int interruptedTimes;

	/**
	 * Cycles 1, 2, 1, 2: a count of 2 or more is reset to 0 before the pre-increment, so from the
	 * default 0 successive calls return 1, 2, 1. The new value is stored only by savaData.
	 */
	public int getInterrupt() {
		if (interruptedTimes >= 2)
			interruptedTimes = 0;
		return ++interruptedTimes;
	}

	int actual_login_days;
	public int getActualLoginDays() {
		return actual_login_days;
	}
	/**
	 * Writes and flushes at once with no upper bound; from the default -1 the first call gives 0.
	 */
	public void addActualLoginDays() {
		actual_login_days+=1;
		prefs.putInteger("actual_login_days", actual_login_days);
		prefs.flush();
	}

	int login_days;
	public int getLoginDays() {
		return login_days;
	}
	/**
	 * Stops at 6 and writes only when it counts: from -1 it takes seven calls to reach 6, and
	 * later calls change nothing.
	 */
	public void addLoginDays() {
		if(login_days<6){
			login_days+=1;
			prefs.putInteger("login_days", login_days);
			prefs.flush();
		}
	}

	int usePassTimes;
	public int getPassTimes(){
		return usePassTimes;
	}
	/**
	 * In memory only until savaData stores it under "use_pass_times".
	 */
	public void addPassTimes(){
		usePassTimes+=1;
	}

	/**
	 * Stores purchase state only, the adfree flag and the money balance, in one flush.
	 */
	public void saveBuy() {
		prefs.putBoolean("adfree", adFree);
		prefs.putInteger("money", money);
		prefs.flush();
	}

	/**
	 * Writes the settings, money, energy, energyFree, clear props, interrupt count and pass-use
	 * count in one flush. adFree is left to saveBuy, and the login-day counters flush themselves.
	 */
	public void savaData() {
		prefs.putBoolean("music", musicSwitch);
		prefs.putBoolean("sound", soundSwitch);
		prefs.putBoolean("notification", notificationSwitch);
		prefs.putInteger("money", money);
		prefs.putInteger("energy", energy);
		prefs.putBoolean("energyfree", energyFree);
		prefs.putInteger("clear_number", clearNumber);
		prefs.putInteger("interrupted", interruptedTimes);
		prefs.putInteger("use_pass_times", usePassTimes);
		prefs.flush();
	}

}
