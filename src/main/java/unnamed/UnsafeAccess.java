package unnamed;

import java.io.ObjectStreamField;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import sun.misc.Unsafe;

/**
 * Helpers for reaching {@code sun.misc.Unsafe} via reflection, for looking up
 * declared methods, and for clearing arrays.
 */
public abstract class UnsafeAccess {

    /** Shared {@link Unsafe} handle, or {@code null} when unavailable. */
    public static Unsafe unsafe;

    /** Array of nulls copied into target arrays to clear them. */
    public static Object[] objectBuffer;

    /** Empty {@link java.io.ObjectStreamField} array. */
    public static ObjectStreamField[] emptyFields;

    /** Array base offsets and index scales, or 0 when {@link Unsafe} is unavailable. */
    public static long objectArrayBase;
    /**
     * Unlike the other element types, byte arrays record only a base offset here.
     */
    public static long objectIndexScale;
    public static long byteArrayBase;
    public static long intArrayBase;
    public static long intIndexScale;
    public static long longArrayBase;
    public static long longIndexScale;
    public static long charArrayBase;
    public static long charIndexScale;
    public static long doubleArrayBase;
    public static long doubleIndexScale;
    public static long floatArrayBase;
    public static long floatIndexScale;

    static {
        // 10000 elements; longer clears are done in several copies of this buffer. It must stay
        // all null, or every later clear writes its contents.
        objectBuffer = new Object[10000];
        emptyFields = new ObjectStreamField[0];

        // The unsafe field is still null at this point, so getUnsafe takes the reflective path.
        Unsafe u = getUnsafe();
        // Assigned before the offsets below, which read this field rather than u.
        unsafe = u;
        if (u != null) {
            objectArrayBase  = u.arrayBaseOffset(Object[].class);
            objectIndexScale = unsafe.arrayIndexScale(Object[].class);
            byteArrayBase    = unsafe.arrayBaseOffset(byte[].class);
            intArrayBase     = unsafe.arrayBaseOffset(int[].class);
            intIndexScale    = unsafe.arrayIndexScale(int[].class);
            longArrayBase    = unsafe.arrayBaseOffset(long[].class);
            longIndexScale   = unsafe.arrayIndexScale(long[].class);
            charArrayBase    = unsafe.arrayBaseOffset(char[].class);
            charIndexScale   = unsafe.arrayIndexScale(char[].class);
            doubleArrayBase  = unsafe.arrayBaseOffset(double[].class);
            doubleIndexScale = unsafe.arrayIndexScale(double[].class);
            floatArrayBase   = unsafe.arrayBaseOffset(float[].class);
            floatIndexScale  = unsafe.arrayIndexScale(float[].class);
        } else {
            // Zero offsets mean Unsafe is missing; check unsafe for null before using any of them.
            objectArrayBase  = 0L;
            byteArrayBase    = 0L;
            intArrayBase     = 0L;
            intIndexScale    = 0L;
            longArrayBase    = 0L;
            longIndexScale   = 0L;
            charArrayBase    = 0L;
            charIndexScale   = 0L;
            doubleArrayBase  = 0L;
            doubleIndexScale = 0L;
            floatArrayBase   = 0L;
            floatIndexScale  = 0L;
            objectIndexScale = 0L;
        }
    }

    /** Clear every element of {@code dest} by copying from {@link #objectBuffer}. */
    public static void copyBufferInto(Object[] dest) {
        copyBufferPart(dest, dest.length);
    }

    /**
     * Clear the first {@code length} elements of {@code dest}, copying in
     * chunks of {@link #objectBuffer}'s length.
     */
    public static void copyBufferPart(Object[] dest, int length) {
        // Example: length 25000 copies 10000 at 0, 10000 at 10000, then 5000 at 20000. A length of
        // exactly 10000 skips the loop and copies once. A length beyond dest.length makes
        // arraycopy throw.
        int chunk = objectBuffer.length;
        int offset = 0;
        while (length - offset > chunk) {
            System.arraycopy(objectBuffer, 0, dest, offset, chunk);
            offset += chunk;
        }
        System.arraycopy(objectBuffer, 0, dest, offset, length - offset);
    }

    /** Zero every element of {@code ints}. */
    public static void clearInts(int[] ints) {
        Arrays.fill(ints, 0);
    }

