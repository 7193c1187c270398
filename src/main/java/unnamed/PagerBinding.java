package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds together a {@link ViewPager2}, its scroll event listener (ViewPager2's package-private
 * ScrollEventAdapter, seen here as the RecyclerView scroll listener it is) and the child
 * {@link RecyclerView}.
 */
public final class PagerBinding {
    public final ViewPager2 viewPager;
    public final RecyclerView recyclerView;
    public final RecyclerView.OnScrollListener callback;

    public PagerBinding(ViewPager2 viewPager, RecyclerView.OnScrollListener callback, RecyclerView recyclerView) {
        this.viewPager = viewPager;
        this.callback = callback;
        this.recyclerView = recyclerView;
    }

    /**
     * Whether the pager is at rest (not dragged, not settling); read from the pager at call time,
     * as its scroll event adapter's isIdle would answer.
     */
    public boolean isIdle() {
        return viewPager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE;
    }
}
