/*
 * Turns the "hole" object of a web-service JSON response into Hole models, either as a list or as
 * a sparse map keyed by hole id. An entry is kept only if its key is numeric and its value is a
 * JSON object that Hole.parseString accepts. A missing "hole" object yields an empty result.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.melriria.game.data.model.Hole;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

public final class HoleParser {

    /**
     * Stateless singleton; both methods depend only on their argument.
     */
    public static final HoleParser INSTANCE = new HoleParser();

    public final ArrayList<Hole> parseHoles(JSONObject wsResponse) {
        Intrinsics.checkParameterIsNotNull(wsResponse, "wsResponse");
        JSONObject holesJson = wsResponse.optJSONObject("hole");
        Hole holeItem;
        if (holesJson != null) {
            // The initial capacity is the entry count, an upper bound because some entries may be
            // skipped.
            ArrayList result = new ArrayList(holesJson.length());
            Iterator iterator = holesJson.keys();
            Intrinsics.checkExpressionValueIsNotNull(iterator, "holesJson.keys()");

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Intrinsics.checkExpressionValueIsNotNull(key, "key");
                // For example, {"1": {...}, "2": {...}, "total": 18} gives two holes. "total"
                // fails this key check, and a numeric key whose value is not an object is dropped
                // when optJSONObject returns null.
                if (UnitUtils.isNumeric(key)) {
                    JSONObject holeJson = holesJson.optJSONObject(key);
                    if (holeJson != null) {
                        Intrinsics.checkExpressionValueIsNotNull(holeJson, "optJSONObject(key)");
                        holeItem = Hole.parseString(holeJson.toString());
                        if (holeItem != null) {
                            Intrinsics.checkExpressionValueIsNotNull(holeItem, "parseString(holeJson.toString())");
                            result.add(holeItem);
                        }
                    }
                }

            }

            // The list follows the JSONObject's key iteration order, which need not be hole-number
            // order.
            return result;
        } else {
            return new ArrayList(0);
        }
    }

    public final MyLongSparseArray parseHoleMap(JSONObject wsResponse) {
        Intrinsics.checkParameterIsNotNull(wsResponse, "wsResponse");
        JSONObject holesJson = wsResponse.optJSONObject("hole");
        Hole holeItem;
        if (holesJson != null) {
            MyLongSparseArray result = new MyLongSparseArray(holesJson.length());
            Iterator iterator = holesJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Intrinsics.checkExpressionValueIsNotNull(key, "key");
                if (UnitUtils.isNumeric(key)) {
                    JSONObject holeJson = holesJson.optJSONObject(key);
                    if (holeJson != null) {
                        Intrinsics.checkExpressionValueIsNotNull(holeJson, "optJSONObject(key)");
                        holeItem = Hole.parseString(holeJson.toString());
                        if (holeItem != null) {
                            Intrinsics.checkExpressionValueIsNotNull(holeItem, "parseString(holeJson.toString())");
                            // The map is keyed by the parsed hole's id, not by the JSON key, so
                            // the two can differ.
                            result.put(holeItem.id, holeItem);
                        }
                    }
                }

            }

            return result;
        } else {
            return new MyLongSparseArray(0);
        }
    }
}
