/*
 * Sends requests through the app's own Http async builder to the test server and checks what the
 * callback receives, either the object read from the reply or a URSException. Each test shapes the
 * reply with a route or a raw handler, so the rules of the reply reader are seen one case at a
 * time: the RetCode header, JSON bodies, 6xx verification replies, error codes, 403 token failures
 * and a renewed session id. The @Before step makes one account known to the server and active in
 * the app, so requests carry its token and errors can name its ssn. Outcome turns the asynchronous
 * callback into a value by polling until either callback has run.
 */
package com.netease.urs.android.accountmanager.tools.http;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.UpdateChecker;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.model.AppAnnouncement;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.AppApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app API through the app's own HTTP stack to the stand-in server and back, and the rules its
 * reply reader (PrimaryResponseReader) applies.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerApiTest extends TestSupport {

    /**
     * The active account; tests compare it with the account an event carries and read its renewed
     * session from it.
     */
    private Account account;

    @Before
    public void signIn() {
        server.state.accounts.put("user@163.com", new stubserver.State.Account("user@163.com", "pw"));
        server.state.tokens.put("token-1", "user@163.com");
        // The token and session names must match what the server maps to this user, or requests
        // would not be recognised as this user's.
        account = AccountManager.createAccount("user@163.com", "token-1", "session-1", 1);
        AccountManager.getInstance().setActiveAccount(account);
    }

    /** What a request's callback received. */
    private static class Outcome implements AsyncHttpCallback {
        private Object result;
        /**
         * Set by either callback, so await stops polling on success and on failure alike.
         */
        private boolean done;

        @Override
        public void onError(URSException e, AsyncCommsBuilder comms, int callbackType, Object attachment) {
            result = e;
            done = true;
        }

        @Override
        public void onSuccess(Object result, AsyncCommsBuilder comms, int callbackType, Object attachment) {
            this.result = result;
            done = true;
        }

        Object await() {
            // Blocks until a callback has run; result then holds the read object or the exception.
            TestSupport.await(() -> done, 0);
            return result;
        }
    }

    /** Posts to an app API path as the pages do and returns what the callback got. */
    private static Object post(String path, Class<?> want) {
        Outcome outcome = new Outcome();
        // want names the class the reply is read into for a 2xx reply; other replies ignore it, as
        // the 6xx test shows.
        Http.newAsyncBuilder(outcome).notInterruptCallback().want(want).post(path, new ReqEmpty());
        return outcome.await();
    }

    @Test
    public void updateCheckGetsTheNewerReleaseFromTheServer() {
        // The server offers this release; the test expects the checker to treat it as newer and
        // not forced.
        server.app.releaseCode = 22102002;
        server.app.releaseVersion = "1.7.0";
        server.app.releaseNotes = "notes";
        // The checker is started with the application before a check is requested on it.
        UpdateChecker.getInstance().start(RuntimeEnvironment.getApplication());
        Outcome outcome = new Outcome();
        UpdateChecker.getInstance().requestUpdateCheck(true, outcome);
        RespCheckUpdate update = (RespCheckUpdate) outcome.await();
        assertTrue(update.getHasUpdate());
        assertEquals("1.7.0", update.getAppVersion());
        assertEquals("notes", update.getDescription());
        assertFalse(update.isForceUpdate());
    }

    @Test
    public void a2xxReplyIsReadIntoTheWantedClassWithItsAccountAndHeaders() {
        server.app.announcement = "hello";
        AppAnnouncement announcement = (AppAnnouncement) post("/api/appAnnouncement", AppAnnouncement.class);
        assertEquals("hello", announcement.getContent());
        assertEquals(200, announcement.getResultCode());
        assertEquals("user@163.com", announcement.getSsn());
        // The reply's headers are kept on the result, so RetCode can be read back from it.
        assertEquals("200", announcement.getFirstHeader("RetCode").getValue());
    }

    @Test
    public void aReplyWithoutRetCodeOrWithoutJsonFails() {
        // This handler sends no RetCode header, which the reader rejects with code 2113.
        server.handle("/api/test/plain", ex -> {
            StubServer.readBody(ex);
            StubServer.send(ex, 200, null, "{}");
        });
        // RetCode 200 with a body that is not JSON is rejected with code 2106.
        server.handle("/api/test/notjson", ex -> {
            StubServer.readBody(ex);
            StubServer.send(ex, 200, Collections.singletonMap("RetCode", "200"), "busy");
        });
        assertEquals(2113, ((URSException) post("/api/test/plain", AppAnnouncement.class)).getCode());
        assertEquals(2106, ((URSException) post("/api/test/notjson", AppAnnouncement.class)).getCode());
    }

    @Test
    public void a6xxReplyIsReadAsSafeVerifyWhateverWasWanted() {
        // A 601 reply comes back as RespSafeVerify with the SMS code type, although
        // AppAnnouncement was wanted.
        server.app.route("/api/test/verify", call -> AppApi.Reply.verify(601, "138****0000").put("smsSent", false));
        RespSafeVerify verify = (RespSafeVerify) post("/api/test/verify", AppAnnouncement.class);
        assertEquals(RespSafeVerify.SMS_CODE, verify.getVerifyType());
        assertEquals("138****0000", verify.getVerifyContent());
        assertFalse(verify.isSmsSent());
    }

    @Test
    public void errorCodesBecomeServerErrorsWithTheServersMessage() {
        server.app.route("/api/test/password", call -> AppApi.Reply.error(464, "密码错误"));
        server.app.route("/api/test/locked", call -> AppApi.Reply.error(420, "帐号已锁定"));
        server.handle("/api/test/raw", ex -> {
            StubServer.readBody(ex);
            StubServer.send(ex, 200, Collections.singletonMap("RetCode", "500"), "busy");
        });

        // 464 stays a plain server error, while 420 below becomes an account error; either carries
        // the server's message and the active account's ssn.
        AppSvrError wrong = (AppSvrError) post("/api/test/password", AppAnnouncement.class);
        assertEquals(464, wrong.getCode());
        assertFalse(wrong instanceof AppSvrAccountError);
        assertEquals("密码错误", ErrorUserMessageFactory.createMessage(RuntimeEnvironment.getApplication(), wrong).getContent());
        assertEquals("user@163.com", wrong.getAccountSSN());

        assertTrue(post("/api/test/locked", AppAnnouncement.class) instanceof AppSvrAccountError);
        // With no JSON body, the raw body text becomes the exception message.
        assertEquals("busy", ((URSException) post("/api/test/raw", AppAnnouncement.class)).getMessage());
    }

    @Test
    public void a403PostsTokenInvalidForTheAccount() {
        // The reply's text field, not its message, is what the user is shown.
        server.app.route("/api/test/token", call -> AppApi.Reply.error(403, "token invalid").put("text", "请重新登录"));
        Events subscriber = new Events();
        List<CommonEvent> events = subscriber.events;
        // Registered only around the request and unregistered in finally, so the subscriber cannot
        // collect events from later tests.
        App.getDefaultEventBus().register(subscriber);
        try {
            URSException error = (URSException) post("/api/test/token", AppAnnouncement.class);
            assertTrue(error instanceof AppSvrAccountError);
            assertEquals("请重新登录", ErrorUserMessageFactory.createMessage(RuntimeEnvironment.getApplication(), error).getContent());
        } finally {
            App.getDefaultEventBus().unregister(subscriber);
        }
        // Exactly one token-invalid event is posted, carrying the very account object that was
        // active.
        assertEquals(1, events.size());
        assertEquals(AppEvent.ACCOUNT_TOKEN_INVALID, events.get(0).appEvent);
        assertSame(account, events.get(0).getObj(0));
    }

    @Test
    public void aSessionIdHeaderRenewsTheActiveAccountsSession() {
        // A new session id is sent only when the request was tied to an account.
        server.app.route("/api/test/session", call -> AppApi.Reply.ok().session(
                call.account() == null ? null : "session-2"));
        post("/api/test/session", AppAnnouncement.class);
        assertEquals("session-2", account.getSessionId());
    }

    /** EventBus calls subscribers of public classes only. */
    public static class Events {
        final List<CommonEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(CommonEvent event) {
            if (event.appEvent != AppEvent.SDK_INIT_COMPLETE) {
                events.add(event);
            }
        }
    }
}
