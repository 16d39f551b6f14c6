/*
 * Runs ZipArchiver.uncompress and UnzipUtil.unzip on small archives built in a temporary folder,
 * recording the IArchiverListener callbacks in order. ZipArchiver's callbacks are awaited by
 * polling while the main looper idles, whereas UnzipUtil's are checked right after unzip returns.
 * The tests cover nested entries without directory entries, entries whose path leads outside the
 * target, missing and truncated archives, and progress percentages.
 */
package com.garlevan.videomaker.util.archiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlevan.videomaker.testing.OpenFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callbacks in order. */
    static class Recorder implements IArchiverListener {
        final List<String> calls = new ArrayList<>();
        /**
         * Holds whatever was passed to the last onErrorArchiver call.
         */
        Object error;

        @Override public void onStartArchiver() { calls.add("start"); }
        @Override public void onProgressArchiver(int current, int max) { calls.add("progress"); }
        @Override public void onEndArchiver() { calls.add("end"); }
        @Override public void onErrorArchiver(Object e) { calls.add("error"); error = e; }

        /**
         * Polls up to 500 times with a 10 ms sleep each, so about five seconds at most, and idling
         * the main looper each round lets callbacks posted there reach the recorder. It stops once
         * end or error is recorded, and it does not fail on timeout, leaving that to the asserts.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && !calls.contains("end") && !calls.contains("error"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Arguments alternate name and text, and each text is written as UTF-8 with the stream's
     * default deflate method. No directory entries are added for nested names.
     */
    private File zipOf(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void extractsNestedEntriesWithoutDirectoryEntries() throws Exception {
        // No themes/ entry exists, so extraction has to create the folder for themes/a.txt itself.
        File zip = zipOf("themes/a.txt", "alpha", "top.txt", "top");
        File target = tmp.newFolder("out");
        Recorder recorder = new Recorder();
        new ZipArchiver().uncompress(zip.getPath(), target.getPath(), "pack.zip", recorder);
        recorder.await();
        assertEquals("start", recorder.calls.get(0));
        assertEquals("end", recorder.calls.get(recorder.calls.size() - 1));
        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "themes/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void skipsEntriesThatEscapeTheTarget() throws Exception {
        // ../evil.txt would resolve to the target's parent, so it must be skipped while ok.txt is
        // still extracted and the run still ends normally.
        File zip = zipOf("../evil.txt", "x", "ok.txt", "fine");
        File target = tmp.newFolder("out");
        Recorder recorder = new Recorder();
        new ZipArchiver().uncompress(zip.getPath(), target.getPath(), "pack.zip", recorder);
        recorder.await();
        assertTrue(recorder.calls.contains("end"));
        assertFalse(new File(target.getParentFile(), "evil.txt").exists());
        assertTrue(new File(target, "ok.txt").exists());
    }

    @Test
    public void missingArchiveReportsAnError() throws Exception {
        Recorder recorder = new Recorder();
        new ZipArchiver().uncompress(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath(), "none.zip", recorder);
        recorder.await();
        // A missing archive yields only start and then error, with no progress or end, and the
        // error value's text begins with ERROR.
        assertEquals(List.of("start", "error"), recorder.calls);
        assertTrue(String.valueOf(recorder.error).startsWith("ERROR"));
    }

    @Test
    public void unzipUtilReportsTheExceptionOfAMissingArchive() throws Exception {
        Recorder recorder = new Recorder();
        // unzip reports before it returns, so no await is needed; as in every call here, the
        // destination ends with a slash.
        new UnzipUtil(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath() + "/u/", recorder).unzip();
        assertEquals("error", recorder.calls.get(recorder.calls.size() - 1));
        assertTrue(recorder.error instanceof Exception);
    }

    @Test
    public void progressCountsTheBytesReadOnly() throws Exception {
        byte[] data = new byte[20481];  // read 8192 bytes at a time: a hair under 40% and 80% before the last reads
        CRC32 crc = new CRC32();
        crc.update(data);
        File zip = tmp.newFile("stored.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            ZipEntry entry = new ZipEntry("a.bin");
            // STORED keeps the data uncompressed, so the bytes read equal the bytes written;
            // ZipOutputStream needs the size and CRC set in advance for such an entry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(data);
        }
        List<Integer> percents = new ArrayList<>();
        Recorder recorder = new Recorder() {
            @Override public void onProgressArchiver(int current, int max) { percents.add(current); }
        };
        new ZipArchiver().uncompress(zip.getPath(), tmp.newFolder("out").getPath(), "stored.zip", recorder);
        recorder.await();
        // 8192 and 16384 of 20481 bytes come to 39.99 and 79.99 percent, reported with the
        // fraction dropped. No value is recorded after the final read.
        assertEquals(List.of(39, 79), percents);
    }

    /** A zip cut off halfway through its one entry, a.txt, as an interrupted download leaves it. */
    private File truncatedZip() throws Exception {
        StringBuilder text = new StringBuilder();
        // A fixed seed gives the same 100,000 random lowercase letters on every run. Random
        // letters compress poorly, so halving the file cuts into the entry's data.
        new Random(1).ints(100_000, 'a', 'z' + 1).forEach(text::appendCodePoint);
        File zip = zipOf("a.txt", text.toString());
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(file.length() / 2);
        }
        return zip;
    }

    @Test
    public void aTruncatedArchiveReportsAnErrorAndLeavesNoFileOpen() throws Exception {
        File zip = truncatedZip();
        File target = tmp.newFolder("out");
        Recorder recorder = new Recorder();
        new ZipArchiver().uncompress(zip.getPath(), target.getPath(), "pack.zip", recorder);
        recorder.await();
        assertEquals("error", recorder.calls.get(recorder.calls.size() - 1));
        // After the error, neither the archive nor the partly written output may still be open.
        assertFalse(OpenFiles.isOpen(zip));
        assertFalse(OpenFiles.isOpen(new File(target, "a.txt")));

        Recorder unzipRecorder = new Recorder();
        new UnzipUtil(zip.getPath(), target.getPath() + "/u/", unzipRecorder).unzip();
        assertEquals("error", unzipRecorder.calls.get(unzipRecorder.calls.size() - 1));
        assertFalse(OpenFiles.isOpen(zip));
        assertFalse(OpenFiles.isOpen(new File(target, "u/a.txt")));
    }

    @Test
    public void unzipUtilExtractsNestedEntriesWithoutDirectoryEntries() throws Exception {
        File zip = zipOf("themes/a.txt", "alpha", "top.txt", "top");
        File target = tmp.newFolder("out");
        Recorder recorder = new Recorder();
        new UnzipUtil(zip.getPath(), target.getPath() + "/", recorder).unzip();
        // Only start and end are expected, so UnzipUtil reports no progress for these two entries.
        assertEquals(List.of("start", "end"), recorder.calls);
        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "themes/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath()), StandardCharsets.UTF_8));
    }
}
