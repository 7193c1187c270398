/*
 * Wraps a native shot UUID that is made at random, parsed from a string or taken from an existing
 * pointer, and printed through AMTJNI.ShotUUID_toString. Only owned instances delete it on close.
 */
package com.torririo.amtlib;

public class ShotUUID {
  public transient long nativePointer;
  public transient boolean owned;

  public ShotUUID(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_ShotUUID(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public static long getPointer(ShotUUID uuid) {
    // Null maps to pointer 0, which is the value other wrappers pass to AMTJNI when they are given
    // no UUID.
    return uuid == null ? 0 : uuid.nativePointer;
  }

  public static ShotUUID random() {
    return new ShotUUID(AMTJNI.ShotUUID_random(), true);
  }

  @Override
  public void finalize() {
    this.close();
  }

  @Override
  public String toString() {
    return AMTJNI.ShotUUID_toString(this.nativePointer, this);
  }
  public ShotUUID(String uuidString) {
    this(AMTJNI.new_ShotUUID__SWIG_3(uuidString), true);
  }

}
