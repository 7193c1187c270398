/*
 * Decodes a MaxiCode symbol from an image that holds only the code and no surrounding content. It
 * takes the bounding rectangle of the set pixels, samples a 30-column by 33-row module grid from
 * it, and passes that grid to MaxiCodeDecoder. The result carries no location points, and the
 * decoder's getLanguage value, when present, is stored as error-correction-level metadata. reset
 * has no state to clear, so one instance can be reused across images.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * <p>Reads MaxiCode barcodes.</p>
 */
public final class MaxiCodeReader implements BarcodeReader {
	
	public static final Point2[] EMPTY_POINTS = new Point2[0];
	
	public final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

	/**
	 * Locates and decodes a MaxiCode in an image.
	 */
	@Override
	public DecodedBarcode decode(BarcodeImage image) throws ChecksumException, FormatException, NotFoundException {
		return decodeWithHints(image, null);
  }

	@Override
  public DecodedBarcode decodeWithHints(BarcodeImage image, Map hints)
      throws NotFoundException, ChecksumException, FormatException {
		BitMatrix bits = sampleGrid(image.getMatrix());
    BarcodeData barcodeData = decoder.decode(bits, hints);
    DecodedBarcode result = new DecodedBarcode(barcodeData.getText(), barcodeData.getData(), EMPTY_POINTS, BarcodeFormat.MAXICODE);

    String ecLevel = barcodeData.getLanguage();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

	@Override
  public void reset() {
    // do nothing
  }

  /**
   * Samples the 30x33 module grid from the enclosing rectangle of the code; odd rows are
   * shifted by half a module.
   */
	public static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
    int[] enclosingRectangle = image.getEnclosingRectangle();

    // A null rectangle means the image has no set pixel, so there is no code to sample.
    if (enclosingRectangle == null) {
			throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

	  // Now just read off the bits
	  BitMatrix bits = new BitMatrix(30, 33);
	  for (int y = 0; y < 33; y++) {
		  // Each sample is taken at the centre of its module, and odd rows move right by half a
		  // module. For example, with width 300 and height 330, row 0, column 0 reads pixel
		  // (left+5, top+5), while row 1, column 0 reads (left+10, top+15), since (0+150+150)/30
		  // is 10 and (330+165)/33 is 15.
		  int iy = top + (y * height + height / 2) / 33;
		  for (int x = 0; x < 30; x++) {
			  int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
			  if (image.get(ix, iy)) {
				  bits.set(x, y);
        }
      }
    }
	  return bits;
  }
}
