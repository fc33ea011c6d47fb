/*
 * Exercises the table game through the Phone helper by pressing keys and reading or setting fields
 * by dotted paths, waiting on state changes within time limits. Most tests open a table or reach a
 * human turn with two or three seats first. Others drive the fade, sprite loading, hand types and
 * the choice of winner directly. Hands are fixed with Phone.deal as suit and rank pairs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class TableTest {

	/**
	 * Reads a field by dotted path, with indexes as path steps, as in players.0.cards.2.faceUp.
	 */
	private static Object battle(String path) {
		return Phone.battle(path);
	}

	@Test
	public void theCutMakesTheHighestCardTheBankerThenDealsAndTakesAntes() {
		Phone.openTable(Phone.TWO);
		assertTrue(Phone.messages().contains(Phone.info("log.Dice")));
		assertEquals(0, battle("players.0.selectedSeat"));
		// With two dice the selection wraps, so LEFT from 0 reaches 1 and RIGHT brings it back.
		Phone.press(Phone.LEFT);
		assertEquals(1, battle("players.0.selectedSeat"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, battle("players.0.selectedSeat"));
		int highest = (Integer) battle("dice.0.rank") > (Integer) battle("dice.1.rank") ? 0 : 1;
		// The human must pick the die of higher rank to become banker; from 0 one RIGHT wraps to
		// die 1.
		if (highest == 1) Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> battle("state").equals(3), 15000);
		assertSame(battle("players.0"), battle("leadPlayer"));
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) assertTrue(battle("players." + i + ".cards." + j) != null);
			// Each seat starts with 200 and pays an ante of 10, leaving 190, and the two antes
			// make the pot of 20.
			assertEquals(190, battle("players." + i + ".chipTotal"));
		}
		assertEquals(20, battle("pot"));
	}

	@Test
	public void lookTurnsTheCardsOneByOne() {
		Phone.humanTurnAt(Phone.TWO);
		Phone.press(Phone.FIRE);
		// FIRE on the first action looks, and the cards turn one at a time, so card 0 is up while
		// card 2 is still down and the turn stays with the human.
		Phone.waitUntil(() -> battle("players.0.cards.0.faceUp").equals(true), 2000);
		assertEquals(false, battle("players.0.cards.2.faceUp"));
		Phone.waitUntil(() -> battle("players.0.cards.2.faceUp").equals(true), 2000);
		assertSame(battle("players.0"), battle("activePlayer"));
	}

	@Test
	public void theWagerPanelKeepsFloorAndCapDoubledOnceSeen() {
		Phone.humanTurnAt(Phone.TWO);
		// DOWN then FIRE opens the wager panel; unseen, the floor is 10 and the cap 50, so DOWN at
		// the floor stays at 10 and UP reaches the cap.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(10, battle("players.0.lastWager"));
		Phone.press(Phone.DOWN);
		assertEquals(10, battle("players.0.lastWager"));
		Phone.press(Phone.UP);
		assertEquals(50, battle("players.0.lastWager"));
		// cancel: no bet
		Phone.press(Phone.LEFT, Phone.FIRE);
		assertEquals(0, battle("players.0.mode"));
		assertEquals(10, battle("players.0.totalBet"));
		// look, then bet again
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitUntil(() -> battle("players.0.cards.2.faceUp").equals(true), 2000);
		Phone.press(Phone.DOWN, Phone.FIRE, Phone.RIGHT);
		assertEquals(20, battle("players.0.lastWager"));
		Phone.press(Phone.UP);
		assertEquals(100, battle("players.0.lastWager"));
		Phone.press('8', Phone.RIGHT, Phone.UP, Phone.UP);
		assertEquals(40, battle("players.0.lastWager"));
		// Placing 40 makes totalBet 10 + 40 = 50 and the pot 20 + 40 = 60; the turn then passes to
		// seat 1 while state stays 3.
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(50, battle("players.0.totalBet"));
		assertEquals(60, battle("pot"));
		// a seen bet counts half towards the stake
		assertEquals(20, battle("stake"));
		assertEquals(3, battle("state"));
		assertSame(battle("players.1"), battle("activePlayer"));
	}

	@Test
	public void aBetAtTheCapOpensAtOnce() {
		Phone.humanTurnAt(Phone.TWO);
		// Opening the panel, moving UP to the cap of 50 and confirming ends the betting, so state
		// reaches 4 or beyond and the cap message is logged.
		Phone.press(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE);
		assertTrue((Integer) battle("state") >= 4);
		assertTrue(Phone.messages().contains("投注达到上限，自动开牌"));
	}

	@Test
	public void compareAndOpenAreRefusedWithTheirMessages() {
		Phone.humanTurnAt(Phone.THREE);
		// On the first lap with three seats in, compare is refused, and one more DOWN reaches
		// open, which is refused too.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.messages().contains(Phone.info("log.noCompare1Round")));
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.messages().contains(Phone.info("log.noOpen")));
		// A later lap with seat 2 out leaves one rival; compare is then accepted and logs its
		// message, yet the human stays in mode 0 in state 3 and keeps the turn.
		Phone.set("BattleScreen.instance.lapCount", 1);
		Phone.set("BattleScreen.instance.players.2.outOfRound", true);
		Phone.press(Phone.UP, Phone.FIRE);
		assertTrue(Phone.messages().contains(Phone.info("log.compare")));
		assertEquals(0, battle("players.0.mode"));
		assertEquals(3, battle("state"));
		assertSame(battle("players.0"), battle("activePlayer"));
	}

	@Test
	public void compareSendsTheSmallerHandOut() {
		Phone.humanTurnAt(Phone.THREE);
		// The human holds three 9s and seat 1 holds 2, 3, 7 of mixed suits, so the comparison must
		// send seat 1 out.
		Phone.deal(battle("players.0"), 0, 9, 1, 9, 2, 9);
		Phone.deal(battle("players.1"), 0, 2, 1, 3, 2, 7);
		Phone.set("BattleScreen.instance.lapCount", 1);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(2, battle("players.0.mode"));
		// with three players only the left (seat 2) and top (seat 1) marks can be chosen
		assertEquals(0, battle("players.0.compareIndex"));
		// compareIndex wraps between the two marks.
		Phone.press(Phone.RIGHT);
		assertEquals(1, battle("players.0.compareIndex"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, battle("players.0.compareIndex"));
		// The comparison runs on FIRE; seat 1 ends out of the round and its name followed by the
		// log.smaller text appears in the messages.
		Phone.press(Phone.LEFT, Phone.FIRE);
		Phone.waitUntil(() -> battle("players.1.outOfRound").equals(true), 5000);
		assertFalse((Boolean) battle("players.0.outOfRound"));
		assertTrue(Phone.messages().contains(battle("players.1.displayName") + Phone.info("log.smaller")));
		assertNotSame(battle("players.0"), battle("activePlayer"));
	}

	@Test
	public void foldHandsTheRoundToTheOtherAndQuitLeaves() {
		Phone.humanTurnAt(Phone.TWO);
		// UP and FIRE folds; with two seats only seat 1 is left, so the hands open by themselves
		// and state 5 names seat 1 the winner.
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(true, battle("players.0.outOfRound"));
		assertTrue(Phone.messages().contains(Phone.info("log.autoOpen")));
		Phone.waitUntil(() -> battle("state").equals(5), 10000);
		assertSame(battle("players.1"), battle("winner"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> battle("phase").equals(2), 10000);
		// At phase 2 two buttons show, and the one at index 1 leads back to the menu.
		if (battle("selectedButton").equals(0)) Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> "MenuScreen".equals(Phone.screen()), 5000);
	}

	@Test
	public void shortOfTheStakeFoldsAtOnce() {
		Phone.humanTurnAt(Phone.THREE);
		// Five chips is below the stake, so with no key pressed the human is folded and the turn
		// moves on.
		Phone.set("BattleScreen.instance.players.0.chipTotal", 5);
		Phone.waitUntil(() -> battle("players.0.outOfRound").equals(true), 2000);
		assertNotSame(battle("players.0"), battle("activePlayer"));
	}

	@Test
	public void theWinnerTakesThePotAndNextMovesTheBanker() {
		Phone.humanTurnAt(Phone.TWO);
		// Rank 1 is the ace, so three aces beat 2, 3, 7 of mixed suits.
		Phone.deal(battle("players.0"), 0, 1, 1, 1, 2, 1);
		Phone.deal(battle("players.1"), 0, 2, 1, 3, 2, 7);
		Object banker = battle("leadPlayer");
		Phone.openToSummary();
		assertSame(battle("players.0"), battle("winner"));
		// 200 less the ante and the open, plus the pot of both antes and the open
		assertEquals(210, battle("players.0.chipTotal"));
		// The loser keeps 200 less only its ante: 190.
		assertEquals(190, battle("players.1.chipTotal"));
		// The next round takes a new ante of 10 from 210, leaving 200, and the banker moves to the
		// other seat.
		Phone.next();
		Phone.waitUntil(() -> battle("state").equals(3), 15000);
		assertNotSame(banker, battle("leadPlayer"));
		assertEquals(200, battle("players.0.chipTotal"));
	}

	@Test
	public void withoutTheAnteNextLoses() {
		Phone.humanTurnAt(Phone.TWO);
		Phone.deal(battle("players.0"), 0, 2, 1, 3, 2, 7);
		Phone.deal(battle("players.1"), 0, 1, 1, 1, 2, 1);
		Phone.openToSummary();
		// After losing, 9 chips is one short of the ante of 10, so the next round goes to state 9,
		// which FIRE leaves for the menu once loseDone is set.
		Phone.set("BattleScreen.instance.players.0.chipTotal", 9);
		Phone.next();
		assertEquals(9, battle("state"));
		Phone.waitUntil(() -> battle("loseDone").equals(true), 5000);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> "MenuScreen".equals(Phone.screen()), 5000);
	}

	@Test
	public void theTableMenuResumesOrQuits() {
		Phone.humanTurnAt(Phone.TWO);
		// SOFT_LEFT opens the table menu in state 7.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(7, battle("state"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, battle("menuSelection"));
		// The item reached from 0 by RIGHT resumes play in state 3; a second SOFT_LEFT also closes
		// the menu.
		Phone.press(Phone.RIGHT, Phone.FIRE);
		assertEquals(3, battle("state"));
		Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
		assertEquals(3, battle("state"));
		// On a freshly opened menu, LEFT then FIRE quits to the main menu.
		Phone.press(Phone.SOFT_LEFT, Phone.LEFT, Phone.FIRE);
		Phone.waitUntil(() -> "MenuScreen".equals(Phone.screen()), 5000);
	}

	@Test
	public void theOpponentsNameShowsAtItsSeat() {
		Phone.openTable(Phone.TWO);
		Object image = Phone.call(Phone.type("javax.microedition.lcdui.Image"), "createImage", 240, 320);
		Object g = Phone.call(image, "getGraphics");
		Phone.call(g, "setColor", 0);
		Phone.call(g, "fillRect", 0, 0, 240, 320);
		Object opponent = battle("players.1");
		Phone.call(opponent, "paintLabels", g);
		// The labels are painted onto a black 240 by 320 image, and a 40 by 12 pixel box at the
		// seat's third position is read back.
		int[] name = (int[]) Phone.get("BettingSpot.seatPositions." + Phone.get(opponent, "seatIndex") + ".2");
		int[] rgb = new int[40 * 12];
		Phone.call(image, "getRGB", rgb, 0, 40, name[0], name[1], 40, 12);
		// the text is white on its outline, with nothing else there
		boolean light = false;
		// A pixel counts as light when its low byte is above 0x80.
		for (int pixel : rgb) light |= (pixel & 0xFF) > 0x80;
		assertTrue(light);
	}

	@Test
	public void theDeckDealsCardZeroToo() {
		Phone.humanTurnAt(Phone.THREE);
		boolean dealt = false;
		// nine cards a round: card 0 (an ace) is missed 300 times in a row less than once in 10^24
		for (int round = 0; round < 300 && !dealt; round++) {
			// Each startRound deals three cards to each of three seats; card 0 is looked for as
			// suit 0 with rank 14 among all nine.
			Phone.call(Phone.call(Phone.type("BattleScreen"), "getInstance"), "startRound");
			for (int i = 0; i < 9; i++) {
				Object card = battle("players." + i / 3 + ".cards." + i % 3);
				dealt |= Phone.get(card, "suit").equals(0) && Phone.get(card, "rank").equals(14);
			}
		}
		assertTrue(dealt);
	}

	@Test
	public void theFadePaintsItsWaitBeforeTheScreensChange() {
		Phone.toMainMenu();
		Object menu = Phone.call(Phone.type("DifficultyMenu"), "getInstance");
		Object fade = Phone.call(Phone.type("FadeTransition"), "getInstance");
		// The menu is both the screen left and the screen entered, with index 2, so a reset of
		// selectedIndex to 0 shows that enter ran.
		Phone.call(menu, "enter", (Object) null);
		Phone.set(menu, "selectedIndex", 2);
		Phone.call(fade, "enter", (Object) null);
		Phone.call(fade, "setup", menu, menu, null);
		Phone.set(fade, "fadeInStart", 1L);
		// isReady: the next frame paints the wait, and nothing has exited or entered yet
		Phone.call(fade, "update");
		assertEquals(1, Phone.get(fade, "phase"));
		assertEquals(2, Phone.get(menu, "selectedIndex"));
		// the next update exits and enters under the wait, then goes on to the outro
		Phone.call(fade, "update");
		assertEquals(2, Phone.get(fade, "phase"));
		assertEquals(0, Phone.get(menu, "selectedIndex"));
		// The menu the fade entered is exited again at the end.
		Phone.call(menu, "exit");
	}

	@Test
	public void aSpriteDrawsWithDataAnotherLoaded() {
		Phone.start();
		// the fade's sprite is loaded: another of the same descriptor and image, and one whose
		// descriptor name is another String object, both draw the running chip
		assertTrue(drawsAtTheCentre("/chipRun.sprite"));
		assertTrue(drawsAtTheCentre(new String("/chipRun.sprite")));
	}

	/**
	 * Builds a SpriteX from the descriptor and the chip image, draws it at the centre of a new 240
	 * by 320 image and reports whether that pixel is anything but white.
	 */
	private static boolean drawsAtTheCentre(String descriptor) {
		Object sprite;
		try {
			sprite = Phone.type("SpriteX").getConstructor(String.class, String.class).newInstance(descriptor, "/chipRun.png");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Object image = Phone.call(Phone.type("javax.microedition.lcdui.Image"), "createImage", 240, 320);
		Phone.call(sprite, "draw", Phone.call(image, "getGraphics"), 120, 160);
		int[] rgb = new int[1];
		Phone.call(image, "getRGB", rgb, 0, 1, 120, 160, 1, 1);
		return (rgb[0] & 0xFFFFFF) != 0xFFFFFF;
	}

	/**
	 * Deals the given suit and rank pairs to a new OrderScreen built with argument 0, which then
	 * serves as a hand that findWinner can take.
	 */
	private static Object hand(int... suitsAndRanks) {
		try {
			return Phone.deal(Phone.type("OrderScreen").getConstructor(int.class).newInstance(0), suitsAndRanks);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * handRank holds a hand type and a deciding rank.
	 */
	private static int[] type(int... suitsAndRanks) {
		return (int[]) Phone.get(hand(suitsAndRanks), "handRank");
	}

	/**
	 * Copies the spots into a BettingSpot array, the type findWinner takes, and asks the battle
	 * screen's instance for the winner.
	 */
	private static Object winner(Object... spots) {
		Object array = Array.newInstance(Phone.type("BettingSpot"), spots.length);
		for (int i = 0; i < spots.length; i++) Array.set(array, i, spots[i]);
		return Phone.call(Phone.call(Phone.type("BattleScreen"), "getInstance"), "findWinner", array);
	}

	@Test
	public void everyHandTypeIsNamed() {
		Phone.start();
		// Triples are type 6, same-suit straights 5 and plain straights 3, each with the top rank,
		// flushes 4, pairs 2 with the pair rank, mixed-suit 2, 3, 5 is 7, and anything else 1; Q,
		// K, A of mixed suits gives {3, 14}, with the ace high.
		assertArrayEquals(new int[] { 6, 0 }, type(0, 9, 1, 9, 2, 9));
		assertArrayEquals(new int[] { 5, 11 }, type(1, 9, 1, 10, 1, 11));
		// the ace ends a straight at the top or starts it at the bottom
		assertArrayEquals(new int[] { 5, 3 }, type(2, 1, 2, 2, 2, 3));
		assertArrayEquals(new int[] { 3, 14 }, type(0, 12, 1, 13, 2, 1));
		assertArrayEquals(new int[] { 4, 0 }, type(3, 2, 3, 7, 3, 11));
		assertArrayEquals(new int[] { 2, 8 }, type(0, 8, 1, 8, 2, 1));
		assertArrayEquals(new int[] { 7, 0 }, type(0, 2, 1, 3, 2, 5));
		// A same-suit 2, 3, 5 is a flush, not type 7.
		assertArrayEquals(new int[] { 4, 0 }, type(0, 2, 0, 3, 0, 5));
		assertArrayEquals(new int[] { 1, 0 }, type(0, 2, 1, 7, 2, 11));
	}

	@Test
	public void twoThreeFiveBeatsOnlyATriple() {
		Phone.start();
		// A mixed-suit 2, 3, 5 beats three kings, yet loses to a plain king high.
		Object low = hand(0, 2, 1, 3, 2, 5);
		assertSame(low, winner(hand(0, 13, 1, 13, 2, 13), low));
		Object king = hand(0, 13, 1, 9, 2, 4);
		assertSame(king, winner(hand(0, 2, 1, 3, 2, 5), king));
	}

	@Test
	public void tiesAreBrokenByRanksThenSuits() {
		Phone.start();
		Object nines = hand(0, 9, 1, 9, 2, 4);
		// A higher pair wins, and between equal pairs the higher odd card wins.
		assertSame(nines, winner(hand(0, 8, 1, 8, 2, 1), nines));
		Object kicker = hand(0, 8, 1, 8, 2, 13);
		assertSame(kicker, winner(hand(2, 8, 3, 8, 0, 5), kicker));
		// the same pair and odd card: the pair with the lower suit
		Object lowSuit = hand(0, 8, 1, 8, 2, 5);
		assertSame(lowSuit, winner(hand(2, 8, 3, 8, 3, 5), lowSuit));
		// With equal ranks throughout, the hand in the lower suits wins.
		Object spades = hand(0, 13, 1, 9, 0, 4);
		assertSame(spades, winner(hand(1, 13, 2, 9, 1, 4), spades));
		Object queens = hand(0, 12, 1, 12, 2, 12);
		assertSame(queens, winner(hand(0, 11, 1, 11, 2, 11), queens));
		// a seat that is out is not compared
		Object out = hand(0, 1, 1, 1, 2, 1);
		Phone.set(out, "outOfRound", true);
		Object king = hand(0, 13, 1, 9, 2, 4);
		// Three aces that are out lose to a plain king high.
		assertSame(king, winner(out, king));
	}
}
