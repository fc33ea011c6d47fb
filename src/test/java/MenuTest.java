/*
 * Drives the main menu's six items through key presses. The tests cover wrapping of the selection,
 * paging through the rules and help texts, and the sound page toggling music and saving the
 * record. They also cover pausing through pauseApp or hideNotify, both on the menu and on a table.
 * Before each test, the list (menuState 1) is reached from whatever screen the previous test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	@Before
	public void onTheMenu() {
		Phone.toMainMenu();
	}

	private static Object menu(String field) {
		return Phone.get("MenuScreen.instance." + field);
	}

	@Test
	public void sixItemsWrapBothWays() {
		// UP from item 0 wraps to 5 and DOWN wraps back. RIGHT and key '8' each step down one
		// item, and LEFT and '2' each step up, so two of each move from 0 to 2 and back.
		assertEquals(0, menu("selectedItem"));
		Phone.press(Phone.UP);
		assertEquals(5, menu("selectedItem"));
		Phone.press(Phone.DOWN);
		assertEquals(0, menu("selectedItem"));
		Phone.press(Phone.RIGHT, '8');
		assertEquals(2, menu("selectedItem"));
		Phone.press(Phone.LEFT, '2');
		assertEquals(0, menu("selectedItem"));
	}

	@Test
	public void rulesPageWithinTheText() {
		// Item 2 shows the rules, whose scroll state lives on the canvas, and item 4 shows the
		// help, whose scroll state lives on the menu screen. Both are checked the same way.
		assertPages(2, "PokerCanvas.instance.scrollOffset", "PokerCanvas.instance.lineCount");
	}

	@Test
	public void helpPagesWithinTheText() {
		assertPages(4, "MenuScreen.instance.helpScrollOffset", "MenuScreen.instance.helpLineCount");
	}

	/**
	 * Presses DOWN 'item' times from item 0 to open that item, then walks the scroll offset one
	 * page at a time.
	 */
	private void assertPages(int item, String offset, String lineCount) {
		for (int i = 0; i < item; i++) Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(item, menu("menuState"));
		Phone.waitUntil(() -> !Phone.get(lineCount).equals(0), 2000);
		int lineHeight = (Integer) Phone.get("ScreenMetrics.lineHeight");
		// The test takes the screen as 320 pixels high, so a page is the 272 pixels left after 48,
		// cut to whole lines. With 15-pixel lines that is 18 lines, or 270 pixels.
		int page = (320 - 48) / lineHeight * lineHeight;
		int textHeight = (Integer) Phone.get(lineCount) * lineHeight;
		assertTrue("the text needs more than one page", textHeight > page);
		Phone.press(Phone.UP);
		assertEquals(0, Phone.get(offset));
		// DOWN is pressed until the offset stops changing. Each press lowers it by one page, and
		// the value it stops at is the bottom page.
		int last;
		do {
			last = (Integer) Phone.get(offset);
			Phone.press(Phone.DOWN);
		} while (!Phone.get(offset).equals(last));
		assertTrue(last <= -page && last % page == 0);
		// the last page still shows text, and no whole page is left below it
		assertTrue(textHeight + last > 0 && textHeight + last - page < 0);
		// UP from the bottom page moves back exactly one page, and the right soft key returns to
		// the list.
		Phone.press(Phone.UP);
		assertEquals(last + page, Phone.get(offset));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, menu("menuState"));
	}

	@Test
	public void soundSettingTogglesTheMenuMusic() throws Exception {
		// Three UP presses from item 0 wrap to item 3, the sound page.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertEquals(3, menu("menuState"));
		assertEquals(true, Phone.get("PokerCanvas.instance.musicOn"));
		assertEquals(true, menu("bgmPlayer.playing"));
		// FIRE and RIGHT each flip musicOn, and the menu's background player starts or stops to
		// match it.
		Phone.press(Phone.FIRE);
		assertEquals(false, Phone.get("PokerCanvas.instance.musicOn"));
		assertEquals(false, menu("bgmPlayer.playing"));
		Phone.press(Phone.RIGHT);
		assertEquals(true, Phone.get("PokerCanvas.instance.musicOn"));
		assertEquals(true, menu("bgmPlayer.playing"));
		// the right soft key does not leave this page; the left one does
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, menu("menuState"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, menu("menuState"));
		// each toggle saves the record
		RecordStore store = RecordStore.openRecordStore("AGPoker", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void pauseStopsTheMusicUntilFireOrFive() {
		// pauseApp is called directly on the MIDlet, which sets paused and stops the background
		// music.
		Phone.call(Phone.get("gameMIDlet.instance"), "pauseApp");
		assertEquals(true, Phone.get("PokerCanvas.instance.paused"));
		assertEquals(false, menu("bgmPlayer.playing"));
		// other keys do nothing while paused
		Phone.press(Phone.DOWN);
		assertEquals(0, menu("selectedItem"));
		assertEquals(true, Phone.get("PokerCanvas.instance.paused"));
		// FIRE resumes play and restarts the music. hideNotify pauses again, and key '5' also
		// resumes.
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.get("PokerCanvas.instance.paused"));
		assertEquals(true, menu("bgmPlayer.playing"));
		Phone.call(Phone.get("PokerCanvas.instance"), "hideNotify");
		assertEquals(true, Phone.get("PokerCanvas.instance.paused"));
		Phone.press('5');
		assertFalse((Boolean) Phone.get("PokerCanvas.instance.paused"));
	}

	@Test
	public void pauseHoldsTheTableUntilResumed() {
		// Opens a two-player table, takes a cut card with FIRE and pauses it. The state and cut
		// phase are recorded so they can be compared after eight seconds.
		Phone.openTable(Phone.TWO);
		Phone.press(Phone.FIRE);
		Phone.call(Phone.get("PokerCanvas.instance"), "hideNotify");
		Object state = Phone.battle("state"), phase = Phone.battle("dicePhase");
		// the cut, the deal and the antes would be over by now
		Phone.sleep(8000);
		assertEquals(state, Phone.battle("state"));
		assertEquals(phase, Phone.battle("dicePhase"));
		Phone.press(Phone.FIRE);
		// Once resumed, the table goes on to state 3, the betting turns.
		Phone.waitUntil(() -> Phone.battle("state").equals(3), 15000);
	}
}
