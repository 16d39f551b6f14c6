/*
 * Previews the chosen images as a timed slideshow with looping background music, and shows export
 * progress once the user starts an export. A Handler-driven LockRunnable calls displayImage 30
 * times per image. Each call advances the shared progress counter, which drives the seek bar, the
 * time labels and the music position; dragging the seek bar writes the same counter. The export
 * button starts CreateVideoService, which reports back through the OnProgressReceiver methods
 * while this activity is registered in MyApplication, between onResume and onStop. Image-frame
 * progress fills the first quarter of the progress view and video progress fills the rest; when
 * the export finishes, the playback screen opens with the output path.
 */
package com.garlevan.videomaker.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.ads.consent.core.AdMobHandler
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.listener.OnProgressReceiver
import com.garlevan.videomaker.service.CreateVideoService
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FontUtil
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.garlevan.videomaker.view.FreshDownloadView
import java.io.File
import kotlin.math.roundToLong
import unnamed.StyledToasts
import com.google.android.gms.ads.AdSize

class ActivityVideoProgress : AppCompatActivity(), OnProgressReceiver, SeekBar.OnSeekBarChangeListener {

    /**
     * Slideshow cursor in seek bar steps, 30 per image. The ticker, the seek bar listener and
     * stop() all write it, and displayImage reads and advances it.
     */
    internal var progress: Int = 0
    private var imgPreview: ImageView? = null
    private var seekBar: SeekBar? = null
    private var tvEndTime: TextView? = null
    /**
     * Set once the service reports its first image frame; from then on onBackPressed refuses to
     * leave until CreateVideoService says rendering is complete.
     */
    private var isVideoRenderStarted: Boolean = false
    private var bnExport: Button? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True while the user drags the seek bar, so ticks stop pushing progress into the bar and drag
     * updates clamp and seek instead.
     */
    private var isTouch = false
    private var playPauseView: View? = null
    private var txtTime: TextView? = null
    private var videoClicker: View? = null
    private var requestManager: RequestManager? = null
    private var myApplication: MyApplication? = null
    private var imageDataArray: java.util.ArrayList<ImageData>? = null
    private var freshDownloadView: FreshDownloadView? = null
    private var videoPath: String? = null
    internal val from = FloatArray(3)
    internal val to = FloatArray(3)
    private var adMobHandler: AdMobHandler? = null

    private val lockRunnable = LockRunnable()

    private val handler = Handler()

    /**
     * Seconds each image stays on screen; replaced in onCreate by the application's value, and
     * used for tick timing, time labels and music seeking.
     */
    private var seconds: Float = 2f

