package com.google.android.ads.consent.listener.enums;

/** Enum representing the custom ad sizes. */
public enum CustomAdSize {
    /**
     * BANNER 320x50 dp.
     */
    BANNER,

    /**
     * Smart BANNER 320x50 dp on phones and 728x90 dp on tablets.
     */
    SMART_BANNER,
    /**
     * LARGE_BANNER 320x100 dp.
     */
    LARGE_BANNER,

    /**
     * FULL_BANNER 468x60 dp.
     */
    FULL_BANNER,
    /**
     * MEDIUM_RECTANGLE 300x250 dp.
     */
    MEDIUM_RECTANGLE
}
