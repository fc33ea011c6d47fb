/*
 * Runs one table of a three-card game as a state machine that the canvas drives through update,
 * render and handleInput. enter reads the table parameters and builds the players, layouts,
 * sprites and sounds, then setupDice starts the dice roll that picks leadPlayer. From there the
 * code deals with startRound, takes antes in updateAntes and runs turns through activePlayer and
 * advanceToNextPlayer, then reveals cards with startShowdown and updateReveal and names the winner
 * through findWinner. After that a results panel slides in from showSummary, and the win screen
 * follows when every opponent has left. State 7 is a pause menu: previousState remembers the state
 * that was left, and update advances nothing while the menu is open. Pacing comes from
 * System.currentTimeMillis with fixed delays, and the static layout tables are built once from the
 * screen size on the first enter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton screen for one table. States: 0 dice for the lead player, 1 deal animation, 2 chips to
 * table, 3 turns, 4 reveal, 5 winner shown, 6 summary, 7 in-game menu, 8 win, 9 lose. Seat 0 is
 * always the human OrderScreen. seatIndex and turnOrder are matched against array indices, and the
 * layout tables hold at most four seats.
 */
public class BattleScreen extends Screen {
   /**
    * Table background chosen by tableId, so there are four possible pictures, 0 to 3.
    */
   private ImageCache backgroundImage;
   /**
    * Indexed by array position, which the deal and reveal code also treats as the seat number.
    */
   public BettingSpot[] players;
   /**
    * Owner of the highest die; dealing and turns start with the player after it in turnOrder, and
    * its off-screen point is where cards are dealt from.
    */
   public BettingSpot leadPlayer;
   /**
    * Set by showWinner; the summary credits the pot to it and aims the chip animations at its
    * seat.
    */
   public BettingSpot winner;
   public int playerCount;
   public int startingChips;
   public int state;
   public int previousState;
   /**
    * Sub-step of state 0: updateDice acts in 0, 2 and 3, while handleDiceInput only acts in 1,
    * when the human picks a die.
    */
   public int dicePhase;
   /**
    * One CardSprite per player used as a die; its rank holds the die value, and the values are
    * distinct within 2..10.
    */
   public CardSprite[] dice;
   /**
    * How many dice have been sent into the row so far.
    */
   private int diceIndex;
   /**
    * Next player index whose chosen die updateCompare sends to that player's middle card slot.
    */
   private int diceMoveIndex;
   public SpriteX handSprite;
   public SpriteX winSprite;
   public SpriteX loseSprite;
   public boolean winDone = false;
   public boolean loseDone = false;
   /**
    * Left x of the dice row, recomputed in every setupDice.
    */
   private static int diceStartX;
   private static int diceY;
   /**
    * Reveal positions as [seat][card][x or y], built once on first entry.
    */
   public static int[][][] cardSlots;
   /**
    * Off-screen points as [seatIndex][x or y], built once on first entry.
    */
   public static int[][] seatTargets;
   private static int diceSpacing;
   /**
    * Zero means the roll timer has not started, so the first die waits a full 400 ms.
    */
   private long diceTimer;
   /**
    * Zero until every die is face up and still; it then times the two 400 ms pauses of the result.
    */
   private long resultTimer;
   private boolean showResult;
   private ImageCache bankerImage;
   public ImageCache followBackImage;
   /**
    * Ensures the dice are sent toward the lead's off-screen point only once.
    */
   private boolean resultApplied;
   /**
    * ChipSprite objects on the table; the summary moves them to the winner and then clears the
    * list.
    */
   public Vector animations;
   public int pot;
   public static int[] potArea;
   /**
    * The three sounds are created in enter only when music is on, and every play and close checks
    * musicOn again.
    */
   public AudioPlayer cardSound;
   public AudioPlayer chipSound;
   public AudioPlayer victorySound;
   private static BattleScreen instance;
   private long dealTimer;
   /**
    * Counts deal ticks from 0 to playerCount * 3, one tick per card.
    */
   private int dealIndex;
   public int ante;
   private long anteTimer;
   private int anteIndex;
   public BettingSpot activePlayer;
   public SpriteX currentCharSprite;
   /**
    * Set to the ante at the start of each round.
    */
   public int stake;
   public int betCap;
   private long revealTimer;
   /**
    * Highest player index whose cards have been sent to the reveal slots.
    */
   private int revealCursor;
   private boolean allRevealed;
   /**
    * Summary sub-step: 0 waits for the cards to leave, 1 waits for the chips to reach the winner,
    * and 2 slides the panel.
    */
   public int phase;
   /**
    * Current top y of the summary panel; it starts at the screen height, just below view.
    */
   private int scrollY;
   private static int summaryY = 0;
   /**
    * Steps left in the panel slide; reaching 0 snaps scrollY onto summaryY.
    */
   private int moveSteps;
   private boolean scrolling;
   private ImageCache summaryBackImage;
   private ImageCache nextButtonImage;
   private ImageCache quitButtonImage;
   /**
    * 0 picks the next button and 1 the quit button; the drawn button shifts 43 pixels per index.
    */
   public int selectedButton;
   private int startCount;
   private int tableId;
   public FloatingTextQueue floatingTexts;
   private ImageCache menuButtonImage;
   public int turnCount;
   public int lapCount;
   /**
    * 0 is the button that leaves for MenuScreen and 1 resumes; enter starts each table on 1.
    */
   public int menuSelection;
   public boolean levelTable;

   /**
    * Created lazily and reused, so fields such as sprites and the static tables outlive a single
    * table.
    */
   public static BattleScreen getInstance() {
      if (instance == null) {
         instance = new BattleScreen();
      }

      return instance;
   }

   private BattleScreen() {
   }

