/*
 * When invoked, B ignores the cause and passes continuation.v(C()) to continuation.G; the Object
 * overload casts the cause and returns UnitValue.INSTANCE.
 */
package unnamed;

public final class ResumeOnCancel extends et1 {

    public final ku continuation;

    public ResumeOnCancel(ku continuation) {
        this.continuation = continuation;
    }
    @Override
    public void B(Throwable cause) {
        continuation.G(continuation.v(C()));
    }

    @Override
    public Object invoke(Object cause) {
        B((Throwable) cause);
        return UnitValue.INSTANCE;
    }
}
