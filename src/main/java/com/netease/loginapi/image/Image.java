/*
 * Static entry point to the image loader. init stores the application Context in a singleton, and
 * a lazily built ImageReader backed by RUBitmapCache.get() handles caching, listeners and task
 * execution. Callers chain name(...) or fromRes() into a TaskBuilder, which fills a TaskInput
 * cloned from any default input. create(...) then fixes the URI, and ImageTask.into or read
 * appends query pairs and hands the input to the reader. Methods that reach the reader or the
 * context dereference the singleton, so init must run first.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.RUBitmapCache;
import com.netease.loginapi.util.DebugLog;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterUtils;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

/****
 * 图片管理类，作为图片库的主要使用接口，用户可以通过其方法来使用图片库功能
 */
public class Image {
	/**
	 * Replaced on every init call, which also discards any reader the previous instance had built.
	 */
	private static Image sSingletone;

	public static void init(Context context) {
		sSingletone = new Image(context);
	}

	public static Context getContext() {
		return sSingletone.mContext;
	}

	public static void setImageCache(BitmapMemoryCache imageCache) {
		getImageReader().setBitmapCache(imageCache);
	}

	public static TaskBuilder name(Object name) {
		return name(name, null);
	}

	/**
	 * 设置图片Id，该ID将作为缓存提取图片的KEY；afterPrefix 不为空时以"@"拼接在ID之后
	 * 
	 * @param name
	 *            该ID 用户可以自己规定这个命名规则，但要保证每张图片都不同
	 */
	public static TaskBuilder name(Object name, String afterPrefix) {
		// A null name becomes an empty id and afterPrefix is not joined to it, though afterPrefix
		// is still stored on the input. Example: name(42, "s") yields the id "42@s".
		if (name == null) {
			name = "";
		} else {
			if (!TextUtils.isEmpty(afterPrefix)) {
				name = name.toString() + "@" + afterPrefix;
			}
		}
		TaskBuilder tb = new TaskBuilder(getImageReader(), name.toString());
		tb.taskInput.afterPrefix = afterPrefix;
		return tb;
	}

	public static TaskBuilder fromRes() {
		// Passes a null id; this builder is meant to be finished with create(int), which points
		// the URI at a resource.
		return new TaskBuilder(getImageReader(), null);
	}

	private Context mContext;
	private ImageReader mReader = null;

	private Image(Context context) {
		// The static singleton keeps the application Context, so it does not hold on to a
		// shorter-lived context passed by the caller.
		this.mContext = context.getApplicationContext();
	}

	/*********** Service interface method START ****************/
	public static void register(ImageReader.OnImageReadListener readListener) {
		getImageReader().register(readListener);
	}

	public static void unregister(ImageReader.OnImageReadListener readListener) {
		getImageReader().unregister(readListener);
	}

	/*********** Service interface method END ****************/
	/**
	 * 同步读取本地内存图片，若缓冲区不存在，则返回null
	 * 
	 * @param id
	 *            图片ID
	 */
	public static Bitmap readMemory(String id) {
		return (Bitmap) getImageReader().getBitmapCache().get(id);
	}

	/**
	 * 清空内存Cache
	 */
	public static void clearMemoryCache() {
		getImageReader().getBitmapCache().clear();
	}

	public static void setDefaultTaskInput(TaskInput input) {
		// Each TaskBuilder created afterwards starts from a clone of this input instead of a fresh
		// TaskInput.
		DEFAULT_TASKINPUT = input;
	}

	public static void setDefaultImageURLBuilder(ImageURLBuilder builder) {
		// Only the no-argument create() reads this, and it throws NullPointerException while the
		// builder is unset.
		DEFAULT_URL_BUILDER = builder;
	}

	private static ImageURLBuilder DEFAULT_URL_BUILDER;
	private static TaskInput DEFAULT_TASKINPUT;

	/**
	 * 中断所有图片任务
	 */
	public static void abort() {
		getImageReader().abortAll();
	}

	/***
	 * 释放所有图片
	 */
	public static void destroy() {
		// Teardown errors are logged rather than thrown; if destory throws, mReader stays
		// assigned.
		try {
			getImageReader().destory();
			sSingletone.mReader = null;
		} catch (Exception e) {
			DebugLog.pStack(Image.class, e);
		}
	}

