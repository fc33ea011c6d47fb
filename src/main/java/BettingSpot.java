import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Per-seat player state: dealt cards, chips, action banner and compare animation. The static
 * images are loaded by the first constructor that finds them null, and every later instance shares
 * them.
 */
public abstract class BettingSpot {
	/**
	 * This is the cached circle image.
	 */
	public static ImageCache circleImage;
	/**
	 * This is the small square image.
	 */
	public static ImageCache squareSmallImage;
	/**
	 * This is the cached large square image.
	 */
	public static ImageCache squareLargeImage;
	/**
	 * This is the array of cached chip images, one per chip denomination.
	 */
	public static ImageCache[] chipImages;
	/**
	 * This is the card style image.
	 */
	public static ImageCache cardStyleImage;
	/**
	 * These are the chip denominations, largest first.
	 */
	public static final int[] chipValues = { 100, 50, 20, 10, 5, 1 };
	/**
	 * This is layout data initialised from the screen height.
	 */
	public static int[] bubbleY;
	/**
	 * This is the position layout data for each seat.
	 */
	public static final int[][][] seatPositions = {
			{ { 23, 241 }, { 196, 279 }, { 0, 0 } },
			{ { 87, 12 }, { 42, 20 }, { 156, 14 } },
			{ { 11, 108 }, { 20, 65 }, { 13, 175 } },
			{ { 173, 108 }, { 188, 65 }, { 180, 175 } } };
	/**
	 * This is the array of cards dealt to this player.
	 */
	public CardSprite[] cards;
	public int cardStepX;
	public int cardStepY;
	public boolean turnStarted;
	public boolean unusedFlagB;
	/**
	 * This is the player's total chip count.
	 */
	public int chipTotal;
	/**
	 * This is the selected seat; -1 denotes that no seat is selected.
	 */
	public int selectedSeat;
	/**
	 * This denotes whether the player is out of the current round.
	 */
	public boolean outOfRound;
	public boolean leftTable;
	/**
	 * This is the player's total bet amount.
	 */
	public int totalBet;
	/**
	 * This is the player's display name.
	 */
	public String displayName;
	/**
	 * This is the character index used to look up the display name.
	 */
	public int characterIndex;

	/**
	 * This is the chip collection vector.
	 */
	private Vector chipSprites;
	/**
	 * This is an array denoting the number of chips for each chip denomination.
	 */
	public int[] chipCounts;
	/**
	 * This is the y coordinate of the top of the drawn chip stack.
	 */
	public int chipY;
	/**
	 * These are the action banner images.
	 */
	private static ImageCache[] orderImages;
	/**
	 * This is the seat index on the table.
	 */
	public int seatIndex;
	/**
	 * This is the place in the turn order, derived from the seat and the player count.
	 */
	public int turnOrder;
	/**
	 * This is the action banner currently shown; 0 denotes none.
	 */
	private int banner;
	/**
	 * This is the time for when the last card has been discarded.
	 */
	private long lastDiscardTime;
	/**
	 * This is the time when the current banner was shown.
	 */
	private long bannerStartTime;
	/**
	 * This is the number of frames elapsed since the current banner was shown.
	 */
	private int bannerElapsed;
	/**
	 * This is the big number font.
	 */
	private ImageCache numberImage;
	/**
	 * This is the background for the big number font.
	 */
	private ImageCache numberBackImage;
	/**
	 * This is the amount of the last wager placed, shown on the bet banner.
	 */
	public int lastWager;
	/**
	 * This is the array index for the next card to discard after a fold.
	 */
	private int discardIndex;
	/**
	 * This is the hand rank from evaluateHand: its type, then its sub-type; the type also selects
	 * the bubble row of the card style image.
	 */
	public int[] handRank;
	/**
	 * These are the cards sorted by descending rank for hand scoring.
	 */
	public Vector sortedCards;
	/**
	 * This denotes whether the compare animation is running.
	 */
	public boolean comparing;
	/**
	 * This is the betting spot who won a compare. 
	 */
	public BettingSpot winnerSpot;
	/**
	 * This is the betting spot who lost a compare.
	 */
	public BettingSpot loserSpot;
	/**
	 * This is the x-coordinate for the big compare icon.
	 */
	public int bigIconX;
	/**
	 * This is the y-coordinate for the big compare icon.
	 */
	public int bigIconY;
	/**
	 * This is the x-coordinate for the small compare icon.
	 */
	public int smallIconX;
	/**
	 * This is the y-coordinate for the small compare icon.
	 */
	public int smallIconY;
	/**
	 * This is the current animation frame for the compare anim.
	 */
	public int animFrame;
	/**
	 * This is the number of animation frames for a given compare anim.
	 */
	public int animFrames = 20;
	/**
	 * This is the compare icon moved to the winner.
	 */
	public ImageCache compareBigImage;
	/**
	 * This is the compare icon moved to the loser.
	 */
	public ImageCache compareSmallImage;
	/**
	 * These are the ranks of the sorted cards, packed in base 16.
	 */
	public int rankScore;
	/**
	 * These are the values 3 - suit of the sorted cards, packed in base 10.
	 */
	public int suitScore;

