/*
 * Adapts an Android SQLiteProgram to StatementBinder by forwarding each bind call and close to it
 * unchanged.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

public class SqliteStatementBinder implements StatementBinder {
    public final SQLiteProgram delegate;

    /**
     * Indices go straight to SQLiteProgram, where the first parameter is 1.
     */
    public SqliteStatementBinder(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindBlob(int index,  byte[] value) {
        // SQLiteProgram rejects a null value with IllegalArgumentException; pass null through
        // bindNull instead.
        this.delegate.bindBlob(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        this.delegate.bindLong(index, value);
    }

    @Override
    public void bindString(int index,  String value) {
        // A null string is rejected here the same way.
        this.delegate.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        this.delegate.bindNull(index);
    }

    @Override
    public void close() {
        this.delegate.close();
    }
}
