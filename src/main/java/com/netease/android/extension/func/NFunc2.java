package com.netease.android.extension.func;

/**
 * Consumes two arguments.
 */
public interface NFunc2<T1, T2> {

    void call(T1 t1, T2 t2);
}
