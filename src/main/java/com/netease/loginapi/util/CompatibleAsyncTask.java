/*
 * Runs background work with main-thread callbacks: each task wraps doInBackground in a Worker
 * callable inside a TaskFuture, hands the future to an executor backed by one shared thread pool,
 * and delivers onPreExecute, progress and the result on the main thread through sHandler. The
 * default executor is SERIAL_EXECUTOR, which feeds the pool one task at a time in arrival order.
 * FIFO_EXECUTOR also runs one task at a time but picks the most recently queued one and cancels
 * old entries once its queue grows past a limit. A task moves from PENDING to RUNNING on execute
 * and to FINISHED after finish runs on the main thread, and it can be executed only once.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.netease.loginapi.expose.Reserved;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CompatibleAsyncTask<Params, Progress, Result> implements Reserved {

    private static final String LOG_TAG = "AsyncTask";
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Pool threads are named with a counter that starts at 1 and increases with each
            // thread created.
            return new Thread(r, "URS_AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * With this capacity of 10, the pool runs up to 3 threads, then queues up to 10 runnables, and
     * only then grows toward 128 threads; beyond that the pool's default policy rejects the
     * submission with an exception.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue(10);
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final CompatibleAsyncTask.FifoExecutor FIFO_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR;

    // Delivers pre-execute, result and progress messages on the main thread
    private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every sender in this class puts an AsyncMessage in obj; for a result message,
            // data[0] carries the Result.
            CompatibleAsyncTask.AsyncMessage result = (CompatibleAsyncTask.AsyncMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_PRE_EXECUTE:
                    result.owner.onPreExecute();
                    break;
                case MESSAGE_POST_RESULT:
                    result.owner.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.owner.onProgressUpdate(result.data);
                    break;
            }
            // Returning true marks the message as handled, so Handler's own handleMessage is not
            // called.
            return true;
        }
    });
    /**
     * volatile so an executor set through setDefaultExecutor on one thread is seen by execute on
     * another.
     */
    private static volatile Executor sDefaultExecutor;
    private final CompatibleAsyncTask.Worker<Params, Result> mWorker;
    private final CompatibleAsyncTask.TaskFuture<Result> mFuture;
    private volatile CompatibleAsyncTask.Status mStatus;
    /**
     * Set as soon as the worker starts, so done() will not post a second result for a task whose
     * worker already posted one.
     */
    private final AtomicBoolean mTaskInvoked;


    private static final int MESSAGE_PRE_EXECUTE = 4;
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;


    /**
     * Holds the serial executor's lock so execute and scheduleNext cannot interleave, drops its
     * pending tasks, and removes every runnable waiting in the pool's queue except the serial
     * executor's active one. Removed futures never run, so their done() and callbacks are never
     * delivered; tasks already running continue.
     */
    public static void clearQueue() {
        SerialExecutor serial = (SerialExecutor) CompatibleAsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            serial.tasks.clear();
            for (Runnable r : sPoolWorkQueue.toArray(new Runnable[0])) {
                if (r != serial.active) {
                    sPoolWorkQueue.remove(r);
                }
            }
        }
    }

    /**
     * Touching sHandler forces the static initialization (pool, executors, main-looper handler) to
     * happen when the caller chooses.
     */
    public static void init() {
        sHandler.getLooper();
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    public CompatibleAsyncTask() {
        this.mStatus = CompatibleAsyncTask.Status.PENDING;
        this.mTaskInvoked = new AtomicBoolean();
        this.mWorker = new CompatibleAsyncTask.Worker<Params, Result>() {
            public Result call() throws Exception {
                CompatibleAsyncTask.this.mTaskInvoked.set(true);
                // Lowers the worker thread to priority 10, Android's background level; postResult
                // both sends the result to the main thread and returns it as the future's value.
                android.os.Process.setThreadPriority(10);
                return postResult(doInBackground(this.params));
            }
        };
        this.mFuture = new CompatibleAsyncTask.TaskFuture<Result>(this.mWorker) {
            // A normal completion posts nothing here because the worker already did. A cancel
            // before the worker starts throws CancellationException from get, and posting null
            // then lets finish call onCancelled(null). A cancel after the worker has started posts
            // nothing here, so the worker's own later post reaches finish, which sees isCancelled
            // and calls onCancelled(result). An exception from doInBackground is rethrown on the
            // pool thread.
            protected void done() {
                try {
                    Object ex = get();
                    CompatibleAsyncTask.this.postResultIfNotInvoked((Result) ex);
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    CompatibleAsyncTask.this.postResultIfNotInvoked(null);
                } catch (Throwable e) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e);
                }

            }
        };
        this.mFuture.setOwner(this);
    }

    private void postResultIfNotInvoked(Result result) {
        boolean wasTaskInvoked = this.mTaskInvoked.get();
        if(!wasTaskInvoked) {
            this.postResult(result);
        }

    }

    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new CompatibleAsyncTask.AsyncMessage(this, result));
        message.sendToTarget();
        return result;
    }

    public final CompatibleAsyncTask.Status getStatus() {
        return this.mStatus;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * By default the result is ignored and the no-argument onCancelled is called.
     */
    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return this.mFuture.isCancelled();
    }

    /**
     * Cancelling only marks the future; the main-thread finish later routes the outcome to
     * onCancelled instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return this.mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.mFuture.get(timeout, unit);
    }

    public final CompatibleAsyncTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(sDefaultExecutor, params);
    }

    public final CompatibleAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Only a PENDING task may start; RUNNING and FINISHED throw, so a task object cannot be
        // reused.
        if(this.mStatus != CompatibleAsyncTask.Status.PENDING) {
            switch(this.mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        this.mStatus = CompatibleAsyncTask.Status.RUNNING;
        // On the main thread onPreExecute runs before the task is queued; from any other thread it
        // is posted to the main thread, so it has no set order relative to doInBackground. The
        // Integer array is only a placeholder payload.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            this.onPreExecute();
        } else {
            Message message = sHandler.obtainMessage(MESSAGE_PRE_EXECUTE,
                    new CompatibleAsyncTask.AsyncMessage(this, new Integer[]{0}));
            message.sendToTarget();
        }
        // Params must be stored before the future reaches the executor because the worker reads
        // them when it runs.
        this.mWorker.params = params;
        exec.execute(this.mFuture);
        return this;
    }

    /**
     * Runs a plain Runnable on the default executor, with no status tracking or main-thread
     * callbacks.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    protected final void publishProgress(Progress... values) {
        // Progress is dropped once the task is cancelled; otherwise onProgressUpdate receives the
        // values later on the main thread.
        if(!this.isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new CompatibleAsyncTask.AsyncMessage(this, values)).sendToTarget();
        }

    }

    /**
     * Runs on the main thread via sHandler, and the status turns FINISHED only after the callback
     * returns.
     */
    private void finish(Result result) {
        if(this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.mStatus = CompatibleAsyncTask.Status.FINISHED;
    }

    static {
        // Extra threads above the 3 core ones end after 1 second idle.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        FIFO_EXECUTOR = new CompatibleAsyncTask.FifoExecutor();
        SERIAL_EXECUTOR = new CompatibleAsyncTask.SerialExecutor();
        sDefaultExecutor = SERIAL_EXECUTOR;
    }


    public static class FifoExecutor implements Executor {
        private static final int MAX_CONCURRENT = 1;
        private static final int MAX_QUEUE_SIZE = 48;
        final ArrayDeque<Runnable> tasks = new ArrayDeque();
        Runnable active;

        public FifoExecutor() {
        }

        public synchronized void execute(Runnable r) {
            // Only when more than 48 entries wait is the oldest (head) taken out: a TaskFuture is
            // cancelled and dropped, which makes its done() post null, while any other runnable is
            // put back at the head. For example with 49 waiting, one task future is cancelled, and
            // after the new offer 49 remain.
            if(this.tasks.size() > 48) {
                CompatibleAsyncTask.FifoExecutor.WrappedRunnable wrapped = (CompatibleAsyncTask.FifoExecutor.WrappedRunnable)this.tasks.remove();
                Runnable runnable = wrapped.getRunnable();
                if(runnable instanceof CompatibleAsyncTask.TaskFuture) {
                    ((CompatibleAsyncTask.TaskFuture)runnable).cancel(false);
                } else {
                    this.tasks.addFirst(wrapped);
                }
            }

            // The wrapper calls scheduleNext in finally, so the next queued entry starts even if
            // this one throws.
            this.tasks.offer(new CompatibleAsyncTask.FifoExecutor.WrappedRunnable(r) {
                public void run() {
                    try {
                        this.getRunnable().run();
                    } finally {
                        FifoExecutor.this.scheduleNext();
                    }

                }
            });
            // A null active means nothing from this executor is in flight, so the new entry is
            // started immediately.
            if(this.active == null) {
                this.scheduleNext();
            }

        }

        /**
         * The loop body runs exactly once, matching MAX_CONCURRENT. pollLast takes the newest
         * entry, so a backlog runs newest first; an empty queue sets active to null so the next
         * execute starts directly.
         */
        protected synchronized void scheduleNext() {
            int i = 0;

            while(i < 1) {
                ++i;
                if((this.active = (Runnable)this.tasks.pollLast()) != null) {
                    CompatibleAsyncTask.THREAD_POOL_EXECUTOR.execute(this.active);
                }
            }
        }

        /**
         * Only waiting entries are removed; the active one keeps running.
         */
        public void clear() {
            this.tasks.clear();
        }

        abstract class WrappedRunnable implements Runnable {
            public Runnable runnable;

            public WrappedRunnable(Runnable runnable) {
                this.runnable = runnable;
            }

            public Runnable getRunnable() {
                return this.runnable;
            }
        }
    }

    public static class TaskFuture<T> extends FutureTask<T> {
        private CompatibleAsyncTask owner;

        public TaskFuture(Callable<T> callable) {
            super(callable);
        }

        public TaskFuture(Runnable runnable, T result) {
            super(runnable, result);
        }

        public void setOwner(CompatibleAsyncTask task) {
            this.owner = task;
        }

        public CompatibleAsyncTask getOwner() {
            return this.owner;
        }
    }



    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }


    static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        public void handleMessage(Message msg) {
            CompatibleAsyncTask.AsyncMessage result = (CompatibleAsyncTask.AsyncMessage)msg.obj;
            switch(msg.what) {
                case CompatibleAsyncTask.MESSAGE_POST_RESULT:
                    result.owner.finish(result.data[0]);
                    break;
                case CompatibleAsyncTask.MESSAGE_POST_PROGRESS:
                    result.owner.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * Pairs the task that should receive a callback with its payload; varargs lets one value or a
     * whole progress array travel the same way.
     */
    static class AsyncMessage<Data> {
        final CompatibleAsyncTask owner;
        final Data[] data;

        AsyncMessage(CompatibleAsyncTask owner, Data... data) {
            this.owner = owner;
            this.data = data;
        }
    }

    abstract static class Worker<Params, Result> implements Callable<Result> {
        /**
         * Filled by executeOnExecutor before the future is submitted, then read by call() on the
         * pool thread.
         */
        Params[] params;

        private Worker() {
        }
    }

    /**
     * Takes entries from the head in arrival order and has at most one in the pool at a time; each
     * wrapper calls scheduleNext in finally to start the next one.
     */
    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks;
        Runnable active;

        private SerialExecutor() {
            this.tasks = new ArrayDeque();
        }

        public synchronized void execute(Runnable r) {
            // The anonymous Runnable below captures this local reference.
            Runnable runnable = r;
            this.tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        SerialExecutor.this.scheduleNext();
                    }
                }
            });
            if(this.active == null) {
                this.scheduleNext();
            }

        }

        protected synchronized void scheduleNext() {
            if((this.active = (Runnable)this.tasks.poll()) != null) {
                CompatibleAsyncTask.THREAD_POOL_EXECUTOR.execute(this.active);
            }

        }
    }

}
