/*
 * Carries the outcome of one load back to the caller: the bitmap or callable result, any
 * ImageException, and where the image came from (one of the SRC constants). It also holds
 * identifying fields copied from the TaskInput that started the load. Both constructors copy those
 * fields through fromTaskInput and keep a reference to the input itself.
 */
package com.netease.am.image;

import android.graphics.Bitmap;

import com.netease.am.image.cache.memory.BitmapMemoryCache;

/**
 * 任务执行结果类
 * 
 */
public class TaskResult {
    /** 本地缓存 */
    public static final int SRC_DISK = 2;
    /** 内存缓存 */
    public static final int SRC_MEMORY = 3;
    /** 网络 */
    public static final int SRC_NETWORK = 1;
    /** Callable 任务的返回结果 */
    public Object callableResult;

    /** 任务执行后得到的图片 */
    public Bitmap bitmap;

    public BitmapMemoryCache<String> bitmapMemCache;

    /** 默认图片id */
    public Object defBitmap;

    /** 本次加载任务发生的异常 */
    public ImageException e;

    /** 图片id */
    public Object imageId;

    /** 本地路径 */
    public String localPath;

    /** 回调参数 */
    public Object pkg;

    public TaskInput taskInput;

    /** 标识图片实际来源 */
    public int src;

    /** 图片地址 */
    public String uri;

    /** 本次任务关联的映射id */
    public int who;

    public TaskResult(TaskInput taskInput) {
        super();
        fromTaskInput(taskInput);
        this.taskInput = taskInput;
    }

    /**
     * Copies values at call time, so later changes to the input's id, uri or default bitmap show
     * only through taskInput, not through these fields.
     */
    public void fromTaskInput(TaskInput args) {
        who = args.who;
        uri = args.uri;
        imageId = args.getImageId();
        pkg = args.pkg;
        defBitmap = args.getDefaultBitmap();
        taskInput = args;
    }

    public TaskResult(TaskInput taskInput, Bitmap bitmap) {
        fromTaskInput(taskInput);
        this.taskInput = taskInput;
        this.bitmap = bitmap;
    }

}
