package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Apps outside this one that a screen sends the user to; open shows the app's store page.
 */
public enum ExternalApp {
    GOOGLE_PLAY_SERVICES("com.google.android.gms");

    public final String packageName;

    ExternalApp(String packageName) {
        this.packageName = packageName;
    }

    public void open(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
}
