/*
 * Escapes text into a quoted JSON string literal and appends it to the caller's StringBuilder.
 */
package unnamed;

/**
 * Writes strings as JSON string literals.
 */
public final class MsgPackString {
    private MsgPackString() {
    }

    /** Appends text in double quotes, escaping quotes, backslashes and control characters. */
    public static void appendQuoted(StringBuilder sb, String text) {
        // text must not be null; an empty string gives just the two quotes.
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '"':
                    // Example: the text a"b is written as a, then backslash and quote, then b, all
                    // between quotes.
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    // Any other control character becomes a backslash, u and four lowercase hex
                    // digits, so char 0x1b gives u001b after the backslash. Everything from 0x20
                    // up, including non-ASCII, is copied as is.
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        sb.append('"');
    }
}
