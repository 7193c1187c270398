package unnamed;

import androidx.databinding.ObservableInt;

/**
 * The page a pager shows (or a dialog's button state), which bindings and callbacks watch.
 */
public class PageIndex extends ObservableInt {

    public PageIndex() {
    }

    public PageIndex(int value) {
        super(value);
    }

    public int getValue() {
        return get();
    }

    public void setValue(int value) {
        set(value);
    }

    public void setPage(int page) {
        set(page);
    }
}
