/*
 * Global hook run when an async request fails. It first raises an app-wide token-invalid event for
 * code 403, then decides whether to drop the error because the callback's fragment is gone; that
 * fragment is the callback itself or the one a FragmentHttpCallback wraps.
 */
package com.netease.urs.android.accountmanager.tools.http;

import android.support.v4.app.Fragment;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpErrorInterrupter;
import com.netease.am.http.HttpReqBundle;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 全局拦截相关的回调
 */
public class GlobalHttpErrorInterrupter implements AsyncHttpErrorInterrupter {

	private void notifyAccountTokenInvalid() {
		//发送事件
		AppUtils.postEvent(new CommonEvent(AppEvent.ACCOUNT_TOKEN_INVALID, AccountManager.getInstance().getSelectedAccount()));
	}

	/**
	 * 当回调的目标界面消失时忽略掉消息
	 */
	@Override
	public boolean handleError(HttpReqBundle b, URSException e, AsyncCommsBuilder comms, int callbackType, Object attachment) {
		// Runs before the interruptable check, so a 403 posts the event even for callbacks that
		// cannot be interrupted.
		if (e.getCode() == 403){
			notifyAccountTokenInvalid();
		}

		if (!comms.isCallbackInterruptable()) {
			return false;
		}

		Fragment fm = null;
		if (comms.getCallback() instanceof Fragment) {
			fm = (Fragment) comms.getCallback();
		} else if (comms.getCallback() instanceof FragmentHttpCallback) {
			fm = ((FragmentHttpCallback) comms.getCallback()).getFragment();
		}
		// Only a known fragment that Androids reports as not alive yields true; every other
		// callback falls through to false.
		if (fm != null && !Androids.isFragmentAlive(fm)) {
			return true;
		}

		return false;
	}
}
