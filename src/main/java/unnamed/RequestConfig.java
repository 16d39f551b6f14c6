package unnamed;

/**
 * How an API client's calls are made: the requester that sends them, the user's locale (null for
 * none), and how often a call the server asks to retry is tried again.
 */
public final class RequestConfig {
    private final HttpRequester requester;
    private final String userLocale;
    private final int maxRetries;

    public RequestConfig(HttpRequester requester, String userLocale, int maxRetries) {
        this.requester = requester;
        this.userLocale = userLocale;
        this.maxRetries = maxRetries;
    }

    public HttpRequester getRequester() {
        return requester;
    }

    public String getUserLocale() {
        return userLocale;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
