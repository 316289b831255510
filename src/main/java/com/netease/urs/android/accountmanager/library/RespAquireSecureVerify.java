/*
 * Response telling the app that a second verification step is needed. The result code names the
 * method (601 to 607), and mibaoVerifyStr carries server content for that step. createRouteIntent
 * turns the code into an Intent aimed at the matching verification page, or at the mobile-change
 * page for 606, and adds the invoker tag and that content as extras.
 */
package com.netease.urs.android.accountmanager.library;

import android.content.Context;
import android.content.Intent;

import com.netease.urs.android.accountmanager.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyEkey;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyMBCard;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyPassword;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySecureQuestion;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySmsCode;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifySmsSend;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 需要进行二次校验
 * 
 */
public class RespAquireSecureVerify extends BaseResp {
	/** 短信码 */
	public static final int SMS_CODE = 601;
	/** 密保问题 */
	public static final int SECURE_QUESTION = 602;
	/** 密保卡 */
	public static final int MIBAO_CARD = 603;
	/** 动态口令 */
	public static final int EKEY = 604;
	/** 密码 */
	public static final int PASSWORD = 605;
	/** 需要先绑定手机 */
	public static final int NEED_BIND_MOBILE = 606;
	/** 需要发送短信以验证 */
	public static final int SEND_SMS = 607;

	public RespAquireSecureVerify() {

	}

	/**
	 * Builds a response locally from a known code and content, without JSON parsing.
	 */
	public RespAquireSecureVerify(int code, String authContent) {
		setResultCode(code);
		this.secureAuthContent = authContent;
	}

	public int resultCodeValue() {
		return getResultCode();
	}

	@JsonKey("mibaoVerifyStr")
	String secureAuthContent;

	public String getSecureAuthContent() {
		return secureAuthContent;
	}

	public Intent createRouteIntent(AppFragment fragment) {
		// Falls back to the application context when the fragment has no host context.
		Context context = fragment.getHostContext() == null ? ApplicationManager.getApplicationContext() : fragment.getHostContext();
		Class clazz = null;
		Intent intent = new Intent();
		// A code outside the listed constants leaves clazz null.
		switch (getResultCode()) {
		case RespAquireSecureVerify.EKEY:
			clazz = FmVerifyEkey.class;
			break;
		case RespAquireSecureVerify.MIBAO_CARD:
			clazz = FmVerifyMBCard.class;
			break;
		case RespAquireSecureVerify.SECURE_QUESTION:
			clazz = FmVerifySecureQuestion.class;
			break;
		case RespAquireSecureVerify.SMS_CODE:
			clazz = FmVerifySmsCode.class;
			// Only the SMS-code page gets the username, taken from the current session, or null
			// when no account is signed in.
			intent.putExtra("_IK_USERNAME", AccountSession.getInstance().getAccount() != null ? AccountSession.getInstance().getAccount().getUsername() : null);
			break;
		case RespAquireSecureVerify.PASSWORD:
			clazz = FmVerifyPassword.class;
			break;
		case RespAquireSecureVerify.SEND_SMS:
			clazz = FmVerifySmsSend.class;
			break;
		case RespAquireSecureVerify.NEED_BIND_MOBILE:
			clazz = FmChangeMobile.class;// 跳回去绑定手机
			break;
		}
		intent.putExtra("_IK_INVOKER", (fragment != null ? fragment.getInvokerTag() : null));
		// Every route receives the server's verification content, whatever the code.
		intent.putExtra("_IK_SECURE_AUTH_CONTENT", getSecureAuthContent());
		intent.setClass(context, clazz);
		return intent;
	}

	@Override
	public String toString() {
		// For example, code 602 with null content gives 602:null.
		return getResultCode() + ":" + getSecureAuthContent();
	}
}
