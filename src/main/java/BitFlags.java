/**
 * A set of numbered bits in one long: the keys pressed or released during a frame, and the
 * alignment flags of Util.drawDigits.
 */
public class BitFlags {

	private long bits;

	public BitFlags() {
	}

	public BitFlags(long bits) {
		this.bits = bits;
	}

	// 置位或清零
	public void setBit(int bit, int value) {
		if (value != 0) {
			bits |= 1L << bit;
		} else {
			bits &= ~(1L << bit);
		}
	}

	public boolean hasBit(int bit) {
		return (bits & (1L << bit)) != 0;
	}

	public boolean isEmpty() {
		return bits == 0;
	}

	public void clear() {
		bits = 0;
	}

	public long getBits() {
		return bits;
	}
}
