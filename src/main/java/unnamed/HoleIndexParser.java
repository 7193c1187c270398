/*
 * Collects the hole indices in a web service response's "hole_index" object into a list, or into a
 * map keyed by each index's own id that is built from that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.Hole_Index;
import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Parses the "hole_index" object of a response, whose entries are keyed by hole index id.
 */
public final class HoleIndexParser {

    public static final HoleIndexParser INSTANCE = new HoleIndexParser();

    public final ArrayList<Hole_Index> parseHoleIndices(JSONObject wsResponse) {
        ArrayList<Hole_Index> result = new ArrayList<>();
        JSONObject indicesJson = wsResponse.optJSONObject("hole_index");
        if (indicesJson != null) {
            for (Iterator<String> keys = indicesJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject indexJson = indicesJson.optJSONObject(key);
                // An entry is dropped when its key is not numeric, when its value is not an
                // object, or when Hole_Index.parseString returns null. For example, a key "meta"
                // is skipped even if its value is an object.
                if (UnitUtils.isNumeric(key) && indexJson != null) {
                    Hole_Index index = Hole_Index.parseString(indexJson.toString());
                    if (index != null) {
                        result.add(index);
                    }
                }
            }
        }
        return result;
    }

    public final MyLongSparseArray<Hole_Index> parseHoleIndexMap(JSONObject wsResponse) {
        MyLongSparseArray<Hole_Index> result = new MyLongSparseArray<>();
        for (Hole_Index index : parseHoleIndices(wsResponse)) {
            // The map key is the parsed index's id, not the JSON key it was listed under.
            result.put(index.id, index);
        }
        return result;
    }
}
