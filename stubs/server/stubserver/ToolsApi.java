package stubserver;

import stubserver.AppApi.Call;
import stubserver.AppApi.Reply;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The app API of the security tools: safe mobile, emergency mobile, safe email, safe questions,
 * real name, lock, password, login and operation history, products logged in and kick-off, the
 * login notice switch and login protection. Each answers from the account's {@link Security} facts
 * and changes them; every change is recorded as an operation.
 */
public class ToolsApi {

    interface AccountEndpoint {
        Reply answer(Call call, State.Account account, Security s) throws Exception;
    }

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern ID_NUMBER = Pattern.compile(
            "[1-9]\\d{7}(0\\d|1[0-2])([012]\\d|3[01])\\d{3}|[1-9]\\d{5}[1-9]\\d{3}(0\\d|1[0-2])([012]\\d|3[01])\\d{3}[0-9Xx]");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /** The number the old safe mobile texts to cancel a replacement under audit. */
    static final String CANCEL_NUMBER = "1069000000";

    private final AppApi app;
    private final State state;
    private final SecureRandom random = new SecureRandom();
    /** The SMS codes sent for binding or replacing a safe mobile: mobile (11 digits) -> code. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    public ToolsApi(StubServer server) {
        this.app = server.app;
        this.state = server.state;
        on("/api/user/checkPermission", this::checkPermission);
        on("/api/sms/sendMobConfigSms", this::sendMobileCode);
        on("/api/user/bindMob", (c, a, s) -> setSafeMobile(c, s, false));
        on("/api/user/repMob", (c, a, s) -> setSafeMobile(c, s, true));
        on("/api/user/vfSecMob", this::safeMobileState);

        on("/api/user/yd/getEmergentMobileInfo", (c, a, s) -> Reply.ok().put("hasSetEmergentMobile", s.emergentMobile != null)
                .put("displayEmergentMobile", Security.maskMobile(s.emergentMobile)).put("emergentMobileTag", s.emergentMobileTag));
        on("/api/user/yd/setEmergentMobile", (c, a, s) -> setEmergentMobile(c, a, s, false));
        on("/api/user/yd/updateEmergentMobile", (c, a, s) -> setEmergentMobile(c, a, s, true));
        on("/api/user/yd/deleteEmergentMobile", this::deleteEmergentMobile);

        on("/api/user/yd/getSecurityMailInfo", (c, a, s) -> Reply.ok().put("securityMailActivated", s.safeEmailActive)
                .put("securityMail", Security.maskEmail(s.safeEmail)));
        on("/api/user/yd/bindSecurityMail", this::bindSafeEmail);
        on("/api/user/yd/sendSecurityMailActivation", this::sendActivationMail);
        server.handle("/mail/activate", this::activateSafeEmail);

        on("/api/user/setSecuQues", this::setQuestions);
        on("/api/user/addRn", this::setRealName);
        on("/api/user/yd/addRealName", this::setRealName);

        on("/api/user/yd/getLockRemainingTime", (c, a, s) -> Reply.ok().put("remainingLockTime", s.remainingLockTime()));
        on("/api/user/yd/lockAccount", (c, a, s) -> lock(a, s, true));
        on("/api/user/yd/unlockAccount", (c, a, s) -> lock(a, s, false));
        on("/api/user/lockAccount", (c, a, s) -> lock(a, s, "1".equals(c.param("type"))));

        on("/api/user/chgPwd", this::setPassword);
        on("/api/user/yd/setPass", this::setPassword);

        on("/api/user/getLoginHistory", (c, a, s) -> page(c, s.logins));
        on("/api/user/yd/getLoginHistory", (c, a, s) -> page(c, s.logins));
        on("/api/user/getOpHistory", (c, a, s) -> page(c, s.operations));
        on("/api/user/yd/getOpHistory", (c, a, s) -> page(c, s.operations));

        on("/api/loginManagement/getEmailUserLoginInfo", this::loginApps);
        on("/api/loginManagement/getMobileUserLoginInfo", this::loginApps);
        on("/api/loginManagement/kickOffEmailUser", this::kickOff);
        on("/api/loginManagement/kickOffMobileUser", this::kickOff);
        on("/api/loginNotice/setSwitch", (c, a, s) -> {
            s.loginNotice = Boolean.parseBoolean(c.param("noticeSwitch"));
            s.recordOperation(s.loginNotice ? "开启登录提醒" : "关闭登录提醒");
            return Reply.ok();
        });

        on("/api/loginp/getProductGroups", this::productGroups);
        on("/api/loginp/getProducts", this::products);
        on("/api/loginp/switchProducts", this::switchProducts);
    }

    /** Routes a path whose answer needs the caller's account; without one the token is refused. */
    private void on(String path, AccountEndpoint endpoint) {
        app.route(path, call -> {
            State.Account account = call.account();
            if (account == null) {
                return Reply.error(403, "登录已失效，请重新登录").put("text", "登录已失效，请重新登录");
            }
            synchronized (account.security) {
                return endpoint.answer(call, account, account.security);
            }
        });
    }

