/*
 * Room data access object for the raw_data table, with columns _id, timestamp, type_id, type and
 * data. The constructor compiles each write statement once, as an adapter or shared statement
 * bound to the same RoomDatabase. insert, reset and setKey then run these inside a transaction,
 * while find builds a pooled one-off query. Each method that touches the database first asserts it
 * is off the main thread, and save takes an Object that must be a RawDataEntity.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class RawDataDao extends Store {
    public final RoomDatabase __db;
    /**
     * Uses INSERT OR REPLACE, so inserting an entity whose _id already exists replaces that row
     * instead of failing.
     */
    public final EntityInsertionAdapter __insertionAdapterOfRawDataEntity;
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfRawDataEntity;
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfRawDataEntity;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByType;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RawDataDao(RoomDatabase __db) {
        this.__db = __db;
        __insertionAdapterOfRawDataEntity = new EntityInsertionAdapter(__db) {
            // Bind positions 1 to 5 follow the column order in createQuery; nullable text columns
            // get bindNull instead of a string.
            public void bindValues(SupportSQLiteStatement statement, RawDataEntity value) {
                statement.bindLong(1, value.getId());
                if (value.getTimestamp() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTimestamp());
                }
                statement.bindLong(3, value.getTypeId());
                if (value.getType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getType());
                }
                if (value.getData() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getData());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `raw_data` (`_id`,`timestamp`,`type_id`,`type`,`data`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindValues(statement, (RawDataEntity) value);
            }
        };
        __deletionAdapterOfRawDataEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `raw_data` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                statement.bindLong(1, ((RawDataEntity) value).getId());
            }
        };
        __updateAdapterOfRawDataEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `raw_data` SET `_id` = ?,`timestamp` = ?,`type_id` = ?,`type` = ?,`data` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                RawDataEntity entity = (RawDataEntity) value;
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getTimestamp());
                statement.bindLong(3, entity.getTypeId());
                statement.bindString(4, entity.getType());
                statement.bindString(5, entity.getData());
                // The _id is bound twice: position 1 sets the new value and position 6 selects the
                // row in the WHERE clause, so an update keeps the row's own id.
                statement.bindLong(6, entity.getId());
            }
        };
        __preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE treats % and _ in the bound value as wildcards, so a key of "gps%" would
                // delete every type starting with gps.
                return "DELETE FROM raw_data WHERE type LIKE ?";
            }
        };
        __preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM raw_data";
            }
        };
    }


    public void insert(RawDataEntity rawDataEntity) {
        // Room rejects this call on the main thread unless the database allows main-thread
        // queries.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfRawDataEntity.insert(rawDataEntity);
            // Marking success before endTransaction commits the insert; if the insert throws,
            // endTransaction runs without it and the transaction rolls back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // unnamed.Store
    public RawDataEntity find(long typeId, String typeGroup) {
        // Both filters use LIKE. type_id is bound as a number, and a null typeGroup binds NULL,
        // which LIKE never matches, so that call finds nothing.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM raw_data WHERE type_id LIKE ? AND type LIKE ?", 2);
        _statement.bindLong(1, typeId);
        if (typeGroup == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, typeGroup);
        }
        __db.assertNotMainThread();
        RawDataEntity _result = null;
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            // Only the first matching row is read; with no match, _result stays null and null is
            // returned.
            if (_cursor.moveToFirst()) {
                _result = new RawDataEntity();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setTimestamp(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp));
                _result.setTypeId(_cursor.getLong(_cursorIndexOfTypeId));
                _result.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                _result.setData(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData));
            }
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    public static List getRequiredConverters() {
        // No type converters are needed because every column is a plain long or string.
        return Collections.emptyList();
    }

    @Override // unnamed.Store
    public void reset() {
        this.__db.assertNotMainThread();
        // The shared statement is acquired before the transaction and released in finally, so
        // later calls can reuse the compiled statement.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override // unnamed.Store
    public void setKey(String key) {
        // Deletes every row whose type matches key with LIKE; a null key binds NULL and matches no
        // rows.
        this.__db.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByType.acquire();
        if (key == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, key);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override // unnamed.Store
    public void save(Object item) {
        // Any item that is not a RawDataEntity fails here with a ClassCastException.
        insert((RawDataEntity) item);
    }
}
