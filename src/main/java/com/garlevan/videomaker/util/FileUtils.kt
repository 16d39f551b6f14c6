package com.garlevan.videomaker.util

import android.content.Context
import java.io.File

/** The app's folders for the downloaded packs, and file helpers. */
object FileUtils {
    const val TAG = "FileUtils"

    /** The folder the packs are installed in: the ffmpeg binary and the components folder. */
    @JvmStatic
    fun filesDir(context: Context): File = context.filesDir.apply { mkdirs() }

    @JvmStatic
    fun filesDir(context: Context, name: String): File = File(filesDir(context), name).apply { mkdirs() }

    /** The folder downloads are written to before they are unpacked. */
    @JvmStatic
    fun tempDir(context: Context): File = File(context.cacheDir, "download").apply { mkdirs() }

    @JvmStatic
    fun deleteRecursive(file: File?) {
        file?.listFiles()?.forEach { deleteRecursive(it) }
        file?.delete()
    }
}
