/*
 * Global hook run when an async request succeeds. A RespSafeVerify result is redirected unless the
 * callback is a Code6xxHandler: handleSecureVerifyResp opens a verification page on the current
 * activity's top fragment and hands it the original request as a follow request. Any other result
 * is dropped when the callback's fragment is no longer alive, as in the error interrupter.
 */
package com.netease.urs.android.accountmanager.tools.http;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpSucessInterrupter;
import com.netease.am.http.HttpReqBundle;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.BaseSecureVerifyFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.InvokerInfo;
import com.netease.urs.android.accountmanager.library.Code6xxHandler;
import com.netease.urs.android.accountmanager.library.FollowRequest;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;

/**
 * 全局成功请求的拦截器
 */
public class GlobalHttpSuccessInterrupter implements AsyncHttpSucessInterrupter {

    /**
     * Returns false without doing anything when there is no current activity or it has no current
     * fragment. The cast assumes the current activity is an AppActivity; a failure there surfaces
     * as an exception, which handleSuccess catches.
     */
    public static boolean handleSecureVerifyResp(HttpReqBundle b, RespSafeVerify resp, AsyncCommsBuilder comms, Object attachment) {
        AppActivity act = (AppActivity) ApplicationManager.getCurrentActivity();
        AppFragment fm = null;
        if (act != null) {
            fm = act.getFragmentNav().getCurrentFragment();
        }

        if (fm == null) {
            return false;
        }

        Intent intent = resp.getTargetIntent(fm);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The InvokerInfo extra, keyed by its class's canonical name, gives the verify page the
        // fragment and ssn that started it.
        InvokerInfo ii = new InvokerInfo(fm, resp.getSsn());
        intent.putExtra(AppUtils.getCanonicalClassName(InvokerInfo.class), ii);

        AppFragment verifyPage = fm.startFragment(intent);
        // The verify fragment keeps the original bundle and builder as its follow request; the
        // appeal page (a web page) has none.
        if (verifyPage instanceof BaseSecureVerifyFragment) {
            ((BaseSecureVerifyFragment) verifyPage).setFollowRequest(new FollowRequest(b, comms));
        }
        return true;
    }

    @Override
    public boolean handleSuccess(HttpReqBundle b, Object obj, AsyncCommsBuilder comms, int callbackType, Object attachment) {
        if (!comms.isCallbackInterruptable()) {
            return false;
        }

        if (!(comms.getCallback() instanceof Code6xxHandler) && obj instanceof RespSafeVerify) {
            try {
                // Order matters: the verify page is opened first, and the overridable ignore hook
                // is asked only if that succeeded, so a hook returning true turns the result back
                // to false after the page is already open.
                boolean warn6xx = handleSecureVerifyResp(b, (RespSafeVerify) obj, comms, attachment) && !ignoreSecureVerifyHandleResult();
                return warn6xx;
            } catch (Exception e) {
                //ignore
                return false;
            }
        }

        Fragment fm = null;
        if (comms.getCallback() instanceof Fragment) {
            fm = (Fragment) comms.getCallback();
        } else if (comms.getCallback() instanceof FragmentHttpCallback) {
            fm = ((FragmentHttpCallback) comms.getCallback()).getFragment();
        }
        if (fm != null && !Androids.isFragmentAlive(fm)) {
            return true;
        }

        return false;
    }

    /**
     * 忽略最后直接返回给用户的body-code=6xx
     */
    protected boolean ignoreSecureVerifyHandleResult() {
        return false;
    }
}
