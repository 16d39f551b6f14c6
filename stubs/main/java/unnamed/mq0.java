package unnamed;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the styled-toast library (not served here): both factories make a plain toast. */
public final class mq0 {
    private mq0() {
    }

    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast b(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
