/*
 * Until setListener is called, every page event is dropped, because each callback checks the
 * listener for null, and file choosers are refused because no activity is set. The activity must
 * forward its onActivityResult here so a pending file request is answered, and call onDestroy when
 * it goes away. Every constructor calls init, so each instance gets the same settings and clients.
 */
package com.garlevan.videomaker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports its page events to one Listener: pages started, finished and failed,
 * downloads, and links it cannot open itself (other than http and https), which it leaves to the
 * listener. File inputs open a picker from the activity, whose result comes back through
 * onActivityResult. The activity forwards its lifecycle and Back key here.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    /**
     * Matched in onActivityResult to tell the picker's result from the activity's other requests,
     * so it must not equal another request code of that activity.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;
    private Activity activity;
    private Listener listener;
    /**
     * The page's file request still waiting for a result; at most one is kept.
     */
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this view (false lets the WebView go on); any other
                // scheme goes to the listener and is not loaded here, and without a listener it is
                // dropped.
                if (URLUtil.isNetworkUrl(url)) return false;
                if (listener != null) listener.onExternalPageRequest(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // False tells the WebView no chooser was shown.
                if (activity == null) return false;
                // A request still pending is answered with null, as if cancelled, before the new
                // one takes its place, so the page is not left waiting.
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                // The file name is guessed from the URL, the Content-Disposition header and the
                // MIME type.
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    /** Hands the picked files to the page that asked for them. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or with no pending request, are left alone.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) return;
        // parseResult gives the picked URIs, or null when the picker was cancelled.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        // Cleared so a later result cannot reach the same request twice.
        fileCallback = null;
    }

    /** Goes back in the page history if it can and answers false; true means Back is the caller's. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        // Detached from its parent first, as WebView.destroy expects; after this method the view
        // must not be used again.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        removeAllViews();
        destroy();
    }
}
