/*
 * Contract for objects that report their type as a string.
 */
package unnamed;

public interface Typed{
    public String getType();
}
