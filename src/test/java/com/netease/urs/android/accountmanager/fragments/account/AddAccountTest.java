/*
 * Tests of the add-account page, opened through openTab on the email tab (type 1) or the mobile
 * tab (type 2), driving its form fields and reading field errors, toasts and dialogs. Success is
 * shown by the page closing back to the first page and AccountManager holding the new account as
 * active, with its token known to the stub server. The failure tests check the page's own input
 * checks in the order the page reaches them, then the error the server returns, and that the
 * account count did not change. The mobile tests read the SMS code and SMS traffic from the stub
 * server's state.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.rey.material.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adding accounts on the page as the main screen opens it (J10 email, J11 mobile by SMS code), with the
 * page's input checks and the errors the SDK and the server report.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest extends AccountPages {

    /**
     * Ticks the policy box directly; without it the login is stopped with a toast before anything
     * is sent.
     */
    private static void tickPolicy(View page) {
        ((CheckBox) page.findViewById(R.id.cb_policy)).setChecked(true);
    }

    /**
     * The expected text is resolved once, then the wait ends when the latest toast equals it.
     */
    private static void awaitCodeSent(View page) {
        String sent = page.getContext().getString(R.string.msg_smscode_aquired);
        await(() -> sent.equals(toast()));
    }

    @Test
    public void anEmailAccountLogsInAndIsStoredActive() {
        // The stub server only accepts an email login whose account and password are already in
        // its state.
        server.state.accounts.put("reader@mail.example", new State.Account("reader@mail.example", "pass-1234"));
        View page = openTab(1, PageAddEmailAccount.class).getView();
        type(page, R.id.et_email, "reader@mail.example");
        type(page, R.id.et_pwd, "pass-1234");
        tickPolicy(page);
        click(page, R.id.action_login);

        // The add page closing back to the first page marks the login as complete.
        await(() -> top() == first);
        Account added = AccountManager.getInstance().getActiveAccount();
        assertEquals(AccApi.ssn("reader@mail.example"), added.getSSN());
        assertEquals("reader@mail.example", added.getDisplayUsername());
        assertEquals(1, added.getAccountType());
        // The token the app stored maps, on the server, back to the same address.
        assertEquals("reader@mail.example", server.state.tokens.get(added.getToken()));
        assertEquals(1, AccountManager.getInstance().getAccountCount());
    }

    @Test
    public void theEmailPageChecksItsInputAndShowsLoginErrors() {
        signIn("first@163.com", "pass-1234", 1);
        signIn("mold@163.com", "pass-1234", 1);
        server.state.accounts.put("reader@mail.example", new State.Account("reader@mail.example", "pass-1234"));
        View page = openTab(1, PageAddEmailAccount.class).getView();

        // With the email field still empty the first check fails, so the email error appears
        // before any password check.
        click(page, R.id.action_login);
        assertEquals(page.getContext().getString(R.string.error_invalid_email), errorOf(page, R.id.et_email));

        type(page, R.id.et_email, "first@163.com");
        click(page, R.id.action_login);
        assertEquals(page.getContext().getString(R.string.error_account_already_exist), errorOf(page, R.id.et_email));
        // the m-prefixed alias of a 163.com address counts as the same account
        type(page, R.id.et_email, "old@163.com");
        click(page, R.id.action_login);
        assertEquals(page.getContext().getString(R.string.error_account_already_exist), errorOf(page, R.id.et_email));

        // Each step fixes only the field that failed, so the next check in the page's order is
        // reached: email, duplicate, password, policy, then the server.
        type(page, R.id.et_email, "reader@mail.example");
        click(page, R.id.action_login);
        assertEquals(page.getContext().getString(R.string.error_empty_pwd), errorOf(page, R.id.et_pwd));

        type(page, R.id.et_pwd, "wrong-pass");
        click(page, R.id.action_login);
        assertEquals("请先同意服务条款和政策", toast());

        tickPolicy(page);
        // Only now does the wrong password reach the server, whose error comes back in a dialog;
        // the two accounts signed in beforehand remain the only ones.
        click(page, R.id.action_login);
        Dialog error = awaitDialog(null);
        assertTrue(messageOf(error), messageOf(error).length() > 0);
        assertEquals(2, AccountManager.getInstance().getAccountCount());
    }

    @Test
    public void aSixteenthAccountIsRefused() {
        // Fifteen signed-in accounts fill the list, so the new login is refused by a dialog and
        // the count stays at 15.
        for (int i = 0; i < 15; i++) {
            signIn("user" + i + "@mail.example", "pass-1234", 1);
        }
        View page = openTab(1, PageAddEmailAccount.class).getView();
        type(page, R.id.et_email, "new@mail.example");
        type(page, R.id.et_pwd, "pass-1234");
        tickPolicy(page);
        click(page, R.id.action_login);
        assertEquals(page.getContext().getString(R.string.error_account_to_limit), messageOf(ShadowDialog.getLatestDialog()));
        assertEquals(15, AccountManager.getInstance().getAccountCount());
    }

    @Test
    public void aMobileAccountLogsInWithTheSmsCode() {
        // Account type 2 opens the add page on its mobile tab.
        View page = openTab(2, PageRealAddMobileAccount.class).getView();
        type(page, R.id.et_mobile, "13800001111");
        tickPolicy(page);
        click(page, R.id.sc_inner_action_view_id);
        awaitCodeSent(page);

        // The code the stub server generated for this number is read straight from its state.
        type(page, R.id.et_sms_code, server.state.smsCodes.get("13800001111"));
        click(page, R.id.action);
        await(() -> top() == first);
        Account added = AccountManager.getInstance().getActiveAccount();
        assertEquals(2, added.getAccountType());
        assertEquals("13800001111", added.getDisplayUsername());
        assertTrue(AccountManager.getInstance().hasMobileAccount("13800001111"));
    }

    @Test
    public void theMobilePageChecksTheNumberTheDuplicateAndTheCode() {
        signIn("13900002222", null, 2);
        View page = openTab(2, PageRealAddMobileAccount.class).getView();
        tickPolicy(page);

        // Seven digits are too short, so the number is refused with a field error before any code
        // is requested.
        type(page, R.id.et_mobile, "1390000");
        click(page, R.id.sc_inner_action_view_id);
        assertEquals(page.getContext().getString(R.string.error_invalid_mobile), errorOf(page, R.id.et_mobile));

        type(page, R.id.et_mobile, "13900002222");
        click(page, R.id.sc_inner_action_view_id);
        assertEquals(page.getContext().getString(R.string.error_account_already_exist), errorOf(page, R.id.et_mobile));

        type(page, R.id.et_mobile, "13800003333");
        click(page, R.id.sc_inner_action_view_id);
        awaitCodeSent(page);
        // A five-digit code is refused with a field error on the code field.
        type(page, R.id.et_sms_code, "12345");
        click(page, R.id.action);
        assertEquals(page.getContext().getString(R.string.error_sms_code), errorOf(page, R.id.et_sms_code));
        // Picks a six-digit code that is surely wrong: if the server's code is 000000 it types
        // 111111, otherwise 000000.
        String wrong = server.state.smsCodes.get("13800003333").equals("000000") ? "111111" : "000000";
        type(page, R.id.et_sms_code, wrong);
        click(page, R.id.action);
        Dialog error = awaitDialog(null);
        assertTrue(messageOf(error).length() > 0);
        assertFalse(AccountManager.getInstance().hasMobileAccount("13800003333"));
    }

    @Test
    public void pastItsCodesAMobileLogsInBySendingAnSmsItself() {
        // The stub's send count for this number starts at 5, and the test expects the page to move
        // to the send-an-SMS page instead of sending a code.
        server.state.smsSent.put("13800004444", 5);
        View page = openTab(2, PageRealAddMobileAccount.class).getView();
        type(page, R.id.et_mobile, "13800004444");
        tickPolicy(page);
        click(page, R.id.sc_inner_action_view_id);
        View send = awaitPage(FmVerifyBySendSms.class).getView();
        String body = text(send, R.id.tf_sms_body);
        String number = text(send, R.id.tf_sms_number);
        // The SMS body the page shows must be the one the server asked for this number.
        assertEquals(server.state.upSmsAsked.get("13800004444"), body);

        // The server is told the SMS arrived before the user's send and check buttons are pressed,
        // so the check finds it.
        server.acc.receiveSms("13800004444", number, body);
        click(send, R.id.btn_sendSMS_byUser);
        click(send, R.id.btn_check);
        await(() -> AccountManager.getInstance().hasMobileAccount("13800004444"));
        assertEquals(2, AccountManager.getInstance().getActiveAccount().getAccountType());
    }

    @Test
    public void theOneClickLoginFallsBackToSmsWhenTheCarrierGivesNoNumber() {
        startApp();
        // Properties are fetched after the app starts and before the page opens; openTab would
        // call startApp again, so the page is opened directly.
        AppEnv.fetchAppProperties();
        await(AppEnv::isOneClickLogin);
        View page = child(open(FmAddAccount.class, new Intent().putExtra("_IK_ACCOUNT_TYPE", 2)), PageRealAddMobileAccount.class).getView();
        // With one-click login on, the page still ends on the SMS layout and keeps the one-click
        // layout hidden.
        await(() -> page.findViewById(R.id.layout_mobile_sms_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.layout_onepass_login).getVisibility());
    }
}
