/*
 * Extracts a zip archive synchronously on the calling thread into a folder, reporting to an
 * optional IArchiverListener. The constructor stores the paths and creates the target folder.
 * unzip then streams each entry: it creates directories, copies files through a buffer and skips
 * entries that resolve outside the folder. Any exception ends extraction with onErrorArchiver
 * instead of onEndArchiver, and no progress callbacks are sent.
 */
package com.garlevan.videomaker.util.archiver;

import com.google.android.ads.consent.util.LogDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    public String zipFile;
    public String location;
    public IArchiverListener archiverListener;

    public UnzipUtil(String zipFile, String location, IArchiverListener listener) {
        this.zipFile = zipFile;
        this.location = location;
        this.archiverListener = listener;
        dirChecker("");
    }

    /**
     * Appends dir to location as text, so location "/data/out/" with dir "a/" creates
     * "/data/out/a/"; a failed mkdirs is not reported.
     */
    private void dirChecker(String dir) {
        File f = new File(location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void unzip() {
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            if (archiverListener != null)
                archiverListener.onStartArchiver();
            FileInputStream fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                LogDebug.INSTANCE.v("Decompress", "Unzipping " + ze.getName());

                // skip entries whose path would escape the target folder
                File target = new File(location + ze.getName());
                // Paths are joined by plain concatenation, so location must end with a separator:
                // "/out" plus "a.txt" gives "/outa.txt", which fails this prefix test and is
                // skipped.
                if (!target.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
                    continue;
                }

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    // Parent folders are made here too, because an archive may list a file before
                    // its directory entry or with no directory entry at all.
                    target.getParentFile().mkdirs();
                    fout = new FileOutputStream(location + ze.getName());
                    // entry size may be 0, unknown (-1) or large, fall back to a fixed buffer then
                    byte[] buffer = new byte[ze.getSize() > 0 && ze.getSize() < 8192 ? (int) ze.getSize() : 8192];
                    int count = -1;
                    while(((count= zin.read(buffer))!=-1)){
                        fout.write(buffer,0,count);
                    }

                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
            // Reached only after every entry is processed, so onEndArchiver never follows
            // onErrorArchiver.
            if (archiverListener != null)
                archiverListener.onEndArchiver();
        } catch (Exception e) {
            LogDebug.INSTANCE.e("Decompress", "unzip", e);
            if (archiverListener != null)
                archiverListener.onErrorArchiver(e);
        } finally {
            try {
                if (fout != null) fout.close();
                if (zin != null) zin.close();
            } catch (IOException ignored) {
                // already reported or done
            }
        }

    }
}
