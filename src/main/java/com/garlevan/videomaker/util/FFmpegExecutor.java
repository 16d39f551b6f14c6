/*
 * Runs a command line as a child process, collects its standard output and standard error as text,
 * and returns the output. The static exec call goes through Companion, which makes a new instance
 * and calls execCmdSync. The caller's thread reads standard output while a second thread reads
 * standard error. That thread is joined before the exit code is taken and passed to the optional
 * callback.
 */
package com.garlevan.videomaker.util;

import com.google.android.ads.consent.util.LogDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FFmpegExecutor {
    public final String TAG = FFmpegExecutor.class.getName();

    public interface CmdExecResult {
        /**
         * success is true only when exitCode is 0, so an exit code of 1 gives false; both text
         * arguments hold the stream lines joined with no separators.
         */
        void onComplete(boolean success, int exitCode, String errOut, String stdOut, String cmdStr);
    }


    // Member functions

    public String execCmdSync(final String cmdStr, CmdExecResult result) {
        try {

            LogDebug.INSTANCE.i(TAG, "Running command: " + cmdStr);

            // Runtime.exec(String) splits cmdStr on whitespace into the program and its arguments.
            Process proc = Runtime.getRuntime().exec(cmdStr);
            final BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            final BufferedReader errOutReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            StringBuffer stdOut = new StringBuffer();
            final StringBuffer errOut = new StringBuffer();

            // Standard error is read on its own thread, so a full stderr pipe cannot block the
            // command while standard output is read here.
            Thread errReader = new Thread(() -> {
                try {
                    String errLine;
                    while ((errLine = errOutReader.readLine()) != null) {
                        System.out.println(errLine);
                        errOut.append(errLine);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errReader.start();

            String line = "";

            // Read the output from the command:
            System.out.println("Here is the standard output of the command:\n");
            while ((line = stdOutReader.readLine()) != null) {
                System.out.println(line);
                // readLine strips line endings, so lines "a" and "b" end up as "ab".
                stdOut.append(line);
            }

            // Read any errors from the attempted command
            System.out.println("Here is the standard error of the command (if any):\n");
            // The join makes sure errOut is complete before it is handed to the callback.
            errReader.join();

            if (result != null) {
                // The exit code is waited for only when a callback is given; the output is
                // returned either way.
                int exitCode = proc.waitFor();
                result.onComplete(exitCode == 0, exitCode, errOut.toString(), stdOut.toString(), cmdStr);
            }

            return stdOut.toString();
        } catch(Throwable t) {
            // Any failure, including IOException or InterruptedException from join or waitFor,
            // reaches the caller unchanged and unwrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows the given throwable unchanged, checked exceptions included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the compiler accepts it and the throwable is thrown as
        // is; the method never returns normally.
        throw (T) thrown;
    }


    // Static declarations
    public static final Companion Companion = new Companion();

    public static void exec(String cmdStr, CmdExecResult result) {
        Companion.exec(cmdStr, result);
    }

    public static final class Companion  {
        // Static functions
        public final void exec(String cmdStr, CmdExecResult result) {
            // Each call uses a fresh instance and blocks the caller until the command's output
            // ends.
            new FFmpegExecutor().execCmdSync(cmdStr, result);
        }


        public Companion () {
        }

    }
}
