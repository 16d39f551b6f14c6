package com.garlevan.videomaker.util

import android.content.pm.PackageManager

object PermissionUtil {
    /** True when there are results and every one of them is a grant (an empty array is a cancelled request). */
    fun verifyPermissions(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
