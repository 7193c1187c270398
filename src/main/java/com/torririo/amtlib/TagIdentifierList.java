/*
 * Wraps a native list of tag identifiers, which is read by index and sized through AMTJNI. Close
 * frees it only when owned.
 */
package com.torririo.amtlib;

public class TagIdentifierList {
  public transient long nativePointer;
  public transient boolean owned;

  public TagIdentifierList(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_TagIdentifierList(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public TagIdentifier get(int pos) {
    // Elements come back with owned false, so closing one never deletes it.
    return new TagIdentifier(AMTJNI.TagIdentifierList_get(this.nativePointer, this, pos), false);
  }

  public long size() {
    return AMTJNI.TagIdentifierList_size(this.nativePointer, this);
  }

  @Override
  public void finalize() {
    this.close();
  }
}