	/**
	 * Seat 0 always gets turnOrder 0 and seat 3 turnOrder 1. Seat 1 gets 2 with four players,
	 * otherwise 1. Seat 2 gets 2 with three players, otherwise 3.
	 */
	public BettingSpot(final int seat, final int character) {
		this.seatIndex = seat;
		switch (seat) {
		case 0: {
			this.turnOrder = 0;
			break;
		}
		case 1: {
			if (BattleScreen.getInstance().playerCount == 4) {
				this.turnOrder = 2;
			} else {
				this.turnOrder = 1;
			}
			break;
		}
		case 2: {
			if (BattleScreen.getInstance().playerCount == 3) {
				this.turnOrder = 2;
			} else {
				this.turnOrder = 3;
			}
			break;
		}
		case 3: {
			this.turnOrder = 1;
			break;
		}
		}
		if (BettingSpot.circleImage == null) {
			BettingSpot.circleImage = ImageCache.load("/circle.png");
		}
		if (BettingSpot.squareSmallImage == null) {
			BettingSpot.squareSmallImage = ImageCache.load("/squareS.png");
		}
		if (BettingSpot.squareLargeImage == null) {
			BettingSpot.squareLargeImage = ImageCache
					.load("/squareL.png");
		}
		if (BettingSpot.chipImages == null) {
			BettingSpot.chipImages = new ImageCache[BettingSpot.chipValues.length];
			for (int i = 0; i < BettingSpot.chipImages.length; ++i) {
				BettingSpot.chipImages[i] = ImageCache.load("chip"
						+ BettingSpot.chipValues[i] + ".png");
			}
		}
		// These instance fields are null in a new object, so each constructor calls load, but load
		// hands back the one cached entry for the path.
		if (this.numberImage == null) {
			this.numberImage = ImageCache.load("numBig.png");
		}
		if (this.numberBackImage == null) {
			this.numberBackImage = ImageCache.load("numBigBack.png");
		}
		if (BettingSpot.orderImages == null) {
			BettingSpot.orderImages = new ImageCache[6];
			BettingSpot.orderImages[0] = ImageCache
					.load("orderSeeCard.png");
			BettingSpot.orderImages[1] = ImageCache
					.load("orderFollowHide.png");
			BettingSpot.orderImages[2] = ImageCache
					.load("orderFollowVisible.png");
			BettingSpot.orderImages[3] = ImageCache
					.load("orderCompair.png");
			BettingSpot.orderImages[4] = ImageCache
					.load("orderOpen.png");
			BettingSpot.orderImages[5] = ImageCache
					.load("orderQuit.png");
		}
		if (BettingSpot.cardStyleImage == null) {
			BettingSpot.cardStyleImage = ImageCache.load("cardStyle.png");
		}
		if (compareBigImage == null) {
			compareBigImage = ImageCache.load("compareBig.png");
		}
		if (compareSmallImage == null) {
			compareSmallImage = ImageCache.load("compareSmall.png");
		}
		// Computed once from the screen height when the first spot is built.
		if (BettingSpot.bubbleY == null) {
			BettingSpot.bubbleY = new int[] { ScreenMetrics.screenHeight - 10, 72, 228,
					228 };
		}
		this.cards = new CardSprite[3];
		this.selectedSeat = -1;
		this.outOfRound = false;
		this.chipSprites = new Vector();
		// setupLayout is abstract and runs before the subclass constructor body and its field
		// initialisers, and before characterIndex and displayName are set, so an override must not
		// rely on any of them.
		this.setupLayout();
		this.characterIndex = character;
		// The name comes from the key "char" + index + ".name", e.g. "char2.name".
		this.displayName = PokerCanvas.instance.systemInfo.getString("char"
				+ this.characterIndex + ".name");
	}