   /**
    * params holds, in order: playerCount, a min and max per player for Util.randomInRange,
    * startCount, tableId, ante, startingChips and betCap. With 3 players that is 12 entries, with
    * betCap at index 11. A value of -1 for startCount or tableId picks one at random in 0..3.
    */
   public void enter(Vector params) {
      // Rebuilt on each enter, so messages from an earlier table are dropped; its y sits one line
      // plus 6 pixels above the human seat's first position.
      this.floatingTexts = new FloatingTextQueue(5, 2, BettingSpot.seatPositions[0][0][1] - 6 - ScreenMetrics.lineHeight, (ScreenMetrics.screenWidth * 2) / 3, 16, PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 0, 2400L, false, 0);
      int idx = 0;
      // idx walks params in the order the doc comment above lists.
      this.playerCount = (Integer)params.elementAt(idx);
      ++idx;
      this.players = new BettingSpot[this.playerCount];

      for (int i = 0; i < this.playerCount; ++i) {
         // Seat 0 is the human player
         if (i == 0) {
            // Each player uses two params, which Util.randomInRange turns into the single value
            // its constructor gets.
            this.players[i] = new OrderScreen(Util.randomInRange((Integer)params.elementAt(idx), (Integer)params.elementAt(idx + 1)));
         } else {
            this.players[i] = new Opponent(i, Util.randomInRange((Integer)params.elementAt(idx), (Integer)params.elementAt(idx + 1)));
         }

         idx += 2;
      }

      this.startCount = (Integer)params.elementAt(idx);
      if (this.startCount == -1) {
         this.startCount = Util.randomInRange(0, 3);
      }

      ++idx;
      this.tableId = (Integer)params.elementAt(idx);
      // A given tableId sets levelTable, which returns to LevelMenu and allows progress saving. A
      // random table leads back to MenuScreen instead.
      if (this.tableId == -1) {
         this.tableId = Util.randomInRange(0, 3);
         this.levelTable = false;
      } else {
         this.levelTable = true;
      }

      // The file name is built from tableId, which is 0..3 here.
      this.backgroundImage = ImageCache.load("desktop" + this.tableId + ".png");
      ++idx;
      this.ante = (Integer)params.elementAt(idx);
      ++idx;
      this.startingChips = (Integer)params.elementAt(idx);

      for (int i = 0; i < this.playerCount; ++i) {
         this.players[i].resetRound();
      }

      ++idx;
      this.betCap = (Integer)params.elementAt(idx);
      ++idx;
      // The resting Y of the summary panel, 64 pixels above the vertical middle.
      summaryY = ScreenMetrics.screenHeight / 2 - 64;
      this.menuSelection = 1;
      this.animations = new Vector();
      if (potArea == null) {
         // Four values built once from the screen width on the first entry only.
         potArea = new int[]{ScreenMetrics.screenWidth / 2 - 27 - 3, 110, 55 + 5, 55 + 5};
      }

      if (seatTargets == null) {
         // Off-screen points per seatIndex: below the bottom, above the top, left of the screen and
         // right of it. Cards and dice leave or enter through these.
         seatTargets = new int[][]{{ScreenMetrics.screenWidth / 2 - 27, ScreenMetrics.screenHeight + 2}, {ScreenMetrics.screenWidth / 2 - 27, -75}, {-75, ScreenMetrics.screenHeight / 2 - 36}, {ScreenMetrics.screenWidth + 2, ScreenMetrics.screenHeight / 2 - 36}};
      }

      if (cardSlots == null) {
         // cardSlots[seat][slot] gives three card slots per seat, 55 pixels apart, for the
         // bottom, top, left and right seats. The first index is the player index, so playerCount
         // must not exceed 4.
         cardSlots = new int[][][]{{{ScreenMetrics.screenWidth / 2 - 82, ScreenMetrics.screenHeight - 2 - 73}, {ScreenMetrics.screenWidth / 2 - 82 + 55, ScreenMetrics.screenHeight - 2 - 73}, {ScreenMetrics.screenWidth / 2 - 82 + 110, ScreenMetrics.screenHeight - 2 - 73}}, {{ScreenMetrics.screenWidth / 2 - 82, 2}, {ScreenMetrics.screenWidth / 2 - 82 + 55, 2}, {ScreenMetrics.screenWidth / 2 - 82 + 110, 2}}, {{2, ScreenMetrics.screenHeight / 2 - 73}, {2, ScreenMetrics.screenHeight / 2 - 36}, {2, ScreenMetrics.screenHeight / 2 + 0}}, {{ScreenMetrics.screenWidth - 56, ScreenMetrics.screenHeight / 2 - 73}, {ScreenMetrics.screenWidth - 56, ScreenMetrics.screenHeight / 2 - 36}, {ScreenMetrics.screenWidth - 56, ScreenMetrics.screenHeight / 2 + 0}}};
      }

      if (this.currentCharSprite == null) {
         // Sprites load only once and stay on the singleton across tables.
         this.currentCharSprite = new SpriteX("/cursorCurrentChar.sprite", "/cursorCurrentChar.png");
      }

      if (this.handSprite == null) {
         this.handSprite = new SpriteX("/cursorHand.sprite", "/cursorHand.png");
      }

      if (this.winSprite == null) {
         this.winSprite = new SpriteX("/battleWin.sprite", "/battleWin.png");
      }

      if (this.loseSprite == null) {
         this.loseSprite = new SpriteX("/battleWin.sprite", "/battleLose.png");
      }

      // No player object is created when music is off, so every later use of the three sounds is
      // guarded by musicOn.
      if (this.cardSound == null && PokerCanvas.instance.musicOn) {
         this.cardSound = new AudioPlayer("/card.wav", "audio/x-wav", true, false);
      }

      if (this.chipSound == null && PokerCanvas.instance.musicOn) {
         this.chipSound = new AudioPlayer("/chip.wav", "audio/x-wav", true, false);
      }

      if (this.victorySound == null && PokerCanvas.instance.musicOn) {
         this.victorySound = new AudioPlayer("/victory.mid", "audio/midi", true, false);
      }

      if (this.nextButtonImage == null) {
         this.nextButtonImage = ImageCache.load("buttonNext.png");
      }

      if (this.quitButtonImage == null) {
         this.quitButtonImage = ImageCache.load("buttonQuit.png");
      }

      if (this.menuButtonImage == null) {
         this.menuButtonImage = ImageCache.load("buttonMenu.png");
      }

      // Ends in state 0, so the first update begins rolling dice.
      this.setupDice();
   }

   /**
    * Starts the lead-player roll: one die per player, all placed centred above the top edge and
    * then sent one by one into a row.
    */
   private void setupDice() {
      this.state = 0;
      this.dicePhase = 0;
      this.diceIndex = 0;
      // Entries not filled yet stay 0, which lies outside 2..10, so they exclude nothing while
      // earlier values are kept out.
      int[] values = new int[this.playerCount];

      for (int i = 0; i < values.length; ++i) {
         values[i] = Util.randomExcluding(2, 10, values);
      }

      this.diceTimer = 0L;
      this.dice = new CardSprite[this.playerCount];

      for (int i = 0; i < this.dice.length; ++i) {
         this.dice[i] = new CardSprite(i, 0, values[i], false, 1);
         this.dice[i].setPosition(ScreenMetrics.screenWidth / 2 - 27, -73);
      }

      // Centres a row of 54-pixel dice with 2-pixel gaps. Example: 4 players on a 240-pixel screen
      // give a row of 222, a start of 120 - 111 = 9 and a spacing of (240 - 18 - 54) / 3 = 56,
      // which is 54 plus 2. playerCount - 1 is the divisor, so a table needs at least two players.
      diceStartX = ScreenMetrics.screenWidth / 2 - (54 * this.playerCount + 2 * (this.playerCount - 1)) / 2;
      diceY = ScreenMetrics.screenHeight / 2 - 36;
      diceSpacing = (ScreenMetrics.screenWidth - diceStartX * 2 - 54) / (this.playerCount - 1);
      this.resultTimer = 0L;
      this.showResult = false;
      // Loaded on every roll and released in exit.
      this.bankerImage = ImageCache.load("banker.png");
      this.resultApplied = false;
   }

