/*
 * Lists the device's music tracks in a vertical list and sends the chosen track's path on to
 * RingdroidEditActivity. onCreate sets up the toolbar and fonts, then the RecyclerView and its
 * adapter. It then reads musicLibraryList, which queries the MediaStore audio collection on the
 * main thread and returns a fresh list. When that list is empty, the view with id ll_empty is
 * registered to stand in for it. Leaving by back or by picking a track always finishes this
 * screen.
 */
package com.garlevan.videomaker.ui.activity

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.OnItemClickListener
import com.garlevan.videomaker.ui.adapters.MusicLibraryAdapter
import com.garlevan.videomaker.ui.model.MusicLibraryModel
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.garlevan.videomaker.view.EmptyRecyclerView

class MusicLibraryActivity : BaseCompatActivity() {

    var recyclerView: EmptyRecyclerView? = null
    var musicLibraryAdapter: MusicLibraryAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        // The enter animation is set here; onBackPressed sets the matching exit animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_music_library)

        val toolbar = findViewById<CenteredToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Navigation setup runs only when the theme gave an action bar. The up arrow is routed
        // through onBackPressed so it plays the same exit animation as the system back key.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setTitle(R.string.music_library)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
            toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        }

        // This runs after setContentView so the inflated views exist under the decor view when the
        // font and size are applied.
        Utils.deepChangeTextColor(this, window.decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 5f)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The item handed to the listener is a file path string, forwarded under the "filepath"
        // extra; the track's result goes on to the screen that asked for music.
        musicLibraryAdapter = MusicLibraryAdapter(object : OnItemClickListener<String> {
            override fun onItemClick(view: View, item: String) {
                startActivity(
                    Intent(this@MusicLibraryActivity, RingdroidEditActivity::class.java)
                        .putExtra("filepath", item).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
                // Finishing right after starting the editor removes the library from the back
                // stack, so returning from the editor skips this list.
                finish()
            }
        })
        if (recyclerView != null) {
            recyclerView?.setEmptyView(findViewById(R.id.ll_empty))
        }
        // The query runs at this point, before the adapter is attached. Each read of the property
        // repeats it.
        musicLibraryAdapter?.setItems(musicLibraryList)
        recyclerView?.adapter = musicLibraryAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        finish()
    }

    /**
     * This is a computed property with no backing field. Every read opens a new cursor and builds
     * a new list, and nothing is cached between reads.
     */
    private val musicLibraryList: ArrayList<MusicLibraryModel>
        get() {
            val musicLibraryList = ArrayList<MusicLibraryModel>()
            // The query asks for all columns of external audio rows whose is_music flag is
            // nonzero, sorted by display name with localized collation. The !! turns a null cursor
            // into an exception.
            val cursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    Array(1) { "*" },
                    "is_music != 0",
                    null,
                    MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED")!!
            val mediaSelectorColumns = arrayOf(MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.BUCKET_ID,
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_ADDED)
            // Column indexes are resolved once, before the loop. getColumnIndexOrThrow throws if a
            // column is missing rather than returning -1.
            val mediaId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val mediaSongNames = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
            val mediaDateAdded = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
            val mediaPaths = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            // An empty result leaves the list empty.
            while (cursor.moveToNext()) {
                val songPath = cursor.getString(mediaPaths)
                val songId = cursor.getInt(mediaId)
                val songName = cursor.getString(mediaSongNames)
                val songDateAdded = cursor.getString(mediaDateAdded)
                musicLibraryList.add(MusicLibraryModel(songId, songName, songPath, songDateAdded))
            }
            cursor.close()
            return musicLibraryList
        }
}
