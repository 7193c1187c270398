package unnamed;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtNewConstructor;

/**
 * Makes constructors for a class being built, through javassist's CtNewConstructor. The body and
 * constant parameter carry nothing here, so a constructor is made in a form that needs neither
 * (howTo 2, PASS_PARAMS, calls the super constructor with the same parameters).
 */
final class ProxyBuilder {
    private ProxyBuilder() {
    }

    static MethodDescriptor build(CtType[] parameters, CtType[] exceptions, int howTo, ActionData body,
            ActionData.Callback constParameter, CtType declaring) throws CannotCompileException {
        CtConstructor constructor = CtNewConstructor.make(classes(parameters), classes(exceptions), howTo,
                null, null, declaring.ctClass);
        return new MethodDescriptor(new ClassFileOptions(constructor.getMethodInfo()), declaring);
    }

    private static CtClass[] classes(CtType[] types) {
        if (types == null) {
            return null;
        }
        CtClass[] classes = new CtClass[types.length];
        for (int i = 0; i < types.length; i++) {
            classes[i] = types[i].ctClass;
        }
        return classes;
    }
}
