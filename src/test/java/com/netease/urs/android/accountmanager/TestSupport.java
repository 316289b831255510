package com.netease.urs.android.accountmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.util.CompatibleAsyncTask;
import com.netease.urs.android.accountmanager.activity.StartupActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.account.PageAddMobileAccount;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.AccApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server the app is pointed at, accounts signed in on both sides, the
 * app's screens opened as the app opens them, waiting while replies come from other threads, and reading
 * and working what a page or dialog shows.
 */
public abstract class TestSupport {

    protected static StubServer server;
    protected ActivityController<PageAddMobileAccount> controller;
    protected PageAddMobileAccount activity;
    protected FirstPage first;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
    }

    /**
     * The app's requests an earlier test left running end first, and their replies run now, before this test sets
     * up its state: a reply arriving later would act on this test's accounts.
     */
    @Before
    public void earlierRequestsEnd() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CompatibleAsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppEnv.SERVER_PROPERTY);
        server.stop();
    }

    /** An account the server knows (type 1 email, 2 mobile), signed in and active in the app as adding it leaves it. */
    protected static State.Account signIn(String username, String password, int type) {
        State.Account user = new State.Account(username, password);
        server.state.accounts.put(username, user);
        server.state.tokens.put("token-" + username, username);
        addAccount(username, "token-" + username, type);
        return user;
    }

    /** The account stored and active in the app, with the token the server gave it. */
    protected static void addAccount(String username, String token, int type) {
        Account account = AccountManager.createAccount(AccApi.ssn(username), token, null, type);
        if (type == 2) {
            account.setMobile(AccApi.ssn(username));
            account.setDisplayMobile(username);
        }
        account.setActived(1);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setActiveAccount(account);
    }

    /** Starts the app's main screen, as the start page hands over to it. */
    protected PageAddMobileAccount startMain() {
        controller = Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra(StartupActivity.PASS_FLAG_EXTRA, true)).setup();
        return activity = controller.get();
    }

    /** The app's first page, standing in for the main screen the pages open from. */
    protected FirstPage startApp() {
        activity = Robolectric.buildActivity(PageAddMobileAccount.class,
                new Intent().putExtra("_key_class", FirstPage.class)).setup().get();
        idle();
        return first = (FirstPage) top();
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

    protected <T extends AppFragment> T awaitPage(Class<T> page) {
        await(() -> page.isInstance(top()) && top().isVisible());
        idle();
        return page.cast(top());
    }

    public static void idle() {
        idle(200);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds: replies arrive from the server on other threads. */
    public static void await(Check done) {
        await(done, 200);
    }

    /** The same, the looper's clock going on by step ms a round (0: it stands, what is due runs). */
    public static void await(Check done, long step) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.holds()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                if (step > 0) {
                    idle(step);
                } else {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a dialog with a message, other than the one given, to show. */
    public static Dialog awaitDialog(Dialog before) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View message = d == null ? null : d.findViewById(R.id.dialog_message);
            return d != null && d != before && d.isShowing() && message instanceof TextView && ((TextView) message).length() > 0;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** A dialog's button: 0 the first added (cancel), 1 the second (confirm). */
    public static View dialogButton(Dialog dialog, int index) {
        return ((ViewGroup) dialog.findViewById(R.id.dialog_buttons_layout)).getChildAt(index);
    }

    public static void press(Dialog dialog, int index) {
        dialogButton(dialog, index).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void type(View root, int id, String text) {
        ((XEditView) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view showing this text under root, null if none does. */
    public static View viewWithText(View root, String text) {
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

    /** A list's row, as its adapter makes it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The next activity the app started, null if none. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
