/*
 * Runs a first-launch setup screen that prepares an FFmpeg binary and a components pack, then
 * opens MainActivity. onCreate skips straight to MainActivity when consent is confirmed,
 * PrefsHelper reports the download flags as set, and the files directory is not empty. Otherwise
 * the chain runs in a fixed order: prepareDownloadFFmpeg fetches a JSON document and stores a
 * decrypted token in Constants.DROP_BOX_TOKEN. installFFmpeg then picks a binary URL for the CPU
 * architecture, and the binary's success callback calls prepareDownloadComponents, which downloads
 * the components pack. Both downloads rely on that token, so they must run after it is stored.
 */
package com.garlevan.videomaker.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.ads.consent.util.CheckNetwork
import com.google.android.ads.consent.util.UserConsentSession
import com.garlevan.videomaker.R
import com.garlevan.videomaker.encryption.AESHelper
import com.garlevan.videomaker.ffmpeg.FFmpegCpuArch
import com.garlevan.videomaker.ffmpeg.FFmpegCpuArchHelper
import com.garlevan.videomaker.ffmpeg.FFmpegExecuteBinaryResponseHandler
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils
import com.garlevan.videomaker.ffmpeg.exceptions.FFmpegNotSupportedException
import com.garlevan.videomaker.listener.OnDownloadComponentsStatusListener
import com.garlevan.videomaker.preferences.PrefsHelper
import com.garlevan.videomaker.service.DropBoxDownloadService.DownloadRequest
import com.garlevan.videomaker.service.DropBoxDownloadService.FileDownloader
import com.garlevan.videomaker.ui.model.DownloadStatus
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FFmpegExecutor
import com.garlevan.videomaker.util.FileUtils
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.Utils
import com.garlevan.videomaker.util.animation.AnimationListener
import com.garlevan.videomaker.util.animation.AnimationUtil
import com.garlevan.videomaker.view.FreshDownloadView
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import unnamed.StyledToasts

/**
 * Any failure hides the loading layout and shows either the connection-error view or the
 * server-error view with a message. Both error views offer a retry that restarts the whole chain
 * from prepareDownloadFFmpeg.
 */
class ComponentsActivity : BaseCompatActivity() {

    /**
     * Log tag used by the Volley error log and the connectivity receiver.
     */
    val TAG = ComponentsActivity::class.java.name

    private lateinit var layoutLoading: LinearLayout
    private lateinit var progressBarStatus: ProgressBar
    private lateinit var freshDownloadView: FreshDownloadView
    private lateinit var vErrorConnection: View
    private lateinit var vErrorServer: View
    private lateinit var tvErrorServerMessage: TextView
    private lateinit var llErrorServerTryAgain: LinearLayout
    private lateinit var tvLoading: TextView
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here, such
     * as the text updates and the delayed goToMain calls, touch views on the UI thread.
     */
    val handler = Handler()
    private var thread = Thread()

    /**
     * Base text that the loading animation cycles dots onto; download status callbacks replace it.
     */
    var textLoading = "Loading"
    /**
     * Length at which the dot animation wraps back to textLoading. Both onCreate and the onStatus
     * callbacks set it to the text length plus 2.
     */
    var textLoadingLength: Int = 0
    private var networkStateReceiver: NetworkStateReceiver? = null

    /**
     * Tick counter for the loading thread. It climbs 1..99 and resets to 0 on reaching 100, so the
     * loop condition on it stays true and only isDestroyed ends the loop.
     */
    var progressStatus: Int = 0
    /**
     * Files directory checked in onCreate to decide whether setup already happened.
     */
    private lateinit var dirCache: File

    /**
     * finish() removes this screen from the back stack, so Back from the started activity does not
     * return to setup.
     */
    fun goToMain(activityClass: Class<*>) {
        startActivity(Intent(this, activityClass))
        finish()
    }

