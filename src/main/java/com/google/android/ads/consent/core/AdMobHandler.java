/*
 * Wraps the Google Mobile Ads SDK for banner, interstitial and rewarded video ads, all sent with
 * one AdRequest that the handler must be given when it is constructed. Builder, or the caller,
 * sets a debug flag and the unit ids. Each id setter puts in a test id if the flag is already on,
 * so the flag must be set first. Banner loads attach a new or given AdView, while interstitial and
 * rewarded loads request the ad and show it from their own loaded callback. The counted variants
 * keep a tally per key in AdvertisePreferences, load an ad only on the call where the tally equals
 * the requested count, and then reset it to zero.
 */
package com.google.android.ads.consent.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.ads.consent.listener.abstracts.CustomAdListener;
import com.google.android.ads.consent.listener.enums.CustomAdSize;
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback;
import com.google.android.ads.consent.listener.interfaces.AdRewardedListener;
import com.google.android.ads.consent.ui.UserConsent;
import com.google.android.ads.consent.util.AdvertisePreferences;
import com.google.android.ads.consent.util.CheckNetwork;
import com.google.android.ads.consent.util.LogDebug;
import com.google.android.ads.consent.widget.CustomAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Every SDK object is created once in the constructor and shared by the load methods. Banner,
 * interstitial and rewarded paths each forward SDK events to the caller's listener only when that
 * listener is non-null.
 */
public class AdMobHandler {


    /**
     * Collects settings in public fields. build copies the context, the debug flag, the four unit
     * ids and mAdSize into a new handler through the handler's own setters.
     */
    public static final class Builder {
        //Context
        public Context context;
        // Ad Unit
        public String mAppUnitId;
        public String mAdViewUnitId;
        public String mInterstitialUnitId;
        public String mRewardedVideoUnitId;
        // Ad Size
        public AdSize mAdSize;
        // custom banner size
        public CustomAdSize mBannerSize;
        // Ad Request
        public AdRequest mAdRequest;
        // for Debug test
        public boolean isDebugTestAds;


        /**
         * Only stored here. During build, the handler's setAppUnitId initializes MobileAds with
         * this id, or with the test app id in debug mode.
         */
        public final Builder setAppUnitId(String adUnitId){
            this.mAppUnitId = adUnitId;
            return this;
        }

        public final Builder setAdViewUnitId(String adUnitId){
            this.mAdViewUnitId = adUnitId;
            return this;
        }

        public final Builder setAdViewSize(AdSize adSize){
            this.mAdSize = adSize;
            return this;
        }

        public final Builder setInterstitialUnitId(String adUnitId){
            this.mInterstitialUnitId = adUnitId;
            return this;
        }

        public final Builder setRewardedVideoUnitId(String adUnitId){
            this.mRewardedVideoUnitId = adUnitId;
            return this;
        }

        public final Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public final Builder setDebugTestAds(boolean debugTestAds) {
            this.isDebugTestAds = debugTestAds;
            return this;
        }

        private Builder setAdRequest(AdRequest adRequest) {
            this.mAdRequest = adRequest;
            return this;
        }


        /**
         * Can throw IllegalStateException from the handler constructor when UserConsent returns no
         * request. It can also throw from setAppUnitId when the app id is null and debug ads are
         * off.
         */
        public final AdMobHandler build(){

            // the AdRequest is taken from UserConsent
            AdMobHandler handler = new AdMobHandler(
                    this.context,                                                                    // context
                    UserConsent.Companion.getInstance(context).getAdMobRequest());     // ad request

            // Each handler setter reads the handler's isDebugTestAds when it is called, so the
            // flag is set before the ids.
            handler.setDebugTestAds(this.isDebugTestAds);
            handler.setAppUnitId(this.mAppUnitId);
            handler.setAdViewUnitId(this.mAdViewUnitId);
            handler.setInterstitialUnitId(this.mInterstitialUnitId);
            handler.setRewardedVideoUnitId(this.mRewardedVideoUnitId);
            handler.setAdViewSize(this.mAdSize);
            return handler;
        }
    }

