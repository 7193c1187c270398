/*
 * Decodes an 84-bit field into parenthesised text: appendField(8), then appendFormatted(48, 20),
 * then an optional date from the 16 bits at position 68. Input of any other size raises
 * NotFoundException. The overrides split a units value at 100000, so 312345 gives header "(" +
 * weightAi + "3)" and value 12345.
 */
package unnamed;

import com.google.zxing.NotFoundException;

/**
 * Decode AI = 01 (weight)
 */
public final class Ai01Decoder extends ZeroPaddedFormatter {

  public Ai01Decoder(BitArray information, String weightAi, String dateAi) {
    super(information);
    this.dateAi = dateAi;
    this.weightAi = weightAi;
  }

  public final String weightAi;
  public final String dateAi;

  @Override
  public String decode() throws NotFoundException {
    // 84 bits
    if (getInformation().getSize() != 84) {
      throw NotFoundException.getNotFoundInstance();
    }

    StringBuilder buf = new StringBuilder();

    appendField(buf, 8);

    appendFormatted(buf, 48, 20);

    // 16 bits
    appendDate(buf, 68);
    return buf.toString();
  }

  @Override
  public void appendHeader(StringBuilder buf, int units) {
    buf.append('(');
    buf.append(weightAi);
    buf.append(units / 100000);
    buf.append(')');
  }

  public final void appendDate(StringBuilder buf, int currentPos) {
    int h = getBitArray().getBits(currentPos, 16);
    // This value marks an absent date, so nothing is written, not even the parenthesised date AI.
    if (h == 38400) {
      return; // no date in this one
    }

    buf.append('(');
    buf.append(dateAi);
    buf.append(')');

    // The value packs ((year * 12) + month - 1) * 32 + day. For example, 2125 gives day 13, month
    // 66 % 12 + 1 = 7 and year 5, appended as 050713.
    int d = h % 32;
    h /= 32;
    int m = h % 12 + 1;
    h /= 12;
    int y = h;
    // Build the string
    if (y / 10 == 0) {
      buf.append('0');
    }
    buf.append(y);

    if (m / 10 == 0) {
      buf.append('0');
    }
    buf.append(m);

    if (d / 10 == 0) {
      buf.append('0');
    }
    buf.append(d);
  }

  @Override
  public int computeValue(int units) {
    return units % 100000;
  }
}
