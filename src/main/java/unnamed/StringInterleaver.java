/*
 * Interleaves two strings character by character, starting with the first, which must be as long
 * as the second or one character longer.
 */
package unnamed;

public abstract class StringInterleaver {

    public static String interleave(String str1, String str2) {
        int result = str1.length() - str2.length();
        // For example, "abc" and "xy" give a difference of 1 and the result "axbyc", while "ab"
        // and "xyz" give -1 and throw.
        if ((result < 0) || (result > 1)) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder sb = new StringBuilder(str1.length() + str2.length());
        for (int i = 0; i < str1.length(); i++) {
            sb.append(str1.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
        }
        return sb.toString();
    }
}
