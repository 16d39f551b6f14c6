/*
 * Extracts a zip archive on an AsyncTask background thread and relays its progress to an
 * IArchiverListener on the main thread. uncompress starts the task. onPreExecute sends
 * onStartArchiver, and doInBackground writes each entry under unzipLocation and publishes a
 * per-entry percentage. Its result, "SUCCESS" or "ERROR" plus the exception message, is mapped in
 * onPostExecute to onEndArchiver or onErrorArchiver. Construction must happen on a thread with a
 * Looper, because the constructor creates a Handler.
 */
package com.garlevan.videomaker.util.archiver;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.ads.consent.util.LogDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ZipArchiver {
    public final String TAG=ZipArchiver.class.getName();

    public IArchiverListener listener;
    public final Handler handler;

    public ZipArchiver() {
        handler = new Handler();
    }

    /**
     * Does nothing for an existing path; a failed mkdirs is thrown as an unchecked
     * RuntimeException rather than an IOException.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        LogDebug.INSTANCE.v("ZIP E", "Creating dir " + dir.getName());
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }


    public final void uncompress(final String srcFile, final String unzipLocation, final String zipFile, IArchiverListener listener) {
        // The field is overwritten on each call, but the task's callbacks use the listener
        // parameter, so overlapping extractions keep their own listeners.
        this.listener = listener;
        // THREAD_POOL_EXECUTOR lets several extractions run in parallel instead of queuing on
        // AsyncTask's default serial executor; the params array is never read.
        new AsyncTask<String, Integer, String>() {
            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                // Intrinsics.areEqual is a null-safe equals, so a null result falls through, and
                // the null check below then just logs it.
                if (Intrinsics.areEqual(s, "SUCCESS")){
                    if (listener != null) {
                        listener.onEndArchiver();
                    }
                } else if (s != null) {
                    if (StringsKt.contains(s, "ERROR", false)) {
                        if (listener != null) {
                            listener.onErrorArchiver(s);
                        }
                    }
                }
                LogDebug.INSTANCE.d("OnPostExecute", s);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStartArchiver();
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values holds the percentage, then the entry's byte size, so the listener gets
                // current in 0 to 100 and max as the entry size, not the archive size.
                int pr = values[0];
                int total = values[1];
                if (listener != null) {
                    listener.onProgressArchiver(pr, total);
                }
            }

            @Override
            public String doInBackground(String... params) {
                LogDebug.INSTANCE.d("doInBackground", srcFile);
                ZipInputStream fin = null;
                FileOutputStream fout = null;
                try {
                    fin = new ZipInputStream(new FileInputStream(srcFile));

                    while (true) {
                        ZipEntry ze = fin.getNextEntry();
                        if (!(ze != null)) {
                            break;
                        }
                        String filename = ze.getName();
                        // The two-argument File constructor inserts the separator, so
                        // unzipLocation need not end with one.
                        File unzipFile = new File(unzipLocation, filename);

                        // skip entries whose path would escape the target folder
                        if (!unzipFile.getCanonicalPath().startsWith(new File(unzipLocation).getCanonicalPath() + File.separator)) {
                            continue;
                        }

                        File dir = ze.isDirectory() ? unzipFile : unzipFile.getParentFile();
                        // mkdirs returns false for a folder that already exists, so isDirectory is
                        // checked first; a real failure is thrown as FileNotFoundException and
                        // becomes an "ERROR" result.
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        }
                        if (ze.isDirectory()) {
                            continue;
                        }

                        fout = new FileOutputStream(unzipFile);
                        // entry size may be 0, unknown (-1) or large, fall back to a fixed buffer then
                        byte[] buffer = new byte[ze.getSize() > 0 && ze.getSize() < 8192 ? (int) ze.getSize() : 8192];
                        int count = -1;
                        // pr counts the bytes already written for this entry and percent holds the
                        // last value published; both restart at zero for each entry.
                        long pr = 0;
                        long percent = 0;
                        long total = ze.getSize();
                        LogDebug.INSTANCE.d(TAG,"EXTRACT_ZIP FILES LENGTH ===>  "+total);
                        while ((count = fin.read(buffer)) != -1) {
                            long scaled = 100 * pr;
                            // report only when the whole percentage grows
                            if (total > 0 && scaled / total > percent) {
                                percent = scaled / total;
                                publishProgress((int) percent, (int) total);
                            }
                            pr += count;
                            fout.write(buffer,0,count);
                        }

                        fin.closeEntry();
                        fout.close();
                    }

                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only IOExceptions are turned into a result string; other exceptions
                    // propagate out of doInBackground.
                    return "ERROR" + e.getMessage();
                } finally {
                    try {
                        if (fout != null) fout.close();
                        if (fin != null) fin.close();
                    } catch (IOException ignored) {
                        // already reported or done
                    }
                }
                return "SUCCESS";
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
