/*
 * A progress listener with a per-step hook and a completion hook that says whether the work was
 * interrupted.
 */
package com.netease.am.expose;

/**
 * 进度条接口, 必须保证该接口的实现类对UI框架可以无侵入
 */
public interface Progress {
    void onProgress();

    void onDone(boolean isInterupt);
}
