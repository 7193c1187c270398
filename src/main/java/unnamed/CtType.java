package unnamed;

import javassist.CtClass;

/**
 * A class being worked on, on javassist's CtClass.
 */
public class CtType {
    public final CtClass ctClass;

    public CtType(CtClass ctClass) {
        this.ctClass = ctClass;
    }

    public String getName() {
        return ctClass.getName();
    }

    /** The class file of this class; its constant pool is read through getConstantPool. */
    public CtType getClassFile() {
        return this;
    }

    public ConstantPool getConstantPool() {
        return new ConstantPool(ctClass.getClassFile().getConstPool());
    }
}
