/*
 * Plugs the log manager into the SDK module lifecycle. Before launch, it builds a dedicated HTTP
 * client that decrypts responses and uploads on its own thread pool, then creates the manager for
 * the configured product. SDK start and stop enable and disable the manager. The module also
 * serves as the ISDKLogModule service, forwarding log and upload calls to the manager and ignoring
 * them until the manager exists.
 */
package com.netease.urs.modules.sdklog;

import androidx.annotation.NonNull;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.urs.ServiceController;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XHttpExecutor;
import com.netease.urs.ext.http.interceptor.ResponseDecryptInterceptor;
import com.netease.urs.model.URSConfig;
import com.netease.urs.thread.URSRejectPolicy;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.LogcatUtils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SDKLogModule extends AbstractSDKModule<URSConfig> implements ISDKLogModule {

    private SDKLogManager manager;

    @Override
    public void onSDKStart(SDKLaunchMode launchMode, @NonNull URSConfig configuration) throws Exception {
        super.onSDKStart(launchMode, configuration);
        // The manager exists only once onPreModuleLaunch has run, hence the null check here and in
        // every forwarding method.
        if (this.manager != null) {
            this.manager.enable();
        }
    }

    @Override
    public void onSDKStop(SDKLaunchMode launchMode, @NonNull URSConfig configuration) throws Exception {
        super.onSDKStop(launchMode, configuration);
        if (this.manager != null) {
            this.manager.disable();
        }
    }

    @Override
    protected void onPreModuleLaunch(SDKLaunchMode launchMode, @NonNull SDKModule.Chain<URSConfig> chain) throws Exception {
        super.onPreModuleLaunch(launchMode, chain);
        LogcatUtils.error("SDKLogModule onPreModuleLaunch");
        IServiceKeeperMaster master = getServiceKeeperMaster();
        XHttpExecutor executor = ExtensionUtil.getHttpExecutor(master);
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "urs_error_log_upload");
            }
        };
        // Core size 0 with a SynchronousQueue means tasks are never queued. Each one goes to an
        // idle thread or a new one, up to 64 threads, and idle threads exit after 30 seconds. Once
        // all 64 are busy, URSRejectPolicy handles the task.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 64, 30L,
                TimeUnit.SECONDS, new SynchronousQueue<>(), threadFactory, new URSRejectPolicy(master));
        // The SDK's shared HTTP executor is reused, but requests run on the pool above and
        // responses pass through decryption.
        XHttpClient client = new XHttpClient(executor).addInterceptor(new ResponseDecryptInterceptor(master))
                .setExecutor(executorService);
        this.manager = new SDKLogManager(client, master, chain.config().getProductId());
    }

    @Override
    protected ProxyServiceUniqueId<ISDKLogModule> serviceUniqueId() {
        // The module is exposed to other modules under this ID as an ISDKLogModule.
        return ServiceController.Service.sdkLogModuleSuid;
    }

    @Override
    public void uploadImmediately() {
        if (this.manager != null) {
            this.manager.uploadImmediately();
        }
    }

    @Override
    public void log(SDKLogInfo log) {
        if (this.manager != null) {
            this.manager.log(log);
        }
    }
}
