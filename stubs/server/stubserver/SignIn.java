package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the third-party sign-in services the login SDK's authorizers use (WeChat, QQ, Weibo,
 * Alipay). A run names the user who signs in, and {@link #grant} hands out what that service's app
 * gives the SDK for the user: a code (WeChat, Alipay) or an access token (QQ, Weibo). WeChat's code is
 * exchanged for an access token at its token API (GET /sns/oauth2/access_token). The SDK's oauth login
 * (SdkApi) then exchanges the access token (Alipay: the code) for the account of that user.
 */
public class SignIn {

    private final State state;
    private final SecureRandom random = new SecureRandom();

    SignIn(StubServer server) {
        this.state = server.state;
        server.handle("/sns/oauth2/access_token", this::weChatToken);
    }

    /** What the service ("weixin", "qq", "weibo" or "alipay") hands out for the user's sign-in. */
    public String grant(String service, String user) {
        return issue(service, ("weixin".equals(service) ? "weixin-code" : service) + ":" + user);
    }

    private String issue(String service, String grantee) {
        String grant = service + "-" + Long.toHexString(random.nextLong());
        state.oauthGrants.put(grant, grantee);
        return grant;
    }

    /** The user's openid at WeChat. */
    public static String openId(String user) {
        return "openid-" + user;
    }

    /** WeChat's token API: a code it handed out, used once, for an access token of the same user. */
    private void weChatToken(HttpExchange ex) throws IOException {
        StubServer.readBody(ex);
        Map<String, String> query = StubServer.form(ex.getRequestURI().getRawQuery());
        String grant = state.oauthGrants.remove(String.valueOf(query.get("code")));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (grant == null || !grant.startsWith("weixin-code:")) {
            reply.put("errcode", 40029);
            reply.put("errmsg", "invalid code");
        } else {
            String user = grant.substring("weixin-code:".length());
            reply.put("access_token", issue("weixin", "weixin:" + user));
            reply.put("expires_in", 7200);
            reply.put("openid", openId(user));
            reply.put("scope", "snsapi_userinfo");
        }
        String json = Json.write(reply);
        StubServer.log("GET /sns/oauth2/access_token " + query + " -> " + json);
        StubServer.send(ex, 200, Map.of("Content-Type", "application/json"), json);
    }
}
