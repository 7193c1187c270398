/*
 * An immutable pair of an ApiService and a Map, exposed as a RemoteService. Both are required: a
 * null for either throws NullPointerException. Equality holds against any RemoteService with equal
 * getClock and getValues results, and the hash mixes the two fields' hashes.
 */
package unnamed;

import java.util.Map;

public final class SchedulerConfig extends RemoteService {
    public final ApiService clock;
    public final Map values;

    public SchedulerConfig(ApiService service, Map map) {
        if (service == null) {
            throw new NullPointerException("Null clock");
        }
        this.clock = service;
        if (map != null) {
            this.values = map;
            return;
        }
        throw new NullPointerException("Null values");
    }

    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            return true;
        }
        // Compares through the RemoteService getters, so another implementation with equal parts
        // counts as equal too.
        if (!(o instanceof RemoteService)) {
            return false;
        }
        RemoteService other = (RemoteService) o;
        if (this.clock.equals(other.getClock()) && this.values.equals(other.getValues())) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public int hashCode() {
        // Built only from the same two fields that equals compares, so equal instances get equal
        // hashes.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }

    @Override
    public ApiService getClock() {
        return this.clock;
    }

    @Override
    public Map getValues() {
        return this.values;
    }
}
