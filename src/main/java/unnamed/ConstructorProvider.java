package unnamed;

import java.lang.reflect.Constructor;

/**
 * Finds the constructors that objects being read are made with, and makes them.
 */
public interface ConstructorProvider {
    Constructor findConstructor(Class type);

    Constructor getNoArgConstructor(Class type);

    Object newInstance(Class type, Constructor constructor, boolean securityManagerPresent, boolean useUnsafe);
}
