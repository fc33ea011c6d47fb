/*
 * Hosts the game on a full-screen canvas. It owns the current Screen, runs a frame loop of about
 * 50 ms on its own thread, turns key events into BitFlags, handles pause and keeps a save record
 * holding one int. Key callbacks set bits in playerInput and releaseInput. On each tick the loop
 * hands these to the current screen, clears them, calls update and then repaints at once. Screens
 * change only through transitionTo, which puts a FadeTransition between the outgoing and incoming
 * screen. It also supplies shared drawing helpers and the rules scroll state that MenuScreen uses.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Extends the Nokia FullCanvas so that paint draws the whole display area, and implements Runnable
 * to supply the frame loop.
 */
public class PokerCanvas extends FullCanvas implements Runnable {
    // 单例模式
    public static PokerCanvas instance;
    
    // 线程
    public Thread thread;
    
    // 状态
    public boolean paused, musicOn = true;
    
    /**
     * Time spent on the last tick's work, used only to size the wait that follows.
     */
    private long frameTime;
    
    // 输入
    public BitFlags playerInput, releaseInput;

    // 资源
    private ImageCache selectBackImage;
    public ImageCache okButtonImage, cancelButtonImage;
    /**
     * A small plain system font; its metrics set ScreenMetrics.spacing and lineHeight in the
     * constructor.
     */
    public Font font;
    
    // 系统信息
    public ConfigTable systemInfo;
    
    // 当前界面
    public Screen currentScreen;
    
    // 记录
    public int unlockedLevel;

    public PokerCanvas() {
        // Set first, because the screens entered below reach the canvas through
        // PokerCanvas.instance.
        instance = this;
        // Reads unlockedLevel before anything else is set up; on failure the value stays 0.
        loadRecord();
        systemInfo = new ConfigTable("/system.info");
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        selectBackImage = ImageCache.load("selectBack.png");
        okButtonImage = ImageCache.load("buttonOK.png");
        cancelButtonImage = ImageCache.load("buttonCancel.png");
        // Spacing is the width of one CJK glyph, used as the side margin and for centring the
        // pause text.
        ScreenMetrics.spacing = font.charWidth('中');
        ScreenMetrics.lineHeight = font.getHeight();
        // The logical screen size is fixed at 240 by 320 whatever the real canvas size is.
        ScreenMetrics.screenWidth = 240;
        ScreenMetrics.screenHeight = 320;
        playerInput = new BitFlags();
        releaseInput = new BitFlags();
        // The splash screen is entered before the thread starts, so the first tick finds a ready
        // screen.
        currentScreen = SplashScreen.getInstance();
        currentScreen.enter(null);
        // The thread starts last, so every field that run reads is already set.
        thread = new Thread(this);
        thread.start();
    }
    
    // 暂停游戏
    public void pause() {
        paused = true;
        if (musicOn) {
            // Only the current screen's sound is stopped: the menu music for MenuScreen, or the
            // victory sound for BattleScreen.
            if(currentScreen instanceof MenuScreen) {
                if(MenuScreen.getInstance().bgmPlayer != null && MenuScreen.getInstance().bgmPlayer.playing)
                    MenuScreen.getInstance().bgmPlayer.stop();
            } else {
                if(currentScreen instanceof BattleScreen) {
                    if(BattleScreen.getInstance().victorySound != null && BattleScreen.getInstance().victorySound.playing)
                        BattleScreen.getInstance().victorySound.stop();
                }
            }
        }
        // The loop stops painting while paused, so this repaint is what shows the pause screen.
        repaint();
    }

    // 恢复游戏
    private void resume() {
        if (musicOn) {
            // Only the menu music is restarted; the victory sound stopped by pause is not.
            if(currentScreen instanceof MenuScreen && MenuScreen.getInstance().bgmPlayer != null && !MenuScreen.getInstance().bgmPlayer.playing) {
                MenuScreen.getInstance().bgmPlayer.play();
            }
        }
        paused = false;
        repaint();
        // Forces the pending repaint to finish before returning.
        serviceRepaints();
    }


        // 显示通知
        public void showNotify() {
        }

        // 隐藏通知
        public void hideNotify() {
            // Hiding the canvas pauses the game; showNotify does nothing, so the player must press
            // a key to resume.
            pause();
        }

