/*
 * Holds the lifecycle owner and ViewModelStore that a ViewModelBinder is attached to. release
 * drops both references, and dump prints them as a single line after the given prefix.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Binds a ViewModelBinder to one owner and its ViewModelStore.
 */
final class ViewModelBinderImpl extends ViewModelBinder {
    private LifecycleOwner owner;
    private ViewModelStore store;

    ViewModelBinderImpl(LifecycleOwner owner, ViewModelStore store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void release() {
        // After release, dump prints null for both the owner and the store.
        owner = null;
        store = null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print("ViewModelBinder{owner=");
        writer.print(owner);
        writer.print(" store=");
        writer.print(store);
        writer.println("}");
    }
}
