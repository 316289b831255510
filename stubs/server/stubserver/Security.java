package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The security facts of one account that the stand-in keeps: safe mobile, emergency mobile, safe
 * email, safe questions, real name, lock, login notice and login protection switches, the logins it
 * served, the products still logged in and the operations it performed. The tool endpoints
 * (ToolsApi) change them; the account info reports them ({@link #putInfo}, {@link #inspection}).
 */
public class Security {

    /** The safe mobile (11 digits), null when none is bound. */
    public String mobile;
    /** A replacement waiting for its audit, and the SMS that cancels it. */
    public String pendingMobile, cancelContent;
    public long pendingUntil;
    public String emergentMobile, emergentMobileTag;
    public String safeEmail;
    public boolean safeEmailActive;
    /** The three safe questions and their answers, null until set. */
    public String[] questions, answers;
    public String realName, idNumber;
    /** The lock ends at this time (ms); 0: not locked. */
    public long lockedUntil;
    public boolean loginNotice = true;
    /** Login protection: product key -> switched on. */
    public final Map<String, Boolean> protection = new LinkedHashMap<>();
    /** Newest first. */
    public final List<Map<String, Object>> logins = new ArrayList<>();
    public final List<Map<String, Object>> operations = new ArrayList<>();
    /** Product key -> product name of the products logged in. */
    public final Map<String, String> online = new LinkedHashMap<>();

    /** Called for each login the stand-in serves for this account. */
    public synchronized void recordLogin(String product, String productName, String location, boolean abnormal) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("exceptionFlag", abnormal ? 1 : 0);
        login.put("location", location);
        login.put("loginTimeMills", System.currentTimeMillis() / 1000);
        login.put("productName", productName);
        logins.add(0, login);
        online.put(product, productName);
    }

    public synchronized void recordOperation(String operation) {
        Map<String, Object> op = new LinkedHashMap<>();
        op.put("operation", operation);
        op.put("location", "本机");
        op.put("opTime", System.currentTimeMillis());
        operations.add(0, op);
    }

    /** A replacement nobody cancelled takes effect when its audit ends. */
    public synchronized void settle() {
        if (pendingMobile != null && System.currentTimeMillis() >= pendingUntil) {
            mobile = pendingMobile;
            pendingMobile = null;
        }
    }

    public boolean isLocked() {
        return System.currentTimeMillis() < lockedUntil;
    }

    /** Locks for 7 days (mobile account) or 15 days (email account). */
    public void lock(boolean mobileAccount) {
        lockedUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(mobileAccount ? 7 : 15);
    }

    public long remainingLockTime() {
        return Math.max(0, lockedUntil - System.currentTimeMillis());
    }

    public int protectionOpens() {
        int n = 0;
        for (boolean on : protection.values()) {
            n += on ? 1 : 0;
        }
        return n;
    }

    /** The account info's own fields this class knows (Account: mobile, securityMail, locked...). */
    public void putInfo(AppApi.Reply reply) {
        settle();
        reply.put("mobile", mobile).put("securityMail", maskEmail(safeEmail)).put("securityMailActivated", safeEmailActive)
                .put("locked", isLocked() ? 1 : 0).put("hasSecurityQuestionFunc", 1)
                .put("hasSetSecurityQuestion", questions == null ? 2 : 1);
    }

    /** The parts of securityInspection this class knows. */
    public synchronized Map<String, Object> inspection() {
        Map<String, Object> m = new LinkedHashMap<>();
        // the home check reads 1 as not verified, 3 as verified
        m.put("realNameStatus", realName == null ? 1 : 3);
        m.put("hasSetEmergentMobile", emergentMobile != null);
        m.put("numberOfOpenedLoginProtec", protectionOpens());
        boolean abnormal = false;
        for (Map<String, Object> login : logins) {
            abnormal |= Integer.valueOf(1).equals(login.get("exceptionFlag"));
        }
        m.put("hasAbnormalLoginRecord", abnormal ? 1 : 0);
        if (!logins.isEmpty()) {
            m.put("lastLoginInfo", logins.get(0));
        }
        return m;
    }

    /** "138****5678" */
    public static String maskMobile(String mobile) {
        return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** "ab****@example.com" */
    public static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at < 0 ? email : email.substring(0, Math.min(2, at)) + "****" + email.substring(at);
    }

    /** The products login protection covers, by group: group key -> {group name, product key, name...}. */
    static final Map<String, String[]> PRODUCT_GROUPS = new LinkedHashMap<>();

    static {
        PRODUCT_GROUPS.put("email_settings", new String[]{"邮箱保护", "urs", "帐号中心", "mail", "邮箱"});
        PRODUCT_GROUPS.put("mall_settings", new String[]{"电商保护", "mall", "商城", "select", "精选"});
        PRODUCT_GROUPS.put("finance_settings", new String[]{"支付保护", "pay", "支付", "wealth", "理财"});
        PRODUCT_GROUPS.put("other_settings", new String[]{"更多保护", "note", "云笔记", "music", "音乐"});
    }

    /** A product's name: the app's own, one login protection covers, else its key. */
    static String productName(String key) {
        if ("ursapp_client".equals(key)) {
            return "帐号管家";
        }
        for (String[] g : PRODUCT_GROUPS.values()) {
            for (int i = 1; i < g.length; i += 2) {
                if (g[i].equals(key)) {
                    return g[i + 1];
                }
            }
        }
        return key;
    }

    /** The keys of every product login protection covers. */
    static Set<String> productKeys() {
        Set<String> keys = new LinkedHashSet<>();
        for (String[] g : PRODUCT_GROUPS.values()) {
            for (int i = 1; i < g.length; i += 2) {
                keys.add(g[i]);
            }
        }
        return keys;
    }
}
