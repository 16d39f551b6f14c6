/*
 * Host hooks for launching app settings for a result and for reporting its cancellation.
 */
package com.garlevan.videomaker.permissions;

import android.content.Intent;

public interface ActivityResultCallback {

    void onAppSettingsCanceled();

    void startSettingsForResult(Intent intent, int code);
}
