package unnamed;

import java.util.Map;

import javassist.bytecode.Descriptor;

/**
 * Type descriptor helpers.
 */
public final class DescriptorUtils {
    private DescriptorUtils() {
    }

    /** Renames the classes in a descriptor by the map (old name to new name). */
    public static String renameClasses(String descriptor, Map map) {
        return map == null ? descriptor : Descriptor.rename(descriptor, map);
    }
}
