/*
 * Builds a registration JSON body from a RegisterParams and posts it. When the response carries a
 * user with an email, it caches the user, fills UserSession, stores the creation time in shared
 * preferences and then logs in with the same username and password. register returns "valid_user"
 * on success and an empty string on most failures. When the exception message holds a VolleyError
 * JSON body, it instead returns the server's field errors joined into lines. RegisterCompanion
 * holds the lazily computed log tag and the response parsing, reached through one static instance.
 */
package org.melriria.game.async;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.UserPlaceOfResidence;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import unnamed.LazyKt;
import unnamed.Logger4;
import unnamed.ObjectCache;
import unnamed.ServerApi;
import kotlin.text.StringsKt;
import unnamed.UserSession;

/**
 * Registers a new user account, stores the returned user and logs in with the new credentials.
 */
public final class RegisterUserTask extends CallbackTask {

    /**
     * The constructor and register both reach the log tag and parsing through this one instance.
     */
    public static final RegisterCompanion companion = new RegisterCompanion(null);
    /**
     * The class name is computed on first access of the lazy value and the same string is returned
     * afterwards.
     */
    public static final Lazy logTag = LazyKt.lazy(new Function0<String>() {
        @Override
        public final String invoke() {
            return AppUtils.getClassName(RegisterUserTask.class);
        }
    });
    /**
     * Passed to the login call after registration; the superclass receives the class log tag
     * instead.
     */
    public final String tag;

    public static final class RegisterCompanion {
        public RegisterCompanion() {
        }

        /**
         * Forwards to the no-argument constructor and ignores the marker, which lets the static
         * field above be built with null.
         */
        public /* synthetic */ RegisterCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The first call runs AppUtils.getClassName through the lazy holder; later calls reuse the
         * stored string.
         */
        public final String getLogTag() {
            return (String) RegisterUserTask.getLogTagLazy().getValue();
        }

        /**
         * Static forwarder used by the task constructor to obtain the tag from the shared
         * companion.
         */
        public static final String getLogTagOf(RegisterCompanion registerCompanion) {
            return registerCompanion.getLogTag();
        }

        /**
         * Static forwarder to parseResult with the same response and password.
         */
        public static final boolean parseResultOf(RegisterCompanion registerCompanion, JSONObject response, String password) {
            return registerCompanion.parseResult(response, password);
        }

        /**
         * Returns true only when the response has a non-null "user" entry, User.parse succeeds and
         * the parsed email is non-null. Any exception while parsing or storing is logged and
         * yields false. On true, the user is cached, and the username, trimmed password, id and
         * names are set on UserSession.
         */
        public final boolean parseResult(JSONObject response, String password) {
            String logTag = getLogTag();
            Logger4.debug(logTag, "parseResult - response:" + response, null, 4, null);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // goes straight to false.
            if (!response.isNull("user")) {
                try {
                    User user = User.parse(response);
                    // A parsed user without an email stores nothing and returns false.
                    if (user.email != null) {
                        ObjectCache.saveUser(user);
                        UserSession.setUsername(user.username);
                        // Stored trimmed, so " secret " is kept as "secret".
                        UserSession.setPassword(StringsKt.trim((CharSequence) password).toString());
                        SharedPreferences preferences = MelriRiaApplication.getPreferences();
                        UserSession.setUserId(user.id);
                        SharedPreferences.Editor editor = preferences.edit();
                        UserSession.setFirstName(user.firstname);
                        UserSession.setLastName(user.lastname);
                        // Only the creation timestamp goes through this editor; the other values
                        // are set on UserSession.
                        editor.putString("user_created_datetime", user.created_utc_timestamp);
                        // apply queues the write to disk asynchronously instead of blocking the
                        // background thread.
                        editor.apply();
                        return true;
                    }
                } catch (Exception e) {
                    String logTag2 = getLogTag();
                    Logger4.error(logTag2, "Handled - parseResult:" + e, e);
                }
            }
            return false;
        }
    }

    /**
     * tag is used for the login request; the superclass gets the shared class log tag.
     */
    public RegisterUserTask(String tag, DataCallback listener) {
        super(listener, RegisterCompanion.getLogTagOf(companion));
        this.tag = tag;
    }

