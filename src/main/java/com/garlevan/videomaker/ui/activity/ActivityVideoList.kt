/*
 * Shows the app's saved videos in a two-column grid and lets the user play, share, delete or
 * multi-select them. onCreate sets up the banner ad, toolbar and grid, then reading streamData
 * queries MediaStore for videos whose path contains "/ImagesToVideo/", wraps each row and its
 * thumbnail in a MediaModel and installs the tap and long-press handlers. The videoItems list, the
 * adapter and the menu's two groups (defaultMenu and editedMenu) are state shared by the menu
 * handlers, the long-press dialog and the delete tasks. Deletions run in AsyncTask inner classes
 * that delete files off the main thread and rescan media, then rebuild the adapter from a fresh
 * query on the main thread.
 */
package com.garlevan.videomaker.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.ads.consent.core.AdMobHandler
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.adapters.MediaAdapter
import com.garlevan.videomaker.ui.model.MediaModel
import com.garlevan.videomaker.util.AnimFile
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FontUtil
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.ShareUtil
import com.garlevan.videomaker.util.Utils
import com.garlevan.videomaker.util.animation.AnimationListener
import com.garlevan.videomaker.util.animation.AnimationUtil
import com.garlevan.videomaker.view.EmptyRecyclerView
import com.garlevan.videomaker.view.SpacesItemDecoration

import java.io.File

import unnamed.AdViewSize
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator

class ActivityVideoList : BaseCompatActivity() {

    /**
     * Runtime class name, used as the log tag by the click animation callback and the multi-delete
     * handler.
     */
    val TAG = this.javaClass.name
    /**
     * onActivityResult only acts on results that carry this request code.
     */
    val VIDEO_PLAYER_ACTIVITY_REQUEST_CODE = 125

    /**
     * Assigned in onCreateOptionsMenu; the menu handlers, option 3 of the long-press dialog and
     * DeleteFilesAsync.onPostExecute read it, so reading it before the options menu exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var menu: Menu
    /**
     * onCreate finishes the activity when this equals 101; it starts at 0.
     */
    var closeRequestCode: Int = 0
    private var fileType: String? = null
    private var tvLoadingText: String? = null
    var adMobHandler: AdMobHandler? = null

    private var toolbar: Toolbar? = null
    private var emptyRecyclerView: EmptyRecyclerView? = null
    private var isFromVideo: Boolean = false

    /**
     * True while the edit group of the menu is visible; onCreateOptionsMenu reads it to decide
     * which group to show when the menu is rebuilt.
     */
    private var isSelecting: Boolean = false
    private var selectedPos: Int = 0
    /**
     * Replaced by a fresh query on every insertImagesToAdapter call; nextActivity, the long-press
     * dialog and DeleteSingleFilesAsync index into it with adapter positions, so it has to stay in
     * the same order as the adapter.
     */
    private var videoItems : ArrayList<MediaModel>? = ArrayList()
    private lateinit var mediaAdapter: MediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        // Asks the media scanner to rescan the app directory so newly written videos show up in
        // the MediaStore query; the platform may reject this broadcast, so the exception is only
        // logged and setup continues.
        try {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Utils.APP_DIRECTORY)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.changeStatusBarColor(this)
        // The entry transition is set before super.onCreate, together with the status bar colour.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        super.onCreate(savedInstanceState)
        isFromVideo = intent.hasExtra("extra_from_video")
        setContentView(R.layout.activity_videos)

