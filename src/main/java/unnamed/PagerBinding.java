package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds together a {@link ViewPager2}, a pager helper object and the child
 * {@link RecyclerView}.
 */
public final class PagerBinding {
    public final ViewPager2 viewPager;
    public final RecyclerView recyclerView;
    public final androidx.viewpager2.widget.c callback;

    public PagerBinding(ViewPager2 viewPager, androidx.viewpager2.widget.c callback, RecyclerView recyclerView) {
        this.viewPager = viewPager;
        this.callback = callback;
        this.recyclerView = recyclerView;
    }

    /**
     * Delegates entirely to the callback's i(). Nothing is cached here, so the answer reflects the
     * callback at call time.
     */
    public boolean isIdle() {
        return callback.i();
    }
}
