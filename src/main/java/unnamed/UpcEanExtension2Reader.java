/*
 * Decodes the two-digit UPC/EAN supplement that follows a main barcode in one scanned row.
 * decodeMiddle reads both digits, records each digit's L or G pattern as a parity bit, and checks
 * those bits against the number modulo 4. decodeRow wraps the digits in a Result, with an
 * issue-number entry when exactly two digits were read, and end points along the row.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.EnumMap;
import java.util.Map;

public final class UpcEanExtension2Reader {

	 /**
	  * Scratch buffers are reused on every call, so one instance must not decode two rows at once.
	  */
	 public final int[] decodeMiddleCounters = new int[4];
	  public final StringBuilder decodeRowStringBuffer = new StringBuilder();

	  public static Map<ResultMetadataType,Object> parseExtensionString(String s) {
	    // Returns null unless there are exactly two characters; otherwise it records them as the
	    // issue number.
	    if (s.length() != 2) {
	      return null;
	    }
	    Map<ResultMetadataType,Object> results = new EnumMap<>(ResultMetadataType.class);
	    results.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(s));
	    return results;
	  }

	  public final int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
	    int[] counters = this.decodeMiddleCounters;
	    counters[0] = 0;
	    counters[1] = 0;
	    counters[2] = 0;
	    counters[3] = 0;
	    int end = row.getSize();
	    int rowOffset = startRange[1];

	    int checkParity = 0;

	    // The loop stops early if the row ends, which leaves fewer than two digits and fails the
	    // length check below.
	    for (int x = 0; x < 2 && rowOffset < end; x++) {
	      int bestMatch = EanReaderBase.decodeDigit(row, counters, rowOffset, EanReaderBase.L_AND_G_PATTERNS);
	      result.append((char) ('0' + bestMatch % 10));
	      for (int counter : counters) {
	        rowOffset += counter;
	      }
	      // A pattern index of 10 or more marks a G-coded digit. The first digit sets bit 1 and
	      // the second sets bit 0.
	      if (bestMatch >= 10) {
	        checkParity |= 1 << (1 - x);
	      }
	      if (x != 1) {
	        // Read off separator if not last
	        rowOffset = row.getNextUnset(row.getNextSet(rowOffset));
	      }
	    }

	    if (result.length() != 2) {
	      throw NotFoundException.getNotFoundInstance();
	    }

	    // For "34", 34 % 4 = 2, so the first digit must be G-coded and the second L-coded; any
	    // other parity means no valid supplement.
	    if (Integer.parseInt(result.toString()) % 4 != checkParity) {
	      throw NotFoundException.getNotFoundInstance();
	    }

	    // Returns the offset just past the last digit, which decodeRow uses as the end point.
	    return rowOffset;
	  }

	  public Result decodeRow(int rowNumber, BitArray row, int[] extensionStartRange) throws NotFoundException {
	    StringBuilder result = decodeRowStringBuffer;
	    result.setLength(0);
	    int end = decodeMiddle(row, extensionStartRange, result);

	    String resultString = result.toString();
	    Map<ResultMetadataType,Object> extensionData = parseExtensionString(resultString);

	    // The first point is the midpoint of the start range; the second is where decoding ended.
	    ResultPoint[] points = new ResultPoint[] {
	        new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber),
	        new ResultPoint(end, rowNumber),
	    };
	    Result decodeResult = new Result(resultString,
	                                 null, // no natural byte representation for these barcodes
	                                 points,
	                                 BarcodeFormat.UPC_EAN_EXTENSION);
	    if (extensionData != null) {
	      decodeResult.putAllMetadata(extensionData);
	    }
	    return decodeResult;
	  }

	}
