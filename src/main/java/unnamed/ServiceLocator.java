/*
 * Contract for looking up the Instantiator that serves a given class.
 */
package unnamed;

public interface ServiceLocator {
    public Instantiator getService(Class cls);
}
