package unnamed;

/**
 * What a Dispatcher resumes; it declares nothing of its own.
 */
public interface Slot {
}
