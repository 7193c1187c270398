package unnamed;

/**
 * A SQL query with its arguments, which it binds to a compiled statement.
 */
public interface SqlQuery {
    String getSql();

    void bindTo(StatementBinder statement);
}
