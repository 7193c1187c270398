/*
 * Tracks the full pixel height of a list whose rows differ in height, so scroll positions convert
 * between pixels and rows. computeContentHeight must run first with the data the adapter shows;
 * scrollToOffset and getComputedScrollY rely on the offsets it stores.
 */
package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.Logger4;

public class ComputeScrollListView extends ListView {

    public static final String TAG = AppUtils.getClassName(ComputeScrollListView.class);
    public boolean measured = false;

    public int contentHeight;
    public int[] itemOffsets;
    public int itemCount;

    public interface ItemSizeProvider {
        int measureItem(Object item);
    }

    public ComputeScrollListView(Context context) {
        super(context);
    }

    public ComputeScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ComputeScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must implement ItemSizeProvider; otherwise the error is logged and the old
     * height returned unchanged. Offsets are running sums: heights 40, 60, 50 give 0, 40, 100 and
     * total 150.
     */
    public int computeContentHeight(ArrayList dataSource) {
        try {
            int len = dataSource.size();
            int totalHeight = 0;
            int[] itemOffsets = new int[len];
            ItemSizeProvider adapter = (ItemSizeProvider) getAdapter();
            for (int i = 0; i < len; ++i) {
                itemOffsets[i] = totalHeight;
                totalHeight += adapter.measureItem(dataSource.get(i));
            }

            contentHeight = totalHeight;
            itemCount = len;
            this.itemOffsets = itemOffsets;
            measured = true;
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - computeScrollY:" + e, e);
        }

        return contentHeight;
    }

    /**
     * Picks the first row whose offset reaches the target, capped at the last row: offset 70 picks
     * row 2 at 100 and sets its top 30 px down.
     */
    public void scrollToOffset(int offset) {
        if (!isMeasured() || itemCount == 0)
            return;

        int index = 0;
        while ((index < itemCount - 1) && (itemOffsets[index] < offset))
            ++index;

        setSelectionFromTop(index, itemOffsets[index] - offset);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    /**
     * A partly scrolled first row has a negative top, so subtracting adds the hidden part: row 1
     * at top -15 gives 40 + 15 = 55.
     */
    public int getComputedScrollY() {
        int pos, nScrollY, nItemY;
        try {
            View C = getChildAt(0);
            pos = getFirstVisiblePosition();
            nItemY = C.getTop();
            nScrollY = itemOffsets[pos] - nItemY;
            return nScrollY;
        } catch (Exception e) {
            // no visible child or offsets not computed yet
        }
        return 0;
    }

    public int getListHeight() {
        return contentHeight;
    }

    public boolean isMeasured() {
        return measured;
    }
}
