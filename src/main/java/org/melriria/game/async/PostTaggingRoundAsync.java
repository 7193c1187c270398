/*
 * Prepares a round for tagging shots after play and hands a LoadResult to the listener. loadRound
 * chooses the path from the third argument. A positive value rebuilds a stored round from cached
 * blobs in fetchSyncRound. Otherwise buildRoundData loads the friends-round data locally or from
 * the server, fetches course, polygons, pin positions and equipment, converts server shots into
 * locally indexed shots, and saves round master, shots and course data through the
 * RoundSessionManager and a DatabaseWriter. An exception thrown out of either path is logged and
 * gives null, as do the early exits inside buildRoundData.
 */
package org.melriria.game.async;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.Hole;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.Hole_Index;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.PolygonAPI;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.BlobCache;
import unnamed.CourseFetcher;
import android.util.LongSparseArray;
import unnamed.DataCallback;
import unnamed.DatabaseWriter;
import unnamed.Logger4;
import unnamed.MathUtils;
import unnamed.ObjectCache;
import unnamed.RoundSessionManager;
import unnamed.ScorecardFetcher;
import unnamed.ServerApi;
import unnamed.ShotListMap;
import unnamed.UserEquipmentFetcher;
import unnamed.UserSession;

/**
 * Loads all required data to start a post tagging round.
 */
public class PostTaggingRoundAsync extends CallbackTask {

    public final static String logTag = AppUtils.getClassName( PostTaggingRoundAsync.class );
    
    // ----------------------------------------------------------------------------------------------------------------
    // region Properties
    
    public final RoundSessionManager store;
    /**
     * Passed on to the friends-round load and the scorecard fetch.
     */
    public final String tag;
    
    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Lifecycle

    public PostTaggingRoundAsync( DataCallback listener, RoundSessionManager store, String tag ) {
        super( listener, logTag );
        this.store = store;
        this.tag = tag;
    }

    // endregion
    
    // ----------------------------------------------------------------------------------------------------------------
    // region  Background Task

    public LoadResult loadRound( Long... args ) {
        // Argument layout: 0 user id, 1 round id, 2 sync round id, 3 hole id to focus, 4 current
        // hole number. Only index 2 is read here; the helpers read the rest.
        long syncRoundId = args[2];
        try {
            // For example, args[2] = 0 builds from friends-round data, while args[2] = 57 rebuilds
            // stored round 57.
            return (syncRoundId > 0) ? fetchSyncRound(args) : buildRoundData( store, tag, args );
        }
        catch (Exception e) {
            Logger4.error( logTag, "Handled - PostTaggingRoundAsync.doInBackground:" + e, e);
            return null;
        }
    }

    @Override
    public Object doInBackground( Object[] params ) {
        // The array passed to execute must be a Long[] of at least five elements for the cast and
        // the index reads in buildRoundData.
        return loadRound( (Long[]) params );
    }
     
    // endregion

    // ----------------------------------------------------------------------------------------------------------------
    // region Helper Functions

    /**
     * Result data carrier class.
     */
    public static class LoadResult {
        public Round round;
        public NearByGolfCourse course;
        public PolygonAPI polygons;
        public UserEquipmentClubTagAPI userEquipment;
        public MySparseArray scorecardItems;
        /**
         * In buildRoundData this is the current time in milliseconds and also serves as the local
         * round id. In fetchSyncRound it is set to the stored round id.
         */
        public long startTime;
        public long courseId;
    }
     
