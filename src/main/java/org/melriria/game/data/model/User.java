/*
 * User profile parsed from JSON through JsonUtils, with fallbacks for missing data. getId prefers
 * id and falls back to user_id. getFullName prefers fullname and falls back to the first and last
 * names. Handicap and place of residence read from attribute_value, with defaults when it is
 * absent. Users compare by full name, ignoring case.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.JsonUtils;

public final class User extends BaseUserContact {

    private static final long serialVersionUID = -5876733350669035779L;
    public static final LazyParcelable.Creator<User> CREATOR = new LazyParcelable.Creator<User>(User.class);

    public long user_id;
    public String username = "";
    public String firstname = "";
    public String lastname = "";
    public String fullname = "";
    public SettingsValue attribute_value;
    public String password = "";
    public long id = 0;
    public long status = 0;
    public String created_utc_timestamp = "";
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public long lifecycle_status = 1;
    public String tag_set_signature = "";
    public boolean invite = false;
    public int coach_mode = 0;
    public boolean you_follow;
    public boolean follow_back;
    public boolean is_your_coach;
    public String coach_description;
    public long last_signed_round_id = 0;
    public Notification notification;
    public long coach_id;
    public boolean isChecked = false;


    public int getHandicap() {
        if (attribute_value != null)
            return attribute_value.getHandicap();

        // Integer.MIN_VALUE marks a user without attribute_value. Callers must check for it rather
        // than treat it as a real handicap.
        return Integer.MIN_VALUE;
    }

    public String getUserPlaceOfResidence() {
        if (attribute_value != null) {
            return attribute_value.getUserPlaceOfResidence();
        }
        return "";
    }

    @Override
    public long getId() {
        // An id of 0 counts as unset, so user_id is returned instead. The result is still 0 if
        // both are 0.
        if (id == 0) {
            return user_id;
        }
        return id;
    }

    public boolean isCoachMode() {
        // Only the value 1 counts as coach mode; any other value, including 2, does not.
        return coach_mode == 1;
    }

    public static class Notification extends LazyParcelable implements Serializable {

        private static final long serialVersionUID = -3466657135487981975L;
        public static final LazyParcelable.Creator<Notification> CREATOR = new LazyParcelable.Creator<Notification>(Notification.class);

        public int total_read;
        public int total_unread;
        public int total_unseen;
        public int total_all;
    }

    public static User parse(JSONObject json) {
        // The JSON must contain a "user" object. optJSONObject returns null when it is missing,
        // and the following toString call would then fail.
        return parseString(json.optJSONObject("user").toString());
    }

    public static User parseString(String json) {
        return JsonUtils.parseString(json, User.class);
    }

    @Override
    public int compareTo(Object subject) {
        // Any non-User object compares as equal, returning 0, instead of raising an error.
        if (!(subject instanceof User)) {
            return 0;
        }
        return getFullName().compareToIgnoreCase(((User) subject).getFullName());
    }

    @Override
    public String getFullName() {
        if (!TextUtils.isEmpty(fullname)) {
            return fullname;
        }
        // With an empty fullname and empty names, the result is a single space.
        return firstname + " " + lastname;
    }

}