	/**
	 * Builds the reader on first use and again after destroy has cleared it.
	 */
	static ImageReader getImageReader() {
		if (sSingletone.mReader == null) {
			sSingletone.mReader = new ImageReader(RUBitmapCache.get());
		}
		return sSingletone.mReader;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getCallableResult(String id) {
		return (T) getImageReader().getCallableResult(id);
	}

	@SuppressWarnings("unchecked")
	public static <T> T removeCallableResult(String id) {
		return (T) getImageReader().removeCallableResult(id);
	}

	public static void clearCallableResult() {
		getImageReader().clearCallableResult();
	}

	public static void registerBindListener(ImageReader.OnImageBindListener listener) {
		getImageReader().registerBindListener(listener);
	}

	public static void unregisterBindListener(ImageReader.OnImageBindListener listener) {
		getImageReader().unregisterBindListener(listener);
	}

	/**
	 * Every setter writes into the shared taskInput and returns this. ImageTask is an inner class
	 * working on that same input, so reusing a builder after create changes the input of the task
	 * already made.
	 */
	public static class TaskBuilder {
		private TaskInput taskInput;
		private ImageReader reader;
		private List<NameValuePair> urlQueryPairs;

		private TaskBuilder(ImageReader reader, String id) {
			if (DEFAULT_TASKINPUT != null) {
				// If cloning fails the exception is ignored and the null check below falls back to
				// a fresh TaskInput.
				try {
					taskInput = (TaskInput) DEFAULT_TASKINPUT.clone();
				} catch (CloneNotSupportedException e) {
				}
			}
			if (taskInput == null) {
				taskInput = new TaskInput();
			}
			this.reader = reader;
			taskInput.setImageId(id);
		}

		/***
		 * 设置图片压缩信息
		 */
		public TaskBuilder setCompressArgs(ImageCompressArgs args) {
			taskInput.compressArgs = args;
			return this;
		}

		/****
		 * 以指定方式压缩,使用默认的色彩模式
		 */
		public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode) {
			// Replaces any compress args set earlier with a mode-only instance that has no value.
			return setCompressArgs(new ImageCompressArgs(mode));
		}

		/****
		 * 以指定模式和色彩模式压缩
		 */
		public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode, Bitmap.Config perferedConfig) {
			return setCompressArgs(new ImageCompressArgs(mode, perferedConfig));
		}

		/***
		 * 设置任务携带的数据
		 */
		public TaskBuilder carry(Object pkg) {
			taskInput.pkg = pkg;
			return this;
		}

		public TaskBuilder requestParams(Object params) {
			taskInput.params = params;
			return this;
		}

		public TaskBuilder addURLQueryPair(String key, Object value) {
			if (urlQueryPairs == null) {
				urlQueryPairs = new ArrayList<NameValuePair>();
			}
			// value must not be null, because toString is called on it.
			urlQueryPairs.add((NameValuePair) new BasicNameValuePair(key, value.toString()));
			return this;
		}

		public TaskBuilder setURLQueryParams(Parameterizable param) {
			// Discards pairs added earlier by addURLQueryPair; pairs added after this call are
			// appended to the new list.
			urlQueryPairs = ParameterUtils.parameterize(param);
			return this;
		}
		public TaskBuilder setURLQueryParams(ArrayList<NameValuePair> param) {
			// Stores the caller's list itself, so later addURLQueryPair calls add to that same
			// list.
			urlQueryPairs = param;
			return this;
		}

		/****
		 * 当图片以http方式下载时，设置其进度的监听
		 */
		public TaskBuilder setProgressable(Progressable progress) {
			taskInput.setProgressable(progress);
			return this;
		}

		/**
		 * 设置宿主
		 */
		public TaskBuilder setOwner(int who) {
			taskInput.who = who;
			return this;
		}

		/**
		 * 设置图片链接地址转换
		 */
		public TaskBuilder setImageTransformer(ImageTransformer transformer) {
			taskInput.transformer = transformer;
			return this;
		}

		/**
		 * 设置此图下载无需加入DiscCache.
		 */
		public TaskBuilder notCacheToDisk() {
			taskInput.notCacheToDisk = true;
			return this;
		}

		/**
		 * 设置此图下载无需加入MemCache
		 */
		public TaskBuilder notCacheInMem() {
			taskInput.notCacheInMem = true;
			return this;
		}

		/**
		 * 设置本地存储图片路径转换
		 */
		public TaskBuilder setLocalPathTranslater(LocalPathTranslator localPathTranslator) {
			taskInput.setLocalPathTranslator(localPathTranslator);
			return this;
		}

		/**
		 * 设置图片读取后的回调，用以拿到图片处理后的结果。
		 * 
		 * @param callable
		 * @param callableResultCanOverride
		 *            callback结果是否可复写
		 */
		public TaskBuilder setCallable(ImageReader.Callable callable, boolean callableResultCanOverride) {
			taskInput.callable = callable;
			taskInput.callableResultCanOverride = callableResultCanOverride;
			return this;
		}

		/**
		 * 设置图片读取后的回调，结果不可复写
		 */
		public TaskBuilder setCallable(ImageReader.Callable callback) {
			return setCallable(callback, false);
		}

		/**
		 * 会为要请求的ImageView播放动画
		 */
		public TaskBuilder setAnimation(Animation anim) {
			taskInput.anim = anim;
			return this;
		}

