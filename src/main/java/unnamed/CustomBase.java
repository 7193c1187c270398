/*
 * Abstract tracking fragment base that adds no members of its own.
 */
package unnamed;

public abstract class CustomBase extends BaseTrackingFragment {
}
