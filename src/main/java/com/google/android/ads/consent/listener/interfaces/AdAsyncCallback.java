/*
 * Single-method callback whose onNext takes no arguments and returns nothing.
 */
package com.google.android.ads.consent.listener.interfaces;

public interface AdAsyncCallback {
    void onNext();
}