	public void resetRound() {
		// Each round starts from BattleScreen's starting chips, with no bet and a fresh chip
		// breakdown.
		this.chipTotal = BattleScreen.getInstance().startingChips;
		this.totalBet = 0;
		this.chipCounts = new int[BettingSpot.chipValues.length];
		this.splitIntoChips();
	}

	/**
	 * This scores the player's hand.
	 */
	public void scoreHand() {
		// Selection sort by descending rank. Because of ">=", when ranks tie the later card in the
		// vector is taken first.
		Vector vector = new Vector();
		this.sortedCards = new Vector();
		for (int i = 0; i < this.cards.length; ++i) {
			vector.addElement(this.cards[i]);
		}
		CardSprite cardSprite = null;
		while (vector.size() > 0) {
			int highestRank = 0;
			for (int j = 0; j < vector.size(); ++j) {
				if (((CardSprite) vector.elementAt(j)).rank >= highestRank) {
					highestRank = ((CardSprite) vector.elementAt(j)).rank;
					cardSprite = (CardSprite) vector.elementAt(j);
				}
			}
			this.sortedCards.addElement(cardSprite);
			vector.removeElement(cardSprite);
		}
		// Scores are only updated for exactly three cards; otherwise the previous values stay.
		if (this.sortedCards.size() == 3) {
			// Ranks up to 14 fit in one hex digit, so 14, 10, 3 packs to 14*256 + 10*16 + 3 =
			// 3747, and a plain integer comparison orders hands by their highest card first.
			this.rankScore = ((CardSprite) this.sortedCards.elementAt(0)).rank
					* 16
					* 16
					+ ((CardSprite) this.sortedCards.elementAt(1)).rank
					* 16
					+ ((CardSprite) this.sortedCards.elementAt(2)).rank;
			// For suits 0 to 3 each term stays one decimal digit, and a lower suit gives a larger
			// score: suits 0, 2, 3 give 300 + 10 + 0 = 310.
			this.suitScore = (3 - ((CardSprite) this.sortedCards.elementAt(0)).suit)
					* 100
					+ (3 - ((CardSprite) this.sortedCards.elementAt(1)).suit)
					* 10
					+ (3 - ((CardSprite) this.sortedCards.elementAt(2)).suit);
		}
	}

	public int getStraightRank() {
		// Requires scoreHand to have filled sortedCards. The run 14, 3, 2 counts as a straight
		// whose top is 3.
		if (((CardSprite) this.sortedCards.elementAt(0)).rank == 14
				&& ((CardSprite) this.sortedCards.elementAt(1)).rank == 3
				&& ((CardSprite) this.sortedCards.elementAt(2)).rank == 2) {
			return 3;
		}
		// Otherwise each card must be exactly one below the one before, e.g. 9, 8, 7 returns 9. A
		// repeated rank fails this, so pairs and triples return 0.
		for (int i = 1; i < this.sortedCards.size(); ++i) {
			if (((CardSprite) this.sortedCards.elementAt(i)).rank != ((CardSprite) this.sortedCards
					.elementAt(i - 1)).rank - 1) {
				return 0;
			}
		}
		return ((CardSprite) this.sortedCards.elementAt(0)).rank;
	}

