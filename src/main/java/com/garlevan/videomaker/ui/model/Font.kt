package com.garlevan.videomaker.ui.model

import android.graphics.Typeface

/** A font of the components pack: its file name and the typeface loaded from it. */
data class Font(val name: String, val fontTypeFace: Typeface)
