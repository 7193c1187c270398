/*
 * Pending-state source that can also report whether it has been dismissed.
 */
package unnamed;

public interface Dismissible extends PendingStateSource {

    boolean isDismissed();
}
