package unnamed;

/**
 * A DataCallback to extend, overriding only the calls it needs.
 */
public abstract class AsyncCallback implements DataCallback {
}
