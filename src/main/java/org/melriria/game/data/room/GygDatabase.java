/*
 * Declares the Room database's DAO accessors and a process-wide instance. getInstance goes through
 * Companion to a Kotlin Lazy built from GygDatabaseFactory, so the database is built on first use
 * and the same object is returned afterwards.
 */
package org.melriria.game.data.room;

import androidx.room.RoomDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.AiHoleIndexDaoBase;
import unnamed.ElevationDaoContract;
import unnamed.LocationDao;
import unnamed.RawBlobDaoContract;
import unnamed.Store;
import unnamed.WeatherDaoContract;

public abstract class GygDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion();
    /**
     * LazyKt.lazy initializes under synchronization, so concurrent first calls still build only
     * one database.
     */
    public static final Lazy databaseLazy = LazyKt.lazy(GygDatabaseFactory.INSTANCE);

    public static final Lazy getDatabaseLazy() {
        return databaseLazy;
    }

    public static final GygDatabase getInstance() {
        return Companion.getInstance();
    }

    public abstract AiHoleIndexDaoBase aiHoleIndexDao();

    public abstract ElevationDaoContract elevationDao();

    public abstract LocationDao locationDao();

    public abstract RawBlobDaoContract rawBlobDao();

    public abstract Store rawDataDao();

    public abstract WeatherDaoContract weatherDao();

    public static final class Companion {
        public Companion() {}

        public final GygDatabase getInstance() {
            return (GygDatabase) GygDatabase.getDatabaseLazy().getValue();
        }
    }

}
