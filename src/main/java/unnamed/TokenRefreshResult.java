package unnamed;

/** A new access token and when it expires, in ms since the epoch. */
public final class TokenRefreshResult {
    public final String accessToken;
    public final long expiresAt;

    public TokenRefreshResult(String accessToken, long expiresAt) {
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }
}
