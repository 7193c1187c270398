/*
 * Builds the database file GameProvider.db for the application context and registers the migration
 * of every GygMigration value. It is the Function0 that GygDatabase's lazy instance calls once.
 */
package org.melriria.game.data.room;

import java.util.Iterator;

import org.melriria.game.MelriRiaApplication;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Lambda;
import unnamed.GygMigration;

public final class GygDatabaseFactory extends Lambda implements Function0 {
    public static final GygDatabaseFactory INSTANCE = new GygDatabaseFactory();

    @Override
    public final GygDatabase invoke() {
        MelriRiaApplication application = MelriRiaApplication.getInstance();
        RoomDatabase.Builder builder = Room.databaseBuilder(application, GygDatabase.class, "GameProvider.db");
        // With destructive fallback, an upgrade that no registered migration covers drops and
        // recreates the tables instead of failing to open.
        builder.fallbackToDestructiveMigration();
        Iterator iterator = ArrayIteratorKt.iterator(GygMigration.values());
        while (iterator.hasNext()) {
            builder.addMigrations(((GygMigration) iterator.next()).getMigration());
        }
        return (GygDatabase) builder.build();
    }

    public GygDatabaseFactory() {
        super(0);
    }
}
