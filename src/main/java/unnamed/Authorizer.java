package unnamed;

import java.util.List;

/** Adds a client's own authorization headers to each request. */
public interface Authorizer {
    void addHeaders(List<HttpRequester.CacheHeader> headers);
}