    /**
     * Fetches the round, course and related data and saves them locally.
     */
    public static LoadResult buildRoundData( RoundSessionManager store, String tag, Long... args ) {
        long userId = args[0];
        long roundId = args[1];
        long searchHoleId = args[3];
        int currentHoleNo = MathUtils.toInt( args[4] );
        LoadResult result = new LoadResult();

        ///////////////////////////////////////////////////////////////
        // Check locally first to see if this is an offline round
        ///////////////////////////////////////////////////////////////
        LongSparseArray fdrLSA = ObjectCache.loadLongSparseArrayById( userId );

        new StringBuilder()
                .append( "keys:" ).append( fdrLSA.size() )
                .append( ", userId:" ).append( userId )
                .append( ", passedRoundId:" ).append( roundId );

        // The per-user cache is keyed by round id; a hit avoids the server request below.
        FriendsRoundData fdr = (FriendsRoundData) fdrLSA.get( roundId );

        if (fdr == null) {  // if not found locally then load it from server
            try {
                // A failed server load ends the whole build with null, since every later step
                // needs this data.
                fdr = ServerApi.loadFriendsRound( roundId, userId, tag);
            }
            catch (Exception e) {
                Logger4.error(logTag, "Handled - doInBackground:" + e, e);
                Logger4.warn(logTag, "Failed to load data");
                return null;
            }
        }

        result.round = fdr.getRound();
        ArrayList<Hole> holes = fdr.getHoles();
        
        result.courseId = fdr.getCourse().id;
        ArrayList<Shot> shots = fdr.getShots();
        ArrayList<Hole_Index> holeIndices = fdr.getHoleIndices();

        // A zero course id stops the build before any course or scorecard request is made.
        if (result.courseId == 0) {
            return null;
        }

        ///////////////////////////////////////////////////////////////
        // Fetch course
        ///////////////////////////////////////////////////////////////
        result.course = new CourseFetcher( result.courseId ).call();

        // The scorecard id keys both the scorecard fetch and the parsing below, so a missing
        // scorecard or a zero id ends the build.
        if (result.course == null || result.course.scorecard == null || result.course.scorecard.getId() == 0) {
            return null;
        }

        ///////////////////////////////////////////////////////////////
        // Fetch hole polygons from server
        ///////////////////////////////////////////////////////////////

        JSONObject data;
        try {
            data = new ScorecardFetcher(result.course.scorecard.getId(), tag).call();
        }
        catch (Exception e) {
            Logger4.error(logTag, "Handled - doInBackground:" + e, e);
            return null;
        }

        ScorecardAPI scorecard = result.course.scorecard;

        // Polygons and pin positions are both parsed from the same response for the same scorecard
        // id.
        result.polygons = PolygonAPI.parseResult( data, scorecard.getId() );
        PinPositionAPI pinPositions = PinPositionAPI.parseResponse( data, scorecard.getId() );
        
        ///////////////////////////////////////////////////////////////
        // Fetch user equipment from server
        ///////////////////////////////////////////////////////////////
        
        try {
            // Equipment is optional: if the fetch throws, userEquipment stays null and every shot
            // later gets an empty tag label.
            result.userEquipment = new UserEquipmentFetcher( userId ).call();
            new StringBuilder().append( "doInBackground: uectApi:" ).append( result.userEquipment );
            RoundSessionManager.removeDisabledClubs( result.userEquipment );
        }
        catch (Exception e) {
            Logger4.error(logTag, "Handled - doInBackground:" + e, e);
        }           
        
        ///////////////////////////////////////////////////////////////
        // Setup Scorecard Items
        ///////////////////////////////////////////////////////////////

        ArrayList<TeesAttribute> teeAttributes = scorecard.getScorecardTeesAttribute();
        // Only the first tee attribute is used. An empty list falls back to a new TeesAttribute,
        // so the getId call and the final write still have an object.
        TeesAttribute tee_attribute = null;
        if (teeAttributes.size() > 0) {
            tee_attribute = teeAttributes.get( 0 );
        }
        if (tee_attribute == null) {
            tee_attribute = new TeesAttribute();
        }
        result.scorecardItems = scorecard.getScorecardItemsByGender( store.getGolfGender(), tee_attribute.getId() );

        ///////////////////////////////////////////////////////////////
        // Adapt from server shots to local shots
        ///////////////////////////////////////////////////////////////
        SparseArray<List<Long>> holeIdsByNumber = new MySparseArray<>();
        ShotListMap updateShotMap = new ShotListMap();
        int selectedHoleGen = -1;
        int selectedFallback = -1;
        // Each server shot is copied into an UpdateShotSave, matched to its hole in this round and
        // to that hole's index, and given a packed index, a tag label and a random uuid. It is
        // then added to the map.
        for (Shot server_shot : shots) {
            UpdateShotSave update_shot_save = new UpdateShotSave();
            update_shot_save.updateShotFromShot( server_shot );
            int gen = 0;
            int right = 0;
            // Only holes of this round whose id equals the shot's hole_id are considered; the
            // break further down keeps just the first of them.
            for (Hole hole : holes) {
                if (hole.round_id != roundId) {
                    continue;
                }
                if (server_shot.hole_id != hole.id) {
                    continue;
                }
                for (Hole_Index hi : holeIndices) {
                    if (hi.id != hole.hole_index_id) {
                        continue;
                    }
                    update_shot_save.hole_no = hi.holeno;
                    // Example: the first index id seen for hole 9 gets position 0; a different
                    // index id later seen for hole 9 is appended at position 1; a repeat of either
                    // reuses its position.
                    List<Long> holes_with_same_hole_no = holeIdsByNumber.get( hi.holeno );
                    if (holes_with_same_hole_no == null) {
                        holes_with_same_hole_no = new ArrayList<>();
                        holes_with_same_hole_no.add( hole.hole_index_id );
                        holeIdsByNumber.put( update_shot_save.hole_no, holes_with_same_hole_no );
                        right = 0;
                    }
                    else {
                        int index = holes_with_same_hole_no.indexOf( hole.hole_index_id );
                        if (index == -1) {
                            right = holes_with_same_hole_no.size();
                            holes_with_same_hole_no.add( hole.hole_index_id );
                        }
                        else {
                            right = index;
                        }
                    }
                    // The index packs the hole number and position. A shot with no matching hole
                    // or hole index keeps gen 0.
                    gen = ShotListMap.packPair( update_shot_save.hole_no, right );
                    // selectedHoleGen takes the first shot on the current hole number;
                    // selectedFallback takes the first matched shot of all, whatever its hole.
                    if (selectedHoleGen == -1 && currentHoleNo == update_shot_save.hole_no) {
                        selectedHoleGen = gen;
                    }
                    if (selectedFallback == -1) {
                        selectedFallback = gen;
                    }
                    if (result.userEquipment == null) {
                        update_shot_save.tag_label = "";
                    }
                    else {
                        update_shot_save.tag_label = result.userEquipment.getTagLabel(update_shot_save.equipment_subtype_id );
                    }
                    // Stops at the first hole index whose id matches.
                    break;
                }
                // Runs after the first hole that passes both checks, whether or not an index
                // matched, so each shot is matched against at most one hole.
                break;
            }
            new StringBuilder().append("doInBackground: gen:")
                    .append( gen )
                    .append(", left:").append( ShotListMap.unpackHigh( gen ) )
                    .append(", right:").append( ShotListMap.unpackLow( gen ) );
            update_shot_save.localHoleIndex = gen;
            // The uuid is the high 64 bits of a random UUID after Math.abs, stored as a decimal
            // string.
            long uuid = UUID.randomUUID().getMostSignificantBits();
            uuid = Math.abs(uuid);
            update_shot_save.uuid = String.valueOf(uuid);
            updateShotMap.addShot(update_shot_save);
        }
        // With a hole id given, shots are first reindexed for the round type. selectedHoleGen then
        // becomes the localHoleIndex of the last shot with that hole id, because the loop never
        // breaks. The LinkedList copy lets the loop walk a separate list.
        if (searchHoleId != 0) {
            updateShotMap = RoundSessionManager.reindexShots(updateShotMap, store.getRoundType());
            for (UpdateShotSave shot : new LinkedList<UpdateShotSave>(updateShotMap.getAllShots())) {
                if (shot.hole_id == searchHoleId) {
                    selectedHoleGen = shot.localHoleIndex;
                }
            }
        }
        result.startTime = 0;
        // Repeats until the clock reads nonzero, so the start time used as the round id is never
        // zero.
        while (result.startTime == 0) {
            result.startTime = System.currentTimeMillis();
        }

        ///////////////////////////////////////////////////////////////
        // Fetch challenge ID if any
        // Only the first live challenge is used
        ///////////////////////////////////////////////////////////////
        long challengeId = 0;
        if (result.round != null && result.round.challengeId != null) {
            // Stops at the first challenge that is live. A fetch or parse failure is logged and
            // the next id is tried.
            for (int i = 0; (i < result.round.challengeId.length) && (challengeId == 0); ++i) {
                try {
                    long aChallengeId = result.round.challengeId[i];
                    // - fetch challenge of interest
                    Challenge challenge = Challenge.parseAll( ServerApi.fetchChallenge( aChallengeId, logTag ) ).get( aChallengeId );
                    if (challenge != null) {
                        boolean isActiveChallenge = challenge.isLiveChallenge();
                        if (isActiveChallenge) {
                            challengeId = challenge.id;
                        }
                    }
                }
                catch (Exception e) {
                    Logger4.error(logTag, "Handled - doInBackground:" + e, e);
                }
            }
        }

        ///////////////////////////////////////////////////////////////
        // save all
        ///////////////////////////////////////////////////////////////

        int focus = selectedFallback;
        // A positive selectedHoleGen wins. Otherwise focus is the first matched shot's index, or
        // -1 when no shot matched.
        if (selectedHoleGen > 0) {
            focus = selectedHoleGen;
        }
        RoundMaster roundMaster = new RoundMaster(
                result.startTime, result.course.id, false, false, false, focus, false, store.getRoundType() );
        roundMaster.setChallengeId( challengeId );
        Logger4.debug(logTag, "fetch Task");
        roundMaster.setSelectedHoleIndex( focus );
        roundMaster.setRound_id( roundId );
        // The start time is the session's round id, so the shots and round master saved next
        // belong to this round.
        store.setPlayGolfRoundId( result.startTime );
        store.saveShots( updateShotMap, result.startTime, RoundSessionManager.ShotSaveType.NONE );
        store.saveRoundMaster( roundMaster );

        // Hole counts are refreshed once for each hole number that has shots in the map.
        for (Integer hole_no : (Set<Integer>) updateShotMap.keySet()) {
            store.updateHoleCounts( hole_no );
        }


        String key = String.valueOf(result.course.id);
        DatabaseWriter writer = new DatabaseWriter();
        // Equipment is keyed by the user id; scorecard, course, pin positions and tee attribute
        // are keyed by the course id. Nothing is stored until commit.
        writer.write( result.userEquipment, userId, String.valueOf( userId ) );
        writer.write( scorecard, userId, key );
        writer.write( result.course, userId, key );

        // One write per hole, keyed from the course id and the hole number; these writes use
        // UserSession.getUserId() instead of the passed user id.
        for (int i=0; i<result.polygons.size(); i++) {
            int holeNo = result.polygons.keyAt( i );
            HolePolygons polygons = result.polygons.get( holeNo );
            // The key is the course id and hole number joined with a dash, so course 412, hole 7 gives
            // "412-7".
            String polygonKey = key + "-" + holeNo;
            writer.write( polygons, UserSession.getUserId(), polygonKey );
        }

        writer.write( pinPositions, userId, key );
        writer.write( tee_attribute, userId, key );
        writer.commit();

        return result;

    }

