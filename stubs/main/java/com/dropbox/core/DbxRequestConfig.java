package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's request config (client identifier, locale), as the download
 * service builds it. The stand-in pack store needs neither, so it only holds them.
 */
public final class DbxRequestConfig {
    public final String clientIdentifier;
    public final String userLocale;

    public DbxRequestConfig(String clientIdentifier, String userLocale) {
        this.clientIdentifier = clientIdentifier;
        this.userLocale = userLocale;
    }
}
