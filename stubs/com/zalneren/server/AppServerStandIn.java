// Stand-in for the app's own server (reports, logs, purchases, install references, dynamic menu, update check, ads configuration): a small HTTP server on 127.0.0.1:8089. POSTs to report.php, log2.php, save_purchase.php, install_ref.php and fblogin.php are stored (kept in memory and appended to <folder>/received/<name>.txt); GETs serve the files of <folder> (update.json, menu/<name>.json, ads_config.json, images), 404 when missing.
package com.zalneren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppServerStandIn {

    public static final int PORT = 8089;
    static final List<String> STORED = Arrays.asList("report.php", "log2.php", "save_purchase.php",
            "install_ref.php", "fblogin.php");
    /** Where the running server is kept for the whole JVM (each Robolectric sandbox loads this class anew). */
    private static final String RUNNING = "com.zalneren.server.AppServerStandIn.running";

    private final File folder;
    private final List<Map<String, String>> received = new ArrayList<>();
    private static AppServerStandIn current;

    private AppServerStandIn(File folder) {
        this.folder = folder;
    }

    /** Starts serving the given folder on 127.0.0.1:8089, stopping a server started before. */
    public static synchronized AppServerStandIn start(File folder) throws IOException {
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        folder.mkdirs();
        AppServerStandIn stand = new AppServerStandIn(folder);
        HttpServer server = null;
        // another run on this machine may hold the port for a while: wait up to a minute for it
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
        server.createContext("/", stand::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
        current = stand;
        return stand;
    }

    public static synchronized AppServerStandIn current() {
        return current;
    }

    /** The forms posted to one endpoint (e.g. "report.php"), oldest first. */
    public synchronized List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> form : received) {
            if (endpoint.equals(form.get("endpoint"))) {
                out.add(form);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("POST".equals(exchange.getRequestMethod()) && STORED.contains(name)) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            store(name, body);
            reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path).getCanonicalFile();
        if ("GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getPath().startsWith(folder.getCanonicalPath())) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private synchronized void store(String endpoint, String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("endpoint", endpoint);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        received.add(form);
        File dir = new File(folder, "received");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, endpoint.replace(".php", ".txt")), true)) {
            out.write(body + "\n");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
