/*
 * Concrete Room database behind GygDatabase. It creates, drops and validates six tables, feeds
 * them to the invalidation tracker, clears them in one transaction, and hands out one DAO of each
 * kind, created on first request. createOpenHelper packs the schema callbacks, the version and the
 * identity hashes into a RoomOpenHelper. The configured SQLite helper factory calls that helper
 * when the file is created, opened or upgraded.
 */
package org.melriria.game.data.room;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import unnamed.AiHoleIndexDao;
import unnamed.AiHoleIndexDaoBase;
import unnamed.ElevationDaoContract;
import unnamed.ElevationDaoImpl;
import unnamed.LocationDao;
import unnamed.LocationDao_Impl;
import unnamed.NullGuard;
import unnamed.RawBlobDaoContract;
import unnamed.RawBlobDaoImpl;
import unnamed.RawDataDao;
import unnamed.Store;
import unnamed.WeatherDaoContract;
import unnamed.WeatherDaoImpl;

public final class GygDatabase_Impl extends GygDatabase {
  /**
   * Each DAO field is volatile so that the unlocked null check in its getter sees a fully built
   * instance published by another thread.
   */
  public volatile Store _rawDataDao;

  public volatile RawBlobDaoContract _rawBlobDao;

  public volatile AiHoleIndexDaoBase _aiHoleIndexDao;

  public volatile WeatherDaoContract _weatherDao;

  public volatile ElevationDaoContract _elevationDao;

