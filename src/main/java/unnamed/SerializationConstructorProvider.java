/*
 * Finds and uses constructors that create objects without running the class's own constructors.
 * For a Serializable class, findConstructor takes the no-arg constructor of the nearest
 * non-Serializable superclass and wraps it through ReflectionFactory, as Java deserialization
 * does; other classes get their own public no-arg constructor. newInstance then builds the object,
 * preferring Unsafe.allocateInstance when no security manager is reported.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

import sun.misc.Unsafe;
import sun.reflect.ReflectionFactory;

public class SerializationConstructorProvider implements ConstructorProvider {
    /**
     * Shared by all instances and used only when InstantiatorConfig.useConstructorCache is set.
     * Failed lookups are never stored, so they repeat the search.
     */
    public static ConcurrentHashMap constructorCache = new ConcurrentHashMap();

    @Override
    public Constructor findConstructor(Class clazz) {
        if (!Serializable.class.isAssignableFrom(clazz)) {
            return this.getNoArgConstructor(clazz);
        }
        if (InstantiatorConfig.useConstructorCache) {
            Constructor constructor = (Constructor)constructorCache.get(clazz);
            if (constructor != null) {
                return constructor;
            }
        }
        // walk up to the first superclass that is not Serializable
        Class parentClass = clazz;
        // For class B extends A implements Serializable, with A not Serializable, the loop stops
        // at A, and A's no-arg constructor is the one run when B is created.
        while (Serializable.class.isAssignableFrom(parentClass)) {
            parentClass = parentClass.getSuperclass();
            if (parentClass == null) {
                return null;
            }
        }
        try {
            Constructor noArgConstr = parentClass.getDeclaredConstructor(new Class[0]);
            int access = noArgConstr.getModifiers();
            // private constructors are rejected; package-private ones only when both classes share a package
            if ((access & 2) != 0 || (access & 5) == 0 && !UnsafeAccess.samePackage(clazz, parentClass)) {
                return null;
            }
            // The result allocates an object of clazz but runs only the superclass constructor, so
            // fields declared in Serializable subclasses keep their default values.
            Constructor cons = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(clazz, noArgConstr);
            cons.setAccessible(true);
            if (InstantiatorConfig.useConstructorCache) {
                constructorCache.put((Object)clazz, (Object)cons);
            }
            return cons;
        } catch (NoClassDefFoundError | NoSuchMethodException exceptionInInitializerError) {
            return null;
        }
    }

    @Override
    public Constructor getNoArgConstructor(Class clazz) {
        try {
            Constructor constructor = clazz.getDeclaredConstructor(new Class[0]);
            if (constructor == null) {
                return null;
            }
            constructor.setAccessible(true);
            // setAccessible is applied first, yet only a public constructor is returned; any other
            // modifier yields null.
            if ((1 & constructor.getModifiers()) != 0) {
                return constructor;
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public Object newInstance(Class clazz, Constructor constructor, boolean securityManagerPresent, boolean allowUnsafe) {
        try {
            Unsafe unsafe;
            // On this path the passed constructor is ignored and no constructor body runs.
            if (!securityManagerPresent && (unsafe = UnsafeAccess.unsafe) != null) {
                return unsafe.allocateInstance(clazz);
            }
            if (constructor == null && allowUnsafe) {
                unsafe = UnsafeAccess.unsafe;
                if (unsafe != null) {
                    return unsafe.allocateInstance(clazz);
                }
                throw new RuntimeException("no suitable constructor found and no Unsafe instance avaiable. Can't instantiate " + clazz.getName());
            }
            // Reached with a null constructor when the allowUnsafe flag is false; that exception is
            // caught below.
            return constructor.newInstance(new Object[0]);
        } catch (Throwable e) {
            // The no-suitable-constructor error thrown above is caught here too, so callers
            // receive it wrapped as the cause of a new RuntimeException.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
