/*
 * Golf course record that can be parcelled and serialised. It is built from JSON, by copying
 * another Golfcourse or NearByGolfCourse, or empty with defaults. The two static parsers accept
 * the "golfcourse" value either as an array or as an object of keyed entries, and file each parsed
 * course under its id. getFullAddress combines the nested address and state into one display line.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLinkedHashMap;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;

public class Golfcourse extends LazyParcelable implements Serializable {

    // region initialise

    private static final long serialVersionUID = -6633982468443623246L;
    /**
     * Tag passed to Logger4 when a parse failure is caught and logged.
     */
    private static final String TAG = AppUtils.getClassName(Golfcourse.class);


    /**
     * This copy is shallow: nested objects such as state, address and country are shared with the
     * source, not duplicated.
     */
    public Golfcourse(Golfcourse value) {
        loadInitialValues(value);
    }

    /**
     * Goes through the same loadInitialValues as the Golfcourse copy, so only the fields listed
     * there are carried over.
     */
    public Golfcourse(NearByGolfCourse value) {
        loadInitialValues(value);
    }

    /**
     * Parcelable creator given to Android; the generic LazyParcelable.Creator is told which class
     * to build.
     */
    public static final Creator<Golfcourse> CREATOR = new Creator<>(Golfcourse.class);

    /**
     * A field added to the Fields region must also be added here, or copies will keep its default
     * value instead.
     */
    private void loadInitialValues(Golfcourse value) {
        lifecycle_status = value.lifecycle_status;
        phone = value.phone;
        modified_utc_timestamp = value.modified_utc_timestamp;
        website = value.website;
        timezone_multipolygon = value.timezone_multipolygon;
        centroid_coordinate = value.centroid_coordinate;
        state = value.state;
        timezone_multipolygon_id = value.timezone_multipolygon_id;
        search_score = value.search_score;
        location_geom = value.location_geom;
        geofence_status = value.geofence_status;
        country = value.country;
        srid = value.srid;
        address_id = value.address_id;
        application_version = value.application_version;
        id = value.id;
        name = value.name;
        address = value.address;
        hole_count = value.hole_count;
        centroid_coordinate_id = value.centroid_coordinate_id;
        created_utc_timestamp = value.created_utc_timestamp;
    }

    /**
     * Leaves every field at its declared default, including the non-null nested objects.
     */
    public Golfcourse() {
    }

    // endregion

    // region Json related stuff

    /**
     * "golfcourse": { objectstring }
     * OR JSONArray
     *
     * @param json Json object holding "golfcourse"
     * @return golf courses keyed by id
     */
    public static MyLinkedHashMap<Long, Golfcourse> parseResult(JSONObject json) {
        // In the object form the entry keys are ignored; each course is stored under the id read
        // from its own JSON.
        MyLinkedHashMap<Long, Golfcourse> map = new MyLinkedHashMap<>();
        Golfcourse value;
        try {
            // Golfcourse json could be {"golf..": {...}} or [ "golf...": {..}]
            JSONArray array = json.optJSONArray("golfcourse");
            if (array != null) {
                for (int counter = 0; counter < array.length(); counter++) {
                    // Each array element is converted back to text because parseString works on
                    // strings.
                    value = parseString(array.getJSONObject(counter).toString());
                    map.put(value.id, value);
                }
            } else {
                // If "golfcourse" is missing or is not an object, jsonObject is null and keys()
                // throws. The catch below then returns the map empty.
                JSONObject jsonObject = json.optJSONObject("golfcourse");
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    value = Golfcourse.parseString(jsonObject.getJSONObject(it.next()).toString());
                    map.put(value.id, value);
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, so the map holds only the courses parsed before the bad
            // entry.
            Logger4.error(TAG, "Handled - parseResult:" + e, e);
        }
        return map;
    }

    /**
     * "golfcourse": { objectstring }
     * OR JSONArray ...
     *
     * @param json Json object holding "golfcourse"
     * @return golf courses keyed by id
     */
    public static MyLongSparseArray<Golfcourse> parseResultAsMap(JSONObject json) {
        // Same parsing as parseResult, but it fills a MyLongSparseArray and checks the object form
        // for null.
        MyLongSparseArray<Golfcourse> list = new MyLongSparseArray<>();
        Golfcourse value;
        try {
            // Golfcourse json could be {"golf..": {...}} or [ "golf...": {..}]
            JSONArray array = json.optJSONArray("golfcourse");
            if (array != null) {
                for (int counter = 0; counter < array.length(); counter++) {
                    value = parseString(array.getJSONObject(counter).toString());
                    list.put(value.id, value);
                }
            } else {
                JSONObject jsonObject = json.optJSONObject("golfcourse");
                // With this check, a missing "golfcourse" gives an empty result without going
                // through the catch.
                if (jsonObject != null) {
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        value = Golfcourse.parseString(jsonObject.getJSONObject(it.next()).toString());
                        list.put(value.id, value);
                    }
                }
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - parseResultMap:" + e, e);
        }
        return list;
    }

    // endregion

    public String getFullAddress() {
        // Uses the city unless it is empty or equals the state name; then address_1 is used.
        // Example: city "Austin", state "Texas" gives "Austin, Texas". City "Texas", state "Texas"
        // gives address_1 + ", Texas".
        String city = address.city;

        String state1 = state.name;
        if (TextUtils.isEmpty(city))
            city = address.address_1;
        else if (city.equals(state1))
            city = address.address_1;

        return city + ", " + state1;
    }

    public static Golfcourse parseString(String jsonAsString) {
        // Delegates to the generic JsonUtils parser with this class as the target type.
        return JsonUtils.parseString(jsonAsString, Golfcourse.class);
    }

    // region Fields

    public long id;
    /**
     * Non-null defaults mean a course built with the no-arg constructor still has state and
     * address objects for getFullAddress to read.
     */
    public long lifecycle_status = 0;
    public String phone = "";
    public String modified_utc_timestamp = "";
    public String website = "";
    public TimezoneMultipolygon timezone_multipolygon = new TimezoneMultipolygon();
    public CentroidCoordinate centroid_coordinate = new CentroidCoordinate();
    public State state = new State();
    public long timezone_multipolygon_id = 1;
    public float search_score = 0;
    public String location_geom = "";
    public int geofence_status = 0;
    public Country country = new Country();
    public long srid = 0;
    public long address_id = 0;
    public String application_version = "1.0";

    public String name = "";
    public Address address = new Address();
    public int hole_count = 0;

    public long centroid_coordinate_id = 0;
    public String created_utc_timestamp = "";

    // endregion
}
