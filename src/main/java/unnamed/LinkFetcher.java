/*
 * Builds a request address from a base link plus an optional path and one query parameter, then
 * fetches a JSON array from it through a shared Volley queue. The setters return the same instance
 * so calls can be chained. fetchLinks reads linkUrl, path and query at call time, so they must be
 * set first. Parsed items and failures reach the given ResponseListener through
 * LinkListResponseListener and LinkErrorListener.
 */
package unnamed;

import android.content.Context;

import com.android.volley.toolbox.JsonArrayRequest;

import cz.msebera.android.httpclient.client.utils.URIBuilder;

import java.net.URI;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.json.JSONArray;

public final class LinkFetcher {

    /**
     * With path, queryKey and queryValue all blank, resolveUrl returns the link unchanged.
     */
    public String path = "";
    public String queryKey = "";
    public String queryValue = "";
    public final String pattern = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    public String linkUrl;

    public Context context;

    public static final LinkFetcher.Factory FACTORY = new LinkFetcher.Factory(null);

    public LinkFetcher(Context context) {
        Pattern.compile(this.pattern);
        this.context = context;
    }

    public final LinkFetcher setPath(String path) {
        this.path = path;
        return this;
    }

    public final LinkFetcher setQuery(String key, String value) {
        this.queryKey = key;
        this.queryValue = value;
        return this;
    }

    public final LinkFetcher setLinkUrl(String url) {
        this.linkUrl = url;
        return this;
    }

    public final String resolveUrl(String url) {
        try {
            if(StringsKt.isBlank(this.path) && StringsKt.isBlank(this.queryKey) && StringsKt.isBlank(this.queryValue)) {
                return url;
            } else {
                URI uri = new URI(url);

                URIBuilder builder = new URIBuilder();
                // Only the scheme, host and port are kept. User info, the original path, query and
                // fragment of url are dropped.
                builder.setScheme(uri.getScheme());
                builder.setHost(uri.getHost());
                builder.setPort(uri.getPort());

                builder.setPath(this.path+"/");
                // A value set without a key is ignored. Setting only a value still rewrites the
                // path, and a blank path becomes just "/".
                if (!StringsKt.isBlank(this.queryKey))
                    builder.addParameter(this.queryKey, this.queryValue);

                url = builder.build().toURL().toString();
                return url;
            }
        } catch (Throwable thrown) {
            // Checked errors such as a malformed URI pass through undeclared, and fetchLinks
            // catches them as Exception.
            throw sneakyThrow(thrown);
        }
    }

    public final void fetchLinks(ResponseListener listener) {
        // resolveUrl runs twice here, once for the log and once for the request.
        try {
            Logger.log( "URIBuilderLink", this.resolveUrl(this.linkUrl));
            // Method 0 is a Volley GET, and the null argument means no request body.
            JsonArrayRequest custom = new JsonArrayRequest(0, this.resolveUrl(this.linkUrl), (JSONArray) null, new LinkListResponseListener<>(listener), new LinkErrorListener(listener));
            // The queue is obtained from a singleton keyed by this fetcher's context.
            RequestQueueSingleton.Companion.getInstance(this.context).addToRequestQueue(custom);
        } catch (Exception e) {
            // No address (the hidden setting left empty) or a bad one ends in the error callback.
            listener.onResponseError(String.valueOf(e.getMessage()));
        }

    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Factory {
        public Factory() {
        }

        public final LinkFetcher create(Context context) {
            return new LinkFetcher(context);
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
