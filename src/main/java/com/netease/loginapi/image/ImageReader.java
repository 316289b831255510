/*
 * Loads bitmaps into views or BitmapSetter targets, trying the memory cache, app resources, local
 * files, a disk cache path and then the network. jobFrom shows a cached, default or error image at
 * once. It records the target under the image id and starts a DownloadTask unless one is already
 * running for the uri. When the task finishes, onPostExecute caches the bitmap, into() applies it
 * to the recorded targets, and read and bind listeners are told. The running-uri and running-task
 * lists are static and shared by all instances; targets and listeners are held through weak
 * references whose queue the cleaner watches.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.BaseLimitedBitmapCache;
import com.netease.loginapi.image.impl.LocalImageLoader;
import com.netease.loginapi.image.impl.RemoteImageLoader;
import com.netease.loginapi.util.CompatibleAsyncTask;
import com.netease.loginapi.util.DebugLog;
import com.netease.loginapi.util.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import ray.toolkit.pocketx.annotation.XLogout;

/**
 * One instance owns its bitmap cache, employer maps, listeners and callable results. Because
 * sRunningURIs is static, a uri already downloading in one instance is not started again by
 * another.
 */
@XLogout(4)
public class ImageReader {
	static String TAG = "ImageReader";
	/**
	 * CONCURRENT makes start use THREAD_POOL_EXECUTOR; FIFO and any other value use the
	 * FIFO_EXECUTOR queue that abortAll clears.
	 */
	public static final int FIFO = 1;
	public static final int CONCURRENT = 2;

	/**
	 * Holds the uris between onPreExecute and onTaskDone; jobFrom and read skip starting a task
	 * for a uri listed here.
	 */
	protected static CopyOnWriteArrayList<String> sRunningURIs = new CopyOnWriteArrayList<String>();
	/**
	 * The tasks abortAll stops, kept in step with sRunningURIs by addRunningTasks and onTaskDone.
	 */
	private static List<DownloadTask> sRunningTasks = new CopyOnWriteArrayList<DownloadTask>();

	/**
	 * Image id to the targets waiting on it; into() removes the whole set when a task with that id
	 * finishes.
	 */
	private HashMap<String, HashSet<ObjectReference>> sEmployersRecord = new HashMap<String, HashSet<ObjectReference>>();
	/**
	 * Reverse map from a target to the image id it last asked for, so a reused view is taken out
	 * of its old id's set and does not receive that older result.
	 */
	private HashMap<ObjectReference, String> sEmployerTaskMap = new HashMap<ObjectReference, String>();

	/**
	 * Image id to the value returned by the input's Callable; only touched under mReentrantLock
	 * because tasks write it from their background threads.
	 */
	private HashMap<String, Object> sCallableResult = new HashMap<String, Object>();

	private BitmapMemoryCache<String> mBitmapCache;
	protected List<ListenerReference> sListeners = new ArrayList<ListenerReference>();
	protected List<OnImageBindListener> sBindListeners = new ArrayList<OnImageBindListener>();

	private ReentrantLock mReentrantLock;

	/**
	 * Both reference kinds use this cleaner's queue, but onRefRemoved acts only on
	 * ListenerReference, removing it from sListeners.
	 */
	private ReferenceCleaner<Object>    sRefCleaner = new ReferenceCleaner<Object>(new ReferenceQueue<Object>()) {
		@SuppressWarnings("unchecked")
		@Override
		public void onRefRemoved(Reference<? extends Object> r) {
			if (r instanceof ListenerReference) {
				print("#BR, ListenerReference被回收:" + sListeners.size());
				sListeners.remove(r);
				print("#AR, ListenerReference被回收:" + sListeners.size());
			}
		}
	};

	/**
	 * Weak wrapper so sListeners does not keep listeners reachable; equals compares referents, so
	 * contains and remove match a fresh wrapper around the same listener.
	 */
	class ListenerReference extends WeakReference<OnImageReadListener> {
		public ListenerReference(final OnImageReadListener referent) {
			super(referent, sRefCleaner.getReferenceQueue());
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}

