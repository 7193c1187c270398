/*
 * Looks up instances, sets, bindings and providers; every lookup except getExistingBinding comes
 * both in a form taking a Class and a form taking a TypeKey.
 */
package unnamed;

import java.util.Set;

public interface ObjectContainer {

    Object getInstance(Class objectClass);

    Set getSetByKey(TypeKey key);

    Provider getBinding(Class objectClass);

    Provider getBindingByKey(TypeKey key);

    Set getSetByClass(Class objectClass);

    LazyProvider getProviderByKey(TypeKey key);

    Provider getExistingBinding(TypeKey typeKey);

    Object getInstanceByKey(TypeKey typeKey);

    LazyProvider getProvider(Class objectClass);

}
