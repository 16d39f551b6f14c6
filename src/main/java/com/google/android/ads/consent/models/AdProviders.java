/*
 * Immutable holder pairing a name with a link; both fields are public final and are also returned
 * by getters.
 */
package com.google.android.ads.consent.models;

public final class AdProviders {
    public final String name;
    public final String link;

    public AdProviders(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public final String getName() {
        return this.name;
    }

    public final String getLink() {
        return this.link;
    }
}
