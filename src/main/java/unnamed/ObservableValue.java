/*
 * Holds one data-binding value; setValue compares references with !=, so equal but distinct
 * objects still trigger notifyChange, and the same object does not.
 */
package unnamed;

import androidx.databinding.BaseObservable;

import java.io.Serializable;

public class ObservableValue<T> extends BaseObservable implements Serializable {

    static final long serialVersionUID = 1L;

    private T mValue;


    public void setValue(T newValue) {
        if(newValue != mValue) {
            mValue = newValue;
            notifyChange();
        }
    }

    public T getValue() {
        return mValue;
    }


}
