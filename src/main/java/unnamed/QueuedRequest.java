package unnamed;

import java.util.Objects;

/** A pair of values: a request with its listener, a message header with its data, an id with a subtype. */
public class QueuedRequest {

    public final Object first;
    public final Object second;

    public QueuedRequest(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueuedRequest)) {
            return false;
        }
        QueuedRequest that = (QueuedRequest) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first) ^ Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
