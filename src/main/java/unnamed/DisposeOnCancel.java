package unnamed;

public final class DisposeOnCancel extends fu {

    public final bx0 handle;

    public DisposeOnCancel(bx0 handle) {
        this.handle = handle;
    }

    /**
     * The cancellation cause is ignored; only the handle is acted on.
     */
    @Override
    public void a(Throwable cause) {
        handle.e();
    }


    @Override
    public Object invoke(Object cause) {
        // Casts the argument, so anything but a Throwable or null throws.
        a((Throwable) cause);
        return ck4.a;
    }

    @Override
    public String toString() {
        return "DisposeOnCancel[" + handle + ']';
    }
}
