package org.melriria.game.data.model;

import java.util.Locale;

/**
 * The app's shared enumerations. Several are stored or passed by ordinal (RoundType in
 * RoundMaster's parcel, Search and CommentType in intent extras, RequestType in cache file names,
 * CroutonStyle in "crouton_style"), so the order of the constants matters.
 */
public final class Enums {

    private Enums() {
    }

    /** State of a device data file, kept in preferences under the file's name. */
    public enum FileStatus {
        NOT_AVAILABLE, DOWNLOADING, DOWNLOADED, PROCESSING, PROCESSED, UPLOADED;

        /** An unknown or null name reads as NOT_AVAILABLE. */
        public static FileStatus toMyEnum(String name) {
            for (FileStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return NOT_AVAILABLE;
        }
    }

    public enum GolfUnits {
        METER, YARD;

        /** Yards where the device's country measures in yards, meters elsewhere. */
        public static GolfUnits getDefault() {
            String country = Locale.getDefault().getCountry();
            return "US".equals(country) || "GB".equals(country) ? YARD : METER;
        }

        /** Reads "meter", "meters", "m" or "METER" (any case) as METER; anything else as YARD. */
        public static GolfUnits parseString(String value) {
            if (value != null && value.trim().toLowerCase(Locale.US).startsWith("m")) {
                return METER;
            }
            return YARD;
        }
    }

    public enum GolfGender {
        MALE, FEMALE;

        /** Reads "female" or "f" (any case) as FEMALE; anything else, null too, as MALE. */
        public static GolfGender parseString(String value) {
            if (value != null && value.trim().toLowerCase(Locale.US).startsWith("f")) {
                return FEMALE;
            }
            return MALE;
        }
    }

    /** Kinds of round the sync engine processes, one job each. */
    public enum RoundType {
        LIVE, POST, SYNC
    }

    /** The three challenge lists and the batch request that loads each. */
    public enum RequestType {
        ACTIVE(1), PENDING(0), ENDED(2);

        /** Challenge status as the server stores it. */
        public final int status;

        RequestType(int status) {
            this.status = status;
        }

        /** Position in the list filter; out of range reads as ACTIVE. */
        public static RequestType getType(int index) {
            return index >= 0 && index < values().length ? values()[index] : ACTIVE;
        }

        /** Batch path of the list: method and privacy type are the filter's two ids. */
        public String getUrl(int method, int privacyType) {
            return "challenge?limit=1000&offset=0&sort=end_utc_timestamp:asc&status=" + status
                    + "&method=" + method + "&privacy_type=" + privacyType;
        }

        /** The lists are read with GET, which sends no body. */
        public org.json.JSONObject getRequestObject(int method, int privacyType) {
            return null;
        }
    }

    public enum CommentType {
        ROUND, ACTIVITY;

        public static CommentType getType(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : ROUND;
        }
    }

    public enum FollowType {
        FOLLOWER, FOLLOWING, LIKE, INVITE;

        /** Lower-case name, as the "type" extra carries it. */
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        /** The screen title for a list of this kind; likes show how many there are. */
        public String getTitle(android.content.Context context, int count) {
            switch (this) {
                case FOLLOWER:
                    return context.getString(org.melriria.game.R.string.followers);
                case LIKE:
                    return context.getResources().getQuantityString(org.melriria.game.R.plurals.like_count, count, count);
                case INVITE:
                    return context.getString(org.melriria.game.R.string.invite_friends);
                default:
                    return context.getString(org.melriria.game.R.string.following);
            }
        }

        /** Matches the name in any case; anything else reads as FOLLOWING. */
        public static FollowType parseType(String value) {
            for (FollowType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return FOLLOWING;
        }
    }

    /** What a course or user search is for; passed by ordinal. */
    public enum Search {
        PLAY_GOLF, COURSE_MANAGEMENT, CHALLENGE, COACH_ROLE, RESIDENCE, DASHBOARD
    }

    /** Equipment subtypes that the code names, with the server's equipment_subtype_id (UserSession.CLUB_NAMES[id - 1]). */
    public enum ClubSubType {
        GENERIC(40), PUTT(25);

        private final int id;

        ClubSubType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /** The subtype whose id the tag label id names, or -1 when none does. */
        public static int getSubTypeId(int tagLabelId) {
            for (ClubSubType type : values()) {
                if (type.id == tagLabelId) {
                    return type.id;
                }
            }
            return -1;
        }
    }

    /**
     * Where a shot came from, as the bits of shot_source_bit_value: 1 detected by a tag, 4 added
     * or edited by hand (so 5 is a detected shot that was edited), 16 a Remy club tag.
     */
    public enum SourceBitValue {
        MANUAL(0), DETECTED(1), LIVE(2), EDIT_ADD(4), EDIT_DETECTED(5), REMY(16), REMY_OLD_SHOT(32);

        public final int value;

        SourceBitValue(int value) {
            this.value = value;
        }
    }

    /** Whether a round plays with AI club advice; tournaments turn it off. */
    public enum AiMode {
        NOT, AI, TOURNAMENT
    }

    /** How a drawing is fitted into its target rectangle. */
    public enum ResizingBehavior {
        AspectFit, AspectFill, Stretch, Center
    }

    /** Style of a banner message, passed by ordinal: 0 error, 1 info. */
    public enum CroutonStyle {
        ALERT, INFO, CONFIRM
    }
}
