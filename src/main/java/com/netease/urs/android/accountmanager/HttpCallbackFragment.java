/*
 * Default HttpCallback for pages. Success does nothing; an error, if the fragment is still alive,
 * becomes a dialog from ErrorDialogs.create, passes through configureErrorDialog, then is shown.
 */
package com.netease.urs.android.accountmanager;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.tools.http.HttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorDialogHandler;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorDialogs;

import ray.toolkit.pocketx.tool.Androids;

public abstract class HttpCallbackFragment extends ThemeFragment implements HttpCallback {

    @Override
    public void onSuccess(Object res, AsyncCommsBuilder request, int reqCode, Object data) {

    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder request, int reqCode, Object data) {
        if (!Androids.isFragmentAlive(this)) {
            return;
        }

        ErrorDialogHandler handler = ErrorDialogs.create(this, e);
        configureErrorDialog(handler, e);
        handler.show();
    }


    /**
     * Runs before show, so callbacks added here, as AccountErrorCloseFragment does, take effect.
     */
    protected void configureErrorDialog(ErrorDialogHandler handler, URSException e) {
    }

}
