package unnamed;

/**
 * A row of the elevation table: the height at a geohash.
 */
public final class ElevationPoint {
    public String geoHash;
    public double elevation;

    public ElevationPoint(String geoHash, double elevation) {
        this.geoHash = geoHash;
        this.elevation = elevation;
    }

    public String getGeoHash() {
        return geoHash;
    }

    public double getElevation() {
        return elevation;
    }
}
