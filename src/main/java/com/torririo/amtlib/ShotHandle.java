/*
 * Wraps a native shot handle that reports whether it is valid and gives the UUID of its shot.
 * Close deletes it only when owned and then zeroes nativePointer.
 */
package com.torririo.amtlib;

public class ShotHandle {
  public transient long nativePointer;
  public transient boolean owned;

  public ShotHandle(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_ShotHandle(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public boolean isValid() {
    return AMTJNI.ShotHandle_isValid(this.nativePointer, this);
  }

  public ShotUUID getUuid() {
    // The returned UUID wrapper is owned, so its close calls delete_ShotUUID.
    return new ShotUUID(AMTJNI.ShotHandle_uuid(this.nativePointer, this), true);
  }

  @Override
  public void finalize() {
    this.close();
  }
}
