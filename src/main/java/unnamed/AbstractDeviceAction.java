/*
 * Abstract base for device actions; it adds nothing to SetCollectorRoot.
 */
package unnamed;

public abstract class AbstractDeviceAction extends SetCollectorRoot {
}
