/*
 * The seat driven by the player's keys: it draws its own chip stack, labels and order menus and
 * turns key presses into turn actions. handleTurnInput routes by mode: mode 0 is a five-row main
 * menu, mode 1 a panel where the wager is edited by hundreds, tens and ones, and mode 2 picks one
 * of up to three opponents to compare with. Acting choices return mode to 0, and some pass the
 * turn through BattleScreen.advanceToNextPlayer. Separate entry points handle the dice seat
 * choice, the winner view and the round summary, and update also runs the timed card-look
 * animation started by onLook.
 */
import javax.microedition.lcdui.Graphics;

public class OrderScreen extends BettingSpot
{
    private ImageCache orderMainImage;
    private ImageCache orderMainGrayImage;
    private ImageCache followNumBackImage;
    private ImageCache followBackSelectImage;
    private ImageCache numberVividImage;
    private ImageCache compareLeftImage;
    private ImageCache compareUpImage;
    private ImageCache compareRightImage;
    /**
     * Highlighted main row, 0 to 4 with wraparound; by the cases in handleMainInput these are
     * look, follow, compare, open and fold.
     */
    private int mainIndex;
    private long lastStepTime;
    /**
     * 0 when idle; 1 to 3 name the next card to move, and 4 ends the look animation.
     */
    private int animStage;
    /**
     * Focus on the follow panel: 0 to 2 are the hundreds, tens and ones of the wager, 3 is the OK
     * button and 4 is cancel.
     */
    private int digitIndex;
    /**
     * 0 main menu, 1 follow panel, 2 compare choice.
     */
    private int mode;
    /**
     * 0 is the left hint (seat 2), 1 the up hint (seat 1) and 2 the right hint (seat 3).
     */
    private int compareIndex;
    /**
     * Which hints can be chosen; rebuilt each time compare mode opens.
     */
    private boolean[] compareEnabled;

    /**
     * The seat is passed to BettingSpot with 0 as the second argument. The images loaded here
     * belong to this seat, while followNumBack waits until the follow panel is first drawn.
     */
    public OrderScreen(int seat)
    {
        super(seat, 0);
        if (orderMainImage == null) orderMainImage = ImageCache.load("orderMain.png");
        if (orderMainGrayImage == null) orderMainGrayImage = ImageCache.load("orderMainGray.png");
        if (followBackSelectImage == null) followBackSelectImage = ImageCache.load("followBackSelect.png");
        if (numberVividImage == null) numberVividImage = ImageCache.load("numberVivid.png");
        if (compareLeftImage == null) compareLeftImage = ImageCache.load("compareL.png");
        if (compareUpImage == null) compareUpImage = ImageCache.load("compareU.png");
        if (compareRightImage == null) compareRightImage = ImageCache.load("compareR.png");
    }

    @Override
    public void paintStack(Graphics graphics)
    {
        // seatPositions is indexed [seatIndex][slot][x or y]; slot 1 holds the chip stack, slot 0
        // the square label.
        paintChipStack(graphics, seatPositions[seatIndex][1][0], seatPositions[seatIndex][1][1]);
    }

    @Override
    public void paintExtra(Graphics graphics)
    {
    }

    @Override
    public void paintLabels(Graphics graphics)
    {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Both labels are drawn at the seat's slot points shifted left 4 px, and shifted up 4 px
        // for the square and 1 px for the circle.
        graphics.drawImage(squareLargeImage.image, seatPositions[seatIndex][0][0] - 4, seatPositions[seatIndex][0][1] - 4, 0);
        graphics.drawImage(circleImage.image, seatPositions[seatIndex][1][0] - 4, seatPositions[seatIndex][1][1] - 1, 0);
    }

