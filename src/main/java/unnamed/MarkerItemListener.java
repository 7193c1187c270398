package unnamed;

/**
 * Told of each change to a MarkerItem.
 */
public interface MarkerItemListener {
    void onZIndexChanged(MarkerItem marker);

    void onPositionChanged(MarkerItem marker);

    void onVisibilityChanged(MarkerItem marker, boolean visible);

    void onRemove(MarkerItem marker);
}
