/*
 * Value holder for three distances labelled front, middle and back, plus a flag for whether they
 * refer to a green location. It has value equality and a writer that copies the values into a Wear
 * DataMap for transfer.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.gms.wearable.DataMap;

public final class GreenDistances {
    public static final Companion Companion = new Companion(null);
    public int back;
    public boolean isGreenLocation;
    public int middle;
    public int front;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GreenDistances)) {
            return false;
        }
        GreenDistances greenDistances = (GreenDistances) other;
        return this.front == greenDistances.front && this.middle == greenDistances.middle && this.back == greenDistances.back && this.isGreenLocation == greenDistances.isGreenLocation;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over all four fields: front 1, middle 2, back 3 and flag
        // true give ((1·31+2)·31+3)·31 + 1 = 31807. The fields are public and mutable, so changing
        // one changes the hash.
        int result = ((((this.front * 31) + this.middle) * 31) + this.back) * 31;
        int green = this.isGreenLocation ? 1 : 0;
        if (green != 0) {
            green = 1;
        }
        return result + green;
    }

    @Override
    public String toString() {
        return "GreenDistances(front=" + this.front + ", middle=" + this.middle + ", back=" + this.back + ", isGreenLocation=" + this.isGreenLocation + ')';
    }

    public GreenDistances(int front, int middle, int back, boolean isGreenLocation) {
        this.front = front;
        this.middle = middle;
        this.back = back;
        this.isGreenLocation = isGreenLocation;
    }

    public final void writeToDataMap(DataMap dataMap) {
        Intrinsics.checkNotNullParameter(dataMap, "dataMap");
        dataMap.putInt("com.game_golf.key.FRONT", this.front);
        // middle is stored under the CENTER key, and a reader must use these exact key strings.
        dataMap.putInt("com.game_golf.key.CENTER", this.middle);
        dataMap.putInt("com.game_golf.key.BACK", this.back);
        dataMap.putBoolean("com.game_golf.key.GREEN_LOCATION", this.isGreenLocation);
    }

    /**
     * Holds no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
