package unnamed;

import android.view.View;

import org.melriria.game.ui.PostTaggingActivity;

/**
 * The shot bar of a played round being edited: its club button and on/off-green switch work
 * while editing, and the switch marks the selected shot a putt or not.
 */
public class PostTaggingOverlayController extends TaggingOverlayController {
    private final PostTaggingActivity activity;

    public PostTaggingOverlayController(PostTaggingActivity activity) {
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
        RoundSessionManager session = activity.getRoundSession();
        if (session != null) {
            session.hasPendingChanges = true;
        }
        activity.refreshScore();
    }
}
