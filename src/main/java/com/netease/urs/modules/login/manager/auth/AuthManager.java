/*
 * Runs third-party OAuth logins. For a channel it starts the matching Authorizer, which was built
 * with this manager's main-thread Handler; when an AuthResult message arrives there, a returned
 * access token becomes a POST to the SDK's oauth login path whose response goes to the caller's
 * callback. Authorizers are built from the AuthConfig list in onEnable or setUpAuthConfigs and
 * destroyed in onDisable. Per-channel state is kept in SparseArrays keyed by channel code: the
 * authorizers, the pending callbacks held softly, and static last-start times that throttle
 * repeated starts across all instances. The public login methods wrap the caller's callback for
 * statistics and login-result publishing before calling startAuth.
 */
package com.netease.urs.modules.login.manager.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.export.URSCallback;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.OAuthToken;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.login.auth.AuthAccessToken;
import com.netease.urs.modules.login.auth.AuthChannel;
import com.netease.urs.modules.login.auth.AuthConfig;
import com.netease.urs.modules.login.auth.AuthManagers;
import com.netease.urs.modules.login.auth.AuthResult;
import com.netease.urs.modules.login.auth.Authorizer;
import com.netease.urs.modules.login.callback.LoginResultNotifyCallback;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 第三方平台授权
 * 
 */
public class AuthManager extends AbstractModuleManager {

    // 同一渠道两次授权的最小间隔
    private static long minCallInterval = TimeUnit.SECONDS.toMillis(3);
    /**
     * Static, so the throttle is shared by every AuthManager in the process. Values are
     * elapsedRealtime timestamps, and a channel's entry is removed as soon as its result is
     * handled.
     */
    private static final SparseArray<Long> lastCallTimes = new SparseArray<Long>();
    private final Context context;
    private final String productId;

    private final List<AuthConfig> authConfigs = new ArrayList<AuthConfig>();
    private final SparseArray<Authorizer<?>> authorizers = new SparseArray<Authorizer<?>>();
    /**
     * At most one pending callback per channel code: a new start on the same channel replaces the
     * old entry, and the entry is removed when the result is handled.
     */
    private final SparseArray<AuthCallbackRef> callbackRefs = new SparseArray<AuthCallbackRef>();
    /**
     * Set after a start goes through and cleared by any handled result or by the deprecated
     * onActivityResult, which uses it to route to a single authorizer.
     */
    private AuthChannel currentChannel;

    /**
     * Every message is treated as one authorization result: arg1 carries the channel code and obj
     * must be an AuthResult.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currentChannel = null;

            final int channelCode = msg.arg1;
            final AuthResult payload = (AuthResult) msg.obj;

            // Clearing the timestamp lets the same channel start again right away instead of
            // waiting out minCallInterval.
            lastCallTimes.remove(channelCode);
            AuthCallbackRef callbackRef = callbackRefs.get(channelCode);
            InternalCallback<OAuthToken> callback = callbackRef != null ? callbackRef.get() : null;
            // The callback is taken and removed together, so a result is answered at most once; if
            // the soft reference was cleared, only the statistics below are reported.
            callbackRefs.remove(channelCode);

            final AuthAccessToken accessToken = payload.toAccessToken();
            final String channelName = getChannelName(channelCode);
            // Success needs all three: resultCode 1, a token object and a present access token.
            // Anything else is reported as a failure carrying the payload's errorCode.
            if (payload.resultCode == 1
                    && accessToken != null
                    && accessToken.hasAccessToken()) {
                SDKStatisticsBuilder.event("THIRD_PARTY_AUTHORIZE_SUCCESS")
                        .channel(channelName)
                        .message("Channel : " + channelCode)
                        .put("Channel", channelCode)
                        .accessToken(payload.toAccessToken())
                        .report(serviceKeeperMaster);
            } else {
                SDKStatisticsBuilder.event("THIRD_PARTY_AUTHORIZE_FAILED")
                        .errorCode(payload.errorCode)
                        .channel(channelName)
                        .message("Channel : " + channelCode)
                        .put("Channel", channelCode)
                        .accessToken(payload.toAccessToken())
                        .report(serviceKeeperMaster);
            }

            // Without a callback there is no one to answer, so the server login is skipped.
            if (callback != null) {
                if (accessToken == null || !accessToken.hasAccessToken()) {
                    callback.deliverError(accessToken.getError());
                    return true;
                }
                //这里再去发起SDK内部的网络请求

                SDKStatisticsBuilder.event("START_LOGIN")
                        .channel(channelName)
                        .put("oauthAccessToken", accessToken.getAccessToken())
                        .put("oauthOpenId", accessToken.getTokenSecret())
                        .report(serviceKeeperMaster);

                // Retry is off for this POST; the body sends the channel code as target, the
                // access token, and the token secret as oauthOpenId.
                final XRequest request = new XRequest()
                        .setPath("/uns/sdk/login/oauth/v1/login")
                        .setRetryEnabled(false)
                        .putJsonBody("target", channelCode)
                        .putJsonBody("oauthAccessToken", accessToken.getAccessToken())
                        .putJsonBody("oauthOpenId", accessToken.getTokenSecret())
                        .post();

                // The request is run through ExtensionUtil.runAfterInit together with the same
                // callback; httpClient.execute sends the login response to that callback.
                final InternalCallback<OAuthToken> callbackCopy = callback;
                ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
                    @Override
                    public void call() {
                        AuthManager.this.httpClient.execute(request, callbackCopy);
                    }
                });
            }
            return true;
        }

    });

    public AuthManager(Context context, XHttpClient httpClient,
                       IServiceKeeperMaster serviceKeeperMaster, URSConfig config) {
        super(httpClient, serviceKeeperMaster);
        this.context = context;
        this.productId = config.getProductId();
        if (config.getAuthConfigList() != null)
            this.authConfigs.addAll(config.getAuthConfigList());
    }

    /**
     * Rebuilds the map from scratch: existing authorizers are destroyed first and null configs are
     * skipped. When two configs share a channel code, the later one wins because put replaces the
     * earlier entry.
     */
    private void initAuthorizers() throws URSException {
        for (int i = 0, len = authorizers.size(); i < len; i++) {
            Authorizer<?> existing = authorizers.valueAt(i);
            if (existing != null) {
                existing.destroy();
            }
        }
        authorizers.clear();
        for (AuthConfig config : authConfigs) {
            if (config != null) {
                AuthChannel authChannel = config.getAuthChannel();
                authorizers.put(authChannel.code,
                        authChannel.createAuthorizer(context, config, handler));
            }
        }
    }

