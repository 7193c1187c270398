/*
 * Writes a bit field from the block as text. The raw value goes to appendHeader. The value from
 * computeValue is then appended, zero-padded to six digits.
 */
package unnamed;

public abstract class ZeroPaddedFormatter extends BaseFormatter {
  public ZeroPaddedFormatter(BitArray block) {
    super(block);
  }

  public final void appendFormatted(StringBuilder builder, int offset, int length) {
    int number = getBlock().extractValue(offset, length);
    appendHeader(builder, number);
    number = computeValue(number);
    int limit = 100000; // divisor used to left-pad the value with zeros to six digits
    // Each of the five divisors the value doesn't reach adds a zero, so 42 becomes 000042.
    for (int count = 0; count < 5; count++) {
      if (number / limit == 0) {
        builder.append('0');
      }
      limit /= 10;
    }
    builder.append(number);
  }

  public abstract int computeValue(int value);

  public abstract void appendHeader(StringBuilder builder, int value);
}
