package unnamed;

/**
 * Each computeTimes call overwrites the three result fields. state 0 is day, 1 is night; both
 * times are -1 when the sun never crosses the threshold.
 */
public class SunTimeCalculator {

    /** The singleton instance. */
    public static SunTimeCalculator instance;

    public long sunriseMillis;
    public long sunsetMillis;
    public int state;

    /**
     * Computes the sun times and the day or night state for the given time and location.
     * @param date The epoch time to check.
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     */
    public void computeTimes(long date, double latitude, double longitude) {

        // Days since the reference epoch.
        float daysSince2000 = (((float)(date - 946728000000l)) / 86400000f);

        float meanAnomaly = 6.240060f + 0.01720197f * daysSince2000;
        double orbitLocationTerm1 = 0.03341960161924362 * Math.sin(meanAnomaly);
        double orbitLocationTerm2 = 0.00034906598739326 * Math.sin(2 * meanAnomaly);
        double orbitLocationTerm3 = 5.236000106378924e-06 * Math.sin(3 * meanAnomaly);

        double orbitLocation = meanAnomaly + orbitLocationTerm1 + orbitLocationTerm2 +
                orbitLocationTerm3 + 1.796593063d + Math.PI;

        // Longitude 90 moves this 0.25 day earlier. Whole values mean noon UTC, since 946728000000
        // ms is 10957.5 days after the Unix epoch.
        double eclipticMeridianZero = Math.round(daysSince2000 - 0.0009f + (longitude / 360d)) + 0.0009f - (longitude / 360d);

        eclipticMeridianZero = eclipticMeridianZero + 0.0053d * Math.sin(meanAnomaly) +
                -0.0069d * Math.sin(2 * orbitLocation);
        double declination = Math.asin(Math.sin(orbitLocation) * Math.sin(0.4092797040939331));
        double hourAngle = (Math.sin(-0.10471975803375244) - (Math.sin(0.01745329238474369 * latitude) * Math.sin(declination))) /
                (Math.cos(0.01745329238474369 * latitude) * Math.cos(declination));

        if (hourAngle >= 1) {
            // The sun stays below the threshold altitude all day.
            state = 1;
            sunriseMillis = -1l;
            sunsetMillis = -1l;
            return;
        }

        if (hourAngle <= -1) {
            // The sun stays above the threshold altitude all day.
            state = 0;
            sunriseMillis = -1l;
            sunsetMillis = -1l;
            return;
        }

        // acos gives 0..π, so this is 0..0.5 day; acos(0) gives 0.25 day.
        hourAngle = (float)(Math.acos(hourAngle) / (Math.PI * 2d));

        // sunriseMillis is transit minus the half-span, so it is the earlier of the two times; the
        // day test below relies on that order.
        sunriseMillis = Math.round((eclipticMeridianZero - hourAngle) * 86400000d) + 946728000000l;
        sunsetMillis = Math.round((eclipticMeridianZero + hourAngle) * 86400000d) + 946728000000l;
        if (sunriseMillis < date && sunsetMillis > date) {
            // Day
            state = 0;
        } else {
            // Night
            state = 1;
        }
    }

    /**
     * Gets the instance of the SunTimeCalculator.
     */
    public static SunTimeCalculator getInstance() {
        if (instance == null) {
            instance = new SunTimeCalculator();
        }
        return instance;
    }
}