  public volatile LocationDao _locationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(8) sets schema version 8. The two strings after the delegate are the identity hash
    // checked against room_master_table and a legacy hash that Room also accepts. On upgrade, Room
    // runs migrations and then onValidateSchema.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo expectations in
        // onValidateSchema, or a freshly created database would fail its own check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_data` (`_id` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `type_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `raw_blob` (`_id` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `type_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`_id`))");
        // A row is identified by hole_index_id and entry_index together, so one hole index holds
        // many entries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ai_hole_index` (`hole_index_id` INTEGER NOT NULL, `entry_index` INTEGER NOT NULL, `point_x` REAL NOT NULL, `point_y` REAL NOT NULL, `target_one_x` REAL NOT NULL, `target_one_y` REAL NOT NULL, `target_two_x` REAL NOT NULL, `target_two_y` REAL NOT NULL, `target_three_x` REAL NOT NULL, `target_three_y` REAL NOT NULL, `club_one` INTEGER NOT NULL, `club_two` INTEGER NOT NULL, `club_three` INTEGER NOT NULL, `putts` REAL NOT NULL, `gfc_id` INTEGER NOT NULL, PRIMARY KEY(`hole_index_id`, `entry_index`))");
        // This index must match the TableInfo.Index expected during validation: same name,
        // non-unique, the single column gfc_id, ascending.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_hole_index_gfc_id` ON `ai_hole_index` (`gfc_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `weather` (`time` INTEGER NOT NULL, `icon` TEXT NOT NULL, `summary` TEXT NOT NULL, `temperature` REAL NOT NULL, `humidity` REAL NOT NULL, `pressure` REAL NOT NULL, `wind_speed` REAL NOT NULL, `wind_bearing` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        // elevation is keyed by the TEXT geo_hash and location by the TEXT time, so inserting an
        // existing key conflicts with the stored row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `elevation` (`geo_hash` TEXT NOT NULL, `elevation` REAL NOT NULL, PRIMARY KEY(`geo_hash`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`time` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`time`))");
        // Room reads this table on each open and compares the stored hash with the expected ones,
        // throwing if none matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below; the two are kept
        // in step by hand.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '224bf7e3d7c5d8a5029eefe062c83c09')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Destructive fallback calls this before createAllTables rebuilds the tables.
        // room_master_table is not dropped; the INSERT OR REPLACE in createAllTables overwrites
        // its row.
        _db.execSQL("DROP TABLE IF EXISTS `raw_data`");
        _db.execSQL("DROP TABLE IF EXISTS `raw_blob`");
        _db.execSQL("DROP TABLE IF EXISTS `ai_hole_index`");
        _db.execSQL("DROP TABLE IF EXISTS `weather`");
        _db.execSQL("DROP TABLE IF EXISTS `elevation`");
        _db.execSQL("DROP TABLE IF EXISTS `location`");
        // registered callbacks are not supported; fail if any is present
        if (mCallbacks != null && mCallbacks.size() > 0) {
          NullGuard.requireNull(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null && mCallbacks.size() > 0) {
          NullGuard.requireNull(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database on the RoomDatabase before the invalidation tracker sets up
        // its change tracking on it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null && mCallbacks.size() > 0) {
          NullGuard.requireNull(mCallbacks.get(0));
          throw null;
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        //nothing to do here
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers that migrations may leave behind; none of the six tables here
        // is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo for one table and compares it with what is in
        // the file. The first mismatch returns a failure, which Room reports as a migration error.
        final HashMap<String, TableInfo.Column> _columnsRawData = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, SQL type, NOT NULL, position in the primary key (0 when not
        // part of it), default value and a further library flag. Here _id is position 1 of a
        // one-column key.
        _columnsRawData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsRawData.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsRawData.put("type_id", new TableInfo.Column("type_id", "INTEGER", true, 0, null, 1));
        _columnsRawData.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsRawData.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        // Empty sets mean no foreign keys and no indices are expected on raw_data.
        final HashSet _foreignKeysRawData = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesRawData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawData = new TableInfo("raw_data", _columnsRawData, _foreignKeysRawData, _indicesRawData);
        // TableInfo.read inspects the table as it exists in the file: its columns, foreign keys
        // and indices.
        final TableInfo _existingRawData = TableInfo.read(_db, "raw_data");
        if (! _infoRawData.equals(_existingRawData)) {
          // The message names the table and its entity class and prints both definitions, so a
          // faulty migration step can be traced.
          return new RoomOpenHelper.ValidationResult(false, "raw_data(org.melriria.game.data.room.entity.RawData).\n"
                  + " Expected:\n" + _infoRawData + "\n"
                  + " Found:\n" + _existingRawData);
        }
        final HashMap<String, TableInfo.Column> _columnsRawBlob = new HashMap<String, TableInfo.Column>(5);
        _columnsRawBlob.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsRawBlob.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
        _columnsRawBlob.put("type_id", new TableInfo.Column("type_id", "INTEGER", true, 0, null, 1));
        _columnsRawBlob.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        // raw_blob differs from raw_data only in data being BLOB instead of TEXT.
        _columnsRawBlob.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, 1));
        final HashSet _foreignKeysRawBlob = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesRawBlob = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawBlob = new TableInfo("raw_blob", _columnsRawBlob, _foreignKeysRawBlob, _indicesRawBlob);
        final TableInfo _existingRawBlob = TableInfo.read(_db, "raw_blob");
        if (! _infoRawBlob.equals(_existingRawBlob)) {
          return new RoomOpenHelper.ValidationResult(false, "raw_blob(org.melriria.game.data.room.entity.RawBlob).\n"
                  + " Expected:\n" + _infoRawBlob + "\n"
                  + " Found:\n" + _existingRawBlob);
        }
        final HashMap<String, TableInfo.Column> _columnsAiHoleIndex = new HashMap<String, TableInfo.Column>(15);
        _columnsAiHoleIndex.put("hole_index_id", new TableInfo.Column("hole_index_id", "INTEGER", true, 1, null, 1));
        // entry_index is position 2 and hole_index_id position 1, matching PRIMARY
        // KEY(hole_index_id, entry_index) in that order. Swapping the positions would fail against
        // tables made by createAllTables.
        _columnsAiHoleIndex.put("entry_index", new TableInfo.Column("entry_index", "INTEGER", true, 2, null, 1));
        _columnsAiHoleIndex.put("point_x", new TableInfo.Column("point_x", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("point_y", new TableInfo.Column("point_y", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_one_x", new TableInfo.Column("target_one_x", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_one_y", new TableInfo.Column("target_one_y", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_two_x", new TableInfo.Column("target_two_x", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_two_y", new TableInfo.Column("target_two_y", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_three_x", new TableInfo.Column("target_three_x", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("target_three_y", new TableInfo.Column("target_three_y", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("club_one", new TableInfo.Column("club_one", "INTEGER", true, 0, null, 1));
        _columnsAiHoleIndex.put("club_two", new TableInfo.Column("club_two", "INTEGER", true, 0, null, 1));
        _columnsAiHoleIndex.put("club_three", new TableInfo.Column("club_three", "INTEGER", true, 0, null, 1));
        _columnsAiHoleIndex.put("putts", new TableInfo.Column("putts", "REAL", true, 0, null, 1));
        _columnsAiHoleIndex.put("gfc_id", new TableInfo.Column("gfc_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysAiHoleIndex = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesAiHoleIndex = new HashSet<TableInfo.Index>(1);
        // Expects the non-unique ascending gfc_id index created in createAllTables.
        _indicesAiHoleIndex.add(new TableInfo.Index("index_ai_hole_index_gfc_id", false, Arrays.asList("gfc_id"), Arrays.asList("ASC")));
        final TableInfo _infoAiHoleIndex = new TableInfo("ai_hole_index", _columnsAiHoleIndex, _foreignKeysAiHoleIndex, _indicesAiHoleIndex);
        final TableInfo _existingAiHoleIndex = TableInfo.read(_db, "ai_hole_index");
        if (! _infoAiHoleIndex.equals(_existingAiHoleIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_hole_index(org.melriria.game.data.room.entity.AiHoleIndex).\n"
                  + " Expected:\n" + _infoAiHoleIndex + "\n"
                  + " Found:\n" + _existingAiHoleIndex);
        }
        final HashMap<String, TableInfo.Column> _columnsWeather = new HashMap<String, TableInfo.Column>(8);
        // weather is keyed by an INTEGER time, while location below keys on a TEXT time. A
        // migration must keep the two types distinct.
        _columnsWeather.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
        _columnsWeather.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        _columnsWeather.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, 1));
        _columnsWeather.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, 1));
        _columnsWeather.put("humidity", new TableInfo.Column("humidity", "REAL", true, 0, null, 1));
        _columnsWeather.put("pressure", new TableInfo.Column("pressure", "REAL", true, 0, null, 1));
        _columnsWeather.put("wind_speed", new TableInfo.Column("wind_speed", "REAL", true, 0, null, 1));
        _columnsWeather.put("wind_bearing", new TableInfo.Column("wind_bearing", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWeather = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesWeather = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeather = new TableInfo("weather", _columnsWeather, _foreignKeysWeather, _indicesWeather);
        final TableInfo _existingWeather = TableInfo.read(_db, "weather");
        if (! _infoWeather.equals(_existingWeather)) {
          return new RoomOpenHelper.ValidationResult(false, "weather(org.melriria.game.data.room.entity.Weather).\n"
                  + " Expected:\n" + _infoWeather + "\n"
                  + " Found:\n" + _existingWeather);
        }
        final HashMap<String, TableInfo.Column> _columnsElevation = new HashMap<String, TableInfo.Column>(2);
        _columnsElevation.put("geo_hash", new TableInfo.Column("geo_hash", "TEXT", true, 1, null, 1));
        _columnsElevation.put("elevation", new TableInfo.Column("elevation", "REAL", true, 0, null, 1));
        final HashSet _foreignKeysElevation = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesElevation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElevation = new TableInfo("elevation", _columnsElevation, _foreignKeysElevation, _indicesElevation);
        final TableInfo _existingElevation = TableInfo.read(_db, "elevation");
        if (! _infoElevation.equals(_existingElevation)) {
          return new RoomOpenHelper.ValidationResult(false, "elevation(org.melriria.game.data.room.entity.Elevation).\n"
                  + " Expected:\n" + _infoElevation + "\n"
                  + " Found:\n" + _existingElevation);
        }
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(3);
        _columnsLocation.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, 1));
        _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        final HashSet _foreignKeysLocation = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocation = new TableInfo("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(_db, "location");
        if (! _infoLocation.equals(_existingLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "location(org.melriria.game.data.room.entity.Location).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "224bf7e3d7c5d8a5029eefe062c83c09", "220695a6e567f1eb303aa68782cfe4eb");
    // The open helper is set as the SQLite callback. The factory's helper then calls back into
    // table creation, migration and validation when the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // Uses the factory set on the builder. The file name comes from the configuration, which is
    // GameProvider.db when the database is built through GygDatabaseFactory.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the deletes
    // and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes run in one transaction, so a failure part way leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `raw_data`");
      _db.execSQL("DELETE FROM `raw_blob`");
      _db.execSQL("DELETE FROM `ai_hole_index`");
      _db.execSQL("DELETE FROM `weather`");
      _db.execSQL("DELETE FROM `elevation`");
      _db.execSQL("DELETE FROM `location`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even after a failed delete. A full WAL checkpoint writes changes into the main
      // file, and then VACUUM shrinks it. SQLite refuses VACUUM inside a transaction, so the
      // inTransaction check skips it while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, observers are notified only for changes to the six listed
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "raw_data","raw_blob","ai_hole_index","weather","elevation","location");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO type to the converter classes its implementation declares; Room checks these
    // against the converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(Store.class, RawDataDao.getRequiredConverters());
    _typeConvertersMap.put(RawBlobDaoContract.class, RawBlobDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AiHoleIndexDaoBase.class, AiHoleIndexDao.getRequiredConverters());
    _typeConvertersMap.put(WeatherDaoContract.class, WeatherDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ElevationDaoContract.class, ElevationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LocationDao.class, LocationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations, so upgrades rely only on migrations added to the
    // builder and its destructive fallback.
    return new HashSet<>();
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Store rawDataDao() {
    // The volatile read returns an existing DAO without locking, and the second check under the
    // lock stops two threads from each building one. The other five DAO getters follow the same
    // pattern.
    if (_rawDataDao != null) {
      return _rawDataDao;
    } else {
      synchronized(this) {
        if(_rawDataDao == null) {
          _rawDataDao = new RawDataDao(this);
        }
        return _rawDataDao;
      }
    }
  }

  @Override
  public RawBlobDaoContract rawBlobDao() {
    if (_rawBlobDao != null) {
      return _rawBlobDao;
    } else {
      synchronized(this) {
        if(_rawBlobDao == null) {
          _rawBlobDao = new RawBlobDaoImpl(this);
        }
        return _rawBlobDao;
      }
    }
  }

  @Override
  public AiHoleIndexDaoBase aiHoleIndexDao() {
    if (_aiHoleIndexDao != null) {
      return _aiHoleIndexDao;
    } else {
      synchronized(this) {
        if(_aiHoleIndexDao == null) {
          _aiHoleIndexDao = new AiHoleIndexDao(this);
        }
        return _aiHoleIndexDao;
      }
    }
  }

  @Override
  public WeatherDaoContract weatherDao() {
    if (_weatherDao != null) {
      return _weatherDao;
    } else {
      synchronized(this) {
        if(_weatherDao == null) {
          _weatherDao = new WeatherDaoImpl(this);
        }
        return _weatherDao;
      }
    }
  }

  @Override
  public ElevationDaoContract elevationDao() {
    if (_elevationDao != null) {
      return _elevationDao;
    } else {
      synchronized(this) {
        if(_elevationDao == null) {
          _elevationDao = new ElevationDaoImpl(this);
        }
        return _elevationDao;
      }
    }
  }

  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }
}
