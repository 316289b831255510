package com.netease.am.expose;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * 构造请求参数
 * <p>
 * {@link URSAPIBuilder}用于构造一个request，它包含上下文{@link Context}，{@link URSAPICallback}和进度条{@link Progress}三大部件
 */
public class URSAPIBuilder {
    /**
     * 请求的最小间隔
     */
    private int minInterval;
    /**
     * 进度条对象
     */
    private Progress progress;
    /**
     * 请求需要
     */
    private Context appContext;
    private Object tag;
    private URSAPICallback callback;
    private boolean isInterruptErrorDisallowed;

    /**
     * The callback stays null until setCallback is called.
     */
    public URSAPIBuilder(Context appContext) {
        this(appContext, null);
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    /**
     * In milliseconds; zero until setMinInterval is called.
     */
    public int getMinInterval() {
        return minInterval;
    }

    public Progress getProgress() {
        return progress;
    }

    public Object getTag() {
        return tag;
    }

    public void setCallback(URSAPICallback callback) {
        this.callback = callback;
    }

    /**
     * 设置请求的最小间隔
     *
     * @param time     时间
     * @param timeUnit 时间单位，通常为{@link TimeUnit#MILLISECONDS}
     * @return urs api builder
     */
    public URSAPIBuilder setMinInterval(int time, TimeUnit timeUnit) {
        // Stored in milliseconds, e.g. 2 with TimeUnit.SECONDS becomes 2000.
        this.minInterval = (int) timeUnit.toMillis(time);
        return this;
    }

    /**
     * 设置进度条
     *
     * @param progress 进度条
     * @return urs api builder
     */
    public URSAPIBuilder setProgress(Progress progress) {
        // AsyncCommsBuilder.setURSAPIBuilder copies this progress and the min interval into the
        // async builder.
        this.progress = progress;
        return this;
    }

    /**
     * 设置tag, 这将被用于{@link URSAPICallback}回调中回传给callback
     *
     * @param tag
     * @return urs api builder
     */
    public URSAPIBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The callback may be null here and set later.
     */
    public URSAPIBuilder(Context appContext, URSAPICallback callback) {
        this.appContext = appContext;
        this.callback = callback;
    }
}
