package unnamed;

import java.lang.reflect.Modifier;

/**
 * Constructor or static initializer of a class.
 */
public final class MethodDescriptor extends ClassMember {

    public MethodDescriptor(ClassFileOptions options, CtType ctType) {
        super(ctType, options);
    }


    /*
     * Creates a public constructor taking the given parameter types.
     */
    public MethodDescriptor(CtType[] paramTypes, CtType ctType) {
        // Options are built after the this() call because the constant pool has to be read from
        // ctType first.
        this((ClassFileOptions)null, ctType);
        ConstantPool cp = ctType.getClassFile().getConstantPool();
        String descriptor = DescriptorUtil.constructorDescriptor(paramTypes);
        // "<init>" is the JVM name for an instance constructor. The descriptor lists only the
        // parameter types.
        options = new ClassFileOptions(cp, "<init>", descriptor);
        setModifiers(Modifier.PUBLIC);
    }


    /*
     * Returns <clinit> for a static initializer, otherwise
     * the owner's name.
     */
    @Override
    public String getMethodName() {
        // For constructors this gives the owner's name, not "<init>", even though the options
        // store "<init>".
        return options.isStaticInitializer() ? "<clinit>" : owner.getName();
    }

    /**
     * Returns true if this method is a static initializer;
     * false otherwise.
     */
    public boolean isStaticInitializer() {
        return options.isStaticInitializer();
    }

    /**
     * Returns true if this method is a constructor;
     * false otherwise.
     */
    public boolean isConstructor() {
        return options.isConstructor();
    }
}
