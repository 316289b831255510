package stubserver;

import stubserver.AppApi.Call;
import stubserver.AppApi.Reply;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * The app API of QR login, login confirmation and the message center, and the server's pushes. It
 * knows the products a QR code may log in to, those login protection covers (/api/qr/queryProduct),
 * and issues their QR codes
 * ({@link #issueQrCode}; the SDK's QR endpoints confirm them in {@link State#qrSessions}); it takes
 * the answers to logins waiting for confirmation (/api/loginp/confirmLogin, the waiting logins
 * being HomeApi's); it keeps each account's messages and hands them out by page
 * (/api/msgCenter/...). When something happens that the app hears of by push (a login on another
 * device, a kick-off, a new message) it pushes to the devices the account is used on, through the
 * push stand-in ({@link MiPushClient#push}); a device is the alias (the BizInfo appId) of an app
 * that asked for the account's messages.
 */
public class PushApi {

    /** The push types the app's PushHandlerPicker tells apart. */
    public static final int LOGIN_CONFIRM = 1, KICK_OFF = 2, MESSAGE = 3, LOGIN_NOTICE = 4, ABNORMAL_LOGIN_NOTICE = 5;
    private static final int PAGE_SIZE = 10;

    private final State state;
    private final HomeApi home;
    private final String url;
    private final AtomicLong lastTime = new AtomicLong();
    /** Account name -> its messages, oldest first. */
    public final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** Account name -> the push aliases of the devices it is used on. */
    public final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** Login uuid -> "confirm:" or "cancel:" and the account that answered. */
    public final Map<String, String> loginAnswers = new ConcurrentHashMap<>();
    /** Every push sent, as the push stand-in got it. */
    public final List<MiPushMessage> sent = new CopyOnWriteArrayList<>();

    public PushApi(StubServer server) {
        this.state = server.state;
        this.home = server.home;
        this.url = server.url();
        AppApi app = server.app;
        app.route("/api/qr/queryProduct", this::queryProduct);
        app.route("/api/loginp/confirmLogin", this::confirmLogin);
        app.route("/api/msgCenter/checkUnpulledMsg", this::checkUnpulled);
        app.route("/api/msgCenter/getHistoryMsgList", call -> messageList(call, true));
        app.route("/api/msgCenter/getUpdatedMsgList", call -> messageList(call, false));
        server.handle("/push/product/", ex -> {
            StubServer.readBody(ex);
            byte[] png = productImage();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
    }

    /** The text of a new QR code a product's login page shows: its product (p) and session (uuid). */
    public String issueQrCode(String product) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        state.qrSessions.put(uuid, new State.QrSession(product));
        return "https://qr.accounts.example/login?p=" + product + "&uuid=" + uuid;
    }

    /**
     * Another device logs the account in to a product. With the product's login protection on,
     * the login waits for the app's confirmation; otherwise it is served and, with the login
     * notice on, the app hears of it. Returns the waiting login's uuid, or null.
     */
    public String loginElsewhere(String username, String product, String location, boolean abnormal) {
        State.Account account = state.account(username);
        Security s = account.security;
        String productName = Security.productName(product);
        if (Boolean.TRUE.equals(s.protection.get(product))) {
            String uuid = home.requestLogin(username, product, productName);
            push(username, LOGIN_CONFIRM, home.pendingLogins.get(username).get(uuid), "登录确认", productName + "正在请求登录");
            return uuid;
        }
        s.recordLogin(product, productName, location, abnormal);
        if (s.loginNotice) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("usernameMd5", AccApi.ssn(username));
            body.put("hiddenUsername", username);
            body.put("loginTime", System.currentTimeMillis());
            body.put("loginProduct", productName);
            body.put("encryptedProduct", product);
            body.put("loginLocation", location);
            body.put("loginDevice", "Web");
            body.put("abnormalReason", abnormal ? Collections.singletonList("location") : Collections.emptyList());
            push(username, abnormal ? ABNORMAL_LOGIN_NOTICE : LOGIN_NOTICE, body, "登录提醒", "帐号在" + location + "登录" + productName);
        }
        return null;
    }

    /** Ends the account's logins everywhere and tells its devices. */
    public void kickOff(String username, String message) {
        state.tokens.values().removeIf(username::equals);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("userName", AccApi.ssn(username));
        body.put("message", message);
        push(username, KICK_OFF, body, "下线通知", message);
    }

    /**
     * A new message for the account: "text" shows its content, "html5" opens the url; it is kept
     * for the message center and pushed.
     */
    public Map<String, Object> addMessage(String username, String title, String content, String action, String link) {
        Map<String, Object> intent = new LinkedHashMap<>();
        intent.put("action", action);
        if (link != null) {
            intent.put("args", Collections.singletonMap("url", link));
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("usernameMd5", AccApi.ssn(username));
        message.put("iconUrl", url + "/push/product/message.png");
        message.put("title", title);
        message.put("content", content);
        message.put("intent", intent);
        message.put("sendTime", nextTime());
        message.put("pulled", false);
        messages.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>()).add(message);
        push(username, MESSAGE, message, title, content);
        return message;
    }

    /** An operations notice: a notification the push service shows; tapping it opens the app. */
    public void sendOpMessage(String username, String title, String description) {
        for (String alias : devicesOf(username)) {
            MiPushMessage message = message(title, description);
            message.setPassThrough(0);
            deliver(alias, message);
        }
    }

    /** A pass-through push of any type to the account's devices. */
    public void push(String username, int type, Object body, String title, String description) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("pushType", type);
        head.put("createTime", System.currentTimeMillis());
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("head", head);
        content.put("body", body);
        for (String alias : devicesOf(username)) {
            MiPushMessage message = message(title, description);
            message.setContent(Json.write(content));
            message.setPassThrough(1);
            deliver(alias, message);
        }
    }

    private MiPushMessage message(String title, String description) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("m" + nextTime());
        message.setTitle(title);
        message.setDescription(description);
        return message;
    }

    private void deliver(String alias, MiPushMessage message) {
        boolean delivered = MiPushClient.push(alias, message);
        StubServer.log("push to " + alias + (delivered ? ": " : " (no such device): ") + message);
        sent.add(message);
    }

    private Set<String> devicesOf(String username) {
        Set<String> aliases = devices.get(username);
        return aliases == null ? Collections.emptySet() : aliases;
    }

    /** Strictly increasing times, so two messages never share an id (usernameMd5;sendTime). */
    private long nextTime() {
        return lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    private Reply queryProduct(Call call) {
        String product = call.param("pd");
        if (!Security.productKeys().contains(product)) {
            return Reply.error(401, "不支持的二维码");
        }
        return Reply.ok().put("pd", product).put("pdText", Security.productName(product)).put("imgUrl", url + "/push/product/" + product + ".png");
    }

    private Reply confirmLogin(Call call) {
        State.Account account = call.account();
        if (account == null) {
            return Reply.error(403, "登录已失效，请重新登录").put("text", "登录已失效，请重新登录");
        }
        if (ToolsApi.isMobileAccount(account)) {
            return Reply.error(457, "手机帐号暂不支持登录保护");
        }
        Map<String, Map<String, Object>> waiting = home.pendingLogins.get(account.username);
        String uuid = call.param("uuid");
        Map<String, Object> login = waiting == null || uuid == null ? null : waiting.remove(uuid);
        if (login == null) {
            return Reply.error(410, "该登录请求已失效");
        }
        boolean cancel = Boolean.TRUE.equals(call.body.get("cancel"));
        loginAnswers.put(uuid, (cancel ? "cancel:" : "confirm:") + account.username);
        if (!cancel) {
            account.security.recordLogin(String.valueOf(login.get("pd")), String.valueOf(login.get("pdText")), "异地", false);
        }
        return Reply.ok();
    }

    /** Whether a message of the accounts the app lists was never handed out. */
    private Reply checkUnpulled(Call call) {
        boolean unpulled = false;
        for (String username : listedAccounts(call)) {
            for (Map<String, Object> message : messages.getOrDefault(username, Collections.emptyList())) {
                unpulled |= !Boolean.TRUE.equals(message.get("pulled"));
            }
        }
        return Reply.ok().put("haveUnpulledMsg", unpulled);
    }

    /**
     * Each account names the send time it has: history pages go back from it (the newest first
     * from 0), updates come after it. The messages handed out count as pulled from then on.
     */
    @SuppressWarnings("unchecked")
    private Reply messageList(Call call, boolean history) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<String> known = new ArrayList<>();
        Object infos = call.body.get("userMsgInfoList");
        for (Object info : infos instanceof List ? (List<Object>) infos : Collections.emptyList()) {
            Map<String, Object> m = (Map<String, Object>) info;
            String username = accountOfSsn(m.get("usernameMd5"));
            if (username == null) {
                continue;
            }
            noteDevice(call, username);
            known.add(AccApi.ssn(username));
            long from = m.get("sendTime") instanceof Number ? ((Number) m.get("sendTime")).longValue() : 0;
            for (Map<String, Object> message : messages.getOrDefault(username, Collections.emptyList())) {
                long time = ((Number) message.get("sendTime")).longValue();
                if (history ? from == 0 || time < from : time > from) {
                    found.add(message);
                }
            }
        }
        found.sort((a, b) -> Long.compare(((Number) b.get("sendTime")).longValue(), ((Number) a.get("sendTime")).longValue()));
        boolean more = history && found.size() > PAGE_SIZE;
        if (more) {
            found = found.subList(0, PAGE_SIZE);
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> message : found) {
            page.add(new LinkedHashMap<>(message));
            message.put("pulled", true);
        }
        return Reply.ok().put("usernameMd5List", known).put("msgList", page).put("hasNextPage", more);
    }

    /** The accounts a message request lists; the calling device is noted as theirs. */
    @SuppressWarnings("unchecked")
    private List<String> listedAccounts(Call call) {
        List<String> names = new ArrayList<>();
        Object infos = call.body.get("userMsgInfoList");
        for (Object info : infos instanceof List ? (List<Object>) infos : Collections.emptyList()) {
            String username = accountOfSsn(((Map<String, Object>) info).get("usernameMd5"));
            if (username != null) {
                noteDevice(call, username);
                names.add(username);
            }
        }
        return names;
    }

    /** The name of the account the app knows by this ssn, null for none. */
    private String accountOfSsn(Object ssn) {
        for (String username : state.accounts.keySet()) {
            if (AccApi.ssn(username).equals(ssn)) {
                return username;
            }
        }
        return null;
    }

    private void noteDevice(Call call, String username) {
        String alias = call.biz.get("appId");
        if (alias != null) {
            devices.computeIfAbsent(username, k -> ConcurrentHashMap.newKeySet()).add(alias);
        }
    }

    private static byte[] productImage() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x43A047);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
