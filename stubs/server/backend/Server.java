// Stand-in for the app's backend (not available here): HTTP on host:80 and socket.io on host:3000.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class Server {
    private static Server running;

    public final Store store;
    public final String host;
    final File uploads;
    final Api api;
    final Sockets sockets;
    private final HttpServer http;

    /** Starts the server once per JVM on host (e.g. "127.0.0.1"): HTTP on port 80, socket.io on port 3000. */
    public static synchronized Server start(String host) {
        if (running == null) {
            try {
                running = new Server(host);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    /** Starts it on the host of the system property api.host (default http://127.0.0.1/). */
    public static Server start() {
        return start(URI.create(System.getProperty("api.host", "http://127.0.0.1/")).getHost());
    }

    public static void main(String[] args) throws InterruptedException {
        Server s = start();
        System.out.println("backend: HTTP on http://" + s.host + ":80/, socket.io on http://" + s.host + ":3000, uploads in " + s.uploads);
        Thread.currentThread().join();
    }

    private Server(String host) throws IOException {
        this.host = host;
        store = new Store(new File(System.getProperty("user.dir"), "stubs/server/backend/reference.json"));
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        sockets = new Sockets(this);
        api = new Api(this);
        http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        sockets.start(host);
    }

    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new TreeMap<>();
        String get(String k) { return params.get(k); }
    }

    static class Upload {
        String fileName;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = read(ex.getRequestBody());
            if (!path.startsWith("api/")) {
                File f = new File(uploads, path.replaceFirst("^uploads/", ""));
                boolean ok = path.startsWith("uploads/") && !path.contains("..") && f.isFile();
                byte[] data = ok ? Files.readAllBytes(f.toPath()) : new byte[0];
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, ok ? 200 : 404, data);
                return;
            }
            Request r = new Request();
            form(ex.getRequestURI().getRawQuery(), r);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, r);
            else if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r);
            JsonObject reply;
            synchronized (store) {
                reply = api.call(path.substring(4), r);
            }
            JsonElement code = reply.remove("http");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, code == null ? 200 : code.getAsInt(), reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void form(String text, Request r) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String type, Request r) {
        String boundary = type.replaceFirst(".*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int from = start + delim.length, next = indexOf(body, delim, from);
            if (next < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (head > 0 && head < next) {
                String headers = new String(body, from, head - from, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                byte[] data = java.util.Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
                String name = attr(headers, "name"), fileName = attr(headers, "filename");
                if (name != null && fileName != null) {
                    Upload u = new Upload();
                    u.fileName = fileName;
                    u.data = data;
                    if (data.length > 0) r.files.put(name, u);
                } else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    String save(String folder, Upload u) {
        String name = u.fileName.toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        File dir = new File(uploads, folder);
        dir.mkdirs();
        String file = store.nextId("file") + ext;
        try {
            Files.write(new File(dir, file).toPath(), u.data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "uploads/" + folder + "/" + file;
    }
}
