package com.google.android.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ads.consent.listener.interfaces.ConsentInfoUpdateListener;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the consent SDK's ConsentInformation (the SDK is not served here), with no server.
 * It keeps the consent status on the device; an update answers on the main thread with that
 * status. The request comes from the EEA when the debug geography says so, or else unless the
 * system property consent.inEea is "false" (an unknown place counts as the EEA). The ads come
 * from AdMob only, so Google is the one ad provider.
 */
public final class ConsentInformation {
    private final SharedPreferences preferences;
    private DebugGeography debugGeography;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Every device is a test device here: the debug geography always applies. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (String id : publisherIds) {
            if (id != null && !id.isEmpty()) {
                handler.post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
                return;
            }
        }
        handler.post(() -> listener.onFailedToUpdateConsentInfo("No publisher id"));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA
                || !"false".equals(System.getProperty("consent.inEea"));
    }

    public List<AdProvider> getAdProviders() {
        return Collections.singletonList(
                new AdProvider("Google", "https://policies.google.com/technologies/partner-sites"));
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("consent_status", consentStatus.name()).apply();
    }
}
