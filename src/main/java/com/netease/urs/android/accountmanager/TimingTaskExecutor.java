/*
 * Runs TimingTasks on the main thread through one lazily created Handler. Each message carries the
 * task as obj, its getWhat as what, and its remaining repeat count as arg1. Posting a task first
 * removes pending messages with the same what, so each what has at most one pending run. post runs
 * the task the first time at once and postDelayed runs it after getDelay; later repeats each wait
 * getDelay.
 */
package com.netease.urs.android.accountmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 简单的用于执行一次性或定时定次任务的执行器,外部逻辑应做好内存泄漏的防范
 */
public class TimingTaskExecutor {

    private static TimingTaskExecutor instance;

    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof TimingTask) {
                TimingTask task = (TimingTask) msg.obj;
                int count = msg.arg1;
                if (count < 0 || count >= 0) {
                    //0 is allowed
                    task.run();
                    // Reposts with the count lowered by one until it reaches zero. An arg of 2
                    // runs at 2, 1 and 0, three runs in all, while a negative count keeps going
                    // down and the task keeps repeating.
                    if (count != 0) {
                        handler.sendMessageDelayed(handler.obtainMessage(task.getWhat(), count - 1, 0, task), task
                                .getDelay());
                    }
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    public static TimingTaskExecutor getInstance() {
        if (instance == null) {
            instance = new TimingTaskExecutor();
        }
        return instance;
    }

    public void postDelayed(TimingTask task) {
        if (task != null) {
            cancelMessages(task.getWhat());
            handler.sendMessageDelayed(handler.obtainMessage(task.getWhat(), task.getArg(), 0, task), task.getDelay());
        }
    }


    public void post(TimingTask task) {
        if (task != null) {
            cancelMessages(task.getWhat());
            handler.sendMessage(handler.obtainMessage(task.getWhat(), task.getArg(), 0, task));
        }
    }

    public static void release() {
        TimingTaskExecutor executor = TimingTaskExecutor.getInstance();
        executor.cancelAll();
        instance = null;
    }

    public void cancelMessages(int what) {
        handler.removeMessages(what);
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface TimingTask {
        int NONE = -1;

        /**
         * 延迟执行时间
         *
         * @return 毫秒数
         */
        long getDelay();

        int getWhat();

        /**
         * 重复次数:0-仅执行一次,负数-无限次运行,n>0-共执行n+1次
         *
         * @return -
         */
        int getArg();

        /**
         * 执行任务,在主线程回调
         */
        void run();
    }

}
