/*
 * Carries the outcome of one image request back to its caller: the bitmap or the ImageException,
 * where the image came from as one of the SRC_ constants, and request fields copied from the
 * TaskInput. The caller can match the result to its request through who, uri, imageId and pkg, and
 * reach everything else through taskInput.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

/** 请求任务结果<p>
 * 图片加载/下载结果对象包装类, 包装图片及图片响应事件对象
 * */
public class TaskResult {
    /**
     * Values for src, naming whether the bitmap came from the network, disk or memory cache.
     */
    public static final int SRC_NETWORK = 1;
    public static final int SRC_DISK = 2;
    public static final int SRC_MEMORY = 3;

	public int who;
	public String uri;
	public Bitmap bitmap;
	public ImageException e;
	public Object imageId;
	public Object defBitmap;
	
	public int src;
	
	public Object pkg;
	
	/** 保存本地Path */
	public String localPath;
	
	/** 保存回调的对象 */
	public Object callableResult;

	public TaskInput taskInput;
	/** 获取的图片在内存中缓存 */
	public BitmapMemoryCache<String> bitmapMemCache;

    /**
     * Copies the fields at call time, so later edits to the input's fields do not show here except
     * through taskInput. Only the default placeholder is copied; the error placeholder stays
     * reachable through taskInput.
     */
    public void fromTaskInput(TaskInput input){
        this.who = input.who;
        this.uri = input.uri;
        this.imageId = input.getImageId();
        this.pkg = input.pkg;
        this.defBitmap = input.getDefaultBitmap();
        this.taskInput = input;
    }

    public TaskResult(TaskInput input){
    	fromTaskInput(input);
    	this.taskInput = input;
    }
    
    public TaskResult(TaskInput input, Bitmap b) {
    	fromTaskInput(input);
    	this.taskInput = input;
    	this.bitmap = b;
    }
}
