/*
 * Receives the WeChat SDK's return intent, finds the registered WXAuthorizer through AuthManagers
 * and passes the intent to it; the authorizer checks the state and then calls back onResp here. A
 * successful SendAuth response hands its code to the authorizer for the token exchange, while a
 * refused one posts a failure. The activity finishes after any response. The lifecycle hooks also
 * report to a monitoring agent.
 */
package com.netease.urs.modules.login.auth.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthManagers;
import com.netease.urs.modules.login.auth.AuthResult;
import com.netease.urs.modules.login.manager.auth.AuthManager;
import com.netease.urs.utils.LogcatUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * <p>微信授权回调。
 */
@Instrumented
public class WXAuthDefaultHandleActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Resolved once in onCreate and reused by onNewIntent; it stays null when no manager or WeChat
     * authorizer is registered.
     */
    private WXAuthorizer authorizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        AuthManager authManager = AuthManagers.INSTANCE.getAuthManager();
        if (null != authManager) {
            // The WEIXIN channel entry is cast to WXAuthorizer, so registering any other type
            // under that channel throws ClassCastException here.
            authorizer = (WXAuthorizer) authManager.getAuthorizer(AuthChannel.WEIXIN);
            if (null != authorizer) {
                authorizer.handleIntent(getIntent(), this);
            }
        }
        TraceMachine.exitMethod();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != authorizer) {
            authorizer.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogcatUtils.i("WXAuthHandleActivity : onReq : " + getIntent().toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses are handled; other types fall through to finish with no result
        // posted.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            int errCode = baseResp.errCode;
            // ERR_OK arrives here only after the state check has passed; a mismatched state has
            // already been rewritten to ERR_AUTH_DENIED and lands in the else branch.
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                if (baseResp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    // authorizer is non-null here because onResp is only reached through
                    // authorizer.handleIntent.
                    authorizer.requestAccessToken(code);
                    LogcatUtils.i("WXAuthHandleActivity : OK");
                }
            } else {
                authorizer.postResult(AuthResult.failure(URSException.create(662011, errCode, "微信授权拒绝，baseResp：errCode = " + baseResp.errCode + " errStr = " + baseResp.errStr)));
                LogcatUtils.e(String.format("WXAuthHandleActivity : onError[%s]:%s", baseResp.errCode, baseResp.errStr));
            }
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
