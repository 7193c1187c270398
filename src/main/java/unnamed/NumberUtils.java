package unnamed;

/** Number conversions that keep a value in range. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The long as an int, held at the int range's ends when it lies beyond them. */
    public static int toIntClamped(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
