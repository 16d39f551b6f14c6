/*
 * Turns the selected pictures into a sequence of JPEG transition frames for a video.
 * onHandleIntent reads the theme name from the intent and takes the pictures from the application,
 * then createImages walks each adjacent pair of pictures. For each pair it scales both pictures to
 * the video size, asks the theme's effect for every animated frame, writes each frame to disk and
 * appends its path to application.videoImages. Progress is worked out from the length of that list
 * and posted to the main thread, where a value of exactly 100 sends the finish callback. Every
 * stage rechecks isSameTheme and MyApplication.isBreak, so changing currentTheme or setting
 * isBreak ends the run, and the companion flag isImageComplete records that it has ended.
 * CreateImagesAsync runs the same loop as an AsyncTask and reports progress through
 * publishProgress.
 */
package com.garlevan.videomaker.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.mask.FinalMaskBitmap3D
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.ScalingUtilities
import com.garlevan.videomaker.util.Utils
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * As an IntentService, it handles each queued intent one after another on a single worker thread,
 * so a second start request waits until the current createImages call returns.
 */
class ImageCreatorService @JvmOverloads constructor(name: String = ImageCreatorService::class.java.name) : IntentService("") {
    /**
     * Acquired in onCreate and released in onDestroy, so the screen stays on, dimmed, while frames
     * are produced.
     */
    var mWakeLock: PowerManager.WakeLock? = null
    internal var application: MyApplication? = null
    private var selectedTheme: String? = null
    /**
     * Set in onHandleIntent from application.selectedImages; each adjacent pair of entries becomes
     * one transition.
     */
    private var arrayList: ArrayList<ImageData> = ArrayList()
    private var totalImages: Int = 0
    /**
     * Handler() binds to the looper of the thread that creates it, and the system creates services
     * on the main thread, so runnables posted here run there.
     */
    private val handler = Handler()

    /**
     * Example: with 5 pictures the divisor is (5 - 1) * 30 = 120, so 60 frames gives 50 and 119
     * frames gives 99, because toInt truncates.
     */
    private fun calculateProgress(size: Int = application!!.videoImages.size) {

        // Percentage of the expected frames already written
        val value = (100f * size / ((totalImages - 1) * 30)).toInt()

        // Posting to the main looper means the receiver is always called on the UI thread, whether
        // calculateProgress ran on the service's worker thread or in onProgressUpdate.
        Handler(Looper.getMainLooper()).post(SameThemeProgress(value))

    }

    internal inner class SameThemeProgress(val progress: Int) : Runnable {
        override fun run() {
            application!!.progressReceiver?.onImageProgressFrameUpdate(progress.toFloat())

            // Only the exact value 100 sends onProgressFinish; a run that breaks out early never
            // reaches it through this path.
            if (progress == 100) {

                handler.post(FinishCreatingImagesClass())
            }
        }
    }

    internal inner class StartedCreatingImagesClass : Runnable {
        override fun run() {

            application!!.progressReceiver?.onImageProgressFrameStarted()
        }
    }

    internal inner class FinishCreatingImagesClass : Runnable {
        override fun run() {

            application!!.progressReceiver?.onProgressFinish("")

            // Marks the run as ended before the listener can start another one.
            isImageComplete = true

            isSameTheme()
        }
    }

