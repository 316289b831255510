/*
 * Drives the pages that bind or change an account's security contacts: bound mobile, emergency
 * mobile, email, security questions and real name. Each test signs in, opens a page the way the
 * app would, sends input that the page's own checks reject, then valid input, and asserts on the
 * fields and dialogs as well as on the server facts. requestCode clicks a code field's send action
 * and waits until the test server has recorded a code for that number, so a test can type back the
 * exact code that was sent. choose opens the question selector from a slot on the top page and
 * returns the input page after a pick. A server refusal is checked by the dialog message it brings
 * and by the server fact staying unchanged.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySmsCode;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmDeleteEmgMobileSuccess;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmEmgMobileAction;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmSetEmgMobile;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmSetEmgMobileSuccess;
import com.netease.urs.android.accountmanager.fragments.tool.safe_question.FmSafeQuestion;
import com.netease.urs.android.accountmanager.fragments.tool.safe_question.FmSafeQuestionInput;
import com.netease.urs.android.accountmanager.fragments.tool.safe_question.FmSafeQuestionInputVerify;
import com.netease.urs.android.accountmanager.fragments.tool.safe_question.FmSafeQuestionSelector;
import com.netease.urs.android.accountmanager.fragments.tool.safe_question.FmSetSafeQuestionSuccess;
import com.netease.urs.android.accountmanager.library.EmergentMobile;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.rey.material.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Security tools: binding and replacing the safe mobile, the emergency mobile,
 * the safe email, safe questions and the real name, each from its page as the app opens it, with
 * the page's input checks and a refusal from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityToolsTest extends ToolPages {

    /** Asks for a code for the number on the page and returns the one the server sent. */
    private String requestCode(View page, String mobile) {
        ((XEditView) page.findViewById(R.id.et_sms_code)).getActionView().performClick();
        // Both conditions are needed: the code must be stored for this number, and the page must
        // have shown its acquired toast. Otherwise the returned code could be null, or the page
        // could still be waiting.
        await(() -> server.tools.smsCodes.containsKey(mobile) && string(R.string.msg_smscode_aquired).equals(toast()));
        return server.tools.smsCodes.get(mobile);
    }

    @Test
    public void aSafeMobileIsBoundWithTheCodeSentToIt() {
        signIn("bind@mail.example", 1);
        FmLoginHistory history = open(FmLoginHistory.class, null);
        // login management needs a safe mobile: the guide leads to binding one
        history.findMenuItemByIcon(R.string.title_login_manage).getView().performClick();
        // Opening login management without a bound mobile shows the bind guide, and button 1 leads
        // to the bind page.
        Dialog guide = awaitDialog(null);
        assertEquals(string(R.string.msg_bind_guide), messageOf(guide));
        press(guide, 1);
        View page = awaitPage(FmChangeMobile.class).getView();
        assertEquals(string(R.string.tip_bind_mobile), text(page, R.id.tv_change_mobile));

        click(page, R.id.action);
        assertEquals(string(R.string.error_invalid_mobile), errorOf(page, R.id.et_mobile));
        type(page, R.id.et_mobile, "13900000003");
        click(page, R.id.action);
        // A valid number with no code still fails, and the error moves to the code field.
        assertNotEquals("", errorOf(page, R.id.et_sms_code));

        String code = requestCode(page, "13900000003");
        // The wrong code is picked so that it always differs from the one sent: 111111 if the
        // server sent 000000, otherwise 000000.
        type(page, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.action);
        // Passing the guide makes awaitDialog wait for a dialog newer than it, the server's
        // refusal.
        assertEquals("验证码错误", messageOf(awaitDialog(guide)));
        assertNull(facts.mobile);

        type(page, R.id.et_sms_code, code);
        click(page, R.id.action);
        awaitPage(FmBindSafeMobileSuccess.class);
        assertEquals("13900000003", facts.mobile);
        assertEquals("绑定安全手机", facts.operations.get(0).get("operation"));
    }

    @Test
    public void theToolsTabsSafeMobileLeadsAnAccountWithoutOneToBindIt() {
        signIn("tooltab@mail.example", 1);
        PageTool tools = openMain().findFragment(PageTool.class);
        await(() -> viewWithText(tools.getView(), "安全手机") != null);
        ((View) viewWithText(tools.getView(), "安全手机").getParent()).performClick();
        Dialog guide = awaitDialog(null);
        assertEquals(string(R.string.msg_bind_guide), messageOf(guide));
        press(guide, 1);
        awaitPage(FmChangeMobile.class);
    }

    @Test
    public void aSafeMobileIsReplacedAtOnceAfterTheOldOneIsVerifiedElseAfterAnAudit() {
        signIn("change@mail.example", 1);
        // The mobile is set on both sides, and the masked display form is what the entrance shows.
        facts.mobile = "13900000004";
        account.setMobile("13900000004");
        account.setDisplayMobile("139****0004");
        FmChangeMobileEntrance entrance = open(FmChangeMobileEntrance.class, null);
        assertEquals(string(R.string.format_curr_mobile, "139****0004"), text(entrance.getView(), R.id.tv_mobile));

        // no verification passed yet: the server asks for a code to the old number, not yet sent
        click(entrance.getView(), R.id.action_modify);
        View verify = awaitPage(FmVerifyBySmsCode.class).getView();
        // The send action is still enabled because no code has gone to the old number yet.
        assertTrue(((XEditView) verify.findViewById(R.id.et_sms_code)).getActionView().isEnabled());
        click(verify, R.id.sc_inner_action_view_id);
        // The verification code goes into server.acc.smsCodes, a separate store from the
        // server.tools one that requestCode reads.
        await(() -> server.acc.smsCodes.containsKey("13900000004"));
        type(verify, R.id.et_sms_code, server.acc.smsCodes.get("13900000004"));
        click(verify, R.id.action_verify);
        FmChangeMobile change = awaitPage(FmChangeMobile.class);
        assertEquals(string(R.string.title_set_new_mobile), change.getTitleText());
        View page = change.getView();
        type(page, R.id.et_mobile, "13900000005");
        type(page, R.id.et_sms_code, requestCode(page, "13900000005"));
        click(page, R.id.action);
        View success = awaitPage(FmChangeMobileSuccess.class).getView();
        // A replacement that is done at once hides the prompt, and the account now holds the
        // masked form of the new number.
        assertEquals(View.GONE, success.findViewById(R.id.tv_prompt).getVisibility());
        assertEquals(string(R.string.msg_change_mobile_success), text(success, R.id.tv_subtitle));
        assertEquals("13900000005", facts.mobile);
        assertEquals("139****0005", account.getMobile());

        // verified some other way, the replacement waits for its audit and the old number may cancel it
        server.state.passes.put("token-change@mail.example", 605);
        entrance = open(FmChangeMobileEntrance.class, null);
        click(entrance.getView(), R.id.action_modify);
        page = awaitPage(FmChangeMobile.class).getView();
        type(page, R.id.et_mobile, "13900000006");
        type(page, R.id.et_sms_code, requestCode(page, "13900000006"));
        click(page, R.id.action);
        success = awaitPage(FmChangeMobileSuccess.class).getView();
        // The prompt carries the server's cancel content. The new number waits as pending while
        // the old one stays bound.
        assertTrue(text(success, R.id.tv_prompt).contains(facts.cancelContent));
        assertEquals("13900000006", facts.pendingMobile);
        assertEquals("13900000005", facts.mobile);
    }

    @Test
    public void anEmergencyMobileIsSetWithARemark() {
        signIn("13800000001", 2);
        View page = open(FmSetEmgMobile.class, null).getView();
        click(page, R.id.action_finish);
        // The rules come in order: the number first, then the remark, and both errors show on the
        // number field.
        assertEquals(string(R.string.error_invalid_mobile), errorOf(page, R.id.et_emg_mobile));
        type(page, R.id.et_emg_mobile, "13900000002");
        click(page, R.id.action_finish);
        assertEquals("请选择一个备注", errorOf(page, R.id.et_emg_mobile));

        click(page, R.id.layout_mark);
        // The remark list opens outside the page's view, so it is found from the activity window's
        // decor view.
        ListView remarks = activity.getWindow().getDecorView().findViewById(R.id.list_remark);
        row(remarks, 0).findViewById(R.id.tv_remark).performClick();
        idle();
        // The chosen remark is kept as the tag of the remark view, and the page reads the remark
        // from there.
        assertEquals("父亲", page.findViewById(R.id.tv_remark).getTag());

        click(page, R.id.action_finish);
        awaitPage(FmSetEmgMobileSuccess.class);
        assertEquals("13900000002", facts.emergentMobile);
        assertEquals("父亲", facts.emergentMobileTag);
    }

    @Test
    public void anEmergencyMobileIsReplacedOrDeleted() {
        signIn("13800000002", 2);
        facts.emergentMobile = "13900000007";
        facts.emergentMobileTag = "母亲";
        Intent args = new Intent().putExtra(AppUtils.getCanonicalClassName(EmergentMobile.class),
                new EmergentMobile(true, "139****0007", "母亲"));
        View action = open(FmEmgMobileAction.class, args).getView();
        assertEquals(string(R.string.format_binded_emergent_mobile, "139****0007", "母亲"), text(action, R.id.tv_emergent_mobile));

        // the account's own number is refused by the server
        click(action, R.id.action_update);
        View update = awaitPage(FmSetEmgMobile.class).getView();
        type(update, R.id.et_emg_mobile, "13800000002");
        // The tag is set directly, which stands for picking a remark, so the refusal comes from
        // the server and not from the remark check.
        update.findViewById(R.id.tv_remark).setTag("朋友");
        click(update, R.id.action_finish);
        assertEquals("应急手机不能是帐号本身", messageOf(awaitDialog(null)));
        assertEquals("13900000007", facts.emergentMobile);
        // Back returns to the action page, and idle lets that finish before delete is clicked.
        activity.onBackPressed();
        idle();

        Dialog before = ShadowDialog.getLatestDialog();
        click(action, R.id.action_delete);
        Dialog confirm = awaitDialog(before);
        assertEquals("确定删除应急手机吗?", messageOf(confirm));
        press(confirm, 1);
        awaitPage(FmDeleteEmgMobileSuccess.class);
        assertNull(facts.emergentMobile);
    }

    @Test
    public void aSafeEmailIsBoundThenActivatedByTheMailLink() throws Exception {
        signIn("13800000005", 2);
        View input = open(FmSafeEmailInput.class, null).getView();
        type(input, R.id.et_email, "not-an-email");
        click(input, R.id.action_next);
        assertNotEquals("", errorOf(input, R.id.et_email));
        // Mixed case and a trailing space are accepted: the server stores the address trimmed and
        // in lower case, and the prompt shows it masked.
        type(input, R.id.et_email, "Me@Mail.Example ");
        click(input, R.id.action_next);
        View active = awaitPage(FmSafeEmailActive.class).getView();
        assertEquals("me@mail.example", facts.safeEmail);
        assertEquals(string(R.string.tip_format_active_email, "me****@mail.example"), text(active, R.id.tv_prompt));
        click(active, R.id.action_resend_email);
        await(() -> "激活邮件发送成功".equals(toast()));

        // Requesting the activation link on the test server marks the email active, as the mail's
        // link would.
        HttpURLConnection link = (HttpURLConnection) new URL(server.url() + "/mail/activate?u=13800000005").openConnection();
        assertEquals(200, link.getResponseCode());
        assertTrue(facts.safeEmailActive);

        // back on the input page (its field cleared), another address is refused once one is active
        click(active, R.id.action_change);
        input = awaitPage(FmSafeEmailInput.class).getView();
        // Coming back through change leaves the address field empty.
        assertEquals("", ((XEditView) input.findViewById(R.id.et_email)).getText().toString());
        type(input, R.id.et_email, "other@mail.example");
        click(input, R.id.action_next);
        // Once the email is active, the server refuses a different address and keeps the first
        // one.
        assertEquals("安全邮箱已激活，不能更换", messageOf(awaitDialog(null)));
        assertEquals("me@mail.example", facts.safeEmail);

        // the bound page shows the address the account holds
        account.setSafeEmailState("me****@mail.example", true);
        View bound = open(FmSafeEmail.class, null).getView();
        assertEquals(string(R.string.format_safe_email_actived, "me****@mail.example"), text(bound, R.id.tv_prompt));
    }

    /** Picks a question for a slot on the selector the slot opens. */
    private View choose(int slot, String question) {
        // The slot is clicked on whichever page is on top, so this works for any page that holds
        // the slots.
        click(top().getView(), slot);
        ListView list = awaitPage(FmSafeQuestionSelector.class).getView().findViewById(R.id.list_questions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (question.equals(list.getAdapter().getItem(i))) {
                // Rows are matched by adapter item, and only the row whose text equals the
                // question is clicked.
                row(list, i).performClick();
            }
        }
        return awaitPage(FmSafeQuestionInput.class).getView();
    }

    @Test
    public void safeQuestionsAreChosenAnsweredTwiceAndSet() {
        signIn("questions@mail.example", 1);
        FmSafeQuestion entry = open(FmSafeQuestion.class, null);
        String[] all = activity.getResources().getStringArray(R.array.safe_questions);
        click(entry.getView(), R.id.action);
        View page = awaitPage(FmSafeQuestionInput.class).getView();
        click(page, R.id.action);
        // Submitting with nothing chosen reports the error on the first slot.
        assertEquals("请选择并填写安全问题", errorOf(page.findViewById(R.id.layout_aq0), R.id.input_anwser));

        choose(R.id.layout_aq0, all[0]);
        click(page, R.id.layout_aq1);
        ListView offered = awaitPage(FmSafeQuestionSelector.class).getView().findViewById(R.id.list_questions);
        // A question chosen for one slot is left out of the next slot's selector, so it offers one
        // fewer.
        assertEquals(all.length - 1, offered.getAdapter().getCount());
        activity.onBackPressed();
        idle();
        choose(R.id.layout_aq1, all[1]);
        // a birthday question is answered with the date picker
        page = choose(R.id.layout_aq2, all[4]);
        DialogFragment picker = null;
        // The date picker is looked for among the support fragments, and the last DialogFragment
        // found is used.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                picker = (DialogFragment) f;
            }
        }
        picker.getDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
        String birthday = ((XEditView) page.findViewById(R.id.layout_aq2).findViewById(R.id.input_anwser)).getText().toString();
        // Confirming the picker fills the answer with eight digits, which the verify step types
        // back.
        assertTrue(birthday.matches("\\d{8}"));

        type(page.findViewById(R.id.layout_aq0), R.id.input_anwser, "张三");
        type(page.findViewById(R.id.layout_aq1), R.id.input_anwser, "张三");
        click(page, R.id.action);
        // Two equal answers are refused, and the error shows on the second of them.
        assertEquals("问题答案不能相同，请重新输入", errorOf(page.findViewById(R.id.layout_aq1), R.id.input_anwser));
        type(page.findViewById(R.id.layout_aq1), R.id.input_anwser, "李四");
        click(page, R.id.action);

        View verify = awaitPage(FmSafeQuestionInputVerify.class).getView();
        type(verify.findViewById(R.id.layout_aq0), R.id.input_anwser, "张三");
        type(verify.findViewById(R.id.layout_aq1), R.id.input_anwser, "王五");
        type(verify.findViewById(R.id.layout_aq2), R.id.input_anwser, birthday);
        click(verify, R.id.action);
        // The verify page compares each answer with the one given before and marks only the slot
        // that differs.
        assertEquals("答案错误", errorOf(verify.findViewById(R.id.layout_aq1), R.id.input_anwser));
        type(verify.findViewById(R.id.layout_aq1), R.id.input_anwser, "李四");
        click(verify, R.id.action);
        awaitPage(FmSetSafeQuestionSuccess.class);
        // The server stores questions and answers in slot order.
        assertEquals(Arrays.asList(all[0], all[1], all[4]), Arrays.asList(facts.questions));
        assertEquals(Arrays.asList("张三", "李四", birthday), Arrays.asList(facts.answers));
        assertTrue(account.isSafeQuestionSet());
    }

    @Test
    public void theRealNameIsCheckedConfirmedAndSetOnlyOnce() {
        signIn("realname@mail.example", 1);
        View page = open(FmRealNameVerify.class, null).getView();
        // Opening the page shows the rationale dialog, which must be confirmed before the fields
        // are used.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale instanceof RealNameRationaleDialog);
        rationale.findViewById(R.id.dialog_real_name_rationale_confirm_tv).performClick();
        idle();

        type(page, R.id.input_id, "12345");
        type(page, R.id.input_realname, "张三");
        click(page, R.id.action);
        // Too short an id number fails the id check, then a one-character name fails the name
        // check; both run before any request.
        assertEquals(string(R.string.error_id_number), errorOf(page, R.id.input_id));
        type(page, R.id.input_id, "110101199003071234");
        type(page, R.id.input_realname, "张");
        click(page, R.id.action);
        assertEquals(string(R.string.error_realname), errorOf(page, R.id.input_realname));
        type(page, R.id.input_realname, "张三");
        click(page, R.id.action);

        View confirm = awaitPage(FmRealNameVerifyConfirm.class).getView();
        // The confirm page shows the values entered, and confirming leads to the success page.
        assertEquals("110101199003071234", text(confirm, R.id.tv_id_number));
        assertEquals("张三", text(confirm, R.id.tv_name));
        click(confirm, R.id.action_confirm);
        click(awaitPage(FmRealNameVerifySuccess.class).getView(), R.id.action);
        assertEquals("张三", facts.realName);
        assertTrue(account.hasRealNameSet());

        // once set, the server refuses another one
        page = open(FmRealNameVerify.class, null).getView();
        type(page, R.id.input_id, "110101199003071234");
        type(page, R.id.input_realname, "李四");
        click(page, R.id.action);
        click(awaitPage(FmRealNameVerifyConfirm.class).getView(), R.id.action_confirm);
        // A second real name gets as far as confirming, but the server refuses it and keeps the
        // first.
        assertEquals("实名信息已设置，不能更改", messageOf(awaitDialog(null)));
        assertEquals("张三", facts.realName);
    }
}
