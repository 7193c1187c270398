/*
 * Room implementation of the raw_blob DAO that inserts a RawBlob row, reads back the first row
 * matching a type id and a type, and empties the table. The insertion adapter and the delete
 * statement are built once in the constructor and reused by every call. Each write runs in its own
 * transaction, and each method first asserts that it is not inside a suspending transaction.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class RawBlobDaoImpl extends RawBlobDaoContract {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RawBlob> __insertionAdapterOfRawBlob;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RawBlobDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRawBlob = new EntityInsertionAdapter<RawBlob>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE replaces a row that clashes on a unique key instead of
                // failing; bind fills the five placeholders in this column order.
                return "INSERT OR REPLACE INTO `raw_blob` (`_id`,`timestamp`,`type_id`,`type`,`data`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RawBlob value) {
                // Parameter indexes start at 1 and must follow the column list of createQuery.
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getCreatedUtcTimestamp());
                stmt.bindLong(3, value.elementCount());
                stmt.bindString(4, value.getType());
                stmt.bindBlob(5, value.getData());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM raw_blob";
            }
        };
    }

    @Override
    public void insert(RawBlob blob) {
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached; if it throws,
        // endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfRawBlob.insert(blob);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public RawBlob query(long typeId, String type) {
        // The pooled query takes two arguments and must be released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM raw_blob WHERE type_id LIKE ? AND type LIKE ?", 2);
        _statement.bindLong(1, typeId);
        _statement.bindString(2, type);
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal and without copying the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once by name before reading, and a missing column
            // throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final RawBlob _result;
            // Only the first matching row is read, and no match returns null.
            if (_cursor.moveToFirst()) {
                _result = new RawBlob();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setCreatedUtcTimestamp(_cursor.getString(_cursorIndexOfTimestamp));
                _result.setTypeId(_cursor.getLong(_cursorIndexOfTypeId));
                _result.setType(_cursor.getString(_cursorIndexOfType));
                _result.setData(_cursor.getBlob(_cursorIndexOfData));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled statement is released, so the statement goes
            // back to the pool only after reading ends.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally after endTransaction, so it is returned even
        // if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * No type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
