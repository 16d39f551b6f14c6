/*
 * Treats every double tap as handled by returning true.
 */
package com.garlevan.videomaker.ui.activity

import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }
}
