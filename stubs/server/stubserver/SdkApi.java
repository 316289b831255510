package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.netease.nis.captcha.Captcha;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login SDK's API (/uns/...), answered as the SDK (com.netease.urs.ext.http) reads it. A request's
 * fields are in p1: hex of the SM4/CBC encryption of its JSON; the SM4 key and iv are in p2: hex of the
 * Base64 RSA encryption of {"smkey","smIv"} with the server's public key, whose private half this server
 * holds (stubs/keys/server_private.key; the app's assets hold the public half). p1 and p2 come as HTTP
 * headers (or body fields). Replies are {"result":200,"enc":false,"data":...} or an error result that the
 * SDK maps per path (loginapi.util.ServiceCodeConvert). Blank keys (the password, the captcha validate)
 * are read as blank; requests whose path is blank come to "/" and are told apart by their fields. Also takes
 * the SDK's device report and ignores it. SMS codes are printed and kept in the state; past SMS_LIMIT codes a
 * mobile must send an SMS up (a run puts it in State.upSms). After 3 wrong passwords a mail login needs a
 * captcha; a mail login protected for its product needs the safe mobile's second check on a new device. QR
 * logins confirm the QR sessions the server issued (State.qrSessions, PushApi.issueQrCode); third-party
 * sign-ins exchange what SignIn handed out for an account.
 */
public class SdkApi implements HttpHandler {

    interface Endpoint {
        Object answer(Map<String, Object> fields) throws Reject;
    }

    /** An error result for the request, with the data the SDK reads on some results (12010, 12020, 12040). */
    static class Reject extends Exception {
        final int result;
        final Object data;

        Reject(int result, String msg) {
            this(result, msg, null);
        }

        Reject(int result, String msg, Object data) {
            super(msg);
            this.result = result;
            this.data = data;
        }
    }

    /** The number that up-SMS go to; the codes a mobile is sent before it must send one up itself. */
    static final String UP_NUMBER = "10690000000";
    static final int SMS_LIMIT = 5;

    private final State state;
    private final PrivateKey serverKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    /** The fields of each request it could read, as they came. */
    public final List<Map<String, Object>> requests = new CopyOnWriteArrayList<>();

    public SdkApi(StubServer server) {
        this.state = server.state;
        this.serverKey = loadServerKey();
        routes.put("/uns/sdk/app/v1/ini", f -> init());
        routes.put("/uns/dv/v1/dq", this::deviceId);
        routes.put("/uns/sdk/login/mail/pwd/v1/login", this::mailLogin);
        routes.put("/uns/sdk/login/mob/sms/v1/send", this::sendSms);
        routes.put("/uns/sdk/login/mob/sms/v1/login", this::smsLogin);
        routes.put("/uns/sdk/login/mob/sms/v1/check", this::upSmsLogin);
        routes.put("/uns/sdk/tk/v1/exTk", this::exchangeTicket);
        routes.put("/uns/sdk/tk/v1/loginout", this::logout);
        routes.put("/uns/sdk/login/qr/v1/qrCheck", this::qrCheck);
        routes.put("/uns/sdk/login/qr/v1/qrnotify", this::qrNotify);
        routes.put("/uns/sdk/login/qr/v1/notify", this::qrNotify);
        routes.put("/", this::blankPath);
        routes.put("/uns/sdk/tk/v1/check", this::checkToken);
        routes.put("/uns/sdk/reg/mob/v1/register", this::register);
        routes.put("/uns/sdk/reg/mob/v1/up/register", this::upRegister);
        routes.put("/uns/sdk/login/mail/pwd/v1/send", this::sendSecondCheckCode);
        routes.put("/uns/sdk/login/mail/pwd/v1/verify", this::secondCheck);
        routes.put("/uns/sdk/login/oauth/v1/login", this::oauthLogin);
        server.handle("/uns/", this);
        server.blankPath = this;
        server.handle("/collect/__utm.gif", ex -> {
            StubServer.log("POST /collect/__utm.gif (device report, ignored)");
            StubServer.readBody(ex);
            StubServer.send(ex, 200, null, "");
        });
    }

    private static PrivateKey loadServerKey() {
        try {
            byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(new File("stubs/keys/server_private.key").toPath()));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/keys/server_private.key (run from the project directory)", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> body = Json.object(StubServer.readBody(ex));
        Endpoint endpoint = routes.get(path);
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> fields = null;
        try {
            if (endpoint == null) {
                throw new Reject(15004, "unknown path");
            }
            fields = read(ex, body);
            requests.add(fields);
            reply.put("result", 200);
            reply.put("enc", false);
            reply.put("data", endpoint.answer(fields));
        } catch (Reject r) {
            reply.put("result", r.result);
            reply.put("msg", r.getMessage());
            if (r.data != null) {
                reply.put("data", r.data);
            }
        }
        String json = Json.write(reply);
        StubServer.log("POST " + path + " " + (fields == null ? body : fields) + " -> " + json);
        StubServer.send(ex, 200, Map.of("Content-Type", "application/json; charset=utf-8"), json);
    }

    /** The request's fields: p1 decrypted with the key and iv from p2. */
    private Map<String, Object> read(HttpExchange ex, Map<String, Object> body) throws Reject {
        try {
            String p1 = param(ex, body, "p1");
            String p2 = param(ex, body, "p2");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, serverKey);
            String wrapped = new String(hex(p2), StandardCharsets.UTF_8);
            Map<String, Object> keys = Json.object(new String(rsa.doFinal(Base64.getMimeDecoder().decode(wrapped)), StandardCharsets.UTF_8));
            Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", new BouncyCastleProvider());
            sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex((String) keys.get("smkey")), "SM4"),
                    new IvParameterSpec(hex((String) keys.get("smIv"))));
            Map<String, Object> fields = Json.object(new String(sm4.doFinal(hex(p1)), StandardCharsets.UTF_8));
            // a passed captcha's validate, under a blank key in the body
            if (body.containsKey("")) {
                fields.put("validate", body.get(""));
            }
            return fields;
        } catch (Exception e) {
            throw new Reject(15004, "cannot read the request: " + e);
        }
    }

    private static String param(HttpExchange ex, Map<String, Object> body, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v != null ? v : (String) body.get(name);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String text(Map<String, Object> fields, String name) {
        Object v = fields.get(name);
        return v == null ? null : String.valueOf(v);
    }

    /** Requests other than init and the device id must carry an app id this server gave out. */
    private void checkApp(Map<String, Object> fields) throws Reject {
        if (!state.appIds.contains(String.valueOf(fields.get("appId")))) {
            throw new Reject(12025, "unknown appId, init again");
        }
    }

    private Object init() {
        String appId = "app" + newId(8);
        state.appIds.add(appId);
        return Map.of("appId", appId);
    }

    private Object deviceId(Map<String, Object> fields) {
        String unique = String.valueOf(fields.get("uniqueId"));
        return Map.of("deviceId", state.devices.computeIfAbsent(unique, u -> "dv" + newId(12)));
    }

    private Map<String, Object> login(State.Account account, String token, Map<String, Object> fields) {
        String product = String.valueOf(fields.get("product"));
        account.security.recordLogin(product, Security.productName(product), "本机", false);
        return login(account, token);
    }

    private Map<String, Object> login(State.Account account, String token) {
        state.tokens.put(token, account.username);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", account.username);
        data.put("aliasuser", account.username);
        data.put("token", token);
        data.put("flagPass", account.password != null);
        return data;
    }

    /** The password field holds the password (at most its first 16 characters) or the MD5 of that. */
    private Object mailLogin(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        State.Account account = state.account(text(fields, "username"));
        if (account == null) {
            throw new Reject(12009, "帐号不存在");
        }
        checkPassword(account, fields, true);
        checkLock(account, 12002);
        // login protection on for the product: a device new to the account needs the safe mobile's check
        String device = text(fields, "uniqueId");
        if (Boolean.TRUE.equals(account.security.protection.get(text(fields, "product")))
                && account.security.mobile != null && !account.devices.contains(device)) {
            String ticket = newId(16);
            state.secondChecks.put(ticket, new String[]{account.username, device});
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mobile", Security.maskMobile(account.security.mobile));
            data.put("ticket", ticket);
            data.put("upMsg", askUpSms(account.security.mobile));
            data.put("upNum", UP_NUMBER);
            throw new Reject(12040, "新设备登录需要安全手机验证", data);
        }
        return login(account, newId(16), fields);
    }

    /**
     * The password field holds the password (a mail login's at most its first 16 characters) or the MD5 of
     * that. After 3 wrong passwords in a row the account's mail logins need a passed captcha first (12010).
     * The mobile login's SDK sends a captcha's validate as an HTTP header with a blank name, which HTTP
     * can't carry, so that login is asked for none.
     */
    private void checkPassword(State.Account account, Map<String, Object> fields, boolean mail) throws Reject {
        if (mail && state.failedLogins.getOrDefault(account.username, 0) >= 3 && !Captcha.VALIDATE.equals(fields.get("validate"))) {
            throw new Reject(12010, "需要图形验证码", Map.of("captchaType", "1"));
        }
        String given = text(fields, "");
        String password = !mail || account.password == null || account.password.length() <= 16 ? account.password : account.password.substring(0, 16);
        // an account registered through the SDK holds its password's MD5
        if (given == null || password == null || !(given.equals(password) || given.equalsIgnoreCase(md5(password)) || md5(given).equalsIgnoreCase(password))) {
            state.failedLogins.merge(account.username, 1, Integer::sum);
            throw new Reject(12001, "帐号或密码错误");
        }
        state.failedLogins.remove(account.username);
    }

    /** An account its owner locked (the lock tool) logs in nowhere and gets no web ticket: the SDK's 422. */
    private static void checkLock(State.Account account, int result) throws Reject {
        if (account != null && account.security.isLocked()) {
            throw new Reject(result, "帐号已锁定");
        }
    }

    /** The text the mobile must send up to UP_NUMBER. */
    private String askUpSms(String mobile) {
        return state.upSmsAsked.computeIfAbsent(mobile, m -> "YZ" + String.format("%06d", random.nextInt(1000000)));
    }

    /** Whether the mobile sent up the text asked of it; that text is then used up. */
    private boolean upSmsReceived(String mobile) {
        String asked = mobile == null ? null : state.upSmsAsked.get(mobile);
        if (asked == null || !asked.equals(state.upSms.get(mobile))) {
            return false;
        }
        state.upSmsAsked.remove(mobile);
        state.upSms.remove(mobile);
        return true;
    }

    /**
     * Sends the mobile a code and answers "sent"; past SMS_LIMIT codes since its last login, answers the
     * text it must send up instead.
     */
    private Map<String, Object> sendCode(String mobile) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (state.smsSent.merge(mobile, 1, Integer::sum) > SMS_LIMIT) {
            data.put("needUpMessage", true);
            data.put("upMessage", askUpSms(mobile));
            data.put("upCode", UP_NUMBER);
            return data;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(mobile, code);
        StubServer.log("SMS to " + mobile + ": " + code);
        data.put("needUpMessage", false);
        return data;
    }

    private Object sendSms(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        if (mobile == null || mobile.isEmpty()) {
            throw new Reject(15004, "请输入手机号");
        }
        Map<String, Object> sent = sendCode(mobile);
        if (Boolean.TRUE.equals(sent.get("needUpMessage"))) {
            throw new Reject(12020, "验证码发送次数过多，请发送短信验证", sent);
        }
        return sent;
    }

    /** A right code logs the mobile in, making its account on first login. */
    private Object smsLogin(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        String code = text(fields, "smsCode");
        if (mobile == null || code == null || !code.equals(state.smsCodes.get(mobile))) {
            throw new Reject(12021, "短信验证码错误");
        }
        state.smsCodes.remove(mobile);
        return mobileLogin(mobile, fields);
    }

    /** Login by the SMS this server asked the mobile to send up. */
    private Object upSmsLogin(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        if (!upSmsReceived(mobile)) {
            throw new Reject(12022, "尚未收到" + mobile + "发送的短信");
        }
        return mobileLogin(mobile, fields);
    }

    private Object mobileLogin(String mobile, Map<String, Object> fields) throws Reject {
        state.smsSent.remove(mobile);
        State.Account account = state.accounts.computeIfAbsent(mobile, m -> new State.Account(m, null));
        checkLock(account, 12013);
        Map<String, Object> data = login(account, "yd_" + newId(16), fields);
        data.put("verify_time", System.currentTimeMillis());
        data.put("product", fields.get("product"));
        return data;
    }

    private Object exchangeTicket(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String username = state.tokens.get(String.valueOf(fields.get("token")));
        if (username == null) {
            throw new Reject(12029, "登录状态已失效，请重新登录");
        }
        checkLock(state.account(username), 12002);
        String ticket = newId(16);
        state.tickets.put(ticket, username);
        return Map.of("ticket", ticket);
    }

    /** Ends the token's login; a request without a token has nothing to end. */
    private Object logout(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String token = text(fields, "token");
        if (token != null && state.tokens.remove(token) == null) {
            throw new Reject(12029, "登录状态已失效，请重新登录");
        }
        return Map.of();
    }

    /** A QR session this server issued and no account has confirmed yet, else the result. */
    private State.QrSession qrSession(Map<String, Object> fields, int result) throws Reject {
        State.QrSession session = state.qrSessions.get(String.valueOf(fields.get("uuid")));
        if (session == null || session.confirmedBy != null) {
            throw new Reject(result, "二维码已过期");
        }
        return session;
    }

    /**
     * A QR code that is a link: its session's product and uuid, as the SDK then reads the QR code from
     * this reply (the uuid under its blank key).
     */
    private Object qrCheck(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        State.QrSession session = qrSession(fields, 12044);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qrProduct", session.product);
        data.put("", fields.get("uuid"));
        return data;
    }

    /** optflag -1 checks a QR session for the token's account, 0 and then 9 confirm it. */
    private Object qrNotify(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String token = text(fields, "token");
        State.Account account = state.accountOfToken(token);
        if (account == null) {
            throw new Reject(12043, "登录状态已失效，请重新登录");
        }
        checkLock(account, 12002);
        State.QrSession session = qrSession(fields, 12004);
        if ("9".equals(text(fields, "optflag"))) {
            session.confirmedBy = account.username;
            account.security.recordLogin(session.product, Security.productName(session.product), "本机", false);
            StubServer.log("QR login to " + session.product + " confirmed by " + account.username);
        }
        return login(account, token);
    }

    /**
     * The requests whose path the SDK leaves blank, told apart by their fields: with a password, the mobile +
     * password login; a mobile alone is both the account check and the registration code's request (they send
     * the same fields), so the reply answers both: whether an account exists and, for a mobile without one,
     * that a code was sent to it.
     */
    private Object blankPath(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        if (mobile == null || !mobile.matches("\\+?[\\d-]+")) {
            throw new Reject(15004, "手机号格式错误");
        }
        State.Account account = state.account(mobile);
        if (fields.containsKey("")) {
            if (account == null) {
                throw new Reject(12009, "帐号不存在");
            }
            checkPassword(account, fields, false);
            return mobileLogin(mobile, fields);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("exist", account != null);
        data.put("flagPass", account != null && account.password != null);
        if (account == null) {
            data.putAll(sendCode(mobile));
            if (Boolean.TRUE.equals(data.get("needUpMessage"))) {
                throw new Reject(12020, "验证码发送次数过多，请发送短信验证", data);
            }
        }
        return data;
    }

    private Object checkToken(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        State.Account account = state.accountOfToken(text(fields, "token"));
        if (account == null) {
            throw new Reject(12029, "登录状态已失效，请重新登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", account.username);
        data.put("aliasuser", account.username);
        data.put("product", fields.get("product"));
        data.put("flagPass", account.password != null);
        data.put("verify_time", System.currentTimeMillis());
        return data;
    }

    /** A mobile account with the password's MD5 (the form logins send it in), by the code sent to the mobile. */
    private Object register(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        String code = text(fields, "smsCode");
        if (state.account(mobile) != null) {
            throw new Reject(12039, "该手机号已注册");
        }
        if (code == null || !code.equals(state.smsCodes.get(mobile))) {
            throw new Reject(12021, "短信验证码错误");
        }
        state.smsCodes.remove(mobile);
        state.accounts.put(mobile, new State.Account(mobile, text(fields, "")));
        return mobileLogin(mobile, fields);
    }

    /** Registration by the SMS this server asked the mobile to send up. */
    private Object upRegister(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = text(fields, "username");
        if (state.account(mobile) != null) {
            throw new Reject(12039, "该手机号已注册");
        }
        if (!upSmsReceived(mobile)) {
            throw new Reject(12022, "尚未收到" + mobile + "发送的短信");
        }
        state.accounts.put(mobile, new State.Account(mobile, text(fields, "")));
        return mobileLogin(mobile, fields);
    }

    private String[] secondCheckOf(Map<String, Object> fields) throws Reject {
        String[] check = state.secondChecks.get(String.valueOf(fields.get("ticket")));
        if (check == null) {
            throw new Reject(12011, "二次验证已失效，请重新登录");
        }
        return check;
    }

    /** Sends the code of a mail login's second check to the account's safe mobile. */
    private Object sendSecondCheckCode(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String mobile = state.account(secondCheckOf(fields)[0]).security.mobile;
        Map<String, Object> sent = sendCode(mobile);
        if (Boolean.TRUE.equals(sent.get("needUpMessage"))) {
            throw new Reject(12020, "验证码发送次数过多，请发送短信验证", sent);
        }
        return sent;
    }

    /** A right code (or the SMS asked for, with checkUpSms) ends the second check: the login and its device pass. */
    private Object secondCheck(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        String ticket = text(fields, "ticket");
        String[] check = secondCheckOf(fields);
        State.Account account = state.account(check[0]);
        String mobile = account.security.mobile;
        if (Boolean.TRUE.equals(fields.get("checkUpSms"))) {
            if (!upSmsReceived(mobile)) {
                throw new Reject(12022, "尚未收到" + mobile + "发送的短信");
            }
        } else {
            String code = text(fields, "verifyCode");
            if (code == null || !code.equals(state.smsCodes.get(mobile))) {
                throw new Reject(12021, "短信验证码错误");
            }
            state.smsCodes.remove(mobile);
        }
        state.secondChecks.remove(ticket);
        state.smsSent.remove(mobile);
        account.devices.add(check[1]);
        return login(account, newId(16), fields);
    }

    /** The sign-in services by the SDK's channel code (target). */
    private static final Map<Integer, String> SERVICES = Map.of(13, "weixin", 29, "qq", 3, "weibo", 103, "alipay");

    /**
     * A third-party sign-in: the access token (Alipay: the code) a sign-in service handed out for its user,
     * exchanged for that user's account, made on the first sign-in.
     */
    private Object oauthLogin(Map<String, Object> fields) throws Reject {
        checkApp(fields);
        Object target = fields.get("target");
        String service = target instanceof Number ? SERVICES.get(((Number) target).intValue()) : null;
        String grant = state.oauthGrants.get(String.valueOf(fields.get("oauthAccessToken")));
        if (service == null || grant == null || !grant.startsWith(service + ":")) {
            throw new Reject(15004, "第三方登录授权无效");
        }
        String username = grant.substring(service.length() + 1) + "@" + service;
        return login(state.accounts.computeIfAbsent(username, u -> new State.Account(u, null)), newId(16), fields);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
