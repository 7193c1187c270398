/*
 * Holds a locally saved golf shot on top of Shot, adding flags that track whether the shot must
 * still be sent as an update. setEditNeeded raises those flags, and the two updateShot overloads
 * merge incoming data in different ways. updateShot(Shot) keeps local position and equipment while
 * an edit is pending. updateShot(UpdateShotSave) takes editable state from another local copy, but
 * only if that copy was edited or has id 0. updateShotFromShot overwrites unconditionally.
 * toLogString writes every field as a one-line record whose two-letter codes keyIndex explains,
 * and copy builds an independent instance through Java serialization.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger4;

public class UpdateShotSave extends Shot {

    /**
     * A fixed serialVersionUID keeps instances written and read back by copy() compatible while
     * the class changes, as long as this value stays the same.
     */
    private static final long serialVersionUID = -384263557659861897L;
    private static final String TAG = UpdateShotSave.class.getSimpleName();
    /**
     * Private, unlike the other flags, and reached only through isWalle()/setWalle(). When set, it
     * lets setEditNeeded mark a shot whose id is 0. It is logged under code AP.
     */
    private boolean isWalle;

    /**
     * Returns the legend for toLogString, naming the field behind each two-letter code. The codes
     * and their order must be kept in step with toLogString by hand. Both methods skip AN and go
     * straight from AM to AO.
     */
    public static String keyIndex() {
        return "[AA::"
                + "hole_no" + "_AB::"
                + "shot_ordering_rank" + "_AC::"
                + "shot_source_bit_value" + "_AD::"
                + "tag_label" + "_AE::"
                + "tag_label_id" + "_AF::"
                + "isEdit" + "_AG::"
                + "isTeeShot" + "_AH::"
                + "isPutt" + "_AI::"
                + "tag_identifier" + "_AJ::"
                + "shot_utc_timestamp" + "_AK::"
                + "uniqueIdentifier" + "_AL::"
                + "shot_need_update" + "_AM::"
                + "last_fetched_utc_timestamp" + "_AO::"
                + "removed" + "_AP::"
                + "isWalle" + "_AQ::"
                + "hole_shot_no" + "_AR::"
                + "isWaitingResponse" + "_AS::"
                + "editedWhileWaiting" + "_AT::"
                + "shotWasOnEditMode" + "_AU::"
                + "isGhostShotInsert" + "_AV::"
                + "localOrderingRank" + "_AW::"
                + "localHoleIndex" + "_AX::"
                + "insertAttemps" + "_AY::"
                + "round_id" + "_AZ::"
                + "hole_id" + "_BA::"
                + "id" + "_BB::"
                + "latitude" + "_BC::"
                + "longitude" + "_BD::"
                + "shot_has_edits" + "_BE::"
                + "shot_hole_sequence_number" + "_BF::"
                + "shot_round_sequence_number" + "_BG::"
                + "start_of_shot_polygonfence_id" + "_BH::"
                + "end_of_shot_polygonfence_id" + "_BI::"
                + "calculated_distance_metres" + "_BJ::"
                + "calculated_distance" + "_BK::"
                + "equipment_subtype_id" + "_BL::"
                + "user_equipment_id" + "_BM::"
                + "previous_shot_id" + "_BN::"
                + "penalty_shot" + "_BO::"
                + "user_equipment_display_name" + "_BP::"
                + "newshot_hole_sequence_number" + "_BQ::"
                + "uuid"
                + "]";
    }

    /**
     * Refuses the edit and returns false only when id is 0 and neither isWaitingResponse nor
     * isWalle is set. Otherwise it sets shot_need_update and isEdit, logs debugMessage at error
     * level and returns true. Example: with id 0 and isWaitingResponse true, it returns true and
     * also sets editedWhileWaiting.
     */
    public boolean setEditNeeded(String debugMessage) {
        if (id == 0 && !isWaitingResponse && !isWalle) {
            return false;
        }
        shot_need_update = true;
        isEdit = true;
        Logger4.e("setEditNeeded", debugMessage);
        // editedWhileWaiting records separately that the change happened during the wait, because
        // shot_need_update alone cannot tell that apart.
        if (isWaitingResponse) {
            editedWhileWaiting = true;
        }
        return true;
    }

    /**
     * Builds a small JSON summary of ordering and identity fields. The hole number goes under the
     * key "hole", and the putt state comes from isPutt(). If a put throws JSONException, the error
     * is logged and whatever was already added is returned.
     */
    public String shortVersion() {
        JSONObject newJsonObj = new JSONObject();
        try {
            newJsonObj.put("hole", hole_no);
            newJsonObj.put("shot_ordering_rank", shot_ordering_rank);
            newJsonObj.put("shot_round_sequence_number", shot_round_sequence_number);
            newJsonObj.put("localHoleIndex", localHoleIndex);
            newJsonObj.put("localOrderingRank", localOrderingRank);
            newJsonObj.put("equipment_subtype_id", equipment_subtype_id);
            newJsonObj.put("hole_id", hole_id);
            newJsonObj.put("id", id);
            newJsonObj.put("putt_shot", isPutt());
        } catch (JSONException e) {
            Logger4.error(TAG, "Handled - shortVersion:" + e, e);
        }

        return newJsonObj.toString();
    }

    /**
     * Compact log line; the field behind each key is listed by {@link #keyIndex()}.
     */
    public String toLogString() {
        // Booleans are written as 1 or 0, and spaces in shot_utc_timestamp become "@" so the value
        // contains no spaces. shot_utc_timestamp must be non-null, because replaceAll is called on
        // it.
        return "[AA::" + hole_no + "_AB::" + shot_ordering_rank + "_AC::" + shot_source_bit_value + "_AD::"
                + tag_label + "_AE::" + tag_label_id + "_AF::" + (isEdit ? 1 : 0) + "_AG::" + (isTeeShot ? 1 : 0)
                + "_AH::" + (isPutt() ? 1 : 0) + "_AI::" + tag_identifier + "_AJ::" + shot_utc_timestamp.replaceAll(" ", "@") + "_AK::" + uniqueIdentifier +
                "_AL::" + (shot_need_update ? 1 : 0) + "_AM::" + last_fetched_utc_timestamp + "_AO::" + (removed ? 1 : 0) + "_AP::" + (isWalle ? 1 : 0) + "_AQ::" + hole_shot_no +
                "_AR::" + (isWaitingResponse ? 1 : 0) + "_AS::" + (editedWhileWaiting ? 1 : 0) + "_AT::" + (shotWasOnEditMode ? 1 : 0) + "_AU::" + (isGhostShotInsert ? 1 : 0) +
                "_AV::" + localOrderingRank + "_AW::" + localHoleIndex + "_AX::" + insertAttemps + "_AY::" + round_id + "_AZ::" + hole_id + "_BA::" + id + "_BB::" + latitude +
                "_BC::" + longitude + "_BD::" + (shot_has_edits ? 1 : 0) + "_BE::" + shot_hole_sequence_number + "_BF::" + shot_round_sequence_number + "_BG::" +
                start_of_shot_polygonfence_id + "_BH::" + end_of_shot_polygonfence_id + "_BI::" + calculated_distance_metres + "_BJ::" + calculated_distance +
                "_BK::" + equipment_subtype_id + "_BL::" + user_equipment_id + "_BM::" + previous_shot_id + "_BN::" + (penalty_shot) + "_BO::" + user_equipment_display_name +
                "_BP::" + newshot_hole_sequence_number + "_BQ::" + uuid + "]";
    }

    /**
     * Ordering, round, timestamps and source bits are always taken from updateShot. uuid is taken
     * only when the incoming one is non-empty, so an empty uuid never overwrites a known one.
     */
    public void updateShot(Shot updateShot) {
        shot_ordering_rank = updateShot.shot_ordering_rank;
        shot_round_sequence_number = updateShot.shot_round_sequence_number;
        round_id = updateShot.round_id;
        created_utc_timestamp = updateShot.created_utc_timestamp;
        modified_utc_timestamp = updateShot.modified_utc_timestamp;
        shot_utc_timestamp = updateShot.shot_utc_timestamp;

        if (!TextUtils.isEmpty(updateShot.uuid))
            uuid = updateShot.uuid;
        shot_source_bit_value = updateShot.shot_source_bit_value;

        // Position, equipment, hole and id are replaced only when no local edit is pending or this
        // shot has no id yet. Example: with isEdit true and id 42, latitude and longitude are
        // kept. With isEdit true and id 0, they are overwritten and isEdit is cleared.
        if (!isEdit || id == 0) {
            user_equipment_id = updateShot.user_equipment_id;
            longitude = updateShot.longitude;
            latitude = updateShot.latitude;
            hole_id = updateShot.hole_id;
            id = updateShot.id;
            isEdit = false;
            equipment_subtype_id = updateShot.equipment_subtype_id;
            // The putt state is copied only when the newly taken subtype is the putt subtype. For
            // any other subtype the existing putt state is left as it was.
            if (equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                setPuttShot(updateShot.isPutt());
            }
        }
    }

    /**
     * Unlike updateShot(Shot), this overwrites without conditions. It copies uuid even when empty,
     * copies penalty_shot and the putt state whatever the subtype, and always clears isEdit. Sync
     * flags such as shot_need_update are left untouched.
     */
    public void updateShotFromShot(Shot updateShot) {
        shot_ordering_rank = updateShot.shot_ordering_rank;
        shot_round_sequence_number = updateShot.shot_round_sequence_number;
        round_id = updateShot.round_id;
        created_utc_timestamp = updateShot.created_utc_timestamp;
        modified_utc_timestamp = updateShot.modified_utc_timestamp;
        shot_utc_timestamp = updateShot.shot_utc_timestamp;
        uuid = updateShot.uuid;
        shot_source_bit_value = updateShot.shot_source_bit_value;

        user_equipment_id = updateShot.user_equipment_id;
        longitude = updateShot.longitude;
        latitude = updateShot.latitude;
        hole_id = updateShot.hole_id;
        id = updateShot.id;
        isEdit = false;

        equipment_subtype_id = updateShot.equipment_subtype_id;
        penalty_shot = updateShot.penalty_shot;
        setPuttShot(updateShot.isPutt());

    }

    /**
     * Changes nothing unless the source copy is edited or has id 0. id, hole_id, ordering and
     * timestamps are never copied here; only editable state and sync flags are.
     */
    public void updateShot(UpdateShotSave updateShot) {
        if (updateShot.isEdit || updateShot.id == 0) {
            user_equipment_id = updateShot.user_equipment_id;
            longitude = updateShot.longitude;
            latitude = updateShot.latitude;
            tag_identifier = updateShot.tag_identifier;
            tag_label = updateShot.tag_label;
            tag_label_id = updateShot.tag_label_id;
            removed = updateShot.removed;
            shot_need_update = updateShot.shot_need_update;
            // isEdit follows the source's shot_need_update, not its isEdit. A source that is
            // edited but no longer needs an update therefore leaves this shot not in edit mode.
            isEdit = updateShot.shot_need_update;
            isWaitingResponse = updateShot.isWaitingResponse;
            // A shot still awaiting a response is always kept marked as needing an update,
            // whatever the source's flag was.
            if (isWaitingResponse && !shot_need_update) {
                shot_need_update = true;
            }
            editedWhileWaiting = updateShot.editedWhileWaiting;
            equipment_subtype_id = updateShot.equipment_subtype_id;
            isGhostShotInsert = updateShot.isGhostShotInsert;

            isTeeShot = updateShot.isTeeShot;
            if (equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                setPuttShot(updateShot.isPutt());
            }
            penalty_shot = updateShot.penalty_shot;
            shot_source_bit_value = updateShot.shot_source_bit_value;

        }
    }

    public String last_fetched_utc_timestamp;
    public int localOrderingRank;
    public int localHoleIndex;
    public String nmea_Sentence;
    public String hole_shot_no;
    public String tag_identifier;
    public String tag_label;
    public long tag_label_id;
    public String uniqueIdentifier;

    /**
     * setEditNeeded sets shot_need_update and isEdit together. editedWhileWaiting is meaningful
     * only while isWaitingResponse is set.
     */
    public boolean shot_need_update = false;
    public boolean removed = false;
    public boolean isEdit = false;
    public boolean isWaitingResponse = false;
    public boolean editedWhileWaiting = false;
    public boolean isTeeShot = false;

    public int hole_no;

    // Deep copy through Java serialization; returns null if that fails.
    public UpdateShotSave copy() {
        // Every field reachable from this object must be serializable. Otherwise writeObject
        // throws an IOException, which is caught here and leads to the null result.
        UpdateShotSave cloneObjc = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.flush();
            // The stream is closed before its bytes are taken, so the copy is read from complete
            // output.
            oos.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            cloneObjc = (UpdateShotSave) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cloneObjc;
    }

    public boolean isWalle() {
        return isWalle;
    }

    public void setWalle(boolean walle) {
        isWalle = walle;
    }

    /**
     * Within this class, these three fields are only logged, under codes AT, AU and AX.
     * updateShot(UpdateShotSave) also copies isGhostShotInsert.
     */
    public boolean shotWasOnEditMode = false;
    public boolean isGhostShotInsert = false;
    public int insertAttemps;
}