    static boolean isMobileAccount(State.Account a) {
        return !a.username.contains("@");
    }

    /** The verification (6xx) the caller's session passed last, 0 for none. */
    static int passed(Call call) {
        String key = call.biz.get("token") != null ? call.biz.get("token") : call.biz.get("sessionId");
        Integer code = key == null ? null : call.state.passes.get(key);
        return code == null ? 0 : code;
    }

    private static String digits(String mobile) {
        return mobile != null && mobile.startsWith("86-") ? mobile.substring(3) : mobile;
    }

    private Reply checkPermission(Call call, State.Account a, Security s) {
        String op = call.param("operation");
        if ("bindMob".equals(op)) {
            return s.mobile == null ? Reply.ok() : Reply.error(410, "已绑定安全手机");
        }
        if ("repMob".equals(op)) {
            if (s.mobile == null) {
                return Reply.error(410, "尚未绑定安全手机");
            }
            return passed(call) != 0 ? Reply.ok() : Reply.verify(601, Security.maskMobile(s.mobile)).put("smsSent", false);
        }
        return Reply.error(412, "未知操作");
    }

    private Reply sendMobileCode(Call call, State.Account a, Security s) {
        String mobile = digits(call.param("mobile"));
        boolean bind = "bdsj".equals(call.param("operation"));
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return Reply.error(412, "手机号格式错误");
        }
        if (bind == (s.mobile != null)) {
            return Reply.error(410, bind ? "已绑定安全手机" : "尚未绑定安全手机");
        }
        if (mobile.equals(s.mobile)) {
            return Reply.error(412, "新手机号与原安全手机相同");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // No SMS goes out: the code is only written to the server log, so a client under test has
        // to read it from there before calling bindMob or repMob.
        StubServer.log("SMS to " + mobile + ": code " + code);
        return Reply.ok();
    }

    private Reply setSafeMobile(Call call, Security s, boolean replace) {
        String mobile = digits(call.param("mobile"));
        String code = mobile == null ? null : smsCodes.get(mobile);
        if (code == null || !code.equals(call.param("smsCode"))) {
            return Reply.error(413, "验证码错误");
        }
        if (replace == (s.mobile == null)) {
            return Reply.error(410, replace ? "尚未绑定安全手机" : "已绑定安全手机");
        }
        smsCodes.remove(mobile);
        if (!replace) {
            s.mobile = mobile;
            s.recordOperation("绑定安全手机");
            return Reply.ok();
        }
        Reply reply = Reply.ok().put("newRepMobile", Security.maskMobile(mobile));
        // Passing the check by a code sent to the old safe mobile replaces it at once; otherwise the
        // old number may cancel the replacement by SMS while it waits for its audit.
        if (passed(call) == 601) {
            s.mobile = mobile;
            s.recordOperation("更换安全手机");
            return reply.put("repStatus", 0);
        }
        s.pendingMobile = mobile;
        s.pendingUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
        s.cancelContent = "QX" + String.format("%04d", random.nextInt(10000));
        s.recordOperation("申请更换安全手机");
        return reply.put("repStatus", 2).put("cancelUpNumber", CANCEL_NUMBER).put("cancelUpContent", s.cancelContent);
    }

