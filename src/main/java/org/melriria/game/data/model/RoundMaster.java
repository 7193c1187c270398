/*
 * Models one round of golf in memory: the round and course ids, status flags, device details, the
 * selected hole and tee, challenge links, and per-hole maps of hole state, shots, putts, hole ids,
 * putt confirmation and the order in which holes were entered. Score and putt methods act on the
 * selected hole, and increaseScoreInHole moves that hole into the PLAYING state while finishing
 * any other playing hole. The object persists itself through Externalizable with a leading format
 * number; readExternal picks a reader by that number, and each reader first calls the reader for
 * the previous number, then reads the fields that number added. deepCopy reuses this same stream
 * format, and equals compares every persisted field.
 */
package org.melriria.game.data.model;

import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.melriria.game.data.model.object.MySparseArray;

import unnamed.GameActivity;
import unnamed.MathUtils;
import unnamed.GameType;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.Streams;
import unnamed.AppUtils;
import unnamed.StreamUtils;

/**
 * Rounds sort by compareTo so that higher playGolfRoundId values come first, and equals treats two
 * rounds as equal only when all persisted fields, including every per-hole collection, match.
 */
public class RoundMaster extends JsonUtils implements Externalizable, Comparable<RoundMaster> {

    private static final String TAG = AppUtils.getClassName(RoundMaster.class);

    /**
     * Java serialization checks this value against the stream's class descriptor even for
     * Externalizable classes, so changing it makes previously written streams fail to load.
     */
    private static final long serialVersionUID = 514400187164437786L;
    /**
     * Written first by writeExternal and used by readExternal to choose a reader. When a field is
     * appended, raise this, write the field last, and add a reader that calls the previous one
     * before reading it.
     */
    private static final int VERSION = 9;

    // store all information for Playing Round
    private long playGolfRoundId;
    private long golfCourseId;

    // flag for Playing objects
    private boolean isUploaded;
    private boolean isFinished;
    private boolean isPlayed;
    private long last_hole_no;
    private boolean isWalle;

    private long data_stream_id;
    private long round_id;
    private String file_name;

    private String device_identifier;
    private String device_firmware_version_number;
    private String device_hardware_revision_number;

    /**
     * Key into the per-hole arrays that the no-argument score and putt methods act on.
     */
    private int selectedHoleIndex;
    private int selectedTeeBox;
    private long selectedTeeAttrib = 0;

    /**
     * Zero means no challenge; increasePuttsInHole notifies the activity only when this is
     * non-zero.
     */
    private long challengeId = 0;
    /**
     * Filled by setChallengeId with the previous challenge id, but only when the round had already
     * been added to that challenge.
     */
    private long oldChallengeId = 0;

    private boolean isChallengeCreator = false;
    private boolean roundAddedToChallenge = false;
    private boolean useHandicap = false;
    private boolean useGuidance = false;
    private boolean tournamentMode = false;

    /**
     * Externalizable loading builds the object through the public no-argument constructor, so
     * these initial values run first and remain for any field that an older stream version does
     * not contain, such as holePuttState before version 7 or roundType before version 4.
     */
    private MySparseArray<HoleState> holeStates = new MySparseArray<>();
    private MySparseArray<Integer> roundShots = new MySparseArray<>();
    private MySparseArray<Integer> roundPutts = new MySparseArray<>();

    private MySparseArray<Long> holeIds = new MySparseArray<>();

    // Store Tag Indentifier
    private HashMap<String, TagLabel> tagIdentifierTagLabel = new HashMap<>();
    private GameType gameType;
    private boolean isPrivate = false;
    private boolean excludeFromStats = false;
    private long lastSyncTimeStamp;
    private long modifiedTimeStamp;
    private Enums.RoundType roundType = Enums.RoundType.LIVE;
    private MySparseArray<HolePuttState> holePuttState = new MySparseArray<>();
    /**
     * LinkedHashSet keeps the order in which holes first became PLAYING and ignores repeats, so a
     * hole entered twice keeps its first position.
     */
    private LinkedHashSet<Integer> holePlayedOrder = new LinkedHashSet<>();

