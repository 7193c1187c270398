package unnamed;

import javassist.bytecode.AccessFlag;

/**
 * A method or constructor of a class: the class that owns it and its class file method.
 */
public abstract class ClassMember {
    public final CtType owner;
    public ClassFileOptions options;

    public ClassMember(CtType owner, ClassFileOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public abstract String getMethodName();

    /** Sets the method's modifiers (java.lang.reflect.Modifier bits). */
    public void setModifiers(int modifiers) {
        options.methodInfo.setAccessFlags(AccessFlag.of(modifiers));
    }
}
