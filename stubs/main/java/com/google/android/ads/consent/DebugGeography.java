package com.google.android.ads.consent;

/** Stand-in for the consent SDK's debug geography (the SDK is not served here): a place to test from. */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
