/*
 * Runs the login SDK's account calls against the test server's in-memory state and checks both the
 * SDK's answers and what the server recorded. Each call gets a fresh Result, which the SDK's
 * callback fills and await() blocks on, so the assertions read a finished success, code, msg or
 * data. Tests first put accounts, SMS codes or up-SMS into server.state, then call through
 * URSdk.attach or URSdk.customize. Within a test the order of calls matters, because each call
 * leaves state on the server that later calls read, such as a token, a failed-login count or a
 * sent code.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.vo.SecondCheck;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.Token2Ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.State;

import static com.netease.loginapi.URSdkTest.Result;
import static com.netease.loginapi.URSdkTest.captcha;
import static com.netease.loginapi.URSdkTest.mailLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login SDK's public calls the app itself doesn't make (token check, mobile + password login,
 * mobile registration, phone-account existence, the mail login's second check) and the branches the
 * server asks for (captcha, up-SMS), through the SDK's interceptor chain to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class URSdkAccountCallsTest extends TestSupport {

    /**
     * Logs in as a mobile account, passing the shared captcha() handler so a captcha request from
     * the server can be answered, and returns the Result once the callback has filled it.
     */
    private static Result mobileLogin(String mobile, String password) {
        Result result = new Result();
        URSdk.attach(App.SDK_PRODUCT, result).requestURSLogin(mobile, password, new LoginOptions(LoginOptions.AccountType.MOBILE), captcha());
        return result.await();
    }

    @Test
    public void tokenCheck() throws Exception {
        // The account has to be in server.state before the login, and the mail login has to come
        // before the no-argument token check, since that check returns this account's SSN.
        server.state.accounts.put("checked@mail.example", new State.Account("checked@mail.example", "pass-ck"));
        mailLogin("checked@mail.example", "pass-ck");

        Result checked = new Result();
        URSdk.attach(App.SDK_PRODUCT, checked).requestCheckToken();
        assertTrue(checked.await().success);
        assertEquals("checked@mail.example", ((URSAccount) checked.data).getSSN());

        // An explicit account type with a token the server never issued fails, and the server's
        // message reaches msg.
        Result refused = new Result();
        URSdk.attach(App.SDK_PRODUCT, refused).requestCheckToken(LoginOptions.AccountType.EMAIL, "not-a-token");
        assertFalse(refused.await().success);
        assertEquals("登录状态已失效，请重新登录", refused.msg);
    }

    @Test
    public void mobilePasswordLogin() throws Exception {
        server.state.accounts.put("13800000010", new State.Account("13800000010", "pass-mob"));
        Result login = mobileLogin("13800000010", "pass-mob");
        assertTrue(login.success);
        URSAccount account = (URSAccount) login.data;
        // The server maps each token it issues to the username that logged in, so the token can be
        // traced back to the account.
        assertTrue(account.getToken().startsWith("yd_"));
        assertEquals("13800000010", server.state.tokens.get(account.getToken()));
        // the path is blank in the SDK, so no code table applies: the server's message comes through
        assertEquals("帐号或密码错误", mobileLogin("13800000010", "wrong").msg);
    }

    /** The SDK's own token-for-ticket exchange (the facade's exchangeTokenByCrossAppTicket sends nothing). */
    @Test
    public void ticketForAToken() throws Exception {
        server.state.accounts.put("ticket@mail.example", new State.Account("ticket@mail.example", "pass-tk"));
        String token = ((URSMailAccount) mailLogin("ticket@mail.example", "pass-tk").data).getToken();
        // Slot 0 holds the outcome for the real token and slot 1 the outcome for the unknown one;
        // each slot ends up with either a Token2Ticket or a URSException.
        Object[] results = new Object[2];
        for (String given : new String[]{token, "not-a-token"}) {
            // This compares references, so only the very String held in token picks slot 0: on the
            // first pass i is 0, and on the second, with "not-a-token", i is 1.
            final int i = given == token ? 0 : 1;
            URSdk.instances.get(App.SDK_PRODUCT).requestTicketByToken(given, new URSCallback<Token2Ticket>() {
                @Override
                public void onSuccess(int code, Token2Ticket ticket) {
                    results[i] = ticket;
                }

                @Override
                public void onError(URSException e) {
                    results[i] = e;
                }
            });
        }
        // The callbacks arrive on their own time, so the test waits until both slots are set
        // before reading them.
        await(() -> results[0] != null && results[1] != null, 0);
        assertEquals("ticket@mail.example", server.state.tickets.get(((Token2Ticket) results[0]).getTicket()));
        assertEquals(12029, ((URSException) results[1]).code);
    }

    /** Three wrong passwords in a row, then the server asks for a captcha, which the SDK shows and passes. */
    @Test
    public void mailLoginsCaptcha() throws Exception {
        server.state.accounts.put("tried@mail.example", new State.Account("tried@mail.example", "pass-cap"));
        // Each of the three wrong passwords returns 420, and the server counts them; the fourth
        // login with the right password then passes, going through captcha(), and the count for
        // the account is gone.
        for (int i = 0; i < 3; i++) {
            assertEquals(420, mailLogin("tried@mail.example", "wrong").code);
        }
        assertTrue(mailLogin("tried@mail.example", "pass-cap").success);
        assertFalse(server.state.failedLogins.containsKey("tried@mail.example"));
    }

    @Test
    public void registerAMobileAccount() throws Exception {
        String mobile = "13800000020";
        Result unknown = new Result();
        URSdk.attach(App.SDK_PRODUCT, unknown).isPhoneAccountExist(mobile);
        // The exists and password-set flags are read from the text of the returned data.
        assertEquals("Is exist:false passSet:false", unknown.await().data.toString());

        Result sent = new Result();
        URSdk.attach(App.SDK_PRODUCT, sent).aquireSmsCode(2, mobile, captcha());
        assertTrue(sent.await().success);
        // The code the server sent is read straight from its state, so the test knows the right
        // one.
        String code = server.state.smsCodes.get(mobile);

        Result wrong = new Result();
        // This always sends a code other than the one sent: if the real code is 000000 it sends
        // 111111, otherwise 000000.
        URSdk.attach(App.SDK_PRODUCT, wrong).registerMobileAccount(new MobileRegisterInfo(mobile, "new-pass", "000000".equals(code) ? "111111" : "000000"));
        assertEquals(413, wrong.await().code);
        // without a code: registration by an SMS the mobile sent up, and it sent none
        Result noSms = new Result();
        URSdk.attach(App.SDK_PRODUCT, noSms).registerMobileAccount(new MobileRegisterInfo(mobile, "new-pass", ""));
        assertEquals(667, noSms.await().code);

        Result registered = new Result();
        URSdk.attach(App.SDK_PRODUCT, registered).registerMobileAccount(new MobileRegisterInfo(mobile, "new-pass", code));
        assertTrue(registered.await().success);
        assertEquals(mobile, ((URSAccount) registered.data).getSSN());
        assertTrue(mobileLogin(mobile, "new-pass").success);

        Result known = new Result();
        URSdk.attach(App.SDK_PRODUCT, known).isPhoneAccountExist(mobile);
        assertEquals("Is exist:true passSet:true", known.await().data.toString());
        // Registering the same mobile a second time, even with the valid code, is refused with
        // 604.
        Result again = new Result();
        URSdk.attach(App.SDK_PRODUCT, again).registerMobileAccount(new MobileRegisterInfo(mobile, "other", code));
        assertEquals(604, again.await().code);

        // An address that is not a mobile number fails the format check before any lookup.
        Result notAMobile = new Result();
        URSdk.attach(App.SDK_PRODUCT, notAMobile).isPhoneAccountExist("mail@mail.example");
        assertEquals("手机号格式错误", notAMobile.await().msg);
    }

    /** Past five codes the server wants an SMS sent up; the login by that SMS goes through once it came. */
    @Test
    public void smsLoginByAnSmsSentUp() throws Exception {
        String mobile = "13800000030";
        Result result = null;
        // Six code requests for the same mobile, each tagged with it, are sent one after another;
        // the assertions read only the Result of the last one.
        for (int i = 0; i < 6; i++) {
            result = new Result();
            URSdk.customize("YOUR_PRODUCT_ID", result).setTag(mobile).build().aquireSmsCode(mobile, captcha());
            result.await();
        }
        assertEquals(411, result.code);
        // The 411 error carries an SmsUnlockCode, and its code matches the one the server recorded
        // for the mobile.
        SmsUnlockCode unlock = (SmsUnlockCode) ((com.netease.loginapi.expose.URSException) result.data).getExposedErrorResponse();
        assertEquals(server.state.upSmsAsked.get(mobile), unlock.getUnlockCode());

        // Before any up-SMS is recorded for the mobile, verifying with an empty code returns 667.
        Result early = new Result();
        URSdk.customize("YOUR_PRODUCT_ID", early).build().vertifySmsCode(mobile, "", null);
        assertEquals(667, early.await().code);

        // Recording the unlock code as the up-SMS the mobile sent is what lets the same empty-code
        // verification then log in.
        server.state.upSms.put(mobile, unlock.getUnlockCode());
        Result login = new Result();
        URSdk.customize("YOUR_PRODUCT_ID", login).build().vertifySmsCode(mobile, "", null);
        assertTrue(login.await().success);
        assertEquals(mobile, ((URSAccount) login.data).getSSN());
    }

    /** A mail account protected for the product, on a device new to it: the login waits for the safe mobile's code. */
    @Test
    public void mailLoginsSecondCheck() throws Exception {
        // The safe mobile and the protection for SDK_PRODUCT are set before the account is stored,
        // so the first mail login is held with 428 and returns a SecondCheck.
        State.Account account = new State.Account("guarded@mail.example", "pass-2nd");
        account.security.mobile = "13800000040";
        account.security.protection.put(App.SDK_PRODUCT, true);
        server.state.accounts.put(account.username, account);

        Result held = mailLogin(account.username, "pass-2nd");
        assertEquals(428, held.code);
        // the caller reads the check: where the code goes and the ticket both calls take
        SecondCheck check = (SecondCheck) held.data;
        assertEquals("138****0040", check.getMobile());
        String ticket = check.getTicket();

        Result sent = new Result();
        URSdk.attach(App.SDK_PRODUCT, sent).sendSecondCheckVerifyCode(ticket);
        assertTrue(sent.await().success);
        String code = server.state.smsCodes.get("13800000040");

        Result wrong = new Result();
        // The same trick as above makes sure the code sent differs from the real one.
        URSdk.attach(App.SDK_PRODUCT, wrong).confirmSecondCheck(ticket, "000000".equals(code) ? "111111" : "000000");
        assertEquals(413, wrong.await().code);

        Result passed = new Result();
        URSdk.attach(App.SDK_PRODUCT, passed).confirmSecondCheck(ticket, code);
        assertTrue(passed.await().success);
        // The data of a passed check is a map, and its token entry maps on the server to the
        // account's username.
        assertEquals(account.username, server.state.tokens.get(((Map<?, ?>) passed.data).get("token")));

        // the device passed: the next login needs no check
        assertTrue(mailLogin(account.username, "pass-2nd").success);
    }
}
