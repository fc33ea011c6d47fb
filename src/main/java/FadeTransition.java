/*
 * A single shared transition that covers the screen with growing black squares, shows a running
 * chip on black while waiting, and then shrinks the squares away. isReady and isDone time the 800
 * ms grow and shrink phases and set squareSize, which drawCheckerboard reads for both the intro
 * and the outro. finish makes toScene the current screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FadeTransition extends TimedTransition
{
    private static FadeTransition instance;
    private byte squareSize;
    private long fadeInStart;
    private long fadeOutStart;
    private int halfWidth;
    private SpriteX runSprite;

    private FadeTransition()
    {
    }

    public static FadeTransition getInstance()
    {
        if (instance == null) instance = new FadeTransition();
        return instance;
    }

    @Override
    public void enter(Vector args)
    {
        // A zero start time means the phase has not begun, and the first isReady or isDone call
        // stamps it, so resetting here times each use afresh.
        fadeInStart = 0;
        fadeOutStart = 0;
        squareSize = 0;
        halfWidth = ScreenMetrics.screenWidth / 2;
        // The sprite is loaded on first use and kept across transitions.
        if (runSprite == null) runSprite = new SpriteX("/chipRun.sprite", "/chipRun.png");
    }

    @Override
    public void finish()
    {
        PokerCanvas.instance.currentScreen = toScene;
    }

    @Override
    public void paintIntro(Graphics g)
    {
        drawCheckerboard(g);
    }

    @Override
    public void paintWait(Graphics graphics)
    {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        runSprite.draw(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
    }

    @Override
    public void paintOutro(Graphics graphics)
    {
        drawCheckerboard(graphics);
    }

    private void drawCheckerboard(Graphics graphics)
    {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        graphics.setColor(0);
        // Cells are 32 px. Odd cells grow out of their top-left corner and even cells out of their
        // bottom-right, and at size 32 each one fills its cell.
        for (int x = 0; x < ScreenMetrics.screenWidth; x += 32)
        {
            for (int y = 0; y < ScreenMetrics.screenHeight; y += 32)
            {
                // alternate cells grow from opposite corners
                if ((x / 32 + y / 32) % 2 == 1) graphics.fillRect(x, y, squareSize, squareSize);
                else graphics.fillRect(x + 32 - squareSize, y + 32 - squareSize, squareSize, squareSize);
            }
        }
    }

    @Override
    public boolean isReady()
    {
        if (fadeInStart == 0) fadeInStart = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - fadeInStart;
        if (elapsed >= 800) return true;
        // Size grows linearly from 0 to 32: 400 ms in gives 400 * 32 / 800 = 16.
        squareSize = (byte)(elapsed * 32 / 800);
        return false;
    }

    @Override
    public void waitStep()
    {
        runSprite.setSequence(0);
        runSprite.update();
    }

    @Override
    public boolean isDone()
    {
        if (fadeOutStart == 0) fadeOutStart = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - fadeOutStart;
        if (elapsed >= 800) return true;
        // Size shrinks back: 200 ms into the outro gives 600 * 32 / 800 = 24.
        squareSize = (byte)((800 - elapsed) * 32 / 800);
        return false;
    }

    @Override
    public void exit()
    {
    }

    @Override
    public void handleInput(BitFlags keys)
    {
    }

    @Override
    public void handleRelease(BitFlags keys)
    {
    }
}
