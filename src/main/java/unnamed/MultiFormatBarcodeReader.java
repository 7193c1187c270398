/*
 * Builds the list of one-dimensional ZXing readers once, in the constructor, and tries them in
 * that order for each row, returning the first result. With no hints, or no matching formats, it
 * falls back to all eight readers. reset forwards to each reader in the list.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.MultiFormatUPCEANReader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.rss.RSS14Reader;
import com.google.zxing.oned.rss.expanded.RSSExpandedReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Row reader that picks its readers from the possible-formats hint and passes each row
 * through to them in turn.
 */
public final class MultiFormatBarcodeReader extends OneDReader {

    public static final OneDReader[] EMPTY_READERS = new OneDReader[0];
    public final OneDReader[] readers;

    @Override
    public void reset() {
        for (OneDReader reader : readers) {
            reader.reset();
        }
    }

    public MultiFormatBarcodeReader(Map hints) {
        // Null hints or no POSSIBLE_FORMATS entry leave possibleFormats null, which goes straight
        // to the full fallback list.
        Collection possibleFormats = hints == null ? null : (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        // Only the key's presence matters; its value is never read, so even Boolean.FALSE turns on
        // the check digit.
        boolean useCode39CheckDigit = hints != null &&
                hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;
        Collection readers = new ArrayList();
        if (possibleFormats != null) {
            // One MultiFormatUPCEANReader covers all four EAN/UPC formats and receives the whole hint map.
            if (possibleFormats.contains(BarcodeFormat.EAN_13) ||
                    possibleFormats.contains(BarcodeFormat.UPC_A) ||
                    possibleFormats.contains(BarcodeFormat.EAN_8) ||
                    possibleFormats.contains(BarcodeFormat.UPC_E)) {
                readers.add(new MultiFormatUPCEANReader(hints));
            }
            // Reader order follows these checks, not the hint collection; {CODE_128, EAN_8} gives
            // the UPC/EAN reader first, then Code128.
            if (possibleFormats.contains(BarcodeFormat.CODE_39)) {
                readers.add(new Code39Reader(useCode39CheckDigit));
            }
            if (possibleFormats.contains(BarcodeFormat.CODE_93)) {
                readers.add(new Code93Reader());
            }
            if (possibleFormats.contains(BarcodeFormat.CODE_128)) {
                readers.add(new Code128Reader());
            }
            if (possibleFormats.contains(BarcodeFormat.ITF)) {
                readers.add(new ITFReader());
            }
            if (possibleFormats.contains(BarcodeFormat.CODABAR)) {
                readers.add(new CodaBarReader());
            }
            if (possibleFormats.contains(BarcodeFormat.RSS_14)) {
                readers.add(new RSS14Reader());
            }
            if (possibleFormats.contains(BarcodeFormat.RSS_EXPANDED)) {
                readers.add(new RSSExpandedReader());
            }
        }
        // Also reached when formats are given but none of them is listed above, e.g. only QR_CODE;
        // this Code39Reader does not get the check-digit flag.
        if (readers.isEmpty()) {
            readers.add(new MultiFormatUPCEANReader(hints));
            readers.add(new Code39Reader());
            readers.add(new CodaBarReader());
            readers.add(new Code93Reader());
            readers.add(new Code128Reader());
            readers.add(new ITFReader());
            readers.add(new RSS14Reader());
            readers.add(new RSSExpandedReader());

        }
        // The zero-length array lets toArray allocate one of the right size and type.
        this.readers = (OneDReader[]) readers.toArray(EMPTY_READERS);
    }

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map hints) throws NotFoundException {
        // Each ReaderException is swallowed so the next reader gets the same row; when all fail,
        // ZXing's shared NotFoundException instance is thrown.
        for (OneDReader barcodeReader : this.readers) {
            try {
                return barcodeReader.decodeRow(rowNumber, row, hints);
            } catch (ReaderException e) {
                // try the next reader
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