    /**
     * Returns "valid_user", "" or a newline-joined list of server errors; a null first parameter
     * returns "" without any request.
     */
    public String register(RegisterParams... p) {
        String distanceUnit = "";
        try {
            // Only the first element is used; an empty array throws here and ends in the catch
            // below with "".
            RegisterParams request = p[0];
            if (request == null) {
                return distanceUnit;
            }
            // Only the exact text "metric" selects METER; anything else, including the default "",
            // maps to YARD. The enum's toString is sent as distance_uom.
            String distanceUom = ("metric".equals(request.getUnit()) ? Enums.GolfUnits.METER : Enums.GolfUnits.YARD).toString();
            JSONObject userObj = new JSONObject();
            userObj.put("email", request.getEmail());
            userObj.put("username", request.getUsername());
            userObj.put("password", request.getPassword());
            userObj.put("firstname", request.getFirstName());
            userObj.put("lastname", request.getLastName());
            userObj.put("gender", request.getGender());
            userObj.put("year", request.getBirthYear());
            userObj.put("distance_uom", distanceUom);
            // coach_mode is sent as 1 or 0 rather than as a JSON boolean.
            userObj.put("coach_mode", request.isCoachMode() ? 1 : 0);
            if (request.isCoachMode()) {
                // The three coach fields are joined with newlines. They start null in
                // RegisterParams, and string concatenation writes a null one as the text "null".
                userObj.put("coach_description", request.getCoachHeadline() + "\n" + request.getCoachSummary() + "\n" + request.getCoachDetails());
            }
            // Facebook fields are added only with a non-empty token; TextUtils.isEmpty also treats
            // null as empty, and the user id is sent as a long.
            if (!TextUtils.isEmpty(request.getFacebookToken())) {
                userObj.put("userid", request.getFacebookUserId());
                userObj.put("type", "facebook");
                userObj.put("token", request.getFacebookToken());
            }
            UserPlaceOfResidence residence2 = request.getResidence();
            // The residence is sent as one nested object only when set; RegisterParams starts with
            // it null.
            if (residence2 != null) {
                userObj.put("user_place_of_residence_json", new JSONObject().put("latitude", residence2.latitude).put("longitude", residence2.longitude).put("city", residence2.city).put("state", residence2.state).put("country", residence2.country).put("display_name", residence2.display_name).put("teleport_slug", residence2.teleport_slug).put("geoname_id", residence2.geoname_id));
            }
            // credentials are left out of the logged request
            JSONObject loggedRequest = new JSONObject(userObj.toString());
            // The copy is parsed from userObj's text, so removing keys here does not touch the
            // body that is posted.
            loggedRequest.remove("password");
            loggedRequest.remove("token");
            Logger4.debug(getTag(), "request: " + loggedRequest, null, 4, null);
            // Exceptions from the post end in the catch below, which may turn a VolleyError
            // message into user-facing text.
            JSONObject response = ServerApi.postJsonToServer(userObj);
            RegisterCompanion registerCompanion = companion;
            // The user is cached and the session filled before login, so a failed parse returns ""
            // without attempting login.
            if (!registerCompanion.parseResult(response, request.getPassword())) {
                return "";
            }
            // The login result is not read; "valid_user" follows whenever this call does not
            // throw.
            ServerApi.loginWithCredentials(request.getUsername(), request.getPassword(), this.tag);
            return "valid_user";
        } catch (Exception e) {
            Logger4.error(getTag(), "Handled exception:" + e, e);
            Throwable th = e;
            String message = th.getMessage();
            if (message == null) {
                return distanceUnit;
            }
            String message2 = th.getMessage();
            // The match is case-sensitive because the false flag turns ignoreCase off.
            if (!(message2 == null || StringsKt.contains(message2, "VolleyError", false))) {
                return distanceUnit;
            }
            try {
                StringBuilder errBuilder = new StringBuilder(distanceUnit);
                // 12 is the length of "VolleyError:", so the text starts just after the colon. For
                // example, "x VolleyError:{\"email\":[\"taken\"]}" yields {"email":["taken"]}.
                String json = message.substring(StringsKt.indexOf(message, "VolleyError:", 0, false) + 12, message.length());
                JSONObject json2 = new JSONObject(json);
                // A username array adds each message followed by ".\n", so ["taken","too short"]
                // gives "taken.\ntoo short.\n". A plain string gets only "\n".
                if (!json2.isNull("username")) {
                    JSONArray array = json2.optJSONArray("username");
                    if (array != null) {
                        int i = 0;
                        int lastIndex = array.length();
                        while (i < lastIndex) {
                            String error = array.getString(i);
                            errBuilder.append(error).append(".\n");
                            i++;
                        }
                    } else {
                        String tmp = json2.optString("username");
                        if ((tmp.length() > 0 ? 1 : 0) != 0) {
                            errBuilder.append(tmp).append("\n");
                        }
                    }
                }
                // Same handling as username, except that a plain string is also followed by ".\n".
                if (!json2.isNull("email")) {
                    JSONArray array2 = json2.optJSONArray("email");
                    if (array2 != null) {
                        int i2 = 0;
                        int lastIndex2 = array2.length();
                        while (i2 < lastIndex2) {
                            String error2 = array2.getString(i2);
                            errBuilder.append(error2).append(".\n");
                            i2++;
                        }
                    } else {
                        String tmp2 = json2.optString("email");
                        if ((tmp2.length() > 0 ? 1 : 0) != 0) {
                            errBuilder.append(tmp2).append(".\n");
                        }
                    }
                }
                // A general error is prefixed, so {"error":"Bad input"} adds "Error: Bad
                // input.\n".
                if (!json2.isNull("error")) {
                    String tmp3 = json2.optString("error");
                    if ((tmp3.length() > 0 ? 1 : 0) != 0) {
                        errBuilder.append("Error: ").append(tmp3).append(".\n");
                    }
                }
                // With none of the three keys present, the builder stays empty and the result is
                // "".
                return errBuilder.toString();
            } catch (Exception e2) {
                String taskTag = getTag();
                Logger4.error(taskTag, "Handled - RequestTask.doInBackground:" + e2, e2);
                return distanceUnit;
            }
        }
    }

