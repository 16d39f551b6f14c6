/*
 * Shared integer codes and string keys for the permission flow.
 */
package com.garlevan.videomaker.permissions;

/** Request codes and extra keys of PermissionsManager. */
public final class PermissionsConstants {
    /**
     * Request code for the settings screen; onActivityResult ignores any other code.
     */
    public static final int ACTIVITY_RESULT_REQUEST = 20;
    public static final String DENIED_PERMISSION_LIST = "DENIED_PERMISSION_LIST";
    public static final PermissionsConstants INSTANCE = new PermissionsConstants();
    public static final int INTENT_CODE = 1;
    public static final String IS_GOT_ALL_PERMISSION = "IS_GOT_ALL_PERMISSION";
    public static final String PERMISSION_LIST = "PERMISSION_LIST";
    /**
     * Passed with every system permission request and checked in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_ALL = 101;
}
