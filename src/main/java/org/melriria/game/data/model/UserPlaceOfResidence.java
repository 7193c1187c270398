/*
 * Place-of-residence record with coordinates and names, parsed from JSON through JsonUtils and
 * parcelable via LazyParcelable.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.JsonUtils;

public class UserPlaceOfResidence extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 2879362016762211861L;
    public static final LazyParcelable.Creator<UserPlaceOfResidence> CREATOR = new LazyParcelable.Creator<UserPlaceOfResidence>(UserPlaceOfResidence.class);

    public double latitude, longitude;
    public int geoname_id;
    public String display_name, city, state, country, teleport_slug;

    /**
     * Builds an instance from a JSON string using the same JsonUtils parser as User and
     * UserNotification.
     */
    public static UserPlaceOfResidence parseString(String json) {
        return JsonUtils.parseString(json, UserPlaceOfResidence.class);
    }
}
