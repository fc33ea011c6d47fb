/*
 * Drives the main menu to its last item by wrapping up from the first, fires it, and checks that
 * the running MIDlet changes and the canvas's frame thread is cleared.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void theLastMenuItemEndsTheMidlet() {
		Phone.toMainMenu();
		Phone.press(Phone.UP);
		assertEquals(5, Phone.get("MenuScreen.instance.selectedItem"));
		Object canvas = Phone.get("PokerCanvas.instance");
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> !"gameMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 5000);
		// the frame loop has stopped
		assertEquals(null, Phone.get(canvas, "thread"));
	}
}
