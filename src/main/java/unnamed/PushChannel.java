package unnamed;

/**
 * The channel that push messages arrive on; it holds nothing of its own.
 */
public class PushChannel {
}
