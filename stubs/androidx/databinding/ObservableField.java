/*
 * Stand-in for androidx.databinding.ObservableField of the data binding runtime (not served as a
 * usable package): a value that tells its callbacks when it changes.
 */
package androidx.databinding;

public class ObservableField<T> extends BaseObservable {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
