package com.garlevan.videomaker.testing;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Whether this process still holds a file open, as Linux lists it under /proc/self/fd. */
public final class OpenFiles {
    private OpenFiles() {
    }

    public static boolean isOpen(File file) throws IOException {
        String path = file.getCanonicalPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    String target = Files.readSymbolicLink(fd).toString();
                    if (target.equals(path) || target.equals(path + " (deleted)")) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // the descriptor went away while listed
                }
            }
        }
        return false;
    }
}
