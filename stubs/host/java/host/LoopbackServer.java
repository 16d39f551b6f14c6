package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The HTTP server the stand-in sites share, on this machine's loopback address: each request gets
 * the body its site gives for it, or 404 when the site gives none.
 */
public final class LoopbackServer {
    /** What a site answers: the body for a request (headers may be set on the exchange), or null. */
    public interface Site {
        byte[] body(HttpExchange exchange) throws IOException;
    }

    private LoopbackServer() {
    }

    /** Starts a server for site on port (0: any free port). */
    public static HttpServer start(int port, Site site) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = site.body(exchange);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
