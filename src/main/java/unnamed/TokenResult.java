/*
 * Immutable value holding a token string, its expiry timestamp and a response code, with value
 * equality and a Builder that requires the timestamp. equals accepts any AbstractTokenResult and
 * compares through its getters, so another subclass with the same three values counts as equal.
 */
package unnamed;

public final class TokenResult extends AbstractTokenResult {
    public final String token;
    public final long tokenExpirationTimestamp;
    public final AbstractTokenResult.ResponseCode responseCode;

    public TokenResult(
            String token,
            long tokenExpirationTimestamp,
            AbstractTokenResult.ResponseCode responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AbstractTokenResult) {
            AbstractTokenResult that = (AbstractTokenResult) o;
            // Token and response code are compared in a null-safe way, and the timestamp must
            // match exactly.
            if ((token == null ? that.getToken() == null : token.equals(that.getToken()))
                    && tokenExpirationTimestamp == that.getTokenExpirationTimestamp()) {
                if (responseCode == null ? that.getResponseCode() == null : responseCode.equals(that.getResponseCode())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each component is folded in by XOR and then multiplied by 1000003, and a null token or
        // response code contributes 0. The long timestamp is cut to an int by XORing its high and
        // low 32 bits; for example 0x100000001 becomes 0x100000000, whose int value is 0.
        int hash = ((token == null ? 0 : token.hashCode()) ^ 0xf4243) * 1000003;
        long expiration = tokenExpirationTimestamp;
        return (hash ^ (int) (expiration ^ expiration >>> 32)) * 1000003
                ^ (responseCode != null ? responseCode.hashCode() : 0);
    }

    @Override
    public AbstractTokenResult.ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", tokenExpirationTimestamp=" + tokenExpirationTimestamp
                + ", responseCode=" + responseCode + "}";
    }

    public static final class Builder extends AbstractTokenResult.Builder {
        public String token;
        /**
         * A boxed Long, so an unset timestamp can be told apart from 0.
         */
        public Long tokenExpirationTimestamp;
        public AbstractTokenResult.ResponseCode responseCode;

        @Override
        public AbstractTokenResult build() {
            Long expiration = tokenExpirationTimestamp;
            String missing = "";
            // Only the timestamp is required, and token and responseCode may stay null. For
            // example, an unset timestamp throws IllegalStateException with the message "Missing
            // required properties: tokenExpirationTimestamp".
            if (expiration == null) {
                missing = missing + " tokenExpirationTimestamp";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new TokenResult(token, tokenExpirationTimestamp.longValue(), responseCode);
        }

        @Override
        public AbstractTokenResult.Builder setResponseCode(AbstractTokenResult.ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public AbstractTokenResult.Builder setToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        public AbstractTokenResult.Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            return this;
        }
    }
}
