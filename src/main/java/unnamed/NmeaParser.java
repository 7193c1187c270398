/*
 * Parses single NMEA 0183 text sentences into Android Location objects. parseSentence strips the
 * leading '$', splits on commas and looks the first token up in a lazily built map from sentence
 * key to NmeaSentence constant. That constant reads its fields through the Companion's number
 * helpers. The helpers return 0 for empty, missing or unparsable input, and an unrecognised or
 * failing sentence yields an empty Location, so bad data shows up as zeros rather than as an
 * exception.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.location.Location;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public abstract class NmeaParser {
    public static final String TAG = AppUtils.makeLogTag(NmeaParser.class);
    // Sentence types keyed by their NMEA identifier, built on first use
    public static final Lazy sentenceLookup = LazyKt.lazy(new Function0() {
        @Override
        public final HashMap<String, NmeaParser.NmeaSentence> invoke() {
            HashMap<String, NmeaParser.NmeaSentence> hashMap = new HashMap<>();
            for (NmeaParser.NmeaSentence nmeaSentence : NmeaParser.NmeaSentence.values()) {
                // Keys are the sentence strings, not the constant names, so the constant GPGGL is
                // found under "GPGLL".
                hashMap.put(nmeaSentence.getKey(), nmeaSentence);
            }
            return hashMap;
        }
    });
    public static final Companion Companion = new Companion(null);

    /**
     * Static entry points that forward to Companion for Java callers.
     */
    public static final Location parseSentence(String str) {
        return Companion.parseSentence(str);
    }

    public static final double parseNmeaLatitude(String value, String hemisphere) {
        return Companion.parseNmeaLatitude(value, hemisphere);
    }

    public static final double parseNmeaLongitude(String value, String hemisphere) {
        return Companion.parseNmeaLongitude(value, hemisphere);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final HashMap getSentenceMap() {
            return (HashMap) NmeaParser.sentenceLookup.getValue();
        }

        public final Location parseSentence(String sentence) {
            // This Location is returned unchanged, with an empty provider and no coordinates, when
            // the text is null, lacks the leading '$', has an unknown key, or its parser throws.
            Location location = new Location("");
            if (sentence != null && kotlin.text.StringsKt.startsWith(sentence, "$", false)) {
                String substring = sentence.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                // Limit 0 means no limit and keeps empty fields, so blank values keep their
                // positions. A trailing "*hh" checksum stays attached to the last field.
                List tokens = kotlin.text.StringsKt.split(substring, new String[]{","}, false, 0);
                String key = (String) tokens.get(0);
                // The catch also covers sentences with too few fields: a parser's tokens.get(n)
                // then throws IndexOutOfBoundsException, which is logged, and the empty Location
                // is returned.
                try {
                    NmeaSentence nmeaSentence = (NmeaSentence) getSentenceMap().get(key);
                    if (nmeaSentence != null) {
                        Location parseTokens = nmeaSentence.parseTokens(tokens);
                        if (parseTokens != null) {
                            location = parseTokens;
                        }
                    }
                } catch (Exception e) {
                    Logger4.exception(NmeaParser.TAG, "Handled - parse:" + e, e);
                }
            }
            return location;
        }

        // NMEA encodes coordinates as (d)ddmm.mmmm
        public final double parseNmeaLatitude(String value, String hemisphere) {
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(hemisphere)) {
                return 0.0;
            }
            try {
                Intrinsics.checkNotNull(value);
                // Example: "4807.038" with "N" gives d = 48.07038 and floor 48; the minutes part
                // 0.07038 / 0.6 = 0.1173, so the result is 48.1173. With "S" the same value is
                // negated.
                double d = Double.parseDouble(value) / 100;
                double floor = Math.floor(d);
                double minutesInDegrees = (d - floor) / 0.6d;
                if (Intrinsics.areEqual(hemisphere, "S")) {
                    return -(floor + minutesInDegrees);
                }
                if (Intrinsics.areEqual(hemisphere, "N")) {
                    return floor + minutesInDegrees;
                }
                // A hemisphere other than N or S yields 0, even for a valid number.
                return 0.0;
            } catch (NumberFormatException e) {
                Logger4.exception(NmeaParser.TAG, "Handled - parseNmeaLatitude:" + e, e);
                return 0.0;
            }
        }

        public final double parseNmeaLongitude(String value, String hemisphere) {
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(hemisphere)) {
                return 0.0;
            }
            try {
                Intrinsics.checkNotNull(value);
                // Same conversion with three degree digits: "01131.000" with "E" gives 11 + 0.31 /
                // 0.6 ≈ 11.5167, and "W" negates it.
                double d = Double.parseDouble(value) / 100;
                double floor = Math.floor(d);
                double minutesInDegrees = (d - floor) / 0.6d;
                if (Intrinsics.areEqual(hemisphere, "W")) {
                    return -(floor + minutesInDegrees);
                }
                if (Intrinsics.areEqual(hemisphere, "E")) {
                    return floor + minutesInDegrees;
                }
                return 0.0;
            } catch (NumberFormatException e) {
                Logger4.exception(NmeaParser.TAG, "Handled - parseNmeaLongitude:" + e, e);
                return 0.0;
            }
        }

        // Converts km/h ("K") or knots ("N") to m/s
        public final float parseNmeaSpeed(String value, String unit) {
            float f = 1.852f;
            try {
                if (TextUtils.isEmpty(value) || TextUtils.isEmpty(unit)) {
                    return 0.0F;
                }
                Intrinsics.checkNotNull(value);
                // Dividing by 3.6 turns km/h into m/s, and multiplying that by 1.852 handles
                // knots, since one knot is 1.852 km/h. So 22.4 knots becomes about 11.52 m/s.
                float parseFloat = Float.parseFloat(value) / 3.6f;
                if (Intrinsics.areEqual(unit, "K")) {
                    return parseFloat;
                }
                if (Intrinsics.areEqual(unit, "N")) {
                    return parseFloat * f;
                }
                return 0.0F;
            } catch (NumberFormatException e) {
                Logger4.exception(NmeaParser.TAG, "Handled - parseNmeaSpeed:" + e, e);
                return 0.0F;
            }
        }

        /**
         * Null, or text that is not a valid number, gives 0 instead of an exception. The three
         * helpers below follow the same rule for float and long.
         */
        public final double parseDoubleValue(String str) {
            Double value;
            if (str != null && (value = kotlin.text.StringsKt.toDoubleOrNull(str)) != null) {
                return value.doubleValue();
            }
            return 0.0;
        }

        public final float parseFloatValue(String str) {
            Float value;
            if (str != null && (value = kotlin.text.StringsKt.toFloatOrNull(str)) != null) {
                return value.floatValue();
            }
            return 0.0F;
        }

        public final long parseLongValue(String str) {
            Long value;
            if (str != null && (value = kotlin.text.StringsKt.toLongOrNull(str)) != null) {
                return value.longValue();
            }
            return 0L;
        }

        public final float parseFloatField(String str) {
            Float value;
            if (str != null && (value = kotlin.text.StringsKt.toFloatOrNull(str)) != null) {
                return value.floatValue();
            }
            return 0.0F;
        }
    }

    /**
     * Each constant knows the field positions of one sentence type, counted from the sentence key
     * at index 0.
     */
    public enum NmeaSentence {
        GPRMC("GPRMC") {
            @Override
            public Location parseTokens(List<String> tokens) {
                Intrinsics.checkNotNullParameter(tokens, "tokens");
                Location location = new Location(getKey());
                NmeaParser.Companion companion = NmeaParser.Companion;
                // The hhmmss field goes in as a plain number, so 123519 stays 123519. A value with
                // a fractional part such as "123519.00" fails toLongOrNull and gives 0.
                location.setTime(companion.parseLongValue(tokens.get(1)));
                location.setLatitude(companion.parseNmeaLatitude(tokens.get(3), tokens.get(4)));
                location.setLongitude(companion.parseNmeaLongitude(tokens.get(5), tokens.get(6)));
                // RMC reports speed over ground in knots, hence the fixed "N" unit. Field 8 is the
                // course, which is used as the bearing.
                location.setSpeed(companion.parseNmeaSpeed(tokens.get(7), "N"));
                location.setBearing(companion.parseFloatValue(tokens.get(8)));
                return location;
            }
        },
        GPGGA("GPGGA") {
            @Override
            public Location parseTokens(List<String> tokens) {
                Intrinsics.checkNotNullParameter(tokens, "tokens");
                Location location = new Location(getKey());
                NmeaParser.Companion companion = NmeaParser.Companion;
                location.setTime(companion.parseLongValue(tokens.get(1)));
                location.setLatitude(companion.parseNmeaLatitude(tokens.get(2), tokens.get(3)));
                location.setLongitude(companion.parseNmeaLongitude(tokens.get(4), tokens.get(5)));
                // Index 8 of GGA is the horizontal dilution of precision, stored as accuracy
                // without conversion; index 9 is the altitude.
                location.setAccuracy(companion.parseFloatField(tokens.get(8)));
                location.setAltitude(companion.parseDoubleValue(tokens.get(9)));
                return location;
            }
        },
        GPGGL("GPGLL") {
            @Override
            public Location parseTokens(List<String> tokens) {
                Intrinsics.checkNotNullParameter(tokens, "tokens");
                Location location = new Location(getKey());
                NmeaParser.Companion companion = NmeaParser.Companion;
                // GLL puts the coordinates first and the time after them, at index 5.
                location.setLatitude(companion.parseNmeaLatitude(tokens.get(1), tokens.get(2)));
                location.setLongitude(companion.parseNmeaLongitude(tokens.get(3), tokens.get(4)));
                location.setTime(companion.parseLongValue(tokens.get(5)));
                return location;
            }
        };

        private final String key;

        NmeaSentence(String key) {
            this.key = key;
        }

        public abstract Location parseTokens(List<String> list);

        public final String getKey() {
            return this.key;
        }
    }
}