    public enum HoleState {
        PLAYABLE,
        PLAYING,
        FINISH
    }
    public enum HolePuttState {
        CONFIRM,
        NOT_CONFIRM
    }
    /**
     * Default constructor (must be present)
     */
    public RoundMaster() {
    }

    /**
     * Only the listed fields are set; the rest keep their declared defaults, such as LIVE for
     * roundType when it is not supplied.
     */
    public RoundMaster(long playGolfRoundId, long golfCourseId, boolean isUploaded, boolean isFinished,
            boolean isPlayed, long last_hole_no, boolean isWalle, Enums.RoundType roundType) {
        this();
        this.playGolfRoundId = playGolfRoundId;
        this.golfCourseId = golfCourseId;
        this.isUploaded = isUploaded;
        this.isFinished = isFinished;
        this.isPlayed = isPlayed;
        this.last_hole_no = last_hole_no;
        this.isWalle = isWalle;
        this.roundType = roundType;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        // The field order below must match the chain of readVersion methods exactly, since no
        // field names are stored; a new field goes at the end under a new number.
        out.writeInt(VERSION);

        // VERSION 1
        out.writeLong(playGolfRoundId);
        out.writeLong(golfCourseId);
        out.writeBoolean(isUploaded);
        out.writeBoolean(isFinished);
        out.writeBoolean(isPlayed);
        out.writeLong(last_hole_no);
        out.writeBoolean(isWalle);

        out.writeLong(data_stream_id);
        out.writeLong(round_id);
        writeNullableUTF(out, file_name);
        writeNullableUTF(out, device_identifier);
        writeNullableUTF(out, device_firmware_version_number);
        out.writeInt(selectedHoleIndex);
        out.writeInt(selectedTeeBox);

        out.writeLong(selectedTeeAttrib);
        out.writeLong(challengeId);

        out.writeLong(oldChallengeId);
        out.writeBoolean(roundAddedToChallenge);

        out.writeBoolean(useHandicap);

        out.writeObject(holeStates);
        out.writeObject(roundShots);
        out.writeObject(roundPutts);

        out.writeObject(holeIds);

        out.writeObject(tagIdentifierTagLabel);

        // VERSION 2
        out.writeBoolean(isChallengeCreator);

        // VERSION 3
        out.writeObject(gameType);

        // VERSION 4
        out.writeBoolean(isPrivate);
        out.writeBoolean(excludeFromStats);
        out.writeLong(lastSyncTimeStamp);
        out.writeLong(modifiedTimeStamp);
        // The ordinal is written as a single byte and read back by index into values(), so
        // reordering or inserting RoundType constants changes the meaning of stored rounds.
        out.write(roundType.ordinal());

        //VERSION 5
        out.writeBoolean(useGuidance);

        //VERSION 6
        writeNullableUTF(out,device_hardware_revision_number);

        //VERSION 7
        out.writeObject(holePuttState);

        //VERSION 8
        out.writeObject(holePlayedOrder);

        //VERSION 9
        out.writeBoolean(tournamentMode);

    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // Each case calls one reader that chains down to readVersionOne. For example, a version 3
        // stream reads the version 1 block, then isChallengeCreator, then gameType, and leaves the
        // later fields at their defaults.
        int ver = in.readInt();
        switch (ver){
            case 1:
                readVersionOne(in);
                break;
            case 2:
                readVersionTwo(in);
                break;
            case 3:
                readVersionThree(in);
                break;
            case 4:
                readVersionFour(in);
                break;
            case 5:
                readVersionFive(in);
                break;
            case 6:
                readVersionSix(in);
                break;
            case 7:
                readVersionSeven(in);
                break;
            case 8:
                readVersionEight(in);
                break;
            case 9:
                readVersionNine(in);
                break;
        }
    }

    private void readVersionNine(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionEight(in);
        tournamentMode = in.readBoolean();
    }

