/*
 * Links a cancellable child to the owner returned by getOwner(). Owner cancellation flows down
 * through onCancelled, and child cancellation flows up through tryCancel.
 */
package unnamed;

/**
 * Notifies {@link #continuation} when cancelled and forwards child cancellation to the owner.
 */
final public class CancelHandler extends CancellationNode implements ChildHandle {
  public final CancellableChild continuation;

  public CancelHandler(CancellableChild continuation) {
    this.continuation = continuation;
  }

  @Override
  public void onCancelled(Throwable cause) {
    continuation.onParentCancelled(getOwner());
  }

  @Override
  public boolean tryCancel(Throwable cause) {
    return getOwner().onChildCancelled(cause);
  }

  @Override
  public Object invoke(Object o) {
    // The argument must be a Throwable or the cast fails. The continuation receives only the
    // owner, never the cause.
    onCancelled((Throwable) o);
    return VoidResult.INSTANCE;
  }
}
