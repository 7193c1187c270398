/*
 * Single-method callback that receives one long timestamp.
 */
package unnamed;

public interface TimestampRequester {
    void request(long timestampMillisUTC);
}
