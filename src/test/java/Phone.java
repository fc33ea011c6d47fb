import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertSame;

/**
 * Starts gameMIDlet in MicroEmulator inside this JVM, presses its keys and reads its state. The game
 * classes live in the emulator's class loader, so they are reached by name, through paths such as
 * "BattleScreen.instance.players.1.chipTotal" (a class, then fields or array indexes).
 */
public class Phone {

	/**
	 * Tables of two and three players: ante 10, 200 chips, cap 50.
	 */
	public static final int[] TWO = { 2, 0, 0, 1, 8, -1, -1, 10, 200, 50 };
	public static final int[] THREE = { 3, 0, 0, 1, 8, 1, 8, -1, -1, 10, 200, 50 };

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static boolean started;

	public static synchronized boolean launch() {
		if (started) return false;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "gameMIDlet" });
		return started = true;
	}

	/**
	 * Starts the game once per JVM and waits until the main menu first shows.
	 */
	public static void start() {
		if (launch()) waitUntil(() -> "MenuScreen".equals(screen()), 15000);
	}

	/**
	 * Opens a table with BattleScreen's parameters, takes the first cut card and makes the seat
	 * before the human the banker, so the human plays first; returns on the human's first turn.
	 */
	public static void humanTurnAt(int... params) {
		openTable(params);
		humanPlaysFirst();
	}

	/**
	 * Opens a table with BattleScreen's parameters and returns when the human may take a cut card.
	 */
	public static void openTable(int... params) {
		start();
		Vector<Integer> values = new Vector<>();
		for (int p : params) values.add(p);
		call(get("PokerCanvas.instance"), "transitionTo", call(type("BattleScreen"), "getInstance"), values);
		waitUntil(() -> "BattleScreen".equals(screen()) && battle("dicePhase").equals(1), 10000);
	}

	public static void humanPlaysFirst() {
		waitUntil(() -> "BattleScreen".equals(screen()) && battle("dicePhase").equals(1), 10000);
		press(FIRE);
		waitUntil(() -> get("BattleScreen.instance.state").equals(2), 10000);
		int players = (Integer) get("BattleScreen.instance.playerCount");
		for (int i = 0; i < players; i++) {
			if (get("BattleScreen.instance.players." + i + ".turnOrder").equals(players - 1)) {
				set("BattleScreen.instance.leadPlayer", get("BattleScreen.instance.players." + i));
			}
		}
		waitUntil(() -> get("BattleScreen.instance.state").equals(3), 10000);
		assertSame(get("BattleScreen.instance.players.0"), get("BattleScreen.instance.activePlayer"));
	}

	/**
	 * From the human's turn: opens, confirms the showdown and waits for the round's summary.
	 */
	public static void openToSummary() {
		press(DOWN, DOWN, DOWN, FIRE);
		waitUntil(() -> battle("state").equals(5), 10000);
		press(FIRE);
		waitUntil(() -> battle("phase").equals(2), 10000);
	}

	/**
	 * On the summary, chooses Next.
	 */
	public static void next() {
		if (battle("selectedButton").equals(1)) press(LEFT);
		press(FIRE);
	}

	/**
	 * Gives a seat three cards, as (suit, rank) pairs, and scores them as startRound does.
	 */
	public static Object deal(Object spot, int... suitsAndRanks) {
		for (int j = 0; j < 3; j++) call(spot, "setCard", j, suitsAndRanks[2 * j], suitsAndRanks[2 * j + 1]);
		call(spot, "scoreHand");
		set(spot, "handRank", call(spot, "evaluateHand"));
		return spot;
	}

	/**
	 * The messages now floating over the table.
	 */
	public static List<String> messages() {
		List<String> texts = new ArrayList<>();
		for (Object text : (Vector<?>) get("BattleScreen.instance.floatingTexts.texts")) texts.add(new String((char[]) text));
		return texts;
	}

	public static Object battle(String path) {
		return get("BattleScreen.instance." + path);
	}

	public static String info(String key) {
		return (String) call(get("PokerCanvas.instance.systemInfo"), "getString", key);
	}

	/**
	 * Leaves whatever screen shows through the game's own fade and stops on the main menu's list.
	 */
	public static void toMainMenu() {
		start();
		call(get("PokerCanvas.instance"), "transitionTo", get("MenuScreen.instance"), null);
		waitUntil(() -> "MenuScreen".equals(screen()), 5000);
		press(FIRE);
		waitUntil(() -> get("MenuScreen.instance.menuState").equals(1), 2000);
	}

	public static String screen() {
		Object current = get("PokerCanvas.instance.currentScreen");
		return current == null ? null : current.getClass().getName();
	}

	public static void press(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		// three frames, so the loop has taken the key
		sleep(150);
	}

	public static void press(int... keys) {
		for (int key : keys) press(key);
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitUntil(Condition condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static ClassLoader loader() {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	public static Class<?> type(String name) {
		try {
			return Class.forName(name, true, loader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object get(String path) {
		String[] steps = path.split("\\.");
		Object value = null;
		Class<?> owner = type(steps[0]);
		for (int i = 1; i < steps.length; i++) {
			value = step(value, owner, steps[i]);
			owner = value == null ? null : value.getClass();
		}
		return value;
	}

	public static void set(String path, Object value) {
		int dot = path.lastIndexOf('.');
		if (path.indexOf('.') == dot) set(type(path.substring(0, dot)), path.substring(dot + 1), value);
		else set(get(path.substring(0, dot)), path.substring(dot + 1), value);
	}

	/**
	 * Sets a field of an object, or a static field where the target is a Class.
	 */
	public static void set(Object target, String name, Object value) {
		try {
			if (target instanceof Class) field((Class<?>) target, name).set(null, value);
			else field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object get(Object target, String name) {
		return step(target, target.getClass(), name);
	}

	/**
	 * Calls a method by name and argument count; a Class as target calls a static method.
	 */
	public static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target instanceof Class ? null : target, args);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object step(Object value, Class<?> owner, String name) {
		if (value != null && value.getClass().isArray()) return Array.get(value, Integer.parseInt(name));
		try {
			return field(owner, name).get(value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
