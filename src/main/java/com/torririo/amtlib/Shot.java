/*
 * Wraps a native shot that is also a GeoPoint: the constructor hands the upcast pointer to the
 * parent and keeps the shot pointer, which every getter and setter passes to AMTJNI. A shot is
 * built from an existing pointer or from a round pointer, coordinates and a penalty. toJson and
 * getUuid return new owned wrappers.
 */
package com.torririo.amtlib;

public class Shot extends GeoPoint {
  public transient long nativePointer;

  public Shot(long cPtr, boolean owned) {
    // The parent receives the pointer that AMTJNI.Shot_SWIGUpcast returns for cPtr, while
    // nativePointer below keeps cPtr unchanged.
    super(AMTJNI.Shot_SWIGUpcast(cPtr), owned);
    this.nativePointer = cPtr;
  }

  @Override
  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_Shot(this.nativePointer);
      }
      this.nativePointer = 0;
    }
    super.close();
  }

  public static long unwrap(Shot shot) {
    // A null shot maps to pointer 0.
    return shot == null ? 0 : shot.nativePointer;
  }

  public Shot(long roundPtr, double latitude, double longitude, byte penalty) {
    this(AMTJNI.new_Shot__SWIG_4(roundPtr, latitude, longitude, penalty), true);
  }

  public int getEquipmentSubtypeId() {
    return AMTJNI.Shot_equipmentSubtypeId(this.nativePointer, this);
  }

  @Override
  public void finalize() {
    this.close();
  }

  public short getHoleNumber() {
    return AMTJNI.Shot_holeNumber(this.nativePointer, this);
  }

  public short getHoleSequenceNumber() {
    return AMTJNI.Shot_holeSequenceNumber(this.nativePointer, this);
  }

  public byte getPenalty() {
    return AMTJNI.Shot_penalty(this.nativePointer, this);
  }

  public boolean isPuttShot() {
    return AMTJNI.Shot_puttShot(this.nativePointer, this);
  }

  public boolean isRemoved() {
    return AMTJNI.Shot_removed(this.nativePointer, this);
  }

  public short getRoundSequenceNumber() {
    return AMTJNI.Shot_roundSequenceNumber(this.nativePointer, this);
  }

  public void setDeduplication(boolean value) {
    AMTJNI.Shot_setDeduplication(this.nativePointer, this, value);
  }

  public void setHoleConfirmed(boolean confirmed) {
    AMTJNI.Shot_setHoleConfirmed(this.nativePointer, this, confirmed);
  }

  public void setPenalty(byte penalty) {
    AMTJNI.Shot_setPenalty(this.nativePointer, this, penalty);
  }

  public void setSourceBitValue(short bitValue) {
    AMTJNI.Shot_setSourceBitValue(this.nativePointer, this, bitValue);
  }

  /**
   * A null tag is passed as pointer 0 through TagIdentifier.getPointer.
   */
  public void setTagIdentifier(TagIdentifier tagId) {
    AMTJNI.Shot_setTagIdentifier(this.nativePointer, this, TagIdentifier.getPointer(tagId), tagId);
  }

  public void setUserEquipmentId(int value) {
    AMTJNI.Shot_setUserEquipmentId(this.nativePointer, this, value);
  }

  public void setUuid(ShotUUID uuid) {
    AMTJNI.Shot_setUuid(this.nativePointer, this, ShotUUID.getPointer(uuid), uuid);
  }

  /**
   * The result is owned, so closing or finalizing it calls delete_json on the native value.
   */
  public json toJson() {
    return new json(AMTJNI.Shot_toJson(this.nativePointer, this), true);
  }

  public int getUserEquipmentId() {
    return AMTJNI.Shot_userEquipmentId(this.nativePointer, this);
  }

  public ShotUUID getUuid() {
    return new ShotUUID(AMTJNI.Shot_uuid(this.nativePointer, this), true);
  }

}
