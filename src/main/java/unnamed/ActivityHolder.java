package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.internal.overlay.zze;

/**
 * Adds nothing to play-services-ads' overlay base zze and, being final, cannot be subclassed.
 */
public final class ActivityHolder extends zze {
    public ActivityHolder(Activity activity) {
        super(activity);
    }
}
