package unnamed;

/**
 * The app's usage tracker: events (category, action, label) and screen views. No analytics
 * service is linked into this build, so each hit goes to the log under the tag "Analytics".
 */
public final class Analytics {

    public static final Analytics GLOBAL_TRACKER = new Analytics();

    private static final String TAG = "Analytics";

    private String screenName;

    private Analytics() {
    }

    public void trackEvent(String category, String action, String label) {
        Logger4.info(TAG, "event " + category + "/" + action + "/" + label + " on " + screenName);
    }

    public void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public void send(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public void track(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void trackScreenView(String screenName) {
        setScreenName(screenName);
        Logger4.info(TAG, "screen " + screenName);
    }

    public void sendScreenView(String screenName, boolean newSession) {
        trackScreenView(screenName);
    }

    public void trackScreen(String screenName) {
        trackScreenView(screenName);
    }

    public void sendScreen(String screenName) {
        trackScreenView(screenName);
    }

    public void trackView(String screenName) {
        trackScreenView(screenName);
    }
}
