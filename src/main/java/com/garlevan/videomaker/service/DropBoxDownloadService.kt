/*
 * Downloads one file from Dropbox, optionally unpacks it and copies the result, and reports every
 * stage back to the caller. FileDownloader packs itself and a DownloadRequest into an intent and
 * starts the service. onHandleIntent checks the network and then runs DropBoxDownloadTask. When
 * the download succeeds and unzipping is requested, the task hands the saved archive to
 * extractSevenZipArchive, whose listener deletes the archive and copies the files as the request's
 * flags say. Each stage sends a small Bundle through the shared resultReceiver.
 * FileDownloader.onReceiveResult turns those bundles into OnDownloadComponentsStatusListener calls
 * on the main thread.
 */
package com.garlevan.videomaker.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.os.StrictMode

import com.dropbox.core.DbxException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.CopyFilesAsyncListener
import com.garlevan.videomaker.listener.OnDownloadComponentsStatusListener
import com.garlevan.videomaker.ui.model.DownloadStatus
import com.garlevan.videomaker.util.FileUtils
import com.google.android.ads.consent.util.LogDebug
import com.garlevan.videomaker.util.ProgressOutputStream
import com.garlevan.videomaker.util.archiver.IArchiverListener
import com.garlevan.videomaker.util.archiver.ZipArchiver

import java.io.File
import java.io.FileOutputStream

/**
 * The receiver and request are kept in fields so the async task and the archiver listeners can
 * reach them after onHandleIntent has returned.
 */
class DropBoxDownloadService : IntentService("DropBoxDownloadService") {

    /**
     * Set from the intent on each handled request; every status method sends through it, so it
     * must be set before the task starts.
     */
    var resultReceiver: ResultReceiver? = null
    /**
     * Holds the paths, token, flags and status texts for the current download; later code reads it
     * with !! on the assumption that it was set.
     */
    var downloadDetails: DownloadRequest? = null