    private void readVersionEight(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionSeven(in);
        holePlayedOrder = (LinkedHashSet<Integer>) in.readObject();
    }
    private void readVersionSeven(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionSix(in);
        holePuttState = (MySparseArray<HolePuttState>) in.readObject();
    }
    private void readVersionSix(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionFive(in);
        device_hardware_revision_number = readNullableUTF(in);
    }
    private void readVersionFive(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionFour(in);
        useGuidance = in.readBoolean();
    }
    private void readVersionFour(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionThree(in);
        isPrivate = in.readBoolean();
        excludeFromStats = in.readBoolean();
        lastSyncTimeStamp = in.readLong();
        modifiedTimeStamp = in.readLong();
        roundType = Enums.RoundType.values()[in.read()];
    }
    private void readVersionThree(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionTwo(in);
        gameType = (GameType) in.readObject();
    }
    private void readVersionTwo(ObjectInput in) throws IOException, ClassNotFoundException {
        readVersionOne(in);
        isChallengeCreator = in.readBoolean();
    }
    /**
     * The layout of this block includes fields such as oldChallengeId and useHandicap that
     * writeExternal also places in its first block, so the two must stay in the same order.
     */
    private void readVersionOne(ObjectInput in) throws IOException, ClassNotFoundException {
        playGolfRoundId = in.readLong();
        golfCourseId = in.readLong();
        isUploaded = in.readBoolean();
        isFinished = in.readBoolean();
        isPlayed = in.readBoolean();
        last_hole_no = in.readLong();
        isWalle = in.readBoolean();

        data_stream_id = in.readLong();
        round_id = in.readLong();
        file_name = readNullableUTF(in);
        device_identifier = readNullableUTF(in);
        device_firmware_version_number = readNullableUTF(in);
        selectedHoleIndex = in.readInt();
        selectedTeeBox = in.readInt();

        selectedTeeAttrib = in.readLong();
        challengeId = in.readLong();
        oldChallengeId = in.readLong();
        roundAddedToChallenge = in.readBoolean();
        useHandicap = in.readBoolean();

        holeStates = (MySparseArray<HoleState>) in.readObject();
        roundShots = (MySparseArray<Integer>) in.readObject();
        roundPutts = (MySparseArray<Integer>) in.readObject();

        holeIds = (MySparseArray<Long>) in.readObject();

        tagIdentifierTagLabel = (HashMap<String, TagLabel>) in.readObject();

        // A stream can carry null for these collections; replacing them with empty ones lets the
        // getters and loops elsewhere call size() and get() without null checks.
        if (holeStates == null) {
            holeStates = new MySparseArray<>();
        }
        if (roundShots == null) {
            roundShots = new MySparseArray<>();
        }
        if (roundPutts == null) {
            roundPutts = new MySparseArray<>();
        }
        if (holeIds == null) {
            holeIds = new MySparseArray<>();
        }
        if (tagIdentifierTagLabel == null) {
            tagIdentifierTagLabel = new HashMap<>();
        }
    }

    public void setLast_hole_no(long last_hole_no) {
        this.last_hole_no = last_hole_no;
    }

    public void setWalle(boolean isWalle) {
        this.isWalle = isWalle;
    }

    public void setData_stream_id(long data_stream_id) {
        this.data_stream_id = data_stream_id;
    }

