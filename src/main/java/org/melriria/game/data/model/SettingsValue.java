/*
 * Holds a user's profile and social-account settings, parcelable through LazyParcelable and
 * serializable as a whole. Most members are plain getters and setters, but several getters derive
 * their answer. The Twitter token and user id are read out of JSON text kept in the Twitter data
 * strings. Distance unit and gender are parsed from raw strings on first request and cached in
 * enum fields. Handicap and place of residence each prefer a structured value (est_handicap,
 * user_place_of_residence_json) and fall back to a plain field when it is absent.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.AppUtils;

public class SettingsValue extends LazyParcelable implements java.io.Serializable
{
    /**
     * Fixed so that serialized forms keep matching this class while its fields stay compatible.
     */
    private static final long serialVersionUID = 2546297915410232076L;

    /**
     * Built from the class object, in the same pattern the nested EstHandicp and BucketStats types
     * use.
     */
    public static final LazyParcelable.Creator<SettingsValue> CREATOR = new LazyParcelable.Creator<SettingsValue>(SettingsValue.class);

    private static final String TAG = AppUtils.getClassName(SettingsValue.class);

    private String user_avatar_image_url = "";

    /**
     * Estimated handicap; getHandicap and getHandicapAsFloat use handicap_index from here ahead of
     * user_hcap.
     */
    public static class EstHandicp extends LazyParcelable implements Serializable
    {
        private static final long serialVersionUID = 7235405436841059463L;

        public static final LazyParcelable.Creator<EstHandicp> CREATOR = new LazyParcelable.Creator<EstHandicp>(EstHandicp.class);

        public BucketStats bucket_stats;
        /**
         * Float.MIN_VALUE is the smallest positive float, not the most negative one, and serves
         * only as an "unset" marker compared with !=. An index still equal to it makes both
         * handicap getters fall back to user_hcap.
         */
        public float handicap_index = Float.MIN_VALUE;
    }

    public static class BucketStats extends LazyParcelable implements Serializable
    {
        private static final long serialVersionUID = 5774680073157548656L;

        public static final LazyParcelable.Creator<BucketStats> CREATOR = new LazyParcelable.Creator<BucketStats>(BucketStats.class);
        /**
         * Private with no accessor in this class, so its values are reached only through parceling
         * or serialization of the object.
         */
        private int hole_count;
        private float score_diff;

    }

    private boolean pref_facebook;
    private boolean pref_goolge_plus;
    private boolean pref_twitter;

    private String facebook_user_id                     = "";
    private String linkedin_user_id                     = "";

    /**
     * JSON text; getTwitter_auth_token reads its "oauth_token" member.
     */
    private String twitter_data_private                 = "";
    /**
     * JSON text; getTwitter_user_id reads its "user_id" member.
     */
    private String twitter_data_public                  = "";

    private String facebook_data_private                = "";
    private String facebook_data_public                 = "";
    /**
     * Kept as an int flag with 0 by default, and returned unchanged by its getter.
     */
    private int facebook_auto_post_enabled              = 0;
    private String facebook_auth_token                  = "";


    private String linkdin_auth_token                   = "";
    private String linkdin_data_private                 = "";
    private String linkdin_data_public                  = "";

    private String google_plus_data_private             = "";
    private String google_plus_data_public              = "";
    private String google_plus_auth_token               = "";
    private String google_plus_user_id                  = "";
    private int google_plus_auto_post_enabled           = 0;

    private String user_home_image_url                  = "";

    private int twitter_auto_post_enabled               = 0;


    /**
     * Raw unit string with no default; getDistance_uom parses it into distace_uom_enum.
     */
    private String distance_uom;
    private int user_birth_year                         = 0;
    private String user_gender;
    private String user_home_course                     = "";
    private String user_place_of_residence              = "";
    private String user_pro_am                          = "";
    private String user_privacy_scope                   = "";
    /**
     * A boolean held as text, starting as "false".
     */
    private String new_follower_autoapproval_disabled   = "false";
    /**
     * Integer.MIN_VALUE marks "no handicap entered". getHandicapAsFloat turns it into about
     * -2.147E9 when no estimate exists, so callers must test for it.
     */
    private int    user_hcap                            = Integer.MIN_VALUE;


    private EstHandicp est_handicap;
    /**
     * When present, its name wins over user_home_course in getUserHomeCourse.
     */
    private Golfcourse home_course;
    private long user_home_course_id                = 0;

    /**
     * Structured residence; setUserPlaceOfResidence keeps it and the plain user_place_of_residence
     * string in step.
     */
    private UserPlaceOfResidence user_place_of_residence_json;

    private long[] played_at_golfcourse_id;

    /**
     * Cache filled by getDistance_uom. It is an ordinary field, so it is serialized along with the
     * raw string.
     */
    private Enums.GolfUnits distace_uom_enum;
    private Enums.GolfGender user_gender_enum;


    /**
     * Parses twitter_data_private as a JSON object each call. Null or empty text, malformed JSON
     * or a missing "oauth_token" key all throw inside the try. The catch swallows them, so the
     * result is then an empty string, never null.
     */
    public String getTwitter_auth_token() {
        String tk = new String();
        try{
            String stk = getTwitter_data_private();
            JSONObject obj = new JSONObject(stk);
            tk = obj.getString("oauth_token");
        }catch(Exception exx){
        }
        return tk;
    }

    public String getTwitter_data_private() {
        return twitter_data_private;
    }

    /**
     * Same pattern as getTwitter_auth_token, reading "user_id" from twitter_data_public. Any
     * failure yields an empty string.
     */
    public String getTwitter_user_id() {
        String twt_user_id = new String();
        try{
            String stk = getTwitter_data_public();
            JSONObject obj = new JSONObject(stk);
            twt_user_id = obj.getString("user_id");
        }catch(Exception exx){
        }
        return twt_user_id;
    }

    /**
     * Lazy parse with caching. Once a non-null enum is cached, later calls return it without
     * looking at distance_uom again. If parseString yields null, the next call parses again.
     */
    public Enums.GolfUnits getDistance_uom()
    {
        if(distace_uom_enum!=null){
            return distace_uom_enum;
        }

        distace_uom_enum = Enums.GolfUnits.parseString(distance_uom);

        return distace_uom_enum;
    }


    /**
     * The estimate wins when set, and the cast truncates toward zero: an index of 12.7 gives 12
     * and -1.5 gives -1. Otherwise user_hcap is returned as is, including its Integer.MIN_VALUE
     * "unset" value.
     */
    public int getHandicap()
    {
        if(est_handicap!=null&&est_handicap.handicap_index!=Float.MIN_VALUE)
        {
            return (int)est_handicap.handicap_index;
        }

        return user_hcap;
    }

    /**
     * Same precedence as getHandicap but without truncation, so an index of 12.7 stays 12.7.
     */
    public float getHandicapAsFloat()
    {
        if(est_handicap!=null&&est_handicap.handicap_index!=Float.MIN_VALUE)
        {
            return est_handicap.handicap_index;
        }

        return (float)user_hcap;
    }

  

    public String getLatLngPlaceOfResidence()
    {
        // Joins the two coordinates with a comma and no space, for example latitude 51.5 and
        // longitude -0.12 give "51.5,-0.12". It is empty whenever no structured residence is set,
        // even if the plain string has a value.
        return user_place_of_residence_json != null ? user_place_of_residence_json.latitude + "," + user_place_of_residence_json.longitude : "";
    }


    /**
     * The structured course wins even when its name is null. Only without it does the plain string
     * apply, with null mapped to "".
     */
    public String getUserHomeCourse()
    {
        if (home_course != null)
        {
            return home_course.name;
        }

        return user_home_course != null ? user_home_course : "";
    }

  

    /**
     * The structured display_name wins even when it is null. Otherwise a null or empty plain
     * string both come back as "".
     */
    public String getUserPlaceOfResidence()
    {
        if (user_place_of_residence_json != null)
        {
            return user_place_of_residence_json.display_name;
        }

        return !TextUtils.isEmpty(user_place_of_residence) ? user_place_of_residence : "";
    }

    /**
     * Cached like getDistance_uom: parsed from user_gender once, then reused while the parse
     * result is non-null.
     */
    public Enums.GolfGender getUser_gender()
    {
        if (user_gender_enum != null)
        {
            return user_gender_enum;
        }

        user_gender_enum = Enums.GolfGender.parseString(user_gender);

        return user_gender_enum;
    }

    /**
     * True only while a structured residence is stored; the plain string alone does not count.
     */
    public boolean isNewUserPlaceOfResidence()
    {
        return user_place_of_residence_json != null;
    }
    public void setUserPlaceOfResidence(UserPlaceOfResidence user_place_of_residence_json)
    {
        // Copies display_name into the plain field so older readers of user_place_of_residence see
        // the same place. Passing null clears both fields, after which getUserPlaceOfResidence
        // returns "".
        this.user_place_of_residence = user_place_of_residence_json != null ? user_place_of_residence_json.display_name : null;
        this.user_place_of_residence_json = user_place_of_residence_json;
    }

    public String getFacebook_auth_token() {
        return facebook_auth_token;
    }

    public int getFacebook_auto_post_enabled() {
        return facebook_auto_post_enabled;
    }

    public String getFacebook_data_private() {
        return facebook_data_private;
    }

    public String getFacebook_data_public() {
        return facebook_data_public;
    }

    public String getFacebook_user_id() {
        return facebook_user_id;
    }

    public String getGoogle_plus_auth_token() {
        return google_plus_auth_token;
    }

    public int getGoogle_plus_auto_post_enabled() {
        return google_plus_auto_post_enabled;
    }

    public String getGoogle_plus_data_private() {
        return google_plus_data_private;
    }

    public String getGoogle_plus_data_public() {
        return google_plus_data_public;
    }

    public String getGoogle_plus_user_id() {
        return google_plus_user_id;
    }

    public String getLinkdin_auth_token() {
        return linkdin_auth_token;
    }

    public String getLinkdin_data_private() {
        return linkdin_data_private;
    }

    public String getLinkdin_data_public() {
        return linkdin_data_public;
    }

    public String getLinkedin_user_id() {
        return linkedin_user_id;
    }

    public String getNew_follower_autoapproval_disabled() {
        return new_follower_autoapproval_disabled;
    }

    public int getTwitter_auto_post_enabled() {
        return twitter_auto_post_enabled;
    }

    public String getTwitter_data_public() {
        return twitter_data_public;
    }

    public String getUser_avatar_image_url() {
        return user_avatar_image_url;
    }

    public int getUser_birth_year() {
        return user_birth_year;
    }

    public String getUser_home_image_url() {
        return user_home_image_url;
    }

    public String getUser_privacy_scope() {
        return user_privacy_scope;
    }

    public String getUser_pro_am() {
        return user_pro_am;
    }

    public boolean isPref_facebook() {
        return pref_facebook;
    }

    public boolean isPref_goolge_plus() {
        return pref_goolge_plus;
    }

    public boolean isPref_twitter() {
        return pref_twitter;
    }


    public void setFacebook_auth_token(String facebook_auth_token) {
        this.facebook_auth_token = facebook_auth_token;
    }

    public void setFacebook_data_private(String facebook_data_private) {
        this.facebook_data_private = facebook_data_private;
    }

    public void setFacebook_data_public(String facebook_data_public) {
        this.facebook_data_public = facebook_data_public;
    }

    public void setFacebook_user_id(String facebook_user_id) {
        this.facebook_user_id = facebook_user_id;
    }

    public void setGoogle_plus_auth_token(String google_plus_auth_token) {
        this.google_plus_auth_token = google_plus_auth_token;
    }

    public void setGoogle_plus_data_private(String google_plus_data_private) {
        this.google_plus_data_private = google_plus_data_private;
    }

    public void setGoogle_plus_data_public(String google_plus_data_public) {
        this.google_plus_data_public = google_plus_data_public;
    }

    public void setPref_facebook(boolean pref_facebook) {
        this.pref_facebook = pref_facebook;
    }

    public void setPref_goolge_plus(boolean pref_goolge_plus) {
        this.pref_goolge_plus = pref_goolge_plus;
    }

    public void setPref_twitter(boolean pref_twitter) {
        this.pref_twitter = pref_twitter;
    }

    public void setTwitter_data_private(String twitter_data_private) {
        this.twitter_data_private = twitter_data_private;
    }

    public void setUser_birth_year(int user_birth_year) {
        this.user_birth_year = user_birth_year;
    }

    
}
