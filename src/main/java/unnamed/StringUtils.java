package unnamed;

import kotlin.text.StringsKt;

public abstract class StringUtils {
    /**
     * Delegates to kotlin.text.StringsKt.isBlank, so the rules for null and whitespace come from there.
     */
    public static boolean isBlank(String value) {
        return StringsKt.isBlank(value);
    }
}