    /**
     * Static access point for the shared mAdMobHandler field.
     */
    public static final class Companion {

        /**
         * Returns the stored handler when one is set. Otherwise it returns a new handler built
         * from the arguments without storing it, since setMAdMobHandler is the only method here
         * that assigns the field.
         */
        public final synchronized AdMobHandler getInstance(Context context, AdRequest adRequest) {
            synchronized (AdMobHandler.class) {
                if (getMAdMobHandler() == null) {
                    return new AdMobHandler(context, adRequest);
                }
            }
            return getMAdMobHandler();
        }

        public final AdMobHandler getMAdMobHandler() {
            return AdMobHandler.mAdMobHandler;
        }

        public final void setMAdMobHandler(AdMobHandler handler) {
            AdMobHandler.mAdMobHandler = handler;
        }
    }

    public static final Companion Companion = new Companion();

    public Context context;
    // custom Logger tag
    public String mTAG = AdMobHandler.class.getName();

    /**
     * * * * * * * * * *
     * AdMob setup value
     * * * * * * * * * *
     */
    // Interstitial Ad counter
    public int adCountFullScreen;
    // Rewarded Video Ad counter
    public int adCountRewardedVideo;
    // AdMob Test Debug
    public boolean isDebugTestAds;
    // AdMob Ad Request
    public final AdRequest adRequest;
    // AdMob App Id for test Debug
    public String adTestAppUnitId = "ca-app-pub-3940256099942544~3347511713";
    // Ad ViewUnit Id for Ad Test
    public String adTestBannerId = "ca-app-pub-3940256099942544/6300978111";
    // Interstitial Ad Id for Ad Test
    public String adTestInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    // Rewarded Video Ad Id for Ad test
    public String adTestRewardedVideoId = "ca-app-pub-3940256099942544/5224354917";
    // Native Advanced Ad Id for Ad Test
    public String adTestNativeAdvancedId = "ca-app-pub-3940256099942544/2247696110";
    // Native Advanced Video Ad Id for Ad Test
    public String adTestNativeAdvancedVideoId = "ca-app-pub-3940256099942544/1044960115";
    // AdMob Set the ad unit size for AdView
    public AdSize mBannerSize;
    // AdMob App Id for create AdMob Integrate
    public String mAppUnitId;
    // AdMob View Id for AdMob Integrate
    public String mAdViewUnitId;
    // AdMob Interstitial Id for AdMob Integrate
    public String mInterstitialUnitId;
    // AdMob Rewarded Video Id for AdMob Integrate
    public String mRewardedVideoUnitId;
    // AdMob Native Advanced UnitId for AdMob Integrate
    public String mNativeAdvancedUnitId;
    // AdMob Native Advanced Video UnitId for AdMob Integrate
    public String mNativeAdvancedVideoUnitId;
    /**
     * The banner that pause, resume and destroy act on. It starts as an empty AdView from the
     * constructor and is replaced by each loadAdView call.
     */
    public AdView mAdView;
    public CustomAdView mCustomAdView;
    /**
     * Set to true by loadCustomAdView and to false by loadAdView(AdView, ...). adViewListener
     * reads it to decide whether to nest mAdView inside mCustomAdView.
     */
    public boolean isCustomAdView;
    /**
     * The last listener given to either loadAdView(AdView, ...) or loadCustomAdView.
     */
    public CustomAdListener mAdListener;
    // suffix of the "not initialized" error messages
    public String initError = "is not initialized yet";
    // shared instance
    public static AdMobHandler mAdMobHandler = null;
    // AdMob Preferences keep the ad counters
    public AdvertisePreferences advertisePreferences;
    /**
     * Created once and reused by every interstitial load, so its unit id is whatever
     * setInterstitialUnitId last pushed to it.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Rewarded video instance from MobileAds. Its unit id is passed with each loadAd call instead
     * of being stored on the object.
     */
    public RewardedVideoAd mRewardedVideoAd;

