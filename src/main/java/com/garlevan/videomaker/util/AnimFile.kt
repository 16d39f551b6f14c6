package com.garlevan.videomaker.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.google.android.ads.consent.util.LogDebug

object AnimFile {
    /**
     * Starts [intent] from [view]'s context, the new screen growing out of the view. A failed
     * start is logged, not thrown; with no view there is nothing to start from.
     */
    fun startActivitySafely(view: View?, intent: Intent) {
        if (view == null) return
        val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
        try {
            view.context.startActivity(intent, options.toBundle())
        } catch (e: ActivityNotFoundException) {
            LogDebug.e("AnimFile", "Unable to start activity $intent", e)
        } catch (e: SecurityException) {
            LogDebug.e("AnimFile", "Not allowed to start activity $intent", e)
        }
    }
}
