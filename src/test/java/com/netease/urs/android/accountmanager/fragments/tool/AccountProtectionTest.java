/*
 * Drives the account-protection pages under Robolectric and checks each action twice: on the views
 * the page shows, and on the facts the test server holds, which its requests change. Each test
 * signs in, opens a page fragment with optional intent extras, then uses await to wait for the
 * page's asynchronous requests before asserting. Several tests remove the account's token from
 * server.state.tokens partway through, so the next request is refused; they then check that the
 * server's message appears in a dialog and that the switch or list keeps its earlier state. The
 * alert helper builds a PushLoginInfo through its Parcel creator, so the notification page opens
 * with the same argument a push would deliver.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.FmLoginNotification;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.PageTool;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.PagedListItemTypes;
import com.netease.urs.android.accountmanager.library.push.PushLoginInfo;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Security tools: lock and unlock, the password, login and operation history,
 * the products logged in and kick-off, the login notice switch, login protection and the login
 * alert page, each from its page as the app opens it, with the page's input checks and an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProtectionTest extends ToolPages {

    @Test
    public void anAccountIsLockedAndUnlocked() {
        signIn("13800000011", 2);
        View page = open(FmLockMobileAccount.class, null).getView();
        // The switch and prompt are read only once the prompt is shown, so the assertions see the
        // loaded page and not its first layout.
        await(() -> page.findViewById(R.id.tv_prompt).isShown());
        Switch locked = page.findViewById(R.id.switch_account_locked);
        assertFalse(locked.isChecked());
        // A mobile account's prompt carries 7 days; the email account further down expects 15 for
        // the same prompt.
        assertEquals(string(R.string.tip_lock_account, "7"), text(page, R.id.tv_prompt));

        // One action toggles the lock: the first click locks and the second unlocks. Each click
        // waits on the switch before it checks the server fact.
        click(page, R.id.action_lock_account);
        await(locked::isChecked);
        assertTrue(facts.isLocked());
        // The regex accepts either a full seven days or six days and twenty-three hours, because a
        // moment may pass between locking and reading the label.
        assertTrue(text(page, R.id.tv_lock_remain_time).matches("(7天|6天23小时)后自动解锁"));

        click(page, R.id.action_lock_account);
        await(() -> !locked.isChecked());
        assertFalse(facts.isLocked());
        // After unlocking, the remaining-time label is emptied rather than hidden.
        assertEquals("", text(page, R.id.tv_lock_remain_time));

        // a token the server no longer knows is refused and the switch stays as it was
        server.state.tokens.remove("token-13800000011");
        // With the token gone, the server refuses this request. Neither the switch nor the fact
        // may change.
        click(page, R.id.action_lock_account);
        // awaitDialog gets null here because no earlier dialog has to be told apart from the new
        // one.
        assertEquals("登录已失效，请重新登录", messageOf(awaitDialog(null)));
        assertFalse(locked.isChecked());
        assertFalse(facts.isLocked());

        // an email account locked on the server shows so (its account info), and unlocks
        signIn("locked@mail.example", 1);
        // The account is locked in the server facts before its page opens, so a checked switch
        // shows that the page reads the lock from the server.
        facts.lock(false);
        View email = open(FmLockEmailAccount.class, null).getView();
        await(() -> email.findViewById(R.id.tv_prompt).isShown());
        assertEquals(string(R.string.tip_lock_account, "15"), text(email, R.id.tv_prompt));
        Switch emailLocked = email.findViewById(R.id.switch_account_locked);
        assertTrue(emailLocked.isChecked());
        // Because the account starts locked, a single click here unlocks it.
        click(email, R.id.action_lock_account);
        await(() -> !emailLocked.isChecked());
        assertFalse(facts.isLocked());
    }

    @Test
    public void aWeakPasswordLeadsToItsChangeWhichIsChecked() {
        signIn("password@mail.example", 1);
        // Strength 1 is set on the local account, and the entrance must label it weak and hide the
        // secondary action.
        account.getSafeEvaulateItems().setPasswordStrength(1);
        View entrance = open(FmPwdModifyEntrance.class, null).getView();
        assertEquals(string(R.string.text_pwd_weak), text(entrance, R.id.tv_decor_text));
        assertEquals(View.GONE, entrance.findViewById(R.id.action_secondary).getVisibility());
        click(entrance, R.id.action);
        View page = awaitPage(FmPwdModify.class).getView();
        assertEquals(string(R.string.format_tip_modify_pwd, "password@mail.example"), text(page, R.id.tv_account));
        // The local rules are tried in order, each with no request made: empty input, then text
        // with non-Latin characters (error_pwd_digits), then a password that is too short.
        click(page, R.id.action);
        assertEquals(string(R.string.error_empty_pwd), errorOf(page, R.id.input_pwd));
        type(page, R.id.input_pwd, "密码abcdef");
        click(page, R.id.action);
        assertEquals(string(R.string.error_pwd_digits), errorOf(page, R.id.input_pwd));
        type(page, R.id.input_pwd, "abc");
        click(page, R.id.action);
        assertEquals(string(R.string.error_invalid_password_len), errorOf(page, R.id.input_pwd));

        // This value passes every local rule and reaches the server, which refuses it as equal to
        // the current password.
        type(page, R.id.input_pwd, "abc12345");
        click(page, R.id.action);
        assertEquals("新密码不能与原密码相同", messageOf(awaitDialog(null)));

        type(page, R.id.input_pwd, "newpass99");
        click(page, R.id.action);
        // Success shows a toast, returns to the entrance page, stores the new password for the
        // user, and logs a password-change operation.
        await(() -> string(R.string.msg_password_modified).equals(toast()));
        awaitPage(FmPwdModifyEntrance.class);
        assertEquals("newpass99", user.password);
        assertEquals("修改密码", facts.operations.get(0).get("operation"));
    }

    @Test
    public void loginHistoryIsGroupedByDateMarksAbnormalLoginsAndLoadsLaterPagesUntilOneFails() {
        signIn("history@mail.example", 1);
        // Records 22 logins, and only the last one recorded (i == 21) is abnormal. With the newest
        // first, that login lands on the first login row.
        for (int i = 0; i < 22; i++) {
            facts.recordLogin("app", "帐号中心", "浙江杭州", i == 21);
        }
        View page = open(FmLoginHistory.class, null).getView();
        ListView list = page.findViewById(R.id.list_hisotry);
        await(() -> list.getAdapter().getCount() > 0);
        ListAdapter rows = list.getAdapter();
        // the tip, one date, the first ten logins (newest first, the abnormal one in red)
        assertEquals(12, rows.getCount());
        assertEquals(string(R.string.tip_login_history), text(row(list, 0), R.id.tv_history_tip));
        View newest = row(list, 2);
        assertEquals("帐号中心", text(newest, R.id.tv_title));
        // The abnormal row is told apart only by its content text color, compared against the
        // danger color; the next row must not use it.
        assertEquals(activity.getResources().getColor(R.color.danger), ((TextView) newest.findViewById(R.id.tv_content)).getCurrentTextColor());
        assertNotEquals(activity.getResources().getColor(R.color.danger), ((TextView) row(list, 3).findViewById(R.id.tv_content)).getCurrentTextColor());

        // Selecting past the last row makes the list ask for its next page. The second page adds
        // ten more logins: 12 + 10 = 22 rows.
        list.setSelection(rows.getCount());
        await(() -> rows.getCount() == 22);
        assertEquals("帐号中心", text(row(list, 21), R.id.tv_title));

        // the last page is refused: the token is no longer known
        server.state.tokens.remove("token-history@mail.example");
        // The third page would hold the last 2 logins, but the token is now gone, so that request
        // fails.
        list.setSelection(rows.getCount());
        assertEquals("登录已失效，请重新登录", messageOf(awaitDialog(null)));
        // A failed page must not end the list with the END marker, so the last row is still a
        // login row.
        assertFalse(rows.getItem(rows.getCount() - 1) == PagedListItemTypes.END);
    }

    @Test
    public void operationHistoryListsWhatTheServerDidOrShowsItHasNone() {
        signIn("operations@mail.example", 1);
        View page = open(FmOpHistory.class, null).getView();
        // With no operations recorded, the page shows its empty view instead of rows.
        await(() -> page.findViewById(R.id.empty_view).isShown());

        facts.recordOperation("锁定帐号");
        facts.recordOperation("解锁帐号");
        // The page is reopened so that it fetches the two operations recorded after the first
        // load.
        View again = open(FmOpHistory.class, null).getView();
        ListView list = again.findViewById(R.id.list_hisotry);
        await(() -> list.getAdapter().getCount() > 0);
        // Two leading rows come before the two operations, and the later one (unlock) comes first.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("解锁帐号", text(row(list, 2), R.id.tv_title));
        assertEquals("锁定帐号", text(row(list, 3), R.id.tv_title));
    }

    @Test
    public void aProductLoggedInIsKickedOff() {
        signIn("devices@mail.example", 1);
        facts.recordLogin("mall", "商城", "浙江杭州", false);
        facts.recordLogin("pay", "支付", "浙江杭州", false);
        View page = open(FmLoginManage.class, null).getView();
        ListView list = page.findViewById(R.id.list_login_app);
        // Three rows for two logins: row 1 is the mall product and row 2 the pay product.
        await(() -> list.getAdapter().getCount() == 3);
        View mall = row(list, 1);
        assertEquals("商城", text(mall, R.id.tv_app_name));

        // The latest dialog is kept so that awaitDialog waits for a dialog newer than it, the
        // confirmation.
        Dialog before = ShadowDialog.getLatestDialog();
        click(mall, R.id.action_kickoff);
        Dialog confirm = awaitDialog(before);
        assertEquals(string(R.string.format_kickoff_confirm, "商城"), messageOf(confirm));
        // Button 1 of the confirmation carries out the kick-off.
        press(confirm, 1);
        await(() -> "商城已下线".equals(toast()));
        assertEquals(2, list.getAdapter().getCount());
        // Only the pay product stays online in the server facts.
        assertEquals(Arrays.asList("pay"), Arrays.asList(facts.online.keySet().toArray()));

        // the same product again: it is no longer logged in
        click(mall, R.id.action_kickoff);
        // The detached mall row is clicked again. This time the confirmation leads to the server's
        // refusal dialog, because the product is no longer online.
        press(awaitDialog(confirm), 1);
        assertEquals("该产品不在登录状态", messageOf(awaitDialog(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void theLoginNoticeSwitchIsSetOnTheServer() {
        signIn("notice@mail.example", 1);
        View page = open(FmLoginManage.class, null).getView();
        Switch notice = page.findViewById(R.id.switch_login_notification);
        // The notice is on in the server facts at first, so the switch is waited on until it turns
        // checked.
        await(notice::isChecked);
        assertEquals(string(R.string.format_login_notification_setting, "已开启"), text(page, R.id.tv_login_notification_setting));

        click(page, R.id.action_login_notification_setting);
        await(() -> !notice.isChecked());
        assertFalse(facts.loginNotice);
        assertEquals(string(R.string.format_login_notification_setting, "已关闭"), text(page, R.id.tv_login_notification_setting));

        server.state.tokens.remove("token-notice@mail.example");
        // Refused for lack of a token: the switch must stay off as the last successful request
        // left it.
        click(page, R.id.action_login_notification_setting);
        assertEquals("登录已失效，请重新登录", messageOf(awaitDialog(null)));
        assertFalse(notice.isChecked());
    }

    @Test
    public void loginProtectionSwitchesAProductUnlessNotificationsAreOff() {
        signIn("protect@mail.example", 1);
        View page = open(FmLoginProtection.class, null).getView();
        ListView list = page.findViewById(R.id.list_secure_protrect);
        // Rows are picked from the laid-out children, not the adapter; a child with no
        // product-name view is skipped.
        await(() -> list.getChildCount() > 0);
        View mall = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_product_name) != null && "商城".equals(text(child, R.id.tv_product_name))) {
                mall = child;
            }
        }
        // A click on the row itself turns protection on in the server facts first, and the row's
        // switch then follows.
        mall.performClick();
        await(() -> Boolean.TRUE.equals(facts.protection.get("mall")));
        View row = mall;
        await(() -> ((Switch) row.findViewById(R.id.switch_product)).isChecked());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With app notifications turned off, the same click stops at a dialog asking for them, and
        // the server fact keeps its earlier true value.
        shadowOf(notifications).setNotificationsEnabled(false);
        mall.performClick();
        Dialog blocked = awaitDialog(null);
        assertEquals(string(R.string.msg_enable_notification), messageOf(blocked));
        assertTrue(facts.protection.get("mall"));

        // one group alone (the tool tab's "更多保护"), under the title the tool gives it
        Intent group = new Intent().putExtra("_IK_GROUP_ID", "other_settings").putExtra("_IK_TITLE", "更多保护");
        FmLoginProtection more = open(FmLoginProtection.class, group);
        assertEquals("更多保护", more.getTitleText());
        ListView products = more.getView().findViewById(R.id.list_secure_protrect);
        await(() -> products.getAdapter().getCount() == 3);
        assertEquals("云笔记", text(row(products, 1), R.id.tv_product_name));
    }

    @Test
    public void accountRetrieveOpensTheSecurityCenterOrTheEmailAccountsPage() {
        // logged out: the appeal module of the security center, without a token
        AccountManager.getInstance().setActiveAccount(null);
        FmMain main = openMain();
        PageTool tool = main.findFragment(PageTool.class);
        // The tool tab fills its entries asynchronously. Each entry is clicked through the parent
        // of its label, since the label view alone is not the clickable row.
        await(() -> viewWithText(tool.getView(), "冻结申诉") != null);
        ((View) viewWithText(tool.getView(), "冻结申诉").getParent()).performClick();
        FmWebView web = awaitPage(FmWebView.class);
        // With no active account, the web page opens the appeal module meant for logged-out users.
        assertTrue(web.getArguments().getString("_IK_URL").contains("module=offAccountAppeal"));

        // a mobile account: its tool's module, opened with the account's token
        signIn("13800000019", 2);
        main = openMain();
        PageTool mobileTools = main.findFragment(PageTool.class);
        await(() -> viewWithText(mobileTools.getView(), "冻结申诉") != null);
        ((View) viewWithText(mobileTools.getView(), "冻结申诉").getParent()).performClick();
        web = awaitPage(FmWebView.class);
        // A mobile account opens the accountAppeal module instead.
        assertTrue(web.getArguments().getString("_IK_URL").contains("accountAppeal"));

        // an email account: the retrieve page
        signIn("retrieve@mail.example", 1);
        main = openMain();
        PageTool emailTools = main.findFragment(PageTool.class);
        await(() -> viewWithText(emailTools.getView(), "冻结申诉") != null);
        ((View) viewWithText(emailTools.getView(), "冻结申诉").getParent()).performClick();
        // An email account skips the web page and opens the account-retrieve page.
        awaitPage(FmAccountRetrieve.class);
    }

    /** A login alert as the push delivers it (PushLoginInfo's parcel order). */
    private static PushLoginInfo alert(String ssn, String product, String productName) {
        // Values are written in the order PushLoginInfo's creator reads them; writing them in any
        // other order would shift every field.
        Parcel p = Parcel.obtain();
        p.writeString("登录提醒");
        p.writeString("");
        p.writeInt(1);
        p.writeString(ssn);
        p.writeString("al****@mail.example");
        p.writeString(product);
        p.writeString(productName);
        p.writeString("Pixel");
        p.writeLong(System.currentTimeMillis());
        p.writeString("广东深圳");
        // The reason list holds ABNORMAL_LOCATION, so the page should show its abnormal-login
        // actions.
        p.writeStringList(Arrays.asList(PushLoginInfo.ABNORMAL_LOCATION));
        // The parcel is rewound so that the creator reads from the first value written.
        p.setDataPosition(0);
        PushLoginInfo info = PushLoginInfo.CREATOR.createFromParcel(p);
        p.recycle();
        return info;
    }

    @Test
    public void theLoginAlertLocksKicksOffAndLeadsToThePassword() {
        signIn("alert@mail.example", 1);
        // The mobile is set both in the server facts and on the local account, so the lock is
        // allowed to go through; the last step clears it on the account alone.
        facts.mobile = "13900000018";
        account.setMobile("13900000018");
        facts.recordLogin("mall", "商城", "广东深圳", true);
        Intent args = new Intent().putExtra(AppUtils.getCanonicalClassName(PushLoginInfo.class),
                alert("alert@mail.example", "mall", "商城"));
        View page = open(FmLoginNotification.class, args).getView();
        assertTrue(text(page, R.id.tv_product).contains("商城"));
        assertTrue(text(page, R.id.tv_location).contains("广东深圳"));
        // The abnormal-action block is visible because the alert carries the abnormal-location
        // reason.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_abnormal_action).getVisibility());

        Switch locked = page.findViewById(R.id.switch_lock_account);
        click(page, R.id.action_lock_account);
        await(locked::isChecked);
        assertTrue(facts.isLocked());

        Dialog before = ShadowDialog.getLatestDialog();
        click(page, R.id.action_kickoff);
        press(awaitDialog(before), 1);
        await(() -> "已下线".equals(toast()));
        assertFalse(facts.online.containsKey("mall"));
        // After a kick-off, the kick-off button is disabled so that it cannot be sent twice.
        assertFalse(page.findViewById(R.id.action_kickoff).isEnabled());

        click(page, R.id.action_modify_pwd);
        awaitPage(FmPwdModify.class);

        // without a safe mobile, the page asks to bind one first
        activity.onBackPressed();
        // Going back and idling returns the alert page to the front before the mobile is cleared.
        idle();
        account.setMobile(null);
        before = ShadowDialog.getLatestDialog();
        click(page, R.id.action_lock_account);
        // Without a mobile on the account, the lock action shows the bind guide and sends no
        // request.
        assertEquals(string(R.string.msg_bind_guide), messageOf(awaitDialog(before)));
    }
}