        // 绘制界面
        public void paint(Graphics g) {
            if (paused) {            

                g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                // 绘制黑色背景                
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                // 绘制暂停文字
                // "游戏暂停" is four glyphs, so width/2 - 2*spacing centres it; the next line has five
                // glyphs and uses 5/2 spacing.
                Util.drawWrappedText(g, "游戏暂停".toCharArray(), font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth/2-2*ScreenMetrics.spacing, ScreenMetrics.screenHeight/2 - 2 - ScreenMetrics.lineHeight, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, false, 0);                
                // The second line sits at the vertical centre, with the first line one line height
                // plus 2 pixels above it.
                Util.drawWrappedText(g, "确认键恢复".toCharArray(), font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth/2-ScreenMetrics.spacing*5/2, ScreenMetrics.screenHeight/2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, false, 0);                
                

        } else {
            currentScreen.render(g);        
        }
    }
    
    public void drawCancelButton(Graphics g) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // The top-left corner goes to (197, 296), from 240 - 1 - 42 and 320 - 1 - 23; an anchor of
        // 0 means top-left.
        g.drawImage(cancelButtonImage.image, ScreenMetrics.screenWidth - 1 - 42, ScreenMetrics.screenHeight - 1 - 23, 0);
    }
    
    public void drawOkButton(Graphics g) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // The OK button sits bottom-left, one pixel in from the left edge, on the same row as the
        // cancel button.
        g.drawImage(okButtonImage.image, 1, ScreenMetrics.screenHeight - 1 - 23, 0);
    }
    
    public void drawSelectCursor(Graphics g, int x, int y) {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // The cursor image is drawn 8 pixels up and to the left of the given point.
        g.drawImage(selectBackImage.image, x - 8, y -8, 0);        
     }
    
    /**
     * Pixel shift of the rules text, always zero or negative, changed only by scroll.
     */
    public int scrollOffset = 0;
    // 规则文本行数
    public int lineCount = 0;
    // 规则页面绘制
    public void drawRules(Graphics g) {
        // The side margin is one glyph width and the top and bottom margin is 24, matching the y
        // that scroll uses for its page size.
        int x = ScreenMetrics.spacing;
        int y = 24;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // 获取规则文本
        String rules = PokerCanvas.instance.systemInfo.getString("rules.txt");
        // The rules are wrapped and counted once, on the first draw.
        if(lineCount == 0)
            lineCount = Util.countWrappedLines(rules.toCharArray(), PokerCanvas.instance.font, 0, ScreenMetrics.screenWidth-ScreenMetrics.spacing*2);
        // 绘制规则文本
        Util.drawWrappedText(g, rules.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, ScreenMetrics.screenWidth-x*2, x, y + scrollOffset, 0, x, y, ScreenMetrics.screenWidth-x*2, ScreenMetrics.screenHeight-y*2, 0xFFFFFF, false, false, 0);
    }
    
    /**
     * Updated by both keyPressed and keyReleased, so they hold the most recent event of either
     * kind.
     */
    public int lastKey, gameAction;    
    // 更新当前界面
    private void updateCurrent() {
        currentScreen.update();
    }
    
    // 过渡到目标界面
    public void transitionTo(Screen target, Vector nextState) {
        // The outgoing screen is handed to the fade rather than exited here.
        Screen current = currentScreen;
        currentScreen = FadeTransition.getInstance();
        // The fade is entered before setup is called on it.
        currentScreen.enter(null);
        ((FadeTransition)currentScreen).setup(current, target, nextState);
    }
    
    // 处理按键按下
    public synchronized void keyPressed(int keyCode) {
        // Synchronized with updateInput, so bits cannot be set while the loop is handing them to
        // the screen and clearing them.
        lastKey = keyCode;
        gameAction = getGameAction(lastKey);
        // While paused, only fire or the 5 key does anything, which is to resume; nothing is
        // written to playerInput.
        if (paused) {
            switch(gameAction) { 
                case Canvas.FIRE: {
                    resume();
                    break;
                }
            }
             switch(keyCode) {
                 case '5': {
                     resume();
                     break;
                 }
             }
        } else {
            // Bit layout: 3 up, 4 down, 5 left, 6 right, 2 fire. Both this switch and the key-code
            // switch below run, so one key can set the same bit twice.
            switch(gameAction) {
            case Canvas.UP: {
                playerInput.setBit(3, 1);
                break;
            }
            case Canvas.DOWN: {
                playerInput.setBit(4, 1);
                break;
            }
            case Canvas.LEFT: {
                playerInput.setBit(5, 1);
                break;
            }
            case Canvas.RIGHT: {
                playerInput.setBit(6, 1);
                break;
            }
            case Canvas.FIRE: {
                playerInput.setBit(2, 1);
                break;
            }
            }// end switch(getGameAction(keyCode))
            
             // Raw key codes: -7 sets bit 1 and -6 sets bit 0, and the digits 2, 4, 6 and 8 repeat
             // the directions, with 5 as fire.
             switch(keyCode) {
             case -7: {
                 playerInput.setBit(1, 1);
                 break;
             }
             case -6:{
                 logEvent("click Confirm");
                 playerInput.setBit(0, 1);
                 break;                                       
             }
             case '2': {
                 playerInput.setBit(3, 1);
                 break;
             }
             case '4': {
                 playerInput.setBit(5, 1);
                 break;                                       
             }
             case '5': {
                 playerInput.setBit(2, 1);
                 break;
             }
             case '6': {
                 playerInput.setBit(6, 1);
                 break;                                       
             }
             case '8': {
                 logEvent("click Down");
                 playerInput.setBit(4, 1);
                 break;
             }
             }
        }//if(paused) else 

    }
    
    // 处理按键释放
    public synchronized void keyReleased(int keyCode) {
        // Releases use the same mapping into releaseInput and are recorded even while paused, so
        // they build up until the loop runs again.
        lastKey = keyCode;
        gameAction = getGameAction(lastKey);
        
        switch(gameAction) {
        case Canvas.UP: {
            releaseInput.setBit(3, 1);
            break;
        }
        case Canvas.DOWN: {
            releaseInput.setBit(4, 1);
            break;
        }
        case Canvas.LEFT: {
            releaseInput.setBit(5, 1);
            break;
        }
        case Canvas.RIGHT: {
            releaseInput.setBit(6, 1);
            break;
        }
        case Canvas.FIRE: {
            releaseInput.setBit(2, 1);
            break;
        }
        }// end switch(getGameAction(keyCode))
        
         switch(keyCode) {
         case -7: {
             releaseInput.setBit(1, 1);
             break;
         }
         case -6: {
             releaseInput.setBit(0, 1);
             break;
         }
         case '2': {
             releaseInput.setBit(3, 1);
             break;
         }
         case '4': {
             releaseInput.setBit(5, 1);
             break;
         }
         case '5': {
             releaseInput.setBit(2, 1);
             break;
         }
         case '6': {
             releaseInput.setBit(6, 1);
             break;
         }
         case '8': {
             releaseInput.setBit(4, 1);
             break;
         }
         }// end switch (keyCode)
        
    }

    
    // 记录事件
    public void logEvent(String eventType) {
    }
    
    // 处理输入
    private synchronized void updateInput(BitFlags playerInput) {
        // The screen sees the accumulated bits for exactly one frame and then they are cleared, so
        // a press is acted on once; a press that comes meanwhile waits for the next frame.
        currentScreen.handleInput(playerInput);
        // The bits are cleared only when some are set.
        if (!playerInput.isEmpty()) {
            playerInput.clear();
        }
    }
    
    // 处理释放输入
    private synchronized void updateReleaseInput(BitFlags releaseInput) {
        // Release bits get the same one-frame treatment as presses.
        currentScreen.handleRelease(releaseInput);
        if (!releaseInput.isEmpty()) {
            releaseInput.clear();
        }
    }
    
    // 主循环
    public void run() {
        // If an exit was already requested, run returns without starting the loop.
        if(!gameMIDlet.exiting) {
            Thread currentThread = Thread.currentThread();
            try {
                // The loop ends when the thread field no longer refers to this thread.
                while (currentThread == thread) {
                    long startTime = System.currentTimeMillis();
                    // While the canvas is not shown or the game is paused, no input, update or
                    // paint happens, but the loop keeps ticking.
                    if(isShown() && !paused) {
                        // Presses go in before releases, and both before update, so a press and
                        // its release in the same tick both reach the screen.
                        updateInput(playerInput);
                        updateReleaseInput(releaseInput);
                        updateCurrent();
                        repaint();
                        serviceRepaints();
                    }
                    // Pacing example: if the work takes 20 ms the thread waits 30 ms, giving about
                    // 50 ms per tick; at 50 ms or more there is no wait.
                    frameTime = System.currentTimeMillis() - startTime;
                    if(frameTime < 50L)
                        synchronized(this) {
                            // wait releases the canvas monitor, so keyPressed and keyReleased are
                            // not blocked during the idle part of the frame.
                            this.wait(50L - frameTime);
                        }
                    // Checked on every tick, including while paused or hidden.
                    gameMIDlet.exitIfRequested();
                }
            } catch(InterruptedException e) {         
                
            }            
    }
     }
    
    // 保存记录
    public void saveRecord() {
        // Opens the store, writes the data, then closes everything in finally; errors are printed
        // and the save is skipped.
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {            
            // Creates the store on first save; only unlockedLevel is written, as one int.
            rs = RecordStore.openRecordStore("AGPoker", true);            
            baos = new ByteArrayOutputStream();            
            dos = new DataOutputStream(baos);

            // 写入记录数据
            dos.writeInt(unlockedLevel);                        
            // Encodes the int as four big-endian bytes through DataOutputStream.
            byte[] data = baos.toByteArray();
            
            // 写入或更新记录
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                // Overwrites record 1, the ID that RMS gives the first record added to a store.
                rs.setRecord(1, data, 0, data.length);
            }            

        } catch (RecordStoreNotOpenException e) {
            System.out.println(e);        
        } catch (javax.microedition.rms.RecordStoreException e) {            
            System.out.println(e);        
        }catch (IOException e) {
            System.out.println(e);        
        } finally {
            // Streams and the store are closed in finally whether or not the write succeeded, and
            // close errors are ignored.
            if (dos != null) {
                try { dos.close(); } catch (IOException e) {}
            }
            if (baos != null) {
                try { baos.close(); } catch (IOException e) {}
            }
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (javax.microedition.rms.RecordStoreException e) {}
            }
        }
    }
    
    // 读取记录
    public void loadRecord() {
        // Reads record 1, written by saveRecord, back into unlockedLevel.
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;        
        
        try {
            // Does not create the store, so on first run this throws, the error is printed and
            // unlockedLevel keeps its default of 0.
            rs = RecordStore.openRecordStore("AGPoker", false);
                                    
            // Record 1 is the one saveRecord adds or overwrites.
            byte[] data = rs.getRecord(1);            
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            
                // A record shorter than four bytes makes readInt throw, and unlockedLevel keeps
                // its previous value.
                unlockedLevel = dis.readInt();            
            
        } catch (IOException e) {
            System.out.println(e);
        } catch (javax.microedition.rms.RecordStoreException e) {
            System.out.println(e);
        } finally {
            // Everything is closed in finally, including after an error.
            if (dis != null) {
                try { dis.close(); } catch (IOException e) {}
            }
            if (bais != null) {
                try { bais.close(); } catch (IOException e) {}
            }
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (javax.microedition.rms.RecordStoreException e) {}
            }
        }
    }
    
    // 处理滚动
    public void scroll(BitFlags playerInput) {
        // Must match the 24-pixel margin in drawRules, since the page size is computed from it.
        int y = 24;
        // 处理输入
        if (playerInput.hasBit(3)) {
            // Going up moves one page of whole lines, or snaps to 0 when less than a page is left
            // above; with lineHeight 16 a page is (320 - 48) / 16 * 16 = 272.
            if (scrollOffset + (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight < 0) {
                scrollOffset += (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight;
            } else {
                scrollOffset = 0;
            }
        } else if (playerInput.hasBit(4)) {
            // Going down is allowed while the text still reaches a page past the current offset;
            // 40 lines of 16 pixels allow offsets 0, -272 and -544.
            if (lineCount*ScreenMetrics.lineHeight + scrollOffset - (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight >= 0) {
                scrollOffset -= (ScreenMetrics.screenHeight - y*2)/ScreenMetrics.lineHeight*ScreenMetrics.lineHeight;
            } 
        } else if (playerInput.hasBit(2)) {
        }
    }
}