   /**
    * The timer starts now, so the first ante moves after 300 ms.
    */
   private void beginAntes() {
      this.state = 2;
      this.anteIndex = 0;
      this.anteTimer = System.currentTimeMillis();
   }

   /**
    * findWinner can lower a player's handRank[0] while it chooses.
    */
   private void showWinner() {
      this.state = 5;
      this.winner = this.findWinner(this.players);

   }

   /**
    * Sends every card of every player to the off-screen point of its own seat, and phase 0 waits
    * for them to finish moving before the chips go to the winner.
    */
   public void showSummary() {
      this.state = 6;
      this.phase = 0;
      this.scrollY = ScreenMetrics.screenHeight;

      for (int i = 0; i < this.players.length; ++i) {
         for (int j = 0; j < this.players[i].cards.length; ++j) {
            this.players[i].cards[j].moveTo(seatTargets[this.players[i].seatIndex][0], seatTargets[this.players[i].seatIndex][1]);
         }
      }

   }

   /**
    * Picks the round winner among players whose outOfRound is false. handRank[0] is the
    * main score and the highest wins. A tie is settled by a rule that depends on the shared score.
    * With no eligible player, or when no tie-break value beats its zero start, the result falls
    * back to players[0].
    */
   public BettingSpot findWinner(BettingSpot[] players) {
      // When several players share a score, the last such player in array order is kept.
      BettingSpot triple = null;
      BettingSpot twoThreeFive = null;

      for (int i = 0; i < players.length; ++i) {
         if (!players[i].outOfRound) {
            if (players[i].handRank[0] == 6) {
               triple = players[i];
            }

            if (players[i].handRank[0] == 7) {
               twoThreeFive = players[i];
            }
         }
      }

      // A 7 beats a 6 outright, and the usual score comparison is skipped.
      if (triple != null && twoThreeFive != null) {
         return twoThreeFive;
      }

      // Without a 6 in play, a 7 is demoted to 1
      if (twoThreeFive != null) {
         // This writes into the player's own handRank, so the demotion is still there after the
         // call returns.
         twoThreeFive.handRank[0] = 1;
      }

      // best starts at 0, so when no eligible player scores above 0 the case falls to default with
      // winner still null.
      int best = 0;
      Vector candidates = new Vector();

      for (int i = 0; i < players.length; ++i) {
         if (!players[i].outOfRound) {
            if (players[i].handRank[0] > best) {
               best = players[i].handRank[0];
               candidates.removeAllElements();
               candidates.addElement(players[i]);
            } else if (players[i].handRank[0] == best) {
               candidates.addElement(players[i]);
            }
         }
      }

      // A lone top score needs no tie-break.
      if (candidates.size() == 1) {
         return (BettingSpot)candidates.elementAt(0);
      }

      // Tie-break rules depend on the shared first score
      Vector tieBreak = new Vector();
      BettingSpot winner = null;
      int middle = 0;
      // lowestSuit starts at 4, so only values 0..3 can replace it.
      int lowestSuit = 4;
      int topScore = 0;
      int highest = 0;
      // Tie-breaks by shared score: 1 and 4 use the highest rankScore, then the highest suitScore.
      // 2 uses the highest handRank[1], then getOddRank, then the lowest getPairMinValue below
      // 4. 3 uses the highest handRank[1], then suitScore. 5 uses the highest handRank[1],
      // then the lowest first-card suit below 4. 6 uses the highest first-card rank. On equal
      // values the earlier player wins.
      switch(best) {
      case 1:
         // Example: two players tied at 1 with rankScore 9 and 9 and suitScore 2 and 5 both enter
         // tieBreak, and the loop below picks the second one.
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            if (spot.rankScore > topScore) {
               topScore = spot.rankScore;
               tieBreak.removeAllElements();
               tieBreak.addElement(spot);
            } else if (spot.rankScore == topScore) {
               tieBreak.addElement(spot);
            }
         }

         if (tieBreak.size() > 1) {
            for (int i = 0; i < tieBreak.size(); ++i) {
               BettingSpot spot = (BettingSpot)tieBreak.elementAt(i);
               if (spot.suitScore > highest) {
                  highest = spot.suitScore;
                  winner = spot;
               }
            }
         } else {
            winner = (BettingSpot)tieBreak.elementAt(0);
         }
         break;
      case 2: {
         // Example: A and B both have handRank[1] 5 and getOddRank 8, with getPairMinValue 1 and
         // 2, so A wins with the lower value.
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            if (spot.handRank[1] > middle) {
               middle = spot.handRank[1];
               tieBreak.removeAllElements();
               tieBreak.addElement(spot);
            } else if (spot.handRank[1] == middle) {
               tieBreak.addElement(spot);
            }
         }

         int oddBest = 0;
         Vector other = new Vector();
         if (tieBreak.size() > 1) {
            for (int j = 0; j < tieBreak.size(); ++j) {
               BettingSpot spot = (BettingSpot)tieBreak.elementAt(j);
               if (spot.getOddRank() > oddBest) {
                  oddBest = spot.getOddRank();
                  other.removeAllElements();
                  other.addElement(spot);
               } else if (spot.getOddRank() == oddBest) {
                  other.addElement(spot);
               }
            }

            if (other.size() > 1) {
               for (int j = 0; j < other.size(); ++j) {
                  BettingSpot spot = (BettingSpot)other.elementAt(j);
                  if (spot.getPairMinValue() < lowestSuit) {
                     lowestSuit = spot.getPairMinValue();
                     winner = spot;
                  }
               }
            } else {
               // other holds exactly one player here, because it is only ever emptied and refilled
               // with at least one player.
               winner = (BettingSpot)other.elementAt(0);
            }
         } else {
            winner = (BettingSpot)tieBreak.elementAt(0);
         }
         break;
      }
      case 3:
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            if (spot.handRank[1] > middle) {
               middle = spot.handRank[1];
               tieBreak.removeAllElements();
               tieBreak.addElement(spot);
            } else if (spot.handRank[1] == middle) {
               tieBreak.addElement(spot);
            }
         }

         if (tieBreak.size() > 1) {
            for (int i = 0; i < tieBreak.size(); ++i) {
               BettingSpot spot = (BettingSpot)tieBreak.elementAt(i);
               if (spot.suitScore > highest) {
                  highest = spot.suitScore;
                  winner = spot;
               }
            }
         } else {
            winner = (BettingSpot)tieBreak.elementAt(0);
         }
         break;
      case 4:
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            if (spot.rankScore > topScore) {
               topScore = spot.rankScore;
               tieBreak.removeAllElements();
               tieBreak.addElement(spot);
            } else if (spot.rankScore == topScore) {
               tieBreak.addElement(spot);
            }
         }

         if (tieBreak.size() > 1) {
            for (int i = 0; i < tieBreak.size(); ++i) {
               BettingSpot spot = (BettingSpot)tieBreak.elementAt(i);
               if (spot.suitScore > highest) {
                  highest = spot.suitScore;
                  winner = spot;
               }
            }
         } else {
            winner = (BettingSpot)tieBreak.elementAt(0);
         }
         break;
      case 5:
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            if (spot.handRank[1] > middle) {
               middle = spot.handRank[1];
               tieBreak.removeAllElements();
               tieBreak.addElement(spot);
            } else if (spot.handRank[1] == middle) {
               tieBreak.addElement(spot);
            }
         }

         if (tieBreak.size() > 1) {
            for (int i = 0; i < tieBreak.size(); ++i) {
               BettingSpot spot = (BettingSpot)tieBreak.elementAt(i);
               if (spot.cards[0].suit < lowestSuit) {
                  lowestSuit = spot.cards[0].suit;
                  winner = spot;
               }
            }
         } else {
            winner = (BettingSpot)tieBreak.elementAt(0);
         }
         break;
      case 6:
         for (int i = 0; i < candidates.size(); ++i) {
            BettingSpot spot = (BettingSpot)candidates.elementAt(i);
            // Only a strictly higher first-card rank replaces the pick, so tied ranks keep the
            // earlier player.
            if (spot.cards[0].rank > middle) {
               middle = spot.cards[0].rank;
               winner = spot;
            }
         }
         break;
      default:
         break;
      }

      if (winner == null) {
         // Printed to the console before the players[0] fallback is returned.
         System.out.println("***Unknown Winner***");
         return players[0];
      } else {
         return winner;
      }
   }

   /**
    * Moves leadPlayer one step back in turnOrder. Example: turnOrder 0 with 3 players goes to 2;
    * if no player holds that order, leadPlayer stays as it is.
    */
   public void selectPreviousPlayer() {
      // Wraps below turnOrder 0 to the last one, so turn orders are expected to run 0..players.length -
      // 1.
      int previousOrder = this.leadPlayer.turnOrder - 1;
      if (previousOrder < 0) {
         previousOrder = this.players.length - 1;
      }

      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i].turnOrder == previousOrder) {
            this.leadPlayer = this.players[i];
            return;
         }
      }

   }

   /**
    * Rewinds the win animation; updateWinScreen then steps it until winDone lets input through.
    */
   public void showWinScreen() {
      this.state = 8;
      this.winDone = false;
      this.winSprite.setFrame(0);
      if (PokerCanvas.instance.musicOn) {
         this.victorySound.play();
      }

   }

   /**
    * Rewinds the lose animation, which updateLoseScreen steps until loseDone is set.
    */
   public void showLoseScreen() {
      this.state = 9;
      this.loseDone = false;
      this.loseSprite.setFrame(0);
   }

   /**
    * Resets the round counters, draws playerCount * 3 distinct card numbers from 0..51, gives
    * three to each seated player and scores them, then enters the deal animation.
    */
   public void startRound() {
      this.pot = 0;
      this.turnCount = 0;
      this.lapCount = 0;
      this.stake = this.ante;
      this.state = 1;
      int totalCards = this.playerCount * 3;
      int[] deck = new int[totalCards];
      // The slots not yet drawn hold -1, which is no card, so that card 0 can be drawn too.
      for (int i = 0; i < deck.length; ++i) {
         deck[i] = -1;
      }

      for (int i = 0; i < deck.length; ++i) {
         deck[i] = Util.randomExcluding(0, 51, deck);
      }

      // deckIndex only advances for seated players, so the cards of players who left stay undrawn.
      int deckIndex = 0;

      for(int i = 0; i < this.players.length; ++i) {
         this.players[i].outOfRound = false;
         if (!this.players[i].leftTable) {
            for(int j = 0; j < this.players[i].cards.length; ++j) {
               this.players[i].totalBet = 0;
               // A card number n gives suit n / 13 in 0..3 and rank n % 13 + 1 in 1..13. Example:
               // 27 is suit 2, rank 2.
               this.players[i].setCard(j, deck[deckIndex] / 13, deck[deckIndex] % 13 + 1);
               // Every card starts at the lead's off-screen point, so the deal appears to come
               // from that side.
               this.players[i].cards[j].setPosition(seatTargets[this.leadPlayer.seatIndex][0], seatTargets[this.leadPlayer.seatIndex][1]);
               ++deckIndex;
            }

            // scoreHand runs before evaluateHand, and handRank is replaced each round.
            this.players[i].scoreHand();
            this.players[i].handRank = this.players[i].evaluateHand();
         } else {
            // A player who left the table gets no cards and is skipped by turns, reveal and
            // findWinner.
            this.players[i].outOfRound = true;
         }
      }

      this.dealIndex = 0;
      this.dealTimer = System.currentTimeMillis();
   }

   /**
    * Enters the reveal: the first player in array order still in the round has its cards sent to
    * its slots now, and updateReveal handles the rest.
    */
   public void startShowdown() {
      this.state = 4;

      for(int i = 0; i < this.players.length; ++i) {
         if (!this.players[i].outOfRound) {
            for(int j = 0; j < this.players[i].cards.length; ++j) {
               this.players[i].cards[j].scheduleMove(cardSlots[i][j][0], cardSlots[i][j][1]);
            }

            this.revealCursor = i;
            break;
         }
      }

      this.allRevealed = false;
      // The others follow 800 ms after this.
      this.revealTimer = System.currentTimeMillis();
   }

   /**
    * Opens the turns in state 3; if no player matches nextOrder, next stays 0 and the human acts
    * first.
    */
   private void chooseNextPlayer() {
      this.state = 3;
      int next = 0;
      // The first turn goes to the player after leadPlayer by turnOrder, and that player's seatIndex
      // indexes players.
      int nextOrder = (this.leadPlayer.turnOrder + 1) % this.playerCount;

      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i].turnOrder == nextOrder) {
            next = this.players[i].seatIndex;
            break;
         }
      }

      this.setActivePlayer(this.players[next]);
   }

   /**
    * Every turn change goes through here, so both flags are cleared for each newly active player,
    * even one that advanceToNextPlayer then skips.
    */
   public void setActivePlayer(BettingSpot player) {
      this.activePlayer = player;
      this.activePlayer.unusedFlagB = false;
      this.activePlayer.turnStarted = false;
   }

   /**
    * Moves activePlayer forward by turnOrder and skips players with outOfRound set. At least
    * one player must have it false, or the loop never ends. lapCount grows each time the turn
    * reaches the player right after leadPlayer, which happens once per lap.
    */
   public void advanceToNextPlayer() {
      int next = 0;
      do {
         int nextOrder = (this.activePlayer.turnOrder + 1) % this.playerCount;

         for(int i = 0; i < this.players.length; ++i) {
            if (this.players[i].turnOrder == nextOrder) {
               next = this.players[i].seatIndex;
               // Example: with 3 players and leadPlayer at turnOrder 1, lapCount rises each time
               // the turn reaches turnOrder 2.
               if (this.players[i].turnOrder == (this.leadPlayer.turnOrder + 1) % this.playerCount) {
                  ++this.lapCount;
               }
               break;
            }
         }

         this.setActivePlayer(this.players[next]);
      } while(this.players[next].outOfRound);
   }

   /**
    * Draws in layers: background, player stacks and cards, chips in flight, the score, the overlay
    * for the state, the top player layers, floating texts, then the menu button or the menu. Later
    * draws cover earlier ones.
    */
   public void render(Graphics g) {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      g.drawImage(this.backgroundImage.image, 0, 0, 0);

      for(int i = 0; i < this.playerCount; ++i) {
         this.players[i].paintLabels(g);
         this.players[i].paintStack(g);
         this.players[i].paintCardList(g);
         this.players[i].paintChips(g);
      }

      for(int i = 0; i < this.animations.size(); ++i) {
         ((ChipSprite)this.animations.elementAt(i)).draw(g);
      }

      this.renderScore(g);
      switch(this.state) {
      case 0:
         this.renderDice(g);
         break;
      case 1:
         this.renderScore(g);
         break;
      case 3:
         // The order menu is drawn only on the human's turn.
         if (this.activePlayer == this.players[0]) {
            ((OrderScreen)this.players[0]).drawOrderMenu(g, ScreenMetrics.screenWidth / 2, 104);
         }
         break;
      case 5:
         if (this.winner != null) {
            // The bubble is centred over the middle card, 27 being half the 54-pixel card width.
            this.winner.paintBubble(g, this.winner.cards[1].getX() + 27, BettingSpot.bubbleY[this.winner.seatIndex]);
            String confirmText = "\u786e\u8ba4\u952e\u7ee7\u7eed";
            Util.drawWrappedText(g, confirmText.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth / 2 - PokerCanvas.instance.font.stringWidth(confirmText) / 2, ScreenMetrics.screenHeight * 3 / 4, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, true, 0);
         }
         break;
      case 6:
         this.renderSummary(g);
         break;
      case 8:
         this.renderWinScreen(g);
         break;
      case 9:
         this.renderLoseScreen(g);
      case 2:
      case 4:
      case 7:
      }

      // Painted after the state overlay, so these player layers sit on top of it.
      for(int i = 0; i < this.playerCount; ++i) {
         this.players[i].paintExtra(g);
         this.players[i].paintOrderBanner(g);
         this.players[i].paintAnimation(g);
      }

      this.floatingTexts.paint(g, true, 16777215, 0);
      if (this.state != 7) {
         // The clip is reset to the full screen before drawing the button.
         g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         // The menu button sits in the lower left corner. It is hidden while the menu is open.
         g.drawImage(this.menuButtonImage.image, 1, ScreenMetrics.screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
      }

      if (this.state == 7) {
         this.renderMenu(g);
      }

   }

   /**
    * The win sprite is centred on the screen with the prompt text centred at three quarters of its
    * height.
    */
   private void renderWinScreen(Graphics g) {
      this.winSprite.draw(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
      String confirmText = "\u786e\u8ba4\u952e\u7ee7\u7eed";
      Util.drawWrappedText(g, confirmText.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth / 2 - PokerCanvas.instance.font.stringWidth(confirmText) / 2, ScreenMetrics.screenHeight * 3 / 4, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, true, 0);
   }

   /**
    * Same layout as the win screen, with the lose sprite.
    */
   private void renderLoseScreen(Graphics g) {
      this.loseSprite.draw(g, ScreenMetrics.screenWidth / 2, ScreenMetrics.screenHeight / 2);
      String confirmText = "\u786e\u8ba4\u952e\u7ee7\u7eed";
      Util.drawWrappedText(g, confirmText.toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 512, ScreenMetrics.screenWidth / 2 - PokerCanvas.instance.font.stringWidth(confirmText) / 2, ScreenMetrics.screenHeight * 3 / 4, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, true, 0);
   }

   /**
    * The panel sits 69 pixels left of centre and 25 above it; only the image of the selected
    * button is drawn, over its place on the panel.
    */
   private void renderMenu(Graphics g) {
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      int panelX = ScreenMetrics.screenWidth / 2 - 69;
      int panelY = ScreenMetrics.screenHeight / 2 - 25;
      // Loaded on first use and then kept on the singleton.
      if (this.followBackImage == null) {
         this.followBackImage = ImageCache.load("followBack.png");
      }

      g.drawImage(this.followBackImage.image, panelX, panelY, 0);
      Util.drawWrappedText(g, PokerCanvas.instance.systemInfo.getString("menu.txt").toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 256, panelX + 5, panelY + 5, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 16777215, false, false, 0);
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      if (this.menuSelection == 0) {
         g.drawImage(PokerCanvas.instance.okButtonImage.image, panelX + 3 + 48, panelY + 24, 0);
      } else if (this.menuSelection == 1) {
         g.drawImage(PokerCanvas.instance.cancelButtonImage.image, panelX + 5 + 43 + 45, panelY + 24, 0);
      }

   }

   /**
    * Draws the results panel at scrollY, so it moves with the slide in updateResult.
    */
   private void renderSummary(Graphics g) {
      if (this.summaryBackImage == null) {
         this.summaryBackImage = ImageCache.load("summaryBack.png");
      }

      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      g.drawImage(this.summaryBackImage.image, ScreenMetrics.screenWidth / 2, this.scrollY, Graphics.HCENTER | Graphics.TOP);
      int ty = this.scrollY + 22 - ScreenMetrics.lineHeight;
      int tx = ScreenMetrics.screenWidth / 2 - 64 + 5;
      int columnWidth = 118;
      String[] headers = PokerCanvas.instance.systemInfo.getStringArray("summary.title");
      // Three columns: left at tx, the middle header centred on the screen, and the right header
      // aligned to end at tx + 118.
      int[] xs = new int[]{tx, ScreenMetrics.screenWidth / 2 - PokerCanvas.instance.font.stringWidth(headers[1]) / 2, tx + columnWidth - PokerCanvas.instance.font.stringWidth(headers[2])};

      for(int i = 0; i < 3; ++i) {
         Util.drawWrappedText(g, headers[i].toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 99, xs[i], ty, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, false, false, 0);
      }

      ty += ScreenMetrics.lineHeight + 2;

      for(int i = 0; i < this.players.length; ++i) {
         if (!this.players[i].leftTable) {
            String gain = null;
            // The winner shows the pot minus its own bet, and others show minus their bet.
            // Example: pot 300 and bets of 100 give +200 for the winner and -100 for a loser.
            if (this.players[i] == this.winner) {
               gain = "+" + (this.pot - this.players[i].totalBet);
            } else {
               gain = "" + -this.players[i].totalBet;
            }

            String[] cells = new String[]{this.players[i].displayName, gain, "" + this.players[i].chipTotal};

            for(int j = 0; j < 3; ++j) {
               // Rows are placed by array index, so a player who left leaves an empty line.
               Util.drawWrappedText(g, cells[j].toCharArray(), PokerCanvas.instance.font, ScreenMetrics.lineHeight, 0, 99, xs[j], ty + i * ScreenMetrics.lineHeight + 2, 0, 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, false, false, 0);
            }
         }
      }

      int tby = this.scrollY + 101;
      int tbx = ScreenMetrics.screenWidth / 2 - 64 + 39;
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      ImageCache[] buttons = new ImageCache[]{this.nextButtonImage, this.quitButtonImage};
      // Only the selected button is drawn, shifted 43 pixels for index 1.
      g.drawImage(buttons[this.selectedButton].image, tbx + this.selectedButton * 43, tby, 0);
   }

   /**
    * Shows the human's totalBet and the pot as text such as 20/60.
    */
   private void renderScore(Graphics g) {
      String score = "" + this.players[0].totalBet + "/" + this.pot;
      char[] chars = score.toCharArray();
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      g.setColor(16777215);
      // The human's bet and the pot, centred with their bottom at y 210.
      g.drawChars(chars, 0, chars.length, ScreenMetrics.screenWidth / 2, 210, Graphics.HCENTER | Graphics.BOTTOM);
   }

   private void renderDice(Graphics g) {
      for(int i = 0; i < this.playerCount; ++i) {
         this.dice[i].draw(g);
      }

      switch(this.dicePhase) {
      case 0:
      default:
         break;
      case 1:
         // The hand points at the human's selected die; 27 centres it across the die, and 73 - 16
         // places it near the bottom edge.
         this.handSprite.draw(g, this.dice[this.players[0].selectedSeat].getX() + 27, this.dice[this.players[0].selectedSeat].getY() + 73 - 16);
      }

      if (this.showResult) {
         g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         // The badge is centred on the lead's die and then clamped to keep a 2-pixel margin.
         // Example: a 40-pixel-wide badge whose die centre x is 10 is moved to x 22.
         int btx = this.dice[this.leadPlayer.selectedSeat].getX() + 27;
         int bty = this.dice[this.leadPlayer.selectedSeat].getY() + 36;
         // Keep the banker badge inside the screen
         if (btx < 2 + this.bankerImage.image.getWidth() / 2) {
            btx = 2 + this.bankerImage.image.getWidth() / 2;
         } else if (btx > ScreenMetrics.screenWidth - 2 - this.bankerImage.image.getWidth() / 2) {
            btx = ScreenMetrics.screenWidth - 2 - this.bankerImage.image.getWidth() / 2;
         }

         if (bty < 2 + this.bankerImage.image.getHeight() / 2) {
            bty = 2 + this.bankerImage.image.getHeight() / 2;
         } else if (bty > ScreenMetrics.screenHeight - 2 - this.bankerImage.image.getHeight() / 2) {
            bty = ScreenMetrics.screenHeight - 2 - this.bankerImage.image.getHeight() / 2;
         }

         g.drawImage(this.bankerImage.image, btx, bty, Graphics.HCENTER | Graphics.VCENTER);
      }

   }

   /**
    * Nothing advances while the menu (state 7) is open, including floating texts and players.
    * Otherwise floating texts, players and chips are updated before the state step.
    */
   public void update() {
      if (this.state != 7) {
         this.floatingTexts.update();

         for(int i = 0; i < this.players.length; ++i) {
            this.players[i].update();
         }

         for(int i = 0; i < this.animations.size(); ++i) {
            ((ChipSprite)this.animations.elementAt(i)).update();
         }

         switch(this.state) {
         case 0:
            this.updateDice();
            break;
         case 1:
            this.updateDeal();
            break;
         case 2:
            this.updateAntes();
            break;
         case 3:
            this.updateCursor();
            break;
         case 4:
            this.updateReveal();
            break;
         case 5:
         case 7:
         default:
            break;
         case 6:
            this.updateResult();
            break;
         case 8:
            this.updateWinScreen();
            break;
         case 9:
            this.updateLoseScreen();
         }

      }
   }

   /**
    * Steps one frame per tick; on the last frame winDone lets handleWinInput accept a key.
    */
   private void updateWinScreen() {
      if (this.winSprite.getFrame() < this.winSprite.getFrameCount() - 1) {
         this.winSprite.nextFrame();
      } else {
         this.winDone = true;
      }

   }

   /**
    * Same stepping as the win screen; loseDone gates handleLoseInput.
    */
   private void updateLoseScreen() {
      if (this.loseSprite.getFrame() < this.loseSprite.getFrameCount() - 1) {
         this.loseSprite.nextFrame();
      } else {
         this.loseDone = true;
      }

   }

   /**
    * Runs the summary in three phases: wait for the cards to leave, move the chips to the winner
    * and pay the pot, then slide the panel into place.
    */
   private void updateResult() {
      switch(this.phase) {
      case 0:
         boolean settled = true;

         for(int i = 0; i < this.players.length; ++i) {
            for(int j = 0; j < this.players[i].cards.length; ++j) {
               if (this.players[i].cards[j].moving) {
                  settled = false;
                  // This break only leaves the inner loop, but settled is already false, so one
                  // moving card is enough to wait another tick.
                  break;
               }
            }
         }

         if (settled) {
            this.phase = 1;

            for(int i = 0; i < this.animations.size(); ++i) {
               ((ChipSprite)this.animations.elementAt(i)).moveTo(BettingSpot.seatPositions[this.winner.seatIndex][1][0] + 16, this.winner.chipY + 17);
            }
         }
         break;
      case 1:
         boolean moved = true;

         for(int i = 0; i < this.animations.size(); ++i) {
            if (((ChipSprite)this.animations.elementAt(i)).moving) {
               moved = false;
            }
         }

         if (moved) {
            if (PokerCanvas.instance.musicOn) {
               getInstance().chipSound.play();
            }

            // The pot is paid once, because phase then moves to 2.
            this.winner.chipTotal += this.pot;
            this.winner.splitIntoChips();
            this.animations.removeAllElements();

            for(int i = 1; i < this.players.length; ++i) {
               ((Opponent)this.players[i]).checkStartLeaving();
            }

            moved = true;

            // If every opponent now has leftTable set, the win screen takes over.
            for(int i = 1; i < this.players.length; ++i) {
               if (!this.players[i].leftTable) {
                  moved = false;
               }
            }

            if (moved) {
               this.showWinScreen();
            }

            // phase becomes 2 even when the win screen took over, but in state 8 update no longer
            // calls this method.
            this.phase = 2;
            // The summary panel slides from scrollY to summaryY in steps of at most 40 pixels, with
            // the step count rounded up. Example: height 320 gives summaryY 96, and the distance of
            // 224 from 320 needs 6 steps. If the distance is 0, moveSteps is 0 and the snap below
            // ends scrolling at once.
            int delta = Math.abs(summaryY - this.scrollY);
            this.moveSteps = delta / 40;
            if (delta % 40 != 0) {
               ++this.moveSteps;
            }

            this.scrolling = true;
         }
         break;
      case 2:
         if (this.scrolling) {
            boolean updated = false;
            if (summaryY != this.scrollY) {
               // Each step covers an even share of what is left, at least 1 pixel. The last step
               // snaps exactly onto summaryY.
               int step = Math.abs(this.scrollY - summaryY) / this.moveSteps;
               if (step < 1) {
                  step = 1;
               }

               if (this.scrollY > summaryY) {
                  this.scrollY -= step;
               } else if (this.scrollY < summaryY) {
                  this.scrollY += step;
               }

               updated = true;
            }

            if (updated) {
               --this.moveSteps;
            }

            // Because each step is the remainder divided by the steps left, the last step lands
            // exactly on summaryY; the snap also covers a distance of 0.
            if (this.moveSteps == 0) {
               this.scrollY = summaryY;
               this.scrolling = false;
            }
         }
      }

   }

   private void updateReveal() {
      // Every 800 ms, schedules the cards of all players after revealCursor at once and moves
      // revealCursor to the last seat. After that, the winner is shown only when no eligible card is
      // still moving.
      if (this.revealCursor < this.playerCount - 1) {
         long now = System.currentTimeMillis();
         if (now - this.revealTimer >= 800L) {
            for(int i = this.revealCursor + 1; i < this.players.length; ++i) {
               if (!this.players[i].outOfRound) {
                  for(int j = 0; j < this.players[i].cards.length; ++j) {
                     this.players[i].cards[j].scheduleMove(cardSlots[i][j][0], cardSlots[i][j][1]);
                  }
               }

               // revealCursor advances over players out of the round too, so it ends at the last
               // index.
               this.revealCursor = i;
            }

            this.revealTimer = System.currentTimeMillis();
         }
      } else if (!this.allRevealed) {
         // Starts true, and any moving card of an eligible player clears it, so the check repeats
         // each tick until all have stopped.
         this.allRevealed = true;

         for(int i = 0; i < this.players.length; ++i) {
            if (!this.players[i].outOfRound) {
               for(int j = 0; j < this.players[i].cards.length; ++j) {
                  if (this.players[i].cards[j].moving) {
                     this.allRevealed = false;
                     break;
                  }
               }
            }
         }

         if (this.allRevealed) {
            this.showWinner();
         }
      }

   }

   private void updateAntes() {
      // Every 300 ms one more player's ante moves to the table, then turns begin.
      if (this.anteIndex < this.playerCount) {
         long now = System.currentTimeMillis();
         if (now - this.anteTimer >= 300L) {
            this.players[this.anteIndex].moveChipsToTable(this.ante);
            ++this.anteIndex;
            this.anteTimer = System.currentTimeMillis();
         }
      } else {
         // chooseNextPlayer moves to state 3, so this branch runs once.
         this.chooseNextPlayer();
      }

   }

   /**
    * Keeps the current-player cursor animating while turns run.
    */
   private void updateCursor() {
      this.currentCharSprite.setSequence(0);
      this.currentCharSprite.update();
   }

   /**
    * Every 300 ms deals one card to the next player in turnOrder, going around the table once for
    * each of the three cards.
    */
   private void updateDeal() {
      if (this.dealIndex < this.playerCount * 3) {
         long now = System.currentTimeMillis();
         if (now - this.dealTimer >= 300L) {
            // Deal starts with the player after the lead player
            int targetOrder = (this.leadPlayer.turnOrder + 1 + this.dealIndex) % this.playerCount;
            int slot = 0;

            // The match's seatIndex then indexes players, so seatIndex must equal the player's array
            // position.
            for(int i = 0; i < this.players.length; ++i) {
               if (this.players[i].turnOrder == targetOrder) {
                  slot = this.players[i].seatIndex;
                  break;
               }
            }

            // dealIndex 0..playerCount-1 deals card 0, the next lap card 1, then card 2.
            int card = this.dealIndex / this.playerCount;
            // Players with leftTable still use up a 300 ms tick but get no card.
            if (!this.players[slot].leftTable) {
               // Each card lands at the seat's first position, shifted by cardStepX and cardStepY
               // for each card index.
               this.players[slot].cards[card].moveTo(BettingSpot.seatPositions[slot][0][0] + this.players[slot].cardStepX * card, BettingSpot.seatPositions[slot][0][1] + this.players[slot].cardStepY * card);
               if (PokerCanvas.instance.musicOn) {
                  this.cardSound.play();
               }
            }

            ++this.dealIndex;
            this.dealTimer = System.currentTimeMillis();
            return;
         }
      } else {
         // Antes begin on the tick after the last deal, without waiting for the cards to stop
         // moving.
         this.beginAntes();
      }

   }

   /**
    * The hand sprite animates in every dice phase; phase 1 has no step here and waits for the
    * human's input.
    */
   private void updateDice() {
      this.handSprite.setSequence(0);
      this.handSprite.update();
      switch(this.dicePhase) {
      case 0:
         this.updateRollDice();
         break;
      case 2:
         this.updateAssignDice();
         break;
      case 3:
         this.updateCompare();
         break;
      default:
         break;
      }

      for(int i = 0; i < this.playerCount; ++i) {
         this.dice[i].update();
      }

   }

   /**
    * Sends one die every 400 ms to its place in the row; the first tick only starts the timer.
    */
   private void updateRollDice() {
      if (this.diceIndex < this.playerCount) {
         if (this.diceTimer == 0L) {
            this.diceTimer = System.currentTimeMillis();
         }

         long now = System.currentTimeMillis();
         if (now - this.diceTimer >= 400L) {
            this.dice[this.diceIndex].moveTo(diceStartX + diceSpacing * this.diceIndex, diceY);
            if (PokerCanvas.instance.musicOn) {
               this.cardSound.play();
            }

            ++this.diceIndex;
            this.diceTimer = System.currentTimeMillis();
         }
      }

      // Runs once all dice are sent and the last one has stopped; the human then chooses, starting
      // at die 0. This is reached only in dicePhase 0, so the message is added once.
      if (this.diceIndex == this.playerCount && !this.dice[this.playerCount - 1].moving) {
         this.dicePhase = 1;
         this.players[0].selectedSeat = 0;
         this.floatingTexts.add(PokerCanvas.instance.systemInfo.getString("log.Dice"));
      }

   }

   /**
    * Waits until every player's selectedSeat differs from -1, then sends the human's chosen die to
    * seat 0's middle slot first.
    */
   private void updateAssignDice() {
      boolean finished = true;

      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i].selectedSeat == -1) {
            finished = false;
            break;
         }
      }

      if (finished) {
         this.dicePhase = 3;
         this.dice[this.players[0].selectedSeat].scheduleMove(cardSlots[0][1][0], cardSlots[0][1][1]);
         // The other players' dice follow one per tick from updateCompare.
         this.diceMoveIndex = 1;
      }

   }

   /**
    * Sends one player's die per tick to its middle slot, then waits until all dice are face up and
    * still. After 400 ms it marks the lead, and after 400 ms more it sends the dice off and starts
    * the round once they arrive.
    */
   private void updateCompare() {
      if (this.diceMoveIndex < this.playerCount) {
         this.dice[this.players[this.diceMoveIndex].selectedSeat].scheduleMove(cardSlots[this.diceMoveIndex][1][0], cardSlots[this.diceMoveIndex][1][1]);
         ++this.diceMoveIndex;
      }

      boolean stationary = true;

      for(int i = 0; i < this.dice.length; ++i) {
         if (!this.dice[i].faceUp || this.dice[i].moving) {
            stationary = false;
            break;
         }
      }

      if (stationary && this.resultTimer == 0L) {
         this.resultTimer = System.currentTimeMillis();
      }

      if (this.resultTimer != 0L && !this.showResult && System.currentTimeMillis() - this.resultTimer > 400L) {
         int highestIndex = 0;
         int highestRank = 0;

         int i;
         for(i = 0; i < this.dice.length; ++i) {
            // Only a strictly higher rank replaces the pick, so ties go to the lower index, though
            // the die values are distinct.
            if (this.dice[i].rank > highestRank) {
               highestRank = this.dice[i].rank;
               highestIndex = i;
            }
         }

         // The lead is the player whose selectedSeat names the winning die, so the human's choice
         // decides who leads.
         for(i = 0; i < this.players.length; ++i) {
            if (this.players[i].selectedSeat == highestIndex) {
               this.leadPlayer = this.players[i];
               break;
            }
         }

         this.showResult = true;
         // Restarted here so that the dice leave 400 ms after the badge appears.
         this.resultTimer = System.currentTimeMillis();
      }

      if (this.resultTimer != 0L && this.showResult && System.currentTimeMillis() - this.resultTimer > 400L) {
         if (!this.resultApplied) {
            for(int i = 0; i < this.dice.length; ++i) {
               this.dice[i].moveTo(seatTargets[this.leadPlayer.seatIndex][0], seatTargets[this.leadPlayer.seatIndex][1]);
            }

            this.resultApplied = true;
         }

         if (this.resultApplied) {
            boolean arrived = true;

            for(int i = 0; i < this.dice.length; ++i) {
               if (this.dice[i].moving) {
                  arrived = false;
                  break;
               }
            }

            // startRound changes the state to 1, which stops this check from running again.
            if (arrived) {
               this.startRound();
            }
         }
      }

   }

   /**
    * Bit 0 opens the menu from any other state and remembers that state; inside the menu,
    * handleMenuInput treats the same bit as resume.
    */
   public void handleInput(BitFlags flags) {
      if (this.state != 7 && flags.hasBit(0)) {
         this.previousState = this.state;
         this.state = 7;
      } else {
         switch(this.state) {
         case 0:
            this.handleDiceInput(flags);
            break;
         case 3:
            this.handleTurnInput(flags);
            break;
         case 5:
            this.handleWinnerInput(flags);
            break;
         case 6:
            this.handleSummaryInput(flags);
            break;
         case 7:
            this.handleMenuInput(flags);
            break;
         case 8:
            this.handleWinInput(flags);
            break;
         case 9:
            this.handleLoseInput(flags);
            break;
         default:
            break;
         }

      }
   }

   private void handleWinInput(BitFlags flags) {
      if (this.winDone && !flags.isEmpty()) {
         // Both routes go back through PokerCanvas.transitionTo, to LevelMenu for level tables and
         // to MenuScreen otherwise.
         if (this.levelTable) {
            // Raises unlockedLevel to the next level only when that is higher than the stored value
            // and below 5. For example, finishing level 2 stores 3, while finishing level 4 stores
            // nothing.
            if (PokerCanvas.instance.unlockedLevel < LevelMenu.getInstance().selectedLevel + 1 && LevelMenu.getInstance().selectedLevel + 1 < 5) {
               PokerCanvas.instance.unlockedLevel = LevelMenu.getInstance().selectedLevel + 1;
               PokerCanvas.instance.saveRecord();
            }

            PokerCanvas.instance.transitionTo(LevelMenu.getInstance(), null);
         } else {
            PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
         }
      }

   }

   /**
    * Any key leaves once the lose animation has ended; nothing is saved.
    */
   private void handleLoseInput(BitFlags flags) {
      if (this.loseDone && !flags.isEmpty()) {
         if (this.levelTable) {
            PokerCanvas.instance.transitionTo(LevelMenu.getInstance(), null);
         } else {
            PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
         }
      }

   }

   /**
    * Bits 5 and 6 move the selection, wrapping within 0..1. Bit 2 confirms: 0 leaves for
    * MenuScreen even from a level table, and 1 restores previousState.
    */
   private void handleMenuInput(BitFlags flags) {
      if (flags.hasBit(5)) {
         --this.menuSelection;
         if (this.menuSelection < 0) {
            this.menuSelection = 1;
         }
      } else if (flags.hasBit(6)) {
         ++this.menuSelection;
         if (this.menuSelection > 1) {
            this.menuSelection = 0;
         }
      } else if (flags.hasBit(2)) {
         switch(this.menuSelection) {
         case 0:
            PokerCanvas.instance.transitionTo(MenuScreen.getInstance(), null);
            return;
         case 1:
            this.state = this.previousState;
         }
      } else if (flags.hasBit(0)) {
         this.state = this.previousState;
      }

   }

   /**
    * Summary keys are handled by the human's OrderScreen.
    */
   private void handleSummaryInput(BitFlags flags) {
      ((OrderScreen)this.players[0]).handleSummaryInput(flags);
   }

   private void handleWinnerInput(BitFlags flags) {
      ((OrderScreen)this.players[0]).handleWinnerInput(flags);
   }

   /**
    * Keys are ignored during opponents' turns.
    */
   private void handleTurnInput(BitFlags flags) {
      if (this.activePlayer == this.players[0]) {
         ((OrderScreen)this.players[0]).handleTurnInput(flags);
      }

   }

   /**
    * Only dicePhase 1, the human's pick, takes keys.
    */
   private void handleDiceInput(BitFlags flags) {
      switch(this.dicePhase) {
      case 1:
         ((OrderScreen)this.players[0]).handleInput(flags);
         break;
      default:
         break;
      }

   }

   public void handleRelease(BitFlags flags) {
   }

   /**
    * Releases the images loaded in enter and setupDice; the sprites, followBackImage and
    * menuButtonImage stay on the singleton. The sounds are closed under the same musicOn check
    * that created them.
    */
   public void exit() {
      this.backgroundImage = ImageCache.unload(this.backgroundImage);
      this.bankerImage = ImageCache.unload(this.bankerImage);
      this.nextButtonImage = ImageCache.unload(this.nextButtonImage);
      this.quitButtonImage = ImageCache.unload(this.quitButtonImage);
      this.summaryBackImage = ImageCache.unload(this.summaryBackImage);
      if (PokerCanvas.instance.musicOn) {
         this.chipSound.close();
         this.chipSound = null;
         this.cardSound.close();
         this.cardSound = null;
         this.victorySound.close();
         this.victorySound = null;
      }

      this.active = false;
   }
}
