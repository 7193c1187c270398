/*
 * Parses pin-position API data into a map of PinPosition entries that can be looked up by hole
 * number or by hole index id. parseResponse finds the entity's objects inside the first elements
 * of "pin_position" and "scorecard_polygon". For each numeric key, it takes the hole number from
 * the scorecard entry and the pin data from the pin entry, and stores the pin under both keys. On
 * any exception it logs and returns an empty map instead of null. PinPosition keeps latitude and
 * longitude as strings and builds a LatLng from them on demand, since that field is transient.
 */
package org.melriria.game.data.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MultiKeyMap;
import org.json.JSONObject;

import unnamed.UnitUtils;
import unnamed.JsonUtils;
import unnamed.Typed;
import unnamed.Logger4;
import unnamed.AppUtils;

public class PinPositionAPI extends MultiKeyMap<Integer, Long, PinPositionAPI.PinPosition> implements Typed {
    public static final int USER_DEFINED = 3;
    public static final int SNAPPED = 4;
    public static final String OBJECT = "pinposition_api";
    private static final long serialVersionUID = 1744830827739739541L;
    private static final String TAG = AppUtils.getClassName(PinPositionAPI.class);

    /**
     * Parse a response from the API and returns a PinPositionAPI
     *
     * @param entityId Id of the entity we look for.
     */
    public static PinPositionAPI parseResponse(JSONObject data, long entityId) {
        PinPositionAPI list = null;
        try {
            // getJSONObject throws when the entity id key is absent, and a missing array makes the
            // chained call throw; both are caught below and end with an empty map.
            JSONObject pins = data.optJSONArray("pin_position").optJSONObject(0).getJSONObject("" + entityId);
            JSONObject holes = data.optJSONArray("scorecard_polygon").optJSONObject(0).getJSONObject("" + entityId);

            // compute API result
            if (pins != null) {
                PinPositionAPI parsed = new PinPositionAPI(pins.length());
                Iterator<?> keys = pins.keys();
                // Loop through all values.
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Keys that are not numeric are skipped.
                    if (UnitUtils.isNumeric(key)) {
                        // The hole number comes from "holeno" in the first object under the same
                        // key in the scorecard data. If that lookup fails, the whole parse is
                        // abandoned.
                        int holeNumber = holes.optJSONArray(key).getJSONObject(0).getInt("holeno");
                        PinPosition pinPosition = parseResponse(pins.optJSONObject(key));
                        parsed.put(holeNumber, pinPosition.hole_index_id, pinPosition);
                    }
                }
                // list is assigned only after the loop completes, so a failure partway through
                // discards every entry parsed so far.
                list = parsed;
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - parseResponse:" + e, e);
        }
        if (list == null) {
            list = new PinPositionAPI(0);// return an empty map instead of null
        }
        return list;
    }

    /**
     * Parse a JSON object to extract PinPosition.
     *
     * @param data JSON object.
     * @return Parsed pin position.
     */
    public static PinPosition parseResponse(JSONObject data) {
        return JsonUtils.parseResponse(data, PinPosition.class);
    }

    public PinPositionAPI(int size) {
        super(size);
    }

    @Override
    public String getType() {
        return OBJECT;
    }

    /**
     * Gets PinPosition for the hole number.
     *
     * @param holeNumber Number of the hole.
     */
    public PinPosition getPinPosition(int holeNumber) {
        // Looks up by hole number, the first key used in put.
        PinPosition pinposition = getByK1(holeNumber);
        return pinposition;
    }

    /**
     * Returns false when no pin exists for the id. Otherwise it reports whether setLocation has
     * been called on that pin.
     */
    public boolean hasPinChanged(long holeIndexId) {
        PinPosition pinPosition = getByK2(holeIndexId);
        if (pinPosition != null)
            return pinPosition.hasChanged;
        return false;
    }

    public PinPosition getPinPosition(long holeIndexId) {
        return getByK2(holeIndexId);
    }

    /**
     * Pin position of a hole.
     */
    public static class PinPosition implements Serializable {
        private static final long serialVersionUID = -6884219743393365910L;

        public long hole_index_id;
        public long id;
        public String created_utc_timestamp;
        public String modified_utc_timestamp;
        public String application_version;
        public int pin_position_source_id;

        /**
         * Because this field is transient, it is null after deserialization, and getLocation
         * rebuilds it from the string coordinates.
         */
        private transient LatLng position;
        private String latitude;
        private String longitude;

        public int lifecycle_status;
        public boolean hasChanged = false; // set when the location is changed locally.

        public LatLng getLocation() {
            // parseDouble throws if either coordinate string is null or not a number.
            if (this.position == null) {
                this.position = new LatLng(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
            }
            return this.position;
        }

        /**
         * Updates both the LatLng and the string coordinates so they stay consistent, and marks
         * the pin as changed for hasPinChanged.
         */
        public void setLocation(LatLng loc, int pinPositionSourceId) {
            this.position = loc;
            this.latitude = String.valueOf(loc.latitude);
            this.longitude = String.valueOf(loc.longitude);
            this.hasChanged = true;
            this.pin_position_source_id = pinPositionSourceId;
        }

        /**
         * Build a string request to send to API for storing a pin position.
         *
         * @param roundId Id of round.
         */
        public String stringRequest(long roundId) {
            // Keys are single-quoted and values are inserted unquoted. For latitude "1.5",
            // longitude "2.5", hole_index_id 7 and roundId 9 this gives
            // {'pin_position_latitude':1.5,'pin_position_longitude':2.5,'id':7,'round_id':9}. The
            // 'id' value carries hole_index_id, not the id field.
            String request = "{"
                    + "'pin_position_latitude':" + this.latitude + ","
                    + "'pin_position_longitude':" + this.longitude + ","
                    + "'id':" + this.hole_index_id + ","
                    + "'round_id':" + roundId
                    + "}";
            return request;
        }
    }
}
