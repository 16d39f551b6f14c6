package com.garlevan.videomaker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.rules.ExternalResource;

/**
 * No ad server here: while a test runs, the ads SDK's requests go to a closed port on this machine,
 * so each ends in its failure path; afterwards the main looper's clock runs on until the SDK has
 * given up on what it still has in flight, which would otherwise stall the next test's requests.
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        for (String key : PROXY) System.clearProperty(key);
    }
}
