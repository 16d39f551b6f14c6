package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** ActivityCompat's permission calls under their short names. */
public final class g6 {
    private g6() {
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
