package appsite;

import com.sun.net.httpserver.HttpServer;

import host.LoopbackServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's website as far as its apps list goes: an HTTP server on this machine's
 * loopback address that answers the path LinkFetcher builds from Constants.OUR_WEBSITE
 * ("apps/?type=json") with a JSON array of the listed apps, serves stubs/host/apps/icon.png for
 * their icons, and answers 404 to anything else. The list holds this app itself and a hidden app,
 * which the more-apps strip leaves out.
 * Start: {@code AppsSite [port]} from the project folder; then point Constants.setOUR_WEBSITE at
 * {@link #url()}.
 */
public final class AppsSite {
    /** The listed apps: package, title, developer, rating, visible. */
    public final List<String[]> apps = new ArrayList<>(List.of(
            new String[] {"com.example.photoeditor", "Photo Editor", "Example Studio", "4.5", "true"},
            new String[] {"com.example.musicplayer", "Music Player", "Example Studio", "4.1", "true"},
            new String[] {"com.garlevan.videomaker", "Video Maker", "Garlevan", "4.7", "true"},
            new String[] {"com.example.retired", "Retired App", "Example Studio", "3.0", "false"}));
    private final HttpServer server;

    public AppsSite(int port) throws IOException {
        byte[] icon = Files.readAllBytes(new File("stubs/host/apps/icon.png").toPath());
        server = LoopbackServer.start(port, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/apps/") && "type=json".equals(exchange.getRequestURI().getQuery())) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                return json().getBytes(StandardCharsets.UTF_8);
            }
            return path.startsWith("/icons/") ? icon : null;
        });
    }

    /** The website address, with the trailing slash OUR_WEBSITE has. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String json() {
        List<String> items = new ArrayList<>();
        for (String[] app : apps) {
            items.add(String.format("{\"id\":\"%s\",\"title\":\"%s\",\"developer\":\"%s\",\"rating\":%s,"
                    + "\"iconUrl\":\"%sicons/%s.png\",\"visible\":%s}", app[0], app[1], app[2], app[3], url(), app[0], app[4]));
        }
        return "[" + String.join(",", items) + "]";
    }

    public static void main(String[] args) throws IOException {
        AppsSite site = new AppsSite(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("apps site at " + site.url());
    }
}
