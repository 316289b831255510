/*
 * Sits in front of an InternalCallback and passes each result through unchanged, except those with
 * bizCode 12010, which start a behaviour captcha instead of reaching the delegate. For that code
 * it checks the Activity and the CaptchaType payload, picks the captcha mode and id from the type,
 * and reports a start event. It then builds a configuration whose listener is a
 * CaptchaListenerWrapper subclass that reports a statistics event before each close, error or
 * validate callback. The wrapper shares this handler's lazily created main-thread Handler and gets
 * the CaptchaCallback, the delegate and the app's listener, so the captcha outcome continues
 * through them rather than through this class. Errors are forwarded to the delegate.
 */
package com.netease.urs.modules.login.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.usage.NLazy;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.model.CaptchaType;
import com.netease.urs.modules.login.captcha.CaptchaCallback;
import com.netease.urs.modules.login.captcha.CaptchaListenerWrapper;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;

import java.lang.ref.WeakReference;

/**
 * 前置于自定义回调{@link InternalCallback}，用于截获服务端业务码，
 * 并在特殊业务码下不向上传递结果，而是走拦截的逻辑
 *
 */
public class BizCodeHandler<T> extends InternalCallback<T> {

    /**
     * Receives every non-captcha result and every error; its class token is also read in the
     * constructor, so a null delegate fails at construction.
     */
    protected final InternalCallback<T> delegate;
    private final WeakReference<Activity> activityRef;
    private final WeakReference<CaptchaListener> listenerRef;
    private final CaptchaCallback<T> captchaCallback;
    /**
     * Not final: if none was supplied it is created on the first captcha and kept, so later
     * captchas reuse the same builder and overwrite its mode, id and listener.
     */
    private CaptchaConfiguration.Builder configBuilder;
    private final IServiceKeeperMaster serviceKeeper;

    /**
     * Main-thread Handler built on the first get() and shared with every wrapper this instance
     * creates, so the wrapper's posted work runs on the main looper.
     */
    private final NLazy<Handler> handlerLazy = new NLazy<>(new NFunc0R<Handler>() {
        @Override
        public Handler call() {
            return new Handler(Looper.getMainLooper());
        }
    });

    public BizCodeHandler(IServiceKeeperMaster serviceKeeper, WeakReference<Activity> activityRef,
                          CaptchaConfiguration.Builder configBuilder,
                          InternalCallback<T> delegate,
                          CaptchaListener listener, CaptchaCallback<T> captchaCallback) {
        super(delegate.getClazz());
        this.serviceKeeper = serviceKeeper;
        this.delegate = delegate;
        this.activityRef = activityRef;
        this.configBuilder = configBuilder;
        this.captchaCallback = captchaCallback;
        // The app listener is held weakly and is read once per captcha, when the wrapper is
        // created.
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void deliverResult(int bizCode, T result) {
        // Only this bizCode is intercepted, and the result must then be a CaptchaType rather than
        // the usual payload.
        if (bizCode == 12010) {
            Activity activity = activityRef.get();
            // The Activity may have been collected since the request started; the captcha cannot
            // be built without it, so the delegate gets 661004 instead.
            if (activity == null) {
                deliverError(URSException.create(661004,
                        "行为验证所需activity为空"));
                return;
            }
            if (configBuilder == null) {
                configBuilder = new CaptchaConfiguration.Builder();
            }
            // instanceof is false for null, so a null result also lands here and is reported as
            // "null" rather than by class name.
            if (!(result instanceof CaptchaType)) {
                deliverError(URSException.create(660005,
                        "行为验证所需CaptchaType类型错误: " + (result == null ? "null" : result.getClass().getSimpleName())));
                return;
            }

            String captchaId;
            String captchaType = ((CaptchaType) result).getCaptchaType();
            // Example: type "1" or "2" selects MODE_CAPTCHA with its own id, while "3", null or
            // any other value selects the no-sense intelligent mode with the default id. Calling
            // equals on the literal keeps a null type from throwing.
            if ("1".equals(captchaType)) {
                configBuilder.mode(CaptchaConfiguration.ModeType.MODE_CAPTCHA);
                captchaId = "YOUR_CAPTCHA_ID_TYPE_1";
            } else if ("2".equals(captchaType)) {
                configBuilder.mode(CaptchaConfiguration.ModeType.MODE_CAPTCHA);
                captchaId = "YOUR_CAPTCHA_ID_TYPE_2";
            } else {
                //其他均为智能验证模式
                configBuilder.mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE);
                captchaId = "YOUR_CAPTCHA_ID_DEFAULT";
            }

            SDKStatisticsBuilder.event("BEHAVIOR_VERIFICATION_START")
                    .put("captchaType", captchaType)
                    .put("captchaId", captchaId)
                    .report(serviceKeeper);

            // A final copy, so the anonymous wrapper can capture the id chosen in the branches
            // above.
            final String captchaIdValue = captchaId;
            // Each override reports its statistics event first and then calls super, so the
            // wrapper still forwards the event to the callbacks and to the app listener.
            CaptchaListenerWrapper listenerWrapper = new CaptchaListenerWrapper<T>(handlerLazy, captchaCallback, delegate, listenerRef.get()) {

                @Override
                public void onClose(Captcha.CloseType closeType) {
                    SDKStatisticsBuilder.event("BEHAVIOR_VERIFICATION_FAILED")
                            .put("captchaType", captchaType)
                            .put("captchaId", captchaIdValue)
                            .errorCode(661013)
                            .message("captcha closed!")
                            .report(serviceKeeper);
                    super.onClose(closeType);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    SDKStatisticsBuilder.event("BEHAVIOR_VERIFICATION_FAILED")
                            .put("captchaType", captchaType)
                            .put("captchaId", captchaIdValue)
                            .errorCode(661014)
                            .message("code=" + errorCode + ", msg=" + errMsg)
                            .report(serviceKeeper);
                    super.onError(errorCode, errMsg);
                }

                @Override
                public void onValidate(String result, String validate, String msg) {
                    SDKStatisticsBuilder.event("BEHAVIOR_VERIFICATION_SUCCESS")
                            .put("captchaType", captchaType)
                            .put("captchaId", captchaIdValue)
                            .put("result", result)
                            .put("validate", validate)
                            .put("msg", msg)
                            .report(serviceKeeper);
                    super.onValidate(result, validate, msg);
                }
            };

            // Id and listener are set on every run, replacing whatever the reused builder held
            // from a previous captcha.
            configBuilder.captchaId(captchaId).listener(listenerWrapper);

            CaptchaConfiguration configuration = configBuilder.build(activity);

            // Captcha is a process-wide instance that is re-initialised with this configuration
            // each time; the wrapper destroys it on close.
            Captcha captcha = Captcha.getInstance().init(configuration);

            captcha.validate();

        } else {
            // All other codes pass straight through with their original bizCode.
            if (delegate != null)
                delegate.deliverResult(bizCode, result);
        }
    }

    @Override
    public void deliverError(URSException exception) {
        if (delegate != null)
            delegate.deliverError(exception);
    }

}
