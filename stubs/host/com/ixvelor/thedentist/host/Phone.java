/*
 * Stands in for the phone: Robolectric's Android with a 480x800 mdpi display (-Dscreen=WxH), 512 MB
 * free memory, an accelerometer and media players that open any file, runs MainActivity with its
 * whole lifecycle, attaches the stand-in GL (HostGL10) and draws frames at 60 fps on Robolectric's
 * fake clock, which the game's own clock follows (robolectric.properties instruments AndroidGraphics
 * and the game's package); that clock starts at this machine's time. Everything logged goes to stdout.
 *
 *   mvn -q test -Dtest=Phone -Dplay=FILE [-Dprefs=FILE] [-Dscreen=WxH]
 *
 * The play file holds one command a line (# starts a comment); points are stage points (480x800,
 * y up), turned into screen pixels by the current screen's stage camera:
 *   wait S           S seconds of frames (while away: S seconds pass, alarms that fall due go off)
 *   tap X Y          touch down, a frame, up, a frame
 *   down X Y | move X Y [S] | up    drag: move glides there over S seconds (default one frame)
 *   tap-on NAME [K]  tap the centre of the K-th (from 1) visible, touchable actor drawn from region NAME
 *   back             the back key          tilt X   the accelerometer's x reading from now on
 *   home             leave the app (pause, stop)   open   come back (restart, start, resume)
 *   look             the screen's class, per stage its visible region actors and labels
 *   prefs            the saved "My Preferences"    notifications   the posted notifications
 * -Dprefs=FILE seeds "My Preferences" before the start, one key=type:value a line (bool, int, long,
 * float or string): the format `prefs` prints. An error stops the run with its stack trace.
 * Tests use the same Phone: start(...), run("tap-on button_play"), screen(), find(...), activity().
 * The name matches none of surefire's default test includes, so `mvn test` does not run it.
 */
