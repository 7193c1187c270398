package unnamed;

/**
 * A cancellation handler (a BaseTrackingFragment).
 */
public abstract class CancellationHandler extends BaseTrackingFragment {
}
