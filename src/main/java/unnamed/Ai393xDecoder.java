/*
 * Decodes a bit field of at least 48 bits into text: a compressed GTIN, then the tag "(393" plus
 * one digit, then a three-digit number and then the text of the remaining field.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Ai393xDecoder extends BaseFormatter {

    public Ai393xDecoder(InformationBits information) {
        super(information);
    }

    @Override
    public String decodeInformation() throws FormatException, NotFoundException {
        if (getInformation().getSize() < 48) {
            throw NotFoundException.getNotFoundInstance();
        }

        StringBuilder buf = new StringBuilder();

        appendCompressedGtin(buf, 8);

        // The value read at position 48 becomes the fourth digit of the tag.
        int lastAIdigit = getGeneralDecoder().extractNumericValue(48, 2);

        buf.append("(393");
        buf.append(lastAIdigit);
        buf.append(')');

        int firstThreeDigits = getGeneralDecoder().extractNumericValue(50, 10);
        // Pads the number to three digits: 7 gives "007", 45 gives "045" and 978 stays "978".
        if (firstThreeDigits / 100 == 0) {
            buf.append('0');
        }
        if (firstThreeDigits / 10 == 0) {
            buf.append('0');
        }
        buf.append(firstThreeDigits);

        buf.append(getGeneralDecoder().decodeField(60, null).getText());

        return buf.toString();
    }
}
