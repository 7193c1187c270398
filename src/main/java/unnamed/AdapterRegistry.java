/*
 * Maps classes to type adapters and finds the adapter for a class by walking the types that
 * ClassHierarchies.getTypeArray returns for it, in that order. findAdapter hands each type to
 * resolveAdapter. An entry matches when it is registered for the exact class and its adapter
 * accepts that class. It also matches when it was registered as inherited and its adapter accepts
 * the target class; the adapter is then also stored under the target class. The adapters map is a
 * plain HashMap, and lookups as well as registerAdapter write to it.
 */
package unnamed;

import java.util.HashMap;

public class AdapterRegistry
{
    /**
     * Set once in the static initializer to a NoOpAdapter, which accepts every class and does
     * nothing.
     */
    public static TypeAdapter DEFAULT_ADAPTER;
    /**
     * Keyed by the exact class given to registerAdapter; a second registration for the same class
     * replaces the first.
     */
    public HashMap<Class<?>, AdapterEntry> adapters;

    static
    {
        DEFAULT_ADAPTER = new AdapterRegistry.NoOpAdapter();

    }

    public AdapterRegistry()
    {
        adapters = new HashMap<>(97);
    }

    /**
     * Looks up an adapter for the class or one of the types returned for it by the class hierarchy.
     *
     * @param clazz class to look up
     * @return type adapter if available
     */
    public final TypeAdapter findAdapter(Class<?> clazz)
    {
        // Primitive classes never get an adapter, even if one was registered for a class such as
        // int.class.
        if (clazz.isPrimitive())
        {
            return null;
        }

        TypeAdapter adapter = null;
        // The order of this array sets precedence: the first type with a matching entry wins.
        for (Class<?> classReference : ClassHierarchies.getTypeArray(clazz))
        {
            adapter = resolveAdapter(classReference, clazz);

            if (adapter != null)
            {
                return adapter;
            }
        }

        // Reached only when no type matched, including when the array is empty, so the result here
        // is null.
        return adapter;
    }

    public final TypeAdapter resolveAdapter(Class<?> entryClass, Class<?> targetClass)
    {

        if (entryClass == null)
        {
            return null;
        }

        AdapterEntry entry = adapters.get(entryClass);

        if (entry != null)
        {
            // An exact-class hit ignores the inherited flag; the adapter still has to accept the
            // class.
            if (entryClass == targetClass && entry.adapter.canHandle(entryClass))
            {
                return entry.adapter;
            }

            // For example, with an adapter registered for Number as inherited,
            // resolveAdapter(Number.class, Integer.class) stores the same adapter under Integer as
            // non-inherited. A later call with Integer as both entry and target then takes the
            // exact-class branch.
            if (entry.inherited && entry.adapter.canHandle(targetClass))
            {
                registerAdapter(targetClass, entry.adapter, false);
                return entry.adapter;
            }
        }

        return null;
    }

    public void registerAdapter(Class<?> clazz, TypeAdapter adapter, boolean propagateToSubtypes)
    {
        adapters.put(clazz, new AdapterEntry(propagateToSubtypes, adapter));

    }

    /**
     * Pairs an adapter with whether it may also serve subclasses of the key class.
     */
    public static final class AdapterEntry
    {
        public boolean inherited;
        public TypeAdapter adapter;

        public AdapterEntry(boolean inherited, TypeAdapter adapter)
        {
            this.inherited = inherited;
            this.adapter = adapter;
        }
    }

    /**
     * Accepts every class, is not reusable, writes and reads nothing and instantiates null.
     */
    public static class NoOpAdapter implements TypeAdapter
    {

        @Override
        public boolean isReusable()
        {
            return false;
        }

        @Override
        public boolean canHandle(Class<?> clazz)
        {
            return true;
        }

        @Override
        public void write(ValueWriter data, Object object, InstantiatorConfig config, InstantiatorConfig.Session session)
        {

        }

        @Override
        public Object instantiate(Class<?> clazz, ValueWriter data, InstantiatorConfig config, InstantiatorConfig.Session session, int reusableObjectId)
        {
            return null;
        }

        @Override
        public void read(ValueReader data, Object object, InstantiatorConfig config, InstantiatorConfig.Session session, int reusableObjectId)
        {

        }
    }
}