    private Reply safeMobileState(Call call, State.Account a, Security s) {
        s.settle();
        if (s.pendingMobile != null) {
            return Reply.ok().put("bindSecMob", 1).put("smsNum", CANCEL_NUMBER).put("smsContent", s.cancelContent)
                    .put("displayMobile", Security.maskMobile(s.pendingMobile));
        }
        return Reply.ok().put("bindSecMob", s.mobile == null ? 0 : 2)
                .put("displayMobile", Security.maskMobile(s.mobile)).put("mobile", s.mobile);
    }

    private Reply setEmergentMobile(Call call, State.Account a, Security s, boolean update) {
        String mobile = call.param("emergentMobile");
        String tag = call.param("tag");
        if (update == (s.emergentMobile == null)) {
            return Reply.error(410, update ? "尚未设置应急手机" : "已设置应急手机");
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches() || tag == null || tag.isEmpty()) {
            return Reply.error(412, "请输入正确的手机号码并选择备注");
        }
        if (mobile.equals(a.username)) {
            return Reply.error(412, "应急手机不能是帐号本身");
        }
        s.emergentMobile = mobile;
        s.emergentMobileTag = tag;
        s.recordOperation(update ? "更换应急手机" : "设置应急手机");
        return Reply.ok();
    }

    private Reply deleteEmergentMobile(Call call, State.Account a, Security s) {
        if (s.emergentMobile == null) {
            return Reply.error(410, "尚未设置应急手机");
        }
        s.emergentMobile = null;
        s.emergentMobileTag = null;
        s.recordOperation("删除应急手机");
        return Reply.ok();
    }

    private Reply bindSafeEmail(Call call, State.Account a, Security s) {
        String email = call.param("email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Reply.error(412, "邮箱格式错误");
        }
        if (s.safeEmailActive) {
            return Reply.error(410, "安全邮箱已激活，不能更换");
        }
        s.safeEmail = email;
        s.recordOperation("绑定安全邮箱");
        mailActivation(a);
        return Reply.ok().put("displaySafeEmail", Security.maskEmail(email));
    }

    private Reply sendActivationMail(Call call, State.Account a, Security s) {
        if (s.safeEmail == null || s.safeEmailActive) {
            return Reply.error(410, s.safeEmail == null ? "尚未绑定安全邮箱" : "安全邮箱已激活");
        }
        mailActivation(a);
        return Reply.ok();
    }

    private void mailActivation(State.Account a) {
        // No mail is sent: the activation link is only written to the server log, and opening
        // /mail/activate with that username is what activates the address.
        StubServer.log("mail to " + a.security.safeEmail + ": activate at /mail/activate?u=" + a.username);
    }

    /** The link of the activation mail: activates the account's safe email. */
    private void activateSafeEmail(com.sun.net.httpserver.HttpExchange ex) throws IOException {
        StubServer.readBody(ex);
        String user = StubServer.form(ex.getRequestURI().getRawQuery()).get("u");
        State.Account a = state.account(user);
        boolean ok = a != null && a.security.safeEmail != null;
        if (ok) {
            synchronized (a.security) {
                a.security.safeEmailActive = true;
                a.security.recordOperation("激活安全邮箱");
            }
        }
        StubServer.send(ex, ok ? 200 : 404, null, ok ? "安全邮箱已激活" : "链接无效");
    }

    private Reply setQuestions(Call call, State.Account a, Security s) {
        String[] q = new String[3];
        String[] ans = new String[3];
        for (int i = 0; i < 3; i++) {
            q[i] = call.param("question" + (i + 1));
            ans[i] = call.param("answer" + (i + 1));
            if (q[i] == null || q[i].isEmpty() || ans[i] == null || ans[i].length() < 2 || ans[i].length() > 50) {
                return Reply.error(412, "请选择并填写三个密保问题");
            }
        }
        if (q[0].equals(q[1]) || q[1].equals(q[2]) || q[0].equals(q[2])) {
            return Reply.error(412, "密保问题不能重复");
        }
        s.questions = q;
        s.answers = ans;
        s.recordOperation("设置密保问题");
        return Reply.ok();
    }

    private Reply setRealName(Call call, State.Account a, Security s) {
        String id = call.param("idNum");
        String name = call.param("realName");
        if (s.realName != null) {
            return Reply.error(416, "实名信息已设置，不能更改");
        }
        if (id == null || !ID_NUMBER.matcher(id).matches() || name == null || name.length() < 2) {
            return Reply.error(412, "身份证号码或姓名有误");
        }
        s.idNumber = id;
        s.realName = name;
        s.recordOperation("设置实名信息");
        return Reply.ok();
    }

