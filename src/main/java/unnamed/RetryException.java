package unnamed;

import com.dropbox.core.DbxException;

/** The server asks to try again (429 or 503) after the given time. */
public class RetryException extends DbxException {
    private final long backoffMillis;

    public RetryException(String message, long backoffMillis) {
        super(message);
        this.backoffMillis = backoffMillis;
    }

    public long getBackoffMillis() {
        return backoffMillis;
    }
}
