package com.garlevan.videomaker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * No ad server here: while a test runs, the ads SDK's requests go to a closed port on this machine,
 * so each ends in its failure path. Afterwards the main looper's clock runs on until the SDK's
 * worker threads have been idle for a while: a request's work for the main thread, if posted after
 * the looper is reset for the next test, is lost, and the SDK would then wait on it for good.
 */
public final class NoAdServer extends ExternalResource {
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    @Override
    protected void before() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            for (int i = 0; i < PROXY.length; i += 2) {
                System.setProperty(PROXY[i], "localhost");
                System.setProperty(PROXY[i + 1], String.valueOf(socket.getLocalPort()));
            }
        }
    }

    @Override
    protected void after() {
        long end = System.currentTimeMillis() + 120_000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            quiet = adWorkersIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        for (String key : PROXY) System.clearProperty(key);
    }

    /** Whether every thread of the SDK waits for work in its pool or looper. */
    private static boolean adWorkersIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            String stack = Arrays.toString(thread.getValue());
            if ((name.startsWith("AdWorker") || name.startsWith("gads") || name.equals("LooperProvider"))
                    && !stack.contains("getTask") && !stack.contains("MessageQueue.next")) {
                return false;
            }
        }
        return true;
    }
}
