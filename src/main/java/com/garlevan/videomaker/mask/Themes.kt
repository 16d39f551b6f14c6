package com.garlevan.videomaker.mask

import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.mask.FinalMaskBitmap3D.EFFECT
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FileUtils
import java.io.File

/**
 * The video themes: the transitions used in turn between the pictures, and a music track. The
 * name is the folder the theme's frames are made in.
 */
enum class Themes(val theme: List<EFFECT>) {
    MIX(listOf(EFFECT.FADE, EFFECT.SLIDE, EFFECT.WIPE)),
    FADE(listOf(EFFECT.FADE)),
    SLIDE(listOf(EFFECT.SLIDE, EFFECT.WIPE));

    /** The theme's track in the components pack: sounds/<name in lower case>.mp3. */
    val themeMusic: File
        get() = File(FileUtils.filesDir(MyApplication.instance, Constants.DIRECTORY),
                Constants.COMPONENTS.MUSIC + "/" + name.lowercase() + ".mp3")
}
