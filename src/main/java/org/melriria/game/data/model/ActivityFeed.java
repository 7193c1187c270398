/*
 * Model of one activity feed entry and its nested payloads, built from server JSON through
 * JsonUtils. parseAllResponse reads the "activity" key as an array, and parseAllResponseAsMap
 * reads it as an object whose numeric keys hold entries. Both call parseResponse for each entry.
 * parseResponse parses the entry, re-reads its nested "activity" children, and drops children
 * whose type is 1000 or more. It orders the remaining children as types 200–999 ascending, then
 * types below 200 ascending. It then fills the user id arrays of the data and context payloads
 * straight from the raw JSON. compareTo sorts newest first, and getFeedType maps the type and
 * children to a view type.
 */
package org.melriria.game.data.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CommentViewType;
import unnamed.JsonUtils;
import unnamed.UnitUtils;

public class ActivityFeed extends LazyParcelable implements Serializable, Comparable<ActivityFeed> {

    private static final long serialVersionUID = -1338443807626103268L;

    public static final String TAG = AppUtils.getClassName(ActivityFeed.class);

    public static final Creator<ActivityFeed> CREATOR = new Creator<ActivityFeed>(ActivityFeed.class);

    public long activity_feed_user_id;
    public long user_id;

    public String activity_utc_timestamp;
    public String application_version;
    public String created_utc_timestamp;
    public String modified_utc_timestamp;
    public int comment_count;
    public int is_private;
    public int like_count;
    public boolean you_like;

    public long id;

    public int lifecycle_status;
    public int type;

    public long golfcourse_id;
    public long round_id;
    public long round_stats_id;

    public Data data;

    public Context context;
    /**
     * Child entries; after parseResponse they hold only types below 1000, in the sorted order.
     */
    public ActivityFeed[] activities;

    /**
     * The result has the JSON array's length, and slots whose element is not a JSON object stay
     * null. A null response or a missing array gives an empty array, never null.
     */
    public static ActivityFeed[] parseAllResponse(JSONObject response) {
        if (null != response) {
            JSONArray array = response.optJSONArray("activity");
            if (null != array) {
                final ActivityFeed[] feeds = new ActivityFeed[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject obj = array.optJSONObject(i);
                    if (null != obj) {
                        feeds[i] = parseResponse(obj);
                    }
                }
                return feeds;
            }
        }
        return new ActivityFeed[0];
    }

    /**
     * Here "activity" must be a JSON object, not an array. Keys that UnitUtils.isNumeric rejects
     * are skipped, and so are entries that parse to null. Each feed is stored under its own id,
     * not under the JSON key. For {"activity":{"12":{...},"meta":{...}}} only the "12" entry is
     * parsed. The result is never null.
     */
    public static MyLongSparseArray<ActivityFeed> parseAllResponseAsMap(JSONObject response) {
        MyLongSparseArray<ActivityFeed> map = null;
        if (null != response) {
            JSONObject array = response.optJSONObject("activity");
            if (null != array) {
                map = new MyLongSparseArray<ActivityFeed>(array.length());
                final Iterator<String> keyIterator = array.keys();
                while (keyIterator.hasNext()) {

                    final String key = keyIterator.next();
                    if (!UnitUtils.isNumeric(key)) {
                        continue;
                    }

                    final JSONObject obj = array.optJSONObject(key);
                    if (null != obj) {
                        ActivityFeed feed = parseResponse(obj);
                        if (null != feed) {
                            map.put(feed.id, feed);
                        }
                    }
                }
            }
        }
        // Falls back to an empty map when the response or the "activity" object is missing.
        return null == map ? new MyLongSparseArray<ActivityFeed>(0) : map;
    }

