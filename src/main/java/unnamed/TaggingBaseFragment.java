package unnamed;

import android.view.View;
import android.widget.ViewAnimator;

import org.melriria.game.R;
import org.melriria.game.ui.DataDroidActivity;

/**
 * The common part of the round screens (playing and editing a round): it holds the activity,
 * finds the map flipper and the bars of the screen's layout, creates the screen's map overlay
 * controller on first use and runs the set-up steps in order (views, listeners, clicks).
 */
public abstract class TaggingBaseFragment {
    private final DataDroidActivity activity;
    private TaggingOverlayController overlayController;
    private boolean roundStarted;

    public TaggingBaseFragment(DataDroidActivity activity) {
        this.activity = activity;
    }

    public DataDroidActivity getActivity() {
        return activity;
    }

    /** The controller of the screen's shot bar over the map; none by default. */
    public TaggingOverlayController createMapController() {
        return null;
    }

    public TaggingOverlayController getOverlayController() {
        return overlayController;
    }

    /** The hole map's controller, as the activity holds it. */
    public GolfShotMapController getMapController() {
        return activity instanceof GameActivity ? ((GameActivity) activity).getMapController() : null;
    }

    public GolfShotMapController getShotMapController() {
        return getMapController();
    }

    /** The round shown; screens give it under either name. */
    public RoundSessionManager getState() {
        return getRoundState();
    }

    public RoundSessionManager getRoundState() {
        return null;
    }

    public ViewAnimator getViewAnimator() {
        return activity.findViewById(R.id.flipper_tagging_map);
    }

    public ViewAnimator getFlipper() {
        return getViewAnimator();
    }

    public View getTopView() {
        return activity.findViewById(R.id.rl_tagging_top);
    }

    public View getBottomView() {
        return activity.findViewById(R.id.ll_tagging_bottom);
    }

    public View getSecondaryView() {
        return activity.findViewById(R.id.flipper_tagging_bottom);
    }

    public View getMessageView() {
        return activity.findViewById(R.id.txt_tagging_message);
    }

    public boolean isRoundStarted() {
        return roundStarted;
    }

    public void setRoundStarted(boolean started) {
        roundStarted = started;
    }

    /** Finds the views, makes the shot bar's controller, binds the listeners and the clicks. */
    public void setupView() {
        initViews();
        if (overlayController == null) {
            overlayController = createMapController();
        }
        bindListeners();
        setupClickListeners();
    }

    public void initViews() {
    }

    public void bindListeners() {
    }

    public void setupClickListeners() {
    }

    /** Shows the round's current state again. */
    public void refresh() {
        if (getMapController() != null) {
            getMapController().scheduleLocationMapUpdate(false, false, false);
        }
    }

    /** Called when pending round changes may be sent. */
    public void onSubmitPending() {
    }
}
