/*
 * Carries a latitude and longitude pair through an Android Parcel: writeToParcel writes the two
 * doubles and CREATOR reads them back in the same order to rebuild the location.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location carried in a ScorecardEntry, as latitude and longitude.
 */
public class ScorecardLocation implements Parcelable {
    public static final Creator<ScorecardLocation> CREATOR = new Creator<ScorecardLocation>() {
        @Override
        public ScorecardLocation createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readDouble becomes the latitude
            // and the second the longitude; this only works because writeToParcel writes them in
            // that order.
            return new ScorecardLocation(in.readDouble(), in.readDouble());
        }

        @Override
        public ScorecardLocation[] newArray(int size) {
            return new ScorecardLocation[size];
        }
    };

    public final double latitude;
    public final double longitude;

    public ScorecardLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
