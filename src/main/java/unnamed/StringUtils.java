package unnamed;

public abstract class StringUtils {
    /**
     * Delegates to StringUtilsJvm, so the rules for null and whitespace come from there.
     */
    public static boolean isBlank(String value) {
        return StringUtilsJvm.isBlank(value);
    }
}
