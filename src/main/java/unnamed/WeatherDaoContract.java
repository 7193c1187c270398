package unnamed;

import java.util.List;

/**
 * DAO of the weather table (rows are WeatherSample, one per hour).
 */
public abstract class WeatherDaoContract {

    public abstract void insertAll(List<WeatherSample> samples);

    public abstract void deleteAll();

    /**
     * The latest sample at or before the given time, or null when there is none.
     */
    public abstract WeatherSample queryBefore(long time);
}
