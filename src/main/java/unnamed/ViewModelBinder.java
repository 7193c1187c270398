/*
 * Abstract binder exposing release and dump; of creates the implementation for a lifecycle owner.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class ViewModelBinder {

    public abstract void release();

    public static ViewModelBinder of(final LifecycleOwner owner) {
        // The owner must also be a ViewModelStoreOwner, or this cast throws ClassCastException.
        return new ViewModelBinderImpl(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }

    abstract public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
