package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks, as Kotlin's Intrinsics makes them.
 */
public final class ds1 {
    private ds1() {
    }

    /** Null-safe equality. */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Throws NullPointerException when value is null. */
    public static void c(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** Throws NullPointerException naming the expression when value is null. */
    public static void e(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void f(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
