/*
 * Relays captcha SDK events two ways: to the SDK's own CaptchaCallback, mostly by posting to the
 * shared main-thread Handler, and directly to the app's CaptchaListener on whatever thread the
 * event arrives. A successful validate marks the flow, so a later close is not reported as an
 * error. The listener, the CaptchaCallback and the InternalCallback are all held weakly and may be
 * null by the time an event arrives.
 */
package com.netease.urs.modules.login.captcha;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.android.extension.usage.NLazy;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.utils.LogcatUtils;

import java.lang.ref.WeakReference;

/**
 * 包装行为验证码监听，在主线程转发结果到内部回调，并暴露给App
 *
 */
public class CaptchaListenerWrapper<T> implements CaptchaListener {

    //标记是否通知错误
    private boolean closeNotifiable = true;

    private final WeakReference<CaptchaListener> listenerRef;

    private final WeakReference<CaptchaCallback<T>> callbackRef;

    private final WeakReference<InternalCallback<T>> internalCallbackRef;

    private final NLazy<Handler> handlerLazy;

    public CaptchaListenerWrapper(NLazy<Handler> handlerLazy, CaptchaCallback<T> callback, InternalCallback<T> internalCallback, CaptchaListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.callbackRef = new WeakReference<>(callback);
        this.internalCallbackRef = new WeakReference<>(internalCallback);
        this.handlerLazy = handlerLazy;
    }

    @Override
    public void onValidate(String success, final String validate, String msg) {
        LogcatUtils.i("行为验证码回调 onValidate");
        // Only the exact string "true" clears the flag; any other value leaves closeNotifiable
        // set, so a later close still reports 661013.
        if ("true".equals(success)) {
            closeNotifiable = false;
        }
        handlerLazy.get().post(new Runnable() {

            @Override
            public void run() {
                // An empty or null validate token is not passed on, so CaptchaCallback.onValidate
                // only runs with a non-empty token; the InternalCallback handed over may be null
                // if it was collected.
                if (!TextUtils.isEmpty(validate)) {
                    CaptchaCallback<T> captchaCallback = callbackRef.get();
                    if (captchaCallback != null) {
                        captchaCallback.onValidate(validate, internalCallbackRef.get());
                    }
                }
            }
        });

        //暴露给App
        if (listenerRef.get() != null)
            listenerRef.get().onValidate(success, validate, msg);
    }

    @Override
    public void onClose(Captcha.CloseType closeType) {
        LogcatUtils.i("行为验证码回调 onClose");
        // Destroying the process-wide Captcha instance is deferred to the main thread, while the
        // close error below is delivered right away on the calling thread.
        handlerLazy.get().post(new Runnable() {
            @Override
            public void run() {
                Captcha.getInstance().destroy();
            }
        });
        CaptchaCallback<T> captchaCallback = callbackRef.get();
        // Example: onValidate("true", ...) followed by onClose gives no error, while onClose
        // without a prior successful validate gives 661013 to the CaptchaCallback.
        if (closeNotifiable && captchaCallback != null) {
            captchaCallback.handleError(URSException.create(661013,
                    "行为验证关闭!"));
        }
        //暴露给App
        if (listenerRef.get() != null) {
            listenerRef.get().onClose(closeType);
        }
    }

    @Override
    public void onError(final int code, final String msg) {
        LogcatUtils.i("行为验证码回调 onError");
        // Unlike onClose, the error here is built and delivered inside the posted runnable, on the
        // main thread.
        handlerLazy.get().post(new Runnable() {

            @Override
            public void run() {
                CaptchaCallback<T> captchaCallback = callbackRef.get();
                if (captchaCallback != null) {
                    captchaCallback.handleError(URSException.create(661014,
                            "行为验证失败，code=" + code + ", msg=" + msg));
                }
            }
        });

        //暴露给App
        if (listenerRef.get() != null) {
            listenerRef.get().onError(code, msg);
        }
    }

    @Override
    public void onReady() {

        //暴露给App
        if (listenerRef.get() != null) {
            // Ready is forwarded only to the app listener, with nothing sent to the
            // CaptchaCallback.
            listenerRef.get().onReady();
        }
    }
}