    /**
     * 停止授权
     */
    public void stopAuthorizers() {
        // Cancels without destroying, so the authorizers stay registered and can be started again.
        for (int i = 0, len = authorizers.size(); i < len; i++) {
            Authorizer<?> authorizer = authorizers.valueAt(i);
            if (authorizer != null) {
                authorizer.cancel();
            }
        }
    }

    public void loginByQQOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        loginWithStatistics(AuthChannel.QQ, activity, callback, scopes);
    }

    @Override
    public void onEnable() throws URSException {
        // Authorizers are created here, in onEnable, and torn down in onDisable.
        initAuthorizers();
    }

    @Override
    public void onDisable() {
        // Drops queued messages with what 255 before teardown, then destroys every authorizer and
        // forgets all pending callbacks; lastCallTimes is static and is left as it is.
        handler.removeMessages(255);
        int i = 0, len = authorizers.size();
        for (; i < len; i++) {
            Authorizer<?> authorizer = authorizers.valueAt(i);
            if (authorizer != null) {
                authorizer.destroy();
            }
        }
        authorizers.clear();
        callbackRefs.clear();
    }

    /**
     * Returns null for a channel that has no config, or before onEnable has built the authorizers.
     */
    public Authorizer<?> getAuthorizer(AuthChannel authChannel) {
        return authorizers.get(authChannel.code);
    }

    public void loginByWechatOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        loginWithStatistics(AuthChannel.WEIXIN, activity, callback, scopes);
    }

    /**
     * Writes the static field, so the new interval applies to every instance.
     */
    public void setMinCallInterval(long minCallInterval) {
        AuthManager.minCallInterval = minCallInterval;
    }

    /**
     * 第三方登录配置在URSConfig中配置了，不需要再调用这个接口配置了
     * @param configs 平台参数
     * @throws URSException SDK内部抛出错误
     */
    public void setUpAuthConfigs(List<AuthConfig> configs) throws URSException {
        // Configs are appended to those already held; a null or empty list changes nothing and
        // does not rebuild.
        if (configs != null && configs.size() > 0) {
            this.authConfigs.addAll(configs);
            initAuthorizers();
        }
    }

    private void startAuth(AuthChannel authChannel,
                           Activity activity,
                           InternalCallback<OAuthToken> callback,
                           String... scopes) {
        // An Activity that is null or finishing yields 662002; the callback itself must be
        // non-null here.
        if (activity == null || activity.isFinishing()) {
            callback.deliverError(URSException.create(662002,
                    "授权接口调用 activity 无效"));
            return;
        }

        final Authorizer<?> authorizer = getAuthorizer(authChannel);
        if (authorizer == null) {
            callback.deliverError(URSException.create(662001,
                    "未找到或未注册 channelCode：" + authChannel));
        } else {
            AuthManagers.INSTANCE.setCurrentProduct(productId);
            long now = SystemClock.elapsedRealtime();
            long lastCallTime = lastCallTimes.get(authChannel.code, 0L);
            // Example with the default 3000 ms: after a start at 10,000 ms, a call at 12,000 ms
            // gives a gap of 2,000, which is not over 3,000, so the call is only logged and the
            // callback receives nothing; a call at 13,001 ms proceeds. A channel never started
            // reads 0, so it passes unless less than the interval has elapsed since boot.
            if (now - lastCallTime > minCallInterval) {
                lastCallTimes.put(authChannel.code, SystemClock.elapsedRealtime());
                callbackRefs.put(authChannel.code, new AuthCallbackRef(callback));
                authorizer.authorize(activity, scopes);
                currentChannel = authChannel;
            } else {
                LogcatUtils.i("OAuthManager : Auth too offen");
            }
        }
    }

    public void loginByWeiboOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        loginWithStatistics(AuthChannel.SINAWEIBO, activity, callback, scopes);
    }

    /**
     * Statistics label for a channel code; any other code gives null.
     */
    private String getChannelName(int code) {
        if (code == AuthChannel.WEIXIN.code) {
            return "WeChat";
        } else if (code == AuthChannel.QQ.code) {
            return "QQ";
        } else if (code == AuthChannel.SINAWEIBO.code) {
            return "SinaWB";
        } else if (code == AuthChannel.ALIPAY.code) {
            return "Alipay";
        }
        return null;
    }

    public void loginByAliPayOauth(Activity activity, URSCallback<OAuthToken> callback, String... scopes) {
        loginWithStatistics(AuthChannel.ALIPAY, activity, callback, scopes);
    }

    /**
     * Reports a start event, then starts auth with a callback that publishes LoginResult payloads
     * via LoginResultNotifyCallback and reports the same event again after each result or error
     * has been forwarded.
     */
    private void loginWithStatistics(final AuthChannel channel, Activity activity,
                                     URSCallback<OAuthToken> callback, String... scopes) {
        final String channelName = getChannelName(channel.code);
        final LoginResultNotifyCallback<OAuthToken> statisticsCallback =
                new LoginResultNotifyCallback<OAuthToken>(
                    serviceKeeperMaster, callback, OAuthToken.class) {
                    @Override
                    public void deliverResult(int bizCode, OAuthToken result) {
                        super.deliverResult(bizCode, result);
                        SDKStatisticsBuilder.event("THIRD_PARTY_AUTHORIZE_START")
                                .channel(channelName)
                                .oauthToken(result)
                                .report(serviceKeeperMaster);
                    }

                    @Override
                    public void deliverError(URSException exception) {
                        super.deliverError(exception);
                        SDKStatisticsBuilder.event("THIRD_PARTY_AUTHORIZE_START")
                                .channel(channelName)
                                .report(serviceKeeperMaster);
                    }
                };
        SDKStatisticsBuilder.event("THIRD_PARTY_AUTHORIZE_START")
                .channel(channelName).report(serviceKeeperMaster);
        startAuth(channel, activity, statisticsCallback, scopes);
    }

    /**
     * 该方法已废弃
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据Intent
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a start, currentChannel routes the call to that channel's authorizer; otherwise
        // every authorizer sees it. The channel is cleared either way, so only the first call
        // after a start is routed.
        if (currentChannel != null) {
            onActivityResult(currentChannel, requestCode, resultCode, data);
        } else {
            for (int i = 0, len = authorizers.size(); i < len; i++) {
                Authorizer<?> authorizer = authorizers.valueAt(i);
                if (authorizer != null) {
                    authorizer.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        currentChannel = null;
    }

    public void onActivityResult(AuthChannel authChannel, int requestCode, int resultCode, Intent data) {
        final Authorizer<?> authorizer = authorizers.get(authChannel.code);
        if (null != authorizer) {
            authorizer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null or unregistered channel does nothing; otherwise the authorizer is cancelled but stays
     * registered.
     */
    public void authLogout(AuthChannel authChannel) {
        if (authChannel != null) {
            Authorizer<?> authorizer = authorizers.get(authChannel.code);
            if (authorizer != null) {
                authorizer.cancel();
            }
        }
    }

    /**
     * Soft reference: under memory pressure the callback may be cleared before the result arrives,
     * and the handler then finds null.
     */
    private static final class AuthCallbackRef extends SoftReference<InternalCallback<OAuthToken>> {

        public AuthCallbackRef(InternalCallback<OAuthToken> referent) {
            super(referent);
        }
    }
}
