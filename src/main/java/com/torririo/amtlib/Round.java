/*
 * Wraps a native round handle kept in nativePointer, which the query methods pass to AMTJNI. Close
 * frees it through AMTJNI.delete_Round only when owned is set.
 */
package com.torririo.amtlib;

public class Round {
  public transient long nativePointer;
  public transient boolean owned;

  public Round(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  /**
   * Zeroing nativePointer makes any later close, such as the one finalize runs, a no-op.
   */
  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_Round(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public Shot shotByUUID(ShotUUID uuid) {
    return new Shot(AMTJNI.Round_shotByUUID(this.nativePointer, this, ShotUUID.getPointer(uuid), uuid), true);
  }

  public short shotCount() {
    return AMTJNI.Round_shotCount(this.nativePointer, this);
  }

  @Override
  public void finalize() {
    this.close();
  }
}
