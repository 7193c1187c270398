/*
 * A BaseDispatcher that hands a new DefaultScheduler to its superclass on each construction.
 */
package unnamed;

public class DefaultStreamHandler extends BaseDispatcher {
    public DefaultStreamHandler() {
        super(new DefaultScheduler());
    }
}
