/*
 * Wraps a native list of round changes, which is read by index and sized through AMTJNI. Close
 * frees the list only when owned is set and then zeroes nativePointer.
 */
package com.torririo.amtlib;

public class RoundChangeList {
  public transient long nativePointer;
  public transient boolean owned;

  public RoundChangeList(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_RoundChangeList(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  /**
   * The element wrapper has owned false, so closing it never deletes the element.
   */
  public RoundChange get(int pos) {
    return new RoundChange(AMTJNI.RoundChangeList_get(this.nativePointer, this, pos), false);
  }

  public long size() {
    return AMTJNI.RoundChangeList_size(this.nativePointer, this);
  }

  @Override
  public void finalize() {
    this.close();
  }
}
