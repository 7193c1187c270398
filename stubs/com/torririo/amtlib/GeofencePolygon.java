// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// one area of a hole (green, tee, fairway ...) given as WKT, and the point snapped into it.
package com.torririo.amtlib;

public final class GeofencePolygon {
    public final short hole;
    public final byte gfcId;
    /** Vertices as {longitude, latitude} pairs, in WKT order. */
    public final double[][] vertices;
    private LatLng snapped;

    GeofencePolygon(short hole, byte gfcId, double[][] vertices) {
        this.hole = hole;
        this.gfcId = gfcId;
        this.vertices = vertices;
    }

    /** Reads "POLYGON ((lng lat, lng lat, ...))". */
    static GeofencePolygon parse(short hole, byte gfcId, String wkt) {
        int open = wkt.lastIndexOf('('), close = wkt.indexOf(')');
        String[] pairs = wkt.substring(open + 1, close).split(",");
        double[][] vertices = new double[pairs.length][];
        for (int i = 0; i < pairs.length; i++) {
            String[] p = pairs[i].trim().split("\\s+");
            vertices[i] = new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        }
        return new GeofencePolygon(hole, gfcId, vertices);
    }

    boolean contains(double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            double xi = vertices[i][0], yi = vertices[i][1], xj = vertices[j][0], yj = vertices[j][1];
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    LatLng centroid() {
        double lat = 0, lng = 0;
        for (double[] v : vertices) {
            lng += v[0];
            lat += v[1];
        }
        return new LatLng(lat / vertices.length, lng / vertices.length);
    }

    GeofencePolygon snappedTo(LatLng point) {
        snapped = point;
        return this;
    }

    /** The point snapped into this area. */
    public LatLng a() {
        return snapped;
    }
}
