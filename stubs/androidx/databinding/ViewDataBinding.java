/*
 * Stand-in for androidx.databinding.ViewDataBinding of the data binding runtime (not served as a
 * usable package). A generated binding holds the views of one layout; it watches the observable
 * values it registers and runs its executeBindings, after they change, on the thread that made it (its
 * looper's; the main thread's where that thread has none).
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {

    private static final WeakHashMap<View, ViewDataBinding> ROOTS = new WeakHashMap<>();

    private final View root;
    private final Object bindingComponent;
    private final Observable[] registered;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private final Handler handler;
    private boolean rebindPending;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.root = root;
        this.registered = new Observable[localFieldCount];
        this.listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public View getRoot() {
        return root;
    }

    public static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Sets a layout variable by its id; true when the binding has that variable. */
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs the bindings now if anything changed since they last ran. */
    public void executePendingBindings() {
        rebindPending = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Runs the pending bindings on the binding's thread, once however often it is asked. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        handler.post(this::executePendingBindings);
    }

    protected void setRootTag(View view) {
        ROOTS.put(view, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    /** The binding whose root the view is, if any. */
    public static ViewDataBinding getBinding(View view) {
        return ROOTS.get(view);
    }

    /**
     * Watches observable as field localFieldId, in place of what was watched there before. True
     * when that changed anything.
     */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = registered[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(listeners[localFieldId]);
        }
        registered[localFieldId] = observable;
        if (observable != null) {
            if (listeners[localFieldId] == null) {
                listeners[localFieldId] = new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        if (onFieldChange(localFieldId, sender, propertyId)) {
                            requestRebind();
                        }
                    }
                };
            }
            observable.addOnPropertyChangedCallback(listeners[localFieldId]);
        }
        return true;
    }

    protected boolean unregisterFrom(int localFieldId) {
        return updateRegistration(localFieldId, null);
    }

    public void unbind() {
        for (int i = 0; i < registered.length; i++) {
            unregisterFrom(i);
        }
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                                   boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /**
     * The views of a bound layout by their binding index: the root is 0, a view tagged
     * "binding_N" is N, and a view whose id viewsWithIds lists is the index given there.
     */
    protected static Object[] mapBindings(Object bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        collect(root, true, bindings, viewsWithIds);
        return bindings;
    }

    protected static Object[] mapBindings(Object bindingComponent, View[] roots, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            collect(root, true, bindings, viewsWithIds);
        }
        return bindings;
    }

    private static void collect(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout/")) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    /** The layouts that a bound layout includes; the app's layouts include none. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }
    }
}
