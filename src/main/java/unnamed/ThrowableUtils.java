/*
 * Throws checked throwables without declaring them: the cast to type parameter T is erased at
 * runtime, so the original throwable propagates unchanged.
 */
package unnamed;

/**
 * Rethrows any throwable without declaring it.
 */
public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    public static void sneakyThrow(Throwable throwable) {
        ThrowableUtils.<RuntimeException>throwAs(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
