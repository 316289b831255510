package stubserver;

import java.util.Map;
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

        public Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** token -> account name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session id (the app API's SessionId header) -> account name */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** token (else session id) -> the verification (6xx retCode) it passed last */
    public final Map<String, Integer> passes = new ConcurrentHashMap<>();

    public Account account(String username) {
        return username == null ? null : accounts.get(username);
    }

    public Account accountOfToken(String token) {
        return token == null ? null : account(tokens.get(token));
    }
}
