package unnamed;

import java.util.List;

/**
 * DAO of the elevation table (rows are ElevationPoint, one per geohash).
 */
public abstract class ElevationDaoContract {

    public abstract void insertAll(List<ElevationPoint> points);

    public abstract void deleteAll();

    /**
     * The height stored for the geohash, or 0 when there is none.
     */
    public abstract double getElevation(String geoHash);
}
