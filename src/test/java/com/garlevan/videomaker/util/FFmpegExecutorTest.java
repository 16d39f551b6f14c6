package com.garlevan.videomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Commands run as the pack installer and the video service run them. */
public class FFmpegExecutorTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void muchErrorOutputDoesNotBlockTheCommand() throws Exception {
        // more than a pipe holds on standard error, then a line on standard output
        File script = folder.newFile("noisy.sh");
        Files.writeString(script.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x >&2\necho done\n");
        assertTrue(script.setExecutable(true));
        List<String> out = new ArrayList<>();
        FFmpegExecutor.exec(script.getPath(), (success, exit, err, stdOut, cmd) -> out.add(success + " " + err.length() + " " + stdOut));
        assertEquals(List.of("true 200000 done"), out);
    }

    @Test
    public void syncRunReturnsTheOutput() {
        assertEquals("hello", new FFmpegExecutor().execCmdSync("echo hello", null));
    }
}
