/*
 * Binds one activity-feed entry to a row whose root view is itself a TextView, showing a fallback
 * message followed by the entry's type.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.data.model.ActivityFeed;
import org.melriria.game.data.model.ActivityResponse;

public class ActivityFeedViewHolder extends RecyclerView.ViewHolder implements RoundHeaderHolder {

    public final TextView textView;

    public ActivityFeedViewHolder(View itemView) {
        super(itemView);
        // The cast requires the row's root view to be a TextView; any other root throws
        // ClassCastException here.
        textView = (TextView) itemView;
    }

    @Override
    public void bind(ActivityResponse items, int position) {
        ActivityFeed activity = items.activities[position];

        textView.setText("Are we missing a feed type??" + activity.type);
    }
}
