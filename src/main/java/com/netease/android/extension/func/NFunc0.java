package com.netease.android.extension.func;

/**
 * Runs a task.
 */
public interface NFunc0 {

    void call();
}
