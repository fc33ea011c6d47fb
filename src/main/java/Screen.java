/*
 * Base type for every screen the canvas hosts: lifecycle calls plus per-frame input, update and
 * render hooks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {

	public boolean active;
	
	public abstract void update();
	public abstract void render(Graphics g);
	public abstract void handleInput(BitFlags p);
	public abstract void handleRelease(BitFlags p);
	public abstract void enter(Vector params);
	public abstract void exit();

}
