package unnamed;

import com.dropbox.core.DbxException;

import java.io.IOException;

/** The request or its answer failed on the way. */
public class NetworkIOException extends DbxException {

    public NetworkIOException(IOException cause) {
        super(cause.getMessage());
        initCause(cause);
    }
}
