/*
 * Receives either the updated consent status or, on failure, an error description string.
 */
package com.google.android.ads.consent.listener.interfaces;

import com.google.android.ads.consent.ConsentStatus;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
