/*
 * Forwards each result to the wrapped URSCallback through InternalBridgeCallback. When the payload
 * is a LoginResult, it first publishes that payload to the login-result observable service looked
 * up from the service keeper. The keeper is held weakly, and errors are not overridden, so they
 * pass through unchanged.
 */
package com.netease.urs.modules.login.callback;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.IObservableService;
import com.netease.urs.ServiceController;
import com.netease.urs.callback.InternalBridgeCallback;
import com.netease.urs.export.URSCallback;
import com.netease.urs.model.LoginResult;

import java.lang.ref.WeakReference;

/**
 * 通知登录结果到登录结果observableService的Wrapper回调
 * 
 */
public class LoginResultNotifyCallback<T> extends InternalBridgeCallback<T> {

    /**
     * Weak, so this callback does not keep the service keeper alive.
     */
    private final WeakReference<IServiceKeeperMaster> masterRef;

    public LoginResultNotifyCallback(IServiceKeeperMaster master, URSCallback<T> delegated, @NonNull Class<T> payloadType) {
        super(delegated, payloadType);
        masterRef = new WeakReference<>(master);
    }

    @Override
    public void deliverResult(int bizCode, T result) {
        IServiceKeeperController serviceKeeper = masterRef.get();
        // If the keeper is gone, the result is dropped entirely: neither the observable service
        // nor the wrapped callback sees it.
        if (null == serviceKeeper) {
            return;
        }

        if (result instanceof LoginResult) {// 登录结果回调
            IServiceTick serviceTick = serviceKeeper.obtainServiceOrNull(
                    ServiceController.Service.loginResultObservableSuid);

            // The service may be absent or of another type; then nothing is published, but
            // delivery to the wrapped callback still goes ahead.
            if (serviceTick instanceof IObservableService) {
                ((IObservableService) serviceTick).send(result);
            }
        }

        super.deliverResult(bizCode, result);
    }
}