		/**
		 * 设置在图片下载过程中，所执行到的默认图片资源
		 */
		public TaskBuilder setDefaultDrawable(int resId) {
			taskInput.setDefaultDrawable(resId);
			return this;
		}

		public TaskBuilder setDefaultDrawable(Drawable drawable) {
			taskInput.setDefaultDrawable(drawable);
			return this;
		}

		public TaskBuilder setDefaultBitmap(Bitmap bitmap) {
			taskInput.setDefaultBitmap(bitmap);
			return this;
		}

		/**
		 * 当图片下载失败时或发送任务出错时设置默认显示图片
		 */
		public TaskBuilder setErrorDrawable(int errResId) {
			taskInput.setErrorDrawable(errResId);
			return this;
		}

		public TaskBuilder setErrorDrawable(Drawable drawable) {
			taskInput.setErrorDrawable(drawable);
			return this;
		}

		public TaskBuilder setErrorBitmap(Bitmap bitmap) {
			taskInput.setErrorBitmap(bitmap);
			return this;
		}

		public TaskBuilder concurrent() {
			taskInput.executeMode = 2;
			return this;
		}

		public TaskBuilder fromLocal() {
			taskInput.picSrc = 1;
			return this;
		}

		/** 为加载出来的图片增加一个透明->不透明的渐入过度动画,需要设置一个受动画影响的View */
		public TaskBuilder fadeIn(int duartion) {
			// Fades from 20% to full opacity over the given number of milliseconds.
			AlphaAnimation anim = new AlphaAnimation(0.2f, 1.f);
			anim.setDuration(duartion);
			return setAnimation(anim);
		}

		public TaskBuilder reload() {
			// Evicts the cached bitmap for this id so the next load cannot be served from memory;
			// a null or empty id skips eviction.
			if (!TextUtils.isEmpty(taskInput.getImageId())) {
				getImageReader().getBitmapCache().remove(taskInput.getImageId());
			}
			return this;
		}

		/** 不从内存中读取 */
		public TaskBuilder notAccessMemory() {
			taskInput.memoryAccess = false;
			return this;
		}

		/***
		 * 创建图片展示任务
		 */
		public ImageTask create(String url) {
			taskInput.uri = url;
			return new ImageTask();
		}

		public ImageTask create(ImageURLBuilder builder) {
			// The builder receives the whole input, so setters that it depends on must be called
			// before create.
			taskInput.uri = builder.url(taskInput);
			return new ImageTask();
		}

		public ImageTask create() {
			if (DEFAULT_URL_BUILDER == null) {
				throw new NullPointerException("DefaultImageURLBuilder Not Set");
			}
			taskInput.uri = DEFAULT_URL_BUILDER.url(taskInput);
			return new ImageTask();
		}

		public ImageTask create(int resId) {
			if (getContext() == null) {
				throw new NullPointerException("The Global Context Has Not Been Set!");
			}
			// 从资源图片读取又不是网络。
			this.notCacheToDisk();
			taskInput.picSrc = 3;
			// 不需要压缩
			taskInput.compressArgs = null;
			return create("res://" + resId);
		}

		public class ImageTask {
			public void into(View target) {
				// Query pairs are added to taskInput.uri in place, each time into or read runs.
				appendGetParams();
				reader.jobFrom(target, taskInput);
			}

			/***
			 * 针对View之外的展示目标，使用{@link BitmapSetter}接口。
			 * 
			 * @param setter
			 */
			public void into(BitmapSetter setter) {
				appendGetParams();
				reader.jobFrom(setter, taskInput);
			}

			/**
			 * 不设置目标View，只读取图片
			 */
			public void read() {
				appendGetParams();
				reader.read(taskInput);
			}

			void appendGetParams() {
				String queries = urlQuery();
				// Only http and https URIs get a query string, joined with "&" when a "?" is
				// already present and with "?" otherwise.
				if (!TextUtils.isEmpty(queries) && taskInput.uri != null && (taskInput.uri.startsWith("http://") || taskInput.uri.startsWith("https://"))) {
					if (taskInput.uri.contains("?")) {
						taskInput.uri += "&" + queries;
					} else {
						taskInput.uri += "?" + queries;
					}
				}
			}
		}

		/**
		 * Joins the pairs as name=value separated by "&", without encoding. Returns null for a
		 * null or empty list. Example: (w,100) and (h,50) give "w=100&h=50".
		 */
		private String urlQuery() {
			StringBuilder packHttpData = null;
			if (urlQueryPairs != null) {
				for (NameValuePair entry : urlQueryPairs) {
					if (packHttpData != null) {
						packHttpData.append("&");
					} else {
						packHttpData = new StringBuilder();
					}
					packHttpData.append(entry.getName()).append("=").append(entry.getValue());
				}
			}
			return packHttpData != null ? packHttpData.toString() : null;
		}
	}
}
