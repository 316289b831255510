/*
 * Shows the current account's operation history on top of BaseFmHistory, without paging. The first
 * load is an async request started from showEmptyHint, whose result goes through onSuccess into
 * onPageLoaded. loadItems fetches the same action synchronously with a page index for the base
 * class. The action name depends on whether the account type is 1.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.BaseFmHistory;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.IHistoryItem;
import com.netease.urs.android.accountmanager.library.RespOpHistory;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.library.req.ReqPagingList;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.URLBuilderImpl;
import com.netease.urs.android.http.HttpMethod;

import java.util.List;

/**
 * 操作历史
 * 
 */
public class FmOpHistory extends BaseFmHistory {

	private long historyTimes;

	private SharedPreferences prefs;

	@Override
	protected String getTipText() {
		return getString(R.string.tip_op_history);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.title_op_history);
	}

	@Override
	protected boolean isPaged() {
		return false;
	}

	/**
	 * Posts an empty request; the RespOpHistory result arrives in onSuccess.
	 */
	private void loadHistory() {

		/**
		 * 获取历史操作记录
		 */
		Http.newAsyncBuilder(this)
				.setMinInterval(Const.REQUEST_MIN_INTERVAL).setProgress(progressDialog)
				.want(RespOpHistory.class)
				.post(getHistoryActionName(), new ReqEmpty());
	}

	/**
	 * Account type 1 uses the email history action; any other type uses the mobile action.
	 */
	private String getHistoryActionName() {
		return getString(AccountManager.getCurrentAccount().getAccountType() == 1 ? R.string.action_op_history_4email
				: R.string.action_op_history_4mobile);
	}

	@Override
	public void showEmptyHint() {
		// Lets the base class show its hint first, then starts the async load.
		super.showEmptyHint();
		loadHistory();
	}

	/**
	 * Blocking request to the same action with a ReqPagingList for the given page. A URSException
	 * is rethrown as it is. Other exceptions are converted with URSException.from and thrown when
	 * the result is non-null; otherwise the method returns null.
	 */
	@Override
	protected List<? extends IHistoryItem> loadItems(int pageIndex) {
		try {

			RespOpHistory resp = (RespOpHistory) Http.newSyncBuilder()
					.want(RespOpHistory.class)
					.read(HttpMethod.POST, new URLBuilderImpl()
									.getURL(getHistoryActionName()),
							new ReqPagingList(pageIndex));

			return resp.getItems();
		} catch (URSException e) {
			if (e != null) {
				throw e;
			}
		} catch (Exception e) {
			// When from returns null, the method falls through to return null instead of throwing.
			URSException e2 = URSException.from(e);
			if (e2 != null) {
				throw e2;
			}
		}

		return null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefs are loaded here, and the stored "_OP_HISTORY_TIMES" value defaults to 0 when it is
		// absent.
		this.prefs = AppUtils.getDefaultPrefs(this.getAppContext());
		this.historyTimes = prefs.getLong("_OP_HISTORY_TIMES", 0);
	}

	@Override
	public void onSuccess(Object obj, AsyncCommsBuilder http, int status,
			Object passalong) {
		super.onSuccess(obj, http, status, passalong);
		// Assumes the only async response here is RespOpHistory; any other type fails the cast.
		onPageLoaded((RespOpHistory) obj);
	}

}
