/*
 * Callback contract for copying: success, failure with a message, and integer progress.
 */
package com.garlevan.videomaker.listener;

public interface CopyFilesAsyncListener {
    void onSuccess();

    void onFailed(String message);

    void onProgress(int progress);
}
