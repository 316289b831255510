/*
 * Implements one-pass phone login on top of a product's URS instance and config. tryGetPhoneNumber
 * fetches a phone number and caches it per product in a static map. getOnePassLoginTicket builds
 * its ticket from that cache, so before a successful fetch the ticket's mobile is null.
 * doTicketLogin logs in, maps failures to legacy error codes and records the account type in the
 * config.
 */
package com.netease.urs.android.sfl;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.library.vo.RGetOnePassLoginTicket;
import com.netease.loginapi.util.InnerCodeConvert;
import com.netease.urs.URSInstance;
import com.netease.urs.android.sfl.callback.Callback;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.URSPhoneAccount;

import java.util.HashMap;
import java.util.Map;

class OnePassSdkImpl implements OnePassSdk, ErrorCodes {

	/**
	 * Shared by every instance and keyed by product id; each read and write holds the class lock.
	 */
	private static final Map<String, String> prePhoneNumbers = new HashMap<>();

	private final URSInstance mURSInstance;
	private final NEConfig mConfig;

	/**
	 * Resolves the login instance and config once, so both stay fixed for this object's life.
	 */
	OnePassSdkImpl(String productId) {
		mURSInstance = NELoginAPIFactory.instances.get(productId);
		mConfig = URSdk.getConfig(productId);
	}


	@Override
	public void tryGetPhoneNumber(final Callback<String> callback) {
		mURSInstance.requestPhoneNum(new URSCallback<String>() {
			@Override
			public void onError(URSException e) {
				// Every failure of the phone number request is reported with code 502, whatever
				// code the exception holds.
				callback.onError(502, e.msg);
			}

			@Override
			public void onSuccess(int result, String responseData) {
				synchronized (OnePassSdkImpl.class) {
					String productId = mURSInstance.getConfig().getProductId();
					prePhoneNumbers.put(productId, responseData);
				}
				callback.onSuccess(responseData);
			}
		});
	}

	@Override
	public void getOnePassLoginTicket(Callback<OnePassLoginTicket> callback) {
		String productId = mURSInstance.getConfig().getProductId();
		RGetOnePassLoginTicket data = new RGetOnePassLoginTicket();
		// The ticket text is constant; only the mobile number changes.
		data.setTicket("default_ticket");
		synchronized (OnePassSdkImpl.class) {
			data.setMobile(prePhoneNumbers.get(productId));
		}
		// Always succeeds, and the callback runs synchronously on the caller's thread.
		callback.onSuccess(data);
	}

	@Override
	public void doTicketLogin(String ticket, LoginOptions loginOptions, final Callback<URSAccount> callback) {
		mURSInstance.loginByOnePass(new URSCallback<URSPhoneAccount>() {
			@Override
			public void onError(URSException e) {
				// When the shared converter already maps the exception to another code, that code
				// is reported and the table below is skipped.
				int c = InnerCodeConvert.convertToLegacyCode(e);
				if (c != e.code) {
					callback.onError(c, e.msg);
					return;
				}
				// map server codes to the legacy error codes
				switch (e.code) {
					// For example, server code 12011 becomes 412, and 200 reported as an error
					// becomes 201; any code not listed is passed on unchanged.
					case 200:
						c = 201;
						break;
					case 12011:
						c = 412;
						break;
					case 12017:
						c = 635;
						break;
					case 12021:
						c = 413;
						break;
					case 12025:
						c = 427;
						break;
					case 12039:
						c = 604;
						break;
					case 15004:
						c = 401;
						break;
					default:
						break;
				}
				callback.onError(c, e.msg);
			}

			@Override
			public void onSuccess(int result, URSPhoneAccount phoneAccount) {
				// The alias user fills two of the constructor's slots, and the password flag
				// becomes 1 or 0.
				URSAccount account = new URSAccount(phoneAccount.getUsername(),
													phoneAccount.getAliasuser(),
													phoneAccount.getToken(),
													phoneAccount.getAliasuser(),
													phoneAccount.hasPassword() ? 1 : 0,
													phoneAccount.getProduct(),
													phoneAccount.getVerifyTime());
				String currentToken = account.getToken();
				// The account type is derived from the token when there is one, otherwise from the
				// SSN.
				mConfig.setAccountType(TextUtils.isEmpty(currentToken) ? mConfig.getAccountTypeBySsn(account.getSSN()) : mConfig.getAccountTypeByToken(currentToken));
				callback.onSuccess(account);
			}
		});
	}
}
