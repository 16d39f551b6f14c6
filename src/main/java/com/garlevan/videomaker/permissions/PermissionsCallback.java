/*
 * Receives PermissionsManager outcomes, each tagged with a request code: permissions already held,
 * grants, denials, a never-ask-again flag and partial grants.
 */
package com.garlevan.videomaker.permissions;

import java.util.ArrayList;

public interface PermissionsCallback {
    void onPartialPermissionGranted(int requestCode, ArrayList<String> list);

    void onPermissionDenied(int requestCode, String[] permissions);

    void onPermissionGranted(int requestCode, String[] permissions);

    void onNeverAskAgain(int requestCode, boolean neverAskAgain);

    void onRemoveItemFromList(int requestCode, String[] permissions);
}
