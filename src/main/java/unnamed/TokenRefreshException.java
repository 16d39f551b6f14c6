package unnamed;

import com.dropbox.core.DbxException;

/** Refreshing the access token failed; the details hold the server's error code. */
public class TokenRefreshException extends DbxException {
    private final ErrorDetails errorDetails;

    public TokenRefreshException(ErrorDetails errorDetails) {
        super(errorDetails.getCode());
        this.errorDetails = errorDetails;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }

    public static final class ErrorDetails {
        private final String code;

        public ErrorDetails(String code) {
            this.code = code;
        }

        /** Such as "invalid_grant". */
        public String getCode() {
            return code;
        }
    }
}
