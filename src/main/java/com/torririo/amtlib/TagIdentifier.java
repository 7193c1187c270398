/*
 * Wraps a native tag identifier that is built from a string or an existing pointer and printed
 * through AMTJNI. Close deletes it only when owned, then zeroes nativePointer so later closes do
 * nothing.
 */
package com.torririo.amtlib;

public class TagIdentifier {
  public transient long nativePointer;
  public transient boolean owned;

  public TagIdentifier(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_TagIdentifier(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public static long getPointer(TagIdentifier tagId){
    // A null tag maps to pointer 0, which is the value Shot.setTagIdentifier passes on.
    return tagId == null ? 0 : tagId.nativePointer;
  }

  @Override
  public void finalize() {
    this.close();
  }

  @Override
  public String toString() {
    return AMTJNI.TagIdentifier_toString(this.nativePointer, this);
  }

  public TagIdentifier(String tagIdentifier) {
    this(AMTJNI.new_TagIdentifier__SWIG_2(tagIdentifier), true);
  }
}