			if (o instanceof OnImageReadListener) {
				return o.equals(this.get());
			} else if (o instanceof ListenerReference) {
				if (this.get() != null) {
					return (this.get()).equals(((ListenerReference) o).get());
				} else {
					// After the referent is cleared only the identical wrapper matches, which is
					// what lets the cleaner remove it from the list.
					return super.equals(o);
				}
			}
			return super.equals(o);
		}
	}

	public BitmapMemoryCache<String> getBitmapCache() {
		return mBitmapCache;
	}

	public void setBitmapCache(BitmapMemoryCache bitmapCache) {
		this.mBitmapCache = bitmapCache;
	}

	/**
	 * Starts the reference cleaner before any listener or target can be registered; a null cache
	 * is rejected with NullPointerException.
	 */
	ImageReader(BitmapMemoryCache<String> cache) {
		sRefCleaner.start();
		mReentrantLock = new ReentrantLock();
		init();
		if (cache == null) {
			throw new NullPointerException("图片缓存池不可为空");
		}
		mBitmapCache = cache;
	}

	/**
	 *
	 * <p>启动任务
	 */
	public void jobFrom(Object thiz, TaskInput bi) {
		// A res uri without an image id is resolved synchronously; otherwise the memory cache is
		// read only when memoryAccess is set. On a miss, if the cache still has an entry for the
		// id (onPostExecute stores null there after a failure), the error bitmap, or else the
		// default, is shown.
		if (bi == null) {
			return;
		}
		

		Bitmap bm = null;
		if (bi.getImageId() == null && Image.getContext() != null) {
			 bm = resolveBitmapFromRes(Image.getContext(), bi.uri);
		} else if (bi.memoryAccess) {
			bm = mBitmapCache.get(bi.getImageId());
		}

		if (bm != null) {
			// Forgets the target's earlier pending request, so a later into() for that older image
			// won't overwrite this bitmap.
			sEmployerTaskMap.remove(updateEmployerRecord(thiz));
			setBitmap(thiz, new TaskResult(bi, bm), true);
			informBindListeners(bi, thiz, bm);
		} else {
			if (bi.getImageId() != null
					&& mBitmapCache.contains(bi.getImageId())) {
				setDefaultBitmap(bi, thiz,
						bi.getErrorBitmap() == null ? bi.getDefaultBitmap()
								: bi.getErrorBitmap());
			} else {
				setDefaultBitmap(bi, thiz, bi.getDefaultBitmap());
			}

			// The target is recorded even when a task for this uri is already running; into() of a
			// finished task with the same image id then serves it.
			if (!TextUtils.isEmpty(bi.uri) && !TextUtils.isEmpty(bi.getImageId())) {
				recordEmployer(bi, thiz);
				if (!sRunningURIs.contains(bi.uri)) {
					new DownloadTask(bi).start();
				}
			}
		}
	}

	/**
	 * 
	 * <p>从本地R资源读取图片
	 */
	private Bitmap resolveBitmapFromRes(Context context, String uri) {
		// The host is parsed as a decimal resource id; another scheme, a non-bitmap drawable or
		// any parse or lookup exception yields null.
		try {
			URI res = new URI(uri);
			if ("res".equals(res.getScheme())) {
				int id = Integer.valueOf(res.getHost());
				Drawable drawable = context.getResources().getDrawable(id);
				if (drawable instanceof BitmapDrawable) {
					return ((BitmapDrawable) drawable).getBitmap();
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return null;
	}

	/**
	 * These three accessors take the same lock as the Callable step in doInBackground, so they
	 * don't interleave with a background put.
	 */
	public Object removeCallableResult(String uri) {
		mReentrantLock.lock();
		try {
			return sCallableResult.remove(uri);
		} finally {
			mReentrantLock.unlock();
		}
	}

	public Object getCallableResult(String uri) {
		mReentrantLock.lock();
		try {
			return sCallableResult.get(uri);
		} finally {
			mReentrantLock.unlock();
		}
	}

	public void clearCallableResult() {
		mReentrantLock.lock();
		try {
			sCallableResult.clear();
		} finally {
			mReentrantLock.unlock();
		}
	}

	/**
	 * Reads the cache whatever memoryAccess says and never binds; on a miss it starts a task in
	 * bi.executeMode and returns null. The result reaches callers through OnImageReadListener or
	 * through the cache on a later call.
	 */
	public Bitmap read(TaskInput bi) {
		Bitmap bm = mBitmapCache.get(bi.getImageId());
		if (bm != null) {
			return bm;
		}

		if (!TextUtils.isEmpty(bi.uri) && !sRunningURIs.contains(bi.uri)) {
			new DownloadTask(bi).setExecuteMode(bi.executeMode).start();
		}
		return null;
	}

	/**
	 * ObjectReference equality follows the referent, so this new wrapper finds entries stored for
	 * the same target earlier. It removes the target from its old set and leaves sEmployerTaskMap
	 * for the caller to overwrite or clear.
	 */
	private ObjectReference updateEmployerRecord(Object employer) {
		ObjectReference key = getReferencedObject(employer);
		String uri = sEmployerTaskMap.get(key);
		if (uri != null) {
			HashSet<ObjectReference> tasks = sEmployersRecord.get(uri);
			if (tasks != null) {
				tasks.remove(key);
			}
		}
		return key;
	}

	/**
	 * Example: a view that asked for id A and now asks for B is removed from A's set, mapped to B
	 * and added to B's set, so only B's result is applied to it.
	 */
	private void recordEmployer(TaskInput bi, Object employer) {
		ObjectReference key = updateEmployerRecord(employer);
		String uri = bi.getImageId();
		HashSet<ObjectReference> tasks = sEmployersRecord.get(uri);
		if (tasks == null) {
			tasks = new HashSet<ObjectReference>();
			sEmployersRecord.put(uri, tasks);
		}

		sEmployerTaskMap.put(key, uri);
		tasks.add(key);
	}

	private ObjectReference getReferencedObject(Object Robj) {
		return new ObjectReference(Robj);
	}

	private void init() {
		if (sRunningURIs == null) {
			sRunningURIs = new CopyOnWriteArrayList<String>();
		}

		if (sRunningTasks == null) {
			sRunningTasks = new ArrayList<ImageReader.DownloadTask>();
		}
	}

	/**
	 * Duplicates are found through ListenerReference.equals, so registering the same listener
	 * twice keeps one entry.
	 */
	public void register(OnImageReadListener listener) {
		if (listener != null) {
			ListenerReference weakListener = new ListenerReference(listener);
			if (!sListeners.contains(weakListener)) {
				sListeners.add(new ListenerReference(listener));
			}
		}
	}

	/**
	 * Works because remove calls equals on the new wrapper, which compares referents.
	 */
	public void unregister(OnImageReadListener listener) {
		if (listener != null) {
			sListeners.remove(new ListenerReference(listener));
		}
	}

	public void registerBindListener(OnImageBindListener listener) {
		if (listener != null && !sBindListeners.contains(listener)) {
			sBindListeners.add(listener);
		}
	}

	public void unregisterBindListener(OnImageBindListener listener) {
		if (listener != null) {
			sBindListeners.remove(listener);
		}
	}

	/**
	 * Clearing the shared FIFO queue drops tasks of every instance that have not started;
	 * iterating the copy-on-write list tolerates tasks removing themselves meanwhile.
	 */
	public void abortAll() {
		CompatibleAsyncTask.FIFO_EXECUTOR.clearQueue();
		for (DownloadTask task : sRunningTasks) {
			task.stop();
		}
	}

	/**
	 * 通知读取监听器
	 */
	private void informListeners(TaskResult tr) {
		// Cleared references are skipped here and left for sRefCleaner to remove.
		for (WeakReference<OnImageReadListener> listener : sListeners) {
			if (listener != null && listener.get() != null) {
				listener.get().onRead(tr);
			}
		}
	}

	/**
	 * 策略分离，数据与视图
	 */
	public void informBindListeners(TaskInput taskInput, Object thiz,
			Bitmap bitmap) {
		// Reached from jobFrom on a memory hit and from into() after a bitmap is applied; not
		// reached when a default or error image is set.
		for (OnImageBindListener listener : sBindListeners) {
			listener.onBind(taskInput.getImageId(), thiz, bitmap);
		}
	}

	/**
	 * Replays the animation unless this is a memory hit and the view already shows this exact
	 * bitmap, so rebinding the shown bitmap doesn't animate again. ImageViews get the bitmap as
	 * content, other views as background; targets that are neither a View nor a BitmapSetter, null
	 * included, are ignored.
	 */
	private static void setBitmap(Object thiz, TaskResult tr, boolean fromMemory) {
		TaskInput bi = tr.taskInput;
		if (thiz instanceof View) {
			View view = (View) thiz;
			if (view != null) {
				if (bi.anim != null) {
					if (fromMemory && isBitmapSet(view, tr.bitmap)) {
						view.setAnimation(null);
					} else {
						view.startAnimation(bi.anim);
					}
				}

				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(tr.bitmap);
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(view
							.getResources(), tr.bitmap));
				}
			}
		} else if (thiz instanceof BitmapSetter) {
			((BitmapSetter) thiz).setBitmap(tr);
		}
	}

	/**
	 * 图片不可能两次都命中缓存而具有非空的动画
	 */
	static boolean isBitmapSet(View v, Bitmap bitmap) {
		// Compares by identity against a BitmapGetter view, or against the ImageView drawable or
		// view background unwrapped through BitmapGetter or BitmapDrawable; false when nothing is
		// set.
		if (v instanceof BitmapGetter) {
			return ((BitmapGetter) v).getBitmap() == bitmap;
		} else {
			Drawable drawable = null;
			if (v instanceof ImageView) {
				drawable = ((ImageView) v).getDrawable();
			} else {
				drawable = v.getBackground();
			}
			if (drawable instanceof BitmapGetter) {
				return ((BitmapGetter) drawable).getBitmap() == bitmap;
			}

			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap() == bitmap;
			} else if (drawable != null) {
				return drawable.equals(bitmap);
			}
		}

		return false;
	}

	/**
	 * def may be an Integer resource id, a Drawable or a Bitmap; null and other types do nothing.
	 * An Integer needs the view's context, or Image.getContext() for other targets, and a
	 * BitmapSetter gets a placeholder only when the drawable exposes a Bitmap.
	 */
	private static void setDefaultBitmap(TaskInput bi, Object thiz, Object def) {
		if (def != null) {
			Drawable d = null;
			if (def instanceof Integer || def instanceof Drawable) {
				if (def instanceof Integer) {
					Context context = getContext(thiz);
					if (context != null) {
						d = context.getResources().getDrawable((Integer) def);
					}
				} else {
					d = (Drawable) def;
				}
				if (d != null) {
					if (thiz instanceof View) {
						View v = (View) thiz;
						if (bi.anim != null) {
							v.startAnimation(bi.anim);
						}

						if (v instanceof ImageView) {
							((ImageView) v).setImageDrawable(d);
						} else {
							v.setBackgroundDrawable(d);
						}
					} else if (thiz instanceof BitmapSetter) {
						Bitmap bmp = null;
						boolean isBitDrawable = (d instanceof BitmapDrawable);
						if (isBitDrawable || d instanceof BitmapGetter) {
							bmp = isBitDrawable ? ((BitmapDrawable) d)
									.getBitmap() : ((BitmapGetter) d)
									.getBitmap();
							((BitmapSetter) thiz).setBitmap(new TaskResult(bi,
									bmp));
						}
					}
				}
			} else if (def instanceof Bitmap) {
				setBitmap(thiz, new TaskResult(bi, (Bitmap) def), false);
			}
		}
	}

	static Context getContext(Object thiz) {
		return thiz instanceof View ? ((View) thiz).getContext() : Image
				.getContext();
	}

	/**
	 * Tasks are stopped before the maps they update are cleared. The static running lists are
	 * emptied too, which also affects other instances.
	 */
	public synchronized void destory() {
		try {
			abortAll();
			clearCallableResult();
			getBitmapCache().clear();
			sEmployersRecord.clear();
			sEmployerTaskMap.clear();
			sBindListeners.clear();
			sRunningTasks.clear();
			sListeners.clear();
			sRunningURIs.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * One load per TaskInput: onPreExecute marks the uri as running, doInBackground resolves the
	 * bitmap, onPostExecute caches and delivers it, and onTaskDone unmarks it on completion or
	 * cancel.
	 */
	class DownloadTask extends CompatibleAsyncTask<Void, Integer, TaskResult> {

		/**
		 * A retry needs mTryTimes <= RETRY_TIME; with 0 here and mTryTimes starting at 1, a NORMAL
		 * failure goes straight to addToFailTaskQueue.
		 */
		private static final int RETRY_TIME = 0;

		long timeStart;
		private int mTryTimes = 1;
		private int mExecuteMode = ImageReader.FIFO;
		private TaskInput mTaskInput;
		private RemoteImageLoader mRemoteFetcher;

		/**
		 * Used for retries: the new task counts one more try, and its execute mode starts again as
		 * FIFO.
		 */
		private DownloadTask(int triedTimes, TaskInput bi) {
			mTryTimes = triedTimes + 1;
			mTaskInput = bi;
		}

		public DownloadTask(TaskInput bi) {
			mTaskInput = bi;
		}

		public void start() {
			if (mExecuteMode == ImageReader.CONCURRENT) {
				this.executeOnExecutor(THREAD_POOL_EXECUTOR);
			} else {
				this.executeOnExecutor(CompatibleAsyncTask.FIFO_EXECUTOR);
			}
		}

		public DownloadTask setExecuteMode(int mode) {
			mExecuteMode = mode;
			return this;
		}

		@Override
		public void onPreExecute() {
			// Marking the uri before the background work lets jobFrom and read see that a task is
			// already under way.
			addRunningTasks(this);
			if (mTaskInput.getProgressable() != null) {
				mTaskInput.getProgressable().onPreLoad();
			}

			timeStart = System.currentTimeMillis();
		}

		@Override
		protected TaskResult doInBackground(Void... params) {

			// Lookup order: the memory cache (returns at once), a res uri, the local loader for
			// non-http(s) uris or picSrc 1, the disk cache file, then the network when picSrc is
			// 2. Any ImageException ends the chain and is stored in the result.
			mRemoteFetcher = new RemoteImageLoader();
			LocalImageLoader localBitmapFetcher = new LocalImageLoader();
			TaskResult tr = new TaskResult(mTaskInput);
			// src stays 1 unless the disk cache file was read (2) or memory hit (3); onPostExecute
			// informs read listeners only for 1 or 2.
			tr.src = 1;
			tr.bitmapMemCache = mBitmapCache;
			if (mTaskInput.memoryAccess) {
				Bitmap cache = mBitmapCache.get(mTaskInput.getImageId());

				if (cache != null) {
					tr.bitmap = cache;
					tr.src = 3;
					return tr;
				}
			}
			try {
				//以res/解析
				String scheme = null;
				// An unparseable uri leaves scheme null, which the check below treats as not
				// http(s), so the local loader is tried.
				try {
					URI uri = new URI(mTaskInput.uri);
					scheme = uri.getScheme();
					try {
						if ("res".equals(scheme) && Image.getContext() != null) {
							int id = Integer.valueOf(uri.getHost());
							Drawable d = Image.getContext().getResources().getDrawable(id);
							if (d instanceof BitmapDrawable) {
	                	  	  tr.bitmap = ((BitmapDrawable) d).getBitmap();
							}
						}
					} catch (Exception e) {
						// Any failure reading the resource becomes an ImageException, which skips
						// every remaining step.
						throw new ImageException("读取资源文件出错");
					}
				} catch (URISyntaxException ignored) {
				}
				
				ImageResult ir = null;

				if (!("http".equals(scheme) || "https".equals(scheme))
							|| (mTaskInput.picSrc == 1)) {
						ir = localBitmapFetcher.fetch(mTaskInput);
				}

				String cachePath = null;
				// The translated path is reused below as the place where a network download is
				// kept.
				if (ir == null && !mTaskInput.notCacheToDisk
						&& mTaskInput.getLocalPathTranslator() != null) {
					cachePath = mTaskInput
							.getLocalPathTranslator().translate(
									mTaskInput.getImageId());
				}
				
				//本地缓存读取
				if (ir == null && cachePath != null) {
					File f = new File(cachePath);
					if (f.exists() && f.canRead()) {
						// The uri is swapped so the local loader reads the cache file, then
						// restored, because onTaskDone and retries use the original uri.
						String old = mTaskInput.uri;
						mTaskInput.uri = f.getAbsolutePath();
						ir = localBitmapFetcher.fetch(mTaskInput);
						tr.src = 2;
						mTaskInput.uri = old;
					}
				}

				//网络读取
				boolean isLoadedFromNet = false;
				// When picSrc is not 2 and nothing was found, ir stays null and the exception
				// below ends the load.
				if (ir == null && (mTaskInput.picSrc == 2)) {
					if (isNetworkConnected()) {
						ir = mRemoteFetcher.fetch(mTaskInput);
					} else {
						mTryTimes = 1;
					}
					if (ir != null) {
						isLoadedFromNet = true;
					}
				} else {
					print("#从本地读取缓存成功:" + mTaskInput.getImageId());
				}

				if (ir == null) {
					throw new ImageException("读取图片失败!");
				}
				
				tr.localPath = ir.getPath();
				tr.bitmap = ir.getImage();
				// The transformer runs before caching, so the memory cache holds the transformed
				// bitmap.
				if (tr.bitmap != null && mTaskInput.transformer != null) {
					tr.bitmap = mTaskInput.transformer.transform(tr.bitmap);
				}

				// For a network load, tr.localPath ends up either as the cache path or null; a
				// failed move or a missing cache path deletes the downloaded file.
				if (isLoadedFromNet && tr.localPath != null && tr.bitmap != null) {
					if (cachePath != null) {
						try {
							if (Files.cut(tr.localPath, cachePath) == null) {
								throw new IOException();
							}
							tr.localPath = cachePath;
							print("#保存图片缓存成功:" + cachePath);
						} catch (IOException e) {
							print("#将临时缓存图片存储至本地时发生错误" + e);
							Files.delete(tr.localPath);
							tr.localPath = null;
						}
					} else {
						Files.delete(tr.localPath);
						tr.localPath = null;
					}
				}

				Object calRet = null;
				if (mTaskInput.callable != null) {
					mReentrantLock.lock();
					try {
						// The callable runs only if results may be overridden or none is stored
						// for this id; otherwise the stored value is reused. A null result is not
						// stored, and a throwing callable leaves calRet null.
						if (mTaskInput.callableResultCanOverride
								|| (calRet = sCallableResult
										.get(mTaskInput.getImageId())) == null) {
							if ((calRet = mTaskInput.callable.call(
									mTaskInput, tr)) != null) {
								sCallableResult
										.put(mTaskInput.getImageId(), calRet);
							}
						}
					} catch (Exception e) {
						// 自定义Callable出现的异常被忽略
					} finally {
						mReentrantLock.unlock();
					}
				}
				tr.callableResult = calRet;

			} catch (ImageException e) {
				// SERIOUS stops running tasks and clears the FIFO queue through abortAll; NORMAL
				// only records the error.
				match:
				switch (e.getSeriousLevel()) {
				case NORMAL:
					break match;
				case SERIOUS:
					abortAll();
				}
				tr.e = e;
			}
			return tr;
		}

		@Override
		protected void onPostExecute(final TaskResult tr) {
			// Freeing the uri first lets a retry or a listener start a new task for it.
			onTaskDone();
			if (tr.bitmap != null) {
				print("图片下载成功,占用内存为:"
						+ CapacityUnit.BYTE.toKB(BaseLimitedBitmapCache.bitmapSize(tr.bitmap))
						+ "KB@" + tr.bitmap.getConfig());
			} else {
				DebugLog.printf(ImageReader.class,"图片下载失败:%s",tr.e==null?"null":tr.e.getMessage());
			}

			if (tr == null) {
				if (mTaskInput.getProgressable() != null) {
					mTaskInput.getProgressable().onFail("网络异常:" + -1);
				}
				return;
			}

			// A retry returns before caching and delivery, so the targets stay recorded for the
			// retried task.
			if (tr.e != null && tr.e.getSeriousLevel() == ImageException.SeriousLevel.NORMAL) {
				if (mTryTimes <= RETRY_TIME) {
					print("#图片下载失败,原因为：" + tr.e + " 已重试:" + mTryTimes);
					new DownloadTask(mTryTimes, mTaskInput).start();
					return;
				} else {
					addToFailTaskQueue(mTaskInput);
				}
			}

			if (tr.bitmap != null) {
				if (!mTaskInput.notCacheInMem && mTaskInput.memoryAccess) {
					mBitmapCache.put(mTaskInput.getImageId(), tr.bitmap);
				}

				if (mTaskInput.getProgressable() != null) {
					mTaskInput.getProgressable().onSuccess();
				}
			} else {
				// The null entry is what jobFrom's contains check later uses to pick the error
				// bitmap.
				mBitmapCache.put(mTaskInput.getImageId(), null);
				if (mTaskInput.getProgressable() != null) {
					mTaskInput.getProgressable().onFail(
							tr.e == null ? null : tr.e.getMessage());
				}
			}

			into(tr);
			if (tr.src == 1
					|| tr.src == 2) {
				informListeners(tr);
			}
		}

	

		/**
		 * Removing the whole set means each waiting target gets one delivery per finished task. A
		 * collected target arrives as null; on success bind listeners are still called for it with
		 * a null target.
		 */
		private void into(final TaskResult tr) {
			final String imagePath = tr.imageId;
			HashSet<ObjectReference> refs = sEmployersRecord
					.remove(imagePath);

			if (refs != null) {
				for (ObjectReference ref : refs) {
					if (ref != null) {
						sEmployerTaskMap.remove(ref);
						Object entry = ref.get();

						if (tr.bitmap != null) {
							setBitmap(entry, tr, false);
							informBindListeners(mTaskInput, entry, tr.bitmap);
						} else {
							setDefaultBitmap(
									mTaskInput,
									entry,
									mTaskInput.getErrorBitmap() == null ? mTaskInput
											.getDefaultBitmap() : mTaskInput
											.getErrorBitmap());
						}
					}
				}
			}
		}

		@Override
		public void onCancelled() {
			DebugLog.print(ImageReader.class,"任务被强制中断！");
			onTaskDone();
		}

		private void onTaskDone() {
			sRunningURIs.remove(mTaskInput.uri);
			sRunningTasks.remove(this);
		}

		// 始终视为网络已连接
		private boolean isNetworkConnected() {
			return true;
		}

		void addRunningTasks(DownloadTask dt) {
			sRunningURIs.add(mTaskInput.uri);
			sRunningTasks.add(dt);
		}

		/**
		 * mRemoteFetcher exists only once doInBackground has started, so a task still waiting gets
		 * only cancel(true).
		 */
		public void stop() {
			if (mRemoteFetcher != null) {
				mRemoteFetcher.stop();
			}
			cancel(true);
		}
	}

	private void addToFailTaskQueue(TaskInput bi) {
	}

	/**
	 * Weak key for targets: equals and hashCode follow the referent while it lives, so a new
	 * wrapper for the same view finds the stored HashMap and HashSet entries. Once collected,
	 * hashCode falls back to identity.
	 */
	public class ObjectReference extends WeakReference<Object> {
		public ObjectReference(Object referent) {
			super(referent, sRefCleaner.getReferenceQueue());
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}

			if (o instanceof ObjectReference) {
				if (get() != null) {
					return get().equals(((ObjectReference) o).get());
				}
				return super.equals(o);
			}

			// Against a bare object it compares the referent; a cleared wrapper equals only null.
			return get() == null ? (o == null ? true : false) : get().equals(
					o);
		}

		@Override
		public int hashCode() {
			return get() == null ? super.hashCode() : get().hashCode();
		}
	}

	public interface FailureHandler {
		boolean handle(String imageUri);

		void quit();
	}

	/**
	 * Called from onPostExecute for results with src 1 or 2, never for memory hits.
	 */
	public interface OnImageReadListener {
		void onRead(TaskResult tr);
	}

	/**
	 * imagePath receives the task input's image id.
	 */
	public interface OnImageBindListener {
		void onBind(String imagePath, Object thiz, Bitmap bitmap);
	}

	/**
	 * Runs on the background thread after loading, under mReentrantLock; a non-null result is kept
	 * per image id in sCallableResult.
	 */
	public interface Callable {
		/**
		 * 执行特定动作
		 */
		Object call(TaskInput input, TaskResult result);
	}
	
	static void print(Object msg) {
		DebugLog.print(ImageReader.class,msg);
	}

}
