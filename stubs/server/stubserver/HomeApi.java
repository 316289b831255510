package stubserver;

import stubserver.AppApi.Reply;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The app API of the home, tool and settings pages: the app's remote switches (/api/appConfig), the
 * tool tab's banners (/api/appBanner), the logins on other devices that wait for the app's
 * confirmation (/api/loginp/getUserLoginPushMsg), the discovery tab's help pages (/faq/) and the
 * files the banner and the update check point at (the banner image, the update package).
 */
public class HomeApi {

    /** The switches /api/appConfig hands out (AppProperties). */
    public volatile int directLoginStatus = 1;
    public volatile int oneClickLoginStatus = 1;
    public volatile boolean loginProtectTopBar = true;
    public volatile boolean loginProtectFunction = true;
    /** The tool tab's banners: {imageUrl, link}. */
    public final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();
    /** Logins on other devices waiting for confirmation: account name -> (uuid -> the login). */
    public final Map<String, Map<String, Map<String, Object>>> pendingLogins = new ConcurrentHashMap<>();
    /** The update package the update check offers (served at /home/urs-am.apk); null: none. */
    public volatile byte[] updatePackage;

    private final State state;
    private final String url;

    public HomeApi(StubServer server) {
        this.state = server.state;
        this.url = server.url();
        AppApi app = server.app;
        app.route("/api/appConfig", call -> Reply.ok().put("directLoginStatus", directLoginStatus)
                .put("oneClickLoginStatus", oneClickLoginStatus)
                .put("loginProtectToolboxTopBarDisplay", loginProtectTopBar)
                .put("loginProtectToolboxFunctionDisplay", loginProtectFunction));
        app.route("/api/appBanner", call -> Reply.ok().put("banners", new ArrayList<>(banners)));
        app.route("/api/loginp/getUserLoginPushMsg", this::pendingLogin);

        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("imageUrl", server.url() + "/home/banner.png");
        banner.put("link", server.url() + "/home/banner.html");
        banners.add(banner);
        server.handle("/home/banner.png", ex -> sendFile(ex, "image/png", bannerImage()));
        server.handle("/home/banner.html", ex -> StubServer.send(ex, 200, null, "<html><body>Banner</body></html>"));
        server.handle("/faq/", ex -> {
            StubServer.readBody(ex);
            StubServer.send(ex, 200, null, "<html><body><h1>FAQ</h1><a href=\"" + server.url() + "/faq/p1.html\">帐号安全</a></body></html>");
        });
        app.releaseUrl = server.url() + "/home/urs-am.apk";
        server.handle("/home/urs-am.apk", ex -> sendFile(ex, "application/vnd.android.package-archive", updatePackage));
    }

    /**
     * A product login on another device for the account, waiting for the app to confirm it; the
     * app knows the account by its ssn, the product's image is PushApi's.
     */
    public String requestLogin(String username, String product, String productName) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("userName", AccApi.ssn(username));
        login.put("pd", product);
        login.put("pdText", productName);
        login.put("uuid", uuid);
        login.put("imgUrl", url + "/push/product/" + product + ".png");
        pendingLogins.computeIfAbsent(username, k -> new ConcurrentHashMap<>()).put(uuid, login);
        return uuid;
    }

    /** The first login waiting for one of the email accounts the request names by token; none: an empty answer. */
    @SuppressWarnings("unchecked")
    private Reply pendingLogin(AppApi.Call call) {
        Object list = call.body.get("loginInfoList");
        if (list instanceof List) {
            for (Object info : (List<Object>) list) {
                Object token = info instanceof Map ? ((Map<String, Object>) info).get("token") : null;
                State.Account account = state.accountOfToken(token == null ? null : token.toString());
                Map<String, Map<String, Object>> waiting = account == null ? null : pendingLogins.get(account.username);
                if (waiting != null && !waiting.isEmpty()) {
                    Reply reply = Reply.ok();
                    reply.fields.putAll(waiting.values().iterator().next());
                    return reply;
                }
            }
        }
        return Reply.ok();
    }

    /** The file with its length; 404 when there is none. */
    private static void sendFile(HttpExchange ex, String type, byte[] bytes) throws IOException {
        StubServer.log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (bytes == null ? 404 : bytes.length + " bytes"));
        StubServer.readBody(ex);
        if (bytes == null) {
            StubServer.send(ex, 404, null, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] bannerImage() throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