    /** Throw the given {@link Throwable} sneakily (no checked-exception requirement). */
    public static void sneakyThrow(final Throwable throwable) {
        // Never returns; the throw only lets the compiler see that this method cannot complete
        // normally.
        throw sneakyRethrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(final Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes unchanged, checked
        // or not. Because T is inferred as RuntimeException at the call, nothing has to be
        // declared.
        throw (T) throwable;
    }

    /**
     * Locate a non-static, non-abstract declared method with the requested
     * signature, walking up the class hierarchy. Public and protected methods
     * are accepted; private methods only when declared on {@code baseClass};
     * package-private methods only when declared in the same package.
     *
     * <p>Returns the matched {@link Method} or {@code null} when one cannot be
     * located.
     */
    public static Method findInheritedMethod(Class<?> baseClass, String methodName, Class<?>[] paramTypes, Class<?> returnType) {
        Method method = null;
        // The walk stops at the first class declaring this name and these parameter types. If
        // later checks reject that method, superclasses are not searched further.
        for (Class<?> iter = baseClass; iter != null; iter = iter.getSuperclass()) {
            try {
                method = iter.getDeclaredMethod(methodName, paramTypes);
                break;
            } catch (final NoSuchMethodException ignored) {}
        }
        if (method == null) {
            return null;
        } else if (method.getReturnType() != returnType) {
            return null;
        } else {
            final int INFLAGS = (Modifier.STATIC | Modifier.ABSTRACT);
            final int flags = method.getModifiers();
            if ((flags & INFLAGS) != 0) {
                return null;
            } else if ((flags & (Modifier.PUBLIC | Modifier.PROTECTED)) != 0) {
                // ok
            } else if ((flags & Modifier.PRIVATE) != 0) {
                method.setAccessible(true);
                // A private method declared on a superclass is refused, even though setAccessible
                // has already run.
                return baseClass == method.getDeclaringClass() ? method : null;
            } else {
                method.setAccessible(true);
                // A package-private method is accepted only when its declaring class has the same
                // package name as baseClass.
                return samePackage(baseClass, method.getDeclaringClass()) ? method : null;
            }
            method.setAccessible(true);
            return method;
        }
    }

    /** Private instance method declared on the exact class (no inheritance walk). */
    public static Method findPublicInstanceMethod(Class<?> baseClass, String methodName, Class<?>[] paramTypes, Class<?> returnType) {
        try {
            // Only baseClass itself is searched. The method must be private, non-static and return
            // exactly returnType, otherwise null is returned.
            final Method method = baseClass.getDeclaredMethod(methodName, paramTypes);
            final int flags = method.getModifiers();
            if (method.getReturnType() == returnType && (flags & Modifier.PRIVATE) != 0 && (flags & Modifier.STATIC) == 0) {
                method.setAccessible(true);
                return method;
            }
        } catch (final NoSuchMethodException ignored) {}
        return null;
    }

    /** Package prefix of {@code type} (the part before the trailing {@code '.'}), array descriptors stripped. */
    public static String packageNameOf(final Class<?> type) {
        final String name = type.getName();
        // Example: "[Ljava.lang.String;" loses '[' and 'L' to give "java.lang.String;", so the
        // result is "java.lang". "[I" gives an empty string, as does a class in the default
        // package.
        int lastDotIndex = name.lastIndexOf('[');
        final String shortName = lastDotIndex >= 0 ? name.substring(lastDotIndex + 2): name;
        lastDotIndex = shortName.lastIndexOf('.');
        return lastDotIndex >= 0 ? shortName.substring(0, lastDotIndex) : "";
    }

    /** Returns the immediate superclass when {@code type} is an anonymous class, else the type itself. */
    public static Class<?> unwrapAnonymous(Class<?> type) {
        if (type.isAnonymousClass()) {
            // Only one level is unwrapped; an anonymous class implementing an interface has Object
            // as its superclass.
            return type.getSuperclass();
        }
        return type;
    }

    /** True when both classes live in the same package. */
    public static boolean samePackage(final Class<?> a, final Class<?> b) {
        // Only package names are compared, so the class loaders of a and b play no part.
        return packageNameOf(a).equals(packageNameOf(b));
    }

    /** Resolve the {@code Unsafe} singleton via reflection on {@code theUnsafe}. */
    public static Unsafe getUnsafe() {
        try {
            // Returns the cached handle once the static initialiser has stored it.
            if (unsafe != null) {
                return unsafe;
            }
            final Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            // Any failure, such as a missing field or denied access, yields null.
            return (Unsafe) field.get(null);
        } catch (final Exception ignored) {}
        return null;
    }
}
