/*
 * Runs QQ login through the Tencent SDK and turns its callbacks into AuthResult values sent out
 * through postResult. The constructor creates the SDK instance from the configured app key, and
 * authorize starts login with this object as the listener. The host must forward onActivityResult
 * so that the SDK can call onComplete, onError or onCancel. Each outcome becomes either a success
 * carrying the access token or a failure with its own error code.
 */
package com.netease.urs.modules.login.auth.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.netease.urs.err.URSException;
import com.netease.urs.modules.login.auth.AbstractAuthorizer;
import com.netease.urs.modules.login.auth.AuthResult;
import com.netease.urs.utils.LogcatUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQAuthorizer extends AbstractAuthorizer<QQAuthConfig>
    implements IUiListener
{

    private final Context context;

    /**
     * Null when SDK creation threw; authorize and cancel both check for this.
     */
    Tencent tencent;

    public QQAuthorizer(Context context, QQAuthConfig config, Handler handler)
    {
        super(config, handler);
        this.context = context;
        try
        {
            tencent = Tencent.createInstance(getAppKey(), context);

        }
        catch (Throwable ignored)
        {
            // tencent stays null; authorize() then reports the failure
        }
    }

    @Override
    public void authorize(Activity activity, String... params)
    {
        // Login starts only with an SDK instance and no valid session; an already valid session
        // also takes the failure branch and reports 662020.
        if (null != tencent && (!tencent.isSessionValid()))
        {
            tencent.login(activity, getScope(), this);
        }
        else
        {
            postResult(AuthResult.failure(URSException.create(662020,
                "QQ SDK启动失败")));
        }
    }

    @Override
    public void onCancel()
    {
        LogcatUtils.d("QQAuthorizer onCancel");
        postResult(AuthResult.failure(URSException.create(662022, "QQ授权取消")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two request codes are passed to the SDK, which parses the result and calls
        // back this listener.
        if (requestCode == 11101 || requestCode == 10102)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onComplete(Object o)
    {
        // A result that is not a JSONObject, or one without access_token, is reported as failure
        // 662021.
        QQOauthAccessToken token = QQOauthAccessToken.fromJson(o);
        if (token == null || (!token.hasAccessToken()))
        {
            LogcatUtils.d("QQAuthorizer onComplete error");
            postResult(AuthResult.failure(URSException.create(662021,
                "QQ授权token无效")));
        }
        else
        {
            LogcatUtils.d("QQAuthorizer onComplete success");
            postResult(AuthResult.success(token.accessToken, token));
        }
    }

    @Override
    public void onError(UiError uiError)
    {
        // The SDK's errorCode is passed both as its own argument and inside the message text.
        postResult(AuthResult.failure(
            URSException.create(662023, uiError.errorCode,
                "QQ授权异常 { errorCode = "
                    + uiError.errorCode + "; className = "
                    + uiError.getClass().getName() + "; errorMessage = "
                    + uiError.errorMessage + "}")));
    }

    @Override
    public void onWarning(int i)
    {
        LogcatUtils.w("QQAuthorizer onWarning i = " + i);
    }

    @Override
    public void cancel()
    {
        // Does nothing when SDK creation failed.
        if (this.tencent != null)
        {
            tencent.logout(context);
        }
    }

}
