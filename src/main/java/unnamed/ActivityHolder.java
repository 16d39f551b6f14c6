package unnamed;

import android.app.Activity;

/**
 * Adds nothing to BaseActivityHolder and, being final, cannot be subclassed.
 */
public final class ActivityHolder extends BaseActivityHolder {
    public ActivityHolder(Activity activity) {
        super(activity);
    }
}
