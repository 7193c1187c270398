package unnamed;

import androidx.databinding.BaseObservable;

import java.io.Serializable;

public class ObservableValue extends BaseObservable implements Serializable {

    static final long serialVersionUID = 1L;

    private Object mValue;


    public void setValue(Object newValue) {
        // Compares by reference, so an equal but distinct object still notifies observers.
        if(newValue != mValue) {
            mValue = newValue;
            notifyChange();
        }
    }

    public Object getValue() {
        return mValue;
    }


}
