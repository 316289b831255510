/*
 * Indexes image files from cache directories into a static map keyed by absolute path, shared by
 * every instance, and exposes that map through the BitmapCache interface. readCacheMap scans each
 * distinct directory once, either on the calling thread or on an AsyncTask. A static ready flag
 * and the registered listeners report when a scan has finished. Only files that decode as images
 * and pass the config's optional filter are indexed. remove and clear also delete files from disk,
 * while quit empties the static state without touching any file.
 */
package com.netease.loginapi.image.cache.disc;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.loginapi.image.cache.BitmapCache;
import com.netease.urs.android.http.utils.Args;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** 本地图片缓存,管理图片缓存池 
 * <p>直接使用该类,需要先调用方法
 * <pre>
 * void readCacheMap(LocalCacheConfig config, boolean syncRead)
 * </pre>
 * 或者
 * <pre>
 * syncReadCacheMap(LocalCacheConfig cacheConfig)
 * </pre>
 * 读取缓存目录, 否则
 * <pre>
 * void get(Object key)
 * </pre>
 * 之类方法取不到缓存 */
@SuppressWarnings("unchecked")
public class LocalBitmapCache implements BitmapCache<String, File>{
	
	final static String TAG = "LocalBitmapCache";
	/** 本地图片池 */
	private static ConcurrentHashMap<String, File> sLocalBitmapFiles = new ConcurrentHashMap<String, File>();
	
	/** 当前的缓存配置 */
	private LocalCacheConfig mCurrConfiguration;
	
	/** 已经被本地引擎应用的缓存配置*/
	private static List<LocalCacheConfig> sConfigurations = new ArrayList<LocalBitmapCache.LocalCacheConfig>();
	
	/** 本地缓存是否已经初始化完毕 */
	private static boolean sIsReady;
	
	/**
	 * Notified only when an asynchronous scan completes; a synchronous read does not call them.
	 */
	private static HashSet<OnLocalCacheReadListener> sListeners = new HashSet<LocalBitmapCache.OnLocalCacheReadListener>();
	
	public LocalBitmapCache(){
		init();
	}
	
	private void init() {
		// The static collections are created at declaration, so these checks only recreate one
		// that has been set to null.
		if(sLocalBitmapFiles == null) {
			sLocalBitmapFiles = new ConcurrentHashMap<String, File>();
		}
		if(sConfigurations == null) {
			sConfigurations = new ArrayList<LocalBitmapCache.LocalCacheConfig>();
		}
		if(sListeners == null) {
			sListeners = new HashSet<LocalBitmapCache.OnLocalCacheReadListener>();
		}
	}

    /** 同步读取本地设置目录文件*/
    public void syncReadCacheMap(LocalCacheConfig cacheConfig){
    	// Locks on the class object, so synchronous reads from different instances run one at a
    	// time.
    	synchronized (LocalBitmapCache.class) {
    		readCacheMap(cacheConfig, true);
    	}
    }

	public interface OnLocalCacheReadListener{
		public void onRead(LocalBitmapCache localCache);
	}
	
	public interface LocalCacheConfig{
		/**
		 * 获取本地缓存路径
		 */
		File getCacheDir();
		/**
		 * 缓存过滤器，如果无需过滤，返回null
		 */
		FileFilter getCacheFilter();
		/**
		 * 获取默认的转换器
		 */
		LocalPathTranslator getDefaultLocalPathTranslator();
	}
	
	/**设置是否同步方式读取目录下文件
	 * @param syncRead 是否同步方式读取*/
	public void readCacheMap(LocalCacheConfig cacheConfig, boolean syncRead){
		Args.notNull(cacheConfig, "缓存配置");
		// A config without a directory is ignored, and no other state changes.
		if(cacheConfig.getCacheDir() == null) {
			return ;
		}
		
		// mActiveWorker is static, so while any instance is scanning in the background, further
		// calls return without doing anything.
		if(mActiveWorker != null) {
			return;
		}
		
		// Configs are matched by directory, so a new config object for an already-scanned
		// directory only marks the cache ready.
		if(isConfigurationApplied(cacheConfig)) {
			sIsReady = true;
			return;
		}
		mCurrConfiguration = cacheConfig;
		sConfigurations.add(mCurrConfiguration);

		File cacheDir = mCurrConfiguration.getCacheDir();
		if(cacheDir.exists() && cacheDir.isDirectory() && cacheDir.canRead()){
            // The flag is cleared before scanning. The sync path sets it again right away, and the
            // async path sets it in onPostExecute.
            sIsReady = false;
            if(syncRead){
            	readLocalCache(mCurrConfiguration.getCacheDir());
            	sIsReady = true;
            }else{
            	mActiveWorker = new LocalCacheReadWorker();
            	try {
            		mActiveWorker.execute(mCurrConfiguration.getCacheDir());
				} catch (Exception e) {
					// If execute throws, the worker is cleared so isFetching reports false, and the
					// config is dropped so a later call reads the directory.
					mActiveWorker = null;
					sConfigurations.remove(cacheConfig);
					Log.e(TAG, "本地缓存读取启动失败", e);
				}
            }
		}else{
			Log.e(TAG, "本地缓存路径不可读");
		}
	}
	
