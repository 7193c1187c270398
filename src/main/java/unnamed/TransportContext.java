package unnamed;

import android.util.Base64;

public abstract class TransportContext {
    /** Creates a builder preset to Priority.DEFAULT. */
    public static TransportContext.a a() {
        return new AutoValue_TransportContext.Builder().d(Priority.DEFAULT);
    }

    public abstract String b();

    /** Returns a copy of this context with the given Priority value. */
    public TransportContext f(Priority value) {
        return TransportContext.a()
                .b(b())
                .d(value)
                .c(c())
                .a();
    }
    public abstract Priority d();

    public abstract byte[] c();

    /**
     * True whenever c() is non-null, an empty array included.
     */
    public boolean e() {
        return c() != null;
    }

    @Override
    public final String toString() {
        // A null c() prints as an empty string; otherwise it prints as single-line Base64.
        return String.format(
                "TransportContext(%s, %s, %s)",
                b(), d(), c() == null ? "" : Base64.encodeToString(c(), Base64.NO_WRAP));
    }

    public abstract static class a {
        public abstract TransportContext.a b(String value);

        public abstract TransportContext.a d(Priority value);

        public abstract TransportContext.a c(byte[] value);

        public abstract TransportContext a();
    }
}
