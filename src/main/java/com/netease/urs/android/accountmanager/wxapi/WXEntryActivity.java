/*
 * Receives the WX SDK's callback for a share request and reports the outcome to the user. onCreate
 * fetches the SDK wrapper from SdkManager, unwraps its IWXAPI and passes the launching intent to
 * it with this activity as the handler. If either lookup yields null, the activity finishes with
 * an error toast. Later intents reach the same API object through onNewIntent, and onStart and
 * onStop report visibility to ApplicationStateMonitor.
 */
package com.netease.urs.android.accountmanager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.sdk.SdkManager;
import com.netease.urs.android.accountmanager.sdk.impl.WXSdk;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 微信api抽象在这一层
 */
@Instrumented
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set only in onCreate and left null when SDK setup failed, in which case onNewIntent ignores
     * new intents.
     */
    private IWXAPI wxApi;

    /**
     * The toast uses the application context, so it can still show after the activity has been
     * asked to finish.
     */
    private void showInitFailureAndFinish() {
        this.finish();
        Androids.shortToast(this.getApplicationContext(), "初始化三方SDK失败");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(WXEntryActivity.class.getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        WXSdk sdk = (WXSdk) SdkManager.getSdk(1);
        if (sdk == null) {
            showInitFailureAndFinish();
        } else {
            wxApi = (IWXAPI) sdk.getSdkObject();
            if (wxApi == null) {
                showInitFailureAndFinish();
            } else {
                // handleIntent parses the intent and calls back onReq or onResp on this activity.
                wxApi.handleIntent(getIntent(), this);
            }
        }
        TraceMachine.exitMethod();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
            // The flags are compared for equality, so the activity finishes only when
            // FLAG_ACTIVITY_CLEAR_TOP is the sole flag set.
            if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                finish();
            }
        }
    }

    public void onReq(BaseReq baseReq) {
    }


    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Androids.shortToast(getApplicationContext(), "分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            // Any code other than success or user cancel puts the numeric code into the failure
            // toast, while a cancel closes silently.
            default:
                Androids.shortToast(getApplicationContext(), "分享失败[%s]", baseResp.errCode);
        }
        // The activity closes after every response, whatever the code.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(WXEntryActivity.class.getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(WXEntryActivity.class.getName(), "onStop#()V", null, this);
    }
}