    companion object {
        val TAG: String = DropBoxDownloadService::class.java.name

        /* Statuses*/
        const val DOWNLOADER_RECEIVER = "downloader_receiver"
        /**
         * Bundle keys shared by the service, which writes them, and FileDownloader, which reads
         * them; both sides must use the same names.
         */
        const val DOWNLOAD_DETAILS = "download_details"
        const val STATUS_TEXT = "status_text"
        const val STATUS_TIMEOUT = "download_timeout"
        const val STATUS_TEXT_TIMEOUT = "status_timeout"
        const val STATUS_FAILED = "download_failed"
        const val STATUS_TEXT_ERROR = "status_error"
        const val STATUS_COMPLETED = "download_completed"
        const val STATUS_PROGRESS = "download_progress"
        const val STATUS_STARTED = "download_started"

        /**
         * These are passed as the ResultReceiver result code; onReceiveResult picks which keys to
         * read by code, so a bundle sent with the wrong code is ignored.
         */
        const val SEND_STATUS_OK = 100
        const val SEND_STATUS_FAILED = 200
        const val SEND_STATUS_TIMEOUT = 300

        /**
         * Returns true only when there is an active network and it reports being connected or
         * connecting, available, and connected; a null active network gives false.
         */
        private fun isOnline(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnectedOrConnecting && cm.activeNetworkInfo!!.isAvailable && cm.activeNetworkInfo!!.isConnected) {
                return true
            }
            return false
        }

    }

    /**
     * Created when the service object is built, which Android does on the main thread, so posted
     * work runs on the main looper rather than on the IntentService worker thread.
     */
    private val handler = Handler()

    override fun onCreate() {
        super.onCreate()
        LogDebug.d(TAG, "DOWNLOAD onCreate()")
    }

    override fun onHandleIntent(intent: Intent?) {
        LogDebug.d(TAG, "DOWNLOAD onHandleIntent()")

        // A missing intent (a sticky restart), missing extras, or a missing receiver or request
        // key return without sending any status.
        val extras = intent?.extras ?: return
        if (!extras.containsKey(DOWNLOADER_RECEIVER)
            || !extras.containsKey(DOWNLOAD_DETAILS)
        ) return

        resultReceiver = extras.getParcelable(DOWNLOADER_RECEIVER)
        downloadDetails = extras.getParcelable(DOWNLOAD_DETAILS)

        assert(downloadDetails != null)

        // The AsyncTask is started through the main-thread handler so that its onPreExecute,
        // onProgressUpdate and onPostExecute callbacks run on the main looper. With no network,
        // the no-network text goes out first as plain status and then as a timeout with its detail
        // text.
        if (DropBoxDownloadService.isOnline(this)) {
            handler.post {
                DropBoxDownloadTask().execute(downloadDetails!!.token)
            }
        } else {
            setOnStatus(resources.getString(R.string.no_network_found), resultReceiver!!)
            statusTimeOut(resultReceiver!!, resources.getString(R.string.no_network_found_txt))
        }
    }

    /**
     * Flags are not used here; START_STICKY lets the system restart the service with a null
     * intent, which onHandleIntent ignores.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, startId, startId)
        LogDebug.d(TAG, "DOWNLOAD onStartCommand(intent: Intent?, flags: Int, startId: Int)")
        return START_STICKY
    }

    /*
    *
    *
    *   Async task
    * */

    @Suppress("DEPRECATION")
    inner class DropBoxDownloadTask : AsyncTask<String, Int, String>() {

        /**
         * Message of the caught exception, read by onPostExecute; it stays null on success.
         */
        var error: String? = null
        /**
         * Makes sure the download-progress status text is sent only once for each task.
         */
        var progressStarted = false

        /**
         * Returns SUCCESS, FAILED or TIMEOUT for onPostExecute. A DbxException maps to FAILED, and
         * any other exception, such as an I/O error while writing the file, maps to TIMEOUT. The
         * catch order matters, because the general Exception catch would otherwise also take
         * Dropbox errors.
         */
        @SuppressLint("Wakelock")
        override fun doInBackground(vararg params: String?): String? {

            return try {
                @Suppress("NAME_SHADOWING")
                val requestConfig = DbxRequestConfig("", "en_US")
                // params[0] is the access token that onHandleIntent passed from the request.
                val client = DbxClientV2(requestConfig, params[0])
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                val inputPath = downloadDetails!!.localFilePath
                // Opens the download and gives the file metadata first, so size and name are known
                // before any bytes are written.
                val metadata = client.files().download(downloadDetails!!.serverFilePath)
                val size = metadata.result.size
                val name = metadata.result.name
                LogDebug.d(TAG, "DROP_BOX ===> NAME : $name")
                // Unzipping later looks for archiveFileName, so the file is saved under it when set.
                val outputFile = File(inputPath, downloadDetails!!.archiveFileName ?: name)
                // use closes the output file whether the transfer ends normally or with an
                // exception.
                FileOutputStream(outputFile).use { outputStream ->
                    metadata.download(
                        ProgressOutputStream(
                            size,
                            outputStream,
                            object : ProgressOutputStream.Listener {
                                override fun progress(bytesRead: Long, fileSize: Long) {
                                    // Progress is an integer percentage of the expected size; for
                                    // example, 5,000,000 of 20,000,000 bytes gives 500,000,000 /
                                    // 20,000,000 = 25.
                                    val progress = (bytesRead * 100 / fileSize).toInt()
                                    publishProgress(progress)
                                }
                            })
                    )
                }

                "SUCCESS"
            } catch (e: DbxException) {
                error = e.message
                "FAILED"
            } catch (e: Exception) {
                error = e.message
                "TIMEOUT"
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the download-started text reaches the
         * receiver before any progress update.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            setOnStatus(downloadDetails!!.downloadStatus!!.downloadStarted, resultReceiver!!)
        }

        /**
         * Runs on the main thread with the value returned by doInBackground; each outcome sends
         * its status text first and then the matching result code.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (result == "SUCCESS") {
                setOnStatus(downloadDetails!!.downloadStatus!!.downloadComplete, resultReceiver!!)

                // The archive is looked for under localFilePath and archiveFileName, the same
                // place doInBackground saved it when archiveFileName was set.
                if (downloadDetails!!.isRequiresUnzip) {
                    val archiveFull =
                        File(
                            downloadDetails!!.localFilePath,
                            downloadDetails!!.archiveFileName
                        )
                            .absolutePath
                    // Passed on as the extraction destination; extractSevenZipArchive uses it only
                    // to check for files when no copy step follows.
                    val fileDestination = downloadDetails!!.localFilePath.toString()

                    LogDebug.d(TAG, "ARCHIVE_FILE ===> $archiveFull")
                    LogDebug.d(
                        TAG,
                        "EXTRACT ===> Source: $archiveFull \n Destination: $fileDestination"
                    )

                    extractSevenZipArchive(archiveFull, fileDestination)
                }
                // Sends progress 0 after the download-complete step, so the bar restarts for any
                // following stage.
                statusProgress(0, resultReceiver!!)
            } else if (result == "FAILED") {
                setOnStatus(downloadDetails!!.downloadStatus!!.downloadFailed, resultReceiver!!)
                // With no exception message, only the failed status text is sent and the receiver
                // gets no SEND_STATUS_FAILED bundle; the TIMEOUT branch below behaves the same
                // way.
                if (error != null) {
                    statusFailed(resultReceiver!!, error.toString())
                }
            } else if (result == "TIMEOUT") {
                setOnStatus(downloadDetails!!.downloadStatus!!.downloadTimeOut, resultReceiver!!)
                if (error != null) {
                    statusTimeOut(resultReceiver!!, error.toString())
                }
            }

        }

        /**
         * Called on the main thread for each publishProgress; only the first value is used, and
         * the status text is sent once, after the first percentage.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            val progress = values[0]!!

            progress.let {
                statusProgress(it, resultReceiver!!)
                LogDebug.d(TAG, "Thread Progress ===> $it% ")
                // The progress status text is sent with the first update.
                if (!progressStarted) {
                    progressStarted = true
                    setOnStatus(
                        downloadDetails!!.downloadStatus!!.downloadProgress,
                        resultReceiver!!
                    )
                }
            }
        }
    }

    /**
     * params[0] is the full archive path and params[1] the destination folder; the archive is
     * unpacked into the request's targetFilePath.
     */
    private fun extractSevenZipArchive(vararg params: String?) {
        val unzipAtLocation = params[1].toString()

        ZipArchiver().uncompress(
            params[0].toString(),
            downloadDetails!!.targetFilePath,
            "",
            object : IArchiverListener {
                // Same one-shot guard as in the download task, but for the unzip-progress text.
                var progressStarted = false

                override fun onStartArchiver() {
                    LogDebug.i(TAG, "onStartArchiver: ")
                    setOnStatus(
                        downloadDetails!!.downloadStatus!!.unzipStarted,
                        resultReceiver!!
                    )
                }

                // After unpacking, progress is set to 100 and the unzip-complete text is sent. The
                // archive may then be deleted, and the method either copies the files or checks
                // the destination and reports completion.
                override fun onEndArchiver() {
                    LogDebug.i(TAG, "onEndArchiver: ")
                    statusProgress(100, resultReceiver!!)
                    setOnStatus(
                        downloadDetails!!.downloadStatus!!.unzipComplete,
                        resultReceiver!!
                    )

                    /*
                    *
                    *   Delete Archive file from local storage
                    * */
                    if (downloadDetails!!.isDeleteZipAfterExtract) {
                        // Deletes the file at the same localFilePath and archiveFileName location
                        // that the download wrote to and extraction read from.
                        val archiveLocalFile =
                            File(downloadDetails!!.localFilePath, downloadDetails!!.archiveFileName)
                        archiveLocalFile.delete()
                    }

                    /*
                     *
                     *  Copying the Unzipped Files into Target Path
                     */
                    if (downloadDetails!!.isCopyFilesAfterExtract) {
                        // Copying reports its own start, progress, success and failure texts, so
                        // the receiver sees a separate stage after unzipping.
                        setOnStatus(
                            downloadDetails!!.downloadStatus!!.copyingStarted,
                            resultReceiver!!
                        )

                        LogDebug.d(TAG, "onCopyingStarted")
                        // On success, completion is reported only if the target folder has at
                        // least one entry.
                        FileUtils.copy(downloadDetails!!.targetFilePath, object :
                            CopyFilesAsyncListener {
                            override fun onSuccess() {
                                setOnStatus(
                                    downloadDetails!!.downloadStatus!!.copyingComplete,
                                    resultReceiver!!
                                )

                                val targetFolderD =
                                    File(downloadDetails!!.targetFilePath)
                                // An empty target folder sends no allDone text and no completion,
                                // so the caller gets only copyingComplete.
                                val list = targetFolderD.listFiles()
                                if (list.isNotEmpty()) {
                                    setOnStatus(
                                        downloadDetails!!.downloadStatus!!.allDone,
                                        resultReceiver!!
                                    )
                                    statusProgress(100, resultReceiver!!)
                                    statusCompleted(resultReceiver!!)
                                }
                            }

                            // Each copy progress update sends the copying-progress text again
                            // before the percentage, unlike the download and unzip stages, which
                            // send it once.
                            override fun onProgress(progress: Int) {
                                setOnStatus(
                                    downloadDetails!!.downloadStatus!!.copyingProgress,
                                    resultReceiver!!
                                )
                                statusProgress(progress, resultReceiver!!)
                            }

                            // The copier's message is forwarded as it is; onReceiveResult drops a
                            // null or empty message.
                            override fun onFailed(error: String?) {
                                setOnStatus(
                                    downloadDetails!!.downloadStatus!!.copyingFailed,
                                    resultReceiver!!
                                )
                                statusFailed(resultReceiver!!, error)
                            }
                        })
                    } else {
                        // Without copying, copyingComplete is still sent so the receiver gets the
                        // same sequence of stages either way.
                        setOnStatus(
                            downloadDetails!!.downloadStatus!!.copyingComplete,
                            resultReceiver!!
                        )
                        val targetFolderD =
                            File(unzipAtLocation)
                        val list = targetFolderD.listFiles()
                        if (list.isNotEmpty()) {
                            // Final allDone text, 100 percent and completion are sent one second
                            // later through the main-thread handler, and only when the folder
                            // passed as params[1] has at least one entry.
                            handler.postDelayed({
                                setOnStatus(
                                    downloadDetails!!.downloadStatus!!.allDone,
                                    resultReceiver!!
                                )
                                statusProgress(100, resultReceiver!!)
                                statusCompleted(resultReceiver!!)
                            }, 1000)
                        }
                    }
                }

                // Only progress is forwarded; total is not used. The unzip status text is sent
                // with the first update.
                override fun onProgressArchiver(progress: Int, total: Int) {
                    if (!progressStarted) {
                        progressStarted = true
                        setOnStatus(
                            downloadDetails!!.downloadStatus!!.unzipProgress,
                            resultReceiver!!
                        )
                    }
                    statusProgress(progress, resultReceiver!!)
                }

                // The error object is turned into text with toString for the failure bundle.
                override fun onErrorArchiver(error: Any?) {
                    LogDebug.d(TAG, "EXTRACT_ZIP FAILED ===>  $error")
                    setOnStatus(
                        downloadDetails!!.downloadStatus!!.unzipFailed,
                        resultReceiver!!
                    )
                    statusFailed(resultReceiver!!, error.toString())
                }
            })
    }

    /* Status Results */
    private fun setOnStatus(text: String?, receiver: ResultReceiver) {
        // Every sender builds a new Bundle with one kind of content, because onReceiveResult
        // decides what a message means by which key is present.
        val bundle = Bundle()
        bundle.putString(STATUS_TEXT, text)
        receiver.send(SEND_STATUS_OK, bundle)
    }

    /**
     * Progress is sent with SEND_STATUS_OK, the same code as status text; the receiver tells the
     * two apart by key.
     */
    private fun statusProgress(progress: Int, receiver: ResultReceiver) {
        val bundle = Bundle()
        bundle.putInt(STATUS_PROGRESS, progress)
        receiver.send(SEND_STATUS_OK, bundle)
    }

    /**
     * The completed flag is checked ahead of the progress and text keys on the receiving side.
     */
    private fun statusCompleted(receiver: ResultReceiver) {
        val bundle = Bundle()
        bundle.putBoolean(STATUS_COMPLETED, true)
        receiver.send(SEND_STATUS_OK, bundle)
    }

    /**
     * Sent with its own result code; the receiver needs both the true flag and a non-empty error
     * text before it calls onFailed.
     */
    internal fun statusFailed(receiver: ResultReceiver, text: String?) {
        val bundle = Bundle()
        bundle.putBoolean(STATUS_FAILED, true)
        bundle.putString(STATUS_TEXT_ERROR, text)
        receiver.send(SEND_STATUS_FAILED, bundle)
    }

    /**
     * Like statusFailed, the receiver acts on it only when the flag is true and the text is not
     * empty.
     */
    private fun statusTimeOut(receiver: ResultReceiver, text: String) {
        val bundle = Bundle()
        bundle.putBoolean(STATUS_TIMEOUT, true)
        bundle.putString(STATUS_TEXT_TIMEOUT, text)
        receiver.send(SEND_STATUS_TIMEOUT, bundle)
    }


    /*******************
     *
     *  DownloadRequest
     *
     */

    class DownloadRequest : Parcelable {
        /**
         * Settings for one download, carried to the service inside the intent extras.
         */
        var serverFilePath: String? = null
        var token: String? = null
        var downloadStatus: DownloadStatus? = null
        var localFilePath: String? = null
        var targetFilePath: String? = null
        /**
         * Defaults: no unzip, but once unzipped the archive is deleted and the files are copied,
         * unless the caller changes these flags.
         */
        var isRequiresUnzip = false
        var archiveFileName: String? = null
        var unzipAtFilePath: String? = null
        var isDeleteZipAfterExtract = true
        var isCopyFilesAfterExtract = true

        @Suppress("unused")
        var tag: String? = null

        /**
         * Fields must be read in exactly the order writeToParcel writes them; changing the order
         * on one side only would shift every later value.
         */
        constructor(parcel: Parcel) {
            isRequiresUnzip = parcel.readByte() != 0.toByte()
            serverFilePath = parcel.readString()
            token = parcel.readString()
            downloadStatus = parcel.readParcelable(DownloadStatus::class.java.classLoader)
            localFilePath = parcel.readString()
            targetFilePath = parcel.readString()
            archiveFileName = parcel.readString()
            unzipAtFilePath = parcel.readString()
            isDeleteZipAfterExtract = parcel.readByte() != 0.toByte()
            isCopyFilesAfterExtract = parcel.readByte() != 0.toByte()
        }

        /**
         * Only sets the server and local paths; the token, status texts and other settings must be
         * set on the fields before download is called.
         */
        @Suppress("unused")
        constructor(
            serverFilePath: String,
            localPath: String
        ) {
            this.serverFilePath = serverFilePath
            this.localFilePath = localPath
            this.isRequiresUnzip = isRequiresUnzip
        }

        @Suppress("unused")
        constructor(
            serverFilePath: String,
            localPath: File
        ) {
            this.serverFilePath = serverFilePath
            this.localFilePath = localPath.absolutePath
            this.isRequiresUnzip = isRequiresUnzip
        }

        /**
         * Booleans are written as one byte each, 1 or 0, and read back by comparing with zero.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByte(if (isRequiresUnzip) 1 else 0)
            parcel.writeString(serverFilePath)
            parcel.writeString(token)
            parcel.writeParcelable(downloadStatus, flags)
            parcel.writeString(localFilePath)
            parcel.writeString(targetFilePath)
            parcel.writeString(archiveFileName)
            parcel.writeString(unzipAtFilePath)
            parcel.writeByte(if (isDeleteZipAfterExtract) 1 else 0)
            parcel.writeByte(if (isCopyFilesAfterExtract) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }


        /**
         * Android's Parcelable contract needs this CREATOR so getParcelable can rebuild the
         * request in the service.
         */
        @Suppress("unused")
        companion object CREATOR : Parcelable.Creator<DownloadRequest> {
            override fun createFromParcel(parcel: Parcel): DownloadRequest {
                return DownloadRequest(parcel)
            }

            override fun newArray(size: Int): Array<DownloadRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    /*******************
     *
     *  FileDownloader
     *
     */
    class FileDownloader(handler: Handler) : ResultReceiver(handler) {
        /**
         * Kept so download can put the request into the intent.
         */
        var downloadDetails: DownloadRequest? = null
        var onDownloadComponentsStatusListener: OnDownloadComponentsStatusListener? = null

        companion object {
            /**
             * The handler is bound to the main looper, so onReceiveResult and every listener
             * callback run on the main thread, whatever thread sends the result.
             */
            fun getInstance(
                downloadDetails: DownloadRequest,
                downloadComponentsStatusListener: OnDownloadComponentsStatusListener
            ): FileDownloader {
                val handler = Handler(Looper.getMainLooper())
                val fileDownloader = FileDownloader(handler)
                fileDownloader.downloadDetails = downloadDetails
                fileDownloader.onDownloadComponentsStatusListener =
                    downloadComponentsStatusListener
                return fileDownloader
            }
        }

        /**
         * A ResultReceiver is Parcelable, so this object can travel in the intent; the service
         * sends results back through it.
         */
        fun download(context: Context) {
            val intent = Intent(context, DropBoxDownloadService::class.java)
            intent.putExtra(DOWNLOADER_RECEIVER, this)
            intent.putExtra(DOWNLOAD_DETAILS, downloadDetails)
            context.startService(intent)
        }

        /**
         * Turns service bundles into listener calls. Nothing is done without a listener or with an
         * empty bundle.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            super.onReceiveResult(resultCode, resultData)
            if (onDownloadComponentsStatusListener == null) return
            if (!resultData.isEmpty) {
                when (resultCode) {
                    SEND_STATUS_OK -> {
                        // For SEND_STATUS_OK only the first matching key counts, in the order
                        // completed, progress, text; text is forwarded only when it is not null or
                        // empty.
                        when {
                            resultData.containsKey(STATUS_COMPLETED)
                                    && resultData.getBoolean(STATUS_COMPLETED) -> {
                                onDownloadComponentsStatusListener?.onCompleted()
                            }
                            resultData.containsKey(STATUS_PROGRESS) -> {
                                val p = resultData.getInt(STATUS_PROGRESS)
                                onDownloadComponentsStatusListener?.onProgress(p)
                            }
                            resultData.containsKey(STATUS_TEXT) -> {
                                val s = resultData.getString(STATUS_TEXT)
                                if (!s.isNullOrEmpty()) {
                                    onDownloadComponentsStatusListener?.onStatus(
                                        resultData.getString(
                                            STATUS_TEXT
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // onFailed is called only when the failed flag is true and a non-empty error
                    // text is present.
                    SEND_STATUS_FAILED -> {
                        val res = resultData.getBoolean(STATUS_FAILED)
                        if (res && resultData.containsKey(STATUS_TEXT_ERROR)) {
                            val s = resultData.getString(STATUS_TEXT_ERROR)
                            if (!s.isNullOrEmpty()) onDownloadComponentsStatusListener?.onFailed(
                                resultData.getString(STATUS_TEXT_ERROR)
                            )
                        }
                    }
                    // onTimeOut follows the same rule, using the timeout flag and timeout text.
                    SEND_STATUS_TIMEOUT -> {
                        val res = resultData.getBoolean(STATUS_TIMEOUT)
                        if (res && resultData.containsKey(STATUS_TEXT_TIMEOUT)) {
                            val s = resultData.getString(STATUS_TEXT_TIMEOUT)
                            if (!s.isNullOrEmpty()) onDownloadComponentsStatusListener?.onTimeOut(
                                resultData.getString(STATUS_TEXT_TIMEOUT)
                            )
                        }
                    }
                }
            }
        }
    }
}
