package stubserver;

import stubserver.AppApi.Call;
import stubserver.AppApi.Endpoint;
import stubserver.AppApi.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app API of the accounts and of the secure verification: the account info the app stores
 * when it adds an account (with its securityInspection), unbinding, the logged-out change of a
 * mobile account's number, and the verification that sensitive requests demand (6xx) with the
 * endpoints that check each answer against the account's facts and remember a pass per session
 * (the token, or the SessionId of a logged-out flow) in State.passes.
 * <p>
 * SMS codes, the e-key code and mails are printed to the log; an SMS the user sends reaches the
 * server through {@link #receiveSms}, as the carrier would deliver it (also to the login SDK's
 * State.upSms).
 */
public class AccApi {

    /** The verification facts of an account besides its password and Security's safe mobile, questions and emails. */
    public static class Mibao {
        /** Security card: coordinate ("A1") -> its cells' digits; empty: no card. */
        public final Map<String, String> card = new LinkedHashMap<>();
        /** The code the account's e-key shows, printed when a verification asks for it. */
        public volatile String ekey;
        /**
         * The verifications (6xx codes among 601/631, 602, 603, 604, 605, 607/632) sensitive requests of this
         * account demand; none: they pass without one.
         */
        public final List<Integer> demands = new CopyOnWriteArrayList<>();
    }

    /** An SMS the server received: from a mobile, to one of its numbers. */
    public static class Sms {
        public final String from, to, body;

        Sms(String from, String to, String body) {
            this.from = from;
            this.to = to;
            this.body = body;
        }
    }

    /** The value the captcha stand-in hands out for a passed check. */
    static final String CAPTCHA_PASSED = "stub-captcha-passed";
    /** The server's number that receives the SMS users send to prove a mobile is theirs. */
    public static final String UP_NUMBER = "1069000001";

    private static final int SMS_CODE = 601, SMS_CODE_4MA = 631, QUESTION = 602, CARD = 603, EKEY = 604,
            PASSWORD = 605, SEND_SMS = 607, SEND_SMS_4MA = 632, SMS_CODE_4EMERGENT = 633,
            SEND_SMS_4EMERGENT = 634, SAFE_EMAIL = 635, APPEAL = 610, MIXED = 620;

    private final AppApi app;
    private final State state;
    private final SecureRandom random = new SecureRandom();
    /** account name -> its verification facts */
    public final Map<String, Mibao> mibao = new ConcurrentHashMap<>();
    /** session (token or SessionId) -> what it was last asked to prove: an SMS code, card cells, an SMS to send... */
    private final Map<String, Map<String, String>> asked = new ConcurrentHashMap<>();
    /** The SMS codes the server sent: mobile -> the last code, as its owner reads it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The SMS users sent to the server's numbers. */
    public final List<Sms> inbox = new CopyOnWriteArrayList<>();
    /** The number changes waiting for their audit: account name -> new number. */
    public final Map<String, String> pendingNumbers = new ConcurrentHashMap<>();

