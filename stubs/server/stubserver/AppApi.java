package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own API (api.example), answered as the app's PrimaryResponseReader reads it: a RetCode
 * header, a SessionId header where an endpoint issues one, and a flat JSON body with retCode,
 * message and the response class's fields (for 6xx: RespSafeVerify's fields). Requests are POSTs
 * of a JSON body; the BizInfo header (token, sessionId) and App-Local-Header (the account's name)
 * say whose they are. Keeps the app info the app reports at start; takes the device beacon and the
 * behaviour log posts, and ignores them.
 * <p>
 * Endpoints sit in a routing table, path to {@link Endpoint}: add one with {@link #route}.
 */
public class AppApi implements HttpHandler {

    /** Computes the reply to one call from the call and the server's state. */
    public interface Endpoint {
        Reply answer(Call call) throws Exception;
    }

    /** One request to the app API. */
    public static class Call {
        public final State state;
        public final String path;
        /** The BizInfo header's parts: token, sessionId, userType, appId, appVersion... */
        public final Map<String, String> biz = new HashMap<>();
        /** App-Local-Header: the name of the account the app sends the request for ("" if none). */
        public final String ssn;
        /** The JSON body's fields. */
        public final Map<String, Object> body;

        Call(State state, HttpExchange ex, String body) {
            this.state = state;
            this.path = ex.getRequestURI().getPath();
            String info = ex.getRequestHeaders().getFirst("BizInfo");
            if (info != null) {
                for (String part : info.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        biz.put(part.substring(0, eq), part.substring(eq + 1));
                    }
                }
            }
            String local = ex.getRequestHeaders().getFirst("App-Local-Header");
            this.ssn = local == null ? "" : local;
            this.body = Json.object(body);
        }

        /** A body field as text, null when absent. */
        public String param(String name) {
            Object v = body.get(name);
            return v == null ? null : String.valueOf(v);
        }

        /** The account the request's token, else its session, belongs to; null when neither is known. */
        public State.Account account() {
            State.Account account = state.accountOfToken(biz.get("token"));
            if (account == null) {
                String sessionId = biz.get("sessionId");
                account = sessionId == null ? null : state.account(state.sessions.get(sessionId));
            }
            return account;
        }
    }

    /** A reply: its RetCode, the body's fields and an optional SessionId header. */
    public static class Reply {
        public final int retCode;
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public String sessionId;

        public Reply(int retCode, String message) {
            this.retCode = retCode;
            fields.put("retCode", retCode);
            if (message != null) {
                fields.put("message", message);
            }
        }

        public static Reply ok() {
            return new Reply(200, "ok");
        }

        public static Reply error(int retCode, String message) {
            return new Reply(retCode, message);
        }

        /**
         * "Verify first" (601-699, RespSafeVerify): retCode picks the verification page, verifyStr is
         * what it shows (mibaoVerifyStr); add mibaoState, smsSent or verifyInfoList with put.
         */
        public static Reply verify(int retCode, String verifyStr) {
            return new Reply(retCode, "verify first").put("mibaoVerifyStr", verifyStr);
        }

        /** Adds a body field; a null value is left out. */
        public Reply put(String name, Object value) {
            if (value != null) {
                fields.put(name, value);
            }
            return this;
        }

        public Reply session(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }

    private final State state;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();

    /** The announcement the home page shows (null or empty: none) and the link it opens. */
    public volatile String announcement = "Stand-in server: all requests go to this machine.";
    public volatile String announcementLink;
    /** The newest release the update check offers; upType 1 is an optional update, others forced. */
    public volatile int releaseCode = 22102001;
    public volatile String releaseVersion = "1.6.9";
    public volatile String releaseNotes = "修复已知问题，提升帐号安全检查的速度。";
    public volatile String releaseUrl;
    public volatile int releaseType = 1;
    /** The app info reports (/api/app/reportAppInfo): each one's BizInfo parts and account (ssn). */
    public final List<Map<String, String>> appInfoReports = new CopyOnWriteArrayList<>();
    /** The bodies of the event log posts (/customers/access), as they came. */
    public final List<String> logPosts = new CopyOnWriteArrayList<>();

    public AppApi(StubServer server) {
        this.state = server.state;
        server.handle("/api/", this);
        route("/api/appAnnouncement", call -> Reply.ok().put("content", announcement).put("link", announcementLink));
        route("/api/app/getCurVersion", this::curVersion);
        route("/api/app/reportAppInfo", call -> {
            Map<String, String> report = new LinkedHashMap<>(call.biz);
            report.put("ssn", call.ssn);
            appInfoReports.add(report);
            return Reply.ok();
        });
        // the device beacon (GET with the device info as query) and the behaviour log posts
        server.handle("/urs/__utm.gif", ex -> accept(ex, ""));
        server.handle("/customers/access", ex -> {
            logPosts.add(StubServer.readBody(ex));
            StubServer.send(ex, 200, null, "{\"result\":201}");
        });
    }

    /** Adds or replaces the endpoint for a path. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The endpoint of a path, null when none. */
    public Endpoint endpoint(String path) {
        return routes.get(path);
    }

    private Reply curVersion(Call call) {
        Object code = call.body.get("versionCode");
        boolean newer = code instanceof Number && ((Number) code).intValue() < releaseCode;
        return Reply.ok().put("hasUpdate", newer).put("versionCode", releaseCode).put("appVersion", releaseVersion)
                .put("description", releaseNotes).put("url", releaseUrl).put("upType", releaseType);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = StubServer.readBody(ex);
        String path = ex.getRequestURI().getPath();
        Endpoint endpoint = routes.get(path);
        if (endpoint == null) {
            StubServer.log(ex.getRequestMethod() + " " + path + " " + body + " -> 404");
            StubServer.send(ex, 404, null, "");
            return;
        }
        Call call = new Call(state, ex, body);
        Reply reply;
        try {
            reply = endpoint.answer(call);
        } catch (Exception e) {
            StubServer.log(path + " failed: " + e);
            StubServer.send(ex, 500, null, String.valueOf(e));
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("RetCode", String.valueOf(reply.retCode));
        if (reply.sessionId != null) {
            headers.put("SessionId", reply.sessionId);
        }
        headers.put("Content-Type", "application/json; charset=utf-8");
        String json = Json.write(reply.fields);
        StubServer.log(path + " " + call.biz + " ssn=" + call.ssn + " " + body + " -> " + reply.retCode + " " + json);
        StubServer.send(ex, 200, headers, json);
    }

    private static void accept(HttpExchange ex, String reply) throws IOException {
        StubServer.log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " (accepted, ignored)");
        StubServer.readBody(ex);
        StubServer.send(ex, 200, null, reply);
    }
}
