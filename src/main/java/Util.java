import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing, easing and random helpers shared by the screens.
 */
public class Util {
	
	private static Random random = new Random();

	/**
	 * This draws the characters from `start` on, wrapping lines that would be
	 * wider than `maxWidth` and breaking lines at '\n' and '$'. Only lines
	 * whose y lies within the clip rectangle are drawn. Unless `partialLines`
	 * is set, the clip height is cut down to a whole number of lines. If
	 * `outline` is set, each line gets a one pixel outline in `outlineColor`.
	 * 
	 * @param g
	 * @param chars
	 * @param font
	 * @param lineHeight
	 * @param start
	 * @param maxWidth
	 * @param x
	 * @param y
	 * @param lineSpacing
	 * @param clipX
	 * @param clipY
	 * @param clipWidth
	 * @param clipHeight
	 * @param color
	 * @param partialLines
	 * @param outline
	 * @param outlineColor
	 * @return number of characters consumed
	 */
	public static int drawWrappedText(Graphics g, char[] chars, Font font,
			final int lineHeight, int start, int maxWidth, int x, int y,
			int lineSpacing, int clipX, int clipY, int clipWidth,
			int clipHeight, int color, boolean partialLines,
			boolean outline, int outlineColor) {
		g.setFont(font);
		if (!partialLines) {
			// The clip height is cut to whole lines: with a line height of 12, spacing 2 and a
			// clip of 50, it becomes 42, which is three lines.
			clipHeight = clipHeight / (lineHeight + lineSpacing)
					* (lineHeight + lineSpacing);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		int currentPos = x;
		int currentY = y;
		int lineStart = start;
		int current = start;
		while (current >= 0 && current < chars.length) {
			final int charWidth = font.charWidth(chars[current]);
			if (currentPos + charWidth - x <= maxWidth
					&& current >= 0
					&& current < chars.length
					&& chars[current] != '\n'
					&& chars[current] != '$') {
				currentPos += charWidth;
				++current;
			} else {
				// the character right before a '\n' is left out
				int length;
				if (chars[current] == '\n') {
					length = current - lineStart - 1;
				} else {
					length = current - lineStart;
				}
				// Lines outside the clip are skipped but still advance y, so scrolling keeps the
				// layout.
				if (currentY >= clipY && currentY < clipY + clipHeight) {
					// The outline is the text drawn four times, one pixel left, up, right and
					// down, under the main text.
					if (outline) {
						g.setColor(outlineColor);
						g.drawChars(chars, lineStart, length, x - 1, currentY, 0);
						g.drawChars(chars, lineStart, length, x, currentY - 1, 0);
						g.drawChars(chars, lineStart, length, x + 1, currentY, 0);
						g.drawChars(chars, lineStart, length, x, currentY + 1, 0);
					}
					g.setColor(color);
					g.drawChars(chars, lineStart, length, x, currentY, 0);
				}
				currentPos = x;
				currentY += lineHeight + lineSpacing;
				if (chars[current] == '\n'
						|| chars[current] == '$') {
					++current;
				}
				lineStart = current;
			}
			// The text after the last break is drawn once the end of the array is reached.
			if ((current == chars.length || current == -1)
					&& currentY >= clipY && currentY < clipY + clipHeight) {
				if (outline) {
					g.setColor(outlineColor);
					g.drawChars(chars, lineStart, current - lineStart, x - 1, currentY, 0);
					g.drawChars(chars, lineStart, current - lineStart, x, currentY - 1, 0);
					g.drawChars(chars, lineStart, current - lineStart, x + 1, currentY, 0);
					g.drawChars(chars, lineStart, current - lineStart, x, currentY + 1, 0);
				}
				g.setColor(color);
				g.drawChars(chars, lineStart, current - lineStart, x, currentY, 0);
			}
		}
		// Returns how many characters were consumed, counted from start.
		return current - start;
	}

	/**
	 * This counts the number of lines required to accommodate the specified
	 * chars array while taking into account line wrapping and the line breaks
	 * '\n' and '$'. The font and maximum line width must be specified.
	 * 
	 * @param chars
	 * @param font
	 * @param start
	 * @param maxWidth
	 * @return count
	 */
	public static int countWrappedLines(char[] chars, Font font,
			final int start, final int maxWidth) {
		int lineWidth = 0;
		int current = start;
		int lines = 0;
		// A break counts one line and reaching the end counts one more, so "abc\n" gives 2 lines.
		// With start at or past the end, the result is 0.
		while (current >= 0 && current < chars.length) {
			final int charWidth = font.charWidth(chars[current]);
			if (lineWidth + charWidth > maxWidth || current < 0
					|| current >= chars.length
					|| chars[current] == '\n'
					|| chars[current] == '$') {
				lineWidth = 0;
				if (chars[current] == '\n'
						|| chars[current] == '$') {
					++current;
				}
				++lines;
			} else {
				lineWidth += charWidth;
				++current;
			}
			if (current == chars.length || current == -1) {
				++lines;
			}
		}
		return lines;
	}

	/**
	 * This draws the specified positive integer value.
	 * 
	 * @param graphics
	 * @param imgNumber
	 * @param value
	 * @param alignMode
	 * @param x
	 * @param y
	 * @param letterSpacing
	 * @param rowCount
	 * @param row
	 * @param showLabel
	 * @param labelImg
	 * @param minDigits
	 * @return digits
	 */
	public static int drawDigits(final Graphics graphics, final Image imgNumber,
			final int value, final long alignMode, int x, int y,
			final int letterSpacing, final int rowCount, final int row,
			final boolean showLabel, final Image labelImg, final int minDigits) {
		// The number image holds ten equal-width columns for the digits 0 to 9, and rowCount
		// rows; row selects one.
		final int letterWidth = imgNumber.getWidth() / 10;
		final int lineHeight = imgNumber.getHeight() / rowCount;
		final int digits = countDigits(value);
		final BitFlags flags = new BitFlags(alignMode);
		// Bit 0 centres horizontally and bit 1 vertically. Bit 3 aligns right and bit 5 aligns
		// bottom.
		if (flags.hasBit(0)) {
			x -= digits * (letterWidth + letterSpacing) / 2;
		}
		if (flags.hasBit(1)) {
			y -= lineHeight / 2;
		}
		if (flags.hasBit(3)) {
			x -= digits * (letterWidth + letterSpacing);
		}
		if (flags.hasBit(5)) {
			y -= lineHeight;
		}
		int digitCount = digits;
		if (digitCount < minDigits) {
			digitCount = minDigits;
		}
		// Digits are drawn from the right. For 305 and i = 2, 305 % 100 / 10 = 0. Raising
		// minDigits pads with leading zeros.
		for (int i = 1; i <= digitCount; ++i) {
			final int scale = power(10, i);
			drawDigitCell(
					graphics,
					imgNumber,
					value % scale / (scale / 10),
					x + (digitCount - i) * (letterWidth + letterSpacing), y,
					rowCount, row);
		}
		if (showLabel) {
			// The label sits 3 pixels to the right of the digits in a 7 by 15 cell. row picks
			// its 15-pixel row.
			graphics.setClip(x + digitCount * (letterWidth + letterSpacing) + 3,
					y, 7, 15);
			graphics.drawImage(labelImg,
					x + digitCount * (letterWidth + letterSpacing) + 3, y - row
					* 15, 0);
		}
		return digitCount;
	}

	private static void drawDigitCell(final Graphics graphics,
			final Image imgNumber, final int digit, final int x, final int y,
			final int rowCount, final int row) {
		final int letterWidth = imgNumber.getWidth() / 10;
		final int lineHeight = imgNumber.getHeight() / rowCount;
		// Clips to one cell, then shifts the whole image left so the wanted digit column lands at
		// x.
		graphics.setClip(x, y, letterWidth, lineHeight);
		graphics.drawImage(imgNumber, x - digit * letterWidth, y - row
				* lineHeight, 0);
	}

	private static int power(final int base, final int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; ++i) {
			result *= base;
		}
		return result;
	}

