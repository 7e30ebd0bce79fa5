// Stand-in for the Google Drive v3 service: a small HTTP server on this machine that keeps each
// account's files (the account is the OAuth token, see GoogleAuthUtil's stand-in) in a folder on disk.
// It answers the calls the Drive client makes for the backups: files.list (spaces=appDataFolder, pages),
// files.create (the client's resumable upload: metadata, then the content), files.get?alt=media and
// files.delete. The app reaches it through the string drive_root_url (Drive.Builder#setRootUrl).
package standin;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final HttpServer server;
    private final java.io.File root;
    private final Map<String, File> uploads = new HashMap<>();

    private DriveServer(int port, java.io.File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves on 127.0.0.1:port, the files kept under root. */
    public static DriveServer start(int port, java.io.File root) throws IOException {
        return new DriveServer(port, root);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new java.io.File(args[1]));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
                return;
            }
            // Any non-empty bearer token is accepted and only picks the account's folder; the real
            // service answers 401 to a token it did not issue.
            java.io.File dir = new java.io.File(root, safeName(auth.substring(7)));
            dir.mkdirs();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, dir, query);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                File meta = JSON.fromInputStream(body(ex), StandardCharsets.UTF_8, File.class);
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, meta);
                ex.getResponseHeaders().add("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                send(ex, 200, "");
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")
                    && uploads.containsKey(query.get("upload_id"))) {
                // The whole content must arrive in this one PUT; real resumable uploads also take
                // chunks with Content-Range and answer 308 until the last one.
                File meta = uploads.remove(query.get("upload_id"));
                String id = UUID.randomUUID().toString().replace("-", "");
                java.io.File content = new java.io.File(dir, id);
                try (OutputStream out = new FileOutputStream(content)) {
                    copy(body(ex), out);
                }
                meta.setId(id);
                meta.setSize(content.length());
                meta.setModifiedTime(new DateTime(System.currentTimeMillis()));
                meta.setCreatedTime(meta.getModifiedTime());
                if (meta.getParents() == null) {
                    meta.setParents(Collections.singletonList("root"));
                }
                Files.write(new java.io.File(dir, id + ".json").toPath(),
                        JSON.toString(meta).getBytes(StandardCharsets.UTF_8));
                send(ex, 200, JSON.toString(meta));
            } else if (path.startsWith("/drive/v3/files/") && (method.equals("GET") || method.equals("DELETE"))) {
                String id = path.substring("/drive/v3/files/".length());
                java.io.File content = new java.io.File(dir, id);
                java.io.File meta = new java.io.File(dir, id + ".json");
                if (id.contains("/") || id.contains("..") || !meta.exists()) {
                    send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
                } else if (method.equals("DELETE")) {
                    content.delete();
                    meta.delete();
                    ex.sendResponseHeaders(204, -1);
                } else if ("media".equals(query.get("alt"))) {
                    ex.sendResponseHeaders(200, content.length());
                    try (InputStream in = new FileInputStream(content); OutputStream out = ex.getResponseBody()) {
                        copy(in, out);
                    }
                } else {
                    // Returns every stored metadata field; the real files.get without a fields
                    // parameter returns only a small default set such as id, name, mimeType and
                    // kind.
                    send(ex, 200, new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Not served by the Drive stand-in\"}}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}}");
        } finally {
            ex.close();
        }
    }

    /** The files of the asked space (appDataFolder or drive), oldest first, pageSize at a time. */
    private void list(HttpExchange ex, java.io.File dir, Map<String, String> query) throws IOException {
        // Only spaces, pageToken and pageSize are read. The real files.list filters by q, sorts by
        // orderBy and trims the result to fields, but all three are ignored here. The page token
        // here is a plain offset, not an opaque one.
        boolean appData = query.getOrDefault("spaces", "drive").contains("appDataFolder");
        List<File> all = new ArrayList<>();
        java.io.File[] metas = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (java.io.File meta : metas == null ? new java.io.File[0] : metas) {
            File file = JSON.fromString(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8), File.class);
            if (file.getParents().contains("appDataFolder") == appData) {
                all.add(file);
            }
        }
        all.sort(Comparator.comparing((File f) -> f.getModifiedTime().getValue()).thenComparing(File::getId));
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int size = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        int to = Math.min(all.size(), from + size);
        FileList page = new FileList().setFiles(new ArrayList<>(all.subList(Math.min(from, to), to)));
        if (to < all.size()) {
            page.setNextPageToken(String.valueOf(to));
        }
        send(ex, 200, JSON.toString(page));
    }

    /** The request's content, unzipped when the client sent it gzip-encoded. */
    private static InputStream body(HttpExchange ex) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
        return gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
    }

    private static String safeName(String token) {
        return token.replaceAll("[^A-Za-z0-9@._-]", "_");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
