package unnamed;

/**
 * A check of whether a feature is supported.
 */
public interface FeatureCheck {

    /**
     * @return Name of this check.
     */
    String getName();

    /**
     * @return Whether the feature is supported.
     */
    boolean isSupported();
}
