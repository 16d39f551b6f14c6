/*
 * Drives the photo picker and the arrange screen under Robolectric, against a media store holding
 * four small pictures in two DCIM folders. Both screens read and write one shared selection list
 * on the application object, and each test checks that list along with the views. The first test
 * reaches the picker from the video list. The other two tests fill the selection directly and
 * build the screens from intents. The helpers click album rows and grid cells, then advance the
 * main looper by a second so posted work settles before the next assertion.
 */
package com.garlevan.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.getsetdata.ImageData;
import com.garlevan.videomaker.ui.adapters.AlbumByIdAdapter;
import com.garlevan.videomaker.ui.adapters.ImageAlbumAdapter;
import com.garlevan.videomaker.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The photo picker and the arrange screen, with pictures put into the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class PhotoSelectionArrangeTest {
    /**
     * The application object carries the state the screens share: the selected images, MinPos,
     * bBreak and the edit mode flag. Tests reset the selection themselves with clearAllSelection
     * or through the screens.
     */
    private final MyApplication app = MyApplication.Companion.getInstance();

    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    /**
     * Runs before each test. It writes three 8×8 PNGs under DCIM/Camera and one under DCIM/Trips,
     * then inserts one image row per file so the picker can find them.
     */
    @Before
    public void pictures() throws Exception {
        MediaStoreProvider.install();
        String[] names = {"Camera/c1", "Camera/c2", "Camera/c3", "Trips/t1"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + names[i] + ".png");
            // The Camera and Trips folders may not exist yet in fresh external storage, and
            // FileOutputStream does not create parent folders.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            // DATE_ADDED falls from 1000 for c1 to 997 for t1. The asserted grid order in Camera
            // (c1 at 0, c2 at 1, c3 at 2) matches newest first.
            row.put(MediaStore.Images.Media.DATE_ADDED, 1000 - i);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    @Test
    public void theVideoListOpensThePickerWithTheAlbumsAndPicturesAreChosenUntilDone() {
        Activity list = Robolectric.buildActivity(ActivityVideoList.class).setup().get();
        // The empty-list view starts the picker. The started intent is reused to build the picker,
        // so any extras it carries reach that screen.
        list.findViewById(R.id.ll_empty).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPhotoSelection.class.getName(), opened.getComponent().getClassName());
        ActivityPhotoSelection screen = Robolectric.buildActivity(ActivityPhotoSelection.class, opened).setup().get();
        // Lets the album and picture loading posted to the main looper finish before the adapters
        // are counted.
        idle();

        // the albums row lists both folders with the first one chosen; its pictures fill the grid
        RecyclerView albums = screen.findViewById(R.id.rv_album);
        RecyclerView grid = screen.findViewById(R.id.rv_image);
        RecyclerView selected = screen.findViewById(R.id.rv_selected_images);
        TextView count = screen.findViewById(R.id.tv_image_count);
        // Two albums, because the four files sit in two folders.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertTrue(((AlbumByIdAdapter.Holder) albums.findViewHolderForAdapterPosition(0)).getCheckBoxSelect().isChecked());
        // Compared with the app's own count for the chosen folder rather than a fixed number, so
        // it holds whichever folder the albums row lists first.
        assertEquals(app.getImageByAlbum(app.getSelectedFolderId()).size(), grid.getAdapter().getItemCount());

        // The selection spans albums: t1, picked while Trips is shown, stays selected after the
        // switch to Camera.
        album(albums, "Trips");
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(grid, 0);
        album(albums, "Camera");
        assertEquals(3, grid.getAdapter().getItemCount());
        tap(grid, 0);
        tap(grid, 1);
        // Trace: the taps add t1, c1 and c2, then the second tap on c1 removes it. The selection
        // keeps tap order, t1 then c2, not grid order.
        tap(grid, 0); // a chosen one is taken out again
        assertEquals(Arrays.asList("t1.png", "c2.png"), selection());
        assertEquals("(2)", count.getText().toString());
        assertEquals(2, selected.getAdapter().getItemCount());
        // Grid position 1 is c2, which is still chosen, so its mark shows.
        assertEquals(View.VISIBLE, ((ImageAlbumAdapter.Holder) grid.findViewHolderForAdapterPosition(1)).getMark().getVisibility());

        // Done with two pictures asks for more and opens nothing
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_done));
        // Two pictures are refused here, while three are accepted by the same menu item further
        // down.
        assertEquals(screen.getString(R.string.select_more2image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the selected panel: a tap on one removes it; the header expands it, Back only collapses it
        selected.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(Arrays.asList("c2.png"), selection());
        assertEquals("(1)", count.getText().toString());
        screen.findViewById(R.id.rl_settings_pane_header).performClick();
        idle();
        // Once expanded, the panel shows the mark on its items. The Back press that follows
        // collapses the panel instead of finishing the activity.
        assertEquals(View.VISIBLE, ((ImageAlbumAdapter.Holder) selected.findViewHolderForAdapterPosition(0)).getMark().getVisibility());
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, ((ImageAlbumAdapter.Holder) selected.findViewHolderForAdapterPosition(0)).getMark().getVisibility());

        // Grid positions 2 and 0 are c3 and c1, and they are appended after c2 in tap order.
        tap(grid, 2);
        tap(grid, 0);
        assertEquals(Arrays.asList("c2.png", "c3.png", "c1.png"), selection());
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        Intent arrange = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPhotoArrange.class.getName(), arrange.getComponent().getClassName());
        // This picker was opened from the video list, so it passes on no from-preview extra. With
        // that extra the arrange screen answers with a result instead of going on to the editor.
        assertFalse(arrange.hasExtra("extra_from_preview"));

        screen.findViewById(R.id.buttonClear).performClick();
        idle();
        assertTrue(app.getSelectedImages().isEmpty());
        assertEquals("(0)", count.getText().toString());
        // A fresh pick is made first so the Back press below is shown to clear a selection that is
        // not empty.
        tap(grid, 1);
        screen.onBackPressed(); // leaving the picker drops the selection
        assertTrue(screen.isFinishing());
        assertTrue(app.getSelectedImages().isEmpty());
    }

    @Test
    public void arrangeTakesTheEditedPictureReordersByDragAndOpensTheEditor() {
        select("Camera/c1", "Camera/c2", "Camera/c3");
        // MinPos starts at Integer.MAX_VALUE and bBreak at false. The values asserted after the
        // edit and after the drag can then only have been written by the arrange screen.
        app.setMinPos(Integer.MAX_VALUE);
        MyApplication.Companion.setBBreak(false);
        ActivityPhotoArrange screen = Robolectric.buildActivity(ActivityPhotoArrange.class,
                new Intent(app, ActivityPhotoArrange.class)).setup().get();
        idle();
        // Opening the arrange screen turns edit mode on, and its Done action turns it off again.
        assertTrue(app.getEditModeEnable());
        RecyclerView grid = screen.findViewById(R.id.rlAlbumVideo);

        // the edit mark opens the image editor on that picture; its result takes the picture's place
        ((ImageAlbumAdapter.Holder) grid.findViewHolderForAdapterPosition(2)).getMark().performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityImageEditor.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("IMAGE_SOURCE").endsWith("c3.png"));
        // The editor result's ImgPath replaces c3 in place at index 2. MinPos drops from
        // Integer.MAX_VALUE to 2, the replaced index.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImgPath", "/edited/e3.png"));
        assertEquals(Arrays.asList("c1.png", "c2.png", "e3.png"), selection());
        assertEquals(2, app.getMinPos());
        idle();

        // a long press and a drag of the first picture past the third exchanges them
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View third = grid.findViewHolderForAdapterPosition(2).itemView;
        // Half the cell's width and height gives a point inside the first cell, taken as sitting
        // at the grid's top left.
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event shares the same downTime, so together they form one gesture. Idling a second
        // after ACTION_DOWN outlasts the long-press timeout, so the drag is started before the
        // moves arrive.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // Each step moves a third of the distance between the first and third cells, and four
        // steps overshoot by a third. For a 300 px gap the moves go to y+100, y+200, y+300 and
        // y+400.
        for (int step = 1; step <= 4; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (third.getTop() - first.getTop()) * step / 3f, 0));
            idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // c2 keeps its place. Position 0 changed, so MinPos falls from 2 to 0.
        assertEquals(Arrays.asList("e3.png", "c2.png", "c1.png"), selection());
        assertEquals(0, app.getMinPos());
        assertTrue(MyApplication.Companion.getBBreak());

        shadowOf(screen).clickMenuItem(R.id.menu_done);
        // An arrange screen opened without the from-preview extra goes on to the video editor.
        assertEquals(ActivityVideoEditor.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getEditModeEnable());
    }

    @Test
    public void openedFromTheEditorBothScreensAnswerItWithRESULT_OK() {
        select("Camera/c1", "Camera/c2");
        app.getFolderList();
        Intent fromEditor = new Intent(app, ActivityPhotoSelection.class).putExtra("extra_from_preview", true);
        ActivityPhotoSelection back = Robolectric.buildActivity(ActivityPhotoSelection.class, fromEditor).setup().get();
        // With the from-preview extra, Back finishes with RESULT_OK and keeps the two pictures.
        // Compare the plain picker, where leaving empties the selection.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals(2, app.getSelectedImages().size());

        // Done hands the editor's request on to the arrange screen, which answers it
        select("Camera/c1", "Camera/c2", "Camera/c3");
        // The same fromEditor intent is reused. The selection is reset to three pictures so Done
        // passes the count check.
        ActivityPhotoSelection done = Robolectric.buildActivity(ActivityPhotoSelection.class, fromEditor).setup().get();
        shadowOf(done).clickMenuItem(R.id.menu_done);
        Intent arrange = shadowOf(done).getNextStartedActivity();
        assertTrue(arrange.hasExtra("extra_from_preview"));
        // FLAG_ACTIVITY_FORWARD_RESULT makes the arrange screen's answer go to whoever started
        // this picker, and the picker finishes at once.
        assertTrue((arrange.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(done.isFinishing());
        ActivityPhotoArrange screen = Robolectric.buildActivity(ActivityPhotoArrange.class, arrange).setup().get();
        // Given the extra, the arrange screen finishes with RESULT_OK, starts nothing and leaves
        // the order as it was.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(Arrays.asList("c1.png", "c2.png", "c3.png"), selection());
    }

    /**
     * Builds the same DCIM paths that pictures() inserted, so they match real files. Only the
     * image path is set on each ImageData.
     */
    private void select(String... names) {
        app.clearAllSelection();
        for (String name : names) {
            ImageData image = new ImageData();
            image.setImagePath(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png").getPath());
            app.getSelectedImages().add(image);
        }
    }

    /**
     * Returns only the file names, in selection order, so the assertions do not depend on the
     * storage root.
     */
    private List<String> selection() {
        List<String> names = new ArrayList<>();
        for (ImageData image : app.getSelectedImages()) names.add(new File(image.getImagePath()).getName());
        return names;
    }

    /**
     * Clicks the album row whose label equals folder, and does nothing if none matches. It relies
     * on every row being laid out, because findViewHolderForAdapterPosition returns null for rows
     * that are not.
     */
    private static void album(RecyclerView albums, String folder) {
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            AlbumByIdAdapter.Holder row = (AlbumByIdAdapter.Holder) albums.findViewHolderForAdapterPosition(i);
            if (row.getTextView().getText().toString().equals(folder)) {
                row.getClickableView().performClick();
                idle();
                return;
            }
        }
    }

    /**
     * Needs the cell at position to be laid out, or the holder is null and the click throws.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Runs every main-looper task due within the next second of fake time, which covers posted
     * updates and short delays.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
