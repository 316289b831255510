/*
 * Runs a background thread that blocks on a reference queue and hands each enqueued weak or soft
 * reference to onRefRemoved. The subclass passes the queue to the constructor, and its references
 * must be registered with getReferenceQueue() to reach the thread. start() begins the loop, and
 * stop() interrupts the blocking remove(), which ends it.
 */
package com.netease.am.image;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * 弱引用/软引用回收
 *
 */
public abstract class ReferenceCleaner<T> {
    private Thread mCleanThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                while (true) {
                    Reference<? extends T> ref = mViewRef.remove();
                    if (ref == null) {
                        break;
                    }
                    onRefRemoved(ref);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });
    private ReferenceQueue<T> mViewRef;

    public ReferenceCleaner(ReferenceQueue<T> queue) {
        mViewRef = queue;
    }

    public ReferenceQueue<T> getReferenceQueue() {
        return mViewRef;
    }

    /** 引用被回收 */
    public abstract void onRefRemoved(Reference<? extends T> ref);

    /** 开始监听引用清理状态 */
    public void start() {
        // A Thread can be started only once, so calling start() a second time, even after stop(),
        // throws IllegalThreadStateException.
        mCleanThread.start();
    }

    /** 停止监听引用清理状态 */
    public void stop() {
        mCleanThread.interrupt();
    }
}
