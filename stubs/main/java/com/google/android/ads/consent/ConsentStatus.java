package com.google.android.ads.consent;

/** Stand-in for the consent SDK's status (the SDK is not served here): the user's answer on ads. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
