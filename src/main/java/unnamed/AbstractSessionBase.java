/*
 * Declares an abstract subclass of SetCollectorRoot that adds no members of its own.
 */
package unnamed;

public abstract class AbstractSessionBase extends SetCollectorRoot {
}
