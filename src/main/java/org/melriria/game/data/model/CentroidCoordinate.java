/*
 * Holds a map point's record and parses it from server JSON, either singly or as a map keyed by
 * id. Both paths funnel through parseString into JsonUtils. getLatLng converts the latitude and
 * longitude strings into a LatLng on its first call and caches the result.
 */
package org.melriria.game.data.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.UnitUtils;

/**
 *  To hold a point coordinates of an area on a map
 */
public class CentroidCoordinate extends LazyParcelable implements Serializable {
    private static final long serialVersionUID = -2557447280217204473L;
    public static final Creator<CentroidCoordinate> CREATOR = new Creator<CentroidCoordinate>(
            CentroidCoordinate.class);

    public long id = 0;
    public long lifecycle_status = 0;
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public String created_utc_timestamp = "";
    public String longitude = "";
    public String latitude = "";
    /**
     * Transient cache for getLatLng, so it is not serialized and is rebuilt after deserialization.
     */
    public transient LatLng latLng;

    /**
     * Expects the record wrapped under a "centroid_coordinate" key. Without that key,
     * optJSONObject returns null and the toString call throws NullPointerException.
     */
    public static CentroidCoordinate parse(JSONObject data) {
        return CentroidCoordinate
                .parseString(data.optJSONObject("centroid_coordinate").toString());
    }

    /**
     * Reads the "golfcourse" object, where each numeric key holds a wrapped record stored under
     * the record's own id. Non-numeric keys are skipped, and a missing "golfcourse" yields an
     * empty result.
     */
    public static MyLongSparseArray<CentroidCoordinate> parseAsMapResult(JSONObject data) throws JSONException {
        MyLongSparseArray<CentroidCoordinate> result = new MyLongSparseArray<CentroidCoordinate>();
        data = data.optJSONObject("golfcourse");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (UnitUtils.isNumeric(key)) {
                    CentroidCoordinate object = CentroidCoordinate.parse(data.optJSONObject(key));
                    result.put(object.id, object);
                }
            }
        }
        return result;
    }

    public LatLng getLatLng() {
        if(latLng != null) {
            return latLng;
        }
        // Both strings must hold decimal text, because the empty defaults make Double.valueOf
        // throw NumberFormatException.
        return latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    public static CentroidCoordinate parseString(String json) {
        return JsonUtils.parseString(json, CentroidCoordinate.class);
    }
}
