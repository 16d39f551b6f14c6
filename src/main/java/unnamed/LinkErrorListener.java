/*
 * Passes a Volley request failure to a ResponseListener as message text. With a null listener the
 * error is dropped.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LinkErrorListener implements Response.ErrorListener {
    public final ResponseListener listener;

    @Override
    public final void onErrorResponse(VolleyError err) {
        ResponseListener target = this.listener;
        if (target != null) {
            // String.valueOf turns a null message into the text "null".
            target.onResponseError(String.valueOf(err.getMessage()));
        }

    }

    public LinkErrorListener(ResponseListener listener) {
        this.listener = listener;
    }
}
