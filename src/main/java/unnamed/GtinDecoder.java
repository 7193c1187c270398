/*
 * Decodes a compressed GTIN field into text that starts with the (01) prefix, then hands the
 * remaining bits to the general decoder.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class GtinDecoder extends BaseFormatter {
   public GtinDecoder(InformationBits information)  {
      super(information);
   }
   @Override
   public String parseInformation() throws FormatException, NotFoundException  {
      StringBuilder buf = new StringBuilder();
      buf.append("(01)");
      // Marks where the GTIN digits start, just after the four-character prefix.
      int initialPosition = buf.length();
      buf.append(getDecoder().readNumber(4, 4));
      appendCompressedGtin(buf, 8, initialPosition);
      return getDecoder().decodeRemaining(buf, 48);
   }
}
