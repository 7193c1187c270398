/*
 * Wraps zxing's MaxiCode decoder and repackages its output as a BarcodeData.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * Decodes a sampled MaxiCode grid, through zxing's MaxiCode decoder.
 */
public final class MaxiCodeDecoder {
    /**
     * One decoder per instance; decode reuses it on every call.
     */
    public final Decoder decoder = new Decoder();

    public BarcodeData decode(BitMatrix bits, Map hints) throws ChecksumException, FormatException {
        DecoderResult result = decoder.decode(bits, hints);
        // Copies the raw bytes, text, byte segments and error-correction level. Checksum and
        // format failures propagate to the caller unchanged.
        return new BarcodeData(result.getRawBytes(), result.getText(), result.getByteSegments(), result.getECLevel());
    }
}
