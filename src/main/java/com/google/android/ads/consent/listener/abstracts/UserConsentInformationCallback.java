/*
 * Subclasses must implement both methods: onResult gets the consent information and status, and
 * onFailed gets it with an error description.
 */
package com.google.android.ads.consent.listener.abstracts;

import com.google.android.ads.consent.ConsentInformation;
import com.google.android.ads.consent.ConsentStatus;

public abstract class UserConsentInformationCallback {
    public abstract void onResult(ConsentInformation consentInfo,
                                  ConsentStatus consentStatus);

    public abstract void onFailed(ConsentInformation consentInfo, String errorDescription);
}
