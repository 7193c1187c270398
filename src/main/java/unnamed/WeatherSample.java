/*
 * Holds the weather conditions for one hour. The JSON constructor reads a server record and turns
 * its time from seconds into milliseconds; the other fields are copied as they come, with the JSON
 * "windBearing" stored as windDirection. The static helpers work on plain numbers: truncateToHour
 * gives the hourly key a time is filed under, and the other two convert wind speed and
 * temperature. Companion and its convertTime both hand off to the static truncateToHour. toString
 * passes the whole sample to JsonUtils.toJson.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A row of the weather table: the conditions for one hour. Times are epoch milliseconds; the
 * server's JSON gives them in seconds.
 */
public final class WeatherSample {
    public static final Companion Companion = new Companion();
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final long HOUR_MILLIS = 60 * 60 * 1000L;

    public long time;
    public String icon = "";
    public String summary = "";
    public double temperature;
    public double humidity;
    public double pressure;
    public double windSpeed;
    public int windDirection;

    public WeatherSample() {
    }

    public WeatherSample(JSONObject json) {
        // optLong gives 0 when "time" is absent, so such a sample has time 0. For example, 3600 s
        // becomes 3,600,000 ms.
        this.time = json.optLong("time") * 1000L;
        this.icon = json.optString("icon");
        this.summary = json.optString("summary");
        // Missing numbers come through org.json's opt defaults: NaN for the doubles and 0 for the
        // int. optString gives "" when a key is absent.
        this.temperature = json.optDouble("temperature");
        this.humidity = json.optDouble("humidity");
        this.pressure = json.optDouble("pressure");
        this.windSpeed = json.optDouble("windSpeed");
        this.windDirection = json.optInt("windBearing");
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * The start of the hour that holds the given time, the key the hourly rows are stored under.
     */
    public static long truncateToHour(long timeMillis) {
        // Subtracts the part past the whole hour, e.g. 7,500,000 % 3,600,000 = 300,000, which
        // gives 7,200,000. With a negative time the remainder is negative too, so the result moves
        // toward zero (-1 gives 0).
        return timeMillis - timeMillis % HOUR_MILLIS;
    }

    public static double kphToMph(double kph) {
        // Divides by the kilometres in a mile, so 16.09344 kph gives 10 mph.
        return kph / 1.609344;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // Doubles throughout, so there is no integer division: 100 gives 212 and -40 gives -40.
        return celsius * 9 / 5 + 32;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static final class Companion {

        public final long truncateToHour(long timeMillis) {
            return WeatherSample.truncateToHour(timeMillis);
        }

        public final long convertTime(long timeMillis) {
            // Gives the same value as truncateToHour.
            return truncateToHour(timeMillis);
        }
    }
}
