package com.garlevan.videomaker.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils
import com.garlevan.videomaker.listener.OnProgressReceiver
import com.garlevan.videomaker.push.PushNotification
import com.garlevan.videomaker.util.FFmpegExecutor
import com.garlevan.videomaker.util.FileUtils
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.util.LogDebug
import java.io.File
import java.util.Locale

/**
 * Turns the frames in MyApplication.videoImages into an MP4 in Utils.APP_DIRECTORY, at 30 frames
 * per picture's seconds, with the chosen frame picture laid over and the chosen music. The image
 * phase puts the frames (and the music) in one numbered folder, the video phase runs ffmpeg; the
 * receiver hears both, on the main thread, and then onProgressFinish with the video's path.
 */
class CreateVideoService : IntentService(TAG) {
    private val handler = Handler(Looper.getMainLooper())
    private var notified = -1

    override fun onHandleIntent(intent: Intent?) {
        isVideoRenderComplete = false
        val application = MyApplication.instance
        val images = ArrayList(application.videoImages)
        val notification = PushNotification(this)
        report { it.onImageProgressFrameStarted() }

        // ffmpeg gets its arguments split on spaces, so every file it reads is copied to a
        // folder without any
        val dir = Utils.TEMP_VID_DIRECTORY
        FileUtils.deleteRecursive(dir)
        dir.mkdirs()
        images.forEachIndexed { i, path ->
            File(path).copyTo(File(dir, String.format(Locale.US, "img%05d.jpg", i)))
            progress(notification, 100f * (i + 1) / images.size, false)
        }
        val video = File(Utils.APP_DIRECTORY, "video_" + System.currentTimeMillis() + ".mp4")
        val progressFile = File(dir, "progress.txt")
        val cmd = StringBuilder(FFmpegFileUtils.getFFmpeg(this))
                .append(" -y -loglevel error -nostats -progress ").append(progressFile)
                .append(" -framerate 3000/").append(Math.round(application.second * 100))
                .append(" -i ").append(File(dir, "img%05d.jpg"))
        val frame = Utils.frameFile.exists()
        if (frame) cmd.append(" -i ").append(Utils.frameFile)
        val music = application.musicData?.trackData?.let { File(it) }
        if (music != null) {
            val audio = File(dir, "audio." + music.extension)
            music.copyTo(audio)
            cmd.append(" -stream_loop -1 -i ").append(audio)
        }
        cmd.append(if (frame) " -filter_complex [0:v][1:v]overlay=0:0[v] -map [v]" else " -map 0:v")
        if (music != null) cmd.append(" -map ").append(if (frame) 2 else 1).append(":a -c:a aac")
        // the music is looped and cut to the frames' length
        cmd.append(" -c:v libx264 -pix_fmt yuv420p -t ")
                .append(String.format(Locale.US, "%.3f", images.size * application.second / 30))
                .append(' ').append(video)

        val watcher = Thread {
            try {
                while (true) {
                    Thread.sleep(300)
                    val done = progressFile.takeIf { it.exists() }?.readLines()
                            ?.lastOrNull { it.startsWith("frame=") }?.substringAfter('=')?.toIntOrNull()
                    if (done != null) progress(notification, 100f * done / images.size, true)
                }
            } catch (e: InterruptedException) {
            }
        }
        watcher.start()
        var success = false
        FFmpegExecutor.exec(cmd.toString()) { ok, exitCode, errOut, _, _ ->
            success = ok
            if (!ok) LogDebug.e(TAG, "ffmpeg exit $exitCode: $errOut")
        }
        watcher.interrupt()
        watcher.join()
        FileUtils.deleteRecursive(dir)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        if (success) {
            progress(notification, 100f, true)
            Utils.scanMedia(this, video, "video/*")
        }
        isVideoRenderComplete = true
        if (success) report { it.onProgressFinish(video.absolutePath) }
    }

    // image phase: the first quarter of the whole, video phase: the rest
    private fun progress(notification: PushNotification, percent: Float, videoPhase: Boolean) {
        val value = percent.coerceAtMost(100f)
        report { if (videoPhase) it.onVideoProgressFrameUpdate(value) else it.onImageProgressFrameUpdate(value) }
        val whole = (if (videoPhase) 25 + value * 75 / 100 else value * 25 / 100).toInt()
        if (whole != notified && whole < 100) {
            notified = whole
            notification.pushProgress(getString(R.string.app_name), getString(R.string.creating_video),
                    whole, false, NOTIFICATION_ID)
        }
    }

    private fun report(call: (OnProgressReceiver) -> Unit) {
        handler.post { MyApplication.instance.progressReceiver?.let(call) }
    }

    companion object {
        const val TAG = "CreateVideoService"
        const val NOTIFICATION_ID = 1001

        @Volatile
        var isVideoRenderComplete = false
    }
}
