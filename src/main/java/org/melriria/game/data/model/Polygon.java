/*
 * Models one area of a golf hole as an ordered list of vertices. The companion's parsePolygon
 * reads it from JSON, and build turns it into Google Maps drawing options. The gfc id picks a Type
 * by enum position, and that type sets both the z-index and the fill and stroke colour. build must
 * run before getOptions or getBounds are read; contains and isPointInPolygon call it themselves.
 * The containment test first checks the bounding box, then casts a ray and counts edge crossings
 * using the companion's orientation helpers. Instances order by distanceToGreen, which callers
 * assign.
 */
package org.melriria.game.data.model;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.Preconditions4;

public class Polygon extends LazyParcelable implements Serializable, Comparable<Polygon> {

    public static final Companion companion = new Companion(null);
    private static final String logTag = AppUtils.getClassName(Polygon.class);

    private static final long serialVersionUID = 2460318858422111124L;

    public static final Creator<Polygon> CREATOR = new Creator<>(Polygon.class);

    /**
     * Not serialized, and filled only by build from the vertices, so it stays null until build
     * succeeds.
     */
    public transient LatLngBounds bounds;

    public MyLatLng centroid;

    private int gfcId;
    private int holeNo;
    /**
     * Transient, so a deserialized copy reads false and build recreates the transient options and
     * bounds on next use.
     */
    private transient boolean isBuild;
    public transient PolygonOptions options;
    /**
     * A map-side handle that callers store through setPolygon; nothing in this class reads it.
     */
    private transient com.google.android.gms.maps.model.Polygon polygon;
    /**
     * -1 means no distance was assigned, and compareTo puts such polygons before any with a
     * distance of zero or more.
     */
    private int distanceToGreen = -1;
    /**
     * List order is ring order; isPointInPolygon joins the last vertex back to the first to close
     * the shape.
     */
    private final ArrayList<MyLatLng> vertices = new ArrayList<>();

    public final LatLngBounds getBounds() {
        LatLngBounds latLngBounds = this.bounds;
        if (latLngBounds != null) {
            return latLngBounds;
        }
        Preconditions4.throwUninitializedPropertyAccessException("bounds");
        return null;
    }

    public final LatLng getCentre() {
        return getCentroid().getLatLng();
    }

    public final MyLatLng getCentroid() {
        MyLatLng myLatLng = this.centroid;
        if (myLatLng != null) {
            return myLatLng;
        }
        Preconditions4.throwUninitializedPropertyAccessException("centroid");
        return null;
    }

    public final int getDistanceToGreen() {
        return this.distanceToGreen;
    }

    public final int getGfcId() {
        return this.gfcId;
    }

    public final int getHoleNo() {
        return this.holeNo;
    }

    public final PolygonOptions getOptions() {
        PolygonOptions polygonOptions = this.options;
        if (polygonOptions != null) {
            return polygonOptions;
        }
        Preconditions4.throwUninitializedPropertyAccessException("options");
        return null;
    }

    public final com.google.android.gms.maps.model.Polygon getPolygon() {
        return this.polygon;
    }

    /**
     * The gfc id is used as a position in Type.values(), so id 3 gives BUNKER and id 0 gives
     * HOLE_INDEX.
     */
    public Type getType() {
        Type.Companion companion = Type.Companion;
        return companion.getType(this.gfcId);
    }

    public final ArrayList<MyLatLng> getVertices() {
        return this.vertices;
    }

    public final boolean isBuild() {
        return this.isBuild;
    }

    public final void setBounds(LatLngBounds latLngBounds) {
        Preconditions4.checkNotNullParameter(latLngBounds, "<set-?>");
        this.bounds = latLngBounds;
    }

    public final void setBuild(boolean build) {
        this.isBuild = build;
    }

    public final void setCentroid(MyLatLng myLatLng) {
        Preconditions4.checkNotNullParameter(myLatLng, "<set-?>");
        this.centroid = myLatLng;
    }

    public final void setDistanceToGreen(int distanceToGreen) {
        this.distanceToGreen = distanceToGreen;
    }

    public final void setGfcId(int gfcId) {
        this.gfcId = gfcId;
    }

