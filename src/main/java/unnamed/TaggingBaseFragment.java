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
    private boolean otherUser;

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

    private GolfShotMapController taggingHost;

    /** The hole map's controller: the one handed over, else the activity's. */
    public GolfShotMapController getMapController() {
        if (taggingHost != null) {
            return taggingHost;
        }
        return activity instanceof GameActivity ? ((GameActivity) activity).getMapController() : null;
    }

    public void setTaggingHost(GolfShotMapController host) {
        taggingHost = host;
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

    /** Lays out the screen: the activity shows the screen's layout. */
    public void init() {
        setupContentView();
    }

    public void setupContentView() {
        setLayout();
    }

    public void setLayout() {
    }

    /** Called when the activity is created; the views are set up by setupView once the round is there. */
    public void onCreate(android.os.Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(android.os.Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** Lets go of the map when the screen goes. */
    public void onDestroy() {
        GolfShotMapController controller = getMapController();
        if (controller != null) {
            controller.destroyMap();
        }
    }

    /** Whether the round shown is another player's. */
    public boolean isOtherUser() {
        return otherUser;
    }

    public void setOtherUser(boolean otherUser) {
        this.otherUser = otherUser;
    }

    /** The shot bar over the map, where a shot's club, distance and penalty are edited. */
    public TaggingOverlayController getEditPanel() {
        return overlayController;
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
