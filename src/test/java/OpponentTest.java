/*
 * Checks the program-played seats against BattleScreen's flow. The cut must give each seat its own
 * card and the lead to the highest rank. It also checks the turn choices of Opponent.playTurn:
 * look first, fold a weak hand, open or compare a strong one after the first lap, and pass when
 * short or already out. A last test has a seat leave when it cannot pay the ante. Turns are
 * started by calling setActivePlayer directly, and each test waits on the frame loop for the
 * result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class OpponentTest {

	private static Object battle(String path) {
		return Phone.battle(path);
	}

	/**
	 * Gives the seat three cards it has already looked at.
	 */
	private static Object seen(int seat, int... suitsAndRanks) {
		// Marking every card faceUp skips the opponent's look, so after its pause it acts at once.
		Object spot = Phone.deal(battle("players." + seat), suitsAndRanks);
		for (int j = 0; j < 3; j++) Phone.set("BattleScreen.instance.players." + seat + ".cards." + j + ".faceUp", true);
		return spot;
	}

	private static void turnTo(Object spot) {
		// setActivePlayer also clears turnStarted, which restarts the opponent's 800 ms pause.
		Phone.call(Phone.get("BattleScreen.instance"), "setActivePlayer", spot);
	}

	@Test
	public void theCutGivesEverySeatADifferentCard() {
		// With four players, n is 4, so ante 10, 200 chips and cap 50 sit at indexes 2n+3 to 2n+5,
		// here 11 to 13.
		Phone.openTable(4, 0, 0, 1, 8, 1, 8, 1, 8, -1, -1, 10, 200, 50);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> battle("state").equals(1), 10000);
		Set<Object> cards = new HashSet<>();
		int highest = 0;
		for (int i = 0; i < 4; i++) {
			// Each seat's selectedSeat indexes the cut card it took, and that card's owner must be
			// the seat. The set size of four shows that no card was taken twice.
			Object die = battle("dice." + battle("players." + i + ".selectedSeat"));
			assertSame(battle("players." + i), Phone.get(die, "owner"));
			cards.add(die);
			highest = Math.max(highest, (Integer) Phone.get(die, "rank"));
		}
		assertEquals(4, cards.size());
		// The lead player is the seat whose cut card has the highest rank.
		assertEquals(highest, battle("dice." + battle("leadPlayer.selectedSeat") + ".rank"));
	}

	@Test
	public void itLooksFirstKeepsItsFacesHiddenThenBets() {
		Phone.humanTurnAt(Phone.TWO);
		// No lap has been completed, so there is no showdown, and after looking the seat places a
		// bet.
		Object opponent = Phone.deal(battle("players.1"), 0, 8, 1, 8, 2, 4);
		turnTo(opponent);
		Phone.waitUntil(() -> battle("players.1.cards.0.faceUp").equals(true), 2000);
		assertEquals(false, battle("players.1.cards.0.faceShown"));
		Phone.waitUntil(() -> battle("activePlayer") == battle("players.0"), 3000);
		// The bounds are twice a stake of 10 (the floor, 20) and twice the cap of 50 (100), and
		// 200 chips do not lower the cap.
		int bet = (Integer) battle("players.1.lastWager");
		assertTrue(bet >= 20 && bet <= 100);
		// totalBet adds the bet to the ante of 10 paid at the start of the round.
		assertEquals(10 + bet, battle("players.1.totalBet"));
		assertEquals(3, battle("state"));
	}

	@Test
	public void itFoldsAWeakHand() {
		Phone.humanTurnAt(Phone.THREE);
		// The hand 2, 3, 7 in mixed suits is a high card below a queen, so the seat folds, and
		// fold sets frame 3.
		Object opponent = seen(1, 0, 2, 1, 3, 2, 7);
		turnTo(opponent);
		Phone.waitUntil(() -> battle("players.1.outOfRound").equals(true), 2000);
		assertEquals(3, battle("players.1.frame"));
		assertNotSame(opponent, battle("activePlayer"));
		assertEquals(3, battle("state"));
	}

	@Test
	public void itOpensAStrongHandWhenTwoAreLeft() {
		Phone.humanTurnAt(Phone.TWO);
		// Three nines with lapCount 1 make a showdown hand. With only two seats in, the seat
		// opens, which leads to state 5 with itself as the winner.
		Object opponent = seen(1, 0, 9, 1, 9, 2, 9);
		Phone.set("BattleScreen.instance.lapCount", 1);
		turnTo(opponent);
		Phone.waitUntil(() -> battle("state").equals(5), 5000);
		assertSame(opponent, battle("winner"));
	}

	@Test
	public void itComparesAStrongHandWhenMoreAreIn() {
		Phone.humanTurnAt(Phone.THREE);
		// Both other seats hold 2, 3, 7 in mixed suits, so whichever seat the compare picks at
		// random loses to the nines and goes out.
		Phone.deal(battle("players.0"), 0, 2, 1, 3, 2, 7);
		Phone.deal(battle("players.2"), 3, 2, 1, 4, 2, 7);
		Object opponent = seen(1, 0, 9, 1, 9, 2, 9);
		Phone.set("BattleScreen.instance.lapCount", 1);
		turnTo(opponent);
		Phone.waitUntil(() -> battle("players.1.comparing").equals(true), 2000);
		Phone.waitUntil(() -> battle("players.0.outOfRound").equals(true) || battle("players.2.outOfRound").equals(true), 5000);
		assertFalse((Boolean) battle("players.1.outOfRound"));
		// The end of its compare sets frame 0 and passes the turn on.
		assertEquals(0, battle("players.1.frame"));
		assertNotSame(opponent, battle("activePlayer"));
	}

	@Test
	public void shortOrOutItPassesAtOnce() {
		Phone.humanTurnAt(Phone.THREE);
		Object opponent = battle("players.1");
		// 5 chips is below the stake, so the seat folds and passes at once. Given the turn again,
		// it is now out and passes without acting.
		Phone.set(opponent, "chipTotal", 5);
		turnTo(opponent);
		Phone.sleep(300);
		assertEquals(true, Phone.get(opponent, "outOfRound"));
		assertNotSame(opponent, battle("activePlayer"));
		turnTo(opponent);
		Phone.sleep(300);
		assertNotSame(opponent, battle("activePlayer"));
	}

	@Test
	public void aSeatThatCannotPayTheAnteLeaves() {
		Phone.humanTurnAt(Phone.THREE);
		// The human opens three nines against seat 1's high card, while seat 2 has folded with 5
		// chips, below the ante of 10.
		Phone.deal(battle("players.0"), 0, 9, 1, 9, 2, 9);
		Phone.deal(battle("players.1"), 0, 2, 1, 3, 2, 7);
		Phone.call(battle("players.2"), "fold");
		Phone.set("BattleScreen.instance.players.2.chipTotal", 5);
		Phone.openToSummary();
		// At the summary (state 6), seat 2 has left the table and seat 1, still able to pay the
		// ante, stays.
		assertEquals(true, battle("players.2.leftTable"));
		assertEquals(false, battle("players.1.leftTable"));
		assertEquals(6, battle("state"));
		Phone.next();
		Phone.waitUntil(() -> battle("state").equals(3), 15000);
		// left out of the new round: no ante, no turn
		assertEquals(true, battle("players.2.outOfRound"));
		// Its chips are unchanged, so no ante was taken from it.
		assertEquals(5, battle("players.2.chipTotal"));
	}
}
