package com.garlevan.videomaker.ui.model

/**
 * A row of the about screen. An icon of 0 marks the text-only row, whose description carries the
 * rate link.
 */
data class AboutModel(
    var name: String,
    var description: String?,
    var icon: Int = 0,
)
