package unnamed;

import android.util.Base64;

public abstract class TransportContext {
    /** Creates a builder preset to Priority.DEFAULT. */
    public static TransportContext.a builder() {
        return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
    }

    public abstract String getBackendName();

    /** Returns a copy of this context with the given Priority value. */
    public TransportContext withPriority(Priority value) {
        return TransportContext.builder()
                .setBackendName(getBackendName())
                .setPriority(value)
                .setExtras(getExtras())
                .build();
    }
    public abstract Priority getPriority();

    public abstract byte[] getExtras();

    /**
     * True whenever getExtras() is non-null, an empty array included.
     */
    public boolean hasExtras() {
        return getExtras() != null;
    }

    @Override
    public final String toString() {
        // A null getExtras() prints as an empty string; otherwise it prints as single-line Base64.
        return String.format(
                "TransportContext(%s, %s, %s)",
                getBackendName(), getPriority(), getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP));
    }

    public abstract static class a {
        public abstract TransportContext.a setBackendName(String value);

        public abstract TransportContext.a setPriority(Priority value);

        public abstract TransportContext.a setExtras(byte[] value);

        public abstract TransportContext build();
    }
}
