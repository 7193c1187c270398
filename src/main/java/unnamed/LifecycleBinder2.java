package unnamed;

import androidx.lifecycle.LifecycleOwner;

/**
 * Binds a lifecycle owner and tracks a set of items.
 */
public interface LifecycleBinder2 {
    /**
     * Bind a lifecycle owner (such as Activity)
     */
    void bind(LifecycleOwner owner);

    /**
     * Items are plain Objects; no item type is enforced here.
     */
    void addItem(Object item);

    void removeItem(Object item);
}
