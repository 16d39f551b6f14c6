/*
 * Wraps a Google Mobile Ads AdView in a RelativeLayout and forwards configuration, loading and
 * lifecycle calls to it. Every constructor runs initAd, which creates the AdView and adds it as a
 * child, so mAdView is set from construction on. loadAd sets the unit id and size on the AdView
 * from its arguments, starts the request and registers a listener that passes each ad event on to
 * mAdListener when one is set. pause, resume and destroy forward to the AdView, and demoView adds
 * a fixed placeholder row.
 */
package com.google.android.ads.consent.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.ads.consent.R;
import com.google.android.ads.consent.listener.abstracts.CustomAdListener;
import com.google.android.ads.consent.util.LogDebug;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import kotlin.jvm.internal.Intrinsics;

public final class CustomAdView extends RelativeLayout {
    public String mTAG = CustomAdView.class.getName();
    /**
     * Optional; each ad callback checks it for null, so an event that arrives while it is unset
     * goes only to LogDebug.d.
     */
    public CustomAdListener mAdListener;
    public String mAdUnitId;
    /**
     * Updated by setAdViewSize and setAdSize; loadAd's parameters of the same names shadow this
     * field and mAdUnitId, so loadAd uses its arguments instead.
     */
    public AdSize mBannerSize;
    public AdView mAdView;

    private void initAd() {
        mAdView = new AdView(getContext());
        // One LayoutParams object serves both this view and the AdView: full parent width, with
        // the height wrapping the ad.
        final ViewGroup.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(adParams);
        {
            mAdView.setLayoutParams(adParams);
        }
        // Added as a child here, so the ad sits inside this layout and any demoView row is added
        // after it.
        addView(mAdView);
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomAdView, 0, 0);
        try {
            // Defaults to 0, which setAdSize maps to BANNER.
            Integer unitSize = typedArray.getInt(R.styleable.CustomAdView_unitSize, 0);
            if (context == null) {
                Intrinsics.throwNpe();
            }
            // With no unitId attribute the id is 0, and getString(0) throws
            // Resources.NotFoundException, so the attribute is required.
            String unitId = context.getResources().getString(typedArray.getResourceId(R.styleable.CustomAdView_unitId, 0));
            if (unitId != null) {
                mAdUnitId = unitId;
            }
            setAdSize(unitSize);
        } finally {
            // Recycled in finally so the array is released even when getString throws.
            typedArray.recycle();
        }
    }

    private void setAdSize(Integer unitSize) {
        if (unitSize == null) {
            Intrinsics.throwNpe();
        }

        AdSize bannerAdSize;
        // Codes 0 and 1, and any value outside 0..5, give BANNER; e.g. 3 gives MEDIUM_RECTANGLE
        // and 5 gives LEADERBOARD.
        switch (unitSize) {
            case 0:
                bannerAdSize = AdSize.BANNER;
                break;
            case 1:
                bannerAdSize = AdSize.BANNER;
                break;
            case 2:
                bannerAdSize = AdSize.LARGE_BANNER;
                break;
            case 3:
                bannerAdSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case 4:
                bannerAdSize = AdSize.FULL_BANNER;
                break;
            case 5:
                bannerAdSize = AdSize.LEADERBOARD;
                break;
            default:
                bannerAdSize = AdSize.BANNER;
                break;
        }

        mBannerSize = bannerAdSize;
    }

    /**
     * Adds a row with the fixed caption to this layout and returns it; each call adds another row,
     * and nothing here removes one.
     */
    public final View demoView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        {
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundColor(Color.parseColor("#D6D7D7"));

            {
                TextView textView = new TextView(getContext());
                {
                    textView.setText("Ads by Google");
                    textView.setGravity(Gravity.CENTER);
                }
                int height;
                {
                    Context context3 = getContext();
                    int dp = 50;
                    Intrinsics.checkExpressionValueIsNotNull(context3, "context");
                    Resources resources = context3.getResources();
                    Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
                    // Converts 50dp to pixels for the current density and truncates: at density
                    // 2.625 that is 131.25, stored as 131.
                    height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
                }
                final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                linearLayout.setLayoutParams(adParams);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(textView);
            }

            addView(linearLayout);
        }

        return linearLayout;
    }

    public final void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * An AdView accepts its unit id and size only once and needs both before loading, so this sets
     * them first and requires that neither was already set through the setters.
     */
    public final void loadAd(AdRequest adRequest, String mAdUnitId, AdSize mBannerSize) {

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }
        mAdView.setAdUnitId(mAdUnitId);

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }
        mAdView.setAdSize(mBannerSize);

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }
        mAdView.loadAd(adRequest);

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }
        // Each callback calls the base implementation, forwards to mAdListener if it is set, then
        // calls LogDebug.d.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mAdListener != null)
                    mAdListener.onAdClicked();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdClicked()" + "}]");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mAdListener != null)
                    mAdListener.onAdClosed();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdClosed()" + "}]");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (mAdListener != null)
                    mAdListener.onAdFailedToLoad(errorCode);
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdFailedToLoad(" + errorCode + ")" + "}]");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mAdListener != null)
                    mAdListener.onAdImpression();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdImpression()" + "}]");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (mAdListener != null)
                    mAdListener.onAdLeftApplication();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdLeftApplication()" + "}]");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mAdListener != null)
                    mAdListener.onAdLoaded();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdLoaded()" + "}]");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mAdListener != null)
                    mAdListener.onAdOpened();
                LogDebug.d(mTAG, "[loadCustomAdView(){\n"
                        + "onAdOpened()" + "}]");
            }
        });
    }

    /**
     * Forwards the host's lifecycle to the AdView; the call is null-guarded even though every
     * constructor sets mAdView.
     */
    public final void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public final void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Resolves a string resource id to the unit id, stores it and hands it to the AdView; an
     * unknown id throws Resources.NotFoundException.
     */
    public final void setAdUnitId(int adId) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        mAdUnitId = context.getResources().getString(adId);

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }

        mAdView.setAdUnitId(mAdUnitId);
    }

    public final void setAdUnitId(String adId) {
        mAdUnitId = adId;

        if (mAdView == null) {
            Intrinsics.throwNpe();
        }

        mAdView.setAdUnitId(mAdUnitId);
    }

    /**
     * Stores the size and passes it straight to the AdView, which accepts a size only once.
     */
    public final void setAdViewSize(AdSize adSize) {
        mBannerSize = adSize;
        if (mAdView == null) {
            Intrinsics.throwNpe();
        }

        mAdView.setAdSize(mBannerSize);
    }

    /**
     * The constructors differ only in what they pass to RelativeLayout, and each one ends by
     * calling initAd.
     */
    public CustomAdView(Context context) {
        super(context);
        initAd();
    }

    public CustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initAd();
    }

    public CustomAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initAd();
    }
}
