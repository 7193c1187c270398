package unnamed;

import android.widget.AbsListView;

/**
 * A list's scroll listener that asks for more rows (onLoadMore) once the last row comes into view,
 * once for each length of the list.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

    private int loadedAt = -1;

    public abstract void onLoadMore(int firstVisibleItem, int visibleItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadedAt) {
            loadedAt = totalItemCount;
            onLoadMore(firstVisibleItem, visibleItemCount);
        }
    }
}
