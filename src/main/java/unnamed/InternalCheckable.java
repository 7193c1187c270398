/*
 * A Checkable contract that also gives an id and takes one internal listener, which is called with
 * the view and its new checked state.
 */
package unnamed;

import android.widget.Checkable;

public interface InternalCheckable extends Checkable {
    int getId();

    void setInternalOnCheckedChangeListener(InternalCheckable.OnCheckedChangeListener listener);

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Object view, boolean checked);
    }
}
