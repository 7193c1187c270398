/*
 * Supplies one TextView per hole for a grid. Positions are 0-based, while the shown numbers, items
 * and ids are 1-based, so position 0 shows "1". A tap acts only when the context is a
 * TaggingActivity: it first jumps to the hole, then forwards a round menu result whose "selected"
 * extra is android.R.id.home.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.melriria.game.ui.TaggingActivity;

/**
 * The round menu's grid of hole numbers, each cell at most the given height; a tap goes to that
 * hole and closes the menu.
 */
public class HoleNumberAdapter extends BaseAdapter {
    private final Context context;
    private final int holes;
    private final int cellHeight;

    public HoleNumberAdapter(Context context, int holes, int cellHeight) {
        this.context = context;
        this.holes = holes;
        this.cellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        return holes;
    }

    @Override
    public Integer getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Size, gravity, text and listener are
        // set again on every call, so a recycled cell never keeps another hole's number or tap
        // target.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        cell.setGravity(Gravity.CENTER);
        cell.setText(String.valueOf(position + 1));
        cell.setOnClickListener(v -> {
            if (context instanceof TaggingActivity) {
                TaggingActivity activity = (TaggingActivity) context;
                // Receives the 0-based position, not the number shown; tapping cell "3" passes 2.
                activity.jumpToHole(position);
                Intent close = new Intent();
                close.putExtra("selected", android.R.id.home);
                activity.onActivityResultForward(TaggingActivity.REQUEST_ROUND_MENU, Activity.RESULT_OK, close);
            }
        });
        return cell;
    }
}
