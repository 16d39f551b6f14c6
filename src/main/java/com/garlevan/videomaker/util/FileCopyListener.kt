/*
 * Forwards copy callbacks to an optional listener, deleting the held source folder before
 * reporting success and logging failures; when the wrapped listener is null, callbacks are only
 * logged or dropped.
 */
package com.garlevan.videomaker.util

import com.garlevan.videomaker.listener.CopyFilesAsyncListener
import com.google.android.ads.consent.util.LogDebug
import java.io.File
import unnamed.ValueHolder

class FileCopyListener(
    private val file: ValueHolder<*>,
    private val listener: CopyFilesAsyncListener?,
) : CopyFilesAsyncListener {
    override fun onSuccess() {
        // The source folder is removed once all its files were copied
        FileUtils.deleteRecursive(file.value as File)
        LogDebug.d(FileUtils.TAG, "MOVING_ALL_FILES ===> Successfully")
        listener?.onSuccess()
    }

    override fun onProgress(percent: Int) {
        listener?.onProgress(percent)
    }

    override fun onFailed(error: String?) {
        // Nothing is deleted on failure, so the source stays.
        LogDebug.d(FileUtils.TAG, "MOVING_ALL_FILES ===> Failed!")
        listener?.onFailed(error)
    }

}