    public void setRound_id(long round_id) {
        this.round_id = round_id;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setSelectedHoleIndex(int selectedHoleIndex) {
        this.selectedHoleIndex = selectedHoleIndex;
    }

    public void setSelectedTeeBox(int selectedTeeBox) {
        this.selectedTeeBox = selectedTeeBox;
    }

    public void setSelectedTeeAttribute(long attributes){this.selectedTeeAttrib = attributes;}
    /**
     * When the round was already added to the current challenge, that challenge id moves to
     * oldChallengeId. The added flag is always cleared. Example: id 5 added, then
     * setChallengeId(7) gives old 5, added false, current 7. If the round was not added,
     * oldChallengeId is left unchanged.
     */
    public void setChallengeId(long id) { if (isRoundAddedToChallenge()) setOldChallengeId(this.challengeId); setRoundAddedToChallenge(false); this.challengeId = id;
    }

    public void setOldChallengeId(long oldChallengeId){
        this.oldChallengeId = oldChallengeId;
    }

    public void setChallengeCreator(boolean isCreator) {
        this.isChallengeCreator = isCreator;
    }

    public void setRoundAddedToChallenge(boolean addedToChallenge) {
        this.roundAddedToChallenge = addedToChallenge;
    }

    public void setUseHandicap(boolean should) {
        useHandicap = should;
    }

    public void setUseGuidance(boolean shouldUseGuidance) {
        useGuidance = shouldUseGuidance;
    }
    public void setTournamentMode(boolean shouldUSeTournament) { tournamentMode = shouldUSeTournament; }
    /**
     * Only a change to PLAYING records the hole in holePlayedOrder. Setting FINISH or PLAYABLE
     * later does not remove it, so the set lists every hole that was ever entered.
     */
    public void setHoleState(int hole, HoleState state) {
        holeStates.put(hole, state);
        if (state == RoundMaster.HoleState.PLAYING) {
            holePlayedOrder.add(hole);
        }
    }

    public void setHolePuttState(int hole, HolePuttState state) {
        holePuttState.put(hole, state);
    }

    /**
     * A hole that was never given a state counts as PLAYABLE.
     */
    public HoleState getHoleState(int hole) {
        return holeStates.get(hole, HoleState.PLAYABLE);
    }
    /**
     * A hole with no recorded putt state counts as NOT_CONFIRM.
     */
    public HolePuttState getHolePuttState(int hole) {
        return holePuttState.get(hole, HolePuttState.NOT_CONFIRM);
    }

    public HoleState getHoleState() { return getHoleState(getSelectedHoleIndex()); }

    /**
     * Overwrites the shot count of the selected hole; the two-argument overload targets any hole
     * without changing the selection.
     */
    public void setHoleIndexScore(int number) { roundShots.put(getSelectedHoleIndex(), number); }
    public int getHoleIndexScore() { return getHoleIndexScore(getSelectedHoleIndex()); }
    public int getHoleIndexScore(int hole) { return roundShots.get(hole, 0); }
    public void setHoleIndexScore(int hole, int number) { roundShots.put(hole, number); }
    /**
     * Stops at zero, so a hole with 0 shots stays at 0 rather than going negative.
     */
    public void decreaseScoreInHole() {
        int score = getHoleIndexScore();
        if (score > 0) {
            roundShots.put(getSelectedHoleIndex(), score - 1);
        }
    }

    public void setHoleIndexPutts(int number) { roundPutts.put(getSelectedHoleIndex(), number); }
    public int getHoleIndexPutts() { return roundPutts.get(getSelectedHoleIndex(), 0); }
    public void setHoleIndexPutts(int hole, int number) { roundPutts.put(hole, number); }
    /**
     * Adds one shot to the selected hole. If that hole was still PLAYABLE, every hole now PLAYING
     * becomes FINISH, then the activity is notified, and only then is the selected hole set to
     * PLAYING. A listener therefore sees the old hole finished before the new one is marked.
     * Example: hole 3 PLAYING, hole 4 selected and unplayed; after one call, 3 is FINISH, 4 is
     * PLAYING, and the played order is 3,4.
     */
    public void increaseScoreInHole(GameActivity activity) {
        int score = getHoleIndexScore() + 1;
        roundShots.put(getSelectedHoleIndex(), score);

        HoleState state = getHoleState(getSelectedHoleIndex());
        new StringBuilder().append("increaseScoreInHole hole:").append(getSelectedHoleIndex()).append(", score:")
                .append(score).append(", state:").append(state.ordinal());

        if (state == RoundMaster.HoleState.PLAYABLE) {

            // Set the state of the current playing hole to FINISH.
            for (int i = 0; i < holeStates.size(); i++) {
                int hole = holeStates.keyAt(i);
                if (getHoleState(hole) == HoleState.PLAYING) {
                    setHoleState(hole, HoleState.FINISH);
                }
            }
            if (activity != null) {
                activity.onRoundUpdated();
            }
            setHoleState(getSelectedHoleIndex(), HoleState.PLAYING);
        }

        StringBuilder sb = new StringBuilder("increaseScoreInHole - ");
        for (int i = 0; i < holeStates.size(); ++i) {
            int hole = holeStates.keyAt(i);
            if (i > 0) {
                sb.append(",");
            }
            sb.append(hole).append(":").append(getHoleState(hole).ordinal());
        }
    }

    /**
     * Like decreaseScoreInHole, this never takes the selected hole's putts below zero.
     */
    public void decreasePuttsInHole() {
        int putts = getHoleIndexPutts();
        if (putts > 0) {
            roundPutts.put(getSelectedHoleIndex(), putts - 1);
        }
    }

    /**
     * Unlike increaseScoreInHole, this never changes any hole state, and it notifies the activity
     * only for rounds linked to a challenge.
     */
    public void increasePuttsInHole(GameActivity activity) {
        int putts = getHoleIndexPutts() + 1;
        roundPutts.put(getSelectedHoleIndex(), putts);

        if (challengeId != 0 && activity != null) {
            activity.onRoundUpdated();
        }
    }

    public String getFile_name() {
        return file_name;
    }

    public int getSelectedHoleIndex() {
        return selectedHoleIndex;
    }

    public int getSelectedTeeBox() {
        return selectedTeeBox;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean played) {
        this.isPlayed = played;
    }

    public long getSelectedTeeAttribute(){return this.selectedTeeAttrib;}

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        this.isFinished = finished;
    }

