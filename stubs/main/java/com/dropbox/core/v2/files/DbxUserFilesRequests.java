package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Dropbox v2 files route: only download(path), from the
 * stand-in pack store at {@link DbxClientV2#storeUrl}.
 */
public final class DbxUserFilesRequests {
    /** Starts the download of the file at path. */
    public DbxDownloader<FileMetadata> download(String path) throws DbxException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(DbxClientV2.storeUrl + path).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new DbxException("path/not_found: " + path);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new DbxDownloader<>(connection, new FileMetadata(connection.getContentLengthLong(), name));
    }
}
