/*
 * Builds request headers, posts a body through the configured requester and turns failed answers
 * into exceptions or error values. executeRequest sends the request; unexpectedStatus,
 * readErrorFromMessage and readError read a failed answer. The header helpers match names
 * regardless of case because Response keeps its headers in a case-insensitive map. readBody drains
 * the body stream, so a response's body can be read only once.
 */
package unnamed;

import com.dropbox.core.DbxException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The HTTP side of API calls: request headers, sending a request, and reading its answer. */
public final class RequestUtil {

    public static void addConfigHeaders(List<HttpRequester.CacheHeader> headers, RequestConfig config) {
        if (config.getUserLocale() != null) {
            headers.add(new HttpRequester.CacheHeader("Dropbox-API-User-Locale", config.getUserLocale()));
        }
    }

    /** A null authorizer adds nothing. */
    public static void addAuthorizerHeaders(List<HttpRequester.CacheHeader> headers, Authorizer authorizer) {
        if (authorizer != null) {
            authorizer.addHeaders(headers);
        }
    }

    /** Posts body to https://host/route through the config's requester, with the headers and userAgent. */
    public static HttpRequester.Response executeRequest(RequestConfig config, String userAgent, String host, String route,
                                                         byte[] body, List<HttpRequester.CacheHeader> headers) throws NetworkIOException {
        // Copies the list so adding User-Agent leaves the caller's headers unchanged; it goes
        // after them.
        List<HttpRequester.CacheHeader> requestHeaders = new ArrayList<>(headers);
        requestHeaders.add(new HttpRequester.CacheHeader("User-Agent", userAgent));
        try {
            // The route is joined after one slash, so it is passed without a leading one.
            HttpRequester.CacheEditor editor = config.getRequester().edit("https://" + host + "/" + route, requestHeaders);
            // The body is written and its stream closed before the response is asked for.
            editor.write(body);
            return editor.getResponse();
        } catch (IOException e) {
            // Any I/O failure while sending or reading the answer becomes a NetworkIOException
            // with the original as its cause.
            throw new NetworkIOException(e);
        }
    }

    public static String getRequestId(HttpRequester.Response response) {
        return firstHeader(response, "X-Dropbox-Request-Id");
    }

    public static String getServerTime(HttpRequester.Response response) {
        return firstHeader(response, "Date");
    }

    /**
     * The exception for a status the call does not expect: 400 a bad request, 429 and 503 a retry
     * after the Retry-After seconds (0 when absent), any other a bad response.
     */
    public static DbxException unexpectedStatus(HttpRequester.Response response, String pathContext) throws IOException {
        String requestId = getRequestId(response);
        // Reading the body consumes its stream; the text becomes the message of each exception
        // below.
        String message = readBody(response);
        int status = response.getStatusCode();
        if (status == 400) {
            return new BadRequestException(requestId, message);
        }
        if (status == 429 || status == 503) {
            String retryAfter = firstHeader(response, "Retry-After");
            // Only plain digits count, after trimming: " 120 " gives 120000 ms, while an HTTP date
            // or "-5" gives 0.
            long seconds = retryAfter != null && retryAfter.trim().matches("\\d+") ? Long.parseLong(retryAfter.trim()) : 0L;
            return new RetryException(message, TimeUnit.SECONDS.toMillis(seconds));
        }
        // For status 500, pathContext "p" and body "oops" the message is "Unexpected status 500 in
        // p: oops".
        return new BadResponseException(requestId, "Unexpected status " + status
                + (pathContext == null ? "" : " in " + pathContext) + ": " + message);
    }

    /** The error value in an error body: the "error" field of a JSON object. */
    public static <T> T readErrorFromMessage(JsonSerializer<T> serializer, String message, String requestId) throws JsonParseException {
        try {
            return readError(serializer, message);
        } catch (JsonParseException e) {
            throw e;
        } catch (IOException e) {
            // Reading a String does no real I/O.
            throw ErrorUtil.assertionFailure("Impossible", e);
        }
    }

    static <T> T readError(JsonSerializer<T> serializer, String body) throws IOException {
        JsonParser parser = AbstractApiClient.JSON_FACTORY.createParser(body);
        parser.nextToken();
        // The body must be one JSON object; fields other than "error" are skipped, and a repeated
        // "error" keeps the last one.
        JsonReadHelper.expectStartObject(parser);
        T error = null;
        while (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
            String field = parser.getCurrentName();
            parser.nextToken();
            if ("error".equals(field)) {
                error = serializer.deserialize(parser);
            } else {
                JsonReadHelper.skipValue(parser);
            }
        }
        JsonReadHelper.expectEndObject(parser);
        // A null from the serializer, such as "error": null read by a nullable serializer, counts
        // as missing too.
        if (error == null) {
            throw new JsonParseException(parser, "Required field \"error\" missing");
        }
        return error;
    }

    static String readBody(HttpRequester.Response response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = response.getBody();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies 4 KB chunks until read returns -1; a null body stream gives an empty string.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    private static String firstHeader(HttpRequester.Response response, String name) {
        List<String> values = response.getHeaders().get(name);
        // A header that is absent or has an empty list gives null; values after the first are
        // ignored.
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
