/*
 * Holds SQL text with optional positional arguments for a StatementBinder. bindTo hands the
 * arguments to the shared ARG_BINDER, which picks a bind call from each argument's runtime type.
 * Integer types and Boolean become longs, Float and Double become doubles, byte arrays become
 * blobs, and null becomes NULL. Any other type throws an IllegalArgumentException.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SimpleSQLiteQuery implements SqlQuery {
    public final String query;
    public final Object[] bindArgs;

    /**
     * The binder keeps no state, so one shared instance serves every query.
     */
    public static final ArgumentBinder ARG_BINDER = new ArgumentBinder(null);

    @SuppressWarnings("WeakerAccess")
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {
        Preconditions4.checkNotNullParameter(query, "query");

        this.query = query;
        this.bindArgs = bindArgs;
    }

    /**
     * With no arguments, bindTo binds nothing.
     */
    public SimpleSQLiteQuery(String query) {
        this(query, null);
    }

    @Override
    public void bindTo(StatementBinder statement) {
        Preconditions4.checkNotNullParameter(statement, "statement");
        ARG_BINDER.bindArgs(statement, this.bindArgs);
    }

    @Override
    public String getSql() {
        return this.query;
    }

    public static final class ArgumentBinder {

        /**
         * The marker argument is ignored; this just calls the no-argument constructor.
         */
        public ArgumentBinder(DefaultConstructorMarker marker) {
            this();
        }

        public ArgumentBinder() {
        }

        public final void bindArg(StatementBinder statement, int position, Object arg) {
            if (arg == null) {
                statement.bindNull(position);
            } else if (arg instanceof byte[]) {
                statement.bindBlob(position, (byte[]) arg);
            } else if (arg instanceof Float) {
                // A Float is widened to double, so it is stored like a Double.
                statement.bindDouble(position, ((Number) arg).floatValue());
            } else if (arg instanceof Double) {
                statement.bindDouble(position, ((Number) arg).doubleValue());
            } else if (arg instanceof Long) {
                statement.bindLong(position, ((Number) arg).longValue());
            } else if (arg instanceof Integer) {
                statement.bindLong(position, ((Number) arg).intValue());
            } else if (arg instanceof Short) {
                statement.bindLong(position, ((Number) arg).shortValue());
            } else if (arg instanceof Byte) {
                statement.bindLong(position, ((Number) arg).byteValue());
            } else if (arg instanceof String) {
                statement.bindString(position, (String) arg);
            } else if (arg instanceof Boolean) {
                // true binds as 1 and false as 0.
                statement.bindLong(position, ((Boolean) arg).booleanValue() ? 1 : 0);
            } else {
                throw new IllegalArgumentException("Cannot bind " + arg + " at index " + position + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
            }
        }

        public final void bindArgs(StatementBinder statement, Object[] bindArgs) {
            Preconditions4.checkNotNullParameter(statement, "statement");
            // A null array binds nothing, so the statement keeps any parameters it already has.
            if (bindArgs == null) return;

            // bind positions start at 1
            int length = bindArgs.length;
            int index = 0;
            while (index < length) {
                Object arg = bindArgs[index];
                // Incrementing before the call makes positions 1-based: {"a", 5} binds "a" at 1
                // and 5 at 2.
                index++;
                bindArg(statement, index, arg);
            }

        }
    }

}
