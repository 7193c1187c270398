package unnamed;

/**
 * One token that JavaTokenizer read: its type and value, and the token after it.
 */
public class Token {
    public Token next;
    public int type;
    public long longValue;
    public double doubleValue;
    public String stringValue;
}
