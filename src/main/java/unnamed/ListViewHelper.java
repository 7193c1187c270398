/*
 * Scrolls a list view by a pixel offset through ListView.scrollListBy.
 */
package unnamed;

import android.widget.ListView;

/**
 * List view scrolling.
 */
public final class ListViewHelper {
    private ListViewHelper() {
    }

    public static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
