package org.melriria.game.data.room;

import java.util.Iterator;

import org.melriria.game.MelriRiaApplication;

import unnamed.ArrayIterators;
import unnamed.DatabaseBase;
import unnamed.DatabaseBuilders;
import unnamed.GygMigration;
import unnamed.Initializer;
import unnamed.LambdaBase;

public final class GygDatabaseFactory extends LambdaBase implements Initializer {
    public static final GygDatabaseFactory INSTANCE = new GygDatabaseFactory();

    @Override
    public final GygDatabase invoke() {
        MelriRiaApplication application = MelriRiaApplication.getInstance();
        DatabaseBase.Builder builder = DatabaseBuilders.databaseBuilder(application, GygDatabase.class, "GameProvider.db");
        // When no registered migration covers a version step, the tables are dropped and recreated
        // and stored rows are lost.
        builder.fallbackToDestructiveMigration();
        // Every GygMigration constant is registered, so adding a constant there is enough to
        // include its migration.
        Iterator iterator = ArrayIterators.iterator(GygMigration.values());
        while (iterator.hasNext()) {
            builder.addMigrations(((GygMigration) iterator.next()).getMigration());
        }
        return (GygDatabase) builder.build();
    }

    public GygDatabaseFactory() {
        super(0);
    }
}
