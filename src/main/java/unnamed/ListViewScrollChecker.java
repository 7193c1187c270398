/*
 * Adapts AutoScroller to a ListView: scrolling moves the list vertically by the given y,
 * overscroll is never allowed, and scroll checks read the currently visible children.
 */
package unnamed;

import android.widget.ListView;

/**
 * Helper class for checking ListView scroll state.
 */
public class ListViewScrollChecker extends AutoScroller {
    public final ListView listView;

    public ListViewScrollChecker(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public boolean canOverScroll(int direction) {
        return false;
    }

    @Override
    public void setScrollPosition(int x, int y) {
        // The x amount is ignored; only vertical scrolling applies.
        ListViewHelper.scrollListBy(listView, y);
    }

    @Override
    public boolean canScroll(int direction) {
        ListView lv = listView;
        final int itemCount = lv.getCount();
        if (itemCount == 0) {
            return false;
        }

        final int childCount = lv.getChildCount();
        final int firstPosition = lv.getFirstVisiblePosition();
        // This is the position one past the last visible item; for example, 10 items, first
        // visible 7 and 3 children give 10, so the end of the list is reached.
        final int lastPosition = firstPosition + childCount;

        if (direction > 0) {
            if (lastPosition >= itemCount && lv.getChildAt(childCount - 1).getBottom() <= lv.getHeight()) {
                return false;
            }
        } else if (direction < 0) {
            if (firstPosition <= 0 && lv.getChildAt(0).getTop() >= 0) {
                return false;
            }
        } else {
            // A zero direction counts as not scrollable.
            return false;
        }

        return true;
    }
}
