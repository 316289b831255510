/*
 * Shows the user which text to send by SMS and to which number. A button tap then either returns
 * (verifyType 3) or asks the server whether that SMS has arrived, and any success reply reports
 * the verification as passed. The inherited fields verifyType, tipArg, smsContent and smsTarget
 * drive both the layout text and the choice of request. initArguments runs in onCreate, which the
 * fragment lifecycle calls ahead of building the content view.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.RespSmsSendCheck;
import com.netease.urs.android.accountmanager.library.AccountSession;
import com.netease.urs.android.accountmanager.library.req.BaseJsonRequest;
import com.netease.urs.android.accountmanager.library.req.ReqSmsSendCheck;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySmsSend4MobileBind;
import com.netease.urs.android.accountmanager.tools.AsyncCommsFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import ray.toolkit.pocketx.tool.XTrace;

/**
 * 需要发送短信的提示
 * 
 */
public class FmVerifySmsSendInfo extends FmBaseSmsVerify implements View.OnClickListener {
	/**
	 * Kept so sendSmsCheck can show request progress on the same button that started it.
	 */
	private ProgressButton actionButton;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArguments();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fm_verify_sms_send_info, container, false);
		TextView tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
		actionButton = (ProgressButton) rootView.findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);
		// Type 3 gets its own tip string and every other type shares the general one, both
		// formatted with tipArg.
		if (verifyType == 3) {
			tvTip.setText(getString(R.string.tip_sms_send_info_4sdk, tipArg));
		} else {
			tvTip.setText(getString(R.string.tip_sms_send_info, tipArg));
		}
		TextView tvSmsContent = (TextView) rootView.findViewById(R.id.tv_sms_content);
		TextView tvSmsTarget = (TextView) rootView.findViewById(R.id.tv_sms_target);
		tvSmsContent.setText(smsContent);
		tvSmsTarget.setText(smsTarget);
		return rootView;
	}

	@Override
	public String getTitle() {
		return getString(R.string.title_need_sms_send);
	}

	@Override
	public void onClick(View v) {
		// Type 3 needs no server check, so the button just leaves the page.
		if (verifyType == 3) {
			goBack();
		} else {
			// 检查一下短信是否接收
			sendSmsCheck();
		}
	}

	private void sendSmsCheck() {
		XTrace.p(this.getClass(), "检查短信是否接收");
		// Stays null except for type 4, so types 1 and 2 fall through to the account-based check
		// below.
		BaseJsonRequest req = null;
		int actionTipResId;
		if (verifyType == 1) {
			actionTipResId = R.string.action_check_sms_sent;
		} else if (verifyType == 2) {
			actionTipResId = R.string.action_check_pwdset_sms_sent;
		} else if (verifyType == 4) {
			actionTipResId = R.string.action_verify_sms_send_4bind;
			// Type 4 needs the mobile number from the fragment arguments; an empty or missing
			// value aborts instead of sending.
			String mobile = getArguments().getString("_key_mobile");
			if (!TextUtils.isEmpty(mobile)) {
				req = new ReqVerifySmsSend4MobileBind(mobile);
			} else {
				abortVerify();
				return;
			}
		} else {
			// Types other than 1, 2 and 4 have no request to send and abort the flow.
			abortVerify();
			return;
		}
		if (req == null) {
			req = new ReqSmsSendCheck(AccountSession.getInstance().getAccount());
		}
		((AsyncHttpComms) ((AsyncCommsBuilder) AsyncCommsFactory//
				.create(this)//
				.setMinInterval(500) //
				.setMockResult(new RespSmsSendCheck()))//
				.setProgress(actionButton.asProgress(-1))//
				.want(RespSmsSendCheck.class))//
				.post(getString(actionTipResId), req);
	}

	/**
	 * Any result reaching this callback passes the verification, after the base class has handled
	 * it.
	 */
	@Override
	public void onSuccess(Object result, AsyncCommsBuilder builder, int resumeCode, Object resumeTag) {
		super.onSuccess(result, builder, resumeCode, resumeTag);
		onVerifyPassed();
	}
}
