/*
 * Runs the app's home screen: a side drawer, a toolbar with a bouncing ad icon, eight tiles that
 * open the video list, photo selection, more apps or a share sheet, a horizontal row of
 * recommended apps, and a bottom-sheet exit dialog. onCreate binds every view and listener, and
 * starts the rating dialog, the native ad and, when online, the fetch of the recommended apps. A
 * tile click first plays a view animation; when it ends, the tile's action passes through
 * AdMobHandler.loadInterstitialAfterCountOf, and the navigation runs in its onNext callback.
 * Opening the video list or photo selection asks for the storage permission first;
 * onRequestPermissionsResult then uses videoLibraryAsked to resume the screen that asked. The exit
 * dialog and the recommended-apps row each start their own LinkFetcher request for the same app
 * list and fill their views from its callbacks.
 */
package com.garlevan.videomaker.ui.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.ads.consent.core.AdMobHandler
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback
import com.google.android.ads.consent.util.CheckNetwork
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.like.LikeButton
import com.like.OnAnimationEndListener
import com.like.OnLikeListener
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.enums.AdDisplayMode
import com.garlevan.videomaker.permissions.InitPermissions
import com.garlevan.videomaker.permissions.PermissionsManager
import com.garlevan.videomaker.preferences.PrefsHelper
import com.garlevan.videomaker.util.BaseApp
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.CustomTypefaceSpan
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.PermissionUtil
import com.garlevan.videomaker.util.ShareUtil
import com.garlevan.videomaker.util.Utils
import com.garlevan.videomaker.util.ads.AdsManager
import com.garlevan.videomaker.util.animation.AnimationListener
import com.garlevan.videomaker.util.animation.AnimationUtil
import com.google.android.ads.consent.widget.CenteredToolbar
import unnamed.AdAdapter
import unnamed.AdItem
import unnamed.AppRecommendDialog
import unnamed.DialogMode
import unnamed.LinkFetcher
import unnamed.ResponseListener
import unnamed.RoundedBackground
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.AdSize
import java.util.Random

