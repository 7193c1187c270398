package unnamed;

/**
 * Declares no members; it only joins BaseView with UnaryFunction.
 */
public abstract class BaseTrackingFragment extends BaseView implements UnaryFunction {
}