    public boolean isWalle() {
        return isWalle;
    }

    public long getData_stream_id() {
        return data_stream_id;
    }

    public long getLast_hole_no() {
        return last_hole_no;
    }

    public long getPlayGolfRoundId() {
        return playGolfRoundId;
    }

    public void setPlayGolfRoundId(long playGolfRoundId) {
        this.playGolfRoundId = playGolfRoundId;
    }

    public long getGolfCourseId() {
        return golfCourseId;
    }

    public long getChallengeId() { return challengeId;
    }

    public long getOldChallengeId() {
        return oldChallengeId;
    }

    public boolean isChallengeCreator() {
        return isChallengeCreator;
    }

    public boolean isRoundAddedToChallenge() {
        return roundAddedToChallenge;
    }

    public boolean getUseHandicap() {
        return useHandicap;
    }

    public boolean getUseGuidance() {
        return useGuidance;
    }
    public boolean isTournamentMode() { return tournamentMode; }
    public long getRoundId() {
        return round_id;
    }

    public void setGolfCourseId(long golfCourseId) {
        this.golfCourseId = golfCourseId;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isExcludeFromStats() {
        return excludeFromStats;
    }

    public void setExcludeFromStats(boolean excludeFromStats) {
        this.excludeFromStats = excludeFromStats;
    }

    public long getLastSyncTimeStamp() {
        return lastSyncTimeStamp;
    }

    public void setLastSyncTimeStamp(long lastSyncTimeStamp) {
        this.lastSyncTimeStamp = lastSyncTimeStamp;
    }

    public long getModifiedTimeStamp() {
        return modifiedTimeStamp;
    }

    public void setModifiedTimeStamp(long modifiedTimeStamp) {
        this.modifiedTimeStamp = modifiedTimeStamp;
    }


    public void setUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    public String getDevice_identifier() {
        return device_identifier;
    }

    /**
     * The value is stored only when MathUtils.hasValue accepts it; otherwise the earlier value
     * stays, so this setter cannot clear the field.
     */
    public void setDevice_identifier(String device_identifier) {
        if (MathUtils.hasValue(device_identifier)) {
            this.device_identifier = device_identifier;
        }
    }

    public String getDevice_firmware_version_number() {
        return device_firmware_version_number;
    }

    /**
     * A string rejected by MathUtils.isValidVersion is ignored and the stored version is kept.
     */
    public void setDevice_firmware_version_number(String device_firmware_version_number) {
        if (MathUtils.isValidVersion(device_firmware_version_number)) {
            this.device_firmware_version_number = device_firmware_version_number;
        }
    }

    public String getDevice_hardware_revision_number() { return device_hardware_revision_number; }

    /**
     * Follows the same keep-the-old-value rule as setDevice_identifier.
     */
    public void setDevice_hardware_revision_number(String device_hardware_revision_number) {
        if (MathUtils.hasValue(device_hardware_revision_number)) {
            this.device_hardware_revision_number = device_hardware_revision_number;
        }
    }

    /**
     * Returns the live map, so entries added through it become part of this round and of its
     * serialized form.
     */
    public HashMap<String, TagLabel> getTagIdentifierTagLabelCollection() {
        return tagIdentifierTagLabel;
    }

    public TagLabel getTagIdentifierTagLabel(String tagIdentifier) {
        return tagIdentifierTagLabel.get(tagIdentifier);
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public GameType getGameType() {
        return gameType;
    }

    public void setHoleId(int hole, long holeId) {
        Logger4.log(TAG, "Setting the HoleId:" + hole + ":" + holeId);
        holeIds.put(hole, holeId);
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes the caller makes to it
     * show up in this round.
     */
    public void setHoleIds(MySparseArray<Long> holeIds) {
        Logger4.log(TAG, "Setting HOLEDIDS:" + holeIds.asList().toString());
        this.holeIds = holeIds;
    }

    /**
     * An unknown hole yields 0 rather than null.
     */
    public long getHoleId(int hole) { return holeIds.get(hole, (long) 0); }

    public Enums.RoundType getRoundType() {
        return roundType;
    }

    public void setRoundType(Enums.RoundType roundType) {
        this.roundType = roundType;
    }

    public void addTagIdentifierTagLabel(String tagIdentifier, TagLabel tagLabel) {
        this.tagIdentifierTagLabel.put(tagIdentifier, tagLabel);
    }

    /**
     * Keys are visited in ascending order, so if several holes are PLAYING the lowest-numbered one
     * is returned; -1 means none is playing.
     */
    public int getCurrentPlayingHole() {
        for(int i = 0; i < holeStates.size(); i++) {
            int hole = holeStates.keyAt(i);
            if (getHoleState(hole) == HoleState.PLAYING) {
                return hole;
            }
        }
        return -1;
    }

    /**
     * Counts holes in the PLAYING or FINISH state. Holes never set, and holes set back to
     * PLAYABLE, are not counted.
     */
    public int getNumberOfHolePlayed() {
        int playedHoleCount = 0;
        for(int i = 0; i < holeStates.size(); i++) {
            int hole = holeStates.keyAt(i);
            if (getHoleState(hole) != HoleState.PLAYABLE) {
                playedHoleCount++;
            }
        }
        return playedHoleCount;
    }


    /**
     * Returns the first hole in entry order that is not the current playing hole, which is the
     * earliest entered one rather than the most recent. Example: order 1,2,3 with 3 playing gives
     * 1. With nothing entered the result is -1, and with no hole playing it is the first entered
     * hole.
     */
    public int getPreviousPlayingHole() {
        int p = getCurrentPlayingHole();
        return Streams.of(holePlayedOrder).filter(d -> p != d).findFirst().orElse(-1);
    }

    @Override
    public int compareTo(RoundMaster round) {
        // Descending by playGolfRoundId
        return Long.compare(round.getPlayGolfRoundId(), this.getPlayGolfRoundId());
    }


    /**
     * A presence flag comes before the text so null survives the round trip. writeUTF throws if
     * the modified UTF-8 form exceeds 65535 bytes.
     */
    private static void writeNullableUTF(ObjectOutput out, String s) throws IOException {
        if (s == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(s);
        }
    }
    /**
     * Reads the flag written by writeNullableUTF and reads text only when it is true, so the two
     * must stay symmetric.
     */
    private static String readNullableUTF(ObjectInput in) throws IOException {
        boolean has = in.readBoolean();
        String s = null;
        if (has) {
            s = in.readUTF();
        }
        return s;
    }


    /**
     * Copies the round by writing it with writeExternal and reading it back, so every collection
     * in the copy is a new instance. Any object held here that cannot be serialized ends in an
     * exception, which is logged and turned into a null result.
     */
    public RoundMaster deepCopy() {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);

            // serialize and pass the object

            oos.writeObject(this);
            // Flushing pushes buffered data into the byte array before toByteArray reads it;
            // without it the copy could be read from a truncated stream.
            oos.flush();
            byte[] data = bos.toByteArray();
            bais = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bais);

            return (RoundMaster) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger4.logException(TAG, "Handled - deepCopy:" + e, e);
            return null;
        } finally {
            StreamUtils.closeOutput(bos);
            StreamUtils.closeOutput(oos);
            StreamUtils.closeInput(bais);
            StreamUtils.closeInput(ois);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RoundMaster that = (RoundMaster) object;
        // Every persisted field takes part, and holePlayedOrder is compared in order, so the same
        // holes entered in a different sequence make two rounds unequal.
        return playGolfRoundId == that.playGolfRoundId
                && golfCourseId == that.golfCourseId
                && isUploaded == that.isUploaded
                && isFinished == that.isFinished
                && isPlayed == that.isPlayed
                && last_hole_no == that.last_hole_no
                && isWalle == that.isWalle
                && data_stream_id == that.data_stream_id
                && round_id == that.round_id
                && stringEquals(file_name, that.file_name)
                && stringEquals(device_identifier, that.device_identifier)
                && stringEquals(device_firmware_version_number, that.device_firmware_version_number)
                && stringEquals(device_hardware_revision_number, that.device_hardware_revision_number)
                && selectedHoleIndex == that.selectedHoleIndex
                && selectedTeeBox == that.selectedTeeBox
                && selectedTeeAttrib == that.selectedTeeAttrib
                && challengeId == that.challengeId
                && oldChallengeId == that.oldChallengeId
                && isChallengeCreator == that.isChallengeCreator
                && roundAddedToChallenge == that.roundAddedToChallenge
                && useHandicap == that.useHandicap
                && useGuidance == that.useGuidance
                && tournamentMode == that.tournamentMode
                && (gameType == null ? that.gameType == null : gameType.equals(that.gameType))
                && sparseArrayEquals(that.holeStates, holeStates)
                && sparseArrayEquals(that.roundShots, roundShots)
                && sparseArrayEquals(that.roundPutts, roundPutts)
                && sparseArrayEquals(that.holeIds, holeIds)
                && mapEquals(that.tagIdentifierTagLabel, tagIdentifierTagLabel)
                && isPrivate == that.isPrivate
                && excludeFromStats == that.excludeFromStats
                && lastSyncTimeStamp == that.lastSyncTimeStamp
                && modifiedTimeStamp == that.modifiedTimeStamp
                && roundType == that.roundType
                && sparseArrayEquals(that.holePuttState, holePuttState)
                && setEquals(that.holePlayedOrder, holePlayedOrder);
    }

    /**
     * A null value matches only when the other map also holds the key, which containsKey checks
     * because get alone returns null for a missing key too.
     */
    private static <K, V> boolean mapEquals(Map<K, V> m1, Map<K, V> m2) {
        if (m1 == m2) {
            return true;
        }
        if (m1 == null || m2 == null) {
            return false;
        }

        int m1size = m1.size();
        if (m1size != m2.size()) {
            return false;
        }

        for (Map.Entry<K, V> entry : m1.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            if (value == null) {
                if (m2.get(key) != null || !m2.containsKey(key)) {
                    return false;
                }
            } else {
                if (!value.equals(m2.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The sets are walked side by side, so order matters: 1,2 and 2,1 compare unequal even though
     * they hold the same elements.
     */
    private static <E> boolean setEquals(Set<E> s1, Set<E> s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        int s1Size = s1.size();
        if (s1Size != s2.size()) {
            return false;
        }
        Iterator<E> i1 = s1.iterator();
        Iterator<E> i2 = s2.iterator();
        while (i1.hasNext()) {
            if (!i1.next().equals(i2.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keys are compared position by position. This works because sparse arrays keep their keys
     * sorted, so equal key sets line up at the same indexes.
     */
    private static <E> boolean sparseArrayEquals(SparseArray<E> a1, SparseArray<E> a2) {
        if (a1 == a2) {
            return true;
        }
        if (a1 == null || a2 == null) {
            return false;
        }
        int a1Size = a1.size();
        if (a1Size != a2.size()) {
            return false;
        }
        for (int i = 0; i < a1.size(); i++) {
            int key = a1.keyAt(i);
            if (key != a2.keyAt(i)) {
                return false;
            }
            E v1 = a1.get(key);
            E v2 = a2.get(key);
            if (!v1.equals(v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two nulls count as equal, while a null and a non-null string do not.
     */
    private static boolean stringEquals(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equals(s2);
    }

}
