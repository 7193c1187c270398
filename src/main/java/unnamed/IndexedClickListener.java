package unnamed;

import android.view.View;

/**
 * Forwards a click on a view to a callback together with a fixed index.
 */
public final class IndexedClickListener implements View.OnClickListener {
    /**
     * The index is fixed at construction, so each indexed item needs its own listener. The clicked
     * view is passed along as well.
     */
    public final IndexedClickCallback callback;
    public final int index;

    public IndexedClickListener(IndexedClickCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        callback.onIndexedClick(index, v);
    }

    public interface IndexedClickCallback {
        void onIndexedClick(int index, View view);
    }
}
