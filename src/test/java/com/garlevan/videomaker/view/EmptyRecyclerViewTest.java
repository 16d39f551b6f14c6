/*
 * Checks that EmptyRecyclerView shows its empty view and hides itself while its adapter has no
 * items. It must switch back and forth as MediaAdapter items are added and removed.
 */
package com.garlevan.videomaker.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.garlevan.videomaker.ui.adapters.MediaAdapter;
import com.garlevan.videomaker.ui.model.MediaModel;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyRecyclerViewTest {
    @Test
    public void theEmptyViewStandsInForTheListWhileItHasNoItems() {
        Context ctx = RuntimeEnvironment.getApplication();
        EmptyRecyclerView list = new EmptyRecyclerView(ctx);
        View empty = new View(ctx);
        MediaAdapter adapter = new MediaAdapter();
        list.setAdapter(adapter);
        // The empty view is set after an empty adapter, and visibility must already be right
        // without any layout pass or looper idle.
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // addItems and removeItem must notify the list, since each visibility check follows
        // straight after the change.
        adapter.addItems(new ArrayList<>(Collections.singletonList(new MediaModel(1, "v", "0", "/v.mp4", null, true))));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        adapter.removeItem(0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
