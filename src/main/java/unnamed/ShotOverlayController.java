package unnamed;

import android.view.View;

import org.melriria.game.ui.TaggingActivity;

/**
 * The shot bar of the round being played: club button and on/off-green switch work while
 * editing, and the switch marks the selected shot a putt or not, which the round screen takes as
 * an edit of that shot.
 */
public class ShotOverlayController extends TaggingOverlayController {
    private final TaggingActivity activity;

    public ShotOverlayController(TaggingActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void setEditingEnabled(boolean enabled) {
        if (changeClubButton != null) {
            changeClubButton.setEnabled(enabled);
        }
        if (greenToggle != null) {
            greenToggle.setEnabled(enabled);
        }
    }

    @Override
    public void onToggleChanged(View view) {
        if (currentShot == null) {
            return;
        }
        currentShot.setPuttShot(!currentShot.isPutt());
        activity.onShotUpdated(currentShot, currentShot.equipment_subtype_id, currentShot.user_equipment_id, currentShot.tag_label_id);
    }
}
