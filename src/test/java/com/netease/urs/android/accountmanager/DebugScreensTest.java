package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.qr.FmQRCapture;
import com.netease.urs.android.accountmanager.activity.PureActivity;
import com.netease.urs.android.accountmanager.test.WidgetActivity;
import com.netease.urs.android.accountmanager.test.fragments.DBTestFragment;
import com.netease.urs.android.accountmanager.test.fragments.FMTask01;
import com.netease.urs.android.accountmanager.test.fragments.FMTask13;
import com.netease.urs.android.accountmanager.test.fragments.FmHttpErrorTest;
import com.netease.urs.android.accountmanager.test.fragments.FmAutoloadListView;
import com.netease.urs.android.accountmanager.test.fragments.FmSdkTest;
import com.netease.urs.android.accountmanager.test.fragments.FmTask22;
import com.netease.urs.android.accountmanager.test.fragments.FmWebViewTest;
import com.netease.urs.android.accountmanager.test.fragments.TestActivity;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;
import com.netease.urs.android.http.HttpMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screens, started as they start: by explicit intent, test.fragments.TestActivity showing
 * the fragment its "_key_class" extra names.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest extends TestSupport {

    private TestActivity screen;

    private AppFragment open(Class<? extends AppFragment> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("_key_class", page);
        screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        idle();
        return screen.getCurrentFragment();
    }

    /** Clicks a test case's button (BaseTestCaseFragment). */
    private void run(AppFragment page, String testCase) {
        viewWithText(page.getView(), testCase).performClick();
        idle();
    }

    private static void account(String username, String password) {
        server.state.accounts.put(username, new State.Account(username, password));
    }

    @Test
    public void eachScreenOpensAndItsButtonsDoWhatItsCodeSays() {
        // The store screen: write signs the queued accounts in and stores each, remove drops the last, clear the rest
        for (int i = 1; i <= 5; i++) {
            account("tester" + i + "@mail.example", i == 1 ? "PASSWORD_PLACEHOLDER_1" : "PASSWORD_PLACEHOLDER_2");
        }
        AppFragment db = open(DBTestFragment.class);
        run(db, "write");
        await(() -> AccountDBHelper.getAllAccounts().size() == 5);
        run(db, "remove");
        assertNull(AccountDBHelper.getAccountByUsername("tester5@mail.example"));
        assertEquals(4, AccountDBHelper.getAllAccounts().size());
        run(db, "clear");
        assertTrue(AccountDBHelper.getAllAccounts().isEmpty());

        // The SDK screen: the logins, a web ticket for the mobile login's token opened in a browser, QR and ekey pages
        account("13800000000", "PASSWORD_PLACEHOLDER");
        account("test_account@mail.example", "PASSWORD_PLACEHOLDER");
        AppFragment sdk = open(FmSdkTest.class);
        run(sdk, "mobileLogin");
        await(() -> ReflectionHelpers.getField(sdk, "token") != null);
        run(sdk, "webTicket");
        Intent browser = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String ticket = browser.getData().getQueryParameter("ticket");
        assertEquals("13800000000", server.state.tickets.get(ticket));
        run(sdk, "login");
        await(() -> server.state.tokens.containsValue("test_account@mail.example"));
        run(sdk, "qr");
        assertTrue(screen.getCurrentFragment() instanceof FmQRCapture);
        screen.onBackPressed();
        idle();
        run(sdk, "ekey");
        assertTrue(screen.getCurrentFragment() instanceof FmVerifyEkey);

        // FMTask01: its buttons show a progress dialog
        click(open(FMTask01.class).getView(), R.id.test_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The task screens: FMTask13 opens FmTask21 in a new task, it FmTask22, whose event closes FMTask13's task
        // and its own, so nothing is left
        click(open(FMTask13.class).getView(), R.id.test_btn);
        click(screen.getCurrentFragment().getView(), R.id.test_btn);
        assertTrue(screen.getCurrentFragment() instanceof FmTask22);
        click(screen.getCurrentFragment().getView(), R.id.test_btn);
        assertTrue(screen.isFinishing());

        // The error dialog screen: an empty code shows the expired account's dialog
        click(open(FmHttpErrorTest.class).getView(), R.id.show_error);
        assertEquals("帐号XXXX在XXXX已失效", messageOf(ShadowDialog.getLatestDialog()));

        // The widget screen's button opens the sample dialog; the permission screen asks for what it lacks
        WidgetActivity widgets = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        click((View) widgets.findViewById(R.id.progress_view).getParent(), R.id.progress);
        assertEquals("Hello World!", messageOf(ShadowDialog.getLatestDialog()));
        PureActivity pure = Robolectric.buildActivity(PureActivity.class).setup().get();
        click(pure.getWindow().getDecorView(), R.id.action);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                shadowOf(pure).getLastRequestedPermission().requestedPermissions);

        // The auto-loading list: signs in to the catalog service, shows its first page, and the next at the list's end
        account("demo_user", "PASSWORD_PLACEHOLDER");
        for (int i = 1; i <= 12; i++) {
            server.catalog.foods.add("food" + i);
        }
        ListView list = ReflectionHelpers.getField(open(FmAutoloadListView.class), "listView");
        await(() -> list.getCount() == 10);
        list.setSelection(10);
        await(() -> list.getCount() == 12);

        // The web page test: it loads the page on the server, the title bar's bug icon reloads, back goes back in the page
        FmWebViewTest web = (FmWebViewTest) open(FmWebViewTest.class);
        WebView webView = ReflectionHelpers.getField(web, "webView");
        assertEquals(server.url(), shadowOf(webView).getLastLoadedUrl());
        web.findMenuItemByIcon(R.drawable.ic_bug_dev).getView().performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertSame(web, screen.getCurrentFragment());
    }

    @Test
    public void aGetRequestSendsAPasswordWithAmpersandAndPlusWhole() {
        // The catalog's sign-in read over GET through the app's sync HTTP layer
        account("demo_user", "pass&word+1");
        String reply = Http.newSyncBuilder().wantString().read(HttpMethod.GET,
                AppEnv.serverUrl("http://rest.catalog.example/rest/admin/m_index.php?route=rest/m/common/login"),
                FmAutoloadListView.buildParams("username", "demo_user", "password", "pass&word+1"));
        assertTrue(reply, reply.contains("token"));
    }

    private static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }
}
