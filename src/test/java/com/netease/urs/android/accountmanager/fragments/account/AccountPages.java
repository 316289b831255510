package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AccApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account and verification tests share: the stand-in server, accounts signed in on both
 * sides, a first page the pages open from as from the main screen, waiting for replies, and reading what a page shows.
 */
public abstract class AccountPages {

    protected static StubServer server;
    protected PageAddMobileAccount activity;
    protected FirstPage first;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppEnv.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void noAccounts() {
        AccountDBHelper.deleteAllAccounts();
        AccountManager.release();
        server.state.passes.clear();
        server.acc.mibao.clear();
    }

    /** An account the server knows (type 1 email, 2 mobile), signed in and active in the app as adding it leaves it. */
    protected State.Account signIn(String username, String password, int type) {
        State.Account user = new State.Account(username, password);
        server.state.accounts.put(username, user);
        server.state.tokens.put("token-" + username, username);
        Account account = AccountManager.createAccount(AccApi.ssn(username), "token-" + username, null, type);
        if (type == 2) {
            account.setMobile(AccApi.ssn(username));
            account.setDisplayMobile(username);
        }
        account.setActived(1);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setActiveAccount(account);
        return user;
    }

    /** The verification facts of a server account. */
    protected static AccApi.Mibao mibao(String username) {
        return server.acc.mibao(username);
    }

    /** The app's first page, standing in for the main screen the pages open from. */
    protected FirstPage startApp() {
        activity = Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra("_key_class", FirstPage.class)).setup().get();
        idle();
        first = (FirstPage) activity.getCurrentFragment();
        return first;
    }

    /** Opens a page as the app does from its main screen: in a task of its own. */
    protected <T extends AppFragment> T open(Class<T> page, Intent extras) {
        Intent intent = AppUtils.createFragmentIntentWithFlags(first, page, Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        first.startFragment(intent);
        return awaitPage(page);
    }

    public static class FirstPage extends ThemeFragment {
        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    protected AppFragment top() {
        return activity.getCurrentFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper until the condition holds: replies arrive from the server on other threads. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends AppFragment> T awaitPage(Class<T> page) {
        await(() -> page.isInstance(top()) && top().getView() != null);
        idle();
        return page.cast(top());
    }

    /** Waits for a new dialog with a message to show. */
    protected static Dialog awaitDialog(Dialog before) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View message = d == null ? null : d.findViewById(R.id.dialog_message);
            return d != null && d != before && d.isShowing() && message instanceof TextView && ((TextView) message).length() > 0;
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Presses a dialog button: 0 the first added, 1 the second. */
    protected static void press(Dialog dialog, int index) {
        ((ViewGroup) dialog.findViewById(R.id.dialog_buttons_layout)).getChildAt(index).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((XEditView) root.findViewById(id)).setText(text);
    }

    /** The error a form field shows under it. */
    protected static String errorOf(View root, int id) {
        XEditView field = root.findViewById(id);
        for (int i = 0; i < field.getChildCount(); i++) {
            View child = field.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
