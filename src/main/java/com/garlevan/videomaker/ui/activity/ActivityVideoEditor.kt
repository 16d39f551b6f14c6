/*
 * Runs the slideshow preview screen. It shows the frames that ImageCreatorService puts into
 * MyApplication.videoImages, keeps a looping soundtrack in step with them, and sends edits to
 * images, order, music, theme, frame and per-image seconds back into that pipeline. LockRunnable
 * ticks on the main-thread handler, and each tick calls displayImage, which draws the next
 * generated frame and moves progress, the seek bar and the time labels forward. The seek bar has
 * 30 steps per image transition, and its secondary progress marks how many frames exist so far, so
 * neither playback nor dragging goes past the frames already made. Results from other screens
 * arrive in onActivityResult, which clears the frame list and restarts the service when the work
 * must be redone, and rendering progress arrives through the OnProgressReceiver callbacks, which
 * are registered only between onResume and onPause.
 */
package com.garlevan.videomaker.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.getsetdata.MusicData
import com.garlevan.videomaker.listener.OnProgressReceiver
import com.garlevan.videomaker.service.CreateVideoService
import com.garlevan.videomaker.service.ImageCreatorService
import com.garlevan.videomaker.ui.adapters.FragmentsPagerAdapter
import com.garlevan.videomaker.ui.fragment.DurationFragment
import com.garlevan.videomaker.ui.fragment.FramesFragment
import com.garlevan.videomaker.ui.fragment.ImagesFragment
import com.garlevan.videomaker.ui.fragment.MusicFragment
import com.garlevan.videomaker.ui.fragment.ThemeFragment
import com.garlevan.videomaker.util.FFmpegExecutor
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.garlevan.videomaker.view.PreviewImageView
import com.garlevan.videomaker.view.ViewPagerNoSwipe

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import devlight.io.library.ntb.NavigationTabBar

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import kotlin.math.roundToLong

import unnamed.StyledToasts

/**
 * Acts as its own click, seek-bar and progress listener. The view fields below are bound in
 * onCreate, so every !! on them assumes onCreate has already run.
 */
class ActivityVideoEditor : AppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnProgressReceiver {

    /**
     * Shared application state: selected images, generated frames, theme, music and per-image
     * seconds all live here and outlive this screen.
     */
    var myApplication: MyApplication? = null

    var imgPreview: PreviewImageView? = null
    var seekBar: SeekBar? = null
    /**
     * True while the user's finger is on the seek bar. onProgressChanged acts only on changes made
     * then, and displayImage stops writing the bar's position so it doesn't fight the drag.
     */
    var isTouch = false
    /**
     * Current preview step: the index of the next frame in videoImages and the seek-bar position,
     * with 30 steps per image transition.
     */
    internal var progress: Int = 0

    /**
     * Loading overlay. While it is visible, playMusic won't start the track; displayImage hides it
     * and starts the music once progress passes 0.
     */
    var viewFlLoader: View? = null
    private var requestManager: RequestManager? = null

    /**
     * The timeline length is computed from this list: (size - 1) transitions of seconds each.
     */
    private var imageDataArray: ArrayList<ImageData>? = null
    private var tvEndTime: TextView? = null
    private var txtTime: TextView? = null
    private var playPauseView: View? = null

    private fun addListener() {
        findViewById<View>(R.id.video_clicker).setOnClickListener(this)

        seekBar?.setOnSeekBarChangeListener(this)
    }

    var mediaPlayer: MediaPlayer? = null
    /**
     * The single playback loop; every start, pause and stop of the preview goes through it.
     */
    private val lockRunnable = LockRunnable()

