package unnamed;

import java.lang.reflect.Constructor;

/**
 * Makes a constructor for a class that runs only the given superclass constructor, through the
 * JVM's reflection factory, so no constructor of the class itself runs.
 */
final class ConstructorFinder {
    private ConstructorFinder() {
    }

    static Constructor newConstructor(Class type, Constructor constructor) {
        try {
            Class factoryClass = Class.forName("sun.reflect.ReflectionFactory");
            Object factory = factoryClass.getMethod("getReflectionFactory").invoke(null);
            return (Constructor) factoryClass
                    .getMethod("newConstructorForSerialization", Class.class, Constructor.class)
                    .invoke(factory, type, constructor);
        } catch (Exception e) {
            throw new org.objenesis.ObjenesisException(e);
        }
    }
}
