/*
 * Stand-in for androidx.databinding.ObservableInt of the data binding runtime (not served as a
 * usable package): an int that tells its callbacks when it changes.
 */
package androidx.databinding;

public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
