/*
 * Abstract Serializable base class that pins its own serialVersionUID to 1.
 */
package unnamed;

import java.io.Serializable;

public abstract class BaseSerializable2 implements Serializable {

    private static final long serialVersionUID = 1L;
}
