package com.dropbox.core;

/** Stand-in for the Dropbox SDK's exception: the pack store refused a request. */
public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
