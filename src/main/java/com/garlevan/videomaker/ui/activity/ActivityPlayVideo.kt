/*
 * Plays one video file, whose path arrives as an intent extra, on a SurfaceView through a
 * MediaPlayer, shows a banner ad above it, and offers sharing of the same file to other apps.
 * Setup runs in a fixed order: onCreate creates the player and sets its data source as a
 * FileProvider content URI, surfaceCreated attaches the display and starts asynchronous
 * preparation, and onPrepared hooks up the controller and begins playback. The activity also
 * serves as MyMediaController's control source by forwarding each call to the shared player, which
 * is released and set to null in onDestroy. Back navigation depends on whether the screen was
 * opened from video progress.
 */
package com.garlevan.videomaker.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.google.android.ads.consent.core.AdMobHandler
import com.garlevan.videomaker.R
import com.garlevan.videomaker.control.MyMediaController
import com.garlevan.videomaker.util.AnimFile
import com.garlevan.videomaker.util.Constants
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar

import java.io.File
import java.io.IOException

import com.google.android.gms.ads.AdSize

/**
 * Acts as its own listener for clicks, touches, surface events and player preparation, and as the
 * controller's control source, so all of these paths share the one player field.
 */
class ActivityPlayVideo : AppCompatActivity(), View.OnClickListener, View.OnTouchListener,
	SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MyMediaController.MediaPlayerControl {
	private var ivPlayPause: ImageView? = null
	private var toolbar: CenteredToolbar? = null
	private var videoClicker: View? = null
	/**
	 * Created in onCreate and released then nulled in onDestroy; the null-safe control methods
	 * below rely on that.
	 */
	private var player: MediaPlayer? = null
	private var controller: MyMediaController? = null
	private var videoSurface: SurfaceView? = null
	private var videoPath: String? = null
	private var videoFile: File? = null
	/**
	 * Becomes 100 only when the toolbar home item is selected.
	 */
	private var closeRequestCode = 0
	/**
	 * Read from the "from_video_progress" extra, defaulting to false; chooses the back-navigation
	 * target.
	 */
	private var isFromVideoProgress: Boolean = false

	// Facebook, WhatsApp, Instagram, Share Option.
	lateinit var ivFacebook: ImageView
	lateinit var ivWhatsApp: ImageView
	lateinit var ivInstagram: ImageView
	lateinit var ivShare: ImageView

	private var adMobHandler: AdMobHandler? = null

	/**
	 * Keeps the play/pause icon visible only while an animation runs, hiding it when the animation
	 * ends.
	 */
	inner class VideoPlayPauseListener : Animation.AnimationListener {
		override fun onAnimationStart(animation: Animation) {
			ivPlayPause!!.visibility = View.VISIBLE
		}

		override fun onAnimationRepeat(animation: Animation) {}
		override fun onAnimationEnd(animation: Animation) {
			ivPlayPause!!.visibility = View.INVISIBLE
		}
	}

	/**
	 * Unlike the listener above, shows the icon at the start and leaves it visible afterwards.
	 */
	inner class VideoAnimationListener : Animation.AnimationListener {
		override fun onAnimationStart(animation: Animation) {
			ivPlayPause!!.visibility = View.VISIBLE
		}

		override fun onAnimationRepeat(animation: Animation) {}
		override fun onAnimationEnd(animation: Animation) {}
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Utils.changeStatusBarColor(this)
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
		setContentView(R.layout.activity_video_play)

		// Builds the ad handler from the app, banner and interstitial unit ids and loads a smart
		// banner into unit_ad; the !! throws if the layout has no such view.
		adMobHandler = AdMobHandler.Builder().setContext(this)
			.setAppUnitId(Constants.GOOGLE_AD_APP_ID)
			.setAdViewUnitId(Constants.GOOGLE_AD_VIEW_ID)
			.setInterstitialUnitId(Constants.GOOGLE_AD_INTERSTISIAL_ID)
			.setAdViewSize(AdSize.SMART_BANNER)
			.build()
		adMobHandler?.loadAdView(findViewById<LinearLayout>(R.id.unit_ad)!!, null)

		// Assign Values Against Variables.
		toolbar = findViewById(R.id.toolbar)
		videoSurface = findViewById(R.id.videoSurface)
		videoClicker = findViewById(R.id.video_clicker)
		ivPlayPause = findViewById(R.id.iv_play_pause)
		ivFacebook = findViewById(R.id.iv_facebook)
		ivWhatsApp = findViewById(R.id.iv_whatsApp)
		ivInstagram = findViewById(R.id.iv_instagram)
		ivShare = findViewById(R.id.iv_share)
		setSupportActionBar(toolbar)
		// Toolbar navigation clicks go through onBackPressed, so they follow the same branching as
		// the system back key.
		if (getSupportActionBar() != null) {
			getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
			getSupportActionBar()?.setDisplayShowHomeEnabled(true)
			getSupportActionBar()?.setDisplayShowTitleEnabled(true)
			getSupportActionBar()?.setTitle(R.string.movie_album)
			getSupportActionBar()?.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
			toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {
					onBackPressed()
				}
			})
		}
		videoPath = getIntent().getStringExtra("video_path")
		isFromVideoProgress = getIntent().getBooleanExtra("from_video_progress", false)
		// Throws if the "video_path" extra is missing, since the path is forced non-null here.
		videoFile = File(videoPath!!)
		// Preparation waits for surfaceCreated, so the display is attached before prepareAsync
		// runs.
		videoSurface!!.getHolder().addCallback(this)
		player = MediaPlayer()
		controller = MyMediaController(this)
		// If any of these calls throws, the error is printed, and a file that cannot be opened is
		// also told to the user; the player then has no data source, and prepareAsync in
		// surfaceCreated raises IllegalStateException, which is caught there.
		try {
			player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
			// The source is a content URI from setFileProvider, not the raw path; a file outside
			// the provider's paths makes getUriForFile throw IllegalArgumentException, caught
			// below.
			player?.setDataSource(this, setFileProvider(videoFile))
			player?.setOnPreparedListener(this)
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
			Toast.makeText(applicationContext, "Cannot play this video", Toast.LENGTH_SHORT).show()
		} catch (e: SecurityException) {
			e.printStackTrace()
		} catch (e: IllegalStateException) {
			e.printStackTrace()
		} catch (e: IOException) {
			e.printStackTrace()
			Toast.makeText(applicationContext, "Cannot play this video", Toast.LENGTH_SHORT).show()
		}
		// Both touch handlers return false, so the click listeners set next still receive the tap.
		videoClicker?.setOnTouchListener(this)
		ivPlayPause?.setOnTouchListener(this)

		// Set Events of Clicks in all Views.
		videoClicker?.setOnClickListener(this)
		ivFacebook.setOnClickListener(this)
		ivWhatsApp.setOnClickListener(this)
		ivInstagram.setOnClickListener(this)
		ivShare.setOnClickListener(this)
		ivPlayPause!!.setOnClickListener(this)
		if (closeRequestCode == 100) {
			onBackPressed()
		}

		val rootView: ViewGroup = getWindow().getDecorView() as ViewGroup
		Utils.deepChangeTextColor(this, rootView, "fonts/HacenTunisiaLt.ttf", 5F)
	}

	/**
	 * Only reports the new orientation with a toast; layout and player are left unchanged.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(applicationContext, "Portrait ", Toast.LENGTH_SHORT).show()
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(applicationContext, "Landscape ", Toast.LENGTH_SHORT).show()
		}
	}

	protected override fun onPause() {
		super.onPause()
		player!!.pause()
	}

	override fun onDestroy() {
		super.onDestroy()
		player?.release()
		player = null
	}

	/**
	 * Each control call forwards to the player and falls back to 0 or false once onDestroy has
	 * nulled it.
	 */
	override fun getCurrentPosition(): Int {
		return player?.getCurrentPosition() ?: 0
	}

	override fun getDuration(): Int {
		return player?.getDuration() ?: 0
	}

	override fun isPlaying(): Boolean {
		return player?.isPlaying() ?: false
	}

	override fun pause() {
		player?.pause()
	}

	override fun seekTo(i: Int) {
		player?.seekTo(i)
	}

	override fun start() {
		player?.start()
	}

	/**
	 * Pausing and seeking are always allowed, and buffering is always reported as 0 percent.
	 */
	override fun canPause(): Boolean {
		return true
	}

	override fun canSeekBackward(): Boolean {
		return true
	}

	override fun canSeekForward(): Boolean {
		return true
	}

	override fun getBufferPercentage(): Int {
		return 0
	}

	/**
	 * Full screen means landscape was requested; toggling from a requested portrait, or from no
	 * request at all, asks for landscape, and from landscape asks for portrait.
	 */
	override fun isFullScreen(): Boolean {
		return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
	}

	override fun toggleFullScreen() {
		requestedOrientation = if (isFullScreen()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
		Toast.makeText(applicationContext, "Toggle Full", Toast.LENGTH_SHORT).show()
	}

	/**
	 * Playback starts as soon as preparation completes, with no user action needed.
	 */
	override fun onPrepared(mp: MediaPlayer) {
		controller?.setMediaPlayer(this)
		controller?.setAnchorView(findViewById<FrameLayout>(R.id.videoSurfaceContainer))
		player?.start()
	}

	/**
	 * Shows the controller for touches no child view consumed, and returns false so the event is
	 * not marked handled.
	 */
	override fun onTouchEvent(event: MotionEvent): Boolean {
		controller?.show()
		return false
	}

	/**
	 * From video progress this returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
	 * "extra_from_video" true; otherwise it is a normal back with the slide-out animation. finish
	 * is called in both branches.
	 */
	override fun onBackPressed() {
		if (isFromVideoProgress) {
			val intent = Intent(this, MainActivity::class.java)
			intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.putExtra("extra_from_video", true)
			AnimFile.startActivitySafely(toolbar, intent)
		} else {
			super.onBackPressed()
			overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
		}
		finish()
	}

	override fun surfaceDestroyed(holder: SurfaceHolder) {
	}

	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
	}

	/**
	 * The home item records code 100 and goes back, but the result of super is still returned.
	 */
	public override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				closeRequestCode = 100
				onBackPressed()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Called when the surface is ready; if onCreate failed to set a data source, prepareAsync
	 * throws IllegalStateException, which is only logged, and onPrepared never runs.
	 */
	override fun surfaceCreated(holder: SurfaceHolder) {
		player?.setDisplay(holder)
		try {
			LogDebug.e("Mediaplayer", "Prepare")
			player?.prepareAsync()
		} catch (ise: IllegalStateException) {
			LogDebug.e("Mediaplayer", "Prepare Illegal")
			ise.printStackTrace()
		} catch (e: IOException) {
			LogDebug.e("Mediaplayer", "Prepare IOExc")
			e.printStackTrace()
		}
	}

	/**
	 * Each social button passes a fixed package name and display label to shareImageSocialApp; the
	 * plain share button offers every app that accepts the video.
	 */
	override fun onClick(view: View) {
		var strPackaeName: String? = null
		var strApplicationName: String? = null
		when (view.id) {
			R.id.video_clicker, R.id.iv_play_pause, R.id.videoView -> doPauseResume()
			R.id.iv_share -> {
				val shareIntent = Intent(Intent.ACTION_SEND)
				shareIntent.type = "video/mp4"
				shareIntent.putExtra(Intent.EXTRA_STREAM, setFileProvider(videoFile))
				try {
					startActivity(Intent.createChooser(shareIntent, "Share Video"))
				} catch (exception: Exception) {
					exception.printStackTrace()
				}
			}
			R.id.iv_facebook -> {
				strPackaeName = "com.facebook.katana"
				strApplicationName = "Facebook"
				shareImageSocialApp(strPackaeName, strApplicationName)
			}
			R.id.iv_whatsApp -> {
				strPackaeName = "com.whatsapp"
				strApplicationName = "Whatsapp"
				shareImageSocialApp(strPackaeName, strApplicationName)
			}
			R.id.iv_instagram -> {
				strPackaeName = "com.instagram.android"
				strApplicationName = "Instagram"
				shareImageSocialApp(strPackaeName, strApplicationName)
			}
		}
	}

	/**
	 * Toggles playback, then syncs the icon to the new state.
	 */
	private fun doPauseResume() {
		if (player == null) return
		if (player!!.isPlaying()) player!!.pause() else player!!.start()
		updatePausePlay()
	}

	/**
	 * The icon is removed from layout while playing and shown while paused, e.g. pausing makes it
	 * VISIBLE.
	 */
	private fun updatePausePlay() {
		if (player == null) return
		val visibility = if (player!!.isPlaying()) View.GONE else View.VISIBLE
		ivPlayPause?.visibility = visibility
	}

	// Function Get Call When Touch on Video.
	override fun onTouch(v: View, event: MotionEvent): Boolean {
		controller?.show()
		when (v.id) {
		}
		return false
	}

	/**
	 * Limits the ACTION_SEND intent to the given package when it is installed; otherwise it shows
	 * a toast, formatting the app label into the please_install_label string.
	 */
	private fun shareImageSocialApp(strPackagename: String, strApplicationName: String) {
		val share = Intent(Intent.ACTION_SEND)
		share.putExtra(Intent.EXTRA_STREAM, setFileProvider(videoFile))
		share.type = "video/mp4"

		if (isPackageInstalled(strPackagename, this@ActivityPlayVideo)) {
			share.setPackage(strPackagename)
			try {
				startActivity(Intent.createChooser(share, resources.getString(R.string.share_vid_via_label)))
			} catch (exception: Exception) {
				exception.printStackTrace()
			}
		} else {
			val strInstallApplication = resources.getString(R.string.please_install_label)
			Toast.makeText(applicationContext, String.format(strInstallApplication, strApplicationName), Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * Installation is judged by whether getPackageInfo finds the package or throws
	 * NameNotFoundException.
	 */
	private fun isPackageInstalled(packageName: String, context: Context): Boolean {
		var pm = context.packageManager
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
			return true
		} catch (e: PackageManager.NameNotFoundException) {
			return false
		}
	}

	/**
	 * Throws if file is null; the authority is the app's package name with ".provider" appended.
	 */
	private fun setFileProvider(file: File?): Uri {
		return FileProvider.getUriForFile(this, packageName + ".provider", file!!)
	}
}
