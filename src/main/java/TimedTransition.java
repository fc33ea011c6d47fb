import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that hands over from one screen to another in three phases: the intro is painted over
 * the old screen until isReady; the wait is painted on its own while, on the next update, the old
 * screen exits and the new one enters; the outro is painted over the new screen until isDone, and
 * finish makes the new screen current.
 */
public abstract class TimedTransition extends Screen {

	protected Screen fromScene;
	protected Screen toScene;
	private Vector toParams;
	// 0 intro, 1 wait, 2 outro
	private int phase;

	public void setup(Screen from, Screen to, Vector params) {
		fromScene = from;
		toScene = to;
		toParams = params;
		phase = 0;
	}

	public void update() {
		switch (phase) {
		case 0:
			if (isReady()) phase = 1;
			break;
		case 1:
			fromScene.exit();
			toScene.enter(toParams);
			waitStep();
			phase = 2;
			break;
		default:
			if (isDone()) finish();
			break;
		}
	}

	public void render(Graphics g) {
		switch (phase) {
		case 0:
			fromScene.render(g);
			paintIntro(g);
			break;
		case 1:
			paintWait(g);
			break;
		default:
			toScene.render(g);
			paintOutro(g);
			break;
		}
	}

	public abstract boolean isReady();
	public abstract void waitStep();
	public abstract boolean isDone();
	public abstract void finish();
	public abstract void paintIntro(Graphics g);
	public abstract void paintWait(Graphics g);
	public abstract void paintOutro(Graphics g);
}
