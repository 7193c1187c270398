/*
 * Models a challenge parsed from server JSON and derives display text, dates and images from it.
 * Parsing goes through parseString into JsonUtils, and parseAll collects every numeric-keyed entry
 * of a "challenge" object. Outgoing requests are assembled as JSON text by
 * getCreateChallengeRequest and AttributeValue.getRequest. getDescription, getImageUri and
 * setDescription share the lazily built presData cache, which is decoded from
 * attribute_value.presentation_data, so whichever of them runs first decides what the others see.
 * Timestamps are read as "yyyy-MM-dd HH:mm:ss" in UTC, and the nested comparators order challenges
 * by end time or by participant count.
 */
package org.melriria.game.data.model;

import android.content.res.Resources;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.melriria.game.R;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GameType;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.AppUtils;
import unnamed.UnitUtils;

public class Challenge extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = -2927684903493568840L;
    private static final String TAG = AppUtils.getClassName(Challenge.class);

    public static final Creator<Challenge> CREATOR = new Creator<Challenge>(Challenge.class);
    public long id;
    public String lifecycle_status;
    public String modified_utc_timestamp;
    public long user_id;
    public ChallengeType challenge_type;
    public int challenge_type_id;
    public String display_name;
    public String start_utc_timestamp;
    public String end_utc_timestamp;
    public int privacy_type;
    public int invitation_type;
    public String created_utc_timestamp;
    public String application_version;
    public AttributeValue attribute_value;
    public int challenge_user_count;
    public int challenge_user_with_round_count;
    public int logUserStatus;
    public int status;

    /**
     * Cached decoding of attribute_value.presentation_data. Once set it is not decoded again, so a
     * direct later change to presentation_data does not show through getDescription or
     * getImageUri.
     */
    private PresentationData presData;

    /**
     * Picks an English ordinal suffix. Days 11 to 13 take "th"; otherwise the last digit decides,
     * so 1 and 21 give "st", 22 gives "nd", 23 gives "rd" and 24 gives "th".
     */
    private String getDayOfMonthSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Maps the statistic key at the given position of ranking_ordered_statistics to a localized
     * label. Returns "-" when attribute_value is null or the position is past the array's end, and
     * an empty string for a key not listed here.
     */
    private String getFriendly(Resources resources, int index) {
        if(attribute_value != null && index < attribute_value.ranking_ordered_statistics.length) {
            String value = attribute_value.ranking_ordered_statistics[index];
            if(value.equals("under_over")) {
                return resources.getString(R.string.challenges_type_over_under);
            } else if(value.equals("longest_drive_distance")) {
                return resources.getString(R.string.challenges_type_longest_drive_distance);
            } else if(value.equals("drive_distance")) {
                return resources.getString(R.string.challenges_type_drive_distance);
            } else if(value.equals("green_hit_in_regulation")) {
                return resources.getString(R.string.challenges_type_green_hit);
            } else if(value.equals("putts_per_hole")) {
                return resources.getString(R.string.challenges_type_putts_hole);
            } else if(value.equals("total_par")) {
                return resources.getString(R.string.challenges_type_total_par);
            } else if(value.equals("total_birdie")) {
                return resources.getString(R.string.challenges_type_total_birdie);
            } else if(value.equals("net_under_over")) {
                return resources.getString(R.string.challenges_type_net_score);
            }
            return "";
        }
        return "-";
    }

    /**
     * Reverses the label mapping, from English display text back to a statistic key. "Drive
     * Distance" maps to longest_drive_distance, not drive_distance, and unknown or null text gives
     * an empty string.
     */
    public static String getNoneFriendly(String value) {
        if("Net Score".equals(value)) {
            return "net_under_over";
        } else if("Over/Under Par".equals(value)) {
            return "under_over";
        } else if("Drive Distance".equals(value)) {
            return "longest_drive_distance";
        } else if("GIR".equals(value)) {
            return "green_hit_in_regulation";
        } else if("Putts per Hole".equals(value)) {
            return "putts_per_hole";
        } else if("Total Pars".equals(value)) {
            return "total_par";
        } else if("Total Birdies".equals(value)) {
            return "total_birdie";
        }

        return "";
    }

    /**
     * Expects the record wrapped under a "challenge" key; if that key is missing, toString on the
     * null object throws NullPointerException.
     */
    public static Challenge parse(JSONObject data) {
        return parseString(data.optJSONObject("challenge").toString());
    }

    /**
     * Parses only the numeric keys of the "challenge" object, storing each Challenge under its own
     * id. A JSONException is logged and ends the loop, so the challenges collected so far are
     * returned. A response without "challenge" gives an empty result.
     */
    public static MyLongSparseArray<Challenge> parseAll(JSONObject response) {
        MyLongSparseArray<Challenge> challenges = new MyLongSparseArray<>();
        if (response.has("challenge")) {
            try {
                response = response.optJSONObject("challenge");
                if (response != null) {
                    String key;
                    Iterator<String> iter = response.keys();
                    while (iter.hasNext()) {
                        key = iter.next();
                        if(UnitUtils.isNumeric(key)) {
                            Challenge challenge = parseString(
                                    response.getJSONObject(key).toString());
                            challenges.put(challenge.id, challenge);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger4.error(Challenge.getTag(), "parseAll " + e, e);
            }
        }
        return challenges;
    }

    /**
     * Creates an empty AttributeValue on first access so callers can fill it in place.
     */
    public AttributeValue getAttributeValue() {
        if(attribute_value == null) {
            attribute_value = new AttributeValue();
        }
        return attribute_value;
    }

    /**
     * Assembles the request as JSON text and parses it back into a JSONObject. display_name and
     * presentation_data go through JSONObject.quote, while the type name and the timestamps are
     * placed between plain quotes. challenge_type must be set, or a NullPointerException is
     * thrown. A null display_name becomes the text "null" through String.valueOf. If the text does
     * not parse, the error is logged and an empty JSONObject is returned.
     */
    public JSONObject getCreateChallengeRequest() {
        StringBuilder request = new StringBuilder();
        //construct json
        request.append("{\"challenge_type\":\"").append(this.challenge_type.name).append("\",");

        request.append("\"display_name\":").append(JSONObject.quote(String.valueOf(this.display_name))).append(",");

        request.append("\"start_utc_timestamp\":\"").append(this.start_utc_timestamp).append("\",");

        request.append("\"end_utc_timestamp\":\"").append(this.end_utc_timestamp).append("\",");

        request.append("\"privacy_type\":").append(this.privacy_type).append(",");

        request.append("\"invitation_type\":").append(this.invitation_type).append(",");

        // Ensures attribute_value exists so that getRequest always has an object to serialize; the
        // new object also stays attached to this challenge.
        if(attribute_value == null) {
            attribute_value = new AttributeValue();
        }
        request.append("\"attribute_value\":").append(attribute_value.getRequest()).append("}");

        try {
            return new JSONObject(request.toString());
        } catch (JSONException e) {
            Logger4.error(TAG, "Handled - getCreateChallengeRequest:" + e, e);
        }
        return new JSONObject();
    }

    /**
     * Produces a range such as "March 05th - March 12th" from the start and end timestamps.
     * Because the "MMMM dd" pattern zero-pads the day, days below 10 appear as "05". A parse
     * failure, including a null timestamp, is printed and the empty string is returned.
     */
    public String getDates() {
        String result = "";

        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // The stored timestamps carry no zone, so the formatter is pinned to UTC before it
            // parses them.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date end_utc = sdf.parse(end_utc_timestamp);
            sdf.setTimeZone(TimeZone.getDefault());
            end_utc = sdf.parse(sdf.format(end_utc));

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start_utc = sdf.parse(start_utc_timestamp);
            sdf.setTimeZone(TimeZone.getDefault());
            Date start = sdf.parse(sdf.format(start_utc));

            Calendar cal = Calendar.getInstance();
            // The suffix day comes from a Calendar in the default zone, the same zone the new
            // "MMMM dd" formatter uses, so the suffix matches the printed day.
            cal.setTime(start);

            sdf = new SimpleDateFormat("MMMM dd", Locale.US);
            result = sdf.format(start) + getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH));
            cal.setTime(end_utc);
            result += " - " + sdf.format(end_utc) + getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts whole days between now and the end instant, truncated toward zero by TimeUnit.toDays.
     * With 36 hours left it gives 1, and 36 hours past the end it gives -1. A parse failure is
     * logged and returns 0, the same value as having less than 24 hours left.
     */
    public int getDaysLeft() {
        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date end_utc = sdf.parse(end_utc_timestamp);
            sdf.setTimeZone(TimeZone.getDefault());
            end_utc = sdf.parse(sdf.format(end_utc));

            Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
            long diffInMillisec = end_utc.getTime() - c.getTimeInMillis();
            long days = TimeUnit.MILLISECONDS.toDays(diffInMillisec);
            return (int) days;
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - getDaysLeft:" + e, e);
        }

        return 0;
    }

    /**
     * On first use, decodes presentation_data as a PresentationData JSON object. If that throws,
     * including when attribute_value is null, the raw presentation_data text becomes the
     * description. This pairs with setDescription, which stores a bare description as plain text.
     * The result is cached in presData.
     */
    public String getDescription() {
        if(presData == null) {
            try {
                presData = JsonUtils.parseString(attribute_value.presentation_data,
                        PresentationData.class);
            } catch (Exception e) {
                presData = new PresentationData();
                if(attribute_value == null) {
                    attribute_value = new AttributeValue();
                }
                presData.description = attribute_value.presentation_data;
            }
        }
        return presData.description;
    }

    /**
     * Formats the end date in the default zone. After logging, it returns an empty string when the
     * end timestamp cannot be parsed.
     */
    public String getEndedDay() {
        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date end_utc = sdf.parse(end_utc_timestamp);
            sdf.setTimeZone(TimeZone.getDefault());
            end_utc = sdf.parse(sdf.format(end_utc));

            // Month, day and year are formatted separately so the day can become an int for its
            // suffix. A day of "05" becomes 5, giving text such as "Mar 5th, " followed by the
            // year.
            sdf = new SimpleDateFormat("MMM", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            String MMMM = sdf.format(end_utc);

            sdf = new SimpleDateFormat("dd", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            int date = Integer.parseInt(sdf.format(end_utc));

            sdf = new SimpleDateFormat("yyyy", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            String yyyy = sdf.format(end_utc);

            return String.format(Locale.US, "%s %d%s, %s",
                    MMMM, date, getDayOfMonthSuffix(date), yyyy);
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - getEndedDay:" + e, e);
        }

        return "";
    }

    /**
     * Returns the cached image_url whenever presData already exists, so after getDescription's
     * fallback has built presData this returns null. Otherwise it decodes presentation_data. If
     * decoding fails, it picks a built-in drawable by the first ranking statistic, using one image
     * set for the "best" aggregation and another for any other aggregation. When attribute_value
     * is null it uses bkg_mychallenges_9.
     */
    public String getImageUri() {
        if (presData == null) {
            try {
                presData = JsonUtils.parseString(attribute_value.presentation_data,
                        PresentationData.class);
                if (presData == null) {
                    throw new Exception("PresentationData is null");
                }
            } catch (Exception e) {
                new StringBuilder().append("getImageUri:").append(toString());
                presData = new PresentationData();

                if (attribute_value == null) {
                    presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_9;
                    presData.description = "";
                    return "drawable://" + R.drawable.bkg_mychallenges_9;
                }
                presData.description = attribute_value.presentation_data;
                // In this fallback, ranking_ordered_statistics needs at least one entry and
                // ranking_round_aggregation must be non-null; otherwise the exception escapes the
                // catch block. A statistic not covered by the cases below leaves image_url null.
                String value = attribute_value.ranking_ordered_statistics[0];
                new StringBuilder().append("value:").append(value).append(", aggregation:")
                        .append(attribute_value.ranking_round_aggregation);
                // Only the exact value "best" selects the first image set; any other aggregation
                // falls to the second.
                if (attribute_value.ranking_round_aggregation.equals("best")) {
                    switch (value) {
                        case "longest_drive_distance":
                        case "drive_distance":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_2;
                            break;
                        case "under_over":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_8;
                            break;
                        case "green_hit_in_regulation":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_3;
                            break;
                        case "putts_per_hole":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_5;
                            break;
                        case "total_par":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_7;
                            break;
                        case "total_birdie":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_6;
                            break;
                        case "net_under_over":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_4;
                            break;
                    }
                } else {
                    switch (value) {
                        case "longest_drive_distance":
                        case "drive_distance":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_11;
                            break;
                        case "under_over":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_17;
                            break;
                        case "green_hit_in_regulation":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_12;
                            break;
                        case "putts_per_hole":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_14;
                            break;
                        case "total_par":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_16;
                            break;
                        case "total_birdie":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_15;
                            break;
                        case "net_under_over":
                            presData.image_url = "drawable://" + R.drawable.bkg_mychallenges_13;
                            break;
                    }
                }
            }
        }
        return presData.image_url;
    }

    /**
     * Returns true only once the current time is more than 24 hours (86,400,000 ms) past the UTC
     * end instant. A challenge that ended 25 hours ago is expired, one that ended 23 hours ago is
     * not, and an unparsable end timestamp counts as expired.
     */
    public boolean isChallengeExpired() {
        try {

            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date end_utc = sdf.parse(end_utc_timestamp);

            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            return c.getTime().getTime() - end_utc.getTime() > 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            Logger4.error(TAG, "Handled - isChallengeExpired:" + e, e);
        }

        return true;
    }

    /**
     * A challenge counts as live only when its game_type string is recognized by
     * GameType.fromString.
     */
    public boolean isLiveChallenge() {
        return this.attribute_value != null
                && this.attribute_value.game_type != null
                && GameType.fromString(this.attribute_value.game_type) != null;
    }

    /**
     * Updates the cached description and writes presData back into presentation_data through
     * PresentationData.toString. With no image_url that is the bare description text, which
     * getDescription's fallback reads back as-is.
     */
    public void setDescription(String description) {
        if (presData == null) {
            presData = new PresentationData();
        }
        presData.description = description;
        if(attribute_value == null) {
            attribute_value = new AttributeValue();
        }
        attribute_value.presentation_data = presData.toString();
    }

    public static String getTag() {
        return Challenge.TAG;
    }

    public static Challenge parseString(String string) {
        return JsonUtils.parseString(string, Challenge.class);
    }

    public String getFriendlyRankingOrder(Resources resources) {
        return getFriendly(resources, 0);
    }

    /**
     * The tie-breaker is the second statistic, so a list with a single entry yields "-".
     */
    public String getFriendlyTieBreaker(Resources resources) {
        return getFriendly(resources, 1);
    }

    public void setAttributeValue(AttributeValue attributeValue){
        this.attribute_value = attributeValue;
    }

    /**
     * Challenge settings sent inside attribute_value. nassau_initial_bets_out is written out by
     * getRequest under the key "nassau_initial_bets".
     */
    public static class AttributeValue extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = -5416259549029836541L;
        public static final Creator<AttributeValue> CREATOR =
                new Creator<>(AttributeValue.class);
        public String ranking_round_aggregation;
        public String[] tag_restriction;
        public long[] golfcourse_id_restriction;
        public String[] ranking_ordered_statistics;
        public String game_type;
        public Map<String, Float> nassau_initial_bets_out;
        public int min_rounds_restriction;
        public int use_handicap;
        public String presentation_data;

        /**
         * Builds the attribute_value JSON text by hand. golfcourse_id_restriction is always
         * present, written as [] when null or empty. tag_restriction, ranking_ordered_statistics,
         * game_type and the bets map are left out when null or empty. For example, ids 5 and 9
         * give "golfcourse_id_restriction": [5,9].
         */
        public String getRequest() {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"ranking_round_aggregation\":\"")
                    .append(ranking_round_aggregation)
                    .append("\"");
            if(tag_restriction != null && tag_restriction.length > 0) {
                builder.append(",\"tag_restriction\": [");

                // The first element is written before the loop so that commas go only between
                // items; array strings are placed between plain quotes.
                builder.append("\"").append(tag_restriction[0]).append("\"");
                for (int i = 1; i < tag_restriction.length; i++) {
                    builder.append(",\"").append(tag_restriction[i]).append("\"");
                }
                builder.append("]");
            }
            if(golfcourse_id_restriction != null && golfcourse_id_restriction.length > 0) {
                builder.append(",\"golfcourse_id_restriction\": [");

                builder.append(golfcourse_id_restriction[0]);
                for (int i = 1; i < golfcourse_id_restriction.length; i++) {
                    builder.append(",").append(golfcourse_id_restriction[i]);
                }
                builder.append("]");
            } else {
                builder.append(",\"golfcourse_id_restriction\": []");
            }
            if(ranking_ordered_statistics != null
                    && ranking_ordered_statistics.length > 0) {
                builder.append(",\"ranking_ordered_statistics\": [");

                builder.append("\"").append(ranking_ordered_statistics[0]).append("\"");
                for (int i = 1; i < ranking_ordered_statistics.length; i++) {
                    builder.append(",\"").append(ranking_ordered_statistics[i]).append("\"");
                }
                builder.append("]");
            }
            if(game_type != null) {
                builder.append(",\"game_type\":\"").append(game_type).append("\"");
            }
            if(nassau_initial_bets_out != null && !nassau_initial_bets_out.isEmpty()) {
                builder.append(",\"nassau_initial_bets\": {");
                Iterator<Map.Entry<String, Float>> iter = nassau_initial_bets_out.entrySet().iterator();
                Map.Entry<String, Float> entry;
                while (iter.hasNext()) {
                    entry = iter.next();
                    builder.append("\"").append(entry.getKey())
                            .append("\": ").append(entry.getValue());
                    // A comma is added only when another entry follows, so the object never ends
                    // with a trailing comma.
                    if(iter.hasNext()) {
                        builder.append(",");
                    }
                }
                builder.append("}");
            }
            // use_handicap is sent as a quoted string, so 1 becomes "1".
            builder.append(",\"use_handicap\":\"").append(use_handicap).append("\"");
            // Only presentation_data goes through JSONObject.quote; a null value becomes the
            // quoted text "null" through String.valueOf.
            builder.append(",\"presentation_data\":").append(JSONObject.quote(String.valueOf(presentation_data))).append("}");
            return builder.toString();
        }
    }

    /**
     * Its name is the value that getCreateChallengeRequest sends as challenge_type.
     */
    public static class ChallengeType extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = -2997769871379224042L;
        public static final Creator<ChallengeType> CREATOR =
                new Creator<>(ChallengeType.class);
        public String name;
        public int id;

        public ChallengeType() {

        }

        public ChallengeType(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Orders by end instant, earliest first. If either timestamp fails to parse, the error is
     * logged and the pair compares as equal (0).
     */
    public static class EndDateComparableAsc implements Comparator<Challenge> {
        @Override
        public int compare(Challenge challengeA, Challenge challengeB) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                long datetimeA = sdf.parse(challengeA.end_utc_timestamp).getTime();
                long datetimeB = sdf.parse(challengeB.end_utc_timestamp).getTime();

                return datetimeA == datetimeB ?
                        0 :
                        (datetimeA > datetimeB ?
                                1 :
                                -1);
            } catch (Exception e) {
                Logger4.error(Challenge.getTag(), "Handled - compare:" + e, e);
            }

            return 0;
        }
    }

    /**
     * Uses the same parsing as EndDateComparableAsc with the sign reversed, so the latest end
     * comes first.
     */
    public static class EndDateComparableDesc implements Comparator<Challenge> {
        @Override
        public int compare(Challenge challengeA, Challenge challengeB) {
            try {
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                long datetimeA = sdf.parse(challengeA.end_utc_timestamp).getTime();
                long datetimeB = sdf.parse(challengeB.end_utc_timestamp).getTime();

                return datetimeA == datetimeB ?
                        0 :
                        (datetimeA > datetimeB ?
                                -1 :
                                1);
            } catch (Exception e) {
                Logger4.error(Challenge.getTag(), "Handled - compare:" + e, e);
            }

            return 0;
        }
    }

    /**
     * Puts challenges with more users first, and equal counts compare as 0.
     */
    public static class ParticipantsComparable implements Comparator<Challenge> {
        @Override
        public int compare(Challenge challengeA, Challenge challengeB) {
            int a = challengeA.challenge_user_count, b = challengeB.challenge_user_count;
            return a == b ?
                    0 :
                    (a > b ?
                            -1 :
                            1) ;
        }
    }

    /**
     * Decoded form of presentation_data, shared through the presData cache.
     */
    public static class PresentationData implements Serializable {
        private static final long serialVersionUID = 3767071545983053539L;
        public String description;
        public String image_url;

        /**
         * Without image_url it returns just the description, which may be null. With an image_url
         * it builds a JSON object whose two values sit between plain quotes without escaping, for
         * example {"description":"Hi","image_url":"x"}.
         */
        @Override
        public String toString() {
            if(image_url == null) {
                return description;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("{\"description\":\"").append(description).append("\",");
            builder.append("\"image_url\":\"").append(image_url).append("\"}");
            return builder.toString();
        }
    }

}
