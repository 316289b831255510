/*
 * Fetches the SDK app id from the server, keeps it in memory and in shared preferences, and
 * reports the outcome to every waiting callback. ensureInit queues the caller's callback, then
 * requestAppId either answers at once from a known id or starts a single POST. While that request
 * is in flight, further callers only queue. The response and error paths both end in
 * notifyCallbacks, which reports a statistics event and drains the queue.
 */
package com.netease.urs.modules.sdkinit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.constants.SpKey;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.google.gson.JsonObject;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.SpUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责SDK的初始化流程
 */
class SDKInitManager extends AbstractModuleManager implements ISDKInitApi {
    /**
     * Callbacks sit behind references so the queue does not keep callers alive. The list is
     * synchronized because callers add to it while the HTTP callbacks drain it.
     */
    private final List<Reference<URSCallback<String>>> callbacks = Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private String appId;
    /**
     * Set under the lock and cleared by the response handlers, so at most one request is in
     * flight.
     */
    private volatile boolean initInProgress;

    public SDKInitManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster, Context context) {
        super(httpClient, serviceKeeperMaster);
        this.context = context;
    }

    @Override
    public void onEnable() {
        // Runs when SDKInitModule.onSDKStart enables the manager, loading any stored id into
        // memory.
        appId = SpUtils.getString(serviceKeeperMaster, context, SpKey.APP_ID);
    }

    @Override
    public void onDisable() {

    }

    private void saveAppId(String id) {
        appId = id;
        SpUtils.putString(serviceKeeperMaster, context, SpKey.APP_ID, id);
    }

    @Override
    public void clearAppId() {
        saveAppId(null);
    }

    @Override
    public void ensureInit(URSCallback<String> callback) {
        SDKStatisticsBuilder.create("START_INIT").withMessage("ensureInit").report(serviceKeeperMaster);
        // Queued before the request, so even an immediate answer from a known id reaches this
        // callback.
        addCallback(callback);
        requestAppId();
    }

    @Override
    public String getAppIdFromCache() {
        if (CommonUtil.hasEmpty(new Object[]{this.appId})) {
            this.appId = SpUtils.getString(serviceKeeperMaster, context, SpKey.APP_ID);
        }
        return this.appId;
    }

    @Override
    public boolean isInited() {
        // Checks memory only, so before onEnable or getAppIdFromCache it reports false even when
        // an id is stored.
        return !TextUtils.isEmpty(this.appId);
    }

    private void requestAppId() {
        // The outer check skips locking once an id exists; the inner one repeats it because
        // another thread may have saved an id meanwhile.
        if (TextUtils.isEmpty(this.appId)) { // 允许没有AppId时才去请求
            synchronized (this) {
                if (TextUtils.isEmpty(this.appId)) {
                    // Returning without notifying leaves the callback queued for the pending
                    // response.
                    if (this.initInProgress) return;
                    this.initInProgress = true;
                    XRequest request = new XRequest()
                            .setPath("/uns/sdk/app/v1/ini")
                            .putField("Content-Type", "application/json")
                            .post();
                    httpClient.execute(request, new InternalCallback<JsonObject>(JsonObject.class) {
                        @Override
                        public void deliverResult(int code, JsonObject json) {
                            // Cleared before notifying, so a callback that calls ensureInit again
                            // can start a new request.
                            initInProgress = false;
                            String appId;
                            try {
                                // A null body or missing appId key throws here, and an empty value
                                // throws below; each becomes a 661001 parse error carrying the
                                // cause.
                                appId = json.get("appId").getAsString();
                                if (TextUtils.isEmpty(appId)) {
                                    throw URSException.create(661001, "初始化appId解析为空");
                                }
                                saveAppId(appId);
                            } catch (Exception e) {
                                notifyCallbacks(null, URSException.create(661001, "初始化Response解析异常", e));
                                return;
                            }
                            notifyCallbacks(appId, null);
                        }

                        @Override
                        public void deliverError(URSException e) {
                            initInProgress = false;
                            notifyCallbacks(null, e);
                        }
                    });
                } else {
                    notifyCallbacks(this.appId, null);
                }
            }
        } else {
            notifyCallbacks(this.appId, null);
        }
    }

    private void addCallback(URSCallback<String> callback) {
        if (callback == null) return;
        // Context callbacks, such as an Activity, are held weakly. Others are held softly, so an
        // otherwise unreferenced anonymous callback survives until memory runs short.
        if (callback instanceof Context) {
            this.callbacks.add(new WeakReference<>(callback));
        } else {
            this.callbacks.add(new SoftReference<>(callback));
        }
    }

    private void notifyCallbacks(String appId, URSException e) {
        // The failure event is reported only when there is no id and an error exists; every other
        // call counts as success.
        if (TextUtils.isEmpty(appId) && e != null) {
            SDKStatisticsBuilder.create("INIT_FAILED").withError(e).withThrowable(e).report(serviceKeeperMaster);
        } else {
            SDKStatisticsBuilder.create("INIT_SUCCESS").report(serviceKeeperMaster);
        }

        List<Reference<URSCallback<String>>> pending;
        // Copied under the list's own lock, since iterating a synchronized list requires it; the
        // callbacks then run without holding it.
        synchronized (this.callbacks) {
            pending = new ArrayList<>(this.callbacks);
        }
        for (Reference<URSCallback<String>> callbackRef : pending) {
            // Removed even when skipped, so cleared references and finishing Activities are
            // dropped, not retried. One already taken by a nested notify is skipped.
            if (!this.callbacks.remove(callbackRef)) continue;
            if (callbackRef == null || callbackRef.get() == null) continue;
            // Finishing Activities are not called back.
            if (callbackRef.get() instanceof Activity && ((Activity) callbackRef.get()).isFinishing())
                continue;
            // Success is chosen by a non-empty id alone.
            if (!TextUtils.isEmpty(appId)) {
                callbackRef.get().onSuccess(200, appId);
            } else {
                callbackRef.get().onError(e);
            }
        }
    }
}
