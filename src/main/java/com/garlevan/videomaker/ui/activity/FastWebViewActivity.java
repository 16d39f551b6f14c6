/*
 * Shows one web page, whose address and toolbar title come from the launching intent's extras, in
 * an AdvancedWebView with a banner ad below it. onCreate builds the ad handler, reads the extras,
 * sets up the toolbar and loads the page. The activity registers itself as the web view's listener
 * so that onPageFinished can hide the progress bar. Lifecycle, activity-result and back events are
 * passed on to mWebView, and the toolbar arrow runs the ad handler's interstitial counter before
 * it calls onBackPressed.
 */
package com.garlevan.videomaker.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.google.android.ads.consent.core.AdMobHandler;
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.util.Constants;
import com.google.android.ads.consent.util.LogDebug;
import com.garlevan.videomaker.util.Utils;
import com.garlevan.videomaker.view.AdvancedWebView;
import com.google.android.ads.consent.widget.CenteredToolbar;

import unnamed.AdViewSizes;

public final class FastWebViewActivity extends BaseCompatActivity implements AdvancedWebView.Listener  {

    /**
     * Intent extras kept from onCreate; stays null when the activity is started without any.
     */
    public Bundle extras;
    public AdvancedWebView mWebView;
    public AdMobHandler adMobHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.INSTANCE.changeStatusBarColor(this);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.activity_fast_webview);
        mWebView = findViewById(R.id.fast_web_view);

        // Built before the extras check, so the handler exists even when no page is loaded; the
        // banner is requested only inside the extras branch.
        adMobHandler = new AdMobHandler.Builder()
                .setContext(this)
                .setAppUnitId(Constants.INSTANCE.getGOOGLE_AD_APP_ID())
                .setAdViewUnitId(Constants.INSTANCE.getGOOGLE_AD_VIEW_ID())
                .setInterstitialUnitId(Constants.INSTANCE.getGOOGLE_AD_INTERSTISIAL_ID())
                .setAdViewSize(AdViewSizes.AD_VIEW_SIZE)
                .build();

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {

            this.extras = bundle;

            // Null when the key is absent, and String.valueOf below then hands the text "null" to
            // the web view.
            String fastWebViewUrl = extras.getString("fast_web_view_url");

            CenteredToolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toolbar is styled only after it has become the support action bar, because every
            // setting here goes through getSupportActionBar().
            if (getSupportActionBar() != null) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setHomeButtonEnabled(true);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_return_arrow);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(extras.getString("fast_web_view_title"));

                // Called last, so the toolbar already holds the title set above when its text is
                // restyled with the bundled font.
                Utils.INSTANCE.deepChangeTextColor(this, toolbar, "fonts/HacenTunisiaLt.ttf");
            }

            if (toolbar != null)
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's id, as a string, is the counter key and 5 is the
                        // count; onBackPressed runs only when the handler calls onNext, so the
                        // arrow leaves only through that callback.
                        if(adMobHandler != null)
                            adMobHandler.loadInterstitialAfterCountOf(String.valueOf(v.getId()), 5, new AdAsyncCallback() {
                                @Override
                                public void onNext() {
                                    onBackPressed();
                                }
                            });

                    }
                });

            // Inicializa la WebView
            setupFastWebView(String.valueOf(fastWebViewUrl));


            // The banner goes into the unit_ad container, and no listener is passed for its
            // result.
            if(adMobHandler != null)
                adMobHandler.loadAdView((LinearLayout)findViewById(R.id.unit_ad), null);

        }

    }

    /**
     * Logs the URL, looks up the web view again and registers this activity as its listener before
     * loadUrl. That order lets page callbacks from this very load reach onPageFinished.
     */
    private void setupFastWebView(String url){

        LogDebug.INSTANCE.d("PRIVACY_POLICY_URL", url);

        // Same view id as in onCreate, so this returns the same web view.
        mWebView = findViewById(R.id.fast_web_view);

        mWebView.setListener(this, this);

        mWebView.loadUrl(url);

    }

    @Override
    public void onDestroy() {
        // Lifecycle calls go straight to mWebView, which onCreate finds with or without extras.
        mWebView.onDestroy();

        super.onDestroy();
    }

    @SuppressLint ({ "NewApi" })
    @Override
    public void onResume() {
        // Super runs first and then the web view resumes; onPause below does the reverse, pausing
        // the web view before super.
        super.onResume();
        mWebView.onResume();
    }

    @SuppressLint ({ "NewApi" })
    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded whatever its requestCode, after the activity's own handling.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The web view goes back through its history first; the activity leaves, with the
        // slide-right exit, only when the web view's onBackPressed returns true.
        if (!mWebView.onBackPressed()) {
            return;
        }else {
            super.onBackPressed();
            // Set right after the back call, so this exit uses the slide-right animation instead
            // of the default one.
            overridePendingTransition(R.anim.nothing, R.anim.trans_right_out);
            finish();
        }
    }

    // AdvancedWebView.Listener implementation

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        // Hides the bar after each finished page; nothing here makes it visible again, so later
        // navigations show no bar.
        ProgressBar progressBar =  findViewById(R.id.web_view_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Errors, downloads and external-page requests get no handling in this activity; only
     * onPageFinished acts.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
