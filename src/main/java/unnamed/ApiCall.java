/*
 * Runs one HTTP attempt for AbstractApiClient's retry loop and maps the response to a result or
 * exception. It adds auth headers unless told to skip, sends the stored route, body and headers,
 * then reads the JSON result from the response headers on success. A 409 becomes a route error
 * decoded with the error serializer; any other status becomes an unexpected-status exception.
 * pathContext is set after construction through withPathContext and is only used when building
 * these errors.
 */
package unnamed;

import com.dropbox.core.DbxException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

public class ApiCall<T, E> implements AbstractApiClient.RetryableCall<ApiResult<T>> {
    public final AbstractApiClient client;
    public final boolean skipRefresh;
    public final List<HttpRequester.CacheHeader> headers;
    public final String namespace;
    public final String route;
    public final byte[] body;
    public final JsonSerializer<T> resultSerializer;
    public final JsonSerializer<E> errorSerializer;
    /**
     * Not final and not set by the constructor; stays null unless withPathContext is called before
     * call().
     */
    public String pathContext;

    public ApiCall(AbstractApiClient client,
                   boolean skipRefresh,
                   List<HttpRequester.CacheHeader> headers,
                   String namespace,
                   String route,
                   byte[] body,
                   JsonSerializer<T> resultSerializer,
                   JsonSerializer<E> errorSerializer) {
        this.client = client;
        this.skipRefresh = skipRefresh;
        this.headers = headers;
        this.namespace = namespace;
        this.route = route;
        this.body = body;
        this.resultSerializer = resultSerializer;
        this.errorSerializer = errorSerializer;
    }

    public static <T, E> AbstractApiClient.RetryableCall<ApiResult<T>> applyPathContext(ApiCall<T, E> call, String pathContext) {
        call.withPathContext(pathContext);
        return call;
    }

    public final AbstractApiClient.RetryableCall<ApiResult<T>> withPathContext(String pathContext) {
        this.pathContext = pathContext;
        return this;
    }

    @Override
    public ApiResult<T> call() throws DbxException, RouteErrorException {
        // The same headers list is reused on every retry attempt, and addAuthHeaders receives it
        // directly.
        if (!this.skipRefresh) {
            this.client.addAuthHeaders(this.headers);
        }
        HttpRequester.Response apiCall = RequestUtil.executeRequest(AbstractApiClient.accessRequestConfig(this.client),
                "OfficialDropboxJavaSDKv2",
                this.namespace,
                this.route,
                this.body,
                this.headers);
        String requestId = RequestUtil.getRequestId(apiCall);
        String serverTime = RequestUtil.getServerTime(apiCall);

        try {
            int statusCode = apiCall.getStatusCode();
            String result;
            switch (statusCode) {
                case 200:
                case 206:
                    // The result JSON arrives in a response header rather than the body; the body
                    // is handed back raw in the ApiResult.
                    List<String> resultList = (List) apiCall.getHeaders().get("dropbox-api-result");
                    if (resultList == null) {
                        throw new BadResponseException(requestId, "Missing Dropbox-API-Result header; " + apiCall.getHeaders());
                    }
                    // An empty list and a null first entry are reported separately, so each case
                    // gets its own error message.
                    if (resultList.size() == 0) {
                        throw new BadResponseException(requestId, "No Dropbox-API-Result header; " + apiCall.getHeaders());
                    }
                    result = resultList.get(0);
                    if (result == null) {
                        throw new BadResponseException(requestId, "Null Dropbox-API-Result header; " + apiCall.getHeaders());
                    }
                    return new ApiResult(this.resultSerializer.deserialize(result), apiCall.getBody(), serverTime);
                // 409 carries a typed route error decoded with errorSerializer.
                case 409:
                    throw RouteErrorException.fromResponse(this.errorSerializer, apiCall, this.pathContext);
                default:
                    throw RequestUtil.unexpectedStatus(apiCall, this.pathContext);
            }
        } catch (JsonProcessingException e) {
            throw new BadResponseException(requestId, "Bad JSON: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new NetworkIOException(e);
        }
    }
}
