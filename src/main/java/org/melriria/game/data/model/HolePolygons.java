/*
 * Sparse array that maps a polygon type's gfc id to the list of polygons of that type. Typed
 * accessors pick the hole, green or tee polygon out of these lists. Single-shape getters build the
 * last polygon of a list, while tees are chosen by gender or by distance from the user. getAll
 * flattens every type's list.
 */
package org.melriria.game.data.model;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.melriria.game.data.model.object.MySparseArray;

import unnamed.MapUtil;
import unnamed.Typed;

/**
 * A sparse array to handle a map of `list of polygons` by holding all tees/green/hole_index
 */
public final class HolePolygons extends MySparseArray<ArrayList<Polygon>> implements Typed {

    public static final String OBJECT = "hole_polygons";
    public static final Companion Companion = new Companion();

    public final Polygon getHolePolygon() {
        // The hole shape is taken from the last entry in the HOLE_INDEX list, and build() is
        // called on it before it is returned.
        ArrayList<Polygon> holeList = get(Polygon.Type.HOLE_INDEX.getGfcId());
        if (holeList != null) {
            // An empty list makes CollectionsKt.last throw instead of returning null; null comes
            // back only when the type has no list.
            Polygon polygon = CollectionsKt.last(holeList);
            if (polygon != null)
                return polygon.build();
        }
        return null;
    }

    public final Polygon getGreenPolygon() {
        ArrayList<Polygon> greenList = get(Polygon.Type.GREEN.getGfcId());
        if (greenList != null) {
            Polygon polygon = CollectionsKt.last(greenList);
            if (polygon != null) {
                return polygon.build();
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, not a copy, or null if no green list exists.
     */
    public final ArrayList<Polygon> getGreenPolygons() {
        return get(Polygon.Type.GREEN.getGfcId());
    }

    // region get - getTeePolygon

    public final Polygon getTeePolygon() {
        return getTeePolygon(Enums.GolfGender.MALE);
    }

    /**
     * MALE takes the first tee in the list and any other gender takes the last, so with one tee
     * both return the same polygon.
     */
    public final Polygon getTeePolygon(Enums.GolfGender gender) {
        Polygon polygon = null;
        ArrayList<Polygon> teeList = get(Polygon.Type.TEE.getGfcId());
        if (teeList != null) {
            if (gender == Enums.GolfGender.MALE)
                polygon = CollectionsKt.first(teeList).build();
            else
                polygon = CollectionsKt.last(teeList).build();
        }
        return polygon;
    }

    // endregion

    public final Polygon closestTee(LatLng user) {
        // Linear scan that keeps the tee with the smallest distance; a later tee replaces the
        // current best only when strictly closer.
        double distanceMin = Double.MAX_VALUE;
        Polygon polygon = null;

        for (Polygon p : get(Polygon.Type.TEE.getGfcId())) {
            double d = MapUtil.distance(user, p.getCentre());
            if (d < distanceMin) {
                polygon = p;
                distanceMin = d;
            }
        }

        // Falls back only when no tee was picked from a non-empty list, for example NaN distances.
        if (polygon != null || get(Polygon.Type.TEE.getGfcId()).isEmpty())
            return polygon;
        else
            return getTeePolygon();
    }

    /**
     * Polygons are appended in Polygon.Type declaration order, and types with no list are skipped.
     */
    public final ArrayList<Polygon> getAll() {
        ArrayList<Polygon> all = new ArrayList<>();
        for (Polygon.Type t : Polygon.Type.values()) {
            ArrayList<Polygon> list = get(t.getGfcId());
            if (list != null)
                all.addAll(list);
        }

        return all;
    }

    @Override public String getType() {
        return OBJECT;
    }

    /**
     * Empty holder with no members, exposed through the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }

}
