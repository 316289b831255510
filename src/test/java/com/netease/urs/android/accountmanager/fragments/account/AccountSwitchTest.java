/*
 * Tests of the account list, settings logout and token refusal, each built on accounts signed in
 * on the stub server before the app starts, then one page opened as from the main screen. Results
 * are checked in three places: the in-memory AccountManager, the stored accounts in
 * AccountDBHelper, and the stub server's token map. One test also records the app events posted on
 * the default event bus while it is registered, so the test must register before it acts and
 * unregister afterwards.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.FmSetting;
import com.netease.urs.android.accountmanager.fragments.tool.FmPwdModify;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The account list (J13 switch, J14 unbind in edit mode), logging out from the settings (J21) and
 * re-adding an account whose token the server refused (J18).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest extends AccountPages {

    /**
     * Collects the app events seen while this test object is registered on the event bus; it is
     * only read by the account-switch test.
     */
    private final List<AppEvent> events = new ArrayList<>();

    /**
     * The event bus calls this for each posted CommonEvent, and it keeps just the wrapped AppEvent
     * so tests can check by value.
     */
    @Subscribe
    public void onEvent(CommonEvent event) {
        events.add(event.appEvent);
    }

    /** The row of the account in the list. */
    private static View rowOf(FmAccountSwitch page, String displayName) {
        // Only rows the ListView has laid out as children are searched, and the name is matched
        // exactly against each row's username text; no match fails the test rather than returning
        // null.
        ListView list = page.getView().findViewById(R.id.list_account);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (displayName.equals(((android.widget.TextView) row.findViewById(R.id.tv_username)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row of " + displayName);
    }

    @Test
    public void tappingAnotherAccountMakesItActive() {
        signIn("13800001111", null, 2);
        signIn("13900002222", null, 2);
        startApp();
        App.getDefaultEventBus().register(this);
        FmAccountSwitch page = open(FmAccountSwitch.class, null);
        // With two signed-in accounts the second one is active, so tapping the first row is what
        // makes the active account change.
        rowOf(page, "13800001111").performClick();
        idle();

        assertEquals(AccApi.ssn("13800001111"), AccountManager.getInstance().getActiveAccount().getSSN());
        assertEquals(AccApi.ssn("13800001111"), AccountDBHelper.getActiveAccount().getSSN());
        assertTrue(events.contains(AppEvent.ACTIVED_ACCOUNT_CHANGED));
        // After the switch the list page has closed and the first page is on top again.
        assertSame(first, top());
        App.getDefaultEventBus().unregister(this);
    }

    @Test
    public void anAccountUnboundInEditModeLeavesTheListAndItsLoginEnds() {
        signIn("13800001111", null, 2);
        signIn("13900002222", null, 2);
        startApp();
        FmAccountSwitch page = open(FmAccountSwitch.class, null);
        // Edit mode must be turned on first; only then does tapping a row ask to unbind instead of
        // switching.
        page.findMenuItemById(R.id.menu_edit).getView().performClick();
        idle();
        rowOf(page, "13800001111").performClick();
        Dialog confirm = awaitDialog(null);
        // Button 1 of the dialog confirms, and the account count dropping from 2 to 1 marks the
        // unbind as done.
        press(confirm, 1);
        await(() -> AccountManager.getInstance().getAccountCount() == 1);

        assertEquals(page.getString(R.string.msg_unbind_account_success), toast());
        // Unbinding also ends the login on the server, whose token map no longer holds that
        // account's token.
        assertFalse(server.state.tokens.containsKey("token-13800001111"));
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.list_account)).getCount());
        assertEquals(AccApi.ssn("13900002222"), AccountManager.getInstance().getActiveAccount().getSSN());
    }

    @Test
    public void logoutFromTheSettingsEndsTheActiveAccountsLogin() {
        signIn("reader@mail.example", "pass-1234", 1);
        startApp();
        FmSetting settings = open(FmSetting.class, null);
        click(settings.getView(), R.id.action_logout);
        await(() -> !server.state.tokens.containsKey("token-reader@mail.example"));
    }

    @Test
    public void aRefusedTokenFlagsTheAccountAndItsDialogReaddsIt() {
        signIn("reader@mail.example", "pass-1234", 1);
        // Dropping the token from the server's map makes the server refuse the token the app has
        // stored.
        server.state.tokens.remove("token-reader@mail.example");
        startApp();
        View page = open(FmPwdModify.class, null).getView();
        type(page, R.id.input_pwd, "newpass-5678");
        click(page, R.id.action);
        Dialog refused = awaitDialog(null);
        // Waits until the lowest bit of the stored account's flags is set, which is how the
        // refusal shows up locally; from then on the account no longer counts as an email account.
        await(() -> (AccountDBHelper.getActiveAccount().getFlags() & 1) != 0);
        assertFalse(AccountManager.getInstance().hasEmailAccount("reader@mail.example"));

        // Pressing button 1 of the refusal dialog opens the add-account page on its email tab.
        press(refused, 1);
        View form = child(awaitPage(FmAddAccount.class), PageAddEmailAccount.class).getView();
        type(form, R.id.et_email, "reader@mail.example");
        type(form, R.id.et_pwd, "pass-1234");
        ((com.rey.material.widget.CheckBox) form.findViewById(R.id.cb_policy)).setChecked(true);
        click(form, R.id.action_login);
        await(() -> AccountManager.getInstance().hasEmailAccount("reader@mail.example"));

        Account readded = AccountManager.getInstance().getActiveAccount();
        assertNotSame("token-reader@mail.example", readded.getToken());
        assertEquals("reader@mail.example", server.state.tokens.get(readded.getToken()));
        // The count stays at 1, so the re-added login replaces the flagged account rather than
        // adding a second one.
        assertEquals(1, AccountManager.getInstance().getAccountCount());
    }
}
