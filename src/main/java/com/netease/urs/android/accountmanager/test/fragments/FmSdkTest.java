/*
 * Offers five labelled test actions to a BaseTestCaseFragment host; each TestCase pairs a label
 * with the name of a public method here. Two actions log in through URSdk, one with a mobile
 * number and one with an email address, each with a captcha configuration. Only the mobile login
 * keeps the returned token. openSecureEmailSet needs a token, taken from the current
 * AccountManager account when one is logged in or else from an earlier mobile login. It encrypts
 * the token into a request URL, asks URSdk for a web ticket, and openTicket hands the ticket's
 * recommended URL to the system as a view intent. The other two actions open the QR capture and
 * key verification screens.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.TestAccounts;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.qr.FmQRCapture;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.Ciphers;

import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;

public class FmSdkTest extends BaseTestCaseFragment {

    private String userName;
    private String token;

    @Override
    public List<TestCase> getTestCases() {
        // Each second string equals the name of a public method below; keep them in step when
        // renaming a method.
        return Arrays.asList(
                new TestCase("mobileLogin", "loginByMobile"),
                new TestCase("login", "loginByEmail"),
                new TestCase("webTicket", "openSecureEmailSet"),
                new TestCase("qr", "openQrCapture"),
                new TestCase("ekey", "openEkeyVerify")
        );
    }

    public void loginByMobile() {
        // The captcha builder's timeout is 10000 ms (10 s), and the wrapped configuration is built
        // with the current activity.
        CaptchaConfiguration.Builder configurationBuilder = new CaptchaConfiguration.Builder().timeout(10000L);
        URSCaptchaConfiguration captchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(configurationBuilder, getActivity());
        URSdk.attach("PRODUCT_ID_PLACEHOLDER", new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI who, Object result, Object target) {
                // The cast treats the login result as a URSAccount; the token kept here is what
                // openSecureEmailSet falls back to.
                URSAccount ursAccount = (URSAccount) result;
                token = ursAccount.getToken();
                XTrace.p(getClass(), "登录成功:%s, %s", ursAccount.getMajorAccount(), ursAccount.getToken());
            }

            @Override
            public void onError(URSAPI who, int op, int step, int subCode, String error, Object result, Object target) {
                XTrace.p(getClass(), "登录失败:%s", result);
            }
        }).requestURSLogin("13800000000", "PASSWORD_PLACEHOLDER", new LoginOptions(LoginOptions.AccountType.MOBILE), captchaConfiguration);
    }

    public void loginByEmail() {
        CaptchaConfiguration.Builder configurationBuilder = new CaptchaConfiguration.Builder().timeout(10000L);
        URSCaptchaConfiguration captchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(configurationBuilder, getActivity());
        URSdk.attach("PRODUCT_ID_PLACEHOLDER", new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI who, Object result, Object target) {
                // Email login only logs success and stores nothing, so openSecureEmailSet cannot
                // use it unless AccountManager reports a login.
                XTrace.p(getClass(), "登录成功");
            }

            @Override
            public void onError(URSAPI who, int op, int step, int subCode, String error, Object result, Object target) {
                XTrace.p(getClass(), "登录失败:%s", result);
            }
        }).requestURSLogin("test_account@mail.example", "PASSWORD_PLACEHOLDER", new LoginOptions(LoginOptions.AccountType.EMAIL), captchaConfiguration);
    }

    public void openQrCapture() {
        Intent intent = new Intent(getAppContext(), FmQRCapture.class);
        // NO_ANIMATION suppresses the transition, and NEW_TASK is set because the intent is built
        // from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startFragment(intent);
    }

    public void openEkeyVerify() {
        Intent intent = new Intent(getAppContext(), FmVerifyEkey.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startFragment(intent);
    }

    public void openSecureEmailSet() {
        // A logged-in account's token takes priority over one left by loginByMobile.
        if (AccountManager.getInstance().isLoggedIn())
            token = AccountManager.getInstance().getCurrentAccount().getToken();
        if (token == null) {
            Androids.shortToast(getAppActivity(), "先登录");
            return;
        }
        // The text token=<value> is AES-encrypted with the test key, and the result becomes the
        // params query value. Module and product id fill the other two placeholders.
        String data = Ciphers.encryptAes("token=" + token, TestAccounts.getKey());
        String requestUrl = String.format("http://aq.reg.163.com/yd/appin?module=%s&id=%s&params=%s", "secuEmailSet", TestAccounts.getProductId(), data);

        XTrace.p(getClass(), "Token:%s", token);
        URSdk.attach("PRODUCT_ID_PLACEHOLDER", new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI who, Object result, Object target) {
                WebTicket ticket = (WebTicket) result;
                openTicket(ticket);
            }

            @Override
            public void onError(URSAPI who, int op, int step, int subCode, String error, Object result, Object target) {
                XTrace.p(getClass(), "error:%s", result);
            }
        }).aquireWebTicket(requestUrl, "http://aq.reg.163.com/yd/sorry", "163.com", token);
    }

    private void openTicket(WebTicket ticket) {
        // The recommended URL has its host replaced before use. It is then sent as an ACTION_VIEW
        // intent, so whichever app handles that URL opens it.
        String url = Toolkits.resetHost(ticket.getRecommendUrl(), "reg.163.com");
        XTrace.p(getClass(), "正在打开:%s", url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
