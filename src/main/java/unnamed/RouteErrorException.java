package unnamed;

import java.io.IOException;

/** A route's own error (409): errorValue is read from the body's "error" field. */
public class RouteErrorException extends Exception {
    public final String requestId;
    public final Object errorValue;

    public RouteErrorException(String requestId, String message, Object errorValue) {
        super(message);
        this.requestId = requestId;
        this.errorValue = errorValue;
    }

    /** pathContext, when given, names the call in the message. */
    public static <E> RouteErrorException fromResponse(JsonSerializer<E> errorSerializer, HttpRequester.Response response,
                                                       String pathContext) throws IOException {
        String body = RequestUtil.readBody(response);
        E errorValue = RequestUtil.readError(errorSerializer, body);
        return new RouteErrorException(RequestUtil.getRequestId(response),
                pathContext == null ? body : pathContext + ": " + body, errorValue);
    }
}
