/*
 * Two-outcome callback for a permission request: granted or denied.
 */
package com.garlevan.videomaker.listener;

public interface RequestPermissionsListener {
    void onGranted();

    void onDenied();
}
