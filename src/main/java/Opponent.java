import javax.microedition.lcdui.Graphics;

/**
 * An opponent seat, played by the program. In the banker cut it takes a free card; on its turns it
 * plays by the rules of the human's menu (look, bet, compare, open, fold, forced fold when short),
 * choosing from its own hand after a short pause, and passes the turn as the menu does. Its look
 * counts as seen for the betting rules, but its faces stay hidden until the showdown.
 */
public class Opponent extends BettingSpot {

	/**
	 * Pause before each action, in milliseconds.
	 */
	private static final long THINK_TIME = 800L;

	/**
	 * Expression frame: fold sets 3 when the seat is out, the end of its compare sets 0.
	 */
	public int frame;
	private long thinkStart;

	public Opponent(int seat, int character) {
		super(seat, character);
	}

	/**
	 * Runs inside BettingSpot's constructor, where only seatIndex is set: the top seat fans its
	 * cards to the right, the side seats downwards.
	 */
	public void setupLayout() {
		if (seatIndex == 1) {
			cardStepX = 20;
			cardStepY = 0;
		} else {
			cardStepX = 0;
			cardStepY = 20;
		}
	}

	public void setCard(int cardIndex, int suit, int rank) {
		cards[cardIndex] = new CardSprite(cardIndex, suit, rank, false, 1);
		cards[cardIndex].owner = this;
	}

	/**
	 * Leaves the table when its chips no longer pay the ante.
	 */
	public void checkStartLeaving() {
		if (chipTotal < BattleScreen.getInstance().ante) leftTable = true;
	}

	public void paintLabels(Graphics graphics) {
		if (leftTable) return;
		graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		graphics.drawImage(squareSmallImage.image, seatPositions[seatIndex][0][0] - 4, seatPositions[seatIndex][0][1] - 4, 0);
		graphics.drawImage(circleImage.image, seatPositions[seatIndex][1][0] - 4, seatPositions[seatIndex][1][1] - 1, 0);
		Util.drawWrappedText(graphics, displayName.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 99, seatPositions[seatIndex][2][0], seatPositions[seatIndex][2][1], 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0xFFFFFF, false, true, 0);
	}

	public void paintStack(Graphics graphics) {
		if (!leftTable) paintChipStack(graphics, seatPositions[seatIndex][1][0], seatPositions[seatIndex][1][1]);
	}

	/**
	 * The turn cursor marks the active opponent.
	 */
	public void paintExtra(Graphics graphics) {
		BattleScreen battle = BattleScreen.getInstance();
		if (battle.state == 3 && battle.activePlayer == this) {
			graphics.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
			battle.currentCharSprite.draw(graphics, seatPositions[seatIndex][0][0] + 27, seatPositions[seatIndex][0][1] + 36);
		}
	}

	/**
	 * The look: the opponent knows its cards at once.
	 */
	public void onLook() {
		for (int i = 0; i < cards.length; i++) cards[i].faceUp = true;
	}

	public void update() {
		updateBanner();
		updateChips();
		discardNextCard();
		updateCompareAnim();
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] != null) cards[i].update();
		}
		BattleScreen battle = BattleScreen.getInstance();
		if (battle.state == 0 && battle.dicePhase == 2 && selectedSeat == -1) {
			// takes a cut card nobody holds
			int i;
			do {
				i = Util.randomInRange(0, battle.dice.length - 1);
			} while (battle.dice[i].owner != null);
			battle.dice[i].owner = this;
			selectedSeat = i;
		} else if (battle.state == 3 && battle.activePlayer == this && !comparing) {
			playTurn(battle);
		}
	}

	private void playTurn(BattleScreen battle) {
		// Out already: passes at once. Short of the stake: folds, as OrderScreen does.
		if (outOfRound) {
			battle.advanceToNextPlayer();
			return;
		}
		if (chipTotal < battle.stake) {
			fold();
			battle.advanceToNextPlayer();
			return;
		}
		// setActivePlayer clears turnStarted, so the pause starts on the turn's first frame.
		long now = System.currentTimeMillis();
		if (!turnStarted) {
			turnStarted = true;
			thinkStart = now;
		}
		if (now - thinkStart < THINK_TIME) return;
		thinkStart = now;
		if (!cards[0].faceUp) {
			// looks first, then thinks again
			lookAtCards();
			return;
		}
		int inCount = 0;
		for (int i = 0; i < battle.players.length; i++) {
			if (!battle.players[i].outOfRound) inCount++;
		}
		// Floor and cap as on the wager panel for seen cards.
		int floor = battle.stake * 2;
		int cap = Math.min(battle.betCap * 2, chipTotal);
		// The hand type; the 2-3-5 hand counts as a high card, as it does against anything but a triple.
		int strength = handRank[0] == 7 ? 1 : handRank[0];
		// After the first lap a strong hand, and after three laps any hand, ends it: open or compare.
		boolean showdown = battle.lapCount > 0 && (strength >= 3 || battle.lapCount > 2);
		// folds a high card below a queen
		if (floor > chipTotal || strength == 1 && rankScore < 0xC00) {
			fold();
			battle.advanceToNextPlayer();
		} else if (showdown && inCount <= 2) {
			openCards();
			battle.advanceToNextPlayer();
		} else if (showdown) {
			// the compare's end passes the turn
			int seat;
			do {
				seat = Util.randomInRange(0, battle.players.length - 1);
			} while (seat == seatIndex || battle.players[seat].outOfRound);
			challengeSeat(seat);
		} else {
			placeBet(floor + (cap - floor) * Util.randomInRange(0, strength - 1) / 5);
			battle.advanceToNextPlayer();
		}
	}
}
