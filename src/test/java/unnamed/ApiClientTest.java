/*
 * Tests AbstractApiClient's request path with a FakeRequester that records every URL and header
 * list and answers from a queue of canned responses. The Client subclass adds a bearer token that
 * starts as "old" and becomes "new" on refresh. Its download call sends a Date argument to the
 * content host and reads a Date result. Together they check retry on 503, token refresh on an
 * expired token, how error bodies map to exceptions, the retry limit, and header normalizing in
 * HttpRequester.Response.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApiClientTest {

    /** Answers each request with the next queued response and keeps what was sent. */
    static class FakeRequester extends HttpRequester {
        /**
         * Each request adds one entry to urls and one to sentHeaders, so index i in both describes
         * the i-th attempt.
         */
        final List<String> urls = new ArrayList<>();
        final List<List<String>> sentHeaders = new ArrayList<>();
        final Deque<Response> responses = new ArrayDeque<>();

        @Override
        public CacheEditor edit(String url, Iterable<CacheHeader> requestHeaders) {
            urls.add(url);
            List<String> sent = new ArrayList<>();
            for (CacheHeader header : requestHeaders) {
                // Headers are flattened to "Name: value" strings so tests can match them with
                // contains.
                sent.add(header.getName() + ": " + header.getValue());
            }
            sentHeaders.add(sent);
            return new CacheEditor() {
                @Override
                public OutputStream openOutputStream() {
                    return new ByteArrayOutputStream();
                }

                @Override
                public Response getResponse() {
                    // Pops responses in the order they were queued; an empty queue makes
                    // ArrayDeque.remove throw NoSuchElementException, so each test queues one
                    // response per expected attempt.
                    return responses.remove();
                }

                @Override
                public void discard() {
                }
            };
        }

        FakeRequester answer(int status, String body, String... headerPairs) {
            Map<String, List<String>> headers = new LinkedHashMap<>();
            // headerPairs alternates name and value, so it must have even length or the i + 1
            // index runs past the end.
            for (int i = 0; i < headerPairs.length; i += 2) {
                headers.put(headerPairs[i], Collections.singletonList(headerPairs[i + 1]));
            }
            responses.add(new Response(status, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), headers));
            return this;
        }
    }

    static class Client extends AbstractApiClient {
        String token = "old";
        int refreshes;

        Client(FakeRequester requester) {
            super(new RequestConfig(requester, "en_US", 3), new Host("api.example", "content.example"), "test-agent", null);
        }

        @Override
        public boolean canRefreshToken() {
            return true;
        }

        @Override
        public void addAuthHeaders(List<HttpRequester.CacheHeader> headers) {
            headers.add(new HttpRequester.CacheHeader("Authorization", "Bearer " + token));
        }

        @Override
        public boolean needsRefresh() {
            return false;
        }

        @Override
        public TokenRefreshResult refreshAccessToken() {
            refreshes++;
            token = "new";
            return new TokenRefreshResult(token, 0);
        }

        ApiResult<Date> download() throws Exception {
            // 1_000_000_000_000 ms after the epoch is 2001-09-09T01:46:40Z, the value the first
            // test expects in the Dropbox-API-Arg header.
            return performRequest(host.content, "2/files/download", new Date(1_000_000_000_000L), false,
                    new ArrayList<HttpRequester.CacheHeader>(), Serializers.timestamp(), Serializers.timestamp(),
                    AuthError.ErrorSerializer.INSTANCE);
        }
    }

    @Test
    public void aCallRetriesWhenAskedThenReadsTheResultHeader() throws Exception {
        // The 503 with Retry-After 0 should be retried at once; the 200 then carries the result as
        // JSON in Dropbox-API-Result plus a server Date header.
        FakeRequester requester = new FakeRequester()
                .answer(503, "busy", "Retry-After", "0")
                .answer(200, "file bytes", "Dropbox-API-Result", "\"2021-02-03T04:05:06Z\"", "Date", "today");
        ApiResult<Date> result = new Client(requester).download();

        assertEquals(Serializers.timestamp().deserialize("\"2021-02-03T04:05:06Z\""), result.result);
        // The body stream is wrapped in a Response only so that RequestUtil.readBody can decode
        // it.
        assertEquals("file bytes", RequestUtil.readBody(new HttpRequester.Response(200, result.body, Collections.<String, List<String>>emptyMap())));
        assertEquals("today", result.serverTime);
        assertEquals(Arrays.asList("https://content.example/2/files/download", "https://content.example/2/files/download"), requester.urls);
        assertTrue(requester.sentHeaders.get(0).containsAll(Arrays.asList("Dropbox-API-User-Locale: en_US",
                "Dropbox-API-Arg: \"2001-09-09T01:46:40Z\"", "Authorization: Bearer old", "User-Agent: OfficialDropboxJavaSDKv2")));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndOtherErrorsPassThrough() throws Exception {
        // An expired token should trigger one refresh and then a retry carrying the new bearer
        // token.
        Client client = new Client(new FakeRequester()
                .answer(400, "{\"error\": {\".tag\": \"expired_access_token\"}}")
                .answer(200, "", "Dropbox-API-Result", "\"2021-02-03T04:05:06Z\""));
        client.download();
        assertEquals(1, client.refreshes);
        FakeRequester requester = (FakeRequester) client.requestConfig.getRequester();
        assertTrue(requester.sentHeaders.get(1).contains("Authorization: Bearer new"));

        // Other auth errors such as invalid_access_token fail with BadRequestException and cause
        // no refresh.
        Client refused = new Client(new FakeRequester().answer(400, "{\"error\": {\".tag\": \"invalid_access_token\"}}"));
        assertThrows(BadRequestException.class, refused::download);
        assertEquals(0, refused.refreshes);

        // A 409 is a route error whose error tag is decoded with the route's serializer, here to
        // AuthError.OTHER.
        RouteErrorException routeError = assertThrows(RouteErrorException.class,
                new Client(new FakeRequester().answer(409, "{\"error_summary\": \"x\", \"error\": {\".tag\": \"other\"}}"))::download);
        assertSame(AuthError.OTHER, routeError.errorValue);
        // A 200 without the result header cannot be decoded, so it ends in BadResponseException.
        assertThrows(BadResponseException.class, new Client(new FakeRequester().answer(200, ""))::download);
    }

    @Test
    public void retryGivesUpAfterMaxRetries() {
        final int[] calls = {0};
        // With a limit of 1, the call runs once plus one retry and then rethrows, giving 2 calls.
        assertThrows(RetryException.class, () -> AbstractApiClient.retry(1, () -> {
            calls[0]++;
            throw new RetryException("busy", 0);
        }));
        assertEquals(2, calls[0]);
    }

    @Test
    public void responseHeadersIgnoreCaseAndDropBlankNames() {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        headers.put("X-Id", Collections.singletonList("1"));
        headers.put(" ", Collections.singletonList("blank"));
        headers.put(null, Collections.singletonList("null"));
        headers.put("x-id", Collections.singletonList("2"));
        Map<String, List<String>> normalized = new HttpRequester.Response(200, null, headers).getHeaders();
        assertEquals(1, normalized.size());
        // Lookup ignores case, and the later "x-id" entry wins over "X-Id"; the blank and null
        // names were dropped.
        assertEquals(Collections.singletonList("2"), normalized.get("X-ID"));
        assertThrows(UnsupportedOperationException.class, () -> normalized.put("a", null));
    }
}
