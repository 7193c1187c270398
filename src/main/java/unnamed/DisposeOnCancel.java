/*
 * Cancellation handler that disposes the given handle when invoked; the Object overload casts the
 * cause to Throwable and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class DisposeOnCancel extends CancellationHandler {

    public final DisposableHandle handle;

    public DisposeOnCancel(DisposableHandle handle) {
        this.handle = handle;
    }

    @Override
    public void invoke(Throwable cause) {
        handle.dispose();
    }


    @Override
    public Object invoke(Object cause) {
        invoke((Throwable) cause);
        return UnitValue.INSTANCE;
    }

    @Override
    public String toString() {
        return "DisposeOnCancel[" + handle + ']';
    }
}
