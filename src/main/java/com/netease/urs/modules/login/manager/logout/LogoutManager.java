/*
 * Sends a logout request for a token. logout first reports a LOGOUT_START statistic with the
 * token. It then builds a POST to the loginout path with the token in the JSON body. The send is
 * handed to ExtensionUtil.runAfterInit, so the HTTP call runs, and its result reaches the
 * callback, only from inside the function passed to that helper. The enable and disable hooks do
 * nothing.
 */
package com.netease.urs.modules.login.manager.logout;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.ExtensionUtil;

public class LogoutManager extends AbstractModuleManager {

	public LogoutManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
		super(httpClient, serviceKeeperMaster);
	}
	
	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	public void logout(final String token, final InternalCallback<Object> callback) {
		SDKStatisticsBuilder.create("LOGOUT_START").put("token", token).report(serviceKeeperMaster);
		final XRequest request = new XRequest()
				.setPath("/uns/sdk/tk/v1/loginout")
				.putJsonBody("token", token)
				.post();
		// The request is built before this call and captured as final, so the deferred function
		// sends it exactly as built.
		ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
			@Override
			public void call() {
				httpClient.execute(request, callback);
			}
		});
	}
}
