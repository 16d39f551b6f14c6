/*
 * Runs the video editor flow under Robolectric. Pictures in the shared selection feed the editor,
 * which starts ImageCreatorService to render frames. The tests run that service by hand through
 * one ServiceController and wait on its completion flag and the app's frame list. The editor's
 * tabs are reached through its fragments, with their lists laid out by hand before rows are
 * clicked. One test goes through the progress screen and CreateVideoService to a real MP4 made by
 * the host's ffmpeg, then checks it with ffprobe and a decoded still. Every MediaPlayer is
 * recorded when created so tests can check it was released.
 */
package com.garlevan.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils;
import com.garlevan.videomaker.getsetdata.ImageData;
import com.garlevan.videomaker.service.CreateVideoService;
import com.garlevan.videomaker.service.ImageCreatorService;
import com.garlevan.videomaker.ui.fragment.DurationFragment;
import com.garlevan.videomaker.ui.fragment.FramesFragment;
import com.garlevan.videomaker.ui.fragment.ImagesFragment;
import com.garlevan.videomaker.ui.fragment.MusicFragment;
import com.garlevan.videomaker.ui.fragment.ThemeFragment;
import com.garlevan.videomaker.util.FileUtils;
import com.garlevan.videomaker.util.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import mediastore.MediaStoreProvider;
import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The video editor, its tabs, the export screen and the player, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Created on the first frame start and reused afterwards, so every later start reaches the
     * same service instance. startId gives each start the next id.
     */
    private ServiceController<ImageCreatorService> frameService;
    private int startId;
    /**
     * Gets every MediaPlayer any screen creates, through the create listener. A copy-on-write list
     * lets tests stream over it while players may still be added.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    @Before
    public void setUp() throws Exception {
        // Every media source reports a length of 60000 ms and a preparation delay of 0, so players
        // prepare at once without real decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a screen frame moves the clock on by 1 ms (not 15), so the preview keeps its pace
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // Utils keeps the storage folder of the test that loaded it first: the file provider uses it too
        ShadowEnvironment.setExternalStorageDirectory(Utils.INSTANCE.getAPP_DIRECTORY().getParentFile().toPath());
        // Clears FileProvider's static cache of path settings so it reads the storage root set
        // above, not one cached by an earlier test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        MyApplication.Companion.setBBreak(false);
        // These flags are static, so values left by an earlier test would otherwise carry over.
        ImageCreatorService.Companion.setImageComplete(false);
        // the components pack as it is unpacked on the device
        for (String folder : new String[] {"frames", "sounds", "themes"}) {
            File to = FileUtils.filesDir(app, "components/" + folder);
            for (File file : new File("stubs/host/packs/components", folder).listFiles()) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void opensOnThePicturesAndPlaysTheFramesMadeSoFar() throws Exception {
        // Frames come to 30 for each step between pictures. Three pictures give (3 − 1) × 30 = 60
        // frames, which is the count made below.
        pictures(Color.RED, Color.GREEN, Color.BLUE);
        // a frame picture left from an earlier video: the new one starts with "no frame"
        write(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888), Utils.INSTANCE.getFrameFile());
        ActivityController<ActivityVideoEditor> screen = openEditor(null);
        ActivityVideoEditor editor = screen.get();
        assertFalse(Utils.INSTANCE.getFrameFile().exists());
        assertTrue(app.getFrame().endsWith("00_no_frame.png"));

        // one frame run, for the current theme
        Intent run = shadowOf(app).getNextStartedService();
        assertEquals("MIX", run.getStringExtra("selected_theme"));
        assertNull(shadowOf(app).getNextStartedService());
        // no frames yet: the preview stays at the start, and seeking cannot pass the frames made
        SeekBar seekBar = editor.findViewById(R.id.sb_play_time);
        // With no frames made, neither playback nor a seek to 45 moves the bar from 0.
        idle(1000);
        seek(editor, seekBar, 45);
        assertEquals(0, seekBar.getProgress());

        makeFrames(run, 60);
        assertNull(((ImageView) editor.findViewById(R.id.iv_frame)).getDrawable());
        // The bar's maximum is the number of frames made.
        assertEquals(60, seekBar.getMax());
        assertTrue(app.getMusicData().getTrackData().endsWith(".temp_audio/temp.mp3"));
        // 30 frames make a picture's 2 seconds (give or take one a screen frame's millisecond
        // pushes on), and the theme music plays along
        idle(2100);
        // At 2 s a picture the preview shows 15 frames a second, so 2100 ms gives about 31.5. The
        // delta of 1 absorbs the rounding and the screen frame's millisecond.
        assertEquals(31, seekBar.getProgress(), 1);
        assertEquals("00:02", text(editor, R.id.tv_current_time));
        // End time: 60 frames at 15 a second is 4 s.
        assertEquals("00:04", text(editor, R.id.tv_end_time));
        assertEquals(View.GONE, editor.findViewById(R.id.file_Loader).getVisibility());
        MediaPlayer music = editor.getMediaPlayer();
        assertTrue(music.isPlaying());

        // pause (after the tick already due) and play again
        editor.findViewById(R.id.video_clicker).performClick();
        // The 100 ms lets the tick already scheduled run, so paused is read after it.
        idle(100);
        int paused = seekBar.getProgress();
        idle(1000);
        assertEquals(paused, seekBar.getProgress());
        assertFalse(music.isPlaying());
        editor.findViewById(R.id.video_clicker).performClick();
        idle(670);
        // 670 ms at 15 frames a second is about 10 frames.
        assertEquals(paused + 10, seekBar.getProgress(), 1);

        // seeking (paused) moves the music along: frame 45 is at 3 s
        editor.findViewById(R.id.video_clicker).performClick();
        idle(100);
        // Frame 45 at 15 frames a second is 3 s, so the music should sit near 3000 ms.
        seek(editor, seekBar, 45);
        assertEquals(45, seekBar.getProgress());
        // Runs only the tasks due now, which carries the seek through to the player without
        // advancing playback.
        idle(0);
        assertEquals(3000, music.getCurrentPosition(), 100);

        // leaving lets the music go
        screen.pause().stop().destroy();
        // Destroying the screen releases its player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void imagesTabAddsAndReordersPicturesAndMakesTheFramesAgain() throws Exception {
        pictures(Color.RED, Color.GREEN, Color.BLUE);
        ActivityVideoEditor editor = openEditor(null).get();
        makeFrames(shadowOf(app).getNextStartedService(), 60);

        // add a picture through the picture selection
        tabView(editor, ImagesFragment.class, R.id.bn_add_images).performClick();
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ActivityPhotoSelection.class.getName(), add.intent.getComponent().getClassName());
        assertTrue(add.intent.hasExtra("extra_from_preview"));
        app.getSelectedImages().add(picture(3, Color.WHITE));
        // Four pictures now, so the new run makes (4 − 1) × 30 = 90 frames.
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, null);
        makeFrames(shadowOf(app).getNextStartedService(), 90);
        assertEquals(90, ((SeekBar) editor.findViewById(R.id.sb_play_time)).getMax());

        // reorder them in the arrangement: the frames start from the new first picture
        tabView(editor, ImagesFragment.class, R.id.bn_edit_images).performClick();
        ShadowActivity.IntentForResult arrange = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ActivityPhotoArrange.class.getName(), arrange.intent.getComponent().getClassName());
        assertTrue(arrange.intent.hasExtra("extra_from_preview"));
        // Swapping the new white picture to the front means the first frame rendered must be
        // white.
        Collections.swap(app.getSelectedImages(), 0, 3);
        shadowOf(editor).receiveResult(arrange.intent, Activity.RESULT_OK, null);
        makeFrames(shadowOf(app).getNextStartedService(), 90);
        // 320, 180 is the centre of a 640×360 frame. nearest() rounds away colour changes from
        // rendering and compression.
        assertEquals(Color.WHITE, nearest(BitmapFactory.decodeFile(app.getVideoImages().get(0)).getPixel(320, 180)));

        // take one away: the frames are made again a second later, and Done waits for them
        tabView(editor, ImagesFragment.class, R.id.bn_add_images).performClick();
        add = shadowOf(editor).getNextStartedActivityForResult();
        // Back to three pictures, so the delayed run makes 60 frames.
        app.getSelectedImages().remove(1);
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, null);
        // Cleared so that the null check below sees only what Done starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertEquals(app.getString(R.string.please_wait_untill_this_process_compelete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second of fake time is what lets the delayed restart of the frame run happen.
        idle(1000);
        makeFrames(shadowOf(app).getNextStartedService(), 60);
    }

    @Test
    public void leavingAsksFirstThenStopsTheFramesAndTheNotification() throws Exception {
        // Five pictures make a long run, so leaving lands while it is still in progress.
        pictures(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK);
        ActivityVideoEditor editor = openEditor(null).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 1001 on the "progress" channel so the test can see that leaving
        // cancels it.
        notifications.notify(1001, new Notification.Builder(app, "progress").build());
        startFrames(shadowOf(app).getNextStartedService());
        // Waits only until a first frame exists, which proves the run is underway when Back is
        // pressed.
        waitFor(() -> !app.getVideoImages().isEmpty());

        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(notifications).getNotification(1001));
        // the run stops (at most the frame being added as it was told goes in)
        waitFor(ImageCreatorService.Companion::isImageComplete);
        assertTrue(app.getVideoImages().size() <= 1);
        // the player that measured the theme music was let go
        DataSource copy = DataSource.toDataSource(new File(Utils.INSTANCE.getTEMP_DIRECTORY_AUDIO(), "temp.mp3").getAbsolutePath());
        assertEquals(List.of(ShadowMediaPlayer.State.END), players.stream().filter(p -> copy.equals(shadowOf(p).getDataSource()))
                .map(p -> shadowOf(p).getState()).collect(Collectors.toList()));
    }

    @Test
    public void fromArrangeToAPlayableVideoWithChosenThemeFrameTimeAndMusic() throws Exception {
        // Points the app's ffmpeg path at a shell script that passes its arguments to
        // /usr/bin/ffmpeg. The services' encoding therefore runs on the host, and the test needs
        // ffmpeg and ffprobe installed there.
        File ffmpeg = new File(FFmpegFileUtils.getFFmpeg(app));
        Files.write(ffmpeg.toPath(), "#!/bin/sh\nexec /usr/bin/ffmpeg \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        MediaStoreProvider.install();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        // Generates a 2 s, 440 Hz sine as an MP3 on external storage and registers it as audio, so
        // the music library can list it.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", song.getPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getPath());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        pictures(Color.RED, Color.BLUE, Color.WHITE);
        // the middle picture was edited in the image editor, which keeps it in the temp folder
        File edited = new File(Utils.INSTANCE.getTEMP_DIRECTORY(), "edited.jpeg");
        Files.move(new File(app.getSelectedImages().get(1).getImagePath()).toPath(), edited.toPath(), StandardCopyOption.REPLACE_EXISTING);
        app.getSelectedImages().get(1).setImagePath(edited.getPath());

        // Built with no intent, so it lacks the from-preview extra and its Done starts the editor.
        ActivityPhotoArrange arrange = Robolectric.buildActivity(ActivityPhotoArrange.class).setup().get();
        shadowOf(arrange).clickMenuItem(R.id.menu_done);
        ActivityController<ActivityVideoEditor> editorScreen = openEditor(shadowOf(app).getNextStartedActivity());
        ActivityVideoEditor editor = editorScreen.get();
        // Done, pressed at once, is refused because no frames have been made yet.
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        assertEquals(app.getString(R.string.please_wait_untill_this_process_compelete), ShadowToast.getTextOfLatestToast());

        // Themes: FADE makes its frames anew, with its music; the edited picture stays
        row(editor, ThemeFragment.class, 1).performClick();
        makeFrames(shadowOf(app).getNextStartedService(), 0);
        makeFrames(shadowOf(app).getNextStartedService(), 60);
        assertTrue(app.getVideoImages().stream().allMatch(path -> path.contains("/.temp/FADE/")));
        // Clearing the old theme's frames from the temp folder leaves the edited picture in place.
        assertTrue(edited.exists());
        // Files.mismatch returns −1 only when both files are identical, so the theme's track is
        // the copied fade.mp3.
        assertEquals(-1, Files.mismatch(new File(app.getMusicData().getTrackData()).toPath(),
                FileUtils.filesDir(app, "components/sounds/fade.mp3").toPath()));
        // the players of the theme before are let go
        assertTrue(players.stream().allMatch(p -> p == editor.getMediaPlayer() || shadowOf(p).getState() == ShadowMediaPlayer.State.END));

        // Frames: the frame picture at the video's size; "no frame" takes it away again
        File frameFile = Utils.INSTANCE.getFrameFile();
        // Row 2 writes the frame picture at the video's width of 640. Row 0 deletes it, and row 1
        // writes it again at height 360.
        row(editor, FramesFragment.class, 2).performClick();
        assertEquals(640, BitmapFactory.decodeFile(frameFile.getPath()).getWidth());
        row(editor, FramesFragment.class, 0).performClick();
        assertFalse(frameFile.exists());
        row(editor, FramesFragment.class, 1).performClick();
        assertTrue(app.getFrame().endsWith("01_frame.png"));
        assertEquals(360, BitmapFactory.decodeFile(frameFile.getPath()).getHeight());

        // Time: 3 seconds a picture, the preview shows 30 frames in 3 s
        row(editor, DurationFragment.class, 4).performClick();
        assertEquals(3f, app.getSecond(), 0f);
        SeekBar seekBar = editor.findViewById(R.id.sb_play_time);
        int before = seekBar.getProgress();
        idle(3000);
        assertEquals(before + 30, seekBar.getProgress(), 1);
        assertEquals("00:06", text(editor, R.id.tv_end_time));

        // Music: a track of the device from the music library
        tabView(editor, MusicFragment.class, R.id.bn_add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        // Cleared so that the next started activity read is the one the library starts.
        shadowOf(app).clearNextStartedActivities();
        // Paused because the library now covers the editor.
        editorScreen.pause();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, pick.intent).setup().get();
        RecyclerView tracks = library.findViewById(R.id.recycler_view);
        // Lays out the list by hand so its first row has a holder to click.
        layOut(tracks);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The second lets the library start the trim screen with the song's path.
        idle(1000);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(song.getPath(), edit.getStringExtra("filepath"));
        ActivityController<RingdroidEditActivity> ringdroid = Robolectric.buildActivity(RingdroidEditActivity.class, edit).setup();
        // The trim screen sets RESULT_OK as it comes up. The editor is then handed that result by
        // hand, since these separately built activities do not pass results to each other.
        assertEquals(Activity.RESULT_OK, shadowOf(ringdroid.get()).getResultCode());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, null);
        editorScreen.resume();
        assertEquals(song.getPath(), app.getMusicData().getTrackData());
        assertTrue(shadowOf(editor.getMediaPlayer()).getSourceUri().getPath().endsWith("/Music/song.mp3"));
        editor.findViewById(R.id.video_clicker).performClick();
        assertTrue(editor.getMediaPlayer().isPlaying());

        // Done: the progress screen previews at the chosen pace; back in the editor, it hears the frames again
        ActivityController<ActivityVideoProgress> progressScreen = openProgress(editorScreen);
        ActivityVideoProgress progress = progressScreen.get();
        assertEquals("00:06", text(progress, R.id.tv_end_time));
        progress.findViewById(R.id.video_clicker).performClick();
        // At 3 s a picture the preview shows 10 frames a second, so 3 s is 30 frames.
        idle(3000);
        assertEquals(30, ((SeekBar) progress.findViewById(R.id.sb_play_time)).getProgress(), 1);
        progress.onBackPressed();
        progressScreen.pause();
        // The editor is restarted before the progress screen is destroyed, in the order Back would
        // produce.
        editorScreen.restart().resume();
        MediaPlayer progressMusic = ReflectionHelpers.getField(progress, "mediaPlayer");
        progressScreen.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(progressMusic).getState());
        // The editor takes back the progress receiver once it is restarted and resumed.
        assertEquals(editor, app.getProgressReceiver());

        // Done again: Export makes the video and opens the player on it
        progress = openProgress(editorScreen).get();
        progress.findViewById(R.id.bn_export).performClick();
        // Runs the export service on the intent Export started. waitFor then polls until the
        // progress screen finishes.
        Robolectric.buildService(CreateVideoService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(progress::isFinishing);
        assertEquals(View.GONE, progress.findViewById(R.id.bn_export).getVisibility());
        Intent toPlayer = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPlayVideo.class.getName(), toPlayer.getComponent().getClassName());
        Robolectric.buildActivity(ActivityPlayVideo.class, toPlayer).setup();

        // (3 - 1) pictures × 3 s, 640×360, with sound; at 2.5 s the edited picture under the frame picture
        String video = toPlayer.getStringExtra("video_path");
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "default=nw=1", video);
        assertTrue(probe, probe.contains("width=640\nheight=360\n") && probe.contains("codec_type=audio"));
        // Expected length is (3 − 1) pictures × 3 s = 6 s, within 0.15 s.
        assertEquals(6.0, Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9).trim()), 0.15);
        File still = new File(app.getCacheDir(), "still.png");
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", "2.5", "-i", video, "-frames:v", "1", still.getPath());
        Bitmap shot = BitmapFactory.decodeFile(still.getPath());
        Bitmap frame = BitmapFactory.decodeFile(frameFile.getPath());
        // Finds the first fully opaque column of the frame picture on row 180. Five pixels further
        // in, the frame should cover the video picture.
        int x = 0;
        while (Color.alpha(frame.getPixel(x, 180)) < 255) x++;
        assertEquals(nearest(frame.getPixel(x + 5, 180)), nearest(shot.getPixel(x + 5, 180)));
        assertEquals(Color.BLUE, nearest(shot.getPixel(320, 180)));
    }

    @Test
    public void playerPlaysSharesTurnsFullScreenAndGoesHome() throws Exception {
        // Makes a 1 s, 320×180, 10 frames-a-second test clip in the app directory.
        File video = new File(Utils.INSTANCE.getAPP_DIRECTORY(), "clip.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x180:rate=10",
                "-pix_fmt", "yuv420p", video.getPath());
        Intent intent = new Intent(app, ActivityPlayVideo.class)
                .putExtra("video_path", video.getPath()).putExtra("from_video_progress", true);
        ActivityController<ActivityPlayVideo> screen = Robolectric.buildActivity(ActivityPlayVideo.class, intent).setup();
        ActivityPlayVideo player = screen.get();
        // Called by hand because no real surface gets created under Robolectric, and playback
        // starts from this callback.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.videoSurface)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
        assertTrue(mediaPlayer.isPlaying());
        Uri uri = shadowOf(mediaPlayer).getSourceUri();
        // The player opens the file through the app's file provider, and reading that URI back
        // yields every byte of the file.
        assertEquals("com.garlevan.videomaker.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
        player.findViewById(R.id.video_clicker).performClick();
        assertFalse(mediaPlayer.isPlaying());

        // share: any app through the chooser; Facebook is missing; WhatsApp is there
        player.findViewById(R.id.iv_share).performClick();
        // Share opens a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        player.findViewById(R.id.iv_facebook).performClick();
        assertEquals("Please install Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package under that name makes the direct-share path find it, so this time
        // an intent aimed at that package is started.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        player.findViewById(R.id.iv_whatsApp).performClick();
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());

        // full screen turns the screen and back
        player.findViewById(R.id.mc_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.mc_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // back from a new video goes home, and the player is let go
        player.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_from_video", false));
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());

        // a video it cannot open (here one outside the folders it may share) is said so
        Robolectric.buildActivity(ActivityPlayVideo.class, new Intent(app, ActivityPlayVideo.class)
                .putExtra("video_path", new File(app.getFilesDir(), "clip.mp4").getPath())).setup();
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast());
    }

    /**
     * intent may be null. The 20 ms idle lets the first layout run so the tab fragments exist
     * before a test reaches for them.
     */
    private static ActivityController<ActivityVideoEditor> openEditor(Intent intent) {
        ActivityController<ActivityVideoEditor> screen = Robolectric.buildActivity(ActivityVideoEditor.class, intent).setup();
        idle(20); // the first layout makes the tabs
        return screen;
    }

    /**
     * Done must be accepted here, that is, the frames must be complete, or the assertion fails.
     * Pausing the editor before building the progress screen and stopping it after follows the
     * order of one activity covering another.
     */
    private ActivityController<ActivityVideoProgress> openProgress(ActivityController<ActivityVideoEditor> editorScreen) {
        shadowOf(editorScreen.get()).clickMenuItem(R.id.menu_done);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityVideoProgress.class.getName(), intent.getComponent().getClassName());
        editorScreen.pause();
        ActivityController<ActivityVideoProgress> screen = Robolectric.buildActivity(ActivityVideoProgress.class, intent).setup();
        editorScreen.stop();
        return screen;
    }

    /**
     * Replaces the selection with 160×90 PNGs in the cache folder, named picture0, picture1 and so
     * on by index.
     */
    private void pictures(int... colours) throws Exception {
        app.getSelectedImages().clear();
        for (int i = 0; i < colours.length; i++) app.getSelectedImages().add(picture(i, colours[i]));
    }

    /**
     * Each index gives its own file name. picture(3, …) therefore adds a fourth file without
     * overwriting picture0 to picture2.
     */
    private ImageData picture(int index, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ImageData image = new ImageData();
        image.setImagePath(write(bitmap, new File(app.getCacheDir(), "picture" + index + ".png")).getPath());
        return image;
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs a started frame service (one after another, as the service does) and waits for its frames. */
    private void makeFrames(Intent run, int frames) throws Exception {
        startFrames(run);
        waitFor(() -> ImageCreatorService.Companion.isImageComplete() && app.getVideoImages().size() == frames);
    }

    private void startFrames(Intent run) {
        assertEquals(ImageCreatorService.class.getName(), run.getComponent().getClassName());
        if (frameService == null) frameService = Robolectric.buildService(ImageCreatorService.class, run).create();
        // Each call passes the new intent with a higher startId, the way repeated starts reach one
        // running service.
        frameService.withIntent(run).startCommand(0, ++startId);
    }

    /**
     * Wraps setProgress in start and stop tracking calls so the activity, acting as the listener,
     * handles it as a user drag.
     */
    private static void seek(SeekBar.OnSeekBarChangeListener screen, SeekBar seekBar, int to) {
        screen.onStartTrackingTouch(seekBar);
        seekBar.setProgress(to);
        screen.onStopTrackingTouch(seekBar);
    }

    /**
     * Returns the row's clicker_view, the part that takes the click, for the row at position in
     * that tab's list.
     */
    private static View row(ActivityVideoEditor editor, Class<? extends Fragment> tab, int position) {
        RecyclerView list = tabView(editor, tab, R.id.recycler_view);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clicker_view);
    }

    /**
     * Uses the first fragment of the given class. get() and requireView() throw if the tab is
     * absent or has no view yet.
     */
    private static <T extends View> T tabView(ActivityVideoEditor editor, Class<? extends Fragment> tab, int id) {
        return editor.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance)
                .findFirst().get().requireView().findViewById(id);
    }

    /**
     * A fixed 2000×400 box gives the list room to lay out and bind the rows the tests click.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 400);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 1200 times at 50 ms, about 60 s in all. Each round idles the main looper so
     * results posted from service threads get handled, then fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Merges stderr into stdout and reads everything before waiting, so the process cannot stall
     * on a full pipe. The output serves as the message if the exit code is not 0.
     */
    private static String run(String... cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    // the pure colour a pixel is closest to, channel by channel
    private static int nearest(int pixel) {
        // Each channel above 127 becomes 255, and the rest become 0. For example, (200, 30, 140)
        // gives (255, 0, 255).
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
    }
}