    /**
     * Pictures are taken in pairs (index, index + 1), and all frames of one transition go into one
     * directory.
     */
    private fun createImages() {
        totalImages = arrayList.size


        var pBitmap: Bitmap
        var nBitmap: Bitmap? = null
        // With n pictures the loop runs n - 1 times, so a list with zero or one picture produces
        // no frames.
        loop@ for (index in 0 until arrayList.size - 1) {
            // Checked before any decoding, so a theme change skips the costly bitmap work.
            if (!isSameTheme() || MyApplication.isBreak) {
                LogDebug.e("ImageCreatorService", "$selectedTheme break")
                break@loop
            }

            // Each transition index gets its own directory, so frame files with the same name from
            // different transitions never overwrite each other.
            val imageDirectory = Utils.getImageDirectory(application!!.selectedTheme.toString(), index)
            // Both branches decode the current picture again from its path; only the first pair is
            // followed by an extra System.gc().
            if (index == 0) {

                val pb = ScalingUtilities.checkBitmap(arrayList[index].imagePath.toString()) ?: break@loop

                // A picture that checkBitmap returns null for (deleted or undecodable) ends the run
                // here, as a break does.
                val b = ScalingUtilities.scaleCenterCrop(pb, MyApplication.videoWidth, MyApplication.videoHeight)

                pBitmap = ScalingUtilities.converterSameSizeNew(pb, b, MyApplication.videoWidth, MyApplication.videoHeight)

                b.recycle()

                pb.recycle()

                System.gc()
            } else {
                if (nBitmap != null) {
                    nBitmap.isRecycled
                }
                val pb = ScalingUtilities.checkBitmap(arrayList[index].imagePath.toString()) ?: break@loop

                val b = ScalingUtilities.scaleCenterCrop(pb, MyApplication.videoWidth, MyApplication.videoHeight)

                pBitmap = ScalingUtilities.converterSameSizeNew(pb, b, MyApplication.videoWidth, MyApplication.videoHeight)

                b.recycle()

                pb.recycle()

            }
            // The next picture is decoded for every pair; if it is missing, the run ends before
            // any frame of this transition is made.
            val nb = ScalingUtilities.checkBitmap(arrayList[index + 1].imagePath.toString()) ?: break@loop

            val b = ScalingUtilities.scaleCenterCrop(nb, MyApplication.videoWidth, MyApplication.videoHeight)

            nBitmap = ScalingUtilities.converterSameSizeNew(nb, b, MyApplication.videoWidth, MyApplication.videoHeight)

            b.recycle()

            nb.recycle()

            System.gc()



            // The theme's effects are used in a cycle: with 3 effects, index 4 uses theme[1].
            val effect = application!!.selectedTheme.theme[index % application!!.selectedTheme.theme.size]

            // initBitmaps must be called with this pair before getMask is asked for any frame of
            // it.
            effect.initBitmaps(pBitmap, nBitmap)
            var i = 0
            // i only moves forward after a frame's path has been added to the list, so each frame
            // index is written once.
            loop2@ while (i < FinalMaskBitmap3D.ANIMATED_FRAME) {
                if (!isSameTheme() || MyApplication.isBreak) {
                    LogDebug.e("ImageCreatorService", "$selectedTheme break")
                    break@loop
                }
                val mask = effect.getMask(pBitmap, nBitmap, i)

                // Checked again after getMask, because building a mask takes time and the theme
                // may have changed meanwhile.
                if (isSameTheme()) {
                    // The file name comes from the frame index: i = 5 gives img05.jpg.
                    val fileName = String.format("img%02d.jpg", i)
                    val file = File(imageDirectory, fileName)

                    try {
                        // Any file left from an earlier run is removed, so this frame replaces it.
                        if (file.exists()) {
                            file.delete()
                        }
                        val out = FileOutputStream(file)


                        // compress reports failure by returning false, which is turned into an
                        // IOException here; the catch blocks then end the whole run, not just this
                        // frame.
                        val written = mask.compress(Bitmap.CompressFormat.JPEG, 100, out)

                        out.close()
                        if (!written) throw IOException("$file not written")

                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        break@loop
                    } catch (e: IOException) {
                        e.printStackTrace()
                        break@loop
                    }

                    var minPos: Int? = null
                    // While application.isEditModeEnable is true this loops without pausing and
                    // keeps the latest minPos that is not Int.MAX_VALUE; isBreak during this wait
                    // returns at once with isImageComplete set, and the Glide clear below is
                    // skipped.
                    while (true) {
                        if (application!!.isEditModeEnable) {
                            if (application!!.minPos != Int.MAX_VALUE) {
                                minPos = application!!.minPos
                            }
                            if (MyApplication.isBreak) {
                                isImageComplete = true
                                return
                            }

                            continue
                        } else if (minPos != null) {
                            // Drop the frames made after the edited position
                            val oldImageArray = ArrayList<String>()
                            oldImageArray.addAll(application!!.videoImages)
                            application!!.videoImages.clear()
                            // Keeps (minPos - index) * 30 entries, floored at zero and capped at
                            // the list size: minPos 6 at index 2 keeps up to 120, and minPos 3 at
                            // index 5 keeps none.
                            val l = oldImageArray.size.coerceAtMost(0.coerceAtLeast(minPos - index) * 30)
                            for (j in 0 until l) {
                                application!!.videoImages.add(oldImageArray[j])
                            }
                            // Reset to the sentinel, so a later edit starts from a clean value.
                            application!!.minPos = Integer.MAX_VALUE
                        }

                        // Leaves only the frame loop; the next outer iteration then stops the run
                        // at its own check.
                        if (!isSameTheme() || MyApplication.isBreak) {
                            break@loop2
                        }
                        application!!.videoImages.add(file.absolutePath)

                        calculateProgress()
                        // Hold the last frame of a transition a little longer
                        if (i.toFloat() == FinalMaskBitmap3D.ANIMATED_FRAME - 1f) {
                            // The range 0..7 adds 8 extra copies of the final frame, so a complete
                            // transition adds ANIMATED_FRAME + 8 entries.
                            for (j in 0..7) {
                                if (!isSameTheme() || MyApplication.isBreak) {
                                    break
                                }
                                application!!.videoImages.add(file.absolutePath)

                                calculateProgress()
                            }
                        }
                        i++
                        break
                    }
                }
            }
        }

        // Runs after the loop whether it finished or broke out early; Glide clears on the main thread.
        handler.post { Glide.get(this).clearMemory() }

        // The service stops itself when no other run is queued (a theme change queues one).
        isImageComplete = true

        isSameTheme()

    }


    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        application = MyApplication.instance

