/*
 * Holds one hole's values (hole, par, score, clubs text, hole count and a Bluetooth flag) as a
 * mutable data object. writeToDataMap copies them into a Wearable DataMap under fixed string keys,
 * together with a fresh timestamp. Equality and hashing cover the six fields but not the
 * timestamp, which is never stored in the object.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.gms.wearable.DataMap;

public final class HoleViewData {
  public boolean isBluetooth;

  public static final Companion Companion = new Companion(null);
  /**
   * These key strings are the contract with whoever reads the DataMap; renaming one breaks that
   * reader.
   */
  public static final String HOLE_KEY = "com.game_golf.key.HOLE";
  public static final String PAR_KEY = "com.game_golf.key.PAR";
  public static final String SCORE_KEY = "com.game_golf.key.SCORE";
  public static final String CLUBS_KEY = "com.game_golf.key.CLUBS";
  public static final String HOLE_COUNT_KEY = "com.game_golf.key.HOLE_COUNT";
  public static final String BLUETOOTH_KEY = "com.game_golf.key.BLUETOOTH";
  /**
   * Not backed by a field; it receives the time of each write.
   */
  public static final String TIMESTAMP_KEY = "com.game_golf.key.TIMESTAMP";

  public int hole;
  public int par;
  public int score;
  public String clubs;
  public int holeCount;

  public static final class Companion {

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {
    }
  }

  public final void setHole(int hole) {
    this.hole = hole;
  }

  public final void setPar(int par) {
    this.par = par;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  public final void setClubs(String clubs) {
    // clubs must stay non-null because hashCode calls clubs.hashCode() directly.
    Preconditions4.checkNotNullParameter(clubs, "<set-?>");
    this.clubs = clubs;
  }

  public final void setHoleCount(int holeCount) {
    this.holeCount = holeCount;
  }

  public final void setBluetooth(boolean isBluetooth) {
    this.isBluetooth = isBluetooth;
  }


  /** An empty hole, to be filled field by field. */
  public HoleViewData() {
    // Uses 0 for hole, par and holeCount, whereas the synthetic constructor defaults those three
    // to -1.
    this(0, 0, 0, "", 0, false);
  }

  public HoleViewData(int hole, int par, int score, String clubs, int holeCount, boolean isBluetooth) {
    Preconditions4.checkNotNullParameter(clubs, "clubs");
    this.hole = hole;
    this.par = par;
    this.score = score;
    this.clubs = clubs;
    this.holeCount = holeCount;
    this.isBluetooth = isBluetooth;
  }

  public /* synthetic */HoleViewData(int hole, int par, int score, String clubs, int holeCount, boolean isBluetooth, int mask, DefaultConstructorMarker marker) {
    // A set mask bit picks the default for that argument: bits 1, 2 and 16 give -1 for hole, par
    // and holeCount, bit 4 gives score 0, bit 8 gives an empty clubs string, and bit 32 gives
    // false. For example, mask 19 (1+2+16) yields hole -1, par -1 and holeCount -1.
    this((mask & 1) != 0 ? -1 : hole, (mask & 2) != 0 ? -1 : par, (mask & 4) != 0 ? 0 : score, (mask & 8) != 0 ? "" : clubs, (mask & 16) != 0 ? -1 : holeCount, (mask & 32) != 0 ? false : isBluetooth);
  }

  public final void writeToDataMap(DataMap dataMap) {
    Preconditions4.checkNotNullParameter(dataMap, "dataMap");
    // A new timestamp on every write makes two writes of equal data still produce differing maps.
    dataMap.putLong(HoleViewData.TIMESTAMP_KEY, System.currentTimeMillis());
    dataMap.putInt(HoleViewData.HOLE_KEY, this.hole);
    dataMap.putInt(HoleViewData.PAR_KEY, this.par);
    dataMap.putInt(HoleViewData.SCORE_KEY, this.score);
    dataMap.putString(HoleViewData.CLUBS_KEY, this.clubs);
    dataMap.putInt(HoleViewData.HOLE_COUNT_KEY, this.holeCount);
    dataMap.putBoolean(HoleViewData.BLUETOOTH_KEY, this.isBluetooth);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof HoleViewData)) return false;
    HoleViewData data = (HoleViewData) other;
    if (this.hole != data.hole) return false;
    if (this.par != data.par) return false;
    if (this.score != data.score) return false;
    if (!Preconditions4.areEqual(this.clubs, data.clubs)) return false;
    if (this.holeCount != data.holeCount) return false;
    return this.isBluetooth == data.isBluetooth;
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier fold over the fields in the order equals compares them, so equal
    // objects hash alike. The boolean adds 1 when true and 0 when false after the last
    // multiplication.
    int hash = ((((((((Integer.hashCode(this.hole) * 31) + Integer.hashCode(this.par)) * 31) + Integer.hashCode(this.score)) * 31) + this.clubs.hashCode()) * 31) + Integer.hashCode(this.holeCount)) * 31;
    int bluetoothHash = this.isBluetooth ? 1 : 0;
    return hash + bluetoothHash;
  }

  @Override
  public String toString() {
    return "HoleViewData(hole=" + this.hole + ", par=" + this.par + ", score=" + this.score + ", clubs=" + this.clubs + ", holeCount=" + this.holeCount + ", isBluetooth=" + this.isBluetooth + ")";
  }
}
