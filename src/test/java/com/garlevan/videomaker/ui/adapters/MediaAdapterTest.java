/*
 * Shows a MediaAdapter of three videos in a RecyclerView inside a Robolectric activity and drives
 * its selection by clicking row check boxes. The check boxes are found by adapter position once
 * the main looper has laid the rows out. The tests then read selectedCount, isAllSelected and the
 * selected paths or models straight from the adapter, so each click must update them without a
 * further layout pass.
 */
package com.garlevan.videomaker.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.ui.model.MediaModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaAdapterTest {
    @Test
    public void checkBoxesCountTheSelectionAndSelectAllTogglesIt() {
        RecyclerView list = threeVideosWithCheckBoxes();
        MediaAdapter adapter = (MediaAdapter) list.getAdapter();

        tap(list, 0);
        tap(list, 2);
        assertEquals(2, adapter.selectedCount);
        assertFalse(adapter.isAllSelected);
        assertEquals(Arrays.asList("/v0.mp4", "/v2.mp4"), adapter.getSelectedItemsPathOnly());

        // Clicking row 2 a second time unchecks it, so the next selection is rows 0 and 1, listed
        // in that order.
        tap(list, 2);
        tap(list, 1);
        assertEquals(Arrays.asList("/v0.mp4", "/v1.mp4"), adapter.getSelectedItemsPathOnly());
        // Checking the third of three rows is what turns isAllSelected on; no select-all call is
        // involved.
        tap(list, 2);
        assertTrue(adapter.isAllSelected);

        // all checked: select-all now unchecks everything
        adapter.setAllSelected();
        assertEquals(0, adapter.selectedCount);
        assertTrue(adapter.getSelectedModel().isEmpty());
    }

    @Test
    public void aCheckBoxTappedWhileItsRowIsRemovedChangesNothing() {
        RecyclerView list = threeVideosWithCheckBoxes();
        MediaAdapter adapter = (MediaAdapter) list.getAdapter();

        // The holder is fetched before the removal, because afterwards position 0 may belong to
        // another row. A click on this stale holder must not count a selection for any remaining
        // video.
        MediaAdapter.MediaViewHolder removed = (MediaAdapter.MediaViewHolder) list.findViewHolderForAdapterPosition(0);
        adapter.removeItem(0); // its row is relaid on the next frame
        removed.getTbCheckBox().performClick();
        // Idle so that the relayout, and anything the click posted, has run before the selection
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.selectedCount);
        assertTrue(adapter.getSelectedModel().isEmpty());
    }

    /** A shown list of three videos, with the check boxes visible. */
    private static RecyclerView threeVideosWithCheckBoxes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<MediaModel> items = new ArrayList<>();
        // Each model gets the path /vN.mp4 for N from 0 to 2, the values the selection asserts
        // compare against.
        for (int i = 0; i < 3; i++) items.add(new MediaModel(i, "v" + i, "0", "/v" + i + ".mp4", null, true));
        MediaAdapter adapter = new MediaAdapter(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setVisible(-1, View.VISIBLE);
        // Without this idle no rows are laid out yet, and findViewHolderForAdapterPosition in tap
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Clicks the check box of whatever row is currently laid out at that position, so the list
     * must have been laid out first.
     */
    private static void tap(RecyclerView list, int position) {
        ((MediaAdapter.MediaViewHolder) list.findViewHolderForAdapterPosition(position)).getTbCheckBox().performClick();
    }
}
