package unnamed;

import android.view.View;

import org.melriria.game.ui.PostTaggingActivity;

/**
 * The shot bar of a played round being edited: its club button and on/off-green switch work
 * on the selected shot, so while the bar's editing is off (changeShotDetails turns it off when a
 * shot is selected and on when none is); the switch marks the shot a putt or not and hands on to
 * the screen.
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
            changeClubButton.setEnabled(!enabled);
        }
        if (greenToggle != null) {
            greenToggle.setEnabled(!enabled);
        }
    }

    /** The on/off-green switch goes to the screen, which counts the hole's putts again. */
    @Override
    public void onToggleChanged(View view) {
        activity.handleClick(view.getId(), view);
    }
}