    public void drawOrderMenu(Graphics graphics, int x, int y)
    {
        int heightUnit;
        // The main menu is hidden in compare mode and during a compare.
        if (mode != 2 && !comparing)
        {
            // The orderMain images hold five stacked bands. Each band gets its own clip, one pixel
            // apart, and the image is shifted so that band i shows. With a 100 px image the bands
            // are 20 px, so row 3 clips at y + 63 and draws at y + 3.
            heightUnit = orderMainImage.image.getHeight() / 5;
            for (int i = 0; i < 5; i++)
            {
                graphics.setClip(0, y + i * (heightUnit + 1), ScreenMetrics.screenWidth, heightUnit);
                ImageCache image;
                if (i == mainIndex) image = orderMainImage;
                else image = orderMainGrayImage;
                graphics.drawImage(image.image, x, y + i * (heightUnit + 1) - i * heightUnit, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Mode 1 overlays the follow panel centred on screen, while mode 2 draws the compare hints
        // alone.
        if (mode == 1)
        {
            drawFollowPanel(graphics, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
        }
        else if (mode == 2)
        {
            drawCompareHints(graphics);
        }
    }

    private void drawCompareHints(Graphics graphics)
    {
        // Each hint image holds two states side by side, and the clip shows only a left-half
        // width. Drawing at x shows the left state for the selected hint, while drawing w/2
        // further left shows the right state. y is the image bottom.
        if (compareEnabled[0])
        {
            // The left hint's visible half starts 38 px left of centre.
            int x = ScreenMetrics.screenWidth / 2 - 38;
            int y = seatPositions[0][0][1] - 8;
            int w = compareLeftImage.image.getWidth();
            int h = compareLeftImage.image.getHeight();
            graphics.setClip(x, y - h, w / 2, h);
            graphics.drawImage(compareLeftImage.image, x - (compareIndex == 0 ? 0 : w / 2), y, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (compareEnabled[1])
        {
            int w = compareUpImage.image.getWidth();
            int h = compareUpImage.image.getHeight();
            // w / 4 centres the visible half, which is w / 2 wide. This hint sits 24 px above seat
            // 0's label, and the side hints sit 8 px above it.
            int x  = ScreenMetrics.screenWidth / 2 - w / 4;
            int y  = seatPositions[0][0][1] - 24;
            graphics.setClip(x, y - h, w / 2, h);
            graphics.drawImage(compareUpImage.image, x - (compareIndex == 1 ? 0 : w / 2), y, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (compareEnabled[2])
        {
            int w = compareRightImage.image.getWidth();
            int h = compareRightImage.image.getHeight();
            // Subtracting w / 2 ends the visible half 38 px right of centre, mirroring the left
            // hint.
            int x = ScreenMetrics.screenWidth / 2 + 38 - w / 2;
            int y = seatPositions[0][0][1] - 8;
            graphics.setClip(x, y - h, w / 2, h);
            graphics.drawImage(compareRightImage.image, x - (compareIndex == 2 ? 0 : w / 2), y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    private void drawFollowPanel(Graphics graphics, int x, int y)
    {
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // The panel background is kept in BattleScreen and loaded there on first use, while the
        // number backing belongs to this seat.
        if (BattleScreen.getInstance().followBackImage == null) BattleScreen.getInstance().followBackImage = ImageCache.load("followBack.png");
        graphics.drawImage(BattleScreen.getInstance().followBackImage.image, x, y, Graphics.HCENTER | Graphics.TOP);
        if (followNumBackImage == null) followNumBackImage = ImageCache.load("followNumBack.png");
        graphics.drawImage(followNumBackImage.image, x - 69 + 6, y + 7, 0);
        int left = x - BattleScreen.getInstance().followBackImage.image.getWidth() / 2;
        // The selection box sits over the focused digit, 13 px per digit, so digit 2 puts it at
        // left + 35. On OK or cancel no box is drawn, and the matching button image shows instead.
        if (digitIndex < 3) graphics.drawImage(followBackSelectImage.image, left + 9 + digitIndex * 13, y + 7, 0);
        Util.drawDigits(graphics, numberVividImage.image, lastWager, 0L, left + 11, y + 20, 5, 1, 0, false, null, 3);
        graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (digitIndex == 3) graphics.drawImage(PokerCanvas.instance.okButtonImage.image, left + 51, y + 24, 0);
        else if (digitIndex == 4) graphics.drawImage(PokerCanvas.instance.cancelButtonImage.image, left + 93, y + 24, 0);
    }

    @Override
    public void update()
    {
        // Per frame the steps run in this order: banner, chips, look animation, card discard,
        // compare animation, and then each non-null card.
        updateBanner();
        updateChips();
        advanceAnimation();
        discardNextCard();
        updateCompareAnim();
        if (cards != null)
        {
            for (int i = 0; i < cards.length; i++)
            {
                if (cards[i] != null) cards[i].update();
            }
        }
        // While this seat is active in state 3, a chip total below the base minimum wager forces
        // a fold and passes the turn.
        if (BattleScreen.getInstance().state == 3 && BattleScreen.getInstance().activePlayer == this)
        {
            // While this seat acts in state 3, the hand sprite runs sequence 0 each frame.
            BattleScreen.getInstance().handSprite.setSequence(0);
            BattleScreen.getInstance().handSprite.update();
            if (chipTotal < BattleScreen.getInstance().stake)
            {
                fold();
                mode = 0;
                BattleScreen.getInstance().advanceToNextPlayer();
            }
        }
    }

    /**
     * Used while dice are chosen. Bits 5 and 6 cycle selectedSeat across playerCount seats with
     * wraparound, and fire gives that seat's dice to this seat and sets dicePhase to 2.
     */
    public void handleInput(BitFlags keys)
    {
        if (keys.hasBit(5))
        {
            selectedSeat--;
            if (selectedSeat < 0) selectedSeat = BattleScreen.getInstance().playerCount - 1;
        }
        else if (keys.hasBit(6))
        {
            selectedSeat++;
            if (selectedSeat >= BattleScreen.getInstance().playerCount) selectedSeat = 0;
        }
        else if (keys.hasBit(2))
        {
            BattleScreen.getInstance().dice[selectedSeat].owner = this;
            BattleScreen.getInstance().dicePhase = 2;
        }
    }

    public void handleWinnerInput(BitFlags keys)
    {
        // The summary opens on the release of fire.
        if (keys.hasBit(2)) BattleScreen.getInstance().showSummary();
    }

    public void handleTurnInput(BitFlags keys)
    {
        // Modes outside 0 to 2 ignore keys.
        switch (mode)
        {
        case 0:
            handleMainInput(keys);
            break;
        case 1:
            handleFollowInput(keys);
            break;
        case 2:
            handleCompareInput(keys);
            break;
        default:
            return;
        }
    }

    @Override
    public void handleSummaryInput(BitFlags keys)
    {
        // Only phase 2 takes input. Bits 5 and 6 toggle between buttons 0 and 1. Button 0 restarts
        // the round if chipTotal reaches ante and otherwise shows the lose screen; button 1 and
        // bit 1 go to the menu.
        switch (BattleScreen.getInstance().phase)
        {
        case 2:
        {
            if (keys.hasBit(5))
            {
                BattleScreen.getInstance().selectedButton--;
                if (BattleScreen.getInstance().selectedButton < 0) BattleScreen.getInstance().selectedButton = 1;
                break;
            }
            else if (keys.hasBit(6))
            {
                BattleScreen.getInstance().selectedButton++;
                if (BattleScreen.getInstance().selectedButton > 1) BattleScreen.getInstance().selectedButton = 0;
                break;
            }
            else if (keys.hasBit(2))
            {
                switch (BattleScreen.getInstance().selectedButton)
                {
                case 0:
                    if (chipTotal >= BattleScreen.getInstance().ante)
                    {
                        BattleScreen.getInstance().selectPreviousPlayer();
                        BattleScreen.getInstance().startRound();
                        return;
                    }
                    BattleScreen.getInstance().showLoseScreen();
                    return;
                case 1:
                    PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
                    return;
                default:
                    return;
                }
            }
            else if (keys.hasBit(1))
            {
                PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
                return;
            }
            break;
        }
        default:
            return;
        }
    }

    /**
     * Bits 5 and 6 step past disabled hints in either direction. The loop ends because mode 2 is
     * set only after the scan in handleMainInput has found a true entry.
     */
    private void handleCompareInput(BitFlags keys)
    {
        if (keys.hasBit(5))
        {
            do
            {
                compareIndex--;
                if (compareIndex < 0) compareIndex = 2;
            }
            while (!compareEnabled[compareIndex]);
        }
        else if (keys.hasBit(6))
        {
            do
            {
                compareIndex++;
                if (compareIndex > 2) compareIndex = 0;
            }
            while (!compareEnabled[compareIndex]);
        }
        else if (keys.hasBit(2))
        {
            // The hint-to-seat mapping matches how compareEnabled was filled: left is players[2],
            // up is players[1] and right is players[3]. Either fire or back returns to the main
            // menu.
            switch (compareIndex)
            {
            case 0:
                challengeSeat(2);
                break;
            case 1:
                challengeSeat(1);
                break;
            case 2:
                challengeSeat(3);
                break;
            default:
                break;
            }
            mode = 0;
        }
        else if (keys.hasBit(1))
        {
            mode = 0;
        }
    }

    private void handleFollowInput(BitFlags keys)
    {
        // Bits 5 and 6 move focus across the three digits and the two buttons with wraparound.
        if (keys.hasBit(5))
        {
            digitIndex--;
            if (digitIndex < 0) digitIndex = 4;
        }
        else if (keys.hasBit(6))
        {
            digitIndex++;
            if (digitIndex > 4) digitIndex = 0;
        }
        else if (keys.hasBit(3))
        {
            // With chipTotal 80, betCap 50, cards[0] face down and focus on tens, raising 40 gives
            // 50, and raising again gives 60, which the cap cuts back to 50. With focus on OK or
            // cancel the wager is unchanged, but the clamps still apply.
            switch (digitIndex)
            {
            case 0:
                lastWager += 100;
                break;
            case 1:
                lastWager += 10;
                break;
            case 2:
                lastWager++;
                break;
            default:
                break;
            }
            // Clamped first to the chips held, then to betCap, doubled once cards[0] is face up;
            // with betCap 50 and a face-up card the cap is 100.
            if (lastWager > chipTotal) lastWager = chipTotal;
            int limit = BattleScreen.getInstance().betCap;
            if (cards[0].faceUp) limit *= 2;
            if (lastWager > limit) lastWager = limit;
        }
        else if (keys.hasBit(4))
        {
            // As when raising, focus on OK or cancel leaves the wager unchanged, yet the floor
            // below is still applied.
            switch (digitIndex)
            {
            case 0:
                lastWager -= 100;
                break;
            case 1:
                lastWager -= 10;
                break;
            case 2:
                lastWager--;
                break;
            default:
                break;
            }
            // Decreasing enforces only the floor: stake, doubled once cards[0] is face up.
            int minimum;
            if (cards[0].faceUp) minimum = BattleScreen.getInstance().stake * 2;
            else minimum = BattleScreen.getInstance().stake;
            if (lastWager < minimum) lastWager = minimum;
        }
        else if (keys.hasBit(2))
        {
            // Fire on a digit moves focus to OK. OK bets lastWager, returns to the main menu and
            // passes the turn, while cancel only returns to the menu.
            switch (digitIndex)
            {
            case 0:
            case 1:
            case 2:
                digitIndex = 3;
                return;
            case 3:
                placeBet(lastWager);
                mode = 0;
                BattleScreen.getInstance().advanceToNextPlayer();
                return;
            case 4:
                mode = 0;
                return;
            default:
                return;
            }
        }
        else if (keys.hasBit(1))
        {
            mode = 0;
        }
    }

    private void handleMainInput(BitFlags keys)
    {
        // Bits 3 and 4 move the highlight up and down through the five rows with wraparound.
        if (keys.hasBit(3))
        {
            mainIndex--;
            if (mainIndex < 0) mainIndex = 4;
        }
        else if (keys.hasBit(4))
        {
            mainIndex++;
            if (mainIndex > 4) mainIndex = 0;
        }
        else if (keys.hasBit(2))
        {
            int inCount;
            switch (mainIndex)
            {
            case 0:
                lookAtCards();
                break;
            case 1:
                // The panel opens at the minimum wager: stake, doubled once cards[0] is face
                // up.
                int minimum = BattleScreen.getInstance().stake;
                if (cards[0].faceUp) minimum *= 2;
                // digitIndex is not reset, so focus stays where the panel was last left.
                lastWager = minimum;
                mode = 1;
                break;
            case 2:
                // Counts players with outOfRound false, this one included.
                inCount = 0;
                for (int i = 0; i < BattleScreen.getInstance().players.length; i++)
                {
                    if (!BattleScreen.getInstance().players[i].outOfRound) inCount++;
                }
                // Compare needs more than two such players and a lapCount above 0; the two
                // failure cases log different messages.
                if (inCount > 2 && BattleScreen.getInstance().lapCount > 0)
                {
                    // Each hint is enabled only if its seat exists and is still in; players[1] is
                    // read without a length check, so at least two players are assumed.
                    // compareIndex then starts at the first enabled hint: with players[1] out and
                    // players[2] in, that is 0.
                    compareEnabled = new boolean[3];
                    for (int i = 0; i < compareEnabled.length; i++) compareEnabled[i] = false;
                    if (!BattleScreen.getInstance().players[1].outOfRound) compareEnabled[1] = true;
                    if (BattleScreen.getInstance().players.length > 2 && !BattleScreen.getInstance().players[2].outOfRound) compareEnabled[0] = true;
                    if (BattleScreen.getInstance().players.length > 3 && !BattleScreen.getInstance().players[3].outOfRound) compareEnabled[2] = true;
                    compareIndex = 0;
                    while (!compareEnabled[compareIndex]) compareIndex++;
                    mode = 2;
                }
                else if (inCount <= 2)
                {
                    // A refused compare leaves mode at 0 and only posts a systemInfo message:
                    // log.compare when two or fewer players are in, and otherwise
                    // log.noCompare1Round.
                    BattleScreen.getInstance().floatingTexts.add(PokerCanvas.instance.systemInfo.getString("log.compare"));
                }
                else
                {
                    BattleScreen.getInstance().floatingTexts.add(PokerCanvas.instance.systemInfo.getString("log.noCompare1Round"));
                }
                break;
            case 3:
                inCount = 0;
                for (int i = 0; i < BattleScreen.getInstance().players.length; i++)
                {
                    if (!BattleScreen.getInstance().players[i].outOfRound) inCount++;
                }
                // openCards is allowed only once two or fewer players are still in.
                if (inCount <= 2)
                {
                    // Opening passes the turn straight away, while a refused open leaves the turn
                    // with this seat.
                    openCards();
                    BattleScreen.getInstance().advanceToNextPlayer();
                }
                else
                {
                    BattleScreen.getInstance().floatingTexts.add(PokerCanvas.instance.systemInfo.getString("log.noOpen"));
                }
                break;
            case 4:
                fold();
                BattleScreen.getInstance().advanceToNextPlayer();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void setCard(int cardIndex, int suit, int rank)
    {
        // The card is replaced outright and linked back to this seat through owner.
        cards[cardIndex] = new CardSprite(cardIndex, suit, rank, false, 1);
        cards[cardIndex].owner = this;
    }

    @Override
    public void setupLayout()
    {
        // Cards are spaced 55 px apart horizontally, with no vertical step.
        cardStepX = 55;
        cardStepY = 0;
    }

    @Override
    public void onLook()
    {
        // Stage 1 starts timed from now, so the first card moves 400 ms after the look.
        animStage = 1;
        lastStepTime = System.currentTimeMillis();
    }

    @Override
    public void advanceAnimation()
    {
        // Stages 1..3 move cards 0..2 one at a time, 400 ms apart, counting from onLook.
        // Stage 4 returns to 0, so cards needs at least three entries.
        if (animStage > 0)
        {
            if (animStage < 4)
            {
                // move one card every 400 ms
                if (System.currentTimeMillis() - lastStepTime >= 400L)
                {
                    cards[animStage - 1].scheduleMove(cards[animStage - 1].getX(), cards[animStage - 1].getY());
                    animStage++;
                    lastStepTime = System.currentTimeMillis();
                }
            }
            else
            {
                animStage = 0;
            }
        }
    }
}
