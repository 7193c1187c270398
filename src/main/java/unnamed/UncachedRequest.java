/*
 * Subclasses BaseRequest with only a no-argument constructor that passes false to the base
 * constructor.
 */
package unnamed;

public final class UncachedRequest extends BaseRequest {
    public UncachedRequest() {
        super(false);
    }
}
