package unnamed;

import java.io.Serializable;

/**
 * provides type info
 */
public interface TypeProvider extends Serializable {
    /**
     * Gives a raw Class, and implementations must also be serializable.
     */
    Class getType();

}
