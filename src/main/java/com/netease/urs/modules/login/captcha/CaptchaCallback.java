/*
 * Base for code that turns a passed behaviour captcha into a follow-up call. Subclasses receive
 * the verify token together with the InternalCallback they must report through, while errors go to
 * the callback given at construction, held weakly.
 */
package com.netease.urs.modules.login.captcha;

import android.app.Activity;

import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;

import java.lang.ref.WeakReference;

/**
 * 行为验证码回调
 */
public abstract class CaptchaCallback<T> {

    protected final WeakReference<Activity> activityRef;
    /**
     * Weak, so once the callback has been collected, handleError delivers nothing and does not
     * fail.
     */
    protected final WeakReference<InternalCallback<?>> callbackRef;

    public CaptchaCallback(WeakReference<Activity> activityRef, InternalCallback<?> callback) {
        this.activityRef = activityRef;
        this.callbackRef = new WeakReference<InternalCallback<?>>(callback);
    }

    /**
     * 要点：子类继承需要通过InternalCallback回调接口返回数据：
     *
     * @param verifyToken  行为验证结果
     * @param callback     服务端回调
     */
    public abstract void onValidate(String verifyToken, InternalCallback<T> callback);

    public void handleError(URSException exception) {
        InternalCallback<?> callback = callbackRef.get();
        if (callback != null) {
            callback.deliverError(exception);
        }
    }
}
