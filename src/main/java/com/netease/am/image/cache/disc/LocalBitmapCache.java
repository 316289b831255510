/*
 * Keeps an index of image files in on-disk cache directories, keyed by absolute path, in static
 * state shared by every instance. readCacheMap scans a configured directory, either on the calling
 * thread or in an AsyncTask. It keeps only files that decode as images and pass the
 * configuration's optional filter, and once the async scan ends, registered listeners are told.
 * get, put and keys touch only the index, while remove and clear also delete files. A
 * configuration whose directory is already registered is not scanned again until quit() resets the
 * shared state.
 */
package com.netease.am.image.cache.disc;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.am.image.cache.BitmapCache;
import com.netease.urs.android.http.utils.Args;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地已下载图片管理类
 */
public class LocalBitmapCache implements BitmapCache<String, File> {
    /**
     * 缓存配置
     * 
     */
    public static interface LocalCacheConfig {

        /**
         * 缓存路径
         * 
         * @return
         */
        File getCacheDir();

        /**
         * 缓存过滤器，可选参数
         * 
         * @return
         */
        FileFilter getCacheFilter();

        /** 返回默认的 LocalPathTranslator */
        public LocalPathTranslator getDefaultLocalPathTranslator();
    }

    public static interface OnLocalCacheReadListener {
        /** 读取完毕 */
        public void onRead(LocalBitmapCache cache);
    }

    static final String TAG = "LocalBitmapCache";

    /**
     * A concurrent map, because the background scan writes entries while other threads may read
     * them.
     */
    private static ConcurrentHashMap<String, File> sLocalBitmapFiles = new ConcurrentHashMap<String, File>();
    /**
     * Non-null while an async scan runs; readCacheMap returns early while it is set, so another
     * directory is not scanned until the current scan finishes.
     */
    private static LocalCacheReadWorker mActiveWorker;

    private static boolean sIsReady;
    /**
     * Instance field that readLocalCache reads for the optional filter; it is set just before each
     * scan this instance starts.
     */
    private LocalCacheConfig mCurrConfiguration;

    private static List<LocalCacheConfig> sConfigurations = new ArrayList<LocalCacheConfig>();
    private static HashSet<OnLocalCacheReadListener> sListeners = new HashSet<OnLocalCacheReadListener>();

    public LocalBitmapCache() {
        init();
    }

    private void init() {
        if (sLocalBitmapFiles == null) {
            sLocalBitmapFiles = new ConcurrentHashMap<String, File>();
        }
        if (sConfigurations == null) {
            sConfigurations = new ArrayList<LocalCacheConfig>();
        }
        if (sListeners == null) {
            sListeners = new HashSet<LocalBitmapCache.OnLocalCacheReadListener>();
        }
    }

