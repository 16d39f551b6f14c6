/*
 * Static string key names for a publisher id and a privacy URL.
 */
package com.google.android.ads.consent.util;

public final class Constants {
    public static final Constants INSTANCE = new Constants();
    public static final String extraKeyPublisherId = "extra_key_publisher_id";
    public static final String extraKeyPrivacyUrl = "extra_key_privacy_url";
}
