package unnamed;

/**
 * A compiled SQL statement that arguments are bound to.
 */
public interface SqliteStatement extends StatementBinder {
}
