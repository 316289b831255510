/*
 * Drives one-click phone login through the QuickLogin library, keyed by businessId.
 * requestPhoneNum waits through ExtensionUtil.runAfterInitWithArg for a string and passes it as
 * appid to prefetchPhoneNumber. That method sets the pre-check URL and device data, then turns the
 * prefetch listener's outcomes into callback results. loginByOnePass asks QuickLogin for a token
 * and, on success, posts businessId, accessCode and ydToken to the server. getOperatorType reads
 * an operator type from AuthnHelper's network info. businessId is mutable state read on each call,
 * so setBusinessId affects every later request.
 */
package com.netease.urs.modules.login.manager.onepass;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.android.extension.func.NFunc1;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.ErrorStyle;
import com.netease.urs.err.URSException;
import com.google.gson.JsonSyntaxException;
import com.netease.urs.ext.http.ResponseData;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XUrl;
import com.netease.urs.model.URSPhoneAccount;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.GsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePassManager extends AbstractModuleManager {

    /**
     * This field is not final, because setBusinessId replaces it. Each QuickLogin.getInstance call
     * here uses whatever value the field holds at that moment.
     */
    private String businessId;

    public OnePassManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster, String businessId) {
        super(httpClient, serviceKeeperMaster);
        this.businessId = businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public boolean isPreLoginValid() {
        // Asks the QuickLogin instance for the current businessId whether its earlier prefetch
        // result is still valid.
        QuickLogin instance = QuickLogin.getInstance(AbstractSDKInstance.APPLICATION_CONTEXT, businessId);
        return instance.isPreLoginResultValid();
    }

    /**
     * The url parameter is the string that runAfterInitWithArg hands over. It is placed in the
     * extend data as appid and is not used as an address here.
     */
    private void prefetchPhoneNumber(final InternalCallback<String> callback, final String url) {
        QuickLogin instance = QuickLogin.getInstance(AbstractSDKInstance.APPLICATION_CONTEXT, businessId);
        instance.setPreCheckUrl(XUrl.createUrl("sdk.reg.example", "").toString());
        JSONObject object = new JSONObject();
        // Any JSONException from these puts is ignored, so the prefetch still goes ahead with
        // whatever fields were set before the failure.
        try {
            object.put("appid", url);
            object.put("platform", "android");
            object.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            object.put("model", Build.MODEL);
            object.put("sdkVersion", "1.0.0");
        } catch (JSONException ignored) {
        }
        instance.setExtendData(object);
        instance.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public boolean onExtendMsg(final JSONObject extendMsg) {
                // 510 is the fallback code used when the message is null or lacks the field.
                int code = 510;
                if (extendMsg != null) {
                    code = extendMsg.optInt("", 510);
                }
                // True is returned for a null message or for code 201. Any other code, for example
                // 510 when the field is missing, posts an error and returns false.
                if (extendMsg == null || code == 201) {
                    return true;
                }
                final int errorCode = code;
                // The error is delivered on the main thread by posting to a Handler on the main
                // looper. The delivered error carries errorCode, while the statistic records
                // 661005.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        URSException error = URSException.create(errorCode, "" + extendMsg.optString("", "server error"));
                        callback.deliverError(error);
                        SDKStatisticsBuilder.create("YIDUN_PREFETCH_NUM_FAILED").errorCode(661005).errorMsg(error.toString()).report(serviceKeeperMaster);
                    }
                });
                return false;
            }

            @Override
            public void onGetMobileNumberError(String ydToken, String msg) {
                ErrorStyle errorStyle = null;
                try {
                    // msg is parsed as ResponseData only to pick out an error style. If msg is not
                    // valid JSON, the style stays null and the error is still delivered with code
                    // 661005. Unlike onExtendMsg, this path delivers without posting to the main
                    // looper.
                    errorStyle = GsonHelper.INSTANCE.responseDataGson.get().fromJson(msg, ResponseData.class).getErrorStyle();
                } catch (JsonSyntaxException e) {
                }
                String errorDesc = "" + ydToken + ", ydMsg = " + msg;
                URSException error = URSException.create(661005, errorDesc, errorStyle);
                callback.deliverError(error);
                SDKStatisticsBuilder.create("YIDUN_PREFETCH_NUM_FAILED").errorCode(661005).errorMsg(errorDesc).put("ydToken", ydToken).put("msg", msg).report(serviceKeeperMaster);
            }

            @Override
            public void onGetMobileNumberSuccess(String ydToken, String securityPhone) {
                // Success delivers status 200 with securityPhone as the result, then reports the
                // statistic.
                callback.deliverResult(200, securityPhone);
                SDKStatisticsBuilder.create("YIDUN_PREFETCH_NUM_SUCCESS").put("ydToken", ydToken).put("securityPhone", securityPhone).report(serviceKeeperMaster);
            }
        });
    }

    public void requestPhoneNum(final InternalCallback<String> callback) {
        SDKStatisticsBuilder.create("YIDUN_PREFETCH_NUM_START").report(serviceKeeperMaster);
        // When a callback is present, an empty businessId ends the call with 660002 before any
        // prefetch starts.
        if (CommonUtil.hasEmpty(new Object[]{businessId}) && callback != null) {
            callback.deliverError(URSException.create(660002, "businessId不能为空，请确认已配置相关数据！"));
            return;
        }
        // The prefetch runs only from inside runAfterInitWithArg, which supplies the string that
        // is passed on as appid.
        ExtensionUtil.runAfterInitWithArg(serviceKeeperMaster, callback, new NFunc1<String>() {
            @Override
            public void call(String url) {
                prefetchPhoneNumber(callback, url);
            }
        });
    }

    public void loginByOnePass(final InternalCallback<URSPhoneAccount> urscallback) {
        SDKStatisticsBuilder.create("YIDUN_AUTHORIZE_START").report(serviceKeeperMaster);
        if (CommonUtil.hasEmpty(new Object[]{businessId}) && urscallback != null) {
            urscallback.deliverError(URSException.create(660002, "businessId不能为空，请确认已配置相关数据！"));
            return;
        }
        // Unlike requestPhoneNum, this goes straight to QuickLogin without going through
        // runAfterInit. The server request is sent only from onGetTokenSuccess.
        QuickLogin instance = QuickLogin.getInstance(AbstractSDKInstance.APPLICATION_CONTEXT, businessId);
        instance.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenError(String ydToken, String msg) {
                SDKStatisticsBuilder.create("YIDUN_AUTHORIZE_FAILED").put("ydToken", ydToken).put("msg", msg).report(serviceKeeperMaster);
                // A token failure is reported as 661006 and never reaches the server.
                if (urscallback != null) {
                    URSException error = URSException.create(661006, String.format("", ydToken, msg));
                    urscallback.deliverError(error);
                }
            }

            @Override
            public void onGetTokenSuccess(String ydToken, String accessCode) {
                SDKStatisticsBuilder.create("YIDUN_AUTHORIZE_SUCCESS").put("ydToken", ydToken).put("accessCode", accessCode).report(serviceKeeperMaster);
                SDKStatisticsBuilder.create("START_LOGIN").loginType("YdOnePass").put("businessId", businessId).put("ydToken", ydToken).put("accessCode", accessCode).report(serviceKeeperMaster);
                // accessCode is sent under the accessToken key, together with businessId and
                // ydToken. All three are string fields rather than the JSON body entries used by
                // the mail and logout requests, and retry is off.
                final XRequest request = new XRequest()
                        .setPath("")
                        .setRetryEnabled(false)
                        .putStringField("businessId", businessId)
                        .putStringField("accessToken", accessCode)
                        .putStringField("ydToken", ydToken)
                        .post();
                // The server's reply goes directly to urscallback, with no BizCodeHandler wrapper
                // like the one mail login uses.
                httpClient.execute(request, urscallback);
            }
        });
    }

    public OperatorType getOperatorType(Context context) {
        // A null context yields UNKNOWN without calling AuthnHelper.
        if (context == null) {
            return OperatorType.UNKNOWN;
        }
        // The application context is used both to get the AuthnHelper instance and for the network
        // query.
        Context ctx = context.getApplicationContext();
        JSONObject object = AuthnHelper.getInstance(ctx).getNetworkType(ctx);
        String key = "operatortype";
        String defValue = "";
        // The operatortype value is read as a string. "1", "2" and "3" map to CM, CU and CT, and
        // any other value gives UNKNOWN.
        String operatortype = object.optString(key, defValue);
        if (operatortype.equals("1")) {
            return OperatorType.CM;
        } else if (operatortype.equals("2")) {
            return OperatorType.CU;
        } else if (operatortype.equals("3")) {
            return OperatorType.CT;
        }
        return OperatorType.UNKNOWN;
    }
}
