/*
 * A mutable menu entry with an id, an optional name and an icon Int, all with default values.
 */
package com.garlevan.videomaker.ui.model

data class ImageEditorMenuModel(
    var id : Int = 0,
    var name: String? = null,
    var icon: Int = 0
)