    // Appends a dot to the loading text every second, restarting once it grows too long, until
    // the screen is destroyed
    private fun loadingThread() {
        Thread(Runnable {
            while (progressStatus < 100 && !isDestroyed) {
                progressStatus += 1
                try {
                    if (progressStatus == 100) {
                        progressStatus = 0
                    }
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                runOnUiThread {

                }

                // Worked example with "Loading" (length 7, limit 9): the text grows to "Loading.",
                // "Loading..", then "Loading..." (10). Because 10 > 9, the next tick resets it to
                // "Loading", so at most three dots show.
                handler.post {
                    val textViewLengthFromPreviousLength = tvLoading.text.length
                    if (textViewLengthFromPreviousLength > textLoadingLength) {
                        tvLoading.text = textLoading
                    } else {
                        tvLoading.text = StringBuilder().append(tvLoading.text).append('.').toString()
                    }
                }
            }
        }).start()
    }

    /**
     * Called from the FFmpeg success callback. When offline it does not download; instead it
     * creates a NetworkStateReceiver, which registers itself and restarts the chain once
     * connectivity returns.
     */
    fun prepareDownloadComponents() {
        val instance = CheckNetwork.getInstance(this)
        if (instance.isOnline) {
            layoutLoading.visibility = View.VISIBLE
            vErrorConnection.visibility = View.GONE
            startDownloadComponents()
        } else {
            networkStateReceiver = NetworkStateReceiver(this)
        }
    }

    /**
     * The request runs on a new Volley queue. The response must contain an "ImagesToVideo" object
     * with a "token" string; a missing key throws JSONException, which is only printed, leaving
     * the loading layout shown.
     */
    fun prepareDownloadFFmpeg() {
        val jsObjRequest = JsonObjectRequest(
            Request.Method.GET,
            Constants.GITHUB_KEYS_URL,
            null,
            Response.Listener<JSONObject> { response ->

                runOnUiThread {
                    try {
                        val imagesToVideo = response.getJSONObject("ImagesToVideo")
                        val token = imagesToVideo.getString("token")
                        // Stored globally because both DownloadRequest builders read
                        // Constants.DROP_BOX_TOKEN when they run later in the chain.
                        Constants.DROP_BOX_TOKEN = AESHelper.decrypt(token)

                        // Only onSuccess acts: reaching it means the binary is present or freshly
                        // downloaded, so the components download starts next. Download failures
                        // are already shown on screen by startDownloadFFmpeg's own listener.
                        installFFmpeg(object : FFmpegExecuteBinaryResponseHandler() {
                            override fun onStart() {
                            }

                            override fun onFinish() {
                            }

                            override fun onProgress(progress: String) {
                            }

                            override fun onSuccess(message: String) {
                                prepareDownloadComponents()
                            }

                            override fun onFailure(message: String?) {
                            }
                        })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: FFmpegNotSupportedException) {
                        layoutLoading.visibility = View.GONE
                        vErrorServer.visibility = View.VISIBLE
                        tvErrorServerMessage.text = e.message
                    }

                }

            },
            Response.ErrorListener { error ->
                VolleyLog.d(TAG, "Error: " + error.message)
                layoutLoading.visibility = View.GONE
                vErrorServer.visibility = View.VISIBLE
                // Uses entry 3 of the FFmpeg status array as the message for a failed key request.
                tvErrorServerMessage.text = resources.getStringArray(R.array.download_ffmpeg_status)[3]
            })

        Volley.newRequestQueue(applicationContext).add(jsObjRequest)
    }

    /**
     * The pack is fetched as a zip into the temp directory, extracted there, and the zip is
     * deleted after extraction. The request names the components subfolder of the files directory
     * as its target path.
     */
    private fun startDownloadComponents() {
        // Status texts that will be passed to the downloader
        val downloadStatus = resources.getStringArray(R.array.download_assets_status)
        val requestUrl = Constants.DROP_BOX_ASSETS_FILE
        val destinationPath = FileUtils.filesDir(this, "components").absolutePath
        val tempPath = FileUtils.tempDir(this).absolutePath
        // The archive name is the last path segment of the URL, e.g. a URL ending in "/assets.zip"
        // gives "assets.zip".
        val archiveName = File(requestUrl).name
        val downloadRequest = DownloadRequest(requestUrl, tempPath)
        downloadRequest.isRequiresUnzip = true
        downloadRequest.isDeleteZipAfterExtract = true
        downloadRequest.unzipAtFilePath = tempPath
        downloadRequest.archiveFileName = archiveName
        downloadRequest.targetFilePath = destinationPath
        downloadRequest.token = Constants.DROP_BOX_TOKEN
        // Needs the status array to hold at least 14 entries; fewer would throw
        // ArrayIndexOutOfBoundsException here.
        downloadRequest.downloadStatus = DownloadStatus(
            downloadStatus[0],
            downloadStatus[1],
            downloadStatus[2],
            downloadStatus[3],
            downloadStatus[4],
            downloadStatus[5],
            downloadStatus[6],
            downloadStatus[7],
            downloadStatus[8],
            downloadStatus[9],
            downloadStatus[10],
            downloadStatus[11],
            downloadStatus[12],
            downloadStatus[13]
        )

        FileDownloader.getInstance(
            downloadRequest,
            object : OnDownloadComponentsStatusListener {
                override fun onTimeOut(message: String?) {
                    layoutLoading.visibility = View.GONE
                    vErrorServer.visibility = View.VISIBLE
                    tvErrorServerMessage.text = message
                }

                override fun onProgress(progress: Int) {
                    statusProgress(progress)
                }

                override fun onStatus(status: String?) {
                    // Adding 2 to the length lets the loading thread append up to three dots
                    // before the text resets.
                    textLoading = status.toString()
                    textLoadingLength = textLoading.length + 2
                    tvLoading.text = textLoading
                }

                // Runs in a fixed order: set the two component flags, make sure the FFmpeg binary
                // is executable, then open MainActivity after a 3000 ms delay.
                override fun onCompleted() {
                    // These two keys are among the four that onCreate reads to skip setup on later
                    // launches.
                    PrefsHelper.writePrefBool(
                        this@ComponentsActivity,
                        arrayOf("components_pack_downloaded", "components_pack_verified"),
                        true
                    )

                    val ffmpegFile = File(FFmpegFileUtils.getFFmpeg(this@ComponentsActivity))
                    LogDebug.d("FFmpegExecute", ffmpegFile.name)
                    // chmod runs only when the binary lacks execute permission. The delayed
                    // navigation is posted from the command's completion callback whatever its
                    // success or exit value.
                    if (!ffmpegFile.canExecute()) {
                        FFmpegExecutor.exec("chmod -R 777 ${ffmpegFile.absolutePath}", object : FFmpegExecutor.CmdExecResult {
                            override fun onComplete(success: Boolean, exitVal: Int, error: String, output: String, originalCmd: String?) {
                                LogDebug.d("FFmpegExecute", "execCmdSync: success ===> $success exitVal ===> $exitVal error ===> $error output ===> ${output}originalCmd ===> $originalCmd")
                                handler.postDelayed(
                                    Runnable {
                                        goToMain(MainActivity::class.java)
                                    }, 3000)
                            }
                        })

                        LogDebug.d("FFmpegExecute", "canExecute() ${ffmpegFile.name}")
                    } else {
                        // The binary is already executable, so only the 3000 ms delay remains
                        // before navigation.
                        handler.postDelayed(Runnable { goToMain(MainActivity::class.java) }, 3000)
                    }
                }

                override fun onFailed(message: String?) {
                    layoutLoading.visibility = View.GONE
                    vErrorServer.visibility = View.VISIBLE
                    tvErrorServerMessage.text = message
                }
            }).download(this)
    }

    /**
     * The binary is downloaded only when the file at FFmpegFileUtils.getFFmpeg does not exist yet.
     * If it already exists, the handler's onSuccess is called at once, so the components step
     * still follows.
     */
    private fun startDownloadFFmpeg(
        requestUrl: String?,
        ffmpegExecuteBinaryResponseHandler: FFmpegExecuteBinaryResponseHandler?
    ) {
        val cacheBinary = File(FFmpegFileUtils.getFFmpeg(this))
        if (!cacheBinary.exists()) {
            // Status texts that will be passed to the downloader
            val downloadStatus = resources.getStringArray(R.array.download_ffmpeg_status)
            // Unlike the components pack, the binary's target is the files directory root.
            val destinationPath = FileUtils.filesDir(this).absolutePath
            val tempPath = FileUtils.tempDir(this).absolutePath
            val archiveName = File(requestUrl).name
            // A null requestUrl would reach this point as the string "null". installFFmpeg rejects
            // empty URLs before calling, so in practice the URL is set.
            val downloadRequest = DownloadRequest(requestUrl.toString(), tempPath)
            downloadRequest.isRequiresUnzip = true
            downloadRequest.isDeleteZipAfterExtract = true
            downloadRequest.unzipAtFilePath = tempPath
            downloadRequest.archiveFileName = archiveName
            downloadRequest.targetFilePath = destinationPath
            downloadRequest.token = Constants.DROP_BOX_TOKEN
            downloadRequest.downloadStatus = DownloadStatus(
                downloadStatus[0],
                downloadStatus[1],
                downloadStatus[2],
                downloadStatus[3],
                downloadStatus[4],
                downloadStatus[5],
                downloadStatus[6],
                downloadStatus[7],
                downloadStatus[8],
                downloadStatus[9],
                downloadStatus[10],
                downloadStatus[11],
                downloadStatus[12],
                downloadStatus[13]
            )

            FileDownloader.getInstance(
                downloadRequest,
                object : OnDownloadComponentsStatusListener {
                    override fun onTimeOut(message: String?) {
                        layoutLoading.visibility = View.GONE
                        vErrorServer.visibility = View.VISIBLE
                        tvErrorServerMessage.text = message
                    }

                    // Progress goes to the progress bar and, as text, to the caller's handler,
                    // which currently ignores it.
                    override fun onProgress(progress: Int) {
                        statusProgress(progress)
                        if (ffmpegExecuteBinaryResponseHandler != null) {
                            ffmpegExecuteBinaryResponseHandler.onProgress(progress.toString())
                        }
                    }

                    // Besides updating the loading text, each status change resets the
                    // FreshDownloadView.
                    override fun onStatus(status: String?) {
                        textLoading = status.toString()
                        textLoadingLength = textLoading.length + 2
                        tvLoading.text = textLoading
                        freshDownloadView.reset()
                    }

                    // The handler is told first, so the components download starts before the
                    // FFmpeg flags are written.
                    override fun onCompleted() {
                        if (ffmpegExecuteBinaryResponseHandler != null) {
                            ffmpegExecuteBinaryResponseHandler.onSuccess("")
                        }
                        PrefsHelper.writePrefBool(
                            this@ComponentsActivity,
                            arrayOf("ffmpeg_pack_downloaded", "ffmpeg_pack_verified"),
                            true
                        )
                    }

                    // The error is shown on screen and also forwarded to the handler's onFailure.
                    override fun onFailed(message: String?) {
                        layoutLoading.visibility = View.GONE
                        vErrorServer.visibility = View.VISIBLE
                        tvErrorServerMessage.text = message
                        if (ffmpegExecuteBinaryResponseHandler != null) {
                            ffmpegExecuteBinaryResponseHandler.onFailure(message)
                        }
                    }
                }).download(this)
        } else {
            if (ffmpegExecuteBinaryResponseHandler != null) {
                ffmpegExecuteBinaryResponseHandler.onSuccess("")
            }
        }

    }

    /**
     * Shared by both downloads, so the single progress bar shows whichever download is reporting.
     */
    fun statusProgress(progress: Int) {
        progressBarStatus.progress = progress
    }

    /**
     * Maps the CPU architecture to a download URL: x86 and ARMv7 have dedicated files, NONE
     * throws, and any other value gives null. The isEmpty check below turns that null into the
     * same exception, so the caller's catch block shows the message.
     */
    fun installFFmpeg(ffmpegLoadBinaryResponseHandler: FFmpegExecuteBinaryResponseHandler) {
        val requestUrl = when (FFmpegCpuArchHelper.getCpuArch()) {
            FFmpegCpuArch.x86 -> Constants.DROP_BOX_FFMPEG_X86_FILE
            FFmpegCpuArch.ARMv7 -> Constants.DROP_BOX_FFMPEG_ARMV7_FILE
            FFmpegCpuArch.NONE -> throw FFmpegNotSupportedException("Device not supported")
            else -> null
        }

        if (TextUtils.isEmpty(requestUrl))
            throw FFmpegNotSupportedException("Device not supported")
        startDownloadFFmpeg(requestUrl, ffmpegLoadBinaryResponseHandler)
    }

    /**
     * Views must be bound before loadingThread starts and before any download callback runs,
     * because those touch the lateinit view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_components)
        layoutLoading = findViewById(R.id.layout_loading)
        progressBarStatus = findViewById(R.id.progress_bar_status)
        freshDownloadView = findViewById(R.id.freDown1)
        vErrorConnection = findViewById(R.id.error_connection_view)
        vErrorServer = findViewById(R.id.error_server_view)
        tvErrorServerMessage = findViewById(R.id.tv_error_message)
        llErrorServerTryAgain = findViewById(R.id.ll_error_try_again)
        tvLoading = findViewById(R.id.tv_loading_status)
        Utils.deepChangeTextColor(
            this,
            window.decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf"
        )
        // Sets the initial text shown before the first dot is appended.
        tvLoading.text = "Loading"
        dirCache = FileUtils.filesDir(this)
        // "Loading" has length 7, so the wrap limit starts at 9.
        textLoadingLength = textLoading.length + 2
        loadingThread()
        // Tapping the connection-error view plays its animation, then restarts the chain only if
        // the device is online; otherwise a long styled toast reports no network.
        vErrorConnection.setOnClickListener { view ->
            AnimationUtil.with(view).commit(object : AnimationListener() {
                override fun onAnimationEnd() {
                    super.onAnimationEnd()
                    val instance = CheckNetwork.getInstance(this@ComponentsActivity)
                    if (instance.isOnline) {
                        prepareDownloadFFmpeg()
                    } else {
                        StyledToasts.b(
                            this@ComponentsActivity,
                            resources.getString(R.string.no_network_found_txt),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
        }

        // The server-error retry also swaps the error view back to the loading layout before
        // restarting the chain.
        llErrorServerTryAgain.setOnClickListener { view ->
            AnimationUtil.with(view).commit(object : AnimationListener() {
                override fun onAnimationEnd() {
                    super.onAnimationEnd()
                    val instance = CheckNetwork.getInstance(this@ComponentsActivity)
                    if (instance.isOnline) {
                        vErrorServer.visibility = View.GONE
                        layoutLoading.visibility = View.VISIBLE
                        prepareDownloadFFmpeg()
                    } else {
                        StyledToasts.b(
                            this@ComponentsActivity,
                            resources.getString(R.string.no_network_found_txt),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
        }
        val userConsentSession = UserConsentSession.getInstance(this)
        // Without confirmed consent, the downloaded check is skipped and setup always runs.
        if (userConsentSession.isUserConfirmAgreement) {
            // The flags come from the two onCompleted callbacks; PrefsHelper combines the four
            // keys into one Boolean.
            val isDownloaded: Boolean =
                PrefsHelper.readPrefBool(
                    this,
                    arrayOf(
                        "components_pack_downloaded",
                        "components_pack_verified",
                        "ffmpeg_pack_downloaded",
                        "ffmpeg_pack_verified"
                    )
                )
            if (isDownloaded) {
                val files = dirCache.listFiles()
                // Requires the files directory to list at least one entry before skipping setup.
                if (files.isNotEmpty()) {
                    goToMain(MainActivity::class.java)
                    return
                }
            }
        }
        // Reached when consent is missing, the flags are unset, or the directory is empty; it
        // starts the key request that begins the chain.
        prepareDownloadFFmpeg()

    }

    override fun onDestroy() {
        // Only set when prepareDownloadComponents found no network, so this is skipped if no
        // receiver was created.
        networkStateReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Registers itself for CONNECTIVITY_ACTION broadcasts as soon as it is constructed, so
     * creating one is enough to start listening.
     */
    inner class NetworkStateReceiver : BroadcastReceiver {
        constructor(context: Context?) : super() {
            context?.registerReceiver(
                this,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }

        override fun onReceive(context: Context, intent: Intent) {
            LogDebug.d(TAG, "Network connectivity change")
            // When the network info extra reports CONNECTED, the whole chain restarts from the key
            // request. Any other state shows the connection-error view.
            if (intent.extras != null) {
                val ni = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo?
                if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
                    LogDebug.i(TAG, "Network " + ni.typeName + " connected")
                    layoutLoading.visibility = View.VISIBLE
                    vErrorConnection.visibility = View.GONE
                    prepareDownloadFFmpeg()
                } else {
                    layoutLoading.visibility = View.GONE
                    vErrorConnection.visibility = View.VISIBLE
                }
            }
            // EXTRA_NO_CONNECTIVITY set to true also forces the connection-error view, even after
            // the branch above.
            if (intent.extras!!
                    .getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
            ) {
                LogDebug.d(TAG, "There's no network connectivity")
                layoutLoading.visibility = View.GONE
                vErrorConnection.visibility = View.VISIBLE
            }
        }

    }
}
