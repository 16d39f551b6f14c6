/*
 * Fills a LinearLayout with a native app-install ad from AdMob. refreshNativeAd hides the
 * container and loads an ad for the configured unit with the request UserConsent builds. When an
 * ad arrives, show inflates the ad layout, binds headline, icon and call to action, and swaps it
 * in. The container becomes visible only in show.
 */
package com.garlevan.videomaker.util.ads

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlevan.videomaker.R
import com.garlevan.videomaker.enums.AdDisplayMode
import com.garlevan.videomaker.util.Constants
import com.google.android.ads.consent.ui.UserConsent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView

object AdsManager {
    /**
     * Asks for a native ad of [mode] with the user's consent settings and shows it in [container]
     * in place of what it held. The container stays hidden until an ad arrives and when none does.
     */
    fun refreshNativeAd(container: LinearLayout, mode: AdDisplayMode) {
        val context = container.context
        // Hidden first, so whatever it held stays out of sight until a new ad replaces it.
        container.visibility = View.GONE
        val builder = AdLoader.Builder(context, Constants.GOOGLE_AD_NATIVE_ADVANCED_ID)
        // Only the AppInstallAd mode registers a handler for the loaded ad.
        when (mode) {
            AdDisplayMode.AppInstallAd -> builder.forAppInstallAd { ad -> show(container, ad) }
        }
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                container.visibility = View.GONE
            }
        }).build().loadAd(UserConsent.getInstance(context).getAdMobRequest())
    }

    private fun show(container: LinearLayout, ad: NativeAppInstallAd) {
        val adView = LayoutInflater.from(container.context)
                .inflate(R.layout.native_app_install_ad, container, false) as NativeAppInstallAdView
        // Each asset view is registered on the ad view before setNativeAd, which then ties clicks
        // on these views to the ad.
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).apply { text = ad.headline }
        // An ad with no icon gives a null drawable, which leaves the icon view empty.
        adView.iconView = adView.findViewById<ImageView>(R.id.ad_icon).apply { setImageDrawable(ad.icon?.drawable) }
        adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action).apply { text = ad.callToAction }
        adView.setNativeAd(ad)
        container.removeAllViews()
        container.addView(adView)
        container.visibility = View.VISIBLE
    }
}