    private Reply lock(State.Account a, Security s, boolean lock) {
        if (lock) {
            s.lock(isMobileAccount(a));
        } else {
            s.lockedUntil = 0;
        }
        s.recordOperation(lock ? "锁定帐号" : "解锁帐号");
        return Reply.ok().put("remainingLockTime", s.remainingLockTime());
    }

    private Reply setPassword(Call call, State.Account a, Security s) {
        String pwd = call.param("newPassword");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16 || CHINESE.matcher(pwd).find()) {
            return Reply.error(412, "密码需为6-16位，不能含有中文");
        }
        if (pwd.equals(a.password)) {
            return Reply.error(417, "新密码不能与原密码相同");
        }
        s.recordOperation(a.password == null ? "设置密码" : "修改密码");
        a.password = pwd;
        return Reply.ok();
    }

    /** A page of records (pageNo from 1, pageSize); without pageNo, all of them. */
    private Reply page(Call call, List<Map<String, Object>> records) {
        Object no = call.body.get("pageNo");
        int size = call.body.get("pageSize") instanceof Number ? ((Number) call.body.get("pageSize")).intValue() : 10;
        int total = (records.size() + size - 1) / size;
        List<Map<String, Object>> history = new ArrayList<>(records);
        if (no instanceof Number) {
            int from = (((Number) no).intValue() - 1) * size;
            history = history.subList(Math.min(Math.max(from, 0), history.size()), Math.min(Math.max(from, 0) + size, history.size()));
        }
        return Reply.ok().put("history", history).put("totalPage", total);
    }

    private Reply loginApps(Call call, State.Account a, Security s) {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map.Entry<String, String> e : s.online.entrySet()) {
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("pd", e.getKey());
            app.put("pdText", e.getValue());
            apps.add(app);
        }
        return Reply.ok().put("loginInfoList", apps).put("loginNoticeSwitchStatus", s.loginNotice);
    }

    private Reply kickOff(Call call, State.Account a, Security s) {
        String name = s.online.remove(String.valueOf(call.param("product")));
        if (name == null) {
            return Reply.error(418, "该产品不在登录状态");
        }
        s.recordOperation("下线" + name);
        return Reply.ok();
    }

    private Reply productGroups(Call call, State.Account a, Security s) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String key : Security.PRODUCT_GROUPS.keySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("key", key);
            group.put("text", Security.PRODUCT_GROUPS.get(key)[0]);
            group.put("units", units(s, key));
            items.add(group);
        }
        return Reply.ok().put("items", items);
    }

    private Reply products(Call call, State.Account a, Security s) {
        String group = call.param("group");
        return Security.PRODUCT_GROUPS.containsKey(group) ? Reply.ok().put("units", units(s, group)) : Reply.error(412, "未知分组");
    }

    private static List<Map<String, Object>> units(Security s, String group) {
        String[] g = Security.PRODUCT_GROUPS.get(group);
        List<Map<String, Object>> units = new ArrayList<>();
        for (int i = 1; i < g.length; i += 2) {
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("key", g[i]);
            unit.put("text", g[i + 1]);
            unit.put("userEnabled", Boolean.TRUE.equals(s.protection.get(g[i])));
            unit.put("isRecommend", "urs".equals(g[i]));
            units.add(unit);
        }
        return units;
    }

    private Reply switchProducts(Call call, State.Account a, Security s) {
        Object items = call.body.get("items");
        if (!(items instanceof List) || ((List<?>) items).isEmpty()) {
            return Reply.error(412, "没有要设置的产品");
        }
        for (Object item : (List<?>) items) {
            Object pd = item instanceof Map ? ((Map<?, ?>) item).get("pd") : null;
            if (!Security.productKeys().contains(pd)) {
                return Reply.error(412, "未知产品");
            }
        }
        for (Object item : (List<?>) items) {
            Map<?, ?> m = (Map<?, ?>) item;
            boolean on = Boolean.TRUE.equals(m.get("userEnabled"));
            s.protection.put((String) m.get("pd"), on);
            s.recordOperation((on ? "开启" : "关闭") + "登录保护");
        }
        return Reply.ok();
    }
}