    public AccApi(StubServer server) {
        this.app = server.app;
        this.state = server.state;
        // the account info the app stores (add an account, the safety check)
        app.route("/api/user/getMailUser1", this::info);
        app.route("/api/user/getMobUser1", this::info);
        app.route("/api/user/unbind", this::unbind);
        app.route("/api/login/vfUpSms", this::upSmsLogin);
        // the verification's answers
        app.route("/api/sms/sendSmsByUser", call -> sendSmsCode(call, false));
        app.route("/api/sms/yd/sendSmsByUsername", call -> sendSmsCode(call, true));
        app.route("/api/mibao/vfSms", call -> checkSmsCode(call, SMS_CODE));
        app.route("/api/mibao/yd/verifySmsByUsername", call -> checkSmsCode(call, SMS_CODE_4MA));
        app.route("/api/mibao/vfPwd", this::checkPassword);
        app.route("/api/mibao/vfQues", this::checkQuestions);
        app.route("/api/mibao/vfMbCode", this::checkCard);
        app.route("/api/mibao/vfOtp", this::checkEkey);
        app.route("/api/mibao/vfUpSms", call -> checkSentSms(call, SEND_SMS));
        app.route("/api/mibao/yd/verifyUpSmsByUsername", call -> checkSentSms(call, SEND_SMS_4MA));
        // the logged-out change of a mobile account's number
        String cm = "/api/user/yd/notLogin/changeMobile/";
        app.route(cm + "submitOriginalMobile", this::submitOriginalMobile);
        app.route(cm + "sendEmergentMobileSms", this::sendEmergentSms);
        app.route(cm + "verifyEmergentMobileSms", call -> checkSmsCode(call, SMS_CODE_4EMERGENT));
        app.route(cm + "verifyEmergentMobileUpSms", call -> checkSentSms(call, SEND_SMS_4EMERGENT));
        app.route(cm + "sendSecurityMailVerifyCode", this::sendVerifyMail);
        app.route(cm + "sendNewMobileSms", this::sendNewMobileSms);
        app.route(cm + "submitNewMobileSms", this::submitNewMobile);
        // sensitive requests of the tools: they demand the account's verification first
        for (String path : new String[]{"/api/user/checkPermission", "/api/user/chgPwd", "/api/user/yd/setPass"}) {
            Endpoint endpoint = app.endpoint(path);
            if (endpoint != null) {
                app.route(path, call -> {
                    Reply demand = demand(call);
                    return demand != null ? demand : endpoint.answer(call);
                });
            }
        }
    }

    public Mibao mibao(String username) {
        return mibao.computeIfAbsent(username, u -> new Mibao());
    }

    /** Delivers an SMS a user sent from a mobile to one of the server's numbers. */
    public void receiveSms(String from, String to, String body) {
        StubServer.log("SMS from " + from + " to " + to + ": " + body);
        inbox.add(new Sms(digits(from), to, body));
        state.upSms.put(digits(from), body);
        // the old number's SMS that cancels a replacement (ToolsApi) or a logged-out number change under audit
        for (State.Account a : ToolsApi.CANCEL_NUMBER.equals(to) ? state.accounts.values() : List.<State.Account>of()) {
            Security s = a.security;
            if (body.equals(s.cancelContent) && digits(from).equals(s.pendingMobile != null ? s.mobile : a.username)) {
                s.pendingMobile = s.cancelContent = null;
                pendingNumbers.remove(a.username);
            }
        }
    }

    static boolean isMobile(State.Account a) {
        return !a.username.contains("@");
    }

    /** The ssn the app stores for an account: the MD5 of its name. */
    public static String ssn(String username) {
        return md5(username);
    }

