/*
 * Stand-in for androidx.databinding.ObservableBoolean of the data binding runtime (not served as
 * a usable package): a boolean that tells its callbacks when it changes.
 */
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
