package org.melriria.game.data.room;

import unnamed.AiHoleIndexDaoContract;
import unnamed.DatabaseBase;
import unnamed.ElevationDaoContract;
import unnamed.LazyFactory;
import unnamed.LazyValue;
import unnamed.LocationDaoContract;
import unnamed.RawBlobDaoContract;
import unnamed.RawDataDaoContract;
import unnamed.WeatherDaoContract;

/**
 * The abstract DAO getters are implemented by GygDatabase_Impl.
 */
public abstract class GygDatabase extends DatabaseBase {
    public static final Companion Companion = new Companion();
    /**
     * Built by GygDatabaseFactory; both getInstance methods read the database through this value.
     */
    public static final LazyValue databaseLazy = LazyFactory.create(GygDatabaseFactory.INSTANCE);

    public static final LazyValue getDatabaseLazy() {
        return databaseLazy;
    }

    public static final GygDatabase getInstance() {
        return Companion.getInstance();
    }

    public abstract AiHoleIndexDaoContract aiHoleIndexDao();

    public abstract ElevationDaoContract elevationDao();

    public abstract LocationDaoContract locationDao();

    public abstract RawBlobDaoContract rawBlobDao();

    public abstract RawDataDaoContract rawDataDao();

    public abstract WeatherDaoContract weatherDao();

    public static final class Companion {
        public Companion() {}

        public final GygDatabase getInstance() {
            return (GygDatabase) GygDatabase.getDatabaseLazy().getValue();
        }
    }

}
