package unnamed;

import com.dropbox.core.DbxException;

/** The server's answer cannot be read, or has a status the call does not expect. */
public class BadResponseException extends DbxException {
    public final String requestId;

    public BadResponseException(String requestId, String message) {
        this(requestId, message, null);
    }

    public BadResponseException(String requestId, String message, Throwable cause) {
        super(message);
        this.requestId = requestId;
        initCause(cause);
    }
}
