/*
 * Lets the user pick photos from albums through a horizontal album strip, a three-column image
 * grid and a sliding panel listing the current selection. The selection lives in the shared
 * MyApplication instance, so each click listener and onResume re-read its size into the "(n)"
 * counter and notify the other adapters instead of holding a local copy. The panel's slide
 * callbacks switch the header area ll_panel and the selected-image adapter's expand flag together.
 * Done needs more than two images and opens ActivityPhotoArrange through the ad handler's
 * callback. Back first collapses the panel, then either returns RESULT_OK in preview mode or
 * clears the shared selection.
 */
package com.garlevan.videomaker.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.consent.core.AdMobHandler
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.listener.OnItemClickListener
import com.garlevan.videomaker.permissions.InitPermissions
import com.garlevan.videomaker.permissions.PermissionsManager
import com.garlevan.videomaker.ui.adapters.AdapterSelectedImageExpand
import com.garlevan.videomaker.ui.adapters.AlbumByIdAdapter
import com.garlevan.videomaker.ui.adapters.ImageAlbumAdapter
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.garlevan.videomaker.view.EmptyRecyclerView
import com.garlevan.videomaker.view.ExpandIconView
import com.garlevan.videomaker.view.VerticalSlidingPanel
import unnamed.AdSizes

class ActivityPhotoSelection : AppCompatActivity(), VerticalSlidingPanel.PanelSlideListener {

    private var selectedImageExpandedAdapter: AdapterSelectedImageExpand? = null
    private var albumImagesAdapter: ImageAlbumAdapter? = null
    private var albumByIdAdapter: AlbumByIdAdapter? = null
    /**
     * Filled in onCreate from InitPermissions; being lateinit, reading it before onCreate throws.
     */
    private lateinit var permissions: PermissionsManager<Any>
    /**
     * Holds the app-wide selection that this screen and its adapters display; set from
     * MyApplication.instance in onCreate.
     */
    private var myApplication: MyApplication? = null
    private var expandIconView: ExpandIconView? = null
    private var verticalSlidingPanel: VerticalSlidingPanel? = null
    private var toolbar: CenteredToolbar? = null
    private var rcAlbumImages: RecyclerView? = null
    private var emptyRecyclerView: EmptyRecyclerView? = null
    private var adMobHandler: AdMobHandler? = null
    /**
     * Set in onPause so onResume refreshes only after returning from a pause, not on the first
     * resume after onCreate, when the views were just filled.
     */
    private var pause = false
    private var recyclerView: RecyclerView? = null
    private var ivClear: ImageView? = null
    private var btnClear: Button? = null
    private var tvImageCount: TextView? = null
    private var viewParent: View? = null
    /**
     * True whenever the launching intent carries extra_from_preview, whatever its value; it
     * changes what back and done do.
     */
    var preview = false
    // Action requested before the screen was (re)created; 100 stands for back navigation
    private var pendingAction = 0

    /**
     * Removes from the highest index down so each removal leaves the still-unvisited lower indices
     * unchanged; with three images it removes 2, then 1, then 0.
     */
    private fun clearData() {
        for (i in myApplication!!.selectedImages.indices.reversed()) {
            myApplication!!.removeSelectedImage(i)
        }
        // The counter is written directly as "(0)" rather than re-read, since the loop above has
        // emptied the selection.
        tvImageCount!!.text = "(0)"
        selectedImageExpandedAdapter!!.notifyDataSetChanged()
        albumImagesAdapter!!.notifyDataSetChanged()
        emptyRecyclerView!!.setChangeData()
        // Every clear, from either clear control, asks the ad handler for an interstitial with no
        // callback.
        adMobHandler?.loadInterstitialAd(null)
    }

    private fun loadImageEdit() {
        val i = Intent(this@ActivityPhotoSelection, ActivityPhotoArrange::class.java)
        // Opened from the editor, the arrange screen answers the editor in this screen's place.
        if (preview) i.putExtra("extra_from_preview", true).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(i)
        // In preview mode this screen closes right away, so the arrange screen takes its place in
        // the back stack.
        if (preview) finish()
    }

    private fun nextActivity() {
        loadImageEdit()
    }

