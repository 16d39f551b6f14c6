/*
 * Shows the images in the shared MyApplication instance in a two-column grid, where the user can
 * reorder them by dragging and replace one with the result of an edit screen. It then either
 * returns a result to the caller or opens ActivityVideoEditor. Each drag or replacement lowers
 * MyApplication.minPos to the smallest index it touched, and each drag also sets
 * MyApplication.bBreak. onCreate sets editModeEnable to true and done() sets it back to false. A
 * banner ad is loaded into R.id.unit_ad when the screen is created.
 */
package com.garlevan.videomaker.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.consent.core.AdMobHandler
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.ui.adapters.EditImageAdapter
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.garlevan.videomaker.view.EmptyRecyclerView
import kotlin.math.min
import com.google.android.gms.ads.AdSize

class ActivityPhotoArrange : AppCompatActivity() {
    private lateinit var toolbar: CenteredToolbar
    /**
     * True when the launching intent carries the "extra_from_preview" extra; it decides whether
     * done() returns a result or opens the editor, and how Back behaves.
     */
    private var isPreview: Boolean = false
    private lateinit var myApplication: MyApplication
    private lateinit var emptyRecyclerView: EmptyRecyclerView
    private var editImageAdapter: EditImageAdapter? = null
    /**
     * Created with the activity but attached to the grid only in onCreate, so the editImageAdapter
     * and myApplication it uses are already set before any drag can start.
     */
    private var callback: ItemTouchHelper.Callback = DragCallback()
    private var adMobHandler: AdMobHandler? = null

    private fun done() {
        // Cleared first on both branches, so edit mode is off whether this screen returns a result
        // or opens the editor.
        myApplication.editModeEnable = false
        if (isPreview) {
            val resultIntent = Intent()
            val returnUri = "Result to be returned...."
            resultIntent.data = Uri.parse(returnUri)
            // In preview mode the caller receives RESULT_OK instead of opening the editor.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            // The editor is started without finish(), so this screen stays on the stack and Back
            // from the editor returns here.
            loadNextAct()
        }
    }

    private fun loadNextAct() {
        startActivity(Intent(this, ActivityVideoEditor::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles a PICK_EDIT result by replacing the image at myApplication.tempPosition. That
        // index must be set before the edit screen is launched, and data with an "ImgPath" extra
        // is required, since the !! calls throw otherwise.
        if (requestCode == Constants.REQUEST.PICK_EDIT && resultCode == Activity.RESULT_OK) {
            with(myApplication.selectedImages) {
                // Removing and then inserting at the same index keeps the list size and the other
                // items' order. For example, with five images and tempPosition 3, the new
                // ImageData takes slot 3.
                removeAt(myApplication.tempPosition)
                val s =  ImageData().apply {
                    imagePath = data!!.extras!!.getString("ImgPath")
                }
                add(myApplication.tempPosition, s)
            }
            // minPos keeps the smallest index changed so far; for example, minPos 4 and
            // tempPosition 2 give 2.
            myApplication.minPos = min(myApplication.minPos, myApplication.tempPosition)
            editImageAdapter?.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        // In preview mode Back goes through done(), so the caller gets RESULT_OK rather than a
        // cancel.
        if (isPreview) {
            done()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_change_place)
        adMobHandler = AdMobHandler.Builder()
            .setContext(this)
            .setAppUnitId(Constants.GOOGLE_AD_APP_ID)
            .setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID)
            .setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID)
            .setAdViewSize(AdSize.SMART_BANNER)
            .build()
        if (adMobHandler != null) {
            adMobHandler!!.loadAdView(findViewById<LinearLayout>(R.id.unit_ad), null)
        }
        isPreview = intent.hasExtra("extra_from_preview")
        myApplication = MyApplication.getInstance()
        // Set on every creation of this screen; only done() sets it back to false.
        myApplication.editModeEnable = true
        emptyRecyclerView = findViewById(R.id.rlAlbumVideo)
        toolbar = findViewById(R.id.toolbar)
        // Two columns, vertical, not reversed.
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        editImageAdapter = EditImageAdapter(this)
        emptyRecyclerView.run {
            setLayoutManager(layoutManager)
            itemAnimator = DefaultItemAnimator()
            emptyView = this@ActivityPhotoArrange.findViewById(R.id.ll_empty)
            adapter = editImageAdapter
        }
        // Without this attachment the grid ignores long-press drags and DragCallback never runs.
        ItemTouchHelper(callback).attachToRecyclerView(emptyRecyclerView)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.run {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
                setTitle(R.string.arrange_images)
                setHomeAsUpIndicator(R.drawable.ic_return_arrow)
            }
        }
        
        Utils.deepChangeTextColor(this, window.decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 5.0f)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.selection, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow takes the same path as Back, so preview mode is handled
            // identically.
            android.R.id.home -> onBackPressed()
            R.id.menu_done -> done()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the grid on every return to this screen, so changes to the shared image list
        // made elsewhere are shown.
        editImageAdapter?.notifyDataSetChanged()
    }

    inner class DragCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Drag in all four directions
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END)
        }

        /**
         * Accepts every move; the swap itself is applied in onMoved.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        /**
         * Swipe directions are not in the movement flags, so swiping never triggers this.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
            // Swaps the two items in the adapter and lowers minPos to the smaller of the two
            // positions; for example, dragging from 5 to 2 with minPos 7 gives 2.
            editImageAdapter!!.swap(viewHolder.adapterPosition, target.adapterPosition)
            myApplication.minPos = min(myApplication.minPos, min(fromPos, toPos))
            MyApplication.bBreak = true
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Idle means the drag has ended, so the whole grid is rebound once.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                editImageAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
