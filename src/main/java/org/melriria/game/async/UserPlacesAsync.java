/*
 * Searches for places of residence that match a query string and returns them as a list, which is
 * empty rather than null on any failure.
 */
package org.melriria.game.async;

import java.util.ArrayList;

import org.melriria.game.data.model.UserPlaceOfResidence;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

public class UserPlacesAsync extends CallbackTask<String, ArrayList<UserPlaceOfResidence>> {
    public static final String logTag = AppUtils.makeLogTag(UserPlacesAsync.class);
    /**
     * Passed to ServerApi.fetchByUrl as the second argument, after the search URL.
     */
    public final String url;

    public UserPlacesAsync(String url, DataCallback callback) {
        super(callback, logTag);
        this.url = url;
    }

    @Override
    public ArrayList<UserPlaceOfResidence> doInBackground(String... params) {
        final String query = params[0];
        ArrayList<UserPlaceOfResidence> placesOfResidences;

        try {
            final JSONObject response = ServerApi.fetchByUrl(ApiUrls.locationSearchUrl(query), url);
            // optJSONArray gives null when the response has no objects array; the length call then
            // throws, and the result is an empty list.
            final JSONArray objects = response.optJSONArray("objects");

            placesOfResidences = new ArrayList<>(objects.length());

            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                // Each object is turned back into its JSON text and parsed from that string.
                placesOfResidences.add(UserPlaceOfResidence.parseString(object.toString()));
            }
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - doInBackground:" + e, e);
            placesOfResidences = new ArrayList<>(0);
        }

        return placesOfResidences;
    }
}
