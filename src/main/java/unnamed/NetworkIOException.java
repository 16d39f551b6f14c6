package unnamed;

import java.io.IOException;

/** The request or its answer failed on the way. */
public class NetworkIOException extends os {

    public NetworkIOException(IOException cause) {
        super(cause.getMessage());
        initCause(cause);
    }
}
