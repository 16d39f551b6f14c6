/*
 * Builds a MusicData from the file path alone, naming it after the file and reading its duration
 * with MediaMetadataRetriever, then stores it on the application.
 */
package com.garlevan.videomaker.ui.activity

import android.media.MediaMetadataRetriever
import android.os.Bundle
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.getsetdata.MusicData
import java.io.File

/**
 * Takes the track MusicLibraryActivity hands on under "filepath" as the video's music
 * (MyApplication.musicData) and returns RESULT_OK to the screen that asked for the music.
 */
class RingdroidEditActivity : BaseCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a path no result is set, so the caller gets the default cancelled result.
        val path = intent.getStringExtra("filepath")
        if (path != null) {
            val musicData = MusicData()
            musicData.trackData = path
            musicData.trackTitle = File(path).nameWithoutExtension
            musicData.trackDisplayName = File(path).name
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                // Duration is in milliseconds; a missing key gives 0, and if reading fails the
                // track is still kept without the duration read here.
                musicData.trackDuration = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } finally {
                // Released in finally whether or not reading failed.
                retriever.release()
            }
            MyApplication.instance.musicData = musicData
            setResult(RESULT_OK)
        }
        finish()
    }
}