	public int getPairMinValue() {
		// Uses the dealt order, not sortedCards. Returns the lower suit of the two paired cards,
		// or -1 when there is no pair or all three ranks match.
		if (this.cards[0].rank == this.cards[1].rank
				&& this.cards[1].rank != this.cards[2].rank) {
			return (this.cards[0].suit < this.cards[1].suit) ? this.cards[0].suit
					: this.cards[1].suit;
		}
		if (this.cards[1].rank == this.cards[2].rank
				&& this.cards[2].rank != this.cards[0].rank) {
			return (this.cards[1].suit < this.cards[2].suit) ? this.cards[1].suit
					: this.cards[2].suit;
		}
		if (this.cards[2].rank == this.cards[0].rank
				&& this.cards[0].rank != this.cards[1].rank) {
			return (this.cards[2].suit < this.cards[0].suit) ? this.cards[2].suit
					: this.cards[0].suit;
		}
		return -1;
	}

	public int getOddRank() {
		// Returns the rank of the unpaired card, or -1 for no pair or a triple.
		if (this.cards[0].rank == this.cards[1].rank
				&& this.cards[1].rank != this.cards[2].rank) {
			return this.cards[2].rank;
		}
		if (this.cards[1].rank == this.cards[2].rank
				&& this.cards[2].rank != this.cards[0].rank) {
			return this.cards[0].rank;
		}
		if (this.cards[2].rank == this.cards[0].rank
				&& this.cards[0].rank != this.cards[1].rank) {
			return this.cards[1].rank;
		}
		return -1;
	}

	/**
	 * This evaluates a hand and returns a length-2 int array specifying the
	 * rank result. The first value specifies the type of rank whereas the
	 * second value specifies a sub-type, if any. The type options, and their
	 * corresponding sub-types are:
	 * <ul>
	 * <li>6: Triple: None.</li>
	 * <li>5: Straight flush: The straight rank.</li>
	 * <li>4: Flush: None.</li>
	 * <li>3: Straight: The straight rank.</li>
	 * <li>2: Pair: The value of the pair.</li>
	 * <li>7: Special hand recognised by CardSprite.hasAllPrimes235: None.</li>
	 * <li>1: High card: None.</li>
	 * </ul>
	 * 
	 * @return result
	 */
	public int[] evaluateHand() {
		// Checks run in priority order and the first match wins. Call scoreHand first, because
		// getStraightRank reads sortedCards.
		int[] suits = new int[this.cards.length];
		int[] ranks = new int[this.cards.length];
		for (int i = 0; i < this.cards.length; ++i) {
			suits[i] = this.cards[i].suit;
			ranks[i] = this.cards[i].rank;
		}
		int straightRank = this.getStraightRank();
		int pairValue = CardSprite.findRepeatedValue(ranks);
		if (CardSprite.allEqual(ranks)) {
			return new int[] { 6, 0 };
		}
		if (straightRank > 0 && CardSprite.allEqual(suits)) {
			return new int[] { 5, straightRank };
		}
		if (CardSprite.allEqual(suits)) {
			return new int[] { 4, 0 };
		}
		if (straightRank > 0) {
			return new int[] { 3, straightRank };
		}
		if (pairValue > 0) {
			return new int[] { 2, pairValue };
		}
		// Type 7 is only reached when there is no triple, flush, straight or pair, even though its
		// code is the largest.
		if (CardSprite.hasAllPrimes235(ranks)) {
			return new int[] { 7, 0 };
		}
		return new int[] { 1, 0 };
	}

	public abstract void setupLayout();

	public abstract void setCard(final int cardIndex, final int suit, final int rank);

	public void splitIntoChips() {
		// Greedy split, largest chip first. 187 becomes 1×100, 1×50, 1×20, 1×10, 1×5 and 2×1.
		// Since the smallest chip is 1, nothing is left over. A negative total yields non-positive
		// counts, so no chips are drawn.
		this.chipCounts = new int[BettingSpot.chipValues.length];
		int chipTotal = this.chipTotal;
		for (int i = 0; i < BettingSpot.chipValues.length; ++i) {
			this.chipCounts[i] = chipTotal / BettingSpot.chipValues[i];
			chipTotal %= BettingSpot.chipValues[i];
		}
	}

	public abstract void paintStack(final Graphics graphics);

	public abstract void paintLabels(final Graphics graphics);

