/*
 * Creates instances of a class through one constructor, built once by ConstructorFinder from the
 * type and Object's no-arg constructor.
 */
package unnamed;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;

public class ObjectInstantiator implements Instantiator {
    public final Constructor constructor;

    public static Constructor getObjectConstructor() {
        try {
            return Object.class.getConstructor();
        } catch (final NoSuchMethodException e) {
            throw new ObjenesisException(e);
        }
    }

    public ObjectInstantiator(final Class type) {
        Constructor constructor = ConstructorFinder.newConstructor(type, getObjectConstructor());
        this.constructor = constructor;
        // Made accessible so newInstance can call it regardless of access modifiers.
        this.constructor.setAccessible(true);
    }

    @Override
    public Object newInstance() {
        try {
            return this.constructor.newInstance();
        } catch (final Exception e) {
            // Any reflection failure, including one thrown inside the constructor, is rethrown as
            // ObjenesisException.
            throw new ObjenesisException(e);
        }
    }
}
