/*
 * Wraps a native round change and exposes its pin, shot and type. The pin and shot wrappers are
 * built with owned false, so closing them never calls a delete. The nested RoundChangeType maps
 * the int from AMTJNI.RoundChange_type to one of five constants.
 */
package com.torririo.amtlib;

public class RoundChange {
  public transient long nativePointer;
  public transient boolean owned;

  public RoundChange(long nativePointer, boolean owned) {
    this.owned = owned;
    this.nativePointer = nativePointer;
  }

  synchronized public void close() {
    if (this.nativePointer != 0) {
      if (this.owned) {
        this.owned = false;
        AMTJNI.delete_RoundChange(this.nativePointer);
      }
      this.nativePointer = 0;
    }
  }

  public PinPlacement pin() {
    return new PinPlacement(AMTJNI.RoundChange_pin(this.nativePointer, this), false);
  }

  public Shot shot() {
    return new Shot(AMTJNI.RoundChange_shot(this.nativePointer, this), false);
  }

  public RoundChangeType type() {
    return RoundChangeType.fromValue(AMTJNI.RoundChange_type(this.nativePointer, this));
  }

  @Override
  public void finalize() {
    this.close();
  }

  public final static class RoundChangeType {
    /**
     * NONE takes its value from AMTJNI, and its constructor sets nextOrdinal one past it, so the
     * four constants after it count up from there; if NONE got 0, SHOT_ADDED is 1 and PIN_MOVED is
     * 4.
     */
    public final static RoundChangeType NONE = new RoundChangeType("NONE", AMTJNI.RoundChange_NONE_get());
    public final static RoundChangeType SHOT_ADDED = new RoundChangeType("SHOT_ADDED");
    public final static RoundChangeType SHOT_UPDATED = new RoundChangeType("SHOT_UPDATED");
    public final static RoundChangeType SHOT_REMOVED = new RoundChangeType("SHOT_REMOVED");
    public final static RoundChangeType PIN_MOVED = new RoundChangeType("PIN_MOVED");

    public final int getValue() { return ordinal; }

    @Override
    public String toString() { return label; }

    public static RoundChangeType fromValue(int ordinal) {
      // This is the fast path, taken when a value equals its array position; otherwise the loop
      // scans every constant, and an unmatched value throws IllegalArgumentException.
      if ((ordinal < VALUES.length) && (ordinal >= 0) && (VALUES[ordinal].ordinal == ordinal)) {
        return VALUES[ordinal];
      }
      for (RoundChangeType e : VALUES) {
        if (e.ordinal == ordinal) {
          return e;
        }
      }
      throw new IllegalArgumentException("No enum " + RoundChangeType.class + " with value " + ordinal);
    }

    public RoundChangeType(String label) {
      this.label = label;
      this.ordinal = nextOrdinal++;
    }

    public RoundChangeType(String label, int ordinal) {
      this.label = label;
      this.ordinal = ordinal;
      this.nextOrdinal = ordinal + 1;
    }

    /**
     * This runs after the constants are built, so it only restates the value they already left in
     * nextOrdinal, one past PIN_MOVED.
     */
    public static int nextOrdinal = PIN_MOVED.ordinal + 1;

    public final int ordinal;

    public final String label;

    public static RoundChangeType[] VALUES = { NONE, SHOT_ADDED, SHOT_UPDATED, SHOT_REMOVED, PIN_MOVED, };

  }

}
