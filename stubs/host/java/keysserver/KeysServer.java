package keysserver;

import com.garlevan.videomaker.util.Constants;
import com.sun.net.httpserver.HttpServer;

import host.LoopbackServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the keys file that ComponentsActivity fetches from Constants.GITHUB_KEYS_URL: an
 * HTTP server on this machine's loopback address that answers the path "/keys.json" with a JSON
 * object holding, under Constants.DIR_NAME, an object with the pack store's "token", and answers
 * 404 to any other path. The token is a placeholder: the pack store stand-in checks none.
 * Start: {@code KeysServer [port]} from the project folder; then point Constants.setGITHUB_KEYS_URL
 * at {@link #url()}.
 */
public final class KeysServer {
    private final HttpServer server;

    public KeysServer(int port) throws IOException {
        byte[] keys = ("{\"" + Constants.DIR_NAME + "\":{\"token\":\"stand-in-token\"}}").getBytes(StandardCharsets.UTF_8);
        server = LoopbackServer.start(port, exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/keys.json")) {
                return null;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            return keys;
        });
    }

    /** The keys file's address. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/keys.json";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        KeysServer keys = new KeysServer(args.length > 0 ? Integer.parseInt(args[0]) : 8767);
        System.out.println("keys file at " + keys.url());
    }
}
