/*
 * Reports a consent status on success or a message on failure.
 */
package com.google.android.ads.consent.listener.interfaces;

import com.google.android.ads.consent.ConsentStatus;

public interface UserConsentEventListener {
    void onResult(ConsentStatus consentStatus);

    void onFailed(String message);
}
