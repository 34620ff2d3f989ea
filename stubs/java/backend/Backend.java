// Stand-in for the app's backend server: a small HTTP/1.1 server on 127.0.0.1 serving /api/v1/ of every API host.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The HTTP side: sockets, request parsing, routing and replies. The JDK's com.sun.net.httpserver is
 * not used because it rewrites response header names to "Access-token", and the app looks the
 * session headers up as "access-token" (or "Access-Token") only. Endpoints live in {@link Api}, the
 * data in {@link Data}.
 */
public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private Handler mWebLink;
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();
    private final ServerSocket mServer;
    private final ExecutorService mPool;
    private final Thread mAcceptThread;
    final Data data = new Data();

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on http://127.0.0.1:" + backend.port() + "/api/v1/");
        backend.mAcceptThread.join();
    }

    public static Backend start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new Backend(port);
    }

    private Backend(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-conn");
            t.setDaemon(true);
            return t;
        });
        Api.register(this);
        mAcceptThread = new Thread(this::acceptLoop, "backend-accept");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        mPool.shutdownNow();
    }

    /** Registers a handler; the pattern is a regex over the path after /api/v1/, or over the whole path when it starts with "/" (groups are read with r.group(n)). */
    void route(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pattern), handler));
    }

    /** The handler for web paths asked for with ?api=true (outside /api/v1/). */
    void webLink(Handler handler) {
        mWebLink = handler;
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                final Socket socket = mServer.accept();
                mPool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!mServer.isClosed()) e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                write(out, "GET", Reply.error(400, "errors", "Bad request"));
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            write(out, parts[0], dispatch(parts[0].toUpperCase(Locale.ROOT), parts[1], headers, new String(body, StandardCharsets.UTF_8)));
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) { String trailer = readLine(in); if (trailer == null || trailer.isEmpty()) break; }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length").trim()));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
        byte[] buf = new byte[4096];
        while (n > 0) {
            int read = in.read(buf, 0, Math.min(buf.length, n));
            if (read < 0) throw new IOException("truncated body");
            to.write(buf, 0, read);
            n -= read;
        }
    }

    private static void write(OutputStream out, String method, Reply reply) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        boolean hasBody = reply.status != 204 && reply.status != 304;
        if (hasBody) {
            head.append("Content-Type: ").append(reply.type).append("\r\n");
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        }
        // Every reply ends the connection, and serve reads one request before closing the socket,
        // so unlike a persistent HTTP/1.1 server this one answers exactly one request per
        // connection and the client must reconnect for the next.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (hasBody && !"HEAD".equalsIgnoreCase(method)) out.write(reply.body);
        out.flush();
    }

    private static String reason(int status) {
        // Statuses not listed here, such as 400, 304 or 403, go out with the reason phrase
        // "Status" rather than their standard phrase; only the numeric code carries the meaning.
        return status == 200 ? "OK" : status == 201 ? "Created" : status == 204 ? "No Content" : status == 401 ? "Unauthorized"
                : status == 404 ? "Not Found" : status == 422 ? "Unprocessable Entity" : status >= 500 ? "Internal Server Error" : "Status";
    }

    // ---------------------------------------------------------------- routing

    Reply dispatch(String method, String target, Map<String, String> headers, String body) {
        int q = target.indexOf('?');
        String rawPath = q < 0 ? target : target.substring(0, q);
        // Absolute-form targets ("http://host/api/v1/...") are reduced to their path.
        if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) {
            int slash = rawPath.indexOf('/', rawPath.indexOf("//") + 2);
            rawPath = slash < 0 ? "/" : rawPath.substring(slash);
        }
        String path = decode(rawPath.replaceAll("/{2,}", "/"), true);
        Req r = new Req(method, headers, body, q < 0 ? "" : target.substring(q + 1),
                headers.containsKey("host") ? "http://" + headers.get("host") : "http://127.0.0.1:" + port());
        try {
            if (path.startsWith("/images/") && path.endsWith(".png")) return image(path.substring(8, path.length() - 4));
            Handler handler = null;
            if (path.equals("/api/v1") || path.startsWith("/api/v1/")) {
                String api = path.length() <= 8 ? "" : path.substring(8);
                r.path = api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
                for (Route route : mRoutes) {
                    Matcher m = route.pattern.matcher(r.path);
                    if (route.method.equals(method) && m.matches()) {
                        r.match = m;
                        handler = route.handler;
                        break;
                    }
                }
                if (handler == null) return Reply.error(404, "errors", "No route for " + method + " /api/v1/" + r.path);
            } else if ("GET".equals(method) && "true".equals(r.q("api"))) {
                r.path = path; // a product web deep link: https://api.store.example/<web path>?api=true
                handler = mWebLink;
            } else {
                // A third-party host that staging sends here (Places, IFSC): routes whose pattern starts with "/".
                r.path = path;
                for (Route route : mRoutes) {
                    Matcher m = route.pattern.matcher(path);
                    if (route.method.equals(method) && m.matches()) {
                        r.match = m;
                        handler = route.handler;
                        break;
                    }
                }
                if (handler == null) return Reply.error(404, "errors", "Not found");
            }
            r.parseBody();
            synchronized (data) {
                r.session = data.session(headers);
                return handler.handle(r);
            }
        } catch (BadRequest e) {
            return Reply.error(422, "errors", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500, "errors", "Internal server error");
        }
    }

    /** Percent-decoding; a '+' is a space only in query/form pairs, not in paths. */
    static String decode(String s, boolean path) {
        try {
            return URLDecoder.decode(path ? s.replace("+", "%2B") : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- placeholder images

    /** /images/<label>-<rrggbb>.png: a solid PNG of that colour (or a colour hashed from the label); banners are wide. */
    private Reply image(String name) throws IOException {
        byte[] png = mImages.get(name);
        if (png == null) {
            Matcher m = Pattern.compile(".*-([0-9a-fA-F]{6})$").matcher(name);
            Color colour = m.matches() ? new Color(Integer.parseInt(m.group(1), 16))
                    : Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.85f);
            boolean wide = name.startsWith("banner");
            BufferedImage img = new BufferedImage(wide ? 640 : 300, wide ? 320 : 400, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            mImages.put(name, png);
        }
        Reply reply = new Reply(200, png, "image/png");
        reply.headers.put("Cache-Control", "max-age=86400");
        return reply;
    }

    // ---------------------------------------------------------------- request / reply

    /** A 422 raised while reading the request. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    static final class Req {
        final String method, body, base;
        final Map<String, String> headers;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        String path;
        Matcher match;
        Data.Session session;

        Req(String method, Map<String, String> headers, String body, String rawQuery, String base) {
            this.method = method;
            this.headers = headers;
            this.body = body;
            this.base = base;
            parsePairs(rawQuery, query);
        }

        private static void parsePairs(String raw, Map<String, List<String>> into) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq), false), v = eq < 0 ? "" : decode(pair.substring(eq + 1), false);
                List<String> list = into.get(k);
                if (list == null) into.put(k, list = new ArrayList<>());
                list.add(v);
            }
        }

        void parseBody() {
            String b = body.trim();
            if (b.isEmpty()) return;
            if (b.startsWith("{")) {
                try {
                    json = JsonParser.parseString(b).getAsJsonObject();
                } catch (Exception e) {
                    throw new BadRequest("Malformed JSON body");
                }
            } else {
                Map<String, List<String>> pairs = new LinkedHashMap<>();
                parsePairs(b, pairs);
                for (Map.Entry<String, List<String>> e : pairs.entrySet()) form.put(e.getKey(), e.getValue().get(0));
            }
        }

        String group(int n) {
            return match.group(n);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        /** A parameter from the query, a form body or a top-level JSON body, in that order. */
        String param(String name) {
            if (q(name) != null) return q(name);
            if (form.containsKey(name)) return form.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        Data.User user() {
            return session == null ? null : session.user;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply ok(JsonElement json) {
            return json(200, json);
        }

        static Reply noContent() {
            return new Reply(204, new byte[0], "application/json");
        }

        /** An error body such as {"errors":"msg"}, {"errors":["msg"]} or {"error":"msg"}. */
        static Reply error(int status, String key, Object message) {
            return json(status, obj(key, message));
        }
    }

    // ---------------------------------------------------------------- JSON and paging helpers

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], tree(keyValues[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection || v instanceof Object[]) {
            JsonArray a = new JsonArray();
            for (Object x : v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v)) a.add(tree(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    /** One page of a list: page numbers start at 1, next_page is null on the last page. */
    static final class Page<T> {
        final List<T> items;
        final int number, totalPages;
        final Integer next, previous;

        Page(List<T> all, Req r, int size) {
            number = Math.max(1, r.intParam("page", 1));
            totalPages = (all.size() + size - 1) / size;
            int from = (number - 1) * size;
            items = from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
            next = number < totalPages ? number + 1 : null;
            previous = number > 1 ? number - 1 : null;
        }
    }
}
