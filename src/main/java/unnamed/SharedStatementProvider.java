/*
 * Hands out compiled statements for the subclass's getSql. One statement is compiled lazily and
 * shared, and inUse marks whether a caller currently holds it. acquire returns that shared
 * statement when the flag was free and otherwise compiles a new one. releaseStatement frees the
 * flag only when the shared statement comes back, so each acquire should be paired with a release.
 */
package unnamed;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatementProvider {

    public final Database database;
    public final AtomicBoolean inUse;
    public final Lazy lazyStatement;

    public SharedStatementProvider(final Database database) {
        super();
        Preconditions4.requireNotNullParameter(database, "database");
        this.database = database;
        this.inUse = new AtomicBoolean(false);
        this.lazyStatement = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return createStatementFrom(SharedStatementProvider.this);
            }
        });
    }

    public static final SqliteStatement createStatementFrom(final SharedStatementProvider provider) {
        return provider.createStatement();
    }

    public final SqliteStatement createStatement() {
        String sql = this.getSql();
        return this.database.compileStatement(sql);
    }

    public SqliteStatement acquire() {
        this.ensureOpen();
        // compareAndSet lets only one caller claim the shared statement at a time, while
        // concurrent callers each get a fresh compile.
        return selectStatement(this.inUse.compareAndSet(false, true));
    }

    public final SqliteStatement selectStatement(final boolean canUse) {
        return canUse ? cachedStatement() : createStatement();
    }

    public void releaseStatement(final SqliteStatement statement) {
        Preconditions4.requireNotNullParameter(statement, "statement");
        // This is an identity check, so returning a freshly compiled statement leaves the flag
        // untouched.
        if ((statement == cachedStatement())) {
            this.inUse.set(false);
        }

    }

    public void ensureOpen() {
        this.database.assertNotMainThread();
    }

    public abstract String getSql();

    public final SqliteStatement cachedStatement() {
        return (SqliteStatement) (this.lazyStatement.getValue());
    }

}
