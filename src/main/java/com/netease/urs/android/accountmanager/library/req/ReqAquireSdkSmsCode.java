/*
 * SMS code request for the login SDK that holds a mobile number and, optionally, two capture
 * values copied in after construction.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;

import com.netease.loginapi.impl.callback.s;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class ReqAquireSdkSmsCode extends BaseSdkReqForLogin {
    String mobile;
    private String cpVersion;
    private String cp;
    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public ReqAquireSdkSmsCode(Context context, String mobile) {
        super(context);
        this.mobile = mobile;
    }

    public void setCaptureInfo(s info) {
        if (info == null) {
            return;
        }
        this.cpVersion = info.a();
        this.cp = info.b();
        // Serializes the whole object again so the JSON body includes the newly set fields; a null
        // info returns early and leaves the JSON untouched.
        setJson(LiteJson.toJson(this));
    }
}
