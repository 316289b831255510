/*
 * Success page after setting the emergency mobile. Only the sub-message is overridden.
 */
package com.netease.urs.android.accountmanager.fragments.emgmobile;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.FmBaseActionSuccessPage;

public class FmSetEmgMobileSuccess extends FmBaseActionSuccessPage {

    @Override
    protected String getSubMessage() {
        return getString(R.string.msg_set_emergent_mobile_success);
    }
}
