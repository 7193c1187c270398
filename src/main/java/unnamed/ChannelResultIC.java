package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Indicates the result of a channel operation.
 * A result is either _successful_ or _failed_.
 *
 * Current result is represented either
 *   * as an underlying value when it is successful or
 *   * as [Closed] when it is closed.
 */
public final class ChannelResultIC {

  public final Object value;

  /**
   * Returns the underlying value.
   */
  public final Object getValue() { return value; }


  /**
   * Returns the encapsulated value if this result represents a success or throws the encapsulated [Throwable] exception otherwise.
   *
   * Throws [IllegalStateException] if the result represents a failure of the channel without a cause attached.
   */
  public static final Object getOrThrow(Object value) {
    // Any value that is not a Failed is a success and is returned unchanged.
    if (!(value instanceof Failed)) {
      return value;
    } else if(value instanceof Closed) {
      Throwable cause = ((Closed) value).cause;
      if(cause != null) {
        // The cause is thrown as it is, even when it is a checked exception.
        throw rethrow(cause);
      }
    }

    // Reached for plain FAILED and for a Closed whose cause is null.
    throw new IllegalStateException(("Trying to call 'getOrThrow' on a failed channel result: " + value).toString());
  }

  /**
   * Represents a failed channel operation.
   */
  public static class Failed {

    @Override
    public String toString() {
      return "Failed";
    }
  };

  /**
   * Represents the channel as closed, with the exception passed as a cause, or `null` if
   * the channel was just closed.
   */
  public static final class Closed extends Failed {
    public final Throwable cause;

    public Closed(Throwable cause) {
      this.cause = cause;
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof Closed && IntrinsicChecks.areEqual(cause, ((Closed)other).cause);
    }

    @Override
    public int hashCode() {
      // Agrees with hashCodeImpl by giving 0 for a null cause.
      return cause != null ? cause.hashCode() : 0;
    }

    @Override
    public String toString() {
      return "Closed(" + cause + ")";
    }
  };

  /**
   * Failed does not override equals, so this shared instance compares by identity.
   */
  public static final Failed FAILED = new Failed();

  @Override
  public String toString() {
    return describe(value);
  }

  /**
   * Companion for [ChannelResultIC] instances.
   */
  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public Companion() {}

    /**
     * Returns the representation of the successful result.
     */
    public final Object success(Object value) {
      // Successes are stored unwrapped, because constructor returns its argument.
      return constructor(value);
    }

    /**
     * Returns the representation of the failed operation.
     */
    public final Object failure(Throwable cause) {
      // A null cause marks a plain close, and getOrThrow then throws IllegalStateException.
      return constructor(new Closed(cause));
    }
  }

  public static final ChannelResultIC box(Object value) {
    return new ChannelResultIC(value);
  }

  public static Object constructor(Object value) {
    return value;
  }

  public static boolean equalsImpl(Object value, Object other) {
    // A raw, unboxed value never equals a boxed result.
    boolean isElse = !(other instanceof ChannelResultIC);
    if (isElse) {
      return false;
    } else {
      Object otherValue = other instanceof ChannelResultIC ? ((ChannelResultIC) other).getValue() : null;
      if (!IntrinsicChecks.areEqual(value, otherValue)) {
        return false;
      } else {
        return true;
      }
    }
  }



  public static final Throwable getCauseOrNull(Object value) {
    Closed closed;
    if (value instanceof Closed) {
      closed = (Closed)value;
    } else {
      closed = null;
    }

    return closed != null ? closed.cause : null;
  }

  public static final boolean isClosed(Object value) {
    return value instanceof Closed;
  }

  @Override
  public boolean equals(Object other) {
    return equalsImpl(this.value, other);
  }

  @Override
  public int hashCode() {
    return hashCodeImpl(this.value);
  }

  public static int hashCodeImpl(Object value) {
    return value != null ? value.hashCode() : 0;
  }

  public ChannelResultIC(Object value) {
    this.value = value;
  }

  public static String describe(Object value) {
    // For example, describe(5) gives "Value(5)", describe(new Closed(null)) gives "Closed(null)",
    // and FAILED gives "Value(Failed)".
    return value instanceof Closed ? value.toString() : "Value(" + value + ")";
  }

  /**
   * The unchecked cast lets a checked throwable escape without a throws clause. It never returns,
   * so callers can write throw rethrow(cause).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    T ex = (T) throwable;
    throw ex;
  }

}
