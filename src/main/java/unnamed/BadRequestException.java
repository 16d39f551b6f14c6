package unnamed;

import com.dropbox.core.DbxException;

/** The server refused the request (400); the message is the response body. */
public class BadRequestException extends DbxException {
    private final String requestId;

    public BadRequestException(String requestId, String message) {
        super(message);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