    /**
     * Posts itself on handler every seconds * 1000 / 30 ms. With the default 2 seconds that is a
     * tick every 67 ms, so one 30-step transition lasts about 2 s.
     */
    internal inner class LockRunnable : Runnable {
        // Read by run() to decide whether to repost, and by onClick to toggle between play and
        // pause.
        var isPause = false

        override fun run() {

            displayImage()
            if (!isPause) {
                // The runnable reposts itself only while not paused. pause() ends the loop after
                // the current tick. 30 ticks make one picture's seconds.
                handler.postDelayed(this, (seconds * 1000 / 30).roundToLong())
            }

        }

        // Rewinds to step 0 and replaces the player with a fresh one built from
        // myApplication.musicData, so the next play() starts the track from the top. The bar is
        // reset last because reInitMusic doesn't touch it.
        fun stop() {
            pause()
            progress = 0
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
            }
            mediaPlayer = null
            reInitMusic()
            seekBar!!.progress = progress
        }

        // Stops music and, through isPause, the tick chain, then fades the play/pause icon in over
        // 500 ms; fillAfter keeps it opaque afterwards.
        fun pause() {
            isPause = true
            pauseMusic()
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.setDuration(500)
            fadeIn.setFillAfter(true)
            playPauseView!!.startAnimation(fadeIn)
            fadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseView!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }

