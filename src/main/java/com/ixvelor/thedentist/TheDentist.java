/*
 * Runs the game's lifecycle: it chooses a low-spec mode from screen size and free memory, loads
 * assets, shows the loading screen and keeps an energy counter that refills while the game is open
 * and while it is away. Energy refills one point per 180-second countdown up to 10;
 * `recovery_time` holds the countdown, and `render` ticks it each frame. `pause` saves the
 * countdown and an exit timestamp, and `create` and `resume` read them back to credit whole
 * periods that passed while the game was away. Push notifications are scheduled on pause when
 * enabled and cancelled on start and resume; `dispose` releases whichever screens exist, then
 * audio, assets and the batch.
 */
package com.ixvelor.thedentist;

import android.app.ActivityManager;
import android.view.Display;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ixvelor.thedentist.games.catchtheteeth.CatchTheTeethScreen;
import com.ixvelor.thedentist.games.catchtheteeth.Game1PreScreen;
import com.ixvelor.thedentist.games.dodgethelight.DodgeTheLightScreen;
import com.ixvelor.thedentist.games.dodgethelight.Game2PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.Game5PreScreen;
import com.ixvelor.thedentist.games.donttapthewhitetile.WhiteTileScreen;
import com.ixvelor.thedentist.games.flipthecard.FlipTheCardScreen;
import com.ixvelor.thedentist.games.flipthecard.Game4PreScreen;
import com.ixvelor.thedentist.games.megajump.Game6PreScreen;
import com.ixvelor.thedentist.games.megajump.MegaJumpScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Game3PreScreen;
import com.ixvelor.thedentist.games.whack_a_mole.Whack_a_moleScreen;
import com.ixvelor.thedentist.screen.BoyScreen;
import com.ixvelor.thedentist.screen.ChocolateScreen;
import com.ixvelor.thedentist.screen.DogScreen;
import com.ixvelor.thedentist.screen.GirlScreen;
import com.ixvelor.thedentist.screen.GoatScreen;
import com.ixvelor.thedentist.screen.HippoScreen;
import com.ixvelor.thedentist.screen.Level13Screen;
import com.ixvelor.thedentist.screen.Level14Screen;
import com.ixvelor.thedentist.screen.Level15Screen;
import com.ixvelor.thedentist.screen.Level16Screen;
import com.ixvelor.thedentist.screen.Level17Screen;
import com.ixvelor.thedentist.screen.Level18Screen;
import com.ixvelor.thedentist.screen.Level19Screen;
import com.ixvelor.thedentist.screen.Level20Screen;
import com.ixvelor.thedentist.screen.Level21Screen;
import com.ixvelor.thedentist.screen.Level22Screen;
import com.ixvelor.thedentist.screen.Level23Screen;
import com.ixvelor.thedentist.screen.Level24Screen;
import com.ixvelor.thedentist.screen.Level25Screen;
import com.ixvelor.thedentist.screen.Level26Screen;
import com.ixvelor.thedentist.screen.Level27Screen;
import com.ixvelor.thedentist.screen.Level28Screen;
import com.ixvelor.thedentist.screen.Level29Screen;
import com.ixvelor.thedentist.screen.Level30Screen;
import com.ixvelor.thedentist.screen.Level31Screen;
import com.ixvelor.thedentist.screen.Level32Screen;
import com.ixvelor.thedentist.screen.Level33Screen;
import com.ixvelor.thedentist.screen.Level34Screen;
import com.ixvelor.thedentist.screen.Level35Screen;
import com.ixvelor.thedentist.screen.Level36Screen;
import com.ixvelor.thedentist.screen.Level37Screen;
import com.ixvelor.thedentist.screen.Level38Screen;
import com.ixvelor.thedentist.screen.Level39Screen;
import com.ixvelor.thedentist.screen.Level40Screen;
import com.ixvelor.thedentist.screen.Level41Screen;
import com.ixvelor.thedentist.screen.Level42Screen;
import com.ixvelor.thedentist.screen.Level43Screen;
import com.ixvelor.thedentist.screen.Level44Screen;
import com.ixvelor.thedentist.screen.Level45Screen;
import com.ixvelor.thedentist.screen.Level46Screen;
import com.ixvelor.thedentist.screen.Level47Screen;
import com.ixvelor.thedentist.screen.Level48Screen;
import com.ixvelor.thedentist.screen.LittleGirlScreen;
import com.ixvelor.thedentist.screen.LoadingResoureScreen;
import com.ixvelor.thedentist.screen.LoadingScreen;
import com.ixvelor.thedentist.screen.MainScreen;
import com.ixvelor.thedentist.screen.SelectGamesScreen;
import com.ixvelor.thedentist.screen.SelectLevel2Screen;
import com.ixvelor.thedentist.screen.SelectLevelScreen;
import com.ixvelor.thedentist.screen.SelectTimingScreen;
import com.ixvelor.thedentist.screen.ShemaleScreen;
import com.ixvelor.thedentist.screen.SmokerScreen;
import com.ixvelor.thedentist.screen.ThePoorScreen;
import com.ixvelor.thedentist.screen.VampireScreen;
import com.ixvelor.thedentist.screen.WealthyScreen;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TheDentist extends Game {

	/**
	 * Set once in create and passed to assets.managerLoad; true when the screen is under 400x600
	 * in both dimensions or under 80 MiB of memory is available.
	 */
	public boolean pTypeIsLow;
	
	/**
	 * Only loadingScreen is assigned in this class; the other screen fields stay null until
	 * something sets them, which is why dispose checks each one.
	 */
	public LoadingScreen loadingScreen;
	public LoadingResoureScreen loadingResoureScreen;
	public MainScreen mainScreen;
	public SelectLevelScreen selectLevelScreen;
	public SelectLevel2Screen selectLevel2Screen;
	public SelectGamesScreen selectGamesScreen;
	public SelectTimingScreen selectTimingScreen;
	
	public BoyScreen boyScreen;
	public GirlScreen girlScreen;
	public LittleGirlScreen littleGirlScreen;
	public DogScreen dogScreen;
	public ShemaleScreen shemaleScreen;
	public ThePoorScreen thepoorScreen;
	public GoatScreen goatScreen;
	public VampireScreen vampireScreen;
	public WealthyScreen wealthyScreen;
	public HippoScreen hippoScreen;
	public SmokerScreen smokerScreen;
	public ChocolateScreen chocolateScreen;
	
	public Level13Screen level13Screen;
	public Level14Screen level14Screen;
	public Level15Screen level15Screen;
	public Level16Screen level16Screen;
	public Level17Screen level17Screen;
	public Level18Screen level18Screen;
	public Level19Screen level19Screen;
	public Level20Screen level20Screen;
	public Level21Screen level21Screen;
	public Level22Screen level22Screen;
	public Level23Screen level23Screen;
	public Level24Screen level24Screen;
	public Level25Screen level25Screen;
	public Level26Screen level26Screen;
	public Level27Screen level27Screen;
	public Level28Screen level28Screen;
	public Level29Screen level29Screen;
	public Level30Screen level30Screen;
	public Level31Screen level31Screen;
	public Level32Screen level32Screen;
	public Level33Screen level33Screen;
	public Level34Screen level34Screen;
	public Level35Screen level35Screen;
	public Level36Screen level36Screen;
	public Level37Screen level37Screen;
	public Level38Screen level38Screen;
	public Level39Screen level39Screen;
	public Level40Screen level40Screen;
	public Level41Screen level41Screen;
	public Level42Screen level42Screen;
	public Level43Screen level43Screen;
	public Level44Screen level44Screen;
	public Level45Screen level45Screen;
	public Level46Screen level46Screen;
	public Level47Screen level47Screen;
	public Level48Screen level48Screen;
	
	public Game1PreScreen game1PreScreen;
	public CatchTheTeethScreen catchTheTeethScreen;
	public Game2PreScreen game2PreScreen;
	public DodgeTheLightScreen dodgeTheLightScreen;
	public Game3PreScreen game3PreScreen;
	public Whack_a_moleScreen whack_a_moleScreen;
	public Game4PreScreen game4PreScreen;
	public FlipTheCardScreen flipTheCardScreen;
	public Game5PreScreen game5PreScreen;
	public WhiteTileScreen whiteTileScreen;
	public Game6PreScreen game6PreScreen;
	public MegaJumpScreen megaJumpScreen;
	 

	public SpriteBatch batch;
	public Assets assets;

	/**
	 * Seconds left until the next energy point, plus one: 181 starts a full 180-second period,
	 * because render awards the point once the value reaches 1.
	 */
	float recovery_time;
	
	/**
	 * False after create and pause, so the next render logs one resume timestamp and then sets it
	 * true.
	 */
	boolean isShowTime; 
	@Override
	public void create() {
		isShowTime = false;
		batch = new SpriteBatch();

		
		// Asks Android for current memory figures; only availMem is used below.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) MainActivity
				.getInstance().getSystemService(
						MainActivity.getInstance().ACTIVITY_SERVICE);
		
		activityManager.getMemoryInfo(mi);
		// Converts bytes to whole MiB with integer division, so 83,000,000 bytes gives 79 and
		// counts as low memory.
		long availableMegs = mi.availMem / 1048576L;

		// 判断机器的分辨率
		Display display = MainActivity.getInstance()
				.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		System.out.println("display: " + screenWidth + " " + screenHeight + " "
				+ availableMegs);
		// Both dimensions must be small for the size test; otherwise low free memory alone can
		// still select low-spec mode.
		if (screenWidth < 400 && screenHeight < 600) {
			pTypeIsLow = true;
		} else if (availableMegs < 80) {
			pTypeIsLow = true;
		} else {
			pTypeIsLow = false;
		}

		// Assets must be created and queued with the low-spec flag before the loading screen below
		// receives them.
		assets = new Assets();
		assets.managerLoad(pTypeIsLow);
		Data.getInstance();

		// Keeps the Android back key inside libGDX input handling instead of letting the system
		// close the activity.
		Gdx.input.setCatchBackKey(true);

		// The saved countdown and exit time come from pause; when none were saved, exit_time
		// defaults to now, so the elapsed time is 0 and no energy is credited.
		recovery_time = Data.getInstance().getPrefs()
				.getFloat("recovery_time", 181f);
		long exit_timet = System.currentTimeMillis();
		long exit_time = Data.getInstance().getPrefs()
				.getLong("exit_time", exit_timet);

		// 根据离开游戏的时间恢复体力
		if (Data.getInstance().getEnergy() < 10) {
			// Adds the time already spent on the current point (181 - recovery_time) to the whole
			// seconds spent away, divides by 180, truncates, and caps at the points missing from
			// 10. Example: recovery_time 61, 300 s away, energy 7 gives (300 + 181 - 61) / 180 =
			// 420 / 180 = 2.33, so 2 points.
			int energuNum = (int) Math
					.min(10 - Data.getInstance().getEnergy(),
							((exit_timet - exit_time) / 1000
									+ 181 - recovery_time) / 180f);
			Data.getInstance().addEnergy(energuNum);
			System.out.println("energuNum: " + energuNum);

			// If energy is still under 10, the leftover seconds carry into the new countdown: in
			// the example, 420 % 180 = 60 seconds already spent, so recovery_time = 181 - 60 =
			// 121. A full bar resets the countdown to a fresh 181 instead.
			if (Data.getInstance().getEnergy() < 10) {
				recovery_time = 181f - ((exit_timet - exit_time)
						/ 1000 + 181 - recovery_time) % 180f;
			} else {
				recovery_time = 181f;
			}

			System.out.println("rcovery time: " + recovery_time);

		}

		System.out.println("pTypeIsLow: " + pTypeIsLow);
		
		// Cancels pending reminder notifications now that the player is back; pause schedules them
		// again.
		initPush();

		// The loading screen gets the shared batch and the assets that were queued above.
		loadingScreen = new LoadingScreen(this, batch, assets);
		setScreen(loadingScreen);
	
	
		//Flurry上报时间
		if(!Data.getInstance().getFlurryPrefs().getBoolean("start_01",false))
		{
			// The flag in the Flurry preferences is written and flushed right after the event, so
			// this first-launch event is logged only once per install, while the "time" event
			// below is logged on every create.
			Map<String,String> articleParams = new HashMap<String,String>();
	    	articleParams.put("first_in","start_01");
	    	FlurryAgent.logEvent("prepose_off",articleParams);	    	
	    	Data.getInstance().getFlurryPrefs().putBoolean("start_01",true);
	    	Data.getInstance().getFlurryPrefs().flush();	      	
		}
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("time","time_02");
    	FlurryAgent.logEvent("time",map);
	}

	@Override
	public void render() {	
		// Logs the first frame after create or pause, marking when the game becomes visible.
		if (!isShowTime)
		{
			System.out.println("game resume time: " + System.currentTimeMillis());
			isShowTime = true;
		}
		
	
		// Lets Game render the current screen before the energy countdown advances.
		super.render();

		// The countdown only runs while energy is below 10; at a full bar it stays where it is and
		// does not collect extra points.
		if (Data.getInstance().getEnergy() < 10) {
			// Counts down with the frame's real delta time, so time passes at the same rate
			// whatever the frame rate.
			recovery_time -= Gdx.graphics.getDeltaTime();
			// Reaching 1 rather than 0 makes a period last 180 seconds from 181, matching the 180
			// used by the away-time maths in create and resume.
			if (recovery_time <= 1) {
				recovery_time = 181f;
				Data.getInstance().addEnergy(1);
			}
		}
	}

	@Override
	public void pause() {
		// Cleared so the next render after returning logs a new resume timestamp.
		isShowTime = false;
		super.pause();
		AudioManager.getInstance().pauseMusic();

		// Game data is saved before the preferences flush so progress is kept if the process is
		// killed while in the background.
		Data.getInstance().savaData();
		
		
		// The countdown and the current time are stored together; create and resume turn their
		// difference into earned energy.
		Data.getInstance().getPrefs().putFloat("recovery_time", recovery_time);
		Data.getInstance().getPrefs().putLong("exit_time", System.currentTimeMillis());
		Data.getInstance().getPrefs().flush();
		
		// Reminder notifications are scheduled only when the player has them switched on; initPush
		// cancels them again on the next resume or create.
		if (Data.getInstance().isNotificationOn())
			addPush();
	}

	@Override
	public void resume() {
		// Repeats the away-time credit from create, using the exit_time written by the pause that
		// came before this resume.
		super.resume();
		System.out.println("game resume time start:" + System.currentTimeMillis());		
		AudioManager.getInstance().resumeMusic();
		 
		long exit_timet = System.currentTimeMillis();
		recovery_time = Data.getInstance().getPrefs().getFloat("recovery_time",  181f);
		long exit_time = Data.getInstance().getPrefs().getLong("exit_time",exit_timet);

		if (Data.getInstance().getEnergy() < 10) {
			// Same formula as in create: whole 180-second periods, counting seconds already spent
			// on the current point, capped at the points missing from 10.
			int energuNum = (int) Math.min(10
					- Data.getInstance().getEnergy(),
					(( exit_timet -exit_time)/1000+ 181 - recovery_time) / 180f);
			Data.getInstance().addEnergy(energuNum);
			System.out.println("energuNum: " + energuNum);

			if (Data.getInstance().getEnergy() < 10) {
				// Leftover seconds beyond whole periods are taken off a fresh 181 countdown; a
				// full bar resets it to 181.
				recovery_time = 181f - ((exit_timet -exit_time) / 1000 + 181 - recovery_time)% 180f;
			} else {
				recovery_time = 181f;
			}

			System.out.println("rcovery time: " + recovery_time);

		}
		System.out.println("game resume time end:" + System.currentTimeMillis());	
		
		
	
		// Cancels the reminders that pause may have scheduled.
		initPush();
		
		
	}

	@Override
	public void dispose() {
		// Game.dispose runs first, before the screens below release their resources.
		super.dispose();
		
		// Each screen is disposed only if it was created, since unassigned fields are null.
		if (mainScreen != null)
			mainScreen.dispose();
		if (selectLevelScreen != null)
			selectLevelScreen.dispose();
		
		if (selectGamesScreen != null)
			selectGamesScreen.dispose();
		
		if (selectTimingScreen != null)
			selectTimingScreen.dispose();
		
		if (selectLevel2Screen != null)
			selectLevel2Screen.dispose();
		
		if (loadingResoureScreen != null)
			loadingResoureScreen.dispose();
		
	

		if (boyScreen != null)
			boyScreen.dispose();
		if (girlScreen != null)
			girlScreen.dispose();
		if (dogScreen != null)
			dogScreen.dispose();
		if (shemaleScreen != null)
			shemaleScreen.dispose();
		if (thepoorScreen != null)
			thepoorScreen.dispose();
		if (goatScreen != null)
			goatScreen.dispose();
		if (vampireScreen != null)
			vampireScreen.dispose();
		if (wealthyScreen != null)
			wealthyScreen.dispose();
		if (hippoScreen != null)
			hippoScreen.dispose();
		if (littleGirlScreen != null)
			littleGirlScreen.dispose();
		if (smokerScreen != null)
			smokerScreen.dispose();
		if (chocolateScreen != null)
			chocolateScreen.dispose();

		
		if (level13Screen != null)
			level13Screen.dispose();
		if (level14Screen != null)
			level14Screen.dispose();
		if (level15Screen != null)
			level15Screen.dispose();
		if (level16Screen != null)
			level16Screen.dispose();
		if (level17Screen != null)
			level17Screen.dispose();
		if (level18Screen != null)
			level18Screen.dispose();
		if (level19Screen != null)
			level19Screen.dispose();
		if (level20Screen != null)
			level20Screen.dispose();
		if (level21Screen != null)
			level21Screen.dispose();
		if (level22Screen != null)
			level22Screen.dispose();
		if (level23Screen != null)
			level23Screen.dispose();
		if (level24Screen != null)
			level24Screen.dispose();
		if (level25Screen != null)
			level25Screen.dispose();
		if (level26Screen != null)
			level26Screen.dispose();
		if (level27Screen != null)
			level27Screen.dispose();
		if (level28Screen != null)
			level28Screen.dispose();
		if (level29Screen != null)
			level29Screen.dispose();
		if (level30Screen != null)
			level30Screen.dispose();
		if (level31Screen != null)
			level31Screen.dispose();
		if (level32Screen != null)
			level32Screen.dispose();
		if (level33Screen != null)
			level33Screen.dispose();
		if (level34Screen != null)
			level34Screen.dispose();
		if (level35Screen != null)
			level35Screen.dispose();
		if (level36Screen != null)
			level36Screen.dispose();
		if (level37Screen != null)
			level37Screen.dispose();
		if (level38Screen != null)
			level38Screen.dispose();
		if (level39Screen != null)
			level39Screen.dispose();
		if (level40Screen != null)
			level40Screen.dispose();
		if (level41Screen != null)
			level41Screen.dispose();
		if (level42Screen != null)
			level42Screen.dispose();
		if (level43Screen != null)
			level43Screen.dispose();
		if (level44Screen != null)
			level44Screen.dispose();
		if (level45Screen != null)
			level45Screen.dispose();
		if (level46Screen != null)
			level46Screen.dispose();
		if (level47Screen != null)
			level47Screen.dispose();
		if (level48Screen != null)
			level48Screen.dispose();
		
		
		if (game1PreScreen != null)
			game1PreScreen.dispose();
		if (catchTheTeethScreen != null)
			catchTheTeethScreen.dispose();
		
		if (game2PreScreen != null)
			game2PreScreen.dispose();
		if (dodgeTheLightScreen != null)
			dodgeTheLightScreen.dispose();
		
		if (game3PreScreen != null)
			game3PreScreen.dispose();
		if (whack_a_moleScreen != null)
			whack_a_moleScreen.dispose();
		
		if (game4PreScreen != null)
			game4PreScreen.dispose();
		if (flipTheCardScreen != null)
			flipTheCardScreen.dispose();
		
		if (game5PreScreen != null)
			game5PreScreen.dispose();
		if (whiteTileScreen != null)
			whiteTileScreen.dispose();
		
		if (game6PreScreen != null)
			game6PreScreen.dispose();
		if (megaJumpScreen != null)
			megaJumpScreen.dispose();
		
		

		// Audio, assets and the batch are released after every screen, because the screens may
		// still refer to them while they dispose.
		AudioManager.getInstance().dispose();

		if (assets != null)
			assets.dispose();
		if (batch != null)
			batch.dispose();

		// Game data is saved one last time as the final step.
		Data.getInstance().savaData();
	}
	/**
	 * Returns the current countdown in seconds, between about 1 and 181; 181 means a fresh period
	 * or a full bar.
	 */
	public float getRecoveryTime() {
		return recovery_time;
	}
	
	
	/**
	 * Casts Gdx.app to MainActivity to get the activity that DentistReceiver.cancelAll needs, and
	 * cancels every pending reminder.
	 */
	private void initPush()
	{
		MainActivity activity = (MainActivity)Gdx.app;
		DentistReceiver.cancelAll(activity);	
	}
	
	
	/**
	 * Schedules reminders through DentistReceiver using the same activity cast; pause calls it
	 * only when notifications are switched on.
	 */
	private void addPush()
	{
		MainActivity activity = (MainActivity)Gdx.app;
		DentistReceiver.add(activity);
	}
	
}
