/*
 * Wraps one Dependency in a public field that callers can read or replace.
 */
package unnamed;

public class DependencyHolder {
    public Dependency dependency;

    public DependencyHolder(Dependency dependency) {
        this.dependency = dependency;
    }
}
