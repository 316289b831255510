/*
 * Exercises the main screen's home, tool and discovery tabs against the test server. Each test
 * signs an account in, or leaves the app logged out, and then opens the main screen with openMain.
 * Server replies arrive on other threads, so results are checked with await, which polls while
 * moving the looper, instead of a single idle. The home tab's security check fills the rows of
 * securityCheckList and the risk-level text. row finds one of those rows by climbing from its
 * title text up to the list's direct child. Some tests swap a server endpoint or change server
 * data such as mibao demands, the announcement, protection flags or pending logins.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.AppCreator;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.activity.LoginConfirmActivity;
import com.netease.urs.android.accountmanager.activity.WebViewActivity;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyPassword;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmSetEmgMobile;
import com.netease.urs.android.accountmanager.fragments.main.RiskResources;
import com.netease.urs.android.accountmanager.fragments.tool.FmBindSafeMobileSuccess;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;
import com.netease.urs.android.accountmanager.fragments.tool.FmLoginHistory;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.push.PushLoginConfirm;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.AccApi;
import stubserver.AppApi;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs: the security check on the home tab and the pages its rows open, the
 * announcement, the tool grid with its banner and the pending login confirmations, the discovery
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends TestSupport {

    /**
     * Clears state that outlives a test: the local database, the account manager, and the
     * announcement and mibao data on the server, which is started only once for the whole class.
     */
    @Before
    public void freshProcess() {
        AppCreator.clearLocalDb();
        AccountManager.release();
        server.app.announcement = null;
        server.acc.mibao.clear();
    }

    /** An account the server knows, added to the app and made the active one. */
    private static State.Account signIn(String username, int type) {
        // Unlike TestSupport.signIn, this version upserts the account with a session and gives it
        // the fixed password "pw", which the safe-mobile test later types into the verification
        // page.
        State.Account serverAccount = new State.Account(username, "pw");
        server.state.accounts.put(username, serverAccount);
        server.state.tokens.put("token-" + username, username);
        // The app stores the account under AccApi.ssn of the name. The server keys the account by
        // the plain name and maps the token back to it.
        Account account = AccountManager.createAccount(AccApi.ssn(username), "token-" + username, "session-" + username, type);
        AccountManager.getInstance().upsertAccount(account);
        AccountManager.getInstance().setActiveAccount(account);
        return serverAccount;
    }

    /**
     * Opens the main screen the way the start page would and gives its fragments 500 ms to attach,
     * after which the top fragment is the tab host.
     */
    private FmMain openMain() {
        startMain();
        idle(500);
        return (FmMain) top();
    }

    /** The home list's row with this title. */
    private static View row(PageHome home, int title) {
        // Fails with the title as its message when no view under the list shows that text.
        View text = viewWithText(home.securityCheckList, home.getString(title));
        assertNotNull(home.getString(title), text);
        View row = text;
        // Climbs from the title text to the list's direct child, so clicks and tv_hint lookups act
        // on the whole row and not just its label.
        while (row.getParent() != home.securityCheckList) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown at all, so an await on this keeps polling
        // instead of throwing.
        return dialog == null ? null : messageOf(dialog);
    }

    @Test
    public void theCheckRunsOnOpenAndShowsEachRowsResultAndTheRiskLevel() {
        State.Account user = signIn("user@163.com", 1);
        user.security.mobile = "13800138000";
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        // All four rows are laid out at once, before any check reply arrives.
        assertEquals(4, home.securityCheckList.getChildCount());

        // The phone row's hint changes to the formatted display mobile only after the check reply
        // has been applied to the active account.
        await(() -> text(row(home, R.string.title_security_phone), R.id.tv_hint)
                .equals(home.getString(R.string.format_secure_phone, AccountManager.getInstance().getActiveAccount().getDisplayMobile())));
        // Waits until the active account is no longer a dummy and the level text matches the
        // string for its risk level.
        await(() -> !AccountManager.getInstance().getActiveAccount().isDummy()
                && text(home.getView(), R.id.tv_security_level).equals(home.getString(
                RiskResources.getRiskTextId(AccountManager.getInstance().getActiveAccount().getRiskLevel()))));
        assertEquals(home.getString(R.string.hint_realname_unset), text(row(home, R.string.title_realname_verify), R.id.tv_hint));
    }

    @Test
    public void loggedOutTheHomeAsksToAddAnAccount() {
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        assertEquals(home.getString(R.string.text_add_account), text(home.getView(), R.id.tv_security_level));
        assertTrue(home.getView().findViewById(R.id.tv_tip_support_account_count).isShown());
        home.getView().findViewById(R.id.view_home_state).performClick();
        idle(500);
        assertTrue(top() instanceof FmAddAccount);

        main.getAppActivity().onBackPressed();
        idle(500);
        row(home, R.string.title_security_phone).performClick();
        idle(100);
        assertEquals(home.getString(R.string.msg_add_account_first), dialogMessage());
    }

    @Test
    public void aFailedCheckSaysSoAndRetryChecksAgain() {
        signIn("user@163.com", 1);
        String path = RuntimeEnvironment.getApplication().getString(R.string.action_email_account_info1);
        // The route reads the answer from a one-element array, so the test can swap replies
        // halfway through while the server keeps the same route.
        final AppApi.Endpoint[] answer = {call -> AppApi.Reply.error(500, "busy")};
        AppApi.Endpoint real = server.app.endpoint(path);
        server.app.route(path, call -> answer[0].answer(call));
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        // The first reply is a 500, which shows the update-failed dialog and puts the
        // inspection-failure text in the level view.
        await(() -> "更新帐号信息失败".equals(dialogMessage()));
        assertEquals(home.getString(R.string.msg_secure_inspect_fail), text(home.getView(), R.id.tv_security_level));

        // The next reply is a 403 with a text. Pressing the dialog's confirm button, index 1, asks
        // again, and the level view switches to the account-invalid message.
        answer[0] = call -> AppApi.Reply.error(403, "token invalid").put("text", "登录已失效");
        dialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
        await(() -> home.getString(R.string.msg_secure_inspace_fail_account_invalid).equals(text(home.getView(), R.id.tv_security_level)));
        // The real endpoint is put back because the server and its routes are shared by every test
        // in the class.
        server.app.route(path, real);
    }

    @Test
    public void aFlaggedRowOpensThePageThatFixesIt() {
        // A mobile account with no password on the server, so the password row is flagged as
        // unset.
        signIn("13800138000", 2).password = null;
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        await(() -> home.getString(R.string.hint_pwd_unset).equals(text(row(home, R.string.title_pwd_security), R.id.tv_hint)));
        // The emergency-mobile row opens FmSetEmgMobile.
        row(home, R.string.title_emergent_mobile).performClick();
        await(() -> top() instanceof FmSetEmgMobile);
    }

    @Test
    public void anUnboundSafeMobileRowBindsOneAfterTheVerificationAndTheHomeTabChecksAgain() {
        signIn("user@163.com", 1);
        // Adds demand 605 for this account. With it, the phone row goes through FmVerifyPassword
        // before FmChangeMobile.
        server.acc.mibao("user@163.com").demands.add(605);
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        row(home, R.string.title_security_phone).performClick();
        View verify = awaitPage(FmVerifyPassword.class).getView();
        type(verify, R.id.input_pwd, "pw");
        click(verify, R.id.action_verify);
        View page = awaitPage(FmChangeMobile.class).getView();
        type(page, R.id.et_mobile, "13900000003");
        ((XEditView) page.findViewById(R.id.et_sms_code)).getActionView().performClick();
        await(() -> server.tools.smsCodes.containsKey("13900000003"));
        type(page, R.id.et_sms_code, server.tools.smsCodes.get("13900000003"));
        click(page, R.id.action);
        click(awaitPage(FmBindSafeMobileSuccess.class).getView(), R.id.action);
        // After the success page closes, the main screen is back on top with the home tab (page 0)
        // selected.
        await(() -> top() == main && main.isVisible());
        assertEquals(0, main.getViewPager().getCurrentItem());
        // The home tab checks again, and the phone row then shows the newly bound mobile.
        await(() -> AccountManager.getInstance().getActiveAccount().isSafeMobileBinded()
                && text(row(home, R.string.title_security_phone), R.id.tv_hint).equals(home.getString(R.string.format_secure_phone,
                AccountManager.getInstance().getActiveAccount().getDisplayMobile())));
    }

    @Test
    public void theAnnouncementScrollsOverTheHomeAndOpensItsLink() {
        // The announcement and its link are set on the server before the main screen opens, so the
        // first reply carries them.
        server.app.announcement = "系统维护通知";
        server.app.announcementLink = "https://help.example/notice.html";
        signIn("user@163.com", 1);
        FmMain main = openMain();
        PageHome home = main.findFragment(PageHome.class);
        TextView tip = home.getView().findViewById(R.id.tv_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("系统维护通知", tip.getText().toString());
        // Tapping the scrolling tip starts WebViewActivity with the announcement link as its url
        // extra.
        tip.performClick();
        Intent intent = nextStarted();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), WebViewActivity.class), intent.getComponent());
        assertEquals("https://help.example/notice.html", intent.getStringExtra("url"));
    }

    @Test
    public void theToolGridFollowsTheAccountAndOpensTheTools() {
        // The banner list is reset to empty before opening. The banner checked below links to the
        // test server's banner page.
        AppEnv.banners = new ArrayList<>();
        FmMain main = openMain();
        PageTool tool = main.findFragment(PageTool.class);
        View banner = tool.getView().findViewById(R.id.iv_banner);
        View query = tool.getView().findViewById(R.id.action_query_login_confirm);
        await(() -> banner.getVisibility() == View.VISIBLE && query.getVisibility() == View.VISIBLE);
        // While logged out, the tool group has two children.
        assertEquals(2, ((ViewGroup) tool.getView().findViewById(R.id.layout_tool_group)).getChildCount());
        ((View) viewWithText(tool.getView(), "我的足迹").getParent()).performClick();
        idle(100);
        assertEquals("logged out, a tool asks to add an account", tool.getString(R.string.msg_add_account_first), dialogMessage());

        signIn("user@163.com", 1);
        // The account was added behind the app's back, so the change event is posted for the tool
        // page to rebuild for an email account.
        AppUtils.postEvent(new CommonEvent(AppEvent.ACTIVED_ACCOUNT_CHANGED, AccountManager.getInstance().getActiveAccount()));
        idle(500);
        assertNotNull("email tools", viewWithText(tool.getView(), "帐号锁定"));
        banner.performClick();
        boolean opened = false;
        // Drains every started intent, since the banner tap may start more than one, and looks for
        // any carrying the banner URL.
        for (Intent next; (next = nextStarted()) != null; ) {
            opened |= (server.url() + "/home/banner.html").equals(next.getStringExtra("url"));
        }
        assertTrue("the banner opens its link", opened);
        ((View) viewWithText(tool.getView(), "我的足迹").getParent()).performClick();
        idle(500);
        assertTrue(top() instanceof FmLoginHistory);
    }

    @Test
    public void theToolTabQueriesTheLoginsWaitingForConfirmation() {
        State.Account user = signIn("user@163.com", 1);
        // Mail login protection is turned on for the account. The wait below requires a positive
        // protection count and the query button both.
        user.security.protection.put("mail", true);
        FmMain main = openMain();
        PageTool tool = main.findFragment(PageTool.class);
        View query = tool.getView().findViewById(R.id.action_query_login_confirm);
        await(() -> AccountManager.getInstance().getActiveAccount().getLoginProtectionOpens() > 0 && query.getVisibility() == View.VISIBLE);

        query.performClick();
        // With no pending login, the query answers with a toast.
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.msg_no_login_confirm).equals(toast()));

        // requestLogin queues a pending login on the server and returns its uuid. The uuid must
        // come back inside the PushLoginConfirm extra.
        String uuid = server.home.requestLogin("user@163.com", "mail", "邮箱");
        query.performClick();
        final Intent[] confirm = {null};
        await(() -> {
            // Skips intents without a component and stops at the first one for
            // LoginConfirmActivity.
            for (Intent next; confirm[0] == null && (next = nextStarted()) != null; ) {
                confirm[0] = next.getComponent() != null && LoginConfirmActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return confirm[0] != null;
        });
        assertEquals(uuid, ((PushLoginConfirm) confirm[0].getSerializableExtra("_IK_ARG1")).getUuid());
    }

    @Test
    public void discoveryLoadsTheHelpPageAndOpensItsLinksInAWebPage() {
        FmMain main = openMain();
        PageDiscovery discovery = main.findFragment(PageDiscovery.class);
        ViewGroup container = (ViewGroup) discovery.getView();
        // The discovery page adds its WebView later, as the container's first child, so the test
        // waits for it.
        await(() -> container.getChildAt(0) instanceof WebView);
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(server.url() + "/faq/?feedback=0", shadowOf(webView).getLastLoadedUrl());

        String link = server.url() + "/faq/p1.html";
        // true means the client takes over the link. The link then opens in an FmWebView page
        // inside the app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        idle(500);
        FmWebView page = (FmWebView) top();
        assertEquals(link, shadowOf(page.webView).getLastLoadedUrl());
    }
}
