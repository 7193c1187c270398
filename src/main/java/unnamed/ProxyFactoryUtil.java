/*
 * Forwards proxy class creation to ProxyBuilder.build with its arguments unchanged.
 * createDefaultProxyClass fixes mode at 2 and passes null for both actionData and callback.
 */
package unnamed;

import javassist.CannotCompileException;

public abstract class ProxyFactoryUtil {
    public static MethodDescriptor createProxyClass(CtType[] interfaces, CtType[] methodParamNames, int mode, ActionData actionData, ActionData.Callback callback, CtType paramTypes) throws CannotCompileException {
        return ProxyBuilder.build(interfaces, methodParamNames, mode,  actionData,callback, paramTypes);
    }

    public static MethodDescriptor createDefaultProxyClass(CtType[] interfaces, CtType[] methodParamNames, CtType paramTypes) throws CannotCompileException {
        return createProxyClass(interfaces, methodParamNames, 2, null, null, paramTypes);
    }

}
