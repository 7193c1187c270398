package unnamed;

import javassist.bytecode.MethodInfo;

/**
 * A method of a class file, on javassist's MethodInfo.
 */
public class ClassFileOptions {
    public final MethodInfo methodInfo;

    public ClassFileOptions(MethodInfo methodInfo) {
        this.methodInfo = methodInfo;
    }

    /** A new method with the name and descriptor in the pool. */
    public ClassFileOptions(ConstantPool pool, String name, String descriptor) {
        this(new MethodInfo(pool.constPool, name, descriptor));
    }

    public boolean isStaticInitializer() {
        return methodInfo.isStaticInitializer();
    }

    public boolean isConstructor() {
        return methodInfo.isConstructor();
    }
}
