package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk, not served by a registry; WeChat is not
 * rebuilt): WeChat answers the app's request by starting the app's entry activity with the extras
 * errCode (and errStr), which handleIntent hands to the handler as a BaseResp; an intent without them
 * isn't WeChat's. No WeChat app is there to take a request the app sends.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra("errCode", 0), intent.getStringExtra("errStr")));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // No WeChat app to hand the request to
                return false;
            }
        };
    }
}
