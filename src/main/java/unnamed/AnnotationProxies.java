/*
 * Builds a dynamic proxy for an annotation interface: annotationType, toString, hashCode and
 * equals are answered here, and every other member returns its declared default value, or null
 * when it has none.
 */
package unnamed;

import java.lang.reflect.Proxy;

import javassist.ClassPool;

/**
 * Makes an object of an annotation type: each member answers its default value.
 */
final class AnnotationProxies {
    private AnnotationProxies() {
    }

    static Object make(ClassLoader classLoader, Class annotationType, ClassPool classPool, AnnotationData data) {
        return Proxy.newProxyInstance(classLoader, new Class[] {annotationType}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "annotationType":
                    return annotationType;
                case "toString":
                    return data.toString();
                case "hashCode":
                    // Identity hash and reference equality: two proxies are equal only when they
                    // are the same object.
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return method.getDefaultValue();
            }
        });
    }
}
