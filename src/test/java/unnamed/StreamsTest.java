/*
 * Checks two stream helpers. CloseableUtils.closeSafely closes a Closeable and either throws a
 * close failure or attaches it to an earlier error. BoundedInputStream's available() reports the
 * count it was built with.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric: Kotlin's addSuppressed reads android.os.Build, which is on the class path. */
@RunWith(RobolectricTestRunner.class)
public class StreamsTest {

    @Test
    public void closeSafelyAddsACloseFailureToThePrimaryOrThrowsIt() throws Exception {
        final IOException closeFailure = new IOException("close");
        Closeable failing = new Closeable() {
            @Override
            public void close() throws IOException {
                throw closeFailure;
            }
        };
        RuntimeException primary = new RuntimeException("primary");
        // With a primary error, the close failure is attached to it as suppressed and nothing is
        // thrown.
        CloseableUtils.closeSafely(failing, primary);
        assertArrayEquals(new Throwable[]{closeFailure}, primary.getSuppressed());

        try {
            // With no primary, the close failure itself is rethrown, the same object.
            CloseableUtils.closeSafely(failing, null);
            fail();
        } catch (IOException e) {
            assertSame(closeFailure, e);
        }
        // A null closeable with no primary returns without throwing.
        CloseableUtils.closeSafely(null, null);
    }

    @Test
    public void boundedStreamReportsItsFixedCountWhileReadsPassThrough() throws Exception {
        BoundedInputStream in = new BoundedInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3}), 10);
        // available() gives the 10 passed in, though the wrapped stream holds only 3 bytes, and it
        // stays 10 after reads.
        assertEquals(10, in.available());
        assertEquals(1, in.read());
        byte[] rest = new byte[4];
        // Only two bytes remain, so the 4-byte read returns 2; the next read hits the end and
        // gives -1.
        assertEquals(2, in.read(rest));
        assertEquals(10, in.available());
        assertEquals(-1, in.read());
    }
}
