/*
 * Abstract base that implements TaskPredicate and adds no members of its own.
 */
package unnamed;

public abstract class TaskFilter implements TaskPredicate {
}
