/*
 * Robolectric tests that drive the saved-video list screen against real mp4 files made by the
 * system ffmpeg binary and rows inserted through the content resolver into the media store. setUp
 * points the shared app folder at an ImagesToVideo folder in test external storage, and tearDown
 * puts the saved folder back. video and makeVideo create the files and their media-store rows, and
 * open builds the screen. shown, stored and menuShows read back the adapter's rows, the matching
 * media-store paths and the toolbar's item visibility. Work that finishes later is awaited by
 * waitFor, which alternates real sleeps with advancing the paused main looper.
 */
package com.garlevan.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils;
import com.garlevan.videomaker.getsetdata.MusicData;
import com.garlevan.videomaker.service.CreateVideoService;
import com.garlevan.videomaker.ui.adapters.MediaAdapter;
import com.garlevan.videomaker.ui.model.MediaModel;
import com.garlevan.videomaker.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved videos: videos made with ffmpeg in the app's folder, recorded in the media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityVideoListTest {
    /**
     * Declared as a JUnit rule, so it wraps each test method in this class.
     */
    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    /**
     * Milliseconds in one day, 86,400,000; the long factor makes daysAgo * DAY in video a long
     * product.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Read before setUp replaces it, so tearDown can restore the real folder on the shared
     * Utils.INSTANCE singleton for tests that run later in the same process.
     */
    private final File appDirectory = Utils.INSTANCE.getAPP_DIRECTORY();
    private File folder;
    private ActivityVideoList list;

    @Before
    public void setUp() throws Exception {
        ScreensOpenTest.freshFileProvider();
        // The insert in video and the query in stored both go through the content resolver to the
        // video EXTERNAL_CONTENT_URI after this install.
        MediaStoreProvider.install();
        // the app folder in this test's storage, where the file provider finds it
        folder = new File(Environment.getExternalStorageDirectory(), "ImagesToVideo");
        // Every path built by video(folder, ...) and matched by stored's "/ImagesToVideo/" filter
        // lives under this folder.
        Utils.INSTANCE.setAPP_DIRECTORY(folder);
    }

    @After
    public void tearDown() {
        Utils.INSTANCE.setAPP_DIRECTORY(appDirectory);
    }

    @Test
    public void listsItsVideosNewestFirstWithThumbnailsAndATapPlaysOne() throws Exception {
        // Taken 2 days ago; newer is taken 1 day ago, and the service's video has its own date
        // from when it is made now.
        String old = video(folder, "old", 2);
        // Outside the app folder and dated now, so it must be left out even though it is newer
        // than "newer".
        video(new File(Environment.getExternalStorageDirectory(), "Movies"), "elsewhere", 0);
        String newer = video(folder, "newer", 1);
        String made = makeVideo();

        open();
        // The expected order is the app-folder videos by DATE_TAKEN, newest first: made (now),
        // newer (1 day), old (2 days); the Movies video is absent.
        assertEquals(Arrays.asList(made, newer, old), shown());
        for (MediaModel item : adapter().listItems) assertNotNull(item.getBitmap());

        // Row 1 is "newer" by the order checked above; the player start is polled for rather than
        // read at once.
        row(1).performClick();
        Intent play = waitForStart();
        assertEquals(ActivityPlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(newer, play.getStringExtra("video_path"));
        // Building the player with the very intent the list sent checks that it sets up from that
        // intent without throwing.
        Robolectric.buildActivity(ActivityPlayVideo.class, play).setup();
    }

    @Test
    public void anEmptyListStartsANewProject() {
        // Both values are set first so the asserts at the end can show that starting a new project
        // from the empty screen resets them.
        MyApplication.Companion.setBBreak(true);
        app.setMusicData(new MusicData());
        open();
        // With no videos, edit only shows the toast and the menu stays in its normal state with
        // edit visible.
        shadowOf(list).clickMenuItem(R.id.item_edit);
        assertEquals(app.getString(R.string.there_no_item_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(menuShows(R.id.item_edit));

        View empty = list.findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(ActivityPhotoSelection.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.Companion.getBBreak());
        assertEquals(null, app.getMusicData());
    }

    @Test
    public void aLongPressSharesSelectsAndDeletesOneVideo() throws Exception {
        String first = video(folder, "first", 1);
        String second = video(folder, "second", 2);
        open();

        // The four options are used below by position: 0 shares, 1 shares to the messaging app, 2
        // deletes after a prompt, 3 starts selection.
        AlertDialog options = longPress(0);
        assertEquals(4, options.getListView().getCount());
        choose(options, 0);
        // The started activity is a chooser that carries the real share intent in EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 0 is "first" because it was taken 1 day ago and "second" 2 days ago.
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/first.mp4"));

        // no WhatsApp on this device
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes a start with no matching activity throw, so option 1 reaches
        // its not-installed toast.
        choose(longPress(0), 1);
        assertEquals(app.getString(R.string.ig_not_installed_msg), ShadowToast.getTextOfLatestToast());

        // Selecting row 1 ("second") puts the screen in selection mode, where delete replaces edit
        // in the menu; cancel then empties the selection and brings edit back.
        choose(longPress(1), 3);
        assertEquals(Arrays.asList(second), adapter().getSelectedItemsPathOnly());
        assertTrue(menuShows(R.id.item_delete) && !menuShows(R.id.item_edit));
        shadowOf(list).clickMenuItem(R.id.item_cancel);
        assertTrue(adapter().getSelectedModel().isEmpty() && menuShows(R.id.item_edit));

        choose(longPress(0), 2);
        // The negative button leaves the video in place, so row 0 is still "first" when the delete
        // is repeated and confirmed.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        choose(longPress(0), 2);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal finishes later, so the list is polled until one row is left; then the file
        // and its media-store row must both be gone.
        waitFor(() -> shown().size() == 1);
        assertEquals(Arrays.asList(second), shown());
        assertFalse(new File(first).exists());
        assertEquals(Arrays.asList(second), stored());
    }

    @Test
    public void theMenuSelectsSharesAndDeletesVideosAndRatesTheApp() throws Exception {
        String a = video(folder, "a", 1);
        String b = video(folder, "b", 2);
        String c = video(folder, "c", 3);
        open();
        // Rate opens the store page for the app's own package.
        shadowOf(list).clickMenuItem(R.id.item_rate);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        // Edit mode shows a check box on every row; idle lets the adapter redraw before the box is
        // read.
        shadowOf(list).clickMenuItem(R.id.item_edit);
        idle();
        assertEquals(View.VISIBLE, ((MediaAdapter.MediaViewHolder) holder(0)).getTbCheckBox().getVisibility());
        shadowOf(list).clickMenuItem(R.id.item_select_all);
        // With all three selected, share sends one ACTION_SEND_MULTIPLE with three streams.
        shadowOf(list).clickMenuItem(R.id.item_share);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // select all again clears the selection; then a and c by their boxes
        shadowOf(list).clickMenuItem(R.id.item_select_all);
        idle();
        ((MediaAdapter.MediaViewHolder) holder(0)).getTbCheckBox().performClick();
        ((MediaAdapter.MediaViewHolder) holder(2)).getTbCheckBox().performClick();
        // Rows 0 and 2 are a (1 day) and c (3 days), so confirming the delete leaves only b, and
        // the menu returns to its normal state.
        shadowOf(list).clickMenuItem(R.id.item_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown().size() == 1);
        assertEquals(Arrays.asList(b), stored());
        assertTrue(new File(b).exists() && !new File(a).exists() && !new File(c).exists());
        assertTrue(menuShows(R.id.item_edit) && !menuShows(R.id.item_delete));
    }

    /** A short video made with ffmpeg, recorded in the media store as taken daysAgo days ago. */
    private String video(File folder, String name, int daysAgo) throws Exception {
        File file = new File(folder, name + ".mp4");
        // ffmpeg writes only into a folder that already exists, so the folder is made first.
        folder.mkdirs();
        // The lavfi test source at 5 frames a second for 0.4 s gives a 64x64 clip of 2 frames; -y
        // overwrites a file left from earlier.
        run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=0.4",
                "-pix_fmt", "yuv420p", file.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // DATE_TAKEN is now minus daysAgo days, e.g. daysAgo 2 gives now − 172,800,000 ms, which
        // sets the list order.
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis() - daysAgo * DAY);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** A video made from two pictures by CreateVideoService, as the progress screen starts it. */
    private String makeVideo() throws Exception {
        // A shell script is put where the app looks for its ffmpeg binary; it forwards all
        // arguments to the system ffmpeg, and is marked executable so it can be run.
        File ffmpeg = new File(FFmpegFileUtils.getFFmpeg(app));
        ffmpeg.getParentFile().mkdirs();
        Files.write(ffmpeg.toPath(), "#!/bin/sh\nexec /usr/bin/ffmpeg \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        ffmpeg.setExecutable(true);
        // The shared picture list is emptied so the service renders only the two colours made
        // below.
        app.getVideoImages().clear();
        for (String colour : new String[] {"red", "blue"}) {
            File picture = new File(app.getCacheDir(), colour + ".jpg");
            // One 64x64 frame of a solid colour written as a JPEG.
            run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=64x64",
                    "-frames:v", "1", picture.getPath());
            app.getVideoImages().add(picture.getPath());
        }
        app.setMusicData(null);
        // Removes any frame file left from an earlier render before the service starts.
        Utils.INSTANCE.getFrameFile().delete();
        // Cleared first so the wait below sees this render finish and not an earlier one.
        CreateVideoService.Companion.setVideoRenderComplete(false);
        // create() then startCommand with flags 0 and start id 1, as the system would start the
        // service.
        Robolectric.buildService(CreateVideoService.class).create().startCommand(0, 1);
        waitFor(CreateVideoService.Companion::isVideoRenderComplete);
        // stored orders by _ID, so the last path is the newest media-store row, taken here as the
        // service's output.
        List<String> paths = stored();
        return paths.get(paths.size() - 1);
    }

    private void open() {
        // setup() runs the screen through create, start, resume and visible before idle runs the
        // work it posted.
        list = Robolectric.buildActivity(ActivityVideoList.class, new Intent(app, ActivityVideoList.class)).setup().get();
        idle();
    }

    private MediaAdapter adapter() {
        return (MediaAdapter) ((RecyclerView) list.findViewById(R.id.rlAlbumVideo)).getAdapter();
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Gives null for a position that is not laid out; the callers here use rows already on
        // screen.
        return ((RecyclerView) list.findViewById(R.id.rlAlbumVideo)).findViewHolderForAdapterPosition(position);
    }

    private View row(int position) {
        return holder(position).itemView;
    }

    /**
     * The adapter's rows as source paths, in the order they are shown.
     */
    private List<String> shown() {
        List<String> paths = new ArrayList<>();
        for (MediaModel item : adapter().listItems) paths.add(item.getSrc());
        return paths;
    }

    /** The video paths in the media store, in the order they were recorded. */
    private List<String> stored() {
        List<String> paths = new ArrayList<>();
        // Only rows whose DATA contains "/ImagesToVideo/" count, ordered by _ID ascending, so the
        // Movies video never appears.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + " like ?",
                new String[] {"%/ImagesToVideo/%"}, MediaStore.Video.Media._ID)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }

    private boolean menuShows(int id) {
        // Idling first lets menu updates posted to the looper apply before visibility is read.
        idle();
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private AlertDialog longPress(int position) {
        row(position).performLongClick();
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        idle();
        // The latest dialog shown in the test; the cast expects the app's long-press and delete
        // prompts to be AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog options, int item) {
        ListView items = options.getListView();
        // performItemClick with the adapter's row view fires the list's item click listener as a
        // tap would, using the position as the id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
    }

    private Intent waitForStart() throws InterruptedException {
        // peek leaves the intent queued, so the get below returns the same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of a 50 ms real sleep, which lets background threads run, plus 50 ms
        // of main-looper time for delayed posts: about 30 s before failing.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void run(String... cmd) throws Exception {
        // inheritIO sends ffmpeg's error output to the test log; any nonzero exit fails the test.
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, process.waitFor());
    }
}