    override fun onBackPressed() {
        // A back press while the panel is expanded only collapses it and leaves the selection and
        // screen untouched.
        if (verticalSlidingPanel!!.isExpanded) {
            verticalSlidingPanel!!.collapsePane()
            return
        }
        // In preview mode the selection is kept and the caller gets RESULT_OK. Otherwise the
        // shared selection and video images are cleared so the next visit starts empty.
        if (preview) {
            setResult(RESULT_OK)
        } else {
            // Both the video image list and the selection are cleared before leaving.
            myApplication!!.videoImages.clear()
            myApplication!!.clearAllSelection()
            super.onBackPressed()
            overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_image_selection)
        permissions = PermissionsManager.getInstance(this)
        permissions.addArrayListItem(InitPermissions(this).list)

        // One handler per activity instance; it serves the banner below and the interstitials used
        // by clearData and the done action.
        adMobHandler = AdMobHandler.Builder()
            .setContext(this)
            .setAppUnitId(Constants.GOOGLE_AD_APP_ID)
            .setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID)
            .setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID)
            .setAdViewSize(AdSizes.AD_VIEW_SIZE)
            .build()

        adMobHandler?.loadAdView(findViewById<LinearLayout>(R.id.unit_ad), null)

        myApplication = MyApplication.instance
        // hasExtra checks only presence, so a false value still turns preview mode on.
        preview = intent.hasExtra("extra_from_preview")
        tvImageCount = findViewById(R.id.tv_image_count)
        ivClear = findViewById(R.id.iv_clear)
        expandIconView = findViewById(R.id.settings_drag_arrow)
        recyclerView = findViewById(R.id.rv_album)
        rcAlbumImages = findViewById(R.id.rv_image)
        emptyRecyclerView = findViewById(R.id.rv_selected_images)
        verticalSlidingPanel = findViewById(R.id.overview_panel)
        // Dragging is limited to the settings header, and this activity receives the slide
        // callbacks that drive onPanelSlide, onPanelExpanded and onPanelCollapsed.
        verticalSlidingPanel!!.setEnableDragViewTouchEvents(true)
        verticalSlidingPanel!!.setDragView(findViewById(R.id.rl_settings_pane_header))
        verticalSlidingPanel!!.setPanelSlideListener(this)
        viewParent = findViewById(R.id.ll_panel)
        toolbar = findViewById(R.id.toolbar)
        btnClear = findViewById(R.id.buttonClear)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setTitle(R.string.select_photos)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
        }
        albumImagesAdapter = ImageAlbumAdapter(this)
        selectedImageExpandedAdapter = AdapterSelectedImageExpand(this)
        albumByIdAdapter = AlbumByIdAdapter(this)
        // The album strip scrolls sideways, while the album images and the selected images both
        // use three-column grids.
        recyclerView!!.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = albumByIdAdapter
        rcAlbumImages!!.layoutManager = GridLayoutManager(applicationContext, 3)
        rcAlbumImages!!.itemAnimator = DefaultItemAnimator()
        rcAlbumImages!!.adapter = albumImagesAdapter
        emptyRecyclerView!!.layoutManager = GridLayoutManager(applicationContext, 3)
        emptyRecyclerView!!.itemAnimator = DefaultItemAnimator()
        emptyRecyclerView!!.adapter = selectedImageExpandedAdapter
        // ll_empty is the empty view for the selected-images list; setChangeData is called after
        // each selection change on this screen.
        emptyRecyclerView!!.setEmptyView(findViewById(R.id.ll_empty))
        // Shows the count in brackets, so four selected images read "(4)".
        tvImageCount!!.text =
            "(" + myApplication!!.selectedImages.size.toString() + ")"
        btnClear!!.setOnClickListener { clearData() }

        // Choosing an album only refreshes the image grid; the counter and selected panel are left
        // alone.
        albumByIdAdapter!!.setOnItemsClickListener(object : OnItemClickListener<ImageData?> {
            override fun onItemClick(view: View, data: ImageData?) {
                albumImagesAdapter!!.notifyDataSetChanged()
            }
        })
        // After a grid click the count is re-read from the shared selection and the selected panel
        // is redrawn to match.
        albumImagesAdapter!!.setOnItemClickListener(object : OnItemClickListener<ImageData?> {
            override fun onItemClick(view: View, data: ImageData?) {
                tvImageCount!!.text =
                    "(" + myApplication!!.selectedImages.size.toString() + ")"
                selectedImageExpandedAdapter!!.notifyDataSetChanged()
                emptyRecyclerView!!.setChangeData()
            }
        })
        // A click in the selected panel updates the counter and the grid; the empty view is
        // refreshed only when the selection has become empty.
        selectedImageExpandedAdapter!!.setOnItemClickListener(object :
            OnItemClickListener<ImageData?> {
            override fun onItemClick(view: View, data: ImageData?) {
                tvImageCount!!.text =
                    "(" + myApplication!!.selectedImages.size.toString() + ")"
                albumImagesAdapter!!.notifyDataSetChanged()
                if (myApplication!!.selectedImages.isEmpty()) {
                    emptyRecyclerView!!.setChangeData()
                }
            }
        })
        ivClear!!.setOnClickListener {
            clearData()
        }
        when (pendingAction) {
            R.id.iv_clear -> {
                clearData()
            }
            R.id.menu_done -> {
                nextActivity()
            }
            100 -> {
                onBackPressed()
            }
            else -> {
            }
        }
        // Runs last in onCreate, so it walks the full decor view tree once the layout, toolbar and
        // adapters are in place.
        Utils.deepChangeTextColor(this, window.decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 5f)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.selection, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> {
                // At most two images blocks the action, so at least three are needed; with two
                // selected the toast shows and the event counts as handled.
                if (myApplication!!.selectedImages.size <= 2) {
                    Toast.makeText(applicationContext,
                        this.resources.getString(R.string.select_more2image),
                        Toast.LENGTH_LONG).show()
                    return true
                }
                pendingAction = R.id.menu_done
                // The item id is passed as a key with the count 2, and the arrange screen opens
                // only from the callback's onNext, not directly here.
                adMobHandler?.loadInterstitialAfterCountOf(item.itemId.toString(), 2,
                    object : AdAsyncCallback{
                        override fun onNext() {
                            nextActivity()
                        }
                    })
                return false
            }
            android.R.id.home -> {
                // Records the back request in pendingAction, then runs the same back logic as the
                // hardware key, panel collapse included.
                pendingAction = 100
                onBackPressed()
                return super.onOptionsItemSelected(item)
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The arrow icon follows the slide offset continuously, while ll_panel only switches at a
     * small threshold.
     */
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        if (expandIconView != null) {
            expandIconView!!.setFraction(slideOffset, false)
        }
        // An offset of 0.01 makes ll_panel visible; 0.004 hides it, so it stays hidden only when
        // the panel is nearly fully at rest.
        if (slideOffset >= 0.005f) {
            if (viewParent != null) {
                if (viewParent!!.visibility != View.VISIBLE) {
                    viewParent!!.visibility = View.VISIBLE
                }
            }
        } else {
            if (viewParent != null) {
                if (viewParent!!.visibility == View.VISIBLE) {
                    viewParent!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * No action is taken when the panel is anchored or shown.
     */
    override fun onPanelAnchored(view: View?) {}
    override fun onPanelShown(view: View) {
    }
    override fun onPanelCollapsed(view: View?) {
        if (viewParent != null) {
            viewParent!!.visibility = View.VISIBLE
        }
        // Collapsing turns off the adapter's expand flag and redraws the list, keeping it in step
        // with the panel state.
        selectedImageExpandedAdapter!!.expand = false
        selectedImageExpandedAdapter!!.notifyDataSetChanged()
        emptyRecyclerView!!.setChangeData()
    }

    override fun onPanelExpanded(view: View?) {
        if (viewParent != null) {
            // When fully expanded, ll_panel is hidden and the adapter switches to its expand mode.
            viewParent!!.visibility = View.GONE
        }
        selectedImageExpandedAdapter!!.expand = true
        selectedImageExpandedAdapter!!.notifyDataSetChanged()
        emptyRecyclerView!!.setChangeData()
    }

    override fun onPause() {
        super.onPause()
        pause = true
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so a later resume without a pause skips the refresh.
        if (pause) {
            pause = false
            tvImageCount!!.text =
                "(" + myApplication!!.selectedImages.size.toString() + ")"
            // The selection may have changed on another screen, so the counter and both grids are
            // rebuilt from the shared data.
            albumImagesAdapter!!.notifyDataSetChanged()
            selectedImageExpandedAdapter!!.notifyDataSetChanged()
        }
    }
}
