/*
 * Static helpers for units and time. They convert metres to yards and feet, convert dp and sp to
 * pixels, parse and format UTC timestamps as "yyyy-MM-dd HH:mm:ss", build ordinal month-day text,
 * and turn timestamps into day counts or labels. Failures in parsing and formatting are logged
 * through Logger2 under TAG and replaced by a fallback: 0, "", or the input unchanged. The day
 * helpers accept timestamps in seconds or in milliseconds.
 */
package unnamed;

import kotlin.math.MathKt;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class UnitUtils {
    public static final UnitUtils INSTANCE;
    public static final String TAG;

    static {
        INSTANCE = new UnitUtils();
        TAG = AppUtils.getClassName(UnitUtils.class);
    }

    /**
     * Truncates toward zero rather than rounding: roundTo(2.789, 2) gives 278.9, then 278, then
     * 2.78. A scaled value outside the int range clamps to Integer.MAX_VALUE or MIN_VALUE.
     */
    public static final double roundTo(double value, int numCommas) {
        double nCom = Math.pow(10.0d, numCommas);
        return ((int) (value * nCom)) / nCom;
    }

    public static final long parseUtcToMillis(String utcTimeStamp) {
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long result = 0L;
        try {
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // a valid timestamp; text it cannot read yields 0.
            Date parsedDate = sdf.parse(utcTimeStamp);
            if (parsedDate != null) {
                result = parsedDate.getTime();
            }
        } catch (ParseException e) {
            Logger2.error(TAG, "Handled - convUtcTimeToSystemMillis:" + e, e);
        }
        return result;
    }

    public static final String formatUtcMillis(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Never taken; keeps the ParseException handler legal.
            if (false) {
                throw (ParseException) null;
            }
            return format.format(new Date(time));
        } catch (ParseException e) {
            Logger2.error(TAG, "Handled - convMillisToUtc:" + e, e);
            return "";
        }
    }

    /**
     * Only the exact string "yards" converts; any other unit, including null, returns the metres
     * unchanged.
     */
    public static final double convertToUnit(String unit, double metres) {
        return "yards".equals(unit) ? metresToYards(metres) : metres;
    }

    public static final double metresToYards(double metres) {
        // Yards per metre: 100 m gives about 109.36 yd.
        return metres * 1.09361329834d;
    }

    public static final double metresToFeet(double metres) {
        // A foot is 0.3048 m, so 100 m gives about 328.08 ft.
        return metres / 0.3048d;
    }

    public static final String formatMetresAsYards(String cgMetreValue) {
        try {
            // "100" becomes 109.36, which rounds to "109". Non-numeric text, or "NaN", which
            // roundToInt rejects, is logged and returned unchanged.
            cgMetreValue = String.valueOf(MathKt.roundToInt(metresToYards(Double.parseDouble(cgMetreValue))));
        } catch (Exception e) {
            Logger2.error(TAG, "Handled - convertValue:" + e, e);
        }
        return cgMetreValue;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "NaN", "Infinity" or text with
     * surrounding spaces; null is caught and returns false.
     */
    public static final boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "12" and "12.0" both give 12, while "12.5", "NaN" and non-numeric text give 0. "Infinity"
     * equals its own floor and casts to Long.MAX_VALUE.
     */
    public static final long parseCgToLong(String cgString) {
        if (!isNumeric(cgString)) {
            return 0;
        }
        double value = Double.parseDouble(cgString);
        if (Math.floor(value) == value) {
            return (long) value;
        }
        return 0;
    }

    public static final float dipToPx(Resources res, float dp) {
        // Returns the exact float, not rounded; dpToPx below rounds to an int instead.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static final float spToPx(Resources res, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    public static final int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives 8.
        return MathKt.roundToInt(dp * context.getResources().getDisplayMetrics().density);
    }

    public static final float spToPxScaled(Context context, int sp) {
        // scaledDensity includes the user's font-size setting, so results grow with larger system
        // text.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static final String ordinalSuffix(int day) {
        // 11, 12 and 13 take "th"; otherwise the last digit decides, so 21 gives "st" and 22 gives
        // "nd". A negative remainder falls through to "th".
        if (11 <= day ? day < 14 : false) {
            return "th";
        }
        int i = day % 10;
        if (i != 1) {
            if (i != 2) {
                return i != 3 ? "th" : "rd";
            }
            return "nd";
        }
        return "st";
    }

    public static final String formatOrdinalDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Read in the default time zone, giving e.g. "March 3rd".
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The month name is always in English, because Locale.US is used.
        String monthName = new SimpleDateFormat("MMMM", Locale.US).format(date);
        String suffix = UnitUtils.ordinalSuffix(day);
        return String.format(Locale.US, "%s %d%s", monthName, day, suffix);
    }

    /**
     * Returns whole days elapsed: 0 when less than a day has passed or the time is in the future
     * or not positive, 1 for one to two days, and otherwise the floored count, so 50 hours gives
     * 2.
     */
    public static final int daysSince(long timeStampMillis) {
        // Values below 1e12 are taken as seconds.
        if (timeStampMillis < 1000000000000L) {
            timeStampMillis *= 1000;
        }
        long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        if (timeStampMillis <= now && timeStampMillis > 0) {
            long elapsed = now - timeStampMillis;
            // Each earlier threshold is implied by the last one, so only elapsed of at least
            // 86400000 ms (one day) passes.
            if (elapsed >= 60000L && elapsed >= 120000L && elapsed >= 3000000L && elapsed >= 5400000L && elapsed >= 86400000L) {
                return elapsed < 172800000L ? 1 : (int) (elapsed / 86400000);
            }
        }
        return 0;
    }

    /**
     * Gives "Today" for under 24 hours, a future time or a non-positive time, "Yesterday" for 24
     * to 48 hours, and otherwise "N days ago", so 73 hours gives "3 days ago".
     */
    public static final String relativeDayLabel(long timeStampMillis) {
        // Values below 1e12 are taken as seconds.
        if (timeStampMillis < 1000000000000L) {
            timeStampMillis *= 1000;
        }
        long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        if (timeStampMillis <= now && timeStampMillis > 0) {
            long elapsed = now - timeStampMillis;
            if (elapsed >= 60000L && elapsed >= 120000L && elapsed >= 3000000L && elapsed >= 5400000L && elapsed >= 86400000L) {
                // The division floors, so 47 days and 23 hours reads as "47 days ago".
                return elapsed < 172800000L ? "Yesterday" : (elapsed / 86400000) + " days ago";
            }
        }
        return "Today";
    }
}
