package com.ixvelor.thedentist;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixvelor.thedentist.host.Phone;
import com.ixvelor.thedentist.screen.MainScreen;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the tests that play the game on the Phone share: starting it with a saved game, waiting for
 * a screen, running a play script, counting regions in its look, the saved games of the strip and
 * of the two later chapters, the script pieces of the tools, and reading a screen's fields.
 */
class Play {

	/** Starts the game (480x800) with a saved game (null: none) and waits for the main menu. */
	static Phone mainMenu(Map<String, Object> prefs) {
		Phone phone = Phone.start(prefs, 480, 800);
		waitFor(phone, MainScreen.class);
		return phone;
	}

	static void waitFor(Phone phone, Class<? extends Screen> screen) {
		for (int i = 0; i < 40 && !screen.isInstance(phone.screen()); i++)
			phone.run("wait 0.25");
		assertEquals(screen, phone.screen().getClass());
	}

	/** Runs a play script, one command a line; empty lines are skipped. */
	static void run(Phone phone, String script) {
		for (String line : script.split("\n"))
			if (!line.isEmpty())
				phone.run(line);
	}

	/** How many times the region shows in the phone's look. */
	static int count(String look, String region) {
		return look.split("\n  " + region + " ", -1).length - 1;
	}

	/** The key Data.getPassNumber reads for strip board b (1-based). */
	static String boardKey(int b) {
		int i = b - 1;
		if (i < 4)
			return "pass" + b;
		if ((i - 1) % 3 == 0)
			return "game" + (i < 12 ? (i - 1) / 3 : (i + 2) / 3);
		return "pass" + (i - (i - 4) / 3);
	}

	/** A saved game with strip boards 1..board-1 done and the rate asked. */
	static Map<String, Object> stripUpTo(int board) {
		Map<String, Object> prefs = new LinkedHashMap<>();
		for (int b = 1; b < board; b++)
			prefs.put(boardKey(b), true);
		prefs.put("rate", true);
		return prefs;
	}

	/**
	 * A saved game with the 35 strip boards done and the first `passed` levels of the chapter that
	 * starts at level `first` cleared (CRAZY 37, CHALLENGER 25), all-purpose tools in stock.
	 */
	static Map<String, Object> chapterSavedGame(int first, int passed) {
		Map<String, Object> prefs = new LinkedHashMap<>();
		for (int i = 1; i <= 24; i++)
			prefs.put("pass" + i, true);
		for (int i : new int[] { 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12 })
			prefs.put("game" + i, true);
		for (int i = first; i < first + passed; i++)
			prefs.put("pass" + i, true);
		prefs.put("clear_number", 20);
		prefs.put("rate", true);
		return prefs;
	}

	/** `times` taps of the all-purpose tool, 0.7 s apart, as the chapter 1 levels play them. */
	static String clear(int times) {
		return clear(times, "0.7");
	}

	/** `times` taps of the all-purpose tool, each followed by a wait of `seconds`. */
	static String clear(int times, String seconds) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < times; i++)
			s.append("tap-on button_clear\nwait ").append(seconds).append('\n');
		return s.toString();
	}

	static final String SECOND_BOARD = "tap 430 184\nwait 1.5"; // the tool board's right arrow

	// Drags the tool at (fromX, fromY) through the given points, resting `rest` seconds on each.
	static String drag(float rest, float fromX, float fromY, float... points) {
		StringBuilder s = new StringBuilder("down " + fromX + " " + fromY);
		for (int i = 0; i < points.length; i += 2)
			s.append("\nmove ").append(points[i]).append(' ').append(points[i + 1]).append(" 0.3\nwait ").append(rest);
		return s.append("\nup\nwait 1").toString();
	}

	// The vacuum's mouth lies 42 left of and 32 above the finger: the three odors in turn.
	static String vacuum(float fromX) {
		return drag(0.8f, fromX, 22, 202, 318, 282, 298, 325, 348);
	}

	// Tissue scrubbed left and right over a stain.
	static String scrub(float x, float y) {
		StringBuilder s = new StringBuilder("move " + (x - 30) + " " + y + " 0.3");
		for (int i = 0; i < 4; i++)
			s.append("\nmove ").append(x + 20).append(' ').append(y).append(" 0.1\nmove ").append(x - 30).append(' ').append(y).append(" 0.1");
		return s.append("\nwait 0.7").toString();
	}

	// The endoscope, 30 from its corner, brought so its tip is in the throat and held there.
	static String endoscope(float fromX) {
		return "down " + fromX + " 30\nmove 238 367 0.5\nwait 0.5\nup\nwait 1";
	}

	/** Field `name` of o, declared on its class or a superclass. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(name);
	}

	static String label(Screen s, String name) {
		return ((Label) get(s, name)).getText().toString();
	}
}
