/*
 * Checks two ways into the secure verification pages. eachCodeOpensItsPage hands RespSafeVerify
 * replies straight to GlobalHttpSuccessInterrupter and asserts which fragment each code puts on
 * top. The other tests use changePassword to add the demanded codes to the account's mibao entry,
 * submit a password change from FmPwdModify and wait for the verification page. Each then tries an
 * empty or malformed answer, a wrong one through refused, and finally the right one, after which
 * assertReplayed expects the tool page closed and the new password stored on the server. The user
 * field holds the account signIn returned, so these checks can read its password.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmErrorVerifyPage;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmMixedSafeVerify;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByAppeal;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyByEmergentMobile;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySafeEmail;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySmsCode;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyMBCard;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyPassword;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySafeQuestion;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModify;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.GlobalHttpSuccessInterrupter;
import com.netease.urs.android.accountmanager.widgets.MbCardInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.AccApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Secure verification: a 6xx reply opens the page its code names; a sensitive request
 * (a password change from the tool page) of an account that demands a verification opens it, a
 * wrong or empty answer is refused, and a right one replays the request, which then succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureVerifyTest extends AccountPages {

    /**
     * The signed-in address; changePassword and the card and e-key tests look up its mibao entry
     * by it.
     */
    private static final String USER = "reader@mail.example";
    /**
     * Set from signIn by each password-change test. assertReplayed and assertNotChanged read its
     * password, so a test must set it before calling them.
     */
    private State.Account user;

    @Test
    public void eachCodeOpensItsPage() {
        // The account is not kept here, because this test only looks at which page opens and never
        // replays a request.
        signIn(USER, "pass-1234", 1);
        startApp();
        // Pairs of code and expected page. Several codes share a page: 601 and 631 both give the
        // SMS-code page, 607, 632 and 634 the send-SMS page, and 620 and 651 the mixed page.
        Object[][] pages = {
                {601, FmVerifyBySmsCode.class}, {631, FmVerifyBySmsCode.class}, {602, FmVerifySafeQuestion.class},
                {603, FmVerifyMBCard.class}, {604, FmVerifyEkey.class}, {605, FmVerifyPassword.class},
                {606, FmChangeMobile.class}, {607, FmVerifyBySendSms.class}, {632, FmVerifyBySendSms.class},
                {634, FmVerifyBySendSms.class}, {633, FmVerifyByEmergentMobile.class}, {635, FmVerifyBySafeEmail.class},
                {610, FmVerifyByAppeal.class}, {620, FmMixedSafeVerify.class}, {651, FmMixedSafeVerify.class},
                {699, FmErrorVerifyPage.class}};
        // Both methods are empty: the handler needs a builder, and the test looks only at the page
        // that opens.
        AsyncHttpCallback callback = new AsyncHttpCallback() {
            @Override
            public void onSuccess(Object data, com.netease.am.http.AsyncCommsBuilder builder, int what, Object tag) {
            }

            @Override
            public void onError(com.netease.am.expose.URSException e, com.netease.am.http.AsyncCommsBuilder builder, int what, Object tag) {
            }
        };
        for (Object[] page : pages) {
            // Only 603, the card page, gets card coordinates as its data; every other code gets a
            // semicolon-separated triple of questions.
            RespSafeVerify verify = new RespSafeVerify((Integer) page[0], page[0].equals(603) ? "A1;B2;C3" : "q1;q2;q3");
            // Two nested verifications, 602 and 605, are attached to every reply, giving the mixed
            // codes something to list.
            verify.setSafeVerifies(new ArrayList<>(Arrays.asList(new RespSafeVerify(602, "q1;q2;q3"), new RespSafeVerify(605, USER))));
            // The handler must report each reply as handled, including 699.
            assertTrue(GlobalHttpSuccessInterrupter.handleSecureVerifyResp(null, verify, Http.newAsyncBuilder(callback), null));
            idle();
            // assertSame on classes demands the exact page class, so a subclass opened instead
            // fails.
            assertSame("code " + page[0], page[1], top().getClass());
            // The page is finished and the queue idled so the next code starts from the same page
            // stack.
            top().finish();
            idle();
        }
    }

    /** Sends the tool page's password change for the account, whose sensitive requests demand the codes. */
    private <T extends AppFragment> T changePassword(Class<T> verifyPage, Integer... demands) {
        // The codes are added to the server's demand list for the account. Passing 605 and 607
        // together is what leads to the mixed page in the SMS-permission test.
        mibao(USER).demands.addAll(Arrays.asList(demands));
        startApp();
        // The tool page opens with no arguments; clicking its action sends the change that the
        // demand interrupts.
        View page = open(FmPwdModify.class, null).getView();
        type(page, R.id.input_pwd, "newpass-5678");
        click(page, R.id.action);
        return awaitPage(verifyPage);
    }

    /** After a pass the change goes through: the tool page closes, the server has the new password. */
    private void assertReplayed() {
        // Waits until the page on top is the one kept in first, meaning the tool page has closed,
        // then reads the password the server stored.
        await(() -> top() == first);
        assertEquals("newpass-5678", user.password);
    }

    private void assertNotChanged() {
        // The password signIn set; a replay before a right answer would have replaced it.
        assertEquals("pass-1234", user.password);
    }

    private static Dialog awaitAnyDialog(Dialog before) {
        // Waits for a showing dialog other than the one given. Passing the dialog seen before an
        // action keeps an older dialog that is still recorded from counting.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String textOf(Dialog dialog) {
        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView message = dialog.findViewById(R.id.dialog_message);
        // Title and message are joined with a bar, so one contains check can match text in either
        // part.
        return title.getText() + "|" + message.getText();
    }

    /** Sends an answer that the server refuses: its error dialog shows, the request is not replayed. */
    private void refused(View page, int action, String error) {
        // Taken before the click, so the wait below only accepts the dialog this answer raises.
        Dialog before = ShadowDialog.getLatestDialog();
        click(page, action);
        Dialog dialog = awaitAnyDialog(before);
        assertTrue(textOf(dialog), textOf(dialog).contains(error));
        // The dialog is closed before the password is checked, leaving the page ready for the
        // right answer.
        press(dialog, 0);
        assertNotChanged();
    }

    @Test
    public void thePasswordPage() {
        user = signIn(USER, "pass-1234", 1);
        View page = changePassword(FmVerifyPassword.class, 605).getView();
        click(page, R.id.action_verify);
        // An empty password is caught by the page as a field error, before any request.
        assertEquals(page.getContext().getString(R.string.error_empty_pwd), errorOf(page, R.id.input_pwd));
        type(page, R.id.input_pwd, "wrong-pass");
        // The server's refusal code appears in brackets in the dialog text.
        refused(page, R.id.action_verify, "[464]");

        type(page, R.id.input_pwd, "pass-1234");
        click(page, R.id.action_verify);
        assertReplayed();
    }

    @Test
    public void theSmsCodePage() {
        user = signIn(USER, "pass-1234", 1);
        user.security.mobile = "13600006666";
        View page = changePassword(FmVerifyBySmsCode.class, 601).getView();
        click(page, R.id.action_verify);
        // Verifying before a code was typed gives the field error without contacting the server.
        assertEquals(page.getContext().getString(R.string.error_sms_code), errorOf(page, R.id.et_sms_code));
        // Asks the server for a code to the mobile set above; the code is then read back from
        // smsCodes.
        click(page, R.id.sc_inner_action_view_id);
        await(() -> server.acc.smsCodes.containsKey("13600006666"));
        String code = server.acc.smsCodes.get("13600006666");
        // Same wrong-code choice: 111111 if the server sent 000000, otherwise 000000.
        type(page, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        refused(page, R.id.action_verify, "验证码错误");

        type(page, R.id.et_sms_code, code);
        click(page, R.id.action_verify);
        assertReplayed();
    }

    @Test
    public void theSafeQuestionsPage() {
        user = signIn(USER, "pass-1234", 1);
        user.security.questions = new String[]{"小学名称", "母亲生日", "宠物名字"};
        user.security.answers = new String[]{"实验小学", "0101", "小白"};
        View page = changePassword(FmVerifySafeQuestion.class, 602).getView();
        // The answer rows share inner ids, so each field is found through its own slot layout
        // first.
        int[] slots = {R.id.layout_aq0, R.id.layout_aq1, R.id.layout_aq2};
        // The second slot must show the second stored question, so the questions keep their order.
        assertEquals("母亲生日", ((TextView) page.findViewById(slots[1]).findViewById(R.id.tv_question)).getText().toString());
        type(page.findViewById(slots[0]), R.id.input_anwser, "实验小学");
        click(page, R.id.action);
        // With only the first answer typed, the empty-answer error lands on the second slot.
        assertEquals(page.getContext().getString(R.string.error_empty_answer), errorOf(page.findViewById(slots[1]), R.id.input_anwser));
        type(page.findViewById(slots[1]), R.id.input_anwser, "0101");
        // Two right answers and a wrong third still make the server refuse the set.
        type(page.findViewById(slots[2]), R.id.input_anwser, "小黑");
        refused(page, R.id.action, "答案错误");

        type(page.findViewById(slots[2]), R.id.input_anwser, "小白");
        click(page, R.id.action);
        assertReplayed();
    }

    @Test
    public void theSecurityCardPage() {
        user = signIn(USER, "pass-1234", 1);
        // Four cells are stored, more than the page asks for, so the asked coordinates pick among
        // them.
        String[][] card = {{"A1", "123"}, {"B2", "456"}, {"C3", "789"}, {"D4", "012"}};
        for (String[] cell : card) {
            mibao(USER).card.put(cell[0], cell[1]);
        }
        View page = changePassword(FmVerifyMBCard.class, 603).getView();
        MbCardInputView cells = page.findViewById(R.id.view_mbcard);
        click(page, R.id.action_verify);
        // Verifying with empty cells selects the first cell.
        assertTrue(cells.getChildAt(0).isSelected());
        // The coordinates the page shows, in cell order; each answer is looked up on the stored
        // card by them.
        String[] asked = cells.getCoordinate();
        for (int i = 0; i < 3; i++) {
            ((EditText) cells.getChildAt(i).findViewById(R.id.mbcard_edittext)).setText(i == 2 ? "999" : mibao(USER).card.get(asked[i]));
        }
        // Typing into the cells clears the selection left by the empty try.
        assertFalse(cells.getChildAt(0).isSelected());
        refused(page, R.id.action_verify, "密保卡数字错误");

        ((EditText) cells.getChildAt(2).findViewById(R.id.mbcard_edittext)).setText(mibao(USER).card.get(asked[2]));
        click(page, R.id.action_verify);
        assertReplayed();
    }

    @Test
    public void theEkeyPage() {
        user = signIn(USER, "pass-1234", 1);
        View page = changePassword(FmVerifyEkey.class, 604).getView();
        // 12a456 contains a letter, so the page rejects it as malformed before sending.
        type(page, R.id.et_ekey_code, "12a456");
        click(page, R.id.action_verify);
        assertEquals(page.getContext().getString(R.string.error_ekey_code), errorOf(page, R.id.et_ekey_code));
        // The server's current e-key value for the account, read just before it is typed.
        String shown = mibao(USER).ekey;
        // Wrong on purpose: 111111 if the current value is 000000, otherwise 000000.
        type(page, R.id.et_ekey_code, shown.equals("000000") ? "111111" : "000000");
        refused(page, R.id.action_verify, "动态密码错误");

        type(page, R.id.et_ekey_code, shown);
        click(page, R.id.action_verify);
        assertReplayed();
    }

    @Test
    public void theSendSmsPage() {
        user = signIn(USER, "pass-1234", 1);
        user.security.mobile = "13600006666";
        View page = changePassword(FmVerifyBySendSms.class, 607).getView();
        String body = text(page, R.id.tf_sms_body);
        // The page shows the server's upstream number as the SMS destination.
        assertEquals(AccApi.UP_NUMBER, text(page, R.id.tf_sms_number));
        // The button is clicked but no SMS is given to the server, so the check that follows must
        // report it not received.
        click(page, R.id.btn_sendSMS_byUser);
        // checked before the SMS was sent: not received
        click(page, R.id.btn_check);
        Dialog notReceived = awaitDialog(ShadowDialog.getLatestDialog());
        assertEquals(page.getContext().getString(R.string.msg_sms_not_received), messageOf(notReceived));
        press(notReceived, 0);
        assertNotChanged();

        // Only now does the server record the SMS from the account mobile to the upstream number
        // with the page's body, so the second check passes.
        server.acc.receiveSms("13600006666", AccApi.UP_NUMBER, body);
        click(page, R.id.btn_check);
        assertReplayed();
    }

    @Test
    public void theMixedPagesSendSmsTabSendsOnceTheUserAllowsIt() {
        // granted on a device at install: no request for it stands open when the page asks for SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        user = signIn(USER, "pass-1234", 1);
        user.security.mobile = "13600006666";
        // Demands 605 and 607 give the mixed page, and the send-SMS tab is taken from inside it.
        View page = child(changePassword(FmMixedSafeVerify.class, 605, 607), FmVerifyBySendSms.class).getView();
        // The SMS is registered before the send, so the check after the permission grant finds it.
        server.acc.receiveSms("13600006666", AccApi.UP_NUMBER, text(page, R.id.tf_sms_body));
        Dialog before = ShadowDialog.getLatestDialog();
        click(page, R.id.btn_sendSMS_byBackground);
        // The prompt's second button lets the background send go on to the permission request.
        press(awaitAnyDialog(before), 1);
        // the system asks for the SMS permission and the user allows it: the answer reaches the tab
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow too keeps any later permission check by the page in line with the
        // result passed below.
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertReplayed();
    }

    @Test
    public void theMixedPageOffersEachVerificationAsATab() {
        user = signIn(USER, "pass-1234", 1);
        user.security.questions = new String[]{"小学名称", "母亲生日", "宠物名字"};
        user.security.answers = new String[]{"实验小学", "0101", "小白"};
        FmMixedSafeVerify mixed = changePassword(FmMixedSafeVerify.class, 602, 605);
        // Two demands give exactly two tabs in the view pager.
        assertEquals(2, ((android.support.v4.view.ViewPager) mixed.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        // Only the password tab is answered; one passed verification is enough for the request to
        // replay.
        View page = child(mixed, FmVerifyPassword.class).getView();
        type(page, R.id.input_pwd, "pass-1234");
        click(page, R.id.action_verify);
        assertReplayed();
    }
}
