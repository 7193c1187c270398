/*
 * Stores and reads LocationPoint rows in the `location` table through a RoomDatabase. The
 * constructor builds the insert, delete, update and delete-all statements once. insertAll and
 * deleteAll run their statement inside a transaction that commits only if no exception escapes.
 * queryLocations maps cursor rows back to new LocationPoint objects. Each method that touches the
 * database first asserts it is off the main thread, and delete and update select rows by `time`.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationDao_Impl extends LocationDao {
    /**
     * Shared by every statement and the source of the transaction calls.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertAdapter;
    public final EntityDeletionOrUpdateAdapter deleteAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public LocationDao_Impl(RoomDatabase database) {
        this.database = database;
        // Binds time, latitude and longitude to placeholders 1 to 3; a null timestamp becomes SQL
        // NULL. INSERT OR REPLACE replaces a row that conflicts on a unique key instead of
        // failing.
        this.insertAdapter = new EntityInsertionAdapter(database) {
            public void bindLocation(SupportSQLiteStatement statement, LocationPoint point) {
                if (point.getTimestamp() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, point.getTimestamp());
                }
                statement.bindDouble(2, point.getLatitude());
                statement.bindDouble(3, point.getLongitude());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `location` (`time`,`latitude`,`longitude`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindLocation(statement, (LocationPoint) entity);
            }
        };
        // Deletes by `time` alone, binding the point's timestamp to the single placeholder;
        // coordinates are not compared.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `location` WHERE `time` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                statement.bindString(1, ((LocationPoint) entity).getTimestamp());
            }
        };
        // The timestamp is bound twice: placeholder 1 sets `time` and placeholder 4 selects the
        // row, so the key value is written back unchanged. UPDATE OR ABORT undoes the statement on
        // a constraint violation.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `location` SET `time` = ?,`latitude` = ?,`longitude` = ? WHERE `time` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                LocationPoint point = (LocationPoint) entity;
                statement.bindString(1, point.getTimestamp());
                statement.bindDouble(2, point.getLatitude());
                statement.bindDouble(3, point.getLongitude());
                statement.bindString(4, point.getTimestamp());
            }
        };
        // Parameterless statement that empties the whole table.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM location";
            }
        };
    }

    /**
     * All points go in one transaction: setTransactionSuccessful runs only after insert returns,
     * so an exception lets endTransaction roll every row back.
     */
    public void insertAll(LocationPoint... points) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            this.insertAdapter.insert(points);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        this.database.assertNotMainThread();
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement returns to the pool even on failure.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }

    }

    @Override
    public List queryLocations(String time) {
        // The argument is a LIKE pattern, so a prefix followed by % matches many rows; a null
        // argument binds NULL, and LIKE NULL matches no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location WHERE time LIKE ?", 1);
        if(time == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, time);
        }

        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List locations;
        String timestamp;
        try {
            // Column indices are resolved once by name, throwing if a column is absent, so the
            // loop reads by index.
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            // Presized to the row count so the list does not grow in the loop.
            locations = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
                LocationPoint point = new LocationPoint();
                // `time` can be NULL because insert binds NULL for a missing timestamp, so it is
                // checked before getString.
                if(cursor.isNull(timeIndex)) {
                    timestamp = null;
                } else {
                    timestamp = cursor.getString(timeIndex);
                }

                point.setTimestamp(timestamp);
                point.setLatitude(cursor.getDouble(latitudeIndex));
                point.setLongitude(cursor.getDouble(longitudeIndex));
                locations.add(point);
            }
        } finally {
            // Cursor and pooled query are both released even if mapping throws.
            cursor.close();
            query.release();
        }

        return locations;
    }

    /**
     * No type converters are needed, so an immutable empty list is returned.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Array cast requires a LocationPoint[] at runtime; a plain Object[] throws ClassCastException
     * even when it holds LocationPoints.
     */
    @Override
    public void insert(Object[] items) {
        insertAll((LocationPoint[]) items);
    }
}
