/*
 * Stand-in for androidx.databinding.DataBinderMapper of the data binding runtime (not served as a
 * usable package): maps a layout to the binding class generated for it.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /** Mappers to ask for layouts this one does not know. */
    public List<DataBinderMapper> getDependencies() {
        return Collections.emptyList();
    }
}
