package unnamed;

/**
 * The listener that CallbackTask reports to: the same three calls as FeedActionListener.
 */
public interface DataCallback extends FeedActionListener {
}