/**
 * The activity is its own drawer-menu listener, the click listener for all eight home tiles, and
 * the animation-end listener of the expand button, so these callbacks are methods of this class
 * and not separate objects.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
    OnAnimationEndListener {


    /**
     * Log tag; moreAppsList passes it with the measured height of the more-apps area.
     */
    var TAG = MainActivity::class.java.simpleName
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var layoutVideoLibrary: LinearLayout
    lateinit var layoutCreateVideo: LinearLayout
    lateinit var layoutOurApps: LinearLayout
    lateinit var layoutShare: LinearLayout
    lateinit var expandView: View
    /**
     * The rl_* tiles mirror the layout_* tiles: onClick maps each pair (for example
     * layout_create_video and rl_create_video) to the same action.
     */
    lateinit var rlCreateVideo: RelativeLayout
    lateinit var rlVideoLibrary: RelativeLayout
    lateinit var rlOurApps: RelativeLayout
    lateinit var rlShareApp: RelativeLayout
    lateinit var linearMoreApps: LinearLayout
    lateinit var linearMore: LinearLayout
    lateinit var recyclerViewMoreApps: RecyclerView
    lateinit var pbLoadingMoreApps : ProgressBar
    /**
     * Nullable, and every use goes through ?.: if it were null, tiles routed through it would do
     * nothing, because their navigation only runs in its onNext callback.
     */
    var adMobHandler: AdMobHandler? = null
    /**
     * Built and animated in onCreate, then placed as the action view of the action_ads menu item
     * in onCreateOptionsMenu, which the framework calls after onCreate.
     */
    var animatedAdIc: ImageView? = null
    /**
     * A LikeButton used as an expand toggle: its liked and unLiked callbacks show and hide
     * linearMoreApps.
     */
    lateinit var btnMoreOptions: LikeButton
    /**
     * Holds the permission list from InitPermissions; checkPermissions() on it decides whether the
     * storage request is made before opening the video list or photo selection.
     */
    lateinit var permissions: PermissionsManager<Any>

    /**
     * Nullable, but onBackPressed dereferences it with !!, so it must be found in the layout
     * before the first back press.
     */
    internal var drawerLayout: DrawerLayout? = null
    internal var navigationView: NavigationView? = null
    private lateinit var toolbar: CenteredToolbar
    // Set by the tile that asks for the storage permission, so a grant opens that tile's screen.
    private var videoLibraryAsked = false


    /**
     * Order matters here: the permission manager and the ad handler are created before any
     * listener that uses them is attached, and every view field is bound before its listeners are
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        setContentView(R.layout.activity_main)


        // Fills the shared manager with the permission list that later checkPermissions() calls
        // test.
        permissions = PermissionsManager.getInstance(this)
        permissions.addArrayListItem(InitPermissions(this).list)

        // The builder gets the app, banner and interstitial unit ids from Constants and a large
        // banner size. The handler it returns backs the interstitial calls in the drawer-close and
        // tile-click paths.
        adMobHandler = AdMobHandler.Builder()
            .setContext(this)
            .setAppUnitId(Constants.GOOGLE_AD_APP_ID)
            .setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID)
            .setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID)
            .setAdViewSize(AdSize.LARGE_BANNER)
            .build()

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // supportActionBar only exists after setSupportActionBar above. The home-as-up slot is
        // used to show the side-menu icon, and the title is set to the app name.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_side_menu)
            supportActionBar!!.title = resources.getString(R.string.app_name)
        }


        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)

        pbLoadingMoreApps = findViewById(R.id.pb_loading_more_apps)
        recyclerViewMoreApps = findViewById(R.id.rv_more_apps)

        layoutVideoLibrary = findViewById(R.id.layout_video_library)
        layoutCreateVideo = findViewById(R.id.layout_create_video)
        layoutOurApps = findViewById(R.id.layout_our_apps)
        layoutShare = findViewById(R.id.layout_share)


        rlCreateVideo= findViewById(R.id.rl_create_video)
        rlVideoLibrary= findViewById(R.id.rl_video_library)
        rlOurApps= findViewById(R.id.rl_our_apps)
        rlShareApp= findViewById(R.id.rl_share_app)

        btnMoreOptions = findViewById(R.id.like_button_collapse)

        linearMoreApps = findViewById(R.id.rl_more_apps)
        linearMore = findViewById(R.id.ll_more)
        expandView = findViewById(R.id.expand_view)


        layoutVideoLibrary.setOnClickListener(this)
        layoutCreateVideo.setOnClickListener(this)
        layoutOurApps.setOnClickListener(this)
        layoutShare.setOnClickListener(this)

        rlCreateVideo.setOnClickListener(this)
        rlVideoLibrary.setOnClickListener(this)
        rlOurApps.setOnClickListener(this)
        rlShareApp.setOnClickListener(this)

        btnMoreOptions.setOnAnimationEndListener(this)
        // The more-apps panel starts hidden and is only shown when the expand button is liked.
        linearMoreApps.visibility = View.GONE
        // Liking the button shows the more-apps panel and unliking hides it. Each scroll is posted
        // to the ScrollView's queue, so it runs after the visibility change has been processed.
        btnMoreOptions.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {

                findViewById<ScrollView>(R.id.scrollView).post { findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 100) }
                linearMoreApps.visibility = View.VISIBLE

            }

            override fun unLiked(likeButton: LikeButton) {

                findViewById<ScrollView>(R.id.scrollView).post { findViewById<ScrollView>(R.id.scrollView).scrollTo(100, 0) }
                linearMoreApps.visibility = View.GONE
            }


        })

        // The only behaviour added to the stock toggle is an interstitial request each time the
        // drawer closes.
        toggle = object : ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // The key is the drawer view's id as a string and the count is 3. No callback is
                // passed, so nothing runs after the ad step.
                adMobHandler?.loadInterstitialAfterCountOf(drawerView.id.toString(), 3, null)
            }
        }
        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()
        // With the drawer indicator off, the toolbar shows the custom home-as-up icon. Opening the
        // drawer then depends on the toolbar navigation listener set just below.
        toggle.isDrawerIndicatorEnabled = false
        navigationView?.setNavigationItemSelectedListener(this)
        navigationView?.background=resources.getDrawable(R.drawable.background)
        navigationView?.itemIconTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccentPrimary))
        navigationView?.itemTextColor = ColorStateList.valueOf(resources.getColor(R.color.colorAccentPrimary))
        navigationView?.clipToPadding = true
        applyFontFaceToNavigationViewMenuItem()

        // Needed because the drawer indicator is disabled: without this listener, tapping the
        // side-menu icon would not open the drawer.
        toggle.setToolbarNavigationClickListener { drawerLayout?.openDrawer(GravityCompat.START) }
        toggle.setHomeAsUpIndicator(R.drawable.ic_side_menu)

        // Header index 0: the navigation view is expected to have at least one header view.
        val headerView = navigationView!!.getHeaderView(0)

        Utils.deepChangeTextColor(this, headerView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 9f)

        val decorView = window.decorView
        // Runs over the whole window's view tree, so every text view already inflated from
        // activity_main gets the asset font and the size argument 9f passed here; views added
        // later, such as dialogs, need their own call.
        Utils.deepChangeTextColor(this, decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 9f)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so it has no layout parameters until the menu places it as
        // an action view.
        animatedAdIc = inflater.inflate(R.layout.animated_ad_view, null) as ImageView
        try {
            // -1 repeats the bounce forever
            YoYo.with(Techniques.Bounce)
                .duration(700)
                .repeat(-1)
                .playOn(animatedAdIc)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Tapping the bouncing icon opens the app-recommendation dialog as a bottom sheet. It is
        // pointed at Constants.OUR_WEBSITE with the "apps" category and the query pair type=json,
        // the same request the exit dialog and moreAppsList build with LinkFetcher.
        animatedAdIc?.setOnClickListener {
            val recommendDialog = AppRecommendDialog.FACTORY.create(this)
            recommendDialog.setRequestKey(Constants.OUR_WEBSITE)
            recommendDialog.setCategory("apps")
            recommendDialog.setKeywordAndValue("type","json")
            recommendDialog.show(DialogMode.SHEET_BOTTOM)
        }


        // Shown on every onCreate call; whether it actually appears is up to the rating dialog
        // library's own session rules configured in showRatingDialog.
        showRatingDialog()

        val unitAd = findViewById<LinearLayout>(R.id.unit_ad)
        // Fills the unit_ad container with a native ad in the app-install display mode.
        AdsManager.refreshNativeAd(unitAd, AdDisplayMode.AppInstallAd)

        // Offline, the more-apps request is never made, so the loading spinner is hidden here;
        // otherwise moreAppsList hides it from its callbacks.
        val status = CheckNetwork.getInstance(this)
        val isOnline = status.isOnline

        if (isOnline) {
            moreAppsList()
        }else{
            pbLoadingMoreApps.visibility= View.GONE
        }


    }

    /**
     * The ad menu item has no view of its own in the menu file; it displays the bouncing ImageView
     * made in onCreate. Returning true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_home, menu)
        val menuItem = menu!!.findItem(R.id.action_ads)
        // animatedAdIc is non-null here because onCreate always assigns it before any menu is
        // created.
        menuItem.setActionView(animatedAdIc)
        menuItem.isVisible = true
        return true
    }

    /**
     * Handles the drawer menu: rate, about, share and more apps. Any other id falls through to
     * closing the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_rateIt -> ShareUtil.rateApp(this)
            R.id.nav_about -> {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_share -> ShareUtil.shareApp(this)
            R.id.nav_moreApps -> ShareUtil.moreApps(this)
        }


        // Every selection, handled or not, closes the drawer. Returning true marks the item as
        // selected.
        drawerLayout?.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it lead to the exit flow.
     */
    override fun onBackPressed() {

        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
           appExitDialog()
        }
    }


    /**
     * Once "never ask again" is stored, back ends the process at once. Otherwise a non-cancelable
     * bottom sheet asks for confirmation and shows one recommended app, picked at random from the
     * fetched list, or a no-network row when offline.
     */
    private fun appExitDialog() {
        // The flag is written by the dialog's checkbox below, so a box checked in an earlier
        // dialog skips the dialog on every later back press.
        if (PrefsHelper.readPrefBool(this, "APP_EXIT_NEVER_ASK_AGAIN")) {
            System.exit(0)
        } else {

            // The ad row: its child views are looked up below and filled from the fetch callback.
            val v = LayoutInflater.from(this).inflate(R.layout.vertical_row_ad_items, null)
            Utils.deepChangeTextColor(this, v as ViewGroup, "fonts/HacenTunisiaLt.ttf")

            val linearLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )

            val cardView = v.findViewById<RelativeLayout>(R.id.cardView)
            val progressBar = v.findViewById<ProgressBar>(R.id.progressBar)
            val ivAppIcon = v.findViewById<ImageView>(R.id.ivAppIcon)
            val tvAppName = v.findViewById<TextView>(R.id.tvAppName)
            val tvAppDeveloperName = v.findViewById<TextView>(R.id.tvAppDeveloperName)
            val rbAppReview = v.findViewById<RatingBar>(R.id.rbAppReview)
            val bnAppInstall = v.findViewById<Button>(R.id.bnAppInstall)

            // Shown above the ad row while the fetch is pending, and hidden when it ends. Its 50
            // margins are raw pixels, not dp.
            val pbLoading = ProgressBar(this)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                BaseApp.dimension(50).toInt()
            )
            layoutParams.leftMargin = 50
            layoutParams.rightMargin = 50
            layoutParams.bottomMargin = 50
            layoutParams.topMargin = 50
            pbLoading.layoutParams = layoutParams

            // The no-network row: a Wi-Fi error icon and a message in a vertically centred
            // horizontal layout, built in code with 50 px top and bottom margins.
            val linearLayout = LinearLayout(this)
            val linearLayoutParams1 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            linearLayoutParams1.bottomMargin = 50
            linearLayoutParams1.topMargin = 50
            linearLayout.layoutParams = linearLayoutParams1
            linearLayout.gravity = Gravity.CENTER_VERTICAL
            linearLayout.setPadding(
                BaseApp.dimension(0).toInt(),
                BaseApp.dimension(10).toInt(),
                BaseApp.dimension(0).toInt(),
                BaseApp.dimension(10).toInt()
            )

            //icon view
            val iconView = ImageView(this)
            iconView.layoutParams = LinearLayout.LayoutParams(
                BaseApp.dimension(80).toInt(),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            iconView.setImageResource(R.drawable.ic_wifi_error)

            //no network text view
            val textView = TextView(this)
            textView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            textView.textSize = 16f
            textView.text = resources.getString(R.string.no_network_found_txt)

            linearLayout.addView(iconView)
            linearLayout.addView(textView)


            // Not cancelable, so back and outside touches do not close the sheet; only the two
            // buttons dismiss it.
            val dialog = BottomSheetDialog(this)
            dialog.setCancelable(false)

            val layouts = LayoutInflater.from(this).inflate(R.layout.exit_app_dialog, null)
            val lyExitApp = layouts.findViewById<RelativeLayout>(R.id.app_view)
            val neverAskAgain = layouts.findViewById<CheckBox>(R.id.checkBox)
            val btnPositive = layouts.findViewById<Button>(R.id.btnPositive)
            val btnNegative = layouts.findViewById<Button>(R.id.btnNegative)

            val appViewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )


            Utils.deepChangeTextColor(this, layouts as ViewGroup, "fonts/HacenTunisiaLt.ttf", 9f)
            val checkNetwork = CheckNetwork.getInstance(this)
            // Online, the ad row and its loader are attached; offline, the no-network row. The fetch
            // below runs either way and fills views that may never be shown.
            if (checkNetwork.isOnline) {
                lyExitApp.addView(pbLoading, appViewParams)
                lyExitApp.addView(v, appViewParams)
            } else {
                lyExitApp.addView(linearLayout, appViewParams)
            }


            // The preference follows every toggle, so unchecking the box before leaving clears it
            // again.
            neverAskAgain.setOnCheckedChangeListener { _, isChecked ->
                PrefsHelper.writePrefBool(this@MainActivity, "APP_EXIT_NEVER_ASK_AGAIN", isChecked)
            }

            // Dismisses, then ends the whole process with System.exit(0), not just this activity.
            btnPositive.setOnClickListener {
                dialog.dismiss()
                System.exit(0)
            }

            btnNegative.setOnClickListener {
                dialog.cancel()
                dialog.dismiss()
            }

            // Same endpoint, path and query as moreAppsList, so both lists come from one source;
            // this request is made each time the dialog opens.
            val linkFetcher = LinkFetcher.FACTORY.create(this)
            linkFetcher.setLinkUrl(Constants.OUR_WEBSITE)
            linkFetcher.setPath("apps")
            linkFetcher.setQuery("type","json")

            linkFetcher.fetchLinks(object : ResponseListener{
                // On error the loader always goes. The ad row is hidden only when the device
                // reports being online, because offline it was never attached.
                override fun onResponseError(error: String?) {
                    LogDebug.d("onResponseError",error.toString())
                    val checkNetwork = CheckNetwork.getInstance(this@MainActivity)
                    val isOnline = checkNetwork.isOnline

                    pbLoading.visibility= View.GONE
                    if(isOnline){
                        v.visibility= View.GONE
                    }

                }

                // Fills the ad row with one random app, starts its icon load and wires the install
                // button. The loader is hidden once the icon load has been started, not when it
                // completes.
                override fun onResponseSuccess(pojo: ArrayList<AdItem>) {
                    LogDebug.d("onResponseSuccess",pojo.firstOrNull()?.title.toString())
                    // An empty list leaves no app to show: the loader and the row go.
                    if (pojo.isEmpty()) {
                        pbLoading.visibility = View.GONE
                        v.visibility = View.GONE
                        return
                    }

                    // nextInt(size) returns 0 to size-1: with 4 items it picks index 0, 1, 2 or 3,
                    // each equally likely. The list is known to be non-empty here because of the
                    // check above.
                    val item = pojo[Random().nextInt(pojo.size)]

                    tvAppName.text = item.title
                    tvAppDeveloperName.text = item.developer
                    rbAppReview.rating = item.rating!!.toFloat()

                        // Loads the icon as a Bitmap. The listener only hides the row's own
                        // progress bar, on success and on failure alike.
                        val glide = Glide.with(this@MainActivity)
                            .asBitmap()

                        glide.load(item.iconUrl)
                                glide.listener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: com.bumptech.glide.request.target.Target<Bitmap>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning false lets Glide go on with its normal failure
                                        // handling for the target.
                                        progressBar.visibility = View.GONE

                                        return false
                                    }


                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        model: Any,
                                        target: com.bumptech.glide.request.target.Target<Bitmap>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        progressBar.visibility = View.GONE

                                        return false
                                    }

                                })

                                // Starts the request into the app icon view; the listener above
                                // runs when it finishes.
                                glide.into(ivAppIcon)

                        pbLoading.visibility= View.GONE

                        // The button passes the chosen app's id to ShareUtil.rateApp, not this
                        // app's.
                        bnAppInstall.setOnClickListener {
                            ShareUtil.rateApp(this@MainActivity, item.id.toString())
                        }



                }


            })

            // The match-width, wrap-height params make the exit layout span the sheet's width.
            dialog.setContentView(layouts, appViewParams)


            // The bottom sheet starts collapsed to its peek height, so it is expanded on show. The
            // zero-delay post runs after the current pass, once design_bottom_sheet, the Material
            // container holding the content, is in the view tree.
            dialog.setOnShowListener {
                Handler().postDelayed({
                    val bottomSheet = dialog
                        .findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    val behavior = BottomSheetBehavior.from(bottomSheet!!)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }, 0)
            }


            // A transparent window background lets the exit layout's own shape and background show
            // at the edges.
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        }

    }

    /**
     * The tile's id is read before the animation starts, and the action is chosen only after it
     * ends, so the press animation always plays in full. Video library, create video and our apps
     * go through the ad handler with a count of 3 and navigate in onNext. Share opens its sheet at
     * once.
     */
    override fun onClick(v: View) {

        // Captured once; the branches below compare it with both ids of each tile pair, so either
        // tile of a pair leads to the same action.
        val viewId = v.id
        AnimationUtil(v).commit(object : AnimationListener() {
            override fun onAnimationEnd() {
                super.onAnimationEnd()

                if (viewId == R.id.layout_video_library||viewId == R.id.rl_video_library) {
                    // The key is the clicked view's id, so layout_video_library and
                    // rl_video_library are passed different keys even though they lead to the same
                    // screen.
                    adMobHandler?.loadInterstitialAfterCountOf(
                        v.id.toString(),
                        3,
                        object : AdAsyncCallback {
                            override fun onNext() {
                                loadViewVideo()
                            }

                        })

                } else if (v.id == R.id.layout_create_video||viewId == R.id.rl_create_video) {
                    adMobHandler?.loadInterstitialAfterCountOf(
                        v.id.toString(),
                        3,
                        object : AdAsyncCallback {
                            override fun onNext() {
                                loadImageSelection()
                            }

                        })

                } else if (v.id == R.id.layout_our_apps||viewId == R.id.rl_our_apps) {
                    adMobHandler?.loadInterstitialAfterCountOf(
                        v.id.toString(),
                        3,
                        object : AdAsyncCallback {
                            override fun onNext() {
                                ShareUtil.moreApps(this@MainActivity)
                            }

                        })


                } else if (v.id == R.id.layout_share||viewId == R.id.rl_share_app) {
                    // Share skips the ad handler, so it works even when adMobHandler is null.
                    shareApp()
                }

            }
        })


    }


    /**
     * From API 23 (M) on, if the manager's check fails, it marks the video list as the requester,
     * asks for write storage and returns. onRequestPermissionsResult then opens the list directly
     * on a grant. Below M no runtime request exists, so it goes straight on.
     */
    internal fun loadViewVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!permissions.checkPermissions()) {
                videoLibraryAsked = true
                requestPermissions(
                    arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), Constants.REQUEST.STORAGE
                )
                return
            }
        }
        loadViewVideoActivity()
    }


    private fun loadViewVideoActivity() {
        startActivity(Intent(this, ActivityVideoList::class.java))
    }

    /**
     * Same permission gate as loadViewVideo, but it clears videoLibraryAsked, so a grant re-enters
     * this method. That repeats the check and then loads the folder list.
     */
    internal fun loadImageSelection() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!permissions.checkPermissions ()) {
                videoLibraryAsked = false
                requestPermissions(
                    arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), Constants.REQUEST.STORAGE
                )
                return
            }
        }
        // The folder list is loaded once the permission check passes (or needs none below M).
        MyApplication.getInstance()!!.getFolderList()
        imageSelectionActivity()
    }

    /**
     * Resets bBreak and musicData on the shared application state before opening photo selection,
     * so values left from an earlier run are cleared for the new one.
     */
    private fun imageSelectionActivity() {
        MyApplication.bBreak = false
        MyApplication.getInstance()!!.musicData = null
        startActivity(Intent(this, ActivityPhotoSelection::class.java))
    }

    /**
     * Opens the system write-settings screen for this package with request code 100;
     * onActivityResult has no branch for that code.
     */
    private fun goToSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivityForResult(intent, 100)
    }

    /**
     * A plain-text ACTION_SEND with the share subject and body strings, wrapped in a chooser. An
     * exception, such as no app to handle it, is logged and swallowed.
     */
    internal fun shareApp() {
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.share_app)
            )





            sharingIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_app_msg_body))
            startActivity(
                Intent.createChooser(
                    sharingIntent,
                    resources.getString(R.string.share_with)
                )
            )
        } catch (e: Exception) {
            LogDebug.e("Exception ACTION_SEND", e.message)
            e.printStackTrace()
        }

    }

    /**
     * Both buttons share okListener, so the listener must tell them apart by the which argument it
     * receives.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        val alert = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.ok), okListener)
            .setNegativeButton(resources.getString(R.string.cancel), okListener)
            .create()
        // The window exists once create() has run, so the enter and exit animation can be set
        // before show().
        alert.window!!.attributes.windowAnimations = R.style.DialogAnimation
        alert.show()
    }

    /**
     * From M on, if neither read nor write storage needs a rationale, it asks for write storage at
     * once. Otherwise it first shows a non-cancelable explanation whose OK button makes the same
     * request. Below M it does nothing.
     */
    private fun requestStoragePermission() {




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val readPermission =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)

            val writePermission =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)


            // shouldShowRequestPermissionRationale returns true when the user denied before
            // without choosing never to be asked again. Both false means a first request or a
            // permanent denial, and both go straight to the system prompt.
            if (!(readPermission || writePermission)) {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Constants.REQUEST.STORAGE
                )
            } else {
                val alertBuilder = AlertDialog.Builder(this)
                alertBuilder.setCancelable(false)
                alertBuilder.setMessage(R.string.permission_storage_rationale)
                alertBuilder.setPositiveButton(R.string.ok) { dialog, whichButton ->
                    requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        Constants.REQUEST.STORAGE
                    )
                }
                alertBuilder.setNegativeButton(R.string.cancel) { dialog, whichButton ->
                    dialog.dismiss()
                    dialog.cancel()
                }
                val alert = alertBuilder.create()
                alert.window!!.attributes.windowAnimations = R.style.DialogAnimation
                alert.show()
            }

        }
    }
    /**
     * Here the parameter permissions hides the PermissionsManager field of the same name, so
     * inside this method the name refers to the string array.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            Constants.REQUEST.STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    // A denial or a cancelled prompt shows a non-cancelable dialog. Retry goes
                    // through requestStoragePermission, so a rationale may come first; Cancel
                    // leaves the user on the home screen.
                    val alertBuilder = AlertDialog.Builder(this)
                    alertBuilder.setMessage(R.string.permissions_not_granted)
                    alertBuilder.setCancelable(false)
                    alertBuilder.setPositiveButton(R.string.retry) { dialog, whichButton -> requestStoragePermission() }
                    alertBuilder.setNegativeButton(R.string.cancel) { dialog, whichButton ->
                        dialog.dismiss()
                        dialog.cancel()
                    }
                    val alert = alertBuilder.create()
                    alert.window!!.attributes.windowAnimations = R.style.DialogAnimation
                    alert.show()
                } else if (videoLibraryAsked) {
                    // Grant from the video-library path opens the list directly, without checking
                    // the manager again.
                    loadViewVideoActivity()
                } else {
                    // Grant from the photo path re-enters loadImageSelection, which checks again
                    // and then loads the folder list before opening the screen.
                    loadImageSelection()
                }
            }
        }
    }

    /**
     * Styles every top-level drawer item, and first every item of its submenu when it has one.
     * Example: three items, one holding a two-item group, make five applyFontToMenuItem calls.
     */
    private fun applyFontFaceToNavigationViewMenuItem() {
        val menu = navigationView!!.menu
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val menuItem = menu.getItem(i)
            val subMenu = menuItem.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                val subMenuSize = subMenu.size()
                for (j in 0 until subMenuSize) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }
            applyFontToMenuItem(menuItem)
        }
    }

    /**
     * Replaces the item's title with a span over the whole text, scaled 1.2 times and set in the
     * asset font. The typeface is loaded from assets again on each call.
     */
    private fun applyFontToMenuItem(menuItem: MenuItem) {
        val typeface = Typeface.createFromAsset(assets, "fonts/HacenTunisiaLt.ttf")
        val mNewTitle = menuItem.title
        val spannableString = SpannableString(mNewTitle)
        // INCLUSIVE_INCLUSIVE makes the spans also cover text inserted at either end of the title
        // later.
        spannableString.setSpan(RelativeSizeSpan(1.2f), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(CustomTypefaceSpan("", typeface), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        menuItem.title = spannableString
    }


    /**
     * Builds a restyled adapter, starts the app-list request, and sets up a one-row horizontal
     * grid. The request callbacks fill the adapter and switch the spinner off and the list on.
     */
    private fun moreAppsList (){
        val adapter = object :  AdAdapter(this@MainActivity){
            // super binds the item's data first; the colours, the category pill and the avatar
            // arcs are then applied over it on every bind, so recycled holders get the same style
            // again.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val viewHolder = holder as AdAdapter.AdViewHolder
                viewHolder.titleView.setTextColor(resources.getColor(R.color.white))
                viewHolder.categoryView.setTextColor(resources.getColor(R.color.black50))

                viewHolder.categoryView.run {

                    val roundedBackground = RoundedBackground(this@MainActivity)
                    roundedBackground.setColor(resources.getColor(R.color.white))
                    roundedBackground.setCornerRadius(2f)
                    roundedBackground.setGradientColors(
                        intArrayOf(
                            resources.getColor(R.color.colorAccentPrimary) ,
                            resources.getColor(R.color.colorAccentPrimary)
                        )
                    )
                    setBackgroundDrawable(roundedBackground.build())
                }



                // Draws five arcs over 90 degrees in the accent colour around the avatar, with a 5
                // border thickness and 6 distance to the border, and with animation off.
                viewHolder.avatarView.run {
                    setAnimating(false)
                    setBorderThickness(5)
                    setHighlightBorderColor(resources.getColor(R.color.colorAccentPrimary))
                    setHighlightBorderColorEnd(resources.getColor(R.color.colorAccentPrimary))
                    setDistanceToBorder(6)
                    setNumberOfArches(5)
                    setTotalArchesDegreeArea(90f)
                }


            }
        }
        val linkFetcher = LinkFetcher.FACTORY.create(this)
        linkFetcher.setLinkUrl(Constants.OUR_WEBSITE)
        linkFetcher.setPath("apps")
        linkFetcher.setQuery("type","json")

        // The same request as the exit dialog: Constants.OUR_WEBSITE, path "apps", query
        // type=json.
        linkFetcher.fetchLinks(object : ResponseListener{
            override fun onResponseError(error: String?) {
                LogDebug.d("onResponseError",error.toString())
                // On error only the spinner is hidden; the list view keeps whatever visibility the
                // layout gave it.
                pbLoadingMoreApps.visibility= View.GONE

            }

            override fun onResponseSuccess(pojo: ArrayList<AdItem>) {
                LogDebug.d("onResponseSuccess",pojo.firstOrNull()?.title.toString())

                // Swaps in the whole fetched list; an empty list leaves an empty row that is still
                // made visible.
                adapter.items = pojo
                pbLoadingMoreApps.visibility= View.GONE
                recyclerViewMoreApps.visibility= View.VISIBLE


                // One-shot listener: it removes itself on its first call, so the height of
                // linearMore is logged once, after the next layout pass that includes the filled
                // list.
                linearMore.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                        // devices need the older spelling.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            linearMore.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        } else {
                            linearMore.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }

                        val height = linearMore.measuredHeight
                        LogDebug.d(TAG, "EXPAND_VIEW $height")

                    }

                })






            }


        })

        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        val layoutManager =
            GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false)

        recyclerViewMoreApps.layoutManager = layoutManager
        recyclerViewMoreApps.itemAnimator = DefaultItemAnimator()
        recyclerViewMoreApps.adapter = adapter

    }
    /**
     * Required by OnAnimationEndListener, registered on btnMoreOptions in onCreate; the end of the
     * like animation needs no action.
     */
    override fun onAnimationEnd(likeButton: LikeButton?) {

    }

    /**
     * Sets up the third-party rating dialog with its thresholds, texts, colours and feedback form,
     * then builds and shows it.
     */
    private fun showRatingDialog (){

        val ratingDialog = RatingDialog.Builder(this)
        // A threshold of 3 and session 7 are handed to the library, which decides from them when
        // the dialog appears and which ratings lead to the feedback form.
        ratingDialog.threshold(3f)
        ratingDialog.session(7)
        ratingDialog.title(resources.getString(R.string.rate_message))
        // These colour setters take colour resource ids, not resolved colour values.
        ratingDialog.titleTextColor(R.color.black)
        ratingDialog.positiveButtonText(resources.getString(R.string.rate_later_btn))
        ratingDialog.negativeButtonText(resources.getString(R.string.never_btn))
        ratingDialog.positiveButtonTextColor(R.color.colorPrimary)
        ratingDialog.negativeButtonTextColor(R.color.grey_500)
        ratingDialog.formTitle(resources.getString(R.string.improvement_title))
        ratingDialog.formHint(resources.getString(R.string.improvement))
        ratingDialog.formSubmitText(resources.getString(R.string.submit_btn))
        ratingDialog.formCancelText(resources.getString(R.string.cancel))
        ratingDialog.ratingBarColor(R.color.colorAccent)
        // Form submissions are routed to RatingBarFormSubmitListener below.
        ratingDialog.onRatingBarFormSumbit(RatingBarFormSubmitListener())

        ratingDialog.build().show()

    }


    /**
     * Only RESULT_OK results reach super; for request code 15 the returned data URI is logged, and
     * data is expected to be non-null there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 15) {
                LogDebug.d("MAIN_ACTIVITY", data!!.data.toString())
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * Receives the feedback text from the rating dialog's form; its body is empty, so the text is
     * not stored or sent anywhere.
     */
    inner class RatingBarFormSubmitListener : RatingDialog.Builder.RatingDialogFormListener {
        override fun onFormSubmitted(feedback: String) {

        }
    }


}
