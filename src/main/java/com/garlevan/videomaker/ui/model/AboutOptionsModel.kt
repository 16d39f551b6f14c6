package com.garlevan.videomaker.ui.model

/** An entry of the about screen's open-link sheet: a label and its drawable id. */
data class AboutOptionsModel(
    var name: String,
    var icon: Int,
)
