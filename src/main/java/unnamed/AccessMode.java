/*
 * Maps each access kind to a string id and back; a static lookup table filled once when the class
 * loads lets fromId turn an id into its constant.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum AccessMode {
    READ("READ"),
    WRITE("WRITE"),
    /** A value that the device sent on its own (a GATT notification). */
    NOTIFY("NOTIFY");

    private static final Map<String, AccessMode> rawIDsMap = new HashMap();
    public final String id;


    static {
        for (AccessMode strategy : values()) {
            rawIDsMap.put(strategy.id, strategy);
        }
    }

    AccessMode(String id) {
        this.id = id;
    }

    public static AccessMode[] all() {
        return new AccessMode[]{READ, WRITE, NOTIFY};
    }

    /**
     * The lookup is exact and case-sensitive, and an unknown or null id gives null.
     */
    public static AccessMode fromId(String id) {
        return rawIDsMap.get(id);
    }
}
