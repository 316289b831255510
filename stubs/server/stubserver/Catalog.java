package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The catalog service the debug screen FmAutoloadListView reads (/rest/admin/m_index.php, told apart
 * by its route parameter): a login against the accounts this server knows, which hands out a token
 * and a session cookie, and the foods kept here, a page at a time, for that token and cookie.
 */
public class Catalog {

    public static final int PAGE_SIZE = 10;
    /** The foods' names, in page order (a run puts them here). */
    public final List<String> foods = new CopyOnWriteArrayList<>();
    /** token -> its session cookie */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final State state;

    public Catalog(StubServer server) {
        this.state = server.state;
        server.handle("/rest/admin/m_index.php", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.form(ex.getRequestURI().getRawQuery());
        params.putAll(StubServer.form(StubServer.readBody(ex)));
        String route = params.get("route");
        StubServer.log(ex.getRequestMethod() + " catalog " + params);
        if ("rest/m/common/login".equals(route)) {
            State.Account account = state.account(params.get("username"));
            if (account == null || !account.password.equals(params.get("password"))) {
                StubServer.send(ex, 200, null, "{\"error\":\"wrong username or password\"}");
                return;
            }
            String token = UUID.randomUUID().toString(), cookie = "session=" + UUID.randomUUID();
            sessions.put(token, cookie);
            StubServer.send(ex, 200, Map.of("Set-Cookie", cookie), Json.write(Map.of("token", token)));
        } else if ("rest/m/catalog/food".equals(route)) {
            String cookie = sessions.get(String.valueOf(params.get("token")));
            if (cookie == null || !cookie.equals(ex.getRequestHeaders().getFirst("Cookie"))) {
                StubServer.send(ex, 401, null, "[]");
                return;
            }
            List<Map<String, String>> page = new ArrayList<>();
            int from = (Integer.parseInt(params.get("page")) - 1) * PAGE_SIZE;
            for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, foods.size()); i++) {
                page.add(Map.of("name", foods.get(i)));
            }
            StubServer.send(ex, 200, null, Json.write(page));
        } else {
            StubServer.send(ex, 404, null, "");
        }
    }
}
