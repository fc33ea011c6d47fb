import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Short messages shown over the table. The newest sits on the bottom line at y, older ones stack
 * above it; each drifts up by 'rise' pixels over its lifetime and is dropped when that ends. When
 * the queue is full, the oldest message makes room.
 */
public class FloatingTextQueue {

	private int capacity;
	private int x;
	private int y;
	private int width;
	private int rise;
	private Font font;
	private int lineHeight;
	private int lineSpacing;
	private long lifetime;
	private Vector texts = new Vector();
	private Vector times = new Vector();

	/**
	 * color, partialLines and outlineColor are the defaults of drawWrappedText; paint gives the
	 * colours it uses.
	 */
	public FloatingTextQueue(int capacity, int x, int y, int width, int rise, Font font, int lineHeight,
			int lineSpacing, int color, long lifetime, boolean partialLines, int outlineColor) {
		this.capacity = capacity;
		this.x = x;
		this.y = y;
		this.width = width;
		this.rise = rise;
		this.font = font;
		this.lineHeight = lineHeight;
		this.lineSpacing = lineSpacing;
		this.lifetime = lifetime;
	}

	public void add(String text) {
		if (texts.size() >= capacity) {
			texts.removeElementAt(0);
			times.removeElementAt(0);
		}
		texts.addElement(text.toCharArray());
		times.addElement(new Long(System.currentTimeMillis()));
	}

	public void update() {
		long now = System.currentTimeMillis();
		while (!times.isEmpty() && now - ((Long) times.elementAt(0)).longValue() >= lifetime) {
			texts.removeElementAt(0);
			times.removeElementAt(0);
		}
	}

	public void paint(Graphics g, boolean outline, int color, int outlineColor) {
		long now = System.currentTimeMillis();
		int bottom = y;
		for (int i = texts.size() - 1; i >= 0; i--) {
			char[] text = (char[]) texts.elementAt(i);
			int height = Util.countWrappedLines(text, font, 0, width) * (lineHeight + lineSpacing);
			int lift = (int) (rise * (now - ((Long) times.elementAt(i)).longValue()) / lifetime);
			bottom -= height;
			Util.drawWrappedText(g, text, font, lineHeight, 0, width, x, bottom + lineHeight - lift, lineSpacing, 0, 0,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, color, true, outline, outlineColor);
		}
	}
}
