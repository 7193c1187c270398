/*
 * Turns a time span into text such as "3 days ago", naming only the largest unit that holds at
 * least one. formatTimeAgo wraps the absolute gap between two dates in a Date so that
 * formatElapsed can read it as milliseconds.
 */
package unnamed;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class TimeAgoFormatter {
    /**
     * Unit lengths are listed largest first and match UNIT_NAMES by index, and formatElapsed
     * treats index 4 as the minute.
     */
    public static final List<Long> MILLIS_PER_UNIT;
    public static final List<String> UNIT_NAMES;
    static {
        Long[] longArray = new Long[6];
        TimeUnit timeUnit = TimeUnit.DAYS;
        // A year counts as 365 days and a month as 30.
        longArray[0] = timeUnit.toMillis(365L);
        longArray[1] = timeUnit.toMillis(30L);
        longArray[2] = timeUnit.toMillis(1L);
        longArray[3] = TimeUnit.HOURS.toMillis(1L);
        longArray[4] = TimeUnit.MINUTES.toMillis(1L);
        longArray[5] = TimeUnit.SECONDS.toMillis(1L);
        MILLIS_PER_UNIT = Arrays.asList(longArray);
        UNIT_NAMES = Arrays.asList(new String[]{"year", "month", "day", "hour", "minute", "second"});
    }

    public static String formatElapsed(Date date, String suffix, boolean includeSeconds) {
        StringBuffer sBuf = new StringBuffer();
        long millis = date.getTime();
        int i = 0;
        int count = MILLIS_PER_UNIT.size();
        while (i < count) {
            int unit = i++;
            Long unitMillis = MILLIS_PER_UNIT.get(unit);
            // Integer division floors the amount, so 90,000 ms gives 0 for each unit down to hour,
            // then 1 minute.
            long amount = millis / unitMillis;
            // Unless seconds are wanted, stop at minutes even when there are none
            if (amount > 0L || !includeSeconds && unit == 4) {
                sBuf.append(amount);
                sBuf.append(" ");
                sBuf.append(UNIT_NAMES.get(unit));
                // Every amount except exactly 1 gets a plural "s", so zero reads "0 minutes".
                sBuf.append(amount != 1 ? "s" : "");
                break;
            }
        }
        // The buffer stays empty only when seconds are included and no unit reached one, and that
        // text skips the suffix.
        return "".equals(sBuf.toString()) ? "0 seconds ago" : sBuf.toString() + suffix;
    }

    public static final String formatTimeAgo(Date date, Date now) {
        long millis = Math.abs(now.getTime() - date.getTime());
        String text = TimeAgoFormatter.formatElapsed(new Date(millis), " ago", false);
        // With seconds off, a 45,000 ms gap stops at minutes with amount 0.
        if (text.trim().equalsIgnoreCase("0 minutes ago")) {
            text = "1 minute ago";
        }
        return text;
    }
}
