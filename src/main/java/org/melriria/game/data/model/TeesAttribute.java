/*
 * Holds one tee's rating data for a scorecard: name, color, par, rating, slope and gender type,
 * plus the usual record bookkeeping fields. It is Serializable, has a Creator built from its
 * class, and reports a fixed type key through getType. The no-argument constructor gives every
 * field a non-null default, so a freshly built object can be shown or serialized before any data
 * is set.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Typed;

public class TeesAttribute extends LazyParcelable implements Serializable, Typed {
    // Keys
    public static final String OBJECT = "org.melriria.game.scorecard_scorecardteesattribute_object";
    public static final Creator<TeesAttribute> CREATOR = new Creator<>(TeesAttribute.class);
    private static final long serialVersionUID = -934145402783799313L;
    private String tee_id;
    private String tee_name;
    private String tee_color;
    private int course_par_for_tee;
    /**
     * Kept as a string, unlike the numeric slope, so the value is stored exactly as given; the
     * default is "0".
     */
    private String rating;
    private long slope;
    private long scorecard_id;
    private long gender_type;
    private long id;
    private String created_utc_timestamp;
    private String modified_utc_timestamp;
    private String application_version;
    private long lifecycle_status;

    /**
     * Defaults are "Default" for tee name and color, "0" for rating, empty for the other strings
     * and 0 for every number. No getter returns null unless null is later stored through a setter.
     */
    public TeesAttribute() {
        this.tee_id = "";
        this.tee_name = "Default";
        this.tee_color = "Default";
        this.course_par_for_tee = 0;
        this.rating = "0";
        this.slope = 0;
        this.scorecard_id = 0;
        this.gender_type = 0;
        this.id = 0;
        this.created_utc_timestamp = "";
        this.modified_utc_timestamp = "";
        this.application_version = "";
        this.lifecycle_status = 0;
    }

    /**
     * Assigns every field as given, with no checks or defaults, so nulls passed here are kept,
     * unlike with the no-argument constructor.
     */
    public TeesAttribute(String tee_id, String tee_name, String tee_color,
                         int course_par_for_tee, String rating, long slope,
                         long scorecard_id, long gender_type, long id,
                         String created_utc_timestamp, String modified_utc_timestamp,
                         String application_version, long lifecycle_status) {
        this.tee_id = tee_id;
        this.tee_name = tee_name;
        this.tee_color = tee_color;
        this.course_par_for_tee = course_par_for_tee;
        this.rating = rating;
        this.slope = slope;
        this.scorecard_id = scorecard_id;
        this.gender_type = gender_type;
        this.id = id;
        this.created_utc_timestamp = created_utc_timestamp;
        this.modified_utc_timestamp = modified_utc_timestamp;
        this.application_version = application_version;
        this.lifecycle_status = lifecycle_status;
    }

    public String getApplicationVersion() {
        return application_version;
    }

    /**
     * Par is an int, while the other numeric fields are long.
     */
    public int getCourseParForTee() {
        return course_par_for_tee;
    }

    public String getCreatedUtcTimestamp() {
        return created_utc_timestamp;
    }

    public long getGenderType() {
        return gender_type;
    }

    public long getId() {
        return id;
    }

    public long getLifecycleStatus() {
        return lifecycle_status;
    }

    public String getModifiedUtcTimestamp() {
        return modified_utc_timestamp;
    }

    public String getRating() {
        return rating;
    }

    public long getScorecardId() {
        return scorecard_id;
    }

    public long getSlope() {
        return slope;
    }

    public String getTeeColor() {
        return tee_color;
    }

    public String getTeeId() {
        return tee_id;
    }

    public String getTeeName() {
        return tee_name;
    }

    /**
     * Returns the same OBJECT key for all instances, whatever their data.
     */
    @Override
    public String getType() {
        return OBJECT;
    }

    public void setApplicationVersion(String application_version) {
        this.application_version = application_version;
    }

    public void setCourseParForTee(int course_par_for_tee) {
        this.course_par_for_tee = course_par_for_tee;
    }

    public void setCreatedUtcTimestamp(String created_utc_timestamp) {
        this.created_utc_timestamp = created_utc_timestamp;
    }

    public void setGenderType(long gender_type) {
        this.gender_type = gender_type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLifecycleStatus(long lifecycle_status) {
        this.lifecycle_status = lifecycle_status;
    }

    public void setModifiedUtcTimestamp(String modified_utc_timestamp) {
        this.modified_utc_timestamp = modified_utc_timestamp;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setScorecardId(long scorecard_id) {
        this.scorecard_id = scorecard_id;
    }

    public void setSlope(long slope) {
        this.slope = slope;
    }

    public void setTeeColor(String tee_color) {
        this.tee_color = tee_color;
    }

    public void setTeeId(String tee_id) {
        this.tee_id = tee_id;
    }

    public void setTeeName(String tee_name) {
        this.tee_name = tee_name;
    }
}
