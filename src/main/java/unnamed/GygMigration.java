package unnamed;

import androidx.room.migration.Migration;

/**
 * The schema steps of GygDatabase, each registered by GygDatabaseFactory. None is known for the
 * current version 8: older files are rebuilt by the factory's destructive fallback.
 */
public enum GygMigration {
    ;

    private final Migration migration;

    GygMigration(Migration migration) {
        this.migration = migration;
    }

    public final Migration getMigration() {
        return migration;
    }
}
