package unnamed;

public final class ErrorUtil {

    /** An error for a state the code rules out, to be thrown by the caller. */
    public static AssertionError assertionFailure(String message, Throwable cause) {
        return new AssertionError(message, cause);
    }
}
