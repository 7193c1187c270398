/*
 * Decodes a bit stream into text using three character encodings: a numeric mode that reads pairs
 * of digits, an alphanumeric mode with 5- and 6-bit codes, and a byte mode with 5-, 7- and 8-bit
 * codes. decodeAll calls decodeSegment repeatedly. Each call seeds the shared resultBuilder with
 * any value carried from the previous segment, hands the start position to bitSource, and lets
 * decodeLoop pick a per-mode loop by bitSource.c() and bitSource.d(). Each mode loop reads
 * characters while its canRead check passes, then consumes a terminator or switch pattern and
 * makes the matching bitSource calls. Every read goes through readBitsFrom and is bounded by
 * bits.g().
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class AlphanumericDecoder {

    /**
     * The mode loops take their read position from a() and pass each character's next index to
     * h().
     */
    public final tc0 bitSource =  new tc0();
    public final em bits;
    /**
     * Cleared at the start of each decodeSegment call and appended to by all three mode loops, so
     * their output joins into one string per segment.
     */
    public final StringBuilder resultBuilder = new StringBuilder()
           ;

    public AlphanumericDecoder(em bits) {
        this.bits = bits;
    }

    /**
     * Decodes segments until one ends at the index it started from. Each segment's text goes
     * through StringDecoder.decode and is appended to pendingBuilder, whose whole contents are
     * returned. A segment's numeric value, if any, becomes a string placed at the front of the
     * next segment's text.
     */
    public String decodeAll(
            StringBuilder pendingBuilder, int currentBitPosition
    ) throws FormatException, NotFoundException {
        String remyData = null;
        for (;;) {
            DecodeResult decodeResult = decodeSegment(currentBitPosition, remyData);

            String data = StringDecoder.decode(decodeResult.getText());
            if (data != null) {
                pendingBuilder.append(data);
            }

            remyData = decodeResult.hasValue() ? String.valueOf(decodeResult.getValue())  : null;

            // An unchanged index means the last segment consumed no bits; without this check the
            // loop would not end.
            if (currentBitPosition == decodeResult.getNextIndex()) {
                return pendingBuilder.toString();
            }
            currentBitPosition = decodeResult.getNextIndex();
        }
    }


    /**
     * Reads one alphanumeric character: 5 bits first, and only if those are not a digit or '$'
     * code, 6 bits from the same start. The returned index is position plus the bits used.
     */
    public final AlphaCharResult readAlphaPair(int position) {
        int   alphaCharAsAscii1 = readBits(position, 5);
        if (alphaCharAsAscii1 == 0x0f) {
            return new AlphaCharResult(position += 5, '$');
        }

        // Codes 5 to 14 become '0' to '9'; for example 7 gives 7 + 48 - 5 = 50, which is '2'.
        if (alphaCharAsAscii1 >= 5 && alphaCharAsAscii1 < 15) {
             alphaCharAsAscii1 += 48;
            return new AlphaCharResult(position += 5,
                    (char) (alphaCharAsAscii1 - 5));
        }

        int alphaCharAsAscii2 = readBits(position, 6);

        // Codes 32 to 57 plus 33 give 65 to 90, the letters 'A' to 'Z'; for example 35 gives 'D'.
        if (alphaCharAsAscii2 >= 32 &&
                alphaCharAsAscii2 < 58) {
            alphaCharAsAscii2 += 33;
            return new AlphaCharResult(position += 6,
                    (char) (alphaCharAsAscii2));
        }

        // After canReadAlpha passes, only 6-bit values 32 to 62 get here, so the default branch is
        // reached only without that check.
        switch (alphaCharAsAscii2) {
            case 58:
                return new AlphaCharResult(position += 6,
                        '*');
            case 59:
                return new AlphaCharResult(position += 6,
                         ',');
            case 60:
                return new AlphaCharResult(position += 6,
                        '-');
            case 61:
                return new AlphaCharResult(position += 6,
                        '.');
            case 62:
                return new AlphaCharResult(position += 6,
                        '/');
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + alphaCharAsAscii2);
        }
    }

    /**
     * Decodes one segment from currentBitPosition. The result carries the position reached, the
     * built text and, if the mode loop returned one, its numeric value.
     */
    public DecodeResult decodeSegment(int currentBitPosition, String remyData) throws FormatException {
        resultBuilder.setLength(0);
        // A value carried from the previous segment becomes the first text of this one.
        if (remyData != null) {
            resultBuilder.append(remyData);
        }

        bitSource.h(currentBitPosition);

        DecodeResult result = decodeLoop();

        // Without a finished result carrying a value, the segment still returns the position and
        // text reached.
        if (result != null && result.hasValue()) {
            return new DecodeResult(bitSource.a(), resultBuilder.toString(), result.getValue());
        } else {
            return new DecodeResult(bitSource.a(), resultBuilder.toString());
        }
    }


    /**
     * Reads one byte-mode character, trying 5, then 7, then 8 bits from the same start. An 8-bit
     * code outside 232 to 252 throws FormatException.
     */
    public final AlphaCharResult readByteChar(int position) throws FormatException {
        int  alphaCharAsAscii1 = readBits(position, 5);
        if (alphaCharAsAscii1 == 0x0f) {
            return new AlphaCharResult(position += 5, '$');
        }

        if (alphaCharAsAscii1 >= 5 && alphaCharAsAscii1 < 15) {
            // [5..15) maps to ['0'..'9']
            alphaCharAsAscii1 += 48;
            return new AlphaCharResult(position += 5,
                    (char) (alphaCharAsAscii1 - 5));
        }

        int   alphaCharAsAscii2 = readBits(position, 7);

        // Codes 64 to 89 plus one give 'A' to 'Z'. Codes 90 to 115 plus seven give 97 to 122, 'a'
        // to 'z'; for example 100 becomes 107, 'k'.
        if (alphaCharAsAscii2 >= 64 && alphaCharAsAscii2 < 90) {
            alphaCharAsAscii2++;
            return new AlphaCharResult(position += 7,
                    (char) (alphaCharAsAscii2));
        } else if (alphaCharAsAscii2 >= 90 && alphaCharAsAscii2 < 116) {
            alphaCharAsAscii2 += 7;
            return new AlphaCharResult(position += 7,
                    (char) (alphaCharAsAscii2));
        }

        // Reached only when neither shorter code matched; canReadByte accepts exactly the 8-bit
        // values 232 to 252 listed below.
        int   alphaCharAsAscii3 = readBits(position, 8);
         char c;
        switch (alphaCharAsAscii3) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new AlphaCharResult(position += 8, c);
    }

    /**
     * Reads a pair of digits as one 7-bit value minus 8, split by 11 into two results; for example
     * 52 gives 44, so 4 and 0. When fewer than 7 bits remain, it reads 4 bits instead and returns
     * bits.g() as the next index.
     */
    public final GridPosition readDoubleAlphaPair(int position) throws FormatException {
        int end = position + 7;
        if (end > bits.g()) {
            int lastDigit = readBits(position, 4);
            // In the short form, 0 gives 10 in both slots, and any other value v gives v - 1 with
            // 10 in the second slot.
            if (lastDigit == 0) {
                return new GridPosition(bits.g(), 10, 10);
            }
            return new GridPosition(bits.g(), lastDigit - 1, 10);
        }

        // canReadPair rejects a 7-bit value whose first four bits are all zero, which is any value
        // below 8, so after that check the subtraction never goes negative.
        int   firstDigit = readBits(position, 7) - 8;
        int  secondDigit = firstDigit / 11;
        int  lastDigit = firstDigit % 11;
        return new GridPosition(end, secondDigit, lastDigit);
    }


    /**
     * True only when at least three bits remain and all three are zero; a shorter tail is never a
     * terminator.
     */
    public final boolean isTerminator(int position) {
        int  end = position + 3;
        if (end > bits.g()) {
            return false;
        }
        for (int i = position; i < end; i++) {
            if (bits.c(i)) {
                return false;
            }
        }
        return true;
    }



    /**
     * Needs at least one bit left, then checks up to five bits: bits 0, 1, 3 and 4 must be zero
     * and bit 2 set. Bits at or past bits.g() are skipped, so near the end a short run of zeros
     * also passes, for example two remaining zero bits.
     */
    public final boolean isAlphaSwitch(int position) {
        int  maxEndOfData =  position + 1;
        if ((maxEndOfData) > bits.g()) {
            return false;
        }
        for (int i = 0; i < 5 && i + position < bits.g(); ++i) {
            if (i == 2) {
                if (!bits.c(position + 2)) {
                    return false;
                }

            } else if (bits.c(position + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same tail rule as isAlphaSwitch, but checks up to four bits, all of which must be
     * zero.
     */
    public final boolean isByteSwitch(int position) {
        int absoluteMaxEndOfData = position + 1;
        if (absoluteMaxEndOfData > bits.g()) {
            return false;
        }
        for (int i = 0; i < 4 && i + position < bits.g(); ++i) {
            if (bits.c(position + i)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 5-bit values 5 to 15 cover the digits and '$'. A 6-bit value of 16 to 31 has a 5-bit prefix
     * of 8 to 15, already accepted above, so the second test in effect passes only 32 to 62,
     * exactly the codes readAlphaPair maps.
     */
    public final boolean canReadAlpha(int position) {
        if ((position + 5) > bits.g()) {
            return false;
        }

        int   encodedString1 =  readBits(position, 5);
        if (encodedString1 >= 5 && encodedString1 < 16) {
            return true;
        }

        if (position + 6 > bits.g()) {
            return false;
        }

        int   encodedString2 = readBits(position, 6);
        return encodedString2 >= 16 && encodedString2 < 63; // 63 not included
    }

    /**
     * Accepts the same code ranges readByteChar maps, testing each width only when enough bits
     * remain.
     */
    public final boolean canReadByte(int position) {
        if (position + 5 > bits.g()) {
            return false;
        }

        int  alphaPair1 = readBits(position, 5);
        if (alphaPair1 >= 5 && alphaPair1 < 16) {
            return true;
        }

        if (position + 7 > bits.g()) {
            return false;
        }

        int   alphaPair2 = readBits(position, 7);
        if (alphaPair2 >= 64 && alphaPair2 < 116) {
            return true;
        }

        if (position + 8 > bits.g()) {
            return false;
        }

        int  alphaPair3 = readBits(position, 8);
        return alphaPair3 >= 232 && alphaPair3 < 253;
    }

    /**
     * With fewer than seven bits left, a pair needs four; otherwise the pair is readable unless
     * its first four bits are all zero.
     */
    public final boolean canReadPair(int end) {
        if ((end + 7) > bits.g()) {
            return (end  + 4) <= bits.g();
        }

        for (int i = end; i < end + 3; i++) {
            if (bits.c(i)) {
                return true;
            }
        }

        return bits.c(end + 3);
    }

    /**
     * Reads alphanumeric characters until one reports isEnd() or the next bits are no valid code.
     * After that, a terminator consumes three bits, and an alpha switch consumes five bits or
     * whatever remains.
     */
    public final StepResult decodeAlphaLoop() {
        while (canReadAlpha(bitSource.a())) {
            AlphaCharResult alphaCharResult = readAlphaPair(bitSource.a());
            bitSource.h(alphaCharResult.getNextIndex());

            // This result comes back finished, so decodeLoop returns it at once.
            if (alphaCharResult.isEnd()) {
                return new StepResult(
                        new DecodeResult(bitSource.a(),
                        resultBuilder.toString()), true);
            } else {
                resultBuilder.append(alphaCharResult.getValue());
            }
        }

        if (isTerminator(bitSource.a())) {
            bitSource.b(3);
            bitSource.g();
        } else if (isAlphaSwitch(bitSource.a())) {
            // Limits the skip so the position never moves past bits.g().
            if (bitSource.a() + 5 < bits.g()) {
                bitSource.b(5);
            } else {
                bitSource.h(bits.g());
            }
            bitSource.f();
        }

        return new StepResult(false);
    }

    /**
     * Follows the same steps as decodeAlphaLoop for byte-mode characters, calling bitSource.e()
     * instead of f() after a switch pattern.
     */
    public final StepResult decodeByteLoop() throws FormatException {
        while (canReadByte(bitSource.a())) {
            AlphaCharResult alphaCharResult = readByteChar(bitSource.a());
            bitSource.h(alphaCharResult.getNextIndex());

            if (alphaCharResult.isEnd()) {
                return new StepResult(
                        new DecodeResult(bitSource.a(),
                        resultBuilder.toString()), true);
            } else {
                resultBuilder.append(alphaCharResult.getValue());
            }
        }

        if (isTerminator(bitSource.a())) {
            bitSource.b(3);
            bitSource.g();
        } else if (isAlphaSwitch(bitSource.a())) {
            if (bitSource.a() + 5 < bits.g()) {
                bitSource.b(5);
            } else {
                bitSource.h(bits.g());
            }
            bitSource.e();
        }

        return new StepResult(false);
    }

    /**
     * Reads digit pairs, appending each digit until a pair is flagged by isRowFull or
     * isColumnFull. A row flag ends the step at once, carrying the column as the value unless the
     * column is flagged too. A column flag ends the step after the row digit is appended.
     */
    public final StepResult decodeNumericLoop() throws FormatException {
        while (canReadPair(bitSource.a())) {
            GridPosition pair = readDoubleAlphaPair(bitSource.a());
            bitSource.h(pair.getNextIndex());

            if (pair.isRowFull()) {
                return new StepResult(pair.isColumnFull() ?
                        new DecodeResult(bitSource.a(), resultBuilder.toString()) :
                        new DecodeResult(bitSource.a(), resultBuilder.toString(), pair.getColumn()), true);
            }
            resultBuilder.append(pair.getRow());

            if (pair.isColumnFull()) {
                return new StepResult(
                        new DecodeResult(bitSource.a(),
                        resultBuilder.toString()), true);
            }
            resultBuilder.append(pair.getColumn());
        }

        // Four zero bits after the last pair are consumed along with the e() call; decodeLoop then
        // picks a loop again by bitSource.c() and d().
        if (isByteSwitch(bitSource.a())) {
            bitSource.e();
            bitSource.b(4);
        }

        return new StepResult(false);
    }

    /**
     * Runs the loop chosen by the bitSource flags until a step finishes or leaves the position
     * unchanged. The second stop keeps a step that consumed nothing from repeating forever.
     */
    public final DecodeResult decodeLoop() throws FormatException {
        do {
            int oldPosition = bitSource.a();
            StepResult result;
            if(bitSource.c()) {
                result = decodeAlphaLoop();
            } else if(bitSource.d()) {
                result = decodeByteLoop();
            } else {
                result = decodeNumericLoop();
            }
            boolean endOfData = result.isFinished();

            boolean currentPositionChanged =  oldPosition != bitSource.a();
            if (currentPositionChanged ||
                    endOfData) {

                if (endOfData) {
                    return result.getResult();
                }
            } else {
                return result.getResult();
            }
        } while (true);
    }


    /**
     * Reads n bits from offset as an unsigned number, with the first bit most significant; bits 1,
     * 0, 1 with n = 3 give 5. Callers here pass n of at most 8.
     */
    public static int readBitsFrom(em bits, int offset, int n) {
        int result = 0;

        for (int i = 0; i < n; i++) {
            boolean bitSet =  bits.c(offset + i);
            if (bitSet) {
                int bitIndex = n - i - 1;
                int bitValue = 1 << bitIndex;
                result |= bitValue;
            }
        }

        return result;
    }

    public int readBits(int position, int size) {
        return readBitsFrom(bits, position, size);
    }

}
