package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Dropbox v2 client, with only the calls the download service makes: files(),
 * download(path), the file's metadata and download(OutputStream). It reads the file at the path
 * from the stand-in pack store at {@link #storeUrl} on this machine (see stubs/host) and checks no
 * token. A path the store does not hold ends in {@link os}; a store that cannot be reached ends in
 * an IOException.
 */
public final class zt {
    /** The pack store's address; tests and the start command point it at their store (localhost). */
    public static String storeUrl = System.getProperty("packstore.url", "http://localhost:8765");

    private final Files files = new Files();

    public zt(qs config, String accessToken) {
    }

    /** The files route. */
    public Files a() {
        return files;
    }

    public static final class Files {
        /** Starts the download of the file at path. */
        public Downloader a(String path) throws os, IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(storeUrl + path).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new os("path/not_found: " + path);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            return new Downloader(connection, new bv(connection.getContentLengthLong(), name));
        }
    }

    public static final class Downloader {
        private final HttpURLConnection connection;
        private final bv metadata;

        Downloader(HttpURLConnection connection, bv metadata) {
            this.connection = connection;
            this.metadata = metadata;
        }

        /** The file's metadata. */
        public Object a_4() {
            return metadata;
        }

        /** Writes the file's bytes to out; out stays open. */
        public void a(OutputStream out) throws IOException {
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