    /**
     * A null adRequest throws IllegalStateException "adRequest is not initialized yet" before any
     * SDK object is made. Otherwise the preferences and each ad object are built here, once, with
     * the given context.
     */
    public AdMobHandler(Context context, AdRequest adRequest) {
        this.context = context;
        this.adRequest = adRequest;
        if (this.adRequest != null) {
            advertisePreferences = new AdvertisePreferences(this.context);
            mInterstitialAd = new InterstitialAd(this.context);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.context);
            mAdView = new AdView(this.context);
            mCustomAdView = new CustomAdView(this.context);
        } else {
            throw new IllegalStateException("adRequest " + this.initError);
        }

    }

    /**
     * Acts only on mAdView, which loadAdView(LinearLayout, ...) sets to the last banner it made.
     */
    public final void destroy() {
        if (mAdView != null)
            mAdView.destroy();
    }

    public final boolean isCustomAdView() {
        return isCustomAdView;
    }

    public final void setCustomAdView(boolean onCustomAdView) {
        isCustomAdView = onCustomAdView;
    }

    public final void pause() {
        if (mAdView != null)
            mAdView.pause();
    }

    public final void resume() {
        if (mAdView != null)
            mAdView.resume();
    }

    /**
     * Builds a new AdView on every call and adds it to layoutAd, so calling twice puts two banners
     * in the layout; mAdView keeps the last one. The unit id and size must already be set or this
     * throws.
     */
    public final void loadAdView(LinearLayout layoutAd, final CustomAdListener listener) {
        // The unit id is checked before the size, so if both are missing the exception names the
        // unit id.
        if (mAdViewUnitId != null) {
            if (mBannerSize != null) {
                // A fresh AdView is made on each call, and it takes the current mAdViewUnitId and
                // mBannerSize directly instead of using the constructor's banner.
                AdView adview = new AdView(context);
                this.mAdView = adview;
                adview.setAdSize(mBannerSize);
                adview.setAdUnitId(mAdViewUnitId);
                // Centers the banner horizontally in the given layout; the layout keeps this
                // gravity after the call.
                layoutAd.setGravity(Gravity.CENTER_HORIZONTAL);
                layoutAd.addView(adview);
                adview.loadAd(adRequest);
                // Each override calls the SDK base method first, then passes the same event to
                // listener. A null listener still loads the banner, just with no callbacks.
                adview.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (listener != null) {
                            listener.onAdFailedToLoad(i);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        if (listener != null) {
                            listener.onAdLeftApplication();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                });
            } else {
                throw new IllegalStateException("ad size " + initError);
            }
        } else {
            throw new IllegalStateException("ad unitId " + initError);
        }

    }

    /**
     * Makes the caller's AdView the current mAdView. adViewListener then applies mBannerSize,
     * loads it and hooks up the listener, without adding it to any layout.
     */
    public final void loadAdView(AdView adView, CustomAdListener listener) {
        this.mAdListener = listener;
        this.isCustomAdView = false;
        this.mAdView = adView;
        adViewListener(this.mAdListener);

    }

    /**
     * Hands the request, banner unit id and banner size to the CustomAdView, which does its own
     * loading. The listener is stored both here and on the view. With debug ads on, mAdViewUnitId
     * already holds the test banner id.
     */
    public final void loadCustomAdView(CustomAdView customView, CustomAdListener listener) {
        this.mAdListener = listener;
        customView.mAdListener = listener;
        this.mCustomAdView = customView;
        this.isCustomAdView = true;
        customView.loadAd(adRequest, mAdViewUnitId, mBannerSize);
    }

    /**
     * Order is size, optional nesting, load, then listener. Each forwarded event is also logged
     * through LogDebug under mTAG.
     */
    private void adViewListener(final CustomAdListener listener) {
        if (this.mAdView != null)
            mAdView.setAdSize(mBannerSize);
        if (this.isCustomAdView) {
            if (mCustomAdView != null)
                mCustomAdView.addView(mAdView, 0);
        }
        if (this.mAdView != null)
            this.mAdView.loadAd(adRequest);
        if (this.mAdView != null) {
            this.mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdClicked()}]");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdClosed()}]");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (listener != null) {
                        listener.onAdFailedToLoad(i);
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdFailedToLoad(" + i + ")}]");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdImpression()}]");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdLeftApplication()}]");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdLoaded()}]");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                    LogDebug.d(mTAG, "[loadCustomAdView(){\nonAdOpened()}]");
                }
            });
        }

    }

    private void interstitialAdListener(final CustomAdListener callback) {
        // Sends adRequest for the shared mInterstitialAd. The listener installed next forwards
        // each event to callback and logs it.
        if (mInterstitialAd != null)
            mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd != null)
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdClicked()}]");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdClosed()}]");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (callback != null) {
                        callback.onAdFailedToLoad(i);
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdFailedToLoad(" + i + ")}]");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (callback != null) {
                        callback.onAdImpression();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdImpression()}]");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (callback != null) {
                        callback.onAdLeftApplication();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdLeftApplication()}]");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                    // Shows the interstitial as soon as it loads, so the caller's onAdLoaded is
                    // followed directly by the full-screen ad, with no separate show step.
                    if (mInterstitialAd.isLoaded()) {
                        if (mInterstitialAd != null)
                            mInterstitialAd.show();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdLoaded()}]");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (callback != null) {
                        callback.onAdOpened();
                    }
                    LogDebug.d(mTAG, "[loadInterstitialAd(){\nonAdOpened()}]");
                }
            });
    }

    /**
     * On each online call, moves the stored count for key up by one, and loads an interstitial
     * only on the call where that count equals countShow. For example, with countShow 3 and a
     * stored 0, calls one and two store 1 and 2 and return through onNext at once. Call three
     * stores 3, resets the count to 0 and loads. Offline calls leave the count as it is and call
     * onNext right away.
     */
    public final void loadInterstitialAfterCountOf(String key, final int countShow, final AdAsyncCallback callback) {
        int countAfterShow = countShow;
        CheckNetwork checkNetwork = CheckNetwork.getInstance(context);
        if (checkNetwork.isOnline()) {    // count Ad number only when the internet has Enabled
            if (advertisePreferences != null)
                advertisePreferences.setAdCountPref(key, Integer.valueOf(doCountInterstitialAd(key)));

            // The comparison uses the value read back from preferences rather than the local
            // variable, which starts out equal to countShow.
            countAfterShow = advertisePreferences.getAdCountPref(key);  // read the stored count

            if (countAfterShow == countShow) {
                if (advertisePreferences != null)
                    advertisePreferences.setAdCountPref(key, 0);     // set 0 for reset count Ad num


                // The network is checked again after the preference writes. If the device has gone
                // offline here, the count is still reset to 0 and only onNext is called.
                if (CheckNetwork.getInstance(context).isOnline()) {
                    // Only the closed and failed-to-load events lead to onNext, so the caller's
                    // next step waits until the shown interstitial is dismissed or fails.
                    interstitialAdListener(new CustomAdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (callback != null) {
                                callback.onNext();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            if (callback != null) {
                                callback.onNext();
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onNext();
                    }
                }
                this.adCountFullScreen = 0;              /* reset the in-memory counter */

            } else {
                if (callback != null) {
                    callback.onNext();
                }
            }
        } else {
            if (callback != null) {
                callback.onNext();
            }
        }
    }

    /**
     * The id goes through setInterstitialUnitId, so with debug ads on the given id is replaced by
     * the test id. The id is also set on mInterstitialAd before the load. A null id with debug off
     * throws.
     */
    public final void loadInterstitialAd(String unitIdRes, CustomAdListener listener) {
        this.setInterstitialUnitId(unitIdRes);
        if (this.mInterstitialUnitId != null)
            interstitialAdListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
    }

    public final void loadInterstitialAd(int unitIdRes, CustomAdListener listener) {
        // Resolves the string resource through the context first, so an unknown resource id throws
        // from getResources before the null check.
        this.setInterstitialUnitId(context.getResources().getString(unitIdRes));
        if (this.mInterstitialUnitId != null)
            interstitialAdListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
    }

    public final void loadInterstitialAd(CustomAdListener listener) {
        // Uses the unit id already stored, from Builder.build or an earlier setter.
        if (this.mInterstitialUnitId != null)
            interstitialAdListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
    }


    /**
     * * * * * *
     * Counter Ad
     * * * * * *
     */
    private String doCountInterstitialAd(String key) {
        // Counts on from the key's stored count, so the first call returns "1". The count never
        // starts at "0".
        adCountFullScreen = advertisePreferences.getAdCountPref(key) + 1;
        return String.valueOf(adCountFullScreen);
    }

    /**
     * Counts the same way as doCountInterstitialAd but keeps the result in adCountRewardedVideo; a
     * stored 4 returns "5".
     */
    private String doCountRewardedVideo(String key) {
        adCountRewardedVideo = advertisePreferences.getAdCountPref(key) + 1;
        return String.valueOf(adCountRewardedVideo);
    }


    /**
     * * * * * *
     * rewarded Ad
     * * * * * *
     */
    private void rewardedVideoListener(final AdRewardedListener listener) {
        // The unit id is read here, at load time, so a later setRewardedVideoUnitId takes effect
        // on the next load. The listener is installed after the load request.
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.loadAd(mRewardedVideoUnitId, adRequest);
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem rewardItem) {   // when the user is eligible for a reward
                    if (listener != null) {
                        listener.onRewarded(rewardItem);
                    }
                    // Logs the reward's type and amount as reported by the SDK, after the listener
                    // has been told.
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewarded(" + rewardItem.getType() + " : " + rewardItem.getAmount() + ")}]");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoAdClosed()}]");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(i);
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoAdFailedToLoad(" + i + ")}]");
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    if (listener != null) {
                        listener.onRewardedVideoAdLeftApplication();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoAdLeftApplication()}]");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                    // Shows the video as soon as it loads, the same way the interstitial path
                    // does.
                    if (mRewardedVideoAd.isLoaded()) {
                        if (mRewardedVideoAd != null)
                            mRewardedVideoAd.show();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoAdLoaded()}]");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoAdOpened()}]");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (listener != null) {
                        listener.onRewardedVideoCompleted();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoCompleted()}]");
                }

                @Override
                public void onRewardedVideoStarted() {
                    if (listener != null) {
                        listener.onRewardedVideoStarted();
                    }
                    LogDebug.d(mTAG, "[loadAdRewardedVideo(){\nonRewardedVideoStarted()}]");
                }

            });
    }

    /**
     * Unlike the interstitial version, this counts whether or not the device is online, and it
     * calls nothing back when the count is not reached. With countShow 2 and a stored 0, the first
     * call stores 1 and returns; the second stores 2, resets the count to 0 and loads.
     */
    public final void loadRewardedVideoAfterCountOf(String key, final int countShow, AdRewardedListener listener) {
        int countAfterShow = countShow;
        advertisePreferences.setAdCountPref(key, Integer.valueOf(doCountRewardedVideo(key)));

        countAfterShow = advertisePreferences.getAdCountPref(key);  // read the stored count

        if (countAfterShow == countShow) {
            // The count is reset before the unit id check, so a missing id still throws with the
            // stored count already back at 0.
            if (advertisePreferences != null)
                advertisePreferences.setAdCountPref(key, 0);     // set 0 for reset count Ad num
            if (this.mRewardedVideoUnitId != null) {
                rewardedVideoListener(listener);
                this.adCountRewardedVideo = 0;              /* reset the in-memory counter */
            } else {
                throw new IllegalStateException("The ad unit ID must be set on RewardedVideoUnitId before loadAd is called.");
            }
        }
    }

    public final void loadAdRewardedVideo(String unitIdRes, AdRewardedListener listener) {
        // Goes through setRewardedVideoUnitId, so debug mode replaces the given id with the test
        // id before the load.
        this.setRewardedVideoUnitId(unitIdRes);
        if (this.mRewardedVideoUnitId != null)
            rewardedVideoListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on RewardedVideoUnitId before loadAd is called.");
        }
    }

    public final void loadAdRewardedVideo(int unitIdRes, AdRewardedListener listener) {

        // Resolves the string resource through the context, then continues as the String overload
        // does.
        this.setRewardedVideoUnitId(context.getResources().getString(unitIdRes));
        if (this.mRewardedVideoUnitId != null)
            rewardedVideoListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on RewardedVideoUnitId before loadAd is called.");
        }
    }

    public final void loadAdRewardedVideo(AdRewardedListener listener) {
        // Loads with the unit id already stored. A null id throws without making any load request.
        if (this.mRewardedVideoUnitId != null)
            rewardedVideoListener(listener);
        else {
            throw new IllegalStateException("The ad unit ID must be set on RewardedVideoUnitId before loadAd is called.");
        }
    }

    /**
     * * * * * * *
     * setup function
     * * * * * * *
     *
     * @param adUnitId
     */
    public final void setAppUnitId(String adUnitId) {
        // With debug ads on, the given id is ignored and MobileAds is initialized with the test
        // app id. With debug off, a null id throws IllegalStateException "app unit id is not
        // initialized yet".
        this.mAppUnitId = isDebugTestAds ? this.adTestAppUnitId : adUnitId;
        if (this.mAppUnitId != null)
            MobileAds.initialize(context, mAppUnitId);
        else {
            throw new IllegalStateException("app unit id " + this.initError);
        }
    }

    public final void setAdViewUnitId(String adUnitId) {
        // Pushes the id to both banner objects made in the constructor. Banners made later by
        // loadAdView(LinearLayout, ...) read mAdViewUnitId for themselves.
        this.mAdViewUnitId = isDebugTestAds ? this.adTestBannerId : adUnitId;
        if (this.mAdView != null)
            this.mAdView.setAdUnitId(this.mAdViewUnitId);
        if (this.mCustomAdView != null)
            this.mCustomAdView.setAdUnitId(this.mAdViewUnitId);
    }

    public final void setAdViewSize(AdSize size) {
        // Not checked for null here; a null size makes loadAdView(LinearLayout, ...) throw "ad
        // size is not initialized yet".
        this.mBannerSize = size;
    }

    /**
     * Maps each listed CustomAdSize to the SDK AdSize with the same name. A constant with no case
     * leaves mBannerSize null, and a null argument throws NullPointerException at the switch.
     */
    public final void setCustomAdViewSize(CustomAdSize customAdSize) {
        AdSize bannerSize = null;
        switch (customAdSize) {
            case BANNER:
                bannerSize = AdSize.BANNER;
                break;
            case SMART_BANNER:
                bannerSize = AdSize.SMART_BANNER;
                break;
            case LARGE_BANNER:
                bannerSize = AdSize.LARGE_BANNER;
                break;
            case FULL_BANNER:
                bannerSize = AdSize.FULL_BANNER;
                break;
            case MEDIUM_RECTANGLE:
                bannerSize = AdSize.MEDIUM_RECTANGLE;
                break;
        }
        this.mBannerSize = bannerSize;
    }

    public final void setInterstitialUnitId(String adUnitId) {
        this.mInterstitialUnitId = isDebugTestAds ? this.adTestInterstitialId : adUnitId;
        // Sets the id on the shared InterstitialAd right away, unlike the rewarded id, which is
        // only passed when loading.
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.setAdUnitId(this.mInterstitialUnitId);
        }
    }

    public final void setRewardedVideoUnitId(String adUnitId) {
        this.mRewardedVideoUnitId = isDebugTestAds ? this.adTestRewardedVideoId : adUnitId;
    }

    public final void setNativeAdvancedUnitId(String adUnitId) {
        // As with the other id setters, debug mode stores the matching test id instead of the
        // given one.
        this.mNativeAdvancedUnitId = isDebugTestAds ? this.adTestNativeAdvancedId : adUnitId;
    }

    public final void setNativeAdvancedVideoUnitId(String adUnitId) {
        this.mNativeAdvancedVideoUnitId = isDebugTestAds ? this.adTestNativeAdvancedVideoId : adUnitId;
    }

    public final boolean isDebugTestAds() {
        return isDebugTestAds;
    }

    public final void setDebugTestAds(boolean debugTestAds) {
        // Only setters called after this see the new flag; ids already stored keep their values
        // when it changes.
        this.isDebugTestAds = debugTestAds;
    }

}
