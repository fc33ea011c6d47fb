/*
 * Runs the level-selection screen as a singleton with two states: state 0 moves a cursor over the
 * level buttons and state 1 shows a summary panel for the chosen level. Confirming a level reads
 * its integer parameters from systemInfo into levelData, which paintSummary shows and which the
 * summary's first button passes, boxed as Integers, to BattleScreen. Only levels up to
 * PokerCanvas.instance.unlockedLevel can be selected, and images are loaded lazily.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelMenu extends Screen
{
    private LevelMenu()
    {
    }

    /**
     * Creates the single instance on first call and returns it after that, so fields that enter
     * does not reset, such as selectedButton, carry over between visits.
     */
    public static LevelMenu getInstance()
    {
        if (instance == null)
            instance = new LevelMenu();

        return instance;
    }

    public void enter(Vector arguments)
    {
        // Always reopens on the level list, even if the screen was left while the summary was
        // showing.
        state = 0;

        // Each image is loaded only while its field is null, so entering again without exit reuses
        // the images already loaded.
        if (background == null)
            background = ImageCache.load("levelBack.png");

        if (levelsImage == null)
            levelsImage = ImageCache.load("levels.png");

        if (levelsGrayImage == null)
            levelsGrayImage = ImageCache.load("levelsGray.png");

        // Starts on the highest unlocked level. unlockedLevel must stay within 0..4 to index
        // levelButtons.
        selectedLevel = PokerCanvas.instance.unlockedLevel;
    }

    public void render(Graphics g)
    {
        // draw the background
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.drawImage(background.image, 0, 0, Graphics.TOP | Graphics.LEFT);

        // draw select cursor
        PokerCanvas.instance.drawSelectCursor(g, levelButtons[selectedLevel][0], levelButtons[selectedLevel][1]);

        for (int i = 0; i < levelButtons.length; i++)
        {
            // levels.png holds one 25-pixel row per level, stacked vertically; clipping to a 0x56
            // by 0x19 box at the button and shifting the image up by i*25 shows only row i. For
            // level 2 the image top is at 0x8b - 50, so its rows 50 to 74 fall in the clip.
            g.setClip(levelButtons[i][0], levelButtons[i][1], 0x56, 0x19);
            ImageCache levelImage;

            // Levels up to and including unlockedLevel are unlocked and drawn in color.
            if (i <= PokerCanvas.instance.unlockedLevel)
                levelImage = levelsImage;
            else
                levelImage = levelsGrayImage;

            g.drawImage(levelImage.image, levelButtons[i][0], levelButtons[i][1] - i * 25, Graphics.TOP | Graphics.LEFT);
        }

        if (winImage == null)
            winImage = ImageCache.load("levelWin.png");

        // Resets the clip that the loop left on the last level button, so the win markers on the
        // other buttons are not clipped away.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        for (int i = 0; i < levelButtons.length; i++)
        {
            // Strictly below unlockedLevel, so only completed levels get the win marker.
            if (i < PokerCanvas.instance.unlockedLevel)
            {
                g.drawImage(winImage.image, levelButtons[i][0] + 60, levelButtons[i][1] - 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        PokerCanvas.instance.drawCancelButton(g);

        // display summary
        if (state == 1)
            paintSummary(g);
    }

    private void paintSummary(Graphics g)
    {
        if (summaryImage == null)
            summaryImage = ImageCache.load("summaryBack.png");

        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        int y = ScreenMetrics.screenHeight / 2 - 0x40;
        int x = ScreenMetrics.screenWidth / 2 - 0x40;

        int y2 = y + 4;
        int x2 = x + 6;
        g.drawImage(summaryImage.image, x, y, Graphics.TOP | Graphics.LEFT);

        Util.drawWrappedText(g, PokerCanvas.instance.systemInfo.getStringArray("levels.name")[selectedLevel].toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0x0, 0x63, x2, y2, 0x00, 0, 0x0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, false, false, 0);

        y2 = y2 + ScreenMetrics.lineHeight + 4;

        // Positions come from the count in levelData[0]: with levelData[0] = 3 the values are 2,
        // levelData[10], levelData[9] and levelData[11], so levelData needs at least
        // 2*levelData[0]+6 entries.
        int[] digits = {
            levelData[0] - 1,
            levelData[levelData[0] * 2 + 4],
            levelData[levelData[0] * 2 + 3],
            levelData[levelData[0] * 2 + 5]
        };

        String[] infoStrings = PokerCanvas.instance.systemInfo.getStringArray("levels.info");

        for (int i = 0; i < digits.length; ++i)
        {
            // Lines are drawn only while their top stays above the 0x65 limit minus one line. With
            // lineHeight 16, y2 is y+24 and line i starts at y+26+16i, under y+85 for all four;
            // with lineHeight 20 the fourth line starts at y+90, past y+81, and is dropped.
            if (y2 + ScreenMetrics.lineHeight * i + 2 < y + 0x65 - ScreenMetrics.lineHeight)
                Util.drawWrappedText(g, (infoStrings[i] + digits[i]).toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0x0, 0x63, x2, y2 + ScreenMetrics.lineHeight * i + 2, 0x00, 0, 0x0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, false, false, 0);
        }

        // Moves to the button row under the panel; only the selected button's image is drawn, 43
        // pixels further right for the second button.
        y += 0x65;
        x += 0x27;
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        if (nextImage == null)
            nextImage = ImageCache.load("buttonNext.png");

        if (quitImage == null)
            quitImage = ImageCache.load("buttonQuit.png");

        ImageCache[] images = {nextImage, quitImage};
        g.drawImage(images[selectedButton].image, x + selectedButton * 43, y, Graphics.TOP | Graphics.LEFT);
    }

    public void update()
    {
    }

    public void handleInput(BitFlags keys)
    {
        switch (state)
        {
            case 0:
                handleLevelInput(keys);
                break;

            case 1:
                handleSummaryInput(keys);
                break;
        }
    }

    private void handleSummaryInput(BitFlags keys)
    {
        if (keys.hasBit(5))
        {
            --selectedButton;

            if (selectedButton < 0)
                selectedButton = 1;
        }
        else if (keys.hasBit(6))
        {
            ++selectedButton;

            if (selectedButton > 1)
                selectedButton = 0;
        }
        else if (keys.hasBit(2))
        {
            // Button 0 starts the battle with this level's parameters; button 1 goes back to the
            // level list.
            switch (selectedButton)
            {
                case 0:
                {
                    Vector arguments = new Vector();

                    for (int i = 0; i < levelData.length; ++i)
                            arguments.addElement(new Integer(levelData[i]));

                    PokerCanvas.instance.transitionTo(BattleScreen.getInstance(), arguments);
                }

                break;

                case 1:
                    state = 0;
                    break;
            }
        }
        else if (keys.hasBit(1))
        {
            state = 0;
        }
    }

    private void handleLevelInput(BitFlags keys)
    {
        if (keys.hasBit(4))
        {
            --selectedLevel;

            // Wraps within 0..unlockedLevel, so locked levels can never be selected.
            if (selectedLevel < 0)
                selectedLevel = PokerCanvas.instance.unlockedLevel;
        }
        else if (keys.hasBit(3))
        {
            ++selectedLevel;

            if (selectedLevel > PokerCanvas.instance.unlockedLevel)
                selectedLevel = 0;
        }
        else if (keys.hasBit(2))
        {
            // The key is built from the index, so level 2 reads "level2.para"; this must run
            // before state becomes 1 because paintSummary reads levelData.
            levelData = PokerCanvas.instance.systemInfo.getIntArray("level" + selectedLevel + ".para");
            state = 1;
        }
        else if (keys.hasBit(1))
        {
            PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
        }
    }

    public void handleRelease(BitFlags keys)
    {
    }

    public void exit()
    {
        background = ImageCache.unload(background);
        summaryImage = ImageCache.unload(summaryImage);
        levelsImage = ImageCache.unload(levelsImage);
        levelsGrayImage = ImageCache.unload(levelsGrayImage);

        if (winImage != null)
            winImage = ImageCache.unload(winImage);

        active = false;
    }
    /**
     * Top-left corner of each level button, indexed by level; its five rows bound selectedLevel
     * and unlockedLevel.
     */
    private static final int[][] levelButtons = {
        {0x55, 0xe8},
        {0x7a, 0xb9},
        {0x54, 0x8b},
        {0x42, 0x58},
        {0x56, 0x28}
    };
    private static LevelMenu instance = null;
    /**
     * 0 while choosing a level, 1 while the summary panel is open; handleInput dispatches on it.
     */
    private int state;
    private ImageCache background;
    private ImageCache levelsImage;
    private ImageCache levelsGrayImage;
    private ImageCache winImage;
    private ImageCache nextImage;
    private ImageCache quitImage;
    private ImageCache summaryImage;
    public int selectedLevel;
    /**
     * 0 for the next button, 1 for quit; reset neither by enter nor by opening the summary.
     */
    private int selectedButton;
    private int[] levelData;

}
