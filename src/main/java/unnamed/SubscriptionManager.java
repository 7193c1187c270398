package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Store pages where the user renews or changes a subscription; open shows the page.
 */
public enum SubscriptionManager {
    GAME_GOLF("org.melriria.game");

    public final String packageName;

    SubscriptionManager(String packageName) {
        this.packageName = packageName;
    }

    public void open(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName)));
    }
}
