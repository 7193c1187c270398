/*
 * Works out the running JVM's major version once, when the class loads, from the java.version
 * system property, and offers a Java 9 check on that cached value. parseMajorVersion tries the
 * dotted form first, then leading digits, and falls back to 6 when both return -1.
 */
package unnamed;

public abstract class JavaVersion {

    public static final int MAJOR_VERSION = readMajorVersion();

    public static int readMajorVersion() {
        return parseMajorVersion(System.getProperty("java.version"));
    }

    /**
     * Collects digits up to the first non-digit, so "17-ea" gives 17; a value starting with a
     * non-digit leaves the builder empty, the parse fails and -1 is returned.
     */
    public static int parseLeadingDigits(String value) {
        try {
            StringBuilder major = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if (!Character.isDigit(ch)) {
                    break;
                }
                major.append(ch);
            }
            return Integer.parseInt(major.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int parseMajorVersion(String value) {
        int version = parseDottedVersion(value);
        // A value such as "17-ea" fails the dotted parse because "17-ea" is not a number, so the
        // leading-digit parse is tried next.
        if (version == -1) {
            version = parseLeadingDigits(value);
        }
        if (version == -1) {
            return 6;
        }
        return version;
    }

    public static int parseDottedVersion(String value) {
        try {
            // For example, "1.8.0_292" splits into 1, 8, 0, 292 and yields 8, while "11.0.2"
            // yields 11.
            String[] parts = value.split("[._]");
            int firstVersion = Integer.parseInt(parts[0]);
            // "1.x" style versions carry the major version in the second part
            return (firstVersion == 1 && parts.length > 1) ? Integer.parseInt(parts[1]) : firstVersion;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isAtLeastJava9() {
        return MAJOR_VERSION >= 9;
    }
}
