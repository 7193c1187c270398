/*
 * A RecyclerView holder that keeps its item view and meets RoundHeaderHolder; binding an
 * ActivityResponse leaves the view as inflated.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.data.model.ActivityResponse;

public class ActivityViewHolder extends RecyclerView.ViewHolder implements RoundHeaderHolder {

    public ActivityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ActivityResponse activityResponse, int position) {

    }
}