	public void paintCardList(final Graphics graphics) {
		if (this.cards != null) {
			for (int i = 0; i < this.cards.length; ++i) {
				if (this.cards[i] != null) {
					this.cards[i].draw(graphics);
				}
			}
		}
	}

	public void paintAnimation(final Graphics graphics) {
		if (this.comparing) {
			graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			graphics.drawImage(compareBigImage.image, bigIconX, bigIconY,
					Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(compareSmallImage.image, smallIconX,
					smallIconY, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public abstract void paintExtra(final Graphics graphics);

	public void paintBubble(final Graphics graphics, int x, final int y) {
		// The 67 by 23 bubble is kept fully on screen horizontally.
		int width = 67;
		int height = 23;
		if (x + width / 2 > ScreenMetrics.screenWidth) {
			x = ScreenMetrics.screenWidth - width / 2;
		}
		if (x - width / 2 < 0) {
			x = width / 2;
		}
		// The clip shows a single 23-pixel row of cardStyleImage. handRank[0] picks the row,
		// counting from 1.
		graphics.setClip(x - width / 2, y - height / 2, width, height);
		graphics.drawImage(BettingSpot.cardStyleImage.image, x,
				y - height / 2 - (handRank[0] - 1) * height, Graphics.TOP | Graphics.HCENTER);
	}

	public void paintChips(final Graphics graphics) {
		for (int i = 0; i < this.chipSprites.size(); ++i) {
			((ChipSprite) this.chipSprites.elementAt(i)).draw(graphics);
		}
	}

	public void paintChipStack(final Graphics graphics, final int x,
			final int y) {
		graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		// chipY ends at the top of the stack, 4 pixels per chip. moveChipsToTable launches chips
		// from there, so this must have been painted before chips move.
		this.chipY = y;
		for (int i = 0; i < this.chipCounts.length; ++i) {
			for (int j = 0; j < this.chipCounts[i]; ++j) {
				graphics.drawImage(BettingSpot.chipImages[i].image, x, this.chipY,
						0);
				this.chipY -= 4;
			}
		}
		this.paintHook(graphics, x + 16, y + 16);
	}

	public void paintOrderBanner(final Graphics graphics) {
		if (this.banner != 0) {
			graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			// banner is 1 to 6 and indexes orderImages[banner - 1]. The banner is kept 2 pixels
			// inside both screen edges.
			int x = BattleScreen.cardSlots[this.seatIndex][1][0] + 27;
			if (x < 2 + BettingSpot.orderImages[this.banner - 1].image.getWidth() / 2) {
				x = 2 + BettingSpot.orderImages[this.banner - 1].image
						.getWidth() / 2;
			} else if (x > ScreenMetrics.screenWidth - 2
					- BettingSpot.orderImages[this.banner - 1].image.getWidth() / 2) {
				x = ScreenMetrics.screenWidth - 2
						- BettingSpot.orderImages[this.banner - 1].image.getWidth()
						/ 2;
			}
			// The banner rises one pixel per frame since it was shown.
			int y = BattleScreen.cardSlots[this.seatIndex][1][1] + 36
					- this.bannerElapsed;
			graphics.drawImage(BettingSpot.orderImages[this.banner - 1].image, x,
					y, Graphics.VCENTER | Graphics.HCENTER);
			// The two bet banners also show the wager. Flag bits 0 and 1 centre the digits both
			// ways.
			if (this.banner == 2 || this.banner == 3) {
				graphics.drawImage(this.numberBackImage.image, x + 16, y + 20,
						Graphics.VCENTER | Graphics.HCENTER);
				BitFlags bitFlags = new BitFlags();
				bitFlags.setBit(0, 1);
				bitFlags.setBit(1, 1);
				Util.drawDigits(graphics, this.numberImage.image, this.lastWager,
						bitFlags.getBits(), x, y + 20, -1, 1, 0, false, null,
						0);
			}
		}
	}

	public abstract void update();

	public void updateChips() {
		for (int i = 0; i < this.chipSprites.size(); ++i) {
			((ChipSprite) this.chipSprites.elementAt(i)).update();
		}
	}

	public void updateBanner() {
		if (this.banner != 0) {
			// A banner lasts 1600 ms. bannerElapsed counts frames, so how far it rises depends on
			// the frame rate.
			if (System.currentTimeMillis() - this.bannerStartTime >= 1600L) {
				this.banner = 0;
			} else {
				++this.bannerElapsed;
			}
		}
	}

	public void discardNextCard() {
		// Only after a fold: sends one card every 400 ms to the seat's target, in dealt order.
		if (this.outOfRound) {
			if (this.discardIndex < this.cards.length) {
				if (System.currentTimeMillis() - this.lastDiscardTime >= 400L) {
					this.cards[this.discardIndex].moveTo(
							BattleScreen.seatTargets[this.seatIndex][0],
							BattleScreen.seatTargets[this.seatIndex][1]);
					this.lastDiscardTime = System.currentTimeMillis();
					++this.discardIndex;
				}
			}
		}
	}

	public void lookAtCards() {
		// Only while the first card is still face down, which marks a player who has not looked
		// yet.
		if (!this.cards[0].faceUp) {
			this.banner = 1;
			this.bannerStartTime = System.currentTimeMillis();
			this.bannerElapsed = 0;
			this.onLook();
		}
	}

	public abstract void onLook();

	public void advanceAnimation() {
	}

	public void handleSummaryInput(final BitFlags keys) {
	}

	public void placeBet(final int amount) {
		this.lastWager = amount;
		// Banner 3 for a bet with cards seen, banner 2 for a blind bet.
		if (this.cards[0].faceUp) {
			this.banner = 3;
		} else {
			this.banner = 2;
		}
		this.bannerStartTime = System.currentTimeMillis();
		this.bannerElapsed = 0;
		// a bet made with the cards seen counts half
		int effective;
		if (this.cards[0].faceUp) {
			effective = amount / 2;
		} else {
			effective = amount;
		}
		// The table stake only goes up. A seen bet of 40 counts as 20.
		if (effective > BattleScreen.getInstance().stake) {
			BattleScreen.getInstance().stake = effective;
		}
		this.moveChipsToTable(amount);
		// Chips for this bet are already moved before openCards runs.
		if (effective >= BattleScreen.getInstance().betCap) {
			this.openCards();
			BattleScreen.getInstance().floatingTexts.add("投注达到上限，自动开牌");
		}
	}

	public void challengeSeat(final int seat) {
		this.banner = 4;
		this.bannerStartTime = System.currentTimeMillis();
		this.bannerElapsed = 0;
		this.comparing = true;
		// The compare banner shows, and the winner between this spot and the challenged seat
		// decides where each icon flies.
		BettingSpot[] pair = { this,
				BattleScreen.getInstance().players[seat] };
		this.winnerSpot = BattleScreen.getInstance().findWinner(pair);
		if (this.winnerSpot == this) {
			this.loserSpot = BattleScreen.getInstance().players[seat];
		} else {
			this.loserSpot = this;
		}
		// Both icons start centred, 40 pixels above the screen.
		this.bigIconX = ScreenMetrics.screenWidth / 2;
		this.bigIconY = -40;
		this.smallIconX = ScreenMetrics.screenWidth / 2;
		this.smallIconY = -40;
		this.animFrame = 0;
		// The caller pays the current stake, doubled if it has seen its cards: with a stake of 10,
		// a seen player pays 20.
		this.moveChipsToTable(BattleScreen.getInstance().stake
				* (this.cards[0].faceUp ? 2 : 1));
	}

	public void openCards() {
		BattleScreen.getInstance().startShowdown();
		// Pays the stake, doubled when cards are seen, and then shows banner 5.
		this.moveChipsToTable(BattleScreen.getInstance().stake
				* (this.cards[0].faceUp ? 2 : 1));
		this.banner = 5;
		this.bannerStartTime = System.currentTimeMillis();
		this.bannerElapsed = 0;
	}

	public void fold() {
		if (this instanceof Opponent) {
			((Opponent) this).frame = 3;
		}
		// Marks this player out of the round, restarts the discard of its cards and shows banner 6.
		this.outOfRound = true;
		this.discardIndex = 0;
		this.lastDiscardTime = System.currentTimeMillis();
		this.banner = 6;
		this.bannerStartTime = System.currentTimeMillis();
		this.bannerElapsed = 0;
		int activeCount = 0;
		// Counts players still in. Because this flag is already set, the openCards below moves
		// no chips for this spot.
		for (int i = 0; i < BattleScreen.getInstance().players.length; ++i) {
			if (!BattleScreen.getInstance().players[i].outOfRound) {
				++activeCount;
			}
		}
		if (activeCount <= 1) {
			this.openCards();
			BattleScreen.getInstance().floatingTexts.add(PokerCanvas.instance.systemInfo.getString("log.autoOpen"));
		}
	}

	public void paintHook(final Graphics graphics, final int x, final int y) {
	}

	public void moveChipsToTable(int amount) {
		// Players who are out never move chips.
		if (!this.outOfRound) {
			int[] counts = new int[BettingSpot.chipValues.length];
			int remaining = amount;
			for (int i = 0; i < BettingSpot.chipValues.length; ++i) {
				counts[i] = remaining / BettingSpot.chipValues[i];
				remaining %= BettingSpot.chipValues[i];
			}
			// Chips still in flight from the previous move are replaced by the new set.
			this.chipSprites.removeAllElements();
			for (int j = 0; j < counts.length; ++j) {
				for (int k = 0; k < counts[j]; ++k) {
					ChipSprite chipSprite = new ChipSprite(
							BettingSpot.chipValues[j]);
					// Each chip starts at the top of this seat's stack and flies to a random point
					// inside potArea.
					chipSprite.setPosition(BettingSpot.seatPositions[this.seatIndex][1][0] + 16,
							this.chipY + 17);
					chipSprite.moveTo(BattleScreen.potArea[0]
							+ Util.randomInRange(0, BattleScreen.potArea[2]),
							BattleScreen.potArea[1]
							+ Util.randomInRange(0, BattleScreen.potArea[3]));
					chipSprite.leaveCopy = true;
					this.chipSprites.addElement(chipSprite);
				}
			}
			// chipTotal, totalBet and the pot change by the whole amount. The stack is then
			// rebuilt from the new total.
			this.chipTotal -= amount;
			this.totalBet += amount;
			BattleScreen.getInstance().pot += amount;
			this.splitIntoChips();
			// The turn counter only advances while BattleScreen is in state 3. An amount of 0
			// still counts the turn and plays the sound.
			if (BattleScreen.getInstance().state == 3) {
				BattleScreen.getInstance().turnCount++;
			}
			if (PokerCanvas.instance.musicOn) {
				BattleScreen.getInstance().chipSound.play();
			}
		}
	}

	public void updateCompareAnim() {
		if (comparing) {
			// The divisor is the number of frames left in the first half and reaches 1 on its last
			// frame, so both icons land exactly on the winner's and the loser's middle card,
			// offset by 27 and 36. In the second half they hold still.
			if (animFrame < animFrames / 2) {
				bigIconX = Util.approach(bigIconX,
						winnerSpot.cards[1].getX() + 27, animFrames / 2
						- animFrame);
				bigIconY = Util.approach(bigIconY,
						winnerSpot.cards[1].getY() + 36, animFrames / 2
						- animFrame);
				smallIconX = Util.approach(smallIconX,
						loserSpot.cards[1].getX() + 27, animFrames / 2
						- animFrame);
				smallIconY = Util.approach(smallIconY,
						loserSpot.cards[1].getY() + 36, animFrames / 2
						- animFrame);
			}
			// animFrame is increased after this test, so the finish runs on call animFrames + 1.
			// The loser is opened and play moves to the next player.
			if (animFrame >= animFrames) {
				comparing = false;
				loserSpot.fold();
				BattleScreen.getInstance().floatingTexts.add(
						loserSpot.displayName
						+ PokerCanvas.instance.systemInfo.getString("log.smaller"));
				BattleScreen.getInstance().advanceToNextPlayer();
				if (this instanceof Opponent) {
					((Opponent) this).frame = 0;
				}
			}
			++animFrame;
		}
	}

}
