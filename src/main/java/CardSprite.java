import javax.microedition.lcdui.Graphics;

/**
 * One 54x73 playing card, also used as a face-down card of the banker cut. It slides to a target
 * like ChipSprite; scheduleMove slides it and then turns it face up. An ace is kept as rank 14.
 * faceUp tells that the owner has seen the card; its face is drawn only once scheduleMove has
 * turned it, so an opponent's look stays hidden until the showdown.
 */
public class CardSprite {

	public static final int WIDTH = 54;
	public static final int HEIGHT = 73;
	/**
	 * Pixels covered per step, as in ChipSprite.
	 */
	private static final int PIXELS_PER_STEP = 40;

	public int suit;
	public int rank;
	public boolean faceUp;
	public boolean moving;
	public BettingSpot owner;
	private boolean faceShown;
	private boolean turnOnArrival;
	private int posX;
	private int posY;
	private int targetX;
	private int targetY;
	private int stepsLeft;
	private ImageCache faceImage;
	private ImageCache backImage;

	public CardSprite(int index, int suit, int rank, boolean faceUp, int backStyle) {
		this.suit = suit;
		this.rank = rank == 1 ? 14 : rank;
		this.faceUp = faceUp;
		faceShown = faceUp;
		// cards.png holds the faces in 13 columns (2 to ace) and 4 rows (suits).
		faceImage = ImageCache.load("cards.png");
		backImage = ImageCache.load("cardBack" + backStyle + ".png");
	}

	public void setPosition(int x, int y) {
		posX = targetX = x;
		posY = targetY = y;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public void moveTo(int x, int y) {
		targetX = x;
		targetY = y;
		stepsLeft = (Util.approxDistance(posX, posY, x, y) + PIXELS_PER_STEP - 1) / PIXELS_PER_STEP;
		turnOnArrival = false;
		moving = true;
	}

	public void scheduleMove(int x, int y) {
		moveTo(x, y);
		turnOnArrival = true;
	}

	public void update() {
		if (moving) {
			// Each step covers an even share of what is left; the last one lands on the target.
			if (stepsLeft > 0) {
				posX += (targetX - posX) / stepsLeft;
				posY += (targetY - posY) / stepsLeft;
				stepsLeft--;
			}
			if (stepsLeft <= 0) {
				setPosition(targetX, targetY);
				moving = false;
				if (turnOnArrival) faceUp = faceShown = true;
			}
		}
	}

	public void draw(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		if (faceShown) {
			g.drawRegion(faceImage.image, (rank - 2) * WIDTH, suit * HEIGHT, WIDTH, HEIGHT, 0, posX, posY, 0);
		} else {
			g.drawImage(backImage.image, posX, posY, 0);
		}
	}

	/**
	 * Returns a value that occurs more than once, or 0 when all differ.
	 */
	public static int findRepeatedValue(int[] values) {
		for (int i = 0; i < values.length; i++) {
			for (int j = i + 1; j < values.length; j++) {
				if (values[i] == values[j]) return values[i];
			}
		}
		return 0;
	}

	public static boolean allEqual(int[] values) {
		for (int i = 1; i < values.length; i++) {
			if (values[i] != values[0]) return false;
		}
		return true;
	}

	/**
	 * The 2-3-5 hand: the ranks 2, 3 and 5 are all there.
	 */
	public static boolean hasAllPrimes235(int[] ranks) {
		boolean two = false, three = false, five = false;
		for (int i = 0; i < ranks.length; i++) {
			if (ranks[i] == 2) two = true;
			if (ranks[i] == 3) three = true;
			if (ranks[i] == 5) five = true;
		}
		return two && three && five;
	}
}
