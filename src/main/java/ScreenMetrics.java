/**
 * Layout sizes shared by every screen; PokerCanvas fills them in before the first frame.
 */
public class ScreenMetrics {

	// Width of one CJK glyph, the margin unit.
	public static int spacing;
	public static int lineHeight;
	public static int screenWidth;
	public static int screenHeight;
}
