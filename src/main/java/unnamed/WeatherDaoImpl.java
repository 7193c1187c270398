/*
 * Implements the weather DAO on Room. insertAll writes samples through a compiled
 * insert-or-replace statement, deleteAll empties the table through a shared reusable statement,
 * and queryBefore reads the newest row at or before a time into a WeatherSample. Each write runs
 * in its own transaction, and every method first asserts that it is not inside a suspending
 * transaction.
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

public final class WeatherDaoImpl extends WeatherDaoContract {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<WeatherSample> __insertionAdapterOfWeatherSample;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public WeatherDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWeatherSample = new EntityInsertionAdapter<WeatherSample>(__db) {
            @Override
            public String createQuery() {
                // A sample that conflicts with an existing row's key replaces that row instead of
                // aborting the whole batch.
                return "INSERT OR REPLACE INTO `weather` (`time`,`icon`,`summary`,`temperature`,`humidity`,`pressure`,`wind_speed`,`wind_bearing`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherSample value) {
                // Bind positions are 1-based and follow the column list above; the sample's wind
                // direction goes into the wind_bearing column.
                stmt.bindLong(1, value.getTime());
                // icon and summary are bound with no null check, so both must be non-null; a null
                // string makes bindString throw.
                stmt.bindString(2, value.getIcon());
                stmt.bindString(3, value.getSummary());
                stmt.bindDouble(4, value.getTemperature());
                stmt.bindDouble(5, value.getHumidity());
                stmt.bindDouble(6, value.getPressure());
                stmt.bindDouble(7, value.getWindSpeed());
                stmt.bindLong(8, value.getWindDirection());
            }
        };
        // SharedSQLiteStatement keeps one compiled statement that acquire borrows and release
        // returns.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM weather";
            }
        };
    }

    @Override
    public void insertAll(List<WeatherSample> samples) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An empty list inserts nothing and commits an empty transaction.
            __insertionAdapterOfWeatherSample.insert(samples);
            // Only once this flag is set does endTransaction commit; if insert throws, every row
            // of the batch is rolled back, so a list is stored whole or not at all.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in finally, so it
        // is returned even when the delete throws.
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
    public WeatherSample queryBefore(long time) {
        // DESC with LIMIT 1 picks the newest row with time <= the argument. For example, with rows
        // at 1000 and 2000, a time of 1500 returns the one at 1000; with no row at or before the
        // time, the result is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM weather WHERE time <= ? ORDER BY time DESC LIMIT 1", 1);
        _statement.bindLong(1, time);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor to be read directly, without first copying it into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are looked up by name once; getColumnIndexOrThrow throws if the table
            // lacks a column.
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
            final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_speed");
            final int _cursorIndexOfWindBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "wind_bearing");
            final WeatherSample _result;
            // moveToFirst is false on an empty result, which gives null instead of an exception.
            if (_cursor.moveToFirst()) {
                _result = new WeatherSample();
                _result.setTime(_cursor.getLong(_cursorIndexOfTime));
                _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
                _result.setSummary(_cursor.getString(_cursorIndexOfSummary));
                _result.setTemperature(_cursor.getDouble(_cursorIndexOfTemperature));
                _result.setHumidity(_cursor.getDouble(_cursorIndexOfHumidity));
                _result.setPressure(_cursor.getDouble(_cursorIndexOfPressure));
                _result.setWindSpeed(_cursor.getDouble(_cursorIndexOfWindSpeed));
                // wind_bearing maps back to windDirection, the reverse of the binding in
                // insertAll.
                _result.setWindDirection(_cursor.getInt(_cursorIndexOfWindBearing));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, because every column binds directly as a long, double or
        // String.
        return Collections.emptyList();
    }
}
