/*
 * Declares a decoder that turns a BarcodeImage into a DecodedBarcode, with or without a hints map,
 * reporting failure through ZXing's checksum, format and not-found exceptions, plus a reset
 * method.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

public abstract interface BarcodeReader
{
	public abstract DecodedBarcode decode(BarcodeImage image) throws ChecksumException, FormatException, NotFoundException;

	public abstract DecodedBarcode decodeWithHints(BarcodeImage image, Map hints) throws ChecksumException, FormatException, NotFoundException;

	public abstract void reset();
}
