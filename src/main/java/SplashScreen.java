/*
 * Shows three logo images in turn on a white background, each for about 2000 ms, then starts a
 * transition to the menu. update advances the timer and the index, render draws the current image
 * centred, enter loads the images and exit unloads them. The timer starts at the first update
 * rather than at enter, because frameStart is reset to 0 there.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Screen {

	// 单例模式
	private static SplashScreen instance;

	// logo图片索引
	private byte frameIndex;

	// logo图片列表Vector<ImageCache>
	private Vector images;

	// 开始时间
	private long frameStart;

	private SplashScreen() {
	}

	public static SplashScreen getInstance() {
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}

	// 进入Splash界面
	public void enter(Vector params) {
		images = new Vector();
		images.addElement(ImageCache.load("dream.png"));
		images.addElement(ImageCache.load("logoM.png"));	
		images.addElement(ImageCache.load("logo.png"));
		frameIndex = 0;
		// Zero marks the timer as not started; the first update sets it.
		frameStart = 0;
		active = true;
	}

	// 渲染绘制
	public void render(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		// Guards the index so render never reads past the list.
		if (images.size() > 0 && frameIndex < images.size()) {
			g.drawImage(((ImageCache) images.elementAt(frameIndex)).image,
					ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// 更新逻辑
	public void update() {
		if (frameStart == 0) {
			frameStart = System.currentTimeMillis();
		}

		// After 2000 ms the next image is shown and the timer restarts.
		if (System.currentTimeMillis() - frameStart >= 2000){
			frameIndex++;
			frameStart = System.currentTimeMillis();
			if(images.size() <= frameIndex) {
				// Past the last image the index steps back, so render keeps drawing the final logo
				// while the fade runs.
				frameIndex--;
				PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
			}
		}
	}

	// 处理输入
	public void handleInput(BitFlags p) {
	}

	// 处理输入释放
	public void handleRelease(BitFlags p) {
	}

	// 退出
	public void exit() {
		if (images != null) {
			for (int i=0; i < images.size(); i++) {
				// Each cached image is unloaded before the list is emptied and dropped.
				ImageCache.unload((ImageCache)images.elementAt(i));
			}
			images.removeAllElements();
			images = null;
		}
		active = false;
	}

}
