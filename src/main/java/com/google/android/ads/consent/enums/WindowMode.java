package com.google.android.ads.consent.enums;

/**
 * The WindowMode represents the Form display options.
 */

public enum WindowMode {
    /**
     * Only two options. Ordinals follow declaration order, so reordering them changes their
     * ordinal values.
     */
    DIALOG, SHEET_BOTTOM
}