    /**
     * Mutable holder for the registration form. Most strings start as "", but the three coach
     * fields and residence start null, coachMode false and facebookUserId 0.
     */
    public static final class RegisterParams {
        public String birthYear;
        public boolean coachMode;
        public String coachDetails;
        public String coachHeadline;
        public String coachSummary;
        /**
         * Compared with "metric" in register to choose meters or yards.
         */
        public String unit;
        public String email;
        public String facebookToken;
        /**
         * Sent as "userid" only when facebookToken is non-empty.
         */
        public long facebookUserId;
        public String firstName;
        public String gender;
        public String lastName;
        public String password;
        public UserPlaceOfResidence residence;
        public String username;

        public RegisterParams() {
            this.gender = "";
            this.unit = "";
            this.username = "";
            this.email = "";
            this.password = "";
            this.firstName = "";
            this.lastName = "";
            this.birthYear = "";
            this.facebookToken = "";
        }

        public final String getBirthYear() {
            return this.birthYear;
        }

        public final String getCoachDetails() {
            return this.coachDetails;
        }

        public final String getCoachHeadline() {
            return this.coachHeadline;
        }

        public final String getCoachSummary() {
            return this.coachSummary;
        }

        public final String getUnit() {
            return this.unit;
        }

        public final String getEmail() {
            return this.email;
        }

        public final String getFacebookToken() {
            return this.facebookToken;
        }

        public final long getFacebookUserId() {
            return this.facebookUserId;
        }

        public final String getFirstName() {
            return this.firstName;
        }

        public final String getGender() {
            return this.gender;
        }

        public final String getLastName() {
            return this.lastName;
        }

        public final String getPassword() {
            return this.password;
        }

        public final UserPlaceOfResidence getResidence() {
            return this.residence;
        }

        public final String getUsername() {
            return this.username;
        }

        public final boolean isCoachMode() {
            return this.coachMode;
        }

        public final void setBirthYear(String birthYear) {
            this.birthYear = birthYear;
        }

        public final void setCoachDetails(String coachDetails) {
            this.coachDetails = coachDetails;
        }

        public final void setCoachHeadline(String coachHeadline) {
            this.coachHeadline = coachHeadline;
        }

        public final void setCoachMode(boolean coachMode) {
            this.coachMode = coachMode;
        }

        public final void setCoachSummary(String coachSummary) {
            this.coachSummary = coachSummary;
        }

        public final void setUnit(String unit) {
            this.unit = unit;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final void setFacebookToken(String facebookToken) {
            this.facebookToken = facebookToken;
        }

        public final void setFacebookUserId(long facebookUserId) {
            this.facebookUserId = facebookUserId;
        }

        public final void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public final void setGender(String gender) {
            this.gender = gender;
        }

        public final void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public final void setPassword(String password) {
            this.password = password;
        }

        public final void setResidence(UserPlaceOfResidence userPlaceOfResidence) {
            this.residence = userPlaceOfResidence;
        }

        public final void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Accessor for the lazy tag holder, read by the companion's getLogTag.
     */
    public static final Lazy getLogTagLazy() {
        return logTag;
    }

    /**
     * Arrays.copyOf with a target class copies into a new RegisterParams[]; an element of another
     * type throws ArrayStoreException.
     */
    @Override
    public Object doInBackground(Object[] params) {
        // The params come in whatever array type the caller's varargs made (Object[] from Kotlin).
        return register(java.util.Arrays.copyOf(params, params.length, RegisterParams[].class));
    }
}
