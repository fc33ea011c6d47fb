/*
 * Launches the game and polls the current screen every 20 ms for up to 20 seconds, recording each
 * change of screen with the splash frame index appended, to check the start-up order. It then
 * checks that the menu title's state ignores DOWN and advances on the '5' key.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsThreeLogosThenFadesToTheMenuTitle() {
		Phone.launch();
		List<String> seen = new ArrayList<>();
		long end = System.currentTimeMillis() + 20000;
		while (!seen.contains("MenuScreen") && System.currentTimeMillis() < end) {
			String now;
			try {
				now = Phone.screen();
				if ("SplashScreen".equals(now)) now += Phone.get("SplashScreen.instance.frameIndex");
			} catch (RuntimeException notYetStarted) {
				now = null;
			}
			// Only a change is recorded, so a screen held across many polls appears once in the
			// list.
			if (now != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))) seen.add(now);
			Phone.sleep(20);
		}
		assertEquals("[SplashScreen0, SplashScreen1, SplashScreen2, FadeTransition, MenuScreen]", seen.toString());
		// the title waits for fire or 5
		assertEquals(0, Phone.get("MenuScreen.instance.menuState"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.get("MenuScreen.instance.menuState"));
		Phone.press('5');
		assertEquals(1, Phone.get("MenuScreen.instance.menuState"));
	}
}
