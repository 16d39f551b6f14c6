package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Stand-in for the Dropbox SDK's downloader: one started download from the stand-in pack store. */
public final class DbxDownloader<R> {
    private final HttpURLConnection connection;
    private final R result;

    public DbxDownloader(HttpURLConnection connection, R result) {
        this.connection = connection;
        this.result = result;
    }

    /** The file's metadata. */
    public R getResult() {
        return result;
    }

    /** Writes the file's bytes to out; out stays open. */
    public R download(OutputStream out) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return result;
    }
}
