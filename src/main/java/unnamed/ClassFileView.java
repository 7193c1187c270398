/*
 * Concrete class that passes all four constructor arguments unchanged to BaseClassFileView and
 * adds nothing.
 */
package unnamed;

public class ClassFileView extends BaseClassFileView {
    public ClassFileView(int serial, javassist.bytecode.ConstPool constPool,
                         ClassFileContext context, ClassFileOptions options) {
        super(serial, constPool, context, options);
    }
}