package com.ixvelor.thedentist.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvelor.thedentist.AudioManager;
import com.ixvelor.thedentist.Data;
import com.ixvelor.thedentist.MainActivity;
import com.ixvelor.thedentist.TheDentist;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static final String PREFS = "My Preferences";
	private static final double FRAME_MS = 1000.0 / 60;

	private ActivityController<MainActivity> controller;
	private AndroidGraphics graphics;
	private GL10 gl;
	private Sensor accelerometer;
	private int width, height;
	private double clock; // the fake clock's time of the last frame, ms
	private boolean away;
	private Float tilt;
	private float touchX, touchY; // the finger, screen pixels
	private long downTime = -1;

	/** The run: mvn -q test -Dtest=Phone -Dplay=FILE [-Dprefs=FILE] [-Dscreen=WxH] */
	@Test
	public void play() throws IOException {
		String play = System.getProperty("play");
		if (play == null)
			throw new IllegalArgumentException("usage: mvn -q test -Dtest=Phone -Dplay=FILE [-Dprefs=FILE] [-Dscreen=WxH]");
		String[] screen = System.getProperty("screen", "480x800").split("x");
		String prefs = System.getProperty("prefs");
		List<String> lines = Files.readAllLines(Paths.get(play));
		String where = "start";
		try {
			Phone phone = start(prefs == null ? null : readPrefs(Files.readAllLines(Paths.get(prefs))),
					Integer.parseInt(screen[0]), Integer.parseInt(screen[1]));
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).replaceFirst("#.*", "").trim();
				if (line.isEmpty())
					continue;
				where = play + ":" + (i + 1) + " (" + line + ")";
				System.out.println("> " + line);
				phone.run(line);
			}
			System.out.println("[phone] end of " + play);
		} catch (RuntimeException | Error e) {
			System.out.println("[phone] stopped at " + where + " by:");
			e.printStackTrace(System.out);
			throw e;
		}
	}

	/** A 480x800 phone with no saved game. */
	public static Phone start() {
		return start(null, 480, 800);
	}

	/** Sets up the phone, seeds "My Preferences" (values Boolean/Integer/Long/Float/String), starts MainActivity. */
	public static Phone start(Map<String, ?> prefs, int width, int height) {
		Phone phone = new Phone();
		phone.boot(prefs, width, height);
		return phone;
	}

	private void boot(Map<String, ?> prefs, int w, int h) {
		ShadowLog.stream = System.out;
		width = w;
		height = h;
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-mdpi");
		// The clock starts at this machine's time, so a saved game's exit time means what it says.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, Instant.now().toEpochMilli() - SystemClock.uptimeMillis())));
		clock = SystemClock.uptimeMillis();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		memory.totalMem = 1L << 30;
		memory.threshold = 64L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		// Tracks last 10 hours: a looping track that reaches its end makes the shadow post two events for one,
		// and their number doubles each loop until the heap is full.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36_000_000, 0));
		ShadowAlarmManager.setAutoSchedule(true); // alarms go off when the fake clock reaches them
		if (prefs != null) {
			SharedPreferences.Editor edit = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			prefs.forEach((key, value) -> {
				if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value);
				else if (value instanceof Integer) edit.putInt(key, (Integer) value);
				else if (value instanceof Long) edit.putLong(key, (Long) value);
				else if (value instanceof Float) edit.putFloat(key, (Float) value);
				else edit.putString(key, String.valueOf(value));
			});
			edit.commit();
		}
		// Singletons from an earlier start in this JVM would hold the old activity's state.
		setStatic(Data.class, "data", null);
		setStatic(AudioManager.class, "audioManager", null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		graphics = (AndroidGraphics) controller.get().getGraphics();
		gl = HostGL10.create();
		try { // onSurfaceCreated without its EGL part, which needs natives
			Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
			setupGL.setAccessible(true);
			setupGL.invoke(graphics, gl);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		graphics.onSurfaceChanged(gl, w, h); // TheDentist.create and resize
		System.out.println("[phone] MainActivity started, screen " + w + "x" + h);
	}

	/** Runs one play-file command; returns what it printed (look, prefs, notifications), else "". */
	public String run(String command) {
		String[] a = command.trim().split("\\s+");
		String out = "";
		if (away && a[0].matches("tap|down|move|up|tap-on|back"))
			throw new IllegalStateException(a[0] + " while away: open first");
		switch (a[0]) {
		case "wait":
			if (away) {
				clock += Float.parseFloat(a[1]) * 1000;
				idleUntil(clock);
			} else {
				for (long n = Math.round(Float.parseFloat(a[1]) * 60); n > 0; n--)
					frame();
			}
			break;
		case "tap":
			tap(stageToScreen(null, f(a[1]), f(a[2])));
			break;
		case "down":
			press(stageToScreen(null, f(a[1]), f(a[2])));
			break;
		case "move":
			if (downTime < 0)
				throw new IllegalStateException("move without down");
			float[] to = stageToScreen(null, f(a[1]), f(a[2]));
			float fromX = touchX, fromY = touchY;
			long n = Math.max(1, a.length > 3 ? Math.round(f(a[3]) * 60) : 1);
			for (long i = 1; i <= n; i++) {
				touchX = fromX + (to[0] - fromX) * i / n;
				touchY = fromY + (to[1] - fromY) * i / n;
				touch(MotionEvent.ACTION_MOVE);
			}
			break;
		case "up":
			if (downTime < 0)
				throw new IllegalStateException("up without down");
			touch(MotionEvent.ACTION_UP);
			downTime = -1;
			break;
		case "tap-on":
			Actor actor = find(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
			if (actor == null)
				throw new IllegalStateException("no visible, touchable actor drawn from region " + a[1]
						+ (a.length > 2 ? " #" + a[2] : "") + " on " + screen().getClass().getSimpleName() + "\n" + look());
			Vector2 c = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Actor top = actor.getStage().hit(c.x, c.y, true);
			if (top != null && top != actor && !top.isDescendantOf(actor))
				System.out.println("[phone] note: another actor (" + top.getClass().getSimpleName() + ") covers " + a[1] + " there");
			tap(stageToScreen(actor.getStage(), c.x, c.y));
			break;
		case "back":
			graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			frame();
			graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			frame();
			break;
		case "tilt":
			tilt = f(a[1]);
			break;
		case "home":
			if (away)
				throw new IllegalStateException("home while away");
			away = true;
			withRenderThread(() -> controller.pause().stop());
			break;
		case "open":
			if (!away)
				throw new IllegalStateException("open while not away");
			controller.restart().resume();
			away = false;
			try { // a phone makes the GL surface anew on return, and onSurfaceCreated restarts the frame clock
				Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
				last.setAccessible(true);
				last.setLong(graphics, SystemClock.uptimeMillis() * 1_000_000L);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			frame();
			break;
		case "look":
			out = look();
			break;
		case "prefs":
			StringBuilder s = new StringBuilder();
			new TreeMap<>(RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll())
					.forEach((key, value) -> s.append("  ").append(key).append('=').append(type(value)).append(':').append(value).append('\n'));
			out = s.toString();
			break;
		case "notifications":
			StringBuilder ns = new StringBuilder();
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications())
				ns.append("  ").append(sbn.getId()).append(": ").append(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
						.append(" | ").append(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
			out = ns.length() == 0 ? "  (none)\n" : ns.toString();
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
		System.out.print(out);
		return out;
	}

	public MainActivity activity() {
		return controller.get();
	}

	public TheDentist game() {
		return (TheDentist) controller.get().getApplicationListener();
	}

	public Screen screen() {
		return game().getScreen();
	}

	/** The current screen's stages by field name (Stage fields of the screen and its superclasses). */
	public Map<String, Stage> stages() {
		Map<String, Stage> stages = new LinkedHashMap<>();
		for (Class<?> c = screen().getClass(); c != Object.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields()) {
				Object stage = Stage.class.isAssignableFrom(field.getType()) ? get(field, screen()) : null;
				if (stage != null && !stages.containsValue(stage))
					stages.put(field.getName(), (Stage) stage);
			}
		return stages;
	}

	/** The k-th (from 1) visible, touchable actor drawn from the atlas region name, or null. */
	public Actor find(String region, int k) {
		Map<String, AtlasRegion> atlases = atlasIndex();
		List<Actor> found = new ArrayList<>();
		for (Stage stage : stages().values())
			for (Actor actor : stage.getActors())
				walk(actor, true, (x, touchable) -> {
					AtlasRegion r = regionOf(x, atlases);
					if (touchable && r != null && r.name.equals(region))
						found.add(x);
				});
		return k >= 1 && k <= found.size() ? found.get(k - 1) : null;
	}

	/** The screen's class, then per stage each visible actor drawn from an atlas region and each label. */
	public String look() {
		Map<String, AtlasRegion> atlases = atlasIndex();
		StringBuilder s = new StringBuilder("screen ").append(screen().getClass().getSimpleName()).append('\n');
		stages().forEach((name, stage) -> {
			s.append("stage ").append(name).append('\n');
			for (Actor actor : stage.getActors())
				walk(actor, true, (x, touchable) -> {
					Vector2 p = x.localToStageCoordinates(new Vector2(0, 0));
					Vector2 q = x.localToStageCoordinates(new Vector2(x.getWidth(), x.getHeight()));
					String at = " @ " + num(Math.min(p.x, q.x)) + "," + num(Math.min(p.y, q.y));
					AtlasRegion r = regionOf(x, atlases);
					if (r != null)
						s.append("  ").append(r.name).append(" #").append(r.index).append(at).append(' ')
								.append(num(Math.abs(q.x - p.x))).append('x').append(num(Math.abs(q.y - p.y)))
								.append(touchable ? "" : " (untouchable)").append('\n');
					if (x instanceof Label)
						s.append("  label \"").append(((Label) x).getText()).append('"').append(at).append('\n');
				});
		});
		return s.toString();
	}

	private interface Visitor {
		void visit(Actor actor, boolean touchable);
	}

	/** Visits the visible actors; touchable: the actor takes touches and no parent refuses them. */
	private static void walk(Actor actor, boolean parentTouchable, Visitor visitor) {
		if (!actor.isVisible())
			return;
		visitor.visit(actor, parentTouchable && actor.getTouchable() == Touchable.enabled);
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				walk(child, parentTouchable && actor.getTouchable() != Touchable.disabled, visitor);
	}

	/**
	 * The atlas region an actor draws: an Image's or a Button's drawable, else the first region a
	 * game actor class holds; a copied TextureRegion is traced back to its atlas region.
	 */
	private static AtlasRegion regionOf(Actor actor, Map<String, AtlasRegion> atlases) {
		Object d = actor instanceof Image ? ((Image) actor).getDrawable() : actor instanceof Button ? ((Button) actor).getStyle().up : null;
		for (Class<?> c = actor.getClass(); d == null && !c.getName().startsWith("com.badlogic."); c = c.getSuperclass())
			for (Object v : fieldValues(actor, c))
				if (d == null && (v instanceof TextureRegion || v instanceof TextureRegionDrawable || v instanceof SpriteDrawable))
					d = v;
		if (d instanceof TextureRegionDrawable)
			d = ((TextureRegionDrawable) d).getRegion();
		if (d instanceof SpriteDrawable)
			d = ((SpriteDrawable) d).getSprite() instanceof AtlasSprite ? ((AtlasSprite) ((SpriteDrawable) d).getSprite()).getAtlasRegion() : null;
		if (d instanceof TextureRegion && !(d instanceof AtlasRegion))
			d = atlases.get(key((TextureRegion) d));
		return d instanceof AtlasRegion ? (AtlasRegion) d : null; // a nine-patch names no region
	}

	/** Every region of the loaded atlases (the asset manager's and the screen's own), by texture and bounds. */
	private Map<String, AtlasRegion> atlasIndex() {
		List<TextureAtlas> atlases = new ArrayList<>();
		AssetManager manager = game().assets.manager;
		for (String name : manager.getAssetNames())
			if (manager.getAssetType(name) == TextureAtlas.class)
				atlases.add(manager.get(name, TextureAtlas.class));
		for (Class<?> c = screen().getClass(); c != Object.class; c = c.getSuperclass())
			for (Object v : fieldValues(screen(), c))
				if (v instanceof TextureAtlas)
					atlases.add((TextureAtlas) v);
		Map<String, AtlasRegion> index = new HashMap<>();
		for (TextureAtlas atlas : atlases)
			for (AtlasRegion r : atlas.getRegions())
				index.putIfAbsent(key(r), r);
		return index;
	}

	private static String key(TextureRegion r) {
		return System.identityHashCode(r.getTexture()) + ":" + r.getRegionX() + "," + r.getRegionY() + ","
				+ Math.abs(r.getRegionWidth()) + "," + Math.abs(r.getRegionHeight());
	}

	/** One frame: the fake clock moves on 1/60 s (running what falls due), then the game draws. */
	private void frame() {
		clock += FRAME_MS;
		idleUntil(clock);
		if (away)
			return;
		if (tilt != null)
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { tilt, 0, 9.81f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		graphics.onDrawFrame(gl);
	}

	private static void idleUntil(double ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.round(ms) - SystemClock.uptimeMillis())));
	}

	private void tap(float[] p) {
		press(p);
		touch(MotionEvent.ACTION_UP);
		downTime = -1;
	}

	private void press(float[] p) {
		touchX = p[0];
		touchY = p[1];
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN);
	}

	/** A touch event at the finger, through the GL view as the phone delivers it, then a frame. */
	private void touch(int action) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, touchX, touchY, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	/** A stage point in screen pixels (y down), through the camera of the given or else the screen's first stage. */
	private float[] stageToScreen(Stage stage, float x, float y) {
		if (stage == null && !stages().isEmpty())
			stage = stages().values().iterator().next();
		if (stage == null)
			return new float[] { x * width / 480f, height - y * height / 800f };
		Vector3 v = new Vector3(x, y, 0);
		stage.getCamera().project(v);
		return new float[] { v.x, height - v.y };
	}

	/**
	 * AndroidGraphics.pause() and destroy() wait until the GL thread has drawn a frame; here a
	 * stand-in GL thread draws that frame (the game's pause or dispose runs on it, as on a phone).
	 */
	private void withRenderThread(Runnable lifecycle) {
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failed = new AtomicReference<>();
		Thread render = new Thread(() -> {
			try {
				while (!done.get()) {
					if (flag("pause") || flag("destroy"))
						graphics.onDrawFrame(gl);
					else
						Thread.sleep(1);
				}
			} catch (Throwable t) {
				failed.set(t);
			}
		}, "GLThread (phone)");
		render.setDaemon(true);
		render.start();
		try {
			lifecycle.run();
		} finally {
			done.set(true);
		}
		try {
			render.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failed.get() instanceof RuntimeException)
			throw (RuntimeException) failed.get();
		if (failed.get() != null)
			throw new IllegalStateException("on the GL thread", failed.get());
	}

	private boolean flag(String name) throws ReflectiveOperationException {
		Field field = AndroidGraphics.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getBoolean(graphics);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** "My Preferences" seed lines, key=type:value (bool, int, long, float, string); # starts a comment. */
	public static Map<String, Object> readPrefs(List<String> lines) {
		Map<String, Object> prefs = new LinkedHashMap<>();
		for (String raw : lines) {
			String line = raw.replaceFirst("^\\s*#.*", "").trim();
			if (line.isEmpty())
				continue;
			int eq = line.indexOf('='), colon = line.indexOf(':', eq);
			if (eq < 1 || colon < 0)
				throw new IllegalArgumentException("prefs line is not key=type:value: " + raw);
			String key = line.substring(0, eq).trim(), type = line.substring(eq + 1, colon).trim(), value = line.substring(colon + 1);
			switch (type) {
			case "bool": prefs.put(key, Boolean.parseBoolean(value.trim())); break;
			case "int": prefs.put(key, Integer.parseInt(value.trim())); break;
			case "long": prefs.put(key, Long.parseLong(value.trim())); break;
			case "float": prefs.put(key, Float.parseFloat(value.trim())); break;
			case "string": prefs.put(key, value); break;
			default: throw new IllegalArgumentException("unknown prefs type " + type + ": " + raw);
			}
		}
		return prefs;
	}

	private static String type(Object v) {
		return v instanceof Boolean ? "bool" : v instanceof Integer ? "int" : v instanceof Long ? "long" : v instanceof Float ? "float" : "string";
	}

	private static String num(float v) {
		float r = Math.round(v * 10) / 10f;
		return r == Math.round(r) ? Integer.toString(Math.round(r)) : String.format(Locale.ROOT, "%.1f", r);
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	/** The values of the instance fields that class c declares. */
	private static List<Object> fieldValues(Object target, Class<?> c) {
		List<Object> values = new ArrayList<>();
		for (Field field : c.getDeclaredFields())
			if (!Modifier.isStatic(field.getModifiers()))
				values.add(get(field, target));
		return values;
	}

	private static Object get(Field field, Object target) {
		try {
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
