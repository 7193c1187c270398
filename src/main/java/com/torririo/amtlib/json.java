/*
 * Wraps a native json value, such as the one Shot.toJson returns, and prints it through
 * AMTJNI.json_toString. Close deletes it only when owned and then zeroes nativePointer, so repeat
 * closes do nothing.
 */
package com.torririo.amtlib;

public class json {
  public transient long nativePointer;
  public transient boolean owned;

  public json(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_json(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  @Override
  public void finalize() {
    this.close();
  }

  @Override
  public String toString() {
    return AMTJNI.json_toString(this.nativePointer, this);
  }
}
