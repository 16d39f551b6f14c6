package com.garlevan.videomaker.ui.model

import android.graphics.Bitmap

/**
 * A saved video in the library: media store id, title, date added, file path and thumbnail.
 * Every item starts unchecked; the list's selection mode sets [isChecked].
 */
class MediaModel(
    var id: Int,
    var title: String?,
    var dateAdded: String?,
    var src: String?,
    var bitmap: Bitmap?,
    var isVideo: Boolean,
) {
    var isChecked = false
}
