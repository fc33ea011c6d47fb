/*
 * Runs the main menu as one screen with five modes held in menuState: a title prompt, a six-item
 * menu, a rules page, a sound toggle and a help page. PokerCanvas calls handleInput each frame
 * with the pressed-key bits and render on each repaint, and both switch on menuState, so a mode
 * change made during input shows at the next paint. enter loads the three images and starts
 * background music when musicOn is set, and exit unloads the images and closes the player. The
 * rules page leaves its drawing and scrolling to PokerCanvas, while the help page keeps its own
 * scroll state in helpLineCount and helpScrollOffset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {
	
	/**
	 * Lazily created singleton, so the same object and its field values are reused each time the
	 * menu is entered again.
	 */
	private static MenuScreen instance;
	
	private ImageCache backgroundImage;
	
	private ImageCache orderMenuImage;
	private ImageCache orderMenuGrayImage;
	
	/**
	 * Index of the highlighted item, 0 to 5, kept in range by the wrap-around in handleMenuInput
	 * and reset to 0 by enter.
	 */
	private int selectedItem;
	private int menuState;
	/**
	 * These are final ints with constant initialisers, so they count as constant expressions and
	 * can serve as case labels in render and handleInput.
	 */
	private final int stateTitle = 0;
	private final int stateMenu = 1;
	private final int stateRules = 2;
	private final int stateSound = 3;
	private final int stateHelp = 4;
	
	/**
	 * Public so PokerCanvas can stop and restart it on pause and resume; it stays null when music
	 * is off at entry and nothing creates it later.
	 */
	public AudioPlayer bgmPlayer;

	/**
	 * Zero means the help text has not been measured yet; drawHelp fills it on the first paint,
	 * and handleHelpInput uses it to stop scrolling past the end.
	 */
	public int helpLineCount = 0;
	/**
	 * Pixel shift of the help text, always zero or negative, changed one page at a time by
	 * handleHelpInput.
	 */
	public int helpScrollOffset = 0;
	
	private MenuScreen() {
	}

	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}
	
	public void enter(Vector params) {
		backgroundImage = ImageCache.load("/menuBack.png");
		orderMenuImage = ImageCache.load("/orderMenu.png");
		orderMenuGrayImage = ImageCache.load("/orderMenuGray.png");	
		selectedItem = 0;
		menuState = stateTitle;
		if(PokerCanvas.instance.musicOn) {
			bgmPlayer = new AudioPlayer("/menuBGM.mid", "audio/midi",true, true);
			bgmPlayer.play();
		}
		active = true;
	}
	
	public void render(Graphics g) {		
		// The clip is reset first because drawMenuItems leaves a narrow per-item clip behind from
		// the previous paint.
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.drawImage(backgroundImage.image, 0, 0, 0);
		switch (menuState) {
		case stateTitle: {
			drawTitle(g);
			break;
		}
		case stateMenu: {
			renderMenu(g);
			break;
		}
		case stateRules: {
			drawRules(g);
			break;
		}
		case stateSound: {
			drawSoundToggle(g);
			break;
		}
		case stateHelp: {
			drawHelp(g);
			break;
		}
		}
	}
	
	private void drawHelp(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		int x = ScreenMetrics.spacing;
		// Top and bottom margin of the text area; handleHelpInput uses the same 24 when it works
		// out the page size.
		int y = 24;
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);		
		String help = PokerCanvas.instance.systemInfo.getString("help.txt");
		// The text is wrapped once on the first paint and the count is cached, since the help
		// string does not change.
		if(helpLineCount == 0)
		    helpLineCount = Util.countWrappedLines(help.toCharArray(), PokerCanvas.instance.font, 0, ScreenMetrics.screenWidth-ScreenMetrics.spacing*2);
		// Drawing starts at y plus the offset, so a negative offset moves the text up, and the
		// area inset by x at the sides and 24 at top and bottom bounds what shows.
		Util.drawWrappedText(g, help.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, ScreenMetrics.screenWidth-x*2, x, y + helpScrollOffset, 0, x, y, ScreenMetrics.screenWidth-x*2, ScreenMetrics.screenHeight-y*2, 0xFFFFFF, false, false, 0);
		PokerCanvas.instance.drawCancelButton(g);
	}

	private void drawSoundToggle(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		// One of two characters is chosen by musicOn and shown between the angle brackets of the
		// label.
		int c = 0x5173;
		if(PokerCanvas.instance.musicOn)
			c = 0x5F00;
		String dispMusicOn = "音乐音效: <" + (char)c + ">";
		// The label is centred from its full string width and centred vertically on one line
		// height.
		Util.drawWrappedText(g, dispMusicOn.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth/2-PokerCanvas.instance.font.stringWidth(dispMusicOn)/2, ScreenMetrics.screenHeight/2-ScreenMetrics.lineHeight/2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, false, 0);
		PokerCanvas.instance.drawOkButton(g);
	}
	
	private void drawTitle(Graphics g) {		
		String msgAction = "按5键或确认键继续";
		// Worked example: on the fixed 240-pixel screen the cap is 232, so a 150-pixel message is
		// centred at x = 120 - 75 = 45, and a longer one is clamped to 232 and starts at x = 4.
		int msgWidth = ScreenMetrics.screenWidth - 8;
		int fontWidth = PokerCanvas.instance.font.stringWidth(msgAction);
		msgWidth = fontWidth < msgWidth ? fontWidth:msgWidth;
		Util.drawWrappedText(g, msgAction.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, msgWidth, ScreenMetrics.screenWidth/2-msgWidth/2, ScreenMetrics.screenHeight/2-ScreenMetrics.lineHeight/2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, true, 0);		
	}

	private void drawMenuItems(Graphics g) {
		int itemHeight = 25;
		int gap = 1;
		int offsetX = ScreenMetrics.screenWidth / 2;
		int startY = 40;
		// Each of the six rows clips to its own 25-pixel band and draws the whole strip image at
		// itemY - i*25, so only the i-th 25-pixel slice shows; for example, row 2 clips y 92 to
		// 116 with the image top at 42, showing image rows 50 to 74.
		for (int i = 0; i < 6; i++) {
			int itemY = startY + i * (itemHeight+gap);
			g.setClip(0, itemY, ScreenMetrics.screenWidth, itemHeight);
			// The selected row uses the coloured strip and every other row uses the gray one,
			// which gives the highlight.
			if (i == selectedItem) {
				g.drawImage(orderMenuImage.image, offsetX, itemY - i*itemHeight, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(orderMenuGrayImage.image, offsetX, itemY - i*itemHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
	
	private void drawRules(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		PokerCanvas.instance.drawRules(g);
		PokerCanvas.instance.drawCancelButton(g);
	}
	
	private void renderMenu(Graphics g) {
		drawMenuItems(g);
	}
	
	public void update() {
	}
	
	public void handleInput(BitFlags p) {
		switch (menuState) {
		case stateTitle: {
			handleTitleInput(p);
			break;
		}
		case stateMenu: {
			handleMenuInput(p);
			break;
		}
		case stateRules: {
			handleRulesInput(p);
			break;
		}
		case stateSound: {
			handleSoundInput(p);
			break;
		}
		case stateHelp: {
			handleHelpInput(p);
			break;
		}
		}
	}

	public void handleHelpInput(BitFlags playerInput) {
		int y = 24;
		// Bit 1, set by key code -7, goes back to the menu; the scroll offset is not reset.
		if (playerInput.hasBit(1)) {
			menuState = stateMenu;
		} else if (playerInput.hasBit(3)) {
	        // A page is the text area height rounded down to whole lines; with lineHeight 16, (320
	        // - 48) / 16 * 16 = 272. Going up moves one page, or snaps to 0 when less than a page
	        // is left above, so the offset never becomes positive.
	        if (helpScrollOffset + (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight < 0) {
	            helpScrollOffset += (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight;
	        } else {
	        	helpScrollOffset = 0;
	        }
	    } else if (playerInput.hasBit(4)) {
	       // Going down is allowed while the text height plus the offset still reaches at least
	       // one page; with 40 lines of 16 pixels the offset goes 0, -272, -544 and then stops,
	       // since 640 - 544 - 272 is below 0.
	       if (helpLineCount*ScreenMetrics.lineHeight + helpScrollOffset - (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight >= 0) {
	    	   helpScrollOffset -= (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight;
	       } 
	   } else if (playerInput.hasBit(2)) {
	   }
	}
	
	private void handleSoundInput(BitFlags p) {
		// Left, right or fire toggles the setting; bit 0, set by key code -6, returns to the menu.
		if(p.hasBit(5) || p.hasBit(6) || p.hasBit(2)) {
			PokerCanvas.instance.musicOn = !PokerCanvas.instance.musicOn;
			if(PokerCanvas.instance.musicOn) {
				// The player is created here only when music was off when the menu was entered, so
				// none exists yet.
				if(bgmPlayer == null)
					bgmPlayer = new AudioPlayer("/menuBGM.mid", "audio/midi",true, true);
				bgmPlayer.play();
			} else {
				// Stop is called only on a player that exists and is playing.
				if(getInstance().bgmPlayer != null && getInstance().bgmPlayer.playing) {
			        getInstance().bgmPlayer.stop();			    
				}
			}
			// The record is saved after every toggle.
			PokerCanvas.instance.saveRecord();
		} else if(p.hasBit(0)) {
			menuState = stateMenu;
		}
	}

	private void handleTitleInput(BitFlags playerInput) {
		// Fire, or the 5 key, leaves the title prompt.
		if (playerInput.hasBit(2)) {
			menuState = stateMenu;
		}
	}

	private void handleRulesInput(BitFlags playerInput) {
		if (playerInput.hasBit(1)) {
			menuState = stateMenu;
		}
		// Scrolling is forwarded on every frame, including the one where the back key is pressed.
		PokerCanvas.instance.scroll(playerInput);
	}
	
	private void handleMenuInput(BitFlags playerInput) {
		// Up or left moves back and down or right moves forward, wrapping between 0 and 5 at both
		// ends.
		if (playerInput.hasBit(3) || playerInput.hasBit(5)) {
			selectedItem--;
			if (selectedItem < 0) selectedItem = 5;
		} else if (playerInput.hasBit(4) || playerInput.hasBit(6)) {
			selectedItem++;
			if (selectedItem > 5) selectedItem = 0;
		} else if (playerInput.hasBit(2)) {
			switch (selectedItem) {
				case 0: {
					PokerCanvas.instance.transitionTo(DifficultyMenu.getInstance(), null);
					break;
				}
				case 1: {																
					PokerCanvas.instance.transitionTo(LevelMenu.getInstance(), null);					
					break;
				}
				case 2: {// 游戏规则					
					menuState = stateRules;
					break;
				}
				case 3: {// 音乐音效设置
					menuState = stateSound;
					break;
				}
				case 4: {// 帮助
					menuState = stateHelp;
					break;
				}case 5: {// 退出
					// Only sets the flag; the canvas loop calls gameMIDlet.exitIfRequested on each
					// tick.
					gameMIDlet.exiting = true;
					break;
				}
			}
		}
	}
	
	public void handleRelease(BitFlags p) {
	}
	
	public void exit() {
        // Each cache field takes the value that ImageCache.unload returns.
        backgroundImage = ImageCache.unload(backgroundImage);
        orderMenuImage = ImageCache.unload(orderMenuImage);
        orderMenuGrayImage = ImageCache.unload(orderMenuGrayImage);
        // The player, if any, is closed; after this call bgmPlayer is null.
        if(bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
        active = false;
	}
}
