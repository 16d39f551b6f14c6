/*
 * Defines the contract for cache-backed HTTP handling. A subclass implements edit, which returns a
 * CacheEditor for a cache key and request headers. The editor writes the body through the stream
 * it supplies, builds a Response, or discards the entry. Response stores its headers in a
 * case-insensitive, read-only map.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public abstract class HttpRequester {

    /**
     * 20 seconds, which is 20,000 ms.
     */
    public static final long SHORT_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
    /**
     * 2 minutes, which is 120,000 ms.
     */
    public static final long LONG_TIMEOUT = TimeUnit.MINUTES.toMillis(2);

    public HttpRequester() {
    }

    public static final class Response {
        public final int statusCode;
        public final InputStream body;
        public final Map<String, List<String>> headers;

        public Response(final int statusCode, final InputStream body,
                             final Map<String, ? extends List<String>> headers) {
            this.statusCode = statusCode;
            this.body = body;
            // The caller's map is not kept; it is replaced by the normalized copy.
            this.headers = normalizeHeaders(headers);
        }

        /**
         * Create case insensitive, unmodifiable map of the given headers, skipping null or blank names.
         */
        public static final Map<String, List<String>> normalizeHeaders(final Map<String, ? extends List<String>> headers) {
            // With case-insensitive keys, "Content-Type" and "content-type" share one entry, and
            // whichever comes later in the source map's iteration wins. headers must be non-null.
            final Map<String, List<String>> nonNullNonEmptyHeaders = new TreeMap<>(
                    String.CASE_INSENSITIVE_ORDER);
            for (final Map.Entry<String, ? extends List<String>> entry : headers.entrySet()) {
                // Names that are null, empty or whitespace-only are skipped.
                if ((entry.getKey() != null) && (!entry.getKey().trim().isEmpty())) {
                    nonNullNonEmptyHeaders.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
                }
            }
            // Callers can neither add names to the returned map nor change its value lists.
            return Collections.unmodifiableMap(nonNullNonEmptyHeaders);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public InputStream getBody() {
            return body;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }

    public static final class CacheHeader {
        public final String name;
        public final String value;

        public CacheHeader(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static abstract class CacheEditor {
        /**
         * The stream is closed even if the write throws, and an exception from close replaces one
         * from write.
         */
        public void write(final byte[] data) throws IOException {
            final OutputStream outputStream = openOutputStream();
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
        }

        /**
         * Supplies the stream used by write; each write call opens a new stream.
         */
        public abstract OutputStream openOutputStream();

        public abstract Response getResponse() throws IOException;

        public abstract void discard();
    }

    /**
     * requestHeaders are passed to the subclass, which decides how they relate to the cache entry.
     */
    public abstract CacheEditor edit(String cacheKey, Iterable<CacheHeader> requestHeaders) throws IOException;

}