        // Clears isPause before posting so run() keeps reposting. Music starts here only if the
        // loader is hidden; otherwise displayImage starts it later.
        fun play() {
            isPause = false
            playMusic()
            // one chain of ticks, however often play() is called
            handler.removeCallbacks(this)
            handler.postDelayed(this, (seconds * 1000 / 30).roundToLong())
            // Fades the icon out over 500 ms and hides it at the end, the reverse of pause().
            val fadeIn = AlphaAnimation(1f, 0f)
            fadeIn.setDuration(500)
            fadeIn.setFillAfter(true)
            fadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseView!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    playPauseView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            playPauseView!!.startAnimation(fadeIn)
        }
    }

    /**
     * Pause Music from Media Player
     */

    private fun pauseMusic() {
        // Only a player that is currently playing gets paused, so a prepared but never started
        // player is left untouched.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            if (mediaPlayer != null)
                mediaPlayer!!.pause()
        }
    }

    /***
     * Play Music from Media Player
     */

    private fun playMusic() {
        // No music while the loader overlay shows, that is, before any frame has been drawn since
        // the last reset.
        if (viewFlLoader!!.visibility != View.VISIBLE && mediaPlayer != null) {
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer!!.start()
            }
        }
    }

    /**
     * Created with the activity on the main thread, so every tick and every callback posted here
     * runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myApplication = MyApplication.getInstance()
        // Each visit starts with an empty frame list. bBreak is cleared here and set again by
        // addImage, the back dialog and isNeedRestart.
        myApplication!!.videoImages.clear()
        MyApplication.bBreak = false
        requestManager = Glide.with(this)

        // make sure the bundled ffmpeg binary is executable
        val file = File(FFmpegFileUtils.getFFmpeg(this))
        LogDebug.d("FFmpegExecute", file.name.toString())
        // chmod runs only when the binary isn't executable yet, and its outcome is only logged.
        if (!file.canExecute()) {
            FFmpegExecutor.exec("chmod -R 777 " + file.absolutePath, object : FFmpegExecutor.CmdExecResult {
                override fun onComplete(success: Boolean, exitValue: Int, error: String, output: String, originalCmd: String?) {
                    LogDebug.d("FFmpegExecute",
                            "execCmdSync: success ===> $success exitVal ===> $exitValue error ===> $error output ===> ${output}originalCmd ===> $originalCmd")
                }
            })
            LogDebug.d("FFmpegExecute", "canExecute() " + file.name.toString())
        }

        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_video_editor)
        val toolbar: Toolbar = findViewById<CenteredToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setTitle(R.string.preview)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
            toolbar.setNavigationOnClickListener { finish() }
        }

        viewFlLoader = findViewById(R.id.file_Loader)
        imgPreview = findViewById(R.id.iv_preview)
        seekBar = findViewById(R.id.sb_play_time)
        tvEndTime = findViewById(R.id.tv_end_time)
        txtTime = findViewById(R.id.tv_current_time)
        playPauseView = findViewById(R.id.iv_play_pause)
        ivFrame = findViewById(R.id.iv_frame)
        progressBar = findViewById(R.id.progress_bar)
        llRenderingProgress = findViewById(R.id.ll_rendering_progress)
        tvRenderingStatus = findViewById(R.id.tv_rendering_status)
        // Per-image seconds come from application state, so a value chosen earlier survives when
        // the activity is recreated.
        seconds = myApplication!!.second


        requestManager = Glide.with(this)

        myApplication = MyApplication.getInstance()
        imageDataArray = myApplication!!.selectedImages
        // Example: 5 images give (5 - 1) * 30 = 120 steps; at 2 seconds each, the end label reads
        // (5 - 1) * 2 = 8 s, shown as 00:08.
        seekBar!!.max = (imageDataArray!!.size - 1) * 30
        // This local seconds shadows the field and holds the whole length in whole seconds,
        // truncated by toInt.
        val seconds = ((imageDataArray!!.size - 1) * seconds).toInt()
        tvEndTime!!.text = String.format("%02d:%02d", seconds / 60, seconds % 60)


        // With an empty selection there is nothing to preview, so the screen closes after a toast.
        // The rest of onCreate still runs, because finish() doesn't return early.
        if (myApplication!!.selectedImages.size > 0) {
            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            val request = requestManager!!.load(myApplication!!.selectedImages[0].imagePath)
            request.apply(requestOptions)
            request.into(imgPreview!!)
        } else {
            Toast.makeText(this, resources.getString(R.string.reload_application),
                    Toast.LENGTH_LONG).show()
            finish()
        }
        // Starts frame generation and the soundtrack. The play() just after it starts the tick
        // loop, which draws nothing until the service has added frames.
        setTheme()
        lockRunnable.play()
        addListener()

        val viewGroup = window.decorView as ViewGroup
        Utils.deepChangeTextColor(this, viewGroup, "fonts/HacenTunisiaLt.ttf",
                5f)


        val selectedCategoryIndicatorColors = resources.getStringArray(R.array.default_preview)

        val swipe = findViewById<ViewPagerNoSwipe>(R.id.vp_horizontal_ntb)

        val fragmentPagerAdapter = FragmentsPagerAdapter(supportFragmentManager)

        val models = ArrayList<NavigationTabBar.Model>()

        // Five pages in this order: theme, frames, duration, images, music. The tab models below
        // are added in the same order so setViewPager lines each tab up with its page.
        fragmentPagerAdapter.addFragment(ThemeFragment(), FramesFragment(), DurationFragment(), ImagesFragment(), MusicFragment())
        // Swiping is off, so pages change only through the tab bar, and a page limit equal to the
        // page count keeps every fragment alive.
        swipe.pagingEnabled = false
        swipe.adapter = fragmentPagerAdapter
        swipe.offscreenPageLimit = fragmentPagerAdapter.size

        // Colors are picked from R.array.default_preview by index (4, 4, 3, 0, 2), so that array
        // needs at least five entries.
        val themesModel = NavigationTabBar.Model.Builder(
                resources.getDrawable(R.drawable.ic_animation),
                Color.parseColor(selectedCategoryIndicatorColors[4]))
        themesModel.title("Themes")
        models.add(themesModel.build())

        val framesModel = NavigationTabBar.Model.Builder(
                resources.getDrawable(R.drawable.ic_frames),
                Color.parseColor(selectedCategoryIndicatorColors[4]))
        framesModel.title("Frames")
        models.add(framesModel.build())

        val timeModel = NavigationTabBar.Model.Builder(
                resources.getDrawable(R.drawable.set_time),
                Color.parseColor(selectedCategoryIndicatorColors[3]))
        timeModel.title("Time")
        models.add(timeModel.build())

        val imagesModel = NavigationTabBar.Model.Builder(
                resources.getDrawable(R.drawable.image_add),
                Color.parseColor(selectedCategoryIndicatorColors[0]))
        imagesModel.title("Images")
        models.add(imagesModel.build())

        val musicModel = NavigationTabBar.Model.Builder(
                resources.getDrawable(R.drawable.music_add),
                Color.parseColor(selectedCategoryIndicatorColors[2]))
        musicModel.title("Music")
        models.add(musicModel.build())

        val navigationTabBar = findViewById<NavigationTabBar>(R.id.ntb_horizontal)
        navigationTabBar.models = models
        navigationTabBar.setViewPager(swipe, 0)
    }


    /**
     * Pauses playback and unregisters as progress receiver while the screen is hidden; onResume
     * registers it again.
     */
    override fun onPause() {
        super.onPause()
        lockRunnable.pause()
        myApplication!!.progressReceiver = null
    }

    override fun onResume() {
        super.onResume()

        myApplication!!.progressReceiver = this@ActivityVideoEditor

    }

    /**
     * Nulling the field after release keeps later calls such as pauseMusic from touching a
     * released player.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
    }


    override fun onStartTrackingTouch(seekBar: SeekBar) {
        isTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        isTouch = false
    }

    /**
     * Every change is copied into progress, including the ones displayImage makes itself. Only
     * during a drag is the position clamped to secondaryProgress, the count of generated frames:
     * with 40 frames made, a drag to 75 puts the bar at 40.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        this@ActivityVideoEditor.progress = progress
        if (isTouch) {
            seekBar.progress = progress.coerceAtMost(
                    seekBar.secondaryProgress)
            displayImage()
            seekMediaPlayer()
        }
    }

    /**
     * Tapping the video area toggles the tick loop and the music together.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.video_clicker -> if (lockRunnable.isPause) {
                lockRunnable.play()
            } else {
                lockRunnable.pause()
            }
        }
    }


    override fun onBackPressed() {
        onBackDialog()
    }

    /**
     * The positive button discards the work and leaves. The negative button has no listener, so it
     * only closes the dialog.
     */
    private fun onBackDialog() {
        val builder = AlertDialog.Builder(this, R.style.ThemeMovieMakerAlertDialog)
        builder.setTitle(R.string.app_name)
        builder.setMessage(resources.getString(R.string.video_isnt_prepared))
        builder.setPositiveButton(resources.getString(R.string.counting_label), AlertDialogPositiveBtn())
        builder.setNegativeButton(resources.getString(R.string.stay_here_label), null)
        builder.create().show()
    }

    /**
     * Clears the frames, sets bBreak and cancels CreateVideoService's notification before closing
     * the screen.
     */
    inner class AlertDialogPositiveBtn : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            myApplication!!.videoImages.clear()
            MyApplication.bBreak = true
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(CreateVideoService.NOTIFICATION_ID)
            finish()
        }
    }


    /**
     * Snapshots the current selection into imageDataArrayList before opening the picker, so that
     * isNeedRestart can later tell whether existing images changed or only new ones were added.
     */
    fun addImage() {
        viewFlLoader!!.visibility = View.GONE
        MyApplication.bBreak = true
        myApplication!!.editModeEnable = true
        imageDataArrayList.clear()
        imageDataArrayList.addAll(imageDataArray!!)
        // Assigning intent calls setIntent, so this activity's own intent is replaced by the
        // picker intent. Request code 102 is matched in onActivityResult.
        intent = Intent(this, ActivityPhotoSelection::class.java)
        this.intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        intent.putExtra("extra_from_preview", true)
        startActivityForResult(intent, 102)
    }


    /**
     * Pauses playback and opens the arrange screen; the result comes back as request 103.
     */
    fun editImages() {
        viewFlLoader!!.visibility = View.GONE
        myApplication!!.editModeEnable = true
        lockRunnable.pause()
        intent = Intent(this, ActivityPhotoArrange::class.java)
        this.intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        intent.putExtra("extra_from_preview", true)
        startActivityForResult(intent, 103)
    }

    /**
     * The result comes back as 101, where reInitMusic rebuilds the player from
     * myApplication.musicData.
     */
    fun loadSongSelection() {
        val intent = Intent(this, MusicLibraryActivity::class.java)
        startActivityForResult(intent, 101)

    }


    /**
     * editModeEnable is cleared on every result, cancelled ones included; only RESULT_OK results
     * change the preview.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        myApplication!!.editModeEnable = false
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // images picked
                102 -> {

                    // Existing images were reordered, replaced or removed, so the old frames no
                    // longer fit: the service is stopped and the frame list is rebuilt.
                    if (isNeedRestart) {
                        LogDebug.d("PICK_EDIT", "isNeedRestart")

                        stopService(Intent(this, ImageCreatorService::class.java))
                        // Done waits for the new frames, not a second for the old ones
                        ImageCreatorService.isImageComplete = false
                        lockRunnable.stop()
                        // The service restarts one second later, after lockRunnable.stop() has
                        // rewound playback. bBreak, which isNeedRestart set to true, is cleared
                        // only at that point.
                        seekBar!!.postDelayed({
                            MyApplication.bBreak = false
                            myApplication!!.videoImages.clear()
                            myApplication!!.minPos = Integer.MAX_VALUE

                            val imageCreatorService = Intent(this@ActivityVideoEditor, ImageCreatorService::class.java)
                            imageCreatorService.putExtra("selected_theme",
                                    myApplication!!.currentTheme)
                            startService(imageCreatorService)
                        }, 1000)
                        var seconds = ((imageDataArray!!.size - 1) * seconds).toInt()

                        imageDataArray = myApplication!!.selectedImages
                        seekBar!!.max = (myApplication!!.selectedImages.size - 1) * 30
                        tvEndTime!!.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                    } else {
                        LogDebug.d("PICK_EDIT", "isImageComplete")

                        // Only images were appended. If the last run finished, generation starts
                        // again over the whole list; if it is still running, nothing is restarted.
                        if (ImageCreatorService.isImageComplete) {

                            MyApplication.bBreak = false
                            myApplication!!.videoImages.clear()
                            myApplication!!.minPos = Integer.MAX_VALUE

                            val imageCreatorService = Intent(this@ActivityVideoEditor, ImageCreatorService::class.java)
                            imageCreatorService.putExtra("selected_theme",
                                    myApplication!!.currentTheme)
                            startService(imageCreatorService)

                            progress = 0
                            seekBar!!.progress = 0

                        }

                        var seconds = ((imageDataArray!!.size - 1) * seconds).toInt()

                        imageDataArray = myApplication!!.selectedImages
                        seekBar!!.max = (myApplication!!.selectedImages.size - 1) * 30
                        tvEndTime!!.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                    }
                }

                // images rearranged
                103 -> {

                    // The order changed, so playback rewinds. Generation restarts when the last
                    // run finished or the service isn't running at all; a run still in progress is
                    // left alone.
                    lockRunnable.stop()
                    if (ImageCreatorService.isImageComplete || !MyApplication.isMyServiceRunning(myApplication!!, ImageCreatorService::class.java)) {
                        MyApplication.bBreak = false
                        myApplication!!.videoImages.clear()
                        myApplication!!.minPos = Integer.MAX_VALUE

                        val imageCreatorService = Intent(this, ImageCreatorService::class.java)
                        imageCreatorService.putExtra("selected_theme",
                                myApplication!!.currentTheme)
                        startService(imageCreatorService)
                    }

                    progress = 0
                    seekBar!!.progress = progress

                    imageDataArray = myApplication!!.selectedImages
                    val seconds = ((imageDataArray!!.size - 1) * seconds).toInt()
                    seekBar!!.max = (myApplication!!.selectedImages.size - 1) * 30
                    tvEndTime!!.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                }


                // audio selected
                101 -> {
                    // With fromSdCardAudio set, later setTheme calls skip copying the theme track,
                    // so the user's choice stays.
                    myApplication!!.fromSdCardAudio = true
                    progress = 0
                    reInitMusic()
                }
            }
        }
    }

    /**
     * Compares the addImage snapshot with the current selection by image path. A shorter
     * selection, or any changed path in the first snapshot.size entries, means a restart; images
     * added only at the end don't. For example, [a, b] to [a, b, c] gives false, while [a, b] to
     * [b, a] or to [a] gives true. bBreak is set to true whenever this returns true.
     */
    private val isNeedRestart: Boolean
        get() {
            if (imageDataArrayList.size <= myApplication!!.selectedImages.size) {
                for (i in imageDataArrayList.indices) {
                    if (imageDataArrayList[i].imagePath != myApplication!!.selectedImages[i].imagePath) {
                        MyApplication.bBreak = true
                        return true
                    }

                }

            } else {
                MyApplication.bBreak = true
                return true
            }
            return false
        }


    /**
     * Home goes through the discard dialog, like the back button; Done starts the export only when
     * the frames are complete.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_done -> loadProgress()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadProgress() {
        if (ImageCreatorService.isImageComplete) {
            // Removing the pending tick stops the preview from advancing behind the progress
            // screen. Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
            handler.removeCallbacks(lockRunnable)
            val progressIntent = Intent(myApplication,
                    ActivityVideoProgress::class.java)
            progressIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(progressIntent)
        } else {
            StyledToasts.b(this, resources.getString(R.string.please_wait_untill_this_process_compelete), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Copy of the selection taken by addImage and read by isNeedRestart.
     */
    private var imageDataArrayList = ArrayList<ImageData>()

    /**
     * One preview step. At the end of the timeline it rewinds through stop(). Otherwise it draws a
     * frame only if the bar is behind secondaryProgress, so playback waits for generation instead
     * of skipping ahead.
     */
    private fun displayImage() {
        try {
            if (progress >= seekBar!!.max) {
                progress = 0
                lockRunnable.stop()
            } else {
                // The first step past 0 means a frame has been drawn, so the loader goes away and
                // the music starts here, which playMusic refuses to do while the loader is
                // showing.
                if (progress > 0) {
                    if (viewFlLoader!!.visibility == View.VISIBLE) {
                        viewFlLoader!!.visibility = View.GONE
                        if (mediaPlayer != null) {
                            if (!mediaPlayer!!.isPlaying) {
                                mediaPlayer!!.start()
                            }
                        }
                    }
                }
                seekBar!!.secondaryProgress = myApplication!!.videoImages.size
                if (seekBar!!.progress < seekBar!!.secondaryProgress) {
                    // videoImages can't be empty here, because secondaryProgress is above a bar
                    // position that is never negative. The modulo keeps the index inside the list:
                    // progress 130 with 120 frames shows frame 10.
                    progress %= myApplication!!.videoImages.size

                    val bitmapRequest = requestManager!!.asBitmap()
                    bitmapRequest.load(myApplication!!.videoImages[progress])
                    // A time-based signature plus no disk cache makes Glide read each frame again
                    // instead of serving a cached bitmap for a path it has already seen.
                    bitmapRequest.apply(RequestOptions().signature(MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.NONE))
                    bitmapRequest.into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                        ) {

                            if (imgPreview != null) {
                                imgPreview!!.setImageBitmap(resource)
                            }
                        }
                    })
                    // progress advances right away; the bitmap load above finishes asynchronously
                    // and may land after later steps.
                    progress++
                    if (!isTouch)
                        seekBar!!.progress = progress

                    // Elapsed time: 45 steps at 2 seconds per image gives 45 / 30 * 2 = 3 s, shown
                    // as 00:03.
                    val seconds1 = (progress / 30.0f * seconds).toInt()

                    txtTime!!.text = String.format("%02d:%02d", seconds1 / 60, seconds1 % 60)
                    // The end label is recomputed on every tick, so a new value from setSeconds
                    // shows up without a restart.
                    val seconds = ((imageDataArray!!.size - 1) * seconds).toInt()

                    tvEndTime!!.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                }
            }
        } catch (e: Exception) {
            // Any exception drops this step and replaces the Glide request manager; run() still
            // reposts.
            requestManager = Glide.with(this)
        }

    }

    /**
     * Maps the step to track time as progress / 30 * seconds * 1000 ms, wrapped by the track
     * length because the track loops. Step 45 at 2 seconds is 3000 ms, so a 2500 ms track seeks to
     * 500 ms.
     */
    private fun seekMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.seekTo((progress / 30.0f * seconds * 1000.0f).toInt() % mediaPlayer!!.duration)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Restarts frame generation for currentTheme on every call. The music setup that follows
     * depends on fromSdCardAudio.
     */
    private fun setTheme() {
        val intent = Intent(applicationContext, ImageCreatorService::class.java)
        intent.putExtra("selected_theme", myApplication!!.currentTheme)
        startService(intent)
        if (myApplication!!.fromSdCardAudio) {
            lockRunnable.play()
        } else {
            // The theme track is copied and prepared off the main thread. The UI runnable still
            // runs if the copy fails, which only logs, so the preview starts either way.
            val thread = object : Thread() {

                // Stores the track length in musicData once the probe player is prepared, then
                // stops and releases that player; it is not the one used for playback.
                inner class PreparedListener(val musicData: MusicData) : MediaPlayer.OnPreparedListener {

                    override fun onPrepared(mp: MediaPlayer) {
                        musicData.trackDuration = mp.duration.toLong()
                        mp.stop()
                        mp.release()
                    }
                }

                override fun run() {
                    val selectedTheme = myApplication!!.selectedTheme
                    var fileTheme: FileInputStream? = null
                    var output: OutputStream? = null
                    try {
                        // The copy always goes to TEMP_DIRECTORY_AUDIO/temp.mp3 and replaces the
                        // previous theme track there.
                        Utils.TEMP_DIRECTORY_AUDIO.mkdirs()
                        val mp3 = File(Utils.TEMP_DIRECTORY_AUDIO, "temp.mp3")
                        if (mp3.exists()) {
                            Utils.deleteFile(mp3)
                        }
                        fileTheme = FileInputStream(selectedTheme.themeMusic)

                        output = FileOutputStream(mp3)
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        val buffer = ByteArray(1024)
                        var size: Int = fileTheme.read(buffer)
                        while (true) {
                            if (size == -1) {
                                break
                            }
                            output.write(buffer, 0, size)
                            size = fileTheme.read(buffer)
                        }
                        // This player only probes the file; playback uses the player reInitMusic
                        // builds from musicData.
                        val mediaPlayer = MediaPlayer()
                        mediaPlayer.setDataSource(mp3.absolutePath)
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)


                        val musicData = MusicData()
                        musicData.trackData = mp3.absolutePath
                        mediaPlayer.setOnPreparedListener(PreparedListener(musicData))
                        mediaPlayer.prepare()

                        musicData.trackTitle = "temp"
                        // musicData is published only after a successful copy and prepare. On
                        // failure the old value stays, and reInitMusic uses whatever is stored.
                        myApplication!!.musicData = musicData

                        LogDebug.d("SET_THEME", "run()")

                    } catch (e: Exception) {
                        LogDebug.d("SET_THEME", e.message.toString())
                    } finally {
                        // Both streams are closed whether the copy succeeded or not; either may
                        // still be null if opening failed.
                        fileTheme?.close()
                        output?.close()
                    }

                    // The player and lockRunnable are touched only on the UI thread, and
                    // editModeEnable is cleared there as well.
                    this@ActivityVideoEditor.runOnUiThread(object : Runnable {
                        override fun run() {
                            LogDebug.d("SET_THEME", "runOnUiThread()")
                            myApplication!!.editModeEnable = false

                            LogDebug.d("SET_THEME", "play() " + myApplication!!.currentTheme)
                            reInitMusic()

                            lockRunnable.play()
                        }
                    })

                }

            }

            thread.start()
        }
    }

    /**
     * Replaces the player with one for musicData's file and sets it to loop along with the
     * preview. MediaPlayer.create returns null when the file can't be opened, which leaves the
     * preview silent. With no musicData, the current player is kept.
     */
    fun reInitMusic() {
        val musicData = myApplication!!.musicData
        if (musicData != null) {
            LogDebug.e("Mediaplayer", "create")
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(this, setFileProvider(File(musicData.trackData)))

            if (mediaPlayer != null) {
                mediaPlayer!!.setLooping(true)
            }
        } else {

            LogDebug.e("Music data", "null")
        }
    }

    /**
     * The authority is the package name plus .provider, which has to match the app's declared
     * FileProvider for getUriForFile to succeed.
     */
    private fun setFileProvider(mp3: File?): Uri {
        val applicationId = packageName + ".provider"
        return FileProvider.getUriForFile(this@ActivityVideoEditor,
                applicationId, mp3!!)

    }

    /**
     * Carries one rendering percentage to the UI thread. Both the bar and the text show it
     * truncated to a whole number, so 42.7 shows as 42.
     */
    inner class RunnableProgress(val percentage: Float) : Runnable {
        override fun run() {

            LogDebug.d("VIDEO_PROGRESS", percentage.toString())

            if (progressBar != null) {
                progressBar!!.progress = percentage.toInt()
            }

            tvRenderingStatus?.text = "Rendering ${percentage.toInt()}%"
        }

    }

    /**
     * Posted to the main-thread handler so the panel changes on the UI thread, whatever thread
     * calls this.
     */
    override fun onImageProgressFrameStarted() {
        handler.post {
            if (llRenderingProgress != null) {
                llRenderingProgress!!.visibility = View.VISIBLE
            }
        }

    }

    override fun onImageProgressFrameUpdate(percentage: Float) {
        Utils.runOnUiThread(RunnableProgress(percentage))

    }

    override fun onVideoProgressFrameUpdate(percentage: Float) {
    }

    /**
     * Hides the rendering panel; s is only logged.
     */
    override fun onProgressFinish(s: String?) {
        LogDebug.d("VIDEO_PROGRESS", s + "")

        handler.post {
            if (llRenderingProgress != null) {
                llRenderingProgress!!.visibility = View.GONE
            }

        }

    }

    /**
     * Starts generation over: it drops the frames and playback and clears Glide's memory cache
     * here. The disk cache is cleared on a worker thread, as Glide requires off the main thread.
     * It then deletes the temp directory, shows the loader again and reruns setTheme.
     */
    fun reset() {
        MyApplication.bBreak = false
        myApplication!!.videoImages.clear()
        handler.removeCallbacks(lockRunnable)
        lockRunnable.stop()
        Glide.get(this@ActivityVideoEditor).clearMemory()
        object : Thread() {
            override fun run() {
                Glide.get(this@ActivityVideoEditor).clearDiskCache()
            }
        }.start()
        Utils.deleteTempDir()
        viewFlLoader!!.visibility = View.VISIBLE
        setTheme()
    }

    /**
     * Seconds per image transition; 2 until onCreate loads myApplication.second. Every shown or
     * seeked time scales with it, while the seek bar's step count doesn't.
     */
    private var seconds = 2f

    /**
     * Saves the new length to the application and calls play(), which restarts the tick chain at
     * the new interval: 3 seconds gives a tick every 100 ms. It also resumes a paused preview.
     */
    fun setSeconds(seconds: Float) {
        this.seconds = seconds
        myApplication?.second = this.seconds
        lockRunnable.play()
    }

    private var llRenderingProgress: LinearLayout? = null
    private var tvRenderingStatus: TextView? = null

    private var progressBar: ProgressBar? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.create, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private var ivFrame: ImageView? = null
    /**
     * Reads always come from myApplication.frame, not the backing field. The setter redraws the
     * overlay and writes the value back there.
     */
    var frame: String? = null
        get() = myApplication!!.frame
        set(frame) {
            field = frame
            LogDebug.d("FRAME_RESOURCE", frame)
            // "no frame" clears the overlay rather than drawing its own picture
            Glide.with(this@ActivityVideoEditor).load(frame?.takeUnless { it.contains("no_frame") }).into(ivFrame!!)
            myApplication!!.frame = field.toString()
        }
}
