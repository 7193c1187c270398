package unnamed;

/**
 * A cancellation handler (a BaseTrackingFragment under the name its copies use).
 */
public abstract class fu extends BaseTrackingFragment {
}
