package unnamed;

/**
 * Declares no members; it only joins BaseView with Lifecycle2.
 */
public abstract class BaseTrackingFragment extends BaseView implements Lifecycle2 {
}
