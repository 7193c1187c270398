package unnamed;

import javassist.bytecode.ConstPool;

/**
 * A view of one place in a method's bytecode: its position, the constant pool, and the class or
 * context it is read in.
 */
public class BaseClassFileView {
    public final int position;
    public final ConstPool constPool;
    public final ClassFileContext context;
    public final CtType declaringType;
    public final ClassFileOptions options;

    public BaseClassFileView(int position, ConstPool constPool, ClassFileContext context, ClassFileOptions options) {
        this.position = position;
        this.constPool = constPool;
        this.context = context;
        this.declaringType = null;
        this.options = options;
    }

    public BaseClassFileView(int position, ConstPool constPool, CtType declaringType, ClassFileOptions options) {
        this.position = position;
        this.constPool = constPool;
        this.context = null;
        this.declaringType = declaringType;
        this.options = options;
    }
}
