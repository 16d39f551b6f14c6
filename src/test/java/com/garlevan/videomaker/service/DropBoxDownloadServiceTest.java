/*
 * Runs DropBoxDownloadService end to end against a local PackStore that serves packs from a stubs
 * directory. DbxClientV2 is pointed at the store before each test, and the store is stopped after
 * it. The download helper builds a DownloadRequest and hands it to FileDownloader with a listener
 * that records every callback as a string in calls. It then drives the service with the intent
 * that was started and polls until the last call is a completion, failure or timeout. The tests
 * check the order of statuses, the unpacked files, that temporary archives are gone and, for the
 * FFmpeg pack, that the installed binary runs.
 */
package com.garlevan.videomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dropbox.core.v2.DbxClientV2;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ffmpeg.FFmpegCpuArch;
import com.garlevan.videomaker.ffmpeg.FFmpegCpuArchHelper;
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils;
import com.garlevan.videomaker.listener.OnDownloadComponentsStatusListener;
import com.garlevan.videomaker.service.DropBoxDownloadService.DownloadRequest;
import com.garlevan.videomaker.service.DropBoxDownloadService.FileDownloader;
import com.garlevan.videomaker.testing.OpenFiles;
import com.garlevan.videomaker.ui.model.DownloadStatus;
import com.garlevan.videomaker.util.Constants;
import com.garlevan.videomaker.util.FFmpegExecutor;
import com.garlevan.videomaker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packstore.PackStore;

