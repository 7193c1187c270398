/*
 * Describes one played round and offers helpers to merge rounds and order them by their UTC start
 * timestamp. Both sort overloads share one comparison on the timestamp strings. The map version
 * rewrites the LinkedHashMap so that its iteration order becomes the sorted order. A round can
 * also be built from a GameListItem.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.UnitUtils;

public class CustomRound extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 1821565862374624240L;

    public static final Creator<CustomRound> CREATOR = new Creator<CustomRound>(CustomRound.class);

    public String latitude;
    public String longitude;
    public long file_size;
    public String file_name;
    public String device_identifier;
    public double longest_drive_distance;
    public int signed;
    public long round_id;
    public String date;
    public int total_holes;
    public long golfcourse_id;
    public String golfcourse_name;
    public long scorecard_id;
    public int score;
    public long bestHole_id;
    public long playGolfRoundId;
    public int par;
    public long centroid_coordinate_id;
    public long data_Stream_id;
    public long user_id;
    public String validtime_start_utc_timestamp;
    public String validtime_start_local_timestamp;
    /**
     * Transient, so Java serialization skips it and it comes back false after deserialization.
     */
    public transient boolean selected;

    /**
     * Copies every entry of map2 into map1. A key already in map1 takes map2's round but keeps its
     * place in iteration order, while new keys are added at the end.
     */
    public static void addAll(LinkedHashMap<Long, CustomRound> map1, LinkedHashMap<Long, CustomRound> map2) {
        for (Map.Entry<Long, CustomRound> entry : map2.entrySet()) {
            map1.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A stable sort in lexicographic order of the timestamp strings, with nulls first. Rounds with
     * equal timestamps keep their relative order.
     */
    public static void sort(ArrayList<CustomRound> rounds) {
        Collections.sort(rounds, (lhs, rhs) ->
                sort(lhs.validtime_start_utc_timestamp,
                        rhs.validtime_start_utc_timestamp));
    }

    public static void sort(LinkedHashMap<Long, CustomRound> rounds) {
        List<Map.Entry<Long, CustomRound>> list =
                new ArrayList<Map.Entry<Long, CustomRound>>(rounds.entrySet());

        Collections.sort(list, (lhs, rhs) -> {
            CustomRound lhsRound = lhs.getValue();
            CustomRound rhsRound = rhs.getValue();

            return sort(lhsRound.validtime_start_utc_timestamp,
                    rhsRound.validtime_start_utc_timestamp);
        });

        // A LinkedHashMap iterates in insertion order, so clearing it and re-inserting in list
        // order is the step that actually reorders the map.
        rounds.clear();
        for (Map.Entry<Long, CustomRound> entry : list) {
            rounds.put(entry.getKey(), entry.getValue());
        }
    }

    private static int sort(String t1, String t2) {
        // A null timestamp sorts before any non-null one; two nulls compare as equal.
        if (t1 == null) return t2 == null ? 0 : -1;
        if (t2 == null) return 1;
        return t1.compareTo(t2);
    }

    public CustomRound(GameListItem gameListItem) {
        super();
        // The item's par holds score minus par: the score over a par of 0, as GameListItem(CustomRound) reads it.
        this.score = gameListItem.par;
        this.round_id = gameListItem.roundId;
        this.user_id = gameListItem.userId;
        this.golfcourse_id = gameListItem.golfCourseId;
        this.total_holes = gameListItem.totalHoles;
        this.date = gameListItem.date;
        this.golfcourse_name = gameListItem.gameContent;
        // time is formatted with UnitUtils.formatUtcMillis, so rounds built this way sort by the
        // same timestamp field as the others.
        this.validtime_start_utc_timestamp = UnitUtils.formatUtcMillis(gameListItem.time);
    }

    public CustomRound() {
        super();
    }
}
