/*
 * Forwards Kotlin-style null checks and an equality test to Kotlin's Intrinsics under several
 * spellings. Parameter checks, expression checks and plain checks each go to one Intrinsics
 * method, so the names in each group behave the same, and a change to one alias should be made to
 * the others in its group. The class keeps no state and cannot be instantiated.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of Kotlin-compiled code, under the names the callers use; each hands on to
 * kotlin.jvm.internal.Intrinsics.
 */
public final class Preconditions4 {

    /**
     * Private, so the class only holds static methods.
     */
    private Preconditions4() {
    }

    public static void checkNotNullParameter(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
    /**
     * The four names from here down also call checkNotNullParameter and differ from the line above
     * only in spelling.
     */
    public static void checkParameterNotNull(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
    public static void checkParameterIsNotNull(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
    public static void checkParameter(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }
    public static void requireNotNullParameter(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

    public static void checkNotNullExpressionValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    /**
     * These three, like the line above, pass the expression text to checkNotNullExpressionValue
     * unchanged.
     */
    public static void checkExpressionNotNull(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkExpressionValueIsNotNull(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }
    public static void checkNotNullValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    public static void checkNotNull(Object value, String message) { Intrinsics.checkNotNull(value, message); }

    /**
     * Follows Intrinsics' rule, so two nulls count as equal and a non-null first argument is
     * compared with equals.
     */
    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        // Passes the property name on, for a lateinit property read before it was set.
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