	private static int countDigits(final int value) {
		int count = 0;
		for (int i = value; i > 0; i /= 10) {
			++count;
		}
		// Zero and negative values count as one digit.
		if (count <= 0) {
			count = 1;
		}
		return count;
	}

	/**
	 * This returns the result of decreasing or increasing the value `start` by
	 * 1 / `divisor` times the absolute difference of `target` and `start`, but
	 * by at least 1.
	 * 
	 * @param start
	 * @param target
	 * @param divisor
	 * @return result
	 */
	public static int approach(int start, final int target, final int divisor) {
		// With the divisor at 1 or more the step never passes the target, and because the minimum
		// step is 1 the value always gets there. Start 0, target 100, divisor 10 gives 10. The
		// divisor must not be zero.
		if (target != start) {
			int max = Math.abs(target - start) / divisor;
			if (max < 1) {
				max = 1;
			}
			if (start > target) {
				start -= max;
			} else if (start < target) {
				start += max;
			}
		}
		return start;
	}

	/**
	 * This returns a randomly chosen integer within the closed interval
	 * {min..max}.
	 * 
	 * @param min
	 * @param max
	 * @return randomValue
	 */
	public static int randomInRange(final int min, final int max) {
		// min must not exceed max. When they are equal, min is returned without drawing a number.
		if (min != max) {
			return Math.abs(random.nextInt()) % (max - min + 1) + min;
		}
		return min;
	}

	/**
	 * This returns a randomly chosen integer within the closed interval
	 * {min..max} and not including those specified in the excludes array.
	 * 
	 * @param min
	 * @param max
	 * @param excludes
	 * @return randomValue
	 */
	public static int randomExcluding(final int min, final int max,
			final int[] excludes) {
		// At least one value in the range must not be excluded, or the draw never ends. When min
		// equals max, min is returned even if it is excluded.
		if (min != max) {
			int value;
			boolean allowed;
			do {
				allowed = true;
				value = Math.abs(random.nextInt()) % (max - min + 1)
						+ min;
				for (int i = 0; i < excludes.length; ++i) {
					if (value == excludes[i]) {
						allowed = false;
						break;
					}
				}
			} while (!allowed);
			return value;
		}
		return min;
	}
	/**
	 * This returns an approximate distance between two points.
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return distance
	 */
	public static int approxDistance(int x1, int y1, int x2, int y2) {
		// The result is (246 * larger + 102 * smaller) >> 8. For differences 4 and 3, that is (984
		// + 306) >> 8 = 5.
		x1 = x1 - x2;
		y1 = y1 - y2;
		if (x1 < 0) {
			x1 = -x1;
		}
		if (y1 < 0) {
			y1 = -y1;
		}
		// x1 becomes the larger and y1 the smaller difference
		if (x1 < y1) {
			int swap = y1;
			y1 = x1;
			x1 = swap;
		}
		return (x1 << 8) + (x1 << 3) - (x1 << 4) - (x1 << 1) + (y1 << 7) - (y1 << 5) + (y1 << 3) - (y1 << 1) >> 8;
	}
}