    /**
     * Shows one slideshow step: stops and rewinds at the end of the bar, otherwise loads the image
     * for the current step and moves the cursor and labels forward by one step.
     */
    private fun displayImage() {
        try {
            // Reaching max means the whole slideshow has played, so playback is reset to the start
            // instead of showing a frame.
            if (progress >= seekBar!!.max) {
                progress = 0
                lockRunnable.stop()
                return
            }
            // The secondary progress caps how far playback may go, using the count of videoImages;
            // a dragged thumb is clamped to it in onProgressChanged.
            seekBar!!.secondaryProgress = myApplication!!.videoImages.size
            val currentProgress = seekBar!!.progress
            if (currentProgress < seekBar!!.secondaryProgress) {

                // Wraps the cursor into the videoImages index range, so the step number itself
                // picks the image; with 40 images, step 45 shows image 5.
                progress %= myApplication!!.videoImages.size
                val bitmapRequest = requestManager!!.asBitmap()

                bitmapRequest.load(myApplication!!.videoImages[progress])
                // A fresh time-based signature plus no disk cache makes Glide decode the file
                // again, not reuse a cached bitmap.
                bitmapRequest.apply(RequestOptions()
                        .signature(MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                bitmapRequest.into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imgPreview!!.setImageBitmap(resource)

                    }
                })

                // The cursor advances even when the bar is not updated, so playback keeps moving
                // while the thumb is held.
                progress++
                if (!isTouch) {
                    seekBar!!.progress = progress
                }
                // each image spans 30 seek bar steps
                run {
                    // Steps become seconds as steps / 30 × seconds; with seconds = 2 and progress
                    // = 45, elapsed is 3, shown as "00:03".
                    val elapsed = (progress / 30.0f * seconds).toInt()
                    txtTime!!.text = String.format("%02d:%02d", elapsed / 60, elapsed % 60)
                    // Total length counts gaps between images: 6 images at 2 s give (6 − 1) × 2 =
                    // 10, shown as "00:10".
                    val tot = ((imageDataArray!!.size - 1) * seconds).toInt()
                    tvEndTime!!.text = String.format("%02d:%02d", tot / 60, tot % 60)
                }
            }
        } catch (e: Exception) {
            // Any failure in this step drops the frame and only recreates the Glide request
            // manager for later ticks.
            requestManager = Glide.with(this)
        }

    }

    /**
     * Ticker that reposts itself on the main Handler while not paused; isPause starts true, so
     * nothing runs until play() is called.
     */
    inner class LockRunnable : Runnable {
        var isPause = true

        /**
         * Full reset: the player is released and rebuilt by reInitMusic so the next play() starts
         * the track from the beginning, and the seek bar returns to 0.
         */
        fun stop() {
            pause()
            progress = 0
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }
            mediaPlayer?.release()
            mediaPlayer = null
            reInitMusic()
            seekBar!!.progress = progress
        }

        /**
         * Pausing only sets the flag. A tick already posted still runs once, but it does not
         * repost, so the chain ends after it.
         */
        fun pause() {
            isPause = true
            pauseMusic()
            val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
            alphaAnimation.duration = 500
            alphaAnimation.fillAfter = true
            // Fades the play icon in over 500 ms and keeps it visible through fillAfter.
            playPauseView!!.startAnimation(alphaAnimation)
            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseView!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }

        fun play() {
            isPause = false
            playMusic()
            // one chain of ticks, however often play() is called
            handler.removeCallbacks(this@ActivityVideoProgress.lockRunnable)
            // The tick delay is seconds × 1000 / 30 ms, so 30 ticks span one image; with seconds =
            // 2 that is 66.67, rounded to 67 ms.
            handler.postDelayed(this@ActivityVideoProgress.lockRunnable, (seconds * 1000 / 30).roundToLong())

            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
            alphaAnimation.duration = 500
            alphaAnimation.fillAfter = true
            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    playPauseView!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    // The icon becomes invisible only after its 500 ms fade-out completes.
                    playPauseView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            playPauseView!!.startAnimation(alphaAnimation)
        }

        override fun run() {
            displayImage()
            if (!isPause) {
                // The runnable reposts itself only while playing; this is the loop that keeps the
                // slideshow running.
                handler.postDelayed(lockRunnable, (seconds * 1000 / 30).roundToLong())
            }
        }
    }

    /**
     * Opens the playback screen with the output path and closes this one. It calls the superclass
     * back handler directly, so the render-wait check in onBackPressed is not applied here.
     */
    private fun loadVideoPlay() {
        val intent = Intent(this, ActivityPlayVideo::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("video_path", videoPath)
        intent.putExtra("from_video_progress", true)

        startActivity(intent)
        finish()
        super.onBackPressed()
    }

    override fun onVideoProgressFrameUpdate(progress: Float) {
        // runOnUiThread runs the update on the main thread, directly if already there and
        // otherwise by posting it, because the progress view is a UI widget.
        runOnUiThread(UpdateProgress(progress))
    }

    /**
     * Switches the screen into rendering mode: the export button is hidden and disabled, the
     * progress view appears, and back navigation is blocked.
     */
    override fun onImageProgressFrameStarted() {
        bnExport?.isEnabled = false
        isVideoRenderStarted = true
        freshDownloadView?.visibility = View.VISIBLE
        bnExport?.visibility = View.GONE
        bnExport?.isEnabled = false
    }

    override fun onImageProgressFrameUpdate(progress: Float) {
        runOnUiThread(RunnableProgress(progress))
    }


    inner class UpdateProgress(private val progress: Float) : Runnable {
        override fun run() {
            // Video progress fills the upper three quarters of the view: 0–100 maps to 25–100, so
            // 50 gives 50 × 75 / 100 + 25 = 62.5, shown as 62.
            freshDownloadView!!.upDateProgress((progress * 75 / 100 + 25).toInt())
        }
    }

    inner class RunnableProgress(private val progress: Float) : Runnable {
        override fun run() {
            // Image-frame progress fills the first quarter: 0–100 maps to 0–25, so 60 becomes 15.
            freshDownloadView!!.upDateProgress((progress * 25 / 100).toInt())
        }
    }

    override fun onProgressFinish(videoPath: String?) {
        this.videoPath = videoPath
        loadVideoPlay()
        LogDebug.d("VIDEO_PROGRESS", videoPath + "")
    }


    public override fun onBackPressed() {
        // Back is refused only after rendering has started and while the service's completion flag
        // is still false.
        if (isVideoRenderStarted && !CreateVideoService.isVideoRenderComplete) {
            StyledToasts.b(this, "Please wait until it is finished rendering video creation", Toast.LENGTH_LONG).show()
            return
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_processing)

        myApplication = MyApplication.getInstance()

        adMobHandler = AdMobHandler.Builder().setContext(this).setAppUnitId(Constants.GOOGLE_AD_APP_ID).setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID).setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID).setAdViewSize(AdSize.SMART_BANNER).build()
        adMobHandler?.loadAdView(findViewById<LinearLayout>(R.id.unit_ad), null)

        val toolbar = findViewById<CenteredToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(R.string.video_ready_to_export_label)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
            FontUtil.overrideFonts(this, toolbar!!, "fonts/HacenTunisiaLt.ttf")

            toolbar.setNavigationOnClickListener { onBackPressed() }
        }

        videoClicker = findViewById(R.id.video_clicker)

        imgPreview = findViewById(R.id.iv_preview)
        seekBar = findViewById(R.id.sb_play_time)
        tvEndTime = findViewById(R.id.tv_end_time)
        txtTime = findViewById(R.id.tv_current_time)
        playPauseView = findViewById(R.id.iv_play_pause)
        freshDownloadView = findViewById(R.id.freDown1)

        bnExport = findViewById(R.id.bn_export)

        val viewGroup = window.decorView as ViewGroup

        Utils.deepChangeTextColor(this, viewGroup, "fonts/HacenTunisiaLt.ttf", 5f)

        bnExport?.setOnClickListener {
            // The service does the export itself; its progress comes back through the receiver
            // callbacks once onImageProgressFrameStarted switches the UI.
            startService(Intent(this@ActivityVideoProgress, CreateVideoService::class.java))
            adMobHandler?.loadInterstitialAd(null)
        }

        seekBar?.setOnSeekBarChangeListener(this)

        videoClicker?.setOnClickListener {
            // A tap toggles between play and pause; play() also restarts the tick chain.
            if (lockRunnable.isPause) {
                lockRunnable.play()
            } else {
                lockRunnable.pause()
            }
        }

        requestManager = Glide.with(this)

        myApplication = MyApplication.getInstance()
        seconds = myApplication!!.second

        this.imageDataArray = myApplication!!.selectedImages

        // Thirty steps per gap between images, so 6 images give a max of 150.
        seekBar!!.max = (imageDataArray!!.size - 1) * 30

        val totalSeconds = ((imageDataArray!!.size - 1) * seconds).toInt()

        tvEndTime!!.text = String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60)

        // An empty selection cannot be previewed, so the screen shows a toast and finishes.
        if (myApplication!!.selectedImages.size > 0) {
            requestManager!!.load(myApplication!!.selectedImages[0].imagePath)
                    .into(imgPreview!!)
        } else {

            Toast.makeText(this, "Reload Application", Toast.LENGTH_LONG).show()
            finish()
        }

        // Prepares the player up front so the first play() can start music without delay.
        reInitMusic()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground stops both the ticker and the music.
        lockRunnable.pause()
    }

    override fun onResume() {
        super.onResume()
        // Registers for export callbacks every time the screen is visible again; onStop undoes it.
        myApplication!!.progressReceiver = this
    }

    override fun onStop() {
        super.onStop()
        // The editor may have taken the receiver back already when this screen closes.
        if (myApplication!!.progressReceiver === this) {
            myApplication!!.progressReceiver = null
        }

        // Once an export service is running, this screen closes when it is no longer visible.
        if (MyApplication.isMyServiceRunning(this, CreateVideoService::class.java)) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Called both for ticks that set the bar and for user drags; only drags clamp the bar, show
     * the frame and move the music.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        this.progress = progress

        if (isTouch) {
            // Setting the bar from inside its own listener re-enters this method with the clamped
            // value. With a cap of 40, a drag to 100 settles at 40.
            seekBar.progress = this.progress.coerceAtMost(seekBar.secondaryProgress)
            displayImage()
            seekMediaPlayer()
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        isTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        isTouch = false
    }

    /**
     * Builds a looping player for the chosen track, reached through a file-provider URI.
     * MediaPlayer.create returns null on failure, and then playback runs silently.
     */
    private fun reInitMusic() {
        val musicData = myApplication!!.musicData

        if (musicData != null) {
            LogDebug.e("Mediaplayer", "create")
            LogDebug.e("Mediaplayer ===> Track: ", musicData.trackData)

            mediaPlayer = MediaPlayer.create(this, Utils.setFileProvider(this, File(musicData.trackData)))
            if (mediaPlayer != null) {
                mediaPlayer!!.isLooping = true
            }
        }
        LogDebug.e("Music data", "null")
    }

    /**
     * Starts music only when a player exists and is not already playing, so repeated play() calls
     * do not restart it.
     */
    private fun playMusic() {
        if (mediaPlayer != null) {
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer!!.start()
            }
        }
    }

    private fun pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    private fun seekMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // Converts steps to milliseconds (steps / 30 × seconds × 1000) and wraps by the
                // track length because the track loops. With progress 45 and seconds 2 that is
                // 3000 ms; a 2500 ms track seeks to 500.
                mediaPlayer!!.seekTo((progress / 30.0f * seconds * 1000f).toInt() % mediaPlayer!!.duration)

            } catch (e: IllegalStateException) {
                // A player in a state that cannot seek throws IllegalStateException; the exception
                // is only printed, and the music keeps its position.
                e.printStackTrace()
            }

        }
    }
}