@RunWith(RobolectricTestRunner.class)
public class DropBoxDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper passes the first fourteen texts of this array to DownloadStatus in order, and the
     * tests name each expected status by its index here.
     */
    private final String[] texts = app.getResources().getStringArray(R.array.download_assets_status);
    /** The listener's calls: status texts, "progress N", "completed", "failed MSG", "timeout MSG". */
    private final List<String> calls = new ArrayList<>();
    private PackStore store;

    @Before
    public void startStore() throws Exception {
        store = new PackStore(new File("stubs/host/packs"), 0);
        // storeUrl is static, so it is reassigned before every test to point at the store started
        // for that test.
        DbxClientV2.storeUrl = store.url();
    }

    @After
    public void stopStore() {
        // Runs even when a test fails midway. The timeout test has already stopped the store
        // itself.
        store.stop();
    }

    /** Asks for serverPath as ComponentsActivity does, runs the service started, waits for the end. */
    private void download(String serverPath, File target) throws InterruptedException {
        DownloadRequest request = new DownloadRequest(serverPath, FileUtils.tempDir(app));
        request.setRequiresUnzip(true);
        // The archive name is the last path segment; for example, "/components/none.zip" gives
        // "none.zip".
        request.setArchiveFileName(new File(serverPath).getName());
        request.setTargetFilePath(target.getAbsolutePath());
        request.setDownloadStatus(new DownloadStatus(texts[0], texts[1], texts[2], texts[3], texts[4],
                texts[5], texts[6], texts[7], texts[8], texts[9], texts[10], texts[11], texts[12], texts[13]));
        // download(app) is expected to start the service, which Robolectric only records. The next
        // statement therefore takes the recorded intent and runs the service's create and start
        // itself.
        FileDownloader.Companion.getInstance(request, new OnDownloadComponentsStatusListener() {
            @Override public void onStatus(String msg) { calls.add(msg); }
            @Override public void onProgress(int progress) { calls.add("progress " + progress); }
            @Override public void onFailed(String msg) { calls.add("failed " + msg); }
            @Override public void onCompleted() { calls.add("completed"); }
            @Override public void onTimeOut(String msg) { calls.add("timeout " + msg); }
        }).download(app);
        Robolectric.buildService(DropBoxDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Polls up to 1000 times at 10 ms, about ten seconds, draining the main looper each round
        // so listener calls posted to the main thread arrive. If no end arrives, the loop simply
        // returns and the assertions fail.
        for (int i = 0; i < 1000 && !ended(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean ended() {
        // An empty call list counts as not ended.
        String last = calls.isEmpty() ? "" : calls.get(calls.size() - 1);
        return last.equals("completed") || last.startsWith("failed") || last.startsWith("timeout");
    }

    /** The calls less progress, each once in a row. */
    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (String call : calls) {
            // Example: the calls A, progress 10, A, B, completed become A, B, completed. The
            // progress line is dropped, and the second A then repeats the entry before it.
            if (!call.startsWith("progress ") && (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(call))) {
                statuses.add(call);
            }
        }
        return statuses;
    }

    @Test
    public void ffmpegPackEndsAsAnFFmpegThatRuns() throws Exception {
        // Chooses the x86 pack on an x86 host and the ARMv7 pack otherwise, so that the binary
        // matches the CPU the test later runs it on.
        String path = FFmpegCpuArchHelper.getCpuArch() == FFmpegCpuArch.x86
                ? Constants.DROP_BOX_FFMPEG_X86_FILE : Constants.DROP_BOX_FFMPEG_ARMV7_FILE;
        download(path, FileUtils.filesDir(app));
        assertEquals("completed", calls.get(calls.size() - 1));
        // After unpacking, the downloaded archive must be deleted from the temp dir and no longer
        // held open by this process, which OpenFiles checks through /proc/self/fd.
        assertFalse(new File(FileUtils.tempDir(app), new File(path).getName()).exists());
        assertFalse(OpenFiles.isOpen(new File(FileUtils.tempDir(app), new File(path).getName())));

        // made executable as ComponentsActivity does, then run
        String ffmpeg = FFmpegFileUtils.getFFmpeg(app);
        List<String> out = new ArrayList<>();
        // The chmod result is ignored. The -version run adds one string of the success flag and
        // stdout, which must begin with "true ffmpeg version".
        FFmpegExecutor.exec("chmod -R 777 " + ffmpeg, (success, exit, err, stdOut, cmd) -> { });
        FFmpegExecutor.exec(ffmpeg + " -version", (success, exit, err, stdOut, cmd) -> out.add(success + " " + stdOut));
        assertTrue(out.get(0), out.get(0).startsWith("true ffmpeg version"));
    }

    @Test
    public void componentsPackEndsUnpackedAndCopiedWithTheStatusesInOrder() throws Exception {
        File target = FileUtils.filesDir(app, Constants.DIRECTORY);
        download(Constants.DROP_BOX_ASSETS_FILE, target);
        // Indexes 3, 4, 8 and 12 must not appear. Status 3 is the one the failure test expects,
        // and status 4 the one the timeout test expects.
        assertEquals(List.of(texts[0], texts[1], texts[2], texts[5], texts[6], texts[7], texts[9], texts[10],
                texts[11], texts[13], "completed"), statuses());
        // Progress must reach 100 immediately before the completion call.
        assertEquals(List.of("progress 100", "completed"), calls.subList(calls.size() - 2, calls.size()));
        for (String folder : new String[] {Constants.COMPONENTS.THEMES, Constants.COMPONENTS.FRAMES,
                Constants.COMPONENTS.MUSIC, Constants.COMPONENTS.FONTS, Constants.COMPONENTS.PATTERN,
                Constants.COMPONENTS.THUMB_PATTERN, Constants.COMPONENTS.STICKERS}) {
            assertTrue(folder, new File(target, folder).list().length > 0);
        }
        // The unpacked pack folder must be gone from the target once its contents sit in the
        // component folders.
        assertFalse(new File(target, "pack").exists());
        assertFalse(new File(FileUtils.tempDir(app), "pack.zip").exists());
    }

    @Test
    public void missingServerFileEndsInFailure() throws Exception {
        download("/components/none.zip", FileUtils.filesDir(app, Constants.DIRECTORY));
        // A missing server file gives exactly three calls: the first status, status 3, then one
        // failure with a message.
        assertEquals(List.of(texts[0], texts[3]), calls.subList(0, 2));
        assertTrue(calls.get(2), calls.size() == 3 && calls.get(2).startsWith("failed "));
    }

    @Test
    public void unreachableStoreAndNoNetworkEndInTimeout() throws Exception {
        // With the store stopped but the network still reported as up, the run reaches status 4
        // and then one timeout. The second run has no active network and expects only the
        // no-network text and a timeout with its detail text.
        store.stop();
        download(Constants.DROP_BOX_ASSETS_FILE, FileUtils.filesDir(app, Constants.DIRECTORY));
        assertEquals(List.of(texts[0], texts[4]), calls.subList(0, 2));
        assertTrue(calls.get(2), calls.size() == 3 && calls.get(2).startsWith("timeout "));

        // calls must be emptied here, because ended() reads the last entry and would otherwise see
        // the first run's timeout at once.
        calls.clear();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        download(Constants.DROP_BOX_ASSETS_FILE, FileUtils.filesDir(app, Constants.DIRECTORY));
        assertEquals(List.of(app.getString(R.string.no_network_found),
                "timeout " + app.getString(R.string.no_network_found_txt)), calls);
    }

    @Test
    public void aNullIntentFromAStickyRestartIsIgnored() {
        // A service restarted by the system without a redelivered intent gets null. The test
        // passes if onHandleIntent returns without throwing.
        Robolectric.buildService(DropBoxDownloadService.class).create().get().onHandleIntent(null);
    }
}
