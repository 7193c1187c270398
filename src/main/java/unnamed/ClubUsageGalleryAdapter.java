/*
 * Fills an adapter view with club tags. Each cell shows the tag's display name, or its name when
 * that is null, and is half transparent when the tag is not available. A tap passes the tag's id,
 * name and availability to the hosting ClubTagAssingActivity.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.melriria.game.R;
import org.melriria.game.data.model.UpdateTag_Label;
import org.melriria.game.ui.ClubTagAssingActivity;

/**
 * The club tags to choose from, one cell each with its label; a taken tag shows dimmed. A cell
 * hands its tag back to the assigning screen.
 */
public class ClubUsageGalleryAdapter extends ArrayAdapter<UpdateTag_Label> {
    public final Activity activity;
    public final int layoutId;

    public ClubUsageGalleryAdapter(Activity activity, int layoutId, List<UpdateTag_Label> tags) {
        super(activity, layoutId, tags);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell keeps its old state, so the label, alpha and click listener below
            // are set again on every call.
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        final UpdateTag_Label tag = getItem(position);
        TextView label = convertView.findViewById(R.id.txt_tag_label);
        label.setText(tag.display_name != null ? tag.display_name : tag.name);
        convertView.setAlpha(tag.isAvailable ? 1f : 0.5f);
        // The activity must be a ClubTagAssingActivity or the cast throws on tap; unavailable tags
        // are passed on too, with isAvailable false.
        convertView.setOnClickListener(v -> ((ClubTagAssingActivity) activity).returnTag(tag.user_tag_id, tag.name, tag.isAvailable));
        return convertView;
    }
}
