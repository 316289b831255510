/*
 * Request bundle for direct mobile login: it sends a mobile number and an access token, along with
 * the app's package name and the device unique id, to the mobileUserDirectLogin action and expects
 * a RespLogin reply.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;
import android.support.annotation.Keep;

import com.netease.am.util.Devices;
import com.netease.urs.android.accountmanager.library.RespLogin;

@Keep
public class ReqExchangeUrsToken extends BaseHttpReqBundle {
    private String mobile;
    private String accessToken;
    private String packageName;
    private String uniqueId;
    private String uniqueIdCf;

    public ReqExchangeUrsToken(Context context, String mobile, String accessToken) {
        this.mobile = mobile;
        this.accessToken = accessToken;
        this.packageName = context.getPackageName();
        uniqueId = Devices.getUniqueId(context);
        // The same device id fills a second field, as in the one-click ticket request.
        uniqueIdCf = uniqueId;
    }

    @Override
    public Object getResultType() {
        return RespLogin.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/login/mobileUserDirectLogin";
    }
}
