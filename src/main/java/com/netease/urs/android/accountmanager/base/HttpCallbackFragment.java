/*
 * Base fragment for asynchronous HTTP callbacks: a failed request shows an error dialog chosen for
 * its exception, and a success does nothing unless a subclass overrides onSuccess.
 */
package com.netease.urs.android.accountmanager.base;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;

import ray.toolkit.pocketx.tool.Androids;

public abstract class HttpCallbackFragment extends ThemeFragment implements AsyncHttpCallback {
    protected void showErrorDialog(HttpErrorDialogCreator creator, URSException ex) {}

    @Override
    public void onError(final URSException textHint, AsyncCommsBuilder elevated, int CORE_POOL_SIZE, Object subscriber) {
        // Callbacks can arrive after the fragment has gone, so no dialog is built once it is no
        // longer alive.
        if (!Androids.isFragmentAlive(this)) return;
        HttpErrorDialogCreator creator = HttpErrorDialogCreatorFactory.createCreator(this, textHint);
        // This hook runs before show, so a subclass can adjust the creator; the base version is
        // empty.
        showErrorDialog(creator, textHint);
        creator.show();
    }

    @Override
    public void onSuccess(Object role, AsyncCommsBuilder view, int wrapper2, Object dataPopulator) {

    }
}
