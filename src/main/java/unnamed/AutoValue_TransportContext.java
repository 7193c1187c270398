/*
 * Holds a transport context: a backend name, optional extras bytes and a priority. Equality and
 * hashing compare extras by content through Arrays, so two contexts whose distinct arrays hold the
 * same bytes are equal. The nested Builder rejects null for backendName and priority when they are
 * set, and build reports whichever of them is still missing; extras may stay null.
 */
package unnamed;

import java.util.Arrays;

/**
 * Value implementation of TransportContext, and its builder.
 */
final class AutoValue_TransportContext extends TransportContext {
    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    AutoValue_TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TransportContext)) {
            return false;
        }
        TransportContext that = (TransportContext) o;
        // Built through the Builder, backendName and priority are non-null here; Arrays.equals
        // treats two null extras as equal.
        return backendName.equals(that.getBackendName()) && Arrays.equals(extras, that.getExtras()) && priority.equals(that.getPriority());
    }

    @Override
    public int hashCode() {
        // Multiplies the running hash by 1000003 and XORs in each next field's hash;
        // Arrays.hashCode gives 0 for null extras.
        return ((backendName.hashCode() * 1000003) ^ Arrays.hashCode(extras)) * 1000003 ^ priority.hashCode();
    }

    static final class Builder extends TransportContext.a {
        private String backendName;
        private byte[] extras;
        private Priority priority;

        @Override
        public TransportContext.a setBackendName(String value) {
            if (value == null) {
                throw new NullPointerException("Null backendName");
            }
            this.backendName = value;
            return this;
        }

        @Override
        public TransportContext.a setPriority(Priority value) {
            if (value == null) {
                throw new NullPointerException("Null priority");
            }
            this.priority = value;
            return this;
        }

        @Override
        public TransportContext.a setExtras(byte[] value) {
            this.extras = value;
            return this;
        }

        @Override
        public TransportContext build() {
            // For example, with neither value set the message reads "Missing required properties:
            // backendName priority".
            if (backendName == null || priority == null) {
                throw new IllegalStateException("Missing required properties:"
                        + (backendName == null ? " backendName" : "") + (priority == null ? " priority" : ""));
            }
            return new AutoValue_TransportContext(backendName, extras, priority);
        }
    }
}
