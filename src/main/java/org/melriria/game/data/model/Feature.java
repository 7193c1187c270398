/*
 * A LazyParcelable holding one map point: latitude and longitude are kept as unparsed Strings, and
 * the classification id as a long that starts at 0, each with a plain getter and setter.
 */
package org.melriria.game.data.model;

public class Feature extends LazyParcelable {
    public static final LazyParcelable.Creator<Feature> CREATOR = new LazyParcelable.Creator<>(
            Feature.class);

    private String latitude;
    private long geofenceclassification_id;
    private String longitude;

    public long getGeofenceclassification_id() {
        return this.geofenceclassification_id;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setGeofenceclassification_id(long geofenceclassification_id) {
        this.geofenceclassification_id = geofenceclassification_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
