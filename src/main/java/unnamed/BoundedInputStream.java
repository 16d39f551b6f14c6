/*
 * Wraps another stream and forwards each read, skip, mark, reset and close call to it unchanged.
 * The only difference is available(), which always returns the number given to the constructor and
 * does not drop as bytes are read. Read calls apply no limit based on that number.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class BoundedInputStream extends InputStream {

    public final InputStream stream;
    /**
     * Fixed value returned by available().
     */
    public final int available;

    public BoundedInputStream(InputStream stream, int available) {
        this.stream = stream;
        this.available = available;
    }

    @Override
    public int available() {
        return available;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return stream.skip(byteCount);
    }
};
