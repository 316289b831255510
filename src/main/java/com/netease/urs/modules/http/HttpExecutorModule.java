/*
 * Builds and publishes the SDK's HTTP request executor as a module. On launch it wraps a bounded
 * thread pool in an XHttpExecutor and registers a proxy service whose getter hands that executor
 * to other parts of the SDK. On shutdown it unregisters the proxy so lookups through it stop. The
 * pool comes from the NLazy factory below and is requested when onPreModuleLaunch needs an
 * executor.
 */
package com.netease.urs.modules.http;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.usage.NLazy;
import com.netease.urs.ServiceController;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.model.URSConfig;
import com.netease.urs.thread.URSRejectPolicy;
import com.netease.urs.utils.LogcatUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutorModule extends AbstractSDKModule<URSConfig> implements IHttpExecutorModule {
    private XHttpExecutor httpExecutor;
    /**
     * The handle returned by register, kept so onPostModuleShutdown can unregister the same proxy.
     */
    private ProxyService<NFunc0R<XHttpExecutor>> executorProxy;

    private final NLazy<ExecutorService> executorService = new NLazy<>(new NFunc0R<ExecutorService>() {
        @Override
        public ExecutorService call() {

            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "urs_business_request");
                }
            };

            // Core size 0 and a SynchronousQueue mean no task waits in a queue: each task needs a
            // free or new thread, up to 64, so a 65th concurrent task goes to URSRejectPolicy.
            // Idle threads end after 30 seconds, so the pool can shrink to zero.
            return new ThreadPoolExecutor(
                    0,
                    64,
                    30, //默认保留 30 秒
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    threadFactory,
                    new URSRejectPolicy(getServiceKeeperMaster()));
        }
    });

    @Override
    protected void onPostModuleShutdown(SDKLaunchMode mode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPostModuleShutdown(mode, chain);
        //注销后使链接中断
        if (executorProxy != null) {
            // The field is null if no launch ever ran, in which case shutdown skips unregistering.
            getServiceKeeperMaster().unregister(executorProxy);
        }
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode mode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(mode, chain);
        LogcatUtils.e("HttpExecutorModule onPreModuleLaunch");
        //创建网络请求执行器
        if (SDKLaunchMode.COLD == mode || httpExecutor == null) {
            //使用业务线程池进行网络请求业务分发
            httpExecutor = new XHttpExecutor(executorService.get(), getServiceKeeperMaster());
        }
        //注册服务
        final ProxyServiceUniqueId uniqueId = ServiceController.Service.httpExecutorGetterSuid;
        // The getter reads the field on every call, so callers see whichever executor the latest
        // launch set. A warm launch that finds an executor already present reuses it.
        executorProxy = getServiceKeeperMaster().register(new ProxyService<NFunc0R<XHttpExecutor>>(
                uniqueId,
                new NFunc0R<XHttpExecutor>() {
                    @Override
                    public XHttpExecutor call() {
                        return httpExecutor;
                    }
                }
        ));
    }

}
