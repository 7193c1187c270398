/*
 * Builds a two-level index of course polygons for one scorecard from a server response. The outer
 * SparseArray is keyed by hole number. Each HolePolygons entry groups that hole's polygons by gfc
 * id into lists kept sorted by distance to the green. parseResult reads per-hole area arrays under
 * scorecard_polygon and single hole outlines under hole_polygon, and feeds both through
 * addPolygonIntoAPI.
 */
package org.melriria.game.data.model;

import kotlin.math.MathKt;

import kotlin.collections.CollectionsKt;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.Preconditions4;
import unnamed.SphericalUtil;
import unnamed.UnitUtils;

public final class PolygonAPI extends SparseArray<HolePolygons> {

    private static final String logTag = AppUtils.getClassName(PolygonAPI.class);

    public static final Companion Companion = new Companion(null);

    public static final PolygonAPI parseResult(JSONObject response, long scorecardId) {
        return Companion.parseResult(response, scorecardId);
    }

    /**
     * Prints the polygons data as JSON.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        private final void addPolygonIntoAPI(Polygon polygon, PolygonAPI polygonAPI) {
            // Fetches the hole's group or creates one, then the type's list, appends the polygon,
            // re-sorts, and stores both back. The two put calls are what register containers that
            // were created here.
            HolePolygons holePolygons = polygonAPI.get(polygon.getHoleNo());
            HolePolygons holePolygons2 = holePolygons != null ? holePolygons : new HolePolygons();
            // Looks up by gfc id and casts the stored value to an ArrayList.
            ArrayList list = (ArrayList) holePolygons2.get(polygon.getGfcId());
            if (list == null) {
                list = new ArrayList();
            }
            list.add(polygon);
            // Sorting after every add keeps the list in distanceToGreen order, with polygons that
            // have no distance (-1) first.
            CollectionsKt.sort(list);
            holePolygons2.put(polygon.getGfcId(), list);
            polygonAPI.put(polygon.getHoleNo(), holePolygons2);
        }

        /**
         * scorecardId is looked up as a string key. Any exception stops parsing, but polygons added before
         * it are kept in the result.
         */
        public final PolygonAPI parseResult(JSONObject response, long scorecardId) {
            Preconditions4.checkNotNullParameter(response, "response");
            PolygonAPI polygonAPI = new PolygonAPI();
            try {
                JSONArray optJSONArray = response.optJSONArray("scorecard_polygon");
                // Only the first element of scorecard_polygon is read, and a missing level at any
                // depth yields null and skips this block.
                JSONObject optJSONObject = optJSONArray != null ? optJSONArray.optJSONObject(0) : null;
                JSONObject optJSONObject2 = optJSONObject != null ? optJSONObject.optJSONObject(String.valueOf(scorecardId)) : null;
                if (optJSONObject2 != null) {
                    Iterator<String> keys = optJSONObject2.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        Preconditions4.checkNotNullExpressionValue(next, "key");
                        // Non-numeric keys are skipped; each numeric key holds an array of one
                        // hole's polygons.
                        if (UnitUtils.isNumeric(next)) {
                            JSONArray optJSONArray2 = optJSONObject2.optJSONArray(next);
                            if (optJSONArray2 != null) {
                                ArrayList<Polygon> arrayList = new ArrayList<>();
                                int length = optJSONArray2.length();
                                Polygon greenPolygon = null;

                                for (int i = 0; i < length; i++) {
                                    JSONObject jSONObject2 = optJSONArray2.getJSONObject(i);
                                    Polygon.Companion companion = Polygon.companion;
                                    Preconditions4.checkNotNullExpressionValue(jSONObject2, "jsonPolygon");
                                    Polygon polygon = companion.parsePolygon(jSONObject2);
                                    // If several greens share one array, the last one parsed
                                    // becomes the reference.
                                    if (polygon.getType() == Polygon.Type.GREEN) {
                                        greenPolygon = polygon;
                                    }
                                    arrayList.add(polygon);
                                }
                                // An array without a green is dropped entirely, so none of its
                                // polygons reach the result.
                                if (greenPolygon != null) {
                                    Iterator<Polygon> it2 = arrayList.iterator();

                                    while (it2.hasNext()) {
                                        Polygon next2 = it2.next();
                                        // The distance runs from the green's centroid to each
                                        // polygon's centroid and is rounded to an int. The green
                                        // itself gets 0, so it sorts ahead of any farther green in
                                        // its list.
                                        next2.setDistanceToGreen(MathKt.roundToInt(SphericalUtil.computeDistanceBetween(greenPolygon.getCentre(), next2.getCentre())));
                                        addPolygonIntoAPI(next2, polygonAPI);
                                    }
                                }
                            }
                        }
                    }
                }
                // Hole outlines get no distance here, so they keep -1.
                JSONObject optJSONObject3 = response.optJSONObject("hole_polygon");
                JSONObject optJSONObject4 = optJSONObject3 != null ? optJSONObject3.optJSONObject(String.valueOf(scorecardId)) : null;
                if (optJSONObject4 != null) {
                    Iterator<String> keys2 = optJSONObject4.keys();
                    while (keys2.hasNext()) {
                        String next3 = keys2.next();
                        Preconditions4.checkNotNullExpressionValue(next3, "key");
                        if (UnitUtils.isNumeric(next3)) {
                            JSONObject optJSONObject5 = optJSONObject4.optJSONObject(next3);
                            if (optJSONObject5 != null) {
                                // Under this section each numeric key maps to one polygon object
                                // rather than an array.
                                Polygon holePolygon = Polygon.companion.parsePolygon(optJSONObject5);
                                addPolygonIntoAPI(holePolygon, polygonAPI);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Logs the whole response before the error, so the failing input can be seen.
                Logger4.log(logTag, "parsePolygonResult response:" + response, null, 4, null);
                Logger4.error(logTag, "Handled - parsePolygonResult:" + e, e);
            }
            return polygonAPI;
        }
    }
}
