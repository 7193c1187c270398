/*
 * Small static helpers: building a dynamic proxy for one type, and matching a name that may carry
 * a ":dev" suffix on debug-type builds.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ProxyUtils {
    public static Object newProxy(Class type, InvocationHandler handler) {
        Object proxyInstance;
        // A null handler yields a null result instead of a proxy. Otherwise the proxy implements
        // only type, which Proxy requires to be an interface.
        if (handler == null) {
            proxyInstance = null;
        } else {
            ClassLoader proxyClassLoader = ProxyUtils.class.getClassLoader();
            Object instance = Proxy.newProxyInstance(proxyClassLoader, new Class[]{type}, handler);
            proxyInstance = type.cast(instance);
        }
        return proxyInstance;
    }

    public static boolean containsWithDevSuffix(Collection collection, String str) {
        // For example, "abc" matches an entry "abc" on any build, but matches "abc:dev" only on
        // eng or userdebug builds.
        return collection.contains(str) || (isDebugBuild() && collection.contains(str + ":dev"));
    }

    public static boolean isDebugBuild() {
        String buildType = Build.TYPE;
        return "eng".equals(buildType) || "userdebug".equals(buildType);
    }
}
