/*
 * Shows ListEntry.Item rows in a RecyclerView, binding each into the platform two-line layout as
 * title and subtitle and using the item's type as its view type. setItems replaces the whole list
 * and redraws. A prompt row opens MainActivity's redirect intent with 11, while other rows get no
 * click handler. The near-course flag is only stored and read back here.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.ui.MainActivity;

/**
 * The rows of the offline course archive: each stored course (its name and address), then a row
 * that leads to the course search to store more.
 */
public class CourseArchiveAdapter extends RecyclerView.Adapter<CourseArchiveAdapter.RowHolder> {
    /** Row types as CourseArchiveAsync makes them. */
    public static final int TYPE_PROMPT = 0;
    /**
     * Any type other than TYPE_PROMPT is bound as a plain row with no click action.
     */
    public static final int TYPE_COURSE = 2;

    private final Context context;
    private final List<ListEntry.Item> items = new ArrayList<>();
    private boolean nearCourseMode;

    public CourseArchiveAdapter(Context context) {
        this.context = context;
    }

    /** Whether the archive was opened to pick the course near by. */
    public boolean isNearCourseMode() {
        return nearCourseMode;
    }

    public void setNearCourseMode(boolean nearCourseMode) {
        this.nearCourseMode = nearCourseMode;
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList<?> newItems) {
        items.clear();
        // The cast is unchecked: elements are not checked here, so a list of another type fails
        // with ClassCastException only when a row is read.
        items.addAll((List<ListEntry.Item>) newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ListEntry.Item item = items.get(position);
        holder.title.setText(item.title != null ? item.title : "");
        holder.subtitle.setText(item.subtitle != null ? item.subtitle : "");
        if (item.type == TYPE_PROMPT) {
            holder.itemView.setOnClickListener(v -> context.startActivity(MainActivity.createRedirectIntent(context, 11)));
        } else {
            // Holders are recycled, so a holder last bound to the prompt row would otherwise keep
            // opening the search.
            holder.itemView.setOnClickListener(null);
        }
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            subtitle = view.findViewById(android.R.id.text2);
        }
    }
}