    private boolean isConfigurationApplied(LocalCacheConfig config) {
        if (sConfigurations != null) {
            for (LocalCacheConfig _config : sConfigurations) {
                // Configurations are matched by directory only, so a second configuration for the
                // same directory with another filter counts as already applied.
                if (_config.getCacheDir().equals(config.getCacheDir())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 读取本地缓存文件列表 */
    private void readLocalCache(File dir) {
        // ImageFilter checks decodable bounds first; only the files it accepts are then tested
        // against the configuration's filter.
        File[] files = dir.listFiles(new ImageFilter());
        for (File file : files) {
            FileFilter fileFilter = mCurrConfiguration.getCacheFilter();
            if (fileFilter == null || fileFilter.accept(file)) {
                sLocalBitmapFiles.put(file.getAbsolutePath(), file);
            }
        }
    }

    @Override
    public long cacheSize() {
        long size = 0;
        for (File f : sLocalBitmapFiles.values()) {
            // length() is 0 for a file that was removed from disk outside this index.
            size += f.length();
        }
        return size;
    }

    @Override
    public void clear() {
        // 清除手机预存的文件
        Collection<String> keys = keys();
        for (String key : keys) {
            File file = get(key);
            // Files that are missing or not writable stay on disk but are still dropped from the
            // index below.
            if (file != null && file.exists() && file.canWrite()) {
                file.delete();
            }
        }

        sLocalBitmapFiles.clear();
    }

    @Override
    public int count() {
        return sLocalBitmapFiles.size();
    }

    /** 是否处于读取缓存阶段 */
    public boolean isFetching() {
        return mActiveWorker != null;
    }

    public boolean isReady() {
        return sIsReady;
    }

    @Override
    public File get(Object key) {
        return sLocalBitmapFiles.get(key);
    }

    @Override
    public Collection<String> keys() {
        return sLocalBitmapFiles.keySet();
    }

    @Override
    public boolean put(String key, File value) {
        File oldFile = sLocalBitmapFiles.put(key, value);
        // True when the key was new, false when it replaced an earlier file.
        return oldFile == null;
    }

    @Override
    public File remove(Object key) {
        File file = sLocalBitmapFiles.remove(key);
        // Null means either the file was deleted or the key was absent; a non-null return is a
        // file that left the index but could not be deleted.
        if (file != null && file.delete()) {
            return null;
        } else {
            return file;
        }
    }

    /** 清空全部 */
    public void quit() {
        sLocalBitmapFiles.clear();
        // Clearing the registered configurations lets a later readCacheMap scan the same
        // directories again.
        sConfigurations.clear();
        sListeners.clear();
        sIsReady = false;
    }

    public void readCacheMap(LocalCacheConfig configuration, boolean needBlockWait) {
        Args.notNull(configuration, "缓存配置");
        if (configuration.getCacheDir() == null) {
            return;
        }
        if (mActiveWorker != null) {
            return;
        }
        // Example: calling again with a directory that was already scanned in blocking mode only
        // marks the cache ready.
        if (isConfigurationApplied(configuration)) {
            sIsReady = true;
            return;
        }
        this.mCurrConfiguration = configuration;
        // Registered before the directory is checked, so an unreadable directory also counts as
        // applied and is not retried.
        sConfigurations.add(mCurrConfiguration);

        File cacheDir = configuration.getCacheDir();
        if (cacheDir.exists() && cacheDir.isDirectory() && cacheDir.canRead()) {
            sIsReady = false;
            if (needBlockWait) {
                readLocalCache(configuration.getCacheDir());
                sIsReady = true;
            } else {
                mActiveWorker = new LocalCacheReadWorker();
                try {
                    mActiveWorker.execute(configuration.getCacheDir());
                } catch (Exception e) {
                    // Undoing the registration lets a later call retry this directory.
                    mActiveWorker = null;
                    sConfigurations.remove(configuration);
                    Log.e(TAG, "本地缓存读取启动失败", e);
                }
            }
        } else {
            Log.e(TAG, "本地缓存路径不可读");
        }
    }

    /** 注册监听 */
    public void registerListener(OnLocalCacheReadListener listener) {
        sListeners.add(listener);
    }

    /** 同步读取本地文件 */
    public void syncReadCacheMap(LocalCacheConfig configuration) {
        // The class lock serialises only callers of this method; readCacheMap itself takes no
        // lock.
        synchronized (LocalBitmapCache.class) {
            readCacheMap(configuration, true);
        }
    }

    /** 解除指定监听 */
    public void unregisterListener(OnLocalCacheReadListener listener) {
        sListeners.remove(listener);
    }

    /** 只接受能解析出图片尺寸的文件 */
    private class ImageFilter implements FileFilter {
        BitmapFactory.Options opts = new BitmapFactory.Options() {
            {
                // Only dimensions are read, so no pixel memory is allocated for each file checked.
                this.inJustDecodeBounds = true;
            }
        };

        @Override
        public boolean accept(File pathname) {
            BitmapFactory.decodeFile(pathname.getAbsolutePath(), opts);
            // BitmapFactory sets outWidth and outHeight to -1 when the file cannot be decoded. The
            // same options object is reused for every file.
            return opts.outWidth != -1 && opts.outHeight != -1;
        }
    }

    /**
     * A non-static inner class, so readLocalCache runs against the enclosing instance and its
     * mCurrConfiguration.
     */
    class LocalCacheReadWorker extends AsyncTask<File, Void, Void> {
        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so sIsReady stays as it was and listeners are
            // not called.
            mActiveWorker = null;
        };

        @Override
        protected Void doInBackground(File... params) {
            File dir = params[0];
            readLocalCache(dir);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sIsReady = true;
            mActiveWorker = null;
            // Runs on the main thread; iterating a copy lets a listener unregister itself inside
            // onRead.
            for (OnLocalCacheReadListener listener : new ArrayList<OnLocalCacheReadListener>(sListeners)) {
                listener.onRead(LocalBitmapCache.this);
            }
        }
    }

}
