/*
 * Drives the add-account tabs through Robolectric and checks where their reset and help actions
 * lead. The test server's account state decides which verification page appears. submitOldNumber
 * walks the help page to the old-number form and returns whatever page replaced it.
 * verifyOldNumber first stores an account with an emergency mobile, and awaitPageAfter checks the
 * page type before waiting on it. The number-change tests answer with the SMS codes the server
 * recorded, and the appeal test stores an account without an emergency mobile.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Dialog;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmMixedSafeVerify;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByAppeal;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByEmergentMobile;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the add-account page: forgot password (J15), the mobile-account help (J16) and the change
 * of a mobile account's number while logged out (J17), with its verification by the emergency
 * mobile (a code to it or an SMS from it) or, failing any, the appeal page.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAccountHelpTest extends AccountPages {

    /**
     * Reads the URL argument under the "_IK_URL" key. Bundle.getString gives null when that key is
     * absent, which the appeal test allows for.
     */
    private static String urlOf(AppFragment web) {
        return web.getArguments().getString("_IK_URL");
    }

    @Test
    public void forgotPasswordOpensTheFindPasswordWebPage() {
        View page = openTab(1, PageAddEmailAccount.class).getView();
        // The email-account tab holds the reset-password action.
        click(page, R.id.action_reset_password);
        // The whole URL is compared, so any change to its host, path or fragment fails this test.
        assertEquals("https://reg.accounts.example/naq/findPassword/#/verifyAccount", urlOf(awaitPage(FmWebView.class)));
    }

    @Test
    public void theHelpPageOpensTheSecurityCentreModules() {
        // The mobile-account tab's question button opens the help list.
        View page = openTab(2, PageRealAddMobileAccount.class).getView();
        click(page, R.id.button_question);
        FmMobileAccountQuestion help = awaitPage(FmMobileAccountQuestion.class);
        click(help.getView(), R.id.action_lock_help);
        // Only the module parameter is checked, so the rest of the security-centre URL may change
        // freely.
        assertTrue(urlOf(awaitPage(FmWebView.class)).contains("module=offAccountLock"));
    }

    /** The help page's change-number button up to the old number's verification. */
    private AppFragment submitOldNumber(String mobile) {
        View page = openTab(2, PageRealAddMobileAccount.class).getView();
        click(page, R.id.button_question);
        click(awaitPage(FmMobileAccountQuestion.class).getView(), R.id.action_change_mobile_help);
        View old = awaitPage(FmOldMobileAccountInput.class).getView();
        type(old, R.id.et_mobile, mobile);
        click(old, R.id.action_next);
        // Waits until the input page is no longer on top, not for a named page, because the
        // account the server holds decides which verification follows; the callers check its type.
        await(() -> !(top() instanceof FmOldMobileAccountInput));
        return top();
    }

    /** A mobile account with an emergency mobile, its old number submitted: the page offering its verifications. */
    private FmMixedSafeVerify verifyOldNumber(String mobile, String emergentMobile) {
        // Stored in server.state before submitOldNumber runs, so the account and its emergency
        // mobile exist when the old number reaches the server.
        State.Account user = new State.Account(mobile, null);
        user.security.emergentMobile = emergentMobile;
        user.security.emergentMobileTag = "家人";
        server.state.accounts.put(user.username, user);
        // awaitPageAfter asserts the mixed page is on top before the cast, so a different page
        // fails with its name in the message instead of a ClassCastException.
        return (FmMixedSafeVerify) awaitPageAfter(submitOldNumber(mobile), FmMixedSafeVerify.class);
    }

    @Test
    public void theNumberChangesAfterTheEmergencyMobilesCodeAndTheNewNumbersCode() {
        FmMixedSafeVerify choice = verifyOldNumber("13800001111", "13900009999");
        // The emergency-mobile tab is taken from inside the mixed page. Its action view asks the
        // server for a code to 13900009999.
        View emergent = child(choice, FmVerifyByEmergentMobile.class).getView();
        click(emergent, R.id.sc_inner_action_view_id);
        await(() -> server.acc.smsCodes.containsKey("13900009999"));
        String code = server.acc.smsCodes.get("13900009999");
        // A code that can never match: if the server issued 000000 the test types 111111,
        // otherwise it types 000000.
        type(emergent, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(emergent, R.id.action_next);
        Dialog wrong = awaitDialog(null);
        assertEquals("验证码错误", messageOf(wrong));
        // Closing the error dialog leaves the same page for the second try with the real code.
        press(wrong, 0);
        type(emergent, R.id.et_sms_code, code);
        click(emergent, R.id.action_next);

        View input = awaitPage(FmNewMobileAccountInput.class).getView();
        type(input, R.id.et_mobile, "13700007777");
        // The new number needs its own code, sent the same way and read back from smsCodes under
        // that number.
        click(input, R.id.sc_inner_action_view_id);
        await(() -> server.acc.smsCodes.containsKey("13700007777"));
        type(input, R.id.et_sms_code, server.acc.smsCodes.get("13700007777"));
        click(input, R.id.action);

        FmChangeMobileAccountSuccess done = awaitPage(FmChangeMobileAccountSuccess.class);
        assertEquals(done.getString(R.string.msg_change_mobile_account_verifying),
                text(done.getView(), R.id.tv_subtitle));
        // The server keeps the change pending, keyed by the old number, which matches the success
        // page's verifying subtitle.
        assertEquals("13700007777", server.acc.pendingNumbers.get("13800001111"));
        activity.onBackPressed();
        idle();
        // Back from the success page lands on the old-number form, not on the verification pages
        // in between.
        assertTrue(top() instanceof FmOldMobileAccountInput);
    }

    /** The SMS sent from the emergency mobile: its check leaves no progress dialog over the new number's page. */
    @Test
    public void theEmergencyMobilesSmsLeadsToTheNewNumber() {
        FmMixedSafeVerify choice = verifyOldNumber("13800003333", "13900008888");
        View send = child(choice, FmVerifyBySendSms.class).getView();
        // The server is given the SMS before the send button is clicked, using the number and body
        // the page itself shows, so the check below finds it.
        server.acc.receiveSms("13900008888", text(send, R.id.tf_sms_number), text(send, R.id.tf_sms_body));
        click(send, R.id.btn_sendSMS_byBackground);
        // Answers the dialog the background send raises, so the check is not left behind it.
        press(ShadowDialog.getLatestDialog(), 0);
        click(send, R.id.btn_check);
        awaitPage(FmNewMobileAccountInput.class);
        // The latest dialog here is the one the check raised, and it must be closed by the time
        // the new-number page is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAccountWithNoWayToProveItGetsTheAppealPage() {
        // Stored with no emergency mobile, so appeal is the only page left to offer.
        server.state.accounts.put("13800002222", new State.Account("13800002222", null));
        FmVerifyByAppeal appeal = (FmVerifyByAppeal) awaitPageAfter(submitOldNumber("13800002222"), FmVerifyByAppeal.class);
        // The appeal page may carry no URL argument; when it does, the URL must name the appeal
        // module.
        assertTrue(urlOf(appeal) == null || urlOf(appeal).contains("offAccountAppeal"));
    }

    private AppFragment awaitPageAfter(AppFragment shown, Class<? extends AppFragment> page) {
        // Puts the class of the page actually shown into the failure message, then returns the
        // page through awaitPage typed to the expected class.
        assertTrue("shown: " + shown, page.isInstance(shown));
        return awaitPage(page);
    }
}
