package unnamed;

import android.util.Log;

/** Logs each value read from JSON, for debugging. */
public final class DeserializationLog {

    public static void log(Object value, String json) {
        Log.d("DeserializationLog", value.getClass().getSimpleName() + " " + json);
    }
}