        val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
        // SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness while it is held.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG)
        mWakeLock?.acquire()
    }

    override fun onDestroy() {

        mWakeLock?.release()

        super.onDestroy()

        stopSelf()
    }

    override fun onHandleIntent(intent: Intent?) {
        // The theme name is stored once per run; isSameTheme compares it with the application's
        // current theme at every check.
        selectedTheme = intent!!.getStringExtra("selected_theme")
        this.arrayList = application!!.selectedImages
        LogDebug.e("Array Image", arrayList.toString())
        application!!.initArray()
        // Cleared before any frame is made, so readers see the run as in progress until a finish
        // path sets it again.
        isImageComplete = false
        // The started callback is posted before any frame is made, so it reaches the listener
        // first. The frames are made here, on the service's own thread, so the service runs
        // until they are done.
        handler.post(StartedCreatingImagesClass())
        createImages()
    }

    /**
     * currentTheme is read at every call, which is how a theme chosen elsewhere stops a loop that
     * is already running.
     */
    private fun isSameTheme(): Boolean {
        return selectedTheme == application!!.currentTheme
    }

    companion object {


        val TAG: String = ImageCreatorService::class.java.name


        /**
         * Kept in the companion object, so the value is shared and outlives any single service
         * instance.
         */
        var isImageComplete = false
    }

    /**
     * doInBackground runs on a background thread, while onProgressUpdate and onPostExecute run on
     * the main thread.
     */
    internal inner class CreateImagesAsync : AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            LogDebug.d("CREATE_IMAGE", "onPreExecute()")
        }

        override fun doInBackground(vararg args: String): String {

            totalImages = arrayList.size


            var pBitmap: Bitmap
            var nBitmap: Bitmap? = null
            loop@ for (index in 0 until arrayList.size - 1) {
                if (!isSameTheme() || MyApplication.isBreak) {
                    break@loop
                }

                val imageDirectory = Utils.getImageDirectory(application!!.selectedTheme.toString(), index)
                if (index == 0) {

                    val pb = ScalingUtilities.checkBitmap(arrayList[index].imagePath.toString()) ?: break@loop

                    val b = ScalingUtilities.scaleCenterCrop(pb, MyApplication.videoWidth, MyApplication.videoHeight)

                    pBitmap = ScalingUtilities.converterSameSizeNew(pb, b, MyApplication.videoWidth, MyApplication.videoHeight)

                    b.recycle()

                    pb.recycle()

                    System.gc()
                } else {
                    if (nBitmap != null) {
                        nBitmap.isRecycled
                    }
                    val pb = ScalingUtilities.checkBitmap(arrayList[index].imagePath.toString()) ?: break@loop

                    val b = ScalingUtilities.scaleCenterCrop(pb, MyApplication.videoWidth, MyApplication.videoHeight)

                    pBitmap = ScalingUtilities.converterSameSizeNew(pb, b, MyApplication.videoWidth, MyApplication.videoHeight)

                    b.recycle()

                    pb.recycle()

                }
                val nb = ScalingUtilities.checkBitmap(arrayList[index + 1].imagePath.toString()) ?: break@loop

                val b = ScalingUtilities.scaleCenterCrop(nb, MyApplication.videoWidth, MyApplication.videoHeight)

                nBitmap = ScalingUtilities.converterSameSizeNew(nb, b, MyApplication.videoWidth, MyApplication.videoHeight)

                b.recycle()

                nb.recycle()

                System.gc()



                val effect = application!!.selectedTheme.theme[index % application!!.selectedTheme.theme.size]

                effect.initBitmaps(pBitmap, nBitmap)
                var i = 0
                loop2@ while (i < FinalMaskBitmap3D.ANIMATED_FRAME) {
                    if (!isSameTheme() || MyApplication.isBreak) {
                        LogDebug.e(TAG, "!isSameTheme || MyApplication.isBreak " + selectedTheme + " break")
                        break@loop
                    }
                    val mask = effect.getMask(pBitmap, nBitmap, i)

                    if (isSameTheme()) {
                        val fileName = String.format("img%02d.jpg", i)
                        val file = File(imageDirectory, fileName)

                        try {
                            if (file.exists()) {
                                file.delete()
                            }
                            val out = FileOutputStream(file)


                            val written = mask.compress(Bitmap.CompressFormat.JPEG, 100, out)

                            out.close()
                            if (!written) throw IOException("$file not written")

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            break@loop
                        } catch (e: IOException) {
                            e.printStackTrace()
                            break@loop
                        }

                        var minPos: Int? = null
                        while (true) {
                            if (application!!.isEditModeEnable) {
                                if (application!!.minPos != Int.MAX_VALUE) {
                                    minPos = application!!.minPos
                                }
                                if (MyApplication.isBreak) {
                                    isImageComplete = true
                                    stopSelf()
                                    // Returning "SUCCESS" here also lets onPostExecute run, which
                                    // sets the flag and stops the service again.
                                    return "SUCCESS"
                                }

                                continue
                            } else if (minPos != null) {
                                // Drop the frames made after the edited position
                                val oldImageArray = ArrayList<String>()
                                oldImageArray.addAll(application!!.videoImages)
                                application!!.videoImages.clear()
                                val l = oldImageArray.size.coerceAtMost(0.coerceAtLeast(minPos - index) * 30)
                                for (j in 0 until l) {
                                    application!!.videoImages.add(oldImageArray[j])
                                }
                                application!!.minPos = Integer.MAX_VALUE
                            }

                            if (!isSameTheme() || MyApplication.isBreak) {
                                break@loop2
                            }
                            application!!.videoImages.add(file.absolutePath)

                            // The count is passed along, as videoImages may have grown by the time
                            // onProgressUpdate runs.
                            publishProgress(application!!.videoImages.size)
                            // Hold the last frame of a transition a little longer
                            if (i.toFloat() == FinalMaskBitmap3D.ANIMATED_FRAME - 1f) {
                                for (j in 0..7) {
                                    if (!isSameTheme() || MyApplication.isBreak) {
                                        break
                                    }
                                    application!!.videoImages.add(file.absolutePath)

                                    publishProgress(application!!.videoImages.size)
                                }
                            }
                            i++
                            break
                        }
                    }
                }
            }

            // Glide's memory cache is cleared on the main thread, which is why it is posted
            // through handler.
            handler.post { Glide.get(this@ImageCreatorService).clearMemory() }

            // doInBackground always returns "SUCCESS", even after an early break, so onPostExecute
            // always marks the run complete and stops the service.
            return "SUCCESS"
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)

            if (s == "SUCCESS") {
                isImageComplete = true
                isSameTheme()
                stopSelf()
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // values[0] is the list size captured when publishProgress was called, not the current
            // size of videoImages.
            calculateProgress(values[0]!!)
        }

    }
}
