/*
 * FastWebView is a WebView that, once setupWebView has run, loads with JavaScript, DOM storage,
 * zoom and cache-first settings and sends navigation, error and finish events through its inner
 * MyWebViewClient. Links whose host differs from Constants' OUR_WEBSITE leave the view through an
 * ACTION_VIEW intent, failed loads show a bundled error page, and each finished load calls back
 * whatever OnPreloadWebCallback was last stored by setOnPageFinished. The client reads that
 * callback field at event time, so it can be set before or after setupWebView.
 */
package com.garlevan.videomaker.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevan.videomaker.util.Constants;

public final class FastWebView extends WebView {
    public OnPreloadWebCallback preloadWebCallback;
    public String TAG;

    /**
     * The check is strictly greater than HONEYCOMB, so the flag is only set on API 12 and later;
     * the flag is passed as both value and mask so that other window flags are left alone.
     */
    public final void enableHardwareAcceleration(Window window) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public final void setTAG(String str) {
        this.TAG = str;
    }

    /**
     * Each constructor sets TAG to the class name, so getTAG never returns null unless setTAG is
     * given null.
     */
    public FastWebView(Context context) {
        super(context);
        this.TAG = FastWebView.class.getName();
    }

    public FastWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.TAG = FastWebView.class.getName();
    }

    public FastWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.TAG = FastWebView.class.getName();
    }

    public class MyWebViewClient extends WebViewClient {
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        }

        // Links outside our own website are handed to an external viewer.
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Returning true tells the WebView the load was handled elsewhere; false lets it load
            // the URL itself.
            Intent intent;
            boolean z = false;
            Uri parse = Uri.parse(str);
            String host = parse.getHost();
            // URLs without a host, such as mailto: links, go to the external viewer too.
            if (host == null) {
                host = "";
            }
            // Example: a link to another host differs from the site's host and does not start with
            // the site string, so an intent is started and true is returned; a same-host link
            // returns false and stays in this view.
            if (!host.equalsIgnoreCase(Uri.parse(String.valueOf(Constants.INSTANCE.getOUR_WEBSITE())).getHost())) {
                if (str == null) {
                    throw new NullPointerException();
                }
                if (!str.startsWith(String.valueOf(Constants.INSTANCE.getOUR_WEBSITE()))) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    FastWebView.this.getContext().startActivity(intent);
                    z = true;
                }
            }
            return z;
        }

        public void onReceivedError(WebView webView, int i, String str, String str2) {
            super.onReceivedError(webView, i, str, str2);
            // Loading the asset page replaces whatever partial content failed, and that load will
            // itself reach onPageFinished.
            FastWebView.this.loadUrl("file:///android_asset/error.html");
        }

        public void onPageFinished(WebView webView, String str) {
            // Runs on every finished load, error page included, so the callback can fire more than
            // once.
            OnPreloadWebCallback callback = FastWebView.this.preloadWebCallback;
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public interface OnPreloadWebCallback {
        void onFinished();
    }

    /**
     * Until this runs, the default client is in place, and none of the link, error or finish
     * handling above happens.
     */
    public final void setupWebView() {
        WebView webView = this;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A cached copy is used when present, even if stale; the network is only hit on a cache
        // miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
    }

    public final String getTAG() {
        return this.TAG;
    }

    public final void setOnPageFinished(OnPreloadWebCallback onPreloadWebCallback) {
        this.preloadWebCallback = onPreloadWebCallback;
    }
}