    public static ActivityFeed parseResponse(JSONObject response) {
        // A null result here makes the whole method return null, which is why
        // parseAllResponseAsMap checks for it.
        final ActivityFeed feed = JsonUtils.parseResponse(response, ActivityFeed.class);
        if (feed == null) {
            return null;
        }

        feed.activities = JsonUtils.parseObjectsAsArray(response, "activity", ActivityFeed.class);
        if (feed.activities != null) {
            final List<Integer> upperTypes = new ArrayList<Integer>(feed.activities.length);
            final List<Integer> lowerTypes = new ArrayList<Integer>(feed.activities.length);
            // Groups children by type so that repeated type values each pull a different child
            // below.
            final SparseArray<List<ActivityFeed>> typeMap = new SparseArray<List<ActivityFeed>>(feed.activities.length);

            // Types of 1000 and above are left out; types of 200 and above come first.
            for (ActivityFeed activitiy : feed.activities) {
                if (activitiy.type < 1000) {
                    if (activitiy.type >= 200) {
                        upperTypes.add(activitiy.type);
                    } else {
                        lowerTypes.add(activitiy.type);
                    }
                    // For example, child types [5, 300, 5, 1200, 250] give upperTypes [250, 300]
                    // and lowerTypes [5, 5]. The 1200 child is dropped, and the result is 250,
                    // 300, then the first 5 and the second 5.
                    List<ActivityFeed> sameType = typeMap.get(activitiy.type);
                    if (sameType == null) {
                        sameType = new ArrayList<ActivityFeed>();
                        typeMap.put(activitiy.type, sameType);
                    }
                    sameType.add(activitiy);
                }
            }

            // Children that share a type keep their original relative order, because each later
            // remove(0) takes the earliest one still in the group.
            Collections.sort(upperTypes);
            Collections.sort(lowerTypes);

            ActivityFeed[] sortedFeeds = new ActivityFeed[upperTypes.size() + lowerTypes.size()];
            int index = 0;
            for (int typeValue: upperTypes) {
                // Every value in upperTypes was added once per child, so each group has exactly as
                // many elements as there are removals for it.
                sortedFeeds[index] = typeMap.get(typeValue).remove(0);
                index++;
            }

            for (int i = 0; i < lowerTypes.size(); i++) {
                // Lower types fill the slots after the upper block, starting at index
                // upperTypes.size().
                sortedFeeds[upperTypes.size() + i] = typeMap.get(lowerTypes.get(i)).remove(0);
            }

            feed.activities = sortedFeeds;
        }

        // The user id arrays are read only when a data object was parsed and the raw JSON has a
        // "data" object. Whatever JsonUtils put in userId is then replaced.
        if (null != feed.data && response.has("data")) {
            final JSONObject obj = response.optJSONObject("data");
            if (null != obj) {
                feed.data.userId = JsonUtils.parseObjectsAsArray(obj, "user_id", Long.class);
            }
        }
        // Same approach for context, which also replaces actUser with the "activityUser" entries
        // parsed as User objects.
        if (null != feed.context && response.has("context")) {
            final JSONObject obj = response.optJSONObject("context");
            if (null != obj) {
                feed.context.userId = JsonUtils.parseObjectsAsArray(obj, "user_id", Long.class);
                feed.context.actUser = JsonUtils.parseObjectsAsArray(obj, "activityUser", User.class);
            }
        }

        return feed;
    }

    @Override
    public int compareTo(ActivityFeed obj) {
        // A null timestamp on either side counts as equal.
        if (null == created_utc_timestamp || null == obj.created_utc_timestamp) {
            return 0;
        }
        // Negating the string comparison puts a later timestamp string before an earlier one. This
        // matches time order only when timestamps share one fixed-width format.
        return -created_utc_timestamp.compareTo(obj.created_utc_timestamp);
    }

    public int getFeedType() {
        // Returns the ordinal of the CommentViewType chosen from the entry type and its children,
        // so it depends on the enum's declaration order.
        return CommentViewType.forFeed(type, activities).ordinal();
    }

    /**
     * Payload from the "data" key; parseResponse fills userId from that object's "user_id".
     */
    public static class Data extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = 2852383004297220612L;

        public static final Creator<Data> CREATOR = new Creator<Data>(Data.class);

        public Long[] userId;
        public String body;
        public long challenge_id;
        public long round_id;
        public long round_stats_id;
        public long golfcourse_id;
        public Challenge challenge;
        public GameStats game_stats;
        public NewBest new_best;
    }

    public static class NewBest extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = -5755781144787108259L;

        public static final Creator<NewBest> CREATOR = new Creator<NewBest>(NewBest.class);

        public float value;
        public long round_id;
        public long golfcourse_id;
    }

    /**
     * Payload from the "context" key. parseResponse fills userId and actUser, and ActivityResponse
     * may set golf_course for a single type-1104 entry.
     */
    public static class Context extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = 7158924126950614682L;

        public static final Creator<Context> CREATOR = new Creator<Context>(Context.class);

        public long round_id;
        public long round_stats_id;
        public long golfcourse_id;
        public Round round;
        public Round_Stats round_stats;
        public Golfcourse golf_course;

        public Long[] userId;
        public GameStats game_stats;
        public String platform;
        public String gender;
        public String hasOldBest;

        public Challenges challenges;
        public Global global;
        public int rank;

        public User[] actUser;
        public User user;
    }

    /**
     * Points and rank from a game, nested under both data and context.
     */
    public static class GameStats extends LazyParcelable implements Serializable {

        private static final long serialVersionUID = -2071245918559359907L;

        public static final Creator<GameStats> CREATOR = new Creator<GameStats>(GameStats.class);
        
        public int game_points;
        public Rank rank;

        public static class Rank extends LazyParcelable implements Serializable {

            public static final Creator<Rank> CREATOR = new Creator<Rank>(Rank.class);

            public int pos;
            public boolean tie;
            private static final long serialVersionUID = -1490522457764013028L;
        }
    }

    public static class Challenges extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = 8615844943342161277L;

        public static final Creator<Challenges> CREATOR = new Creator<Challenges>(Challenges.class);

        public long id;
        public String display_name;
    }

    /**
     * Unit name and multiplier sent with a context.
     */
    public static class Global extends LazyParcelable implements Serializable {
        private static final long serialVersionUID = 1340488081088263598L;

        public static final Creator<Global> CREATOR = new Creator<Global>(Global.class);

        public String unit;

        public float unit_multiplier;
    }

}
