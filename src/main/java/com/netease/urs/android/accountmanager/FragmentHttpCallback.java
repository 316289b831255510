/*
 * HTTP callback tied to one AppFragment whose default error handling shows the standard error
 * dialog, but only while that fragment is still alive. Subclasses implement the rest of
 * AsyncHttpCallback and may override onError.
 */
package com.netease.urs.android.accountmanager;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;

import ray.toolkit.pocketx.tool.Androids;

/**
 * Http 回调代理，出错时在 Fragment 仍存活的情况下自动显示错误提示对话框
 *
 */
public abstract class FragmentHttpCallback implements AsyncHttpCallback {

    private AppFragment fragment;

    public FragmentHttpCallback(@NonNull AppFragment fragment) {
        // The annotation alone does not stop a null at runtime, so construction fails here instead
        // of at the first error.
        if (fragment == null) {
            throw new RuntimeException("FragmentHttpCallback can only been used in fragment");
        }
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isFragmentAlive() {
        return Androids.isFragmentAlive(fragment);
    }

    @Override
    public void onError(URSException error, AsyncCommsBuilder builder, int tag, Object param) {
        //显示默认的错误提示对话框
        if (isFragmentAlive()) {
            // Reached only for a live fragment, so no dialog is shown for a page that is already
            // gone.
            HttpErrorDialogCreatorFactory.show(fragment, error);
        }
    }
}
