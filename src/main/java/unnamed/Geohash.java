/*
 * Encodes a latitude and longitude as a 12-character geohash. It repeatedly halves a longitude
 * range and a latitude range, alternating between them and starting with longitude. Each five
 * choices are packed into one BASE32 character, most significant bit first. The static block maps
 * each BASE32 character to its index in CHAR_TO_INDEX.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class Geohash {

    public static final char[] BASE32 =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'b', 'c', 'd', 'e', 'f',
                    'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u',
                    'v', 'w', 'x', 'y', 'z'};
    public static final Map CHAR_TO_INDEX = new HashMap<>();
    public static final int[] BITS = {16, 8, 4, 2, 1};

    static {
        int i = 0;
        Map map = CHAR_TO_INDEX;
        char[] charArray = BASE32;
        int length = charArray.length;
        for (int i2 = 0; i2 < length; i2++) {
            map.put(Character.valueOf(charArray[i2]), Integer.valueOf(i));
            i++;
        }
    }

    public static String encode(double lat, double lng) {
        StringBuilder geohash = new StringBuilder();
        // Carries across characters: with five bits per character, the axis alternates, so the
        // second character starts on latitude.
        boolean isEven = true;

        double[] lat_interval = {-90.0, 90.0};
        double[] lng_interval = {-180.0, 180.0};

        while (geohash.length() < 12) {
            double mid;
            int bit = 0;
            int ch = 0;

            while (bit < 5) {
                if (isEven) {
                    mid = (lng_interval[0] + lng_interval[1]) / 2;
                    // A value equal to the midpoint takes the lower half; for lng 10.0 the first
                    // test is 10 > 0, which sets bit 16 and narrows the range to [0, 180].
                    if (lng > mid) {
                        ch |= BITS[bit];
                        lng_interval[0] = mid;
                    } else {
                        lng_interval[1] = mid;
                    }
                } else {
                    mid = (lat_interval[0] + lat_interval[1]) / 2;
                    if (lat > mid) {
                        ch |= BITS[bit];
                        lat_interval[0] = mid;
                    } else {
                        lat_interval[1] = mid;
                    }
                }

                isEven = !isEven;

                if (bit < 4) {
                    bit++;
                } else {
                    geohash.append(BASE32[ch]);
                    break;
                }
            }
        }


        return geohash.toString();
    }

}