	public boolean isFetching() {
		return mActiveWorker != null;
	}
	
	private boolean isConfigurationApplied(LocalCacheConfig cacheConfig) {
		if(sConfigurations != null){
			for(LocalCacheConfig config : sConfigurations){
				if(config.getCacheDir().equals(cacheConfig.getCacheDir())) {
					return true;
				}
			}
		}
		return false;
	}
	
	class ImageFilter implements FileFilter{
		BitmapFactory.Options opts = new BitmapFactory.Options() {
			{
				inJustDecodeBounds = true;
			}
		};

		private ImageFilter() {}

		@Override
		public boolean accept(File pathname) {
			// 验证是图片
			BitmapFactory.decodeFile(pathname.getAbsolutePath(), opts);
			// With inJustDecodeBounds only the header is read, and a failed decode leaves the
			// dimensions at -1, so directories and non-image files are rejected. The options
			// object is reused, and each decode overwrites these fields.
			return opts.outWidth != -1 && opts.outHeight != -1;
		}
	}
	
	/**
	 * At most one background scan exists across all instances; it is cleared on completion or
	 * cancellation.
	 */
	private static LocalCacheReadWorker mActiveWorker;
	class LocalCacheReadWorker extends AsyncTask<File, Void, Void>{
		@Override
		protected Void doInBackground(File... params) {
			final File file = params[0];
			readLocalCache(file);
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// On cancellation the ready flag stays false and no listener is called.
			mActiveWorker = null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			sIsReady = true;
			mActiveWorker = null;
			// Iterating over a copy lets a listener unregister itself inside onRead without
			// disturbing the set. This runs on the main thread, as AsyncTask calls onPostExecute
			// there.
			for(OnLocalCacheReadListener l : new ArrayList<OnLocalCacheReadListener>(sListeners)){
				l.onRead(LocalBitmapCache.this);
			}
		}
	}
	
	/**
	 * 读取本地图片
	 * @param file 目录
	 */
	private void readLocalCache(File file) {
		File[] files = file.listFiles(new ImageFilter());
		for(File f : files){
			// The config's filter is applied after the image check and is read for each file from
			// mCurrConfiguration.
			FileFilter cacheFilter = mCurrConfiguration.getCacheFilter();
			if(cacheFilter == null || cacheFilter.accept(f)) {
				sLocalBitmapFiles.put(f.getAbsolutePath(), f);
			}
		}
	}
	
	/** 查看当前缓存是否已经初始化 */
	public boolean isReady() {
		return sIsReady;
	}
	
	public void quit(){
		sLocalBitmapFiles.clear();
		sConfigurations.clear();
		sListeners.clear();
		sIsReady = false;
	}

	@Override
	public boolean put(String key, File value) {
		// Returns true when the key was new and false when an existing entry was replaced.
		return sLocalBitmapFiles.put(key, value) == null;
	}

	@Override
	public File get(Object key) {
		return sLocalBitmapFiles.get(key);
	}

	@Override
	public File remove(Object key) {
		// The entry is removed from the map first. The result is null when there was no entry or
		// the file was deleted, and the File itself when deletion failed.
		File f = sLocalBitmapFiles.remove(key);
		if(f!=null){
			if(f.delete()){
				return null;
			}else{
				return f;
			}
		}
		return f;
	}

	@Override
	public void clear() {
		// Keys are copied to an array before the loop. Only existing, writable files are deleted,
		// yet the map is emptied in any case, so entries whose files remain on disk are dropped
		// too.
		String[] keys = keys().toArray(new String[]{} );
		for(String key : keys){
			File f = get(key);
			if(f != null && f.exists() && f.canWrite()){
				f.delete();
			}
		}
		sLocalBitmapFiles.clear();
	}

	@Override
	public int count() {
		return sLocalBitmapFiles.size();
	}

	@Override
	public long cacheSize() {
		long size = 0;
		for(File f : sLocalBitmapFiles.values()){
			// A file that no longer exists reports length 0 and adds nothing.
			size += f.length();
		}
		return size;
	}

	@Override
	public Collection<String> keys() {
		// A live view of the shared map; it reflects later puts and removals.
		return sLocalBitmapFiles.keySet();
	}
	
	public void registerListener(OnLocalCacheReadListener l){
		sListeners.add(l);
	}
	
	public void unregisterListener(OnLocalCacheReadListener l){
		sListeners.remove(l);
	}
}
