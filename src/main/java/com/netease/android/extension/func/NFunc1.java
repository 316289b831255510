package com.netease.android.extension.func;

/**
 * Consumes one argument.
 */
public interface NFunc1<T> {

    void call(T t);
}
