package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.Before;

import stubserver.AccApi;

/**
 * What the account and verification tests share: no accounts at the start, pages opened from the first
 * page as from the main screen, the tabs of the add-account page, and the errors a form shows.
 */
public abstract class AccountPages extends TestSupport {

    @Before
    public void noAccounts() {
        AccountDBHelper.deleteAllAccounts();
        AccountManager.release();
        server.state.passes.clear();
        server.acc.mibao.clear();
    }

    /** The verification facts of a server account. */
    protected static AccApi.Mibao mibao(String username) {
        return server.acc.mibao(username);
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

    /** Opens the add-account page on the tab of the account type and returns that tab's page. */
    protected <T extends Fragment> T openTab(int accountType, Class<T> tab) {
        startApp();
        // as FmMain.openAddAccount opens it
        return child(open(FmAddAccount.class, new Intent().putExtra("_IK_ACCOUNT_TYPE", accountType)), tab);
    }

    protected static <T extends Fragment> T child(AppFragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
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
