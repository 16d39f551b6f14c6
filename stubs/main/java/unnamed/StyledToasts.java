package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled-toast library (not served here; its real class and the styles of its two
 * factories a and b cannot be told from their use): both factories make a plain toast.
 */
public final class StyledToasts {
    private StyledToasts() {
    }

    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast b(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
