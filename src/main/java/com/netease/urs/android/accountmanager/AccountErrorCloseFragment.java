/*
 * Adds a close-on-dismiss callback to the standard error dialog when the error is an
 * AppSvrAccountError, so account-type failures from the app server end the page that received
 * them.
 */
package com.netease.urs.android.accountmanager;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorDialogHandler;

public abstract class AccountErrorCloseFragment extends HttpCallbackFragment {

    @Override
    protected void configureErrorDialog(ErrorDialogHandler dialog, URSException e) {
        super.configureErrorDialog(dialog, e);

        if (e instanceof AppSvrAccountError) {
            // 应用服务器行为返回了账号类型错误，直接关闭当前Fragment
            dialog.addCallback(new ErrorDialogHandler.ErrorDialogCallback(this));
        }
    }
}
