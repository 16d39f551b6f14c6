package packstore;

import com.garlevan.videomaker.util.Constants;
import com.sun.net.httpserver.HttpServer;

import host.LoopbackServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the pack store (Dropbox) that the app's download client (stubs/main/java/com/dropbox/core)
 * reads from: an HTTP server on this machine's loopback address that serves the packs at the paths
 * the app asks for (Constants.DROP_BOX_*) and answers 404 to any other path. The zips are made at
 * start from the placeholder files under stubs/host/packs: the ffmpeg packs hold ffmpeg/ at their
 * root (a wrapper that hands on to Debian's ffmpeg), the components pack holds components/ inside
 * one folder "pack/", which FileUtils.copy moves up.
 * Start: {@code PackStore [port]} from the project folder; then point DbxClientV2.storeUrl at {@link #url()}.
 */
public final class PackStore {
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;

    /** Serves the packs made from the folder packs on port (0: any free port). */
    public PackStore(File packs, int port) throws IOException {
        byte[] ffmpeg = zip(new File(packs, "ffmpeg"), "");
        files.put(Constants.DROP_BOX_FFMPEG_X86_FILE, ffmpeg);
        files.put(Constants.DROP_BOX_FFMPEG_ARMV7_FILE, ffmpeg);
        files.put(Constants.DROP_BOX_ASSETS_FILE, zip(new File(packs, "components"), "pack/"));
        server = LoopbackServer.start(port, exchange -> files.get(exchange.getRequestURI().getPath()));
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] zip(File folder, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            add(out, folder, prefix);
        }
        return bytes.toByteArray();
    }

    // Entries are stored with their sizes up front, so an unzipper knows each size as it starts it.
    private static void add(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File file : children) {
            if (file.isDirectory()) {
                add(out, file, prefix + file.getName() + "/");
                continue;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            CRC32 crc = new CRC32();
            crc.update(data);
            ZipEntry entry = new ZipEntry(prefix + file.getName());
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(data);
            out.closeEntry();
        }
    }

    public static void main(String[] args) throws IOException {
        PackStore store = new PackStore(new File("stubs/host/packs"), args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("pack store at " + store.url());
    }
}
