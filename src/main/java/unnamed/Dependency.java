package unnamed;

/**
 * A dependency held by a DependencyHolder; it declares nothing of its own.
 */
public class Dependency {
}