    static String md5(String s) {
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

    private static String digits(String mobile) {
        return mobile != null && mobile.contains("-") ? mobile.substring(mobile.indexOf('-') + 1) : mobile;
    }

    private static Reply tokenRefused() {
        return Reply.error(403, "帐号登录已失效，请重新添加").put("text", "帐号登录已失效，请重新添加");
    }

    /** The session a request belongs to: its token, else its SessionId. */
    private static String session(Call call) {
        String token = call.biz.get("token");
        return token != null ? token : call.biz.get("sessionId");
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** Texts a new code to the mobile. */
    private String sendCode(String mobile) {
        String code = newCode();
        smsCodes.put(mobile, code);
        StubServer.log("SMS to " + mobile + ": code " + code);
        return code;
    }

    private Map<String, String> asked(Call call) {
        return asked(String.valueOf(session(call)));
    }

    private Map<String, String> asked(String session) {
        return asked.computeIfAbsent(session, s -> new ConcurrentHashMap<>());
    }

    private void pass(Call call, int code) {
        state.passes.put(session(call), code);
        asked.remove(session(call));
    }

    // ---- accounts

    /** 1 weak, 2 medium, 3 strong; -1: the account has no password yet. */
    static int passwordStrength(String pwd) {
        if (pwd == null) {
            return -1;
        }
        boolean digit = pwd.matches(".*\\d.*"), letter = pwd.matches(".*[A-Za-z].*"), other = pwd.matches(".*[^A-Za-z\\d].*");
        if (pwd.length() < 8 || !(digit && letter)) {
            return 1;
        }
        return other ? 3 : 2;
    }

    /**
     * The account as the app stores it: its ssn is the MD5 of its name (the name is shown as
     * displaySsn with the safe mobile masked as displayMobile, or displayMobile with the MD5 as mobile
     * for a mobile account), the facts Security reports and the securityInspection the app requires.
     */
    private Reply info(Call call) {
        State.Account a = call.account();
        if (a == null) {
            return tokenRefused();
        }
        boolean mobile = isMobile(a);
        Reply reply = Reply.ok();
        Map<String, Object> inspection;
        synchronized (a.security) {
            a.security.putInfo(reply);
            inspection = a.security.inspection();
        }
        int strength = passwordStrength(a.password);
        boolean protectedByMobile = mobile ? a.security.emergentMobile != null : a.security.mobile != null;
        inspection.put("passwordStrength", strength);
        inspection.put("riskLevel", Math.min(3, 1 + (strength == 1 ? 1 : 0) + (protectedByMobile ? 0 : 1)));
        reply.put("type", mobile ? 2 : 1).put("ssn", ssn(a.username)).put("securityInspection", inspection);
        if (mobile) {
            reply.put("mobile", ssn(a.username)).put("displayMobile", a.username);
        } else {
            reply.put("displaySsn", a.username).put("displayMobile", Security.maskMobile(a.security.mobile));
        }
        return reply;
    }

    /** Ends the login of the token the app unbinds. */
    private Reply unbind(Call call) {
        String token = call.biz.get("token");
        if (token == null || state.tokens.remove(token) == null) {
            return tokenRefused();
        }
        state.passes.remove(token);
        return Reply.ok();
    }

    /**
     * The login of a mobile that sent up the text the login SDK asked of it for a code (SdkApi): the
     * mobile's account, made on its first login, and a new token.
     */
    private Reply upSmsLogin(Call call) {
        String mobile = digits(call.param("mobile"));
        String asked = mobile == null ? null : state.upSmsAsked.get(mobile);
        if (asked == null || !asked.equals(state.upSms.get(mobile))) {
            return Reply.error(468, "未收到短信");
        }
        state.upSmsAsked.remove(mobile);
        state.upSms.remove(mobile);
        state.smsSent.remove(mobile);
        state.accounts.computeIfAbsent(mobile, m -> new State.Account(m, null));
        String token = "yd_" + newCode() + newCode() + newCode();
        state.tokens.put(token, mobile);
        return Reply.ok().put("usernameMd5", ssn(mobile)).put("token", token);
    }

    // ---- verification

    /**
     * The verification a sensitive request of the caller's account needs, null when the account
     * demands none or its session passed one already: the only one it demands, or a choice (620).
     */
    Reply demand(Call call) {
        State.Account a = call.account();
        Mibao m = a == null ? null : mibao.get(a.username);
        if (m == null || m.demands.isEmpty() || state.passes.containsKey(String.valueOf(session(call)))) {
            return null;
        }
        List<Reply> options = new ArrayList<>();
        for (int code : m.demands) {
            options.add(ask(call, a, m, code));
        }
        if (options.size() == 1) {
            return options.get(0);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Reply option : options) {
            list.add(option.fields);
        }
        return Reply.verify(MIXED, "").put("verifyInfoList", list);
    }

    /** One verification of the account: its code and what its page shows. */
    private Reply ask(Call call, State.Account a, Mibao m, int code) {
        Security s = a.security;
        switch (code) {
            case SMS_CODE:
                return Reply.verify(code, Security.maskMobile(s.mobile)).put("smsSent", false);
            case SMS_CODE_4MA:
                return Reply.verify(code, Security.maskMobile(a.username)).put("smsSent", false);
            case QUESTION:
                return Reply.verify(code, s.questions == null ? "" : String.join(";", s.questions));
            case CARD: {
                List<String> coordinates = new ArrayList<>(m.card.keySet());
                StringBuilder picked = new StringBuilder();
                for (int i = 0; i < 3 && !coordinates.isEmpty(); i++) {
                    picked.append(i == 0 ? "" : ";").append(coordinates.remove(random.nextInt(coordinates.size())));
                }
                asked(call).put("card", picked.toString());
                return Reply.verify(code, picked.toString());
            }
            case SEND_SMS:
                return Reply.verify(code, askSms(asked(call), s.mobile));
            case SEND_SMS_4MA:
                return Reply.verify(code, askSms(asked(call), a.username));
            case EKEY: {
                String otp = newCode();
                asked(call).put("ekey", otp);
                m.ekey = otp;
                StubServer.log("e-key of " + a.username + " shows " + otp);
                return Reply.verify(code, "");
            }
            default:
                return Reply.verify(PASSWORD, a.username);
        }
    }

    /** The SMS code of a verification, to the account's safe mobile (email account) or own number. */
    private Reply sendSmsCode(Call call, boolean mobileAccount) {
        State.Account a = call.account();
        if (a == null) {
            return tokenRefused();
        }
        String to = mobileAccount ? a.username : a.security.mobile;
        if (to == null) {
            return Reply.error(410, "尚未绑定安全手机");
        }
        asked(call).put("sms", sendCode(to));
        return Reply.ok();
    }

    private Reply checkSmsCode(Call call, int verification) {
        String code = asked(call).get("sms");
        if (code == null || !code.equals(call.param("smsCode"))) {
            return Reply.error(413, "验证码错误");
        }
        pass(call, verification);
        return Reply.ok();
    }

    private Reply checkPassword(Call call) {
        State.Account a = call.account();
        if (a == null) {
            return tokenRefused();
        }
        String pwd = call.param("password");
        if (pwd == null || !pwd.equals(a.password)) {
            return Reply.error(464, "密码错误");
        }
        pass(call, PASSWORD);
        return Reply.ok();
    }

    private Reply checkQuestions(Call call) {
        State.Account a = call.account();
        if (a == null) {
            return tokenRefused();
        }
        String[] q = a.security.questions, ans = a.security.answers;
        if (q == null) {
            return Reply.error(410, "尚未设置密保问题");
        }
        for (int i = 0; i < q.length; i++) {
            boolean right = false;
            for (int j = 1; j <= 3; j++) {
                right |= q[i].equals(call.param("question" + j)) && ans[i].equals(call.param("answer" + j));
            }
            if (!right) {
                return Reply.error(465, "密保问题答案错误");
            }
        }
        pass(call, QUESTION);
        return Reply.ok();
    }

    private Reply checkCard(Call call) {
        State.Account a = call.account();
        if (a == null) {
            return tokenRefused();
        }
        String coordinates = asked(call).get("card");
        if (coordinates == null || !coordinates.equals(call.param("coordinateStr"))) {
            return Reply.error(454, "密保卡坐标已过期").put("coordinateStr", coordinates);
        }
        StringBuilder cells = new StringBuilder();
        for (String c : coordinates.split(";")) {
            cells.append(mibao(a.username).card.get(c));
        }
        if (!cells.toString().equals(call.param("ppcPass"))) {
            return Reply.error(466, "密保卡数字错误");
        }
        pass(call, CARD);
        return Reply.ok();
    }

    private Reply checkEkey(Call call) {
        String otp = asked(call).get("ekey");
        if (otp == null || !otp.equals(call.param("otpPass"))) {
            return Reply.error(467, "动态密码错误");
        }
        pass(call, EKEY);
        return Reply.ok();
    }

    /** Whether the user sent the SMS the session was asked to send: from the mobile, its body to the number. */
    private Reply checkSentSms(Call call, int verification) {
        Map<String, String> sms = asked(call);
        for (Sms s : inbox) {
            if (s.from.equals(sms.get("from")) && s.to.equals(sms.get("to")) && s.body.equals(sms.get("body"))) {
                inbox.remove(s);
                pass(call, verification);
                return Reply.ok();
            }
        }
        return Reply.error(468, "未收到短信");
    }

    /** "body;number;masked mobile": the SMS the mobile must send to prove it is the user's. */
    private String askSms(Map<String, String> sms, String from) {
        String body = "YZ" + newCode();
        sms.put("from", from);
        sms.put("to", UP_NUMBER);
        sms.put("body", body);
        return body + ";" + UP_NUMBER + ";" + Security.maskMobile(from);
    }

    // ---- the logged-out change of a mobile account's number

    /**
     * Starts the change: the captcha passed and the old number is a mobile account's; the session
     * it opens (SessionId) must prove the account by its emergency mobile (a code to it, or an SMS
     * from it), its safe email, or else by an appeal.
     */
    private Reply submitOriginalMobile(Call call) {
        if (!CAPTCHA_PASSED.equals(call.param("verifyCode"))) {
            return Reply.error(412, "安全验证未通过");
        }
        State.Account a = state.account(digits(call.param("originalMobile")));
        if (a == null || !isMobile(a)) {
            return Reply.error(460, "该手机号不是手机帐号");
        }
        if (a.security.isLocked()) {
            return Reply.error(600019, "帐号已锁定，请申诉");
        }
        String sessionId = "cm" + newCode() + newCode();
        state.sessions.put(sessionId, a.username);
        List<Reply> options = new ArrayList<>();
        Security s = a.security;
        if (s.emergentMobile != null) {
            options.add(Reply.verify(SMS_CODE_4EMERGENT, Security.maskMobile(s.emergentMobile) + ";" + s.emergentMobileTag)
                    .put("mibaoState", 0).put("smsSent", false));
            options.add(Reply.verify(SEND_SMS_4EMERGENT, askSms(asked(sessionId), s.emergentMobile)));
        }
        if (s.safeEmail != null && s.safeEmailActive) {
            options.add(Reply.verify(SAFE_EMAIL, Security.maskEmail(s.safeEmail)));
        }
        Reply reply;
        if (options.isEmpty()) {
            reply = Reply.verify(APPEAL, "");
        } else if (options.size() == 1) {
            reply = options.get(0);
        } else {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Reply option : options) {
                list.add(option.fields);
            }
            reply = Reply.verify(MIXED, "").put("verifyInfoList", list);
        }
        return reply.session(sessionId);
    }

    private Reply sendEmergentSms(Call call) {
        State.Account a = call.account();
        if (a == null || a.security.emergentMobile == null) {
            return Reply.error(410, "未设置应急手机");
        }
        asked(call).put("sms", sendCode(a.security.emergentMobile));
        return Reply.ok();
    }

    private Reply sendVerifyMail(Call call) {
        State.Account a = call.account();
        if (a == null || a.security.safeEmail == null) {
            return Reply.error(410, "未设置安全邮箱");
        }
        StubServer.log("mail to " + a.security.safeEmail + ": code " + newCode());
        return Reply.ok();
    }

    private Reply sendNewMobileSms(Call call) {
        State.Account a = call.account();
        if (a == null || !state.passes.containsKey(String.valueOf(session(call)))) {
            return Reply.error(409, "请先完成安全验证");
        }
        String mobile = digits(call.param("newMobile"));
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Reply.error(412, "手机号格式错误");
        }
        if (state.account(mobile) != null) {
            return Reply.error(412, "该手机号已注册帐号");
        }
        Map<String, String> asked = asked(call);
        asked.put("sms", sendCode(mobile));
        asked.put("newMobile", mobile);
        return Reply.ok();
    }

    /** The new number's code is right: the change waits for its audit, which the old number may cancel by SMS. */
    private Reply submitNewMobile(Call call) {
        State.Account a = call.account();
        Map<String, String> asked = asked(call);
        String code = asked.get("sms");
        if (a == null || code == null || !code.equals(call.param("smsCode"))) {
            return Reply.error(413, "验证码错误");
        }
        String mobile = asked.get("newMobile");
        pendingNumbers.put(a.username, mobile);
        a.security.cancelContent = "QX" + newCode();
        state.sessions.remove(String.valueOf(call.biz.get("sessionId")));
        asked.clear();
        StubServer.log("number change of " + a.username + " to " + mobile + " waits for its audit");
        return Reply.ok().put("repStatus", 2).put("newRepMobile", Security.maskMobile(mobile))
                .put("cancelUpNumber", ToolsApi.CANCEL_NUMBER).put("cancelUpContent", a.security.cancelContent);
    }
}
