/*
 * Reports thread-pool rejections as a statistics event through the service master instead of
 * running or throwing for the refused task. The master is held weakly, so once it has been
 * collected, every rejection is dropped silently. Two fields shared across calls limit reporting:
 * one opens a five-minute window, the other caps how many windows are ever opened.
 */
package com.netease.urs.thread;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ext.http.URSRequestRunnable;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class URSRejectPolicy implements RejectedExecutionHandler {

    private final WeakReference<IServiceKeeperMaster> masterRef;
    private long lastRejectTime;
    private long rejectCount;

    public URSRejectPolicy(IServiceKeeperMaster master) {
        this.masterRef = new WeakReference<>(master);
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        IServiceKeeperMaster master = masterRef.get();
        if (master == null) return;
        long now = System.currentTimeMillis();
        // 五分钟内最多上报一次
        if (now - lastRejectTime < TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        lastRejectTime = now;
        // The time and the count are updated before the type check below, so a rejected task that
        // is not a URSRequestRunnable still uses up the window and one of the ten reports.
        rejectCount++;

        // After ten windows have opened, every later rejection is ignored for the life of this
        // handler.
        if (rejectCount > 10) {
            return;
        }

        if (!(r instanceof URSRequestRunnable)) {
            return;
        }
        // Only URSRequestRunnable exposes a URL, which is why other task types are skipped above.
        String apiName = ((URSRequestRunnable)r).getUrl();
        SDKStatisticsBuilder
                .newBuilder().code(660006)
                .extra(executor.toString())
                .url(apiName).report(master);
    }
}
