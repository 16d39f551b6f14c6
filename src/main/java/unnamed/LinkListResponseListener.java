/*
 * Turns a Volley JSON array response into a list of AdItem objects, one per element, using Gson,
 * and hands the list to a ResponseListener.
 */
package unnamed;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class LinkListResponseListener<T> implements Response.Listener<JSONArray> {
    public final ResponseListener listener;

    @Override
    public final void onResponse(JSONArray response) {
        AdItem item = null;
        ArrayList<AdItem> adItems = new ArrayList<>();
        int len = response.length();

        // If reading an element throws JSONException, onResponseError is called and that element
        // is left out, but the loop goes on. The listener can therefore get several error calls
        // and then one success call with the items that did parse. An empty array gives a success
        // call with an empty list.
        for (int i = 0; i < len; ++i) {
            try {
                item = (new Gson()).fromJson(response.get(i).toString(), AdItem.class);
                adItems.add(item);
            } catch (JSONException e) {
                ResponseListener errorTarget = this.listener;
                if (errorTarget != null) {
                    errorTarget.onResponseError(String.valueOf(e.getMessage()));
                }
            }
        }

        ResponseListener successTarget = this.listener;
        if (successTarget != null) {
            successTarget.onResponseSuccess(adItems);
        }

    }

    public LinkListResponseListener(ResponseListener listener) {
        this.listener = listener;
    }
}
