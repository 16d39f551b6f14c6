package unnamed;

/** The servers an API client talks to: one for API calls, one for content (uploads, downloads). */
public final class Host {
    public final String api;
    public final String content;

    public Host(String api, String content) {
        this.api = api;
        this.content = content;
    }
}