    public final void setHoleNo(int holeNo) {
        this.holeNo = holeNo;
    }

    public final void setOptions(PolygonOptions polygonOptions) {
        Preconditions4.checkNotNullParameter(polygonOptions, "<set-?>");
        this.options = polygonOptions;
    }

    public final void setPolygon(com.google.android.gms.maps.model.Polygon polygon) {
        this.polygon = polygon;
    }

    /**
     * Runs once: later calls return at once unless setBuild(false) has cleared the flag.
     */
    public Polygon build() {
        if (this.isBuild) {
            return this;
        }
        // The z-index comes from the type, so a GREEN (1001) draws above a FAIRWAY (901) or a TEE
        // (902).
        PolygonOptions zIndex = new PolygonOptions().strokeWidth(1.0f).zIndex(getType().getZIndex());
        Preconditions4.checkNotNullExpressionValue(zIndex, "PolygonOptions().strokeW…ex(type.zIndex.toFloat())");
        setOptions(zIndex);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MyLatLng vertex : this.vertices) {
            LatLng latLng = vertex.getLatLng();
            getOptions().add(latLng);
            builder.include(latLng);
        }
        // Must follow setOptions, because the colouring writes into the options; passing false
        // gives alpha 255, fully opaque.
        setSemiTransparentPolygons(false);
        try {
            // The Maps builder throws IllegalStateException when no point was included, that is
            // when the vertex list is empty. In that case bounds stays null, yet the polygon is
            // still marked built below.
            LatLngBounds lookup = builder.build();
            Preconditions4.checkNotNullExpressionValue(lookup, "builder.build()");
            setBounds(lookup);
        } catch (IllegalStateException e) {
            Logger4.error(logTag, "Handled - build: " + e, e);
        }
        this.isBuild = true;
        return this;
    }

    /**
     * A bounding-box test only: a point in the notch of an L-shaped area passes here even though
     * it lies outside the shape.
     */
    public final boolean contains(LatLng latLng) {
        Preconditions4.checkNotNullParameter(latLng, "latLng");
        build();
        return getBounds().contains(latLng);
    }

    /**
     * Builds a new list on each call, so changing the returned list leaves vertices untouched.
     */
    public final ArrayList<LatLng> getCoordinates() {
        ArrayList<LatLng> arrayList = new ArrayList<>(this.vertices.size());
        Iterator<MyLatLng> it = this.vertices.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().getLatLng());
        }
        return arrayList;
    }

    public final boolean isPointInPolygon(LatLng latLng) {
        int next;
        Preconditions4.checkNotNullParameter(latLng, "latLng");
        boolean contains = contains(latLng);
        // Points outside the bounding box are rejected before the ray test, and fewer than three
        // vertices count as having no area.
        if (contains && this.vertices.size() >= 3) {
            // The ray starts at the point and runs along increasing latitude at a fixed longitude
            // out to Double.MAX_VALUE, beyond any vertex.
            MyLatLng rayEnd = new MyLatLng(Double.MAX_VALUE, latLng.longitude);
            MyLatLng point = new MyLatLng(latLng);
            int current = 0;
            int crossings = 0;
            do {
                // Visits each edge once, from vertex i to i+1, and wraps the last vertex back to
                // index 0; the loop ends after that closing edge.
                next = (current + 1) % this.vertices.size();
                Companion companion2 = companion;
                ArrayList<MyLatLng> arrayList = this.vertices;
                Preconditions4.checkNotNullExpressionValue(arrayList.get(current), "vertices[i]");
                ArrayList<MyLatLng> arrayList2 = this.vertices;
                Preconditions4.checkNotNullExpressionValue(arrayList2.get(next), "vertices[next]");
                if (companion2.doIntersect(arrayList.get(current), arrayList2.get(next), point, rayEnd)) {
                    ArrayList<MyLatLng> arrayList3 = this.vertices;
                    Preconditions4.checkNotNullExpressionValue(arrayList3.get(current), "vertices[i]");
                    ArrayList<MyLatLng> arrayList4 = this.vertices;
                    Preconditions4.checkNotNullExpressionValue(arrayList4.get(next), "vertices[next]");
                    // If the point is collinear with an edge the ray meets, the answer is just
                    // whether the point lies within that edge, and counting stops.
                    if (companion2.orientation(arrayList3.get(current), point, arrayList4.get(next)) == 0) {
                        ArrayList<MyLatLng> arrayList5 = this.vertices;
                        Preconditions4.checkNotNullExpressionValue(arrayList5.get(current), "vertices[i]");
                        ArrayList<MyLatLng> arrayList6 = this.vertices;
                        Preconditions4.checkNotNullExpressionValue(arrayList6.get(next), "vertices[next]");
                        return companion2.onSegment(arrayList5.get(current), point, arrayList6.get(next));
                    }
                    crossings++;
                }
                current = next;
            } while (next != 0);
            // An odd count means inside. A point inside a square crosses one edge on its way out,
            // while a point below the square crosses two.
            if (crossings % 2 == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Writes longitude before latitude, as X then Y. Vertices at lat 1, lng 2 and lat 3, lng 4
     * give the pairs "2 1" then "4 3", separated by a comma.
     */
    public final String toWKT() {
        StringBuilder sb = new StringBuilder();
        sb.append("POLYGON ((");
        try {
            // On an empty vertex list this get throws; the exception is logged, and the result is
            // "POLYGON (())".
            sb.append(this.vertices.get(0).getLongitude());
            sb.append(" ");
            sb.append(this.vertices.get(0).getLatitude());
            int size = this.vertices.size();
            for (int i = 1; i < size; i++) {
                ArrayList<MyLatLng> arrayList = this.vertices;
                Preconditions4.checkNotNullExpressionValue(arrayList.get(i), "vertices[i]");
                MyLatLng myLatLng = arrayList.get(i);
                sb.append(",");
                sb.append(myLatLng.getLongitude());
                sb.append(" ");
                sb.append(myLatLng.getLatitude());
            }
        } catch (Exception e) {
            Logger4.error(logTag, "Handled - toWKT:" + e, e);
        }
        sb.append("))");
        String wkt = sb.toString();
        Preconditions4.checkNotNullExpressionValue(wkt, "builder.append(\"))\").toString()");
        return wkt;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Segments p1-q1 and p2-q2 meet if each one's endpoints fall on opposite sides of the
         * other's line, or if an endpoint of one is collinear with the other and lies within it.
         */
        private final boolean doIntersect(MyLatLng p1, MyLatLng q1, MyLatLng p2, MyLatLng q2) {
            int orientation = orientation(p1, q1, p2);
            int orientation2 = orientation(p1, q1, q2);
            int orientation3 = orientation(p2, q2, p1);
            int orientation4 = orientation(p2, q2, q1);
            return (orientation != orientation2 && orientation3 != orientation4) || (orientation == 0 && onSegment(p1, p2, q1)) || ((orientation2 == 0 && onSegment(p1, q2, q1)) || ((orientation3 == 0 && onSegment(p2, p1, q2)) || (orientation4 == 0 && onSegment(p2, q1, q2))));
        }

        /**
         * Checks only that q lies inside the box spanned by p and r, so this means "on the
         * segment" only when the three points are already collinear.
         */
        private final boolean onSegment(MyLatLng p, MyLatLng q, MyLatLng r) {
            return q.getLatitude() <= Math.max(p.getLatitude(), r.getLatitude()) && q.getLatitude() >= Math.min(p.getLatitude(), r.getLatitude()) && q.getLongitude() <= Math.max(p.getLongitude(), r.getLongitude()) && q.getLongitude() >= Math.min(p.getLongitude(), r.getLongitude());
        }

        // 0 = collinear, 1 = positive cross product, 2 = negative cross product
        private final int orientation(MyLatLng p1, MyLatLng p2, MyLatLng p3) {
            // cross = (p2.lng - p1.lng)(p3.lat - p2.lat) - (p2.lat - p1.lat)(p3.lng - p2.lng). For
            // example, p1 (0,0), p2 (0,1), p3 (1,1) as lat,lng gives 1·1 - 0·0 = 1, so the result
            // is 1.
            double longitude = (p2.getLongitude() - p1.getLongitude()) * (p3.getLatitude() - p2.getLatitude());
            double latitude = p2.getLatitude() - p1.getLatitude();
            double longitude2 = p3.getLongitude() - p2.getLongitude();
            double cross = longitude - (latitude * longitude2);
            // An exact zero test, so points that are only nearly collinear still count as a turn.
            if (cross == 0.0d) {
                return 0;
            }
            return cross > 0.0d ? 1 : 2;
        }

        public final Polygon fromJson(String json) {
            Preconditions4.checkNotNullParameter(json, "json");
            return JsonUtils.parseString(json, Polygon.class);
        }

        private Companion() {
        }

        public final Polygon parsePolygon(JSONObject jsonPolygon) throws JSONException {
            Preconditions4.checkNotNullParameter(jsonPolygon, "jsonPolygon");
            Polygon polygon = new Polygon();
            // holeno and centroid are required, and a missing one throws JSONException. gfc_id is
            // optional: optInt falls back to 0, which getType maps to HOLE_INDEX.
            polygon.setHoleNo(jsonPolygon.getInt("holeno"));
            polygon.setGfcId(jsonPolygon.optInt("gfc_id"));
            JSONObject centroid = jsonPolygon.getJSONObject("centroid");
            polygon.setCentroid(new MyLatLng(centroid.getDouble("latitude"), centroid.getDouble("longitude")));

            final JSONArray jsonArray = jsonPolygon.getJSONArray("coordinates");
            for (int i = 0, n = jsonArray.length(); i < n; i++) {
                JSONArray item = jsonArray.getJSONArray(i);
                ArrayList<MyLatLng> vertices2 = polygon.getVertices();
                // Each coordinate is a [longitude, latitude] pair, so index 1 goes in as latitude
                // and index 0 as longitude.
                vertices2.add(new MyLatLng(item.getDouble(1), item.getDouble(0)));
            }

            return polygon;
        }
    }

    @Override
    public int compareTo(Polygon other) {
        Preconditions4.checkNotNullParameter(other, "other");
        // Sorts ascending by distanceToGreen, using plain subtraction.
        return this.distanceToGreen - other.distanceToGreen;
    }

    public final void setSemiTransparentPolygons(boolean semiTransparent) {
        // Alpha 100 gives the semi-transparent look and 255 the opaque one; fill and stroke share
        // a single colour for each type.
        int alpha = semiTransparent ? 100 : 255;
        // ARC has no case here, so its options keep whatever colours they already had.
        switch (getType()) {
            case TEE:
            case FAIRWAY:
                // TEE and FAIRWAY share the same green.
                int argb = Color.argb(alpha, 12, 112, 65);
                getOptions().fillColor(argb);
                getOptions().strokeColor(argb);
                break;
            case GREEN:
                int argb2 = Color.argb(alpha, 22, 141, 84);
                getOptions().fillColor(argb2);
                getOptions().strokeColor(argb2);
                break;
            case HOLE_INDEX:
                int argb3 = Color.argb(alpha, 6, 45, 26);
                getOptions().fillColor(argb3);
                getOptions().strokeColor(argb3);
                break;
            case BUNKER:
                //BunkerColor:AC9D66
                int argb4 = Color.argb(alpha, 172, 157, 102);
                getOptions().fillColor(argb4);
                getOptions().strokeColor(argb4);
                break;
        }
    }

    /**
     * The order of the constants matters, because getType and getGfcId treat the ordinal as the
     * gfc id; reordering them would change how stored ids map to types. The number in brackets is
     * the map z-index, not the id.
     */
    public enum Type {
        HOLE_INDEX(900),
        GREEN(1001),
        TEE(902),
        BUNKER(903),
        FAIRWAY(901),
        ARC(1102);

        public static final Companion Companion = new Companion(null);
        private final int zIndex;

        Type(int zIndex) {
            this.zIndex = zIndex;
        }

        public int getGfcId() {
            return ordinal();
        }

        public final int getZIndex() {
            return zIndex;
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            public final Type getType(int ordinal) {
                // Throws ArrayIndexOutOfBoundsException for a negative id or for any id of 6 or
                // more.
                return Type.values()[ordinal];
            }
        }
    }
}
