/*
 * MIDlet entry point that creates the PokerCanvas and shows it on start. It pauses the canvas when
 * the app pauses while the canvas is on screen, and exitIfRequested ends the app once exiting is
 * set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMIDlet extends MIDlet 
{
	public static gameMIDlet instance;
	public static PokerCanvas screen;
	public static boolean exiting;
	public static Display display;
	
	public gameMIDlet()
	{
		instance = this;
		exiting = false;
		screen = new PokerCanvas();
	}
		
	public void destroyApp(boolean flag)
	{
	}

	public void pauseApp()
	{
		display = Display.getDisplay(this);
        if (display.getCurrent() == screen) screen.pause();
	}

	public void startApp()
	{
		display = Display.getDisplay(this);
        // Only an empty display is filled, so resuming after a pause keeps whatever is already
        // shown.
        if (display.getCurrent() == null) display.setCurrent(screen);
	}
	
	public static void exitIfRequested()
	{
		if (exiting)
		{
			PokerCanvas.instance.thread = null;
			System.gc();
			instance.notifyDestroyed();
        }
	}
}
