/*
 * Implements the elevation DAO on a Room database. Inserts bind each point's geohash and height
 * into an insert-or-replace, so a repeated geohash overwrites the earlier row. Deletes reuse one
 * shared prepared statement, and lookups read only the first matching row. Each write runs in its
 * own transaction, which is ended in a finally block.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class ElevationDaoImpl extends ElevationDaoContract {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ElevationPoint> __insertionAdapterOfElevationPoint;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ElevationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfElevationPoint = new EntityInsertionAdapter<ElevationPoint>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `elevation` (`geo_hash`,`elevation`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ElevationPoint value) {
                stmt.bindString(1, value.getGeoHash());
                stmt.bindDouble(2, value.getElevation());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM elevation";
            }
        };
    }

    @Override
    public void insertAll(List<ElevationPoint> points) {
        // Room rejects this blocking call while a suspending transaction is open on the same
        // thread.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All points are written in one transaction, so an exception on any of them leaves
            // none written.
            __insertionAdapterOfElevationPoint.insert(points);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired here, and the release in the finally block returns it
        // even when the delete fails.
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

    @Override
    public double getElevation(String geoHash) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT elevation FROM elevation WHERE geo_hash = ?", 1);
        _statement.bindString(1, geoHash);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final double _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getDouble(0);
            } else {
                // A missing geohash returns 0, the same as a stored height of 0, so callers cannot
                // tell the two apart.
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because both columns are a plain string and a double.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
