package com.garlevan.videomaker.ui.model

/**
 * A mutable track record of id, title, file path and date, each with a default.
 */
data class MusicLibraryModel(
    var id : Int = 0,
    var title: String? = null,
    var filePath: String? = null,
    var date: String? = null,
)
