// Stand-in for the wallpaper server https://wallpapers.example/ (it can't be had here). It serves the
// files of a folder by their path (upload/NAME, upload/thumbs/NAME; 404 for what is not there) and
// counts views and downloads per id for api/api.php, over HTTPS on 127.0.0.1:443. Its certificate is
// the one the javax.net.ssl.keyStore setting names (android.sh makes it); the hosts file named by
// jdk.net.hosts.file points wallpapers.example at this machine.
package example.wallpapers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

public class WallpaperServer implements Closeable {

    private final File root;
    private final ServerSocket serverSocket;
    /** Per wallpaper id: views, downloads. */
    private final Map<String, int[]> counts = new HashMap<>();

    public WallpaperServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        serverSocket = SSLServerSocketFactory.getDefault().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443));
        Thread thread = new Thread(this::serve, "wallpaper-server");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized int views(String id) {
        return counts.getOrDefault(id, new int[2])[0];
    }

    public synchronized int downloads(String id) {
        return counts.getOrDefault(id, new int[2])[1];
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> answer(socket), "wallpaper-request").start();
            } catch (IOException e) {
                // closed, or a failed handshake: go on while open
            }
        }
    }

    private void answer(Socket socket) {
        try (socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = reader.readLine().split(" ");
            while (!reader.readLine().isEmpty()) {
                // headers are not needed
            }
            String target = requestLine[1].replaceFirst("^/+", "");
            String path = URLDecoder.decode(target.split("\\?")[0].replace("+", "%2B"), "UTF-8");
            OutputStream output = socket.getOutputStream();
            if (path.equals("api/api.php")) {
                String json = count(query(target));
                respond(output, json == null ? 404 : 200, "application/json", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                respond(output, 404, "text/plain", new byte[0]);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                respond(output, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            }
        } catch (IOException | RuntimeException e) {
            // a broken request or connection ends only that request
        }
    }

    private static Map<String, String> query(String target) throws IOException {
        Map<String, String> query = new HashMap<>();
        int start = target.indexOf('?');
        if (start >= 0) {
            for (String pair : target.substring(start + 1).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /**
     * Counts a view or a download of the query's id and answers that wallpaper's counts, or null
     * for another action or no id.
     */
    private synchronized String count(Map<String, String> query) {
        String id = query.get("id");
        String action = query.get("action");
        int index = "view_count".equals(action) ? 0 : "download_count".equals(action) ? 1 : -1;
        if (id == null || index < 0) {
            return null;
        }
        int[] values = counts.computeIfAbsent(id, key -> new int[2]);
        values[index]++;
        return "{\"result\":[{\"image_id\":\"" + id.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"views\":" + values[0] + ",\"downloads\":" + values[1] + "}]}";
    }

    private static void respond(OutputStream output, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : "Not Found";
        output.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        output.write(body);
        output.flush();
    }
}
