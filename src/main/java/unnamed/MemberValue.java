package unnamed;

import java.lang.reflect.Method;

import javassist.ClassPool;

/**
 * The value of an annotation member: its tag character and constant pool, the class it stands
 * for and the Java object it makes.
 */
public abstract class MemberValue {
    public final char tag;
    public final ConstantPool pool;

    public MemberValue(char tag, ConstantPool pool) {
        this.tag = tag;
        this.pool = pool;
    }

    public abstract Class loadClass(ClassLoader classLoader);

    public abstract Object createInstance(ClassLoader classLoader, ClassPool classPool, Method method);

    /** Loads a class by its Java name through the class loader. */
    public static Class findClass(ClassLoader classLoader, String name) throws ClassNotFoundException {
        return Class.forName(name, true, classLoader);
    }
}
