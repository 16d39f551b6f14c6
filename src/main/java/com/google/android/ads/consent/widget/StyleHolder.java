/*
 * Declares a single hook for applying styling to a view of type V.
 */
package com.google.android.ads.consent.widget;

import android.view.View;

public interface StyleHolder<V extends View> {
    void applyStyle(V view);
}
