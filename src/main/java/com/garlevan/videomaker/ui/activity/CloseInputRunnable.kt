/*
 * Hides the soft keyboard for the given view's window each time it runs.
 */
package com.garlevan.videomaker.ui.activity

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class CloseInputRunnable(private val view: View) : Runnable {
    override fun run() {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS keeps a keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
