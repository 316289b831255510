/*
 * Runs a function on a shared background thread while the caller waits on its Future for at most
 * timeout milliseconds. It returns the function's value if the function finished in time and null
 * otherwise. The isFinished flag, set by both sides, decides whether a late-finishing function may
 * still store its value.
 */
package com.netease.android.extension.timeout;

import androidx.annotation.Nullable;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.util.ELog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 借助Future的特性实现方法执行的超时管理机制。
 */
public class TimeoutTask<R> implements Runnable {

    /**
     * One worker thread serves every instance, so tasks run one after another, and time spent
     * queued counts against a later task's timeout.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private NFunc0R<R> runInCurrentThread;
    private AtomicBoolean isFinished = new AtomicBoolean(false);

    private long timeout;
    private R result;

    public TimeoutTask(NFunc0R<R> runInCurrentThread, long timeout) {
        this.runInCurrentThread = runInCurrentThread;
        this.timeout = timeout;
    }

    /**
     * 阻塞当前线程，直到获取到结果或者超过指定时长。
     * @return result Or Null.
     */
    @Nullable
    public R execute() {
        Future<?> future = EXECUTOR.submit(this);
        try {
            // Example: with timeout 500 and a call taking 800 ms, get throws TimeoutException
            // after about 500 ms and execute returns null. At 800 ms run finds isFinished set and
            // discards the value.
            future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        } catch (InterruptedException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        } catch (TimeoutException e) {
            ELog.w("[TimeoutTask]execute error: " + e.getClass().getName());
        }

        //必须设置状态，取消多线程调度导致的竞争关系
        isFinished.set(true);

        return result;
    }

    @Override
    public void run() {
        // Despite the field's name, this runs on the executor's worker thread.
        R runInCurrentResult = runInCurrentThread.call();
        if (!isFinished.get()) {
            result = runInCurrentResult;
        }
        isFinished.set(true);
    }

}
