/*
 * Shared type whose instances all compare equal and share one hash, so any instance behaves like
 * INSTANCE.
 */
package unnamed;

public final class SingletonType extends BaseType {

    public static final SingletonType INSTANCE = new SingletonType();

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof SingletonType;
    }

    @Override
    public int hashCode() {
        return SingletonType.class.hashCode();
    }
}
