/*
 * Builds and caches, for each class, an ordered set holding the class, its superclasses and every
 * interface it reaches, plus a depth number. getHierarchy recurses on the superclass first, then
 * on each direct interface, merges their type sets, sorts the merged types deepest first, and puts
 * the class itself in front. Results live in one concurrent map shared by all callers, and Object
 * has a fixed hierarchy of depth 0. The comparator looks depths up through the same cache, so
 * sorting can build entries for types not yet cached.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class ClassHierarchies {

    /**
     * Shared result of getTypeArray for a null type.
     */
    public static final Class[] EMPTY_CLASSES = new Class[0];
    public static final ClassHierarchies.TypeHierarchy OBJECT_HIERARCHY;
    public static final ConcurrentMap CACHE;
    public static final Comparator DEPTH_COMPARATOR;

    static {
        // Holds only Object at depth 0; getHierarchy returns it directly and never stores Object
        // in the cache.
        OBJECT_HIERARCHY = new ClassHierarchies.TypeHierarchy(new LinkedHashSet(Collections.singletonList(Object.class)), 0);
        CACHE = new ConcurrentHashMap();
        // deeper hierarchies sort first
        DEPTH_COMPARATOR = new Comparator() {
            public int compareDepth(Class first, Class second) {
                // Second minus first puts the deeper type first: a depth-1 type against a depth-0
                // type gives 0 - 1 = -1.
                return ClassHierarchies.TypeHierarchy.getDepth(ClassHierarchies.lookupHierarchy(second)) - ClassHierarchies.TypeHierarchy.getDepth(ClassHierarchies.lookupHierarchy(first));
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareDepth((Class)first, (Class)second);
            }
        };
    }

    /**
     * Copies the cached set into a new array, the class itself first.
     */
    public static Class[] getTypeArray(Class type) {
        ClassHierarchies.TypeHierarchy hierarchy = getHierarchy(type);
        if(hierarchy == null) {
            return EMPTY_CLASSES;
        } else {
            return (Class[])ClassHierarchies.TypeHierarchy.getTypes(hierarchy).toArray(new Class[ClassHierarchies.TypeHierarchy.getTypes(hierarchy).size()]);
        }
    }

    public static ClassHierarchies.TypeHierarchy lookupHierarchy(Class type) {
        return getHierarchy(type);
    }

    public static Class[] getInterfaces(Class type) {
        Class[] interfaces;
        if(type == null) {
            interfaces = null;
        } else {
            interfaces = type.getInterfaces();
        }

        return interfaces;
    }

    /**
     * Maps null to null so the recursion in getHierarchy ends when a type has no superclass, as
     * with interfaces, primitives and Object.
     */
    public static Class getSuperclass(Class type) {
        Class superclass;
        if(type == null) {
            superclass = null;
        } else {
            superclass = type.getSuperclass();
        }

        return superclass;
    }

    public static ClassHierarchies.TypeHierarchy getHierarchy(Class type) {
        if(type == null) {
            return null;
        } else if(type.equals(Object.class)) {
            return OBJECT_HIERARCHY;
        } else {
            ClassHierarchies.TypeHierarchy cached = (ClassHierarchies.TypeHierarchy)CACHE.get(type);
            if(cached != null) {
                return cached;
            } else {
                LinkedHashSet types = new LinkedHashSet();
                // The superclass's types seed the set; a type with no superclass starts at depth 1
                // with an empty set.
                ClassHierarchies.TypeHierarchy parent = getHierarchy(getSuperclass(type));
                int depth;
                if(parent != null) {
                    types.addAll(ClassHierarchies.TypeHierarchy.getTypes(parent));
                    depth = ClassHierarchies.TypeHierarchy.getDepth(parent) + 1;
                } else {
                    depth = 1;
                }

                Class[] interfaces = getInterfaces(type);
                int count = interfaces.length;

                for(int index = 0; index < count; ++index) {
                    ClassHierarchies.TypeHierarchy interfaceHierarchy = getHierarchy(interfaces[index]);
                    if(interfaceHierarchy != null) {
                        // Re-adding to a LinkedHashSet keeps an entry's old position, so removing
                        // first moves the interface's types to the end of the insertion order.
                        types.removeAll(ClassHierarchies.TypeHierarchy.getTypes(interfaceHierarchy));
                        types.addAll(ClassHierarchies.TypeHierarchy.getTypes(interfaceHierarchy));
                        depth += ClassHierarchies.TypeHierarchy.getDepth(interfaceHierarchy);
                    }
                }

                Class[] sorted = (Class[])types.toArray(new Class[types.size()]);
                // Arrays.sort on objects is stable, so equal depths keep the order built above;
                // for B the set {A, Object, I} sorts to A(1), I(1), Object(0), giving {B, A, I,
                // Object}.
                Arrays.sort(sorted, DEPTH_COMPARATOR);
                LinkedHashSet ordered = new LinkedHashSet(sorted.length + 1);
                ordered.add(type);
                Collections.addAll(ordered, sorted);
                ClassHierarchies.TypeHierarchy hierarchy = new ClassHierarchies.TypeHierarchy(ordered, depth);
                // If two threads build the same type at once, the map keeps the first stored,
                // while each caller returns the hierarchy it built.
                CACHE.putIfAbsent(type, hierarchy);
                return hierarchy;
            }
        }
    }

    /**
     * Pairs the ordered type set with its depth; getTypes returns the stored set itself, not a
     * copy.
     */
    public static final class TypeHierarchy {

        public final int depth;
        public final LinkedHashSet types;

        public TypeHierarchy(LinkedHashSet types, int depth) {
            this.types = types;
            this.depth = depth;
        }

        public static int getDepth(TypeHierarchy hierarchy) {
            return hierarchy.depth;
        }

        public static LinkedHashSet getTypes(TypeHierarchy hierarchy) {
            return hierarchy.types;
        }
    }
}
