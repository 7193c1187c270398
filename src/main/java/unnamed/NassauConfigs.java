package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Nassau bets set up for a round: scored as match or stroke play, with the points on the front
 * nine, the back nine and the overall result.
 */
public final class NassauConfigs implements Parcelable {

    public enum Mode {
        MATCH,
        STROKE
    }

    public final Mode mode;
    public final float front;
    public final float back;
    public final float overall;

    public NassauConfigs(Mode mode, float front, float back, float overall) {
        this.mode = mode;
        this.front = front;
        this.back = back;
        this.overall = overall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mode.name());
        out.writeFloat(front);
        out.writeFloat(back);
        out.writeFloat(overall);
    }

    public static final Creator<NassauConfigs> CREATOR = new Creator<NassauConfigs>() {
        @Override
        public NassauConfigs createFromParcel(Parcel in) {
            return new NassauConfigs(Mode.valueOf(in.readString()), in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public NassauConfigs[] newArray(int size) {
            return new NassauConfigs[size];
        }
    };
}
