/*
 * A single shared screen that lists three difficulty rows over a background, with the chosen row
 * in colour and the rest grey. Up and down keys cycle the choice, fire reads difficulty<n>.para as
 * an int array and hands it to BattleScreen as a Vector of Integer, and bit 1 returns to
 * MenuScreen. enter loads any image that is null, and exit releases all three.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DifficultyMenu extends Screen
{
    private static DifficultyMenu instance;
    private ImageCache desktopImage;
    private ImageCache difficultyImage;
    private ImageCache difficultyGrayImage;
    private int selectedIndex;

    private DifficultyMenu()
    {
    }

    public static DifficultyMenu getInstance()
    {
        if (instance == null) instance = new DifficultyMenu();
        return instance;
    }

    @Override
    public void enter(Vector args)
    {
        // The choice restarts at the first row on every entry.
        selectedIndex = 0;
        if (desktopImage == null) desktopImage = ImageCache.load("desktop0.png");
        if (difficultyImage == null) difficultyImage = ImageCache.load("orderDifficulty.png");
        if (difficultyGrayImage == null) difficultyGrayImage = ImageCache.load("orderDifficultyGray.png");
        active = true;
    }

    @Override
    public void render(Graphics graphics)
    {
        int rowHeight;
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        graphics.drawImage(desktopImage.image, 0, 0, 0);
        rowHeight = 25;
        // The block is three 25 px rows with two 1 px gaps, 77 px in all, centred vertically; on a
        // 320 px screen top is 160 - 38 = 122.
        var top = ScreenMetrics.screenHeight / 2 - (rowHeight * 3 + 2) / 2;
        for (int i = 0; i < 3; i++)
        {
            // Each row is clipped to its own band, and the image is shifted up by i rows so that
            // band i of the three-label strip shows there. Its top lands at top + i.
            graphics.setClip(0, top + i * (rowHeight + 1), ScreenMetrics.screenWidth, rowHeight);
            ImageCache image;
            if (i == selectedIndex) image = difficultyImage;
            else image = difficultyGrayImage;
            // For row 2 the clip starts at top + 52 and the image at top + 2, so image rows 50 to
            // 74 show.
            graphics.drawImage(image.image, ScreenMetrics.screenWidth / 2, top + i * (rowHeight + 1) - i * rowHeight, Graphics.HCENTER | Graphics.TOP);
        }
        PokerCanvas.instance.drawCancelButton(graphics);
    }

    @Override
    public void update()
    {

    }

    @Override
    public void handleInput(BitFlags keys)
    {
        // Only one key is acted on per call, in the order up, down, fire, back.
        if (keys.hasBit(3))
        {
            selectedIndex--;
            if (selectedIndex < 0) selectedIndex = 2;
        }
        else if (keys.hasBit(4))
        {
            selectedIndex++;
            if (selectedIndex > 2) selectedIndex = 0;
        }
        else if (keys.hasBit(2))
        {
            Vector difficultyParams = new Vector();
            // A missing key gives {-1}, so BattleScreen then receives a single Integer -1.
            int[] difficultyData = PokerCanvas.instance.systemInfo.getIntArray("difficulty" + selectedIndex + ".para");
            for (int i = 0; i < difficultyData.length; i++) difficultyParams.addElement(new Integer(difficultyData[i]));
            PokerCanvas.instance.transitionTo(BattleScreen.getInstance(), difficultyParams);
        }
        else if (keys.hasBit(1))
        {
            PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
            return;
        }
    }

    @Override
    public void handleRelease(BitFlags keys)
    {
    }

    @Override
    public void exit()
    {
        desktopImage = ImageCache.unload(desktopImage);
        difficultyImage = ImageCache.unload(difficultyImage);
        difficultyGrayImage = ImageCache.unload(difficultyGrayImage);
        active = false;
    }
}
