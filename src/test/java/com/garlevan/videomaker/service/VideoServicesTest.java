/*
 * Drives the two services under Robolectric with native graphics. ImageCreatorService turns the
 * app's selected pictures into transition frames, and CreateVideoService turns those frames into
 * an MP4. startFrames writes three plain-colour pictures, lists them as selected, resets the
 * static break and completion flags, installs a Receiver and starts the frame service; makeFrames
 * also waits for the finish callback. Results are read back from MyApplication's video image list
 * and from the Receiver's recorded progress. The video test replaces the app's ffmpeg with a
 * script that forwards to the host's /usr/bin/ffmpeg, and it also uses host ffmpeg and ffprobe to
 * make inputs and inspect the output.
 */
package com.garlevan.videomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils;
import com.garlevan.videomaker.getsetdata.ImageData;
import com.garlevan.videomaker.getsetdata.MusicData;
import com.garlevan.videomaker.listener.OnProgressReceiver;
import com.garlevan.videomaker.mask.Themes;
import com.garlevan.videomaker.util.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** The two services that make a video: pictures to transition frames, frames to an MP4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoServicesTest {
    /**
     * One picture per colour. channel() maps each colour to its RGB index, so every entry must
     * stay pure red, green or blue.
     */
    private static final int[] PICTURES = {Color.RED, Color.GREEN, Color.BLUE};
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can send the running service another start, or rerun its
     * CreateImagesAsync after the first run.
     */
    private ServiceController<ImageCreatorService> frameService;

    /**
     * Records every callback: how often the image work started, each image and video progress
     * value, and the finish result, which stays null until onProgressFinish.
     */
    static class Receiver implements OnProgressReceiver {
        int started;
        final List<Float> image = new ArrayList<>();
        final List<Float> video = new ArrayList<>();
        String finished;

        @Override public void onVideoProgressFrameUpdate(float progress) { video.add(progress); }
        @Override public void onImageProgressFrameUpdate(float progress) { image.add(progress); }
        @Override public void onImageProgressFrameStarted() { started++; }
        @Override public void onProgressFinish(String result) { finished = result; }
    }

    @Test
    public void picturesGiveTransitionFramesMixingNeighbours() throws Exception {
        Receiver receiver = makeFrames();
        List<String> frames = app.getVideoImages();
        // Three pictures give two transitions of 30 frames each, 60 in all.
        assertEquals((3 - 1) * 30, frames.size());
        assertEquals(1, receiver.started);
        assertEquals(100f, receiver.image.get(receiver.image.size() - 1), 0f);
        assertTrue(ImageCreatorService.Companion.isImageComplete());
        for (int t = 0; t < 2; t++) {
            // Frame 10 of each transition lies mid-way, where both neighbouring colours must
            // exceed 100 in their channel. For example, transition 0 needs red and green above
            // 100.
            int[] middle = channelMax(frames.get(t * 30 + 10));
            assertTrue("transition " + t + " mixes " + PICTURES[t] + " and " + PICTURES[t + 1],
                    middle[channel(PICTURES[t])] > 100 && middle[channel(PICTURES[t + 1])] > 100);
            // the last frame shows the next picture alone, and is held 8 more times
            assertTrue(channelMax(frames.get(t * 30 + 21))[channel(PICTURES[t])] < 40);
            // All frames from 21 to 29 must be the same path, not copies.
            assertEquals(frames.get(t * 30 + 21), frames.get(t * 30 + 29));
        }
    }

    @Test
    public void editModeHoldsTheFramesAndBreakStopsThem() throws Exception {
        // With edit mode on, no frames may appear. The half-second wait, with the looper drained,
        // gives the service time to produce frames if it were going to.
        app.setEditModeEnable(true);
        Receiver receiver = startFrames();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getVideoImages().size());
        // Raising the static break flag must end the run: isImageComplete turns true with still no
        // frames and no finish callback.
        MyApplication.Companion.setBBreak(true);
        waitFor(ImageCreatorService.Companion::isImageComplete);
        app.setEditModeEnable(false);
        assertEquals(0, app.getVideoImages().size());
        assertEquals(null, receiver.finished);
    }

    @Test
    public void themeChangeStopsTheRunForTheNextTheme() throws Exception {
        Receiver receiver = startFrames();
        // A second start with FADE while the first run is under way must replace that run. Only
        // one run reaches 100, and all 60 listed frames lie under the FADE temp folder.
        app.setSelectedTheme(Themes.FADE);
        app.setCurrentTheme(Themes.FADE.toString());
        // startId 2 follows the first start's 1.
        frameService.withIntent(new Intent(app, ImageCreatorService.class).putExtra("selected_theme", "FADE"))
                .startCommand(0, 2);
        waitFor(() -> receiver.finished != null);
        assertEquals(1, receiver.image.stream().filter(p -> p == 100f).count());
        assertEquals(60, app.getVideoImages().stream().filter(p -> p.contains("/.temp/FADE/IMG_")).count());
    }

    @Test
    public void aMissingPictureEndsTheFramesInsteadOfCrashing() throws Exception {
        // Pictures 0 and 1 are written and picture 2 is listed but missing, so only the first
        // 30-frame transition is expected.
        startFrames(2);
        waitFor(ImageCreatorService.Companion::isImageComplete);
        assertEquals(30, app.getVideoImages().size());
        app.getVideoImages().clear();
        // Rerunning CreateImagesAsync on the same service with the list emptied must return
        // SUCCESS and again give 30 frames. So a missing picture ends the run the same way each
        // time.
        assertEquals("SUCCESS", frameService.get().new CreateImagesAsync().execute().get(60, TimeUnit.SECONDS));
        assertEquals(30, app.getVideoImages().size());
    }

    @Test
    public void anUnwritableFrameEndsTheFramesBeforeIt() throws Exception {
        // A directory placed where img05.jpg would go, under the theme's image directory for index
        // 1, makes that frame unwritable. Any file already there is deleted first.
        File blocker = new File(Utils.INSTANCE.getImageDirectory(app.getSelectedTheme().toString(), 1), "img05.jpg");
        blocker.delete();
        assertTrue(new File(blocker, "x").mkdirs());
        startFrames();
        waitFor(ImageCreatorService.Companion::isImageComplete);
        // 35 is the full first transition of 30 plus the frames written in the next one before the
        // blocked file.
        assertEquals(35, app.getVideoImages().size());
        app.getVideoImages().clear();
        frameService.get().new CreateImagesAsync().execute().get(60, TimeUnit.SECONDS);
        assertEquals(35, app.getVideoImages().size());
        // Every listed path must be a real file, so the blocker directory is never listed as a
        // frame.
        assertTrue(app.getVideoImages().stream().allMatch(p -> new File(p).isFile()));
        Utils.INSTANCE.deleteFile(blocker);
    }

    @Test
    public void theTasksQueuedProgressFinishesOnce() throws Exception {
        Receiver receiver = makeFrames();
        app.getVideoImages().clear();
        receiver.image.clear();
        // After a full run, rerunning CreateImagesAsync with the lists emptied must give 60 frames
        // and a single 100 progress value.
        frameService.get().new CreateImagesAsync().execute().get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, app.getVideoImages().size());
        assertEquals(1, receiver.image.stream().filter(p -> p == 100f).count());
    }

    @Test
    public void framesBecomeAnMp4WithFrameAndMusic() throws Exception {
        makeFrames();
        // Overwrites the app's ffmpeg file with a shell script that forwards every argument to the
        // host's /usr/bin/ffmpeg, so the service's commands run on the test machine.
        File ffmpeg = new File(FFmpegFileUtils.getFFmpeg(app));
        Files.write(ffmpeg.toPath(), "#!/bin/sh\nexec /usr/bin/ffmpeg \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(ffmpeg.setExecutable(true));
        // a frame picture: a magenta border around a clear middle
        Bitmap border = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.STROKE);
        // An Android stroke is centred on the rectangle's edge, so about 20 pixels of border fall
        // inside the picture. That is enough for the pixel at (5, 5) to read magenta in the video.
        paint.setStrokeWidth(40);
        new Canvas(border).drawRect(0, 0, 640, 360, paint);
        write(border, Bitmap.CompressFormat.PNG, Utils.INSTANCE.getFrameFile());
        // a one-second sound, under a name with a space
        File sound = new File(app.getCacheDir(), "my song.mp3");
        // Host ffmpeg makes a one-second 440 Hz sine, so the test needs ffmpeg and ffprobe
        // installed on the host.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", sound.getPath());
        MusicData music = new MusicData();
        music.trackData = sound.getPath();
        app.setMusicData(music);
        // The 4-second length expected below rests on this 2 s per 30 frames.
        app.setSecond(2f);
        Receiver receiver = new Receiver();
        app.setProgressReceiver(receiver);
        // a target-28 app may give the media store a file path; Robolectric's media store refuses
        // it, so its inserts are only recorded
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);

        // Started without extras; the music, length and receiver were set on the application
        // above.
        Robolectric.buildService(CreateVideoService.class).create().startCommand(0, 2);
        waitFor(() -> receiver.finished != null);

        File video = new File(receiver.finished);
        // The finish result is the video's path, which must lie directly in the app directory.
        assertEquals(Utils.INSTANCE.getAPP_DIRECTORY(), video.getParentFile());
        assertTrue(CreateVideoService.Companion.isVideoRenderComplete());
        assertEquals(1, receiver.started);
        assertEquals(100f, receiver.image.get(receiver.image.size() - 1), 0f);
        assertEquals(100f, receiver.video.get(receiver.video.size() - 1), 0f);
        // 60 frames at 2 s per 30 frames: 4 s, the music looped to the end
        String probe = run("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height,duration", "-of", "default=nw=1", video.getPath());
        // With default=nw=1, ffprobe prints one key=value per line, so the stream's width and
        // height lines follow each other. An audio stream must also be present.
        assertTrue(probe, probe.contains("width=640\nheight=360\n") && probe.contains("codec_type=audio"));
        for (String line : probe.split("\n")) {
            if (line.startsWith("duration=")) {
                // Every duration line, the format's and each stream's, must be 4 s within 0.15 s,
                // so the audio stream must also last the whole video.
                assertEquals(probe, 4.0, Double.parseDouble(line.substring(9)), 0.15);
            }
        }
        // the frame picture lies over the video
        File still = new File(app.getCacheDir(), "still.png");
        // Takes the frame at one second into still.png with host ffmpeg.
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", still.getPath());
        Bitmap shot = BitmapFactory.decodeFile(still.getPath());
        // nearest() rounds each channel to 0 or 255, so compression noise does not matter. The
        // corner must come out magenta, and the centre of the clear middle anything but magenta.
        assertEquals(Color.MAGENTA, nearest(shot.getPixel(5, 5)));
        assertTrue(nearest(shot.getPixel(320, 180)) != Color.MAGENTA);
        // registered in the media store
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Inserts are still recorded with the provider registered as null. The first insert must
        // carry the video's file path as DATA.
        assertEquals(video.getPath(), resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Video.Media.DATA));
        // the media store counts the date added in seconds
        assertEquals(System.currentTimeMillis() / 1000.0, resolver.getInsertStatements().get(0).getContentValues()
                .getAsLong(MediaStore.Video.Media.DATE_ADDED), 120);
    }

    private Receiver makeFrames() throws Exception {
        Receiver receiver = startFrames();
        waitFor(() -> receiver.finished != null);
        return receiver;
    }

    private Receiver startFrames() throws Exception {
        return startFrames(PICTURES.length);
    }

    // the pictures from written on are listed but missing
    private Receiver startFrames(int written) throws Exception {
        // The shared selected list is cleared so that pictures from an earlier call do not pile
        // up.
        app.getSelectedImages().clear();
        for (int i = 0; i < PICTURES.length; i++) {
            Bitmap picture = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            picture.eraseColor(PICTURES[i]);
            File file = new File(app.getCacheDir(), "picture" + i + ".png");
            // Pictures from index written onward are deleted but still listed. For example,
            // written = 2 lists picture2.png with no file behind it.
            if (i < written) write(picture, Bitmap.CompressFormat.PNG, file); else file.delete();
            ImageData image = new ImageData();
            image.setImagePath(file.getPath());
            app.getSelectedImages().add(image);
        }
        // The break and completion flags are static, so both are reset before each start. A value
        // left by an earlier run could otherwise stop this run or satisfy waitFor at once.
        MyApplication.Companion.setBBreak(false);
        Receiver receiver = new Receiver();
        app.setProgressReceiver(receiver);
        Intent intent = new Intent(app, ImageCreatorService.class).putExtra("selected_theme", app.getCurrentTheme());
        ImageCreatorService.Companion.setImageComplete(false);
        frameService = Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
        return receiver;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of 50 ms, about a minute, draining the main looper each time. The
        // final assertion fails with "timed out" if the condition never held.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        // Creates missing parent folders, for example for the frame file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100.
            bitmap.compress(format, 100, out);
        }
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout so ffmpeg's errors arrive in the same stream. Reading to
        // the end before waitFor keeps the process from blocking on a full pipe. A nonzero exit
        // fails the test with that output as its message.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    // highest red, green and blue of the picture at path
    private static int[] channelMax(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Takes each channel's maximum over every pixel, so a single mixed pixel is enough. For
        // example, a pure red picture gives 255, 0, 0.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[] max = new int[3];
        for (int p : pixels) {
            max[0] = Math.max(max[0], Color.red(p));
            max[1] = Math.max(max[1], Color.green(p));
            max[2] = Math.max(max[2], Color.blue(p));
        }
        return max;
    }

    private static int channel(int colour) {
        // Any colour other than red or green counts as blue, index 2.
        return colour == Color.RED ? 0 : colour == Color.GREEN ? 1 : 2;
    }

    // the pure colour a pixel is closest to, channel by channel
    private static int nearest(int pixel) {
        // Each channel above 127 becomes 255 and the rest 0; for example, 250, 10, 240 gives
        // magenta.
        return Color.rgb(Color.red(pixel) > 127 ? 255 : 0, Color.green(pixel) > 127 ? 255 : 0, Color.blue(pixel) > 127 ? 255 : 0);
    }
}
