/*
 * Builds the display data for one golf round from one of two sources: round, stats, course, holes,
 * shots, per-hole chart items, the best hole and the longest drive. The JSON constructor parses a
 * server response with the parser helpers and uses only the holes whose round_id equals the given
 * roundId. The playGolfRoundId constructor rebuilds the round from blobs cached for the current
 * user. Both constructors fill chartItems, bestScore and holeSequence, which getBestHole turns
 * into a localized string. isSyncRound tells the two apart because the JSON constructor sets
 * playGolfRoundId to 0.
 */
package org.melriria.game.data.model;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BlobCache;
import unnamed.GolfcourseJsonParser;
import unnamed.HoleIndexParser;
import unnamed.HoleParser;
import unnamed.HoleStatsParser;
import unnamed.Logger2;
import unnamed.MathUtils;
import unnamed.ObjectCache;
import unnamed.RoundParser;
import unnamed.RoundSessionManager;
import unnamed.ShotListMap;
import unnamed.ShotParser;
import unnamed.UserSession;

public class FriendsRoundData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Zero for a round parsed from JSON. Otherwise it is the id the cached round was stored under.
     */
    private final long playGolfRoundId;
    private long roundId;
    private Round round;
    private Round_Stats roundStats;
    private Golfcourse course;
    private ArrayList<Hole_Index> holeIndices;
    private MyLongSparseArray<HoleStats> holeStatses;
    private ArrayList<Shot> shots;
    private ArrayList<Hole> holes;
    private ArrayList<ChartItem> chartItems;
    /**
     * bestHoleId and longestHoleId are hole ids, while holeSequence and longestDriveHole are hole
     * numbers. Only holeSequence is also set by the cached-round constructor.
     */
    private long bestHoleId = 0, holeSequence = 0, longestDriveHole = 0, longestHoleId = 0;
    /**
     * Best score relative to par so far. It starts at Long.MAX_VALUE so any scored hole replaces
     * it, and it keeps that value if no hole qualifies.
     */
    private long bestScore = Long.MAX_VALUE;
    /**
     * Comes from the cached user stats, not from this round's holes. A caller may overwrite it
     * through the setter.
     */
    private double usersLongestDriveDistance = 0;
    /**
     * Set only by the cached-round constructor, from the round master's exclude-from-stats and
     * private flags.
     */
    private boolean includeInStats = false, postRoundPublicly = false;
    private UserEquipmentClubTagAPI equipment;
    private static final String TAG = AppUtils.getClassName(FriendsRoundData.class);
    /**
     * create data for the original uploaded round
     *
     * @throws JSONException
     */
    public FriendsRoundData(JSONObject jsonObject, long roundId) throws JSONException {
        this.roundId = roundId;
        this.playGolfRoundId = 0;
        MyLongSparseArray<Round> adpRounds = RoundParser.parseRounds(jsonObject);
        long tmpUserId = 0;

        round = adpRounds.get(getRoundId());
        // The user id of the round at index 0 is passed to Round_Stats.parseResult. With no parsed
        // rounds it stays 0.
        if (!adpRounds.isEmpty()) {
            tmpUserId = adpRounds.get(adpRounds.keyAt(0)).userId;
        }
        User_Stats userstats=  ObjectCache.loadUserStats();
        usersLongestDriveDistance = userstats.longest_drive_distance ;
        shots = ShotParser.INSTANCE.parseShots(jsonObject);
        holes = HoleParser.INSTANCE.parseHoles(jsonObject);
        holeIndices = HoleIndexParser.INSTANCE.parseHoleIndices(jsonObject);
        holeStatses = HoleStatsParser.INSTANCE.parseHoleStats(jsonObject);
        MyLongSparseArray<Round_Stats> allResults = Round_Stats.parseResult(jsonObject,tmpUserId);
        roundStats = allResults.get(getRoundId());
        MyLongSparseArray<Scorecard> scorecards = Scorecard.parseAll(jsonObject);
        // The scorecard is looked up by the round's scorecardId and the course by the scorecard's
        // golfcourse_id. getRound() is dereferenced here, so roundId must be among the parsed
        // rounds.
        Scorecard scorecard = scorecards.get(getRound().scorecardId);
        MyLongSparseArray<Golfcourse> courses = GolfcourseJsonParser.parseGolfcourses(jsonObject);
        course = courses.get(scorecard.golfcourse_id);
        equipment=ClubUsageData.fromResponseData(jsonObject);
        // Puts holes in play order so chart items follow the sequence they were played in. The
        // comparator subtracts the sequence numbers cast to int.
        Collections.sort(holes, (lhs, rhs) -> (int) lhs.hole_round_sequence_number - (int) rhs.hole_round_sequence_number);

        chartItems = new ArrayList<>();
        // Running maximum of this round's drive distances. Starting at Long.MIN_VALUE lets any
        // parsed distance beat it, and it never writes the usersLongestDriveDistance field.
        double userLongestDriveDistance = Long.MIN_VALUE;
        // stroke index of the current best hole, used to break ties between equal scores
        long bestHoleIndex = Long.MAX_VALUE;

        for (Hole hole : holes) {
            // A response can carry holes of other rounds, and those are ignored.
            if (hole.round_id != roundId) {
                continue;
            }

            Hole_Index tmpIndex = null;
            // Linear search for the hole's index entry by id. A hole with no index entry or no
            // stats gets no chart item and is not considered for best hole or longest drive.
            for (Hole_Index index : holeIndices) {
                if (index.id == hole.hole_index_id) {
                    tmpIndex = index;
                    break;
                }
            }

            if (tmpIndex != null) {
                HoleStats stats = holeStatses.get(hole.id);
                if (stats != null) {
                    // Score relative to men's par: 5 strokes on a par 4 gives 1, and 3 strokes
                    // gives -1.
                    long holeScore = stats.getScore() - tmpIndex.men_par;
                    String holeName = String.valueOf(tmpIndex.holeno);
                    long holeIndex = tmpIndex.indexmale;

                    int indexValue = 0;
                    // With exactly 18 index entries the chart position is the hole number.
                    // Otherwise it is the play sequence, so hole 10 played first with sequence
                    // number 1 is charted at position 1.
                    if (holeIndices.size() == 18) {
                        indexValue = tmpIndex.holeno;
                    } else {
                        indexValue = MathUtils.toInt(hole.hole_round_sequence_number);
                    }
                    chartItems.add(new ChartItem(holeName, holeScore, false, indexValue, holeIndices.size()));

                    // A lower score always wins. On a tie the lower indexmale wins: two holes at
                    // -1 with indexmale 7 and 3 keep the one with 3.
                    if (holeScore <= bestScore) {
                        if (holeScore == bestScore) {
                            if (holeIndex < bestHoleIndex) {
                                this.bestScore = holeScore;
                                bestHoleIndex = tmpIndex.indexmale;
                                bestHoleId = hole.id;
                                holeSequence = tmpIndex.holeno;
                            }
                        } else {
                            this.bestScore = holeScore;
                            bestHoleIndex = tmpIndex.indexmale;
                            bestHoleId = hole.id;
                            holeSequence = tmpIndex.holeno;
                        }
                    }

                    // Double.parseDouble throws on a null or non-numeric distance, which aborts
                    // the constructor. Because the test is strictly greater, the first of two
                    // equal drives is kept.
                    if (Double.parseDouble(stats.getLongestDriveDistance()) > userLongestDriveDistance) {
                        userLongestDriveDistance = Double.parseDouble(stats.getLongestDriveDistance());
                        longestDriveHole = tmpIndex.holeno;
                        longestHoleId = hole.id;
                    }
                }
            }
        }
    }

    public Round getRound() {
        return round;
    }

    public Round_Stats getRoundStats() {
        return roundStats;
    }

    public Golfcourse getCourse() {
        return course;
    }

    public ArrayList<Hole_Index> getHoleIndices() {
        return holeIndices;
    }

    public MyLongSparseArray<HoleStats> getHoleStatses() {
        return holeStatses;
    }

    /**
     * shots is set only by the JSON constructor, so in the cached-round path this and getShots see
     * null.
     */
    public Shot[] getShotsArray() {
        return shots.toArray(new Shot[shots.size()]);
    }

    public ArrayList<Shot> getShots() {
        return shots;
    }

    public ArrayList<Hole> getHoles() {
        return holes;
    }

    /**
     * create data for a sync up uploadable round
     */
    public FriendsRoundData(long playGolfRoundId) {
        new StringBuilder().append("FriendsRoundData:playGolfRoundId = [").append(playGolfRoundId).append("]");
        this.playGolfRoundId = playGolfRoundId;
        long userId = UserSession.getUserId();

        // When no collection is cached, the constructor returns with everything except
        // playGolfRoundId left at its default.
        RoundMasterCollection rmc = BlobCache.getBlob(RoundMasterCollection.class, userId, "play_golf_round_master_collection", "");

        if (rmc == null) {
            return;
        }
        for (long id : rmc.getRoundMasterCollection().keySet()) {
            new StringBuilder().append("FriendsRoundData pgrm(").append(id).append("):").append(rmc.getPlayGolfRound(id));
        }
        // The collection must contain playGolfRoundId because pgrm is dereferenced at once. Both
        // flags invert the stored settings.
        RoundMaster pgrm = rmc.getPlayGolfRound(playGolfRoundId);
        includeInStats = !pgrm.isExcludeFromStats();
        postRoundPublicly = !pgrm.isPrivate();

        // The course is cached as a NearByGolfCourse keyed by course id and cast to Golfcourse.
        course = (Golfcourse) BlobCache.getBlob(NearByGolfCourse.class, userId, "near_by_golf_course", String.valueOf(pgrm.getGolfCourseId()));
        ScorecardAPI sc = BlobCache.getBlob(ScorecardAPI.class, userId, "org.melriria.game.ScorecardAPI_object", String.valueOf(pgrm.getGolfCourseId()));
        // Without a cached scorecard the constructor returns, leaving round, roundStats and
        // chartItems null.
        if (sc == null) {
            return;
        }
        holeIndices = new ArrayList<>(sc.getHoleIndex());

        // slm may be null. It is passed as it stands to countHolesInSection and is checked only
        // before the putt count.
        ShotListMap slm = BlobCache.getBlob(ShotListMap.class, userId, "shot_list", String.valueOf(playGolfRoundId));

        equipment = BlobCache.getBlob(UserEquipmentClubTagAPI.class, userId, "user_equipment_club_tag_api", String.valueOf(userId));

        // The rebuilt round is marked private, and the stats start empty for the current user with
        // a longest drive of "0".
        round = new Round();
        round.attributeValue.is_private = 1;
        roundStats = new Round_Stats();
        roundStats.user_id = UserSession.getUserId();
        roundStats.longest_drive_distance = "0";

        SettingsValue sv = ObjectCache.loadSettings();
        boolean isUserMale = sv.getUser_gender() == Enums.GolfGender.MALE;
        // The keys of this array are used as teesLevel and treated as 1-based hole numbers, since
        // par is read at teesLevel - 1.
        SparseArray<ScorecardItem> teesHoles = sc.getScorecardItemsByGender(sv.getUser_gender(), 0);
        // Sorts the scorecard's own list in place by hole number so get(teesLevel - 1) is hole
        // teesLevel. The holeIndices copy above was taken before this sort.
        Collections.sort(sc.getHoleIndex(), (lhs, rhs) -> lhs.holeno - rhs.holeno);
        chartItems = new ArrayList<>();
        // Create RoundStats
        for (int teesKey = 0; teesKey < teesHoles.size(); teesKey++) {
            int teesLevel = teesHoles.keyAt(teesKey);
            // Counts the entries stored in slm for this key. The inner loop reads one stored score
            // for each, keyed by packPair(teesLevel, h).
            int partiallyComplete = RoundSessionManager.countHolesInSection(slm, teesLevel);
            for (int h = 0; h < partiallyComplete; h++) {
                int tmpScore = pgrm.getHoleIndexScore(ShotListMap.packPair(teesLevel, h));
                boolean skipped = false;

                // A stored score of 0 marks an unplayed hole. It adds nothing to the score, is
                // charted as skipped, and is left out of total_holes and best-hole tracking.
                if (tmpScore == 0) {
                    skipped = true;
                } else {
                    roundStats.total_holes++;
                    // Converts strokes to a score against par for the user's gender, so 6 strokes
                    // on a men's par 4 gives 2. If the lookup fails the error is logged and
                    // tmpScore keeps the raw strokes.
                    try {
                        tmpScore = tmpScore
                                - (isUserMale ? sc.getHoleIndex().get(teesLevel - 1).getMenPar() : sc.getHoleIndex().get(teesLevel - 1).getWomenPar());
                    } catch (Exception e) {
                        Logger2.error(TAG,"Handled - updateEndRoundChart:"+e,e);
                    }
                }
                roundStats.score += tmpScore;
                chartItems.add(new ChartItem(String.valueOf(teesLevel), tmpScore, skipped, teesLevel, teesHoles.size()));
                // Lowest non-skipped score wins. On equal scores the later hole's number replaces
                // holeSequence.
                if (!skipped && tmpScore <= bestScore) {
                    if (tmpScore == bestScore) {
                        this.bestScore = tmpScore;
                        holeSequence = teesLevel;
                    } else {
                        this.bestScore = tmpScore;
                        holeSequence = teesLevel;
                    }
                }

            }
        }

        if (slm != null) {
            // total_putt_attempt counts every shot in the shot list that reports itself as a putt.
            for (UpdateShotSave shot : slm.getAllShots()) {
                roundStats.total_putt_attempt += shot.isPutt() ? 1 : 0;
            }
        }
    }

    public ArrayList<ChartItem> getChartItems() {
        // Null when the cached-round constructor returned early, and callers then get an empty
        // list.
        if (chartItems == null) {
            return new ArrayList<>(0);
        }
        return chartItems;

    }

    public long getPlayGolfRoundId() {
        return playGolfRoundId;
    }

    public boolean isSyncRound() {
        return playGolfRoundId != 0;
    }

    public boolean isIncludeInStats() {
        return includeInStats;
    }

    public UserEquipmentClubTagAPI getUserEquipmentClubTagAPI() {
        return equipment;
    }

    public boolean isPostRoundPublicly() {
        return postRoundPublicly;
    }

    public String getBestHoleId() {
        return String.valueOf(bestHoleId);
    }

    /**
     * The string resource is filled with the label for bestScore and with holeSequence.
     */
    public String getBestHole() {
        Context context=MelriRiaApplication.getInstance();
        return context.getString(R.string.mgds_best_hole,getParScoreDesc(bestScore), holeSequence);
    }

    /**
     * Maps a score relative to par to a label. Values from -3 to 4 get named labels (0 is even, 1
     * bogey, -1 birdie), and beyond that the count is followed by over or under, so 6 gives "6"
     * plus R.string.over.
     */
    private static String getParScoreDesc(long par) {
        Context context = MelriRiaApplication.getInstance();
        StringBuilder sb = new StringBuilder();

        if (par == 4) {
            sb.append(context.getString(R.string.quadrupleBogey));
        } else if (par == 3) {

            sb.append(context.getString(R.string.tripleBogey));
        } else if (par == 2) {

            sb.append(context.getString(R.string.doubleBogey));
        } else if (par == 1) {

            sb.append(context.getString(R.string.bogey));
        } else if (par == 0) {

            sb.append(context.getString(R.string.even));
        } else if (par == -1) {

            sb.append(context.getString(R.string.birdie));
        } else if (par == -2) {

            sb.append(context.getString(R.string.eagle));
        } else if (par == -3) {

            sb.append(context.getString(R.string.albatross));
        } else if (par > 3) {
            sb.append(par).append(" ").append(context.getString(R.string.over));
        } else if (par < -3) {
            // Negated so -5 is written as 5 before the under label.
            par *= -1;

            sb.append(par).append(" ").append(context.getString(R.string.under));
        } else {

            sb.append(par);
        }

        return sb.toString();
    }

    public String getLongestHoleId() {
        return String.valueOf(longestHoleId);
    }

    public long getLongestDriveHole() {
        return longestDriveHole;
    }
    public double getUsersLongestDriveDistance() {
        // Loaded from cached user stats in the JSON path. In the cached-round path it stays 0
        // unless set.
        return usersLongestDriveDistance;
    }

    /**
     * Overwrites the user's longest drive distance.
     *
     * @param usersLongestDriveDistance Longest drive distance
     */
    public void setUsersLongestDriveDistance(double usersLongestDriveDistance) {
        this.usersLongestDriveDistance = usersLongestDriveDistance;
    }

    public long getRoundId() {
        return roundId;
    }
}
