package com.google.android.ads.consent;

/** Stand-in for the consent SDK's ad provider (the SDK is not served here): a name and its policy page. */
public final class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
