package unnamed;

import org.melriria.game.data.model.UpdateShotSave;

/** Told about the tagged-shot dialog, the hole shown, shots added and edits of a shot's club. */
public interface ShotTagListener {
    void onShown();

    void onDismissed();

    void setHoleInfo(String hole, String par, String distance);

    void onShotUpdated(UpdateShotSave shot, long equipmentSubtypeId, long userEquipmentId, long tagLabelId);

    void onShotAdded(int holeNo, int holeSequenceNumber, UpdateShotSave shot);

    void onShotsChanged();
}
