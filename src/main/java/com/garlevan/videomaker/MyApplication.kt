package com.garlevan.videomaker

import android.app.Application
import android.content.Context
import android.provider.MediaStore
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.getsetdata.MusicData
import com.garlevan.videomaker.listener.OnProgressReceiver
import com.garlevan.videomaker.mask.Themes
import com.garlevan.videomaker.util.Utils

/**
 * Holds what the screens and services share while a video is made: the device's albums, the
 * chosen pictures, the frames made of them and the choices of theme, frame, duration and music.
 */
class MyApplication : Application() {
    val selectedImages = ArrayList<ImageData>()
    /** Paths of the video's frames, 30 for each move from one picture to the next. */
    val videoImages = ArrayList<String>()
    var selectedTheme = Themes.values()[0]
    /** Name of the theme frames are made for; a running frame service stops when it changes. */
    var currentTheme = selectedTheme.toString()
    /** Seconds each picture lasts. */
    var second = 2f
    var musicData: MusicData? = null
    var fromSdCardAudio = false
    var frame: String? = null
    var progressReceiver: OnProgressReceiver? = null
    /** Lowest position changed while editing; Int.MAX_VALUE when none. */
    var minPos = Int.MAX_VALUE
    var tempPosition = 0
    /** Set while the pictures are being edited; the frame service waits meanwhile (read by its thread). */
    @Volatile
    var editModeEnable = false
    val isEditModeEnable: Boolean
        get() = editModeEnable
    var selectedFolderId = ""
    private val allAlbum = HashMap<String, ArrayList<ImageData>>()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun initArray() {
        videoImages.clear()
    }

    fun removeSelectedImage(position: Int) {
        selectedImages.removeAt(position)
    }

    fun clearAllSelection() {
        selectedImages.clear()
    }

    fun getAllAlbum(): HashMap<String, ArrayList<ImageData>> = allAlbum

    fun getImageByAlbum(folderId: String): ArrayList<ImageData> = allAlbum[folderId] ?: ArrayList()

    /** Reads the device's pictures, newest first, into albums by folder. */
    fun getFolderList() {
        allAlbum.clear()
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) {
                val image = ImageData()
                image.imagePath = it.getString(0)
                image.folderName = it.getString(2)
                allAlbum.getOrPut(it.getString(1) ?: "") { ArrayList() }.add(image)
            }
        }
    }

    companion object {
        lateinit var instance: MyApplication
            private set

        @JvmName("instanceOf")
        fun getInstance(): MyApplication = instance

        /** Stops a running frame service when set (read by its thread). */
        @Volatile
        var bBreak = false
        val isBreak: Boolean
            get() = bBreak

        var videoWidth = 640
        var videoHeight = 360

        fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
                Utils.isMyServiceRunning(context, serviceClass)
    }
}
