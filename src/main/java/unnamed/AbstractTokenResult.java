package unnamed;

/**
 * The result of a token request: the token, when it expires and how the request went.
 */
public abstract class AbstractTokenResult {
    /** How a token request ended. */
    public enum ResponseCode {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    }

    public abstract String getToken();

    public abstract long getTokenExpirationTimestamp();

    public abstract ResponseCode getResponseCode();

    /** Builds a result from its parts. */
    public abstract static class Builder {
        public abstract Builder setToken(String token);

        public abstract Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp);

        public abstract Builder setResponseCode(ResponseCode responseCode);

        public abstract AbstractTokenResult build();
    }
}
