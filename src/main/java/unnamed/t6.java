package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** ContextCompat's permission check under its short name. */
public final class t6 {
    private t6() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
