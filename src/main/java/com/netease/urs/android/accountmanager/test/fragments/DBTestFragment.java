/*
 * Test case fragment that exercises the local account database through AccountDBHelper.
 * restartLogins runs the logins one after another. Each success builds an Account from
 * TestAccounts, saves it, stores its token and SSN in lastToken and lastSsn, and starts the next
 * login, until maxAttempts is reached or the credential list is empty. The read-by-token,
 * read-by-username and remove cases use those stored values, so they can only match after a
 * successful write. The list, active-account and clear cases work on whatever the database holds.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Context;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.TestAccounts;
import com.netease.urs.android.accountmanager.TestCaseHost;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.XTrace;

public class DBTestFragment extends BaseTestCaseFragment implements TestCaseHost {
    Context context;
    /**
     * Caps how many logins one run of restartLogins starts; with five credentials, the list runs
     * out at the same point.
     */
    int maxAttempts = 5;
    List<Credential> credentials = new ArrayList<Credential>();
    /**
     * Counts the logins started in the current run; restartLogins resets it to 0 and loginNext
     * compares it with maxAttempts.
     */
    int attemptIndex;
    URSAPICallback loginCallback;

    @Override
    public List<TestCase> getTestCases() {

        return Arrays.asList(
            createTestCase("write", "restartLogins"),
            createTestCase("readList", "readList"),
            createTestCase("readByToken", "readByToken"),
            createTestCase("readByUsername", "readByUsername"),
            createTestCase("readSelected", "readSelected"),
            createTestCase("remove", "remove"),
            createTestCase("clear", "clear")
        );
    }

    public void restartLogins() {
        // Kept in a field because loginCallback calls loginNext(context) later, outside this
        // method.
        context = getActivity();
        attemptIndex = 0;
        loginNext(context);
    }

    private Account buildAccount(String username, String token) {
        Account user = new Account();
        user.setToken(token);
        user.setSSN(username);
        user.setAccountType(1);
        user.setRealNameVerifyState(4);
        user.setMobile("13900000000");
        return user;
    }
    private void loginNext(Context context) {
        // A captcha configuration with a 10 second timeout (10 * 1000 ms) is built on every call,
        // even when no login follows.
        CaptchaConfiguration.Builder builder = new CaptchaConfiguration.Builder().timeout(10 * 1000);
        URSCaptchaConfiguration configuration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(builder, context);
        // Credentials are removed as they are used and nothing refills them. So a second
        // restartLogins after all five are used only logs the completion message.
        if (credentials.size() > 0 && attemptIndex < maxAttempts) {
            Credential credential = credentials.remove(0);
            XTrace.p(this.getClass(), "[%s]使用%s进行登录...", attemptIndex, credential);
            // Each login reports to loginCallback, and its onSuccess calls loginNext again, so the
            // logins run strictly in sequence; an error ends the sequence.
            URSdk.customize("PRODUCT_ID_PLACEHOLDER", loginCallback)
                .build()
                .requestURSLogin(credential.email, credential.password, configuration);
            attemptIndex++;
        }
        else {
            XTrace.p(this.getClass(), "全部登录完成");
        }
    }

    { //初始化测试数据
        // Instance initializers run before the constructor body, so the list is already filled
        // before any test case can run.
        credentials.add(new Credential("tester1@mail.example", "PASSWORD_PLACEHOLDER_1"));
        credentials.add(new Credential("tester2@mail.example", "PASSWORD_PLACEHOLDER_2"));
        credentials.add(new Credential("tester3@mail.example", "PASSWORD_PLACEHOLDER_2"));
        credentials.add(new Credential("tester4@mail.example", "PASSWORD_PLACEHOLDER_2"));
        credentials.add(new Credential("tester5@mail.example", "PASSWORD_PLACEHOLDER_2"));
    }

    /**
     * Token and SSN of the last saved account; they stay null until a save returns 1, and
     * readByToken, readByUsername and remove read them.
     */
    String lastToken;
    String lastSsn;

    { //初始化回调
        // Assigned in an instance initializer, so the callback already exists when restartLogins
        // first hands it to the SDK.
        loginCallback = new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI source, Object obj, Object requesterTag) {
                // The saved account comes from TestAccounts values, not from the login result obj,
                // and buildAccount fixes its type at 1, verify state at 4 and the mobile number.
                Account account = buildAccount(TestAccounts.getSsn(), TestAccounts.getToken());
                // A return value of 1 counts as a successful write; only then are lastToken and
                // lastSsn updated, and the next login starts either way.
                if (AccountDBHelper.saveAccount(account) == 1) {
                    XTrace.p(getClass(), "Account:%s 已写入", account);
                    lastToken = account.getToken();
                    lastSsn = account.getSSN();
                }
                else {
                    XTrace.p(getClass(), "Account:%s 写入失败", account);
                }
                loginNext(context);
            }

            @Override
            public void onError(URSAPI source, int code, int resultCode, int subCode, String msg, Object obj, Object requesterTag) {
                // Errors only show a toast and do not call loginNext, so the remaining credentials
                // stay unused.
                Androids.shortToast(getActivity(), "LoginFailed:%s", obj);
            }
        };
    }

    public void readList() {
        List<Account> accounts = AccountDBHelper.getAllAccounts();
        XTrace.p(this.getClass(), "Accounts:%s", accounts);
    }

    public void readByUsername() {
        // Before any successful write, lastSsn is null and the lookup is made with a null
        // username.
        Account account = AccountDBHelper.getAccountByUsername(this.lastSsn);
        XTrace.p(this.getClass(), "readByUsername[%s]:%s", lastSsn, account);
    }

    public void readByToken() {
        Account user = AccountDBHelper.getAccountByToken(lastToken);
        XTrace.p(this.getClass(), "readByToken[%s]:%s", lastToken, user);
    }

    public void readSelected() {
        Account user = AccountDBHelper.getActiveAccount();
        XTrace.p(this.getClass(), "Account:%s", user);
    }

    public void remove() {
        int state = AccountDBHelper.deleteAccount(lastSsn);
        XTrace.p(this.getClass(), "Remove:%s", state);
    }

    public void clear() {
        boolean res = AccountDBHelper.deleteAllAccounts();
        XTrace.p(this.getClass(), "Clear db:%s", res);
    }

    @Override
    public void onSuccess(Object response, AsyncCommsBuilder comms, int callbackTag, Object exp) {
        super.onSuccess(response, comms, callbackTag, exp);
    }

    @Override
    public void onError(URSException error, AsyncCommsBuilder comms, int callbackTag, Object exp) {
        super.onError(error, comms, callbackTag, exp);
    }

    /**
     * toString returns only the email, so the progress log in loginNext prints the address and
     * never the password.
     */
    class Credential {
        String email;
        String password;
        public Credential(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String toString() {
            return this.email;
        }
    }
}
