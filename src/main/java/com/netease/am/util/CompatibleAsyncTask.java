/*
 * Runs doInBackground on a pool thread and delivers the pre-execute, progress and result hooks to
 * the main thread through one main-looper Handler. Each instance runs at most once, with mStatus
 * moving from PENDING to RUNNING to FINISHED. Three executors share one bounded pool. The default
 * serial executor runs tasks one after another. FIFOExecutor runs the newest queued task next and
 * cancels the oldest when its queue grows too long. THREAD_POOL_EXECUTOR runs work directly.
 */
package com.netease.am.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.netease.am.expose.Reserved;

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

public abstract class CompatibleAsyncTask<Params, Progress, Result>
		implements Reserved {

	private static final String LOG_TAG = "AsyncTask";

	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "URS_AsyncTask #"
					+ threadNumber.getAndIncrement());
		}
	};

	/**
	 * Holds at most 10 waiting runnables; the pool adds threads beyond the 3 core ones only once
	 * this queue is full, and rejects work when 128 threads are busy and the queue is full.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);

	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory);

	public static final FIFOExecutor FIFO_EXECUTOR = new FIFOExecutor();

	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_PRE_EXECUTE = 0x4;

	/**
	 * Created with the main looper explicitly, so each message below is handled on the main thread
	 * whichever thread loads the class.
	 */
	private static final Handler sHandler = new Handler(Looper
			.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			case MESSAGE_PRE_EXECUTE:
				result.task.onPreExecute();
			}
			return true;
		}
	});

	private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

	private final WorkerRunnable<Params, Result> mWorker;
	private final AsyncFutureTask<Result> mFuture;

	private volatile Status mStatus = Status.PENDING;

	/**
	 * Set once the worker's call() starts, so done() knows whether a result was already posted.
	 */
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	protected abstract Result doInBackground(Params... params);

	/**
	 * Holding the serial executor's lock keeps scheduleNext from running meanwhile. Pending serial
	 * tasks are dropped, and every pool-queue entry other than the serial active one is removed,
	 * including work queued directly on THREAD_POOL_EXECUTOR.
	 */
	public static void clearQueue() {
		SerialExecutor serial = (SerialExecutor) SERIAL_EXECUTOR;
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
	 * Runs on the main thread from the handler; a cancelled task gets onCancelled instead of
	 * onPostExecute, and in both cases the status becomes FINISHED.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	public static void init() {
		sHandler.getLooper();
	}

	protected void onCancelled() {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onPostExecute(Result result) {
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * Returns the same result so that call() also hands it to the FutureTask.
	 */
	private Result postResult(Result result) {
		Message message = sHandler
				.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(
						this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * Covers a task cancelled before call() ran; without it, no finish message would reach the
	 * main thread.
	 */
	private void postResultIfNotInvoked(Result result) {
		if (!mTaskInvoked.get()) {
			postResult(result);
		}
	}

	public static void setDefaultExecutor(Executor exec) {
		sDefaultExecutor = exec;
	}

	public CompatibleAsyncTask() {
		mWorker = new WorkerRunnable<Params, Result>() {
			public Result call() throws Exception {
				// Set before doInBackground, so a later cancellation does not post a second
				// result.
				mTaskInvoked.set(true);
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return postResult(doInBackground(arguments));
			}

		};

		mFuture = new AsyncFutureTask<Result>(mWorker) {
			@Override
			protected void done() {
				// get() does not block here because the future is already complete. A cancellation
				// surfaces as CancellationException and is posted as a null result, while an
				// exception from doInBackground is rethrown on the pool thread.
				try {
					Result result = get();
					postResultIfNotInvoked(result);
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, e);
				} catch (ExecutionException e) {
					throw new RuntimeException(
							"An error occured while executing doInBackground()",
							e.getCause());
				} catch (CancellationException e) {
					postResultIfNotInvoked(null);
				} catch (Throwable t) {
					throw new RuntimeException(
							"An error occured while executing "
									+ "doInBackground()", t);
				}
			}
		};
		mFuture.setTask(this);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final CompatibleAsyncTask<Params, Progress, Result> execute(
			Params... params) {
		return executeOnExecutor(sDefaultExecutor, params);
	}

	public final CompatibleAsyncTask<Params, Progress, Result> executeOnExecutor(
			Executor exec, Params... params) {
		// A second call throws, because both RUNNING and FINISHED are rejected, so each instance
		// executes once.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}

		mStatus = Status.RUNNING;
		// onPreExecute要在main thread中执行
		if (Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId()) {
			onPreExecute();
		} else {
			// Off the main thread the hook is posted instead, so it may run after doInBackground
			// has already started.
			Message message = sHandler
					.obtainMessage(MESSAGE_PRE_EXECUTE,
							new AsyncTaskResult<Integer>(this, 0));
			message.sendToTarget();
		}

		// Arguments must be stored before the future reaches the executor, because call() reads
		// them on the pool thread.
		mWorker.arguments = params;
		exec.execute(mFuture);

		return this;
	}

	/**
	 * Runs a bare Runnable on the default executor, with no status tracking and no main-thread
	 * callbacks.
	 */
	public static void execute(Runnable runnable) {
		sDefaultExecutor.execute(runnable);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * Dropped once the task is cancelled; otherwise the values reach onProgressUpdate on the main
	 * thread.
	 */
	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
					new AsyncTaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	public static class AsyncFutureTask<T> extends FutureTask<T> {
		private CompatibleAsyncTask task;

		public void setTask(CompatibleAsyncTask task) {
			this.task = task;
		}

		public AsyncFutureTask(Callable<T> callable) {
			super(callable);
		}

		public AsyncFutureTask(Runnable runnable, T result) {
			super(runnable, result);
		}

		public CompatibleAsyncTask getTask() {
			return task;
		}
	}

	public static class FIFOExecutor implements Executor {

		private static final int MAX_CONCURRENT = 1;
		private static final int MAX_QUEUE_SIZE = 48;

		Runnable active;

		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

		public void clear() {
			tasks.clear();
		}

		/**
		 * With MAX_CONCURRENT at 1 the loop polls once and takes the newest worker from the tail,
		 * so if A runs while B and then C are queued, C starts before B.
		 */
		protected synchronized void scheduleNext() {
			// 执行下一个任务
			int i = 0;
			while (i < MAX_CONCURRENT) {
				i++;
				// poll取队列最后一个
				if ((active = tasks.pollLast()) != null) {
					THREAD_POOL_EXECUTOR.execute(active);
				} else {
					break;
				}
			}
		}

		/**
		 * When more than 48 workers wait, the oldest one at the head is removed. If it wraps an
		 * AsyncFutureTask, that future is cancelled, and done() then sends a null result on to
		 * onCancelled; any other command is put back.
		 */
		public synchronized void execute(final Runnable command) {
			// 队列过长时删除最旧的任务
			if (tasks.size() > MAX_QUEUE_SIZE) {
				Runnable oldestRunnable = tasks.remove();
				Runnable oldestTask = ((Worker) oldestRunnable).getTask();
				if (oldestTask instanceof AsyncFutureTask) {
					AsyncFutureTask future = (AsyncFutureTask) oldestTask;
					future.cancel(false);
				} else {
					tasks.addFirst(oldestRunnable);
				}
			}

			// 任务执行完后进行调度
			tasks.offer(new Worker(command) {
				public void run() {
					try {
						getTask().run();
					} finally {
						scheduleNext();
					}
				}
			});
			// 任务开始时进行调度
			if (active == null) {
				scheduleNext();
			}
		}

		abstract class Worker implements Runnable {
			public Runnable task;

			public Worker(Runnable r) {
				task = r;
			}

			public Runnable getTask() {
				return task;
			}
		}
	}

	/**
	 * Runs one task at a time in submission order, starting each next one from the finished task's
	 * finally block on the shared pool.
	 */
	private static class SerialExecutor implements Executor {

		Runnable active;

		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

		protected synchronized void scheduleNext() {
			if ((active = tasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(active);
			}
		}

		public synchronized void execute(final Runnable command) {
			tasks.offer(new Runnable() {
				public void run() {
					try {
						command.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (active == null) {
				scheduleNext();
			}
		}
	}

	private static class InternalHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result>
			implements Callable<Result> {
		Params[] arguments;
	}

	/**
	 * Carries the task and its payload to the handler; for MESSAGE_POST_RESULT, data[0] holds the
	 * result.
	 */
	private static class AsyncTaskResult<Data> {
		final CompatibleAsyncTask task;
		final Data[] data;

		AsyncTaskResult(CompatibleAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	public enum Status {
		PENDING, RUNNING, FINISHED,
	}
}
