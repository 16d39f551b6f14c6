/*
 * Callbacks for consent form events, each with an empty body so a subclass overrides only the
 * events it needs.
 */
package com.google.android.ads.consent.listener.abstracts;

import com.google.android.ads.consent.ConsentStatus;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormError(String errorDescription) {
    }


    public void onConsentFormClosed(
            ConsentStatus consentStatus,
            Boolean userPrefersAdFree) {
    }

}
