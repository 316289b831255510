package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;

import stubserver.Security;
import stubserver.State;

/**
 * What the tool page tests share: an account signed in on both sides, a page opened as the app opens a
 * tool (in a task of its own over the first page), and the errors an input shows.
 */
public abstract class ToolPages extends TestSupport {

    /** The account as the server knows it, and its security facts. */
    protected State.Account user;
    protected Security facts;
    /** The account as the app knows it. */
    protected Account account;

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
        startApp();
        Intent intent = new Intent(activity, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        first.startFragment(intent);
        idle();
        return page.cast(top());
    }

    /** Starts the app's main screen, as the start page hands over to it. */
    protected FmMain openMain() {
        startMain();
        idle();
        return (FmMain) top();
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
}
