/*
 * Success page shown after the emergency mobile is deleted. It also prompts the user to set a real
 * name, but only when the current account has none.
 */
package com.netease.urs.android.accountmanager.fragments.emgmobile;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.FmBaseActionSuccessPage;
import com.netease.urs.android.accountmanager.library.AccountManager;

public class FmDeleteEmgMobileSuccess extends FmBaseActionSuccessPage {

    @Override
    protected String getSuccessMessage() {
        return getString(R.string.msg_delete_success);
    }

    @Override
    protected String getSubMessage() {
        // An empty sub-message is returned when a real name already exists, so the tip is shown
        // only to accounts without one.
        if (AccountManager.getCurrentAccount().hasRealNameSet()) return "";
        return getString(R.string.tip_set_realname);
    }
}