    /**
     * Rebuilds the round from locally stored data.
     */
    public static LoadResult fetchSyncRound( Long... args )
    {
        // Only args[2] is read: the stored round id, which also becomes the start time.
        long roundId = args[2];
        LoadResult result = new LoadResult();
        String key;
        result.startTime = roundId;
        long userId = UserSession.getUserId();

        ///////////////////////////////////////////////////////////////
        // fetch settings value from local db
        ///////////////////////////////////////////////////////////////
        SettingsValue settings = ObjectCache.loadSettings();

        ///////////////////////////////////////////////////////////////
        // fetch play golf round master collection from local db
        ///////////////////////////////////////////////////////////////
        RoundMasterCollection roundMasterCollection = BlobCache.getBlob(RoundMasterCollection.class, userId, "play_golf_round_master_collection", "");
        for (long id : roundMasterCollection.getRoundMasterCollection().keySet())
        {
            new StringBuilder()
                    .append( "fetchSyncRound pgrm(" ).append( id ).append( "):" )
                    .append( roundMasterCollection.getPlayGolfRound(id ) );
        }

        // The round master is looked up by round id in the user's stored collection. The course is
        // then loaded by the master's golf course id, and the equipment under the user id key.
        RoundMaster roundMaster = roundMasterCollection.getPlayGolfRound( roundId );

        ///////////////////////////////////////////////////////////////
        // fetch golf course from local db (from NearByGolfCourse)
        ///////////////////////////////////////////////////////////////
        key = String.valueOf(userId);
        NearByGolfCourse course = BlobCache.getBlob(NearByGolfCourse.class, userId, "near_by_golf_course", String.valueOf(roundMaster.getGolfCourseId()));

        ///////////////////////////////////////////////////////////////
        // fetch club tags from local user_equipment_club_tag_api
        ///////////////////////////////////////////////////////////////
        UserEquipmentClubTagAPI uect = BlobCache.getBlob(UserEquipmentClubTagAPI.class ,userId, "user_equipment_club_tag_api", key);

        // The rebuilt round carries only the privacy and stats-exclusion flags, mapped from
        // booleans to 1 or 0.
        Round round = new Round();

        round.attributeValue.is_private				= roundMaster.isPrivate() ? 1 : 0;
        round.attributeValue.exclude_from_stats		= roundMaster.isExcludeFromStats() ? 1 : 0;

        result.courseId = roundMaster.getGolfCourseId();
        result.round = round;
        result.course = course;
        result.userEquipment = uect;
        // Items are chosen by the gender from local settings with tee id 0. Polygons stay null on
        // this path.
        result.scorecardItems = course.scorecard.getScorecardItemsByGender( settings.getUser_gender(), 0 );

        return result;
    }
    
    // endregion
    
}
