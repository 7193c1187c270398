package unnamed;

/**
 * Resumes a slot with a value.
 */
public interface Dispatcher {
    void dispatch(Slot slot, Object value);
}
