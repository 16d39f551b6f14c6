package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

/**
 * Stand-in for the Dropbox v2 client, with only the calls the download service makes: files(),
 * download(path), the file's metadata and download(OutputStream). It reads the file at the path
 * from the stand-in pack store at {@link #storeUrl} on this machine (see stubs/host) and checks no
 * token. A path the store does not hold ends in a DbxException; a store that cannot be reached ends
 * in an IOException.
 */
public final class DbxClientV2 {
    /** The pack store's address; tests and the start command point it at their store (localhost). */
    public static String storeUrl = System.getProperty("packstore.url", "http://localhost:8765");

    private final DbxUserFilesRequests files = new DbxUserFilesRequests();

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
    }

    /** The files route. */
    public DbxUserFilesRequests files() {
        return files;
    }
}
