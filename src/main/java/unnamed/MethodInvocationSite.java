/*
 * Adds a stored maxLocals value to BaseClassFileView and passes the other constructor arguments
 * unchanged to the superclass.
 */
package unnamed;

public class MethodInvocationSite extends BaseClassFileView {

    public int maxLocals;

    public MethodInvocationSite(int targetLocation, javassist.bytecode.ConstPool constPool, CtType declaringType, ClassFileOptions classFileOptions, int maxLocals) {
        super(targetLocation, constPool, declaringType, classFileOptions);

        this.maxLocals = maxLocals;
    }
}
