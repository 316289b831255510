/*
 * Shows an ErrorPage view as a secure-verify step, keeping all the base behaviour such as
 * mixed-mode forwarding, and is labelled "错误" when used as a tab.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.widgets.ErrorPage;

/**
 * 描述:发生错误时提示界面
 */
public class FmErrorVerifyPage extends BaseSecureVerifyFragment {
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ErrorPage(this, inflater, container).getView();
    }

    @Override
    public String getDisplayName(Context context) {
        return "错误";
    }
}
