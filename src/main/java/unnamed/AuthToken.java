package unnamed;

/**
 * An auth token with the time it was issued and how long it lasts, both in seconds.
 */
public class AuthToken {
    public final String token;
    public final long issuedAt;
    public final long expiresIn;

    public AuthToken(String token, long issuedAt, long expiresIn) {
        this.token = token;
        this.issuedAt = issuedAt;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return token;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
