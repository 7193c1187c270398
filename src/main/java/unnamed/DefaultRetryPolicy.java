/*
 * A retry policy for Volley requests: after each failure the timeout grows by its own size times
 * the multiplier, and the request gives up once the retry count passes the maximum.
 */
package unnamed;

import com.android.volley.VolleyError;

public class DefaultRetryPolicy implements RetryPolicy {
    public final int maxNumRetries;
    public int currentTimeoutMs;
    public int currentRetries;
    public final float backoffMultiplier;

    public DefaultRetryPolicy() {
        // Defaults are 2500 ms, one retry and multiplier 1, so the single retry waits 5000 ms.
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetries;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    public boolean hasAttemptRemaining() {
        return currentRetries <= maxNumRetries;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Defaults traced: first failure gives count 1 and timeout 5000 ms, and 1 <= 1 allows a
        // retry; the second gives count 2 and 10000 ms, and the error is thrown.
        currentRetries++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }
}
