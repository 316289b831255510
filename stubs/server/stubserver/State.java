package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's memory: the accounts it knows and the tokens it issued.
 */
public class State {

    public static class Account {
        /** The account name: an email address or a mobile number. */
        public final String username;
        public String password;
        /** Safe mobile, emergency mobile, safe email, lock, login records... (ToolsApi) */
        public final Security security = new Security();
        /** The devices (unique ids) that passed this account's second check. */
        public final Set<String> devices = ConcurrentHashMap.newKeySet();

        public Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** A QR code a product's login page shows; the account that confirmed it, null until one does. */
    public static class QrSession {
        public final String product;
        public volatile String confirmedBy;

        public QrSession(String product) {
            this.product = product;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token -> account name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session id (the app API's SessionId header) -> account name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The login SDK's app ids this server gave out (/uns/sdk/app/v1/ini). */
    public final Set<String> appIds = ConcurrentHashMap.newKeySet();
    /** mobile number -> the last SMS code "sent" to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** mobile number -> the SMS codes sent to it since its last login (past a limit it must send an SMS up) */
    public final Map<String, Integer> smsSent = new ConcurrentHashMap<>();
    /** mobile number -> the text this server asked it to send up */
    public final Map<String, String> upSmsAsked = new ConcurrentHashMap<>();
    /** mobile number -> the text of the last SMS it sent up to this server (a run puts it here) */
    public final Map<String, String> upSms = new ConcurrentHashMap<>();
    /** account name -> its failed password logins in a row (past a limit a login needs a captcha) */
    public final Map<String, Integer> failedLogins = new ConcurrentHashMap<>();
    /** second-check ticket -> {account name, device unique id} of the mail login waiting for it */
    public final Map<String, String[]> secondChecks = new ConcurrentHashMap<>();
    /** what a third-party sign-in service handed out (SignIn) -> "service:user" */
    public final Map<String, String> oauthGrants = new ConcurrentHashMap<>();
    /** the device's unique id -> the device id this server gave it */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** web ticket -> account name */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** QR code uuid -> its session (PushApi issues them, the SDK's QR endpoints confirm them) */
    public final Map<String, QrSession> qrSessions = new ConcurrentHashMap<>();
    /** token (else session id) -> the verification (6xx retCode) it passed last */
    public final Map<String, Integer> passes = new ConcurrentHashMap<>();

    public Account account(String username) {
        return username == null ? null : accounts.get(username);
    }

    public Account accountOfToken(String token) {
        return token == null ? null : account(tokens.get(token));
    }
}
