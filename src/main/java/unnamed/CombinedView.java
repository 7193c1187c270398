/*
 * Single type combining ViewContractA and ViewContractB, with no members of its own.
 */
package unnamed;

public interface CombinedView extends ViewContractA, ViewContractB {
}
