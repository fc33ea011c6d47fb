/*
 * Checks the quick game and level menus through key presses. It covers which difficulty or level
 * each selection opens and whether the table's player count, ante, starting chips and cap come
 * from the matching .para array. It also checks that winning a level raises unlockedLevel and that
 * the value survives reloading the record, and how ConfigTable parses a test resource. Each step
 * waits on the current screen's class name, because keys are handled on the game's frame loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class LevelsTest {

	private static void toScreen(String name) {
		Phone.waitUntil(() -> name.equals(Phone.screen()), 5000);
	}

	/**
	 * Reads the int array from the canvas's own systemInfo table, so each assertion compares
	 * against the configuration the game loaded.
	 */
	private static int[] para(String key) {
		return (int[]) Phone.call(Phone.get("PokerCanvas.instance.systemInfo"), "getIntArray", key);
	}

	/**
	 * The array starts with the player count n, and ante, starting chips and cap follow at indexes
	 * 2n+3 to 2n+5. With Phone.TWO, n is 2, so indexes 7, 8 and 9 give 10, 200 and 50.
	 */
	private static void assertTableFrom(int[] para) {
		int n = para[0];
		assertEquals(n, Phone.get("BattleScreen.instance.playerCount"));
		assertEquals(para[2 * n + 3], Phone.get("BattleScreen.instance.ante"));
		assertEquals(para[2 * n + 4], Phone.get("BattleScreen.instance.startingChips"));
		assertEquals(para[2 * n + 5], Phone.get("BattleScreen.instance.betCap"));
	}

	@Test
	public void quickGameOpensTheChosenDifficulty() {
		Phone.toMainMenu();
		Phone.press(Phone.FIRE);
		toScreen("DifficultyMenu");
		// The right soft key backs out to the main menu, and two FIRE presses bring the difficulty
		// menu back.
		Phone.press(Phone.SOFT_RIGHT);
		toScreen("MenuScreen");
		Phone.press(Phone.FIRE, Phone.FIRE);
		toScreen("DifficultyMenu");
		// UP from the first entry gives 2, and DOWN from 2 gives 0, so the index wraps over three
		// entries.
		Phone.press(Phone.UP);
		assertEquals(2, Phone.get("DifficultyMenu.instance.selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.get("DifficultyMenu.instance.selectedIndex"));
		// UP selects 2 again, so the table must match difficulty2.para and must not be a level
		// table.
		Phone.press(Phone.UP, Phone.FIRE);
		toScreen("BattleScreen");
		assertTableFrom(para("difficulty2.para"));
		assertEquals(false, Phone.get("BattleScreen.instance.levelTable"));
	}

	@Test
	public void onlyUnlockedLevelsOpenTheirSummaryAndTable() {
		Phone.start();
		// Set on the running canvas before the menu opens, so levels 0 to 2 count as unlocked.
		Phone.set("PokerCanvas.instance.unlockedLevel", 2);
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.FIRE);
		toScreen("LevelMenu");
		Phone.press(Phone.SOFT_RIGHT);
		toScreen("MenuScreen");
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		toScreen("LevelMenu");
		// The menu opens on the highest unlocked level. UP raises the index and wraps from 2 to 0,
		// and DOWN lowers it and wraps back, so the selection stays within the unlocked levels.
		assertEquals(2, Phone.get("LevelMenu.instance.selectedLevel"));
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get("LevelMenu.instance.selectedLevel"));
		Phone.press(Phone.DOWN);
		assertEquals(2, Phone.get("LevelMenu.instance.selectedLevel"));
		// DOWN from 2 picks level 1, and FIRE opens its summary (state 1), whose levelData must
		// equal what level1.para holds.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(1, Phone.get("LevelMenu.instance.state"));
		int[] level1 = para("level1.para");
		assertArrayEquals(level1, (int[]) Phone.get("LevelMenu.instance.levelData"));
		// The right soft key closes the summary, and so does FIRE on button 1 after RIGHT. FIRE on
		// button 0, reached with LEFT, starts the table.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.get("LevelMenu.instance.state"));
		Phone.press(Phone.FIRE, Phone.RIGHT);
		assertEquals(1, Phone.get("LevelMenu.instance.selectedButton"));
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.get("LevelMenu.instance.state"));
		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		toScreen("BattleScreen");
		// the summary's opponents, chips, ante and cap are the table's
		assertTableFrom(level1);
		// Seat 1 is an opponent, and it starts with the starting chips at index 2n+4.
		assertEquals(level1[2 * level1[0] + 4], Phone.get("BattleScreen.instance.players.1.chipTotal"));
		assertEquals(true, Phone.get("BattleScreen.instance.levelTable"));
	}

	@Test
	public void winningALevelUnlocksTheNextOneForGood() {
		Phone.start();
		// Only level 0 is unlocked, so the menu opens on it.
		Phone.set("PokerCanvas.instance.unlockedLevel", 0);
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.FIRE);
		toScreen("LevelMenu");
		Phone.press(Phone.FIRE);
		// Button 1 closes the summary, as the previous test shows, so the selection is moved off
		// it before FIRE.
		if (Phone.get("LevelMenu.instance.selectedButton").equals(1)) Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.humanPlaysFirst();
		// The human gets three aces in three suits and the opponent 2, 3, 7 in mixed suits, so
		// opening wins the round for the human.
		Phone.deal(Phone.get("BattleScreen.instance.players.0"), 0, 1, 1, 1, 2, 1);
		Phone.deal(Phone.get("BattleScreen.instance.players.1"), 0, 2, 1, 3, 2, 7);
		Phone.set("BattleScreen.instance.players.1.chipTotal", 5);
		Phone.openToSummary();
		// the opponent can't pay the ante any more and leaves: the table is won
		Phone.waitUntil(() -> Phone.get("BattleScreen.instance.winDone").equals(true), 10000);
		// After the win the table reaches state 8, and FIRE returns to the level menu.
		assertEquals(8, Phone.get("BattleScreen.instance.state"));
		Phone.press(Phone.FIRE);
		toScreen("LevelMenu");
		assertEquals(1, Phone.get("PokerCanvas.instance.unlockedLevel"));
		// Clearing the field and calling loadRecord reads unlockedLevel back from the record
		// store, which shows the unlock was saved.
		Phone.set("PokerCanvas.instance.unlockedLevel", 0);
		Phone.call(Phone.get("PokerCanvas.instance"), "loadRecord");
		assertEquals(1, Phone.get("PokerCanvas.instance.unlockedLevel"));
	}

	@Test
	public void configTableParsingRules() throws Exception {
		Phone.start();
		// The test-classes folder is added to the emulator's class loader, so ConfigTable can find
		// /parse.info there.
		Phone.call(Phone.loader(), "addURL", new File("target/test-classes").toURI().toURL());
		Object table = Phone.type("ConfigTable").getConstructor(String.class).newInstance("/parse.info");
		// keys match in any case; the value runs from the first '=' and is trimmed
		assertEquals("value = with equals", Phone.call(table, "getString", "mIXED.key"));
		assertNull(Phone.call(table, "getString", "# comment"));
		// Empty fields between items are kept, while the 'trailing' key yields a null in its last
		// slot.
		assertArrayEquals(new String[] { "a", "", "b" }, (String[]) Phone.call(table, "getStringArray", "list"));
		assertArrayEquals(new String[] { "a", "b", null }, (String[]) Phone.call(table, "getStringArray", "trailing"));
		assertArrayEquals(new int[] { 42 }, (int[]) Phone.call(table, "getIntArray", "number"));
		// A repeated key keeps its later value.
		assertEquals("second", Phone.call(table, "getString", "dup"));
		// a line of two characters, and a last line with no newline, are not read
		assertNull(Phone.call(table, "getString", "a"));
		assertNull(Phone.call(table, "getString", "last"));
		// A missing key reads as -1 from getInt and as the one-element array {-1} from
		// getIntArray.
		assertEquals(-1, Phone.call(table, "getInt", "missing"));
		assertArrayEquals(new int[] { -1 }, (int[]) Phone.call(table, "getIntArray", "missing"));
	}
}
