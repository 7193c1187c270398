/*
 * Abstract dialog base that joins Setting with DialogContract and adds no members of its own.
 */
package unnamed;

public abstract class AbstractBaseDialog extends Setting implements DialogContract {
}
