package com.google.android.ads.consent.listener.abstracts;

/**
 * Every method does nothing by default, so subclasses override only the ad events they care about.
 */
public abstract class CustomAdListener {

    public void onAdLoaded() {
    }


    /**
     * errorCode is passed on as a plain int with no range check.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    /**
     * Called when an Activity is about to leave the application due to an ad click for
     * example.
     */
    public void onAdLeftApplication() {
    }

    /**
     * Called when an Activity created when a user clicks an ad is closed and returns to your
     * application.
     */
    public void onAdClosed() {

    }
}
