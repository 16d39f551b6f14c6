/*
 * A Dialog that adds the full-screen window flag when created; both constructors pass straight
 * through to Dialog.
 */
package com.google.android.ads.consent.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class TranslucentDialog extends Dialog {

    public TranslucentDialog(Context context) {
        super(context);
    }

    public TranslucentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
