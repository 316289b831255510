/*
 * Drives the login SDK through URSdk.customize and URSdk.attach, its per-product instances and
 * NEConfig, against the inherited server object, and checks both the callback result and what the
 * server recorded. Most calls get a fresh Result, which the SDK fills on the main looper;
 * Result.await spins that looper until done turns true, so the asserts run after delivery. Server
 * state such as accounts, app ids, SMS codes and QR sessions is seeded or cleared directly before
 * a call to steer the SDK into one path. Tests that point the AppEnv server property at an
 * unreachable port restore it in finally, so later calls and tests reach the server again.
 */
package com.netease.loginapi;

import android.app.Activity;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.jni.NativeJni;
import com.netease.urs.model.LoginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The login SDK as the app calls it (App creates it; the add-account pages call URSdk), through the
 * SDK's interceptor chain to the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class URSdkTest extends TestSupport {

    /** Records the one result of a call. */
    static class Result implements URSAPICallback {
        /**
         * The URSAPI the SDK hands back with whichever callback fired; both onError and onSuccess
         * set it.
         */
        URSAPI api;
        /**
         * Callback payload: the app id after init, a URSAccount or URSMailAccount after a login, a
         * LoginResult after a QR check; tests cast it to what the call returns.
         */
        Object data;
        /**
         * Set only by onError and left at 0 after a success, so tests read it only after a failed
         * call.
         */
        int code;
        String msg;
        /**
         * Only onSuccess sets this, so a delivered error leaves it false.
         */
        boolean success;
        /**
         * volatile so the polling condition sees the write; each callback sets it last, after the
         * other fields, so once it reads true the result is complete.
         */
        volatile boolean done;

        @Override
        public void onError(URSAPI api, int type, int code, int subCode, String msg, Object data, Object tag) {
            this.api = api;
            this.code = code;
            this.msg = msg;
            this.data = data;
            done = true;
        }

        @Override
        public void onSuccess(URSAPI api, Object data, Object tag) {
            this.api = api;
            this.data = data;
            success = true;
            done = true;
        }

        /** Runs the main looper, where the SDK delivers, until the result is in. */
        Result await() {
            // Returning this lets call sites fire and wait in one expression, as in
            // sent.await().success.
            TestSupport.await(() -> done, 0);
            return this;
        }
    }

    /**
     * Builds and sets up a fresh Activity on each call because the captcha builder needs one; the
     * captcha builder gets a 5000 ms timeout.
     */
    static URSCaptchaConfiguration captcha() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder().timeout(5000L), activity);
    }

    static Result mailLogin(String email, String password) {
        Result result = new Result();
        // Tests then read the token and app id from URSdk.getConfig(App.SDK_PRODUCT), so a login
        // made here is expected to update that config.
        URSdk.attach("ursapp_client", result).requestURSLogin(email, password, new LoginOptions(), captcha());
        return result.await();
    }

    /** Initialises the SDK for the app's product, as the app does when it starts. */
    static Result init() {
        Result result = new Result();
        // Passing result makes errors come back to the test; aFailedInitIsShownByTheAppsHandler
        // passes null instead to reach the app's own handler.
        URSdk.customize(App.SDK_PRODUCT, result).build().requestInitMobApp();
        return result.await();
    }

    @Test
    public void theSdksEventLogReachesTheLogServer() throws Exception {
        // init first, so URSdk.instances holds an instance for App.SDK_PRODUCT before it is looked
        // up.
        init();
        // Asks the instance to upload its log at once; the await then polls the server's recorded
        // log posts for one that carries the product as 'index_1'.
        URSdk.instances.get(App.SDK_PRODUCT).uploadImmediately();
        await(() -> server.app.logPosts.stream().anyMatch(body -> body.contains("'index_1':'" + App.SDK_PRODUCT + "'")), 0);
    }

    @Test
    public void initGetsAnAppIdFromTheServer() throws Exception {
        Result result = init();
        assertTrue(result.success);
        // The returned data is the app id: it must be one the server issued and the same one
        // stored in the product's config.
        assertTrue(server.state.appIds.contains((String) result.data));
        assertEquals(result.data, URSdk.getConfig(App.SDK_PRODUCT).getId());
        // the SDK's requests carry the MD5 of the app's signature as hex
        byte[] md5 = (byte[]) NativeJni.getSignatureMd5Bytes(RuntimeEnvironment.getApplication(), false);
        // Compared with packageSign in the most recent SDK request the server recorded.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), server.sdk.requests.get(server.sdk.requests.size() - 1).get("packageSign"));
    }

    @Test
    public void aFailedInitIsShownByTheAppsHandler() throws Exception {
        init();
        // Resets the product's config after a good init so the following init has to contact the
        // server again.
        URSdk.getConfig(App.SDK_PRODUCT).reset();
        // Port 1 on loopback makes the init's connection fail; finally puts the server URL back.
        System.setProperty(AppEnv.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            // With a null callback the failure reaches the app's own handler, which shows a toast;
            // the await waits for any toast to appear.
            URSdk.customize(App.SDK_PRODUCT, null).build().requestInitMobApp();
            await(() -> ShadowToast.getLatestToast() != null, 0);
        } finally {
            System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_sdk_init), toast());
    }

    @Test
    public void aFailedInitIsRetriedFromItsCallback() throws Exception {
        init();
        URSdk.getConfig(App.SDK_PRODUCT).reset();
        System.setProperty(AppEnv.SERVER_PROPERTY, "http://127.0.0.1:1");
        // A one-element array lets the nested anonymous callbacks store a value the test then
        // reads; it stays null until an inner callback runs.
        final String[] retried = new String[1];
        try {
            // The first ensureInit fails against the dead port; its onError restores the URL and
            // starts a second ensureInit from inside the callback, whose app id must then be one
            // the server issued.
            URSdk.instances.get(App.SDK_PRODUCT).ensureInit(new URSCallback<String>() {
                @Override
                public void onSuccess(int code, String appId) {
                }

                @Override
                public void onError(URSException e) {
                    // the user tries again once the network is back
                    System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
                    URSdk.instances.get(App.SDK_PRODUCT).ensureInit(new URSCallback<String>() {
                        @Override
                        public void onSuccess(int code, String appId) {
                            retried[0] = appId;
                        }

                        @Override
                        public void onError(URSException e) {
                            // A failed retry records "failed", which the final contains check
                            // rejects.
                            retried[0] = "failed";
                        }
                    });
                }
            });
            await(() -> retried[0] != null, 0);
        } finally {
            // Restored again in case onError never ran.
            System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
        }
        assertTrue(server.state.appIds.contains(retried[0]));
    }

    @Test
    public void emailLoginWithRightAndWrongPassword() throws Exception {
        // The account is written straight into the server's state, so no sign-up step is needed.
        server.state.accounts.put("tester@mail.example", new State.Account("tester@mail.example", "right-password"));

        Result wrong = mailLogin("tester@mail.example", "wrong-password");
        assertFalse(wrong.success);
        // the server's 12001 on the mail login path is the app's 420
        assertEquals(420, wrong.code);

        Result right = mailLogin("tester@mail.example", "right-password");
        assertTrue(right.success);
        URSMailAccount account = (URSMailAccount) right.data;
        // The SSN is the email, and the server maps the returned token back to the same account.
        assertEquals("tester@mail.example", account.getSSN());
        assertEquals("tester@mail.example", server.state.tokens.get(account.getToken()));
        // After a success the product's config holds the same token the callback returned.
        assertEquals(account.getToken(), URSdk.getConfig(App.SDK_PRODUCT).getToken());

        // an account its owner locked: the server's 12002 is the app's 422 (locked)
        server.state.account("tester@mail.example").security.lock(false);
        // Same password as the successful login, so the 422 comes only from the lock.
        assertEquals(422, mailLogin("tester@mail.example", "right-password").code);
    }

    @Test
    public void anAppIdTheServerNoLongerKnowsIsReplaced() throws Exception {
        server.state.accounts.put("again@mail.example", new State.Account("again@mail.example", "pass-5678"));
        assertTrue(mailLogin("again@mail.example", "pass-5678").success);
        // The app id from the first login, kept to compare with the one the SDK holds after the
        // server forgets it.
        String appId = URSdk.getConfig(App.SDK_PRODUCT).getId();
        // Clearing the server's app ids makes the SDK's stored id unknown to it on the next login.
        server.state.appIds.clear();

        // the server's 12025 on the mail login path is the app's 427; the SDK drops its app id
        Result refused = mailLogin("again@mail.example", "pass-5678");
        assertEquals(427, refused.code);
        // The refusal also leaves the config without a token.
        assertNull(URSdk.getConfig(App.SDK_PRODUCT).getToken());

        // The next login succeeds and the config then holds a different app id that the server
        // knows.
        assertTrue(mailLogin("again@mail.example", "pass-5678").success);
        String newAppId = URSdk.getConfig(App.SDK_PRODUCT).getId();
        assertFalse(newAppId.equals(appId));
        assertTrue(server.state.appIds.contains(newAppId));
    }

    @Test
    public void smsCodeSendAndLogin() throws Exception {
        // The SMS calls use the product id "YOUR_PRODUCT_ID" rather than App.SDK_PRODUCT, so the
        // account type is read back under that id at the end.
        String mobile = "13800000001";
        Result sent = new Result();
        URSdk.customize("YOUR_PRODUCT_ID", sent).setTag(mobile).build().aquireSmsCode(mobile, captcha());
        assertTrue(sent.await().success);
        // The sent code is taken from the server's state, not from the callback.
        String code = server.state.smsCodes.get(mobile);

        Result wrong = new Result();
        // Picks a code that cannot match: "111111" when the real code is "000000", otherwise
        // "000000".
        URSdk.customize("YOUR_PRODUCT_ID", wrong).build().vertifySmsCode(mobile, "000000".equals(code) ? "111111" : "000000", null);
        assertFalse(wrong.await().success);
        // the server's 12021 on the SMS login path is the app's 413
        assertEquals(413, wrong.code);

        Result login = new Result();
        URSdk.customize("YOUR_PRODUCT_ID", login).setTag(mobile).build().vertifySmsCode(mobile, code, null);
        assertTrue(login.await().success);
        URSAccount account = (URSAccount) login.data;
        assertEquals(mobile, account.getSSN());
        // The mobile login's token starts with "yd_", maps back to the number on the server, and
        // the config records account type MOBILE.
        assertTrue(account.getToken().startsWith("yd_"));
        assertEquals(mobile, server.state.tokens.get(account.getToken()));
        assertEquals(LoginOptions.AccountType.MOBILE, URSdk.getConfig("YOUR_PRODUCT_ID").getAccountType());
    }

    @Test
    public void logoutAsTheAppDoesIt() throws Exception {
        server.state.accounts.put("leaver@mail.example", new State.Account("leaver@mail.example", "pass-1234"));
        mailLogin("leaver@mail.example", "pass-1234");
        NEConfig config = URSdk.getConfig(App.SDK_PRODUCT);
        assertEquals("leaver@mail.example", config.getSSN());

        // AccountManager, when no account is left; the SDK forgets the login once the server answers
        config.clearLoginData();
        // clearLoginData completes only after the server answers, so the SSN is polled until null;
        // the token must be cleared as well.
        await(() -> config.getSSN() == null, 0);
        assertNull(config.getSSN());
        assertNull(config.getToken());
    }

    /** The QR check and confirmation as FmQRCapture and FmQRLogin make them, for a code that is a link. */
    @Test
    public void qrLoginForMailAsTheScanPagesDoIt() throws Exception {
        server.state.accounts.put("scanner@mail.example", new State.Account("scanner@mail.example", "pass-qr-1"));
        String token = ((URSMailAccount) mailLogin("scanner@mail.example", "pass-qr-1").data).getToken();
        String qr = server.push.issueQrCode("mail");
        // Takes everything after "uuid=" (5 characters), so a link ending "?uuid=ab12" gives
        // "ab12".
        String uuid = qr.substring(qr.indexOf("uuid=") + 5);

        Result checked = new Result();
        URSdk.customize("ursapp_client", checked).setMinInterval(500, TimeUnit.MILLISECONDS).setTag(qr).build().qrVerifyForMail(qr);
        assertTrue(checked.await().success);
        // A successful check must leave the session unconfirmed; only the confirmation below sets
        // confirmedBy.
        assertNull(server.state.qrSessions.get(uuid).confirmedBy);

        // a token the server never gave (the server's 12043 on the QR paths is the app's 400)
        Result refused = new Result();
        URSdk.customize("ursapp_client", refused).build().qrAuthVerifyForMail(qr, "not-a-token");
        assertEquals(400, refused.await().code);

        Result confirmed = new Result();
        // The token from the earlier login confirms the session for that account.
        URSdk.customize("ursapp_client", confirmed).setMinInterval(500, TimeUnit.MILLISECONDS).build().qrAuthVerifyForMail(qr, token);
        assertTrue(confirmed.await().success);
        assertEquals("scanner@mail.example", server.state.qrSessions.get(uuid).confirmedBy);

        // a confirmed code is used up (12044 -> 404)
        Result again = new Result();
        URSdk.customize("ursapp_client", again).build().qrVerifyForMail(qr);
        assertEquals(404, again.await().code);
    }

    /** A code that names its session itself is checked with optflag -1, on the non-mail path. */
    @Test
    public void qrLoginWithACodeThatNamesItsSession() throws Exception {
        server.state.accounts.put("scanner2@mail.example", new State.Account("scanner2@mail.example", "pass-qr-2"));
        String token = ((URSMailAccount) mailLogin("scanner2@mail.example", "pass-qr-2").data).getToken();
        String link = server.push.issueQrCode("mail");
        String uuid = link.substring(link.indexOf("uuid=") + 5);
        // the keys as NEQRCodeInfo reads them (the uuid's is blank)
        String qr = new JSONObject().put("qrProduct", "mail").put("", uuid).toString();

        Result unknown = new Result();
        URSdk.customize("ursapp_client", unknown).build().qrVerify(new JSONObject().put("qrProduct", "mail").put("", "nosuchuuid").toString());
        // An unknown uuid in the same JSON shape is answered with 404.
        assertEquals(404, unknown.await().code);

        Result checked = new Result();
        URSdk.customize("ursapp_client", checked).build().qrVerify(qr);
        assertTrue(checked.await().success);
        // No token is passed to qrVerify, yet the LoginResult names the account signed in by
        // mailLogin above.
        assertEquals("scanner2@mail.example", ((LoginResult) checked.data).getUsername());

        Result confirmed = new Result();
        // Confirming with that login's token marks the session as confirmed by the same account.
        URSdk.customize("ursapp_client", confirmed).build().qrAuthVerify(qr, token);
        assertTrue(confirmed.await().success);
        assertEquals("scanner2@mail.example", server.state.qrSessions.get(uuid).confirmedBy);
    }
}
