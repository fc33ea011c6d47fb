package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's FullCanvas, which no package registry serves: a plain MIDP Canvas that
 * switches itself to full-screen mode, so the game draws over the whole display and gets the soft
 * keys (-6 left, -7 right) as key codes.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
