package unnamed;

/**
 * Holder of a listener
 */
public interface ListenerHolder {
    /**
     * @param l the listener
     */
    void setListener(Point2 l);
}
