/*
 * Paints the header row of the current section over the top of a ListView, after the list's own
 * children are drawn. dispatchDraw finds the nearest pinned row at or above the first visible
 * position and gets its view from the adapter. It measures that view to the list's padded width,
 * lays it out and paints it at the top padding, with a 4-pixel translucent strip below when the
 * shadow is on. The view is cached by position, and the position is reset when the data changes.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section rows (the rows the adapter pins) stay at the top while their section
 * scrolls under them, with an optional shadow below the pinned row.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that tells which rows head a section. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemPinned(int position);
    }

    /**
     * Black at alpha 60 of 255, so the list shows through the shadow strip.
     */
    private final Paint shadow = new Paint();
    private boolean shadowVisible = true;
    private View pinnedView;
    /**
     * -1 means no cached position; handleDataChanged resets it so the next draw fetches the header
     * view from the changed adapter again.
     */
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadow.setColor(Color.argb(60, 0, 0, 0));
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedPosition = -1;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    private int sectionOf(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter)) {
            return -1;
        }
        // Walks back from position, clamped to the last item, to the nearest pinned row; e.g. with
        // rows 0 and 5 pinned, position 7 gives 5 and position 4 gives 0, and with none pinned it
        // gives -1.
        for (int p = Math.min(position, adapter.getCount() - 1); p >= 0; p--) {
            if (((PinnedSectionListAdapter) adapter).isItemPinned(p)) {
                return p;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        int section = getChildCount() > 0 ? sectionOf(first) : -1;
        // Nothing is painted over the list when there is no section, or when the section row is
        // itself first and starts at or below the top padding, since the real row is then fully in
        // place.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // The cached view is passed as convertView so the adapter can reuse it for the new
            // section.
            pinnedView = getAdapter().getView(section, pinnedView, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width exactly the padded content width, height unspecified so the row takes its own
        // natural height.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedView.draw(canvas);
        if (shadowVisible) {
            // The shadow is a 4-pixel band right under the pinned view, as wide as the view.
            canvas.drawRect(0, pinnedView.getMeasuredHeight(), width, pinnedView.getMeasuredHeight() + 4, shadow);
        }
        canvas.restore();
    }
}
