/*
 * Holds one played round as parsed from JSON by parseString, with a nested AttributeValue for
 * extra attributes. Each @Aliased annotation gives the snake_case key for its camelCase field.
 * Rounds order by their UTC start timestamp.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.Aliased;
import unnamed.JsonUtils;

public class Round extends LazyParcelable implements Serializable, Comparable<Round> {

    private static final long serialVersionUID = 6044030334228214446L;

    public static final Creator<Round> CREATOR = new Creator<>(Round.class);

    @Aliased("attribute_value")
    public AttributeValue attributeValue = new AttributeValue();
    @Aliased("user_id")
    public long userId = 0;
    public long id = 0;
    /**
     * An array, so one round can refer to several challenges.
     */
    @Aliased("challenge_id")
    public long[] challengeId;
    @Aliased("scorecard_id")
    public long scorecardId = 0;
    public long signed = 0;
    public String url = "", notes = "";
    @Aliased("comment_count")
    public int commentCount = 0;
    @Aliased("golfcourse_id")
    public long golfcourseId = 0;
    @Aliased("validtime_start_local_timestamp")
    public String validtimeStartLocalTimestamp = "";
    @Aliased("validtime_start_utc_timestamp")
    public String validtimeStartUtcTimestamp = "";

    @Override
    public int compareTo(Round round) {
        // Compares the timestamp strings lexically, which follows time order only when they share
        // one fixed-width format. A null on either side makes the pair compare as equal.
        if (this.validtimeStartUtcTimestamp != null && round.validtimeStartUtcTimestamp != null) {
            return validtimeStartUtcTimestamp.compareTo(round.validtimeStartUtcTimestamp);
        }
        return 0;
    }

    public static class AttributeValue extends LazyParcelable implements Serializable {

        private static final long serialVersionUID = 4834639245175362815L;
        public static final Creator<AttributeValue> CREATOR = new Creator<>(AttributeValue.class);

        public String gender = "";
        public int is_private, exclude_from_stats;
    }

    public static Round parseString(String jsonString) {
        return JsonUtils.parseString(jsonString, Round.class);
    }
}
