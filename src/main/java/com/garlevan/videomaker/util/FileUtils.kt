package com.garlevan.videomaker.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.CopyFilesAsyncListener
import com.garlevan.videomaker.ui.model.Font
import com.garlevan.videomaker.ui.model.ImageEditorMenuModel
import java.io.File
import java.io.IOException
import unnamed.ValueHolder

/** The app's folders for the downloaded packs, and file helpers. */
object FileUtils {
    const val TAG = "FileUtils"

    /** The app's files folder, kept from the last filesDir call for the loaders that get no Context. */
    private var appFiles: File? = null

    /** The folder the packs are installed in: the ffmpeg binary and the components folder. */
    @JvmStatic
    fun filesDir(context: Context): File = context.filesDir.apply { mkdirs() }.also { appFiles = it }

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

    /** The editor's tools, in the order of its menu row; each id is what the editor switches on. */
    @JvmStatic
    fun loadImgEditorMenu(context: Context): ArrayList<ImageEditorMenuModel> = arrayListOf(
        ImageEditorMenuModel(R.id.crop, context.getString(R.string.editor_menu_crop), R.drawable.ic_editor_crop),
        ImageEditorMenuModel(R.id.effect, context.getString(R.string.editor_menu_effect), R.drawable.ic_editor_effect),
        ImageEditorMenuModel(R.id.brightness, context.getString(R.string.editor_menu_brightness), R.drawable.ic_editor_brightness),
        ImageEditorMenuModel(R.id.text, context.getString(R.string.editor_menu_text), R.drawable.btn_add_text),
        ImageEditorMenuModel(R.id.stickers, context.getString(R.string.editor_menu_stickers), R.drawable.ic_editor_stickers),
        ImageEditorMenuModel(R.id.rotate, context.getString(R.string.editor_menu_rotate), R.drawable.ic_editor_rotate),
        ImageEditorMenuModel(R.id.flip, context.getString(R.string.editor_menu_flip), R.drawable.ic_editor_flip)
    )

    /** The files of one folder of the components pack, sorted by name; none before the pack is installed. */
    private fun components(folder: String): List<File> =
        appFiles?.let { File(File(it, Constants.DIRECTORY), folder).listFiles()?.filter { f -> f.isFile } }
            .orEmpty().sortedBy { it.name }

    @JvmStatic
    fun loadStickers(): List<String> = components(Constants.COMPONENTS.STICKERS).map { it.absolutePath }

    /** The text colours offered by the editor. */
    @JvmStatic
    fun loadColors(): IntArray = intArrayOf(
        Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800.toInt(), Color.YELLOW, Color.GREEN,
        0xFF009688.toInt(), Color.CYAN, Color.BLUE, 0xFF3F51B5.toInt(), 0xFF9C27B0.toInt(), Color.MAGENTA,
        0xFFE91E63.toInt(), 0xFF795548.toInt(), 0xFF607D8B.toInt()
    )

    @JvmStatic
    fun loadFonts(): List<Font> = components(Constants.COMPONENTS.FONTS)
        .filter { it.extension.lowercase() in listOf(Constants.EXTENSION.TTF, Constants.EXTENSION.OTF) }
        .map { Font(it.name, Typeface.createFromFile(it)) }

    /** The pattern thumbnails; each stands at the same index as its pattern in loadPattern. */
    @JvmStatic
    fun loadThumbPattern(): List<String> = components(Constants.COMPONENTS.THUMB_PATTERN).map { it.absolutePath }

    @JvmStatic
    fun loadPattern(): List<String> = components(Constants.COMPONENTS.PATTERN).map { it.absolutePath }

    @JvmStatic
    fun loadPatternByName(name: String): String =
        File(File(File(appFiles, Constants.DIRECTORY), Constants.COMPONENTS.PATTERN), name).absolutePath
}
