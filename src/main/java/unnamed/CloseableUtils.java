package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.lang.IllegalAccessException;
import java.lang.reflect.InvocationTargetException;

import kotlin.ExceptionsKt;

public final class CloseableUtils {

    /** Closes the closeable if present; with a primary exception, a failure on close is added to it as suppressed instead of thrown. */
    public static final void closeSafely(Closeable closeable, Throwable primaryException) throws IOException, IllegalAccessException, InvocationTargetException {
        if(closeable == null) { return; }
        // With no primary exception, a failure from close reaches the caller unchanged.
        if(primaryException == null) {
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable closeException) {
                ExceptionsKt.addSuppressed(primaryException, closeException);
            }
        }
    }

}
