package unnamed;

import java.io.InputStream;

/** A call's result: the value from the result header, the response body, and the server's time. */
public class ApiResult<T> {
    public final T result;
    public final InputStream body;
    public final String serverTime;

    public ApiResult(T result, InputStream body, String serverTime) {
        this.result = result;
        this.body = body;
        this.serverTime = serverTime;
    }
}
