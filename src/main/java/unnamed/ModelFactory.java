/*
 * Singleton whose createDefaultConfig builds a new PoolConfig(1, 8, 10) on each call.
 */
package unnamed;

public final class ModelFactory {

    public static final ModelFactory INSTANCE = new ModelFactory();

    public static final PoolConfig createDefaultConfig() {
        return new PoolConfig(1, 8, 10);
    }
}
