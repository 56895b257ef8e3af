// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the home-automation server (not the real server), for tests and for running the
 * app on this machine. It keeps a small home in memory (users, devices, zones, scenes, schedules,
 * templates, profiles, contacts, news, cameras, sensors, media engines) and answers every request
 * that ApiRequests builds from that state, in the formats the app parses;
 * commands change the state.
 * <p>
 * It listens on 127.0.0.1 only: on the front port (80 for the app) for the reachability probe
 * ({@code GET / HTTP/1.1}, any first line) and the discovery request, and on an API port, which
 * the discovery reply names as baseURI ({@code http://127.0.0.1:<port>}) and controlURI
 * ({@code <baseURI>/control}). Both ports serve {@code /api/<action>}. Its media engine of type 1
 * (KodiEngine) listens on a third port. It reports version 21; {@link #latestVersion} may be
 * changed by a test. Its uid is none of those the app lets through and its hashes never match,
 * so the app's server-lock check runs as written.
 * <p>
 * Start it with {@code main [frontPort [apiPort [enginePort]]]} (80, 8121, 8180), or from a test:
 * {@code new HawesStubServer(80, 0, 0).start()} (0 picks a free port), then {@code stop()}.
 */
public class HawesStubServer {
    public static final int VERSION = 21;
    public int latestVersion = 21;
    public final String uid = "5EC0A7E1-57A0-4D1E-9B00-00000000C0DE";
    public String serverName = "Stand-in Home";

    final int frontPort;
    final int apiPort;
    final int enginePort;
    HttpServer api;
    ServerSocket front;
    ExecutorService pool;
    /** The front port's accept loop; stop() waits for it, as its socket listens until it ends. */
    java.util.concurrent.Future<?> acceptLoop;

    public final SessionArea session = new SessionArea(this);
    public final HomeArea home = new HomeArea(this);
    public final DesignArea design = new DesignArea(this);
    public final InfoArea info = new InfoArea(this);
    public final MediaArea media = new MediaArea(this);
    public KodiEngine engine;
    final List<Area> areas = Arrays.<Area>asList(session, home, design, info, media);

    /**
     * Uploaded pictures by path (/images/name.png).
     */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    int imageCount = 0;

    /**
     * Actions answered without a signed-in user.
     */
    static final HashSet<String> OPEN = new HashSet<String>(Arrays.asList(
            "discoverSystem", "login", "updateServerName", "newsFeed", "cameraImage", "hashes"));

    public HawesStubServer(int frontPort, int apiPort, int enginePort) {
        this.frontPort = frontPort;
        this.apiPort = apiPort;
        this.enginePort = enginePort;
    }

    public static void main(String[] args) throws Exception {
        HawesStubServer server = new HawesStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                args.length > 1 ? Integer.parseInt(args[1]) : 8121, args.length > 2 ? Integer.parseInt(args[2]) : 8180);
        server.start();
        System.out.println("Hawes server stand-in: discovery on 127.0.0.1:" + server.frontPort() + ", server at " + server.baseUri()
                + ", media engine at http://127.0.0.1:" + server.enginePort() + " (users admin/admin, maria/maria1, guest/guest)");
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool();
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        api.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                Reply reply = route(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        });
        api.setExecutor(pool);
        api.start();
        engine = new KodiEngine(this, enginePort);
        engine.start(pool);
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress("127.0.0.1", frontPort));
        acceptLoop = pool.submit(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket socket = front.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serveFront(socket);
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        for (Area area : areas)
            area.seed();
    }

    public synchronized void stop() {
        try {
            if (front != null)
                front.close();
            if (acceptLoop != null)
                acceptLoop.get(2, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            // already closed
        }
        if (api != null)
            api.stop(0);
        if (engine != null)
            engine.stop();
        if (pool != null)
            pool.shutdownNow();
    }

    public int frontPort() {
        return front.getLocalPort();
    }

    public int apiPort() {
        return api.getAddress().getPort();
    }

    public int enginePort() {
        return engine.port();
    }

    public String baseUri() {
        return "http://127.0.0.1:" + apiPort();
    }

    public String controlUri() {
        return baseUri() + "/control";
    }

    /**
     * Keeps an uploaded picture and gives the address it is served at.
     */
    synchronized String keepImage(byte[] data) {
        String path = "/images/upload" + (++imageCount) + ".png";
        images.put(path, data);
        return baseUri() + path;
    }

    /**
     * The front port speaks just enough HTTP for the probe (a bare request line ended by "\n\r\n")
     * and for ordinary requests.
     */
    void serveFront(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            String first = readLine(in);
            if (first == null)
                return;
            int length = 0;
            String type = null;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String name = line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Length"))
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                if (name.equalsIgnoreCase("Content-Type"))
                    type = line.substring(colon + 1).trim();
            }
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0)
                    break;
                read += n;
            }
            String[] parts = first.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int question = target.indexOf('?');
            Reply reply = route(question < 0 ? target : target.substring(0, question), question < 0 ? null : target.substring(question + 1), type, body);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(reply.body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            line.write(c);
        if (c == -1 && line.size() == 0)
            return null;
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * One request, from either port.
     */
    synchronized Reply route(String path, String query, String contentType, byte[] body) {
        try {
            if (path.startsWith("/control/"))
                path = path.substring("/control".length());
            if (path.startsWith("/images/")) {
                // the app asks for a picture at a size as name.70x70.png: the uploaded picture is served
                byte[] image = images.get(path.replaceFirst("\\.[0-9]+x[0-9]+(\\.[^./]*)$", "$1"));
                return image == null ? Reply.picture(path) : new Reply(200, "image/png", image);
            }
            if (path.startsWith("/ws/imageresizer"))
                return Reply.picture(query == null ? path : query);
            if (!path.startsWith("/api/"))
                return Reply.text(serverName + " (Hawes server stand-in) version " + VERSION);
            Call call = new Call(path.substring("/api/".length()));
            parseQuery(call, query);
            parseBody(call, contentType, body);
            if (!OPEN.contains(call.action)) {
                call.user = session.signIn(call.get("username"), call.get("password"));
                if (call.user == null)
                    return Reply.xml(Row.error("ERR_INVALID_LOGIN", "ERR_INVALID_LOGIN"));
            }
            for (Area area : areas) {
                Reply reply = area.handle(call.action, call);
                if (reply != null)
                    return reply;
            }
            return Reply.xml(Row.error("ERR_UNKNOWN_ACTION", "Unknown action " + call.action));
        } catch (Exception e) {
            return Reply.xml(Row.error("ERR_SERVER", String.valueOf(e)));
        }
    }

    static void parseQuery(Call call, String query) throws Exception {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            call.add(name, value);
        }
    }

    /**
     * A multipart upload (its "file" part, other parts as parameters) or a form body.
     */
    static void parseBody(Call call, String contentType, byte[] body) throws Exception {
        if (body == null || body.length == 0)
            return;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "").split(";")[0].trim();
            byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<Integer>();
            for (int i = indexOf(body, marker, 0); i >= 0; i = indexOf(body, marker, i + marker.length))
                starts.add(i);
            for (int p = 0; p + 1 < starts.size(); p++) {
                int from = starts.get(p) + marker.length + 2;
                int to = starts.get(p + 1) - 2;
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (split < 0 || split > to)
                    continue;
                String headers = new String(body, from, split - from, StandardCharsets.ISO_8859_1);
                byte[] data = Arrays.copyOfRange(body, split + 4, to);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (name.equals("file") || headers.contains("filename="))
                    call.upload = data;
                else
                    call.add(name, new String(data, StandardCharsets.UTF_8));
            }
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (!text.trim().startsWith("{") && !text.trim().startsWith("["))
            parseQuery(call, text.trim());
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
