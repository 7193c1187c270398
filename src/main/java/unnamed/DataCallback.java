package unnamed;

/**
 * The listener that BaseTask2 reports to: the same three calls as FeedActionListener.
 */
public interface DataCallback extends FeedActionListener {
}
