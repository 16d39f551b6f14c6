package com.garlevan.videomaker.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garlevan.videomaker.listener.CopyFilesAsyncListener
import java.io.File
import java.io.IOException
import unnamed.ValueHolder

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

    /**
     * The step after a pack is unpacked into [targetPath]: when the pack unpacked into one folder,
     * alone in [targetPath], that folder's files are copied up into [targetPath] and the folder is
     * deleted; a pack unpacked at its root stays as it is. Runs on a worker thread and reports to
     * [listener] on the main thread: progress in percent, then success or failure.
     */
    @JvmStatic
    fun copy(targetPath: String?, listener: CopyFilesAsyncListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val target = File(targetPath.toString())
            val files = target.listFiles()
            val source = ValueHolder<File>()
            source.value = files?.singleOrNull()?.takeIf { it.isDirectory }
            val moved = source.value?.listFiles()
            if (files == null) {
                main.post { listener.onFailed("No folder $targetPath") }
            } else if (moved == null) {
                main.post { listener.onProgress(100); listener.onSuccess() }
            } else {
                val done = FileCopyListener(source, listener)
                try {
                    moved.forEachIndexed { i, file ->
                        file.copyRecursively(File(target, file.name), true)
                        main.post { done.onProgress((i + 1) * 100 / moved.size) }
                    }
                    main.post { done.onSuccess() }
                } catch (e: IOException) {
                    main.post { done.onFailed(e.message) }
                }
            }
        }.start()
    }
}
