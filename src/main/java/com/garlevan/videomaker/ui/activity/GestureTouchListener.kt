/*
 * Passes each touch to the gesture detector. The touch counts as consumed only when the detector
 * handles it.
 */
package com.garlevan.videomaker.ui.activity

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
