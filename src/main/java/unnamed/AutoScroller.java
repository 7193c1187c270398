package unnamed;

import android.view.View;

/**
 * Scrolls a target view: whether it can scroll or over-scroll in a direction, and scrolling it.
 */
public abstract class AutoScroller {
    public final View target;

    public AutoScroller(View target) {
        this.target = target;
    }

    public abstract boolean canOverScroll(int direction);

    public abstract void setScrollPosition(int x, int y);

    public abstract boolean canScroll(int direction);
}
