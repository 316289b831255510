package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers (the app API, the login SDK API, beacons and log posts): one HTTP server on
 * loopback that keeps its state in memory and answers from it. Every host the app names is pointed here by the
 * app's server setting (system property urs.server).
 */
public class StubServer {

    public final State state = new State();
    private final HttpServer server;
    /** The app API: endpoints are added to its routing table. */
    public final AppApi app;
    public final ToolsApi tools;
    /** The home, tool and settings pages' endpoints and files. */
    public final HomeApi home;
    /** The login SDK's API. */
    public final SdkApi sdk;
    /** The accounts' and the secure verification's endpoints, the SMS users send. */
    public final AccApi acc;
    /** QR login, login confirmation, the message center and the pushes. */
    public final PushApi push;
    /** The third-party sign-in services (WeChat, QQ, Weibo, Alipay). */
    public final SignIn signIn;
    /** The catalog service a debug screen reads. */
    public final Catalog catalog;
    /** The login SDK's requests whose path is blank (SdkApi). */
    HttpHandler blankPath;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::unknown);
        app = new AppApi(this);
        sdk = new SdkApi(this);
        tools = new ToolsApi(this);
        home = new HomeApi(this);
        acc = new AccApi(this);
        push = new PushApi(this);
        signIn = new SignIn(this);
        catalog = new Catalog(this);
    }

    /** Starts a server on the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    /** Routes requests whose path starts with prefix to handler. */
    public void handle(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's urs.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void unknown(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod()) && "/".equals(ex.getRequestURI().getPath()) && blankPath != null) {
            blankPath.handle(ex);
            return;
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
        readBody(ex);
        send(ex, 404, null, "");
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    public static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A query or form body's fields, decoded. */
    public static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, Map<String, String> headers, String body) throws IOException {
        if (headers != null) {
            headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        log("listening on " + s.url() + " (start the app with -Durs.server=" + s.url() + ")");
    }
}
