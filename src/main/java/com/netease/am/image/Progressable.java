/*
 * Callbacks a caller supplies to follow one image load from start to success or failure.
 */
package com.netease.am.image;

/**
 * 加载进度回调接口
 *
 */
public interface Progressable {
    /** 不确定的下载进度值 */
    public static final int INDETERMINED_PROGRESS = -1;

    void onFail(String error);

    void onPreLoad();

    void onProgress(float p);

    void onSuccess();
}
