/*
 * Base page that behaves like any HTTP callback page, except that when the dialog shows an
 * AppSvrAccountError it also attaches a close listener built from this fragment.
 */
package com.netease.urs.android.accountmanager.base;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;

public abstract class AccountErrorCloseFragment extends HttpCallbackFragment {
    @Override
    protected void showErrorDialog(HttpErrorDialogCreator helper, URSException urse) {
        super.showErrorDialog(helper, urse);
        if (urse instanceof AppSvrAccountError) {
            helper.setDialogCloseListener(new HttpErrorDialogCreator.DefaultOnDialogCloseImpl(this));
        }
    }
}
