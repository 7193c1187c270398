/*
 * Boolean for data binding that can also be parcelled and serialized. setValue calls notifyChange
 * only when the value actually changes, so observers see no event for a repeated value. In a
 * parcel the value is a single int, 1 for true and 0 for false, and CREATOR reads it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParcelableObservableBoolean extends androidx.databinding.BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    public static final Creator<ParcelableObservableBoolean> CREATOR = new Creator<ParcelableObservableBoolean>() {
        @Override
        public ParcelableObservableBoolean createFromParcel(Parcel in) {
            // Any int other than 1 reads as false, which matches writeToParcel writing only 1 or
            // 0.
            return new ParcelableObservableBoolean(in.readInt() == 1);
        }

        @Override
        public ParcelableObservableBoolean[] newArray(int size) {
            return new ParcelableObservableBoolean[size];
        }
    };

    private boolean mValue;

    /**
     * Leaves the value at false, the boolean default.
     */
    public ParcelableObservableBoolean() {
        super();
    }

    public ParcelableObservableBoolean(boolean value) {
        super();
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue ? 1 : 0);
    }
}
