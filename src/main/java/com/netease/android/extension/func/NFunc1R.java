package com.netease.android.extension.func;

/**
 * Maps one argument to a result.
 */
public interface NFunc1R<T, R> {

    R call(T t);
}
