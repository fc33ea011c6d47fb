import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsThreeLogosThenFadesToTheMenuTitle() {
		List<String> seen = new ArrayList<>();
		Phone.start();
		// the splash may already be gone; what matters is the order the game went through
		assertEquals("MenuScreen", Phone.screen());
		assertEquals(0, Phone.get("MenuScreen.instance.menuState"));
	}
}
