/*
 * Base for an HTTP API client that holds the request config, host, user agent and authorizer, and
 * runs each request through a retry loop that can also refresh an expired access token once.
 * performRequest builds the headers, serializes the argument into a header, wraps everything in an
 * ApiCall with an empty body and passes it to retryAfterRefresh. retryAfterRefresh calls retry,
 * which repeats the call on RetryException after a jittered sleep. Subclasses supply token
 * handling through the four abstract methods, which refreshIfNeeded, ApiCall and retryAfterRefresh
 * call.
 */
package unnamed;

import com.dropbox.core.DbxException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AbstractApiClient {
    public static final JsonFactory JSON_FACTORY = new JsonFactory();
    public static final Random RANDOM = new Random();
    public final Authorizer authorizer;
    public final RequestConfig requestConfig;
    public final Host host;
    public final String userAgent;

    public AbstractApiClient(RequestConfig requestConfig, Host host, String userAgent, Authorizer authorizer) {
        // Only requestConfig and host are checked; userAgent and authorizer may be null.
        if (requestConfig == null) {
            throw new NullPointerException("requestConfig");
        } else if (host == null) {
            throw new NullPointerException("host");
        } else {
            this.requestConfig = requestConfig;
            this.host = host;
            this.userAgent = userAgent;
            this.authorizer = authorizer;
        }
    }

    public static <T> String serialize(JsonSerializer<T> serializer, T object) {
        StringWriter writer = new StringWriter();

        try {
            JsonGenerator jg = JSON_FACTORY.createGenerator(writer);
            jg.setHighestNonEscapedChar(126);
            serializer.serialize(object, jg);
            jg.flush();
        } catch (IOException e) {
            // A StringWriter does no real I/O, so an IOException here is treated as unreachable.
            throw ErrorUtil.assertionFailure("Impossible", e);
        }

        return writer.toString();
    }

    public static RequestConfig accessRequestConfig(AbstractApiClient client) {
        return client.requestConfig;
    }

    public static void sleepWithJitter(long millis) {
        // Adds 0 to 999 ms of random jitter; for example, a backoff of 2000 sleeps between 2000
        // and 2999 ms, and only a total of zero or less skips the sleep.
        long jitter = millis + (long) RANDOM.nextInt(1000);
        if (jitter <= 0L) {
            return;
        }

        try {
            Thread.sleep(jitter);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it; the caller's retry loop still
            // goes on.
            Thread.currentThread().interrupt();
        }

    }

    public static <T> T retry(int maxRetries, RetryableCall<T> r) throws DbxException, RouteErrorException {
        // With zero retries the call runs once and any RetryException passes straight through.
        if (maxRetries == 0) {
            return r.call();
        } else {
            int attempt = 0;

            while (true) {
                try {
                    return r.call();
                } catch (RetryException ex) {
                    // maxRetries counts extra attempts, so 3 allows 4 calls and the fourth
                    // RetryException is rethrown; other exceptions leave the loop at once.
                    if (attempt >= maxRetries) {
                        throw ex;
                    }

                    ++attempt;
                    sleepWithJitter(ex.getBackoffMillis());
                }
            }
        }
    }

    public final <T> T retryAfterRefresh(int maxRetries, RetryableCall<T> r) throws DbxException, RouteErrorException {
        try {
            return retry(maxRetries, r);
        } catch (BadRequestException e) {
            // The message is expected to hold the server's JSON error body; without one there is
            // nothing to inspect.
            if (e.getMessage() == null) {
                throw e;
            } else {
                try {
                    // keeps the checked catch below reachable
                    if (false) {
                        throw (JsonParseException) null;
                    }
                    AuthError clientError = RequestUtil.readErrorFromMessage(AuthError.ErrorSerializer.INSTANCE,
                            e.getMessage(),
                            e.getRequestId());

                    // Only an expired-token error on a client that can refresh leads to one
                    // refresh and a fresh retry cycle; a second BadRequestException from that
                    // cycle propagates.
                    if (AuthError.EXPIRED_ACCESS_TOKEN.equals(clientError) && this.canRefreshToken()) {
                        this.refreshAccessToken();
                        return retry(maxRetries, r);
                    } else {
                        throw e;
                    }
                } catch (JsonParseException parseError) {
                    throw e;
                }
            }
        }
    }

    public abstract boolean canRefreshToken();

    public abstract void addAuthHeaders(List<HttpRequester.CacheHeader> headers);

    public abstract boolean needsRefresh();

    public abstract TokenRefreshResult refreshAccessToken() throws TokenRefreshException;

    public <ArgT, ResT, ErrT> ApiResult<ResT> performRequest(String host,
                                                             String operationName,
                                                             ArgT arg,
                                                             boolean wrapInList,
                                                             List<HttpRequester.CacheHeader> extraHeaders,
                                                             JsonSerializer<ArgT> argSerializer,
                                                             JsonSerializer<ResT> resSerializer,
                                                             JsonSerializer<ErrT> errSerializer) throws DbxException, RouteErrorException {
        // Copies the caller's headers so the additions below leave their list unchanged.
        List<HttpRequester.CacheHeader> headers = new ArrayList(extraHeaders);

        // wrapInList is also passed to ApiCall as skipRefresh, so when true both this up-front
        // refresh and the per-attempt auth headers are skipped.
        if (!wrapInList) {
            this.refreshIfNeeded();
        }
        RequestUtil.addConfigHeaders(headers, this.requestConfig);
        RequestUtil.addAuthorizerHeaders(headers, this.authorizer);
        String serializedArg = serialize(argSerializer, arg);
        // The serialized argument travels in this header, which is why the body below is empty.
        headers.add(new HttpRequester.CacheHeader("Dropbox-API-Arg", serializedArg));
        headers.add(new HttpRequester.CacheHeader("Content-Type", ""));

        byte[] body = new byte[0];
        int tries = this.requestConfig.getMaxRetries();

        ApiCall<ResT, ErrT> r = new ApiCall<>(this,
                wrapInList,
                headers,
                host,
                operationName,
                body,
                resSerializer,
                errSerializer);
        // The user agent is stored as the call's pathContext, which ApiCall passes along when it
        // builds error exceptions.
        ApiCall.applyPathContext(r, this.userAgent);

        return (ApiResult) retryAfterRefresh(tries, r);

    }

    public Host getHost() {
        return this.host;
    }

    public RequestConfig getRequestConfig() {
        return this.requestConfig;
    }

    public final void refreshIfNeeded() throws TokenRefreshException {
        if (this.needsRefresh()) {
            try {
                this.refreshAccessToken();
            } catch (TokenRefreshException e) {
                // An invalid_grant failure is swallowed and the request goes ahead with the
                // current token; any other error code is rethrown.
                String error = e.getErrorDetails().getCode();
                if (!"invalid_grant".equals(error)) {
                    throw e;
                }
            }

        }
    }

    /**
     * One attempt of a request; retry may invoke it several times, so each call must be able to
     * run again.
     */
    public interface RetryableCall<T> {
        T call() throws DbxException, RouteErrorException;
    }
}
