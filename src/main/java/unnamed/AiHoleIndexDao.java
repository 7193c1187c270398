/*
 * Stores PinState objects in the ai_hole_index table through Room and reads them back. The
 * constructor creates three entity adapters and one shared statement. Each binds PinState getters
 * to numbered placeholders in a fixed column order, and the two query methods read the same
 * columns back into the matching setters. The deletion and update adapters pick a row by
 * hole_index_id and entry_index. Every method first asserts it is off the main thread, and each
 * write runs in its own transaction.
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

/**
 * The Room adapter and List types are used raw, with casts to PinState where entities are bound,
 * so unchecked warnings are silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public final class AiHoleIndexDao extends AiHoleIndexDaoBase {

    /**
     * Shared by every adapter and query; all transactions and thread checks go through it.
     */
    public final RoomDatabase database;

    /**
     * Binds all fifteen columns with INSERT OR REPLACE, so a row that clashes with an existing
     * unique key overwrites that row instead of failing.
     */
    public final EntityInsertionAdapter insertAdapter;

    /**
     * Deletes by the two key columns only; the other fields of the PinState passed in are ignored.
     */
    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all fifteen columns of the row found by its current hole_index_id and entry_index.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Reusable DELETE for the whole table, borrowed with acquire and handed back with release.
     */
    public final SharedSQLiteStatement deleteAllAdapter;

    @Override
    public void insertAll(List list) {
        // Throws on the main thread, unless the database allows main-thread queries, before any
        // transaction is opened.
        database.assertNotMainThread();
        // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row written so far, so the list is stored
        // whole or not at all.
        database.beginTransaction();

        try {
            // Binds and executes the insert once per element; an empty list runs no statement and
            // commits an empty transaction.
            insertAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        database.assertNotMainThread();
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it is handed back even when the delete fails.
        final SupportSQLiteStatement statement = deleteAllAdapter.acquire();

        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllAdapter.release(statement);
        }
    }

    @Override
    public List getByHoleIndexId(long holeIndexId) {
        // With a bound integer and no wildcard characters, LIKE compares the text forms of both
        // values, so it matches rows whose hole_index_id equals the argument; the 1 is the
        // placeholder count.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT * FROM ai_hole_index WHERE hole_index_id LIKE ?",
            1
        );
        query.bindLong(1, holeIndexId);
        database.assertNotMainThread();
        // No cancellation signal is passed, so the query runs to completion once started.
        Cursor cursor = DBUtil.query(database, query, false, null);

        List<PinState> entity;

        try {
            // Column positions are looked up once by name before the loop; a missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            int columnHoleIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "hole_index_id");
            int columnEntryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_index");
            int columnPointX = CursorUtil.getColumnIndexOrThrow(cursor, "point_x");
            int columnPointY = CursorUtil.getColumnIndexOrThrow(cursor, "point_y");
            int columnTargetOneX = CursorUtil.getColumnIndexOrThrow(cursor, "target_one_x");
            int columnTargetOneY = CursorUtil.getColumnIndexOrThrow(cursor, "target_one_y");
            int columnTargetTwoX = CursorUtil.getColumnIndexOrThrow(cursor, "target_two_x");
            int columnTargetTwoY = CursorUtil.getColumnIndexOrThrow(cursor, "target_two_y");
            int columnTargetThreeX = CursorUtil.getColumnIndexOrThrow(cursor, "target_three_x");
            int columnTargetThreeY = CursorUtil.getColumnIndexOrThrow(cursor, "target_three_y");
            int columnClubOne = CursorUtil.getColumnIndexOrThrow(cursor, "club_one");
            int columnClubTwo = CursorUtil.getColumnIndexOrThrow(cursor, "club_two");
            int columnClubThree = CursorUtil.getColumnIndexOrThrow(cursor, "club_three");
            int columnPutts = CursorUtil.getColumnIndexOrThrow(cursor, "putts");
            int columnGfcId = CursorUtil.getColumnIndexOrThrow(cursor, "gfc_id");

            // Sized to the row count; when nothing matches, the loop never runs and an empty list,
            // not null, is returned.
            entity = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                PinState pinState = new PinState();

                // Each column goes to the setter whose getter fills the same placeholder in
                // bindEntity, for example point_x to setCenterLat and target_one_x to
                // setPoint0Lng. Changing one side without the other swaps values on a round trip.
                pinState.setTimestamp(cursor.getLong(columnHoleIndexId));
                pinState.setMode(cursor.getInt(columnEntryIndex));
                pinState.setCenterLat(cursor.getDouble(columnPointX));
                pinState.setCenterLng(cursor.getDouble(columnPointY));
                pinState.setPoint0Lng(cursor.getDouble(columnTargetOneX));
                pinState.setPoint0Lat(cursor.getDouble(columnTargetOneY));
                pinState.setPoint1Lng(cursor.getDouble(columnTargetTwoX));
                pinState.setPoint1Lat(cursor.getDouble(columnTargetTwoY));
                pinState.setPoint2Lng(cursor.getDouble(columnTargetThreeX));
                pinState.setPoint2Lat(cursor.getDouble(columnTargetThreeY));
                pinState.setValue0(cursor.getInt(columnClubOne));
                pinState.setValue1(cursor.getInt(columnClubTwo));
                pinState.setValue2(cursor.getInt(columnClubThree));
                pinState.setScale(cursor.getDouble(columnPutts));
                pinState.setKind(cursor.getInt(columnGfcId));

                entity.add(pinState);
            }
        } finally {
            // Runs even when a column lookup or read throws, so on every path the cursor is closed
            // and the query object goes back to Room's pool.
            cursor.close();
            query.release();
        }

        return entity;
    }

    @Override
    public List getByHoleIndexIdAndGfcId(long holeIndexId, int gfcId) {
        // Same LIKE match on hole_index_id as the single-key query, narrowed by an exact match on
        // gfc_id; the 2 is the placeholder count.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
            "SELECT * FROM ai_hole_index WHERE hole_index_id LIKE ? AND gfc_id == ?",
            2
        );
        query.bindLong(1, holeIndexId);
        // The int gfcId widens to long for binding and fills the gfc_id test.
        query.bindLong(2, gfcId);
        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);

        List<PinState> entity;

        try {
            int columnHoleIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "hole_index_id");
            int columnEntryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entry_index");
            int columnPointX = CursorUtil.getColumnIndexOrThrow(cursor, "point_x");
            int columnPointY = CursorUtil.getColumnIndexOrThrow(cursor, "point_y");
            int columnTargetOneX = CursorUtil.getColumnIndexOrThrow(cursor, "target_one_x");
            int columnTargetOneY = CursorUtil.getColumnIndexOrThrow(cursor, "target_one_y");
            int columnTargetTwoX = CursorUtil.getColumnIndexOrThrow(cursor, "target_two_x");
            int columnTargetTwoY = CursorUtil.getColumnIndexOrThrow(cursor, "target_two_y");
            int columnTargetThreeX = CursorUtil.getColumnIndexOrThrow(cursor, "target_three_x");
            int columnTargetThreeY = CursorUtil.getColumnIndexOrThrow(cursor, "target_three_y");
            int columnClubOne = CursorUtil.getColumnIndexOrThrow(cursor, "club_one");
            int columnClubTwo = CursorUtil.getColumnIndexOrThrow(cursor, "club_two");
            int columnClubThree = CursorUtil.getColumnIndexOrThrow(cursor, "club_three");
            int columnPutts = CursorUtil.getColumnIndexOrThrow(cursor, "putts");
            int columnGfcId = CursorUtil.getColumnIndexOrThrow(cursor, "gfc_id");

            // The row mapping below repeats getByHoleIndexId, so a column change must be made in
            // both methods and in the adapters.
            entity = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                PinState pinState = new PinState();

                pinState.setTimestamp(cursor.getLong(columnHoleIndexId));
                pinState.setMode(cursor.getInt(columnEntryIndex));
                pinState.setCenterLat(cursor.getDouble(columnPointX));
                pinState.setCenterLng(cursor.getDouble(columnPointY));
                pinState.setPoint0Lng(cursor.getDouble(columnTargetOneX));
                pinState.setPoint0Lat(cursor.getDouble(columnTargetOneY));
                pinState.setPoint1Lng(cursor.getDouble(columnTargetTwoX));
                pinState.setPoint1Lat(cursor.getDouble(columnTargetTwoY));
                pinState.setPoint2Lng(cursor.getDouble(columnTargetThreeX));
                pinState.setPoint2Lat(cursor.getDouble(columnTargetThreeY));
                pinState.setValue0(cursor.getInt(columnClubOne));
                pinState.setValue1(cursor.getInt(columnClubTwo));
                pinState.setValue2(cursor.getInt(columnClubThree));
                pinState.setScale(cursor.getDouble(columnPutts));
                pinState.setKind(cursor.getInt(columnGfcId));

                entity.add(pinState);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return entity;
    }

    /**
     * All four statements share this database, so they run inside the transactions that the
     * methods above open on it.
     */
    public AiHoleIndexDao(RoomDatabase database) {
        this.database = database;

        this.insertAdapter = new EntityInsertionAdapter(database) {

            // Placeholder n takes the nth column named in createQuery, for example 14 is putts
            // from getScale and 15 is gfc_id from getKind.
            public void bindEntity(SupportSQLiteStatement statement, PinState pinState) {
                statement.bindLong(1, pinState.getTimestamp());
                statement.bindLong(2, pinState.getMode());
                statement.bindDouble(3, pinState.getCenterLat());
                statement.bindDouble(4, pinState.getCenterLng());
                statement.bindDouble(5, pinState.getPoint0Lng());
                statement.bindDouble(6, pinState.getPoint0Lat());
                statement.bindDouble(7, pinState.getPoint1Lng());
                statement.bindDouble(8, pinState.getPoint1Lat());
                statement.bindDouble(9, pinState.getPoint2Lng());
                statement.bindDouble(10, pinState.getPoint2Lat());
                statement.bindLong(11, pinState.getValue0());
                statement.bindLong(12, pinState.getValue1());
                statement.bindLong(13, pinState.getValue2());
                statement.bindDouble(14, pinState.getScale());
                statement.bindLong(15, pinState.getKind());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `ai_hole_index` (`hole_index_id`,`entry_index`,`point_x`,`point_y`,`target_one_x`,`target_one_y`,`target_two_x`,`target_two_y`,`target_three_x`,`target_three_y`,`club_one`,`club_two`,`club_three`,`putts`,`gfc_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                // Room calls bind for each entity of the list, and the cast makes any element that
                // is not a PinState throw ClassCastException during insertAll.
                bindEntity(statement, (PinState) entity);
            }

        };

        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            
            @Override
            public String createQuery() {
                return "DELETE FROM `ai_hole_index` WHERE `hole_index_id` = ? AND `entry_index` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                statement.bindLong(1, ((PinState) entity).getTimestamp());
                statement.bindLong(2, ((PinState) entity).getMode());
            }

        };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement with an exception
                // instead of replacing or skipping rows.
                return "UPDATE OR ABORT `ai_hole_index` SET `hole_index_id` = ?,`entry_index` = ?,`point_x` = ?,`point_y` = ?,`target_one_x` = ?,`target_one_y` = ?,`target_two_x` = ?,`target_two_y` = ?,`target_three_x` = ?,`target_three_y` = ?,`club_one` = ?,`club_two` = ?,`club_three` = ?,`putts` = ?,`gfc_id` = ? WHERE `hole_index_id` = ? AND `entry_index` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                PinState pinState = (PinState) entity;
                statement.bindLong(1, pinState.getTimestamp());
                statement.bindLong(2, pinState.getMode());
                statement.bindDouble(3, pinState.getCenterLat());
                statement.bindDouble(4, pinState.getCenterLng());
                statement.bindDouble(5, pinState.getPoint0Lng());
                statement.bindDouble(6, pinState.getPoint0Lat());
                statement.bindDouble(7, pinState.getPoint1Lng());
                statement.bindDouble(8, pinState.getPoint1Lat());
                statement.bindDouble(9, pinState.getPoint2Lng());
                statement.bindDouble(10, pinState.getPoint2Lat());
                statement.bindLong(11, pinState.getValue0());
                statement.bindLong(12, pinState.getValue1());
                statement.bindLong(13, pinState.getValue2());
                statement.bindDouble(14, pinState.getScale());
                statement.bindLong(15, pinState.getKind());
                // Placeholders 16 and 17 feed the WHERE clause from the same getters as 1 and 2. A
                // PinState with timestamp 7 and mode 2 updates the row keyed 7, 2 and writes those
                // same key values back, so the key never changes through this adapter.
                statement.bindLong(16, pinState.getTimestamp());
                statement.bindLong(17, pinState.getMode());
            }
        };

        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row of ai_hole_index is removed.
                return "DELETE FROM ai_hole_index";
            }
        };
    }

    /**
     * Returns an empty, immutable list: every column binds as a long, int or double, so no type
     * converters are named.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
