/*
 * Decodes exactly 60 information bits and rejects any other length as not found. It appends one
 * field and then one formatted run to a single string.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public abstract class ExpandedNumericDecoder extends ZeroPaddedFormatter {

    public ExpandedNumericDecoder(BitArray information) {
        super(information);
    }

    @Override
    public String decodeInformation() throws NotFoundException {
        if (this.getBits().getSize() != 60) {
            throw NotFoundException.getNotFoundInstance();
        }

        StringBuilder buff = new StringBuilder();
        this.appendField(buff, 5);
        this.appendFormatted(buff, 45, 15);
        return buff.toString();
    }
}
