/*
 * Inflates the notification settings layout once, looks up its toolbar, list and progress bar, and
 * exposes them with the root view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.R;

/**
 * The views of the notification settings screen (layout activity_notification_settings).
 */
public final class NotificationSettingsBinding {

    private final View root;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;

    private NotificationSettingsBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
    }

    public static NotificationSettingsBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach getRoot(), for example through
        // setContentView. A view id missing from the layout leaves its field null.
        return new NotificationSettingsBinding(inflater.inflate(R.layout.activity_notification_settings, null, false));
    }

    public View getRoot() {
        return root;
    }
}
