/*
 * Builds the round payload used for sync. A RoundSyncFormat carries a uuid, a modification
 * timestamp and a list of Hole entries, and each Hole carries pin position data and its own list
 * of Shot entries. Shots are built from an UpdateShotSave by copying its fields with narrowing
 * casts, then adjusting the tag and equipment fields in two cases. @Aliased pairs each camelCase
 * field with a snake_case name. Holes and shots can only be appended, since neither list has a
 * getter, remover or setter here.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.Preconditions4;
import unnamed.Aliased;
import unnamed.TagRecord;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonUtils;
import unnamed.DeviceTags;

public final class RoundSyncFormat extends JsonUtils {

    public RoundSyncFormat(){

    }
    @Aliased("modified_utc_timestamp")
    private String modifiedUtcTimestamp;

    private String uuid;

    /**
     * Starts empty so that addHole can append without a null check.
     */
    private ArrayList<Hole> holes = new ArrayList();

    /**
     * Appends in call order and allows duplicates; a null hole is rejected by checkNotNull before
     * the list is touched.
     */
    public final void addHole(RoundSyncFormat.Hole hole) {
        Preconditions4.checkNotNull((Object)hole, "hole");
        this.holes.add(hole);
    }


    public final String getModifiedUtcTimestamp() {
        return this.modifiedUtcTimestamp;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final void setModifiedUtcTimestamp(String modifiedUtcTimestamp) {
        this.modifiedUtcTimestamp = modifiedUtcTimestamp;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * One hole's index, pin coordinates and pin source. The numeric fields stay 0 until their
     * setters are called.
     */
    public static final class Hole {

        @Aliased("hole_index_id")
        private int holeIndexId;
        @Aliased("pin_position_latitude")
        private double pinPositionLatitude;
        @Aliased("pin_position_longitude")
        private double pinPositionLongitude;
        @Aliased("pin_position_source_id")
        private long pinPositionSourceId;
        /**
         * Filled only through addShot, which rejects null and keeps insertion order.
         */
        private ArrayList<RoundSyncFormat.Shot> shots = new ArrayList();

        public final void addShot(RoundSyncFormat.Shot shot) {
            Preconditions4.checkNotNull((Object)shot, "shot");
            this.shots.add(shot);
        }

        public final int getHoleIndexId() {
            return this.holeIndexId;
        }

        public final double getPinPositionLatitude() {
            return this.pinPositionLatitude;
        }

        public final double getPinPositionLongitude() {
            return this.pinPositionLongitude;
        }


        public final long getPinPositionSourceId() {
            return this.pinPositionSourceId;
        }

        public final void setHoleIndexId(int holeIndexId) {
            this.holeIndexId = holeIndexId;
        }

        public final void setPinPositionLatitude(double pinPositionLatitude) {
            this.pinPositionLatitude = pinPositionLatitude;
        }

        public final void setPinPositionLongitude(double pinPositionLongitude) {
            this.pinPositionLongitude = pinPositionLongitude;
        }


        public final void setPinPositionSourceId(long pinPositionSourceId) {
            this.pinPositionSourceId = pinPositionSourceId;
        }
    }

    public static final class Shot {
        @Aliased("shot_id")
        private int shotId;
        @Aliased("equipment_subtype_id")
        private int equipmentSubtypeId;
        @Aliased("user_equipment_id")
        private int userEquipmentId;
        private String uuid;
        @Aliased("shot_source_bit_value")
        private int shotSourceBitValue;
        @Aliased("tag_identifier")
        private String tagIdentifier;
        @Aliased("tag_label_id")
        private int tagLabelId;
        @Aliased("tag_firmware_version")
        private String tagFirmwareVersion;

        private double latitude;

        private double longitude;

        @Aliased("shot_utc_timestamp")
        private String shotUtcTimestamp;

        @Aliased("putt_shot")
        private int puttShot;
        @Aliased("penalty_shot")
        private int penaltyShot;

        public static final String TAG_IDENTIFIER="tag_identifier";
        public static final String TAG_LABEL_ID="tag_label_id";
        public static final String EQUIPMENT_SUBTYPE_ID="equipment_subtype_id";
        public static final String USER_EQUIPMENT_ID="user_equipment_id";

        /**
         * Companion has no members; its public constructor only delegates to the private one.
         */
        public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker constructorMarker) {
               this();
            }
        }


        /**
         * Every long from UpdateShotSave is narrowed to int, which keeps only the low 32 bits; an
         * id of 4294967301 (2^32 + 5) becomes 5. isPutt is stored as 1 or 0.
         */
        public Shot(UpdateShotSave updateShotSave) {
            // Rejects null before any field of updateShotSave is read.
            Preconditions4.checkNotNull(updateShotSave, "updateShotSave");

            this.uuid = updateShotSave.uuid;
            this.shotId= (int) updateShotSave.id;
            this.shotUtcTimestamp=updateShotSave.shot_utc_timestamp;
            this.userEquipmentId=(int)updateShotSave.user_equipment_id;
            this.tagLabelId=(int)updateShotSave.tag_label_id;
            this.equipmentSubtypeId=(int)updateShotSave.equipment_subtype_id;
            // getLatLng is called once for latitude and again for longitude.
            this.latitude=updateShotSave.getLatLng().latitude;
            this.longitude=updateShotSave.getLatLng().longitude;
            this.shotSourceBitValue=updateShotSave.shot_source_bit_value;
            this.puttShot=updateShotSave.isPutt()?1:0;
            this.penaltyShot=(int)updateShotSave.penalty_shot;
            this.tagIdentifier=updateShotSave.tag_identifier;

            long user_equipment_id=updateShotSave.user_equipment_id;
            // With a positive user equipment id and a shot source bit value of 16, the firmware
            // version is looked up from DeviceTags by that id. It stays null when no tag is found.
            // tagIdentifier and tagLabelId are overwritten with "0" and 0 whether or not the
            // lookup succeeds.
            if (user_equipment_id > 0 && shotSourceBitValue == 16) {
                TagRecord tag = DeviceTags.findTagById(user_equipment_id);
                if (tag != null) {
                    tagFirmwareVersion = tag.getFWRev();
                }
                tagIdentifier = "0";
                tagLabelId=0;
            }
            // When a tag identifier is present but both equipment ids are -1, the equipment ids
            // and the label are reset to 0 while the identifier is kept. This check reads the
            // source object's values, so it cannot also apply after the block above, which needs a
            // positive user equipment id.
            if (!TextUtils.isEmpty(updateShotSave.tag_identifier) &&
                    updateShotSave.equipment_subtype_id == -1 &&  updateShotSave.user_equipment_id == -1) {
                equipmentSubtypeId = 0;
                userEquipmentId = 0;
                tagLabelId = 0;
            }
        }
        public final int getEquipmentSubtypeId() {
            return this.equipmentSubtypeId;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final int getPenaltyShot() {
            return this.penaltyShot;
        }

        public final int getPuttShot() {
            return this.puttShot;
        }

        public final int getShotId() {
            return this.shotId;
        }

        public final int getShotSourceBitValue() {
            return this.shotSourceBitValue;
        }

        public final String getShotUtcTimestamp() {
            return this.shotUtcTimestamp;
        }

        public final String  getTagFirmwareVersion() {
            return this.tagFirmwareVersion;
        }

        public final String  getTagIdentifier() {
            return this.tagIdentifier;
        }

        public final int getTagLabelId() {
            return this.tagLabelId;
        }

        public final int getUserEquipmentId() {
            return this.userEquipmentId;
        }

        public final String getUuid() {
            return this.uuid;
        }

        public final void setEquipmentSubtypeId(int equipmentSubtypeId) {
            this.equipmentSubtypeId = equipmentSubtypeId;
        }

        public final void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public final void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public final void setPenaltyShot(int penaltyShot) {
            this.penaltyShot = penaltyShot;
        }

        public final void setPuttShot(int puttShot) {
            this.puttShot = puttShot;
        }

        public final void setShotId(int shotId) {
            this.shotId = shotId;
        }

        public final void setShotSourceBitValue(int shotSourceBitValue) {
            this.shotSourceBitValue = shotSourceBitValue;
        }

        public final void setShotUtcTimestamp(String shotUtcTimestamp) {
            this.shotUtcTimestamp = shotUtcTimestamp;
        }

        public final void setTagFirmwareVersion(String tagFirmwareVersion) {
            this.tagFirmwareVersion = tagFirmwareVersion;
        }

        public final void setTagIdentifier(String tagIdentifier) {
            this.tagIdentifier = tagIdentifier;
        }

        public final void setTagLabelId(int tagLabelId) {
            this.tagLabelId = tagLabelId;
        }

        public final void setUserEquipmentId(int userEquipmentId) {
            this.userEquipmentId = userEquipmentId;
        }

        public final void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
