/*
 * Web page whose default URL MASCHelper builds from the "offAccountAppeal" key.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.tools.MASCHelper;

/**
 * 已经被清理账号申诉时使用到
 */

public class FmVerifyByAppeal extends FmWebView {

    @Override
    protected String getDefaultUrl() {
        return MASCHelper.buildMascUrl("offAccountAppeal");
    }
}