        // The banner loads into the unit_ad container with no callback; the interstitial unit
        // configured here is used later by the item click handler.
        adMobHandler = AdMobHandler.Builder()
                .setContext(this)
                .setAppUnitId(Constants.GOOGLE_AD_APP_ID)
                .setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID)
                .setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID)
                .setAdViewSize(AdViewSize.DEFAULT)
                .build()
        adMobHandler?.loadAdView(findViewById<LinearLayout>(R.id.unit_ad), null)

        toolbar = findViewById(R.id.toolbar)
        emptyRecyclerView = findViewById(R.id.rlAlbumVideo)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            val actionBar = supportActionBar


            actionBar!!.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(R.string.library_my_video)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_return_arrow)

            // The toolbar font is only overridden when an action bar exists.
            FontUtil.overrideFonts(this, toolbar!!, "fonts/HacenTunisiaLt.ttf")
        }

        // Two columns per row; ll_empty is registered with EmptyRecyclerView as the view for the
        // no-items state.
        emptyRecyclerView!!.layoutManager = GridLayoutManager(this, 2)
        emptyRecyclerView!!.setEmptyView(findViewById(R.id.ll_empty))
        emptyRecyclerView!!.itemAnimator = DefaultItemAnimator()

        emptyRecyclerView!!.addItemDecoration(SpacesItemDecoration(resources
                .getDimensionPixelSize(R.dimen.spacing)))

        // Must be created before fetchingMedia, because streamData calls addItems and the listener
        // setters on this lateinit adapter.
        mediaAdapter = MediaAdapter()
        emptyRecyclerView!!.adapter = mediaAdapter

        // Tapping the empty state starts a new project: it clears bBreak and the selected music,
        // refreshes the folder list, then opens photo selection.
        findViewById<View>(R.id.ll_empty)
                .setOnClickListener { v ->
                    MyApplication.bBreak = false
                    MyApplication.instance!!.musicData = null
                    MyApplication.instance!!.getFolderList()
                    val i = Intent(this@ActivityVideoList, ActivityPhotoSelection::class.java)
                    AnimFile.startActivitySafely(v, i)
                }
        // finish() does not stop onCreate, so the remaining setup and the media fetch still run.
        if (closeRequestCode == 101) {
            finish()
        }

        val mContentView = window.decorView as ViewGroup
        Utils.deepChangeTextColor(this, mContentView, "fonts/HacenTunisiaLt.ttf", 5.0f)

        fetchingMedia()
    }


    private fun fetchingMedia() {

        // Reading the property runs its getter for the side effects and discards the Unit value;
        // each read reloads the videos and registers the listeners again.
        streamData

    }

    private fun insertImagesToAdapter() {

        // Runs a new MediaStore query, hands the result to the adapter and tells the empty-state
        // view that the data changed.
        videoItems = listVideos()

        mediaAdapter.addItems(videoItems!!)
        emptyRecyclerView?.setChangeData()
    }

    // Loads the saved videos and wires the item click and long-click handlers
    private val streamData: Unit
        get() {
            // fileType is set here so that later delete tasks can pass it on; the query itself
            // does not read it.
            tvLoadingText = resources.getString(R.string.dont_saved_any_vids_msg)
            fileType = "video/*"
            insertImagesToAdapter()

            mediaAdapter.setOnItemClickListener(object : MediaAdapter.OnItemClickListener {

                override fun onItemClick(v: View, i: Int) {


                    // Navigation happens in onAnimationEnd, so the player opens only after the tap
                    // animation has finished.
                    AnimationUtil(v)
                            .commit(object : AnimationListener() {
                                override fun onAnimationEnd() {
                                    super.onAnimationEnd()
                                    LogDebug.d(TAG,i.toString())
                                    // Positions with remainder 1 (1, 4, 7, ...) also request an
                                    // interstitial keyed by the view id with a count of 1; for
                                    // example i = 4 gives 4 % 3 = 1 and takes this branch, while i
                                    // = 3 only opens the player. Both branches open the player
                                    // first.
                                    if (i % 3 == 1) {
                                        nextActivity(i)
                                        if (adMobHandler != null)
                                            adMobHandler!!.loadInterstitialAfterCountOf(v.id.toString(), 1, object : AdAsyncCallback {
                                                override fun onNext() {

                                                }
                                            })
                                    } else {
                                        nextActivity(i)
                                    }
                                }
                            })


                }
            })

            mediaAdapter.setOnItemLongClickListener(object : MediaAdapter.OnItemLongClickListener {
                override fun onItemLongClick(v: View, pos: Int) {

                    // The long-pressed position is stored and handed to the action dialog, whose
                    // choices act on that video.
                    selectedPos = pos
                    videoOptionMenuItems(selectedPos)
                }
            })
        }

    /**
     * Builds one MediaModel per matching video, newest first by DATE_TAKEN, with a MINI_KIND
     * thumbnail loaded one at a time on the calling thread; a null cursor throws at the !! below.
     */
    private fun listVideos(): ArrayList<MediaModel> {
        val videoItems = ArrayList<MediaModel>()
        val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED)
        val orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC"

        // The LIKE pattern has a wildcard on both sides, so a path such as
        // .../ImagesToVideo/clip.mp4 matches, while .../ImagesToVideoOld/clip.mp4 does not,
        // because the slash after the folder name is required.
        val selection = "_data like ? "
        val value = arrayOf("%/ImagesToVideo/%")
        val cursor = contentResolver.query(uri, projection, selection,
                value, orderBy)
        // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is absent.
        val pathColumnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
        val dateColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
        while (cursor.moveToNext()) {
            val src = cursor.getString(pathColumnIndex)
            val id = cursor.getInt(idColumnIndex)
            val title = cursor.getString(nameColumnIndex)
            val dateAdded = cursor.getString(dateColumnIndex)

            // A null thumbnail is passed into MediaModel as it is.
            val bMap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
                    id.toLong(),
                    MediaStore.Images.Thumbnails.MINI_KIND, null)

            videoItems.add(MediaModel(id, title, dateAdded, src, bMap, true))
        }

        cursor.close()
        return videoItems
    }



    /**
     * Inflates view_album and shows only one of its two groups, chosen by isSelecting, so a
     * rebuilt menu stays in the current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view_album, menu)
        this.menu = menu

        if (isSelecting) {
            this.menu.setGroupVisible(R.id.defaultMenu, false)
            this.menu.setGroupVisible(R.id.editedMenu, true)
        } else {
            this.menu.setGroupVisible(R.id.defaultMenu, true)
            this.menu.setGroupVisible(R.id.editedMenu, false)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Entering edit mode, opening the delete dialog and sharing return false; every other path
     * falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {

                onBackPressed()
            }
            R.id.item_edit -> {

                // Edit mode needs at least one loaded video; otherwise a toast explains that there
                // is nothing to select.
                if (videoItems!!.size >= 1) {
                    menu.setGroupVisible(R.id.defaultMenu, false)
                    menu.setGroupVisible(R.id.editedMenu, true)
                    isSelecting = true
                    mediaAdapter.setVisible(-1, View.VISIBLE)
                    return false
                } else {
                    Toast.makeText(this,
                            this.resources.getString(R.string.there_no_item_msg),
                            Toast.LENGTH_SHORT).show()
                }

            }
            R.id.item_delete -> {

                // The selection is captured now and is what gets deleted after the user confirms.
                val listElements = mediaAdapter.selectedModel

                if (listElements.size >= 1) {
                    showDeleteDialog(object : OnItemDeleteListener {
                        override fun onItemDeleted(dialogInterface: DialogInterface) {

                            dialogInterface.dismiss()
                            val deleteFilesAsync = DeleteFilesAsync(listElements)
                            // fileType becomes params[0] in doInBackground.
                            deleteFilesAsync.execute(fileType)

                            LogDebug.d(TAG, listElements.size.toString())
                            return
                        }
                    })
                    return false
                } else {
                    Toast.makeText(this,
                            this.resources.getString(R.string.no_items_selected_msg),
                            Toast.LENGTH_SHORT).show()
                }
            }
            R.id.item_cancel -> {

                // Cancel leaves selection mode: it restores the default group and resets the
                // adapter's selection.
                isSelecting = false
                menu.setGroupVisible(R.id.defaultMenu, true)
                menu.setGroupVisible(R.id.editedMenu, false)
                mediaAdapter.resetAdapter()
            }
            R.id.item_share -> {
                val selectedItems = mediaAdapter.selectedItemsPathOnly

                if (selectedItems.size >= 1) {
                    // The last argument is a text with a %s placeholder, built from three string
                    // resources.
                    ShareUtil.shareMediaMultipleFile(this,
                            selectedItems,
                            "video/mp4",
                            resources.getString(R.string.igsaver_vids_share_label),
                            resources.getString(R.string.share_label) + " %s " + resources.getString(R.string.vids_using_label))
                    return false
                } else {
                    Toast.makeText(this, resources.getString(R.string.select_atleast_one_item_msg), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.item_rate -> {

                ShareUtil.rateApp(this, packageName)
            }
            R.id.item_select_all -> mediaAdapter.setAllSelected()
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Deletes the single file at videoItems[position] off the main thread behind a non-cancelable
     * dialog, then removes that row on the main thread and reloads the list.
     */
    inner class DeleteSingleFilesAsync(var position: Int) : AsyncTask<String, Int, Void>() {
        var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@ActivityVideoList)
            progressDialog!!.setMessage(resources.getString(R.string.deleting_label))
            progressDialog!!.setCancelable(false)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.show()
            progressDialog!!.max = 1
        }

        override fun doInBackground(vararg params: String): Void? {

            val src = videoItems!![position].src
            val fileDelete = File(src)
            // The deleted file is rescanned only if File.delete returned true; onPostExecute
            // removes the adapter row in both cases.
            if (fileDelete.delete()) {
                Utils.scanDeletedMedia(this@ActivityVideoList, fileDelete, params[0])
            }

            return null
        }


        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Any exception during the UI refresh is caught and ignored.
            try {
                if (progressDialog!!.isShowing)
                    progressDialog!!.dismiss()

                mediaAdapter.removeItem(position)
                insertImagesToAdapter()
                emptyRecyclerView?.setChangeData()
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Deletes every captured item in turn, advancing a horizontal progress dialog whose maximum is
     * the item count, then leaves selection mode and reloads the list.
     */
    inner class DeleteFilesAsync(var listItems: ArrayList<MediaModel>) : AsyncTask<String, Int, Void>() {
        var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@ActivityVideoList)
            progressDialog!!.setTitle(resources.getString(R.string.deleting_label))
            progressDialog!!.setMessage(resources.getString(R.string.deleting_files_label))
            progressDialog!!.setCancelable(false)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.show()
            progressDialog!!.max = listItems.size
        }

        override fun doInBackground(vararg params: String): Void? {

            var counter = 0

            // Progress counts attempts, not successes: with 3 items, 1, 2 and 3 are published
            // against a maximum of 3, even if a delete fails.
            for (items in listItems) {
                val delFile = File(items.src)
                val status = delFile.delete()

                // Only files that were actually deleted are removed from videoItems and rescanned
                // with the MIME type from params[0].
                if (status) {
                    videoItems!!.remove(items)
                    Utils.scanDeletedMedia(this@ActivityVideoList, delFile, params[0])
                }
                counter++
                publishProgress(counter)
            }
            return null
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // values[0] is the counter value just published.
            progressDialog?.progress = values[0]!!
        }


        /**
         * Runs on the main thread: it dismisses the dialog, removes the items, restores the
         * default menu group, then re-queries so the grid matches the MediaStore.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (progressDialog != null && progressDialog!!.isShowing)
                    progressDialog!!.dismiss()
                isSelecting = false
                mediaAdapter.removeItems(listItems)
                mediaAdapter.resetAdapter()
                menu.setGroupVisible(R.id.defaultMenu, true)
                menu.setGroupVisible(R.id.editedMenu, false)
                insertImagesToAdapter()
                emptyRecyclerView?.setChangeData()
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Called by the Yes button of showDeleteDialog with that dialog, so the implementer can
     * dismiss it before starting work.
     */
    interface OnItemDeleteListener {
        fun onItemDeleted(dialogInterface: DialogInterface)
    }

    /**
     * Builds a Yes/No confirmation; No dismisses the dialog, and Yes hands the dialog to the
     * listener, so a null listener means Yes does nothing more.
     */
    fun showDeleteDialog(listener: OnItemDeleteListener?) {

        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setMessage(resources.getString(R.string.delete_item_selected_msg))
        mBuilder.setNegativeButton(resources.getString(R.string.no)) { dialog, which ->
            dialog?.dismiss()
            dialog?.cancel()
        }
        mBuilder.setPositiveButton(resources.getString(R.string.yes)) { dialog, which -> listener?.onItemDeleted(dialog) }

        val ald = mBuilder.create()
        val window = ald.window
        val attr = window!!.attributes
        // The window animation is set on the created dialog's attributes before show() so that it
        // applies to this dialog.
        attr.windowAnimations = R.style.DialogAnimation
        ald.show()
    }

    /**
     * Shows the action list for the long-pressed video. Choice 0 shares it, 1 builds a repost
     * intent, 2 confirms and deletes it, 3 enters selection mode with it selected, and 10 opens
     * details.
     */
    private fun videoOptionMenuItems(position: Int) {
        val item = resources.getStringArray(R.array.video_option_menu_items)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle(resources.getString(R.string.take_action_label))
        mBuilder.setItems(item) { dialogInterface, position1 ->
            val src = videoItems!![position].src.toString()
            when (position1) {
                0 -> ShareUtil.shareMediaFile(this@ActivityVideoList, src, "video/*", resources.getString(R.string.share_vid_via_label))
                1 -> ShareUtil.createWARePostIntent(this@ActivityVideoList, "video/*", src)

                2 -> showDeleteDialog(object : OnItemDeleteListener {
                    override fun onItemDeleted(dialogInterface: DialogInterface) {

                        dialogInterface.dismiss()
                        // The long-pressed position is the index that DeleteSingleFilesAsync
                        // deletes and removes from the adapter.
                        val deleteSingleFilesAsync = DeleteSingleFilesAsync(position)
                        deleteSingleFilesAsync.execute(fileType)
                        return
                    }
                })
                3 -> {
                    isSelecting = true
                    menu.setGroupVisible(R.id.defaultMenu, false)
                    menu.setGroupVisible(R.id.editedMenu, true)
                    // Enters selection mode with this position selected, in the same way as the
                    // edit menu item.
                    mediaAdapter.setVisible(position, View.VISIBLE)
                }
                5 -> {
                    val mediaFile = ArrayList<String>()
                    mediaFile.add(videoItems!![position].src.toString())
                    Utils.isPackageInstalled(this@ActivityVideoList.packageName, this@ActivityVideoList.packageManager)


                }
                10 -> {
                    // Details open only when the file name starts with a letter: clip.mp4 passes
                    // on 'c', while 9clip.mp4 shows the toast.
                    val toCharArray = File(src).name.toCharArray()
                    if (Character.isLetter(toCharArray[0])) {
                        val intent = Intent(this@ActivityVideoList
                                , ActivityVideoList::class.java)
                        intent.putExtra("filePath", src)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@ActivityVideoList, "Details are only available for new saved items from updated app's version", Toast.LENGTH_LONG).show()

                    }
                }
                else -> {
                }
            }
        }

        val ald = mBuilder.create()
        val window = ald.window
        val attr = window!!.attributes
        attr.windowAnimations = R.style.DialogAnimation
        ald.show()
    }

    /**
     * Opens the player for videoItems[pos] with NEW_TASK and CLEAR_TOP and passes the file path as
     * "video_path".
     */
    fun nextActivity(pos: Int) {
        val intent = Intent(this, ActivityPlayVideo::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("video_path", videoItems!![pos].src)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result with data and is_video_deleted set changes the list; it removes the
        // reported index, which defaults to 0, then re-queries.
        if (requestCode == VIDEO_PLAYER_ACTIVITY_REQUEST_CODE) {
            // Activity player finished
            if (resultCode == Activity.RESULT_OK && data != null) {
                val isVideoDeleted = data.getBooleanExtra("is_video_deleted", false)

                // video deleted is true
                if (isVideoDeleted) {
                    val deletedPos = data.getIntExtra("index", 0)
                    mediaAdapter.removeItem(deletedPos)
                    insertImagesToAdapter()
                    emptyRecyclerView?.setChangeData()
                }
            }
        }
    }


    /**
     * The exit transition is set after super.onBackPressed and is followed by an explicit
     * finish().
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        finish()
    }
}
