package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Security;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tool page tests share: the stand-in server, an account signed in on both sides, a page
 * opened as the app opens a tool (in a task of its own over the first page), waiting for replies,
 * and reading what a page shows (input errors, dialogs, toasts).
 */
public abstract class ToolPages {

    protected static StubServer server;
    /** The account as the server knows it, and its security facts. */
    protected State.Account user;
    protected Security facts;
    /** The account as the app knows it. */
    protected Account account;
    protected PageAddMobileAccount activity;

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

    /** Signs an account in: its token known to the server, stored and active in the app (type 1 email, 2 mobile). */
    protected void signIn(String username, int type) {
        AccountManager.release();
        user = new State.Account(username, "abc12345");
        facts = user.security;
        server.state.accounts.put(username, user);
        server.state.tokens.put("token-" + username, username);
        account = AccountManager.createAccount(username, "token-" + username, "session-" + username, type);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setActiveAccount(account);
    }

    /** Opens a page as the app opens a tool: over the first page, in a task of its own. */
    protected <T extends AppFragment> T open(Class<T> page, Intent extras) {
        activity = Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra("_key_class", FirstPage.class)).setup().get();
        idle();
        Intent intent = new Intent(activity, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.getCurrentFragment().startFragment(intent);
        idle();
        return page.cast(top());
    }

    /** Starts the app's main screen, as the start page hands over to it. */
    protected FmMain openMain() {
        activity = Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true)).setup().get();
        idle();
        return (FmMain) top();
    }

    /** The view showing this text under root, null if none does. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected AppFragment top() {
        return activity.getCurrentFragment();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** Waits for a dialog with a message, other than the one given, to show. */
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

    /** Presses a dialog button: 0 the first added (cancel), 1 the second (confirm). */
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The error an input shows under it, "" for none. */
    protected static String errorOf(View root, int id) {
        ViewGroup input = root.findViewById(id);
        View label = input.getChildAt(input.getChildCount() - 1);
        return label instanceof TextView ? ((TextView) label).getText().toString() : "";
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** The page tools open over. */
    public static class FirstPage extends ThemeFragment {
        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }
}
