/*
 * Shows whether the current account is locked and lets the user flip that state. When the view is
 * created, the content is hidden and the user info is requested (request code 1); the Account
 * reply reveals the page and sets the switch without animation. A tap posts ReqLockAccount for the
 * opposite of the switch state and carries that wanted state as the request tag, so onSuccess can
 * apply it once the server answers. Both requests share one non-cancelable loading dialog, and any
 * error shows an error dialog whose dismissal goes back.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.AccountSession;
import com.netease.urs.android.accountmanager.library.event.GlobalDialogEvent;
import com.netease.urs.android.accountmanager.library.req.ReqGetUserInfo;
import com.netease.urs.android.accountmanager.library.req.ReqLockAccount;
import com.netease.urs.android.accountmanager.tools.AppPrefs;
import com.netease.urs.android.accountmanager.tools.AccountDialogs;
import com.netease.urs.android.accountmanager.tools.AsyncCommsFactory;
import com.netease.urs.android.accountmanager.widgets.LoadingDialog;
import com.rey.material.widget.Switch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帐号锁定设置
 * 
 */
public class FmLockAccount extends ThemeFragment implements View.OnClickListener {
	private Switch lockSwitch;
	private View rootView;
	private LoadingDialog progressHelper;

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fm_lock_account, container, false);
		lockSwitch = (Switch) rootView.findViewById(R.id.switch_account_locked);
		// The switch only mirrors server state: the click listener sits on a separate action view,
		// and the switch changes only in onSuccess.
		lockSwitch.setEnabled(false);
		rootView.findViewById(R.id.action_lock_account).setOnClickListener(this);
		progressHelper = new LoadingDialog(getHostContext());
		// Blocks dismissing the loading dialog while a request is in flight.
		progressHelper.setCancelable(false);
		return rootView;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		App.getEventBus("_EB_GLOBAL_DIALOG").a(this);
	}

	@Override
	public void onInvisible() {
		super.onInvisible();
		App.getEventBus("_EB_GLOBAL_DIALOG").c(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGlobalDialogEvent(GlobalDialogEvent event) {
		// Only ON_DISMISS is handled: once a global dialog closes, this page finishes, and other
		// actions are ignored.
		switch (event.action) {
		case ON_DISMISS:
			finishPage();
			break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.title_lock_account);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here because queryAccountState needs rootView and progressHelper already built.
		queryAccountState();
		AppPrefs.onPageStart(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppPrefs.onPageEnd(this);
	}

	private void queryAccountState() {
		// Hidden until the Account reply arrives, so no default switch state is shown before the
		// real one is known.
		rootView.setVisibility(View.INVISIBLE);
		progressHelper.setMessage(getString(R.string.msg_query_account_state));
		((AsyncHttpComms) AsyncCommsFactory//
				.createWithCode(1, this)//
				.setProgress(progressHelper)//
				.setMinInterval(Const.REQUEST_MIN_INTERVAL)//
				.want(Account.class))//
				.post(getString(R.string.action_email_account_info1), //
						new ReqGetUserInfo(AccountSession.getInstance().getAccount(), true));
	}

	@Override
	public void onClick(View v) {
		// The wanted state is the inverse of the shown one: an unlocked switch (false) sends true,
		// asking to lock.
		boolean checked = !lockSwitch.isChecked();
		progressHelper.setMessage(getString(R.string.msg_loading));
		((AsyncHttpComms) AsyncCommsFactory//
				.create(this)//
				.setProgress(progressHelper)//
				.setMinInterval(Const.REQUEST_MIN_INTERVAL)//
				.setTag(checked)//
				.want(RespSuccess.class))//
				.post(getString(R.string.action_lock_account),//
						new ReqLockAccount(checked));

		// Logged when the request is sent, not when it succeeds, so failed attempts are counted
		// too.
		AppPrefs.logEvent(this, checked ? "LockAccount" : "UnlockAccount", new String[0]);
	}

	@Override
	public void onSuccess(Object result, AsyncCommsBuilder builder, int resumeCode, final Object resumeTag) {
		super.onSuccess(result, builder, resumeCode, resumeTag);
		if (result instanceof RespSuccess) {
			// The tag set at click time carries the requested state, so the switch shows what the
			// server just accepted.
			boolean checked = (Boolean) resumeTag;
			lockSwitch.setChecked(checked);
		} else if (result instanceof Account) {
			rootView.setVisibility(View.VISIBLE);
			// Set without animation because this is the first state shown after the page becomes
			// visible.
			lockSwitch.setCheckedImmediately(((Account) result).isLocked());
		}
	}

	@Override
	public void onError(URSException error, AsyncCommsBuilder builder, int resumeCode, final Object resumeTag) {
		// When no dialog comes back, the page stays open; otherwise closing the dialog leaves the
		// page.
		Dialog dialog = AccountDialogs.showErrorDialog(getActivity(), error.getCode(), getDialogHost());
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					goBack();
				}
			});
		}
	}
}
