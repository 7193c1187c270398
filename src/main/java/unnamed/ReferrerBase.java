package unnamed;

/**
 * Base of the install referrer fetchers; it declares nothing of its own.
 */
public abstract class ReferrerBase {
}
