/*
 * Immutable pair of an activity result code and its optional Intent, made Parcelable so it can be
 * written to a Parcel and rebuilt from one. writeToParcel and the Parcel constructor must agree on
 * order: the code, then a presence flag, then the Intent's own fields only when the flag is 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {

    public final int resultCode;
    public final Intent data;

    public ActivityResult(final int resultCode,
                          final Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ActivityResult{"
                + "resultCode=" + resultCodeName(resultCode)
                + ", data=" + data
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags) {
        dest.writeInt(resultCode);
        // The flag lets a null Intent round-trip: a reader that sees 0 skips Intent parsing
        // instead of consuming bytes that were never written.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }

    public ActivityResult(final Parcel in) {
        this.resultCode = in.readInt();
        // Reads must follow the write order exactly; swapping these two reads would take the flag
        // as the result code.
        this.data = (in.readInt() == 0)
                ? null
                : Intent.CREATOR.createFromParcel(in);
    }

    /**
     * Only the two platform constants get names; any other code, for example a custom 5, prints as
     * "5".
     */
    public static String resultCodeName(final int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case Activity.RESULT_OK:
                return "RESULT_OK";
            default:
                return String.valueOf(resultCode);
        }
    }

    public Intent getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {

        @Override
        public ActivityResult createFromParcel(final Parcel in) {
            return new ActivityResult(in);
        }

        @Override
        public ActivityResult[] newArray(final int size) {
            return new ActivityResult[size];
        }
    };
}
