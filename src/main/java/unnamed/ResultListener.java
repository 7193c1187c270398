package unnamed;

/**
 * Receives the stored weather for a time that BlobCache.requestTimeStatus looked up; null when
 * none is stored.
 */
public interface ResultListener {
    void showWeather(WeatherSample weatherSample);
}
