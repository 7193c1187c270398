/*
 * Builds the HTTP endpoint strings for the server API by string concatenation. The server root
 * comes from hostBase, which uses a system property when it is set and otherwise the base URL of
 * the mutable static environment; apiBase appends "api/", and most Url methods append a resource
 * path and query to one of these two. Methods ending in Path return the same kind of string
 * without the root, and many Url methods are exactly apiBase() plus the matching Path. Some
 * results contain $NAME$ markers that callers must replace before sending. Nothing is cached, so
 * each call reflects the current environment and property.
 */
package unnamed;

import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class ApiUrls {
    /**
     * Each constant holds a scheme, a subdomain and a domain, which baseUrl joins into the server
     * root.
     */
    public enum ServerEnvironment {
        PROD("https", "www", "prodhost.example/"),
        CI("http", "staging-ci", "devhost.example/"),
        RC("http", "rc", "devhost.example/"),
        JEREMY("http", "www-dev1", "devhost.example/"),
        HIKE("http", "www-dev2", "devhost.example/"),
        NOAH("http", "www-dev3", "devhost.example/");

        private final String HTTP;
        private final String SUBDOMAIN;
        /**
         * Every domain given here ends in '/', which lets path strings be appended to baseUrl with
         * no separator.
         */
        private final String DOMAIN;

        ServerEnvironment(String http, String subdomain, String domain) {
            this.HTTP = http;
            this.SUBDOMAIN = subdomain;
            this.DOMAIN = domain;
        }

        /**
         * Builds a new array on each call, so a caller may change it without affecting later
         * calls; it lists all six constants in declaration order.
         */
        public static ServerEnvironment[] allEnvironments() {
            return new ServerEnvironment[] { PROD, CI, RC, JEREMY, HIKE, NOAH };
        }

        public static String stripEnvTag(String sUrl) {
            sUrl = sUrl.trim();
            if (sUrl.endsWith("@CI")) {
                sUrl = sUrl.substring(0, sUrl.indexOf("@CI"));
            } else if (sUrl.endsWith("@RC")) {
                sUrl = sUrl.substring(0, sUrl.indexOf("@RC"));
            } else if (sUrl.endsWith("@DEV1")) {
                sUrl = sUrl.substring(0, sUrl.indexOf("@DEV1"));
            } else if (sUrl.endsWith("@DEV2")) {
                sUrl = sUrl.substring(0, sUrl.indexOf("@DEV2"));
            } else if (sUrl.endsWith("@DEV3")) {
                sUrl = sUrl.substring(0, sUrl.indexOf("@DEV3"));
            }
            return sUrl;
        }

        /**
         * valueOf is case-sensitive, so "prod", an unknown name or null (which makes valueOf throw
         * NullPointerException) all give PROD instead of an exception.
         */
        public static ServerEnvironment parse(String name) {
            try {
                return ServerEnvironment.valueOf(name);
            } catch (AssertionError e) {
                return PROD;
            } catch (Exception e) {
                return PROD;
            }
        }

        public String baseUrl() {
            return HTTP + "://" + SUBDOMAIN + "." + DOMAIN;
        }
    }

    /**
     * Shared selection read by every hostBase call; it starts as PROD, and changing it affects
     * only URLs built afterwards, since strings already built keep the old root.
     */
    public static ServerEnvironment environment = ServerEnvironment.PROD;

    /**
     * The property value is returned as given, so it must end in '/' like the environment roots,
     * or every appended path runs into the host.
     */
    public static String hostBase() {
        // The system property "melriria.server" (e.g. "http://127.0.0.1:8080/") points every
        // environment at that server instead; the start and the tests set it to the stand-in.
        String server = System.getProperty("melriria.server");
        return server != null ? server : environment.baseUrl();
    }

    public static String apiBase() {
        return hostBase() + "api/";
    }

    /**
     * Upload, log upload and firmware download hang off the host root, not apiBase, so they have
     * no "api/" segment.
     */
    public static String uploadUrl() {
        return hostBase() + "upload";
    }

    public static String logUploadUrl() {
        return hostBase() + "upload/log";
    }

    public static String firmwareDownloadUrl() {
        return hostBase() + "download/firmware";
    }

    public static String loginUrl() {
        return apiBase() + "login";
    }

    public static String facebookLoginUrl() {
        return apiBase() + "user/fblogin";
    }

    public static String logoutUrl() {
        return apiBase() + "logout";
    }

    public static String signupUrl() {
        return apiBase() + "user/signup.json";
    }

    public static String userJsonUrl() {
        return apiBase() + "user.json";
    }

    /**
     * Same resource as userJsonUrl, plus a query parameter naming PUT as the HTTP verb.
     */
    public static String userUpdateUrl() {
        return userJsonUrl() + "?x_http_verb_override=put";
    }

    public static String dataStreamUrl() {
        return apiBase() + "data_stream/";
    }

    public static String dataFileUrl() {
        return apiBase() + "data_file/";
    }

    public static String followingUrl() {
        return apiBase() + "following.json";
    }

    /**
     * "%7C" is the percent-encoded '|' between sort field and direction; limit 20 and offset 40
     * give an ending of "limit=20&offset=40&group_by_story=1".
     */
    public static String followingActivityUrl(int limit, int offset) {
        return apiBase() + "following/activity.json?sort=modified_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + offset + "&group_by_story=1";
    }

    /**
     * Template: callers replace "$USERID$" with a user id before sending.
     */
    public static String followingUserTemplateUrl() {
        return apiBase() + "following/$USERID$.json";
    }

    public static String roundsUrl() {
        return apiBase() + "round.json";
    }

    public static String roundsSignedUrl() {
        return roundsUrl() + "?signed=0";
    }

    /**
     * Relative to apiBase; userFollowingUrl prefixes it with the root.
     */
    public static String userFollowingPath(long userId, int offset, int limit) {
        return "user/" + userId + "/following.json?offset=" + offset + "&limit=" + limit + "&with[]=you_follow";
    }

    public static String userFollowingUrl(long userId, int offset, int limit) {
        return (apiBase() + userFollowingPath(userId, offset, limit));
    }

    public static String userFollowersPath(long userId, int offset, int limit) {
        return "user/" + userId + "/follower.json?offset=" + offset + "&limit=" + limit + "&with[]=you_follow";
    }

    public static String userFollowersUrl(long userId, int offset, int limit) {
        return (apiBase() + userFollowersPath(userId, offset, limit));
    }

    public static String profileUrl(String username) {
        return apiBase() + profilePath(username);
    }

    /**
     * The username is inserted unencoded, so characters such as '/' or spaces pass into the path
     * unchanged.
     */
    public static String profilePath(String username) {
        return "user/" + username + "/profile.json";
    }

    public static String coachPrefixUrl() {
        return apiBase() + "coach/";
    }

    /**
     * Returns a path relative to apiBase, not a full URL. The query is inserted unencoded and must
     * be non-null, since isEmpty is called on it. Location is added only when the query is empty
     * and location is non-empty: query "" with location "x" appends "&location=x", while query
     * "bob" drops the location.
     */
    public static String coachSearchUrl(long limit, long offset, String order, boolean ascending, String query, String location) {
        String sDirection = ascending ? "asc" : "desc";
        String url = "coach/search?&queryBlob=" + query
                + "&limit=" + limit
                + "&offset=" + offset
                + "&with=user+user_stats&sort=" + order + "%7c" + sDirection;
        if (query.isEmpty() && location != null && !location.isEmpty()) {
            url += "&location=" + location;
        }
        return url;
    }

    public static String roundPath(long roundId) {
        // Relative to apiBase, for batch requests.
        return "round/" + roundId + ".json";
    }

    public static String coachPath() {
        return "coach" + ".json?&with=user";
    }

    public static String coachUrl() {
        return apiBase() + coachPath();
    }

    public static String studentUrl(long studentId) {
        return apiBase() + "student/" + studentId;
    }

    /**
     * The favorite filter is added only when favorite equals 1; any other value omits it. Example:
     * limit 10, offset 0, order "name", ascending true, favorite 1 gives
     * "student.json?sort=name%7casc&limit=10&offset=0&with=user&favorite=1" after the API root.
     */
    public static String studentListUrl(long limit, long offset, String order, boolean ascending, int favorite) {
        String sDirection = ascending ? "asc" : "desc";
        return apiBase() + "student.json?"
                 + "sort=" + order + "%7c" + sDirection
                 + "&limit=" + limit
                 + "&offset=" + offset
                 + "&with=user"
                 + (favorite == 1 ? ("&favorite=" + favorite) : "");
    }

    public static String messageUrl() {
        return apiBase() + messagePath();
    }

    public static String messagePath() {
        return "message/";
    }

    public static String topicUrl() {
        return apiBase() + topicPath();
    }

    public static String topicPath() {
        return "topic/";
    }

    /**
     * Template: "$TOPIC_ID$" must be replaced with a topic id before sending.
     */
    public static String topicMessagesUrl() {
        return topicUrl() + "$TOPIC_ID$/message?context=coaching&with=user";
    }

    /**
     * Returns a path without the API root. A userId of 0 leaves out the user_id filter; any other
     * value adds it.
     */
    public static String topicListUrl(long category, long offset, long limit, long userId) {
        return "topic?context=coaching&with=user,creator,contributor"
                + "&include=message"
                + "&offset=" + offset
                + "&limit=" + limit
                + "&sort=modified_utc_timestamp:desc"
                + (userId != 0 ? ("&user_id=" + userId) : "");
    }

    public static String coachingTopicUrl() {
        return apiBase() + "topic?context=coaching";
    }

    public static String scorecardUrl(long scorecardId) {
        return apiBase() + "scorecard/" + scorecardId;
    }

    public static String userActivityUrl(long userId, int limit, int offset) {
        return apiBase() + "user/" + userId + "/activity.json?sort=modified_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + offset + "&group_by_story=1";
    }

    public static String notificationsUrl(int limit, int offset) {
        return apiBase() + "user/notification.json?sort=modified_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + offset;
    }

    public static String notificationUrl() {
        return apiBase() + "user/notification";
    }

    public static String userSearchUrl() {
        return apiBase() + "user/search.json?with[]=you_follow";
    }

    public static String statsBaseUrl() {
        return apiBase() + "stats.json";
    }

    public static String statsUrl(long userId) {
        // The limit is fixed at 10 for every user.
        return statsBaseUrl() + "?with[]=user&limit=10&user_id=" + userId;
    }

    /**
     * Trims, then turns each run of whitespace into a single "%20"; no other character is encoded.
     * Example: "  new   york " becomes "new%20york".
     */
    public static String locationSearchUrl(String location) {
        String search = location.trim().replaceAll("\\s+", "%20");
        return apiBase() + "location/search?query=" + search;
    }

    public static String golfcourseSearchUrl() {
        return apiBase() + "golfcourse/search";
    }

    public static String golfcourseUrl(long courseId) {
        return apiBase() + "golfcourse/" + courseId;
    }

    /**
     * Same string as apiBase() plus roundPath(roundId).
     */
    public static String roundUrl(long roundId) {
        return apiBase() + "round/" + roundId + ".json";
    }

    public static String userProfileUrl() {
        return apiBase() + "user/profile.json";
    }

    public static String roundCommentUrl(long roundId) {
        return (apiBase() + roundCommentPath(roundId));
    }

    public static String roundCommentPath(long roundId) {
        return "round/" + roundId + "/comment";
    }

    /**
     * comment_sort and sort both carry the same newest-first order; pageOffset goes into offset
     * unchanged.
     */
    public static String roundCommentsUrl(long roundId, int limit, int pageOffset) {
        return roundCommentUrl(roundId) + "?comment_sort=created_utc_timestamp%7Cdesc&sort=created_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + pageOffset;
    }

    /**
     * Path form of roundCommentsUrl, without the API root.
     */
    public static String roundCommentsPath(long roundId, int limit, int pageOffset) {
        return roundCommentPath(roundId) + "?comment_sort=created_utc_timestamp%7Cdesc&sort=created_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + pageOffset;
    }

    public static String equipmentTypeUrl() {
        return apiBase() + "equipment_type.json";
    }

    public static String equipmentSubtypeUrl(long equipmentTypeId) {
        return apiBase() + "equipment_subtype.json?equipment_type_id=" + equipmentTypeId;
    }

    public static String roundListFullUrl(long userId, int offset, int limit, int signed) {
        return apiBase() + roundListFullPath(userId, offset, limit, signed);
    }

    /**
     * Only the order value is encoded, and URLEncoder turns ':' into "%3A". Example: userId 5,
     * offset 0, limit 20, signed 1 gives
     * "user/5/round.json?offset=0&limit=20&signed=1&with=golfcourse,round_stats,user_stats&order=validtime_start_utc_timestamp%3Adesc".
     */
    public static String roundListFullPath(long userId, int offset, int limit, int signed) {
        // Every Java platform must support UTF-8, so the catch is not expected to run; sneakyThrow
        // still lets the exception leave without a throws clause.
        try {
            String s = "user/" + userId + "/round.json?"
                    + "offset=" + offset
                    + "&limit=" + limit
                    + "&signed=" + signed
                    + "&with=golfcourse,round_stats,user_stats&order="
                    + URLEncoder.encode("validtime_start_utc_timestamp:desc", "UTF-8");
            return s;
        } catch (UnsupportedEncodingException e) {
            // rethrown unchecked, without being wrapped
            throw sneakyThrow(e);
        }
    }

    /**
     * signed=0 and the newest-first order are fixed; only limit and offset vary.
     */
    public static String roundsWithDetailsUrl(int limit, int offset) {
        return apiBase() + "round.json"
                + "?signed=0"
                + "&with[]=golfcourse"
                + "&with[]=round_stats"
                + "&with[]=user_stats"
                + "&with[]=scorecard"
                + "&with[]=hole_index"
                + "&order=validtime_start_utc_timestamp%7Cdesc"
                + "&limit=" + limit
                + "&offset=" + offset;
    }

    /**
     * Offset 0, limit 1 and a descending start-time order select the single most recent round with
     * signed=1.
     */
    public static String latestRoundUrl() {
        return apiBase() + "round.json"
                + "?&offset=0&limit=1&signed=1&with[]=golfcourse&with[]=round_stats"
                + "&with[]=user_stats&with[]=hole_index&order=validtime_start_utc_timestamp%7Cdesc";
    }

    /**
     * Adds a fixed list of related objects to the shot path; roundShotPath is the bare form.
     */
    public static String shotPath(long roundId) {
        return "round/" + roundId + "/shot.json"
                + "?with[]=equipment&with[]=manufacturer&with[]=pin_position&with[]=hole_index"
                + "&with[]=hole&with[]=user_equipment&with[]=hole_stats"
                + "&with[]=golfcourse&with[]=scorecard&with[]=round_stats";
    }

    public static String roundSignPath(long roundId) {
        return "round/" + roundId + "/sign.json";
    }

    public static String roundShotPath(long roundId) {
        return "round/" + roundId + "/shot.json";
    }

    public static String shotUrl(long roundId) {
        return apiBase() + shotPath(roundId);
    }

    public static String pinPositionUrl(long roundId) {
        return apiBase() + "round/" + roundId + "/pin_position.json";
    }

    public static String roundShotUrl(long roundId) {
        return apiBase() + roundShotPath(roundId);
    }

    /**
     * The key is appended unencoded.
     */
    public static String lookupUrl(String key) {
        return apiBase() + "lookup/" + key;
    }

    public static String syncUrl() {
        return apiBase() + "sync";
    }

    public static String userIdEndpointUrl() {
        return apiBase() + "user/id";
    }

    public static String firmwareCheckUrl() {
        return apiBase() + "firmware_download.json";
    }

    public static String holeEndUrl(long holeId) {
        return apiBase() + "hole/" + holeId + "/end";
    }

    public static String roundSyncUrl(long roundId) {
        return apiBase() + "round/" + roundId + "/sync";
    }

    public static String roundNotesUrl(long roundId) {
        return apiBase() + "round/" + roundId + "/notes.json";
    }

    public static String roundActivityPath(long roundId, int commentCount) {
        return "round/" + roundId + "/activity.json?group_by_story=2&comment_sort=created_utc_timestamp%7Cdesc&comment_limit="+ commentCount +"&comment_offset=0";
    }

    public static String live2UpgradeUrl() {
        return apiBase() + "user/live2upgrade";
    }

    public static String userEquipmentUrl() {
        return apiBase() + "user_equipment";
    }

    public static String userEquipmentItemUrl() {
        // Template: "$USEREQUIPID$" must be replaced before sending.
        return apiBase() + "user_equipment/$USEREQUIPID$.json";
    }

    public static String attributeValueUrl() {
        return apiBase() + "user/attribute_value.json";
    }

    public static String manufacturerUrl() {
        return apiBase() + "manufacturer.json";
    }

    public static String modelRangeUrl() {
        // Template with two markers, "$MANFID$" and "$EQSUBTYPEID$", both to be replaced.
        return (apiBase() + "model_range.json?manufacturer_id=$MANFID$&equipment_subtype_id=$EQSUBTYPEID$");
    }

    public static String manufacturingTagUrl() {
        // Ends with "tag_identifier=", so the caller appends the tag value.
        return (apiBase() + "manufacturing_tag?tag_identifier=");
    }

    /**
     * All four ids are always included, even when one is 0.
     */
    public static String trackwayUploadUrl(long roundId, long userId, long scorecardId, long deviceId) {
        return (apiBase() + "upload_trackway?" +
                "round_id=" + roundId +
                "&user_id=" + userId +
                "&scorecard_id=" + scorecardId +
                "&device_id=" + deviceId);
    }

    public static String notificationOverrideUrl() {
        return apiBase() + "user/notification_override.json";
    }

    public static String notificationOverrideLookupUrl() {
        return apiBase() + "user/notification_override?with=notification_type_lookup,notification_channel_lookup&locale=en-US";
    }

    public static String challengeUserPath(long challengeId) {
        return "challenge/" + challengeId + "/user";
    }

    public static String challengeRoundPath(long challengeId) {
        return "challenge/" + challengeId + "/round";
    }

    public static String challengeBranchUrl(long challengeId) {
        return (apiBase() + "challenge/" + challengeId + "/branch_url");
    }

    public static String userBranchUrl(long userId) {
        return (apiBase() + "user/" + userId + "/branch_url");
    }

    public static String roundBranchUrl(long roundId) {
        return (apiBase() + "round/" + roundId + "/branch_url");
    }

    public static String roundHoleBranchUrl(long roundId, long holeId) {
        // Adds the hole_id parameter to roundBranchUrl.
        return (roundBranchUrl(roundId) + "?hole_id=" + holeId);
    }

    /**
     * A suffix with a leading '/', for appending after a round path such as "round/7".
     */
    public static String shotSuffix() {
        return "/shot.json";
    }

    public static String activityLikeUrl(long activityId) {
        return (apiBase() + "activity/" + activityId + "/like");
    }

    public static String activityCommentUrl(long activityId) {
        return (apiBase() + "activity/" + activityId + "/comment");
    }

    public static String activityCommentsUrl(long activityId, int limit, int pageOffset) {
        return activityCommentUrl(activityId) + "?comment_sort=created_utc_timestamp%7Cdesc&sort=created_utc_timestamp%7Cdesc&limit=" + limit + "&offset=" + pageOffset;
    }

    public static String scorecardPolygonUrl(long scorecardId) {
        return (apiBase() + "scorecard/" + scorecardId + "/polygon");
    }

    public static String deleteAccountUrl(String username) {
        return apiBase() + "user/" + username + "/delete_account";
    }

    /**
     * true selects live1upgrade and false live2upgrade; false gives the same string as
     * live2UpgradeUrl.
     */
    public static String upgradeUrl(boolean ES) {
        return (apiBase() + "user/" + ((ES ? "live1upgrade" : "live2upgrade")));
    }

    public static String userTagEquipmentTableUrl() {
        return (apiBase() + "user_tag_user_equipment");
    }

    public static String userEquipmentJsonUrl() {
        return (apiBase() + "user_equipment.json");
    }

    public static String userTagEquipmentPath(long userId) {
        return "user/" + userId + "/user_tag_user_equipment.json?with[]=user_equipment&with[]=user_tag";
    }

    public static String userTagEquipmentUrl(long userId) {
        return (apiBase() + userTagEquipmentPath(userId));
    }

    public static String deviceTokenUrl() {
        return (apiBase() + "user/mobile_device_token.json");
    }

    public static String passwordResetUrl(String emailOrUsername) {
        // Input matching the email pattern is sent as email; anything else as username. An email
        // is URL-encoded; a username is appended as given.
        if (Patterns.EMAIL_ADDRESS.matcher(emailOrUsername).matches()) {
            try {
                return apiBase() + "user/password_reset.json?email=" + URLEncoder.encode(emailOrUsername, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
        } else {
            // The username is not encoded, so a '&' or '#' in it changes the query.
            return apiBase() + "user/password_reset.json?username=" + emailOrUsername;
        }
    }

    public static String clubPerformancePath(long userId) {
        // kde_int=0.2 and filtered=0 are fixed for every user.
        return "stats/club_performance.json?user_id=" + userId + "&kde_int=0.2&filtered=0";
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler accepts throwing a checked
     * exception with no throws clause. The method never returns; its RuntimeException return type
     * lets callers write "throw sneakyThrow(e)" so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
