package unnamed;

import javassist.CtClass;
import javassist.bytecode.Descriptor;

/**
 * Method descriptors for classes being worked on.
 */
final class DescriptorUtil {
    private DescriptorUtil() {
    }

    /** The descriptor of a constructor taking the parameter types, e.g. (ILjava/lang/String;)V. */
    static String constructorDescriptor(CtType[] paramTypes) {
        CtClass[] classes = new CtClass[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            classes[i] = paramTypes[i].ctClass;
        }
        return Descriptor.ofConstructor(classes);
    }
}
